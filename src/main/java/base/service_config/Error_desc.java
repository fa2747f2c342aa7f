/*
 * Holds the error texts of this package in a static array and looks them up by numeric code. Class
 * initialization runs load_error, which fills the array and rewrites the 101-prefixed rows of
 * cc_error_info, so first use needs the database.
 */
package base.service_config;

import base.pool.dbpool_imp.DBMap;
import base.pool.dbpool_imp.DBSql;
import base.util.Bean_cc_error_info;

public class Error_desc
{
	/**
	 * Must be declared before bLoad: static initializers run in text order, so a later null
	 * initializer would wipe the table load_error filled.
	 */
	private static Bean_cc_error_info[] aData=null;
	
	private static final String ERROR_CODE_PRE="101";
	
	public static final int ERROR_CODE_1=101001;//提取业务配置信息错误
	
	private static boolean load_error()
	{
		aData = new Bean_cc_error_info[1];
		for(int i=0; i< aData.length; i++)
		{
			aData[i] = new Bean_cc_error_info();
		}

		int idx = 0;

		aData[idx].error_num=ERROR_CODE_1;
		aData[idx].error_cat="base.service_config";
		aData[idx].lang_type="zh_CN";
		aData[idx].error_lev="ERROR";
		aData[idx].error_for_user="提取业务服务配置参数错误";
		aData[idx].error_for_tech="无法提取业务服务配置，配置表是cc_service_xxxx等八张表";
		aData[idx].handle_method="本配置是存于数据库中的，出现这个错误说明对数据库的连接不正确了，请立即检查数据库连接是否正常，同时是否已经建立了七张配置表cc_service_xxxx。";
		idx++;
		
		// 先删除，再保存
		DBSql dbsql = new DBSql();
		// The prefix match removes all codes starting with 101, such as 101001, before they are
		// inserted again.
		dbsql.executeSql("delete from cc_error_info where error_num like '"+ERROR_CODE_PRE+"%'");

		for (int i=0 ; i<aData.length ; i++)
		{
			DBMap.insert(aData[i], "cc_error_info");
		}

		return true;
	}
	private static boolean bLoad=load_error();
	
	// 获取错误代码对应的用户看到的错误信息
	public static String getErrorDescByCode(int result_code)
	{
		for (int i=0 ; i<aData.length ; i++)
		{
			if (aData[i].error_num == result_code)
			{
				return aData[i].error_for_user;
			}
		}
		return "未知错误";
	}
	
	// 获取错误代码对应的技术人员看到的详细错误信息
	public static String getErrorDetailByCode(int result_code)
	{
		for (int i=0 ; i<aData.length ; i++)
		{
			if (aData[i].error_num == result_code)
			{
				return aData[i].error_for_tech;
			}
		}
		return "未知错误";
	}
}

/*
 * Reads single values from cc_pub_param through one shared ManageConf instance, filtering by type,
 * name and status and, optionally, by extension.
 */
package base.config;

import base.db.DBParam;
import base.db.DBSql;
import base.util.Result;

/**
 * <p>
 * Description: 公共参数管理,从公共参数表(cc_pub_param)读取参数
 */
public class ManageConf {
	private static ManageConf instance = null;

	private ManageConf() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ManageConf create() {
		if (instance == null)
			instance = new ManageConf();
		return instance;
	}

	/**
	 * 按参数类型,参数名,状态取参数(sParamExt不为null时也按扩展字段过滤),没有找到返回null
	 */
	public ConfItem getParamFromPubTab(String sParamType, String sParamName, String sParamSts, String sParamExt) {
		try {
			DBParam param = new DBParam();
			param.addParam(sParamType, "String");
			param.addParam(sParamName, "String");
			param.addParam(sParamSts, "String");
			String sql = "select param_value from cc_pub_param where param_type=? and param_name=? and param_sts=?";
			// A null sParamExt leaves param_ext out of the filter. The bind order stays type,
			// name, status, extension to match the placeholders.
			if (sParamExt != null) {
				sql += " and param_ext=?";
				param.addParam(sParamExt, "String");
			}
			Result result = new DBSql().executeSql(sql, param);
			// A failed result, zero rows or any exception all give null.
			if (result == null || result.result_code != 0 || result.aaRecord == null || result.aaRecord.length == 0)
				return null;
			ConfItem item = new ConfItem();
			// When several rows match, only the first row's value is used.
			item.sPARAM_VALUE = result.aaRecord[0][0];
			return item;
		} catch (Exception ex) {
			return null;
		}
	}
}

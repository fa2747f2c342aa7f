/*
 * Holds this package's single error entry in memory and republishes it to the cc_error_info table
 * when the class is first initialised. The two lookups return its user or technical text by code,
 * or a fixed unknown-error text otherwise.
 */
package base.service;

import base.util.Bean_cc_error_info;

/**
 * <p>Description: 错误描述</p>
 */

public class Error_desc {
    private static Bean_cc_error_info[] aData = null;
    private static final String ERROR_CODE_PRE = "102";

    public static final int ERROR_CODE_1 = 102001;

    /**
     * 读取错误编码
     */

    private static boolean load_error()
    {
       aData = new Bean_cc_error_info[1];
       for (int i = 0; i < aData.length; i++) aData[i] = new Bean_cc_error_info();
       aData[0].error_num = ERROR_CODE_1;
       aData[0].error_cat = "base.service";
       aData[0].lang_type = "zh_CN";
       aData[0].error_lev = "ERROR";
       aData[0].error_for_user = "对应的服务没有被实现";
       aData[0].error_for_tech = "对应的服务没有被实现，服务不在被调用的服务实例的声明表中";
       aData[0].handle_method = "应该服务名称和实例映射错误，或者服务名称和JNDI名映射错误到monitor页面查看，该错误应该是错误部署了两个不同的但却同名的服务，请通知开发人员";
 
        //删除数据
       base.pool.dbpool_imp.DBSql sql = new base.pool.dbpool_imp.DBSql();
       // Deletes every row whose code starts with 102 before inserting, so reloading does not
       // duplicate entries.
       sql.executeSql("delete from cc_error_info where error_num like '" + ERROR_CODE_PRE + "%'");

       for (int i = 0; i < aData.length;i++){
           base.pool.dbpool_imp.DBMap.insert(aData[i],"cc_error_info");
       }

       return true;
    }

    /**
     * The field initializer runs load_error on class initialisation, so aData is filled before any
     * lookup.
     */
    private static boolean bLoad = Error_desc.load_error();

    public static String getErrorDescByCode(int result_code) {
       for (int i = 0; i < aData.length; i++) {
           if (aData[i].error_num == result_code)
               return aData[i].error_for_user;
       }
       return "未知错误";
    }

    public static String getErrorDetailByCode(int result_code) {
       for (int i = 0; i < aData.length; i++) {
           if (aData[i].error_num == result_code)
               return aData[i].error_for_tech;
       }
       return "未知错误";
    }
}

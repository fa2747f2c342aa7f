/*
 * Defines the service agent's six error codes with their user and technical texts and repair
 * hints, and keeps them in memory. It rewrites their rows in cc_error_info once, when the class
 * initialises. Lookups by code scan the array and fall back to a fixed unknown-error text.
 */
package base.service_agent;

import base.util.Bean_cc_error_info;
import base.util.Result;

/**
 * <p>Description: 错误描述</p>
 */

public class Error_desc {
    /**
     * Filled by load_error during class initialisation; each index i holds code 100001 + i.
     */
    private static Bean_cc_error_info[] aData = null;
    /**
     * Used in the LIKE pattern, so the delete matches every stored code whose text starts with
     * 100, such as 100001 through 100006.
     */
    private static final String ERROR_CODE_PRE = "100";

    public static final int ERROR_CODE_1 = 100001;
    public static final int ERROR_CODE_2 = 100002;
    public static final int ERROR_CODE_3 = 100003;
    public static final int ERROR_CODE_4 = 100004;
    public static final int ERROR_CODE_5 = 100005;
    public static final int ERROR_CODE_6 = 100006;

    /**
     * 读取错误编码
     */

    private static boolean load_error()
    {
       // The array size must match the number of entries filled below; adding a code means raising
       // it and adding a block.
       aData = new Bean_cc_error_info[6];
       for (int i = 0; i < aData.length; i++) aData[i] = new Bean_cc_error_info();
       aData[0].error_num = ERROR_CODE_1;
       aData[0].error_cat = "base.service_agent";
       aData[0].lang_type = "zh_CN";
       aData[0].error_lev = "ERROR";
       aData[0].error_for_user = "无法获取一个有效的业务调用池句柄";
       aData[0].error_for_tech = "无法获取一个有效的业务调用池句柄,对应业务池可能被锁定，调用的服务可能没有和调用池绑定或者绑定的业务池不存在";
       aData[0].handle_method = "根据调用的服务名，查看表cc_service_info，查找对应服务service_name和pool_name字段，看绑定是否合理，如果不合理则重新加载服务配置数据。如果合理则到monitor页面监控对应的池，看是否被锁定.如果被锁定则表示该池对应的地址可能无法访问,检查该地址服务器和网络是否正常.可能也需要查看对应池管理器配置文件。";
       aData[1].error_num = ERROR_CODE_2;
       aData[1].error_cat = "base.service_agent";
       aData[1].lang_type = "zh_CN";
       aData[1].error_lev = "ERROR";
       aData[1].error_for_user = "无法获取一个有效服务调用句柄";
       aData[1].error_for_tech = "无法获取一个有效的服务调用句柄,可能对应服务没有部署或者对应的业务池满了或出现故障";
       aData[1].handle_method = "首先确认服务是否已经部署，可以通过monitor页面查看，一般如果服务已经部署可以在EJB服务名和JNDI名映射中看到。其次查看这个服务对应的业务池，然后查看该业务池状态来确认业务池是否正常，必要的时候可以重起对应的业务池";
       aData[2].error_num = ERROR_CODE_3;
       aData[2].error_cat = "base.service_agent";
       aData[2].lang_type = "zh_CN";
       aData[2].error_lev = "ERROR";
       aData[2].error_for_user = "请求参数没有服务名";
       aData[2].error_for_tech = "请求参数没有服务名";
       aData[2].handle_method = "无";
       aData[3].error_num = ERROR_CODE_4;
       aData[3].error_cat = "base.service_agent";
       aData[3].lang_type = "zh_CN";
       aData[3].error_lev = "ERROR";
       aData[3].error_for_user = "请求参数没有参数头";
       aData[3].error_for_tech = "请求参数没有参数头";
       aData[3].handle_method = "无";
       aData[4].error_num = ERROR_CODE_5;
       aData[4].error_cat = "base.service_agent";
       aData[4].lang_type = "zh_CN";
       aData[4].error_lev = "ERROR";
       aData[4].error_for_user = "请求参数没有参数体";
       aData[4].error_for_tech = "请求参数没有参数体";
       aData[4].handle_method = "无";
       aData[5].error_num = ERROR_CODE_6;
       aData[5].error_cat = "base.service_agent";
       aData[5].lang_type = "zh_CN";
       aData[5].error_lev = "ERROR";
       aData[5].error_for_user = "异步调用失败";
       aData[5].error_for_tech = "异步调用失败";
       aData[5].handle_method = "异步调用失败,可能是JMS没有配置,或者JMS失效";
        //删除数据
       base.pool.dbpool_imp.DBSql sql = new base.pool.dbpool_imp.DBSql();
       Result result = sql.executeSql("delete from cc_error_info where error_num like '" + ERROR_CODE_PRE + "%'");
       // Inserts run only when the delete returned code 0, so no rows are inserted after a failed
       // delete.
       if (result.result_code == 0)
       {
           for (int i = 0; i < aData.length; i++)
           {
               base.pool.dbpool_imp.DBMap.insert(aData[i], "cc_error_info");
           }
       }

       return true;
    }

    /**
     * Assigned during class initialisation, which is what runs load_error; the value itself is not
     * read.
     */
    private static boolean bLoad = Error_desc.load_error();

    /**
     * Returns error_for_user for the code; for example, 100003 gives the missing-service-name
     * text. Unknown codes get the fallback.
     */
    public static String getErrorDescByCode(int result_code) {
       for (int i = 0; i < aData.length; i++) {
           if (aData[i].error_num == result_code)
               return aData[i].error_for_user;
       }
       return "未知错误";
    }

    /**
     * Same scan as getErrorDescByCode, but returns the technical text.
     */
    public static String getErrorDetailByCode(int result_code) {
       for (int i = 0; i < aData.length; i++) {
           if (aData[i].error_num == result_code)
               return aData[i].error_for_tech;
       }
       return "未知错误";
    }

}

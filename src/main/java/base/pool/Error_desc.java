/*
 * Builds a fixed table of 13 error entries for the pool layer when the class is first initialized,
 * and writes them into the cc_error_info table. Each entry holds a code, category, language,
 * level, user text, technical text and handling advice. The static field bLoad starts this work by
 * calling load_error once per class load. The two lookup methods scan only the in-memory table, so
 * they answer the same way whether or not the database write succeeded.
 */
package base.pool;

import base.pool.dbpool_imp.DBMap;
import base.pool.dbpool_imp.DBSql;
import base.util.Bean_cc_error_info;
import base.util.Result;

/**
 * <p>标题:错误说明 </p>
 */


/*

错误编号

103
001  没有读取到本地业务池配置文件

002  没有读取到数据库连接池配置文件

003  sql执行错误

004  数据库连接失败

005  调用数据库服务失败

006  池被锁定

007  池已满

008  池初始化失败

009  没有找到指定名称的池

010  没有取到对某服务的调用实例句柄

011  服务调用失败

012  调用池调用服务失败

013  服务没有返回结果

*/


public class Error_desc
{
    /**
     * Stays null until load_error fills it. Its explicit null initializer runs before bLoad's
     * because it is declared first, so bLoad must stay below this field or the filled table would
     * be reset to null.
     */
    private static Bean_cc_error_info[]   aData   = null;

   /**
    * The leading digits of every ERROR_CODE_n.
    */
   private final static String      ERROR_CODE_PRE = "103";

   /**
    * Each code is the prefix 103 followed by a three-digit sequence, and its entry sits in aData
    * at index code minus 103001; for example ERROR_CODE_7 = 103007 is aData[6].
    */
   public static final int              ERROR_CODE_1 = 103001;
   public static final int         ERROR_CODE_2 = 103002;
   public static final int         ERROR_CODE_3 = 103003;
   public static final int         ERROR_CODE_4 = 103004;
   public static final int         ERROR_CODE_5 = 103005;
   public static final int         ERROR_CODE_6 = 103006;
   public static final int         ERROR_CODE_7 = 103007;
   public static final int         ERROR_CODE_8 = 103008;
   public static final int         ERROR_CODE_9 = 103009;
   public static final int         ERROR_CODE_10 = 103010;
   public static final int         ERROR_CODE_11 = 103011;
   public static final int         ERROR_CODE_12 = 103012;
   public static final int         ERROR_CODE_13 = 103013;

   /*
    在类加载时构造错误说明，并写入 cc_error_info 表
    */
   static
   private boolean load_error()
   {
       // The length must equal the number of entries filled below; adding a code without enlarging
       // the array throws ArrayIndexOutOfBoundsException during class initialization.
       aData = new Bean_cc_error_info[13];
       for (int i = 0; i < aData.length; i++)
       {
           aData[i] = new Bean_cc_error_info();
       }

       //动态加载错误代码说明
       aData[0].error_num      = ERROR_CODE_1;
       // error_cat names the package the error belongs to: base.pool.imp for object-pool errors,
       // base.pool.dbpool_imp for database-pool errors.
       aData[0].error_cat      = "base.pool.imp";
       aData[0].lang_type      = "zh_CN";
       aData[0].error_lev      = "FATAL";
       aData[0].error_for_user    = "没有读取到本地业务池配置文件";
       aData[0].error_for_tech    = "没有读取到本地业务池配置文件service_pool.xml";
       aData[0].handle_method  = "一般service_pool.xml文件应该存放在当前JAVA虚拟机的classpath下，请查看JAVA的启动文件，查看对应的classpath下是否存在该文件。另外这个文件应该是一个XML文件，请使用IE等工具查看该文件是否存在不符合XML的语法";


       aData[1].error_num      = ERROR_CODE_2;
       aData[1].error_cat      = "base.pool.dbpool_imp";
       aData[1].lang_type      = "zh_CN";
       aData[1].error_lev      = "FATAL";
       aData[1].error_for_user    = "没有读取到数据库连接池配置文件";
       aData[1].error_for_tech    = "没有读取到数据库连接池配置文件dbpool.xml";
       aData[1].handle_method  = "一般dbpool.xml文件应该存放在当前JAVA虚拟机的classpath下，请查看JAVA的启动文件，查看对应的classpath下是否存在该文件。另外这个文件应该是一个XML文件，请使用IE等工具查看该文件是否存在不符合XML的语法";


       aData[2].error_num      = ERROR_CODE_3;
       aData[2].error_cat      = "base.pool.dbpool_imp";
       aData[2].lang_type      = "zh_CN";
       aData[2].error_lev      = "ERROR";
       aData[2].error_for_user    = "sql执行错误";
       aData[2].error_for_tech    = "sql执行错误，可能sql语句有问题";
       aData[2].handle_method  = "sql执行错误，可能sql语句有问题，请查找相关的错误日志，查找有错误的sql，同时检查数据库是否正常";


       aData[3].error_num      = ERROR_CODE_4;
       aData[3].error_cat      = "base.pool.dbpool_imp";
       aData[3].lang_type      = "zh_CN";
       aData[3].error_lev      = "FATAL";
       aData[3].error_for_user    = "数据库连接失败";
       aData[3].error_for_tech    = "数据库连接失败，数据库或者网络出现问题";
       aData[3].handle_method  = "数据库连接失败，请检查数据库和网络是否正常。检查连接数据库的配置文件dbpool.xml是否正确";


       aData[4].error_num      = ERROR_CODE_5;
       aData[4].error_cat      = "base.pool.dbpool_imp";
       aData[4].lang_type      = "zh_CN";
       aData[4].error_lev      = "WARN";
       aData[4].error_for_user    = "调用数据库服务失败";
       aData[4].error_for_tech    = "调用数据库服务DataBaseAccess失败，请求参数错误";
       aData[4].handle_method  = "无";



       aData[5].error_num      = ERROR_CODE_6;
       aData[5].error_cat      = "base.pool.imp";
       aData[5].lang_type      = "zh_CN";
       aData[5].error_lev      = "ERROR";
       aData[5].error_for_user    = "池被锁定";
       aData[5].error_for_tech    = "池被锁定，可能是池失效";
       aData[5].handle_method  = "池被锁定，一般原因是对应池配置的地址不可访问了。检查池配置地址，测试该地址的网络通讯是否正常";


       aData[6].error_num      = ERROR_CODE_7;
       aData[6].error_cat      = "base.pool.imp";
       aData[6].lang_type      = "zh_CN";
       aData[6].error_lev      = "ERROR";
       aData[6].error_for_user    = "池已满";
       aData[6].error_for_tech    = "对象池已满,当前服务太忙";
       aData[6].handle_method  = "对象池已满,当前服务太忙，可以适当加大池大小或分离出耗时大的服务";


       aData[7].error_num      = ERROR_CODE_8;
       aData[7].error_cat      = "base.pool.imp";
       aData[7].lang_type      = "zh_CN";
       aData[7].error_lev      = "ERROR";
       aData[7].error_for_user    = "池初始化失败";
       aData[7].error_for_tech    = "池初始化失败,可能池配置错误";
       aData[7].handle_method  = "池初始化失败,可能池配置错误，检查对应池的配置文件";


       aData[8].error_num      = ERROR_CODE_9;
       aData[8].error_cat      = "base.pool.imp";
       aData[8].lang_type      = "zh_CN";
       aData[8].error_lev      = "WARN";
       aData[8].error_for_user    = "没有找到指定名称的对象池";
       aData[8].error_for_tech    = "没有找到指定名称的对象池";
       aData[8].handle_method  = "没有找到指定名称的对象池,可能是业务调用参数错误或池配置错误，检查对应池的配置文件";


       aData[9].error_num      = ERROR_CODE_10;
       aData[9].error_cat      = "base.pool.imp";
       aData[9].lang_type      = "zh_CN";
       aData[9].error_lev      = "ERROR";
       aData[9].error_for_user    = "没有取到对某服务的调用实例句柄";
       aData[9].error_for_tech    = "没有取到对某服务的调用实例句柄";
       aData[9].handle_method  = "没有取到对某服务的调用实例句柄,一般不可能出现该错误，请尽快联系程序员";


       aData[10].error_num      = ERROR_CODE_11;
       aData[10].error_cat      = "base.pool.imp";
       aData[10].lang_type      = "zh_CN";
       aData[10].error_lev      = "ERROR";
       aData[10].error_for_user    = "服务调用失败";
       aData[10].error_for_tech    = "服务调用失败,但服务本身没有捕获这个错误";
       aData[10].handle_method  = "服务调用失败,且该服务没有捕获这个错误，请尽快联系程序员";


       aData[11].error_num     = ERROR_CODE_12;
       aData[11].error_cat     = "base.pool.imp";
       aData[11].lang_type     = "zh_CN";
       aData[11].error_lev     = "ERROR";
       aData[11].error_for_user   = "调用池调用服务失败";
       aData[11].error_for_tech   = "调用池调用服务失败,对端服务器无法连接";
       aData[11].handle_method = "调用池调用服务失败,对端服务器无法连接，检查网络是否正常";

       aData[12].error_num     = ERROR_CODE_13;
       aData[12].error_cat     = "base.pool.imp";
       aData[12].lang_type     = "zh_CN";
       aData[12].error_lev     = "ERROR";
       aData[12].error_for_user   = "服务没有返回结果";
       aData[12].error_for_tech   = "指定的服务没有返回结果集(Result)";
       aData[12].handle_method = "指定的服务没有返回结果集(Result)，联系开发该服务的程序员解决";
       //先删除已存在的103开头的错误号
       Result oRet = (new DBSql()).executeSql("delete from cc_error_info where error_num like '" + ERROR_CODE_PRE + "%'");
       // Rows are inserted only when deleting every error_num that starts with 103 reports
       // result_code 0, so a rerun replaces the old rows instead of duplicating them. If the
       // delete fails, nothing is written.
       if ( oRet.result_code == 0 )
       {
           for (int i = 0; i < aData.length; i++)
           {
               // Each bean is written to cc_error_info in array order, with the bean's fields
               // supplying the row.
               DBMap.insert(aData[i], "cc_error_info");
           }
       }

       // Returns true whether or not the database write happened; the value only drives
       // initialization through bLoad.
       return true;
   }

   /**
    * Runs during class initialization, so the first use of Error_desc, including new Error_desc(),
    * fills aData and touches the database.
    */
   private static boolean bLoad = load_error();

   /**
    * Scans aData linearly for an exact error_num match and returns the user-facing text. Any code
    * outside the 13, such as 103014 or 0, gets the generic unknown-error text.
    */
   public static String getErrorDescByCode(int result_code)
   {
       for (int i = 0; i < aData.length; i++)
       {
           if (aData[i].error_num == result_code)
           {
               return aData[i].error_for_user ;
           }
       }

       return "未知错误";
   }

   /**
    * Does the same scan as getErrorDescByCode but returns the technical text; for example 103003
    * gives the SQL-error detail from aData[2].
    */
   public static String getErrorDetailByCode(int result_code)
   {
       for (int i = 0; i < aData.length; i++)
       {
           if (aData[i].error_num == result_code)
           {
               return aData[i].error_for_tech ;
           }
       }

       return "未知错误";
   }
}

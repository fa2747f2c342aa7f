/*
 * Exercises the database layer from the command line. It first opens ten connections in turn from
 * a DBDataSource, runs a one-row query on each, prints the single column and closes the result
 * set, statement and connection. It then runs a query with two named parameters through DBParam
 * and DBSql, and prints each returned cell or the failure detail.
 */
package base.db.test;

import base.db.DBDataSource;
import base.db.DBParam;
import base.db.DBSql;
import base.util.Result;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

public class Test {
  
  /**
   *主函数，自测用。
   */
  public static void main(String[] args) {
    try {
      DataSource ds = new DBDataSource();
      for (int i = 0; i < 10; i++) {
        Connection con = ds.getConnection();
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery("select sysdate from dual");
        rs.next();
        System.out.println(rs.getString(1));
        rs.close();
        st.close();
        con.close();
      }

      String sql = "select :myParam,to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),:myParam2 from dual";
      DBParam param = new DBParam();
      // The SQL returned by prepareSql replaces the text holding the :name markers; values are
      // then bound by name through the same DBParam that executeSql receives.
      sql = param.prepareSql(sql);
      DBSql db = new DBSql();
      param.setParamByName("中文测试", "String", "myParam");
      param.setParamByName("中文测试2", "String", "myParam2");
      Result result = db.executeSql(sql, param);
      if (result.aaRecord != null) {
        // Rows are printed cell by cell, one value per line, with no separator between rows.
        for (int i = 0; i < result.aaRecord.length; i++) {
          for (int j = 0; j < result.aaRecord[i].length; j++) {
            System.out.println(result.aaRecord[i][j]);
          }
        }
      }
      else {
        System.out.println(result.result_detail);
      }

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // exit(0) runs whether or not an exception was caught, so the JVM ends even if other
    // non-daemon threads are still alive.
    System.exit(0);
  }
}

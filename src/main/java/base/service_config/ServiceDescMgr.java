/*
 * Keeps an in-memory cache of per-service configuration read through DBMap from eight cc_service_*
 * tables, keyed by service name, behind a lazily created singleton. create() builds the instance
 * and fills the whole cache with reloadAllServiceDesc(), which groups every table's rows by
 * service name, while reloadServiceDesc() refreshes a single service. The typed getters read one
 * slot of a service's entry and, when that slot is null, query just that table and store the
 * result. Every querying path sets the shared static DBConnect.MAX_QUERY_NUM to -1 around its
 * queries and restores it, and pool names from info rows are registered in the shared PoolMap.
 */
package base.service_config;

import base.db.DBMap;
import base.db.DBParam;
import base.logger.SimpleLogger;
import base.name_map.PoolMap;
import base.pool.dbpool_imp.DBConnect;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Title: 统一接口定义</p>
 * <p>Description: 统一接口定义</p>
 */
public class ServiceDescMgr {
  /**
   * Maps service name to an Object[8] whose slots hold cc_service_auto (0), cc_service_auto_decode
   * (1), cc_service_print (2), cc_service_result_code (3), the single cc_service_info row (4),
   * cc_service_input (5), cc_service_result_decode (6) and cc_service_result (7). Slots other than
   * 4 hold typed Bean arrays, and a null slot means nothing is cached for that table, which makes
   * the matching getter query it.
   */
  private Hashtable descTab = new Hashtable();
  /**
   * Assigned once, inside the synchronized create().
   */
  private static ServiceDescMgr instance = null;
  /**
   * Runs every table query here: a bean instance, the table name and a trailing where/order-by
   * clause, plus a DBParam when the clause has ? placeholders.
   */
  private DBMap map = new DBMap();
  /**
   * Receives service name to pool name pairs taken from info rows.
   */
  private PoolMap poolMap = PoolMap.create();
  /**
   * Holds the construction time until a reload that finds info rows replaces it; the lazy getters
   * never change it.
   */
  private Date updateDate = new Date();
  protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(ServiceDescMgr.class);
  
  /**
   * Only creates an Error_desc and discards the reference; the cache is filled by create(), not by
   * the constructor.
   */
  private ServiceDescMgr() {
    new Error_desc();
  }
  
  /**
   * The class lock makes the first caller build and fully load the instance before any other
   * caller gets it; later calls return the same object. A failed load is only logged inside
   * reloadAllServiceDesc, so the instance is still returned.
   */
  public static synchronized ServiceDescMgr create() {
    if (instance == null) {
      instance = new ServiceDescMgr();
      instance.reloadAllServiceDesc();
    }
    return instance;
  }
  
  public Date getLastUpdateDate() {
    return updateDate;
  }
  
  /**
   * 重新加载所有配置
   */
  public synchronized void reloadAllServiceDesc() {
    try {
      int pre = DBConnect.MAX_QUERY_NUM;

      // The shared static limit is set to -1 for these queries only, and the previous value is put
      // back afterwards; the methods doing so are synchronized, so no two of them interleave.
      DBConnect.MAX_QUERY_NUM = -1;
      // Clearing first drops services that are no longer in cc_service_info. If a query below
      // throws, the exception is caught at the end of the method and the table stays empty.
      descTab.clear();
      Bean_cc_service_auto           cc_service_auto=new Bean_cc_service_auto();                     
      Bean_cc_service_auto_decode    cc_service_auto_decode=new Bean_cc_service_auto_decode();       
      Bean_cc_service_print           cc_service_print=new Bean_cc_service_print();                    
      Bean_cc_service_result_code    cc_service_result_code=new Bean_cc_service_result_code();       
      Bean_cc_service_info           cc_service_info=new Bean_cc_service_info();                       
      Bean_cc_service_input          cc_service_input=new Bean_cc_service_input();                    
      Bean_cc_service_result_decode  cc_service_result_decode=new Bean_cc_service_result_decode();    
      Bean_cc_service_result         cc_service_result=new Bean_cc_service_result();  

      // The order-by clauses matter: the grouping below keeps rows in query order, so each
      // service's arrays come out sorted by AUTO_IDX, PRINT_IDX, input_index or result_index.
      Object[] aResult1 = map.query(cc_service_auto,"cc_service_auto","order by AUTO_IDX asc");
      Object[] aResult2 = map.query(cc_service_auto_decode,"cc_service_auto_decode","");
      Object[] aResult3 = map.query(cc_service_print,"cc_service_print","order by PRINT_IDX asc");
      Object[] aResult4 = map.query(cc_service_result_code,"cc_service_result_code","");
      Object[] aResult5 = map.query(cc_service_info,"cc_service_info","");
      Object[] aResult6 = map.query(cc_service_input,"cc_service_input","order by input_index asc");
      Object[] aResult7 = map.query(cc_service_result_decode,"cc_service_result_decode","");
      Object[] aResult8 = map.query(cc_service_result,"cc_service_result","order by result_index asc");
      
      DBConnect.MAX_QUERY_NUM = pre;

      // With no info rows nothing is put back, updateDate is not changed and nothing is logged,
      // leaving the cache empty.
      if (aResult5 != null && aResult5.length > 0) {
        for (int i = 0; i < aResult5.length; i++) {
          String sServiceName; 
          Bean_cc_service_info serviceInfo;
          Vector vtTemp;
          //查询除Info之外
          Object[] aTemp = new Object[8];
          // Each info row becomes the entry for its service; slots 0-3 and 5-7 are filled below
          // from the other seven result sets.
          aTemp[4]=aResult5[i];
          serviceInfo=(Bean_cc_service_info)aTemp[4];
          sServiceName=serviceInfo.service_name;
          // A blank or null pool name registers no mapping.
          if (serviceInfo.pool_name!=null && serviceInfo.pool_name.trim().length()>0)
            this.poolMap.addMap(sServiceName, serviceInfo.pool_name);            
          
          // One Vector is reused for all seven tables, so it is cleared before each scan.
          vtTemp = new Vector();

          //根据服务名过滤所有子记录
          if (aResult1 != null) {
            // Each table is scanned in full for every service. Example: services A and B, auto
            // rows ordered as (B,1), (A,2), (A,3) give A slot 0 = [(A,2),(A,3)] and B slot 0 =
            // [(B,1)]. A table with no matching rows leaves its slot null, which the getters later
            // treat as not loaded.
            vtTemp.clear();
            for (int j=0;j<aResult1.length;j++)
              if (((Bean_cc_service_auto)aResult1[j]).service_name.equals(sServiceName))
                vtTemp.add(aResult1[j]);
            if (vtTemp.size()>0){
              // A typed array is stored so the getters can cast the slot straight to
              // Bean_cc_service_auto[].
              Bean_cc_service_auto[] aObj = new Bean_cc_service_auto[vtTemp.size()];
              for (int k=0;k<vtTemp.size();k++) aObj[k]=(Bean_cc_service_auto)vtTemp.elementAt(k);
              aTemp[0]=aObj;
            }
          }
          if (aResult2 != null) {
            vtTemp.clear();
            for (int j=0;j<aResult2.length;j++)
              if (((Bean_cc_service_auto_decode)aResult2[j]).service_name.equals(sServiceName))
                vtTemp.add(aResult2[j]);
            if (vtTemp.size()>0){
              Bean_cc_service_auto_decode[] aObj = new Bean_cc_service_auto_decode[vtTemp.size()];
              for (int k=0;k<vtTemp.size();k++) aObj[k]=(Bean_cc_service_auto_decode)vtTemp.elementAt(k);
              aTemp[1]=aObj;
            }
          }
          if (aResult3 != null) {
            vtTemp.clear();
            for (int j=0;j<aResult3.length;j++)
              if (((Bean_cc_service_print)aResult3[j]).service_name.equals(sServiceName))
                vtTemp.add(aResult3[j]);
            if (vtTemp.size()>0){
              Bean_cc_service_print[] aObj = new Bean_cc_service_print[vtTemp.size()];
              for (int k=0;k<vtTemp.size();k++) aObj[k]=(Bean_cc_service_print)vtTemp.elementAt(k);
              aTemp[2]=aObj;
            }
          }
          if (aResult4 != null) {
            vtTemp.clear();
            for (int j=0;j<aResult4.length;j++)
              if (((Bean_cc_service_result_code)aResult4[j]).service_name.equals(sServiceName))
                vtTemp.add(aResult4[j]);
            if (vtTemp.size()>0){
              Bean_cc_service_result_code[] aObj = new Bean_cc_service_result_code[vtTemp.size()];
              for (int k=0;k<vtTemp.size();k++) aObj[k]=(Bean_cc_service_result_code)vtTemp.elementAt(k);
              aTemp[3]=aObj;
            }
          }
          if (aResult6 != null) {
            vtTemp.clear();
            for (int j=0;j<aResult6.length;j++)
              if (((Bean_cc_service_input)aResult6[j]).service_name.equals(sServiceName))
                vtTemp.add(aResult6[j]);
            if (vtTemp.size()>0){
              Bean_cc_service_input[] aObj = new Bean_cc_service_input[vtTemp.size()];
              for (int k=0;k<vtTemp.size();k++) aObj[k]=(Bean_cc_service_input)vtTemp.elementAt(k);
              aTemp[5]=aObj;
            }
          }
          if (aResult7 != null) {
            vtTemp.clear();
            for (int j=0;j<aResult7.length;j++)
              if (((Bean_cc_service_result_decode)aResult7[j]).service_name.equals(sServiceName))
                vtTemp.add(aResult7[j]);
            if (vtTemp.size()>0){
              Bean_cc_service_result_decode[] aObj = new Bean_cc_service_result_decode[vtTemp.size()];
              for (int k=0;k<vtTemp.size();k++) aObj[k]=(Bean_cc_service_result_decode)vtTemp.elementAt(k);
              aTemp[6]=aObj;
            }
          }
          if (aResult8 != null) {
            vtTemp.clear();
            for (int j=0;j<aResult8.length;j++)
              if (((Bean_cc_service_result)aResult8[j]).service_name.equals(sServiceName))
                vtTemp.add(aResult8[j]);
            if (vtTemp.size()>0){
              Bean_cc_service_result[] aObj = new Bean_cc_service_result[vtTemp.size()];
              for (int k=0;k<vtTemp.size();k++) aObj[k]=(Bean_cc_service_result)vtTemp.elementAt(k);
              aTemp[7]=aObj;
            }
          }
          // A second info row with the same service name replaces the earlier entry, since put
          // overwrites.
          descTab.put(sServiceName, aTemp);
        }
        mLogger.info("reload all service config");
        // Set only after every info row has been turned into an entry.
        updateDate = new Date();
      }
    } catch (Exception ex) {
      // Errors are logged, not rethrown, so callers cannot tell a failed reload from a successful
      // one.
      mLogger.error("ERROR CODE=101001",ex);
    }
  }

  /**
   * 重新加载指定服务的配置
   */
  public synchronized void reloadServiceDesc(String sServiceName) {
    // Rebuilds the entry for one service with the same eight queries, each filtered by
    // SERVICE_NAME, and leaves other services' entries in place except for the child entries
    // removed below.
    try {
      int pre = DBConnect.MAX_QUERY_NUM;
      DBConnect.MAX_QUERY_NUM = -1;

      DBParam param = new DBParam();
      // The one parameter is bound to the single ? in each of the eight where clauses.
      param.addParam(sServiceName,"String");
      
      Bean_cc_service_auto           cc_service_auto=new Bean_cc_service_auto();                     
      Bean_cc_service_auto_decode    cc_service_auto_decode=new Bean_cc_service_auto_decode();       
      Bean_cc_service_print           cc_service_print=new Bean_cc_service_print();                    
      Bean_cc_service_result_code    cc_service_result_code=new Bean_cc_service_result_code();       
      Bean_cc_service_info           cc_service_info=new Bean_cc_service_info();                       
      Bean_cc_service_input          cc_service_input=new Bean_cc_service_input();                    
      Bean_cc_service_result_decode  cc_service_result_decode=new Bean_cc_service_result_decode();    
      Bean_cc_service_result         cc_service_result=new Bean_cc_service_result();  

      Object[] aResult1 = map.query(cc_service_auto,"cc_service_auto","where SERVICE_NAME=? order by AUTO_IDX asc",param);
      Object[] aResult2 = map.query(cc_service_auto_decode,"cc_service_auto_decode","where SERVICE_NAME=?",param);
      Object[] aResult3 = map.query(cc_service_print,"cc_service_print","where SERVICE_NAME=? order by PRINT_IDX asc",param);
      Object[] aResult4 = map.query(cc_service_result_code,"cc_service_result_code","where SERVICE_NAME=?",param);
      Object[] aResult5 = map.query(cc_service_info,"cc_service_info","where SERVICE_NAME=?",param);
      Object[] aResult6 = map.query(cc_service_input,"cc_service_input","where SERVICE_NAME=? order by input_index asc",param);
      Object[] aResult7 = map.query(cc_service_result_decode,"cc_service_result_decode","where SERVICE_NAME=?",param);
      Object[] aResult8 = map.query(cc_service_result,"cc_service_result","where SERVICE_NAME=? order by result_index asc",param);
      
      DBConnect.MAX_QUERY_NUM = pre;

      // Only the first info row is used. When the service has no info row, its current entry, if
      // any, is left unchanged and updateDate is not touched.
      if (aResult5 != null && aResult5.length > 0) {
        Bean_cc_service_info serviceInfo;

        // A fresh array is built, so a table that now has no rows for this service ends up with a
        // null slot and is queried again lazily by its getter.
        Object[] aTemp = new Object[8];
        aTemp[4]=aResult5[0];
        serviceInfo=(Bean_cc_service_info)aTemp[4];
        if (serviceInfo.pool_name!=null && serviceInfo.pool_name.trim().length()>0)
          this.poolMap.addMap(sServiceName, serviceInfo.pool_name);      
        
        // Unlike the full reload, no filtering is needed here because the queries already returned
        // only this service's rows.
        if (aResult1 != null && aResult1.length > 0){
          Bean_cc_service_auto[] aObj = new Bean_cc_service_auto[aResult1.length];
          for (int i=0;i<aResult1.length;i++) aObj[i]=(Bean_cc_service_auto)aResult1[i];
          aTemp[0]=aObj;
        }
        if (aResult2 != null && aResult2.length > 0){
          Bean_cc_service_auto_decode[] aObj = new Bean_cc_service_auto_decode[aResult2.length];
          for (int i=0;i<aResult2.length;i++) aObj[i]=(Bean_cc_service_auto_decode)aResult2[i];
          aTemp[1]=aObj;
        }
        if (aResult3 != null && aResult3.length > 0){
          Bean_cc_service_print[] aObj = new Bean_cc_service_print[aResult3.length];
          for (int i=0;i<aResult3.length;i++) aObj[i]=(Bean_cc_service_print)aResult3[i];
          aTemp[2]=aObj;
        }
        if (aResult4 != null && aResult4.length > 0){
          Bean_cc_service_result_code[] aObj = new Bean_cc_service_result_code[aResult4.length];
          for (int i=0;i<aResult4.length;i++) aObj[i]=(Bean_cc_service_result_code)aResult4[i];
          aTemp[3]=aObj;
        }
        if (aResult6 != null && aResult6.length > 0){
          Bean_cc_service_input[] aObj = new Bean_cc_service_input[aResult6.length];
          for (int i=0;i<aResult6.length;i++) {
            aObj[i]=(Bean_cc_service_input)aResult6[i];
            // Entries named by child_input are dropped from the cache, so the next getter call for
            // such a name finds no entry and reads it from the database again.
            if (aObj[i].child_input!=null && aObj[i].child_input.trim().length()>0)
              descTab.remove(aObj[i].child_input.trim());
          }
          aTemp[5]=aObj;
        }
        if (aResult7 != null && aResult7.length > 0){
          Bean_cc_service_result_decode[] aObj = new Bean_cc_service_result_decode[aResult7.length];
          for (int i=0;i<aResult7.length;i++) aObj[i]=(Bean_cc_service_result_decode)aResult7[i];
          aTemp[6]=aObj;
        }
        if (aResult8 != null && aResult8.length > 0){
          Bean_cc_service_result[] aObj = new Bean_cc_service_result[aResult8.length];
          for (int i=0;i<aResult8.length;i++) {
            aObj[i]=(Bean_cc_service_result)aResult8[i];
            // Same as for inputs: entries named by child_result are dropped so they are reloaded
            // on their next lookup.
            if (aObj[i].child_result!=null && aObj[i].child_result.trim().length()>0)
              descTab.remove(aObj[i].child_result.trim());
          }
          aTemp[7]=aObj;
        }

        // Replaces any existing entry for the service as a whole.
        descTab.put(sServiceName, aTemp);
        mLogger.info("reload service ["+sServiceName+"] config");
        updateDate = new Date();
      }
    } catch (Exception ex) {
      mLogger.error("ERROR CODE=101001",ex);
    }
  }
  
  /**
   * Not synchronized; returns the stored slot array itself, or null for an unknown service,
   * without querying.
   */
  public Object[] getServiceDesc(String sServiceName){
    return (Object[])descTab.get(sServiceName);
  }

  /**
   * Lazy getter for slot 0: returns the cached array when present, otherwise queries
   * cc_service_auto for this service, caches a non-null result and returns it. Any exception is
   * logged and yields null.
   */
  public synchronized Bean_cc_service_auto[] getServiceAutoInfo(String sServiceName) {
    try {
      Object[] aTemp = (Object[])descTab.get(sServiceName);
      Bean_cc_service_auto[] r=null;
      if(aTemp!=null) r=(Bean_cc_service_auto[])aTemp[0];

      if (r == null) {
        DBParam param = new DBParam();
        param.addParam(sServiceName, "String");
        int pre = DBConnect.MAX_QUERY_NUM;
        DBConnect.MAX_QUERY_NUM = -1;
        Object[] aResult = map.query(new Bean_cc_service_auto(),"cc_service_auto", "where service_name=? order by auto_idx asc", param);
        DBConnect.MAX_QUERY_NUM = pre;
        if (aResult != null) {
          // A service first seen here gets an entry with only this slot filled; slot 4 stays null,
          // so listServices skips it until the info getter or a reload fills it.
          if(aTemp==null) aTemp=new Object[8];
          r=(Bean_cc_service_auto[])aResult;
          aTemp[0]=r;
          descTab.put(sServiceName, aTemp);
        }
      }
      return r;
    } catch (Exception ex) {
      mLogger.error("getServiceAutoInfo(" + sServiceName + ") Error", ex);
      return null;
    }
  }

  /**
   * Same lazy pattern as getServiceAutoInfo, for slot 1 and cc_service_auto_decode.
   */
  public synchronized Bean_cc_service_auto_decode[] getServiceAutoDecodeInfo(String sServiceName) {
    try {
      Object[] aTemp = (Object[])descTab.get(sServiceName);
      Bean_cc_service_auto_decode[] r=null;
      if(aTemp!=null) r=(Bean_cc_service_auto_decode[])aTemp[1];
      
      if (r == null) {
        DBParam param = new DBParam();
        param.addParam(sServiceName, "String");
        int pre = DBConnect.MAX_QUERY_NUM;
        DBConnect.MAX_QUERY_NUM = -1;
        Object[] aResult = map.query(new Bean_cc_service_auto_decode(),"cc_service_auto_decode", "where service_name=? order by auto_idx asc", param);
        DBConnect.MAX_QUERY_NUM = pre;
        if (aResult != null) {
          if(aTemp==null) aTemp=new Object[8];
          r=(Bean_cc_service_auto_decode[])aResult;
          aTemp[1]=r;
          descTab.put(sServiceName, aTemp);
        }
      }
      return r;
    } catch (Exception ex) {
      mLogger.error("getServiceAutoDecodeInfo(" + sServiceName + ") Error", ex);
      return null;
    }
  }

  /**
   * Same lazy pattern, for slot 2 and cc_service_print, ordered by print_idx.
   */
  public synchronized Bean_cc_service_print[] getServicePrintInfo(String sServiceName) {
    try {
      Object[] aTemp = (Object[])descTab.get(sServiceName);
      Bean_cc_service_print[] r=null;
      if(aTemp!=null) r=(Bean_cc_service_print[])aTemp[2];

      if (r == null) {
        DBParam param = new DBParam();
        param.addParam(sServiceName, "String");
        int pre = DBConnect.MAX_QUERY_NUM;
        DBConnect.MAX_QUERY_NUM = -1;
        Object[] aResult = map.query(new Bean_cc_service_print(),"cc_service_print", "where service_name=? order by print_idx asc", param);
        DBConnect.MAX_QUERY_NUM = pre;
        if (aResult != null) {
          if(aTemp==null) aTemp=new Object[8];
          r=(Bean_cc_service_print[])aResult;
          aTemp[2]=r;
          descTab.put(sServiceName, aTemp);
        }
      }
      return r;
    } catch (Exception ex) {
      mLogger.error("getServicePrintInfo(" + sServiceName + ") Error", ex);
      return null;
    }
  }

  /**
   * Same lazy pattern, for slot 3 and cc_service_result_code, with no ordering.
   */
  public synchronized Bean_cc_service_result_code[] getServiceResultCodeInfo(String sServiceName) {
    try {
      Object[] aTemp = (Object[])descTab.get(sServiceName);
      Bean_cc_service_result_code[] r=null;
      if(aTemp!=null) r=(Bean_cc_service_result_code[])aTemp[3];

      if (r == null) {
        DBParam param = new DBParam();
        param.addParam(sServiceName, "String");
        int pre = DBConnect.MAX_QUERY_NUM;
        DBConnect.MAX_QUERY_NUM = -1;
        Object[] aResult = map.query(new Bean_cc_service_result_code(),"cc_service_result_code", "where service_name=? ", param);
        DBConnect.MAX_QUERY_NUM = pre;
        if (aResult != null) {
          if(aTemp==null) aTemp=new Object[8];
          r=(Bean_cc_service_result_code[])aResult;
          aTemp[3]=r;
          descTab.put(sServiceName, aTemp);
        }
      }
      return r;
    } catch (Exception ex) {
      mLogger.error("getServiceResultCodeInfo(" + sServiceName + ") Error", ex);
      return null;
    }
  }

  /**
   * Lazy getter for slot 4. On a cache miss it keeps the first returned info row and also
   * registers its pool name in the PoolMap, so later pool lookups can resolve this service.
   */
  public synchronized Bean_cc_service_info getServiceInfo(String sServiceName) {
    try {
      Object[] aTemp = (Object[])descTab.get(sServiceName);
      Bean_cc_service_info r=null;
      if(aTemp!=null) r=(Bean_cc_service_info)aTemp[4];
      
      if (r == null) {
        DBParam param = new DBParam();
        param.addParam(sServiceName, "String");
        int pre = DBConnect.MAX_QUERY_NUM;
        DBConnect.MAX_QUERY_NUM = -1;
        Object[] aResult = map.query(new Bean_cc_service_info(),"cc_service_info", "where service_name=?", param);
        DBConnect.MAX_QUERY_NUM = pre;
        if (aResult != null) {
          if(aTemp==null) aTemp=new Object[8];
          // Only the first row is kept, matching reloadServiceDesc.
          r=(Bean_cc_service_info)aResult[0];
          aTemp[4]=r;
          descTab.put(sServiceName, aTemp);
          this.poolMap.addMap(r.service_name, r.pool_name);            
        }
      }
      return r;
    } catch (Exception ex) {
      mLogger.error("getServiceInfo(" + sServiceName + ") Error", ex);
      return null;
    }
  }

  /**
   * Lazy getter for slot 5: a non-null cached array is returned at once; otherwise the query
   * result is stored as is, so a null result leaves the slot null and the next call queries again.
   */
  public synchronized Bean_cc_service_input[] getServiceInput(String sServiceName) {
    try {
      Object[] aTemp = (Object[])descTab.get(sServiceName);
      
      if (aTemp!=null && aTemp[5]!=null) return (Bean_cc_service_input[])aTemp[5];
      
      DBParam param = new DBParam();
      param.addParam(sServiceName, "String");
      int pre = DBConnect.MAX_QUERY_NUM;
      DBConnect.MAX_QUERY_NUM = -1;
      Object[] aResult = map.query(new Bean_cc_service_input(),"cc_service_input", "where service_name=? order by input_index asc", param);
      DBConnect.MAX_QUERY_NUM = pre;
      
      if(aTemp==null) aTemp=new Object[8];
      aTemp[5]=aResult;
      descTab.put(sServiceName, aTemp);

      return (Bean_cc_service_input[])aResult;
    } catch (Exception ex) {
      mLogger.error("getServiceInput(" + sServiceName + ") Error", ex);
      return null;
    }
  }

  /**
   * Same pattern as getServiceInput, for slot 6 and cc_service_result_decode.
   */
  public synchronized Bean_cc_service_result_decode[] getServiceResultDecode(String sServiceName) {
    try {
      Object[] aTemp = (Object[])descTab.get(sServiceName);
      
      if (aTemp!=null && aTemp[6]!=null) return (Bean_cc_service_result_decode[])aTemp[6];
      
      DBParam param = new DBParam();
      param.addParam(sServiceName, "String");
      int pre = DBConnect.MAX_QUERY_NUM;
      DBConnect.MAX_QUERY_NUM = -1;
      Object[] aResult = map.query(new Bean_cc_service_result_decode(),"cc_service_result_decode", "where service_name=?", param);
      DBConnect.MAX_QUERY_NUM = pre;
      
      if(aTemp==null) aTemp=new Object[8];
      aTemp[6]=aResult;
      descTab.put(sServiceName, aTemp);

      return (Bean_cc_service_result_decode[])aResult;
    } catch (Exception ex) {
      mLogger.error("getServiceResultDecode(" + sServiceName + ") Error", ex);
      return null;
    }
  }

  /**
   * Same pattern as getServiceInput, for slot 7 and cc_service_result, ordered by result_index.
   */
  public synchronized Bean_cc_service_result[] getServiceResult(String sServiceName) {
    try {
      Object[] aTemp = (Object[])descTab.get(sServiceName);
      
      if (aTemp!=null && aTemp[7]!=null) return (Bean_cc_service_result[])aTemp[7];
      
      DBParam param = new DBParam();
      param.addParam(sServiceName, "String");
      int pre = DBConnect.MAX_QUERY_NUM;
      DBConnect.MAX_QUERY_NUM = -1;
      Object[] aResult = map.query(new Bean_cc_service_result(),"cc_service_result", "where service_name=? order by result_index asc", param);
      DBConnect.MAX_QUERY_NUM = pre;
      
      if(aTemp==null) aTemp=new Object[8];
      aTemp[7]=aResult;
      descTab.put(sServiceName, aTemp);

      return (Bean_cc_service_result[])aResult;
    } catch (Exception ex) {
      mLogger.error("getServiceResult(" + sServiceName + ") Error", ex);
      return null;
    }
  }

  /**
   * Collects the cached info rows whose service_type matches, without querying the database. It is
   * not synchronized, and the result order follows the Hashtable enumeration.
   */
  public Bean_cc_service_info[] listServices(String sServiceType) {
    try {
      Vector vt = new Vector();
      Enumeration  list = descTab.elements();
      while (list.hasMoreElements()) {
        Object[] aTemp = (Object[])list.nextElement();
        Bean_cc_service_info serviceInfo=(Bean_cc_service_info)aTemp[4];
        // An entry that a getter made holds no info row.
        if (serviceInfo == null) continue;
        // A null or blank type selects every service; otherwise the match ignores case, so "Query"
        // selects rows typed "QUERY".
        if(sServiceType == null || sServiceType.trim().length()==0
           || sServiceType.equalsIgnoreCase(serviceInfo.service_type)){
          vt.add(serviceInfo);
        }
      }
      // No match yields null rather than an empty array, so callers must check for null.
      if (vt.size() <= 0){
        return null;
      }else{
        Bean_cc_service_info[] aResult = new Bean_cc_service_info[vt.size()];
        for (int i = 0; i < aResult.length; i++){
          aResult[i] = (Bean_cc_service_info) vt.elementAt(i);
        }
        return aResult;
      }
    } catch (Exception ex) {
      mLogger.error("listServices(" + sServiceType + ") Error", ex);
      return null;
    }
  }
}

/*
 * Static entry point for mapping between tables and bean objects, forwarding each call unchanged
 * to the method of the same name in base.pool.dbpool_imp.DBMap. The class holds no state. Its only
 * work is choosing which implementation overload to call and turning a DBParam into the array that
 * getParam() returns. Overloads that take sPoolName pass it on, and those without it call an
 * implementation overload that has no pool argument.
 */
package base.db;

import base.util.Result;

public class DBMap
{

    /**
     * sbResult is passed through for the implementation to use, and the returned boolean is its
     * answer unchanged.
     */
    public static boolean mapToBean(String sTableName, String beanName,
                                    String sPackage, StringBuffer sbResult)
    {
        return base.pool.dbpool_imp.DBMap.mapToBean(sTableName, beanName, sPackage, sbResult);
    }
    
    public static boolean mapToActionBean(String sTableName, String beanName,
            String sPackage, StringBuffer sbResult)
    {
        return base.pool.dbpool_imp.DBMap.mapToActionBean(sTableName, beanName, sPackage, sbResult);
    }

    public static boolean mapToBeanFile(String sTableName, String beanName,String sPackage, String sFilePath)
    {
        return base.pool.dbpool_imp.DBMap.mapToBeanFile(sTableName, beanName, sPackage, sFilePath);
    }

    public static Object[] mapResultToBean(Result result, Object obj)
    {
        return base.pool.dbpool_imp.DBMap.mapResultToBean(result, obj);
    }

    public static String getQuerySql(Object obj, String sTableName,
                                     String sWhere)
    {
        return base.pool.dbpool_imp.DBMap.getQuerySql(obj, sTableName, sWhere);
    }

    /**
     * flag is passed through untouched; its meaning belongs to the implementation.
     */
    public static String getUpdateSql(Object obj, String sTableName,
                                      String sWhere,int flag)
    {
        return base.pool.dbpool_imp.DBMap.getUpdateSql(obj, sTableName, sWhere,flag);
    }

    public static String getInsertSql(Object obj, String sTableName,int flag)
    {
        return base.pool.dbpool_imp.DBMap.getInsertSql(obj, sTableName,flag);
    }

    public static boolean insert(Object obj, String sTableName)
    {
        return base.pool.dbpool_imp.DBMap.insert(obj, sTableName);
    }
    
    public static boolean insert(Object obj, String sTableName,String sPoolName)
    {
        return base.pool.dbpool_imp.DBMap.insert(obj, sTableName,sPoolName);
    }

    /**
     * Equivalent to update(obj, sTableName, sWhere, (DBParam) null): the parameter array passed on
     * is null.
     */
    public static boolean update(Object obj, String sTableName, String sWhere)
    {
        return base.pool.dbpool_imp.DBMap.update(obj, sTableName, sWhere, null);
    }
    
    public static boolean update(Object obj, String sTableName, String sWhere,String sPoolName)
    {
        return base.pool.dbpool_imp.DBMap.update(obj, sTableName, sWhere, null, sPoolName);
    }

    /**
     * A null param is allowed and becomes a null parameter array, matching the three-argument
     * update; otherwise param.getParam() supplies the values.
     */
    public static boolean update(Object obj, String sTableName, String sWhere,DBParam param)
    {
        if (param != null)
        {
            return base.pool.dbpool_imp.DBMap.update(obj, sTableName, sWhere,param.getParam());
        }
        else
        {
            return base.pool.dbpool_imp.DBMap.update(obj, sTableName, sWhere,null);
        }
    }
    
    public static boolean update(Object obj, String sTableName, String sWhere,DBParam param,String sPoolName)
    {
        if (param != null)
        {
            return base.pool.dbpool_imp.DBMap.update(obj, sTableName, sWhere,param.getParam(),sPoolName);
        }
        else
        {
            return base.pool.dbpool_imp.DBMap.update(obj, sTableName, sWhere,null,sPoolName);
        }
    }

    public static Object[] query(Object obj, String sTableName, String sWhere)
    {
        return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere);
    }
    
    /**
     * Fills the unused slots with -1 and -1 for the start and end index and with null for iTotal
     * and the parameters. These are the values these wrappers use when no range, total buffer or
     * parameters are given.
     */
    public static Object[] query(Object obj, String sTableName, String sWhere,String sPoolName)
    {
        return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere,-1,-1,null,null,sPoolName);
    }
    
    /**
     * With a null param this falls back to the three-argument query, so the call path differs from
     * the non-null case. With a param it passes -1, -1 and a null iTotal.
     */
    public static Object[] query(Object obj, String sTableName, String sWhere,DBParam param)
    {
        if (param != null)
        {
            return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere,-1,-1,null,param.getParam());
        }
        else
        {
            return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere);
        }
    }
    
    /**
     * Unlike the overload above, a null param here keeps the pool name and sends a null parameter
     * array rather than switching to a shorter overload.
     */
    public static Object[] query(Object obj, String sTableName, String sWhere,DBParam param,String sPoolName)
    {
        if (param != null)
        {
            return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere,-1,-1,null,param.getParam(),sPoolName);
        }
        else
        {
            return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere,-1,-1,null,null,sPoolName);
        }
    }


    /**
     * iStartIndex, iEndIndex and iTotal go through unchanged, so the implementation sets the range
     * rules and decides how iTotal is used.
     */
    public static Object[] query(Object obj, String sTableName, String sWhere,
                                 int iStartIndex,
                                 int iEndIndex, StringBuffer iTotal)
    {
        return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere,
                                    iStartIndex, iEndIndex, iTotal);
    }
    
    public static Object[] query(Object obj, String sTableName, String sWhere,
            int iStartIndex,
            int iEndIndex, StringBuffer iTotal,String sPoolName)
    {
        return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere,
                iStartIndex, iEndIndex, iTotal,null,sPoolName);
    }

    public static Object[] query(Object obj, String sTableName, String sWhere,
                                 int iStartIndex,
                                 int iEndIndex, StringBuffer iTotal,
                                 Object[] aParam)
    {
        return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere, iStartIndex, iEndIndex,
                                    iTotal, aParam);
    }
    
    public static Object[] query(Object obj, String sTableName, String sWhere,
            int iStartIndex,
            int iEndIndex, StringBuffer iTotal,
            Object[] aParam,String sPoolName)
    {
        return base.pool.dbpool_imp.DBMap.query(obj, sTableName, sWhere, iStartIndex, iEndIndex,
                        iTotal, aParam,sPoolName);
    	
    }

    /**
     * No copying happens here; the returned object is whatever the implementation's ClonObj
     * produces.
     */
    public static Object ClonObj(Object obj)
    {
        return base.pool.dbpool_imp.DBMap.ClonObj(obj);
    }

}

/*
 * Runs one SQL text through a named pool: it packs the text, operation type, row range, pool name
 * and timeout into a six-element string body with optional attached parameter objects, borrows a
 * service from the pool obtained through DBPoolMgr, calls the "DataBaseAccess" service, and
 * returns the service to the pool. Failures come back as Result codes instead of exceptions.
 * Static helpers join a list of statements into one transactional block.
 */
package base.pool.dbpool_imp;

import base.logger.SimpleLogger;
import base.pool.Error_desc;
import base.pool.IPool;
import base.pool.IPoolMgr;
import base.util.Body;
import base.util.Head;
import base.util.IService;
import base.util.Result;

import java.util.Vector;

public class DBSql {
    
    private IPoolMgr poolMgr=null;
    
    protected  static SimpleLogger mLogger=SimpleLogger.getInitLogger(DBSql.class);
    
    public static final String DEFAULT_DB_POOL_NAME="DB_Default_System_Pool";
    public static final String DB_SERVICE_NAME="DataBaseAccess";
    /**
     * Stays the default unless a non-blank name is given; setPoolName also resets to the default
     * on blank input.
     */
    private String sPoolName=DEFAULT_DB_POOL_NAME;//默认数据源
    private int time_out=-1;
    public DBSql()
    {
       //获取池管理对象的实例
       poolMgr=DBPoolMgr.create();
    }
    
    public DBSql(String sPoolName)
    {
    	poolMgr=DBPoolMgr.create();
        if(sPoolName != null && sPoolName.trim().length() > 0)this.sPoolName=sPoolName;	
    }
    
    public void setPoolName(String sPoolName){
        if(sPoolName != null && sPoolName.trim().length() > 0){
        	this.sPoolName=sPoolName;
        }else{
        	this.sPoolName=DEFAULT_DB_POOL_NAME;
        } 	
    }
    
    /**
     * Returns null when the pool is missing or the lookup throws.
     */
    public String getDataBaseType(){
    	
    	try{
    	  IPool pool=poolMgr.getPool(sPoolName);
    	  
    	  return pool.getPoolTypeName();
    	}catch(Exception ex){	  
    		return null;	
    	}    	
    }
    
    /**
     * 不限定行数时 iStartIndex、iEndIndex 传 -1
     */
    public Result executeSql(String sql,int iStartIndex,int iEndIndex, Object[] attachObjs)
    {
       try{
          //new head 对象
    	  Body body=new Body();
    	  Head head=new Head();
    	
    	  String[] aBody=new String[6];//此数组(即body属性对应的数组)的0元素：需要执行的sql语句;此数组的1元素：操作类型(query/update);此数组的2元素：起始下标;此数组的3元素：结束下标;此数组的4元素：数据库连接池名称;此数组的5元素：数据库操作超时设置
    	  body.setBody(aBody);
    	  aBody[0]=sql;
    	  aBody[1]="query";
    	  
    	  body.setAttachBody(attachObjs);

    	  //如果不以'select'开头
          if(sql.trim().toLowerCase().indexOf("select")!=0)
          aBody[1]="update";
          
          aBody[2]=Integer.toString(iStartIndex);
          aBody[3]=Integer.toString(iEndIndex);
          aBody[4]=sPoolName;
          aBody[5]=Integer.toString(time_out);
          
          
          //设置连接池名称
          head.sPoolName=sPoolName;
          //定义一个Result 结果集对象 
          Result result=null;
          //定义一个连接池
          IPool pool=poolMgr.getPool(sPoolName);
          // An unknown pool name switches the field to the default pool, so later calls on this
          // object also use the default.
          if(pool==null){
          	sPoolName=DEFAULT_DB_POOL_NAME;
          	pool=poolMgr.getPool(sPoolName);
          }
          // Neither the named nor the default pool exists: code 103009.
          if(pool==null){
          			result=new Result();
          			result.result_code=103009;
          			result.result_desc=Error_desc.getErrorDescByCode(result.result_code);
          	        result.result_detail=Error_desc.getErrorDetailByCode(result.result_code);
          	        return result;   		
          	}
          //获取session对象(此方法返回IService这个接口的一个对象)
          IService service=pool.do_getService();
          // The pool gave no service: code 103010.
          if(service==null){
          	result=new Result();
          	result.result_code=103010;
          	result.result_desc=Error_desc.getErrorDescByCode(result.result_code);
          	result.result_detail=Error_desc.getErrorDetailByCode(result.result_code);
          	return result; 
          }
          // If the call throws, the error is logged and returned as 103003.
          try{
            result=service.call(DB_SERVICE_NAME,head,body);
          }catch(Exception ex1){
          	mLogger.error(getClass().getName() + " Error:",ex1);
          	result=new Result();
          	result.result_code=103003;
          	result.result_desc="sql\u6267\u884c\u5931\u8d25";
          	result.result_detail=ex1.toString();
          	}
          //关闭会话对象
          pool.do_closeService(service); 
          return result;
       }catch(Exception ex)
       {
          Result result=new Result();
          result.result_code=103003;
          result.result_desc="sql\u6267\u884c\u5931\u8d25";
          result.result_detail=ex.toString();
          mLogger.error(getClass().getName() + " Error:",ex);
          return result;
       }
    }    
    
    /**
     * Overloads pass -1, -1 for no row limit and null for no attachments.
     */
    public Result executeSql(String sql,Object[] attachObjs){
        return  executeSql(sql,-1,-1,attachObjs); 	
    }
    
    public Result executeSql(String sql,int iStartIndex,int iEndIndex)
    {
    	return executeSql(sql,iStartIndex,iEndIndex,null);    	
    }
    
    public Result executeSql(String sql)
    {
    	return executeSql(sql,-1,-1,null);
    }
    
    /**
     * Null or empty input gives "". Null elements are replaced by "" in the caller's array itself.
     * Example: {"a","b"} gives "BEGIN\na;\nb;\nCOMMIT;\nEXCEPTION WHEN OTHERS THEN  ROLLBACK;
     * RAISE; END;\n".
     */
    public static String getTransactionSql(String[] aSql)
    {
    	String sDbType="ORACLE";
    	StringBuffer sb=new StringBuffer("");
    	String sEnter="\n";
    	if(aSql==null || (aSql!=null && aSql.length<1))return "";
    	if(sDbType.equals("ORACLE")){
    		sb.append("BEGIN" + sEnter);
    		for(int i=0;i<aSql.length;i++){
    			if(aSql[i]==null)aSql[i]="";
    			sb.append(aSql[i] + ";" + sEnter);   		
    		}
    		sb.append("COMMIT;" + sEnter);
    		
    		sb.append("EXCEPTION WHEN OTHERS THEN " + " ROLLBACK; RAISE; " + "END;" + sEnter);
    	}else if(sDbType.equals("SYBASE")){
    		sb.append("DECLARE @iErr int" + sEnter);
    		sb.append("BEGIN TRANSACTION" + sEnter);
    		String sTemp="SELECT @iErr=@iErr";
    		
            for(int i=0;i<aSql.length;i++){
            	sb.append(aSql[i] + sEnter);
            	if(i==0){
            		sb.append("SELECT @iErr=@@error" + sEnter);
            	}else{
            		sTemp=sTemp + "+@@error";
            		sb.append(sTemp + sEnter);
            	}		    			
    		}
            
            sb.append("IF @iErr<>0" + sEnter);
            sb.append("ROLLBACK TRANSACTION" + sEnter);
            sb.append("COMMIT TRANSACTION" + sEnter);    		
    	}else{
    		return "";
    	}
        return sb.toString();
    }
    
    /**
     * Copies the vector into an array, turning null elements into "", and delegates to the array
     * form.
     */
    public static String getTransactionSql(Vector vSql)
    {
        if(vSql==null || (vSql!=null && vSql.size()<1))return "";
        String[] aTemp=new String[vSql.size()];
        for(int i=0;i<aTemp.length;i++){
        	String sTemp=(String)vSql.get(i);
        	if(sTemp==null)sTemp="";
        	aTemp[i]=sTemp;
        }
        return getTransactionSql(aTemp);
    }

    public int getTime_out()
    {
        return time_out;
    }

    /**
     * Sent to the service as the sixth body element on each executeSql.
     */
    public void setTime_out(int time_out)
    {
        this.time_out = time_out;
    }

}

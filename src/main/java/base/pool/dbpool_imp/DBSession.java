/*
 * Queues SQL statements with their bind parameters in two index-aligned vectors and, on
 * commitSession or closeSession, runs them through this session's DBSql as anonymous begin...end
 * blocks of at most MAX_SESSION_NUM statements each, passing the parameters of each block as one
 * concatenated array. A separate batch path does not use the queue: openBatchSession takes a
 * direct Connection from DBDataSource, batchAdd prepares one insert from the first object's fields
 * and reuses it with the Oracle JDBC driver's update batching, and batchCommit sends the rest,
 * commits and closes.
 */
package base.pool.dbpool_imp;

import base.config.ConfItem;
import base.config.ManageConf;
import base.db.DBDataSource;
import base.db.DBParam;
import base.logger.SimpleLogger;
import base.util.ClassMsg;
import base.util.DateTime;
import base.util.Result;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import oracle.jdbc.OraclePreparedStatement;

public class DBSession {
   /**
    * One Object[] per queued statement at the same index as its SQL in vSql; a statement queued
    * without parameters gets a one-element array holding null.
    */
   private Vector vInput=null;
   private Vector vSql=null;
   /**
    * Next insert position in both vectors; only setSession advances it and every clear resets it
    * to 0, so it equals the vector sizes.
    */
   private int session_po=0;
   private Connection con=null;
   private OraclePreparedStatement ps=null;
   
   protected  static SimpleLogger mLogger=SimpleLogger.getInitLogger(DBSession.class);
     
   /**
    * Copied into dbsql by runSql just before execution, so a value set after queuing still
    * applies.
    */
   private int time_out=-1;
   /**
    * Each session owns its DBSql, so setPoolName changes the pool for this session only; until
    * then DBSql uses its default pool.
    */
   private DBSql dbsql=new DBSql();
   
   private DBSession()
   {
   	vInput=new Vector();
   	vSql=new Vector();
   }
   
   public static DBSession openSession()
   {
   	return new DBSession();
   }
   
   //设置此会话执行sql所使用的连接池
   public void setPoolName(String sPoolName){
   	dbsql.setPoolName(sPoolName);
   }

   /**
    * If the connection cannot be obtained the error is only logged and the session is returned
    * with con null; batchAdd then returns false and batchCommit skips commit and close.
    */
   public static DBSession openBatchSession(String sPoolName)
   {
   	 DBSession session=new DBSession();
   	 try{
   	   DBDataSource source=null;
   	   // A null or blank name falls back to the default data source.
   	   if(sPoolName != null && sPoolName.trim().length() > 0){
   	    //获取指定的数据源的连接
   	     source=new DBDataSource(sPoolName); 
   	   }else{
   	     source=new DBDataSource();//获取默认的数据源的连接
   	   }
   	   
       session.con=source.getConnection();
      }catch(Exception ex){
       mLogger.error("",ex); 
      } 
       return session; 	
   }
   
   /**
    * Field rows are read as [1] Java type name, [2] column name, [3] value. The insert text is
    * built only while ps is null, so the first object fixes the column list and every later object
    * must yield the same fields in the same order. Example: fields id(int) and name(String) with
    * table T give "insert into T(id,name) values(?,?)".
    */
   public boolean batchAdd(Object obj,String tableName){
   try{
    //通过反射机制获取此vo对象（即表的数据对象）中属性的名称、类型和值
    Object[][] aaBatchObj=ClassMsg.getFieldMsgs(obj.getClass(),obj,0);
    if(ps==null){
    StringBuffer sbSql=new StringBuffer();
    //拼insert语句
    sbSql.append("insert into " + tableName);
    
    sbSql.append("(");
    //拼表的字段名
    for(int i=0;i<aaBatchObj.length;i++){ 
    	sbSql.append(aaBatchObj[i][2]);
      if(i<aaBatchObj.length-1)sbSql.append(",");
    }
    sbSql.append(") values(");
    //拼占位符
    for(int i=0;i<aaBatchObj.length;i++){
      sbSql.append("?");
      if(i<aaBatchObj.length-1)sbSql.append(",");
    }
    sbSql.append(")");
    //创建预编译的Statement对象
    ps=(OraclePreparedStatement)con.prepareStatement(new String(sbSql));
    // With Oracle update batching each executeUpdate only queues the row until 10000 rows are
    // waiting; the remainder is sent by sendBatch in batchCommit.
    ps.setExecuteBatch(10000);
   }
    for(int i=0;i<aaBatchObj.length;i++){
    	//获取此vo对象(即表数据对象)中每个属性的值
      Object value=aaBatchObj[i][3];
      String sTypeName=(String)aaBatchObj[i][1];//获取此表字段对应的java数据类型
      //设置输入参数
      if(value==null){
      	//如果此java类型为时间类型
         if(sTypeName.equals("java.util.Date") || sTypeName.equalsIgnoreCase("Date"))
         ps.setNull(i+1,Types.DATE);
         else if(sTypeName.equals("java.lang.String") || sTypeName.equalsIgnoreCase("String"))
         ps.setNull(i+1,Types.VARCHAR);
         else if(sTypeName.equalsIgnoreCase("int") || sTypeName.equalsIgnoreCase("Integer")||sTypeName.equals("java.lang.Integer"))
         ps.setNull(i+1,Types.INTEGER);
         else if(sTypeName.equalsIgnoreCase("long") || sTypeName.equalsIgnoreCase("java.lang.Long"))
         ps.setNull(i+1,Types.BIGINT);
         else if(sTypeName.equalsIgnoreCase("double") || sTypeName.equals("java.lang.Double"))
         ps.setNull(i+1,Types.DOUBLE);
         else if(sTypeName.equalsIgnoreCase("clob"))
           ps.setNull(i+1,Types.CLOB);
         else if(sTypeName.equalsIgnoreCase("blob"))
           ps.setNull(i+1,Types.BLOB);
          else if(sTypeName.equals("java.math.BigInteger"))
             ps.setNull(i+1,Types.BIGINT);
           else if(sTypeName.equals("java.math.BigDecimal"))
              ps.setNull(i+1,Types.DECIMAL); 
         else{
         	  ps.setObject(i+1,value);
         }
      }else{
      	 // Each branch casts the value to the type its name announces, so a value of another class
      	 // throws ClassCastException and the method returns false.
      	 if(sTypeName.equals("java.util.Date") || sTypeName.equalsIgnoreCase("Date"))
            ps.setTimestamp(i+1,DateTime.convertToLong((Date)value));
         else if(sTypeName.equals("java.lang.String") || sTypeName.equalsIgnoreCase("String"))
            ps.setString(i+1,(String)value);
         else if(sTypeName.equalsIgnoreCase("int") || sTypeName.equalsIgnoreCase("Integer")||sTypeName.equals("java.lang.Integer"))
            ps.setInt(i+1,((Integer)value).intValue());
         else if(sTypeName.equalsIgnoreCase("long") || sTypeName.equalsIgnoreCase("java.lang.Long"))
            ps.setLong(i+1,((Long)value).longValue());
         else if(sTypeName.equalsIgnoreCase("double") || sTypeName.equals("java.lang.Double"))
            ps.setDouble(i+1,((Double)value).doubleValue());
         else if(sTypeName.equalsIgnoreCase("clob"))
           ps.setNull(i+1,Types.CLOB);
         else if(sTypeName.equalsIgnoreCase("blob"))
           ps.setNull(i+1,Types.BLOB);
          else if(sTypeName.equals("java.math.BigInteger"))
             ps.setLong(i+1,((BigInteger)value).longValue());
           else if(sTypeName.equals("java.math.BigDecimal"))
              ps.setBigDecimal(i+1,(BigDecimal)value); 
         else{
         	  ps.setObject(i+1,value);
         }	    
      }
     }
     //发送sql并执行
     ps.executeUpdate();    
   }catch(Exception ex){
   	 // Any failure is logged and reported as false; ps stays prepared, so the next call reuses the
   	 // same statement.
   	 mLogger.error("",ex);
   	 return false;
   }	
   	 return true; 	
   }
   
   /**
    * Each step has its own try, so commit is still attempted when sendBatch fails and the
    * statement and connection are always closed and nulled afterwards. When both steps fail, the
    * commit error overwrites the send error in the result. After this call the session has no
    * connection, so further batchAdd calls return false.
    */
   public Result batchCommit(){
   	Result result=new Result();
   	try{
   	 try{
   	  if(ps!=null)ps.sendBatch();
   	 }catch(Exception sendEx){
   	 mLogger.error("",sendEx);
   	 result.result_code=-1;
   	 result.result_desc=sendEx.toString();
   	 result.result_detail=sendEx.toString();
   	}
    
    try{
   	 if(con!=null)con.commit();
   	}catch(Exception commitEx){
   	mLogger.error("",commitEx);
   	result.result_code=-1;
   	result.result_desc=commitEx.toString();
   	result.result_detail=commitEx.toString();   
   	}
   	try{
   	  if(ps!=null)ps.close();
   	}catch(Exception closeEx){}
   	ps=null;
   	
   	if(con!=null){try{con.close();}catch(Exception ex){}con=null;}
   	}catch(Exception ex){
   		mLogger.error("",ex);
   	    result.result_code=-1;
   	    result.result_desc=ex.toString();
   	    result.result_detail=ex.toString();  
   	}
   	return result;
   }
   
   /**
    * Groups queued statements into blocks. Example: 250 statements with MAX_SESSION_NUM 100 run as
    * three blocks of 100, 100 and 50, each shaped "begin\n s1;\n s2;\n ... end;". The first block
    * whose result code is not 0 is returned at once and later blocks are not run.
    */
   private Result runSql()
   {
      String sql=null;
   	  Object[] aInput=null;
   	  int temp_num=0;
   	  StringBuffer sbSql=new StringBuffer();
   	  Object[] aAllInput=null;
   	  
   	  //最大间隔执行sql 数
   	  int MAX_SESSION_NUM=100;
   	  
   	  // The limit is read from configuration on every run; a non-numeric value keeps 100, and a
   	  // value of 0 or less makes every statement its own block because
   	  // execute_num>=MAX_SESSION_NUM holds after the first.
   	  ManageConf manageConf=ManageConf.create();
   	  ConfItem confItem=manageConf.getParamFromPubTab("DBSESSION", "MAX_SESSION_NUM", "INUSE", null);
   	  if(confItem != null){
   	  	try{
   	  	  MAX_SESSION_NUM=Integer.parseInt(confItem.sPARAM_VALUE);
   	  	}catch(NumberFormatException ex){
   	  	}
   	  }
      
   	  int execute_num=0;
   	  int len=vSql.size();
   	  Result result=new Result();
   	  dbsql.setTime_out(time_out);
   	  for(;temp_num<len;temp_num++){
   	  	sql=(String)vSql.elementAt(temp_num);
   	  	aInput=(Object[])vInput.elementAt(temp_num);
   	  	// Start of a new block: clear the buffer and the accumulated parameters from the previous
   	  	// block.
   	  	if(execute_num==0){
   	   	   aAllInput=null;   	  		
   	  	   sbSql.setLength(0);
   	  	   sbSql.append("begin\n");
   	  	}
   	  	sbSql.append(sql);
   	  	sbSql.append(";\n");
   	  	// Parameters are appended only when the array's first element is non-null, so the one-null
   	  	// placeholder from setSession adds nothing, and an array whose first element is null is
   	  	// skipped entirely.
   	  	if(aInput!=null && aInput.length>0 && aInput[0]!=null){
   	  	   if(aAllInput==null){
   	  	   	aAllInput=new Object[aInput.length];
   	  	   	System.arraycopy(aInput,0,aAllInput,0,aInput.length);
   	  	   }else{
   	  	   	// Concatenate so the placeholders of later statements in the block bind after those of
   	  	   	// earlier ones, e.g. [a,b] then [c] gives [a,b,c].
   	  	   	Object[] aTmpInput=new Object[aAllInput.length+aInput.length]; 
   	  	   	System.arraycopy(aAllInput,0,aTmpInput,0,aAllInput.length);
   	  	   	System.arraycopy(aInput,0,aTmpInput,aAllInput.length,aInput.length);
   	  	   	
   	  	   	aAllInput=aTmpInput;
   	  	   }
   	  	}
   	  	execute_num++;
   	  	if(execute_num>=MAX_SESSION_NUM){
   	  		sbSql.append("end;");
   	  		result=dbsql.executeSql(new String(sbSql),aAllInput);
   	  		if(result.result_code!=0){
   	  			return result;
   	  		}
   	  		execute_num=0;
   	  	}
   	  }
   	  // Runs the last partial block; with nothing queued the result stays the freshly built
   	  // Result.
   	  if(execute_num>0){
   	  	sbSql.append("end;");
   	  	result=dbsql.executeSql(new String(sbSql),aAllInput);
   	  }
   	  return result;
   }
   
   /**
    * Runs queued statements if any, then empties the queue whatever the outcome; returns false
    * only when execution gave a non-zero result code.
    */
   public boolean closeSession()
   {
   	if(vSql.size()>0){
   		Result result=runSql();
   		vSql.clear();
   	    vInput.clear();
        session_po=0;
        if(result.result_code==0)return true;
        else return false;
   	}else{
   	  vSql.clear();
      vInput.clear();
      session_po=0;	  
   	}
    return true;
   }
   
   /**
    * Discards queued statements without executing them.
    */
   public void clearSession()
   {
   	 vSql.clear();
     vInput.clear();
     session_po=0;	
   }
   
   /**
    * Like closeSession but returns the Result; with an empty queue nothing runs and code 103003 is
    * returned with a fixed description.
    */
   public Result commitSession()
   {
   	if(vSql.size()>0){
     Result result=runSql();
     vSql.clear();
     vInput.clear();
     session_po=0;
     return result;	
   	}else{
   	  Result result=new Result();
   	  result.result_code=103003;
   	  result.result_desc="\u8f93\u5165\u7684sql\u4e3a\u7a7a";
   	  result.result_detail="\u8f93\u5165\u7684sql\u4e3a\u7a7a";  
      vSql.clear();
      vInput.clear();
      session_po=0;
      return result;
   	}
   }
   
   /**
    * Null or blank SQL is rejected with false and nothing queued, leaving both vectors aligned.
    */
   private boolean setSession(Object[] aInput,String sql)
   {
   	try{
   	   if(sql==null || sql.trim().length()==0)return false;
   	   vSql.add(session_po,sql);
   	   if(aInput!=null){
   	   	vInput.add(session_po,aInput);
   	   }else{
   	   	Object[] aTemp=new Object[1];
   	   	vInput.add(session_po,aTemp);
   	   }
   	   session_po++;
   	}catch(Exception ex)
   	{
   		return false;	
   	}
   	return true;
   }
   
   public boolean update(Object obj,String sTableName,String sWhere){
   	return update(obj,sTableName,sWhere,null);	
   }
   /**
    * Each field except rowid becomes a {value, type name} pair; the param values follow, so their
    * placeholders must come after those produced by DBMap.getUpdateSql. Any exception yields false
    * and queues nothing.
    */
   public boolean update(Object obj,String sTableName,String sWhere,DBParam param)
   {
   	try{
   	 Object[][] aaTemp=ClassMsg.getFieldMsgs(obj.getClass(),obj,0);
   	 aaTemp=DBMap.filterName(aaTemp,"rowid");
   	 Object[] aInput=null;
   	 if(param==null)aInput=new Object[aaTemp.length];
   	 else aInput=new Object[aaTemp.length+param.getParamNum()];
   	 
   	 for(int i=0;i<aaTemp.length;i++){
   	 	Object[] aTemp=new Object[2];
   	 	aTemp[0]=aaTemp[i][3];
   	 	aTemp[1]=aaTemp[i][1];   	 	
   	    aInput[i]=aTemp;
   	 }
   	 
   	 if(param!=null){
   	 	Object[] aTemp=param.getParam();
   	 	for(int i=0;i<param.getParamNum();i++){
   	 		aInput[i+aaTemp.length]=aTemp[i];
   	 	}
   	 }
 	 
   	 String sql=DBMap.getUpdateSql(obj,sTableName,sWhere,1);
   	 return setSession(aInput,sql);
   	}catch(Exception ex){
   		return false;
   	} 	
   }
   
   public boolean update(String sql,Object[] aInput)
   {
     return setSession(aInput,sql);	
   }
   
   public boolean update(String sql)
   {
	 return update(sql,null);   	
   }
   
   /**
    * Builds the same {value, type name} pairs as the object update, without rowid, and queues the
    * SQL from DBMap.getInsertSql; any exception yields false.
    */
   public boolean insert(Object obj,String sTableName)
   {
   	try{
   	 Object[][] aaTemp=ClassMsg.getFieldMsgs(obj.getClass(),obj,0);
   	 aaTemp=DBMap.filterName(aaTemp,"rowid");    	
   	 Object[] aInput=new Object[aaTemp.length];
   	 for(int i=0;i<aInput.length;i++){
   	 	Object[] aTemp=new Object[2];
   	 	aTemp[0]=aaTemp[i][3];
   	 	aTemp[1]=aaTemp[i][1];   	 	
   	    aInput[i]=aTemp;
   	 }
   	 
   	 String sql=DBMap.getInsertSql(obj,sTableName,1);
   	 return setSession(aInput,sql);
   	}catch(Exception ex){
   		return false;
   	} 	
   	
   }
   
   /**
    * Raw-SQL overloads queue the text as given; a null parameter array becomes the one-null
    * placeholder.
    */
   public boolean insert(String sql,Object[] aInput)
   {
   	 return setSession(aInput,sql);	
   }
   
   public boolean insert(String sql)
   {
     return setSession(null,sql);	
   }
   
   public boolean delete(String sql,Object[] aInput)
   {
   	 return setSession(aInput,sql);	
   }
   
   public boolean delete(String sql)
   {
     return delete(sql,null);	
   }

    public int getTime_out()
    {
        return time_out;
    }

    /**
     * Applies to blocks run by the next commitSession or closeSession.
     */
    public void setTime_out(int i)
    {
        time_out = i;
    }

}

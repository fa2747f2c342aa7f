/*
 * Writes and reads an Oracle CLOB column by building SQL text and running it through DBSql on the
 * pool given to the constructor, where null means the default pool. Updates and inserts embed the
 * value as a PL/SQL string literal in an anonymous block that writes it with dbms_lob and commits.
 * Reads first ask for the length, then fetch the text in 2000-character slices as separate columns
 * and join them. Caught exceptions come back as a Result with code 103003 instead of being thrown.
 */
package base.pool.dbpool_imp;

import base.logger.SimpleLogger;
import base.pool.Error_desc;
import base.util.ExtString;
import base.util.Result;

public class DBClob
{

   protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(DBClob.class);   	

   private String sPoolName=null;//使用的连接池,为空时使用默认连接池

   //以下为共用的成员函数
   public Result updateClob(String sTableName,String sFieldName,String sCond,String sValue)
   {
	   Result result=null;
	   String sql="";
	   try{
	   	// A null value becomes empty, so the block sees an empty bb and leaves just EMPTY_CLOB in
	   	// the column.
	   	if (sValue ==null) sValue="";
	   	DBSql dbsql=new DBSql(sPoolName);
	   	// Quotes are doubled first so the value stays one literal. CR and LF then become chr()
	   	// concatenations, and doing this after the quote step keeps their own quotes from being
	   	// doubled.
	   	sValue=ExtString.replace(sValue,"'","''");
	   	sValue=ExtString.replace(sValue,"\r","'||chr(13)||'");
	   	sValue=ExtString.replace(sValue,"\n","'||chr(10)||'");
	   	// sCond is appended raw, so it must carry its own WHERE. The column is reset to EMPTY_CLOB
	   	// on every matching row. The select into needs exactly one matching row when bb is
	   	// non-empty, or PL/SQL raises.
	   	sql="declare \n  bb long;\n" +
	   		"  aa clob;\n" +
	   		"begin\n" +
			"bb:='"+ sValue +"';\n" +		  
	   		"update "+sTableName+" set "+
	   		sFieldName +"=EMPTY_CLOB() "+sCond+";\n"+
			"if length(bb)>0 then \n"+ 	        		 
			"select "+ sFieldName +" into aa from "+sTableName+" "+sCond+" for update;\n"+
			"dbms_lob.write(aa,length(bb),1,bb);\n"+
			"end if;\n"+
			"commit;\n"+ 
			"end;"; 	        		 			
  		result=dbsql.executeSql(sql);
	   	return result;	   			
	   }catch(Exception ex){
	   		result=new Result();
			// Any exception, including one raised while building the block, is logged with the SQL
			// built so far and turned into a 103003 Result.
			mLogger.error("ERROR CODE=103003,run sql "+sql+" Error:",ex);
			result.result_code=103003;
			result.result_desc=Error_desc.getErrorDescByCode(result.result_code);
			result.result_detail="执行的原始sql为:"+sql+"\r\n详细错误信息:"+ex.toString();
			
			return result;	  
	   }  	   
   }		
   public Result insertClob(String sTableName,String sFieldName,String sValue)
   {
	   Result result=null;
	   String sql="";
	   
	   try{
	   	if (sValue ==null) sValue="";
	   	DBSql dbsql=new DBSql(sPoolName);
	   	sValue=ExtString.replace(sValue,"'","''");
	   	sValue=ExtString.replace(sValue,"\r","'||chr(13)||'");
	   	sValue=ExtString.replace(sValue,"\n","'||chr(10)||'");
	   	// A non-empty value is written into a temporary LOB, inserted, and the temporary freed. An
	   	// empty value inserts EMPTY_CLOB. Only this one column is given in the insert.
	   	sql="declare \n  bb long;\n"+
	   		"  aa clob;\n" +
	   		"begin\n" +
			"bb:='"+ sValue +"';\n" +		    
			"if length(bb)>0 then \n"+ 	        		 
			"dbms_lob.createtemporary(aa,true);\n"+
			"dbms_lob.write(aa,length(bb),1,bb);\n"+
	   		"insert into "+sTableName+"("+ 
			sFieldName +") values(aa);\n" +
	   		"dbms_lob.freetemporary(aa);\n" +
	   		"else\n"+
	   		"insert into "+sTableName+"("+ 
	   		sFieldName +") values(EMPTY_CLOB());\n"+
			"end if;\n"+
			"commit;\n"+ 
			"end;"; 	        		 			
  		result=dbsql.executeSql(sql);
	   	return result;	   			
	   	}catch(Exception ex){
	   		result=new Result();
			mLogger.error("ERROR CODE=103003,run sql "+sql+" Error:",ex);
			result.result_code=103003;
			result.result_desc=Error_desc.getErrorDescByCode(result.result_code);
			result.result_detail="执行的原始sql为:"+sql+"\r\n详细错误信息:"+ex.toString();
			
			return result;	  
	    }  	   
   }	
	public Result readClob(String sTableName,String sFieldName,String sCond){
	   	String sql="";
	   	try{
			DBSql dbsql=new DBSql(sPoolName);
			Result result=null;
			// sCond must select the row whose CLOB is read; only the first record's first column
			// is used as the length.
			sql="select dbms_lob.getlength("+sFieldName+") from "+sTableName+" "+sCond;
			result=dbsql.executeSql(sql);
			if(result.result_code!=0)
				return result;
			long iLen=0;
			try{ 
				// A missing row, NULL length or unparsable text leaves iLen at 0, which yields the
				// empty-string result below.
				iLen=Long.parseLong(result.aaRecord[0][0].trim());
			}catch(Exception ex){
				
			}
			if(iLen>0){
				//每段读取的字符数
				int iSize=2000;
				
				StringBuffer sbSql=new StringBuffer();
				sbSql.append("select "); 
				
				// For iLen=4500: iTimes=2 gives slices (2000,1) and (2000,2001), iStart ends at
				// 4001, iLeft=500 adds (500,4001), and iFields=3.
				long iTimes=iLen/iSize;
				int iStart=1;
				int iFields=0;
				for(int i=0;i<iTimes;i++){
					sbSql.append("dbms_lob.substr("+sFieldName+",");
					sbSql.append(Integer.toString(iSize)+",");
					sbSql.append(Integer.toString(iStart));
					iStart+=iSize;
					sbSql.append(")");
					iFields++;
					if(i<iTimes-1) sbSql.append(","); 
				}
				long iLeft=iLen%iSize;
				if(iLeft>0){
					// A comma goes before the remainder slice only if at least one full slice was
					// written.
					if(iStart>1)
						sbSql.append(","); 
					sbSql.append("dbms_lob.substr("+sFieldName+",");
					sbSql.append(Long.toString(iLeft)+",");
					sbSql.append(Integer.toString(iStart));
					sbSql.append(")");
					iFields++;
				}
				
				sbSql.append(" from "+sTableName+" "+sCond);
				Result tempResult=dbsql.executeSql(new String(sbSql));				
				result=new Result();
				result.aaRecord=new String[1][1];
				result.aaRecord[0][0]="";
				result.actual_num=1;
				result.record_num=1;
									
				if(tempResult.result_code==0){
					StringBuffer sbTemp=new StringBuffer();
					// Slices are joined in column order from the first row only.
					for(int i=0;i<iFields;i++)
						sbTemp.append(tempResult.aaRecord[0][i]);
					result.aaRecord[0][0]=new String(sbTemp); 
				}
				else
					result=tempResult;			 				
			}
			else{
				// Empty, NULL or unreadable CLOBs still give one record holding "", so callers can
				// read aaRecord[0][0].
				result=new Result();
				result.aaRecord=new String[1][1];
				result.aaRecord[0][0]="";
				result.actual_num=1;
				result.record_num=1;
			}
			return result;
		}catch(Exception ex){
			Result result= new Result();
			mLogger.error("ERROR CODE=103003,run sql "+sql+" Error:",ex);
			result.result_code=103003;
			result.result_desc=Error_desc.getErrorDescByCode(result.result_code);
			result.result_detail="执行的原始sql为:"+sql+"\r\n详细错误信息:"+ex.toString();
	   	
			return result;
		}    	
	}	
		//以下为public函数
	public DBClob()
	{
	        
	}
	public DBClob(String sPoolName)
	{
	        this.sPoolName=sPoolName;
	}
	public Result executeSql(String sAction,String sTableName,String sFieldName,String sFieldValue,String sCond)
	{
		// sAction must be non-null. Only "select" in any case reads, and every other action
		// overwrites the column.
		if (sAction.equalsIgnoreCase("select"))
			return executeQuery(sTableName,sFieldName,sCond);
		return executeUpdate(sTableName,sFieldName,sFieldValue,sCond);
	}
	
	//以下为自定义函数
	private Result executeUpdate(String sTableName,String sFieldName,String sFieldValue,String sCond)
	{
	    
        // updateClob takes the condition before the value, so the arguments are reordered here.
        return updateClob(sTableName,sFieldName,sCond,sFieldValue);
	   			
	}		
	private Result executeQuery(String sTableName,String sFieldName,String sCond)
	{
	   		return readClob(sTableName,sFieldName,sCond);
	}	
}

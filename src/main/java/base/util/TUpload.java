/*
 * Parses a multipart/form-data request body by hand: the constructor takes the boundary from the
 * content type, ParseData pulls the body from the request stream into one growing byte array and
 * records each part's start, length and file flag, and setParamValue turns those records into
 * entries of one shared Hashtable. The public getters and writers read that state once the
 * constructor has finished, and treat a body of zero length or without files as empty.
 */
package base.util;

import base.logger.SimpleLogger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class TUpload{
  /**
   * Holds field values, each file field's file name under its field name, file bytes under
   * "_upload_"+name and under index+fileName, and content types under "Content-Type: "+name.
   */
  private Hashtable table=new Hashtable();
  /**
   * Raw request body; only the first iGetNum bytes are read data, and the array can be longer when
   * the stream ends early.
   */
  private byte[] filecontent=null;
  /**
   * One row per file part in body order: file name, data offset and data length, the last two as
   * decimal strings.
   */
  private String[][] aaFileName=null;
  private String sSplit="";
  private String sEndSplit="";
  /**
   * Declared body length, cut down to the bytes actually read once parsing ends.
   */
  private int iGetNum=0;
  /**
   * int[3] records per part: start of its header, length up to the CR LF before the next boundary,
   * and 1 for a file part or 0 for a field.
   */
  private Vector aDataList=new Vector();
  private ServletInputStream in=null;
  private int FileNum=0;
  protected static SimpleLogger mLogger=SimpleLogger.getInitLogger(TUpload.class);
  /**
   * Length, with CR LF, of the last line ReadLine found; callers read it right after each ReadLine
   * call.
   */
  private int iTempLen=0;
  private HttpServletRequest request;
  private static final int INITIAL_BUFFER_SIZE=8192;
  // 确保数据数组至少能容纳size个字节，按需扩展，不超过请求声明的总长度
  private void ensureCapacity(int size){
    if(size<=filecontent.length){
      return;
    }
    // Doubling keeps byte-by-byte reads cheap and the cap keeps the array within the declared
    // length: with iGetNum 20000 and 8192 bytes held, a need for 8193 gives 16384, a later need
    // for 16385 gives 20000.
    long newLen=Math.max((long)filecontent.length*2,(long)size);
    byte[] grown=new byte[(int)Math.min(newLen,(long)iGetNum)];
    System.arraycopy(filecontent,0,grown,0,filecontent.length);
    filecontent=grown;
  }
  // 从start处读取以\r\n结尾的一行，返回字符串
  private String ReadLine(byte filecontent[],int start){
    try{
      int LineLen=0;
      for(int i=start;i<iGetNum&&i<filecontent.length;i++){
        // A line ends at CR LF; the i-1>0 test skips a pair sitting at array bytes 0 and 1.
        if(filecontent[i]=='\n'&&i-1>0&&filecontent[i-1]=='\r'){
          LineLen=i-start+1;
          iTempLen=LineLen;
          break;
        }
      }
      // When no CR LF is found, LineLen stays 0, so the result is an empty string and iTempLen
      // keeps its earlier value; a start past the array end gives null.
      return new String(filecontent,start,LineLen);
    }catch(Exception e){
      
    }
    return null;
  }
  
  public Hashtable getTable(){
    return table;
  }
  
  /**
   * Runs file parts first so ik lines up with the rows of aaFileName, then plain fields in a
   * second pass over the same records.
   */
  private void setParamValue(){
    try{
      int iLen=0;
      int ik=0;
      Enumeration StrToken=aDataList.elements();
      String sTemp="";
      int Keys[];
      // 第一次循环，用于读取文件文件内容
      if(FileNum>0){
        aaFileName=new String[FileNum][3];
        while(StrToken.hasMoreElements()){
          Keys=(int [])StrToken.nextElement();
          if(Keys!=null&&Keys.length==3&&Keys[2]==1){
            // Keys[0]该表单项的开始位置，Keys[1]表单项的长度
            sTemp=ReadLine(filecontent,Keys[0]);
            // iLen adds up header line lengths so Keys[0]+iLen points at the next unread line of
            // this part.
            iLen=iTempLen;
            String paramName=null;
            if(sTemp!=null&&sTemp.length()>2){
              // 得到该文件表单项的form中在前台定义的name参数
              int index=sTemp.indexOf("form-data; name=\"");
              if(index>=0){
                // The name ends at a quote followed by a semicolon, so form-data; name="file1";
                // filename="a.txt" gives file1.
                int end_index=sTemp.indexOf("\";",index+"form-data; name=\"".length());
                if(end_index>=0&&end_index>index){
                  paramName=sTemp.substring(index+"form-data; name=\"".length(),end_index);
                  if(mLogger.isDebugLevel()){mLogger.debug("get filename's param name=["+paramName+"]");}
                }
              }
              index=sTemp.indexOf("; filename=\"");
              index=index+"; filename=\"".length();
              // 去掉开始的Content-Disposition: form-data; name="file1";  filename=",
              // 级最后的"一行,得到文件名，包括路径
              sTemp=sTemp.substring(index,sTemp.length()-3);
              // 将\替换为/
              sTemp=ExtString.replace(sTemp,"\\","/");
              // 得到文件名
              index=sTemp.lastIndexOf("/");
              // With backslashes turned into slashes, C:\docs\a.txt and /home/u/a.txt both end as
              // a.txt.
              if(index!=-1){
                sTemp=sTemp.substring(index+1);
              }
              // 文件名准备完毕
              aaFileName[ik][0]=sTemp;
              // 移到数据声名头部,Keys[0]+iLen指向文件面头部,
              // Content-Type: image/pjpeg(文件的在第三行)
              sTemp=ReadLine(filecontent,Keys[0]+iLen);
              // 去除前面一段，只得到文件类型
              index=sTemp.indexOf("Content-Type: ");
              // The stored type drops the "Content-Type: " prefix and the trailing CR LF, so
              // "Content-Type: image/png\r\n" is kept as image/png, under both the file name and
              // the field name.
              table.put("Content-Type: "+aaFileName[ik][0],sTemp.substring("Content-Type: ".length(),sTemp.length()-2));
              if(paramName!=null){
                table.put("Content-Type: "+paramName,sTemp.substring("Content-Type: ".length(),sTemp.length()-2));
              }              
              // 移动到数据开始的地方
              iLen=iTempLen+iLen; // 第四行
              sTemp=ReadLine(filecontent,Keys[0]+iLen);
              iLen=iTempLen+iLen; // 第五行
              // After the disposition, type and blank lines, iLen is the whole header size; data
              // starts there and runs for the part length minus it, up to the CR LF that ParseData
              // left out before the boundary.
              aaFileName[ik][1]=Integer.toString(Keys[0]+iLen);
              aaFileName[ik][2]=Integer.toString(Keys[1]-iLen);
              int offset=Keys[0]+iLen;
              int FileLen=Keys[1]-iLen;
              byte[] aResult=new byte[FileLen];
              // 将内容保存到新的数组
              System.arraycopy(filecontent,offset,aResult,0,FileLen);
              table.put(Integer.toString(ik)+aaFileName[ik][0],aResult);
              if(paramName!=null){
                table.put("_upload_"+paramName,aResult);
                // The field name now maps to the file name, so a plain field with the same name
                // later becomes a String[] holding both.
                table.put(paramName,aaFileName[ik][0]);
              }
              if(mLogger.isDebugLevel()){mLogger.debug("get filename =["+aaFileName[ik][0]+"],and it's size=["+FileLen+"]");}
              ik++;
            }
          }
        }
      }
      // 第二次循环，用于读取标准参数值
      StrToken=aDataList.elements();
      while(StrToken.hasMoreElements()){
        Keys=(int [])StrToken.nextElement();
        if(Keys!=null&&Keys.length==3&&Keys[2]==0){
          int Start=Keys[0];
          int Size=Keys[1];
          sTemp=ReadLine(filecontent,Start);//读取第一行
          if(sTemp!=null&&sTemp.length()>2){
            String sName="name=\"";
            int index=sTemp.indexOf(sName);
            if(index!=-1){
              int index2=sTemp.lastIndexOf("\"");
              int sub_size=0;
              // index+6 skips the six characters of name=" and the name ends at the last quote on
              // the line.
              sName=sTemp.substring(index+6,index2);
              Start=Start+iTempLen; 
              sub_size+=iTempLen;
              sTemp=ReadLine(filecontent,Start);//读取第二行
              sub_size+=iTempLen;//获得第一行和第二行的长度
              Start=Start+iTempLen;//得到数据开始的位置
              // The value is everything after the disposition line and the line after it, decoded
              // with the platform default charset.
              sTemp=new String(filecontent,Start,Size-sub_size);//截取数据部分
              if(mLogger.isDebugLevel()){mLogger.debug("get param named ["+sName+"] it's value=["+sTemp+"]");}
              // 判断该标准参数是否存在
              Object sOther_temp=table.get(sName);
              // A repeated name becomes a String[]: the first repeat pairs the old and new value,
              // later ones copy the array one longer and append.
              if(sOther_temp!=null){
            	Class cl=String[].class;  
              	if(sOther_temp.getClass().getName().equals(cl.getName())){
                	String[] aOldValue=(String[]) sOther_temp ;
                	String[] aValue=new String[aOldValue.length+1];
                	for(int i=0;i<aOldValue.length;i++){
                  		aValue[i]=aOldValue[i];
                	}   
                	aValue[aValue.length-1]=sTemp;
                	table.put(sName,aValue);              
                }else{
                	String[] aValue={(String)sOther_temp,sTemp};
                	table.put(sName,aValue);  
                }
              }else{
                table.put(sName,sTemp);             
              }
            }
          }
        }
      }
    }catch(Exception ex){
      mLogger.error("TUplload.setParamValue() Fail",ex);
    }
  }
  
  // 分析数据,把各数据块放入到向量中去
  private void ParseData(){
    try{
      if(sSplit==null||sSplit.trim().length()==0){
        mLogger.error("not find split str");
        return;
      }
      if(iGetNum>0){
        if(mLogger.isDebugLevel()){mLogger.debug("get data size=["+iGetNum+"]");}
        int iTempStart=0;
        int iTempEnd=0;
        int iRead=0;
        int iSplitNum=0;
        // 当读完时iRead返回-1
        String sTemp="";
        while(iRead!=-1){
          iRead=in.read();// 读一个字节流,首次读取为：------7d01c020932 （第一行）
          if(iRead==-1){
            break;
          }
          // Each byte is stored before the checks because boundary detection looks back at bytes
          // already in the array.
          ensureCapacity(iTempEnd+1);
          filecontent[iTempEnd]=(byte)iRead;
         // 判断是否遇到换行符,即当前字节为\n且上一个字节为\r
          if(filecontent[iTempEnd]=='\n'&&iTempEnd>0&&filecontent[iTempEnd-1]=='\r'
          // 判断已存入的字符串长度 是否>=分割字符串长度
          &&iTempEnd-iTempStart+1>=sSplit.length()){
        	// 读取iTempEnd-sSplit.length()-1处至sSplit.length()长度的字符串，是否==sSplit字符串，判断是否获得分隔符串(------7d01c020932 )
            sTemp=new String(filecontent,iTempEnd-sSplit.length()-1,sSplit.length());
            if(mLogger.isDebugLevel()){mLogger.debug("find a line str =["+sTemp+"]");}
            boolean bGetData=false;
            // 是否收到第一个完整的分割字符串
            if(sTemp.equals(sSplit)){
              // iSplitNum flips on each boundary: the first boundary only marks where the first
              // part starts, and each later one, reaching 0, closes the part that began after the
              // previous boundary.
              iSplitNum=(iSplitNum+1)%2;
              bGetData=true;
            }else{
              // The closing boundary has two extra dashes, so it is compared on its own length,
              // again ending right before the CR LF.
              sTemp=new String(filecontent,iTempEnd-sEndSplit.length()-1,sEndSplit.length());
              if(sTemp.equals(sEndSplit)){
                iSplitNum=(iSplitNum+1)%2;
                bGetData=true;
              }
            }
            // 获得分割符串
            if(bGetData){
              if(mLogger.isDebugLevel()){mLogger.debug("find a split ["+sTemp+"] and iSplitNum=["+iSplitNum+"]");}
              if(iSplitNum==0){
            	
                int[] aRec=new int[3];
                // 分隔符内容开始处 (0)
                aRec[0]=iTempStart;
                // 当前位置-分割字符串开始位置=分隔符内容长度	
                aRec[1]=iTempEnd-aRec[0]-sTemp.length()-1-2;
                aRec[2]=0;
                sTemp=ReadLine(filecontent,aRec[0]);
                // 判断文件名字内容,若是上传文件则记录。
                if(sTemp.indexOf("; filename=\"")!=-1){
                  aRec[2]=1;
                  FileNum++;
                }
                if(mLogger.isDebugLevel()){mLogger.debug("get line str =["+sTemp+"] and it's flag is ["+aRec[2]+"]");}
                // 将分隔符描述存入向量
                aDataList.add(aRec);
                // Set back to 1 so the boundary that closed this part also opens the next one.
                iSplitNum=1;//为解析下一个分隔符作准备
              }
              // 将下一个分割符的起始地址+1其实就是数据区的首地址
              iTempStart=iTempEnd+1;
            }
           
          }
          iTempEnd=iTempEnd+1;
          // Reading stops at the declared length even when the stream has more bytes.
          if(iTempEnd>=iGetNum){
            break;
          }
        }
        // 实际读取的数据长度
        if(iTempEnd<iGetNum){
          iGetNum=iTempEnd;
        }
        // 下面解析每个分隔符
        setParamValue();
      }
    }catch(Exception ex){
      mLogger.error("TUpload ParseData fail",ex);
    }
  }
  
  // 获取数据中所有文件名
  public String[] GetFileNames(){
    try{
      // Null, not an empty array, when there are no file parts; names come in body order.
      if(FileNum<=0){
        return null;
      }
      String[] aResult=new String[aaFileName.length];
      for(int i=0;i<aaFileName.length;i++){
        aResult[i]=aaFileName[i][0];
      }
      return aResult;
    }catch(Exception e){
      return null;
    }
  }
  
  // 获取分隔符
  public String GetSplit(){
    return sSplit;
  }
  
  // 获取全部数据信息
  public byte[] GetUploadData(){
    return filecontent;
  }
  
  // 获取数据总长度
  public int iGetTotalNum(){
    return iGetNum;
  }
  
  // 把一个文件的内容写到newFileName中去
  public boolean bWriteFile(String oldFileName,String newFileName){
    try{
      if(iGetNum==0||FileNum==0){
        return false;
      }
      int offset=0;
      int FileLen=0;
      for(int i=0;i<aaFileName.length;i++){
        // Takes the first case-insensitive name match; an unknown name or an empty file leaves
        // FileLen 0 and returns false before any output is created.
        if(aaFileName[i][0].equalsIgnoreCase(oldFileName)){
          offset=Integer.parseInt(aaFileName[i][1]);
          FileLen=Integer.parseInt(aaFileName[i][2]);	
          break;
        }
      }
      if(FileLen==0){
        return false;
      }
      // 打开文件
      File file=new File(newFileName);
      DataOutputStream fileout=new DataOutputStream(new FileOutputStream(file));    
      fileout.write(filecontent,offset,FileLen);
      if(fileout!=null){
        fileout.close();
        fileout=null;  
      }  
      return true;
    }catch(Exception e){
      return false;
    }
  }
  
  // 写文件，将文件个根据其名称写入到指定目录
  public boolean bWriteFile(String newFilePath){
    try{
      if(iGetNum==0||FileNum==0){
        return false;
      }
      int offset=0;
      int FileLen=0;
      String newFileName="";
      for(int i=0;i<aaFileName.length;i++){
        offset=Integer.parseInt(aaFileName[i][1]);
        FileLen=Integer.parseInt(aaFileName[i][2]);
        // The path is joined directly to the file name, so it needs its own trailing separator,
        // e.g. /tmp/up/ plus a.txt; files with the same name write to the same target.
        newFileName=newFilePath+aaFileName[i][0];
        // 打开文件
        File file=new File(newFileName);
        DataOutputStream fileout=new DataOutputStream(new FileOutputStream(file));    
        fileout.write(filecontent,offset,FileLen);
        if(fileout!=null){
          fileout.close();
          fileout=null;  
        }  
      }
      return true;
    }catch(Exception e){
      return false;
    }
  }
  
  // 获取指定文件名字的内容，如果文件名字为null,获取第一个文件的内容
  public String getContent(String sFileName){
    try{
      if(iGetNum==0||FileNum==0){
        return null;
      }
      // A form field name is tried first through the _upload_ key; otherwise the argument is
      // matched exactly against file names, and null or blank picks the first file, decoded with
      // the platform default charset.
      if(sFileName!=null&&sFileName.trim().length()>0){
    	try{  
			byte[] aResult=(byte[])table.get("_upload_"+sFileName);
			if(aResult!=null){
				return new String(aResult);
			}
    	}catch(Exception ex){
    		
    	}
      }
      int offset=0;
      int FileLen=0;
      for(int i=0;i<aaFileName.length;i++){
        if(aaFileName[i][0].equals(sFileName)||sFileName==null||sFileName.trim().length()==0 ){
          offset=Integer.parseInt(aaFileName[i][1]);
          FileLen=Integer.parseInt(aaFileName[i][2]);
          return new String(filecontent,offset,FileLen);
        }
      }
      return null;
    }catch(Exception ex){
      return null;
    }
  }
  
  // 获取文件大小
  public int getFileSize(String sFileName){
    try{
      if(iGetNum==0||FileNum==0){
        return 0;
      }
      if(sFileName!=null&&sFileName.trim().length()>0){
      	try{  
          byte[] aResult=(byte[])table.get("_upload_"+sFileName);
          if(aResult!=null){
        	return aResult.length;
          }
      	}catch(Exception ex){
      		
      	}
      }
      int FileLen=0;
      for(int i=0;i<aaFileName.length;i++){
        if(aaFileName[i][0].equals(sFileName)||sFileName==null||sFileName.trim().length()==0 ){
          FileLen=Integer.parseInt(aaFileName[i][2]);
          return  FileLen;
        }
      }
      return 0;
    }catch(Exception ex){
      return 0;
    }
  }
  
  // 获取文件类型
  public String getContentType(String sFileName){
  	try{
  	  if(iGetNum==0||FileNum==0){
        return null;
      }	
      if(sFileName!=null&&sFileName.trim().length()>0){
        // The Content-Type key was stored for both field names and file names, so either kind of
        // name finds it here.
        String sResult=(String)table.get("Content-Type: "+sFileName);
        if(sResult!=null){
          return sResult;
        }
      }
      for(int i=0;i<aaFileName.length;i++){
        if(aaFileName[i][0].equals(sFileName)||sFileName==null||sFileName.trim().length()==0 ){
          return (String)table.get("Content-Type: "+aaFileName[i][0]);
        }
      }
      return null;
    }catch(Exception ex){
      return null;
    }
  }
  
  public byte[] getByteContent(String sFileName){
	try{
	  if(iGetNum==0||FileNum==0){
	    return null;
	  }
	  if(sFileName!=null&&sFileName.trim().length()>0){
	   	try{  
		  byte[] aResult=(byte[])table.get("_upload_"+sFileName);
		  if(aResult!=null){
		    return aResult;
		  }
		}catch(Exception ex){
		    		
		}
	  }
	  for(int i=0;i<aaFileName.length;i++){
	    if(aaFileName[i][0].equals(sFileName)||sFileName==null||sFileName.trim().length()==0 ){
		  // The index+name key matches the one setParamValue built, since aaFileName rows were
		  // filled in the same order as ik.
		  return (byte[])table.get(i+aaFileName[i][0]);
		}
	  }
	  return null;
	}catch(Exception ex){
	  return null;
	}
  }
  
  // 把每一个文件的内容写到指定的目录文件中去
  public boolean bWriteFile(String newFileNames[]){
    try{
      if(iGetNum==0||FileNum==0){
        return false;
      }
      int offset=0;
      int FileLen=0;
      String newFileName="";
      for(int i=0;i<aaFileName.length;i++){
        offset=Integer.parseInt(aaFileName[i][1]);
        FileLen=Integer.parseInt(aaFileName[i][2]);
        // Target names pair with files by position; a shorter array throws and gives false after
        // the earlier files are already written.
        newFileName=newFileNames[i];
        // 打开文件
        File file=new File(newFileName);
        DataOutputStream fileout=new DataOutputStream(new FileOutputStream(file));    
        fileout.write(filecontent,offset,FileLen);
        if(fileout!=null){
          fileout.close();
          fileout=null;  
        }  
      }
      return true;
    }catch(Exception e){
      return false;
    }
  }
  
  // 把全部数据内容写到指定的目录文件中去
  public boolean bWriteGetDataToFile(String FileName){
    try{
      if(iGetNum==0){
        return false;
      }
      // 打开文件
      File file=new File(FileName);
      DataOutputStream fileout=new DataOutputStream(new FileOutputStream(file));    
      // Writes the raw multipart body, boundaries and part headers included.
      fileout.write(filecontent,0,iGetNum);
      if(fileout!=null){
        fileout.close();
        fileout=null;  
      }  
      return true;
    }catch(Exception e){
      return false;
    }
  }
  
  // 返回指定名称的参数值
  public Object GetValueByName(String Name){
    try{
      // 请求数据的总长度为零则抽取request的参数返回
      if(iGetNum<=0){
        return request.getParameter(Name);
      }else{
        // The value may be a String, a String[] for repeated fields, or the file name for a file
        // field; null for an unknown name.
        return table.get(Name);
      }
    }catch(Exception e){
      return "";
    }
  }
  
  // 获取分隔符 （------7d01c020932）
  private String extractBoundary(String line){
    // The text after the last boundary= is the boundary, with surrounding quotes removed, and body
    // lines carry it behind two dashes: boundary="abc" gives --abc.
    int index=line.lastIndexOf("boundary=");
    if(index==-1){
      return null;
    }
    String boundary=line.substring(index+9); 
    if(boundary.charAt(0)=='"'){
      index=boundary.lastIndexOf('"');
      boundary=boundary.substring(1,index);
    }
    boundary="--"+boundary;
    return boundary;
  }

  public TUpload(ServletRequest req){
    try{
      request=(HttpServletRequest)req;
      iGetNum=request.getContentLength();
      in=request.getInputStream();
      // 得到请求的总记录数
      if(iGetNum<=0){
        // With no declared length, only the bytes available without blocking are taken as the body
        // size.
        iGetNum=in.available();
      }
      // 如果没有上条数据则直接返回
      if(iGetNum<=0){
        return;
      }
      // 初始化全部数据数组信息
      filecontent=new byte[Math.min(iGetNum,INITIAL_BUFFER_SIZE)];
      String type=null,type1=null,type2=null;
      type1=request.getHeader("Content-Type");
      type2=request.getContentType();
      if(type1==null&&type2!=null){
        type=type2;
      }else if(type2==null&&type1!=null){
        type=type1;
      }else if(type1!=null&&type2!=null){
        // When both sources give a type, the longer string wins, with ties going to
        // getContentType.
        type=type1.length()<=type2.length()?type2:type1;
      }
      // Non-multipart bodies are not parsed; the table stays empty and, because iGetNum is already
      // positive, GetValueByName returns null for them.
      if(type==null||!type.toLowerCase().startsWith("multipart/form-data")){
        return;
      }
      sSplit=extractBoundary(type);//ssplit:------7d01c020932
      sEndSplit=sSplit+"--";
      if(mLogger.isDebugLevel()){
        mLogger.debug("get start split str =["+sSplit+"]");
        mLogger.debug("get end split str =["+sEndSplit+"]");
      }
      ParseData();
    }catch(Exception e){
      
    }
  }
}

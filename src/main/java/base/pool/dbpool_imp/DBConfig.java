/*
 * Loads connection-pool settings from dbpool.xml found on the class path and returns them,
 * decrypting user_name and pwd entries with a DES key. The constructor runs encode: when
 * dbpool.key is absent next to the config it creates a key, saves it, and rewrites the config with
 * those entries replaced by encrypted hex. Otherwise it loads the saved key. Nothing is parsed
 * until reload runs readConfig, and getters read from that parsed XmlParse.
 */
package base.pool.dbpool_imp;

import base.logger.SimpleLogger;
import base.pool.IConfig;
import base.util.EncryptUtil;
import base.util.ExtString;
import base.util.XmlParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;

public class DBConfig implements IConfig,Cloneable,Serializable
{
    /**
     * Used both as the class-path lookup name and as the file name joined to the found directory.
     */
    private final String sConfigFileName="dbpool.xml";
    private String sFileName="";
    private XmlParse  xml =new XmlParse();
    protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(DBConfig.class);
    /**
     * Both are set during construction by encode. desKeys holds the key written or read from
     * dbpool.key.
     */
    EncryptUtil des=null;
    byte[] desKeys=null;
    public DBConfig()
    {
		// Failures are swallowed here, so a failed key setup leaves des or desKeys unset and later
		// decoding falls back to raw text.
		try{
			des=new EncryptUtil(EncryptUtil.N_DES);
			encode();
		}catch(Exception ex){
			
		}
    }
    //功能:返回此服务下某个元素的数量
    //输入:配置元素名称
    //返回:数量

    public int getNum(String sConfigItemName)
    {
        return xml.GetNameNum(sConfigItemName);
    }
    //功能:返回某个配置元素的数据
    //参数:元素名称
    //返回:元素的数据
    public String getValue(String sMasterConfigItemName, String sChildConfigItemName)
    {
        return xml.sGetValueByName(sMasterConfigItemName, sChildConfigItemName);
    }    
    //功能:返回某个配置元素的数据
    //参数:元素名称
    //返回:元素的数据
    public String getValue(String sConfigItemName,int index){
    	// The stored hex is turned into bytes and decrypted with desKeys. Any exception, such as a
    	// value still in plain text, returns the stored text unchanged.
    	if("pwd".equals(sConfigItemName)){
    		String pwd=xml.sGetValueByName(sConfigItemName,index);
			byte[] decodeBytes=null;
    		try {
				mLogger.info("=====================密码解密中...=====================");
				decodeBytes=des.decode(des.hex2byte(pwd),desKeys);
				mLogger.debug("==========密码解密成功========");
			} catch (Exception e) {
				decodeBytes=pwd.getBytes();
			}
    		return new String(decodeBytes);
    	}else if("user_name".equals(sConfigItemName)){
    		// Handled like pwd. The decrypted name is written to the debug log.
    		String pwd=xml.sGetValueByName(sConfigItemName,index);
			byte[] decodeBytes=null;
			try {
				mLogger.info("=====================用户名解密中...=====================");
				decodeBytes=des.decode(des.hex2byte(pwd),desKeys);
				mLogger.debug("==========用户名解密成为["+new String(decodeBytes)+"]========");
			} catch (Exception e) {
				decodeBytes=pwd.getBytes();
			}
    		return new String(decodeBytes);
    	}
        // Every other item is returned exactly as stored.
        return xml.sGetValueByName(sConfigItemName,index);
    } 
    //功能:重新读取配置文件
        //参数:
        //返回:true表示成功，false表示失败
        public boolean reload()
        {
        	return readConfig();
        }
        //功能:返回配置文件的名称
        //参数:
        //返回:配置文件的名称
        public String getConfigName()
        {
                return sConfigFileName;
        }
        
        //功能:读取配置文件
        //参数:
        //返回:true表示成功，false表示失败
        private boolean readConfig()
        {
        	try{
				// If the lookup fails the prefix is "", leaving a bare name resolved against the
				// working directory.
				String fileName=this.getFilePosition(sConfigFileName)+sConfigFileName;
				boolean bResult=xml.bGetXMLFile(fileName);
				if(bResult==false)
					mLogger.fatal("\r\nERROR CODE=103002"+
							"============LOAD CONFIG FILE "+ sConfigFileName+
							"FAIL,XML ParseFail!!!!============\r\n"+xml.ErrMsg+
							"===================================================\r\n");
				else
					mLogger.info("===============read db config file["+ fileName+ "]=====================");
				// A parse failure is logged as fatal with the parser message but only reported as
				// false.
				return bResult;
        	}catch(Exception ex){
        		return false;
        	}	
        }
        
        public String getConfigFileName(){
        	return sFileName;
        }
        
        public String getFilePosition(String filename){
    		try{
    			// The context class loader is tried first, then this class's loader. A null URL
    			// throws inside the try and yields "".
    			ClassLoader cl=Thread.currentThread().getContextClassLoader();
    			URL url=cl.getResource(filename);
    			if(url==null){
    				cl=this.getClass().getClassLoader();
                    url=cl.getResource(filename);
    			}
                // URI decoding turns escapes like %20 back into characters. Removing the name
                // leaves the directory, e.g. "/opt/app/conf/dbpool.xml" becomes "/opt/app/conf/",
                // and jar-style "file:/" and "!/" parts are stripped.
                String result=new URI(url.getPath()).getPath();
                result=ExtString.replace(result,filename,"");
                result=ExtString.replace(result,"file:/","");
                result=ExtString.replace(result,"!/","");
                return result;
    		}catch(Exception ex){
    			return "";
    		}	
        }
        
        //首次运行时生成密钥文件并加密配置文件中的用户名和密码，否则读取已有密钥
        private void encode(){
			try{
				String fileName="dbpool.xml";
				String keyName="dbpool.key";
				String filePath=this.getFilePosition(fileName);
				File file=new File(filePath+keyName);
				// The presence of the key file alone decides whether this is the first run.
				if(file.exists()==false){
					desKeys=des.getKey();
					FileOutputStream out=new FileOutputStream(file);
					out.write(desKeys);
					out.close();
					file=new File(filePath+fileName);
					FileInputStream in=new FileInputStream(file);
					// available() is taken as the whole file size and read in a single call.
					int num=in.available();
					byte[] aRecv=new byte[num];
					in.read(aRecv);
					in.close();
					String recv=new String(aRecv);
					StringBuffer sbRecv=new StringBuffer(recv);
					int start_index2=sbRecv.indexOf("<user_name>");	
					int end_index2=-1;
					// Each user_name element's content is replaced in place with the hex of its
					// encrypted bytes. The search resumes one past the current tag, so each tag is
					// encrypted once.
					for(;start_index2>0;){
						end_index2=sbRecv.indexOf("</user_name>",start_index2+1);
						String user_name=sbRecv.substring(start_index2+"<user_name>".length(),end_index2);
						byte[] newUser_name=des.encode(user_name.getBytes());
						String newUser_nameStr=des.byte2hex(newUser_name);
						sbRecv.replace(start_index2+"<user_name>".length(),end_index2,newUser_nameStr);
						start_index2++;
						start_index2=sbRecv.indexOf("<user_name>",start_index2);
					}
					
					int start_index=sbRecv.indexOf("<pwd>");	
					int end_index=-1;
					for(;start_index>0;){
						end_index=sbRecv.indexOf("</pwd>",start_index+1);
						String pwd=sbRecv.substring(start_index+"<pwd>".length(),end_index);
						byte[] newPwd=des.encode(pwd.getBytes());
						String newPwdStr=des.byte2hex(newPwd);
						sbRecv.replace(start_index+"<pwd>".length(),end_index,newPwdStr);
						start_index++;
						start_index=sbRecv.indexOf("<pwd>",start_index);
					}
					// The rewritten config replaces dbpool.xml on disk. From then on, getValue
					// decrypts these fields.
					aRecv=(new String(sbRecv)).getBytes();
					file=new File(filePath+fileName);
					out=new FileOutputStream(file);
					out.write(aRecv);
					out.close();
				}else{
					FileInputStream in=new FileInputStream(file);
					int num=in.available();
					desKeys=new byte[num];
					in.read(desKeys);
					in.close();
					// The loaded key is also set on des, and getValue passes desKeys explicitly as
					// well.
					des.setKey(desKeys);
				}    				
			}catch(Exception ex){
				mLogger.error("dbpool key setup fail",ex);
			}
        }        
}

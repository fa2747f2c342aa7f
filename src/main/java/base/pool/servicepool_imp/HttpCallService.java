/*
 * Sends requests to an HTTP endpoint taken from the pool address and parses a delimited reply into
 * result. doCreate parses the URL. testService probes the host with a TCP connect and locks the
 * pool on failure. doAction runs that probe, opens a URLConnection, writes the body for POST, and
 * reads the whole response. doCall builds the payload from the head flags and the body table,
 * sends it through doAction, and splits the reply into result code, detail, record count, a header
 * record and the record rows.
 */
package base.pool.servicepool_imp;

import base.logger.SimpleLogger;
import base.pool.IPool;
import base.pool.imp.ServiceObject;
import base.util.ExtString;
import base.util.Head;
import base.util.IService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * HTTP方式访问对象引擎类
 */
public class HttpCallService extends ServiceObject
{
	/**
	 * Single control characters used as field, record and reply-part separators, both when
	 * building requests and when splitting replies.
	 */
	private static final char[] aField = {1};
	private static final char[] aRecord = {2};
	private static final char[] aReturn = {3};
	
	private static final String sField = new String(aField);
	private static final String sRecord = new String(aRecord);
	private static final String sReturn = new String(aReturn);
	
	public static final String POST_METHOD = "POST";
	public static final String GET_METHOD = "GET";
	
	//接收缓冲区
	public static int MAX_REC_BUFFER = 1024;
	//主机ip地址
	private String ipAddr = "";
	//端口号
	private int iPort = 0;
	//URL对象
	private URL url = null;
	
	
	protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(HttpCallService.class);
	
	/**
	 * 初始化
	 *
	 */
	private void init()
	{
		try {
			url = new URL(pool.getAddr());
			ipAddr = url.getHost();
			iPort = url.getPort();
			if(iPort == -1) 
				iPort = 80;
		} catch (Exception ex) {
		}
	}

	public IService doCreate(IPool pool) 
	{
		this.setPool(pool);
		init();
		return this;
	}
	
	public void notifyConnectFail() 
	{
		setStatus(2);
	}
	
	public void free() 
	{
	   url = null;
	}
	public void notifyConnectRestore() 
	{
	    setStatus(0);
	    if(!pool.getPoolSts())
	    		 pool.unlockPool();
	}
	
	public String[] getServiceNames() 
	{
		return null;
	}

	public boolean testService()      
	{
		Socket socket  = new Socket();
		int time_out = pool.getGetConnectTimeOut();
		// Values under 1000 ms count as unset: 500 or 0 both become 2000.
		if(time_out < 1000)
			time_out = 2000;//小于1000毫秒则视为未设置
		InetSocketAddress address = new InetSocketAddress(ipAddr,iPort);
		boolean bResult = false;
		try
		{
			mLogger.debug("test addr ["+ipAddr+":"+iPort+"]....");
			socket.connect(address,time_out);
			socket.close();
			// Nulled after a clean close so the cleanup below runs only when connect threw.
			socket = null;
			mLogger.debug("test addr ["+ipAddr+":"+iPort+"] success");
			bResult = true;
		}
		catch(Exception ex)
		{
			mLogger.warn("test addr ["+ipAddr+":"+iPort+"] fail:"+ex.toString());
			pool.lockPool();
			bResult = false;
		}
		//防止异常的时候没调用close,连接没有关闭
		if(socket != null)
		{
			try{socket.close();}catch(Exception ex){}
			socket =null;
		}        
		return bResult;
	}
	
	public byte[] doAction(String sMethod,byte[] aRequestContent,StringBuffer sbError)
	{
		OutputStream out = null;
		InputStream ins = null;
		if (url==null) init();
        try
        {
            //初始化连接
            if(!testService())
            {
            		// Every request is preceded by a fresh TCP probe; an unreachable host returns
            		// null with the error text set.
            		if (sbError!=null) sbError.append("URL地址["+pool.getAddr()+"]无效");
            		return null;
            }
            URLConnection urlcon = url.openConnection();
            urlcon.setRequestProperty("method",sMethod);
            urlcon.setDoInput(true);
            // POST writes the body only when it is non-empty, and otherwise sends the request with
            // no body. GET sends none, and any other method returns null.
            if (sMethod.equalsIgnoreCase(POST_METHOD))
            {
            		if(aRequestContent!=null&&aRequestContent.length>0)
            		{
            			//POST
                   urlcon.setDoOutput(true);
                   out = urlcon.getOutputStream();
                   out.write(aRequestContent);
                   out.flush();
                   out.close();
            		}
                out = null;
            }
            else
            {
            		if (sMethod.equalsIgnoreCase(GET_METHOD))
            		{
            			out = null;
            		}
            		else
            		{
            			if (sbError!=null) sbError.append("设置的提交方法["+sMethod+"]不正确无效");
                		return null;
            		}
            }
            ins = urlcon.getInputStream();

            byte[] bContent = null;
            byte[] aResult = null;
            
            // The chunk size is read from a static shared by all instances and must stay positive;
            // with a zero-length buffer, read returns 0 and never reaches -1.
            bContent = new byte[MAX_REC_BUFFER];
            int iReadNum = -1;
            while(true)
            {           
                iReadNum = ins.read(bContent);
                if (iReadNum==-1)
                {
                    //读完，没有数据
                    break;
                }
                else
                {
                    if (aResult==null)
                    {
                        aResult = new byte[iReadNum];
                        System.arraycopy(bContent,0,aResult,0,iReadNum);
                    }
                    else
                    {
                        // Each chunk grows the result by copying; for example, a 2500-byte reply
                        // read in chunks of up to 1024 is rebuilt once per chunk after the first.
                        byte[] aTmp = new byte[aResult.length+iReadNum];
                        System.arraycopy(aResult,0,aTmp,0,aResult.length);
                        System.arraycopy(bContent,0,aTmp,aResult.length,iReadNum);
                        aResult = aTmp;
                    }
                }
            }
            ins.close();
            if (aResult==null)
            {
                // An empty reply gives an empty array, not null, so callers can tell "no content"
                // from failure.
                return "".getBytes();
            }
            else
            {
                return aResult;
            }
        }
        catch(Exception ex)
        {
            // On any failure the error text is recorded, open streams are closed, and null is
            // returned.
            if (sbError!=null) sbError.append(ex.toString());
            try
	        {
	            if (out!=null) out.close();
	        }
	        catch(Exception exx){}
	        try
	        {
	            if (ins!=null) ins.close();
	        }
	        catch(Exception ex1){}
            return null;
        }
	}
	/**
	 * Builds "address?ASY_FLAG=1&FLAG=a,b,c,d&BODY=...&SERVICE_NAME=name" (ASY_FLAG=0 for a
	 * synchronous call) and POSTs it as the request body. Each FLAG slot is "0", or 01 to 04 for voice, fax, SMS and email. For example,
	 * voice plus email gives FLAG=01,0,0,04.
	 */
	protected boolean doCall()
	{
		StringBuffer sbError = new StringBuffer();
		StringBuffer sbSend = new StringBuffer();
		sbSend.append(pool.getAddr()+"?");
		// A null head is replaced by a new Head so the flag reads below cannot fail.
		if (head==null) head = new Head();
		if (head.bAsy)
		{
			sbSend.append("ASY_FLAG=1");
		}
		else
		{
			sbSend.append("ASY_FLAG=0");
		}
		String[] aTemp = {"0","0","0","0"};
		if (head.bVoive) aTemp[0] = "01";
		if (head.bCreateFax) aTemp[1] = "02";
		if (head.bSms) aTemp[2] = "03";
		if (head.bEmail) aTemp[3] = "04";
		sbSend.append("&FLAG="+aTemp[0]+","+
							 aTemp[1]+","+
							 aTemp[2]+","+
							 aTemp[3]);
		sbSend.append("&BODY=");
		String[][] aaData = null;
		// Each cell is followed by the field separator and each row by the record separator; for
		// example {{"a","b"},{"c"}} gives a F b F R c F R. The separators themselves are not
		// URL-encoded.
		if (body!=null) aaData = body.getBody();
		if (aaData!=null&&aaData.length>0)
		{
			for(int i=0;i<aaData.length;i++)
			{
				for(int j=0;j<aaData[i].length;j++)
				{
					try {
						// An encoding failure, such as a null cell, is swallowed, so that cell is
						// sent empty while its separator is still appended.
						sbSend.append(URLEncoder.encode(aaData[i][j],"GB2312"));
					} catch (Exception ex) {
					}
					sbSend.append(sField);
				}
				sbSend.append(sRecord);
			}
		}
		sbSend.append("&SERVICE_NAME="+this.sServiceName);
		// Converted with the platform default charset.
		byte[] bSend = new String(sbSend).getBytes();
		byte[] bRecv = doAction(POST_METHOD,bSend,sbError);
		// Success needs both a non-null reply and no error text.
		if (bRecv!=null&&sbError.length()<=0)
		{
			String recv = new String(bRecv);
            // The reply splits on the return separator into part 0 code, part 1 detail, part 2
            // record count, part 3 header fields and part 4 rows. For example a count of 2 makes
            // part 4 split on the record separator into two rows, each split on the field
            // separator.
            String[] aResult = ExtString.split(recv,sReturn,"");
            try
            {
            		result.result_code = Integer.parseInt(aResult[0]);
            		result.result_detail = aResult[1];
            		result.result_desc = result.result_detail;
            		result.record_num = Integer.parseInt(aResult[2]);
            		result.aRecord = ExtString.split(aResult[3],sField,"");
            		if (result.record_num>0)
            		{
            			aTemp = ExtString.split(aResult[4],sRecord,"");
            			// The one-column rows are placeholders that the loop replaces with the
            			// split fields.
            			result.aaRecord = new String[result.record_num][1];
            			for(int i=0;i<result.aaRecord.length;i++)
            			{
            				result.aaRecord[i] = ExtString.split(aTemp[i],sField,"");
            			}
            		}
            }catch(Exception ex)
            {
            	mLogger.error("",ex);
            	// A parse error, such as a missing part or a non-numeric count, sets code -1 yet
            	// doCall still returns true.
            	result.result_code = -1;
            	result.result_desc = ex.toString();
            	result.result_detail = ex.toString(); 
            }
            return true;
		}
		else
		{
			// With no error text, the failure is reported as "no data returned".
			if (sbError.length()==0) sbError.append("没有数据返回");
			result.result_code = -1;
        	result.result_desc = new String(sbError);
        	result.result_detail = result.result_desc; 
			return false;
		}		
	}
}

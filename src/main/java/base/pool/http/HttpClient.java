/*
 * Minimal HTTP/1.1 client over one raw keep-alive socket to the host and port taken from a URL.
 * The constructor parses the URL and connects at once. doHttpReq writes a hand-built request,
 * reads one response and returns the bytes after its header. The isWrong flag is shared state: a
 * failed connect, send or parse sets it, and doHttpReq and createConnect then refuse to run. To
 * recover, call reset() and then createConnect() before the next request, because reset() closes
 * and nulls the socket.
 */
package base.pool.http;

import base.logger.SimpleLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class HttpClient
{	
	protected static SimpleLogger logger=SimpleLogger.getInitLogger(HttpClient.class);
	/**
	 * Size of each socket read, and also the most header bytes scanned for the blank line, status
	 * and Content-Length.
	 */
	protected static final int MAX_BUFFER_SIZE=512;	
	/**
	 * Holds the raw bytes of the current response; cleared when each read starts and in freeAll.
	 */
	ByteArrayOutputStream recv=new ByteArrayOutputStream();
	    
	Socket socket=null;
	OutputStream out;
	InputStream in;
	String url;
	String ip;
	int port;
	/**
	 * Timeouts in milliseconds, applied only when createConnect opens a new socket, so a setter
	 * call takes effect on the next connection.
	 */
	int connect_time_out=5000;	
	int read_time_out=5000;
	/**
	 * Path used when doHttpReq gets a blank path and by createConnect's check; defaults to the
	 * URL's path plus query.
	 */
	String testReq;
	String reqUrl;
	/**
	 * Status code of the last response: 0 after a send, and -2 while the status text is being
	 * parsed.
	 */
	int state;
	int contentLength;
	boolean isWrong=false;
	
	public HttpClient(String url,String testReq){
		this.url=url;
		this.testReq=testReq;
		parseUrl();
		// A failed first connect leaves the client unusable until reset() and createConnect() are
		// called.
		if (!createConnect()) isWrong=true;
	}
	
	/**
	 * 发送http请求,注意,一致性是直接对应的,此请求同一时间只能一个线程访问,多线程取回数据时,会是串行把数据取回
	 * @param reqUrl
	 * @param method
	 * @return byte[]
	 */
	public byte[] doHttpReq(String reqUrl,String method,String data){
		if (isWrong) return null;
		// For example, doHttpReq("", "post", xml) POSTs xml to testReq.
		if (reqUrl==null||reqUrl.trim().length()==0) reqUrl=testReq;
		if (method==null||method.trim().length()==0) method="get";
		if (!sendRequest(reqUrl, method, data)) return null;
		return getResponse();
	}
	

    public void reset(){
    	isWrong=false;
    	freeAll();
    }
    
    private void freeAll(){
    	recv.reset();
		try { if (in!=null) in.close();  }catch(Exception ex0){};		
		in=null;
		try { if (out!=null) out.close(); }catch(Exception ex0){};		
		out=null;
		try { if (socket!=null) socket.close(); }catch(Exception ex){};
		socket=null;
    }
    
    private void parseUrl(){
        try {
            URL url = new URL(this.url);
            this.ip=url.getHost();
            this.port=url.getPort();
            if (this.port<=0) this.port=80;
            // A testReq passed by the caller wins; otherwise it becomes path plus query, e.g.
            // /a/b?x=1.
            if (testReq==null||testReq.trim().length()==0)  {
                testReq=url.getPath();            	
                if (url.getQuery()!= null) {
                    testReq += "?" + url.getQuery();
                }
            }
        }catch (Exception ex){
            // A malformed URL is only logged, which leaves ip null and port 0.
            logger.error("",ex);
        }
    }
        
	public boolean createConnect(){
		if (isWrong) return false;
		// With no socket, a new one is opened; with an open socket, the connection is checked by
		// sending testReq as a GET and reading the reply.
		if (socket==null){
			socket=new Socket();
			InetSocketAddress address= new InetSocketAddress(ip,port);
			try {
				//此处利用反身机制去生成一个域名的对象,这样在对InetSocketAddress在异步解析出地址后
				//socket对象就无法访问制定的主机,只能通过此处
				Field[] fields=address.getClass().getDeclaredFields();
				for (int i=0;i<fields.length;i++) { 
					if (fields[i].getName().equalsIgnoreCase("hostName")) { 
						fields[i].setAccessible(true);
						// The private hostName field is overwritten with the configured ip text;
						// if no such field exists or it can't be set, only a warning is logged and
						// the connect goes ahead.
						fields[i].set(address,ip);
						break;
					}
				}	
			}catch (Exception e){
				logger.warn("",e);
			}
			try {			
			    socket.connect(address,connect_time_out);
			    // This timeout bounds each in.read in getResponse; a silent server makes the read
			    // throw, and that sets isWrong.
			    socket.setSoTimeout(read_time_out);
			    out=socket.getOutputStream();
			    in=socket.getInputStream();
			}catch (Exception ex){
				logger.warn("",ex);
				// Closes the half-open socket so that socket is null again and a later
				// createConnect starts from scratch.
				freeAll();
				return false;
			}
			return true;
		}else{
			//先检查下,
			if (!sendRequest(testReq,"get",null))
				return false;
			else {
				// getResponse returns null only when it fails with nothing received, so raw bytes
				// after a parse error still count as success here.
				if (getResponse()==null) 
					return false;
				else
					return true;
			}
		}		
	}

	private String createRequest(String url,String method,String data){
		// Any method other than post, in any case, is sent as GET; e.g. "put" becomes GET.
		if ("post".equalsIgnoreCase(method)) {
			method="POST";
		}else if ("get".equalsIgnoreCase(method)) {
			method="GET";
		}else {
			method="GET";
		}
		
		StringBuffer sbReq = new StringBuffer();
		sbReq.append(method + " " + url + " HTTP/1.1")
				.append("\r\nAccept: */*")
				.append("\r\nAccept-Language: zh-cn")
				.append("\r\nAccept-Encoding: gzip, deflate")
				.append("\r\nUser-Agent: Mozilla/4.0 (compatible; MSIE 4.0; Windows NT 4.0)")
				.append("\r\nHost: " + ip + ":" + port)
				.append("\r\nConnection: Keep-Alive");
		if (data==null||"".equals(data)){
			sbReq.append("\r\n").append("\r\n");
		}else{
			// Counts the bytes of data in the platform default charset, the same encoding
			// sendRequest uses to write the whole request.
			sbReq.append("\r\nContent-Length: " + data.getBytes().length);
			sbReq.append("\r\n").append("\r\n");
			sbReq.append(data);
		}
		return new String(sbReq);
	}

	/**
	 * 读取一次响应,正常时返回响应体,出错时返回已收到的原始数据
	 * @return byte[]
	 */	
	private byte[] getResponse(){
		recv.reset();
		byte aTemp[] = new byte[MAX_BUFFER_SIZE];
		// Starts at 1 so the loop is entered; crlnSplit stays -1 until the CRLFCRLF that ends the
		// header is found.
		int recv_num = 1;
		int crlnSplit=-1;
		int firstBlank;		
		try {
			while (recv_num > 0) {
				recv_num = in.read(aTemp);	
				if (recv_num<=0) break;
					recv.write(aTemp, 0, recv_num);
					int head=recv.size();		
					if (crlnSplit==-1) {
					byte[] recvData = recv.toByteArray();
					// The header must end within the first MAX_BUFFER_SIZE bytes; bytes past that
					// are not searched.
					if (head>MAX_BUFFER_SIZE) head=MAX_BUFFER_SIZE;
					String recvHead = new String(recvData,0,head);
					crlnSplit=recvHead.indexOf("\r\n\r\n");
					// No blank line yet, so keep reading and scan the longer prefix after the next
					// chunk.
					if (crlnSplit<0) {crlnSplit=-1;continue;}
					firstBlank=recvHead.indexOf(" ");
					if (firstBlank<0) { 
						logger.warn("get data from [" + ip + ":" + port+"] url=["+reqUrl+"],do not HTTP FORMAT");
						isWrong = true;
						break;
					}
					// The status is the token between the first two spaces, e.g. "HTTP/1.1 200 OK"
					// gives 200.
					int nextBlank=recvHead.indexOf(" ",firstBlank+1);
					String st=recvHead.substring(firstBlank+1,nextBlank);
					state=-2;
					try {
					    state=Integer.parseInt(st);
					}catch (Exception ex1){
						logger.warn("get data from [" + ip + ":" + port+"] url=["+reqUrl+"],do not HTTP FORMAT");
						isWrong = true;
						break;
					}					    
					// Header fields are parsed only once per response; after that only the end
					// test below runs for each chunk, e.g. crlnSplit 100 and Content-Length 42
					// stop the loop once recv holds 146 bytes.
					contentLength = 0;
					// A response without Content-Length, in any capitalisation, is treated as
					// non-HTTP.
					firstBlank=recvHead.indexOf("Content-Length");
					if (firstBlank<0)  firstBlank=recvHead.toLowerCase().indexOf("content-length");
					if (firstBlank<0)  {
						logger.warn("get data from [" + ip + ":" + port+"] url=["+reqUrl+"],do not HTTP FORMAT");
						isWrong = true;
						break;
					}
					firstBlank=recvHead.indexOf(":",firstBlank);
					nextBlank=recvHead.indexOf("\r\n",firstBlank);
					// The value runs from the colon to the end of that line, e.g. "Content-Length:
					// 42" gives 42.
					String cl=recvHead.substring(firstBlank+1,nextBlank).trim();
				    try {
				        contentLength=Integer.parseInt(cl);
				    }catch (Exception ex2){
						logger.warn("get data from [" + ip + ":" + port+"] url=["+reqUrl+"],do not HTTP FORMAT");
						isWrong = true;
						break;
					}
			    }
					// The whole response may already be here, even in the first read.
					if ((recv.size()-crlnSplit-4)>=contentLength)
			        break;	    
		    }
		}catch(Exception ex){
			isWrong=true;
			logger.warn("",ex);
		}
		// 连接关闭时尚未收到完整的响应头
		if (crlnSplit<0) isWrong=true;
		if (isWrong){
			if (recv.size()==0) 
			  return null;
			else 
			  return recv.toByteArray();
		}else{
			byte[] recvData = recv.toByteArray();
			// The body is every byte after the four-byte separator, e.g. 146 bytes with crlnSplit
			// 100 give 42.
			int dataSize=recvData.length-(crlnSplit+4);
			byte result[]=new byte[dataSize];
			System.arraycopy(recvData,crlnSplit+4,result,0,dataSize);
			return result;
		}
	}
	
	private boolean sendRequest(String reqUrl,String method,String data){
		// Kept so that getResponse can name the path in its log messages.
		this.reqUrl=reqUrl;
		String send=createRequest(reqUrl,method,data);
		try {
			// Each send starts with the error flag cleared and status 0 until getResponse parses a
			// new status.
			isWrong=false;
			state=0;
		    out.write(send.getBytes());
		    return true;
		}catch (Exception ex){
			logger.error("send data to [" + ip + ":" + port+"] url=["+reqUrl+"] fail");
			isWrong = true;
			// The socket is now closed and null, so reset() and createConnect() are needed before
			// the next request.
			freeAll();
			return false;
		}
	}

	public String getUrl() {
		return url;
	}

	public int getRead_time_out() {
		return read_time_out;
	}

	public int getConnect_time_out() {
		return connect_time_out;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public Socket getSocket() {
		return socket;
	}
   
	public String getTestReq() {
		return testReq;
	}

	public int getState() {
		return state;
	}

	public String getReqUrl() {
		return reqUrl;
	}

	
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * Only stores the text; ip, port and testReq are derived in the constructor, so the open
	 * connection is not changed.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setRead_time_out(int read_time_out) {
		this.read_time_out = read_time_out;
	}

	public void setConnect_time_out(int connect_time_out) {
		this.connect_time_out = connect_time_out;
	} 

	public void setTestReq(String testReq) {
		this.testReq = testReq;
	}

	
	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}



	/**
	 * Manual check that POSTs the sbCheck document ten times over one connection and prints each
	 * body with its parsed Content-Length, or fail.
	 */
	public static void main(String[] argv){
		// The address comes from the system property http.url, with the fixed default below.
		HttpClient httpClient=new HttpClient(System.getProperty("http.url","http://203.0.113.10:8089/fcgi-bin/BSSP_SFC"),"");
		StringBuffer sbLogin = new StringBuffer();
		sbLogin.append("<?xml version=\"1.0\" encoding=\"GBK\"?>")
		.append("\r\n<operation_in>")
		.append("\r\n   <verify_code></verify_code>")
		.append("\r\n   <sysfunc_id>60500001</sysfunc_id>")
		.append("\r\n   <process_code>SM_OperatorLogin</process_code>")
		.append("\r\n   <accept_info>")
		.append("\r\n     <accept_city></accept_city>")
		.append("\r\n     <accept_org_id></accept_org_id>")
		.append("\r\n     <accept_province>5910</accept_province>")
		.append("\r\n   </accept_info>")
		.append("\r\n   <request_source>101000</request_source>")
		.append("\r\n   <request_time>20060321104913</request_time>")
		.append("\r\n   <content>")
		.append("\r\n     <loginoperid>1000024</loginoperid>")
		.append("\r\n     <password>PASSWORD_HASH_PLACEHOLDER</password>")
		.append("\r\n     <machine_mac>00:06:1B:DE:D9:5C</machine_mac>")
		.append("\r\n     <machine_ip>10.1.1.168</machine_ip>")
		.append("\r\n   </content>")
		.append("\r\n</operation_in>");
		
		StringBuffer sbCheck = new StringBuffer();
		sbCheck.append("<?xml version=\"1.0\" encoding=\"GBK\"?>")
		.append("\r\n<operation_in>")
		.append("\r\n  <verify_code></verify_code>")
		.append("\r\n  <sysfunc_id>61400998</sysfunc_id>")
		.append("\r\n  <process_code>BSSP_SM_verifyOperatorFunctionPriv</process_code>")
		.append("\r\n  <accept_info>")
		.append("\r\n    <accept_city></accept_city>")
		.append("\r\n    <accept_org_id></accept_org_id>")
		.append("\r\n    <accept_province>5910</accept_province>")
		.append("\r\n  </accept_info>")
		.append("\r\n  <request_source>201028</request_source>")
		.append("\r\n  <request_time>20070402200704</request_time>")
		.append("\r\n  <content>")
		.append("\r\n     <operatorid>9990082</operatorid>")
		.append("\r\n     <sysfuncid>61600008</sysfuncid>")
		.append("\r\n     <homecity>590</homecity>")
		.append("\r\n  </content>")
		.append("\r\n</operation_in>");
		
	for (int i=0;i<10;i++){	
		// An empty path makes doHttpReq fall back to testReq, the path of http.url.
		byte[] loginResult=httpClient.doHttpReq("", "post", new String(sbCheck));
		if (loginResult!=null){
			System.out.println("get content size="+httpClient.contentLength);
		    System.out.println(new String(loginResult));
		}else{
			System.out.println("fail");
		}
	 }
	}
}

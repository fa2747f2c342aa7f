/*
 * Wraps an Apache Commons Net FTPClient to download, upload, list and delete files and send raw
 * commands on one server. Every public operation runs the same sequence: a TCP probe with a 3000
 * ms timeout, connect, login, set the transfer type, do the work, complete any pending transfer,
 * then disconnect. Errors during a transfer are held until streams are closed and the connection
 * dropped, then rethrown into a catch that prints the trace and returns false or null. The single
 * FTPClient field is reused across calls, so calls on one instance must not overlap.
 */
package base.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class DKFtpClient 
{
	/**
	 * Shared by every operation; each call connects it at the start and disconnects it at the end.
	 */
	private FTPClient ftpClient;
	private String serverIP;
	/**
	 * Standard FTP control port, replaced only by the four-argument constructor.
	 */
	private int port=21;
	private String pwd;
	private String usrname;
	/**
	 * 测试ftp服务是否能够连接上
	 *
	 * @return boolean
	 */
	public boolean testFtpServer(int iTimeout)
	{
		try
		{
			// A timeout of zero or less skips the probe and reports the server reachable;
			// otherwise only a TCP connect is tried, without FTP login.
			if (iTimeout>0)
			{
				Socket socket = new Socket();
				InetSocketAddress address = new InetSocketAddress(serverIP, port);
				socket.connect(address, iTimeout);
				socket.close();
			}
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	/**
	 * Creates the FTPClient but does not connect; every operation opens its own session.
	 */
	public DKFtpClient(String serverIP,String usrname,String pwd)
	{
		this.serverIP=serverIP;
		this.pwd=pwd;
		this.usrname=usrname;
		ftpClient = new FTPClient();
	}
	public DKFtpClient(String serverIP,int port,String usrname,String pwd)
	{
		this.serverIP=serverIP;
		this.port=port;
		this.pwd=pwd;
		this.usrname=usrname;
		ftpClient = new FTPClient();
	}
	/**
	 * 打开远程文件的读取流,文件不存在时抛出异常
	 */
	private InputStream get(String remoteFileName) throws IOException
	{
		// The stream is null when the server refuses the transfer; turning that into an exception
		// carries the server's reply text to the caller.
		InputStream in = ftpClient.retrieveFileStream(remoteFileName);
		if (in == null) throw new java.io.FileNotFoundException(remoteFileName + ":" + ftpClient.getReplyString());
		return in;
	}
	/**
	 * 打开远程文件的写入流,无法写入时抛出异常
	 */
	private OutputStream put(String remoteFileName) throws IOException
	{
		// Same pattern as get: a null stream means the server refused the store, reported with its
		// reply text.
		OutputStream out = ftpClient.storeFileStream(remoteFileName);
		if (out == null) throw new IOException(remoteFileName + ":" + ftpClient.getReplyString());
		return out;
	}
	/**
	 * 一次只能下载一个文件
	 * @param remoteFileName	远程附件名
	 * @param localFileName	保存在本地的附近名
	 * @param mode	是否为asc还是二进制，asc是字符文件，二进制为其他文件
	 * @return	true 成功 false 失败
	 */
	public boolean download(String remoteFileName,String localFileName,String mode)
	{
		try
		{
	    	// Probe first, so an unreachable host fails after at most 3 seconds and returns false
	    	// before any FTP work.
	    	if (!testFtpServer(3000))
	    	{
	    		return false;
	    	}
			ftpClient.connect(serverIP, port);
			// A rejected login becomes an IOException holding the server reply, which the outer
			// catch turns into false.
			if (!ftpClient.login(usrname, pwd)) throw new IOException(ftpClient.getReplyString());
			// Only "asc", in any case, selects ASCII; every other value, including null, selects
			// binary.
			if ("asc".equalsIgnoreCase(mode))
				ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
			else ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			File file = new File(localFileName);
			FileOutputStream out = new FileOutputStream(file);
			InputStream in = get(remoteFileName);
			byte[] aData = new byte[750];
			int k;
			// A read failure is kept rather than thrown at once, so the streams are still closed,
			// the transfer completed and the connection dropped before it is rethrown at the end.
			IOException readError = null;
		    try
		    {
		      while ((k = in.read(aData)) != -1)
		      {
		        out.write(aData, 0, k);
		      }
		    }
		    catch (java.io.IOException ioe)
		    {
		      readError = ioe;
		    }
		    try
		    {
		      in.close();
		      out.close();
		      // completePendingCommand reads the server's final reply for the transfer and must
		      // follow closing the data stream.
		      ftpClient.completePendingCommand();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    try
		    {
		      ftpClient.disconnect();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    // Errors while closing or disconnecting are ignored; only the read error turns the
		    // result into false.
		    if (readError != null) throw readError;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	public String[] list(String ftpPath)
	{
		// A null filter lists every name through the "*" pattern below.
		return list(ftpPath,null);
	}
	/**
	 * 列表
	 * @param ftpPath
	 * @return
	 */
	public String[] list(String ftpPath,String filterStr)
	{
		try
		{
	    	if (!testFtpServer(3000))
	    	{
	    		return null;
	    	}
			ftpClient.connect(serverIP, port);
			if (!ftpClient.login(usrname, pwd)) throw new IOException(ftpClient.getReplyString());
			ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
			// Listing is relative to ftpPath, so a missing directory fails the call with null.
			if (!ftpClient.changeWorkingDirectory(ftpPath)) throw new IOException(ftpClient.getReplyString());
			BufferedReader in = null;
			// A blank filter, such as "  ", counts as none and lists every name with "*".
			if (filterStr!=null && filterStr.trim().length()>0)
				in = new BufferedReader(new StringReader(String.join("\n", ftpClient.listNames(filterStr))));
			else
				in = new BufferedReader(new StringReader(String.join("\n", ftpClient.listNames("*"))));
			// Names are joined with newlines and read back line by line, e.g. {"a.txt","b.txt"}
			// gives two entries; an empty listing gives an empty array, not null.
			String fileMsg ="";
			ArrayList fileList = new ArrayList();
			while(fileMsg != null){
				fileMsg = in.readLine();
				if (fileMsg != null)fileList.add(fileMsg);
			}
			try
		    {
		      in.close();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    try
		    {
		      ftpClient.disconnect();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    String[] fileNames=new String[fileList.size()];
		    fileList.toArray(fileNames);
		    return fileNames;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	/**
	 * 执行服务器命令
	 * @param cmd
	 * @return
	 */
	public boolean executeCmd(String cmd)
	{
		try
		{
	    	if (!testFtpServer(3000))
	    	{
	    		return false;
	    	}
			ftpClient.connect(serverIP, port);
			if (!ftpClient.login(usrname, pwd)) throw new IOException(ftpClient.getReplyString());
			ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
			boolean bAction=true;
			ftpClient.sendCommand(cmd);
			// The reply's hundreds digit decides success: 250 gives 2 and succeeds, 550 gives 5
			// and fails.
			int ret= ftpClient.getReplyCode();
			if (ret/100!=2)
			{
				bAction=false;
			}
			try
		    {
		      ftpClient.disconnect();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    return bAction;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		
	}
	public boolean deleteFiles(String[] remoteFileNames)
	{
		try
		{
	    	if (!testFtpServer(3000))
	    	{
	    		return false;
	    	}
			ftpClient.connect(serverIP, port);
			if (!ftpClient.login(usrname, pwd)) throw new IOException(ftpClient.getReplyString());
			ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
			boolean bAction=true;
			// Deletes in order and stops at the first non-2xx reply; files deleted before it stay
			// deleted and the call returns false.
			for (int i=0 ; i<remoteFileNames.length ; i++)
			{
				ftpClient.sendCommand("DELE "+remoteFileNames[i]);
				int ret= ftpClient.getReplyCode();
				if (ret/100!=2)
				{
					bAction=false;
					break;
				}
			}
			try
		    {
		      ftpClient.disconnect();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    return bAction;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		
	}
	/**
	 * 一次下载多个文件
	 * @param remoteFileNames	远程附件名数组
	 * @param localFileNames	保存在本地的附近名数组
	 * @param mode	是否为asc还是二进制，asc是字符文件，二进制为其他文件
	 * @return	true 成功 false 失败
	 */
	public boolean download(String[] remoteFileNames,String[] localFileNames,String mode)
	{
		try
		{
	    	if (!testFtpServer(3000))
	    	{
	    		return false;
	    	}
			if (remoteFileNames==null )
				return false;
			// Without local names, each file is saved in the process working directory under the
			// part after the last slash: "/home/a/b.txt" gives "b.txt", and a name without a slash
			// is kept whole.
			if (localFileNames==null)
			{
				localFileNames=new String[remoteFileNames.length];
				for (int i=0 ; i<localFileNames.length ; i++)
				{
					int index=remoteFileNames[i].lastIndexOf("/");
					localFileNames[i]=remoteFileNames[i].substring(index+1);
				}
			}
			ftpClient.connect(serverIP, port);
			if (!ftpClient.login(usrname, pwd)) throw new IOException(ftpClient.getReplyString());
			if ("asc".equalsIgnoreCase(mode))
				ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
			else ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			IOException readError = null;
			// localFileNames must be at least as long as remoteFileNames; a shorter array ends the
			// call in the catch with false.
			for (int i=0 ; i<remoteFileNames.length ; i++)
			{
				final String localFileName=localFileNames[i];
				final String remoteFileName=remoteFileNames[i];
				File file = new File(localFileName);
				FileOutputStream out = new FileOutputStream(file);
				InputStream in = get(remoteFileName);
				byte[] aData = new byte[750];
				int k;
			    try
			    {
			      while ((k = in.read(aData)) != -1)
			      {
			        out.write(aData, 0, k);
			      }
			    }
			    catch (java.io.IOException ioe)
			    {
			      // A failed read does not stop the loop; later files are still fetched and only
			      // the last error kept is rethrown after disconnecting, making the whole call
			      // false.
			      readError = ioe;
			    }
			    try
			    {
			      in.close();
			      out.close();
			      ftpClient.completePendingCommand();
			    }
			    catch (java.io.IOException ioe)
			    {
			    	
			    }
			}
		    try
		    {
		      ftpClient.disconnect();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    if (readError != null) throw readError;
		   return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		
	}
	/**
	 * 一次只能下载一个文件
	 * @param remoteFileName	远程附件名称
	 * @param mode	是否为asc还是二进制，asc是字符文件，二进制为其他文件
	 * @return	对应的数据内容
	 */
	public byte[] download(String remoteFileName,String mode)
	{
		try
		{
	    	if (!testFtpServer(3000))
	    	{
	    		return null;
	    	}
			ftpClient.connect(serverIP, port);
			if (!ftpClient.login(usrname, pwd)) throw new IOException(ftpClient.getReplyString());
			if ("asc".equalsIgnoreCase(mode))
				ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
			else ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// The whole file is buffered in memory, so its size is bounded by the heap.
			InputStream in = get(remoteFileName);
		    ByteArrayOutputStream recv=new ByteArrayOutputStream();
		    byte[] aRecv=new byte[512];
		    Exception readError=null;
		    while (true)
		    {
		    	int dataSize=-1;
		    	try
		    	{
		    		// A negative count from read ends the loop; a read that throws ends it as a
		    		// failure.
		    		dataSize=in.read(aRecv);
		    		if (dataSize<0)
		    			break;
		    		recv.write(aRecv,0,dataSize);
		    	}
		    	catch(Exception ex)
		    	{
		    		readError=ex;
		    		break;
		    	}
		    }
		    // Closing and completing failures are swallowed so the buffered data and any read
		    // error still reach the checks below.
		    try{in.close();ftpClient.completePendingCommand();}catch(Exception ex){};
			try{recv.close();}catch(Exception ex){};
			// The bytes are taken before the error check, but a read error still discards them and
			// returns null.
			byte[] aData=recv.toByteArray();
			try
			{
				ftpClient.disconnect();
			}
			catch(IOException ex)
			{
				
			}
			if (readError!=null) throw readError;
			return aData;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		
	}
	/**
	 * 上传任何二进制文件
	 * @param where	上传到远程哪个文件夹
	 * @param remoteFileName	上传的文件名称
	 * @param uploadData	上传的数据内容
	 * @param mode	是否为asc还是二进制，asc是字符文件，二进制为其他文件
	 * @return
	 */
	public boolean upload(String where,String remoteFileName,byte[] uploadData,String mode)
	{
		try
		{
	    	if (!testFtpServer(3000))
	    	{
	    		return false;
	    	}
			ftpClient.connect(serverIP, port);
			if (!ftpClient.login(usrname, pwd)) throw new IOException(ftpClient.getReplyString());
			// remoteFileName is resolved inside where, since the directory is changed before the
			// store.
			if (!ftpClient.changeWorkingDirectory(where)) throw new IOException(ftpClient.getReplyString());
			if ("asc".equalsIgnoreCase(mode))
				ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
			else ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			OutputStream out = put(remoteFileName);
			IOException writeError = null;
		    // Write, close and complete run in one try, so a write failure skips the completion
		    // and is rethrown after disconnect.
		    try
		    {
		      out.write(uploadData);
		      out.close();
		      ftpClient.completePendingCommand();
		    }
		    catch (java.io.IOException ioe)
		    {
		      writeError = ioe;
		    }
		    
		    try
		    {
		      ftpClient.disconnect();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    if (writeError != null) throw writeError;
		    return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		    
	}
	/**
	 * 一次只能上传传一个文件
	 * @param where	上传到远程哪个文件夹
	 * @param fileName	上传的文件名称(全路径)
	 * @param remoteName 远程文件名(如果是null或空，则以本地文件名作为远程文件名)
	 * @param mode	是否为asc还是二进制，asc是字符文件，二进制为其他文件
	 * @return
	 */
	public boolean upload(String where,String fileName,String remoteName,String mode)
	{
		try
	    {
			if (!testFtpServer(3000))
	    	{
	    		return false;
	    	}
			ftpClient.connect(serverIP, port);
			if (!ftpClient.login(usrname, pwd)) throw new IOException(ftpClient.getReplyString());
			if (!ftpClient.changeWorkingDirectory(where)) throw new IOException(ftpClient.getReplyString());
			if ("asc".equalsIgnoreCase(mode))
				ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
			else ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// Backslashes become slashes so the last-slash split also works on Windows paths:
			// c:\temp\a.txt gives the remote name "a.txt".
			fileName=ExtString.replace(fileName,"\\", "/");
			File file = new File(fileName);
			FileInputStream in = new FileInputStream(file);
			int index=fileName.lastIndexOf("/");
			String remoteFileName=remoteName;
			if (remoteFileName==null || remoteFileName.trim().equals(""))
				remoteFileName=fileName.substring(index+1);
			OutputStream out = put(remoteFileName);
			final int byteSize=750;
			ByteArrayOutputStream kp=null;
			byte[] aData = new byte[byteSize];
			int k;
			IOException copyError = null;
		    try
		    {
		      while ((k = in.read(aData)) != -1)
		      {
		        out.write(aData, 0, k);
		      }
		    }
		    catch (java.io.IOException ioe)
		    {
		      copyError = ioe;
		    }
		    try
		    {
		      in.close();
		      out.close();
		      ftpClient.completePendingCommand();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    try
		    {
		      ftpClient.disconnect();
		    }
		    catch (java.io.IOException ioe)
		    {
		    	
		    }
		    if (copyError != null) throw copyError;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 一次只能上传传一个文件
	 * @param where	上传到远程哪个文件夹
	 * @param fileName	上传的文件名称
	 * @param mode	是否为asc还是二进制，asc是字符文件，二进制为其他文件
	 * @return
	 */
	public boolean upload(String where,String fileName,String mode)
	{
		// An empty remote name makes the full upload use the local file's own name.
		return upload(where,fileName,"",mode);
	}
	public boolean upload(String where,String fileName)
	{
		// "bin" is not "asc", so this uploads in binary mode.
		return upload(where,fileName,"bin");
	}
	public boolean upload(String where,String remoteFileName,byte[] uploadData)
	{
		return upload(where,remoteFileName,uploadData,"bin");
	}
	public static void main(String[] args) 
	{
		try
		{
			// The server, account and files come from system properties, with the fixed defaults.
			String ftpServerAddr=System.getProperty("ftp.host","10.238.29.43");
			String pwd=System.getProperty("ftp.pwd","<password>");
			String usrName=System.getProperty("ftp.user","wls1");
			// Integer.getInteger reads the ftp.port property as a number and falls back to 21 when
			// it is absent or not numeric.
			DKFtpClient client=new DKFtpClient(ftpServerAddr,Integer.getInteger("ftp.port",21).intValue(),usrName,pwd);
			// Uploads one file, then downloads another; the boolean results are not checked.
			client.upload(System.getProperty("ftp.dir","/home/wls1/temp"), System.getProperty("ftp.upload","c:\\windows\\system.ini"));
			client.download(System.getProperty("ftp.download","/home/wls1/temp/NumberToVox.c"), System.getProperty("ftp.save","d:\\temp\\NumberToVox.c"),"bin");
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	
	}

}

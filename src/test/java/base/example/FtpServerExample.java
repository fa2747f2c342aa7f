/*
 * Starts an embedded Apache FtpServer on the loopback address with one user who may write in the
 * given home folder. It returns the running server so a caller can stop it.
 */
package base.example;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An FTP server for DKFtpClient (Apache FtpServer, embedded) on 127.0.0.1, with one user whose home
 * folder is made if missing. Start: java ... base.example.FtpServerExample port user password home
 */
public class FtpServerExample {
	public static FtpServer start(int port, String sUser, String sPwd, File home) throws Exception {
		// mkdirs creates missing parent folders and does nothing if the folder exists; its result
		// is not checked.
		home.mkdirs();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(sUser);
		user.setPassword(sPwd);
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets the user upload, delete and make folders under the home directory.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(user);
		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// Arguments are port, user name, password and home folder path; a missing one throws
		// ArrayIndexOutOfBoundsException.
		start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
		System.out.println("FTP server listening on 127.0.0.1:" + args[0]);
	}
}

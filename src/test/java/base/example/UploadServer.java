/*
 * Starts an embedded Jetty server with two POST servlets on one session-enabled context. Each
 * request first stores its session in CommonMap for the handling thread, then parses its input and
 * writes a plain-text report. start creates the folder, registers both servlets, starts the server
 * and returns it so the caller can stop it.
 */
package base.example;

import base.name_map.CommonMap;
import base.util.SetDataBean;
import base.util.TUpload;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Example web application in Jetty: /upload parses a multipart form with TUpload and saves its files
 * into the folder given at start; /bean fills a Person from the request parameters with SetDataBean;
 * both keep the request's session for their thread in CommonMap and report what they got as text.
 * Start: java ... base.example.UploadServer [port] [folder], default 18081 target/uploads
 */
public class UploadServer {
	/**
	 * Filled by SetDataBean in /bean, which reads these private fields directly because the class
	 * is nested.
	 */
	public static class Person {
		private String name;
		private int age;
		private Date birthday;
	}

	public static Server start(int port, final File folder) throws Exception {
		folder.mkdirs();
		// Sessions are enabled here because both servlets call request.getSession().
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
				CommonMap.create().setSession(request.getSession());
				TUpload upload = new TUpload(request);
				response.setContentType("text/plain;charset=UTF-8");
				PrintWriter out = response.getWriter();
				// This compares by identity, so it prints true only when CommonMap hands back the
				// very object stored for this thread.
				out.println("session=" + (CommonMap.create().getSession() == request.getSession()));
				out.println("total=" + upload.iGetTotalNum());
				String[] aFile = upload.GetFileNames();
				// A null from GetFileNames is treated like no files; each line is
				// name|size|type|content.
				for (int i = 0; aFile != null && i < aFile.length; i++)
					out.println("file=" + aFile[i] + "|" + upload.getFileSize(aFile[i]) + "|" + upload.getContentType(aFile[i]) + "|"
							+ upload.getContent(aFile[i]));
				// The fields to echo come from the request's own show parameters, not from
				// TUpload; when there are none, the array is empty and no field lines are printed.
				for (String sName : request.getParameterValues("show") == null ? new String[0] : request.getParameterValues("show")) {
					Object value = upload.GetValueByName(sName);
					// A field with several values comes back as String[] and is printed joined,
					// e.g. {a,b} as a,b.
					out.println("field=" + sName + "|" + (value instanceof String[] ? String.join(",", (String[]) value) : value));
				}
				// A separator is appended, so target/uploads becomes target/uploads/.
				out.println("saved=" + upload.bWriteFile(folder.getPath() + File.separator));
			}
		}), "/upload");
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
				CommonMap.create().setSession(request.getSession());
				Person person = new Person();
				boolean bSet = SetDataBean.setData(request, person);
				// Prints bSet|name|age|birthday millis or null|whether the stored session has the
				// same id.
				response.getWriter().println(bSet + "|" + person.name + "|" + person.age + "|" + (person.birthday == null ? null : person.birthday.getTime()) + "|"
						+ (CommonMap.create().getSession().getId().equals(request.getSession().getId())));
			}
		}), "/bean");
		Server server = new Server(port);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// No arguments gives port 18081 and target/uploads; a non-numeric port makes parseInt
		// throw.
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18081, new File(args.length > 1 ? args[1] : "target/uploads"));
	}
}

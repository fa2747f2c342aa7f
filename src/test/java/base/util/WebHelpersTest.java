/*
 * Starts the UploadServer example on Jetty at port 18081, saving uploads to target/uploads-test,
 * and posts to its /upload and /bean pages. post() sends raw bytes with a given content type and
 * returns the reply as UTF-8, and multipart() builds a body with the boundary XyZ. Replies are
 * line-based text compared exactly, so the expected lines follow what those pages print.
 */
package base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import base.example.UploadServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** TUpload, SetDataBean and CommonMap's session in the example web application on Jetty. */
public class WebHelpersTest {
	private static Server server;
	private static final File FOLDER = new File("target/uploads-test");

	@BeforeClass
	public static void start() throws Exception {
		server = UploadServer.start(18081, FOLDER);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String post(String sPath, String sContentType, byte[] aBody) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:18081" + sPath).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", sContentType);
		try (OutputStream out = con.getOutputStream()) {
			out.write(aBody);
		}
		return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Each part is {name, value} for a field or {name, content, file name, content type} for a
	 * file; file names are sent behind C:\dir\, and the expected replies show only the bare name.
	 */
	private static byte[] multipart(String[][] aaPart) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] aPart : aaPart) {
			String sHead = "--XyZ\r\nContent-Disposition: form-data; name=\"" + aPart[0] + "\""
					+ (aPart.length > 2 ? "; filename=\"C:\\dir\\" + aPart[2] + "\"\r\nContent-Type: " + aPart[3] : "") + "\r\n\r\n";
			body.writeBytes(sHead.getBytes(StandardCharsets.UTF_8));
			body.writeBytes(aPart[1].getBytes(StandardCharsets.UTF_8));
			body.writeBytes("\r\n".getBytes());
		}
		body.writeBytes("--XyZ--\r\n".getBytes());
		return body.toByteArray();
	}

	@Test
	public void multipartFilesAndFieldsAreParsedAndSaved() throws Exception {
		byte[] aBody = multipart(new String[][] { { "f1", "hello\r\nworld", "a.txt", "text/plain" },
				{ "f2", "%PDF-1.4", "b.pdf", "application/pdf" }, { "title", "中文标题" }, { "tag", "x" }, { "tag", "y" },
				{ "f3", "", "empty.txt", "text/plain" } });
		String sReply = post("/upload?show=title&show=tag", "multipart/form-data; boundary=XyZ", aBody);
		// total matches the request length, and each file is name|size|type|content, so a.txt's 12
		// bytes "hello\r\nworld" split across two lines. The repeated tag joins as x,y, and the
		// empty file is still saved with length 0.
		assertArrayEquals(new String[] { "session=true", "total=" + aBody.length,
				"file=a.txt|12|text/plain|hello", "world", "file=b.pdf|8|application/pdf|%PDF-1.4",
				"file=empty.txt|0|text/plain|", "field=title|中文标题", "field=tag|x,y", "saved=true" }, sReply.split("\r?\n"));
		assertEquals("hello\r\nworld", new String(Files.readAllBytes(new File(FOLDER, "a.txt").toPath())));
		assertEquals(0, new File(FOLDER, "empty.txt").length());
	}

	@Test
	public void nonMultipartPostIsNotParsed() throws Exception {
		// A form post is not parsed as multipart: field a reads null and nothing is saved, while
		// total=3 is the length of "a=1".
		assertEquals("session=true\ntotal=3\nfield=a|null\nsaved=false\n",
				post("/upload?show=a", "application/x-www-form-urlencoded", "a=1".getBytes()));
	}

	@Test
	public void requestParametersFillABeanAndTheSessionIsKeptForTheThread() throws Exception {
		// The upper-case AGE and the spaces around 42 still give age 42, and the birthday is
		// compared as the millisecond value DateTime.getDate returns.
		String sReply = post("/bean", "application/x-www-form-urlencoded", "name=Li&AGE=+42+&birthday=2020/01/02 03:04:05".getBytes());
		assertEquals("true|Li|42|" + DateTime.getDate("2020/01/02 03:04:05").getTime() + "|true", sReply.trim());
		// A non-numeric age leaves 0; only the first ten characters, "true|Li|0|", are compared.
		assertEquals("true|Li|0|", post("/bean", "application/x-www-form-urlencoded", "name=Li&age=x&birthday=2020/01/02 03:04:05".getBytes())
				.substring(0, 10));
		// An unparseable birthday comes back null while the other fields are still filled.
		assertEquals("true|Li|7|null|true", post("/bean", "application/x-www-form-urlencoded", "name=Li&age=7&birthday=bad".getBytes()).trim());
	}
}

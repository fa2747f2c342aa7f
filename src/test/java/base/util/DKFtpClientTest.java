/*
 * Starts an FTP server from FtpServerExample on port 2121, user tester rooted at target/ftp-home,
 * and runs DKFtpClient against it. The tests cover uploads from a file and from bytes, downloads
 * to bytes and to files, listing with and without a pattern, deletes, raw commands and failure
 * cases. start() creates the in folder and the local folder and removes "made" so the MKD check
 * starts without it. JUnit builds a new instance per test method, so each test gets its own
 * client.
 */
package base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.example.FtpServerExample;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** DKFtpClient against an embedded Apache FtpServer on port 2121. */
public class DKFtpClientTest {
	private static FtpServer server;
	private static final File HOME = new File("target/ftp-home");
	private static final File LOCAL = new File("target/ftp-local");
	private final DKFtpClient client = new DKFtpClient("127.0.0.1", 2121, "tester", "secret");

	@BeforeClass
	public static void start() throws Exception {
		new File(HOME, "in").mkdirs();
		new File(HOME, "made").delete();
		LOCAL.mkdirs();
		server = FtpServerExample.start(2121, "tester", "secret", HOME);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void uploadFromFileNameAndBytesThenDownload() throws Exception {
		File local = new File(LOCAL, "report.txt");
		Files.write(local.toPath(), "line1\r\nline2\r\n".getBytes());
		assertTrue(client.upload("/in", local.getPath()));
		assertTrue(client.upload("/in", local.getPath(), "copy.txt", "asc"));
		// Bytes including 0, 255 and CR LF; matching the stored file and the download shows that
		// binary transfers keep them unchanged.
		byte[] aData = { 0, 1, 2, (byte) 255, 13, 10 };
		assertTrue(client.upload("/in", "data.bin", aData));
		assertArrayEquals(aData, Files.readAllBytes(new File(HOME, "in/data.bin").toPath()));
		assertArrayEquals(aData, client.download("/in/data.bin", "bin"));
		File saved = new File(LOCAL, "saved.txt");
		// Downloaded in "bin", report.txt keeps the CR LF line ends it was uploaded with.
		assertTrue(client.download("/in/report.txt", saved.getPath(), "bin"));
		assertEquals("line1\r\nline2\r\n", new String(Files.readAllBytes(saved.toPath())));
		File a = new File(LOCAL, "a.bin"), b = new File(LOCAL, "b.txt");
		// Two remote files and two local paths, paired by index.
		assertTrue(client.download(new String[] { "/in/data.bin", "/in/copy.txt" }, new String[] { a.getPath(), b.getPath() }, "bin"));
		assertArrayEquals(aData, Files.readAllBytes(a.toPath()));
		assertTrue(new String(Files.readAllBytes(b.toPath())).startsWith("line1"));
	}

	@Test
	public void listWithAndWithoutFilterAndDelete() {
		assertTrue(client.upload("/in", "x1.log", "1".getBytes()));
		assertTrue(client.upload("/in", "x2.log", "2".getBytes()));
		assertTrue(client.upload("/in", "y.dat", "3".getBytes()));
		String[] aAll = client.list("/in");
		assertTrue(Arrays.asList(aAll).containsAll(Arrays.asList("x1.log", "x2.log", "y.dat")));
		String[] aLog = client.list("/in", "*.log");
		// Sorted so the comparison does not depend on the order the server lists names in.
		Arrays.sort(aLog);
		assertArrayEquals(new String[] { "x1.log", "x2.log" }, aLog);
		assertTrue(client.deleteFiles(new String[] { "/in/x1.log", "/in/x2.log" }));
		assertFalse(new File(HOME, "in/x1.log").exists());
		// One missing file makes the whole call return false, even though y.dat exists.
		assertFalse(client.deleteFiles(new String[] { "/in/y.dat", "/in/none.dat" }));
		assertTrue(client.executeCmd("MKD /made"));
		assertTrue(new File(HOME, "made").isDirectory());
		// executeCmd returns false when the server refuses the command, here removing a missing
		// directory.
		assertFalse(client.executeCmd("RMD /no-such-dir"));
	}

	@Test
	public void wrongPasswordMissingFileAndDeadServer() {
		DKFtpClient wrong = new DKFtpClient("127.0.0.1", 2121, "tester", "wrong");
		// With a wrong password, upload returns false and list returns null.
		assertFalse(wrong.upload("/in", "w.bin", new byte[] { 1 }));
		assertNull(wrong.list("/in"));
		assertNull(client.download("/in/missing.bin", "bin"));
		assertFalse(client.download("/in/missing.bin", new File(LOCAL, "m.bin").getPath(), "bin"));
		assertNull(client.list("/no-such-dir"));
		// With a 1000 timeout, testFtpServer is true for the running server and false for port 1.
		assertTrue(client.testFtpServer(1000));
		assertFalse(new DKFtpClient("127.0.0.1", 1, "tester", "secret").testFtpServer(1000));
	}
}

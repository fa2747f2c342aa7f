/*
 * Stand-in for the remote HTTP service system that HttpCallService and HttpClient post to (it can't
 * be had). A small JDK HTTP server:
 * - under /service it reads what HttpCallService sends (address?ASY_FLAG=..&FLAG=..&BODY=..&SERVICE_NAME=..,
 *   BODY cells URL-encoded in GB2312, fields split by \u0001 and records by \u0002) and answers
 *   code\u0003detail\u0003record count\u0003record\u0003records: the record is {SERVICE_NAME, FLAG,
 *   ASY_FLAG} and the records are the body's rows; without a service name the code is 100003;
 * - under any other path it answers a request (HttpClient's XML, or a GET) with an XML
 *   operation_out naming the request's method, path, process_code and length.
 * Start: java ... remote.http.RemoteHttpSystem [port], default 18080.
 */
package remote.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteHttpSystem {
	private static final String FIELD = "\u0001", RECORD = "\u0002", PART = "\u0003";

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/service", exchange -> reply(exchange, service(read(exchange))));
		server.createContext("/", exchange -> reply(exchange, xml(exchange, read(exchange))));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("remote HTTP system listening on 127.0.0.1:" + port);
	}

	private static String read(HttpExchange exchange) throws java.io.IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		in.transferTo(data);
		return data.toString(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, String sReply) throws java.io.IOException {
		byte[] aReply = sReply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, aReply.length == 0 ? -1 : aReply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(aReply);
		out.close();
	}

	static String service(String sRequest) throws java.io.IOException {
		Map<String, String> params = new HashMap<>();
		for (String sPair : sRequest.substring(sRequest.indexOf('?') + 1).split("&")) {
			int index = sPair.indexOf('=');
			if (index > 0)
				params.put(sPair.substring(0, index), sPair.substring(index + 1));
		}
		String sName = params.getOrDefault("SERVICE_NAME", "").trim();
		if (sName.isEmpty())
			return "100003" + PART + "no SERVICE_NAME in the request" + PART + "0" + PART + PART;
		// every cell is followed by a field separator and every row by a record separator
		List<String> rows = new ArrayList<>();
		String[] aRow = params.getOrDefault("BODY", "").split(RECORD, -1);
		for (int i = 0; i < aRow.length - 1; i++) {
			List<String> fields = new ArrayList<>();
			String[] aCell = aRow[i].split(FIELD, -1);
			for (int j = 0; j < aCell.length - 1; j++)
				fields.add(URLDecoder.decode(aCell[j], "GB2312"));
			rows.add(String.join(FIELD, fields));
		}
		return "0" + PART + "service[" + sName + "] done" + PART + rows.size() + PART
				+ String.join(FIELD, sName, params.getOrDefault("FLAG", ""), params.getOrDefault("ASY_FLAG", ""))
				+ PART + String.join(RECORD, rows);
	}

	private static String xml(HttpExchange exchange, String sRequest) {
		int begin = sRequest.indexOf("<process_code>");
		int end = sRequest.indexOf("</process_code>");
		String sCode = begin >= 0 && end > begin ? sRequest.substring(begin + "<process_code>".length(), end) : "";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<operation_out>\r\n  <method>" + exchange.getRequestMethod()
				+ "</method>\r\n  <path>" + exchange.getRequestURI() + "</path>\r\n  <process_code>" + sCode
				+ "</process_code>\r\n  <request_length>" + sRequest.length() + "</request_length>\r\n</operation_out>";
	}
}

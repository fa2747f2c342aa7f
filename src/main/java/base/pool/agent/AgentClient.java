/*
 * Forwards pooled service calls to a remote agent over one reused TCP socket. init reads host and
 * port from the pool address and connects. doCall sends a head naming the service, waits for an
 * acknowledgment, then sends the body and reads back a Result. The other methods close, probe or
 * reopen the connection and lock or unlock the pool.
 */
package base.pool.agent;

import base.logger.SimpleLogger;
import base.pool.IPool;
import base.pool.imp.ServiceObject;
import base.util.Body;
import base.util.Head;
import base.util.IService;
import base.util.Result;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class AgentClient extends ServiceObject {
	static protected SimpleLogger logger = SimpleLogger
			.getInitLogger(AgentClient.class);

	String server;

	int port;

	Socket socket;

	InputStream in;

	OutputStream out;

	public AgentClient() {
		super();
	}

	/**
	 * Each stream is closed in its own try, so one failure does not leave the others open. Nulling
	 * the fields makes the next createSocket open a fresh connection.
	 */
	public void free() {
		try {
			in.close();
		} catch (Exception ex) {
		}
		try {
			out.close();
		} catch (Exception ex) {
		}
		try {
			socket.close();
		} catch (Exception ex) {
			logger.warn("", ex);
		}
		in = null;
		out = null;
		socket = null;
	}

	public void notifyConnectFail() {
		setStatus(2);

		logger.warn("connect is invalid");

		this.pool.lockAllService();
	}

	public void notifyConnectRestore() {
		if (this.socket != null && !this.socket.isClosed()) {
			try {
				this.in.close();
			} catch (Exception ex) {
			}
			try {
				this.out.close();
			} catch (Exception ex) {
			}
			try {
				this.socket.close();
			} catch (Exception ex) {
			}
			this.socket = null;
		}
		// Reconnect failures are swallowed, so the status is reset and the pool unlocked even if
		// no socket could be opened.
		try{
			createSocket();
		} catch (Exception ex) {
		}
		setStatus(0);

		logger.warn("connect is success restored");

		this.pool.unlockPool();
	}

	/**
	 * Probes reachability with a throwaway socket that is closed at once, leaving the shared
	 * socket and streams untouched. On failure every service in the pool is locked.
	 */
	public boolean testService() {
		Socket socket = null;
		try {
			int time_out = this.pool.getGetConnectTimeOut();
			// Timeouts below one second are raised to 1000 ms, so a configured 300 becomes 1000.
			// The same clamp is applied before each socket operation.
			if (time_out < 1000) {
				time_out = 1000;
			}
			logger.info("test server[" + server + "," + port
					+ "]...");
			socket = AgentUtil.createSocket(server, port, time_out);
			socket.close();

			logger.info("success test server[" + server + ","
					+ port + "]");
			socket = null;
			return true;
		} catch (Exception ex) {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex0) {
			}
			logger.warn("test server[" + server + "," + port
					+ "] fail", ex);
			this.pool.lockAllService();
		}
		return false;
	}

	public void init(IPool pool) {
		this.setPool(pool);
		try {
			// The suffix gives parseUrl a path. Index 1 of its result is taken as the host and
			// index 2 as the port. Any parse or connect failure locks the whole pool.
			String[] aData = AgentUtil.parseUrl(pool.getAddr() + "/anyservice");

			server = aData[1];
			port = Integer.parseInt(aData[2].trim());

			createSocket();
		} catch (Exception ex) {
			logger.error("", ex);
			pool.lockPool();
		}
	}

	/**
	 * Connects only when there is no socket or the old one is closed, then rebinds in and out, so
	 * callers can invoke it before every use.
	 */
	private Socket createSocket() throws Exception {
		if ((this.socket == null) || this.socket.isClosed()) {
			int time_out = this.pool.getGetConnectTimeOut();
			if (time_out < 1000) {
				time_out = 1000;
			}
			logger.info("create socket to connect [" + server + ","
					+ port + "]...");
			this.socket = AgentUtil.createSocket(server, port, time_out);

			logger.info("success create socket to connect ["
					+ server + "," + port + "]");

			socket.setKeepAlive(true);

			in = socket.getInputStream();
			out = socket.getOutputStream();
		}
		return this.socket;
	}

	protected boolean doCall() {
		try {
			this.createSocket();
			logger.info("send request to [" + server + "," + port
					+ "]...");
			if (this.head == null) {
				this.head = new Head();
			}
			head.otherFlag = sServiceName;
			// A failed head write is retried once on a newly created socket. A second failure
			// reaches the outer catch and returns false.
			try {
				AgentUtil.writeObjectBySocket(this.socket, this.out, this.head,
						false);
			} catch (Exception e) {
				this.socket = null;
				createSocket();
				AgentUtil.writeObjectBySocket(this.socket, this.out, this.head,
						false);
			}

			logger.info("success send request to [" + server + ","
					+ port + "]");

			if (this.body == null) {
				this.body = new Body();
			}
			int time_out = this.pool.getGetConnectTimeOut();
			if (time_out < 1000) {
				time_out = 1000;
			}
			Object echoObject = AgentUtil.readObjectBySocket(this.socket,
					this.in, time_out, false);

			if (echoObject != null) {
				logger.info("recv response from [" + server + ","
						+ port + "]=[" + echoObject + "]");
			} else {
				logger.warn("recv response from [" + server + ","
						+ port + "],recv data is null");
			}
			// The server must answer the head with ECHO_OK, compared case-insensitively. Anything
			// else, including null, drops the socket and records result code -1.
			if ((echoObject == null)
					|| AgentUtil.ECHO_OK.equalsIgnoreCase((String) echoObject) == false) {

				try {
					this.socket.close();
					this.socket = null;
				} catch (Exception ex2) {
				}

				logger
						.warn("server response not unknown service named["
								+ sServiceName + "]");
				result = new Result();
				result.result_code = -1;
				result.result_detail = "server response not unknown service named["
						+ sServiceName + "]";
				result.result_desc = result.result_detail;
				return false;
			}
			logger.info("send remote call to [" + server + ","
					+ port + "]...");
			try {
				AgentUtil.writeObjectBySocket(this.socket, this.out, body,
						false);
			} catch (Exception ex3) {
				logger.error("", ex3);
				result = new Result();
				result.result_code = -1;
				result.result_desc = ex3.toString();
				result.result_detail = result.result_desc;
				this.socket = null;
				return false;
			}
			time_out = this.pool.getCallTimeout();
			if (time_out < 1000) {
				time_out = 1000;
			}
			boolean keepAlive = this.pool.getKeepAlive();

			try {
				Object obj = AgentUtil.readObjectBySocket(this.socket, this.in,
						time_out, !keepAlive);
				logger.info("success recv return object from ["
						+ server + "," + port + "]");
				this.result = (Result) obj;
			} catch (Exception ex1) {
				logger.error("", ex1);
				result = new Result();
				result.result_code = -1;
				result.result_desc = ex1.toString();
				result.result_detail = result.result_desc;
			}
			// A failed result read still returns true, with result holding code -1 and the
			// exception text.
			return true;
		} catch (Exception ex) {
			logger.warn(ex);
			return false;
		}
	}

	public IService doCreate(IPool pool) {
		this.init(pool);
		return this;
	}

	public String[] getServiceNames() {
		return null;
	}
}

/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

import bea.jolt.SecurityContext;

/**
 * Connections to the application addresses, from minConn up to maxConn: a connection is opened on
 * the first primary address that answers, else on the first failover address that does.
 */
public class SessionPool extends Factory {
	private final String[] appAddr;
	private final String[] failOverAddr;
	private final int minConn;
	private final int maxConn;
	private final UserInfo user;
	private final boolean propagateSecurityContext;
	private final SecurityContext securityContextClass;
	private final Connection[] connections;
	private boolean suspended = false;

	protected SessionPool(String[] appAddr, String[] failOverAddr, int minConn, int maxConn, UserInfo user, boolean monitor,
			boolean propagateSecurityContext, SecurityContext securityContextClass) {
		this.appAddr = appAddr;
		this.failOverAddr = failOverAddr == null ? new String[0] : failOverAddr;
		this.minConn = minConn;
		this.maxConn = maxConn;
		this.user = user;
		this.propagateSecurityContext = propagateSecurityContext;
		this.securityContextClass = securityContextClass;
		connections = new Connection[maxConn];
		for (int i = 0; i < minConn; i++)
			connections[i] = open();
	}

	/** A new connection, or null when no address answers. */
	private Connection open() {
		for (String[] aAddr : new String[][] { appAddr, failOverAddr }) {
			for (String sAddr : aAddr) {
				try {
					Connection con = new Connection();
					con.init(sAddr, user);
					con.setResultFactory(this);
					return con;
				} catch (RuntimeException ex) {
				}
			}
		}
		return null;
	}

	/** The number of connections that are alive. */
	synchronized int getAliveConnections() {
		int count = 0;
		for (Connection con : connections)
			if (con != null && con.isAlive())
				count++;
		return count;
	}

	private synchronized Connection acquire() {
		if (suspended)
			throw new SessionPoolException("session pool is suspended");
		Connection idle = null;
		for (int i = 0; i < connections.length; i++) {
			if (connections[i] == null || !connections[i].isAlive()) {
				if (connections[i] != null)
					connections[i].terminate();
				connections[i] = open();
			}
			if (connections[i] != null && (idle == null || connections[i].getBusyCount() < idle.getBusyCount()))
				idle = connections[i];
		}
		if (idle == null)
			throw new SessionPoolException("no connection to " + String.join(",", appAddr));
		idle.addBusyCount(1);
		return idle;
	}

	public Result call(String service, DataSet input, Transaction tran) {
		Connection con = acquire();
		try {
			return con.call(service, input, tran, null, null);
		} finally {
			synchronized (this) {
				con.addBusyCount(-1);
			}
		}
	}

	/** Closes every connection; the pool takes no more calls. */
	public synchronized void stop() {
		suspended = true;
		for (Connection con : connections)
			if (con != null)
				con.terminate();
	}

	protected boolean useException() {
		return false;
	}

	protected Result newResult(int capacity) {
		return new Result(capacity);
	}

	protected DataSet newDataSet(int capacity, boolean forService) {
		return new DataSet(capacity, forService);
	}

	public int getMaxConnections() {
		return maxConn;
	}

	public int getMinConn() {
		return minConn;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public boolean propagateSecurityContext() {
		return propagateSecurityContext;
	}

	public SecurityContext getSecurityContextClass() {
		return securityContextClass;
	}

	public String[] getAppAddr() {
		return appAddr;
	}

	public String[] getFailOverAddr() {
		return failOverAddr;
	}

	public UserInfo getUser() {
		return user;
	}

	public synchronized Connection getConnection(int index) {
		return index < connections.length ? connections[index] : null;
	}
}

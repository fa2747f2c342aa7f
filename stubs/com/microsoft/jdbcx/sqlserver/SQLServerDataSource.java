/*
 * Stand-in for the SQL Server 2000 JDBC driver's DataSource (not served by any registry).
 * It hands every connection on to H2's client at jdbc:h2:tcp://serverName:portNumber/./databaseName
 * in MODE=MSSQLServer; an H2 TCP server started on that host and port plays the SQL Server.
 */
package com.microsoft.jdbcx.sqlserver;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class SQLServerDataSource implements DataSource {
	private String serverName = "localhost";
	private int portNumber = 1433;
	private String databaseName = "";
	private String user = "";
	private String password = "";
	private int loginTimeout = 0;
	private PrintWriter logWriter = null;

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		return getConnection(user, password);
	}

	public Connection getConnection(String username, String password) throws SQLException {
		// The timeout is set on DriverManager, so it holds JVM-wide for every driver's later
		// logins, not only for this data source; the default 0 means no time limit.
		DriverManager.setLoginTimeout(loginTimeout);
		return DriverManager.getConnection("jdbc:h2:tcp://" + serverName + ":" + portNumber + "/./" + databaseName
				+ ";MODE=MSSQLServer", username, password);
	}

	public PrintWriter getLogWriter() {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) {
		logWriter = out;
	}

	public void setLoginTimeout(int seconds) {
		loginTimeout = seconds;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("not a wrapper");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}

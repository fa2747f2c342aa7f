/*
 * Stand-in for the part of the Oracle database server that its replacement, H2 in Oracle mode,
 * lacks. A JDBC driver for URLs jdbc:oracle-server:<H2 URL without jdbc:>, named by
 * jndi/OracleDS.properties; it opens the H2 connection and wraps it so that
 * - an anonymous block "begin <stmt>; <stmt>; ... end;" of plain DML statements (optionally with
 *   commit; / rollback; and the handler "exception when others then rollback; raise;") runs its
 *   statements in order on the same connection, each with its own share of the block's ? parameters;
 *   declare blocks and any other procedural code are refused with an SQLException;
 * - the prepared statements it makes are also oracle.jdbc.OraclePreparedStatements with Oracle
 *   update batching: after setExecuteBatch(n) executeUpdate queues rows and sends them every n,
 *   sendBatch sends the rest.
 */
package oracle_server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OraclePreparedStatement;

public class OracleServerDriver implements Driver {
	private static final String PREFIX = "jdbc:oracle-server:";
	private static final Pattern HANDLER = Pattern.compile(
			"(?is)(.*)\\bexception\\s+when\\s+others\\s+then\\s+rollback\\s*;\\s*raise\\s*;\\s*");
	private static final Pattern DML = Pattern.compile("(?is)(insert|update|delete|merge)\\b.*");

	static {
		try {
			DriverManager.registerDriver(new OracleServerDriver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Connection con = DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length()), info);
		return (Connection) wrap(Connection.class, (proxy, method, args) -> {
			String sName = method.getName();
			if (args != null && args.length > 0 && args[0] instanceof String) {
				String sql = (String) args[0];
				if (sName.equals("prepareStatement") && isBlock(sql))
					return new Block(con, sql, con.createStatement()).proxy(PreparedStatement.class);
				if (sName.equals("prepareStatement"))
					return new Batch((PreparedStatement) invoke(con, method, args)).proxy();
			}
			if (sName.equals("createStatement"))
				return new Block(con, null, (Statement) invoke(con, method, args)).proxy(Statement.class);
			return invoke(con, method, args);
		});
	}

	/** A proxy of the interface; it equals only itself, so it can be a key, as the timeout monitor uses it. */
	private static Object wrap(Class type, InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleServerDriver.class.getClassLoader(), new Class[] { type },
				(proxy, method, args) -> method.getName().equals("equals") && method.getParameterCount() == 1
						? (Object) (proxy == args[0]) : handler.invoke(proxy, method, args));
	}

	/** Hands a call on to the H2 object, by the method's signature where its interface is Oracle's. */
	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			if (!method.getDeclaringClass().isInstance(target))
				method = target.getClass().getMethod(method.getName(), method.getParameterTypes());
			return method.invoke(target, args);
		} catch (NoSuchMethodException ex) {
			throw new SQLFeatureNotSupportedException(method.getName() + " is not served by the Oracle server's stand-in");
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
	}

	private static boolean isBlock(String sql) {
		String sLower = sql.trim().toLowerCase();
		return sLower.startsWith("begin") || sLower.startsWith("declare");
	}

	/** Splits at the character c outside quotes; with c = '?' the pieces count the parameters. */
	private static List<String> split(String sql, char c) {
		List<String> list = new ArrayList<>();
		char quote = 0;
		int iStart = 0;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (quote != 0) {
				if (ch == quote)
					quote = 0;
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == c) {
				list.add(sql.substring(iStart, i));
				iStart = i + 1;
			}
		}
		list.add(sql.substring(iStart));
		return list;
	}

	/** A statement that runs blocks: the prepared block, or a plain Statement's block texts. */
	private static class Block implements InvocationHandler {
		private final Connection con;
		private final String sql;
		private final Statement target;
		private final TreeMap<Integer, Object[]> mParams = new TreeMap<>();
		private volatile Statement current = null;

		Block(Connection con, String sql, Statement target) {
			this.con = con;
			this.sql = sql;
			this.target = target;
		}

		Object proxy(Class type) {
			return wrap(type, this);
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String sName = method.getName();
			if (sql != null && sName.startsWith("set") && args != null && args.length > 1 && args[0] instanceof Integer) {
				mParams.put((Integer) args[0], new Object[] { method, args });
				return null;
			}
			if (sql != null && sName.equals("clearParameters")) {
				mParams.clear();
				return null;
			}
			if (sName.startsWith("execute") && !sName.equals("executeBatch")) {
				String sBlock = args == null || args.length == 0 ? sql : (String) args[0];
				if (sBlock != null && isBlock(sBlock)) {
					run(sBlock);
					return sName.equals("execute") ? Boolean.FALSE : sName.equals("executeLargeUpdate") ? (Object) 0L : (Object) 0;
				}
			}
			if (sName.equals("cancel") && current != null)
				current.cancel();
			return OracleServerDriver.invoke(target, method, args);
		}

		private void run(String sBlock) throws SQLException {
			String sBody = sBlock.trim();
			if (!sBody.toLowerCase().startsWith("begin") || !sBody.toLowerCase().endsWith("end;"))
				throw new SQLException("PLS-00103: only begin ... end; blocks of plain statements are run here: " + sBlock);
			sBody = sBody.substring(5, sBody.length() - 4);
			Matcher matcher = HANDLER.matcher(sBody);
			boolean bHandler = matcher.matches();
			if (bHandler)
				sBody = matcher.group(1);
			List<String> lStatement = new ArrayList<>();
			for (String sStatement : split(sBody, ';')) {
				sStatement = sStatement.trim();
				if (sStatement.length() == 0)
					continue;
				if (!sStatement.equalsIgnoreCase("commit") && !sStatement.equalsIgnoreCase("rollback")
						&& !DML.matcher(sStatement).matches())
					throw new SQLException("PLS-00103: only plain DML, commit and rollback are run in a block here: " + sStatement);
				lStatement.add(sStatement);
			}
			List<Object[]> lParam = new ArrayList<>(mParams.values());
			int iParam = 0;
			try {
				for (String sStatement : lStatement) {
					if (sStatement.equalsIgnoreCase("commit")) {
						con.commit();
					} else if (sStatement.equalsIgnoreCase("rollback")) {
						con.rollback();
					} else {
						try (PreparedStatement ps = con.prepareStatement(sStatement)) {
							current = ps;
							int iCount = split(sStatement, '?').size() - 1;
							for (int i = 1; i <= iCount; i++) {
								if (iParam >= lParam.size())
									throw new SQLException("ORA-01008: not all variables bound");
								Object[] aCall = lParam.get(iParam++);
								Object[] args = ((Object[]) aCall[1]).clone();
								args[0] = i;
								OracleServerDriver.invoke(ps, (Method) aCall[0], args);
							}
							ps.executeUpdate();
						} catch (SQLException ex) {
							throw ex;
						} catch (Throwable ex) {
							throw new SQLException(ex);
						} finally {
							current = null;
						}
					}
				}
			} catch (SQLException ex) {
				if (bHandler)
					con.rollback();
				throw ex;
			}
		}
	}

	/** A prepared statement with Oracle update batching. */
	private static class Batch implements InvocationHandler {
		private final PreparedStatement target;
		private int iExecuteBatch = 1;
		private int iQueued = 0;

		Batch(PreparedStatement target) {
			this.target = target;
		}

		Object proxy() {
			return wrap(OraclePreparedStatement.class, this);
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String sName = method.getName();
			if (sName.equals("setExecuteBatch")) {
				iExecuteBatch = (Integer) args[0];
				return null;
			}
			if (sName.equals("getExecuteBatch"))
				return iExecuteBatch;
			if (sName.equals("sendBatch"))
				return send();
			if (sName.equals("executeUpdate") && args == null && iExecuteBatch > 1) {
				target.addBatch();
				return ++iQueued >= iExecuteBatch ? send() : 0;
			}
			return OracleServerDriver.invoke(target, method, args);
		}

		private int send() throws SQLException {
			int iSent = 0;
			if (iQueued > 0) {
				for (int iCount : target.executeBatch())
					iSent += Math.max(iCount, 0);
			}
			iQueued = 0;
			return iSent;
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}

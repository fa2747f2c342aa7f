/*
 * Runs SQL against a SQL Server database on behalf of the DBConnect base class. It builds a driver
 * data source from the inherited host, port, database name and pool credentials, then executes
 * updates, stored procedure calls and queries over the inherited connection con. doUpdate and
 * doQuery each trace the SQL, bind positional parameters given as pairs of value and type name,
 * register the statement with dbTimeOut before executing it, and remove the connection's monitor
 * after a run. Query rows and procedure cursor outputs are turned by getResult into string arrays
 * on a Result, with BLOB bytes kept apart. Failures are reported as result code 103004 (no
 * connection or statement) or 103003 (execution error) rather than thrown.
 */
package base.pool.dbpool_imp;

import base.logger.SimpleLogger;
import base.pool.Error_desc;
import base.util.DateTime;
import base.util.Result;

import com.microsoft.jdbc.base.BaseBlob;
import com.microsoft.jdbc.base.BaseClob;
import com.microsoft.jdbcx.sqlserver.SQLServerDataSource;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.sql.ROWID;

public class SqlServerDBConnect extends DBConnect {

	/**
	 * Shared by all instances; its debug level decides whether traceSql and the out-parameter type
	 * traces produce anything.
	 */
	protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(SqlServerDBConnect.class);// 日志处理
	// //静态变量
	private static final String BYTE_ARRAY_NAME = byte[].class.getName();

	public SqlServerDBConnect() {
		super();
	}

	/**
	 * A query that reads the server's current time needs no table, so it works as a light check
	 * that the connection answers.
	 */
	protected String doGetTestSql() {
		return "select getdate()";
	}

	/**
	 * Any exception while configuring the data source is logged as fatal and turned into a null
	 * return, so a caller must handle null instead of catching.
	 */
	protected DataSource doGetLocalDataSource() {
		try {
			SQLServerDataSource localDataSource = new SQLServerDataSource();
			localDataSource.setServerName(ipAddr);
			localDataSource.setPortNumber(iPort);
			localDataSource.setDatabaseName(sid);
			localDataSource.setUser(pool.getUsername());
			localDataSource.setPassword(pool.getPwd());
			// The pool's connect timeout is in milliseconds and the driver takes seconds, so it is
			// divided by 1000 with integer truncation: 15000 gives 15, and anything under 1000
			// gives 0.
			localDataSource.setLoginTimeout(((int) pool.getGetConnectTimeOut() / 1000));
			return localDataSource;
		} catch (Exception ex) {
			mLogger.fatal("ERROR CODE=103004," + this.getClass().getName() + " Error:", ex);
			return null;
		}
	}

	/**
	 * Wraps the text in the driver's own Clob type so doUpdate can bind it with setClob.
	 */
	private BaseClob createClob(String clobData) throws SQLException {
		return new BaseClob(clobData);
	}

	/**
	 * A null array gives a null Blob, so the parameter is later bound with setNull as a BLOB.
	 */
	private BaseBlob createBlob(byte[] aData) throws SQLException {
		return aData == null ? null : new BaseBlob(aData);
	}

	/**
	 * Writes a readable copy of the SQL with each placeholder replaced by a literal of its
	 * parameter; the copy goes only to the log and is never executed. Any error is caught and
	 * logged so tracing cannot stop the real statement.
	 */
	private void traceSql(String sql, Object[] aInputObject) {
		try {
			if (!mLogger.isDebugLevel()) { // 判断是否要跟踪
				return;
			}

			if (aInputObject != null) { // 准备输出sql
				StringBuffer sbLog = new StringBuffer();
				StringBuffer sbSql = new StringBuffer(sql);
				sbLog.append("execute sql,and it use prepare sql\r\n");
				sbLog.append("this sql params's number is [" + aInputObject.length + "]\r\n");
				sbLog.append("parse this sql=[");
				int index = 0;
				for (int i = 0; i < aInputObject.length; i++) {
					// Each parameter is an Object[] whose element 0 is the value and element 1 the
					// type name, the same layout doUpdate and doQuery read.
					Object[] aTemp = (Object[]) aInputObject[i];
					Object obj = aTemp[0];
					// If the SQL has fewer placeholders than parameters, the loop ends at the
					// first missing one and the rest are left out of the trace.
					index = sbSql.indexOf("?", index);
					if (index < 0) {
						break;
					}
					if (obj != null) {
						String type = (String) aTemp[1];
						// Type names containing Date become a to_date expression, names containing
						// String are quoted, other values use toString. Example: "a=? and b=?"
						// with (5, "int") and ("ab", "String") is logged as "a=5 and b='ab'".
						if (type != null && type.indexOf("Date") >= 0) {
							sbSql.replace(index, index + 1,
									"to_date('" + DateTime.format((Date) obj) + "','YYYY/MM/DD hh24:mi:ss')");
						} else if (type != null && type.indexOf("String") >= 0) {
							sbSql.replace(index, index + 1, "'" + obj.toString() + "'");
						} else {
							sbSql.replace(index, index + 1, obj.toString());
						}
					} else {
						sbSql.replace(index, index + 1, "null");
					}
					// The next search starts one character into the inserted text rather than back
					// at the start of the SQL.
					index = index + 1;
					if (index >= sbSql.length()) {
						break;
					}
				}
				sbLog.append(sbSql);
				sbLog.append("]");
				mLogger.debug(new String(sbLog));
			} else { // 直接输出sql
				mLogger.debug("execute sql=[" + sql + "]");
			}
		} catch (Exception ex) {
			mLogger.error("traceSql error", ex);
		}
	}

	/**
	 * Picks one of three paths: a CallableStatement when any parameter is typed OutParameter, a
	 * PreparedStatement for other parameter lists, and a plain Statement when aInputObject is
	 * null. A normal run commits; any exception rolls back and returns 103003.
	 */
	protected Result doUpdate(String sql, final Object[] aInputObject, int time_out) {
		traceSql(sql, aInputObject);
		// 定义变量
		Result result = new Result(); // 返回对象
		Statement st = null; // 执行对象
		CallableStatement cs = null; // 执行对象
		PreparedStatement ps = null; // 执行对象
		StringBuffer logSql = new StringBuffer(); // 调试跟踪日志
		// Set in the first pass below; it decides both whether prepareCall is used and whether
		// output parameters are read after execution.
		boolean bCp = false; // 是否执行存储过程
		try {
			if (con == null) {
				result.result_code = 103004;
				mLogger.fatal("ERROR CODE=103004," + Error_desc.getErrorDescByCode(result.result_code));
				result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
				result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
				return result;
			}

			// First pass, done before preparing the statement, rewrites the caller's array in
			// place: StringBuffer or clob entries get type "clob" and a Clob value, byte[] or blob
			// entries get type "blob" and a Blob value, so the binding pass only needs to test for
			// "clob" and "blob".
			if (aInputObject != null) {
				for (int i = 0; i < aInputObject.length; i++) {
					Object[] aTemp = (Object[]) aInputObject[i];
					String sTypeName = (String) aTemp[1];
					if (sTypeName == null) {
						sTypeName = "";
					}

					if (sTypeName.equals("java.lang.StringBuffer") || sTypeName.equalsIgnoreCase("clob")) {
						aTemp[1] = "clob";
						Clob myClob = null;
						// A null value gets an empty Clob that is not stored, so element 0 stays
						// null and the binding pass calls setNull with CLOB.
						if (aTemp[0] == null) {
							myClob = createClob("");
						} else if (!(aTemp[0] instanceof Clob)) { // 已转换过的参数数组再次使用时保持原值
							myClob = createClob(aTemp[0].toString());
							aTemp[0] = myClob;
						}
					}

					// sTypeName still holds the name read before element 1 was rewritten above, so
					// a value changed to "clob" cannot also match here.
					if (sTypeName.equals(BYTE_ARRAY_NAME) || sTypeName.equalsIgnoreCase("blob")) {
						aTemp[1] = "blob";
						Blob myBlob = null;
						if (aTemp[0] == null) {
							myBlob = createBlob(null);
						} else if (!(aTemp[0] instanceof Blob)) {
							myBlob = createBlob((byte[]) aTemp[0]);
							aTemp[0] = myBlob;
						}
					}
					if (sTypeName.equalsIgnoreCase("OutParameter")) {
						bCp = true;
					}
				}

				// If preparing throws, testService is asked to check the connection and the
				// prepare is tried once more only when it returns true; otherwise the statement
				// stays null and the check below returns 103004. An exception from the retry falls
				// to the outer catch.
				try {
					if (bCp) {
						cs = con.prepareCall(sql);
					} else {
						ps = con.prepareStatement(sql);
					}
				} catch (SQLException ex2) { // 连接断了，检查网络
					if (testService()) { // 检测连接后再次获取
						if (bCp) {
							cs = con.prepareCall(sql);
						} else {
							ps = con.prepareStatement(sql);
						}
					}
				}
				if ((ps == null && !bCp) || (cs == null && bCp)) {
					result.result_code = 103004;
					mLogger.fatal("ERROR CODE=103004," + Error_desc.getErrorDescByCode(result.result_code));
					result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
					result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
					return result;
				}
				// Second pass binds by 1-based position i + 1. For an OutParameter entry element 0
				// holds the wanted output type name, not a value.
				for (int i = 0; i < aInputObject.length; i++) {
					Object[] aTemp = (Object[]) aInputObject[i];
					String sTypeName = (String) aTemp[1];
					if (sTypeName == null) {
						sTypeName = "";
					}
					if (sTypeName.equalsIgnoreCase("OutParameter")) {
						String sType = (String) aTemp[0];
						if (sType.equalsIgnoreCase("string")) {
							cs.registerOutParameter(i + 1, Types.VARCHAR);
						} else if (sType.equalsIgnoreCase("int")) {
							cs.registerOutParameter(i + 1, Types.INTEGER);
						} else if (sType.equalsIgnoreCase("long")) {
							cs.registerOutParameter(i + 1, Types.BIGINT);
						} else if (sType.equalsIgnoreCase("double")) {
							cs.registerOutParameter(i + 1, Types.DOUBLE);
						} else if (sType.equalsIgnoreCase("date")) {
							cs.registerOutParameter(i + 1, Types.DATE);
						} else if (sType.equalsIgnoreCase("cursor")) {
							// Cursor outputs are registered with the driver type code -10, and
							// their value is read below as a ResultSet.
							cs.registerOutParameter(i + 1, -10);// 游标类型
						} else {
							// Any output type name not listed above is registered as VARCHAR.
							cs.registerOutParameter(i + 1, Types.VARCHAR);
						}
						logSql.append("out param " + (i + 1) + " type is " + sType + "]");
						if (i < aInputObject.length - 1) {
							logSql.append("\r\n");
						}
					} else {
						// A typed setter is chosen only when the value is non-null and the type
						// name matches; the value is then cast, so a name that does not fit the
						// value's class throws ClassCastException and ends in the 103003 handler.
						if (aTemp[0] != null
								&& (sTypeName.equalsIgnoreCase("int") || sTypeName.equalsIgnoreCase("Integer") || sTypeName
										.equals("java.lang.Integer"))) {
							if (bCp) {
								cs.setInt(i + 1, ((Integer) aTemp[0]).intValue());
							} else {
								ps.setInt(i + 1, ((Integer) aTemp[0]).intValue());
							}
						} else if (aTemp[0] != null && sTypeName.equals("java.math.BigDecimal")) {
							if (bCp) {
								cs.setBigDecimal(i + 1, (BigDecimal) aTemp[0]);
							} else {
								ps.setBigDecimal(i + 1, (BigDecimal) aTemp[0]);
							}
						} else if (aTemp[0] != null
								&& (sTypeName.equals("long") || sTypeName.equals("java.lang.Long"))) {
							if (bCp) {
								cs.setLong(i + 1, ((Long) aTemp[0]).longValue());
							} else {
								ps.setLong(i + 1, ((Long) aTemp[0]).longValue());
							}
						} else if (aTemp[0] != null && sTypeName.equals("java.math.BigInteger")) {
							if (bCp) {
								// BigInteger.longValue keeps only the low 64 bits, so only values
								// within the long range are bound unchanged.
								cs.setLong(i + 1, ((BigInteger) aTemp[0]).longValue());
							} else {
								ps.setLong(i + 1, ((BigInteger) aTemp[0]).longValue());
							}
						} else if (aTemp[0] != null
								&& (sTypeName.equalsIgnoreCase("double") || sTypeName.equals("java.lang.Double"))) {
							if (bCp) {
								cs.setDouble(i + 1, ((Double) aTemp[0]).doubleValue());
							} else {
								ps.setDouble(i + 1, ((Double) aTemp[0]).doubleValue());
							}
						} else if (aTemp[0] != null
								&& (sTypeName.equals("java.lang.String") || sTypeName.equalsIgnoreCase("String"))) {
							if (bCp) {
								cs.setString(i + 1, (String) aTemp[0]);
							} else {
								ps.setString(i + 1, (String) aTemp[0]);
							}
						} else if (aTemp[0] != null
								&& (sTypeName.equals("java.util.Date") || sTypeName.equalsIgnoreCase("Date"))) {
							if (bCp) {
								// DateTime.convertToLong returns a value that setTimestamp
								// accepts, so the date is sent with its time of day.
								cs.setTimestamp(i + 1, DateTime.convertToLong((Date) aTemp[0]));
							} else {
								ps.setTimestamp(i + 1, DateTime.convertToLong((Date) aTemp[0]));
							}
						} else if (aTemp[0] != null && sTypeName.equalsIgnoreCase("clob")) { // clob 字段
							if (bCp) {
								cs.setClob(i + 1, (Clob) aTemp[0]);
							} else {
								ps.setClob(i + 1, (Clob) aTemp[0]);
							}
						} else if (aTemp[0] != null && sTypeName.equalsIgnoreCase("blob")) { // blob 字段
							if (bCp) {
								cs.setBlob(i + 1, (Blob) aTemp[0]);
							} else {
								ps.setBlob(i + 1, (Blob) aTemp[0]);
							}
						} else if (aTemp[0] == null) { // 空值处理
							if (sTypeName.equals("java.util.Date") || sTypeName.equalsIgnoreCase("Date")) {
								if (bCp) {
									cs.setNull(i + 1, Types.DATE);
								} else {
									ps.setNull(i + 1, Types.DATE);
								}
							} else if (sTypeName.equals("java.lang.String") || sTypeName.equalsIgnoreCase("String")) {
								if (bCp) {
									cs.setNull(i + 1, Types.VARCHAR);
								} else {
									ps.setNull(i + 1, Types.VARCHAR);
								}
							} else if (sTypeName.equalsIgnoreCase("int") || sTypeName.equalsIgnoreCase("Integer")
									|| sTypeName.equals("java.lang.Integer")) {
								if (bCp) {
									cs.setNull(i + 1, Types.INTEGER);
								} else {
									ps.setNull(i + 1, Types.INTEGER);
								}
							} else if (sTypeName.equalsIgnoreCase("long") || sTypeName.equalsIgnoreCase("java.lang.Long")) {
								if (bCp) {
									cs.setNull(i + 1, Types.BIGINT);
								} else {
									ps.setNull(i + 1, Types.BIGINT);
								}
							} else if (sTypeName.equalsIgnoreCase("double") || sTypeName.equals("java.lang.Double")) {
								if (bCp) {
									cs.setNull(i + 1, Types.DOUBLE);
								} else {
									ps.setNull(i + 1, Types.DOUBLE);
								}
							} else if (sTypeName.equalsIgnoreCase("clob")) { // clob null处理
								if (bCp) {
									cs.setNull(i + 1, Types.CLOB);
								} else {
									ps.setNull(i + 1, Types.CLOB);
								}
							} else if (sTypeName.equalsIgnoreCase("blob")) { // blob null处理
								if (bCp) {
									cs.setNull(i + 1, Types.BLOB);
								} else {
									ps.setNull(i + 1, Types.BLOB);
								}
							} else if (sTypeName.equals("java.math.BigInteger")) {
								if (bCp) {
									cs.setNull(i + 1, Types.BIGINT);
								} else {
									ps.setNull(i + 1, Types.BIGINT);
								}
							} else if (sTypeName.equals("java.math.BigDecimal")) {
								if (bCp) {
									cs.setNull(i + 1, Types.DECIMAL);
								} else {
									ps.setNull(i + 1, Types.DECIMAL);
								}
							} else {
								if (bCp) {
									cs.setObject(i + 1, aTemp[0]);
								} else {
									ps.setObject(i + 1, aTemp[0]);
								}
							}
						} else {
							// A non-null value with a type name not handled above is passed to
							// setObject so the driver picks the SQL type from its class.
							if (bCp) {
								cs.setObject(i + 1, aTemp[0]);
							} else {
								ps.setObject(i + 1, aTemp[0]);
							}
						}

						// 输入参数跟踪
						logSql.append("param " + (i + 1) + " type=[" + sTypeName + "] ==========");
						// The parameter trace is kept only for the error message built in the
						// catch block below.
						logSql.append("param " + (i + 1) + " value=[" + aTemp[0] + "]");
						if (i < aInputObject.length - 1) {
							logSql.append("\r\n");
						}
					}
				}
				// The statement is registered with dbTimeOut before execution so a run longer than
				// time_out can be watched while it blocks.
				if (bCp) {
					dbTimeOut.addMonitor(con, cs, sql, time_out);
					cs.execute();
				} else {
					dbTimeOut.addMonitor(con, ps, sql, time_out);
					ps.executeUpdate();
				}
			} else {
				// With no parameter list bCp stays false, so this path never reads output
				// parameters.
				try {
					st = con.createStatement();
				} catch (SQLException ex1) { // 连接断了，检查数据源
					if (testService()) {
						st = con.createStatement();
					}
				}
				if (st == null) {
					result.result_code = 103004;
					mLogger.fatal("ERROR CODE=103004," + Error_desc.getErrorDescByCode(result.result_code));
					result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
					result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
					return result;
				}
				dbTimeOut.addMonitor(con, st, sql, time_out);
				st.executeUpdate(sql);
			}

			// Reads each OutParameter in parameter order and converts it to text: numbers by
			// toString, dates through DateTime.format, a cursor into a child Result, null into an
			// empty string. All outputs then form one row in aaRecord[0], with record_num and
			// actual_num set to 1.
			if (bCp) { // 输出参数处理
				Vector<Object> vResult = new Vector<Object>(); // 返回的字符串型结果数组
				int kp = 0;
				int cursor_num = 0;
				for (int i = 0; i < aInputObject.length; i++) {
					Object[] aTemp = (Object[]) aInputObject[i];
					String sTypeName = (String) aTemp[1];
					if (sTypeName == null) {
						sTypeName = "";
					}
					if (sTypeName.equalsIgnoreCase("OutParameter")) { // 是否输出参数
						Object tmpObject = cs.getObject(i + 1);
						String sType = (String) aTemp[0];
						if (mLogger.isDebugLevel()) { // 输出跟踪信息
							if (tmpObject != null) {
								mLogger.debug("get out param,param real type is " + tmpObject.getClass().getName());
							} else {
								mLogger.debug("get out param,param real type is unkown,rev is null");
							}
						}
						if (tmpObject != null) {
							if (sType.equalsIgnoreCase("int")) {
								tmpObject = tmpObject.toString();
							} else if (sType.equalsIgnoreCase("long")) {
								tmpObject = tmpObject.toString();
							} else if (sType.equalsIgnoreCase("double")) {
								tmpObject = tmpObject.toString();
							} else if (sType.equalsIgnoreCase("date")) {
								tmpObject = DateTime.format((Date) tmpObject);
							} else if (sType.equalsIgnoreCase("cursor")) {
								// 游标处理(子结果集)
								ResultSet rset = (ResultSet) tmpObject;
								// The child array grows by one per cursor by copying the old
								// entries into a new array. Example: at the second cursor the old
								// length is 1, a length 2 array is made, the first result is
								// copied to slot 0 and the new one goes to slot 1.
								if (result.aChildResult != null) { // 缓存原来的子结果集
									Result[] aTmpResult = new Result[result.aChildResult.length];
									for (int x = 0; x < aTmpResult.length; x++) {
										aTmpResult[x] = result.aChildResult[x];
									}
									result.aChildResult = new Result[cursor_num + 1];
									for (int x = 0; x < aTmpResult.length; x++) {
										result.aChildResult[x] = aTmpResult[x];
									}
								} else {
									result.aChildResult = new Result[cursor_num + 1];
								}
								result.aChildResult[cursor_num] = new Result();
								cursor_num++;
								// Start and end of -1 read every row of the cursor. On this path
								// st and ps are null, so getResult closes only the cursor's result
								// set.
								getResult(rset, result.aChildResult[cursor_num - 1], st, ps, -1, -1, sql, logSql);
								// The row cell for a cursor gets a fixed marker string; its rows
								// are in aChildResult.
								tmpObject = "游标";
							}
						} else {
							tmpObject = "";
						}
						vResult.add(kp, tmpObject);
						kp++;
					}
				}
				if (vResult.size() > 0) {
					result.aaRecord = new String[1][vResult.size()];
					result.record_num = 1;
					result.actual_num = 1;
					for (int k = 0; k < result.aaRecord[0].length; k++) {
						// Each collected output is cast to String, so the row holds text in the
						// order the output parameters appear.
						result.aaRecord[0][k] = (String) vResult.elementAt(k);
					}
				}
			}
			// Statements are closed before the commit, and the commit covers all three paths.
			closeResource(st, ps, null, cs); // 关闭执行对象
			con.commit();
		} catch (Exception ex) {
			// Rollback errors are swallowed so the original exception is the one logged and
			// described in the result.
			closeResource(st, ps, null, cs);
			try {
				con.rollback();
			} catch (Exception ex2) {
			}
			if (logSql.length() > 0) {
				// The parameter trace is appended to the SQL text so both the log and
				// result_detail show the values that were bound.
				sql = sql + "\r\nin sql param value：\r\n" + new String(logSql);
			}
			mLogger.error("ERROR CODE=103003,\r\nbCp=" + bCp + ",error run sql :\r\n"
					+ "==================================================\r\n" + sql
					+ "\r\n==================================================\r\n Error:", ex);
			result.result_code = 103003;
			result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
			result.result_detail = "执行的原始sql为:" + sql + "详细错误信息:" + ex.toString();
		}

		// Reached after success and after the catch; the earlier 103004 returns happen before any
		// monitor is added.
		dbTimeOut.removeMonitor(con);
		return result;
	}

	/**
	 * Fills result with column names (aRecord), column class names (aObject) and rows as strings
	 * (aaRecord), then closes st, ps and rset. Returns true on success; on error it stores 103003
	 * in result and returns false.
	 */
	private boolean getResult(ResultSet rset, Result result, Statement st, PreparedStatement ps, int iStartIndex, int iEndIndex, String sql,
			StringBuffer logSql) {
		try {
			String[][] aaResult = null; // 形成结果数组
			Vector<String[]> vResult = new Vector<String[]>(); // 返回的字符串型结果数组

			Vector<Object> vBlobResult = null;
			int iBlobPo = 0; // blob字段的处理
			ResultSetMetaData meta = rset.getMetaData();
			int iColnums = meta.getColumnCount();
			result.aRecord = new String[iColnums];
			// 读取字段类型
			result.aObject = new String[iColnums];

			for (int i = 0; i < iColnums; i++) {
				result.aRecord[i] = meta.getColumnName(i + 1);
				result.aObject[i] = meta.getColumnClassName(i + 1);
			}
			// 读取记录
			int iNum = 0; // 记录数
			int iAddNum = 0;
			int iSum = 0; // 数量
			// Skips rows before iStartIndex; start 11 skips 10 rows, while 1 or -1 skip none.
			// Skipped rows are also counted in iNum, so iEndIndex is an absolute row number.
			for (int i = 1; i < iStartIndex; i++) { // 直接扫描忽略前iStartIndex条－1开始
				if (!rset.next()) {
					break;
				}
				iSum += 1;
				iNum += 1;
			}
			while (rset.next()) { // 读取指定记录
				String[] aTemp = new String[iColnums];
				for (int i = 1; i <= iColnums; i++) {
					Object tObject = rset.getObject(i);
					if (tObject != null) {
						// Dates and times are formatted, a ROWID becomes a string of its bytes, a
						// CLOB is read in full, a BLOB is replaced by its index, and anything else
						// uses toString.
						String sTypeName = tObject.getClass().getName();
						if (sTypeName == null) { // 如果类型为为空，做为空串处理
							sTypeName = "";
						}
						if (sTypeName.equals("java.sql.Timestamp")) { // 日期类型
							aTemp[i - 1] = DateTime.format((Date) tObject);
						} else if (sTypeName.equals("java.sql.Time")) {
							aTemp[i - 1] = DateTime.format((Date) tObject);
						} else if (sTypeName.equals("java.sql.Date")) {
							aTemp[i - 1] = DateTime.format((Date) tObject);
						} else if (sTypeName.equals("oracle.sql.ROWID")) { // 记录ID
							aTemp[i - 1] = new String(((ROWID) tObject).getBytes());
						} else if (tObject instanceof Clob || sTypeName.equals("oracle.sql.CLOB")) { // clob类型字段
							mLogger.debug("reading clob data...");
							Clob clob = (Clob) tObject;
							// The CLOB length is cast to int and read from position 1, since JDBC
							// positions start at 1.
							int iSize = (int) clob.length();
							aTemp[i - 1] = clob.getSubString(1, iSize);
							mLogger.debug("readed clob data size=" + iSize);
						} else if (tObject instanceof Blob || sTypeName.equals("oracle.sql.BLOB")) { // blob类型字段
							mLogger.debug("reading blob data...");
							Blob blob = (Blob) tObject;
							int iSize = (int) blob.length();
							byte[] aData = blob.getBytes(1, iSize);
							// The cell holds the position of the bytes in result.aBlob, counted
							// across all rows and columns: the first BLOB met gives "0", the
							// second "1".
							aTemp[i - 1] = Integer.toString(iBlobPo);
							if (vBlobResult == null) {
								vBlobResult = new Vector<Object>();
							}
							vBlobResult.add(iBlobPo, aData);
							iBlobPo++;
							mLogger.debug("readed blob data size=" + iSize);
						} else {
							aTemp[i - 1] = tObject.toString();
						}
					}
					// SQL nulls, and values whose conversion gave null, are stored as empty
					// strings so no cell in aaRecord is null.
					if (aTemp[i - 1] == null) { // 默认为空串处理
						aTemp[i - 1] = "";
					}
				}
				vResult.add(iAddNum, aTemp);
				iNum += 1; // 实际扫描数量
				iAddNum++;
				iSum += 1; // 总数量
				// -1 means no end limit. Example: start 11 and end 20 leave iNum at 10 after
				// skipping, so the loop stops after reading rows 11 to 20.
				if (iEndIndex != -1 && iEndIndex <= iNum) {
					break;
				}
			}
			// The rest of the rows are counted without being read so record_num is the full row
			// count while actual_num is the rows returned: 100 rows with start 11 and end 20 give
			// 100 and 10.
			while (rset.next()) { // 获取剩余的数量
				iSum += 1;
			}
			closeResource(st, ps, rset, null); // 关闭执行对象

			// With no rows aaRecord is not assigned, so callers should check actual_num rather
			// than the array.
			if (vResult != null && vResult.size() > 0 && iColnums > 0) {
				aaResult = new String[vResult.size()][iColnums];
				result.aaRecord = aaResult;
				String[][] aaTemp = aaResult;
				for (int i = 0; i < aaTemp.length; i++) {
					aaTemp[i] = (String[]) vResult.elementAt(i);
				}
			}

			// The BLOB bytes are copied in the order their indexes were handed out, so a cell
			// value of "1" selects aBlob[1].
			if (vBlobResult != null && vBlobResult.size() > 0) {
				result.aBlob = new Object[vBlobResult.size()];
				mLogger.debug("set blob data to result.aBlob");
				for (int i = 0; i < result.aBlob.length; i++) {
					result.aBlob[i] = (byte[]) vBlobResult.elementAt(i);
				}
			}

			result.actual_num = vResult.size();
			result.record_num = iSum;
		} catch (Exception ex) {
			// Resources are closed here as well because the normal close above is skipped when
			// reading fails.
			closeResource(st, ps, rset, null);
			if (logSql != null && logSql.length() > 0) {
				sql = sql + "\r\nin sql param value：\r\n" + new String(logSql);
			}
			mLogger.error("ERROR CODE=103003,\r\nerror run sql :\r\n"
					+ "==================================================\r\n" + sql
					+ "\r\n==================================================\r\n Error:", ex);
			result.result_code = 103003;
			result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
			result.result_detail = "执行的原始sql为:" + sql + "\r\n详细错误信息:" + ex.toString();
			return false;
		}

		return true;
	}

	/**
	 * Runs a query with a PreparedStatement when parameters are given, or a plain Statement
	 * otherwise, and hands the result set to getResult for paging. Neither commits nor rolls back.
	 */
	protected Result doQuery(String sql, Object[] aInputObject, int iStartIndex, int iEndIndex, int time_out) {
		traceSql(sql, aInputObject);
		// 定义变量
		ResultSet rset = null; // 结果集
		Result result = new Result(); // 返回对象
		Statement st = null; // 执行对象
		PreparedStatement ps = null; // 执行对象
		StringBuffer logSql = new StringBuffer(); // 调试跟踪日志
		// With no paging requested and a limit configured, only the first MAX_QUERY_NUM rows are
		// read; a limit of 1000 reads rows 1 to 1000, while record_num still reports the full
		// count.
		if (iStartIndex == -1 && iEndIndex == -1 && MAX_QUERY_NUM != -1) {
			iEndIndex = MAX_QUERY_NUM;
			iStartIndex = 1;
		}
		try {
			if (con == null) {
				result.result_code = 103004;
				mLogger.fatal("ERROR CODE=103004," + Error_desc.getErrorDescByCode(result.result_code));
				result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
				result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
				return result;
			}
			// Only scalar types are bound here; clob, blob and OutParameter entries get no special
			// handling and reach setObject.
			if (aInputObject != null) { // 预编译执行
				try {
					ps = con.prepareStatement(sql);
				} catch (SQLException ex1) { // 连接断了，检查网络
					// As in doUpdate, the prepare is retried once only when testService returns
					// true; otherwise ps stays null and 103004 is returned.
					if (testService()) {
						ps = con.prepareStatement(sql);
					}
				}
				if (ps == null) {
					result.result_code = 103004;
					mLogger.fatal("ERROR CODE=103004," + Error_desc.getErrorDescByCode(result.result_code));
					result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
					result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
					return result;
				}
				for (int i = 0; i < aInputObject.length; i++) {
					Object[] aTemp = (Object[]) aInputObject[i];
					String sTypeName = (String) aTemp[1];
					if (sTypeName == null) {
						sTypeName = "";
					}

					// The value is cast to match its type name, so a mismatch throws and ends in
					// the 103003 handler below.
					if (aTemp[0] != null
							&& (sTypeName.equalsIgnoreCase("int") || sTypeName.equalsIgnoreCase("Integer") || sTypeName
									.equals("java.lang.Integer"))) { // 输入参数处理
						ps.setInt(i + 1, ((Integer) aTemp[0]).intValue());
					} else if (aTemp[0] != null && sTypeName.equals("java.math.BigDecimal")) {
						ps.setBigDecimal(i + 1, (BigDecimal) aTemp[0]);
					} else if (aTemp[0] != null && (sTypeName.equals("long") || sTypeName.equals("java.lang.Long"))) {
						ps.setLong(i + 1, ((Long) aTemp[0]).longValue());
					} else if (aTemp[0] != null && sTypeName.equals("java.math.BigInteger")) {
						ps.setLong(i + 1, ((BigInteger) aTemp[0]).longValue());
					} else if (aTemp[0] != null && (sTypeName.equals("java.lang.String") || sTypeName.equalsIgnoreCase("String"))) {
						ps.setString(i + 1, (String) aTemp[0]);
					} else if (aTemp[0] != null && (sTypeName.equals("java.lang.Double") || sTypeName.equalsIgnoreCase("double"))) {
						ps.setDouble(i + 1, ((Double) aTemp[0]).doubleValue());
					} else if (aTemp[0] != null && (sTypeName.equals("java.util.Date") || sTypeName.equalsIgnoreCase("Date"))) {
						ps.setTimestamp(i + 1, DateTime.convertToLong((Date) aTemp[0]));
					} else if (aTemp[0] == null) { // 空值处理
						if (sTypeName.equals("java.util.Date") || sTypeName.equalsIgnoreCase("Date")) {
							ps.setNull(i + 1, Types.DATE);
						} else if (sTypeName.equals("java.lang.String") || sTypeName.equalsIgnoreCase("String")) {
							ps.setNull(i + 1, Types.VARCHAR);
						} else if (sTypeName.equals("java.lang.Double") || sTypeName.equalsIgnoreCase("double")) {
							ps.setNull(i + 1, Types.DOUBLE);
						} else if (sTypeName.equalsIgnoreCase("int") || sTypeName.equalsIgnoreCase("Integer")
								|| sTypeName.equals("java.lang.Integer")) {
							ps.setNull(i + 1, Types.INTEGER);
						} else if (sTypeName.equals("java.math.BigInteger")) {
							ps.setNull(i + 1, Types.BIGINT);
						} else if (sTypeName.equals("long") || sTypeName.equals("java.lang.Long")) {
							ps.setNull(i + 1, Types.BIGINT);
						} else if (sTypeName.equals("java.math.BigDecimal")) {
							ps.setNull(i + 1, Types.DECIMAL);
						} else {
							// A null whose type name is not listed is still passed to setObject,
							// leaving the SQL type to the driver.
							ps.setObject(i + 1, aTemp[0]);
						}
					} else {
						ps.setObject(i + 1, aTemp[0]);
					}

					// 输入参数跟踪
					logSql.append("param " + (i + 1) + " type=[" + sTypeName + "]===========");
					logSql.append("param " + (i + 1) + " value=[" + aTemp[0] + "]");
					if (i < aInputObject.length - 1) {
						logSql.append("\r\n");
					}
				}
				// Registered just before executeQuery so dbTimeOut covers the time the query is
				// running.
				dbTimeOut.addMonitor(con, ps, sql, time_out);
				rset = ps.executeQuery();
			} else { // 静态SQL执行
				try {
					st = con.createStatement();
				} catch (SQLException ex2) { // 连接断了，检查数据源
					if (testService()) { // 检测连接后再次获取
						st = con.createStatement();
					}
				}
				if (st == null) {
					result.result_code = 103004;
					mLogger.fatal("ERROR CODE=103004," + Error_desc.getErrorDescByCode(result.result_code));
					result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
					result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
					return result;
				}
				dbTimeOut.addMonitor(con, st, sql, time_out);
				rset = st.executeQuery(sql);
			}
			// The boolean from getResult is not checked; a failure there has already put 103003
			// and its details into result.
			getResult(rset, result, st, ps, iStartIndex, iEndIndex, sql, logSql);
		} catch (Exception ex) {
			// Reached when preparing, binding or executing throws; the statement and any result
			// set are closed before the error is recorded.
			closeResource(st, ps, rset, null);
			if (logSql.length() > 0) {
				sql = sql + "\r\nin sql param value：\r\n" + new String(logSql);
			}
			mLogger.error("ERROR CODE=103003,\r\nerror run sql :\r\n"
					+ "==================================================\r\n" + sql
					+ "\r\n==================================================\r\n Error:", ex);
			result.result_code = 103003;
			result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
			result.result_detail = "执行的原始sql为:" + sql + "\r\n详细错误信息:" + ex.toString();
		}
		// Runs after success and after the catch; the 103004 early returns leave before a monitor
		// is added.
		dbTimeOut.removeMonitor(con);
		return result;
	}

}

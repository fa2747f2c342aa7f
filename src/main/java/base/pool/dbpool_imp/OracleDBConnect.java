/*
 * Runs SQL updates, stored-procedure calls and queries on an Oracle database through the
 * connection field con, and reports the outcome in a Result that holds codes, rows as strings and
 * large-object bytes. doUpdate and doQuery both trace the SQL with traceSql, bind each parameter
 * from an {value, type name} pair in aInputObject by position, and register the statement with
 * dbTimeOut before running it. doUpdate first turns text and byte values into temporary LOBs
 * through createClob and createBlob, then commits or rolls back, frees those LOBs and puts the
 * caller's values back. Query rows and cursor out parameters are read into a Result by getResult.
 * Failures are reported through result codes 103004 (no connection or statement) and 103003 (the
 * statement failed).
 */
package base.pool.dbpool_imp;

import base.logger.SimpleLogger;
import base.pool.Error_desc;
import base.util.DateTime;
import base.util.Result;

import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;

import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.pool.OracleDataSource;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.ROWID;

public class OracleDBConnect extends DBConnect {
	/**
	 * Shared by all instances; traceSql builds its text only when this logger is at debug level.
	 */
	protected static SimpleLogger mLogger = SimpleLogger
	.getInitLogger(OracleDBConnect.class);

	/**
	 * Holds the JVM's name for byte[], so a parameter whose type name equals it is bound as a blob
	 * in doUpdate.
	 */
	private static final String BYTE_ARRAY_NAME = byte[].class.getName();

	/**
	 * Oracle has no FROM-less SELECT, so the trivial probe statement reads from its one-row DUAL
	 * table.
	 */
	protected String doGetTestSql() {
		return "select 1 from dual";

	}

	/**
	 * Builds the data source from the pool's address, user name and password. The login timeout is
	 * taken from the pool's millisecond value and sent in whole seconds. On any exception it logs
	 * code 103004 and returns null.
	 */
	protected DataSource doGetLocalDataSource() {
		try {
			OracleDataSource ods = new OracleDataSource();
			ods.setURL(pool.getAddr());
			ods.setUser(pool.getUsername());
			ods.setPassword(pool.getPwd());
			int time_out=pool.getGetConnectTimeOut();
			// Values under one second are raised to 1000 ms: for example, 300 becomes 1000 and
			// gives 1 s, while 2500 gives 2 s after integer division.
			if(time_out<1000){
				time_out=1000;
			}
			ods.setLoginTimeout(time_out/1000);
			return ods;
		} catch (Exception ex) {
			mLogger.fatal("ERROR CODE=103004,"
					+ this.getClass().getName() + " Error:", ex);
			return null;
		}

	}

	/**
	 * Copies text into a temporary CLOB tied to con, so con must be open. Null or empty text
	 * returns null, so no LOB exists for it. On a write failure it logs the error, tries to free
	 * the temporary LOB and still returns the reference. doUpdate frees every LOB made here once
	 * the statement has run.
	 */
	private CLOB createClob(String clobData)
	{
		CLOB tempClob = null;
		try
		{
			if ((clobData == null) || (clobData.length() == 0))
				return tempClob;
			tempClob = CLOB.createTemporary(con, true, 1);

			tempClob.open(1);
			Writer tempClobWriter = tempClob.getCharacterOutputStream();
			tempClobWriter.write(clobData);
			tempClobWriter.flush();
			tempClobWriter.close();
			tempClob.close();
		}
		catch (Exception exp) {
			mLogger.error("create clob error", exp);
			try {
				tempClob.freeTemporary();
			} catch (Exception ex) {
			}
		}
		return tempClob;
	}

	/**
	 * Same steps as createClob, applied to bytes: a null or zero-length array returns null, and a
	 * failure logs the error and tries to free the temporary BLOB.
	 */
	private BLOB createBlob(byte[] aData)
	{
		BLOB tempBlob = null;
		try
		{
			if ((aData == null) || (aData.length == 0))
				return tempBlob;
			tempBlob = BLOB.createTemporary(con, true, 1);

			tempBlob.open(1);
			OutputStream tempBlobStream = tempBlob
					.getBinaryOutputStream();
			tempBlobStream.write(aData);
			tempBlobStream.flush();
			tempBlobStream.close();
			tempBlob.close();
		}
		catch (Exception exp) {
			mLogger.error("create blob error", exp);
			try {
				tempBlob.freeTemporary();
			} catch (Exception ex) {
			}
		}
		return tempBlob;
	}

	/**
	 * For debug logging only, this rebuilds the SQL with each ? replaced in order by the matching
	 * parameter. Types containing "Date" become to_date('formatted','YYYY/MM/DD hh24:mi:ss'),
	 * types containing "String" are quoted, nulls print as null and the rest use toString.
	 * Example: "update t set a=? where b=?" with {"x","String"} and {5,"int"} logs "update t set
	 * a='x' where b=5". The matching is case-sensitive, so "date" prints through toString. Any
	 * exception is logged and swallowed, so tracing does not stop the statement.
	 */
	private void traceSql(String sql, Object[] aInputObject)
	{
		try {
			if (mLogger.isDebugLevel()) {
				if (aInputObject != null) {
					StringBuffer sbLog = new StringBuffer();
					StringBuffer sbSql = new StringBuffer(sql);
					sbLog.append("execute sql,and it use prepare sql\r\n");
					sbLog.append("this sql params's number is [")
							.append(aInputObject.length).append("]\r\n");
					sbLog.append("parse this sql=[");
					Object[] aTemp;
					Object obj;
					int index = 0;
					for (int i = 0; i < aInputObject.length; ++i) {
						aTemp = (Object[]) aInputObject[i];
						obj = aTemp[0];
						// When the SQL has fewer ? marks than parameters, the loop stops and the
						// remaining parameters are not shown.
						index = sbSql.indexOf("?", index);
						if (index < 0)
							break;
						if (obj != null) {
							String type = (String) aTemp[1];
							if (type != null && type.indexOf("Date") >= 0) {
								sbSql.replace(index, index + 1,
										"to_date('"
												+ DateTime
														.format((java.util.Date) obj)
												+ "','YYYY/MM/DD hh24:mi:ss')");
							} else if (type != null
									&& type.indexOf("String") >= 0) {
								sbSql.replace(index, index + 1, "'"
										+ obj.toString() + "'");
							} else {
								sbSql.replace(index, index + 1, obj.toString());
							}
						} else {
							sbSql.replace(index, index + 1, "null");
						}
						++index;
						if (index >= sbSql.length())
							break;
					}
					sbLog.append(sbSql);
					sbLog.append("]");
					mLogger.debug(new String(sbLog));
				} else {
					mLogger.debug("execute sql=[" + sql + "]");
				}
			}
		} catch (Exception ex) {
			mLogger.error("traceSql error", ex);
		}
	}

	/**
	 * Each element of aInputObject is an Object[] of {value, type name}, bound at position i+1. If
	 * any element has type "OutParameter", every parameter goes through a CallableStatement, and
	 * that element's slot 0 names the out type instead of holding a value. A null array runs the
	 * SQL as a plain Statement; an empty array still prepares it. On success it commits and
	 * returns out values as one row in aaRecord. Any exception rolls back and sets code 103003.
	 */
	protected Result doUpdate(String sql, Object[] aInputObject,int time_out) {
		traceSql(sql, aInputObject);
		Result result = new Result();
		Statement st = null;
		CallableStatement cs = null;
		PreparedStatement ps = null;
		StringBuffer logSql = new StringBuffer();
		// Set during the first pass and read by every binding branch to choose between cs and ps.
		boolean bCp = false;
		// The caller's large-object values, put back after the temporary LOBs are freed.
		Object[] aSource = new Object[aInputObject == null ? 0 : aInputObject.length];
		try {
			if (con == null) {
				result.result_code = 103004;
				mLogger.fatal("ERROR CODE=103004,"
						+ Error_desc.getErrorDescByCode(result.result_code));
				result.result_desc = Error_desc
						.getErrorDescByCode(result.result_code);
				result.result_detail = Error_desc
						.getErrorDetailByCode(result.result_code);
				return result;
			}
			// The first pass must finish before a statement is created, because the statement kind
			// depends on bCp and the LOBs must exist before binding.
			if (aInputObject != null) {
				for (int i = 0; i < aInputObject.length; i++) {
					Object[] aTemp = (Object[]) aInputObject[i];
					String sTypeName = (String) aTemp[1];
					if (sTypeName == null)
						sTypeName = "";
					if (sTypeName.equals("java.lang.StringBuffer")
							|| sTypeName.equalsIgnoreCase("clob")) {
						// The type is rewritten to "clob" so the binding pass below reads the
						// normalised name from aTemp[1]. A null value stays null there and is
						// bound with setNull(CLOB). The text may be a StringBuffer or a String.
						aTemp[1] = "clob";
						Clob myClob = null;
						if (aTemp[0] == null) {
							myClob = createClob("");
						} else {
							myClob = createClob(aTemp[0].toString());
							aSource[i] = aTemp[0];
							aTemp[0] = myClob;
						}
					}
					// A non-null value under this type must be a byte[] or the cast throws. As
					// with clob, the type name is rewritten so the second pass sees "blob".
					if (sTypeName.equals(BYTE_ARRAY_NAME)
							|| sTypeName.equalsIgnoreCase("blob")) {
						aTemp[1] = "blob";
						Blob myBlob = null;
						if (aTemp[0] == null) {
							myBlob = createBlob(null);
						} else {
							myBlob = createBlob((byte[]) aTemp[0]);
							aSource[i] = aTemp[0];
							aTemp[0] = myBlob;
						}
					}
					if (sTypeName.equalsIgnoreCase("OutParameter"))
						bCp = true;
				}
				// If preparing fails, the statement is prepared again only when testService()
				// returns true. A second SQLException reaches the outer catch and becomes code
				// 103003.
				try {
					if (bCp)
						cs = con.prepareCall(sql);
					else
						ps = con.prepareStatement(sql);
				} catch (SQLException ex2) {
					if (testService()) {
						if (bCp)
							cs = con.prepareCall(sql);
						else
							ps = con.prepareStatement(sql);
					}
				}
				// The statement is still null only when testService() returned false, which is
				// reported as 103004.
				if ((ps == null && !bCp) || (cs == null && bCp)) {
					result.result_code = 103004;
					mLogger.fatal("ERROR CODE=103004,"
							+ Error_desc.getErrorDescByCode(result.result_code));
					result.result_desc = Error_desc
							.getErrorDescByCode(result.result_code);
					result.result_detail = Error_desc
							.getErrorDetailByCode(result.result_code);
					return result;
				}

				// Second pass. Non-null values are bound by their declared type name. Null values
				// get setNull with a SQL type taken from the name, and unmatched names fall back
				// to setObject.
				for (int i = 0; i < aInputObject.length; i++) {
					Object[] aTemp = (Object[]) aInputObject[i];
					String sTypeName = (String) aTemp[1];
					if (sTypeName == null)
						sTypeName = "";

					if (sTypeName.equalsIgnoreCase("OutParameter"))
					{
						// For an out parameter, slot 0 holds the type name. Names not in the list
						// are registered as VARCHAR, and "cursor" uses the Oracle cursor type so a
						// ResultSet comes back.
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
							cs.registerOutParameter(i + 1, OracleTypes.CURSOR);
						} else {
							cs.registerOutParameter(i + 1, Types.VARCHAR);
						}
						logSql.append("out param ").append(i + 1).append(
								" type is ").append(sType).append("]");
						if (i < aInputObject.length - 1)
							logSql.append("\r\n");
					} else {
						// Example: {7, "Integer"} at index 0 calls setInt(1, 7). The "long" check
						// here is case-sensitive, unlike the null branch, so a non-null value
						// typed "Long" reaches setObject.
						if (aTemp[0] != null
								&& (sTypeName.equalsIgnoreCase("int")
										|| sTypeName
												.equalsIgnoreCase("Integer") || sTypeName
										.equals("java.lang.Integer"))) {
							if (bCp)
								cs.setInt(i + 1, ((Integer) aTemp[0])
										.intValue());
							else
								ps.setInt(i + 1, (Integer) aTemp[0]);
						} else if (aTemp[0] != null
								&& sTypeName.equals("java.math.BigDecimal")) {
							if (bCp)
								cs.setBigDecimal(i + 1, (BigDecimal) aTemp[0]);
							else
								ps.setBigDecimal(i + 1, (BigDecimal) aTemp[0]);
						} else if (aTemp[0] != null
								&& (sTypeName.equals("long") || sTypeName
										.equals("java.lang.Long"))) {
							if (bCp)
								cs.setLong(i + 1, ((Long) aTemp[0]).longValue());
							else
								ps.setLong(i + 1, (Long) aTemp[0]);
						} else if (aTemp[0] != null
								&& sTypeName.equals("java.math.BigInteger")) {
							// BigInteger is bound through longValue, which keeps only the low 64
							// bits of values outside the long range.
							if (bCp)
								cs.setLong(i + 1, ((BigInteger) aTemp[0])
										.longValue());
							else
								ps.setLong(i + 1, ((BigInteger) aTemp[0])
										.longValue());
						} else if (aTemp[0] != null
								&& (sTypeName.equalsIgnoreCase("double") || sTypeName
										.equals("java.lang.Double"))) {
							if (bCp)
								cs.setDouble(i + 1, ((Double) aTemp[0])
										.doubleValue());
							else
								ps.setDouble(i + 1, (Double) aTemp[0]);
						} else if (aTemp[0] != null
								&& (sTypeName.equals("java.lang.String") || sTypeName
										.equalsIgnoreCase("String"))) {
							if (bCp)
								cs.setString(i + 1, (String) aTemp[0]);
							else
								ps.setString(i + 1, (String) aTemp[0]);
						} else if (aTemp[0] != null
								&& (sTypeName.equals("java.util.Date") || sTypeName
										.equalsIgnoreCase("Date"))) {
							// DateTime.convertToLong must yield a java.sql.Timestamp here, since
							// that is what setTimestamp accepts; the time of day is kept.
							if (bCp)
								cs.setTimestamp(i + 1,
										DateTime.convertToLong((Date) aTemp[0]));
							else
								ps.setTimestamp(i + 1,
										DateTime.convertToLong((Date) aTemp[0]));
						} else if (aTemp[0] != null
								&& sTypeName.equalsIgnoreCase("clob")) {
							if (bCp)
								cs.setClob(i + 1, (Clob) aTemp[0]);
							else
								ps.setClob(i + 1, (Clob) aTemp[0]);
						} else if (aTemp[0] != null
								&& sTypeName.equalsIgnoreCase("blob")) {
							if (bCp)
								cs.setBlob(i + 1, (Blob) aTemp[0]);
							else
								ps.setBlob(i + 1, (Blob) aTemp[0]);
						} else if (aTemp[0] == null) {
							if (sTypeName.equals("java.util.Date")
									|| sTypeName.equalsIgnoreCase("Date")) {
								if (bCp)
									cs.setNull(i + 1, java.sql.Types.DATE);
								else
									ps.setNull(i + 1, java.sql.Types.DATE);
							} else if (sTypeName.equals("java.lang.String")
									|| sTypeName.equalsIgnoreCase("String")) {
								if (bCp)
									cs.setNull(i + 1, java.sql.Types.VARCHAR);
								else
									ps.setNull(i + 1, java.sql.Types.VARCHAR);
							} else if (sTypeName.equalsIgnoreCase("int")
									|| sTypeName.equalsIgnoreCase("Integer")
									|| sTypeName.equals("java.lang.Integer")) {
								if (bCp)
									cs.setNull(i + 1, java.sql.Types.INTEGER);
								else
									ps.setNull(i + 1, java.sql.Types.INTEGER);
							} else if (sTypeName.equalsIgnoreCase("long")
									|| sTypeName
											.equalsIgnoreCase("java.lang.Long")) {
								if (bCp)
									cs.setNull(i + 1, java.sql.Types.BIGINT);
								else
									ps.setNull(i + 1, java.sql.Types.BIGINT);
							} else if (sTypeName.equalsIgnoreCase("double")
									|| sTypeName
											.equals("java.lang.Double")) {
								if (bCp)
									cs.setNull(i + 1, java.sql.Types.DOUBLE);
								else
									ps.setNull(i + 1, java.sql.Types.DOUBLE);
							} else if (sTypeName.equalsIgnoreCase("clob")) {
								if (bCp)
									cs.setNull(i + 1, java.sql.Types.CLOB);
								else
									ps.setNull(i + 1, java.sql.Types.CLOB);
							} else if (sTypeName.equalsIgnoreCase("blob")) {
								if (bCp)
									cs.setNull(i + 1, java.sql.Types.BLOB);
								else
									ps.setNull(i + 1, java.sql.Types.BLOB);
							} else if (sTypeName
									.equals("java.math.BigInteger")) {
								if (bCp)
									cs.setNull(i + 1, java.sql.Types.BIGINT);
								else
									ps.setNull(i + 1, java.sql.Types.BIGINT);
							} else if (sTypeName
									.equals("java.math.BigDecimal")) {
								if (bCp)
									cs.setNull(i + 1, java.sql.Types.DECIMAL);
								else
									ps.setNull(i + 1, java.sql.Types.DECIMAL);
							} else {
								if (bCp)
									cs.setObject(i + 1, aTemp[0]);
								else
									ps.setObject(i + 1, aTemp[0]);
							}
						} else {
							if (bCp)
								cs.setObject(i + 1, aTemp[0]);
							else
								ps.setObject(i + 1, aTemp[0]);
						}
						// logSql is only shown when execution fails, where it is added to the
						// logged SQL and to result_detail.
						logSql.append("param ").append(i + 1).append(" type=[")
								.append(sTypeName).append("] ==========");
						logSql.append("param ").append(i + 1).append(" value=[")
								.append(aTemp[0]).append("]");
						if (i < aInputObject.length - 1)
							logSql.append("\r\n");
					}
				}
				// The monitor gets the connection, statement, SQL and time_out just before
				// execution, and removeMonitor(con) at the end of the method releases it.
				if (bCp) {
					dbTimeOut.addMonitor(con, cs, sql, time_out);
					cs.execute();
				} else {
					dbTimeOut.addMonitor(con, ps, sql, time_out);
					ps.executeUpdate();
				}
			} else {
				// With no parameter array the SQL runs as text, with the same single retry through
				// testService().
				try {
					st = con.createStatement();
				} catch (SQLException ex1) {
					if (testService())
						st = con.createStatement();
				}
				if (st == null) {
					result.result_code = 103004;
					mLogger.fatal("ERROR CODE=103004,"
							+ Error_desc.getErrorDescByCode(result.result_code));
					result.result_desc = Error_desc
							.getErrorDescByCode(result.result_code);
					result.result_detail = Error_desc
							.getErrorDetailByCode(result.result_code);
					return result;
				}
				dbTimeOut.addMonitor(con, st, sql, time_out);
				st.executeUpdate(sql);
			}

			// Out values are read in parameter order, and kp counts only out parameters. For
			// example, with {in, out int, in, out date}, aaRecord[0] becomes {"42", formatted
			// date}.
			if (bCp) // 取出结果
			{
				java.util.Vector vResult = new java.util.Vector();
				int kp = 0;
				int cursor_num = 0;
				for (int i = 0; i < aInputObject.length; i++) {
					Object[] aTemp = (Object[]) aInputObject[i];
					String sTypeName = (String) aTemp[1];
					if (sTypeName == null)
						sTypeName = "";
					if (sTypeName.equalsIgnoreCase("OutParameter"))
					{
						Object tmpObject = cs.getObject(i + 1);
						String sType = (String) aTemp[0];

						if (mLogger.isDebugLevel()) {
							if (tmpObject != null) {
								mLogger
										.debug("get out param,param real type is "
												+ tmpObject.getClass().getName());
							} else {
								mLogger
										.debug("get out param,param real type is unkown,rev is null");
							}
						}
						// int, long and double results become strings and dates are formatted by
						// DateTime.format. A cursor is read into a child Result, and its slot
						// holds a fixed marker text. A null result becomes "". Any other type must
						// already be a String for the cast when the row is filled.
						if (tmpObject != null) {
							if (sType.equalsIgnoreCase("int")) {
								tmpObject = tmpObject.toString();
							} else if (sType.equalsIgnoreCase("long")) {
								tmpObject = tmpObject.toString();
							} else if (sType.equalsIgnoreCase("double")) {
								tmpObject = tmpObject.toString();
							} else if (sType.equalsIgnoreCase("date")) {
								tmpObject = DateTime
										.format((java.util.Date) tmpObject);
							} else if (sType.equalsIgnoreCase("cursor")) {
								ResultSet rset = (ResultSet) tmpObject;
								// aChildResult grows by one for each cursor, keeping earlier
								// entries, so the k-th cursor (from 0) ends up in aChildResult[k].
								// getResult is called with -1, -1, so it reads every row, and it
								// closes only the cursor's ResultSet because st and ps are null on
								// this path.
								if (result.aChildResult != null) {
									Result[] aTmpResult = new Result[result.aChildResult.length];
									for (int x = 0; x < aTmpResult.length; x++)
										aTmpResult[x] = result.aChildResult[x];
									result.aChildResult = new Result[cursor_num + 1];
									for (int x = 0; x < aTmpResult.length; x++)
										result.aChildResult[x] = aTmpResult[x];
								} else {
									result.aChildResult = new Result[cursor_num + 1];
								}
								result.aChildResult[cursor_num] = new Result();
								getResult(rset,
										result.aChildResult[cursor_num], st,
										ps, -1, -1, sql, logSql);
								cursor_num++;
								tmpObject = "游标";
							}
						} else {
							tmpObject = "";
						}
						vResult.add(kp, tmpObject);
						kp++;
					}
				}
				// When out parameters exist, they form a single row, so record_num and actual_num
				// are both 1.
				if (vResult.size() > 0) {
					result.aaRecord = new String[1][vResult.size()];
					result.record_num = 1;
					result.actual_num = 1;
					for (int k = 0; k < result.aaRecord[0].length; k++) {
						result.aaRecord[0][k] = (String) vResult.elementAt(k);
					}
				}
			}

			// through to here the process is right
			closeResource(st, ps, null, cs);
			// The commit comes after the statements are closed and the out values are read. An
			// exception anywhere earlier goes to the rollback instead.
			con.commit();
		} catch (Exception ex) {
			// The rollback's own failure is ignored. The logged parameter values are added to the
			// SQL text used in both the log and result_detail.
			closeResource(st, ps, null, cs);
			try {
				con.rollback();
			} catch (Exception ex2) {

			}
			if (logSql.length() > 0) {
				sql += "\r\nin sql param value：\r\n" + new String(logSql);
			}
			mLogger.error("ERROR CODE=103003,\r\n"
					+ "bCp=" + bCp + ",error run sql :"
					+ "\r\n==================================================\r\n"
					+ sql + "\r\n==================================================\r\n Error:", ex);
			result.result_code = 103003;
			result.result_desc = Error_desc
					.getErrorDescByCode(result.result_code);
			result.result_detail = "执行的原始sql为:" + sql + "详细错误信息:"
					+ ex.toString();
		}
		// 释放临时LOB,参数还原为调用者给的值
		for (int i = 0; i < aSource.length; i++) {
			// Only slots that were converted are handled. freeTemporary errors are ignored, and
			// then the caller's original value goes back into slot 0. Slot 1 keeps the rewritten
			// "clob" or "blob" name.
			if (aSource[i] == null)
				continue;
			Object[] aTemp = (Object[]) aInputObject[i];
			try {
				if (aTemp[0] instanceof CLOB)
					((CLOB) aTemp[0]).freeTemporary();
				if (aTemp[0] instanceof BLOB)
					((BLOB) aTemp[0]).freeTemporary();
			} catch (Exception ex) {
			}
			aTemp[0] = aSource[i];
		}
		// Reached after both the success path and the exception path.
		dbTimeOut.removeMonitor(con);
		return result;
	}

	/**
	 * Fills aRecord with the column names and aObject with the column class names, then skips to
	 * the 1-based iStartIndex and collects rows until iNum reaches iEndIndex. It then counts the
	 * remaining rows so that record_num is the total. Example: with start 3 and end 5 over 10
	 * rows, it skips 2 rows and reads rows 3 to 5, giving actual_num 3 and record_num 10. With -1
	 * and -1 it reads every row. It closes st, ps and rset itself, and returns false after writing
	 * code 103003 on any exception.
	 */
	private boolean getResult(ResultSet rset, Result result, Statement st,
			PreparedStatement ps, int iStartIndex, int iEndIndex, String sql,
			StringBuffer logSql) {
		try {
			java.util.Vector vResult = new java.util.Vector();
			java.util.Vector vBlobResult = null;
			int iBlobPo = 0;
			java.sql.ResultSetMetaData meta = rset.getMetaData();
			// get columan name and column class type name
			int iColnums = meta.getColumnCount();
			result.aRecord = new String[iColnums];
			result.aObject = new String[iColnums];
			for (int i = 0; i < iColnums; ++i) {
				result.aRecord[i] = meta.getColumnName(i + 1);
				result.aObject[i] = meta.getColumnClassName(i + 1);
			}
			// get all record
			int iNum = 0;
			int iAddNum = 0;
			int iSum = 0;
			for (int i = 1; i < iStartIndex; i++) {
				if (rset.next()) {
					iSum++;
					iNum++;
				} else {
					break;
				}
			}

			while (rset.next()) {
				String[] aTemp = new String[iColnums];
				for (int i = 1; i <= iColnums; i++) {
					Object tObject = rset.getObject(i);
					if (tObject != null) {
						String sTypeName = tObject.getClass().getName();
						if (sTypeName == null)
							sTypeName = "";
						if (sTypeName.equals("java.sql.Timestamp")) {
							aTemp[i - 1] = DateTime
									.format((java.util.Date) tObject);
						} else if (sTypeName.equals("java.sql.Time")) {
							aTemp[i - 1] = DateTime
									.format((java.util.Date) tObject);
						} else if (sTypeName.equals("java.sql.Date")) {
							aTemp[i - 1] = DateTime
									.format((java.util.Date) tObject);
						} else if (sTypeName.equals("oracle.sql.ROWID")) {
							// The ROWID's bytes are turned into text with the platform's default
							// charset.
							aTemp[i - 1] = new String(((ROWID) tObject)
									.getBytes());
						} else if (tObject instanceof Clob
								|| sTypeName.equals("oracle.sql.CLOB")) {

							mLogger.debug("reading clob data...");
							Clob clob = (Clob) tObject;
							// The CLOB length is cast to int and the whole value read at once.
							int iSize = (int) clob.length();
							aTemp[i - 1] = clob.getSubString(1, iSize);
							mLogger.debug("readed clob data size=" + iSize);
						} else if (tObject instanceof Blob
								|| sTypeName.equals("oracle.sql.BLOB")) {

							mLogger.debug("reading blob data...");
							Blob blob = (Blob) tObject;
							// The BLOB bytes go to aBlob, and the cell holds their index in
							// decimal. iBlobPo counts across all rows and columns, so the first
							// BLOB read is "0" and the next is "1".
							int iSize = (int) blob.length();
							byte[] aData = blob.getBytes(1, iSize);
							aTemp[i - 1] = Integer.toString(iBlobPo);
							if (vBlobResult == null) {
								vBlobResult = new java.util.Vector();
							}
							vBlobResult.add(iBlobPo, aData);
							iBlobPo++;
							mLogger.debug("readed blob data size=" + iSize);
						} else {
							aTemp[i - 1] = tObject.toString();
						}
					}
					// SQL NULL cells become "", so every entry in aaRecord is non-null.
					if (aTemp[i - 1] == null)
						aTemp[i - 1] = "";
				}
				vResult.add(iAddNum, aTemp);
				iNum++;
				iAddNum++;
				iSum++;
				if (iEndIndex != -1 && iEndIndex <= iNum)
					break;
			}
			// read all rest recodes
			while (rset.next()) {
				iSum++;
			}
			closeResource(st, ps, rset, null);
			// If no rows were read, aaRecord is left unset and actual_num becomes 0.
			if (vResult != null && vResult.size() > 0 && iColnums > 0) {
				result.aaRecord = new String[vResult.size()][iColnums];
				String[][] aaResult = result.aaRecord;
				for (int i = 0; i < aaResult.length; i++)
					aaResult[i] = (String[]) vResult.elementAt(i);
			}

			if (vBlobResult != null && vBlobResult.size() > 0) {
				result.aBlob = new Object[vBlobResult.size()];
				mLogger.debug("set blob data to result.aBlob");
				for (int i = 0; i < result.aBlob.length; i++)
					result.aBlob[i] = (byte[]) vBlobResult.elementAt(i);
			}

			result.actual_num = vResult.size();
			result.record_num = iSum;
			return true;
		} catch (Exception ex) {
			closeResource(st, ps, rset, null);
			if (logSql != null && logSql.length() > 0) {
				sql += "\r\nin sql param value：\r\n" + new String(logSql);
			}
			mLogger.error("ERROR CODE=103003,\r\n"
					+ "error run sql :"
					+ "\r\n==================================================\r\n"
					+ sql + "\r\n==================================================\r\n Error:", ex);
			result.result_code = 103003;
			result.result_desc = Error_desc
					.getErrorDescByCode(result.result_code);
			result.result_detail = "执行的原始sql为:" + sql + "\r\n详细错误信息:"
					+ ex.toString();
		}
		return false;
	}

	/**
	 * Runs a SELECT and returns its rows through getResult, using the same {value, type name}
	 * pairs as doUpdate. It has no clob, blob or out-parameter handling, so those values fall
	 * through to setObject. With both indices at -1, the row cap described below applies.
	 */
	protected Result doQuery(String sql, Object[] aInputObject,
			int iStartIndex, int iEndIndex,int time_out) {
		traceSql(sql, aInputObject);
		ResultSet rset = null;
		Result result = new Result();
		Statement st = null;
		PreparedStatement ps = null;
		StringBuffer logSql = new StringBuffer();
		// Example: with MAX_QUERY_NUM 500 and no range requested, rows 1 to 500 are returned and
		// the rest are still counted in record_num. Giving any index other than -1 turns the cap
		// off.
		if (iStartIndex == -1 && iEndIndex == -1 && MAX_QUERY_NUM != -1) {
			// 自动增加容量控制,最大容量为MAX_QUERY_NUM
			iEndIndex = MAX_QUERY_NUM;
			iStartIndex = 1;
		}
		try {
			if (con == null) {
				result.result_code = 103004;
				mLogger.fatal("ERROR CODE=103004,"
						+ Error_desc.getErrorDescByCode(result.result_code));
				result.result_desc = Error_desc
						.getErrorDescByCode(result.result_code);
				result.result_detail = Error_desc
						.getErrorDetailByCode(result.result_code);
				return result;
			}
			// The order of checks matches doUpdate. Here too "long" is matched case-sensitively,
			// so a non-null value typed "Long" reaches setObject.
			if (aInputObject != null) {
				try {
					ps = con.prepareStatement(sql);
				} catch (SQLException ex1) {
					if (testService())
						ps = con.prepareStatement(sql);
				}
				if (ps == null) {
					result.result_code = 103004;
					mLogger.fatal("ERROR CODE=103004,"
							+ Error_desc.getErrorDescByCode(result.result_code));
					result.result_desc = Error_desc
							.getErrorDescByCode(result.result_code);
					result.result_detail = Error_desc
							.getErrorDetailByCode(result.result_code);
					return result;
				}
				for (int i = 0; i < aInputObject.length; i++) {
					Object[] aTemp = (Object[]) aInputObject[i];
					String sTypeName = (String) aTemp[1];
					if (sTypeName == null)
						sTypeName = "";
					if (aTemp[0] != null
							&& (sTypeName.equalsIgnoreCase("int")
									|| sTypeName.equalsIgnoreCase("Integer") || sTypeName
									.equals("java.lang.Integer"))) {
						ps.setInt(i + 1, ((Integer) aTemp[0]).intValue());
					} else if (aTemp[0] != null
							&& sTypeName.equals("java.math.BigDecimal"))
					{
						ps.setBigDecimal(i + 1, (BigDecimal) aTemp[0]);
					} else if (aTemp[0] != null
							&& (sTypeName.equals("long") || sTypeName
									.equals("java.lang.Long"))) {
						ps.setLong(i + 1, ((Long) aTemp[0]).longValue());
					} else if (aTemp[0] != null
							&& sTypeName.equals("java.math.BigInteger")) {
						ps.setLong(i + 1, ((BigInteger) aTemp[0]).longValue());
					} else if (aTemp[0] != null
							&& (sTypeName.equals("java.lang.String") || sTypeName
									.equalsIgnoreCase("String"))) {
						ps.setString(i + 1, (String) aTemp[0]);
					} else if (aTemp[0] != null
							&& (sTypeName.equals("java.lang.Double") || sTypeName
									.equalsIgnoreCase("double"))) {
						ps.setDouble(i + 1, (Double) aTemp[0]);
					} else if (aTemp[0] != null
							&& (sTypeName.equals("java.util.Date") || sTypeName
									.equalsIgnoreCase("Date"))) {
						ps.setTimestamp(i + 1, DateTime
								.convertToLong((Date) aTemp[0]));
					} else if (aTemp[0] == null) {
						if (sTypeName.equals("java.util.Date")
								|| sTypeName.equalsIgnoreCase("Date"))
							ps.setNull(i + 1, java.sql.Types.DATE);
						else if (sTypeName.equals("java.lang.String")
								|| sTypeName.equalsIgnoreCase("String"))
							ps.setNull(i + 1, java.sql.Types.VARCHAR);
						else if (sTypeName.equalsIgnoreCase("double")
								|| sTypeName.equals("java.lang.Double"))
							ps.setNull(i + 1, java.sql.Types.DOUBLE);
						else if (sTypeName.equalsIgnoreCase("int")
								|| sTypeName.equalsIgnoreCase("Integer")
								|| sTypeName.equals("java.lang.Integer"))
							ps.setNull(i + 1, java.sql.Types.INTEGER);
						else if (sTypeName.equals("java.math.BigInteger"))
							ps.setNull(i + 1, java.sql.Types.BIGINT);
						else if (sTypeName.equals("long")
								|| sTypeName.equals("java.lang.Long"))
							ps.setNull(i + 1, java.sql.Types.BIGINT);
						else if (sTypeName.equals("java.math.BigDecimal"))
							ps.setNull(i + 1, java.sql.Types.DECIMAL);
						else
							ps.setObject(i + 1, aTemp[0]);
					} else
						ps.setObject(i + 1, aTemp[0]);

					logSql.append("param ").append(i + 1).append(" type=[")
							.append(sTypeName).append("]===========");
					logSql.append("param ").append(i + 1).append(" value=[")
							.append(aTemp[0]).append("]");
					if (i < aInputObject.length - 1)
						logSql.append("\r\n");
				}
				dbTimeOut.addMonitor(con, ps, sql, time_out);
				rset = ps.executeQuery();
			} else {
				try {
					st = con.createStatement();
				} catch (SQLException ex2) {
					if (testService())
						st = con.createStatement();
				}
				if (st == null) {
					result.result_code = 103004;
					mLogger.fatal("ERROR CODE=103004,"
							+ Error_desc.getErrorDescByCode(result.result_code));
					result.result_desc = Error_desc
							.getErrorDescByCode(result.result_code);
					result.result_detail = Error_desc
							.getErrorDetailByCode(result.result_code);
					return result;
				}
				dbTimeOut.addMonitor(con, st, sql, time_out);
				rset = st.executeQuery(sql);
			}
			// getResult closes the statements and writes any error into result itself, so its
			// boolean is not needed here.
			getResult(rset, result, st, ps, iStartIndex, iEndIndex, sql, logSql);
		} catch (Exception ex) {
			// Exceptions raised while preparing, binding or executing land here and become code
			// 103003, with the parameter values added to the detail.
			closeResource(st, ps, rset, null);
			if (logSql.length() > 0) {
				sql += "\r\nin sql param value：\r\n" + new String(logSql);
			}
			mLogger.error("ERROR CODE=103003,\r\n"
					+ "error run sql :"
					+ "\r\n==================================================\r\n"
					+ sql + "\r\n==================================================\r\n Error:", ex);
			result.result_code = 103003;
			result.result_desc = Error_desc
					.getErrorDescByCode(result.result_code);
			result.result_detail = "执行的原始sql为:" + sql + "\r\n详细错误信息:"
					+ ex.toString();
		}
		// Releases the monitor registered before executeQuery on both the normal and the exception
		// path.
		dbTimeOut.removeMonitor(con);
		return result;
	}

}

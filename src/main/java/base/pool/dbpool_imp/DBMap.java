/*
 * Generates Java bean source from an Oracle table and maps bean objects to and from SQL.
 * Generation runs a zero-row select on the table to learn its column names and types, then reads
 * column and table comments from the Oracle dictionary views. It converts the database types to
 * Java types and appends a class to a caller's StringBuffer, with mapField writing the fields,
 * accessors and CopySelf. The data side reads a bean's fields through ClassMsg, drops any rowid
 * field, builds insert, update or select text and runs it through DBSql; mapResultToBean then
 * turns string rows back into bean instances. Most methods catch exceptions and report failure by
 * returning false or null instead of throwing.
 */
package base.pool.dbpool_imp;

import base.db.ICopy;
import base.util.ClassMsg;
import base.util.DateTime;
import base.util.ExtString;
import base.util.Result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.Vector;

public class DBMap {
	/**
	 * Column name of the Oracle row identifier. Generated action beans carry a field with this
	 * name, and the SQL builders filter it out so it is never written as an ordinary column.
	 */
	public final static String ORACLE_PRIMARY_KEY_NAME = "rowid";

	/**
	 * The JVM's runtime name for byte[], which differs from the source spelling byte[] that the
	 * generators emit; mapResultToBean compares field type names against it to recognise BLOB
	 * fields.
	 */
	private static final String BYTE_ARRAY_NAME = byte[].class.getName();

	/**
	 * Wraps one value as a single DBSql bind parameter. Each parameter is a two-element array
	 * holding the value and its Java type name, and the outer array holds one such pair per
	 * placeholder.
	 */
	private static Object[] stringParam(String value) {
		Object[] aTemp = new Object[2];
		aTemp[0] = value;
		aTemp[1] = "java.lang.String";
		return new Object[] { aTemp };
	}

	/**
	 * Writes the members of a generated bean: one public field per column, preceded by its column
	 * comment when one exists, then the optional getters and setters, then CopySelf. aName and
	 * aType are parallel arrays whose length must be at least iColnums. Returns false if any step
	 * throws.
	 */
	private static boolean mapField(String beanName, StringBuffer sbResult,
			String[] aName, String[] aType, String[][] aaComment,
			int iColnums, boolean bMethod) {
		try {
			/* 输出定义项 */
			for (int i = 0; i < iColnums; i++) {
				/* 输出注解信息 */
				if (aaComment != null) {
					for (int x = 0; x < aaComment.length; x++) {
						// Comment rows with blank text are skipped so that no empty Javadoc is
						// emitted. A row with null text passes this test and is matched like any
						// other.
						if ((aaComment[x][1]!=null&&aaComment[x][1].trim().length() == 0))
							continue;
						// Comment rows are matched to the column ignoring case, and the break
						// means only the first matching row is used.
						if (aaComment[x][0].toUpperCase().equalsIgnoreCase(
								aName[i])) {
							sbResult.append("\r\n  /**\r\n");
							sbResult.append("  *" + aaComment[x][1] + "\r\n");
							sbResult.append("  */\r\n");
							break;
						}
					}
				}
				// Field names are the lower-cased column names, so column USER_NAME becomes field
				// user_name.
				sbResult.append("  public " + aType[i] + " "
						+ aName[i].toLowerCase() + ";\r\n");
			}
			sbResult.append("\r\n");
			/* 输出方法项 */
			sbResult.append("\r\n");
			if (bMethod) {
				for (int i = 0; i < iColnums; i++) {
					// Accessor names capitalise only the first letter and lower-case the rest.
					// USER_NAME gives sFirst "U" and sLast "ser_name", hence getUser_name and
					// setUser_name.
					String sFirst = aName[i].substring(0, 1).toUpperCase();
					String sLast = aName[i].substring(1).toLowerCase();
					// Date fields are exposed as strings. The getter formats the value through
					// base.util.DateTime.format and returns null for a null field, and the setter
					// parses the string back with DateTime.getDate.
					if (aType[i].equals("java.util.Date")) {
						sbResult.append("  public java.lang.String get"
								+ sFirst
								+ sLast
								+ "()"
								+ "{"
								+ "if("
								+ aName[i].toLowerCase()
								+ "!=null)return base.util.DateTime.format("+aName[i].toLowerCase()+")"+";"
										+ "else return null;" + "}\r\n");
						sbResult.append("  public void " + "set" + sFirst
								+ sLast + "(" + "java.lang.String" + " "
								+ aName[i].toLowerCase() + ")" + "{"+"this."
								+ aName[i].toLowerCase()+"="
								+ "base.util.DateTime.getDate"+ "("+ aName[i].toLowerCase()+");" + "}" + "\r\n");
					} else if (aType[i].equals("int")) {
						// int fields also get String accessors. The generated setter swallows
						// parse failures, so setting "abc" leaves the previous value unchanged.
						sbResult.append("  public java.lang.String get"
								+ sFirst + sLast + "()" + "{"
								+ "return Integer.toString("
								+ aName[i].toLowerCase() + ");" + "}\r\n");
						sbResult.append("  public void " + "set" + sFirst
								+ sLast + "(" + "java.lang.String" + " "
								+ aName[i].toLowerCase() + ")" + "{"
								+ "try{this." + aName[i].toLowerCase() + "=" + "Integer.parseInt("
								+ aName[i].toLowerCase() + ")" + ";" + "}catch(Exception ex){}}" + "\r\n");
					} else if (aType[i].equals("java.lang.StringBuffer")) {
						// CLOB columns, already mapped to StringBuffer, get a getter that converts
						// the buffer to a String and returns null if that throws, and a setter
						// that wraps the given string in a new StringBuffer.
						sbResult.append("  public java.lang.String get"
								+ sFirst + sLast + "()" + "{"
								+ "try{return new String(" + aName[i].toLowerCase()
								+ ");}catch(Exception ex){return null;}"+"}\r\n");
						sbResult.append("  public void " + "set" + sFirst
								+ sLast + "(" + "java.lang.String" + " "
								+ aName[i].toLowerCase() + ")" + "{"
								+ "try{this." + aName[i].toLowerCase() + "=" + "new StringBuffer("
								+ aName[i].toLowerCase()+")" + ";}catch(Exception ex){}" + "}\r\n");
					} else {
						// Every other type, including double, byte[] and String, gets plain
						// accessors of the field's own type.
						sbResult.append("  public " + aType[i] + " " + "get"
								+ sFirst + sLast + "()" + "{" + "return "
								+ aName[i].toLowerCase() + ";" + "}\r\n");
						sbResult.append("  public void " + "set" + sFirst
								+ sLast + "(" + aType[i] + " "
								+ aName[i].toLowerCase() + ")" + "{" + "this." + aName[i].toLowerCase()+"="+aName[i].toLowerCase()
								+ ";}" + "\r\n");
					}
					sbResult.append("\r\n");
				}

				sbResult.append("\r\n");
			}
			/* 实现克隆 */
			sbResult.append("  public  Object  CopySelf(){\r\n");
			// CopySelf implements base.db.ICopy by returning a fresh, empty instance.
			// mapResultToBean falls back to it when reflection cannot create the bean.
			sbResult.append("    return new " + beanName + "();\r\n");
			sbResult.append("  }\r\n");
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Generates accessors and passes an empty pool name on to the full overload.
	 */
	public static boolean mapToBean(String sTableName, String beanName,
			String sPackage, StringBuffer sbResult) {
		return mapToBean(sTableName, beanName, sPackage, sbResult, true, "");
	}

	public static boolean mapToBean(String sTableName, String beanName,
			String sPackage, StringBuffer sbResult, boolean bMethod) {
		return mapToBean(sTableName, beanName, sPackage, sbResult, bMethod, "");
	}

	/**
	 * Builds a complete bean source into sbResult: the package line, a header comment, a class
	 * implementing Cloneable, Serializable and ICopy, a no-argument constructor, and the members
	 * from mapField. Returns false for a blank table name or when any query or mapping step
	 * throws. Text appended before a failure stays in sbResult.
	 */
	public static boolean mapToBean(String sTableName, String beanName,
			String sPackage, StringBuffer sbResult, boolean bMethod,
			String sPoolName) {
		try {
			if (sTableName == null || sTableName.trim().length() == 0) {
				return false;
			}
			// The condition 1=2 is never true, so the query returns no rows; only the column names
			// and types in the result are used.
			String sql = "select * from " + sTableName + " where 1=2";
			DBSql dbsql = new DBSql(sPoolName);
			Result result = dbsql.executeSql(sql);
			// 取表注解
			sql = "select a.column_name,a.comments from user_col_comments a where a.table_name=?";
			Result commentResult = dbsql.executeSql(sql,
					stringParam(sTableName.toUpperCase()));
			String[][] aaComment = commentResult.aaRecord;
			// An empty comment result is turned into null so that mapField skips comment matching
			// entirely.
			if (aaComment != null && aaComment.length == 0) {
				aaComment = null;
			}
			sql = "select comments from user_tab_comments where table_name=?";
			commentResult = dbsql.executeSql(sql,
					stringParam(sTableName.toUpperCase()));
			String sTableComment = null;
			// The table comment is kept only when a first row exists and its text is not blank.
			if (commentResult.aaRecord != null && commentResult.aaRecord.length > 0
					&& commentResult.aaRecord[0][0] != null
					&& commentResult.aaRecord[0][0].trim().length() > 0) {
				sTableComment = commentResult.aaRecord[0][0];
			}
			// A blank bean name defaults to Bean_ plus the table name, so table EMP gives
			// Bean_EMP.
			if (beanName == null || beanName.trim().length() == 0) {
				beanName = "Bean_" + sTableName;
			}
			/* 获取记录集 */
			int iColnums = 0;
			String[] aName = null;
			String[] aType = null;
			try {
				// result.aRecord holds the column names and result.aObject the matching Java class
				// names. A null array, or a null or non-String type entry, throws here and the
				// method returns false.
				iColnums = result.aRecord.length;
				aName = new String[iColnums];
				aType = new String[iColnums];
				for (int i = 0; i < iColnums; i++) {
					aName[i] = result.aRecord[i];
					aType[i] = (String) result.aObject[i];
					// The type checks run in sequence, each one seeing the value left by the
					// earlier ones. CLOB becomes StringBuffer, BLOB becomes byte[], ROWID becomes
					// String, BigDecimal, Double and Float become double, BigInteger becomes int,
					// and the three JDBC date and time types become java.util.Date. Any other
					// class name is kept as is.
					if (aType[i].equals("oracle.sql.CLOB")
							|| aType[i].equals("java.sql.Clob")) {
						aType[i] = "java.lang.StringBuffer";
					}
					if (aType[i].equals("oracle.sql.BLOB")
							|| aType[i].equals("java.sql.Blob")) {
						aType[i] = "byte[]";
					}
					if (aType[i].equals("oracle.sql.ROWID")
							|| aType[i].equals("oracle.sql.ROWID")) {
						aType[i] = "java.lang.String";
					}
					if (aType[i].equals("java.math.BigDecimal")) {
						aType[i] = "double";
					}
					if ((aType[i].equals("java.lang.Double"))
							|| (aType[i].equals("java.lang.Float"))) {
						aType[i] = "double";
					}
					if (aType[i].equals("java.math.BigInteger")) {
						aType[i] = "int";
					}
					if (aType[i].equals("java.sql.Timestamp")) {
						aType[i] = "java.util.Date";
					}
					if (aType[i].equals("java.sql.Time")) {
						aType[i] = "java.util.Date";
					}
					if (aType[i].equals("java.sql.Date")) {
						aType[i] = "java.util.Date";
					}
				}
			} catch (Exception ex) {
				return false;
			}
			// 输出包
			if (sPackage.length() > 0) {
				sbResult.append("package " + sPackage + ";\r\n");
			}
			// 输出注解信息
			sbResult.append("\r\n");
			sbResult.append("/**\r\n");
			sbResult.append(" * <p>Title: 这是映射数据表[" + sTableName
					+ "]字段的JAVA映射类</p>\r\n");
			// The header records the generator class and the generation time from DateTime.format,
			// so this line changes every time a bean is regenerated.
			sbResult.append(" * @author created by tool [" + DBMap.class.getName()+ "]"
					+" in " + base.util.DateTime.format(new java.util.Date())+ "\r\n");
			sbResult.append(" */\r\n");
			// When a table comment exists, it goes into a separate block comment after the
			// Javadoc.
			if (sTableComment != null) {
				sbResult.append("\r\n/*\r\n");
				sbResult.append("数据表[" + sTableName + "]附加说明:"
						+ sTableComment + "\r\n*/\r\n");
			}
			// 输出类
			sbResult.append("public" + " " + "class"
					+ " " + beanName
					+ " implements Cloneable,java.io.Serializable,base.db.ICopy" + "{" + "\r\n");
			// 输出默认构造方法
			sbResult.append("  " + "public" + " " + beanName + "()"
					+ "{" + "\r\n");
			sbResult.append("  }\r\n");
			// The class's closing brace is appended only after mapField succeeds.
			if (!mapField(beanName, sbResult, aName, aType, aaComment,
					iColnums, bMethod)) {
				return false;
			}
			sbResult.append("}\r\n");
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same defaults as mapToBean: accessors on and an empty pool name.
	 */
	public static boolean mapToActionBean(String sTableName, String beanName,
			String sPackage, StringBuffer sbResult) {
		return mapToActionBean(sTableName, beanName, sPackage, sbResult, true,
				"");
	}

	public static boolean mapToActionBean(String sTableName, String beanName,
			String sPackage, StringBuffer sbResult, boolean bMethod) {
		return mapToActionBean(sTableName, beanName, sPackage, sbResult,
				bMethod, "");
	}

	/**
	 * Works like mapToBean, but the class also gets a rowid field and list, update, insert and
	 * delete methods that call into base.db classes, so each instance can serve as its own
	 * data-access helper.
	 */
	public static boolean mapToActionBean(String sTableName, String beanName,
			String sPackage, StringBuffer sbResult, boolean bMethod,
			String sPoolName) {
		try {
			if (sTableName == null || sTableName.trim().length() == 0) {
				return false;
			}
			// Selecting t.* plus t.rowid adds the row identifier as an extra column. It becomes
			// the String field rowid that the generated update and delete use.
			String sql = "select t.*,t." + ORACLE_PRIMARY_KEY_NAME + " from "
					+ sTableName + " t where 1=2";
			DBSql dbsql = new DBSql(sPoolName);
			Result result = dbsql.executeSql(sql);
			// 取表注解
			sql = "select a.column_name,a.comments from user_col_comments a where a.table_name=?";
			Result commentResult = dbsql.executeSql(sql,
					stringParam(sTableName.toUpperCase()));
			String[][] aaComment = commentResult.aaRecord;
			if (aaComment != null && aaComment.length == 0) {
				aaComment = null;
			}
			sql = "select comments from user_tab_comments where table_name=?";
			commentResult = dbsql.executeSql(sql,
					stringParam(sTableName.toUpperCase()));
			String sTableComment = null;
			if (commentResult.aaRecord != null && commentResult.aaRecord.length > 0
					&& commentResult.aaRecord[0][0] != null
					&& commentResult.aaRecord[0][0].trim().length() > 0) {
				sTableComment = commentResult.aaRecord[0][0];
			}
			if (beanName == null || beanName.trim().length() == 0) {
				beanName = "Bean_" + sTableName;
			}
			/* 获取记录集 */
			int iColnums = 0;
			String[] aName = null;
			String[] aType = null;
			try {
				iColnums = result.aRecord.length;
				aName = new String[iColnums];
				aType = new String[iColnums];
				for (int i = 0; i < iColnums; i++) {
					aName[i] = result.aRecord[i];
					aType[i] = (String) result.aObject[i];
					if (aType[i].equals("oracle.sql.CLOB")
							|| aType[i].equals("java.sql.Clob")) {
						aType[i] = "java.lang.StringBuffer";
					}
					if (aType[i].equals("oracle.sql.BLOB")
							|| aType[i].equals("java.sql.Blob")) {
						aType[i] = "byte[]";
					}
					if (aType[i].equals("oracle.sql.ROWID")
							|| aType[i].equals("oracle.sql.ROWID")) {
						aType[i] = "java.lang.String";
					}
					// Unlike mapToBean, java.lang.Float is not rewritten here, so such columns
					// keep that class name as their field type.
					if (aType[i].equals("java.math.BigDecimal")) {
						aType[i] = "double";
					}
					if (aType[i].equals("java.math.BigInteger")) {
						aType[i] = "int";
					}
					if (aType[i].equals("java.lang.Double")) {
						aType[i] = "double";
					}
					if (aType[i].equals("java.sql.Timestamp")) {
						aType[i] = "java.util.Date";
					}
					if (aType[i].equals("java.sql.Time")) {
						aType[i] = "java.util.Date";
					}
					if (aType[i].equals("java.sql.Date")) {
						aType[i] = "java.util.Date";
					}
				}
			} catch (Exception ex) {
				return false;
			}
			// 输出包
			if (sPackage.length() > 0) {
				sbResult.append("package " + sPackage + ";\r\n");
			}
			// 输出注解信息
			sbResult.append("\r\n");
			sbResult.append("/**\r\n");
			sbResult.append(" * <p>Title: 这是映射数据表[" + sTableName
					+ "]字段的JAVA映射类</p>\r\n");
			sbResult.append(" * @author created by tool [" + DBMap.class.getName()+ "]"
					+ " in " + base.util.DateTime.format(new java.util.Date())+ "\r\n");
			sbResult.append(" */\r\n");
			if (sTableComment != null) {
				sbResult.append("\r\n/*\r\n");
				sbResult.append("数据表[" + sTableName + "]附加说明:"
						+ sTableComment + "\r\n*/\r\n");
			}
			// 输出类
			sbResult.append("public" + " " + "class" + " "
					+ beanName
					+ " implements Cloneable,java.io.Serializable,base.db.ICopy" + "{"
					+ "\r\n");
			// 输出默认构造方法
			sbResult.append("  " + "public" + " " + beanName
					+ "(){\r\n");
			sbResult.append("  }\r\n");
			// 输出定义项
			if (!mapField(beanName, sbResult, aName, aType, aaComment,
					iColnums, bMethod)) {
				return false;
			}
			sbResult.append("\r\n");
			// 输出方法 list
			sbResult.append("  public " + beanName + "[] "
					+ "list(String tableName,\r\n");
			sbResult.append("       String where,\r\n");
			sbResult.append("       int iStartIndedx,\r\n");
			sbResult.append("       int iEndIndedx,\r\n");
			sbResult.append("       StringBuffer sbTotal){\r\n");
			sbResult.append("       Object[] aTemp=base.db.DBMap.query(this,tableName,where,iStartIndedx"
							+ ",iEndIndedx,sbTotal);" + "\r\n");
			sbResult.append("       if(aTemp!=null){\r\n");
			sbResult.append("         return (" + beanName + "[])aTemp;\r\n");
			sbResult.append("       }\r\n");
			sbResult.append("       else return null;\r\n");
			sbResult.append("  }\r\n");
			sbResult.append("\r\n");
			sbResult.append("  public " + beanName + "[] "
					+ "list(String tableName,\r\n");
			sbResult.append("       String where){\r\n");
			// The two-argument list requests all rows by passing -1 for both bounds and no total
			// buffer.
			sbResult.append("       return list(tableName,where,-1,-1,null);\r\n");
			sbResult.append("  }\r\n");
			sbResult.append("\r\n");

			// The generated update writes each bean through one DBSession, matching rows by the
			// rowid value embedded in the where text, and returns the result of closeSession.
			sbResult.append("  public boolean update(String tableName," + beanName + "[] aData){\r\n");
			sbResult.append("     if(aData==null)return false;\r\n");
			sbResult.append("     base.db.DBSession session=base.db.DBSession.openSession();\r\n");
			sbResult.append("     for(int i=0;i<aData.length;i++){\r\n");
			// The escaped quotes produce, in the generated code, a where text built as "where
			// rowid='" + aData[i].rowid + "'".
			sbResult.append("       session.update(aData[i],tableName,\""+"where rowid='\"+aData[i].rowid+\"'\");\r\n");
			sbResult.append("     }\r\n");
			sbResult.append("     return session.closeSession();\r\n");
			sbResult.append("  }\r\n");
			sbResult.append("\r\n");

			// The generated insert calls session.insert for each element within the same session.
			sbResult.append("  public boolean insert(String tableName," + beanName + "[] aData){\r\n");
			sbResult.append("    if(aData==null)return false;\r\n");
			sbResult.append("    base.db.DBSession session=base.db.DBSession.openSession();\r\n");
			sbResult.append("    for(int i=0;i<aData.length;i++){\r\n");
			sbResult.append("      session.insert(aData[i],tableName);\r\n");
			sbResult.append("    }\r\n");
			sbResult.append("    return session.closeSession();\r\n");
			sbResult.append("  }\r\n");
			sbResult.append("\r\n");

			// The generated delete binds each rowid as a [value, type name] pair, the same form
			// that stringParam builds. It reuses the one-element outer array aTemp on every
			// iteration.
			sbResult.append("  public boolean delete(String tableName," + beanName + "[] aData){\r\n");
			sbResult.append("    if(aData==null)return false;\r\n");
			sbResult.append("    base.db.DBSession session=base.db.DBSession.openSession();\r\n");
			sbResult.append("    Object[] aTemp=new Object[1];\r\n");
			sbResult.append("    for(int i=0;i<aData.length;i++){\r\n");
			sbResult.append("      Object[] atTemp=new Object[2];\r\n");
			sbResult.append("      atTemp[0]=aData[i].rowid;\r\n");
			sbResult.append("      atTemp[1]=\"java.lang.String\";\r\n");
			sbResult.append("      aTemp[0]=atTemp;\r\n");
			sbResult.append("      session.delete(\"delete from \"+tableName+\" where rowid=?\",aTemp);\r\n");
			sbResult.append("    }\r\n");
			sbResult.append("    return session.closeSession();\r\n");
			sbResult.append("  }\r\n");
			sbResult.append("}\r\n");
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Generates a bean with accessors in memory and writes it to sFilePath/beanName.java only when
	 * generation succeeds. Returns whether the bean was generated, and false if writing throws.
	 */
	public static boolean mapToBeanFile(String sTableName, String beanName,
			String sPackage, String sFilePath) {
		try {
			StringBuffer sbContent = new StringBuffer();
			boolean bCreate = false;
			// The default name is also resolved here so that the file name matches the class name
			// chosen inside mapToBean.
			if (beanName == null || beanName.trim().length() == 0) {
				beanName = "Bean_" + sTableName;
			}
			bCreate = mapToBean(sTableName, beanName, sPackage, sbContent);
			if (bCreate) {
				File file = new File(sFilePath + "/" + beanName + ".java");
				DataOutputStream out = new DataOutputStream(
						new FileOutputStream(file));
				// getBytes() encodes with the platform default charset, which decides how the
				// Chinese header text is written to the file.
				byte[] aByte = (new String(sbContent)).getBytes();
				out.write(aByte);
				out.close();
			}
			return bCreate;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Joins the field names from ClassMsg.getFieldNames with commas to form a select list, so
	 * fields id and name give "id,name". Returns null for a null object or on error.
	 */
	private static String getList(Object obj) {
		try {
			if (obj == null)
				return null;
			String[] aFieldNames = ClassMsg.getFieldNames(obj, 0);
			StringBuffer sbResult = new StringBuffer();
			for (int i = 0; i < aFieldNames.length; i++) {
				sbResult.append(aFieldNames[i]);
				if (i < (aFieldNames.length - 1)) {
					sbResult.append(",");
				}
			}
			return new String(sbResult);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * sWhere is appended verbatim after a space, so it must carry its own where keyword or be
	 * empty. For example, fields id and name, table EMP and sWhere "where id=?" give "select
	 * id,name from EMP where id=?".
	 */
	public static String getQuerySql(Object obj, String sTableName,
			String sWhere) {
		try {
			String sResult = "select ";
			sResult += (getList(obj) + " from " + sTableName + " " + sWhere);
			return sResult;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Removes every row whose field name in column 2 equals sFieldName ignoring case, and keeps
	 * the other rows in order. Rows for ID, ROWID and NAME filtered by "rowid" leave ID and NAME.
	 * When nothing matches, or on error, the input array is returned as it was.
	 */
	public static Object[][] filterName(Object[][] aaTemp, String sFieldName) {
		try {
			boolean bNeedFilter = false;
			for (int i = 0; i < aaTemp.length; i++) {
				String stFieldName = (String) aaTemp[i][2];
				if (stFieldName.equalsIgnoreCase(sFieldName)) {
					bNeedFilter = true;
					break;
				}
			}
			if (bNeedFilter) {
				Vector vtTemp = new Vector();
				// The width is taken from the first row and only sizes the new array, because each
				// slot is then replaced by the original row object.
				int iFieldLen = aaTemp[0].length;
				int kp = 0;
				for (int i = 0; i < aaTemp.length; i++) {
					String stFieldName = (String) aaTemp[i][2];
					if (!stFieldName.equalsIgnoreCase(sFieldName)) {
						vtTemp.add(kp, aaTemp[i]);
						kp++;
					}
				}
				aaTemp = new Object[vtTemp.size()][iFieldLen];
				for (int i = 0; i < aaTemp.length; i++) {
					aaTemp[i] = (Object[]) vtTemp.elementAt(i);
				}
			}
			return aaTemp;
		} catch (Exception ex) {
			return aaTemp;
		}
	}

	/**
	 * Builds an update over the bean's fields minus rowid. With flag 1 each column gets a ?
	 * placeholder; otherwise the values are written as literals. sWhere follows verbatim, so any ?
	 * it contains comes after all the set placeholders.
	 */
	public static String getUpdateSql(Object obj, String sTableName,
			String sWhere, int flag) {
		try {
			StringBuffer sbResult = new StringBuffer();
			sbResult.append("update " + sTableName + " set ");

			// As used here, each row from getFieldMsgs holds the field's type name at index 1, its
			// name at index 2 and its current value at index 3.
			Object[][] aaTemp = ClassMsg.getFieldMsgs(obj.getClass(), obj, 0);
			aaTemp = filterName(aaTemp, DBMap.ORACLE_PRIMARY_KEY_NAME);

			for (int i = 0; i < aaTemp.length; i++) {
				sbResult.append(aaTemp[i][2] + "=");

				if (flag == 1) {
					sbResult.append("?");
				} else {
					// In literal mode, int and double are written as their text and StringBuffer
					// as EMPTY_CLOB(). A String is quoted with each single quote doubled, so it's
					// becomes 'it''s', and a Date becomes an Oracle to_date call or null.
					if (aaTemp[i][1].equals("int") || aaTemp[i][1].equals("double"))
						sbResult.append(aaTemp[i][3]);
					if (aaTemp[i][1].equals("java.lang.StringBuffer")) {
						sbResult.append("EMPTY_CLOB()");
					}
					if (aaTemp[i][1].equals("java.lang.String")) {
						sbResult.append("'"
								+ base.util.ExtString.replace((String) aaTemp[i][3],
										"'", "''") + "'");
					}
					if (aaTemp[i][1].equals("java.util.Date")) {
						if (aaTemp[i][3] != null) {
							// The mask YYYY/MM/DD HH24:MI:SS has to match the text DateTime.format
							// produces, or to_date cannot parse it.
							sbResult.append("to_date('"
									+ DateTime.format((Date) aaTemp[i][3]));
							sbResult.append("','YYYY/MM/DD HH24:MI:SS')");
						} else {
							sbResult.append("null");
						}
					}
				}
				// A comma goes between assignments but not after the last one.
				if (i < aaTemp.length - 1) {
					sbResult.append(",");
				}
			}

			sbResult.append(" " + sWhere);
			return new String(sbResult);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Builds "insert into table(f1,f2,...) values(...)" over the bean's fields minus rowid, using
	 * the same placeholder and literal rules as getUpdateSql. The column list and the value list
	 * come from the same filtered array, so their orders match.
	 */
	public static String getInsertSql(Object obj, String sTableName, int flag) {
		try {
			StringBuffer sbResult = new StringBuffer();
			sbResult.append("insert into " + sTableName + "(");
			Object[][] aaTemp = ClassMsg.getFieldMsgs(obj.getClass(), obj, 0);
			aaTemp = filterName(aaTemp, DBMap.ORACLE_PRIMARY_KEY_NAME);
// 设置字段名
			for (int i = 0; i < aaTemp.length; i++) {
				sbResult.append(aaTemp[i][2]);
				if (i < aaTemp.length - 1) {
					sbResult.append(",");
				}
		}
			sbResult.append(") values(");

			for (int i = 0; i < aaTemp.length; i++) {

				if (flag == 1) {
					sbResult.append("?");
				} else {
					if (aaTemp[i][1].equals("java.lang.StringBuffer")) {
						sbResult.append("EMPTY_CLOB()");
					}
					if (aaTemp[i][1].equals("int") || aaTemp[i][1].equals("double"))
						sbResult.append(aaTemp[i][3]);
					if (aaTemp[i][1].equals("java.lang.String")) {
						sbResult.append("'"
								+ base.util.ExtString.replace((String) aaTemp[i][3],
										"'", "''") + "'");

					}
					if (aaTemp[i][1].equals("java.util.Date")) {
						if (aaTemp[i][3] != null) {
							sbResult.append("to_date('"
									+ DateTime.format((Date) aaTemp[i][3]));
							sbResult.append("','YYYY/MM/DD HH24:MI:SS')");
						} else {
							sbResult.append("null");
						}
					}
				}
				if (i < aaTemp.length - 1) {
					sbResult.append(",");
				}
			}
			sbResult.append(")");

			return new String(sbResult);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Passes an empty pool name on to the full overload.
	 */
	public static boolean insert(Object obj, String sTableName) {
		return insert(obj, sTableName, "");
	}

	/**
	 * Inserts one bean using bound parameters. Each filtered field becomes a [value, type name]
	 * pair in field order, to line up with the ? placeholders that getInsertSql emits for flag 1.
	 * The insert counts as successful only when DBSql reports result_code 0.
	 */
	public static boolean insert(Object obj, String sTableName, String sPoolName) {
		try {
// 设置需要输入的内容
			Object[][] aaTemp = ClassMsg.getFieldMsgs(obj.getClass(), obj, 0);
			aaTemp = filterName(aaTemp, DBMap.ORACLE_PRIMARY_KEY_NAME);
			Object[] aInput = new Object[aaTemp.length];
			DBSql dbsql = new DBSql(sPoolName);
			for (int i = 0; i < aInput.length; i++) {
				Object[] aTemp = new Object[2];
				aTemp[0] = aaTemp[i][3];
				aTemp[1] = aaTemp[i][1];
				aInput[i] = aTemp;
			}
			// getInsertSql reads and filters the fields again, so the placeholders match aInput
			// only if both calls list the fields in the same order.
			String sql = getInsertSql(obj, sTableName, 1);
			Result result = dbsql.executeSql(sql, aInput);
			if (result.result_code != 0)
				return false;

		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public static boolean update(Object obj, String sTableName, String sWhere) {
		return update(obj, sTableName, sWhere, null);
	}

	/**
	 * Passes an empty pool name on to the full overload.
	 */
	public static boolean update(Object obj, String sTableName, String sWhere,
			Object[] aParam) {
		return update(obj, sTableName, sWhere, aParam, "");
	}

	/**
	 * Turns a query result into an array of new beans of obj's class, one per row. Each column is
	 * matched to a field by name ignoring case, and unmatched columns are skipped. Cell text is
	 * converted by the field's type name; empty or null cells become null, and a failed conversion
	 * prints its stack trace and sets null. Returns null for a null or empty result.
	 */
	public static Object[] mapResultToBean(Result result, Object obj) {
		try {
			if (result == null)
				return null;
			if (result.aaRecord == null || result.aaRecord.length == 0)
				return null;
			if (result.aRecord == null || result.aRecord.length == 0)
				return null;
			// Array.newInstance gives the array the runtime component type of obj's class, so
			// callers can cast it to that bean's array type.
			Object[] aResult = (Object[]) Array.newInstance(obj.getClass(),
					result.aaRecord.length);
			Object[][] aaTemp = ClassMsg.getFieldMsgs(obj.getClass(), obj, 0);

			for (int i = 0; i < aResult.length; i++) {
				try {
					// newInstance needs an accessible no-argument constructor. If it fails, obj
					// must implement ICopy, whose CopySelf supplies the instance.
					aResult[i] = obj.getClass().newInstance();
				} catch (Exception ex1) {
					aResult[i] = ((ICopy) obj).CopySelf();
				}
				for (int j = 0; j < result.aRecord.length; j++) {
					int index = -1;
					String sFieldName = null;
					for (int k = 0; k < aaTemp.length; k++) {
						sFieldName = (String) aaTemp[k][2];
						if (sFieldName.equalsIgnoreCase(result.aRecord[j])) {
							index = k;
							break;
						}
					}
					if (index != -1) {
						// Cells are expected as strings. The cast below sits outside the inner
						// try, so a non-String cell reaches the outer catch and the whole call
						// returns null.
						Object value = result.aaRecord[i][j];
						if (value != null && ((String) value).length() > 0) {
							try {
								if (((String) aaTemp[index][1]).equals("int"))
									value = new Integer((String) value);
								if (((String) aaTemp[index][1])
										.equals("java.lang.Integer"))
									value = new Integer((String) value);
								if (((String) aaTemp[index][1])
										.equals("java.lang.Double") || ((String) aaTemp[index][1]).equals("double"))
									value = new Double((String) value);
								if (((String) aaTemp[index][1])
										.equals("java.lang.Float"))
									value = new Double((String) value);
								if (((String) aaTemp[index][1])
										.equals("java.util.Date"))
									value = base.util.DateTime.getDate((String) value);
								if (((String) aaTemp[index][1])
										.equals("boolean"))
									value = new Boolean((String) value);
								if (((String) aaTemp[index][1])
										.equals("java.lang.Boolean"))
									value = new Boolean((String) value);
								if (((String) aaTemp[index][1])
										.equals("java.lang.StringBuffer"))
									value = new StringBuffer((String) value);
								// For byte[] fields the cell holds an index into result.aBlob
								// rather than the data itself, so "2" selects result.aBlob[2].
								if (((String) aaTemp[index][1])
										.equals(BYTE_ARRAY_NAME)) {
									int iBlob = Integer.parseInt((String) value);
									value = result.aBlob[iBlob];
								}
							} catch (Exception ex2) {
								ex2.printStackTrace();
								value = null;
							}
						} else {
							value = null;
						} // 设置
						// The field's own name from aaTemp is passed, not the column label from
						// the result.
						ClassMsg.setValueByName((String) aaTemp[index][2],
								aResult[i], value);
					}
				}
			}
			return aResult;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Updates with bound values. The set placeholders take the bean's fields minus rowid in order,
	 * and aParam, when given, is appended for the ? markers in sWhere. Three fields and two where
	 * parameters give a five-element input with aParam at indices 3 and 4. aParam entries should
	 * use the same [value, type name] form as the field entries.
	 */
	public static boolean update(Object obj, String sTableName, String sWhere,
			Object[] aParam, String sPoolName) {
		try {
// 设置需要输入的内容
			Object[][] aaTemp = ClassMsg.getFieldMsgs(obj.getClass(), obj, 0);
			aaTemp = filterName(aaTemp, DBMap.ORACLE_PRIMARY_KEY_NAME);
			Object[] aInput = null;
			if (aParam == null) {
				aInput = new Object[aaTemp.length];
			} else {
				aInput = new Object[aaTemp.length + aParam.length];
			}
			DBSql dbsql = new DBSql(sPoolName);
			for (int i = 0; i < aaTemp.length; i++) {
				Object[] aTemp = new Object[2];
				aTemp[0] = aaTemp[i][3];
				aTemp[1] = aaTemp[i][1];
				aInput[i] = aTemp;
			}
			if (aParam != null) {
				for (int i = 0; i < aParam.length; i++) {
					aInput[i + aaTemp.length] = aParam[i];
				}
			}
			String sql = getUpdateSql(obj, sTableName, sWhere, 1);
			Result result = dbsql.executeSql(sql, aInput);
			if (result.result_code != 0) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Queries without bind parameters and passes an empty pool name on through the next overload.
	 */
	public static Object[] query(Object obj, String sTableName, String sWhere,
			int iStartIndex, int iEndIndex, StringBuffer iTotal) {
		return query(obj, sTableName, sWhere, iStartIndex, iEndIndex, iTotal,
				null);
	}

	public static Object[] query(Object obj, String sTableName, String sWhere,
			int iStartIndex, int iEndIndex, StringBuffer iTotal,
			Object[] aParam) {
		return query(obj, sTableName, sWhere, iStartIndex, iEndIndex, iTotal,
				aParam, "");
	}

	/**
	 * Runs the select from getQuerySql with paging bounds and bind parameters, then maps the rows
	 * to beans. Returns null when DBSql reports a nonzero code, returns no row array, or anything
	 * throws.
	 */
	public static Object[] query(Object obj, String sTableName, String sWhere,
			int iStartIndex, int iEndIndex, StringBuffer iTotal,
			Object[] aParam, String sPoolName) {
		try {
			String sql = getQuerySql(obj, sTableName, sWhere);
			DBSql dbsql = new DBSql(sPoolName);
			Result result = dbsql.executeSql(sql, iStartIndex, iEndIndex,
					aParam);
			if (result.result_code != 0)
				return null;
			if (result.aaRecord == null)
				return null;
			// iTotal is an output parameter that receives record_num by appending, not replacing,
			// so pass an empty buffer to read it back as a single number.
			if (iTotal != null) {
				iTotal.append(result.record_num);
			}
			return mapResultToBean(result, obj);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs an unpaged query: both bounds -1, no total buffer and no parameters.
	 */
	public static Object[] query(Object obj, String sTableName, String sWhere) {
		return query(obj, sTableName, sWhere, -1, -1, null);
	}

// 通过内存中的序列化复制对象
	public static Object ClonObj(Object obj) {
		// obj and everything it references must be Serializable, or writeObject throws. On any
		// failure the stack trace is printed and null is returned; on success the copy shares no
		// object references with obj.
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
// 从字节数组中恢复对象
			ByteArrayInputStream bi = new ByteArrayInputStream(
					bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);
			return oi.readObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}

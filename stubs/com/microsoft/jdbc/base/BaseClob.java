/*
 * Stand-in for the SQL Server 2000 JDBC driver's CLOB type (not served by any registry): a CLOB that
 * holds the text it is made with (javax.sql.rowset.serial.SerialClob does the work).
 */
package com.microsoft.jdbc.base;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

public class BaseClob extends SerialClob {
	public BaseClob(String clobData) throws SQLException {
		super(clobData.toCharArray());
	}
}

/*
 * Stand-in for the SQL Server 2000 JDBC driver's BLOB type (not served by any registry): a BLOB that
 * holds the bytes it is made with (javax.sql.rowset.serial.SerialBlob does the work).
 */
package com.microsoft.jdbc.base;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

public class BaseBlob extends SerialBlob {
	public BaseBlob(byte[] aData) throws SQLException {
		super(aData);
	}
}

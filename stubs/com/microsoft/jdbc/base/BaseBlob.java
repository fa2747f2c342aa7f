/*
 * Stand-in for the SQL Server 2000 JDBC driver's BLOB type (not served by any registry); the project
 * only declares it as the type of a java.sql.Blob.
 */
package com.microsoft.jdbc.base;

public abstract class BaseBlob implements java.sql.Blob {
}

/*
 * Stand-in for the SQL Server 2000 JDBC driver's CLOB type (not served by any registry); the project
 * only declares it as the type of a java.sql.Clob.
 */
package com.microsoft.jdbc.base;

public abstract class BaseClob implements java.sql.Clob {
}

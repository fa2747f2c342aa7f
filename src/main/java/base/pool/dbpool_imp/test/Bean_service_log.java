/*
 * Serializable row holder with a service name and an IP address.
 */
package base.pool.dbpool_imp.test;

/**
 * 表service_log的映射对象(Log使用)
 */
public class Bean_service_log implements java.io.Serializable {
	public String service_name;
	public String ip;
}

package bea.jolt.pool;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
* PoolManager Configuration facilitates the use of an external PoolManager object.
* @see java.util.Properties
* @see bea.jolt.pool.SessionPoolManager
*/
public
class PoolManagerConfig
{
	public static final String	POOLNAME = "poolname";
	public static final String	APPADDRLIST = "appaddrlist"; 
	public static final String	FAILOVERLIST = "failoverlist"; 
	public static final String	MINPOOLSIZE = "minpoolsize";
	public static final String	MAXPOOLSIZE = "maxpoolsize";
	public static final String	USERNAME = "username";
	public static final String	USERPASSWORD = "userpassword";
	public static final String	USERROLE = "userrole";
	public static final String	APPPASSWORD = "apppassword";

	protected static SessionPoolManager	w_poolmgr;

	/**
	 	Starts specified Session pool.
	*	@param	poolmgr		pool manager
	*	@param	ht		properties used to create session pool.
	*	@return			startup result
	*	@exception		Exception
	*/
	protected static
	String startup(SessionPoolManager poolmgr, Hashtable ht) throws Exception
	{
		// Only the first manager passed in is kept. Later calls use it even if they pass a
		// different one.
		if (w_poolmgr == null) {
			w_poolmgr = poolmgr;
		}

		/* get the pool name */
		String pn = (String)ht.get(POOLNAME);

		/* parse the primary addresses */
		String[] primary;

		if ((primary=parseList(ht, APPADDRLIST)) == null) {
			throw new Exception("Application Address List (" +
								APPADDRLIST + ") is not defined");
		}

		/* parse the failover addresses */
		String[] failover = parseList(ht, FAILOVERLIST);

		/* get the minimum sessions */
		int min = parseInt(ht, MINPOOLSIZE, 0);

		/* get the maximum sessions */
		int max = parseInt(ht, MAXPOOLSIZE, min > 0 ? min : 1);

		/* construct the user information, can be empty */ 
		UserInfo user = new UserInfo();

		user.setUserName((String)ht.get(USERNAME));
		user.setUserPassword((String)ht.get(USERPASSWORD));
		user.setUserRole((String)ht.get(USERROLE));
		user.setAppPassword((String)ht.get(APPPASSWORD));

		/* fail if fewer than the minimum sessions could be created */
		if (w_poolmgr.createSessionPool(primary, failover, min, max, user, pn) < min) {
			w_poolmgr.removeSessionPool(pn);
			throw new Exception("Cannot create " + min + 
								(min == 1 ? " connection" : " connections"));
		}

		return "Jolt Session Pool: " + (pn == null ? "Unnamed pool" : pn)
				+ " initialized";
	}

	/**
	 	Shuts down specified Session pool.
	*	@param pn		name of the session pool.
	*/
	public static
	String shutdown(String pn)
	{
		if (w_poolmgr != null) {
			w_poolmgr.stopSessionPool(pn);
		}

		return "Jolt Session Pool: " + (pn == null ? "Unnamed pool" : pn) + "  shutdown";
	}


	/**
	 * load a properties file specified by the input properties file name.
	 * @param	propfile  properties file name.
	 * @return	a <code>Properties</code> object(or null).
	 * @see	java.util.Properties
	 */
	public static Properties
	load(String propfile)
	{
		FileInputStream strm = null;
		Properties  proprt;

		try {
			strm = new FileInputStream(propfile);
			proprt = new Properties();
			proprt.load(strm);
		}
		catch (Exception e) {
			// Any read failure yields null rather than an exception. The stream is closed in
			// either case.
			proprt = null;
		}

		if (strm != null) {
			try {
				strm.close();
			}
			catch (Exception ignore) {}
		}

		return proprt;
	}


	private static String[]
	parseList(Hashtable ht, String propname) throws Exception
	{
		String pl;

		if ((pl=(String)ht.get(propname)) == null) {
			return null;
		}

		StringTokenizer pt = new StringTokenizer(pl, ",");
		int count;

		// A missing list or one with no tokens yields null, which startup treats as undefined.
		if ((count=pt.countTokens()) == 0) {
			return null;
		}

		int i;
		String addr;
		String[] alist = new String[count];

		for (i=0; i<count; i++) {
			addr = pt.nextToken().trim();

			// Tokens are trimmed first, so "//a:1, //b:2" gives two valid entries.
			if (!addr.startsWith("//")) {
				throw new Exception("Address (" + addr + ") is not in //host:port format");
			}

			alist[i] = addr;
		}

		return alist;
	}

	private static int
	parseInt(Hashtable ht, String key, int minimum) throws Exception, NumberFormatException
	{
		String val;

		if ((val=(String)ht.get(key)) == null) {
			throw new Exception("Missing parameter: " + key);
		}

		try {
			int n;

			if ((n=Integer.parseInt(val)) < minimum) {
				throw new NumberFormatException("The value of " +
												key + " must be at least " + minimum);
			}

			return n;
		}
		catch (NumberFormatException e) {
			throw new NumberFormatException("Invalid format: " + key + "=" + val);
		}
	}

}

/* END OF PoolManagerConfig.java */

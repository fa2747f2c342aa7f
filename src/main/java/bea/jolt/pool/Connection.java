package bea.jolt.pool;

import bea.jolt.JoltDefinition;
import bea.jolt.JoltException;
import bea.jolt.JoltMessage;
import bea.jolt.JoltParam;
import bea.jolt.JoltRemoteService;
import bea.jolt.JoltReply;
import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;
import bea.jolt.Message;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a low level connection between an application run by a
 * session pool and a Jolt Server.  The user should not need to create the object
 * directly since it is normally supplied by the session pool manager.
 */
public
class Connection
{
	private static int		g_count = 0;	// number of connections created

	private Transaction		g_tran;		// active transaction
	private long 			  g_lastused;
	private int			    g_usecount;
	private int			    g_syserrs;	// number of system errors
	private String			g_addr;		// application address

	private EventSession	  g_session;	// low level connection
	private Factory			  g_rfactory;
	private int			      g_reqcount;

	Connection() {}

	/**
	 *	Initialize this connection object.
	 *	@param	ipport	the application address for the server
	 *	@param	u	  info about the user
	 *  @return	0	  success
	 *	@return 	-1	fail
	 */
	int init(String ipport, UserInfo u)
	{ 
		// The address is stored before the null check, so getAddr reports null after a failed
		// init.
		g_addr = ipport;
		if (ipport == null) {
			return -1;
		}

		/* Setup session attributes */
		JoltSessionAttributes att = new JoltSessionAttributes();
		att.setString("APPADDRESS", ipport);
		att.setInt("SENDTIMEOUT", 0);
		if (u != null) {
			att.setInt("RECVTIMEOUT", u.recv_timeout);
		}
		// IDLETIMEOUT is set only when CONNECTIONMODE reads as 1. The default passed to the lookup
		// is 4.
		if (att.getIntDef("CONNECTIONMODE", 4) == 1) {
			att.setInt("IDLETIMEOUT", 3600);
		}

		String user = null;
		String role = null;
		String pwd = null;
		String apwd = null;

		/* Get user information */
		ipport = ipport.substring(ipport.indexOf(':')+1);

		// g_count is read before it is incremented below, so the first connection's default user
		// is "User.0".
		if (u == null || (user = u.u_username) == null) {
			user = "User." + g_count + "@" + ipport;
		}
		if (u == null || (role = u.u_userrole) == null) {
			role = "webuser";
		}
		if (u == null || (pwd = u.u_userpwd) == null) {
			pwd = "none";
		}

		if (u == null || (apwd = u.u_appwd) == null) {
			apwd = "none";
		}

		/* Connect to application */
		g_lastused = System.currentTimeMillis();

		g_usecount = 0;
		g_syserrs = 0;
		g_session = new EventSession(this, att, user, role, pwd, apwd);
		// g_count is static and shared by all connections, so default user names differ between
		// connections.
		g_count++;
		g_reqcount = 0;

		return 0;
	}

	/** 
	 * Sets this connection's event handler.
	 * @param	eh the event handler
	 */
	void setEventHandler(EventHandler eh)
	{
		g_session.s_evnthdlr = eh;
	}

	/** 
	 * Sets this connection's disconnect handler.
	 * @param	dh the disconnect handler
	 */
	void setDisconnectHandler(DisconnectHandler dh)
	{
		g_session.s_dischdlr = dh;
	}

	/** 
	 * Sets this connection's result factory.
	 * @param	rf the result factory
	 */
	void setResultFactory(Factory rf)
	{
		g_rfactory = rf;
	}


	/**
	 * Starts a transaction for this connection as specified by the input
	 * timeout value.
	 * @param	timeout the transaction timeout value
	 * @return	a <code>Transaction</code> object.
	 * @exception	TransactionException
	 */
	final Transaction 
	startTransaction(int timeout, String tpDomain, String xaResource) 
	{
		// A transaction whose session is null has ended, so it may be replaced. Only a live one
		// blocks a new start.
		if (g_tran != null && g_tran.getSession() != null) {
			// Depending on the factory, a live transaction either raises an exception or yields
			// null.
			if (g_rfactory.useException()) {
				throw new TransactionException("Transaction has been in progress", null);
			}

			return null;
		}

		return g_tran = new Transaction(timeout, g_session, g_rfactory.useException(), tpDomain, xaResource);
	}

	/**
	 * Issue a service request.
	 * @param	svcname_ri	the service name
	 * @param	input		the input parameters
	 * @param	tran_ri		the transaction
	 * @param	method		the service method
	 * @param	format		unspecified
	 * @return	a <code>Result</code> object (may be empty).
	 * @exception	ServiceException
	 * @exception	TransactionException
	 * @exception	ApplicationException
	 */
	final Result
	call(String svcname_ri, Object input, Transaction tran_ri,
		 String method, String format)
		throws ServiceException, TransactionException, ApplicationException
	{
		Result res = g_rfactory.newResult(30);

		g_lastused = System.currentTimeMillis();
		g_reqcount++;

		try {
			JoltRemoteService jrs = new JoltRemoteService(svcname_ri, g_session);
			JoltDefinition svcdef = jrs.getDefinition();

			if (input != null) {
				if (input instanceof DataSet) {
					/* Get parameter values given a DataSet */
					getDataSet(jrs, svcdef, (DataSet)input);
				}
				else if (input instanceof String[]) {
					/* Get parameter values given an array of name=value */
					String[] nv = (String[])input;
					String[] x;

					for (int i=0; i<nv.length; i++) {
						// Entries that are null or have no '=' are skipped. A name not in the
						// service definition raises NoSuchFieldError, which is ignored.
						if (nv[i] != null && (x = getNameVal(nv[i])) != null) {
							try {
								addVal(jrs, svcdef.getParam(x[0]), x[1]);
							}
							catch (NoSuchFieldError e1) {}
							catch (IllegalAccessError e2) {}
						}
					}
				}
			}

			/* Call service, get reply, return results */
			try {
				jrs.call(tran_ri == null ? null : tran_ri.context,
						 method, format);
			}
			catch (bea.jolt.ApplicationException e1) {
				// An application error still lets the reply be read below, so the exception raised
				// at the end carries the output parameters.
				res.errtype = 1;
				res.errno = 11;
				res.errmsg = null;
			}

			res.applicationCode = jrs.getApplicationCode();

			/* For each defined parameter */
			Enumeration params = svcdef.getParams();

			while (params.hasMoreElements()) {
				JoltParam param = (JoltParam)params.nextElement();

				// Only parameters with bit 1 of accessType set are read back. Bit 2 marks inputs
				// in getDataSet.
				if ((param.accessType() & 1) == 0) {
					continue;
				}

				int count = 0;
				String name = param.getName();

				// A parameter with no occurrences in the reply gets no entry in the result, not an
				// empty list.
				if ((count=jrs.getOccurrenceCount(name)) == 0) {
					continue;
				}

				Vector list = new Vector(count);

				for (int j=0; j<count; j++) {
					list.addElement(getVal(jrs, param, j));
				}

				res.put(name, list);
			}

			jrs.done();
		}
		catch (bea.jolt.ServiceException e1) {
			// Only Jolt failures add to getErrorCount. Runtime and other exceptions below do not.
			g_syserrs++;

			if (g_rfactory.useException()) {
				throw new bea.jolt.pool.ServiceException
							(e1.getErrno(),
							 e1.getObject(),
							 e1.getMessage(),
							 e1.getErrorDetail(),
							 e1.getStringErrorDetail());
			}

			res.errtype = 2;
			res.errno = e1.getErrno();
			res.errmsg = e1.toString();
			res.detailErrno = e1.getErrorDetail();
			res.detailErrmsg = e1.getStringErrorDetail();
		}
		catch (bea.jolt.TransactionException e3) {
			g_syserrs++;

			if (g_rfactory.useException()) {
				throw new bea.jolt.pool.TransactionException
						(e3.getErrno(), e3.getMessage(), e3);
			}

			res.errtype = 2;
			res.errno = e3.getErrno();
			res.errmsg = e3.toString();
		}
		catch (JoltException e5) {
			g_syserrs++;

			if (g_rfactory.useException()) {
				throw new bea.jolt.pool.ServiceException(e5.getMessage(), e5);
			}

			res.errtype = 2;
			res.errno = e5.getErrno();
			res.errmsg = e5.toString();
		}
		catch (RuntimeException e6) {
			// Runtime exceptions are rethrown unchanged, not wrapped, and are reported with errno
			// 100 otherwise.
			if (g_rfactory.useException()) throw e6;

			res.errtype = 2;
			res.errno = 100;
			res.errmsg = e6.toString();
		}
		catch (Exception e) {
			if (g_rfactory.useException()) {
				throw new bea.jolt.pool.ServiceException(e.getMessage(), e);
			}

			res.errtype = 2;
			res.errno = 100;
			res.errmsg = e.toString();
		}

		/* Throw the exception if an Exception should have been thrown */
		if (res.errtype == 1 &&
			g_rfactory.useException()) {
			throw new ApplicationException(res);
		}
		
		return res;
	}

	/**
	 * Determine whether a server connection is still alive.
	 */
	public final boolean
	isAlive()
	{
		return (g_session != null && g_session.isAlive());
	}

	/**
	 * Determine whether a server connection is engaged in a transaction.
	 */
	public final boolean
	inTransaction()
	{
		/* See whether the transaction has been aborted/timedout */
		if (g_tran != null && g_tran.getSession() == null) {
			// Clear a transaction that was aborted or timed out, so the next startTransaction
			// succeeds.
			g_tran = null;
		}

		return g_tran != null;
	}

	/**
	 * Return the time this connection object was last accessed.
	 * @return the time this connection object was last accessed
	 */
	public final Date
	getAccessTime()
	{
		return new Date(g_lastused);
	}

	/**
	 * Return the number of times this connection object has been used.
	 * @return the number of times this connection object has been used
	 */
	public final int
	getUseCount()
	{
		return g_usecount;
	}

	/**
	 * Return the number of errors using this connection object.
	 * @return the number of errors using this connection object
	 */
	public final int
	getErrorCount()
	{
		return g_syserrs;
	}

	/**
	 * Return the application address being used by this connection object.
	 * @return the application address being used by this connection object
	 */
	public final String
	getAddr()
	{
		return g_addr;
	}

	/**
	 * Return the number of request issued using this connection object.
	 * @return the number of request issued using this connection object
	 */
	public final int
	getRequestCount()
	{
		return g_reqcount;
	}

	/**
	 *	Disconnect.
	 */
	final void
	terminate()
	{
		if (g_session != null) {
			try {
				g_tran = null;
				g_session.endSession();
			}
			catch (Exception e) {}
			finally {
				// In finally, so the connection reads as not alive and idle even if endSession
				// throws.
				g_session = null;
			}
		}
	}

	/**
	 * Add the input number to a connection object's internal busy count.
	 */
	final int
	addBusyCount(int delta)
	{
		return g_usecount += delta;
	}
	/**
	 * Return this connection object's internal busy count.
	 * @return the internal busy count
	 */
	public final int
	getBusyCount()
	{
		// After terminate this reports 0, although g_usecount keeps its last value.
		if (g_session == null)
			return 0;
		return g_usecount;
	}

	/**
	 *	Returns the underlying Jolt Session object.
	 *	@return the underlying Jolt Session object
	 */
	final JoltSession
	getSession()
	{
		return g_session;
	}


	private	String[]
	getNameVal(String s)
	{
		/* Split name=value sequence */
		int where;

		// The split is at the first '=', so "a=b=c" gives name "a" and value "b=c". Text without
		// '=' yields null.
		if ((where=s.indexOf('=')) < 0) {
			return null;
		}

		String[] nv = new String[2];

		nv[0] = s.substring(0, where);
		nv[1] = s.substring(where+1);
		// An empty value becomes null, which addVal sends as 0 or an empty string.
		if (nv[1].length() == 0) {
			nv[1] = null;
		}

		return nv;	
	}

	/*
		Populate a JoltRemoteService with the given DataSet
	*/
	private void
	getDataSet(JoltRemoteService jrs, JoltDefinition svcdef, DataSet ds)
	{
		Vector list;
		Enumeration e1;
		JoltParam param_di;
		JoltParam param;
		String name;

		if (ds.expanded()) {
			/* DataSet is populated from name=value list */
			e1 = ds.keys();

			while (e1.hasMoreElements()) {
				name = (String)e1.nextElement();

				try {
					// A key absent from the definition raises NoSuchFieldError and is skipped.
					// Keys without input access are skipped too.
					if (((param_di=svcdef.getParam(name)).accessType()
								& 2) == 0) {
						continue;
					}

					/* Add values of this parameter */
					list = (Vector)ds.get(name);

					int n = list.size();

					for (int i=0; i<n; i++) {
						addVal(jrs, param_di, list.elementAt(i));
					}
				}
				catch (NoSuchFieldError e) {}
			}
		}
		else {
			/* DataSet is populated using a Definition */
			e1 = svcdef.getParams();

			while (e1.hasMoreElements()) {
				param = (JoltParam)e1.nextElement();

				if ((param.accessType() & 2) == 0) {
					continue;
				}

				int max = param.getMaxOccurrence();

				// A maximum occurrence of 0 is treated as unbounded. The loop then ends at the
				// first missing value.
				if (max == 0) {
					max = Integer.MAX_VALUE;
				}

				for (int i=0; i<max; i++) {
					// A single-occurrence parameter is read by name alone, others by name and
					// index.
					Object val = max == 1 ?
								 ds.getValue(param.getName(), null) :
								 ds.getValue(param.getName(), i, null);

					if (val == null) {
						break;
					}

					addVal(jrs, param, val);
				}
			}
		}
	}

	/**
	 * Converts one value to the parameter's type and appends it. Null sends 0 or an empty value,
	 * and Strings are parsed. Types outside 0 to 6 add nothing.
	 */
	private void
	addVal(Message msg, JoltParam param, Object val)
		throws NumberFormatException
	{
		try {
			switch (param.getType()) {
			case 0:	// short
				// A short is parsed as an int and then narrowed, so "70000" sends 4464.
				msg.addShort(param.getName(), val == null ? (short)0 :
										  val instanceof String ?
										  (short)Integer.parseInt((String)val) :
										  ((Short)val).shortValue());
				break;
			case 5:	// string
				msg.addString(param.getName(), val == null ? "" : (String)val);
				break;
			case 6:	// byte array
				// A String for a byte array is read as hex pairs, so "0a1f" sends the bytes 0x0a
				// and 0x1f.
				if (val instanceof String) val = hex2bytes((String)val);
				msg.addBytes(param.getName(), (byte[])val,
							 val == null ? 0 : ((byte[])val).length);
				break;
			case 2:	// byte
				// A byte is narrowed from int, so "300" sends 44.
				msg.addByte(param.getName(), val == null ? (byte)0 :
										 val instanceof String ?
										 (byte)Integer.parseInt((String)val) :
										 ((Byte)val).byteValue());
				break;
			case 1:	// int
				msg.addInt(param.getName(), val == null ? (int)0 :
										val instanceof String ?
										Integer.parseInt((String)val) :
										((Integer)val).intValue());
				break;
			case 3:	// float
				msg.addFloat(param.getName(), val == null ? (float)0.0 :
										  val instanceof String ?
										  Float.valueOf((String)val).floatValue() :
										  ((Float)val).floatValue());
				break;
			case 4:	// double
				msg.addDouble(param.getName(), val == null ? 0.0 :
										   val instanceof String ?
										   Double.valueOf((String)val).doubleValue() :
										   ((Double)val).doubleValue());
				break;
			}
		}
		/* conversion failure, rethrow naming the parameter and its value */
		catch (NumberFormatException e) {
			// Rethrown as "name=value" so the caller can tell which parameter failed to convert.
			throw new NumberFormatException(param.getName() + "=" + val);
		}
		catch (ClassCastException e) {
			throw new ClassCastException(param.getName() + "=" + val);
		}
	}

	/**
		Copy data from an ascii hex string to a byte array
		@param	val	An ascii hex string
		@return A byte array
		@exception	NumberFormatException
			Invalid string argument
	 */
	private byte[]
	hex2bytes(String val) throws NumberFormatException
	{
		/* If no data to build, return nothing */
		if (val == null || (int)val.length() == 0)
			return null;

		// Each byte takes two hex digits, so the byte count is half the string length.
		byte[] bytes = new byte[(int)val.length()/2];
		int max = bytes.length*2;
		for (int i=0, j=0; j<max; j+=2, i++)
			bytes[i] = (byte)Integer.parseInt(val.substring(j, j+2), 16);
		return bytes;
	}

	/**
	 * Reads occurrence i as a wrapper object. A missing item yields the default (0, or null for
	 * strings and bytes), and unknown types yield null.
	 */
	static Object
	getVal(Message msg, JoltParam param, int i)
	{
		switch (param.getType()) {
		case 0:	// short
			return new Short(msg.getShortItemDef(param.getName(), i, (short)0));
		case 5:	// string
			return msg.getStringItemDef(param.getName(), i, null);
		case 2:	// byte
			return new Byte(msg.getByteItemDef(param.getName(), i, (byte)0));
		case 1:	// int
			return new Integer(msg.getIntItemDef(param.getName(), i, 0));
		case 3:	// float
			return new Float(msg.getFloatItemDef(param.getName(), i, (float)0.0));
		case 4:	// double
			return new Double(msg.getDoubleItemDef(param.getName(), i, 0.0));
		case 6:	// byte array
			return msg.getBytesItemDef(param.getName(), i, null);
		}

		return null;
	}

	/* 
	 *  Subclass Session to provide a callback eventHandler.
	 */
 	static class 
	EventSession extends JoltSession
	{
		EventHandler s_evnthdlr;
		DisconnectHandler s_dischdlr;

		private final Connection owner;

   		EventSession(Connection o, JoltSessionAttributes a,
					 String u, String r, String p, String pp)
		{
			super(a, u, r, p, pp);
			owner = o;
   		}
 
 		public void 
   		onReply(JoltReply reply)
   		{
			// Without an event handler the reply is dropped unread.
			if (s_evnthdlr == null)
		   		return;

			// Uses the owner's factory, so setResultFactory must be called before unsolicited
			// replies arrive.
			Result r = owner.g_rfactory.newResult(10);

			JoltMessage m = (JoltMessage)reply.getMessage();
			JoltDefinition d = m.getDefinition();
			Enumeration e1 = m.getNames();

			// Every field present in the reply is copied, whatever its access type.
			while (e1.hasMoreElements()) {
				String k = (String)e1.nextElement();
				JoltParam v = d.getParam(k);
				int n = m.getOccurrenceCount(k);

				Vector list = new Vector(n);
				for (int i=0; i<n; i++) {
					list.addElement(getVal(m, v, i));
				}

				r.put(k, list);
			}

			s_evnthdlr.actionPerformed(null, r);
		}

		public void 
		onDisconnect()
		{
			if (s_dischdlr != null)
				s_dischdlr.onDisconnect();
		}
	}

}

/* END OF Connection.java */

/*
 * Command-line client for the lookup bean. The constructor finds the home under the JNDI name
 * System_Name_Look_up and narrows it to Look_upHome, and later calls go either through that home
 * or through the look_up reference it creates. Each wrapper logs the call, times it with
 * currentTimeMillis, prints the stack trace of any exception and then returns null or an empty
 * string. getHomeByName and getJndiName need a successful create() first, while getRemoteByName
 * makes its own reference.
 */
package base.name_map;

import java.util.Properties;

import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class Look_upTestClient1 {

  private static final String ERROR_NULL_REMOTE =
      "Remote interface reference is null.  It must be created by calling one of the " +
      "Home interface methods first.";
  /**
   * Log messages longer than this many characters are cut short by log().
   */
  private static final int MAX_OUTPUT_LINE_LENGTH = 100;

  /**
   * Set true in the constructor and never reassigned, so every timing and log branch below runs.
   */
  private boolean logging;

  /**
   * Stays null if initialize fails; every later call through it then throws NullPointerException,
   * which the wrapper catches and prints.
   */
  private Look_upHome look_upHome = null;
  private Look_up look_up = null;

  public Look_upTestClient1() {
    logging = true;
    // The home is resolved during construction, before any other method can use it.
    initialize();
  }

  /**
   * Method Initialize.
   */

  public void initialize() {

    // startTime stays 0 when logging is off; it is only read inside the logging branches.
    long startTime = 0;
    if (logging) {
      log("Initializing bean access.");
      startTime = System.currentTimeMillis();
    }

    try {

      Context context = getInitialContext();
      Object ref = context.lookup("System_Name_Look_up");
      // narrow checks and converts the looked-up remote reference to the home interface type,
      // which a plain cast may not do for RMI-IIOP stubs.
      look_upHome = (Look_upHome)
          PortableRemoteObject.narrow(ref, Look_upHome.class);

      if (logging) {
        long endTime = System.currentTimeMillis();
        log("Succeeded initializing bean access through Home interface.");
        log("Execution time: " + (endTime - startTime) + " ms.");
      }
    }
    catch (Exception e) {
      if (logging) {
        log("Failed initializing bean access.");
      }
      e.printStackTrace();
    }
  }

  private Context getInitialContext()
      throws Exception {
    // The provider URL and the JNDI factory come from the system properties lookup.url and
    // lookup.factory; without them the fixed defaults below are used.
    String url = System.getProperty("lookup.url", "t3://203.0.113.10:8001");
    // user and password stay null here, so the security principal and credentials are never added
    // and the context is created without them.
    String user = null;
    String password = null;
    Properties properties = null;
    try {
      properties = new Properties();
      properties.put(Context.INITIAL_CONTEXT_FACTORY,
                     System.getProperty("lookup.factory", "weblogic.jndi.WLInitialContextFactory"));
      properties.put(Context.PROVIDER_URL, url);
      if (user != null) {
        properties.put(Context.SECURITY_PRINCIPAL, user);
        properties.put(Context.SECURITY_CREDENTIALS,
                       (password == null) ? "" : password);
      }
      return new InitialContext(properties);
    }
    catch (Exception e) {
      // The failure is logged and rethrown, so initialize's catch reports it as well.
      log("Unable to connect to WebLogic server at " + url);
      log("Please make sure that the server is running.");
      throw e;
    }
  }

  /**
   * Method create.
   * @return Look_up
   */

  public Look_up create() {

    long startTime = 0;
    if (logging) {
      log("Calling create()");
      startTime = System.currentTimeMillis();
    }

    try {

      // The field is assigned so that getHomeByName and getJndiName can use this reference; if
      // create fails, look_up keeps its previous value, which is null before the first success.
      look_up = look_upHome.create();

      if (logging) {
        long endTime = System.currentTimeMillis();
        log("Succeeded: create()");
        log("Execution time: " + (endTime - startTime) + " ms.");
      }
    }
    catch (Exception e) {
      if (logging) {
        log("Failed: create()");
      }
      e.printStackTrace();
    }
    if (logging) {
      // This also runs after a failure, so the log then shows the previous or null reference.
      log("Return value from create(): " + look_up + ".");
    }
    return look_up;
  }

  /**
   * Method remove.
   * @param handle Handle
   */

  public void remove(Handle handle) {

    long startTime = 0;
    if (logging) {
      log("Calling remove(" + handle + ")");
      startTime = System.currentTimeMillis();
    }

    try {

      // Failures are only printed; the void return gives the caller no way to tell whether removal
      // happened.
      look_upHome.remove(handle);

      if (logging) {
        long endTime = System.currentTimeMillis();
        log("Succeeded: remove(" + handle + ")");
        log("Execution time: " + (endTime - startTime) + " ms.");
      }
    }
    catch (Exception e) {
      if (logging) {
        log("Failed: remove(" + handle + ")");
      }
      e.printStackTrace();
    }
  }

  /**
   * Method remove.
   * @param primaryKey Object
   */

  public void remove(Object primaryKey) {

    long startTime = 0;
    if (logging) {
      log("Calling remove(" + primaryKey + ")");
      startTime = System.currentTimeMillis();
    }

    try {

      look_upHome.remove(primaryKey);

      if (logging) {
        long endTime = System.currentTimeMillis();
        log("Succeeded: remove(" + primaryKey + ")");
        log("Execution time: " + (endTime - startTime) + " ms.");
      }
    }
    catch (Exception e) {
      if (logging) {
        log("Failed: remove(" + primaryKey + ")");
      }
      e.printStackTrace();
    }
  }

  /**
   * Method getEJBMetaData.
   * @return EJBMetaData
   */

  public EJBMetaData getEJBMetaData() {

    EJBMetaData returnValue = null;
    long startTime = 0;
    if (logging) {
      log("Calling getEJBMetaData()");
      startTime = System.currentTimeMillis();
    }

    try {

      returnValue = look_upHome.getEJBMetaData();

      if (logging) {
        long endTime = System.currentTimeMillis();
        log("Succeeded: getEJBMetaData()");
        log("Execution time: " + (endTime - startTime) + " ms.");
      }
    }
    catch (Exception e) {
      if (logging) {
        log("Failed: getEJBMetaData()");
      }
      e.printStackTrace();
    }
    if (logging) {
      log("Return value from getEJBMetaData(): " + returnValue + ".");
    }
    return returnValue;
  }

  /**
   * Method getHomeHandle.
   * @return HomeHandle
   */

  public HomeHandle getHomeHandle() {

    HomeHandle returnValue = null;
    long startTime = 0;
    if (logging) {
      log("Calling getHomeHandle()");
      startTime = System.currentTimeMillis();
    }

    try {

      // Returns null if the home was never resolved or the call fails.
      returnValue = look_upHome.getHomeHandle();

      if (logging) {
        long endTime = System.currentTimeMillis();
        log("Succeeded: getHomeHandle()");
        log("Execution time: " + (endTime - startTime) + " ms.");
      }
    }
    catch (Exception e) {
      if (logging) {
        log("Failed: getHomeHandle()");
      }
      e.printStackTrace();
    }
    if (logging) {
      log("Return value from getHomeHandle(): " + returnValue + ".");
    }
    return returnValue;
  }

  /**
   * Method getHomeByName.
   * @param sServiceName String
   * @return byte[]
   */

  public byte[] getHomeByName(String sServiceName) {

    byte[] returnValue = null;
    // No remote call is attempted without a reference from create(); the method returns null at
    // once.
    if (look_up == null) {
      System.out.println("Error in getHomeByName(): " + ERROR_NULL_REMOTE);
      return returnValue;
    }

    long startTime = 0;
    if (logging) {
      log("Calling getHomeByName(" + sServiceName + ")");
      startTime = System.currentTimeMillis();
    }

    try {

      returnValue = look_up.getHomeByName(sServiceName);

      if (logging) {
        long endTime = System.currentTimeMillis();
        log("Succeeded: getHomeByName(" + sServiceName + ")");
        log("Execution time: " + (endTime - startTime) + " ms.");
      }
    }
    catch (Exception e) {
      if (logging) {
        log("Failed: getHomeByName(" + sServiceName + ")");
      }
      e.printStackTrace();
    }
    if (logging) {
      log("Return value from getHomeByName(" + sServiceName + "): " +
          returnValue + ".");
    }
    return returnValue;
  }

  /**
   * Method getRemoteByName.
   * @param sServiceName String
   * @return byte[]
   */

  public byte[] getRemoteByName(String sServiceName) {

	    // Creates a fresh remote reference on every call, replacing look_up, so this method does
	    // not depend on create(). A failed create, or a null look_upHome, leaves look_up null.
	    try {
	    	look_up = look_upHome.create();
			} catch (Exception e) {
				look_up = null;
				e.printStackTrace();
			}
    // From here the method follows the same log, time and return pattern as getHomeByName, using
    // the reference just created.
    byte[] returnValue = null;
    if (look_up == null) {
      System.out.println("Error in getRemoteByName(): " + ERROR_NULL_REMOTE);
      return returnValue;
    }

    long startTime = 0;
    if (logging) {
      log("Calling getRemoteByName(" + sServiceName + ")");
      startTime = System.currentTimeMillis();
    }

    try {

      returnValue = look_up.getRemoteByName(sServiceName);

      if (logging) {
        long endTime = System.currentTimeMillis();
        log("Succeeded: getRemoteByName(" + sServiceName + ")");
        log("Execution time: " + (endTime - startTime) + " ms.");
      }
    }
    catch (Exception e) {
      if (logging) {
        log("Failed: getRemoteByName(" + sServiceName + ")");
      }
      e.printStackTrace();
    }
    if (logging) {
      log("Return value from getRemoteByName(" + sServiceName + "): " +
          returnValue + ".");
    }
    return returnValue;
  }

  /**
   * Method getJndiName.
   * @param sServiceName String
   * @return String
   */

  public String getJndiName(String sServiceName) {

    // Unlike the byte-array methods, this returns an empty string, not null, both when look_up is
    // missing and when the remote call throws.
    String returnValue = "";
    if (look_up == null) {
      System.out.println("Error in getJndiName(): " + ERROR_NULL_REMOTE);
      return returnValue;
    }

    long startTime = 0;
    if (logging) {
      log("Calling getJndiName(" + sServiceName + ")");
      startTime = System.currentTimeMillis();
    }

    try {

      returnValue = look_up.getJndiName(sServiceName);

      if (logging) {
        long endTime = System.currentTimeMillis();
        log("Succeeded: getJndiName(" + sServiceName + ")");
        log("Execution time: " + (endTime - startTime) + " ms.");
      }
    }
    catch (Exception e) {
      if (logging) {
        log("Failed: getJndiName(" + sServiceName + ")");
      }
      e.printStackTrace();
    }
    if (logging) {
      log("Return value from getJndiName(" + sServiceName + "): " + returnValue +
          ".");
    }
    return returnValue;
  }

  /**
   * Method log.
   * @param message String
   */

  private void log(String message) {
    // For a 150-character message the output is "-- " plus its first 100 characters plus " ...".
    if (message == null)
      System.out.println("-- null");
    else if (message.length() > MAX_OUTPUT_LINE_LENGTH)
      System.out.println("-- " +
                         message.substring(0, MAX_OUTPUT_LINE_LENGTH) + " ...");
    else
      System.out.println("-- " + message);
  }
  /**
   * Method main.
   * @param args String[]
   */
  public static void main(String[] args) {

    // Construction already resolves the home, and create() makes a reference, which
    // getRemoteByName then replaces with a fresh one of its own.
    Look_upTestClient1 client = new Look_upTestClient1();
    client.create();
    // println of a byte array prints its type and identity hash, not its contents, and prints
    // "null" when the lookup failed.
    System.out.println(client.getRemoteByName("Hello1"));

  }

}

/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.security.acl;

/** The user the server runs for: the account of this JVM, in the realm "myrealm". */
public class Security {
	public static User getCurrentUser() {
		return new User(System.getProperty("user.name"), "myrealm");
	}
}

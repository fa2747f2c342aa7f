/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.security.acl;

import java.security.Identity;

/** A user of a security realm. */
public class User extends Identity {
	private final String realm;

	public User(String name, String realm) {
		super(name);
		this.realm = realm;
	}

	public Realm getRealm() {
		return new Realm() {
			public String getName() {
				return realm;
			}
		};
	}

	public interface Realm {
		String getName();
	}
}

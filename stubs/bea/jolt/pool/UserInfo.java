/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

/** The identity a session pool's connections log in with. */
public class UserInfo {
	String u_username;
	String u_userpwd;
	String u_userrole;
	String u_appwd;
	int recv_timeout;

	public void setUserName(String name) {
		u_username = name;
	}

	public void setUserPassword(String pwd) {
		u_userpwd = pwd;
	}

	public void setUserRole(String role) {
		u_userrole = role;
	}

	public void setAppPassword(String pwd) {
		u_appwd = pwd;
	}

	public void setRecvTimeout(int timeout) {
		recv_timeout = timeout;
	}
}

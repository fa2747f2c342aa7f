/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

/** Gives the identity that a session pool propagates to the services it calls. */
public interface SecurityContext {
	String getUsrName();

	String getRealmName();
}

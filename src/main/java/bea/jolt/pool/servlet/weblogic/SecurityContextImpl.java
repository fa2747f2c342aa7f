/*
 * Supplies the user name and realm name of the user that WebLogic security reports as current, for
 * propagation with pool service calls.
 */
package bea.jolt.pool.servlet.weblogic;

import bea.jolt.SecurityContext;

import java.security.Identity;

import weblogic.security.acl.Security;

public class SecurityContextImpl
	implements SecurityContext{

    	public String getUsrName()  {
		Identity id = Security.getCurrentUser();
    		return id.getName();
    	}


    	public String getRealmName() {
		return Security.getCurrentUser().getRealm().getName();
	}
}

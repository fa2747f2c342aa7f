/*
 * Stand-in for a Tuxedo domain (the Jolt server, which can't be had): a plain in-process server
 * registered at an address //host:port, which the stand-in JoltSession reaches at its APPADDRESS.
 * It offers the service TOUPPER: input STRING (string, any number), output STRING (each input in
 * upper case) and COUNT (int); without any STRING the service fails (TPESVCFAIL).
 */
package tuxedo;

import bea.jolt.ApplicationException;
import bea.jolt.JoltDefinition;
import bea.jolt.JoltParam;
import bea.jolt.Message;
import bea.jolt.ServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TuxedoDomain {
	private static final Map<String, TuxedoDomain> DOMAINS = new ConcurrentHashMap<>();
	private static final JoltDefinition TOUPPER = new JoltDefinition("TOUPPER", new JoltParam("STRING", 5, 3, 0),
			new JoltParam("COUNT", 1, 1, 1));
	private volatile boolean running = true;

	public static TuxedoDomain start(String sAddr) {
		return DOMAINS.computeIfAbsent(sAddr, k -> new TuxedoDomain());
	}

	public static void stop(String sAddr) {
		TuxedoDomain domain = DOMAINS.remove(sAddr);
		if (domain != null)
			domain.running = false;
	}

	public static TuxedoDomain find(String sAddr) {
		return sAddr == null ? null : DOMAINS.get(sAddr);
	}

	public boolean isRunning() {
		return running;
	}

	public JoltDefinition getDefinition(String sService) {
		if (!TOUPPER.getName().equals(sService))
			throw new ServiceException(6, "TPENOENT: no service " + sService, 0);
		return TOUPPER;
	}

	/** Runs the service on input, fills output and returns the application code. */
	public int call(String sService, Message input, Message output) {
		getDefinition(sService);
		int count = input.getOccurrenceCount("STRING");
		if (count == 0)
			throw new ApplicationException("TPESVCFAIL: " + sService + " needs STRING");
		for (int i = 0; i < count; i++)
			output.addString("STRING", input.getStringItemDef("STRING", i, "").toUpperCase());
		output.addInt("COUNT", count);
		return 0;
	}
}

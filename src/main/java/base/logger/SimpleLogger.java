/*
 * Thin wrapper over java.util.logging. Each level method maps to a JUL level and logs only when
 * that level is enabled for the named logger.
 */
package base.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * 简单日志类:框架各类通过getInitLogger取得,底层使用java.util.logging
 * </p>
 */
public class SimpleLogger {

	private Logger logger = null;

	private SimpleLogger(String sName) {
		// Logger.getLogger returns the same logger for the same name, so wrappers made for one
		// class share level settings.
		logger = Logger.getLogger(sName);
	}

	public static SimpleLogger getInitLogger(Class cls) {
		// A null class maps to the empty name, which is the root logger.
		return getInitLogger(cls == null ? "" : cls.getName());
	}

	public static SimpleLogger getInitLogger(String sName) {
		return new SimpleLogger(sName);
	}

	public boolean isDebugLevel() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isWarnLevel() {
		return logger.isLoggable(Level.WARNING);
	}

	public void debug(Object msg) {
		log(Level.FINE, msg, null);
	}

	public void debug(Object msg, Throwable t) {
		log(Level.FINE, msg, t);
	}

	public void info(Object msg) {
		log(Level.INFO, msg, null);
	}

	public void info(Object msg, Throwable t) {
		log(Level.INFO, msg, t);
	}

	public void warn(Object msg) {
		log(Level.WARNING, msg, null);
	}

	public void warn(Object msg, Throwable t) {
		log(Level.WARNING, msg, t);
	}

	public void error(Object msg) {
		log(Level.SEVERE, msg, null);
	}

	public void error(Object msg, Throwable t) {
		log(Level.SEVERE, msg, t);
	}

	/**
	 * Fatal and error both log at SEVERE, so the two cannot be told apart in the output.
	 */
	public void fatal(Object msg) {
		log(Level.SEVERE, msg, null);
	}

	public void fatal(Object msg, Throwable t) {
		log(Level.SEVERE, msg, t);
	}

	private void log(Level level, Object msg, Throwable t) {
		// The source class is the logger name and no method name is given. A null message is
		// logged as the text "null".
		if (logger.isLoggable(level))
			logger.logp(level, logger.getName(), null, String.valueOf(msg), t);
	}
}

/*
 * Stand-in for the slf4j OSGi binding: the logger factory that sends slf4j logging to the OSGi
 * LogService.
 */
package org.slf4j.impl;

import java.io.PrintStream;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * Hands out the loggers of the slf4j binding. Each entry goes to a {@link LogService} when one is
 * registered by a bundle other than the framework (the framework's own LogService only feeds log
 * readers and is left out); with several, the one with the highest ranking is used. Without such
 * a service, or before {@link #initOSGI(BundleContext)} was called, entries of level info and
 * above are printed to the console: errors and warnings to System.err, infos to System.out;
 * debug and trace entries are then dropped.
 */
public class OSGILogFactory implements ILoggerFactory {

	/** The context services are looked up with; the latest one given wins. */
	private static volatile BundleContext bundleContext;

	private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	/**
	 * Lets the loggers find the LogService through the given bundle's context.
	 */
	public static void initOSGI(BundleContext context) {
		bundleContext = context;
	}

	@Override
	public Logger getLogger(String name) {
		Logger logger = loggers.get(name);
		if (logger == null) {
			Logger created = new OSGILogger(name);
			logger = loggers.putIfAbsent(name, created);
			if (logger == null) {
				logger = created;
			}
		}
		return logger;
	}

	/**
	 * @return true if entries currently go to a LogService.
	 */
	static boolean isLogServiceAvailable() {
		BundleContext context = bundleContext;
		if (context == null) {
			return false;
		}
		try {
			return findLogService(context) != null;
		}
		catch (IllegalStateException e) {
			// The bundle of the context has stopped.
			return false;
		}
	}

	/**
	 * Writes one entry.
	 *
	 * @param level
	 *            one of the LogService levels LOG_ERROR, LOG_WARNING, LOG_INFO, LOG_DEBUG
	 */
	static void log(String name, int level, String message, Throwable throwable) {
		BundleContext context = bundleContext;
		if (context != null) {
			try {
				ServiceReference<LogService> reference = findLogService(context);
				if (reference != null) {
					LogService logService = context.getService(reference);
					if (logService != null) {
						try {
							logService.log(level, name + " - " + message, throwable);
							return;
						}
						finally {
							context.ungetService(reference);
						}
					}
				}
			}
			catch (IllegalStateException e) {
				// The bundle of the context has stopped; the entry goes to the console.
			}
		}
		if (level == LogService.LOG_DEBUG) {
			return;
		}
		PrintStream stream = level == LogService.LOG_INFO ? System.out : System.err;
		String levelName = level == LogService.LOG_ERROR ? "ERROR" : level == LogService.LOG_WARNING ? "WARN" : "INFO";
		stream.println("[" + levelName + "] " + name + " - " + message);
		if (throwable != null) {
			throwable.printStackTrace(stream);
		}
	}

	private static ServiceReference<LogService> findLogService(BundleContext context) {
		Collection<ServiceReference<LogService>> references;
		try {
			references = context.getServiceReferences(LogService.class, null);
		}
		catch (InvalidSyntaxException e) {
			// Not reached with a null filter.
			return null;
		}
		ServiceReference<LogService> best = null;
		for (ServiceReference<LogService> reference : references) {
			if ((reference.getBundle() == null) || (reference.getBundle().getBundleId() == 0)) {
				continue;
			}
			if ((best == null) || (reference.compareTo(best) > 0)) {
				best = reference;
			}
		}
		return best;
	}
}

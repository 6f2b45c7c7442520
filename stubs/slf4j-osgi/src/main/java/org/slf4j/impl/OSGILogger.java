/*
 * Stand-in for the slf4j OSGi binding: the logger that hands its entries to OSGILogFactory.
 */
package org.slf4j.impl;

import org.osgi.service.log.LogService;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * An slf4j logger writing through {@link OSGILogFactory}. Trace entries are logged at the
 * LogService's debug level. Debug and trace are enabled only while a LogService is available.
 */
class OSGILogger extends MarkerIgnoringBase {

	private static final long serialVersionUID = 1L;

	OSGILogger(String name) {
		this.name = name;
	}

	private void log(int level, String format, Object... arguments) {
		FormattingTuple tuple = MessageFormatter.arrayFormat(format, arguments);
		OSGILogFactory.log(name, level, tuple.getMessage(), tuple.getThrowable());
	}

	private void log(int level, String message, Throwable throwable) {
		OSGILogFactory.log(name, level, message, throwable);
	}

	@Override
	public boolean isTraceEnabled() {
		return OSGILogFactory.isLogServiceAvailable();
	}

	@Override
	public void trace(String msg) {
		if (isTraceEnabled()) {
			log(LogService.LOG_DEBUG, msg, (Throwable) null);
		}
	}

	@Override
	public void trace(String format, Object arg) {
		if (isTraceEnabled()) {
			log(LogService.LOG_DEBUG, format, arg);
		}
	}

	@Override
	public void trace(String format, Object arg1, Object arg2) {
		if (isTraceEnabled()) {
			log(LogService.LOG_DEBUG, format, arg1, arg2);
		}
	}

	@Override
	public void trace(String format, Object... arguments) {
		if (isTraceEnabled()) {
			log(LogService.LOG_DEBUG, format, arguments);
		}
	}

	@Override
	public void trace(String msg, Throwable t) {
		if (isTraceEnabled()) {
			log(LogService.LOG_DEBUG, msg, t);
		}
	}

	@Override
	public boolean isDebugEnabled() {
		return OSGILogFactory.isLogServiceAvailable();
	}

	@Override
	public void debug(String msg) {
		if (isDebugEnabled()) {
			log(LogService.LOG_DEBUG, msg, (Throwable) null);
		}
	}

	@Override
	public void debug(String format, Object arg) {
		if (isDebugEnabled()) {
			log(LogService.LOG_DEBUG, format, arg);
		}
	}

	@Override
	public void debug(String format, Object arg1, Object arg2) {
		if (isDebugEnabled()) {
			log(LogService.LOG_DEBUG, format, arg1, arg2);
		}
	}

	@Override
	public void debug(String format, Object... arguments) {
		if (isDebugEnabled()) {
			log(LogService.LOG_DEBUG, format, arguments);
		}
	}

	@Override
	public void debug(String msg, Throwable t) {
		if (isDebugEnabled()) {
			log(LogService.LOG_DEBUG, msg, t);
		}
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public void info(String msg) {
		log(LogService.LOG_INFO, msg, (Throwable) null);
	}

	@Override
	public void info(String format, Object arg) {
		log(LogService.LOG_INFO, format, arg);
	}

	@Override
	public void info(String format, Object arg1, Object arg2) {
		log(LogService.LOG_INFO, format, arg1, arg2);
	}

	@Override
	public void info(String format, Object... arguments) {
		log(LogService.LOG_INFO, format, arguments);
	}

	@Override
	public void info(String msg, Throwable t) {
		log(LogService.LOG_INFO, msg, t);
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public void warn(String msg) {
		log(LogService.LOG_WARNING, msg, (Throwable) null);
	}

	@Override
	public void warn(String format, Object arg) {
		log(LogService.LOG_WARNING, format, arg);
	}

	@Override
	public void warn(String format, Object arg1, Object arg2) {
		log(LogService.LOG_WARNING, format, arg1, arg2);
	}

	@Override
	public void warn(String format, Object... arguments) {
		log(LogService.LOG_WARNING, format, arguments);
	}

	@Override
	public void warn(String msg, Throwable t) {
		log(LogService.LOG_WARNING, msg, t);
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public void error(String msg) {
		log(LogService.LOG_ERROR, msg, (Throwable) null);
	}

	@Override
	public void error(String format, Object arg) {
		log(LogService.LOG_ERROR, format, arg);
	}

	@Override
	public void error(String format, Object arg1, Object arg2) {
		log(LogService.LOG_ERROR, format, arg1, arg2);
	}

	@Override
	public void error(String format, Object... arguments) {
		log(LogService.LOG_ERROR, format, arguments);
	}

	@Override
	public void error(String msg, Throwable t) {
		log(LogService.LOG_ERROR, msg, t);
	}
}

/*
 * Bridges the OSGi LogService to the ITE logger. Each direct log call maps the OSGi int level to a
 * LogLevel and, when a ServiceReference is given, appends it in brackets to the message. The
 * getLogger variants return NamedLogger objects; these are inner instances that share the outer
 * service's single ITE logger and prefix every message with their name. A NamedLogger fills its
 * message either printf style or through "{}" placeholders, chosen by the requested logger type.
 * Before formatting, it pulls a trailing Throwable or ServiceReference out of the arguments.
 */
package com.obbebex.ite.logging;

import com.obbebex.ite.logging.api.LogLevel;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;

import java.util.Arrays;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.FormatterLogger;
import org.osgi.service.log.LogService;
import org.osgi.service.log.LoggerConsumer;

/**
 * OSGi {@link LogService} that hands everything logged through it to the ITE logging
 * ({@link LogHelper#getLogger()}), so bundles using the OSGi log end up in the same console and
 * files.
 * 
 */
public class ITELogService implements LogService {

	/**
	 * Level for {@link org.osgi.service.log.Logger#audit(String)} entries, which have no ITE level
	 * of their own.
	 */
	private static final LogLevel AUDIT_LEVEL = LogLevel.INFO;

	private final Logger logger;

	/**
	 * Creates a new instance of this class.
	 */
	public ITELogService() {
		super();
		// Fetched once here; every NamedLogger created by this service logs through this same
		// instance.
		this.logger = LogHelper.getLogger();
	}

	/**
	 * Maps the OSGi levels: LOG_ERROR, LOG_WARNING, LOG_INFO, LOG_DEBUG, and anything above
	 * LOG_DEBUG to TRACE.
	 */
	private static LogLevel toLogLevel(final int level) {
		// OSGi's LOG_ERROR is the lowest standard level, so this test also sends 0 and negative
		// values to ERROR; for example 3 (LOG_INFO) becomes INFO, while 7 matches nothing and
		// falls through to TRACE.
		if (level <= LOG_ERROR) {
			return LogLevel.ERROR;
		}
		if (level == LOG_WARNING) {
			return LogLevel.WARNING;
		}
		if (level == LOG_INFO) {
			return LogLevel.INFO;
		}
		if (level == LOG_DEBUG) {
			return LogLevel.DEBUG;
		}
		return LogLevel.TRACE;
	}

	private static String withReference(final String message, final ServiceReference<?> reference) {
		if (reference == null) {
			return message;
		}
		// The reference is rendered by its own toString and put in brackets after the message
		// text.
		return message + " [" + reference + "]";
	}

	@Override
	public void log(final int level, final String message) {
		logger.log(toLogLevel(level), message);
	}

	@Override
	public void log(final int level, final String message, final Throwable exception) {
		logger.log(toLogLevel(level), message, exception);
	}

	@Override
	public void log(final ServiceReference<?> reference, final int level, final String message) {
		logger.log(toLogLevel(level), withReference(message, reference));
	}

	@Override
	public void log(final ServiceReference<?> reference, final int level, final String message, final Throwable exception) {
		logger.log(toLogLevel(level), withReference(message, reference), exception);
	}

	@Override
	public org.osgi.service.log.Logger getLogger(final String name) {
		// A request by name alone gives the plain logger that fills "{}" placeholders, not the
		// printf one.
		return new NamedLogger(name, false);
	}

	@Override
	public org.osgi.service.log.Logger getLogger(final Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	/**
	 * @throws IllegalArgumentException if loggerType is neither {@link org.osgi.service.log.Logger}
	 *           nor {@link FormatterLogger}.
	 */
	@Override
	public <L extends org.osgi.service.log.Logger> L getLogger(final String name, final Class<L> loggerType) {
		// Types are compared by identity, so only these two exact interfaces are accepted;
		// NamedLogger implements FormatterLogger, which extends Logger, so either cast succeeds.
		if (loggerType == FormatterLogger.class) {
			return loggerType.cast(new NamedLogger(name, true));
		}
		if (loggerType == org.osgi.service.log.Logger.class) {
			return loggerType.cast(new NamedLogger(name, false));
		}
		throw new IllegalArgumentException("Unsupported logger type: " + loggerType);
	}

	@Override
	public <L extends org.osgi.service.log.Logger> L getLogger(final Class<?> clazz, final Class<L> loggerType) {
		return getLogger(clazz.getName(), loggerType);
	}

	@Override
	public <L extends org.osgi.service.log.Logger> L getLogger(final Bundle bundle, final String name, final Class<L> loggerType) {
		// The bundle is not used; the logger depends only on the name and the type.
		return getLogger(name, loggerType);
	}

	/**
	 * OSGi logger of one name. Messages are written as "name: message"; a {@link FormatterLogger}
	 * formats with {@link String#format(String, Object...)}, the plain one replaces each "{}" by
	 * the next argument. As the OSGi log specifies, a last argument that is a Throwable or a
	 * ServiceReference (or a last pair of both) is logged as exception or reference, not
	 * formatted.
	 */
	private final class NamedLogger implements FormatterLogger {

		private final String name;

		private final boolean printfFormat;

		NamedLogger(final String name, final boolean printfFormat) {
			super();
			this.name = name;
			this.printfFormat = printfFormat;
		}

		@Override
		public String getName() {
			return name;
		}

		/**
		 * Single-string calls land here: the text is logged as given, so "{}" or '%' in it stays
		 * literal and no argument is pulled out.
		 */
		private void writeMessage(final LogLevel level, final String message) {
			logger.log(level, name + ": " + message);
		}

		private void write(final LogLevel level, final String format, final Object... arguments) {
			// Checked first so that a disabled level skips both the argument scan and the
			// formatting.
			if (!logger.isLogLevelEnabled(level)) {
				return;
			}
			int count = arguments.length;
			Throwable exception = null;
			ServiceReference<?> reference = null;
			// Peels at most two trailing arguments, one Throwable and one ServiceReference in
			// either order. With ("x", ref, ex) it takes ex, then ref, leaving count 1 so only "x"
			// is formatted. With two trailing Throwables it stops after the last one, and the
			// other stays a format argument.
			for (int i = 0; i < 2 && count > 0; i++) {
				Object last = arguments[count - 1];
				if (exception == null && last instanceof Throwable) {
					exception = (Throwable) last;
				} else if (reference == null && last instanceof ServiceReference) {
					reference = (ServiceReference<?>) last;
				} else {
					break;
				}
				count--;
			}
			// Only the leading count arguments are kept, so the extracted exception and reference
			// are never substituted into the message.
			Object[] formatArguments = Arrays.copyOf(arguments, count);
			String message = printfFormat ? String.format(format, formatArguments) : replacePlaceholders(format, formatArguments);
			// The name prefix goes on before the reference suffix, giving "name: message
			// [reference]".
			logger.log(level, withReference(name + ": " + message, reference), exception);
		}

		/**
		 * "\{}" stands for a literal "{}"; a "{}" without argument left stays as it is.
		 */
		private String replacePlaceholders(final String format, final Object[] arguments) {
			StringBuilder sb = new StringBuilder(format.length());
			int next = 0;
			// With format "a {} b \{} {}" and arguments [1] this yields "a 1 b {} {}": the first
			// "{}" takes 1, the escaped one becomes literal, and the last has no argument left.
			for (int i = 0; i < format.length(); i++) {
				char c = format.charAt(i);
				if (c == '\\' && format.startsWith("{}", i + 1)) {
					sb.append("{}");
					// Together with the loop's own increment this skips the backslash and both
					// braces.
					i += 2;
				} else if (c == '{' && format.startsWith("}", i + 1) && next < arguments.length) {
					sb.append(arguments[next++]);
					// Skips the '}' already consumed; a null argument is appended as "null" by
					// StringBuilder.
					i++;
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		/**
		 * The consumer receives this logger and runs only when the level is enabled; any exception
		 * of type E it throws passes through to the caller.
		 */
		private <E extends Exception> void consume(final LogLevel level, final LoggerConsumer<E> consumer) throws E {
			if (logger.isLogLevelEnabled(level)) {
				consumer.accept(this);
			}
		}

		@Override
		public boolean isTraceEnabled() {
			// Level queries go straight to the ITE logger, so they agree with the checks in write
			// and consume.
			return logger.isTraceEnabled();
		}

		@Override
		public void trace(final String message) {
			writeMessage(LogLevel.TRACE, message);
		}

		@Override
		public void trace(final String format, final Object arg) {
			write(LogLevel.TRACE, format, arg);
		}

		@Override
		public void trace(final String format, final Object arg1, final Object arg2) {
			write(LogLevel.TRACE, format, arg1, arg2);
		}

		@Override
		public void trace(final String format, final Object... arguments) {
			write(LogLevel.TRACE, format, arguments);
		}

		@Override
		public <E extends Exception> void trace(final LoggerConsumer<E> consumer) throws E {
			consume(LogLevel.TRACE, consumer);
		}

		@Override
		public boolean isDebugEnabled() {
			return logger.isDebugEnabled();
		}

		@Override
		public void debug(final String message) {
			writeMessage(LogLevel.DEBUG, message);
		}

		@Override
		public void debug(final String format, final Object arg) {
			write(LogLevel.DEBUG, format, arg);
		}

		@Override
		public void debug(final String format, final Object arg1, final Object arg2) {
			write(LogLevel.DEBUG, format, arg1, arg2);
		}

		@Override
		public void debug(final String format, final Object... arguments) {
			write(LogLevel.DEBUG, format, arguments);
		}

		@Override
		public <E extends Exception> void debug(final LoggerConsumer<E> consumer) throws E {
			consume(LogLevel.DEBUG, consumer);
		}

		@Override
		public boolean isInfoEnabled() {
			return logger.isInfoEnabled();
		}

		@Override
		public void info(final String message) {
			writeMessage(LogLevel.INFO, message);
		}

		@Override
		public void info(final String format, final Object arg) {
			write(LogLevel.INFO, format, arg);
		}

		@Override
		public void info(final String format, final Object arg1, final Object arg2) {
			write(LogLevel.INFO, format, arg1, arg2);
		}

		@Override
		public void info(final String format, final Object... arguments) {
			write(LogLevel.INFO, format, arguments);
		}

		@Override
		public <E extends Exception> void info(final LoggerConsumer<E> consumer) throws E {
			consume(LogLevel.INFO, consumer);
		}

		@Override
		public boolean isWarnEnabled() {
			return logger.isWarnEnabled();
		}

		@Override
		public void warn(final String message) {
			writeMessage(LogLevel.WARNING, message);
		}

		@Override
		public void warn(final String format, final Object arg) {
			write(LogLevel.WARNING, format, arg);
		}

		@Override
		public void warn(final String format, final Object arg1, final Object arg2) {
			write(LogLevel.WARNING, format, arg1, arg2);
		}

		@Override
		public void warn(final String format, final Object... arguments) {
			write(LogLevel.WARNING, format, arguments);
		}

		@Override
		public <E extends Exception> void warn(final LoggerConsumer<E> consumer) throws E {
			consume(LogLevel.WARNING, consumer);
		}

		@Override
		public boolean isErrorEnabled() {
			return logger.isErrorEnabled();
		}

		@Override
		public void error(final String message) {
			writeMessage(LogLevel.ERROR, message);
		}

		@Override
		public void error(final String format, final Object arg) {
			write(LogLevel.ERROR, format, arg);
		}

		@Override
		public void error(final String format, final Object arg1, final Object arg2) {
			write(LogLevel.ERROR, format, arg1, arg2);
		}

		@Override
		public void error(final String format, final Object... arguments) {
			write(LogLevel.ERROR, format, arguments);
		}

		@Override
		public <E extends Exception> void error(final LoggerConsumer<E> consumer) throws E {
			consume(LogLevel.ERROR, consumer);
		}

		@Override
		public void audit(final String message) {
			// Audit entries go out at AUDIT_LEVEL, so they appear as INFO entries with no mark of
			// being audits.
			writeMessage(AUDIT_LEVEL, message);
		}

		@Override
		public void audit(final String format, final Object arg) {
			write(AUDIT_LEVEL, format, arg);
		}

		@Override
		public void audit(final String format, final Object arg1, final Object arg2) {
			write(AUDIT_LEVEL, format, arg1, arg2);
		}

		@Override
		public void audit(final String format, final Object... arguments) {
			write(AUDIT_LEVEL, format, arguments);
		}

	}

}

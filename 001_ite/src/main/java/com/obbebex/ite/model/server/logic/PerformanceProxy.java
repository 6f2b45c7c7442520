package com.obbebex.ite.model.server.logic;

import com.obbebex.ite.common.util.StringHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The proxy for the server performance evaluation.
 */
public class PerformanceProxy {

	/** The name of the server performance property. Needs to be "true" to enable the performance logging. */
	public static final String PERFORMANCE_PROPERTY = "com.obbebex.server.performance";

	/** The state of the server performance property at start of the application. */
	private static final boolean	performanceVerbose	= getPerformanceProperty();

	/**
	 * Gets the server performance property.
	 * 
	 * @return the server performance property, true if the server performance
	 *         property is set to "true".
	 */
	public static boolean getPerformanceProperty() {

		String sysPerformance = System.getProperty(PERFORMANCE_PROPERTY);

		if (sysPerformance == null) {
			return false;
		}

		// parseBoolean ignores case, so "TRUE" also enables logging. Any other value disables it.
		return Boolean.parseBoolean(sysPerformance);
	}

	/**
	 * The performance logging proxy class.
	 */
	private static class PerformanceInvocationHandler implements InvocationHandler {

		/** The proxied object. */
		private final Object	delegate;

		/** The interface class. */
		private final Class<?>	interfaceClass;

		/**
		 * The constructor of the performance logging proxy.
		 * 
		 * @param interfaceClass	the interface class.
		 * @param delegate	the proxied object.
		 */
		public PerformanceInvocationHandler(Class<?> interfaceClass, Object delegate) {
			this.interfaceClass = interfaceClass;
			this.delegate = delegate;
		}

		/* (non-Javadoc)
		 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

			long t1 = System.currentTimeMillis();
			Object result = null;
			try {

				result = method.invoke(delegate, args);

			} catch (InvocationTargetException e) {

				// Rethrow the delegate's own exception. Left wrapped, a checked exception would
				// reach the caller as an UndeclaredThrowableException.
				throw e.getCause();
			} finally {
				long t2 = System.currentTimeMillis();
				long time = t2 - t1;

				// This runs in finally, so calls that fail are also timed and printed.
				System.out.println(generateInfoLine(time, interfaceClass, method));
			}
			return result;

		}

	}

	/**
	 * The private empty constructor.
	 */
	private PerformanceProxy() {

	}
	
	/**
	 * Generates a information line. 
	 * 
	 * @param time
	 *            the execution time in ms.
	 * @param interfaceClass
	 *            the interface class.
	 * @param method
	 *            the method that was called.
	 * 
	 * @return the information line.
	 */
	protected static String generateInfoLine(long time, Class<?> interfaceClass, Method method) {

		
		String t = Long.toString(time);
		String thread = Thread.currentThread().getName();

		// Pads the time field to 9 characters after the opening bracket. For 42 ms this gives
		// "[42ms]" followed by 7 spaces.
		t = StringHelper.concat("[", t, "ms]", StringHelper.repeat(" ", 9-t.length()));
		// The thread name gets the same treatment, padded to 20 characters, so the signatures line
		// up in the output.
		thread = StringHelper.concat("(", thread, ")", StringHelper.repeat(" ", 20-thread.length()));
		String signature = StringHelper.concat(interfaceClass.getSimpleName(), ".", method.getName());
		
		return StringHelper.concat(t, " ", thread, " ", signature);
	}
	

	/** Creates the proxy for a object that uses the given interface. The proxy is only created if the system property PERFORMANCE_PROPERTY is set to true.
	 * 
	 * @param interfaceClass the interface class.
	 * @param object	the object for which the proxy will be created.
	 * @return the proxy object.
	 */
	public static <T> T createPerformanceProxy(Class<T> interfaceClass, T object) {

		// null test
		if (interfaceClass == null) {
			throw new NullPointerException();
		}

		// A null object comes back as null with no proxy. A null interfaceClass is rejected above
		// even when logging is off.
		if (object == null) {
			return null;
		}

		// performanceVerbose is read once, when the class loads. Setting the property later does
		// not turn logging on or off.
		if (!performanceVerbose) {
			return object;
		}

		// get the class loader
		ClassLoader loader = interfaceClass.getClassLoader();
		// array with the interfaces we want to implement
		Class<?>[] interfaces  = new Class[]{interfaceClass};
		// create the handler the deals with the invocation
		InvocationHandler handler = new PerformanceInvocationHandler(interfaceClass, object);
		// create the proxy instance
		Object proxy = Proxy.newProxyInstance(loader, interfaces, handler);

		// cast to the return type
		return interfaceClass.cast(proxy);

	}
}

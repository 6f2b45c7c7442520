/*
 * Turns calls on a listener-style interface into tasks on an executor, so the caller returns at
 * once and the delegate's result later reaches the listener. The constructor checks the interface
 * eagerly: every method must return void, end with an AsynchronLoadingListener, and match a public
 * delegate method by name and leading parameter types. Each call then finds that delegate method
 * again, strips the listener from the arguments, invokes the delegate on a pool thread and hands
 * the result to the listener. Object methods are answered locally from proxy identity.
 */
package com.obbebex.ite.synchron.impl;

import com.obbebex.ite.synchron.api.AsynchronLoadingListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

class AsynchronInvocationHandler implements InvocationHandler {

	protected final Object delegate;

	private final ExecutorService executorService;

	private final Class<?> asyncronInterface;

	protected AsynchronInvocationHandler(ExecutorService executorService, Object delegate, Class<?> asyncronInterface) {
		super();
		if (delegate == null) {
			throw new NullPointerException("delegate");
		}
		if (executorService == null) {
			throw new NullPointerException("executorService");
		}
		this.delegate = delegate;
		this.executorService = executorService;
		this.asyncronInterface = asyncronInterface;
		// The check runs after the fields are set because it reads both the delegate and the
		// interface.
		checkAsyncronInterface();
	}

	private void checkAsyncronInterface() {
		for (Method method : asyncronInterface.getDeclaredMethods()) {
			if (method.getReturnType() != void.class) {
				throw new IllegalArgumentException("Illegal asyncron Interface, not returning void.");
			}
			Class<?>[] parameterTypes = method.getParameterTypes();
			if (parameterTypes == null || parameterTypes.length == 0) {
				throw new IllegalArgumentException("Illegal asyncron Interface, method without parameters.");
			}
			Class<?> lastTypeClass = parameterTypes[parameterTypes.length - 1];
			// The parameter type must be exactly AsynchronLoadingListener, so a listener subtype
			// as the last parameter is rejected.
			if (!AsynchronLoadingListener.class.equals(lastTypeClass)) {
				throw new IllegalArgumentException("Illegal asyncron Interface, last parameter not AsyncronLoadingListener.");
			}
			parameterTypes = cutLastParameterType(parameterTypes);
			try {
				// For example, load(String, AsynchronLoadingListener) requires a public
				// load(String) on the delegate, possibly inherited; its return type is not
				// checked.
				delegate.getClass().getMethod(method.getName(), parameterTypes);
			} catch (Exception e) {
				throw new IllegalArgumentException("Illegal asyncron Interface", e);
			}
		}
	}

	@Override
	public Object invoke(Object proxy, final Method method, final Object[] args) {
		// The proxy routes equals, hashCode and toString here too, and they have no listener
		// argument, so they are handled without the executor.
		if (method.getDeclaringClass() == Object.class) {
			if ("equals".equals(method.getName())) {
				return proxy == args[0];
			}
			if ("hashCode".equals(method.getName())) {
				return System.identityHashCode(proxy);
			}
			return asyncronInterface.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
		}
		final AsynchronLoadingListener<Object> listener = getLastArgument(args);
		// A missing listener fails in the caller's thread before any task is queued.
		if (listener == null) {
			throw new NullPointerException("AsynchronLoadingListener");
		}
		Callable<Object> task = new Callable<Object>() {

			@Override
			public Object call() throws Exception {

				// The constructor already proved this lookup succeeds, so a failure here is
				// treated as an internal bug.
				Class<?>[] originalParameterTypes = method.getParameterTypes();
				Class<?>[] cutParameterTypes = cutLastParameterType(originalParameterTypes);
				Method serverMethod = null;
				try {
					serverMethod = delegate.getClass().getMethod(method.getName(), cutParameterTypes);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException("Bug!", e);
				}
				// If the delegate throws, loaded is never called, as the listener takes no failure.
				// The Future is discarded, so the failure is printed here.
				Object object;
				try {
					object = serverMethod.invoke(delegate, cutLastArgument(args));
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
					throw e;
				}
				// The listener runs on the pool thread, not on the caller's thread.
				listener.loaded(object);
				return null;
			}

		};

		executorService.submit(task);
		// Null suits the interface, whose methods all return void.
		return null;
	}

	/**
	 * Requires at least one element, for example [String, Listener] becomes [String].
	 */
	protected static Class<?>[] cutLastParameterType(Class<?>[] originalTypes) {
		Class<?>[] newTypes = new Class<?>[originalTypes.length - 1];
		for (int i = 0; i < originalTypes.length - 1; i++) {
			newTypes[i] = originalTypes[i];
		}
		return newTypes;
	}

	protected static Object[] cutLastArgument(Object[] originalArgs) {
		Object[] newTypes = new Object[originalArgs.length - 1];
		for (int i = 0; i < originalArgs.length - 1; i++) {
			newTypes[i] = originalArgs[i];
		}
		return newTypes;
	}

	protected static AsynchronLoadingListener<Object> getLastArgument(Object[] args) {
		// A null last argument fails the instanceof test and yields null.
		Object object = args[args.length - 1];
		if (object instanceof AsynchronLoadingListener<?>) {
			return (AsynchronLoadingListener<Object>) object;
		}
		return null;
	}

}

/*
 * Makes interface calls run on the delegate inside an executor thread while the caller waits for
 * the result, so the caller sees an ordinary blocking call. Checked failures reach the caller
 * wrapped in RuntimeException.
 */
package com.obbebex.ite.synchron.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

class SynchronInvocationHandler implements InvocationHandler {

	protected final Object delegate;

	private final ExecutorService executorService;

	protected <T> SynchronInvocationHandler(ExecutorService executorService, T delegate, Class<T> synchronInterface) {
		super();
		if (delegate == null) {
			throw new NullPointerException("delegate");
		}
		if (executorService == null) {
			throw new NullPointerException("executorService");
		}
		// The interface is only checked here, not stored.
		if (synchronInterface == null) {
			throw new NullPointerException("synchronInterface");
		}

		this.delegate = delegate;
		this.executorService = executorService;
	}

	@Override
	public Object invoke(Object proxy, final Method method, final Object[] args) {

		Callable<Object> task = new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				// The interface's Method is applied to the delegate directly, which implements
				// that interface; equals, hashCode and toString also go through the pool.
				return method.invoke(delegate, args);
			}

		};

		Future<?> submit = executorService.submit(task);

		try {
			return submit.get();
		} catch (InterruptedException e) {
			// Waiting is abandoned on interruption, but the queued task may still run.
			throw new RuntimeException(e);
		} catch (ExecutionException e) {
			// Method.invoke wraps delegate exceptions in InvocationTargetException, so these
			// arrive wrapped in a RuntimeException.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			} else {
				throw new RuntimeException(e.getCause());
			}
		}

	}

}

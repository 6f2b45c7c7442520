/*
 * Creates synchronous and asynchronous proxies over calculator delegates and checks four things:
 * the result comes back, the delegate runs off the caller's thread, each proxy calls its own
 * delegate, and a failing delegate is reported on System.err. A new service is created for each
 * test instance.
 */
package com.obbebex.ite.synchron.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.synchron.api.AsynchronLoadingListener;
import com.obbebex.ite.synchron.api.SynchronizedAccessService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * SynchronizedAccessService: synchronous and asynchronous proxies over a delegate.
 */
public class SynchronizedAccessServiceImplTest {

	public interface Calculator {
		int add(int a, int b);
	}

	public interface AsyncCalculator {
		void add(int a, int b, AsynchronLoadingListener<Integer> listener);
	}

	/**
	 * Records the thread of its last call so that tests can see where the delegate ran; the field
	 * is volatile because it is written on another thread and read by the test.
	 */
	public static class CalculatorImpl implements Calculator {
		volatile Thread lastThread;

		@Override
		public int add(int a, int b) {
			lastThread = Thread.currentThread();
			return a + b;
		}
	}

	/**
	 * Fails on every call, so the asynchronous proxy has a failure to report.
	 */
	public static class FailingCalculator implements Calculator {
		@Override
		public int add(int a, int b) {
			throw new ArithmeticException("Overflow in add");
		}
	}

	private final SynchronizedAccessService service = new SynchronizedAccessServiceImpl();

	@Test
	void synchronousProxyRunsDelegateOnExecutorAndReturnsResult() {
		CalculatorImpl delegate = new CalculatorImpl();
		Calculator proxy = service.getSynchronAccess(Calculator.class, delegate);

		assertEquals(5, proxy.add(2, 3));
		// The proxy blocks until the result arrives, even though the delegate ran on another
		// thread.
		assertNotSame(Thread.currentThread(), delegate.lastThread);
	}

	@Test
	void synchronousProxyCallsItsOwnDelegate() {
		CalculatorImpl first = new CalculatorImpl();
		CalculatorImpl second = new CalculatorImpl();
		// This first proxy is thrown away; a second proxy for the same interface must still call
		// only its own delegate.
		service.getSynchronAccess(Calculator.class, first);
		Calculator secondProxy = service.getSynchronAccess(Calculator.class, second);

		assertEquals(5, secondProxy.add(2, 3));
		assertNotNull(second.lastThread);
		assertNull(first.lastThread);
	}

	@Test
	void asynchronousProxyHandsResultToListener() throws Exception {
		CalculatorImpl delegate = new CalculatorImpl();
		// AsyncCalculator.add takes the delegate's two arguments plus a listener; the proxy passes
		// 2 and 3 to Calculator.add and hands its result to the listener.
		AsyncCalculator proxy = service.getAsynchronAccess(AsyncCalculator.class, delegate);
		CompletableFuture<Integer> result = new CompletableFuture<>();

		proxy.add(2, 3, result::complete);

		// Waits up to five seconds for the listener.
		assertEquals(5, result.get(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), delegate.lastThread);
		// An interface whose methods return values or lack the listener can not be called asynchronously.
		assertThrows(IllegalArgumentException.class, () -> service.getAsynchronAccess(Calculator.class, delegate));
	}

	@Test
	void asynchronousProxyReportsAFailingDelegate() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The failure is printed, not thrown to the caller, so System.err is captured.
		System.setErr(new PrintStream(printed, true));
		try {
			AsyncCalculator proxy = service.getAsynchronAccess(AsyncCalculator.class, new FailingCalculator());
			proxy.add(2, 3, result -> { });
			// Polls up to 50 times at 100 milliseconds, about five seconds in all.
			for (int i = 0; i < 50 && !printed.toString().contains("Overflow in add"); i++) {
				Thread.sleep(100);
			}
		} finally {
			// The stream is restored before the assertion, so a failure prints to the real
			// System.err.
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("Overflow in add"));
	}
}

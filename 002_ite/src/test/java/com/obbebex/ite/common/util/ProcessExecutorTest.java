/*
 * Runs a shell process that sleeps one second on a pool thread. While it sleeps, a fast echo runs
 * on the test thread through the same singleton executor, and the test checks that each caller
 * gets only its own output. It needs sh and echo on the path.
 */
package com.obbebex.ite.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * ProcessExecutor: the output of each process goes to the caller that started it.
 */
public class ProcessExecutorTest {

	@Test
	void keepsTheOutputOfTwoProcessesRunningAtOnceApart() throws Exception {
		ProcessExecutor executor = ProcessExecutor.getInstance();
		CompletableFuture<String> slow = CompletableFuture.supplyAsync(() -> {
			try {
				return executor.exec("sh", "-c", "sleep 1; echo slow");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The pause lets the slow process start first, so the two runs overlap.
		Thread.sleep(300);

		assertEquals("fast\n", executor.exec("echo", "fast"));
		assertEquals("slow\n", slow.get());
	}
}

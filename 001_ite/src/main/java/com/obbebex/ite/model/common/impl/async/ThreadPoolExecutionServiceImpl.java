/*
 * Runs submitted tasks on a fixed pool of threads, four unless another count is given, and acts as
 * the pool's own thread factory.
 */
package com.obbebex.ite.model.common.impl.async;

import com.obbebex.ite.model.common.api.async.ExecutionService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This execution service implementation is a simple wrapper for Java's default {@link ExecutorService} with four worker
 * threads by default.
 * 
 * 
 */
public class ThreadPoolExecutionServiceImpl implements ExecutionService, ThreadFactory {

  private static final int NUMBER_OF_THREADS = 4;

  private final ExecutorService executorService;

  private final AtomicInteger threadCount;

  public ThreadPoolExecutionServiceImpl() {
    this(NUMBER_OF_THREADS);
  }

  public ThreadPoolExecutionServiceImpl(int numberOfThreads) {
    super();
    threadCount = new AtomicInteger(0);
    // A count of zero or less makes Executors.newFixedThreadPool throw IllegalArgumentException.
    executorService = Executors.newFixedThreadPool(numberOfThreads, this);
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = new Thread(r);
    int index = threadCount.incrementAndGet();
    thread.setName(new StringBuilder("ExecutionService-").append(index).toString());
    // Daemon threads do not keep the JVM alive. Names run ExecutionService-1, ExecutionService-2
    // and so on, in creation order.
    thread.setDaemon(true);
    return thread;
  }

  @Override
  public <T> Future<T> submit(Callable<T> task) {
    return executorService.submit(task);
  }

  @Override
  public void submit(Runnable task) {
    // The returned Future is discarded, so an exception thrown by the task is kept in it and not
    // reported anywhere.
    executorService.submit(task);
  }
}

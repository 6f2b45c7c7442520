/*
 * Accepts tasks and never runs them: a Runnable is dropped, and a Callable gets a Future that
 * never completes. Anything submitted here, such as the manager loop of AsyncLoadServiceImpl,
 * therefore never executes.
 */
package com.obbebex.ite.model.common.impl.async;

import com.obbebex.ite.model.common.api.async.ExecutionService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This execution service never executes tasks or returns an value. The future waits forever, but can be interrupted
 * manually for termination.
 * 
 * 
 */
public class NirvanaExecutionServiceImpl implements ExecutionService {

  private static class FutureImpl<T> implements Future<T> {

    public FutureImpl() {
      super();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
    }

    @Override
    public synchronized T get() throws InterruptedException, ExecutionException {
      while (true) {
        // Loops on wait so that spurious wakeups keep blocking; only an interrupt, surfacing as
        // InterruptedException, ends the call.
        wait();
      }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
      // Sleeps for the full timeout before reporting it, so (2, SECONDS) returns after 2 seconds.
      unit.sleep(timeout);
      throw new TimeoutException();
    }

    @Override
    public boolean isCancelled() {
      return false;
    }

    @Override
    public boolean isDone() {
      return false;
    }

  }

  public NirvanaExecutionServiceImpl() {
    super();
  }

  @Override
  public <T> Future<T> submit(Callable<T> task) {
    return new FutureImpl<>();
  }

  @Override
  public void submit(Runnable task) {
    return;
  }

}

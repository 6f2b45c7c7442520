package com.obbebex.ite.model.common.api.async;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The ExecutionService is interface a service for submit task, in an {@link java.util.concurrent.Executor} for example.
 *
 */
public interface ExecutionService {

    /**
     *
     * @see java.util.concurrent.ExecutorService#submit(Callable)
     */
    <T> Future<T> submit(Callable<T> task);

    /**
     *
     * @see java.util.concurrent.ExecutorService#submit(Runnable)
     */
    void submit(Runnable task);

}

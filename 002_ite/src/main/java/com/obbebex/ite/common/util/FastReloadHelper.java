/*
 * Caches a value that goes stale after delay milliseconds. getValue returns the cached value at
 * once and, when stale, triggers a reload through the callback. While no value exists yet the
 * reload runs in the caller's thread; afterwards it runs on a shared daemon pool of two threads.
 */
package com.obbebex.ite.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fast reload helper is a helper to fast reload value. It reloads value in separate
 * thread if delay time between reloads expired. The value is reloaded by callback.
 */
public class FastReloadHelper<T>
{
    public static interface ReloadCallback<T>
    {
        public T loadValue();
    }

    private static final int THREAD_POOL_SIZE = 2;
    /**
     * The pool is static, so all instances share these two threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREAD_POOL_SIZE, runnable -> {
        Thread thread = new Thread(runnable);
        // like the cleaner of SoftReferenceMap, the pool must not keep the JVM alive
        thread.setDaemon(true);
        return thread;
    });
    private volatile T value = null;
    /**
     * Long.MIN_VALUE makes the first getValue call always start a load.
     */
    private volatile long nextTime = Long.MIN_VALUE;
    private final ReloadCallback<T> callback;
    private final long delay;
    /**
     * Set before a background reload is submitted and cleared in its finally block, so at most one
     * background reload per instance is pending.
     */
    private volatile Boolean isReloading;
    private final Object reloadLock = new Object();

    public FastReloadHelper(ReloadCallback<T> callback, long delay)
    {
        this.delay = delay;
        this.callback = callback;
        this.isReloading = false;
    }

    public T getValue()
    {
        checkReload();
        return value;
    }

    private long now()
    {
        return System.currentTimeMillis();
    }

    private void checkReload()
    {
        // Strictly greater, so the value stays fresh for exactly delay milliseconds after
        // setValue.
        if(now() > nextTime)
        {
           asyncReloadValue();
        }
    }

    public void setValue(final T newValue)
    {
        this.value = newValue;
        resetTime();
    }

    private void resetTime()
    {
        this.nextTime = now() + delay;
    }

    /**
     * Loads in the caller's thread and resets the timer, whatever the time or reload state.
     */
    public T reloadValue()
    {
        doReloadValue();
        return value;
    }

    private void asyncReloadValue()
    {
        // Unlocked fast path. The check is repeated under reloadLock so two callers cannot both
        // submit.
        if(isReloading) { return; }
        synchronized(reloadLock)
        {
            if(isReloading) { return; }
            // Without a value to hand out, the caller waits for the load while holding reloadLock.
            // A null result leaves value null, so the next stale check loads synchronously again.
            if(value == null)
            {
                doReloadValue();
            }
            else
            {
                isReloading = true;
                EXECUTOR.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            doReloadValue();
                        }
                        finally
                        {
                            isReloading = false;
                        }
                    }
                });
            }
        }
    }

    private void doReloadValue()
    {
        final T loaded = callback.loadValue();
        setValue(loaded);
    }

}

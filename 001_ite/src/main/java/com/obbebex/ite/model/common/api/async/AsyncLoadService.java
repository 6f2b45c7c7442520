package com.obbebex.ite.model.common.api.async;

import java.util.Set;

/**
 * The service for registrate objevt that should be synchonized, for example when the time is up.
 *
 */
public interface AsyncLoadService {
    /**
     * Registers a runnable that will be called on time.
     *
     * @param job
     */
    void registerJob(AsyncLoadJob job);

    void unregisterJob(AsyncLoadJob job);

    Set<AsyncLoadJob> getJobSet();

    boolean isActive(AsyncLoadJob job);

    /**
     * The boxed Long lets this return null, so callers must allow for it.
     */
    Long getTimeToNextExecution(AsyncLoadJob job);

    /**
     * Reports the service-wide switch set by enable and disable.
     */
    boolean isEnabled();

    void enable();

    void disable();

}

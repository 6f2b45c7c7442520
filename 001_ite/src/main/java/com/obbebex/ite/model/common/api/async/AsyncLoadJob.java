package com.obbebex.ite.model.common.api.async;

/**
 * An interface for an async job.
 *
 */
public interface AsyncLoadJob extends Runnable {

    @Override
    void run();

    /**
     * Wait time the job reports to the scheduling service. This interface fixes no unit.
     */
    long waitTime();

}

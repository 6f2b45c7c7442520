/*
 * Supplies the Clock time from the system wall clock, in milliseconds.
 */
package com.obbebex.ite.logging.impl;

final class SystemClock implements Clock {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}

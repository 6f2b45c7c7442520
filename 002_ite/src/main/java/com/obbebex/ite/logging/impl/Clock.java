/*
 * Supplies the current time in milliseconds as a replaceable time source.
 */
package com.obbebex.ite.logging.impl;

public interface Clock {

    long currentTimeMillis();

}

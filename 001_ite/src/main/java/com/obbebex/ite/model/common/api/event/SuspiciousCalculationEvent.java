package com.obbebex.ite.model.common.api.event;

/**
 * This {@link IteEvent} signals, that calculation was done on uncommited data.
 */
public interface SuspiciousCalculationEvent extends IteEvent {}

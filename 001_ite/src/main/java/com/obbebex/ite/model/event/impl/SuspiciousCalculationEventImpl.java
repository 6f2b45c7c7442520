/*
 * Event value that carries only its emitter; the event type itself is the message, with no further
 * data about the calculation.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.SuspiciousCalculationEvent;

/**
 * Implementation of {@link SuspiciousCalculationEvent}.
 */
public class SuspiciousCalculationEventImpl implements SuspiciousCalculationEvent {
    private final Object source;

    /**
     * Constructor.
     * 
     * @param source
     *            emitter of event
     */
    public SuspiciousCalculationEventImpl(Object source) {
        super();
        // The source is stored as given; nothing checks it for null.
        this.source = source;
    }

    @Override
    public Object getSource() {
        return source;
    }

}

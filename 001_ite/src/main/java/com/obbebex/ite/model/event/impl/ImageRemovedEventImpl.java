/*
 * Event value naming an image that was removed; unlike the added-image event it carries no bytes,
 * only the emitter and the image name, both set once in the constructor.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ImageRemovedEvent;

/**
 * Implementation of {@link ImageRemovedEvent}.
 */
public class ImageRemovedEventImpl implements ImageRemovedEvent {
    private final Object source;
    private final String imageName;

    /**
     * Constructor.
     * 
     * @param source
     *            emitter of event
     * @param imageName
     *            name
     */
    public ImageRemovedEventImpl(Object source, String imageName) {
        super();
        this.source = source;
        this.imageName = imageName;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public String getRemovedImageName() {
        // Returns the name as given; nothing checks it for null.
        return imageName;
    }

}

/*
 * Immutable event value that carries the emitter, the name of an added image and the image's
 * bytes; the constructor stores the three references and each getter hands one back unchanged.
 */
package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.ImageAddedEvent;

/**
 * Implementation of {@link ImageAddedEvent}.
 */
public class ImageAddedEventImpl implements ImageAddedEvent {
    private final Object source;
    private final String imageName;
    private final byte[] image;

    /**
     * Constructor.
     * 
     * @param source
     *            emitter of event
     * @param imageName
     *            name
     * @param image
     *            added
     */
    public ImageAddedEventImpl(Object source, String imageName, byte[] image) {
        super();
        this.source = source;
        this.imageName = imageName;
        // The array is kept as passed, so getAddedImage returns the very array the emitter
        // supplied.
        this.image = image;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public String getAddedImageName() {
        return imageName;
    }

    @Override
    public byte[] getAddedImage() {
        return image;
    }

}

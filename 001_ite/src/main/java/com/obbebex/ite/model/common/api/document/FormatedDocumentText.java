package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.model.common.api.exception.NotUniqueException;

import java.util.List;

/**
 * Formated document texts can contain images and basic formatting.
 * <p/>
 * All images can be addressed via their name. If two images with the same
 * name are added to the same {@link FormatedDocumentText} a
 * {@link NotUniqueException} is thrown!
 */
public interface FormatedDocumentText extends DocumentText {

    /**
     * Names are the keys for removeImage and loadImage. Adding a second image with an existing
     * name throws NotUniqueException.
     */
    public void addImage(String imageName, byte[] image)
            throws NotUniqueException;

    public void removeImage(String imageName);

    public byte[] loadImage(String imageName);

    public List<String> getImageNames();

}

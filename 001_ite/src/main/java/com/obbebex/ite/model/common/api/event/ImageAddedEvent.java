package com.obbebex.ite.model.common.api.event;

/**
 * Event that is used to signal that an image was added.
 */
public interface ImageAddedEvent extends IteEvent {

	/**
	 * Returns the name of the image. The getter is send by the one who send this
	 * event.
	 * 
	 * @return the name
	 */
	String getAddedImageName();

	/**
	 * Returns the image as an array of bytes.
	 * 
	 * @return the image
	 */
	byte[] getAddedImage();
}

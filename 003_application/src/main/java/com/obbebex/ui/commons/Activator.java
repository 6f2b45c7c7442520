package com.obbebex.ui.commons;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;

/**
 * Holds the images of the common UI parts. It lives in the application bundle, whose own
 * Activator is the bundle activator, so this class only serves the image registry.
 */
public class Activator {

	private static ImageRegistry myPluginImgReg;

	/**
	 * Creates the registry on first use, on the display thread, and fills it from the icons of
	 * this bundle. Its images are disposed with the display.
	 */
	public static ImageRegistry getMyPluginImgReg() {
		if (myPluginImgReg == null) {
			myPluginImgReg = new ImageRegistry();
			ResourceLocator.imageDescriptorFromBundle(Activator.class, "icons/full/obj16/text_binary.gif")
					.ifPresent(descr -> myPluginImgReg.put("text_binary.gif", descr));
		}
		return myPluginImgReg;
	}

	private Activator() {
	}
}

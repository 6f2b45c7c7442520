package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.model.common.api.exception.NotUniqueException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.document.util.AbstractPartAdapter;
import com.obbebex.ite.model.document.util.ImageContainerElement;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;

import java.util.List;

/**
 * Base of the text parts of a requirement document (requirements and info texts): a text with
 * named images.
 *
 * @param <V>
 *            the model type of the part
 */
public abstract class AbstractTextPart<V extends Version> extends
		AbstractPartAdapter<RequirementManager, RequirementDocumentAdapter, RequirementChapter,
		RequirementElementContent, RequirementElementTransferable, V> {

	protected AbstractTextPart(RequirementManager manager, RequirementDocumentAdapter document) {
		super(manager, document);
	}

	protected AbstractTextPart(RequirementManager manager, RequirementDocumentAdapter document,
			RequirementElementTransferable version) {
		super(manager, document, version);
	}

	public String getText() {
		return content().getText();
	}

	public void setText(String text) {
		edit().setText(text);
		changed("text", text);
	}

	/**
	 * @throws NotUniqueException
	 *             if the part has an image of this name
	 */
	public void addImage(String imageName, byte[] image) throws NotUniqueException {
		getImages().addImage(imageName, image);
		edit().getImages().put(imageName, image);
		changed("images", null);
		fireEvent(EventFactory.createImageAddedEvent(this, imageName, image));
	}

	public void removeImage(String imageName) {
		getImages().removeImage(imageName);
		edit().getImages().remove(imageName);
		changed("images", null);
		fireEvent(EventFactory.createImageRemovedEvent(this, imageName));
	}

	public byte[] loadImage(String imageName) {
		return getImages().loadImage(imageName);
	}

	public List<String> getImageNames() {
		return getImages().getImageNames();
	}

	/**
	 * @return the images of the current content, with the model's checks of names and images.
	 */
	private ImageContainerElement getImages() {
		ImageContainerElement images = new ImageContainerElement();
		images.setImages(content().getImages());
		return images;
	}
}

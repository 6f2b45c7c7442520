package com.obbebex.ite.requirement.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.requirement.server.api.RequirementElementTransferable;

/**
 * An info text of a requirement document: a formatted text with images that is no requirement.
 */
public class InfoTextAdapter extends AbstractTextPart<FormatedDocumentText> implements FormatedDocumentText {

	/**
	 * Creates a new, uncommitted info text.
	 */
	InfoTextAdapter(RequirementManager manager, RequirementDocumentAdapter document) {
		super(manager, document);
	}

	/**
	 * Creates the info text of a committed version.
	 */
	InfoTextAdapter(RequirementManager manager, RequirementDocumentAdapter document,
			RequirementElementTransferable version) {
		super(manager, document, version);
	}

	@Override
	protected RequirementElementContent createContent() {
		return new RequirementElementContent(RequirementElementContent.Type.TEXT);
	}

	@Override
	protected InfoTextAdapter createVersionAdapter(RequirementElementTransferable version) {
		return new InfoTextAdapter(manager, getDocument(), version);
	}

	@Override
	public Class<?> getElementClass() {
		return FormatedDocumentText.class;
	}

	@Override
	public String getName() {
		return NullSafeHelper.toString(getText());
	}
}

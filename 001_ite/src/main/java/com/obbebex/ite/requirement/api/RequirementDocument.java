package com.obbebex.ite.requirement.api;

import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.exception.MissingRightException;

import java.util.List;

/**
 * A requirement document: the root chapter of its chapters, requirements and info texts. It
 * carries generic attributes and can be linked to other requirement documents, whose requirements
 * its requirements may then link to.
 */
public interface RequirementDocument extends Document, RequirementChapter, AttributeProvider {

	/**
	 * Returns the latest version of the requirement with the given requirement id.
	 * 
	 * @param requirementId the requirement id (see {@link Requirement#getRequirementId()})
	 * @return the requirement, or null if the document has none with this id
	 */
	Requirement getRequirement(int requirementId);

	/**
	 * Returns the latest version of the requirement with the given string id.
	 * 
	 * @param requirementStringId the string id (see {@link Requirement#getRequirementStringId()})
	 * @return the requirement, or null if the document has none with this string id
	 */
	Requirement getRequirement(String requirementStringId);

	/**
	 * Returns the requirement ids of all requirements of this document in document order.
	 * 
	 * @return the ids, an empty list if the document holds no requirement
	 */
	List<Integer> getRequirementIds();

	/**
	 * Returns true if the given document is linked to this document.
	 * 
	 * @param document the other document
	 * @return whether it is linked
	 */
	boolean isLinked(RequirementDocument document);

	/**
	 * Links the given document to this document, so that requirements of this document can link
	 * to its requirements.
	 * 
	 * @param document the document to link
	 * @throws MissingRightException if the user lacks the requirement manager role
	 */
	void linkDocument(RequirementDocument document) throws MissingRightException;

}

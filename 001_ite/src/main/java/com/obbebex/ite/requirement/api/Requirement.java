package com.obbebex.ite.requirement.api;

import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.document.DuplicateIdException;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.api.versioning.VersionNumber;

import java.util.List;

/**
 * A requirement of a {@link RequirementDocument}. Its text and images are those of the
 * {@link FormatedDocumentText}; it carries generic attributes and attached files, and links to
 * requirements of linked documents.
 */
public interface Requirement extends FormatedDocumentText, AttributeProvider, AttachedFileProvider {

	/**
	 * Returns the requirement id. It is unique in the document and is the requirement's part id
	 * there ({@link #getDocumentId()}).
	 * 
	 * @return the requirement id
	 */
	int getRequirementId();

	/**
	 * Sets the requirement id.
	 * 
	 * @param requirementId the new id
	 * @throws DuplicateIdException if another part of the document has this id
	 */
	void setRequirementId(int requirementId) throws DuplicateIdException;

	/**
	 * Returns the string id (the id the requirement has in its source, e.g. an import file).
	 * 
	 * @return the string id, or null if none is set
	 */
	String getRequirementStringId();

	/**
	 * Sets the string id.
	 * 
	 * @param requirementStringId the new string id
	 * @throws DuplicateStringIdException if another requirement of the document has this string id
	 */
	void setRequirementStringId(String requirementStringId) throws DuplicateStringIdException;

	/**
	 * Returns the issue of the requirement (the revision number its source gives it).
	 * 
	 * @return the issue
	 */
	int getRequirementIssue();

	/**
	 * Sets the issue of the requirement.
	 * 
	 * @param issue the new issue
	 */
	void setRequirementIssue(int issue);

	/**
	 * Returns the short description.
	 * 
	 * @return the short description, or null if none is set
	 */
	String getShortDescription();

	/**
	 * Sets the short description.
	 * 
	 * @param shortDescription the new short description
	 */
	void setShortDescription(String shortDescription);

	/**
	 * Returns the priority.
	 * 
	 * @return the priority, {@link Priority#NONE} if none is set
	 */
	Priority getPriority();

	/**
	 * Sets the priority.
	 * 
	 * @param priority the new priority
	 */
	void setPriority(Priority priority);

	/**
	 * Returns the requirements this requirement links to, each in the version that is linked.
	 * 
	 * @return the linked requirements, an empty list if there are none
	 */
	List<Requirement> getLinkedRequirements();

	/**
	 * Returns true if this requirement links to the given requirement (to any of its versions).
	 * 
	 * @param requirement the other requirement
	 * @return whether it is linked
	 */
	boolean isLinked(Requirement requirement);

	/**
	 * Links this requirement to the given version of another requirement.
	 * 
	 * @param requirement the requirement version to link to
	 * @throws MissingRightException if the user lacks the requirement manager role
	 */
	void link(Requirement requirement) throws MissingRightException;

	/**
	 * Removes the link of this requirement to the given requirement.
	 * 
	 * @param requirement the linked requirement
	 * @throws MissingRightException if the user lacks the requirement manager role
	 */
	void unlink(Requirement requirement) throws MissingRightException;

	/**
	 * Returns the id of the requirement element, the same for all its versions (the element id
	 * of the requirement's version id service).
	 * 
	 * @return the element id
	 */
	long getElementId();

	/**
	 * Returns the links of this requirement to test means.
	 * 
	 * @return the test mean linking of this requirement
	 */
	RequirementTestMeanLinking getTestMeanLinking();

	/**
	 * Returns the previous version of this requirement.
	 * 
	 * @return the previous version, or null for the first version
	 */
	@Override
	Requirement getPreviousVersion();

	/**
	 * Returns the version of this requirement with the given version number.
	 * 
	 * @param versionNumber the version number
	 * @return that version, or null if there is none
	 */
	@Override
	Requirement getVersion(VersionNumber versionNumber);

}

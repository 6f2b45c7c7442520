package com.obbebex.ite.requirement.api;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.attributes.definitions.AttributeDefinitionProvider;
import com.obbebex.ite.model.common.api.document.AsyncDocumentService;
import com.obbebex.ite.model.common.api.document.CommitConflictCallback;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.project.api.Project;

import java.util.List;

/**
 * The service that manages the {@link RequirementDocument}s of a project. Its async managers are
 * preloaded with the project, and it fires the model events (object created, deleted, property
 * change) of its documents and their parts to its listeners.
 */
public interface RequirementDocumentService extends AsyncDocumentService {

	/**
	 * Creates a new, empty requirement document in the given project. The document is kept in the
	 * client until it is committed; from then on it is among
	 * {@link #getRequirementDocuments(Project)}.
	 * 
	 * @param project the project the document belongs to
	 * @return the new document
	 */
	RequirementDocument createRequirementDocument(Project project);

	/**
	 * Returns all requirement documents of the given project, the newly created ones included.
	 * 
	 * @param project the project
	 * @return the documents, an empty list if there are none
	 */
	List<? extends RequirementDocument> getRequirementDocuments(Project project);

	/**
	 * Returns true if the current user holds the requirement manager role in the given project.
	 * A server project asks the server; in a local project the role is always granted.
	 * 
	 * @param project the project
	 * @return whether the user may change requirement documents
	 */
	boolean hasUserRequirementManagerRole(Project project);

	/**
	 * Returns true if the current user may import documents into the given project. The import
	 * service asks this before it creates an import job.
	 * 
	 * @param project the project
	 * @return whether the user may import
	 */
	boolean isUserAllowedToImport(Project project);

	/**
	 * Returns the attribute definitions that apply to the requirement documents of the given
	 * project. An attribute whose name has a definition here is kept on a part even if an import
	 * does not name it.
	 * 
	 * @param project the project
	 * @return the attribute definition provider of the project
	 */
	AttributeDefinitionProvider getAttributeDefinitionProvider(Project project);

	/**
	 * Commits all changes of the given document: its own data, its parts and its structure.
	 * 
	 * @param document the document to commit
	 * @param major true for a new major version, false for a minor one
	 * @param withDependencies true to commit the uncommitted documents the document links to
	 *            first; with false, uncommitted link targets give an
	 *            {@link UncommitedLinkTargetException}
	 * @param comment the commit comment
	 * @param progress receives the progress of the commit
	 * @param conflictCallback asked when the server holds conflicting structure changes
	 * @throws UncommitedLinkTargetException if the document links to uncommitted elements and
	 *             withDependencies is false
	 * @throws MissingRightException if the user lacks the requirement manager role
	 */
	void commitRequirementDocument(RequirementDocument document, boolean major, boolean withDependencies,
			String comment, ProgressCallback progress, CommitConflictCallback conflictCallback)
			throws UncommitedLinkTargetException, MissingRightException;

	/**
	 * Commits the changes of all requirement documents of the given project.
	 * 
	 * @param project the project
	 * @param comment the commit comment
	 * @param major true for new major versions, false for minor ones
	 * @param progress receives the progress of the commit
	 * @param conflictCallback asked when the server holds conflicting structure changes
	 * @throws UncommitedLinkTargetException if a document links to an uncommitted element that
	 *             is not committed with them
	 * @throws MissingRightException if the user lacks the requirement manager role
	 */
	void commitAllDocuments(Project project, String comment, boolean major, ProgressCallback progress,
			CommitConflictCallback conflictCallback) throws UncommitedLinkTargetException, MissingRightException;

}

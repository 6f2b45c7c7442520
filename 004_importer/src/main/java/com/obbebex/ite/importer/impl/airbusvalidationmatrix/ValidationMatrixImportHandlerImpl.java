/*
 * Imports validation matrix rows into a project, linking requirements to test means and then
 * removing links the file no longer lists. The constructor indexes the project's requirement
 * documents by title. beginElement fixes the target matrix, and it must be called before any row
 * or endElement, since both read that matrix. Each row goes through addOrUpdateMatrixMark, which
 * resolves the document (locking it if versioned), the requirement and the test mean, records the
 * pair and links it or updates its description. endElement then unlinks every mark not recorded
 * since the element began, so the matrix mirrors the file.
 */
package com.obbebex.ite.importer.impl.airbusvalidationmatrix;

import com.obbebex.event.api.EventService;
import com.obbebex.event.util.EventFilters;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.importer.impl.util.DocumentHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.validationmatrix.api.LinkState;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixMark;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValidationMatrixImportHandlerImpl implements ImportHandler<ValidationMatrix> {

	/**
	 * Warning texts; the missing test mean warning is built as the prefix, the quoted name, then
	 * the suffix, e.g. `No TestMean found with Name/Alias "X" , ignore TestMeanLinking.`.
	 */
	private static final String									NO_TEST_MEAN_FOUND_WITH_ALIAS				= "No TestMean found with Name/Alias";
	private static final String									IGNORE_TEST_MEAN_LINKING					= ", ignore TestMeanLinking.";
	private static final String									NO_REQUIREMENT_FOUND_WITH_ID				= "No Requirement found with ID ";
	private static final String									REQUIREMENT_DOCUMENT_NOT_EXIST				= " Requirement Document not exist";
	private static final String									CREATE_TEST_MEAN_MISSING_RIGHT_EXCEPTION	= "MissingRightException while creating test mean with name \"";
	private static final String									IMPORT_IN_PROGRESS							= "Import in progress";

	private final RequirementDocumentService					requirementDocumentService;
	private final TestMeanService								testMeanService;

	/**
	 * Keyed by the string exactly as it appears in the file; null lookup results are cached too,
	 * so a failed name or alias search runs only once per string.
	 */
	private final Map<String, TestMean>							testMeanMap;

	private static final Logger									logger										= LogHelper.getLogger();

	private final MessageSupport								messages;
	private final Project										project;

	private final List<Integer>									documentIdsChanged;
	/**
	 * Pairs seen in the current element; endElement keeps only marks found here and then clears
	 * it.
	 */
	private final Map<Requirement, Set<TestMean>>				matrixLinksDefinedInImportFile;

	private ValidationMatrix									validationMatrix;

	private final String										fileName;

	/**
	 * Verification means already warned about, so an unknown name repeated on many rows produces a
	 * single warning per handler.
	 */
	private final Set<String>									missingTestMeanWarnings;

	private final ServiceLookup									serviceLookup;
	private final EventService									eventService;

	public final List<ImportProperties>							importProperties;

	/**
	 * Built once in the constructor, so documents created afterwards are not found; with duplicate
	 * titles the document later in the service's list wins, because put overwrites.
	 */
	private final Map<String, RequirementDocument>				requirementDocumentsMap;

	public ValidationMatrixImportHandlerImpl(	ServiceLookup serviceLookup,
												Project project,
												MessageSupport messages,
												String fileName) {
		// Fails fast on a null lookup or project, logging the exception before throwing; messages
		// and fileName are not checked.
		if (serviceLookup == null) {
			NullPointerException exception = new NullPointerException("serviceLookup");
			logger.error(null, exception);
			throw exception;
		}
		if (project == null) {
			NullPointerException exception = new NullPointerException("requirementDocumentService");
			logger.error(null, exception);
			throw exception;
		}

		this.serviceLookup = serviceLookup;
		this.requirementDocumentService = serviceLookup.requireService(RequirementDocumentService.class);
		this.testMeanService = serviceLookup.requireService(TestMeanService.class);
		this.project = project;
		this.messages = messages;
		this.documentIdsChanged = new LinkedList<Integer>();
		this.matrixLinksDefinedInImportFile = new HashMap<Requirement, Set<TestMean>>();

		this.testMeanMap = new HashMap<String, TestMean>();

		this.fileName = fileName;

		importProperties = new LinkedList<ImportProperties>();

		requirementDocumentsMap = new HashMap<String, RequirementDocument>();
		List<? extends RequirementDocument> requirementDocuments;
		requirementDocuments = requirementDocumentService.getRequirementDocuments(project);
		for (RequirementDocument requirementDocument : requirementDocuments) {
			requirementDocumentsMap.put(requirementDocument.getTitle(), requirementDocument);
		}

		missingTestMeanWarnings = new HashSet<String>();

		this.eventService = this.serviceLookup.requireService(EventService.class);

		logger.trace(ValidationMatrixImportHandlerImpl.class.getName() + " created");

	}

	@Override
	public void beginElement(ValidationMatrix document, int fileLineNumber) {
		if (document == null) {
			throw new NullPointerException();
		}
		validationMatrix = document;
	}

	/**
	 * Looks the document up by exact title and throws IllegalArgumentException if it is unknown. A
	 * versioned document is locked with the reason "Import in progress" unless the current user
	 * already holds the lock. A MissingRightException during locking is rethrown as BugException,
	 * because rights are expected to have been checked before import.
	 */
	private RequirementDocument getDocument(String documentTitle) {
		RequirementDocument requirementDocument = requirementDocumentsMap.get(documentTitle);
		if (requirementDocument == null) {
			IllegalArgumentException exception = new IllegalArgumentException(REQUIREMENT_DOCUMENT_NOT_EXIST + ": " + documentTitle);
			logger.error(null, exception);
			throw exception;
		}

		// Only versioned documents need the lock; NOT_VERSIONED documents are returned as they
		// are.
		if (requirementDocument.getVersioningState() != VersioningState.NOT_VERSIONED) {
			if (!DocumentHelper.isLockedByCurrentUser(serviceLookup, requirementDocument)) {
				try {
					requirementDocument.lock(IMPORT_IN_PROGRESS);
				}
				catch (MissingRightException e) {
					String msg = "Missing check for requirement manager rights.";
					throw new BugException(msg, e);
				}
			}
		}

		return requirementDocument;
	}

	@Override
	public void endElement(int fileLineNumber) {
		Set<ValidationMatrixMark> marks = validationMatrix.getMarks();
		for (ValidationMatrixMark mark : marks) {
			Requirement requirement = mark.getRequirement();
			TestMean testMean = mark.getTestMean();
			// Example: the file listed only R1 to T1, while the matrix held R1 to T1 and R1 to T2;
			// R1 to T1 is kept and R1 to T2 is unlinked.
			if (matrixLinksDefinedInImportFile.containsKey(requirement) &&
				matrixLinksDefinedInImportFile.get(requirement).contains(testMean)) {
				continue;
			}
			validationMatrix.unlink(requirement, testMean);
		}
		// Cleared so the next element starts with no recorded pairs.
		matrixLinksDefinedInImportFile.clear();
	}

	/**
	 * Handles one file row. A null title or verification means throws. An unknown requirement id
	 * gives a warning and the row is skipped. An unknown test mean gives at most one warning per
	 * name and the row is skipped. Otherwise the pair is recorded and then linked or updated.
	 */
	void addOrUpdateMatrixMark(	int requirementId,
								String documentTitle,
								String verificationMeans,
								String verificationDescription,
								String validationMatrixName,
								int fileLineNumber) {

		if (documentTitle == null) {
			IllegalArgumentException exception = new IllegalArgumentException("idDocument is NULL");
			logger.error(null, exception);
			throw exception;

		}
		if (verificationMeans == null) {
			IllegalArgumentException exception = new IllegalArgumentException("verificationMeans is NULL");
			logger.error(null, exception);
			throw exception;
		}

		RequirementDocument requirementDocument = getDocument(documentTitle);
		Requirement requirement = requirementDocument.getRequirement(requirementId);

		if (requirement == null) {
			String message = NO_REQUIREMENT_FOUND_WITH_ID + requirementId;
			messages.handleWarning(fileName, message, fileLineNumber);
			logger.warn(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));
			return;
		}

		TestMean testMean = findTestMean(verificationMeans);
		if (testMean == null) {
			if (!missingTestMeanWarnings.contains(verificationMeans)) {
				String message = NO_TEST_MEAN_FOUND_WITH_ALIAS + " \"" + verificationMeans + "\" " + IGNORE_TEST_MEAN_LINKING;
				messages.handleWarning(fileName, message, fileLineNumber);
				logger.warn(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));
				missingTestMeanWarnings.add(verificationMeans);
			}
			return;
		}

		// The pair is recorded before linking so that endElement keeps it.
		Set<TestMean> matrixElement = matrixLinksDefinedInImportFile.get(requirement);
		if (matrixElement == null) {
			matrixElement = new HashSet<TestMean>();
			matrixLinksDefinedInImportFile.put(requirement, matrixElement);
		}

		matrixElement.add(testMean);

		// Any state other than CURRENTLY_LINKED creates a new mark; its description is set only if
		// the row has one.
		if (validationMatrix.getLinkState(requirement, testMean) != LinkState.CURRENTLY_LINKED) {
			ValidationMatrixMark mark = validationMatrix.link(requirement, testMean);
			if (verificationDescription != null) {
				mark.setDescription(verificationDescription);
			}
		}
		else {
			// For an existing link, the description is overwritten only by a non-null value that
			// differs from the current one.
			ValidationMatrixMark mark = validationMatrix.getMark(requirement, testMean);
			if (!mark.getDescription().equals(verificationDescription) && verificationDescription != null) {
				mark.setDescription(verificationDescription);
			}
		}

	}

	/**
	 * Name takes precedence over alias. Example: for "HIL", if no test mean is named "HIL" but one
	 * has that alias, the alias match is returned and cached under "HIL".
	 */
	private TestMean findTestMean(String name) {
		if (testMeanMap.containsKey(name)) {
			return testMeanMap.get(name);
		}

		TestMean testMean = testMeanService.findTestMeanByName(project, name);
		if (testMean == null) {
			testMean = testMeanService.findTestMeanByAlias(project, name);
		}
		testMeanMap.put(name, testMean);
		return testMean;
	}

	/**
	 * Creates the test mean if neither its name nor its alias matches, then applies only the
	 * non-null fields, so null arguments keep the existing values. A MissingRightException is
	 * logged as a warning and not rethrown.
	 */
	protected void addOrUpdateTestMean(Integer id, String testMeanName, String testMeanDescription, String testMeanAlias) {
		if (testMeanName == null) {
			IllegalArgumentException exception = new IllegalArgumentException("testMeanName is NULL");
			logger.error(null, exception);
			throw exception;
		}

		TestMean testMean = findTestMean(testMeanName);
		try {
			if (testMean == null) {
				testMean = testMeanService.createTestMean(project, testMeanName);
				// Replaces the cached null entry so later rows naming this test mean find it.
				testMeanMap.put(testMeanName, testMean);
			}

			if (id != null) {
				testMean.setNumber(id);
			}
			if (testMeanDescription != null) {
				testMean.setDescription(testMeanDescription);
			}
			if (testMeanAlias != null) {
				testMean.setAlias(testMeanAlias);
			}
		}
		catch (MissingRightException e) {
			logger.warn(CREATE_TEST_MEAN_MISSING_RIGHT_EXCEPTION + testMeanName + "\"" + "\n" + e);
		}
	}

	@Override
	public List<Integer> getChangedIDs() {
		return documentIdsChanged;
	}

	@Override
	public void setEventsEnables(boolean enabled) {
		if (enabled) {
			eventService.removeFilter(EventFilters.ALL_EVENTS);
		}
		else {
			eventService.addFilter(EventFilters.ALL_EVENTS);
		}
	}

	@Override
	public Project getProject() {
		return project;
	}

	@Override
	public void setProperties(List<ImportProperties> importProperties) {
		// Replaces the contents in place; the list is final and public, so any holder of the
		// reference sees the new properties.
		this.importProperties.clear();
		this.importProperties.addAll(importProperties);
	}
}

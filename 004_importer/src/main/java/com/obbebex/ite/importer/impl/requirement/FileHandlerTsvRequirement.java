/*
 * Reads requirement documents from TSV files and supplies file detection, display names and an
 * importer for them. decodeTsv checks the header row, converts each record's fields and passes
 * them to addRequirement. These calls are bracketed by beginElement before the first record and
 * endElement after the last. getElementName chooses the target document name from the first
 * record, with fallbacks.
 */
package com.obbebex.ite.importer.impl.requirement;

import com.obbebex.ite.common.util.CsvReader;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.AbstractFileHandlerTsv;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FileHandlerTsvRequirement extends AbstractFileHandlerTsv<RequirementDocument> {

	public FileHandlerTsvRequirement(ServiceLookup serviceLookup) {
		super(serviceLookup);
	}

	protected void decodeTsv(	RequirementDocument document,
								File file,
								RequirementImportHandlerImpl importHandler,
								MessageSupport messageSupport) throws IOException {

		if (document == null) {
			throw new NullPointerException();
		}

		// beginElement waits for the first record, so a file with only headers never calls it, yet
		// endElement is still called.
		boolean documentStart = true;

		// Counts data records: beginElement receives 0, the first record 1, and endElement the
		// count plus one. Example: with three records, the rows are 1 to 3 and endElement gets 4.
		int fileLineNumber = 0;

		CsvReader fileCsvReader = getNewReaderObjekt(file);

		if (fileCsvReader == null) {
			throw new RuntimeException("File not readable by CSV reader: " + file.getAbsolutePath());
		}

		try {
			fileCsvReader.readHeaders();

			checkHeader(fileCsvReader.getHeaders(), getColumnHeaders(), false);

			while (fileCsvReader.readRecord()) {
				if (documentStart) {
					importHandler.beginElement(document, fileLineNumber);
					documentStart = false;
				}

				fileLineNumber++;

				Integer requirementId = null;
				String requirementStringId = null;

				String sid = fileCsvReader.get("requirementid");
				Integer requirementIssue = null;

				// Numeric ids go to requirementId; anything else is trimmed into
				// requirementStringId. For example, "42" gives 42 and "REQ-7 " gives "REQ-7",
				// while " 42" fails parseInt and becomes the string "42".
				if (sid != null) {
					try {
						requirementId = Integer.parseInt(sid);
					}
					catch (NumberFormatException e) {
						requirementStringId = sid.trim();
					}
				}

				String requirementVersion = fileCsvReader.get("requirementversion");
				// A blank version counts as absent.
				if (requirementVersion != null && StringHelper.isEmptyOrWhite(requirementVersion)) {
					requirementVersion = null;
				}

				// the issue is the part of the version before the first dot
				if (requirementVersion != null) {
					// Example: "3.2" gives issue 3 and "5" gives 5. A non-numeric issue throws
					// NumberFormatException, which ends the import after the reader is closed in
					// finally.
					int pos = requirementVersion.indexOf(".");
					if (pos == -1) {
						requirementIssue = Integer.parseInt(requirementVersion);
					}
					else {
						requirementIssue = Integer.parseInt(requirementVersion.substring(0, pos));
					}
				}

				String requirementShortDescription = fileCsvReader.get("requirementshortdescription");
				if (requirementShortDescription != null) {
					requirementShortDescription = requirementShortDescription.trim();
				}

				String requirementText = fileCsvReader.get("requirementtext");
				if (requirementText != null) {
					requirementText = requirementText.trim();
				}

				String requirementPriority = fileCsvReader.get("requirementpriority");

				importHandler.addRequirement(	requirementId,
												requirementStringId,
												requirementIssue,
												requirementShortDescription,
												requirementText,
												requirementPriority,
												null,
												fileLineNumber);
			}

			// The extra increment makes endElement receive the number after the last record.
			fileLineNumber++;
			importHandler.endElement(fileLineNumber);

		} finally {
			// Closes the reader even when parsing or the handler throws.
			fileCsvReader.close();
		}
	}

	@Override
	public void readFile(	File file,
							RequirementDocument rootElement,
							ImportHandler<RequirementDocument> importHandler,
							MessageSupport messageSupport) throws IOException {

		// The handler must be a RequirementImportHandlerImpl, otherwise the cast throws
		// ClassCastException.
		decodeTsv(rootElement, file, (RequirementImportHandlerImpl) importHandler, messageSupport);
	}

	@Override
	protected List<HeaderDefinition> getColumnHeaders() {
		List<HeaderDefinition> requirementHeaders = new LinkedList<HeaderDefinition>();
		requirementHeaders.add(new HeaderDefinition("requirementid", true));
		requirementHeaders.add(new HeaderDefinition("requirementversion", true));
		requirementHeaders.add(new HeaderDefinition("requirementshortdescription", true));
		requirementHeaders.add(new HeaderDefinition("requirementtext"));
		requirementHeaders.add(new HeaderDefinition("requirementpriority", true));
		// The requirementdocument column is read only by getElementName, not by decodeTsv.
		requirementHeaders.add(new HeaderDefinition("requirementdocument", true));
		return requirementHeaders;
	}

	@Override
	public List<String> getSupportedFileNames() {
		List<String> fileNames = new LinkedList<String>();
		// One display entry per extension in DOCUMENT_FILE_EXTENSIONS.
		for (String fileExtension : DOCUMENT_FILE_EXTENSIONS) {
			fileNames.add("Requirement Document" + " (*." + fileExtension + ") - ITE Format");
		}
		return fileNames;
	}

	@Override
	public ImportService.ImportFileType getFileType(File file) {
		// Returns null for unsupported files rather than throwing.
		if (isFileSupported(file)) {
			return ImportService.ImportFileType.REQUIREMENT_TSV;
		}
		return null;
	}

	@Override
	public Set<String> getDependentDocumentNames(File file) throws IOException {
		return Collections.emptySet();
	}

	@Override
	public FileImporter createFileImporter(	File file,
											Project project,
											MessageSupport messageSupport) {
		FileImporter fileImporter = new FileImporter4Requirement(file, project, serviceLookup, this, messageSupport);
		return fileImporter;
	}

	/**
	 * Returns null for unsupported files or on IOException. The name comes from the first record's
	 * requirementdocument column. If that is blank, a project with exactly one requirement
	 * document yields that document's title, and otherwise the file name prefix is used.
	 */
	@Override
	public String getElementName(	File file,
									ImportHandler<RequirementDocument> importHandler,
									MessageSupport messages) {

		if (!isFileSupported(file)) {
			return null;
		}

		String documentName = null;
		try {
			CsvReader fileCsvReader = getNewReaderObjekt(file);

			try {
				fileCsvReader.readHeaders();

				checkHeader(fileCsvReader.getHeaders(), getColumnHeaders(), false);

				if (fileCsvReader.readRecord()) {
					documentName = fileCsvReader.get("requirementdocument");
				}

			} finally {
				fileCsvReader.close();
			}
		}
		catch (IOException e) {
			return null;
		}
		if (documentName == null || documentName.trim().equals("")) {
			RequirementDocumentService requirementDocumentService = serviceLookup.requireService(RequirementDocumentService.class);
			List<? extends RequirementDocument> requirementDocuments = requirementDocumentService.getRequirementDocuments(importHandler.getProject());
			if (requirementDocuments.size() == 1) {
				return requirementDocuments.get(0).getTitle();
			}
			return getFileNamePrefix(file);
		}
		return documentName;
	}

	@Override
	public Collection<ImportService.ImportFileType> getSupportedFileTypes() {
		List<ImportService.ImportFileType> types = new LinkedList<ImportService.ImportFileType>();
		types.add(ImportService.ImportFileType.REQUIREMENT_TSV);

		return types;
	}
}

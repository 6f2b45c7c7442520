/*
 * Imports a validation matrix from a tab-separated file whose header names the requirementid,
 * verificationmean, verificationdescription and verificationdocument columns. readFile passes the
 * rows to decodeTsv, which reports the matrix start, one mark per row that carries a requirement
 * reference, and the matrix end to the import handler. getElementName and
 * getDependentDocumentNames each read the same file in a separate pass to find the matrix name and
 * the requirement documents it refers to. Every CsvReader opened here is closed in a finally
 * block.
 */
package com.obbebex.ite.importer.impl.validationmatrix;

import com.obbebex.ite.common.util.CsvReader;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.AbstractFileHandlerTsv;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FileHandlerTsvValidationMatrix extends AbstractFileHandlerTsv<ValidationMatrix> {

	public FileHandlerTsvValidationMatrix(ServiceLookup serviceLookup) {
		super(serviceLookup);
	}

	/**
	 * Reads every record after the header, counting records from 1 because the header line is not
	 * counted. It rejects the file with an IOException as soon as a record names a different
	 * verificationdocument than the record before, so one file holds one matrix. Rows whose
	 * requirementid has no '[' yield a null title and are skipped.
	 */
	protected void decodeTsv(
			final ValidationMatrix matrix,
			File file,
			ValidationMatrixImportHandlerImpl importHandler,
			MessageSupport messages) throws IOException {

		String lastValidationMatrixName = null;
		int fileLineNumber = 0;
		boolean documentStart = true;
		CsvReader reader = getNewReaderObjekt(file);
		try {
			reader.readHeaders();
			checkHeader(reader.getHeaders(), getColumnHeaders(), false);
			while(reader.readRecord()) {
				fileLineNumber++;
				// Integer.parseInt inside ParseRqmtId throws NumberFormatException if the text
				// between the brackets is not a number, which ends the read.
				Object[] requirementData = ParseRqmtId(reader.get("requirementid"));
				String requirementDocumentTitle = (String) requirementData[0];
				Integer requirementId= (Integer) requirementData[1];
				String testMeanName =reader.get("verificationmean");
				String verificationDescription = reader.get("verificationdescription");
				String validationMatrixName = reader.get("verificationdocument");

				if ((lastValidationMatrixName != null) && (!lastValidationMatrixName.equals(validationMatrixName))) {
					throw new IOException(new StringBuilder("Incorrect file structure at line ").append(fileLineNumber)
							.append(" - found 2 diferent matrixes: ")
							.append(lastValidationMatrixName)
							.append(" != ")
							.append(validationMatrixName)
							.append("!").toString());
				}

				lastValidationMatrixName = validationMatrixName;
				validationMatrixName = matrix.getName();
				// beginElement is reported once, on the first record; a file without records never
				// calls it but still reaches endElement below.
				if (documentStart) {
					importHandler.beginElement(matrix, fileLineNumber);
					documentStart = false;
				}

				if (requirementDocumentTitle != null) {
					importHandler.addOrUpdateMatrixMark(
							requirementId,
							requirementDocumentTitle,
							testMeanName,
							verificationDescription,
							fileLineNumber);
				}
			}
			fileLineNumber++;
			importHandler.endElement(fileLineNumber);
		} finally {
			reader.close();
		}
	}



	@Override
	public void readFile(File file,
			ValidationMatrix targetElement,
			ImportHandler<ValidationMatrix> importHandler,
			MessageSupport messageSupport) throws IOException {
		// The cast means only a ValidationMatrixImportHandlerImpl can be passed; any other handler
		// fails with ClassCastException.
		decodeTsv(targetElement, file, (ValidationMatrixImportHandlerImpl) importHandler, messageSupport);
	}

	@Override
	protected List<HeaderDefinition> getColumnHeaders() {
		// These four names are also the keys passed to reader.get in decodeTsv,
		// getDependentDocumentNames and getElementName, so a renamed column must be changed in
		// those calls as well.
		List<HeaderDefinition> headers = new LinkedList<HeaderDefinition>();
		headers.add(new HeaderDefinition("requirementid"));
		headers.add(new HeaderDefinition("verificationmean"));
		headers.add(new HeaderDefinition("verificationdescription", true));
		headers.add(new HeaderDefinition("verificationdocument", true));
		return headers;
	}


	// Splits a reference of the form "Title[Id]" into the title and the numeric id.
	private Object[] ParseRqmtId(String rqmtId) {
		Object[] objects = new Object[2];

		// Example: 'SRS[12]' has '[' at index 3, giving title 'SRS' and the id parsed from index 4
		// up to, but not including, the last character, which is 12; the last character is dropped
		// whatever it is. An empty value or one without '[' leaves both slots null.
		if (rqmtId.length() > 0) {
			int startID = rqmtId.indexOf("[");
			if (startID >= 0) {
				objects[0] = rqmtId.substring(0, startID);
				String substringID = rqmtId.substring(startID+1, rqmtId.length()-1);
				objects[1] = Integer.parseInt(substringID);
			}
		}
		return objects;
	}

	@Override
	public List<String> getSupportedFileNames() {
		List<String> fileNames = new LinkedList<String>();
		// One label is produced per extension in the inherited DOCUMENT_FILE_EXTENSIONS list.
		for (String fileExtension : DOCUMENT_FILE_EXTENSIONS) {
			fileNames.add(new StringBuilder("VuV Matrix (*.").append(fileExtension)
					.append(") - DOORS based Format")
					.toString());
		}
		return fileNames;
	}



	@Override
	public ImportService.ImportFileType getFileType(File file) {
		if (isFileSupported(file)) {
			return ImportService.ImportFileType.VALIDATION_MATRIX_DOORS_TSV;
		}

		return null;
	}

	@Override
	public Set<String> getDependentDocumentNames(File file) throws IOException {
		CsvReader fileCsvReader = getNewReaderObjekt(file);
		try {
			fileCsvReader.readHeaders();
			checkHeader(fileCsvReader.getHeaders(), getColumnHeaders(), false);

			Set<String> documentNames = new HashSet<String>();
			// Only values with at least one character before '[' contribute, so 'SRS[12]' adds
			// 'SRS' while '[12]' adds nothing; repeated titles collapse in the set.
			while(fileCsvReader.readRecord()) {
				String requirementIdValue =  fileCsvReader.get("requirementid");
				final int startID = requirementIdValue.indexOf("[");
				if (startID > 0) {
					final String documentName = requirementIdValue.substring(0, startID);
					documentNames.add(documentName);
				}
			}
			return documentNames;
		} finally {
			fileCsvReader.close();
		}
	}

	@Override
	public FileImporter createFileImporter(File file, Project project, MessageSupport messageSupport) {
		FileImporter fileImporter = new FileImporter4ValidationMatrix(file, project, serviceLookup,  this,  messageSupport);
		return fileImporter;
	}

	@Override
	public String getElementName(File file,
			ImportHandler<ValidationMatrix> importHandler,
			MessageSupport messages) {

		if (!isFileSupported(file)) {
			return null;
		}

		// Only the first record's verificationdocument is read, and any IOException while opening
		// or reading yields null.
		String documentName = null;
		try {
			CsvReader fileCsvReader = getNewReaderObjekt(file);
			try {
				fileCsvReader.readHeaders();
				checkHeader(fileCsvReader.getHeaders(), getColumnHeaders(), false);
				//we only read the first entry to retrieve the document name
				if (fileCsvReader.readRecord()) {
					documentName = fileCsvReader.get("verificationdocument");

				}
			} finally {
				fileCsvReader.close();
			}
		} catch (IOException e) {
			return null;
		}
		//document cannot be identified read at least the matrix name from interface
		if (documentName == null || documentName.trim().equals("")) {
			documentName = getFileNamePrefix(file);
			final ValidationMatrixService matrixService = serviceLookup.requireService(ValidationMatrixService.class);
			final List<? extends ValidationMatrix> matrixes = matrixService.getValidationMatrixes(importHandler.getProject());
			if (matrixes.size() == 1) {
				return matrixes.get(0).getName();
			}

		}
		return documentName;
	}


	@Override
	public Collection<ImportService.ImportFileType> getSupportedFileTypes() {
		List<ImportService.ImportFileType> types = new LinkedList<ImportService.ImportFileType>();
		types.add(ImportService.ImportFileType.VALIDATION_MATRIX_DOORS_TSV);
		return types;
	}


}

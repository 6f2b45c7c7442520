/*
 * Reads tab-separated validation matrix exports. Each entry point checks the header row against
 * the four required columns, then walks the records. readFile splits each requirement id cell of
 * the form title[number] and passes the marks to the import handler between one beginElement call
 * and one endElement call. getElementName and getDependentDocumentNames answer questions asked
 * before a full import: the matrix name taken from the first record, and the requirement document
 * titles the file refers to. createFileImporter hands this handler to
 * FileImporter4ValidationMatrix, which later calls readFile back.
 */
package com.obbebex.ite.importer.impl.airbusvalidationmatrix;

import com.obbebex.ite.common.util.CsvReader;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.AbstractFileHandlerTsv;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * File handler for DOORS based validation matrix TSV files.<br>
 * Each TSV file is assigned to one validation matrix.
 */
public class FileHandlerTsvValidationMatrix extends AbstractFileHandlerTsv<ValidationMatrix> {

    public FileHandlerTsvValidationMatrix(ServiceLookup serviceLookup) {
        super(serviceLookup);
    }

    @Override
    protected List<HeaderDefinition> getColumnHeaders() {
        // These four headers are the ones checkHeader compares against the file's header row in
        // every reading method.
        List<HeaderDefinition> headers = new LinkedList<HeaderDefinition>();
        headers.add(new HeaderDefinition(ValidationMatrixImport.HEADER_REQUIREMENT_ID));
        headers.add(new HeaderDefinition(ValidationMatrixImport.HEADER_VERIFICATION_MEAN));
        headers.add(new HeaderDefinition(ValidationMatrixImport.HEADER_VERIFICATION_DESCRIPTION));
        headers.add(new HeaderDefinition(ValidationMatrixImport.HEADER_VERIFICATION_DOCUMENT));
        return headers;
    }

    @Override
    public void readFile(File file, ValidationMatrix type, ImportHandler<ValidationMatrix> importHandler, MessageSupport messages)
            throws IOException {
        // The reader is closed in the finally block even when the header check or decoding throws.
        CsvReader fileCsvReader = getNewReaderObjekt(file);
        try {
            fileCsvReader.readHeaders();
            checkHeader(fileCsvReader.getHeaders(), getColumnHeaders(), false);
            // The cast means that any other ImportHandler implementation fails here with a
            // ClassCastException.
            type = decodeTsv(fileCsvReader, type, file.getName(), (ValidationMatrixImportHandlerImpl) importHandler, messages);
        } finally {
            fileCsvReader.close();
        }
    }

    protected ValidationMatrix decodeTsv(CsvReader reader, ValidationMatrix type, String fileName,
            ValidationMatrixImportHandlerImpl importHandler, MessageSupport messageSuppport)
            throws IOException {
        int fileLineNumber = 0;
        // Ensures that beginElement is called exactly once, on the first record; with no records
        // it is never called, yet endElement still is.
        boolean documentStart = true;
        String lastValidationMatrixName = null;
        while (reader.readRecord()) {
            fileLineNumber++;
            Object[] requirementData = ParseRqmtId(reader.get(ValidationMatrixImport.HEADER_REQUIREMENT_ID));
            String requirementDocumentTitle = (String) requirementData[0];
            Integer requirementId = (Integer) requirementData[1];
            String testMeanName = reader.get(ValidationMatrixImport.HEADER_VERIFICATION_MEAN);
            String verificationDescription = reader.get(ValidationMatrixImport.HEADER_VERIFICATION_DESCRIPTION);
            String validationMatrixName = reader.get(ValidationMatrixImport.HEADER_VERIFICATION_DOCUMENT);

            // A cell that ParseRqmtId could not split leaves both parts null.
            if (requirementDocumentTitle == null | requirementId == null) {
                verificationDescription = null;
            }
            if (lastValidationMatrixName != null && !lastValidationMatrixName.equals(validationMatrixName)) {
                throw new IOException("Incorrect file structure at line " + fileLineNumber + " - found 2 diferent matrixes: "
                        + lastValidationMatrixName + " != " + validationMatrixName + "!");
            }
            lastValidationMatrixName = validationMatrixName;

            if (documentStart) {
                importHandler.beginElement(type, fileLineNumber);
                documentStart = false;
            }
            // Rows without a parsable requirement id still count toward the line number and the
            // name check, but they add no mark.
            if (requirementDocumentTitle != null) {
                importHandler.addOrUpdateMatrixMark(requirementId, requirementDocumentTitle, testMeanName,
                        verificationDescription, validationMatrixName, fileLineNumber);
            }

        }
        // endElement receives one past the last record number, for example 6 after 5 records.
        fileLineNumber++;
        importHandler.endElement(fileLineNumber);
        return type;
    }

    /**
     * Example: "SRD[42]" gives startID 3, title "SRD", and substring(4, 6) = "42", so the id is
     * 42. The last character is dropped whatever it is. A non-numeric id throws
     * NumberFormatException out of decodeTsv. An empty cell or a cell without "[" returns two
     * nulls.
     */
    private Object[] ParseRqmtId(String rqmtId) {
        Object[] objects = new Object[2];
        if (rqmtId.length() > 0) {
            int startID = rqmtId.indexOf("[");
            if (startID >= 0) {
                objects[0] = rqmtId.substring(0, startID);
                String substringID = rqmtId.substring(startID + 1, rqmtId.length() - 1);
                objects[1] = Integer.parseInt(substringID);
            }
        }
        return objects;
    }

    @Override
    public List<String> getSupportedFileNames() {
        List<String> fileNames = new LinkedList<String>();
        for (String fileExtension : DOCUMENT_FILE_EXTENSIONS) {
            // Builds one display label per supported extension, in the form "VuV Matrix (*.ext) -
            // ...".
            fileNames.add("VuV Matrix" + " (*." + fileExtension + ") - DOORS based Format");
        }
        return fileNames;
    }

    @Override
    public ImportService.ImportFileType getFileType(File file) {
        // Returns null for unsupported files, so callers can try other handlers.
        if (isFileSupported(file)) {
            return ImportService.ImportFileType.VALIDATION_MATRIX_AIRBUS_TSV;
        }
        return null;
    }

    @Override
    public Collection<ImportService.ImportFileType> getSupportedFileTypes() {
        List<ImportService.ImportFileType> types = new LinkedList<ImportService.ImportFileType>();
        types.add(ImportService.ImportFileType.VALIDATION_MATRIX_AIRBUS_TSV);
        return types;
    }

    @Override
    public FileImporter createFileImporter(File file, Project project, MessageSupport messageSupport) {
        // Each file gets its own importer, which calls back into this handler to read.
        FileImporter fileImporter = new FileImporter4ValidationMatrix(file, project, serviceLookup, this, messageSupport);
        return fileImporter;
    }

    @Override
    public String getElementName(File file, ImportHandler<ValidationMatrix> importHandler, MessageSupport messages) {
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
                    documentName = fileCsvReader.get(ValidationMatrixImport.HEADER_VERIFICATION_DOCUMENT);
                }
            } finally {
                fileCsvReader.close();
            }
        } catch (IOException e) {
            documentName = null;
        }
        return documentName;
    }

    @Override
    public Set<String> getDependentDocumentNames(File file) throws IOException {
        CsvReader fileCsvReader = getNewReaderObjekt(file);
        try {
            fileCsvReader.readHeaders();
            checkHeader(fileCsvReader.getHeaders(), getColumnHeaders(), false);
            // The set removes duplicate titles. Unlike ParseRqmtId, this requires "[" after
            // position 0 and never parses the number, so malformed ids are skipped instead of
            // throwing.
            Set<String> documentNames = new HashSet<String>();
            while (fileCsvReader.readRecord()) {
                String rqmtId = fileCsvReader.get(ValidationMatrixImport.HEADER_REQUIREMENT_ID);
                int startID = rqmtId.indexOf("[");
                if (startID > 0) {
                    String documentName = rqmtId.substring(0, startID);
                    documentNames.add(documentName);
                }
            }
            return documentNames;
        } finally {
            fileCsvReader.close();
        }
    }
}

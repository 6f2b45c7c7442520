/*
 * Imports requirement documents from tab-separated UTF-8 files. getNewReaderObjekt opens a file
 * and skips a leading byte-order mark, and checkHeader compares the header row with the six
 * required columns from getColumnHeaders. decodeTsv then walks the records: it either stops at the
 * first one to report its document name, or hands every record to ImportHelper with the chapter
 * stacks it shares across records and finally signals the document end. readFile stores the import
 * handler in a field that both decodeTsv and checkRights read, so checkRights depends on a handler
 * left by an earlier readFile call. isFileSupported, getElementName and getFileType each reopen
 * and recheck the file on their own.
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

import com.obbebex.ite.common.util.CsvReader;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.FileHandler;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class FileHandlerTsv implements FileHandler<RequirementDocument> {

    /**
     * Column name plus a flag telling checkHeader whether a header row may leave this column out;
     * the public constructor always makes a required column.
     */
    public static final class HeaderDefinition {
        private String columnName;
        private boolean optional;

        public HeaderDefinition(String columnName) {
            this(columnName, false);
        }

        protected HeaderDefinition(String columnName, boolean optional) {
            this.columnName = columnName;
            this.optional = optional;
        }

        protected String getColumnName() {
            return this.columnName;
        }

        protected boolean isOptional() {
            return this.optional;
        }
    }

    /**
     * Reference to LoggingService
     */
	private static final Logger logger = LogHelper.getLogger();
	protected ServiceLookup serviceLookup;
	/**
	 * Set by readFile from its argument; decodeTsv passes it to ImportHelper and checkRights reads
	 * its project, so both use whatever handler the most recent readFile call stored.
	 */
	protected RequirementImportHandlerImpl importHandler;
	
    protected static final String DOCUMENT_FILE_ENDING = "tsv";
	protected static final String NEW_LINE = "\n";
    
    public FileHandlerTsv(ServiceLookup serviceLookup) {
    	this.serviceLookup = serviceLookup; 
    }

    /**
     * Use to check the TSV of correct header.
     * Every header column must be one of the given header definitions, and all
     * non-optional definitions must be present. If all headers are fine than this 
     * method does nothing. Otherwise an exception is thrown.
     * @param headers - header of TSV file
     * @param headerDefinition - the expected header columns
     * @param noErrors - if true, header mismatches are not logged as errors
     * @throws IOException - if headers not matching.
     */
    protected void checkHeader(String[] headers, List<HeaderDefinition> headerDefinition, boolean noErrors) throws IOException {

        // Two sets are built: every allowed name, and the required names, which are struck off as
        // they are found so that whatever remains afterwards is missing.
        Set<String> allHeaders = new HashSet<String>();
        Set<String> requiredHeaders = new HashSet<String>();
        for (HeaderDefinition header : headerDefinition) {
            allHeaders.add(header.getColumnName());
            if(!header.isOptional()) {
                requiredHeaders.add(header.getColumnName());
            }
        }

        // An empty header row is logged as an error even when noErrors is set.
        if (headers.length == 0) {
            IOException exception = new IOException("Header Missing");
            logger.error(null, exception);
            throw exception;
        } 
        else {
            for (int i = 0; i < headers.length; i++) {
                // Names are trimmed before the lookup, so " Chapter " matches Chapter; a repeated
                // column passes because removing an already removed name has no effect.
                final String header = headers[i].trim();
                if (!allHeaders.contains(header)) {
				    IOException exception = new IOException("Unexpected header column: "+ header);
                    if (!noErrors) {
					    logger.error(null, exception);
                    }
                    throw exception;
                }
                requiredHeaders.remove(header);
            }
            if (!requiredHeaders.isEmpty()) {
                // Only one missing name is reported; when several are missing, which one appears
                // depends on HashSet iteration order.
                IOException exception = new IOException("Missing required header column: "+ requiredHeaders.iterator().next());
                if (!noErrors) {
                    logger.error(null, exception);
                }
                throw exception;
            }
        }

    }

    /**
     * Do the decoding of the TSV file whit given reader.
     * @param reader - TSV reader
     * @param document - Document to which the TSV is added
     * @param getDocumentName - if set as TRUE, the only the documentName is far. If it is
     * set as false, the document is real imported.
     * @param messages
     * @return Returns RequirementDocument if name need not to be far, or else return String.
     * @throws IOException
     */
    protected Object decodeTsv(CsvReader reader, RequirementDocument document, boolean getDocumentName, MessageSupport messages) throws IOException {
    	// The chapter stacks and documentStart exist for one decode run and are handed to
    	// ImportHelper with every record, which carries chapter nesting from record to record;
    	// documentStart is true only for the first record.
    	Stack<String> chapterStack = new Stack<String> ();
    	Stack<Integer> chapterPosition = new Stack<Integer> ();
    	boolean documentStart = true;
    	// Counts data records, not physical lines: the header row is not counted, so the first
    	// record is number 1.
    	int fileLineNumber = 0;
        
        while (reader.readRecord()) {
        	ImportHelper.RqmtItems rqmt = new ImportHelper.RqmtItems();
        	fileLineNumber++;
        	// Integer.parseInt throws NumberFormatException, not IOException, for an empty or
        	// non-numeric id, so such a record ends decoding without reaching the callers'
        	// IOException handlers.
        	rqmt.id = Integer.parseInt(reader.get("Requirement_Id"));
			rqmt.version = null;
			// A blank version becomes null instead of being parsed: "" or "  " gives null, "3"
			// gives 3.
			if (!StringHelper.isEmptyOrWhite(reader.get("Requirement_Version"))) { 
				rqmt.version = Integer.parseInt(reader.get("Requirement_Version"));
			}
        	rqmt.text = reader.get("Requirement_Text");
        	rqmt.chapterNumber = reader.get("Chapter");
			rqmt.chapter = ImportHelper.getChapter(rqmt.chapterNumber);
        	rqmt.outLinks = reader.get("Out-links");
        	// With no target document, as getElementName passes, the name is read from the
        	// Document column; otherwise that column is ignored and the given document's name is
        	// used.
        	if (document == null) {
        		rqmt.document = reader.get("Document");
        	} else {
        		rqmt.document = document.getName();
        	}
        	
			// In name mode the first record decides: its document name is returned before anything
			// is sent to the import handler.
			if (getDocumentName) {
				// used by method getElementName to get the document name stored in
				// the TSV file
				return rqmt.document;
			}
        	
			// The returned document replaces the local one, is passed in again with the next
			// record, and is what decodeTsv finally returns.
			document = (RequirementDocument) ImportHelper.sendElement2InputHelper(chapterStack, chapterPosition,
								documentStart, rqmt, importHandler, document, fileLineNumber, messages);
			documentStart = false;
		}
        // One extra increment numbers the document end one past the last record, e.g. 3 records
        // give 4.
        fileLineNumber++;

        // Reached in name mode only when the file has no data records, so the name is null.
        if (getDocumentName) {
            return null;
        }
        ImportHelper.sendDocumentEnd2InputHelper(chapterStack, importHandler, fileLineNumber);

        return document;
    }

    protected static CsvReader getNewReaderObjekt(File file) throws IOException {
    	
    	// The first three bytes are compared with the UTF-8 byte-order mark EF BB BF; when they
    	// match the stream stays positioned after it, otherwise the file is reopened so no data
    	// byte is lost. A file shorter than three bytes reads -1 and is simply reopened.
    	BufferedInputStream fileBufferInputStream = new BufferedInputStream(new FileInputStream(file));
        int bomA = fileBufferInputStream.read();
        int bomB = fileBufferInputStream.read();
        int bomC = fileBufferInputStream.read();
        if (bomA != 0xEF || bomB != 0xBB || bomC != 0xBF) {
            fileBufferInputStream.close();
            fileBufferInputStream = new BufferedInputStream(new FileInputStream(file));
        }
    	Reader fileReader = new InputStreamReader(fileBufferInputStream, "UTF-8");
    	// Content is decoded as UTF-8 and fields are split on tab characters.
    	return new CsvReader(fileReader,'\t');
    }
    
	@Override
	public void readFile(File file, RequirementDocument document, ImportHandler<RequirementDocument> importHandler, MessageSupport messages) throws IOException {
		
		// The cast requires the requirement import handler implementation; any other ImportHandler
		// throws ClassCastException here.
		this.importHandler = (RequirementImportHandlerImpl)importHandler;
    	CsvReader fileCsvReader = getNewReaderObjekt(file);
    	try {
            // readHeaders consumes the first row, which is validated before any record is decoded.
            fileCsvReader.readHeaders();
            checkHeader(fileCsvReader.getHeaders(), getColumnHeaders(), false);
        
            document = (RequirementDocument) decodeTsv(fileCsvReader, document, false, messages);
        } finally {
            // The reader is closed whether the header check or decoding succeeds or throws.
            fileCsvReader.close();
        }
     }

	/**
	 * Every entry uses the one-argument constructor, so all six columns are required and
	 * checkHeader accepts only header rows made of exactly these names, in any order.
	 */
	protected List<HeaderDefinition> getColumnHeaders() {
	    List<HeaderDefinition> requirementHeaders = new LinkedList<HeaderDefinition>();

	    requirementHeaders.add(new HeaderDefinition("Requirement_Id"));
	    requirementHeaders.add(new HeaderDefinition("Requirement_Version"));
	    requirementHeaders.add(new HeaderDefinition("Requirement_Text"));
	    requirementHeaders.add(new HeaderDefinition("Chapter"));
	    requirementHeaders.add(new HeaderDefinition("Out-links"));
	    requirementHeaders.add(new HeaderDefinition("Document"));

	    return requirementHeaders;
    }

    
	@Override
	public List<String> getSupportedFileEndings() {
		List<String> endings = new LinkedList<String>();
		endings.add(DOCUMENT_FILE_ENDING);

		return endings;
	}
	
	@Override
    public List<String> getSupportedFileNames() {
        List<String> endings = new LinkedList<String>();
        endings.add("Requirement Document (*.tsv) - DOORS based Format");

        return endings;
    }

	@Override
	public boolean isFileSupported(File file) {
    	// Only regular files whose name ends in .tsv, in any letter case, are opened; the header
    	// check runs with noErrors set, and a mismatch is logged below at info level.
    	if (file.isFile() && file.getName().toLowerCase().endsWith(".tsv")) {
            try {            	
                CsvReader fileCsvReader = getNewReaderObjekt(file);
                try {
                    fileCsvReader.readHeaders();
                    checkHeader(fileCsvReader.getHeaders(), getColumnHeaders(), true);
                    return true;
                } finally {
                    fileCsvReader.close();
                }
            } catch (IOException e) {
                logger.info("File not supported by "+this.getClass().getName(), e);
            }
        }
		return false;
	}

	@Override
	public String getElementName(File file, ImportHandler<RequirementDocument> importHandler, MessageSupport messages) {
		
		// isFileSupported has already opened and checked the file once; it is opened again here
		// and rechecked with errors logged.
		if (!isFileSupported(file)){
			return null;
		}
		String documentName = null;
        try {            	
            CsvReader fileCsvReader = getNewReaderObjekt(file);
            try {
                fileCsvReader.readHeaders();
                checkHeader(fileCsvReader.getHeaders(), getColumnHeaders(), false);
                // A null document together with getDocumentName set makes decodeTsv return the
                // Document column of the first record, or null when there is none.
                documentName = (String) decodeTsv(fileCsvReader, null, true, messages);
                return documentName;
            } finally {
                fileCsvReader.close();
            }
        } catch (IOException e) {
            // Any IOException, including a header mismatch, gives null instead of propagating.
            return null;
        }
	}

    @Override
    public ImportService.ImportFileType getFileType(File file) {
        if(isFileSupported(file)) {
            return ImportService.ImportFileType.REQUIREMENT_DOORS_TSV;
        }
        return null;
    }

    public void checkRights(File file) throws MissingRightException {
        RequirementDocumentService service = serviceLookup.requireService(RequirementDocumentService.class);
        // The project comes from the handler stored by readFile; the current user needs the
        // requirement manager role in it.
        if(!service.hasUserRequirementManagerRole(importHandler.getProject())) {
            throw new MissingRightException(303);
        }
    }

    @Override
    public FileImporter createFileImporter(File file, Project project, MessageSupport messageSupport) {
        FileImporter fileImporter = new FileImporter4Requirement(file, project, serviceLookup, this, messageSupport);
        return fileImporter;
    }

	@Override
	public Set<String> getDependentDocumentNames(File file) throws IOException {
		// This format reports no dependent documents.
		return Collections.emptySet();
	}

	@Override
	public Collection<ImportService.ImportFileType> getSupportedFileTypes() {
		List<ImportService.ImportFileType> types = new LinkedList<>();
		types.add(ImportService.ImportFileType.REQUIREMENT_DOORS_TSV);
		return types;
	}
}

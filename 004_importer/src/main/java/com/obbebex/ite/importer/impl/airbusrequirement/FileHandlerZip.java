/*
 * Imports a requirement document packed as a zip archive that contains an HTML file and its
 * images, reusing FileHandlerHtml. readZipArchive opens the archive into the zipFile field,
 * indexes every file entry by its bare name and returns a reader on the HTML entry, which is then
 * handed to the inherited read method. The readPngFile override serves image names from that index
 * out of the still-open archive. Because the archive and the index are instance fields, an
 * instance works on one archive at a time, and callers close the archive only after read returns.
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.requirement.api.RequirementDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileHandlerZip extends FileHandlerHtml {

	private static final String DOCUMENT_FILE_ENDING = "zip"; //$NON-NLS-1$
	/**
	 * Entry-by-name map of this instance, cleared each time an archive is read.
	 */
	private Map<String, ZipEntry> zipFileContent = new HashMap<String, ZipEntry>();
    /**
     * Open archive set by readZipArchive; readPngFile reads from it, so it must stay open until
     * read has finished.
     */
    private ZipFile zipFile;

	/**
	 * Reference to LoggingService
	 */
	private static final Logger logger = LogHelper.getLogger();

	public FileHandlerZip(ServiceLookup serviceLookup) {
		super(serviceLookup);
	}

	@Override
	public void readFile(File file, RequirementDocument document, ImportHandler<RequirementDocument> importHandler, MessageSupport messages)
			throws IOException {

		RequirementImportHandlerImpl iHandler = (RequirementImportHandlerImpl) importHandler;

		// readZipArchive leaves zipFile open; the finally block closes both the HTML reader and
		// the archive.
		BufferedReader fileReader = readZipArchive(file);
		try {
			read(file, fileReader, document, false, iHandler, messages);
		} finally {
			fileReader.close();
			zipFile.close();
		}
	}

	@Override
	protected byte[] readPngFile(String parent, String nameFile) throws IOException {

		// Images are found by bare file name only and the parent argument is not used, so entries
		// with the same name in different folders resolve to whichever was indexed last.
		ZipEntry zipEntry = zipFileContent.get(nameFile);
		if (zipEntry == null) {
			RuntimeException exception = new RuntimeException("Image file missing in Zip Archive."); //$NON-NLS-1$
			logger.error(null, exception);
			throw exception;
		}
		// The entry stream is closed after the inherited image reader has used it, even if that
		// throws.
		InputStream inputStream = zipFile.getInputStream(zipEntry);
        try {
		    return super.readPngImage(inputStream);
        }
        finally {
            inputStream.close();
        }
	}

	private BufferedReader readZipArchive(File archive) throws IOException {

        // The index is cleared first so that entries of a previously read archive cannot be
        // matched.
        zipFileContent.clear();
        zipFile = new ZipFile(archive);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		ZipEntry entry = null;
		BufferedReader htmlReader = null;

		try {
		while (entries.hasMoreElements()) {

            entry = (ZipEntry) entries.nextElement();

			if (!entry.isDirectory()) {
				// Every file entry is indexed, whether it is HTML, an image or anything else.
				zipFileContent.put(getFileNameOfEntry(entry.getName()), entry);

				InputStream inputStream = zipFile.getInputStream(entry);
				// An InputStreamReader built without a charset decodes with the platform default
				// encoding.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

				// The probe reader is discarded and the entry reopened, so the returned reader
				// starts at the entry's first byte whatever isHtmlFile read; when several entries
				// qualify, the last one wins.
				if (isHtmlFile(reader)) {
					reader.close();
                    inputStream.close();

                    inputStream = zipFile.getInputStream(entry);
					htmlReader = new BufferedReader(new  InputStreamReader(inputStream));
				} else {
					reader.close();
				}
			}
		}
		// An archive without an HTML entry is rejected, and the catch closes the archive before
		// rethrowing.
		if (htmlReader == null) {
			throw new IOException("No HTML file found in zip archive: " + archive.getName());
		}
		} catch (IOException e) {
			zipFile.close();
			throw e;
		}

		return htmlReader;

	}

	/**
	 * method returns the name of the file, which is part of the full name of a
	 * <code>ZipEntry</code>.
	 * 
	 * @param entryName
	 *            - the name of the <code>ZipEntry</code>
	 * @return - the name part of the file represented by the <code>ZipEntry</code>
	 */
	private static String getFileNameOfEntry(String entryName) {
		// zip entries separate directories with '/', some archivers use '\'
		int lastIndex = Math.max(entryName.lastIndexOf('/'), entryName.lastIndexOf('\\'));
		// Keeps the text after the last slash or backslash: "img/pic.png" gives "pic.png",
		// "a\b.png" gives "b.png", and "pic.png" has index -1, so substring(0) returns it whole.
		return entryName.substring(lastIndex + 1);
	}

	@Override
	public List<String> getSupportedFileEndings() {
		List<String> endings = new LinkedList<String>();
		endings.add(DOCUMENT_FILE_ENDING);

		return endings;
	}

	@Override
	public ImportService.ImportFileType getFileType(File file) {
		if (isFileSupported(file)) {
			return ImportService.ImportFileType.REQUIREMENT_DOORS_ZIP;
		}
		return null;
	}

	@Override
	public Collection<ImportService.ImportFileType> getSupportedFileTypes() {
		List<ImportService.ImportFileType> list = new LinkedList<ImportService.ImportFileType>();
		list.add(ImportService.ImportFileType.REQUIREMENT_DOORS_ZIP);
		return list;
	}

	@Override
	public List<String> getSupportedFileNames() {
		List<String> endings = new LinkedList<String>();
		endings.add("Requirement Document (*.zip) - DOORS based Format"); //$NON-NLS-1$

		return endings;
	}

	/**
	 * @param file
	 *            - file to be evaluated to be a zip or not.
	 * @return true, if file is a ZipFile
	 */
	@Override
	public boolean isFileSupported(File file) {
		// No name ending is checked; any regular file that opens as a zip with at least one entry
		// counts.
		if (file.isFile() && isZipFile(file)) {
			return true;
		}
		return false;
	}

	private boolean isZipFile(File file) {
		Boolean bIsZipFile = false;

		try {
			ZipFile zipFile = new ZipFile(file);
			// An archive with zero entries is not treated as a zip, and any failure to open the
			// file also gives false.
			if (zipFile.size() > 0) {
				bIsZipFile = true;
			}
			zipFile.close();
		} catch (ZipException e) {
			return false;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return bIsZipFile;
	}

    @Override
    public String getElementName(File file, ImportHandler<RequirementDocument> importHandler, MessageSupport messages) {

        if (!isFileSupported(file)) {
            return null;
        }

        RequirementImportHandlerImpl iHandler = (RequirementImportHandlerImpl) importHandler;
        String documentName = ""; //$NON-NLS-1$
        try {
            BufferedReader reader = readZipArchive(file);
            try {
                // A null document with the flag set asks read for the document name, which is cast
                // to String.
                documentName = (String) read(file, reader, null, true, iHandler, messages);
            } finally {
                reader.close();
                zipFile.close();
            }
            return documentName;
        } catch (IOException e) {
            // Any IOException, such as an archive without an HTML file, gives null.
            return null;
        }
    }
}

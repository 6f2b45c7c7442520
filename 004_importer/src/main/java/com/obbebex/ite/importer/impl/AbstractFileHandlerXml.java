package com.obbebex.ite.importer.impl;

import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.xml.ValidationHelper;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.versioning.Version;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Base for XML handlers. A file is supported only if it validates against the schema returned by
 * getXSDFile().
 */
public abstract class AbstractFileHandlerXml<T extends Version> implements FileHandler<T> {

    protected static final String DOCUMENT_FILE_ENDING = "xml";
    protected ServiceLookup serviceLookup;

    protected static final Logger logger = LogHelper.getLogger();

    public AbstractFileHandlerXml(ServiceLookup serviceLookup) {
        this.serviceLookup = serviceLookup;
    }

    @Override
    public boolean isFileSupported(File file) {
        // check filename
        if (!file.getName().toLowerCase().endsWith(".xml")) {
            return false;
        }
        // result true when file can be validated to the defined .xsd file
        try {
            // Any failure counts as unsupported and nothing is logged. That includes an invalid
            // document and a schema that cannot be loaded.
            ValidationHelper.validate(file, getXSDFile());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Provides the schema for the handled file type.
     *
     * @return File with an .xsd schema according the handled file type.
     * @throws IOException
     *             when the schema-file isn't accessable or there is any error
     *             within the file or creating the file object.
     */
    protected abstract File getXSDFile() throws IOException;

    @Override
    public List<String> getSupportedFileEndings() {
        // A new list is returned on each call, so callers may change it.
        List<String> endings = new LinkedList<String>();
        endings.add(DOCUMENT_FILE_ENDING);
        return endings;
    }

    @Override
    public abstract List<String> getSupportedFileNames();

    @Override
    public abstract String getElementName(File file, ImportHandler<T> importHandler,
        MessageSupport messageHandler);

    @Override
    public abstract ImportService.ImportFileType getFileType(File file);

    @Override
    public abstract Set<String> getDependentDocumentNames(File file) throws IOException;

    /**
     * Determines the prefix to use for the name of a given file. It removes the
     * suffix of the file, but is not able to remove multiple suffixes like ".txt.gz".
     *
     * @param file
     *            The file as base for the name to generate.
     * @return The prefix of the file, without any suffixes.
     * @throws NullPointerException when file is <code>null</code>.
     */
    protected String getFileNamePrefix(File file) {
      // Only the last suffix is removed: "matrix.v2.xml" gives "matrix.v2". A name without a dot
      // is returned unchanged.
      if(file == null) {
        throw new NullPointerException("file");
      }
      String fileName = file.getName();
      int index = fileName.lastIndexOf("."); // NON-NLS-1
      if (index != -1) {
        fileName = fileName.substring(0, index);
      }
      return fileName;
    }
}

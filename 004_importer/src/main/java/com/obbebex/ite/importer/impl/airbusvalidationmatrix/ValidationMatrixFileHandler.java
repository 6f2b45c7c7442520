/*
 * Two-step contract for validation matrix files: finding the document name in a file for a
 * project, and reading a file into a given matrix through the import handler, which returns the
 * filled matrix.
 */
package com.obbebex.ite.importer.impl.airbusvalidationmatrix;

import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;

import java.io.File;
import java.io.IOException;

/**
 * Handler of file reading for Validation matrix files.
 */
public interface ValidationMatrixFileHandler {

    String getDocumentName(File file, Project project, MessageSupport messages);

    ValidationMatrix readFile(File file, ValidationMatrix matrix, ValidationMatrixImportHandlerImpl importHandler) throws IOException;
}

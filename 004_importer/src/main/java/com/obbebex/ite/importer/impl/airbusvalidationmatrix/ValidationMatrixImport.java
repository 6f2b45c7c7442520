/*
 * The document label and the four column header names that FileHandlerTsvValidationMatrix checks
 * and reads. The private constructor prevents instances.
 */
package com.obbebex.ite.importer.impl.airbusvalidationmatrix;

public class ValidationMatrixImport {

    private ValidationMatrixImport() {
    }

    public static final String VALIDATION_MATRIX_DOCUMENT = "VuV Matrix";
    public static final String HEADER_REQUIREMENT_ID = "rqmtid";
    public static final String HEADER_VERIFICATION_MEAN = "verificationmeans";
    public static final String HEADER_VERIFICATION_DESCRIPTION = "verification description";
    public static final String HEADER_VERIFICATION_DOCUMENT = "document";
}

/*
 * Holds the constants for the validation matrix import: a document label and the lowercase column
 * header keys for requirement ID, verification mean, verification description and verification
 * document.
 */
package com.obbebex.ite.importer.impl.validationmatrix;

/**
 * control Validation Matrix import
 */
public class ValidationMatrixImport {

    private ValidationMatrixImport() {
    }

    // columns names informations
    public static final String VALIDATION_MATRIX_DOCUMENT = "VuV Matrix";

    public static final String HEADER_REQUIREMENT_ID = "requirementid";
    public static final String HEADER_VERIFICATION_MEAN = "verificationmean";
    public static final String HEADER_VERIFICATION_DESCRIPTION = "verificationdescription";
    public static final String HEADER_VERIFICATION_DOCUMENT = "verificationdocument";

}

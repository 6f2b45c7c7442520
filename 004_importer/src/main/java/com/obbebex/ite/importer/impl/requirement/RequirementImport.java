/*
 * Holds shared constants, a document type label and lower-case header keys for requirement id,
 * version, short description, text, priority and document; the private constructor prevents
 * instances.
 */
package com.obbebex.ite.importer.impl.requirement;

public class RequirementImport {
    public static final String REQUIREMENT_DOCUMENT = "Requirement Document";
    public static final String HEADER_REQUIREMENT_ID = "requirementid";
    public static final String HEADER_REQUIREMENT_VERSION = "requirementversion";
    public static final String HEADER_REQUIREMENT_SHORT_DESCRIPTION = "requirementshortdescription";
    public static final String HEADER_REQUIREMENT_TEXT = "requirementtext";
    public static final String HEADER_REQUIREMENT_PRIORITY = "requirementpriority";
    public static final String HEADER_DOCUMENT = "requirementdocument";


    private RequirementImport() {
        // do nothing.
    }
}

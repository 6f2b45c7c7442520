/*
 * Holds fixed strings as public constants: one document label and six header labels. The private
 * constructor keeps the class from being instantiated.
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

public class RequirementImport {
    public static final String RQMT_DOCUMENT = "Requirement Document";

    /**
     * The values, not the names, are the strings in use: HEADER_CHAPTER_NUMBER holds "Chapter".
     */
    public static final String  HEADER_RQMT_ID                          = "Requirement_Id";
    public static final String  HEADER_REQUIREMENT_VERSION              = "Requirement_Version";
    public static final String  HEADER_RQMT_TEXT                        = "Requirement_Text";
    public static final String  HEADER_CHAPTER_NUMBER                   = "Chapter";
    public static final String  HEADER_OUT_LINKS                        = "Out-links";
    public static final String  HEADER_DOCUMENT                         = "Document";


    private RequirementImport() {}
}

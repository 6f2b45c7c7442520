/*
 * String constants for the column headers of an exported test case document, plus a document
 * label. The private constructor means the constants are only ever read statically.
 */
package com.obbebex.ite.importer.impl.airbustestcase;

/**
 * Column headers of the DOORS based test case document export.
 */
public class TestCaseImport {

    /**
     * The private constructor blocks instances, because the class only carries constants.
     */
    private TestCaseImport() {
    }

    /**
     * Unlike the HEADER_ constants, this names the kind of document rather than a column.
     */
    public static final String TD_DOCUMENT = "Test Case Document";
    public static final String HEADER_CASE_ID = "CASE_ID";
    public static final String HEADER_CHAPTER_LEVEL = "CHAPTER_LEVEL";
    public static final String HEADER_TEST_NUMBER = "TEST_NUMBER";
    /**
     * Title of test.
     */
    public static final String HEADER_TEST_NAME = "TEST_NAME";
    public static final String HEADER_TEST_DEFINITION = "TEST_DEFINITION";
    public static final String HEADER_INITIAL_CONDITION_NAME = "Initial_Condition_Name";
    public static final String HEADER_INITIAL_CONDITION_VALUE = "Initial_Condition_Value";
    public static final String HEADER_AUTHOR = "AUTHOR";
    public static final String HEADER_CREATION_DATE = "CREATION_DATE";
    public static final String HEADER_MOD_AUTHOR = "MOD_AUTHOR";
    public static final String HEADER_MODDATE = "MODDATE";
    public static final String HEADER_TEST_TOOL = "TEST_TOOL";
    public static final String HEADER_OUT_LINKS = "Out-links";
    public static final String HEADER_DOCUMENT = "DOCUMENT";
}

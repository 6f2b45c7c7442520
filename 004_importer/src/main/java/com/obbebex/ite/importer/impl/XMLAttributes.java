/*
 * Attribute names read from the imported XML, grouped by the element they belong to. Several
 * constants share one string, such as "id" for chapters, requirements, info texts and test means,
 * or "name" for titles, chapters, matrices, test means, attributes and images. A value is only
 * unambiguous together with the element it is read from.
 */
package com.obbebex.ite.importer.impl;

/**
 * Class contain all attribute constants for XML elements
 */
public final class XMLAttributes {

	//<editor-fold defaultstate="collapsed" desc="attributes">
	//CreationDate
	public static final String CREATION_USER = "creationuser";
	public static final String CREATION_DATE = "creationdate";
	//ModificationDate
	public static final String MODIFICATION_USER = "modificationuser";
	public static final String MODIFICATION_DATE = "modificationdate";
	//Comment
	public static final String USER = "user";
	public static final String DATE = "date";
	//document attributes	
	public static final String DOCUMENT_TITLE = "name";
	public static final String DOCUMENT_DESCRIPTION = "description";
	public static final String DOCUMENT_ALIAS = "alias";
	public static final String DOCUMENT_VERSION = "version";
	//chapter attributes
	public static final String CHAPTER_ID = "id";
	public static final String CHAPTER_NAME = "name";
	public static final String CHAPTER_VERSION = "version";
	public static final String CHAPTER_NUMBER = "number";
	/**
	 * Chapter level is its own attribute, separate from the chapter number.
	 */
	public static final String CHAPTER_LEVEL = "chapterlevel";
	//requirement attributes
	public static final String REQUIREMENT_ID = "id";
	public static final String REQUIREMENT_VERSION = "version";
	public static final String REQUIREMENT_SHORT_DESCRIPTION = "shortdescription";
	public static final String REQUIREMENT_TEXT = "text";
	public static final String REQUIREMENT_PRIORITY = "priority";
	//info text node
	public static final String INFO_ID = "id";
	public static final String INFO_TEXT = "text";
	/**
	 * The name INTO_VERSION is kept as it stands; its value is the same "version" string used by
	 * documents, chapters and requirements.
	 */
	public static final String INTO_VERSION = "version";
	//vvmatrix
	public static final String VVMATRIX_NAME = "name";
	public static final String VVMATRIX_DESCRIPTION = "description";
	//vvmatrix mark
	public static final String MARK_REQUIREMENT_ID = "requirementid";
	public static final String MARK_TEST_MEAN_NAME = "verificationmean";
	public static final String MARK_DESCRIPTION = "verificationdescription";
	//test mean
	public static final String TEST_MEAN_ID = "id";
	public static final String TEST_MEAN_NAME = "name";
	public static final String TEST_MEAN_DESCRIPTION = "description";
	public static final String TEST_MEAN_ALIAS = "alias";
	public static final String TEST_MEAN_PARENT = "parent";
	//attribute
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_DESCRIPTION = "description";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_VALUE = "value";
	public static final String ATTRIBUTE_FLAGS = "flags";
	//image
	public static final String IMAGE_NAME = "name";
	/**
	 * An image carries its content in an attribute, together with the encoding of that content.
	 */
	public static final String IMAGE_ENCODING = "encoding";
	public static final String IMAGE_CONTENT = "content";
	//document
	public static final String DOCUMENT_NAME = "documentname";

	//</editor-fold>
}

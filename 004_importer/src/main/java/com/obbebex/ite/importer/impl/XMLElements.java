/*
 * Tag names of the XML elements the importer matches, covering document lists, export info,
 * requirement and matrix documents, and their chapters, requirements, images, entries, test means,
 * attributes and linked items.
 */
package com.obbebex.ite.importer.impl;

/**
 * Class contain all tags of xml elements,<br> and use only for constant values
 * of this tags.
 */
public class XMLElements {

	//<editor-fold defaultstate="collapsed" desc="xml elements">
	public static final String DOCUMENT_LIST = "documentlist";
	public static final String EXPORT_INFO = "exportinfo";
	public static final String REQUIREMENT_DOCUMENT = "requirementdocument";
	public static final String CHAPTER = "chapter";
	public static final String REQUIREMENT = "requirement";
	public static final String IMAGES = "images";
	public static final String IMAGE = "image";
	public static final String VVMATRIX_DOCUMENT = "vvmatrix";
	/**
	 * Matrix marks are matched on the tag "matrixentry", which differs from the constant name.
	 */
	public static final String VVMATRIX_MARK = "matrixentry";
	public static final String TEST_MEANS = "testmeans";
	public static final String TEST_MEAN = "testmean";
	public static final String ATTRIBUTE_LIST = "attributelist";
	public static final String ATTRIBUTE = "attribute";
	public static final String LINKED_REQUIREMENTS_LIST = "linkedrequirementslist";
	public static final String LINKED_REQUIREMENT = "linkedrequirement";
	/**
	 * INFO uses the tag "text", the same string XMLAttributes uses for requirement and info text
	 * attributes.
	 */
	public static final String INFO = "text";
	public static final String LINKED_REQUIREMENT_DOCUMENT_LIST = "linkeddocumentslist";
	public static final String LINKED_REQUIREMENT_DOCUMENT = "linkeddocument";
	//</editor-fold>
}

/*
 * Element names of the attribute definitions XML file; the export writes them and the SAX handler
 * matches them by exact qName, so changing one changes the file format.
 */
package com.obbebex.ite.model.common.impl.attributes.definitions.xml;

public class XMLElements {

	public static final String ATTRIBUTE_DEFINITION_LIST   = "attribute_definitions";
	public static final String ATTRIBUTE_DEFINITION        = "attribute_definition";
	public static final String FLAGS                       = "flags";
	public static final String VALUE_LIST                  = "attr_values";
	public static final String VALUE                       = "attr_value";

}

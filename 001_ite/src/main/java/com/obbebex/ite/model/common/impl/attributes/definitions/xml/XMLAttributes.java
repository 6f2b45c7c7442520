/*
 * Names of the XML attributes on each attribute_definition element, shared by the export and the
 * SAX handler so both spell them alike.
 */
package com.obbebex.ite.model.common.impl.attributes.definitions.xml;

public class XMLAttributes {

	public static final String NAME             = "name";
	public static final String TYPE             = "type";
	public static final String FIELD_TYPE       = "field_type";
	public static final String DEFAULT_VALUE    = "default_value";
	public static final String POSITION         = "position";

}

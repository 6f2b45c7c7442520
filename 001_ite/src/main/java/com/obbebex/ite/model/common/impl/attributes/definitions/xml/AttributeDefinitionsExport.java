/*
 * Writes a list of attribute definitions as XML and then checks the file against
 * attribute_definitions.xsd, found through the class loader. Each definition becomes an
 * attribute_definition element with name, type, field type, default value and position as XML
 * attributes, a flags child holding the flag set as one number, and an attr_values child with one
 * attr_value per choice value. AttributeDefinitionHandler reads this layout back, so the two must
 * change together.
 */
package com.obbebex.ite.model.common.impl.attributes.definitions.xml;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.xml.ValidationHelper;
import com.obbebex.ite.common.util.xml.XmlOutputStreamWriter;
import com.obbebex.ite.common.util.xml.XmlWriter;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.definitions.AttributeDefinition;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;

public class AttributeDefinitionsExport {

	private final static String XSD_FILE = "attribute_definitions.xsd";

	public static void exportAttributeDefinitions(
		final List<AttributeDefinition> definitions
		, final File file)
	throws IOException{

		if(file == null){
			throw new NullPointerException("Export file cannot be null!");
		}

		if(definitions == null){
			throw new NullPointerException("Attribute definitions to export cannot be null!");
		}

		// The file stream is closed in the finally block even if writing fails; validation runs
		// only after it is closed.
		OutputStream outputStream = new FileOutputStream(file);
		try {
    	BufferedOutputStream bos = new BufferedOutputStream(outputStream);
    	XmlWriter writer = new XmlOutputStreamWriter(bos
    			, true
    			, true
    			, true);
    	writer.writeHeader();
    	writer.startElement(XMLElements.ATTRIBUTE_DEFINITION_LIST);
    	// Definitions are written in list order; the provider passes them sorted by position and
    	// name.
    	for (AttributeDefinition attributeDefinition : definitions) {
    		writeAttributeDefinition(attributeDefinition, writer);
    	}
    	writer.endElement();
    	writer.close();
		} finally {
			outputStream.close();
		}

    	// A schema missing from the class path yields a null URL, which validate rejects with
    	// NullPointerException.
    	URL resource = AttributeDefinitionsExport.class.getClassLoader().getResource(XSD_FILE);
    	validate(file, resource);
	}

	private static void writeAttributeDefinition(
			final AttributeDefinition definition
		, final XmlWriter writer)
	throws IOException{

	    writer.startElement(XMLElements.ATTRIBUTE_DEFINITION
	    					, XMLAttributes.NAME, NullSafeHelper.toString(definition.getName())
	    					, XMLAttributes.TYPE, NullSafeHelper.toString(definition.getType())
	    					, XMLAttributes.FIELD_TYPE, NullSafeHelper.toString(definition.getFieldType())
	    					, XMLAttributes.DEFAULT_VALUE, NullSafeHelper.toString(definition.getDefaultValue())
	    					, XMLAttributes.POSITION, NullSafeHelper.toString(definition.getPosition()));

	    writeAttributeFlags(definition.getFlags(), writer);
	    // attr_values is written even for an empty choice list, giving an element with no
	    // attr_value children.
	    writeAttributeValues(definition.getPossibleChoiceValues(), writer);

	    writer.endElement();

	}

	private static void writeAttributeValues(final List<String> values
			, final XmlWriter writer) throws IOException {

		writer.startElement(XMLElements.VALUE_LIST);
		for (String value : values) {
			writeValue(value, writer);
		}
		writer.endElement();
	}


	private static void writeValue(final String value, final XmlWriter writer) throws IOException {
		writer.startElement(XMLElements.VALUE);
		writer.writePlain(NullSafeHelper.toString(value));
		writer.endElement();
	}


	private static void writeAttributeFlags(final Set<AttributeFlag> flags, final XmlWriter writer)
			throws IOException {

		writer.startElement(XMLElements.FLAGS);
		// The handler reads this text back with Long.parseLong, so toExternalForm must produce a
		// whole number.
		writer.writePlain(String.valueOf(AttributeFlag.toExternalForm(flags)));
		writer.endElement();
	}

	private static void validate(final File file, final URL resource) throws IOException{
    	if(resource == null){
    		throw new NullPointerException();
    	}
    	// Turns the class-path URL into a file URL so the schema can be opened as a File.
    	URL fileURL = FileLocator.toFileURL(resource);
    	if(fileURL == null){
    		throw new IOException("Missing resource: " + resource);
    	}
    	File xsdFile = new File(fileURL.getFile());
    	ValidationHelper.validate(file, xsdFile);
    	Runtime.getRuntime().gc();
	}

}

package com.obbebex.ite.common.util.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validates XML files against an XML schema.
 * 
 */
public final class ValidationHelper {

	private ValidationHelper() {
		super();
	}

	/**
	 * Validates the XML file against the schema.
	 * 
	 * @param xmlFile File to validate.
	 * @param xsdFile XML schema (XSD) file.
	 * @throws IOException If a file can not be read, the schema is invalid or the XML file does not
	 *           conform to it; the message names the file, line, column and fault.
	 */
	public static void validate(File xmlFile, File xsdFile) throws IOException {
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema;
		try {
			schema = schemaFactory.newSchema(xsdFile);
		} catch (SAXException e) {
			throw new IOException("Invalid schema " + xsdFile + ": " + describe(e), e);
		}
		Validator validator = schema.newValidator();
		try {
			validator.validate(new StreamSource(xmlFile));
		} catch (SAXException e) {
			throw new IOException("Invalid XML file " + xmlFile + ": " + describe(e), e);
		}
	}

	private static String describe(SAXException e) {
		if (e instanceof SAXParseException) {
			SAXParseException parseException = (SAXParseException) e;
			return "line " + parseException.getLineNumber() + ", column " + parseException.getColumnNumber() + ": " + e.getMessage();
		}
		return e.getMessage();
	}
}

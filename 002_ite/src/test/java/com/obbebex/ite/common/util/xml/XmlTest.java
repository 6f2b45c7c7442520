/*
 * Builds a small document with XmlStringWriter, compares its exact text, and then parses it with
 * the JDK DOM parser to check that escaped attribute values read back unchanged.
 */
package com.obbebex.ite.common.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class XmlTest {

	@Test
	void stringWriterWritesFormattedEscapedXml() throws Exception {
		XmlStringWriter writer = new XmlStringWriter();
		writer.writeHeader();
		writer.startElement("projects");
		// Name and value pairs become attributes of an empty element, each on its own line one tab
		// deeper than the element.
		writer.writeElement("project", "name", "A & \"B\"", "description", "x<y\nz");
		writer.startElement("note");
		// Text content is escaped too, so "<" becomes "&lt;".
		writer.writePlain("1 < 2");
		writer.endElement();
		writer.endElement();
		writer.close();

		// The newline in an attribute is written as "&#10;" because a parser turns a literal
		// newline in an attribute into a space. No newline follows the closing root tag.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<projects>\n"
				+ "\t<project\n"
				+ "\t\tname=\"A &amp; &quot;B&quot;\"\n"
				+ "\t\tdescription=\"x&lt;y&#10;z\"/>\n"
				+ "\t<note>1 &lt; 2</note>\n"
				+ "</projects>", writer.getString());

		// A parser reads the values back unchanged.
		Element project = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(writer.getString().getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName("project").item(0);
		assertEquals("A & \"B\"", project.getAttribute("name"));
		assertEquals("x<y\nz", project.getAttribute("description"));
	}
}

package com.obbebex.ite.common.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class XmlTest {

	private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"projects\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"project\" maxOccurs=\"unbounded\"><xs:complexType>"
			+ "<xs:attribute name=\"name\" type=\"xs:string\" use=\"required\"/>"
			+ "<xs:attribute name=\"id\" type=\"xs:long\"/>"
			+ "</xs:complexType></xs:element>"
			+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";

	@TempDir
	Path folder;

	@Test
	void stringWriterWritesFormattedEscapedXml() throws Exception {
		XmlStringWriter writer = new XmlStringWriter();
		writer.writeHeader();
		writer.startElement("projects");
		writer.writeElement("project", "name", "A & \"B\"", "description", "x<y\nz");
		writer.startElement("note");
		writer.writePlain("1 < 2");
		writer.endElement();
		writer.endElement();
		writer.close();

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

	@Test
	void validationRejectsDocumentBreakingTheSchema() throws Exception {
		File xsd = write("projects.xsd", XSD);
		File valid = write("valid.xml", "<projects><project name=\"a\" id=\"1\"/></projects>");
		File invalid = write("invalid.xml", "<projects>\n<project id=\"one\"/>\n</projects>");

		ValidationHelper.validate(valid, xsd);
		IOException e = assertThrows(IOException.class, () -> ValidationHelper.validate(invalid, xsd));
		assertTrue(e.getMessage().contains("invalid.xml") && e.getMessage().contains("line 2"), e.getMessage());
	}

	private File write(String name, String content) throws IOException {
		return Files.writeString(folder.resolve(name), content).toFile();
	}
}

package com.obbebex.ite.common.util.xml;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes XML as UTF-8 to an output stream; {@link #close()} closes the stream.
 * 
 */
public class XmlOutputStreamWriter extends XmlAppendableWriter implements XmlWriter {

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param outputStream Target stream.
	 * @see XmlAppendableWriter#XmlAppendableWriter(Appendable, boolean, boolean, boolean)
	 */
	public XmlOutputStreamWriter(OutputStream outputStream, boolean writeXmlDeclaration, boolean formattedXml, boolean addAttributeLinebreak) {
		super(new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)), writeXmlDeclaration, formattedXml,
				addAttributeLinebreak);
	}
}

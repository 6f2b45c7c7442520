package com.obbebex.ite.common.util.xml;

import java.io.OutputStream;

/**
 * Creates {@link XmlOutputStreamWriter} instances writing formatted XML, whose
 * {@link XmlWriter#writeHeader()} writes the XML declaration.
 * 
 */
public class XmlOutputStreamWriterFactory implements XmlWriterFactory {

	@Override
	public XmlWriter createXmlWriter(final OutputStream outputStream) {
		return new XmlOutputStreamWriter(outputStream, true, true, true);
	}
}

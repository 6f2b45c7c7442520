package com.obbebex.ite.common.util.xml;

import java.io.OutputStream;

/**
 * Creates a {@link XmlWriter} instances.
 * 
 */
public interface XmlWriterFactory {

	/**
	 * Creates a new {@link XmlWriter} instance.
	 * 
	 * @param outputStream Target stream.
	 * @return Created writer instance.
	 */
	XmlWriter createXmlWriter(final OutputStream outputStream);
}

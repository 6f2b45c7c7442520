package com.obbebex.ite.common.util.xml;

import java.io.Closeable;
import java.io.IOException;

/**
 * Writes XML content element by element.
 * 
 */
public interface XmlWriter extends Closeable {


	
	/**
	 * Writes "CDATA".
	 * 
	 * @param text CDATA section text.
	 * @throws IOException Exception during writing.
	 */
	void writeCData(String text) throws IOException;

	/**
	 * Writes the xml header.
	 * <b>Must start with first file line!!!!</b>
	 * @throws IOException Exception during writing.
	 */
	void writeHeader() throws IOException;

	/**
	 * Writes plain text.
	 * 
	 * @param text Text.
	 * @throws IOException Exception during writing. 
	 */
	void writePlain(String text) throws IOException;
	
	/**
	 * Starts element by this name.
	 * 
	 * @param name Elements name.
	 * @param attributePairs Attributes key and value pairs.
	 * @throws IOException Exception during writing.
	 */
	void startElement(String name, String... attributePairs) throws IOException;

	/**
	 * Writes element by this name.
	 * 
	 * @param name Elements name.
	 * @param attributePairs Attributes key and value pairs.
	 * @throws IOException Exception during writing.
	 */
	void writeElement(String name, String... attributePairs) throws IOException;

	/**
	 * Ends previous added element.
	 * 
	 * @throws IOException Exception during writing.
	 */
	void endElement() throws IOException;

}

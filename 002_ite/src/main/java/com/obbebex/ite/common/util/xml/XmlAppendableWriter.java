package com.obbebex.ite.common.util.xml;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * {@link XmlWriter} writing to an {@link Appendable}. Attribute values and text are escaped; line
 * breaks and tabs in attribute values are written as character references, so they are read back
 * unchanged.
 * 
 */
public class XmlAppendableWriter implements XmlWriter {

	/**
	 * The declaration written by {@link #writeHeader()}.
	 */
	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static final String INDENT = "\t";

	private static final String NEW_LINE = "\n";

	/**
	 * Target appendable.
	 */
	private final Appendable appender;

	private final boolean writeXmlDeclaration;

	private final boolean formattedXml;

	private final boolean addAttributeLinebreak;

	/**
	 * Names of the started and not yet ended elements, innermost first.
	 */
	private final Deque<String> openElements = new ArrayDeque<String>();

	/**
	 * True while the start tag of the innermost element still lacks its closing '>'.
	 */
	private boolean startTagOpen;

	/**
	 * True if text was written into the innermost element, so its end tag follows on the same line.
	 */
	private boolean textWritten;

	/**
	 * True once anything has been written.
	 */
	private boolean started;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param appender Target of the XML text.
	 * @param writeXmlDeclaration Whether {@link #writeHeader()} writes the XML declaration.
	 * @param formattedXml Whether elements start on new lines, indented by one tab per level.
	 * @param addAttributeLinebreak Whether each attribute starts on a new line.
	 */
	public XmlAppendableWriter(Appendable appender, boolean writeXmlDeclaration, boolean formattedXml, boolean addAttributeLinebreak) {
		super();
		if (appender == null) {
			throw new IllegalArgumentException("Parameter appender can not be null.");
		}
		this.appender = appender;
		this.writeXmlDeclaration = writeXmlDeclaration;
		this.formattedXml = formattedXml;
		this.addAttributeLinebreak = addAttributeLinebreak;
	}

	/**
	 * @return The appendable given to the constructor.
	 */
	public Appendable getAppender() {
		return appender;
	}

	@Override
	public void writeHeader() throws IOException {
		if (writeXmlDeclaration) {
			appender.append(XML_DECLARATION);
			started = true;
		}
	}

	@Override
	public void writeCData(String text) throws IOException {
		closeStartTag();
		// "]]>" can not stand in a CDATA section, so it is split across two sections.
		appender.append("<![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
		textWritten = true;
		started = true;
	}

	@Override
	public void writePlain(String text) throws IOException {
		closeStartTag();
		appender.append(escape(text, false));
		textWritten = true;
		started = true;
	}

	@Override
	public void startElement(String name, String... attributePairs) throws IOException {
		if (attributePairs.length % 2 != 0) {
			throw new IllegalArgumentException("Attributes must be given as name and value pairs.");
		}
		closeStartTag();
		int depth = openElements.size();
		if (formattedXml && started) {
			newLine(depth);
		}
		appender.append('<').append(name);
		for (int i = 0; i < attributePairs.length; i += 2) {
			// An attribute without value is left out, so it reads back as absent.
			if (attributePairs[i + 1] == null) {
				continue;
			}
			if (addAttributeLinebreak) {
				newLine(depth + 1);
			} else {
				appender.append(' ');
			}
			appender.append(attributePairs[i]).append("=\"").append(escape(attributePairs[i + 1], true)).append('"');
		}
		openElements.push(name);
		startTagOpen = true;
		textWritten = false;
		started = true;
	}

	@Override
	public void writeElement(String name, String... attributePairs) throws IOException {
		startElement(name, attributePairs);
		endElement();
	}

	/**
	 * An element without content is closed as empty element tag "/&gt;".
	 */
	@Override
	public void endElement() throws IOException {
		if (openElements.isEmpty()) {
			throw new IllegalStateException("No element to end.");
		}
		String name = openElements.pop();
		if (startTagOpen) {
			appender.append("/>");
			startTagOpen = false;
		} else {
			if (formattedXml && !textWritten) {
				newLine(openElements.size());
			}
			appender.append("</").append(name).append('>');
		}
		textWritten = false;
	}

	/**
	 * Flushes and closes the appendable if it can be.
	 */
	@Override
	public void close() throws IOException {
		if (appender instanceof Flushable) {
			((Flushable) appender).flush();
		}
		if (appender instanceof Closeable) {
			((Closeable) appender).close();
		}
	}

	private void closeStartTag() throws IOException {
		if (startTagOpen) {
			appender.append('>');
			startTagOpen = false;
		}
	}

	private void newLine(int depth) throws IOException {
		appender.append(NEW_LINE);
		for (int i = 0; i < depth; i++) {
			appender.append(INDENT);
		}
	}

	private static String escape(String text, boolean attribute) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\n':
				sb.append(attribute ? "&#10;" : "\n");
				break;
			case '\t':
				sb.append(attribute ? "&#9;" : "\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

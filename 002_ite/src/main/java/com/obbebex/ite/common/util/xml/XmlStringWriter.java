package com.obbebex.ite.common.util.xml;

/**
 * Constructs serializer based string.
 * 
 */
public class XmlStringWriter extends XmlAppendableWriter implements XmlWriter {

	/**
	 * Target appendable's.
	 */
	private StringBuilder builder;

	/**
	 * Creates a new instance of this class.
	 */
	public XmlStringWriter(boolean writeXmlDeclaration, boolean formattedXml, boolean addAttributeLinebreak) {
		super(new StringBuilder(), writeXmlDeclaration, formattedXml, addAttributeLinebreak);

		// The cast relies on getAppender() returning the StringBuilder given to super. Keeping
		// that reference lets getString() and toString() read the text written so far.
		builder = (StringBuilder) getAppender();
	}

	/**
	 * Creates a new instance of this class.
	 */
	public XmlStringWriter() {
		this(true, true, true);
	}

	/**
	 * @return The written XML text.
	 */
	public String getString() {
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return builder.toString();
	}
}

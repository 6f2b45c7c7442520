/*
 * Holds the attribute name used for a document's content type.
 */
package com.obbebex.ite.model.common.api.document;

public class DocumentAttributes {
	public static String CONTENT_TYPE = "Content Type";
}

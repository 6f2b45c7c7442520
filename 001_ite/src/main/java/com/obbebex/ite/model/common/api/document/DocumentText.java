package com.obbebex.ite.model.common.api.document;

/**
 * This element is the leaf element of a document. It is created for reading or
 * changing the document text.
 */
public interface DocumentText extends DocumentPart {

    /**
     * FormatedDocumentText extends this type and adds named images.
     */
    public String getText();

    public void setText(String text);

}

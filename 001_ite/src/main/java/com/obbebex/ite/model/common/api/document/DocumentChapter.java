/*
 * A chapter is a DocumentPart with a title, numbering, level and sub-chapters. It creates new
 * child chapters, plain texts and formatted texts.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.query.api.annotation.CriterionProperty;

import java.util.List;

/**
 * A document part containing other {@link DocumentPart}-objects
 */
public interface DocumentChapter extends DocumentPart {

    @CriterionProperty
    public String getTitle();

    public String getChapter();

    public List<Integer> getChapterNumbering();

    public void setTitle(String title);

    public int getChapterLevel();

    public List<? extends DocumentChapter> getSubChapters();

    public DocumentChapter createDocumentChapter();

    public DocumentText createDocumentText();

    public FormatedDocumentText createFormatedDocumentText();

    /**
     * Takes the parts in their new order; the wildcard accepts a list of any DocumentPart subtype.
     */
    public void setOrder(List<? extends DocumentPart> parts);

}

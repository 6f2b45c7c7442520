package com.obbebex.ite.model.common.api.document;

import java.util.List;
import java.util.Set;

/**
 * This is a {@link DocumentPart} filter. It allows users to filter document
 * parts based on their versioning state, selected via a
 * {@link FilterCondition}.
 */
public interface DocumentFilter {

    public boolean isVisible(DocumentPart part);

    /**
     * isVisible and isFiltered are separate queries. Their counts come from
     * getAllDocumentPartCount and getFilteredDocumentPartCount.
     */
    public boolean isFiltered(DocumentPart part);

    public boolean hideEmptyChapters();

    public void setHideEmptyChapters(boolean hideEmptyChapters);

    /**
     * @return the number of all document parts
     */
    public int getAllDocumentPartCount();
    /**
     * @return the number of all filtered document parts
     */
    public int getFilteredDocumentPartCount();

    public List<? extends DocumentPart> getVisibleChilds(DocumentChapter parent);

    public List<? extends DocumentChapter> getVisibleSubChapters(
            DocumentChapter parent);

    public boolean hasVisibleChilds(DocumentChapter parent);

    public Set<? extends DocumentPart> getAllFilteredDocumentParts();

    public Set<? extends DocumentPart> getAllVisibleDocumentParts();

    public FilterCondition getFilterCondition();

    /**
     * After changing the condition, filterDocumentParts() recomputes the results from it.
     */
    public void setFilterCondition(FilterCondition filterCondition);

    /**
     * Updates the filter results based on the current filter condition
     */
    public void filterDocumentParts();

    /**
     * Check if at the moment there are results for this filter.
     *
     * @return if there are results
     */
    public boolean hasValidResults();
}

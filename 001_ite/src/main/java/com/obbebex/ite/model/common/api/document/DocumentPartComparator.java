/*
 * Orders document parts by their position in the document, through one shared comparator instance.
 */
package com.obbebex.ite.model.common.api.document;

import com.obbebex.ite.common.util.NullSafeHelper;

import java.util.Comparator;

public class DocumentPartComparator implements Comparator<DocumentPart> {

    /**
     * Created eagerly; the protected constructor still allows subclasses.
     */
    private static DocumentPartComparator instance = new DocumentPartComparator();

    protected DocumentPartComparator() {
    }

    public static DocumentPartComparator getInstance() {
        return instance;
    }

    @Override
    public int compare(DocumentPart o1, DocumentPart o2) {
        final int position1 = o1.getPositionInDocument();
        final int position2 = o2.getPositionInDocument();
        // The int positions are autoboxed for NullSafeHelper.compare, and a null part fails before
        // that.
        return NullSafeHelper.compare(position1, position2);
    }

}

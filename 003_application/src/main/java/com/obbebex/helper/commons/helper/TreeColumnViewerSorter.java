package com.obbebex.helper.commons.helper;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;

/**
 * {@link ColumnViewerSorter} for a column of a tree viewer.
 */
public abstract class TreeColumnViewerSorter extends ColumnViewerSorter {

	/**
	 * @param columnIndex index of the column in the tree; doCompare of the subclass compares by
	 *            the column it was made for
	 */
	public TreeColumnViewerSorter(TreeViewer viewer, TreeViewerColumn column, int columnIndex) {
		super(viewer, column.getColumn());
	}
}

package com.obbebex.ite.ui.views;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * A view that shows its elements in a tree viewer, which handlers and refresh helpers reach
 * through this interface.
 */
public interface IITETreeViewer {

	TreeViewer getTreeViewer();

	/**
	 * Refreshes the given element and its children.
	 */
	void refresh(Object element);

	/**
	 * Refreshes the whole tree.
	 */
	void updateTree();
}

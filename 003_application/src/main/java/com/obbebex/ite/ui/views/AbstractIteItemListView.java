package com.obbebex.ite.ui.views;

import org.eclipse.ui.part.ViewPart;

/**
 * A view listing the items below an element: either its direct children or all its descendants.
 */
public abstract class AbstractIteItemListView extends ViewPart {

	private boolean allDescendants = false;

	public boolean allDescendants() {
		return allDescendants;
	}

	/**
	 * Takes effect at the next {@link #rebuildModel()}.
	 */
	public void setAllDescendants(boolean allDescendants) {
		this.allDescendants = allDescendants;
	}

	/**
	 * Builds the list again from the current element, honouring {@link #allDescendants()}.
	 */
	public abstract void rebuildModel();
}

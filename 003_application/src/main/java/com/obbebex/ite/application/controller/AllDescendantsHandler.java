/*
 * Toggles the all-descendants mode of an item list view, then rebuilds the view's model so the
 * list reflects the new mode; any other active part is ignored.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.ite.ui.views.AbstractIteItemListView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class AllDescendantsHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof IViewPart) {
			performToggle((IViewPart) part);
		}

		return null;
	}

	private void performToggle(IViewPart view) {
		// rebuildModel must follow the flag change, otherwise the view keeps showing the old set
		// of items.
		if (view instanceof AbstractIteItemListView) {
			((AbstractIteItemListView) view).setAllDescendants(!((AbstractIteItemListView) view)
					.allDescendants());
			((AbstractIteItemListView) view).rebuildModel();

		}
	}

}

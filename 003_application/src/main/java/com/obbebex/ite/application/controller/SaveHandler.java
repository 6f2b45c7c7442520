/*
 * Handles save by first notifying the save listeners through the IteApplicationController
 * singleton and then refreshing the requirement explorer view around its selected object. Because
 * the notification comes first, the refresh runs only after every listener has returned.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.helper.commons.helper.SelectionHelper;
import com.obbebex.ite.ui.views.ITEDocumentTreeView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Class for reacting on save button.
 * 
 */

public class SaveHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IteApplicationController.getInstance().notifySaveListeners();
		IViewPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.obbebex.ite.perspective.requirement.RQMTExplorerView"); //$NON-NLS-1$
		if (activePart != null) {
			// The view found by id is cast to ITEDocumentTreeView and its selection to
			// IStructuredSelection; SelectionHelper extracts the single object passed to refresh.
			ISelection selection = ((ITEDocumentTreeView) activePart).getTreeViewer().getSelection();
			if (selection != null) {
				Object obj = SelectionHelper.getSelectedObject((IStructuredSelection) selection);
				((ITEDocumentTreeView) activePart).refresh(obj);
			}
		}
		return null;
	}
}

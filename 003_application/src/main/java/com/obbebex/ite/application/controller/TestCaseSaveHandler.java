/*
 * Handles save by notifying the save listeners through the IteApplicationController singleton. It
 * then refreshes two document tree views, the test data explorer and the requirement-based test
 * data explorer, each around its current selection. Each view is found by id through UI.findView.
 * A result that is null or not an ITEDocumentTreeView is skipped, so the other view is still
 * refreshed.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.helper.commons.helper.SelectionHelper;
import com.obbebex.ite.ui.views.ITEDocumentTreeView;
import com.obbebex.ui.commons.UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;

/**
 * Handler for saving elements in different Views.
 * 
 */

public class TestCaseSaveHandler extends AbstractHandler {

	/**
	 * {@inheritDoc}
	 * 
	 * @see AbstractHandler#execute(ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Listeners are notified before either view is refreshed, so both refreshes run after
		// every listener has returned.
		IteApplicationController.getInstance().notifySaveListeners();

		// Refresh TestDataExplorerView
		IViewPart activePart = UI.findView("com.obbebex.ite.perspective.testcase.TestDataExplorerView");
		if (activePart instanceof ITEDocumentTreeView) {
			ISelection selection = ((ITEDocumentTreeView) activePart).getTreeViewer().getSelection();
			if (selection != null) {
				// The same steps are repeated for the second view below: SelectionHelper extracts
				// the selected object, and refresh is called with it.
				Object obj = SelectionHelper.getSelectedObject((IStructuredSelection) selection);
				((ITEDocumentTreeView) activePart).refresh(obj);
			}
		}

		// Refresh RQMTBasedTestDataExplorerView
		activePart = UI.findView("com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView");
		if (activePart instanceof ITEDocumentTreeView) {
			ISelection selection = ((ITEDocumentTreeView) activePart).getTreeViewer().getSelection();
			if (selection != null) {
				Object obj = SelectionHelper.getSelectedObject((IStructuredSelection) selection);
				((ITEDocumentTreeView) activePart).refresh(obj);
			}
		}
		return null;
	}
}

/*
 * Refreshes the view that lists the files attached to the selected test run. It looks the view up
 * by id in the active page of the active workbench window and calls updateTree only if the result
 * implements IITETreeViewer. When there is no window, no page or no open view, nothing happens.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.ite.ui.views.IITETreeViewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for explicit refreshing the view containing files attached to the selected test run.
 * 
 */
public class RefreshTestRunFileViewHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IViewPart req = null;

		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) {
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null) {
				// findView returns null when the view is not open on this page; the instanceof
				// check below then skips the refresh.
				req = activePage.findView("com.obbebex.ite.application.TestRunAttachedFileView"); //$NON-NLS-1$
			}
		}

		if (req instanceof IITETreeViewer) {
			((IITETreeViewer)req).updateTree();
		}

		return null;
	}
}

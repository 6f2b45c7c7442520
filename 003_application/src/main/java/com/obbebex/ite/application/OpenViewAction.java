/*
 * A JFace action that shows a workbench view by id in the window's active page and reports a
 * failure to open it in an error dialog.
 */
package com.obbebex.ite.application;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Opens the view with the given id in the active page of the window.
 */
public class OpenViewAction extends Action {

	private final IWorkbenchWindow window;
	private final String viewId;

	public OpenViewAction(IWorkbenchWindow window, String label, String viewId) {
		super(label);
		this.window = window;
		this.viewId = viewId;
		// The id and the definition id are both CMD_OPEN, so the action is bound to that command.
		setId(ICommandIds.CMD_OPEN);
		setActionDefinitionId(ICommandIds.CMD_OPEN);
	}

	@Override
	public void run() {
		// Without a window or an active page, the action does nothing.
		if (window != null && window.getActivePage() != null) {
			try {
				window.getActivePage().showView(viewId);
			} catch (PartInitException e) {
				// The error message includes the exception's message.
				MessageDialog.openError(window.getShell(), "Error", "Error opening view: " + e.getMessage());
			}
		}
	}
}

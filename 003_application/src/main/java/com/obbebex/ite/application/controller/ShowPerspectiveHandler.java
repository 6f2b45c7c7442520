/*
 * Lets the user pick a perspective in ShowPerspectiveDialog and switches to it through
 * ITEApplication.showPerspective. Nothing changes when the dialog is cancelled or returns no
 * perspective id.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.ite.application.ITEApplication;
import com.obbebex.ite.application.dialog.ShowPerspectiveDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Perspective changer.
 * 
 */

public class ShowPerspectiveHandler extends AbstractHandler {

	/**
	 * {@inheritDoc}
	 * 
	 * @see AbstractHandler#execute(ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ShowPerspectiveDialog dialog = new ShowPerspectiveDialog(HandlerUtil.getActiveShell(event));
		// open blocks until the dialog closes; only the OK return code leads to a switch.
		if (dialog.open() == Dialog.OK) {
			String perspId = dialog.getPerspectiveId();
			if (perspId != null) {
				ITEApplication.showPerspective(perspId);
			}
		}
		return null;
	}

}

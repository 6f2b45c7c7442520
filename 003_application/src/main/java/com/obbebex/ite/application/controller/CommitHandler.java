package com.obbebex.ite.application.controller;

import com.obbebex.ite.application.helper.CoreCommitHelper;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler of the commit command: the commit of {@link CoreCommitHelper} with the shell and the
 * selection of the command's event.
 */
public class CommitHandler extends CoreCommitHelper {

	@Override
	protected Shell getActiveShell(ExecutionEvent event) {
		return HandlerUtil.getActiveShell(event);
	}

	@Override
	protected StructuredSelection getCurrentSelection(ExecutionEvent event) {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		return selection instanceof StructuredSelection ? (StructuredSelection) selection : null;
	}
}

/*
 * Creates a requirement document in the current project and does nothing when there is no current
 * project. The name and alias come from EditDocumentDialog. An empty name or one already used by a
 * project document is rejected before anything is created. The name becomes the title. Failures of
 * the check or of creation are shown in an error dialog.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.ite.application.dialog.EditDocumentDialog;
import com.obbebex.ite.application.helper.ProjectHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class CreateDocumentHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		Project project = ProjectHelper.getInstance().getCurrentProject();
		if (project != null) {
			final Shell shell = HandlerUtil.getActiveShell(event);
			EditDocumentDialog dlg = new EditDocumentDialog(shell, project);
			if (dlg.open() == Window.OK) {
				String name = dlg.getNameStr();
				try {
					// Only the empty string is rejected; a name of spaces passes this check.
					if (name.isEmpty())
						throw new RuntimeException("Empty requirement document name not allowed.");
					RequirementDocumentService rqmtDocumentService = ServiceHelper.getRequirementDocumentService();
					// Names are compared exactly, case-sensitively, against getName() of every
					// document in the project, before the new document is created.
					this.checkForDuplicateName(rqmtDocumentService.getRequirementDocuments(project), name);
					// Created only after both checks pass, so a rejected name leaves the project
					// unchanged.
					RequirementDocument document = rqmtDocumentService.createRequirementDocument(project);
					document.setTitle(name);
					document.setAlias(dlg.getAliasStr());
				}
				catch (Exception e) {
					IStatus status = new Status(IStatus.ERROR, "com.obbebex.ui.commons", e.getMessage());
					ErrorDialog.openError(shell, "New Document", "Error creating new requirement document.",
							status);
				}
			}
		}

		return null;
	}

	/**
	 * Stops at the first match; the RuntimeException's message is what the caller's error dialog
	 * shows.
	 */
	private void checkForDuplicateName(List<? extends RequirementDocument> documentList, String name) {
		for (RequirementDocument d : documentList) {
			if (d.getName().equals(name)) {
				throw new RuntimeException("A requirement document with name '" + name + "' already exists.");
			}
		}
	}
}

/*
 * Creates a new, user-named folder in an attached-file hierarchy. The hierarchy comes from the
 * active AttachedFileView, or, in a test run view with an open evaluation, from the selected
 * element. It must be modifiable. The name comes from an input dialog. The folder goes into the
 * selected folder or into the parent of the selected file, and otherwise to the top level.
 * Creation failures are collected in a MultiStatus and shown in one error dialog after the tree is
 * refreshed.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.helper.commons.helper.SelectionHelper;
import com.obbebex.helper.commons.helper.UserMessageFactory;
import com.obbebex.ite.application.AttachedFileView;
import com.obbebex.ite.application.TestRunAttachedFileView;
import com.obbebex.ite.application.helper.TreeRoot;
import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFile;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFolder;
import com.obbebex.ite.ui.views.IITETreeViewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddFolderHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		StructuredSelection structuredSelection = (StructuredSelection) HandlerUtil.getCurrentSelection(event);
		final Shell shell = HandlerUtil.getActiveShell(event);
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		// The INFO argument here is the status code, not the severity: the severity starts at OK,
		// and isOK turns false only once a failure is added below.
		final MultiStatus info = new MultiStatus("com.obbebex.ite.application", IStatus.INFO,
				"Errors during processing.", null);
		AttachedFileHierarchy fileHierarchy = null;

		if (activePart != null && activePart instanceof AttachedFileView) {
			// In this view the selection does not choose the hierarchy; it only chooses the parent
			// folder further down.
			fileHierarchy = ((AttachedFileView) activePart).getFileHierarchy();
		}
		else if (activePart instanceof TestRunAttachedFileView) {
			if (activePart instanceof TestRunAttachedFileView &&
					(((TestRunAttachedFileView) activePart).getTestRun() != null) &&
					!((TestRunAttachedFileView) activePart).getTestRun().isEvaluationClosed()) {

				if (structuredSelection != null && !structuredSelection.isEmpty()) {
					Object firstElement = structuredSelection.getFirstElement();
					if (firstElement instanceof AbstractFile) {
						fileHierarchy = ((AbstractFile) firstElement).getHierarchy();
					}
					else if (firstElement instanceof TreeRoot) {
						fileHierarchy = ((TreeRoot) firstElement).getAttachedFileHierarchy();
					}
				}
			}
		}

		// Missing and unmodifiable hierarchies share one warning, unlike the add-file command.
		if (fileHierarchy == null || (fileHierarchy != null && !fileHierarchy.isHierarchyModifiable())) {
			UserMessageFactory.openWarningMessage(shell, "Add Folder",
					"There is no element selected or the selected element is in a state that does not allow to add a folder.");
			return null;
		}

		// There is no validator (null), so an empty name is accepted and passed on to setName.
		InputDialog dlg = new InputDialog(shell, "Attach folder", "Enter the name of the new folder.", "", null);
		if (dlg.open() == Window.OK) {
			if (structuredSelection != null && !structuredSelection.isEmpty() &&
					structuredSelection.getFirstElement() instanceof AbstractFile) {
				AttachedFolder folder = null;
				Object obj = SelectionHelper.getSelectedObject(structuredSelection);

				if (obj != null && obj instanceof AttachedFile) {
					folder = ((AttachedFile) obj).getParent();
				}
				else if (obj instanceof AttachedFolder) {
					folder = (AttachedFolder) obj;
				}
				try {
					AttachedFolder createdFolder = null;
					// A nested folder also needs its parent refreshed and expanded one level so
					// that the new child becomes visible.
					if (folder != null) {
						createdFolder = folder.createFolder();
						createdFolder.setName(dlg.getValue());
						((IITETreeViewer) activePart).refresh(folder);
						((IITETreeViewer) activePart).getTreeViewer().expandToLevel(folder, 1);
					}
					else if (fileHierarchy != null) {
						createdFolder = fileHierarchy.createFolder();
						createdFolder.setName(dlg.getValue());
					}
				}
				catch (final Throwable e) {
					info.add(new Status(IStatus.INFO, "com.obbebex.ite.application", 1,
							"Folder was not created due to following error message:" + e.getMessage(), e));
				}
			}
			else {
				try {
					if (fileHierarchy != null) {
						AttachedFolder createdFolder = fileHierarchy.createFolder();
						createdFolder.setName(dlg.getValue());
					}
				}
				catch (final Throwable e) {
					info.add(new Status(IStatus.INFO, "com.obbebex.ite.application", 1,
							"Folder was not created due to following error message:" + e.getMessage(), e));
				}
			}
			// Refreshed whether or not creation failed.
			if (activePart != null && activePart instanceof IITETreeViewer) {
				((IITETreeViewer) activePart).updateTree();
			}
		}

		if (!info.isOK()) {
			// syncExec runs the dialog on the shell's UI thread and waits for it; an exception
			// while opening it is printed, not propagated.
			shell.getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {

					try {
						ErrorDialog.openError(shell, "Create attached folder",
								"Following errors occured", info);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		return null;
	}

}

/*
 * Saves the first selected attached file to a path the user chooses in a save dialog. The content
 * is written by AttachedFile.storeIntoFile inside a ProgressMonitorDialog that has no cancel
 * button. Errors from the write or from running the dialog are not thrown; they are added as INFO
 * children of one shared MultiStatus. Once the work is over, any collected status is shown in a
 * single ErrorDialog. A selection without an attached file, or a cancelled file dialog, does
 * nothing.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.ite.model.common.api.file.AttachedFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Class for attached file saving.
 * 
 */

public class SaveToFileHandler extends AbstractHandler {

	/** @see AbstractHandler#execute(ExecutionEvent). */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		StructuredSelection structuredSelection = (StructuredSelection) HandlerUtil.getCurrentSelection(event);
		final Shell shell = HandlerUtil.getActiveShell(event);
		// The MultiStatus starts as OK; adding any INFO child raises its severity, so isOK below
		// becomes false.
		final MultiStatus info = new MultiStatus("com.obbebex.ite.application", 1, "Errors during processing.", //$NON-NLS-1$
				null);

		if ((structuredSelection != null) && (!structuredSelection.isEmpty())) {

			if (structuredSelection.getFirstElement() instanceof AttachedFile) {
				final AttachedFile file = (AttachedFile) structuredSelection.getFirstElement();
				if (file != null) {
					FileDialog dialogFileOpen = new FileDialog(shell, SWT.SAVE);
					dialogFileOpen.setFileName(file.getName());
					// open returns null when the user cancels, which skips the write and leaves
					// info OK.
					final String filename = dialogFileOpen.open();
					if (filename != null) {
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

						try {
							// The runnable runs off the UI thread, but run blocks until it
							// finishes, so info is complete by the time it is checked below.
							dialog.run(true, false, new IRunnableWithProgress() {
								@Override
								public void run(IProgressMonitor monitor) throws InvocationTargetException,
										InterruptedException {
									monitor.beginTask("Downloading file", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
									try {
										File targetFile = new File(filename);
										file.storeIntoFile(targetFile);
									} catch (IOException e) {
										// The IOException is recorded rather than rethrown, so the
										// dialog ends normally and the error is reported
										// afterwards.
										info.add(new Status(IStatus.INFO, "com.obbebex.ite.application", 1, //$NON-NLS-1$
												"Error while saving into local file. Message:" + e.getMessage(), e)); //$NON-NLS-1$
									}
									monitor.done();
								}
							});

						} catch (Exception e) {
							// This catches the InvocationTargetException or InterruptedException
							// from run, for example an unchecked exception thrown by
							// storeIntoFile.
							info.add(new Status(IStatus.INFO, "com.obbebex.ite.application", 1, //$NON-NLS-1$
									"Error while saving into local file. Message:" + e.getMessage(), e)); //$NON-NLS-1$
						}

					}
				}
			}
		}

		if (!info.isOK()) {
			// syncExec runs the error dialog on the display thread and waits for it to finish.
			shell.getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					try {
						ErrorDialog.openError(shell, "Save content to attached file", //$NON-NLS-1$
								"Following errors occured", info); //$NON-NLS-1$
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		return null;
	}

}

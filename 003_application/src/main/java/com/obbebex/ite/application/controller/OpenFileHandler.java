/*
 * Opens the first selected attached file. It copies the file's content into an "attachedFiles"
 * folder under the workspace root location and hands that local copy to FileHelper.openFile.
 * execute takes the selection and shell from the command event and delegates to the static
 * openFile, which other code can also call directly. openFile first makes sure the target
 * directory exists on disk. It then runs the copy and the open inside a ProgressMonitorDialog that
 * has no cancel button. A failure inside that work ends up as a RuntimeException carrying the
 * message of the underlying cause.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.helper.commons.helper.FileHelper;
import com.obbebex.ite.model.common.api.file.AttachedFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Class for attached file opening.
 * 
 */

public class OpenFileHandler extends AbstractHandler {

	/** @see AbstractHandler#execute(ExecutionEvent). */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		StructuredSelection structuredSelection = (StructuredSelection) HandlerUtil.getCurrentSelection(event);
		Shell shell = HandlerUtil.getActiveShell(event);
		if ((structuredSelection != null) && (!structuredSelection.isEmpty())) {
			AttachedFile file = null;
			// Only the first element of a multi-selection is used, and an element that is not an
			// AttachedFile is ignored without any message.
			if (structuredSelection.getFirstElement() instanceof AttachedFile) {
				file = (AttachedFile) structuredSelection.getFirstElement();
				if (file != null) {
					openFile(file, shell);
				}
			}
		}

		return null;
	}

	/**
	 * Stores the attached file into the workspace folder "attachedFiles" and opens it.
	 */
	public static void openFile(final AttachedFile file, final Shell shell) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String workspacepath = workspace.getRoot().getLocation().toOSString();
		final String savePath = "attachedFiles"; // $NON-NLS-1$
		final String attachedFileTarget = workspacepath + File.separator + savePath; // $NON-NLS-1$

		IFolder existingfile = workspace.getRoot().getFolder(new Path(attachedFileTarget));

		try {

			// The workspace lookup only decides whether to check the file system; mkdirs then
			// creates every missing directory on the path, so the writes below have a parent
			// directory.
			if (!existingfile.exists()) { // folder exists in workspace?
				File newDir = new File(attachedFileTarget); // create new
															// directory in file
															// system
				if (!newDir.exists()) {
					newDir.mkdirs();
				}
			}

			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

			// Passing true forks the runnable off the UI thread, and passing false leaves the
			// dialog without a cancel button; run blocks until the runnable ends.
			dialog.run(true, false, new IRunnableWithProgress() {

				private File tempFile;

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Downloading file", IProgressMonitor.UNKNOWN);

					try {

						String name = file.getName();
						this.tempFile = new File(attachedFileTarget, name);
						// Both paths are made canonical so that ".." and separators inside the
						// name are resolved before the comparison. For example, "../x.txt"
						// resolves to the workspace root, which is not under attachedFiles, and
						// "." resolves to the folder itself; both are rejected.
						File baseDir = new File(attachedFileTarget).getCanonicalFile();
						File targetFile = this.tempFile.getCanonicalFile();
						if (!targetFile.toPath().startsWith(baseDir.toPath()) || targetFile.equals(baseDir)) {
							throw new IOException("File name points outside of the target folder: " + name); //$NON-NLS-1$
						}

						file.storeIntoFile(this.tempFile);
						FileHelper.openFile(shell, name, this.tempFile);

					} catch (Exception e) {
						e.printStackTrace();
						// The IOException from the check above is caught here as well and
						// rewrapped; the dialog hands this RuntimeException on as an
						// InvocationTargetException.
						throw new RuntimeException(String.format("Error while saving into local file '%s': %s", //$NON-NLS-1$
								this.tempFile.getAbsoluteFile(), e.getMessage()));
					}
					// This is reached only on success, because the failure path throws first.
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			// The cause is the RuntimeException thrown in the runnable, so its formatted message
			// is what ends up here.
			throw new RuntimeException("Error opening attached file: " + e.getCause().getMessage()); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// nothing to do!
		}

	}
}

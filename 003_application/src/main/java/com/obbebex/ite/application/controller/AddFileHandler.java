/*
 * Uploads one or more local files, picked in a multi-select file dialog, into an attached-file
 * hierarchy taken from the active view. execute first finds the hierarchy. In an AttachedFileView
 * with a non-folder selected, it also asks whether to overwrite that file, and keeps the answer in
 * updateFile. It then checks that the hierarchy is modifiable, opens the dialog and calls
 * attachFiles once per chosen file under a busy cursor with progress. attachFiles reads
 * updateFile, so execute must set that field before the loop starts. Load failures end in an error
 * dialog, and the view's tree is refreshed at the end.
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

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddFileHandler extends AbstractHandler {

	/**
	 * Existing file whose name and content are overwritten by the upload; null means new files are
	 * created instead.
	 */
	private AttachedFile updateFile;

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		final StructuredSelection structuredSelection = (StructuredSelection) HandlerUtil.getCurrentSelection(event);
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		Shell shell = HandlerUtil.getActiveShell(event);
		AttachedFileHierarchy fileHierarchy = null;
		// Reset on every run, so a replacement target chosen in an earlier run is never reused.
		updateFile = null;

		if (activePart != null && activePart instanceof AttachedFileView) {
			Object firstElement = structuredSelection.getFirstElement();
			// Both answers use the view's hierarchy; answering yes also records the selected
			// element as the file to overwrite, which the cast expects to be an AttachedFile.
			if (firstElement != null && !(firstElement instanceof AttachedFolder)) {
				boolean userSelection = UserMessageFactory.openQuestionMessage(HandlerUtil.getActiveShell(event),
						"Add file",
						"Do you want to replace the selected file at the server by a new file?");

				if (userSelection) {
					fileHierarchy = ((AttachedFileView) activePart).getFileHierarchy();
					updateFile = (AttachedFile) firstElement;
				}
				else {
					fileHierarchy = ((AttachedFileView) activePart).getFileHierarchy();
				}
			}
			else {
				// With nothing selected or a folder selected, no question is asked and files are
				// always created new.
				fileHierarchy = ((AttachedFileView) activePart).getFileHierarchy();
			}
		}
		else if (activePart instanceof TestRunAttachedFileView) {
			// In a test run view, files can be added only while a test run is present and its
			// evaluation is still open; the hierarchy comes from the selected element, not from
			// the view.
			if ((((TestRunAttachedFileView) activePart).getTestRun() != null)
					&& !((TestRunAttachedFileView) activePart).getTestRun().isEvaluationClosed()) {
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

		// A null hierarchy also covers a closed evaluation or an unsupported part, but all of
		// these get the same message.
		if (fileHierarchy == null) {
			UserMessageFactory.openWarningMessage(shell, "Add File", "There is no element selected.");
			return null;
		}
		else if (fileHierarchy != null && !fileHierarchy.isHierarchyModifiable()) {
			UserMessageFactory.openWarningMessage(shell, "Add File", "The selected element is not modifiable.");
			return null;
		}

		// SWT.MULTI allows several files; open returns the path of the first one, or null when the
		// user cancels.
		FileDialog fileDialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
		String[] filterExtensions = new String[] { "*.*" };
		String[] filterNames = new String[] { "All files (*.*)" };
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterNames(filterNames);
		final String selectedFile = fileDialog.open();

		if (selectedFile == null) {
			return null;
		}

		try {
			// Copied into final locals so the anonymous runnable can capture them.
			final AttachedFileHierarchy hierarchy = fileHierarchy;
			// getFileNames holds bare names relative to getFilterPath, so each full path is
			// rebuilt below, e.g. "/data" and "a.txt" give "/data/a.txt" on Unix.
			final String[] fileNames = fileDialog.getFileNames();
			final String filterPath = fileDialog.getFilterPath();
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

					// Tracks the path being processed so that an error message names the file that
					// failed.
					String currentFile = selectedFile;
					try {
						// One unit of work per file, e.g. 3 files give 3 ticks.
						monitor.beginTask("Loading files to server...", fileNames.length);
						for (String fn : fileNames) {
							String filename = filterPath + File.separator + fn;
							currentFile = filename;
							attachFiles(structuredSelection, activePart, hierarchy, filename);
							// Cancel is checked only between files, so the current upload always
							// finishes; files already uploaded stay attached.
							if (monitor.isCanceled()) {
								throw new InterruptedException();
							}
							monitor.worked(1);
						}
					}
					catch (IOException e) {
						// The IOException is wrapped unchecked because run may not throw it; the
						// progress service then reports it as the InvocationTargetException
						// handled below.
						throw new RuntimeException(String.format("Error loading file '%s' to server: %s",
								currentFile, e.getMessage()));
					}
					finally {
						monitor.done();
					}
				}
			});
		}
		catch (InterruptedException e1) {
			// user cancel operation.
		}
		catch (InvocationTargetException e1) {
			// Only the cause's message is shown; the files processed before the failure remain in
			// the hierarchy.
			IStatus status = new Status(IStatus.ERROR, "com.obbebex.ite.application", e1.getCause().getMessage());
			ErrorDialog.openError(HandlerUtil.getActiveShell(event),
					"Add File", "Error while adding files:", status);
		}

		// Refreshed even after a cancel or a failure, because earlier files may already have been
		// uploaded.
		if (activePart != null && activePart instanceof IITETreeViewer) {
			((IITETreeViewer) activePart).updateTree();
		}

		return null;
	}

	/**
	 * Places a single file. It goes next to a selected file, into a selected folder or onto the
	 * file chosen for overwrite; otherwise it goes to the top level of the hierarchy. A path that
	 * does not exist is skipped without notice.
	 */
	private void attachFiles(StructuredSelection structuredSelection, IWorkbenchPart activePart,
			AttachedFileHierarchy fileHierarchy, String filename) throws IOException {

		if (filename != null) {
			File fileToUpload = new File(filename);
			if (structuredSelection != null && !structuredSelection.isEmpty() &&
					structuredSelection.getFirstElement() instanceof AbstractFile) {

				AttachedFolder folder = null;
				// A selected file leads to its parent folder, and a selected folder is used as the
				// target itself.
				Object obj = SelectionHelper.getSelectedObject(structuredSelection);

				if (obj != null && obj instanceof AttachedFile) {
					folder = ((AttachedFile) obj).getParent();
				}
				else if (obj instanceof AttachedFolder) {
					folder = (AttachedFolder) obj;
				}

				// The last test admits a top-level file whose parent is null; the file is then
				// created in the hierarchy itself.
				if (folder != null || updateFile != null || obj instanceof AttachedFile) {
					if (fileToUpload.exists()) {
						if (updateFile == null) {
							// beside the selected file: a file at the top level has no folder
							AttachedFile createdFile = folder != null ? folder.createFile() : fileHierarchy.createFile();
							createdFile.setName(fileToUpload.getName());
							createdFile.loadFromFile(fileToUpload);
						}
						else {
							// With several files chosen, each overwrites the same target in turn,
							// so the last file's name and content remain.
							updateFile.setName(fileToUpload.getName());
							updateFile.loadFromFile(fileToUpload);
						}
					}
				}
			}
			else {
				// Reached with an empty selection or a non-file element such as a TreeRoot; the
				// new file goes to the top level.
				if (fileToUpload.exists()) {
					AttachedFile createdFile = fileHierarchy.createFile();
					createdFile.setName(fileToUpload.getName());
					createdFile.loadFromFile(fileToUpload);
				}
			}
		}
	}
}

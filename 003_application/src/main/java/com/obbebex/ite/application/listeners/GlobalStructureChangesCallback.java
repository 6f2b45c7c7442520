/*
 * Bridges model-side commit callbacks to the Eclipse UI. Conflict questions and structure-change
 * choices run as UIJobs on the display thread while the calling thread waits on join. Answers come
 * back through the shared fields resultMap and doCommit, which the job writes and the caller reads
 * after join. Progress reports go to an optional monitor from setMonitor, and a new title restarts
 * its task.
 */
package com.obbebex.ite.application.listeners;

import com.obbebex.helper.commons.helper.UserMessageFactory;
import com.obbebex.ite.application.dialog.CommitCallBackDialog;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.document.CommitConflictCallback;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class GlobalStructureChangesCallback implements CommitConflictCallback, ProgressCallback {

	private Shell shell;

	public GlobalStructureChangesCallback(Shell shell) {
		this.shell = shell;
	}

	boolean doCommit = false;
	Map<StructureChangesCallback.StructureChange, Boolean> resultMap = null;

	private IProgressMonitor monitor;
	private String lastTitle;

	public Map<StructureChangesCallback.StructureChange, Boolean> handleStructureChanges(
			final List<? extends StructureChangesCallback.StructureChange> structureChanges) {
		System.out.println("structureChanges=" + structureChanges);
		UIJob j = new UIJob("Handle conflict") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				CommitCallBackDialog dlg = new CommitCallBackDialog(shell,
						"", structureChanges);
				if (dlg.open() == Dialog.OK) {
					resultMap = dlg.getResultMap();
				} else {
					resultMap = null;
				}
				return Status.OK_STATUS;
			}
		};
		j.schedule();
		try {
			j.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Null means the dialog was cancelled, and null is returned; otherwise every value is
		// flipped, so a change the dialog reported as true comes back as false.
		if (resultMap != null) {
			for (StructureChangesCallback.StructureChange c : resultMap.keySet()) {
				// invert each selected value
				resultMap.put(c, !resultMap.get(c));
			}
		}

		return resultMap;
	}

	public boolean abortOnServerChanges(final int outOfDateElements,
			final int conflictElements, final int serverNewElements,
			final int serverDeleteElements) {
		// With zero conflict elements no dialog runs, and this default makes the method return
		// false, meaning carry on with the commit.
		doCommit = true;
		if (conflictElements > 0) {
			UIJob job = new UIJob("Commit Changes") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					String message = "There are "
							+ (conflictElements > 0 ? conflictElements
									+ " elements in conflict status" : ").");
					doCommit = UserMessageFactory
							.openQuestionMessage(
									shell,
									"Commit Changes",
									message
											+ " Do you want to continue with the commit process?");
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			try {
				job.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// True tells the caller to abort, which happens only when the user answered no.
		return !doCommit;
	}

	@Override
	public void updateProgress(String title, int currentCount, int maximumCount) {
		// Only a non-null title that differs from the last one starts a new task; a null or
		// repeated title counts as one unit of work. Titles A, A, B give beginTask(A), worked(1),
		// then done and beginTask(B).
		boolean newJob = ((lastTitle == null && title != null) || ((lastTitle != null
				&& title != null && !lastTitle.equals(title))));
		if (monitor != null) {

			if (newJob) {
				monitor.done();
				lastTitle = title;
				monitor.beginTask(title, maximumCount);
				monitor.subTask(title);
				monitor.worked(0);
			} else {
				monitor.worked(1);
			}
		}
	}

	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;

	}

	public IProgressMonitor getMonitor() {
		return monitor;
	}

}

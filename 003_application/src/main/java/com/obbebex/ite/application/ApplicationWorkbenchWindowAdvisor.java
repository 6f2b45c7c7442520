/*
 * Configures the main workbench window: before it opens, it sets the size, the trim bars and a
 * title built from the open server connection; after it opens, it closes the activator's dummy
 * shell, starts background jobs and opens any element named on the command line. Each active
 * history preload from the activator is tracked by a ProgressJob, which polls its future and sends
 * progress to a GlobalStructureChangesCallback bound to the window shell. Closing or disposing the
 * window resets the login registry.
 */
package com.obbebex.ite.application;

import com.obbebex.ite.application.helper.FileServer;
import com.obbebex.ite.application.helper.LoginHelper;
import com.obbebex.ite.application.helper.PreloadHelper;
import com.obbebex.ite.application.helper.ProjectHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.application.listeners.GlobalStructureChangesCallback;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ui.commons.UI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ide.EditorAreaDropAdapter;

public class ApplicationWorkbenchWindowAdvisor extends
		WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}
	
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(1300, 800));
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		// The login and refresh status items stand in the bottom trim before the status line,
		// placed there by plugin.xml (toolbar:org.eclipse.ui.trim.status?before=org.eclipse.ui.StatusLine).
		configurer.setShowProgressIndicator(true);
		configurer.setShowPerspectiveBar(true);
		
		// The title depends on how far the connection state goes: with no service it is just
		// "ITE", with a service but no open connection it adds the project name, and with a
		// connection it also adds host, port and the client and server versions.
		ServerService service = ServiceHelper.getServerService();
		if(service != null) {
			ServerConnection conn = service.getOpenConnection();
			
			if(conn != null) {
				StringBuilder title = new StringBuilder();
				title.append("ITE").
					append(" | Project: ").append(
							ProjectHelper.getInstance().getCurrentProjectName())
					.append(" | ").
					append("connected to server \"").append(conn.getHostName())
					.append(":").append(conn.getHostPort()).append("\"")
					.append(" | (client v").append(System.getProperty("clientVersion")).append("/ server v")
					.append(conn.getServerVersionNumber()).append(")");
				configurer.setTitle(title.toString());
				
				configurer.configureEditorAreaDropListener(new EditorAreaDropAdapter(configurer.getWindow()));
        		configurer.addEditorAreaTransfer(TextTransfer.getInstance());
			} else {
				StringBuilder title = new StringBuilder()
					.append("ITE")
					.append(" | Project:").append(
							ProjectHelper.getInstance().getCurrentProjectName());
						
				configurer.setTitle(title.toString());
			}
		} else {
			StringBuilder title = new StringBuilder()
				.append("ITE");
			
			configurer.setTitle(title.toString());
		}
		
		// Every branch reaches this point, so the editor area accepts text drops whether or not a
		// server connection exists.
		configurer.configureEditorAreaDropListener(new EditorAreaDropAdapter(configurer.getWindow()));
		configurer.addEditorAreaTransfer(TextTransfer.getInstance());
		
	}
	
	@Override
	public void postWindowOpen() {
		// The dummy shell is closed only if the activator still holds one, and this happens before
		// the rest of the post-open work.
		if(Activator.getDefault().getDummyShell()!=null) {
			Activator.getDefault().getDummyShell().close();
		}
		super.postWindowOpen();
		
		// A null list means no preloads were recorded, so no sync job or error dialog is created.
		final List<? extends PreloadHelper.PreloadFuture> history = Activator.getDefault().getPreloadJobs();
		if(history != null) {
			final Shell shell = getWindowConfigurer().getWindow().getShell(); 
			MultiStatus info = new MultiStatus("com.obbebex.ite.application", IStatus.INFO, "Errors during processing.", null);
			
			try {				
					// The outer job only creates and schedules one ProgressJob per future that is
					// both active and a history preload, then returns at once without waiting for
					// them.
					Job j = new Job("Sync data"){
						@Override 
						protected IStatus run(IProgressMonitor monitor) {
							for (PreloadHelper.PreloadFuture j : history) {
								if(j.isActive() && j.isHistoryPreload()) {
									ProgressJob j2 = new ProgressJob(j.getPreloadName(),j, shell);
									j2.schedule();
								}
							}
							
							return Status.OK_STATUS;
						}
					};
					j.schedule();
			 } catch (Throwable e) {
				 info.add(new Status(IStatus.INFO, "com.obbebex.ite.application", IStatus.INFO, e.getMessage(), e));
		     }
			// The MultiStatus starts at OK severity and only rises when an INFO child is added, so
			// the dialog appears only if creating or scheduling the job threw; failures inside its
			// run method are not collected here.
			if (!info.isOK()) {
				 ErrorDialog.openError(shell, "Sync Data","Following errors occured", info);
			}
		}
		
		// Scheduled as a job, so the user lookup runs in the background after the window has
		// opened.
		Job j = new Job("Loading users list...") {
			protected IStatus run(IProgressMonitor monitor) {
				ServiceHelper.getUserService().findUser("Schnuffi");
				
				return Status.OK_STATUS;
			};
		};
		j.schedule();
		
		/**
		 * Try to open element given on command line
		 */
		Object elementToOpen = null;
		try {
			// A null result means no element was given, and nothing is opened.
			elementToOpen = FileServer.getInstance().getLastElementToOpen();
			if(elementToOpen != null) {
				FileServer.getInstance().changeToPerspective(elementToOpen,
						UI.getWorkbench(),
						UI.getActiveWorkbenchWindow(),
						UI.getActivePage());
			}
		} catch (Exception e) {
			// The name stays empty for elements other than TestCase or TestRun, and also when the
			// lookup itself threw before an element was assigned.
			String name = "";
			
			if(elementToOpen instanceof TestCase)
				name = ((TestCase) elementToOpen).getName();
			else if(elementToOpen instanceof TestRun)
				name = ((TestRun) elementToOpen).getName();
			
			
			IStatus status = new Status(IStatus.ERROR, "com.obbebex.ite.application", e.getMessage());
			ErrorDialog.openError(UI.getShell(), 
					"Open Element",
					"Failed to open the element given on command line: " + name,
					status);
		}
	}
	
	class ProgressJob extends Job {
		PreloadHelper.PreloadFuture preloadFuture;
		private GlobalStructureChangesCallback internalCallBack;
		
		/**
		 * The callback is registered on the future here, before scheduling; it gets its progress
		 * monitor only when run starts.
		 */
		public ProgressJob(String name,PreloadHelper.PreloadFuture preloadFuture, Shell shell) {
			super(name);
			this.preloadFuture = preloadFuture;
			
			internalCallBack = new GlobalStructureChangesCallback(shell);
			preloadFuture.setProgressCallback(internalCallBack);
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			internalCallBack.setMonitor(monitor);
			
			boolean goOn = true;
			
			 // Polls every 50 ms until the preload future reports inactive or the job is
			 // cancelled. An interrupt skips the check, so the loop just sleeps again.
			 while(goOn) {
				try {
					// The flag defaults to false, so any poll that finds the future inactive ends
					// the loop. For example, active, active, then inactive gives two more sleeps
					// and then an exit.
					boolean isActive = false;
					Thread.sleep(50);
					if(preloadFuture.isActive()) {
						isActive = true;
					} else if(preloadFuture.isHistoryPreload()) {
						isActive = false;
					}
					
					// A cancel request also stops the loop, even while the future is still active.
					goOn = isActive && !monitor.isCanceled();
				} catch (InterruptedException e) {}
				
			}
			 monitor.done();
			 
			// The cancel flag is read after done, so a job that was cancelled reports
			// CANCEL_STATUS even though the future may still be running.
			return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
		}
	}
	
	/**
	 * postWindowClose also resets the login registry, so the reset runs on whichever of the two
	 * the workbench calls.
	 */
	public void dispose() {
		LoginHelper.resetRegistry();
	}

	@Override
	public void postWindowClose() {
		LoginHelper.resetRegistry();
	}
}

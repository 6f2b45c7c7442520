/*
 * Refreshes document models and navigation views in the workbench. updateDocuments syncs the
 * requirement and test case models inside a forked, non-cancellable progress dialog and shows any
 * failures in one error dialog. The updateNavigationViews overloads delegate to the RefreshService
 * from ServiceHelper. The XXX variants find fixed view ids on the active page and refresh each
 * tree viewer directly. The no-argument XXX variant calls updateDocuments first, so the views are
 * refreshed after the model sync.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.application.listeners.GlobalStructureChangesCallback;
import com.obbebex.ite.ui.views.IITETreeViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Provides methods for updating views.
 */
public class ViewRefreshHelper
{
	/**
	 * Refreshes the requirement and test case document models with a progress dialog.
	 * Errors are collected in a multi status and shown in an error dialog.
	 */
	public static void updateDocuments()
	{
		// Gathers failures from both the worker and the dialog call. Children are added with INFO
		// severity, which still makes isOK() false, so any caught Throwable leads to the error
		// dialog.
		final MultiStatus info = new MultiStatus("com.obbebex.ite.application", 1, "Errors during processing.", null);
		
		Display d = PlatformUI.getWorkbench().getDisplay();
		if (d != null)
		{
			// getActiveShell is null when no shell of this display is active. The value is used as
			// the parent of the progress dialog, the callback and the error dialog.
			final Shell shell = d.getActiveShell();
			
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

			try
			{
				// With fork true the runnable runs outside the UI thread, and with cancelable
				// false there is no cancel button; run returns only after the runnable ends.
				dialog.run(true, false, new IRunnableWithProgress(){
					@Override
					public void run(IProgressMonitor monitor)
					{
						// Set total amount of work to infinite
			            monitor.beginTask("Sync data in local workspace with the ITE server. This may take a moment.", IProgressMonitor.UNKNOWN);
			            
			            try
						{
			            	// One callback is shared by both model refreshes. The requirement
			            	// documents are refreshed before the test case documents.
			            	GlobalStructureChangesCallback callback = new GlobalStructureChangesCallback(shell);
			            	RefreshHelper.refreshRequirementDocumentsModel(callback);
			            	// The refresh list is cleared only if both refreshes finish. A
			            	// Throwable from either skips the clear and is recorded instead.
			            	RefreshHelper.refreshTestCaseDocumentsModel(callback);
			            	
			            	// clear the refresh list of the RefreshHelper
			            	RefreshHelper.getInstance().clearRefreshList();
			            	
			            } catch (Throwable t) {
			            	t.printStackTrace();
			            	// Added from the worker thread; info is read only after dialog.run has
			            	// returned.
			            	info.add(new Status(IStatus.INFO, "com.obbebex.ite.application", IStatus.INFO, t.getMessage(), t));
						}
			            
			            // Tell the monitor that the work is done.
			            monitor.done();
					}
				});
			} catch (Throwable e)
			{
				// Catches what dialog.run itself throws; failures inside the runnable were already
				// caught there.
				e.printStackTrace();
				info.add(new Status(IStatus.INFO, "com.obbebex.ite.application", IStatus.INFO, e.getMessage(), e));
			}
			
			if (!info.isOK())
			{
				try
				{
					ErrorDialog.openError(shell, "Refresh Data", "Some items could not be refreshed due to internal errors.", info);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void updateNavigationViews() {
		// No view ids are given here; the choice of what to refresh is left to RefreshService,
		// with both flags false.
		ServiceHelper.getRefreshService().doRefresh(false, false);
	}

	public static void updateNavigationViews(Object data) {
		// Limited to the three requirement and test data explorers; data is passed on with the ids
		// so that only this element is refreshed.
		List<String> viewIds = new ArrayList<String>();
        viewIds.add("com.obbebex.ite.perspective.requirement.RQMTExplorerView");
        viewIds.add("com.obbebex.ite.perspective.testcase.TestDataExplorerView");
        viewIds.add("com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView");
        ServiceHelper.getRefreshService().doRefresh(data, viewIds);
	}
	
	public static void updateNavigationViewsXXX()
	{
		updateDocuments();
		
		// getActiveWorkbenchWindow is null off the UI thread, so this method belongs on the UI
		// thread.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();

		List<String> viewIds = new ArrayList<String>();
		viewIds.add("com.obbebex.ite.perspective.requirement.RQMTExplorerView");
		viewIds.add("com.obbebex.ite.perspective.testcase.TestDataExplorerView");
		viewIds.add("com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView");
		viewIds.add("com.obbebex.ite.perspective.testcase.views.CampaignExplorer");
		viewIds.add("com.obbebex.ite.ui.application.TestMeansView");
		viewIds.add("com.obbebex.ite.perspective.testexecution.ReportsExplorerView");
		viewIds.add("com.obbebex.ite.perspective.testcase.views.InitialConditionsSetView");
		viewIds.add("com.obbebex.ite.ui.commons.SuspiciousInformationView");
		

		for(String id : viewIds)
		{
			// findView is null for views not open in this page; those are skipped.
			IViewPart view = page.findView(id);
			if(view != null)
			{
				if(view instanceof IITETreeViewer)
				{
					try
					{
						// Four views get refresh(null) on the IITETreeViewer itself.
						// SuspiciousInformationView is left alone. The other three refresh their
						// JFace TreeViewer directly.
						if (id.equals("com.obbebex.ite.ui.application.TestMeansView") || 
							id.equals("com.obbebex.ite.perspective.testexecution.ReportsExplorerView") ||
							id.equals("com.obbebex.ite.perspective.testcase.views.CampaignExplorer") ||
							id.equals("com.obbebex.ite.perspective.testcase.views.InitialConditionsSetView"))
						{
							((IITETreeViewer)view).refresh(null);
						}
						else if (id.equals("com.obbebex.ite.ui.commons.SuspiciousInformationView")) {
							//don't do anything
						}
						else
						{
							((IITETreeViewer)view).getTreeViewer().refresh();
						}
						
					} catch (Throwable t)
					{
						// A failure in one view is printed, and the loop goes on to the next id.
						t.printStackTrace();
					}
				}
			}
		}
	}
	
	public static void updateNavigationViewsXXX(Object data)
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();

		List<String> viewIds = new ArrayList<String>();
		viewIds.add("com.obbebex.ite.perspective.requirement.RQMTExplorerView");
		viewIds.add("com.obbebex.ite.perspective.testcase.TestDataExplorerView");
		viewIds.add("com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView");

		for(String id : viewIds)
		{
			IViewPart view = page.findView(id);
			if(view != null)
			{
				// TreeViewer.refresh(data) refreshes only that element and what lies below it; an
				// element not shown in the tree leaves the viewer unchanged.
				if(view instanceof IITETreeViewer)
				{
					try
					{
						((IITETreeViewer)view).getTreeViewer().refresh(data);
					} catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
		}
	}
}

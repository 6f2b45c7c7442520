/*
 * Runs the project-selection dialog from the workbench and, when the dialog confirms a choice and
 * a server service is available, brings the active window in line with the chosen project. If the
 * current project object changed, every page of the active window closes its editors and the
 * requirement editor view. Afterwards a refresh is run and the window title is rebuilt from the
 * current project name and the open server connection, if there is one.
 */
package com.obbebex.ite.application;

import com.obbebex.ite.application.helper.ProjectHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SelectProjectAction extends Action {

	/**
	 * The window argument is not kept; the action reads the active workbench window when it runs.
	 */
	SelectProjectAction(String name, IWorkbenchWindow window) {
		super(name);
		setId("com.obbebex.ite.application.selectProject"); //$NON-NLS-1$
		setActionDefinitionId("com.obbebex.ite.application.selectProject");
		setImageDescriptor(Activator.getMyPluginImgReg().getDescriptor("chapter.gif"));
	}
	
	@Override
	public void run()
	{
		// Kept so that, after the dialog, a change of project can be detected by comparing object
		// identity.
		Project oldProject = ProjectHelper.getInsstance().getCurrentProject();

		/**
		 * Import a new project.
		 */
		if(ProjectHelper.getInsstance().showProjectDialog(false, Activator.isLocalLogin(), Display.getCurrent().getActiveShell()))
		{
			
			ServerService serverService = ServiceHelper.getServerService();
			// Without a server service, nothing after a confirmed dialog runs: editors stay open
			// and the title is not changed.
			if(serverService != null)
			{
				ServerConnection connection = serverService.getOpenConnection();

				IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				Project currentProject = ProjectHelper.getInsstance().getCurrentProject();
				
				// Compares references, so choosing the same project object again leaves editors
				// open, while a different instance closes them.
				if(oldProject != currentProject) {
				    IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
				    if(pages != null) {
				        for(IWorkbenchPage page: pages) {
				        // The true argument asks each editor to save before closing, so the user
				        // may be prompted about unsaved changes.
				        page.closeAllEditors(true);
				        /*
				         * close rqmt view.
				         */
	                       IViewReference findView = page.findViewReference("com.obbebex.ite.perspective.requirement.RQMTEditor");
	                       if(findView != null) {
	                           page.hideView( findView );
	                       }
	                    }
				    }
				}

				ServiceHelper.getRefreshService().doRefresh(false, true);
				String text = null;
				try {
				    // Boolean.parseBoolean is true only for "true" in any case; any other value,
				    // or an error here, leaves text null so the default title below is used.
				    boolean tessyAble = Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"));
				    if(tessyAble) {
			            text = "Tessy | "+"Project: " + ProjectHelper.getInsstance().getCurrentProjectName();
				    }
				} catch( Throwable t) {
				}
				if(text == null) {
				    // For project "P" with a connection to host "h" on port 8080 the title
				    // becomes: ITE  | Project: P | connected to server "h:8080"; with no open
				    // connection the server part is left out.
				    text = "ITE "+" | " + "Project: " + ProjectHelper.getInsstance().getCurrentProjectName() + (connection == null ? "" : " | " + "connected to server \"" + connection.getHostName()+":"+ connection.getHostPort() + "\"");
				}
				win.getShell().setText(text );
			}
			
		}
	}

}

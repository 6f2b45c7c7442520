package com.obbebex.ite.application;

import com.obbebex.ite.application.helper.FileServer;
import com.obbebex.ite.application.helper.ProjectHelper;

import java.util.Map;
import java.util.prefs.Preferences;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;

/**
 * This class controls all aspects of the application's execution
 */
public class ITEApplication implements IApplication {

    @Override
    public Object start(final IApplicationContext context) {

        Display display = PlatformUI.createDisplay();

        /**
         * Check if an file should be opened.
         */
        String fileToOpen = null;
        // The finally block disposes the display on every exit path, including the early EXIT_OK
        // after the file is handed to another instance.
        try {
            Map<?, ?> args = context.getArguments();
            // The cast assumes the launcher stores the arguments as a String[]; the value is null
            // when none were passed.
            String[] appArgs = (String[]) args.get(IApplicationContext.APPLICATION_ARGS);

            if (appArgs != null) {
                // The match is case-insensitive, and the last argument ending in .vir wins, so
                // "a.vir B.VIR" opens B.VIR.
                for (String s : appArgs) {
                    if (s.toLowerCase().endsWith(".vir")) {
                        fileToOpen = s;
                    }
                }
            }

            /**
             * Check if the file interface is enabled.
             */
            boolean isFileServerInterfaceEnabled = Boolean.parseBoolean(System.getProperty("enableFileServerInterface", "false"));

            /**
             * If an file should be opened. And the file interface is enabled.
             */
            if(isFileServerInterfaceEnabled && fileToOpen != null) {
                /*
                 * Check if the server interface is already running on an other instance.
                 * If yes send the file to this running instance.
                 */
                if(FileServer.isRunning()) {
                    /* send the considered file to the running instance */
                    FileServer.sendMessage(fileToOpen);
                    /* exit this instance. */
                    return IApplication.EXIT_OK;
                }
                /*
                 * If here then no instance running. So start the interface.
                 */
                else {
                    // If the server fails to start, the stored ServerPort is reset to 0 and the
                    // file is still processed below.
                    try {
                        FileServer.getInstance().start();
                    } catch (Exception e) {
                        /*
                         * reset counter to 0.
                         */
                        Preferences.userRoot().node("Obbebex/ITE/iteclient").putInt("ServerPort", 0);
                    }
                    // This runs whether or not start() succeeded.
                    FileServer.getInstance().processFile(fileToOpen);
                }
            }
            // A program started with the interface on and no file takes the files of later starts.
            else if (isFileServerInterfaceEnabled && !FileServer.isRunning()) {
                FileServer.getInstance().start();
            }

            // No project was opened (see Activator.start): the program ends.
            if (ProjectHelper.getInstance().getCurrentProject() == null) {
                return IApplication.EXIT_OK;
            }

            
            // This blocks until the workbench closes.
            int returnCode = PlatformUI.createAndRunWorkbench(display,
                    new ApplicationWorkbenchAdvisor());

            // A workbench restart request is passed on to the launcher as EXIT_RESTART.
            if (returnCode == PlatformUI.RETURN_RESTART) {
                return IApplication.EXIT_RESTART;
            }
            return IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    @Override
    public void stop() {
        // Only the first instance clears ServerPort and shuts down the file server, so secondary
        // instances leave the running server alone.
        if(Activator.getDefault().isFirstInstance()) {
            /*
             * reset counter to 0.
             */
            Preferences.userRoot().node("Obbebex/ITE/iteclient").putInt("ServerPort", 0);
            FileServer.getInstance().exit();
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null)
            return;
        final Display display = workbench.getDisplay();
        // workbench.close() must run on the UI thread, and the display may already be disposed by
        // the time the runnable executes.
        display.syncExec(new Runnable() {
            public void run() {
                if (!display.isDisposed())
                    workbench.close();
            }
        });
    }

    /**
     * Switch to an perspective
     *
     * @param perspective_id
     */
    public static void showPerspective(String perspective_id)
    {
        IPerspectiveRegistry perspectiveRegistry = WorkbenchPlugin
                .getDefault().getPerspectiveRegistry();
        PerspectiveDescriptor perspDescr = (PerspectiveDescriptor) perspectiveRegistry
                .findPerspectiveWithId(perspective_id);

        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
        // An unknown id or no active window leaves the perspective unchanged.
        if ((activeWindow != null) && (perspDescr != null))
        {
            activeWindow.getActivePage().setPerspective(perspDescr);
            activeWindow = workbench.getActiveWorkbenchWindow();
        }
        return;
    }

}

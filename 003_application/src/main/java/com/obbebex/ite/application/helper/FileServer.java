package com.obbebex.ite.application.helper;

import com.obbebex.ite.execution.api.EvaluationResult;
import com.obbebex.ite.execution.api.EvaluationResultVersionMetaData;
import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.execution.api.ExecutionResultVersionMetaData;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.ui.views.ITEDocumentTreeView;
import com.obbebex.ui.commons.UI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class FileServer
{
	private final ServerSocket fServerSocket;
	private Thread fThread;
	
	// storage for the last element passed via command line
	private Object lastElementToOpen = null;             
	
	// the file to open (if it was received before the client is running)
	private String fileToOpen;
	
	// indicate if application is ready to process the received file 
	private boolean isApplicationReady = false;
	
	////////////////////////////////////////////////////////////////////////////////////////////
	
	private static volatile FileServer instance;

	private FileServer()
	{
		super();
		try
		{
			// Port 0 lets the system pick a free port, and binding to loopback means only local
			// processes can connect. The chosen port is stored in the user preferences so another
			// process can find it through sendMessage.
			this.fServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			
			// register port
			Preferences.userRoot().node("Obbebex/ITE/iteclient").putInt("ServerPort", this.fServerSocket.getLocalPort());
			// written at once, so that a program started right after this one finds the port
			Preferences.userRoot().node("Obbebex/ITE/iteclient").flush();

			// write to stdout to find out the port if preferences are not working
			System.out.println("Port " + this.fServerSocket.getLocalPort());
			
		} catch (Throwable t)
		{
			// Any failure, including from the preferences store, makes construction fail;
			// getInstance then leaves instance null and the next call tries again.
			throw new RuntimeException(t.getMessage());
		}
	}

	/**
	 * Returns the singleton instance.
	 * <p>
	 * {@link #start()} needs to be called separately.
	 * 
	 * @return the instance
	 */
	public static FileServer getInstance()
	{
		// Once created, the instance is returned without locking; the check inside the lock makes
		// sure only one server socket is opened.
		if (instance != null)
			return instance;

		synchronized (FileServer.class)
		{
			if (instance == null)
				instance = new FileServer();
			return instance;
		}
	}

	/**
	 * Returns whether the server is running or not.
	 * 
	 * @return boolean {@code TRUE} if the server is running
	 */
	public static boolean isRunning()
	{
		// A stored port of 0 counts as no server. This reads only the preference; it does not
		// check that a socket is listening.
		int port = Preferences.userRoot().node("Obbebex/ITE/iteclient").getInt("ServerPort", 0);
		if (port != 0)
			return true;
		else
			return false;
	}

	/**
	 * Sends the given message to the server.
	 * 
	 * @param message
	 *            SMFILENAME Message
	 */
	public synchronized static void sendMessage(String message)
	{
		// get the port number from the preferences
		int port = Preferences.userRoot().node("Obbebex/ITE/iteclient").getInt("ServerPort", 0);
		
		try
		{
			// With no stored port, port is 0 and the connect fails, which surfaces as a
			// RuntimeException.
			Socket openSocket = new Socket(InetAddress.getLoopbackAddress(), port);
			try
			{
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(openSocket.getOutputStream()));
				// Protocol: a "FILE" line, then the filename on the next line. The server matches the
				// command case-insensitively.
				writer.write("FILE" + "\n");
				writer.write(message + "\n");
				writer.flush();
			} finally
			{
				openSocket.close();
			}
		} catch (Throwable t)
		{
			throw new RuntimeException("Failed to send message: " + t.getMessage());
		}
	}

	/**
	 * Starts the server.
	 */
	public void start()
	{
		this.fThread = new Thread("File Server")
		{
			public void run()
			{
				// One connection is handled at a time; a failure on one connection is printed and
				// the loop goes on accepting.
				while (!FileServer.this.fServerSocket.isClosed())
				{
					Socket socket = null;
					try
					{
						socket = FileServer.this.fServerSocket.accept();
						BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						String cmd = reader.readLine();
						// cmd is null if the client closes before sending a line; any other
						// command is ignored and the socket closed.
						if ((cmd != null) && (cmd.toUpperCase().equals("FILE")))
						{
							// message is null if no second line arrives.
							String message = reader.readLine();
							processFile(message);
							// The running program shows the element at once (a file given at the
							// start is shown when the window opens).
							if (isApplicationReady) {
								PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
									public void run() {
										Object element = getLastElementToOpen();
										if (element != null)
											changeToPerspective(element, UI.getWorkbench(), UI.getActiveWorkbenchWindow(), UI.getActivePage());
									}
								});
							}
						}
						socket.close();
					}
					catch (Throwable t)
					{
						t.printStackTrace();
						if (socket != null)
						{
							try
							{
								socket.close();
							} catch (Throwable e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		
		this.fThread.start();
	}

	/**
	 * Close the server.
	 */
	public void exit()
	{
		if (this.fThread != null)
			this.fThread.interrupt();
		try
		{
			this.fServerSocket.close();
			Preferences.userRoot().node("Obbebex/ITE/iteclient").remove("ServerPort");
			Preferences.userRoot().node("Obbebex/ITE/iteclient").flush();
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/* Processes a file */
	public synchronized void processFile(String smFilename)
	{
		System.out.println("FILE '" + smFilename + "'");
		// Before the application is ready, only the latest filename is kept, and an earlier
		// pending one is overwritten.
		if(isApplicationReady == true)
		{
			Map<String, Long> iFileInfos = com.obbebex.ite.application.helper.SMFileHelper.getSMFileInfos(smFilename); 
			if(iFileInfos != null)
			{
				Object iObject = null;
				try
				{
					IdServiceRegister iServiceRegister = ServiceHelper.getIdServiceRegister();
					Long iProjectId = iFileInfos.get("projectId");
					// Evaluation result wins over execution result, which wins over procedure; an
					// absent key or -1 means not set.
					if(iFileInfos.get("evaluationresultid") != null && iFileInfos.get("evaluationresultid") != -1)
					{
						// test run evaluation result
						Long iId = iFileInfos.get("evaluationresultid"); // evaluation result id as handle
						Long iVersionId = iFileInfos.get("evaluationresultversionid"); // version of the evaluation result
						EvaluationResult iEvalResult = iServiceRegister.getVersionIdService(com.obbebex.ite.execution.api.EvaluationResult.class).getVersion(iProjectId, iId, iVersionId);
						if(iEvalResult != null)
						{
							EvaluationResultVersionMetaData iMetaData = iEvalResult.getVersionMetaData();
							TestRun iTestRun = iEvalResult.getTestRun();
							if(iTestRun != null)
							{
								// The test run is opened at the version given by the result's
								// metadata, not the result itself.
								iObject = (Object)iTestRun.getVersion(iMetaData);								
							}							
						}
					}
					else if(iFileInfos.get("executionresultid") != null && iFileInfos.get("executionresultid") != -1)
					{
						// test run execution result
						Long iId = iFileInfos.get("executionresultid"); // execution result id as handle
						Long iVersionId = iFileInfos.get("executionresultversionid"); // version of the execution result
						ExecutionResult iExecResult = iServiceRegister.getVersionIdService(com.obbebex.ite.execution.api.ExecutionResult.class).getVersion(iProjectId, iId, iVersionId);
						if(iExecResult != null)
						{
							ExecutionResultVersionMetaData iMetaData = iExecResult.getVersionMetaData();
							TestRun iTestRun = iExecResult.getTestRun();
							if(iTestRun != null)
							{
								iObject = (Object)iTestRun.getVersion(iMetaData);								
							}							
						}
					}
					else if(iFileInfos.get("procedureid") != null && iFileInfos.get("procedureid") != -1)
					{
						// procedure
						Long iId = iFileInfos.get("procedureid");
						Long iVersionId = iFileInfos.get("procedureversionid");
						Procedure iProcedure = iServiceRegister.getVersionIdService(com.obbebex.ite.procedure.api.Procedure.class).getVersion(iProjectId, iId, iVersionId);
						// A found procedure is replaced by its test case; if not found, the
						// element stays null.
						iObject = (Object)iProcedure;
						if(iProcedure != null)
						{
							// get test case
							iObject = (Object)ServiceHelper.getTestCaseService().getTestCase(iProcedure);
						}
					}				
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}		
				// Assigned even when nothing resolved, so a previous element is replaced by null.
				lastElementToOpen = iObject;
			}
		}
		else
		{
			fileToOpen = smFilename;
		}
	}

	/**
	 * Get the last element to open. It is guaranteed that all services are
	 * running if this method is called.
	 * 
	 * @return Object to open
	 */
	public synchronized Object getLastElementToOpen()
	{
		// Must be set before replaying the deferred file, or processFile would only store it
		// again.
		this.isApplicationReady = true;

		if (fileToOpen != null)
		{
			this.processFile(fileToOpen);
			// Cleared so later calls do not resolve the same file again.
			this.fileToOpen = null;
		}
		return lastElementToOpen;
	}

	/**
	 * Changes the perspective to the perspective that is matching the given
	 * element
	 * 
	 * @param o
	 *            passes element
	 * @param fWorkbench
	 *            workbench
	 * @param fWorkbenchWindow
	 *            workbench window
	 * @param fActivePage
	 *            active page
	 */
	public synchronized void changeToPerspective(Object o, final IWorkbench fWorkbench, IWorkbenchWindow fWorkbenchWindow,
			final IWorkbenchPage fActivePage)
	{

		final Object obj = o;

		// Perspective and view changes must run on the UI thread, so they go through a UIJob.
		UIJob job = new UIJob("Select element passed via command line")
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{

				// Only test cases and test runs switch perspective; any other element, including
				// null, changes nothing.
				if (obj instanceof TestCase)
				{
					IPerspectiveRegistry reg = fWorkbench.getPerspectiveRegistry();
					IPerspectiveDescriptor iPerspective = reg
							.findPerspectiveWithId("com.obbebex.ite.perspective.testcase.Perspective");

					if (iPerspective != null)
					{
						fActivePage.setPerspective(iPerspective);						
					}
				} 
				else if (obj instanceof TestRun)
				{
					IPerspectiveRegistry reg = fWorkbench.getPerspectiveRegistry();
					IPerspectiveDescriptor iPerspective = reg
							.findPerspectiveWithId("com.obbebex.ite.perspective.testexecution.Perspective");

					if (iPerspective != null)
					{
						fActivePage.setPerspective(iPerspective);
					}
				}

				if (obj instanceof TestRun || obj instanceof TestCase)
				{
					IViewPart iView = null;
					try
					{
						iView = UI.findView("com.obbebex.ite.perspective.testcase.TestDataExplorerView");
					}
					catch(Throwable t)
					{
						t.printStackTrace();
					}
					if(iView != null)
					{
						// The view is only brought to the top when it is not already the active
						// part.
						if(UI.getActivePart() != iView)
						{
							fActivePage.bringToTop(iView);
						}
						((ITEDocumentTreeView)iView).select(obj);   						
					}
				}
				return Status.OK_STATUS;
			}
		};

		job.schedule();
		
		// The job uses its own captured reference, so clearing here does not affect it;
		// getLastElementToOpen then returns null until a new file arrives.
		lastElementToOpen = null;
	}

}

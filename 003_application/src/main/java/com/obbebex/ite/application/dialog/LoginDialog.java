/*
 * Shows a login dialog that collects a user id, password, server address and workspace directory,
 * checks them as they are typed, and then either logs into a server or opens local projects.
 * Remembered values are loaded from Java user preferences once the button bar exists. Each edit
 * reruns checkInputs, which copies the trimmed texts into the fields the button handlers read.
 * Both action buttons first check or create the workspace directory and its marker file, bind the
 * Eclipse instance location to it and initialise the workspace service. The server button then
 * logs in, and preferences are saved only after success.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.ite.application.Activator;
import com.obbebex.ite.application.helper.BundleContextHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.application.helper.WorkspaceService;
import com.obbebex.ite.common.util.stringconversion.CollectionConverter;
import com.obbebex.ite.common.util.stringconversion.MapConverter;
import com.obbebex.ite.common.util.stringconversion.StringConverter;
import com.obbebex.ite.model.common.api.service.WorkspaceLocationService;
import com.obbebex.ite.model.server.api.ConnectException;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;

import java.io.File;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.BundleContext;

public class LoginDialog extends TitleAreaDialog {
	/**
	 * Name of the marker file that turns a directory into a workspace; checkWorkspaceDirectory and
	 * checkAndCreateWorkspaceRoot test for it and create it.
	 */
	public final static String WS_IDENTIFIER = ".ite_workspace";
	/**
	 * Every preference key starts with getIdentifier(), so a different wsIdentifier system
	 * property keeps its own remembered values; with the property unset this key is
	 * "ite_lastLoginuser".
	 */
	private final static String _KeyLastLoginUser = getIdentifier() + "_lastLoginuser";
	private final static String _KeyLastServerWorkspaceList = getIdentifier() + "_lastLoginServerWorkspaceList";
	private final static String _KeyLastServer = getIdentifier() + "_lastLoginServer";
	private final static String _KeyLastWorkspace = getIdentifier() + "_lastWorkspace";
	private final static String _KeyLastUsedWorkspaces = getIdentifier() + "_wsLastUsedWorkspaces";
	/**
	 * One preferences node, taken from this class's package and shared by all dialog instances.
	 */
	private static Preferences _preferences = Preferences.userNodeForPackage(LoginDialog.class);
	private static final String _StrInfo = "Please select a directory that will be the workspace root";

	private Combo _Nw_WorkspacePathCombo; // Allows user to select workspace
											// directory
	private final static int _MaxHistory = 20; // Max list size of
												// _Nw_WorkspacePathCombo

	private Text passwordText;
	private Text userIdText;
	/**
	 * Trimmed copies of the control texts, written by checkInputs and read by okPressed,
	 * savePreferences and checkAndCreateWorkspace instead of the widgets.
	 */
	private String userId;
	private String password;
	private String server;
	private String workspace;
	private String DEFAULTMSG = "Please enter user ID, password and server address.";
	private String errorMsg;
	private Color bgColor;
	private Button newLocalProjectButton;
	private Combo serverCombo;
	/**
	 * Set by performServerLogin to either the service's already open connection or a newly opened
	 * one; callers read it through getConnection after OK.
	 */
	private ServerConnection connection;

	/**
	 * Maps each server address to the workspace last used with it. initInputControls replaces it
	 * with the stored map, and savePreferences adds or overwrites the current pair.
	 */
	private Map<String, String> serverToWorkspaceMap = new HashMap<String, String>();

	private Button openLocalButton;
	private Button okButton;

	private ModifyListener checkInputsListener = new ModifyListener() {

		@Override
		public void modifyText(ModifyEvent e) {

			checkInputs();
		}

	};

	/**
	 * When a remembered server is picked, selects the workspace combo entry stored for it. For
	 * example, a map entry "srv1" -> "/data/ws" selects the item equal to "/data/ws". The loop
	 * does not stop at a match, so with duplicate items the last one wins.
	 */
	private SelectionListener selectServerListener = new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			Object source = e.getSource();
			if (source instanceof Combo) {
				int selectionIndex = ((Combo) source).getSelectionIndex();
				String server = ((Combo) source).getItem(selectionIndex);
				String workspace = serverToWorkspaceMap.get(server);
				if (workspace != null) {
					String[] items = _Nw_WorkspacePathCombo.getItems();
					int index = 0;
					for (String item : items) {
						if (workspace.equals(item)) {
							_Nw_WorkspacePathCombo.select(index);
						}
						index++;

					}
				}
			}
			// Runs even when no workspace matched, so messages and button states follow the new
			// server text.
			checkInputs();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

	};
	

	/**
	 * Adds SWT.RESIZE to the default shell style so the user can resize the dialog.
	 */
	public LoginDialog(Shell parentShell) {
		super(parentShell);
			setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public ServerConnection getConnection() {
		return connection;
	}

	/**
	 * Returns the wsIdentifier system property, or "ite" when it is unset; used for preference
	 * keys and the suggested workspace folder name.
	 */
	private static String getIdentifier() {
		String p = System.getProperty("wsIdentifier");
		return p != null ? p : "ite";
	}

	/**
	 * Releases the white Color that createDialogArea allocates; SWT colours are native resources
	 * and are not freed with their widgets.
	 */
	public void dispose() {
		if (bgColor != null) {
			bgColor.dispose();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		bgColor = new Color(parent.getDisplay(), 255, 255, 255);
		parent.setBackground(bgColor);
		composite.setBackground(bgColor);
		// A four-column grid: each label sits in the first column and its control spans the other
		// three. The workspace combo spans only two columns, which leaves the last one for the
		// browse button.
		Composite container = new Composite(composite, SWT.NONE | SWT.SINGLE);
		
		container.setBackground(bgColor);
	
		final GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label userIdLabel = new Label(container, SWT.NONE);
		userIdLabel.setText("User Id:");
		userIdLabel.setBackground(bgColor);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		
		userIdText = new Text(container, SWT.BORDER);
		userIdText.setDoubleClickEnabled(true);
		userIdText.setLayoutData(gridData);

		final Label passwordLabel = new Label(container, SWT.NONE);
		passwordLabel.setText("Password:");
		passwordLabel.setBackground(bgColor);
		passwordText = new Text(container, SWT.BORDER);
		passwordText.setDoubleClickEnabled(true);
		passwordText.setEchoChar('*');
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		passwordText.setLayoutData(gridData);

		final Label serverLabel = new Label(container, SWT.NONE);
		serverLabel.setText("Server:");
		serverLabel.setBackground(bgColor);

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		
		serverCombo = new Combo(container, SWT.BORDER);
		serverCombo.setLayoutData(gridData);

		final Label workspaceLabel = new Label(container, SWT.NONE);
		workspaceLabel.setText("Workspace:");
		workspaceLabel.setBackground(bgColor);

		_Nw_WorkspacePathCombo = new Combo(container, SWT.BORDER);
		{
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalSpan = 2;

			_Nw_WorkspacePathCombo.setLayoutData(gridData);
		}
		// The listeners are attached only after every input control exists, because checkInputs
		// reads all four controls.
		_Nw_WorkspacePathCombo.addModifyListener(checkInputsListener);
		userIdText.addModifyListener(checkInputsListener);
		passwordText.addModifyListener(checkInputsListener);
		serverCombo.addModifyListener(checkInputsListener);
		serverCombo.addSelectionListener(selectServerListener);
		Button browse = new Button(container, SWT.PUSH);
		browse.setText("...");
		browse.setToolTipText("Select Folder...");
		// Opens a directory chooser that starts at the current workspace text. Cancel returns null
		// and leaves the text alone. A chosen path is set as the text, which fires the modify
		// listener and so checkInputs.
		browse.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				DirectoryDialog dd = new DirectoryDialog(getParentShell());
				dd.setText("Select Workspace Location");
				dd.setMessage(_StrInfo);
				dd.setFilterPath(_Nw_WorkspacePathCombo.getText());
				String newPath = dd.open();
				if (newPath != null)
					_Nw_WorkspacePathCombo.setText(newPath);
			}
		});

		// The tab order covers the four inputs only, so the browse button is skipped when tabbing.
		container.setTabList(new Control[] { userIdText, passwordText, serverCombo,
				_Nw_WorkspacePathCombo });
		setTitle("ITE Login");
		setMessage(DEFAULTMSG, IMessageProvider.INFORMATION);
		return container;
	}

	public String getSelectedWorkspaceLocation() {
		return workspace;
	}

	/**
	 * Builds the default workspace path from USERPROFILE, or user.home when that is unset. For
	 * example, user.home "/home/user" with no wsIdentifier gives "/home/user/.ite_workspace" on
	 * Unix.
	 */
	private String getWorkspacePathSuggestion() {
		StringBuffer buf = new StringBuffer();
		String uHome = System.getenv("USERPROFILE");
		if (uHome == null)
			uHome = System.getProperty("user.home");
		buf.append(uHome);
		buf.append(File.separator);
		buf.append(".");
		buf.append(getIdentifier());
		buf.append("_workspace");
		return buf.toString();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		
		
		
		openLocalButton = createButton(parent, 9, "Open Local Projects",
				true);
		openLocalButton.getParent().setBackground(bgColor);
		openLocalButton.getParent().getParent().setBackground(bgColor);
		// Enabled only when the project service reports local projects. checkInputs and
		// enableButtons later apply the same test.
		openLocalButton.setEnabled(ServiceHelper.getProjectService()
				.areLocalProjectsAvailable());
		okButton = createButton(parent,
				IDialogConstants.OK_ID, "&Server Login", true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				"&Abort ", false);
		// Called here rather than in createDialogArea because the initial button states need the
		// buttons, which exist only now.
		initInputControls();		
	}

	/**
	 * Dispatches on button id; id 9 takes the local path, which skips the server login.
	 */
	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.OK_ID == buttonId) {
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		} else if (9 == buttonId) {
			openLocalITEPressed();
		}
	}

	/**
	 * Prepares the workspace and saves preferences like OK does, but without a login. It closes
	 * with return code 9 so the caller can tell this choice apart from OK.
	 */
	private void openLocalITEPressed() {
		if (!checkAndCreateWorkspace())
			return;
		savePreferences();
		setReturnCode(9);
		close();
	}

	protected Point getInitialSize() {
		// At least the size the fields and buttons need; under GTK that is more than 420x270.
		Point needed = super.getInitialSize();
		// For example, a computed size of 380x300 becomes 420x300.
		return new Point(Math.max(420, needed.x), Math.max(270, needed.y));
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("ITE");
		newShell.setImage(newShell.getDisplay().getSystemImage(SWT.ICON_QUESTION));
	}

	/**
	 * Order matters: the workspace must be valid and bound before logging in, and preferences are
	 * saved only after a successful login. Any failure returns early and keeps the dialog open
	 * with its message.
	 */
	protected void okPressed() {
		if (!checkAndCreateWorkspace())
			return;
		if (!performServerLogin(userId, password, server))
			return;
		savePreferences();
		super.okPressed();
	}

	/**
	 * Only remembered workspaces that still exist on disk are listed. A server is listed only if
	 * its mapped workspace is one of those.
	 */
	private void initInputControls() {
		Set<String> existingWorkspaces = new HashSet<String>();
		String listString = _preferences.get(_KeyLastUsedWorkspaces, "");
		CollectionConverter<String> collectionConverter = new CollectionConverter<String>();
		for (String workspaceEntry : collectionConverter.getList(listString,
				new StringConverter())) {
			if (workspaceEntry.isEmpty())
				continue;
			File d = new File(workspaceEntry);
			if (d.exists()) {
				_Nw_WorkspacePathCombo.add(workspaceEntry);
				existingWorkspaces.add(workspaceEntry);
			}
		}
		String mapString = _preferences.get(_KeyLastServerWorkspaceList, "");
		MapConverter<String, String> mapConverter = new MapConverter<String, String>();
		serverToWorkspaceMap = mapConverter.getMap(mapString,
				new StringConverter(), new StringConverter());
		for (String entry : serverToWorkspaceMap.keySet()) {
			if (entry.isEmpty())
				continue;
			if (!existingWorkspaces.contains(serverToWorkspaceMap
					.get(entry)))
				continue;
			serverCombo.add(entry);
		}

		userId = _preferences.get(_KeyLastLoginUser, "");
		userIdText.setText(userId);
		// When the system property userAsPassword is "true", the password field is prefilled with
		// the user id.
		if (System.getProperty("userAsPassword", "false").equals("true"))
			passwordText.setText(userId);
		serverCombo.setText(_preferences.get(_KeyLastServer, ""));
		// Falls back to the suggested path under the user's home when no workspace was stored.
		_Nw_WorkspacePathCombo.setText(_preferences.get(_KeyLastWorkspace, getWorkspacePathSuggestion()));
		boolean enableOkButton = false;
		if (userId.isEmpty())
			userIdText.setFocus();
		else {
			passwordText.setFocus();
			enableOkButton = true;
		}
		// The setText calls above fire modify events that run checkInputs. This last call then
		// sets the initial state: the local button is enabled, subject to local projects being
		// available, and Server Login is enabled only when a user id was remembered.
		enableButtons(true, enableOkButton);
		setMessage(DEFAULTMSG, IMessageProvider.INFORMATION);
	}

	/**
	 * Stores the server-to-workspace map, the last server, user and workspace, and a history list.
	 * The list starts with the current workspace, followed by the combo items in order without
	 * duplicates, capped at _MaxHistory. For example, items [A, B, C] with workspace B are stored
	 * as [B, A, C].
	 */
	private void savePreferences() {
		serverToWorkspaceMap.put(server, workspace);
		MapConverter<String, String> mapConverter = new MapConverter<String, String>();
		_preferences.put(_KeyLastServerWorkspaceList,
				mapConverter.getString(serverToWorkspaceMap,
						new StringConverter(), new StringConverter()));
		_preferences.put(_KeyLastServer, server);
		_preferences.put(_KeyLastLoginUser, userId);
		_preferences.put(_KeyLastWorkspace, workspace);
		String[] items = _Nw_WorkspacePathCombo.getItems();
		ArrayList<String> workspaces = new ArrayList<String>();
		workspaces.add(workspace);
		for (String item : items) {
			if (!workspaces.contains(item)) {
				if (workspaces.size() >= _MaxHistory)
					break;
				workspaces.add(item);
			}
		}
		CollectionConverter<String> collectionConverter = new CollectionConverter<String>();
		_preferences.put(_KeyLastUsedWorkspaces, collectionConverter.getString(
				workspaces, new StringConverter()));
		
	}

	/**
	 * Validates the workspace with user prompts and ensures its marker file exists. Only then does
	 * it set the instance location and initialise the workspace service. The cast requires the
	 * registered WorkspaceLocationService to also be a WorkspaceService.
	 */
	private boolean checkAndCreateWorkspace() {
		String ret = checkWorkspaceDirectory(getParentShell(), workspace, true, true);
		if (ret != null) {
			setMessage(ret, IMessageProvider.ERROR);
			return false;
		} else {
			// checkWorkspaceDirectory has passed here, so the marker normally exists already or is
			// created now.
			boolean ok = checkAndCreateWorkspaceRoot(workspace);
			if (!ok) {
				setMessage("The workspace could not be created, please check the error log");
				MessageDialog.openError(getShell(), "Create Workspace",
						"The workspace could not be created, please check the error log");
				return false;
			}
		}
		// it is important that setting of the instance location must happen
		// after creating the default workspace.
		BundleContext bundleContext = Activator.getDefault().getBundle()
				.getBundleContext();
		WorkspaceLocationService workspaceLocationService = BundleContextHelper
				.lookupService(bundleContext, WorkspaceLocationService.class);
		WorkspaceService workspaceService = (WorkspaceService) workspaceLocationService;
		if (!setInstanceLocation(workspace))
			return false;
		workspaceService.initWorkspace();
		return true;
	}

	public boolean isHelpAvailable() {
		return false;
	}

	/**
	 * Returns null when the path is usable, otherwise a message to show. askCreate offers to
	 * create a missing directory. fromDialog offers to turn a directory without a marker into a
	 * workspace; without it, a missing marker is an error.
	 */
	public static String checkWorkspaceDirectory(Shell parentShell,
			String workspaceLocation, boolean askCreate, boolean fromDialog) {
		File f = new File(workspaceLocation);
		if (!f.exists() && askCreate) {
			boolean create = MessageDialog.openConfirm(parentShell,
					"New Directory",
					"The directory does not exist. Would you like to create it?");
			if (create) {
				try {
					f.mkdirs();
					File wsDot = new File(workspaceLocation + File.separator
							+ WS_IDENTIFIER);
					wsDot.createNewFile();
				} catch (Exception err) {
					return "Error creating directories, please check folder permissions";
				}
			}
			// Reached when the user declined, or when mkdirs did not create the directory without
			// throwing.
			if (!f.exists())
				return "The selected directory does not exist";
		}
		if (!f.canRead())
			return "The selected directory is not readable";
		if (!f.isDirectory())
			return "The selected path is not a directory";
		File wsTest = new File(workspaceLocation + File.separator
				+ WS_IDENTIFIER);
		if (fromDialog) {
			if (!wsTest.exists()) {
				boolean create = MessageDialog
						.openConfirm(
								parentShell,
								"New Workspace",
								"The directory '"
										+ wsTest.getAbsolutePath()
										+ "' is not set to be a workspace. "
										+ "Do note that files will be created directly under the specified directory and it is suggested you create a directory that has a name that represents your workspace. \n\nWould you like to create a workspace in the selected location?");
				if (create) {
					try {
						f.mkdirs();
						File wsDot = new File(workspaceLocation
								+ File.separator + WS_IDENTIFIER);
						wsDot.createNewFile();
					} catch (Exception err) {
						return "Error creating directories, please check folder permissions";
					}
					if (!wsTest.exists())
						return "The selected directory does not exist";
					else
						return null;
				}
				// The user declined to make the directory a workspace, so the caller shows this
				// message and stays open.
				return "Please select a directory for your workspace";
			}
		} else if (!wsTest.exists())
			return "The selected directory is not a workspace directory";
		return null;
	}

	/**
	 * Returns false if the root directory is missing. Returns true if the marker already exists or
	 * createNewFile creates it. Otherwise, including on an exception, it returns false.
	 */
	public static boolean checkAndCreateWorkspaceRoot(String wsRoot) {
		try {
			File fRoot = new File(wsRoot);
			if (!fRoot.exists())
				return false;
			File dotFile = new File(wsRoot + File.separator + WS_IDENTIFIER);
			if (dotFile.exists())
				return true;
			if (dotFile.createNewFile()) {
				return true;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return false;
	}

	/**
	 * Later checks overwrite earlier ones, so the message shown is for the last empty field in the
	 * order password, user, server, workspace. For example, with user and server both empty it
	 * shows "Please enter a server name.". The local button needs only a workspace, while Server
	 * Login needs all four fields.
	 */
	private void checkInputs() {
		boolean localOk = false;
		errorMsg = null;
		userId = userIdText.getText().trim();
		password = passwordText.getText().trim();
		server = serverCombo.getText().trim();
		workspace = _Nw_WorkspacePathCombo.getText().trim();
		if (password.isEmpty())
			errorMsg = "Please enter a password.";
		if (userId.isEmpty())
			errorMsg = "Please enter a user name.";
		if (server.isEmpty())
			errorMsg = "Please enter a server name.";
		if (workspace.isEmpty())
			errorMsg = "Please select a workspace.";
		else
			localOk = true;
		if (errorMsg == null) {
			setMessage(DEFAULTMSG, IMessageProvider.INFORMATION);
			enableButtons(true, true);
		} else {
			setMessage(errorMsg, IMessageProvider.ERROR);
			enableButtons(localOk, false);
		}
	}
	
	private void enableButtons(boolean localOk, boolean serverOk) {
		// Modify events can fire while the dialog area is built, before createButtonsForButtonBar
		// has made the buttons, so the call does nothing until both exist.
		if (okButton != null &&  openLocalButton != null) {
			okButton.setEnabled(serverOk);
			openLocalButton.setEnabled(localOk
					&& ServiceHelper.getProjectService().areLocalProjectsAvailable());
		}
	}

	/**
	 * Reuses the server service's open connection when there is one, in which case the given
	 * credentials are not used. Otherwise it creates a connection with null port and encryption
	 * and opens it with the credentials. On failure it shows a message and disables both buttons
	 * until the next edit reruns checkInputs.
	 */
	private boolean performServerLogin(String userName, String password, String serverAddress) {

		Integer port = null;
		Boolean encrypted = null;
		ServerService serverService = ServiceHelper.getServerService();
		try {
			connection = serverService.getOpenConnection();
			if (connection == null) {
				connection = serverService.createServerConnection(
						serverAddress, port, encrypted);
				serverService.openConnection(connection, userName, password);
			}
			Activator.logINFO(-1, String.format(
					"Login with: user=%s, server=%s, port=%s", userName,
					serverAddress, port), null);
			return true;
		} catch (ConnectException ex) {
			Activator.logError(1, "Failed to connect to server. ", ex);

			// Compares the cause's exact class, so a subclass of UnknownHostException does not get
			// the unknown-server message.
			if (ex.getCause() != null
					&& ex.getCause().getClass()
							.equals(UnknownHostException.class)) {
				errorMsg = "Server is unknown.";
			} else if (ex.getErrorCode() == 403
					|| ex.getErrorCode() == 400) {
				errorMsg = "Login failed. Please check your login name and password.";
			} else if (ex.getErrorCode() == 400) {
				errorMsg = "Login failed. Server is not available or does not exist.";
			} else if (ex.getErrorCode() == 402) {
				errorMsg = "Login failed due to internal error.";
			} else if (ex.getErrorCode() == 401) {
				errorMsg = "Login failed. Server is not available or does not exist.";
			}

			setMessage(errorMsg, IMessageProvider.ERROR);
			enableButtons(false, false);
		} catch (Exception e) {
			e.printStackTrace();
			Activator.logError(1, "Failed to connect to server. ", e);
			errorMsg = "Could not connect to server: " + e.getMessage();
			setMessage(errorMsg, IMessageProvider.ERROR);
			enableButtons(false, false);
		}
		return false;
	}

	/**
	 * If the instance location is already set, for example by an earlier attempt in this dialog,
	 * it is kept and treated as success. Otherwise the chosen directory is set as a file URL
	 * without locking. The workspace combo is then disabled, because an Eclipse Location cannot be
	 * set a second time.
	 */
	private boolean setInstanceLocation(String selectedWorkspace) {
		Location instanceLoc = Platform.getInstanceLocation();
		try {

			if (instanceLoc.isSet()) {

				return true;
			}
			URL url = new URL("file", null, selectedWorkspace);
			instanceLoc.set(url, false);
			if (Platform.getInstanceLocation().isSet())
				_Nw_WorkspacePathCombo.setEnabled(false);
			return true;
		} catch (Exception e) {
			errorMsg = "Failed to set workspace: " + e.getMessage();
			setMessage(errorMsg, IMessageProvider.ERROR);
			enableButtons(false, false);
			return false;
		}

	}

}

/*
 * Starts and runs the application plug-in. In start, unless the enableTessyMode system property is
 * true, it registers the workspace and refresh services and runs initITE, which shows a hidden
 * dummy shell, logs in, checks the server version, asks for a project, starts the refresh listener
 * and preloading, and registers the log service. Afterwards start copies attributes of the current
 * project into ConfigurationFolderHelper and a system property, and registers a property provider
 * backed by config.ini. The static instance returned by getDefault backs the static log methods.
 * The lazily built image registry must exist before the two-argument getImageDescriptor is used,
 * and getMyPluginImgReg ensures that. Preferences hold the last login and export path, while
 * getProperty and setProperty go through the first provider of the PropertyProviderService.
 */
package com.obbebex.ite.application;

import com.obbebex.ite.common.util.ConfigurationFolderHelper;
import com.obbebex.ite.common.util.DateFormatHelper;
import com.obbebex.helper.commons.helper.FileHelper;
import com.obbebex.ite.application.helper.BundleContextHelper;
import com.obbebex.ite.application.helper.FileServer;
import com.obbebex.ite.application.helper.ITEPlatformPropertyProvider;
import com.obbebex.ite.application.helper.LogHelper;
import com.obbebex.ite.application.helper.LoginHelper;
import com.obbebex.ite.application.helper.PreloadHelper;
import com.obbebex.ite.application.helper.ProjectHelper;
import com.obbebex.ite.application.helper.RefreshHelper;
import com.obbebex.ite.application.helper.RefreshServiceImpl;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.application.helper.WorkspaceService;
import com.obbebex.ite.common.util.VersionNumberHelper;
import com.obbebex.ite.logging.ITELogService;
import com.obbebex.ite.model.common.api.service.WorkspaceLocationService;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.properties.api.Property;
import com.obbebex.ite.properties.api.PropertyProvider;
import com.obbebex.ite.properties.api.PropertyProviderService;
import com.obbebex.ite.ui.views.api.RefreshService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;
import org.osgi.service.log.LogService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.OSGILogFactory;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * Key under which setDefaultReportDir and getDefaultReportDir keep the report folder through
	 * the property provider.
	 */
	private final  String DEFAULT_REPORT_DIRECTORY = "DefaultReportDirectory";
	

	/**
	 * Created lazily by getMyPluginImgReg and disposed in stop; all static image lookups by name
	 * share it.
	 */
	private static ImageRegistry myPluginImgReg;

	/**
	 * Called only from getMyPluginImgReg, right after the registry is created; each call stores a
	 * descriptor under the file name of its path.
	 */
	private static void initImages() {
		// --- register ------
		getImageDescriptor("chapter.gif", "icons/full/obj16/chapter.gif");
		getImageDescriptor("refresh.gif", "icons/full/elcl16/refresh.gif");
		getImageDescriptor("link.gif", "icons/full/obj16/link.gif");
		getImageDescriptor("link_note.gif", "icons/full/obj16/link_note.gif");
		getImageDescriptor("linkdeleted.gif",
				"icons/full/obj16/linkdeleted.gif");
		getImageDescriptor("linknew.gif", "icons/full/obj16/linknew.gif");
		getImageDescriptor("linknew_note.gif",
				"icons/full/obj16/linknew_note.gif");
		getImageDescriptor("ite_icon_16_trans.gif",
				"icons/full/obj16/ite_icon_16_trans.gif");
		getImageDescriptor("ite_icon_48.gif",
				"icons/full/obj16/ite_icon_48.gif");
		getImageDescriptor("businessman.gif",
				"icons/full/obj16/businessman.gif");
		getImageDescriptor("GenericAttribute.gif",
				"icons/full/obj16/GenericAttribute.gif");
		getImageDescriptor("empty.gif",
				"icons/full/obj16/empty.gif");

	}
	
	/**
	 * Set by initITE from PreloadHelper.preloadProject; stays null when initITE returns before a
	 * project is chosen, or in the partner instance.
	 */
	private List<? extends PreloadHelper.PreloadFuture> preloadJobs;
	

	/**
	 * @return the preloadJobs . This could be used for waiting to finish.
	 */
	public List<? extends PreloadHelper.PreloadFuture> getPreloadJobs() {
		return preloadJobs;
	}


	/**
	 * Looks the name up first and only on a miss loads the file from this bundle and caches it. If
	 * the file can't be found nothing is stored and null comes back, so a later call tries the
	 * load again. Example: the first call for "refresh.gif" loads and caches; the second returns
	 * the cached descriptor without reading the path.
	 */
	public static ImageDescriptor getImageDescriptor(String name, String path) {
		ImageDescriptor descr = myPluginImgReg.getDescriptor(name);
		if (descr == null) {
			descr = imageDescriptorFromPlugin(Activator.PLUGIN_ID, path);
			if (descr != null) {
				myPluginImgReg.put(name, descr);
			}
		}
		// Reads the registry again rather than returning descr, so the result is whatever the
		// registry holds under name.
		return myPluginImgReg.getDescriptor(name);
	}



	// The plug-in ID
	public static final String PLUGIN_ID = "com.obbebex.ite.application"; //$NON-NLS-1$

	public static final String SMPROCEDURE = "SMProcedure";

	// The shared instance
	private static Activator plugin;

	/**
	 * True when no FileServer was running during initITE; stop uses it so only that instance
	 * resets the login registry.
	 */
	private boolean isFirstInstance;

	/**
	 * Open but invisible shell that parents the login, version and project dialogs before any
	 * workbench window exists.
	 */
	private Shell dummyShell;
	
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
	
		super.start(context);
		// Set right after super.start because initITE and the static log methods reach the bundle
		// and its log through getDefault during startup.
		plugin = this;
	
		// Logger intialisieren
		try{
	        // initialize the OSGi logging bridges
	        OSGILogFactory.initOSGI(context);	
	        // A failure here is only printed and startup continues, so logger can stay unset.
	        logger = LoggerFactory.getLogger(Activator.class);
	        LogHelper.setLogger(logger);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
		logger.trace("Bundle was started");
		
		
		boolean isTessy = false;
		String property;

		// Only a value of "true", in any letter case, skips everything below; unset or any other
		// value keeps the normal startup.
		if ((property = System.getProperty("enableTessyMode")) != null) {
			try {
				isTessy = Boolean.parseBoolean(property.toString());
			} catch (Throwable e) {
				
			}
		}

		// Both services are registered before initITE so the login, project dialog and preloading
		// it runs can already find them.
		if (!isTessy) {
			WorkspaceService workspaceService = new WorkspaceService();
			context.registerService(
					WorkspaceLocationService.class.getName(),
					workspaceService, null);
			
			
			RefreshService refreshService = new RefreshServiceImpl();
			context.registerService(
					com.obbebex.ite.ui.views.api.RefreshService.class.getName(),
					refreshService, null);


			initITE(); 	

			// initITE returns early with no project after a version mismatch, an aborted login or a
			// cancelled project dialog, and in the partner instance of the file interface, which only
			// hands its file to the running instance; ITEApplication then ends without a workbench.
			Project project = ProjectHelper.getInstance().getCurrentProject();
			if (project == null)
				return;
			// Optional attribute; when absent the program name in ConfigurationFolderHelper is
			// left as it was.
			Attribute programFolder = project.getProjectAttributeByName("svnProgramFolder");
			if(programFolder!=null){
				ConfigurationFolderHelper.getInstance().setProgramName(programFolder.getValue().toString());
				
			}
			
			// These three attributes and their values are dereferenced without checks, so the
			// project is expected to carry all three.
			Attribute repo = project.getProjectAttributeByName("svnRepositoryPath");
			Attribute user = project.getProjectAttributeByName("svnUser");
			Attribute password =  project.getProjectAttributeByName("svnPwd");
			ConfigurationFolderHelper.getInstance().setSvnInfo(repo.getValue().toString(), user.getValue().toString(), password.getValue().toString());
			
			Attribute inputAsLocaltime = project.getProjectAttributeByName("Enter Dates As Local Time");
			if(inputAsLocaltime!=null){
				Object value = inputAsLocaltime.getValue();
				// A present attribute with a null value sets the property to an empty string;
				// otherwise the value is trimmed, e.g. " true " becomes "true".
				System.setProperty(DateFormatHelper.INPUT_DATES_AS_LOCALTIME,(value!=null?value.toString().trim():""));
			}
			
			//init propertyProvider
			PropertyProviderService propertyProviderService = BundleContextHelper.lookupService(getDefault().getBundle().getBundleContext(), PropertyProviderService.class);

			// getProvider later takes the first provider this service lists, so getProperty and
			// setProperty work against that provider.
			if (propertyProviderService != null) {
				File propFile = getPropertyFile();
				if (propFile != null) {
					propertyProviderService
							.registerPropertyProvider(new ITEPlatformPropertyProvider(
									propFile));

				}
			}

				
			
		}
	}

	/**
	 * Reads the ITE client bin path from the system preferences.
	 * 
	 * @return the bin path followed by "/", or an empty string.
	 */
	public String getITEInstallPath() {
		String installPath = System.getProperty("useLocalinstallPath");
		// if set to true -> return empty string and init data from local
		// run config
		if (installPath != null && Boolean.parseBoolean(installPath)) {
			return "";
		} else {
			final String PREF_KEY = "Obbebex/iteclient";

			// systemRoot is the machine-wide preference tree; node creates the path if missing,
			// and an absent binpath gives "". Example: binpath "C:/ite/bin" returns "C:/ite/bin/".
			Preferences systemPref = Preferences.systemRoot();
			Preferences obbebexNode = systemPref.node(PREF_KEY);
			String value = obbebexNode.get("binpath", null);

			return (value != null ? value + "/" : "");
		}

	}

	/**
	 * init ITE
	 */
	public void initITE() {
		
		// Created before any dialog so login, the version message and the project dialog all have
		// a parent.
		dummyShell = initDummyShellForInititalDialogs();
		LoginHelper.checkRegistryPort(); 
		
		
		boolean isFileServerInterfaceEnabled = Boolean.parseBoolean(System.getProperty("enableFileServerInterface", "false"));
		// Whether another instance already serves files decides both whether this instance logs in
		// and whether stop resets the registry.
		isFirstInstance = !FileServer.isRunning();
		
		
		try {
			//login not allowed for partner instance 
			if(!isFileServerInterfaceEnabled || isFirstInstance){
				 
				LoginHelper.login(); 
				
				final IWorkspace workspace = ResourcesPlugin.getWorkspace();

				
				// Get the workspace path:
				String workspacepath = workspace.getRoot().getLocation().toOSString(); // or: location.toFile().getAbsolutePath()
				
				logINFO(100,"workspace="+workspacepath,null); 
				logger.info("workspace="+workspacepath);
				
				// The version check applies only to server logins; LOCAL_LOGIN=true skips it.
				if (!isLocalLogin()) {
					// check version

					if (!checkVersionCompatibility()) {
						logINFO(1,"Client and server version are incompatible",null);
					
						MessageDialog
								.openInformation(dummyShell,"ITE Client Version","Client (" + System.getProperty("clientVersion")
										+ ") and server version (" + LoginHelper.getServerVersion()
										+ ") are incompatible. Client could not be started. Please contact your system administrator.");
						// Returning here also skips the LogService registration below and leaves
						// preloadJobs null.
						return;
					}
				}
				
				// A false result ends initialization in the same way, before the refresh listener
				// and preloading start.
				if (!ProjectHelper.getInsstance()
						.showProjectDialog(true, Activator.isLocalLogin(),dummyShell)) {
					return;
				}

				
				// The shell is kept, not disposed, and moved off-screen and transparent again, so
				// getDummyShell can hand it out later.
				if (dummyShell != null) {
					dummyShell.setAlpha(0);
					dummyShell.setBounds(-300, -300, 0, 0);
				}
				RefreshHelper.getInstance().initRefreshListener();
				// The returned futures are exposed through getPreloadJobs for callers that need to
				// wait for loading.
				preloadJobs = PreloadHelper.preloadProject();


			}
				
				/*
				 *  register LogService as OSGI service
				 */
				ITELogService service = new ITELogService(); 
				// Reached both after a full login and in the partner instance, so every instance
				// that gets this far offers ITELogService as the OSGi LogService.
				Activator
						.getDefault()
						.getBundle()
						.getBundleContext()
						.registerService(LogService.class.getName(),
								service,null);

		
			
		} catch (InterruptedException e) {
			// the login dialog was aborted
			return;
		} catch (Exception e) {
		
			// Any other startup failure prints the trace and ends the VM with status 0.
			e.printStackTrace();
		
			System.exit(0);
		}
		
	}




	/**
	 * initialize an dummy shell for all initial dialogs
	 * 
	 * @return Shell
	 */
	private Shell initDummyShellForInititalDialogs() {
		// At (-300,-300), with zero size and alpha 0, the shell is open yet not visible; the icon
		// lookup also builds the image registry on first use.
		Shell shell = new Shell();
		Display.setAppName("ITE");
		shell.setImage(getMyPluginImgReg().get("ite_icon_48.gif"));
		shell.setBounds(-300, -300, 0, 0);
		shell.setAlpha(0);
		shell.open();
		return shell;

	}
	
	
	
	/**
	 * provides the dummy shell, creating it if necessary
	 * @return
	 */
	public Shell getDummyShell(){
		// Creates the shell on demand when initITE never ran, for example in Tessy mode.
		if(dummyShell ==null){
			dummyShell = initDummyShellForInititalDialogs();
		}
		return dummyShell;
	}
	


	//config.ini in the configured workspace folder
	private File getPropertyFile() {
		// Only the path is built; the file is not checked for existence here.
		String workspaceFolder = ConfigurationFolderHelper.getInstance()
				.getWorkspaceFolder();
		File file = new File(workspaceFolder, "config.ini");
		return file;
	}

	public static boolean isLocalLogin() {

		// Only the exact lower-case string "true" counts; unset means false.
		return System.getProperty("LOCAL_LOGIN", "false").equals("true");
	}

	private String getServerVersion() {

		return "";
	}

	// -----------------
	/**
	 * Log error
	 * @param code error code
	 * @param msg message
	 * @param exception exception
	 */
	public static void logError(int code,String msg, Throwable exception) {
		// All three log methods go through getDefault, so they work only between start and stop,
		// while plugin is set.
		Activator
				.getDefault()
				.getLog()
				.log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, code,
						msg, exception));

	}

	/**
	 * Log info
	 * @param code
	 * @param msg
	 * @param exception
	 */
	public static void logINFO(int code,String msg, Throwable exception) {
		Activator
				.getDefault()
				.getLog()
				.log(new Status(IStatus.INFO, Activator.PLUGIN_ID, code,
						msg, exception));

	}
	
	/**
	 * Log warning
	 * @param code
	 * @param msg
	 * @param exception
	 */
	public static void logWARNING(int code,String msg, Throwable exception) {
		Activator
				.getDefault()
				.getLog()
				.log(new Status(IStatus.WARNING, Activator.PLUGIN_ID, code,
						msg, exception));
	}

	/**
	 * Returns false when the client version, the serverVersion pattern or the server's reported
	 * version is missing or blank, which blocks startup in initITE. Otherwise VersionNumberHelper
	 * matches the reported version against the pattern; clientVersion itself only has to be
	 * present.
	 */
	private boolean checkVersionCompatibility() {
		String clientVersion = System.getProperty("clientVersion");
		if (clientVersion == null || clientVersion.trim().isEmpty()) {
			return false;
		}

		String versionPattern = System.getProperty("serverVersion");
		if (versionPattern == null || versionPattern.trim().isEmpty()) {
			return false;
		}

		String serverVersion = LoginHelper.getServerVersion(); 
		if (serverVersion == null || serverVersion.trim().isEmpty()) {
			return false;
		}

		return VersionNumberHelper.checkVersionCompatibility(serverVersion,
				versionPattern);

	}
	
	//-----------------------------
	
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The check covers a run in which no image was ever requested, so the registry was never
		// created.
		if(myPluginImgReg != null)
			myPluginImgReg.dispose();
		
		plugin = null;

		// Only the instance that found no FileServer running at startup resets the login registry.
		if (isFirstInstance) {
			LoginHelper.resetRegistry();
		}

		super.stop(context);

	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Unlike the two-argument variant, this loads from the bundle on every call and caches
		// nothing.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public String getLastLoginUser() {
		// Written by rememberLastLogin; a key never set reads as an empty string.
		return getPreferenceStore().getString("LastLoginUser");
	}

	public String getLastLoginServerPort() {
		return getPreferenceStore().getString("LastLoginServerPort");
	}

	public String getLastLoginUserPwd() {

		String saveAndRestorePwd = System.getProperty("SaveAndRestorePwd");
		// if save and restore pwd is false always return empty string
		if (saveAndRestorePwd != null && saveAndRestorePwd.equals("false")) {
			return "";
			// the password is never stored, so an empty string is returned
			// in every case
		} 
		else {
			return "";
		}
	}

	public String getLastLoginServerAdress() {
		return getPreferenceStore().getString("LastLoginServerAdress");
	}

	/**
	 * 
	 * Remember the last login in {@link IPreferenceStore}
	 * 
	 * 
	 * @param currentUserName
	 * @param currentUserPwd
	 * @param serverAdress
	 * @param port
	 */
	public void rememberLastLogin(String currentUserName,
			String currentUserPwd, String serverAdress, String port) {
		IPreferenceStore store = getPreferenceStore();
		// currentUserPwd is not written; only user, address and port are stored.
		store.setValue("LastLoginUser", currentUserName);

		// The store is cast to ScopedPreferenceStore so save writes the values to disk; IO and
		// security failures are only printed.
		try {
			store.setValue("LastLoginServerAdress", serverAdress);
			store.setValue("LastLoginServerPort", port);
			try {
				((ScopedPreferenceStore) store).save();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} catch (SecurityException e) {

			e.printStackTrace();
		}
	}

	
	public String getLastRQMTDocumentExportPath() {
		return getPreferenceStore().getString("LastRQMTDocumentExportPath");
	}

	/**
	 * 
	 * Remember the last RQMT document export path in {@link IPreferenceStore}
	 * 
	 * 
	 * @param lastRQMTDocumentExportPath
	 */
	public void rememberLastRQMTDocumentExportPath(String lastRQMTDocumentExportPath) {
		IPreferenceStore store = getPreferenceStore();
		store.setValue("LastRQMTDocumentExportPath", lastRQMTDocumentExportPath);

		// Saved at once; if saving fails the trace is printed and the new path is kept in memory
		// only.
		try {
			((ScopedPreferenceStore) store).save();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	

	public static ImageRegistry getMyPluginImgReg() {
		// initImages runs only on the first call; later calls return the same registry.
		if(myPluginImgReg==null){
			myPluginImgReg = new ImageRegistry();
			initImages();

		}
		return myPluginImgReg;
	}
	
	private  static Logger logger;
	
	public static Logger getLogger() {
		return logger;
	}

	public boolean isFirstInstance() {
		return isFirstInstance;
	}
	
	
	public void setDefaultReportDir(String saveToPath){
		setProperty(
				DEFAULT_REPORT_DIRECTORY,
				saveToPath);
	}
	
	/**
	 * Returns the stored default report directory or <code>null</code> if there is nothing stored.
	 * @return
	 */
	public String getDefaultReportDir(){
		// Reads through getProvider; a non-empty value is passed to
		// FileHelper.checkAndCreateFolder before being returned, and an empty one is treated like
		// a missing one.
		String value  = getProperty(DEFAULT_REPORT_DIRECTORY);
		if(value != null && !value.isEmpty()){
			FileHelper.checkAndCreateFolder(value); 
			return value;
		}
		return null;
	}
	
	
	private PropertyProvider propertyProvider = null;
	/**
	 * Caches the first provider on first use. Without the service, null is returned and nothing is
	 * cached, so the next call tries again; a service that lists no providers makes this throw.
	 */
	private PropertyProvider getProvider() {
		if(propertyProvider == null){
			PropertyProviderService service = ServiceHelper.getPropertyProviderService();
			if(service != null){
				List<PropertyProvider> provider = service.getPropertyProvider();
				if(provider == null || provider.isEmpty()) {
					throw new RuntimeException("No property provider registered"); 
				}
				propertyProvider = provider.get(0);
			}
		}
		return propertyProvider;
	}
	

	/**
	 * Linear search by exact name; the first match wins, and null means no property has that name.
	 */
	public String getProperty(String propertyName) {
		PropertyProvider provider = getProvider();
		List<Property> properties = provider.getProperties();
		for(Property p:properties){
			if(p.getName().equals(propertyName)){
				return p.getValue();
			}
		}
		return null;
	}

	/**
	 * Updates the first property with the name or adds it when none exists, then persists once
	 * either way. Example: setDefaultReportDir("C:/reports") updates "DefaultReportDirectory" if
	 * present, otherwise adds it.
	 */
	public void setProperty(String propertyName,String value) {
		
		PropertyProvider provider = getProvider();		
		List<Property> properties = provider.getProperties();
		for(Property p:properties){
			if(p.getName().equals(propertyName)){
				p.setValue(value);
				provider.persist();
				return;
			}
		}
		provider.addProperty(propertyName, value);
		provider.persist();
		return;

	}


}

/*
 * Builds the folder paths for configuration, downloads and per-program data under the workspace,
 * through a lazily created singleton. Paths are joined with backslashes as
 * workspace\svnWorkingCopyFolder[\server]\program\subfolder, where the program and server names
 * come from setters. The base working-copy folder and the downloads folder are created on demand.
 * It also stores repository connection details for other code to read.
 */
package com.obbebex.ite.common.util;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class ConfigurationFolderHelper
{	
	private static final String SVN_WORKING_COPY_FOLDER = "svnWorkingCopyFolder";
	private static final String CCDL_CONFIG_SUBFOLDER = "ccdl_config";
	private static final String FAMOS_CONFIG_SUBFOLDER = "famos_config";
	private static final String PARAMETER_CONFIG_SUBFOLDER = "parameter_config";
	private static final String TRM_QUERIES_SUBFOLDER = "trm_queries";
	private static final String DOWNLOADS = "downloads";

	
	/**
	 * Used in every subfolder path until setProgramName replaces it; null names are ignored, so it
	 * cannot be cleared.
	 */
	String programName = "defaultProject";
	/**
	 * Null leaves the server level out of the path; once set through setTestBenchName it cannot be
	 * reset to null.
	 */
	private String serverName = null;
		
	private SvnConnectionInfos svnInfo = null;
	
	static ConfigurationFolderHelper instance;

    public static ConfigurationFolderHelper getInstance() 
    {
      if (instance == null) {
        instance = new ConfigurationFolderHelper();
      }
      return instance;
    }
    
    public String getProgramName()
    {
    	return programName;
    }
	
    /**
	 * Das Workspace Verzeichnis muss ermittelt werden
	 * 
	 * @return
	 */
	public String getWorkspaceFolder() 
	{
		Location instanceLoc = Platform.getInstanceLocation();

        // The instance location is the Eclipse workspace; its URL is null until the workspace has
        // been chosen.
        URL url = instanceLoc.getURL();
        if (url == null) {
            throw new IllegalStateException("Workspace location not yet defined.");
        }
        File path = new File(url.getFile());
        String workspacePath = path.getAbsolutePath();
        
        return workspacePath;
	}

	public String getConfigurationFolder()
	{
		// E.g. workspace C:\ws with server name tb1 gives C:\ws\svnWorkingCopyFolder\tb1.
		String workingCopyPath = getWorkspaceFolder() + "\\" + SVN_WORKING_COPY_FOLDER +
				( serverName == null ? "" : ( "\\" + serverName));
		File folder = new File(workingCopyPath);
		// Only this base folder is created; the program and subfolder levels added by getFolder
		// are not.
		if(!folder.exists())
		{
			if(!folder.mkdirs()){
				throw new RuntimeException("Could not create folder: "+ workingCopyPath);
			}
		}
		
		return workingCopyPath;
	}
	
	private String getFolder(String subFolder)
	{
		// With the default program name, getCcdlConfigFolder gives
		// <base>\defaultProject\ccdl_config, which CCDLConfigurationHelper uses as its directory.
		String folder = getConfigurationFolder() + "\\" + programName + "\\" + subFolder;
		return folder;
	}
	
	/**
	 * liefert das Config Verzeichnis
	 * 
	 * @return
	 */
	public String getCcdlConfigFolder() {
		return getFolder(CCDL_CONFIG_SUBFOLDER);
	}
	
	/**
	 * liefert das Config Verzeichnis
	 * 
	 * @return
	 */
	public String getParameterConfigFolder() {
		return getFolder(PARAMETER_CONFIG_SUBFOLDER);
	}

	/**
	 * liefert das Config Verzeichnis
	 * 
	 * @return
	 */
	public String getTrmQueriesFolder() {
		return getFolder(TRM_QUERIES_SUBFOLDER);
	}

	public String getDownloadsFolder()
	{
		String downloadsPath = getWorkspaceFolder() + "\\" + DOWNLOADS;
		File folder = new File(downloadsPath);
		if(!folder.exists())
		{
			// A failed creation is reported unchecked, so callers never get back a path that could
			// not be created.
			if(!folder.mkdirs()){
				throw new RuntimeException("Could not create folder: "+ downloadsPath);
			}
		}
		return downloadsPath;
	}
	
	/**
	 * setzt den Programmnamen 
	 * 
	 * @param name
	 */
	public void setProgramName(String name)
	{
		if(name != null)
		{
			this.programName = name;
		}
	}
	/**
	 * setzt den Namen des Testbench-Servers 
	 * 
	 * @param name
	 */
	public void setTestBenchName(String name){
		if(name!=null)
		{
			this.serverName = name;
		}
	}
	
	public class SvnConnectionInfos
	{
		public String svnRepositoryUrl;
		public String svnUser;
		public String svnPassword;
		
		SvnConnectionInfos(String repo, String user, String password)
		{
			this.svnRepositoryUrl = repo;
			this.svnUser = user;
			this.svnPassword = password;
		}
		
		@Override
		public String toString() {
			return String.format("Repository : %s\nUser       : %s\nPassword   : %s", svnRepositoryUrl, svnUser, svnPassword);
		}
	}
	
	public void setSvnInfo(String repo, String user, String password)
	{
		if(repo == null){
			throw new RuntimeException("No repository URL given.");
		}
		if(user == null){
			throw new RuntimeException("No user name given.");
		}
		
		// Repository URL and user are required; a missing password is stored as an empty string.
		this.svnInfo = new SvnConnectionInfos(repo, user, (password == null) ? "" :  password);
	}
	
	public SvnConnectionInfos getSvnInfo()
	{
		return svnInfo;
	}
}

/*
 * Locates the CCDL configuration files of the current program and reads, writes and parses them.
 * Each file type's toString builds a path from the singleton's config directory plus a file name
 * taken from a system property or a default, and getFile turns that path into a File. The
 * directory comes from ConfigurationFolderHelper when the object is built and again in initialize,
 * which also rereads the module separator. getModuleSeparator parses the config file on first use.
 */
package com.obbebex.ite.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class CCDLConfigurationHelper {

	public enum CcdlFileType
	{
		ALLPARAMETER_FILE
		{
			@Override
		    public String toString() {
				// Uses getInstance() rather than the instance getFile was called on, so paths
				// follow the singleton's directory; e.g. directory D with no AllParameterFile
				// property gives D/parameter.xml.
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(ALLPARAMETERFILE, "parameter.xml");
		    }
		},
		PARAMETER_FILE
		{
			@Override
		    public String toString() {
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(PARAMETERFILE, "parameter.txt");
		    }
		},
		MODULES_FILE
		{
			@Override
		    public String toString() {
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(MODULESFILE, "modules.txt");
		    }
		},
		FUNCTIONS_FILE
		{
			@Override
		    public String toString() {
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(FUNCTIONSFILE, "functions.txt");
		    }
		},
		PINS_FILE
		{
			@Override
		    public String toString() {
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(PINSFILE, "pins.txt");
		    }
		},
		CONSTANTS_FILE
		{
			@Override
		    public String toString() {
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(CONSTANTSFILE, "constants.txt");
		    }
		},
		MACROS_FILE
		{
			@Override
		    public String toString() {
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(MACROSFILE, "macros.ccd");
		    }
		},
		UNITS_FILE
		{
			@Override
		    public String toString() {
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(UNITSFILE, "units.txt");
		    }
		},
		CONFIG_FILE
		{
			@Override
		    public String toString() {
				// Unlike the other types, the system property key here is the file name itself.
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(CCD2CFILE, "ccd2c.conf");
		    }
		},
		REQUIREMENTS_FILE
		{
			@Override
		    public String toString() {
				return CCDLConfigurationHelper.getInstance().configDirectory + '/' + System.getProperty(REQUIREMENTSFILE, "requirements.txt");
		    }
		}
	}
	
	private static final String ALLPARAMETERFILE = "AllParameterFile";
	private static final String PARAMETERFILE = "ParameterFile";
	private static final String MODULESFILE = "ModulesFile";
	private static final String FUNCTIONSFILE = "FunctionsFile";
	private static final String PINSFILE = "PinsFile";
	private static final String CONSTANTSFILE = "ConstantsFile";
	private static final String MACROSFILE = "MacrosFile";
	private static final String CCD2CFILE = "ccd2c.conf";
	private static final String UNITSFILE = "UnitsFile";
	private static final String REQUIREMENTSFILE = "RequirementsFile";
	
	/**
	 * Appended after every line read by getFileContent, so its result ends with this separator and
	 * uses it in place of the file's own line endings.
	 */
	final String nl = System.getProperty("line.separator");

	private static CCDLConfigurationHelper instance;

    public static CCDLConfigurationHelper getInstance() 
    {
      if (instance == null) {
        instance = new CCDLConfigurationHelper();
      }
      return instance;
    }
    
    /**
     * Fixed when the object is built; after the program or testbench name changes, initialize must
     * be called to pick up the new folder.
     */
    private String configDirectory;	
	/**
	 * Null means not parsed yet; parseConfigFile sets it to an empty string before reading, so an
	 * absent key or missing file leaves "" and prevents reparsing.
	 */
	private String moduleSeparator = null;
    
	public CCDLConfigurationHelper()
	{
		configDirectory = ConfigurationFolderHelper.getInstance().getCcdlConfigFolder();
	}
	
	/**
	 * Config-Verzeichnis neu ermitteln und die Konfigurationsdatei einlesen.
	 */
	public void initialize() throws IOException
	{
		configDirectory = ConfigurationFolderHelper.getInstance().getCcdlConfigFolder();
		moduleSeparator = null;
		
		parseConfigFile();
	}

	/**
	 * liefert ein File-Objekt zu dem angegebenen Typ
	 * 
	 * @param type
	 * @return
	 */
	public File getFile(CcdlFileType type)
	{
		String fileName = type.toString();
		return new File(fileName);
	}
	
	public String getFileContent(CcdlFileType type) throws IOException
	{
		StringBuilder textContent =  new StringBuilder();
		BufferedReader br = new BufferedReader(new FileReader(getFile(type)));
		try {
		    String line;
		    while ((line = br.readLine()) != null) 
		    {
		    	textContent.append(line + nl);
		    }
		    return textContent.toString();
		} 
		finally {
			br.close();
		}
	}

	public void writeFileContent(CcdlFileType type, String content) throws IOException
	{
		// The file is created or truncated before content is checked, so a null content leaves an
		// empty file.
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFile(type)), "UTF-8"));
		try {
			if(content != null)
			{
				writer.write(content);
				writer.flush();
			}
		}
		finally {
			writer.close();
		}
	}
	
	public String getModuleSeparator() 
	{
		if(moduleSeparator == null)
		{
			// muss erst geladen werden
			try {
				parseConfigFile();
			}
			catch(IOException IOE) 
			{
				return "";
			}
		}

		return moduleSeparator;
	}
	
	private void parseConfigFile() throws IOException
	{
		moduleSeparator = "";
		
		BufferedReader ubr = null;
		try {
			ubr = new BufferedReader(new FileReader(getFile(CcdlFileType.CONFIG_FILE)));
			String line;
			while ((line = ubr.readLine()) != null) {
				// Lines starting with # are comments; other lines only need to contain the key
				// somewhere, not at the start.
				if (!line.startsWith("#")) {
					if (line.contains("module_delimiter:")) {
						String[] split = line.trim().split(":");
						// Exactly two parts are required: "module_delimiter: _" gives "_", while
						// "module_delimiter:" splits into one part and "module_delimiter:a:b" into
						// three, and both are skipped so scanning goes on.
						if (split != null && split.length == 2) {
							moduleSeparator = split[1].trim();
							// The first valid entry wins; the finally block still closes the
							// reader.
							return;
						}
					} else {
						continue;
					}
					
				}
			}
		} finally {
			if (ubr != null)
				try {
					ubr.close();
				} catch (IOException E) {
				}
		}
	}


}

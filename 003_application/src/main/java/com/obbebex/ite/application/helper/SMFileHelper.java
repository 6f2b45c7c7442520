package com.obbebex.ite.application.helper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the .vir files handed to the application. A .vir file names the element to open as
 * "key=value" lines of a properties file, e.g.
 * 
 * <pre>
 * projectId=3
 * procedureid=17
 * procedureversionid=2
 * </pre>
 * 
 * The keys FileServer asks for are projectId, procedureid / procedureversionid,
 * executionresultid / executionresultversionid and evaluationresultid /
 * evaluationresultversionid; -1 or no key means not set.
 */
public class SMFileHelper {

	/**
	 * Returns the numeric entries of the file by key. An entry whose value is no number is left
	 * out.
	 * 
	 * @return the entries, or null when the file cannot be read
	 */
	public static Map<String, Long> getSMFileInfos(String path) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		} catch (IOException e) {
			System.err.println("Cannot read " + path + ": " + e.getMessage());
			return null;
		}
		Map<String, Long> infos = new HashMap<String, Long>();
		for (String key : properties.stringPropertyNames()) {
			try {
				infos.put(key, Long.valueOf(properties.getProperty(key).trim()));
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return infos;
	}

	private SMFileHelper() {
	}
}

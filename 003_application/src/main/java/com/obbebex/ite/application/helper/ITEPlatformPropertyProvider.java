/*
 * Keeps name=value properties from a text file in a lazily loaded list and writes them back to
 * that file. Each public accessor calls load first, which reads the file once and caches the
 * parsed IteProperty objects until reload clears the cache. addProperty appends to the same list,
 * and persist rewrites the whole file from it. Comment and blank lines are dropped on reading, so
 * saving does not keep them.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.properties.api.Property;
import com.obbebex.ite.properties.api.PropertyProvider;
import com.obbebex.ite.properties.api.Section;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ITEPlatformPropertyProvider implements PropertyProvider {



	/**
	 * Cache of parsed properties, where null means "not loaded yet"; load, reload, save and the
	 * IOException path of load all depend on that meaning.
	 */
	List<Property> propertiesList = null;
	private File file;
	
	public ITEPlatformPropertyProvider(File file) {
		this.file = file;
	}
	
	public String getIdentifier() {
		return "General ITE Properties";
	}


	@Override
	public List<Property> getProperties() {
		load();
		return propertiesList;
	}

	/**
	 * Names come back in file order with added properties at the end, and duplicate names from the
	 * file are kept as separate entries.
	 */
	public List<String> getPropertyNames() {
		load();
		List<String> names = new ArrayList<String>();
		for (Property p : propertiesList) 
			names.add(p.getName());
		return names;
	}


	@Override
	public void persist() {
		save();
	}

	/**
	 * Only drops the cache, so unsaved changes made through setValue or addProperty are lost and
	 * the next accessor rereads the file.
	 */
	public void reload() {
		propertiesList = null;
	}

	private class IteProperty implements Property {
		private final String fName;
		private final String fDescription;
		private final String fType;
		private String fValue;

		protected IteProperty(String line) {
			// Splits on the first '=' only, so "a=b=c" gives name "a" and value "b=c"; a line with
			// no '=' becomes name "N/A" and value "N/A".
			final String[] parts = line.split("=",2);
			if (parts.length == 2) {
				fName = parts[0];
				fValue = parts[1];
			} else {
				fName = "N/A";
				fValue = "N/A";
			}
			fType = "String";
			fDescription = String.format("Description of property `%s` not available yet", fName);
		}

		/**
		 * Properties added in code carry no description or type, unlike those parsed from the
		 * file.
		 */
		protected IteProperty(String name, String value) {
			fName = name;
			fDescription = null;
			fType = null;
			fValue = value;
		}

		protected void write(FileWriter writer) throws IOException {
			writer.write(String.format("%s=%s\n", fName, fValue));
		}
		
		
		public String getDescription() {
			return fDescription;
		}

		@Override
		public String getName() {
			return fName;
		}

		public List<Property> getProperties() {
			return Collections.emptyList();
		}

		public String getType() {
			return fType;
		}

		@Override
		public String getValue() {
			return fValue;
		}

		public void setDescription(String description) {
		}

		public void setName(String name) {
		}

		public void setType(Object type) {
		}

		@Override
		public void setValue(Object value) {
			// A null argument is ignored, so a value can never be cleared to null; any other
			// object is stored through toString.
			if (value != null) {
				fValue = value.toString();
			}
		}
	}

	
	/**
	 * Does nothing before a load, so persisting an untouched provider leaves the file alone;
	 * otherwise it overwrites the file with a header comment and one name=value line per property.
	 */
	void save() {
		if (propertiesList == null) {
			return;
		}
			
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write("# ITE General Properties File\n#\n");
            for (Property p : propertiesList) {
                ((IteProperty)p).write(writer);
            }
            writer.write("\n");
            writer.close();
            // Setting the writer to null after a successful close keeps the finally block from
            // closing it a second time.
            writer = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
        	if (writer != null) {
        		try {
        			writer.close();
        		} catch (Throwable t) {
        			// ignore failures while closing
        		}
        	}
        }
	}

	/**
	 * Lines are trimmed, blank lines and lines starting with '#' are skipped, and every other line
	 * becomes one IteProperty.
	 */
	void load() {
		if (propertiesList != null) {
			return;
		}
		// The list exists before reading starts, so a missing file leaves an empty list rather
		// than null, and later adds and saves still work.
		propertiesList = new ArrayList<Property>();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;

			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				switch (line.charAt(0)) {
				case '#':
					break;
				default:
					propertiesList.add(new IteProperty(line));
				}
			}
			reader.close();

		} catch (FileNotFoundException e) {
			//nothing to do, does not exist leave
		} catch (IOException e) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException t) {
					// ignore failures while closing
				}
			}
			// Resetting to null discards a partial read, so the next accessor retries from the
			// start.
			propertiesList = null;
			throw new RuntimeException(e);
		}
	}

	public List<Section> getSections() {
		return null;
	}

	public void addProperty(String sectionName, String propertyName, String value) {
		
	}

	@Override
	public void addProperty(String name, String value) {
		load();
		propertiesList.add(new IteProperty(name, value));

	}

}

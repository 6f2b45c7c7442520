package com.obbebex.ite.model.common.api.file;

import com.obbebex.ite.model.common.api.blobstream.DataSizeMeasuringUnit;

import java.io.File;
import java.io.IOException;

/**
 * This interface represents an attached file in the hierarchy.
 *
 */
public interface AttachedFile extends AbstractFile {
	
	/**
	 * Reads the file size in bytes.
	 * @return
	 */
	long getSize();
	
	/**
	 * Read failures on the given file are reported as IOException.
	 */
	void loadFromFile(final File file) throws IOException;
	
	void storeIntoFile(final File file) throws IOException;
	
	/**
	 * The whole content is returned as one array, so it takes its full size in memory.
	 */
	byte[] loadContent();
	
	/**
	 * Returns the size representation in the given measuring unit.
	 * 
	 * @param unit	The measuring unit
	 * @return	An string representation of the data size in requested form.
	 */
	String getSize(DataSizeMeasuringUnit unit);
	
}

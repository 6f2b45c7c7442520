/*
 * Fixed status texts for import and commit progress messages; the private constructor stops
 * instances, so they are read only as static constants.
 */
package com.obbebex.ite.importer.impl;

public class Messages {
	public final static String READ_FILE = "Get data from the server and read file";
	public final static String IMPORT_START = "Start file import";
	public final static String IMPORT_ABORT = "Aborting file import";
	public final static String IMPORT_END = "Finished file import";
	public final static String COMMITING_CHANGES_OF_DOCUMENT = "Commiting changes of document:";
	public final static String COMMIT_ABOURT = "Abort commit";

	private Messages() {
		//utility class
	}
}

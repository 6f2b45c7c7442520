package com.obbebex.ite.ui.project.api;

/**
 * A dialog asking for the name, description and location of a new project.
 */
public interface INewProjectDialog {

	/**
	 * Opens the dialog and waits until it is closed.
	 * 
	 * @return the return code, e.g. IDialogConstants.OK_ID
	 */
	int open();

	String getNameStr();

	String getDescriptionStr();

	/**
	 * The folder of the new project.
	 */
	String getLocationStr();
}

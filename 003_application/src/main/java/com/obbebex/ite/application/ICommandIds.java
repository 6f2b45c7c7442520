package com.obbebex.ite.application;

/**
 * Command ID constants.
 */
public interface ICommandIds {

	/** The command id for opening */
	String CMD_OPEN = "com.obbebex.ite.application.open"; //$NON-NLS-1$

	/** The command id for selecting a project */
	String CMD_OPEN_MESSAGE = "com.obbebex.ite.application.selectProject"; //$NON-NLS-1$
}

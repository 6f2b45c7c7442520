package com.obbebex.helper.commons.helper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the modal message dialogs shown to the user.
 */
public class UserMessageFactory {

	/**
	 * Opens an error dialog with an OK button.
	 */
	public static void openErrorMessage(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

	/**
	 * Opens a warning dialog with an OK button.
	 */
	public static void openWarningMessage(Shell shell, String title, String message) {
		MessageDialog.openWarning(shell, title, message);
	}

	/**
	 * Opens a question dialog with Yes and No buttons.
	 * 
	 * @return true if the user pressed Yes
	 */
	public static boolean openQuestionMessage(Shell shell, String title, String message) {
		return MessageDialog.openQuestion(shell, title, message);
	}

	private UserMessageFactory() {
	}
}

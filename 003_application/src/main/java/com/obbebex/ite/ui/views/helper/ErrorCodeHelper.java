package com.obbebex.ite.ui.views.helper;

import com.obbebex.ite.model.common.api.exception.ErrorCodes;
import com.obbebex.ite.model.common.api.exception.IteException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the message that belongs to the error code of an exception.
 */
public class ErrorCodeHelper {

	/**
	 * Opens an error dialog with the message of the exception's error code. It may be called off
	 * the UI thread; the dialog then opens on the UI thread and the call waits for it.
	 */
	public static void handleException(final IteException e, final String title, final Shell shell) {
		final String message = getMessage(e);
		Display display = shell != null && !shell.isDisposed() ? shell.getDisplay() : Display.getDefault();
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(shell != null && !shell.isDisposed() ? shell : null, title, message);
			}
		});
	}

	/**
	 * The message of the error code; for a code without its own message, the code and the
	 * exception's message.
	 */
	private static String getMessage(IteException e) {
		String role = null;
		switch (e.getErrorCode()) {
		case ErrorCodes.MISSING_PROJECT_ADMIN_RIGHT:
			role = "project administrator";
			break;
		case ErrorCodes.DUBLICATE_CONNECTION:
			return "This user is already connected to the server.";
		case ErrorCodes.MISSING_REQUIREMENT_MANAGER_RIGHT:
			role = "requirement manager";
			break;
		case ErrorCodes.MISSING_TESTMEAN_MANAGER_RIGHT:
			role = "test mean manager";
			break;
		case ErrorCodes.MISSING_CAMPAIGN_MANAGER_RIGHT:
			role = "campaign manager";
			break;
		case ErrorCodes.MISSING_PROCEDURE_MANAGER_RIGHT:
			role = "procedure manager";
			break;
		case ErrorCodes.MISSING_DEFAULTSET_MANAGER_RIGHT:
			role = "default set manager";
			break;
		case ErrorCodes.MISSING_TESTDEFINITION_MANAGER_RIGHT:
			role = "test definition manager";
			break;
		case ErrorCodes.MISSING_TESTRUN_MANAGER_RIGHT:
			role = "test run manager";
			break;
		case ErrorCodes.MISSING_EVALUATION_MANAGER_RIGHT:
			role = "evaluation manager";
			break;
		case ErrorCodes.MISSING_TRM_MANAGER_RIGHT:
			role = "TRM manager";
			break;
		case ErrorCodes.MISSING_TRM_OPERATOR_RIGHT:
			role = "TRM operator";
			break;
		case ErrorCodes.MISSING_IMPORT_MANAGER_RIGHT:
			role = "import manager";
			break;
		case ErrorCodes.MISSING_LOGBOOK_MANAGER_RIGHT:
			role = "logbook manager";
			break;
		case ErrorCodes.MISSING_REPORT_MANAGER_RIGHT:
			role = "report manager";
			break;
		case ErrorCodes.MISSING_QUERY_MANAGER_RIGHT:
			role = "query manager";
			break;
		case ErrorCodes.MISSING_VALIDATIONMATRIX_MANAGER_RIGHT:
			role = "validation matrix manager";
			break;
		default:
			return "Error " + e.getErrorCode() + (e.getMessage() != null ? ": " + e.getMessage() : ".");
		}
		return "You do not have the " + role + " right needed for this operation.";
	}

	private ErrorCodeHelper() {
	}
}

package com.obbebex.helper.commons.helper;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

/**
 * The common FileHelper with the one method that needs SWT: opening a file with the program the
 * desktop associates with it. The common bundle stays free of SWT.
 */
public class FileHelper extends com.obbebex.ite.common.util.file.FileHelper {

	/**
	 * Opens file with the desktop's program for it. Runs on the display thread of shell, so it may
	 * be called from a background job. If no program can open the file, an error message naming
	 * name is shown.
	 * 
	 * @param shell parent of the error message
	 * @param name name of the file shown to the user
	 * @param file stored file to open
	 */
	public static void openFile(final Shell shell, final String name, final File file) {
		shell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if (!Program.launch(file.getAbsolutePath())) {
					MessageDialog.openError(shell, "Open File",
							"No program is associated with the file '" + name + "'.");
				}
			}
		});
	}
}

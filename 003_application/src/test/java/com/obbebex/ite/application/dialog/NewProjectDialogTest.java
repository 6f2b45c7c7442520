package com.obbebex.ite.application.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Collections;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The New Server Project dialog as the project dialog opens it; needs a display (e.g. under
 * xvfb-run).
 */
class NewProjectDialogTest {

	/**
	 * A user who keeps the proposed name creates the project of that name: the server project
	 * dialog has no location field whose text would check the inputs before the user types.
	 */
	@Test
	void keepsTheProposedNameOfAServerProject() {
		assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			NewProjectDialog dialog = new NewProjectDialog(shell, "New Server Project",
					Collections.emptyList(), false);
			dialog.setBlockOnOpen(false);
			dialog.open();
			dialog.close();

			assertEquals("New Project", dialog.getNameStr());
			assertEquals("", dialog.getDescriptionStr());
		}
		finally {
			shell.dispose();
		}
	}
}

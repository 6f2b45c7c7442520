package com.obbebex.ite.application.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.obbebex.ite.model.common.api.attributes.AttributeType;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The Edit Attribute dialog as the generic attribute handlers open it; needs a display (e.g. under
 * xvfb-run).
 */
class EditAttributeDialogTest {

	/**
	 * A user who confirms a typed value without editing it gets that value back.
	 */
	@Test
	void keepsAnUneditedTypedValue() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			EditAttributeDialog dialog = new EditAttributeDialog(shell, "Edit Attribute", "count", "",
					AttributeType.INTEGER, 5L, false);
			dialog.setBlockOnOpen(false);
			dialog.open();
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());

			assertEquals(Window.OK, dialog.getReturnCode());
			assertEquals(5L, dialog.getValue());
		}
		finally {
			shell.dispose();
		}
	}
}

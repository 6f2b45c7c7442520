package com.obbebex.ui.commons.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * A resizable dialog that keeps its size and place: JFace stores the bounds in a section of the
 * dialog settings named after the concrete dialog class, and opens the dialog there next time.
 */
public class PersistableDialog extends Dialog {

	public PersistableDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * The section lives in the dialog settings of the bundle holding the dialog class, which the
	 * platform saves on shutdown.
	 */
	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings settings = PlatformUI.getDialogSettingsProvider(FrameworkUtil.getBundle(getClass()))
				.getDialogSettings();
		return DialogSettings.getOrCreateSection(settings, getClass().getName());
	}
}

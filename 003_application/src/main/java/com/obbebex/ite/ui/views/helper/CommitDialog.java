package com.obbebex.ite.ui.views.helper;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the comment of a commit. It can also show a checkbox to increase the major version and
 * an option to update the procedure links. The values are kept when OK is pressed, so they can be
 * read after the dialog has closed.
 */
public class CommitDialog extends InputDialog {

	private final boolean showCheckbox;
	private final boolean showProcedureLinkOption;

	private Button checkbox;
	private Button procedureLinkButton;

	private boolean checkboxValue = false;
	private boolean updateProcedureLink = false;

	/**
	 * A dialog without the procedure-link option.
	 */
	public CommitDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
			IInputValidator validator, boolean showCheckbox) {
		this(parentShell, dialogTitle, dialogMessage, initialValue, showCheckbox, validator, false);
	}

	public CommitDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
			boolean showCheckbox, IInputValidator validator, boolean showProcedureLinkOption) {
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
		this.showCheckbox = showCheckbox;
		this.showProcedureLinkOption = showProcedureLinkOption;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		if (showCheckbox) {
			checkbox = new Button(composite, SWT.CHECK);
			checkbox.setText("Increase major version");
		}
		if (showProcedureLinkOption) {
			procedureLinkButton = new Button(composite, SWT.CHECK);
			procedureLinkButton.setText("Update procedure links");
		}
		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			checkboxValue = checkbox != null && checkbox.getSelection();
			updateProcedureLink = procedureLinkButton != null && procedureLinkButton.getSelection();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * The comment entered.
	 */
	public String getTextValue() {
		return getValue();
	}

	/**
	 * Whether the checkbox was ticked; false when it was not shown.
	 */
	public boolean getCheckboxValue() {
		return checkboxValue;
	}

	/**
	 * Whether the procedure-link option was ticked; false when it was not shown.
	 */
	public boolean getUpdateProcedureLink() {
		return updateProcedureLink;
	}
}

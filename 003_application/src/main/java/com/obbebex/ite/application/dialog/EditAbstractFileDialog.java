/*
 * Collects a name and a description for an attached file or folder in a resizable title-area
 * dialog with two text fields. Initial values come from the constructor, and null shows as an
 * empty field. Each text field has a dispose listener that copies its text back into nameStr or
 * descriptionStr. The widgets are disposed when the dialog closes, so the getters return the
 * edited values after close whether OK or Cancel was pressed; callers must check the return code
 * of open. Error text given to the constructor replaces the default information message.
 */
package com.obbebex.ite.application.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for inputing name and description of abstract files.
 * 
 */

public class EditAbstractFileDialog extends TitleAreaDialog {

	/**
	 * Initial name; replaced by the text field's content when that widget is disposed.
	 */
	private String nameStr;
	private Text nameTextField;
	/**
	 * Initial description; replaced by the text field's content when that widget is disposed.
	 */
	private String descriptionStr;
	private Text descriptionTextField;
	/**
	 * White colour created on the parent shell's display; dispose below releases it.
	 */
	private Color bgColor;
	private String errormsg;

	/**
	 * @wbp.parser.constructor
	 */
	protected EditAbstractFileDialog(Shell parentShell) {
		// This constructor leaves name, description and errormsg null, which show as empty fields
		// and the default message.
		super(parentShell);
		setShellStyle(SWT.RESIZE | super.getShellStyle());
		bgColor = new Color(parentShell.getDisplay(), 255, 255, 255);
	}

	protected EditAbstractFileDialog(Shell parentShell, String name, String description) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | super.getShellStyle());
		this.nameStr = name;
		this.descriptionStr = description;
		bgColor = new Color(parentShell.getDisplay(), 255, 255, 255);
	}

	/**
	 * The value argument becomes the initial description; a non-empty errormsg is shown as an
	 * error message.
	 */
	public EditAbstractFileDialog(Shell parentShell, String name, String value, String errormsg) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | super.getShellStyle());
		this.nameStr = name;
		this.descriptionStr = value;
		this.errormsg = errormsg;
		bgColor = new Color(parentShell.getDisplay(), 255, 255, 255);
	}

	@Override
	protected Control createContents(Composite parent) {
		System.out.println("EditAbstractFileDialog:createContents...");
		parent.setBackground(bgColor);

		// super.createContents builds the title area, dialog area and buttons, so setTitle and
		// setMessage can only follow it.
		Control contents = super.createContents(parent);
		setTitle("Edit Attached File or Folder Properties");
		getShell().setText("Edit");

		// A null or empty errormsg selects the information message.
		if ((errormsg != null) && (errormsg.length() > 0)) {
			setMessage(errormsg, IMessageProvider.ERROR);
		} else {
			setMessage("Edit Name and Description of this Attached File or Folder.", IMessageProvider.INFORMATION); //$NON-NLS-1$
		}
		return contents;
	}

	public void dispose() {
		if (bgColor != null) {
			bgColor.dispose();
		}
	}

	/** @see org.eclipse.jface.dialogs.TrayDialog#createDialogArea(Composite). */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		Color bgColor = new Color(parent.getDisplay(), 255, 255, 255);
		parent.setBackground(bgColor);
		composite.setBackground(bgColor);

		Composite client = new Composite(parent, SWT.FILL);
		GridLayout glayout2 = new GridLayout();
		client.setBackground(bgColor);
		glayout2.marginBottom = 5;
		glayout2.marginRight = 5;
		glayout2.marginTop = 5;
		glayout2.marginLeft = 5;
		glayout2.verticalSpacing = 7;
		glayout2.horizontalSpacing = 7;
		// Two columns place each label to the left of its text field.
		glayout2.numColumns = 2;
		client.setLayout(glayout2);
		GridData gridDataClient = new GridData();
		gridDataClient.horizontalAlignment = GridData.FILL;
		gridDataClient.verticalAlignment = GridData.BEGINNING;

		client.setLayoutData(gridDataClient);

		Label nameLabel = new Label(client, SWT.READ_ONLY);
		nameLabel.setText("Name ");
		nameLabel.setBackground(bgColor);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		// Null is replaced with an empty string before setText, because SWT's Text.setText rejects
		// a null argument.
		nameStr = nameStr != null ? nameStr : "";

		nameTextField = new Text(client, SWT.BORDER | SWT.SINGLE);
		nameTextField.setText(nameStr);
		nameTextField.setLayoutData(gridData);
		// The text is copied at dispose time because the widget is gone after close. For example,
		// typing "spec.pdf" and pressing Cancel still leaves getNameStr returning "spec.pdf".
		nameTextField.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				nameStr = nameTextField.getText();
			}

			private boolean doSomething() {
				return false;
			}
		});

		Label descriptionLabel = new Label(client, SWT.READ_ONLY);
		descriptionLabel.setBackground(bgColor);
		descriptionLabel.setText("Description");
		// Unlike the name field's layout data, this one does not grab extra horizontal space.
		GridData gridData2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

		descriptionStr = descriptionStr != null ? descriptionStr : "";
		descriptionTextField = new Text(client, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		descriptionTextField.setText(descriptionStr);
		descriptionTextField.setLayoutData(gridData2);
		descriptionTextField.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				descriptionStr = descriptionTextField.getText();
			}

			private boolean doSomething() {
				return false;
			}
		});

		return composite;
	}

	/**
	 * Before the dialog area exists this returns the constructor value, possibly null; after close
	 * it returns the last text in the field.
	 */
	public String getNameStr() {
		return nameStr;
	}

	/**
	 * A value set before open becomes the initial text; once the field exists, it is overwritten
	 * when the field is disposed.
	 */
	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}

	public String getDescriptionStr() {
		return descriptionStr;
	}

	public void setDescriptionStr(String descriptionStr) {
		this.descriptionStr = descriptionStr;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite).
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		// Both OK and Cancel close the dialog, and only open's return code tells them apart.
		Button b = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		b.setToolTipText("Save data");
		b.getParent().setBackground(bgColor);
		b.getParent().getParent().setBackground(bgColor);

		Button cancel = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		cancel.setToolTipText("Return without doing anything"); //$NON-NLS-1$
	}
}

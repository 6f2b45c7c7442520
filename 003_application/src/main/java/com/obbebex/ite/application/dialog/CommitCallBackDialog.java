/*
 * Shows a resizable title-area dialog listing conflicting structure changes and lets the user
 * choose, per change, how each is handled. The change list is given to a
 * StructureChangesViewerComposite when the dialog area is built. After an OK close, the caller
 * reads the choices through getResultMap, which delegates to that composite. The message area
 * shows the given error text, or a warning about the conflicts when no error text is set. The
 * dialog, its client area and its button bar get a white background.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.ite.model.common.api.document.StructureChangesCallback;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for handling element conflicts.
 * 
 */

public class CommitCallBackDialog extends TitleAreaDialog {

	/**
	 * White colour created on the parent shell's display; dispose below releases it.
	 */
	private Color bgColor;
	private String errormsg;
	/**
	 * Changes handed to the viewer; this is null when the one-argument constructor is used.
	 */
	private List<? extends StructureChangesCallback.StructureChange> changes;
	/**
	 * Set only in createTableViewer, so it stays null until createDialogArea has run; getResultMap
	 * depends on it.
	 */
	private StructureChangesViewerComposite viewer;

	/**
	 * @wbp.parser.constructor
	 */
	protected CommitCallBackDialog(Shell parentShell) {
		// This constructor leaves errormsg and changes null, so the dialog shows the default
		// warning and passes a null list to the viewer.
		super(parentShell);
		// RESIZE is added on top of the default shell style.
		setShellStyle(SWT.RESIZE | super.getShellStyle());
		bgColor = new Color(parentShell.getDisplay(), 255, 255, 255);
	}

	public CommitCallBackDialog(Shell parentShell, String errormsg,
			List<? extends StructureChangesCallback.StructureChange> structureChanges) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | super.getShellStyle());
		this.errormsg = errormsg;
		bgColor = new Color(parentShell.getDisplay(), 255, 255, 255);
		this.changes = structureChanges;
	}

	@Override
	protected Control createContents(Composite parent) {
		System.out.println("CommitCallBackDialog:createContents...");
		parent.setBackground(bgColor);

		// super.createContents builds the title area, dialog area and buttons, so setTitle and
		// setMessage can only follow it.
		Control contents = super.createContents(parent);
		setTitle("Handle Element Conflicts");
		getShell().setText("Handle Element Conflicts");

		// A null or empty errormsg selects the warning message instead of an error.
		if ((errormsg != null) && (errormsg.length() > 0)) {
			setMessage(errormsg, IMessageProvider.ERROR);
		} else {
			setMessage(
					"The automatic update is not possible due to following conflict situation(s). \nHow do you want to handle the conflict(s)?", //$NON-NLS-1$
					IMessageProvider.WARNING);
		}
		return contents;
	}

	public void dispose() {
		if (bgColor != null) {
			bgColor.dispose();
		}
	}

	/** @see Window#isResizable(). */
	protected boolean isResizable() {
		return true;
	}

	/** @see org.eclipse.jface.dialogs.TrayDialog#createDialogArea(Composite). */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		Color bgColor = new Color(parent.getDisplay(), 255, 255, 255);
		parent.setBackground(bgColor);
		composite.setBackground(bgColor);

		// The client uses a one-column grid with 5-pixel margins and 7-pixel spacing, fills
		// horizontally and is aligned to the top; it is created under parent, not under the dialog
		// area composite.
		Composite client = new Composite(parent, SWT.FILL);
		GridLayout glayout2 = new GridLayout();
		client.setBackground(bgColor);
		glayout2.marginBottom = 5;
		glayout2.marginRight = 5;
		glayout2.marginTop = 5;
		glayout2.marginLeft = 5;
		glayout2.verticalSpacing = 7;
		glayout2.horizontalSpacing = 7;
		glayout2.numColumns = 1;
		client.setLayout(glayout2);
		GridData gridDataClient = new GridData();
		gridDataClient.horizontalAlignment = GridData.FILL;
		gridDataClient.verticalAlignment = GridData.BEGINNING;

		client.setLayoutData(gridDataClient);

		createTableViewer(client);

		return composite;
	}

	private void createTableViewer(Composite client) {
		viewer = new StructureChangesViewerComposite(client, this.changes);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite).
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		// OK_ID is the default button. Its parent is the button bar, and both the bar and the
		// bar's parent get the white background.
		Button b = createButton(parent, IDialogConstants.OK_ID, "Handle Conflict(s)", true);
		b.setToolTipText("Handle Conflict(s)");
		b.getParent().setBackground(bgColor);
		b.getParent().getParent().setBackground(bgColor);

		Button cancel = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		cancel.setToolTipText("Cancel"); //$NON-NLS-1$
	}

	/**
	 * Method for accesing of a chosen conflict resolution.
	 * 
	 * @return - resolution per structure change
	 */
	public Map<StructureChangesCallback.StructureChange, Boolean> getResultMap() {
		// This delegates to the viewer, so it is only valid after the dialog area has been created
		// by opening the dialog.
		return this.viewer.getResultMap();
	}
}

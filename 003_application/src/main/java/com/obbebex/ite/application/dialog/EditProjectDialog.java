/*
 * Shows a title-area dialog for a project's properties, in which the name is displayed but
 * disabled and only the description can be edited. A constructor can pass an error message, which
 * createContents shows in place of the information text. The multi-line description field shows
 * its vertical scroll bar only while it holds more than five lines, rechecked through
 * updateScrollBar on every modification. When the description field is disposed, its text is
 * copied into descriptionStr, which getDescriptionStr returns after the dialog closes.
 */
package com.obbebex.ite.application.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditProjectDialog extends TitleAreaDialog {
	private String nameStr;
	private Text nameTextField;
	private String descriptionStr;
	private Text descriptionTextField;
	private Color bgColor;
	/**
	 * Optional message shown as an error in the title area. Null or empty shows the default
	 * information text instead.
	 */
	private String errormsg;

	protected EditProjectDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		bgColor = new Color(parentShell.getDisplay(),255,255,255);
	}

	protected EditProjectDialog(Shell parentShell, String name, String description){
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE); 
		this.nameStr = name;
		this.descriptionStr = description;
		this.bgColor = new Color(parentShell.getDisplay(), 255, 255, 255);
	}
	
	protected EditProjectDialog(Shell parentShell, String name, String description, String errormsg){
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE); 
		this.nameStr = name;
		this.descriptionStr = description;
		this.errormsg = errormsg;
		this.bgColor = new Color(parentShell.getDisplay(),255,255,255);
	}
	
	@Override
    protected Control createContents(Composite parent) {
		System.out.println("EditProjectDialog:createContents...");
		parent.setBackground(bgColor);
        // The title area exists only after super.createContents, so title, shell text and message
        // are set afterwards.
        Control contents = super.createContents(parent);
        setTitle("Edit Project Properties");
        getShell().setText("Edit");
        if(errormsg !=null && errormsg.length() > 0){
        	setMessage(errormsg, IMessageProvider.ERROR);
        }else{
        	setMessage("Edit the description of this project.", IMessageProvider.INFORMATION);
        }
        return contents;
    }
	
	public void dispose(){
		if( bgColor!=null ){
			bgColor.dispose();
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Color bgColor = new Color(parent.getDisplay(),255,255,255);
		
		parent.setBackground(bgColor);
		composite.setBackground(bgColor);

		Composite client = new Composite(parent, SWT.SHADOW_IN);
		GridLayout clientLayout = new GridLayout();
		client.setBackground(bgColor);
		clientLayout.marginBottom = 0;
		clientLayout.marginRight = 0;
		clientLayout.marginTop = 0;
		clientLayout.marginLeft = 0;
		clientLayout.verticalSpacing = 7;
		clientLayout.horizontalSpacing = 7;
		clientLayout.numColumns = 2;
		client.setLayout(clientLayout);
		GridData gridDataClient = new GridData();
		gridDataClient.horizontalAlignment = GridData.BEGINNING;
		gridDataClient.verticalAlignment = GridData.BEGINNING;
		client.setLayoutData(gridDataClient);

		Label nameLabel = new Label(client, SWT.READ_ONLY);
		nameLabel.setText("Name ");
		nameLabel.setBackground(bgColor);
		GridData nameGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

		// A null name becomes empty so the field can be filled.
		nameStr = nameStr != null ? nameStr : "";
		nameTextField = new Text(client, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		nameTextField.setText(nameStr);
		// The name is shown for reference only. Disabling the field leaves the description as the
		// one editable value, and no listener copies the name back.
		nameTextField.setEnabled(false);

		nameTextField.setLayoutData(nameGridData);

		Label descriptionLabel = new Label(client, SWT.READ_ONLY);
		descriptionLabel.setBackground(bgColor);
		descriptionLabel.setText("Description");
		GridData descriptionGridData = new GridData();
		descriptionGridData.widthHint = 450;
		// Fixed size hint for the multi-line field, 450 wide and 70 high.
		descriptionGridData.heightHint = 70;

		descriptionStr = descriptionStr != null ? descriptionStr : "";
		descriptionTextField = new Text(client, SWT.MULTI | SWT.WRAP |SWT.BORDER | SWT.V_SCROLL);
		descriptionTextField.setText(descriptionStr);
		descriptionTextField.setLayoutData(descriptionGridData);
		// Saves the edited description into descriptionStr on disposal. Before that, the getter
		// returns whatever the constructor or setter stored, which may be null.
		descriptionTextField.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				descriptionStr = descriptionTextField.getText();
			}
			private boolean doSomething(){
				boolean dirtyNamedField = false;
			return dirtyNamedField;	
			}	
		});
		boolean toggle = false;
		if( descriptionTextField.getLineCount() > 5){
			toggle = true;
		}else{
			toggle = false;
		}
		// Applies the scroll-bar rule to the initial text before any edit happens.
		updateScrollBar(descriptionTextField, 5);
		
		// Rechecks after every text change, so typing a sixth line shows the bar and deleting back
		// to five hides it again.
		descriptionTextField.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				updateScrollBar(descriptionTextField, 5);				
			}
		});
		return composite;	
	}

	/**
	 * Shows the vertical scroll bar only when the text has more lines than the given count.
	 */
	private void updateScrollBar(Text text, int lineCount) {
		boolean toggle = false;
		if( text.getLineCount() > lineCount){
			toggle = true;
		}else{
			toggle = false;
		}
		// Enabled and visible follow the same flag. With lineCount 5, text of 6 lines shows the
		// bar and text of 5 lines hides it.
		text.getVerticalBar().setEnabled(toggle);
		text.getVerticalBar().setVisible(toggle);
		
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create the buttons for OK and CANCEL
		Button b;
		// OK is the default button. Its button bar and that bar's parent get the white background.
		b = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		b.setToolTipText("Save data");
		b.getParent().setBackground(bgColor);
		b.getParent().getParent().setBackground(bgColor);
		b = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		b.setToolTipText("Return without doing anything");
		
		
	}

	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}

	public String getDescriptionStr() {
		return descriptionStr;
	}

	public void setDescriptionStr(String descriptionStr) {
		this.descriptionStr = descriptionStr;
	}
	
}

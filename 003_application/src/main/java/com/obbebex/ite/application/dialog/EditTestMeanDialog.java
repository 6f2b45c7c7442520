/*
 * Shows a title-area dialog for editing a test mean's name, alias and id. The id field is editable
 * only when the project service reports the project manager role for the user. Each modification
 * of the id is checked by verifyInput against PatternHelper.INTEGER_PATTERN, which enables or
 * disables OK and shows or hides an error decoration beside the field. Dispose listeners copy each
 * field's text into nameStr, aliasStr and numberStr, so the getters return the edited values after
 * the dialog closes. initListener must run before the id field is built, because that field
 * registers the listener it creates.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.helper.commons.helper.PatternHelper;
import com.obbebex.ite.application.helper.ServiceHelper;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditTestMeanDialog extends TitleAreaDialog {
	private String nameStr;
	private Text nameTextField;
	private String aliasStr;
	private Text aliasTextField;
	private Color bgColor;
	/**
	 * Optional error message for the title area. When null or empty, the default prompt is shown
	 * instead.
	 */
	private String errormsg;
	/**
	 * Heading passed to setTitle. The one-argument constructor leaves it null.
	 */
	private String title;
	private String numberStr;
	private Text numberTextField;
	/**
	 * Kept so verifyInput can toggle OK. It is null until createButtonsForButtonBar runs, which
	 * the dialog does after createDialogArea.
	 */
	private Button okButton;
	/**
	 * Error icon taken from the JFace field decoration registry rather than created by this
	 * dialog.
	 */
	private Image errorImage;
	private ControlDecoration numberTextDecoration;
	/**
	 * Held in a field so the same listener object can be added to the id field and later removed
	 * from it.
	 */
	private ModifyListener valueModifyListener;
	
	public EditTestMeanDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE); 	
		bgColor = new Color(parentShell.getDisplay(),255,255,255);
	}

	public EditTestMeanDialog(Shell parentShell, String title, String name, String alias){
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE); 
		this.title = title;
		this.nameStr = name;
		this.aliasStr = alias;
		this.bgColor = new Color(parentShell.getDisplay(), 255, 255, 255);
	}
	
	public EditTestMeanDialog(Shell parentShell, String title, String name, String alias, String number){
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE); 
		this.title = title;
		this.nameStr = name;
		this.aliasStr = alias;
		this.numberStr = number;
		this.bgColor = new Color(parentShell.getDisplay(), 255, 255, 255);
	}
	
	@Override
    protected Control createContents(Composite parent) {
		parent.setBackground(bgColor);
        Control contents = super.createContents(parent);
        // Set after super.createContents because the title area is built there.
        setTitle(title);
        getShell().setText("Edit");
        if(errormsg !=null && errormsg.length() > 0){
        	setMessage(errormsg, IMessageProvider.ERROR);
        }else{
        	setMessage("Please enter the test mean details.", IMessageProvider.INFORMATION);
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
		errorImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
		// Creates valueModifyListener, which must exist before the id field registers it further
		// down.
		initListener();
		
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
		nameLabel.setText("Name: ");
		nameLabel.setBackground(bgColor);
		GridData nameGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

		nameStr = nameStr != null ? nameStr : "";
		nameTextField = new Text(client, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		nameTextField.setText(nameStr);
		// The name starts fully selected so typing replaces it.
		nameTextField.selectAll();

		nameTextField.setLayoutData(nameGridData);
		// Copies the typed name into nameStr on disposal, so getNameStr returns the edited value
		// after closing.
		nameTextField.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				nameStr = nameTextField.getText();
			}
			private boolean doSomething(){
				boolean dirtyNamedField = false;
			return dirtyNamedField;	
			}	
		});
		

		Label aliasLabel = new Label(client, SWT.READ_ONLY);
		aliasLabel.setBackground(bgColor);
		aliasLabel.setText("Alias: ");
		GridData textGridData = new GridData();
		textGridData.widthHint = 450;

		aliasStr = aliasStr != null ? aliasStr : "";
		aliasTextField = new Text(client, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		aliasTextField.setText(aliasStr);
		aliasTextField.setLayoutData(textGridData);
		aliasTextField.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				aliasStr = aliasTextField.getText();
			}
			private boolean doSomething(){
				boolean dirtyNamedField = false;
			return dirtyNamedField;	
			}	
		});
		
		Label idLabel = new Label(client, SWT.READ_ONLY);
		idLabel.setBackground(bgColor);
		idLabel.setText("Id: ");
		
		textGridData = new GridData();
		textGridData.widthHint = 100;
		// A null id becomes empty so the field can be filled.
		numberStr = numberStr != null ? numberStr : "";
		numberTextField = new Text(client, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		// The initial text is set before the modify listener is added. The preset id is therefore
		// not validated, and the decoration stays hidden until the first edit.
		numberTextField.setText(numberStr);
		numberTextField.setLayoutData(textGridData);
		// Only users for whom the project service reports the project manager role may change the
		// id. For others the field is read-only.
		numberTextField.setEditable(ServiceHelper.getProjectService().hasUserProjectManagerRole());
		numberTextField.addModifyListener(valueModifyListener);
		// On disposal, the id text is saved into numberStr and the shared listener is detached
		// from the field.
		numberTextField.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				numberStr = numberTextField.getText();
				numberTextField.removeModifyListener(valueModifyListener);
			}
			
		});
		
		// Error decoration shown while the id is invalid
		numberTextDecoration = new ControlDecoration(numberTextField, SWT.LEFT | SWT.TOP);
		numberTextDecoration.setImage(errorImage);
		// Hidden at start. verifyInput shows it on the first edit that fails the pattern.
		numberTextDecoration.hide();
		
		return composite;	
	}

	/**
	 * Add buttons to the dialog's button bar.
	 * 
	 * @param parent
	 *            the button bar composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create the buttons for OK and CANCEL
		Button b;
		// Stored in okButton so validation can enable or disable it. It is created as the default
		// button.
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		okButton.setToolTipText("Save data");
		okButton.getParent().setBackground(bgColor);
		okButton.getParent().getParent().setBackground(bgColor);
		b = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		b.setToolTipText("Return without doing anything");
		
	}

	public String getNameStr() {
		// Returns the stored value as is, without trimming.
		return nameStr;
	}

	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}
	
	public String getNumberStr() {
		// The id is returned as text, not parsed into a number.
		return numberStr;
	}

	public void setNumberStr(String numberStr) {
		this.numberStr = numberStr;
	}

	public String getAliasStr() {
		return aliasStr;
	}

	public void setAliasStr(String aliasStr) {
		this.aliasStr = aliasStr;
	}
	
	/**
	 * Verifies the current entry of the id field against the given pattern and updates
	 * the OK button and the error decoration accordingly.
	 * @param currentPattern The pattern to verify the entry, or null to accept any entry
	 */
	private void verifyInput(Pattern currentPattern){
		// matches() requires the whole text to fit the pattern, not just a prefix. A null pattern
		// accepts anything and clears the error state.
		String text = numberTextField.getText();
		//Verify the entries
		if(currentPattern != null){
			if(currentPattern.matcher(text).matches() ) {
				enableOKButton(true);
				numberTextDecoration.hide();
			} else {
				enableOKButton(false);
				numberTextDecoration.setImage(errorImage);
				numberTextDecoration.show();
			}
		//Otherwise, show that my contents are correctly filled
		} else {
			enableOKButton(true);
			numberTextDecoration.hide();
		}
	}
	
	private void enableOKButton(boolean enabled){
		//Verify if button is null (this might be the case when the verifyInput is called from a listener and the button might be in process of creating)
		if(okButton != null){
			okButton.setEnabled(enabled);
		}	
	}
	
	private void initListener(){
		valueModifyListener = new ModifyListener() { 
			// Verify the text in real time
			public void modifyText(ModifyEvent e) { 
				// Every change to the id field rechecks it against the integer pattern from
				// PatternHelper.
				verifyInput(PatternHelper.INTEGER_PATTERN);
			} 
		};
	}
}

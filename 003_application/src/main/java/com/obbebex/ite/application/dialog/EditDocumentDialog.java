/*
 * Shows a title-area dialog for naming a requirement document in a project. It serves both to edit
 * an existing document and to create a new one. The (Shell, Project) constructor marks the
 * document as new and precomputes a unique default name, while the other public constructor takes
 * the current name and alias. Once the widgets exist, every key release reruns
 * checkNameAndUpdateMessage, which sets the title-area message and enables OK only for a valid
 * entry that needs saving. When the text fields are disposed, their contents are copied into
 * nameStr and aliasStr, so the getters return the edited values after the dialog closes.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditDocumentDialog extends TitleAreaDialog {
	/**
	 * True when editing a document that already exists. The new-document constructor clears it, so
	 * the duplicate-name check applies to every entry and OK can enable without any change.
	 */
	private boolean isExistingDocument = true;
	/**
	 * Holds the name the dialog opened with, which validation compares the field text against. The
	 * name field's dispose listener replaces it with the typed text.
	 */
	private String nameStr;
	private Text nameTextField;
	private String aliasStr;
	private Text aliasTextField;

	private Color bgColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	private String titlemsg = null;
	
	/**
	 * Project whose documents are searched when checking for duplicate names.
	 */
	private Project project = null;
	protected EditDocumentDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE); 
		bgColor = new Color(parentShell.getDisplay(), 255, 255, 255);
	}

	public EditDocumentDialog(Shell parentShell, String name, String alias, String titlemsg, Project project) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE); 
		this.project = project;
		nameStr = name;
		aliasStr = alias;
		this.titlemsg = titlemsg;
	}
	
	public EditDocumentDialog(Shell parentShell, Project project) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE); 	
		// Must be assigned before the loop below, because documentNameExists looks up the
		// documents of this project.
		this.project = project;

		isExistingDocument = false;
		nameStr = "New Document";
		String numberSuffix = "";
		int suffix = 2;
		// Append "-2", "-3", ... until the name is unique within the project
		while (documentNameExists(nameStr + numberSuffix)) {
			// suffix is post-incremented, so if 'New Document' and 'New Document-2' exist, the
			// first pass sets '-2' and suffix 3, the second sets '-3', and the loop stops at 'New
			// Document-3'.
			numberSuffix = "-" + suffix++;
		}
		nameStr += numberSuffix;
		aliasStr = "";
	}
	
	@Override
    protected Control createContents(Composite parent) {
		System.out.println("EditDocumentDialog:createContents...");
		parent.setBackground(bgColor);
        Control contents = super.createContents(parent);
        if(titlemsg != null)
        	getShell().setText(titlemsg);
        else
        	getShell().setText("New Document");
        setTitle("Edit the Document Name/Alias");
        // Runs only after super.createContents, because it reads both text fields and the OK
        // button, which exist only once the dialog area and button bar are built. This sets the
        // initial message and OK state.
        checkNameAndUpdateMessage();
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
		clientLayout.marginBottom = 5;
		clientLayout.marginRight = 5;
		clientLayout.marginTop = 5;
		clientLayout.marginLeft = 5;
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

		// A null name from the constructor or setter becomes empty, so the field starts blank
		// instead of failing.
		nameStr = nameStr != null ? nameStr : "";
		nameTextField = new Text(client, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		nameTextField.setText(nameStr);

		nameTextField.setLayoutData(nameGridData);
		nameTextField.selectAll();
		nameTextField.setFocus();
		// Copies the typed name into nameStr when the field is disposed, so getNameStr reports the
		// edited value after closing. Until then nameStr keeps the original name used by the
		// change check.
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
		aliasLabel.setText("Alias");
		GridData aliasGridData = new GridData();
		aliasGridData.widthHint = 450;

		aliasStr = aliasStr != null ? aliasStr : "";
		aliasTextField = new Text(client, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		aliasTextField.setText(aliasStr);
		aliasTextField.setMessage("Should be a short abbreviation of the document name (e.g. SRD)");
		aliasTextField.setLayoutData(aliasGridData);
		aliasTextField.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				aliasStr = aliasTextField.getText();
			}
			private boolean doSomething(){
				boolean dirtyNamedField = false;
			return dirtyNamedField;	
			}	
		});

        // Validation runs on key release, after the keystroke has altered the text, so
        // checkNameAndUpdateMessage sees the new contents of either field.
        KeyListener listener = new KeyListener(){
            public void keyPressed(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {
                checkNameAndUpdateMessage();
            }
        };
        nameTextField.addKeyListener(listener);
        aliasTextField.addKeyListener(listener);
		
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
		// OK is created as the default button, so Enter triggers it while enabled. Its button bar
		// and that bar's parent get the white background.
		b = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		b.setToolTipText("Save data");
		b.getParent().setBackground(bgColor);
		b.getParent().getParent().setBackground(bgColor);
		b = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		b.setToolTipText("Return without doing anything");
		
		
	}

	public String getNameStr() {
		// Trims the stored value and maps null to an empty string, so ' Spec ' comes back as
		// 'Spec'.
		return nameStr != null ? nameStr.trim(): "";
	}

	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}

	public String getAliasStr() {
		return aliasStr != null ? aliasStr.trim() : "";
	}

	public void setAliasStr(String aliasStr) {
		this.aliasStr = aliasStr;
	}
	
	private void checkNameAndUpdateMessage() {
		String name = nameTextField.getText().trim();
		String alias = aliasTextField.getText().trim();
		String error = null;
		
		// Checks run in this order and only the first failure is reported: empty name, then alias
		// characters, then duplicate name.
		if(name.isEmpty()) {
			error = "Document name must not be empty.";
		}else if(!alias.matches("[a-zA-Z0-9]*")) {
			error = "The given alias is invalid (may only contain 'A-Z' and '0-9').";
		}else if((!isExistingDocument || !name.equals(nameStr)) && documentNameExists(name)) {
			error = "Another document with name '" + name +"' already exists.";
		}
		if(error != null) {
			this.setMessage(error, IMessageProvider.ERROR);
			this.getButton(OK).setEnabled(false);
		} else {
			this.setMessage("Edit name and alias of this document.", IMessageProvider.INFORMATION);
			// An existing document whose name and alias equal the opening values has nothing to
			// save, so OK stays disabled. A new document enables OK as soon as the entry is valid.
			if(isExistingDocument && name.equals(nameStr) && alias.equals(aliasStr)) {
				this.getButton(OK).setEnabled(false);
			} else {
				this.getButton(OK).setEnabled(true);
			}		
		}
	}
	
	/**
	 * Scans every document the requirement document service returns for the project and compares
	 * names with case-sensitive equals. It returns false when there are none.
	 */
	private boolean documentNameExists(String name) {
		RequirementDocumentService service = ServiceHelper.getRequirementDocumentService();
		for(RequirementDocument d : service.getRequirementDocuments(project)) {
			if(d.getName().equals(name)) return true;
		}
		return false;
	}
}

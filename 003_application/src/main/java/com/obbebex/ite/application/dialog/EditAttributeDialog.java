/*
 * A modal dialog for editing one attribute's name, optional description, type and value, with
 * typed validation of the value. It has two modes: isGeneric picks the AttributeType list with a
 * description row, otherwise the project Type list. Widgets are built in createDialogArea and
 * createButtonsForButtonBar, which run inside createContents after the shared colour, image and
 * modify listener exist. Every text edit or type change runs verifyInput, which copies the widget
 * state into the fields and enables OK only when no error is found. okPressed captures the final
 * text, and callers then read it through getValue, which converts it to the selected type.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.ite.common.util.DateFormatHelper;
import com.obbebex.helper.commons.helper.PatternHelper;
import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Attribute.Type;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditAttributeDialog extends TitleAreaDialog {

	/**
	 * Public so callers can refer to this attribute name; it is also one of the names whose text
	 * field is disabled.
	 */
	public static final String LOGBOOK_TIME_ENTRIES="Logbook Time Entries";
	// attribute names that can't be renamed in this dialog
	private static final String[] UNEDITABLE_NAMES={LOGBOOK_TIME_ENTRIES, "svnUser", "svnPwd", "svnProgramFolder", "svnRepositoryPath" };
	/**
	 * Shown only in the DATE tooltips; the actual check uses PatternHelper.DATE_PATTERN.
	 */
	protected static final String DATE_PATTERN="DD.MM.YYYY hh:mm";
	private String nameStr;
	private Text nameTextField;
	
	private Text descriptionTextField;
	private String descriptionStr;
	
	private Text valueTextField;
	private Color bgColor;
	private String errormsg;
	private String title;
	/**
	 * Holds the caller's initial value until the first edit or OK, after which it is always the
	 * raw String from the value field.
	 */
	private Object value;
	private Attribute.Type typeProject;
	private AttributeType typeGeneric;
	private Combo typeCombo;
	private Image errorImage;
	private ControlDecoration nameTextDecoration;
	private ControlDecoration valueTextDecoration;
	private Button okButton;
	/**
	 * Chooses which enum, combo contents and checkType overload apply; each constructor fixes it
	 * and nothing changes it afterwards.
	 */
	private boolean isGeneric;
	private boolean inherited=false;
	private ModifyListener modifyListener;
	/**
	 * Null means the value is not matched against any pattern; set by the checkType overloads.
	 */
	private Pattern currentPattern;

	private AttributeProvider attributeProvider;
	
	
	/**
	 * Generic mode without an initial type or value; only this constructor supplies
	 * attributeProvider, so only here does verifyInput reject names that already exist.
	 */
	public EditAttributeDialog(Shell parentShell, String title, String name, String description, boolean isGeneric, AttributeProvider attributeProvider) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title=title;
		nameStr=name;
		descriptionStr=description;
		this.isGeneric=isGeneric;
		this.attributeProvider=attributeProvider;
	}
	
	/**
	 * Project-attribute mode; when type is non-null the type combo is later disabled, so the type
	 * cannot be changed.
	 */
	public EditAttributeDialog(Shell parentShell, String title, String name, Object value, Type type) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title=title;
		nameStr=name;
		this.value=value;
		this.typeProject=type;
		isGeneric=false;
	}
	
	/**
	 * Generic attribute. When inherited, the description, the type and the name are read-only.
	 */
	public EditAttributeDialog(Shell parentShell, String title, String name, String description, AttributeType type, Object value, boolean inherited) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title=title;
		nameStr=name;
		this.descriptionStr=description;
		this.value=value;
		this.typeGeneric=type;
		this.inherited=inherited;
		isGeneric=true;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The image, the colour and the listener must exist before super.createContents, because
		// that call builds the dialog area and button bar, which use all three.
		errorImage=FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
		bgColor=Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		initListener();
		
		parent.setBackground(bgColor);
		Control contents = super.createContents(parent);
		getShell().setText(title);
		setTitle("Edit Attribute Settings");
		setMessage("Edit name, type and/or value of the attribute.", IMessageProvider.INFORMATION);
		
		// nameStr cannot be null here because createDialogArea already replaced null with ""; an
		// empty name starts with OK disabled until verifyInput runs.
		if (nameStr.isEmpty()) enableOKButton(false);
		
		return contents;
	}
	
	/**
	 * Guards calls made before createButtonsForButtonBar has created the button.
	 */
	private void enableOKButton(boolean enabled){
		if (okButton!=null) okButton.setEnabled(enabled);
	}
	
	private void initListener() {
		modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Shared by the name, description and value fields, so any keystroke revalidates
				// the whole form.
				EditAttributeDialog.this.verifyInput();
			}
		};
	}

	@Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        
        parent.setBackground(bgColor);
        composite.setBackground(bgColor);
        
        // A two-column grid: each row below adds a label followed by its input control.
        Composite client = new Composite(parent, SWT.SINGLE);
        GridLayout glayout2 = new GridLayout();
        client.setBackground(bgColor);
        glayout2.marginBottom = 0;
        glayout2.marginRight = 0;
        glayout2.marginTop = 0;
        glayout2.marginLeft = 0;
        glayout2.verticalSpacing=7;
				glayout2.horizontalSpacing=7;

        glayout2.numColumns = 2;
        
        client.setLayout(glayout2);

        GridData gridDataClient = new GridData();
        gridDataClient.horizontalAlignment=GridData.BEGINNING;
        gridDataClient.verticalAlignment = GridData.BEGINNING;
        client.setLayoutData(gridDataClient);
        
        Label nameLabel = new Label(client, SWT.READ_ONLY);
        nameLabel.setText("Name: ");
        nameLabel.setBackground(bgColor);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        
        nameStr=(nameStr!=null ? nameStr : "");
        nameTextField = new Text(client, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        nameTextField.setText(nameStr);
        nameTextField.setLayoutData(gridData);
        // The listener is attached after setText, so filling in the initial text does not trigger
        // validation.
        nameTextField.addModifyListener(modifyListener);
        nameTextDecoration = new ControlDecoration(nameTextField, SWT.TOP | SWT.LEFT);
        nameTextDecoration.setImage(errorImage);
        nameTextDecoration.hide();
        
        
	if(isGeneric){
        Label descriptionLabel = new Label(client, SWT.READ_ONLY);
        descriptionLabel.setText("Description: ");
        descriptionLabel.setBackground(bgColor);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        
        descriptionStr=(descriptionStr!=null ? descriptionStr : "");
        descriptionTextField = new Text(client, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        descriptionTextField.setText(descriptionStr);
        descriptionTextField.setLayoutData(gridData);
        descriptionTextField.addModifyListener(modifyListener);
        // Inherited generic attributes keep their description read-only.
        descriptionTextField.setEnabled(!inherited);
        
	}
        
        Label typeLabel = new Label(client, SWT.READ_ONLY);
        typeLabel.setBackground(bgColor);
        typeLabel.setText("Type: ");
        
        GridData gd3 = new GridData();
        gd3.grabExcessHorizontalSpace = true;
        
        typeCombo = new Combo(client, SWT.BORDER | SWT.READ_ONLY);
        typeCombo.setLayoutData(gd3);
        
        if(isGeneric){
        	// The combo entries are the enum constant names, so valueOf on the combo text maps
        	// back to the constant.
        	for(AttributeType type:AttributeType.values()){
        		typeCombo.add(type.name());
        	}
        	
        	if(typeGeneric==null){
        		typeCombo.select(0);
        	}else{
        		int index = typeCombo.indexOf(typeGeneric.name());
        		
        		// An unknown type falls back to the first entry instead of leaving the combo
        		// empty.
        		if(index != -1){
        			typeCombo.select(index);
        		}else{
        			typeCombo.select(0);
        		}
        	}
        	
        	typeCombo.addDisposeListener(new DisposeListener() {
						
						@Override
						public void widgetDisposed(DisposeEvent e) {
							// Copies the final selection into the field when the combo is disposed
							// on close, so getTypeGeneric reflects it after the dialog is gone.
							typeGeneric=AttributeType.valueOf(typeCombo.getText());
						}
					});
        	
        }else{
        	// Only these five project types are offered; a typeProject with any other name is not
        	// found by indexOf and falls back to index 0, STRING.
        	typeCombo.add(Type.STRING.name());
        	typeCombo.add(Type.NUMBER.name());
        	typeCombo.add(Type.FLOAT.name());
        	typeCombo.add(Type.DATE.name());
        	typeCombo.add(Type.URL.name());
        	
        	if (typeProject==null) {
				typeCombo.select(0);
				
			} else {
				int index = typeCombo.indexOf(typeProject.name());

				if (index != -1) {
					typeCombo.select(index);
				} else {
					typeCombo.select(0);
				}
			}
        	
        	typeCombo.addDisposeListener(new DisposeListener() {
						
						@Override
						public void widgetDisposed(DisposeEvent e) {
							// Same write-back on dispose as in generic mode, for getTypeProject.
							typeProject = Type.valueOf(typeCombo.getText());
						}
					});
        }
        
        typeCombo.setEnabled(!inherited);
        
        typeCombo.addSelectionListener(new SelectionListener() {
					
					public void widgetSelected(SelectionEvent e) {
						if(!isGeneric){
							// Updates the type before verifyInput so the tooltip and pattern match
							// the new selection.
							typeProject = Type.valueOf(typeCombo.getText());
						}else{
							typeGeneric = AttributeType.valueOf(typeCombo.getText());
						}
						
						verifyInput();
					}
					
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
        
        Label valueLabel = new Label(client, SWT.READ_ONLY);
        valueLabel.setBackground(bgColor);
        valueLabel.setText("Value: ");
        
        GridData gridData2 = new GridData();
        gridData2.widthHint=450;
        // Records whether the caller passed a value; this decides below whether focus goes to the
        // name or to the value.
        boolean valueFocus=value!=null ? true : false;
        value=(value!=null ? value : "");
        valueTextField = new Text(client, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        if(value instanceof Date){
        	// Dates are shown through the editor format of DateFormatHelper, so the text can be
        	// parsed back by DateFormatHelper.parse in getValue.
        	valueTextField.setText(DateFormatHelper.getFormattedDateEditor((Date)value));
        }else{
        	valueTextField.setText(value.toString());
        }
        
        valueTextField.setLayoutData(gridData2);
        valueTextField.setEnabled(true);
        valueTextField.selectAll();
        valueTextField.addModifyListener(modifyListener);
        valueTextDecoration = new ControlDecoration(valueTextField, SWT.TOP | SWT.LEFT);
        valueTextDecoration.setImage(errorImage);
        valueTextDecoration.hide();
        
        // New attributes with an editable name and no value start with the name selected;
        // otherwise the name is disabled when inherited or listed in UNEDITABLE_NAMES, and focus
        // goes to the value.
        if (!inherited && !nameReadonly() && !valueFocus) {
					nameTextField.selectAll();
				} else {
					nameTextField.setEnabled(!inherited && !nameReadonly());
					valueTextField.selectAll();
					valueTextField.setFocus();
				}
        
        // A preset project type locks the combo and sets the tooltip and pattern now; in generic
        // mode only the field is synced, so currentPattern stays null until verifyInput first
        // runs.
        if(typeProject!=null){
        	typeCombo.setEnabled(false);
        	checkType(typeProject);
        }else{
        	String selectedType=typeCombo.getText();
        	if(selectedType!=null){
        		typeGeneric=AttributeType.valueOf(selectedType);
        	}
        }
        
        return composite;
    }	
	
	
	private boolean nameReadonly() {
		// Exact, case-sensitive match against the fixed list.
		if (nameStr!=null && Arrays.asList(UNEDITABLE_NAMES).contains(nameStr)) {
			return true;
		}
		return false;
	}

	
	private void checkType(Type type){
		// A null type is treated as STRING, which leaves the value unchecked.
		if (type==null) {
			type=Type.STRING;
		}
		
		// Each case sets both the tooltip and the pattern that verifyInput applies to the value.
		switch(type){
		
			case STRING:
				valueTextField.setToolTipText("Enter a value");
				currentPattern=null;
				break;
			case NUMBER:
				valueTextField.setToolTipText("Enter a value in format: [-]<number>");
				currentPattern=PatternHelper.INTEGER_PATTERN;
				break;
			case FLOAT:
				valueTextField.setToolTipText("Enter a value in format: [-]<number>.<number>");
				currentPattern=PatternHelper.FLOAT_PATTERN;
				break;
			case DATE:
				valueTextField.setToolTipText("Enter a date in format: "+DATE_PATTERN);
				currentPattern=PatternHelper.DATE_PATTERN;
				break;
			case URL:
				valueTextField.setToolTipText("Enter a value in format: <protocol>://<adress>");
				currentPattern=PatternHelper.URI_PATTERN;
				break;
		
		}
	}
	
	
	/**
	 * Generic counterpart; FILE and FOLDER get tooltips only and no pattern, so any path text is
	 * accepted.
	 */
	private void checkType(AttributeType type){
		if (type==null) {
			type=AttributeType.STRING;
		}
		
		switch(type){
			
			case STRING:
				valueTextField.setToolTipText("Enter a value");
				currentPattern=null;
				break;
			case BOOLEAN:
				valueTextField.setToolTipText("Enter a value true or false");
				currentPattern=PatternHelper.BOOLEAN_PATTERN;
				break;
			case INTEGER:
				valueTextField.setToolTipText("Enter a value in format: [-]<number>");
				currentPattern=PatternHelper.INTEGER_PATTERN;
				break;
			case REAL:
				valueTextField.setToolTipText("Enter a value in format: [-]<number>.<number>");
				currentPattern=PatternHelper.FLOAT_PATTERN;
				break;
			case FILE:
				valueTextField.setToolTipText("Enter a value in format: <drive>:/<path to file>");
				currentPattern=null;
				break;
			case FOLDER:
				valueTextField.setToolTipText("Enter a value in format: <drive>:/<path to folder>");
				currentPattern=null;
				break;
			case URL:
				valueTextField.setToolTipText("Enter a value in format: <protocol>://<adress>");
				currentPattern=PatternHelper.URI_PATTERN;
				break;
			case DATE:
				valueTextField.setToolTipText("Enter a date in format: "+DATE_PATTERN);
				currentPattern=PatternHelper.DATE_PATTERN;
				break;
			
		}
	}
	
	

	@Override
	protected void okPressed() {
		// Keep the shown text as the value, also when no field was edited.
		value=valueTextField.getText();
		// The text must be read before super.okPressed closes the dialog and disposes the widgets.
		super.okPressed();
	}

	@Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Kept in a field so verifyInput can enable or disable it.
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        okButton.getParent().setBackground(bgColor);
        okButton.getParent().getParent().setBackground(bgColor);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

	
	public String getNameStr() {
		return nameStr;
	}
	
	public String getDescriptionStr() {
		return descriptionStr;
	}
	
	/**
	 * Converts the raw text captured at OK into an object of the selected type; an empty string
	 * yields null, and conversion errors from Long.parseLong and new URL reach the caller.
	 */
	public Object getValue() throws ParseException, MalformedURLException, NumberFormatException {
		
		if("".equals(value)){
			return null;
		}
		
		if(!isGeneric){
			switch(typeProject){
			case STRING:
				// The String casts rely on value having been replaced by the field text by
				// verifyInput or okPressed.
				return (String)value;
			case NUMBER: {
				return Long.parseLong((String)value);
			}
			case FLOAT: {	
				// Commas count as decimal points, so "3,5" becomes "3.5" and parses to 3.5.
				String text=((String)value).replaceAll(",", ".");
				return Double.parseDouble(text);
			}
			case DATE:
				try {
					Date date = DateFormatHelper.parse((String)value);
					return date;
				} catch (ParseException ex) {
					// An unparsable date is printed and not rethrown; the break leads to the final
					// return null.
					ex.printStackTrace();
				}
				break;
			case URL: {
				URL url = new URL((String)value);
				return url;
			}
			}
		}else{
			switch (typeGeneric) {
			case STRING:
				return (String)value;
			case BOOLEAN: {
				return AttributeType.BOOLEAN.toString(value);
			}
			case INTEGER: {
				// INTEGER and REAL conversion is delegated to the enum, the same call verifyInput
				// uses to test REAL.
				return AttributeType.INTEGER.convertToAttributeType((String)value);
			}
			case REAL: {
				return AttributeType.REAL.convertToAttributeType((String)value);
			}
			case FILE:
			case FOLDER: {
				// FILE and FOLDER both produce a File; whether the path exists is not checked.
				return new File((String)value);
			}
			case URL: {
				URL url = new URL((String)value);
				return url;
			}
			case DATE:
				try {
					Date date = DateFormatHelper.parse((String)value);
					return date;
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
				break;
			
			default:
				break;
			}
		}
		return null;
	}
	
	
	
	public Type getTypeProject() {
		// Defaults to STRING when no type was given, matching the combo's fallback entry.
		return typeProject!=null ? typeProject : Type.STRING;
	}
	
	public AttributeType getTypeGeneric() {
		return typeGeneric!=null ? typeGeneric : AttributeType.STRING;
	}
	
	
	/**
	 * Revalidates from scratch: the message and both markers are cleared first so errors from an
	 * earlier edit do not linger.
	 */
	private void verifyInput() {
		errormsg=null;
		nameTextDecoration.hide();
		valueTextDecoration.hide();
		
		nameStr=nameTextField.getText();
		if(descriptionTextField!=null){
			descriptionStr=descriptionTextField.getText();
	}
		
		value=valueTextField.getText();
		
		if(!isGeneric){
			// Re-reading the type here keeps currentPattern in step with the combo before the
			// value is checked.
			typeProject = Type.valueOf(typeCombo.getText());
			checkType(typeProject);
		}else{
			typeGeneric = AttributeType.valueOf(typeCombo.getText());
			checkType(typeGeneric);
		}
		
		// Whitespace-only names count as empty; for the name "  " the trimmed text is "" and OK
		// stays disabled.
		if(nameStr.trim().isEmpty()){
			nameTextDecoration.setImage(errorImage);
			nameTextDecoration.show();
			errormsg="Attribute name must not be empty.";
		}else{
			// Any name the provider already returns is rejected.
			if(attributeProvider!=null && attributeProvider.getAttribute(nameStr)!=null){
				nameTextDecoration.setImage(errorImage);
				nameTextDecoration.show();
				errormsg="An attribute with the given name already exists.";	
			}
		}
		
		// The value is only checked when the name is valid, so at most one error message is shown,
		// and it is the name error.
		if(errormsg == null){
			if(currentPattern != null){
				// For generic attributes REAL is validated by a trial conversion, the other types
				// by their pattern; an empty value passes.
				if(isGeneric){
					if(typeGeneric.equals(AttributeType.REAL)){
						try {
							AttributeType.REAL.convertToAttributeType((String)value);
							valueTextDecoration.hide();
							
						} catch(Exception e) {
							valueTextDecoration.setImage(errorImage);
							valueTextDecoration.show();
							errormsg="The given value is invalid.";
							
						}
					} else if (!"".equals(value) && !currentPattern.matcher((String) value).matches()) {
						valueTextDecoration.setImage(errorImage);
						valueTextDecoration.show();
						errormsg="The given value is invalid.";
					}
					
				}else{
					// A value the pattern does not match is an error unless it is empty; for
					// example an empty NUMBER value passes here and getValue returns null for it.
					if (!currentPattern.matcher((String)value).matches()
							&& value != null && !"".equals(value)) {
						valueTextDecoration.setImage(errorImage);
						valueTextDecoration.show();
						errormsg = "The given value is invalid.";

					} else {
						valueTextDecoration.hide();
					}
				}
			}else{
				valueTextDecoration.hide();
			}
		}
		
		// OK is enabled exactly when no error was found, and the header falls back to the default
		// instruction text.
		if(errormsg != null){
			enableOKButton(false);
			setMessage(errormsg, IMessageProvider.ERROR);
		}else{
			enableOKButton(true);
			setMessage("Edit name, type and/or value of the attribute.", IMessageProvider.INFORMATION);
		}
	}
	
}

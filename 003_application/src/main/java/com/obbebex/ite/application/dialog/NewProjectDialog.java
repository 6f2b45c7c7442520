/*
 * Shows a JFace dialog where the user names and describes a new project and, for a local project,
 * picks a data folder. The constructor collects the names of existing projects and allocates a
 * white color. The JFace superclass's createContents builds the dialog area and then the button
 * bar. Each edit in a text field runs checkInputs, which stores the trimmed field texts in the
 * string fields, shows the default message or an error, and enables OK only when no error was
 * found. The getters return those stored strings, and dispose releases the color.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.ite.common.util.ConfigurationFolderHelper;
import com.obbebex.helper.commons.helper.FileHelper;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.ui.project.api.INewProjectDialog;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewProjectDialog extends TitleAreaDialog implements INewProjectDialog {

	private static final String DEFAULT_MESSAGE = "Edit name and description of the new project.";

	private String nameStr;
	private Text nameTextField;

	private String descriptionStr;
	private Text descriptionTextField;

	private Color bgColor;

	private String locationStr;
	/**
	 * When true, a location row is added and its folder must exist; when false, locationStr is
	 * never read from a field.
	 */
	private boolean isLocal;
	private Text locationTextField;

	private Button saveButton;

	private String titleStr;

	/**
	 * Shared by all text fields, so any keystroke revalidates the whole form.
	 */
	private ModifyListener checkInputsListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			checkInputs();
		}
	};

	/**
	 * Used both to propose a free name and to reject a duplicate one.
	 */
	private Set<String> existingProjectNames;

	/**
	 * Only the project names are kept, so later changes to the passed collection do not affect
	 * validation.
	 */
	protected NewProjectDialog(Shell parentShell, String title, Collection<Project> existingProjects, boolean isLocal) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		titleStr = title;
		this.isLocal = isLocal;
		existingProjectNames = new HashSet<>();
		for (Project p : existingProjects) {
			existingProjectNames.add(p.getName());
		}
		bgColor = new Color(parentShell.getDisplay(), 0xff, 0xff, 0xff);
	}

	@Override
	protected Control createContents(Composite parent) {
		parent.setBackground(bgColor);
		// The superclass creates the title area, dialog area and button bar here, so the title and
		// message can only be set after it returns.
		Control contents = super.createContents(parent);

		setTitle("Edit Project Properties");
		getShell().setText(titleStr);
		setMessage(DEFAULT_MESSAGE, IMessageProvider.INFORMATION);
		return contents;
	}

	/**
	 * Releases the white color allocated in the constructor; SWT colors hold native resources and
	 * are not freed by the garbage collector.
	 */
	public void dispose() {
		if (bgColor != null) {
			bgColor.dispose();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Color bgColor = new Color(parent.getDisplay(), 0xff, 0xff, 0xff);
		parent.setBackground(bgColor);
		composite.setBackground(bgColor);

		Composite client = new Composite(composite, SWT.FILL);
		GridLayout layout = new GridLayout();
		client.setBackground(bgColor);
		layout.numColumns = 3;
		client.setLayout(layout);

		client.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label nameLabel = new Label(client, SWT.READ_ONLY);
		nameLabel.setText("Name");
		nameLabel.setBackground(bgColor);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		nameTextField = new Text(client, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		nameTextField.setText(getNameProposal());
		// The proposal is the name if the user keeps it: a server project has no location field whose
		// text runs checkInputs.
		nameStr = nameTextField.getText();
		nameTextField.setLayoutData(gridData);
		nameTextField.addModifyListener(checkInputsListener);

		gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;
		final Label descriptionLabel = new Label(client, SWT.READ_ONLY);
		descriptionLabel.setBackground(bgColor);
		descriptionLabel.setText("Description");
		descriptionLabel.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 2;
		gridData.heightHint = 70;
		// On the first build descriptionStr is still null, so the field starts empty.
		descriptionStr = descriptionStr != null ? descriptionStr : "";
		descriptionTextField = new Text(client, SWT.V_SCROLL | SWT.BORDER | SWT.WRAP | SWT.MULTI);
		descriptionTextField.setText(descriptionStr);
		descriptionTextField.setLayoutData(gridData);
		descriptionTextField.addModifyListener(checkInputsListener);

		if (isLocal) {
			final Label locationLabel = new Label(client, SWT.READ_ONLY);
			locationLabel.setBackground(bgColor);
			locationLabel.setText("Location");

			gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			locationStr = descriptionStr != null ? descriptionStr : "";
			locationTextField = new Text(client, SWT.SINGLE | SWT.BORDER);
			locationTextField.setLayoutData(gridData);
			locationTextField.addModifyListener(checkInputsListener);

			Button locationButton = new Button(client, SWT.PUSH);
			locationButton.setText("...");
			gridData = new GridData();
			locationButton.setLayoutData(gridData);

			// Default location is a "LocalProjects" folder inside the workspace, created if missing
			final File defaultFilterPath = new File(ConfigurationFolderHelper.getInstance().getWorkspaceFolder(),
					"LocalProjects");

			// The folder is created before it is put in the field, so the default location passes
			// the exists check in checkInputs.
			FileHelper.checkAndCreateFolder(defaultFilterPath.getAbsolutePath());
			// Setting the text fires the modify listener, so checkInputs already runs here, before
			// the button bar exists.
			locationTextField.setText(defaultFilterPath.getAbsolutePath());

			locationButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// The listener is registered only for Selection, so this switch has a single
					// case.
					switch (event.type) {
					case SWT.Selection:
						final DirectoryDialog dd = new DirectoryDialog(getParentShell());
						dd.setText("Select Project Location");
						dd.setMessage("Select the root folder for the project data directory");
						dd.setFilterPath(defaultFilterPath.getAbsolutePath());
						String newPath = dd.open();

						// Null means the user cancelled the directory chooser; the field is left
						// as it was.
						if (newPath != null) {
							locationTextField.setText(newPath);
						}
					}
				}
			});
		}

		return composite;
	}

	/**
	 * Appends a counter starting at 2 until the name is free, e.g. with "New Project" and "New
	 * Project-2" taken it returns "New Project-3".
	 */
	private String getNameProposal() {
		String name = "New Project";
		String validName = name;
		int i = 2;
		while (existingProjectNames.contains(validName)) {
			validName = name + "-" + i;
			i++;
		}
		return validName;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Kept so checkInputs can toggle it; it starts enabled because the proposed name is always
		// unused.
		saveButton = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		saveButton.getParent().setBackground(bgColor);
		saveButton.getParent().getParent().setBackground(bgColor);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	public String getNameStr() {
		return nameStr;
	}

	@Override
	public String getDescriptionStr() {
		return descriptionStr;
	}

	@Override
	public String getLocationStr() {
		// Joins with the separator of this OS, e.g. "/data" and "Foo" give "/data/Foo".
		return locationStr + File.separator + nameStr;
	}

	/**
	 * Derives the dialog state from the widgets alone, so it gives the same result however often
	 * it runs.
	 */
	private void checkInputs() {
		String errorMsg = null;
		// Trimmed, so " Foo " is stored and checked as "Foo".
		nameStr = nameTextField.getText().trim();
		descriptionStr = descriptionTextField.getText().trim();

		if (isLocal) {
			locationStr = locationTextField.getText().trim();
		}

		if (nameStr.isEmpty()) {
			errorMsg = "Please enter a name.";
		} else if (!nameStr.matches("[a-zA-Z_\\-\\+0-9 ]+")) {
			errorMsg = "Invalid project name";
		} else if (existingProjectNames.contains(nameStr)) {
			errorMsg = "Project name already exists.";
		}

		// Checked after the name, so a location error replaces any name error: an empty name with
		// a missing folder shows only the folder message.
		if (isLocal) {
			if (locationStr.isEmpty()) {
				errorMsg = "Please enter a location for the project data.";
			} else {
				final File d = new File(locationStr);
				if (!d.exists()) {
					errorMsg = "Workspace location directory doesn't exist.";
				}
			}
		}

		final boolean enabled;
		if (errorMsg == null) {
			setMessage(DEFAULT_MESSAGE, IMessageProvider.INFORMATION);
			enabled = true;
		} else {
			setMessage(errorMsg, IMessageProvider.ERROR);
			enabled = false;
		}

		// Null while createDialogArea is still running, when the location field's initial text
		// triggers this method.
		if (saveButton == null) {
			return;
		}
		saveButton.setEnabled(enabled);
	}
}

/*
 * Dialog that lists the known projects in a table and lets the user pick one to open, or create,
 * edit, delete or import projects. The dialog area (rights check, project table, side buttons) is
 * built first, and the button bar after it; that order is JFace's. Building the button bar creates
 * the Open button and then preselects the last opened project, whose name is kept in
 * java.util.prefs. Every table selection goes through selectionChanged, which turns Edit, Delete
 * and Open on or off from the project's persistence kind and the user's rights. Each action ends
 * by reloading the list through updateUI. The "enableTessyMode" system property, read each time it
 * is needed, changes which buttons, columns and project types appear.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.helper.commons.helper.ColumnViewerSorter;
import com.obbebex.helper.commons.helper.SelectionHelper;
import com.obbebex.ite.application.Activator;
import com.obbebex.ite.application.helper.ProjectHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.campaign.api.CampaignService;
import com.obbebex.ite.common.util.BundleContextHelper;
import com.obbebex.ite.execution.api.TestRunService;
import com.obbebex.ite.logbook.api.LogbookService;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.project.api.ProjectType;
import com.obbebex.ite.procedure.api.ProcedureService;
import com.obbebex.ite.reporting.api.TechInfReportService;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.rig.api.RigService;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocumentService;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.trm4.api.TrmService;
import com.obbebex.ite.ui.project.api.INewProjectDialog;
import com.obbebex.ite.ui.project.api.ProjectDialogService;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * Dialog for selecting, creating, editing and deleting projects.
 */
public class OpenProjectDialog extends TitleAreaDialog 
implements ISelectionChangedListener {
	/**
	 * Preference key under the user node for Activator's package. okPressed writes the opened
	 * project's name here and setInitialProject reads it back, matching projects by name only.
	 */
	private final static String RECENTLY_SELECTED_PROJECT = "recentlySelectedProject"; //$NON-NLS-1$

	/**
	 * Wraps the JFace table together with the "N Project(s)" count label; updateUI replaces its
	 * whole input.
	 */
	private ProjectTableViewer tableViewer;

	/**
	 * background 
	 */
	private Color bgColor;

	private Button newProjectButton;
	private Button editProjectButton;
	private Button deleteProjectButton;
	private Button newLocalProjectButton;
	private Button importProjectButton;

	/**
	 * Set by selectionChanged, by double-click and by setInitialProject, and read by okPressed and
	 * getSelectedProject. It is only assigned when a Project is selected, so clearing the
	 * selection leaves the previous value in place.
	 */
	private Project selectedProject;
	private Button okButton;
	/**
	 * Computed once in createDialogArea by checkRights. It gates New Server Project, and Edit and
	 * Delete for remote projects.
	 */
	private boolean isAllowed;
	/**
	 * Mirrors the enabled state that selectionChanged last gave the Open button.
	 */
	private boolean openEnabled;

	/**
	 * May be null; it is only used to build the title-area message.
	 */
	private String serverAndPort;
	
	private final ProjectService projectService;
	private final ProjectDialogService projectDialogService;
	
	/**
	 * Both services are looked up once here and kept for the dialog's lifetime.
	 * projectDialogService is optional in the local-create path, which falls back to
	 * NewProjectDialog.
	 */
	public OpenProjectDialog(final Shell parentShell, final String serverAndPort) {
		super(parentShell);
		// getShellStyle is overridden below to return a fixed set of flags that already contains
		// SWT.RESIZE.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.serverAndPort = serverAndPort;
		final BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
		this.projectService = BundleContextHelper.lookupService(bundleContext, ProjectService.class);
		this.projectDialogService = BundleContextHelper.lookupService(bundleContext, ProjectDialogService.class);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Must run before createButtons, because createNewServerProjectButton reads isAllowed when
		// it sets the button's initial state.
		isAllowed = checkRights();
		// A single white Color shared by the containers, labels and button bar, so that they all
		// match.
		bgColor = new Color(parent.getDisplay(), 255, 255, 255);

		final Composite area = (Composite) super.createDialogArea(parent);

		final Composite container = new Composite(area, SWT.NONE);
		container.setBackground(bgColor);

		// Two columns: the project table composite on the left and the button column on the right.
		// The workspace label above them spans both.
		final GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 2;
		container.setLayout(layout);

		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gridData);

		// Shows the file-system path of the Eclipse workspace root for information only; nothing
		// else in the dialog uses it.
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final String workspacepath = workspace.getRoot().getLocation().toOSString();
		final Label workspaceLabel = new Label(container, SWT.READ_ONLY);
		workspaceLabel
		.setText("Workspace: " + workspacepath); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		workspaceLabel.setLayoutData(gd);
		workspaceLabel.setBackground(bgColor);

		tableViewer = new ProjectTableViewer(container);
		// The dialog registers itself, so each table selection, whether made by the user or by
		// setInitialProject, updates the button states.
		tableViewer.getTableViewer().addSelectionChangedListener(this);

		createButtons(container);

		setTitle("Edit Project List"); //$NON-NLS-1$

		// The server prefix is added only when a server address was passed in. With a local login
		// (null) the user sees only the instruction sentence.
		String message = ""; //$NON-NLS-1$
		if (serverAndPort != null) {
			message = "You are connected to ITE server: " + serverAndPort + ". "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		setMessage(message + "Select a project to open from the list or create a new one."); //$NON-NLS-1$
		
		// Fills the table and the count label. The Open button does not exist yet, because JFace
		// builds the button bar after this method.
		updateUI();
		return area;
	}

	/**
	 * True only for a non-local login where the user has the project manager role and is also
	 * allowed to modify remote projects. A local login always yields false.
	 */
	private boolean checkRights() {
		if (!Activator.isLocalLogin()) {
			if (projectService.hasUserProjectManagerRole()) {
				if (projectService .isUserAllowedToModifyRemoteProjects()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * create the buttons on the right side 
	 */
	private void createButtons(Composite container) {
		Composite buttonContainer = new Composite(
				container, SWT.NONE);
		buttonContainer.setBackground(bgColor);

		GridLayout buttonContainerLayout = new GridLayout();
		buttonContainerLayout.makeColumnsEqualWidth = true;
		buttonContainerLayout.numColumns = 1;
		buttonContainer.setLayout(buttonContainerLayout);

		GridData buttonContainerGridData = new GridData(SWT.FILL, SWT.FILL,
				false, true);
		buttonContainer.setLayoutData(buttonContainerGridData);

		// An empty label that takes the first row of the button column, so the buttons start below
		// it.
		@SuppressWarnings("unused")
		Label info = new Label(buttonContainer, SWT.READ_ONLY);
		
        // no server projects in Tessy mode
		if (!Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$
			// Boolean.parseBoolean treats any value other than a case-insensitive "true" as false,
			// so the server button appears unless Tessy mode is explicitly on. In Tessy mode
			// newProjectButton stays null; outside it importProjectButton stays null.
			createNewServerProjectButton(buttonContainer);
		}
		
		createNewLocalProjectButton(buttonContainer);
		createEditProjectButton(buttonContainer);
		createDeleteProjectButton(buttonContainer);
		
		if (Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$
			createImportProjectButton(buttonContainer);
		}
	}

	/**
	 * Creates a create new remote Project button.
	 */
	private void createNewServerProjectButton(final Composite buttonContainer) {
		// Enabled only when checkRights passed; a local login never gets this button enabled.
		newProjectButton = new Button(buttonContainer, SWT.PUSH);
		newProjectButton.setEnabled(isAllowed);
		
		newProjectButton.setText("New Server Project"); //$NON-NLS-1$
		newProjectButton.setToolTipText("A project that exists only at the server and not locally."); //$NON-NLS-1$
		newProjectButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println("newProjectButton selected=" + e.getSource()); //$NON-NLS-1$
				// Takes its parent shell from newLocalProjectButton. That works because, whenever
				// this button exists, createButtons builds the local button right after it and
				// before any click can happen. The current project list and the false flag are
				// passed to the dialog.
				NewProjectDialog editProjectDialog = new NewProjectDialog(
						newLocalProjectButton.getShell(),
						"New Server Project", //$NON-NLS-1$
						getAllProjects(), false);
				if (editProjectDialog.open() == IDialogConstants.OK_ID) {
					String newName = editProjectDialog.getNameStr();
					String newDescription = editProjectDialog.getDescriptionStr();
					
					if (projectService != null) {
						try {
							try {
								// Remote projects are always created with the Airbus project type.
								// A MissingRightException is rethrown as a RuntimeException, so
								// the surrounding catch shows it in the same error dialog as every
								// other failure.
								Project project = projectService.createRemoteProject(AirbusProjectType.getInstance(), newName);
								project.setDescription(newDescription);
							} catch (MissingRightException ex) {
								throw new RuntimeException(ex.getMessage());
							}
						} catch (Exception ex) {
							IStatus status = new Status(IStatus.ERROR, "com.obbebex.ite.application", ex.getMessage()); //$NON-NLS-1$
							ErrorDialog.openError(Display.getCurrent()
									.getActiveShell(), "New Server Project", //$NON-NLS-1$
									"Error while creating project on the server:", //$NON-NLS-1$
									status);
						}
						// Reloads the list after the dialog was confirmed, whether creation
						// succeeded or failed, so a partly created project still shows up.
						updateUI();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		setButtonLayoutData(newProjectButton);
	}

	/**
	 * Create local Project button.
	 */
	private void createNewLocalProjectButton(final Composite buttonContainer) {
		newLocalProjectButton = new Button(buttonContainer, SWT.PUSH);
		// This initial state is overwritten at the end of the method by
		// projectService.areLocalProjectsAvailable().
		newLocalProjectButton.setEnabled(true);
		newLocalProjectButton.setText("New Local Project"); //$NON-NLS-1$
		if (Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$
			newLocalProjectButton.setText("New Project"); //$NON-NLS-1$
		}
		
		newLocalProjectButton.setToolTipText("Creates a new project on the local machine."); //$NON-NLS-1$
		newLocalProjectButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println("newProjectButton selected=" + e.getSource()); //$NON-NLS-1$

				final INewProjectDialog editProjectDialog;

				// A registered ProjectDialogService supplies its own dialog, which may carry extra
				// fields. Without one, the built-in NewProjectDialog is used, with the true flag
				// for a local project.
				if (projectDialogService != null) {
					Activator.logINFO(1, String.format("Using [projectDialogService=%s]", projectDialogService.getClass().getName()), null); //$NON-NLS-1$
					editProjectDialog = projectDialogService.getNewPojectDialog(newLocalProjectButton.getShell(), "New Project", "", "", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} else {
					Activator.logINFO(1, String.format("Using default project dialog]"), null); //$NON-NLS-1$
					editProjectDialog = new NewProjectDialog(newLocalProjectButton.getShell(), "New Local Project", getAllProjects(), true); //$NON-NLS-1$
				}
				
				// The service may return null, and then nothing happens; Cancel also leaves
				// everything unchanged.
				if (editProjectDialog != null && editProjectDialog.open() == IDialogConstants.OK_ID) {
					final String newName = editProjectDialog.getNameStr();
					final String newDescription = editProjectDialog.getDescriptionStr();
					final String newLocation = editProjectDialog.getLocationStr();
					// The location string chosen in the dialog becomes the project's folder for
					// createLocalProject.
					final File file = new File(newLocation);
					final INewProjectDialog dialog = editProjectDialog;
					ProjectType projectType = null;

					// The Tessy project type comes from the project type service by its id;
					// otherwise the Airbus singleton type is used.
					if (Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$
						projectType = ServiceHelper.getProjectTypeService().getProjectType("com.obbebex.ite.projecttype.tessy"); //$NON-NLS-1$
					} else {
						projectType = AirbusProjectType.getInstance();
					}
					
					final ProjectType type = projectType;

					if (projectService != null) {
						try {
							// BusyIndicator.showWhile runs the Runnable synchronously on the UI
							// thread with a busy cursor. An exception thrown inside therefore
							// reaches the catch below, including the wrapped
							// MissingRightException.
							BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
								@Override
								public void run() {
									final Project project = projectService.createLocalProject(type, newName, file);
									try {
										project.setDescription(newDescription);
										// Only the service-provided dialog path stores additional
										// attributes. The dialog is handed over together with the
										// new project, so the service can read its own fields.
										if (project != null && projectDialogService != null) {
											projectDialogService.saveAdditionalAttributes(dialog, project);
										}
									} catch (MissingRightException ex) {
										throw new RuntimeException(ex.getMessage());
									}
								}
							});

						} catch (Exception ex) {
							IStatus status = new Status(IStatus.ERROR, "com.obbebex.ite.application", ex.getMessage()); //$NON-NLS-1$
							ErrorDialog.openError(Display.getCurrent()
									.getActiveShell(), "New Project", //$NON-NLS-1$
									"Error while creating project:", //$NON-NLS-1$
									status);
						} finally {
							// Refreshes the list in finally, whether creation succeeded or failed.
							updateUI();
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		setButtonLayoutData(newLocalProjectButton);
		
		// Local creation is enabled only when the project service reports that local projects are
		// available.
		newLocalProjectButton.setEnabled(projectService.areLocalProjectsAvailable());
	}

	/**
	 *	create the edit button displayed on the right side of the Select Project dialog.
	 */
	private void createEditProjectButton(final Composite buttonContainer) {
		editProjectButton = new Button(buttonContainer, SWT.PUSH);
		// Starts disabled; selectionChanged enables it once a supported project the user may edit
		// is selected.
		editProjectButton.setEnabled(false);
		editProjectButton.setText("Edit"); //$NON-NLS-1$
		editProjectButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println("editProjectButton selected=" + e.getSource()); //$NON-NLS-1$
				// Takes the object that SelectionHelper returns from the current table selection.
				// Only a Project goes on to the edit dialog.
				Object obj = SelectionHelper
						.getSelectedObject((IStructuredSelection) tableViewer.getTableViewer().getSelection());
				if (obj != null && obj instanceof Project) {
					Project project = (Project) obj;
					// The name is shown but only the description is written back; the third
					// argument is passed as an empty string.
					Shell shell = getShell();
					EditProjectDialog editProjectDialog = new EditProjectDialog(
							shell, project.getName(), project
							.getDescription(), ""); //$NON-NLS-1$
					if (editProjectDialog.open() == IDialogConstants.OK_ID) {
						String newDescription = editProjectDialog
								.getDescriptionStr();
						if (projectService != null) {
							try {
								// A missing right gives a specific warning and any other failure
								// gives a warning with its message. The list is reloaded in all
								// three cases.
								project.setDescription(newDescription);
							} catch (MissingRightException ex) {
								MessageDialog
								.openWarning(
										shell, "Edit Project", //$NON-NLS-1$
										"Project properties were not changed because you don't have the right for this operation"); //$NON-NLS-1$
							} catch (Throwable t) {
								MessageDialog
								.openWarning(
										shell, "Edit Project", //$NON-NLS-1$
										"Failed to update properties: " + t.getMessage()); //$NON-NLS-1$
							}

							updateUI();
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		setButtonLayoutData(editProjectButton);
	}

	/**
	 * The table allows multiple selection, so this listener iterates over every selected element.
	 * Each Project gets its own confirmation and its own deletion run.
	 */
	protected void createDeleteProjectButton(final Composite buttonContainer) {
		deleteProjectButton = new Button(buttonContainer, SWT.PUSH);
		deleteProjectButton.setText("Delete"); //$NON-NLS-1$
		deleteProjectButton.setEnabled(false);
		deleteProjectButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println("deleteProjectButton selected=" + e.getSource()); //$NON-NLS-1$
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getTableViewer().getSelection();
				for (final Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
					Object obj = iterator.next();
					if (obj != null && obj instanceof Project) {
						final Project project = (Project) obj;

						if (MessageDialog.openQuestion(
								deleteProjectButton.getShell(),
								"Delete Project", //$NON-NLS-1$
								"Do you really want to delete project '" + project.getName() + "'?")) { //$NON-NLS-1$//$NON-NLS-2$
							if (projectService != null) {

								final Shell shell = getShell();
								// run(true, false, ...) runs the runnable in a separate thread and
								// without a Cancel button. Any UI work inside it therefore has to
								// go back to the display thread.
								ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
								try {
									// Exceptions thrown from run, other than
									// MissingRightException, reach the caller wrapped in an
									// InvocationTargetException. The catch below then shows the
									// message of the wrapped exception.
									dialog.run(true, false, new IRunnableWithProgress() {
										@Override
										public void run(IProgressMonitor monitor)
												throws InvocationTargetException,
												InterruptedException
										{
											monitor.beginTask("Deleting Project", IProgressMonitor.UNKNOWN); //$NON-NLS-1$

											try {
												// In Tessy mode the dialog service deletes its part
												// of the project first, and projectService.delete
												// runs afterwards. Outside Tessy mode only
												// projectService.delete runs.
												if (Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$
													projectDialogService.deleteProject(project);
												}
												// All lookups are done before projectService.delete
												// is called, and their return values are not kept.
												initializeRequiredServicesForDelete();
												projectService.delete(project);
											} catch (MissingRightException e) {
												// this runs outside the UI thread
												shell.getDisplay().syncExec(new Runnable() {
													@Override
													public void run() {
														MessageDialog.openWarning(shell, "Delete Project", "Project was not deleted because you don't have the right for this operation."); //$NON-NLS-1$ //$NON-NLS-2$
													}
												});
											}
											// Also reached after a MissingRightException, because
											// that exception is handled inside the runnable.
											monitor.done();
										}

										/**
										 * Looks up the services involved in a project before the project is deleted.
										 */
										private void initializeRequiredServicesForDelete() {
											final BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();

											BundleContextHelper.lookupService(bundleContext, CampaignService.class);
											BundleContextHelper.lookupService(bundleContext, LogbookService.class);
											BundleContextHelper.lookupService(bundleContext, ProcedureService.class);
											BundleContextHelper.lookupService(bundleContext, TechInfReportService.class);
											BundleContextHelper.lookupService(bundleContext, RequirementDocumentService.class);
											BundleContextHelper.lookupService(bundleContext, RigService.class);
											BundleContextHelper.lookupService(bundleContext, TestDefinitionDocumentService.class);
											BundleContextHelper.lookupService(bundleContext, TestMeanService.class);
											BundleContextHelper.lookupService(bundleContext, TestRunService.class);
											BundleContextHelper.lookupService(bundleContext, TrmService.class);
											BundleContextHelper.lookupService(bundleContext, ValidationMatrixService.class);
										}
									});
								} catch (InvocationTargetException e1) {
									e1.printStackTrace();
									// Reports the message of the wrapped exception, not the
									// generic message of the wrapper.
									IStatus status = new Status(IStatus.ERROR, "com.obbebex.ite.application", e1.getTargetException().getMessage()); //$NON-NLS-1$
									ErrorDialog.openError(shell, "Delete Project", //$NON-NLS-1$
											"Error while deleting project:", //$NON-NLS-1$
											status);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								// Runs once per confirmed project, so deleting three selected
								// projects reloads the list three times. The iterator still walks
								// the selection captured before the first reload.
								updateUI();
							}
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		setButtonLayoutData(deleteProjectButton);

	}

	protected void createImportProjectButton(final Composite buttonContainer) {
		importProjectButton = new Button(buttonContainer, SWT.PUSH);
		importProjectButton.setText("Import"); //$NON-NLS-1$
		importProjectButton
		.setToolTipText("Adds an existing project on the local machine to the project list"); //$NON-NLS-1$
		// Only created in Tessy mode, and usable only with a local login.
		importProjectButton.setEnabled(Activator.isLocalLogin());
		importProjectButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The service asks the user for a project location. A null result means cancel,
				// and the handler returns without reloading the list.
				final String projectLocation = projectDialogService
						.selectProject(getShell(), projectService);
				if (projectLocation == null) {
					return;
				}

				try {
					final String name = projectDialogService.getProjectName(
							projectLocation, projectService);
					// If a local project with the derived name already exists, the user chooses:
					// No aborts the import, Yes removes the old entry from the list so that the
					// import can add the project again.
					if (projectService.existsLocalProject(name)) {
						if (!MessageDialog
								.openQuestion(
										Display.getCurrent().getActiveShell(),
										"Import Project", //$NON-NLS-1$
										"A project with an identical name already exists. Do you wish to replace it in the project list?")) { //$NON-NLS-1$
							return;
						}
						projectService.removeLocalProject(name);
					}

					// The workbench progress service runs the import with a busy cursor or a
					// progress dialog. Exceptions come back as an InvocationTargetException and
					// are unwrapped below.
					PlatformUI.getWorkbench().getProgressService()
					.busyCursorWhile(new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							monitor.beginTask("Importing project", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
							projectDialogService.importProject(
									projectLocation, projectService);
							monitor.done();
						}
					});

				} catch (Exception ex) {
					// For an InvocationTargetException the wrapped cause's message is shown; for
					// any other exception its own message is shown.
					String message = ex.getMessage();
					if (ex instanceof InvocationTargetException) {
						message = ((InvocationTargetException) ex)
								.getTargetException().getMessage();
					}
					IStatus status = new Status(IStatus.ERROR,
							"com.obbebex.ite.application", message); //$NON-NLS-1$
					ErrorDialog.openError(Display.getCurrent()
							.getActiveShell(), "Import Project", //$NON-NLS-1$
							"Error while importing project:", //$NON-NLS-1$
							status);
				}

				// Reached after a successful import and after an error. It is not reached on the
				// two early returns above.
				updateUI();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		setButtonLayoutData(importProjectButton);
	}

	protected void setButtonLayoutData(Button button) {
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Width is 61 dialog units or the button's preferred width, whichever is larger. With an
		// average character width of 6 pixels JFace computes (6*61+2)/4 = 92 pixels, so a button
		// that wants 110 pixels gets 110 and one that wants 80 gets 92.
		int widthHint = convertHorizontalDLUsToPixels(61);
		Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minSize.x);
		button.setLayoutData(data);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Open is the default button and starts disabled. The white background is also set on the
		// button bar and on its parent so they match the dialog area. setInitialProject must run
		// after this line, because selectionChanged writes okButton.
		okButton = createButton(parent, IDialogConstants.OK_ID,
				"&Open", true); //$NON-NLS-1$
		okButton.setEnabled(false);
		okButton.getParent().setBackground(bgColor);
		okButton.getParent().getParent().setBackground(bgColor);

		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		// get the one project to be selected.
		setInitialProject();
	}

	/**
	 * Selects the project that was chosen last time.
	 */
	private void setInitialProject() {
		// Loads the project list from the service again instead of reading the table.
		List<Project> allProjects = getAllProjects();

		Preferences preferences = Preferences.userNodeForPackage(Activator.class);
		String projectName = preferences.get(RECENTLY_SELECTED_PROJECT, ""); //$NON-NLS-1$

		// The first project whose name equals the stored name is selected and scrolled into view.
		// If none matches, nothing is selected and Open stays disabled.
		for (Project p : allProjects) {
			if (p.getName().equals(projectName)) {
				selectedProject = p;

				tableViewer.getTableViewer().setSelection(new StructuredSelection(p));
				tableViewer.getTableViewer().reveal(p);

				// Called explicitly so that the button states and selectedProject follow the
				// programmatic selection.
				selectionChanged(new SelectionChangedEvent(tableViewer.getTableViewer(), new StructuredSelection(p)));
				break;
			}
		}
	}

	@Override
	protected Point getInitialSize() {
		// Initial size in pixels; the shell can be resized afterwards.
		return new Point(700, 400);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select Project"); //$NON-NLS-1$
		newShell.setImage(newShell.getDisplay()
				.getSystemImage(SWT.ICON_QUESTION));
	}

	@Override
	protected int getShellStyle() {
		// Returns a fixed set of flags (resize, maximize, minimize, close) and ignores the value
		// stored by setShellStyle.
		return SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.CLOSE;
	}

	@Override
	public boolean close() {
		Project project = projectService.getCurrentLocalProject();
		if (project != null) {
			project.isOpen();
		}
		return super.close();
	}

	@Override
	protected void okPressed() {
		// Requires selectedProject to be set. The Open button is only enabled, and double-click
		// only calls this method, after a Project has been selected. The name is stored so the
		// next dialog can preselect the project.
		Preferences preferences = Preferences.userNodeForPackage(Activator.class);
		preferences.put(RECENTLY_SELECTED_PROJECT, selectedProject.getName());
		selectedProject.isOpen();
		super.okPressed();
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// All three states start as off. A project whose type is not supported keeps them off, so
		// such a project cannot be opened, edited or deleted.
		boolean editEnabled = false;
		openEnabled = false;
		boolean deleteEnabled = false;

		Object selectedProjectObj = SelectionHelper
				.getSelectedObject((IStructuredSelection) event.getSelection());
		if (!event.getSelection().isEmpty()
				&& selectedProjectObj instanceof Project) {
			selectedProject = (Project) selectedProjectObj;
			if (!selectedProject.isProjectTypeSupported()) {
				// project can't be opened or edited
			} else {
				openEnabled = true;
				ProjectPersistence pers = selectedProject.getPersistence();
				switch (pers) {
				case LOCAL:
					editEnabled = Activator.isLocalLogin();
					openEnabled = true;
					// Delete compares by identity with the project ProjectHelper reports as
					// current, so the project currently in use can never be deleted from here.
					// Example: a local project that is not current, with a local login, enables
					// Edit, Delete and Open.
					deleteEnabled = selectedProjectObj != ProjectHelper
							.getInsstance().getCurrentProject()
							&& Activator.isLocalLogin();
					break;
				case REMOTE:
					// Remote projects use the rights computed by checkRights. A remote project
					// that is current, for an allowed user, gets Open and Edit but not Delete.
					editEnabled = isAllowed;
					openEnabled = true;
					deleteEnabled = selectedProjectObj != ProjectHelper
							.getInsstance().getCurrentProject() && isAllowed;
					break;
				// Any other persistence kind disables everything, including Open.
				default:
					editEnabled = false;
					openEnabled = false;
					deleteEnabled = false;
					break;
				}
			}
		}

		// Edit and Delete are always created, so these writes cannot meet a null button; okButton
		// exists once the button bar is built.
		editProjectButton.setEnabled(editEnabled);
		deleteProjectButton.setEnabled(deleteEnabled);
		okButton.setEnabled(openEnabled);
	}

	/**
	 * Get the selected project.
	 * 
	 * @return selected project
	 */
	public Project getSelectedProject() {
		return selectedProject;
	}

	private void updateUI() {
		// Replaces the whole table input with a freshly loaded list.
		List<Project> allProjects = getAllProjects();
		tableViewer.setInput(allProjects);
	}

	private List<Project> getAllProjects() {
		List<? extends Project> localProjects = projectService
				.getLocalProjects();
		List<? extends Project> remoteProjects = null;
		// A local login returns only the local projects, as a new list. A remote login returns
		// only the remote projects; the local list fetched above is not included.
		if (Activator.isLocalLogin()) {
			return new ArrayList<Project>(localProjects);
		}
		else {
			try {
				// In Tessy mode no remote projects are requested, so a remote login sees an empty
				// table.
				if (!Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$
					remoteProjects = projectService.getRemoteProjects();
				}
			} catch (Throwable t) {
				// A failing server call is shown as an error in the title area instead of being
				// thrown. The list then falls back to empty.
				setMessage("Failed to load projects from server: " + t.getMessage(), IMessageProvider.ERROR); //$NON-NLS-1$
			}
			// Never returns null, which setInput relies on when it counts the projects.
			return remoteProjects == null ? new ArrayList<Project>()
					: new ArrayList<Project>(remoteProjects);
		}
	}

	/**
	 * An inner, non-static class, so it can use the dialog's bgColor and selectedProject and call
	 * okPressed on double-click.
	 */
	class ProjectTableViewer implements ISelectionListener {
		private final static String COL_NAME = "Name"; //$NON-NLS-1$
		private final static String COL_DESCRIPTION = "Description"; //$NON-NLS-1$
		private final static String COL_LOCATION = "Location"; //$NON-NLS-1$
		private final static String COL_TYPE = "Type"; //$NON-NLS-1$

		/**
		 * Null until addChildControls runs from the constructor.
		 */
		private TableViewer tableViewer;

		public class ProjectLabelProvider extends ColumnLabelProvider implements ITableLabelProvider {

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			/**
			 * Column indexes: 0 name, 1 description, 2 location, 3 type name. Any other index or
			 * non-Project element gives null.
			 */
			@Override
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof Project) {
					final Project p = (Project) element;
					switch (columnIndex) {
					case 0:
						return p.getName();
					case 1:
						// Newlines become spaces, so a multi-line description stays on one table
						// row.
						return p.getDescription().replace('\n', ' ');
					case 2:
						// For local projects the absolute folder path is shown; in Tessy mode the
						// grandparent directory is shown instead, so /x/y/z shows as /x. A local
						// project without a location shows "-", and a non-local project shows its
						// persistence name, such as REMOTE.
						String location = "-"; //$NON-NLS-1$
						if (p.getPersistence().name()
								.equals(ProjectPersistence.LOCAL.name())) {
							File diskLocation = p.getProjectLocation();
							if (diskLocation != null) {
								if (Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$
									location = diskLocation.getParentFile()
											.getParentFile().getAbsolutePath();
								} else
									// path to local project folder
									location = diskLocation.getAbsolutePath();
							}
						} else
							location = p.getPersistence().name();
						return location;
					case 3:
						return p.getType().getTypeName();
					}
				}
				return null;
			}

			/**
			 * Unsupported project types are drawn in gray, which matches selectionChanged
			 * disabling every action for them; all other elements are drawn in black.
			 */
			@Override
			public Color getForeground(Object element) {
				if (element instanceof Project) {
					Project p = (Project) element;
					if (!p.isProjectTypeSupported()) {
						return Display.getCurrent().getSystemColor(
								SWT.COLOR_GRAY);
					}
				}
				return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
			}
		}

		class ProjectContentProvider implements IStructuredContentProvider {
			public ProjectContentProvider() {
			}

			@Override
			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object parent) {
				// Any List input becomes an array of its elements; any other input becomes an
				// empty array, so the table stays empty.
				if (parent instanceof List<?>) {
					List<?> l = (List<?>) parent;
					return l.toArray();
				}
				return new String[0];
			}
		}

		public TableViewer getTableViewer() {
			return tableViewer;
		}

		public void setTableViewer(TableViewer tableViewer) {
			this.tableViewer = tableViewer;
		}

		/**
		 * Names and widths are paired by position, for example Location gets 300 pixels.
		 */
		private String[] columnNames = new String[] { COL_NAME, COL_DESCRIPTION, COL_LOCATION, COL_TYPE };
        private Integer[] columnWidths = new Integer[] { 100, 150, 300, 100};

		private Label info;
		private ProjectLabelProvider labelProvider;

		/**
		 * Redraw is switched off during the update to avoid flicker. The count label follows the
		 * list size, so three projects show "3 Project(s)".
		 */
		public void setInput(List<Project> projects) {
			tableViewer.getTable().setRedraw(false);
			tableViewer.setInput(projects);
			tableViewer.refresh();
			info.setText(projects.size() + " Project(s)"); //$NON-NLS-1$
			tableViewer.getTable().setRedraw(true);
		}

		/**
		 * Builds every control immediately, so getTableViewer is non-null once construction
		 * finishes.
		 */
		public ProjectTableViewer(Composite parent) {
			addChildControls(parent);
		}

		/**
		 * Add child controls to parent.
		 */
		private void addChildControls(Composite parent) {
			// A single column holds the count label above the table.
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setBackground(bgColor);

			GridData gridData = new GridData(GridData.FILL_BOTH);
			composite.setLayoutData(gridData);

			GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 4;
			composite.setLayout(layout);

			this.info = new Label(composite, SWT.READ_ONLY);
			this.info.setBackground(bgColor);
			this.info.setText("0 Project(s)"); //$NON-NLS-1$

			final GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			this.info.setLayoutData(gd);

			// Creates the viewer first, because the content provider, the columns and the layout
			// calls below all use it.
			createTableViewer(composite);
			tableViewer.setContentProvider(new ProjectContentProvider());

			labelProvider = new ProjectLabelProvider();

			createColumns();

			tableViewer.getTable().setLayoutData(gridData);
			tableViewer.getTable().setLinesVisible(false);
			tableViewer.getTable().setHeaderVisible(true);
		}

		/**
		 * index advances only when a column is created. The same index drives the width, the label
		 * provider and the sorter, so a skipped column would shift the ones after it.
		 */
		private void createColumns() {
			if (columnNames != null) {
				int index = 0;
				for (final String name : columnNames) {
					// Type is the last name, so skipping it in Tessy mode leaves the other three
					// columns at indexes 0 to 2.
					if (Boolean.parseBoolean(System.getProperty("enableTessyMode", "false")) //$NON-NLS-1$ //$NON-NLS-2$
							&& name.equals(COL_TYPE))
						continue;
					createColumn(name, index, columnWidths[index] );
					index++;
				}
			}
		}

		private void createTableViewer(Composite parent) {
			// MULTI enables the multiple selection that the Delete handler iterates over;
			// FULL_SELECTION highlights whole rows.
			int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL;
			tableViewer = new TableViewer(parent, style);

			// With hash lookup, JFace maps elements to table items through Project's equals and
			// hashCode.
			tableViewer.setUseHashlookup(true);
			tableViewer.setColumnProperties(this.columnNames);

			hookListeners();
		}

		private void hookListeners() {
			// A double-click on a supported project opens it directly through okPressed, which
			// stores its name and closes the dialog with OK.
			tableViewer.addDoubleClickListener(new IDoubleClickListener() {

				@Override
				public void doubleClick(DoubleClickEvent event) {
					if (event.getSelection() != null && SelectionHelper
							.getSelectedObject((IStructuredSelection) event.getSelection()) != null) {
						Object selectedObject = SelectionHelper.getSelectedObject((IStructuredSelection) event.getSelection());
						if (selectedObject instanceof Project) {
							// selectedProject is updated even for an unsupported project, although
							// only supported ones lead to okPressed.
							selectedProject = (Project) selectedObject;
							if (!selectedProject.isProjectTypeSupported()) {
								// project can't be opened
							}
							else
								okPressed();
						}
					}
				}
			});

		}

		private void createColumn(String name, int index, int width) {
			TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);

			// Columns cannot be reordered, which keeps each column matched to the fixed index used
			// by its label provider and sorter.
			column.getColumn().setMoveable(false);
			column.getColumn().setWidth(width);
			column.getColumn().setText(name);

			addLabelProvider(column, index);
			createColumnViewerSorter(tableViewer, column, index);
		}

		/**
		 * Builds an anonymous ColumnViewerSorter for the outer tableViewer field, with the
		 * column's index captured for doCompare.
		 */
		private void createColumnViewerSorter(TableViewer tableViewer2, TableViewerColumn column, final int index) {
			new ColumnViewerSorter(tableViewer, column) {

				private int columnIndex;

				{
					// The instance initializer copies the final parameter into a field that
					// doCompare reads.
					columnIndex = index;
				}

				@Override
				protected int doCompare(Viewer viewer, Object e1, Object e2) {
					// A pair with a null element, or with a non-Project element, compares as 0.
					if (e1 == null || e2 == null)
						return 0;
					if (e1 instanceof Project && e2 instanceof Project) {
						final Project p1 = (Project) e1;
						final Project p2 = (Project) e2;

						// Name and description compare as plain strings. Location compares only
						// when both projects are local. Every other case, including the Type
						// column, returns 0.
						switch (columnIndex) {
						case 0:
							return p1.getName().compareTo(p2.getName());
						case 1:
							return p1.getDescription().compareTo(p2.getDescription());
						case 2:
							if (p1.getPersistence().name()
									.equals(ProjectPersistence.LOCAL.name())
									&& p2.getPersistence().name()
									.equals(ProjectPersistence.LOCAL.name()))
								return p1.getProjectLocation().getAbsolutePath()
										.compareTo(p2.getProjectLocation().getAbsolutePath());
						}
					}
					return 0;
				}
			};
		}

		/**
		 * Each column gets its own provider, which hands its fixed index to the shared
		 * ProjectLabelProvider, so text and color logic live in one place.
		 */
		private void addLabelProvider(TableViewerColumn column, final int index) {
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return labelProvider.getColumnText(element, index);
				}

				@Override
				public Color getForeground(Object element) {
					return labelProvider.getForeground(element);
				}
			});
		}

		/**
		 * Only prints to standard output; it has no effect on the table or on the buttons.
		 */
		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			System.out.println("selection changed"); //$NON-NLS-1$
		}
	}
}

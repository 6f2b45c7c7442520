/*
 * Builds a preferences panel for the current project with two parts: a bordered form showing the
 * report metadata's project number and department, and below it a filterable three-column tree of
 * the project's attributes. The constructor builds the form, then the tree, then loads the current
 * project's attributes into it. doSave writes the two form fields back to the report metadata and
 * passes the SVN repository, user and password attributes to the configuration folder helper.
 * Editing the form, and adding, editing or deleting attributes through the context menu or a
 * double-click, are offered only to users with the project manager role. Attribute changes go
 * straight to the Attribute objects when each dialog closes, not through doSave.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.ite.common.util.ConfigurationFolderHelper;
import com.obbebex.ite.common.util.DateFormatHelper;
import com.obbebex.helper.commons.helper.SelectionHelper;
import com.obbebex.helper.commons.helper.UserMessageFactory;
import com.obbebex.ite.application.helper.ProjectHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.reporting.api.ReportMetadata;
import com.obbebex.ite.reporting.api.TechInfReportService;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Composite for configuring project attributes and report metadata.
 */
public class ProjectAttributesConfigComposite extends Composite {

	/**
	 * Set only through setDirty. doSave clears it after a successful metadata write and sets it
	 * after a failed one; typing in the fields does not change it.
	 */
	private boolean isDirty;
	/**
	 * Created by createList in the constructor and read by fillList and doSave.
	 */
	private AttributesList attributesList;
    private Text projectNumberText;
    private Text departmentSiglumText;

	/**
	 * Package-private; the preference page in this package creates it.
	 */
	ProjectAttributesConfigComposite(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		setLayoutData(new GridData(GridData.FILL_BOTH));
		// Order matters: the form is added first so it sits above the tree in the one-column
		// layout, and fillList needs the attributesList that createList makes.
		fillReportAttributes(this);
		createList(this);
		fillList();
	}
	
	private void fillReportAttributes(Composite dataComp) {
	    // Stays false when the enableTessyMode system property is "true" (ignoring case), so both
	    // fields are read-only for everyone. Otherwise they become editable only for project
	    // managers.
	    boolean isAttributeEditable = false;
	    String comment;
        if (!Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"))) {
            comment = "for generated TI numbers";
            isAttributeEditable = ServiceHelper.getProjectService().hasUserProjectManagerRole();
        }
        else {
            comment = "not yet implemented";
        }
        String tooltipText = String.format("This entry will be used for reporting in this project (%s).", comment);
		Composite client = new Composite(dataComp, SWT.BORDER);
		client.setLayout(new GridLayout(2, false));
		client.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		TechInfReportService reportService = ServiceHelper.getTechInfReportService();
		// md stays null when no report service is registered, and both fields then start empty.
		ReportMetadata md = null;
		if (reportService != null) {
            md = reportService.getReportMetadata(ProjectHelper.getInsstance().getCurrentProject());
		}
		new Label(client, SWT.NONE).setText("Project Number");
        // Appending "" turns the number into its decimal text, e.g. 42 becomes "42".
        String pNumber = NullSafeHelper.toString(md != null ? md.getProjectNumber() + "" : "");
        // SWT.READ_ONLY is only the starting state; setEditable below replaces it with the result
        // of the role check.
        projectNumberText = new Text(client, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);
        projectNumberText.setText(pNumber);
        projectNumberText.setEditable(isAttributeEditable);
        projectNumberText.setToolTipText(tooltipText);
        projectNumberText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if (!Boolean.parseBoolean(System.getProperty("enableTessyMode", "false"))) {
            // Outside that mode the field takes at most 4 characters and only digits. A non-empty
            // entry therefore always parses in doSave to a value from 0 to 9999.
            projectNumberText.setTextLimit(4);
            projectNumberText.addVerifyListener(new VerifyListener() {
                @Override
                public void verifyText(VerifyEvent e) {
                    // e.text is the text being inserted. The empty string sent for a deletion
                    // matches and passes, while a paste such as "12a" is rejected as a whole.
                    if (!e.text.matches("[0-9]*")) {
                        e.doit = false;
                    }
                }
            });
        }
        new Label(client, SWT.NONE).setText("Department");
        String dep = NullSafeHelper.toString(md != null ? md.getDepartment() : "");
        departmentSiglumText = new Text(client, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);
        departmentSiglumText.setText(dep);
        departmentSiglumText.setEditable(isAttributeEditable);
        departmentSiglumText.setToolTipText(tooltipText);
		departmentSiglumText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	private void fillList () {
		if (attributesList!= null) {
			// With no current project nothing is reloaded, because showData only sets new input
			// for a non-null project.
			attributesList.showData(ProjectHelper.getInsstance().getCurrentProject());
		}
	}
	
	private void createList (Composite parent){
		attributesList = new AttributesList(parent);
	}
	
	/**
	 * Reads the report metadata again instead of reusing the copy loaded at construction, then
	 * writes both fields to it. With no report service or no metadata nothing is written, saved
	 * stays true, and the dirty flag is cleared.
	 */
	public void doSave() {
        TechInfReportService reportService = ServiceHelper.getTechInfReportService();
        boolean saved = true;
        if (reportService != null) {
            ReportMetadata md = reportService.getReportMetadata(ProjectHelper.getInsstance().getCurrentProject());
            if (md != null) {
                try {
                    // Empty or non-numeric text throws here. The department is written first, so
                    // only the project number is skipped.
                    md.setDepartment(departmentSiglumText.getText() != null ? departmentSiglumText.getText() : "");
                    int number = Integer.parseInt(projectNumberText.getText());
                    md.setProjectNumber(number);
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    saved = false;
                    UserMessageFactory.openErrorMessage(getShell(), "Project Number", "The project number was not saved. It must be a number.");
                }
            }
        }
		// The dirty flag stays set when the metadata write failed.
		setDirty(!saved);
        // The SVN part runs whether or not the metadata write succeeded.
        List<? extends Attribute> attributes = attributesList.attributes;
        String repo = "";
        String user = "";
        String password = "";
        // Names are compared ignoring case. If two attributes match the same key, the later one in
        // the list wins, and a key with no matching attribute is passed on as "".
        for (Attribute attribute : attributes) {
            if (attribute.getName().equalsIgnoreCase("svnRepositoryPath")) {
                repo = attribute.getValue().toString();
            }
            else if (attribute.getName().equalsIgnoreCase("svnUser")) {
                user = attribute.getValue().toString();
            }
            else if (attribute.getName().equalsIgnoreCase("svnPwd")) {
                password = attribute.getValue().toString();
            }
        }
        ConfigurationFolderHelper.getInstance().setSvnInfo(repo, user, password);
	}
	
	/**
	 * Sets the current dirty state of this field editor page. This is determined by the widgets of the page.
	 * @param isDirty
	 */
	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	/**
	 * Whether the content of the field editor was modified.
	 * @return <code>true</code> if the content was modified, <code>false</code> if not.
	 */
	public boolean isDirty() {
		return isDirty;
	}
	
	/**
	 * Inner, non-static class whose menu and dialog actions call the outer fillList to reload the
	 * tree after each change. attributes holds the list last given to the viewer, and doSave reads
	 * it directly.
	 */
	public class AttributesList {

		private static final String COL_NAME = "Name";
		private static final String COL_VALUE = "Value";
		private static final String COL_TYPE = "Type";
		private TreeViewer viewer;
		private Project currentProject;
		private List<? extends Attribute> attributes;
		/**
		 * Stays null for users without the manager role, so no context menu is attached to the
		 * tree.
		 */
		private MenuDetectListener menuListener;

		public AttributesList(Composite parent){
			// Must run before the tree is built, because the listener it creates is attached at
			// the end of this constructor only when it is non-null.
			initMouseListener();
            // The filter matches an attribute against its name, raw value and type name joined by
            // spaces, e.g. "timeout 30 NUMBER". String values use the text shown in the Value
            // column, so masked ones stay masked; other values use the stored one.
            PatternFilter patternFilter = new PatternFilter() {
                @Override
                protected boolean isLeafMatch(Viewer viewer, Object element) {
                    if (element instanceof Attribute) {
                        Attribute attribute = (Attribute)element;
                        String compare = getCompareString(attribute);
                        return wordMatches(compare);
                    }
                    return super.isLeafMatch(viewer, element);
                }
                
                public String getCompareString(Attribute attribute) {
                    StringBuffer buffer = new StringBuffer();
                    String separator = " ";
                    buffer.append(attribute.getName());
                    buffer.append(separator);
                    // For types other than STRING the raw value goes through append(Object), so a
                    // null value appears as "null".
                    buffer.append(attribute.getType() == Attribute.Type.STRING ? new ViewLabelProvider(1).getText(attribute) : (Object) attribute.getValue());
                    buffer.append(separator);
                    buffer.append(attribute.getType().name());
                    return buffer.toString();
                }
            };
            // With a leading wildcard, typed text can match inside a word: "out" finds "timeout"
            // and not only words that begin with it.
            patternFilter.setIncludeLeadingWildcard(true);
            FilteredTree filter = new FilteredTree(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, patternFilter, true);
            viewer = filter.getViewer();
            filter.setInitialText("Search for Attributes");
			ViewContentProvider contentProvider = new ViewContentProvider();
			// This provider makes column 0 the viewer-wide default. Each column below then gets
			// its own provider with its index, which getText switches on.
			ViewLabelProvider labelProvider = new ViewLabelProvider(0);
			viewer.setContentProvider(contentProvider);
			viewer.setLabelProvider(labelProvider);
			Tree tree = viewer.getTree();
			TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.LEFT);
			col.getColumn().setText(COL_NAME);
			col.getColumn().setMoveable(false);
			col.getColumn().setWidth(200);
			col.setLabelProvider(new ViewLabelProvider(0));
			col = new TreeViewerColumn(viewer, SWT.LEFT);
			col.getColumn().setMoveable(true);
			col.getColumn().setAlignment(SWT.LEFT);
			col.getColumn().setText(COL_VALUE);
			col.getColumn().setWidth(150);
			col.setLabelProvider(new ViewLabelProvider(1));
			col = new TreeViewerColumn(viewer, SWT.LEFT);
			col.getColumn().setMoveable(true);
			col.getColumn().setAlignment(SWT.LEFT);
			col.getColumn().setText(COL_TYPE);
			col.getColumn().setWidth(120);
			col.setLabelProvider(new ViewLabelProvider(2));
			tree.setLinesVisible(true);
			tree.setHeaderVisible(true);
			// Only managers get double-click editing, as with the context menu.
			if (ServiceHelper.getProjectService().hasUserProjectManagerRole()) {
				viewer.addDoubleClickListener(new IDoubleClickListener() {
					@Override
					public void doubleClick(DoubleClickEvent event) {
						ISelection sel = viewer.getSelection();
						if (sel instanceof IStructuredSelection) {
							Object obj = SelectionHelper.getSelectedObject((IStructuredSelection)sel);
							if (obj instanceof Attribute) {
								Attribute attr = (Attribute)obj;
								editAttribute(attr, viewer.getTree().getShell());
							}
						}
					}
				});
			}
			viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
			if (menuListener != null) {
				tree.addMenuDetectListener(menuListener);
			}
		}

		public Widget getViewer() {
			return viewer.getTree();
		}

		/**
		 * Stores the project even when it is null, which turns the menu actions into no-ops. The
		 * viewer input changes only for a non-null project, so the tree then keeps the old rows.
		 */
		public void showData(Project currentProject) {
			this.currentProject = currentProject;
			if (currentProject != null) {
				attributes = currentProject.getProjectAttributes();
				viewer.setInput(attributes);
			}
		}

		private void initMouseListener() {
			if (ServiceHelper.getProjectService().hasUserProjectManagerRole()){
				menuListener = new MenuDetectListener() {
					private Menu popUpMenu;

					// Disposes the previous popup before building a new one, so only one menu made
					// here is alive at a time. The listener is added only to the tree, so the
					// source is a Tree and createPopupMenu returns a menu.
					public void menuDetected(MenuDetectEvent e) {
						if (popUpMenu != null){
							popUpMenu.dispose();
						}
						popUpMenu = createPopupMenu(e.getSource());
						popUpMenu.setLocation(e.x, e.y);
						popUpMenu.setVisible(true);
					}
				};
			}
		}

		private Menu createPopupMenu(Object source) {
			if (source instanceof Tree) {
				final Menu menu = new Menu(Display.getDefault().getActiveShell(), SWT.POP_UP);
				MenuItem mit = null;
				mit = new MenuItem(menu, SWT.PUSH);
				mit.setText("New Attribute");
				mit.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event e) {
						final Widget wi = e.widget;
						if (wi != null && wi instanceof MenuItem) {
							// Without a current project the item does nothing.
							if (currentProject != null) {
								EditAttributeDialog dlg = new EditAttributeDialog(viewer.getTree().getShell(), "New Attribute", "", "", false, null);
								if (dlg.open() == IDialogConstants.OK_ID) {
									String name = dlg.getNameStr();
									Attribute.Type type = dlg.getTypeProject();
									String message = null;
									try {
										Object value = dlg.getValue();
										Attribute attr = currentProject.createProjectAttribute(type, name);
										attr.setValue(value);
										checkForLocalTimeAttribute(attr);
									} catch (NumberFormatException ex) {
										ex.printStackTrace();
										message = "No attribute created. The value has an invalid format.";
									} catch (MalformedURLException ex) {
										ex.printStackTrace();
										message = "No attribute created. The url is invalid.";
									} catch (ParseException ex) {
										ex.printStackTrace();
										message = "No attribute created. The value is invalid.";
									} catch (MissingRightException ex) {
										ex.printStackTrace();
										message = "No attribute created. You don't have the right to add an attribute.";
									}
									if (message != null){
										UserMessageFactory.openErrorMessage(menu.getShell(), "New Attribute", message);
									}
									// Reloads the tree after OK, whether or not creation failed.
									fillList();
								}
							}
						}
					}
				});
				mit = new MenuItem(menu, SWT.PUSH);
				mit.setText("Delete Attribute");
				mit.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event e) {
						final Widget wi = e.widget;
						if (wi != null && wi instanceof MenuItem) {
							if (currentProject != null) {
								ISelection sel = viewer.getSelection();
								if (sel instanceof IStructuredSelection) {
									List<Object> elements = SelectionHelper.getSelectedObjects((IStructuredSelection)sel);
									if (elements != null) {
										try {
											String message = "Do you really want to delete the selected attribute(s)?";
											// A MissingRightException ends the loop: attributes
											// deleted before it stay deleted and the rest remain.
											if (MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Delete Attribute", message)) {
												for (Object elem : elements) {
													if (elem instanceof Attribute) {
														((Attribute)elem).delete();
													}
												}
											}
										} catch (MissingRightException ex) {
											ex.printStackTrace();
										}
									}
									// Runs even when the user cancels the confirmation.
									fillList();
								}
							}
						}
					}
				});
				mit = new MenuItem(menu, SWT.PUSH);
				mit.setText("Edit Attribute");
				mit.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event e) {
						final Widget wi = e.widget;
						ISelection sel = viewer.getSelection();
						if (sel instanceof IStructuredSelection) {
							Object obj = SelectionHelper.getSelectedObject((IStructuredSelection)sel);
							if (obj instanceof Attribute) {
								Attribute attr = (Attribute)obj;
								if (wi != null && wi instanceof MenuItem) {
									editAttribute(attr, menu.getShell());
								}
							}
						}
							
					}
				});
				return menu;
			}
			return null;
		}

		/**
		 * Shared by the double-click handler and the Edit menu item. The dialog is parented on the
		 * tree's shell; the shell argument is used only for the error message. If reading the
		 * value from the dialog throws, the attribute is left unchanged.
		 */
		private void editAttribute(Attribute attr, Shell shell) {
			if (currentProject != null) {
				EditAttributeDialog dlg = new EditAttributeDialog(viewer.getTree().getShell(), "Edit Attribute", attr.getName(), attr.getValue() + "", attr.getType());
				if (dlg.open() == IDialogConstants.OK_ID) {
					String name = dlg.getNameStr();
					String message = null;
					try {
						Object value = dlg.getValue();
						attr.setName(name);
						// Case-sensitive exact name. The trimmed value goes into the
						// LogbookTimeEventTypes system property before setValue runs, and a null
						// value gives "".
						if (name.equals("Logbook Time Entries")) {
						    System.setProperty("LogbookTimeEventTypes", value != null ? value.toString().trim() : "");
						}
						attr.setValue(value);
						checkForLocalTimeAttribute(attr);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
						message = "No attribute created. The value has an invalid format.";
					} catch (MalformedURLException ex) {
						ex.printStackTrace();
						message = "No attribute created. The url is invalid.";
					} catch (ParseException ex) {
						ex.printStackTrace();
						message = "No attribute created. The value is invalid.";
					} catch (MissingRightException ex) {
						ex.printStackTrace();
						message = "No attribute created. You don't have the right to add an attribute.";
					}
					if (message != null) {
						UserMessageFactory.openErrorMessage(shell, "Edit Attribute", message);
					}
				}
				// Reloads the tree even after Cancel.
				fillList();
			}
		}
		
		/**
		 * Copies the value of the attribute named exactly "Enter Dates As Local Time" into the
		 * system property DateFormatHelper.INPUT_DATES_AS_LOCALTIME as trimmed text, e.g. " true "
		 * becomes "true"; a null value gives "". Other names are ignored.
		 */
		private void checkForLocalTimeAttribute(Attribute attribute) {
		    if (attribute.getName().equals("Enter Dates As Local Time")) {
		        Object value = attribute.getValue();
	            System.setProperty(DateFormatHelper.INPUT_DATES_AS_LOCALTIME, value != null ? value.toString().trim() : "");
		    }
		}

		/**
		 * Flat content provider: a List input becomes an Attribute array, any other input gives no
		 * rows, and no element has children, so rows never expand.
		 */
		class ViewContentProvider implements ITreeContentProvider {

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public void dispose() {
			}

			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof List){
					Attribute[] attributes = new Attribute[((List<?>) inputElement).size()];
					attributes = ((List<Attribute>) inputElement).toArray(attributes);
					return attributes;
				}
				return new Attribute[0];
			}

			public Object[] getChildren(Object parentElement) {
				return null;
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return false;
			}
		}

		class ViewLabelProvider extends ColumnLabelProvider {

			private int column;

			public ViewLabelProvider(int col) {
				column = col;
			}

			/**
			 * Returning false means viewer updates that name properties never relabel a row. Rows
			 * are redrawn when fillList sets the input again.
			 */
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			/**
			 * Column 0 shows the name, 1 the value as text and 2 the type's display name. A
			 * non-Attribute element or any other column index gives null.
			 */
			public String getText(Object element) {
				if (element instanceof Attribute){
					Attribute attribute = (Attribute)element;
					switch (column) {
					case 0:
							return attribute.getName();

					case 1:
						Object value = attribute.getValue();
						// A null value shows as "" for every type, before the type switch is
						// reached.
						if (value == null) {
							return "";
						}
						switch(attribute.getType()) {
							case STRING:
								String name = attribute.getName();
								// STRING values are shown only to managers, or when the name is
								// svnUser, svnProgramFolder or svnRepositoryPath. svnPwd is not
								// among them, so non-managers see "*****" for it.
								if(ServiceHelper.getProjectService().hasUserProjectManagerRole() 
										|| (name != null 
										&& (name.equals("svnUser") 
										|| name.equals("svnProgramFolder") 
										|| name.equals("svnRepositoryPath")))) {
									return (String)value;
								}
								else {
									return "*****";
								}
							case NUMBER:
								// These casts expect the value class to match the declared type:
								// Long for NUMBER, Double for FLOAT, Date for DATE and URL for
								// URL. Any other class throws ClassCastException.
								return Long.toString((Long) value);
							case FLOAT:
								return Double.toString((Double) value);
							case DATE:
								return DateFormatHelper.getFormattedDate((Date) value);
							case URL:
								return ((URL) value).toString();
						}
						// unknown value types fall back to the type name
					case 2:
						Attribute.Type type = attribute.getType();
						switch (type) {
						case STRING:
							return "String";
						case NUMBER:
							return "Number";
						case FLOAT:
							return "Floating Point Number";
						case DATE:
							return "Date";
						case URL:
							return "URL";
						}
						// An unmatched type ends up returning null.
						break;
					}
				}
				return null;
			}
		}
	}
}

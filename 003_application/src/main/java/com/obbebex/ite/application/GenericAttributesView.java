/*
 * Shows the non-system attributes of whatever element is picked in the explorer trees, as a
 * filterable, sortable tree with four columns: name, value, type and description. A double-click
 * in an explorer, or the current editor element at start-up, goes through setCurrentElement. That
 * method maps test case documents and chapters to their test definition counterparts and hands the
 * result to setSelectedElement, which sets the part title, the viewer input and the
 * selectedElement field. ViewContentProvider turns the input into rows: an attribute provider
 * yields its sorted attribute wrappers directly, while test cases, test runs and test case
 * documents or chapters yield providers as top-level nodes whose attributes become their children.
 * Double-clicking a row edits that attribute and rebuilds the tree, and a deletion event for the
 * shown element clears the view on the UI thread. createPartControl must run first because it
 * creates the viewer and registers the listeners that dispose later removes.
 */
package com.obbebex.ite.application;

import com.obbebex.ite.common.util.DateFormatHelper;
import com.obbebex.helper.commons.helper.TreeColumnViewerSorter;
import com.obbebex.ite.application.controller.EditGenericAttributeHandler;
import com.obbebex.ite.application.helper.AttributeWrapper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.execution.api.EvaluationResult;
import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListenerStub;
import com.obbebex.ite.model.common.api.event.ObjectDeletedEvent;
import com.obbebex.ite.procedure.api.Procedure;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementDocumentAttributes;
import com.obbebex.ite.rig.api.RigExecutionResult;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testcase.api.TestCaseChapter;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testdefinition.api.TestDefinitionChapter;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;
import com.obbebex.ite.trm4.api.TrmExecutionResult;
import com.obbebex.ite.ui.views.IITETreeViewer;
import com.obbebex.ite.ui.views.ITEDocumentTreeView;
import com.obbebex.ite.ui.views.api.TreeViewerRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Satisfies IITETreeViewer by exposing its TreeViewer through getTreeViewer and the two refresh
 * methods.
 */
public class GenericAttributesView extends ViewPart implements IITETreeViewer {

	private TreeViewer viewer;
	private FontRegistry fontRegistry;
	/**
	 * Filled by the first instance's initFontRegistry and reused by every later instance, so the
	 * three fonts are registered only once per loaded class.
	 */
	private static FontRegistry sharedFontRegistry;
	/**
	 * Registry keys read by getFont; initFontRegistry maps this key to bold, NORMAL_FONT to plain
	 * and BOLD_ITALIC_FONT to bold italic, all Arial 9 point.
	 */
	private static final String BOLD_FONT = "arial9point";
	private static final String NORMAL_FONT = "arial9pointFontDataNormal";
	private static final String BOLD_ITALIC_FONT = "arial9pointitalic";

	/**
	 * Token returned by initContext, kept so removeContext deactivates exactly this activation on
	 * dispose.
	 */
	private IContextActivation contextActivation;
	


	/**
	 * The same instance is registered with the explorer views in hookAsListener and removed in
	 * dispose, so removal can find it.
	 */
	private IDoubleClickListener doubleClickListener;
	/**
	 * Element currently shown, possibly null; the deletion listener compares event sources against
	 * it by identity.
	 */
	private Object selectedElement;
	/**
	 * Created in createPartControl and removed from all of its event sources in dispose.
	 */
	private IteEventListenerStub eventListener;


	/**
	 * Supplies two row shapes: attribute wrappers, which are leaves, and attribute providers,
	 * which are expandable nodes.
	 */
	class ViewContentProvider implements IStructuredContentProvider,
			ITreeContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * For a provider input, returns one wrapper per visible attribute, each remembering its
		 * provider so edits can be written back to it. Example: attributes "beta", "Alpha", a
		 * SYSTEM-flagged one and, on a Requirement, ENABLE_EVALUATION give wrappers for "Alpha"
		 * and "beta", in that order.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof AttributeProvider) {
				final List<Attribute> attributeList = ((AttributeProvider) inputElement)
						.getAttributeList();
				List<AttributeWrapper> al = new ArrayList();
				for (Attribute att : attributeList) {
					// Only a Requirement input drops these two attributes; other providers, and
					// the children built in getChildren, keep them.
					if (inputElement instanceof Requirement&&
							(att.getName().equals(RequirementDocumentAttributes.ENABLE_EVALUATION)||
									att.getName().equals(RequirementDocumentAttributes.ENABLE_SUSPICIOUS_CALCULATION))
							){
						continue;//"evaluation relevant" and "suspicious calculation" attributes of requirements are not shown in this view
					}
					// Attributes flagged SYSTEM never appear as rows.
					if (!att.getFlag(AttributeFlag.SYSTEM)) {

						al.add(new AttributeWrapper(att, (AttributeProvider) inputElement));
					}
				}
				// The array is sized to the list so toArray fills it instead of allocating another
				// one.
				AttributeWrapper[] attributes = new AttributeWrapper[al.size()];
				// Sorts by name ignoring case, so "alpha", "Beta", "gamma" keep that order; the
				// column sorters may reorder the rows afterwards.
				Collections.sort(al, new Comparator<AttributeWrapper>() {

					@Override
					public int compare(AttributeWrapper arg0,
							AttributeWrapper arg1) {
						return arg0.getAtt().getName().compareToIgnoreCase(arg1.getAtt().getName());
					}

				});
				attributes = al.toArray(attributes);
				return attributes;
			} else if (inputElement instanceof TestCase) {
				// A test case shows two top-level nodes, its test definition and its procedure,
				// whose attributes appear through getChildren.
				final TestCase tc = (TestCase) inputElement;
				final TestDefinition testDefinition = tc.getTestDefinition();
				final Procedure procedure = tc.getProcedure();
				AttributeProvider[] attProv = new AttributeProvider[] {
						testDefinition, procedure };
				return attProv;
			} else if (inputElement instanceof TestRun) {
				final TestRun tr = (TestRun) inputElement;
				// A test run yields between zero and two nodes: the execution result only when it
				// is a TRM or rig result, and the evaluation result when it is non-null.
				final ExecutionResult executionResult = tr.getExecutionResult();
				final EvaluationResult evaluationResult = tr
						.getEvaluationResult();
				List<AttributeProvider> al = new ArrayList();
				if (executionResult instanceof TrmExecutionResult) {
					al.add((TrmExecutionResult) executionResult);
				} else if (executionResult instanceof RigExecutionResult) {
					al.add((RigExecutionResult) executionResult);
				}
				// For a value of this declared type, instanceof is true exactly when the value is
				// non-null.
				if (evaluationResult instanceof EvaluationResult) {
					al.add((EvaluationResult) evaluationResult);
				}
				AttributeProvider[] attProv = new AttributeProvider[al.size()];
				attProv = al.toArray(attProv);
				return attProv;
			} else if (inputElement instanceof TestCaseDocument) {
				// A test case document is shown as one node holding the attributes of its test
				// definition document.
				final TestCaseDocument tcd = (TestCaseDocument) inputElement;
				final TestDefinitionDocument tdd = tcd
						.getTestDefinitionDocument();
				AttributeProvider[] attProv = new AttributeProvider[] { tdd };
				return attProv;
			} else if (inputElement instanceof TestCaseChapter) {
				// A test case chapter is shown as one node holding the attributes of its test
				// definition chapter.
				final TestCaseChapter tcc = (TestCaseChapter) inputElement;
				final TestDefinitionChapter tdc = tcc
						.getTestDefinitionChapter();
				AttributeProvider[] attProv = new AttributeProvider[] { tdc };
				return attProv;
			}
			// Any other input, including null, gives an empty tree.
			return new Object[0];
		}

		/**
		 * Builds the children of a provider node with the same SYSTEM filter as getElements, but
		 * unsorted and without the Requirement exclusions.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof AttributeProvider) {
				final List<Attribute> attributeList = ((AttributeProvider) parentElement)
						.getAttributeList();
				List<AttributeWrapper> al = new ArrayList();
				for (Attribute att : attributeList) {
					if (!att.getFlag(AttributeFlag.SYSTEM)) {
						al.add(new AttributeWrapper(att, (AttributeProvider) parentElement));
					}
				}
				AttributeWrapper[] attributes = new AttributeWrapper[al.size()];
				attributes = al.toArray(attributes);
				return attributes;
			} else {
				return null;
			}
		}

		public Object getParent(Object element) {
			return null;
		}

		/**
		 * A provider counts as expandable when its raw attribute list is non-empty; wrappers and
		 * all other elements are leaves.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof AttributeProvider) {
				final List<Attribute> attributeList = ((AttributeProvider) element)
						.getAttributeList();
				if (attributeList.size() > 0) {
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}

		}
	}

	/**
	 * One instance per column; the fixed column index decides which attribute field getText
	 * returns.
	 */
	class ViewLabelProvider extends ColumnLabelProvider implements
			ITableLabelProvider {
		private int column;

		public ViewLabelProvider(int column) {
			this.column = column;
		}

		/**
		 * Attribute rows get their text from getAttributeText. Provider nodes get a label in
		 * column 0 only and blank text elsewhere; for example, a Procedure shows "Procedure".
		 */
		public String getText(Object obj) {
			if (obj instanceof AttributeWrapper) {
				final Attribute attr = ((AttributeWrapper) obj).getAtt();
				return getAttributeText(attr, column);

			} else {

				if (column == 0) {
					// DocumentPart is tested first, so named documents and chapters show their own
					// name rather than a generic label.
					if (obj instanceof DocumentPart) {
						return ((DocumentPart) obj).getName();
					} else if (obj instanceof Procedure) {
						return "Procedure";
					} else if (obj instanceof TrmExecutionResult ||
							obj instanceof RigExecutionResult) {
						return "Execution Result";
					} else if (obj instanceof EvaluationResult) {
						return "Evaluation Result";
					}

					// Any other provider type falls back to its toString.
					return obj.toString();
				} else {
					return "";
				}

			}
		}

		@Override
		public Image getImage(Object element) {
			// Icons appear in column 0 only: one icon for attribute rows and another for provider
			// nodes.
			if (element instanceof AttributeWrapper) {
				switch (this.column) {
				case 0:
					return Activator.getMyPluginImgReg().get(
							"GenericAttribute.gif");
				default:
					return null;
				}
			} else if (element instanceof AttributeProvider) {
				switch (this.column) {
				case 0:
					return Activator.getMyPluginImgReg().get("chapter.gif");
				default:
					return null;
				}
			} else {
				return null;
			}

		}

		/**
		 * The table-label methods ignore the passed index and use this instance's fixed column.
		 */
		@Override
		public Image getColumnImage(Object obj, int columnindex) {
			return getImage(obj);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			return getText(element);
		}

		/**
		 * @see org.eclipse.jface.viewers.LabelProvider#getFont(java.lang.Object)
		 */
		@Override
		public Font getFont(Object element) {
			// Not inherited gives bold; inherited and not overwritten gives plain; inherited and
			// overwritten gives bold italic. Provider nodes return null and use the default font.
			// This needs initFontRegistry to have run, which createPartControl does before setting
			// any input.
			if (element instanceof AttributeWrapper) {
				boolean derived = ((AttributeWrapper) element).getAtt().getFlag(AttributeFlag.INHERITED);
				boolean overwritten = ((AttributeWrapper) element).getAtt().getFlag(AttributeFlag.OVERWRITTEN);
				//select font by inherited / overwritten state
				if (derived) {
					if (overwritten) {
						return fontRegistry.get(BOLD_ITALIC_FONT);
					} else {
						return fontRegistry.get(NORMAL_FONT);
					}
				} else {
					return fontRegistry.get(BOLD_FONT);

				}
			} else {
				return null;
			}

		}
	}

	/**
	 * Adds four columns in the order Name, Value, Type, Description. The index given to each label
	 * provider and sorter must match the case numbers in getAttributeText. Each column's header
	 * text is also stored as its data.
	 */
	private void createColumns( ) {
		// Set Tree Preferences
		final Tree tree = viewer.getTree( );
		tree.setHeaderVisible( true );

		// Define First Column
		TreeViewerColumn column = new TreeViewerColumn( viewer, SWT.LEFT );
		column.getColumn( ).setText( "Name" );
		column.getColumn( ).setWidth( 250 );
		column.getColumn( ).setData( column.getColumn().getText() );
		column.setLabelProvider( new ViewLabelProvider(0) );
		createColumnViewerSorter(column, 0);

		// Define Second Column
		column = new TreeViewerColumn( viewer, SWT.LEFT );
		column.getColumn( ).setText( "Value" );
		column.getColumn( ).setWidth( 120 );
		column.getColumn( ).setData( column.getColumn().getText() );
		column.setLabelProvider( new ViewLabelProvider(1) );
		createColumnViewerSorter(column, 1);

		// Define Third Column
		column = new TreeViewerColumn( viewer, SWT.LEFT );
		column.getColumn( ).setText( "Type" );
		column.getColumn( ).setWidth( 120 );
		column.getColumn( ).setData( column.getColumn().getText() );
		column.setLabelProvider( new ViewLabelProvider(2) );
		createColumnViewerSorter(column, 2);

		// Define Fourth Column
		column = new TreeViewerColumn( viewer, SWT.LEFT );
		column.getColumn( ).setText( "Description" );
		column.getColumn( ).setWidth( 200 );
		column.getColumn( ).setData( column.getColumn().getText() );
		column.setLabelProvider( new ViewLabelProvider(3) );
		createColumnViewerSorter(column, 3);

	}


	/**
	 * core viewer ui creation method
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// Activates this view's context before building the UI; dispose deactivates it.
		initContext();
		PatternFilter patternFilter = new PatternFilter (){
			// Only attribute rows are tested, against the text "name value". Provider nodes match
			// nothing themselves, so they stay visible only through matching children.
			protected boolean isLeafMatch(Viewer viewer, Object element) {
				//tree leaves are attribute wrappers
				final Object leaf = element instanceof AttributeWrapper ? ((AttributeWrapper) element).getAtt() : element;
				if (leaf instanceof Attribute) {
					final Attribute att = (Attribute) leaf;
					return wordMatches(att.getName()+" "+att.getValue());
				}
				return false;
			}
		};
		// Lets the text match inside words, so "ority" finds an attribute named "Priority".
		patternFilter.setIncludeLeadingWildcard(true);
		FilteredTree filter = new FilteredTree(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL |SWT.BORDER | SWT.FULL_SELECTION,
				patternFilter,true);
		// The viewer comes from the FilteredTree, so the pattern filter above applies to it; the
		// following setup steps need it to exist.
		viewer = filter.getViewer();
		filter.setInitialText("Filter the attribute list");
		hookContextMenu();
		viewer.setContentProvider(new ViewContentProvider());
		// Viewer-wide label provider for column 0; the per-column providers set in createColumns
		// take over for each column.
		viewer.setLabelProvider(new ViewLabelProvider(0));
		createColumns();
		// Fonts are registered before the first input is set at the end of this method, so getFont
		// can find them.
		initFontRegistry();
		viewer.getTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Clicking empty space clears the selection, which the site's selection provider
				// then publishes.
				if (viewer.getTree().getItem(new Point(e.x, e.y)) == null) {
					viewer.setSelection(null);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click on a row edits the first selected attribute through its provider.
				// updateTree runs after the try block, so the tree is rebuilt even when the edit
				// throws.
				if (viewer.getTree().getItem(new Point(e.x, e.y)) != null) {
					final AttributeWrapper wrapper = getAttributeWrapper();
					final Attribute selectedAttribute = wrapper != null ? wrapper.getAtt() : null;
					if (selectedAttribute != null) {
						try {
							EditGenericAttributeHandler.editAttribute(wrapper.getProv(),
									selectedAttribute, Display.getCurrent()
									.getActiveShell());
						} catch (Exception ex) {
							displayErrorMessage(new MultiStatus(
									"com.obbebex.ite.application", 1,
									"Errors during processing.", ex));
						}
						updateTree();
					}
				}
			}
		});

		// Other workbench parts can see what is selected in this tree.
		getSite().setSelectionProvider(viewer);

		// When an explorer is double-clicked, its first selected element becomes the shown
		// element.
		doubleClickListener = new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					final Object object = ((StructuredSelection) selection).getFirstElement();
					setCurrentElement(object);
				}
			}

		};
		// Must follow the assignment above, because registration passes the doubleClickListener
		// field.
		hookAsListener();
		//we listen for deleted events
		eventListener = createIteEventListener();
		eventListener.addToEventSource(ServiceHelper.getTestRunService());
		eventListener.addToEventSource(ServiceHelper.getProcedureService());
		eventListener.addToEventSource(ServiceHelper.getTestDefinitionDocumentService());
		eventListener.addToEventSource(ServiceHelper.getRequirementDocumentService());

		//init generic attribute ui based on context
		setCurrentElement(TreeViewerRegistry.getInstance().getCurrentEditorElement());

	}


	/**
	 * AttributeProvider is tested first. Test case documents and chapters are replaced by their
	 * test definition counterparts, test cases and test runs pass through unchanged, and anything
	 * else, including null, clears the view.
	 */
	private void setCurrentElement(final Object object) {
		if (object instanceof AttributeProvider) {
			setSelectedElement((AttributeProvider) object);
		} else if (object instanceof TestCaseDocument) {
			//we show the attributes of the underlying testdefinition document of a test case document
			setSelectedElement(((TestCaseDocument) object).getTestDefinitionDocument());
		} else if (object instanceof TestCaseChapter) {
			setSelectedElement(((TestCaseChapter) object).getTestDefinitionChapter());
			//for test case and test run we allow dummy selection
		} else if (object instanceof TestCase |
				object instanceof TestRun) {
			setSelectedElement(object);
		} else {
			setSelectedElement(null);
		}
	}
	private IteEventListenerStub createIteEventListener() {
		// Other event types return at once. Every deletion event schedules a UIJob, but only one
		// whose source is the shown element, compared by identity, clears the view; the UIJob runs
		// the change on the UI thread.
		return new IteEventListenerStub() {
			@Override
			public void handleFilteredEvent(final IteEvent event) {
				final Object src = event.getSource();
				boolean weCare = false;
				if (event instanceof ObjectDeletedEvent) {
					if ( src == selectedElement) {
						weCare = true;
					}
				} else {
					return;
				}


				// Every deletion event reaching this point is printed to standard error, whether
				// or not it concerns the shown element.
				System.err.println("=> Generic Attributes View Event: "+event);
				// Copied into a final local so the anonymous UIJob can capture it.
				final boolean doUpdate = weCare;
				final UIJob uiJob = new UIJob("Update UI") {

					@Override
					public IStatus runInUIThread(IProgressMonitor arg0) {
						if (doUpdate) {
							setSelectedElement(null);
						}
						return Status.OK_STATUS;
					}

				};
				uiJob.schedule();
			}
		};
	}
	private void hookAsListener() {
		// Registers the shared listener, through the registry, with the three explorer views by
		// their view IDs; dispose removes it from the views it finds on the active page.
		TreeViewerRegistry.getInstance().addDoubleClickListener("com.obbebex.ite.perspective.requirement.RQMTExplorerView", doubleClickListener);
		TreeViewerRegistry.getInstance().addDoubleClickListener("com.obbebex.ite.perspective.testcase.TestDataExplorerView", doubleClickListener);
		TreeViewerRegistry.getInstance().addDoubleClickListener("com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView", doubleClickListener);
	}

	private void hookContextMenu() {
		// Remove-all-when-shown rebuilds the menu each time it opens. Registering it with the site
		// lets contributions for this part fill it, with the viewer as the selection source.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void refresh() {
		this.viewer.refresh();
	}

	/**
	 * Synchronously updates the tree according to the current data.
	 */
	public void updateTree() {
		// Redraw is turned off while refreshing and expanding, and the finally block turns it back
		// on even if refresh throws.
		try {
			viewer.getTree().setRedraw(false);
			viewer.refresh();
			viewer.expandAll();
		} finally {
			viewer.getTree().setRedraw(true);
		}
	}

	/**
	 * @return the tree view
	 */
	public TreeViewer getTreeViewer() {
		return viewer;
	}

	/**
	 * This will refresh the element in the viewer.
	 * 
	 * @param element
	 */
	public void refresh(Object element) {
		((TreeViewer) viewer).refresh(element);
	}

	/**
	 * @return the selected attribute wrapper, or null if none is selected
	 */
	private AttributeWrapper getAttributeWrapper() {
		// Looks only at the first selected element, so if a provider node is selected first, this
		// returns null even when wrappers are selected too.
		ISelection selection = this.viewer.getSelection();
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			AttributeWrapper selectedObject = null;
			if (structuredSelection != null) {
				Object firstElement = structuredSelection.getFirstElement();
				if (firstElement instanceof AttributeWrapper) {
					selectedObject = (AttributeWrapper) firstElement;
					return selectedObject;
				}
			}
		}
		return null;
	}

	private void displayErrorMessage(final MultiStatus info) {
		// Only non-OK statuses are shown; syncExec blocks the caller until the dialog has been
		// opened and closed on the UI thread.
		if (!info.isOK()) {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					try {
						ErrorDialog.openError(
								PlatformUI.getWorkbench().getDisplay()
								.getActiveShell(), "Edit Attribute",
								"Following errors occured", info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	private void initFontRegistry() {
		// The first call creates the registry and stores it in the static field; later calls
		// simply share it.
		if (sharedFontRegistry != null) {
			this.fontRegistry = sharedFontRegistry;
			return;
		}
		this.fontRegistry = new FontRegistry(PlatformUI.getWorkbench()
				.getDisplay());
		FontData arial9pointFontDataNormal = new FontData("Arial", 9,
				SWT.NORMAL);
		FontData arial9pointFontData = new FontData("Arial", 9, SWT.BOLD);
		FontData arial9pointitalic = new FontData("Arial", 9, SWT.BOLD | SWT.ITALIC);
		this.fontRegistry.put(BOLD_FONT,
				new FontData[] { arial9pointFontData });
		this.fontRegistry.put(NORMAL_FONT, new FontData[] { arial9pointFontDataNormal });
		this.fontRegistry.put(BOLD_ITALIC_FONT, new FontData[] { arial9pointitalic });
		sharedFontRegistry = this.fontRegistry;
	}

	@Override
	public void dispose() {
		// Undoes createPartControl's registrations: the context first, then the explorer
		// listeners, then the event sources, and finally super.dispose. Without an active window
		// or page, the explorer listeners are left in place here.
		removeContext();
		final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IViewPart req = null;
		if (activeWorkbenchWindow != null) {
			final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null) {
				req = activePage.findView("com.obbebex.ite.perspective.requirement.RQMTExplorerView");
				if (req instanceof ITEDocumentTreeView) {
					((ITEDocumentTreeView)req).removeDoubleClickListener(doubleClickListener);
				}
				req = activePage.findView("com.obbebex.ite.perspective.testcase.TestDataExplorerView");
				if (req instanceof ITEDocumentTreeView) {
					((ITEDocumentTreeView)req).removeDoubleClickListener(doubleClickListener);
				}
				req = activePage.findView("com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView");
				if (req instanceof ITEDocumentTreeView) {
					((ITEDocumentTreeView)req).removeDoubleClickListener(doubleClickListener);
				}
			}
		}
		eventListener.removeFromAllEventSources();
		super.dispose();
	}

	protected void initContext() {
		// Activates the context ID named below through the site's context service and keeps the
		// returned activation.
		final IContextService contextService = (IContextService) getSite()
				.getService(IContextService.class);
		this.contextActivation = contextService
				.activateContext("com.obbebex.ite.ui.application.contexts.GenericAttributesView");
	}

	protected void removeContext() {
		// Deactivates the activation stored by initContext.
		final IContextService contextService = (IContextService) getSite()
				.getService(IContextService.class);
		contextService.deactivateContext(this.contextActivation);
	}

	/**
	 * @return the selectedElement
	 */
	public Object getSelectedElement() {
		return selectedElement;
	}

	/**
	 * @param element the selectedElement to set
	 */
	public void setSelectedElement(final Object element) {
		// Titles follow the element: a DocumentPart named "Chapter 1" gives "Attributes [Chapter
		// 1]", a test run without a start date gives "Attributes [Test Run]", and null gives
		// "Attributes". The new input is then expanded fully.
		String elementStr = null;
		if (element instanceof DocumentPart) {
			elementStr = ((DocumentPart)element).getName();
		} else if (element instanceof TestRun) {
			final TestRun tr = (TestRun) element;
			final Date exDate = tr.getExecutionStartDate();
			// A start date, when present, is appended after a colon using the shared date helper.
			elementStr = "Test Run"+(exDate == null ? "" : ": "+getFormattedDate(exDate));
		} else if (element != null) {
			elementStr = element.toString();
		}
		if (elementStr != null) {
			this.setPartName("Attributes ["+elementStr+"]");
		} else {
			this.setPartName("Attributes");
		}
		this.selectedElement = element;
		this.viewer.setInput(element);
		this.viewer.expandAll();
	}
	private String getFormattedDate(final Date date) {
		return DateFormatHelper.getFormattedDate(date);
	}


	private void createColumnViewerSorter(TreeViewerColumn column, int coumnIndex) {
		// Rows compare by the same text getAttributeText shows in this column, ignoring case.
		// Values compare as text, so "10" sorts before "9". Other rows compare equal, and an
		// exception during comparison also yields 0.
		new TreeColumnViewerSorter(viewer,column,coumnIndex) {

			@Override
			protected int doCompare(Viewer viewer, Object e1, Object e2) {
				if ((e1 instanceof AttributeWrapper ) && (e1 instanceof AttributeWrapper)) {
					final AttributeWrapper attr1 = (AttributeWrapper)e1;
					final AttributeWrapper attr2 = (AttributeWrapper)e2;
					final String value1 = getAttributeText(attr1.getAtt(), coumnIndex);
					final String value2 = getAttributeText(attr2.getAtt(), coumnIndex);
					try {
						return value1.compareToIgnoreCase(value2);
					} catch (Exception ex) {
						return 0; 
					}
				}
				return 0;
			}
		};
	}
	/**
	 * Shared by the label provider and the sorters so shown text and sort order agree. A null
	 * value or description becomes "", a Date value is formatted through DateFormatHelper, and an
	 * unknown column gives "".
	 */
	public String getAttributeText (final Attribute attr, final int column) {
		switch (column) {
		case 0://Name
			return attr.getName();
		case 1://Value
			return attr.getValue() instanceof Date ? DateFormatHelper.getFormattedDate((Date)attr.getValue()): attr.getValue() == null ? "" : attr.getValue().toString();
		case 2://Type
			return attr.getType().toString();
		case 3://Description
			return attr.getDescription() == null ? "" :attr.getDescription();
		default:
			return "";
		}
	}

	

}

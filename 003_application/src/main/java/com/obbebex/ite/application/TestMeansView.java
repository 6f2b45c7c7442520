/*
 * Shows the test means of the current project as a filterable tree with name, alias and id
 * columns, and lets the user create, edit, delete and re-parent them. createPartControl must run
 * first: it activates the view context, builds the viewer, adds drag, drop and mouse handling for
 * users with a manager role, registers an event listener and finally sets the TestMeanService as
 * input. ViewContentProvider reads root means from that service and children from each mean, and
 * ViewLabelProvider gives each column its text and a background colour taken from project
 * attributes. Service events come back through the listener and refresh the tree in the UI thread.
 * dispose undoes the context activation and the listener registration.
 */
package com.obbebex.ite.application;

import com.obbebex.helper.commons.helper.UserMessageFactory;
import com.obbebex.ite.application.dialog.EditTestMeanDialog;
import com.obbebex.ite.application.helper.ProjectHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListenerStub;
import com.obbebex.ite.model.common.api.event.ItePropertyChangeEvent;
import com.obbebex.ite.model.common.api.event.ObjectCreatedEvent;
import com.obbebex.ite.model.common.api.event.ObjectDeletedEvent;
import com.obbebex.ite.model.common.api.exception.ElementInUseException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementTestMeanLinking;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.ui.views.IITETreeViewer;
import com.obbebex.ite.ui.views.helper.ErrorCodeHelper;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

public class TestMeansView extends ViewPart  implements IITETreeViewer{

    /**
     * Comes from the FilteredTree built in createPartControl and stays null until then, so every
     * method using it needs that call to have happened.
     */
    private TreeViewer viewer;

	/**
	 * Set in createPartControl and used for creation, deletion and the role check when dropping.
	 */
	private TestMeanService testmeanService = null;
	
	/**
	 * Text dropped on this view is matched against these prefixes; what follows a prefix is either
	 * "null" or ids separated by ";".
	 */
	public final String REQUIREMENT_IDENTIFIER = "RQMT_DRAG_ID:";
	public final String TESTDEFINITION_IDENTIFIER = "TESTDEFINITION_DRAG_ID:";

	private final String COL_NAME = "Name";
	private final String COL_ALIAS = "Alias";
	private final String COL_ID = "Id";

	private IContextActivation contextActivation;

	/**
	 * Read once when the view object is built, so the role checks in createPartControl and in drop
	 * use this project, while getProject() looks the project up again at each call.
	 */
	private Project currentProject = ProjectHelper.getInstance().getCurrentProject();

	/**
	 * Created in createPartControl; dispose detaches it from all sources, so dispose relies on
	 * createPartControl having run.
	 */
	private IteEventListenerStub eventListener;
    
	/**
	 * The constructor.
	 */
	public TestMeansView() {
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// Runs first so the activation handle exists for removeContext in dispose.
		initContext();
		
		  PatternFilter patternFilter;
		    patternFilter = new PatternFilter() {
		      @Override
		      protected boolean isLeafMatch(Viewer viewer, Object element) {
		        // Only TestMean leaves can match; the text searched joins name, alias and number,
		        // e.g. name "Scope", alias "OSC", number 12 gives "Scope OSC 12", so typing "12"
		        // finds the mean by its number.
		        if (element instanceof TestMean) {
		          TestMean tm = (TestMean) element;
		          return wordMatches(tm.getName() + " " + tm.getAlias() + " " + tm.getNumber());
		        }
		        return false;
		      }
		    };
		    // With a leading wildcard the pattern can match inside a word, not only at its start.
		    patternFilter.setIncludeLeadingWildcard(true);
		    // The SWT style constants are distinct single-bit flags, so adding them gives the same
		    // value as combining them with |.
		    FilteredTree filter = new FilteredTree(parent, SWT.MULTI + SWT.H_SCROLL + SWT.V_SCROLL + SWT.FULL_SELECTION, patternFilter, true);
		    viewer = filter.getViewer();
		    filter.setInitialText("Filter the test means");

		ViewContentProvider contentProvider = new ViewContentProvider();
		
		// Each column below gets its own label provider, and those decide the text shown in the
		// cells.
		ViewLabelProvider labelProvider = new ViewLabelProvider(ViewLabelProvider.NAME_COLUMN);
	
		
		viewer.setContentProvider(contentProvider);
		
		viewer.setLabelProvider(labelProvider);

		viewer.getTree().addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// F5 rebuilds the whole tree, reading the root means from the service again.
				if (e.keyCode == SWT.F5) {
					viewer.refresh();
				}
			}
		});

		Tree tree = viewer.getTree();
		
		TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.LEFT);
		col.getColumn().setText(COL_NAME);
		// Only the name column is fixed in place; alias and id can be dragged to another position.
		col.getColumn().setMoveable(false);
		col.getColumn().setWidth(200);
		col.setLabelProvider(new ViewLabelProvider(ViewLabelProvider.NAME_COLUMN));
		
		TreeViewerColumn col2 = new TreeViewerColumn(viewer, SWT.LEFT);
		col2.getColumn().setMoveable(true);
		col2.getColumn().setAlignment(SWT.LEFT);
		col2.getColumn().setText(COL_ALIAS);
		col2.getColumn().setWidth(150);
		col2.setLabelProvider(new ViewLabelProvider(ViewLabelProvider.ALIAS_COLUMN));
		
		TreeViewerColumn col3 = new TreeViewerColumn(viewer, SWT.LEFT);
		col3.getColumn().setMoveable(true);
		col3.getColumn().setAlignment(SWT.LEFT);
		col3.getColumn().setText(COL_ID);
		col3.getColumn().setWidth(60);
		col3.setLabelProvider(new ViewLabelProvider(ViewLabelProvider.NUMBER_COLUMN));
		
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		

        // Create menu manager.
        hookContextMenu();

        // Drag, drop and double-click editing are attached only when the user has the requirement
        // manager or the test definition manager role in currentProject; without either role those
        // gestures do nothing, while the context menu is still hooked.
        boolean hasRight = ServiceHelper.getRequirementDocumentService().hasUserRequirementManagerRole(currentProject) || ServiceHelper.getTestDefinitionDocumentService().hasUserTestDefinitionManagerRole(currentProject);

        if (hasRight) {
			createDragSupport();

			addMouseListener();
		}
		

		// Put the test mean service as viewer input
		testmeanService = ServiceHelper.getTestMeanService();

		eventListener = createITEEventListener();

		// Events from both services reach the same listener; removeFromAllEventSources in dispose
		// detaches both.
		eventListener.addToEventSource(ServiceHelper.getTestMeanService());
		eventListener.addToEventSource(ServiceHelper.getProjectService());

		// Set last so that providers and listeners exist before the first fill; getElements
		// receives this service as its parent.
		viewer.setInput(testmeanService);

	}

	private void addMouseListener() {
		viewer.getTree().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Editing starts only when the double-click hits a cell, and editTestMean then
				// works on the current selection.
				if (viewer.getCell(new Point(e.x, e.y)) != null) editTestMean();
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// A click on empty space clears the selection, so a following createTestMean makes
				// a root mean instead of a child.
				if (viewer.getTree().getItem(new Point(e.x, e.y)) == null) {
					viewer.setSelection(null);
				}
			}

		});
	}

	/**
	 * Returns name, alias and number in that order, or null when the dialog is cancelled or the
	 * name is blank; a blank name such as "  " trims to "" and shows an error, so the caller does
	 * nothing.
	 */
	private String[] openEditor(String title, String name, String alias, String number) {
		String[] result = new String[3];
		EditTestMeanDialog ev = new EditTestMeanDialog(getSite().getShell(), title, name, alias, number);
		if (ev.open() == Dialog.OK) {
         result[0] = ev.getNameStr();
         result[1] = ev.getAliasStr();
         result[2] = ev.getNumberStr();
         if (result[0] == null || result[0].trim().equals("")) {
           MessageDialog.openError(getSite().getShell(), "Edit Test Mean", "Empty name is not allowed.");
         }
         else return result;
		}
		return null;
	}

	/**
	 * Looks only at the first selected element and returns null when nothing is selected or it is
	 * not a TestMean.
	 */
	private TestMean getSelectedTestMean() {

		ISelection selection = viewer.getSelection();
		if (selection instanceof StructuredSelection) {

			StructuredSelection structuredSelection = (StructuredSelection)selection;
			TestMean tm = null;
			if (structuredSelection != null) {
				Object firstElement = structuredSelection.getFirstElement();
				if (firstElement instanceof TestMean) {
					tm = (TestMean) firstElement;
					return tm;
				}
			}

		}
		return null;
	}

	/**
	 * The first selected test mean becomes the parent of the new one; with no selection the new
	 * mean is a root. The dialog opens only when the selection is a StructuredSelection.
	 */
	public void createTestMean() {
		ISelection selection = viewer.getSelection();
		if (selection instanceof StructuredSelection) {

			StructuredSelection structuredSelection = (StructuredSelection)selection;
			TestMean tm = null;
			if (structuredSelection != null) {
				Object firstElement = structuredSelection.getFirstElement();
				if (firstElement instanceof TestMean) {
					tm = (TestMean) firstElement;
				}
			}
			String[] vals = openEditor("Create Test Mean", null, null, null);
			if (vals != null) createTestMean(tm, vals[0], vals[1], vals[2]);
		}
	}

	/**
	 * Applies the dialog values to the first selected test mean. The number is parsed as int: text
	 * such as "12a" throws NumberFormatException, a kind of IllegalArgumentException, after name
	 * and alias have already been set, and the user sees an error message.
	 */
	private void renameTestMean(String name, String alias, String number) {

		ISelection selection = viewer.getSelection();
		if (selection instanceof StructuredSelection) {

			try {
				StructuredSelection stSel = (StructuredSelection)selection;
				Object firstElement = stSel.getFirstElement();
				if (firstElement instanceof TestMean) {
					TestMean t = (TestMean) firstElement;
					t.setName(name);
					t.setAlias(alias);
					int no = Integer.parseInt(number);
					t.setNumber(no);
				}
			} catch (IllegalArgumentException e) {
				UserMessageFactory.openErrorMessage(viewer.getTree().getShell(), "Create Test Mean", "The Test Mean could not be created due to following error: "+e.getMessage());
			} catch (Throwable e) {
				UserMessageFactory.openErrorMessage(viewer.getTree().getShell(), "Create Test Mean", "The Test Mean could not be created due to following error: "+e.getMessage());
			}
		}
	}

	/**
	 * The service creates the mean in the current project; alias, name, number and parent are set
	 * on it afterwards. A number that does not parse, e.g. "" or "abc", leaves the number of the
	 * created mean as it is.
	 */
	public void createTestMean(TestMean parent, String name, String alias, String number) {

		try {

			TestMean tm = testmeanService.createTestMean(getProject(), name);
			tm.setAlias(alias);
			tm.setName(name);
			try {
				tm.setNumber(Integer.parseInt(number));
			} catch (Throwable t) {
				// do nothing
			}
			if (parent != null) {
				tm.setParentMean(parent);
			}
		} catch (IllegalArgumentException e) {
			UserMessageFactory.openErrorMessage(viewer.getTree().getShell(), "Create Test Mean", "The Test Mean could not be created due to following error: "+e.getMessage());
		} catch (Throwable e) {
			UserMessageFactory.openErrorMessage(viewer.getTree().getShell(), "Create Test Mean", "The Test Mean could not be created due to following error: "+e.getMessage());
		}
	}

	/**
	 * A null argument does nothing. An ElementInUseException shows a message only for error code
	 * 603, other codes show nothing; a MissingRightException is passed to ErrorCodeHelper.
	 */
	public void deleteTestMean(TestMean tm) {
		if (tm != null)
		{
			try {
				testmeanService.deleteTestMean(tm);
			}
			catch (ElementInUseException e){ // check exception code
				if (603 == e.getErrorCode()) {
					MessageDialog.openError(getSite().getShell(), "Delete", "This test mean is in use and can not be deleted.");
				}
			}catch (MissingRightException e) {
				ErrorCodeHelper.handleException(e, "Delete", getSite().getShell());
			}

		}
	}

	private Project getProject() {
		// Looked up at each call, so work done after a project switch uses the new project.
		return ProjectHelper.getInsstance().getCurrentProject();
	}

	public void setFocus() {
	}

	/**
	 * Root level comes from the service input, deeper levels from the test means themselves.
	 */
	class ViewContentProvider implements IStructuredContentProvider, 
	ITreeContentProvider {

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {}
		public void dispose() {}
		public Object[] getElements(Object parent) {
			if (parent instanceof TestMeanService) {
				// The current project is read at each call, so a refresh after switching projects
				// shows the roots of the new project.
				return (((TestMeanService)parent).getRootTestMeans(getProject()).toArray()); 
			}
			return new Object[0];
		}

		public Object[] getChildren(Object parent) {

			if (parent instanceof TestMean) {
				List<? extends TestMean> childs = ((TestMean) parent).getChilds();
				// The array is sized to the list so toArray fills it and returns it typed as
				// TestMean[].
				TestMean[] tm = new TestMean[childs.size()];
				tm = childs.toArray(tm);
				return tm;
			}
			return null;
		}
		public Object getParent(Object child) {
			if (child instanceof TestMean) {
				return ((TestMean) child).getParent();
			}
			return null;
		}
		public boolean hasChildren(Object parent) {
			if (parent instanceof TestMean) {
				return ((TestMean) parent).hasChilds();
			}
			return false;
		}
	}


	/**
	 * One instance is created per column; the column index set in the constructor picks the text,
	 * and all instances pick the background colour in the same way.
	 */
	class ViewLabelProvider extends ColumnLabelProvider {

		private int column;

		private ColorRegistry colorRegistry;

		public final static int NAME_COLUMN = 0;
		public final static int ALIAS_COLUMN = 1;
		public final static int NUMBER_COLUMN = 2;

		public ViewLabelProvider(int column) {
			this.column = column;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		@Override
		public Color getBackground(Object element) {

			if (element instanceof TestMean) {
				// The colour comes from a project attribute named "color_" plus the test mean
				// name, so means with equal names share a colour.
				Attribute attribute = ProjectHelper.getInsstance().getCurrentProject().getProjectAttributeByName("color_"+((TestMean) element).getName());
				if (attribute != null) {
					Object value = attribute.getValue();
					if (value != null && value instanceof String) {
						String v = (String) value;
						String[] colorSplit = v.split(",");
						// The value must have exactly three comma-separated parts, e.g.
						// "255,200,0" becomes RGB(255,200,0); any other shape leaves the default
						// background.
						if (colorSplit != null && colorSplit.length == 3) {
							try {
								// Parts that are not integers, or values outside 0 to 255 which
								// RGB rejects, end in the catch and give the default background.
								return getColor(Integer.parseInt(colorSplit[0]), Integer.parseInt(colorSplit[1]), Integer.parseInt(colorSplit[2]));
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}
				}
			}
			return null;
		}

		/**
		 * The registry is created on first use, one per provider instance, and keyed by "r/g/b",
		 * e.g. "255/200/0", so the same triple reuses one Color instead of creating a new one per
		 * row.
		 */
		private Color getColor(int r, int g, int b) {
			if (colorRegistry == null) colorRegistry = new ColorRegistry();
			String id = r+"/"+g+"/"+b;
			if (colorRegistry.getRGB(id) == null) {
				colorRegistry.put(id, new RGB(r,g,b));
				return colorRegistry.get(id);
			} else return colorRegistry.get(id);

		}

		/**
		 * The number column turns the int into text, e.g. 12 becomes "12"; elements that are not
		 * TestMean get null.
		 */
		public String getText(Object obj) {
			if (obj instanceof TestMean) {
				switch (column) {
				case NAME_COLUMN:
					return ((TestMean) obj).getName();
				case ALIAS_COLUMN:
					return ((TestMean) obj).getAlias();
				case NUMBER_COLUMN:
					return ((TestMean) obj).getNumber()+"";
				}
			}
			return null;
		}

	}

	private void hookContextMenu() {

		// With remove-all-when-shown the menu is emptied and filled again each time it opens;
		// registering it with the site lets contributions from the workbench supply its items.
		MenuManager menuMgr = new MenuManager("#PopupMenu");

		menuMgr.setRemoveAllWhenShown(true);

		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Resolves a dropped requirement id to its version in the current project through the id
	 * service register.
	 */
	private Requirement getRequirementFromService(long id) {
	    IdServiceRegister register = ServiceHelper.getIdServiceRegister();
	    VersionIdService<Requirement> idService = register.getVersionIdService(Requirement.class);
	    long projectID = ProjectHelper.getInsstance().getCurrentProjectID();
	    Requirement requirement = idService.getVersion(projectID, id, null);
		return requirement;
	}

	/**
	 * Does the same for a test case id; drop uses the test case to reach its test definition.
	 */
	private TestCase getTestCaseFromService(long id) {
		IdServiceRegister register = ServiceHelper.getIdServiceRegister();
		VersionIdService<TestCase> idService = register.getVersionIdService(TestCase.class);
		long projectID = ProjectHelper.getInsstance().getCurrentProjectID();
		TestCase testcase = idService.getVersion(projectID, id, null);
		return testcase;
	}

	/**
	 * The same tree is drag source and drop target; both use text transfer, so moves inside the
	 * view and links dropped from other views arrive as strings.
	 */
	private void createDragSupport() {

    // Source
    DragSource ds = new DragSource(viewer.getTree(), DND.DROP_MOVE);
    ds.setTransfer(new Transfer[] {TextTransfer.getInstance()});
    
	// A one-element array lets the anonymous drag and drop listeners share and reassign the
	// dragged item. It is cleared when the drag ends, also after a cancelled drag.
	final TreeItem[] dragSourceItem = new TreeItem[1];
    ds.addDragListener(new DragSourceAdapter() {

      public void dragStart(DragSourceEvent event) {
        TreeItem[] selection = viewer.getTree().getSelection();
        // Several items may be selected, but only the first one is remembered as the dragged item.
        if (selection.length > 0) { // Limit drags to a single element
          event.doit = true;
          dragSourceItem[0] = selection[0];
        } else {
          event.doit = false;
        }
      }

      public void dragSetData(DragSourceEvent event) {
        TreeItem[] treeItems = viewer.getTree().getSelection();
        if (treeItems != null && treeItems.length > 0) {
          Object o = treeItems[0];
          event.doit = true;
          // The data is "TEST_MEAN:" plus the text of the first column of the first selected item,
          // e.g. "TEST_MEAN:Scope"; a move inside this view uses dragSourceItem, not this text.
          event.data = "TEST_MEAN:" + ((TreeItem) o).getText();
        }
      }

      public void dragFinished(DragSourceEvent event) {
        // The dragged item is forgotten after every drag, also a cancelled one.
        dragSourceItem[0] = null;
      }
    });

        final DropTarget dt = new DropTarget(viewer.getControl(), DND.DROP_MOVE);
		dt.setTransfer(new Transfer[] {TextTransfer.getInstance()});

		dt.addDropListener(new DropTargetAdapter() {

			public void drop(DropTargetEvent event) {

				TreeItem item = null;
				Object target = null;
				// event.item is typed as a Widget, hence the casts through Object before the
				// TreeItem check.
				if ((Object) event.item instanceof TreeItem) {
					item = (TreeItem)(Object) event.item;
					target = item.getData();
				}
				// The same rules that dragOver used are checked again before anything changes.
				if (opAllowed(event)) {
          boolean bLinkDone = false;
          TestMean targetMean = null;
					if (target != null) { // drop on a TestMean
						targetMean = (TestMean)target;
            if (event.data instanceof String) {
              if (((String) event.data).startsWith(REQUIREMENT_IDENTIFIER)) {
                // What follows the prefix is split at ";", e.g. "4;7" gives ids 4 and 7; a
                // remainder of "null" means no ids. The prefixes hold only letters, "_" and ":",
                // so replaceFirst treats them literally.
                String sid = ((String) event.data).replaceFirst(REQUIREMENT_IDENTIFIER, "");
                long id = 0L;
                if (!sid.equals("null")) {
                    String[] ids = sid.split(";");
                    if (ids != null && ids.length > 0) {
                        for (int x = 0; x < ids.length; x++) {
                            id = Long.parseLong(ids[x]);
                            Requirement requirement = getRequirementFromService(id);
                            if (requirement != null) {
                                RequirementTestMeanLinking testMeanLinking = requirement.getTestMeanLinking();
                                if (testMeanLinking != null) {
                                    // A requirement that has a test mean linking only sets the
                                    // flag, and the flag stops the move of a dragged test mean
                                    // further down.
                                    bLinkDone = true;
                                }
                            }
                        }
                    }
                }
              } else if (((String) event.data).startsWith(TESTDEFINITION_IDENTIFIER)) {
                String sid = ((String) event.data).replaceFirst(TESTDEFINITION_IDENTIFIER, "");
                long id = 0L;
                if (!sid.equals("null")) {
                    String[] ids = sid.split(";");
                    if (ids != null && ids.length > 0) {
                        for (int x = 0; x < ids.length; x++) {
                            id = Long.parseLong(ids[x]);
                            TestCase testcase = getTestCaseFromService(id);
                            if (testcase != null) {
                                TestDefinition testDefinition = testcase.getTestDefinition();
                                if (testDefinition != null) {
                                    bLinkDone = true;
                                    // Each resolved test case hands its test definition the target
                                    // mean, so several ids all end up linked to the same mean.
                                    testDefinition.setTestMean(targetMean);
                                }
                            }
                        }
                    }
                }
              }
            }
					}

          // Only move a test mean that was dragged from this view
          if (!bLinkDone && dragSourceItem[0] != null && dragSourceItem[0].getData() != targetMean) {
					
					// The move needs the test mean manager role in currentProject; without it
					// nothing changes and no message appears. targetMean is null for a drop on
					// empty space, which makes the dragged mean a root, and a drop on the dragged
					// item itself is skipped.
					try {
						if (testmeanService.hasUserTestMeanManagerRole(currentProject)) {
              ((TestMean) dragSourceItem[0].getData()).setParentMean(targetMean);
            }						
					} catch (MissingRightException e) {
							ErrorCodeHelper.handleException(e, "Drop Test Mean", viewer.getTree().getShell());
							e.printStackTrace();
							return;
						}
					}

				}
			}



			// Link drops with a requirement or test definition prefix need a target item. A drop
			// on empty space is allowed for everything else; a drop on an item holding a TestMean
			// is allowed when a test mean is being dragged from this view or a link id was found.
			private boolean opAllowed(final DropTargetEvent event) {

        String linkId = null;

        Object nativeToJava = TextTransfer.getInstance().nativeToJava(event.currentDataType);
        if (nativeToJava instanceof String) {
          if (((String) nativeToJava).startsWith(REQUIREMENT_IDENTIFIER)) {
            linkId = ((String) nativeToJava).replaceFirst(REQUIREMENT_IDENTIFIER, "");

            if (event.item == null) return false;
          }
          else  if (((String) nativeToJava).startsWith(TESTDEFINITION_IDENTIFIER)) {
            linkId = ((String) nativeToJava).replaceFirst(TESTDEFINITION_IDENTIFIER, "");

            if (event.item == null) return false;
          }
        }

        // Allowing empty space lets a dragged test mean be moved to the root level.
        if (event.item == null) { // No Item at all -> allowed 
					return true;
				}
				else if ((Object)event.item instanceof TreeItem) { // TreeItem...
					TreeItem item = (TreeItem)(Object) event.item;
					Object target = item.getData();
					if (target instanceof TestMean) { // ...that carry a TestMean
						if (dragSourceItem[0] != null && dragSourceItem[0].getData() instanceof TestMean) {
							return true;
                      }
            if (linkId != null) return true;
					}
				}



				return false;
			}

			// Disallowed positions get DROP_NONE and only scroll feedback; allowed ones also
			// expand and select the item under the cursor.
			public void dragOver(DropTargetEvent event) {
				if (!opAllowed(event)) {
					event.feedback = DND.FEEDBACK_SCROLL;
					event.detail = DND.DROP_NONE;
				}
				else
				{
					event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND | DND.FEEDBACK_SELECT ;
				}
			}
		});

	}

	/**
	 * The dialog is prefilled with the current values, the number turned into text, and the result
	 * goes to renameTestMean.
	 */
	public void editTestMean() {
		TestMean tm = getSelectedTestMean();
		if (tm != null) {
			String[] vals = openEditor("Edit Test Mean", tm.getName(), tm.getAlias(), tm.getNumber()+"");
			if (vals != null) {
				renameTestMean(vals[0], vals[1], vals[2]);
			}
		}
	}

	@Override
	public void dispose() {
		// The context activated in createPartControl is removed and the listener detached before
		// the part itself is disposed.
		removeContext();
		eventListener.removeFromAllEventSources();
		super.dispose();
	}

	/**
	 * init context of view
	 */
	protected void initContext() {
		IContextService contextService = (IContextService) getSite().getService(IContextService.class);
		// While this context is active, key bindings and commands bound to this context id apply
		// to the view.
		contextActivation = contextService.activateContext("com.obbebex.ite.ui.application.contexts.TestMeansView");
	}

	/**
	 * remove context of view
	 */
	protected void removeContext() {
		IContextService contextService = (IContextService) getSite().getService(IContextService.class);
		contextService.deactivateContext(contextActivation);
	}

	/**
	 * Creations, deletions and "parentMean" changes refresh the whole tree; other property changes
	 * refresh only their source when it is a TestMean, and all other event types are ignored.
	 */
	private IteEventListenerStub createITEEventListener() {
		IteEventListenerStub listener = new IteEventListenerStub() {

			public void handleFilteredEvent(final IteEvent event) {
				
				Object src = event.getSource();
				
				if (event instanceof ObjectDeletedEvent) {
					src = null;
				} else if (event instanceof ObjectCreatedEvent) {
					src = null;
				} else if (event instanceof ItePropertyChangeEvent) {
					String propName = ((ItePropertyChangeEvent)event).getPropertyName();
					// A new parent moves the mean to another branch, so refreshing only the mean
					// itself would not show the move.
					if (propName.equals("parentMean")) {
						src = null;
					}
				}
				else return;

				System.err.println("=> Test Mean View Event: "+event);
				final Object element = src;                    
				

				// The refresh runs as a UIJob so that the viewer is touched only in the UI thread,
				// whatever thread delivered the event.
				UIJob uiJob = new UIJob("Update UI") {
					
					public IStatus runInUIThread(IProgressMonitor monitor) {
						
						// For example, a rename of a test mean refreshes only that row; a null
						// element, as set for structural changes above, rebuilds the tree.
						if (element instanceof TestMean) {
							viewer.refresh(element);
						} else {
							viewer.refresh();
						}
						return Status.OK_STATUS;
					}
				};
				uiJob.schedule();
			}
		};
		return listener;
		
	}

  @Override
  public void refresh(Object element) {
  }

  @Override
  public TreeViewer getTreeViewer() {
    // Null until createPartControl has built the filtered tree.
    return viewer;
  }

  /**
   * Shows the test means of the current project again, e.g. after Select Project or a refresh.
   */
  @Override
  public void updateTree() {
    viewer.refresh();
  }

}

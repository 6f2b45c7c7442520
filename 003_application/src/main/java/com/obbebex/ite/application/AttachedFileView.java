/*
 * Shows, as an Eclipse view, the attached files and folders of the requirement or test case that
 * was last double-clicked in one of three explorer views, and lets the user open files and move
 * them between folders. handleSelection stores the chosen element's AttachedFileHierarchy in
 * attachedFiles and sets it as viewer input; the content provider then reads that field rather
 * than the input object. A double-click listener registered for the explorer views by part ID
 * feeds their selection into handleSelection, and a refresh listener lets other code redraw the
 * tree. Drag and drop share the dragged TreeItem through a one-element array and move files with
 * setParent. dispose unregisters the listeners and deletes the attachedFiles folder under the
 * workspace root.
 */
package com.obbebex.ite.application;

import com.obbebex.helper.commons.helper.SelectionHelper;
import com.obbebex.ite.application.controller.OpenFileHandler;
import com.obbebex.ite.application.helper.LogHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.model.common.api.IteTreeItem;
import com.obbebex.ite.model.common.api.document.IllegalMoveException;
import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFile;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFolder;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.ui.views.AttachedFileHierarchyView;
import com.obbebex.ite.ui.views.IITETreeViewer;
import com.obbebex.ite.ui.views.ITEDocumentTreeView;
import com.obbebex.ite.ui.views.api.RefreshListener;
import com.obbebex.ite.ui.views.api.TreeViewerRegistry;
import com.obbebex.ui.commons.UI;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;

/**
 * The workbench calls createPartControl before any other method, and it creates the viewer, the
 * shell and every listener field the other methods use.
 */
public class AttachedFileView extends ViewPart implements IITETreeViewer,AttachedFileHierarchyView {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.obbebex.ite.application.AttachedFileView";

	private TreeViewer viewer;

	protected static final String IC_IDENTIFIER = "IC_DRAG_ID";




	/**
	 * Used only to log failed moves during a drop.
	 */
	private static final Logger logger = LogHelper.getLogger();



	/**
	 * Null whenever the current selection is neither a Requirement nor a TestCase; handleSelection
	 * assigns it together with the viewer input.
	 */
	private AttachedFileHierarchy attachedFiles;


	/** The shell of the view, set in createPartControl: at construction there may be no active shell. */
	private Shell shell;

	/**
	 * The element last passed in through handleSelection, kept whether or not it has attached
	 * files.
	 */
	private Object selectedObject;

	/**
	 * A single instance, so the listener added to the explorer views in registerAsListener is the
	 * same object that dispose tries to remove.
	 */
	private IDoubleClickListener doubleClickListener;

	/**
	 * Handle returned by initContext and needed by removeContext to deactivate the same context.
	 */
	private IContextActivation contextActivation;

	/**
	 * Kept so dispose can deregister the same instance from the refresh service.
	 */
	private RefreshListener refreshListener;

	/**
	 * The content provider class is responsible for providing objects to the
	 * view. It can wrap existing objects in adapters or simply return objects
	 * as-is. These objects may be sensitive to the current input of the view,
	 * or ignore it and always show the same content (like Task List, for
	 * example).
	 */

	class ViewContentProvider implements IStructuredContentProvider,
	ITreeContentProvider {

		/**
		 * Ignores the input object except for the null check and returns the top-level files of
		 * attachedFiles, so attachedFiles must be non-null whenever the input is non-null, which
		 * handleSelection ensures by setting both together.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement == null) {
				return new Object[0];
			}
			AbstractFile[] templist = new AbstractFile[attachedFiles.getFiles()
			                                                           .size()];
			templist = attachedFiles.getFiles().toArray(templist);
			return templist;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		/**
		 * Only folders have children; for any other element the method does not return an array.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof AttachedFolder) {
				AttachedFolder parent = (AttachedFolder) parentElement;
				if (parent != null) {
					List<? extends IteTreeItem> childs = parent.getChilds();
					if (childs != null) {
						AbstractFile[] templist = new AbstractFile[childs
						                                           .size()];
						templist = childs.toArray(templist);
						return templist;
					}
				}
			}
			return null;
		}

		/**
		 * Returns the folder that holds a file, and null for a top-level file if getParent gives
		 * null.
		 */
		public Object getParent(Object element) {
			if (element instanceof AbstractFile) {
				AbstractFile testCaseFolder = (AbstractFile) element;
				return testCaseFolder.getParent();
			}
			return new Object[0];
		}

		/**
		 * Files and folders both answer through hasChilds, so the expand arrow depends on the
		 * model and not on the element type.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof AbstractFile) {
				AbstractFile file = (AbstractFile) element;
				return file.hasChilds();
			}
			return false;
		}
	}

	/**
	 * Each instance serves one tree column, chosen by the index given to the constructor, because
	 * getText and getImage take no column argument.
	 */
	class ViewLabelProvider extends ColumnLabelProvider implements
	ITableLabelProvider {
		/**
		 * 0 is name, 1 description, 2 size; any other value makes getText return an empty string.
		 */
		private int column;

		public ViewLabelProvider(int col) {
			super();
			column = col;
		}


		/**
		 * Folders have no size, so in column 2 a folder falls to the default and shows an empty
		 * cell, while files show getSize(null).
		 */
		public String getText(final Object obj) {
			if (obj != null) {
				if (obj instanceof AttachedFolder) {
					AttachedFolder attfol = (AttachedFolder) obj;
					switch (column) {
					case 0:
						return attfol.getName();
					case 1:
						return attfol.getDescription();
					default:
						return "";
					}
				} else if (obj instanceof AttachedFile) {
					AttachedFile attfile = (AttachedFile) obj;
					switch (column) {
					case 0:
						return attfile.getName();
					case 1:
						return attfile.getDescription();
					case 2:
						return attfile.getSize(null);
					default:
						return "";
					}
				}
				// Elements that are neither folders nor files show their toString text in every
				// column.
				return obj.toString();
			} else {
				return null;
			}
		}

		/**
		 * Only column 0 gets an icon; folder icons come from this plugin's image registry, file
		 * icons from the commons plugin's registry.
		 */
		public Image getImage(Object element) {
			if (element instanceof AttachedFolder) {
				switch (column) {
				case 0:
					return Activator.getMyPluginImgReg().get("chapter.gif");
				default:
					return null;
				}

			} else if (element instanceof AttachedFile) {
				switch (column) {
				case 0:
					return com.obbebex.ui.commons.Activator
					.getMyPluginImgReg().get("text_binary.gif");
				default:
					return null;
				}
			}

			return null;
		}

		/**
		 * The columnIndex argument is ignored; the column fixed in the constructor decides both
		 * text and image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return getImage(element);
		}

		public String getColumnText(Object element, int columnIndex) {
			return getText(element);
		}

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// The context is activated before any controls exist, so its key bindings apply from the
		// start.
		initContext();
		PatternFilter patternFilter = new PatternFilter() {
			// An element matches when its name and description, joined with a space, contain the
			// filter words; anything that is not an AbstractFile never matches as a leaf.
			protected boolean isLeafMatch(Viewer viewer, Object element) {
				if(element instanceof AbstractFile)
				{
					AbstractFile file = (AbstractFile)element;
					return wordMatches(file.getName() + " " + file.getDescription());
				}

				return false;
			}
		};
		// With a leading wildcard the typed pattern may match anywhere in a word, not only at its
		// start.
		patternFilter.setIncludeLeadingWildcard(true);
		FilteredTree filter = new FilteredTree(parent, SWT.H_SCROLL|SWT.V_SCROLL|SWT.MULTI|SWT.FULL_SELECTION|SWT.BORDER, patternFilter,true);
		
		viewer = filter.getViewer();
		// The shell is taken here and used later for error dialogs and for opening files.
		shell = parent.getShell();
		filter.setInitialText("Filter the attached files list");
		viewer.setContentProvider(new ViewContentProvider());
		// This provider is replaced per column in createColumns, which gives each column its own
		// index.
		viewer.setLabelProvider(new ViewLabelProvider(0));

		hookContextMenu();
		hookSelectionListener();
		hookDoubleClickListener();
		createColumns();
		createDragSupport();
		addMouseListener();
		registerAsListener();
		refreshListener = new RefreshListener() {
			@Override
			public void doRefresh() {
				updateTree();
			}

			@Override
			public void doRefresh(Object data) {
				refresh(data);
			}

			@Override
			public String getIdentifier() {
				return getViewSite().getId();
			}
		};
		ServiceHelper.getRefreshService().registerRefreshListener(
				refreshListener);

		// Reads the workbench's current selection once, so a requirement or test case chosen
		// before the view opened is shown at once; later changes come only through the
		// double-click listener.
		handleSelection(UI.getActiveStructuredSelection());

	}

	private void addMouseListener() {
		// A click on empty space below the items clears the selection, as getItem returns null
		// when no item lies under the point.
		viewer.getTree().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				if (viewer.getTree().getItem(new Point(e.x, e.y)) == null) {
					viewer.setSelection(null);
				}
			}

		});

	}

	private void registerAsListener() {
		// Makes this viewer the selection provider of the site, so other parts and the registered
		// context menu see the files selected here.
		this.getSite().setSelectionProvider(viewer);

		// Double-clicking an element in one of the three explorer views passes that view's
		// selection to handleSelection, which reloads this view for the element.
		doubleClickListener = new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
						handleSelection((IStructuredSelection) event
								.getSelection());

				}

			}
		};
		hookDoubleClickListener("com.obbebex.ite.perspective.requirement.RQMTExplorerView");
		hookDoubleClickListener("com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView");
		hookDoubleClickListener("com.obbebex.ite.perspective.testcase.TestDataExplorerView");
	}

	/**
	 * Registers by part ID through the TreeViewerRegistry, so the explorer views need not be open
	 * when this view is created.
	 */
	private void hookDoubleClickListener(String partID) {

		TreeViewerRegistry.getInstance().addDoubleClickListener(partID,
				doubleClickListener);
	}
	/**
	 * Removal goes through the view instance on the active page; when there is no active page, or
	 * the view is not open or not an ITEDocumentTreeView, nothing is removed.
	 */
	private void dishookDoubleClickListener(String partID) {
		IWorkbenchPage page = PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			IViewPart req = page.findView(partID);
			if (req instanceof ITEDocumentTreeView) {
				((ITEDocumentTreeView) req).removeDoubleClickListener(doubleClickListener);
			}
		}

	}

	/**
	 * Three columns with widths 200, 200 and 120 pixels; each column's data holds its header text,
	 * and each gets a label provider bound to its index.
	 */
	private void createColumns() {
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);

		TreeViewerColumn tvColName = new TreeViewerColumn(viewer, SWT.LEFT);
		tvColName.getColumn().setText("Name");
		tvColName.getColumn().setWidth(200);
		tvColName.getColumn().setData(tvColName.getColumn().getText());
		tvColName.setLabelProvider(new ViewLabelProvider(0));

		TreeViewerColumn tvColDesc = new TreeViewerColumn(viewer, SWT.LEFT);
		tvColDesc.getColumn().setText("Description");
		tvColDesc.getColumn().setWidth(200);
		tvColDesc.getColumn().setData(tvColDesc.getColumn().getText());
		tvColDesc.setLabelProvider(new ViewLabelProvider(1));

		TreeViewerColumn tvColSize = new TreeViewerColumn(viewer, SWT.LEFT);
		tvColSize.getColumn().setText("Size");
		tvColSize.getColumn().setWidth(120);
		tvColSize.getColumn().setData(tvColSize.getColumn().getText());
		tvColSize.setLabelProvider(new ViewLabelProvider(2));
	}



	private void hookContextMenu() {
		// Remove-all-when-shown makes the menu rebuild each time it opens, filled by the
		// contributions registered for this site in the next steps.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);

	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public TreeViewer getTreeViewer() {
		return this.viewer;
	}

	public void refresh(Object element) {
		viewer.refresh(element);
	}

	public void refresh() {
		updateTree();
	}
	@Override
	public void updateTree() {
		// Expanding after the refresh keeps every folder open, so files added or moved stay
		// visible.
		viewer.refresh();
		viewer.expandAll();

	}

	private void createDragSupport() {
		DragSource ds = new DragSource(viewer.getTree(), DND.DROP_MOVE);
		ds.setTransfer(new Transfer[] { TextTransfer.getInstance() });

		// A one-element array lets the drag-source and drop-target listeners share and reassign
		// the dragged item from inside anonymous classes.
		final TreeItem[] dragSourceItem = new TreeItem[1];

		ds.addDragListener(new DragSourceAdapter() {
			// Only the first selected item is recorded, so dragging several items moves just the
			// first; with no selection the drag is cancelled.
			public void dragStart(DragSourceEvent event) {
				TreeItem[] selection = viewer.getTree().getSelection();
				if (selection.length > 0) {
					event.doit = true;
					dragSourceItem[0] = selection[0];

				} else {
					event.doit = false;
				}
			};

			// The drop handler does not read this text; it finds the moved object through
			// dragSourceItem.
			public void dragSetData(DragSourceEvent event) {
				// Here you do the convertion to the type which is expected.
				TreeItem[] treeItems = viewer.getTree().getSelection();
				if ((treeItems != null) && (treeItems.length > 0)) {
					// the text of the first selected item is transferred
					TreeItem o = treeItems[0];
					event.doit = true;
					event.data = o.getText();
				}

			}

			public void dragFinished(final DragSourceEvent event) {
				// The recorded item is cleared after every drag, also a cancelled one, so a later
				// drop from elsewhere does not move it.
				dragSourceItem[0] = null;
			}
		});

		// Copy is also accepted, but dragOver always sets the operation to move or to none.
		final DropTarget dt = new DropTarget(viewer.getControl(), DND.DROP_MOVE
				| DND.DROP_COPY);
		dt.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dt.addDropListener(new DropTargetAdapter() {
			@Override
			public void dragEnter(final DropTargetEvent event) {
				super.dragEnter(event);
			}

			/** Moves the dragged file into the target folder or to the top level */
			public void drop(final DropTargetEvent event) {
				// Collects failed moves; adding even an INFO status makes isOK false, which
				// triggers the error dialog at the end.
				final MultiStatus info = new MultiStatus(
						"com.obbebex.ite.application", 1,
						"Errors during processing.", null);
				if (event.item instanceof TreeItem) {
					TreeItem item = (TreeItem) event.item;
					Object target = item.getData();
					TreeItem sourceitem = dragSourceItem[0];
					Object source = sourceitem != null ? sourceitem.getData() : null;
					if ((source instanceof AbstractFile)
							&& (target instanceof AttachedFolder)) {
						try {
							// The old parent is read before setParent so its subtree can be
							// refreshed to drop the moved item.
							AttachedFolder sourceParent = ((AbstractFile) source)
							.getParent();
							((AbstractFile) source)
							.setParent((AttachedFolder) target);


							// Opens the target folder one level so the moved file is visible in
							// it.
							viewer.expandToLevel(target, 1);
							// A file without a parent sat in the root list, which only a full
							// refresh redraws, so that case refreshes the whole tree.
							if (sourceParent != null) {
								viewer.refresh(sourceParent);
								viewer.refresh(target);
							} else {
								refresh();
							}
						} catch (IllegalMoveException e) {
							logger.debug("drop failed");

							info.add(new Status(Status.INFO,
									"com.obbebex.ite.application",
									1,
									"Illegal move. Message:" + e.getMessage(),
									e));

						}
					}
				} else if (event.item == null) {
					TreeItem sourceitem = dragSourceItem[0];
					if (sourceitem != null) {
						Object source = sourceitem.getData();
						if (source instanceof AbstractFile) {
							try {
								((AbstractFile) source).setParent(null);
								refresh();
							} catch (IllegalMoveException e) {
								logger.debug("drop failed");
								info.add(new Status(Status.INFO,
										"com.obbebex.ite.application",
										1,
										"Illegal move. Message:"
										+ e.getMessage(), e));
							}

						}
					}
				}
				if (!info.isOK()) {
					// The dialog runs synchronously on the display thread, so drop returns only
					// after the user closes it.
					shell.getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							try {
								ErrorDialog.openError(shell,
										"Error moving attached Object",
										"Following errors occured", info);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}

			}

			// Uses the same tests as drop, so dragOver refuses exactly the drops that drop would
			// ignore: a target that is not a folder, or a dragged element that is not a file.
			private boolean opAllowed(final DropTargetEvent event) {
				boolean retval = false;
				if (event.item instanceof TreeItem) {
					TreeItem item = (TreeItem) event.item;
					Object target = item.getData();
					if (target instanceof AttachedFolder) {
						TreeItem sourceitem = dragSourceItem[0];
						if (sourceitem != null) {
							Object source = sourceitem.getData();
							if (source instanceof AbstractFile) {
								retval = true;
							}
						}
					}
				} else if (event.item == null) {
					TreeItem sourceitem = dragSourceItem[0];
					if (sourceitem != null) {
						Object source = sourceitem.getData();
						if (source instanceof AbstractFile) {
							retval = true;
						}
					}
				}
				return retval;
			}

			public void dragLeave(final DropTargetEvent event) {

			}

			public void dragOver(final DropTargetEvent event) {
				// A refused position still scrolls the tree but shows no selection mark, and
				// DROP_NONE makes a drop there fail.
				if (opAllowed(event) == false) {
					event.feedback = DND.FEEDBACK_SCROLL;
					event.detail = DND.DROP_NONE; // cause drop to fail if
					// attempted
					return;
				}
				event.feedback = DND.FEEDBACK_SELECT;
				event.detail = DND.DROP_MOVE;
				if (event.item != null) {
					// highlight Element
					final Rectangle rect = ((TreeItem) event.item).getBounds();
					final Point pt = ((TreeItem) event.item).getParent()
							.toControl(event.x, event.y);

					// Within three pixels of an item's edge the mark changes; for an item at y=40
					// with height 20, y=41 shows insert-before, y=58 (above 57) shows
					// insert-after, and y=50 keeps select.
					if ((pt.y < (rect.y + 3))) {
						// upper value
						event.feedback = DND.FEEDBACK_INSERT_BEFORE;
					}
					if ((pt.y > (rect.y + rect.height - 3))) {
						// lower value
						event.feedback = DND.FEEDBACK_INSERT_AFTER;
					}

				}
				// Scroll and expand feedback are added in every allowed case, so hovering over a
				// folder opens it and dragging near the edge scrolls.
				event.feedback = event.feedback | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;

			}

			public void dropAccept(final DropTargetEvent event) {
			}

		});

	}

	protected void hookSelectionListener() {
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (!(event.getSelection() instanceof IStructuredSelection)) {
					return;
				}
			}
		});
	}

	/**
	 * Returns null when no requirement or test case is shown.
	 */
	public AttachedFileHierarchy getFileHierarchy() {
		return this.attachedFiles;
	}


	@Override
	public void dispose() {
		// The context is deactivated first, using the same site service that initContext used.
		removeContext();
		super.dispose();
		//clean temp folder for attached files
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String workspacepath = workspace.getRoot().getLocation().toOSString();
		// Builds the path of the attachedFiles folder under the workspace root. That folder and
		// everything in it are deleted when the view is disposed.
		String attachedFileTarget = workspacepath + File.separator + "attachedFiles";
		// Only an existing directory is emptied; a missing folder or a plain file with that name
		// is left alone.
		File f = new File(attachedFileTarget);
		if (f.exists() && f.isDirectory()) {
			deletecontent(f);
		}
		dishookDoubleClickListener("com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView");
		dishookDoubleClickListener("com.obbebex.ite.perspective.requirement.RQMTExplorerView");
		dishookDoubleClickListener("com.obbebex.ite.perspective.testcase.TestDataExplorerView");
		ServiceHelper.getRefreshService()
				.deRegisterRefreshListener(refreshListener);
	}



	/**
	 * Deletes depth first, children before their directory, because File.delete removes only empty
	 * directories.
	 */
	private void deletecontent(File file) {
		File aktfile;
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (File element : filelist) {
				aktfile = element;
				deletecontent(aktfile);
			}
		}
		file.delete();
	}

	protected void hookDoubleClickListener() {
		// Double-clicking a file opens it through OpenFileHandler with this view's shell; folders
		// are ignored and expand as usual.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {

				ISelection selection = event.getSelection();
				if (selection != null) {
					Object obj = SelectionHelper
					.getSelectedObject((IStructuredSelection) selection);
					if (obj instanceof AttachedFile) {
						AttachedFile file = (AttachedFile) obj;
						OpenFileHandler.openFile(file, shell);
					}

				}
			}
		});
	}
	private void handleSelection(IStructuredSelection currentSelection) {
		// SelectionHelper picks one element from the selection, and only a Requirement or a
		// TestCase leads to a filled tree.
		selectedObject = SelectionHelper.getSelectedObject(currentSelection);
		// Cleared first so that any selection that is neither kind leaves attachedFiles null along
		// with the empty input.
		attachedFiles = null;
		if (selectedObject != null && selectedObject instanceof Requirement) {
			Requirement req = (Requirement) selectedObject;
			attachedFiles = req.getAttachedFiles();
			// For a requirement with id R7 the title reads "Attached Files - RQMT [R7]".
			this.setPartName("Attached Files - RQMT ["
					+ req.getRequirementId() + "]");
			viewer.setInput(attachedFiles);
			viewer.expandAll();
		} else if (selectedObject != null && selectedObject instanceof TestCase) {
			TestCase req = (TestCase) selectedObject;
			attachedFiles = req.getTestDefinition().getAttachedFiles();
			// For a test case the title joins the chapter of its test definition and its test
			// definition id in brackets.
			this.setPartName("Attached Files - Test Case: "
					+ req.getTestDefinition().getChapter() + " ["
					+ req.getTestDefinition().getTestDefinitionId() + "]");
			viewer.setInput(attachedFiles);
			viewer.expandAll();
		} else {
			this.setPartName("Attached Files");
			// A null input makes getElements return an empty array, so the tree shows nothing.
			viewer.setInput(null);
		}
	}
	protected void initContext() {
		// register context
		IContextService contextService = (IContextService) getSite()
				.getService(IContextService.class);
		// The context is active while this view's site is active, and its bindings are scoped to
		// that context.
		contextActivation = contextService
				.activateContext("com.obbebex.ite.ui.application.contexts.AttachedFileView");
	}

	protected void removeContext() {
		IContextService contextService = (IContextService) getSite()
				.getService(IContextService.class);
		contextService.deactivateContext(contextActivation);
	}
}

/*
 * Shows the files attached to a test run's execution and evaluation results in a tree with name,
 * description and size columns. The view registers one double-click listener with
 * TreeViewerRegistry for each explorer id. A double-click in one of those views, or the selection
 * that is active when the part is created, goes through handleSelection, which stores the run and
 * makes it the viewer's input. ViewContentProvider turns that input into the roots and folders of
 * the tree, and one ViewLabelProvider per column fills the cells. dispose unregisters the listener
 * from the same ids.
 */
package com.obbebex.ite.application;

import com.obbebex.helper.commons.helper.SelectionHelper;
import com.obbebex.ite.application.controller.OpenFileHandler;
import com.obbebex.ite.application.helper.TreeRoot;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFile;
import com.obbebex.ite.model.common.api.file.AttachedFolder;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.ui.views.IITETreeViewer;
import com.obbebex.ite.ui.views.api.TreeViewerRegistry;
import com.obbebex.ui.commons.UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the files attached to the execution result and to the evaluation result of the test run
 * double-clicked in an explorer view, each below a root of its own.
 */
public class TestRunAttachedFileView extends ViewPart implements IITETreeViewer {

	public static final String ID = "com.obbebex.ite.application.TestRunAttachedFileView";

	/**
	 * The same list drives registration in createPartControl and removal in dispose, so an id
	 * added here is both listened to and released.
	 */
	private static final String[] EXPLORER_VIEW_IDS = {
			"com.obbebex.ite.perspective.requirement.RQMTExplorerView",
			"com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView",
			"com.obbebex.ite.perspective.testcase.TestDataExplorerView" };

	private TreeViewer viewer;

	private TestRun testRun;

	/**
	 * Kept in a field so that dispose can pass this same instance to removeDoubleClickListener.
	 */
	private IDoubleClickListener explorerListener;

	class ViewContentProvider implements ITreeContentProvider {

		/**
		 * One root per result of the run that exists.
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			List<TreeRoot> roots = new ArrayList<TreeRoot>();
			// Any other input, including the null that handleSelection sets, yields no roots, so
			// the tree shows nothing.
			if (inputElement instanceof TestRun) {
				TestRun run = (TestRun) inputElement;
				addRoot(roots, "Execution Result", run.getExecutionResult());
				addRoot(roots, "Evaluation Result", run.getEvaluationResult());
			}
			return roots.toArray();
		}

		/**
		 * A null result adds no root; a run with an execution result but no evaluation result
		 * shows only the "Execution Result" root.
		 */
		private void addRoot(List<TreeRoot> roots, String name, AttachedFileProvider provider) {
			if (provider != null) {
				TreeRoot root = new TreeRoot(name);
				root.setAttachedFileHierarchy(provider.getAttachedFiles());
				roots.add(root);
			}
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof TreeRoot) {
				TreeRoot root = (TreeRoot) parentElement;
				// A root whose hasChildren is false returns an empty array without reading its
				// hierarchy.
				return root.hasChildren() ? root.getAttachedFileHierarchy().getFiles().toArray() : new Object[0];
			} else if (parentElement instanceof AttachedFolder) {
				return ((AttachedFolder) parentElement).getChilds().toArray();
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			// Roots and any other element have no parent and return null.
			if (element instanceof AbstractFile) {
				return ((AbstractFile) element).getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if (element instanceof TreeRoot) {
				return ((TreeRoot) element).hasChildren();
			} else if (element instanceof AbstractFile) {
				return ((AbstractFile) element).hasChilds();
			}
			return false;
		}
	}

	/**
	 * Column 0 name, 1 description, 2 size. Roots show their name only.
	 */
	class ViewLabelProvider extends ColumnLabelProvider {
		/**
		 * Fixed per column, from 0 to 2, in the order that createPartControl passes to
		 * createColumn.
		 */
		private final int column;

		ViewLabelProvider(int column) {
			this.column = column;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof TreeRoot) {
				return column == 0 ? ((TreeRoot) element).getName() : "";
			} else if (element instanceof AbstractFile) {
				AbstractFile file = (AbstractFile) element;
				switch (column) {
				case 0:
					return file.getName();
				case 1:
					return file.getDescription();
				case 2:
					// Only an AttachedFile has a size, so a folder's size cell stays empty.
					return file instanceof AttachedFile ? ((AttachedFile) file).getSize(null) : "";
				default:
					return "";
				}
			}
			return "";
		}

		@Override
		public Image getImage(Object element) {
			// Icons appear only in the name column; the other columns get null.
			if (column != 0) {
				return null;
			} else if (element instanceof TreeRoot || element instanceof AttachedFolder) {
				return Activator.getMyPluginImgReg().get("chapter.gif");
			} else if (element instanceof AttachedFile) {
				return com.obbebex.ui.commons.Activator.getMyPluginImgReg().get("text_binary.gif");
			}
			return null;
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.getTree().setHeaderVisible(true);
		createColumn("Name", 200, 0);
		createColumn("Description", 200, 1);
		createColumn("Size", 120, 2);
		// Lets other parts and the registered context menu read this tree's selection.
		getSite().setSelectionProvider(viewer);

		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time before it opens, so its entries are rebuilt from the
		// contributions for the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);

		// A double-clicked file is opened with the desktop's program.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object obj = SelectionHelper.getSelectedObject((IStructuredSelection) event.getSelection());
				if (obj instanceof AttachedFile) {
					OpenFileHandler.openFile((AttachedFile) obj, getSite().getShell());
				}
			}
		});

		explorerListener = new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A selection that is not structured is ignored and leaves the shown run as it
				// was.
				if (event.getSelection() instanceof IStructuredSelection) {
					handleSelection((IStructuredSelection) event.getSelection());
				}
			}
		};
		for (String id : EXPLORER_VIEW_IDS) {
			TreeViewerRegistry.getInstance().addDoubleClickListener(id, explorerListener);
		}
		// Shows the run already selected when the view opens.
		handleSelection(UI.getActiveStructuredSelection());
	}

	/**
	 * The index chooses the ViewLabelProvider branch and must match the column's position.
	 */
	private void createColumn(String text, int width, int index) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(text);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ViewLabelProvider(index));
	}

	/**
	 * A test run is shown; any other selection empties the view.
	 */
	private void handleSelection(IStructuredSelection selection) {
		Object selected = SelectionHelper.getSelectedObject(selection);
		if (selected instanceof TestRun) {
			testRun = (TestRun) selected;
			setPartName("Attached Files - Test Run: " + testRun.getName());
		} else {
			// For example, selecting a requirement clears the run and resets the title.
			testRun = null;
			setPartName("Attached Files - Test Run");
		}
		viewer.setInput(testRun);
		// The whole tree is opened so that every attached file is visible without expanding
		// folders by hand.
		viewer.expandAll();
	}

	/**
	 * The test run shown, or null.
	 */
	public TestRun getTestRun() {
		return testRun;
	}

	@Override
	public TreeViewer getTreeViewer() {
		return viewer;
	}

	@Override
	public void refresh(Object element) {
		// Only the given element and what lies below it are re-read from the content provider.
		viewer.refresh(element);
	}

	@Override
	public void updateTree() {
		viewer.refresh();
		// Expanding again keeps newly added entries opened after the full refresh.
		viewer.expandAll();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// The listener is removed before super.dispose so the explorers no longer call into a
		// disposed viewer.
		for (String id : EXPLORER_VIEW_IDS) {
			TreeViewerRegistry.getInstance().removeDoubleClickListener(id, explorerListener);
		}
		super.dispose();
	}
}

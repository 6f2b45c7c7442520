package com.obbebex.ite.ui.views;

import com.obbebex.ite.ui.views.api.TreeViewerRegistry;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ViewPart;

/**
 * Base of the explorer views showing documents as a tree. It creates the tree viewer, makes it the
 * site's selection provider, gives it a popup menu open to contributions (popup:&lt;view id&gt;)
 * and registers it with the {@link TreeViewerRegistry} under the view id, so other views follow
 * its double-clicks. Subclasses set the providers and the input.
 */
public abstract class ITEDocumentTreeView extends ViewPart implements IITETreeViewer {

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		configureViewer(viewer);
		getSite().setSelectionProvider(viewer);

		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so its items come from the contributions.
		menuMgr.setRemoveAllWhenShown(true);
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);

		TreeViewerRegistry.getInstance().registerTreeViewer(getViewSite().getId(), viewer);
	}

	/**
	 * Sets the content and label providers and the input of the new viewer.
	 */
	protected abstract void configureViewer(TreeViewer treeViewer);

	@Override
	public TreeViewer getTreeViewer() {
		return viewer;
	}

	/**
	 * A null element refreshes the whole tree.
	 */
	@Override
	public void refresh(Object element) {
		if (element == null) {
			viewer.refresh();
		} else {
			viewer.refresh(element);
		}
	}

	@Override
	public void updateTree() {
		viewer.refresh();
	}

	/**
	 * Selects the element and shows it, expanding its parents.
	 */
	public void select(Object element) {
		viewer.setSelection(new StructuredSelection(element), true);
	}

	/**
	 * Stops handing this view's double-clicks to the listener.
	 */
	public void removeDoubleClickListener(IDoubleClickListener listener) {
		TreeViewerRegistry.getInstance().removeDoubleClickListener(getViewSite().getId(), listener);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		TreeViewerRegistry.getInstance().deregisterTreeViewer(getViewSite().getId());
		super.dispose();
	}
}

package com.obbebex.helper.commons.helper;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Sorts a viewer by one column when its header is clicked. The first click sorts ascending,
 * each further click on the same column reverses the order. Subclasses compare two elements for
 * their column in {@link #doCompare(Viewer, Object, Object)}.
 */
public abstract class ColumnViewerSorter extends ViewerComparator {

	private static final int ASC = 1;
	private static final int DESC = -1;

	private final ColumnViewer viewer;
	/** The TableColumn or TreeColumn whose header is clicked. */
	private final Item column;
	private int direction = ASC;

	public ColumnViewerSorter(ColumnViewer viewer, TableViewerColumn column) {
		this(viewer, column.getColumn());
	}

	/**
	 * @param column a TableColumn or a TreeColumn of the viewer
	 */
	protected ColumnViewerSorter(ColumnViewer viewer, Item column) {
		this.viewer = viewer;
		this.column = column;
		column.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Another column's sorter, or none, is replaced and starts ascending.
				if (ColumnViewerSorter.this.viewer.getComparator() == ColumnViewerSorter.this) {
					setDirection(direction == ASC ? DESC : ASC);
				} else {
					setDirection(ASC);
				}
			}
		});
	}

	private void setDirection(int newDirection) {
		direction = newDirection;
		int swtDirection = direction == ASC ? SWT.UP : SWT.DOWN;
		if (column instanceof TableColumn) {
			((TableColumn) column).getParent().setSortColumn((TableColumn) column);
			((TableColumn) column).getParent().setSortDirection(swtDirection);
		} else if (column instanceof TreeColumn) {
			((TreeColumn) column).getParent().setSortColumn((TreeColumn) column);
			((TreeColumn) column).getParent().setSortDirection(swtDirection);
		}
		if (viewer.getComparator() == this) {
			viewer.refresh();
		} else {
			viewer.setComparator(this);
		}
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return direction * doCompare(viewer, e1, e2);
	}

	/**
	 * Compares two elements in ascending order of this sorter's column.
	 */
	protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
}

/*
 * Shows a list of structure changes in a flat table, one row per change, and lets the user choose
 * for each whether to keep their own change. The constructor fills resultMap with false for every
 * change before it builds the viewer, because the label provider and the checkbox editor both read
 * that map. Clicking the checkbox cell in the "Use my changes" column flips the entry through
 * setValue and then redraws the row. Each column has its own ViewLabelProvider whose fixed index
 * picks which field it shows. Callers read the decisions through getResultMap and the current row
 * through getSelectedRow.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback;
import com.obbebex.ite.model.common.api.document.StructureChangesCallback.StructureChange;
import com.obbebex.ite.model.project.api.Project;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

@SuppressWarnings("deprecation")
public class StructureChangesViewerComposite extends Composite {

    private TreeViewer viewer;
    @SuppressWarnings("unused")
    private Project project;
    private List<? extends StructureChangesCallback.StructureChange> changes;

    /**
     * One entry per change passed in, mapping it to whether the user's own change should be used;
     * the composite hands out this same map through getResultMap, not a copy.
     */
    private Map<StructureChangesCallback.StructureChange, Boolean> resultMap;

    /**
     * Create the composite.
     * 
     * @param parent
     * @param changes
     */
    public StructureChangesViewerComposite(Composite parent, List<? extends StructureChangesCallback.StructureChange> changes) {
        super(parent, SWT.NONE);
        this.changes = changes;
        resultMap = new HashMap<StructureChangesCallback.StructureChange, Boolean>();
        for (final StructureChange c : this.changes) {
            // Every change starts as false, so a change the user never touches shows "No, update
            // to server chapter".
            resultMap.put(c, false);
        }
        createContents();
        // The layout is set after the contents are created; the tree's GridData fill/grab settings
        // make it take all the space in this one-column grid.
        setLayout(new GridLayout(1, true));
    }

    public void createContents() {
        viewer = new TreeViewer(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

        viewer.setContentProvider(new ViewContentProvider());
        // A provider at the viewer level that shows the element name; the columns created next
        // each set their own provider.
        viewer.setLabelProvider(new ViewLabelProvider(0));
        createColumns();
        // The input is the change list itself; ViewContentProvider turns it into the top-level
        // rows.
        viewer.setInput(changes);

        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // clicking on empty space clears the selection
        viewer.getTree().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                final TreeItem item = viewer.getTree().getItem(new Point(e.x, e.y));
                if (item == null) {
                    viewer.setSelection(null);
                }
            }
        });

        pack();

    }

    /**
     * Returns only the first selected element, or null when the selection is not a
     * StructuredSelection.
     */
    public Object getSelectedRow() {
        final ISelection selection = viewer.getSelection();
        if (selection instanceof StructuredSelection) {
            final Object firstElement = ((StructuredSelection) selection).getFirstElement();
            return firstElement;
        }
        return null;
    }

    private void createColumns() {
        Tree tree = viewer.getTree();
        tree.setHeaderVisible(true);

        TreeViewerColumn column1 = new TreeViewerColumn(viewer, SWT.LEFT);
        column1.getColumn().setText("Element");
        column1.getColumn().setWidth(150);
        // Each column stores its header text as its data, and the same is done for all five
        // columns.
        column1.getColumn().setData(column1.getColumn().getText());
        column1.setLabelProvider(new ViewLabelProvider(0));

        TreeViewerColumn column2 = new TreeViewerColumn(viewer, SWT.LEFT);
        column2.getColumn().setText("Local Chapter | Pos.");
        column2.getColumn().setWidth(120);
        column2.getColumn().setData(column2.getColumn().getText());
        column2.setLabelProvider(new ViewLabelProvider(1));

        TreeViewerColumn column4 = new TreeViewerColumn(viewer, SWT.LEFT);
        column4.getColumn().setText("Chapter at ITE Server | Pos.");
        column4.getColumn().setWidth(155);
        column4.getColumn().setData(column4.getColumn().getText());
        column4.setLabelProvider(new ViewLabelProvider(2));

        TreeViewerColumn column6 = new TreeViewerColumn(viewer, SWT.LEFT);
        column6.getColumn().setText("Use my changes");
        column6.getColumn().setWidth(160);
        column6.getColumn().setData(column6.getColumn().getText());
        column6.setLabelProvider(new ViewLabelProvider(3));
        // Only this column is editable: a checkbox editor that reads and writes resultMap for the
        // row's change.
        column6.setEditingSupport(new EditingSupport(viewer) {
            CellEditor editor;

            {
                editor = new CheckboxCellEditor(viewer.getTree(), SWT.CHECK);
            }

            @Override
            protected void setValue(Object element, Object value) {
                System.out.println("set " + value);
                Boolean newVal = null;
                if (value instanceof Boolean) {
                    newVal = (Boolean) value;
                }
                // Only changes already in resultMap are updated, and values that are not Boolean
                // are ignored, so the map never gains new keys here.
                if (resultMap.containsKey(element) && newVal != null) {
                    resultMap.put((StructureChange) element, newVal);
                }
                // The row is refreshed so that column 3's label shows the new Yes/No text.
                viewer.refresh(element);
            }

            @Override
            protected Object getValue(Object element) {
                return resultMap.get(element);
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                return editor;
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }
        });

        TreeViewerColumn column5 = new TreeViewerColumn(viewer, SWT.LEFT);
        column5.getColumn().setText("Document");
        column5.getColumn().setWidth(100);
        column5.getColumn().setData(column5.getColumn().getText());
        column5.setLabelProvider(new ViewLabelProvider(4));

    }

    /**
     * Each instance serves one column, and the index given to the constructor chooses the text;
     * the ITableLabelProvider methods ignore columnIndex and use that stored index.
     */
    class ViewLabelProvider extends ColumnLabelProvider implements ITableLabelProvider {

        /**
         * The initial 1 is always overwritten by the constructor.
         */
        private int column = 1;

        public ViewLabelProvider(int column) {
            super();
            this.column = column;
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return getImage(element);
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            return getText(element);
        }

        @Override
        public String getText(Object obj) {
            if (obj instanceof StructureChangesCallback.StructureChange) {

                switch (column) {
                    case 0: {
                        return ((StructureChangesCallback.StructureChange) obj).getPart().getName();
                    }
                    case 1: {
                        final String c = ((StructureChangesCallback.StructureChange) obj).getLocalChapter();
                        // Splits the chapter at its last dot into chapter and position, e.g.
                        // "3.2.5" gives "3.2 | .5"; with no dot the prefix is empty, so "Intro"
                        // gives " | .Intro".
                        final int lastIndex = c.lastIndexOf(".");
                        return c.substring(0, lastIndex != -1 ? c.lastIndexOf(".") : 0) + " | ."
                                + c.substring(lastIndex != -1 ? c.lastIndexOf(".") + 1 : 0, c.length());
                    }
                    case 2: {
                        final String c = ((StructureChangesCallback.StructureChange) obj).getServerChapter();
                        final int lastIndex = c.lastIndexOf(".");
                        return c.substring(0, lastIndex != -1 ? c.lastIndexOf(".") : 0) + " | ."
                                + c.substring(lastIndex != -1 ? c.lastIndexOf(".") + 1 : 0, c.length());
                    }
                    case 3: {
                        if (resultMap != null) {
                            final Boolean val = resultMap.get(obj);
                            if (val != null) {
                                // Yes when the user chose their own change, otherwise the server
                                // chapter wins; "Ignore" is shown only for a change that has no
                                // entry in resultMap.
                                return resultMap.get(obj) ? "Yes" : "No, update to server chapter";
                            }
                            return "Ignore";
                        }
                    }
                    // The owning document's name, or the default branch's null when the part has
                    // no document.
                    case 4:
                        final Document d = ((StructureChangesCallback.StructureChange) obj).getPart().getDocument();
                        if (d != null) {
                            return d.getName();
                        }
                    default: {
                        return null;
                    }

                }
            }
            return null;
        }

        @Override
        public Image getImage(Object element) {
            return null;
        }

    }

    class ViewContentProvider implements IStructuredContentProvider, ITreeContentProvider {
        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {}

        @Override
        public void dispose() {}

        @SuppressWarnings("unchecked")
        @Override
        public Object[] getElements(Object parent) {
            // Any List input becomes the rows in list order; other input gives no rows.
            if (parent instanceof List) {
                List<StructureChange> c = (List<StructureChange>) parent;
                return c.toArray();
            }
            return new Object[0];
        }

        /**
         * No change has children, so the tree stays a flat single-level list.
         */
        @Override
        public Object[] getChildren(Object parentElement) {
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {

            return null;
        }

        @Override
        public boolean hasChildren(Object element) {

            return false;
        }
    }

    public Map<StructureChangesCallback.StructureChange, Boolean> getResultMap() {
        return resultMap;
    }

}

/*
 * Shows a table of the workbench's registered perspectives, limited to the ids in
 * getAllowedPerspectiveIds and sorted by label, and records which one the user picks. Each
 * selection change runs updateUI, which stores the picked perspective's id and enables OK only
 * when there is one. A double-click or Enter on a row confirms the dialog when a row is selected.
 * The caller reads getPerspectiveId after the dialog closes; it is null when nothing was chosen.
 */
package com.obbebex.ite.application.dialog;

import com.obbebex.ui.commons.UI;
import com.obbebex.ui.commons.dialog.PersistableDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;

/**
 * Dialog with list of perspectives and selects correct perspective to show.
 */
@SuppressWarnings("deprecation")
public class ShowPerspectiveDialog extends PersistableDialog {

    private TableViewer viewer;

    /**
     * Id of the selected perspective, kept in step with the viewer selection by updateUI; null
     * while no row is selected.
     */
    private String perspectiveId;

    /**
     * Constructor for ShowPerspectiveDialog.
     * 
     * @param parentShell
     */
    public ShowPerspectiveDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    public void create() {
        super.create();
        // Runs after super.create() because the OK button exists only once the button bar is
        // built, so getButton would return null before that; with no initial selection this starts
        // the dialog with OK disabled.
        updateUI();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        // The table goes straight into the parent that the dialog passes in, and that same parent
        // is returned as the dialog area.
        viewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        viewer.getTable().setLayoutData(
                new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
                        | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new PerspectiveLabelProvider());
        viewer.setSorter(new PerspectiveSorter());
        viewer.addSelectionChangedListener(new PerspectiveSelectionListener());
        viewer.getTable().addSelectionListener(new PerspectiveDefaultSelectionListener());

        // The input is set last so that content, label and sorter providers are all in place when
        // the rows are first built.
        viewer.setInput(getInput());

        return parent;
    }

    /**
     * Walks the workbench registry's perspectives and keeps those whose id is in the allowed list;
     * allowed ids that are not registered simply produce no row, and the result can be empty.
     */
    private IPerspectiveDescriptor[] getInput() {
        final List<IPerspectiveDescriptor> result = new ArrayList<IPerspectiveDescriptor>();
        final List<String> includedPerspectiveIds = Arrays.<String> asList(getAllowedPerspectiveIds());
        for (final IPerspectiveDescriptor perspective : UI.getWorkbench().getPerspectiveRegistry().getPerspectives()) {
            if (includedPerspectiveIds.contains(perspective.getId())) {
                result.add(perspective);
            }
        }
        return result.toArray(new IPerspectiveDescriptor[result.size()]);
    }

    private void updateUI() {
        // Takes the selected IPerspectiveDescriptor from the current selection, or null when
        // nothing (or something else) is selected.
        final IPerspectiveDescriptor perspective = UI.getSelectedElement(viewer.getSelection(),
                IPerspectiveDescriptor.class);
        perspectiveId = perspective == null ? null : perspective.getId();
        // OK is enabled exactly when a perspective id was found, so okPressed cannot be reached
        // through the button without a choice.
        getButton(IDialogConstants.OK_ID).setEnabled(perspectiveId != null);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Show Perspective");
    }

    /**
     * Protected, so a subclass can override it to widen or narrow which registered perspectives
     * appear.
     */
    protected String[] getAllowedPerspectiveIds() {
        return new String[] { "com.obbebex.ite.importer.perspective.Perspective",
                "com.obbebex.ite.perspective.requirement.views.Perspective",
                "com.obbebex.ite.perspective.testcase.Perspective",
                "com.obbebex.ite.perspective.query.ComplexSearchPerspective",
                "com.obbebex.ite.perspective.logbook.perspective.LogbookPerspective",
                "com.obbebex.ite.perspective.testexecution.Perspective" };
    }

    public String getPerspectiveId() {
        return perspectiveId;
    }

    private class PerspectiveSelectionListener implements ISelectionChangedListener {

        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            updateUI();
        }
    }

    /**
     * Handles the table's default selection (double-click or Enter): the selection is re-read
     * first, so OK's enabled state is current before deciding to confirm.
     */
    private class PerspectiveDefaultSelectionListener extends SelectionAdapter {

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            updateUI();
            if (getButton(IDialogConstants.OK_ID).isEnabled()) {
                okPressed();
            }
        }

    }

    /**
     * Caches one Image per ImageDescriptor so that each descriptor creates its image only once;
     * the cached images are released in dispose.
     */
    private static class PerspectiveLabelProvider extends ColumnLabelProvider {
        private final Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();

        @Override
        public String getText(Object element) {
            if (element instanceof IPerspectiveDescriptor) {
                return ((IPerspectiveDescriptor) element).getLabel();
            }

            return null;
        }

        @Override
        public Image getImage(Object element) {
            if (element instanceof IPerspectiveDescriptor) {
                final ImageDescriptor descriptor = ((IPerspectiveDescriptor) element).getImageDescriptor();
                // Perspectives without an image descriptor get no icon, and nothing is cached for
                // them.
                if (descriptor == null) {
                    return null;
                }
                Image image = images.get(descriptor);
                if (image == null) {
                    image = descriptor.createImage();
                    images.put(descriptor, image);
                }
                return image;
            }
            return null;
        }

        @Override
        public Color getForeground(Object element) {
            // Draws the perspective that is currently open on the active page in dark gray; every
            // other row returns null and keeps the default color.
            if (UI.getActivePage().getPerspective().equals(element)) {
                return UI.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
            return null;
        }

        @Override
        public void dispose() {
            // Images made with createImage hold native resources, so each one is disposed here and
            // the map is emptied so a second call disposes nothing twice.
            for (final Image image : images.values()) {
                image.dispose();
            }
            images.clear();
            super.dispose();
        }
    }

    private static class PerspectiveSorter extends ViewerSorter {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            // Orders rows by String.compareTo on their labels, which is case-sensitive; any pair
            // that are not both perspectives counts as equal.
            if (e1 instanceof IPerspectiveDescriptor && e2 instanceof IPerspectiveDescriptor) {
                return ((IPerspectiveDescriptor) e1).getLabel().compareTo(((IPerspectiveDescriptor) e2).getLabel());
            }
            return 0;
        }
    }
}

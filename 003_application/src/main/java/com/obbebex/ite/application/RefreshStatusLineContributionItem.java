/*
 * Shows a status-line icon and a "[n] Refresh required" label, filled from the pending changes
 * that RefreshHelper collects. A background thread wakes every five seconds and schedules a UI job
 * that reads RefreshHelper again and passes the text and count to setText, so the labels are only
 * touched on the UI thread. Double-clicking either label calls doRefresh, which runs the refresh
 * service, clears the helper's list and updates the labels the same way. The labels and the thread
 * are shared fields, and dispose interrupts the thread so that the loop ends.
 */
package com.obbebex.ite.application;

import com.obbebex.ite.application.helper.RefreshHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.execution.api.EvaluationResult;
import com.obbebex.ite.execution.api.ExecutionResult;
import com.obbebex.ite.reporting.api.ReportConfiguration;
import com.obbebex.ite.testdefinition.api.TestDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.eclipse.ui.progress.UIJob;

/**
 * Status line contribution item for showing whether a refresh is required
 *
 */
public class RefreshStatusLineContributionItem extends WorkbenchWindowControlContribution {

    /**
     * Started once by the first createControl while it is null, and cleared by dispose, so a
     * recreated control after disposal starts a new thread.
     */
    private Thread refreshThread;
    private Label userLabel;
    private Label ccCtrl;


    /**
     * Must run on the UI thread; callers reach it only from UIJobs. refreshItems decides whether
     * the icon and label text appear, while tooltip is shown as given.
     */
    private void setText(String refreshItems, String tooltip, int modCount)
    {
        // The polling job may still run after the control has been disposed, so nothing is updated
        // then.
        if (userLabel.isDisposed()) {
            return;
        }

        /*
         * Image only to show if refresh items available.
         */
        Image img = (refreshItems.trim().length() >0)? Activator.getMyPluginImgReg().get("refresh.gif"):null;
        ccCtrl.setImage(img);

        /*
         * Remove multiple line breaks.
         */
        String txt = refreshItems.replaceAll("\n", "");
        // The count is shown only when the items contain more than whitespace; otherwise a single
        // space keeps the label present but blank.
        userLabel.setText((txt.trim().length() >0)?"["+modCount+"] Refresh required":" ");

        userLabel.setToolTipText((tooltip != null && tooltip.trim().length() >0)?tooltip:"");
        ccCtrl.setToolTipText((tooltip != null && tooltip.trim().length() >0)?tooltip:"");
        /*
         * Lay out the container again. Otherwise it is not able to show new size of item. (In the
         * 4.x trim the item has no contribution manager as parent.)
         */
        userLabel.requestLayout();
        // In the trim the item is a tool item of a tool bar in a frame, which keep the width they had
        // when the item was made: they take the new one here.
        Control comp = userLabel.getParent();
        // Climbs from the label's composite to the ancestor whose parent is a ToolBar, or to the
        // top of the widget tree if there is none.
        while (comp.getParent() != null && !(comp.getParent() instanceof ToolBar)) {
            comp = comp.getParent();
        }
        // Only when a ToolBar was found is the matching tool item resized to the composite's
        // preferred width, and the tool bar and its parent are packed so the wider or narrower
        // text fits.
        if (comp.getParent() instanceof ToolBar) {
            for (ToolItem item : ((ToolBar) comp.getParent()).getItems()) {
                if (item.getControl() == comp) {
                    item.setWidth(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
                }
            }
            comp.getParent().pack();
            // The parent of the tool bar is packed and laid out as well, because it keeps its old
            // size otherwise.
            comp.getParent().getParent().pack();
            comp.getParent().getParent().requestLayout();
        }
    }

    @Override
    protected Control createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.LEFT);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        layout.numColumns = 2;
        comp.setLayout(layout);

        // Any error while building the labels or starting the thread is printed, and the composite
        // is returned anyway.
        try
        {
            String itemsToRefresh;
            itemsToRefresh = RefreshHelper.getInstance().getRefreshItems();

            /*
             * Remove multiple line breaks.
             */
            String txt = (itemsToRefresh!=null)?itemsToRefresh.replaceAll("\n", " "):" ";

            ccCtrl = new Label(comp, SWT.LEFT | SWT.SHADOW_OUT);
            /*
             * Image only to show if refresh items available.
             */
            Image img = (txt.trim().length() >0)? Activator.getMyPluginImgReg().get("refresh.gif"):null;
            ccCtrl.setImage(img);


            userLabel = new Label(comp, SWT.LEFT | SWT.SHADOW_OUT);

            RefreshHelper inst = RefreshHelper.getInstance();
            // The count is the sum of the four change sets; for example, 2 deleted, 1 in conflict,
            // 0 to update and 3 new elements give "[6] Refresh required".
            int modCount = inst.getDeletedElements().size() + 
            		inst.getElementsInConflict().size() + 
            		inst.getElementsToUpdate().size() + 
            		inst.getNewElementsToLoad().size();
            userLabel.setText((txt.trim().length() >0)?"["+modCount+"] Refresh required":" ");

            userLabel.setToolTipText((txt.trim().length() >0)?itemsToRefresh:"");
            ccCtrl.setToolTipText((txt.trim().length() >0)?itemsToRefresh:"");

            // Only a double-click triggers a refresh; single presses and releases do nothing.
            ccCtrl.addMouseListener(new MouseListener() {

                @Override
                public void mouseUp(MouseEvent e) {

                }

                @Override
                public void mouseDown(MouseEvent e) {
                }

                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    doRefresh();
                }
            });


            userLabel.addMouseListener(new MouseListener() {
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    doRefresh();
                }
                @Override
                public void mouseDown(MouseEvent e) {
                }
                @Override
                public void mouseUp(MouseEvent e) {
                }

            });

            userLabel.setToolTipText(itemsToRefresh);

            // Guards against starting a second polling thread when the workbench calls
            // createControl again on the same instance.
            if(refreshThread == null)
            {
                Runnable refreshRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // The loop ends when the thread is interrupted, and any other error is
                        // printed before the loop continues.
                        while(true)
                        {
                            UIJob uiJob = null;
                            try {
                                // An interrupt from dispose during this sleep throws
                                // InterruptedException, which ends the thread through the return
                                // below.
                                Thread.sleep(5000);

                                // Each cycle creates a new UIJob, because the labels may only be
                                // changed on the display thread.
                                uiJob = new UIJob("Refresh Status") {
                                    @Override
                                    public IStatus runInUIThread(final IProgressMonitor monitor) {
                                        String itemsToRefresh = RefreshHelper.getInstance().getRefreshItems();
                                        /*
                                         * Remove multiple line breaks.
                                         */
                                        String txt = (itemsToRefresh!=null)?itemsToRefresh.replaceAll("\n", ""):"";

                                        RefreshHelper inst = RefreshHelper.getInstance();
                                        int modCount = inst.getDeletedElements().size() + 
                        	            		inst.getElementsInConflict().size() + 
                        	            		inst.getElementsToUpdate().size() + 
                        	            		inst.getNewElementsToLoad().size();
                                        setText(txt, itemsToRefresh, modCount);

                                        return Status.OK_STATUS;
                                    }
                                };
                                /**
                                 * Immediately show the job.
                                 */
                                uiJob.schedule();
                            } catch (InterruptedException e1) {
                                return;
                            }
                            catch(Throwable e1)
                            {
                                e1.printStackTrace();
                            }

                        }
                    }
                };
                refreshThread = new Thread(refreshRunnable);
                refreshThread.start();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return comp;
    }

    /**
     * Synchronized on this item, so two double-clicks from different threads cannot schedule their
     * jobs at the same time; the jobs themselves run later on the UI thread.
     */
    private synchronized void doRefresh()
    {
        UIJob uiJob = new UIJob("Refresh Status") {
            @Override
            public IStatus runInUIThread(final IProgressMonitor monitor) {
                List<Object> result;
                // The conflict set is read before the refresh runs, so it holds the conflicts that
                // were present before clearRefreshList.
                Set<Object> elementsInConflict = RefreshHelper.getInstance().getElementsInConflict();

                IWorkbench wb = PlatformUI.getWorkbench();
                // The conflicting elements are mapped to their GUI elements only when a workbench,
                // an active window and an active page all exist; otherwise the refresh still runs.
                if(wb != null)
                {
                    IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                    if(win != null)
                    {
                        IWorkbenchPage page = win.getActivePage();
                        if(page != null)
                        {
                            result = new ArrayList<Object>();

                            result = new ArrayList<Object>();

                            for(Object o: elementsInConflict)
	                        {
	                            // Elements that map to null, such as a test definition with no
	                            // test case, are left out of the list.
	                            o = getGuiModelElement(o);
	                            if(o != null)
	                            {
	                                result.add(o);
	                            }
	                        }
                        }
                    }
                }

                // The refresh itself runs before the list is cleared; the text is read again
                // afterwards, so the label shows whatever RefreshHelper holds after clearing.
                ServiceHelper.getRefreshService().doRefresh(false, true);

                /* clear the content. */
                RefreshHelper.getInstance().clearRefreshList();
                /* get the updated content. */
                String itemsToRefresh = RefreshHelper.getInstance().getRefreshItems();
                /*
                 * Remove multiple line breaks.
                 */
                String txt = (itemsToRefresh!=null)?itemsToRefresh.replaceAll("\n", ""):"";

                RefreshHelper inst = RefreshHelper.getInstance();
                int modCount = inst.getDeletedElements().size() + 
                		inst.getElementsInConflict().size() + 
                		inst.getElementsToUpdate().size() + 
                		inst.getNewElementsToLoad().size();
                setText(txt, itemsToRefresh, modCount);
                return Status.OK_STATUS;
            }

            // Maps a changed model object to the element shown in the GUI: a test definition to
            // its test case, an execution or evaluation result to its test run, and a report
            // configuration to its report; any other object is returned unchanged.
            private Object getGuiModelElement(Object el)
            {
                if(el instanceof TestDefinition)
                {
                    el = ServiceHelper.getTestCaseService().getTestCase((TestDefinition)el);
                }
                else if(el instanceof ExecutionResult)
                {
                    el = ((ExecutionResult) el).getTestRun();
                }
                else if(el instanceof EvaluationResult)
                {
                    el = ((EvaluationResult) el).getTestRun();
                }
                else if(el instanceof ReportConfiguration)
                {
                    el = ((ReportConfiguration) el).getReport();
                }
                return el;
            }
        };
        /*
         * Show the job after a short delay.
         */
        uiJob.schedule(1000);
    }


    @Override
    public void dispose() {
        // Interrupting the thread ends its polling loop; the field is cleared so that a later
        // createControl can start a fresh thread.
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
        super.dispose();
    }

    @Override
    public boolean isDynamic() {
        return true;
    }
}

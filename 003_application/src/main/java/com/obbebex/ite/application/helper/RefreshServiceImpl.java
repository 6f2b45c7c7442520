package com.obbebex.ite.application.helper;

import com.obbebex.ite.ui.views.IITETreeViewer;
import com.obbebex.ite.ui.views.api.RefreshListener;
import com.obbebex.ite.ui.views.api.RefreshService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The refresh service of the application. It refreshes the registered listeners and the open
 * views of the workbench windows that are tree viewers and have no listener of their own. The
 * refresh always runs on the UI thread.
 */
public class RefreshServiceImpl implements RefreshService {

	private final List<RefreshListener> listeners = new CopyOnWriteArrayList<RefreshListener>();

	@Override
	public void registerRefreshListener(RefreshListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void deRegisterRefreshListener(RefreshListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void doRefresh(boolean async, final boolean updateModel) {
		runInUIThread(async, new Runnable() {
			@Override
			public void run() {
				if (updateModel) {
					// Shows its progress and its errors itself and clears the refresh list.
					ViewRefreshHelper.updateDocuments();
				}
				for (RefreshListener listener : listeners) {
					listener.doRefresh();
				}
				for (IITETreeViewer view : getTreeViews(null)) {
					view.updateTree();
				}
			}
		});
	}

	@Override
	public void doRefresh(final Object data, final List<String> viewIds) {
		runInUIThread(false, new Runnable() {
			@Override
			public void run() {
				for (RefreshListener listener : listeners) {
					if (viewIds.contains(listener.getIdentifier())) {
						listener.doRefresh(data);
					}
				}
				for (IITETreeViewer view : getTreeViews(viewIds)) {
					view.refresh(data);
				}
			}
		});
	}

	private void runInUIThread(boolean async, Runnable runnable) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (async) {
			display.asyncExec(runnable);
		} else if (Display.getCurrent() == display) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}

	/**
	 * The open tree views without a registered listener, of all ids when viewIds is null.
	 * Views not created yet are left so.
	 */
	private List<IITETreeViewer> getTreeViews(List<String> viewIds) {
		List<IITETreeViewer> views = new ArrayList<IITETreeViewer>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IViewReference reference : page.getViewReferences()) {
					if ((viewIds == null || viewIds.contains(reference.getId())) && !hasListener(reference.getId())) {
						IViewPart view = reference.getView(false);
						if (view instanceof IITETreeViewer && !views.contains(view)) {
							views.add((IITETreeViewer) view);
						}
					}
				}
			}
		}
		return views;
	}

	private boolean hasListener(String viewId) {
		for (RefreshListener listener : listeners) {
			if (viewId.equals(listener.getIdentifier())) {
				return true;
			}
		}
		return false;
	}
}

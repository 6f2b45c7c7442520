package com.obbebex.ite.ui.views.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Lets views follow the double-clicks in other views without knowing whether those are open. A
 * listener is kept under a view id and gets the double-clicks of the tree viewer registered under
 * that id, also of one registered later. The element double-clicked last in any registered viewer
 * is the current editor element. Used on the UI thread only.
 */
public class TreeViewerRegistry {

	private static TreeViewerRegistry instance;

	private final Map<String, List<IDoubleClickListener>> listeners = new HashMap<String, List<IDoubleClickListener>>();

	private final Map<String, TreeViewer> viewers = new HashMap<String, TreeViewer>();

	private final Map<String, IDoubleClickListener> dispatchers = new HashMap<String, IDoubleClickListener>();

	private Object currentEditorElement;

	public static synchronized TreeViewerRegistry getInstance() {
		if (instance == null) {
			instance = new TreeViewerRegistry();
		}
		return instance;
	}

	public void addDoubleClickListener(String viewId, IDoubleClickListener listener) {
		List<IDoubleClickListener> list = listeners.get(viewId);
		if (list == null) {
			list = new ArrayList<IDoubleClickListener>();
			listeners.put(viewId, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public void removeDoubleClickListener(String viewId, IDoubleClickListener listener) {
		List<IDoubleClickListener> list = listeners.get(viewId);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	 * Hands the double-clicks of this viewer to the listeners kept under viewId. A viewer
	 * registered before under the same id is let go.
	 */
	public void registerTreeViewer(final String viewId, TreeViewer viewer) {
		deregisterTreeViewer(viewId);
		IDoubleClickListener dispatcher = new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					currentEditorElement = ((IStructuredSelection) event.getSelection()).getFirstElement();
				}
				List<IDoubleClickListener> list = listeners.get(viewId);
				if (list == null) {
					return;
				}
				// A copy, so a listener may remove itself. A failing listener, e.g. of a view
				// disposed while this one was closed, does not stop the others.
				for (IDoubleClickListener listener : new ArrayList<IDoubleClickListener>(list)) {
					try {
						listener.doubleClick(event);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		};
		viewer.addDoubleClickListener(dispatcher);
		viewers.put(viewId, viewer);
		dispatchers.put(viewId, dispatcher);
	}

	public void deregisterTreeViewer(String viewId) {
		TreeViewer viewer = viewers.remove(viewId);
		IDoubleClickListener dispatcher = dispatchers.remove(viewId);
		if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
			viewer.removeDoubleClickListener(dispatcher);
		}
	}

	/**
	 * The element double-clicked last in a registered viewer, or null.
	 */
	public Object getCurrentEditorElement() {
		return currentEditorElement;
	}
}

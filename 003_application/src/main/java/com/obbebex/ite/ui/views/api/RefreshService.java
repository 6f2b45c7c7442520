package com.obbebex.ite.ui.views.api;

import java.util.List;

/**
 * Refreshes the registered listeners and the open tree views of the workbench.
 */
public interface RefreshService {

	void registerRefreshListener(RefreshListener listener);

	void deRegisterRefreshListener(RefreshListener listener);

	/**
	 * Refreshes all registered listeners and the open tree views.
	 * 
	 * @param async
	 *            true runs the refresh later on the UI thread; false runs it before returning
	 * @param updateModel
	 *            true first brings the changes of the server into the local document model
	 */
	void doRefresh(boolean async, boolean updateModel);

	/**
	 * Refreshes the element data in the listeners and open tree views with the given view ids.
	 */
	void doRefresh(Object data, List<String> viewIds);
}

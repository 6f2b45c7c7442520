package com.obbebex.ite.ui.views.api;

/**
 * A part that the {@link RefreshService} refreshes. The methods are called on the UI thread.
 */
public interface RefreshListener {

	/**
	 * Refreshes everything the listener shows.
	 */
	void doRefresh();

	/**
	 * Refreshes the given element.
	 */
	void doRefresh(Object data);

	/**
	 * The id of the view the listener belongs to, used to pick listeners by view id.
	 */
	String getIdentifier();
}

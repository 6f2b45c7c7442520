package com.obbebex.ite.model.common.api.async;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Data holder that is loaded once through initialize and kept current through synchronize, which
 * returns the timestamp it synchronized on.
 */
public interface TransferableProxy {

	/**
	 * the name of the element handled by this transferable
	 * 
	 * @return the name of the class of the elements.
	 */
	public String getElementName();
	
	/**
	 * Gets the class of the element.
	 * 
	 * @return the class of the elements handled by this transferable proxy
	 */
	public Class<?> getElementClass();
	
	/**
	 * initialize all data available on the server for this manager.
	 * 
	 * @param pm
	 */
	public void initialize(IProgressMonitor pm);

	/**
	 * loads the complete history data for this manager.
	 * <p>
	 * complete means that also no more available data will be load.
	 * 
	 * @param pm
	 */
	public void loadCompleteHistory(IProgressMonitor pm);
	
	/**
	 * the synchronize method will synchronize the data for a project which are changed.
	 * 
	 * @param pm
	 * @param timestamp can be null
	 * @return the timestamp on which is synchronize
	 */
	public SynchronizeTimestamp synchronize(IProgressMonitor pm, SynchronizeTimestamp timestamp);
}

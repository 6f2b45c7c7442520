package com.obbebex.ite.model.server.logic;

/** The ConnectionService is used to access the RestService
 */
public interface RestConnectionService {
	
	/** Creates a new ConnectionLogic for the given application id.
	 * 
	 * @param applicationId the application id.
	 * 
	 * @return the new ConnectionLogic. 
	 */
	public ConnectionLogic createConnectionLogic(String applicationId);

}

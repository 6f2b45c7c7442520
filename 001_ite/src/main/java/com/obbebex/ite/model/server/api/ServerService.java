package com.obbebex.ite.model.server.api;

import com.obbebex.ite.model.common.api.event.IteEventSource;

/**
 * The server service interface.
 */
public interface ServerService extends IteEventSource {

	/**
	 * Creates a new server connection object. The new object will hold all the
	 * important information for the server communication, but the actual
	 * connection to the server is not opened. The returned object will use the
	 * standard HTTP protocol and the default port.
	 * 
	 * @param hostName
	 *            the server host name.
	 * @return the new server connection object.
	 * 
	 * @throws IllegalArgumentException
	 *             if the host name or the host port is invalid.
	 */
	public ServerConnection createServerConnection(String hostName);

	/**
	 * Creates a new server connection object. The new object will hold all the
	 * important information for the server communication, but the actual
	 * connection to the server is not opened. The returned object will use the
	 * standard HTTP protocol.
	 * 
	 * @param hostName
	 *            the server host name.
	 * @param hostPort
	 *            the server host port or 0 to use the default port.
	 * @return the new server connection object.
	 * 
	 * @throws IllegalArgumentException
	 *             if the host name or the host port is invalid.
	 */
	public ServerConnection createServerConnection(String hostName, int hostPort);

	/**
	 * Creates a new server connection object. The new object will hold all the
	 * important information for the server communications, but the actual
	 * connection to the server is not opened. To use SSL you have to 1. set the
	 * security properties (see
	 * com.obbebex.ite.model.security.api.SecurityService) and 2. create the
	 * proxying with
	 * com.obbebex.ite.model.security.api.SecurityService.enableProxying
	 * 
	 * @param hostName
	 *            the server host name.
	 * @param hostPort
	 *            the server host port or null to use the default port.
	 * @param encrypted
	 *            true to use the SSL / https protocol.
	 * @return the new server connection object.
	 * 
	 * @throws IllegalArgumentException
	 *             if the host name or the host port is invalid.
	 */
	public ServerConnection createServerConnection(String hostName, Integer hostPort, Boolean encrypted);

	/**
	 * Creates a new server connection object. The new object will hold all the
	 * important information for the server communications, but the actual
	 * connection to the server is not opened. To use SSL you have to 1. set the
	 * security properties (see
	 * com.obbebex.ite.model.security.api.SecurityService) and 2. create the
	 * proxying with
	 * com.obbebex.ite.model.security.api.SecurityService.enableProxying
	 * 
	 * @param hostName
	 *            the server host name.
	 * @param hostPort
	 *            the server host port or 0 to use the default port.
	 * @param encrypted
	 *            true to use the SSL / https protocol.
	 * @return the new server connection object.
	 * 
	 * @throws IllegalArgumentException
	 *             if the host name or the host port is invalid.
	 */
	public ServerConnection createServerConnection(String hostName, int hostPort, boolean encrypted);

	/**
	 * Opens the given server connection. If there is already an open server
	 * connection an exception will be thrown.
	 * 
	 * @param connection
	 *            the server connection to open.
	 * @param userName
	 *            the name of the user or null to use the value from the given
	 *            connection object.
	 * @param password
	 *            the password of the user.
	 * 
	 * @throws ConnectException
	 *             if this operation fails.
	 * @throws NullPointerException
	 *             if the server connection object is null.
	 * @throws IllegalStateException
	 *             if there is already an open connection.
	 */
	public void openConnection(ServerConnection connection, String userName, String password) throws ConnectException;

	/**
	 * Gets the currently open server connection.
	 * 
	 * @return the currently open server connection or null if there is none.
	 */
	public ServerConnection getOpenConnection();

	/**
	 * Checks the given server connection.
	 * 
	 * @param connection
	 *            the server connection.
	 * 
	 * @throws ConnectException
	 *             if this operation fails.
	 * @throws NullPointerException
	 *             if the server connection object is null.
	 */
	public void checkConnection(ServerConnection connection) throws ConnectException;

	/**
	 * Closes the given open server connection. If there is no open server
	 * connection an exception will be thrown.
	 * 
	 * @param connection
	 *            the server connection to close.
	 * 
	 * @throws NullPointerException
	 *             if the server connection object is null.
	 * @throws IllegalStateException
	 *             if no connection is open.
	 */
	public void closeConnection(ServerConnection connection);
}

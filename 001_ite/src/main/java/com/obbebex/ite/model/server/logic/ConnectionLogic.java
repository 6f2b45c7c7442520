package com.obbebex.ite.model.server.logic;

import com.obbebex.ite.model.server.api.ConnectException;
import com.obbebex.ite.model.server.api.ServerConnection;

/** The server connection logic interface. */
public interface ConnectionLogic extends ServerControllerAccess {
	/**
	 * Checks the given server connection.
	 * 
	 * @param connection
	 *            the connection to check
	 * @throws ConnectException
	 *             if this operation fails.
	 * @throws NullPointerException
	 *             if the server connection object is null.
	 */
	public void checkConnection(ServerConnection connection) throws ConnectException;

	/**
	 * Opens the given server connection.
	 * 
	 * @param connection
	 *            the connection to open
	 * @param userName
	 *            the name of the user
	 * @param password
	 *            the password of the user
	 * @throws ConnectException
	 *             if this operation fails.
	 * @throws NullPointerException
	 *             if the server connection object is null.
	 */
	public void openConnection(ServerConnection connection, String userName, String password) throws ConnectException;

	/**
	 * Closes the given open server connection. If there is no open server
	 * connection an exception will be thrown.
	 * 
	 * @param connection
	 *            the server connection to close.
	 * @throws NullPointerException
	 *             if the server connection object is null.
	 * @throws IllegalStateException
	 *             if the connection is not open.
	 */
	public void closeConnection(ServerConnection connection);

	/**
	 * Gets the default server port.
	 * 
	 * @param encrypted
	 *            the connection encryption setting.
	 * @return the default server port.
	 */
	public int getDefaultPort(boolean encrypted);
}

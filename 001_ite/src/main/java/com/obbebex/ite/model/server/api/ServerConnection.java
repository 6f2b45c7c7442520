package com.obbebex.ite.model.server.api;

import java.util.Date;

/**
 * The server connection object interface.
 */
public interface ServerConnection {

	/**
	 * Gets the server host name.
	 * 
	 * @return the server host name.
	 */
	public String getHostName();

	/**
	 * Gets the server host port.
	 * 
	 * @return the server host port.
	 */
	public int getHostPort();

	/**
	 * Checks whether the connection has been created with encryption
	 * (https).
	 * 
	 * @return <code>true</code> if the connection has been created with
	 *         encryption.
	 */
	public boolean isConnectionEncrypted();

	/**
	 * Checks whether this connection is open.
	 * 
	 * @return <code>true</code> if this connection is open.
	 */
	public boolean isOpen();

	/**
	 * Gets the user name for the connection.
	 * 
	 * @return the user name for the connection, or <code>null</code>
	 *         if none has been set.
	 */
	public String getUserName();

	/**
	 * Opens this connection.
	 * 
	 * @param userName
	 *            the name of the user.
	 * @param password
	 *            the password of the user.
	 * @throws ConnectException
	 *             if an error happens while opening the connection.
	 * @throws IllegalStateException
	 *             if a connection is already open.
	 */
	public void openConnection(String userName, String password) throws ConnectException;

	/**
	 * Checks this connection.
	 * 
	 * @throws ConnectException
	 *             if an error happens while checking the connection.
	 */
	public void checkConnection() throws ConnectException;

	/**
	 * Closes this connection.
	 * 
	 * @throws IllegalStateException
	 *             if no connection is open.
	 */
	public void closeConnection();

	/**
	 * Gets the version number of the connected server.
	 * 
	 * @return the version number of the connected server.
	 * @throws IllegalStateException
	 *             if this connection is not open.
	 */
	public String getServerVersionNumber();

	/**
	 * Gets the current date and time of the connected server.
	 * 
	 * @return the current date and time of the connected server.
	 * @throws IllegalStateException
	 *             if this connection is not open.
	 */
	public Date getServerDateTime();
}

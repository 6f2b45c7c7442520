package com.obbebex.ite.model.server.logic;

import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.server.api.ConnectException;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.project.server.api.ServerController;
import com.obbebex.ite.util.LogHelper;

import java.util.Date;

import org.slf4j.Logger;

/**
 * Contains all information of a server connection to encapsulate the
 * administration of the connection. Connection operations are delegated to the
 * {@link ServerService}, which is also used to get the server time.
 */
public class ServerConnectionAdapter implements ServerConnection {

	/** The host name. */
	private final String		hostName;

	/** The server host port. */
	private final int				hostPort;

	/** The is the connection encrypted or not. */
	private final boolean		encrypted;

	/** The user name. */
	private String					userName;

	/** The event support. */
	private final EventSourceSupport	eventSupport;

	/** The server service. */
	private final ServerService	serverService;

	/** The server version number. */
	private String	serverVersionNumber;

	/** The logger for the class. */
	private static final Logger logger = LogHelper.getLogger();

	/**
	 * Constructor.
	 * 
	 * @param hostName
	 *            the host name.
	 * @param hostPort
	 *            the host port.
	 * @param encrypted
	 *            true if the connection uses encryption.
	 * @param serverService
	 *            the server service.
	 * @param eventSupport
	 *            the event support.
	 * 
	 * @throws IllegalArgumentException
	 *             if the hostName is null.
	 * @throws NullPointerException
	 *             if the serverService or the eventSupport is null.
	 */
	public ServerConnectionAdapter(String hostName, int hostPort, boolean encrypted, ServerService serverService, EventSourceSupport eventSupport) {

		// Both collaborators are checked before anything is assigned. The NullPointerException is
		// logged before it is thrown.
		if (serverService == null || eventSupport == null) {
			NullPointerException e = new NullPointerException();
			logger.error("", e);
			throw e;
		}

		// A null host name raises IllegalArgumentException rather than NullPointerException, as
		// the ServerService contract states.
		if (hostName == null) {
			throw new IllegalArgumentException("Host name is null.");
		}

		this.serverService = serverService;
		this.eventSupport = eventSupport;

		this.hostName = hostName;
		this.hostPort = hostPort;
		this.encrypted = encrypted;

		logger.trace(StringHelper.concat(ServerConnectionAdapter.class.getName(), " created"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return StringHelper.concat("ServerConnection[", getHostName(), ":", Integer.toString(getHostPort()), "-",
				getUserName(), "]");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerConnection#getHostName()
	 */
	@Override
	public String getHostName() {

		return hostName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerConnection#getHostPort()
	 */
	@Override
	public int getHostPort() {

		return hostPort;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerConnection#isOpen()
	 */
	@Override
	public boolean isOpen() {

		// Open state is not stored here. Only the very instance held by the service counts as
		// open, so a second adapter for the same host and port is never open.
		if (serverService.getOpenConnection() == this) {
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerConnection#getUserName()
	 */
	@Override
	public String getUserName() {

		return userName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obbebex.ite.model.server.api.ServerConnection#checkConnection()
	 */
	@Override
	public void checkConnection() throws ConnectException {

		serverService.checkConnection(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obbebex.ite.model.server.api.ServerConnection#openConnection(java
	 * .lang.String, java.lang.String)
	 */
	@Override
	public void openConnection(String userName, String password) throws ConnectException {

		// If userName is null, the service uses the name stored here instead.
		serverService.openConnection(this, userName, password);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obbebex.ite.model.server.api.ServerConnection#closeConnection()
	 */
	@Override
	public void closeConnection() {

		serverService.closeConnection(this);
	}

	/**
	 * Sets the server version number.
	 * 
	 * @param serverVersionNumber
	 *            the server version number.
	 */
	protected void setServerVersionNumber(String serverVersionNumber) {

		this.serverVersionNumber = serverVersionNumber;

		// The event goes to the service's shared event support, so ServerService listeners receive
		// it.
		eventSupport.fireEvent(EventFactory.createPropertyChangeEvent(this, "serverVersionNumber", serverVersionNumber));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obbebex.ite.model.server.api.ServerConnection#getServerVersionNumber
	 * ()
	 */
	@Override
	public String getServerVersionNumber() {

		// The version stays in the field after close, but it is only handed out while this
		// connection is open.
		if (!isOpen()) {
			IllegalStateException e = new IllegalStateException("Server connection not open.");
			logger.error("", e);
			throw e;
		}

		return serverVersionNumber;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obbebex.ite.model.server.api.ServerConnection#getServerDateTime()
	 */
	@Override
	public Date getServerDateTime() {

		if (!isOpen()) {
			IllegalStateException e = new IllegalStateException("Server connection not open.");
			logger.error("", e);
			throw e;
		}

		// This cast relies on the service also implementing ServerControllerAccess, as
		// ServerServiceImpl does. Otherwise it throws ClassCastException.
		ServerControllerAccess sca = (ServerControllerAccess) serverService;
		ServerController serverController = sca.getSafeController(ServerController.class);
		return serverController.getServerDateTime();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obbebex.ite.model.server.api.ServerConnection#isConnectionEncrypted
	 * ()
	 */
	@Override
	public boolean isConnectionEncrypted() {

		return encrypted;
	}

	/**
	 * The service calls this after a successful open. Unlike the version setter, it fires no
	 * event.
	 */
	protected void setUserName(String userName) {

		this.userName = userName;
	}
}

/*
 * Creates ServerConnectionAdapter objects bound to this service and tracks at most one open
 * connection in a single field guarded by a read-write lock. Opening, checking and closing are
 * handed to a ConnectionLogic, which comes either from the constructor or from
 * setRestConnectionService; every use goes through getConnectionLogic, which throws while none is
 * set. An open succeeds only after a server version call through a controller works; then the
 * adapter is recorded and an "open" property change event is fired. Every adapter created here
 * shares this service's EventSourceSupport, so listeners added here also get the adapters' events.
 */
package com.obbebex.ite.model.server.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.server.api.ConnectException;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.project.server.api.ServerController;
import com.obbebex.ite.util.LogHelper;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;

/**
 * Implementation of the ServerService and ControllerAccess.
 */
public class ServerServiceImpl implements ServerService, ServerControllerAccess {

	/**
	 * The one open connection, or null when none is open. It is written only under the write lock,
	 * and adapters answer isOpen by comparing themselves with it by identity.
	 */
	private ServerConnectionAdapter		openConnection;

	/**
	 * Not final and not guarded by the lock, because the set and unset methods below replace or
	 * clear it after construction.
	 */
	private ConnectionLogic						connectionLogic;

	/** The event support. */
	private final EventSourceSupport	eventSupport;

	/** The lock. */
	private final ReadWriteLock				lock;

	/** The logger for the class. */
	private static final Logger logger = LogHelper.getLogger();

	/**
	 * Constructor.
	 */
	public ServerServiceImpl() {
		// Starts with no connection logic, so setRestConnectionService must run before any method
		// that needs one; until then getConnectionLogic throws IllegalStateException.
		this(null);
	}

	protected void setRestConnectionService(RestConnectionService restConnectionService) {
		// Replaces any current logic with one created for a fixed application id; the open
		// connection field is left unchanged.
		connectionLogic = restConnectionService.createConnectionLogic("ite.core.server.rest");
	}

	protected void unsetRestConnectionService(RestConnectionService restConnectionService) {
		// The argument is ignored; later calls fail in getConnectionLogic, while openConnection
		// keeps whatever value it had.
		connectionLogic = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param connectionLogic
	 *            the connection logic.
	 */
	public ServerServiceImpl(ConnectionLogic connectionLogic) {
		this.connectionLogic = connectionLogic;

		// The read lock lets getOpenConnection and checkConnection run side by side, while
		// openConnection and closeConnection shut out all others.
		lock = new ReentrantReadWriteLock();

		openConnection = null;

		eventSupport = new EventSourceSupport();

		logger.trace(StringHelper.concat(ServerServiceImpl.class.getName(), " created"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerService#createServerConnection(java.lang.String)
	 */
	@Override
	public ServerConnection createServerConnection(String hostName) {
		// Null port and null encryption are resolved to defaults by the three-argument overload.
		return createServerConnection(hostName, null, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerService#createServerConnection(java.lang.String, int)
	 */
	@Override
	public ServerConnection createServerConnection(String hostName, int hostPort) {
		// A port of 0 passes through unchanged and is swapped for the default port by the int
		// overload.
		return createServerConnection(hostName, Integer.valueOf(hostPort), null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerService#createServerConnection(java.lang.String, java.lang.Integer, java.lang.Boolean)
	 */
	@Override
	public ServerConnection createServerConnection(String hostName, Integer hostPort, Boolean encrypted) {

		// Null encryption means plain; a null port asks the logic for the matching default, e.g.
		// (host, null, true) takes getDefaultPort(true).
		boolean e = encrypted != null ? encrypted.booleanValue() : false;
		int p = hostPort != null ? hostPort.intValue() : getConnectionLogic().getDefaultPort(e);

		return createServerConnection(hostName, p, e);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerService#createServerConnection(java.lang.String, int, boolean)
	 */
	@Override
	public ServerConnection createServerConnection(String hostName, int hostPort, boolean encrypted) {

		if (hostName == null) {
			throw new IllegalArgumentException("Host name is null.");
		}

		// Only negative ports are rejected here; 0 falls through to the default lookup below.
		if (hostPort < 0) {
			throw new IllegalArgumentException("Host port is negative.");
		}

		if (hostPort == 0) {
			hostPort = getConnectionLogic().getDefaultPort(encrypted);
		}

		// The new adapter is not open or recorded anywhere until it is passed to openConnection.
		return new ServerConnectionAdapter(hostName, hostPort, encrypted, this, eventSupport);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerService#getOpenConnection()
	 */
	@Override
	public ServerConnection getOpenConnection() {

		lock.readLock().lock();
		try {
			return openConnection;
		} finally {
			lock.readLock().unlock();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerService#checkConnection(com.obbebex.ite.model.server.api.ServerConnection)
	 */
	@Override
	public void checkConnection(ServerConnection connection) throws ConnectException {

		lock.readLock().lock();
		try {

			getConnectionLogic().checkConnection(connection);

		} finally {
			lock.readLock().unlock();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerService#openConnection(com.obbebex.ite.model.server.api.ServerConnection, java.lang.String, java.lang.String)
	 */
	@Override
	public void openConnection(ServerConnection connection, String userName, String password) throws ConnectException {

		// The null check runs before the lock is taken, so a null argument never blocks.
		if (connection == null) {
			NullPointerException e = new NullPointerException();
			logger.error("", e);
			throw e;
		}

		lock.writeLock().lock();
		try {

			// A second open fails even when it names the connection that is already open.
			if (openConnection != null) {
				IllegalStateException e = new IllegalStateException();
				logger.error("", e);
				throw e;
			}

			// The connection must be a ServerConnectionAdapter, such as one from
			// createServerConnection; any other type fails this cast.
			ServerConnectionAdapter c = (ServerConnectionAdapter) connection;

			// A null user name falls back to the one already stored on the adapter.
			if (userName == null) {
				userName = c.getUserName();
			}

			// The logic opens first; the version call below then checks that the server really
			// answers.
			getConnectionLogic().openConnection(connection, userName, password);

			try {

				// some dummy call with the server
				ServerController serverController = getController(ServerController.class);
				String serverVersionNumber = serverController.getServerVersionNumber();

				c.setServerVersionNumber(serverVersionNumber);
				// The connection is recorded only after the server returned its version, so a
				// failed call leaves the service with no open connection.
				openConnection = c;

				// The name is stored only when it changed; for example, stored "a" with a null
				// argument stays "a".
				if (!NullSafeHelper.equals(c.getUserName(), userName)) {
					c.setUserName(userName);
				}

				eventSupport.fireEvent(EventFactory.createPropertyChangeEvent(connection, "open", Boolean.valueOf(true)));
			} catch (

			AccessException e) {
				// Undoes the logic's open so a later retry starts from a closed state;
				// openConnection is still null here.
				getConnectionLogic().closeConnection(connection);

				// The access error code picks the message, e.g. 403 gives "User name or password
				// wrong.", and codes not listed get the general message.
				int errorCode = e.getErrorCode();

				// HTTP status codes: 400 bad request, 403 forbidden, 401 unauthorized, 402 payment required
				if (errorCode == 400) {

					throw new ConnectException("Check of server connection failed.", errorCode);

				} else if (errorCode == 403) {

					throw new ConnectException("User name or password wrong.", errorCode);

				} else if (errorCode == 401) {

					throw new ConnectException("Server access failed.", errorCode);

				} else if (errorCode == 402) {

					throw new ConnectException("Server access failed, missing controller.", errorCode);

				} else {

					throw new ConnectException("Server access failed.", errorCode);
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.project.api.ControllerAccess#getController(java.lang.Class)
	 */
	@Override
	public <T> T getController(Class<T> controllerClass) {

		if (controllerClass == null) {
			NullPointerException e = new NullPointerException();
			logger.error("", e);
			throw e;
		}

		// Passes straight to the connection logic without taking the lock.
		return getConnectionLogic().getController(controllerClass);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.server.api.ServerService#closeConnection(com.obbebex.ite.model.server.api.ServerConnection)
	 */
	@Override
	public void closeConnection(ServerConnection connection) {

		if (connection == null) {
			NullPointerException e = new NullPointerException();
			logger.error("", e);
			throw e;
		}

		lock.writeLock().lock();
		try {
			// Only checks that some connection is open; the given connection is passed to the
			// logic as is.
			if (openConnection == null) {
				IllegalStateException e = new IllegalStateException();
				logger.error("", e);
				throw e;
			}

			getConnectionLogic().closeConnection(connection);

			// Cleared only after the logic closed without throwing; if it throws, the field keeps
			// its value.
			openConnection = null;

			eventSupport.fireEvent(EventFactory.createPropertyChangeEvent(connection, "open", Boolean.valueOf(false)));

		} finally {
			lock.writeLock().unlock();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.project.api.ControllerAccess#getSafeController(java.lang.Class)
	 */
	@Override
	public <T> T getSafeController(Class<T> controllerClass) {

		if (controllerClass == null) {
			NullPointerException e = new NullPointerException();
			logger.error("", e);
			throw e;
		}

		return getConnectionLogic().getSafeController(controllerClass);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#addEventListener(com.obbebex.ite.model.common.api.event.IteEventListener)
	 */
	@Override
	public void addEventListener(IteEventListener eventListener) {

		// Listeners registered here also receive the events fired by adapters, since they share
		// this event support.
		eventSupport.addEventListener(eventListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#removeEventListener(com.obbebex.ite.model.common.api.event.IteEventListener)
	 */
	@Override
	public void removeEventListener(IteEventListener eventListener) {

		eventSupport.removeEventListener(eventListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#areEventsEnabled()
	 */
	@Override
	public boolean areEventsEnabled() {

		return eventSupport.areEventsEnabled();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#disableEvents()
	 */
	@Override
	public void disableEvents() {

		eventSupport.disableEvents();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbebex.ite.model.common.api.event.IteEventSource#enableEvents()
	 */
	@Override
	public void enableEvents() {

		eventSupport.enableEvents();
	}

	/**
	 * Gets the connection logic.
	 * 
	 * @return the connection logic.
	 */
	private ConnectionLogic getConnectionLogic() {
		// Reached by every method that needs the logic, so a missing RestConnectionService shows
		// up as this IllegalStateException.
		if (connectionLogic == null) {
			throw new IllegalStateException("Missing RestConnectionService and ConnectionLogic.");
		}

		return connectionLogic;
	}
}

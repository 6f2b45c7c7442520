/*
 * Stand-in for the ITE server: the connection logic of a login to the stand-in server.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.embedded.server.ServerSettings.User;
import com.obbebex.ite.model.server.api.ConnectException;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.logic.AccessException;
import com.obbebex.ite.model.server.logic.ConnectionLogic;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs in to the stand-in server. Only the address of the settings answers: host and port (the
 * encrypted port for an encrypted connection); any other address fails as a connection error
 * (code 401, an unknown host with an UnknownHostException as cause). Opening a connection keeps
 * user name and password; like a request to the real server, every call of a controller handed
 * out here checks them against the users of the settings and fails with AccessException 403 if
 * they are wrong, and with IllegalStateException while no connection is open (as the model's
 * callers expect of a local login).
 */
final class ConnectionLogicImpl implements ConnectionLogic {

	private final ServerSettings settings;

	private final Map<Class<?>, Object> proxies = new HashMap<Class<?>, Object>();

	private ServerConnection connection;

	private String userName;

	private String password;

	/** The controllers of the logged in user, made on the first call that passes the check. */
	private ControllerSet controllers;

	ConnectionLogicImpl(ServerSettings settings) {
		this.settings = settings;
	}

	@Override
	public void checkConnection(ServerConnection connection) throws ConnectException {
		if (connection == null) {
			throw new NullPointerException();
		}
		checkAddress(connection);
	}

	@Override
	public synchronized void openConnection(ServerConnection connection, String userName, String password)
			throws ConnectException {
		if (connection == null) {
			throw new NullPointerException();
		}
		checkAddress(connection);
		this.connection = connection;
		this.userName = userName;
		this.password = password;
		this.controllers = null;
	}

	@Override
	public synchronized void closeConnection(ServerConnection connection) {
		if (connection == null) {
			throw new NullPointerException();
		}
		if (this.connection != connection) {
			throw new IllegalStateException("Server connection not open.");
		}
		this.connection = null;
		this.userName = null;
		this.password = null;
		this.controllers = null;
	}

	@Override
	public int getDefaultPort(boolean encrypted) {
		return settings.getPort(encrypted);
	}

	/**
	 * @return the controller of the stand-in server; its calls fail with AccessException 402 if the
	 *         server has no controller of this type.
	 */
	@Override
	public synchronized <T> T getController(final Class<T> controllerClass) {
		if (!controllerClass.isInterface()) {
			throw new AccessException("The server has no controller " + controllerClass.getName(), 402);
		}
		Object proxy = proxies.get(controllerClass);
		if (proxy == null) {
			proxy = Proxy.newProxyInstance(controllerClass.getClassLoader(), new Class<?>[] { controllerClass },
					new InvocationHandler() {
						@Override
						public Object invoke(Object self, Method method, Object[] args) throws Throwable {
							return call(controllerClass, self, method, args);
						}
					});
			proxies.put(controllerClass, proxy);
		}
		return controllerClass.cast(proxy);
	}

	@Override
	public <T> T getSafeController(Class<T> controllerClass) {
		return getController(controllerClass);
	}

	private Object call(Class<?> controllerClass, Object self, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals")) {
				return Boolean.valueOf(self == args[0]);
			}
			if (method.getName().equals("hashCode")) {
				return Integer.valueOf(System.identityHashCode(self));
			}
			return "Stand-in " + controllerClass.getName();
		}
		Object controller = getControllers().get(controllerClass);
		if (controller == null) {
			throw new AccessException("The server has no controller " + controllerClass.getName(), 402);
		}
		try {
			return method.invoke(controller, args);
		}
		catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * Checks the login of the open connection.
	 */
	private synchronized ControllerSet getControllers() {
		if (connection == null) {
			throw new IllegalStateException("Server connection not open.");
		}
		User user = settings.getUser(userName);
		if (user == null || !user.isPassword(password)) {
			throw new AccessException("User name or password wrong.", 403);
		}
		if (controllers == null) {
			controllers = new ControllerSet(settings.getDataFolder(), UserContext.forServer(user, settings.getUsers()),
					settings.getVersion());
		}
		return controllers;
	}

	private void checkAddress(ServerConnection connection) throws ConnectException {
		String host = connection.getHostName();
		int port = connection.getHostPort();
		List<InetAddress> serverAddresses;
		InetAddress[] addresses;
		try {
			serverAddresses = Arrays.asList(InetAddress.getAllByName(settings.getHost()));
			addresses = InetAddress.getAllByName(host);
		}
		catch (UnknownHostException e) {
			throw new ConnectException("Server " + host + " is unknown.", e, 401);
		}
		boolean sameHost = false;
		for (InetAddress address : addresses) {
			sameHost |= serverAddresses.contains(address);
		}
		if (!sameHost || port != settings.getPort(connection.isConnectionEncrypted())) {
			throw new ConnectException("No server answers at " + host + ":" + port + ".",
					new java.net.ConnectException("Connection refused"), 401);
		}
	}
}

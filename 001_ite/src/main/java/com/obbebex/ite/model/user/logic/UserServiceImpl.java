package com.obbebex.ite.model.user.logic;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.model.server.logic.ServerControllerAccess;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.model.user.api.UserGroup;
import com.obbebex.ite.model.user.api.UserService;
import com.obbebex.ite.user.server.api.UserController;
import com.obbebex.ite.user.server.api.UserGroupTransferable;
import com.obbebex.ite.user.server.api.UserTransferable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the UserService. While the ServerService holds an open connection, the users
 * come from the server's UserController and are kept per connection and user name; without an open
 * connection (local login) the current user is the user who runs the program (system property
 * user.name) and any user name stands for a user of that name.
 */
public class UserServiceImpl implements UserService {

	private final ServiceLookup serviceLookup;

	/** The connection the cached server users belong to, or null if nothing is cached. */
	private ServerConnection cachedConnection;

	/** The user name the cached connection was opened with. */
	private String cachedConnectionUserName;

	/** The user logged in on the cached connection, or null if not yet read. */
	private User currentServerUser;

	/** The server users read so far, by user name. */
	private final Map<String, User> serverUsers;

	/**
	 * Constructor.
	 * 
	 * @param serviceLookup
	 *            the service lookup to reach the ServerService and the ServerControllerAccess.
	 */
	public UserServiceImpl(ServiceLookup serviceLookup) {
		if (serviceLookup == null) {
			throw new NullPointerException("serviceLookup");
		}
		this.serviceLookup = serviceLookup;
		serverUsers = new HashMap<String, User>();
	}

	@Override
	public synchronized User findUser(String userName) {
		if (userName == null) {
			return null;
		}

		ServerConnection connection = getOpenConnection();
		if (connection == null) {
			return new UserImpl(userName, userName);
		}

		checkCache(connection);
		User user = serverUsers.get(userName);
		if (user == null) {
			UserTransferable transferable = getUserController().getUser(userName);
			if (transferable != null) {
				user = createUser(transferable);
				serverUsers.put(userName, user);
			}
		}
		return user;
	}

	@Override
	public synchronized User getCurrentUser() {
		ServerConnection connection = getOpenConnection();
		if (connection == null) {
			String userName = getLocalUserName();
			return new UserImpl(userName, userName);
		}

		checkCache(connection);
		if (currentServerUser == null) {
			currentServerUser = createUser(getUserController().getCurrentUser());
			serverUsers.put(currentServerUser.getUserName(), currentServerUser);
		}
		return currentServerUser;
	}

	@Override
	public String getCurrentUserName() {
		return getCurrentUser().getUserName();
	}

	@Override
	public List<? extends UserGroup> getCurrentUserGroups() {
		ServerConnection connection = getOpenConnection();
		if (connection == null) {
			return Collections.emptyList();
		}

		List<? extends UserGroupTransferable> transferables = getUserController().getCurrentUserGroups();
		List<UserGroup> groups = new ArrayList<UserGroup>(transferables.size());
		for (UserGroupTransferable transferable : transferables) {
			groups.add(new UserGroupImpl(transferable.getDescription()));
		}
		return groups;
	}

	/**
	 * Drops the cached server users if they belong to another connection or login than the given
	 * one.
	 */
	private void checkCache(ServerConnection connection) {
		String userName = connection.getUserName();
		if (cachedConnection != connection || !NullSafeHelper.equals(cachedConnectionUserName, userName)) {
			serverUsers.clear();
			currentServerUser = null;
			cachedConnection = connection;
			cachedConnectionUserName = userName;
		}
	}

	/**
	 * @return the open server connection, or null for a local login.
	 */
	private ServerConnection getOpenConnection() {
		ServerService serverService = serviceLookup.getService(ServerService.class);
		if (serverService == null) {
			return null;
		}
		return serverService.getOpenConnection();
	}

	private UserController getUserController() {
		ServerControllerAccess controllerAccess = serviceLookup.getSafeService(ServerControllerAccess.class);
		return controllerAccess.getSafeController(UserController.class);
	}

	private static User createUser(UserTransferable transferable) {
		return new UserImpl(transferable.getUserName(), transferable.getName());
	}

	private static String getLocalUserName() {
		return System.getProperty("user.name");
	}
}

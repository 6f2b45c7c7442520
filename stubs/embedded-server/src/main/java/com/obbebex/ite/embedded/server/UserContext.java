/*
 * Stand-in for the ITE server: the user a set of controllers of the stand-in server works for.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.embedded.server.ServerSettings.Group;
import com.obbebex.ite.embedded.server.ServerSettings.User;

import java.util.Collections;
import java.util.Map;

/**
 * The user a set of controllers works for: the user logged in to the stand-in server, or, for a
 * local project, the user who runs the program, who holds every right.
 */
final class UserContext {

	private final User user;

	private final Map<String, User> users;

	private final boolean local;

	private UserContext(User user, Map<String, User> users, boolean local) {
		this.user = user;
		this.users = users;
		this.local = local;
	}

	/**
	 * @param users
	 *            the users the server knows
	 */
	static UserContext forServer(User user, Map<String, User> users) {
		return new UserContext(user, users, false);
	}

	/**
	 * @return the context of the user who runs the program (system property user.name), the only
	 *         user a local project knows.
	 */
	static UserContext forLocal() {
		String userName = System.getProperty("user.name");
		User user = new User(userName, userName, null, Collections.<Group> emptyList());
		return new UserContext(user, Collections.singletonMap(userName, user), true);
	}

	User getUser() {
		return user;
	}

	String getUserName() {
		return user.getUserName();
	}

	/**
	 * @return the user with this login name, or null.
	 */
	User findUser(String userName) {
		return users.get(userName);
	}

	boolean hasRight(String right) {
		return local || user.hasRight(right);
	}
}

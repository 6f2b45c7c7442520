/*
 * Stand-in for the ITE server: the user controller of the stand-in server.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.user.server.api.UserController;
import com.obbebex.ite.user.server.api.UserGroupTransferable;
import com.obbebex.ite.user.server.api.UserTransferable;

import java.util.List;

/**
 * Hands out the users of the settings file and the groups of the logged in user.
 */
final class UserControllerImpl implements UserController {

	private final UserContext context;

	UserControllerImpl(UserContext context) {
		this.context = context;
	}

	@Override
	public UserTransferable getCurrentUser() {
		return context.getUser();
	}

	@Override
	public UserTransferable getUser(String userName) {
		return context.findUser(userName);
	}

	@Override
	public List<? extends UserGroupTransferable> getCurrentUserGroups() {
		return context.getUser().getGroups();
	}
}

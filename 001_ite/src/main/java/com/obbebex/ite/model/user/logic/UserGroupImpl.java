package com.obbebex.ite.model.user.logic;

import com.obbebex.ite.model.user.api.UserGroup;

/**
 * A user group as read from the server.
 */
public class UserGroupImpl implements UserGroup {

	private final String description;

	/**
	 * Constructor.
	 * 
	 * @param description
	 *            the description of the group.
	 */
	public UserGroupImpl(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}
}

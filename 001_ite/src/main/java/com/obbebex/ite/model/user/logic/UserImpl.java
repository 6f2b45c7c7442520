package com.obbebex.ite.model.user.logic;

import com.obbebex.ite.model.user.api.User;

/**
 * A user given by user name and display name. Users are equal if their user names are equal.
 */
public class UserImpl implements User {

	private final String userName;

	private final String name;

	/**
	 * Constructor.
	 * 
	 * @param userName
	 *            the login name of the user, not null.
	 * @param name
	 *            the display name of the user.
	 */
	public UserImpl(String userName, String name) {
		if (userName == null) {
			throw new NullPointerException("userName");
		}
		this.userName = userName;
		this.name = name;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return userName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof User)) {
			return false;
		}
		return userName.equals(((User) obj).getUserName());
	}
}

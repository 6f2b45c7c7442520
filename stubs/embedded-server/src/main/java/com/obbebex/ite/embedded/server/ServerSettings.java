/*
 * Stand-in for the ITE server: the settings of the stand-in server (address, version, data folder,
 * users and groups).
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.user.server.api.UserGroupTransferable;
import com.obbebex.ite.user.server.api.UserTransferable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the settings file {@value #SETTINGS_RESOURCE} packaged beside this class. A system property
 * of the same name overrides a key; ${name} in a value is replaced by the system property of that
 * name.
 */
final class ServerSettings {

	static final String SETTINGS_RESOURCE = "server.properties";

	static final String PREFIX = "ite.standin.";

	/** The right to create, change and delete projects. */
	static final String RIGHT_MODIFY_PROJECTS = "modifyProjects";

	/** The right to create, delete and restore notes. */
	static final String RIGHT_MODIFY_NOTES = "modifyNotes";

	/** The right to create, change, move and delete test means. */
	static final String RIGHT_MODIFY_TEST_MEANS = "modifyTestMeans";

	/** The right to create, change and delete requirement documents. */
	static final String RIGHT_MODIFY_REQUIREMENTS = "modifyRequirements";

	/** The right to create and change test definition and test case documents and default sets. */
	static final String RIGHT_MODIFY_TEST_DEFINITIONS = "modifyTestDefinitions";

	/** The right to create and change validation matrices. */
	static final String RIGHT_MODIFY_VALIDATION_MATRICES = "modifyValidationMatrices";

	/** The right to change procedures. */
	static final String RIGHT_MODIFY_PROCEDURES = "modifyProcedures";

	/** The right to change test runs, their results, TRM server configurations and campaigns. */
	static final String RIGHT_MODIFY_TEST_RUNS = "modifyTestRuns";

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * A group of users with its rights.
	 */
	static final class Group implements UserGroupTransferable {

		private final String description;
		private final Set<String> rights;

		Group(String description, Set<String> rights) {
			this.description = description;
			this.rights = rights;
		}

		@Override
		public String getDescription() {
			return description;
		}

		Set<String> getRights() {
			return rights;
		}
	}

	/**
	 * A user with password and groups.
	 */
	static final class User implements UserTransferable {

		private final String userName;
		private final String name;
		private final String password;
		private final List<Group> groups;

		User(String userName, String name, String password, List<Group> groups) {
			this.userName = userName;
			this.name = name;
			this.password = password;
			this.groups = Collections.unmodifiableList(groups);
		}

		@Override
		public String getUserName() {
			return userName;
		}

		@Override
		public String getName() {
			return name;
		}

		boolean isPassword(String otherPassword) {
			return password != null && password.equals(otherPassword);
		}

		List<Group> getGroups() {
			return groups;
		}

		boolean hasRight(String right) {
			for (Group group : groups) {
				if (group.getRights().contains(right)) {
					return true;
				}
			}
			return false;
		}
	}

	private final Properties properties;

	private final Map<String, User> users;

	private ServerSettings(Properties properties) {
		this.properties = properties;
		this.users = readUsers();
	}

	/**
	 * Reads the packaged settings file.
	 */
	static ServerSettings load() {
		Properties properties = new Properties();
		try (InputStream in = ServerSettings.class.getResourceAsStream(SETTINGS_RESOURCE)) {
			if (in == null) {
				throw new IllegalStateException("Missing settings file " + SETTINGS_RESOURCE);
			}
			properties.load(in);
		}
		catch (IOException e) {
			throw new UncheckedIOException("Cannot read settings file " + SETTINGS_RESOURCE, e);
		}
		return new ServerSettings(properties);
	}

	/**
	 * @return the value of the key (without {@link #PREFIX}), or null if none is set.
	 */
	String get(String key) {
		String name = PREFIX + key;
		String value = System.getProperty(name, properties.getProperty(name));
		if (value == null) {
			return null;
		}
		Matcher matcher = VARIABLE.matcher(value.trim());
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String replacement = System.getProperty(matcher.group(1), "");
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private String get(String key, String defaultValue) {
		String value = get(key);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	private Set<String> getList(String key) {
		Set<String> list = new LinkedHashSet<String>();
		String value = get(key);
		if (value != null) {
			for (String item : value.split(",")) {
				if (!item.trim().isEmpty()) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	String getHost() {
		return get("host", "localhost");
	}

	int getPort(boolean encrypted) {
		return encrypted ? Integer.parseInt(get("port.encrypted", "8443")) : Integer.parseInt(get("port", "8480"));
	}

	String getVersion() {
		return get("version", "1.0.0");
	}

	/**
	 * @return the folder holding the data of the stand-in server.
	 */
	File getDataFolder() {
		String folder = get("data.dir");
		if (folder == null || folder.isEmpty()) {
			return new File(System.getProperty("java.io.tmpdir"), "ite-standin-server");
		}
		return new File(folder);
	}

	/**
	 * @return the user with this login name, or null.
	 */
	User getUser(String userName) {
		return userName == null ? null : users.get(userName);
	}

	Map<String, User> getUsers() {
		return users;
	}

	private Map<String, User> readUsers() {
		Map<String, Group> groups = new LinkedHashMap<String, Group>();
		Map<String, User> result = new LinkedHashMap<String, User>();
		for (String userName : getList("users")) {
			List<Group> userGroups = new ArrayList<Group>();
			for (String groupName : getList("user." + userName + ".groups")) {
				Group group = groups.get(groupName);
				if (group == null) {
					group = new Group(get("group." + groupName + ".description", groupName),
							getList("group." + groupName + ".rights"));
					groups.put(groupName, group);
				}
				userGroups.add(group);
			}
			result.put(userName, new User(userName, get("user." + userName + ".name", userName),
					get("user." + userName + ".password"), userGroups));
		}
		return Collections.unmodifiableMap(result);
	}
}

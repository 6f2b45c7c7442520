/*
 * Checks the model's server login through the server service. A connection made by the service
 * opens with a user name and password, becomes the service's open connection, and a remote project
 * created while it is open comes back after the model restarts and a new login, with its name and
 * description. The second test covers the failures: a rejected password gives a ConnectException
 * with code 403 and leaves the connection closed, a refused port wraps the socket's own connect
 * error, and a user without rights cannot create remote projects.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.server.api.ConnectException;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The server login through ServerServiceImpl (a DS component bound to the stand-in server's
 * RestConnectionService) and the server projects behind it.
 */
public class ServerLoginTest extends ModelTest {

	@Test
	void logsInAndKeepsServerProjects() throws Exception {
		ServerService serverService = model.getService(ServerService.class);
		ServerConnection connection = serverService.createServerConnection("localhost");
		connection.openConnection("admin", "admin");
		// The service hands back the very connection that was just opened.
		assertEquals(connection, serverService.getOpenConnection());
		assertEquals("1.0.0", connection.getServerVersionNumber());

		ProjectService projectService = model.getService(ProjectService.class);
		Project project = projectService.createRemoteProject(AirbusProjectType.getInstance(), "Server project");
		projectService.setDescription(project, "Kept by the server");
		connection.closeConnection();
		// Closing the connection also clears the service's open connection, so nothing stays
		// logged in across the restart.
		assertNull(serverService.getOpenConnection());

		// After restartModel the test fetches the service again and logs in anew; the project can
		// then only come back through the new connection, with the name and description set before
		// the restart.
		model.restartModel();
		serverService = model.getService(ServerService.class);
		serverService.createServerConnection("localhost").openConnection("admin", "admin");
		List<? extends Project> projects = model.getService(ProjectService.class).getRemoteProjects();
		// Exactly one remote project is expected: the one created before the restart.
		assertEquals(1, projects.size());
		assertEquals("Server project", projects.get(0).getName());
		assertEquals("Kept by the server", projects.get(0).getDescription());
	}

	@Test
	void rejectsWrongPasswordsOtherAddressesAndMissingRights() throws Exception {
		ServerService serverService = model.getService(ServerService.class);
		ServerConnection connection = serverService.createServerConnection("localhost");
		ConnectException wrongPassword = assertThrows(ConnectException.class,
				() -> connection.openConnection("admin", "secret"));
		assertEquals("User name or password wrong.", wrongPassword.getMessage());
		// Besides the message, the rejection carries the error code 403.
		assertEquals(403, wrongPassword.getErrorCode());
		assertFalse(connection.isOpen());

		// The overload with a port aims at a port where the connect is refused, so the
		// ConnectException carries the java.net.ConnectException of the socket as its cause.
		ConnectException refused = assertThrows(ConnectException.class,
				() -> serverService.createServerConnection("localhost", 1).openConnection("admin", "admin"));
		assertInstanceOf(java.net.ConnectException.class, refused.getCause());
		// A failed open leaves the service without an open connection.
		assertNull(serverService.getOpenConnection());

		// A tester may not create server projects.
		connection.openConnection("tester", "tester");
		// The same connection object still opens after the rejected password. The tester login
		// succeeds, but creating a remote project then throws MissingRightException.
		assertThrows(MissingRightException.class, () -> model.getService(ProjectService.class)
				.createRemoteProject(AirbusProjectType.getInstance(), "Not allowed"));
	}
}

/*
 * Exercises the test mean service against a running model: creating test means in a project,
 * building their parent tree, finding them by name, alias and number, and reading them back after
 * a model restart. Each test gets its services from the model inherited from ModelTest and makes
 * its own project or server login. The role test creates data as admin and restarts the model
 * before logging in as tester, so the refusals it checks are judged for the new user. The last
 * test registers a reference delete listener and checks that the reference delete service calls it
 * for a test mean.
 */
package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ItePropertyChangeEvent;
import com.obbebex.ite.model.common.api.event.ObjectCreatedEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteListener;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteService;
import com.obbebex.ite.model.project.api.AirbusProjectType;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.model.server.api.ServerConnection;
import com.obbebex.ite.model.server.api.ServerService;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Test means through the test mean service of the running model, kept by the embedded server of a
 * local project or by the stand-in server of a server login.
 */
public class TestMeanServiceTest extends ModelTest {

	@Test
	void createsMovesAndFindsTestMeansKeptAfterRestart() throws Exception {
		// After the restart the test takes the first local project, so it relies on this being the
		// only local project in the model.
		Project project = model.getService(ProjectService.class).createLocalProject(AirbusProjectType.getInstance(),
				"Means", folder.resolve("projects/means").toFile());
		TestMeanService service = model.getService(TestMeanService.class);
		List<IteEvent> events = new ArrayList<IteEvent>();
		// Collects each event the service fires, in order; the assertions below read the first and
		// the last one.
		service.addEventListener(events::add);

		TestMean bench = service.createTestMean(project, "Bench");
		TestMean rig = service.createTestMean(project, "Rig");
		bench.setAlias("HIL");
		bench.setNumber(7);
		// Moving Rig under Bench leaves Bench the only root, and this parent change is the last
		// event fired, with property name parentMean.
		rig.setParentMean(bench);

		assertEquals(List.of(bench), service.getRootTestMeans(project));
		assertEquals(List.of(rig), bench.getChilds());
		assertSame(bench, rig.getParent());
		assertSame(rig, service.findTestMeanByName(project, "Rig"));
		assertSame(bench, service.findTestMeanByAlias(project, "HIL"));
		assertSame(bench, service.findTestMeanByNumber(project, 7));
		// The first event comes from creating Bench, before any property change.
		assertTrue(events.get(0) instanceof ObjectCreatedEvent);
		assertEquals("parentMean", ((ItePropertyChangeEvent) events.get(events.size() - 1)).getPropertyName());

		// Objects held from before the restart are not reused: the project and the service are
		// looked up again, and the test means are read through the new service.
		model.restartModel();
		project = model.getService(ProjectService.class).getLocalProjects().get(0);
		service = model.getService(TestMeanService.class);
		List<? extends TestMean> roots = service.getRootTestMeans(project);
		assertEquals(1, roots.size());
		bench = roots.get(0);
		assertEquals("Bench", bench.getName());
		assertEquals("HIL", bench.getAlias());
		assertEquals(7, bench.getNumber());
		// The second test mean was numbered after the first.
		assertEquals("Rig", bench.getChilds().get(0).getName());
		// Setting Bench's number to 7 left Rig with the number 2 it got when it was created.
		assertEquals(2, bench.getChilds().get(0).getNumber());
	}

	@Test
	void refusesMovingATestMeanUnderItselfOrItsOwnChild() throws Exception {
		Project project = model.getService(ProjectService.class).createLocalProject(AirbusProjectType.getInstance(),
				"Tree", folder.resolve("projects/tree").toFile());
		TestMeanService service = model.getService(TestMeanService.class);
		TestMean top = service.createTestMean(project, "Top");
		TestMean middle = service.createTestMean(project, "Middle");
		TestMean bottom = service.createTestMean(project, "Bottom");
		middle.setParentMean(top);
		bottom.setParentMean(middle);

		// Bottom is below Middle, which is below Top, so making Bottom the parent of Top would
		// close a cycle; this is refused in the same way as a test mean made its own parent.
		assertThrows(IllegalArgumentException.class, () -> top.setParentMean(bottom));
		assertThrows(IllegalArgumentException.class, () -> top.setParentMean(top));
		// The refused moves leave the tree as it was: Top is still the only root and Bottom is
		// still under Middle.
		assertEquals(List.of(top), service.getRootTestMeans(project));
		assertSame(middle, bottom.getParent());
	}

	@Test
	void refusesChangesWithoutTheTestMeanManagerRole() throws Exception {
		ServerService serverService = model.getService(ServerService.class);
		ServerConnection connection = serverService.createServerConnection("localhost");
		// As admin the creation succeeds, which gives the tester below an existing test mean to
		// try to change.
		serverService.openConnection(connection, "admin", "admin");
		Project project = model.getService(ProjectService.class).createRemoteProject(AirbusProjectType.getInstance(),
				"Remote");
		model.getService(TestMeanService.class).createTestMean(project, "Bench");
		serverService.closeConnection(connection);

		// The role is read once per project; a new start asks the server again for the new user.
		model.restartModel();
		serverService = model.getService(ServerService.class);
		// Only tester is logged in after the restart, so the role checks below concern this user.
		serverService.openConnection(serverService.createServerConnection("localhost"), "tester", "tester");
		Project remote = model.getService(ProjectService.class).getRemoteProjects().get(0);
		TestMeanService service = model.getService(TestMeanService.class);
		TestMean bench = service.findTestMeanByName(remote, "Bench");

		// Creating, moving (even to the root with null) and deleting each throw
		// MissingRightException, and the failed calls leave Bench the only root.
		assertFalse(service.hasUserTestMeanManagerRole(remote));
		assertThrows(MissingRightException.class, () -> service.createTestMean(remote, "Rig"));
		assertThrows(MissingRightException.class, () -> bench.setParentMean(null));
		assertThrows(MissingRightException.class, () -> service.deleteTestMean(bench));
		assertEquals(List.of(bench), service.getRootTestMeans(remote));
	}

	@Test
	void deletesReferencesAlsoThroughAListenerThatRefersToNothing() throws Exception {
		Project project = createLocalProject("References");
		TestMean bench = model.getService(TestMeanService.class).createTestMean(project, "Bench");
		List<Object> deleted = new ArrayList<Object>();
		// Handles test means, which the validation matrices refer to, and refers to nothing itself.
		ReferenceDeleteService service = model.getService(ReferenceDeleteService.class);
		// An anonymous listener that reports no referenced classes and no references, and only
		// records each object it is asked to delete references for.
		service.addReferenceDeleteListener(new ReferenceDeleteListener() {
			public Set<Class<?>> getHandledClasses() {
				return Set.of(TestMean.class);
			}

			public Set<Class<?>> getReferenedClasses() {
				return Set.of();
			}

			public boolean isReferenced(Project project, Object object) {
				return false;
			}

			public boolean isDeletePossible(Project project, Object object) {
				return true;
			}

			public Set<Object> findDirectReferences(Project project, Object object) {
				return Set.of();
			}

			public Set<Object> findAllReferences(Project project, Object object) {
				return Set.of();
			}

			public void deleteReferences(Project project, Object object) {
				deleted.add(object);
			}
		});

		// deleteReferences reaches this listener for Bench exactly once, although the listener
		// reports nothing that refers to it.
		service.deleteReferences(project, bench);
		assertEquals(List.of(bench), deleted);
	}
}

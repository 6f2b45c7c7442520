package com.obbebex.ite.model.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.event.IteEventSource;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.project.api.ProjectService;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.requirement.server.api.RequirementController;
import com.obbebex.ite.requirement.server.api.RequirementElementContent;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;
import com.obbebex.ite.testmeans.server.api.TestMeanController;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What another client commits reaches the model by itself: the async load service (a DS
 * component) reloads the caches periodically, and the services report the server's changes as
 * reload events, which the refresh status line item of the program lists.
 */
public class ServerChangesTest extends ModelTest {

	private static final String RELOAD_TIME = "com.obbebex.ite.reload.time";

	@BeforeAll
	static void reloadOften() {
		System.setProperty(RELOAD_TIME, "200");
	}

	@AfterAll
	static void reloadAsUsual() {
		System.clearProperty(RELOAD_TIME);
	}

	@Test
	void reportsADocumentAnotherClientCommitted() throws Exception {
		Project project = createLocalProject("Shared");
		RequirementDocumentService service = model.getService(RequirementDocumentService.class);
		assertTrue(service.getRequirementDocuments(project).isEmpty());
		BlockingQueue<ReloadEvent> reloads = reloadsOf(service);

		RequirementController controller = model.getService(ProjectControllerAccess.class).getSafeController(project,
				RequirementController.class);
		controller.commitElement(model.getService(ProjectService.class).getServerId(project), 0, 0,
				new RequirementElementContent(RequirementElementContent.Type.DOCUMENT), "other client", false);

		ReloadEvent reload = reloads.poll(10, TimeUnit.SECONDS);
		assertNotNull(reload, "no reload within 10 s");
		assertEquals(ReloadEvent.ReloadType.NEW, reload.getReloadType());
		assertEquals(List.of((RequirementDocument) reload.getSource()), service.getRequirementDocuments(project));
	}

	/**
	 * The refresh of the program shows what the test mean service reported: a test mean another
	 * client created is held by the service once it is reported.
	 */
	@Test
	void holdsATestMeanAnotherClientCreatedWhenItIsReported() throws Exception {
		Project project = createLocalProject("Means");
		TestMeanService service = model.getService(TestMeanService.class);
		assertTrue(service.getRootTestMeans(project).isEmpty());
		BlockingQueue<ReloadEvent> reloads = reloadsOf(service);

		model.getService(ProjectControllerAccess.class).getSafeController(project, TestMeanController.class)
				.createTestMean(model.getService(ProjectService.class).getServerId(project), "Bench2");

		ReloadEvent reload = reloads.poll(10, TimeUnit.SECONDS);
		assertNotNull(reload, "no reload within 10 s");
		assertEquals(ReloadEvent.ReloadType.NEW, reload.getReloadType());
		assertEquals(List.of((TestMean) reload.getSource()), service.getRootTestMeans(project));
		assertEquals("Bench2", service.getRootTestMeans(project).get(0).getName());
	}

	/**
	 * @return the queue that the reload events of the service go to.
	 */
	private static BlockingQueue<ReloadEvent> reloadsOf(IteEventSource service) {
		BlockingQueue<ReloadEvent> reloads = new LinkedBlockingQueue<ReloadEvent>();
		service.addEventListener(new IteEventListener() {
			@Override
			public void handleEvent(IteEvent event) {
				if (event instanceof ReloadEvent) {
					reloads.add((ReloadEvent) event);
				}
			}
		});
		return reloads;
	}
}

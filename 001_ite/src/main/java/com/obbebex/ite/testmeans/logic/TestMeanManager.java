package com.obbebex.ite.testmeans.logic;

import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.common.util.progress.ProgressHelper;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.impl.async.AbstractImmediateAsyncManager;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.server.api.TestMeanController;
import com.obbebex.ite.testmeans.server.api.TestMeanTransferable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds the test means of one project, one {@link TestMeanAdapter} per test mean, as read from the
 * project's server. Changes go to the server at once and the adapter takes the state the server
 * returns. Registered with the async cache service once used, it reads the server's list again
 * periodically (see {@link AbstractImmediateAsyncManager}) and reports what others changed as
 * reload events.
 */
public class TestMeanManager extends AbstractImmediateAsyncManager {

	private final TestMeanServiceImpl service;
	private final EventSourceSupport eventSupport;

	/** The test means by id, in the order the server lists them; guarded by its own monitor. */
	private final Map<Long, TestMeanAdapter> adapters = new LinkedHashMap<Long, TestMeanAdapter>();

	public TestMeanManager(TestMeanServiceImpl service, ServiceLookup serviceLookup, EventSourceSupport eventSupport,
			Project project) {
		super(serviceLookup, project);
		this.service = service;
		this.eventSupport = eventSupport;
	}

	private TestMeanController getController() {
		return controllerAccess.getSafeController(TestMeanController.class);
	}

	private void fireEvent(IteEvent event) {
		eventSupport.fireEvent(event);
	}

	/**
	 * @return all test means of the project.
	 */
	protected List<TestMeanAdapter> getTestMeans() {
		checkInitialized();
		synchronized (adapters) {
			return new ArrayList<TestMeanAdapter>(adapters.values());
		}
	}

	/**
	 * @return the test mean with this id, or null.
	 */
	protected TestMeanAdapter getTestMean(Long id) {
		checkInitialized();
		synchronized (adapters) {
			return adapters.get(id);
		}
	}

	/**
	 * @param parentId
	 *            the id of the parent, null for the root test means
	 */
	protected List<TestMeanAdapter> getChildren(Long parentId) {
		List<TestMeanAdapter> children = new ArrayList<TestMeanAdapter>();
		for (TestMeanAdapter testMean : getTestMeans()) {
			if (Objects.equals(testMean.getParentId(), parentId)) {
				children.add(testMean);
			}
		}
		return children;
	}

	protected TestMeanAdapter createTestMean(String name) {
		checkInitialized();
		TestMeanAdapter testMean = new TestMeanAdapter(this, getController().createTestMean(projectId, name));
		synchronized (adapters) {
			adapters.put(testMean.getId(), testMean);
		}
		fireEvent(EventFactory.createObjectCreatedEvent(testMean));
		return testMean;
	}

	/**
	 * Sends all values of the test mean to the server and fires a property change of the named
	 * property.
	 */
	protected void update(TestMeanAdapter testMean, String name, String alias, int number, String description,
			Long parentId, String propertyName, Object value) {
		testMean.setTransferable(
				getController().updateTestMean(testMean.getId(), name, alias, number, description, parentId));
		fireEvent(EventFactory.createPropertyChangeEvent(testMean, propertyName, value));
	}

	/**
	 * Moves the test mean under the parent (null: to the root).
	 *
	 * @throws MissingRightException
	 *             if the user lacks the test mean manager role
	 * @throws IllegalArgumentException
	 *             if the parent is a test mean of another project, the test mean itself or one of
	 *             its descendants
	 */
	protected void move(TestMeanAdapter testMean, TestMean parent) throws MissingRightException {
		service.checkRights(project);
		Long parentId = null;
		if (parent != null) {
			if (!(parent instanceof TestMeanAdapter) || ((TestMeanAdapter) parent).getManager() != this) {
				throw new IllegalArgumentException("The parent test mean belongs to another project.");
			}
			for (TestMean ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
				if (ancestor == testMean) {
					throw new IllegalArgumentException("A test mean cannot be moved under itself or its own child.");
				}
			}
			parentId = ((TestMeanAdapter) parent).getId();
		}
		update(testMean, testMean.getName(), testMean.getAlias(), testMean.getNumber(), testMean.getDescription(),
				parentId, "parentMean", parent);
	}

	/**
	 * Deletes the test mean on the server; its children take its parent.
	 */
	protected void deleteTestMean(TestMeanAdapter testMean) {
		getController().deleteTestMean(testMean.getId());
		List<? extends TestMeanTransferable> transferables = getController().getTestMeans(projectId);
		synchronized (adapters) {
			adapters.remove(testMean.getId());
			for (TestMeanTransferable transferable : transferables) {
				TestMeanAdapter other = adapters.get(transferable.getId());
				if (other != null) {
					other.setTransferable(transferable);
				}
			}
		}
		fireEvent(EventFactory.createObjectDeletedEvent(testMean));
	}

	@Override
	public String getElementName() {
		return "Test Mean";
	}

	@Override
	public Class<?> getElementClass() {
		return TestMean.class;
	}

	@Override
	protected void initializeData(ProgressCallback callback) {
		ProgressHelper progress = new ProgressHelper(callback, getElementName(), 2);
		List<? extends TestMeanTransferable> transferables = getController().getTestMeans(projectId);
		progress.increment();
		synchronized (adapters) {
			adapters.clear();
			for (TestMeanTransferable transferable : transferables) {
				adapters.put(transferable.getId(), new TestMeanAdapter(this, transferable));
			}
		}
		progress.finish();
	}

	/**
	 * Takes the server's list: a test mean changed on the server (a later modification date) takes
	 * the new values, new ones are added, missing ones removed; each fires a reload event.
	 */
	@Override
	protected void reloadData(ProgressCallback callback, SynchronizeTimestamp timestamp) {
		ProgressHelper progress = new ProgressHelper(callback, getElementName(), 2);
		List<? extends TestMeanTransferable> transferables = getController().getTestMeans(projectId);
		progress.increment();
		List<IteEvent> events = new ArrayList<IteEvent>();
		synchronized (adapters) {
			Set<Long> removedIds = new HashSet<Long>(adapters.keySet());
			for (TestMeanTransferable transferable : transferables) {
				removedIds.remove(transferable.getId());
				TestMeanAdapter testMean = adapters.get(transferable.getId());
				if (testMean == null) {
					testMean = new TestMeanAdapter(this, transferable);
					adapters.put(transferable.getId(), testMean);
					events.add(EventFactory.createReloadEvent(TestMean.class, ReloadEvent.ReloadType.NEW, testMean, false));
				}
				else if (transferable.getModificationDate() > testMean.getTransferable().getModificationDate()) {
					testMean.setTransferable(transferable);
					events.add(EventFactory.createReloadEvent(TestMean.class, ReloadEvent.ReloadType.UPDATE, testMean, false));
				}
			}
			for (Long id : removedIds) {
				TestMeanAdapter testMean = adapters.remove(id);
				events.add(EventFactory.createReloadEvent(TestMean.class, ReloadEvent.ReloadType.DELETE, testMean, false));
			}
		}
		for (IteEvent event : events) {
			fireEvent(event);
		}
		progress.finish();
	}
}

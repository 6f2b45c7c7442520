/*
 * Stand-in for the ITE server: the controller of test means.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.embedded.server.Records.Stamp;
import com.obbebex.ite.embedded.server.Records.StampedRecord;
import com.obbebex.ite.testmeans.server.api.TestMeanController;
import com.obbebex.ite.testmeans.server.api.TestMeanTransferable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps the test means of the projects, a tree per project through the parent ids.
 */
final class TestMeanControllerImpl extends StoreController implements TestMeanController {

	/** Class name of a test mean in history entries. */
	static final String TEST_MEAN_CLASS = "TestMean";

	/**
	 * A test mean.
	 */
	static final class TestMeanRecord extends StampedRecord implements TestMeanTransferable {

		private static final long serialVersionUID = 1L;

		private final long projectId;
		private final Long parentId;
		private final String name;
		private final String alias;
		private final int number;

		TestMeanRecord(long id, long projectId, Long parentId, String name, String alias, int number,
				String description, Stamp stamp) {
			super(id, description, stamp);
			this.projectId = projectId;
			this.parentId = parentId;
			this.name = name;
			this.alias = alias;
			this.number = number;
		}

		TestMeanRecord update(String newName, String newAlias, int newNumber, String newDescription, Long newParentId,
				String user) {
			return new TestMeanRecord(getId(), projectId, newParentId, newName, newAlias, newNumber, newDescription,
					getStamp().modified(user));
		}

		@Override
		public long getProjectId() {
			return projectId;
		}

		@Override
		public Long getParentId() {
			return parentId;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getAlias() {
			return alias;
		}

		@Override
		public int getNumber() {
			return number;
		}
	}

	TestMeanControllerImpl(File folder, UserContext context) {
		super(folder, context);
	}

	@Override
	public boolean isUserTestMeanManager() {
		return getContext().hasRight(ServerSettings.RIGHT_MODIFY_TEST_MEANS);
	}

	@Override
	public List<? extends TestMeanTransferable> getTestMeans(long projectId) {
		Store store = store();
		synchronized (store) {
			List<TestMeanTransferable> result = new ArrayList<TestMeanTransferable>();
			for (TestMeanRecord testMean : store.getData().testMeans().values()) {
				if (testMean.getProjectId() == projectId) {
					result.add(testMean);
				}
			}
			return result;
		}
	}

	@Override
	public TestMeanTransferable createTestMean(long projectId, String name) {
		Store store = store();
		synchronized (store) {
			getProject(store, projectId);
			int number = 0;
			for (TestMeanRecord other : store.getData().testMeans().values()) {
				if (other.getProjectId() == projectId) {
					number = Math.max(number, other.getNumber());
				}
			}
			long id = store.nextId();
			TestMeanRecord testMean = new TestMeanRecord(id, projectId, null, name, null, number + 1, null,
					Stamp.created(user()));
			store.getData().testMeans().put(id, testMean);
			store.addHistory(projectId, user(), "Test mean '" + name + "' created", ref(TEST_MEAN_CLASS, id));
			store.save();
			return testMean;
		}
	}

	@Override
	public TestMeanTransferable updateTestMean(long testMeanId, String name, String alias, int number,
			String description, Long parentId) {
		Store store = store();
		synchronized (store) {
			Map<Long, TestMeanRecord> testMeans = store.getData().testMeans();
			TestMeanRecord old = getTestMean(testMeans, testMeanId);
			if (parentId != null) {
				getTestMean(testMeans, parentId.longValue());
			}
			TestMeanRecord testMean = old.update(name, alias, number, description, parentId, user());
			testMeans.put(testMeanId, testMean);
			String change = Objects.equals(old.getParentId(), parentId) ? "' changed" : "' moved";
			store.addHistory(old.getProjectId(), user(), "Test mean '" + name + change, ref(TEST_MEAN_CLASS, testMeanId));
			store.save();
			return testMean;
		}
	}

	@Override
	public void deleteTestMean(long testMeanId) {
		Store store = store();
		synchronized (store) {
			Map<Long, TestMeanRecord> testMeans = store.getData().testMeans();
			TestMeanRecord testMean = getTestMean(testMeans, testMeanId);
			testMeans.remove(testMeanId);
			for (TestMeanRecord child : new ArrayList<TestMeanRecord>(testMeans.values())) {
				if (child.getParentId() != null && child.getParentId().longValue() == testMeanId) {
					testMeans.put(child.getId(), child.update(child.getName(), child.getAlias(), child.getNumber(),
							child.getDescription(), testMean.getParentId(), user()));
				}
			}
			store.addHistory(testMean.getProjectId(), user(), "Test mean '" + testMean.getName() + "' deleted",
					ref(TEST_MEAN_CLASS, testMeanId));
			store.save();
		}
	}

	@Override
	public void deleteTestMeansInProject(long projectId) {
		Store store = store();
		synchronized (store) {
			Iterator<TestMeanRecord> testMeans = store.getData().testMeans().values().iterator();
			while (testMeans.hasNext()) {
				if (testMeans.next().getProjectId() == projectId) {
					testMeans.remove();
				}
			}
			store.addHistory(projectId, user(), "Test means of the project deleted", ref(PROJECT_CLASS, projectId));
			store.save();
		}
	}

	private static TestMeanRecord getTestMean(Map<Long, TestMeanRecord> testMeans, long testMeanId) {
		TestMeanRecord testMean = testMeans.get(testMeanId);
		if (testMean == null) {
			throw missing("test mean", testMeanId);
		}
		return testMean;
	}
}

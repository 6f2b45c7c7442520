/*
 * Wraps the last server state of one test mean. Each setter reads that state once, passes its
 * other values with the new one to the manager, and the manager swaps in the server's reply.
 * Parent and children are looked up by id through the manager's map on each call.
 */
package com.obbebex.ite.testmeans.logic;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.server.api.TestMeanTransferable;

import java.util.List;

/**
 * A test mean of a project: the state its server last returned. Each setter sends the change to
 * the server at once through the {@link TestMeanManager} of the project, which fires a property
 * change named after the property ("name", "alias", "number", "description", "parentMean").
 */
public class TestMeanAdapter implements TestMean {

	private final TestMeanManager manager;

	/**
	 * Volatile because the manager replaces this state from update, delete and periodic reload,
	 * possibly on another thread.
	 */
	private volatile TestMeanTransferable transferable;

	protected TestMeanAdapter(TestMeanManager manager, TestMeanTransferable transferable) {
		this.manager = manager;
		this.transferable = transferable;
	}

	protected TestMeanManager getManager() {
		return manager;
	}

	protected TestMeanTransferable getTransferable() {
		return transferable;
	}

	protected void setTransferable(TestMeanTransferable transferable) {
		this.transferable = transferable;
	}

	protected long getId() {
		return transferable.getId();
	}

	protected Long getParentId() {
		return transferable.getParentId();
	}

	protected String getDescription() {
		return transferable.getDescription();
	}

	@Override
	public String getName() {
		return transferable.getName();
	}

	@Override
	public void setName(String name) {
		// Reading the field once keeps all five values from the same snapshot even if a reload
		// replaces it during the call.
		TestMeanTransferable t = transferable;
		manager.update(this, name, t.getAlias(), t.getNumber(), t.getDescription(), t.getParentId(), "name", name);
	}

	@Override
	public String getAlias() {
		return transferable.getAlias();
	}

	@Override
	public void setAlias(String alias) {
		TestMeanTransferable t = transferable;
		manager.update(this, t.getName(), alias, t.getNumber(), t.getDescription(), t.getParentId(), "alias", alias);
	}

	@Override
	public int getNumber() {
		return transferable.getNumber();
	}

	@Override
	public void setNumber(int number) {
		TestMeanTransferable t = transferable;
		// Boxed because the property change event carries its value as an Object.
		manager.update(this, t.getName(), t.getAlias(), number, t.getDescription(), t.getParentId(), "number",
				Integer.valueOf(number));
	}

	@Override
	public void setDescription(String description) {
		TestMeanTransferable t = transferable;
		manager.update(this, t.getName(), t.getAlias(), t.getNumber(), description, t.getParentId(), "description",
				description);
	}

	@Override
	public void setParentMean(TestMean parent) throws MissingRightException {
		// Unlike the other setters, the move checks the manager role and rejects a parent that
		// would create a cycle.
		manager.move(this, parent);
	}

	@Override
	public List<? extends TestMean> getChilds() {
		// Filters every test mean of the project by parent id on each call, so hasChilds and
		// isLeaf also cost a full scan.
		return manager.getChildren(Long.valueOf(getId()));
	}

	@Override
	public TestMean getParent() {
		Long parentId = getParentId();
		// A parent id that is missing from the manager's map also yields null.
		return parentId == null ? null : manager.getTestMean(parentId);
	}

	@Override
	public boolean hasChilds() {
		return !getChilds().isEmpty();
	}

	@Override
	public boolean isLeaf() {
		return !hasChilds();
	}
}

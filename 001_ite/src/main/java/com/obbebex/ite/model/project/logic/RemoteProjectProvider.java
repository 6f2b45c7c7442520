package com.obbebex.ite.model.project.logic;

import com.obbebex.ite.attribute.server.api.AttributeController;
import com.obbebex.ite.common.util.FastReloadHelper;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.server.logic.ServerControllerAccess;
import com.obbebex.ite.project.server.api.ProjectController;
import com.obbebex.ite.project.server.api.ServerProject;
import com.obbebex.ite.util.LogHelper;

import java.rmi.AccessException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;

import org.omg.CORBA.NO_PERMISSION;
import org.slf4j.Logger;

/**
 * Helper class to provide access to the project server.
 */
public class RemoteProjectProvider {

	private static final Logger logger = LogHelper.getLogger();

	/**
	 * Time in ms during which getProject answers from the local maps without asking the server.
	 * For example, a value stored at 10000 is returned until 11999.
	 */
	private static final long WAIT_TIME = 2000L;

	private final ServiceLookup serviceLookup;

	private FastReloadHelper<Boolean> hasUserProjectManagerRole;

	/**
	 * Project id to the time in ms when its entry in transferableMap was last written.
	 */
	private final Map<Long, Long> timestampMap;

	/**
	 * Project id to the last known server state. Holds null after delete, so a present key can
	 * still map to null.
	 */
	private final Map<Long, ServerProject> transferableMap;

	/**
	 * Creates a RemoteProjectProvider.
	 * 
	 * @param serviceLookup
	 *            The {@link ServiceLookup}.
	 */
	public RemoteProjectProvider(final ServiceLookup serviceLookup) {
		super();
		if (serviceLookup == null) {
			throw new IllegalArgumentException("Argument ServiceLookup is null.");
		}

		this.serviceLookup = serviceLookup;
		timestampMap = new HashMap<Long, Long>();
		transferableMap = new HashMap<Long, ServerProject>();
		// The manager role is reloaded with a 3600000 ms (one hour) interval. clear() does not
		// reset it.
		hasUserProjectManagerRole = createUserRoleHelper();
	}

	private FastReloadHelper<Boolean> createUserRoleHelper() {
		final FastReloadHelper.ReloadCallback<Boolean> callback = new FastReloadHelper.ReloadCallback<Boolean>() {
			@Override
			public Boolean loadValue() {
				// With no project controller the role reads as FALSE, so a missing connection
				// means no manager rights.
				final ProjectController projectController = getProjectController();
				if (projectController != null) {
					return Boolean.valueOf(projectController.isUserAllowedToModifyProjects());
				}
				return Boolean.FALSE;
			}
		};
		return new FastReloadHelper<Boolean>(callback, 3600000L);
	}

	/**
	 * Returns the project controller if existent.
	 * 
	 * @return Returns the project controller. {@code null} if non-existent.
	 */
	protected ProjectController getProjectController() {
		final ServerControllerAccess controllerAccess = serviceLookup.getService(ServerControllerAccess.class);
		if (controllerAccess != null) {
			return controllerAccess.getSafeController(ProjectController.class);
		}
		return null;
	}

	/**
	 * Sets the name for the given project.
	 * 
	 * @param projectId
	 *            The project id.
	 * @param name
	 *            The name.
	 * @return Returns a transferable representation of the project on the
	 *         server.
	 * @throws MissingRightException
	 *             Thrown if missing the right for this action.
	 */
	public ServerProject setName(final long projectId, final String name) throws MissingRightException {
		try {
			final ProjectController projectController = getProjectController();
			if (projectController != null) {
				final ServerProject trans = projectController.setProjectName(projectId, name);
				// Caching the result lets a getProject call within WAIT_TIME return it without
				// another server round trip.
				storeTransferable(trans);
				return trans;
			}
			// Thrown inside the try, so handleServerException logs it and it is rethrown as an
			// unexpected error.
			throw new IllegalStateException("Missing server connection.");
		} catch (final RuntimeException e) {
			throw handleServerException(e);
		}
	}

	/**
	 * Keyed by the id of the returned object, not by the id the caller asked for.
	 */
	private void storeTransferable(final ServerProject trans) {
		final Long now = System.currentTimeMillis();
		final Long id = trans.getId();
		timestampMap.put(id, now);
		transferableMap.put(id, trans);
	}

	/**
	 * Sets the description for the given project.
	 * 
	 * @param projectId
	 *            The project id.
	 * @param description
	 *            The description.
	 * @return Returns a transferable representation of the project on the
	 *         server.
	 * @throws MissingRightException
	 *             Thrown if missing the right for this action.
	 */
	public ServerProject setDescription(final long projectId, final String description) throws MissingRightException {
		try {
			final ProjectController projectController = getProjectController();
			if (projectController != null) {
				final ServerProject trans = projectController.setProjectDescription(projectId, description);
				storeTransferable(trans);
				return trans;
			}
			throw new IllegalStateException("Missing server connection.");
		} catch (final RuntimeException e) {
			throw handleServerException(e);
		}
	}

	private RuntimeException handleUnexpectedServerException(final RuntimeException e) {
		logger.error("", e);
		return e;
	}

	/**
	 * Either throws MissingRightException or returns the exception. Callers write "throw
	 * handleServerException(e)" so the compiler sees every path end.
	 */
	private RuntimeException handleServerException(final RuntimeException e) throws MissingRightException {
		if (isMissingRightException(e)) {
			final MissingRightException missingRightException = new MissingRightException(301);
			logger.error("", missingRightException);
			throw missingRightException;
		}
		return handleUnexpectedServerException(e);
	}

	/**
	 * Only this exact chain counts as a missing right: EJBException, caused by AccessException,
	 * caused by NO_PERMISSION. Any other shape is handled as unexpected.
	 */
	private boolean isMissingRightException(final RuntimeException e) {
		boolean result = false;
		if (e instanceof EJBException) {
			final EJBException ejbException = (EJBException) e;

			final Exception cause = ejbException.getCausedByException();
			if (cause instanceof AccessException) {

				final Throwable accessCause = cause.getCause();

				if (accessCause instanceof NO_PERMISSION) {
					result = true;
				}
			}

		}
		return result;
	}

	/**
	 * Deletes the project with the given id.
	 * 
	 * @param projectId
	 *            The in-application project id.
	 * @throws MissingRightException
	 *             Thrown if missing the right for this action.
	 */
	public void delete(final long projectId) throws MissingRightException {
		try {
			// Attribute data is removed before the project itself. A missing controller silently
			// skips its step.
			final AttributeController attributeController = getAttributeController();
			if (attributeController != null) {
				attributeController.deleteProject(projectId);
			}

			final ProjectController projectController = getProjectController();
			if (projectController != null) {
				projectController.deleteProject(projectId);
			}
			// Caching null with a fresh timestamp makes getProject return null for WAIT_TIME
			// instead of fetching the deleted project again.
			timestampMap.put(projectId, System.currentTimeMillis());
			transferableMap.put(projectId, null);
		} catch (final RuntimeException e) {
			throw handleServerException(e);
		}
	}

	/**
	 * Returns the attribute controller if existent.
	 * 
	 * @return Returns the attribute controller. {@code null} if non-existent.
	 */
	private AttributeController getAttributeController() {
		final ServerControllerAccess controllerAccess = serviceLookup.getService(ServerControllerAccess.class);
		if (controllerAccess != null) {
			return controllerAccess.getSafeController(AttributeController.class);
		}
		return null;
	}

	/**
	 * Creates a project on the server.
	 * 
	 * @param projectType
	 *            The project type.
	 * @param projectName
	 *            The project name.
	 * @return Returns a transferable representation of the project on the
	 *         server.
	 * @throws MissingRightException
	 *             Thrown if missing the right for this action.
	 */
	public ServerProject createProject(final String projectType, final String projectName) throws MissingRightException {
		try {
			final ProjectController projectController = getProjectController();
			if (projectController != null) {
				// The controller takes the name first and the type second, the reverse of this
				// method's parameters.
				final ServerProject trans = projectController.createProject(projectName, projectType);
				storeTransferable(trans);
				return trans;
			}
			throw new IllegalStateException("Missing server connection.");
		} catch (final RuntimeException e) {
			throw handleServerException(e);
		}
	}

	/**
	 * Returns the project with the given id. If non existent {@code null} will
	 * be returned.
	 * 
	 * @param id
	 *            The project id.
	 * @return Returns the project or {@code null} if non existent.
	 */
	public ServerProject getProject(final long id) {
		final Long lastTimestamp = timestampMap.get(id);
		// A hit also covers a cached null, which is what marks a recently deleted project.
		if (lastTimestamp != null && System.currentTimeMillis() < lastTimestamp + WAIT_TIME) {
			return transferableMap.get(id);
		}
		final ProjectController projectController = getProjectController();
		if (projectController != null) {
			final ServerProject trans = projectController.getProject(id);
			// A null from the server is not cached, so the next call asks the server again.
			if (trans != null) {
				transferableMap.put(id, trans);
				timestampMap.put(id, System.currentTimeMillis());
				return trans;
			}

		}
		return null;
	}

	/**
	 * Return a list of all projects.
	 * 
	 * @return Returns all projects.
	 */
	public List<? extends ServerProject> getProjects() {
		try {
			final ProjectController projectController = getProjectController();
			if (projectController != null) {
				final List<? extends ServerProject> list = projectController.getProjects();
				for (final ServerProject trans : list) {
					storeTransferable(trans);
				}
				return list;
			}
			// Without a controller this returns an empty list, while the setters throw instead.
			return Collections.emptyList();
		} catch (final RuntimeException e) {
			// Missing rights are not translated here. Every exception is logged and rethrown as it
			// is.
			throw handleUnexpectedServerException(e);
		}
	}

	/**
	 * Returns if the user has the role project manager.
	 * 
	 * @return Returns {@code true} if user has the role. {@code false}
	 *         otherwise.
	 */
	public boolean hasUserProjectManagerRole() {
		return hasUserProjectManagerRole.getValue();
	}

	/**
	 * Clears all data.
	 */
	public void clear() {
		timestampMap.clear();
		transferableMap.clear();
	}
}

/*
 * Stand-in for the ITE server: the controllers of the elements the client only reads and versions
 * (procedures, test runs and their results, TRM server configurations, campaigns).
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.campaign.server.api.CampaignController;
import com.obbebex.ite.campaign.server.api.CampaignTransferable;
import com.obbebex.ite.execution.server.api.EvaluationResultController;
import com.obbebex.ite.execution.server.api.EvaluationResultTransferable;
import com.obbebex.ite.execution.server.api.TestRunController;
import com.obbebex.ite.execution.server.api.TestRunTransferable;
import com.obbebex.ite.procedure.server.api.ProcedureController;
import com.obbebex.ite.procedure.server.api.ProcedureTransferable;
import com.obbebex.ite.rig.server.api.RigExecutionResultController;
import com.obbebex.ite.rig.server.api.RigExecutionResultTransferable;
import com.obbebex.ite.trm4.server.api.TrmExecutionResultController;
import com.obbebex.ite.trm4.server.api.TrmExecutionResultTransferable;
import com.obbebex.ite.trm4.server.api.TrmServerConfigurationController;
import com.obbebex.ite.trm4.server.api.TrmServerConfigurationTransferable;
import com.obbebex.ite.versioning.server.api.ElementController;
import com.obbebex.ite.versioning.server.api.ElementTransferable;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Keeps the versions of the elements of one kind in the store under the kind's name, each element
 * as a document without parts; changes need the kind's right. The kinds differ only in their
 * controller interface and transferable class, so {@link #putAll} serves each controller interface
 * by a proxy that hands its calls to an instance of this class.
 *
 * @param <T>
 *            the transferable of the kind
 * @param <C>
 *            the content of a version
 */
final class ElementControllerImpl<T extends ElementTransferable<C>, C extends Serializable> extends
		AbstractDocumentController<T, C> implements ElementController<T, C> {

	/**
	 * Makes the transferable of a new version.
	 */
	interface VersionFactory<T, C> {

		T create(long elementId, VersionMetaData metaData, C content);
	}

	private final VersionFactory<T, C> factory;

	private ElementControllerImpl(File folder, UserContext context, String name, String right,
			VersionFactory<T, C> factory) {
		super(folder, context, name, right);
		this.factory = factory;
	}

	/**
	 * Puts the controller of each kind into the map, by its controller interface.
	 */
	static void putAll(Map<Class<?>, Object> controllers, File folder, UserContext context) {
		put(controllers, ProcedureController.class, folder, context, "procedure",
				ServerSettings.RIGHT_MODIFY_PROCEDURES, ProcedureTransferable::new);
		put(controllers, TestRunController.class, folder, context, "testRun", ServerSettings.RIGHT_MODIFY_TEST_RUNS,
				TestRunTransferable::new);
		put(controllers, EvaluationResultController.class, folder, context, "evaluationResult",
				ServerSettings.RIGHT_MODIFY_TEST_RUNS, EvaluationResultTransferable::new);
		put(controllers, TrmExecutionResultController.class, folder, context, "trmExecutionResult",
				ServerSettings.RIGHT_MODIFY_TEST_RUNS, TrmExecutionResultTransferable::new);
		put(controllers, TrmServerConfigurationController.class, folder, context, "trmServerConfiguration",
				ServerSettings.RIGHT_MODIFY_TEST_RUNS, TrmServerConfigurationTransferable::new);
		put(controllers, RigExecutionResultController.class, folder, context, "rigExecutionResult",
				ServerSettings.RIGHT_MODIFY_TEST_RUNS, RigExecutionResultTransferable::new);
		put(controllers, CampaignController.class, folder, context, "campaign", ServerSettings.RIGHT_MODIFY_TEST_RUNS,
				CampaignTransferable::new);
	}

	private static <I extends ElementController<T, C>, T extends ElementTransferable<C>, C extends Serializable>
			void put(Map<Class<?>, Object> controllers, Class<I> controllerInterface, File folder, UserContext context,
			String name, String right, VersionFactory<T, C> factory) {
		ElementControllerImpl<T, C> controller = new ElementControllerImpl<T, C>(folder, context, name, right, factory);
		controllers.put(controllerInterface, Proxy.newProxyInstance(controllerInterface.getClassLoader(),
				new Class<?>[] { controllerInterface }, (proxy, method, args) -> {
					try {
						return method.invoke(controller, args);
					}
					catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
	}

	@Override
	T createVersion(long elementId, long documentElementId, VersionMetaData metaData, C content) {
		return factory.create(elementId, metaData, content);
	}

	@Override
	boolean isDocument(C content) {
		return true;
	}

	@Override
	public boolean isUserManager() {
		return super.isUserManager();
	}

	@Override
	public T commitElement(long projectId, long elementId, C content, String comment, boolean major) {
		return commitElement(projectId, 0, elementId, content, comment, major);
	}
}

/*
 * Stand-in for the ITE server: the controllers of the stand-in server for one data folder and user.
 */
package com.obbebex.ite.embedded.server;

import com.obbebex.ite.attribute.server.api.AttributeController;
import com.obbebex.ite.attribute.server.api.AttributeSetController;
import com.obbebex.ite.common.server.api.AbstractFileController;
import com.obbebex.ite.common.server.api.BlobController;
import com.obbebex.ite.history.server.api.HistoryController;
import com.obbebex.ite.note.server.api.NoteController;
import com.obbebex.ite.project.server.api.ProjectController;
import com.obbebex.ite.project.server.api.ServerController;
import com.obbebex.ite.user.server.api.UserController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance of each controller interface the stand-in server serves, working on the store of
 * one folder for one user. Local projects and the server login use the same controllers.
 */
final class ControllerSet {

	private final Map<Class<?>, Object> controllers = new HashMap<Class<?>, Object>();

	ControllerSet(File folder, UserContext context, String versionNumber) {
		controllers.put(ServerController.class, new ServerControllerImpl(versionNumber));
		controllers.put(ProjectController.class, new ProjectControllerImpl(folder, context));
		controllers.put(AttributeController.class, new AttributeControllerImpl(folder, context));
		controllers.put(AttributeSetController.class, new AttributeSetControllerImpl(folder, context));
		controllers.put(BlobController.class, new BlobControllerImpl(folder, context));
		controllers.put(AbstractFileController.class, new FileControllerImpl(folder, context));
		controllers.put(NoteController.class, new NoteControllerImpl(folder, context));
		controllers.put(HistoryController.class, new HistoryControllerImpl(folder, context));
		controllers.put(UserController.class, new UserControllerImpl(context));
		controllers.put(com.obbebex.ite.testmeans.server.api.TestMeanController.class, new TestMeanControllerImpl(folder, context));
		controllers.put(com.obbebex.ite.reporting.server.api.ReportController.class, new ReportControllerImpl(folder, context));
		controllers.put(com.obbebex.ite.requirement.server.api.RequirementController.class, new RequirementControllerImpl(folder, context));
		controllers.put(com.obbebex.ite.testdefinition.server.api.TestDefinitionController.class, new TestDefinitionControllerImpl(folder, context));
		controllers.put(com.obbebex.ite.testdefinition.server.api.InitialConditionDefaultSetController.class, new InitialConditionDefaultSetControllerImpl(folder, context));
		controllers.put(com.obbebex.ite.validationmatrix.server.api.ValidationMatrixController.class, new ValidationMatrixControllerImpl(folder, context));
		ElementControllerImpl.putAll(controllers, folder, context);
	}

	/**
	 * @return the controller, or null if the stand-in server serves no controller of this type.
	 */
	<T> T get(Class<T> controllerClass) {
		return controllerClass.cast(controllers.get(controllerClass));
	}
}

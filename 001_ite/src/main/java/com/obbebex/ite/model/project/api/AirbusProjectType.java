package com.obbebex.ite.model.project.api;

/**
 * The project type of Airbus projects. There is one shared instance; the Activator registers it
 * with the ProjectTypeService under the id "com.obbebex.ite.projecttype.airbus".
 */
public final class AirbusProjectType implements ProjectType {

	private static final String TYPE_NAME = "Airbus Project";

	private static final AirbusProjectType instance = new AirbusProjectType();

	private AirbusProjectType() {
	}

	public static AirbusProjectType getInstance() {
		return instance;
	}

	public String getTypeName() {
		return TYPE_NAME;
	}

	public boolean isSupported() {
		return true;
	}

}

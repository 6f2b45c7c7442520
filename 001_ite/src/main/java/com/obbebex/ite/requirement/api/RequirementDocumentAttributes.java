package com.obbebex.ite.requirement.api;

/**
 * Attribute name constants used on requirement documents and their requirements.
 */
public class RequirementDocumentAttributes {

	/**
	 * Name of the attribute that marks a requirement as relevant for the evaluation.
	 */
	public static final String ENABLE_EVALUATION = "evaluation relevant";

	/**
	 * Name of the attribute that switches the suspicious link calculation on for a requirement.
	 */
	public static final String ENABLE_SUSPICIOUS_CALCULATION = "suspicious calculation";

}

package com.obbebex.ite.requirement.api;

/**
 * The links of a {@link Requirement} to the test means that verify it
 * ({@link Requirement#getTestMeanLinking()}).
 */
public interface RequirementTestMeanLinking {

}

package com.obbebex.ite.reporting.api;

/**
 * A report of a project. {@link QTPReport}, {@link QTRReport} and {@link SQTDReport} are its
 * kinds.
 */
public interface TechInfReport {

}

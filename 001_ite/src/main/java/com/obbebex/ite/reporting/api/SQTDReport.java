package com.obbebex.ite.reporting.api;

/**
 * An SQTD report, one kind of {@link TechInfReport}.
 */
public interface SQTDReport extends TechInfReport {

}

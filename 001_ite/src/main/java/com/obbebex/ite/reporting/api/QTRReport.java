package com.obbebex.ite.reporting.api;

/**
 * A QTR report, one kind of {@link TechInfReport}.
 */
public interface QTRReport extends TechInfReport {

}

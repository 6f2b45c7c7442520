package com.obbebex.ite.reporting.api;

/**
 * A QTP report, one kind of {@link TechInfReport}.
 */
public interface QTPReport extends TechInfReport {

}

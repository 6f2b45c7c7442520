package com.obbebex.ite.trm4.api;

/**
 * The configuration of a TRM server of a project, the element of one of the
 * {@link TrmService}'s async managers.
 */
public interface TrmServerConfiguration {

}

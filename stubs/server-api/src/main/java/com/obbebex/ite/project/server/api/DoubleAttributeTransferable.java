/*
 * Stand-in for the ITE server's API: the transferable of a project attribute with a Double value.
 */
package com.obbebex.ite.project.server.api;

/**
 * A project attribute holding a Double value.
 */
public interface DoubleAttributeTransferable extends ProjectAttribute {

	Double getValue();
}

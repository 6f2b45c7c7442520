/*
 * Stand-in for the ITE server's API: the transferable of a project attribute with a Long value.
 */
package com.obbebex.ite.project.server.api;

/**
 * A project attribute holding a Long value.
 */
public interface LongAttributeTransferable extends ProjectAttribute {

	Long getValue();
}

/*
 * Stand-in for the ITE server's API: the transferable of a project attribute with a String value.
 */
package com.obbebex.ite.project.server.api;

/**
 * A project attribute holding a String value.
 */
public interface StringAttributeTransferable extends ProjectAttribute {

	String getValue();
}

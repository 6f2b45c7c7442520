/*
 * Stand-in for the ITE server's API: the transferable of a generic attribute with a String value.
 */
package com.obbebex.ite.attribute.server.api;

/**
 * A generic attribute holding a String value.
 */
public interface StringAttributeTransferable extends AttributeTransferable {

	String getValue();
}

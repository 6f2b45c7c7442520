/*
 * Stand-in for the ITE server's API: the transferable of a generic attribute with a Double value.
 */
package com.obbebex.ite.attribute.server.api;

/**
 * A generic attribute holding a Double value.
 */
public interface DoubleAttributeTransferable extends AttributeTransferable {

	Double getValue();
}

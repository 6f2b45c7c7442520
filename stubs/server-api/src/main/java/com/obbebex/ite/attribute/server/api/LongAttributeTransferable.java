/*
 * Stand-in for the ITE server's API: the transferable of a generic attribute with a Long value.
 */
package com.obbebex.ite.attribute.server.api;

/**
 * A generic attribute holding a Long value.
 */
public interface LongAttributeTransferable extends AttributeTransferable {

	Long getValue();
}

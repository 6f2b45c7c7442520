package com.obbebex.ite.model.common.api.attributes;

/**
 * This interface provides the attribute Integer type.
 */
public interface IntegerAttribute extends Attribute {
}

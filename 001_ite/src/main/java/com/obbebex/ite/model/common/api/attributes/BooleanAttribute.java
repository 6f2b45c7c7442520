package com.obbebex.ite.model.common.api.attributes;

/**
 * This interface provides the attribute boolean type.
 */
public interface BooleanAttribute extends Attribute {

}

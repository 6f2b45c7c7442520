package com.obbebex.ite.model.common.api.attributes;

/**
 * This interface provides the attribute real type.
 */
public interface RealAttribute extends Attribute {
}

package com.obbebex.ite.model.common.api.attributes;

/**
 * This interface provides the attribute String type.
 */
public interface StringAttribute extends Attribute {

}

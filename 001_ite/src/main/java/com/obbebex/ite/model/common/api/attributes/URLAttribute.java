package com.obbebex.ite.model.common.api.attributes;

/**
 * This interface provides the attribute URL type.
 */
public interface URLAttribute extends Attribute {

}

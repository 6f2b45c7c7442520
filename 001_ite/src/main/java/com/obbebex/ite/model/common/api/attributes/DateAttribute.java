package com.obbebex.ite.model.common.api.attributes;

/**
 * This interface provides the attribute date type.
 */
public interface DateAttribute extends Attribute {
}

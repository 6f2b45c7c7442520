package com.obbebex.ite.model.common.api.attributes;

/**
 * This interface provides the attribute Folder type.
 */
public interface FolderAttribute extends Attribute {
}

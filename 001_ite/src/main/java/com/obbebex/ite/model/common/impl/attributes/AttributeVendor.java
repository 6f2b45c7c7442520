package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeType;

import java.util.List;

/**
 * Element that owns attributes. getProjectId selects the per-project manager in
 * AttributeServiceImpl. Parent and child links let vendors form a tree. The service notifies the
 * vendor on create and delete, and boolean attributes notify it on value change.
 */
public interface AttributeVendor {
	public long getProjectId();
	public long getElementId();
	public Class<?> getElementClass();
	
	/**
	 * Get parent vendor and is very useful for cases like folder requirement parent
	 * @return parent vendor if any
	 */
	public AttributeVendor getVendorParent();

	/**
	 * Get vendor children and is very useful for cases like folder requirement children
	 * @return list of all vendor children
	 */
	public List<AttributeVendor> getVendorChildren();
	
	/**
	 * Notify vendor about attribute change
	 * @param changeType - change type
	 * @param attributeType - type of the attribute which has been changed
	 * @param attributeName - attribute name
	 * @param oldValue - attribute old value
	 * @param newValue - attribute new value
	 */
	public void notifyAttributeChange(Attribute.AttributeChangeType changeType, AttributeType attributeType, String attributeName, Object oldValue, Object newValue);
}

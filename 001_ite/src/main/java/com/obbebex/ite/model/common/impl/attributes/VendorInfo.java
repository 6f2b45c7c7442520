/*
 * Identifies an element by its numeric id and its class name as text.
 */
package com.obbebex.ite.model.common.impl.attributes;

public interface VendorInfo 
{
	long getElementId();
	String getElementClass();
}

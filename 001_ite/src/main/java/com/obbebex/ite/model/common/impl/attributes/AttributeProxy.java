/*
 * Declares the operations over AttributeTransferable objects that an attribute source offers on
 * top of AttributeSetAttributeProxy. These cover creating, looking up by vendor and name,
 * updating, deleting, initial loading, history loading, timestamp-based synchronisation, and
 * listener registration for async updates.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.attribute.server.api.AttributeTransferable;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.attributes.Attribute;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AttributeProxy extends AttributeSetAttributeProxy {

	AttributeTransferable createAttribute(AttributeVendor av, Attribute attribute);

	AttributeTransferable getAttribute(VendorInfo vendorInfo, String name);

	List<AttributeTransferable> getAttributes(AttributeVendor av);

	Map<VendorInfo, Set<AttributeTransferable>> getAttributes();

	AttributeTransferable updateAttribute(long oldId, Attribute attribute);

	void deleteAttribute(long id);

	void initializeData(ProgressCallback pg);

	void loadCompleteHistoryIntoCache(ProgressCallback pg);

	/**
	 * Takes the earlier SynchronizeTimestamp plus a ProgressCallback and returns a
	 * SynchronizeTimestamp.
	 */
	SynchronizeTimestamp synchronize(ProgressCallback pg, SynchronizeTimestamp oldSynchTime);

	String getElementClassName(AttributeVendor av);

	/**
	 * Checks one name against the attributes of one vendor.
	 */
	boolean isAttributeNameAlreadyAssigned(VendorInfo vendorInfo, String name);
	
	void addListener(AsyncUpdateHandler e);
	
	void removeListener(AsyncUpdateHandler e);
}

package com.obbebex.ite.model.common.impl.attributeset;

import com.obbebex.ite.attribute.server.api.AttributeSetTransferable;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.impl.attributes.AttributeVendor;
import com.obbebex.ite.model.common.impl.attributes.VendorInfo;

import java.util.List;

/**
 * AttributeSet-Proxy for remote access and connection the model-objects.
 */
public interface AttributeSetProxy {

	/**
	 * Initialize data from server.
	 * @param progressCallback progress callback
	 */
	void initializeData(ProgressCallback progressCallback);
	
	/**
	 * Called from the manager's own history load, which passes its progress callback on unchanged.
	 */
	void loadCompleteHistoryIntoCache(ProgressCallback progressCallback);

	/**
	 * Synchronize this manager with new data from server.
	 * @param progressCallback progress callback
	 * @param timestamp timestamp
	 * @return Synchronize-Timestamp
	 */
	SynchronizeTimestamp synchronize(ProgressCallback progressCallback,
			SynchronizeTimestamp timestamp);

	/**
	 * Create a new Attribute-Set.
	 * @param name name
	 * @param description description
	 * @return new Attribute-Set
	 */
	AttributeSetTransferable createAttributeSet(String name, String description);

	/**
	 * Delete an Attribute-Set.
	 * @param id id of Attribute-Set
	 */
	void deleteAttributeSet(long id);

	/**
	 * Get Attribute-Sets with this name.
	 * @param name name
	 */
	List<? extends AttributeSetTransferable> getAttributeSet(String name);

	/**
	 * Update Attribute-Set with actual values.
	 * @param id id of Attribute-Set
	 * @param name name
	 * @param description description
	 */
	AttributeSetTransferable updateAttributeSet(long id, String name, String description);
	/**
	 * Get the ClassName of the Vendor.
	 * @param vendor Vendor
	 * @return Class-Name of Vendor.
	 */
	String getElementClassName(AttributeVendor vendor);
	/**
	 * Assign Attribute-Set to Vendor.
	 * @param vendorInfo Vendor of Attributes
	 * @param attributeSetId Attribute-Set
	 */
	void assignAttributeSet(VendorInfo vendorInfo, long attributeSetId);
	/**
	 * Deassign Attribute-Set to Vendor.
	 * @param vendorInfo Vendor
	 */
	void deassignAttributeSet(VendorInfo vendorInfo);
	/**
	 * Get all AttributeSets in attribute-set service.
	 * @return all AttributeSets
	 */
	List<AttributeSetTransferable> getAttributeSets();

	/**
	 * Listeners receive handleUpdates with the added, updated and removed local ids. The manager
	 * registers itself in its constructor.
	 */
	void addListener(AsyncUpdateHandler updateHandler);
	/**
	 * Undoes addListener for the same handler.
	 */
	void removeListener(AsyncUpdateHandler updateHandler);
}

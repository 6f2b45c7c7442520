/*
 * Keeps a client-side cache of attribute transferables for one project, filled from the attribute
 * controller and the attribute set controller. initializeData loads both lists into the cache.
 * reloadData fetches both again, compares them with the cache by id and modification date, applies
 * the differences and hands the added, updated and removed ids to each registered
 * AsyncUpdateHandler. The create, update and delete methods first call the matching server
 * controller and then apply its returned transferable, or the removal, to the cache. Every cache
 * access goes through getProxyCache, which runs checkInitialized and checkRunning first.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.attribute.server.api.AttributeController;
import com.obbebex.ite.attribute.server.api.AttributeSetController;
import com.obbebex.ite.attribute.server.api.AttributeTransferable;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.common.util.progress.ProgressHelper;
import com.obbebex.ite.model.common.api.async.AbstractAsyncLoadJob;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.common.impl.attributes.server.BaseType;
import com.obbebex.ite.model.project.api.Project;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttributeAsyncProxy extends AbstractAsyncLoadJob implements AttributeProxy {

    /**
     * Interval returned by waitTime to the async load job base.
     */
    private static final long RELOAD_INTERVAL = 30000;
    private final AttributeProxyCache proxyCache;
    /**
     * Handlers that receive the id sets after each reload in which both fetches returned lists.
     */
    private final List<AsyncUpdateHandler> listener;

    public AttributeAsyncProxy(ServiceLookup serviceLookup, Project project) {
        super(serviceLookup, project);
        this.proxyCache = new AttributeProxyCache();
        this.listener = new LinkedList<AsyncUpdateHandler>();
    }

    @Override
    public long waitTime() {
        return RELOAD_INTERVAL;
    }

    @Override
    public String getElementName() {
        return AbstractAttribute.ELEMENT_CLASS;
    }

    @Override
    public Class<?> getElementClass() {
        return Attribute.class;
    }

    /**
     * Loads nothing; it only checks that the proxy is initialized.
     */
    @Override
    public void loadCompleteHistory(ProgressCallback progressCallback) {
        checkInitialized();
        return;
    }

    @Override
    public void initializeData(ProgressCallback callback) {
        // Progress is sized for four steps. It is advanced after both fetches and after the first
        // cache insert, then finished.
        ProgressHelper progress = new ProgressHelper(callback, getElementName(), 4);

        AttributeController ac = getAttributeController();
        AttributeSetController asc = getAttributeSetController();

        // Both lists are fetched before the cache is touched, so an exception from either
        // controller leaves the cache as it was.
        List<? extends AttributeTransferable> nonSetAttributes = ac.getAttributes(projectId, null, null);

        List<? extends AttributeTransferable> setAttributes = asc.getAttributesByProject(projectId);

        progress.increment();

        proxyCache.addAttributes(nonSetAttributes);

        progress.increment();

        proxyCache.addAttributes(setAttributes);
        
        progress.finish();
    }

    private AttributeController getAttributeController() {
        return this.controllerAccess.getSafeController(AttributeController.class);
    }

    private AttributeSetController getAttributeSetController() {
        return this.controllerAccess.getSafeController(AttributeSetController.class);
    }

    @Override
    protected void reloadData(ProgressCallback callback, SynchronizeTimestamp syncTimestamp) {
    	// This reload fetches through AttributeController and AttributeSetController, like
    	// initializeData.
    	ProgressHelper progressHelper = new ProgressHelper(callback, getElementName(), 3);
    	

    	// Retrieve all Attributes for the Project
        List<? extends AttributeTransferable> fetched = getAttributeController().getAttributes(projectId, null, null);
        List<? extends AttributeTransferable> fetchedSet = getAttributeSetController().getAttributesByProject(projectId);
        // If either fetch returns null, the method leaves without changing the cache, telling
        // listeners or finishing progress.
        if (fetched == null || fetchedSet == null) {
            return;
        }
        List<AttributeTransferable> transferables = new LinkedList<AttributeTransferable>(fetched);
        transferables.addAll(fetchedSet);

        Set<Long> addedIds = new HashSet<Long>();
        Set<Long> updatedIds = new HashSet<Long>();
        // Starts as every cached id, and each id seen on the server is struck out. For example,
        // cache {1,2,3} and server {2,3,4} give added {4} and removed {1}, and 2 or 3 are updated
        // only if newer.
        Set<Long> removedIds = new HashSet<Long>(getProxyCache().getAttributeIds());

        for (AttributeTransferable transferable : transferables) {
            if (transferable == null) {
                continue;
            }

            // If an id appears in both server lists, the second occurrence finds the entry the
            // first one just added and goes through the date comparison instead.
            AttributeTransferable attribute = getProxyCache().getAttribute(transferable.getId());

            // Insert a new Attribute
            if (attribute == null) {
                addedIds.add(transferable.getId());
                getProxyCache().addAttribute(transferable);
            }
            
            // Update an existing Attribute
            if (attribute != null) {
                long localModDate = attribute.getModificationDate();
                long remoteModDate = transferable.getModificationDate();
                // Only a strictly newer remote date replaces the cached entry; equal dates keep
                // it.
                if (remoteModDate > localModDate) {
                    updatedIds.add(transferable.getId());
                    getProxyCache().updateAttribute(transferable);
                }
            }
            
            removedIds.remove(transferable.getId());
        }
        // Ids the server no longer returns are dropped from the cache.
        for (Long removedId : removedIds) {
            getProxyCache().removeAttribute(removedId);
        }

        progressHelper.increment();
        
        // Notify subscribers
        for (AsyncUpdateHandler handler : getUpdateListener()) {
            // Each handler gets the same three set instances.
            handler.handleUpdates(addedIds, updatedIds, removedIds);
        }
        
        progressHelper.finish();
    }

    /**
     * Each call checks that the proxy is initialized and running before handing out the cache.
     */
    protected AttributeProxyCache getProxyCache() {
        checkInitialized();
        checkRunning();
        return this.proxyCache;
    }

    @Override
    public void addListener(AsyncUpdateHandler listener) {
        this.listener.add(listener);
    }

    @Override
    public void removeListener(AsyncUpdateHandler listener) {
        this.listener.remove(listener);
    }

    private List<AsyncUpdateHandler> getUpdateListener() {
        return this.listener;
    }

    @Override
    public AttributeTransferable createAttribute(AttributeVendor vendor, Attribute attribute) {
        // Get Vendor Information
        long projectId = vendor.getProjectId();
        long elementId = vendor.getElementId();
        // The element class is sent as the vendor class's fully qualified Java name.
        String elementClass = getElementClassName(vendor);

        // Get Attribute Information
        AttributeType valueType = attribute.getType();
        String name = attribute.getName();
        Object value = attribute.getValue();
        String description = attribute.getDescription();
        // The flag set is packed into one long by AttributeFlag.toExternalForm before it goes to
        // the server.
        long flags = AttributeFlag.toExternalForm(attribute.getFlags());

        // Persist and add into Cache
        AttributeTransferable transferable = createAttribute(projectId, elementClass, elementId, valueType, name, value, description, flags);
        // The server's returned transferable is what gets cached, not the local Attribute.
        getProxyCache().addAttribute(transferable);

        return transferable;
    }

    private AttributeTransferable createAttribute(long projectId, String elementClass, long elementId,
            AttributeType type, String name, Object value, String description, long flags) {
        AttributeController controller = getAttributeController();
        // The attribute type maps to a STRING, LONG or DOUBLE base type. The value is converted to
        // that base and cast, and the type's enum name goes along as a string. Any other base type
        // throws RuntimeException before any server call.
        BaseType baseType = BaseType.getBaseType(type);
        String typeValue = type.name();
        AttributeTransferable transferable = null;

        switch (baseType) {
        case STRING:
            String sValue = (String) baseType.convertValueToBaseType(type, value);
            transferable = controller.createStringAttribute(projectId, elementClass, elementId, name, sValue, typeValue, description, flags);
            break;
        case LONG:
            Long lValue = (Long) baseType.convertValueToBaseType(type, value);
            transferable = controller.createLongAttribute(projectId, elementClass, elementId, name, lValue, typeValue, description, flags);
            break;
        case DOUBLE:
            Double dValue = (Double) baseType.convertValueToBaseType(type, value);
            transferable = controller.createDoubleAttribute(projectId, elementClass, elementId, name, dValue, typeValue, description, flags);
            break;
        default:
            throw new RuntimeException("Unsupported Base Type : " + baseType);
        }

        return transferable;
    }

    @Override
    public String getElementClassName(AttributeVendor vendor) {
        Class<?> elementClass = vendor.getElementClass();
        return elementClass.getName();
    }

    @Override
    public AttributeTransferable getAttribute(VendorInfo vendor, String name) {
        // A null vendor returns null without touching the cache.
        if (vendor == null) {
            return null;
        }

        String elementClass = vendor.getElementClass();
        // Looks up the cache's own VendorInfo by element class and id, and uses it as the key for
        // the name lookup.
        VendorInfo vendorInfo = getProxyCache().getVendorInfo(elementClass, vendor.getElementId());

        return getProxyCache().getAttribute(vendorInfo, name);
    }

    @Override
    public List<AttributeTransferable> getAttributes(AttributeVendor vendor) {
        String elementClass = getElementClassName(vendor);
        VendorInfo vendorInfo = getProxyCache().getVendorInfo(elementClass, vendor.getElementId());
        return getProxyCache().getAttributeList(vendorInfo);
    }

    @Override
    public Map<VendorInfo, Set<AttributeTransferable>> getAttributes() {
        // Return all
        return getProxyCache().getAttributeVendorMap();
    }

    @Override
    public AttributeTransferable updateAttribute(long attributeId, Attribute attribute) {
        // A null attribute returns null without any server call.
        if (attribute == null) {
            return null;
        }

        AttributeType type = attribute.getType();
        Object value = attribute.getValue();
        String name = attribute.getName();
        String description = attribute.getDescription();
        long flags = AttributeFlag.toExternalForm(attribute.getFlags());

        // Persist Changes
        AttributeController controller = getAttributeController();
        BaseType baseType = BaseType.getBaseType(type);
        String typeValue = type.name();
        AttributeTransferable transferable = null;
        switch (baseType) {
        case STRING:
            String sValue = (String) baseType.convertValueToBaseType(type, value);
            transferable = controller.updateStringAttribute(attributeId, name, sValue, typeValue, description, flags);
            break;
        case LONG:
            Long lValue = (Long) baseType.convertValueToBaseType(type, value);
            transferable = controller.updateLongAttribute(attributeId, name, lValue, typeValue, description, flags);
            break;
        case DOUBLE:
            Double dValue = (Double) baseType.convertValueToBaseType(type, value);
            transferable = controller.updateDoubleAttribute(attributeId, name, dValue, typeValue, description, flags);
            break;
        default:
            throw new RuntimeException("Unsupported Base Type : " + baseType);
        }

        // Update the Cache
        getProxyCache().updateAttribute(transferable);

        return transferable;
    }

    @Override
    public AttributeTransferable updateAttributeSetAttribute(long attributeId, Attribute attribute) {
        if (attribute == null) {
            return null;
        }

        AttributeType type = attribute.getType();
        Object value = attribute.getValue();
        String name = attribute.getName();
        String description = attribute.getDescription();
        long flags = AttributeFlag.toExternalForm(attribute.getFlags());

        // Persist Changes
        AttributeSetController controller = getAttributeSetController();
        BaseType baseType = BaseType.getBaseType(type);
        String typeValue = type.name();
        AttributeTransferable transferable = null;

        switch (baseType) {
        case STRING:
            String sValue = (String) baseType.convertValueToBaseType(type, value);
            transferable = controller.updateStringAttribute(attributeId, name, sValue, typeValue, description, flags);
            break;
        case LONG:
            Long lValue = (Long) baseType.convertValueToBaseType(type, value);
            transferable = controller.updateLongAttribute(attributeId, name, lValue, typeValue, description, flags);
            break;
        case DOUBLE:
            Double dValue = (Double) baseType.convertValueToBaseType(type, value);
            transferable = controller.updateDoubleAttribute(attributeId, name, dValue, typeValue, description, flags);
            break;
        default:
            throw new RuntimeException("Unsupported Base Type : " + baseType);
        }

        // Update the Cache
        getProxyCache().updateAttribute(transferable);

        return transferable;
    }

    @Override
    public void deleteAttribute(long id) {
        // Persist Changes
        getAttributeController().deleteAttribute(id);

        // Remove from Cache
        getProxyCache().removeAttribute(id);
    }

    @Override
    public void loadCompleteHistoryIntoCache(ProgressCallback progressCallback) {
        // Loads nothing; it only checks that the proxy is initialized.
        checkInitialized();
    }

    @Override
    public boolean isAttributeNameAlreadyAssigned(VendorInfo vendorInfo, String name) {
        // First check the cache if a similar Element exists
        AttributeTransferable attribute = getProxyCache().getAttribute(vendorInfo, name);
        // A cached match answers true without asking the server; on a miss the server is asked
        // with this proxy's projectId.
        if (attribute != null) {
            return true;
        }

        // Also check the Server for Attributes
        boolean assigned = getAttributeController().isAttributeNameAlreadyAssigned(projectId, vendorInfo.getElementClass(),
                vendorInfo.getElementId(), name);

        return assigned;
    }

    @Override
    public List<? extends AttributeTransferable> getAttributesFromAttributeSet(long attributeSetId) {

        List<? extends AttributeTransferable> attributes = getAttributeSetController().getAttributes(attributeSetId);
        // The fetched set attributes are added to the cache, and the same list is returned.
        getProxyCache().addAttributes(attributes);

        return attributes;
    }

    @Override
    public AttributeTransferable createAttribute(long attributeSetId, String name, String description, AttributeType type,
            Object value, Set<AttributeFlag> flagSet) {

        // Creates the attribute inside the given attribute set through AttributeSetController,
        // with the same base-type dispatch as the vendor-based createAttribute; no vendor or
        // element class is involved.
        AttributeSetController controller = getAttributeSetController();
        BaseType baseType = BaseType.getBaseType(type);
        String typeValue = type.name();
        long flags = AttributeFlag.toExternalForm(flagSet);
        AttributeTransferable transferable = null;

        switch (baseType) {
        case STRING:
            String sValue = (String) baseType.convertValueToBaseType(type, value);
            transferable = controller.createStringAttribute(attributeSetId, name, sValue, typeValue, description, flags);
            break;
        case LONG:
            Long lValue = (Long) baseType.convertValueToBaseType(type, value);
            transferable = controller.createLongAttribute(attributeSetId, name, lValue, typeValue, description, flags);
            break;
        case DOUBLE:
            Double dValue = (Double) baseType.convertValueToBaseType(type, value);
            transferable = controller.createDoubleAttribute(attributeSetId, name, dValue, typeValue, description, flags);
            break;
        default:
            throw new RuntimeException("Unsupported Base Type : " + baseType);
        }

        // Add into Cache
        getProxyCache().addAttribute(transferable);

        return transferable;
    }
}

/*
 * Keeps a per-project cache of attribute adapters in step with attribute records fetched and
 * written through an AttributeAsyncProxy, and works out which attributes each vendor element sees.
 * Transferables from the proxy become adapters in createAdapter and integrateAttribute, and are
 * stored in an AttributeManagerCache keyed by id and by vendor info (element class name plus
 * element id). Writes go first to the proxy, and the returned transferable is then folded back
 * into the cache. Reads through getAttributeMap merge a vendor's own attributes with those of its
 * attribute set and its parent chain, adjusting the INHERITABLE, INHERITED and OVERWRITTEN flags
 * along the way. Change notices from the proxy arrive in handleUpdates and are passed on as reload
 * events.
 */
package com.obbebex.ite.model.common.impl.attributes;

import com.obbebex.ite.attribute.server.api.AttributeTransferable;
import com.obbebex.ite.attribute.server.api.DoubleAttributeTransferable;
import com.obbebex.ite.attribute.server.api.LongAttributeTransferable;
import com.obbebex.ite.attribute.server.api.StringAttributeTransferable;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.model.common.api.async.AsyncManager;
import com.obbebex.ite.model.common.api.async.AsyncUpdateHandler;
import com.obbebex.ite.model.common.api.async.ConflictCallback;
import com.obbebex.ite.model.common.api.async.SynchronizeTimestamp;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeSet;
import com.obbebex.ite.model.common.api.attributes.AttributeSetService;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.factory.ObjectFactoryService;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.event.util.EventSourceSupport;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.model.user.api.UserService;
import com.obbebex.ite.model.versioning.util.InitMonitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves one project: the project passed to the constructor fixes the project id stamped on every
 * adapter it creates.
 */
public class AttributeManagerImpl implements AsyncManager, AsyncUpdateHandler,
        AttributeManager, InitMonitor.InitCallable {
    
    private final ServiceLookup serviceLookup;

    /**
     * May be null, in which case fireEvent silently drops events.
     */
    private final EventSourceSupport eventSupport;

    /**
     * Guards cache access: checkInitialized hands this manager to it as the InitCallable whose
     * init() loads the proxy's attributes.
     */
    private final InitMonitor initMonitor;

    private final AttributeProxy proxy;
    private final Project project;
    /**
     * Created lazily by getAdapterCache and never replaced afterwards, so adapters and name
     * indexes survive every synchronization.
     */
    private AttributeManagerCache adapterCache;

    // *** Constructors **************************************************************************

    public AttributeManagerImpl(final ServiceLookup lookup, EventSourceSupport eventSupport, Project project) {
        this.serviceLookup = lookup;
        this.eventSupport = eventSupport;
        this.initMonitor = new InitMonitor();
        this.project = project;

        // The proxy is built for this project, and this manager registers as its listener so the
        // proxy can report changed ids through handleUpdates.
        this.proxy = new AttributeAsyncProxy(lookup, project);
        this.proxy.addListener(this);
    }

    // *** Methods for synchronization *************************************

    private void checkInitialized() {
        // Called at the start of most cache-touching methods so the cache is filled from the proxy
        // before anything is read or written.
        initMonitor.checkInitialized(this);
    }

    // *** Synchronization methods *******************************************************************************

    @Override
    public synchronized void init() {
        // Walks every vendor's transferables the proxy currently holds and merges each into the
        // adapter cache; vendors whose set is null are skipped.
        Map<VendorInfo, Set<AttributeTransferable>> as = getProxy().getAttributes();
        for (Map.Entry<VendorInfo, Set<AttributeTransferable>> entrySet : as.entrySet()) {
            Set<AttributeTransferable> value = entrySet.getValue();
            if (value == null) continue;

            for (AttributeTransferable attribute : value) {
                integrateAttribute(attribute);
            }
        }
    }

    /**
     * Turns proxy change notices into reload events, one per id. Added ids produce NEW events with
     * no element, because the new adapter is not looked up here. Updated and removed ids use the
     * adapter currently cached under that id, so integration of updates must not rely on these
     * events. Only added ids are checked for null.
     */
    @Override
    public void handleUpdates(Set<Long> addedIds, Set<Long> updatedIds, Set<Long> removedIds) {
        // The changed objects are taken from the cache to build the events.

        for (Long id : addedIds) {
            if (id == null) {
                continue;
            }
            IteEvent event = EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.NEW, null, false);
            fireEvent(event);
        }
        for (Long id : updatedIds) {
            Attribute adapter = getAdapterCache().getAttribute(id);
            IteEvent event = EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.UPDATE, adapter, false);
            fireEvent(event);
        }
        for (Long id : removedIds) {
            Attribute adapter = getAdapterCache().getAttribute(id);
            IteEvent event = EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.DELETE, adapter, false);
            fireEvent(event);
        }
    }

    /**
     * Events go only to the shared event support and are dropped when none was given.
     */
    private void fireEvent(IteEvent event) {
        if (eventSupport != null) eventSupport.fireEvent(event);
    }

    // *** Getters/Setters **************************************************************************************

    private AttributeProxy getProxy() {
        return proxy;
    }

    private ServiceLookup getServiceLookup() {
        return serviceLookup;
    }

    // *** Cache handling ***************************************************************************************

    @Override
    public String getElementName() {
        return "Attribute";
    }

    @Override
    public Class<?> getElementClass() {
        return Attribute.class;
    }

    @Override
    public boolean isVersionedElement() {
        return false;
    }

    @Override
    public void initializeCache(ProgressCallback progressCallback) {
        // Loading is done entirely by the proxy; adapters are built later, when init or a
        // synchronization integrates the proxy's data.
        getProxy().initializeData(progressCallback);
    }

    @Override
    public void loadCompleteHistoryIntoCache(ProgressCallback progressCallback) {
        // Delegated wholly to the proxy; this manager keeps no history of its own because it
        // reports itself as non-versioned.
        getProxy().loadCompleteHistoryIntoCache(progressCallback);
    }

    @Override
    public SynchronizeTimestamp synchronizeModel(ProgressCallback progressCallback, SynchronizeTimestamp last) {
        // Passes a null conflict callback; the three-argument form ignores the callback anyway.
        return synchronizeModel(progressCallback, last, null);
    }

    @Override
    public SynchronizeTimestamp synchronizeModel(ProgressCallback progressCallback, SynchronizeTimestamp last, ConflictCallback callback) {
        // Conflicts are never resolved here: the call always does a forced synchronization and
        // returns the proxy's new timestamp.
        return forceSynchronizeModel(progressCallback, last);
    }

    @Override
    public SynchronizeTimestamp forceSynchronizeModel(ProgressCallback progressCallback, SynchronizeTimestamp last) {
        // The proxy pulls server changes newer than last first, and only then are its attributes
        // merged into the adapter cache, so adapters see the fresh data.
        last = getProxy().synchronize(progressCallback, last);
        forceSynchronizeFromCache();

        return last;
    }

    @Override
    public void synchronizeFromCache(ConflictCallback conflictCallback) {
        // The conflict callback is not used; the call always does a full forced merge.
        forceSynchronizeFromCache();
    }

    @Override
    public synchronized void forceSynchronizeFromCache() {
        // Existing adapters are updated in place and new ones added; entries the proxy no longer
        // holds stay cached.
        checkInitialized();
        // Collect attributes from proxy and create an internal state.
        // In this case, we don't reset the manager's cache.
        Map<VendorInfo, Set<AttributeTransferable>> as = getProxy().getAttributes();
        for (Map.Entry<VendorInfo, Set<AttributeTransferable>> entrySet : as.entrySet()) {
            Set<AttributeTransferable> value = entrySet.getValue();
            if (value == null) continue;

            for (AttributeTransferable attribute : value) {
                integrateAttribute(attribute);
            }
        }
    }

    @Override
    public SynchronizeTimestamp reloadCache(ProgressCallback progresscallback,
                                            SynchronizeTimestamp lastUpdate) {
        // Refreshes only the proxy's data; adapters are not updated until the next
        // synchronizeFromCache or forceSynchronizeModel.
        return getProxy().synchronize(progresscallback, lastUpdate);
    }

    @Override
    public AttributeManagerCache getAdapterCache() {
        // The cache is created under the instance lock with a second null check, so concurrent
        // first calls end up with one shared instance.
        checkInitialized();
        if (adapterCache == null) {
            synchronized (this) {
                if (adapterCache == null) {
                    adapterCache = new AttributeManagerCache();
                }
            }
        }
        return adapterCache;
    }

    private Project getProject() {
        return project;
    }

    // *** Static helper *************************************************************************************

    protected static ProjectMap<AttributeManagerImpl> createManagerMap(final ServiceLookup lookup,
                                                                       final EventSourceSupport eventSupport) {

        // Each manager the map creates shares the same lookup and event support but gets its own
        // project, proxy and cache.
        final ProjectMap.ObjectFactory<AttributeManagerImpl> factory =
                new ProjectMap.ObjectFactory<AttributeManagerImpl>() {
                    @Override
                    public AttributeManagerImpl create(Project project) {
                        return new AttributeManagerImpl(lookup, eventSupport, project);
                    }
                };

        return ProjectMapFactory.createProjectMap(lookup, factory);
    }

    // *** Create/delete methods *************************************************************************************

    protected Attribute createAttribute(AttributeVendor vendor, AttributeType type, String name) {
        // The vendor must have a positive element id, that is, it must already be stored, before
        // attributes can hang off it.
        checkProviderState(vendor.getElementId());
        if (StringHelper.isEmptyOrWhite(name)) {
            throw new IllegalArgumentException("The attribute name cannot be empty.");
        }
        if (type == null) {
            throw new IllegalArgumentException("The type cannot be 'null'.");
        }
        checkInitialized();

        // Check the name twice: with the proxy and with the attribute hierarchy.
        VendorInfo vendorInfo = getVendorInfo(vendor);
        // Throws IllegalArgumentException if the proxy already knows the name for this vendor.
        isAttributeNameAlreadyAssigned(vendorInfo, name);

        // The merged map also holds names inherited from parents and from the attribute set, so
        // redeclaring an inherited name is rejected here too.
        if (getAttributeFromMap(vendor, name) != null) {
            throw new IllegalArgumentException("Attribute name already exists: " + name);
        }

        // A provisional attribute with a freshly generated id, no description, no value and flag
        // bits 0; it only carries name and type to the proxy.
        Attribute attribute = AttributeFactory.getInstance().createAttribute(getProjectId(), getObjectFactoryService().generateNewId(), name, null, type, null,0L, this);
        // Because the name was just rejected if it appears in the merged map, this path normally
        // marks the new attribute INHERITABLE.
        prepareAttributeLogic(vendor, (AbstractAttribute) attribute);
        AttributeTransferable attributeTransferable = getProxy().createAttribute(vendor, attribute);
        // The server's copy replaces the provisional object, so the returned adapter carries the
        // stored id, flags and creation data.
        attribute = createAdapter(attributeTransferable);
        // Set the vendor of the new adapter
        ((AbstractAttribute)attribute).setVendor(vendor);

        // Cached under the stored id and the vendor's info so both id and name lookups find it.
        getAdapterCache().addAttribute(attributeTransferable.getId(), getVendorInfo(vendor), attribute);

        return attribute;
    }

    /**
     * Sets the inheritance flags of a not-yet-stored attribute by whether an ancestor defines the
     * same name. Example: a parent defines "size" and the child adds "size", so the child copy
     * gets INHERITED and OVERWRITTEN and loses INHERITABLE. A name new to the hierarchy gets
     * INHERITABLE only.
     */
    private void prepareAttributeLogic(AttributeVendor vendor, AbstractAttribute attribute) {
        // If the name is already used locally, the flags are left unchanged.
        AttributeTransferable localAttributeFound = getProxy().getAttribute(getVendorInfo(vendor), attribute.getName());
        // An attribute the proxy already holds locally under this name keeps whatever flags it
        // has.
        if (localAttributeFound != null) return;

        Attribute hierarchyAttributeFound = getAttributeFromMap(vendor, attribute.getName());
        if (hierarchyAttributeFound == null) {
            // Attribute not found in hierarchy.
            attribute.setFlagInitially(AttributeFlag.INHERITABLE);
            attribute.removeFlag(attribute, AttributeFlag.INHERITED);
            attribute.removeFlag(attribute, AttributeFlag.OVERWRITTEN);
        } else {
            // Attribute found in hierarchy. Therefore, it is inherited!
            // Change INHERITABLE to INHERITED and add OVERWRITTEN!
            attribute.setFlagInitially(AttributeFlag.INHERITED);
            attribute.setFlagInitially(AttributeFlag.OVERWRITTEN);
            attribute.removeFlag(attribute, AttributeFlag.INHERITABLE);
        }
    }

    /**
     * Rebuilds an adapter from a transferable: the type comes from the stored type name, the raw
     * value is converted to that type, the flags stay as the packed long, and the creation time is
     * read as milliseconds.
     */
    private Attribute createAdapter(AttributeTransferable attribute) {
        long id = attribute.getId();
        String name = attribute.getName();
        String description = attribute.getDescription();
        AttributeType type = AttributeType.valueOf(attribute.getType());
        // getObjectValue yields null for a transferable that is not one of the three
        // value-carrying subtypes, so a null value reaches the converter.
        Object value = type.convertToAttributeType(getObjectValue(attribute));
        long flags = attribute.getFlags();
        Date creationDate = new Date(attribute.getCreationDate());
        User creator = getUser(attribute.getCreationUser());

        checkInitialized();
        return AttributeFactory.getInstance().createAttribute(getProjectId(), id, name, description, type, value, flags, this, creationDate, creator);
    }

    /**
     * Resolves the stored user name to a user through the user service; what comes back for an
     * unknown name is up to that service.
     */
    private User getUser(String userName) {
        UserService userService = getServiceLookup().getSafeService(UserService.class);
        return userService.findUser(userName);
    }

    /**
     * Picks the typed value from whichever of the string, double or long transferable subtypes the
     * record is; any other record gives null.
     */
    private Object getObjectValue(AttributeTransferable attribute) {
        Object value = null;
        if (attribute instanceof StringAttributeTransferable) {
            value = ((StringAttributeTransferable) attribute).getValue();
        }
        if (attribute instanceof DoubleAttributeTransferable) {
            value = ((DoubleAttributeTransferable) attribute).getValue();
        }
        if (attribute instanceof LongAttributeTransferable) {
            value = ((LongAttributeTransferable) attribute).getValue();
        }
        return value;
    }

    /**
     * The project id is resolved through the registered id service each time instead of being
     * cached in a field.
     */
    private long getProjectId() {
        IdServiceRegister register = getServiceLookup().getSafeService(IdServiceRegister.class);
        IdService<Project> service = register.getIdService(Project.class);
        return service.getId(getProject());
    }

    @Override
    public void saveChanges(AbstractAttribute attribute) {
        checkInitialized();

        AttributeTransferable attributeTransferable = null;
        AttributeVendor attributeVendor = attribute.getVendor();
        Long id = attribute.getId();
        VendorInfo vendor = getAdapterCache().getAttributeVendorInfo(id);
        if (vendor == null) {
            vendor = getVendorInfo(attributeVendor);
        }
        // An id of zero or less means the attribute has never been stored, so it is created rather
        // than updated.
        if (id <= 0) {
            // The attribute is not stored yet: create it on the server.
            if (attribute.isCloned()) {
                // Cloned attributes are not created on save; they stay unsaved until cleared
                // elsewhere.
                return;
            }
            if (attributeVendor == null && vendor == null) {
                throw new BugException("An unexpected situation has occurred while trying to save local attribute.");
            }
            prepareAttributeLogic(attributeVendor, attribute);
            // Attributes owned by an attribute set are created by set id with explicit fields; all
            // others go through the vendor.
            if (vendor.getElementClass().equals(AttributeSet.class.getSimpleName())) {
                attributeTransferable = getProxy().createAttribute(vendor.getElementId(), attribute.getName(), attribute.getDescription(),
                    attribute.getType(), attribute.getValue(), attribute.getFlags());
            } else {
                attributeTransferable = getProxy().createAttribute(attributeVendor, attribute);
            }
            if (attributeTransferable == null) {
                throw new RuntimeException("Error: Expected attribute is not returned from server!");
            }
        } else {
            // Updates likewise split by owner kind, choosing between the set-specific and the
            // plain update call.
            if (vendor.getElementClass().equals(AttributeSet.class.getSimpleName())) {
                attributeTransferable = getProxy().updateAttributeSetAttribute(id, attribute);
            } else {
                attributeTransferable = getProxy().updateAttribute(id, attribute);
            }
            if (attributeTransferable == null) {
                throw new RuntimeException("Error: Expected attribute is not returned from server!");
            }
        }
        // Copies the server's values into the caller's object and caches an adapter if none exists
        // for its id.
        integrateAttribute(attribute, attributeTransferable);
    }

    private ObjectFactoryService getObjectFactoryService() {
        return getServiceLookup().getSafeService(ObjectFactoryService.class);
    }

    /**
     * Adds a copy of an existing attribute to a vendor, with the same name and provider-state
     * checks as createAttribute.
     */
    protected Attribute addAttribute(AttributeVendor vendor, Attribute attribute) {
        checkProviderState(vendor.getElementId());
        if (attribute == null) {
            throw new NullPointerException("No attribute given.");
        }
        if (!(attribute instanceof AbstractAttribute)) {
            throw new IllegalArgumentException("No argument with type 'attribute' given!");
        }
        checkInitialized();

        VendorInfo vendorInfo = getVendorInfo(vendor);
        String name = attribute.getName();
        isAttributeNameAlreadyAssigned(vendorInfo, name);

        AbstractAttribute attributeCasted = (AbstractAttribute) attribute;
        // An attribute that is already stored is cloned first, so its flags can be reset for the
        // new vendor without changing the original owner's object.
        if (getId(attribute) > 0) {
            attributeCasted = (AbstractAttribute) attribute.clone();
        }

        prepareAttributeLogic(vendor, attributeCasted);
        AttributeTransferable attributeTransferable = getProxy().createAttribute(vendor, attributeCasted);
        attribute = createAdapter(attributeTransferable);
        // Set the vendor of the new adapter
        ((AbstractAttribute)attribute).setVendor(vendor);

        // The cache key uses the element class and id reported in the returned transferable, not
        // the vendor's own info.
        getAdapterCache().addAttribute(attributeTransferable.getId(), getVendorInfo(attributeTransferable), attribute);

        return attribute;
    }

    /**
     * A null vendor gives null vendor info; callers such as saveChanges test for that case.
     */
    private VendorInfo getVendorInfo(AttributeVendor vendor) {
        if (vendor == null) {
            return null;
        }
        Long elementId = vendor.getElementId();
        String elementClass = getProxy().getElementClassName(vendor);
        return getVendorInfo(elementClass, elementId);
    }

    private VendorInfo getVendorInfo(AttributeTransferable attribute) {
        Long elementId = attribute.getElementId();
        String elementClass = attribute.getElementClass();
        return getVendorInfo(elementClass, elementId);
    }

    /**
     * Both static helpers assume the attribute is an AbstractAttribute and give null for a null
     * argument.
     */
    protected static Long getId(Attribute object) {
        if (object == null) {
            return null;
        } else {
            return ((AbstractAttribute) object).getId();
        }
    }

    protected static Long getProjectId(Attribute object) {
        if (object == null) {
            return null;
        }
        return ((AbstractAttribute) object).getProjectId();
    }

    protected Attribute getAttribute(Long id) {
        // Looks only in the cache by id; inherited copies produced by getAttributeMap are not
        // found here.
        return getAdapterCache().getAttribute(id);
    }

    protected List<Attribute> getAttributes(AttributeVendor vendor) {
        // A null vendor yields a new empty list rather than null.
        if (vendor == null) {
            return new ArrayList<Attribute>();
        }
        Map<String, Attribute> attributeMap = getAttributeMap(vendor);
        // The list is a snapshot of the merged map, including inherited and attribute-set entries,
        // so changing it does not touch the cache.
        List<Attribute> attributeList = new ArrayList<Attribute>(attributeMap.values());
        return attributeList;
    }

    protected Attribute getAttribute(AttributeVendor vendor, String name) {
        return getAttributeFromMap(vendor, name);
    }

    protected Iterator<Attribute> getAttributeIterator(AttributeVendor vendor) {
        Map<String, Attribute> attributeMap = getAttributeMap(vendor);
        List<Attribute> attributeList = new ArrayList<Attribute>(attributeMap.values());
        // The iterator runs over a copied list, so removing through it changes nothing in the
        // cache or map.
        return attributeList.iterator();
    }

    protected Object getAttributeValue(AttributeVendor vendor, String key) {
        // Reads through the merged map, so a value inherited from a parent or from the attribute
        // set is returned when the vendor has none of its own.
        Attribute attribute = getAttributeFromMap(vendor, key);
        if (attribute == null) {
            return null;
        }
        return attribute.getValue();
    }

    protected Attribute deleteAttribute(AttributeVendor vendor, String key) {
        // Only the vendor's own cached attribute counts; a name that is merely inherited returns
        // null and deletes nothing.
        Attribute attribute = getAdapterCache().getAttribute(getVendorInfo(vendor), key);
        if (attribute != null) {
            deleteAttributeRecursive(vendor, key, attribute.getType());
            return attribute;
        }
        return null;
    }

    /**
     * Deletes depth-first: every child vendor is handled before the vendor itself, and only
     * entries of the given type go. Example: deleting LONG "size" from a parent also removes a
     * child's LONG "size", but a child's STRING "size" stays.
     */
    private void deleteAttributeRecursive(final AttributeVendor vendor, final String key, AttributeType type) {
        List<AttributeVendor> vendorChildren = vendor.getVendorChildren();
        if (vendorChildren != null) {
            for (AttributeVendor attributeVendor : vendorChildren) {
                deleteAttributeRecursive(attributeVendor, key, type);
            }
        }
        Attribute attribute = getAdapterCache().getAttribute(getVendorInfo(vendor), key);
        if (attribute != null) {
            // Check type
            if (attribute.getType() == type) {
                Long attributeId = getId(attribute);
                // The server copy is deleted before the cache entry, keyed by id and by this
                // vendor's info.
                getProxy().deleteAttribute(attributeId);
                getAdapterCache().removeAttribute(attributeId, getVendorInfo(vendor));
            }
        }
    }

    /**
     * Sets the value on whatever the merged map holds for the key, which may be an inherited copy
     * rather than a stored attribute; returns the value the attribute reports afterwards, not the
     * argument.
     */
    protected Object setAttributeValue(AttributeVendor vendor, String key, Object object) {
        Attribute attribute = getAttributeFromMap(vendor, key);
        if (attribute == null) {
            return null;
        }
        attribute.setValue(object);
        return attribute.getValue();
    }

    /**
     * Builds the full name-to-attribute view of a vendor. Priority runs local attributes first,
     * then the attribute set, then the parent chain, which is merged by recursing upward, so a
     * grandparent's entries pass through the parent's merge before reaching this one. Parent
     * entries also adjust the flags of matching local attributes.
     */
    protected Map<String, Attribute> getAttributeMap(AttributeVendor vendor) {
        Map<String, Attribute> localMap = new HashMap<String, Attribute>();
        Map<String, Attribute> attributeSetMap = null;
        Map<String, Attribute> parentMap = null;
        if (vendor == null) {
            // A null vendor gives an empty map, which also ends the upward recursion at the root.
            return new HashMap<String, Attribute>();
        }
        Map<String, Attribute> map = getAdapterCache().getAttributesByName(getVendorInfo(vendor));
        if (map != null) {
            localMap.putAll(map);

            // Runs only when the cache has entries for this vendor, giving those adapters a vendor
            // if they lack one.
            checkInitializedVendor(vendor);
        }

        // Merge the local attributes with those of the attribute set and of the parent vendor.

        final AttributeSetService attributeSetService = getAttributeSetService();
        AttributeSet attributeSet = attributeSetService.getAttributeSet(vendor);
        if (attributeSet != null) {
            List<Attribute> attributes = attributeSet.getAttributeList();
            if (!attributes.isEmpty()) {
                attributeSetMap = new HashMap<String, Attribute>();
                for (Attribute attribute : attributes) {
                    // An attribute-set entry is used only when the vendor has no local attribute
                    // of that name; it is added as an inherited copy marked FROM_ATTRIBUTE_SET.
                    if (localMap.get(attribute.getName()) == null) {
                        AbstractAttribute abstractAttribute = (AbstractAttribute) attribute;
                        attributeSetMap.put(attribute.getName(), abstractAttribute.inherit(this, AttributeFlag.FROM_ATTRIBUTE_SET));
                        // We have to set the vendor line for it.
                        abstractAttribute.setVendor(vendor);
                    }
                }
            }
        }
        AttributeVendor parent = vendor.getVendorParent();
        if (parent != null) {
            parentMap = getAttributeMap(parent);
            // Only when this vendor's set contributed entries: parent entries that came from an
            // attribute set but are not in this vendor's set are dropped, so another set's
            // attributes do not leak down the chain.
            if (attributeSetMap != null) {
                // let's remove some attributes from the parent map.
                Iterator<Map.Entry<String, Attribute>> iterator = parentMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Attribute> entry = iterator.next();
                    String key = entry.getKey();
                    Attribute attributeMain = entry.getValue();
                    // cond1: attribute comes from an attribute set
                    if (attributeMain.getFlags().contains(AttributeFlag.FROM_ATTRIBUTE_SET)) {
                        // cond2: attribute is not to be found under the set's attributes
                        if (attributeSetMap.get(key) == null) {
                            // remove attribute from main map
                            iterator.remove();
                        }
                    }
                }
            }
        }
        if (attributeSetMap != null) {
            localMap.putAll(attributeSetMap);
        }
        if (parentMap != null) {
            Iterator<Map.Entry<String, Attribute>> iterator = parentMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Attribute> entry = iterator.next();
                String key = entry.getKey();
                AbstractAttribute attributeMain = (AbstractAttribute) entry.getValue();
                // The comparison is against the vendor's own cached attributes, not against
                // entries added from the attribute set.
                AbstractAttribute attributeLocal = (AbstractAttribute) map.get(key);

                // cond1: same key && parentAtt type == localAtt type && localAtt just exists
                if (attributeLocal != null && attributeMain.getType() == attributeLocal.getType()) {
                    // cond2: typ equal & different values & flags: NOT overwritten
                    if (!NullSafeHelper.equals(attributeMain.getValue(), attributeLocal.getValue())
                            && !attributeLocal.getFlag(AttributeFlag.OVERWRITTEN)) {
                        // Example: parent "color" is "blue", local "color" is "red" and not yet
                        // OVERWRITTEN, so the local one becomes INHERITED and OVERWRITTEN and
                        // loses INHERITABLE.
                        attributeLocal.setFlagInitially(AttributeFlag.INHERITED);
                        attributeLocal.setFlagInitially(AttributeFlag.OVERWRITTEN);
                        attributeLocal.removeFlag(attributeLocal, AttributeFlag.INHERITABLE);
                    }
                    // cond3: typ equal & same values & flags: overwritten or inheritable
                    if (NullSafeHelper.equals(attributeMain.getValue(), attributeLocal.getValue())) {
                        // Example: both are "blue" and the local one is OVERWRITTEN or
                        // INHERITABLE, so it collapses to plain INHERITED because it no longer
                        // differs from its parent.
                        if (attributeLocal.getFlag(AttributeFlag.OVERWRITTEN) || attributeLocal.getFlag(AttributeFlag.INHERITABLE)) {
                            attributeLocal.setFlagInitially(AttributeFlag.INHERITED);
                            attributeLocal.removeFlag(attributeLocal, AttributeFlag.OVERWRITTEN);
                            attributeLocal.removeFlag(attributeLocal, AttributeFlag.INHERITABLE);
                        }
                    }
                } else if (attributeLocal != null && attributeMain.getType() != attributeLocal.getType()) {
                    // cond4: localAtt exists with another type than parentAtt. DO NOTHING
                    continue;
                }

                // localMap already holds local and attribute-set names, so a parent entry is added
                // only when neither level defines the name.
                if (!localMap.containsKey(key)) {
                    // cond5: local area dont have the parent keyAttr: set flag INHERITED
                    attributeMain = (AbstractAttribute) attributeMain.inherit(this);
                    // We have to set the vendor line for it.
                    attributeMain.setVendor(vendor);
                    // An inherited copy never keeps OVERWRITTEN, since the override belongs to the
                    // parent rather than to this vendor.
                    if (attributeMain.getFlag(AttributeFlag.OVERWRITTEN)) {
                        // if OVERWRITTEN exists: remove it, add to the localmap
                        attributeMain.removeFlag(attributeMain, AttributeFlag.OVERWRITTEN);
                    }
                    localMap.put(key, attributeMain);
                }
            }
            return localMap;
        }
        return localMap;
    }

    // Assigns the vendor to cached attributes that have none yet.
    private void checkInitializedVendor(AttributeVendor vendor) {
        // Touches only the vendor's own cached attributes; a vendor already set is left as it is.
        List<Attribute> attributeList = getAdapterCache().getAttributes(getVendorInfo(vendor));
        for (Attribute attr : attributeList) {
            AbstractAttribute absAttr = (AbstractAttribute) attr;
            if (absAttr.getVendor() == null) {
                absAttr.setVendor(vendor);
            }
        }
    }

    /**
     * Walks up the merged views until it finds the entry marked INHERITABLE, and returns the
     * vendor recorded on it; a name missing from the merged map gives null.
     */
    protected AttributeVendor getAttributeOwnerVendor(AttributeVendor vendor,
                                                      String keyId) {
        Attribute attribute = getAttributeMap(vendor).get(keyId);
        if (attribute == null) {
            return null;
        }
        AbstractAttribute absAttribute = (AbstractAttribute) attribute;
        if (absAttribute.getFlags().contains(AttributeFlag.INHERITABLE)) {
            return absAttribute.getVendor();
        }
        // Climbing uses the vendor stored on the found entry, so the next lookup starts at its
        // parent.
        vendor = absAttribute.getVendor();
        AttributeVendor vendorParent = vendor.getVendorParent();
        return getAttributeOwnerVendor(vendorParent, keyId);
    }

    // Only used within this class
    private AttributeSetService getAttributeSetService() {
        return getServiceLookup().getSafeService(AttributeSetService.class);
    }

    /**
     * Every lookup through here rebuilds the whole merged map, parents included.
     */
    private Attribute getAttributeFromMap(AttributeVendor vendor, String key) {
        Map<String, Attribute> map = getAttributeMap(vendor);
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /**
     * Merges one transferable into the cache. An unknown id gets a new adapter filed under the
     * vendor info from the transferable. A known id has its adapter updated in place, so objects
     * already handed out see the change, and the cache's name index is then moved from the old
     * name to the new one.
     */
    private void integrateAttribute(AttributeTransferable attribute) {
        if (attribute == null) {
            return;
        }
        Attribute attributeCached = getAdapterCache().getAttribute(attribute.getId());
        if (attributeCached == null) {
            attributeCached = createAdapter(attribute);
            getAdapterCache().addAttribute(attribute.getId(), getVendorInfo(attribute), attributeCached);
        } else {
            // We assume that id == id. Therefore, just update non-history values
            String name = attribute.getName();
            String description = attribute.getDescription();
            AttributeType type = AttributeType.valueOf(attribute.getType());
            Object value = type.convertToAttributeType(getObjectValue(attribute));
            Set<AttributeFlag> flags = AttributeFlag.parseFlags(attribute.getFlags());
            Date creationDate = new Date(attribute.getCreationDate());
            User creator = getUser(attribute.getCreationUser());
            Date changedDate = new Date(attribute.getModificationDate());
            User changedUser = getUser(attribute.getModificationUser());
            String oldName = attributeCached.getName();
            ((AbstractAttribute)attributeCached).updateValues(name, description, value, flags, creationDate, creator, changedDate, changedUser);
            // Renaming must follow the update because the old name is read from the adapter before
            // updateValues overwrites it.
            getAdapterCache().renameAttribute(getVendorInfo(attribute), oldName, name);
        }
    }

    /**
     * Copies a server reply into the caller's attribute object instead of the cached adapter. With
     * no caller object it falls back to plain integration, and a null reply is ignored.
     */
    private void integrateAttribute(AbstractAttribute attribute, AttributeTransferable attributeTransferable) {
        if (attributeTransferable == null) {
            return;
        }
        if (attribute == null) {
            integrateAttribute(attributeTransferable);
            return;
        }
        String name = attributeTransferable.getName();
        String description = attributeTransferable.getDescription();
        AttributeType type = AttributeType.valueOf(attributeTransferable.getType());
        Object value = type.convertToAttributeType(getObjectValue(attributeTransferable));
        Set<AttributeFlag> flags = AttributeFlag.parseFlags(attributeTransferable.getFlags());
        Date creationDate = new Date(attributeTransferable.getCreationDate());
        User creator = getUser(attributeTransferable.getCreationUser());
        Date changedDate = new Date(attributeTransferable.getModificationDate());
        User changedUser = getUser(attributeTransferable.getModificationUser());
        // We assume that id == id. Therefore, just update non-history values
        attribute.updateValues(name, description, value, flags, creationDate, creator, changedDate, changedUser);

        // Dont synchronize the returned attribute with the cached attribute.
        // Just clear the cloned mark and cache a new adapter if none exists yet.
        attribute.setCloned(false);
        // The lookup uses the caller object's id after the update, and a fresh adapter built from
        // the reply is cached only when nothing is stored under that id.
        Attribute attributeCached = getAdapterCache().getAttribute(attribute.getId());
        if (attributeCached == null) {
            getAdapterCache().addAttribute(attributeTransferable.getId(), getVendorInfo(attributeTransferable), createAdapter(attributeTransferable));
        }
    }

    // *** AttributeSet methods ***
    protected List<Attribute> getAttributes(AttributeSet attributeSet) {
        // Returns only the set's own cached attributes; no inheritance merge applies to attribute
        // sets.
        if (attributeSet == null) {
            return new ArrayList<Attribute>();
        }
        VendorInfo vendor = getVendor(attributeSet);
        return getAdapterCache().getAttributes(vendor);
    }

    private VendorInfo getVendor(AttributeSet attributeSet) {
        // Attribute-set vendors are keyed by the simple class name "AttributeSet", the same string
        // saveChanges compares against.
        String elementClass = AttributeSet.class.getSimpleName();
        Long elementId = getAttributeSetId(attributeSet);
        return getVendorInfo(elementClass, elementId);
    }

    private Long getAttributeSetId(AttributeSet attributeSet) {
        IdServiceRegister register = getServiceLookup().getSafeService(IdServiceRegister.class);
        IdService<AttributeSet> attributeSetIdService = register.getIdService(AttributeSet.class);
        return attributeSetIdService.getId(attributeSet);
    }

    private Long getAttributeId(Attribute attribute) {
        IdServiceRegister register = getServiceLookup().getSafeService(IdServiceRegister.class);
        IdService<Attribute> attributeIdService = register.getIdService(Attribute.class);
        return attributeIdService.getId(attribute);
    }

    /**
     * Builds a new vendor-info value on every call; the cache matches entries by these values, not
     * by a shared instance.
     */
    private VendorInfo getVendorInfo(String elementClass, long elementId) {
        return new AttributeVendorInfoImpl(elementClass, elementId);
    }

    protected Attribute getAttribute(AttributeSet attributeSet, String key) {
        return getAdapterCache().getAttribute(getVendor(attributeSet), key);
    }

    protected Attribute addAttribute(AttributeSet attributeSet, Attribute attribute) {
        // Null arguments return null instead of throwing, unlike the vendor-based addAttribute.
        if (attributeSet == null || attribute == null) return null;
        VendorInfo vendor = getVendor(attributeSet);
        checkProviderState(vendor.getElementId());
        // Throws if the name is already taken in the set.
        isAttributeNameAlreadyAssigned(vendor, attribute.getName());

        AttributeTransferable transferable = getProxy().createAttribute(getAttributeSetId(attributeSet),
                attribute.getName(), attribute.getDescription(), attribute.getType(), attribute.getValue(),attribute.getFlags());

        Attribute newAttribute = createAdapter(transferable);

        VendorInfo vendorInfo = getVendor(attributeSet);
        getAdapterCache().addAttribute(transferable.getId(), vendorInfo, newAttribute);

        return newAttribute;
    }

    protected Attribute createAttribute(AttributeSet attributeSet, AttributeType attributeType, String key) {

        // An empty key is rejected, but unlike the vendor-based createAttribute a blank key of
        // spaces is accepted.
        if (attributeSet == null || attributeType == null || key == null || key.length() == 0) {
            throw new IllegalArgumentException("All arguments must have a valid value!");
        }

        VendorInfo vendorInfo = getVendor(attributeSet);
        checkProviderState(vendorInfo.getElementId());
        VendorInfo vendor = getVendor(attributeSet);
        isAttributeNameAlreadyAssigned(vendor, key);

        // Created with an empty description, no value and no flags, leaving their defaults to the
        // server.
        AttributeTransferable attributeModel = getProxy().createAttribute(getAttributeSetId(attributeSet), key, "", attributeType, null, null);
        Attribute attribute = createAdapter(attributeModel);

        getAdapterCache().addAttribute(attributeModel.getId(), vendorInfo, attribute);

        return attribute;
    }

    protected void deleteAttribute(AttributeSet attributeSet, String key) {
        // Invalid arguments or a name the set lacks simply return, with nothing deleted.
        if (attributeSet == null || key == null || key.length() == 0) {
            return;
        }
        VendorInfo vendorInfo = getVendor(attributeSet);
        Attribute attribute = getAdapterCache().getAttribute(vendorInfo, key);
        if (attribute == null) {
            return;
        }

        Long attributeId = getAttributeId(attribute);

        if (attribute != null) {
            getProxy().deleteAttribute(getAttributeId(attribute));
        }
        // The cache entry is removed after the server delete, using the id resolved before it.
        getAdapterCache().removeAttribute(attributeId, vendorInfo);
    }

    // Only called by this class
    private boolean isAttributeNameAlreadyAssigned(VendorInfo vendorInfo, String attributeName) {
        boolean isAttributeNameAlreadyAssigned = getProxy().isAttributeNameAlreadyAssigned(vendorInfo, attributeName);
        if (isAttributeNameAlreadyAssigned) {
            throw new IllegalArgumentException("Attribute name already exists: " + attributeName);
        }
        return isAttributeNameAlreadyAssigned;
    }

    @Override
    public long generateLocalId() {
        return getObjectFactoryService().generateNewId();
    }
    
    /**
     * Element ids of zero or less mark uncommitted elements; for example an id of 0 throws
     * IllegalStateException.
     */
    private void checkProviderState(long localId) {
        if (localId <= 0) {
            throw new IllegalStateException("Element must be commited before you can add attributes!");
        }
    }

    @Override
    public void notifyNameChange(AttributeVendor vendor, String oldName, String newName) {
        if (oldName == null || newName == null) {
            return;
        }
        getAdapterCache().renameAttribute(getVendorInfo(vendor), oldName, newName);
    }
}

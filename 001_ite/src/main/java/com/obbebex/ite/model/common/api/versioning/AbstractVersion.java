/*
 * Tracks one model element against its server-side versions. It holds the last received
 * transferable, an optional locally modified element, the current metadata, a cached metadata
 * history and a derived versioning state. Constructors either start a new unversioned element,
 * wrap a local edit of a transferable, or wrap only a transferable and let checkElement build the
 * element later. Methods that swap the transferable rebuild versionMetaData first and then call
 * updateVersioningState and updateVersionMetaData, so the state event fires and the history cache
 * holds the new entry. Subclasses supply element creation and filling, content comparison, the
 * server proxy and event dispatch.
 */
package com.obbebex.ite.model.common.api.versioning;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.Pair;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.event.util.EventFactory;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.model.versioning.util.AbstractVersionProxy;
import com.obbebex.ite.model.versioning.util.VersionMetaDataHelper;
import com.obbebex.ite.model.versioning.util.VersionMetaDataImpl;
import com.obbebex.ite.model.versioning.util.VersionNumberImpl;
import com.obbebex.ite.versioning.server.api.VersionMetaData;
import com.obbebex.ite.versioning.server.api.VersionTransferable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * E is the editable element, T the transferable received from the server, and V the version type
 * that the navigation methods return; several of them return this cast to V.
 */
public abstract class AbstractVersion<E extends ModelElement, T extends VersionTransferable, V extends Version> implements Version {
    protected final static long CHECK_DELAY = 10000;

    /**
     * Required non-null by every constructor; it is injected into passed elements, and
     * createAndSaveElement announces new elements through it.
     */
    private final ModelPersistence persistence;
    /**
     * The transferable of the version this instance is based on.
     */
    private T version;

    /**
     * Values of zero or below make isUnversioned true. Every path that installs a transferable
     * overwrites this with the transferable's id.
     */
    private long elementId;
    /**
     * The transient locally modified element.
     */
    private E element;
    /**
     * The VersionMetaData of the actual transferable.
     * If version is null this represents the initial metadata.
     */
    private VersionMetaDataImpl versionMetaData;

    /**
     * Read without a lock by getVersioningState, and written only inside the synchronized block of
     * updateVersioningState, so readers see the latest assignment.
     */
    private volatile VersioningState versioningState;

    /**
     * The version number history. This cache can be refreshed on demand.
     */
    private List<VersionMetaDataImpl> allVersionMetaData;



    /**
     * This version represents a complete new created element an belongs to no version.
     * The element will be not stored on the server, but will be persist locally due confirmation commands.
     *
     * @param elementId
     * @param persistence
     */
    public AbstractVersion(final long elementId, final ModelPersistence persistence) {
        // persistence and elementId must be assigned before createAndSaveElement, because it
        // stamps the id on the new element and calls notifyChange. Since version is still null
        // here, the element gets basedOnVersionNumber 0 and the metadata stays at 1.0.0, as no
        // increment follows.
        if (persistence == null) {
            throw new NullPointerException();
        }
        this.persistence = persistence;
        this.elementId = elementId;
        this.element = createAndSaveElement();
        this.version = null;
        initVersionMetaDataAndNumber(element);
        this.versioningState = VersioningState.NOT_VERSIONED;
    }

    /**
     * This version represents an modified version of an existing element. The element will be not
     * stored on the server, but will be persist locally due confirmation commands.
     *
     * @param element
     * @param basedOnVersion
     * @param latestVersion
     * @param persistence
     */
    public AbstractVersion(final E element, final T basedOnVersion, final T latestVersion, final ModelPersistence persistence) {
        // When basedOnVersion is given, latestVersion must also be non-null, because its id is
        // read in the check below.
        if (element == null) {
            throw new NullPointerException("element");
        }

        if (persistence == null) {
            throw new NullPointerException();
        }

        if (basedOnVersion != null) {
            if (element.getId() != basedOnVersion.getId()) {
                throw new BugException("Element and version without same id: " + element.getId() + " , " + basedOnVersion.getId());
            }

            if (basedOnVersion.getId() != latestVersion.getId()) {
                throw new IllegalArgumentException("Not matching ids for transferables.");
            }
            // A zero basedOnVersionNumber is accepted as not yet set; any other value must equal
            // the internal number of basedOnVersion.
            if (element.getBasedOnVersionNumber() != 0 && element.getBasedOnVersionNumber() != basedOnVersion.getVersionMetaData().getInternalVersionNumber()) {
                // element is probably forgotten changed here...
                throw new BugException("Missing init code for conflict elements.");
            }
        }

        this.persistence = persistence;
        element.injectModelPersistence(persistence);
        if (basedOnVersion == null) {
            this.version = null;
            initVersionMetaDataAndNumber(element);
            this.versioningState = VersioningState.NOT_VERSIONED;
        }
        else {
            // setVersion sets the element field to null, so the element must be assigned after
            // this call. Assigning it before would make the instance look unmodified.
            setVersion(basedOnVersion);
        }

        this.elementId = element.getId();
        this.element = element;

        // init/update the versionNumber
        incVersionNumber();

        // The state compares basedOnVersion, now held as version, with latestVersion. Because an
        // element exists, a differing latest transferable gives MODIFICATION_CONFLICT, and an
        // identical one gives LOCAL_MODIFIED.
        if (basedOnVersion != null) {
            updateVersioningState(latestVersion);
        }
    }

    /**
     * This version represents an existing element. The element will be not stored on the server, but
     * will be persist locally due confirmation commands.
     *
     * Actually the version could be only a current one, because the server has only one current
     * version.
     *
     * @param element
     * @param version
     * @param persistence
     */
    public AbstractVersion(final E element, final T version, ModelPersistence persistence) {
        // Same as the based-on constructor, except that the state is computed against the same
        // transferable. With a positive id and the element present, the result is therefore
        // LOCAL_MODIFIED.
        if (element == null) {
            throw new NullPointerException("element");
        }

        if (persistence == null) {
            throw new NullPointerException();
        }
        this.persistence = persistence;
        element.injectModelPersistence(persistence);
        if (version == null) {
            this.version = null;
            initVersionMetaDataAndNumber(element);
            this.versioningState = VersioningState.NOT_VERSIONED;
        }
        else {
            if (element.getId() != version.getId()) {
                throw new BugException("Element and version without same id: " + element.getId() + " , " + version.getId());
            }

            setVersion(version);
        }

        this.elementId = element.getId();
        this.element = element;

        // init/update the versionNumber
        incVersionNumber();

        if (version != null) {
            updateVersioningState(version);
        }
    }

    /**
     * No element is created here; the instance starts unmodified. Through setVersion the state
     * becomes CURRENT for a positive id, or NOT_VERSIONED otherwise. checkElement builds the
     * element on first write access.
     */
    public AbstractVersion(final T version, ModelPersistence persistence) {
        if (version == null) {
            throw new NullPointerException();
        }
        if (persistence == null) {
            throw new NullPointerException();
        }
        this.persistence = persistence;
        this.elementId = version.getId();
        setVersion(version);
    }

    public ModelPersistence getModelPersistence() {
        return persistence;
    }

    public long getElementId() {
        return elementId;
    }

    /**
     * Builds the local element lazily from the transferable. Example: with a transferable at
     * internal number 4, the new element gets basedOnVersionNumber 4, fillElement copies the
     * content, the metadata moves to internal 5, and the state becomes LOCAL_MODIFIED or
     * MODIFICATION_CONFLICT because an element now exists.
     */
    protected void checkElement() {
        if (element == null) {
            if (version == null) {
                throw new BugException("Missing version transferable instance: " + this);
            }
            element = createAndSaveElement();
            elementId = version.getId();
            fillElement(element, version);
            incVersionNumber();
            updateVersioningState(version);
        }
    }

    /**
     * Keeps major and minor and adds one to the internal number, so 1.0.0 becomes 1.0.1. It also
     * stamps the current date and user into versionMetaData in place, which must already be set.
     */
    private void incVersionNumber() {
        final int major = getVersionNumber().getMajorNumber();
        final int minor = getVersionNumber().getMinorNumber();
        final int internal = getVersionNumber().getInternalVersionNumber() + 1;
        final VersionNumberImpl newVersionNumber = new VersionNumberImpl(major, minor, internal);
        versionMetaData.setVersionNumber(newVersionNumber);
        versionMetaData.setModificationDate(new Date());
        versionMetaData.setModificationUser(VersionMetaDataHelper.getCurrentUser());
    }

    protected abstract void fillElement(E element, T version);

    protected abstract E createNewElement();

    /**
     * Reads elementId and version at call time, so callers set those fields first. The element is
     * announced to persistence before fillElement puts content into it.
     */
    private E createAndSaveElement() {
        final E e = createNewElement();
        e.setId(elementId);
        e.setModificationComment("");
        e.setModificationDate(System.currentTimeMillis());
        e.setModificationUser(VersionMetaDataHelper.getCurrentUser().getUserName());
        int basedOnVersionNumber = 0;
        if (version != null) {
            basedOnVersionNumber = getInternalVersionNumber();
        }
        e.setBasedOnVersionNumber(basedOnVersionNumber);
        persistence.notifyChange(e);
        return e;
    }

    public E getElement() {
        return element;
    }

    public E getCheckedElement() {
        checkElement();
        return element;
    }

    /**
     * The mere presence of a local element counts as uncommitted; contents are not compared here.
     * checkIfCurrent is what drops an element whose contents match the transferable.
     */
    @Override
    public boolean hasUncommitedChanges() {
        if (element != null) {
            return true;
        }
        return false;
    }

    public Long getVersionId() {
        return version == null ? null : version.getVersionId();
    }

    public boolean isUnversioned() {
        if (elementId <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Every non-null transferable is accepted while elementId is zero or below. Otherwise the ids
     * must match.
     */
    public void setVersion(T version) {
        if (version == null) {
            throw new NullPointerException();
        }

        if (elementId > 0) {
            if (elementId != version.getId()) {
                throw new BugException("Bug: Element Ids do not match: " + elementId + " - " + version.getId());
            }
        }

        // Fix if received version is older
        if (this.version != null) {
            final int existVN = this.version.getVersionMetaData().getInternalVersionNumber();
            final int newVN = version.getVersionMetaData().getInternalVersionNumber();
            // Example: stored internal 7 and incoming 5 keep the stored transferable. The local
            // element is still dropped and the metadata rebuilt below.
            if (existVN > newVN) {
                // Update only the version number, that all people know if there are changes here.
                // The rest of the instance setting are not necessary, because it stays the same
                version = this.version;
            }
        }

        // The old element is kept aside so it can be removed from its own persistence only after
        // the new state is in place. With the element field set to null first, the state compares
        // the transferable with itself and ends as CURRENT for a versioned element.
        final E e = element;
        this.version = version;
        this.elementId = version.getId();
        this.element = null;

        this.versionMetaData = VersionMetaDataHelper.getVersionMetaData(version.getVersionMetaData());
        updateVersioningState(version);
        // updateVersioningState already merged this metadata. updateVersionMetaData replaces any
        // entry with the same internal number, so the history keeps a single entry for it.
        updateVersionMetaData(version.getVersionMetaData());

        if (e != null) {
            // call not for this
            e.getModelPersistence().notifyDelete(e);
        }
    }

    public T getVersion() {
        return version;
    }

    @Override
    public VersionMetaDataImpl getVersionMetaData() {
        return versionMetaData;
    }

    /**
     * Server round trip through the subclass proxy; callers here use the result as the newest
     * transferable for this id.
     */
    final protected T loadLatestVersion() {
        return getAsyncProxy().getLatestVersion(getElementId());
    }

    protected abstract AbstractVersionProxy<T> getAsyncProxy();

    /**
     * Both this and isUpdateNecessary delegate to the same check, so they give the same answer for
     * the same input.
     */
    public boolean isForceUpdateNecessary(T transferable) {
        return isTransferableDifferent(transferable);
    }

    public boolean isUpdateNecessary(T transferable) {
        return isTransferableDifferent(transferable);
    }

    //TODO delete
    @Deprecated
    public boolean isTransferableDifferent(T transferable) {
        // Returns true without comparing whenever there is no transferable or a local element
        // exists.
        if (this.version == null || element != null) {
            return true;
        }
        return isTransferableDifferent_(transferable);
    }

    /**
     * Unlike the public variant, this ignores the local element and compares only transferables.
     * They differ on a null argument, a missing local transferable, another version id, or a
     * mismatch in version date, modification date (both in milliseconds) or internal number.
     */
    private boolean isTransferableDifferent_(T transferable) {
        if (transferable == null) {
            return true;
        }
        if (this.version == null || version.getVersionId() != transferable.getVersionId()) {
            return true;
        }
        else {
            final VersionMetaData localVMD = version.getVersionMetaData();
            final VersionMetaData serverVMD = transferable.getVersionMetaData();
            if (serverVMD.getVersionDate().getTime() != localVMD.getVersionDate().getTime() ||
                    serverVMD.getModificationDate().getTime() != localVMD.getModificationDate().getTime() ||
                    serverVMD.getInternalVersionNumber() != localVMD.getInternalVersionNumber()) {
                return true;
            }
            return false;
        }
    }

    /**
     * The new state is computed outside the lock and checked again inside it, so concurrent
     * callers assign and announce a change once. Events are fired after the lock is released. A
     * reload event follows only for conflict or remote modification, and its flag is true for
     * conflict.
     */
    public void updateVersioningState(T remoteVersion) {
        VersioningState state = getVersioningState(remoteVersion);
        if (!NullSafeHelper.equals(versioningState, state)) {
            synchronized (this) {
                if (NullSafeHelper.equals(versioningState, state)) {
                    return;
                }
                versioningState = state;
            }
            fireEvent(EventFactory.createVersioningStateChangeEvent(this, state));
            if (state == VersioningState.MODIFICATION_CONFLICT || state == VersioningState.REMOTE_MODIFIED) {
                fireEvent(EventFactory.createReloadEvent(getElementClass(), ReloadEvent.ReloadType.UPDATE, this, state == VersioningState.MODIFICATION_CONFLICT));
            }
        }

        // The history merge runs on every call with a transferable, even when the state did not
        // change.
        if (remoteVersion != null) {
            // Update of the VersionMetaData. Take versionNumber and such from remote side.
            updateVersionMetaData(remoteVersion.getVersionMetaData());
        }
    }

    protected abstract Class<?> getElementClass();

    /**
     * Extracted as private, because its not thing for the outside world, only: updateVersioningState.
     *
     * @return
     */
    private VersioningState getVersioningState(T transferable) {
        if (isUnversioned()) {
            return VersioningState.NOT_VERSIONED;
        }
        if (hasUncommitedChanges()) {
            if (isTransferableDifferent_(transferable)) {
                return VersioningState.MODIFICATION_CONFLICT;
            }
            else {
                return VersioningState.LOCAL_MODIFIED;
            }
        }
        if (isTransferableDifferent_(transferable)) {
            return VersioningState.REMOTE_MODIFIED;
        }
        return VersioningState.CURRENT;
    }

    @Override
    public VersioningState getVersioningState() {
        return versioningState;
    }

    /**
     * Fetches the newest transferable and installs it through setVersion, which discards any local
     * element.
     */
    @Override
    public void updateFromServer() {
        if (isUnversioned()) {
            final String msg = "The Element is not commited to the server.";
            throw new IllegalStateException(msg);
        }
        setVersion(loadLatestVersion());
    }

    /**
     * Unlike updateFromServer, this keeps the local element. The metadata is rebuilt from the
     * newest transferable and then incremented, so with server internal 6 the local edit is
     * numbered 7.
     */
    @Override
    public void solveConflict() {
        if (isUnversioned()) {
            final String msg = "The Element is not commited to the server.";
            throw new IllegalStateException(msg);
        }

        this.version = loadLatestVersion();
        this.elementId = version.getId();

        this.versionMetaData = VersionMetaDataHelper.getVersionMetaData(version.getVersionMetaData());

        // mark with version number
        incVersionNumber();
        // The state is computed against the just-loaded transferable itself, so it becomes
        // LOCAL_MODIFIED with an element and CURRENT without one.
        updateVersioningState(version);
        updateVersionMetaData(version.getVersionMetaData());
    }

    @Override
    public VersionNumberImpl getVersionNumber() {
        return versionMetaData.getVersionNumber();
    }

    /**
     * Forces a local element, then takes as minor the highest minor already recorded under that
     * major, or 0. Example: a history with 2.0 and 2.3 and major 2 gives 2.3 with the current
     * internal number. For an unversioned element the history is null, so the minor is 0.
     */
    public void setMajorVersionNumber(int major) {
        checkElement();

        int minor = 0;
        List<VersionMetaDataImpl> list = getAllVersionMetaData();
        if (list != null) {
            for (VersionMetaDataImpl vmd : list) {
                if (vmd.getVersionNumber().getMajorNumber() == major) {
                    minor = Math.max(minor, vmd.getVersionNumber().getMinorNumber());
                }
            }
        }

        final int internal = getInternalVersionNumber();
        final VersionNumberImpl newVersionNumber = new VersionNumberImpl(major, minor, internal);
        versionMetaData.setVersionNumber(newVersionNumber);
    }

    protected int getInternalVersionNumber() {
        return getVersionNumber().getInternalVersionNumber();
    }

    /**
     * Reads the held transferable rather than the local metadata. It returns -1 when there is
     * none.
     */
    protected int getLastVersionNumber() {
        if (version != null) {
            return version.getVersionMetaData().getInternalVersionNumber();
        }
        return -1;
    }

    /**
     * Returns null for unversioned elements. Otherwise it serves an unmodifiable copy of the
     * cache, so callers cannot change the shared list.
     */
    @Override
    final public List<VersionMetaDataImpl> getAllVersionMetaData() {
        if (isUnversioned()) {
            return null;
        }

        synchronized (this) {
            // The cache is reloaded when it is absent or not contiguous. A single merged entry
            // that leaves a gap therefore triggers a full server reload on the next read. A failed
            // load comes back as null and is turned into a BugException.
            if (allVersionMetaData == null || isHistoryCorrupted(allVersionMetaData)) {
                final List<? extends VersionMetaData> list = loadAllVersionMetaData();
                if (list == null) {
                    throw new BugException("Missing VersionMetaData list during updateAllVersionMetaData.");
                }
                allVersionMetaData = VersionMetaDataHelper.getAllVersionMetaData(list);
                Collections.sort(allVersionMetaData);
            }
            return Collections.unmodifiableList(new ArrayList<>(allVersionMetaData));
        }
    }

    /**
     * Expects the sorted list to hold internal numbers 1 to n at positions 0 to n-1. Example: [1,
     * 2, 4] fails at index 2, where 3 is expected. An empty list passes.
     */
    private static boolean isHistoryCorrupted(List<VersionMetaDataImpl> versionMetaDataList) {
        for (int i = 0; i < versionMetaDataList.size(); i++) {
            VersionMetaDataImpl vmd = versionMetaDataList.get(i);
            if (vmd.getVersionNumber().getInternalVersionNumber() != i + 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove old version number and insert the new one. Convers also missing
     * version metat data.
     *
     * @param newVersionMetaData
     */
    private synchronized void updateVersionMetaData(VersionMetaData newVersionMetaData) {
        if (allVersionMetaData == null) {
            allVersionMetaData = new LinkedList<>();
        }
        final VersionMetaDataImpl newVMD = VersionMetaDataHelper.getVersionMetaData(newVersionMetaData);
        VersionMetaDataImpl oldVMD = null;
        for (VersionMetaDataImpl vmd : allVersionMetaData) {
            if (vmd.getVersionNumber().getInternalVersionNumber() == newVMD.getVersionNumber().getInternalVersionNumber()) {
                oldVMD = vmd;
                break;
            }
        }
        if (oldVMD != null) {
            allVersionMetaData.remove(oldVMD);
        }

        allVersionMetaData.add(newVMD);

        if (allVersionMetaData != null) {
            Collections.sort(allVersionMetaData);
        }
    }

    /**
     * An empty list comes back for unversioned elements. Any RuntimeException from the proxy
     * becomes null, which the caller reports as a BugException.
     */
    final private List<? extends VersionMetaData> loadAllVersionMetaData() {
        if (isUnversioned()) {
            return Collections.emptyList();
        }
        try {
            return getAsyncProxy().getVersionMetaDataList(getElementId());
        }
        catch (RuntimeException re) {
            return null;
        }
    }

    /**
     * This instance always presents itself as the latest version. getLatestVersion therefore
     * returns this, and getLatestVersionNumber returns the current number.
     */
    @Override
    final public boolean isLatestVersion() {
        // always true in this implementation!
        return true;
    }

    @Override
    final public VersionNumber getLatestVersionNumber() {
        return getVersionNumber();
    }

    @Override
    final public V getLatestVersion() {
        return (V) this;
    }

    /**
     * For an unversioned element only its own internal number matches; any other number gives
     * null. For a versioned element, numbers of zero or below give null, which is how
     * getPreviousVersion on version 1 ends.
     */
    final public V getVersion(final int versionNumber) {
        if (isUnversioned()) {
            if (getInternalVersionNumber() == versionNumber) {
                return (V) this;
            }
            return null;
        }

        if (versionNumber <= 0) {
            return null;
        }

        // The instance itself answers only when it has no local element. Otherwise even the
        // current number goes to the server, so the edited copy is never handed out as a stored
        // version.
        if (hasUncommitedChanges() == false && getInternalVersionNumber() == versionNumber) {
            return (V) this;
        }
        return integrate(lookupVersion(versionNumber));
    }

    /**
     * A null id means the current version and returns this without a server call.
     */
    final public V getVersion(final Long versionId) {
        if (versionId == null) {
            return (V) this;
        }
        return getVersion(versionId.longValue());
    }

    final public V getVersion(final long versionId) {
        if (isUnversioned()) {
            throw new IllegalStateException("Element is not versioned.");
        }

        // Same rule as the number lookup: this is returned only when unmodified and the id
        // matches.
        if (hasUncommitedChanges() == false && NullSafeHelper.equals(getVersionId(), versionId)) {
            return (V) this;
        }

        return integrate(lookupVersion(versionId));
    }

    /**
     * The looked-up transferable must carry this element's id. If its internal number is at least
     * the current one, this instance absorbs it and returns this; older versions come back as the
     * separate V object from the pair. Example: current 3 and found 5 means absorb; found 2 means
     * the pair's V is returned.
     */
    private V integrate(final Pair<? extends V, T> vt) {
        if (vt == null) {
            return null;
        }
        final V v = vt.getFirst();
        final T t = vt.getSecond();
        if (t.getId() != getElementId()) {
            throw new BugException("Bug: Wrong element ids: " + t.getId() + " != " + getElementId());
        }
        if (t.getVersionMetaData().getInternalVersionNumber() >= getInternalVersionNumber()) {
            // With the same version id nothing is replaced, so a local element and its incremented
            // number survive.
            if (NullSafeHelper.equals(getVersionId(), t.getVersionId())) {
                // we have a fast shortcut :-)
                // do not throw old data away
                return (V) this;
            }
            this.version = t;
            versionMetaData = VersionMetaDataHelper.getVersionMetaData(version.getVersionMetaData());
            updateVersioningState(version);
            updateVersionMetaData(version.getVersionMetaData());

            // After absorbing a newer transferable, a local element whose content now equals it is
            // dropped.
            if (element != null) {
                checkIfCurrent();
            }

            return (V) this;
        }
        return v;
    }

    /**
     * The server must send a transferable to the corresponding version.
     *
     * @param versionNumber
     * @return the version and its transferable, or null if the server knows no such version
     */
    protected final Pair<? extends V, T> lookupVersion(int versionNumber) {
        final Long versionId = getAsyncProxy().getVersionId(getElementId(), versionNumber);
        if (versionId == null) {
            return null;
        }
        return lookupVersion(versionId);
    }

    /**
     * Extension point to create a version.
     * The server must send a transferable to the corresponding version.
     *
     * @param versionId
     * @return the version and its transferable, or null
     */
    protected abstract Pair<? extends V, T> lookupVersion(long versionId);

    /**
     * Steps by one internal number, so the result may be null when no such version exists.
     */
    @Override
    final public V getNextVersion() {
        return getVersion(getInternalVersionNumber() + 1);
    }

    @Override
    final public V getPreviousVersion() {
        return getVersion(getInternalVersionNumber() - 1);
    }

    /**
     * Only VersionNumberImpl is accepted; any other implementation fails the cast with
     * ClassCastException.
     */
    @Override
    final public V getVersion(final VersionNumber versionNumber) {
        if (versionNumber == null) {
            throw new NullPointerException();
        }
        final VersionNumberImpl impl = (VersionNumberImpl) versionNumber;
        return getVersion(impl.getInternalVersionNumber());
    }

    protected abstract void fireEvent(IteEvent event);

    /**
     * Without local changes the transferable replaces the stored one. With a local element it is
     * not stored; only state and history are updated, so a differing transferable turns the state
     * into MODIFICATION_CONFLICT.
     */
    public void integrateTransferable(final VersionTransferable transferable) {
        if (transferable == null) {
            throw new NullPointerException();
        }

        if (hasUncommitedChanges() == false) {
            //VersionTransferable is created specific for version... it's okay to ignore it's type.
            setVersion((T) transferable);
        }
        else {
            updateVersioningState((T) transferable);
            updateVersionMetaData(transferable.getVersionMetaData());
        }
    }

    /**
     * Unlike integrateTransferable, this replaces the stored transferable even when a local
     * element exists, and discards that element.
     */
    public void replaceTransferable(final VersionTransferable transferable) {
        if (transferable == null) {
            throw new NullPointerException();
        }
        setVersion((T) transferable);
    }

    protected abstract boolean areContentsEquals(E element, T version);

    /**
     * Check if the transient element is synchron with the transferable version. If this is the case,
     * remove the element by clearing the cache.
     */
    public void checkIfCurrent() {
        if (element != null && version != null) {
            // is the data the same?
            if (areContentsEquals(element, version)) {
                final E e = element;
                element = null;
                versionMetaData = VersionMetaDataHelper.getVersionMetaData(version.getVersionMetaData());
                updateVersioningState(version);
                e.getModelPersistence().notifyDelete(e);
            }
        }
    }

    /**
     * Returns null for an unversioned element or an empty history.
     */
    @Override
    public VersionMetaDataImpl getFirstVersionMetaData() {
        List<VersionMetaDataImpl> list = getAllVersionMetaData();
        if (list != null && list.isEmpty() == false) {
            return list.get(0);
        }
        return null;
    }


    /**
     * Unlike the first-entry lookup, this falls back to the current metadata when no history is
     * available.
     */
    @Override
    public VersionMetaDataImpl getLatestVersionMetaData() {
        List<VersionMetaDataImpl> list = getAllVersionMetaData();
        if (list != null && list.isEmpty() == false) {
            return list.get(list.size() - 1);
        }
        return getVersionMetaData();
    }

    /**
     * Accepts only a transferable with the same internal number and id as the held one. Unlike
     * setVersion, it keeps any local element.
     */
    public void replaceVersion(T newVersion) {
        if (newVersion == null) {
            throw new NullPointerException();
        }
        if (version == null) {
            throw new IllegalStateException("This object contains no version");
        }

        int newVN = newVersion.getVersionMetaData().getInternalVersionNumber();
        int oldVN = version.getVersionMetaData().getInternalVersionNumber();

        if (newVN != oldVN) {
            throw new IllegalArgumentException("Replace allowed only for same version number.");
        }
        if (elementId != newVersion.getId()) {
            throw new BugException("Bug: Element Ids do not match: " + elementId + " - " + newVersion.getId());
        }

        this.version = newVersion;
        this.versionMetaData = VersionMetaDataHelper.getVersionMetaData(newVersion.getVersionMetaData());
        updateVersioningState(newVersion);
        updateVersionMetaData(newVersion.getVersionMetaData());
    }

    /**
     * Starts at 1.0.0 and copies the element's comment, date and user into both the creation and
     * modification fields. The constructors that take an element then raise the internal number to
     * 1, while the id-only constructor leaves it at 0.
     */
    private void initVersionMetaDataAndNumber(final E element) {
        final VersionNumberImpl newVersionNumber = new VersionNumberImpl(1, 0, 0);

        versionMetaData = new VersionMetaDataImpl();
        versionMetaData.setVersionNumber(newVersionNumber);
        versionMetaData.setCreationComment(element.getModificationComment());
        versionMetaData.setModificationComment(element.getModificationComment());
        versionMetaData.setCreationDate(element.getModificationDate());
        versionMetaData.setModificationDate(element.getModificationDate());

        final User user = VersionMetaDataHelper.getUser(element.getModificationUser());
        versionMetaData.setCreationUser(user);
        versionMetaData.setModificationUser(user);
    }
}

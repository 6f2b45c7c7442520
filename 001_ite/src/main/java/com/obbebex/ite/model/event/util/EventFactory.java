package com.obbebex.ite.model.event.util;

import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentStructureEvent;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.event.ImageAddedEvent;
import com.obbebex.ite.model.common.api.event.ImageRemovedEvent;
import com.obbebex.ite.model.common.api.event.ImportEvent;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteMultipleEvent;
import com.obbebex.ite.model.common.api.event.ItePropertyChangeEvent;
import com.obbebex.ite.model.common.api.event.LinkingChangeEvent;
import com.obbebex.ite.model.common.api.event.ListChangeEvent;
import com.obbebex.ite.model.common.api.event.MapChangeEvent;
import com.obbebex.ite.model.common.api.event.NewDocumentOrderEvent;
import com.obbebex.ite.model.common.api.event.NewVersionEvent;
import com.obbebex.ite.model.common.api.event.ObjectCreatedEvent;
import com.obbebex.ite.model.common.api.event.ObjectDeletedEvent;
import com.obbebex.ite.model.common.api.event.ObjectPreDeleteEvent;
import com.obbebex.ite.model.common.api.event.ObjectRefreshedFromServerEvent;
import com.obbebex.ite.model.common.api.event.ReloadEvent;
import com.obbebex.ite.model.common.api.event.SemanticEqualEvent;
import com.obbebex.ite.model.common.api.event.SuspiciousCalculationEvent;
import com.obbebex.ite.model.common.api.event.VersioningStateChangeEvent;
import com.obbebex.ite.model.common.api.versioning.SemanticEqualVersion;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.common.api.versioning.VersionMetaData;
import com.obbebex.ite.model.event.impl.DocumentStructureEventImpl;
import com.obbebex.ite.model.event.impl.ImageAddedEventImpl;
import com.obbebex.ite.model.event.impl.ImageRemovedEventImpl;
import com.obbebex.ite.model.event.impl.ImportEventImpl;
import com.obbebex.ite.model.event.impl.LinkingChangeEventImpl;
import com.obbebex.ite.model.event.impl.ListChangeEventImpl;
import com.obbebex.ite.model.event.impl.MapChangeEventImpl;
import com.obbebex.ite.model.event.impl.MultipleEventImpl;
import com.obbebex.ite.model.event.impl.NewDocumentOrderEventImpl;
import com.obbebex.ite.model.event.impl.NewVersionEventImpl;
import com.obbebex.ite.model.event.impl.ObjectCreatedEventImpl;
import com.obbebex.ite.model.event.impl.ObjectDeletedEventImpl;
import com.obbebex.ite.model.event.impl.ObjectPreDeleteEventImpl;
import com.obbebex.ite.model.event.impl.ObjectRefreshedFromServerEventImpl;
import com.obbebex.ite.model.event.impl.PropertyChangeEventImpl;
import com.obbebex.ite.model.event.impl.ReloadEventImpl;
import com.obbebex.ite.model.event.impl.SemanticEqualEventImpl;
import com.obbebex.ite.model.event.impl.SuspiciousCalculationEventImpl;
import com.obbebex.ite.model.event.impl.VersioningStateChangeEventImpl;

import java.util.List;
import java.util.Set;

/**
 * Factory for model events.
 */
public class EventFactory {

    /**
     * Utility class constructor
     */
    private EventFactory() {
        // Private so the class, which has only static factory methods, is never instantiated.
        super();
    }

    /**
     * Factory method for property change event.
     * 
     * @param source
     *            emitter of event
     * @param name
     *            property name
     * @param value
     *            property value
     * @return event
     */
    public static ItePropertyChangeEvent createPropertyChangeEvent(Object source, String name, Object value) {
        // Each factory method returns a new event typed as its interface, so callers do not depend
        // on the implementation class.
        return new PropertyChangeEventImpl(source, name, value);
    }

    /**
     * Factory method for object deleted event.
     * 
     * @param deletedSource
     *            object that was deleted
     * @return event
     */
    public static ObjectDeletedEvent createObjectDeletedEvent(Object deletedSource) {
        return new ObjectDeletedEventImpl(deletedSource);
    }

    /**
     * Factory method for object pre delete event.
     * 
     * @param toBeDeletedSource
     *            object that will be deleted
     * @return event
     */
    public static ObjectPreDeleteEvent createObjectPreDeleteEvent(Object toBeDeletedSource) {
        return new ObjectPreDeleteEventImpl(toBeDeletedSource);
    }

    /**
     * Factory method for object created event.
     * 
     * @param createdSource
     *            object that was created
     * @return event
     */
    public static ObjectCreatedEvent createObjectCreatedEvent(Object createdSource) {
        return new ObjectCreatedEventImpl(createdSource);
    }

    /**
     * Factory method for map change event.
     * 
     * @param source
     *            emitter of event.
     * @param mapName
     *            name of the map
     * @param key
     *            key in the map
     * @param value
     *            value in the map
     * @return event
     */
    public static MapChangeEvent createMapChangeEvent(Object source, String mapName, Object key, Object value) {
        // The key and value are passed through as given; this method neither checks nor copies
        // them.
        return new MapChangeEventImpl(source, mapName, key, value);
    }

    /**
     * Factory method for document structure event.
     * 
     * @param documentPart
     *            changed part
     * @param newChapter
     *            new chapter
     * @param oldChapter
     *            old chapter
     * @param document
     *            document of event
     * @param type
     *            of document structure change event
     * @return event
     */
    public static DocumentStructureEvent createDocumentStructureEvent(DocumentPart documentPart,
            DocumentChapter newChapter, DocumentChapter oldChapter, Document document,
            DocumentStructureEvent.Type type) {
        // Note the argument order: newChapter comes before oldChapter in both this method and the
        // constructor.
        return new DocumentStructureEventImpl(documentPart, newChapter, oldChapter, document, type);
    }

    /**
     * Factory method for multiple events.
     * 
     * @param source
     *            in multiple events
     * @param multipleEvents
     *            triggered events
     * @return multiple event
     */
    public static IteMultipleEvent createMultipleEvent(Object source, List<IteEvent> multipleEvents) {
        // The list is handed on as given; this method makes no copy.
        return new MultipleEventImpl(source, multipleEvents);
    }

    /**
     * Factory method for image added event.
     * 
     * @param source
     *            emitter of event
     * @param imageName
     *            name
     * @param image
     *            added
     * @return event
     */
    public static ImageAddedEvent createImageAddedEvent(Object source, String imageName, byte[] image) {
        // The byte array is handed on as given; this method makes no copy.
        return new ImageAddedEventImpl(source, imageName, image);
    }

    /**
     * Factory method for image removed event.
     * 
     * @param source
     *            emitter of event
     * @param imageName
     *            name
     * @return event
     */
    public static ImageRemovedEvent createImageRemovedEvent(Object source, String imageName) {
        return new ImageRemovedEventImpl(source, imageName);
    }

    /**
     * Factory method for refreshed from server event.
     * 
     * @param refreshedSource
     *            object that was refreshed
     * @return event
     */
    public static ObjectRefreshedFromServerEvent createObjectRefreshedFromServerEvent(Object refreshedSource) {
        return new ObjectRefreshedFromServerEventImpl(refreshedSource);
    }

    /**
     * Factory method for new document order event.
     * 
     * @param reorderedSource
     *            object that was reordered
     * @return event
     */
    public static NewDocumentOrderEvent createNewDocumentOrderEvent(Object reorderedSource) {
        return new NewDocumentOrderEventImpl(reorderedSource);
    }

    /**
     * Factory method for new version event.
     * 
     * @param documentPart
     *            new version
     * @param versionData
     *            version metadata
     * @return event
     */
    public static NewVersionEvent createNewVersionEvent(Version documentPart, VersionMetaData versionData) {
        // Despite its name, documentPart is the Version the event reports.
        return new NewVersionEventImpl(documentPart, versionData);
    }

    /**
     * Factory method for linking change event.
     * 
     * @param source
     *            emitter of event
     * @param target
     *            of the linking
     * @param unlink
     *            true if the objects were unlinked
     * @return event
     */
    public static LinkingChangeEvent createLinkingChangeEvent(Object source, Object target, boolean unlink) {
        // unlink is true when the objects were unlinked and false when they were linked.
        return new LinkingChangeEventImpl(source, target, unlink);
    }

    /**
     * Factory method for versioning state change event.
     * 
     * @param source
     *            emitter of event
     * @param versioningState
     *            status of versioning
     * @return event
     */
    public static VersioningStateChangeEvent createVersioningStateChangeEvent(Version source,
            VersioningState versioningState) {
        return new VersioningStateChangeEventImpl(source, versioningState);
    }

    /**
     * Factory method for reload event.
     * 
     * @param elementClass
     *            for reload event.
     * @param reloadType
     *            of event
     * @param reloadedElement
     *            for reload event
     * @param includedConflict
     *            true if this event contains a conflict
     * @return event
     */
    public static ReloadEvent createReloadEvent(Class<?> elementClass, ReloadEvent.ReloadType reloadType,
            Object reloadedElement, boolean includedConflict) {
        // Throws BugException when reloadType is UPDATE and reloadedElement is null. Two events
        // built from the same arguments are equal under equals.
        return new ReloadEventImpl(elementClass, reloadType, reloadedElement, includedConflict);
    }

    /**
     * Factory method for import event.
     * 
     * @param elementClass
     *            for import event.
     * @param importedElement
     *            for import event
     * @return event
     */
    public static ImportEvent createImportEvent(Class<?> elementClass, Object importedElement) {
        return new ImportEventImpl(elementClass, importedElement);
    }

    /**
     * Factory method for list change event.
     * 
     * @param obj
     *            that has changed or to which the list is attached
     * @param attributeName
     *            of list attribute
     * @param type
     *            of change
     * @param changedElement
     *            the changed element
     * @return list change event
     */
    public static ListChangeEvent createListChangeEvent(Object obj, String attributeName,
            ListChangeEvent.ListChangeType type, Object changedElement) {
        // The change type says what happened to changedElement in the list named attributeName on
        // obj.
        return new ListChangeEventImpl(obj, attributeName, type, changedElement);
    }

    /**
     * Factory method for suspicious calculation event.
     * 
     * @param obj
     *            emitter of event
     * @return suspicious calculation event
     */
    public static SuspiciousCalculationEvent createSuspiciousCalculationEvent(Object obj) {
        return new SuspiciousCalculationEventImpl(obj);
    }

    /**
     * Factory method for semantic equal version event.
     * 
     * @param version
     *            which version changed
     * @param versionNumber
     *            changed versionNumber
     * @param semanticEqualSet
     *            the set of semantically equal version numbers
     * @param type
     *            the type of this change
     * @return semanticEqual event
     */
    public static SemanticEqualEvent createSemanticEqualEvent(final SemanticEqualVersion version, int versionNumber,
            final Set<Integer> semanticEqualSet, final SemanticEqualEvent.Type type) {
        // A null version or type fails the ParameterCheck in the constructor. The set is not
        // copied, and events with equal arguments are equal under equals.
        return new SemanticEqualEventImpl(version, versionNumber, semanticEqualSet, type);
    }

}

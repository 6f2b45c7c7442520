/*
 * Manages the notes attached to elements of one project. Calls go through a NoteProxy bound to
 * that project, and each returned NoteTransferable is wrapped in a NoteAdapter kept in a cache
 * keyed by note id. Create, generate and delete first check the user's rights, and changes fire
 * events when an event source is set. Read calls pass every transferable through getAdapter, which
 * reuses and refreshes the cached adapter for an id and keeps deleted notes out of the cache.
 * getNoteProvider maps an element class name through classMap and looks the element up via the
 * registered id services.
 */
package com.obbebex.ite.note.logic;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventSource;
import com.obbebex.event.util.EventFactory;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.cache.util.Cache;
import com.obbebex.ite.model.cache.util.SimpleAdapterCache;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.IdProvider;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.event.util.CommonEvent;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectControllerAccess;
import com.obbebex.ite.model.user.api.UserService;
import com.obbebex.ite.note.api.Note;
import com.obbebex.ite.note.api.NoteProvider;
import com.obbebex.ite.note.server.api.NoteTransferable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NoteManager {
	private static final Logger logger = LogHelper.getLogger();
	private final NoteProxy proxy;
	/**
	 * Holds adapters of notes not marked deleted, keyed by note id; getAdapter, deleteNote and
	 * restoreNote keep deleted adapters out of it.
	 */
	private final Cache<NoteAdapter> cache;
	private final Project project;
	private final long projectId;
	private final ServiceLookup serviceLookup;
	/**
	 * May be null; fireEvent then silently skips every event.
	 */
	private final EventSource eventSource;
	private final Map<String, Class<?>> classMap;
	/**
	 * serviceLookup, project and classMap must be non-null, but eventSource may be null. The
	 * project id is read once here and reused for every proxy and id service call.
	 */
	public NoteManager(final ServiceLookup serviceLookup, final Project project, final EventSource eventSource, final Map<String, Class<?>> classMap){
		if(serviceLookup == null){
			throw new IllegalArgumentException("ServiceLookup is null.");
		}
		if(project == null){
			throw new IllegalArgumentException("Project is null.");
		}
		if(classMap == null){
			throw new IllegalArgumentException("Class map is null.");
		}
		this.serviceLookup = serviceLookup;		
		this.project = project;
		this.projectId = project.getProjectId();
		this.eventSource = eventSource;
		this.classMap = classMap;
		proxy = new NoteProxy(projectId, serviceLookup.requireService(ProjectControllerAccess.class), project);
		 cache = new SimpleAdapterCache<>();
	}
	protected long getProjectId() {
		return projectId;
	}
	protected NoteProxy getProxy(){
		return proxy;
	}
	protected void fireEvent(final Event event){
		if(eventSource != null){
			eventSource.fireEvent(event);
		}
	}
	/**
	 * Logs and throws MissingRightException with code 301 when the proxy reports that the current
	 * user may not modify notes. createNote, generateNote and deleteNote call it before contacting
	 * the proxy.
	 */
	public void checkRights() throws MissingRightException {
		if (!isUserAllowedToModifyNotes()) {
			MissingRightException e = new MissingRightException(301);
			logger.error("Missing project administration right.",e);
			throw e;
		}
	}
	public boolean isUserAllowedToModifyNotes() {
		return getProxy().isUserAllowedToModifyNotes();
	}
	protected UserService getUserService(){
		return serviceLookup.requireService(UserService.class);
	}
	/**
	 * elementId must be positive. Zero and negative ids are rejected, and the message says a
	 * negative id means the element is not yet committed.
	 */
	public Note createNote(final Class<?> interfaceClass, final long elementId) throws MissingRightException{
		if(elementId == 0){
			throw new IllegalArgumentException("elementId cannot be 0");
		}
		if(elementId < 0){
			throw new IllegalArgumentException("elementId < 0 is not allowed. Commit element first");
		}
		if(interfaceClass == null){
			throw new NullPointerException("elementClass");
		}
		checkRights();
		NoteTransferable noteTransferable = proxy.createNote(project, elementId, interfaceClass.getName());
		NoteAdapter adapter = new NoteAdapter(this, noteTransferable);
		// The adapter returned by the cache replaces the new one, and that returned instance is
		// both given to the caller and carried by the CREATED event.
		adapter = cache.addAdapter(adapter);
		fireEvent(EventFactory.createEvent(adapter, CommonEvent.CREATED));		
		return adapter;
	}
	
	/**
	 * The note must be a NoteAdapter, or the cast below throws ClassCastException.
	 */
	public void deleteNote(final Note note) throws MissingRightException{
		if(note == null){
			throw new NullPointerException();
		}
		checkRights();
		NoteAdapter adapter = (NoteAdapter) note;
		long noteId = adapter.getElementId();
		NoteTransferable noteTransferable = proxy.deleteNote(noteId);
		// Copies the proxy's post-delete state into the adapter before it leaves the cache, so
		// callers holding this instance see the change.
		adapter.setContent(noteTransferable);
		cache.removeAdapter(adapter);
		fireEvent(EventFactory.createEvent(note, CommonEvent.DELETED));
	}
	/**
	 * Same checks, caching and CREATED event as createNote, but the note comes from
	 * proxy.generateNote.
	 */
	public Note generateNote(final Class<?> interfaceClass, final long elementId) throws MissingRightException {
		if(elementId == 0){
			throw new IllegalArgumentException("elementId cannot be 0");
		}
		if(elementId < 0){
			throw new IllegalArgumentException("elementId < 0 is not allowed. Commit element first");
		}
		if(interfaceClass == null){
			throw new NullPointerException("elementClass");
		}
		checkRights();
		NoteTransferable noteTransferable = proxy.generateNote(project, elementId, interfaceClass.getName());
		NoteAdapter adapter = new NoteAdapter(this, noteTransferable);
		adapter = cache.addAdapter(adapter);
		fireEvent(EventFactory.createEvent(adapter, CommonEvent.CREATED));
		return adapter;
	}
	public List<? extends Note> getDeletedNotes() {
		List<? extends NoteTransferable> notes  = proxy.getDeletedNotes();
		List<Note> list = new ArrayList<>(notes.size());
		for(NoteTransferable note : notes){
			list.add(getAdapter(note));
		}
		return list;
	}
	/**
	 * Returns the cached adapter for the transferable's id with its content refreshed, or a new
	 * adapter if none is cached. For example, if id 7 is cached and the fresh data says it is
	 * deleted, the adapter is updated, removed from the cache and still returned. If uncached id 8
	 * is deleted, a new adapter is returned but never cached, so repeated lookups yield different
	 * instances.
	 */
	private NoteAdapter getAdapter(final NoteTransferable noteTransferable) {
		long id = noteTransferable.getId();
		NoteAdapter adapter = cache.getAdapter(id);
		if(adapter == null){
			adapter = new NoteAdapter(this, noteTransferable);
			if(!adapter.isDeleted()){
				adapter = cache.addAdapter(adapter);
			}
		}else{
			adapter.setContent(noteTransferable);
			if(adapter.isDeleted()){
				cache.removeAdapter(adapter);
			}
		}
		return adapter;
	}
	public List<? extends Note> getNotes() {
		List<? extends NoteTransferable> notes  = proxy.getNotes();
		List<Note> list = new ArrayList<>(notes.size());
		for(NoteTransferable note : notes){
			list.add(getAdapter(note));
		}
		return list;
	}
	/**
	 * A non-positive elementId returns an empty list without calling the proxy, whereas
	 * getDeletedNotes throws for the same input.
	 */
	public List<? extends Note> getNotes(final Class<?> interfaceClass, final long elementId) {
		if(interfaceClass == null){
			throw new NullPointerException();
		}
		if(elementId <= 0){
			return Collections.emptyList();
		}
		List<? extends NoteTransferable> notes  = proxy.getNotes(interfaceClass.getName(), elementId);
		List<Note> list = new ArrayList<>(notes.size());
		NoteAdapter tmp;		
		for(NoteTransferable note : notes){
			tmp = getAdapter(note);
			list.add(tmp);			
		}
		return list;
	}
	/**
	 * The adapter is refreshed from the proxy result. It is cached again only if its id is absent
	 * and it is no longer deleted, and a CREATED event fires in either case.
	 */
	public void restoreNote(final Note note){
		if(note == null){
			throw new NullPointerException();
		}
		NoteAdapter adapter = (NoteAdapter) note;
		NoteTransferable noteTransferable = proxy.restoreNote(adapter.getElementId());
		adapter.setContent(noteTransferable);
		if(!cache.containsId(adapter.getElementId()) && !adapter.isDeleted()){
			adapter = cache.addAdapter(adapter);
		}
		fireEvent(EventFactory.createEvent(adapter, CommonEvent.CREATED));
	}
	/**
	 * Clears every cached adapter after the proxy call, so later reads rebuild adapters from fresh
	 * data.
	 */
	public void deleteProject() {
		proxy.deleteProject();
		cache.clear();
	}
	public List<? extends Note> getDeletedNotes(final Class<?> interfaceClass, final long elementId) {
		if(interfaceClass == null){
			throw new NullPointerException();
		}
		if(elementId <= 0){
			throw new IllegalArgumentException("elementId must be > 0");
		}
		List<? extends NoteTransferable> notes  = proxy.getDeletedNotes(interfaceClass.getName(), elementId);
		List<Note> list = new ArrayList<>(notes.size());
		for(NoteTransferable note : notes){
			list.add(getAdapter(note));
		}
		return list;
	}
	/**
	 * Looks in three places in turn: the cache, then a full getNotes refresh that repopulates the
	 * cache, then a single proxy fetch. An IllegalArgumentException from that fetch is logged and
	 * treated as not found, and the method then returns null.
	 */
	public Note getNote(final long id) {
		NoteAdapter adapter = cache.getAdapter(id);
		if(adapter == null){
			getNotes();
			adapter = cache.getAdapter(id);
		}
		if(adapter == null){
			NoteTransferable transferable;
			try{
				transferable = getProxy().getNote(id);
			}catch(final IllegalArgumentException e){
				logger.warn(new StringBuilder().append("Error while retrieving note with id ")
						.append(id).append(".").append(e).toString());				
				transferable = null;
			}
			if(transferable != null){
				adapter = getAdapter(transferable);
			}
		}
		return adapter;
	}
	/**
	 * An unknown class name throws IllegalStateException. A Version type first yields its latest
	 * version if that is a NoteProvider; otherwise, or for an IdProvider type, the object from the
	 * id service is tried. Returns null when neither path yields a NoteProvider or no service is
	 * registered.
	 */
	@SuppressWarnings("unchecked")
	public NoteProvider getNoteProvider(final String elementClass, final long elementId) {
		if(elementClass == null){
			throw new IllegalArgumentException("Element class is null.");
		}
		Class<?> interfaceClass = classMap.get(elementClass);
		if(interfaceClass == null){
			String msg = new StringBuilder().append("Can not find class for note provider: ")
					.append(elementClass).toString();
			logger.error(msg);
			throw new IllegalStateException(msg);
		}
		IdServiceRegister serviceRegister = serviceLookup.requireService(IdServiceRegister.class);
		if(Version.class.isAssignableFrom(interfaceClass)){
			Class<? extends Version> versionClass = (Class<? extends Version>) interfaceClass;
			VersionIdService<?> idService = serviceRegister.getVersionIdService(versionClass);
			if(idService != null){
				Version version = idService.getLatestVersion(projectId, elementId);				
				if(version instanceof NoteProvider){					
					return (NoteProvider) version;
				}
			}
		}
		if(IdProvider.class.isAssignableFrom(interfaceClass)){
			Class<? extends IdProvider> providerClass = (Class<? extends IdProvider>) interfaceClass;
			IdService<?> idService = serviceRegister.getIdService(providerClass);
			if(idService != null){
				IdProvider idProvider = idService.getObject(projectId, elementId);
				if(idProvider instanceof NoteProvider){					
					return (NoteProvider) idProvider;
				}
			}
		}
		return null;
	}
}

/*
 * Keeps a separate list of ID event listeners for each project and sends IdEvents to the listeners
 * of one project. A ProjectMap hands out one EventHandler per project, built by the factory below.
 * Every handler guards its list with the single lock of this service. Events are sent to a copy of
 * the list, so listeners run outside the lock. The version helpers build events with
 * IdEventFactory and send them to the handler of the project that is looked up either by Project
 * or by its id.
 */
package com.obbebex.ite.model.common.impl.service;

import com.obbebex.ite.model.common.api.service.IdChangeEvent;
import com.obbebex.ite.model.common.api.service.IdEvent;
import com.obbebex.ite.model.common.api.service.IdEventFactory;
import com.obbebex.ite.model.common.api.service.IdEventListener;
import com.obbebex.ite.model.common.api.service.IdEventService;
import com.obbebex.ite.model.common.api.service.IdNotificationEvent;
import com.obbebex.ite.model.common.api.service.ServiceLookup;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.util.ProjectMap;
import com.obbebex.ite.model.project.util.ProjectMapFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IdEventServiceImpl 
implements IdEventService {
   
   /**
    * One lock for the whole service: all per-project handlers share it, so a write on any
    * project's list briefly blocks reads on every other project.
    */
   protected final ReadWriteLock lock = new ReentrantReadWriteLock();
   
   /**
    * Project to handler lookup, filled through the ObjectFactory from createObjectFactory; every
    * public method goes through it.
    */
   private final ProjectMap<EventHandler> projectMap;
   
   /**
    * Inner class, not static, so it can use the enclosing service's lock.
    */
   private final class EventHandler {
      private final List<IdEventListener> listeners = new ArrayList<IdEventListener>();
      
      public EventHandler() {
      }
      
      public void addListener(IdEventListener listener) {
         lock.writeLock().lock();
         try {
            // Adding the same listener again (by equals) is ignored, so one listener never gets an
            // event twice from one fire call.
            if(listeners.contains(listener)) {
               return;
            }
            
            listeners.add(listener);
         }finally {
            lock.writeLock().unlock();
         }
      }
      
      public void removeListener(IdEventListener listener) {
         lock.writeLock().lock();
         try {
            // Removing a listener that is not registered does nothing.
            if(listeners.contains(listener)) {
               listeners.remove(listener);
            }
         }finally {
            lock.writeLock().unlock();
         }
      }
      
      public void fire(IdEvent event) {
         final List<IdEventListener> clone;
         lock.readLock().lock();
         try {
            // The snapshot is taken under the read lock so that later adds and removes cannot
            // change the loop below; they take effect from the next fire call.
            clone = new ArrayList<IdEventListener>(listeners);
         }finally {
            lock.readLock().unlock();
         }
         
         // Listeners run after the lock is released, so a listener may add or remove listeners, or
         // fire events, without blocking on this lock; an exception from one listener stops
         // delivery to the rest.
         for(IdEventListener listener: clone) {
            listener.handleEvent(event);
         }
      }
   }
   
   public IdEventServiceImpl(ServiceLookup serviceLookup) {
      // The map is built once here and never replaced.
      this.projectMap = ProjectMapFactory.createProjectMap(serviceLookup, createObjectFactory());
   }
   
   private ProjectMap.ObjectFactory<EventHandler> createObjectFactory() {
      return new ProjectMap.ObjectFactory<IdEventServiceImpl.EventHandler>() {
         
         @Override
         public EventHandler create(Project project) {
            // Each new handler starts with an empty listener list.
            return new EventHandler();
         }
      };
   }

   public void addIdEventListener(Project project, IdEventListener listener) {
      projectMap.get(project).addListener(listener);
   }

   public void fireIdEvent(Project project, IdEvent event) {
      projectMap.get(project).fire(event);
   }

   public void removeIdEventListener(Project project, IdEventListener listener) {
      projectMap.get(project).removeListener(listener);
   }

   /**
    * The long overloads find the same per-project handler by project id rather than by Project
    * object.
    */
   public void addIdEventListener(long projectId, IdEventListener listener) {
      projectMap.get(projectId).addListener(listener);
   }
   
   public void removeIdEventListener(long projectId, IdEventListener listener) {
      projectMap.get(projectId).removeListener(listener);
   }
   
   public void fireInitialVersionEvents(long projectId, Class<?> objectClass, long oldElementId, long newElementId, long versionId) {
      EventHandler handler = projectMap.get(projectId);
      IdChangeEvent firstEvent = IdEventFactory.createIdChangeEvent(objectClass, oldElementId, newElementId);
      IdNotificationEvent secondEvent = IdEventFactory.createIdNotificationEvent(objectClass, newElementId, versionId);
      // The change event (old id to new id) always goes out before the notification for the new
      // id, and each call to fire takes its own snapshot of the listeners.
      handler.fire(firstEvent);
      handler.fire(secondEvent);
   }
   
   public void fireInitialVersionEvents(Project project, Class<?> objectClass, long oldElementId, long newElementId, long versionId) {
      EventHandler handler = projectMap.get(project);
      IdChangeEvent firstEvent = IdEventFactory.createIdChangeEvent(objectClass, oldElementId, newElementId);
      IdNotificationEvent secondEvent = IdEventFactory.createIdNotificationEvent(objectClass, newElementId, versionId);
      handler.fire(firstEvent);
      handler.fire(secondEvent);
   }
   
   public void fireNewVersionEvent(long projectId, Class<?> objectClass, long elementId, long versionId) {
      EventHandler handler = projectMap.get(projectId);
      // Only a notification event is sent; no id change is reported.
      IdNotificationEvent event = IdEventFactory.createIdNotificationEvent(objectClass, elementId, versionId);
      handler.fire(event);
   }
   
   public void fireNewVersionEvent(Project project, Class<?> objectClass, long elementId, long versionId) {
      EventHandler handler = projectMap.get(project);
      IdNotificationEvent event = IdEventFactory.createIdNotificationEvent(objectClass, elementId, versionId);
      handler.fire(event);
   }
}

/*
 * Gathers ReferenceDeleteListeners and passes each reference query and delete request to all of
 * them. The listener list is guarded by a read/write lock, and every operation works on a copy of
 * it. For deletion, the copy is reordered by class dependencies: each listener names the classes
 * it handles and the classes it references, and the dependency map is sorted by SortedListHelper.
 * The find methods merge all listener results into one set. isDeletePossible requires every
 * listener to agree.
 */
package com.obbebex.ite.model.common.impl.service;

import com.obbebex.ite.common.util.MapHelper;
import com.obbebex.ite.common.util.SortedListHelper;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteListener;
import com.obbebex.ite.model.common.api.service.ReferenceDeleteService;
import com.obbebex.ite.model.project.api.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReferenceDeleteServiceImpl 
implements ReferenceDeleteService {

   private final ReadWriteLock lock = new ReentrantReadWriteLock();
   /**
    * Holds each listener only once (by equals); every access is under the lock.
    */
   private final List<ReferenceDeleteListener> listenerList = new LinkedList<ReferenceDeleteListener>();
   
   public void addReferenceDeleteListener(ReferenceDeleteListener listener) {
      if(listener == null) {
         throw new NullPointerException();
      }
      
      lock.writeLock().lock();
      try {
         // A duplicate add is a no-op, so the list never holds the same listener twice.
         if(listenerList.contains(listener)) {
            return;
         }
         
         listenerList.add(listener);
      }finally {
         lock.writeLock().unlock();
      }
   }

   public void removeReferenceDeleteListener(ReferenceDeleteListener listener) {
      if(listener == null) {
         throw new NullPointerException();
      }
      
      lock.writeLock().lock();
      try {
         if(listenerList.contains(listener)) {
            listenerList.remove(listener);
         }
      }finally {
         lock.writeLock().unlock();
      }
   }
   
   private List<ReferenceDeleteListener> getListenerCopy() {
      lock.readLock().lock();
      try {
         List<ReferenceDeleteListener> listenerList = new ArrayList<ReferenceDeleteListener>(this.listenerList);
         // A read-only copy, so callers can iterate over it without holding the lock while
         // listeners are added or removed.
         return Collections.unmodifiableList(listenerList);
      }finally {
         lock.readLock().unlock();
      }
   }
   
   /**
    * Builds dependency edges from each listener to the listeners that handle the classes it
    * references, then lets SortedListHelper turn that map into the order deleteReferences uses.
    */
   protected List<ReferenceDeleteListener> getOrderedListenerCopy() {
      final List<ReferenceDeleteListener> listenerList = getListenerCopy();
      Map<Class<?>, ReferenceDeleteListener> clsListenerMap = new HashMap<Class<?>, ReferenceDeleteListener>();
      Map<ReferenceDeleteListener, Set<ReferenceDeleteListener>> dependencyMap = new HashMap<ReferenceDeleteListener, Set<ReferenceDeleteListener>>();
      
      for(ReferenceDeleteListener listener: listenerList) {
       
         for(Class<?> cls: listener.getHandledClasses()) {
            // If two listeners claim the same class, the one later in the list overwrites the
            // earlier one here.
            clsListenerMap.put(cls, listener);
         }
      }
      
      for(ReferenceDeleteListener listener: listenerList) {
         // Every listener gets an entry, also one with no referenced classes.
         Set<ReferenceDeleteListener> set = MapHelper.<ReferenceDeleteListener, ReferenceDeleteListener>getOrCreateSubSet(dependencyMap, listener);
         for(Class<?> cls: listener.getReferenedClasses()) {
            ReferenceDeleteListener referenceListener = clsListenerMap.get(cls);
            // References to classes no listener handles add no edge.
            if(referenceListener != null) {
               set.add(referenceListener);
            }  
         }  
      }
      // The dependency map lists every listener as a key, so the sorted result can include
      // listeners with no dependencies.
      List<ReferenceDeleteListener> list = SortedListHelper.<ReferenceDeleteListener>getSortedList(dependencyMap);
      
      return Collections.unmodifiableList(list);
   }

   @Override
   public void deleteReferences(Project project, Object object) throws MissingRightException {
      if(project == null) {
         throw new NullPointerException();
      }
      
      if(object == null) {
         throw new NullPointerException();
      }
      
      // The order is computed again on each call, so listeners added since the last call are
      // included.
      List<ReferenceDeleteListener> list = getOrderedListenerCopy();
      for(ReferenceDeleteListener listener: list) {
         // A MissingRightException from any listener stops the loop, and the later listeners are
         // not called.
         listener.deleteReferences(project, object);
      }
   }

   @Override
   public Set<Object> findAllReferences(Project project, Object object) {
      if(project == null) {
         throw new NullPointerException();
      }
      
      if(object == null) {
         throw new NullPointerException();
      }
      
      Set<Object> resultSet = new HashSet<Object>();
      
      // Plain registration order is enough here, since the results are only merged into one set.
      List<ReferenceDeleteListener> listenerList = getListenerCopy();
      
      for(ReferenceDeleteListener listener: listenerList) {
         Set<Object> references = listener.findAllReferences(project, object);
         // The HashSet merges references that several listeners report, so each object appears
         // once in the result.
         resultSet.addAll(references);
      }
      
      return Collections.unmodifiableSet(resultSet);
   }

   @Override
   public Set<Object> findDirectReferences(Project project, Object object) {
      if(project == null) {
         throw new NullPointerException();
      }
      
      if(object == null) {
         throw new NullPointerException();
      }
      
      Set<Object> resultSet = new HashSet<Object>();
      
      List<ReferenceDeleteListener> listenerList = getListenerCopy();
      
      for(ReferenceDeleteListener listener: listenerList) {
         Set<Object> references = listener.findDirectReferences(project, object);
         resultSet.addAll(references);
      }
      
      return Collections.unmodifiableSet(resultSet);
   }

   @Override
   public boolean isDeletePossible(Project project, Object object) {
      if(project == null) {
         throw new NullPointerException();
      }
      
      if(object == null) {
         throw new NullPointerException();
      }
      
      List<ReferenceDeleteListener> listenerList = getListenerCopy();
      
      for(ReferenceDeleteListener listener: listenerList) {
         boolean possible = listener.isDeletePossible(project, object);
         
         // The first listener that refuses ends the check, and the remaining listeners are not
         // asked.
         if(!possible) {
            return false;
         }
      }
      
      // With no listeners registered, deletion is always reported as possible.
      return true;
   }

}

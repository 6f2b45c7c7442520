package com.obbebex.ite.model.cache.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
   * Base class for an adapter cache.
   * An adapter cache offers a high level access to adapter objects.
   * It furthermore provides thread safety.
   * 
   * @param  <A>  The specified adapter class.
   */
public abstract class AbstractAdapterCache<A> {

   /** The class of the stored objects. */
   private final Class<A> adapterClass;
   
   /** A map for saving the adapter objects. */
   private final Map<Long, A> adapterMap;
   
   /**
    * Lock for the concurrent access to the adapter map.
    * It is an instance of {@link ReentrantReadWriteLock}.
    */
   protected final ReentrantReadWriteLock lock;


   /**
    * Notifies that an adapter was added.
    * 
    * Attention: The calling method owned the write lock.
    * 
    * @param  adapterId  The id of the adapter that was added.
    */
   protected abstract void notifyAddAdapter(final long adapterId);

   /**
    * Notifies that an adapter was replaced.
    * 
    * Attention: The calling method owned the write lock.
    * 
    * @param  oldAdapterId  The id of the adapter that was replaced.
    * @param  newAdapterId  The new id of the adapter that was replaced.
    */
   protected abstract void notifyReplaceAdapter(
      final long oldAdapterId,
      final long newAdapterId
   );

   /**
    * Notifies that an adapter was removed.
    * 
    * Attention: The calling method owned the write lock.
    * 
    * @param  adapterId  The id of the adapter that was removed.
    */
   protected abstract void notifyRemoveAdapter(final long adapterId);


   /** 
    * Constructor.
    * 
    * @param  adapterClass  The adapter class that can be saved in this cache.
    */
   public AbstractAdapterCache(final Class<A> adapterClass) {
      this.adapterClass = adapterClass;
      this.lock = new ReentrantReadWriteLock();
      this.adapterMap = new HashMap<Long, A>();
   }

   /**
    * Add an adapter.
    * 
    * @param  index  The id of the adapter
    * @param  adapter  The adapter to be added.
    */
   public void addAdapter(final Long index, final A adapter) {
      // Unboxing a null index throws NullPointerException here, before the lock is taken.
      final long id = index;
      lock.writeLock().lock();
      try {
         // A non-null adapter already stored under the id is kept, and no notification is sent. A
         // null value counts as absent, so an id mapped to null can be overwritten.
         if (adapterMap.get(index) == null) {
            adapterMap.put(id, adapter);
            // The callback runs while the write lock is held. Because the lock is reentrant, the
            // callback can call back into this cache.
            notifyAddAdapter(id);
         }
      } finally {
         lock.writeLock().unlock();
      }
   }

   /**
    * Replaces the id of a saved adapter.
    * If no adapter for the old id is available nothing is done.
    * 
    * @param  oldId  The old adapter id.
    * @param  newId  The new adapter id.
    */
   public void replaceAdapter(final long oldId, final long newId) {
      lock.writeLock().lock();
      try {
         // Remove and put happen under one write lock, so readers never see the adapter under both
         // ids or under neither. An adapter already stored under newId is overwritten.
         final A adapter = adapterMap.remove(oldId);
         if (adapter != null) {
            adapterMap.put(newId, adapter);
            this.notifyReplaceAdapter(oldId, newId);
         }
      } finally {
         lock.writeLock().unlock();
      }
   }

   /**
    * Remove an adapter.
    * 
    * @param  adapterId  The id of the adapter to be removed.
    */
   public void removeAdapter(final long adapterId) {
      lock.writeLock().lock();
      try {
         adapterMap.remove(adapterId);
         // This notification is sent even when no adapter was stored for the id.
         this.notifyRemoveAdapter(adapterId);
      } finally {
         lock.writeLock().unlock();
      }
   }

   /**
    * Get adapter by the adapter id.
    * 
    * @param   adapterId  The id of the requested adapter.
    * @return  The requested adapter.
    */
   public A getAdapter(final long adapterId) {
      lock.readLock().lock();
      try {
         return adapterMap.get(adapterId);
      } finally {
         lock.readLock().unlock();
      }
   }

   /**
    * Get the information if there is a adapter available for the adapter id.
    * 
    * @param   oldId  The adapter id.
    * @return  <code>True</code> if there is a adapter available, else <code>false</code>.
    */
   public boolean containsId(final long oldId) {
      lock.readLock().lock();
      try {
         return adapterMap.containsKey(oldId);
      } finally {
         lock.readLock().unlock();
      }
   }

   /**
    * Get a list with all in this cache available adapter.
    * 
    * @return  A list with all in this cache available adapter.
    */
   public List<A> getAllAdapters() {
      lock.readLock().lock();
      try {
         // The values are copied while the read lock is held, so the caller can iterate the list
         // after the lock is released.
         return new ArrayList<A>(adapterMap.values());
      } finally {
         lock.readLock().unlock();
      }
   }

   /**
    * Clears the adapter cache.
    */
   public void clear() {
      lock.writeLock().lock();
      try {
         // Clearing sends no remove notifications.
         adapterMap.clear();
      } finally {
         lock.writeLock().unlock();
      }
   }

   /**
    * Returns a set with all ids of the saved adapter.
    * 
    * @return  A set with all ids of the saved adapter.
    */
   public Set<Long> getAllAdapterIds() {
      lock.readLock().lock();
      try {
         return new HashSet<Long>(adapterMap.keySet());
      } finally {
         lock.readLock().unlock();
      }
   }

   /**
    * Returns the adapter class that was specified for this cache.
    * 
    * @return  The adapter class that was specified for this cache.
    */
   public Class<A> getAdapterClass() {
      return adapterClass;
   }

   /**
    * Returns the lock that is used by this cache.
    * 
    * @return  The lock that is used by this cache.
    */
   protected ReentrantReadWriteLock getLock() {
      // Subclasses can hold this lock across several calls. A thread holding only the read lock
      // must not call the writing methods: ReentrantReadWriteLock does not upgrade a read lock to
      // a write lock, so that thread would block forever.
      return lock;
   }

}

/*
 * Finds the DynamicNameProvider for a class and uses it to name objects. A provider registered for
 * a class is found directly. Otherwise the most specific registered supertype is looked for, and
 * its provider is then cached under the requested class. The map is guarded by a read/write lock,
 * and the supertype search runs on a key snapshot outside the lock. compare orders subclasses
 * before their supertypes for that search.
 */
package com.obbebex.ite.model.document.impl;

import com.obbebex.ite.model.common.api.document.DynamicNameProvider;
import com.obbebex.ite.model.common.api.document.DynamicNameService;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DynamicNameServiceImpl
implements DynamicNameService, Comparator<Class<?>>{

   private final Map<Class<?>, DynamicNameProvider> providerMap = new HashMap<Class<?>, DynamicNameProvider>();
   private final ReadWriteLock lock = new ReentrantReadWriteLock();
   
   @Override
   public void deregisterDynamicNameProvider(Class<?> objectClass) {
      // The lookup also resolves supertypes and may cache the result, so a class with no provider
      // of its own can still pass this check when a supertype has one.
      if(getDynamicNameProvider(objectClass) == null) {
         return;
      }
      
      lock.writeLock().lock();
      try {
         providerMap.remove(objectClass);
      }finally {
         lock.writeLock().unlock();
      }
   }

   @Override
   public DynamicNameProvider getDynamicNameProvider(Class<?> objectClass) {
      if(objectClass == null) {
         throw new NullPointerException();
      }
      
      Set<Class<?>> set;
      lock.readLock().lock();
      try {
         DynamicNameProvider provider = providerMap.get(objectClass);
         if(provider != null) {
            return provider;
         }
         // Key snapshot taken under the read lock, so the supertype search below can run without
         // holding the lock.
         set = new HashSet<Class<?>>(providerMap.keySet());
      }finally {
         lock.readLock().unlock();
      }
      
      List<Class<?>> foundList = new LinkedList<Class<?>>();
      for(Class<?> providerClass: set) {
         // Collects every registered class that the requested class is assignable to, interfaces
         // included.
         if(providerClass.isAssignableFrom(objectClass)) {
            foundList.add(providerClass);
         }
      }
          
      if(foundList.isEmpty()) {
         return null;
      }
          
      // With compare, a registered supertype sorts after its subclass, so more specific classes
      // tend to come first.
      Collections.sort(foundList, this);
      
      Class<?> found = foundList.get(0);
      // Moves found down to any candidate that is a subtype of it; for Integer with providers for
      // Object and Number, the list sorts to Number, Object and Number is chosen.
      for(Class<?> candidate: foundList) {
         if(found.isAssignableFrom(candidate)) {
            found = candidate;
         }
      }

      // cache the provider found for a super type under the requested class
      lock.writeLock().lock();
      try {
         // Checks again under the write lock, because another thread may have cached a provider
         // after the read lock was released.
         DynamicNameProvider existing = providerMap.get(objectClass);
         if(existing != null) {
            return existing;
         }
         DynamicNameProvider provider = providerMap.get(found);
         // Cached under the requested class, so the next lookup for it is a direct map hit.
         providerMap.put(objectClass, provider);
         return provider;
      }finally {
         lock.writeLock().unlock();
      }
   }

   @Override
   public void registerDynamicNameProvider(Class<?> objectClass,
         DynamicNameProvider provider) {
      if(objectClass == null ||
            provider == null) {
         throw new NullPointerException();
      }
      
      lock.writeLock().lock();
      try {
         providerMap.put(objectClass, provider);
      }finally {
         lock.writeLock().unlock();
      }
   }

   @Override
   public String getName(Object object) {
      
      if(object == null) {
         throw new NullPointerException();
      }
      
      Class<? extends Object> objectClass = object.getClass();
      DynamicNameProvider provider = getDynamicNameProvider(objectClass);
      // An object whose class and supertypes have no provider causes an IllegalStateException, not
      // a null name.
      if(provider == null) {
         throw new IllegalStateException("Missing dynamic name provider for " + objectClass);
      }
      return provider.getName(object);
   }

   @Override
   public int compare(Class<?> o1, Class<?> o2) {
      if(o1.equals(o2)) {
         return 0;
      } else if(o1.isAssignableFrom(o2)) {
         return 1;
      } else {
         return -1;
      }
   }

}

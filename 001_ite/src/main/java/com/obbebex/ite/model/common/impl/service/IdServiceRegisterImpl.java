/*
 * Registry that maps an object class to its IdService and, separately, a Version class to its
 * VersionIdService. Lookups match the exact Class key only, so a subclass finds nothing unless it
 * was registered itself, and a missing entry yields null.
 */
package com.obbebex.ite.model.common.impl.service;

import com.obbebex.ite.common.util.ParameterCheck;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.service.VersionIdService;
import com.obbebex.ite.model.common.api.versioning.Version;

import java.util.HashMap;
import java.util.Map;

public class IdServiceRegisterImpl 
implements IdServiceRegister{

   private final Map<Class<?>, IdService<?>> idServiceMap = new HashMap<Class<?>, IdService<?>>();
   private final Map<Class<?>, VersionIdService<?>> versionIdServiceMap = new HashMap<Class<?>, VersionIdService<?>>();
 
   @SuppressWarnings("unchecked")
   public <T> IdService<T> getIdService(Class<T> objectClass) {
      // The unchecked cast holds because registerIdService only accepts an IdService<T> paired
      // with a Class<T>.
      return (IdService<T>)idServiceMap.get(objectClass);
   }

   @SuppressWarnings("unchecked")
   public <T extends Version> VersionIdService<T> getVersionIdService(Class<T> objectClass) {
      return (VersionIdService<T>)versionIdServiceMap.get(objectClass);
   }

   public <T> void registerIdService(Class<T>  objectClass, IdService<T> subService) {
      ParameterCheck.checkNull(objectClass);
      ParameterCheck.checkNull(subService);
      
      // Registering a class a second time replaces the earlier service.
      idServiceMap.put(objectClass, subService);
   }

   public <T extends Version> void registerVersionIdService(Class<T> objectClass, VersionIdService<T> subService) {
      ParameterCheck.checkNull(objectClass);
      ParameterCheck.checkNull(subService);
      
      versionIdServiceMap.put(objectClass, subService);
   }

   public <T> void unregisterIdService(Class<T>  objectClass) {
      ParameterCheck.checkNull(objectClass);
      
      // Unregistering a class that was never registered leaves the map as it is.
      idServiceMap.remove(objectClass);

   }

   public <T extends Version> void unregisterVersionIdService(Class<T> objectClass) {
      ParameterCheck.checkNull(objectClass);
      
      versionIdServiceMap.remove(objectClass);

   }
}

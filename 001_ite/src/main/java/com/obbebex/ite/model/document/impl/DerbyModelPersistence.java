/*
 * Stores model elements and per-root structure objects as serialized bytes through JPA entities
 * (DerbyModelEntity keyed by ModelKey, DerbyStructureEntity keyed by StructureKey). Element writes
 * and deletes, and structure writes, are wrapped in Runnables and handed to an
 * InstantExecutorService. Structure deletes and all loads run directly on the calling thread. In
 * import mode, element writes are held back until a different element changes, and structures are
 * buffered per class type; setImportMode(false) writes what is still buffered. The load methods
 * remove stored entries whose bytes can no longer be deserialized.
 */
package com.obbebex.ite.model.document.impl;

import com.obbebex.ite.common.util.InstantExecutorService;
import com.obbebex.ite.model.cache.api.Deserializer;
import com.obbebex.ite.model.cache.impl.SerializeHelper;
import com.obbebex.ite.model.common.api.versioning.ModelElement;
import com.obbebex.ite.model.document.util.RootElement;
import com.obbebex.ite.model.document.util.StructurePersistence;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

public class DerbyModelPersistence 
implements StructurePersistence {
   
   
   /**
    * One write or delete of a single model element, done in its own EntityManager and transaction
    * each time it runs.
    */
   private static final class Transaction
   implements Runnable{
      private final EntityManagerFactory factory;
      private final ModelElement element;
      private final boolean delete;

      public Transaction(EntityManagerFactory factory, ModelElement element, boolean delete) {
         this.factory = factory;
         this.element = element;
         this.delete = delete;
      }

      public void run() {
         EntityManager entityManager = null;
         try {
            entityManager = factory.createEntityManager();
            EntityTransaction transaction = entityManager.getTransaction();
            
            // Both cases begin and commit inside one transaction, so a failure before commit
            // leaves nothing half written.
            transaction.begin();
            if(delete) {
               delete(entityManager);
            } else {
               update(entityManager);
            }
            transaction.commit();
         }catch(RuntimeException e) {
            e.printStackTrace();
            throw e;
         } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
         } finally {
            if(entityManager != null) {
               entityManager.close();
            }
         }
      }

      private void delete(EntityManager entityManager) {
         final long id = element.getId();
         
         // Deleting an element that was never stored finds no entity and does nothing.
         DerbyModelEntity entity = entityManager.find(DerbyModelEntity.class, new ModelKey(id));
         if(entity != null) {
            entityManager.remove(entity);
         }
      }

      private void update(EntityManager entityManager) throws IOException {
         final long id = element.getId();
         DerbyModelEntity entity = entityManager.find(DerbyModelEntity.class, new ModelKey(id));
         byte[] byteArray = SerializeHelper.serialize(element);
         // Insert or update: a new entity is persisted on first write, while later writes replace
         // the stored bytes and merge.
         if(entity == null) {
            entity = new DerbyModelEntity(id, byteArray);
            entityManager.persist(entity);
         } else {
            entity.setElement(byteArray);
            entityManager.merge(entity);
         }
      }
   }
   
   private final EntityManagerFactory factory;
   private final ExecutorService executor;
   /**
    * Import mode flag; while it is true, notifyChange buffers its writes instead of storing them
    * at once.
    */
   private boolean importOn;
   /**
    * Import buffer for structures: class type to root id to the latest RootElement, emptied by
    * setImportMode(false).
    */
   private final Map<String, Map<Long, RootElement>> importMap;
   /**
    * The one element whose write is held back in import mode; it is written when another element
    * changes or import mode ends.
    */
   private ModelElement lastElement;
   
   public DerbyModelPersistence(EntityManagerFactory factory) {
      this.factory = factory;
      this.executor = new InstantExecutorService();
      this.importMap = new HashMap<String, Map<Long,RootElement>>();
   }

   public void notifyChange(ModelElement element) {
      
      if(importOn) {
         // The check is by identity: further changes to the same element instance are merged into
         // one later write, so a run of changes to element A followed by a change to B writes A
         // once and holds B.
         if(lastElement != element) {
            if(lastElement != null) {
               executor.submit(new Transaction(factory, lastElement, false));
            }    
            lastElement = element;
         }
      } else {
         // Outside import mode, every change is written straight away.
         Transaction runnable = new Transaction(factory, element, false);
         
         executor.submit(runnable);
      }
   }

   public void notifyDelete(ModelElement element) {
      
      if(element != null) {
         // A pending write for this element is dropped so it is not stored again after the delete.
         if(lastElement == element) {
            lastElement = null;
         }
         Transaction runnable = new Transaction(factory, element, true);
         
         executor.submit(runnable);
      }
   }
   
   public void notifyChange(long rootId, String classType, RootElement structure) {
      if(importOn) {
         // In import mode only the latest structure per class type and root id is kept; later
         // calls with the same key overwrite it.
         Map<Long, RootElement> subMap = importMap.get(classType);
         if(subMap == null) {
            subMap = new HashMap<Long, RootElement>();
            importMap.put(classType, subMap);
         }
         
         subMap.put(rootId, structure);
      } else {
         persistStructure(rootId, classType, structure);
      }
   }

   private void persistStructure(final long rootId, final String classType,
         final RootElement structure) {
      final EntityManagerFactory factory = this.factory;
      // Builds a Runnable that inserts or updates one structure entity; it is handed to the
      // executor below.
      Runnable runnable = new Runnable() {
         
         @Override
         public void run() {
            EntityManager entityManager = factory.createEntityManager();
            try {
               EntityTransaction transaction = entityManager.getTransaction();
               transaction.begin();
               final StructureKey key = new StructureKey(rootId, classType);
               DerbyStructureEntity entity = entityManager.find(DerbyStructureEntity.class, key);
               if(entity == null) {
                  // A new entity is persisted first; the content set below is then written by the
                  // same commit.
                  entity = new DerbyStructureEntity(key);
                  entityManager.persist(entity);
               }
               
               // The structure is cloned before serializing, so the bytes come from a copy made
               // when the runnable runs.
               RootElement clone = structure.clone();
               byte[] byteArray = SerializeHelper.serialize(clone);
               entity.setContent(byteArray);
               transaction.commit();
            }catch(RuntimeException e) {
               e.printStackTrace();
               throw e;
            } catch (IOException e) {
               e.printStackTrace();
               throw new RuntimeException(e);
            }
            finally {
               entityManager.close();
            }
         }
      };
      executor.submit(runnable);
   }

   public Map<Long, RootElement> load(String classType) {
      Map<Long, RootElement> map = new HashMap<Long, RootElement>();
      
      EntityManager entityManager = factory.createEntityManager();
      try {
         // LIKE with the raw parameter: a classType holding % or _ matches as a pattern, not only
         // as exact text.
         String queryString = "SELECT s FROM DerbyStructureEntity AS s WHERE s.key.classType LIKE :type";
         Query query = entityManager.createQuery(queryString);
         query.setParameter("type", classType);
         List<DerbyStructureEntity> resultList = query.getResultList();

         // entries that cannot be deserialized any more are removed
         Set<DerbyStructureEntity> exceptionCases = new HashSet<DerbyStructureEntity>();
         for(DerbyStructureEntity entity: resultList) {
            try {
               // An IOException while deserializing marks the entry as unreadable instead of
               // failing the whole load.
               Serializable serial = SerializeHelper.deserialize(entity.getContent());
               RootElement structure = (RootElement)serial;
               map.put(entity.getRootId(), structure);
            } catch (IOException e) {
               exceptionCases.add(entity);
            }
         }
         
         // Unreadable entries are all removed in one transaction, and only when there is at least
         // one.
         if(!exceptionCases.isEmpty()) {
            entityManager.getTransaction().begin();
            for(DerbyStructureEntity entity: exceptionCases) {
               entityManager.remove(entity);
            }
            entityManager.getTransaction().commit();
         }
         return map;
      }finally {
         entityManager.close();
      }
   }

   public byte[] load(long id) {
      
      
      EntityManager entityManager = factory.createEntityManager();
      try {
         DerbyModelEntity entity = entityManager.find(DerbyModelEntity.class, new ModelKey(id));
         // Returns null when no entity is stored for the id.
         return entity == null? null :entity.getByteArray();
      }finally {
         entityManager.close();
      }
   }

   public Serializable load(long id, Deserializer deserializer) {
      
      try {
         byte[] byteArray = load(id);
         // The bytes from load(id) are passed to the given deserializer unchanged.
         Serializable serializable = deserializer.deserialize(byteArray);
         return serializable;
      } catch (IOException e) {
         // If deserializing fails, the stored entity is removed and null is returned, so the next
         // load of this id does not hit the same error.
         EntityManager entityManager = factory.createEntityManager();
         try {
            entityManager.getTransaction().begin();
            DerbyModelEntity entity = entityManager.find(DerbyModelEntity.class, new ModelKey(id));
            entityManager.remove(entity);
            entityManager.getTransaction().commit();
         }finally {
            entityManager.close();
         }
         return null;
      }
   }

   public void notifyDelete(long rootId, String classType) {
      // A structure still in the import buffer is dropped, so setImportMode(false) does not write
      // it back.
      Map<Long, RootElement> subMap = importMap.get(classType);
      if(subMap != null) {
         subMap.remove(rootId);
      }
      
      EntityManager entityManager = factory.createEntityManager();
      try {
         EntityTransaction transaction = entityManager.getTransaction();
         transaction.begin();
         final StructureKey key = new StructureKey(rootId, classType);
         DerbyStructureEntity entity = entityManager.find(DerbyStructureEntity.class, key);
         if(entity != null) {
            entityManager.remove(entity);
         }
         transaction.commit();
      }finally {
         entityManager.close();
      }
   }

   public long getMinimumId() {
      
      EntityManager entityManager = factory.createEntityManager();
      try {
         // Takes the largest id among entries flagged negative; for stored negative ids with
         // magnitudes 5 and 12 the query gives 12, and the method returns -12.
         String queryString = "SELECT Max(dme.id.id) FROM DerbyModelEntity AS dme WHERE dme.id.negative = true";
         Query query = entityManager.createQuery(queryString);
         Long id = (Long)query.getSingleResult();
         
         // With no negative entries, Max returns null and the minimum is 0.
         if(id == null) {
            return 0L;
         }
         return -id;
         
      }finally {
         entityManager.close();
      }
   }
   
   public synchronized void setImportMode(boolean importOn) {
      // Setting the mode it already has does nothing, so a repeated call cannot flush twice.
      if(importOn == this.importOn) {
         return;
      }
      
      this.importOn = importOn;
      
      if(!importOn) {
         // On leaving import mode the held-back element is written first, then every buffered
         // structure.
         if(lastElement != null) {
            executor.submit(new Transaction(factory, lastElement, false));
            lastElement = null;
         }    
         
         
         // Loops over a copy of the keys because each entry is removed from importMap inside the
         // loop.
         for(String classType: new HashSet<String>(importMap.keySet())) {
            Map<Long, RootElement> subMap = importMap.remove(classType);
            for(Long rootId: new HashSet<Long>(subMap.keySet())) {
               RootElement structure = subMap.remove(rootId);
               persistStructure(rootId, classType, structure);
            }
         }
      }
   }
}

package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.server.api.DocumentStructureTransferable;
import com.obbebex.ite.common.util.MapHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.exception.BugException;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The goal of this class is to simplify the handling of the information stored within the {@link DocumentStructureTransferable}
 * instances which contain the different versions of the document structure. This class is then used for the 
 * construction of the history document model.
 */
public class HistoricDocumentStructure
{
   private final DocumentStructureTransferable transferable;
   private final Map<Long, List<Long>> parentChildMap;
   private final Map<Long, Integer> positionMap;
   private final Map<Long, Integer> depthMap;
   
   public HistoricDocumentStructure(DocumentStructureTransferable transferable)
   {
      if (transferable == null)
      {
         throw new IllegalArgumentException("Constructor argument is null.");
      }
      this.transferable = transferable;
      
      parentChildMap = new HashMap<Long, List<Long>>();
      positionMap = new HashMap<Long, Integer>();
      depthMap = new HashMap<Long, Integer>();
      
      initializeData();
   }
   
   /**
    * Relies on the ordered ids listing each parent before its children; otherwise a child's depth
    * falls back to 1. Example: [a, b, c] with b and c under a gives positions 1, 2, 3 and depths
    * 1, 2, 2. The depth of a is 1 because its parent never appears in the list.
    */
   private void initializeData()
   {
      List<Long> orderedElementIds = transferable.getOrderedElementIds();
      int position = 0;
      for (Long elementId : orderedElementIds)
      {
         if (elementId == null)
         {
            throw new BugException("Element id is null.");
         }
         
         // Initialize the parent child map.
         Long parentElementId = transferable.getParentElementId(elementId);
         // Children are appended in document order, so each list is already in sibling order.
         List<Long> childrenList = MapHelper.getOrCreateSubLinkedList(parentChildMap, parentElementId);
         childrenList.add(elementId);
         
         // Initialize the position map
         positionMap.put(elementId, ++position);
         
         // Initialize the depth map
         Integer parentDepth = depthMap.get(parentElementId);
         depthMap.put(elementId, (parentDepth == null) ? 1 : parentDepth + 1);
      }
   }
   
   public long getVersionId(long elementId)
   {
      // The document element itself is answered from the document version, not from the
      // per-element lookup.
      if (elementId == transferable.getDocumentElementId())
      {
         return transferable.getDocumentVersionId();
      }
      
      Long versionId = transferable.getVersionId(elementId);
      if (versionId == null)
      {
         throw new BugException("Missing version id in structure for element id " + elementId);
      }
      return versionId;
   }
   
   public long getParentElementId(long elementId)
   {
      Long parentElementId = transferable.getParentElementId(elementId);
      if (parentElementId == null)
      {
         throw new BugException("Missing parent element id in structure.");
      }
      return parentElementId;
   }
   
   /**
    * @param elementId for which the child ids should be retrieved.
    * @return An ordered list of the child elementsIds of the parameter element. The returned list is the internal list.
    */
   public List<Long> getChildElementIds(long elementId)
   {
      List<Long> list = parentChildMap.get(elementId);
      if (list != null)
      {
         return list;
      }
      return Collections.emptyList();
   }
   
   public boolean hasChildren(long elementId)
   {
      List<Long> list = parentChildMap.get(elementId);
      if (list != null)
      {
         return !list.isEmpty();
      }
      return false;
   }

   /**
    * Passes for the document's own element and version pair, or when versionId equals the version
    * stored for the element. An unknown element yields null, which never equals the versionId, so
    * it throws.
    */
   public void validateIds(long elementId, long versionId)
   {
      // Check if exists:
      if ((elementId == transferable.getDocumentElementId()) && (versionId == transferable.getDocumentVersionId()))
      {
         return;
      }
      
      if (!NullSafeHelper.equals(Long.valueOf(versionId), transferable.getVersionId(Long.valueOf(elementId))))
      {
         throw new IllegalArgumentException("The part version is not part of this document version.");
      }
   }

   /**
    * The document element is position 0. Its parts start at 1 in document order.
    */
   public int getPositionInDocument(long elementId)
   {
      if (elementId == transferable.getDocumentElementId())
      {
         return 0;
      }
      
      Integer position = positionMap.get(elementId);
      if (position != null)
      {
         return position;
      }
      throw new BugException("Missing position for element id " + elementId);
   }

   /**
    * Returns a 1-based position among the siblings, or 0 if the element is missing from its
    * parent's list. The document element gives -1.
    */
   public int getPositionInParentChapter(long elementId)
   {
      if (elementId == transferable.getDocumentElementId())
      {
         return -1;
      }
      
      long parentElementId = getParentElementId(elementId);
      List<Long> childElementIds = getChildElementIds(parentElementId);
      int index = childElementIds.indexOf(elementId);
      return index + 1;
   }

   /**
    * @param eId id of an element of which the parent ids should be determined.
    * @return The list of the parent ids in ascending order. The first element is the uppermost. If there are no parent ids 
    * then the list will be empty.
    */
   public List<Long> getParentElementIds(long eId)
   {
      // Walks up until no parent is found. Example: e under p, p under d, d without a parent gives
      // [d, p]. eId itself is never included.
      List<Long> parentElementIds = new LinkedList<Long>();
      Long parentElementId = eId;
      while (parentElementId != null)
      {
         parentElementId = transferable.getParentElementId(parentElementId);
         if (parentElementId != null)
         {
            parentElementIds.add(0, parentElementId);
         }
      }
      return parentElementIds;
   }

   /**
    * Returns 0 for unknown ids and for the document element, which is not in depthMap.
    */
   public int getDepth(long elementId)
   {
      Integer depth = depthMap.get(elementId);
      if (depth != null)
      {
         return depth;
      }
      return 0;
   }
}

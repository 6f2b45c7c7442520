package com.obbebex.ite.model.document.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class to handle the local structure of a document.
 * 
 * @param <T> Type of the element ids stored within this class (should have Serializable)
 */
public class DocumentStructureElement<T extends Serializable> implements RootElement
{
	private static final long serialVersionUID = 4L;

	/**
	 * parentMap (child to parent) and childMap (parent to ordered children) have to be kept in
	 * step by every mutator. HashMap accepts null keys and values, so top-level elements can be
	 * stored with a null parent.
	 */
	private final Map<T, T> parentMap;
	private final Map<T, List<T>> childMap;
	private final Set<T> deleteSet = new HashSet<T>();

	private final Set<T> chaptersWithStructureChanges;
	
	private boolean hasChanges;
	private Long basedOnVersionId;

	/**
	 * Creates a new {@link DocumentStructureElement} instance. The {@link DocumentStructureElement} has no parent chapters or child elements.
	 */
	public DocumentStructureElement()
	{
		parentMap = new HashMap<T, T>();
		childMap = new HashMap<T, List<T>>();
		chaptersWithStructureChanges = new HashSet<T>();
		
		hasChanges = false;
		basedOnVersionId = null;
	}

	/**
	 * @param child id of the element to which the parent should be returned.
	 * @return The parent of the given element id or null if the child isn't contained in the structure.
	 */
	public T getParent(T child)
	{
		// Also returns null for an element stored with a null parent. contains() uses containsKey
		// to tell the two cases apart.
		return getInternalParentMap().get(child);
	}

	/**
	 * @param parent to which the childs should be returned.
	 * @return The childs of the given parent or an empty list. It never returns null.
	 */
	public List<T> getChilds(T parent)
	{
		List<T> list = getChildMap().get(parent);
		if (list == null)
		{
			// There is no need to store an empty list for each entry.
			// That would waste a lot of memory.
			return Collections.emptyList();
		}
		else
		{
			// This is the internal list, so changes made through it alter the structure directly.
			return list;
		}
	}
	
	/**
    * @param parent to which the childs should be returned.
    * @return True if the given parent has childs, otherwise false.
    */
	public boolean hasChilds(T parent)
	{
	   List<T> list = getChildMap().get(parent);
	   if (list != null)
	   {
	      return !list.isEmpty();
	   }
	   return false;
	}

	/**
	 * This method adds a child in the structure. It is the responsibility of the caller to ensure
	 * that each element can be contained only once in the structure.
	 * 
	 * @param parent - The parent of the added child
	 * @param child - The child which is added
	 */
	public synchronized void addChild(T parent, T child)
	{
		// Does not remove the child from a previous parent's list. Adding the same child twice
		// leaves it in both lists.
		getInternalParentMap().put(child, parent);

		List<T> list = getChildMap().get(parent);
		if (list == null)
		{
			list = new LinkedList<T>();
			getChildMap().put(parent, list);
		}
		list.add(child);
	}

	/**
	 * This method removes a child and its parent from the internal structure. It doesn't call any methods on the deleted element itself.
	 * 
	 * @param child to be removed from this structure.
	 */
	public synchronized void removeChild(T child)
	{
		Object parent = getInternalParentMap().remove(child);
		List<T> list = getChildMap().get(parent);
		if (list != null)
		{
			list.remove(child);
		}
	}

	/**
	 * This method sets the position of a child in the structure.
	 * 
	 * @param child - data element from this structure to reposition.
	 * @param orderNumber Position in the parent structure. Starts with 0 for the first element, counting up to elements - 1.
	 * 
	 * @throws RuntimeException when the child is missing in the child list of its parent.
	 */
	public synchronized void setChildPosition(T child, int orderNumber)
	{
		T parent = getInternalParentMap().get(child);

		List<T> list = getChildMap().get(parent); // Never returns null - parent couldn't exist then.
		if (!list.contains(child))
		{
			throw new RuntimeException("Bug: Missing child in parent list.");
		}

		// Clamps to the valid range. With 3 children, 7 becomes 2 and -1 becomes 0. After the
		// removal the list has 2 elements, so index 2 appends at the end.
		if (orderNumber < 0)
		{
			orderNumber = 0;
		}
		else if (orderNumber >= list.size())
		{
			orderNumber = list.size() - 1;
		}

		list.remove(child);
		list.add(orderNumber, child);
	}
	
	/**
	* @param child to search in the parents child list.
	* @return The position of the child or -1 if the parent isn't existent.
	*/
	public int getChildPosition(T child)
	{
      T parent = getInternalParentMap().get(child);
      // Also returns -1 for elements stored with a null parent.
      if (parent == null)
      {
         return -1;
      }
	   
      List<T> list = getChildMap().get(parent); // Never returns null - parent couldn't exist then.
      return list.indexOf(child);
	}

	/**
	 * This method will replace a document part with another document part. It updates the parent child hierarchy and the correct element positions.<br>
	 * It must be called within a single call to be save.
	 * 
	 * @param oldElement - Element which will be replaced.
	 * @param newElement - Element which is inserted.
	 */
	public synchronized void replace(T oldElement, T newElement)
	{
		// Keeps the sibling position of the old element. The sibling list is only updated when
		// oldElement is contained in the structure, and oldElement must be in that list.
		T parent = getInternalParentMap().get(oldElement);
		List<T> childs = getChildMap().get(oldElement);

		if (getInternalParentMap().containsKey(oldElement))
		{
			List<T> siblings = getChildMap().get(parent);
			int position = siblings.indexOf(oldElement);
			siblings.remove(position);
			siblings.add(position, newElement);
			getInternalParentMap().remove(oldElement);
			getInternalParentMap().put(newElement, parent);
		}
		
		if (childs != null)
		{
	      for (T child : childs)
	      {
	         getInternalParentMap().put(child, newElement);
	      }
	      
	      // The same child list object is moved to the new key, not copied.
	      getChildMap().remove(oldElement);
	      getChildMap().put(newElement, childs);
		}
	}

	/**
	 * The internal parent map isn't modifiable due to security and integrity reasons.
	 * 
	 * @return Returns a clone of the internal parent map.
	 */
	public synchronized Map<T, T> getParentMap()
	{
		return new HashMap<T, T>(parentMap);
	}

	/**
	 * Clears all internal maps in this instance.
	 */
	public synchronized void clear()
	{
		// hasChanges, basedOnVersionId and chaptersWithStructureChanges are left unchanged.
		getChildMap().clear();
		getInternalParentMap().clear();
		getInternalDeleteSet().clear();
	}

	/**
	 * This method copies all elements in all internal structures to this structure.
	 * 
	 * @param newStructure structure to copy from.
	 */
	public synchronized void init(DocumentStructureElement<T> newStructure)
	{
		clear();
		// Each child list is copied, as in clone(), so the structures do not share child list
		// objects. basedOnVersionId is not taken over.
		getChildMap().putAll(clone(newStructure.getChildMap()));
		getInternalParentMap().putAll(newStructure.getInternalParentMap());
		getInternalDeleteSet().addAll(newStructure.getInternalDeleteSet());
		
		hasChanges = newStructure.hasChanges;
	}
	
	/**
	 * @return All deleted elements in a new caller owned Set{@literal <T>}.
	 */
	public synchronized Set<T> getDeleteSet()
	{
		// Reads deleteSet under the instance lock and returns a copy that the caller may modify.
		return new HashSet<T>(deleteSet);
	}

	/**
	 * @param t element to add to the delete set of elements.
	 */
	public synchronized void addDeleted(T t)
	{
		getInternalDeleteSet().add(t);
	}

	/**
	 * @param t element to remove from the delete set of elements.
	 */
	public synchronized void removeDeleted(T t)
	{
		getInternalDeleteSet().remove(t);
	}

	/**
	 * @param t Element to search for in the delete set.
	 * @return True if the element was marked as deleted, otherwise false.
	 */
	public boolean isDeleted(T t)
	{
		return getInternalDeleteSet().contains(t);
	}

	/**
	 * @param t is an element to search for.
	 * @return True if the element was found and isn't marked as deleted, otherwise false
	 */
	public boolean contains(T t)
	{
		if (getInternalParentMap().containsKey(t) && !isDeleted(t))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean getHasChanges()
	{
		return hasChanges;
	}
	
	public synchronized void setHasChanges(boolean hasChanges)
	{
		this.hasChanges = hasChanges;
	}

	public Long getBasedOnVersionId()
	{
		return basedOnVersionId;
	}
	
	public synchronized void setBasedOnVersionId(Long basedOnVersionId)
	{
		this.basedOnVersionId = basedOnVersionId;
	}

	@Override
	public synchronized DocumentStructureElement<T> clone()
	{
		// Child lists are copied into new ArrayLists, so later changes to either instance's order
		// do not affect the other. The ids themselves are shared.
		DocumentStructureElement<T> clone = new DocumentStructureElement<T>();
		
		clone.basedOnVersionId = this.basedOnVersionId;
		clone.chaptersWithStructureChanges.addAll(chaptersWithStructureChanges);
		clone.getChildMap().putAll(clone(getChildMap()));
		clone.getInternalDeleteSet().addAll(getInternalDeleteSet());
		clone.hasChanges = hasChanges;
		clone.getInternalParentMap().putAll(getInternalParentMap());

		return clone;
	}
	
   private Map<T, List<T>> clone(Map<T, List<T>> map)
   {
      Map<T, List<T>> clone = new HashMap<T, List<T>>();
      for (Map.Entry<T, List<T>> entry : map.entrySet())
      {
         List<T> listClone = new ArrayList<T>(entry.getValue());
         clone.put(entry.getKey(), listClone);
      }
      return clone;
   }

	/**
	 * @return Returns the internal parent map.
	 */
	public Map<T, T> getInternalParentMap()
	{
		// The live maps and set are returned. Changes through them bypass the synchronized
		// mutators.
		return parentMap;
	}

	/**
	 * @return Returns the internal child map.
	 */
	public Map<T, List<T>> getChildMap()
	{
		return childMap;
	}

	/**
	 * @return Returns the internal delete set.
	 */
	public Set<T> getInternalDeleteSet()
	{
		return deleteSet;
	}
}

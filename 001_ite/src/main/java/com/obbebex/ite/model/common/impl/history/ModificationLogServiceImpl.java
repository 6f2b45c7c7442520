/*
 * Registry of ModificationLogExtension objects that maps a logged object, or its class name, to
 * the first registered extension supporting it. That extension is then used to turn ids into
 * objects, names and class labels. Lookups scan extensions in registration order and remember each
 * hit in a cache keyed by class name. Unregistering purges the cache entries that point at the
 * removed extension. When no extension applies, each method falls back to a plain value such as
 * the id as text, "-", a class name or null.
 */
package com.obbebex.ite.model.common.impl.history;

import com.obbebex.ite.model.common.api.history.ElementReference;
import com.obbebex.ite.model.common.api.history.ModificationLogExtension;
import com.obbebex.ite.model.common.api.history.ModificationLogService;
import com.obbebex.ite.model.project.api.Project;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModificationLogServiceImpl implements ModificationLogService {


  /**
   * Registration order decides which extension wins when several support the same class or drag
   * identifier.
   */
  private final List<ModificationLogExtension> extensions = new LinkedList<ModificationLogExtension>();
  
  // performance caching class -> extension
  private final Map<String, ModificationLogExtension> performanceMap = new HashMap<String, ModificationLogExtension>();
  

  @Override
  public void registerExtension(ModificationLogExtension extension) {
    // Duplicates, judged by equals, are ignored, so each extension is scanned only once per
    // lookup.
    if (!extensions.contains(extension)) {
      extensions.add(extension);
    }
  }
  
  @Override
  public void unregisterExtension(ModificationLogExtension extension) {
    
    if (extensions.contains(extension)) {
      extensions.remove(extension);
    }
    
    // Keys are collected first because removing from the map while iterating its entry set would
    // throw ConcurrentModificationException; cache entries are matched by identity.
    Set<String> keysToRemove = new HashSet<String>();
    for(Map.Entry<String, ModificationLogExtension> entry : performanceMap.entrySet()) {
      if (entry.getValue() == extension) {
        keysToRemove.add(entry.getKey());
      }
    }
    
    for(String key: keysToRemove) {
      performanceMap.remove(key);
    }
  }
  
  
  @Override
  public ModificationLogExtension getExtension(String objectClassName) {
    if (objectClassName != null) {
      // The cache is shared with getExtension(Object), and both are keyed by class name, so a hit
      // found by either lookup also serves the other.
      ModificationLogExtension ext = performanceMap.get(objectClassName);
      if (ext != null) {
        return ext;
      }
      for(ModificationLogExtension extension : extensions) {
        if (extension.isSupported(objectClassName)) {
          performanceMap.put(objectClassName, extension);
          return extension;
        }
      }
    } else {
      return null;
    }

    // Misses are not cached, so a name with no extension rescans the whole list on every call; the
    // message goes to standard output.
    System.out.println("No Logextension found for: " + objectClassName);
    return null;
  }
  
  @Override
  public Object resolveDragIdentifier(Project project, String dragIdentifier) {
    
    if (dragIdentifier != null) {
      // Drag identifiers are not cached; the first extension that claims the identifier resolves
      // it, and its result is returned even if it is null.
      for(ModificationLogExtension extension : extensions) {
        if (extension.isDragSupported(dragIdentifier)) {
          return extension.resolveDragIdentifier(project, dragIdentifier);
        }
      }
    }
    return null;
  }
  
  @Override
  public boolean isDragSupported(String dragIdentifier) {
    
    if (dragIdentifier != null) {
      for(ModificationLogExtension extension : extensions) {
        if (extension.isDragSupported(dragIdentifier)) {
          return true;
        }
      }
    }
    return false;
  }
  
  
  @Override
  public String getName(Project project, ElementReference reference) {
    if (reference == null) {
      return null;
    }
    
    ModificationLogExtension extension = getExtension(reference.getElementClass());
    if (extension != null) {
      Object object = extension.resolve(project, reference.getElementId());
      if (object != null) {
        return extension.getName(object);
      }
    }
    
    // Falls back to the id as text, e.g. id 42 gives "42", when no extension exists or the
    // extension cannot resolve the object.
    return String.valueOf(reference.getElementId());
  }
  
  @Override
  public Object resolveObject(Project project, ElementReference reference) {
    if (reference == null) {
      return null;
    }
    
    ModificationLogExtension extension = getExtension(reference.getElementClass());
    if (extension != null) {
      return extension.resolve(project, reference.getElementId());
    }
    
    return null;
  }
  
  
  
  @Override
  public String getName(Object object) {
    ModificationLogExtension extension = getExtension(object);
    if (extension != null) {
      return extension.getName(object);
    }
    
    
    // "-" stands in for any object, including null, that no extension names.
    return "-";
  }
  
  
  @Override
  public ModificationLogExtension getExtension(Object object) {
    if (object != null) {
      Class<? extends Object> objectClass = object.getClass();
      // The key is the runtime class's fully qualified name, so each subclass gets its own cache
      // entry and its own first scan.
      String objectClassName = objectClass.getName();

      ModificationLogExtension ext = performanceMap.get(objectClassName);
      if (ext != null) {
        return ext;
      }

      for(ModificationLogExtension extension : extensions) {
        if (extension.isSupported(objectClass)) {
          performanceMap.put(objectClassName, extension);
          return extension;
        }
      }

      System.out.println("No Logextension found for: " + objectClassName + " object: " + object.toString());
      return null;
    } else {
      return null;
    }
  }
  

  @Override
  public String getClassName(Object object) {
    ModificationLogExtension extension = getExtension(object);
    if (extension != null) {
      return extension.getClassName(object);
    }
    
    // Without an extension the simple class name is used, or an empty string for null.
    return (object != null) ? object.getClass().getSimpleName() : "";
  }

  public String getClassName(Project project, ElementReferenceImpl elementReference) {
    if (elementReference == null) {
      throw new NullPointerException();
    }
    
    ModificationLogExtension extension = getExtension(elementReference.getElementClass());
    if (extension != null) {
      // The stored class name string itself is passed to the extension, not a resolved object.
      return extension.getClassName(elementReference.getElementClass());
    }
    
    // Without an extension, the fully qualified class name stored in the reference is returned
    // unchanged.
    return elementReference.getElementClass();
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public <T> Class<T> getClassOfObject(T object) {
    ModificationLogExtension extension = getExtension(object);
    if (extension != null) {
      Class<T> castedClass = (Class<T>)extension.getClassOfObject(object);
      return castedClass;
    }
    
    // Null results when the object is null or no extension supports it.
    return null;
  }

}

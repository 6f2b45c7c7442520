/*
 * Keeps named image byte arrays in a map and serialises the map behind a version number. Names
 * must be non-blank and unique when added, and lookups and removals throw IllegalArgumentException
 * for unknown names. getImageNames gives a sorted, read-only snapshot of the names.
 */
package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.util.ParameterCheck;
import com.obbebex.ite.model.common.api.exception.NotUniqueException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageContainerElement implements Serializable
{
   private static final long serialVersionUID = 2L;
   private static int classVersion = 1;
   
   private Map<String, byte[]> images = new HashMap<String, byte[]>();

   /**
    * Reading must follow the order writeObject writes: an int version first, then the map object.
    */
   private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
   {
      int streamVersion = ois.readInt();
      switch (streamVersion)
      {
         case 1:
            this.images = (Map<String, byte[]>)ois.readObject();
            break;
      }
   }
   
   private void writeObject(ObjectOutputStream oos) throws IOException, ClassNotFoundException
   {
      oos.writeInt(classVersion);
      oos.writeObject(images);
   }
   
   public void addImage(String name, byte[] image) throws NotUniqueException
   {
      ParameterCheck.checkNullEmptyOrWhite(name, "name");
      ParameterCheck.checkNull(image, "image");
      
      // Duplicates are checked against the name list, so adding "a" twice throws
      // NotUniqueException with code 501 and keeps the first image.
      if (getImageNames().contains(name))
      {
         throw new NotUniqueException("Duplicate image name", 501);
      }
      images.put(name, image);
   }
   
   public List<String> getImageNames()
   {
      List<String> list = new ArrayList<String>(images.keySet());
      Collections.sort(list);
      return Collections.unmodifiableList(list);
   }
   
   public byte[] loadImage(String name)
   {
      ParameterCheck.checkNull(name, "name");
      if (images.containsKey(name))
      {
         return images.get(name);
      }
      throw new IllegalArgumentException("No image with the given name.");
   }
   
   public void removeImage(String name)
   {
      ParameterCheck.checkNull(name, "name");
      if (!images.containsKey(name))
      {
         throw new IllegalArgumentException("No image with the given name.");
      }
      images.remove(name);
   }
   
   public Map<String, byte[]> getImages()
   {
      // Returns the stored map itself rather than a copy, so changes made by the caller change
      // this container.
      return images;
   }

   public void setImages(Map<String, byte[]> images)
   {
      // Copying before clear keeps this working when the argument is this.images itself, which
      // clearing first would empty.
      Map<String, byte[]> copy = new HashMap<String, byte[]>(images);
      this.images.clear();
      this.images.putAll(copy);
   }
}

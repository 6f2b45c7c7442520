/*
 * Holds a document id for a model element and serialises it in a versioned format. writeObject
 * writes the class version and then the id, and readObject reads the version first and takes the
 * id only for version 1.
 */
package com.obbebex.ite.model.document.util;

import com.obbebex.ite.model.common.api.versioning.ModelElement;
import com.obbebex.ite.model.common.api.versioning.ModelPersistence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DocumentPartElement extends ModelElement implements Serializable
{
   private static final long serialVersionUID = 2L;
   private static final int classVersion = 1;

   private int documentId;

   public DocumentPartElement(ModelPersistence modelPersistence)
   {
      super(modelPersistence);
   }

   private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
   {
      int classVersion = ois.readInt();
      switch (classVersion)
      {
         case 1:
            this.documentId = ois.readInt();
            break;
      }
   }

   private void writeObject(ObjectOutputStream oos) throws IOException, ClassNotFoundException
   {
      oos.writeInt(DocumentPartElement.classVersion);
      oos.writeInt(documentId);
   }
   
   public int getDocumentId()
   {
      return documentId;
   }
   
   /**
    * Changing the id here calls the inherited notifyUpdate, while initDocumentId sets the same
    * field without that call.
    */
   public void setDocumentId(int documentId)
   {
      this.documentId = documentId;
      notifyUpdate();
   }
   
   public void initDocumentId(int documentId)
   {
      this.documentId = documentId;
   }
}

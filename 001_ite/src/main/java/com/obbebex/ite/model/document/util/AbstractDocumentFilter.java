/*
 * Filters the parts of a set of documents and answers visibility queries from the stored results.
 * Subclasses supply the documents through getDocuments and the match test through checkIsVisible,
 * and filterDocumentParts walks every part of every document with its iterator. The run fills
 * three sets: parts that matched, matched parts together with their parent paths, and that set
 * plus every chapter seen. It also sets two counters. The query methods only read these stored
 * sets, and hideEmptyChapters picks which visible set they use.
 */
package com.obbebex.ite.model.document.util;

import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentFilter;
import com.obbebex.ite.model.common.api.document.DocumentIterator;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.FilterCondition;
import com.obbebex.ite.util.LogHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

public abstract class AbstractDocumentFilter implements DocumentFilter
{
   private static final Logger logger = LogHelper.getLogger();

   /**
    * Set to true only at the end of filterDocumentParts and reset by setFilterCondition when the
    * condition changes; the query methods do not check it and keep answering from the last
    * computed sets.
    */
   private boolean validResults = false;
   private boolean hideEmptyChapters = true;
   private FilterCondition condition = FilterCondition.UNCOMMITED_STATE;

   private int filteredCounter = 0;
   private int allCounter = 0;

   /**
    * These start as empty sets, so isFiltered and isVisible return false before the first filter
    * run; each run replaces all three with new unmodifiable sets instead of changing them.
    */
   private Set<DocumentPart> filteredElements = Collections.emptySet();
   private Set<DocumentPart> visibleElements = Collections.emptySet();
   private Set<DocumentPart> noHideVisibleElements = Collections.emptySet();

   public AbstractDocumentFilter()
   {
      logger.trace(AbstractDocumentFilter.class.getName() + " instanciated.");
   }

   @Override
   public final void filterDocumentParts()
   {
      // The condition is read once, so every part in one run is checked against the same value.
      FilterCondition filterCondition = getFilterCondition();
      Set<DocumentPart> visible = new HashSet<DocumentPart>();
      Set<DocumentPart> filtered = new HashSet<DocumentPart>();
      Set<DocumentPart> chapters = new HashSet<DocumentPart>();

      int allPartCounter = 0;
      int filteredPartCounter = 0;
      List<? extends Document> documents = getDocuments();
      for (Document document : documents)
      {
         DocumentIterator iterator = document.getDocumentIterator();
         while (iterator.hasNext())
         {
            // Every part the iterators return is counted, matching or not: with 10 parts of which
            // 3 match, allCounter ends at 10 and filteredCounter at 3.
            allPartCounter++;
            DocumentPart part = iterator.next();
            if (checkIsVisible(part, filterCondition))
            {
               filteredPartCounter++;
               filtered.add(part);
               visible.add(part);
               // The parts from the matching part's parent path are added too, so the chapters
               // around a match stay visible; repeated parents collapse in the set.
               visible.addAll(part.getParentPath());
            }
            if (part instanceof DocumentChapter)
            {
               chapters.add(part);
            }
         }
      }

      // noHide also holds every chapter seen in the run, so with hideEmptyChapters off a chapter
      // without any matching part is still reported as visible.
      Set<DocumentPart> noHide = new HashSet<DocumentPart>();
      noHide.addAll(visible);
      noHide.addAll(chapters);

      // Results are stored only after the whole loop finishes; if getDocuments or an iterator
      // throws, the previous sets and counters remain.
      filteredElements = Collections.unmodifiableSet(filtered);
      visibleElements = Collections.unmodifiableSet(visible);
      noHideVisibleElements = Collections.unmodifiableSet(noHide);

      allCounter = allPartCounter;
      filteredCounter = filteredPartCounter;

      validResults = true;
   }

   protected abstract List<? extends Document> getDocuments();

   protected abstract boolean checkIsVisible(DocumentPart part, FilterCondition filterCondition);

   @Override
   public final int getAllDocumentPartCount()
   {
      return allCounter;
   }
   
   @Override
   public final Set<? extends DocumentPart> getAllFilteredDocumentParts()
   {
      return filteredElements;
   }
   
   @Override
   public final Set<? extends DocumentPart> getAllVisibleDocumentParts()
   {
      // The flag is read on each call, so setHideEmptyChapters switches between the two stored
      // sets without running the filter again.
      if (hideEmptyChapters)
      {
         return visibleElements;
      }
      return noHideVisibleElements;
   }
   
   @Override
   public final FilterCondition getFilterCondition()
   {
      return condition;
   }

   @Override
   public final int getFilteredDocumentPartCount()
   {
      return filteredCounter;
   }
   
   @Override
   public final List<? extends DocumentPart> getVisibleChilds(DocumentChapter chapter)
   {
      if (chapter == null)
      {
         throw new NullPointerException();
      }
      
      // The chapter's child order is kept, and children not in the current visible set are
      // dropped.
      List<? extends DocumentPart> list = chapter.getChilds();
      List<DocumentPart> visible = new LinkedList<DocumentPart>();
      for (DocumentPart part : list)
      {
         if (isVisible(part))
         {
            visible.add(part);
         }
      }
      return Collections.unmodifiableList(visible);
   }
   
   @Override
   public final List<? extends DocumentChapter> getVisibleSubChapters(DocumentChapter chapter)
   {
      if (chapter == null)
      {
         throw new NullPointerException();
      }
      
      List<? extends DocumentChapter> list = chapter.getSubChapters();
      List<DocumentChapter> visible = new LinkedList<DocumentChapter>();
      for (DocumentChapter part : list)
      {
         if (isVisible(part))
         {
            visible.add(part);
         }
      }
      return Collections.unmodifiableList(visible);
   }
   
   @Override
   public final boolean hasValidResults()
   {
      return validResults;
   }
   
   @Override
   public final boolean hasVisibleChilds(DocumentChapter chapter)
   {
      if (chapter == null)
      {
         throw new NullPointerException();
      }
      
      List<? extends DocumentPart> childs = chapter.getChilds();
      for (DocumentPart part : childs)
      {
         if (isVisible(part))
         {
            return true;
         }
      }
      return false;
   }
   
   @Override
   public final boolean hideEmptyChapters()
   {
      return hideEmptyChapters;
   }
   
   @Override
   public final boolean isFiltered(DocumentPart part)
   {
      if (part == null)
      {
         throw new NullPointerException();
      }
      return filteredElements.contains(part);
   }

   @Override
   public final boolean isVisible(DocumentPart part)
   {
      if (part == null)
      {
         throw new NullPointerException();
      }
      if (hideEmptyChapters)
      {
         return visibleElements.contains(part);
      }
      return noHideVisibleElements.contains(part);
   }
   
   @Override
   public final void setFilterCondition(FilterCondition condition)
   {
      if (condition == null)
      {
         throw new NullPointerException();
      }
      // Only a different condition clears validResults; setting the same one again keeps the
      // current results valid. The caller must run filterDocumentParts again to get results for a
      // new condition.
      if (!NullSafeHelper.equals(this.condition, condition))
      {
         this.condition = condition;
         this.validResults = false;
      }
   }
   
   @Override
   public final void setHideEmptyChapters(boolean hide)
   {
      // Unlike setFilterCondition, this leaves validResults unchanged, because both sets it
      // chooses between come from the same run.
      hideEmptyChapters = hide;
   }
}

/*
 * Brings an existing requirement document in line with the elements read from an import file:
 * parts matched by id are reused and updated, missing ones are created, and parts left over are
 * deleted. beginElement locks and refreshes the document, then indexes every existing part by
 * document id in unUsedElements. beginChapter/endChapter and addInfo/addRequirement (called
 * directly or through addElement) take parts out of that index, update title, text, issue and
 * images, and move each part to the current chapter and the position counted on the
 * chapterPosition stack. endElement deletes the parts still left in the index, and every created,
 * modified, moved or deleted id is gathered for getChangedIDs. beginElement must come first, and
 * chapter begin and end calls must be balanced.
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

import com.obbebex.event.api.EventService;
import com.obbebex.event.util.EventFilters;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportMessageType;
import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.importer.impl.util.DocumentHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.document.DocumentIterator;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DuplicateIdException;
import com.obbebex.ite.model.common.api.document.FormatedDocumentText;
import com.obbebex.ite.model.common.api.document.IllegalMoveException;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.NotUniqueException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.api.RequirementDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class RequirementImportHandlerImpl implements ImportHandler<RequirementDocument>
{
	/**
	 * Source names put in front of the messages that the methods below report.
	 */
	private static final String SRC_BEGIN_CHAPTER = "beginChapter";
	private static final String SCR_CHECK_POSITION_IN_PARRENT_CHAPTER_AND_MOVE_IT_IS_NEED = "checkPositionInParrentChapterAndMoveItIsNeed";
	private static final String SRC_ADD_INFO = "addInfo";
	private static final String SRC_ADD_REQUIREMENT = "addRequirement";

	private static final String DUPLICATE_REQUIREMENT_ID_FOUND = " - Duplicate Requirement Id found: ";
	/**
	 * Issues below this value make addRequirement import the element as an info text instead.
	 */
	private static final int ISSUE_MIN = 1;

	private static final String ISSUE_TO_LESS = " has an Issue that is less than 1 -> The Requirement will be imported as info element.";
	private static final String DUPLICATE_ID_FOUND = " - Duplicate Id found: ";
	private static final String DOCUMENT_INCONSISTENT = "The existing Requirement Document contains two elements with the same id: ";

	/**
	 * Target of the current import; it is set in beginElement, and every other call depends on it.
	 */
	private RequirementDocument requirementDocument;
	/**
	 * Chapter that new parts are created in and moved to: the document itself after beginElement,
	 * the chapter opened by beginChapter, then its parent again after endChapter.
	 */
	private RequirementChapter currentChapter;
	private final Project project;

	// for each Document Part id one (recommended) entry in this list
	private final Map<Integer, List<DocumentPart>> unUsedElements;

	/**
	 * Ids to report through getChangedIDs; it is created in beginElement, so it is null before the
	 * first import starts.
	 */
	private List<Integer> documentIdsChanged;

	/**
	 * One counter per open chapter level; the top holds how many elements have been placed in the
	 * current chapter so far, which is also the target position of the next element.
	 */
	private Stack<Integer> chapterPosition;

	private final String fileName;

	private final ServiceLookup serviceLookup;

	private final MessageSupport messageSupport;

	private final EventService eventService;

	private static final Logger logger = LogHelper.getLogger();

	/**
	 * Only serviceLookup and project are checked for null; fileName and messageSupport are stored
	 * as given, and the event service is resolved once here.
	 */
	public RequirementImportHandlerImpl(ServiceLookup serviceLookup, Project project, String fileName,
	        MessageSupport messageSupport)
	{
		if (serviceLookup == null)
		{
			NullPointerException exception = new NullPointerException("serviceLookup");
			logger.error(null, exception);
			throw exception;
		}
		if (project == null)
		{
			NullPointerException exception = new NullPointerException("project");
			logger.error(null, exception);
			throw exception;
		}
		this.serviceLookup = serviceLookup;
		this.project = project;
		this.fileName = fileName;
		this.unUsedElements = new HashMap<>();
		this.chapterPosition = new Stack<>();
		this.messageSupport = messageSupport;
		this.eventService = (EventService) serviceLookup.requireService(EventService.class);
	}

	@Override
	public void beginElement(RequirementDocument document, int fileLineNumber)
	{
		if (document == null)
			throw new NullPointerException();

		this.requirementDocument = document;

		// A versioned document is locked unless the current user already holds the lock, and it is
		// then reloaded, so the index built below reflects the server's current content.
		if (requirementDocument.getVersioningState() != VersioningState.NOT_VERSIONED)
		{
			if (!DocumentHelper.isLockedByCurrentUser(serviceLookup, requirementDocument))
			{
				try
				{
					requirementDocument.lock("Import in progress");
				}
				catch (MissingRightException e)
				{
					// The caller is expected to have checked the rights already, so a missing
					// right is raised as a programming error instead of being reported to the
					// user.
					String msg = "Missing check for requirement manager rights.";
					throw new BugException(msg, e);
				}
			}
			requirementDocument.forceUpdateDocumentFromServer();
		}

		// derive an alias from the title if none is set
		if (StringHelper.isEmptyOrWhite(requirementDocument.getAlias()))
		{
			String alias = StringHelper.getFirstWord(requirementDocument.getTitle());
			alias = StringHelper.removeSpecialCharacters(alias);

			// This avoids a setter call when the derived alias equals the one already stored, for
			// example when both are empty.
			if (!NullSafeHelper.areEqual(requirementDocument.getAlias(), alias))
				requirementDocument.setAlias(alias);
		}

		// The document acts as the root chapter, and the pushed 0 means the first top-level
		// element goes to position 0.
		this.currentChapter = requirementDocument;
		chapterPosition.push(0);
		this.documentIdsChanged = new LinkedList<>();
		// This must run after requirementDocument is set, because the index is built from that
		// document.
		findAllExistingElements();
	}

	/**
	 * Rebuilds the index from scratch, grouping all parts by document id, so a second beginElement
	 * does not mix in parts from an earlier run.
	 */
	private void findAllExistingElements()
	{

		if (!this.unUsedElements.isEmpty())
			this.unUsedElements.clear();

		DocumentIterator iterator = this.requirementDocument.getDocumentIterator();

		while (iterator.hasNext())
		{
			DocumentPart part = iterator.next();
			Integer documentId = part.getDocumentId();
			List<DocumentPart> list = this.unUsedElements.get(documentId);
			if (list == null)
			{
				list = new LinkedList<>();
				this.unUsedElements.put(documentId, list);
			}
			// The warning is raised for the second and each later part with the same id; all of
			// them stay in the list, and the matching code later keeps one of them and deletes the
			// others.
			if (!list.isEmpty())
				messageSupport.handleWarning(fileName, DOCUMENT_INCONSISTENT + documentId, 0);
			list.add(part);
		}
	}

	// delete all parts that were not found in the current import run.
	@Override
	public void endElement(int fileLineNumber)
	{
		// A null chapter here means endChapter was called more often than beginChapter.
		if (currentChapter == null)
		{
			// Logging
			BugException exception = new BugException("To many endChaper calls. (currentChapter==NULL)");
			logger.error(null, exception);
			// Logging
			throw exception;
		}

		// Whatever is still in the index was not named by the import file and is removed together
		// with its children.
		for (Map.Entry<Integer, List<DocumentPart>> entry : unUsedElements.entrySet())
		{
			for (DocumentPart part : entry.getValue())
			{
				// a part already deleted together with its unused chapter has no parent any more
				if (part.getParent() != null)
					deleteEntryRekursive(entry.getKey(), part);
			}
		}

	}

	/**
	 * Deletes depth first, children before their parent, and records the id of every part it
	 * deletes, nested ones included.
	 */
	private void deleteEntryRekursive(Integer id, DocumentPart docPart)
	{
		List<? extends DocumentPart> childs = docPart.getChilds();
		if (childs != null)
		{
			for (DocumentPart s : childs)
			{
				deleteEntryRekursive(s.getDocumentId(), s);
			}
		}
		documentIdsChanged.add(id);
		docPart.delete();
	}

	/**
	 * Reuses the chapter that was imported earlier under rqmtId, or creates one, places it at the
	 * next position of the current chapter, and then makes it the current chapter.
	 */
	public void beginChapter(Integer rqmtId, String chapterName, int fileLineNumber, MessageSupport messages)
	{
		boolean changesFound = false;
		if (rqmtId == null)
		{
			// Logging
			NullPointerException exception = new NullPointerException("rqmtId");
			logger.error(null, exception);
			// Logging
			throw exception;
		}

		// source of the document part is from a previous import.

		RequirementChapter newChapter;

		// Of the parts with this id, only the first RequirementChapter is kept; any other parts
		// with the same id, of whatever type, are deleted, so each id ends up on one part.
		if (unUsedElements.containsKey(rqmtId))
		{
			List<DocumentPart> list = unUsedElements.get(rqmtId);
			// Lists that become empty are removed from the map, so an empty list here means the
			// index is broken.
			if (list == null || list.isEmpty())
			{
				// ## Logging
				throw new BugException("Bug: Missing document part list for id: " + rqmtId);
				// ## Logging
			}

			newChapter = removeFirstInList(list, RequirementChapter.class, null);

			if (!list.isEmpty())
			{
				for (DocumentPart toDelete : new ArrayList<>(list))
				{
					toDelete.delete();
					list.remove(toDelete);
				}
			}

			if (list.isEmpty())
				unUsedElements.remove(rqmtId);

			// No chapter was found under this id, for example when the id was earlier used by an
			// info text, so a fresh chapter takes the id; the old parts were already deleted
			// above.
			if (newChapter == null)
			{
				newChapter = currentChapter.createDocumentChapter();
				try
				{
					newChapter.setDocumentId(rqmtId);
					changesFound = true;
				}
				catch (DuplicateIdException e)
				{
					// ## Logging
					String message = SRC_BEGIN_CHAPTER + DUPLICATE_ID_FOUND + rqmtId + ": " + e;
					messages.handleError(fileName, message, fileLineNumber);
					logger.error(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));

					RuntimeException exception = new RuntimeException(e);
					logger.error(null, exception);
					throw exception;
					// ## Logging
				}
			}
			if (!NullSafeHelper.areEqual(newChapter.getTitle(), chapterName))
			{
				newChapter.setTitle(chapterName);
				changesFound = true;
			}

			// starting => currentChapter is parrent => don't change
			checkPositionInParrentChapterAndMoveItIsNeed(newChapter, changesFound, fileLineNumber, messages);

			// use the new chapter as current chapter for this document run
			currentChapter = newChapter;
		}
		else
		{
			// use the new chapter as current chapter for this run
			currentChapter = currentChapter.createDocumentChapter();
			try
			{
				currentChapter.setDocumentId(rqmtId);
			}
			catch (DuplicateIdException e)
			{
				// ## Logging
				String message = SRC_BEGIN_CHAPTER + DUPLICATE_ID_FOUND + rqmtId + ": " + e;
				messages.handleError(fileName, message, fileLineNumber);
				logger.error(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));

				RuntimeException exception = new RuntimeException(e);
				logger.error(null, exception);
				throw exception;
				// ## Logging
			}

			currentChapter.setTitle(chapterName);

			// starting => currentChapter is parrent => don't change
			checkPositionInParrentChapterAndMoveItIsNeed(currentChapter, true, fileLineNumber, messages);
			changesFound = true;
		}

		if (changesFound)
			documentIdsChanged.add(rqmtId);

		// The parent's counter advances past this chapter, and a new 0 is pushed for its children.
		// Trace: [0] becomes [1,0] here, an addInfo inside makes it [1,1], endChapter leaves [1],
		// and the next chapter gives [2,0].
		chapterPosition.push(chapterPosition.pop() + 1);
		// next chapter start with 0 steps counter
		chapterPosition.push(0);
	}

	/**
	 * Moves docPart under currentChapter if it sits elsewhere, then to the position on top of the
	 * stack. changesFound tells addChangedId whether the caller will record the id itself.
	 */
	private void checkPositionInParrentChapterAndMoveItIsNeed(DocumentPart docPart, Boolean changesFound,
	        int fileLineNumber, MessageSupport messages)
	{
		// check current position in the parrent chapter
		if (currentChapter != docPart.getParent())
		{
			if (currentChapter == docPart)
			{
				// nothing to do
			}
			else
			{
				// change chapter if needed
				try
				{
					docPart.moveTo(currentChapter);
					addChangedId(docPart, changesFound);
				}
				catch (IllegalMoveException e)
				{
					// logging
					String message = SCR_CHECK_POSITION_IN_PARRENT_CHAPTER_AND_MOVE_IT_IS_NEED + " - IllegalMoveException "
					        + e;
					// A failed move is only reported; the method goes on to fix the position in
					// whatever chapter the part is in.
					messages.handleError(fileName, message, fileLineNumber);
					logger.error(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));
					// logging

				}
			}
		}
		// The position is compared before the caller increments the counter, so the first element
		// of a chapter is expected at position 0.
		if (docPart.getPositionInParentChapter() == chapterPosition.peek())
		{
			// nothing to do
			return;
		}

		// change position if needed
		docPart.moveToPositionInParentChapter(chapterPosition.peek());
		addChangedId(docPart, changesFound);
	}

	// records the id as changed unless the caller records it itself
	private void addChangedId(DocumentPart docPart, Boolean changesFound)
	{
		// Only moves reach this method; the contains check keeps a moved but otherwise unchanged
		// part from being recorded twice.
		if (!changesFound && !documentIdsChanged.contains(docPart.getDocumentId()))
			documentIdsChanged.add(docPart.getDocumentId());
	}

	/**
	 * The stack level and the current chapter are dropped together, which keeps the counter stack
	 * aligned with the chapter nesting.
	 */
	public void endChapter(int fileLineNumber)
	{
		searchUnUsedElements();

		chapterPosition.pop();

		currentChapter = currentChapter.getParent();

	}

	/**
	 * Only guards against unbalanced endChapter calls; the leftover parts are removed later, in
	 * endElement.
	 */
	private void searchUnUsedElements()
	{
		if (currentChapter == null)
		{
			// ## Logging
			BugException exception = new BugException("To many endChaper calls. (currentChapter==NULL)");
			logger.error(null, exception);
			// ## Logging
			throw exception;
		}
	}

	/**
	 * Reuses or creates a FormatedDocumentText under id in the current chapter, updates its text
	 * and images, places it at the next position, and advances the counter.
	 */
	public void addInfo(final int id, final String text, Map<String, byte[]> images, int fileLineNumber,
	        MessageSupport messages)
	{
		boolean changesFound = false;
		// source of the document part is from a previous import.
		if (unUsedElements.containsKey(id))
		{
			List<DocumentPart> list = unUsedElements.get(id);
			if (list == null || list.isEmpty())
			{
				// ## Logging
				throw new BugException("Bug: Missing document part list for id: " + id);
				// ## Logging
			}

			// Requirement is a kind of FormatedDocumentText, so requirements are excluded here; a
			// requirement found under this id is deleted below, not reused as info text.
			FormatedDocumentText fdt = removeFirstInList(list, FormatedDocumentText.class, Requirement.class);

			if (!list.isEmpty())
			{
				for (DocumentPart toDelete : new ArrayList<>(list))
				{
					toDelete.delete();
					list.remove(toDelete);
				}
			}

			if (list.isEmpty())
				unUsedElements.remove(id);

			// new
			if (fdt == null)
			{
				fdt = currentChapter.createFormatedDocumentText();
				try
				{
					fdt.setDocumentId(id);
					changesFound = true;
				}
				catch (DuplicateIdException e)
				{
					// ## Logging
					String message = SRC_ADD_INFO + DUPLICATE_ID_FOUND + e;
					// Unlike the other id conflicts, this one is reported as a warning, but it
					// still ends the import with an exception.
					messages.handleWarning(fileName, message, fileLineNumber);
					logger.error(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));

					RuntimeException exception = new RuntimeException(e);
					logger.error(null, exception);
					throw exception;
					// ## Logging
				}
			}

			if (!NullSafeHelper.areEqual(fdt.getText(), text))
			{
				fdt.setText(text);
				changesFound = true;
			}

			if (addImages(images, fdt))
				changesFound = true;

			checkPositionInParrentChapterAndMoveItIsNeed(fdt, changesFound, fileLineNumber, messages);
		}
		else
		{
			FormatedDocumentText fdt = currentChapter.createFormatedDocumentText();

			try
			{
				fdt.setDocumentId(id);
			}
			catch (DuplicateIdException e)
			{
				// ## Logging
				String message = SRC_ADD_INFO + DUPLICATE_ID_FOUND + e;
				messages.handleWarning(fileName, message, fileLineNumber);
				logger.error(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));

				RuntimeException exception = new RuntimeException(e);
				logger.error(null, exception);
				throw exception;
				// ## Logging
			}

			fdt.setText(text);
			addImages(images, fdt);
			checkPositionInParrentChapterAndMoveItIsNeed(fdt, true, fileLineNumber, messages);
			changesFound = true;
		}

		if (changesFound)
			documentIdsChanged.add(id);

		// The counter is advanced only after placement, so the position check above used the slot
		// that this element takes.
		chapterPosition.push(chapterPosition.pop() + 1);

	}

	/**
	 * Reuses or creates a Requirement under rqmtId, syncing its text, issue and images and its
	 * position.
	 */
	public void addRequirement(int rqmtId, int issue, String requirementText, Map<String, byte[]> images,
	        int fileLineNumber, MessageSupport messages)
	{
		boolean changesFound = false;
		// Example: issue 0 hands the element to addInfo, which advances the counter itself; the
		// return prevents a second increment.
		if (issue < ISSUE_MIN)
		{
			String message = SRC_ADD_REQUIREMENT + " - Requirement with ID " + rqmtId + ISSUE_TO_LESS;
			messages.handle(fileName, ImportMessageType.INFO, message, fileLineNumber);
			logger.info(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));
			addInfo(rqmtId, requirementText, images, fileLineNumber, messages);
			return;
		}

		// source of the document part will be from the current import file.

		if (unUsedElements.containsKey(rqmtId))
		{
			List<DocumentPart> list = unUsedElements.get(rqmtId);
			if (list == null || list.isEmpty())
			{
				// ## Logging
				throw new BugException("Bug: Missing document part list for id: " + rqmtId);
				// ## Logging
			}

			// Only a Requirement is reused; a plain info text with the same id is deleted and
			// replaced by a new requirement.
			Requirement rqmr = removeFirstInList(list, Requirement.class, null);

			if (!list.isEmpty())
			{
				for (DocumentPart toDelete : new ArrayList<>(list))
				{
					toDelete.delete();
					list.remove(toDelete);
				}
			}

			if (list.isEmpty())
				unUsedElements.remove(rqmtId);

			if (rqmr == null)
			{
				rqmr = currentChapter.createRequirement();
				try
				{
					rqmr.setRequirementId(rqmtId);
					changesFound = true;
				}
				catch (DuplicateIdException e)
				{
					// ## Logging
					String message = SRC_ADD_REQUIREMENT + DUPLICATE_REQUIREMENT_ID_FOUND + rqmtId + ": " + e;
					messages.handleError(fileName, message, fileLineNumber);
					logger.error(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));

					RuntimeException exception = new RuntimeException(e);
					logger.error(null, exception);
					throw exception;
					// ## Logging
				}
			}

			if (!NullSafeHelper.areEqual(rqmr.getText(), requirementText))
			{
				rqmr.setText(requirementText);
				changesFound = true;
			}

			if (rqmr.getRequirementIssue() != issue)
			{
				rqmr.setRequirementIssue(issue);
				changesFound = true;
			}

			if (addImages(images, rqmr))
				changesFound = true;

			checkPositionInParrentChapterAndMoveItIsNeed(rqmr, changesFound, fileLineNumber, messages);
		}
		else
		{
			Requirement rqmr = currentChapter.createRequirement();

			try
			{
				// catch DuplicateIdException, no known Ids are availabe => then
				// bug in Document implements or DB
				rqmr.setRequirementId(rqmtId);
			}
			catch (DuplicateIdException e)
			{
				// ## Logging
				String message = SRC_ADD_REQUIREMENT + DUPLICATE_REQUIREMENT_ID_FOUND + rqmtId + ": " + e;
				messages.handleError(fileName, message, fileLineNumber);
				logger.error(message + LogMessages.getFileLineParamMessage(fileName, fileLineNumber));

				RuntimeException exception = new RuntimeException(e);
				logger.error(null, exception);
				throw exception;
				// ## Logging
			}

			rqmr.setRequirementIssue(issue);

			rqmr.setText(requirementText);

			addImages(images, rqmr);
			checkPositionInParrentChapterAndMoveItIsNeed(rqmr, true, fileLineNumber, messages);
			changesFound = true;
		}
		if (changesFound)
			documentIdsChanged.add(rqmtId);

		chapterPosition.push(chapterPosition.pop() + 1);
	}

	/**
	 * Matches images by content, not by name: each stored image is paired with an incoming one
	 * that has the same bytes; unmatched stored images are removed, and unmatched incoming ones
	 * are added. Example: stored {a:X}, incoming {b:X, c:Y} keeps a under its old name, adds c,
	 * and returns true.
	 */
	private boolean addImages(Map<String, byte[]> images, FormatedDocumentText fdt)
	{

		// Nothing to do and no change when both sides have no images.
		if ((images == null || images.isEmpty())
		        && (fdt.getImageNames() == null || fdt.getImageNames().isEmpty()))
			return false;

		boolean changes = false;

		// When images is null but the part has images, the existing images stay as they are and
		// false is returned.
		if (images != null)
		{
			// A copy is used because matched entries are removed from it, and the caller's map
			// must stay unchanged.
			Map<String, byte[]> map = new HashMap<>(images);

			// old images
			List<String> imageNames = fdt.getImageNames();
			for (String name : imageNames)
			{
				String newImageName = null;
				byte[] oldImage = fdt.loadImage(name);
				for (Map.Entry<String, byte[]> entry : map.entrySet())
				{
					if (Arrays.equals(oldImage, entry.getValue()))
					{
						newImageName = entry.getKey();
						break;
					}
				}
				if (newImageName != null)
				{
					map.remove(newImageName);
					// same image data, nothing to change
				}
				else
				{
					fdt.removeImage(name);
					changes = true;
				}
			}

			// new images
			for (Map.Entry<String, byte[]> sEntry : map.entrySet())
			{

				try
				{
					fdt.addImage(sEntry.getKey(), sEntry.getValue());
					changes = true;
				}
				catch (NotUniqueException e)
				{
					// Names left in the copy should not clash with the remaining stored images, so
					// a clash is treated as a programming error.
					BugException exception = new BugException("Bug during image processing.", e);
					logger.error(null, exception);
					throw exception;
				}

			}
		}

		return changes;
	}

	@Override
	public List<Integer> getChangedIDs()
	{
		// The live list is returned, so later import calls keep adding to what the caller holds.
		return documentIdsChanged;
	}

	/**
	 * Reads typed attributes by key and dispatches them; a wrong attribute type becomes
	 * IllegalArgumentException, and any other handler type is raised as a BugException.
	 */
	public void addElement(DocumentImportHandlerType type, Map<String, Object> attributes, int fileLineNumber,
	        MessageSupport messages)
	{
		switch (type)
		{
		case ELEMENT_INFO:
			try
			{
				// A missing "id" or "issue" fails at unboxing with a NullPointerException, which
				// is not converted here.
				int id = (Integer) attributes.get("id");
				String text = (String) attributes.get("text");
				Map<String, byte[]> images = (Map) attributes.get("images");
				addInfo(id, text, images, fileLineNumber, messages);
			}
			catch (ClassCastException e)
			{
				IllegalArgumentException exception = new IllegalArgumentException(e);
				logger.error(null, exception);
				throw exception;
			}
			break;
		case ELEMENT_REQUIREMENT:
			try
			{
				int id = (Integer) attributes.get("id");
				int issue = (Integer) attributes.get("issue");
				String requirementText = (String) attributes.get("requirementText");
				Map<String, byte[]> images = (Map) attributes.get("images");

				addRequirement(id, issue, requirementText, images, fileLineNumber, messages);
			}
			catch (ClassCastException e)
			{
				IllegalArgumentException exception = new IllegalArgumentException(e);
				logger.error(null, exception);
				throw exception;
			}
			break;

		default:
			BugException exception = new BugException("function not exist for testDefinition (" + type + ")");
			logger.error(null, exception);
			throw exception;
		}
	}

	@Override
	public void setEventsEnables(boolean enabled)
	{
		// activate or deactivate event messages
		if (enabled)
		{
			// Enabling removes the catch-all filter that disabling added, so the two calls must be
			// paired.
			eventService.removeFilter(EventFilters.ALL_EVENTS);
		}
		else
		{
			eventService.addFilter(EventFilters.ALL_EVENTS);
		}

	}

	@Override
	public Project getProject()
	{
		return project;
	}

	// remove and return the first element in the list that is an instance of
	// partClass but not of notClass; null if there is none.
	private <T extends DocumentPart> T removeFirstInList(List<DocumentPart> list,
	        Class<T> partClass, Class<?> notClass)
	{
		if (list == null || partClass == null)
			throw new NullPointerException();

		T result = null;
		for (int i = 0; i < list.size(); i++)
		{
			DocumentPart part = list.get(i);

			if (!partClass.isInstance(part))
				continue;

			// The index removal is made only right before break, so the shifted list is never
			// iterated further.
			if (notClass == null || !notClass.isInstance(part))
			{
				list.remove(i);
				result = partClass.cast(part);
				break;
			}
		}
		return result;
	}

	@Override
	public void setProperties(List<ImportProperties> importProperties)
	{
	}

}

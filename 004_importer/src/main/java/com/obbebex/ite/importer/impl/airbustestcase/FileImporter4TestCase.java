/*
 * Drives the import of one test case file into a TestCaseDocument and then commits the result.
 * readFile uses the document from setMappedElement, or creates one when none was set, has the
 * FileHandler fill it through a TestCaseImportHandlerImpl, collects the changed part ids and fires
 * a structure event. commitChanges then locks the document when needed and commits the document,
 * each changed part and the structure under the baseline from defineFileBaseline, then unlocks it.
 * cancelImport sets a volatile flag that the part loop checks. A document must be in place,
 * through readFile or setMappedElement, before commitChanges runs, since it is dereferenced there
 * without a check.
 */
package com.obbebex.ite.importer.impl.airbustestcase;

import com.obbebex.event.api.Event;
import com.obbebex.event.api.EventService;
import com.obbebex.event.util.EventFactory;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportMessageType;
import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.importer.impl.FileHandler;
import com.obbebex.ite.importer.impl.FileImporter;
import com.obbebex.ite.importer.impl.ImportJobImpl;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.importer.impl.util.DocumentHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.event.util.CommonEvent;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.testcase.api.TestCaseService;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A concrete file importer for importing test case files. The imported
 * elements are added to a test case document maintaining the hierarchy of
 * the chapter and test definition elements.
 * 
 */
public class FileImporter4TestCase implements FileImporter
{

	private File file;
	private TestCaseDocument document;
	private String baseline;
	/**
	 * Volatile so that a cancelImport call from another thread is seen by the commit loop;
	 * commitChanges resets it at its start, so a cancel that comes before the commit has no
	 * effect.
	 */
	private volatile boolean abort;
	/**
	 * Grows with every readFile call; getNumberOfChangedelements reports this raw list, while
	 * commitChanges works on the ImportJobImpl.filterList result of it.
	 */
	private List<Integer> documentChangedIds;

	/**
	 * Filled by setImportProperty and emptied by clearProperties.
	 */
	private List<ImportProperties> importProperties;

	private final Project project;
	private final ServiceLookup serviceLookup;

	private FileHandler<Document> fileHandler;

	private TestCaseImportHandlerImpl importHandler;

	private final MessageSupport messageSupport;

	private final Logger logger = LogHelper.getLogger();
	private final EventService eventService;

	
	/**
	 * Default constructor.
	 * 
	 * @param f the given file
	 * @param project the project where this importer works on.
	 * @param serviceLookup is the service manager to get access to other
	 *            services.
	 * @param fileHandler is the file handler for the given file type.
	 * @param messageSupport to write messages back
	 */
	public FileImporter4TestCase( File f, Project project, ServiceLookup serviceLookup, FileHandler<Document> fileHandler,
															MessageSupport messageSupport )
	{
		this.file = f;
		this.project = project;
		this.serviceLookup = serviceLookup;
		this.fileHandler = fileHandler;
		// One handler per importer, named after the file; its changed ids are read after each
		// readFile.
		this.importHandler =
						new TestCaseImportHandlerImpl(serviceLookup , project , f.getName() , messageSupport);
		this.messageSupport = messageSupport;
		this.abort = false;
		this.documentChangedIds = new LinkedList<Integer>();
		this.importProperties = new LinkedList<ImportProperties>();
		this.eventService = (EventService)serviceLookup.requireService(EventService.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Version readFile()
		throws IOException
	{
		return readFile(new NullProgressMonitor());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Version readFile( IProgressMonitor monitor )
		throws IOException
	{
		// A document supplied through setMappedElement is reused; only a newly created one gets
		// setOnlyImportingAllowed(false).
		if (document == null)
		{
			document = getTestCaseDocument();
			document.setOnlyImportingAllowed(false);
		}
		fileHandler.readFile(file , document , importHandler , messageSupport);
		document.resetDocumentIdCounter();
		// Calling readFile again appends a second batch of ids to the same list.
		documentChangedIds.addAll(importHandler.getChangedIDs());
		fireEvent(EventFactory.createEvent(document , CommonEvent.STRUCTURE));
		return document;
	}

	/**
	 * Creates a new test case document which allows only one procedure per
	 * test definition.
	 * 
	 * @return a test case document.
	 */
	private TestCaseDocument getTestCaseDocument()
	{
		TestCaseService testCaseService =
						(TestCaseService)serviceLookup.requireService(TestCaseService.class);
		TestCaseDocument doc = testCaseService.createTestCaseDocument(project);
		doc.getTestDefinitionDocument().setOnlyOneProcedureAllowed(true);
		return doc;
	}

	/**
	 * Commits the imported changes of the test case document.
	 */
	@Override
	public void commitChanges( final boolean major, final ImportJobImpl importJob )
	{

		// A null baseline is normalized the same way as in defineFileBaseline.
		baseline = NullSafeHelper.toString(baseline);
		abort = false;
		int itemCounter = 0;
		int itemNumber = 0;

		String message = "Start commit ( Document: " + document.getTitle() + ")";
		messageSupport.handle(file.getName() , ImportMessageType.INFO , message , null);
		logger.info(message + LogMessages.getFileParamMessage(file.getName()));

		itemCounter = 0;
		List<Integer> changedSet = ImportJobImpl.filterList(documentChangedIds);
		itemNumber = changedSet == null ? 0 : changedSet.size();

		// With no changes this returns before any locking, so nothing is committed and nothing is
		// unlocked.
		if (itemNumber == 0)
		{
			message = "Abort commit no changes found";
			messageSupport.handle(file.getName() , ImportMessageType.INFO , message , null);
			logger.info(message + LogMessages.getFileParamMessage(file.getName()));
			return;
		}

		try
		{
			// A versioned document that the current user doesn't hold yet is locked before the
			// first commit.
			if (document.getVersioningState() != VersioningState.NOT_VERSIONED &&
							!DocumentHelper.isLockedByCurrentUser(serviceLookup , document))
			{
				document.lock("Import Lock");
			}
			document.commitChanges(baseline , false);
			
			// The lock is checked again after the document-level commit and taken again if it is
			// no longer held, so the part commits run under the lock.
			if (!DocumentHelper.isLockedByCurrentUser(serviceLookup , document))
			{
				document.lock("Import Lock");
			}
			
			for (Integer id : changedSet)
			{
				// A cancel stops between parts: parts already committed stay committed, the
				// structure commit is skipped, the job goes idle and the finally block still
				// unlocks.
				if (abort == true)
				{
					messageSupport.handle(file.getName() , ImportMessageType.INFO , "Abort commit" , null);
					logger.info("Abort commit" + LogMessages.getFileParamMessage(file.getName()));
					importJob.setImportJobStateToIdle();
					return;
				}
				DocumentPart documentPart = document.getDocumentPart(id);
				// An id without a part is skipped but still counted in the progress numbers.
				if (documentPart != null)
				{
					documentPart.commitChanges(baseline , false);
				}

				itemCounter++;

				importJob.updateStatusCommitImportElement(itemCounter , itemNumber , document.getTitle());
			}
			// The structure is committed only after every changed part.
			document.commitDocumentStructureChanges(baseline , false);
		}
		catch (UncommitedLinkTargetException e)
		{
			// The remaining parts are not committed, so the method returns without the "Finished
			// commit" message below.
			message = "Abort commit" + e;
			messageSupport.handleError(file.getName() , message , null);
			logger.error("Abort commit" , e);
			return;
		}
		catch (MissingRightException e)
		{
			// The rights are expected to be checked earlier, so a missing right is turned into a
			// BugException.
			throw new BugException("There should be a previous right check." , e);
		}
		finally
		{
			// The unlock runs on every exit after the try starts, including the abort returns; a
			// MissingRightException thrown here replaces any exception already in flight.
			try
			{
				document.unlock();
			}
			catch (MissingRightException e)
			{
				throw new BugException("There should be a previous right check." , e);
			}
		}

		message = "Finished commit (changed: " + itemNumber + " items)";
		messageSupport.handle(file.getName() , ImportMessageType.INFO , message , null);
		logger.info(message + LogMessages.getFileParamMessage(file.getName()));
	}

	@Override
	public int getNumberOfChangedelements()
	{
		// Raw count, which can differ from the filtered count used by commitChanges.
		return documentChangedIds.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void defineFileBaseline( String baseline )
	{
		this.baseline = NullSafeHelper.toString(baseline);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setImportProperty( ImportProperties property )
	{
		importProperties.add(property);
	}

	@Override
	public void setMappedElement( final Version element )
	{
		// A null element fails the instanceof test and then throws NullPointerException at
		// getClass instead of IllegalArgumentException.
		if (element instanceof TestCaseDocument)
		{
			this.document = (TestCaseDocument)element;
		}
		else
		{
			throw new IllegalArgumentException("Expected element of type TestCaseDocument but received: " +
																				element.getClass().getName());
		}
	}

	@Override
	public Version getMappedElement()
	{
		return document;
	}

	@Override
	public String getNameOfElementToImport()
	{
		// Before readFile or setMappedElement, the name comes from the DOCUMENT cell of the file's
		// first record, which the handler parses for it.
		if (document == null)
		{
			return fileHandler.getElementName(file , importHandler , messageSupport);
		}
		else
		{
			return document.getName();
		}
	}

	/**
	 * Aborts the import process.
	 */
	@Override
	public void cancelImport()
	{
		abort = true;
	}

	/**
	 * Clear all properties from the import properties list.
	 */
	@Override
	public void clearProperties()
	{
		importProperties.clear();
	}

	protected void fireEvent( Event event )
	{
		eventService.fireEvent(event);
	}

	
}

package com.obbebex.ite.importer.impl.airbustestcase;

import com.obbebex.event.api.EventService;
import com.obbebex.event.util.EventFilters;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.importer.LogMessages;
import com.obbebex.ite.importer.api.ImportProperties;
import com.obbebex.ite.importer.impl.ImportHandler;
import com.obbebex.ite.importer.impl.MessageSupport;
import com.obbebex.ite.importer.impl.airbusrequirement.DocumentImportHandlerType;
import com.obbebex.ite.importer.impl.util.DocumentHelper;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DuplicateIdException;
import com.obbebex.ite.model.common.api.document.IllegalMoveException;
import com.obbebex.ite.model.common.api.document.VersioningState;
import com.obbebex.ite.model.common.api.exception.BugException;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.NotUniqueException;
import com.obbebex.ite.model.common.api.service.IdService;
import com.obbebex.ite.model.common.api.service.IdServiceRegister;
import com.obbebex.ite.model.common.api.versioning.VersionMetaData;
import com.obbebex.ite.model.common.api.versioning.VersionNumber;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testcase.api.TestCaseChapter;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.testcase.api.TestCaseService;
import com.obbebex.ite.testdefinition.api.InitialCondition;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSet;
import com.obbebex.ite.testdefinition.api.InitialConditionDefaultSetService;
import com.obbebex.ite.testdefinition.api.TestDefinition;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;
import com.obbebex.ite.testdefinition.api.TestDefinitionRequirementLinking;
import com.obbebex.ite.testmeans.api.TestMean;
import com.obbebex.ite.testmeans.api.TestMeanService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;

public class TestCaseImportHandlerImpl implements ImportHandler<Document> {

    /**
     * {@inheritDoc}
     * 
     * @see com.obbebex.ite.importer.impl.ImportHandler#setProperties(java.util.List)
     */
    @Override
    public void setProperties(List<ImportProperties> importProperties) {}

    /**
     * {@inheritDoc}
     * 
     * @see com.obbebex.ite.importer.impl.ImportHandler#beginElement(com.obbebex.ite.model.common.api.document.Document, int)
     */
    @Override
    public void beginElement(Document document, int fileLineNumber) {}

    private static final String INITIAL_CONDITION_NOT_HASE_THE_SAME_LENGTH = " initialConditionName and initialConditionValue not hase the same length";

    private static final String IMPORT_IN_PROGRESS = "Import in progress";

    private static final String SRC_BEGIN_CHAPTER = "beginChapter";

    private static final String SRC_ADD_TEST_DEFINITION = "addTestDefinition";

    private static final String SRC_END_DOCUMENT = "endDocument";

    private static final String DOCUMENT_IS_NOT_INSTANCEOF_TEST_DEFINITION_DOCUMENT = " document is not instanceof TestDefinitionDocument";

    private static final String IS_NOT_AN_CHAPTER = " is not a Chapter -> ignore item";

    private static final String CHAPTER_IS_NULL = " is not defined (Null) -> ignore item";

    private static final String IS_NOT_AN_TEST_DEFINITION_ELEMENT = " is not a test definition element -> ignore item";

    private TestCaseDocument testCaseDocument;

    private TestCaseChapter currentChapter;

    private final TestCaseService testCaseService;

    private final RequirementDocumentService requirementDocumentService;

    private final Project project;

    private final Map<Integer, DocumentPart> unUsedElements;

    private Set<Integer> documentIds;

    private List<Integer> documentIdsChanged;

    private Stack<Integer> chapterPosition;

    private final String fileName;

    /**
     * Warnings: Missing test tool names (avoid multiple warnings for the same tool)
     */
    private Set<String> missingTestMeanWarnings;

    /**
     * Warnings: Multiple appearances of the same initial condition name (per import file, if it was not filtered
     * before)
     */
    private Set<String> multipleInitialConditionWarnings;

    private final TestMeanService testMeanService;

    private final Map<String, TestMean> testMeanMap;

    private Map<String, RequirementDocument> requirementDocuments;

    private InitialConditionDefaultSet defaultSet;

    private final InitialConditionDefaultSetService defaultSetService;

    private final IdServiceRegister idServiceRegister;

    private final ServiceLookup serviceLookup;

    private final MessageSupport messageSupport;

    private final EventService eventService;

    private static final Logger logger = LogHelper.getLogger();

    public TestCaseImportHandlerImpl(ServiceLookup serviceLookup, Project project, String importFile,
            MessageSupport messageSupport) {
        if (project == null) {
            NullPointerException exception = new NullPointerException("project");
            logger.error(null, exception);
            throw exception;
        }
        if (serviceLookup == null) {
            NullPointerException exception = new NullPointerException("serviceLookup");
            logger.error(null, exception);
            throw exception;
        }
        this.project = project;
        this.serviceLookup = serviceLookup;
        this.testMeanService = serviceLookup.requireService(TestMeanService.class);
        this.testCaseService = serviceLookup.requireService(TestCaseService.class);
        this.requirementDocumentService = serviceLookup.requireService(RequirementDocumentService.class);
        this.defaultSetService = serviceLookup.requireService(InitialConditionDefaultSetService.class);
        this.idServiceRegister = serviceLookup.requireService(IdServiceRegister.class);

        this.fileName = importFile;
        this.unUsedElements = new HashMap<Integer, DocumentPart>();
        this.chapterPosition = new Stack<Integer>();
        this.testMeanMap = new HashMap<String, TestMean>();
        this.messageSupport = messageSupport;
        // used by setEventsEnables to filter events
        this.eventService = serviceLookup.requireService(EventService.class);
    }

    public Document beginElement(final String title, final Document document, int importElementLine,
            MessageSupport messages) {
        if (document instanceof TestCaseDocument) {
            testCaseDocument = (TestCaseDocument) document;
        } else if (document instanceof TestDefinitionDocument) {
            TestDefinitionDocument tdDoc = (TestDefinitionDocument) document;
            testCaseDocument = testCaseService.getTestCaseDocument(tdDoc);
        } else {
            IllegalArgumentException exception = new IllegalArgumentException(
                    DOCUMENT_IS_NOT_INSTANCEOF_TEST_DEFINITION_DOCUMENT);
            logger.error(null, exception);
            throw exception;
        }

        if (testCaseDocument.getVersioningState() != VersioningState.NOT_VERSIONED) {
            if (!DocumentHelper.isLockedByCurrentUser(serviceLookup, testCaseDocument)) {
                try {
                    testCaseDocument.lock(IMPORT_IN_PROGRESS);
                } catch (MissingRightException e) {
                    // this should be never happen, because we already check it!!!
                    final String msg = "Missing check for test definition manager rights.";
                    throw new BugException(msg, e);
                }
            }
            // refresh the local cache to get the current version
            testCaseDocument.forceUpdateDocumentFromServer();
        }

        if (!testCaseDocument.getTitle().equals(title)) {
            testCaseDocument.setTitle(title);
        }
        if (StringHelper.isEmptyOrWhite(testCaseDocument.getAlias())) {
            String alias = StringHelper.getFirstWord(title);
            alias = StringHelper.removeSpecialCharacters(alias);
            if (!NullSafeHelper.areEqual(testCaseDocument.getAlias(), alias)) {
                testCaseDocument.setAlias(alias);
            }
        }
        currentChapter = testCaseDocument;
        chapterPosition.push(0);
        documentIds = new HashSet<Integer>(testCaseDocument.getDocumentPartIds());
        documentIdsChanged = new LinkedList<Integer>();
        missingTestMeanWarnings = new HashSet<String>();
        multipleInitialConditionWarnings = new HashSet<String>();
        initDefaultSet(messages);
        return testCaseDocument;
    }

    private void initDefaultSet(final MessageSupport messages) {
        try {
            // property format: <default set id>:<default set name>
            final String property = System.getProperty("com.obbebex.ite.import.defaultset");
            if (property == null) {
                throw new BugException("Default set property not found.");
            }
            final int index = property.indexOf(':');
            if (index <= 0) {
                throw new BugException("Can't find default set id token.");
            }
            // -1L -> do not select by id, use by name
            long defaultSetId;
            try {
                defaultSetId = Long.parseLong(property.substring(0, index));
            } catch (NumberFormatException e) {
                throw new BugException("Can't parse default set id.", e);
            }
            final String defaultName = property.substring(index + 1);

            final List<? extends InitialConditionDefaultSet> defaultSets = defaultSetService.getAllDefaultSets(project);
            if (defaultSets.isEmpty()) {
                // no default set, create a new one with the name!
                defaultSet = defaultSetService.createDefaultSet(project);
                defaultSet.setName(defaultName);
                final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                final String description = new StringBuilder("Created via import from ").append(
                        format.format(new Date())).toString();
                defaultSet.setDescription(description);
            } else {
                if (defaultSetId == -1L) {
                    // search for name
                    for (final InitialConditionDefaultSet ds : defaultSets) {
                        if (NullSafeHelper.areEqual(ds.getName(), defaultName)) {
                            defaultSet = ds;
                            break;
                        }
                    }
                    if (defaultSet == null) {
                        throw new BugException(new StringBuilder("Can't find default set with name: ").append(
                                defaultName).toString());
                    }
                } else {
                    // search for id
                    final IdService<InitialConditionDefaultSet> idService = idServiceRegister.getIdService(
                            InitialConditionDefaultSet.class);
                    final long projectId = defaultSets.get(0).getProjectId();
                    defaultSet = idService.getObject(projectId, defaultSetId);
                    if (defaultSet == null) {
                        throw new BugException(new StringBuilder("Can't find default set with id: ").append(
                                defaultSetId).toString());
                    }
                }
            }
        } catch (BugException e) {
            // report the bug by message support and logger before rethrowing it
            final String message = new StringBuilder("Bug during Default Set Import: ").append(e.getMessage())
                    .toString();
            messages.handleError(fileName, message, 0);
            logger.error(new StringBuilder(message).append(LogMessages.getFileParamMessage(fileName)).toString());
            throw e;
        } catch (MissingRightException e) {
            final String message = "Missing check for default set manager right.";
            throw new BugException(message, e);
        }
    }

    @Override
    public void endElement(int importElementLine) {
        searchUnUsedElements();
        for (Map.Entry<Integer, DocumentPart> entry : unUsedElements.entrySet()) {
            try {
                deleteEntryRekursive(entry.getKey(), entry.getValue());
            } catch (IllegalStateException e) {
                // keep going if an element can't be removed
                final String errorMsg = new StringBuilder("Exception caught while deleting element '").append(
                        entry.getValue().getName()).append("'.").toString();
                logger.error(errorMsg, e);
            }
        }

        for (Integer entry : documentIds) {
            final String message = new StringBuilder("endDocument - Found unprocessed ID ").append(entry).toString();
            messageSupport.handleError(fileName, message, importElementLine);
            logger.error(new StringBuilder(message).append(
                    LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
        }
    }

    private void deleteEntryRekursive(Integer id, DocumentPart docPart) {
        List<? extends DocumentPart> childs = docPart.getChilds();
        if (childs != null) {
            for (DocumentPart s : childs) {
                deleteEntryRekursive(s.getDocumentId(), s);
            }
        }
        documentIds.remove(id);
        documentIdsChanged.add(id);
        docPart.delete();
    }

    public void beginChapter(Integer rqmtId, String title, int importElementLine, MessageSupport messages) {
        Boolean changesFound = false;
        if (rqmtId == null) {
            // never should be null!
            NullPointerException exception = new NullPointerException("rqmtId");
            logger.error(null, exception);
            throw exception;
        }
        if (documentIds.contains(rqmtId)) {
            DocumentPart documentPart = testCaseDocument.getDocumentPart(rqmtId);
            if (documentPart == null) {
                final String message = new StringBuilder(SRC_BEGIN_CHAPTER).append(" - ID:").append(rqmtId).append(
                        CHAPTER_IS_NULL).toString();
                messages.handleError(fileName, message, importElementLine);
                logger.error(new StringBuilder(message).append(
                        LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
                return;
            }
            if (!(documentPart instanceof TestCaseChapter)) {
                final String message = new StringBuilder(SRC_BEGIN_CHAPTER).append(" - ID:").append(rqmtId).append(
                        IS_NOT_AN_CHAPTER).toString();
                messages.handleError(fileName, message, importElementLine);
                logger.error(new StringBuilder(message).append(
                        LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
                unUsedElements.remove(rqmtId);
                return;
            }
            TestCaseChapter newChapter = (TestCaseChapter) documentPart;

            if (!newChapter.getTitle().equals(title)) {
                newChapter.setTitle(title);
                changesFound = true;
            }
            checkPositionInParrentChapterAndMoveItIsNeed(newChapter, changesFound, importElementLine, messages);
            currentChapter = newChapter;
            documentIds.remove(rqmtId);

            if (unUsedElements.containsKey(rqmtId)) {
                unUsedElements.remove(rqmtId);
            }
        } else {
            TestCaseChapter tempCurrentChapter = currentChapter.createDocumentChapter();
            try {
                tempCurrentChapter.setDocumentId(rqmtId);
            } catch (DuplicateIdException e) {
                final String message = new StringBuilder(SRC_BEGIN_CHAPTER).append(
                        " - Duplicate Id found: ").append(rqmtId).append(": ").append(e).append(", actual: ").append(
                        currentChapter.getDocumentId()).append(", new: ").append(rqmtId).toString();
                messages.handleError(fileName, message, importElementLine);
                logger.error(new StringBuilder(message).append(
                        LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
                tempCurrentChapter.delete();
                return;
            }
            currentChapter = tempCurrentChapter;
            currentChapter.setTitle(title);
            checkPositionInParrentChapterAndMoveItIsNeed(currentChapter, false, importElementLine, messages);
            // new one added
            changesFound = true;
        }
        if (changesFound.booleanValue()) {
            documentIdsChanged.add(rqmtId);
        }
        chapterPosition.push(Integer.valueOf(chapterPosition.pop() + 1));
        chapterPosition.push(0);
    }

    private void checkPositionInParrentChapterAndMoveItIsNeed(DocumentPart docPart, Boolean changesFound,
            int importElementLine, MessageSupport messages) {
        if ((currentChapter != docPart.getParent()) && (currentChapter != docPart)) {
            try {
                docPart.moveTo(currentChapter);
                documentIdsChanged.add(docPart.getDocumentId());
            } catch (IllegalMoveException e) {
                final String message = new StringBuilder("checkPositionInParrentChapterAndMoveItIsNeed").append(
                        " - IllegalMoveException ").append(e).toString();
                messages.handleError(fileName, message, importElementLine);
                logger.error(new StringBuilder(message).append(
                        LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
            }
        }
        if (docPart.getPositionInParentChapter() == chapterPosition.peek().intValue()) {
            return;
        }
        docPart.moveToPositionInParentChapter(chapterPosition.peek());
        // the importer drops repeated ids, so a part that the caller records too is counted once
        documentIdsChanged.add(docPart.getDocumentId());
    }

    public void endChapter(int importElementLine) {
        searchUnUsedElements();
        chapterPosition.pop();
        currentChapter = currentChapter.getParent();
    }

    private void searchUnUsedElements() {
        List<? extends TestCaseChapter> subChapters = currentChapter.getSubChapters();
        for (int i = 0; i < subChapters.size(); i++) {
            TestCaseChapter subChapter = subChapters.get(i);
            int id = subChapter.getDocumentId();
            if (documentIds.contains(Integer.valueOf(id))) {
                unUsedElements.put(Integer.valueOf(id), subChapter);
            }
        }
        List<? extends TestCase> testCases = currentChapter.getTestCases();
        for (int i = 0; i < testCases.size(); i++) {
            TestCase testCase = testCases.get(i);
            int id = testCase.getDocumentId();
            if (documentIds.contains(Integer.valueOf(id))) {
                unUsedElements.put(Integer.valueOf(id), testCase);
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.obbebex.ite.importer.impl.ImportHandler#getChangedIDs()
     */
    @Override
    public List<Integer> getChangedIDs() {
        return documentIdsChanged;
    }

    private void addTestDefinition(int id, String testDefinitionName, String testDefinitionText,
            String[] initialConditionNames, String[] initialConditionValues, String createUser, String createDate,
            String modUser, String modDate, String testTool, String[] rqmtLinks, int importElementLine,
            MessageSupport messages) {
        Boolean changesFound = false;

        if (initialConditionNames == null) {
            IllegalArgumentException exception = new IllegalArgumentException("initialConditionName are NULL");
            logger.error(null, exception);
            throw exception;
        }
        if (initialConditionValues == null) {
            IllegalArgumentException exception = new IllegalArgumentException("initialConditionValue are NULL");
            logger.error(null, exception);
            throw exception;
        }
        if (initialConditionNames.length != initialConditionValues.length) {
            final String message = new StringBuilder(SRC_ADD_TEST_DEFINITION).append(" - ID:").append(id).append(
                    INITIAL_CONDITION_NOT_HASE_THE_SAME_LENGTH).toString();
            messages.handleWarning(fileName, message, importElementLine);
            logger.warn(new StringBuilder(message).append(
                    LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
            return;
        }

        TestMean testMean = findTestMean(testTool);
        if (testMean == null) {
            if (!missingTestMeanWarnings.contains(testTool)) {
                final String message = new StringBuilder("No TestMean found with Name or Alias \"").append(testTool)
                        .append("\". Test Tool will stay undefined.").toString();
                messages.handleWarning(fileName, message, importElementLine);
                logger.warn(new StringBuilder(message).append(
                        LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
                missingTestMeanWarnings.add(testTool);
            }
        }
        List<String> names = getInitialConditionNames(initialConditionNames);
        Map<String, String> units = getInitialConditionUnits(initialConditionNames);
        Map<String, String> values = getInitialConditionValues(names, initialConditionValues);

        if (documentIds.contains(id)) {
            DocumentPart documentPart = testCaseDocument.getDocumentPart(id);
            if (documentPart == null) {
                final String message = new StringBuilder(SRC_ADD_TEST_DEFINITION).append(" - ID:").append(id).append(
                        CHAPTER_IS_NULL).toString();
                messages.handleError(fileName, message, importElementLine);
                logger.error(new StringBuilder(message).append(
                        LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
                return;
            }
            if (!(documentPart instanceof TestCase)) {
                final String message = new StringBuilder(SRC_ADD_TEST_DEFINITION).append(" - ID ").append(id).append(
                        IS_NOT_AN_TEST_DEFINITION_ELEMENT).toString();
                messages.handleError(fileName, message, importElementLine);
                logger.error(new StringBuilder(message).append(
                        LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
                unUsedElements.remove(id);
                return;
            }

            TestCase testCase = (TestCase) documentPart;
            TestDefinition testDef = testCase.getTestDefinition();
            if (!testDef.getDescription().equals(testDefinitionName)) {
                testDef.setDescription(testDefinitionName);
                changesFound = true;
            }

            if (!testDef.getTestDefinitionText().equals(testDefinitionText)) {
                testDef.setTestDefinitionText(testDefinitionText);
                changesFound = true;
            }

            if (testDef.getTestMean() != testMean) {
                testDef.setTestMean(testMean);
                changesFound = true;
            }

            checkDefaultSet(names, units, importElementLine, messages);
            if (!NullSafeHelper.areEqual(testDef.getDefaultSet(), defaultSet)) {
                testDef.assignDefaultSet(defaultSet);
                changesFound = true;
            }

            List<? extends InitialCondition> initialConditions = testDef.getInitialConditions();
            for (InitialCondition con : initialConditions) {
                String name = con.getName();
                if (values.containsKey(name)) {
                    String newValue = values.get(name);
                    if (!NullSafeHelper.areEqual(newValue, con.getValue())) {
                        try {
                            con.setValue(newValue);
                        } catch (MissingRightException e) {
                            // this should be never happen, because we already check it!!!
                            final String message = "Missing check for default set manager right.";
                            throw new BugException(message, e);
                        }
                        changesFound = true;
                    }
                }
                if (units.containsKey(name)) {
                    String newUnit = units.get(name);
                    if (!NullSafeHelper.areEqual(newUnit, con.getUnit())) {
                        try {
                            con.setUnit(newUnit);
                        } catch (MissingRightException e) {
                            // this should be never happen, because we already check it!!!
                            final String message = "Missing check for default set manager right.";
                            throw new BugException(message, e);
                        }
                        changesFound = true;
                    }
                }
            }
            documentIds.remove(id);

            if (unUsedElements.containsKey(id)) {
                unUsedElements.remove(id);
            }

            changesFound = setRqmtLinks(rqmtLinks, importElementLine, testDef, messages) || changesFound;
            checkPositionInParrentChapterAndMoveItIsNeed(testCase, false, importElementLine, messages);
        } else {
            TestCase testCase = currentChapter.createTestCase();
            TestDefinition testDef = testCase.getTestDefinition();
            try {
                testDef.setDocumentId(id);
            } catch (DuplicateIdException e) {
                final String message = new StringBuilder(SRC_ADD_TEST_DEFINITION).append(
                        " - setDocumentId - Duplicate Id found: ").append(e).append(", actual: ").append(
                        testDef.getDocumentId()).append(", new: ").append(id).toString();
                messages.handleError(fileName, message, importElementLine);
                logger.error(new StringBuilder(message).append(
                        LogMessages.getFileLineParamMessage(fileName, importElementLine)).toString());
                testDef.delete();
                return;
            }
            testDef.setDescription(testDefinitionName);
            testDef.setTestDefinitionText(testDefinitionText);
            testDef.setTestMean(testMean);

            checkDefaultSet(names, units, importElementLine, messages);
            testDef.assignDefaultSet(defaultSet);

            List<? extends InitialCondition> initialConditions = testDef.getInitialConditions();
            for (InitialCondition con : initialConditions) {
                String name = con.getName();
                String value = con.getValue();
                if (values.containsKey(name)) {
                    String newValue = values.get(name);
                    if (!NullSafeHelper.areEqual(newValue, value)) {
                        try {
                            con.setValue(newValue);
                        } catch (MissingRightException e) {
                            // this should be never happen, because we already check it!!!
                            final String message = "Missing check for default set manager right.";
                            throw new BugException(message, e);
                        }
                    }
                }
            }

            setRqmtLinks(rqmtLinks, importElementLine, testDef, messages);
            checkPositionInParrentChapterAndMoveItIsNeed(testCase, false, importElementLine, messages);

            changesFound = true;
        }
        if (changesFound.booleanValue()) {
            documentIdsChanged.add(id);
        }
        chapterPosition.push(Integer.valueOf(chapterPosition.pop() + 1));
    }

    private Map<String, String> getInitialConditionUnits(String[] initialConditionNames) {
        final Map<String, String> map = new HashMap<String, String>();
        for (String name : initialConditionNames) {
            String unit = "";
            // if we have one set the unit.
            int bracketIndex = name.indexOf('[');
            if (bracketIndex > 0) {
                final int end = name.indexOf(']', bracketIndex);
                if (end > bracketIndex) {
                    unit = name.substring(bracketIndex + 1, end).trim();
                }
                name = name.substring(0, bracketIndex).trim();
            }
            map.put(name, unit);
        }
        return map;
    }

    private List<String> getInitialConditionNames(final String[] initialConditionNames) {
        final List<String> list = new ArrayList<String>(initialConditionNames.length);
        for (String name : initialConditionNames) {
            // strip the unit part, if we have one.
            int bracketIndex = name.indexOf('[');
            if (bracketIndex > 0) {
                name = name.substring(0, bracketIndex).trim();
            }
            list.add(name.trim());
        }
        return list;
    }

    private void checkDefaultSet(List<String> names, Map<String, String> units, int lineNumber, MessageSupport messages) {
        if (names.isEmpty()) {
            return;
        }

        List<? extends InitialCondition> list = defaultSet.getInitialConditions();
        Map<String, InitialCondition> map = new HashMap<String, InitialCondition>();
        for (InitialCondition ic : list) {
            map.put(ic.getName(), ic);
        }
        try {
            List<InitialCondition> newList = new ArrayList<InitialCondition>(names.size());
            Set<String> alreadyUsed = new HashSet<String>();
            for (String icName : names) {
                if (!alreadyUsed.contains(icName)) {
                    alreadyUsed.add(icName);
                    InitialCondition initialCondition = map.get(icName);
                    if (initialCondition == null) {
                        initialCondition = defaultSet.createInitialCondition();
                        try {
                            initialCondition.setName(icName);
                        } catch (NotUniqueException e) {
                            // this should never happen map.get returns NULL!!!
                            throw new BugException("Existing name not found.", e);
                        }
                        initialCondition.setUnit(units.get(icName));
                        initialCondition.setValue("");
                    }
                    newList.add(initialCondition);
                } else {
                    if (!multipleInitialConditionWarnings.contains(icName)) {
                        final String message = new StringBuilder("Multiple initial condition name found: ").append(
                                icName).toString();
                        messages.handleWarning(fileName, message, lineNumber);
                        logger.warn(new StringBuilder(message).append(
                                LogMessages.getFileLineParamMessage(fileName, lineNumber)).toString());
                        multipleInitialConditionWarnings.add(icName);
                    }
                    // keep just the first initial condition, we don't want to have doublings in default sets!
                    // skip it.
                }

            }
            defaultSet.setInitialConditionOrder(newList);
        } catch (MissingRightException e) {
            // this should never happen.
            final String message = "Missing check for default set manager right.";
            throw new BugException(message, e);
        }
    }

    private TestMean findTestMean(final String name) {
        if (testMeanMap.containsKey(name)) {
            return testMeanMap.get(name);
        }
        TestMean testMean = testMeanService.findTestMeanByName(project, name);
        if (testMean == null) {
            testMean = testMeanService.findTestMeanByAlias(project, name);
        }
        testMeanMap.put(name, testMean);
        return testMean;
    }

    private RequirementDocument getRequirementDocument(final String title) {
        if (requirementDocuments == null) {
            // one time init
            List<? extends RequirementDocument> docs = this.requirementDocumentService.getRequirementDocuments(project);
            HashMap<String, RequirementDocument> map = new HashMap<String, RequirementDocument>();
            for (RequirementDocument document : docs) {
                map.put(document.getTitle(), document);
            }
            this.requirementDocuments = map;
        }
        return requirementDocuments.get(title);
    }

    /**
     * Links the test definition to the requirements referenced by the given links.
     * 
     * @param rqmtLinks
     * @param fileLineNumber
     * @param testDef
     * @param messages
     * @return whether a new link was created
     */
    private boolean setRqmtLinks(String[] rqmtLinks, int fileLineNumber, TestDefinition testDef,
            MessageSupport messages) {
        boolean changesFound = false;
        if (rqmtLinks.length == 0) {
            return false;
        }

        // create the requirement links
        final TestDefinitionRequirementLinking requirementLinking = testDef.getRequirementLinking();
        for (int i = 0; i < rqmtLinks.length; i++) {
            final String rqmtLink = rqmtLinks[i];
            // <document>[<id>] or <document>[<id>-<major version>]
            final int indexOf = rqmtLink.indexOf("[");
            if (indexOf != -1) {
                final String docName = rqmtLink.substring(0, indexOf);
                RequirementDocument requirementDocument = getRequirementDocument(docName);
                if (requirementDocument == null) {
                    final String message = new StringBuilder("No Requirement Document found, with name: ").append(
                            docName).toString();
                    messages.handleError(fileName, message, fileLineNumber);
                    logger.error(new StringBuilder(message).append(
                            LogMessages.getFileLineParamMessage(fileName, fileLineNumber)).toString());
                    continue;
                }
                Requirement requirement = null;
                String secAll = rqmtLink.substring(rqmtLink.indexOf("[") + 1, rqmtLink.indexOf("]"));
                if (secAll.contains("-")) {
                    // <document>[<id>-<major version>]
                    String docItem = secAll.substring(0, secAll.indexOf("-"));
                    String docVersion = secAll.substring(secAll.indexOf("-") + 1);
                    int reqId = Integer.parseInt(docItem);
                    long majorNumber = Integer.parseInt(docVersion);
                    final Requirement requirementLastVersion = requirementDocument.getRequirement(reqId);
                    if (requirementLastVersion != null) {
                        List<? extends VersionMetaData> versionMetaData = requirementLastVersion.getAllVersionMetaData();
                        if (versionMetaData != null) {
                            // search backwards, starting at the last version
                            final ListIterator<? extends VersionMetaData> iterator = versionMetaData.listIterator();
                            while (iterator.hasNext()) {
                                iterator.next();
                            }
                            while (iterator.hasPrevious() && (requirement == null)) {
                                final VersionMetaData item = iterator.previous();
                                final VersionNumber versionNumber = item.getVersionNumber();
                                if (versionNumber.getMajorNumber() == majorNumber) {
                                    requirement = requirementLastVersion.getVersion(versionNumber);
                                }
                            }
                        } else if (requirementLastVersion.getVersionNumber().getMajorNumber() == majorNumber) {
                            requirement = requirementLastVersion;
                        }
                    }
                } else {
                    // <document>[<id>]
                    int reqId = Integer.parseInt(secAll);
                    requirement = requirementDocument.getRequirement(reqId);
                }
                if (requirement == null) {
                    final String message = new StringBuilder("No Requirement found, with name: ").append(secAll)
                            .toString();
                    messages.handleError(fileName, message, fileLineNumber);
                    logger.error(new StringBuilder(message).append(
                            LogMessages.getFileLineParamMessage(fileName, fileLineNumber)).toString());
                } else if (!requirementLinking.isLinked(requirement)) {
                    requirementLinking.link(requirement);
                    changesFound = true;
                }
            }
        }
        return changesFound;
    }

    private Map<String, String> getInitialConditionValues(List<String> names, String[] initialConditionValue) {
        Map<String, String> initialConditionMap = new HashMap<String, String>();
        int i = 0;
        for (String name : names) {
            initialConditionMap.put(name, initialConditionValue[i]);
            i++;
        }
        return initialConditionMap;
    }

    public void addElement(DocumentImportHandlerType type, Map<String, Object> att, int importElementLine,
            MessageSupport messages) {
        switch (type) {
            case ELEMENT_TEST_DEFINITION:
                int id;
                String testDefinitionName;
                String testDefinitionText;
                String[] initialConditionName;
                String[] initialConditionValue;
                String createUser;
                String createDate;
                String modUser;
                String modDate;
                String testTool;
                String[] rqmtLinks;
                try {
                    id = (Integer) att.get("id");
                    testDefinitionName = (String) att.get("testDefinitionName");
                    testDefinitionText = (String) att.get("testDefinitionText");
                    initialConditionName = (String[]) att.get("initialConditionName");
                    initialConditionValue = (String[]) att.get("initialConditionValue");
                    createUser = (String) att.get("createUser");
                    createDate = (String) att.get("createDate");
                    modUser = (String) att.get("modUser");
                    modDate = (String) att.get("modDate");
                    testTool = (String) att.get("testTool");
                    rqmtLinks = (String[]) att.get("rqmtLinks");
                } catch (ClassCastException e) {
                    IllegalArgumentException exception = new IllegalArgumentException(e);
                    logger.error(null, exception);
                    throw exception;
                }
                try {
                    addTestDefinition(id, testDefinitionName, testDefinitionText, initialConditionName,
                            initialConditionValue, createUser, createDate, modUser, modDate, testTool, rqmtLinks,
                            importElementLine, messages);
                } catch (IllegalStateException e) {
                    // log and continue with the next element
                    final String errorMsg =
                            new StringBuilder("Exception caught while importing test definition '").append(
                                    testDefinitionName).append("' with id= ").append(id).append(".").toString();
                    logger.error(errorMsg, e);
                }
                break;
            default:
                BugException exception =
                        new BugException(new StringBuilder("function not exist for testDefinition (").append(type)
                                .append(")").toString());
                logger.error(null, exception);
                throw exception;
        }
    }

    @Override
    public void setEventsEnables(boolean enabled) {
        if (enabled) {
            eventService.removeFilter(EventFilters.ALL_EVENTS);
        } else {
            eventService.addFilter(EventFilters.ALL_EVENTS);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.obbebex.ite.importer.impl.ImportHandler#getProject()
     */
    @Override
    public Project getProject() {
        return project;
    }
}

/*
 * Holds the string constants the application shares: identifiers for perspectives, views, editors,
 * contexts and one command, image file names, and keys for settings and flags. Nothing is computed
 * at run time, and every field is a public static final String that other code reads by class
 * name, either to look up a registered element or to compare against one. Because each value is a
 * compile-time constant, the Java compiler copies it into every class that uses it. Changing a
 * value here therefore reaches a caller only after that caller is recompiled. Some fields hold
 * identical strings, so they are interchangeable wherever strings are compared with equals.
 */
package com.obbebex.ite.application.helper;

/**
 * Has no methods, constructors or instance state. Blank lines and a few existing comments group
 * the fields by purpose, and those groups are the only structure.
 */
public class GlobalPluginIds {
	/**
	 * Perspective identifiers. Identifier lookups and equality tests on these strings are exact,
	 * so case, dots and every segment must match the registered id character for character.
	 */
	public static final String IMPORTER_PERSPECTIVE_ID = "com.obbebex.ite.importer.perspective.Perspective";
	public static final String TEST_EXECUTION_PERSPECTIVE_ID = "com.obbebex.ite.perspective.testexecution.Perspective";
	public static final String TESTCASE_MANAGEMENT_PERSPECTIVE_ID = "com.obbebex.ite.perspective.testcase.Perspective";
	public static final String RQMT_MANAGEMENT_PERSPECTIVE_ID = "com.obbebex.ite.perspective.requirement.views.Perspective";
	public static final String LOGBOOK_PERSPECTIVE_ID = "com.obbebex.ite.perspective.logbook.perspective.LogbookPerspective";
	public static final String SEARCH_PERSPECTIVE_ID = "com.obbebex.ite.perspective.query.ComplexSearchPerspective";

	/**
	 * Holds exactly the same string as RQMT_MANAGEMENT_PERSPECTIVE_ID, so
	 * INITIALPERSPECTIVE_ID.equals(RQMT_MANAGEMENT_PERSPECTIVE_ID) is true. Editing only one of
	 * the two literals would make them differ.
	 */
	public static final String INITIALPERSPECTIVE_ID = "com.obbebex.ite.perspective.requirement.views.Perspective";

	public static final String EXAMPLEVIEW = "com.obbebex.ite.perspective.requirement.views.View";

	/**
	 * View identifiers below mostly take the form of a dotted package-like prefix plus a
	 * class-like last segment. The string is only an opaque key, and nothing in this class checks
	 * that anything of that name exists.
	 */
	public static final String NOTE_VIEW = "com.obbebex.ite.note.view.NoteView";

	public static final String RQMT_EXPLORER_VIEW = "com.obbebex.ite.perspective.requirement.RQMTExplorerView";
	public static final String RQMT_BASED_TEST_DATA_EXPLORER_VIEW = "com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView";

	public static final String TEST_DATA_EXPLORER_VIEW = "com.obbebex.ite.perspective.testcase.TestDataExplorerView";

	public static final String SEARCH_DEFINITION_EXPLORER_VIEW = "com.obbebex.ite.ui.commons.SearchDefinitionExplorerView";

	public static final String SEARCH_VIEW = "com.obbebex.ite.ui.commons.SearchView";

	public static final String SYSTEM_STATUS_VIEW = "com.obbebex.ite.commons.SystemStatusView";

	/**
	 * The last segment of each view identifier need not repeat the field name. For example,
	 * PROPERTIES_VIEW ends in Properties, and ADDITIONAL_ATTRIBUTES_AND_FILES_VIEW ends in
	 * AdditionalAttributesFilesView.
	 */
	public static final String REQUIREMENT_GROUPS_VIEW = "com.obbebex.ite.perspective.requirement.GroupsView";
	public static final String PROPERTIES_VIEW = "com.obbebex.ite.commons.Properties";
	public static final String ADDITIONAL_ATTRIBUTES_AND_FILES_VIEW = "com.obbebex.ite.commons.AdditionalAttributesFilesView";

	public static final String RQMT_LIST_VIEW = "com.obbebex.ite.perspective.requirement.RQMTListView";

	public static final String RQMT_EDITOR = "com.obbebex.ite.perspective.requirement.RQMTEditor";

	public static final String RQMT_HISTORY_VIEW = "com.obbebex.ite.perspective.requirement.RQMTHistoryView";

	public static final String ELEMENT_DEPENDENCIES_VIEW = "com.obbebex.ite.commons.ElementDependenciesView";

	public static final String VXV_MATRIX_VIEW = "com.obbebex.ite.perspective.requirement.views.VxVMatrixView";

	public static final String VXV_HISTORY_VIEW = "com.obbebex.ite.perspective.requirement.VxVHistoryView";

	public static final String ELEMENT_NOTES_VIEW = "com.obbebex.ite.commons.ElementNotesView";

	/**
	 * Identifiers in this part of the file start with different prefixes: some with
	 * com.obbebex.ite.perspective, some with com.obbebex.ite.ui or com.obbebex.ite.application. A
	 * search by prefix therefore won't find them all.
	 */
	public static final String CAMPAIGN_EXPLORER = "com.obbebex.ite.perspective.testcase.views.CampaignExplorer";

	public static final String TESTMEANS_VIEW = "com.obbebex.ite.ui.application.TestMeansView";

	public static final String ATTACHEDFILE_VIEW = "com.obbebex.ite.application.AttachedFileView";
	public static final String TEST_CASE_ATTACHEDFILE_VIEW = "com.obbebex.ite.application.TestCaseAttachedFileView";

	public static final String TESTEXE_REPORT_EXPLORER_VIEW = "com.obbebex.ite.perspective.testexecution.ReportsExplorerView";
	/**
	 * The field name says editor, but the string's last segment is ReportConfigurationView.
	 * Searching the code base for one spelling will not turn up the other.
	 */
	public static final String TESTEXE_REPORT_EDITOR_VIEW = "com.obbebex.ite.perspective.testexecution.ReportConfigurationView";

	/**
	 * This value starts with com.obbebex.ui rather than com.obbebex.ite like most identifiers
	 * here, so prefix filters written for the ite namespace miss it.
	 */
	public static final String CCDLFUNCTIONANDMACROVIEW = "com.obbebex.ui.commons.view.CCDLFunctionAndMacroView";
	public static final String GENERIC_ATTRIBUTES_VIEW = "com.obbebex.ite.application.GenericAttributesView";

	public static final String USERS_LIST_VIEW = "com.obbebex.ite.ui.views.UserListView";
	public static final String CHAPTER_LIST_VIEW = "com.obbebex.ite.ui.views.ChapterListView";
	public static final String DOCUMENT_LIST_VIEW = "com.obbebex.ite.ui.views.DocumentListView";
	public static final String REPORT_LIST_VIEW = "com.obbebex.ite.perspective.testexecution.views.ReportListView";
	public static final String RQMT_EVAL_LIST_VIEW = "com.obbebex.ite.perspective.testexecution.views.RQMTEvaluationListView";
	public static final String PROBLEM_REPORT_LIST_VIEW = "com.obbebex.ite.perspective.testexecution.views.ProblemReportListView";
	public static final String RELATED_ELEMENTS_VIEW = "com.obbebex.ite.perspective.requirement.RelatedElementsView";
	public static final String TESTCASE_LIST_VIEW = "com.obbebex.ite.perspective.testcase.TestCaseListView";
	public static final String TESTCASE_EDITOR = "com.obbebex.ite.perspective.testcase.TestCaseEditor";
	public static final String SUSPICIOUS_INFORMATION_VIEW = "com.obbebex.ite.ui.commons.SuspiciousInformationView";
	public static final String INITIAL_CONDITION_SETS_VIEW = "com.obbebex.ite.perspective.testcase.views.InitialConditionsSetView";
	public static final String TESTCASE_HISTORY_VIEW = "com.obbebex.ite.perspective.testcase.TestCaseHistoryView";
	public static final String INITIAL_CONDITION_DS_LIST_VIEW = "com.obbebex.ite.perspective.testcase.views.InitialConditionDefaultSetListView";
	public static final String TEST_MEAN_LIST_VIEW = "com.obbebex.ite.perspective.testcase.views.TestMeanListView";
	public static final String TEST_RUN_HISTORY_VIEW = "com.obbebex.ite.perspective.testexecution.TestRunHistoryView";
	public static final String TEST_RUN_LIST_VIEW = "com.obbebex.ite.perspective.testexecution.TestRunListView";
	public static final String RQMT_EVALUATIONS_VIEW = "com.obbebex.ite.perspective.testexecution.views.RQMTEvaluationView";
	public static final String ASSIGNED_PRS_VIEW = "com.obbebex.ite.perspective.testexecution.AssignedPRsView";
	public static final String TESTRUN_SUSPICIOUS_VIEW = "com.obbebex.ite.perspective.testexecution.SuspiciousInfoView";
	public static final String TESTRUN_ATTACHED_FILES_VIEW = "com.obbebex.ite.application.TestRunAttachedFileView";

	/**
	 * These two values carry the org.eclipse.ui.views prefix, which the Eclipse workbench uses for
	 * its standard outline and problems views, instead of this application's own prefix.
	 */
	public static final String DEFAULT_OUTLINE_VIEW_ID = "org.eclipse.ui.views.ContentOutline";
	public static final String PROBLEMS_VIEW = "org.eclipse.ui.views.ProblemView";
	/**
	 * Initialized from another constant rather than from a literal. It is still a compile-time
	 * constant, so it holds the identical string and is inlined into callers just like the field
	 * it copies.
	 */
	public static final String FUNCTIONS_MACROS_VIEW = CCDLFUNCTIONANDMACROVIEW;
	public static final String REPOSITORY_VIEW = "com.obbebex.subversion.ui.repositoryView";
	public static final String PARAMETER_BROWSER_VIEW = "com.obbebex.signalbrowser.SimpleBrowserView";
	public static final String TRM_QUEUE_VIEW = "com.obbebex.ite.perspective.testexecution.views.TRMQueueView";

	/**
	 * Image names are bare file names with an extension and carry no directory part. The extension
	 * (.gif or .png) is part of the name and must match the actual file exactly.
	 */
	public static final String REPOSITORY_ICON = "server_earth.gif";
	public static final String REPOSITORY_NO_CONNECTION_ICON = "server_error.gif";
	public static final String REPOSITORY_NOT_UPTODATE_ICON = "server_warning.gif";
	

	/**
	 * The field name speaks of an import, while the stored string says Update. Code or data that
	 * refers to the literal uses the value, not the field name.
	 */
	public static final String NEED_REFRESH_AFTER_IMPORT = "needRefreshAfterUpdate";

	/**
	 * Requirement images mix .gif and .png files. The suspicious and sub variants are separate
	 * files rather than overlays built from the base image.
	 */
	public static final String REQUIREMENT_ICON = "rqmt_element.gif";
	public static final String REQUIREMENT_SUSPICIOUS_ICON = "suspicious_rqmt_element.png";
	public static final String SUB_REQUIREMENT_ICON = "sub_rqmt_element.png";
	public static final String SUB_REQUIREMENT_SUSPICIOUS_ICON = "suspicious_sub_rqmt_element.png";
	public static final String RQMT_NEW_ICON = "rqmt_new.gif";
	public static final String RQMT_DOCUMENT_ICON = "rqmt_document.png";
	public static final String RQMT_DOCUMENT_SUB_ICON = "document_sub.png";
	public static final String RQMT_DOCUMENT_NEW_ICON = "rqmt_document_new.gif";
	public static final String RQMT_DOCUMENT_LOCKED_ICON = "rqmt_document_locked.png";
	public static final String RQMT_DOCUMENT_SUB_LOCKED_ICON = "rqmt_document_sub_locked.png";

	public static final String CHAPTER_ICON = "chapter.gif";

	public static final String VVMatrix_ICON = "matrix.gif";

	public static final String INFO_ELEMENT_ICON = "info_element.gif";

	public static final String SEARCH_ICON = "search.gif";

	public static final String REPORT_TEMPLATE_ICON = "star_grey.gif";
	public static final String REPORT_ICON = "pdf_report.gif";

	public static final String TESTCASE_ICON = "testcase_element.gif";
	public static final String TESTCASE_ICON_16 = "testcase_element16.gif";
	public static final String TESTCASE_NEW_ICON = "testCase_new.gif";
	public static final String TESTCASE_DOCUMENT_ICON = "testcase_document.gif";
	public static final String TESTCASE_DOCUMENT_LOCKED_ICON = "testcase_document_locked.gif";
	public static final String TESTCASE_SUSPICIOUS_ICON = "suspicious_testcase_element.gif";
	public static final String TESTCASE_TD_SUSPICIOUS_ICON = "suspicious_testcase_td_element.gif";
	public static final String TESTCASE_PROC_SUSPICIOUS_ICON = "suspicious_testcase_proc_element.gif";
	public static final String TESTRUN_SUSPICIOUS_ICON = "suspicious_testRun.gif";
	public static final String TESTRUN_ICON = "testRun.gif";
	/**
	 * Despite the missing ICON suffix, this holds an image file name like its neighbours. The same
	 * applies to the three evaluation fields below.
	 */
	public static final String TESTRUN_CLOSED = "gear_close.gif";

	public static final String PASSED_EVALUATION = "passed_evaluation.gif";
	public static final String FAILED_EVALUATION = "failed_evaluation.gif";
	public static final String PARTLY_EVALUATION = "partly_verified.gif";
	public static final String USER_ICON = "businessman.gif";

	public static final String TESTCASE_DOCUMENT_NEW_ICON = "testcase_document_new.gif";

	public static final String TESTDEFINITION_ICON = "testdefinition_element.gif";

	/**
	 * Set and unset form a pair of image names. SEMATIC_EQUAL_ICON further down holds the same
	 * string as SET_SEMANTIC_EQUAL_ICON.
	 */
	public static final String SET_SEMANTIC_EQUAL_ICON = "set_semantic_equal.gif";
	public static final String UNSET_SEMANTIC_EQUAL_ICON = "unset_semantic_equal.gif";
	public static final String INITIALCONDITION_DEFAULT_SET_ICON = "initialConditionDefaultSet.gif";
	public static final String INITIALCONDITION_ICON = "initialCondition.gif";
	public static final String INITIALCONDITION_GROUP_ICON = "initialConditionGroup.gif";

	public static final String APPLICATION_ICON = "ite_icon_16_trans.gif";
	public static final String APPLICATION_ICON_BIG = "ite_icon_48.gif";

	/**
	 * A view identifier sits here among the image names. Grouping in this file follows topic, not
	 * kind of value.
	 */
	public static final String LINK_MATRIX_VIEW = "com.obbebex.ite.perspective.testcase.views.LinkMatrixView";
	public static final String SUSPICIOUS_LINK_ICON = "suspicious_link.gif";
	/**
	 * Shares its value with SET_SEMANTIC_EQUAL_ICON, so both fields resolve to the same image
	 * file.
	 */
	public static final String SEMATIC_EQUAL_ICON = "set_semantic_equal.gif";
	public static final String LATESTLINK_ICON = "link.gif";
	public static final String LATESTLINK_WITH_DESCRIPTION_ICON = "link_note.gif";
	/**
	 * The link images form a regular set of twelve names: three states (plain, suspicious,
	 * semantic equal), times two directions (left to top, top to left), times with or without the
	 * sub marker, gives 3 × 2 × 2 = 12. Each name combines those three choices in the same order:
	 * direction, then sub, then state suffix.
	 */
	public static final String LINK_LEFT_TO_TOP = "link_left_top.png";
	public static final String LINK_TOP_TO_LEFT = "link_top_left.png";
	public static final String LINK_LEFT_TO_TOP_SUB = "link_left_top_sub.png";
	public static final String LINK_TOP_TO_LEFT_SUB = "link_top_left_sub.png";

	public static final String LINK_LEFT_TO_TOP_SUSPICIOUS = "link_left_top_suspicious.png";
	public static final String LINK_TOP_TO_LEFT_SUSPICIOUS = "link_top_left_suspicious.png";
	public static final String LINK_LEFT_TO_TOP_SUB_SUSPICIOUS = "link_left_top_sub_suspicious.png";
	public static final String LINK_TOP_TO_LEFT_SUB_SUSPICIOUS = "link_top_left_sub_suspicious.png";

	public static final String LINK_LEFT_TO_TOP_SEMANTIC_EQUAL = "link_left_top_equal.png";
	public static final String LINK_TOP_TO_LEFT_SEMANTIC_EQUAL = "link_top_left_equal.png";
	public static final String LINK_LEFT_TO_TOP_SUB_SEMANTIC_EQUAL = "link_left_top_sub_equal.png";
	public static final String LINK_TOP_TO_LEFT_SUB_SEMANTIC_EQUAL = "link_top_left_sub_equal.png";

	/**
	 * These two image names sit outside the twelve-name grid above and have no direction or sub
	 * variants.
	 */
	public static final String LINK_FORBIDDEN = "forbidden.png";
	public static final String LINK_SUGGESTED = "linksuggested.png";

	public static final String ATTACHED_FOLDER_ICON = "attachedFolder.gif";
	public static final String ATTACHED_FILE_ICON = "attachedFile.gif";
	public static final String COMPARE_ICON = "compare.gif";

	/**
	 * Both views use the requirement perspective's package prefix in their identifiers.
	 */
	public static final String DIFF_VIEW = "com.obbebex.ite.perspective.requirement.DiffView";
	public static final String CLIPBOARD_VIEW = "com.obbebex.ite.perspective.requirement.ClipBoardView";

	public static final String TRM_CONFIG_TEST_VIEW = "com.obbebex.ite.perspective.testexecution.TrmTestView";

	public static final String GENERIC_ATTRIBUTE_ICON = "GenericAttribute.gif";
	public static final String EMPTY_ICON = "empty.gif";
	/**
	 * Deleted and new link images, plus a variant of the new-link image for a link that carries a
	 * note, matching the pattern of LATESTLINK_WITH_DESCRIPTION_ICON.
	 */
	public static final String LINK_DELETED_ICON = "linkdeleted.gif";
	public static final String LINK_NEW_ICON = "linknew.gif";
	public static final String LINK_NEW_WITH_DESCRIPTION_ICON = "linknew_note.gif";

	public static final String CALENDAR_ICON = "date-time.gif";

	// Global Settings keys
	public static final String PARAMETERFILE = "ParameterFile";
	/**
	 * The keys in this group are camel-case names, so they must be spelled the same way by
	 * whatever stores and reads the settings.
	 */
	public static final String MODULESFILE = "ModulesFile";
	public static final String FUNCTIONSFILE = "FunctionsFile";
	public static final String MACROSFILE = "MacrosFile";
	public static final String PINSFILE = "PinsFile";
	public static final String CONSTANTSFILE = "ConstantsFile";
	public static final String UNITSFILE = "UnitsFile";
	/**
	 * Unlike the other keys in this group, the value is a file name with a .conf extension rather
	 * than a camel-case key.
	 */
	public static final String CCD2CFile = "ccd2c.conf";
	public static final String MODULE_SEPATATOR = "moduleSeparator";

	// TRM
	public static final String TRM_CONN_ALL_OK_ICON = "trm_conn_all_ok.gif";
	/**
	 * A three-level image set (all, some, none), so a status display can choose one image per
	 * possible outcome.
	 */
	public static final String TRM_CONN_SOME_OK_ICON = "trm_conn_some_ok.gif";
	public static final String TRM_CONN_NONE_OK_ICON = "trm_conn_none_ok.gif";

	/**
	 * A three-state checkbox set, including a partly checked image for a mixed state. The size is
	 * part of the file name, not a separate setting.
	 */
	public static final String CHECKBOX_CHECKED_ICON = "16px-checkbox-checked.png";
	public static final String CHECKBOX_PARTLY_ICON = "16px-checkbox-partly.png";
	public static final String CHECKBOX_UNCHECKED_ICON = "16px-checkbox-unchecked.png";
	public static final String REFRESH_ICON = "refresh.gif";

	// PerspectiveContext IDs :
	public static final String CONT_RQMT_PERSPECTIVE_CONTEXT = "com.obbebex.ite.perspective.requirement.contexts.Perspective";
	/**
	 * A context identifier inserts a contexts segment after the perspective package. For example,
	 * the view ...perspective.requirement.RQMTExplorerView pairs with
	 * ...perspective.requirement.contexts.RQMTExplorerView. When renaming either, keep both
	 * strings of the pair in step.
	 */
	public static final String CONT_RQMT_EXPLORER_VIEW = "com.obbebex.ite.perspective.requirement.contexts.RQMTExplorerView";
	public static final String CONT_RQMT_BASED_TD_EXP_VIEW = "com.obbebex.ite.perspective.requirement.contexts.RQMTBasedTestDataExplorerView";
	public static final String CONT_RQMT_ATTRIBUTES_VIEW = "com.obbebex.ite.perspective.requirement.contexts.AttributesView";
	public static final String CONT_RQMT_LIST_VIEW = "com.obbebex.ite.perspective.requirement.contexts.RQMTListView";
	public static final String CONT_RQMT_EDITOR_VIEW = "com.obbebex.ite.perspective.requirement.contexts.RQMTEditor";
	public static final String CONT_RQMT_HISTORY_VIEW = "com.obbebex.ite.perspective.requirement.contexts.RQMTHistoryView";
	public static final String CONT_RQMT_VXV_MATRIX_VIEW = "com.obbebex.ite.perspective.requirement.contexts.VxVMatrixView";
	public static final String CONT_RELATED_ELEMENTS_VIEW = "com.obbebex.ite.perspective.requirement.contexts.RelatedElementsView";
	public static final String CONT_RQMTE_CLIPBOARD_VIEW = "com.obbebex.ite.perspective.requirement.contexts.ClipBoardView";

	/**
	 * Test-case contexts follow the same rule with the ...perspective.testcase.contexts prefix.
	 * The perspective's own context uses the last segment Perspective.
	 */
	public static final String CONT_TESTCASE_PERSPECTIVE_CONTEXT = "com.obbebex.ite.perspective.testcase.contexts.Perspective";
	public static final String CONT_TESTCASE_TESTDATA_EXPLORER_VIEW = "com.obbebex.ite.perspective.testcase.contexts.TestDataExplorerView";
	public static final String CONT_TESTCASE_CAMPAIGN_EXPLORER_VIEW = "com.obbebex.ite.perspective.testcase.contexts.CampaignExplorer";
	public static final String CONT_TESTCASE_LIST_VIEW = "com.obbebex.ite.perspective.testcase.contexts.TestCaseListView";
	public static final String CONT_TESTCASE_HISTORY_VIEW = "com.obbebex.ite.perspective.testcase.contexts.TestCaseHistoryView";
	public static final String CONT_TEST_MEAN_LIST_VIEW = "com.obbebex.ite.perspective.testcase.contexts.TestMeanListView";
	public static final String CONT_IC_DEFAULT_SET_LIST_VIEW = "com.obbebex.ite.perspective.testcase.contexts.ICDefaultSetListView";
	
	//SearchPerspective
	public static final String CONT_QUERY_TREE_VIEW = "com.obbebex.ite.perspective.query.contexts.SearchQueryExplorerView";
	
	public static final String CONT_TESTCASE_SUSPICIOUS_VIEW = "com.obbebex.ite.perspective.testcase.contextss.SuspiciousInformationView";
	/**
	 * The context's last segment does not always equal the view's. Here it matches
	 * INITIAL_CONDITION_SETS_VIEW, but CONT_IC_DEFAULT_SET_LIST_VIEW ends in ICDefaultSetListView
	 * while its view ends in InitialConditionDefaultSetListView.
	 */
	public static final String CONT_TESTCASE_INITIAL_CONDITIONS_VIEW = "com.obbebex.ite.perspective.testcase.contexts.InitialConditionsSetView";
	public static final String CONT_LINK_MATRIX_VIEW = "com.obbebex.ite.perspective.testcase.contexts.LinkMatrixView";
	public static final String CONT_TESTCASE_DIFF_VIEW = "com.obbebex.ite.perspective.testcase.contexts.DiffView";
	public static final String CONT_TESTCASE_EDITOR_VIEW = "com.obbebex.ite.perspective.testcase.contexts.TestCaseEditorView";

	/**
	 * Test-execution contexts use the ...perspective.testexecution.contexts prefix. The report
	 * explorer context ends in ReportExplorerView, whereas the matching view ends in
	 * ReportsExplorerView.
	 */
	public static final String CONT_TEXTEXE_PERSPECTIVE_CONTEXT = "com.obbebex.ite.perspective.testexecution.contexts.Perspective";
	public static final String CONT_TRM_QUEUE_LIST_VIEW = "com.obbebex.ite.perspective.testexecution.contexts.TRMQueueView";
	public static final String CONT_TESTEXE_TESTRUN_LIST_VIEW = "com.obbebex.ite.perspective.testexecution.contexts.TestRunListView";
	public static final String CONT_TESTEXE_HISTORY_VIEW = "com.obbebex.ite.perspective.testexecution.contexts.TestRunHistoryView";
	public static final String CONT_TESTEXE_RQMTEVAL_VIEW = "com.obbebex.ite.perspective.testexecution.contexts.RQMTEvaluationView";
	public static final String CONT_TESTEXE_TRMTEST_VIEW = "com.obbebex.ite.perspective.testexecution.contexts.TrmTestView";
	public static final String CONT_TESTEXE_REPORT_EXPLORER_VIEW = "com.obbebex.ite.perspective.testexecution.contexts.ReportExplorerView";
	public static final String CONT_TESTEXE_REPORT_EDITOR_VIEW = "com.obbebex.ite.perspective.testexecution.contexts.ReportConfigurationView";
	public static final String CONT_TESTEXE_PR_LIST_VIEW = "com.obbebex.ite.perspective.testexecution.contexts.ProblemReportListView";
	/**
	 * A view identifier and its context sit side by side here. The view value is the context value
	 * with the contexts segment removed.
	 */
	public static final String CONT_REPORT_HISTORY_VIEW = "com.obbebex.ite.perspective.testexecution.contexts.ReportHistoryView";
	public static final String TESTEXE_REPORT_HISTORY_VIEW = "com.obbebex.ite.perspective.testexecution.ReportHistoryView";

	/**
	 * All four of these contexts sit under ...ite.ui.application.contexts, even where the view's
	 * own identifier starts with com.obbebex.ite.application. For these views the context is not
	 * simply the view identifier with a contexts segment inserted.
	 */
	public static final String CONT_APP_TESTMEANS_VIEW = "com.obbebex.ite.ui.application.contexts.TestMeansView";
	public static final String CONT_APP_ATTACHED_FILES_VIEW = "com.obbebex.ite.ui.application.contexts.AttachedFileView";
	public static final String CONT_APP_TESTRUN_ATTACHED_FILE_VIEW = "com.obbebex.ite.ui.application.contexts.TestRunAttachedFileView";
	public static final String CONT_APP_GENERIC_ATTRIBUTES_VIEW = "com.obbebex.ite.ui.application.contexts.GenericAttributesView";

	/**
	 * Logbook contexts include a nested history segment for two entries, and their last segments
	 * mix case (relevanceMatrix, cyclecalculationview). Since matching is exact, copy these
	 * strings rather than retyping them.
	 */
	public static final String CONT_LOGBOOK_PERSPECTIVE_CONTEXT = "com.obbebex.ite.perspective.logbook.contexts.Perspective";
	public static final String CONT_LOGBOOK_ALTERATION_VIEW = "com.obbebex.ite.perspective.logbook.contexts.Alteration";
	public static final String CONT_LOGBOOK_HIST_HISTORY_VIEW = "com.obbebex.ite.perspective.logbook.contexts.history.History";	
	public static final String CONT_LOGBOOK_TESTBLOCKS_VIEW   = "com.obbebex.ite.perspective.logbook.contexts.Testblock";
	public static final String CONT_LOGBOOK_FREEPARTS_VIEW = "com.obbebex.ite.perspective.logbook.contexts.FreeParts";
	public static final String CONT_LOGBOOK_HIST_POSITIONHIST_VIEW = "com.obbebex.ite.perspective.logbook.contexts.history.PositionHistory";	
	public static final String CONT_LOGBOOK_RELEVANCE_MATRIX_VIEW = "com.obbebex.ite.perspective.logbook.contexts.relevanceMatrix";	
	public static final String CONT_LOGBOOK_CYCLECALC_VIEW = "com.obbebex.ite.perspective.logbook.contexts.cyclecalculationview";	

	/**
	 * A command identifier, the only one in this class. It follows the dotted form of the view
	 * identifiers.
	 */
	public static final String EXIT_APP_COMMAND = "com.obbebex.ite.application.exitAppCommand";

	public static final String TI_LIST = "";
	/**
	 * Identifiers added after the context groups. The modification log pair below again follows
	 * the rule of inserting a contexts segment before the last one.
	 */
	public static final String CAMPAIGN_LIST_VIEW = "com.obbebex.ite.perspective.testexecution.views.CampaignListView";
	public static final String INITIAL_CONDITIONS_QUERY_RESULT_LIST_VIEW = "com.obbebex.ite.perspective.testcase.views.InitialConditionQueryResultListView";
	public static final String MODIFICATION_LOG_VIEW = "com.obbebex.ite.modificationlog.view.ModificationLogView";
	public static final String CONT_MODIFICATION_LOG_VIEW = "com.obbebex.ite.modificationlog.view.contexts.ModificationLogView";

	/**
	 * Unlike the identifiers above, this is a short fragment ending in an underscore rather than a
	 * complete dotted identifier.
	 */
	public static final String ATTRIBUTE_COLOR_IDENTIFIER = "color_";
	/**
	 * A camel-case key, in the same style as the setting keys earlier in the file.
	 */
	public static final String ENABLE_TESSY_MODE = "enableTessyMode";
	/**
	 * These flag values are human-readable phrases containing spaces and capitals. Any comparison
	 * against them depends on exact spelling, spacing and case, and the values differ in style
	 * from the camel-case keys above.
	 */
	public static final String FLAG_ENABLE_COMPLETESS_FLAG = "Enable Completeness Flag";
	public static final String FLAG_SUB_REQ_LINKS_COMP = "Sub Requirement Links Complete";
	public static final String FLAG_SUB_REQ_COMMENT = "Sub Requirement Comment";
	public static final String FLAG_SUB_REQ_COMP = "Sub Requirement Complete";
}

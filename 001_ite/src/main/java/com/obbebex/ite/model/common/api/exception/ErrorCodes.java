/*
 * Holds the int error codes that IteException and its subclasses take in their constructors and
 * return from getErrorCode, so a catcher can tell conditions apart by number alone. Codes are
 * grouped by their hundreds digit, and every value here is distinct; a new code should take an
 * unused number inside its group's range to keep the grouping readable.
 */
package com.obbebex.ite.model.common.api.exception;

/**
 * This class contains all iTE {@link IteException} error codes.
 */
public class ErrorCodes {


	// 400 - Connection problem
	public final static int CHECK_SERVER_FAILED = 400;
	/**
	 * Connection codes run consecutively from 400 to 403.
	 */
	public final static int OPEN_SERVER_FAILED = 401;
	public final static int CONTROLLER_LOOKUP_FAILED = 402;
	public final static int SERVER_LOGIN_WRONG = 403;
	
	// 3xx - Missing rights
	public final static int MISSING_PROJECT_ADMIN_RIGHT = 301;
	/**
	 * DUBLICATE_CONNECTION shares the 3xx block with the rights codes; callers see only its value
	 * 302.
	 */
	public final static int DUBLICATE_CONNECTION = 302;
	public final static int MISSING_REQUIREMENT_MANAGER_RIGHT = 303;
	public final static int MISSING_TESTMEAN_MANAGER_RIGHT = 304;
	public final static int MISSING_CAMPAIGN_MANAGER_RIGHT = 305;
	public final static int MISSING_PROCEDURE_MANAGER_RIGHT = 306;
	public final static int MISSING_DEFAULTSET_MANAGER_RIGHT = 307;
	public final static int MISSING_TESTDEFINITION_MANAGER_RIGHT = 308;
	public final static int MISSING_TESTRUN_MANAGER_RIGHT = 309;
	public final static int MISSING_EVALUATION_MANAGER_RIGHT = 310;
	public final static int MISSING_TRM_MANAGER_RIGHT = 311;
	public final static int MISSING_TRM_OPERATOR_RIGHT = 312;
	public final static int MISSING_IMPORT_MANAGER_RIGHT = 313;
	public final static int MISSING_LOGBOOK_MANAGER_RIGHT = 314;
	public final static int MISSING_REPORT_MANAGER_RIGHT = 315;
	public final static int MISSING_QUERY_MANAGER_RIGHT = 316;
	public final static int MISSING_VALIDATIONMATRIX_MANAGER_RIGHT = 317;
	
	// 5xx
	public final static int DUBLICATE_IMAGE_NAME = 501;
	/**
	 * Codes 501 to 505 are consecutive; 500 itself is not used.
	 */
	public final static int ILLEGAL_MOVE = 502;
	public final static int DUPLICATE_DOCUMENT_ID = 503;
	public final static int FILE_REFERENCED = 504;
	public final static int FOLDER_NOT_EMPTY = 505;

	// 6xx
	public final static int LINKED_REQUIREMENT_NOT_VERSIONED = 601;
	public final static int LINKED_REQUIREMENT_NOT_COMMITED = 602;
	public final static int TESTMEAN_IN_USE = 603;
	public final static int DEFAULTSET_IN_USE = 604;
	public final static int LINKED_REQUIREMENT_DOCUMENT_NOT_VERSIONED = 605;
	
	// 7xx TRM
	public final static int TRM_FRAME_STATE_WRONG = 701;
	public final static int TRM_ACCESS_FAILED = 702;
	public final static int TRM_EXCEPTION = 703;

	/**
	 * Still inside the 7xx block: 711 to 716 follow the TRM codes 701 to 703, and 720 to 721
	 * follow after a gap, so 717 to 719 are free.
	 */
	public final static int REQUIREMENT_UNCOMMITED = 711;
	public final static int REQUIREMENT_ALREADY_LINKED = 712;
	public final static int TEST_RUN_NOT_COMMITED = 713;
	public final static int TEST_RUN_CLOSED = 714;
	public final static int EVALUATION_NOT_DONE = 715;
	public final static int TEST_RUN_OPEN = 716;
	public final static int TESTDEFINITION_REFERENCED = 720;
	public final static int TESTRUN_REFERENCED = 721;
}

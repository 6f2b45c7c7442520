/*
 * Holds shared string constants (titles, keys and names used across the application) plus one flag
 * read from the JVM system properties. Callers refer to these by name, so changing a value changes
 * what every user of the constant reads or writes.
 */
package com.obbebex.ite.application.helper;

public class CONSTANTS {
  public static final String  SAVE_AND_RESTORE_PWD_PROPERTIY = "SaveAndRestorePwd";

  public static final String  TITLE                          = "ITE";

  public static final String  API_VERSION                    = "TRM_API_Version_supported";
  public static final String  VERSION                        = "clientVersion";
  public static final String  ACCEPT_VERSION                 = "serverVersion";

  public static final String  WS_IDENTIFIER                  = "wsIdentifier";

  public static final String  CLEAR_WORKSPACE_LIST           = "clearWorkspaceList"; 

  /**
   * Declared as final static rather than static final; the two modifier orders mean the same.
   */
  public final static String  LOCAL_LOGIN                    = "LOCAL_LOGIN";

  // CCDL-Editor Plugin
  public static final String  CCDL_PROCEDURE_SECTION_TITLE   = "CCDL Procedure";
  public static final String  PROCEDURE_LANGUAGE_CCDL        = "CCDL";
  public static final String  CCD2C_ERROR                    = "com.obbebex.ccdleditor.ccdl.ui.ccd2cerror";

  public static final String  CCDL_CCOMPILER_PATH            = "ccdlCompilerPath";
  public static final String  SVN_PROGRAM_FOLDER             = "svnProgramFolder";
  public static final String  CCDL_CONFIG            = "ccdl_config";
  
  public static final String  DISABLE_IC_EXPAND              = "disableICExpand";
  
  public static final String  REPORT_TEMPLATE_DIRECTORY      = "reportTemplateDirectory";

  /**
   * These report template constants have values identical to their own names.
   */
  public static final String  TI_REPORT_TEMPLATE              = "TI_REPORT_TEMPLATE";
  public static final String  TI_REPORT_TOC_TEMPLATE          = "TI_REPORT_TOC_TEMPLATE";
  public static final String  TI_REPORT_ATTACHED_FILE_TEMPLATE = "TI_REPORT_ATTACHED_FILE_TEMPLATE";
  public static final String  TI_REPORT_ATTACHED_TEXT_FILE_TEMPLATE = "TI_REPORT_ATTACHED_TEXT_FILE_TEMPLATE";
  public static final String  FRAME_REPORT_BLANCO_TEMPLATE           = "FRAME_REPORT_BLANCO_TEMPLATE";

  public static final String  CCDL_EVL_FILE                  = ".evl";
  public static final String  CCDL_REPORT_CONTROL_FILE       = "_RCF.xml";
  public static final String TI_REPORT_PROCEDURE_TEXT_FILE_TEMPLATE = "TI_REPORT_PROCEDURE_TEXT_FILE_TEMPLATE";
  
  
  public static final String  LINK_RQMT_PROCEDURE            = "enableLinkingForRQMTAndProcedure";
  public static final String  USE_RQMT_FILE_In_CCDL_CHECKS   = "useRQMTFileInCDDLChecks";
  
  /**
   * Evaluated once, when the class is initialised, so later changes to the showElementIds system
   * property are not seen. When the property is absent, the flag is false. When it is present,
   * Boolean.parseBoolean makes it true only for "true" in any letter case; any other text, such as
   * "yes", gives false.
   */
  public static final Boolean SHOW_ELEMENT_IDS = (System.getProperty("showElementIds") != null) ? Boolean.parseBoolean(System.getProperty("showElementIds")) : false;

}

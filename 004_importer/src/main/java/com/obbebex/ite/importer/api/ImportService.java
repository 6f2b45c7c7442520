package com.obbebex.ite.importer.api;

import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;

import java.io.File;
import java.util.Comparator;
import java.util.List;

/**
 * Entry point for imports. It creates jobs and reports which files and formats can be imported.
 */
public interface ImportService {

  /**
   * Create new import job for default project.
   * @param defaultProject Project to set as default
   * @return An import job.
   * @throws MissingRightException when user has no right to create a import job.
   */
  ImportJob createImportJob(Project defaultProject) throws MissingRightException;

  /**
   * Get all supported file endings. Format without '.', ex: "tsv", "txt".
   * @return file endings.
   */
  List<String> getSupportedFileEndings();

  /**
   * Get all supported file names. Format without '.', ex: ValidationMatrix_Doors.tsv latest part.
   * 
   * @return file names.
   */
  List<String> getSupportedFileNames();

  /**
   * Get the file type which prefix this file has. Will not test if the document
   * is valid for this type.
   * 
   * @param file File to get type.
   * @return The associated importFileType or null when <code>file</code> isn't 
   * supported.
   */
  ImportFileType getSupportedFileType(File file);

  /**
   * Get all supported file types for this IteServer.
   * @return list of supported.
   */
  List<ImportFileType> getSupportedFileTypes();

  /**
   * Get the {@link Comparator} to compare {@link ImportFileType} to be used in the
   * overlying tool.
   * @return Comparator.
   */
  Comparator<ImportFileType> getImportFileTypeComparator();

  /**
   * Supported import file types.
   */
  public static enum ImportFileType {
    /**
     * Several types share an extension. "tsv" belongs to five types and "xml" to three, so the
     * extension alone never settles the type. The file content has to decide that.
     */
    REQUIREMENT_TSV("Requirement Document (*.tsv) ITE Format", Requirement.class,
        new String[] {"tsv", "csv", "txt"}),
    REQUIREMENT_XML("Requirement Document (*.xml) ITE Format", Requirement.class, 
        new String[] {"xml"}),
    REQUIREMENT_REQIF("Requirement Document (*.reqif) ReqIF Format", 
        Requirement.class, new String[] {"reqif"}),
    VALIDATION_MATRIX_XML("Validation Matrix (*.xml) ITE Format", ValidationMatrix.class,
        new String[] {"xml"}),
    REQUIREMENT_DOORS_HTML("Requirement Document (*.html) DOORS Format", Requirement.class,
        new String[] {"html"}),
    REQUIREMENT_DOORS_TSV("Requirement Document (*.tsv) DOORS Format", Requirement.class,
        new String[] {"tsv", "csv", "txt"}),
    REQUIREMENT_DOORS_XML("Requirement Document (*.xml) DOORS Format", Requirement.class,
        new String[] {"xml"}),
    REQUIREMENT_DOORS_ZIP("Requirement Document (*.zip) DOORS Format", Requirement.class,
        new String[] {"zip"}),
    VALIDATION_MATRIX_DOORS_TSV("Validation Matrix (*.tsv) DOORS Format", ValidationMatrix.class,
        new String[] {"tsv", "csv", "txt"}),
    /**
     * The Airbus formats accept only "tsv", not "csv" or "txt" like the other tab-separated types.
     */
    VALIDATION_MATRIX_AIRBUS_TSV("Validation Matrix (*.tsv) Airbus Format", ValidationMatrix.class,
        new String[] {"tsv"}),
    SQTD_AIRBUS_TSV("Test Case Document (*.tsv) Airbus Format", TestCaseDocument.class,
        new String[] {"tsv"});

    /**
     * This field hides nothing of Enum.name(). That method still returns the constant name, while
     * toString returns this display text.
     */
    private String name;
    private String[] extensions;
    private Class<?> clazz;

    /**
     * Create a file type.
     * @param name name of the file type.
     * @param extensions extensions to associate with the type.
     * @param clazz of the object.
     */
    private ImportFileType(String name, Class<?> clazz, String[] extensions) {
      this.name = name;
      this.extensions = extensions;
      this.clazz = clazz;
    }

    /**
     * Returns the display text, so lists and combo boxes that show a type show its label, not the
     * constant name.
     */
    @Override
    public String toString() {
      return name;
    }

    /**
     * Get the extensions of this file type. Could be more than one, if more possible.
     * @return extensions to use for this file type.
     */
    public String[] getExtensions() {
      return extensions;
    }

    /**
     * Get the class of imported element.
     * @return class of element.
     */
    public Class<?> getImportObjectClass() {
      return clazz;
    }
  }
}

/*
 * Creates import jobs for projects and answers which files can be imported, handing format
 * questions to a FileHandlerRegister. The register and service lookup come either from OSGi
 * activation, which builds and fills the register, or from the two-argument constructor; one of
 * them must run before any other method, and deactivate clears both fields. Every job gets the
 * shared lookup, register and logger, and a permission check runs before a job is created.
 */
package com.obbebex.ite.importer.impl;

import com.obbebex.ite.common.util.CacheBundleContextServiceLookup;
import com.obbebex.ite.common.util.ServiceLookup;
import com.obbebex.ite.importer.api.ImportJob;
import com.obbebex.ite.importer.api.ImportService;
import com.obbebex.ite.importer.impl.airbusrequirement.FileHandlerHtml;
import com.obbebex.ite.importer.impl.airbusrequirement.FileHandlerTsv;
import com.obbebex.ite.importer.impl.airbusrequirement.FileHandlerXml;
import com.obbebex.ite.importer.impl.airbusrequirement.FileHandlerZip;
import com.obbebex.ite.importer.impl.airbustestcase.FileHandlerSqtdTsv;
import com.obbebex.ite.importer.impl.requirement.FileHandlerTsvRequirement;
import com.obbebex.ite.importer.impl.requirement.FileHandlerXmlRequirement;
import com.obbebex.ite.importer.impl.validationmatrix.FileHandlerTsvValidationMatrix;
import com.obbebex.ite.importer.impl.validationmatrix.FileHandlerXmlValidationMatrix;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocumentService;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import org.osgi.service.component.ComponentContext;

/**
 * Reads data from files and syncs the import result with the repository
 * elements.
 */
public class ImportServiceImpl implements ImportService {
  /**
   * One logger for the service, handed to every job it creates.
   */
  private static final Logger logger = LogHelper.getLogger();

  private FileHandlerRegister register;

  private ServiceLookup serviceLookup;

  /**
   * Orders file types by their string form, so the order is alphabetical by toString rather than
   * by declaration order.
   */
  private static Comparator<ImportFileType> comparator = new Comparator<ImportFileType>() {
    @Override
    public int compare(ImportFileType f1, ImportFileType f2) {
      return f1.toString().compareTo(f2.toString());
    }
  };

  public ImportServiceImpl() {
  }

  /**
   * Synchronized with deactivate so the two lifecycle calls do not interleave; handlers are
   * registered in a fixed order, and the four base formats are always present.
   */
  protected synchronized void activate(ComponentContext context) {

    // The lookup built on this bundle's context is shared by the register, every handler and every
    // job.
    serviceLookup = new CacheBundleContextServiceLookup(
        context.getBundleContext());

    register = new FileHandlerRegister(serviceLookup);
    register.registerFileHandler(new FileHandlerTsvRequirement(serviceLookup));
    register.registerFileHandler(new FileHandlerXmlRequirement(serviceLookup));
    register.registerFileHandler(new FileHandlerXmlValidationMatrix(serviceLookup));
    register.registerFileHandler(new FileHandlerTsvValidationMatrix(serviceLookup));

    // Six further handlers are added only when this system property parses as true; it defaults to
    // false, so without it the register holds just the four base handlers.
    if (Boolean.parseBoolean(System.getProperty("com.airbus.enableImportFormats", "false"))) {
      register.registerFileHandler(new FileHandlerHtml(serviceLookup));
      register.registerFileHandler(new FileHandlerTsv(serviceLookup));
      register.registerFileHandler(new FileHandlerXml(serviceLookup));
      register.registerFileHandler(new FileHandlerZip(serviceLookup));
      // Fully qualified because a class with the same simple name is already imported from the
      // validationmatrix package.
      register.registerFileHandler(new com.obbebex.ite.importer.impl.airbusvalidationmatrix.FileHandlerTsvValidationMatrix(serviceLookup));
      register.registerFileHandler(new FileHandlerSqtdTsv(serviceLookup));
    }
  }

  /**
   * After this both fields are null, so the methods that use them need a new activation.
   */
  protected synchronized void deactivate(ComponentContext context) {
    serviceLookup = null;
    register = null;
  }

  /**
   * Constructor with a given register and service lookup.
   * 
   * @param register
   *          the file handler register
   * @param serviceLookup
   *          the service lookup
   */
  public ImportServiceImpl(FileHandlerRegister register,
      ServiceLookup serviceLookup) {
    // Used without OSGi; the caller supplies a ready register, and no handlers are registered
    // here.
    this.register = register;
    this.serviceLookup = serviceLookup;
  }

  @Override
  public ImportJob createImportJob(Project project) throws MissingRightException {
    // Check if the user of the project is allowed to import a document.
    RequirementDocumentService requirementDocumentService = serviceLookup
        .requireService(RequirementDocumentService.class);
    // The right is checked once, when the job is created; a refusal throws MissingRightException
    // and no job is created.
    boolean allowedToImport = requirementDocumentService
        .isUserAllowedToImport(project);
    if (!allowedToImport) {
      throw new MissingRightException(313);
    }
    return new ImportJobImpl(serviceLookup, project, register, logger);
  }

  @Override
  public List<String> getSupportedFileEndings() {
    // The listing methods delegate directly to the register, so they show exactly the handlers
    // registered during activation or present in the supplied register.
    return register.getSupportedFileEndings();
  }

  @Override
  public List<String> getSupportedFileNames() {
    return register.getSupportedFileNames();
  }

  @Override
  public ImportFileType getSupportedFileType(File file) {
    return register.getFileType(file);
  }

  @Override
  public List<ImportFileType> getSupportedFileTypes() {
    return register.getSupportedFileTypes();
  }

  @Override
  public Comparator<ImportFileType> getImportFileTypeComparator() {
    return comparator;
  }
}

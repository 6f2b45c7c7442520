/*
 * Renames the selected documents, chapters and validation matrices through modal dialogs, each
 * only when the current user holds the matching manager role in the current project. The selection
 * comes from the handler event, or from the document tree view's viewer when that view is the
 * active part. Objects are processed one after another, each with its own dialog, and the new
 * values are written straight to the model objects. Any exception stops the run and is reported in
 * an error dialog.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.helper.commons.helper.SelectionHelper;
import com.obbebex.ite.application.dialog.EditDocumentDialog;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementChapter;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.testcase.api.TestCaseChapter;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.testdefinition.api.TestDefinitionChapter;
import com.obbebex.ite.testdefinition.api.TestDefinitionDocument;
import com.obbebex.ite.ui.views.ITEDocumentTreeView;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;
import com.obbebex.ui.commons.UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Rename of Element
 */
public class CoreRenameHelper extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // The project and the matrix service are fetched once and reused for every selected object.
    Project project = ProjectHelper.getInsstance().getCurrentProject();
    boolean hasRights = false;
    ValidationMatrixService validationMatrixService = ServiceHelper.getValidationMatrixService();
    // The cast assumes the handler's current selection is a StructuredSelection. The tree view's
    // own selection below replaces it when that view is active.
    StructuredSelection selection = (StructuredSelection) HandlerUtil.getCurrentSelection(event);
    IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
    if (activePart != null && activePart instanceof ITEDocumentTreeView) {
      selection = (StructuredSelection) ((ITEDocumentTreeView) activePart).getTreeViewer().getSelection();
    }
    try {
      // A null selection fails this check, so nothing is renamed.
      if (selection instanceof IStructuredSelection) {
        List<Object> selectedObjects = SelectionHelper.getSelectedObjects(selection);
        for (Object selObject : selectedObjects) {
          if (selObject instanceof Document) {
            // Reset for each object so that a right granted for one element never carries over to
            // the next. Document types other than requirement, test definition or test case
            // documents keep it false and are skipped.
            hasRights = false;
            if (selObject instanceof RequirementDocument) {
              hasRights = ServiceHelper.getRequirementDocumentService().hasUserRequirementManagerRole(project);
            } else if (selObject instanceof TestDefinitionDocument || selObject instanceof TestCaseDocument) {
              hasRights = ServiceHelper.getTestDefinitionDocumentService().hasUserTestDefinitionManagerRole(project);
            }
            if (hasRights) {
              Document document = (Document) selObject;
              // Cancelling skips only this document. On OK, both name and alias are trimmed and
              // written, alias first, with the name stored as the title.
              EditDocumentDialog docDlg = new EditDocumentDialog(UI.getShell(), document.getName(),document.getAlias(), "Rename Document", project);
              if (docDlg.open() == Window.OK) {
                String newName = docDlg.getNameStr().trim();
                String alias = docDlg.getAliasStr().trim();
                document.setAlias(alias);
                document.setTitle(newName);
              }
            }
          } else if (selObject instanceof DocumentChapter) {
            hasRights = false;
            if (selObject instanceof RequirementChapter) {
              hasRights = ServiceHelper.getRequirementDocumentService().hasUserRequirementManagerRole(project);
            } else if (selObject instanceof TestDefinitionChapter || selObject instanceof TestCaseChapter) {
              hasRights = ServiceHelper.getTestDefinitionDocumentService().hasUserTestDefinitionManagerRole(project);
            }
            if (hasRights) {
              DocumentChapter folder = (DocumentChapter) selObject;
              // With a null validator the dialog accepts any text, so a name that is empty after
              // trimming is still stored as the title.
              InputDialog inputDlg = new InputDialog(UI.getShell(), "Rename Chapter", "Name of the new chapter:", folder.getTitle(), null);
              if (inputDlg.open() == Window.OK) {
                String newName = inputDlg.getValue().trim();
                folder.setTitle(newName);
              }
            }
          } else if (selObject instanceof ValidationMatrix && validationMatrixService.hasUserValidationMatrixManagerRole(project)) {
            ValidationMatrix matrix = (ValidationMatrix) selObject;
            String newName = matrix.getName();
            InputDialog inputDlg = new InputDialog(UI.getShell(), "Rename V&V Matrix", "Rename the matrix: ", newName, null);
            if (inputDlg.open() == Window.OK) {
              newName = inputDlg.getValue().trim();
              matrix.setName(newName);
            }
          }
        }
      }
    } catch (Exception e) {
      IStatus status = new Status(Status.ERROR, "com.obbebex.ite.application", e.getMessage());
      ErrorDialog.openError(UI.getShell(), "Rename", "Error renaming element.", status);
    }
    return null;
  }
}

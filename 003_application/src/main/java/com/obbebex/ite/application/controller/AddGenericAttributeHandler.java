/*
 * Adds a user-defined attribute to an attribute provider found from the active part. In the
 * generic attributes view, the provider is the view's selected element, the selected tree row, the
 * owner of a selected attribute wrapper, or the only root item. In the document tree view, the
 * selected document, chapter or test case is mapped to its test definition counterpart, and the
 * generic attributes view must be open. createAttribute runs the edit dialog and creates the
 * attribute. checkForCompletenessFlag then adds companion attributes when needed. Any exception is
 * shown in an error dialog.
 */
package com.obbebex.ite.application.controller;

import com.obbebex.ite.application.GenericAttributesView;
import com.obbebex.ite.application.dialog.EditAttributeDialog;
import com.obbebex.ite.application.helper.AttributeWrapper;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testcase.api.TestCaseChapter;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.ui.views.ITEDocumentTreeView;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddGenericAttributeHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		final Shell shell = HandlerUtil.getActiveShell(event);

		try {
			if (part != null && part instanceof GenericAttributesView) {
				// The view's own selected element is tried before its tree selection.
				Object element = ((GenericAttributesView) part).getSelectedElement();
				if (element instanceof AttributeProvider) {
					createAttribute(shell, (AttributeProvider) element);
					((GenericAttributesView) part).updateTree();
				}
				else {
					StructuredSelection selection = (StructuredSelection) ((GenericAttributesView) part)
							.getTreeViewer().getSelection();
					Object firstElement = selection.getFirstElement();
					// With nothing selected and exactly one root item, that root is the target;
					// e.g. a tree with one provider root gets the attribute, while a tree with two
					// roots shows the info message.
					if (firstElement == null) {
						TreeItem[] items = ((GenericAttributesView) part).getTreeViewer().getTree().getItems();
						if (items.length == 1) {
							Object object = items[0].getData();
							if (object instanceof AttributeProvider) {
								firstElement = object;
							}
						}
					}
					if (firstElement instanceof AttributeProvider) {
						createAttribute(shell, (AttributeProvider) firstElement);
						((GenericAttributesView) part).updateTree();
					}
					else if (firstElement instanceof AttributeWrapper) {
						AttributeProvider prov = ((AttributeWrapper) firstElement).getProv();
						createAttribute(shell, prov);
						((GenericAttributesView) part).updateTree();
					}
					else {
						MessageDialog.openInformation(shell, "New Attribute",
								"You need to select an element to add the attribute to.");
					}
				}
			}
			else if (part != null && part instanceof ITEDocumentTreeView) {
				StructuredSelection selection = (StructuredSelection) ((ITEDocumentTreeView) part).getTreeViewer()
						.getSelection();
				AttributeProvider element = null;
				// Providers are tested first, so a document part that is itself a provider is used
				// directly, without mapping.
				if (selection.getFirstElement() instanceof AttributeProvider) {
					element = (AttributeProvider) selection.getFirstElement();
				}
				else if (selection.getFirstElement() instanceof DocumentPart) {
					if (selection.getFirstElement() instanceof TestCaseDocument) {
						element = ((TestCaseDocument) selection.getFirstElement()).getTestDefinitionDocument();
					}
					if (selection.getFirstElement() instanceof TestCaseChapter) {
						element = ((TestCaseChapter) selection.getFirstElement()).getTestDefinitionChapter();
					}
					if (selection.getFirstElement() instanceof TestCase) {
						element = ((TestCase) selection.getFirstElement()).getTestDefinition();
					}
				}
				else {
					// Any other selection, including an empty one, does nothing.
					return null;
				}

				// The attribute is created only when the generic attributes view is open in the
				// active page; that view, not the document tree, is then refreshed.
				IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (activeWorkbenchWindow != null) {
					IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
					if (activePage != null) {
						IViewPart view = activePage
								.findView("com.obbebex.ite.application.GenericAttributesView");
						if (view instanceof GenericAttributesView) {
							createAttribute(shell, element);
							((GenericAttributesView) view).updateTree();
						}
					}
				}

			}
		}
		catch (Exception e) {
			// The checked exceptions from createAttribute (number, URL and date parsing) arrive
			// here, and only their message is shown.
			IStatus status = new Status(IStatus.ERROR, "com.obbebex.ite.application", e.getMessage());
			ErrorDialog.openError(shell, "New Attribute", "Error creating attribute: ", status);
		}
		return null;
	}

	/**
	 * The dialog starts with an empty name and description; on cancel nothing is created. The
	 * attribute is created from type and name first, then gets its description and value.
	 */
	private void createAttribute(final Shell shell, AttributeProvider element) throws NumberFormatException, MalformedURLException, ParseException {
		EditAttributeDialog dlg = new EditAttributeDialog(shell, "New Attribute",
				"", "", true, element);
		if (dlg.open() == Window.OK) {
			Object value = dlg.getValue();
			String description = dlg.getDescriptionStr();
			String name = dlg.getNameStr();
			AttributeType type = dlg.getTypeGeneric();
			Attribute att = element.createAttribute(type, name);
			att.setDescription(description);
			att.setValue(value);
			// Runs after the new attribute exists, so the companions are added beside it on the
			// same provider.
			checkForCompletenessFlag(att, name, type, element);
		}
	}

	/**
	 * Adds the missing sub requirement completeness attributes when the completeness flag attribute is created.
	 */
	private void checkForCompletenessFlag(Attribute att, String name, AttributeType type,
			AttributeProvider element) {
		// Triggers only on this exact name with BOOLEAN type. Each companion is created only if
		// missing, with defaults false, "" and false, so repeated runs neither duplicate
		// companions nor reset their values.
		if (name != null && name.equals("Enable Completeness Flag") && type == AttributeType.BOOLEAN) {
			Attribute attribute = element.getAttribute("Sub Requirement Links Complete");
			if (attribute == null) {
				attribute = element.createAttribute(AttributeType.BOOLEAN, "Sub Requirement Links Complete");
				attribute.setValue(false);
			}
			attribute = element.getAttribute("Sub Requirement Comment");
			if (attribute == null) {
				attribute = element.createAttribute(AttributeType.STRING, "Sub Requirement Comment");
				attribute.setValue("");
			}
			attribute = element.getAttribute("Sub Requirement Complete");
			if (attribute == null) {
				attribute = element.createAttribute(AttributeType.BOOLEAN, "Sub Requirement Complete");
				attribute.setValue(false);
			}
		}
	}
}

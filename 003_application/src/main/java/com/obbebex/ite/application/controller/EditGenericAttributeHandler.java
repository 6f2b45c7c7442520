package com.obbebex.ite.application.controller;

import com.obbebex.ite.application.GenericAttributesView;
import com.obbebex.ite.application.dialog.EditAttributeDialog;
import com.obbebex.ite.application.helper.AttributeWrapper;
import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeProvider;

import java.net.MalformedURLException;
import java.text.ParseException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Edits a generic attribute of an element in the attribute dialog.
 */
public class EditGenericAttributeHandler extends AbstractHandler {

	/**
	 * Edits the attribute selected in the generic attributes view.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Object selected = HandlerUtil.getCurrentStructuredSelection(event).getFirstElement();
		Shell shell = HandlerUtil.getActiveShell(event);
		if (selected instanceof AttributeWrapper) {
			AttributeWrapper wrapper = (AttributeWrapper) selected;
			try {
				editAttribute(wrapper.getProv(), wrapper.getAtt(), shell);
			} catch (Exception e) {
				IStatus status = new Status(IStatus.ERROR, "com.obbebex.ite.application", e.getMessage());
				ErrorDialog.openError(shell, "Edit Attribute", "Error editing attribute: ", status);
			}
			IWorkbenchPart part = HandlerUtil.getActivePart(event);
			if (part instanceof GenericAttributesView) {
				((GenericAttributesView) part).updateTree();
			}
		}
		return null;
	}

	/**
	 * Opens the dialog on the attribute and, when it is confirmed, saves the value on the
	 * provider. Name and description change only for an attribute of the provider's own; an
	 * inherited one keeps them and gets the new value on the provider.
	 * 
	 * @throws ParseException
	 *             , MalformedURLException, NumberFormatException when the value does not fit the
	 *             type
	 */
	public static void editAttribute(AttributeProvider provider, Attribute attribute, Shell shell)
			throws ParseException, MalformedURLException {
		boolean inherited = attribute.getFlag(AttributeFlag.INHERITED);
		EditAttributeDialog dlg = new EditAttributeDialog(shell, "Edit Attribute", attribute.getName(),
				attribute.getDescription(), attribute.getType(), attribute.getValue(), inherited);
		if (dlg.open() == Window.OK) {
			Object value = dlg.getValue();
			if (!inherited) {
				attribute.setName(dlg.getNameStr());
				attribute.setDescription(dlg.getDescriptionStr());
			}
			provider.setAttributeValue(attribute.getName(), value);
		}
	}
}

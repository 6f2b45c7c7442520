package com.obbebex.ite.perspective.requirement;

import com.obbebex.ite.application.helper.ProjectHelper;
import com.obbebex.ite.application.helper.ServiceHelper;
import com.obbebex.ite.common.util.NullSafeHelper;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.document.DocumentText;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListenerStub;
import com.obbebex.ite.model.common.api.event.ItePropertyChangeEvent;
import com.obbebex.ite.model.common.api.event.ObjectCreatedEvent;
import com.obbebex.ite.model.common.api.event.ObjectDeletedEvent;
import com.obbebex.ite.requirement.api.Requirement;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.ui.views.ITEDocumentTreeView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.UIJob;

/**
 * The requirement explorer: the requirement documents of the current project with their chapters,
 * requirements and info texts. The handlers and the attribute and attached file views of the
 * application read their element from this view's selection and double-clicks.
 */
public class RQMTExplorerView extends ITEDocumentTreeView {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.obbebex.ite.perspective.requirement.RQMTExplorerView";

	private IteEventListenerStub eventListener;

	/**
	 * The input is the service, so the tree follows a change of the current project on refresh.
	 */
	class ViewContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			return ((RequirementDocumentService) inputElement).getRequirementDocuments(
					ProjectHelper.getInstance().getCurrentProject()).toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof DocumentChapter) {
				return ((DocumentChapter) parentElement).getChilds().toArray();
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			// A document is a chapter of its own, so it is a root element.
			if (element instanceof DocumentPart && !(element instanceof RequirementDocument)) {
				return ((DocumentPart) element).getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof DocumentChapter && ((DocumentChapter) element).hasChilds();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Document title, chapter number and title, requirement id and short description, info text.
	 */
	class ViewLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			if (element instanceof RequirementDocument) {
				return ((RequirementDocument) element).getTitle();
			} else if (element instanceof DocumentChapter) {
				DocumentChapter chapter = (DocumentChapter) element;
				return chapter.getChapter() + " " + NullSafeHelper.toString(chapter.getTitle());
			} else if (element instanceof Requirement) {
				// The name is the string id, or the number when there is none.
				Requirement requirement = (Requirement) element;
				return requirement.getName() + " " + NullSafeHelper.toString(requirement.getShortDescription());
			} else if (element instanceof DocumentText) {
				return ((DocumentText) element).getText();
			}
			return super.getText(element);
		}
	}

	@Override
	protected void configureViewer(TreeViewer treeViewer) {
		treeViewer.setContentProvider(new ViewContentProvider());
		treeViewer.setLabelProvider(new ViewLabelProvider());

		eventListener = createIteEventListener();
		eventListener.addToEventSource(ServiceHelper.getRequirementDocumentService());

		treeViewer.setInput(ServiceHelper.getRequirementDocumentService());
	}

	/**
	 * Created and deleted elements refresh the whole tree, a property change its element.
	 */
	private IteEventListenerStub createIteEventListener() {
		return new IteEventListenerStub() {

			@Override
			public void handleFilteredEvent(IteEvent event) {
				final Object element;
				if (event instanceof ObjectCreatedEvent || event instanceof ObjectDeletedEvent) {
					element = null;
				} else if (event instanceof ItePropertyChangeEvent) {
					element = event.getSource();
				} else {
					return;
				}

				// Events come from any thread; the viewer is touched on the UI thread only.
				UIJob uiJob = new UIJob("Update UI") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if (getTreeViewer().getControl().isDisposed()) {
							return Status.OK_STATUS;
						}
						refresh(element);
						return Status.OK_STATUS;
					}
				};
				uiJob.schedule();
			}
		};
	}

	@Override
	public void dispose() {
		if (eventListener != null) {
			eventListener.removeFromAllEventSources();
		}
		super.dispose();
	}
}

/*
 * Commits pending changes from the workbench as an Eclipse command handler. execute takes the
 * selection from an active document tree view or from getCurrentSelection, saves all editors and
 * asks for a comment in a CommitDialog. It then commits either the selected items (one whole
 * document, document parts grouped by document, test runs with their parent chapters, validation
 * matrices) or, in commit-all mode, the project's documents and changed matrices through
 * updateAll. Document commits run in forked ProgressMonitorDialogs fed by createProgressCallBack
 * and createCommitConflictCallBack, and every failure lands in one shared MultiStatus shown in a
 * single error dialog at the end.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.helper.commons.helper.SelectionHelper;
import com.obbebex.ite.application.listeners.GlobalStructureChangesCallback;
import com.obbebex.ite.common.util.progress.ProgressCallback;
import com.obbebex.ite.execution.api.TestRun;
import com.obbebex.ite.execution.api.TestRunService;
import com.obbebex.ite.model.common.api.document.CommitConflictCallback;
import com.obbebex.ite.model.common.api.document.Document;
import com.obbebex.ite.model.common.api.document.DocumentChapter;
import com.obbebex.ite.model.common.api.document.DocumentPart;
import com.obbebex.ite.model.common.api.exception.MissingRightException;
import com.obbebex.ite.model.common.api.exception.MultipleRuntimeException;
import com.obbebex.ite.model.common.api.exception.UncommitedLinkTargetException;
import com.obbebex.ite.model.common.api.versioning.Version;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.requirement.api.RequirementDocument;
import com.obbebex.ite.requirement.api.RequirementDocumentService;
import com.obbebex.ite.testcase.api.TestCase;
import com.obbebex.ite.testcase.api.TestCaseDocument;
import com.obbebex.ite.testcase.api.TestCaseService;
import com.obbebex.ite.ui.views.ITEDocumentTreeView;
import com.obbebex.ite.ui.views.ITEEditorView;
import com.obbebex.ite.ui.views.helper.CommitDialog;
import com.obbebex.ite.ui.views.helper.ErrorCodeHelper;
import com.obbebex.ite.validationmatrix.api.ValidationMatrix;
import com.obbebex.ite.validationmatrix.api.ValidationMatrixService;
import com.obbebex.ui.commons.UI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;

/**
 * The Class CoreCommitHelper.
 * 
 */
public class CoreCommitHelper extends AbstractHandler {

	/** Name of the command parameter holding the commit mode. */
	public String PARM_MSG = "commit.msg";

	/** The Constant logger. */
	protected static final Logger logger = LogHelper.getLogger();

	/**
	 * Returns null here. execute, updateAll and commitTestCaseDocs rely on overrides for the shell
	 * used by their dialogs: the registered handler, CommitHandler, gives the event's shell.
	 */
	protected Shell getActiveShell(ExecutionEvent event) { 
		return null; 
	}
	
	/**
	 * Returns null here; CommitHandler gives the event's selection. When no document tree view is
	 * active this is the only source of the selection, and null sends execute into the commit-all
	 * or editor path.
	 */
	protected StructuredSelection getCurrentSelection(ExecutionEvent event) { 
		return null;
	
	}

	/**
	 * Execute.
	 * 
	 * @param event
	 *            the event
	 * @return the object
	 * @throws ExecutionException
	 *             the execution exception
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Fetched once and reused for every progress and message dialog of the selection path,
		// including those shown from worker threads and queued UI runnables.
		final Shell shell = getActiveShell(event);

		// True only for the "All Changes" parameter or an unrecognised value; see checkParameter.
		boolean commitAll = checkParameter(event);

		// Fetched every time but only used when the active part is not a document tree view.
		final StructuredSelection structuredSelection = getCurrentSelection(event);
 
		IWorkbenchPart part = getActivePart(event);
		final StructuredSelection currentSelection;
		// A document tree view's own viewer selection wins over the selection supplied by
		// getCurrentSelection.
		if (part != null && part instanceof ITEDocumentTreeView) {

			ITEDocumentTreeView view = (ITEDocumentTreeView) part;

			currentSelection = (StructuredSelection) view.getTreeViewer().getSelection();

		} else {

			currentSelection = structuredSelection;

		}

		// saveAllEditors(true) asks the user to confirm and returns false on cancel, in which case
		// nothing is committed and execute returns null at once.
		if (UI.getActivePage().saveAllEditors(true)) {

			// The second argument is the status code, not the severity: a MultiStatus starts with
			// OK severity and takes the highest severity of its children, so isOK turns false as
			// soon as any entry is added below.
			final MultiStatus info = new MultiStatus("com.obbebex.ui.commons", IStatus.INFO,
					"Errors during commit.", null);

			final List<Version> elementsToUpdate = new ArrayList<Version>();
			IWorkbenchPart activePart = getActivePart(event);
			
			final CommitDialog dlg;
			// The procedure-link button is offered only to users holding the procedure manager
			// role in the current project.
			boolean showUpdateProcedureLinksButton = ServiceHelper.getProcedureService().hasUserProcedureManagerRole(ProjectHelper.getInsstance().getCurrentProject());
			boolean showIncreaseMajorCheckbox = false;
			// In the requirement explorer view the procedure-link button is hidden and the
			// major-version checkbox is shown instead.
			if (part != null && part.getSite().getId().equals("com.obbebex.ite.perspective.requirement.RQMTExplorerView")) {
				showUpdateProcedureLinksButton = false;
				showIncreaseMajorCheckbox = true;
			}

			// A non-null selection, even an empty one, leads to the dialog path; null leads to the
			// commit-all explorer path or the editor path in the else branch.
			if (currentSelection != null) {
				dlg = new CommitDialog(getActiveShell(event), "Commit Changes",
						"Comment:", "", showIncreaseMajorCheckbox, null, showUpdateProcedureLinksButton);
				
				// Incremented at most once per run, after the whole selection pass succeeds, so
				// the debug line reports 1 or 0, not a per-item count.
				int counter = 0;

				if (dlg.open() == Window.OK) {
					final String comment = dlg.getTextValue();
					final boolean major = dlg.getCheckboxValue();
					final boolean updateTestDefinitionLinks = dlg.getUpdateProcedureLink();
					// In commit-all mode the already confirmed dialog is handed to updateAll so
					// that no second dialog is opened.
					if (!commitAll) {
						Document selectedDocument = null;
						List<DocumentPart> selectedParts = new ArrayList<DocumentPart>();
						List<TestRun> testRuns = new ArrayList<TestRun>();
						List<ValidationMatrix> selectedMatrices = new ArrayList<ValidationMatrix>();

						// Collection stops at the first Document: items before it stay in the
						// lists, items after it are never looked at.
						for (Object o : currentSelection.toArray()) {

							if (o instanceof TestRun) {

								testRuns.add((TestRun) o);

							} else if (o instanceof Document) {

								selectedDocument = (Document) o;
								break;

							} else if (o instanceof DocumentPart) {

								selectedParts.add((DocumentPart) o);

							} else if (o instanceof ValidationMatrix) {
								
								selectedMatrices.add((ValidationMatrix) o);
								
							}
							
						}
						try {
							RequirementDocumentService requirementDocumentService = ServiceHelper.getRequirementDocumentService();
							// False when no Document was selected, since instanceof is false for
							// null; then the collected parts are committed per document instead.
							if (selectedDocument instanceof Document) {
								final Document reqDoc = selectedDocument;

								// run(true, false, ...) forks the runnable off the UI thread,
								// offers no cancel button and returns when the runnable has
								// finished.
								ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
								dialog.run(true, false, new IRunnableWithProgress() {

									private Display display;
									
									{
										// The instance initialiser runs while the runnable is
										// built on the UI thread; inside run, on the forked
										// thread, Display.getCurrent() would return null, so the
										// UI display is kept here for asyncExec.
										display = Display.getCurrent();
									}
									
									@Override
									public void run(final IProgressMonitor monitor) {
										ProgressCallback callback = createProgressCallBack(monitor);
										CommitConflictCallback conflictCallback = createCommitConflictCallBack(
												monitor, shell);
										try {
											if (reqDoc instanceof TestCaseDocument) {
												((TestCaseDocument) reqDoc).commitAllDocumentChanges(comment, major, true, callback,
														conflictCallback, updateTestDefinitionLinks);
											} else if (reqDoc instanceof RequirementDocument) {
												try {
													// First attempt passes false for the dependency
													// flag; if linked targets are still uncommitted, the
													// user is asked on the UI thread and the commit is
													// retried with true.
													requirementDocumentService.commitRequirementDocument(((RequirementDocument)reqDoc), major, false, comment, callback, conflictCallback);
												} catch (UncommitedLinkTargetException e) {
													display.asyncExec(new Runnable() {
														@Override
														public void run() {
															if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), 
																"Commit Dependencies", 
																"This document has uncommitted dependencies which need to be committed first. Do you want to commit the dependent documents?")) {
																try {
																	// The retry runs on the UI thread after run has
																	// moved on, so its failures are shown in their own
																	// dialogs instead of being added to info.
																	requirementDocumentService.commitRequirementDocument(((RequirementDocument)reqDoc), major, true, comment, callback, 
																			conflictCallback);
																} catch (UncommitedLinkTargetException e) {
																	e.printStackTrace();
																	MessageDialog.openError(shell, "Commit Dependencies",
																			getErrorString(reqDoc, e, "Item is not committed."));
																} catch (MissingRightException e) {
																	e.printStackTrace();
																	ErrorCodeHelper.handleException(e, "Commit Changes", shell);
																}
															}
														}
													});
													
												}
											} else {
												reqDoc.commitAllDocumentChanges(comment, major, true, callback,
														conflictCallback);
											}
										} catch (MissingRightException e) {
											// Missing rights are reported straight to the user
											// through ErrorCodeHelper rather than collected in
											// info.
											ErrorCodeHelper.handleException(e, "Commit Changes", shell);
										} catch (UncommitedLinkTargetException e) {
											// Only reached for non-requirement documents; the
											// requirement branch handles this exception itself.
											info.add(new Status(IStatus.INFO,
													"com.obbebex.ui.commons", getErrorString(reqDoc, e,
															"Item is not committed.")));
										} catch (RuntimeException e) {
											e.printStackTrace();
											
											List<RuntimeException> list;
											// A MultipleRuntimeException is flattened so that each
											// inner failure becomes its own entry; the attached
											// exception carries the detail behind the fixed
											// message.
											if (e instanceof MultipleRuntimeException) {
												list = ((MultipleRuntimeException) e).getExceptions();
											} else {
												list = new LinkedList<RuntimeException>();
												list.add(e);
											}
											for (RuntimeException ex : list) {
												info.add(new Status(
														IStatus.INFO,
														"com.obbebex.ui.commons",
														IStatus.INFO,
														"Error during commit: "
																,ex));
											}
										}
										monitor.done();
									}
								});
								elementsToUpdate.add(selectedDocument);

							} else {
								// Groups parts by owning document, keyed by the first index of the
								// document in docs. Example: parts p1 (doc A), p2 (doc B), p3 (doc
								// A) give docs [A, B, A]; indexOf(A) is 0 both times, so key 0
								// holds [p1, p3] and key 1 holds [p2].
								List<Document> docs = new ArrayList<Document>();
								Map<Integer, List<DocumentPart>> docsToParts = new HashMap<Integer, List<DocumentPart>>();
								for (DocumentPart docPart : selectedParts) {
									Document d = docPart.getDocument();
									docs.add(d);
									int docId = docs.indexOf(d);
									if (!docsToParts.containsKey(docId)) {
										docsToParts.put(docId,
												new ArrayList<DocumentPart>());
									}
									List<DocumentPart> list = docsToParts
											.get(docId);
									// A part selected twice is committed only once.
									if (!list.contains(docPart))
										list.add(docPart);
								}
								// Each document gets its own progress dialog and commit call with
								// only its selected parts.
								for (Integer aDocumentId : docsToParts.keySet()) {
									final List<DocumentPart> parts = docsToParts
											.get(aDocumentId);
									final Document doc = docs
											.get(aDocumentId);

									ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
									dialog.run(true, false, new IRunnableWithProgress() {

										@Override
										public void run(IProgressMonitor monitor) {
											ProgressCallback progressCallback = createProgressCallBack(monitor);
											CommitConflictCallback conflictCallback = createCommitConflictCallBack(
													monitor, shell);
											try {
												if (doc instanceof TestCaseDocument) {
													((TestCaseDocument) doc).commitSomeDocumentChanges(
															parts, comment, major, progressCallback, conflictCallback, updateTestDefinitionLinks);
												} else {
													doc.commitSomeDocumentChanges(parts, comment, major,
															progressCallback, conflictCallback);
												}
											} catch (MissingRightException e) {
												ErrorCodeHelper.handleException(e, "Commit Document", shell);
											} catch (UncommitedLinkTargetException e) {
												reportUnCommitedLinkTarget(info, doc, e);
											} catch (RuntimeException e) {
												e.printStackTrace();
												
												// An uncommitted link target may arrive wrapped in a
												// RuntimeException, alone or inside each entry of a
												// MultipleRuntimeException; these are unwrapped and
												// reported with the document's name.
												if (e.getCause() instanceof UncommitedLinkTargetException) {
													reportUnCommitedLinkTarget(info, doc, (UncommitedLinkTargetException) e.getCause());
												} else {
													List<RuntimeException> list;
													if (e instanceof MultipleRuntimeException) {
														list = ((MultipleRuntimeException) e).getExceptions();
													} else {
														list = new LinkedList<RuntimeException>();
														list.add(e);
													}
													for (RuntimeException ex : list) {
														if (ex.getCause() instanceof UncommitedLinkTargetException) {
															reportUnCommitedLinkTarget(info, doc, (UncommitedLinkTargetException) ex.getCause());
														} else {
															info.add(new Status(
																	IStatus.INFO,
																	"com.obbebex.ui.commons",
																	ex.getMessage()));
														}
													}
												}
											}
											monitor.done();
										}
									});
								}
							}
							// Test runs and matrices are committed after the document commits, on
							// the calling thread, whichever of the two branches ran above.
							handleTestRuns(testRuns, comment, major, info,
									shell, updateTestDefinitionLinks);
							handleVxVMatrices(selectedMatrices, comment, major, info,
									shell, elementsToUpdate, updateTestDefinitionLinks);
							counter++;
							
						} catch (Exception e) {
							info.add(new Status(IStatus.INFO,
									"com.obbebex.ui.commons",IStatus.INFO, e
											.getMessage(), e));
						}
					} else {
						updateAll(event, dlg, info);
					}
					// The refresh runs whenever the dialog was confirmed, whatever the outcome of
					// the commits.
					ServiceHelper.getRefreshService().doRefresh(false, false);
				}
				logger.debug("Committed " + counter + " elements.");
			} else {
				activePart = getActivePart(event);
				// Without a selection, commit-all in the requirement explorer view goes to
				// updateAll with no dialog, so updateAll opens its own.
				if (commitAll && activePart != null
						&& activePart.getSite().getId().equals("com.obbebex.ite.perspective.requirement.RQMTExplorerView")) {
					
					updateAll(event, null, info);

				} else {

					// Otherwise only the requirement editor is handled: its input element is
					// committed on its own when it is a Version.
					if (activePart != null
							&& activePart.getSite().getId().equals("com.obbebex.ite.perspective.requirement.RQMTEditor")) {
						ITEEditorView v = (ITEEditorView) activePart;
						Object inputElem = v.getCurrentInputElement();
						if (inputElem != null && inputElem instanceof Version) {
							CommitDialog d = new CommitDialog(getActiveShell(event), "Commit Changes",
									"Comment: ", "", null, false);
							if (d.open() == Window.OK) {
								String comment = d.getTextValue();
								boolean major = d.getCheckboxValue();
								try {
									((Version) inputElem).commitChanges(comment,
											major);
									elementsToUpdate
											.add((DocumentPart) inputElem);
								} catch (Exception e) {
									info.add(new Status(IStatus.INFO,
											"com.obbebex.ui.commons",IStatus.INFO,
											getErrorString((Version) inputElem, e,
													null), e));
								}
							}
						}
					}
				}
			}
			// shell comes from getActiveShell, which CommitHandler overrides with the event's shell.
			if (!info.isOK()) {
				// syncExec runs the error dialog on the shell's UI thread; called from that
				// thread, SWT runs it at once.
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						try {
							ErrorDialog.openError(shell, "Commit Changes",
									"The following error(s) occured", info);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}

		}

		return null;
	}

	/**
	 * Activates the given part in the active page of the event's workbench window.
	 */
	protected void activatePart(IWorkbenchPart activePart, ExecutionEvent event){
		getActiveWorkbenchWindow(event).getActivePage().activate(activePart);
	}
	
	/**
	 * Looks the view up by id in the active window's active page; findView gives null when no such
	 * view is open.
	 */
	protected IWorkbenchPart getPart(String id){
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(id);
	}
	
	protected IWorkbenchPart getActivePart(ExecutionEvent event){
		return HandlerUtil.getActivePart(event);
	}
	
	/**
	 * Collects the test case's uncommitted parent chapters, nearest first, and commits them
	 * together with the test case in one call; this happens only when the test case itself has
	 * uncommitted changes.
	 */
	private void checkParents(TestRun tRun, String commitComment, Boolean major,
			MultiStatus info, Shell shell, boolean updateTestDefinitionLinks) {
		
		TestCase testCase = tRun.getTestCase();
		List<DocumentPart> parts = new ArrayList<DocumentPart>();
		
		checkParents(testCase, parts);
		
		if (testCase.hasUncommitedChanges()) {
			try {
				parts.add(testCase);
				commitSomeChanges(shell, parts, commitComment, major, testCase.getDocument(), info, updateTestDefinitionLinks);
			} catch (Exception e) {
				info.add(new Status(IStatus.INFO,
						"com.obbebex.ui.commons", getErrorString(tRun, e,
								null)));
			}

		}
		
		
	}

	/**
	 * For each run, commits its parents and test case first and then the run itself; a failure for
	 * one run is recorded and the loop goes on with the next.
	 */
	protected void handleTestRuns(List<TestRun> testRuns, String comment,
			boolean major, MultiStatus info, Shell shell, boolean updateTestDefinitionLinks) {
		if (testRuns != null && !testRuns.isEmpty()) {
			for (TestRun tr : testRuns) {
				try {
					checkParents(tr, comment, major, info, shell, updateTestDefinitionLinks);
					tr.commitChanges(comment);
				} catch (RuntimeException e) {
					e.printStackTrace();

					List<RuntimeException> list;
					if (e instanceof MultipleRuntimeException) {
						list = ((MultipleRuntimeException) e).getExceptions();
					} else {
						list = new LinkedList<RuntimeException>();
						list.add(e);
					}
					// When a MultipleRuntimeException gives no list, its own message is recorded
					// instead.
					if (list != null) {
						for (RuntimeException ex : list) {
							info.add(new Status(IStatus.INFO,
									"com.obbebex.ui.commons",ex.getMessage()));
						}
					} else {
						info.add(new Status(IStatus.INFO,
								"com.obbebex.ui.commons",e.getMessage()));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					info.add(new Status(IStatus.INFO,
							"com.obbebex.ui.commons",getErrorString(tr, e1, null)));
				}
			}
		}
	}
	
	/**
	 * Commits each selected matrix with the shared comment and major flag; a matrix goes into
	 * elementsToUpdate only when its commit returns normally.
	 */
	protected void handleVxVMatrices(List<ValidationMatrix> matrices, String comment,
			boolean major, MultiStatus info, Shell shell, List<Version> elementsToUpdate, boolean updateTestDefinitionLinks) {
		if (matrices != null && !matrices.isEmpty()) {
			for (ValidationMatrix matrix : matrices) {
				try {
					matrix.commitChanges(comment, major);
					elementsToUpdate.add(matrix);
				} catch (RuntimeException e) {
					e.printStackTrace();

					List<RuntimeException> list;
					if (e instanceof MultipleRuntimeException) {
						list = ((MultipleRuntimeException) e).getExceptions();
					} else {
						list = new LinkedList<RuntimeException>();
						list.add(e);
					}
					if (list != null) {
						for (RuntimeException ex : list) {
							info.add(new Status(IStatus.INFO,
									"com.obbebex.ui.commons",ex.getMessage()));
						}
					} else {
						info.add(new Status(IStatus.INFO,
								"com.obbebex.ui.commons",e.getMessage()));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					info.add(new Status(IStatus.INFO,
							"com.obbebex.ui.commons",getErrorString(matrix, e1, null)));
				}
			}
		}
	}

	/**
	 * Check parameter.
	 * 
	 * @param event
	 *            the event
	 * @return true, if successful
	 */
	protected boolean checkParameter(ExecutionEvent event) {
		// check Parameter
		String msg = event.getParameter(PARM_MSG);

		// Starts true, so a parameter value other than the two known texts also means commit-all;
		// only null or "All Changes for selected elements" give false.
		boolean commitAll = true;
		if (msg == null) {
			commitAll = false;
		} else if (msg.equals("All Changes")) {
			commitAll = true;
		} else if (msg.equals("All Changes for selected elements")) {
			commitAll = false;
		}
		return commitAll;
	}

	/**
	 * Creates the commit conflict call back.
	 * 
	 * @param monitor
	 *            the monitor
	 * @return the commit conflict callback
	 */
	protected CommitConflictCallback createCommitConflictCallBack(
			IProgressMonitor monitor, Shell shell) {
		// The monitor is not used; conflicts are handled by a callback built on the given shell.
		GlobalStructureChangesCallback callBack = new GlobalStructureChangesCallback(
				shell);
		return callBack;
	}

	/**
	 * Last count seen by a progress callback, shared by every callback this class creates; it is
	 * reset whenever a callback sees a count of 0.
	 */
	static int last = 0;

	/**
	 * Creates the progress call back.
	 * 
	 * @param monitor
	 *            the monitor
	 * @return the progress callback
	 */
	public ProgressCallback createProgressCallBack(final IProgressMonitor monitor) {
		ProgressCallback callback = new ProgressCallback() {

			@Override
			public void updateProgress(String title, int currentCount,
					int maximumCount) {
				// A count of 0 starts the task with the reported maximum and resets last; the task
				// title is fixed and the title argument is not used.
				if (currentCount == 0) {
					last = 0;
					monitor.beginTask("Committing changes...", maximumCount);
				}
				// Reports the step since the last call, at least 1. Example with maximum 10 and
				// counts 0, 3, 3, 7: beginTask(10), then worked(1), worked(3), worked(1) for the
				// zero step, worked(4).
				int i = currentCount - last;
				last = currentCount;
				monitor.worked(i < 1 ? 1 : i);
			}
		};
		return callback;
	}

	/**
	 * Builds a message from the exception, the optional text and the item's containing elements,
	 * walking from a test run up to its test case, a chapter parent and the chapter's document;
	 * for a null item it gives only "Item is null.".
	 */
	protected String getErrorString(Version v, Exception e, String optMessage) {
		StringBuilder sb = new StringBuilder();

		if (v != null) {
			if (e != null)
				sb.append("Exception occurred while committing: "
						+ e.getMessage());
			if (optMessage != null)
				sb.append(" - " + optMessage);

			// try to find enclosing Documentpart, if any.
			if (v instanceof TestRun) {
				TestRun tr = (TestRun) v;
				sb.append(" - Testrun: " + tr.getName());
				// Each step replaces v with the enclosing element, so one call can append Testrun,
				// Testcase, Chapter and Document in that order.
				v = tr.getTestCase();
			}
			if (v instanceof TestCase) {
				TestCase tc = (TestCase) v;
				sb.append(" - Testcase: " + tc.getName() + ", ID: "
						+ tc.getTestDefinition().getTestDefinitionId());
				v = tc.getParent();
			}
			if (v instanceof DocumentChapter) {
				DocumentChapter dc = (DocumentChapter) v;
				sb.append(" - Chapter: " + dc.getName());
				v = dc.getDocument();
			}
			if (v instanceof Document) {
				Document d = (Document) v;
				sb.append(" - Document: " + d.getName());
			}
		} else {
			sb.append("Item is null.");
		}

		return sb.toString();
	}

	/**
	 * Passes the object that SelectionHelper takes from the selection to the view's select, but
	 * only when it is a Version and the view is given.
	 */
	protected void setSelection(StructuredSelection structuredSelection,
			ITEDocumentTreeView activePart) {
		if (structuredSelection != null) {

			Object obj = SelectionHelper.getSelectedObject(structuredSelection);

			if (activePart != null && obj instanceof Version) {
				// fire selection
				activePart.select((Version) obj);
			}
		}
	}

	/**
	 * Same commit as the per-document runnable in execute, but an uncommitted link target is
	 * recorded with the exception attached, and causes of runtime failures are not unwrapped.
	 * Exceptions from the dialog itself go to the caller.
	 */
	protected void commitSomeChanges(final Shell shell, final List<DocumentPart> parts,
			final String comment, final boolean major, final Document doc,
			final MultiStatus info, final boolean updateTestDefinitionLinks) throws InvocationTargetException,
			InterruptedException {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		dialog.run(true, false, new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) {
				ProgressCallback progressCallback = createProgressCallBack(monitor);
				CommitConflictCallback conflictCallback = createCommitConflictCallBack(
						monitor, shell);
				try {
					if (doc instanceof TestCaseDocument) {
						((TestCaseDocument) doc).commitSomeDocumentChanges(
								parts, comment, major, progressCallback, conflictCallback, updateTestDefinitionLinks);
					} else {
						doc.commitSomeDocumentChanges(parts, comment, major,
								progressCallback, conflictCallback);
					}
				} catch (MissingRightException e) {
					ErrorCodeHelper.handleException(e, "Commit Document", shell);
				} catch (UncommitedLinkTargetException e) {
					info.add(new Status(IStatus.INFO,
							"com.obbebex.ui.commons",IStatus.INFO, getErrorString(doc, e,
									"Item is not committed!"), e));
				} catch (RuntimeException e) {
					e.printStackTrace();
					
					List<RuntimeException> list;
					if (e instanceof MultipleRuntimeException) {
						list = ((MultipleRuntimeException) e).getExceptions();
					} else {
						list = new LinkedList<RuntimeException>();
						list.add(e);
					}
					if (list != null) {
						for (RuntimeException ex : list) {
							info.add(new Status(IStatus.INFO,
									"com.obbebex.ui.commons",
									ex.getMessage()));
						}
					}
				}
				monitor.done();
			}
		});

	}

	/**
	 * Collects the parent chapters of the given part that have uncommitted changes.
	 * 
	 * @param docPart
	 * @param parts
	 */
	protected void checkParents(DocumentPart docPart,
			List<DocumentPart> parts) {
		// Walks up the whole parent chain and adds every chapter with uncommitted changes, nearest
		// parent first; chapters without changes are skipped but the walk goes on past them.
		DocumentChapter parent = docPart.getParent();
		while (parent != null) {
			if (parent.hasUncommitedChanges()) {
				parts.add(parent);
			}
			parent = parent.getParent();
		}
	}

	/**
	 * Recursion happens before the commit, so the topmost changed ancestor is committed first and
	 * the direct parent last; a failure is recorded and the chapters below are still tried.
	 */
	protected void checkParents(DocumentPart docPart,
			String commitComment, Boolean major, MultiStatus info) {
		DocumentChapter parent = docPart.getParent();
		if(parent != null){
			checkParents(parent, commitComment, major, info);
			if (parent.hasUncommitedChanges()) {
				try {
					parent.commitChanges(commitComment, major);
				} catch (Exception e) {
					info.add(new Status(IStatus.INFO,
							"com.obbebex.ui.commons", getErrorString(docPart, e,
									null)));
				}
			}				
		}
	}

	/**
	 * Acts only in the requirement explorer, the requirement-based test data explorer or the test
	 * data explorer; in any other part, or without one, nothing is committed.
	 */
	protected void updateAll(ExecutionEvent event, CommitDialog dlg, final MultiStatus info) {
		IWorkbenchPart activePart = getActivePart(event);
		if (activePart != null && 
				(activePart.getSite().getId().equals("com.obbebex.ite.perspective.requirement.RQMTExplorerView") 
				|| activePart.getSite().getId().equals("com.obbebex.ite.perspective.requirement.RQMTBasedTestDataExplorerView"))) {
			final Project project = ProjectHelper.getInsstance().getCurrentProject();
			final RequirementDocumentService requirementDocumentService = ServiceHelper.getRequirementDocumentService();
			ValidationMatrixService vms = ServiceHelper.getValidationMatrixService();
			
			// Matrices are fetched before the dialog is shown, so the list is built even when the
			// user cancels.
			final List<? extends ValidationMatrix> matrices = vms.getValidationMatrixes(project);
			String comment;
			boolean major;
			// With no dialog from execute a fresh one is opened here; a dialog passed in was
			// already confirmed, so its values are read directly.
			if (dlg == null) {
				dlg = new CommitDialog(getActiveShell(event), "Commit changes",
					"Comment: ", "", null, false);
				if (dlg.open() == Window.OK) {
					comment = dlg.getTextValue();
					major = dlg.getCheckboxValue();
				} else {
					comment = null;
					major = false;
				}
			} else {
				comment = dlg.getTextValue();
				major = dlg.getCheckboxValue();
			}
			
			final String commitComment = comment;
			
			// For a dialog passed in from execute the return code is already OK; only a freshly
			// opened dialog can be cancelled here.
			if (dlg.getReturnCode() == Window.OK) {
				// Progress
				try {
					final Shell shell = getActiveShell(event);
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
					dialog.run(true, false, new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor){
							ProgressCallback callback = createProgressCallBack(monitor);
							CommitConflictCallback conflictCallback = createCommitConflictCallBack(
									monitor, shell);
							try {
								// Commits every requirement document of the current project in one
								// call, in one progress dialog.
								requirementDocumentService.commitAllDocuments(project, commitComment, major, callback, conflictCallback);
							}  catch (UncommitedLinkTargetException e) {
								info.add(new Status(IStatus.INFO,
										"com.obbebex.ui.commons", e.getMessage()));
							} catch (RuntimeException e) {
								e.printStackTrace();
								
								List<RuntimeException> list;
								if (e instanceof MultipleRuntimeException) {
									list = ((MultipleRuntimeException) e).getExceptions();
								} else {
									list = new LinkedList<RuntimeException>();
									list.add(e);
								}
								for (RuntimeException ex : list) {
									info.add(new Status(IStatus.INFO,
											"com.obbebex.ui.commons",ex.getMessage()));
								}
							} catch (Exception e){
								e.printStackTrace();
								info.add(new Status(IStatus.INFO,
										"com.obbebex.ui.commons",
										e.getMessage()));
							}

							monitor.done();
						}
					});
			
				} catch(Exception e){
					info.add(new Status(IStatus.INFO,
							"com.obbebex.ui.commons", e.getMessage()));
				}
				
				// Each matrix with uncommitted changes gets its own progress dialog; one failing
				// matrix does not stop the others.
				for(final ValidationMatrix matrix : matrices) {
					if(matrix.hasUncommitedChanges()) {
						try {
							final Shell shell = getActiveShell(event);
							ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
							dialog.run(true, false, new IRunnableWithProgress() {

								@Override
								public void run(IProgressMonitor monitor){
									try {
										matrix.commitChanges(commitComment, major);
									} catch (UncommitedLinkTargetException e) {
										info.add(new Status(IStatus.INFO,
												"com.obbebex.ui.commons", IStatus.INFO,
												getErrorString(matrix, e, "Uncommitted link target."), e));
									} catch (RuntimeException e) {
										e.printStackTrace();
										
										List<RuntimeException> list;
										if (e instanceof MultipleRuntimeException) {
											list = ((MultipleRuntimeException) e).getExceptions();
										} else {
											list = new LinkedList<RuntimeException>();
											list.add(e);
										}
										for (RuntimeException ex : list) {
											info.add(new Status(IStatus.INFO,
													"com.obbebex.ui.commons",ex.getMessage()));
										}
									} catch (Exception e){
										e.printStackTrace();
										info.add(new Status(IStatus.INFO,
												"com.obbebex.ui.commons",
												getErrorString(matrix, e, null)));
									}
									monitor.done();
								}
							});
						}catch (Exception e){
							info.add(new Status(IStatus.INFO,
									"com.obbebex.ui.commons", getErrorString(matrix, e, null)));
						}
					}
				}
				
				IWorkbenchWindow window = getActiveWorkbenchWindow(event);
				// Test case documents are committed too only when the active perspective is the
				// test case perspective.
				if (window != null && window.getActivePage().getPerspective().getId()
						.equals("com.obbebex.ite.perspective.testcase.Perspective")) {
				commitTestCaseDocs(dlg, info, event);
				}
			}
		} else if (activePart != null
				&& activePart.getSite().getId().equals("com.obbebex.ite.perspective.testcase.TestDataExplorerView")) {
			// In the test data explorer only test case documents are committed, with the given
			// dialog or, when it is null, a new one.
			commitTestCaseDocs(dlg, info, event);
		}
	}
	
	protected IWorkbenchWindow  getActiveWorkbenchWindow(ExecutionEvent event){
		return HandlerUtil.getActiveWorkbenchWindow(event);
	}

	/**
	 * Commits every test case document of the current project, each in its own progress dialog,
	 * and then the test runs of all its test cases.
	 */
	protected void commitTestCaseDocs(CommitDialog dlg,
			final MultiStatus info, ExecutionEvent event) {
		final Project project = ProjectHelper.getInsstance().getCurrentProject();
		final TestCaseService testCaseDocumentService = ServiceHelper.getTestCaseService();
		List<? extends TestCaseDocument> docs = testCaseDocumentService.getTestCaseDocuments(project);
		final TestRunService testRunService = ServiceHelper.getTestRunService();

		String comment;
		boolean major;
		boolean updateTDLinks;

		// major takes the checkbox value and updateTDLinks the procedure-link choice, in both branches.
		if (dlg == null) {
			dlg = new CommitDialog(getActiveShell(event), "Commit changes",
					"Comment: ", "", null, true);
			if (dlg.open() == Window.OK) {
				comment = dlg.getTextValue();
				major = dlg.getCheckboxValue();
				updateTDLinks = dlg.getUpdateProcedureLink();
			} else {
				comment = null;
				major = false;
				updateTDLinks = false;
			}
		} else {
			comment = dlg.getTextValue();
			major = dlg.getCheckboxValue();
			updateTDLinks = dlg.getUpdateProcedureLink();
		}

		final String commitComment = comment;
		final boolean updateTestDefinitionLinks = updateTDLinks;

		// A cancelled dialog commits nothing; failures for one document are recorded and the loop
		// continues with the next.
		if (dlg.getReturnCode() == Window.OK) {
			for (final TestCaseDocument doc : docs) {
				try {
					final Shell shell = getActiveShell(event);
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
					dialog.run(true, false, new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor){
							ProgressCallback callback = createProgressCallBack(monitor);
							CommitConflictCallback conflictCallback = createCommitConflictCallBack(
									monitor, shell);
							try {
								doc.commitAllDocumentChanges(commitComment, major, callback,
										conflictCallback, updateTestDefinitionLinks);
								// Test cases are gathered through every test definition id of the
								// document, then each of their runs is committed with the same
								// comment and major flag; an exception here ends the work for this
								// document.
								if (testRunService != null) {
									List<TestCase> testCases = new ArrayList<TestCase>();
									List<Integer> testDefinitionIds = doc.getTestDefinitionIds();
									if (testDefinitionIds != null) {
										for (Integer i : testDefinitionIds) {
											List<? extends TestCase> tcs = doc.getTestCases(i);
											if (tcs != null) {
												testCases.addAll(tcs);
											}
										}
									}
									for (TestCase tc : testCases) {
										List<? extends TestRun> testRuns = testRunService
												.getTestRuns(tc);
										if (testRuns != null) {
											for(TestRun tr : testRuns){
												tr.commitChanges(commitComment, major);
											}
										}
									}
								}
							}  catch (UncommitedLinkTargetException e) {
								e.printStackTrace();
								info.add(new Status(IStatus.INFO, "com.obbebex.ui.commons",
										"The test case was not committed. Check all linked requirements and ensure that they are committed.", e));
							} catch (RuntimeException e) {
								e.printStackTrace();
								
								List<RuntimeException> list;
								if (e instanceof MultipleRuntimeException) {
									list = ((MultipleRuntimeException) e).getExceptions();
								} else {
									list = new LinkedList<RuntimeException>();
									list.add(e);
								}
								for (RuntimeException ex : list) {
									info.add(new Status(IStatus.INFO,
											"com.obbebex.ui.commons",ex.getMessage()));
								}
							} catch (Exception e){
								e.printStackTrace();
								info.add(new Status(IStatus.INFO,
										"com.obbebex.ui.commons", e.getMessage()));
							}
							monitor.done();
						}
					});
				}catch (Exception e){
					info.add(new Status(IStatus.INFO,
							"com.obbebex.ui.commons", getErrorString(doc, e, null)));
				}
			}
		}
	}
	
	/**
	 * Records the document's error text with the "Item is not committed!" suffix as an INFO entry
	 * in info.
	 */
	private void reportUnCommitedLinkTarget(final MultiStatus info, final Document doc, UncommitedLinkTargetException e) {
		info.add(new Status(IStatus.INFO,
				"com.obbebex.ui.commons", getErrorString(doc, e, "Item is not committed!")));
	}

}

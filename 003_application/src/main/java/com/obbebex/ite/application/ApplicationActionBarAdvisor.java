package com.obbebex.ite.application;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of the actions added to a workbench
 * window. Each window will be populated with new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions - important to allocate these only in makeActions, and then use them
	// in the fill methods.  This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.
	private ActionFactory.IWorkbenchAction exitAction;
	private ActionFactory.IWorkbenchAction aboutAction;
	private OpenViewAction openViewAction;
	private Action messagePopupAction;
	private ActionFactory.IWorkbenchAction helpAction;
	private ActionFactory.IWorkbenchAction helpSearchAction;
	private ActionFactory.IWorkbenchAction preferencesAction;
	private IContributionItem viewsAction;
	private ActionFactory.IWorkbenchAction dynamicHelp;


	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(final IWorkbenchWindow window) {
		// Creates the actions and registers them.
		// Registering is needed to ensure that key bindings work.
		// Registering also provides automatic disposal of the actions when
		// the window is closed.
		
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
		
	
		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);

		openViewAction = new OpenViewAction(window, "Open Another Message View",
				"com.obbebex.ite.perspective.requirement.views.View");

		messagePopupAction = new SelectProjectAction("Select Project", window);
		register(messagePopupAction);
		
		helpAction = ActionFactory.HELP_CONTENTS.create(window);
		register(helpAction);
		
		helpSearchAction = ActionFactory.HELP_SEARCH.create(window);
		register(helpSearchAction);
		
		// Save is registered only so that its key binding works, and it is added to no menu.
		register(ActionFactory.SAVE.create(window));
		
		//preferences
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);
		
		// VIEWS_SHORTLIST yields a contribution item, not an action, so it is not passed to
		// register.
		viewsAction = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
		
		//dynamic help
		dynamicHelp = ActionFactory.DYNAMIC_HELP.create(window);
		register(dynamicHelp);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		// "help" and "window" equal IWorkbenchActionConstants.M_HELP and M_WINDOW, so
		// contributions aimed at those standard menus land in these managers.
		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		MenuManager helpMenu = new MenuManager("&Help", "help");
		MenuManager windowMenu = new MenuManager("&Window", "window");

		// File menu
		menuBar.add(fileMenu);
		fileMenu.add(new Separator());
		fileMenu.add(messagePopupAction);
		fileMenu.add(new Separator());
		// Exit stays last in the File menu, after project selection.
		fileMenu.add(exitAction);
		 
		//Window menu
		menuBar.add(windowMenu);
		windowMenu.add(new Separator());
		//add show view menu 
		MenuManager viewsMenu = new MenuManager("Show Views","openViews");
		viewsMenu.add(viewsAction);
		windowMenu.add(viewsMenu);
		
		windowMenu.add(new Separator());
		windowMenu.add(preferencesAction);
		
		// Help menu
		helpMenu.add(aboutAction);
		helpMenu.add(new Separator());
		menuBar.add(helpMenu);
		helpMenu.add(helpAction);
		helpMenu.add(helpSearchAction);
		helpMenu.add(dynamicHelp);
		helpMenu.add(new Separator());
		
		// These MB_ADDITIONS markers let other plug-ins add items at the end of the Help menu and
		// the menu bar.
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
	
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
		// This is the only toolbar, with id "main", and it holds just the project selection
		// action.
		IToolBarManager toolbar = new ToolBarManager(SWT.RIGHT | SWT.FLAT);
		coolBar.add(new ToolBarContributionItem(toolbar, "main"));
		toolbar.add(messagePopupAction);
	}
}

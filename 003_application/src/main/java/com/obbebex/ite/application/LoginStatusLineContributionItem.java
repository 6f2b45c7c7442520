/*
 * Builds a status-line control that shows a user icon and the login name of the current user, with
 * a tooltip giving the display name and the groups. The user service is looked up again each time
 * the control is created, and nothing but the empty composite is shown when the current project is
 * stored locally. Because isDynamic returns true, the workbench may call createControl more than
 * once, and each call reads the current user anew.
 */
package com.obbebex.ite.application;

import com.obbebex.ite.application.helper.ProjectHelper;
import com.obbebex.ite.common.util.BundleContextHelper;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectPersistence;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.model.user.api.UserGroup;
import com.obbebex.ite.model.user.api.UserService;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Status line contribution item for showing the user name of the current login
 *
 */
public class LoginStatusLineContributionItem extends WorkbenchWindowControlContribution {
    /**
     * Set by initServices at the start of every createControl, so it holds whatever service the
     * bundle context returned at that moment.
     */
    private UserService userService;

    @Override
    protected Control createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.LEFT);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        layout.numColumns = 2;
        comp.setLayout(layout);
        initServices();
        
        Project project = ProjectHelper.getInsstance().getCurrentProject();

        // Local projects have no server login, so the item stays an empty two-column composite.
        if (project != null && project.getPersistence() == ProjectPersistence.LOCAL) {
        	return comp;
        }
        
        // Any failure while reading the user or building the labels is printed, and the composite
        // is still returned, possibly without labels.
        try {
            User user = userService.getCurrentUser();
            String userName = user.getUserName();
            String displayName = user.getName();

            List<? extends UserGroup> groups = userService.getCurrentUserGroups();

            /**
             * Construct Tool tip.
             */
            StringBuffer userBuffer = new StringBuffer();
            userBuffer.append(("Current user logged in: " + displayName));
            userBuffer.append(" | Groups:");
            // Each group description is followed by " |" except the last; descriptions "Dev" and
            // "QA" with display name "X" give "Current user logged in: X | Groups: Dev | QA".
            if(groups != null) {
                int max = groups.size();
                for(int i = 0; i < max; i++) {
                    userBuffer.append(" " + groups.get(i).getDescription() + ((i < (max - 1)) ? " |" : ""));
                }
            }

            final String loginStatus = userBuffer.toString();

            final Label ccCtrl = new Label(comp, SWT.LEFT | SWT.SHADOW_OUT);
            Image img = Activator.getMyPluginImgReg().get("businessman.gif");
            ccCtrl.setImage(img);
            ccCtrl.setToolTipText(loginStatus);

            Label userLabel = new Label(comp, SWT.LEFT | SWT.SHADOW_OUT);
            // The label shows the login name, while the tooltip uses the display name.
            userLabel.setText(userName);
            userLabel.setToolTipText(loginStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return comp;
    }

    private void initServices() {
        userService = BundleContextHelper.lookupService(Activator.getDefault().getBundle().getBundleContext(), UserService.class);
    }

    @Override
    public boolean isDynamic() {
        return true;
    }
}

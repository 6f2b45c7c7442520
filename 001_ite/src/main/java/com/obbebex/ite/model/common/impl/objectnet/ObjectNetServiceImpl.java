/*
 * Gives each project its own object net, created when the project opens or when a link event
 * arrives for a project not yet seen, and dropped when the project closes. Open and close arrive
 * through a listener registered on the injected project service that watches the "open" property,
 * while link events are passed on to the project's net.
 */
package com.obbebex.ite.model.common.impl.objectnet;

import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventListenerStub;
import com.obbebex.ite.model.common.api.event.ItePropertyChangeEvent;
import com.obbebex.ite.model.common.api.objectnet.ObjectNet;
import com.obbebex.ite.model.common.api.objectnet.ObjectNetEvent;
import com.obbebex.ite.model.common.api.objectnet.ObjectNetService;
import com.obbebex.ite.model.project.api.Project;
import com.obbebex.ite.model.project.api.ProjectService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.ComponentContext;

public class ObjectNetServiceImpl implements ObjectNetService {

    private ProjectListener projectListener;

    /**
     * A concurrent map lets lookups run without a lock; creating a net still locks, see
     * projectEvent.
     */
    private final Map<Project, ObjectNetImpl> netsByProject = new ConcurrentHashMap<Project, ObjectNetImpl>(3, 0.75f, 8);

    /**
     * Gets the object net.
     * 
     * @param project
     *            the project
     * 
     * @return the object net
     */
    @Override
    public ObjectNet getObjectNet(final Project project) {
        // Null when the project has no net: never opened or linked, or already closed.
        return netsByProject.get(project);
    }

    /**
     * Handle event.
     * 
     * @param event
     *            the event
     */
    @Override
    public void handleEvent(ObjectNetEvent event) {
        final Project project = event.getProject();
        // An event for an unseen project creates its net on the spot, so an event arriving before
        // the open notification is still recorded.
        ObjectNetImpl objectNet = netsByProject.get(project);
        if (objectNet == null) {
            objectNet = projectEvent(project, true);
        }
        objectNet.handleEvent(event);
    }

    /**
     * Project event.
     * 
     * @param project
     *            the project
     * @param opened
     *            the opened
     * 
     * @return the object net impl
     */
    ObjectNetImpl projectEvent(final Project project, final boolean opened) {
        if (opened) {
            // The get and the put are separate calls, so the lock stops two openers of one project
            // from each creating a net and one replacing the other.
            synchronized (netsByProject) {
                ObjectNetImpl objectNet = netsByProject.get(project);
                if (objectNet == null) {
                    objectNet = new ObjectNetImpl();
                    netsByProject.put(project, objectNet);
                }
                return objectNet;
            }
        } else {
            // Closing removes the net and returns it, or null if none existed; a later event for
            // the project would create a fresh, empty net.
            return netsByProject.remove(project);
        }
    }

    /**
     * Activate method managed by OSGi.
     * 
     * @param context
     *            the context
     */
    protected void activate(ComponentContext context) {
    }

    /**
     * Deactivate method managed by OSGi.
     * 
     * @param context
     *            the context
     */
    protected void deactivate(ComponentContext context) {
    }

    // Inject project service
    protected void setProjectService(ProjectService projectService) {
        // The listener reference is kept so that unsetProjectService removes the same instance
        // that was added.
        this.projectListener = new ProjectListener();
        projectService.addEventListener(this.projectListener);
    }

    protected void unsetProjectService(ProjectService projectService) {
        projectService.removeEventListener(this.projectListener);
        this.projectListener = null;
    }

    private class ProjectListener extends IteEventListenerStub {
        /**
         * {@inheritDoc}
         */
        @Override
        public void handleFilteredEvent(final IteEvent evt) {
            if (evt instanceof ItePropertyChangeEvent) {
                final ItePropertyChangeEvent pce = (ItePropertyChangeEvent) evt;
                if ("open".equals(pce.getPropertyName())) {
                    // The source is cast to Project and the new value to Boolean: true opens the
                    // project's net, false drops it.
                    projectEvent((Project) pce.getSource(), (Boolean) pce.getPropertyValue());
                }
            }

        }
    }
}

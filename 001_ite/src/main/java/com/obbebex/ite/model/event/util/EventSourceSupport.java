/*
 * Lets a model register listeners and send events to them, either at once or buffered. fireEvent
 * drops events while disabled, queues them while collecting is on, and otherwise calls each
 * listener from a snapshot of the list. collectEvents must come before dispatchCollectedEvents,
 * which turns collecting off and replays the queue. One read-write lock guards the listener list,
 * both flags and the queue, and the synchronous paths log listener errors instead of passing them
 * on.
 */
package com.obbebex.ite.model.event.util;

import com.obbebex.ite.common.util.ParameterCheck;
import com.obbebex.ite.model.common.api.event.IteEvent;
import com.obbebex.ite.model.common.api.event.IteEventDistributor;
import com.obbebex.ite.model.common.api.event.IteEventListener;
import com.obbebex.ite.model.common.api.event.IteEventSource;
import com.obbebex.ite.model.common.api.exception.MultipleRuntimeException;
import com.obbebex.ite.util.LogHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;

/**
 * Event source and distributor implementation for observable support to models.
 */
public class EventSourceSupport implements IteEventSource, IteEventDistributor {

    /** The list of listeners */
    protected List<IteEventListener> listeners;
    
    /** lock for listeners and flags */
    protected ReadWriteLock lock;
    
    /** Flag if events are fired at all. */
    protected boolean enabled;
    
    /** Flag if events should be collected instead of directly dispatched. */
    private boolean collectEvents;
    
    /** The list for collecting events. */
    private final List<IteEvent> collectedEvents;
    
    private final Logger logger = LogHelper.getLogger();

    /**
     * Constructor
     */
    public EventSourceSupport() {
        super();
        listeners = new LinkedList<IteEventListener>();
        lock = new ReentrantReadWriteLock();
        // A new instance fires events at once: enabled is on, and collecting stays off until
        // collectEvents is called.
        enabled = true;
        collectEvents = false;
        collectedEvents = new LinkedList<IteEvent>();
    }

    @Override
    public void addEventListener(IteEventListener listener) {
        if (listener == null) {
            return;
        }
        lock.writeLock().lock();
        try {
            // The check uses equals, so a listener equal to one already registered is ignored, and
            // each listener gets an event once per fire.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void removeEventListener(IteEventListener listener) {
        if (listener == null) {
            return;
        }
        lock.writeLock().lock();
        try {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void fireEvent(IteEvent event) {
        ParameterCheck.checkNull(event, "event");
        
        // While events are disabled they are discarded, not queued, so nothing fired in that time
        // is delivered after enableEvents.
        if (areEventsEnabled()) {
            if (!isEventCollectingEnabled()) {
                // fire events directly
                List<IteEventListener> copy = getListeners();
                // The loop runs over a snapshot, so listeners added or removed by a handler take
                // effect only from the next event, and no lock is held while handlers run.
                for (IteEventListener listener : copy) {
                    try {
                        listener.handleEvent(event);
                    }
                    // catch every error so one faulty listener does not stop the others
                    catch (Exception ex) {
                        logger.error("Handling error for event:" + event +
                                "\n    listener: " + listener +
                                "\n    exception: ", ex);
                    }
                }
            } else {
                lock.writeLock().lock();
                try {
                    // Checked again under the write lock, because dispatchCollectedEvents may have
                    // switched collecting off since the read-locked check above.
                    if (collectEvents) {
                        collectedEvents.add(event);
                        return;
                    }
                } finally {
                    lock.writeLock().unlock();
                }
                // collecting ended meanwhile, so fire again under the current mode
                fireEvent(event);
            }
        }
    }

    private List<IteEventListener> getListeners() {
        lock.readLock().lock();
        try {
            // Returns a copy taken under the read lock, so callers can iterate it while other
            // threads change the listener list.
            return new ArrayList<IteEventListener>(listeners);
        } finally {
            lock.readLock().unlock();
        }
    }
    
    @Deprecated
    public void fireEvent(final IteEvent event, Executor executor) {
        ParameterCheck.checkNull(event, "event");
        // Unlike the single-argument fireEvent, this ignores collecting mode and delivers
        // directly.
        if (areEventsEnabled()) {
            final List<IteEventListener> copy = getListeners();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    List<RuntimeException> exceptions = new LinkedList<RuntimeException>();
                    for (IteEventListener listener : copy) {
                        try {
                            listener.handleEvent(event);
                        } catch (RuntimeException ex) {
                            exceptions.add(ex);
                        }
                    }
                    // throw all exceptions at the end
                    MultipleRuntimeException.throwCollectedExceptions(exceptions);
                }
            };
            // With an executor, exceptions gathered from listeners are raised wherever the
            // executor runs the task, not to the caller. Without one, they reach the caller after
            // every listener has been called.
            if (executor == null) {
                runnable.run(); // run in current thread
            } else {
                // use the given executor instead:
                executor.execute(runnable);
            }
        }
    }

    public void clear() {
        lock.writeLock().lock();
        try {
            // Removes only the listeners; both flags and any queued events stay as they are.
            listeners.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    @Override
    public boolean areEventsEnabled() {
        lock.readLock().lock();
        try {
            return enabled;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    @Override
    public void disableEvents() {
        lock.writeLock().lock();
        try {
            enabled = false;
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    @Override
    public void enableEvents() {
        lock.writeLock().lock();
        try {
            enabled = true;
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    public void collectEvents() throws IllegalStateException {
        // Calling this twice without a dispatch in between fails, so collecting periods cannot
        // nest.
        if (isEventCollectingEnabled()) {
            throw new IllegalStateException("Collecting of events already enabled");
        }
        
        lock.writeLock().lock();
        try {
            collectEvents = true;
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    public void dispatchCollectedEvents() throws IllegalStateException {
        if (!isEventCollectingEnabled()) {
            throw new IllegalStateException("Collecting of events is not enabled");
        }
        
        lock.writeLock().lock();
        try {
            // Cleared first, so events that listeners fire during the replay, on this thread, are
            // delivered directly instead of being queued.
            collectEvents = false;
            
            // dispatch collected events
            List<IteEventListener> listenersCopy = getListeners();
            
            // Goes listener by listener: with listeners A and B and queued events e1 and e2, A
            // receives e1 then e2 before B receives e1 then e2. The write lock is held throughout,
            // so fire calls from other threads wait until the replay ends.
            for (IteEventListener listener : listenersCopy) {
                for (IteEvent event : collectedEvents) {
                    try {
                        listener.handleEvent(event);
                    }
                    // catch every error so one faulty listener does not stop the others
                    catch (Exception ex) {
                        logger.error("Handling error for event:" + event +
                                "\n    listener: " + listener +
                                "\n    exception: ", ex);
                    }
                }
            }
            
            // Emptied only after every listener has seen each event, so the next collecting period
            // starts with an empty queue.
            collectedEvents.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    private boolean isEventCollectingEnabled() {
        lock.readLock().lock();
        try {
            return collectEvents;
        } finally {
            lock.readLock().unlock();
        }
    }

}

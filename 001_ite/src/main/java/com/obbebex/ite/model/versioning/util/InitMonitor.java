package com.obbebex.ite.model.versioning.util;

/**
 * Tracks a one-time initialization that moves only forward: UNINITIALIZED, then INITIALIZING, then
 * INITIALIZED.
 */
public class InitMonitor {

	public enum State {
		/**
		 * Not initialized yet. 
		 */
		UNINITIALIZED,

		/**
		 * Initialization is currently running.
		 */
		INITIALIZING,
		
		/**
		 * Initialization is done.
		 */
		INITIALIZED;
	}
	
	public interface InitCallable {
		/**
		 * Method will be executed in init section.
		 */
		void init();
	}
	
	private State state = State.UNINITIALIZED;
	private Thread initThread;

	public boolean isInitialized() {
		if (state == State.INITIALIZED)
			return true;
		
		return false;
	}
	
	public boolean isInitializing() {
		if (state == State.INITIALIZING) 
			return true;
		
		return false;
	}
	
	public boolean isUninitialized() {
		if (state == State.UNINITIALIZED) 
			return true;
		
		return false;
	} 
	
	public State getState() {
		return state;
	}
	
	/**
	 * Waits while another thread is initializing and returns whether the state is initialized afterwards.
	 */
	public boolean waitUntilInitialized() {
		// The initializing thread never waits. Otherwise a call made from inside init() would wait
		// for itself forever.
		if (initThread != Thread.currentThread()) {
			synchronized (this) {
				while (isInitializing()) {
					try {
						// finishInitialization() never notifies, so a timed wait polls the state
						// every 10 ms.
						wait(10);
					} catch (InterruptedException e) {
						// nothing to do here, the state is checked again 
					}
				}
			}
		}
		
		// Returns false when still uninitialized, or when called from the initializing thread
		// during init.
		return isInitialized();
	}
	
	public synchronized void startInitialization() {
		if (state != State.UNINITIALIZED) {
			throw new IllegalStateException("Can only initialize in uninitialized state.");
		}
		state = State.INITIALIZING;
		this.initThread = Thread.currentThread();
	}

	public synchronized void finishInitialization() {
		if (state != State.INITIALIZING) {
			throw new IllegalStateException("Can only finish initalization in initializing state.");
		}
		
		if (initThread != Thread.currentThread()) {
			throw new IllegalStateException("Can only finish initalization from same thread.");
		}
		
		state = State.INITIALIZED;
		this.initThread = null;
	}

	/**
	 * Calls initCall within initialization, if not initialized. If currently initializing, the method waits until 
	 * initialization is done.
	 */
	public void checkInitialized(InitCallable initCall) {
		if (initCall == null)
			throw new IllegalArgumentException();
		
		// On the initializing thread during init, the state is INITIALIZING, so this returns
		// without starting a nested init.
		if (!waitUntilInitialized()) {
			boolean starting = false;
			synchronized (this) {
				if (isUninitialized()) {
					startInitialization();
					starting = true;
				}
			}
			if (starting) {
				try {
					initCall.init();
				}
				finally {
					finishInitialization();
				}
			} else {
				waitUntilInitialized();
			}
		}
	}
	
	/**
	 * Calls initCall within initialization. Throws an IllegalStateException if not in uninitialized state.
	 */
	public void init(InitCallable initCall) {
		if (initCall == null)
			throw new IllegalArgumentException();
	
		startInitialization();
		// The finally block marks the monitor INITIALIZED even when init() throws. A failed init
		// is therefore never retried, and waiters are released.
		try {
			initCall.init();
		}
		finally {
			finishInitialization();
		}
	}
}

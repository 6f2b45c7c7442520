/*
 * Caches a value and refreshes it in the background: getValue returns the cached value at once
 * and, if more than a minute has passed since the last refresh, queues run on the executor, which
 * calls loadValue. updateValue sets a value directly. Either path calls valueUpdated only when the
 * value really changes, and restarts the minute.
 */
package com.obbebex.ite.common.util;

import java.util.concurrent.ExecutorService;

public class AsyncHelper<T> implements Runnable
{
	public interface AsyncCallback<T>
	{
		T loadValue();
		void valueUpdated(T value);
	}
	
	// in Millisekunden
	private static final long DELAY_TIME = 60*1000;
	
	private final AsyncCallback<T> callback;
	private final ExecutorService executor;
	private volatile T value;
	private volatile long lastTime;
	// guarded by this; counts calls of updateValue
	private long updateCount;
		
	public AsyncHelper(T initialValue, ExecutorService executor, AsyncCallback<T> callback) 
	{
		this.value = initialValue;
		// Zero makes the first getValue start a load.
		this.lastTime = 0;
		this.executor = executor;
		this.callback = callback;
	}
	
	public T getValue()
	{
		// am besten bei der Abfrage immer asynchron nachladen
		asyncLoad();
		
		return value;
	}
	
	private long now()
	{
		return System.currentTimeMillis();
	}
	
	private void asyncLoad()
	{
		if(now() > (lastTime + DELAY_TIME))
		{
			executor.execute(this);
		}
	}

	@Override
	public void run() 
	{
		if(now() > (lastTime + DELAY_TIME))
		{
			long startCount;
			synchronized(this)
			{
				startCount = updateCount;
			}
			
			T newValue = callback.loadValue();
			
			synchronized(this)
			{
				// A changed updateCount means updateValue ran while loadValue was working, so the
				// loaded value is dropped as older.
				if(startCount == updateCount && !NullSafeHelper.areEqual(value, newValue))
				{
					value = newValue;
					
					callback.valueUpdated(newValue);
				}
				
				this.lastTime = now();
			}
		}
	}

	public void updateValue(T newValue) 
	{
		synchronized(this)
		{
			updateCount++;
			
			if(!NullSafeHelper.areEqual(value, newValue))
			{
				value = newValue;
				
				callback.valueUpdated(newValue);
			}
			
			this.lastTime = now();
		}
	}
}

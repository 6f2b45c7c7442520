/*
 * Builds and caches one proxy per interface and delegate pair, synchronous and asynchronous
 * proxies in separate maps, all sharing one fixed pool of four threads. A lookup takes the read
 * lock; on a miss the proxy is built with no lock held, then a write-locked recheck stores only
 * the first proxy built, so every caller for a key gets the same instance. Keys are lists, which
 * compare elements with equals, so equal delegates share a proxy.
 */
package com.obbebex.ite.synchron.impl;

import com.obbebex.ite.synchron.api.SynchronizedAccessService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SynchronizedAccessServiceImpl implements SynchronizedAccessService {

	private ExecutorService executorService;

	/**
	 * Keyed by interface and delegate: each delegate gets a proxy bound to itself.
	 */
	private Map<Object, Object> syncronMap = new HashMap<>();

	/**
	 * Kept apart from syncronMap so the same pair can have both a synchronous and an asynchronous
	 * proxy.
	 */
	private Map<Object, Object> asyncronMap = new HashMap<>();

	/**
	 * This single lock guards both maps.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	public SynchronizedAccessServiceImpl() {
		super();
		// A synchronous caller stays blocked until one of these threads is free.
		this.executorService = Executors.newFixedThreadPool(4);
	}

	@Override
	public <A> A getAsynchronAccess(Class<A> asynchronInterface, Object delegate) {
		if (asynchronInterface == null) {
			throw new NullPointerException("asynchronInterface");
		}
		if (delegate == null) {
			throw new NullPointerException("delegate");
		}

		// For example, [Foo.class, d] equals any other list holding Foo.class and an object equal
		// to d.
		Object key = Arrays.asList(asynchronInterface, delegate);
		lock.readLock().lock();
		Object object = asyncronMap.get(key);
		// The lock is released before building, so the reflective validation in the handler holds
		// no lock.
		lock.readLock().unlock();
		if (object != null) {
			return (A) object;
		}

		// A mismatched interface throws IllegalArgumentException here, before anything is cached.
		InvocationHandler invocationHandler = new AsynchronInvocationHandler(executorService, delegate, asynchronInterface);
		ClassLoader loader = this.getClass().getClassLoader();
		Class<?>[] interfaces = new Class<?>[] { asynchronInterface };
		// The interface must be visible from this class's loader, or proxy creation fails.
		Object proxy = Proxy.newProxyInstance(loader, interfaces, invocationHandler);

		lock.writeLock().lock();
		// Another thread may have stored a proxy meanwhile; the one just built is then discarded.
		object = asyncronMap.get(key);
		if (object != null) {
			lock.writeLock().unlock();
			return (A) object;
		}
		asyncronMap.put(key, proxy);
		lock.writeLock().unlock();
		return (A) proxy;
	}

	@Override
	public <S> S getSynchronAccess(Class<S> synchronInterface, S delegate) {
		if (synchronInterface == null) {
			throw new NullPointerException("synchronInterface");
		}
		if (delegate == null) {
			throw new NullPointerException("delegate");
		}

		Object key = Arrays.asList(synchronInterface, delegate);
		lock.readLock().lock();
		Object object = syncronMap.get(key);
		lock.readLock().unlock();
		if (object != null) {
			return (S) object;
		}
		InvocationHandler invocationHandler = new SynchronInvocationHandler(executorService, delegate, synchronInterface);
		ClassLoader loader = this.getClass().getClassLoader();
		Class<?>[] interfaces = new Class<?>[] { synchronInterface };
		Object proxy = Proxy.newProxyInstance(loader, interfaces, invocationHandler);

		lock.writeLock().lock();
		// Same recheck as the asynchronous path: the first stored proxy wins.
		object = syncronMap.get(key);
		if (object != null) {
			lock.writeLock().unlock();
			return (S) object;
		}
		syncronMap.put(key, proxy);
		lock.writeLock().unlock();
		return (S) proxy;
	}

}

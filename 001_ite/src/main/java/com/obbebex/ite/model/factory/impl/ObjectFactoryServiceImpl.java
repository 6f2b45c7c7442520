/*
 * Hands out negative, strictly decreasing ids starting at -2. Reported loaded ids lower the
 * counter, so new ids stay below every id seen so far. Both operations take the same write lock.
 */
package com.obbebex.ite.model.factory.impl;

import com.obbebex.ite.model.common.api.factory.ObjectFactoryService;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ObjectFactoryServiceImpl implements ObjectFactoryService {
	
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	
	private long latestId = -1;

	@Override
	public long generateNewId() {
		lock.writeLock().lock();
		try {
			return --latestId;
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void notifyLoadedId(long id) {
		lock.writeLock().lock();
		try {
			// For example, after loading -10 the next generated id is -11. Positive loaded ids
			// leave the counter unchanged.
			latestId = Math.min(latestId, id);
		} finally {
			lock.writeLock().unlock();
		}
	}

}

/*
 * Wraps the version meta data so that the creation date, creation user, creation comment and
 * version number are read under the read lock and written under the write lock of a lock supplied
 * by the caller. Readers can run together, while a setter shuts them out until it is done. The
 * lock is not created here, so objects built with the same lock also exclude each other's writes.
 */
package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.model.common.api.versioning.VersionMetaData;
import com.obbebex.ite.model.user.api.User;

import java.util.Date;
import java.util.concurrent.locks.ReadWriteLock;

public class LockedVersionMetaDataImpl extends VersionMetaDataImpl implements VersionMetaData {

	private final ReadWriteLock lock;

	/**
	 * A null lock is refused at once, so every guarded accessor can lock it without a null check.
	 */
	public LockedVersionMetaDataImpl(ReadWriteLock lock) {
		if (lock == null) 
			throw new NullPointerException();
		
		this.lock = lock;
	}

	@Override
	public Date getCreationDate() {
		// Each accessor takes the lock before the try and releases it in finally, so an exception
		// from the super call still releases the lock.
		lock.readLock().lock();
		try {
			return super.getCreationDate();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public User getCreationUser() {
		lock.readLock().lock();
		try {
			return super.getCreationUser();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void setCreationDate(Date creationDate) {
		lock.writeLock().lock();
		try {
			super.setCreationDate(creationDate);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void setCreationUser(User creationUser) {
		lock.writeLock().lock();
		try {
			super.setCreationUser(creationUser);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public String getCreationComment() {
		lock.readLock().lock();
		try {
			return super.getCreationComment();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void setCreationComment(String creationComment) {
		lock.writeLock().lock();
		try {
			super.setCreationComment(creationComment);
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public VersionNumberImpl getVersionNumber() {
		lock.readLock().lock();
		try {
			return super.getVersionNumber();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void setVersionNumber(VersionNumberImpl versionNumber) {
		lock.writeLock().lock();
		try {
			super.setVersionNumber(versionNumber);
		}
		finally {
			lock.writeLock().unlock();
		}
	}
	
}

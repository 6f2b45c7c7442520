package com.obbebex.ite.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Groups version numbers into pools of semantically equal versions. Every member of a pool maps to
 * the same Set instance, so editing the pool through one key is seen by all members.
 */
public class SemanticEqualHelper {
	private final Map<Integer, Set<Integer>> semanticEqualMapping;

	private final ReadWriteLock lock;

	/**
	 * Create a {@link SemanticEqualHelper} with access with lock.
	 * @param lock Lock to protect content and access from multi threaded
	 * environment.
	 */
	public SemanticEqualHelper( ReadWriteLock lock ) {
		// The lock guards all reads and writes of the mapping. It may be shared with other
		// structures.
		ParameterCheck.checkNull( lock, "lock" );
		this.lock = lock;
		this.semanticEqualMapping = new HashMap<Integer, Set<Integer>>();
	}

	/**
	 * Create a {@link SemanticEqualHelper} with a
	 * {@link ReentrantReadWriteLock}.
	 */
	public SemanticEqualHelper() {
		this( new ReentrantReadWriteLock() );
	}

	/**
	 * Check if two versions are equal version.
	 * @return True if both versions are the same version or semantic equal.
	 * False otherwise.
	 */
	public boolean areSemanticEqual( int version1, int version2 ) {
		// Identical versions are equal without any stored entry or lock.
		if ( version1 == version2 )
			return true;

		lock.readLock().lock();
		try {
			if ( !semanticEqualMapping.containsKey( version1 ) )
				return false;

			Set<Integer> set = semanticEqualMapping.get( version1 );
			return set.contains( version2 );
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Set two versions as semantic equal. Equivalent to
	 * {@link #setSemanticEqual(int...)}.
	 * @param version1 First version number to set as semantic equal.
	 * @param version2 Second version number to set as semantic equal as first.
	 * @return Set with all versions that are semantic equal to this version.
	 */
	public final Set<Integer> setSemanticEqual( int version1, int version2 ) {
		return setSemanticEqual( new int[] { version1, version2 } );
	}

	/**
	 * Remove semantic equalization between two versions. Equivalent to
	 * {@link #unsetSemanticEqual(int...)}.
	 * @param version1 First version number to unset as semantic equal.
	 * @param version2 Second version number to unset as semantic equal as
	 * first.
	 */
	public final void unsetSemanticEqual( int version1, int version2 ) {
		unsetSemanticEqual( new int[] { version1, version2 } );
	}

	/**
	 * Set multiple versions as semantic equal. If one of this version is
	 * already semantic equal to other versions, they will join each other.
	 * @param versions Two or more different versions set as semantic equal.
	 * @return Set with all versions that are semantic equal to this version.
	 */
	public Set<Integer> setSemanticEqual( int... versions ) {
		ParameterCheck.checkNull( versions, "versions" );
		Set<Integer> newVersions = new HashSet<Integer>();

		//set of newVersions used for iterating
		for ( int version : versions ) {
			newVersions.add( version );
		}

		//at least two different versions are required
		if ( newVersions.size() < 2 )
			throw new IllegalArgumentException(
				"Can set only two or more different versions semantic equal." );

		//merge with all versions that corresponds to newVersions in the set
		// above
		Set<Integer> merge = new HashSet<Integer>();
		merge.addAll( newVersions );

		lock.writeLock().lock();
		try {
			// Pools touched by any given version are joined. With {1,2} and {3,4} stored, setting
			// (2, 3) yields {1,2,3,4}.
			for ( Integer i : newVersions ) {
				Set<Integer> set = semanticEqualMapping.get( i );
				if ( set != null ) {
					merge.addAll( set );
				}
			}

			//put again all versions into the mapping
			for ( Integer i : merge ) {
				// Every member is repointed to the one merged set, so the old pool sets are no
				// longer reachable from the mapping.
				semanticEqualMapping.put( i, merge );
			}

			// A copy is returned so callers cannot change the shared pool.
			return safeReturn( merge );
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * This method disconnects all versions given as versions and the first
	 * element of this parameters. All connection to other versions are also
	 * removed but no more partition are built, if that leads to two or more
	 * separated semantic equal sets. In this case the versions in this sets
	 * keeps together and are still semantic equal to each other.
	 * @param versions One or more versions which should no more be semantic
	 * equal to each other.
	 */
	public void unsetSemanticEqual( int... versions ) {
		ParameterCheck.checkNull( versions, "versions" );
		if ( versions.length == 0 )
			throw new IllegalArgumentException(
				"Need one or more version to unset semantic equal" );

		lock.writeLock().lock();
		try {
			// The first version's pool is edited in place, so its remaining members see the
			// removal through their shared reference.
			Set<Integer> set = semanticEqualMapping.get( versions[0] );
			if ( set != null ) {
				for ( int version : versions ) {
					//remove the version from the known group
					set.remove( version );

					//remove the version itself, also from its own group if that is another one
					Set<Integer> own = semanticEqualMapping.remove( version );
					if ( own != null && own != set ) {
						own.remove( version );
						if ( own.size() == 1 )
							semanticEqualMapping.remove( own.iterator().next() );
					}
				}

				//if a group contains only one version, disband it.
				if ( set.size() == 1 ) {
					//only 1 element is present in this set
					Integer version = set.iterator().next();
					// A single remaining version is equal only to itself, so its entry is dropped
					// too.
					semanticEqualMapping.remove( version );
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Get a set of all versions that are semantic equal to the given version.
	 * @param version Version of which the semantic equal versions are needed.
	 * @return A set of all semantic equal versions to the given version,
	 * including the version itself. If the given version is not semantic equal
	 * to any other version, an empty set is returned.
	 */
	public Set<Integer> getSemanticEqualSet( int version ) {
		lock.readLock().lock();
		try {
			// A version without an entry gives an empty set, not a set holding just that version.
			Set<Integer> set = semanticEqualMapping.get( version );
			if ( set != null )
				return safeReturn( set );
			else
				return Collections.emptySet();
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Get list with versions that are semantic equal. Sorted form of
	 * {@link #getSemanticEqualSet(int)}.
	 * @param version Version of which the semantic equal versions are needed.
	 * @return A list of all semantic equal versions, sorted.
	 */
	public final List<Integer> getSemanticEqualList( int version ) {
		Set<Integer> set = getSemanticEqualSet( version );
		List<Integer> list = new ArrayList<Integer>( set );
		Collections.sort( list );
		return Collections.unmodifiableList( list );
	}

	/**
	 * Get set of versions contained in this helper.
	 * @return A set with all versions contained in this helper. If this helper
	 * is empty an empty set is returned.
	 */
	public Set<Integer> getSemanticEqualVersions() {
		lock.readLock().lock();
		try {
			// keySet is a live view. It is copied while the read lock is held, so later changes do
			// not show through.
			Set<Integer> set = semanticEqualMapping.keySet();
			return safeReturn( set );
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Create a new HashSet and make it unmodifiable. This prevents changes
	 * to the internal set.
	 */
	private static Set<Integer> safeReturn( Set<Integer> set ) {
		// The copy detaches the result from the internal set, and the unmodifiable wrapper keeps
		// callers from editing it.
		set = new HashSet<Integer>( set );
		return Collections.unmodifiableSet( set );
	}

	/**
	 * Get all semantic equal pools.
	 * @return All pools.
	 */
	protected Set<Set<Integer>> getSemanticEqualPools() {
		lock.readLock().lock();
		try {
			// Members of one pool map to the same set, so the HashSet holds each pool once.
			return new HashSet<Set<Integer>>( this.semanticEqualMapping.values() );
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Replace the semantic equal pools.
	 */
	protected void setSemanticEqualPools( Set<Set<Integer>> equalPools ) {
		if ( equalPools == null )
			throw new NullPointerException();

		lock.writeLock().lock();
		try {
			semanticEqualMapping.clear();

			for ( Set<Integer> set : equalPools ) {
				//clone every single set to prevent cross references
				set = new HashSet<Integer>( set );

				for ( Integer versionNumber : set ) {
					semanticEqualMapping.put( versionNumber, set );
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
	}
}

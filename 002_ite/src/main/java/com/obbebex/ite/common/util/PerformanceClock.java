/*
 * Records up to a fixed number of timestamps and reports the differences between consecutive ones;
 * call stop or add at each checkpoint, then getIntervals or printIntervals.
 */
package com.obbebex.ite.common.util;

public class PerformanceClock {
	private final long[] timeArray;
	private int index;
	
	public PerformanceClock( int size ) {
		timeArray = new long[size];
		index = 0;
	}
	
	public void stop() {
		add( System.currentTimeMillis() );
	}
	
	public void add( long time ) {
		timeArray[index] = time;
		index++;
	}
	
	public long[] getIntervals() {
		// n recorded times give n-1 intervals, e.g. times 100, 150, 400 yield 50 and 250.
		long[] intervals = new long[index - 1];
		
		for ( int i = 0; i < index - 1; i++ ) {
			long t1 = timeArray[i];
			long t2 = timeArray[i + 1];

			intervals[i] = t2 - t1;
		}

		return intervals;
	}
	
	public String printIntervals() {
		StringBuilder sb = new StringBuilder();
		long[] intervals = getIntervals();
		boolean first = true;
		for ( long interval : intervals ) {
			if ( !first ) {
				sb.append( ", " );
			}
			sb.append( interval );
			sb.append( "ms" );
			first = false;
		}
		return sb.toString();
	}
}

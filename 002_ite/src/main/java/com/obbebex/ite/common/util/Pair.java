package com.obbebex.ite.common.util;

/**
 * Two values held together.
 * @param <F> Type of the first value.
 * @param <S> Type of the second value.
 */
public class Pair<F, S> {
	private final F first;
	
	private final S second;
	
	public Pair( F first, S second ) {
		this.first = first;
		this.second = second;
	}
	
	public F getFirst() {
		return first;
	}
	
	public S getSecond() {
		return second;
	}
}

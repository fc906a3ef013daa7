/*
 * A Serializable container for two values of any types. Outside code builds one through of() and
 * reads it through the getters, while subclasses may set the protected fields directly.
 */
package com.dalmelix.simulation.core;

import java.io.Serializable;

public class SerializablePair<L, R> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected L left;
	protected R right;
	
	protected SerializablePair() {
	}
	
	protected SerializablePair(final L l, final R r) {
		this.left = l;
		this.right = r;
	}
	
	public static <L,R> SerializablePair <L,R> of (L l, R r) {
		return new SerializablePair<L,R>(l, r);
	}

	public L getLeft() {
		return left;
	}

	public R getRight() {
		return right;
	}

}

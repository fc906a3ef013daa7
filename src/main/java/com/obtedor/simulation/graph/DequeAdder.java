/*
 * Strategy that decides where a newly found vertex enters the search deque.
 */
package com.obtedor.simulation.graph;

import java.util.Deque;

public interface DequeAdder<V> {
	public void add(V vertex, Deque<V> deque);
}

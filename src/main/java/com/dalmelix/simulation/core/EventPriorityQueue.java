/*
 * Event queue split in two: events whose time equals core.now() when added go to a FIFO LinkedList
 * cache, and all others go to a PriorityQueue in Event's natural order. poll and peek merge the
 * two. A cached event with a negative time comes first and is stamped with the current time; next
 * comes a heap event due by now, and then the cache head. Size, contains, iteration and toArray
 * cover the cache first and then the heap, and every time choice reads core.now() when the call is
 * made.
 */
package com.dalmelix.simulation.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EventPriorityQueue implements Queue<Event>, Serializable {
	private static final long serialVersionUID = 1L;
	
	final LinkedList<Event> cache = new LinkedList<>();
	final Queue<Event> queue = new PriorityQueue<>();
	final Core core;
	public EventPriorityQueue(Core core) {
		this.core = core;
	}

	@Override
	public int size() {
		return cache.size() + queue.size();
	}

	@Override
	public boolean isEmpty() {
		return cache.isEmpty() && queue.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return cache.contains(o) || queue.contains(o);
	}

	@Override
	public Iterator<Event> iterator() {
		return new Iterator<Event>() {
			// The cache is walked in insertion order, then the heap in PriorityQueue iteration
			// order, which is not sorted by time.
			final Iterator<Event> first = cache.iterator(), second = queue.iterator();
			Iterator<Event> last = first;
			@Override
			public boolean hasNext() {
				return first.hasNext() || second.hasNext();
			}
			@Override
			public Event next() {
				// last records which list supplied the previous element, so remove() deletes from
				// that same list.
				last = first.hasNext() ? first : second;
				return last.next();
			}
			@Override
			public void remove() {
				last.remove();
			}
		};
	}

	@Override
	public Object[] toArray() {
		return Stream.concat(cache.stream(), queue.stream()).toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return Stream.concat(cache.stream(), queue.stream()).map(t -> (T)t).collect(Collectors.toList()).toArray(a);
	}

	@Override
	public boolean remove(Object o) {
		int i = cache.indexOf(o);
		if(i > -1) {
			cache.remove(i);
			return true;
		}
		return queue.remove(o);
	}

	@Override
	public boolean containsAll(@SuppressWarnings("rawtypes") Collection c) {
		for(Object e : c) {
			if(!contains(e))
				return false;
		}
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends Event> c) {
		boolean result = false;
		for(Event e : c) {
			if(add(e))
				result = true;
		}
		return result;
	}

	@Override
	public boolean removeAll(@SuppressWarnings("rawtypes") Collection c) {
		// The non-short-circuit | makes both parts drop their matches even when the cache already
		// changed.
		return cache.removeAll(c) | queue.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		Objects.requireNonNull(c);
        // The non-short-circuit & makes both parts get filtered, whatever the first call returns.
        return queue.retainAll(c) & cache.retainAll(c);
	}

	@Override
	public void clear() {
        cache.clear();
        queue.clear();
	}

	@Override
	public boolean add(Event e) {
		// Exact equality: an event for an earlier time goes to the heap, where poll releases it
		// once it reaches the head, since its time is <= now.
		if(e.getTime() == core.now())
			return cache.add(e);
		else
			return queue.add(e);
	}
	
	// a negative time marks the event to be handed out first; it gets the current time when taken
	public void addNowFirst(Event e) {
		e.setTime(-1);
		// addFirst puts it ahead of everything already cached; a later addNowFirst goes in front
		// of this one.
		cache.addFirst(e);
	}

	@Override
	public boolean offer(Event e) {
		return add(e);
	}

	@Override
	public Event remove() {
        Event res = poll();
        if (res == null)
            throw new NoSuchElementException();
		return res;
	}

	@Override
	public Event poll() {
		if(cache.isEmpty())
			return queue.poll();
		else if(queue.isEmpty()) {
			// The negative marker is replaced before the event leaves, so callers never see time
			// -1.
			if(cache.peek().getTime() < 0)
				cache.peek().setTime(core.now());
			return cache.poll();
		}
		else {
			Event cached = cache.peek();
			if(cached.getTime() < 0) {
				cached.setTime(core.now());
				return cache.poll();
			} else {
				Event next = queue.peek();
				// Example: now=100 with cache head at 100; a heap head at 90 or 100 is returned
				// first, while a heap head at 120 lets the cached event go.
				if(next.getTime() <= core.now())
					return queue.poll();
				else
					return cache.poll();
			}
		}
	}

	@Override
	public Event element() {
		Event res = peek();
        if (res != null)
            return res;
        throw new NoSuchElementException();
	}

	@Override
	public Event peek() {
		// Makes the same choice as poll without removing anything, and like poll it also stamps a
		// negative-time cache head with core.now().
		if(cache.isEmpty())
			return queue.peek();
		else if(queue.isEmpty()) {
			if(cache.peek().getTime() < 0)
				cache.peek().setTime(core.now());
			return cache.peek();
		}
		else {
			Event cached = cache.peek();
			if(cached.getTime() < 0) {
				cached.setTime(core.now());
				return cached;
			} else {
				Event next = queue.peek();
				if(next.getTime() <= core.now())
					return next;
				else
					return cached;
			}
		}
	}
}

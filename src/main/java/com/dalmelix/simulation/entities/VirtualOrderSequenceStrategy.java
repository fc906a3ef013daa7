/*
 * Produces sequence numbers for items whose source and destination names match this strategy's
 * regexes. reset parses the dash-separated pattern into integers and fills a window of variance
 * entries from MathUtils.sequence. nextSequence takes an entry chosen by StatisticUtils.nextIndex
 * and zeros it. When the leading entries are zero, it slides the window left and refills the tail
 * from later positions. Only source, destination, pattern and variance are serialized. The
 * sequence, window, position and caches are transient and rebuilt by reset, which must run before
 * nextSequence or match.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.StatisticUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VirtualOrderSequenceStrategy implements Serializable {
	private static final long serialVersionUID = 1L;
	
	protected String source;
	protected String destination;
	protected String pattern;
	/**
	 * Window size. A value of zero or less gives an empty window, and nextSequence then always
	 * returns 0.
	 */
	protected int variance;
	
	protected transient int[] sequence;
	protected transient int currentPosition;
	protected transient int[] currentWindow;
	/**
	 * Regex results per name, cleared only by reset. A new source or destination regex set through
	 * the setters takes effect after the next reset.
	 */
	protected transient Map<String, Boolean> sourceCache;
	protected transient Map<String, Boolean> destinationCache;
	
	public VirtualOrderSequenceStrategy() {}
	
	public VirtualOrderSequenceStrategy(String source, String destination, String pattern, int variance) {
		this.source = source;
		this.destination = destination;
		this.pattern = pattern;
		this.variance = variance;
	}
	
	/**
	 * Example: pattern "1-2-3" gives sequence {1, 2, 3}. Variance 2 sets currentPosition to 1 and
	 * loads MathUtils.sequence for positions 0 and 1, so currentPosition marks the last position
	 * loaded.
	 */
	public void reset() {
		String[] splitted = pattern.split("-");
		sequence = new int[splitted.length];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = IntegerProperty.parseInteger(splitted[i], 0);
		}
		if (variance > 0) {
			currentPosition = variance - 1;
			currentWindow = new int[variance];
			for (int i = 0; i < currentWindow.length; i++) {
				currentWindow[i] = MathUtils.sequence(sequence, i);
			}
		} else {
			currentPosition = 0;
			currentWindow = new int[0];
		}
		sourceCache = new HashMap<String, Boolean>();
		destinationCache = new HashMap<String, Boolean>();
	}

	/**
	 * Returns 0 when the window is empty, or when nextIndex finds no entry for the bounds 1 to
	 * Integer.MAX_VALUE.
	 */
	public int nextSequence() {
		if (currentWindow.length > 0) {
			int index = StatisticUtils.nextIndex(currentWindow, 1, Integer.MAX_VALUE);
			if (index != -1) {
				int result = currentWindow[index];
				// update position
				currentWindow[index] = 0;
				// Counts the leading zero entries, which is how far the window must slide.
				int offset = 0;
				for (int i = 0; i < currentWindow.length; i++) {
					if (currentWindow[i] > 0) {
						break;
					}
					offset++;
				}
				// Example: window {5, 0, 7} with index 0 taken becomes {0, 0, 7}, so offset is 2.
				// 7 moves to the front and the last two slots get positions currentPosition+1 and
				// +2. If a later entry is taken while the first is still nonzero, offset is 0 and
				// the hole stays until the entries before it are used.
				if (offset > 0) {
					for (int i = 0; i < currentWindow.length - offset; i++) {
						currentWindow[i] = currentWindow[i + offset];
					}
					for (int i = currentWindow.length - offset; i < currentWindow.length; i++) {
						currentPosition++;
						currentWindow[i] = MathUtils.sequence(sequence, currentPosition);
					}
				}
				// return result
				return result;
			} 
		}
		return 0;
	}

	/**
	 * Uses String.matches, so the whole name must match the regex. Each name's result is cached,
	 * which means a repeated name skips the regex.
	 */
	public boolean match(String sourceName, String destinationName) {
		if (sourceName == null) {
			return false;
		}
		if (destinationName == null) {
			return false;
		}
		Boolean sourceResult = sourceCache.get(sourceName);
		if (sourceResult == null) {
			sourceResult = sourceName.matches(source);
			sourceCache.put(sourceName, sourceResult);
		}
		Boolean destinationResult = destinationCache.get(destinationName);
		if (destinationResult == null) {
			destinationResult = destinationName.matches(destination);
			destinationCache.put(destinationName, destinationResult);
		}
		return sourceResult && destinationResult;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getVariance() {
		return variance;
	}

	public void setVariance(int variance) {
		this.variance = variance;
	}

	public int[] getSequence() {
		return sequence;
	}

	public void setSequence(int[] sequence) {
		this.sequence = sequence;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int[] getCurrentWindow() {
		return currentWindow;
	}

	public void setCurrentWindow(int[] currentWindow) {
		this.currentWindow = currentWindow;
	}

	@Override
	public String toString() {
		return "VirtualOrderSequenceStrategy [source=" + source + ", destination=" + destination + ", pattern=" + pattern
				+ ", variance=" + variance + "]";
	}

	/**
	 * The persistent field names, in the same order as the four-argument constructor's parameters.
	 */
	public static String[] getFieldNames() {
	    return new String[] {"source", "destination", "pattern", "variance"};
	}
	
}

/*
 * Turns a hyphen-separated pattern into an int array and steps a counter through it, asking
 * MathUtils.sequence for the value at each counter position. Separately, it tests destinations
 * against a regex and memoizes the answers in a map. reset must run before match, nextSequence or
 * getCurrentSequence(int), because it builds the transient array, counter, current value and
 * cache, which are null or zero after construction or deserialization.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.utils.MathUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VirtualWeaselSequenceControl implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String destination;
	protected String pattern;

	protected transient int[] sequence;
	protected transient int currentCounter;

	protected transient int currentSequence;
    
	protected transient Map<String, Boolean> cache;
	
	public VirtualWeaselSequenceControl() {
	}

	public VirtualWeaselSequenceControl(String destination, String pattern) {
		this.destination = destination;
		this.pattern = pattern;
	}

	public void reset(){
		// A null pattern throws here; 2-4-8 splits into three parts, so the array gets three
		// entries, each parsed by IntegerProperty.
		String splitted[] = this.pattern.split("-");
		this.sequence = new int[splitted.length];
		for (int i=0;i<this.sequence.length;i++){
			this.sequence[i] =IntegerProperty.parseInteger(splitted[i], 0);
		}
		this.currentCounter = 0;
	    this.currentSequence = MathUtils.sequence(this.sequence, this.currentCounter);
	    this.cache = new HashMap<>();
	}
	
	public void nextSequence(){
		this.currentCounter++;
	    this.currentSequence = MathUtils.sequence(this.sequence, this.currentCounter);
	}
	
	/**
	 * Reads the value offset steps from the counter without moving the counter or updating
	 * currentSequence, so callers can look ahead or back.
	 */
	public int getCurrentSequence(int offset){
		return MathUtils.sequence(this.sequence, this.currentCounter+offset);
	}
	
	public boolean match(String destination){
		
		if (destination == null) return false;
		
		// Keyed by destination alone since only one regex is tested; setDestination empties the
		// map so old answers are not reused.
		Boolean result = this.cache.get(destination);
		if (result == null) {
			result = (destination.matches(this.destination));
			this.cache.put(destination, result);
		} 
		return result;
	}
	
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
		if (this.cache != null) this.cache.clear();
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		// The sequence array keeps its old values until reset parses the new pattern.
		this.pattern = pattern;
	}

	public int[] getSequence() {
		return sequence;
	}

	public void setSequence(int[] sequence) {
		this.sequence = sequence;
	}

	public int getCurrentCounter() {
		return currentCounter;
	}

	public void setCurrentCounter(int currentCounter) {
		this.currentCounter = currentCounter;
	}

	public int getCurrentSequence() {
		return currentSequence;
	}

	public void setCurrentSequence(int currentSequence) {
		this.currentSequence = currentSequence;
	}

	
	
	@Override
	public String toString() {
		return "VirtualSequenceContol [destination=" + destination + ", pattern=" + pattern + ", sequence="
				+ Arrays.toString(sequence) + ", currentCounter=" + currentCounter + ", currentSequence="
				+ currentSequence + "]";
	}

}

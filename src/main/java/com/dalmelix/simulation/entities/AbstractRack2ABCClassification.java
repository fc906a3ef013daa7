/*
 * Holds one compartment's ABC classification, keyed by its rack field index and rack level index.
 * The annotations give each value a range for the editor, but the constructor and setters store
 * whatever they receive without checks. getFieldNames lists the three property names in
 * declaration order.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

public class AbstractRack2ABCClassification implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@PropertyTooltip("rackFieldIdx of compartment (see field definitions)")
	@IntegerProperty(min=1)
	protected int rackFieldIdx;
	@PropertyTooltip("rackLevelIdx (also known as y-level) of compartment (see coordinates definitions)")
	@IntegerProperty(min=1)
	protected int rackLevelIdx;
	@PropertyTooltip("A number between [0..999] representing the compartment's ABC classification. Low values represent A and high values represent C.")
	@IntegerProperty(min=0,max=999)
	protected int abcClassification;
	
	/**
	 * Leaves all three values at 0, which is below the declared minimum of 1 for both indices, so
	 * they have to be set afterwards.
	 */
	public AbstractRack2ABCClassification	() { super(); }
	
	public AbstractRack2ABCClassification	(int rackFieldIdx, int rackLevelIdx, int abcClassification) {
		super();
		
		this.rackFieldIdx = rackFieldIdx;
		this.rackLevelIdx = rackLevelIdx;
		this.abcClassification = abcClassification;		
	}

	public int getRackFieldIdx() {
		return rackFieldIdx;
	}

	public void setRackFieldIdx(int rackFieldIdx) {
		this.rackFieldIdx = rackFieldIdx;
	}

	public int getRackLevelIdx() {
		return rackLevelIdx;
	}

	public void setRackLevelIdx(int rackLevelIdx) {
		this.rackLevelIdx = rackLevelIdx;
	}

	public int getAbcClassification() {
		return abcClassification;
	}

	public void setAbcClassification(int abcClassification) {
		this.abcClassification = abcClassification;
	}

	@Override
	public String toString() {
		return "AbstractRack2ABCClassification{" +
				"rackFieldIdx=" + rackFieldIdx +
				", rackLevelIdx=" + rackLevelIdx +
				", abcClassification=" + abcClassification +
				'}';
	}

	/**
	 * Returns a new array on each call, naming the properties in the same order as the fields and
	 * the constructor parameters.
	 */
	public static String[] getFieldNames() {
		return new String[] {
				"rackFieldIdx",
				"rackLevelIdx",
				"abcClassification"
		};
	}
}

/*
 * Maps each kind of layout element to its display label and resolves a label back to its kind by
 * scanning the constants in order, so a label can be tested against one kind with is.
 */
package com.dalmelix.simulation.importer.jsim;

public enum ElementType {
	ANALOG_CONVEYOR("Analog Conveyor"),
	CONVEYOR("Conveyor"),
	CROSS_TRANSFER_CARRIAGE("Cross Transfer Carriage"),
	CURVE_LEFT("Curve Left"),
	CURVE_RIGHT("Curve Right"),
	LIFT_CONVERTER("Lift Converter"),
	LIFTING_GEAR("Lifting Gear"),
	LIFTING_GEAR_SHAFT("Lifting Gear Shaft"),
	OUTFEED_LEFT("Outfeed Left"),
	ROTARY_TABLE("Rotary Table"),
	SCALE("Scale"),
	STACKER("Stacker"),
	STEPOVER("Step-Over"),
	TRANSFER_CARRIAGE_RAILS("Transfer Carriage Rails"),
	TURNING_STATION("Turning Station");

	private String type;

	ElementType(String type)
	{
		this.type = type;
	}

	public String value()
	{
		return type;
	}

	public boolean is(String v)
	{
		return this == fromValue(v);
	}

	public static ElementType fromValue(String v)
	{
		for(ElementType t : ElementType.values())
		{
			// The match is exact and case-sensitive, and a null label matches nothing, so it falls
			// through to the null result.
			if(t.type.equals(v))
			{
				return t;
			}
		}
		return null;
	}
}

/*
 * Holds the target of a data shift: a function point number and the number of a scanner at that
 * point. It can be stored through Java serialization and through Jackson, and deserialize copies
 * both values from a parsed instance.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * With JsonTypeInfo.Id.NONE, Jackson writes and expects no type id for this class.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class BinScannerDataShift implements Serializable {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("function point to data-shift to")
	@StringProperty( allowEmpty=false )
	protected int functionPoint;
	
	@PropertyTooltip("scanner number at the function point to data-shift to")
	protected int scannerNumber;
	
	public BinScannerDataShift() {		
	}
	
	public BinScannerDataShift(int functionPoint, int scannerNumber) {
		this.functionPoint = functionPoint;
		this.scannerNumber = scannerNumber;
	}
	
	/**
	 * Jackson treats this one-argument method as the setter for a JSON property keyed by the full
	 * class name, parses that value into a BinScannerDataShift and copies its two fields here.
	 */
	@JsonProperty("com.dalmelix.simulation.entities.BinScannerDataShift")
	public void deserialize(BinScannerDataShift r) {
		functionPoint = r.getFunctionPoint();
		scannerNumber = r.getScannerNumber();
	}

	public int getFunctionPoint() {
		return functionPoint;
	}

	public void setFunctionPoint(int functionPoint) {
		this.functionPoint = functionPoint;
	}

	public int getScannerNumber() {
		return scannerNumber;
	}

	public void setScannerNumber(int scannerNumber) {
		this.scannerNumber = scannerNumber;
	}

	@Override
	public String toString() {
		return "BinScannerDataShift [functionPoint=" + functionPoint + ", scannerNumber=" + scannerNumber + "]";
	}	
	
}

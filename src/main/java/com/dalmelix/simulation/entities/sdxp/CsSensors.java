/*
 * Describes which load-unit sensors and error checks are present at a node, as boolean flags plus
 * lists of orientation strategies and LU project value and error names, saved through Jackson so
 * that false flags and empty helper strings are left out. After loading, onLoad turns the
 * deprecated single dimension flags and helper strings into separate measurement and
 * error-detection flags, and the other methods read those. consolidate merges two sensor sets into
 * a new object made by clone, which gives it its own lists. The has… queries and
 * toDetailsDrawString sum up the active flags for checks and for drawing.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * No type identifier is written or expected when Jackson reads or writes this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsSensors implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values of the dimension helper strings: onLoad compares only against MEASURE_AND_ERROR, so
	 * any other non-empty value, such as ONLY_ERROR, gives error detection without measurement.
	 */
	protected static final String MEASURE_AND_ERROR = "measure & error";
	protected static final String ONLY_ERROR = "error only";

	@BooleanProperty(tooltip = "LU id detection, e.g. barcode scanner(s)?<br>If there is a scanner here, scanner error is possible.<br>If there is no scanner here then data-tracking from previous scanner applies.")
	@JsonInclude(Include.NON_DEFAULT)
	private boolean idDetection;
	@BooleanProperty(tooltip = "Detection of \"Further Identifiers on LU\" here")
	@JsonInclude(Include.NON_DEFAULT)
	private boolean furtherIdDetection;
	@BooleanProperty(tooltip = "Barcode mismatch detection?<br>Hint for MFS that barcode mismatch error can be reset here if not reported.")
	@JsonInclude(Include.NON_DEFAULT)
	private boolean barcodeMismatchDetection;
	@BooleanProperty(tooltip = "Multi-barcode read (error) detection?<br>Hint for MFS that multi-barcode read error can be reset here if not reported.<br>In SDXP-CS 1.1.0 and higher.")
	@JsonInclude(Include.NON_DEFAULT)
	private boolean multiBarcodeReadDetection;
	@BooleanProperty(tooltip = "LU type (e.g. euro pallet, industry pallet, etc.) detection?")
	@JsonInclude(Include.NON_DEFAULT)
	private boolean typeDetection;
	@BooleanProperty(tooltip = "LU style (e.g. stack, cage, etc.) detection?")
	@JsonInclude(Include.NON_DEFAULT)
	private boolean styleDetection;
	/**
	 * Deprecated flag kept only so older files can still be read; onLoad turns it into
	 * lengthAndErrorDetection and resets it to false, so NON_DEFAULT leaves it out on the next
	 * save.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	private boolean lengthDetection;  // removed old sensor for backwards-compatibility
	/**
	 * Holds MEASURE_AND_ERROR or ONLY_ERROR between loading and onLoad; onLoad sets it to null, so
	 * NON_EMPTY keeps it out of later saves.
	 */
	@JsonInclude(Include.NON_EMPTY)
	private String lengthAndErrorDetection;  // helper string, converted in onLoad()
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "Is the LU length (mm value) measured here?")
	private boolean lengthMeasurement;
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "Is an LU length error (e.g. if the LU is too long) detected here?<br>This may be according to LU Limits as per MFS Instruction or limits configured in the PLC.")
	private boolean lengthErrorDetection;
	@JsonInclude(Include.NON_DEFAULT)
	private boolean widthDetection;  // removed old sensor for backwards-compatibility
	@JsonInclude(Include.NON_EMPTY)
	private String widthAndErrorDetection;  // helper string, converted in onLoad()
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "Is the LU width (mm value) measured here?")
	private boolean widthMeasurement;
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "Is an LU width error (e.g. if the LU is too wide) detected here?<br>This may be according to LU Limits as per MFS Instruction or limits configured in the PLC.")
	private boolean widthErrorDetection;
	@JsonInclude(Include.NON_DEFAULT)
	private boolean heightDetection;  // removed old sensor for backwards-compatibility
	@JsonInclude(Include.NON_EMPTY)
	private String heightAndErrorDetection;  // helper string, converted in onLoad()
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "Is the LU height (mm value) measured here?")
	private boolean heightMeasurement;
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "Is an LU height error (e.g. if the LU is too high) detected here?<br>This may be according to LU Limits as per MFS Instruction or limits configured in the PLC.")
	private boolean heightErrorDetection;
	@JsonInclude(Include.NON_DEFAULT)
	private boolean weightDetection;  // removed old sensor for backwards-compatibility
	@JsonInclude(Include.NON_EMPTY)
	private String weightAndErrorDetection;  // helper string, converted in onLoad()
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "Is the LU weight (g value) measured here?")
	private boolean weightMeasurement;
	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "Is an LU weight error (e.g. if the LU is too heavy) detected here?<br>This may be according to LU Limits as per MFS Instruction or limits configured in the PLC.")
	private boolean weightErrorDetection;
	@BooleanProperty(tooltip = "foot error check, e.g. for pallet foot errors?")
	@JsonInclude(Include.NON_DEFAULT)
	private boolean footErrorDetection;
	@BooleanProperty(tooltip = "contour error detection (i.e. front, back, left, right)?")
	@JsonInclude(Include.NON_DEFAULT)
	private boolean contourErrorDetection;
	@BooleanProperty(tooltip = "filling error detection (i.e. unexpectedly empty)?<br>Hint for MFS that filling error can be reset here if not reported.")
	@JsonInclude(Include.NON_DEFAULT)
	private boolean fillingErrorDetection;
	/**
	 * Empty means no orientation detection here; isOrientationDetection tests for a non-null,
	 * non-empty list.
	 */
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("list of strategies for orientation detection, if implemented here")
	@ListProperty(clazz=ItemOrientationStrategy.class)
	private List<ItemOrientationStrategy> orientationDetection = new ArrayList<>();
	/**
	 * Names are compared case-sensitively when consolidate merges two lists.
	 */
	@PropertyTooltip("which LU Project Values are detected and reported here (if any at all)?")
	@StringProperty
	@JsonInclude(Include.NON_DEFAULT)
	private List<String> luProjectValuesDetection = new ArrayList<>();
	@PropertyTooltip("which LU Project Errors are detected and reported here (if any at all)?<br>Hint for MFS that these errors can be reset here if not reported.")
	@StringProperty
	@JsonInclude(Include.NON_DEFAULT)
	private List<String> luProjectErrorsDetection = new ArrayList<>();
	
	
	/**
	 * Returns a new object in which each boolean sensor is on if it is on in either this object or
	 * input, and neither of them is changed. A null input just gives a copy of this object.
	 */
	public CsSensors consolidate(CsSensors input)  // creates a completely new object
	{
		CsSensors clone = clone();
		
		if (input != null)
		{
			clone.idDetection = clone.idDetection || input.idDetection;
			clone.furtherIdDetection = clone.furtherIdDetection || input.furtherIdDetection;
			clone.barcodeMismatchDetection = clone.barcodeMismatchDetection || input.barcodeMismatchDetection;
			clone.multiBarcodeReadDetection = clone.multiBarcodeReadDetection || input.multiBarcodeReadDetection;
			clone.typeDetection = clone.typeDetection || input.typeDetection;
			clone.styleDetection = clone.styleDetection || input.styleDetection;
			clone.lengthMeasurement = clone.lengthMeasurement || input.lengthMeasurement;
			clone.lengthErrorDetection = clone.lengthErrorDetection || input.lengthErrorDetection;
			clone.widthMeasurement = clone.widthMeasurement || input.widthMeasurement;
			clone.widthErrorDetection = clone.widthErrorDetection || input.widthErrorDetection;
			clone.heightMeasurement = clone.heightMeasurement || input.heightMeasurement;
			clone.heightErrorDetection = clone.heightErrorDetection || input.heightErrorDetection;
			clone.weightMeasurement = clone.weightMeasurement || input.weightMeasurement;
			clone.weightErrorDetection = clone.weightErrorDetection || input.weightErrorDetection;
			clone.footErrorDetection = clone.footErrorDetection || input.footErrorDetection;
			clone.contourErrorDetection = clone.contourErrorDetection || input.contourErrorDetection;
			clone.fillingErrorDetection = clone.fillingErrorDetection || input.fillingErrorDetection;
			// Orientation strategies are not merged: if this object has any, they stay and input's
			// are ignored; if not, input's list is copied so that later changes do not reach
			// input.
			clone.orientationDetection = clone.isOrientationDetection() ? clone.orientationDetection : new ArrayList<>(input.orientationDetection);  // keep own strategies, if defined
			// Removing and then appending keeps a name once and moves it to the end, e.g. own [A,
			// B] merged with input [B, C] gives [A] and then [A, B, C]. Because the match is
			// case-sensitive, "b" and "B" would both remain.
			clone.luProjectValuesDetection.removeAll(input.luProjectValuesDetection); // ensure no doubles (case-sensitive!)
			clone.luProjectValuesDetection.addAll(input.luProjectValuesDetection);
			clone.luProjectErrorsDetection.removeAll(input.luProjectErrorsDetection); // ensure no doubles (case-sensitive!)
			clone.luProjectErrorsDetection.addAll(input.luProjectErrorsDetection);
		}
		return clone;
	}
	
	
	/**
	 * super.clone copies the booleans and strings field by field; the three lists are then copied
	 * so that consolidate can change the clone's lists without touching this object.
	 */
	@Override
	protected CsSensors clone()
	{
		try
		{
			CsSensors clone = (CsSensors) super.clone();
			clone.orientationDetection = new ArrayList<>(orientationDetection);
			clone.luProjectValuesDetection = new ArrayList<>(luProjectValuesDetection);
			clone.luProjectErrorsDetection = new ArrayList<>(luProjectErrorsDetection);
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}
	
	
	// re-apply settings and hide deprecated values
	public void onLoad()
	{
		// convert old to new
		if (lengthDetection && StringUtils.isEmpty(lengthAndErrorDetection)) // only when helper string is empty, convert deprecated sensor
		{
			// Step one of two: a deprecated flag that is on becomes the helper string
			// MEASURE_AND_ERROR, but only if no helper string is already there. If one is there,
			// the helper wins and the deprecated flag stays as it is. This step must run before
			// step two, or old flags would not reach the new fields in the same call.
			lengthAndErrorDetection = MEASURE_AND_ERROR; // set default value
			lengthDetection = false; // and reset deprecated sensor
		}
		if (widthDetection && StringUtils.isEmpty(widthAndErrorDetection)) // only when helper string is empty, convert deprecated sensor
		{
			widthAndErrorDetection = MEASURE_AND_ERROR;
			widthDetection = false;
		}
		if (heightDetection && StringUtils.isEmpty(heightAndErrorDetection)) // only when helper string is empty, convert deprecated sensor
		{
			heightAndErrorDetection = MEASURE_AND_ERROR;
			heightDetection = false;
		}
		if (weightDetection && StringUtils.isEmpty(weightAndErrorDetection)) // only when helper string is empty, convert deprecated sensor
		{
			weightAndErrorDetection = MEASURE_AND_ERROR;
			weightDetection = false;
		}
		
		// load helper strings
		if (!StringUtils.isEmpty(lengthAndErrorDetection))
		{
			// Step two: any non-empty helper always turns error detection on, and turns
			// measurement on only for MEASURE_AND_ERROR. For example, "measure & error" gives
			// measurement and error both true, while "error only" gives measurement false and
			// error true. Clearing the helper afterwards makes a second onLoad call change
			// nothing.
			lengthMeasurement = MEASURE_AND_ERROR.equals(lengthAndErrorDetection);
			lengthErrorDetection = true;
			lengthAndErrorDetection = null;  // reset helper field, so it won't be stored anymore
		}
		if (!StringUtils.isEmpty(widthAndErrorDetection))
		{
			widthMeasurement = MEASURE_AND_ERROR.equals(widthAndErrorDetection);
			widthErrorDetection = true;
			widthAndErrorDetection = null;
		}
		if (!StringUtils.isEmpty(heightAndErrorDetection))
		{
			heightMeasurement = MEASURE_AND_ERROR.equals(heightAndErrorDetection);
			heightErrorDetection = true;
			heightAndErrorDetection = null;
		}
		if (!StringUtils.isEmpty(weightAndErrorDetection))
		{
			weightMeasurement = MEASURE_AND_ERROR.equals(weightAndErrorDetection);
			weightErrorDetection = true;
			weightAndErrorDetection = null;
		}
	}
	
	
	/** Returns TRUE, if any sensors of this {@link CsSensors} object are turned on. */
	public boolean hasAnySensors()
	{
		// Weight error detection is counted through hasAnyContourSensors, and the length, width
		// and height flags are counted through hasDimensionDetection and hasAnyContourSensors.
		return isIdDetection() || isFurtherIdDetection() || hasAnyTypeSensors() || hasAnyContourSensors() || isOrientationDetection() || isLuProjectValuesDetection() || isLuProjectErrorsDetection() || isBarcodeMismatchDetection() || isMultiBarcodeReadDetection() || isFillingErrorDetection() || hasDimensionDetection() || isWeightMeasurement();
	}
	
	
	/** Returns TRUE, if any of the type sensors of this {@link CsSensors} object are turned on. */
	public boolean hasAnyTypeSensors()
	{
		return typeDetection || styleDetection;
	}
	
	
	public boolean hasDimensionDetection()
	{
		// Weight is not part of this check; toDetailsDrawString reports it separately as "weight".
		return isLengthMeasurement() || isLengthErrorDetection() || isWidthMeasurement() || isWidthErrorDetection() || isHeightMeasurement() || isHeightErrorDetection();
	}
	
	
	/** Returns TRUE, if any of the contour sensors of this {@link CsSensors} object are turned on. */
	public boolean hasAnyContourSensors()
	{
		// The length, width, height and weight error flags count as contour sensors here together
		// with the foot and contour checks, so an error-only dimension makes this true.
		return isLengthErrorDetection() || isWidthErrorDetection() || isHeightErrorDetection() || isWeightErrorDetection() || footErrorDetection || contourErrorDetection;
	}
	
	
	public boolean isIdDetection()
	{
		return idDetection;
	}

	public void setIdDetection(boolean idDetection)
	{
		this.idDetection = idDetection;
	}
	
	
	public boolean isFurtherIdDetection()
	{
		return furtherIdDetection;
	}
	
	
	public void setFurtherIdDetection(boolean furtherIdDetection)
	{
		this.furtherIdDetection = furtherIdDetection;
	}
	
	
	public boolean isBarcodeMismatchDetection()
	{
		return barcodeMismatchDetection;
	}
	
	
	public void setBarcodeMismatchDetection(boolean barcodeMismatchDetection)
	{
		this.barcodeMismatchDetection = barcodeMismatchDetection;
	}
	
	
	public boolean isMultiBarcodeReadDetection()
	{
		return multiBarcodeReadDetection;
	}
	
	
	public void setMultiBarcodeReadDetection(boolean multiBarcodeReadDetection)
	{
		this.multiBarcodeReadDetection = multiBarcodeReadDetection;
	}
	
	
	public boolean isTypeDetection()
	{
		return typeDetection;
	}

	public void setTypeDetection(boolean typeDetection)
	{
		this.typeDetection = typeDetection;
	}

	public boolean isStyleDetection()
	{
		return styleDetection;
	}

	public void setStyleDetection(boolean styleDetection)
	{
		this.styleDetection = styleDetection;
	}

	/**
	 * Reads only the measurement flag, while the one-argument setLengthDetection sets both
	 * measurement and error detection; the same holds for width, height and weight below.
	 */
	public boolean isLengthDetection()
	{
		return lengthMeasurement;
	}
	
	public boolean isLengthMeasurement()
	{
		return lengthMeasurement;
	}
	
	public boolean isLengthErrorDetection()
	{
		return lengthErrorDetection;
	}

	public void setLengthDetection(boolean lengthDetection)
	{
		this.lengthMeasurement = lengthDetection;
		this.lengthErrorDetection = lengthDetection;
	}
	
	public void setLengthDetection(boolean measure, boolean error)
	{
		this.lengthMeasurement = measure;
		this.lengthErrorDetection = error;
	}
	
	public void setLengthMeasurement(boolean lengthMeasurement)
	{
		this.lengthMeasurement = lengthMeasurement;
	}
	
	public void setLengthErrorDetection(boolean lengthErrorDetection)
	{
		this.lengthErrorDetection = lengthErrorDetection;
	}

	public boolean isWidthDetection()
	{
		return widthMeasurement;
	}

	public boolean isWidthMeasurement()
	{
		return widthMeasurement;
	}

	public boolean isWidthErrorDetection()
	{
		return widthErrorDetection;
	}

	public void setWidthDetection(boolean widthDetection)
	{
		this.widthMeasurement = widthDetection;
		this.widthErrorDetection = widthDetection;
	}
	
	public void setWidthDetection(boolean measure, boolean error)
	{
		this.widthMeasurement = measure;
		this.widthErrorDetection = error;
	}

	public void setWidthMeasurement(boolean widthMeasurement)
	{
		this.widthMeasurement = widthMeasurement;
	}
	
	public void setWidthErrorDetection(boolean widthErrorDetection)
	{
		this.widthErrorDetection = widthErrorDetection;
	}

	public boolean isHeightDetection()
	{
		return heightMeasurement;
	}

	public boolean isHeightMeasurement()
	{
		return heightMeasurement;
	}

	public boolean isHeightErrorDetection()
	{
		return heightErrorDetection;
	}

	public void setHeightDetection(boolean heightDetection)
	{
		this.heightMeasurement = heightDetection;
		this.heightErrorDetection = heightDetection;
	}
	
	public void setHeightDetection(boolean measure, boolean error)
	{
		this.heightMeasurement = measure;
		this.heightErrorDetection = error;
	}

	public void setHeightMeasurement(boolean heightMeasurement)
	{
		this.heightMeasurement = heightMeasurement;
	}
	
	public void setHeightErrorDetection(boolean heightErrorDetection)
	{
		this.heightErrorDetection = heightErrorDetection;
	}

	public boolean isWeightDetection()
	{
		return weightMeasurement;
	}

	public boolean isWeightMeasurement()
	{
		return weightMeasurement;
	}

	public boolean isWeightErrorDetection()
	{
		return weightErrorDetection;
	}

	public void setWeightDetection(boolean weightDetection)
	{
		this.weightMeasurement = weightDetection;
		this.weightErrorDetection = weightDetection;
	}
	
	public void setWeightDetection(boolean measure, boolean error)
	{
		this.weightMeasurement = measure;
		this.weightErrorDetection = error;
	}

	public void setWeightMeasurement(boolean weightMeasurement)
	{
		this.weightMeasurement = weightMeasurement;
	}
	
	public void setWeightErrorDetection(boolean weightErrorDetection)
	{
		this.weightErrorDetection = weightErrorDetection;
	}
	
	public boolean isFootErrorDetection()
	{
		return footErrorDetection;
	}

	public void setFootErrorDetection(boolean footDetection)
	{
		this.footErrorDetection = footDetection;
	}
	
	
	public boolean isContourErrorDetection()
	{
		return contourErrorDetection;
	}
	

	public void setContourErrorDetection(boolean contourErrorDetection)
	{
		this.contourErrorDetection = contourErrorDetection;
	}

	
	public boolean isFillingErrorDetection()
	{
		return fillingErrorDetection;
	}

	public void setFillingErrorDetection(boolean fillingErrorDetection)
	{
		this.fillingErrorDetection = fillingErrorDetection;
	}
	
	
	public boolean isOrientationDetection()
	{
		// A null list counts the same as an empty one, so callers can use this method instead of
		// checking the getter's result for null.
		return orientationDetection != null && !orientationDetection.isEmpty();
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller change this object.
	 */
	public List<ItemOrientationStrategy> getOrientationDetection()
	{
		return orientationDetection;
	}
	
	
	public boolean isLuProjectValuesDetection()
	{
		return luProjectValuesDetection != null && !luProjectValuesDetection.isEmpty();
	}
	
	public List<String> getLuProjectValuesDetection()
	{
		return luProjectValuesDetection;
	}
	
	
	public boolean isLuProjectErrorsDetection()
	{
		return luProjectErrorsDetection != null && !luProjectErrorsDetection.isEmpty();
	}
	
	public List<String> getLuProjectErrorsDetection()
	{
		return luProjectErrorsDetection;
	}


	/** Returns the relevant (active) {@link CsSensors} properties of this {@link CsSensors} instance as a compact one-line String representation, usually 
	 * done for drawing node details above a node. */
	public String toDetailsDrawString()
	{
		// Adds tokens in a fixed order, each after a "|" except the first, and returns "" when
		// none apply. For example, type, weight measurement, length error and contour error
		// detection give "type|weight|contour": "cError" and "foot" appear only when no length,
		// width or height sensor is on. The id detection and barcode flags are not shown.
		String result = "";
		if (hasAnyTypeSensors())
		{
			result += (result.isEmpty() ? "" : "|") + "type";
		}
		if (isWeightMeasurement() || isWeightErrorDetection())
		{
			result += (result.isEmpty() ? "" : "|") + "weight";
		}
		if (hasDimensionDetection())
		{
			result += (result.isEmpty() ? "" : "|") + "contour"; 
		}
		else // only draw the error details
		{
			if (isContourErrorDetection())
			{
				result += (result.isEmpty() ? "" : "|") + "cError";
			}
			if (isFootErrorDetection())
			{
				result += (result.isEmpty() ? "" : "|") + "foot"; 
			}
		}
		if (isLuProjectValuesDetection())
		{
			result += (result.isEmpty() ? "" : "|") + "prjVal";
		}
		if (isLuProjectErrorsDetection())
		{
			result += (result.isEmpty() ? "" : "|") + "prjErr";
		}
		if (isFurtherIdDetection())
		{
			result += (result.isEmpty() ? "" : "|") + "luFuIds"; 
		}
		return result;
	}

}

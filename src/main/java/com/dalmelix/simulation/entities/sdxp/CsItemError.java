package com.dalmelix.simulation.entities.sdxp;

import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuLimitStructure;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Defines the named kinds of load-unit error and how each one maps onto the protocol structures.
 * Each entry pairs a getter and setter on SdxpCsLuErrorStructure with an optional dimension
 * getter, optional minimum and maximum limit getters, an optional CsSensors detection flag, and a
 * forceable flag. The static initializer builds all entries once through Builder into a static
 * insertion-ordered map. get, values and names then read from that map.
 */
public class CsItemError
{
	protected String name;
	protected Function<SdxpCsLuErrorStructure,Boolean> getter;
	protected BiConsumer<SdxpCsLuErrorStructure,Boolean> setter;
	/**
	 * True unless the builder set it to false, which in the table below happens only for
	 * duplicateLuId and data.
	 */
	protected boolean forceable;
	/**
	 * Set only for length, width, height and weight, together with the matching limit getters; for
	 * every other entry these three stay null.
	 */
	protected Function<SdxpCsLuInfoStructure, Integer> dimensionGetter;
	protected Function<SdxpCsLuLimitStructure, Integer> minLimitGetter;
	protected Function<SdxpCsLuLimitStructure, Integer> maxLimitGetter;
	/**
	 * Null for duplicateLuId, manual and data, which have no sensor call in the table.
	 */
	protected Function<CsSensors, Boolean> sensor;

	public String getName()
	{
		return name;
	}

	public Function<SdxpCsLuErrorStructure, Boolean> getGetter()
	{
		return getter;
	}

	public BiConsumer<SdxpCsLuErrorStructure, Boolean> getSetter()
	{
		return setter;
	}

	public boolean isForceable()
	{
		return forceable;
	}

	public Function<SdxpCsLuInfoStructure, Integer> getDimensionGetter()
	{
		return dimensionGetter;
	}

	public Function<SdxpCsLuLimitStructure, Integer> getMinLimitGetter()
	{
		return minLimitGetter;
	}

	public Function<SdxpCsLuLimitStructure, Integer> getMaxLimitGetter()
	{
		return maxLimitGetter;
	}

	public Function<CsSensors, Boolean> getSensor()
	{
		return sensor;
	}

	/**
	 * Shared by all callers; getErrors hands out this same map, so a change through it affects
	 * every later lookup.
	 */
	static protected Map<String,CsItemError> errors;

	static
	{
		Builder b = new Builder();

		b.append("front",
				SdxpCsLuErrorStructure::getContourErrorFront,
				SdxpCsLuErrorStructure::setContourErrorFront)
				.sensor(CsSensors::isContourErrorDetection)
		;
		b.append("back",
				SdxpCsLuErrorStructure::getContourErrorBack,
				SdxpCsLuErrorStructure::setContourErrorBack)
				.sensor(CsSensors::isContourErrorDetection)
		;
		b.append("left",
				SdxpCsLuErrorStructure::getContourErrorLeft,
				SdxpCsLuErrorStructure::setContourErrorLeft)
				.sensor(CsSensors::isContourErrorDetection)
		;
		b.append("right",
				SdxpCsLuErrorStructure::getContourErrorRight,
				SdxpCsLuErrorStructure::setContourErrorRight)
				.sensor(CsSensors::isContourErrorDetection)
		;
		b.append("footBoard",
				SdxpCsLuErrorStructure::getFootBoardError,
				SdxpCsLuErrorStructure::setFootBoardError)
				.sensor(CsSensors::isFootErrorDetection)
		;
		b.append("footFreeSpace",
				SdxpCsLuErrorStructure::getFootFreeSpaceError,
				SdxpCsLuErrorStructure::setFootFreeSpaceError)
				.sensor(CsSensors::isFootErrorDetection)
		;
		b.append("footBlock",
				SdxpCsLuErrorStructure::getFootBlockError,
				SdxpCsLuErrorStructure::setFootBlockError)
				.sensor(CsSensors::isFootErrorDetection)
		;
		b.append("length",
				SdxpCsLuErrorStructure::getLengthError,
				SdxpCsLuErrorStructure::setLengthError)
				.dimension(SdxpCsLuInfoStructure::getLuLength)
				.limits(SdxpCsLuLimitStructure::getLuMinimumLength, SdxpCsLuLimitStructure::getLuMaximumLength)
				.sensor(CsSensors::isLengthErrorDetection)
		;
		b.append("width",
				SdxpCsLuErrorStructure::getWidthError,
				SdxpCsLuErrorStructure::setWidthError)
				.dimension(SdxpCsLuInfoStructure::getLuWidth)
				.limits(SdxpCsLuLimitStructure::getLuMinimumWidth, SdxpCsLuLimitStructure::getLuMaximumWidth)
				.sensor(CsSensors::isWidthErrorDetection)
		;
		b.append("height",
				SdxpCsLuErrorStructure::getHeightError,
				SdxpCsLuErrorStructure::setHeightError)
				.dimension(SdxpCsLuInfoStructure::getLuHeight)
				.limits(SdxpCsLuLimitStructure::getLuMinimumHeight, SdxpCsLuLimitStructure::getLuMaximumHeight)
				.sensor(CsSensors::isHeightErrorDetection)
		;
		b.append("weight",
				SdxpCsLuErrorStructure::getWeightError,
				SdxpCsLuErrorStructure::setWeightError)
				.dimension(SdxpCsLuInfoStructure::getLuWeight)
				.limits(SdxpCsLuLimitStructure::getLuMinimumWeight, SdxpCsLuLimitStructure::getLuMaximumWeight)
				.sensor(CsSensors::isWeightErrorDetection)
		;
		b.append("filling",
				SdxpCsLuErrorStructure::getFillingError,
				SdxpCsLuErrorStructure::setFillingError)
				.sensor(CsSensors::isFillingErrorDetection)
		;
		b.append("barcodeMismatch",
				SdxpCsLuErrorStructure::getBarcodeMismatch,
				SdxpCsLuErrorStructure::setBarcodeMismatch)
				.sensor(CsSensors::isBarcodeMismatchDetection)
		;
		// If registering this entry throws, the map simply lacks "multiBarcodeRead" and the
		// remaining entries are still built.
		try
		{
			b.append("multiBarcodeRead",
					SdxpCsLuErrorStructure::getMultiBarcodeReadError,
					SdxpCsLuErrorStructure::setMultiBarcodeReadError)
					.sensor(CsSensors::isMultiBarcodeReadDetection)
			;
		}
		catch(Throwable t) {}
		b.append("duplicateLuId",
				SdxpCsLuErrorStructure::getDuplicateLuIdentifierError,
				SdxpCsLuErrorStructure::setDuplicateLuIdentifierError)
				.forceable(false)
		;
		b.append("manual",
				SdxpCsLuErrorStructure::getManualError,
				SdxpCsLuErrorStructure::setManualError)
		;
		b.append("data",
				SdxpCsLuErrorStructure::getDataError,
				SdxpCsLuErrorStructure::setDataError)
				.forceable(false)
		;

		errors = b.build();
	}

	/**
	 * Each modifier call applies to the entry created by the most recent append, so append must
	 * come first. If a name is appended twice, the new entry replaces the old one but keeps the
	 * first entry's position in the map.
	 */
	static protected class Builder
	{
		Map<String,CsItemError> errors = new LinkedHashMap<>();
		CsItemError error;

		Builder append(String name,
				Function<SdxpCsLuErrorStructure,Boolean> getter,
				BiConsumer<SdxpCsLuErrorStructure,Boolean> setter
		)
		{
			error = new CsItemError();
			errors.put(name, error);

			error.name = name;
			error.getter = getter;
			error.setter = setter;
			// Every new entry starts forceable; only an explicit forceable(false) turns that off.
			error.forceable = true;

			return this;
		}

		Builder forceable(boolean forceable)
		{
			error.forceable = forceable;

			return this;
		}

		Builder dimension(Function<SdxpCsLuInfoStructure, Integer> getter)
		{
			error.dimensionGetter = getter;

			return this;
		}

		Builder limits(Function<SdxpCsLuLimitStructure, Integer> min, Function<SdxpCsLuLimitStructure, Integer> max)
		{
			error.minLimitGetter = min;
			error.maxLimitGetter = max;

			return this;
		}

		Builder sensor(Function<CsSensors, Boolean> sensor)
		{
			error.sensor = sensor;

			return this;
		}

		/**
		 * Returns the builder's own map, not a copy.
		 */
		Map<String,CsItemError> build()
		{
			return errors;
		}
	}

	public static Map<String,CsItemError> getErrors() {
		return errors;
	}

	/**
	 * Entries come back in registration order, from front to data.
	 */
	public static CsItemError[] values()
	{
		return errors.values().toArray(new CsItemError[0]);
	}

	public static String[] names()
	{
		return errors.keySet().toArray(new String[0]);
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public static CsItemError get(String key)
	{
		return errors.get(key);
	}
}

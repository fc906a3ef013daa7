package com.dalmelix.simulation.telegrams.sdxp.cs;

import com.dalmelix.simulation.entities.sdxp.CsItemError;
import com.dalmelix.simulation.entities.sdxp.Timestamped;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Helper class to merge {@link SdxpCsLuInfoStructure} <code>null</code> values with those of another {@link SdxpCsLuInfoStructure},
 * keeping the previous values where the new values are <code>null</code>.
 *
 */
public class SdxpCsLuInfoStructureHelper {

	private SdxpCsLuInfoStructure luInfo;
	private SdxpCsLuInfoStructure newInfo;

	public SdxpCsLuInfoStructureHelper(Timestamped<SdxpCsLuInfoStructure> info) {
		this(info == null ? null : info.getValue());
	}

	public SdxpCsLuInfoStructureHelper(SdxpCsLuInfoStructure luInfo) {
		this.luInfo = luInfo;
	}

	/**
	 * Returns the current {@link SdxpCsLuInfoStructure} updated with all non-<code>null</code> values of a given {@link SdxpCsLuInfoStructure}
	 * 
	 * @param _newInfo The new {@link SdxpCsLuInfoStructure} that maybe contains <code>null</code> values
	 * @return The updated {@link SdxpCsLuInfoStructure}
	 */
	public SdxpCsLuInfoStructure updateNotNullFields(SdxpCsLuInfoStructure _newInfo) {
		// Kept in a field because updateIfNotNull, merge and the error update read it rather than
		// taking it as a parameter.
		this.newInfo = _newInfo;
		// With no previous info the new one becomes the state as is, even if null. With null new
		// info the old state is kept.
		if (luInfo == null) {
			luInfo = newInfo; // nothing to maintain and something new - take it
		} else if (newInfo != null) {
			// update basic Lu info
			updateIfNotNull(SdxpCsLuInfoStructure::getLuType, SdxpCsLuInfoStructure::setLuType);
			updateIfNotNull(SdxpCsLuInfoStructure::getLuStyle, SdxpCsLuInfoStructure::setLuStyle);
			updateIfNotNull(SdxpCsLuInfoStructure::getLuLength, SdxpCsLuInfoStructure::setLuLength);
			updateIfNotNull(SdxpCsLuInfoStructure::getLuWidth, SdxpCsLuInfoStructure::setLuWidth);
			updateIfNotNull(SdxpCsLuInfoStructure::getLuHeight, SdxpCsLuInfoStructure::setLuHeight);
			updateIfNotNull(SdxpCsLuInfoStructure::getLuWeight, SdxpCsLuInfoStructure::setLuWeight);

			// merge or update optional fields
			merge(SdxpCsLuInfoStructure::getFurtherIdentifiersOnLu, SdxpCsLuInfoStructure::setFurtherIdentifiersOnLu);
			merge(SdxpCsLuInfoStructure::getLuProjectValues, SdxpCsLuInfoStructure::setLuProjectValues);

			// update the Lu errors
			updateNotNullFields(newInfo.getLuErrors());
		}
		return luInfo;
	}

	/**
	 * Update {@link SdxpCsLuErrorStructure} fields
	 */
	private SdxpCsLuErrorStructure updateNotNullFields(SdxpCsLuErrorStructure newErrors) {
		if (newErrors != null) {
			SdxpCsLuErrorStructure errors = luInfo.getLuErrors();
			if (errors == null) {
				luInfo.setLuErrors(newErrors);
			} else {
				// update CsItemErrors
				for (CsItemError error : CsItemError.values()) {
					// Reads newInfo.getLuErrors(), the same object as newErrors on the only call
					// path. Values are cast to Boolean, and items without a setter are skipped.
					Boolean value = error.getGetter().apply(newInfo.getLuErrors());
					if (value != null && error.getSetter() != null) {
						error.getSetter().accept(luInfo.getLuErrors(), value);
					}
				}
				// merge proj errors
				Map<String, Boolean> newValues = newErrors.getProjectErrors();
				// getProjectErrors() must not return null here. An empty map keeps the old errors.
				// New entries override old keys, and a merged copy replaces the map.
				if (!newValues.isEmpty()) {
					Map<String, Boolean> mergedValues = new HashMap<>(luInfo.getLuErrors().getProjectErrors());
					mergedValues.putAll(newValues);
					luInfo.getLuErrors().setProjectErrors(mergedValues);
				}
			} 
		}
		return luInfo.getLuErrors();
	}

	/**
	 * Update the fields of a {@link SdxpCsLuInfoStructure} with those of another {@link SdxpCsLuInfoStructure}, if values are not null
	 */
	private <T> void updateIfNotNull(Function<SdxpCsLuInfoStructure, T> getter, BiConsumer<SdxpCsLuInfoStructure, T> setter) {
		T value = getter.apply(newInfo);
		if (value != null) {
			setter.accept(luInfo, value);
		}
	}

	/**
	 * Merge values of {@link SdxpCsLuInfoStructure} optional fields
	 */
	private void merge(Function<SdxpCsLuInfoStructure, Map<String, String>> getter, BiConsumer<SdxpCsLuInfoStructure, Map<String, String>> setter) {
		Map<String, String> newValues = getter.apply(newInfo);
		// Both getters must return non-null maps. For example, old {a=1,b=2} plus new {b=3} gives
		// {a=1,b=3}.
		if (!newValues.isEmpty()) {
			Map<String, String> mergedValues = new HashMap<>(getter.apply(luInfo));
			mergedValues.putAll(newValues);
			setter.accept(luInfo, mergedValues);
		}
	}

	/**
	 * @return The current {@link SdxpCsLuInfoStructure}
	 */
	public SdxpCsLuInfoStructure getLuInfo() {
		return luInfo;
	}

}

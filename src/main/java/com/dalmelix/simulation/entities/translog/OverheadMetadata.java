/*
 * Holds the system-wide sizing and classification settings for the overhead simulation: a scale
 * factor, inclusive weight bounds in grams, inclusive dimension bounds in millimetres, and average
 * loading-unit thicknesses. onAttributesChanged copies each field into the entity's property map
 * under the group Metadata. onPropertiesChanged reads them back and then derives one carrier
 * thickness per dimension category. getCarrierThicknessForCategory serves those derived values.
 * The derived thicknesses depend on scaleFactor and the dimension bounds, and they are refreshed
 * only on the properties path, not by the setters.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.obtedor.ocs.telegram.ThicknessCategory;

/**
 * Jackson skips these two names, so the deprecated Fat getters do not appear as extra JSON
 * properties that would repeat the bulky bounds.
 */
@JsonIgnoreProperties(
{ "dimensionsFatMin", "dimensionsFatMax" })
public class OverheadMetadata extends Entity
{
	private static final long serialVersionUID = 1L;

	// A single shared instance built from the field initialisers below; anything that changes it
	// changes it for every user of DEFAULT.
	public static final OverheadMetadata DEFAULT = new OverheadMetadata();

	// Multiplies every derived carrier thickness; with the default 1.5, a 100 mm midpoint becomes
	// 0.15 m.
	@PropertyTooltip("Scale factor that determines how the original system is scaled in AntSim.<br>Factor greater than one means a magnification of the system")
	protected double scaleFactor = 1.5;

	// With the defaults the weight categories are LIGHT 1..500, NORMAL 501..999 and HEAVY
	// 1000..2500 grams; this class stores the bounds only and does not check that min ≤ max or
	// that the ranges stay disjoint.
	@PropertyTooltip("Used to classify Items into weight category.<br>Lower bound in gram for the classification of weight into category HEAVY. Bound values are included in the category.")
	protected int weightHeavyMin = 1000;

	@PropertyTooltip("Used to classify Items into weight category.<br>Upper bound in gram for the classification of weight into category HEAVY. Bound values are included in the category.")
	protected int weightHeavyMax = 2500;

	@PropertyTooltip("Used to classify Items into weight category.<br>Lower bound in gram for the classification of weight into category NORMAL. Bound values are included in the category.")
	protected int weightNormalMin = 501;

	@PropertyTooltip("Used to classify Items into weight category.<br>Upper bound in gram for the classification of weight into category NORMAL. Bound values are included in the category.")
	protected int weightNormalMax = 999;

	@PropertyTooltip("Used to classify Items into weight category.<br>Lower bound in gram for the classification of weight into category LIGHT. Bound values are included in the category.")
	protected int weightLightMin = 1;

	@PropertyTooltip("Used to classify Items into weight category.<br>Upper bound in gram for the classification of weight into category LIGHT. Bound values are included in the category.")
	protected int weightLightMax = 500;

	// With the defaults the dimension categories are THIN 1..50, NORMAL 51..99 and BULKY 100..150
	// mm; each min/max pair also feeds the matching carrier thickness in
	// updateCarrierThicknessCategory.
	@PropertyTooltip("Used to classify Items into dimension category.<br>Lower bound in millimeter for the classification of dimension into category FAT/BULKY. Bound values are included in the category.")
	protected int dimensionsBulkyMin = 100;

	@PropertyTooltip("Used to classify Items into dimension category.<br>Upper bound in millimeter for the classification of dimension into category FAT/BULKY. Bound values are included in the category.")
	protected int dimensionsBulkyMax = 150;

	@PropertyTooltip("Used to classify Items into dimension category.<br>Lower bound in millimeter for the classification of dimension into category NORMAL. Bound values are included in the category.")
	protected int dimensionsNormalMin = 51;

	@PropertyTooltip("Used to classify Items into dimension category.<br>Upper bound in millimeter for the classification of dimension into category NORMAL.")
	protected int dimensionsNormalMax = 99;

	@PropertyTooltip("Used to classify Items into dimension category.<br>Lower bound in millimeter for the classification of dimension into category THIN. Bound values are included in the category.")
	protected int dimensionsThinMin = 1;

	@PropertyTooltip("Used to classify Items into dimension category.<br>Upper bound in millimeter for the classification of dimension into category THIN.")
	protected int dimensionsThinMax = 50;

	// These two thicknesses are only stored and exposed as properties; none of the computations in
	// this class uses them.
	@PropertyTooltip("Average thickness of a loaded loading unit in millimeter.")
	protected int loadingUnitAverageLoadedThickness = 40;

	@PropertyTooltip("Average thickness of an empty loading unit in millimeter.")
	protected int loadingUnitAverageEmptyThickness = 20;

	// Derived values in metres. Because they are transient they are not serialised, and they read
	// 0 until updateCarrierThicknessCategory has run on the instance.
	protected transient double carrierThicknessForNormal;
	protected transient double carrierThicknessForThin;
	protected transient double carrierThicknessForBulky;

	@Override
	public String getCategory()
	{
		return "Overhead";
	}

	// Every property name written here must match the name read back in onPropertiesChanged, or
	// that field will not round-trip.
	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		setDoubleProperty("scaleFactor", scaleFactor, "Metadata");
		setIntegerProperty("weightHeavyMin", weightHeavyMin, "Metadata");
		setIntegerProperty("weightHeavyMax", weightHeavyMax, "Metadata");
		setIntegerProperty("weightNormalMin", weightNormalMin, "Metadata");
		setIntegerProperty("weightNormalMax", weightNormalMax, "Metadata");
		setIntegerProperty("weightLightMin", weightLightMin, "Metadata");
		setIntegerProperty("weightLightMax", weightLightMax, "Metadata");
		setIntegerProperty("dimensionsBulkyMin", dimensionsBulkyMin, "Metadata");
		setIntegerProperty("dimensionsBulkyMax", dimensionsBulkyMax, "Metadata");
		setIntegerProperty("dimensionsNormalMin", dimensionsNormalMin, "Metadata");
		setIntegerProperty("dimensionsNormalMax", dimensionsNormalMax, "Metadata");
		setIntegerProperty("dimensionsThinMin", dimensionsThinMin, "Metadata");
		setIntegerProperty("dimensionsThinMax", dimensionsThinMax, "Metadata");
		setIntegerProperty("loadingUnitAverageLoadedThickness", loadingUnitAverageLoadedThickness, "Metadata");
		setIntegerProperty("loadingUnitAverageEmptyThickness", loadingUnitAverageEmptyThickness, "Metadata");
	}

	// Every field is read first, and only then is updateCarrierThicknessCategory called, because
	// the derived thicknesses use scaleFactor and all six dimension bounds.
	@Override
	public void onPropertiesChanged()
	{
		scaleFactor = getDoubleProperty("scaleFactor");
		weightHeavyMin = getIntegerProperty("weightHeavyMin");
		weightHeavyMax = getIntegerProperty("weightHeavyMax");
		weightNormalMin = getIntegerProperty("weightNormalMin");
		weightNormalMax = getIntegerProperty("weightNormalMax");
		weightLightMin = getIntegerProperty("weightLightMin");
		weightLightMax = getIntegerProperty("weightLightMax");
		dimensionsBulkyMin = getIntegerProperty("dimensionsBulkyMin");
		dimensionsBulkyMax = getIntegerProperty("dimensionsBulkyMax");
		dimensionsNormalMin = getIntegerProperty("dimensionsNormalMin");
		dimensionsNormalMax = getIntegerProperty("dimensionsNormalMax");
		dimensionsThinMin = getIntegerProperty("dimensionsThinMin");
		dimensionsThinMax = getIntegerProperty("dimensionsThinMax");
		loadingUnitAverageLoadedThickness = getIntegerProperty("loadingUnitAverageLoadedThickness");
		loadingUnitAverageEmptyThickness = getIntegerProperty("loadingUnitAverageEmptyThickness");
		updateCarrierThicknessCategory();
		super.onPropertiesChanged();
	}

	// Each result is the midpoint of the category's millimetre range converted to metres and
	// scaled. With the defaults, sizeFactor = 0.0005 × 1.5 = 0.00075. That gives NORMAL (99+51) ×
	// 0.00075 = 0.1125, THIN (50+1) × 0.00075 = 0.03825 and BULKY (150+100) × 0.00075 = 0.1875.
	private void updateCarrierThicknessCategory()
	{
		double sizeFactor = 0.0005 * scaleFactor; // divide by two to get half value, and / 1000 for mm to m
		carrierThicknessForNormal = (dimensionsNormalMax + dimensionsNormalMin) * sizeFactor;
		carrierThicknessForThin = (dimensionsThinMax + dimensionsThinMin) * sizeFactor;
		carrierThicknessForBulky = (dimensionsBulkyMax + dimensionsBulkyMin) * sizeFactor;
	}

	public double getScaleFactor()
	{
		return scaleFactor;
	}

	// Assigns the field only; the derived carrier thicknesses keep their old values until the next
	// onPropertiesChanged.
	public void setScaleFactor(double scaleFactor)
	{
		this.scaleFactor = scaleFactor;
	}

	// Matches categories by comparing getValue numbers rather than by identity; a null category
	// throws NullPointerException at the first call.
	public double getCarrierThicknessForCategory(ThicknessCategory category)
	{
		int valueOfCategory = category.getValue();

		if (valueOfCategory == ThicknessCategory.NORMAL.getValue())
		{
			return carrierThicknessForNormal;
		}

		if (valueOfCategory == ThicknessCategory.THIN.getValue())
		{
			return carrierThicknessForThin;
		}

		if (valueOfCategory == ThicknessCategory.FAT.getValue())
		{
			return carrierThicknessForBulky;
		}

		// The fallback for any other category is a fixed value that scaleFactor does not affect.
		return 0.05;
	}

	public int getWeightHeavyMin()
	{
		return weightHeavyMin;
	}

	// Like all setters here, this only assigns the field; the property map is written only in
	// onAttributesChanged.
	public void setWeightHeavyMin(int weightHeavyMin)
	{
		this.weightHeavyMin = weightHeavyMin;
	}

	public int getWeightHeavyMax()
	{
		return weightHeavyMax;
	}

	public void setWeightHeavyMax(int weightHeavyMax)
	{
		this.weightHeavyMax = weightHeavyMax;
	}

	public int getWeightNormalMin()
	{
		return weightNormalMin;
	}

	public void setWeightNormalMin(int weightNormalMin)
	{
		this.weightNormalMin = weightNormalMin;
	}

	public int getWeightNormalMax()
	{
		return weightNormalMax;
	}

	public void setWeightNormalMax(int weightNormalMax)
	{
		this.weightNormalMax = weightNormalMax;
	}

	public int getWeightLightMin()
	{
		return weightLightMin;
	}

	public void setWeightLightMin(int weightLightMin)
	{
		this.weightLightMin = weightLightMin;
	}

	public int getWeightLightMax()
	{
		return weightLightMax;
	}

	public void setWeightLightMax(int weightLightMax)
	{
		this.weightLightMax = weightLightMax;
	}

	/**
	 * Use {@link #getDimensionsBulkyMin()}
	 */
	@Deprecated
	public int getDimensionsFatMin()
	{
		// Forwards to the bulky getter, so the old name always returns the current
		// dimensionsBulkyMin.
		return getDimensionsBulkyMin();
	}

	public int getDimensionsBulkyMin()
	{
		return dimensionsBulkyMin;
	}

	public void setDimensionsBulkyMin(int dimensionsBulkyMin)
	{
		this.dimensionsBulkyMin = dimensionsBulkyMin;
	}

	/**
	 * Use {@link #getDimensionsBulkyMax()}
	 */
	@Deprecated
	public int getDimensionsFatMax()
	{
		// Forwards to the bulky getter, so the old name always returns the current
		// dimensionsBulkyMax.
		return getDimensionsBulkyMax();
	}

	public int getDimensionsBulkyMax()
	{
		return dimensionsBulkyMax;
	}

	public void setDimensionsBulkyMax(int dimensionsBulkyMax)
	{
		this.dimensionsBulkyMax = dimensionsBulkyMax;
	}

	public int getDimensionsNormalMin()
	{
		return dimensionsNormalMin;
	}

	public void setDimensionsNormalMin(int dimensionsNormalMin)
	{
		this.dimensionsNormalMin = dimensionsNormalMin;
	}

	public int getDimensionsNormalMax()
	{
		return dimensionsNormalMax;
	}

	public void setDimensionsNormalMax(int dimensionsNormalMax)
	{
		this.dimensionsNormalMax = dimensionsNormalMax;
	}

	public int getDimensionsThinMin()
	{
		return dimensionsThinMin;
	}

	public void setDimensionsThinMin(int dimensionsThinMin)
	{
		this.dimensionsThinMin = dimensionsThinMin;
	}

	public int getDimensionsThinMax()
	{
		return dimensionsThinMax;
	}

	public void setDimensionsThinMax(int dimensionsThinMax)
	{
		this.dimensionsThinMax = dimensionsThinMax;
	}

	public int getLoadingUnitAverageLoadedThickness()
	{
		return loadingUnitAverageLoadedThickness;
	}

	public void setLoadingUnitAverageLoadedThickness(int loadingUnitAverageLoadedThickness)
	{
		this.loadingUnitAverageLoadedThickness = loadingUnitAverageLoadedThickness;
	}

	public int getLoadingUnitAverageEmptyThickness()
	{
		return loadingUnitAverageEmptyThickness;
	}

	public void setLoadingUnitAverageEmptyThickness(int loadingUnitAverageEmptyThickness)
	{
		this.loadingUnitAverageEmptyThickness = loadingUnitAverageEmptyThickness;
	}
}

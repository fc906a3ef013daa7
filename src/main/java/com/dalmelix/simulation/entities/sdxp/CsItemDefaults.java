/*
 * Holds default load-unit attributes for items created at a conveyor and writes them onto new
 * items. The conveyor constructor fills the defaults by merging the conveyor's own defaults with
 * its fallback defaults, field by field. initialise then stamps an item with id, type, style,
 * dimensions, weight, project values, further identifiers and rotation. peekNextLuId previews the
 * id that the current number would produce.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.ICreator;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.RegexUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsItemDefaults implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty by default. During copyMerge it receives "%d" appended whenever it does not match
	 * RegexUtil.containsNumberFormat.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@StringProperty(
	tooltip = "default value for LU Id for items created here"
	)
	private String luId = "";

	@JsonInclude(Include.NON_DEFAULT)
	@StringProperty(
	tooltip = "default value for LU Type for items created here"
	)
	private String luType = "";

	@JsonInclude(Include.NON_DEFAULT)
	@StringProperty(
	tooltip = "default value for LU Style for items created here"
	)
	private String luStyle = "";

	/**
	 * Millimetres. Zero means unset: copyMerge then takes the fallback value, and initialise then
	 * leaves the item's tag and size alone.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@IntegerProperty(
	tooltip = "default value for LU Length (mm) for items created here"
	)
	private int luLength;

	@JsonInclude(Include.NON_DEFAULT)
	@IntegerProperty(
	tooltip = "default value for LU Width (mm) for items created here"
	)
	private int luWidth;

	@JsonInclude(Include.NON_DEFAULT)
	@IntegerProperty(
	tooltip = "default value for LU Height (mm) for items created here"
	)
	private int luHeight;

	@JsonInclude(Include.NON_DEFAULT)
	@IntegerProperty(
	tooltip = "default value for LU Weight (g) for items created here"
	)
	private int luWeight;

	@JsonInclude(Include.NON_EMPTY)
	@ListProperty(clazz=CsFurtherIdentifierParam.class)
	@PropertyTooltip(
	"default value for Further Identifiers on LU for items created here.<br>" +
	"Up to three key/value pairs are allowed"
	)
	private List<CsFurtherIdentifierParam> furtherIdentifiersOnLu;

	@JsonInclude(Include.NON_EMPTY)
	@ListProperty(clazz=CsProjectValueParam.class)
	@PropertyTooltip(
	"default value for LU Project Values for items created here.<br>" +
	"Up to three key/value pairs are allowed"
	)
	private List<CsProjectValueParam> luProjectValues = new ArrayList<>();

	/**
	 * Degrees, limited by the property to 0 through 360 and always applied to the item by
	 * initialise.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@IntegerProperty(
	min = 0,max = 360,
	tooltip = "default antSim item rotation (degrees) for items created here"
	)
	private int itemRotation;

	/**
	 * Creates the further-identifier list here, while the project-value list is created at its
	 * declaration, so both lists exist before copyMerge clears them.
	 */
	protected CsItemDefaults()
	{
		furtherIdentifiersOnLu = new ArrayList<>();
	}

	public CsItemDefaults(AbstractSdxpConveyor conveyor)
	{
		this();
		// Both defaults objects must be non-null and return non-null strings and lists, since
		// copyMerge calls isEmpty on each of them.
		copyMerge(conveyor.getItemDefaults(), conveyor.getFallbackItemDefaults());
	}

	@Override
	public CsItemDefaults clone()
	{
		try
		{
			CsItemDefaults entity = (CsItemDefaults)super.clone();
			// Replaces both lists with new lists holding the same element objects, so adding or
			// removing on the clone leaves the original's lists unchanged, but the elements
			// themselves are shared.
			entity.luProjectValues = new ArrayList<>(entity.luProjectValues);
			entity.furtherIdentifiersOnLu = new ArrayList<>(entity.furtherIdentifiersOnLu);
			return entity;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public void copyMerge(CsItemDefaults defaults, CsItemDefaults fallback)
	{
		// An empty string or 0 in defaults always falls back. For example, defaults luLength 0 and
		// fallback 1200 gives 1200, so defaults cannot force a zero over a non-zero fallback.
		luId = defaults.getLuId().isEmpty() ? fallback.getLuId() : defaults.getLuId();
		if(!RegexUtil.containsNumberFormat.matcher(luId).matches())
			luId = luId + "%d";
		luType = defaults.getLuType().isEmpty() ? fallback.getLuType() : defaults.getLuType();
		luStyle = defaults.getLuStyle().isEmpty() ? fallback.getLuStyle() : defaults.getLuStyle();
		luLength = defaults.getLuLength() == 0 ? fallback.getLuLength() : defaults.getLuLength();
		luWidth = defaults.getLuWidth() == 0 ? fallback.getLuWidth() : defaults.getLuWidth();
		luHeight = defaults.getLuHeight() == 0 ? fallback.getLuHeight() : defaults.getLuHeight();
		luWeight = defaults.getLuWeight() == 0 ? fallback.getLuWeight() : defaults.getLuWeight();

		luProjectValues.clear();
		// Lists are taken whole from one source: a non-empty defaults list replaces the fallback
		// entirely rather than combining with it.
		luProjectValues.addAll(defaults.getLuProjectValues().isEmpty() ? fallback.getLuProjectValues() : defaults.getLuProjectValues());

		furtherIdentifiersOnLu.clear();
		furtherIdentifiersOnLu.addAll(defaults.getFurtherIdentifiersOnLu().isEmpty() ? fallback.getFurtherIdentifiersOnLu() : defaults.getFurtherIdentifiersOnLu());

		itemRotation = defaults.getItemRotation() == 0 ? fallback.getItemRotation() : defaults.getItemRotation();
	}

	public String peekNextLuId(Entity entity)
	{
		long nextNumber;
		// A creator entity supplies its own next number; any other entity uses the number returned
		// by Item.getNumber.
		if(entity instanceof ICreator)
			nextNumber = ((ICreator)entity).peekNumber();
		else
			nextNumber = Item.getNumber();

		// A non-empty luId with a number format is filled with the number, and a non-empty luId
		// without one is returned unchanged. A null or empty luId yields the bare number, so 42
		// gives "42".
		if(luId != null && !luId.isEmpty())
		{
			if(RegexUtil.containsNumberFormat.matcher(luId).matches())
				return Item.formatId(luId, nextNumber, entity);
			else
				return luId;
		}
		else
			return String.valueOf(nextNumber);
	}

	public void initialise(Item item, Entity entity)
	{
		// Only an item without an id gets one, so ids already set elsewhere are kept.
		if(item.getId() == null || item.getId().isEmpty())
		{
			if(RegexUtil.containsNumberFormat.matcher(luId).matches())
				item.setId(Item.formatId(luId, entity));
			else
				item.setId(luId);
		}

		item.setStringTag("type", luType);
		item.setStringTag("style", luStyle);

		// Only positive dimensions are written, as both an integer tag and a size divided by 1000,
		// so luLength 1200 gives sizex 1.2. Weight, type and style are written even when 0 or
		// empty.
		if(luLength > 0)
		{
			item.setIntegerTag("length", luLength);
			item.setSizex(luLength / 1000d);
		}
		if(luWidth > 0)
		{
			item.setIntegerTag("width", luWidth);
			item.setSizey(luWidth / 1000d);
		}
		if(luHeight > 0)
		{
			item.setIntegerTag("height", luHeight);
			item.setSizez(luHeight / 1000d);
		}
		item.setIntegerTag("weight", luWeight);

		if(!luProjectValues.isEmpty())
		{
			// Built in a HashMap, so when a key appears twice the later entry's value wins.
			Map<String, String> prjVals = new HashMap<>();
			luProjectValues.forEach((v) -> prjVals.put(v.getKey(), v.getValue()));
			item.setJsonMapTag("luPrjVals", prjVals);
		}

		if(!furtherIdentifiersOnLu.isEmpty())
		{
			Map<String, String> prjVals = new HashMap<>();
			furtherIdentifiersOnLu.forEach((v) -> prjVals.put(v.getKey(), v.getValue()));
			item.setJsonMapTag("luFuIds", prjVals);
		}

		item.setRotation(itemRotation);
	}

	public String getLuId()
	{
		return luId;
	}

	public void setLuId(String luId)
	{
		this.luId = luId;
	}

	public String getLuType()
	{
		return luType;
	}

	public void setLuType(String luType)
	{
		this.luType = luType;
	}

	public String getLuStyle()
	{
		return luStyle;
	}

	public void setLuStyle(String luStyle)
	{
		this.luStyle = luStyle;
	}

	public int getLuLength()
	{
		return luLength;
	}

	public void setLuLength(int luLength)
	{
		this.luLength = luLength;
	}

	public int getLuWidth()
	{
		return luWidth;
	}

	public void setLuWidth(int luWidth)
	{
		this.luWidth = luWidth;
	}

	public int getLuHeight()
	{
		return luHeight;
	}

	public void setLuHeight(int luHeight)
	{
		this.luHeight = luHeight;
	}

	public int getLuWeight()
	{
		return luWeight;
	}

	public void setLuWeight(int luWeight)
	{
		this.luWeight = luWeight;
	}

	public List<CsFurtherIdentifierParam> getFurtherIdentifiersOnLu()
	{
		return furtherIdentifiersOnLu;
	}

	public List<CsProjectValueParam> getLuProjectValues()
	{
		return luProjectValues;
	}

	public int getItemRotation()
	{
		return itemRotation;
	}

	public void setItemRotation(int itemRotation)
	{
		this.itemRotation = itemRotation;
	}
}

/*
 * Configures a conveyor as the handover place to a storage/retrieval machine (SRM). It holds the
 * SRM rack coordinates, pair-building settings and an auto-move-up target, and writes the
 * coordinates onto each arriving item as integer tags. It also supplies segment geometry to the
 * base plugin. The linked AbstractSRM2 is found only in onReset, so getSegmentDepth needs onReset
 * to have run first whenever no explicit segment depth is set. onValidate reports a missing SRM
 * link, a default rack location id shared with another transfer point, and an autoMoveUp value
 * that names no output conveyor.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.AbstractErrorCode;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.IRackLocation;
import com.dalmelix.simulation.entities.ISRMTransferPoint;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * SRM transfer point segment plugin.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsSRMTransferPointPlugin extends AbstractCsSegmentPlugin {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * NON_DEFAULT leaves the flag out of JSON while it is false, so only an enabled MFS
	 * pair-building setting is written.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(key = "SP/mfsPairBuilding", tooltip = "does MFS control pair-building (instead of the SOC)?")
	protected boolean mfsPairBuilding;

	@IntegerProperty(key = "SP/pairBuildingTimeout", min = 0, tooltip = "configure a pair-building timeout value (in milliseconds);<br>in the case of MFS controlled pair-building, this is used to configure MFS")
	protected int pairBuildingTimeout;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@ListProperty(key = "SP/pairBuildingGroups", clazz = CsPairBuildingGroup.class, tooltip = "configure which items may be paired together (for multi-place storage transfer point),<br>only rows with the same pairing group may be paired together,<br>leaving the list empty means that there are no restrictions")
	protected List<CsPairBuildingGroup> pairBuildingGroups;

	@StringProperty(key = "SP/autoMoveUp", allowedProvider = "outputConveyorAliases", allowOther = true, allowOtherEmpty = true, tooltip = "set the next conveyor location to move to, if after pair-building timeout or after partial \"get\" items move up to fill in gaps")
	protected String autoMoveUp = "";


	@IntegerProperty(key = "SRM/", min = 0, tooltip = "SRM coordinates: aisle number")
	protected int aisle;

	@IntegerProperty(key = "SRM/", min = 0, tooltip = "SRM coordinates: X coordinate value")
	protected int x;

	@IntegerProperty(key = "SRM/", min = 0, tooltip = "SRM coordinates: Y coordinate value")

	protected int y;

	@IntegerProperty(key = "SRM/", allowed = { "1 - left", "2 - right" }, tooltip = "SRM coordinates: aisle side number")
	protected int side;

	@IntegerProperty(key = "SRM/", min = 0, tooltip = "SRM coordinates: depth value")
	protected int depth;

	@BooleanProperty(key = "SRM/", tooltip = "SRM return channel, disables sending of segement point info")
	protected boolean returnChannel;
	

	/**
	 * Not serialized; it is resolved again in each onReset and stays null when no neighbouring
	 * entity is an AbstractSRM2.
	 */
	protected transient AbstractSRM2 srm;


	public CsSRMTransferPointPlugin() {
		// Starts as an empty list, so an empty list means no pairing restriction and
		// getPairingGroup falls back to the base pairing.
		pairBuildingGroups = new ArrayList<>();
	}
	
	@Override
	public CsSRMTransferPointPlugin clone() {
		try {
			CsSRMTransferPointPlugin clone = (CsSRMTransferPointPlugin) super.clone();
			// super.clone is shallow, so without this copy the clone and the original would share
			// one list and editing groups on one would change the other; the group objects
			// themselves are still shared.
			clone.pairBuildingGroups = new ArrayList<>(pairBuildingGroups);
			return clone;
		} catch (Exception e) {
			// Any failure yields null instead of an exception, so callers must handle a null
			// clone.
			return null;
		}
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		if (srm == null) {
			results.add(new ValidationMessage(conveyor,
					"transferPoint", "SRM transfer point conveyor is not linked to any SRM entity"));
		}	
		
		{
			// check uniqueness of default rack location assignments
			Set<String> defaultLocations = getDefaultRackLocations();
			// Each other entity that is both a transfer point and a rack location is compared by
			// its "default" locations, and every shared id adds one message. For example, two
			// points both at 1/5/3/1/0 each get a message when they are validated.
			for (Entity entity : getCore().getEntities()) {
				if ((entity != conveyor) && (entity instanceof ISRMTransferPoint) && (entity instanceof IRackLocation)) {
					IRackLocation other = (IRackLocation) entity;
					Set<String> otherLocations = other.getDefaultRackLocations("default");
					for (String loc : otherLocations) {
						if (defaultLocations.contains(loc)) {
							results.add(new ValidationMessage(conveyor,
									"locations", "default rack location " + loc + " is not unique (also defined in " + entity + ")"));
						}
					}
				}
			}
		}
		
		// An empty autoMoveUp means no move-up target and is not checked; any other value must be
		// one of the conveyor's allowed output conveyor ids.
		if (!autoMoveUp.isEmpty() && !Arrays.asList(conveyor.getOutputConveyorIdAllowedValues()).contains(autoMoveUp)) {
			results.add(new ValidationMessage(conveyor, "transferPoint", "autoMoveUp " + autoMoveUp + " does not refer to an output conveyor"));
		}
	}

	@Override
	boolean isDevice(Entity linked) {
		return linked instanceof AbstractSRM2;
	}
	
	@Override
	public void onReset(AbstractSdxpConveyor _conveyor) {
		super.onReset(_conveyor);
		if (storage) {
			// On a storage point the SRM lies downstream, so it is searched among the outputs; on
			// a retrieval point it is searched among the inputs. If several match, findAny may
			// pick any of them.
			srm = (AbstractSRM2) conveyor.getOutputs().stream().filter(c -> isDevice(c)).findAny().orElse(null);
		} else {
			srm = (AbstractSRM2) conveyor.getInputs().stream().filter(c -> isDevice(c)).findAny().orElse(null);
		}
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		// The tags are set before delegating to super.onInput, so the item already carries its
		// target coordinates when the base handling runs.
		item.setIntegerTag("aisle", getAisle());
		item.setIntegerTag("x", getX());
		item.setIntegerTag("y", y);
		item.setIntegerTag("side", side);
		item.setIntegerTag("depth", getDepth());
		super.onInput(input, item);
	}
	
	@Override
	public void sendSegmentInfo(boolean repeat, boolean suppressSendingTelegram) {
		// make sure that return channel configuration is respected
		super.sendSegmentInfo(repeat, suppressSendingTelegram || returnChannel);
	}

	@Override
	protected int getConveyorLineDescriptor() {
		// The SRM x coordinate serves as the line descriptor, and depth (below) serves as the
		// depth descriptor.
		return x;
	}
	
	@Override
	protected int getConveyorDepthDescriptor() {
		return depth;
	}
	
	@Override
	protected int getSegmentDepth() {
		// An explicitly configured depth wins. Otherwise the conveyor size across the SRM
		// orientation is scaled by 1000 and truncated. For example, orientation "x" with sizey 1.2
		// gives 1200. This branch needs srm to have been resolved by onReset.
		if (conveyor.getSegParam().getSegmentDepth() > 0) {
			return conveyor.getSegParam().getSegmentDepth();
		}
		if ("x".equalsIgnoreCase(srm.getOrientation())) {
			return (int) (conveyor.getSizey() * 1000.0 );
		}
		else {
			return (int) (conveyor.getSizex() * 1000.0 );
		}
	}

	@Override
	public String getPairingGroup(Item item) {
		// without configured pairing groups, fall back to the default pairing
		if (pairBuildingGroups != null && !pairBuildingGroups.isEmpty()) {
			// With groups configured, an item without LU information gets no group, and therefore
			// no pairing partner from a group.
			SdxpCsLuInfoStructure luInfo = conveyor.getLuInformation(item.getId());
			if (luInfo == null) {
				return null;
			}
			// Groups are tried in list order and the first match wins, so order matters when
			// groups overlap; if no group matches, the result is null.
			for (CsPairBuildingGroup group : pairBuildingGroups) {
				if (group.matches(luInfo)) {
					return group.getPairingGroup();
				}
			}
			return null;
		}
		else {
			return super.getPairingGroup(item);
		}
	}
	
	/*************************************************************************
	 * managing rack location information
	 */
	
	public String getTransferpointId() {
		// Joins the five coordinates, for example aisle 2, x 10, y 4, side 1, depth 0 gives
		// "2/10/4/1/0"; onValidate compares this id across transfer points.
		return aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
	}

	public Set<String> getDefaultRackLocations() {
		return Collections.singleton(getTransferpointId());
	}

	public boolean containsRackLocation(int _aisle, int _x, int _y, int _side, int _depth) {
		// All five coordinates must match exactly; unlike the overload below, depth 0 is not a
		// wildcard here.
		if (   (aisle == _aisle)
			&& (x == _x)
			&& (y == _y)
			&& (side == _side)
			&& (depth == _depth)
			) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean containsRackLocation(int _aisle, int _x, int _y, int _side, int _depth, AbstractErrorCode errorCode) {
		// Fields are checked in the order aisle, x, y, side, depth, and only the first mismatch is
		// written to errorCode. For example, 2/10/5 against 2/10/4 sets WRONG_Y. A requested depth
		// of 0 matches any depth, and on a match errorCode is left untouched.
		if (aisle == _aisle) {
			if (x == _x) {
				if (y == _y) {
					if (side == _side) {
						if (_depth == 0) {
							return true;
						}
						if (depth == _depth) {
							return true;
						}
						else {
							errorCode.setErrorCode(AbstractErrorCode.WRONG_DEPTH);
						}
					}
					else {
						errorCode.setErrorCode(AbstractErrorCode.WRONG_SIDE);
					}
				}
				else {
					errorCode.setErrorCode(AbstractErrorCode.WRONG_Y);
				}
			}
			else {
				errorCode.setErrorCode(AbstractErrorCode.WRONG_X);
			}
		}
		else {
			errorCode.setErrorCode(AbstractErrorCode.WRONG_AISLE);
		}
		return false;
	}

	/*************************************************************************
	 * getter/setter
	 */
	
	@Override
	public int getPairBuildingTimeout() {
		return pairBuildingTimeout;
	}
	public void setPairBuildingTimeout(int pairBuildingTimeout) {
		this.pairBuildingTimeout = pairBuildingTimeout;
	}
	
	@Override
	public String getAutoMoveUp() {
		return autoMoveUp;
	}
	public void setAutoMoveUp(String autoMoveUp) {
		this.autoMoveUp = autoMoveUp;
	}

	public int getAisle() {
		return aisle;
	}
	public void setAisle(int aisle) {
		this.aisle = aisle;
	}
	
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	
	public int getSide() {
		return side;
	}
	public void setSide(int side) {
		this.side = side;
	}
	
	public int getDepth() {
		return depth;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public boolean isReturnChannel() {
		return returnChannel;
	}
	public void setReturnChannel(boolean returnChannel) {
		this.returnChannel = returnChannel;
	}
	
	public List<CsPairBuildingGroup> getPairBuildingGroups() {
		// Returns the live list, so changes made by callers alter this plugin's pairing rules
		// directly.
		return pairBuildingGroups;
	}

	@Override
	public boolean isMfsPairBuildingConfigured() {
		return mfsPairBuilding;
	}
	public void setMfsPairBuildingConfigured(boolean mfsPairBuilding) {
		this.mfsPairBuilding = mfsPairBuilding;
	}
}

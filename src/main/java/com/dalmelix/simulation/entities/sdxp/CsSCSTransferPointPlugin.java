/*
 * Makes a segment conveyor act as the transfer point between the conveyor and an SCS. onReset
 * looks for an adjacent BinSCS2Lift, among the outputs for storage and the inputs otherwise, and
 * caches that lift's SCS. Validation, the transfer-point id and the SCS and aisle numbers all read
 * that cached reference. The configured x, y and z coordinates complete the id, and y and z also
 * serve as the line and depth descriptors. onReset must run before getSegmentDepth whenever no
 * segment depth is configured, because that path dereferences the cached SCS.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.BinSCS2;
import com.dalmelix.simulation.entities.BinSCS2Lift;
import com.dalmelix.simulation.properties.IntegerProperty;

import java.util.List;

@JsonTypeInfo(use = Id.NONE)
public class CsSCSTransferPointPlugin extends AbstractCsSegmentPlugin {

	private static final long serialVersionUID = 1L;

	@IntegerProperty(key = "SCS/", min = 0, tooltip = "SCS coordinates: X coordinate value")
	protected int x;
	@IntegerProperty(key = "SCS/", min = 0, tooltip = "SCS coordinates: Y coordinate value")
	protected int y;
	@IntegerProperty(key = "SCS/", min = 0, tooltip = "SCS coordinates: Z coordinate value")
	protected int z = 21;

	/**
	 * Not serialized. It is filled only by onReset and is null if no lift is found or the lift
	 * returns none. clone shares this reference.
	 */
	protected transient BinSCS2 scs;

	@Override
	public CsSCSTransferPointPlugin clone() {
		try {
			return (CsSCSTransferPointPlugin) super.clone();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		// Flags conveyors where onReset found no lift, or found one without an SCS.
		if (scs == null) {
			results.add(new ValidationMessage(conveyor, "transferPoint",
					"SCS transfer point conveyor is not linked to an SCS and lift"));
		}
	}

	@Override
	boolean isDevice(Entity linked) {
		return linked instanceof BinSCS2Lift;
	}

	@Override
	public void onReset(AbstractSdxpConveyor _conveyor) {
		super.onReset(_conveyor);
		BinSCS2Lift lift;
		// Storage conveyors feed the lift downstream, so it is searched among outputs; otherwise
		// it is searched among inputs. With several lifts, findAny may return any of them.
		if (storage) {
			lift = (BinSCS2Lift) conveyor.getOutputs().stream().filter(c -> isDevice(c)).findAny().orElse(null);
		} else {
			lift = (BinSCS2Lift) conveyor.getInputs().stream().filter(c -> isDevice(c)).findAny().orElse(null);
		}
		scs = lift == null ? null : lift.getScs();
	}

	@Override
	protected int getSegmentDepth() {
		// use the configured depth if set, otherwise the conveyor size along the SCS orientation (in mm)
		if (conveyor.getSegParam().getSegmentDepth() > 0) {
			return conveyor.getSegParam().getSegmentDepth();
		} else {
			// Example: orientation "x" and sizex 1.25 gives 1250. The cast truncates any fraction
			// of a millimetre.
			if ("x".equalsIgnoreCase(scs.getOrientation())) {
				return (int) (conveyor.getSizex() * 1000);
			} else {
				return (int) (conveyor.getSizey() * 1000);
			}
		}
	}

	@Override
	protected int getConveyorLineDescriptor() {
		return y;
	}

	@Override
	protected int getConveyorDepthDescriptor() {
		return z;
	}

	@Override
	public int getPairBuildingTimeout() {
		return 0;
	}

	@Override
	public String getAutoMoveUp() {
		return "";
	}

	public String getTransferpointId() {
		if (scs == null) {
			// Unlinked example: x=3, y=5, z=21 gives "?/?/3/5/21".
			return "?/?/" + x + "/" + y + "/" + z;
		}
		return scs.getScsNumber() + "/" + scs.getAisleNumber() + "/" + x + "/" + y + "/" + z;
	}

	public int getScsNumber() {
		// Returns 0 when no SCS is linked, which is also what getAisleNumber does.
		return scs == null ? 0 : scs.getScsNumber();
	}

	public int getAisleNumber() {
		return scs == null ? 0 : scs.getAisleNumber();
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

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

}

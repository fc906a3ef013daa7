/*
 * Routes each incoming bin to one of its pusher target outputs, chosen by the destination TU type
 * in the bin's "tt1215" tag. onReset scans the outputs and fills the left and right target fields
 * and the type-to-target map from each BinCasePusherTarget's side and empty tray type, so
 * nextOutputPort can only find targets after a reset. nextOutputPort also writes the chosen side
 * into the bin's "trayLoadingSide" tag, which the target later puts into its TT19 report.
 * transferTime uses pushTime instead of the inherited time when it is positive, and onValidate
 * checks how many targets there are and which sides they use.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT1215Version1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity that pushes the tray with one case out of a group of cases/trays
 * 
 */
public class BinCasePusher extends BinConveyor {
	private static final long serialVersionUID = 1L;
	private int trayLoadingStationNumber; // used in TT19
	private int pushTime; // time pusher proceeds a tray to left or right from the pile in ms
	private transient BinCasePusherTarget leftTarget;
	private transient BinCasePusherTarget rightTarget;
	/**
	 * Keyed by each target's empty tray type; transient and rebuilt in onReset. If two targets
	 * share a tray type, the later one in the output list wins, since put overwrites.
	 */
	private transient Map<Integer,BinCasePusherTarget> targetByTuType;
	
	public BinCasePusher() {
		super();
		defaultOutputPort = -1;
		leftTarget = null;
		rightTarget = null;
		targetByTuType = new HashMap<Integer,BinCasePusherTarget>();
		pushTime = 4000;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("trayLoadingStationNumber", trayLoadingStationNumber, "Pusher");
		setIntegerProperty("pushTime", pushTime, 0, "Pusher");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		trayLoadingStationNumber = getIntegerProperty("trayLoadingStationNumber");
		pushTime = getIntegerProperty("pushTime");
	}
		
	@Override
	public void onReset() {
		super.onReset();
		leftTarget = null;
		rightTarget = null;
		targetByTuType = new HashMap<Integer,BinCasePusherTarget>();
		// Only targets whose side is LEFT_SIDE (1) or RIGHT_SIDE (2) are registered; any other
		// side value leaves the target unreachable by tray type.
		for (Entity output: outputs) {
			if (output instanceof BinCasePusherTarget) {
				BinCasePusherTarget target = (BinCasePusherTarget)output;
				if (target.getPusherTargetSide() == BinCasePusherTarget.LEFT_SIDE) {
					leftTarget = target;
					targetByTuType.put(target.getEmptyTrayType(), target);
				}
				if (target.getPusherTargetSide() == BinCasePusherTarget.RIGHT_SIDE) {
					rightTarget = target;
					targetByTuType.put(target.getEmptyTrayType(), target);
				}
			}
		}
	}
	
	/**
	 * Get a pusher target for the destinationTUType
	 * 
	 * @param destinationTUType Destination Type 
	 * @return target Pusher target
	 */
	public BinCasePusherTarget getTargetForTuType(int destinationTUType) {
		// Returns null for an unregistered type, e.g. 1108 when only a 1107 target is attached.
		if (targetByTuType.containsKey(destinationTUType))
			return targetByTuType.get(destinationTUType);
		return null;
	}
	
	/**
	 * Returns the next output index
	 * 
	 * @param item Item to output
	 * @return output index
	 */
	@Override
	public int nextOutputPort(Item item) {
		if (item instanceof Bin) {
			Bin bin = (Bin)item;
			TT1215Version1 tt1215 = (TT1215Version1)bin.getTag("tt1215");
			// A bin without the tag cannot be routed: the error is logged and -1 is returned, as
			// it is for items that are not bins.
			if (tt1215 == null) {
				core.logError(this, "unable to find TT1215 for case " + item);				
				return -1;
			}
			int type = tt1215.getDestinationTUType(); 
			BinCasePusherTarget target = getTargetForTuType(type);
			if (target == null) {
				// The side tag is reset to 0, so a side left from an earlier routing is not kept.
				bin.setIntegerTag("trayLoadingSide", 0);
				core.logError(this, "unable to find pusher target for tu-type " + type + " for case " + item);				
				return -1;
			}
			bin.setIntegerTag("trayLoadingSide", target.getPusherTargetSide());
			// The port is the target's index in this entity's outputs.
			return getOutputPort(target);
		}
		return -1;
	}
	
	@Override
	public long transferTime(Entity output, Item item) {
		// Any positive pushTime, such as the default 4000, overrides the inherited time for every
		// output and item; 0 or less falls back to the superclass.
		if (pushTime > 0) {
			return pushTime;
		}
		return super.transferTime(output, item);
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		int count = 0;
		for (Entity output: outputs) {
			if (output instanceof BinCasePusherTarget) {
				count++;
			}
		}
		// One or two targets are accepted; 0 or 3 or more each add a medium-severity message.
		if (count < 1) 
			results.add(new ValidationMessage(this, "targets", "no output pusher target found", ValidationMessage.Severity.MEDIUM));
		if (count > 2) 
			results.add(new ValidationMessage(this, "targets", "more than 2 output pusher targets found", ValidationMessage.Severity.MEDIUM));

		for (Entity output1: outputs) {
			if (output1 instanceof BinCasePusherTarget) {
				for (Entity output2: outputs) {
					// Each ordered pair is checked, so two targets on the same side give two
					// messages, (A,B) and (B,A).
					if (output2 instanceof BinCasePusherTarget && output1 != output2) {
						BinCasePusherTarget target1 = (BinCasePusherTarget)output1;
						BinCasePusherTarget target2 = (BinCasePusherTarget)output2;
						if (target1.getPusherTargetSide() == target2.getPusherTargetSide()) {
							results.add(new ValidationMessage(this, "targets", "target side " + target1.getPusherTargetSide() + " multiple defined for " + target1 + " and " + target2, ValidationMessage.Severity.MEDIUM));
						}
					}
				}
			}
		}
	}

	/**
	 * @return the trayLoadingStationNumber
	 */
	public int getTrayLoadingStationNumber() {
		return trayLoadingStationNumber;
	}

	/**
	 * @param trayLoadingStationNumber the trayLoadingStationNumber to set
	 */
	public void setTrayLoadingStationNumber(int trayLoadingStationNumber) {
		this.trayLoadingStationNumber = trayLoadingStationNumber;
	}

	/**
	 * @return the pushTime
	 */
	public int getPushTime() {
		return pushTime;
	}

	/**
	 * @param pushTime the pushTime to set
	 */
	public void setPushTime(int pushTime) {
		this.pushTime = pushTime;
	}

	/**
	 * @return the leftTarget
	 */
	public BinCasePusherTarget getLeftTarget() {
		return leftTarget;
	}

	/**
	 * @param leftTarget the leftTarget to set
	 */
	public void setLeftTarget(BinCasePusherTarget leftTarget) {
		this.leftTarget = leftTarget;
	}

	/**
	 * @return the rightTarget
	 */
	public BinCasePusherTarget getRightTarget() {
		return rightTarget;
	}

	/**
	 * @param rightTarget the rightTarget to set
	 */
	public void setRightTarget(BinCasePusherTarget rightTarget) {
		this.rightTarget = rightTarget;
	}

	/**
	 * @return the targetByTuType
	 */
	public Map<Integer, BinCasePusherTarget> getTargetByTuType() {
		// Returns the live map, not a copy, so changes made through it affect routing until the
		// next reset.
		return targetByTuType;
	}

	/**
	 * @param targetByTuType the targetByTuType to set
	 */
	public void setTargetByTuType(Map<Integer, BinCasePusherTarget> targetByTuType) {
		this.targetByTuType = targetByTuType;
	}

}

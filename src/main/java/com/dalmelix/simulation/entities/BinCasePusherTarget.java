package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT1215Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT19Area9;

import java.util.List;

/**
 * Target of a pusher: holds an empty tray that receives the pushed case
 * 
 */
public class BinCasePusherTarget extends BinConveyor {
	private static final long serialVersionUID = 1L;
	/**
	 * Side values must match those BinCasePusher registers: 1 for left, 2 for right.
	 */
	public static final int LEFT_SIDE = 1;
	public static final int RIGHT_SIDE = 2;
	/**
	 * emptyTrayType is the key the pusher uses to pick a target by a case's destination TU type.
	 */
	public static final int EMPTY_TRAY_TYPE_SMALL = 1107;
	public static final int EMPTY_TRAY_TYPE_LARGE = 1108;
	private int pusherTargetSide;
	private int emptyTrayType;
	private transient BinCasePusher pusher;
	private transient int defaultDirection;
	
	public BinCasePusherTarget() {
		super();
		defaultOutputPort = -1;
		pusherTargetSide = LEFT_SIDE;
		emptyTrayType = EMPTY_TRAY_TYPE_SMALL; 
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("pusherTargetSide", pusherTargetSide, LEFT_SIDE, RIGHT_SIDE, "Pusher");
		setIntegerProperty("emptyTrayType", emptyTrayType, "Pusher");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		pusherTargetSide = getIntegerProperty("pusherTargetSide");
		emptyTrayType = getIntegerProperty("emptyTrayType");
	}
	
	@Override
	public void onReset() {
		super.onReset();
		// The last BinCasePusher among the inputs becomes the pusher. defaultDirection takes the
		// direction number of the last BinConveyor output, or stays 0 if there is none, which
		// validation reports.
		for (Entity input: getInputs()) {
			if (input instanceof BinCasePusher) {
				pusher = (BinCasePusher) input;
			}
		}
		defaultDirection = 0;
		for (Entity output: getOutputs()) {
			if (output instanceof BinConveyor) {
				BinConveyor conveyor = (BinConveyor)output;
				defaultDirection = conveyor.getDirectionNumber();
			}
		}
	}

	/**
	 * Returns if this entity is ready to receive, i.e. if it has items or not
	 * 
	 * @param input input entity
	 * @param item input item
	 * @return is ready
	 */
	@Override
	public boolean readyForInput(Entity input, Item item) {
		// From the pusher it accepts only while a tray is waiting that has not yet received a
		// case. hasItem is checked first, so getFirstItem is non-null when its tag is read.
		if (input.equals(pusher)) {
			return hasItem() && !inTransfer() && !getFirstItem().getBooleanTag("releasedWithCase");
		} else {
			return super.readyForInput(input, item);
		}
	}

	/**
	 * Returns if this entity is ready to give out, i.e. if it has items or not
	 * 
	 * @param output output entity
	 * @param item output item
	 * @return is ready
	 */
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// A tray leaves only after a case has been pushed onto it.
		return super.readyForOutput(output, item) && item.getBooleanTag("releasedWithCase");
	}

	/**
	 * Handle input to this entity
	 * 
	 * @param input input entity
	 * @param item input item
	 */
	@Override
	public void onInput(Entity input, Item item) {
		// The pushed case is not kept: super.onInput is skipped, the waiting tray is marked
		// released and given the outgoing conveyor's direction. This relies on readyForInput
		// having ensured a tray is present.
		if (input != pusher) {
			super.onInput(input, item);
		} else {
			core.logInfo(this, "push case " + item + " on tray " + getFirstItem() + ", release tray and remove case");
			Bin emptyBin = (Bin)getFirstItem();
			emptyBin.setBooleanTag("releasedWithCase", true);
			emptyBin.setIntegerTag("direction", defaultDirection);
			emptyBin.setIntegerTag("originalDirection", defaultDirection);
			emptyBin.setIntegerTag("scanner", 1);
			
			Bin singleCase = (Bin)item;
			TT1215Version1 tt1215 = (TT1215Version1)singleCase.getTag("tt1215");
			// Without a TT1215 on the case no TT19 is sent, but the tray is still released.
			if (tt1215 != null) {
				TT19Area9 telegram = new TT19Area9();
				telegram.setTrayLoadingStationNumber(pusher.getTrayLoadingStationNumber());
				telegram.setTrayLoadingStationSide(item.getIntegerTag("trayLoadingSide"));
				telegram.getStatusFlag1()[0] = true; // set processed flag
				// Both TU id fields carry the same tray id.
				telegram.setTuIdLeft(emptyBin.getId());
				telegram.setTuIdRight(emptyBin.getId());
				telegram.setSourcePalletNumberCRC16(tt1215.getSourcePalletNumberCRC16());
				telegram.setSourcePalletLayerNumber(tt1215.getSourcePalletLayerNumber());
				telegram.setArticleNumber(tt1215.getArticleVariantID());
				telegram.setDestinationTuType(tt1215.getDestinationTUType());
				sendTT19(telegram);
			}
			// Removing the pending input ends the push. The triggers then let the released tray
			// move on.
			currentInputs.remove(input);
			triggerEntity();
			triggerOutputs();
			triggerObservers();
		}
	}

	public void sendTT19(TT19Area9 telegram) {
		if (controller != null) {
			controller.sendTelegram(telegram, this);
		} else {
			// Without a controller this is logged only at info level and the telegram is not sent.
			core.logInfo(this, "unable to send telegram, no bin controller found for bin system " + binSystem + ": " + telegram);
		}
	}

	/**
	 * Validate entity and all its workers and sub entities
	 * 
	 * @param results Container of validation results
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		if (pusher == null)
			results.add(new ValidationMessage(this, "pusher", "no input pusher found", ValidationMessage.Severity.HIGH));
		if (defaultDirection == 0)
			results.add(new ValidationMessage(this, "pusher", "no output conveyor with valid direction number found", ValidationMessage.Severity.MEDIUM));
	}

	/**
	 * @return the pusherTargetSide
	 */
	public int getPusherTargetSide() {
		return pusherTargetSide;
	}

	/**
	 * @param pusherTargetSide the pusherTargetSide to set
	 */
	public void setPusherTargetSide(int pusherTargetSide) {
		this.pusherTargetSide = pusherTargetSide;
	}

	/**
	 * @return the emptyTrayType
	 */
	public int getEmptyTrayType() {
		return emptyTrayType;
	}

	/**
	 * @param emptyTrayType the emptyTrayType to set
	 */
	public void setEmptyTrayType(int emptyTrayType) {
		this.emptyTrayType = emptyTrayType;
	}

	/**
	 * @return the pusher
	 */
	public BinCasePusher getPusher() {
		return pusher;
	}

	/**
	 * @param pusher the pusher to set
	 */
	public void setPusher(BinCasePusher pusher) {
		this.pusher = pusher;
	}

}

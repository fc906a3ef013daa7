/*
 * Release point for bins at the VMax. Bins wait here for their piles, and a PCX pemat response is
 * sent once the last pile lands. On input the bin's A-frame pile order decides the path. With
 * piles due, the dropping point is triggered or a waiting timer starts. An empty order sends an
 * empty response at once. A missing order lets the bin pass, optionally via the checking station.
 * The dropping point calls receivePileOrder, and the final pile sets pileDropped, which lets
 * onTrigger move the bin out. Timeouts reroute the bin to the checking station through a separate
 * PCX bin controller.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePemat;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematDisperr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematLoadseq;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePile;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.dalmelix.simulation.utils.CoreUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VMaxResponseConveyor extends PCXBinConveyor {

	private static final long serialVersionUID = 1L;

	protected String defaultTimeOutTarget;
	protected String errorStation;//checking station
	protected String errorStationPcx;//pcx id of the bin controller for the checking station
	protected long waitingTimeOut;
	protected boolean sendToChecking = false; //send the bin when there is no order in A-Frame or the piles are for a wrong target box so the bin has to scanned

	/**
	 * Gates release of the bin. It is cleared on each input and set when the bin's piles are
	 * complete or when there is nothing to wait for.
	 */
	@RuntimeState
	protected transient boolean pileDropped;

	/**
	 * Found among the inputs at reset. It supplies the pile that onInput checks against the
	 * arriving bin.
	 */
	protected transient VMaxPileDroppingPoint pileDroppingPoint;
	protected transient PCXBinController controllerPk;
	//this map will hold the dispenser name with an associated slot entity 
	protected transient Map<String, VMaxSlot> vMaxSlots;

	/**
	 * Collects flags for the next response, such as a load sequence or dispenser error. The set is
	 * replaced with a fresh one after each response is sent.
	 */
	@RuntimeState
	protected transient ResponsePematFlags responseFlags;


	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("defaultTimeOutTarget", defaultTimeOutTarget, "VMax");
		setStringProperty("errorStation", errorStation, "VMax");
		setStringProperty("errorStationPcx", errorStationPcx, "VMax");
		setLongProperty("waitingTimeOut", waitingTimeOut, "VMax");	
		setBooleanProperty("sendToChecking", sendToChecking, "VMax");
	}

	@Override
	public void onPropertiesChanged() {

		defaultTimeOutTarget = getStringProperty("defaultTimeOutTarget");
		errorStation = getStringProperty("errorStation");
		errorStationPcx = getStringProperty("errorStationPcx");
		waitingTimeOut = getLongProperty("waitingTimeOut");
		sendToChecking = getBooleanProperty("sendToChecking");
		super.onPropertiesChanged();
	}

	@Override
	public void onReset() {

		// The slot map is rebuilt before the superclass reset. If two slots name the same
		// dispenser, the later one replaces the earlier.
		vMaxSlots = new HashMap<String, VMaxSlot>();
		responseFlags = new ResponsePematFlags();

		for (Entity input : getInputs()) {
			if (input instanceof VMaxPileDroppingPoint) {
				pileDroppingPoint = ((VMaxPileDroppingPoint) input);
			}
		}
		// Resolved from errorStationPcx. When it is null, timeouts release the bin without a
		// reroute.
		controllerPk = CoreUtils.getPCXBinController(core, errorStationPcx); 

		for (VMaxSlot vmaxSlot : core.getEntitiesByClass(VMaxSlot.class)) {
			vMaxSlots.put(vmaxSlot.getDispenser(), vmaxSlot);
		}

		super.onReset();
	}


	@Override
	public void onTrigger(Entity from) {
		core.logInfo(this, "onTrigger "+from);

		if (hasItem()) {
			core.logDebug(this, " has item");

			// A bin leaves only after its piles are complete and no transfer is in progress.
			// Otherwise the trigger is ignored and the bin keeps waiting.
			if (pileDropped && !inTransfer()) {
				core.logDebug(this, " box is released");
				super.onTrigger(from);
			} 
		}
	}

	public void onWaitingTimeOut(long time, Bin bin) {
		core.logDebug(this, "onWaitingTimeOut triggered");		

		if (controllerPk == null) {
			core.logError(this, " has no PK configured");
			// can't deliver it anywhere so send it to the exit
			releaseBin();
			return;
		}

		// The timer may fire after the bin has gone or started moving, so this acts only if the
		// same stopped bin is still first. Any existing move order is cleared so the new one to
		// the checking station takes its place.
		if (hasItem() && getFirstItem() == bin && !bin.isMoving()) {
			if (bin.getPcxMoveOrder() == null){
				sendBinToPK(bin);
				releaseBin();
			} else {
				core.logInfo(this, "onWaitingTimeOut already has an order. Delete current and create new one with default direction. Current Order: " + bin.getPcxMoveOrder());
				bin.setPcxMoveOrder(null);
				sendBinToPK(bin);
				releaseBin();
			}
		}
	}

	/**
	 * Needs all three of the PK controller, errorStation and defaultTimeOutTarget. The move order
	 * is attached to the bin before the controller handles it.
	 */
	private void sendBinToPK(Bin bin) {		
		if (controllerPk != null) {
			if (errorStation != null) {
				if (defaultTimeOutTarget != null) {
					PCXBinMoveOrder moveOrder = new PCXBinMoveOrder();
					moveOrder.setBox(bin.getId());				
					moveOrder.setStation(errorStation);
					moveOrder.setNode(defaultTimeOutTarget);
					bin.setPcxMoveOrder(moveOrder);
					controllerPk.handleMoveOrder(moveOrder, true);
				} else {
					core.logError(this, "Cannot send to Checking station, defaultTimeOutTarget is null");	
				}
			} else {
				core.logError(this, "Cannot send to Checking station, errorStation is null");
			}
		} else {
			core.logError(this, "Cannot send to Checking station, errorStationPCX is null");						
		}		
	}

	@Override
	public void onInput(Entity source, Item item) {
		PCXAFramePileOrder aframeOrder = getController().getAframeOrderByBox(item.getId());
		core.logInfo(this,"order:"+aframeOrder);
		// Every new bin starts out not released, whatever its order says.
		pileDropped = false;

		if (aframeOrder != null) {

			if (aframeOrder.getPileNumber() > 0) {

				if (pileDroppingPoint.hasItem()) {
					// pile already there
					// check if pile and tote has same ID

					PileItem pile = (PileItem) pileDroppingPoint.getItems().get(0);

					// Matching pile: the dropping point is triggered and drops it. Mismatch: the
					// load sequence flag is set for the next response, and the dropping point is
					// still triggered.
					if (pile.getTargetbox().equals(item.getId())) {
						triggerEntity(pileDroppingPoint, 0);
					} else {
						// pile is for another box: flag a load sequence error in the response
						core.logDebug(this," HELP !!! box "+item.getId()+" is not for pile "+pile.getTargetbox());
						responseFlags.setLoadseq(new ResponsePematLoadseq());
						if (sendToChecking) {
							sendBinToPK((Bin)item);
							triggerEntity(pileDroppingPoint, 0);
						} else {
							triggerEntity(pileDroppingPoint, 0);
						}						

					}

				} else {
					// No pile is waiting yet, so the timer starts. If no pile completes before
					// waitingTimeOut, the bin is rerouted.
					doWaitingTimeOut((Bin) item);
				}

				super.onInput(source, item);
			} else {
				// there is no pile for the order -> empty orders
				core.logDebug(this,"empty order for box: "+item.getId()+" found - passing through");
				// An order with zero piles is finished at once. It is removed, the bin is marked
				// released, and a response without piles is sent.
				getController().removePileOrder(item.getId());
				pileDropped = true;				
				sendEmptyResponse(aframeOrder.getOrder(), item.getId());				
				super.onInput(source, item);
			}
		} else {
			core.logDebug(this,"no order found - passing through");
			pileDropped = true;	
			if (sendToChecking) {
				sendBinToPK((Bin)item);
				super.onInput(source, item);
			} else {
				super.onInput(source, item);
			}
		}
	}

	public void receivePileOrder(PileItem pileItem) {

		if (hasItem()) {
			// Only the last pile sends the response, for example sequence 3 of total 3. Earlier
			// piles still call onTrigger, but the bin stays until pileDropped is set.
			if (pileItem.getSequence()==pileItem.getTotal()) {
				pileDropped = true;
				handleResponse(pileItem);
			}
			onTrigger(this);
		} else {
			core.logError(this,"pile has been dropped, but no tote found");
		}
	}

	public void releaseBin() {
		if (hasItem()) {
			// move the tote out
			super.onTrigger(this);
		}
	}

	private void handleResponse(PileItem pileItem) {

		core.logInfo(this,"all piles has been dropped, send response.");

		if (controller == null) {
			core.logError(this,"unable to send telegram, no bin controller found for pcx id '" + pcxId + "'.");
			return;
		}

		Response response = new Response();

		ResponsePemat pemat = new ResponsePemat();
		pemat.setFrom(getStationName());
		pemat.setBox(getFirstItem().getId());
		pemat.setOrder(pileItem.getOrder());

		List<ResponsePile> piles = new ArrayList<ResponsePile>();
		boolean dispErr = false;
		int pileNum;
		
		// Maps each pile number to its dispensers, keyed by channel, with their piece counts. Each
		// channel must have a VMaxSlot registered under the same dispenser name.
		Map<Integer, Map<String, BigInteger>> totalPiles = pileItem.getOriginalOrder().getTotalPiles();
		for (Integer i : totalPiles.keySet()) {
			pileNum = (i);
			ResponsePile pile = new ResponsePile();
			List<ResponseDispenser> dispensers = new ArrayList<ResponseDispenser>();

			if (totalPiles.get(pileNum) != null) {
				
				Map<String,BigInteger> channels = totalPiles.get(pileNum); 
				
				for (String channel : channels.keySet()) {
					ResponseDispenser dispenser = new ResponseDispenser();	
					dispenser.setNumber(channel);
					dispenser.setPieces(channels.get(channel));

					VMaxSlot vMaxSlot = vMaxSlots.get(channel);						
					// Any slot whose error differs from OK sets the dispenser error flag for the
					// whole response. Each dispenser still carries its own slot's error text.
					if (!vMaxSlot.getSlotError().equals(PCXAFrameChannelErrorMessages.OK)) {
						dispErr = true;
					}
					dispenser.setError(vMaxSlot.getSlotError().toString()); 
					dispensers.add(dispenser);
				}

				for (ResponseDispenser dispenser : dispensers) {
					pile.getDispensers().add(dispenser);
				}
				piles.add(pile);
			}
		}
		for (ResponsePile pile : piles) {
			pemat.getPiles().add(pile);
		}
		
		if (dispErr) {
			responseFlags.setDisperr(new ResponsePematDisperr());
		}
		pemat.setFlags(responseFlags);
		// Fresh flags make sure errors from this bin do not carry into the next response.
		responseFlags = new ResponsePematFlags();
		response.setPemat(pemat);

		// Sent over the COMMAND connection to the controller's PCX id, the same path that
		// sendEmptyResponse uses.
		PCXTelegram pcxTelegram = new PCXTelegram(controller.getPcxId(), PCXConnectionType.COMMAND, response);
		controller.sendTelegram(this, pcxTelegram);
	}

	private void doWaitingTimeOut(Bin bin) {
		startTopicTimeOut(waitingTimeOut, "waitingTimeOut", bin);
	}	

	@Override
	public void onTopicTimeout(String topic, Item item) {
		// The bin passed is the one the timer was started for. onWaitingTimeOut checks that it is
		// still there.
		onWaitingTimeOut(waitingTimeOut, (Bin) item);
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// Accepts any item unless in error. Unlike VMaxConveyor, the item already here is not
		// checked.
		if (error)
			return false;

		return true;
	}

	/**
	 * Sends a pemat with only the sender, box and order, with no piles and no flags.
	 */
	private void sendEmptyResponse(String orderId, String itemId) {

		ResponsePemat pemat = new ResponsePemat();
		pemat.setFrom(getStationName());
		pemat.setBox(itemId);
		pemat.setOrder(orderId);
		
		Response response = new Response();
		response.setPemat(pemat);

		PCXTelegram pcxTelegram = new PCXTelegram(controller.getPcxId(), PCXConnectionType.COMMAND, response);
		controller.sendTelegram(this, pcxTelegram);
	}

	public String getErrorStation() {
		return errorStation;
	}

	public void setErrorStation(String errorStation) {
		this.errorStation = errorStation;
	}

	public String getErrorStationPcx() {
		return errorStationPcx;
	}

	public void setErrorStationPcx(String errorStationPcx) {
		this.errorStationPcx = errorStationPcx;
	}

	public long getWaitingTimeOut() {
		return waitingTimeOut;
	}

	public void setWaitingTimeOut(long waitingTimeOut) {
		this.waitingTimeOut = waitingTimeOut;
	}

	public String getDefaultTimeOutTarget() {
		return defaultTimeOutTarget;
	}

	public void setDefaultTimeOutTarget(String defaultTimeOutTarget) {
		this.defaultTimeOutTarget = defaultTimeOutTarget;
	}
}

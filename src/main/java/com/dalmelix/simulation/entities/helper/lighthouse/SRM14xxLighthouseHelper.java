/*
 * Maps a storage-retrieval machine's state onto lighthouse nodes and can drive the machine with
 * test orders. The write methods turn mode flags, coordinates, pallet occupancy, error triggers
 * and throughput counts into keyed writes through the inherited write path, which drops them while
 * disconnected. simulateOrders attaches a SimulateSRM14xToObserver to each non-rack input. An item
 * arriving there arms a delayed trigger, which sends a get order at that input's coordinates and,
 * if that succeeds, a put order to a random column of the same aisle.
 */
package com.dalmelix.simulation.entities.helper.lighthouse;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractRack2;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTUBlock;

import java.util.BitSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SRM14xxLighthouseHelper extends LighthouseHelper {

	protected AbstractSRM2 srmEntity;

	public SRM14xxLighthouseHelper(Core core, AbstractSRM2 srmEntity) {
		super(core);
		this.srmEntity = srmEntity;
	}
	
	/**
	 * The first matching flag wins: device error gives 4, maintenance 2, automatic off 0, and
	 * otherwise 1. So an error together with maintenance writes 4.
	 */
	public void writeOperationMode(String mechanicalName, boolean automaticOff, boolean deviceError, boolean maintenance) {
		Integer operationMode;
		if(deviceError) {
			operationMode = 4;
		} else if(maintenance) {
			operationMode = 2;
		} else if(automaticOff) {
			operationMode = 0;
		} else {
			operationMode = 1;
		}
		write(mechanicalName, "OperationMode", operationMode);
	}
	
	public void writeCoordinates(String mechanicalName, Integer xCoord, Integer yCoord, Integer sCoord, Integer dCoord, TT141x order) {
		write(mechanicalName, "XCoordinate", xCoord);
		write(mechanicalName, "YCoordinate", yCoord);
		write(mechanicalName, "SCoordinate", sCoord);
		write(mechanicalName, "DCoordinate", dCoord);

		write(mechanicalName, "Details.CurrentPositionX", xCoord);
		write(mechanicalName, "Details.CurrentPositionY", yCoord);
		// Target positions come from the first TO block and are written only if the order has one.
		if(order != null && order.getNumberOfTOBlocks() > 0) {
			write(mechanicalName, "Details.SetPositionX", order.getToBlocks()[0].getX());
			write(mechanicalName, "Details.SetPositionY", order.getToBlocks()[0].getY());
		}
	}
	
	public void writeOccupation(String mechanicalName, List<Item> items) {
		if(isConnected()) {
			// Positions are the mapped nodes whose names start with the machine name and end in
			// POS1. Each gets the item at the same index in the set's iteration order. Positions
			// past the end of the list, or all of them if the list is null, are marked free with a
			// one-space barcode.
			Set<String> palPositions = connector.get().filterMappings(n -> n.startsWith(mechanicalName) && n.endsWith("POS1"));
			AtomicInteger pos = new AtomicInteger(0);
			palPositions.forEach(n -> {
				int p = pos.getAndIncrement();
				if(items != null && items.size() > p) {
					Item i = items.get(p);
					write(n, "Occupied", Boolean.TRUE);
					write(n, "Barcode", i.getId().getBytes());
				} else {
					write(n, "Occupied", Boolean.FALSE);
					write(n, "Barcode", " ".getBytes());
				}
			});
		}
	}
	
	public void writeTriggerError(String mechanicalName, int idx, boolean isError) {
		// Only bit idx is set, so true at idx 9 gives two bytes with the second being 0x02, while
		// false gives an empty array.
		BitSet bs = new BitSet();
		bs.set(idx, isError);
		write(mechanicalName, "TriggerField", bs.toByteArray());
	}
	
	public void writeIndicators(String mechanicalName, long totalInputsFork1, long totalInputsFork2) {
		write(mechanicalName, "Statistic.LAM1Throughput", totalInputsFork1);
		write(mechanicalName, "Statistic.LAM2Throughput", totalInputsFork2);
	}
	
	/**
	 * Switches the machine to automatic first. If no rack is among its outputs, no observer is
	 * added and no orders are simulated.
	 */
	public void simulateOrders() {
		if(isConnected()) {
			srmEntity.onAutomaticOn();
			AbstractRack2 rack = (AbstractRack2)srmEntity.getOutputs().stream()
					.filter(e -> (e instanceof AbstractRack2))
					.findAny().orElse(null);
			if(rack != null) {
				srmEntity.getInputs().stream()
					.filter(e -> !(e instanceof AbstractRack2))
					.forEach(e -> e.addObserver(new SimulateSRM14xToObserver(core, srmEntity, e, rack)));
			}
		}
	}
	
	/**
	 * Observer entity for one input. It reads that input's aisle, x, y, side and depth properties
	 * once, and reads the rack's last column for that aisle and side.
	 */
	public final class SimulateSRM14xToObserver extends Entity {

		private static final long serialVersionUID = 1L;
		private Random rng = new Random();
		
		AtomicBoolean triggerValid = new AtomicBoolean(false);
		
		private AbstractSRM2 srm;
		private Integer aisle;
		private Integer x;
		private Integer y;
		private Integer side;
		private Integer depth;
		private Integer lastX;
		
		private static final String PROP_AISLE = "SRM/aisle";
		private static final String PROP_X = "SRM/x";
		private static final String PROP_Y = "SRM/y";
		private static final String PROP_SIDE = "SRM/side";
		private static final String PROP_DEPTH = "SRM/depth";

		
		public SimulateSRM14xToObserver(Core core, AbstractSRM2 srmEntity, Entity inputEntity, AbstractRack2 outputRack) {
			setCore(core);
			setId("simto-" + inputEntity.getId());
			srm = srmEntity;
			aisle = getIntFromEntity(inputEntity, PROP_AISLE);
			x = getIntFromEntity(inputEntity, PROP_X);
			y = getIntFromEntity(inputEntity, PROP_Y);
			side = getIntFromEntity(inputEntity, PROP_SIDE);
			depth = getIntFromEntity(inputEntity, PROP_DEPTH);

			AbstractRack2Coordinates coord = outputRack.getCoordinate("default", aisle, side);
			lastX = coord.getLastx();
		}
		
		private Integer getIntFromEntity(Entity entity, String key) {
			// Parses the text of the property value, so a non-integer value throws
			// NumberFormatException and aborts construction.
			return Integer.parseInt(entity.getProperty(key).getValue().toString());
		}
		
		@Override
		public void onInputObserverTrigger(Entity entity, Item item) {
			triggerValid.set(true);
			core.addExternalEvent(this::trigger, 10000);
		}
		
		@Override
		public void onOutputObserverTrigger(Entity entity, Item item) {
			triggerValid.set(false);
		}
		
		private void trigger() {
			// getAndSet consumes the arm. When several arrivals have each scheduled a trigger, the
			// first one sends and the later ones find it cleared unless a newer arrival has
			// re-armed it.
			if(triggerValid.getAndSet(false)) {
				if(sendGetOrders()) {
					sendPutOrders();
				}
			}
		}
		
		/**
		 * Builds a one-TU get order at the input's own coordinates. Any exception returns false,
		 * so no put order follows.
		 */
		private boolean sendGetOrders() {
			try {
				TT141x tt141x = srm.createAppropriateTT141x();
				tt141x.setSenderID(srm.getSenderId());
				tt141x.setReceiverID(srm.getReceiverId());
				TT141xTOBlock lsd = tt141x.getToBlocks()[0];
				lsd.setOrder(TT141xTOBlock.GET);
				lsd.setTuAmount(1);
				lsd.setSrm(srm.getNumber());
				lsd.setLsd(1);
				lsd.setPlace(1);
				lsd.setAisle(aisle);
				lsd.setX(x);
				lsd.setY(y);
				lsd.setSide(side);
				lsd.setDepth(depth);
				lsd.setOrderExtensionBit(1, 1, true);
				int j = 1;
				for(TT141xTUBlock tu : lsd.getTuBlocks()) {
					// Gives the TU blocks the ids Tu1, Tu2 and so on, each right-padded with
					// spaces to 20 characters.
					tu.setTuId(NGKPTelegram.rightPad("Tu" + Integer.toString(j++), ' ', 20));
					tu.setTuType(0);					
				}
				srm.onTelegram(tt141x);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		
		/**
		 * Matches the get order except for PUT and a random x; failures are logged rather than
		 * thrown.
		 */
		private void sendPutOrders() {
			try {
				TT141x tt141x = srm.createAppropriateTT141x();
				tt141x.setSenderID(srm.getSenderId());
				tt141x.setReceiverID(srm.getReceiverId());
				TT141xTOBlock lsd = tt141x.getToBlocks()[0];
				lsd.setOrder(TT141xTOBlock.PUT);
				lsd.setTuAmount(1);
				lsd.setSrm(srm.getNumber());
				lsd.setLsd(1);
				lsd.setPlace(1);
				lsd.setAisle(aisle);
				lsd.setX(getRndRack());
				lsd.setY(y);
				lsd.setSide(side);
				lsd.setDepth(depth);
				lsd.setOrderExtensionBit(1, 1, true);
				int j = 1;
				for(TT141xTUBlock tu : lsd.getTuBlocks()) {
					tu.setTuId(NGKPTelegram.rightPad("Tu" + Integer.toString(j++), ' ', 20));
					tu.setTuType(0);					
				}
				srm.onTelegram(tt141x);
			} catch (Exception e) {
				logError("put order not sent after get order", e);
			}
		}

		private int getRndRack() {
			// Draws x from 3 to lastX - 1; for example, lastX 10 gives 3 to 9. A lastX of 3 or
			// less makes nextInt throw, which sendPutOrders catches and logs.
			return rng.nextInt(lastX-3)+3;
		}
		
	}
	
}

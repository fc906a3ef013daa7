/*
 * Models a conveyor station that wraps pallets. A pallet whose order has a positive value in the
 * configured program field is held for wrappTime, and the scheduled WrappedEvent later calls
 * onWrapped to release it; other pallets take the inherited conveyor path unchanged. While the
 * wrapping flag is set, input and output are refused, and the entity counts as utilized and is
 * drawn busy. The arrival telegram sent after wrapping marks the wrap in a configurable
 * acknowledge extension bit unless a forced error applies.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.WrappedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0811Part;

import java.awt.Color;

public class TT08xxPalletWrapper extends TT08xxPalletConveyor implements IPalletWrapper {
	private static final long serialVersionUID = 1L;

	protected int wrappTime; // in ms
	protected int orderProgramm; // must start with 1
	protected int acknowledgeExtension; // must start with 1
	protected int acknowledgeExtensionBit; // must start with 0
	
	/**
	 * Set from the wrap start in onInput until onWrapped; onReset clears it so an unfinished wrap
	 * does not keep the station blocked.
	 */
	@RuntimeState protected transient boolean wrapping;

	public TT08xxPalletWrapper() {
		super();
		this.wrappTime = 30000;
		this.orderProgramm = 1;
		this.acknowledgeExtension = 2;
		this.acknowledgeExtensionBit = 0;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("wrappTime", wrappTime, 0, "Wrapper");
		// Program, extension and bit are offered with ranges 1 to 3, 1 to 2 and 0 to 7; the
		// property key is orderProgram while the field is orderProgramm.
		setIntegerProperty("orderProgram", orderProgramm, 1, 3, "Wrapper");
		setIntegerProperty("acknowledgeExtension", acknowledgeExtension, 1, 2, "Wrapper");
		setIntegerProperty("acknowledgeExtensionBit", acknowledgeExtensionBit, 0, 7, "Wrapper");
	}

	@Override
	public void onPropertiesChanged() {
		this.wrappTime = getIntegerProperty("wrappTime");
		this.orderProgramm = getIntegerProperty("orderProgram");
		this.acknowledgeExtension = getIntegerProperty("acknowledgeExtension");
		this.acknowledgeExtensionBit = getIntegerProperty("acknowledgeExtensionBit");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (TT08xxPalletWrapper) super.clone();
		} catch (Exception err) {
			core.logError(this, "unable to clone entity: " + err.toString(), err);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// an unset order program falls back to the first one
		if(this.orderProgramm==0) {
			this.orderProgramm = 1;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		wrapping = false;
	}

	@Override
	public void onInput(Entity input, Item item) {
		Pallet pallet = (Pallet) item;
		if(hasWrapOrder(pallet)) {
			// The pallet is only added here; arrival handling, timeouts and output triggering wait
			// for onWrapped.
			addItem(input, item);
			wrapping = true;
			WrappedEvent event = new WrappedEvent();
			// With the default 30000 ms the event fires 30 s later, and the log shows delay=30s.
			event.setTime(core.now()+wrappTime);
			event.setWrapper(this);
			event.setPallet(pallet);
			core.addEvent(event);
			core.logInfo(this, String.format("start wrapping, delay=%ds", wrappTime/1000));
			handleOpcuaStatusUpdate();
		} else {
			super.onInput(input, item);
			wrapping = false;
		}
	}

	@Override
	public void onWrapped(Pallet pallet) {
		core.logInfo(this, "wrapping finished");
		wrapping = false;
		// Route locations are consumed and arrival reported only after the wrap, before the
		// occupancy and movement timeouts start.
		applyLocations(pallet);
		handleTransportArrived(pallet);
		startOccupancyTimeout(pallet);
		startTransportMovementTimeout(pallet);
		triggerEntity();
		triggerOutputs();
		triggerObservers();
	}
	
	@Override
	public boolean isUtilized() {
		return super.isUtilized() || wrapping;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		if(wrapping)
			return false;
		else
			return super.readyForInput(input, item);
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if(wrapping)
			return false;
		else
			return super.readyForOutput(output, item);
	}

	@Override
	public Color getBackgroundColor() {
		if(isError())
			return core.entityErrorColor;
		else if(wrapping)
			return core.entityBusyColor;
		else
			return super.getBackgroundColor();
	}
	
	public boolean hasWrapOrder(Pallet pallet) {
		TT0810 order = pallet.getTT0810();
		if(order!=null) {
			// The orderProgramm value picks which program field decides the wrap; any value
			// outside 1 to 3 logs a warning and means no wrap.
			if(orderProgramm==1) {
				core.logInfo(this, String.format("order program1=%d ", order.getProgram1()));
				return order.getProgram1()>0;
			} else if(orderProgramm==2) {
				core.logInfo(this, String.format("order program2=%d ", order.getProgram2()));
				return order.getProgram2()>0;
			} else if(orderProgramm==3) {
				core.logInfo(this, String.format("order program3=%d ", order.getProgram3()));
				return order.getProgram3()>0;
			} else  {
				core.logWarn(this, String.format("invalid order program number %d", orderProgramm));
				return false;
			}
		} else {
			// A pallet without a TT0810 order is never wrapped.
			core.logError(this, "order is not TT0810!");
			return false;
		}
	}

	@Override
	public void handleTransportArrived(Pallet pallet) {
		TT0810 order = pallet.getTT0810();
		// Arrival is also skipped for request ID 0.
		if(order!=null && !order.hasCurrentDestination() && order.getRequestID()!=0) {
			core.logInfo(this, "handle global destination arrived for pallet "+pallet);
			pallet.setBooleanTag("arrived", true);
	        if(acknowledeType==0) {
	        	// TT0811 type
	            TT0811 arrived = new TT0811();
	            TT0811Part part = arrived.getPart(0);
	            copyFields(part, order, true);
	            part.setCurrentUnit(conveyorUnit);
	            part.setCurrentPosition(conveyorPosition);
	            part.setAcknowledge(8004);
	        	// mark a wrap order in the acknowledge extension unless an error is forced
	            if(hasWrapOrder(pallet) && !isForceError(order))
	            	part.setAckExtensionBit(acknowledgeExtension, acknowledgeExtensionBit, true);
	            sendTelegram(arrived);
	        } else {
	        	// TT0810 type
	            TT0810 arrived = new TT0810();
	            copyFields(arrived, order, true, true);
	            arrived.setCurrentUnit(conveyorUnit);
	            arrived.setCurrentPosition(conveyorPosition);
	            arrived.setAcknowledge(8004);
				fillDetectionResults(arrived, pallet);
	        	// mark a wrap order in the acknowledge extension unless an error is forced
	            if(hasWrapOrder(pallet) && !isForceError(order))
	            	arrived.setAckExtensionBit(acknowledgeExtension, acknowledgeExtensionBit, true);
	            sendTelegram(arrived);
	        }
		}
	}

    /**
     * A forced error applies to every order when it is not order-bound, otherwise only to the
     * order whose code matches. With resetError set, it is cleared on first use and so suppresses
     * the extension bit once. Since callers check hasWrapOrder first, pallets that are not wrapped
     * never consume it.
     */
    private boolean isForceError(TT0810 order) {
        if(order!=null && getForceError()!=null && (
        		!getForceError().isForceOnOrder() || 
        		(getForceError().isForceOnOrder() && getForceError().getOrderCode()==order.getOrder()))
        	) {
        	if(getForceError().isResetError())
        		setForceError(null);
        	core.logInfo(this, "Force error is configured");
            return true;
        } else
        	return false;
    }

	public int getWrappTime() {
		return wrappTime;
	}

	public void setWrappTime(int wrappTime) {
		this.wrappTime = wrappTime;
	}

	public int getOrderProgramm() {
		return orderProgramm;
	}

	public void setOrderProgramm(int orderProgramm) {
		this.orderProgramm = orderProgramm;
	}

	public int getAcknowledgeExtension() {
		return acknowledgeExtension;
	}

	public void setAcknowledgeExtension(int acknowledgeExtension) {
		this.acknowledgeExtension = acknowledgeExtension;
	}

	public int getAcknowledgeExtensionBit() {
		return acknowledgeExtensionBit;
	}

	public void setAcknowledgeExtensionBit(int acknowledgeExtensionBit) {
		this.acknowledgeExtensionBit = acknowledgeExtensionBit;
	}


	public boolean isWrapping() {
		return wrapping;
	}

	public void setWrapping(boolean wrapping) {
		this.wrapping = wrapping;
	}

}

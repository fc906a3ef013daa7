/*
 * Models a conveyor place that wraps pallets whose TT1510 order sets a configured order extension
 * bit. On input, the pallet is held for wrappTime by a WrappedEvent whose callback onWrapped
 * finishes it. Pallets without that bit finish at once through the same method. While the wrapping
 * flag is set, both ports are closed and the place counts as utilized. Completion for pallets
 * addressed to this alias acknowledges the TT1510, sets the configured acknowledge bit if wrapping
 * was ordered, detaches the telegram and sends it.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.WrappedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

import java.awt.Color;

/*******************************************************************************
 * Simulation of a pallet wrapper.
 ******************************************************************************/
public class PalletWrapper extends PalletConveyor implements IPalletWrapper {
    private static final long serialVersionUID = 1L;

    /**
     * Wrapping time [ms]
     */
    protected int wrappTime;

    /**
     * TT1510 order extension
     */
    protected int orderExtension;

    /**
     * TT1510 order extension bit index (0...7)
     */
    protected int orderExtensionBit;

    /**
     * TT1510 acknowledge extension
     */
    protected int acknowledgeExtension;

    /**
     * TT1510 acknowledge extension bit index (0...7)
     */
    protected int acknowledgeExtensionBit;

    /**
     * Item is being wrapped
     */
    @RuntimeState
    protected transient boolean wrapping;

    public PalletWrapper() {
        // Defaults are 30000 ms (30 s) of wrapping; the wrap order is read from extension 1 bit 0,
        // and the acknowledgement goes to extension 2 bit 5.
        wrappTime = 30000;

        orderExtension = 1;
        orderExtensionBit = 0;

        acknowledgeExtension = 2;
        acknowledgeExtensionBit = 5;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setIntegerProperty("wrappTime", wrappTime, 0, "Wrapper");
        // Extensions are registered with the bounds 1 and 2, and bit indices with 0 and 7,
        // matching the two extension numbers forceAckToFalse handles and the 0...7 bit range.
        setIntegerProperty("orderExtension", orderExtension, 1, 2, "Wrapper");
        setIntegerProperty("orderExtensionBit", orderExtensionBit, 0, 7, "Wrapper");
        setIntegerProperty("acknowledgeExtension", acknowledgeExtension, 1, 2, "Wrapper");
        setIntegerProperty("acknowledgeExtensionBit", acknowledgeExtensionBit, 0, 7, "Wrapper");
    }

    @Override
    public void onPropertiesChanged() {
        // Edited values are read back by the same keys before the superclass processes its own
        // properties.
        wrappTime = getIntegerProperty("wrappTime");
        orderExtension = getIntegerProperty("orderExtension");
        orderExtensionBit = getIntegerProperty("orderExtensionBit");
        acknowledgeExtension = getIntegerProperty("acknowledgeExtension");
        acknowledgeExtensionBit = getIntegerProperty("acknowledgeExtensionBit");

        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            // If the superclass clone fails, the error is logged and null is returned.
            return (PalletWrapper) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        // Clearing the flag on reset reopens both ports and removes the busy state.
        wrapping = false;
    }

    @Override
    public void onInput(Entity input, Item item) {
        addItem(input, item);

        Pallet pallet = (Pallet) item;

        if (announcementPoint) {
            handleAnnouncement(pallet);
        }

        if (infoPointInput) {
            handleInfo(pallet);
        }

        // For example, with wrappTime 30000 and now at 1000, the WrappedEvent fires at 31000.
        // Without a wrap order, onWrapped runs right here, so completion happens during this call
        // and the triggers below run a second time.
        if (hasWrapOrder(pallet)) {
            wrapping = true;

            WrappedEvent event = new WrappedEvent();
            event.setTime(core.now() + wrappTime);
            event.setWrapper(this);
            event.setPallet(pallet);
            core.addEvent(event);
        } else {
            onWrapped(pallet);
        }

        triggerEntity();
        triggerOutputs();

        triggerObservers(item, null);
    }

    @Override
    public void onWrapped(Pallet pallet) {
        // The gate is cleared first, so the outputs triggered below see the place ready to pass
        // the pallet on.
        wrapping = false;

        if (destinationPointInput) {
            handleCompletion(pallet);
        }

        triggerEntity();
        triggerOutputs();

        triggerObservers();
    }

    @Override
    public boolean isUtilized() {
        // The place counts as utilized while wrapping, even when the superclass alone would not.
        return super.isUtilized() || wrapping;
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        // Closed while wrapping, so a second pallet cannot enter during the timed step.
        if (wrapping) {
            return false;
        }

        return super.readyForInput(input, item);
    }

    @Override
    public boolean readyForOutput(Entity output, Item item) {
        // Keeps the pallet on the place until onWrapped clears the flag.
        if (wrapping) {
            return false;
        }

        return super.readyForOutput(output, item);
    }

    @Override
    public Color getBackgroundColor() {
        // Priority order is error, then busy while wrapping, then order, then item, then idle.
        if (isError()) {
            return core.entityErrorColor;
        } else if (wrapping) {
            return core.entityBusyColor;
        } else if (hasOrder()) {
            return core.entityOccupiedColor2;
        } else if (hasItem()) {
            return core.entityOccupiedColor1;
        } else {
            return getBackgroundColorIdle();
        }
    }

    @Override
    public void handleCompletion(Pallet pallet) {
        TT1510 tt1510 = pallet.getTT1510();
        // Only telegrams addressed to this alias are completed; otherwise the pallet keeps its
        // TT1510 unchanged.
        if (tt1510 != null && tt1510.getDestinationID().equals(getAliasId())) {
            core.logInfo(this, "handle completion for pallet " + pallet);

            // set acknowledge and last position
            tt1510.setAcknowledge(15001);
            // Records this place's system, unit and place as the pallet's last position in the
            // telegram.
            tt1510.setLastSystem(conveyorSystem);
            tt1510.setLastUnit(conveyorUnit);
            tt1510.setLastPlace(conveyorPlace);

            // set TT1510 acknowledge extension bit (if required by order)
            if (hasWrapOrder(pallet) && !forceAckToFalse(acknowledgeExtension, acknowledgeExtensionBit)) {
                // This is reached only when wrapping was ordered and the bit is not forced to
                // FALSE. hasWrapOrder is evaluated while the TT1510 is still attached to the
                // pallet, since after the telegram is detached below it would return false.
                tt1510.setAckExtensionBit(acknowledgeExtension, acknowledgeExtensionBit, true);
            }

            // clear TT1510 from pallet
            pallet.setTT1510(null);

            // send TT1510
            sendTT1510(tt1510, pallet);

            // update OPC UA status
            handleOpcuaStatusUpdate();
        }
    }

    /**
     * Check if TT1510 order requires wrapping.
     *
     * @param pallet the pallet to be checked
     * @return true, if TT1510 has wrapping order
     */
    public boolean hasWrapOrder(Pallet pallet) {
        TT1510 order = pallet.getTT1510();
        // No telegram means no wrap order; otherwise the configured extension and bit decide, so
        // the defaults test bit 0 of extension 1.
        if (order != null) {
            return order.getOrderExtensionBit(orderExtension, orderExtensionBit);
        }
        return false;
    }

    /**
     * Checks, whether the given bit in the given acknowledge extension is set to "Force FALSE".
     *
     * @param extension acknowledge extension
     * @param bit       bit index
     * @return true, if the given bit is set to "Force FALSE"
     */
    public boolean forceAckToFalse(int extension, int bit) {
        // forcedAck1 and forcedAck2 are indexed by bit for extensions 1 and 2, and the value 2
        // marks Force FALSE. Any other extension number yields false. The bit must lie within the
        // array's bounds.
        if (extension == 1) {
            return forcedAck1[bit] == 2;
        } else if (extension == 2) {
            return forcedAck2[bit] == 2;
        } else {
            return false;
        }
    }

    public int getWrappTime() {
        return wrappTime;
    }

    public void setWrappTime(int wrappTime) {
        this.wrappTime = wrappTime;
    }

    public int getOrderExtension() {
        return orderExtension;
    }

    public void setOrderExtension(int orderExtension) {
        this.orderExtension = orderExtension;
    }

    public int getOrderExtensionBit() {
        return orderExtensionBit;
    }

    public void setOrderExtensionBit(int orderExtensionBit) {
        this.orderExtensionBit = orderExtensionBit;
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
        // Setting this by hand opens or closes both ports the same way onInput and onWrapped do,
        // without scheduling or completing anything.
        this.wrapping = wrapping;
    }
}

/*
 * Models a pallet conveyor with several places in the simulation and mirrors its state to an OPC
 * UA server through the pallet controller of its conveyor system. The editor fields panel, system,
 * unit and place are copied between the fields and the property sheet in both directions. onReset
 * looks up the controller by system number and builds the conveyor node prefix from the mechanical
 * name, so it must run before any status update, or the controller is null and nothing is written.
 * Each input, output, transfer start, item replacement and server reconnect calls
 * handleOpcuaStatusUpdate, which writes panel, conveyor, movement, position and telegram nodes
 * only after canHandleOpcuaUpdates passes.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.util.List;

public class PalletMultiPlaceConveyor extends AbstractMultiPlaceConveyor implements IOpcuaHandler {

    private static final long serialVersionUID = 1L;

    /**
     * System, unit and place numbers are serialized; a value of 0 counts as undefined, both in
     * canHandleOpcuaUpdates and in onValidate.
     */
    protected int conveyorSystem;
    protected int conveyorUnit;
    protected int conveyorPlace;

    /**
     * Transient runtime links, rebuilt by onReset after loading or cloning rather than stored with
     * the model.
     */
    protected transient PalletController controller;
    protected transient String opcuaConveyorPrefix;

    public PalletMultiPlaceConveyor() {
        super();
        this.sizex = 3.6;
        this.sizey = 1.3;
        this.sizez = 1.3;
        this.transferSpeed = 0.3;
        this.panel = 0;
        this.conveyorSystem = 0;
        this.conveyorUnit = 0;
        this.conveyorPlace = 0;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        // Publishes the current field values as integer properties with default 0, all in the
        // "Material Flow Point" group, so the editor can show and change them.
        setIntegerProperty("panel", panel, 0, "Material Flow Point");
        setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Material Flow Point");
        setIntegerProperty("conveyorUnit", conveyorUnit, 0, "Material Flow Point");
        setIntegerProperty("conveyorPlace", conveyorPlace, 0, "Material Flow Point");
    }

    @Override
    public void onPropertiesChanged() {
        // Reads the edited values back into the fields before the superclass handles the change.
        this.panel = getIntegerProperty("panel");
        this.conveyorSystem = getIntegerProperty("conveyorSystem");
        this.conveyorUnit = getIntegerProperty("conveyorUnit");
        this.conveyorPlace = getIntegerProperty("conveyorPlace");

        super.onPropertiesChanged();
    }

    @Override
    public String getCategory() {
        return "Pallet";
    }

    @Override
    public Object clone() {
        try {
            return (PalletMultiPlaceConveyor) super.clone();
        }
        catch (Exception e) {
            // On failure the error is logged and null is returned, so callers must handle a null
            // copy.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        // The controller is null if none matches conveyorSystem; canHandleOpcuaUpdates then blocks
        // every OPC UA write.
        this.controller = CoreUtils.getPalletController(core, conveyorSystem);
        // The trailing dot lets node names be appended directly; for example the mechanical name
        // "CV01" gives "CV01." and later nodes such as "CV01.Status".
        this.opcuaConveyorPrefix = this.mechanicalName + ".";
    }

    @Override
    public void onStarted() {
        super.onStarted();
    }

    @Override
    public void onInput(Entity input, Item item) {
        super.onInput(input, item);
        handleOpcuaStatusUpdate();
    }

    @Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);
        handleOpcuaStatusUpdate();
    }

    @Override
    public void onStartInput(Entity input, Item item) {
        super.onStartInput(input, item);
        handleOpcuaStatusUpdate();
    }

    @Override
    public void onStartOutput(Entity output, Item item) {
        super.onStartOutput(output, item);
        handleOpcuaStatusUpdate();
    }

    @Override
    public void onItemsReplaced() {
        super.onItemsReplaced();
        handleOpcuaStatusUpdate();
    }

    @Override
    public void onServerReconnect() {
        // Only the OPC UA state is rewritten here, with no superclass call, so the server gets the
        // full current state again after a reconnect.
        handleOpcuaStatusUpdate();
    }

    @SuppressWarnings("Duplicates")
    public void handleOpcuaStatusUpdate() {
        // All later steps dereference controller and its connector, which this guard checks first.
        if (!canHandleOpcuaUpdates()) return;

        ConnectorOPCUA opcua = controller.getOpcua();
        String systemNode = controller.getOpcuaSystemPrefix();
        String panelNode = systemNode + getOpcuaPanelPrefix();
        // Node paths nest as system prefix, then panel prefix, then conveyor prefix, so every name
        // below is relative to that path.
        String conveyorNode = panelNode + this.opcuaConveyorPrefix;

        // panel
        opcua.writeUnsignedByte(panelNode + "Panel.Status", 2);

        // conveyor
        opcua.writeUnsignedByte(conveyorNode + "PanelNumber", panel);
        // Status is one of two codes, chosen by isError(); the same value goes to the conveyor
        // node and to the system-wide status byte string.
        int status = 0;
        if (isError()) {
            status = 7;
        }
        else {
            status = 2;
        }
        opcua.writeUnsignedByte(conveyorNode + "Status", status);

        // conveyorUnit is the byte offset in the system's shared ConveyorStatus string; for
        // example unit 42 writes its status at index 42, and units outside 0 to 511 are skipped.
        int index = conveyorUnit;
        if (index >= 0 && index < 512) {
            opcua.writeByteStringAt(systemNode + "ConveyorStatus", (byte)status, index);
        }

        // movement
        opcua.writeBoolean(conveyorNode + "Movement.Active", inTransfer() || isReplacing());

        // conveyor details
        opcua.writeUnsignedByte(conveyorNode + "Details.MaxPlaces", places);
        // MaxPositions and MaxPlaces both take the place count.
        opcua.writeUnsignedByte(conveyorNode + "Details.MaxPositions", places);
        int occupancy = 0;
        // A place counts as empty when getItem returns null; every occupied slot is cast to
        // Pallet.
        for (int p = 0; p < places; p++) {
            // Node names are 1-based, so place index 0 maps to "POS_1.".
            String posNode = conveyorNode + "POS_" + (p + 1) + ".";
            Pallet pallet = (Pallet) getItem(p);
            if (pallet != null) {
                // The barcode is written with length 20 and fill byte 0x20, the ASCII space.
                opcua.writeByteString(posNode + "Barcode", pallet.getTrimmedId(), 20, (byte) 0x20);
                opcua.writeBoolean(posNode + "Occupied", true);
                // Each occupied place sets bit p; for example pallets on places 0 and 2 give 1 | 4
                // = 5.
                occupancy = occupancy | (1 << p);
            }
            else {
                // Empty places still get their nodes written, so old barcodes and flags are
                // cleared when a pallet leaves.
                opcua.writeByteString(posNode + "Barcode", "", 20, (byte) 0x20);
                opcua.writeBoolean(posNode + "Occupied", false);
            }
        }
        // The mask is written as one unsigned byte after the loop, once every place has been
        // checked.
        opcua.writeUnsignedByte(conveyorNode + "Details.PlacesOccupancy", occupancy);

        // telegrams
        for (int p = 0; p < places; p++) {
            // The telegram data goes under separate "PLACE_n." nodes, again 1-based, next to the
            // "POS_n." occupancy nodes.
            String placeNode = conveyorNode + "PLACE_" + (p + 1) + ".";
            Pallet pallet = (Pallet) getItem(p);
            // A pallet with no TT1510 order gets the same zeroed telegram as an empty place.
            if (pallet != null && pallet.getTT1510() != null) {
                TT1510 order = pallet.getTT1510();
                opcua.writeUnsignedInt16(placeNode + "TelegramType", order.getTelegramType());
                opcua.writeUnsignedInt16(placeNode + "TelegramSubType", order.getSubType());
                opcua.writeUnsignedInt16(placeNode + "SenderID", order.getSenderID());
                opcua.writeUnsignedInt16(placeNode + "ReceiverID", order.getReceiverID());
                opcua.writeUnsignedInt32(placeNode + "RequestID", order.getRequestID());
                opcua.writeUnsignedInt16(placeNode + "TelegramProducer", order.getProducerID());
                opcua.writeUnsignedInt16(placeNode + "SrcCS", order.getSourceSystem());
                opcua.writeUnsignedInt16(placeNode + "SrcCU", order.getSourceUnit());
                opcua.writeUnsignedInt16(placeNode + "SrcPL", order.getSourcePlace());
                opcua.writeUnsignedInt16(placeNode + "LNPCS", order.getLastSystem());
                opcua.writeUnsignedInt16(placeNode + "LNPCU", order.getLastUnit());
                opcua.writeUnsignedInt16(placeNode + "LNPPL", order.getLastPlace());
                opcua.writeUnsignedInt16(placeNode + "DestCS", order.getDestinationSystem());
                opcua.writeUnsignedInt16(placeNode + "DestCU", order.getDestinationUnit());
                opcua.writeUnsignedInt16(placeNode + "DestPL", order.getDestinationPlace());
                opcua.writeUnsignedInt16(placeNode + "Order", order.getOrder());
                opcua.writeBooleanArray(placeNode + "OrderExtension1", order.getOrderExtensions1());
                opcua.writeBooleanArray(placeNode + "OrderExtension2", order.getOrderExtensions2());
                // The Acknowledge fields repeat the order value and its extension flags.
                opcua.writeUnsignedInt16(placeNode + "Acknowledge", order.getOrder());
                opcua.writeBooleanArray(placeNode + "AcknowledgeExtension1", order.getOrderExtensions1());
                opcua.writeBooleanArray(placeNode + "AcknowledgeExtension2", order.getOrderExtensions2());
                opcua.writeByteString(placeNode + "Barcode", order.getTuID(), 20, (byte) 0x20);
                opcua.writeUnsignedInt16(placeNode + "Type", order.getTuType());
                opcua.writeUnsignedInt16(placeNode + "Height", order.getHeight());
                opcua.writeUnsignedInt16(placeNode + "Width", order.getWidth());
                opcua.writeUnsignedInt16(placeNode + "Length", order.getLength());
                opcua.writeUnsignedInt16(placeNode + "Weight", order.getWeight());
            }
            else {
                // Every telegram field is reset to zero so no data from an earlier pallet stays on
                // this place.
                opcua.writeUnsignedInt16(placeNode + "TelegramType", 0);
                opcua.writeUnsignedInt16(placeNode + "TelegramSubType", 0);
                opcua.writeUnsignedInt16(placeNode + "SenderID", 0);
                opcua.writeUnsignedInt16(placeNode + "ReceiverID", 0);
                opcua.writeUnsignedInt32(placeNode + "RequestID", 0);
                opcua.writeUnsignedInt16(placeNode + "TelegramProducer", 0);
                opcua.writeUnsignedInt16(placeNode + "SrcCS", 0);
                opcua.writeUnsignedInt16(placeNode + "SrcCU", 0);
                opcua.writeUnsignedInt16(placeNode + "SrcPL", 0);
                opcua.writeUnsignedInt16(placeNode + "LNPCS", 0);
                opcua.writeUnsignedInt16(placeNode + "LNPCU", 0);
                opcua.writeUnsignedInt16(placeNode + "LNPPL", 0);
                opcua.writeUnsignedInt16(placeNode + "DestCS", 0);
                opcua.writeUnsignedInt16(placeNode + "DestCU", 0);
                opcua.writeUnsignedInt16(placeNode + "DestPL", 0);
                opcua.writeUnsignedInt16(placeNode + "Order", 0);
                // Each extension array is cleared with eight false flags.
                opcua.writeBooleanArray(placeNode + "OrderExtension1", false, false, false, false, false, false, false, false);
                opcua.writeBooleanArray(placeNode + "OrderExtension2", false, false, false, false, false, false, false, false);
                opcua.writeUnsignedInt16(placeNode + "Acknowledge", 0);
                opcua.writeBooleanArray(placeNode + "AcknowledgeExtension1", false, false, false, false, false, false, false, false);
                opcua.writeBooleanArray(placeNode + "AcknowledgeExtension2", false, false, false, false, false, false, false, false);
                opcua.writeByteString(placeNode + "Barcode", "", 20, (byte) 0x20);
                opcua.writeUnsignedInt16(placeNode + "Type", 0);
                opcua.writeUnsignedInt16(placeNode + "Height", 0);
                opcua.writeUnsignedInt16(placeNode + "Width", 0);
                opcua.writeUnsignedInt16(placeNode + "Length", 0);
                opcua.writeUnsignedInt16(placeNode + "Weight", 0);
            }
        }
    }

    /**
     * True only when system and unit are nonzero, a mechanical name is set, the controller exists
     * and has OPC UA support, and its connector is not null.
     */
    public boolean canHandleOpcuaUpdates() {
        if (this.conveyorSystem == 0) return false;
        if (this.conveyorUnit == 0) return false;
        if (this.mechanicalName.isEmpty()) return false;
        if (this.controller == null) return false;
        if (!this.controller.isOpcuaSupport()) return false;

        ConnectorOPCUA opcua = this.controller.getOpcua();
        return opcua != null;
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);

        // Numbering is checked only when a mechanical name is set; conveyorPlace is not checked
        // because the OPC UA update does not depend on it.
        if (!mechanicalName.isEmpty()) {
            if (panel == 0) {
                results.add(new ValidationMessage(this, "panel", "mechanical name is configured, but panel number is undefined"));
            }
            if (conveyorSystem == 0) {
                results.add(new ValidationMessage(this, "conveyorSystem", "mechanical name is configured, but system number is undefined"));
            }
            if (conveyorUnit == 0) {
                results.add(new ValidationMessage(this, "conveyorUnit", "mechanical name is configured, but unit number is undefined"));
            }
        }
    }

    @Override
    public String getAliasId() {
        // Builds the alias from system, unit and place, for example "1/12/3".
        return this.conveyorSystem + "/" + this.conveyorUnit + "/" + this.conveyorPlace;
    }

    public int getConveyorSystem() {
        return conveyorSystem;
    }

    public void setConveyorSystem(int conveyorSystem) {
        this.conveyorSystem = conveyorSystem;
    }

    public int getConveyorUnit() {
        return conveyorUnit;
    }

    public void setConveyorUnit(int conveyorUnit) {
        this.conveyorUnit = conveyorUnit;
    }

    public int getConveyorPlace() {
        return conveyorPlace;
    }

    public void setConveyorPlace(int conveyorPlace) {
        this.conveyorPlace = conveyorPlace;
    }

    public PalletController getController() {
        return controller;
    }

    /**
     * A controller set here is replaced by the lookup in the next onReset.
     */
    public void setController(PalletController controller) {
        this.controller = controller;
    }

    public String getOpcuaPanelPrefix() {
        // Dereferences controller, so it needs a non-null controller, as handleOpcuaStatusUpdate
        // ensures through its guard.
        return OpcuaUtils.getPalletPanelPrefix(conveyorSystem, panel, controller.getOpcua());
    }

    public String getOpcuaConveyorPrefix() {
        return opcuaConveyorPrefix;
    }

    /**
     * A prefix set here is overwritten by onReset from the mechanical name.
     */
    public void setOpcuaConveyorPrefix(String opcuaConveyorPrefix) {
        this.opcuaConveyorPrefix = opcuaConveyorPrefix;
    }
}

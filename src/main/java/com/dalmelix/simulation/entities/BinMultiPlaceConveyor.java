/*
 * Models a multi-place bin conveyor that acts as a material flow point. It can hold back input so
 * it behaves like a belt, tells a BinController when items cross into or out of its filling state
 * group, and publishes its function point status over OPC UA. onReset binds the transient
 * controller by bin system and builds the function point prefix. Filling state and OPC UA handling
 * both stay inactive while the controller is null. The status is republished whenever an input or
 * output starts, items are replaced, or the server reconnects.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;

public class BinMultiPlaceConveyor extends AbstractMultiPlaceConveyor implements IFillingStateGroupable, IOpcuaHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Selects the BinController in onReset and leads both the alias id and the panel prefix. A
     * value of zero blocks OPC UA updates.
     */
    protected int binSystem;

    /**
     * Keys the controller's function point group, the alias id and this conveyor's slot in the
     * ConveyorStatus byte string. A value of zero blocks OPC UA updates.
     */
    protected int functionPointNumber;

    protected String fillingStateGroup;

    @PropertyTooltip("if enabled (and fragmentation=true) this works similarly to a belt conveyor")
    protected boolean beltConveyor;

    /**
     * Not serialized, so it is null after loading until onReset looks it up again. While it is
     * null, filling state and OPC UA handling are disabled.
     */
    protected transient BinController controller;

    protected transient String opcuaFunctionPointPrefix;

    public BinMultiPlaceConveyor() {
        sizex = 2.4;
        sizey = 0.8;
        sizez = 1.0;
        transferSpeed = 0.6;
        binSystem = 0;
        functionPointNumber = 0;
        fillingStateGroup = "";
        fragmentation = true;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        this.setBooleanProperty("beltConveyor", beltConveyor,"Multi Place Conveyor");
        this.setIntegerProperty("binSystem", binSystem, 0,"Material Flow Point");
        this.setIntegerProperty("functionPointNumber", functionPointNumber, 0,"Material Flow Point");
        this.setStringProperty("fillingStateGroup", fillingStateGroup,"Material Flow Point");
    }

    @Override
    public void onPropertiesChanged() {
        beltConveyor = this.getBooleanProperty("beltConveyor");
        binSystem = this.getIntegerProperty("binSystem");
        functionPointNumber = this.getIntegerProperty("functionPointNumber");
        fillingStateGroup = this.getStringProperty("fillingStateGroup");
        super.onPropertiesChanged();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // A loaded instance can carry a null group. It is set to empty because onInput, onOutput
        // and sameFillingStateGroup call methods on it.
        if (fillingStateGroup == null) {
            fillingStateGroup = "";
        }
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public Object clone() {
        try {
            return (BinMultiPlaceConveyor) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onReset() {
        // Both transient fields are rebuilt on every reset, since neither survives serialization
        // and the OPC UA writes depend on them.
        this.controller = CoreUtils.getBinController(core, binSystem);
        this.opcuaFunctionPointPrefix = mechanicalName + ".";
        super.onReset();
    }

    @Override
    public void onStarted() {
        super.onStarted();
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        // In belt mode, a conveyor that already holds an item refuses new input while that item is
        // at rest. Input is allowed again once a transfer or replacement is under way, and every
        // other case follows the superclass rules.
        if (beltConveyor && hasItem() && !inTransfer() && !isReplacing()) {
            return false;
        } else {
            return super.readyForInput(input, item);
        }
    }

    @Override
    public boolean readyForReplace() {
        // In belt mode, a replacement needs no error and no replacement already in progress. It
        // also needs the last place (index places - 1) to be empty, or the entity on the next
        // output port to accept the item there. Items therefore shift forward only when the head
        // item can move on.
        if (beltConveyor) {
            if (isError()) {
                return false;
            } else if (isReplacing()) {
                return false;
            }
            else {
                var item = getItem(places - 1);
                if (item == null) {
                    return true;
                }
                else {
                    var output = getOutputEntity(nextOutputPort());
                    return output != null && output.readyForInput(this, item);
                }
            }
        } else {
            return super.readyForReplace();
        }
    }

    @Override
    public void onInput(Entity input, Item item) {
        super.onInput(input, item);
        // The controller is notified only when the item comes from outside this group, including
        // from any entity that is not IFillingStateGroupable. Moves within the same group cause no
        // notification; onOutput applies the same rule to the destination.
        if (controller != null && !fillingStateGroup.isEmpty()) {
            if (!this.sameFillingStateGroup(input)) {
                controller.handleFillingState(fillingStateGroup);
            }
        }
    }

    @Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);
        if (controller != null && !fillingStateGroup.isEmpty()) {
            if (!this.sameFillingStateGroup(output)) {
                controller.handleFillingState(fillingStateGroup);
            }
        }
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
    public String getAliasId() {
        // For bin system 3 and function point 12 this yields "3/12/0". The trailing zero matches
        // the zero transfer point in getFormattedFunctionPoint.
        return binSystem + "/" + functionPointNumber + "/" + 0;
    }

    public String getFormattedFunctionPoint() {
        // The shared "000" formatter pads to at least three digits: 12 gives "012" and then
        // "0120", while 1234 gives "12340".
        return formatter.format(functionPointNumber) + "0"; // function point + zero transfer point
    }

    @Override
    public boolean sameFillingStateGroup(Entity entity) {
        if (entity instanceof IFillingStateGroupable) {
            IFillingStateGroupable groupable = (IFillingStateGroupable) entity;
            return groupable.getFillingStateGroup().equals(fillingStateGroup);
        } else {
            return false;
        }
    }

    @Override
    public void onServerReconnect() {
        handleOpcuaStatusUpdate();
    }

    /**
     * Node paths are built by concatenating the controller's system prefix, the panel prefix and
     * the function point prefix. The status is aggregated over every conveyor in the controller's
     * group for this function point. Any error gives 7; otherwise any conveyor in transfer gives
     * 4; otherwise the result is 3. For example, two conveyors with one in transfer and none in
     * error write 4.
     */
    public void handleOpcuaStatusUpdate() {
        if (canHandleOpcuaUpdates()) {
            var opcua = controller.getOpcua();
            var systemNode = controller.getOpcuaSystemPrefix();
            var panelNode = systemNode + this.getOpcuaPanelPrefix();
            var functionPointNode = panelNode + opcuaFunctionPointPrefix;
            opcua.writeSignedByte(panelNode + "Panel.Out", 1);
            opcua.writeUnsignedByte(panelNode + "Panel.Status", 1);
            opcua.writeUnsignedInt16(functionPointNode + "FpDesk", panel);
            int status = 3 ;
            boolean _error = false;
            boolean _transfer = false;
            var set = controller.getFunctionPointGroup(functionPointNumber);
            for (AbstractConveyor conveyor : set) {
                if (conveyor.isError()) {
                    _error = true;
                }
                if (conveyor.inTransfer()) {
                    _transfer = true;
                }
            }
            if (_error) {
                status = 7;
            } else if (_transfer) {
                status = 4;
            } else {
                status = 3;
            }
            opcua.writeUnsignedByte(functionPointNode + "Status", status);
            int index = Integer.valueOf(functionPointNumber);
            // The status is also written as one byte of the system-wide ConveyorStatus byte
            // string, indexed by the function point number. Numbers outside 0 to 511 skip this
            // write, so function point 600 updates only its own Status node.
            if (index >= 0) {
                if (index < 512) {
                    opcua.writeByteStringAt(systemNode + "ConveyorStatus", (byte) status, index);
                }
            }
            opcua.writeUnsignedInt16(functionPointNode + "ExtendedStatus", 0);
        }
    }

    /**
     * All of these must hold: a bin system, function point and mechanical name are configured,
     * onReset has supplied a controller with OPC UA support, and that controller has a non-null
     * OPC UA client. getOpcuaPanelPrefix dereferences the controller, so handleOpcuaStatusUpdate
     * checks this first.
     */
    public boolean canHandleOpcuaUpdates() {
        if (binSystem != 0 && functionPointNumber != 0 && !mechanicalName.isEmpty() && controller != null &&
        controller.isOpcuaSupport()) {
            var opcua = controller.getOpcua();
            if (opcua != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // Flags the zero settings that stop a named conveyor from publishing. A zero bin system or
        // function point otherwise makes canHandleOpcuaUpdates return false with no runtime
        // message.
        if (!mechanicalName.isEmpty()) {
            if (panel == 0) {
                results.add(new ValidationMessage(this, "panel", "mechanical name is configured, but panel number is undefined"));
            }
            if (binSystem == 0) {
                results.add(new ValidationMessage(this, "binSystem", "mechanical name is configured, but system number is undefined"));
            }
            if (functionPointNumber == 0) {
                results.add(new ValidationMessage(this, "functionPointNumber", "mechanical name is configured, but function point number is undefined"));
            }
        }
    }

    public boolean isBeltConveyor() {
        return beltConveyor;
    }

    public void setBeltConveyor(boolean beltConveyor) {
        this.beltConveyor = beltConveyor;
    }

    @Override
    public int getBinSystem() {
        return binSystem;
    }

    public void setBinSystem(int binSystem) {
        this.binSystem = binSystem;
    }

    public int getFunctionPointNumber() {
        return functionPointNumber;
    }

    public void setFunctionPointNumber(int functionPointNumber) {
        this.functionPointNumber = functionPointNumber;
    }

    @Override
    public String getFillingStateGroup() {
        return fillingStateGroup;
    }

    public void setFillingStateGroup(String fillingStateGroup) {
        this.fillingStateGroup = fillingStateGroup;
    }

    public BinController getController() {
        return controller;
    }

    public void setController(BinController controller) {
        this.controller = controller;
    }

    public String getOpcuaPanelPrefix() {
        return OpcuaUtils.getBinPanelPrefix(binSystem, panel, controller.getOpcua());
    }

    public String getOpcuaFunctionPointPrefix() {
        return opcuaFunctionPointPrefix;
    }

    public void setOpcuaFunctionPointPrefix(String opcuaFunctionPointPrefix) {
        this.opcuaFunctionPointPrefix = opcuaFunctionPointPrefix;
    }

    protected final static DecimalFormat formatter = new DecimalFormat("000");
}

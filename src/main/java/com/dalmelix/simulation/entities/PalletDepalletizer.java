/*
 * Emulates a depalletizing robot that a controller drives through TT1216 telegrams with OPC-style
 * XML on topic 2. onTelegram parses each telegram and routes it: init and write telegrams store
 * values in the opc store, sync telegrams get the store sent back, and write telegrams that carry
 * a command move a state machine held in roboState. The controller first sends head data, which is
 * checksummed and copied into layers[0], then layer data appended as layers[1..n], then a finish
 * command, and then a reset command that starts scheduled pick and place events. Quit telegrams
 * step each layer from picked to placing and from placed to the next pick. Every step writes the
 * Handshake group through updateState, and the code relies on onReset having built opc, layers,
 * the place arrays and the connector before any telegram or event arrives.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.PalletDepalletizerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DepalletizerItemPickedEvent;
import com.dalmelix.simulation.events.DepalletizerItemPlacedEvent;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1216;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.w3c.dom.Document;

/**
 * Acts as the NGKP partner for its connector: it receives telegrams addressed to
 * getTelegramHandlerId and sends every reply through sendTelegram.
 */
public class PalletDepalletizer extends Entity implements IConnectorNGKPPartner {

    private static final long serialVersionUID = 1L;

    /**
     * Negative codes are written into Handshake RcvCmdState by updateState(roboState, code) to
     * reject a command while leaving roboState unchanged.
     */
    public static final int ERROR_COMMAND = -5;
    public static final int ERROR_ITEMNUMBER = -3;
    public static final int ERROR_CHECKSUM = -2;
    public static final int ERROR_GENERAL = -1;

    /**
     * Command codes echoed back in RcvCmdState once a command has been accepted; head and layer
     * codes are also passed directly to sendHandshake as the reply.
     */
    public static final int COMMAND_RESET = 0;
    public static final int COMMAND_HEAD = 11;
    public static final int COMMAND_LAYER = 12;
    public static final int COMMAND_FINISH1 = 13;
    public static final int COMMAND_FINISH2 = 15;
    public static final int COMMAND_DELETE = 14;

    /**
     * senderId also serves as the telegram handler id, as the key for the connector lookup in
     * onReset and as the suffix of the alias id.
     */
    protected int senderId;
    protected int receiverId;
    protected int senderPort;
    protected int receiverPort;
    /**
     * Delays added to core.now() when the pick and place events are scheduled, in the time units
     * of the core clock.
     */
    protected int pickingTime;
    protected int placingTime;
    /**
     * Ids of PalletDepalletizerPlace entities, resolved in onReset into sources[0..3] and
     * targets[0..3]; onValidate skips empty ids.
     */
    protected String sourcePlace1;
    protected String sourcePlace2;
    protected String sourcePlace3;
    protected String sourcePlace4;
    protected String targetPlace1;
    protected String targetPlace2;
    protected String targetPlace3;
    protected String targetPlace4;

    /**
     * Telegrams address these arrays with 1-based place numbers 1 to 4; a slot is null when no
     * entity matched its configured id.
     */
    protected transient PalletDepalletizerPlace[] sources;
    protected transient PalletDepalletizerPlace[] targets;
    /**
     * Place the robot is currently moving to or from; onDraw draws a link to it, and it is null
     * while idle.
     */
    protected transient PalletDepalletizerPlace currentPlace;
    /**
     * Index into layers of the layer being handled: 0 while idle, 1 for the first real layer,
     * because index 0 holds the head data.
     */
    protected transient int actLayer;

    /**
     * Incremented by each pick or place acknowledge and kept across onCancel; only onReset sets it
     * back to 0.
     */
    protected transient int sendNo;

    protected transient PalletDepalletizerState roboState;

    /**
     * Set to 1 by onReset and copied into PositioningACK SendCount with every acknowledge.
     */
    protected transient int sendCount;

    /**
     * Working copy of every OPC variable, grouped by name; telegrams write into it, and the
     * acknowledges and handshakes are built from it.
     */
    protected transient PalletDepalletizerData opc;
    /**
     * Element 0 holds the PalData head group and elements 1..n hold the ItemData groups of each
     * layer, so layers.size() is always one more than the number of layers received.
     */
    protected transient List<PalletDepalletizerData> layers;

    /**
     * Set by finish command 1 and cleared by finish command 2; it decides whether
     * onDepalletizingFinished unlocks the source and target places.
     */
    private transient boolean palletChange;

    /**
     * Null when no connector matched senderId; sendTelegram then logs each telegram and drops it.
     */
    protected transient ConnectorNGKP connector;

    /**
     * Footprint and defaults for a new entity; the place ids start empty, so no place is bound
     * until they are configured.
     */
    public PalletDepalletizer() {

        this.sizex = 1.3;
        this.sizey = 1.3;
        this.sizez = 1.3;

        this.senderId = 0;
        this.receiverId = 201;
        this.senderPort = 0;
        this.receiverPort = 0;
        this.pickingTime = 25000;
        this.placingTime = 25000;
        this.sourcePlace1 = "";
        this.sourcePlace2 = "";
        this.sourcePlace3 = "";
        this.sourcePlace4 = "";
        this.targetPlace1 = "";
        this.targetPlace2 = "";
        this.targetPlace3 = "";
        this.targetPlace4 = "";
    }

    /**
     * put attributes into property list
     */
    @Override
    public void onAttributesChanged() {

        // The base attributes are published first, then each field under one category; the
        // property names must match the ones read back in onPropertiesChanged.
        super.onAttributesChanged();

        setIntegerProperty("senderId", senderId, 0, "Depallatizer");
        setIntegerProperty("receiverId", receiverId, 0, "Depallatizer");
        setIntegerProperty("senderPort", senderPort, 0, "Depallatizer");
        setIntegerProperty("receiverPort", receiverPort, 0, "Depallatizer");
        setIntegerProperty("pickingTime", pickingTime, 0, "Depallatizer");
        setIntegerProperty("placingTime", placingTime, 0, "Depallatizer");
        setStringProperty("sourcePlace1", sourcePlace1, "Depallatizer");
        setStringProperty("sourcePlace2", sourcePlace2, "Depallatizer");
        setStringProperty("sourcePlace3", sourcePlace3, "Depallatizer");
        setStringProperty("sourcePlace4", sourcePlace4, "Depallatizer");
        setStringProperty("targetPlace1", targetPlace1, "Depallatizer");
        setStringProperty("targetPlace2", targetPlace2, "Depallatizer");
        setStringProperty("targetPlace3", targetPlace3, "Depallatizer");
        setStringProperty("targetPlace4", targetPlace4, "Depallatizer");
    }

    /**
     * put properties into attributes
     */
    @Override
    public void onPropertiesChanged() {

        // The fields are updated from the property list before the base handler runs.
        senderId = getIntegerProperty("senderId");
        receiverId = getIntegerProperty("receiverId");
        senderPort = getIntegerProperty("senderPort");
        receiverPort = getIntegerProperty("receiverPort");
        pickingTime = getIntegerProperty("pickingTime");
        placingTime = getIntegerProperty("placingTime");
        sourcePlace1 = getStringProperty("sourcePlace1");
        sourcePlace2 = getStringProperty("sourcePlace2");
        sourcePlace3 = getStringProperty("sourcePlace3");
        sourcePlace4 = getStringProperty("sourcePlace4");
        targetPlace1 = getStringProperty("targetPlace1");
        targetPlace2 = getStringProperty("targetPlace2");
        targetPlace3 = getStringProperty("targetPlace3");
        targetPlace4 = getStringProperty("targetPlace4");

        super.onPropertiesChanged();
    }

    /**
     * clone an entity of this type
     */
    @Override
    public Object clone() {
        // If cloning fails, the error is logged and null is returned, so callers must handle a
        // null clone.
        try {
            return (PalletDepalletizer) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    /**
     * get the category identifier
     */
    @Override
    public String getCategory() {
        return "Pallet";
    }

    /**
     * reset before starting a run
     */
    @Override
    public void onReset() {

        // Rebuilds all runtime state so that each run starts from an empty store, an empty layer
        // list and freshly resolved places.
        super.onReset();

        // initialize opc storage
        opc = new PalletDepalletizerData();
        // Each variable the class reads or sends starts as "0", so checksums, handshakes and
        // acknowledges have a value before the controller writes anything.
        opc.setValue("Handshake", "SendCmd", "0");
        opc.setValue("Handshake", "SendCmdPar1", "0");
        opc.setValue("Handshake", "SendCmdPar2", "0");
        opc.setValue("Handshake", "RcvCmdState", "0");
        opc.setValue("Handshake", "RcvState1", "0");
        opc.setValue("Handshake", "RcvState2", "0");
        opc.setValue("PalData", "SourcePalNo", "0");
        opc.setValue("PalData", "SourcePalIdent", "0");
        opc.setValue("PalData", "SourcePlace", "0");
        opc.setValue("PalData", "StationNo", "0");
        opc.setValue("PalData", "PalZlen", "0");
        opc.setValue("PalData", "Search", "0");
        opc.setValue("ItemData", "LayerNo", "0");
        opc.setValue("ItemData", "LayerZlen", "0");
        opc.setValue("ItemData", "Weight", "0");
        opc.setValue("ItemData", "TargetPlace", "0");
        opc.setValue("ItemData", "TargetPalIdent", "0");
        // Prop1..Prop20 are the same twenty item properties that the layer checksum in
        // handleLayerCommand folds in.
        for (int i = 1; i <= 20; ++i) opc.setValue("ItemData", "Prop" + i, "0");
        opc.setValue("PositioningACK", "StationNo", "0");
        opc.setValue("PositioningACK", "PalIdent", "0");
        opc.setValue("PositioningACK", "ActLayer", "0");
        opc.setValue("PositioningACK", "PalletState", "0");
        opc.setValue("PositioningACK", "SourcePlace", "0");
        opc.setValue("PositioningACK", "LayerState", "0");
        opc.setValue("PositioningACK", "TargetPlace", "0");
        opc.setValue("PositioningACK", "SendCount", "0");
        opc.setValue("PositioningACK", "SendNo", "0");
        // Var1..Var100 form the extension group sent along with each pick and place acknowledge.
        for (int i = 1; i <= 100; ++i) opc.setValue("PositioningACKExt", "Var" + i, "0");
        // A single empty entry reserves index 0 for the head data, so the first layer number the
        // controller must send is 1.
        layers = new LinkedList<>();
        layers.add(new PalletDepalletizerData());

        // initialize robot
        updateState(PalletDepalletizerState.READY_FOR_HEADDATA);
        // Slot i holds the place configured as sourcePlace(i+1), so place number 3 in a telegram
        // maps to sources[2].
        sources = new PalletDepalletizerPlace[4];
        sources[0] = getDepalletizerPlace(sourcePlace1);
        sources[1] = getDepalletizerPlace(sourcePlace2);
        sources[2] = getDepalletizerPlace(sourcePlace3);
        sources[3] = getDepalletizerPlace(sourcePlace4);
        targets = new PalletDepalletizerPlace[4];
        targets[0] = getDepalletizerPlace(targetPlace1);
        targets[1] = getDepalletizerPlace(targetPlace2);
        targets[2] = getDepalletizerPlace(targetPlace3);
        targets[3] = getDepalletizerPlace(targetPlace4);
        currentPlace = null;
        actLayer = 0;
        palletChange = false;

        // search connector
        roboState = PalletDepalletizerState.READY_FOR_HEADDATA;
        // sendNo starts at 0, so the first acknowledge carries SendNo "0" and leaves sendNo at 1.
        sendNo = 0;
        sendCount = 1;
        // May return null; sendTelegram and onValidate both handle a missing connector.
        connector = CoreUtils.getConnectorNGKP(core, senderId, this);
    }

    /**
     * handle start event
     */
    @Override
    public void onStarted() {
        // The first handshake of a run reports RcvState1 = 1, meaning ready for head data, as
        // prepared by onReset.
        sendHandshake();
    }

    /**
     * handle layer picked event
     */
    public void onItemPicked() {

        // update robot state
        core.logInfo(this, "layer " + actLayer + " picked");
        // Runs when picking of layer actLayer has finished; it fills PositioningACK from the head
        // data and leaves roboState at LAYER_PICKED until a quit telegram arrives.
        roboState = PalletDepalletizerState.LAYER_PICKED;
        PalletDepalletizerData head = layers.get(0);

        // send item picked
        opc.setValue("PositioningACK", "StationNo", head.getValue("PalData", "StationNo"));
        opc.setValue("PositioningACK", "PalIdent", head.getValue("PalData", "SourcePalIdent"));
        opc.setValue("PositioningACK", "ActLayer", Integer.toString(actLayer));
        // PalletState 1 with LayerState 0 and TargetPlace 0 marks a picked layer that is not yet
        // placed; onItemPlaced sends LayerState 1 and the real target place instead.
        opc.setValue("PositioningACK", "PalletState", "1");
        opc.setValue("PositioningACK", "SourcePlace", head.getValue("PalData", "SourcePlace"));
        opc.setValue("PositioningACK", "LayerState", "0");
        opc.setValue("PositioningACK", "TargetPlace", "0");
        opc.setValue("PositioningACK", "SendCount", Integer.toString(sendCount));
        // SendNo is written before sendPickAcknowledge increments sendNo, so the telegram carries
        // the count before this acknowledge: after a reset the first one sends 0 and leaves sendNo
        // at 1.
        opc.setValue("PositioningACK", "SendNo", Integer.toString(sendNo));

        // send acknowledge
        sendPickAcknowledge();
    }

    /**
     * handle layer placed event
     */
    public void onItemPlaced() {

        // update robot state
        core.logInfo(this, "layer " + actLayer + " placed");
        // Waits in LAYER_PLACED for a quit telegram before handleQuit moves on to the next layer.
        roboState = PalletDepalletizerState.LAYER_PLACED;
        PalletDepalletizerData dataHead = layers.get(0);
        // The target place comes from the ItemData of the current layer, while the station, pallet
        // ident and source place come from the head entry.
        PalletDepalletizerData dataLayer = layers.get(actLayer);

        // send item placed
        opc.setValue("PositioningACK", "StationNo", dataHead.getValue("PalData", "StationNo"));
        opc.setValue("PositioningACK", "PalIdent", dataHead.getValue("PalData", "SourcePalIdent"));
        opc.setValue("PositioningACK", "ActLayer", Integer.toString(actLayer));
        opc.setValue("PositioningACK", "PalletState", "1");
        opc.setValue("PositioningACK", "SourcePlace", dataHead.getValue("PalData", "SourcePlace"));
        opc.setValue("PositioningACK", "LayerState", "1");
        opc.setValue("PositioningACK", "TargetPlace", dataLayer.getValue("ItemData", "TargetPlace"));
        opc.setValue("PositioningACK", "SendCount", Integer.toString(sendCount));
        opc.setValue("PositioningACK", "SendNo", Integer.toString(sendNo));

        // send acknowledge
        sendPlaceAcknowledge();
    }

    /**
     * handle depalletizing finished
     */
    public void onDepalletizingFinished() {

        // update entity state
        core.logInfo(this, "depalletizing finished...");

        // Only a finish with pallet change releases the places; a finish without pallet change
        // leaves them locked.
        if (palletChange) {
            PalletDepalletizerData head = layers.get(0);
            // Unlocks the source place named in the head data; a number outside 1..4 or an empty
            // slot is ignored by unlockSourcePlace.
            int sourcePlace = head.getIntValue("PalData", "SourcePlace");
            unlockSourcePlace(sourcePlace);
            // The TreeSet collapses duplicates, so a target place shared by several layers is
            // unlocked once, in ascending order; the head entry is included too, and
            // unlockTargetPlace ignores any number outside 1..4.
            Set<Integer> targetPlaces = new TreeSet<>();
            for (PalletDepalletizerData dataLayer : layers) {
                int targetPlace = dataLayer.getIntValue("ItemData", "TargetPlace");
                targetPlaces.add(targetPlace);
            }
            for (int place : targetPlaces) {
                unlockTargetPlace(place);
            }
        }

        // onCancel clears the data and sends the ready-for-head-data handshake that ends the
        // cycle.
        onCancel();
    }

    /**
     * handle cancel
     */
    public void onCancel() {

        // reset storage
        opc.initAll();
        // The layer list is reset to only the reserved head slot, matching the layout built by
        // onReset.
        layers.clear();
        layers.add(new PalletDepalletizerData());
        actLayer = 0;
        currentPlace = null;
        palletChange = false;

        // reset robot
        updateState(PalletDepalletizerState.READY_FOR_HEADDATA);
        sendHandshake();
    }

    /**
     * get telegram handler id
     */
    @Override
    public String getTelegramHandlerId() {
        // The connector routes incoming telegrams by this id, which is the same value as senderId.
        return Integer.toString(senderId);
    }

    /**
     * handle new telegram
     */
    @Override
    public void onTelegram(Telegram telegram) {

        // Check content
        if (telegram instanceof TT1216 == false) {
            core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
            updateState(roboState, ERROR_GENERAL);
            sendHandshake();
            return;
        }

        // Cast telegram
        TT1216 tt1216 = (TT1216) telegram;
        String xml = tt1216.getXmlContent();

        // Check topic
        if (tt1216.getTopic() != 2) {
            core.logError(this, "unable to handle telegram, unknown topic: " + telegram);
            updateState(roboState, ERROR_GENERAL);
            sendHandshake();
            return;
        }

        try {

            // Parse xml
            Document document = PalletDepalletizerData.parseXML(xml);

            // Check identifier
            if (PalletDepalletizerData.isInit(document)) {
                handleInit(document);
            } else if (PalletDepalletizerData.isSync(document)) {
                handleSync(document);
            } else if (PalletDepalletizerData.isWrite(document)) {
                // The write values are stored before the command checks, because each command
                // handler reads its input from opc; only the first matching command runs, and a
                // write with no recognised command just stores the values and sends no reply.
                handleWrite(document);
                if (PalletDepalletizerData.isReset(document))
                    handleResetCommand();
                else if (PalletDepalletizerData.isDelete(document))
                    handleDeleteCommand();
                else if (PalletDepalletizerData.isFinish1(document))
                    handleFinishCommand1();
                else if (PalletDepalletizerData.isFinish2(document))
                    handleFinishCommand2();
                else if (PalletDepalletizerData.isHead(document))
                    handleHeadCommand();
                else if (PalletDepalletizerData.isLayer(document))
                    handleLayerCommand();
                else if (PalletDepalletizerData.isQuit(document))
                    handleQuit();
            } else {
                // An identifier that is neither init, sync nor write is answered with
                // ERROR_COMMAND.
                core.logError(this, "unable to handle telegram, unknown opc identifier");
                updateState(roboState, ERROR_COMMAND);
                sendHandshake();
                return;
            }
        } catch (Exception e) {
            // Failures inside the handlers are logged with this same parse message and the raw
            // XML.
            core.logError(this, "unable to handle telegram, unable to parse xml content: " + xml, e);
            updateState(roboState, ERROR_GENERAL);
            sendHandshake();
            return;
        }
    }

    /**
     * handle init request
     */
    public void handleInit(Document document) {

        // update data memory
        core.logInfo(this, "opc init received");
        // Stores the values and recomputes the Handshake group for the current state but sends no
        // reply telegram.
        opc.fromXML(document, true);

        // update state
        updateState(roboState);
    }

    /**
     * handle sync request
     */
    public void handleSync(Document document) {

        // create xml
        core.logInfo(this, "opc sync received");
        TT1216 tt1216 = new TT1216();
        // The reply is built from the current store against the request document; the state does
        // not change.
        tt1216.setXmlContent(opc.toXML(document));

        // send telegram
        sendTelegram(tt1216);
    }

    /**
     * handle write request
     */
    public void handleWrite(Document document) {

        // update data memory
        core.logInfo(this, "opc write received");
        // Only stores the values; onTelegram then checks which command they contain.
        opc.fromXML(document, false);
    }

    /**
     * handle delete command
     */
    public void handleDeleteCommand() {

        // reset memory
        core.logInfo(this, "delete command received");
        // onCancel already sends a ready-for-head-data handshake, so a delete produces two
        // handshakes, the second with RcvCmdState 14.
        onCancel();

        // update state
        updateState(roboState, COMMAND_DELETE);

        // send response
        sendHandshake();
    }

    /**
     * handle finish command
     */
    public void handleFinishCommand1() {

        // set pallet change
        core.logInfo(this, "finish command received, with pallet change");
        // Remembered until onDepalletizingFinished or onCancel, and it makes the finish release
        // the locked places.
        palletChange = true;

        // update state
        updateState(PalletDepalletizerState.FINISH_RECEIVED, COMMAND_FINISH1);

        // send response
        sendHandshake();
    }

    /**
     * handle finish command
     */
    public void handleFinishCommand2() {

        // clear pallet change
        core.logInfo(this, "finish command received, without pallet change");
        // With the flag cleared, the places stay locked when depalletizing finishes.
        palletChange = false;

        // update state
        updateState(PalletDepalletizerState.FINISH_RECEIVED, COMMAND_FINISH2);

        // send response
        sendHandshake();
    }

    /**
     * handle head command
     */
    public void handleHeadCommand() {

        // check input
        core.logInfo(this, "head data sent command received");
        // The checksum is the XOR of five PalData values and must equal SendCmdPar2; for example
        // ident 5, place 1, station 3 and zero length and search give 5^1^3 = 7, so SendCmdPar2
        // must be 7.
        int place = opc.getIntValue("PalData.SourcePlace");
        int checkPar = opc.getIntValue("Handshake", "SendCmdPar2");
        int checkSum = 0;
        checkSum ^= opc.getIntValue("PalData", "SourcePalIdent");
        checkSum ^= opc.getIntValue("PalData", "SourcePlace");
        checkSum ^= opc.getIntValue("PalData", "StationNo");
        checkSum ^= opc.getIntValue("PalData", "PalZlen");
        checkSum ^= opc.getIntValue("PalData", "Search");
        if (checkSum != checkPar) {
            core.logError(this, "head data check sum not valid, expected: " + checkSum + ", found: " + checkPar);
            updateState(roboState, ERROR_CHECKSUM);
            sendHandshake();
            return;
        }
        // Rejects numbers outside 1..4 and numbers whose slot has no resolved place entity.
        if (getSourcePlace(place) == null) {
            core.logError(this, "source place not valid, no place found at source place number: " + place);
            updateState(roboState, ERROR_GENERAL);
            sendHandshake();
            return;
        }

        // update layer 0
        PalletDepalletizerData head = layers.get(0);
        // Copies the PalData group from opc into the head slot so that it survives a later
        // opc.initAll.
        head.addGroup(opc, "PalData");

        // update state
        updateState(PalletDepalletizerState.READY_FOR_LAYERDATA, COMMAND_HEAD);

        // send response
        sendHandshake(COMMAND_HEAD, 0, 0);
    }

    /**
     * handle layer command
     */
    public void handleLayerCommand() {

        // check input
        core.logInfo(this, "layer data sent command received");
        // The layer checksum XORs the five ItemData fields and Prop1..Prop20, 25 values in all,
        // and compares the result with SendCmdPar2.
        int place = opc.getIntValue("ItemData", "TargetPlace");
        int layerNo = opc.getIntValue("ItemData", "LayerNo");
        int checkPar = opc.getIntValue("Handshake", "SendCmdPar2");
        int checkSum = 0;
        checkSum ^= opc.getIntValue("ItemData", "LayerNo");
        checkSum ^= opc.getIntValue("ItemData", "LayerZlen");
        checkSum ^= opc.getIntValue("ItemData", "Weight");
        checkSum ^= opc.getIntValue("ItemData", "TargetPalIdent");
        checkSum ^= opc.getIntValue("ItemData", "TargetPlace");
        for (int i = 1; i <= 20; ++i) {
            checkSum ^= opc.getIntValue("ItemData.Prop" + i);
        }
        if (checkSum != checkPar) {
            core.logError(this, "layer data check sum not valid, expected: " + checkSum + ", found: " + checkPar);
            updateState(roboState, ERROR_CHECKSUM);
            sendHandshake();
            return;
        }
        // Layers must arrive in order: with the head and two layers stored, size is 3, so only
        // layer number 3 is accepted; a resent or skipped number gets ERROR_ITEMNUMBER.
        if (layerNo != layers.size()) {
            core.logError(this, "layer number not valid, expected: " + layers.size() + ", found: " + layerNo);
            updateState(roboState, ERROR_ITEMNUMBER);
            sendHandshake();
            return;
        }
        if (getTargetPlace(place) == null) {
            core.logError(this, "target place not valid, no place found at target place number: " + place);
            updateState(roboState, ERROR_GENERAL);
            sendHandshake();
            return;
        }

        // add layer
        PalletDepalletizerData dataLayer = new PalletDepalletizerData();
        dataLayer.addGroup(opc, "ItemData");
        layers.add(dataLayer);

        // update state
        updateState(PalletDepalletizerState.READY_FOR_LAYERDATA, COMMAND_LAYER);

        // send response
        sendHandshake(COMMAND_LAYER, 0, 0);
    }

    /**
     * handle reset command
     */
    public void handleResetCommand() {

        // check input
        core.logInfo(this, "reset command received");
        // A reset after a finish command starts the pick and place cycle; in any other state it
        // only clears the store and reports the current state.
        if (roboState == PalletDepalletizerState.FINISH_RECEIVED) {
            core.logInfo(this, "start depalletizing...");
            // A size above 1 means at least one layer was received besides the head slot.
            if (layers.size() > 1) {

                // start pick event
                DepalletizerItemPickedEvent event = new DepalletizerItemPickedEvent();
                // The pick event fires pickingTime after now; it carries this depalletizer so that
                // the pick can be reported back.
                event.setTime(core.now() + pickingTime);
                event.setDepalletizer(this);
                core.addEvent(event);

                // prepare
                int sourcePlace = layers.get(0).getIntValue("PalData", "SourcePlace");
                currentPlace = getSourcePlace(sourcePlace);
                // Depalletizing starts with layers[1], the first real layer.
                actLayer = 1;

                // reset memory
                opc.initAll();

                // send handshake
                updateState(PalletDepalletizerState.LAYER_PICKING);
                sendHandshake();
            } else {

                // send handshake
                updateState(roboState);
                sendHandshake();

                // finish
                onDepalletizingFinished();
            }
        } else {

            // reset memory
            opc.initAll();

            // update state
            updateState(roboState);

            // send response
            sendHandshake();
        }
    }

    /**
     * handle positioning quit
     */
    public void handleQuit() {

        core.logInfo(this, "positioning quit received");
        // Quit advances a picked layer to placing and a placed layer to the next pick; in any
        // other state it is logged and ignored, and quit never sends a handshake.
        if (roboState == PalletDepalletizerState.LAYER_PICKED) {

            // start place event
            DepalletizerItemPlacedEvent event = new DepalletizerItemPlacedEvent();
            // The place event fires placingTime after now and targets the place named in the
            // current layer's ItemData.
            event.setTime(core.now() + placingTime);
            event.setDepalletizer(this);
            core.addEvent(event);

            // prepare
            int targetPlace = layers.get(actLayer).getIntValue("ItemData", "TargetPlace");
            currentPlace = getTargetPlace(targetPlace);

            // update state
            updateState(PalletDepalletizerState.LAYER_PLACING);
        } else if (roboState == PalletDepalletizerState.LAYER_PLACED) {
            // With two layers (size 3), the quit after placing layer 2 raises actLayer to 3, which
            // is not below 3, so depalletizing finishes.
            ++actLayer;
            if (actLayer < layers.size()) {

                // start pick event
                DepalletizerItemPickedEvent event = new DepalletizerItemPickedEvent();
                event.setTime(core.now() + pickingTime);
                event.setDepalletizer(this);
                core.addEvent(event);

                // prepare
                int sourcePlace = layers.get(0).getIntValue("PalData", "SourcePlace");
                // Each pick draws from the single source place in the head data.
                currentPlace = getSourcePlace(sourcePlace);

                // update state
                updateState(PalletDepalletizerState.LAYER_PICKING);
            } else {
                onDepalletizingFinished();
            }
        } else {
            core.logError(this, "ignore positionning quit command");
        }
    }

    /**
     * send pick acknowledge
     */
    public void sendPickAcknowledge() {

        // send data
        ++sendNo;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        xml.append("<OPC_READ>\n");
        // Both acknowledgement groups are written between the OPC_READ root tags.
        opc.groupsToXML(xml, "PositioningACK", "PositioningACKExt");
        xml.append("</OPC_READ>");

        // send telegram
        TT1216 tt1216 = new TT1216();
        tt1216.setXmlContent(xml.toString());
        sendTelegram(tt1216);
    }

    /**
     * send place acknowledge
     */
    public void sendPlaceAcknowledge() {

        // send data
        ++sendNo;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        xml.append("<OPC_READ>\n");
        opc.groupsToXML(xml, "PositioningACK", "PositioningACKExt");
        xml.append("</OPC_READ>");

        // send telegram
        TT1216 tt1216 = new TT1216();
        tt1216.setXmlContent(xml.toString());
        sendTelegram(tt1216);
    }

    /**
     * send handshake to roboter
     */
    public void sendHandshake() {
        // Sends the Handshake values last written by updateState, so updateState must run before
        // this to report the current state.
        int rcvCmdState = opc.getIntValue("Handshake", "RcvCmdState");
        int rcvState1 = opc.getIntValue("Handshake", "RcvState1");
        int rcvState2 = opc.getIntValue("Handshake", "RcvState2");
        sendHandshake(rcvCmdState, rcvState1, rcvState2);
    }

    /**
     * send handshake with the given states
     */
    public void sendHandshake(int rcvCmdState, int rcvState1, int rcvState2) {

        // create xml
        StringBuilder xml = new StringBuilder();
        // The XML is built by hand and contains only the Handshake group inside the OPC_READ root.
        xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        xml.append("<OPC_READ>\n");
        xml.append("  <Handshake>\n");
        xml.append("    <RcvCmdState>" + rcvCmdState + "</RcvCmdState>\n");
        xml.append("    <RcvState1>" + rcvState1 + "</RcvState1>\n");
        xml.append("    <RcvState2>" + rcvState2 + "</RcvState2>\n");
        xml.append("  </Handshake>\n");
        xml.append("</OPC_READ>\n");

        // send telegram
        TT1216 tt1216 = new TT1216();
        tt1216.setXmlContent(xml.toString());
        sendTelegram(tt1216);
    }

    /**
     * send a telegram to a connected entity
     */
    public void sendTelegram(TT1216 tt1216) {
        // Stamps the addressing on every outgoing telegram: topic 2 and senderPort as the port.
        tt1216.setSenderID(senderId);
        tt1216.setReceiverID(receiverId);
        tt1216.setTopic(2);
        tt1216.setPort(senderPort);
        // Without a connector the telegram is logged as an error and dropped.
        if (connector != null)
            connector.sendTelegram(this, tt1216);
        else
            core.logError(this, "unable to send telegram, no ngkp connector found: " + tt1216);
    }

    /**
     * update state
     */
    public void updateState(PalletDepalletizerState newState) {
        // Echoes the last command received in SendCmd as RcvCmdState.
        int lastCmd = opc.getIntValue("Handshake", "SendCmd");
        updateState(newState, lastCmd);
    }

    /**
     * update state
     */
    public void updateState(PalletDepalletizerState newState, int lastCmd) {
        // roboState is assigned first because getRcvState1 and getRcvState2 read it.
        roboState = newState;
        opc.setValue("Handshake", "RcvCmdState", Integer.toString(lastCmd));
        opc.setValue("Handshake", "RcvState1", Integer.toString(getRcvState1()));
        opc.setValue("Handshake", "RcvState2", Integer.toString(getRcvState2()));
    }

    /**
     * get state 1
     */
    public int getRcvState1() {
        // 1 means ready for head data, 2 ready for layer data, and 0 covers every busy or finished
        // state.
        if (roboState == PalletDepalletizerState.READY_FOR_HEADDATA) return 1;
        if (roboState == PalletDepalletizerState.READY_FOR_LAYERDATA) return 2;
        return 0;
    }

    /**
     * get state 2
     */
    public int getRcvState2() {
        // While layer data is awaited, this is the layer number the controller must send next.
        if (roboState == PalletDepalletizerState.READY_FOR_LAYERDATA) return layers.size();
        return 0;
    }

    /**
     * get source place by its 1-based number
     */
    public PalletDepalletizerPlace getSourcePlace(int placeNumber) {
        // Converts the 1-based number to an index: 1 gives sources[0], while 0, negative numbers
        // and numbers above 4 give null.
        --placeNumber;
        if (placeNumber < 0 || placeNumber >= sources.length) return null;
        return sources[placeNumber];
    }

    /**
     * get target place by its 1-based number
     */
    public PalletDepalletizerPlace getTargetPlace(int placeNumber) {
        --placeNumber;
        if (placeNumber < 0 || placeNumber >= targets.length) return null;
        return targets[placeNumber];
    }

    /**
     * get depalletizer place
     */
    public PalletDepalletizerPlace getDepalletizerPlace(String pId) {
        // Linear search over all core entities that returns the first PalletDepalletizerPlace
        // whose id equals pId, or null if none matches.
        for (Entity entity : core.getEntities()) {
            if (entity instanceof PalletDepalletizerPlace == false) continue;
            if (entity.getId().equals(pId))
                return (PalletDepalletizerPlace) entity;
        }
        return null;
    }

    /**
     * unlock target storage
     */
    public void unlockTargetPlace(int number) {
        // Numbers outside 1..4 and empty slots are ignored without an error.
        --number;
        if (number < 0 || number >= targets.length) return;
        PalletDepalletizerPlace place = targets[number];
        if (place != null) place.onUnlock();
    }

    /**
     * unlock source storage
     */
    public void unlockSourcePlace(int number) {
        --number;
        if (number < 0 || number >= sources.length) return;
        PalletDepalletizerPlace place = sources[number];
        if (place != null) place.onUnlock();
    }

    /**
     * get alias id
     */
    @Override
    public String getAliasId() {
        // The label drawn next to the entity, for example DEPAL7 for senderId 7.
        return "DEPAL" + senderId;
    }

    /**
     * get runtime dialog of this entity
     */
    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new PalletDepalletizerRuntimeDialog(parent);
    }

    /**
     * get multi line tooltip
     */
    @Override
    public String getToolTip() {
        // totalLayers subtracts the reserved head slot from the list size.
        return super.getToolTip() +
                "<br>roboState=" + roboState +
                "<br>currentPlace=" + currentPlace +
                "<br>currentLayer=" + actLayer +
                "<br>totalLayers=" + Math.max(layers.size() - 1, 0) +
                "<br>palletChange=" + palletChange;
    }

    /**
     * validate this entity
     */
    @Override
    public void onValidate(List<ValidationMessage> results) {

        // An empty place id is skipped, and each non-empty id without a matching place yields one
        // HIGH message.
        super.onValidate(results);

        // source place
        if (!sourcePlace1.isEmpty() && getDepalletizerPlace(sourcePlace1) == null)
            results.add(new ValidationMessage(
                    this, "sourcePlace",
                    "source place '" + sourcePlace1 + "' not found",
                    ValidationMessage.Severity.HIGH
            ));
        if (!sourcePlace2.isEmpty() && getDepalletizerPlace(sourcePlace2) == null)
            results.add(new ValidationMessage(
                    this, "sourcePlace",
                    "source place '" + sourcePlace2 + "' not found",
                    ValidationMessage.Severity.HIGH
            ));
        if (!sourcePlace3.isEmpty() && getDepalletizerPlace(sourcePlace3) == null)
            results.add(new ValidationMessage(
                    this, "sourcePlace",
                    "source place '" + sourcePlace3 + "' not found",
                    ValidationMessage.Severity.HIGH
            ));
        if (!sourcePlace4.isEmpty() && getDepalletizerPlace(sourcePlace4) == null)
            results.add(new ValidationMessage(
                    this, "sourcePlace",
                    "source place '" + sourcePlace4 + "' not found",
                    ValidationMessage.Severity.HIGH
            ));

        // target place
        if (!targetPlace1.isEmpty() && getDepalletizerPlace(targetPlace1) == null)
            results.add(new ValidationMessage(
                    this, "targetPlace",
                    "target place '" + targetPlace1 + "' not found",
                    ValidationMessage.Severity.HIGH
            ));
        if (!targetPlace2.isEmpty() && getDepalletizerPlace(targetPlace2) == null)
            results.add(new ValidationMessage(
                    this, "targetPlace",
                    "target place '" + targetPlace2 + "' not found",
                    ValidationMessage.Severity.HIGH
            ));
        if (!targetPlace3.isEmpty() && getDepalletizerPlace(targetPlace3) == null)
            results.add(new ValidationMessage(
                    this, "targetPlace",
                    "target place '" + targetPlace3 + "' not found",
                    ValidationMessage.Severity.HIGH
            ));
        if (!targetPlace4.isEmpty() && getDepalletizerPlace(targetPlace4) == null)
            results.add(new ValidationMessage(
                    this, "targetPlace",
                    "target place '" + targetPlace4 + "' not found",
                    ValidationMessage.Severity.HIGH
            ));

        // connector for sender id
        if (connector == null)
            results.add(new ValidationMessage(
                    this, "connector",
                    "no NGKP connector found",
                    ValidationMessage.Severity.HIGH
            ));
    }

    /**
     * get background color
     */
    @Override
    public Color getBackgroundColor() {
        // Waiting for data shows the idle color, picking and placing show the second occupied
        // color, and waiting for quit or reset shows the first; any other state, including null,
        // shows the error color.
        if (roboState == PalletDepalletizerState.READY_FOR_HEADDATA) return core.entityIdleColor;
        if (roboState == PalletDepalletizerState.READY_FOR_LAYERDATA) return core.entityIdleColor;
        if (roboState == PalletDepalletizerState.LAYER_PICKING) return core.entityOccupiedColor2;
        if (roboState == PalletDepalletizerState.LAYER_PLACING) return core.entityOccupiedColor2;
        if (roboState == PalletDepalletizerState.FINISH_RECEIVED) return core.entityOccupiedColor1;
        if (roboState == PalletDepalletizerState.LAYER_PICKED) return core.entityOccupiedColor1;
        if (roboState == PalletDepalletizerState.LAYER_PLACED) return core.entityOccupiedColor1;
        return core.entityErrorColor;
    }

    /**
     * draw this entity
     */
    @Override
    public void onDraw(Graphics g, Viewport viewport) {

        // calculate coordinates
        getViewportPolygon(viewport, xpointsi, ypointsi);

        // draw background
        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }

        // draw rectangle
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        // draw inner rectangle
        xpointsi[0] += 2;
        ypointsi[0] += 2;
        xpointsi[1] -= 2;
        ypointsi[1] += 2;
        xpointsi[2] -= 2;
        ypointsi[2] -= 2;
        xpointsi[3] += 2;
        ypointsi[3] -= 2;
        g.drawPolygon(xpointsi, ypointsi, 4);

        // draw path
        if (currentPlace != null) {
            int x1 = viewport.transformXToViewport(this.getInterpolatedPosx());
            int y1 = viewport.transformYToViewport(this.getInterpolatedPosy());
            int x2 = viewport.transformXToViewport(currentPlace.getInterpolatedPosx());
            int y2 = viewport.transformYToViewport(currentPlace.getInterpolatedPosy());
            g.setColor(core.linkColor);
            g.drawLine(x1, y1, x2, y2);
        }

        // draw number
        if (viewport.showDetails(core)) {

            int x = viewport.transformXToViewport(this.getInterpolatedPosx());
            int y = viewport.transformYToViewport(this.getInterpolatedPosy());

            // number
            String s = "[" + actLayer + "/" + Math.max(layers.size()-1,0) + "]";
            g.setColor(this.getForegroundColor());
            FontMetrics metrics = g.getFontMetrics();
            x -= metrics.stringWidth(s) / 2;
            // Moves the baseline so that the text is centred vertically on the entity position.
            y = y - (metrics.getHeight() / 2) + metrics.getAscent();
            g.drawString(s, x, y);

            // id
            g.drawString(this.getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
        }
    }

    //==========================================
    // base getter / setter
    //==========================================

    @Override
    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    @Override
    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getSenderPort() {
        return senderPort;
    }

    public void setSenderPort(int senderPort) {
        this.senderPort = senderPort;
    }

    public int getReceiverPort() {
        return receiverPort;
    }

    public void setReceiverPort(int receiverPort) {
        this.receiverPort = receiverPort;
    }

    public int getPickingTime() {
        return pickingTime;
    }

    public void setPickingTime(int pickingTime) {
        this.pickingTime = pickingTime;
    }

    public int getPlacingTime() {
        return placingTime;
    }

    public void setPlacingTime(int placingTime) {
        this.placingTime = placingTime;
    }

    public String getSourcePlace1() {
        return sourcePlace1;
    }

    public void setSourcePlace1(String sourcePlace1) {
        this.sourcePlace1 = sourcePlace1;
    }

    public String getSourcePlace2() {
        return sourcePlace2;
    }

    public void setSourcePlace2(String sourcePlace2) {
        this.sourcePlace2 = sourcePlace2;
    }

    public String getSourcePlace3() {
        return sourcePlace3;
    }

    public void setSourcePlace3(String sourcePlace3) {
        this.sourcePlace3 = sourcePlace3;
    }

    public String getSourcePlace4() {
        return sourcePlace4;
    }

    public void setSourcePlace4(String sourcePlace4) {
        this.sourcePlace4 = sourcePlace4;
    }

    public String getTargetPlace1() {
        return targetPlace1;
    }

    public void setTargetPlace1(String targetPlace1) {
        this.targetPlace1 = targetPlace1;
    }

    public String getTargetPlace2() {
        return targetPlace2;
    }

    public void setTargetPlace2(String targetPlace2) {
        this.targetPlace2 = targetPlace2;
    }

    public String getTargetPlace3() {
        return targetPlace3;
    }

    public void setTargetPlace3(String targetPlace3) {
        this.targetPlace3 = targetPlace3;
    }

    public String getTargetPlace4() {
        return targetPlace4;
    }

    public void setTargetPlace4(String targetPlace4) {
        this.targetPlace4 = targetPlace4;
    }

    /**
     * Replacing the array changes which entity each place number 1..4 resolves to until the next
     * onReset.
     */
    public PalletDepalletizerPlace[] getSources() {
        return sources;
    }

    public void setSources(PalletDepalletizerPlace[] sources) {
        this.sources = sources;
    }

    public PalletDepalletizerPlace[] getTargets() {
        return targets;
    }

    public void setTargets(PalletDepalletizerPlace[] targets) {
        this.targets = targets;
    }

    public PalletDepalletizerData getOpc() {
        return opc;
    }

    public void setOpc(PalletDepalletizerData opc) {
        this.opc = opc;
    }

    /**
     * Returns the live list; index 0 is the head slot.
     */
    public List<PalletDepalletizerData> getLayers() {
        return layers;
    }

    public void setLayers(List<PalletDepalletizerData> layers) {
        this.layers = layers;
    }

    public PalletDepalletizerPlace getCurrentPlace() {
        return currentPlace;
    }

    public void setCurrentPlace(PalletDepalletizerPlace currentPlace) {
        this.currentPlace = currentPlace;
    }

    public int getActLayer() {
        return actLayer;
    }

    public void setActLayer(int actLayer) {
        this.actLayer = actLayer;
    }

    public int getSendNo() {
        return sendNo;
    }

    public void setSendNo(int sendNo) {
        this.sendNo = sendNo;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public PalletDepalletizerState getRoboState() {
        return roboState;
    }

    /**
     * Bypasses updateState, so the Handshake values in opc are not recomputed for the new state.
     */
    public void setRoboState(PalletDepalletizerState roboState) {
        this.roboState = roboState;
    }

    public boolean isPalletChange() {
        return palletChange;
    }

    public void setPalletChange(boolean palletChange) {
        this.palletChange = palletChange;
    }

    public ConnectorNGKP getConnector() {
        return connector;
    }

    public void setConnector(ConnectorNGKP connector) {
        this.connector = connector;
    }

    /**
     * get list of available connections
     */
    @Override
    public List<ConnectorNGKPConnection> getNGKPConnections() {
        // Describes one connection with this entity's id, both ports and both ids; the second
        // argument is left null.
        return Arrays.asList(new ConnectorNGKPConnection(
                this.getId(),
                null,
                this.senderPort,
                this.receiverPort,
                this.senderId,
                this.receiverId
        ));
    }
}

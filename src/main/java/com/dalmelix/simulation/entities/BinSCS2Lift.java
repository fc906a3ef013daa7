/*
 * Drives a two-fork lift that moves bins between a storage transfer point, a retrieval transfer
 * point and a carousel entity (BinSCS2), under the control of order telegrams that arrive over an
 * NGKP connector. Incoming orders are classified, checked and queued, or rejected by echoing them
 * back with an error code. Each call to onTrigger then moves the state machine on by as many steps
 * as the lift's idle guards allow. The state machine works on shared runtime state: the two
 * queues, one active storage and one active retrieval order, the logical fork positions, the
 * current tray row and the follow-up flag. Progress is reported by sending the order telegrams
 * back with updated status and last position, plus status telegrams in one of two protocol
 * formats. onReset must run before any trigger or telegram, because it creates the queues and
 * resolves the connector, carousel and transfer-point references.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.SCS2LiftRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.events.SCS2HandleStatusEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.adapter.ISCSOrderTelegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1030Version0StatusRequest;
import com.dalmelix.simulation.telegrams.ngkp.TT1034Version0Topic1;
import com.dalmelix.simulation.telegrams.ngkp.TT30;
import com.dalmelix.simulation.telegrams.ngkp.TT34;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;

/**
 * SCS2 Lift
 */

public class BinSCS2Lift extends Entity implements IConnectorNGKPPartner, IMfsDeviceController {

    private static final long serialVersionUID = 1L;
    
    /**
     * Fork position values held in currentStorageForkPosition and currentRetrievalForkPosition.
     * STORAGE and RETRIEVAL are also written to an item's forkPosition tag to mark which fork
     * carries it. CAROUSEL and UNKNOWN appear only as fork positions.
     */
    public static final String STORAGE      = "storage";
    public static final String RETRIEVAL    = "retrieval";
    public static final String CAROUSEL     = "carousel";
    public static final String UNKNOWN      = "unknown";

    /**
     * Selects the status telegram format: TT10 answers with TT34 through handleStatusRequest, and
     * TT1010 answers with TT1034 topic 1 through handleStatusRequestTT1034. Any other value
     * produces no status telegram.
     */
    public static final String PROTOCOL_TT10     = "tt10";      // default protocol
    public static final String PROTOCOL_TT1010   = "tt1010";

    /**
     * Defaults for the three MFS-category settings. Within this class they are only written from
     * the property sheet and read back through getters.
     */
    public static final int DEFAULT_EXCHANGEWAITTIME = 1000;
    public static final int DEFAULT_MAXWAGONWEIGHT = 999999;
    public static final boolean DEFAULT_STORAGERRETRIEVALTUTYPECHECK = false;    
        
    // attributes

    @StringProperty(
        category = "MFS",
        allowedProvider = "mfsServiceName",
        allowOther = true,
        allowOtherEmpty = true
    )
    @PropertyTooltip("optional MFS configuration: custom MFS service name.<br>if not configured, MFS will use default rules to determine MFS service name")
    protected String mfsServiceName;

    /**
     * Addressing for the NGKP link: sendTelegram stamps senderId, receiverId and senderPort onto
     * every outgoing telegram. senderId also serves as telegram handler id and alias, and it
     * selects the connector in onReset.
     */
    protected int senderId;
    protected int receiverId;
    protected int senderPort;
    protected int receiverPort;
    /**
     * Device and aisle numbers that incoming orders must match in the check methods; scsNumber is
     * also reported in status telegrams and fork ids.
     */
    protected int scsNumber;
    protected int aisleNumber;
    /**
     * One of north, south, east or west. It decides along which axis the lift travels to a target
     * and on which side of the centre each fork sits.
     */
    protected String orientation;
    /**
     * Travel values time the x and y legs of a move in movingTime, and lift values time the z leg.
     */
    protected double travelSpeed;
    protected double travelAcceleration;
    protected double liftSpeed;
    protected double liftAcceleration;
    /**
     * Duration passed to every moveItem call for a fork transfer; onLoad turns a stored 0 into
     * 1000.
     */
    protected int transferTime;
    /**
     * Fork coordinates reported as the last position in transport notices and follow-up requests,
     * and joined into the fork labels drawn in detail view.
     */
    protected int storageForkX;
    protected int storageForkY;
    protected int storageForkZ;
    protected int retrievalForkX;
    protected int retrievalForkY;
    protected int retrievalForkZ;
    /**
     * Rotation given to bins created on the fly when the carousel is stateless.
     */
    protected double itemRotation;
    /**
     * Period for unsolicited status telegrams; 0 or less disables them.
     */
    protected int statusInterval;
    /**
     * When true, a transport notice is also sent as the storage fork starts towards the carousel
     * or the retrieval point in the single-storage sequence.
     */
    protected boolean sendInfoAfterFollowUp;
    
    protected String protocolVersion = PROTOCOL_TT10;
    protected int exchangeWaitTime = DEFAULT_EXCHANGEWAITTIME;
    protected int maxWagonWeight = DEFAULT_MAXWAGONWEIGHT;
    protected boolean storageRetrievalTuTypeCheck = DEFAULT_STORAGERRETRIEVALTUTYPECHECK;
    
    // runtime

    protected transient ConnectorNGKP connector;
    /**
     * Resolved in onReset from the linked inputs and outputs; onTrigger does nothing while any of
     * the three is null.
     */
    protected transient BinSCS2 scs;
    protected transient ISCSTransferpoint tps;  // storage point
    protected transient ISCSTransferpoint tpr;  // retrieval point
    
    /**
     * Tray row targeted by the most recent fork move, shared by both forks. It starts at 1 on
     * reset and is reported as the Y coordinate in status telegrams. A carousel position check
     * passes only if this row matches.
     */
    @RuntimeState
    protected transient int currentTrayY; 
    
    /**
     * Logical fork positions, set when a move starts rather than when it ends. Every move method
     * sets the other fork to UNKNOWN, so at most one fork is ever at a named place.
     */
    @RuntimeState
    protected transient String currentStorageForkPosition;     
    @RuntimeState
    protected transient String currentRetrievalForkPosition;     
    
    /**
     * FIFO queues of accepted orders: new orders are appended, and onTrigger takes the head with
     * remove(0).
     */
    @RuntimeState
    protected transient List<ISCSOrderTelegram> retrievalOrders;
    @RuntimeState
    protected transient List<ISCSOrderTelegram> storageOrders;
    /**
     * At most one of each kind is in progress. Both being non-null is the double-play case in
     * onTrigger, where a storage bin goes into the carousel slot the retrieval just emptied.
     */
    @RuntimeState
    protected transient ISCSOrderTelegram activeStorageOrder;
    @RuntimeState
    protected transient ISCSOrderTelegram activeRetrievalOrder;
    /**
     * Set after a follow-up request, a forced overheight cancellation or an occupied rack slot.
     * While true, no queued order is started, and checkFollowUpOrder accepts follow-up orders only
     * in this state. It is cleared by onReset, handleFollowUpOrder or the setter.
     */
    @RuntimeState
    protected transient boolean followUpRequested;
    /**
     * Error injection flags, not part of the runtime state. Overheight is consumed by
     * handleOrderCancellationBecauseOfOverheight, and rack-empty by the next
     * getItemFromScsToRetrievalFork.
     */
    protected transient boolean forceOverheightError;
    protected transient boolean forceRackLocationEmptyError;

    /**
     * While true, every onTrigger step is blocked; status telegrams report it as automatic off.
     */
    @RuntimeState
    protected transient boolean automaticOff;
    
    // constructor

    public BinSCS2Lift() {
        // Footprint of 1.6 by 0.8 puts the forks 0.4 either side of the centre along x when facing
        // east or west, or 0.2 along y when facing north or south.
        sizex = 1.6;        
        sizey = 0.8;      
        scsNumber = 0;
        aisleNumber = 0;
        orientation = "east";
        travelSpeed = 3.17;
        travelAcceleration = 0.93;
        liftSpeed = 1.72;
        liftAcceleration = 1.15;
        transferTime = 1000;
        storageForkX = 1;
        storageForkY = 0;
        storageForkZ = 0;
        retrievalForkX = 2;
        retrievalForkY = 0;
        retrievalForkZ = 0;
        itemRotation = 0;
        statusInterval = 0;
        sendInfoAfterFollowUp = false;
        
        protocolVersion = PROTOCOL_TT10;
        exchangeWaitTime = DEFAULT_EXCHANGEWAITTIME;
        maxWagonWeight = DEFAULT_MAXWAGONWEIGHT;
        storageRetrievalTuTypeCheck = false; // default: no type check
    }

    // properties

    @Override
    public String getCategory() {
        return "Bin";
    }

    public String getAliasId() {
        // Alias built from the sender id, e.g. senderId 12 gives "SCS12".
        return "SCS" + senderId;
    }
    
    // attributes

    @Override
    public String getTelegramHandlerId() {
        // The sender id as decimal text, e.g. 12 gives "12".
        return Integer.toString(senderId);
    }

    /**
     * Publishes the fields to the property sheet with lower bounds and categories;
     * onPropertiesChanged reads them back. Keys must match on both sides exactly as written,
     * including the retreivelFork keys, or the value is lost on the round trip.
     */
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setIntegerProperty("senderId", senderId, 0, "SCS Lift"); 
        setIntegerProperty("receiverId", receiverId, 0, "SCS Lift");
        setIntegerProperty("senderPort", senderPort, 0, "SCS Lift"); 
        setIntegerProperty("receiverPort", receiverPort, 0, "SCS Lift"); 
        
        setStringProperty("protocolVersion", protocolVersion, new String[] {PROTOCOL_TT10, PROTOCOL_TT1010}, "SCS Lift");

        setIntegerProperty("scsNumber", scsNumber, "SCS Lift"); 
        setIntegerProperty("aisleNumber", aisleNumber, "SCS Lift"); 
        setStringProperty("orientation", orientation, new String[] { "north", "south", "east", "west" }, "SCS Lift");
        setDoubleProperty("travelSpeed", travelSpeed, 0.01, "SCS Lift");
        setDoubleProperty("travelAcceleration", travelAcceleration, 0.01, "SCS Lift");
        setDoubleProperty("liftSpeed", liftSpeed, 0.01, "SCS Lift");
        setDoubleProperty("liftAcceleration", liftAcceleration, 0.01, "SCS Lift");
        setIntegerProperty("transferTime", transferTime, 1, "SCS Lift");
        setIntegerProperty("storageForkX", storageForkX, "SCS Lift");
        setIntegerProperty("storageForkY", storageForkY, "SCS Lift");
        setIntegerProperty("storageForkZ", storageForkZ, "SCS Lift");
        setIntegerProperty("retreivelForkX", retrievalForkX, "SCS Lift");
        setIntegerProperty("retreivelForkY", retrievalForkY, "SCS Lift");
        setIntegerProperty("retreivelForkZ", retrievalForkZ, "SCS Lift");
        // Rotation is bounded to the range -360 to 360.
        setDoubleProperty("itemRotation", itemRotation, -360, 360, "SCS Lift");
        setIntegerProperty("statusInterval", statusInterval, 0, "SCS Lift");
        setBooleanProperty("sendInfoAfterFollowUp", sendInfoAfterFollowUp, "SCS Lift");
        
        setIntegerProperty("exchangeWaitTime", exchangeWaitTime, 0, "MFS");
        setIntegerProperty("maxWagonWeight", maxWagonWeight, 0, "MFS");
        setBooleanProperty("storageRetrievalTuTypeCheck", storageRetrievalTuTypeCheck, "MFS");
    }        

    /**
     * Reverse of onAttributesChanged: copies each edited property back into its field under the
     * same key.
     */
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        senderId = getIntegerProperty("senderId");
        receiverId = getIntegerProperty("receiverId");
        senderPort = getIntegerProperty("senderPort");
        receiverPort = getIntegerProperty("receiverPort");

        protocolVersion = getStringProperty("protocolVersion");

        scsNumber = getIntegerProperty("scsNumber");
        aisleNumber = getIntegerProperty("aisleNumber");
        orientation = getStringProperty("orientation");
        travelSpeed = getDoubleProperty("travelSpeed");
        travelAcceleration = getDoubleProperty("travelAcceleration");
        liftSpeed = getDoubleProperty("liftSpeed");
        liftAcceleration = getDoubleProperty("liftAcceleration");
        transferTime = getIntegerProperty("transferTime"); 
        storageForkX = getIntegerProperty("storageForkX");
        storageForkY = getIntegerProperty("storageForkY");
        storageForkZ = getIntegerProperty("storageForkZ");
        retrievalForkX = getIntegerProperty("retreivelForkX");
        retrievalForkY = getIntegerProperty("retreivelForkY");
        retrievalForkZ = getIntegerProperty("retreivelForkZ");
        itemRotation = getDoubleProperty("itemRotation");
        statusInterval = getIntegerProperty("statusInterval");
        sendInfoAfterFollowUp = getBooleanProperty("sendInfoAfterFollowUp");
        
        exchangeWaitTime = getIntegerProperty("exchangeWaitTime");        
        maxWagonWeight = getIntegerProperty("maxWagonWeight");        
        storageRetrievalTuTypeCheck = getBooleanProperty("storageRetrievalTuTypeCheck");        
    }

    // cloneable
    
    public Object clone() {
        // Relies on the superclass clone; if it throws, the error is logged and null is returned,
        // so callers must handle null.
        try {
            return (BinSCS2Lift) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }
    
    // initializable

    public void onLoad() {
        super.onLoad();
        // A transfer time of 0 from a loaded model is replaced by 1000 so that fork transfers take
        // time.
        if (transferTime == 0) {
            transferTime = 1000;
        }
    }

    // movable

    public void onFlipHorizontal() {
        // Horizontal flip swaps only north and south; an east or west lift is left unchanged and
        // its attributes are not republished.
        if (orientation.equals("north")) {
            orientation = "south";
            onAttributesChanged();
        } else if (orientation.equals("south")) {
            orientation = "north";
            onAttributesChanged();
        }
    }

    public void onFlipVertical() {
        // Vertical flip swaps only east and west; north and south stay as they are.
        if (orientation.equals("east")) {
            orientation = "west";
            onAttributesChanged();
        } else if (orientation.equals("west")) {
            orientation = "east";
            onAttributesChanged();
        }
    }

    /**
     * Swaps the footprint, e.g. 1.6 by 0.8 becomes 0.8 by 1.6, and turns the orientation
     * counter-clockwise: north to west, west to south, south to east, east to north.
     */
    public void onRotateLeft() {
        double oldSizex = sizex;
        double oldSizey = sizey;
        sizex = oldSizey;
        sizey = oldSizex;

        if (orientation.equals("north")) {
            orientation = "west";
        } else if (orientation.equals("east")) {
            orientation = "north";
        } else if (orientation.equals("south")) {
            orientation = "east";
        } else if (orientation.equals("west")) {
            orientation = "south";
        }

        onAttributesChanged();
    }

    /**
     * Same footprint swap as onRotateLeft, but the orientation turns clockwise: north to east,
     * east to south, south to west, west to north.
     */
    public void onRotateRight() {
        double oldSizex = sizex;
        double oldSizey = sizey;
        sizex = oldSizey;
        sizey = oldSizex;

        if (orientation.equals("north")) {
            orientation = "east";
        } else if (orientation.equals("east")) {
            orientation = "south";
        } else if (orientation.equals("south")) {
            orientation = "west";
        } else if (orientation.equals("west")) {
            orientation = "north";
        }

        onAttributesChanged();
    }

    // resetable
    
    public void onReset() {
        // Rebuilds the runtime state for a fresh run. Both forks start at UNKNOWN, so no position
        // check passes until a fork has been moved, and the tray row starts at 1.
        super.onReset();
        currentTrayY = 1;
        currentStorageForkPosition = UNKNOWN;
        currentRetrievalForkPosition = UNKNOWN;
        retrievalOrders = new LinkedList<ISCSOrderTelegram>();
        storageOrders = new LinkedList<ISCSOrderTelegram>();
        activeRetrievalOrder = null;
        activeStorageOrder = null;
        followUpRequested = false;
        automaticOff = false;

        // ngkp connector

        connector = CoreUtils.getConnectorNGKP(core, senderId, this);
        
        // runtime references
        
        for (Entity input:inputs) {
            // Later matches overwrite earlier ones. Outputs are scanned after inputs, so a BinSCS2
            // among the outputs replaces one found among the inputs.
            if(input instanceof ISCSTransferpoint) {
                tps = (ISCSTransferpoint) input;
            }
            if(input instanceof BinSCS2) {
                scs = (BinSCS2) input;
            }
        }
        for (Entity output:outputs) {
            if(output instanceof ISCSTransferpoint) {
                tpr = (ISCSTransferpoint) output;
            }
            if(output instanceof BinSCS2) {
                scs = (BinSCS2) output;
            }
        }
    }
    
    public void onStarted() {
        // Schedules only the first status event. For example, statusInterval 5000 at time 0 fires
        // at 5000, and onHandleStatus then chains the following events.
        if (statusInterval > 0) {
            SCS2HandleStatusEvent event = new SCS2HandleStatusEvent();
            event.setTime(core.now()+statusInterval);
            event.setLift(this);
            core.addEvent(event);
        }    
    }    
    
    public void onHandleStatus() {
        core.logInfo(this, "handle automatic status response");
        
        // Automatic status uses request id 1 for TT10 and 0 for TT1010. An unrecognised protocol
        // sends nothing but still reschedules.
        if (getProtocolVersion().equals(PROTOCOL_TT10)) {
            handleStatusRequest(1);
        } else if (getProtocolVersion().equals(PROTOCOL_TT1010)) {
            handleStatusRequestTT1034(0);
        }
        
        // Reschedules itself while statusInterval stays positive; setting it to 0 stops the chain
        // after the event that is already queued fires.
        if (statusInterval > 0) {
            SCS2HandleStatusEvent event = new SCS2HandleStatusEvent();
            event.setTime(core.now()+statusInterval);
            event.setLift(this);
            core.addEvent(event);
        }    
    }
    
    // telegram handler
    
    public void onTelegram(Telegram telegram) {
        // Status request types are tested before the generic order interface, so a status request
        // is never treated as an order.
        if (telegram instanceof TT30) {
            handleTT30((TT30)telegram);
        } else if (telegram instanceof TT1030Version0StatusRequest) {
            handleTT1030((TT1030Version0StatusRequest)telegram);            
        } else if(telegram instanceof ISCSOrderTelegram) {
            handleOrderTelegram((ISCSOrderTelegram)telegram);
        } else {
            core.logError(this, "unable to handle telegram, unknown telegram type:" + telegram);
        }            
    }

    // triggerable

    public void onTrigger(Entity entity) {

        // no scs or tps or tpr connected/found --> idle

        if(scs == null || tps == null || tpr == null) {
            return;
        }

        // move storage fork to storage point (if storage fork is not there yet)
        
        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder == null && activeStorageOrder == null) {
            if (!followUpRequested && retrievalOrders.isEmpty() && storageOrders.isEmpty()) {
                if (CoreUtils.asEntity(tps).hasItem() && !isStorageForkAtStoragePoint()) {
                    moveStorageForkToTps();
                }
            }
        }        

        // check for next retrieval order (source!) and rotate scs to right position
        
        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder == null && activeStorageOrder == null) {
            if (!followUpRequested && !retrievalOrders.isEmpty()) {
                activeRetrievalOrder = retrievalOrders.remove(0);
                core.logInfo(this, "next retrieval order is: " + activeRetrievalOrder);
                scs.startRotation(activeRetrievalOrder.getSourceX());
            }
        }
        
        // check for next storage order and get item from storage point (if item is in position 'storage' as well)

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder == null && activeStorageOrder == null) {
            if (!followUpRequested && !storageOrders.isEmpty()) {
                activeStorageOrder = storageOrders.remove(0);
                core.logInfo(this, "next storage order is: " + activeStorageOrder);
                if (CoreUtils.asEntity(tps).hasItem()) {
                    if (!isStorageForkAtStoragePoint()) {
                        moveStorageForkToTps();
                    }
                } else {
                    core.logError(this, "unable to execute storage order, storage point is empty");
                    activeStorageOrder.setOrderStatus2(activeStorageOrder.getAckCodeTpsEmpty());                    
                    handleStorageCompletion(activeStorageOrder);
                }
            }
        }

        // case 1 (most simple case): retrieval order only

        // move retrieval fork to carousel

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder != null && activeStorageOrder == null) {
            // The retrieval fork goes to the row given by the order's source Y, while the carousel
            // was already rotated to the source X.
            if (!hasRetrievalItem() && !isRetrievalForkAtCarousel(activeRetrievalOrder.getSourceY())) {
                moveRetrievalForkToScs(activeRetrievalOrder.getSourceY());
            }
        }

        // get item from carousel
        
        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder != null && activeStorageOrder == null) {
            // If the pickup fails, getItemFromScsToRetrievalFork completes the order and clears
            // the buffers, so activeRetrievalOrder is null here and handleTransportNotice does
            // nothing.
            if (!hasRetrievalItem() && isRetrievalForkAtCarousel(activeRetrievalOrder.getSourceY())) {
                getItemFromScsToRetrievalFork();
                handleTransportNotice(activeRetrievalOrder);
            }
        }
        
        // move retrieval fork to target point
        
        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder != null && activeStorageOrder == null) {
            if (hasRetrievalItem() && !isRetrievalForkAtRetreivalPoint()) {
                moveRetrievalForkToTpr();
            }
        }
        
        // put item to target point (if target point is ready)

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder != null && activeStorageOrder == null) {
            // Delivery waits until the retrieval point accepts the bin; until then the lift stays
            // loaded at the point and later triggers retry.
            if (hasRetrievalItem() && CoreUtils.asEntity(tpr).readyForExternalInput(getRetrievalItem()) && isRetrievalForkAtRetreivalPoint()) {
                putItemFromRetrievalFork();
                handleRetrievalCompletion(activeRetrievalOrder, activeRetrievalOrder.getAckCodeSuccessfulCompletion());
            }
        }
        
        // case 2 (double play): retrieval order and storage order

        // check for next storage order while the scs rotates or positions and move storage fork to storage point

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && (isRotating() || isPositioning()) && activeRetrievalOrder != null && activeStorageOrder == null) {
            if (!followUpRequested && !storageOrders.isEmpty()) {
                core.logInfo(this, "initiating double game");
                activeStorageOrder = storageOrders.remove(0);
                if (!isStorageForkAtStoragePoint()) {
                    moveStorageForkToTps();
                }
            }
        }

        // get item from storage point (if item is in position 'storage' on SCS)

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && activeRetrievalOrder != null && activeStorageOrder != null) {
            if (!hasStorageItem() && isStorageForkAtStoragePoint()) {
                getItemFromTpsToStorageFork();
                if (forceOverheightError) {
                    handleOrderCancellationBecauseOfOverheight(activeStorageOrder);
                } else {
                    handleTransportNotice(activeStorageOrder);
                }
            }
        }

        // move retrieval fork to carousel

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && activeRetrievalOrder != null && activeStorageOrder != null) {
            // The return ends the pass after the retrieval fork has been sent to the carousel row,
            // so no later block runs in this pass.
            if (hasStorageItem() && !hasRetrievalItem() && !isRetrievalForkAtCarousel(activeRetrievalOrder.getSourceY())) {
                moveRetrievalForkToScs(activeRetrievalOrder.getSourceY());
                // play a double game!
                return;
            }
        }
        
        // get item from carousel

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder != null && activeStorageOrder != null) {
            // After picking up the retrieval bin, the storage order's destination is replaced with
            // the retrieval source. For example, a retrieval from x 3, y 5 sends the stored bin
            // into slot 3/5.
            if (hasStorageItem() && !hasRetrievalItem() && isRetrievalForkAtCarousel(activeRetrievalOrder.getSourceY())) {
                getItemFromScsToRetrievalFork();
                handleTransportNotice(activeRetrievalOrder);
                activeStorageOrder.setDestinationX(activeRetrievalOrder.getSourceX());
                activeStorageOrder.setDestinationY(activeRetrievalOrder.getSourceY());
                activeStorageOrder.setDestinationZ(activeRetrievalOrder.getSourceZ());
            }
        }

        // move storage fork to carousel

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder != null && activeStorageOrder != null) {
            // Both forks are loaded here, so the storage fork moves to the same row the retrieval
            // fork just emptied.
            if (hasStorageItem() && hasRetrievalItem() && hasStorageItem() && !isStorageForkAtCarousel(activeRetrievalOrder.getSourceY())) {
                moveStorageForkToScs(activeRetrievalOrder.getSourceY());
            }
        }

        // put item to carousel

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder != null && activeStorageOrder != null) {
            // After the storage bin is placed, only the retrieval order remains active. Later
            // passes fall into the case 1 blocks, which carry the retrieval bin to the retrieval
            // point.
            if (hasStorageItem() && hasRetrievalItem() && isStorageForkAtCarousel(activeRetrievalOrder.getSourceY())) {
                putItemFromStorageFork();
                handleStorageCompletion(activeStorageOrder);
                // game completed
            }
        }

        // case 3: single storage order - no double game possible - sequence is different
        
        // get item from storage point (if item is in position 'storage' on SCS)

        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder == null && activeStorageOrder != null) {
            if (!hasStorageItem() && isStorageForkAtStoragePoint()) {
                getItemFromTpsToStorageFork();
                if (forceOverheightError) {
                    handleOrderCancellationBecauseOfOverheight(activeStorageOrder);
                } else {
                    handleTransportNotice(activeStorageOrder);
                    // An order with an all-zero destination triggers a follow-up request. That
                    // request drops the active order and sets followUpRequested, while the bin
                    // stays on the storage fork until a follow-up order arrives.
                    if(!isDestinationSpecified(activeStorageOrder)) {
                        handleFollowUpRequest(activeStorageOrder);
                    }
                }
            }
        }
        
        // move storage fork to scs
        
        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder == null && activeStorageOrder != null) {
            // Reached both by orders with a given destination and by a follow-up order after
            // handleFollowUpOrder; in both cases the bin is already on the storage fork.
            if (hasStorageItem() && isDestinationSpecified(activeStorageOrder)) { 
                if(!isRetrievalOrder(activeStorageOrder) && !isRetrievalOrderFromFork(activeStorageOrder)) {
                    if(!isStorageForkAtCarousel(activeStorageOrder.getDestinationY())) {
                        // The fork's vertical move and the carousel rotation to the destination X
                        // start together. The put below waits until neither the lift nor the
                        // carousel is busy.
                        moveStorageForkToScs(activeStorageOrder.getDestinationY());
                        scs.startRotation(activeStorageOrder.getDestinationX());
                        if (sendInfoAfterFollowUp) {
                            handleTransportNotice(activeStorageOrder);
                        }
                    }
                }
            }
        }

        // put item to scs
        
        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder == null && activeStorageOrder != null) {
            if (hasStorageItem() && isDestinationSpecified(activeStorageOrder)) {
                if(!isRetrievalOrder(activeStorageOrder) && !isRetrievalOrderFromFork(activeStorageOrder)) {
                    if(isStorageForkAtCarousel(activeStorageOrder.getDestinationY())) {
                        putItemFromStorageFork();
                        handleStorageCompletion(activeStorageOrder);
                    }
                }
            }
        }
        
        // move storage fork to target
        
        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder == null && activeStorageOrder != null) {
            if (hasStorageItem() && isDestinationSpecified(activeStorageOrder)) { 
                // A storage-side order whose destination equals the retrieval point's coordinates
                // bypasses the carousel and goes straight to the retrieval point.
                if(isRetrievalOrder(activeStorageOrder) || isRetrievalOrderFromFork(activeStorageOrder)) {
                    if(!isStorageForkAtRetreivalPoint()) {
                        moveStorageForkToTpr();
                        if (sendInfoAfterFollowUp) {
                            handleTransportNotice(activeStorageOrder);
                        }
                    }
                }
            }
        }
        
        // put item to target
        
        if(!isError() && !isAutomaticOff() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder == null && activeStorageOrder != null) {
            if (hasStorageItem() && isDestinationSpecified(activeStorageOrder)) { 
                if(isRetrievalOrder(activeStorageOrder) || isRetrievalOrderFromFork(activeStorageOrder)) {
                    if(isStorageForkAtRetreivalPoint()) {
                        putItemFromStorageForkToTpr();
                        // Throughput completion closes the storage-side order, reporting the
                        // retrieval point as its last position.
                        handleThroughputCompletion(activeStorageOrder);
                    }
                }
            }
        }        
    }

    // ------------------------------------------
    // lift internal telegram handling
    // ------------------------------------------
    
    public void handleTT30(TT30 tt30) {
        boolean[] actions = tt30.getActions();
        // Only requests with flag 0 or 1 set are answered, and the answer echoes the request id;
        // all others are logged.
        if (actions[0] || actions[1]) { // active or passive request
            handleStatusRequest(tt30.getRequestID());
        } else {
            core.logError(this,"unable to handle status request, unknown request actions: " + tt30);
        }
        
    }

    public void handleTT1030(TT1030Version0StatusRequest tt30) {
        // Only status requests with flag 0 set are answered; the answer echoes the status request
        // id.
        if(tt30.getStatusRequestFlags()[0]) {
            handleStatusRequestTT1034(tt30.getStatusRequestID());
        } else {
            core.logError(this,"unable to handle status request, unknown request actions: " + tt30);
        }
    }    
    
    /**
     * Classification order matters. A transport order whose source is the storage point counts as
     * storage even if its destination is the retrieval point; case 3 later routes it as
     * throughput. Each check method sends its own rejection, so only valid orders reach the
     * handlers.
     */
    public void handleOrderTelegram(ISCSOrderTelegram tt10) {
        if(isStorageOrder(tt10)) {
            if(checkStorageOrder(tt10)) {
                handleStorageOrder(tt10);
            }
        } else if(isRetrievalOrder(tt10)) {
            if(checkRetrievalOrder(tt10)) {
                handleRetrievalOrder(tt10);
            }
        } else if(tt10.isFollowupOrder()) {
            if(checkFollowUpOrder(tt10)) {
                core.logInfo(this, "check for follow-up order: " + tt10);
                handleFollowUpOrder(tt10);
            }
        } else if (tt10.isDeletionOrder()) {
            if (checkDeletionOrder(tt10)) {
                handleDeletionOrder(tt10);
            }
        } else {
            core.logError(this,"unable to handle telegram, unknown order: " + tt10);
        }
    }
    
    public void handleStatusRequest(int requestId) {
        core.logInfo(this, "handle status request for request id " + requestId);
        TT34 tt34 = new TT34();
        tt34.setSenderID(senderId);
        tt34.setReceiverID(receiverId);
        tt34.setPort(senderPort);
        tt34.setProducerID(senderId);
        tt34.setRequestID(requestId);
        tt34.setSrmNo(scsNumber);
        // The status bits mirror the runtime flags: automatic on, error, follow-up pending, and
        // per fork loaded or empty, with the empty bits as the complements of the loaded bits.
        tt34.getSystemStatus()[1][0] = !isAutomaticOff();
        tt34.getSystemStatus()[1][6] = isError();
        tt34.getSystemStatus()[0][2] = followUpRequested;
        tt34.getActivities()[1][2] = hasRetrievalItem();
        tt34.getActivities()[1][3] = hasStorageItem();
        tt34.getActivities()[1][0] = !tt34.getActivities()[1][2];
        tt34.getActivities()[1][1] = !tt34.getActivities()[1][3];
        tt34.setAisle(aisleNumber);
        // X comes from the carousel's current tray; without a linked carousel it is reported as 0.
        tt34.setxCoordinate((scs == null) ? 0 : scs.getCurrentTray().getTrayx());
        
        // Y-coordinate from fork position       
        tt34.setyCoordinate(currentTrayY);
        
        tt34.setzCoordinate(11);            
        tt34.setCurrentPalletTypeFork1(1001);
        tt34.setCurrentPalletTypeFork2(1001);
        
        // Slots in the 16-entry order info: 0 active retrieval, 1 active storage, 12 active
        // follow-up, 4 first queued storage, 8 to 10 first three queued retrievals. The count
        // covers filled slots only. For example, an active retrieval plus two queued retrievals
        // fill slots 0, 8 and 9 and give a count of 3.
        int numberOfOrders = 0;
        int[] orderInfo = new int[16];

        if (activeStorageOrder != null) {
            // A follow-up order occupying the active storage slot is reported in its own field
            // instead of the storage field.
            if (activeStorageOrder.isFollowupOrder()) {
                orderInfo[12] = (int) activeStorageOrder.getMfsId();
            } else {
                orderInfo[1] = (int) activeStorageOrder.getMfsId();
            }
            numberOfOrders++;
        }
        if (activeRetrievalOrder != null) {
            orderInfo[0] = (int) activeRetrievalOrder.getMfsId();
            numberOfOrders++;
        }
        if (!storageOrders.isEmpty()) {
            orderInfo[4] = (int) storageOrders.get(0).getMfsId();            
            numberOfOrders++;
        }
        if (retrievalOrders.size() > 0) {
            orderInfo[8] = (int) retrievalOrders.get(0).getMfsId();
            numberOfOrders++;
        }
        if (retrievalOrders.size() > 1) {
            orderInfo[9] = (int) retrievalOrders.get(1).getMfsId();
            numberOfOrders++;
        }
        if (retrievalOrders.size() > 2) {
            orderInfo[10] = (int) retrievalOrders.get(2).getMfsId();
            numberOfOrders++;
        }
        
        tt34.setNumberOfOrders(numberOfOrders);
        tt34.setOrderInfo(orderInfo);

        sendTelegram(tt34);
    }
    
    /**
     * Carries the same information as handleStatusRequest in TT1034 topic 1 fields; bit 7 of both
     * fork status arrays is always set and the S coordinate is fixed at 1.
     */
    public void handleStatusRequestTT1034(long requestId) {
        core.logInfo(this, "handle status request for request id " + requestId);
        TT1034Version0Topic1 tt34 = new TT1034Version0Topic1();
        tt34.setSenderID(senderId);
        tt34.setReceiverID(receiverId);
        tt34.setPort(senderPort);
        tt34.setProducerID(senderId);
        tt34.setStatusRequestID(requestId);
        tt34.getSystemStatus2()[0] = !isAutomaticOff();
        tt34.getSystemStatus2()[6] = isError();
        tt34.getSystemStatus1()[2] = followUpRequested;
        tt34.getLhd1RetrievalStatus()[0] = hasRetrievalItem();
        tt34.getLhd1RetrievalStatus()[7] = true;
        tt34.getLhd2StorageStatus()[0] = hasStorageItem();
        tt34.getLhd2StorageStatus()[7] = true;
        tt34.setScsNumber(scsNumber);

        // X-coordinate from scs
        tt34.setxCoordinate((scs == null) ? 0 : scs.getCurrentTray().getTrayx());
        
        // Y-coordinate from fork position
        tt34.setyCoordinate(currentTrayY);        
        tt34.setsCoordinate(1);
        
        int numberOfOrders = 0;
        
        if (activeStorageOrder != null) {
            if (activeStorageOrder.isFollowupOrder()) {
                tt34.setActiveOrderFollowup(activeStorageOrder.getMfsId());
            } else {
                tt34.setActiveOrderStorage(activeStorageOrder.getMfsId());
            }
            numberOfOrders++;
        }
        if (activeRetrievalOrder != null) {
            tt34.setActiveOrderRetrieval(activeRetrievalOrder.getMfsId());
            numberOfOrders++;
        }
        if (!storageOrders.isEmpty()) {
            tt34.setBufferedOrderStorage1(storageOrders.get(0).getMfsId());
            numberOfOrders++;
        }
        if (retrievalOrders.size() > 0) {
            tt34.setBufferedOrderRetrieval1(retrievalOrders.get(0).getMfsId());
            numberOfOrders++;
        }
        if (retrievalOrders.size() > 1) {
            tt34.setBufferedOrderRetrieval2(retrievalOrders.get(1).getMfsId());
            numberOfOrders++;
        }
        if (retrievalOrders.size() > 2) {
            tt34.setBufferedOrderRetrieval3(retrievalOrders.get(2).getMfsId());
            numberOfOrders++;
        }
      
        tt34.setNumberOfOrders(numberOfOrders);
        
        sendTelegram(tt34);
    }    
    
    public void handleStorageOrder(ISCSOrderTelegram tt10) {
        // Appends to the queue end; triggerEntity runs next.
        storageOrders.add(tt10);
        triggerEntity();
    }

    public void handleRetrievalOrder(ISCSOrderTelegram tt10) {
        retrievalOrders.add(tt10);
        triggerEntity();
    }

    /**
     * Installs the follow-up telegram as the active storage order and clears the pending flag.
     * Since the bin from the earlier order is still on the storage fork, case 3 continues with the
     * move to the destination.
     */
    public void handleFollowUpOrder(ISCSOrderTelegram tt10) {
        core.logInfo(this, "handle follow-up order: " + tt10);
        followUpRequested = false;
        activeStorageOrder = tt10;
        triggerEntity();
    }

    /**
     * Removes queued orders of either kind whose barcode matches after trimming, e.g. " B1 "
     * matches "B1". Active orders are untouched. Matches are collected first and removed
     * afterwards, because removing while iterating a LinkedList would throw
     * ConcurrentModificationException.
     */
    public void handleDeletionOrder(ISCSOrderTelegram order) {
        core.logInfo(this, "handle deletion order");
        List<ISCSOrderTelegram> toDelete = new LinkedList<ISCSOrderTelegram>();
        for (ISCSOrderTelegram tt10 : retrievalOrders) {
            if (tt10.getTuBarcode().trim().equals(order.getTuBarcode().trim())) {
                toDelete.add(tt10);
            }
        }
        retrievalOrders.removeAll(toDelete);
        toDelete.clear();
        for (ISCSOrderTelegram tt10 : storageOrders) {
            if (tt10.getTuBarcode().trim().equals(order.getTuBarcode().trim())) {
                toDelete.add(tt10);
            }
        }
        storageOrders.removeAll(toDelete);
        triggerEntity();
    }
    
    public void handleTransportNotice(ISCSOrderTelegram order) {
        // A null order is ignored, which lets callers pass an active order that a failure path has
        // already cleared.
        if (order != null) {
            core.logInfo(this, "handle transport notice");
            order.setOrderStatus2(order.getAckCodeTransportInfo());
            order.setLastDevice(scsNumber);
            order.setLastAisle(aisleNumber);
            // The fork reported as last position depends on isStorageOrder, i.e. whether the
            // source matches the storage point. Any other order, including a follow-up whose
            // source is elsewhere, reports the retrieval fork coordinates.
            if (isStorageOrder(order)) {
                order.setLastX(storageForkX);
                order.setLastY(storageForkY);
                order.setLastZ(storageForkZ);
            } else { 
                order.setLastX(retrievalForkX);
                order.setLastY(retrievalForkY);
                order.setLastZ(retrievalForkZ);
            }
            order.setOrderStatus3LSB(new boolean[8]);
            sendTelegram((NGKPTelegram) order);
        }
    }
    
    /**
     * Asks the host for a destination: sets the pending flag, echoes the order with the
     * unable-to-determine-destination code and the storage fork as last position, then releases
     * the active slot while the bin stays on the fork.
     */
    public void handleFollowUpRequest(ISCSOrderTelegram order) {
        if (order != null) {
            core.logInfo(this, "handle follow-up request");
            followUpRequested = true;
            order.setOrderStatus2(order.getAckCodeUnableToDetermineSpecificDest()); 
            order.setLastX(storageForkX);
            order.setLastY(storageForkY);
            order.setLastZ(storageForkZ);
            sendTelegram((NGKPTelegram) order);
            activeStorageOrder = null;            
            triggerEntity();
        }
    }    
    
    /**
     * Success is written unless the order already carries the storage-point-empty code. In both
     * cases the destination device, aisle and coordinates become the last position.
     */
    public void handleStorageCompletion(ISCSOrderTelegram order) {
        if (order != null) {
            if (order.getOrderStatus2() != order.getAckCodeTpsEmpty()) {
                order.setOrderStatus2(order.getAckCodeSuccessfulCompletion());
            }
            core.logInfo(this, "handle storage completion with acknowlegde code " + order.getOrderStatus2());
            order.setLastDevice(order.getDestinationDevice());
            order.setLastAisle(order.getDestinationAisle());
            order.setLastX(order.getDestinationX());
            order.setLastY(order.getDestinationY());
            order.setLastZ(order.getDestinationZ());
            sendTelegram((NGKPTelegram) order);
            activeStorageOrder = null;
            triggerEntity();
        }
    }
    

    /**
     * Closes a storage-side order that ended at the retrieval point, using that point's SCS
     * coordinates as the last position.
     */
    public void handleThroughputCompletion(ISCSOrderTelegram order) {
        core.logInfo(this, "handle throughput completion");
        order.setOrderStatus2(order.getAckCodeSuccessfulCompletion());
        order.setLastX(tpr.getScsX());
        order.setLastY(tpr.getScsY());
        order.setLastZ(tpr.getScsZ());
        sendTelegram((NGKPTelegram) order);
        activeStorageOrder = null;
        triggerEntity();
    }

    /**
     * Rejects the active storage order with a protocol-dependent status code. It consumes the
     * forced flag and sets followUpRequested, so the bin on the storage fork waits for a follow-up
     * order.
     */
    public void handleOrderCancellationBecauseOfOverheight(ISCSOrderTelegram order) {
        core.logInfo(this, "handle order cancellation with forced overheight");
        order.setOrderStatus2(getProtocolVersion().equals(PROTOCOL_TT10) ? 0x67 : 0x2834);
        order.setLastX(storageForkX);
        order.setLastY(storageForkY);
        order.setLastZ(storageForkZ);
        sendTelegram((NGKPTelegram) order);
        activeStorageOrder = null;
        followUpRequested = true;
        forceOverheightError = false;
        triggerEntity();
    }
    
    /**
     * The last position is always the retrieval point, even for a failure code such as rack empty.
     */
    public void handleRetrievalCompletion(ISCSOrderTelegram order, int completionCode) {
        if (order != null) {
            order.setOrderStatus2(completionCode);
            core.logInfo(this, "handle retrieval completion with acknowlegde code " + order.getOrderStatus2());
            order.setLastX(tpr.getScsX());
            order.setLastY(tpr.getScsY());
            order.setLastZ(tpr.getScsZ());
            sendTelegram((NGKPTelegram) order);
            activeRetrievalOrder = null;
            triggerEntity();
        }
    }
    
    /**
     * Drops active and queued orders without acknowledging them; bins already on the forks stay
     * there. It also triggers inputs and observers, besides this entity.
     */
    public void clearBuffer() {
        core.logInfo(this, "clear order buffers");
        activeStorageOrder = null;
        activeRetrievalOrder = null;
        storageOrders.clear();
        retrievalOrders.clear();
        triggerEntity();
        triggerInputs();
        triggerObservers();
    }
    
    /**
     * Overwrites the addressing on every outgoing telegram, so an echoed order carries this lift's
     * sender, receiver and port. Without a connector the telegram is only logged.
     */
    public void sendTelegram(NGKPTelegram telegram) {
        if(connector != null) {
            telegram.setSenderID(senderId);
            telegram.setReceiverID(receiverId);
            telegram.setPort(senderPort);
            telegram.setProducerID(senderId);
            connector.sendTelegram(this, telegram);
        } else {
            core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
        }
    }

    // ------------------------------------------
    // methods to control order execution
    // ------------------------------------------

    // order type analysis
    
    public boolean isStorageOrder(ISCSOrderTelegram tt10) {
        // True only for transport orders whose source exactly matches the storage point's SCS x, y
        // and z; false whenever no storage point is linked.
        if(tt10.isTransportOrder() && tps != null && tps.getScsX() == tt10.getSourceX() && tps.getScsY() == tt10.getSourceY() && tps.getScsZ() == tt10.getSourceZ()) {
            return true; 
        }
        return false;        
    }

    public boolean isRetrievalOrder(ISCSOrderTelegram tt10) {
        // True only for transport orders whose destination exactly matches the retrieval point's
        // SCS coordinates; false whenever no retrieval point is linked.
        if(tt10.isTransportOrder() && tpr != null && tpr.getScsX() == tt10.getDestinationX() && tpr.getScsY() == tt10.getDestinationY() && tpr.getScsZ() == tt10.getDestinationZ()) {
            return true; 
        }
        return false;        
    }

    public boolean isRetrievalOrderFromFork(ISCSOrderTelegram tt10) {
        // Follow-up orders with source Y 0 and a destination at the retrieval point count as
        // retrieval.
        if(tt10.isFollowupOrder() && tt10.getSourceY() == 0 && tpr != null && tpr.getScsX() == tt10.getDestinationX() && tpr.getScsY() == tt10.getDestinationY() && tpr.getScsZ() == tt10.getDestinationZ()) {
            return true; 
        }
        return false;        
    }

    public boolean isDestinationSpecified(ISCSOrderTelegram order) {
        // An all-zero destination means none was given: 0/0/0 gives false, while 0/3/0 gives true.
        return (order.getDestinationX() != 0 || order.getDestinationY() != 0 || order.getDestinationZ() != 0);
    }
    
    public boolean checkStorageOrder(ISCSOrderTelegram tt10) {
        // -1 means no error; the first failing check sets the code. Storage orders are checked for
        // destination device and aisle only, not coordinates. A rejected order is echoed back with
        // cleared status-3 bits.
        int status = -1;
        if(tt10.getDestinationDevice() != scsNumber) {
            core.logError(this,"unable to handle storage order, wrong destination scs number: " + tt10);
            status = tt10.getAckCodeNotForThisSoc();
        } else if(tt10.getDestinationAisle() != aisleNumber) {
            core.logError(this,"unable to handle storage order, wrong destination aisle number: " + tt10);
            status = tt10.getAckCodeNotForThisSoc();            
        }
        if(status != -1) {
            tt10.setOrderStatus2(status);
            tt10.setOrderStatus3LSB(new boolean[8]);
            sendTelegram((NGKPTelegram) tt10);
            return false;
        }
        return true;
    }

    public boolean checkRetrievalOrder(ISCSOrderTelegram tt10) {
        int status = -1;
        if(tt10.getSourceDevice() != scsNumber) {
            core.logError(this,"unable to handle retrieval order, wrong source scs number: " + tt10);
            status = tt10.getAckCodeNotForThisSoc();
        } else if(tt10.getSourceAisle() != aisleNumber) {
            core.logError(this,"unable to handle retrieval order, wrong source aisle number: " + tt10);
            status = tt10.getAckCodeNotForThisSoc();            
        } else if(!(tt10.getSourceX() > 0 && scs != null && tt10.getSourceX() <= scs.getTrayCountx())) {
            core.logError(this,"unable to handle retrieval order, wrong source x-coordinate: " + tt10);
            status = tt10.getAckCodeSourceWrongX();            
        } else if(!(tt10.getSourceY() > 0 && scs != null && tt10.getSourceY() <= scs.getTrayCounty())) {
            core.logError(this,"unable to handle retrieval order, wrong source y-coordinate: " + tt10);
            status = tt10.getAckCodeSourceWrongY();            
        }
        if(status != -1) {
            tt10.setOrderStatus2(status);
            tt10.setOrderStatus3LSB(new boolean[8]);
            sendTelegram((NGKPTelegram) tt10);
            return false;
        }
        return true;
    }

    public boolean checkFollowUpOrder(ISCSOrderTelegram tt10) {
        int status = -1;
        if(tt10.getDestinationDevice() != scsNumber) {
            core.logError(this,"unable to handle follow-up order, wrong destination scs number: " + tt10);
            status = tt10.getAckCodeNotForThisSoc();
        } else if(tt10.getDestinationAisle() != aisleNumber) {
            core.logError(this,"unable to handle follow-up order, wrong destination aisle number: " + tt10);
            status = tt10.getAckCodeNotForThisSoc();            
        } else if(!(tt10.getDestinationX() > 0 && scs != null && tt10.getDestinationX() <= scs.getTrayCountx())) {
            core.logError(this,"unable to handle follow-up order, wrong destination x-coordinate: " + tt10);
            status = tt10.getAckCodeDestWrongX();            
        } else if(!(tt10.getDestinationY() > 0 && scs != null && tt10.getDestinationY() <= scs.getTrayCounty())) {
            core.logError(this,"unable to handle follow-up order, wrong destination y-coordinate: " + tt10);
            status = tt10.getAckCodeDestWrongY();            
        } else if(!followUpRequested) {
            core.logError(this,"unable to handle follow-up order, follow-up not requested: " + tt10);
            status = tt10.getAckCodeGeneralPlausibility();            
        }
        if(status != -1) {
            tt10.setOrderStatus2(status);
            tt10.setOrderStatus3LSB(new boolean[8]);
            sendTelegram((NGKPTelegram) tt10);
            return false;
        }
        return true;
    }
    
    public boolean checkDeletionOrder(ISCSOrderTelegram tt10) {
        int status = -1;
        // Deletion orders are matched by source device and aisle only; the barcode is compared
        // later in handleDeletionOrder.
        if (tt10.getSourceDevice() != getScsNumber()) {
            core.logError(this, "unable to handle deletion order, wrong source scs number: " + tt10);
            status = tt10.getAckCodeNotForThisSoc();
        } else if (tt10.getSourceAisle() != getAisleNumber()) {
            core.logError(this, "unable to handle deletion order, wrong source aisle number: " + tt10);
            status = tt10.getAckCodeNotForThisSoc();            
        }
        if (status != -1) {
            tt10.setOrderStatus2(status);
            tt10.setOrderStatus3LSB(new boolean[8]);
            sendTelegram((NGKPTelegram) tt10);
            return false;
        }
        return true;
    }
    
    // fork activities
    
    public void moveStorageForkToTps() {
        core.logInfo(this, "move storage fork to transfer point storage " + tps);
        if (tps != null) {
            // Logical position and tray row are set at the start of the move. onTrigger's isMoving
            // guards keep later steps from acting before the move ends.
            currentTrayY = tps.getScsY();
            currentStorageForkPosition = STORAGE;
            currentRetrievalForkPosition = UNKNOWN;
            // East/west lifts travel along x to the target while keeping their current y;
            // north/south lifts do the reverse. Subtracting the fork offset lines up the fork
            // rather than the centre. For example, facing east with size 1.6, the offset is -0.4,
            // so tps x 10 gives stop x 10.4.
            double stopx = (orientation.equals("east") || orientation.equals("west") ? tps.getPosx() : getInterpolatedPosx()) - getStorageForkOffsetx();
            double stopy = (orientation.equals("north") || orientation.equals("south") ? tps.getPosy() : getInterpolatedPosy()) - getStorageForkOffsety();
            double stopz = tps.getPosz();
            moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
        }
    }

    public void moveRetrievalForkToTps() {
        core.logInfo(this, "move retreival fork to transfer point storage " + tps);
        if (tps != null) {
            currentTrayY = tps.getScsY();
            currentStorageForkPosition = UNKNOWN;
            currentRetrievalForkPosition = STORAGE;
            // Same targeting as moveStorageForkToTps, but using the retrieval fork's offset, which
            // lies on the opposite side of the centre.
            double stopx = (orientation.equals("east") || orientation.equals("west") ? tps.getPosx() : getInterpolatedPosx()) - getRetrievalForkOffsetx();
            double stopy = (orientation.equals("north") || orientation.equals("south") ? tps.getPosy() : getInterpolatedPosy()) - getRetrievalForkOffsety();
            double stopz = tps.getPosz();
            moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
        }
    }
    
    public void moveStorageForkToTpr() {
        core.logInfo(this, "move storage fork to transfer point retrieval " + tpr);
        if (tpr != null) {
            currentTrayY = tpr.getScsY();
            currentStorageForkPosition = RETRIEVAL;
            currentRetrievalForkPosition = UNKNOWN;
            // Targets the retrieval point with the storage fork; used when a storage-side order's
            // destination is the retrieval point.
            double stopx = (orientation.equals("east") || orientation.equals("west") ? tpr.getPosx() : getInterpolatedPosx()) - getStorageForkOffsetx();
            double stopy = (orientation.equals("north") || orientation.equals("south") ? tpr.getPosy() : getInterpolatedPosy()) - getStorageForkOffsety();
            double stopz = tpr.getPosz();
            moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
        }        
    }

    public void moveRetrievalForkToTpr() {
        core.logInfo(this, "move retrieval fork to transfer point retrieval " + tpr);
        if (tpr != null) {
            currentTrayY = tpr.getScsY();
            currentStorageForkPosition = UNKNOWN;
            currentRetrievalForkPosition = RETRIEVAL;
            // Targets the retrieval point with the retrieval fork, using the same axis rule as the
            // other move methods.
            double stopx = (orientation.equals("east") || orientation.equals("west") ? tpr.getPosx() : getInterpolatedPosx()) - getRetrievalForkOffsetx();
            double stopy = (orientation.equals("north") || orientation.equals("south") ? tpr.getPosy() : getInterpolatedPosy()) - getRetrievalForkOffsety();
            double stopz = tpr.getPosz();
            moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
        }        
    }    
    
    public void moveStorageForkToScs(int trayy) {
        core.logInfo(this, "move storage fork to scs " + scs + " (tray y=" + trayy + ")");
        if (scs != null) {
            currentTrayY = trayy;
            currentStorageForkPosition = CAROUSEL;
            currentRetrievalForkPosition = UNKNOWN;
            double stopx = (orientation.equals("east") || orientation.equals("west") ? scs.getPosx() : getInterpolatedPosx()) - getStorageForkOffsetx();
            double stopy = (orientation.equals("north") || orientation.equals("south") ? scs.getPosy() : getInterpolatedPosy()) - getStorageForkOffsety();
            // Height of the tray row above the carousel base. For example, row 3 with tray height
            // 0.5 and base 0 gives 1.5.
            double stopz = trayy * scs.getTraySizez() + scs.getPosz();
            moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
        }
    }
    
    public void moveRetrievalForkToScs(int trayy) {
        core.logInfo(this, "move retrieval fork to scs " + scs + " (tray y=" + trayy + ")");
        if (scs != null) {
            currentTrayY = trayy;
            currentStorageForkPosition = UNKNOWN;
            currentRetrievalForkPosition = CAROUSEL;
            double stopx = (orientation.equals("east") || orientation.equals("west") ? scs.getPosx() : getInterpolatedPosx()) - getRetrievalForkOffsetx();
            double stopy = (orientation.equals("north") || orientation.equals("south") ? scs.getPosy() : getInterpolatedPosy()) - getRetrievalForkOffsety();
            // Same row height formula as moveStorageForkToScs, applied to the retrieval fork.
            double stopz = trayy * scs.getTraySizez() + scs.getPosz();
            moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
        }
    }

    // item activities - storage
        
    public void getItemFromTpsToStorageFork() {
        core.logInfo(this, "get item from transfer point storage " + tps + " to storage fork");
        Entity from = CoreUtils.asEntity(tps);
        Item item = from.getFirstItem();
        // The tag is set before the move so that getInputOffsetx and getInputOffsety place the
        // incoming bin on the storage fork side.
        item.setStringTag("forkPosition", STORAGE);
        from.moveItem(this, item, transferTime);
    }

    // item activities - retrieval
        
    public void getItemFromScsToRetrievalFork() {
        core.logInfo(this, "get item from scs " + scs + " to retrieval fork");
        
        // force a rack empty error for the next pickup requested
        
        if (forceRackLocationEmptyError) {
            // A forced rack-empty error is consumed by the first pickup after it is set. That
            // pickup is closed with the rack-empty code, and all buffered orders are cleared.
            forceRackLocationEmptyError = false;
            core.logError(this, "unable to get item from scs, rack location empty (FORCED by GUI)");                    
            handleRetrievalCompletion(activeRetrievalOrder, activeRetrievalOrder.getAckCodeRackEmpty());
            clearBuffer();
            return;            
        }
        
        Item item = null;
        // A stateful carousel hands over whatever bin it holds at source x and y. A stateless one
        // gets a new bin, named by the trimmed barcode and tagged with the slot, added just before
        // being moved out.
        if (scs.isStatefull()) {
            // stateful scs: take the item stored at the requested position
            item = scs.getItemAt(activeRetrievalOrder.getSourceX(), activeRetrievalOrder.getSourceY());
        } else {
            // stateless scs: create an item for each retrieval order
            item = new Bin();
            item.setId(activeRetrievalOrder.getTuBarcode().trim());
            item.setRotation(itemRotation);
            item.setIntegerTag("x", activeRetrievalOrder.getSourceX());
            item.setIntegerTag("y", activeRetrievalOrder.getSourceY());
            scs.addItem(null, item);
        }
        // An empty slot on a stateful carousel closes the retrieval with rack-empty and clears all
        // buffers, so the caller's later steps find no active order.
        if (item == null) {
            core.logError(this, "unable to get item from scs, rack location empty");
            handleRetrievalCompletion(activeRetrievalOrder, activeRetrievalOrder.getAckCodeRackEmpty());
            clearBuffer();
            return;
        }
        item.setBooleanTag("hide", false);
        item.setStringTag("forkPosition", RETRIEVAL);
        scs.moveItem(this, item, transferTime);
    }

    public void putItemFromStorageFork() {
        core.logInfo(this, "put item from storage fork to " + scs);
        Item item = getStorageItem();
        // The slot tags are written before the occupancy check, so a rejected bin keeps them while
        // it stays on the fork.
        item.setIntegerTag("x", activeStorageOrder.getDestinationX());
        item.setIntegerTag("y", activeStorageOrder.getDestinationY());

        if (scs.isStatefull()) {
            Item other = scs.getItemAt(activeStorageOrder.getDestinationX(), activeStorageOrder.getDestinationY());
            // An occupied slot rejects the active storage order with the rack-occupied code,
            // raises the follow-up flag and clears the buffers; the bin stays on the storage fork.
            if (other != null) {
                core.logError(this, "unable to put item to scs, rack location occupied");
                handleRetrievalCompletion(activeStorageOrder, activeStorageOrder.getAckCodeRackOccupied());
                followUpRequested = true;
                clearBuffer();
                return;
            }
        }
        
        moveItem(scs, item, transferTime);
        // The fork tag is removed after handing over, so the bin no longer counts as a fork load
        // in getStorageItem.
        item.delTag("forkPosition");
    }

    public void putItemFromStorageForkToTpr() {
        core.logInfo(this, "put item from storage fork to transfer retrieval point " + tpr);
        Entity to = CoreUtils.asEntity(tpr);
        Item item = getStorageItem();
        moveItem(to, item, transferTime);
        // The fork tag is removed once the bin is handed to the retrieval point.
        item.delTag("forkPosition");
    }
    
    public void putItemFromRetrievalFork() {
        core.logInfo(this, "put item from retrieval fork to transfer point retrieval " + tpr);
        Entity to = CoreUtils.asEntity(tpr);
        Item item = getRetrievalItem();
        moveItem(to, item, transferTime);
        // The fork tag is removed once the retrieval bin is handed to the retrieval point.
        item.delTag("forkPosition");
    }    
    
    // validations
    
    public boolean isStorageForkAtStoragePoint() {
        return currentStorageForkPosition.equals(STORAGE);
    }        

    public boolean isRetrievalForkAtStoragePoint() {
        return currentRetrievalForkPosition.equals(STORAGE);
    }        
    
    public boolean isStorageForkAtRetreivalPoint() {
        return currentStorageForkPosition.equals(RETRIEVAL);
    }        

    public boolean isRetrievalForkAtRetreivalPoint() {
        return currentRetrievalForkPosition.equals(RETRIEVAL);
    }        
    
    public boolean isStorageForkAtCarousel(int trayy) {
        // Both forks share currentTrayY, so this also needs the row to match; any later move of
        // either fork changes it.
        return currentStorageForkPosition.equals(CAROUSEL) && currentTrayY == trayy;
    }
    
    public boolean isRetrievalForkAtCarousel(int trayy) {
        return currentRetrievalForkPosition.equals(CAROUSEL) && currentTrayY == trayy;
    }
    
    public boolean isRotating() {
        // Without a linked carousel, rotation never blocks; onTrigger returns early in that case
        // anyway.
        if (scs != null) {
            return scs.isRotating();
        } else {
            return false;
        }
    }
    
    public boolean isPositioning() {
        if (scs != null) {
            return scs.isPositioning();
        } else {
            return false;
        }
    }
    
    // overrides isUtilized()
    
    public boolean isUtilized() {
        // Counts as utilised while either order slot is filled, besides whatever the superclass
        // reports.
        return super.isUtilized() || activeRetrievalOrder != null || activeStorageOrder != null;
    }
    
    // ------------------------------------------
    // animation
    // ------------------------------------------

    public String getStorageForkId() {
        // Labels are joined with slashes, e.g. defaults give "0/0/1/0/0" for the storage fork and
        // "0/0/2/0/0" for the retrieval fork.
        return scsNumber + "/" + aisleNumber + "/" + storageForkX + "/" + storageForkY + "/" + storageForkZ;
    }
    
    public String getRetrievalForkId() {
        return scsNumber + "/" + aisleNumber + "/" + retrievalForkX + "/" + retrievalForkY + "/" + retrievalForkZ;
    }

    /**
     * Each axis is timed separately from the current interpolated position, with equal
     * acceleration and deceleration. The result is scaled by 1000 and truncated, and the axes move
     * together, so the slowest wins. For example, 2300 for x, 0 for y and 1800 for z gives 2300.
     */
    public int movingTime(double stopx, double stopy, double stopz) {    
        // movement time calculation
        double startx = getInterpolatedPosx();
        double starty = getInterpolatedPosy();
        double startz = getInterpolatedPosz();
        int timex = (int) (1000.0 * MathUtils.motionTime(Math.abs(stopx - startx), travelSpeed, travelAcceleration, travelAcceleration));
        int timey = (int) (1000.0 * MathUtils.motionTime(Math.abs(stopy - starty), travelSpeed, travelAcceleration, travelAcceleration));
        int timez = (int) (1000.0 * MathUtils.motionTime(Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration));
        return Math.max(Math.max(timex, timey), timez);
    }

    public void onMoved(double x, double y, double z) {
        // Each finished move triggers this entity so the next step of onTrigger can run, and
        // triggers observers.
        super.onMoved(x, y, z);
        triggerEntity();
        triggerObservers();
    }

    // inputs & outputs

    public double getStorageForkOffsetx() {
        // Forks sit a quarter of the footprint either side of the centre, storage opposite
        // retrieval. Facing east with size 1.6, the storage fork is at -0.4 and the retrieval fork
        // at +0.4. North and south give 0 along x.
        if (orientation.equals("east")) {
            return -sizex / 4.0;
        } else if (orientation.equals("west")) {
            return sizex / 4.0;
        }
        return 0;
    }

    public double getStorageForkOffsety() {
        // Along y, south puts the storage fork at minus a quarter of sizey and north at plus; east
        // and west give 0.
        if (orientation.equals("south")) {
            return -sizey / 4.0;
        } else if (orientation.equals("north")) {
            return sizey / 4.0;
        }
        return 0;
    }
    
    public double getRetrievalForkOffsetx() {
        // Mirror of getStorageForkOffsetx: east gives plus a quarter of sizex, west minus.
        if (orientation.equals("east")) {
            return sizex / 4.0;
        } else if (orientation.equals("west")) {
            return -sizex / 4.0;
        }
        return 0;
    }

    public double getRetrievalForkOffsety() {
        // Mirror of getStorageForkOffsety: south gives plus a quarter of sizey, north minus.
        if (orientation.equals("south")) {
            return sizey / 4.0;
        } else if (orientation.equals("north")) {
            return -sizey / 4.0;
        }
        return 0;
    }
    
    public double getInputOffsetx(Entity input, Item item) {
        // The item's fork tag picks the side it is drawn on; an item tagged with neither fork sits
        // at the centre.
        if (item.getStringTag("forkPosition").equals(STORAGE)) {
            return getStorageForkOffsetx();
        } else if (item.getStringTag("forkPosition").equals(RETRIEVAL)) {
            return getRetrievalForkOffsetx();
        } else {
            return 0.0;
        }
    }

    public double getInputOffsety(Entity input, Item item) {
        // Same tag rule as getInputOffsetx, applied along y.
        if (item.getStringTag("forkPosition").equals(STORAGE)) {
            return getStorageForkOffsety();
        } else if (item.getStringTag("forkPosition").equals(RETRIEVAL)) {
            return getRetrievalForkOffsety();
        } else {
            return 0.0;
        }
    }

    // fork items
    
    public boolean hasStorageItem() {
        // A fork is loaded exactly when some held item carries its tag, so load state follows the
        // tags rather than a separate flag.
        return getStorageItem() != null;         
    }

    public boolean hasRetrievalItem() {
        return getRetrievalItem() != null;  
    }
    
    public Item getStorageItem() {
        // Returns the first item tagged STORAGE; null if none.
        for (Item item : items) {
            if (item.getStringTag("forkPosition").equals(STORAGE)) {
                return item;
            }
        }
        return null;
    }
    
    public Item getRetrievalItem() {
        // Returns the first item tagged RETRIEVAL; null if none.
        for (Item item : items) {
            if (item.getStringTag("forkPosition").equals(RETRIEVAL)) {
                return item;
            }
        }
        return null;
    }
    
    // order state
    
    public boolean hasStorageOrder() {
        // Counts both the active slot and the queue.
        if (activeStorageOrder != null) {
            return true;
        }
        if (!storageOrders.isEmpty()) {
            return true;
        }        
        return false;
    }
    
    public boolean hasRetrievalOrder() {
        if (activeRetrievalOrder != null) {
            return true;
        }
        if (!retrievalOrders.isEmpty()) {
            return true;
        }        
        return false;
    }
    
    /**
     * True if any order is active or queued.
     */
    public boolean hasOrder() {
        if (activeRetrievalOrder != null) {
            return true;
        }
        if (activeStorageOrder != null) {
            return true;
        }
        if (!storageOrders.isEmpty()) {
            return true;
        }        
        if (!retrievalOrders.isEmpty()) {
            return true;
        }        
        return false;
    }

    public void sendStateReport() {
        // State reports use request id 0 in both formats; an unrecognised protocol sends nothing.
        if (getProtocolVersion().equals(PROTOCOL_TT10)) {
            handleStatusRequest(0);            
        } else if (getProtocolVersion().equals(PROTOCOL_TT1010)) {
            handleStatusRequestTT1034(0);
        }
    }    
    
    // automatic and error state
    
    public void onAutomaticOn() {
        core.logInfo(this, "handle automatic on");
        // Turning automatic on also clears the error, and the state report goes out before the
        // trigger.
        setAutomaticOff(false);
        setError(false);
        sendStateReport();
        triggerEntity();
    }

    public void onAutomaticOff() {
        core.logInfo(this, "handle automatic off");
        setAutomaticOff(true);
        sendStateReport();
        triggerEntity();
    }

    /**
     * An error also switches automatic off. After error off the lift stays halted until
     * onAutomaticOn runs.
     */
    public void onErrorOn(Object... argument) {
        core.logInfo(this, "handle error on");
        super.onErrorOn(argument);
        setAutomaticOff(true);
        sendStateReport();
        triggerEntity();
    }
    
    /**
     * Reports the cleared error, but automatic stays off if the error set it.
     */
    public void onErrorOff(Object... argument) {
        core.logInfo(this, "handle error off");
        super.onErrorOff(argument);
        sendStateReport();
        triggerEntity();
    }
    
    // adapters
    
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new SCS2LiftRuntimeDialog(parent);
    }    
    
    // visualization
    
    public String getToolTip() {
        // Reads the queues directly, so it expects onReset to have created them.
        return super.getToolTip() +
                "<br>storageOrders=" + getStorageOrders().size() +
                "<br>retrievalOrders=" + getRetrievalOrders().size() + 
                "<br>activeStorageOrder=" + (getActiveStorageOrder() != null) + 
                "<br>activeRetrievalOrder=" + (getActiveRetrievalOrder() != null) +
                "<br>rotating=" + (isRotating())  +
                "<br>positioning=" + (isPositioning()) 
                ;
    }    

    public Color getBackgroundColor() {
        // Moving takes precedence over error or automatic off, which take precedence over having
        // an active order.
        if (isMoving()) {
            return core.entityBusyColor;
        } else if (isError() || isAutomaticOff()) {
            return core.entityErrorColor;
        } else {
            if (activeStorageOrder != null) {
                return core.entityOccupiedColor2;
            } else if (activeRetrievalOrder != null) {
                return core.entityOccupiedColor2;
            } else {
                return super.getBackgroundColor();
            }
        }
    }
    
    public void onDraw(Graphics g, Viewport viewport) {
        // Fills xpointsi and ypointsi with the corner points; they are shifted in place below and
        // recomputed on the next draw.
        getViewportPolygon(viewport, xpointsi, ypointsi);

        // bin background

        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        // The fork indicator is drawn after the fill and before the outline, so the outline stays
        // on top.
        onPlacesDraw(g, viewport); // draws fork orientation lines
        
        // bin forground
     
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        // bin outline smaller

        xpointsi[0] += 2;
        ypointsi[0] += 2;
        xpointsi[1] -= 2;
        ypointsi[1] += 2;
        xpointsi[2] -= 2;
        ypointsi[2] -= 2;
        xpointsi[3] += 2;
        ypointsi[3] -= 2;
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
                               
        if (viewport.showDetails(core)) {
            g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
            // Marks the entity while either forced error is armed.
            boolean errors = forceOverheightError || forceRackLocationEmptyError;
            if (errors) {
                g.drawString("[errors]", xpointsi[0] + 4, ypointsi[0] + 28);
            }
        }
    }

    public void onPlacesDraw(Graphics g, Viewport viewport) {
        g.setColor(core.linkColor);
        // East/west lifts get a vertical line at their current x, and north/south lifts a
        // horizontal line at their current y.
        if (orientation.equals("east") || orientation.equals("west")) {  // horizontal fork indicator
            int x = viewport.transformXToViewport(getInterpolatedPosx());
            g.drawLine(x, ypointsi[0], x, ypointsi[2]);
        } else { // vertical fork indicator
            int y = viewport.transformYToViewport(getInterpolatedPosy());
            g.drawLine(xpointsi[0], y, xpointsi[1], y);
        }
        if (viewport.showDetails(core)) {
            onForkDetailsDraw(g, viewport);
        }
    }
    
    public void onForkDetailsDraw(Graphics g, Viewport viewport) {
        FontMetrics metrics = g.getFontMetrics(); 
        // Each label is centred on its fork point: shifted left by half its width, and vertically
        // via height and ascent, plus 4 pixels.
        int sx = viewport.transformXToViewport(getInterpolatedPosx() + getStorageForkOffsetx()); 
        int sy = viewport.transformYToViewport(getInterpolatedPosy() + getStorageForkOffsety());
        String storageForkdetails = getStorageForkId();
        sx = sx - metrics.stringWidth(storageForkdetails) / 2;
        sy = sy - metrics.getHeight() / 2 + metrics.getAscent();
        g.drawString(storageForkdetails, sx, sy + 4);
        int rx = viewport.transformXToViewport(getInterpolatedPosx() + getRetrievalForkOffsetx()); 
        int ry = viewport.transformYToViewport(getInterpolatedPosy() + getRetrievalForkOffsety());
        String retrievalForkDetails = getRetrievalForkId();
        rx = rx - metrics.stringWidth(retrievalForkDetails) / 2;
        ry = ry - metrics.getHeight() / 2 + metrics.getAscent();
        g.drawString(retrievalForkDetails, rx, ry + 4);
    }
    
    // validateable

    public void onValidate(List<ValidationMessage> results) {
        // Relies on onReset having resolved the connector and neighbours; each missing link adds a
        // high-severity message.
        super.onValidate(results);
        
        // connector-connection
        
        if(connector == null) {
            results.add(new ValidationMessage(this, "connector", "no NGKP connector found.", ValidationMessage.Severity.HIGH));
        }
        // The connector must also have a connection for this lift's port pair.
        if (connector != null && !connector.hasConnection(senderPort, receiverPort)) {
            results.add(new ValidationMessage(this, "connector", "no ngkp connection found for sender port " + senderPort + " and receiver port " + receiverPort, ValidationMessage.Severity.HIGH));
        }
        
        if (scs == null) {
            results.add(new ValidationMessage(this, "dependent", "no SCS linked", ValidationMessage.Severity.HIGH));
        }
        
        if (tps == null) {
            results.add(new ValidationMessage(this, "dependent", "no transfer point storage linked", ValidationMessage.Severity.HIGH));
        }

        if (tpr == null) {
            results.add(new ValidationMessage(this, "dependent", "no transfer point retrieval linked", ValidationMessage.Severity.HIGH));
        }
    }

    // getters & setters only

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }
    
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

    public int getScsNumber() {
        return scsNumber;
    }

    public void setScsNumber(int scsNumber) {
        this.scsNumber = scsNumber;
    }

    public int getAisleNumber() {
        return aisleNumber;
    }

    public void setAisleNumber(int aisleNumber) {
        this.aisleNumber = aisleNumber;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public double getTravelSpeed() {
        return travelSpeed;
    }

    public void setTravelSpeed(double travelSpeed) {
        this.travelSpeed = travelSpeed;
    }

    public double getTravelAcceleration() {
        return travelAcceleration;
    }

    public void setTravelAcceleration(double travelAcceleration) {
        this.travelAcceleration = travelAcceleration;
    }

    public double getLiftSpeed() {
        return liftSpeed;
    }

    public void setLiftSpeed(double liftSpeed) {
        this.liftSpeed = liftSpeed;
    }

    public double getLiftAcceleration() {
        return liftAcceleration;
    }

    public void setLiftAcceleration(double liftAcceleration) {
        this.liftAcceleration = liftAcceleration;
    }

    public int getStorageForkX() {
        return storageForkX;
    }

    public void setStorageForkX(int storageForkX) {
        this.storageForkX = storageForkX;
    }

    public int getStorageForkY() {
        return storageForkY;
    }

    public void setStorageForkY(int storageForkY) {
        this.storageForkY = storageForkY;
    }

    public int getStorageForkZ() {
        return storageForkZ;
    }

    public void setStorageForkZ(int storageForkZ) {
        this.storageForkZ = storageForkZ;
    }

    public int getRetrievalForkX() {
        return retrievalForkX;
    }

    public void setRetrievalForkX(int retrievalForkX) {
        this.retrievalForkX = retrievalForkX;
    }

    public int getRetrievalForkY() {
        return retrievalForkY;
    }

    public void setRetrievalForkY(int retrievalForkY) {
        this.retrievalForkY = retrievalForkY;
    }

    public int getRetrievalForkZ() {
        return retrievalForkZ;
    }

    public void setRetrievalForkZ(int retrievalForkZ) {
        this.retrievalForkZ = retrievalForkZ;
    }

    public double getItemRotation() {
        return itemRotation;
    }

    public void setItemRotation(double itemRotation) {
        this.itemRotation = itemRotation;
    }

    public int getStatusInterval() {
        return statusInterval;
    }

    public void setStatusInterval(int statusInterval) {
        this.statusInterval = statusInterval;
    }

    public boolean isSendInfoAfterFollowUp() {
        return sendInfoAfterFollowUp;
    }

    public void setSendInfoAfterFollowUp(boolean sendInfoAfterFollowUp) {
        this.sendInfoAfterFollowUp = sendInfoAfterFollowUp;
    }

    public ConnectorNGKP getConnector() {
        return connector;
    }

    public void setConnector(ConnectorNGKP connector) {
        this.connector = connector;
    }

    public BinSCS2 getScs() {
        return scs;
    }

    public void setScs(BinSCS2 scs) {
        this.scs = scs;
    }

    public ISCSTransferpoint getTps() {
        return tps;
    }

    public void setTps(ISCSTransferpoint tps) {
        this.tps = tps;
    }

    public ISCSTransferpoint getTpr() {
        return tpr;
    }

    public void setTpr(ISCSTransferpoint tpr) {
        this.tpr = tpr;
    }

    public int getCurrentTrayY() {
        return currentTrayY;
    }

    public void setCurrentTrayY(int currentTrayY) {
        this.currentTrayY = currentTrayY;
    }

    public String getCurrentStorageForkPosition() {
        return currentStorageForkPosition;
    }

    public void setCurrentStorageForkPosition(String currentStorageForkPosition) {
        this.currentStorageForkPosition = currentStorageForkPosition;
    }

    public String getCurrentRetrievalForkPosition() {
        return currentRetrievalForkPosition;
    }

    public void setCurrentRetrievalForkPosition(String currentRetrievalForkPosition) {
        this.currentRetrievalForkPosition = currentRetrievalForkPosition;
    }

    public List<ISCSOrderTelegram> getRetrievalOrders() {
        return retrievalOrders;
    }

    public void setRetrievalOrders(List<ISCSOrderTelegram> retrievalOrders) {
        this.retrievalOrders = retrievalOrders;
    }

    public List<ISCSOrderTelegram> getStorageOrders() {
        return storageOrders;
    }

    public void setStorageOrders(List<ISCSOrderTelegram> storageOrders) {
        this.storageOrders = storageOrders;
    }

    public ISCSOrderTelegram getActiveStorageOrder() {
        return activeStorageOrder;
    }

    public void setActiveStorageOrder(ISCSOrderTelegram activeStorageOrder) {
        this.activeStorageOrder = activeStorageOrder;
    }

    public ISCSOrderTelegram getActiveRetrievalOrder() {
        return activeRetrievalOrder;
    }

    public void setActiveRetrievalOrder(ISCSOrderTelegram activeRetrievalOrder) {
        this.activeRetrievalOrder = activeRetrievalOrder;
    }

    public boolean isFollowUpRequested() {
        return followUpRequested;
    }

    public void setFollowUpRequested(boolean followUpRequested) {
        this.followUpRequested = followUpRequested;
    }

    public boolean isAutomaticOff() {
        return automaticOff;
    }

    public void setAutomaticOff(boolean automaticOff) {
        this.automaticOff = automaticOff;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }
    
    public String getProtocolVersion() {
        // A null protocol is treated as TT10.
        return protocolVersion == null ? PROTOCOL_TT10 : protocolVersion;
    }

    public int getExchangeWaitTime() {
        return exchangeWaitTime;
    }
    
    public int getMaxWagonWeight() {
        return maxWagonWeight;
    }

    public boolean isStorageRetrievalTuTypeCheck() {
        return storageRetrievalTuTypeCheck;
    }

    public boolean isForceOverheightError() {
        return forceOverheightError;
    }

    public void setForceOverheightError(boolean forceOverheightError) {
        this.forceOverheightError = forceOverheightError;
    }
    
    public void setForceRackLocationEmptyError(boolean forceRackLocationEmptyError) {
        this.forceRackLocationEmptyError = forceRackLocationEmptyError;
    }

    public void switchForceOverheightError() {
        forceOverheightError = !forceOverheightError;
    }

    public String getMfsServiceName() {
        return mfsServiceName;
    }

    public void setMfsServiceName(String mfsServiceName) {
        this.mfsServiceName = mfsServiceName;
    }    
    
    @Override
    public List<ConnectorNGKPConnection> getNGKPConnections() {
        // Declares a single connection for this lift with its ids and port pair; the second
        // argument is null.
        return Arrays.asList(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId,receiverId));
    }

    @Override
    public boolean hasWmsProperties() {
        return true;
    }
    
        
}

/*
 * Routes NGKP telegrams from the MFS partner to the pallet conveyors of one conveyor system, and
 * sends acknowledgements, parameter requests and status telegrams back through an NGKP connector.
 * onReset builds the lookup maps (alias id to conveyor, alias id to pallet creator) from the
 * controlled entities and creates the runtime sets, so it has to run before telegrams arrive.
 * onTelegram dispatches each telegram by type: transport orders go to a conveyor found either by
 * source id or by scanning pallets for a transport number, parameter writes are checked and
 * forwarded, and status requests are answered with a TT0833 bit field. A separate OPCUA connector,
 * when enabled, receives a status value and a controller-wide alert bitstring kept in memory here.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.TT08xxPalletControllerRuntimeDialog;
import com.dalmelix.simulation.dialogs.TT08xxPalletConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.helper.WaitingForDelete;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.entities.mfs.IMfsDimensionClassProvider;
import com.dalmelix.simulation.entities.mfs.MfsDimensionClasses;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0811Part;
import com.dalmelix.simulation.telegrams.ngkp.TT0817;
import com.dalmelix.simulation.telegrams.ngkp.TT0819;
import com.dalmelix.simulation.telegrams.ngkp.TT081x;
import com.dalmelix.simulation.telegrams.ngkp.TT0830;
import com.dalmelix.simulation.telegrams.ngkp.TT0833;
import com.dalmelix.simulation.telegrams.ngkp.TT0839;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;
import com.dalmelix.simulation.utils.TT08xxUtils;

import java.awt.Graphics;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * Controller/SOC entity for a pallet conveyor system. The primary task is to
 * route pallet transport telegrams (TT0810/TT0811) to the conveyor sections.
 * Additionally, it controls parameters of the conveyor sections, triggered by
 * parameter telegrams (TT0839).
 *
 */
public class TT08xxPalletController extends Entity
        implements IOpcuaHandler, IController, IMfsDimensionClassProvider, IConnectorNGKPPartner, IMfsDeviceController {

    /**
     * Upper bound of the transport number cycle used by incTransportCounter: numbers run from 1 to
     * 500 and then wrap back to 1.
     */
    private static final int MAX_ORDERS = 500;

    private static final long serialVersionUID = 1L;

    // configurable attributes

    @PropertyTooltip("NGKP sender id for this SOC")
    protected int senderId;
    /**
     * Stamped as receiver id on every outgoing telegram by sendTelegram, and compared against a
     * conveyor's controller receiver id when autoRemoveOrders deletes look up an order.
     */
    @PropertyTooltip("NGKP receiver id for this SOC (i.e. NGKP id for MFS, usually 201)")
    protected int receiverId;
    /**
     * Port that sendTelegram puts on TT0810 and TT0811 telegrams; together with receiverPortTT0810
     * it forms the "-TT081x" connection and is checked in onValidate.
     */
    @PropertyTooltip("NGKP port number for sending TT081x transport telegrams to MFS")
    @AntSimSocConfig
    protected int senderPortTT0810;
    /**
     * Only read in onValidate and getNGKPConnections here; incoming telegrams reach onTelegram
     * through the connector, not through a port check in this class.
     */
    @PropertyTooltip("NGKP port number for receicing TT081x transport telegrams from MFS")
    @AntSimSocConfig
    protected int receiverPortTT0810;
    /**
     * Port that sendTelegram puts on every telegram that is not a TT0810 or TT0811, i.e. the
     * TT0817, TT0833 and TT0839 replies sent from this class.
     */
    @PropertyTooltip("NGKP port number for sending TT083x status telegrams to MFS")
    @AntSimSocConfig
    protected int senderPortTT0830;
    /**
     * Paired with senderPortTT0830 for the "-TT083x" connection and the port check in onValidate.
     */
    @PropertyTooltip("NGKP port number for receiving TT083x telegrams from MFS")
    @AntSimSocConfig
    protected int receiverPortTT0830;
    /**
     * Used to resolve source and destination ids of TT0810, TT0811 and TT0839, to select entities
     * in the getEntities fallback, to build the creator key for feeder orders, the OPCUA prefixes
     * and the alert definition file name.
     */
    @PropertyTooltip("conveyor system number")
    protected int conveyorSystem;
    @PropertyTooltip("the TT081x telegram version number")
    protected int versionTT0810;
    /**
     * Copied into every TT0833 built by send0833_T1.
     */
    @PropertyTooltip("the TT0833 telegram version number")
    protected int versionTT0833;
    /**
     * Selects which delete routine handleTT0810 and handleTT0811 call, and whether a transport
     * request for a known but conveyor-less transport number is answered with 8005 (only when
     * false).
     */
    @PropertyTooltip("if true, the SOC does not require a delete order (8004) after a conveyor became empty (ack. 8005) but removes the order itself.")
    protected boolean autoRemoveOrders;
    /**
     * Only has an effect together with a non-null OPCUA connector, see canHandleOpcuaUpdates.
     */
    @PropertyTooltip("set to true to enable OPCUA functionality")
    protected boolean opcuaSupport;
    /**
     * Treated as a String.format pattern expanded with conveyorSystem in onValidate, so it may
     * contain one integer placeholder.
     */
    @PropertyTooltip("optional path to an OPCUA alerts definition file")
    protected String opcuaAlertDefintions;

    /**
     * Forwarded to the property callbacks, deep-copied in clone and recreated in onLoad when a
     * loaded instance has none.
     */
    @PropertyTooltip(embedded = true, value = "definition of dimension classes (e.g. height classes) for MFS")
    protected MfsDimensionClasses dimensionClasses;

    @StringProperty(category = "MFS", allowedProvider = "mfsServiceName", allowOther = true, allowOtherEmpty = true)
    @PropertyTooltip("optional MFS configuration: custom MFS service name.<br>if not configured, MFS will use default rules to determine MFS service name")
    protected String mfsServiceName;

    // non-configurable attributes

    protected transient Map<String, ITT08xxSingleOrMultiPlaceConveyor> conveyors;
    /**
     * Feeder creators keyed by their alias id; handleTT0810 looks them up with the key
     * conveyorSystem/unit/place, so only creators whose alias id has that form are reachable.
     */
    protected transient Map<String, TT08xxPalletFromTelegramCreator> creators;
    /**
     * Routing destinations that leave this conveyor system or lead to no conveyor; built on first
     * access through getVirtualConveyors and discarded by onReset.
     */
    protected transient Set<String> virtualConveyors;
    /**
     * Union of all conveyors' invalid transport destinations; built on first access through
     * getInvalidTransportDests and discarded by onReset.
     */
    protected transient Set<String> invalidTransportDests;
    /**
     * Looked up by senderId in onReset; when null, sendTelegram only logs and drops telegrams.
     */
    protected transient ConnectorNGKP connector;

    // runtime attributes

    @RuntimeState
    protected transient int transportNumber;
    /**
     * Transport numbers consulted for transport requests and deletes when no conveyor holds the
     * order; a delete without autoRemoveOrders removes its number from here.
     */
    @RuntimeState
    protected transient Set<Integer> transportNumbers;
    /**
     * Reported as bit 1 of byte 16 in every TT0833 and drawn as text on the canvas.
     */
    @RuntimeState
    protected transient boolean fireAlert;

    // OPCUA-related members

    protected transient ConnectorOPCUA opcua;
    /**
     * Node name prefix for status writes, set in onReset from conveyorSystem; status node names
     * are appended directly, so the prefix ends with a dot.
     */
    protected transient String opcuaSystemPrefix;
    /**
     * Node name for the whole alert bitstring, set in onReset; used as is, without a trailing dot.
     */
    protected transient String opcuaAlertPrefix;
    /**
     * Alert bitstring, one bit per alert index: bit index % 8 of byte index / 8, so 2000 bytes
     * hold indices 0 to 15999.
     */
    protected transient byte[] opcuaAlerts;

    /**
     * Conveyors whose order is waiting for a delete, each with the transport number it waits on;
     * handleDeleteWithoutAutoRemoveOrders uses it to find the conveyor for an order that no longer
     * sits on a pallet.
     */
    @RuntimeState(keyAs = TT08xxPalletConveyor.class)
    protected transient Map<TT08xxPalletConveyor, WaitingForDelete> conveyorsWaitingForDelete;

    /**
     * Starts as an invisible 1x1x1 box with all ids, ports, system and versions at zero except
     * receiverId 201, and with autoRemoveOrders on and OPCUA off.
     */
    public TT08xxPalletController() {
        // set default values
        sizex = 1;
        sizey = 1;
        sizez = 1;

        this.transparent = true;
        this.senderId = 0;
        this.receiverId = 201;
        this.senderPortTT0810 = 0;
        this.receiverPortTT0810 = 0;
        this.senderPortTT0830 = 0;
        this.receiverPortTT0830 = 0;
        this.conveyorSystem = 0;
        this.versionTT0810 = 0;
        this.versionTT0833 = 0;
        this.autoRemoveOrders = true;
        this.opcuaSupport = false;
        this.connector = null;
        this.fireAlert = false;
        this.dimensionClasses = new MfsDimensionClasses();
    }

    /**
     * Pushes every configurable field except mfsServiceName into the property store under the
     * "Pallet Controller" category; onPropertiesChanged must read the same names back, so a new
     * field needs an entry in both methods.
     */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setIntegerProperty("senderId", senderId, 0, "Pallet Controller");
        setIntegerProperty("receiverId", receiverId, 0, "Pallet Controller");
        setIntegerProperty("senderPortTT0810", senderPortTT0810, 0, "Pallet Controller");
        setIntegerProperty("receiverPortTT0810", receiverPortTT0810, 0, "Pallet Controller");
        setIntegerProperty("senderPortTT0830", senderPortTT0830, 0, "Pallet Controller");
        setIntegerProperty("receiverPortTT0830", receiverPortTT0830, 0, "Pallet Controller");
        setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Pallet Controller");
        setIntegerProperty("versionTT0810", versionTT0810, 0, "Pallet Controller");
        setIntegerProperty("versionTT0833", versionTT0833, 0, "Pallet Controller");
        setBooleanProperty("autoRemoveOrders", autoRemoveOrders, "Pallet Controller");
        setBooleanProperty("opcuaSupport", opcuaSupport, "Pallet Controller");
        setStringProperty("opcuaAlertDefintions", opcuaAlertDefintions, "Pallet Controller");
        dimensionClasses.onAttributesChanged(this);
    }

    /**
     * Reads the property values back into the fields under the same names as onAttributesChanged,
     * then lets the superclass run last.
     */
    @Override
    public void onPropertiesChanged() {
        senderId = getIntegerProperty("senderId");
        receiverId = getIntegerProperty("receiverId");
        senderPortTT0810 = getIntegerProperty("senderPortTT0810");
        receiverPortTT0810 = getIntegerProperty("receiverPortTT0810");
        senderPortTT0830 = getIntegerProperty("senderPortTT0830");
        receiverPortTT0830 = getIntegerProperty("receiverPortTT0830");
        conveyorSystem = getIntegerProperty("conveyorSystem");
        versionTT0810 = getIntegerProperty("versionTT0810");
        versionTT0833 = getIntegerProperty("versionTT0833");
        autoRemoveOrders = getBooleanProperty("autoRemoveOrders");
        opcuaSupport = getBooleanProperty("opcuaSupport");
        opcuaAlertDefintions = getStringProperty("opcuaAlertDefintions");
        dimensionClasses.onPropertiesChanged(this);
        super.onPropertiesChanged();
    }

    /**
     * Instances loaded without dimension classes get an empty set before onLoad is forwarded to
     * it, so later callbacks can rely on a non-null field.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (dimensionClasses == null) {
            dimensionClasses = new MfsDimensionClasses();
        }
        this.dimensionClasses.onLoad();
    }

    /**
     * The copy gets its own empty conveyor map and its own dimension classes; all other reference
     * fields stay shared with the source until the copy's onReset replaces the transient ones. Any
     * failure is logged and null is returned instead of a copy.
     */
    @Override
    public Object clone() {
        try {
            TT08xxPalletController entity = (TT08xxPalletController) super.clone();
            entity.conveyors = new HashMap<>();
            entity.dimensionClasses = (MfsDimensionClasses) dimensionClasses.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, e.getMessage());
            return null;
        }
    }

    @Override
    public String getCategory() {
        return "Pallet";
    }

    /**
     * Rebuilds all runtime state for a new run: connectors, lookup maps, the waiting-for-delete
     * map, counters and the OPCUA buffers. Telegram handling relies on these, so it must run
     * before onStarted.
     */
    @Override
    public void onReset() {
        super.onReset();

        // The NGKP connector is chosen by this controller's senderId, the same id returned by
        // getTelegramHandlerId.
        this.connector = CoreUtils.getConnectorNGKP(core, this.senderId, this);
        this.opcua = CoreUtils.getConnectorOPCUA(core);
        this.conveyors = new HashMap<>();
        this.creators = new HashMap<>();
        // Left null so getVirtualConveyors and getInvalidTransportDests rebuild them lazily from
        // the new conveyor map on first use.
        this.virtualConveyors = null; // do not initialize here
        this.invalidTransportDests = null; // do not initialize here

        // let's assume, that the controller only "controls" entities which are part of
        // the conveyor system, as set by property conveyorSystem
        // (needs to be in sync with orthogonal entities!)
        for (Entity entity : this.getEntities()) {
            // The type checks are separate ifs, not else-ifs, so an entity matching several of
            // them is registered under each matching key; a later put with an existing key
            // replaces the earlier entry.
            if (entity instanceof TT08xxPalletConveyor) {
                TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                this.conveyors.put(conveyor.getAliasId(), conveyor);
            }
            if (entity instanceof TT08xxPalletMultiPlaceConveyor) {
                TT08xxPalletMultiPlaceConveyor conveyor = (TT08xxPalletMultiPlaceConveyor) entity;
                // A multi-place conveyor is stored under each of its alias ids, so one object may
                // appear several times in conveyors.values().
                conveyor.getAllAliasIds().stream().forEach(a -> conveyors.put(a, conveyor));
            }
            if (entity instanceof TT08xxPalletUnderlayer) {
                TT08xxPalletUnderlayer conveyor = (TT08xxPalletUnderlayer) entity;
                // Underlayer and de-underlayer are keyed by their underlayed id rather than an
                // alias id.
                conveyors.put(conveyor.getUnderlayedId(), conveyor);
            }
            if (entity instanceof TT08xxPalletDeUnderlayer) {
                TT08xxPalletDeUnderlayer conveyor = (TT08xxPalletDeUnderlayer) entity;
                conveyors.put(conveyor.getUnderlayedId(), conveyor);
            }
            if (entity instanceof TT08xxPalletFromTelegramCreator) {
                TT08xxPalletFromTelegramCreator creator = (TT08xxPalletFromTelegramCreator) entity;
                this.creators.put(creator.getAliasId(), creator);
            }
            if (entity instanceof TT08xxPalletConverter) {
                TT08xxPalletConverter conveyor = (TT08xxPalletConverter) entity;
                // Converters are reachable through their roller alias id.
                conveyors.put(conveyor.getRollerAliasId(), conveyor);
            }
        }

        // init runtime attributes
        this.conveyorsWaitingForDelete = new HashMap<>();
        // The transport counter restarts at 0, so the first number handed out by
        // incTransportCounter is 1.
        this.transportNumber = 0;
        this.transportNumbers = new HashSet<>();
        this.fireAlert = false;

        // init OPCUA attributes
        this.opcuaSystemPrefix = String.format("PLANT.PHYSICAL.CS.F%02d.", this.conveyorSystem);
        // With conveyorSystem 3, the status prefix becomes "PLANT.PHYSICAL.CS.F03." and the alert
        // node "PLANT.NS.TRIGGERS.F03"; %02d pads to two digits. The alert buffer is allocated
        // fresh, all zero.
        this.opcuaAlertPrefix = String.format("PLANT.NS.TRIGGERS.F%02d", this.conveyorSystem); // controller specific
                                                                                               // OPCUA alert bitstring
        this.opcuaAlerts = new byte[2000]; // maximum controller specific OPCUA alert triggers bitstring length (2000
                                           // bytes)
    }

    /**
     * Prefers the entities explicitly assigned to this controller by the core; only when none are
     * assigned does it scan all entities of the model.
     */
    @Override
    public List<Entity> getEntities() {
        List<Entity> entities = core.getEntitiesByController(this);
        // The fallback adds only single-place conveyors, multi-place conveyors and creators whose
        // conveyorSystem equals this controller's; underlayers, de-underlayers and converters are
        // not picked up by this scan unless they are one of those types.
        if (entities.isEmpty()) {
            for (Entity entity : core.getEntities()) {
                if (entity instanceof TT08xxPalletConveyor) {
                    TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                    if (conveyor.getConveyorSystem() == this.conveyorSystem) {
                        entities.add(entity);
                    }
                } else if (entity instanceof TT08xxPalletMultiPlaceConveyor) {
                    TT08xxPalletMultiPlaceConveyor conveyor = (TT08xxPalletMultiPlaceConveyor) entity;
                    if (conveyor.getConveyorSystem() == this.conveyorSystem) {
                        entities.add(entity);
                    }
                } else if (entity instanceof TT08xxPalletFromTelegramCreator) {
                    TT08xxPalletFromTelegramCreator creator = (TT08xxPalletFromTelegramCreator) entity;
                    if (creator.getConveyorSystem() == this.conveyorSystem) {
                        entities.add(entity);
                    }
                }
            }
        }
        return entities;
    }

    /**
     * On start, a TT0839 topic 4 asks MFS for the parameters and the OPCUA alert bitstring is
     * cleared on the server.
     */
    @Override
    public void onStarted() {
        super.onStarted();
        handleParamaterRequest(); // send TT0839 T4 requesting the SOC parameters of MFS
        handleOpcuaAlertReset(); // reset OPCUA alerts
    }

    // ------------------------------ [NGKP] ------------------------------------

    @Override
    public String getTelegramHandlerId() {
        // The connector routes telegrams to this handler by the string form of senderId, e.g. "12"
        // for senderId 12.
        return Integer.toString(this.senderId);
    }

    /**
     * Dispatches by concrete telegram class; only TT0839 is validated here, the other types are
     * handed to their handlers unchecked.
     */
    @Override
    public void onTelegram(Telegram telegram) {
        // handle TT0810
        if (telegram instanceof TT0810) {
            TT0810 tt0810 = (TT0810) telegram;
            handleTT0810(tt0810);
        }
        // handle TT0811
        else if (telegram instanceof TT0811) {
            TT0811 tt0811 = (TT0811) telegram;
            this.handleTT0811(tt0811);
        }
        // handle TT0819
        else if (telegram instanceof TT0819) {
            TT0819 tt0819 = (TT0819) telegram;
            this.handleTT0819(tt0819);
        }
        // handle TT0830 (status request)
        else if (telegram instanceof TT0830) {
            TT0830 tt0830 = (TT0830) telegram;
            this.handleStatusRequest(tt0830);
        }
        // handle TT0839 (parameter telegram)
        else if (telegram instanceof TT0839) {
            TT0839 tt0839 = (TT0839) telegram;

            // The TT0839 checks run in order length 100, version 0, subtype 0, topic 1..3, and the
            // first failure is answered with a TT0817 carrying 8100, 8106, 8104 or 8105
            // respectively, and nothing further is done.
            if (tt0839.getTelegramLength() != 100) {
                core.logError(this, "unable to handle TT0839 telegram, wrong length: " + tt0839.getTelegramLength());
                handleWrongTelegramAsUfo(tt0839, 8100);
                return;
            }

            if (tt0839.getVersion() != 0) {
                core.logError(this, "unable to handle TT0839 telegram, wrong version: " + tt0839.getVersion());
                handleWrongTelegramAsUfo(tt0839, 8106);
                return;
            }

            if (tt0839.getSubType() != 0) {
                core.logError(this, "unable to handle TT0839 telegram, wrong subtype" + tt0839.getSubType());
                handleWrongTelegramAsUfo(tt0839, 8104);
                return;
            }

            // Topic 3 passes this check, but handleParamaterWriteTT0839 has branches for topics 1
            // and 2 only.
            if (tt0839.getTopic() < 1 || tt0839.getTopic() > 3) {
                core.logError(this, "unable to handle TT0839 telegram, wrong topic" + tt0839.getTopic());
                handleWrongTelegramAsUfo(tt0839, 8105);
                return;
            }

            // handle paramater write TT0839
            this.handleParamaterWriteTT0839(tt0839);
        } else {
            // Any telegram class not listed above is logged; only NGKP telegrams are answered,
            // with a TT0817 carrying 8103 and the received type.
            core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);

            if (telegram instanceof NGKPTelegram) {
                handleWrongTelegramType((NGKPTelegram) telegram);
            }
        }
    }

    /**
     * Handle telegram with wrong telegram type.
     * 
     * @param telegram - the telegram
     */
    public void handleWrongTelegramType(NGKPTelegram telegram) {
        // Builds a TT0817 that reports only the unknown type with ack 8103; sender, receiver and
        // port are stamped by sendTelegram.
        TT0817 reply = new TT0817();
        reply.setAcknowledge(8103);
        reply.setWrongType(telegram.getTelegramType());
        sendTelegram(reply, this);
    }

    /**
     * Handle telegram with wrong content as telegram type 817.
     * 
     * @param telegram - the telegram
     * @param ackCode  - the acknowledge code
     */
    public void handleWrongTelegramAsUfo(TT0839 telegram, int ackCode) {
        // Echoes the header fields of the rejected TT0839 (length, ids, type, subtype, version,
        // topic) into the TT0817 so MFS can see which value was refused.
        TT0817 reply = new TT0817();
        reply.setAcknowledge(ackCode);
        reply.setWrongLength(telegram.getTelegramLength());
        reply.setWrongSenderId(telegram.getSenderID());
        reply.setWrongReceiverId(telegram.getReceiverID());
        reply.setWrongType(telegram.getTelegramType());
        reply.setWrongSubtype(telegram.getSubType());
        reply.setWrongVersion(telegram.getVersion());
        reply.setWrongTopic(telegram.getTopic());
        sendTelegram(reply, this);
    }

    // ------------------------------ [TT0830/TT0833]
    // ------------------------------------

    /**
     * Handle status request TT0830. We only support status request of all
     * conveyors.
     */
    public void handleStatusRequest() {
        // Internal trigger: null bypasses the topic check in handleStatusRequest, so a full status
        // is always sent.
        handleStatusRequest(null);
    }

    /**
     * Handle status request TT0830. We only support status request of all
     * conveyors.
     * 
     * @param tt0830 - the status request telegram (or null to respond to internal
     *               requests). Needed to check topic filter (if supported)
     */
    public void handleStatusRequest(TT0830 tt0830) {
        // Requests with any topic other than 1 are ignored without reply.
        core.logInfo(this, "handle status request");

        // only handle status request with filter = 1 == detailed status information for
        // all conveyor units (or none at all)
        if ((tt0830 == null) || (tt0830.getTopic() == 1)) {
            // send detailed status information for all conveyor units
            this.send0833_T1();

            // send detailed status information for all shuttle units
            this.send0833_T4();

            // send detailed status information for all lane units
            this.send0833_T5();
        }
    }

    /**
     * Send status information telegram (filter 1 == detailed information for all
     * conveyor units).
     */
    public void send0833_T1() {
        // create telegram
        TT0833 tt0833 = new TT0833();
        // Byte 16 holds the controller flags: bit 0 ready, always set, and bit 1 fire alert from
        // the fireAlert field.
        tt0833.setTopic(1);
        tt0833.setSubType(0);
        // set bit 0: ready
        tt0833.setBit(true, 16, 0);
        // set bit 1: fire alert
        tt0833.setBit(this.fireAlert, 16, 1);

        // set version
        tt0833.setVersion(this.versionTT0833);

        // init bits: set all conveyor units (bit positive) to enabled (true)
        tt0833.setBit(true, tt0833.getContentOffset(), 0);
        // Bit 0 of the first content byte is set, the next byte is left untouched, and every bit
        // from the content offset plus 2 up to byte 98 is set, so every conveyor unit starts as
        // enabled.
        for (int byteIndex = tt0833.getContentOffset() + 2; byteIndex < 99; byteIndex++) {
            for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
                tt0833.setBit(true, byteIndex, bitIndex);
            }
        }
        // clear the bits of all conveyor units in error state
        for (Entity entity : this.getEntities()) {
            if (entity.isError()) {
                ITT08xxSingleOrMultiPlaceConveyor conveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(entity);
                if (conveyor != null) {
                    int conveyorUnit = conveyor.getConveyorUnit();
                    // Unit 13 maps to byte contentOffset + 2 + 13 / 8 = contentOffset + 3 and bit
                    // 13 % 8 = 5; only units of entities in error that resolve to a conveyor are
                    // cleared.
                    int byteIndex = (conveyorUnit / 8) + tt0833.getContentOffset() + 2;
                    int bitIndex = conveyorUnit % 8;
                    tt0833.setBit(false, byteIndex, bitIndex);
                }
            }
        }

        // send telegram
        this.sendTelegram(tt0833, this);
    }

    public void send0833_T4() {
        // TODO implement missing feature: shuttle status telegram
    }

    public void send0833_T5() {
        // TODO implement missing feature: lane status telegram
    }

    // ------------------------------ [TT0839]
    // ------------------------------------------

    /**
     * Handle startup in detail (send TT0839 parameter request).
     */
    public void handleParamaterRequest() {
        // create parameter request 0839 with T4
        TT0839 tt0839 = new TT0839();
        // Topic 4 with ack 8351 asks MFS for the parameters; as with every telegram sent here,
        // sendTelegram fills in ids and picks the TT0830 port.
        tt0839.setTopic(4);
        tt0839.setAcknowledge(8351);

        // send telegram
        this.sendTelegram(tt0839, this);
    }

    /**
     * Helper: Send negative ack telegram for a rejected parameter write TT0839.
     * 
     * @param tt0839  - the rejected parameter write TT0839
     * @param ackCode - the acknowledge
     */
    public void sendNegativeAckParameterWriteTT0839(TT0839 tt0839, int ackCode) {
        // set sender/receiver id
        tt0839.setSenderID(this.senderId);
        // Reuses the received telegram as the reply, so all its content is echoed back and only
        // ids and the acknowledge code change.
        tt0839.setReceiverID(this.receiverId);

        // set acknowledge code and send
        tt0839.setAcknowledge(ackCode);
        this.sendTelegram(tt0839, this);
    }

    /**
     * Handle parameter write by MFS (TT0839).
     * 
     * @param tt0839 - the telegram
     */
    public void handleParamaterWriteTT0839(TT0839 tt0839) {
        // Accepts order code 8301 only; any other code is answered with 8362 before the topic is
        // looked at.
        core.logInfo(this, "handle parameter write: " + tt0839);

        // check order code
        if (tt0839.getOrder() != 8301) {
            core.logWarn(this, "unknown TT0839 order code " + tt0839.getOrder() + "! " + tt0839);
            // send negative ack telegram
            sendNegativeAckParameterWriteTT0839(tt0839, 8362);
            return;
        }

        // write T1 - remote control
        if (tt0839.getTopic() == 1) {
            // check source
            ITT08xxSingleOrMultiPlaceConveyor conveyor = this.conveyors
                    .get(tt0839.getSourceID(this.conveyorSystem));
            // Topic 1 addresses one conveyor by its source id in this conveyor system; an unknown
            // id is answered with 8360.
            if (conveyor == null) {
                core.logWarn(this,
                        "unknown TT0839 conveyor position " + tt0839.getSourceID(this.conveyorSystem) + "! " + tt0839);
                // send negative ack telegram
                sendNegativeAckParameterWriteTT0839(tt0839, 8360);
                return;
            }

            // check destination
            if (tt0839.getDefaultConveyorUnit() > 0) {
                // A default destination is only checked when its conveyor unit is above 0; it must
                // be a known conveyor and a direct output of the source, otherwise 8361 is sent
                // and nothing is written.
                ITT08xxSingleOrMultiPlaceConveyor defaultDest = this.conveyors
                        .get(tt0839.getDefaultDestinationID(this.conveyorSystem));
                if ((defaultDest == null) || !conveyor.asAbstract().getOutputs().contains(defaultDest)) {
                    core.logWarn(this, "TT0839 default destination conveyor position "
                            + tt0839.getDefaultDestinationID(this.conveyorSystem) + " unreachable from "
                            + tt0839.getSourceID(this.conveyorSystem) + "! " + tt0839);
                    // send negative ack telegram
                    sendNegativeAckParameterWriteTT0839(tt0839, 8361);
                    return;
                }
            }

            // handle parameter write (delegate)
            conveyor.handleParameterWrite(tt0839);
            // No reply is sent here on success; the conveyor gets the telegram and is triggered so
            // it acts on the new parameters.
            conveyor.asAbstract().triggerEntity();
        }

        // write T2 - hardware speed and acceleration
        else if (tt0839.getTopic() == 2) {
            // Topic 2 applies to every conveyor whose conveyor unit matches, so a multi-place
            // conveyor stored under several keys is visited and written once per key. Acceleration
            // and velocity must both lie in 30..100 inclusive: 30 passes, 29 or 101 gets 8361.
            boolean found = false;
            for (ITT08xxSingleOrMultiPlaceConveyor conveyor : this.conveyors.values()) {
                // All matches check the same telegram values, so a range failure is detected on
                // the first match before anything is written, which makes the write
                // all-or-nothing.
                if (conveyor.getConveyorUnit() == tt0839.getConveyorUnit()) {
                    // check parameter
                    if ((tt0839.getMaxAcceleration() < 30) || (tt0839.getMaxAcceleration() > 100)) {
                        core.logWarn(this,
                                "TT0839 invalid max. acceleration " + tt0839.getMaxAcceleration() + "! " + tt0839);
                        // send negative ack telegram
                        sendNegativeAckParameterWriteTT0839(tt0839, 8361);
                        return;
                    }
                    if ((tt0839.getMaxVelocity() < 30) || (tt0839.getMaxVelocity() > 100)) {
                        core.logWarn(this, "TT0839 invalid max. velocity " + tt0839.getMaxVelocity() + "! " + tt0839);
                        // send negative ack telegram
                        sendNegativeAckParameterWriteTT0839(tt0839, 8361);
                        return;
                    }

                    // handle parameter write (delegate)
                    conveyor.handleParameterWrite(tt0839);
                    conveyor.asAbstract().triggerEntity();
                    found = true;
                }
                // a converter can have optional conveyorUnitRoller as well!
                if (conveyor instanceof TT08xxPalletConverter) {
                    // A converter is also matched by its roller unit; if both its units equal the
                    // requested unit it receives the write twice.
                    TT08xxPalletConverter converter = (TT08xxPalletConverter) conveyor;
                    if (converter.getConveyorUnitRoller() == tt0839.getConveyorUnit()) {
                        // check parameter
                        if ((tt0839.getMaxAcceleration() < 30) || (tt0839.getMaxAcceleration() > 100)) {
                            core.logWarn(this, "TT0839 invalid max. acceleration " + tt0839.getMaxAcceleration() + "! "
                                    + tt0839);
                            // send negative ack telegram
                            sendNegativeAckParameterWriteTT0839(tt0839, 8361);
                            return;
                        }
                        if ((tt0839.getMaxVelocity() < 30) || (tt0839.getMaxVelocity() > 100)) {
                            core.logWarn(this, "TT0839 invalid max. velocity " + tt0839.getMaxVelocity() + "! " + tt0839);
                            // send negative ack telegram
                            sendNegativeAckParameterWriteTT0839(tt0839, 8361);
                            return;
                        }

                        // handle parameter write (delegate)
                        conveyor.handleParameterWrite(tt0839);
                        converter.triggerEntity();
                        found = true;
                    }
                }
            }
            // 8360 is sent only when neither a conveyor unit nor a converter roller unit matched.
            if (!found) {
                core.logWarn(this, "unknown TT0839 conveyor(s) " + tt0839.getConveyorUnit() + "! " + tt0839);
                // send negative ack telegram
                sendNegativeAckParameterWriteTT0839(tt0839, 8360);
                return;
            }
        }
    }

    /**
     * Handle transport order delete for a given transport number.
     * 
     * @param _receiverId      - the telegrams receiver id
     * @param _transportNumber - the transport number
     * @param _requestId       - the request id (if transport number is 0 and
     *                         checkRequestid == true)
     * @param _checkRequestid  - indicates whether the request id should be used by
     *                         the delete or not
     * @return true if the transport number could be found (and deleted), otherwise
     *         false
     */
    public boolean handleTransportOrderDelete(int _receiverId, int _transportNumber, int _requestId,
            boolean _checkRequestid) {
        // Looks for the order among the first item of each conveyor that holds an item; that item
        // is cast to Pallet, and deleting means clearing its TT0810 and triggering the conveyor.
        core.logInfo(this,
                "handle transport order delete for transport number " + _transportNumber + " and request id "
                        + _requestId); // check the transport number for all entities
        Collection<ITT08xxSingleOrMultiPlaceConveyor> all = this.conveyors.values();
        for (ITT08xxSingleOrMultiPlaceConveyor conveyor : all) {
            // only handle entities with an item
            if (conveyor.asAbstract().hasItem()) {
                // possible item on the item collection due to contra flow is more untested
                Pallet pallet = ((Pallet) conveyor.asAbstract().getFirstItem());

                // retrieve all order information
                TT0810 tt0810 = pallet.getTT0810();
                // With autoRemoveOrders, only conveyors whose controller has the given receiver id
                // are considered, and the first matching pallet ends the search with true.
                if (this.autoRemoveOrders) { // handle order delete by identifying the order with the orders of all
                                             // orthogonal receivers
                    // get the expected receiver for the order
                    int expectedReceiver = conveyor.getController().getReceiverId();

                    // verify the orders of the receiver by comparing the transportid
                    if (_receiverId == expectedReceiver) {
                        // A pallet matches on equal transport number, or, when the transport
                        // number is 0 and request id checking is requested, on equal request id:
                        // transport 0, request 17, check true matches a pallet whose order has
                        // request id 17.
                        boolean delete = (tt0810 != null && _transportNumber == tt0810.getTransportNumber());
                        delete |= tt0810 != null && tt0810.getRequestID() == _requestId && _transportNumber == 0
                                && _checkRequestid;

                        if (delete) {
                            pallet.setTT0810(null);
                            conveyor.asAbstract().triggerEntity();
                            return true;
                        }
                    }
                } else { // handle order delete by identifying the order by transport number
                    // Without autoRemoveOrders the same match rules clear every matching pallet
                    // and the loop continues; this branch never returns true.
                    if (tt0810 != null && _transportNumber == tt0810.getTransportNumber()) {
                        pallet.setTT0810(null);
                        conveyor.asAbstract().triggerEntity();
                    } else if (tt0810 != null && tt0810.getRequestID() == _requestId && _transportNumber == 0
                            && _checkRequestid) { // handle order delete by identifying the order by request id if
                                                  // transport number is 0
                        pallet.setTT0810(null);
                        conveyor.asAbstract().triggerEntity();
                    }
                }
            }
        }
        // Reached when nothing matched in auto-remove mode, and always in the other mode.
        return false;
    }

    // ------------------------------ [TT0810]
    // ------------------------------------------

    /**
     * Handle TT0810 telegram. Assign telegram to a pallet conveyor based on the
     * desired transport request type and source.
     * 
     * @param tt0810 - the telegram
     */
    public void handleTT0810(TT0810 tt0810) {
        // The order flags are tested in the order below, so the first flag that is set decides the
        // branch.
        ITT08xxSingleOrMultiPlaceConveyor conveyor = null;

        // (1) transport new
        if (tt0810.isTransportNew()) {
            // A new order is placed on the conveyor at its source id and gets a fresh transport
            // number from that conveyor before being handed over; an unknown source is only
            // logged, no reply is sent.
            conveyor = this.conveyors.get(tt0810.getSourceID(this.conveyorSystem));
            if (conveyor != null) {
                core.logInfo(this, "handle transport new for " + conveyor + ": " + tt0810);

                // update transport number
                tt0810.setTransportNumber(conveyor.createNewTransportNumber());

                // call on conveyor
                conveyor.handleTransportOrder(tt0810, true);
            } else {
                // error: source unknown
                core.logError(this, "unable to handle transport new, unknown source: " + tt0810);
            }
        }

        // (2) transport append
        else if (tt0810.isTransportAppend()) {
            // Append and overwrite locate the conveyor by scanning pallets for the transport
            // number; when none holds it, the received telegram goes back with 8129.
            conveyor = this.getConveyor(tt0810.getTransportNumber());
            if (conveyor != null) {
                core.logInfo(this, "handle transport append for " + conveyor + ": " + tt0810);

                // call on conveyor
                conveyor.handleTransportOrder(tt0810, true);
            } else {
                // error: tansport number unknown
                core.logError(this, "unable to handle transport append, unknown transport number: " + tt0810);

                // send back negative acknowledge
                tt0810.setAcknowledge(8129);
                this.sendTelegram(tt0810, this);
            }
        }

        // (3) transport overwrite
        else if (tt0810.isTransportOverwrite()) {
            conveyor = this.getConveyor(tt0810.getTransportNumber());
            if (conveyor != null) {
                core.logInfo(this, "handle transport overwrite for " + conveyor + ": " + tt0810);

                // call on conveyor
                conveyor.handleTransportOrder(tt0810, true);
            } else {
                // error: tansport number unknown
                core.logError(this, "unable to handle transport overwrite, unknown transport number: " + tt0810);

                // send back negative acknowledge
                tt0810.setAcknowledge(8129);
                this.sendTelegram(tt0810, this);
            }
        }

        // (4) transport request
        else if (tt0810.isTransportRequest()) {
            // A transport request uses ack-independent code 810 when delegating, passing the
            // transport and request ids.
            conveyor = this.getConveyor(tt0810.getTransportNumber());
            if (conveyor != null) {
                core.logInfo(this, "handle transport request for " + conveyor + ": " + tt0810);

                // call on conveyor (un)directly
                conveyor.handleTransportRequest(tt0810.getTransportNumber(), tt0810.getRequestID(), 810);
            } else {
                // A transport number still listed in transportNumbers but on no pallet is answered
                // with 8005 only when autoRemoveOrders is off; with it on, no reply is sent.
                // Unlisted numbers get 8001.
                if (this.transportNumbers.contains(tt0810.getTransportNumber())) {
                    if (this.autoRemoveOrders == false) {
                        // response = waiting for delete
                        core.logInfo(this, "handle transport request for To waiting for delete: " + tt0810);

                        // send back waiting for delete
                        tt0810.setAcknowledge(8005);
                        this.sendTelegram(tt0810, this);
                    }
                } else {
                    // error: tansport number unknown
                    core.logWarn(this, "unable to handle transport request, unknown transport number: " + tt0810);

                    // send back negative acknowledge
                    tt0810.setAcknowledge(8001);
                    this.sendTelegram(tt0810, this);
                }
            }
        }

        // (5) transport delete
        else if (tt0810.isTransportDelete()) {
            // handle order delete by identifying the order with the orders of all orthogonal
            // receivers
            if (this.autoRemoveOrders) {
                // Auto-remove mode finds the order through the receiver id and replies 8129 itself
                // when nothing matched; the other mode also consults the waiting-for-delete map.
                this.handleDeleteWithAutoRemoveOrders(tt0810);
            } else { // handle order delete by identifying the order by transport number (= standard
                     // behaviour)
                this.handleDeleteWithoutAutoRemoveOrders(tt0810);
            }
        }

        // (6) transport request - NTOP reject
        else if (tt0810.isTransportNtopReject()) {
            // The reject reason is shown in an asynchronous info dialog only; no telegram is sent
            // back.
            String rejectReason = "MFS rejected order. Reason: ";

            // NTOP reseaon - NOK not available
            if (tt0810.isTransportNtopNokNotReachable()) {
                rejectReason += "NOK not available";
            }

            // NTOP reason - invalid current position
            else if (tt0810.isTransportNtopInvalidCurrentPosition()) {
                rejectReason += "Invalid current position";
            }

            // NTOP reseaon - destination not reachable
            else if (tt0810.isTransportNtopDestNotReachable()) {
                rejectReason += "Destination not reachable";
            }

            // NTOP reseaon - unknown TU Id
            else if (tt0810.isTransportNtopUnknownTuId()) {
                rejectReason += "Unknown TU Id";
            }

            // NTOP reseaon - duplicate barcode Id
            else if (tt0810.isTransportNtopDuplicateTuId()) {
                rejectReason += "Duplicate barcode Id";
            }

            // unknown TU type (should never occur)
            else {
                rejectReason += "Unknown TU Type";
            }

            // show info dialog
            TT08xxPalletConveyorRuntimeDialog.showInfoAsync(rejectReason);
        }

        // handle create feeder TU order
        else if (tt0810.isFeederOrder()) {
            // The creator is addressed by conveyorSystem/currentUnit/currentPosition, e.g.
            // "3/12/1"; an unknown key is ignored silently.
            int telConveyorUnit = tt0810.getCurrentUnit();
            int telConveyorPlace = tt0810.getCurrentPosition();

            TT08xxPalletFromTelegramCreator creator = this.creators
                    .get(this.conveyorSystem + "/" + telConveyorUnit + "/" + telConveyorPlace);
            if (creator != null) {
                creator.handleTelegram(tt0810);
            }
            // Feeder orders return before the output and input triggering below.
            return; // do not trigger
        }

        // (7) unknown order
        else {
            core.logError(this, "unable to handle telegram, unknown order: " + tt0810);
        }

        // trigger outputs and trigger inputs
        this.triggerOutputs();
        // Every branch except feeder orders ends by triggering the outputs and then the inputs,
        // including branches that only logged an error.
        this.triggerInputs();
    }

    /**
     * Handle TT0811 telegram. Assign telegram to a pallet conveyor based on the
     * desired transport request type and source.
     * 
     * @param tt0811 - the telegram
     */
    public void handleTT0811(TT0811 tt0811) {
        // Each part is handled on its own like a TT0810; parts whose order matches none of the
        // branches are skipped without a message.
        for (int i = 0; i < tt0811.getParts().length; i++) {
            TT0811Part part = tt0811.getParts()[i];
            ITT08xxSingleOrMultiPlaceConveyor conveyor = null;

            // (1) transport new (in part)
            if (part.isTransportNew()) {
                // The source id is resolved per part index; the fresh transport number is written
                // into the part before conversion so the TT0810 passed on carries it, and false is
                // passed where handleTT0810 passes true.
                conveyor = this.conveyors
                        .get(tt0811.getSourceID(this.conveyorSystem, i));
                if (conveyor != null) {
                    core.logInfo(this, "handle transport new (part " + i + ") for " + conveyor + ": " + tt0811);

                    // update transport number
                    part.setTransportNumber(conveyor.createNewTransportNumber());

                    // call on conveyor
                    conveyor.handleTransportOrder(convertTransportOrder(tt0811, part), false);
                } else {
                    // error: source unknown
                    core.logError(this, "unable to handle transport new (part " + i + "), unknown source: " + tt0811);
                }
            }

            // (2) transport append (in part)
            else if (part.isTransportAppend()) {
                conveyor = this.getConveyor(part.getTransportNumber());
                if (conveyor != null) {
                    core.logInfo(this, "handle transport append (part " + i + ") for " + conveyor + ": " + tt0811);

                    // call on conveyor
                    conveyor.handleTransportOrder(convertTransportOrder(tt0811, part), false);
                } else {
                    // error: tansport number unknown
                    core.logError(this, "unable to handle transport append (part " + i + "), unknown transport number: "
                            + tt0811);

                    // send back negative acknowledge
                    part.setAcknowledge(8129);
                    // A failing part is answered with a new TT0811 that holds only that part, in
                    // slot 0.
                    TT0811 reply = new TT0811();
                    reply.getParts()[0] = part;
                    this.sendTelegram(reply, this);
                }
            }

            // (3) transport overwrite (in part)
            else if (part.isTransportOverwrite()) {
                conveyor = this.getConveyor(part.getTransportNumber());
                if (conveyor != null) {
                    core.logInfo(this, "handle transport overwrite (part " + i + ") for " + conveyor + ": " + tt0811);

                    // call on conveyor
                    conveyor.handleTransportOrder(convertTransportOrder(tt0811, part), false);
                } else {
                    // error: tansport number unknown
                    core.logError(this, "unable to handle transport overwrite (part " + i
                            + ") of transport overwrite, unknown transport number: " + tt0811);

                    // send back negative acknowledge
                    part.setAcknowledge(8129);
                    TT0811 reply = new TT0811();
                    reply.getParts()[0] = part;
                    this.sendTelegram(reply, this);
                }
            }

            // (4) transport request (in part)
            else if (part.isTransportRequest()) {
                // Unlike handleTT0810, an unknown transport number always gets 8001 here;
                // transportNumbers is not consulted. The request id comes from the telegram
                // header, not from the part.
                conveyor = this.getConveyor(part.getTransportNumber());
                if (conveyor != null) {
                    core.logInfo(this, "handle transport request (part " + i + ") for " + conveyor + ": " + tt0811);

                    // call on conveyor (un)directly
                    conveyor.handleTransportRequest(part.getTransportNumber(), tt0811.getRequestID(), 810);
                } else {
                    // error: tansport number unknown
                    core.logWarn(this,
                            "unable to handle transport request (part " + i + "), unknown transport number: " + tt0811);

                    // send back negative acknowledge
                    part.setAcknowledge(8001);
                    TT0811 reply = new TT0811();
                    reply.getParts()[0] = part;
                    this.sendTelegram(reply, this);
                }
            }

            // (5) transport delete (in part)
            else if (part.isTransportDelete()) {
                // handle order delete by identifying the order with the orders of all
                // orthogonal receivers
                if (autoRemoveOrders) {
                    // The part is passed along so the reply can set the acknowledge on the part
                    // rather than on the telegram.
                    this.handleDeleteWithAutoRemoveOrders(tt0811, part);
                } else { // handle order delete by identifying the order by transport number (= default)
                    this.handleDeleteWithoutAutoRemoveOrders(tt0811, part);
                }
            }
        }
        // trigger outputs and trigger inputs
        this.triggerOutputs();
        // Triggering happens once after all parts, not per part.
        this.triggerInputs();
    }

    /**
     * Extracts transport number, request id and the request-id check flag (order extension bit 1,
     * 2) from the telegram.
     */
    private void handleDeleteWithoutAutoRemoveOrders(TT0810 telegram) {
        int toNumber = telegram.getTransportNumber();
        int requestId = telegram.getRequestID();
        boolean checkReqId = telegram.getOrderExtensionBit(1, 2);

        ITT08xxSingleOrMultiPlaceConveyor conveyor = getConveyor(toNumber);

        // The conveyor may still be null here and is replaced later if a waiting-for-delete entry
        // matches; the log text then shows "@null".
        String logstr = "@" + conveyor + " Telegram: " + telegram.toString();

        handleDeleteWithoutAutoRemoveOrders(telegram, null, toNumber, requestId, checkReqId, conveyor, logstr);
    }

    private void handleDeleteWithoutAutoRemoveOrders(TT0811 telegram, TT0811Part part) {
        int toNumber = part.getTransportNumber();
        int requestId = part.getRequestId();
        boolean checkReqId = part.getOrderExtensionBit(1, 2);

        ITT08xxSingleOrMultiPlaceConveyor conveyor = getConveyor(toNumber);

        // The part index is the first equal element of the parts array and is used only in the log
        // text.
        int indexOfPart = Arrays.asList(telegram.getParts()).indexOf(part);
        String logstr = "@" + conveyor + " Part [" + indexOfPart + "]: " + part + " Telegram: " + telegram.toString();

        handleDeleteWithoutAutoRemoveOrders(telegram, part, toNumber, requestId, checkReqId, conveyor, logstr);
    }

    /**
     * Shared by the TT0810 and TT0811 paths; part is null for TT0810.
     */
    private void handleDeleteWithoutAutoRemoveOrders(TT081x telegram, TT0811Part part, int toNumber, int requestId,
            boolean checkReqId, ITT08xxSingleOrMultiPlaceConveyor conveyor, String telegramLog) {
        // A conveyor waiting for a delete with the same transport number takes precedence over the
        // pallet scan; with several such entries, the first in HashMap iteration order wins.
        Set<TT08xxPalletConveyor> waitingConveyors = getConveyorsWaitingForDelete().keySet();
        for (TT08xxPalletConveyor pc : waitingConveyors) {
            if (getConveyorsWaitingForDelete().get(pc).getToNr() == toNumber) {
                conveyor = pc;
                break;
            }
        }

        if (conveyor != null) {
            core.logInfo(this, "handle transport delete - " + telegramLog);
            // The return value is ignored; success is judged only by whether the number was still
            // in transportNumbers.
            this.handleTransportOrderDelete(receiverId, toNumber, requestId, checkReqId);
            boolean removed = this.transportNumbers.remove(Integer.valueOf(toNumber));

            if (removed) {
                core.logInfo(this, "Remove TO. TO number: " + toNumber + " - " + telegramLog);
                // Removing the waiting entry, resetting it and triggering the conveyor, its inputs
                // and observers releases the conveyor for the next order.
                Optional<WaitingForDelete> waiting = Optional
                        .ofNullable(getConveyorsWaitingForDelete().remove(conveyor));
                waiting.ifPresent(w -> w.resetOrder());
                conveyor.asAbstract().triggerEntity();
                conveyor.asAbstract().triggerInputs();
                conveyor.asAbstract().triggerObservers();
            } else if (this.transportNumbers.contains(Integer.valueOf(toNumber))) {
                core.logInfo(this, "handle transport delete. TO number: " + toNumber + " - " + telegramLog);
            } else {
                // The number was unknown, so 8129 is set on the telegram for TT0810 or on the part
                // for TT0811.
                core.logInfo(this, "unable handle transport delete. TO number: " + toNumber + " - " + telegramLog);

                if (telegram instanceof TT0810) {
                    ((TT0810) telegram).setAcknowledge(8129);
                } else if (part != null) {
                    part.setAcknowledge(8129);
                }
                // For TT0811 the whole received telegram, with all its parts, is sent back.
                this.sendTelegram(telegram, this);
            }
        } else {
            // When no conveyor was found at all, the delete is only logged and MFS gets no reply.
            core.logInfo(this, "unable handle transport delete. TO number: " + toNumber + " - " + telegramLog);
        }

        // Runs after every branch above, whatever their outcome; a shuttle goes back to
        // AFTER_INPUT only if the same part or telegram also carries the new or overwrite flag.
        if (conveyor instanceof TT08xxPalletShuttle) {
            boolean newOrOverwrite = false;

            newOrOverwrite = (part != null && (part.isTransportNew() || part.isTransportOverwrite()));
            newOrOverwrite |= (telegram instanceof TT0810
                    && (((TT0810) telegram).isTransportNew() || ((TT0810) telegram).isTransportOverwrite()));

            if (newOrOverwrite) {
                TT08xxPalletShuttle shuttle = (TT08xxPalletShuttle) conveyor;
                shuttle.setShuttleState(PalletShuttleState.AFTER_INPUT);
            }
        }
    }

    /**
     * Used for TT0810 deletes; with no part, a TT0811 passed here does nothing.
     */
    private void handleDeleteWithAutoRemoveOrders(TT081x telegram) {
        handleDeleteWithAutoRemoveOrders(telegram, null);
    }

    private void handleDeleteWithAutoRemoveOrders(TT081x telegram, TT0811Part part) {
        boolean deleted = false;
        if (telegram instanceof TT0810) {
            TT0810 tt0810 = (TT0810) telegram;
            // The receiver id is taken from the received TT0810, so only conveyors whose
            // controller uses that receiver id are searched.
            deleted = this.handleTransportOrderDelete(tt0810.getReceiverID(), tt0810.getTransportNumber(),
                    tt0810.getRequestID(), tt0810.getOrderExtensionBit(1, 2));
            // if we could not find a transport number, send negative acknowledge
            if (!deleted) {
                core.logError(this, "unable to handle transport delete, unknown transport number: " + telegram);
                tt0810.setAcknowledge(8129);
                this.sendTelegram(telegram, this);
            }
        } else if (part != null) {
            // For parts this controller's own receiverId is used, and on failure 8129 is set on
            // the part and the whole TT0811 is returned.
            deleted = this.handleTransportOrderDelete(this.receiverId, part.getTransportNumber(), part.getRequestId(),
                    part.getOrderExtensionBit(1, 2));
            // if we could not find a transport numbers, send negative acknowledge
            if (!deleted) {
                core.logError(this, "unable to handle transport delete, unknown transport number: " + part);
                part.setAcknowledge(8129);
                this.sendTelegram(telegram, this);
            }
        }
    }

    /**
     * TT0819 is accepted and dropped, so onTelegram does not answer it as an unknown type.
     */
    public void handleTT0819(TT0819 tt0819) {
        // ignore telegram
    }

    // ------------------------------ [ConnectorOPCUA] [IOpcuaHandler]
    // ------------------------

    @Override
    public void onServerReconnect() {
        // After a reconnect the status nodes are written again, since the server may have lost
        // them.
        handleOpcuaStatusUpdate();
    }

    /**
     * Handle OPCUA update for status node; enable (waiting) and disable (ready)
     * application only.
     */
    public void handleOpcuaStatusUpdate() {
        // Writes status 2 to the "Status" node below the system prefix, e.g.
        // "PLANT.PHYSICAL.CS.F03.Status".
        if (this.canHandleOpcuaUpdates()) {
            // OPCUA status 2 == ready for application
            this.opcua.writeSignedByteArray(this.opcuaSystemPrefix + "Status", 2, 2);

            // OPCUA System Healthstatus
            if (this.opcua.isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
                // The "ConveyorStatus" node is only written when the connector reports a server
                // version at or above its LIGHTHOUSE2_1 constant.
                this.opcua.writeByteStringAt(this.opcuaSystemPrefix + "ConveyorStatus", (byte) 3, 400);
            }
        }
    }

    /**
     * @return true, if OPCUA is supported and access is configured
     */
    public boolean canHandleOpcuaUpdates() {
        // Both conditions are needed: the flag is configuration, and the connector is only looked
        // up in onReset.
        if (this.opcuaSupport == true && this.opcua != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reset OPCUA alerts to "off".
     */
    public void handleOpcuaAlertReset() {
        if (this.canHandleOpcuaUpdates()) {
            // Clears every bit locally, then writes the full 2000-byte string, so the server and
            // this buffer agree after the call.
            Arrays.fill(this.opcuaAlerts, (byte) 0);
            this.opcua.writeByteString(this.opcuaAlertPrefix, this.opcuaAlerts);
        }
    }

    /**
     * Handle OPCUA alerts update.
     * 
     * @param alerts - a list of OPCUA alerts, containing the alerts updates to be
     *               considered for writing to OPCUA
     */
    public void handleOpcuaAlertUpdate(List<OpcuaUtils.OpcuaAlert> alerts) {
        // The local bits are updated even when OPCUA is off, so isOpcuaAlert stays correct; an
        // empty list changes nothing and writes nothing.
        if (!alerts.isEmpty()) {
            for (OpcuaUtils.OpcuaAlert alert : alerts) {
                if (alert.isEnabled()) {
                    this.setOpcuaAlert(alert.getIndex(), true);
                } else {
                    this.setOpcuaAlert(alert.getIndex(), false);
                }
            }
            // The log contains the whole 2000-byte buffer.
            core.logInfo(this, "updated " + alerts.size() + " alerts to " + Arrays.toString(this.opcuaAlerts));

            // The whole bitstring is written once after all changes, not per alert.
            if (this.canHandleOpcuaUpdates()) {
                this.opcua.writeByteString(this.opcuaAlertPrefix, this.opcuaAlerts);
            }
        }
    }

    /**
     * Set single OPCUA alert.
     * 
     * @param index - the alert index
     * @param value - the value (true/false)
     */
    public void setOpcuaAlert(int index, boolean value) {
        // Index 13 gives byte 1, bit 5, mask 0x20; setting ORs the mask in, clearing ANDs with its
        // complement, leaving the other bits of the byte unchanged.
        int bytePos = index / 8;
        int bitPos = index % 8;
        // Indices beyond the buffer (16000 and above for 2000 bytes) are ignored silently.
        if (bytePos < this.opcuaAlerts.length) {
            if (value) {
                this.opcuaAlerts[bytePos] = (byte) (this.opcuaAlerts[bytePos] | (1 << bitPos));
            } else {
                this.opcuaAlerts[bytePos] = (byte) (this.opcuaAlerts[bytePos] & ~(1 << bitPos));
            }
        }
    }

    /**
     * Return an alert for the given index.
     * 
     * @param index - the index
     * @return true, if alert is on, otherwise false
     */
    public boolean isOpcuaAlert(int index) {
        // Uses the same byte and bit mapping as setOpcuaAlert, e.g. index 13 reads bit 5 of byte
        // 1.
        int bytePos = index / 8;
        int bitPos = index % 8;
        if (bytePos < this.opcuaAlerts.length) {
            int mask = 1 << bitPos;
            return (this.opcuaAlerts[bytePos] & mask) == mask;
        }
        // Indices beyond the buffer read as off.
        return false;
    }

    /**
     * Convert a TT0811 transport order to a TT0810 order (in order to work with
     * single transport orders).
     * 
     * @param tt0811 - the TT0811 telegram
     * @param part   - the part for order extraction
     * @return the TT0810 transport order
     */
    public TT0810 convertTransportOrder(TT0811 tt0811, TT0811Part part) {
        // Copies the header receiver id and the part's order fields into a single TT0810 so
        // conveyors handle both telegram types alike; sender id, port and version are not copied
        // and are stamped only if the order is sent through sendTelegram.
        TT0810 order = new TT0810();
        order.setReceiverID(tt0811.getReceiverID());
        order.setRequestID(part.getRequestId());
        order.setTransportRepetitionId(part.getTransportRepetitionId());
        order.setTransportNumber(part.getTransportNumber());
        order.setCurrentUnit(part.getCurrentUnit());
        order.setCurrentPosition(part.getCurrentPosition());
        order.setDestinationUnit(part.getDestinationUnit());
        order.setDestinationPosition(part.getDestinationPosition());
        order.setOrder(part.getOrder());
        order.setOrderExtensions1(part.getOrderExtensions1());
        order.setOrderExtensions2(part.getOrderExtensions2());
        order.setAckExtensions1(part.getAckExtensions1());
        order.setAckExtensions2(part.getAckExtensions2());
        return order;
    }

    /**
     * Returns the conveyor associated to the given transport number.
     * 
     * @param _transportNumber - the transport number
     * @return the assigned conveyor (pallet conveyor)
     */
    public ITT08xxSingleOrMultiPlaceConveyor getConveyor(int _transportNumber) {
        // Linear scan over all items of all conveyors, first match wins; a conveyor stored under
        // several keys is scanned once per key. Returns null when no pallet's order carries the
        // number.
        for (Map.Entry<String, ITT08xxSingleOrMultiPlaceConveyor> entry : this.conveyors.entrySet()) {
            ITT08xxSingleOrMultiPlaceConveyor conveyor = entry.getValue();
            for (Item item : conveyor.asAbstract().getItems()) {
                Pallet pallet = (Pallet) item;
                TT0810 tt0810 = pallet.getTT0810();
                if (tt0810 != null && tt0810.getTransportNumber() == _transportNumber) {
                    // non-null check because we may have multiple-item conveyors !
                    return conveyor;
                }
            }
        }
        return null;
    }

    /**
     * @return a map of pallet conveyors which are waiting for a delete
     */
    public Map<TT08xxPalletConveyor, WaitingForDelete> getConveyorsWaitingForDelete() {
        // The field is transient and may be null before onReset has run, so it is created on
        // demand here.
        if (this.conveyorsWaitingForDelete == null) {
            this.conveyorsWaitingForDelete = new HashMap<>();
        }
        return this.conveyorsWaitingForDelete;
    }

    /**
     * Automaticlly increase and return next avaliable transport id.
     * 
     * @return next avaliable transport id
     */
    public int incTransportCounter() {
        // increment transport counter and return value; avoid clashes with existing
        // orders
        Set<Integer> assignedTransportNumbers = this.getAssignedTransportNumbers();
        // Numbers already on pallets of the controlled entities are skipped, so a new number never
        // duplicates a live order.
        int counter = 0;
        // With transportNumber 500, (500 % 500) + 1 gives 1; with 7 it gives 8, so numbers cycle
        // through 1..500 and 0 is never returned. If 8 is taken, 9, 10 and so on are tried.
        this.transportNumber = (this.transportNumber % MAX_ORDERS) + 1;
        while (assignedTransportNumbers.contains(transportNumber)) {
            // guard
            if (counter > MAX_ORDERS) {
                // Thrown once more than MAX_ORDERS retries found only assigned numbers, i.e. when
                // every number from 1 to 500 is in use.
                throw new IllegalStateException("No valid transport number found");
            }
            this.transportNumber = (this.transportNumber % MAX_ORDERS) + 1;
            counter++;
        }

        return this.transportNumber;
    }

    private void initVirtualConveyors() {
        virtualConveyors = new HashSet<>();

        // For each routing strategy of each conveyor, the destination is marked virtual when the
        // output at the strategy's port is no conveyor or belongs to another conveyor system; the
        // set removes duplicates from conveyors stored under several keys.
        for (ITT08xxSingleOrMultiPlaceConveyor pc : getConveyors().values()) {
            for (PalletRoutingStrategy strategy : pc.getRoutingStrategies()) {
                String dest = strategy.getDestination();
                int port = strategy.getPort();

                // "*" destinations are skipped and never become virtual.
                if (dest.equals("*")) {
                    continue;
                }

                ITT08xxSingleOrMultiPlaceConveyor out = TT08xxUtils
                        .getSingleOrMultiPlaceConveyor(pc.asAbstract().getOutputEntity(port));

                if (out != null) {
                    if (out.getConveyorSystem() != getConveyorSystem()) {
                        virtualConveyors.add(dest);
                    }
                } else {
                    virtualConveyors.add(dest);
                }
            }
        }
    }

    /**
     * Built from the conveyor map, so it reflects the conveyors registered at the last onReset.
     */
    private void initInvalidTransportDests() {
        invalidTransportDests = new HashSet<>();

        for (ITT08xxSingleOrMultiPlaceConveyor pc : getConveyors().values()) {
            invalidTransportDests.addAll(pc.getInvalidTransportDests());
        }
    }

    /**
     * Collects the transport numbers of all pallets on the controlled entities that carry an order
     * with a number above 0; non-pallet items and pallets without an order are skipped.
     */
    private Set<Integer> getAssignedTransportNumbers() {
        // stream all entities and provide items
        List<Item> allItems = getEntities().parallelStream().flatMap(e -> e.getItems().stream())
                .collect(Collectors.toList());

        // limit items to pallets and filter only transport numbers of the pallets
        List<Pallet> pals = allItems.parallelStream().filter(i -> i instanceof Pallet).map(i -> (Pallet) i)
                .collect(Collectors.toList());

        return pals.stream().filter(p -> p.getTT0810() != null).map(p -> p.getTT0810())
                .filter(t -> t.getTransportNumber() > 0).map(t -> t.getTransportNumber()).collect(Collectors.toSet());
    }

    // ------------------------------ [intern] INTERFACES
    // --------------------------------------

    /**
     * Send telegram to connected partner system(s).
     * 
     * @param telegram - the telegram
     * @param sender   - the sender
     */
    public void sendTelegram(NGKPTelegram telegram, Entity sender) {
        // Every outgoing telegram, including echoed received telegrams, is stamped with this
        // controller's sender and receiver ids here, overwriting whatever it carried.
        telegram.setSenderID(this.senderId);
        telegram.setReceiverID(this.receiverId);
        // Transport telegrams use the TT081x port, every other type the TT083x port.
        if (telegram instanceof TT0810 || telegram instanceof TT0811) {
            telegram.setPort(this.senderPortTT0810);
        } else {
            telegram.setPort(this.senderPortTT0830);
        }

        // Without a connector the telegram is logged as an error and not sent.
        if (this.connector != null) {
            this.connector.sendTelegram(sender, telegram);
        } else {
            core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
        }
    }

    /**
     * Gets the alias id.
     *
     * @return the alias id
     */
    @Override
    public String getAliasId() {
        // Prefixes the sender id, e.g. senderId 12 gives "PAL12".
        return "PAL" + senderId;
    }

    // ------------------------------ [GUI] RENDER & DIALOGS
    // ---------------------------------

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        // getViewportPolygon refills the corner arrays on every call, which is why they can be
        // shifted in place below without affecting the next draw.
        getViewportPolygon(viewport, xpointsi, ypointsi);
        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        g.setColor(getForegroundColor());
        // The inner box insets each corner by 2 pixels towards the centre: point 0 moves right and
        // down, 1 left and down, 2 left and up, 3 right and up, matching corners ordered top-left,
        // top-right, bottom-right, bottom-left with y growing downwards.
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        // inner box
        xpointsi[0] += 2;
        ypointsi[0] += 2;

        xpointsi[1] -= 2;
        ypointsi[1] += 2;

        xpointsi[2] -= 2;
        ypointsi[2] -= 2;

        xpointsi[3] += 2;
        ypointsi[3] -= 2;

        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        // The alias id is drawn near the inner bottom-left corner and the fire alert text near the
        // inner top-left corner, only when the viewport shows details.
        if (viewport.showDetails(core)) {
            g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
            if (isFireAlert()) {
                g.drawString("FIRE ALERT", xpointsi[0] + 4, ypointsi[0] + 15);
            }
        }
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new TT08xxPalletControllerRuntimeDialog(parent);
    }

    // ------------------------------ [VALIDATOR] ----------------------------

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);

        // A missing connector is rated medium, while a connector lacking one of the two port pairs
        // used by sendTelegram and getNGKPConnections is rated high.
        if (this.connector == null) {
            results.add(new ValidationMessage(this, "connector", "no NGKP connector found",
                    ValidationMessage.Severity.MEDIUM));
        }
        if (this.connector != null) {
            if (!this.connector.hasConnection(this.senderPortTT0810, this.receiverPortTT0810)) {
                results.add(new ValidationMessage(this, "connector", "no NGKP connection found for sender port "
                        + this.senderPortTT0810 + " and receiver port " + this.receiverPortTT0810,
                        ValidationMessage.Severity.HIGH));
            }
            if (!this.connector.hasConnection(this.senderPortTT0830, this.receiverPortTT0830)) {
                results.add(new ValidationMessage(this, "connector", "no NGKP connection found for sender port "
                        + this.senderPortTT0830 + " and receiver port " + this.receiverPortTT0830,
                        ValidationMessage.Severity.HIGH));
            }
        }
        // Enabled OPCUA without a connector is reported, since canHandleOpcuaUpdates would then
        // skip every write.
        if (this.opcuaSupport && this.opcua == null) {
            results.add(new ValidationMessage(this, "OPCUA", "no OPCUA connector found"));
        }
        if (this.opcuaAlertDefintions != null && this.opcuaAlertDefintions.isEmpty() == false) {
            try {
                // The pattern is expanded with conveyorSystem first, e.g. "alerts_%02d.xml" with
                // system 3 names "alerts_03.xml"; a pattern that String.format rejects lands in
                // the catch and is reported as invalid.
                File file = new File(String.format(this.opcuaAlertDefintions, this.conveyorSystem));
                if (!file.exists()) {
                    results.add(new ValidationMessage(this, "OPCUA",
                            "OPCUA alert defintion file '" + file + "' does not exists"));
                }
            } catch (Exception e) {
                results.add(new ValidationMessage(this, "OPCUA",
                        "OPCUA alert defintion file pattern '" + this.opcuaAlertDefintions + "' is invalid"));
            }
        }

        // Dimension classes add their own validation results to the same list.
        this.dimensionClasses.onValidate(this, results);
    }

    // ------------------------------ [ATTRIBUTES] ---------------------------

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

    public int getSenderPortTT0810() {
        return senderPortTT0810;
    }

    public void setSenderPortTT0810(int senderPortTT0810) {
        this.senderPortTT0810 = senderPortTT0810;
    }

    public int getReceiverPortTT0810() {
        return receiverPortTT0810;
    }

    public void setReceiverPortTT0810(int receiverPortTT0810) {
        this.receiverPortTT0810 = receiverPortTT0810;
    }

    public int getSenderPortTT0830() {
        return senderPortTT0830;
    }

    public void setSenderPortTT0830(int senderPortTT0830) {
        this.senderPortTT0830 = senderPortTT0830;
    }

    public int getReceiverPortTT0830() {
        return receiverPortTT0830;
    }

    public void setReceiverPortTT0830(int receiverPortTT0830) {
        this.receiverPortTT0830 = receiverPortTT0830;
    }

    public int getConveyorSystem() {
        return conveyorSystem;
    }

    public void setConveyorSystem(int conveyorSystem) {
        this.conveyorSystem = conveyorSystem;
    }

    public int getVersionTT0810() {
        return versionTT0810;
    }

    public void setVersionTT0810(int versionTT0810) {
        this.versionTT0810 = versionTT0810;
    }

    public int getVersionTT0833() {
        return versionTT0833;
    }

    public void setVersionTT0833(int versionTT0833) {
        this.versionTT0833 = versionTT0833;
    }

    /**
     * Returns the same field as isAutoRemoveOrders.
     */
    public boolean isAutoRemoveOrder() {
        return autoRemoveOrders;
    }

    public void setAutoRemoveOrders(boolean autoRemoveOrders) {
        this.autoRemoveOrders = autoRemoveOrders;
    }

    public boolean isOpcuaSupport() {
        return opcuaSupport;
    }

    public void setOpcuaSupport(boolean opcuaSupport) {
        this.opcuaSupport = opcuaSupport;
    }

    public String getOpcuaAlertDefintions() {
        return opcuaAlertDefintions;
    }

    public void setOpcuaAlertDefintions(String opcuaAlertDefintions) {
        this.opcuaAlertDefintions = opcuaAlertDefintions;
    }

    // ------------------------------ [INTERNAL] ---------------------------

    public Map<String, ITT08xxSingleOrMultiPlaceConveyor> getConveyors() {
        return conveyors;
    }

    /**
     * Built on first call from the current conveyor map and then cached until the next onReset.
     */
    public Set<String> getVirtualConveyors() {
        if (virtualConveyors == null) {
            initVirtualConveyors();
        }
        return virtualConveyors;
    }

    /**
     * Built on first call and cached until the next onReset, like getVirtualConveyors.
     */
    public Set<String> getInvalidTransportDests() {
        if (invalidTransportDests == null) {
            initInvalidTransportDests();
        }
        return invalidTransportDests;
    }

    public ConnectorNGKP getConnector() {
        return connector;
    }

    public void setConnector(ConnectorNGKP connector) {
        this.connector = connector;
    }

    public int getTransportNumber() {
        return transportNumber;
    }

    public void setTransportNumber(int transportNumber) {
        this.transportNumber = transportNumber;
    }

    /**
     * Returns the live set, so changes through it affect transport request and delete handling
     * directly.
     */
    public Set<Integer> getTransportNumbers() {
        return transportNumbers;
    }

    public void setTransportNumbers(Set<Integer> transportNumbers) {
        this.transportNumbers = transportNumbers;
    }

    public void setFireAlert(boolean fireAlert) {
        this.fireAlert = fireAlert;
    }

    public boolean isFireAlert() {
        return fireAlert;
    }

    public boolean isAutoRemoveOrders() {
        return autoRemoveOrders;
    }

    public ConnectorOPCUA getOpcua() {
        return opcua;
    }

    public void setOpcua(ConnectorOPCUA opcua) {
        this.opcua = opcua;
    }

    public String getOpcuaSystemPrefix() {
        return opcuaSystemPrefix;
    }

    public void setOpcuaSystemPrefix(String opcuaSystemPrefix) {
        this.opcuaSystemPrefix = opcuaSystemPrefix;
    }

    public String getOpcuaAlertPrefix() {
        return opcuaAlertPrefix;
    }

    public void setOpcuaAlertPrefix(String opcuaAlertPrefix) {
        this.opcuaAlertPrefix = opcuaAlertPrefix;
    }

    /**
     * Returns the live buffer; changes made through it are only sent on the next alert reset or
     * update.
     */
    public byte[] getOpcuaAlerts() {
        return opcuaAlerts;
    }

    public void setOpcuaAlerts(byte[] opcuaAlerts) {
        this.opcuaAlerts = opcuaAlerts;
    }

    @Override
    public String getMfsServiceName() {
        return mfsServiceName;
    }

    public void setMfsServiceName(String mfsServiceName) {
        this.mfsServiceName = mfsServiceName;
    }

    @Override
    public MfsDimensionClasses getDimensionClasses() {
        return dimensionClasses;
    }

    @Override
    public void setDimensionClasses(MfsDimensionClasses dimensionClasses) {
        this.dimensionClasses = dimensionClasses;
    }

    @Override
    public List<ConnectorNGKPConnection> getNGKPConnections() {
        // Declares the two connections this controller needs, with ids getId() + "-TT081x" and
        // getId() + "-TT083x", using the same port pairs that onValidate checks.
        return Arrays.asList(
                new ConnectorNGKPConnection(getId() + "-TT081x", null, senderPortTT0810, receiverPortTT0810, senderId,
                        receiverId),
                new ConnectorNGKPConnection(getId() + "-TT083x", null, senderPortTT0830, receiverPortTT0830, senderId,
                        receiverId));
    }
}

/*
 * Receives PCX telegrams for its pcx id and turns their payloads into move, pick, label, insert,
 * print and pile orders. Move and pick orders are attached at once to a bin waiting on a station
 * conveyor. Move preloads and label, insert, print and pile orders are kept in per-station maps
 * keyed by box id, where conveyors and other entities look them up later. onReset builds the
 * station, order, verifier and slot maps from the assigned entities, so it must run before any
 * telegram handling or lookup. onTelegram dispatches by payload type to handlers that also answer
 * listen-io, status, lock, unlock and config requests through the ConnectorPCX found at reset. The
 * pematToVMax and pematToPps flags decide whether pile orders go to vmax slots, A-Frames or PPS
 * modules.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.dialogs.PCXBinControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.entities.mfs.MfsGroup;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ChannelConfig;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ChannelStatusMessages;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2DispenserModule;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2FillingPoint;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrameRangeStatus;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegramBinder;
import com.dalmelix.simulation.telegrams.pcx.content.Action;
import com.dalmelix.simulation.telegrams.pcx.content.ActionRefill;
import com.dalmelix.simulation.telegrams.pcx.content.ActionReset;
import com.dalmelix.simulation.telegrams.pcx.content.Announce;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceBb;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceCommand;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceJob;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceLabeling;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOp;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOperations;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrder;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrderverifier;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrderverifierLinesLine;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePemat;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePile;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePtt;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceStation;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceTarget;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceValue;
import com.dalmelix.simulation.telegrams.pcx.content.Config;
import com.dalmelix.simulation.telegrams.pcx.content.ConfigDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.ConfigPemat;
import com.dalmelix.simulation.telegrams.pcx.content.DispenserRefill;
import com.dalmelix.simulation.telegrams.pcx.content.Empty;
import com.dalmelix.simulation.telegrams.pcx.content.Halfempty;
import com.dalmelix.simulation.telegrams.pcx.content.IoChange;
import com.dalmelix.simulation.telegrams.pcx.content.IoChangeCurState;
import com.dalmelix.simulation.telegrams.pcx.content.IoChangeInput;
import com.dalmelix.simulation.telegrams.pcx.content.Lock;
import com.dalmelix.simulation.telegrams.pcx.content.Locked;
import com.dalmelix.simulation.telegrams.pcx.content.Remove;
import com.dalmelix.simulation.telegrams.pcx.content.Request;
import com.dalmelix.simulation.telegrams.pcx.content.RequestInput;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseError;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseException;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseInput;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseListenIo;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePemat;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseState;
import com.dalmelix.simulation.telegrams.pcx.content.Status;
import com.dalmelix.simulation.telegrams.pcx.content.StatusDispenserBlock;
import com.dalmelix.simulation.telegrams.pcx.content.StatusLump;
import com.dalmelix.simulation.telegrams.pcx.content.StatusLumps;
import com.dalmelix.simulation.telegrams.pcx.content.StatusPemat;
import com.dalmelix.simulation.telegrams.pcx.content.StatusPemats;
import com.dalmelix.simulation.telegrams.pcx.content.StatusStation;
import com.dalmelix.simulation.telegrams.pcx.content.StatusStations;
import com.dalmelix.simulation.telegrams.pcx.content.Unlock;
import com.dalmelix.simulation.telegrams.pcx.content.Unlocked;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.awt.Color;
import java.awt.Graphics;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * the bin controller connects the bin station controller with pcx.
 */
public class PCXBinController extends Entity implements IController, IMfsDeviceController, IConnectorPCXPartner {

    private static final long serialVersionUID = 1L;

    /** menu category */
    private static final String PROPERTY_CATEGORY = "PCX Bin Controller";

    /** pcx id used to identify this controller in flows */
    protected String pcxId;

    /** either generate direct preloads at vmax slots or saves to order data base as preload */
    protected boolean pematToVMax;
    /**
     * When set and pematToVMax is not, pile orders go to PPS modules whose conveyor id equals the
     * announcing station instead of to A-Frames; pematToVMax is checked first and overrides it.
     */
    protected boolean pematToPps;

    /** indicates that this controller will send a notification on reset */
    protected boolean resetNotification;

    /** indicates if this bin controller is managed by MFS*/
    @PropertyTooltip("If checked this controller is managed by MFS")
    protected boolean managedByMfs;
    @StringProperty(
            category= "MFS",
            allowedProvider = "mfsServiceName",
            allowOther = true,
            allowOtherEmpty = true)
    @PropertyTooltip("optional MFS configuration: custom MFS service name.<br>if not configured, MFS will use default rules " +
            "to determine MFS service name")
    protected String mfsServiceName;

    /** station conveyors, indexed by station name respectively trigger station */
    protected transient Map<String, List<PCXBinConveyor>> stations;

    /** move orders, indexed first by station name respectively trigger station
     * inner map indexed by bin identifier */
    @RuntimeState
    protected transient Map<String, Map<String, PCXBinMoveOrder>> orders;

    /** label orders, indexed first by station name respectively trigger station
     * inner map indexed by bin identifier */
    @RuntimeState
    protected transient Map<String, Map<String, PCXBinLabelOrder>> labels;

    /** insert orders, indexed first by station name respectively trigger station
     * inner map indexed by bin identifier */
    @RuntimeState
    protected transient Map<String, Map<String, PCXBinInsertOrder>> inserts;

    /** PCX print orders, indexed first by station name respectively trigger station
     * inner map indexed by bin identifier */
    @RuntimeState
    protected transient Map<String, Map<String, PCXPrintOrder>> printOrdersByStation;

    /** key: dispenser of the slot */
    protected transient Map<String, VMaxSlot> vMaxSlots;

    /** pile orders, indexed first by station name respectively trigger station
     * inner map indexed by bin identifier */
    @RuntimeState
    protected transient Map<String, Map<String, PCXAFramePileOrder>> aframeOrders;

    /** order verifier, indexed by station name respectively trigger station */
    protected transient Map<String, PCXBinScanner> orderVerifiers;

    /** names of initialized inputs of all devices */
    @RuntimeState
    protected transient Set<String> registeredIoDevices;

    /** interface to pcx telegram driver */
    protected transient ConnectorPCX connectorPcx;
    /**
     * Created lazily in handlePematSyncRequest on first use and reused by later sync requests;
     * being transient it is not serialized with the entity and is rebuilt after a load.
     */
    protected transient Random rand;

    /**
     * Delegates to Entity.clone; any exception is logged and null is returned instead of being
     * thrown, so callers have to cope with a null copy.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e, e);
        }
        return null;
    }

    /**
     * Builds a 1 by 1 by 1 transparent entity with pcx id PCX0, reset notification off and MFS
     * management on; the runtime maps stay null until onReset creates them.
     */
    public PCXBinController() {
        this.sizex = 1.0;
        this.sizey = 1.0;
        this.sizez = 1.0;
        this.transparent = true;

        // set default values
        pcxId = "PCX0";
        resetNotification = false;
        managedByMfs = true;
    }

    /**
     * Publishes the fields as editable properties: managedByMfs goes to the MFS category and the
     * rest to the controller category. onPropertiesChanged reads the same property names back, so
     * a name changed here must be changed there too.
     */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setStringProperty("pcxId", pcxId, PROPERTY_CATEGORY);
        setBooleanProperty("resetNotification", resetNotification, PROPERTY_CATEGORY);
        setBooleanProperty("pematToPps", pematToPps, PROPERTY_CATEGORY);
        setBooleanProperty("pematToVMax", pematToVMax, PROPERTY_CATEGORY);
        setBooleanProperty("managedByMfs", managedByMfs, "MFS");
    }

    /**
     * The fields are read back before super.onPropertiesChanged runs, so they already hold the
     * edited values when the base class handles the change.
     */
    @Override
    public void onPropertiesChanged() {
        pcxId = getStringProperty("pcxId");
        resetNotification = getBooleanProperty("resetNotification");
        pematToPps = getBooleanProperty("pematToPps");
        pematToVMax = getBooleanProperty("pematToVMax");
        this.managedByMfs = this.getBooleanProperty("managedByMfs");
        super.onPropertiesChanged();
    }

    /**
     * Marshals a reset Action once at load so the singleton PCXTelegramBinder is set up before the
     * first real telegram; the XML is only logged and never sent, and a marshalling failure is
     * logged without stopping the load.
     */
    @Override
    public void onLoad() {
        super.onLoad();

        // marshal a reset telegram once to initialize the telegram binder
        try {
            Action action = new Action();
            action.setReset(new ActionReset());

            PCXTelegram telegram = new PCXTelegram();
            telegram.setConnectionId(pcxId);
            telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
            telegram.setPayload(action);
            String xml = PCXTelegramBinder.getInstance().marshal(telegram, true);
            core.logInfo(this, "initialize telegram binder: " + xml);
        } catch (Exception e) {
            core.logError(this, "unable to initialize telegram binder", e);
        }
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    /**
     * The pcx id serves as the telegram handler id here and as the alias drawn in onDraw, so both
     * change together when pcxId is edited.
     */
    @Override
    public String getTelegramHandlerId() {
        return pcxId;
    }

    /**
     * Replaces every runtime map with an empty one, drops all pending orders and registered io
     * devices, and rebuilds the lookups from the controller's entities. Inserts, print orders and
     * aframe orders get no per-station entries here; their handlers create them on first use.
     */
    @Override
    public void onReset() {
        super.onReset();

        // init internal variables
        stations = new HashMap<String, List<PCXBinConveyor>>();
        orders = new HashMap<String, Map<String, PCXBinMoveOrder>>();
        labels = new HashMap<String, Map<String, PCXBinLabelOrder>>();
        inserts = new HashMap<String, Map<String, PCXBinInsertOrder>>();
        printOrdersByStation = new HashMap<String, Map<String, PCXPrintOrder>>();
        aframeOrders = new HashMap<String, Map<String, PCXAFramePileOrder>>();
        orderVerifiers = new HashMap<String, PCXBinScanner>();
        vMaxSlots = new HashMap<>();

        registeredIoDevices = new HashSet<String>();
        // If the lookup yields null, sendTelegram only logs outgoing telegrams and onValidate
        // reports the missing connector.
        connectorPcx = (ConnectorPCX) core.getEntityByClass(ConnectorPCX.class);

        // Must run before the loop below, because populateStationListForConveyor only adds
        // conveyors to station lists that already exist.
        resetStationLists();

        // One pass over the same entities fills the station lists, indexes vmax slots by dispenser
        // and order verifiers by station name.
        for (Entity entity : getEntities()) {
            populateStationListForConveyor(entity);
            // A later slot with the same dispenser value replaces an earlier one in the map.
            if (entity instanceof VMaxSlot) {
                VMaxSlot vmaxSlot = (VMaxSlot) entity;
                vMaxSlots.put(vmaxSlot.getDispenser(), vmaxSlot);
            }
            if(entity instanceof HalfOrderVerifier){
                HalfOrderVerifier hov = (HalfOrderVerifier)entity;
                orderVerifiers.put(hov.getStationName(), hov);
            }
            // HalfOrderVerifier and OrderVerifier share one map keyed by station name; if both
            // exist for the same station, the one met later in the entity list wins.
            if(entity instanceof OrderVerifier){
                OrderVerifier ov = (OrderVerifier)entity;
                orderVerifiers.put(ov.getStationName(), ov);
            }
        }

    }

    /**
     * Adds the controller's conveyors to the existing station lists without recreating them;
     * onStationReset calls it right after resetStationLists has made new empty lists.
     */
    private void populateStationList() {
        for (Entity entity : getEntities()) {
            populateStationListForConveyor(entity);
        }
    }

    /**
     * Conveyors whose station name has no list are skipped silently; lists exist only for station
     * names of conveyors that carry this controller's pcx id.
     */
    private void populateStationListForConveyor(Entity entity) {
        if (entity instanceof PCXBinConveyor) {
            PCXBinConveyor conveyor = (PCXBinConveyor) entity;
            List<PCXBinConveyor> station = stations.get(conveyor.getStationName());
            if (station != null) {
                station.add(conveyor);
            }
        }
    }

    /**
     * Prefers entities explicitly assigned to this controller; only when there are none does it
     * fall back to every PCXBinConveyor with the same pcx id. The fallback appends to the list
     * returned by getEntitiesByController.
     */
    @Override
    public List<Entity> getEntities() {
        // get assigned entities if any
        List<Entity> entities = core.getEntitiesByController(this);
        if (entities.isEmpty()) {
            // if not add entities with same pcx id
            for (PCXBinConveyor conveyor : core.getEntitiesByClass(PCXBinConveyor.class)) {
                if (conveyor.getPcxId().equals(pcxId)) {
                    entities.add(conveyor);
                }
            }
        }
        return entities;
    }

    public void resetStationLists() {
        // figure out station conveyors, sorted by station
        Set<String> stationNames = new TreeSet<String>();

        for (Entity entity : getEntities()) {
            if (entity instanceof PCXBinConveyor) {
                PCXBinConveyor conveyor = (PCXBinConveyor) entity;
                // Assigned conveyors with a different pcx id are filtered out here, so they
                // contribute no station name even when they are explicitly assigned to this
                // controller.
                if (conveyor.getPcxId().equals(pcxId)) {
                    stationNames.add(conveyor.getStationName());
                }
            }
        }

        // set maps
        for (String stationName : stationNames) {
            // Each station gets a fresh conveyor list plus TreeMaps for move and label orders, so
            // orders stay sorted by box id; entries keyed by other station names are left as they
            // are.
            stations.put(stationName, new LinkedList<PCXBinConveyor>());
            orders.put(stationName, new TreeMap<String, PCXBinMoveOrder>());
            labels.put(stationName, new TreeMap<String, PCXBinLabelOrder>());
        }
    }

    /**
     * With resetNotification set, each start clears pending orders and sends a reset action to PCX
     * through onStationReset.
     */
    @Override
    public void onStarted() {
        super.onStarted();

        if (resetNotification) {
            onStationReset();
        }
    }

    /**
     * Drops every pending move, label, insert and print order, rebuilds the station lists and
     * sends a reset Action on the COMMAND connection so PCX can resynchronize. Pile orders in
     * aframeOrders, the vmax slot map, the verifiers and the registered io devices are kept.
     */
    public void onStationReset() {
        // clean up all orders on reset
        orders.clear();
        labels.clear();
        inserts.clear();
        printOrdersByStation.clear();

        // reinitialize all lists
        resetStationLists();

        // re-populate lists
        populateStationList();

        // send reset telegram to synchronize status
        Action action = new Action();
        action.setReset(new ActionReset());

        PCXTelegram actionTelegram = new PCXTelegram();
        actionTelegram.setConnectionId(pcxId);
        actionTelegram.setPcxConnectionType(PCXConnectionType.COMMAND);
        actionTelegram.setPayload(action);

        sendTelegram(this, actionTelegram);
    }

    /**
     * Dispatches on the payload class; the checks are exclusive, so each payload goes to one
     * handler, and a payload matching none is only logged, as are non-PCX telegrams.
     */
    @Override
    public void onTelegram(Telegram telegram) {
        if (telegram instanceof PCXTelegram) {
            PCXTelegram _telegram = (PCXTelegram) telegram;
            Object content = _telegram.getPayload();
            if (content instanceof Action) {
                handleTelegramAction(_telegram, (Action) content);
            } else if (content instanceof Announce) {
                handleTelegramAnnounce(_telegram, (Announce) content);
            } else if (content instanceof Remove) {
                handleTelegramRemove(_telegram, (Remove) content);
            } else if (content instanceof Request) {
                handleTelegramRequest(_telegram, (Request) content);
            } else if (content instanceof Status) {
                handleTelegramStatus(_telegram);
            }else if (content instanceof Lock) {
                handleTelegramPematLock(_telegram);
            }else if (content instanceof Unlock) {
                handleTelegramPematUnlock(_telegram);
            } else if (content instanceof Config){
                handleTelegramPematConfig(_telegram, (Config) content);
            } else {
                core.logError(this, "unable to handle telegram, unknown content: " + telegram);
            }
        } else {
            core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
        }
    }

    /**
     * handle all action telegrams
     */
    public void handleTelegramAction(PCXTelegram telegram, Action content) {
        // Restart and reboot are handled the same way, by a full station reset, and restart wins
        // if both are present. A pemat refill is only looked at when neither is set; any other
        // action is ignored without a log entry.
        if (content.getRestart() != null) {
            core.logInfo(this, "handle restart action: " + telegram);
            onStationReset();
        } else if (content.getReboot() != null) {
            core.logInfo(this, "handle reboot action: " + telegram);
            onStationReset();
        } else if (content.getPemat() != null && content.getPemat().getRefill() != null) {
            core.logInfo(this, "handle refill action: " + telegram);
            handleRefillAction(content);
        }
    }

    /**
     * handle all announce telegrams
     */
    public void handleTelegramAnnounce(PCXTelegram _telegram, Announce content) {
        // Every present section is handled, in this order, so a single announce can carry a
        // station move, a pick, a label, a pile and an insert at once.
        if (content.getStation() != null) {
            handleTelegramAnnounceStation(_telegram, content.getStation());
        }
        if (content.getPtt() != null) {
            handleTelegramAnnouncePtt(_telegram, content.getPtt());
        }
        if (content.getLabeling() != null) {
            handleTelegramAnnounceLabeling(_telegram, content.getLabeling());
        }
        if (content.getPemat() != null) {
            handleTelegramAnnouncePemat(_telegram, content.getPemat());
        }
        if (content.getBb() != null) {
            handleTelegramAnnounceBB(_telegram, content.getBb());
        }
        if (content.getCompare() != null) {
            handleTelegramAnnounceCompare(_telegram);
        }
        if(content.getVerifier() != null) {
            handleTelegramOrderverifier(_telegram, content.getVerifier());
        }
    }

    public void handleTelegramOrderverifier(PCXTelegram telegram, AnnounceOrderverifier announceOrderVerifier) {
        // Looks the verifier up by the announce's from station; an unknown station yields null,
        // neither branch matches and the announce is dropped silently.
        PCXBinScanner entity = orderVerifiers.get(announceOrderVerifier.getFrom());
        if(entity instanceof OrderVerifier){
            OrderVerifier ov = (OrderVerifier)entity;
            ov.onPCXTelegram(announceOrderVerifier);
        }else if(entity instanceof HalfOrderVerifier){
            HalfOrderVerifier ov = (HalfOrderVerifier)entity;
            ov.onTelegram(telegram);
            ov.setOrder(announceOrderVerifier.getOrder());
            // The trigger is issued before the announce type and the order lines are set below.
            super.onTrigger(ov);
            // Later checks overwrite earlier ones: skip beats scan, and a lines section makes the
            // type verifier whatever the flags say. For example flags scan and skip plus lines end
            // as verifier, while flags scan and skip alone end as skip.
            if(announceOrderVerifier.getFlags() != null) {
                if(announceOrderVerifier.getFlags().getScan() != null){
                    ov.setAnnouncetype("scan");
                }
                if(announceOrderVerifier.getFlags().getSkip() != null){
                    ov.setAnnouncetype("skip");
                }
            }
            if(announceOrderVerifier.getLines() != null) {
                // The lines are copied into a new ArrayList before being handed to the verifier.
                ArrayList<AnnounceOrderverifierLinesLine> lines = new ArrayList<>(announceOrderVerifier.getLines().getLines());
                ov.setAnnouncetype("verifier");
                ov.setOrderVerifierLines(lines);
            }
        }

    }

    /**
     * handle all station related telegrams, try to create a matching move order for each
     * bin in the station.
     */
    public void handleTelegramAnnounceStation(PCXTelegram telegram, AnnounceStation station) {
        core.logInfo(this, "handle station announce telegram: " + telegram);

        String box = station.getBox();
        String from = station.getFrom();
        String order = station.getOrder();

        // search across all targets and create move order for highest priority alternative
        // the rest of the target alternatives are copies to the move order, just if the highest
        // priority target conveyor does not exist so that this station can try other alternatives
        List<AnnounceTarget> targetList = station.getTargets();
        // Without targets no move order is created and the announce is dropped without an error
        // log.
        if (targetList != null && !targetList.isEmpty()) {
            // Sorts ascending by prio, so the lowest number becomes the chosen target, and a
            // target without prio compares as smaller than any other. For example prios 3, 1 and
            // null sort to null, 1, 3, and the target without prio is chosen.
            Collections.sort(targetList, (x, y) -> {
                if (x.getPrio() == null) {
                    return -1;
                } else if (y.getPrio() == null) {
                    return 1;
                } else {
                    return x.getPrio().intValue() - y.getPrio().intValue();
                }
            });

            // The remaining attributes are taken from the chosen target only; the box, order and
            // station come from the station element itself.
            AnnounceTarget target = targetList.get(0);
            String to = target.getTo();
            BigInteger prio = target.getPrio();
            String mode = target.getMode();
            BigInteger timeout = target.getTimeout();

            PCXBinMoveOrder moveOrder = new PCXBinMoveOrder();
            // Missing attributes become empty strings, prio and timeout become 0 and mode becomes
            // MODE_OVER; only the box is trimmed, matching the trimmed keys used for preloads.
            moveOrder.setBox(box == null ? "" : box.trim());
            moveOrder.setOrder(order == null ? "" : order);
            moveOrder.setStation(from == null ? "" : from);
            moveOrder.setNode(to == null ? "" : to);
            moveOrder.setPriority(prio == null ? 0 : prio.intValue());
            moveOrder.setMode(mode == null ? PCXBinMoveOrder.MODE_OVER : mode);
            moveOrder.setTimeout(timeout == null ? 0 : timeout.intValue());
            // subList(1, size) is empty when there is a single target, leaving no alternatives.
            moveOrder.getAlternativeTargets().addAll(targetList.subList(1, targetList.size()));

            // Passed as preloadable, so when no matching bin is waiting the order is stored for
            // the bin to meet later.
            handleMoveOrder(moveOrder, true);
        }
    }

    /**
     * handle all ptt/pickup related telegrams
     */
    public void handleTelegramAnnouncePtt(PCXTelegram telegram, AnnouncePtt ptt) {
        AnnounceCommand command = ptt.getCommand();
        AnnounceOrder order = ptt.getOrder();

        // A command takes precedence over a cancel, and a cancel over an order; only the first
        // present part is handled and the others in the same announce are ignored.
        if (command != null) {
            // ignore command
            core.logInfo(this, "ignore ptt announce command: " + telegram);
        } else if (ptt.getCancel() != null) {
            // search all bins with order of this station and mark move as cancel
            core.logInfo(this, "handle ptt cancel telegram: " + telegram);
            handleCancelPickOrder(ptt);
        } else if (order != null) {
            // convert order to internal format
            core.logInfo(this, "handle ptt announce telegram: " + telegram);

            String from = ptt.getFrom();
            String tub = order.getTub();
            BigInteger type = order.getType();

            // An empty operations list selects the move-out branch below instead of building a
            // pick order.
            if (!order.getOperations().isEmpty()) {
                PCXBinPickOrder pickOrder = new PCXBinPickOrder();
                Boolean last = order.isLast();

                // Any invalid operation or op discards the whole announce with a return before
                // handlePickOrder runs, so no partial pick order is ever attached to a bin.
                for (AnnounceOperations operation : order.getOperations()) {
                    String name = operation.getName();
                    BigInteger compartment = operation.getCompartment();
                    BigInteger orderContains = operation.getContains();
                    // extract one order line for each op of the operation

                    if(name == null || name.isEmpty()){
                        core.logError(this,
                                "discard ptt announce telegram, illegal value for attribute 'name' in operations element: " + telegram);
                        return;
                    }
                    if(orderContains == null){
                        core.logError(this,
                                "discard ptt announce telegram, illegal value for attribute 'contains' in operations element: " + telegram);
                        return;
                    }

                    // One order line is built per op, and the operation's compartment and contains
                    // are copied onto each of its lines.
                    for(AnnounceOp op : operation.getOps()){
                        if(op.getName() == null || op.getName().isEmpty()){
                            core.logError(this,
                                    "discard ptt announce telegram, illegal value for attribute 'name' in op element: " + telegram);
                            return;
                        }
                        //TODO refactor pick order to separate picking and pack line
                        PCXBinPickOrderLine line = new PCXBinPickOrderLine();
                        //in case of pack
                        line.setOrderContains(orderContains.intValue());
                        // Op names are matched case-insensitively and picking and pick share one
                        // case; an unknown name logs an error and discards the whole announce.
                        switch(op.getName().toLowerCase()){
                            case "picking":
                            case "pick":{
                                if(op.getNoof() != null) {
                                    line.setNoof(op.getNoof().intValue());
                                }
                                line.setDestTote(op.getDesttote());
                                //TODO Interleaf

                                line.setParallel(operation.getParallel() != null && Boolean.parseBoolean(operation.getParallel()));
                                // A contains of 0 is rejected only for pick ops; pack and count
                                // lines accept it.
                                if(orderContains.intValue() == 0){
                                    core.logError(this,
                                            "discard ptt announce telegram, illegal value for attribute 'contains' in operations element: " + telegram);
                                    return;
                                }
                                break;
                            }
                            case "pack":{
                                // With source true the line count is the operation's contains,
                                // otherwise the op's own contains; both branches read desttype and
                                // destcomp without null checks, so a pack op must carry them.
                                if(Boolean.TRUE.toString().equals(operation.getSource())){
                                    line.setNoof(orderContains.intValue());
                                    line.setDestTote(op.getDesttub());
                                    line.setDestComp(op.getDestcomp().intValue());
                                    line.setDestType(op.getDesttype().intValue());
                                }else{
                                    line.setNoof(op.getContains().intValue());
                                    line.setDestTote(op.getDesttub());
                                    line.setDestType(op.getDesttype().intValue());
                                    line.setDestComp(op.getDestcomp().intValue());
                                }
                                // destContains is the op's contains in both branches, and
                                // packcorrect and source go through parseBoolean, which treats
                                // absent or non-true text as false.
                                line.setDestContains(op.getContains().intValue());
                                line.setPackcorrect(Boolean.parseBoolean(op.getPackcorrect()));
                                line.setSource(Boolean.parseBoolean(operation.getSource()));
                                break;
                            }
                            case "count":{
                                if(op.getNoof() != null){
                                    line.setNoof(op.getNoof().intValue());
                                }
                                line.setDestTote(op.getDesttote());
                                break;
                            }
                            default:{
                                core.logError(this, "unable to create " + op.getName().toLowerCase() + " order line, input data invalid");
                                return;
                            }
                        }
                        // Name, destination node, wms id and compartment are set for every op
                        // kind; a missing compartment becomes 0.
                        line.setName(op.getName());
                        line.setDestNode(op.getDestlocation());
                        line.setWmsid(op.getWmsid());
                        line.setCompartment(compartment == null ? 0 : compartment.intValue());
                        pickOrder.addLine(line);
                    }
                }

                // last defaults to false when the attribute is absent.
                pickOrder.setLast(last != null ? last.booleanValue() : false);
                pickOrder.setStation(from == null ? "" : from);
                pickOrder.setTub(tub == null ? "" : tub);
                pickOrder.setType(type == null ? 0 : type.intValue());

                handlePickOrder(pickOrder);

            } else {
                // no operation, this means the bin is moved out of the station, no
                // additional pick or labeling done
                PCXBinMoveOrder moveOrder = new PCXBinMoveOrder();
                moveOrder.setBox(tub == null ? "" : tub);
                moveOrder.setStation(from == null ? "" : from);
                moveOrder.setNode("");
                moveOrder.setPriority(0);
                // Mode stop with an empty node; the station exit found below, if any, replaces the
                // node.
                moveOrder.setMode("stop");
                moveOrder.setTimeout(0);
                // The exit is the first conveyor of the station that has no outputs or feeds a
                // conveyor outside the station.
                PCXBinConveyor exit = getStationExit(from);

                if (exit != null) {
                    String to = exit.getNodeName();
                    core.logInfo(this, "handle pick order for tub " + tub + " without operations as move out order to " + to + " (station exit)");
                    moveOrder.setNode(to);
                } else {
                    core.logInfo(this, "handle pick order for tub " + tub + " without operations as move out order (empty string used)");
                    moveOrder.setNode("");
                }
                // Not preloadable: if the tub is not waiting at a query or stop place in the
                // station, the order is only logged as an error and dropped.
                handleMoveOrder(moveOrder, false);
            }
        }
    }

    /**
     * Builds a label order from the announce and stores it as a preload keyed by the trimmed box;
     * the label values are passed along as a name-to-value map.
     */
    public void handleTelegramAnnounceLabeling(PCXTelegram telegram, AnnounceLabeling labeling) {
        core.logInfo(this, "handle label announce telegram: " + telegram);

        // get attributes of telegram
        String box = labeling.getBox();
        String from = labeling.getFrom();
        String order = labeling.getOrder();

        String barCode = labeling.getBarcode();
        String layout = labeling.getLayout();

        boolean skip = false;
        // A skip element of any value marks the order as skip; flags without a skip element leave
        // it false.
        if (labeling.getFlags() != null)
            if (labeling.getFlags().getSkip() != null)
                skip = true;

        PCXBinLabelOrder labelOrder = new PCXBinLabelOrder(layout == null ? "" : layout, skip,
                getMapFromLabeling(labeling));
        labelOrder.setBox(box == null ? "" : box.trim());
        labelOrder.setOrder(order == null ? "" : order);
        labelOrder.setStation(from == null ? "" : from);
        labelOrder.setBarcode(barCode == null ? "" : barCode);
        handleLabelOrder(labelOrder);
    }

    /**
     * Later values with the same name overwrite earlier ones, and a null name is kept as the
     * HashMap's null key.
     */
    private HashMap<String, String> getMapFromLabeling(AnnounceLabeling labeling) {
        HashMap<String, String> valuesByName = new HashMap<String, String>();
        for (AnnounceValue announceValue : labeling.getValues()) {
            String name = announceValue.getName();
            String value = announceValue.getValue();
            valuesByName.put(name, value);
        }

        return valuesByName;
    }

    /**
     * The same PCXPrintOrder is stored twice, once in the insert map and once in the print order
     * map, both under the trimmed box of its station. Only the first job's barcode is kept, while
     * the job count and the full job list travel with the order.
     */
    public void handleTelegramAnnounceBB(PCXTelegram telegram, AnnounceBb bb) {
        core.logInfo(this, "handle insert announce telegram: " + telegram);

        String box = bb.getBox();
        String from = bb.getFrom();
        String order = bb.getOrder();

        // getJobs is used without a null check; an empty list gives an empty barcode and zero
        // jobs.
        List<AnnounceJob> jobs = bb.getJobs();
        String barCode = "";
        if (!jobs.isEmpty())
            barCode = jobs.get(0).getBarcode();

        PCXPrintOrder insertOrder = new PCXPrintOrder();
        insertOrder.setBox(box == null ? "" : box.trim());
        insertOrder.setOrder(order == null ? "" : order);
        insertOrder.setStation(from == null ? "" : from);
        insertOrder.setBarcode(barCode == null ? "" : barCode);
        insertOrder.setJobs(jobs.size());
        // handleInsertOrder triggers the station before the announced jobs are set on the order;
        // handlePCXPrintOrder then triggers the station a second time once the jobs are attached.
        handleInsertOrder(insertOrder);
        insertOrder.setAnnouncedJobs(jobs);
        handlePCXPrintOrder(insertOrder);
    }

    /**
     * Builds a pile order, stores it in aframeOrders under station and box, then hands it to one
     * kind of consumer chosen by the flags: the vmax slot of the furthest dispenser, the A-Frames,
     * or the matching PPS modules.
     */
    public void handleTelegramAnnouncePemat(PCXTelegram telegram, AnnouncePemat pemat) {
        core.logInfo(this, "handle pemat announce telegram: " + telegram);

        String box = pemat.getBox();
        // The box is trimmed here so the stored key matches trimmed lookups; addPileOrder itself
        // does not trim.
        if (box == null) {
            box = "";
        } else {
            box = box.trim();
        }
        String from = pemat.getFrom();
        String boxType = pemat.getBoxtype();
        String order = pemat.getOrder();

        List<AnnouncePile> piles = pemat.getPiles();
        PCXAFramePileOrder pileOrder = new PCXAFramePileOrder();
        pileOrder.setBox(box);
        pileOrder.setOrder(order == null ? "" : order);
        pileOrder.setStation(from == null ? "" : from);
        pileOrder.setType(boxType == null ? "" : boxType);
        pileOrder.setPile(piles);

        addPileOrder(pileOrder);

        if (pematToVMax) {
            // In vmax mode an announce with no piles is only logged at debug level and goes to no
            // slot.
            if (pileOrder.getPileNumber() == 0) {
                core.logDebug(this," empty announce for box: " + pileOrder.getBox());
            }else {
                // checkGeneratedPiles also tags the first item of each slot it checks with the
                // target box as it goes.
                boolean ok = checkGeneratedPiles(piles,pileOrder.getBox());
                if(ok) {
                    // Only the vmax slot of the furthest dispenser receives the order; a dispenser
                    // key without a slot entity is logged as an error.
                    String furthestSlot = getFurthestSlot(pileOrder);
                    VMaxSlot vMaxSlot = vMaxSlots.get(furthestSlot);
                    if (vMaxSlot != null) {
                        vMaxSlot.handlePileOrder(pileOrder);
                    }else{
                        core.logError(this, " cannot announce, because vmaxSlot does not exist - check slot: "+furthestSlot);
                    }
                }else{
                    core.logError(this," cannot announce, because not all piles are generated.");
                }
            }
        }

        if (!pematToVMax){

            if (!pematToPps) {
                // A one-element array lets the lambda record a match, since locals captured by a
                // lambda must be effectively final.
                final boolean[] pileHandled = {false};
                // Every PCXAFrame whose station name or virtual station name equals from receives
                // the order, so more than one machine can get the same pile order.
                core.getEntitiesByClass(PCXAFrame.class).forEach(pematMachine -> {
                    //TODO use interface to check entity
                    if (pematMachine.getStationName().equals(from)) {
                        pematMachine.handlePileOrder(pileOrder);
                        pileHandled[0] = true;
                    } else if (pematMachine.getStationNameVirtual() != null && pematMachine.getStationNameVirtual().equals(from)) {
                        pematMachine.handlePileOrder(pileOrder);
                        pileHandled[0] = true;
                    }
                });

                // Only if no PCXAFrame matched is a PCXAFrame2 looked up through its filling
                // points; findAny takes one of possibly several matches, and no match just logs a
                // warning.
                if(!pileHandled[0]) {
                    //TODO reduce nested blocks
                    Optional<PCXAFrame2> optAframe = core.getEntitiesByClass(PCXAFrame2FillingPoint.class)
                            .stream()
                            .filter(fp -> fp.getStationName().equals(from))
                            .map(PCXAFrame2FillingPoint::getAframe)
                            .findAny();

                    if (optAframe.isPresent()) {
                        PCXAFrame2 aframe2 = optAframe.get();
                        aframe2.handlePileOrder(pileOrder);
                    } else {
                        core.logWarn(this, " neither an A-Frame of type " + PCXAFrame.class.getSimpleName() +
                                " nor of type " + PCXAFrame2.class.getSimpleName() + " could be found for A-Frame name " + from);
                    }
                }

                }
                // PPS modules are matched by conveyor id. An empty pile order goes to the first
                // matching module and the method returns; otherwise every matching module whose
                // channels include all dispenser numbers of the order receives it.
                if(pematToPps){
                    for(PPSModule ppsModule : core.getEntitiesByClass(PPSModule.class)){
                        if(ppsModule.getConveyorId().equals(from)){
                            if (pileOrder.getPileNumber() == 0) {
                                core.logDebug(this,"received empty announce handle it in ppsModule: "+ppsModule.getModuleId());
                                ppsModule.handlePileOrder(pileOrder);
                                 return;
                            }
                            core.logDebug(this,"checking ppsModule: "+ppsModule.getModuleId());
                            List<String> configuredChannels = ppsModule.getChannels();
                            List<String> orderChannels = getChannelsOfOrder(pileOrder);
                            if(checkChannels(configuredChannels,orderChannels)){
                                core.logInfo(this,"found ppsModule: "+ppsModule.getModuleId());
                                ppsModule.handlePileOrder(pileOrder);
                            }
                        }
                    }

                }
        }

    }

    /**
     * Gathers the dispenser keys of all piles and sorts them so the last one is the furthest; with
     * no keys at all, get(size - 1) throws IndexOutOfBoundsException, which the caller avoids by
     * checking the pile count first.
     */
    private String getFurthestSlot(PCXAFramePileOrder pileOrder) {
        List<String> slots = new ArrayList<>();
        Map<Integer, Map<String, BigInteger>> totalPiles = pileOrder.getTotalPiles();
        for (Integer pileNumber : totalPiles.keySet()) {
            Map<String, BigInteger> pile = totalPiles.get(pileNumber);
            slots.addAll(pile.keySet());
        }
        Collections.sort(slots, Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        // The slot keys are sorted by length first and then as text, so numeric slots keep their
        // numeric order. For example, for slots "9" and "10" the furthest slot is "10".
        String furthestSlot = slots.get(slots.size()-1);
        core.logDebug(this,"Starting with slot:"+furthestSlot);

        return furthestSlot;
    }

    /**
     * Dispenser numbers without a vmax slot are skipped rather than treated as missing, so an
     * order whose dispensers have no slots passes. The first slot holding no item stops the check
     * with false.
     */
    private boolean checkGeneratedPiles(List<AnnouncePile> piles, String box) {
        for(AnnouncePile pile : piles){
            List<AnnounceDispenser> dispensers = pile.getDispensers();
            for(AnnounceDispenser dispenser:dispensers){
                String slotNumber = dispenser.getNumber();
                VMaxSlot vMaxSlot = vMaxSlots.get(slotNumber);
                if(vMaxSlot != null){
                    if(!vMaxSlot.hasItem()){
                        core.logDebug(this," vmaxConveyor with slot: "+vMaxSlot.getDispenser()+" has no item.");
                        return false;
                    }
                    // The first item of a slot is cast to PileItem, so vmax slots are expected to
                    // hold pile items only.
                    PileItem item = (PileItem) vMaxSlot.getItems().get(0);
                    item.setTargetbox(box);
                }
            }
        }
        return true;
    }

    /**
     * Flattens the dispenser keys of all piles, so a dispenser used by several piles appears once
     * per pile; checkChannels is not affected by such repeats.
     */
    private List<String> getChannelsOfOrder(PCXAFramePileOrder pileOrder) {
        List<String> rvList = new ArrayList<>();
        Map<Integer, Map<String, BigInteger>> totalPiles = pileOrder.getTotalPiles();
        for(Integer pileNumber:totalPiles.keySet()){
            Map<String, BigInteger> dispenserOrders = totalPiles.get(pileNumber);
            for(String dispenserNumber:dispenserOrders.keySet()){
                    core.logInfo(this,"adding DispenserNumber: "+dispenserNumber+ " from order: "+pileOrder.getOrder());
                    rvList.add(dispenserNumber);
            }
        }
        return rvList;
    }

    /**
     * True when every order channel is configured on the module, ignoring order and repeats; an
     * empty order list passes any module.
     */
    private boolean checkChannels(List<String> channelsOfModule, List<String> channelsOfOrder) {

        return  channelsOfModule.containsAll(channelsOfOrder);
    }

    /**
     * Compare announces are only logged; no order is created.
     */
    public void handleTelegramAnnounceCompare(PCXTelegram telegram) {
        core.logInfo(this, "handle compare announce telegram: " + telegram);
    }

    /**
     * Removes only a preloaded move order for the trimmed box at the from station; label, insert,
     * print and pile orders for the same box stay stored. The remove must carry a station element.
     */
    public void handleTelegramRemove(PCXTelegram telegram, Remove remove) {
        core.logInfo(this, "handle remove telegram: " + telegram);
        String box = remove.getStation().getBox();
        if (box != null) {
            box = box.trim();
        }
        String from = remove.getStation().getFrom();
        Map<String, PCXBinMoveOrder> orderList = orders.get(from);
        if (orderList != null && orderList.containsKey(box)) {
            core.logInfo(this, "move orders for bin " + box + " removed");
            orderList.remove(box);
        }
    }

    /**
     * A request can carry listen-io and status parts at once: listen-io is answered first with two
     * STATUS telegrams, a Response and then an IoChange with current levels, and the status part
     * is then answered through handleStatusRequest.
     */
    public void handleTelegramRequest(PCXTelegram telegram, Request content) {
        core.logInfo(this, "handle request telegram: " + telegram);

        // check for listen io requests
        if (content.getListenIo() != null) {
            // locate all possible inputs
            Map<String, PCXBinDevice> devices = new HashMap<String, PCXBinDevice>();
            // Scans all entities of the simulation, not only this controller's, for conveyors with
            // the telegram's connection id and indexes their devices by device name; a later
            // device with the same name replaces an earlier one.
            for (Entity entity : core.getEntities()) {
                if (entity instanceof PCXBinConveyor) {
                    PCXBinConveyor conveyor = (PCXBinConveyor) entity;
                    if (conveyor.getPcxId().equals(telegram.getConnectionId())) {
                        for (PCXBinDevice device : conveyor.getDevices()) {
                            devices.put(device.getDevice(), device);
                        }
                    }
                }
            }

            // check input addresses
            ResponseListenIo responseListenTo = new ResponseListenIo();
            IoChange ioChange = new IoChange();

            // Each input gets its own accepted or rejected entry in the response, in request
            // order.
            for (RequestInput input : content.getListenIo().getInputs()) {
                String deviceName = input.getDevice();
                // inputs without a device name are skipped
                if (!deviceName.isEmpty()) {
                    // check if address is valid
                    ResponseInput responseInput = new ResponseInput();
                    responseInput.setDevice(deviceName);

                    PCXBinDevice device = devices.get(deviceName);
                    // Accepted devices are added to registeredIoDevices, where they stay until
                    // onReset; onStationReset does not clear them, and a repeated request for the
                    // same name adds nothing new.
                    if (device != null) {
                        // register device if OK
                        registeredIoDevices.add(deviceName);

                        // add status response for input of accepted
                        responseInput.setState(ResponseState.OK);

                        IoChangeInput iochangeInput = new IoChangeInput();
                        iochangeInput.setDevice(deviceName);
                        // A current state of 1 reports HIGH, any other value LOW.
                        if (device.getCurrentState() == 1) {
                            iochangeInput.setCurState(IoChangeCurState.HIGH);
                        } else {
                            iochangeInput.setCurState(IoChangeCurState.LOW);
                        }
                        ioChange.getInputs().add(iochangeInput);
                    } else {
                        // add status response for input of rejected
                        responseInput.setState(ResponseState.REJECTED);
                        responseInput.setError(ResponseError.INVALID);
                    }
                    // Rejected inputs appear only in the response, accepted ones both in the
                    // response and in the IoChange.
                    responseListenTo.getInputs().add(responseInput);
                }
            }

            // make a linked response
            Response response = new Response();
            response.setListenIo(responseListenTo);

            // and send it to the station controller
            PCXTelegram responseTelegram = new PCXTelegram();
            responseTelegram.setConnectionId(telegram.getConnectionId());
            responseTelegram.setPcxConnectionType(PCXConnectionType.STATUS);
            responseTelegram.setPayload(response);
            // The Response is sent before the IoChange, so PCX receives the acceptance before the
            // current input levels.
            sendTelegram(this, responseTelegram);

            // create current io change payload
            PCXTelegram iochangeTelegram = new PCXTelegram();
            iochangeTelegram.setConnectionId(telegram.getConnectionId());
            iochangeTelegram.setPcxConnectionType(PCXConnectionType.STATUS);
            iochangeTelegram.setPayload(ioChange);
            sendTelegram(this, iochangeTelegram);
        }

        // A status part is answered even when no listen-io part was present.
        if (content.getStatus() != null) {
            handleTelegramStatus(telegram);
        }
    }

    /**
     * Echoes the dispensers of the unlock, with number and key, into an Unlocked reply on the
     * COMMAND connection; the method itself changes no dispenser or A-Frame state.
     */
    public void handleTelegramPematUnlock(PCXTelegram _telegram){
        core.logInfo(this,"received a pemat unlock");

        Unlock unlock = (Unlock)  _telegram.getPayload();
        List<ResponseDispenser> dispensers = unlock.getPemat().getDispensers();

        Unlocked unlocked = new Unlocked();
        ResponsePemat responsePemat = new ResponsePemat();
        responsePemat.setFrom(unlock.getPemat().getFrom());

        for (ResponseDispenser dispenser: dispensers ) {
            ResponseDispenser responseDispenser = new ResponseDispenser();
            responseDispenser.setNumber(dispenser.getNumber());
            responseDispenser.setKey(dispenser.getKey());
            responsePemat.getDispensers().add(responseDispenser);
        }
        unlocked.setPemat(responsePemat);


        PCXTelegram response = new PCXTelegram();
        response.setConnectionId(_telegram.getConnectionId());
        response.setPcxConnectionType(PCXConnectionType.COMMAND);
        response.setPayload(unlocked);

        sendTelegram(this, response);

    }

    /**
     * Replies with Locked listing the dispenser numbers only; unlike the unlock reply no key is
     * copied, and no dispenser state is changed.
     */
    public void handleTelegramPematLock(PCXTelegram _telegram){
        core.logInfo(this,"received a pemat lock");

        Lock lock = (Lock)  _telegram.getPayload();
        List<AnnounceDispenser> dispensers = lock.getPemat().getDispensers();

        Locked locked = new Locked();
        ResponsePemat responsePemat = new ResponsePemat();
        responsePemat.setFrom(lock.getPemat().getFrom());

        for (AnnounceDispenser dispenser: dispensers ) {
            ResponseDispenser responseDispenser = new ResponseDispenser();
            responseDispenser.setNumber(dispenser.getNumber());
            responsePemat.getDispensers().add(responseDispenser);
        }
        locked.setPemat(responsePemat);


        PCXTelegram response = new PCXTelegram();
        response.setConnectionId(_telegram.getConnectionId());
        response.setPcxConnectionType(PCXConnectionType.COMMAND);
        response.setPayload(locked);

        sendTelegram(this, response);
    }

    /**
     * Plain status telegrams and the status part of requests both end in handleStatusRequest for
     * the telegram's connection id.
     */
    public void handleTelegramStatus(PCXTelegram telegram) {
        String connectionId = telegram.getConnectionId();
        handleStatusRequest(connectionId);
    }

    /**
     * A sync request takes precedence over init; both Boolean flags are null-checked because they
     * may be absent. A config without a pemat section, or with neither flag true, is ignored.
     */
    private void handleTelegramPematConfig(PCXTelegram _telegram, Config config) {
        ConfigPemat configPemat = config.getPemat();
        if(configPemat == null) {
            return;
        }
        if(configPemat.isSyncRequest() != null && configPemat.isSyncRequest()) {
            handlePematSyncRequest(_telegram.getConnectionId(), configPemat);
        } else if (configPemat.isInit() != null && configPemat.isInit()) {
            handlePematInitRequest(configPemat);
        }
    }

    /**
     * Answers a sync request with one complete Config listing two dispensers per channel of the
     * A-Frame, each with random speed, deceleration and length. Addresses count up from the
     * first-side start address across all modules, and each right-hand dispenser gets the left
     * address plus 10000. For example start 100 with modules of 2 and 1 channels yields 100/10100,
     * 101/10101 and 102/10102.
     */
    private void handlePematSyncRequest(String connectionId, ConfigPemat configPemat) {
        PCXAFrame2 aframe = getAframeById(configPemat.getFrom());
        // An unknown A-Frame is logged by getAframeById and no reply is sent.
        if (aframe == null) {
            return;
        }

        PCXAFrame2ChannelConfig channelConfig = aframe.getConfig();
        int hwAddressStartVal = channelConfig.getChannelStartAddressFirstSide();
        List<ConfigDispenser> configDispenserList = new ArrayList<>();
        // Determine values for speed, decelerate and length
        if (rand == null) {
            rand = new Random();
        }
        // The bounds go to Random.ints, whose upper bound is exclusive: speed ranges from 0 to 50,
        // deceleration from 0 to 100 and length from 50 to 299.
        int speedMin=0;
        int speedMax=51;
        int decelMin=0;
        int decelMax=101;
        int lengthMin=50;
        int lengthMax=300;
        // The module count comes from the channel config and the channel count per module from the
        // A-Frame; the address counter keeps running across module boundaries.
        for (int i = 0; i < channelConfig.getNumberOfModules(); i++) {
            int dispenserPerModule = aframe.getNumberOfChannelsInModule(i);
            for (int j = 0; j < dispenserPerModule; j++) {

                ConfigDispenser configDispenserLeft = new ConfigDispenser();
                configDispenserLeft.setNumber(String.valueOf(hwAddressStartVal));
                setConfigDispenserRandomValues(configDispenserLeft, rand, speedMin, speedMax, decelMin, decelMax, lengthMin, lengthMax);

                ConfigDispenser configDispenserRight = new ConfigDispenser();
                configDispenserRight.setNumber(String.valueOf(hwAddressStartVal+10000));
                setConfigDispenserRandomValues(configDispenserRight, rand, speedMin, speedMax, decelMin, decelMax, lengthMin, lengthMax);

                configDispenserList.add(configDispenserLeft);
                configDispenserList.add(configDispenserRight);

                hwAddressStartVal++;
            }
        }

        // Send config all telegram with random values
        Config finishedConfig = new Config();
        ConfigPemat finishedConfigPemat = new ConfigPemat();
        finishedConfigPemat.setFrom(configPemat.getFrom());
        // sync and complete are both set, so the whole dispenser list travels in this single
        // telegram.
        finishedConfigPemat.setSync(true);
        finishedConfigPemat.setComplete(true);
        finishedConfigPemat.getDispenser().addAll(configDispenserList);
        finishedConfig.setPemat(finishedConfigPemat);

        PCXTelegram response = new PCXTelegram();
        response.setConnectionId(connectionId);
        response.setPcxConnectionType(PCXConnectionType.COMMAND);
        response.setPayload(finishedConfig);

        sendTelegram(this, response);
    }

    /**
     * Draws each value from its own fresh stream via ints(min, max).findFirst(), so every
     * dispenser gets independent draws in [min, max) from the shared generator.
     */
    private void setConfigDispenserRandomValues(ConfigDispenser configDispenser, Random rand, int speedMin, int speedMax,
                                                int decelMin, int decelMax, int lengthMin, int lengthMax) {
        BigDecimal speed = BigDecimal.valueOf(rand.ints(speedMin,speedMax).findFirst().getAsInt());
        BigInteger decel = BigInteger.valueOf(rand.ints(decelMin,decelMax).findFirst().getAsInt());
        BigInteger length = BigInteger.valueOf(rand.ints(lengthMin,lengthMax).findFirst().getAsInt());
        configDispenser.setSpeed(speed);
        configDispenser.setDecel(decel);
        configDispenser.setLength(length);
    }

    /**
     * Init requests are only logged; no reply is sent.
     */
    private void handlePematInitRequest(ConfigPemat configPemat) {
        core.logInfo(this, "received parameter message from " + configPemat.getFrom());
    }

    /**
     * Builds a Status for the connection with the pemat status of every PCXAFrame2, a fixed
     * version string and one station entry per station of this controller, then sends it on the
     * STATUS connection.
     */
    public void handleStatusRequest(String connectionId) {
        core.logInfo(this, "handle status request for connection id " + connectionId);

        //TODO refactor populate messages
        Map<String, List<PCXBinConveyor>> map = getStations();

        // initialize status object, just add dummy data
        Status status = new Status();
        // Pemat status is collected from all PCXAFrame2 entities of the simulation, not only those
        // linked to this controller.
        status.setPemats(createStatusPemats());

        status.setName(connectionId);
        // The uptime field is filled with the current time of day in HH:mm:ss, not with a running
        // duration.
        status.setUptime(new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
        status.setVersion("1.2.3");

        // create station status objects for each station
        StatusStations _stations = new StatusStations();

        // Stations come from the live stations map, so the report reflects the lists built at the
        // last reset.
        for (Map.Entry<String, List<PCXBinConveyor>> entry : map.entrySet()) {
            // get station name
            String stationName = entry.getKey();

            // fill station status information with data
            StatusStation station = new StatusStation();
            // Estop, status, test and info are fixed values, not read from the conveyors.
            station.setName(stationName);
            station.setEstop(false);
            station.setStatus("ACTIVE");
            station.setTest("false");
            station.setInfo("myInfo");

            // add a station status object to station
            StatusLumps lumps = new StatusLumps();

            // Conveyors with a null or empty pcx id are skipped and contribute no lump.
            for (PCXBinConveyor conveyor : entry.getValue()) {
                // add conveyor to station lumps if registered with controller
                if (conveyor.getPcxId() == null || conveyor.getPcxId().isEmpty())
                    continue;

                // add add lump to list of lumps
                StatusLump lump = new StatusLump();
                lump.setName(conveyor.nodeName);
                // The state is chosen in priority order: error, then arriving, leaving, holding an
                // item, else idle. For example a conveyor with an item that is also in output
                // transfer reports LEAVES.
                lump.setError(conveyor.isError());

                // set state, act, move, idle, error
                if (conveyor.isError()) {
                    lump.setState("ERROR");
                } else if (conveyor.inInputTransfer()) {
                    lump.setState("ARRIVE");
                } else if (conveyor.inOutputTransfer()) {
                    lump.setState("LEAVES");
                } else if (conveyor.hasItem()) {
                    lump.setState("ACTION");
                } else {
                    lump.setState("IDLE");
                }

                lumps.getLumps().add(lump);
                // The loop stops after the first conveyor that passed the pcx id check, so each
                // station reports at most one lump.
                break;

            }
            station.setLumps(lumps);
            _stations.getStations().add(station);
        }

        // add stations to status object
        status.setStations(_stations);
        // TODO get status for io devices?

        // send

        PCXTelegram _telegram = new PCXTelegram();
        _telegram.setConnectionId(connectionId);
        _telegram.setPcxConnectionType(PCXConnectionType.STATUS);
        _telegram.setPayload(status);
        sendTelegram(this, _telegram);
    }

    /**
     * One StatusPemat per PCXAFrame2 in the simulation. Each registered range goes into the error,
     * empty or halfempty list according to its status message, and other messages are dropped;
     * each list is created only when its first range appears.
     */
    private StatusPemats createStatusPemats() {
        StatusPemats statusPemats = new StatusPemats();
        for (PCXAFrame2 aframe : core.getEntitiesByClass(PCXAFrame2.class)) {
            StatusPemat statusPemat = new StatusPemat();
            statusPemat.setName(aframe.getId());

            Map<Integer, PCXAFrameRangeStatus> registeredChannelStatusMap = aframe.getRegisteredChannelStatusMap();
            for (Map.Entry<Integer, PCXAFrameRangeStatus> entry : registeredChannelStatusMap.entrySet()) {
                PCXAFrameRangeStatus rangeStatus = entry.getValue();

                PCXAFrame2ChannelStatusMessages statusMessage = rangeStatus.getStatusMessage();
                    StatusDispenserBlock dispenserBlock = new StatusDispenserBlock();

                    int statusFrom = rangeStatus.getMin();
                    int statusTo = rangeStatus.getMax();
                    // A single-channel range is sent as number, a wider one as from and to; for
                    // example min 5 and max 5 give number 5, while min 5 and max 8 give from 5 to
                    // 8.
                    if (statusFrom == statusTo) {
                        dispenserBlock.setNumber(String.valueOf(statusFrom));
                    } else {
                        dispenserBlock.setFrom(String.valueOf(statusFrom));
                        dispenserBlock.setTo(String.valueOf(statusTo));
                    }
                    switch(statusMessage){
                        case DEFECTIVE:  {
                            com.dalmelix.simulation.telegrams.pcx.content.Error defactive = statusPemat.getError();
                            if (defactive == null){
                                defactive = new com.dalmelix.simulation.telegrams.pcx.content.Error();
                                statusPemat.setError(defactive);
                            }
                            defactive.getDispenser().add(dispenserBlock);
                        } break;

                        case EMPTY: {
                            Empty empty = statusPemat.getEmpty();
                            if (empty == null){
                                empty = new Empty();
                                statusPemat.setEmpty(empty);
                            }
                            empty.getDispenser().add(dispenserBlock);
                        } break;

                        case HALFEMPTY: {
                            Halfempty halfEmpty = statusPemat.getHalfempty();
                            if (halfEmpty == null){
                                halfEmpty = new Halfempty();
                                statusPemat.setHalfempty(halfEmpty);
                            }
                            halfEmpty.getDispenser().add(dispenserBlock);
                        } break;
                        default:break;
                    }

            }

            statusPemats.getPemat().add(statusPemat);
        }




        return statusPemats;
    }

    private void handleRefillAction(Action content) {
        String pematFrom = content.getPemat().getFrom();

        // Takes the first PCXAFrame2 whose id equals the pemat's from; an unknown id is logged and
        // the whole refill is skipped.
        List<PCXAFrame2> aframeList = core.getEntitiesByClass(PCXAFrame2.class).stream()
                .filter(aframe -> aframe.getId().equals(pematFrom))
                .collect(Collectors.toList());

        if (aframeList.isEmpty()) {
            core.logError(this, "Aframe " + pematFrom + ",for refill action, could not be found");
            return;
        }

        PCXAFrame2 aframe = aframeList.get(0);

        ActionRefill actionRefill = content.getPemat().getRefill();
        for(DispenserRefill dispenserRefill : actionRefill.getDispenser()) {
            // parseInt throws NumberFormatException for a non-numeric dispenser number; unknown
            // hardware addresses are skipped by the null check below.
            int hwAdr = Integer.parseInt(dispenserRefill.getNumber());
            PCXAFrame2DispenserModule dispenser = aframe.getDispenserWithHwAdr(hwAdr);
            if(dispenser == null) {
                continue;
            }

            // An inactive entry removes the channel from the refill color map; an active one sets
            // its refill color.
            if(!dispenserRefill.isActive()) {
                dispenser.removeChannelFromRefillColor(hwAdr);
            } else {
                Color refillColor = null;
                Short r = dispenserRefill.getR();
                Short g = dispenserRefill.getG();
                Short b = dispenserRefill.getB();
                // A color is built only when all three components are present, otherwise null is
                // passed as the refill color; each must lie between 0 and 255 or the Color
                // constructor throws IllegalArgumentException.
                if(r != null && g != null && b != null) {
                    refillColor = new Color(r,g,b);
                }
                dispenser.addRefillColorForChannel(hwAdr, refillColor);
            }
        }

    }

    /**
     * Returns the first PCXAFrame2 with the given id, or null after logging; every call scans all
     * PCXAFrame2 entities again.
     */
    private PCXAFrame2 getAframeById(String aframeId) {
        List<PCXAFrame2> aframeList = core.getEntitiesByClass(PCXAFrame2.class).stream()
                .filter(aframe -> aframe.getId().equals(aframeId))
                .collect(Collectors.toList());

        if (aframeList.isEmpty()) {
            core.logError(this, "Aframe " + aframeId + ", for request, could not be found");
            return null;
        }

        return aframeList.get(0);
    }

    /**
     * Attaches the order to the first bin at a station query, tub query or tub stop place of its
     * station whose box matches, or else stores it under the trimmed box when preloadable. Only
     * stations set up by resetStationLists have both a move order map and a conveyor list, so
     * other stations are rejected.
     */
    public void handleMoveOrder(PCXBinMoveOrder order, boolean preloadable) {
        Map<String, PCXBinMoveOrder> orderList = orders.get(order.getStation());
        List<PCXBinConveyor> stationList = stations.get(order.getStation());

        if (orderList == null || stationList == null) {
            // error, station not found
            core.logError(this, "unable to handle move order, station " + order.getStation() + " not found: " + order);
        } else {
            // try to assign the order to a bin at a query or stop place in the station
            for (PCXBinConveyor conveyor : stationList) {
                if (conveyor.isStationQuery() || conveyor.isTubQuery() || conveyor.isTubStop()) {
                    // assign order to bin, trigger next transfer transaction for service
                    // point
                    Bin bin = (Bin) conveyor.getFirstItem();

                    // Only the first item on each conveyor is compared with the order's box.
                    if (bin != null && bin.is(order.getBox())) {
                        core.logInfo(this, "move order received and attached to bin " + bin + " at conveyor " + conveyor + ": " + order);
                        // Attaching a move order clears any pick order and the unknown and noread
                        // tags; lastNode and orderNumber record where the bin was announced and
                        // for which order.
                        bin.setPcxMoveOrder(order);
                        bin.setPcxPickOrder(null);
                        bin.setBooleanTag("unknown", false);
                        bin.setBooleanTag("noread", false);
                        bin.setStringTag("lastNode", conveyor.getNodeName());
                        bin.setAnnounced(true);
                        bin.setStringTag("orderNumber", order.getOrder());
                        conveyor.setPicking(false);
                        conveyor.triggerEntity();
                        conveyor.triggerOutputs();
                        conveyor.triggerObservers();
                        // Stops at the first matching bin, so a second conveyor holding the same
                        // box is not looked at.
                        return;
                    }
                }
            }

            // no bin found to trigger, save order as preload for later observation
            // assume that the TUB number is the same as the BOX number, which is
            // used as keys to access preloaded orders in the order list.
            if (preloadable) {
                // The key is trimmed here, so getMoveOrder and the string form of deleteMoveOrder
                // must be given trimmed boxes; a later order for the same box replaces the stored
                // one.
                orderList.put(order.getBox().trim(), order);
                core.logInfo(this, "move order saved as preload: " + order);
            } else {
                core.logError(this, "unable save move order as preload, order is not preloadable: " + order);
            }
        }
    }

    /**
     * Finds the cancel's tub as first item on a conveyor of the station. If the bin has a pick
     * order, the order is marked aborted, completed at the conveyor with one abort exception for
     * the tub, and the query timeouts are restarted; without a pick order the cancel is rejected.
     */
    public void handleCancelPickOrder(AnnouncePtt order) {
        List<PCXBinConveyor> stationList = stations.get(order.getFrom());

        if (stationList == null) {
            // error, station not found
            core.logError(this, "unable to handle cancel pick order, station " + order.getFrom() + " not found: " + order);
        } else {
            // search the bin of the cancel order in the station
            for (PCXBinConveyor conveyor : stationList) {
                Bin bin = (Bin) conveyor.getFirstItem();
                if (bin != null && bin.is(order.getCancel().getTub())) {
                    if (bin.getPcxPickOrder() != null) {
                        core.logInfo(this, "cancel pick order received for bin " + bin + " at conveyor " + conveyor + ": " + bin.getPcxPickOrder());
                        bin.getPcxPickOrder().setAbort(true);

                        ResponseException exception = new ResponseException();
                        ResponseFlags errorFlags = new ResponseFlags();
                        errorFlags.setAbort(Boolean.toString(true));

                        exception.setIdfyer(order.getCancel().getTub());
                        exception.setObject("tub");
                        exception.setFlags(errorFlags);

                        // The same order object is passed, so the abort flag set above is visible
                        // to the completion; the exception list holds a single element.
                        conveyor.handlePickCompletion(bin, null, Collections.singletonList(exception), bin.getPcxPickOrder());

                        // reactivate timeout
                        if (conveyor.isStationQuery()) {
                            conveyor.startStationQueryTimeout(bin);
                        }
                        // Both timeouts restart when a conveyor is both a station query and a tub
                        // query place.
                        if (conveyor.isTubQuery()) {
                            conveyor.startTubQueryTimeout(bin);
                        }
                    } else {
                        // reject cancel order
                        core.logError(this, "cancel pick order rejected, bin " + bin + " at conveyor " + conveyor + " does not have a pick order: " + order);
                    }
                    // Any matching bin ends the search, whether the cancel was applied or
                    // rejected.
                    return;
                }
            }

            // no bin found for cancel order
            core.logError(this, "cancel pick order received, but bin " + order.getCancel().getTub() + " not found in station " + order.getFrom() + ": " + order);
        }

    }

    /**
     * Only a bin at a tub query place without a pick order accepts the order, and the first
     * conveyor holding the tub decides the outcome. Pick orders are never preloaded: if the tub is
     * not in the station the order is logged and dropped.
     */
    public void handlePickOrder(PCXBinPickOrder order) {
        List<PCXBinConveyor> stationList = stations.get(order.getStation());

        if (stationList == null) {
            // error, station not found
            core.logError(this, "unable to handle pick order, station " + order.getStation() + " not found: " + order);
        } else {
            // try to assign the order to a bin in the station
            for (PCXBinConveyor conveyor : stationList) {
                Bin bin = (Bin) conveyor.getFirstItem();
                if (bin != null && bin.is(order.getTub())) {
                    if (!conveyor.isTubQuery()) {
                        // reject pick order, due to invalid station configuration
                        core.logError(this, "pick order rejected, bin " + bin + " at conveyor " + conveyor + " , but conveyor is not a tub query place: " + order);
                    } else if (bin.getPcxPickOrder() == null) {
                        core.logInfo(this, "pick order received and attached to bin " + bin + " at conveyor " + conveyor + ": " + order);
                        // add order to bin
                        bin.setPcxPickOrder(order);
                        bin.setStringTag("lastNode", conveyor.getNodeName());
                        // Unlike a move order, only the conveyor entity is triggered, not its
                        // outputs or observers.
                        bin.setAnnounced(true);

                        // trigger service point immediately
                        conveyor.triggerEntity();
                    } else {
                        // reject pick order, bin already has a pick order attached
                        core.logError(this, "pick order rejected, bin " + bin + " at conveyor " + conveyor + " has already a pick order: " + order);
                    }
                    return;
                }
            }

            // no bin found for pick order
            core.logError(this, "pick order received, but bin " + order.getTub() + " not found in station " + order.getStation() + ": " + order);
        }
    }

    /**
     * Label orders are always stored, never attached directly; a missing station map is created,
     * so unlike move orders any station name is accepted here. A new order for the same trimmed
     * box replaces the old one.
     */
    public void handleLabelOrder(PCXBinLabelOrder order) {
        Map<String, PCXBinLabelOrder> orderList = labels.get(order.getStation());
        if (orderList == null) {
            Map<String, PCXBinLabelOrder> map = new TreeMap<String, PCXBinLabelOrder>();
            map.put(order.getBox().trim(), order);
            labels.put(order.getStation(), map);
        } else {
            orderList.put(order.getBox().trim(), order);
        }
        // Triggers every conveyor of the station after storing; a station without a conveyor list
        // triggers nothing.
        triggerStation(order.getStation());
        core.logInfo(this, "label order received and saved as preload: " + order);
    }

    /**
     * Same storage rule as label orders, for the insert map: create the station map if needed,
     * store under the trimmed box, replace any earlier order, then trigger the station.
     */
    public void handleInsertOrder(PCXBinInsertOrder order) {
        Map<String, PCXBinInsertOrder> orderList = inserts.get(order.getStation());
        if (orderList == null) {
            Map<String, PCXBinInsertOrder> map = new TreeMap<String, PCXBinInsertOrder>();
            map.put(order.getBox().trim(), order);
            inserts.put(order.getStation(), map);
        } else {
            orderList.put(order.getBox().trim(), order);
        }
        triggerStation(order.getStation());
        core.logInfo(this, "insert order received and saved as preload: " + order);
    }

    /**
     * Same storage rule for print orders; called right after handleInsertOrder for the same
     * object, so the station is triggered twice per insert announce.
     */
    public void handlePCXPrintOrder(PCXPrintOrder order) {
        Map<String, PCXPrintOrder> orderList = printOrdersByStation.get(order.getStation());
        if (orderList == null) {
            Map<String, PCXPrintOrder> map = new TreeMap<String, PCXPrintOrder>();
            map.put(order.getBox().trim(), order);
            printOrdersByStation.put(order.getStation(), map);
        } else {
            orderList.put(order.getBox().trim(), order);
        }
        triggerStation(order.getStation());
        core.logInfo(this, "PCX print order received and saved as preload: " + order);
    }

    /**
     * Plain lookup that leaves the order stored; the box must be trimmed to match stored keys, and
     * an unknown station or box gives null.
     */
    public PCXBinMoveOrder getMoveOrder(String station, String box) {
        Map<String, PCXBinMoveOrder> orderList = orders.get(station);
        if (orderList != null) {
            return orderList.get(box);
        }
        return null;
    }

    /**
     * Same lookup rule as for move orders: pass the trimmed box; null for an unknown station or
     * box.
     */
    public PCXBinLabelOrder getLabelingOrder(String station, String box) {
        Map<String, PCXBinLabelOrder> orderList = labels.get(station);
        if (orderList != null) {
            return orderList.get(box);
        }
        return null;
    }

    /**
     * Renames the key and the order's box in every station map holding oldId, so a bin whose id
     * changes still finds its preloaded move order. Only move orders are rekeyed; an order already
     * stored under newId is replaced.
     */
    public void updateBinIdForMoveOrders(String oldId, String newId) {
        for (Map<String, PCXBinMoveOrder> orderMap : orders.values()) {
            PCXBinMoveOrder pcxBinMoveOrder = orderMap.remove(oldId);

            if (pcxBinMoveOrder == null) {
                continue;
            }

            pcxBinMoveOrder.setBox(newId);
            orderMap.put(newId, pcxBinMoveOrder);
        }
    }

    /**
     * Returns the stored entry, which for insert announces is the PCXPrintOrder also held in the
     * print order map.
     */
    public PCXBinInsertOrder getPCXBinInsertOrder(String station, String box) {
        Map<String, PCXBinInsertOrder> orderList = inserts.get(station);
        if (orderList != null) {
            return orderList.get(box);
        }
        return null;
    }

    public PCXPrintOrder getPCXPrintOrder(String station, String box) {
        Map<String, PCXPrintOrder> orderList = printOrdersByStation.get(station);
        if (orderList != null) {
            return orderList.get(box);
        }
        return null;
    }

    /**
     * Trims the box before deleting, matching how handleMoveOrder stores preloads.
     */
    public void deleteMoveOrder(PCXBinMoveOrder order) {
        deleteMoveOrder(order.getStation(), order.getBox().trim());
    }

    /**
     * This form does not trim, so the exact stored key is needed; an unknown station or box leaves
     * the maps unchanged.
     */
    public void deleteMoveOrder(String station, String box) {
        Map<String, PCXBinMoveOrder> orderList = orders.get(station);
        if (orderList != null) {
            orderList.remove(box);
        }
    }

    public void deleteLabelingOrder(String station, String box) {
        Map<String, PCXBinLabelOrder> orderList = labels.get(station);
        if (orderList != null) {
            orderList.remove(box);
        }
    }

    public void deletePCXBinInsertOrder(String station, String box) {
        Map<String, PCXBinInsertOrder> orderList = inserts.get(station);
        if (orderList != null) {
            orderList.remove(box);
        }
    }

    public void deletePCXPrintOrder(String station, String box) {
        Map<String, PCXPrintOrder> orderList = printOrdersByStation.get(station);
        if (orderList != null) {
            orderList.remove(box);
        }
    }

    /**
     * Used after storing label, insert and print orders; an unknown station is ignored.
     */
    public void triggerStation(String station) {
        List<PCXBinConveyor> conveyors = stations.get(station);
        if (conveyors != null) {
            for (PCXBinConveyor conveyor : conveyors) {
                conveyor.triggerEntity();
            }
        }
    }

    /**
     * True when at least one conveyor of the station is a tub query place; an unknown station
     * yields false.
     */
    public boolean isPttStation(String stationName) {
        List<PCXBinConveyor> conveyors = stations.get(stationName);
        if (conveyors != null) {
            for (PCXBinConveyor conveyor : conveyors) {
                if (conveyor.isTubQuery()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first conveyor in list order that has no outputs or feeds a conveyor outside its
     * station, or null when there is none or the station is unknown. For example in a list A, B, C
     * where only C feeds another station, C is returned.
     */
    public PCXBinConveyor getStationExit(String stationName) {
        List<PCXBinConveyor> conveyors = stations.get(stationName);
        if (conveyors != null) {
            for (PCXBinConveyor conveyor : conveyors) {
                List<Entity> _outputs = conveyor.getOutputs();
                if (_outputs.isEmpty()) {
                    return conveyor;
                } else {
                    for (Entity output : _outputs) {
                        if (!conveyor.sameStation(output)) {
                            return conveyor;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * All outgoing telegrams of this controller pass through here; without a connector they are
     * logged and dropped.
     */
    public void sendTelegram(Entity sender, PCXTelegram telegram) {
        if (connectorPcx != null) {
            connectorPcx.sendTelegram(sender, telegram);
        } else {
            core.logError(this, "unable to send telegram, no pcx connector found: " + telegram);
        }
    }

    /**
     * Builds a new list of all conveyors of all stations, so changing it leaves the station lists
     * untouched.
     */
    public List<PCXBinConveyor> getConveyors() {
        List<PCXBinConveyor> result = new LinkedList<PCXBinConveyor>();
        for (List<PCXBinConveyor> station : stations.values()) {
            result.addAll(station);
        }
        return result;
    }

    /**
     * Rebuilt from getEntities on each call rather than read from the stations map, and filtered
     * on pcx id and station name, so it does not depend on onReset having run.
     */
    public List<PCXBinConveyor> getStation(String station) {
        List<PCXBinConveyor> result = new LinkedList<PCXBinConveyor>();
        for (Entity entity : getEntities()) {
            if (entity instanceof PCXBinConveyor) {
                PCXBinConveyor conveyor = (PCXBinConveyor) entity;
                if (conveyor.getPcxId().equals(pcxId) && conveyor.getStationName().equals(station)) {
                    result.add(conveyor);
                }
            }
        }
        return result;
    }

    /**
     * True once a listen-io request has accepted the device name since the last onReset.
     */
    public boolean isRegisteredIoDevice(String deviceName) {
        return this.registeredIoDevices.contains(deviceName);
    }

    @Override
    public String getAliasId() {
        return this.pcxId;
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new PCXBinControllerRuntimeDialog(parent);
    }

    /**
     * Reads the stations map, so it relies on onReset having created it.
     */
    @Override
    public String getToolTip() {
        return super.getToolTip() + "<br>stations=" + stations.size() + "<br>conveyors=" + getConveyors().size();
    }

    /**
     * Draws the footprint outline, filled only when not transparent, then a second outline inset
     * by 2 pixels at each corner, with the alias just above the inset bottom-left corner when
     * details are shown.
     */
    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);

        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }

        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        // The corner edits assume points ordered top-left, top-right, bottom-right, bottom-left in
        // screen coordinates; they change the shared point arrays in place, which
        // getViewportPolygon refills at the start of each call.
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
            g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        // A missing connector is reported with medium severity, a connector without a connection
        // for this pcx id with high severity; both rely on connectorPcx being set by onReset.
        if (connectorPcx == null) {
            results.add(new ValidationMessage(this, "connector", "no PCX connector found", ValidationMessage.Severity.MEDIUM));
        }
        if (connectorPcx != null && !connectorPcx.hasConnection(pcxId)) {
            results.add(new ValidationMessage(this, "connector", "no PCX connection found for " + pcxId, ValidationMessage.Severity.HIGH));
        }
    }

    public boolean isManagedByMfs() {
        return managedByMfs;
    }

    public void setManagedByMfs(boolean managedByMfs) {
        this.managedByMfs = managedByMfs;
    }

    @Override
    public String getMfsServiceName() {
        return this.mfsServiceName;
    }

    public void setMfsServiceName(String mfsServiceName) {
        this.mfsServiceName = mfsServiceName;
    }

    public String getPcxId() {
        return pcxId;
    }

    public void setPcxId(String pcxId) {
        this.pcxId = pcxId;
    }

    public boolean isResetNotification() {
        return resetNotification;
    }

    public void setResetNotification(boolean resetNotification) {
        this.resetNotification = resetNotification;
    }

    /**
     * Returns the live map, not a copy, which the status report and every order handler read.
     */
    public Map<String, List<PCXBinConveyor>> getStations() {
        return stations;
    }

    /**
     * Replacing a runtime map bypasses resetStationLists, and the handlers then use whatever the
     * new map holds.
     */
    public void setStations(Map<String, List<PCXBinConveyor>> stations) {
        this.stations = stations;
    }

    /**
     * Live map of move preloads; changes made by callers affect the lookups of later telegrams
     * directly.
     */
    public Map<String, Map<String, PCXBinMoveOrder>> getOrders() {
        return orders;
    }

    public void setOrders(Map<String, Map<String, PCXBinMoveOrder>> orders) {
        this.orders = orders;
    }

    public Map<String, Map<String, PCXBinLabelOrder>> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, Map<String, PCXBinLabelOrder>> labels) {
        this.labels = labels;
    }

    public Map<String, Map<String, PCXBinInsertOrder>> getInserts() {
        return inserts;
    }

    public void setInserts(Map<String, Map<String, PCXBinInsertOrder>> inserts) {
        this.inserts = inserts;
    }

    public Map<String, Map<String, PCXPrintOrder>> getPrintOrdersByStation() {
        return this.printOrdersByStation;
    }

    public void setPrintOrdersByStation(Map<String, Map<String, PCXPrintOrder>> printOrdersByStation) {
        this.printOrdersByStation = printOrdersByStation;
    }

    public ConnectorPCX getConnectorPcx() {
        return connectorPcx;
    }

    public void setConnectorPcx(ConnectorPCX connectorPcx) {
        this.connectorPcx = connectorPcx;
    }

    /**
     * Collects the MFS groups of all entity groups whose counting location matches one of this
     * controller's station names; the Set collapses groups that appear more than once.
     */
    public Set<MfsGroup> getRecircAreas() {
        return core.getEntityGroups().values().stream()
                .filter(group -> group.getMfsGroup() != null && stations.get(group.getMfsGroup().getCountingLocation()) != null)
                .map(EntityGroup::getMfsGroup)
                .collect(Collectors.toSet());
    }

    public Map<String, Map<String, PCXAFramePileOrder>> getAframeOrders() {
        return this.aframeOrders;
    }

    /**
     * Searches all stations and returns the first order whose box equals boxNo exactly; with the
     * box stored at several stations, which one is found depends on HashMap order.
     */
    public PCXAFramePileOrder getAframeOrderByBox(String boxNo) {
        Collection<Map<String, PCXAFramePileOrder>> allOrders = aframeOrders.values();
        for (Map<String, PCXAFramePileOrder> ordersByStation : allOrders) {
            if (ordersByStation != null) {
                for (PCXAFramePileOrder order : ordersByStation.values()) {
                    if (order.getBox().equals(boxNo)) {
                        return order;
                    }
                }
            }
        }
        return null;
    }

    public PCXAFramePileOrder getAframeOrderByStation(String station, String boxNo) {
        Map<String, PCXAFramePileOrder> orderList = aframeOrders.get(station);
        if (orderList != null) {
            return orderList.get(boxNo);
        }
        return null;
    }

    /**
     * Stores under the box as given, without trimming; a new order for the same station and box
     * replaces the old one. The inner maps are HashMaps, unlike the TreeMaps used for move, label,
     * insert and print orders.
     */
    public void addPileOrder(PCXAFramePileOrder order) {
        Map<String, PCXAFramePileOrder> orderList = aframeOrders.get(order.getStation());
        if (orderList == null) {
            HashMap<String, PCXAFramePileOrder> boxMap = new HashMap<String, PCXAFramePileOrder>();
            boxMap.put(order.getBox(), order);
            aframeOrders.put(order.getStation(), boxMap);
        } else {
            orderList.put(order.getBox(), order);
        }
    }

    /**
     * Removes only the first match found by getAframeOrderByBox; entries for the same box at other
     * stations remain.
     */
    public void removePileOrder(final String boxNo) {

        PCXAFramePileOrder aframeOrderByBox = getAframeOrderByBox(boxNo);
        if (aframeOrderByBox != null) {
            removeAframeOrder(aframeOrderByBox.getStation(), aframeOrderByBox.getBox());
        }
    }

    public void removeAframeOrder(String station, String box) {
        Map<String, PCXAFramePileOrder> orderList = aframeOrders.get(station);
        if (orderList != null) {
            orderList.remove(box);
        }
    }

    public boolean isPematToPps() {
        return pematToPps;
    }

    public void setPematToPps(boolean pematToPps) {
        this.pematToPps = pematToPps;
    }

    /**
     * Returns the first print order of the station, in box order, that has a job whose mode
     * upper-cased equals jobMode, so jobMode must be given in upper case; null if none matches.
     * Each job needs a mode, since it is upper-cased directly.
     */
    public PCXPrintOrder getPCXPrintOrderByJobMode(String station, String jobMode) {
        Map<String, PCXPrintOrder> orderList = printOrdersByStation.get(station);
        if (orderList != null) {
            for(PCXPrintOrder order : orderList.values()){

                Optional<AnnounceJob> manualJob = order.getAnnouncedJobs().stream()
                        .filter(j -> j.getMode().toUpperCase().equals(jobMode))
                        .findAny();
                if(manualJob.isPresent()){
                    return order;
                }

            }
        }
        return null;
    }
}

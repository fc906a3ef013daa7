package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PalletConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.ValidationMessage.Severity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.PalletDeviatingCompletionEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype1;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype11;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype3;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype5;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype7;
import com.dalmelix.simulation.telegrams.ngkp.TT1518Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1519Version1;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;
import com.dalmelix.simulation.utils.OpcuaUtils.OpcuaAlert;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * Class pallet conveyor. Ports of this conveyor will handle {@link Pallet} instances.
 */
public class PalletConveyor extends AbstractConveyor implements IDeviatingCompletionHandler, IOpcuaHandler, IDeleteTelegramSender {

	private static final long serialVersionUID = 1L;

	/**
	 * number of pallet conveyor system
	 */
	protected int conveyorSystem;

	/**
	 * number of pallet conveyor unit
	 */
	protected int conveyorUnit;

	/**
	 * number of pallet conveyor place
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected int conveyorPlace;

	/**
	 * flag indicating a source point of pallet telegrams (TT 1510)
	 */
	protected boolean sourcePoint;

	/**
	 * flag indicating a announcement point of pallet telegrams (TT 1510)
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean announcementPoint;

	/**
	 * flag indicating a info point for pallet telegrams (TT 1510) at input positions
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean infoPointInput;

	/**
	 * flag indicating a info point for pallet telegrams (TT 1510) at output positions
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean infoPointOutput;

	/**
	 * flag indicating a destination point for pallet telegrams (TT 1510) at input position
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean destinationPointInput;

	/**
	 * flag indicating a destination point for pallet telegrams (TT 1510) at output position
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean destinationPointOutput;

	/**
	 * flag indicating a deviating completion checkpoint
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean devCompletionPoint;

	/**
	 * timeout for deviating completion checks in [ms]
	 */
	protected int devCompletionTimeOut;

	/**
	 * flag indicating a hard destination: pallets with another destination are completed as deviating on input
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean hardDestination;

	/**
	 * list of available routing strategies
	 */
	protected List<PalletRoutingStrategy> routingStrategies;

	/**
	 * list of available deviating completion strategies
	 */
	protected List<PalletDevCompStrategy> devCompStrategies;

	/**
	 * Byte field in TT1519
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected int operatorByteTT1519;

	/**
	 * Bit field in TT1519
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected int operatorBitTT1519;

	/**
	 * flag indicating that entity is able to trigger ID deteciton
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean idDetection;

	/**
	 * flag indicating that entity is able to trigger type deteciton
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean typeDetection;

	/**
	 * flag indicating that entity is able to detect if the pallet is empty
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean emptyDetection;

	/**
	 * flag indicating that entity is able to detect if the pallet is a stack
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean stackDetection;

	/**
	 * flag indicating that entity is able to detect if the pallet uses a cage
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean cageDetection;

	/**
	 * flag indicating that entity is able to detect if the pallet has an one way underlay
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean onewayDetection;

	/**
	 * flag indicating that entity is able to detect if the pallet has a double way underlay
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean underlayedDetection;

	/**
	 * flag indicating that entity is able to trigger length detection
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean lengthDetection;

	/**
	 * flag indicating that entity is able to trigger width detection
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean widthDetection;

	/**
	 * flag indicating that entity is able to trigger height detection
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean heightDetection;

	/**
	 * flag indicating that entity is able to trigger weight detection
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean weightDetection;

	/**
	 * flag indicating that pallet id should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean idUpdate;

	/**
	 * flag indicating that pallet type should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean typeUpdate;

	/**
	 * flag indicating that empty pallet flag should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean emptyUpdate;

	/**
	 * flag indicating that stack pallet flag should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean stackUpdate;

	/**
	 * flag indicating that cage pallet flag should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean cageUpdate;

	/**
	 * flag indicating that one way pallet flag should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean onewayUpdate;

	/**
	 * flag indicating that underlyed pallet flag should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean underlayedUpdate;

	/**
	 * flag indicating that length information should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean lengthUpdate;

	/**
	 * flag indicating that width information should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean widthUpdate;

	/**
	 * flag indicating that height information should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean heightUpdate;

	/**
	 * flag indicating that weight information should be updated with order information
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean weightUpdate;

	/**
	 * default pallet id for pallets genereated at this pallet conveyor
	 */
	protected String palletId;

	/**
	 * default pallet type for pallets generated at this pallet conveyor
	 */
	protected int palletType;

	/**
	 * default pallet sizex of pallet generated at this pallet conveyor in [m]
	 */
	protected double palletSizex;

	/**
	 * default pallet sizey of pallet generated at this pallet conveyor in [m]
	 */
	protected double palletSizey;

	/**
	 * default pallet sidez of pallet generated at this pallet conveyor in [m]
	 */
	protected double palletSizez;

	/**
	 * flag indicating whether pallets from this pallet conveyor are considered to be empty
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletEmpty;

	/**
	 * flag indicating whether pallets from this pallet conveyor are considered to be a stack of multiple pallets
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletStack;

	/**
	 * flag indicating whether pallets from this pallet conveyor have a cage
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletCage;

	/**
	 * flag indicating whether pallets from this pallet conveyor have a one way underlay
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletOneway;

	/**
	 * flag indicating whether pallets from this pallet conveyor have a two way underlay
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletUnderlayed;

	/**
	 * pallet width of pallet generated at this pallet conveyor in [mm]
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected int palletWidth;

	/**
	 * pallet length of pallet generated at this pallet conveyor in [mm]
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected int palletLength;

	/**
	 * pallet height of pallet generated at this pallet conveyor in [mm]
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected int palletHeight;

	/**
	 * pallet weight of pallet generated at this pallet conveyor in [kg]
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected int palletWeight;

	/**
	 * rotation in [degree] of the pallet
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected double palletRotation;

	/**
	 * configured pallet controllers
	 */
	protected transient PalletController controller;

	/**
	 * the forced bits of {@link TT1510} telegram. Forced bit will be set in any transmited telegram. Deeps will be applied to all TT1510 telegrams.
	 */
	protected transient int[] forcedAck1;

	/**
	 * the forced bits of {@link TT1510} telegram. Forced bit will be set in any transmited telegram. Deeps will be applied to all TT1510 telegrams.
	 */
	protected transient int[] forcedAck2;

	/**
	 * the forced bits of {@link TT1510} telegram. Forced bit will be set in any transmited telegram. Deeps will be applied to all TT1510 telegrams.
	 */
	protected transient int[] forcedErr1;

	/**
	 * the forced bits of {@link TT1510} telegram. Forced bit will be set in any transmited telegram. Deeps will be applied to all TT1510 telegrams.
	 */
	protected transient int[] forcedErr2;

	/**
	 * forced pallet id for {@link TT1510} telegram.
	 */
	protected transient String forcedId;

	@RuntimeState
	/**
	 * flag indicating a configured delete telegram notifcation 
	 */
	protected transient boolean deleteNotifictaion;

	@RuntimeState
	/**
	 * flag indicating a configured create telegram notifcation 
	 */
	protected transient boolean createNotifictaion;

	/**
	 * OPCUA node prefix for this conveyor
	 */
	protected transient String opcuaConveyorPrefix;

	/**
	 * Default constructor.
	 */
	public PalletConveyor() {
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		routingStrategies = new ArrayList<PalletRoutingStrategy>();
		// By default every destination leaves through port 0 until the strategies are edited.
		routingStrategies.add(new PalletRoutingStrategy("*", 0));
		devCompStrategies = new ArrayList<PalletDevCompStrategy>();
		transferSpeed = 0.3;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		parallelTransfer = false;
		defaultOutputPort = 0;
		conveyorSystem = 0;
		conveyorUnit = 0;
		conveyorPlace = 0;
		sourcePoint = false;
		announcementPoint = false;
		infoPointInput = false;
		infoPointOutput = false;
		destinationPointInput = false;
		destinationPointOutput = false;
		devCompletionPoint = false;
		devCompletionTimeOut = 5000;
		hardDestination = false;
		idDetection = false;
		typeDetection = false;
		emptyDetection = false;
		stackDetection = false;
		cageDetection = false;
		onewayDetection = false;
		underlayedDetection = false;
		lengthDetection = false;
		widthDetection = false;
		heightDetection = false;
		weightDetection = false;
		idUpdate = false;
		typeUpdate = false;
		emptyUpdate = false;
		stackUpdate = false;
		cageUpdate = false;
		onewayUpdate = false;
		underlayedUpdate = false;
		lengthUpdate = false;
		widthUpdate = false;
		heightUpdate = false;
		weightUpdate = false;
		palletId = "Pallet";
		palletType = 101;
		palletSizex = 1.2;
		palletSizey = 0.8;
		palletSizez = 1.0;
		palletEmpty = false;
		palletStack = false;
		palletCage = false;
		palletOneway = false;
		palletUnderlayed = false;
		palletWidth = 0;
		palletLength = 0;
		palletHeight = 0;
		palletWeight = 0;
		palletRotation = 0;
	}

	@Override
	public Object clone() {
		try {
			PalletConveyor entity = (PalletConveyor) super.clone();
			// Fresh lists, so that editing the clone's strategy lists leaves the original
			// untouched; the strategy objects themselves are shared.
			entity.routingStrategies = new ArrayList<PalletRoutingStrategy>(routingStrategies);
			entity.devCompStrategies = new ArrayList<PalletDevCompStrategy>(devCompStrategies);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			// Callers receive null when cloning fails.
			return null;
		}
	}

	@Override
	public String getCategory() {
		return "Pallet";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Material Flow Point");
		setIntegerProperty("conveyorUnit", conveyorUnit, 0, "Material Flow Point");
		setIntegerProperty("conveyorPlace", conveyorPlace, 0, "Material Flow Point");
		setBooleanProperty("sourcePoint", sourcePoint, "Material Flow Point");
		setBooleanProperty("announcementPoint", announcementPoint, "Material Flow Point");
		setBooleanProperty("infoPointInput", infoPointInput, "Material Flow Point");
		setBooleanProperty("infoPointOutput", infoPointOutput, "Material Flow Point");
		setBooleanProperty("destinationPointInput", destinationPointInput, "Material Flow Point");
		setBooleanProperty("destinationPointOutput", destinationPointOutput, "Material Flow Point");
		setBooleanProperty("devCompletionPoint", devCompletionPoint, "Material Flow Point");
		setIntegerProperty("devCompletionTimeOut", devCompletionTimeOut, -1, "Material Flow Point");
		setBooleanProperty("hardDestination", hardDestination, "Material Flow Point");
		setBooleanProperty("idDetection", idDetection, "Sensors");
		setBooleanProperty("typeDetection", typeDetection, "Sensors");
		setBooleanProperty("emptyDetection", emptyDetection, "Sensors");
		setBooleanProperty("stackDetection", stackDetection, "Sensors");
		setBooleanProperty("cageDetection", cageDetection, "Sensors");
		setBooleanProperty("onewayDetection", onewayDetection, "Sensors");
		setBooleanProperty("underlayedDetection", underlayedDetection, "Sensors");
		setBooleanProperty("lengthDetection", lengthDetection, "Sensors");
		setBooleanProperty("widthDetection", widthDetection, "Sensors");
		setBooleanProperty("heightDetection", heightDetection, "Sensors");
		setBooleanProperty("weightDetection", weightDetection, "Sensors");
		setBooleanProperty("idUpdate", idUpdate, "Sensors");
		setBooleanProperty("typeUpdate", typeUpdate, "Sensors");
		setBooleanProperty("emptyUpdate", emptyUpdate, "Sensors");
		setBooleanProperty("stackUpdate", stackUpdate, "Sensors");
		setBooleanProperty("cageUpdate", cageUpdate, "Sensors");
		setBooleanProperty("onewayUpdate", onewayUpdate, "Sensors");
		setBooleanProperty("underlayedUpdate", underlayedUpdate, "Sensors");
		setBooleanProperty("lengthUpdate", lengthUpdate, "Sensors");
		setBooleanProperty("widthUpdate", widthUpdate, "Sensors");
		setBooleanProperty("heightUpdate", heightUpdate, "Sensors");
		setBooleanProperty("weightUpdate", weightUpdate, "Sensors");
		setStringProperty("palletId", palletId, "Defaults");
		setIntegerProperty("palletType", palletType, "Defaults");
		setDoubleProperty("palletSizex", palletSizex, 0.1, "Defaults");
		setDoubleProperty("palletSizey", palletSizey, 0.1, "Defaults");
		setDoubleProperty("palletSizez", palletSizez, 0.1, "Defaults");
		setBooleanProperty("palletEmpty", palletEmpty, "Defaults");
		setBooleanProperty("palletStack", palletStack, "Defaults");
		setBooleanProperty("palletCage", palletCage, "Defaults");
		setBooleanProperty("palletOneway", palletOneway, "Defaults");
		setBooleanProperty("palletUnderlayed", palletUnderlayed, "Defaults");
		setIntegerProperty("palletLength", palletLength, "Defaults");
		setIntegerProperty("palletWidth", palletWidth, "Defaults");
		setIntegerProperty("palletHeight", palletHeight, "Defaults");
		setIntegerProperty("palletWeight", palletWeight, "Defaults");
		setDoubleProperty("palletRotation", palletRotation, "Defaults");
		setListProperty("routingStrategies", routingStrategies, "Material Flow Point", createPojoListProperty(PalletRoutingStrategy.class));
		setListProperty("devCompStrategies", devCompStrategies, "Material Flow Point", createPojoListProperty(PalletDevCompStrategy.class));
		setIntegerProperty("operatorByteTT1519", operatorByteTT1519, 0, "Material Flow Point");
		setIntegerProperty("operatorBitTT1519", operatorBitTT1519, 0, "Material Flow Point");
	}

	@Override
	public void onPropertiesChanged() {
		conveyorSystem = getIntegerProperty("conveyorSystem");
		conveyorUnit = getIntegerProperty("conveyorUnit");
		conveyorPlace = getIntegerProperty("conveyorPlace");
		defaultOutputPort = getIntegerProperty("defaultOutputPort");
		sourcePoint = getBooleanProperty("sourcePoint");
		announcementPoint = getBooleanProperty("announcementPoint");
		infoPointInput = getBooleanProperty("infoPointInput");
		infoPointOutput = getBooleanProperty("infoPointOutput");
		destinationPointInput = getBooleanProperty("destinationPointInput");
		destinationPointOutput = getBooleanProperty("destinationPointOutput");
		devCompletionPoint = getBooleanProperty("devCompletionPoint");
		devCompletionTimeOut = getIntegerProperty("devCompletionTimeOut");
		hardDestination = getBooleanProperty("hardDestination");
		idDetection = getBooleanProperty("idDetection");
		typeDetection = getBooleanProperty("typeDetection");
		emptyDetection = getBooleanProperty("emptyDetection");
		stackDetection = getBooleanProperty("stackDetection");
		cageDetection = getBooleanProperty("cageDetection");
		onewayDetection = getBooleanProperty("onewayDetection");
		underlayedDetection = getBooleanProperty("underlayedDetection");
		lengthDetection = getBooleanProperty("lengthDetection");
		widthDetection = getBooleanProperty("widthDetection");
		heightDetection = getBooleanProperty("heightDetection");
		weightDetection = getBooleanProperty("weightDetection");
		idUpdate = getBooleanProperty("idUpdate");
		typeUpdate = getBooleanProperty("typeUpdate");
		emptyUpdate = getBooleanProperty("emptyUpdate");
		stackUpdate = getBooleanProperty("stackUpdate");
		cageUpdate = getBooleanProperty("cageUpdate");
		onewayUpdate = getBooleanProperty("onewayUpdate");
		underlayedUpdate = getBooleanProperty("underlayedUpdate");
		lengthUpdate = getBooleanProperty("lengthUpdate");
		widthUpdate = getBooleanProperty("widthUpdate");
		heightUpdate = getBooleanProperty("heightUpdate");
		weightUpdate = getBooleanProperty("weightUpdate");
		palletId = getStringProperty("palletId");
		palletType = getIntegerProperty("palletType");
		palletSizex = getDoubleProperty("palletSizex");
		palletSizey = getDoubleProperty("palletSizey");
		palletSizez = getDoubleProperty("palletSizez");
		palletEmpty = getBooleanProperty("palletEmpty");
		palletStack = getBooleanProperty("palletStack");
		palletCage = getBooleanProperty("palletCage");
		palletOneway = getBooleanProperty("palletOneway");
		palletUnderlayed = getBooleanProperty("palletUnderlayed");
		palletWidth = getIntegerProperty("palletWidth");
		palletLength = getIntegerProperty("palletLength");
		palletHeight = getIntegerProperty("palletHeight");
		palletWeight = getIntegerProperty("palletWeight");
		palletRotation = getDoubleProperty("palletRotation");
		routingStrategies = getListProperty("routingStrategies", PalletRoutingStrategy.class);
		devCompStrategies = getListProperty("devCompStrategies", PalletDevCompStrategy.class);
		operatorByteTT1519 = getIntegerProperty("operatorByteTT1519");
		operatorBitTT1519 = getIntegerProperty("operatorBitTT1519");
		// Super runs last, after all fields have been read from the properties.
		super.onPropertiesChanged();
	}

	@Override
	public String getAliasId() {
		// The alias "system/unit/place", e.g. "12/3/0", is what TT1510 destination IDs and routing
		// strategies are matched against. Changing this format breaks routing, completion and the
		// uniqueness validation.
		return conveyorSystem + "/" + conveyorUnit + "/" + conveyorPlace;
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// forcedId is transient and therefore null after loading; sendTT1510 and sendTT1518 trim
		// it.
		if (forcedId == null) {
			forcedId = "";
		}
		// A zero pallet size is replaced with the constructor defaults.
		if (palletSizex == 0) {
			palletSizex = 1.2;
		}
		if (palletSizey == 0) {
			palletSizey = 0.8;
		}
		if (palletSizez == 0) {
			palletSizez = 1.0;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// Eight entries, matching the 8 bits looped over in sendTT1510. All zeros means nothing is
		// forced.
		forcedAck1 = new int[8];
		forcedAck2 = new int[8];
		forcedErr1 = new int[8];
		forcedErr2 = new int[8];
		forcedId = "";
		deleteNotifictaion = false;
		createNotifictaion = false;
		// The controller is looked up by conveyor system on every reset and is null if none is
		// configured.
		controller = CoreUtils.getPalletController(core, conveyorSystem);
		// The node prefix is the mechanical name plus "."; handleOpcuaStatusUpdate appends it to
		// the panel node.
		opcuaConveyorPrefix = mechanicalName + ".";
	}

	@Override
	public void onStarted() {
		super.onStarted();
		handleOpcuaStatusUpdate();
	}

	@Override
	public void onInput(Entity input, Item item) {
		// The handlers run in this order on purpose. Creation marks the pallet announced and
		// clears its order, so an announcement point does not announce the same pallet a second
		// time.
		super.onInput(input, item);
		Pallet pallet = (Pallet) item;
		// A null input means the pallet was generated here rather than conveyed in from another
		// entity.
		if (createNotifictaion && input == null) {
			handleCreation(pallet);
		}
		if (announcementPoint) {
			handleAnnouncement(pallet);
		}
		if (infoPointInput) {
			handleInfo(pallet);
		}
		// Destination completion runs before the hard-destination check. Completion needs a
		// matching destination and hard completion needs a mismatch, and both clear the order, so
		// at most one of them sends a telegram.
		if (destinationPointInput) {
			handleCompletion(pallet);
		}
		// The timeout is only scheduled while the first pallet still has an order; a completion
		// just above clears it, so no timeout is started then.
		if (devCompletionPoint) {
			startDeviatingCompletionTimeout();
		}
		if (hardDestination) {
			handleHardDeviatingCopmpletion(pallet);
		}
		handleOpcuaStatusUpdate();
	}

	/**
	 * Starts completion timeout.
	 * 
	 */
	public void startDeviatingCompletionTimeout() {
		// This checks the first item on this conveyor, not necessarily the pallet that just
		// arrived. Without an order no event is scheduled.
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet != null && pallet.getTT1510() != null) {
			PalletDeviatingCompletionEvent event = new PalletDeviatingCompletionEvent();
			// devCompletionTimeOut is in ms; with the default 5000 the check runs 5 s after now.
			event.setTime(core.now() + devCompletionTimeOut);
			event.setHandler(this);
			event.setPallet(pallet);
			core.addEvent(event);
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		Pallet pallet = (Pallet) item;
		if (deleteNotifictaion && output == null) {
			handleDeletion(pallet);
		}
		if (infoPointOutput) {
			handleInfo(pallet);
		}
		if (destinationPointOutput) {
			handleCompletion(pallet);
		}
		handleOpcuaStatusUpdate();
	}

	@Override
	public void onDeviatingCompletion(Item item) {
		Pallet pallet = (Pallet) item;
		// The event may fire after the pallet has left or while it is moving. It is only acted on
		// if the pallet is still here, stationary, and the destination is still blocked; otherwise
		// nothing happens and no new check is scheduled.
		if (hasItem(pallet) && !pallet.isMoving() && deviatingCompletion()) {
			handleDeviatingCompletion(pallet);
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
	public int nextOutputPort(Item item) {
		Pallet pallet = (Pallet) item;
		if (pallet != null) {
			TT1510 tt15 = pallet.getTT1510();
			if (tt15 != null) {
				String destination = tt15.getDestinationID();
				// The first matching strategy wins, so list order matters. The default list holds
				// "*" to port 0. A match naming a port that does not exist returns -1 at once;
				// later strategies are not tried.
				for (PalletRoutingStrategy strategy : routingStrategies) {
					if (strategy.match(destination)) {
						if (strategy.getPort() >= 0 && strategy.getPort() < outputs.size()) {
							return strategy.getPort();
						} else {
							core.logError(this, "invalid output (" + strategy.getPort() + ") port for pallet " + pallet);
							return -1;
						}
					}
				}
				core.logError(this, "unable to find a valid output port for pallet " + pallet + " with destination to " + destination);
				return -1;
			} else {
				// Pallets without an order use the default output port, which may itself be -1.
				return defaultOutputPort;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles announcement. <br>
	 * <br>
	 * A proberly configured {@link TT1510} telegram is send to the {@link PalletController}. <br>
	 * The {@link Pallet#setAnnounced(boolean)} flag is set to <code>true</code>.
	 * 
	 * @param pallet pallet which should be announced
	 * 
	 */
	public void handleAnnouncement(Pallet pallet) {
		// A pallet is announced at most once. The announcement is a fresh telegram with producer
		// ID = conveyor system.
		if (!pallet.isAnnounced()) {
			core.logInfo(this, "handle announcement for pallet " + pallet);
			TT1510 tt1510 = createTT1510();
			tt1510.setProducerID(conveyorSystem);
			tt1510.setAcknowledge(15011);
			pallet.setAnnounced(true);
			// The pallet carries no order after an announcement until handleTransportOrder
			// attaches one.
			pallet.setTT1510(null);
			sendTT1510(tt1510, pallet);
			handleOpcuaStatusUpdate();
		}
	}

	/**
	 * Handles info event. <br>
	 * <br>
	 * A proberly configured {@link TT1510} telegram is send to the {@link PalletController}.
	 * 
	 * @param pallet pallet which should be handled
	 * 
	 */
	public void handleInfo(Pallet pallet) {
		// The pallet's own order object is modified and sent, so the stored order keeps
		// acknowledge 15021 and the new last-position fields.
		TT1510 tt1510 = pallet.getTT1510();
		if (tt1510 != null) {
			core.logInfo(this, "handle info for pallet " + pallet);
			tt1510.setAcknowledge(15021);
			sendTT1510(tt1510, pallet);
		}
	}

	/**
	 * Handles completion event. <br>
	 * <br>
	 * A proberly configured {@link TT1510} telegram is send to the {@link PalletController}. <br>
	 * Afterwards the {@link Pallet#setTT1510(TT1510)} flag is set to <code>null</code> and the
	 * opcua node update is called.
	 * 
	 * @param pallet pallet which should be handled
	 * 
	 */
	public void handleCompletion(Pallet pallet) {
		TT1510 tt1510 = pallet.getTT1510();
		// Completes only when the destination equals this alias, e.g. "12/3/0" for system 12, unit
		// 3, place 0.
		if (tt1510 != null && tt1510.getDestinationID().equals(getAliasId())) {
			core.logInfo(this, "handle completion for pallet " + pallet);
			tt1510.setAcknowledge(15001);
			pallet.setTT1510(null);
			sendTT1510(tt1510, pallet);
			handleOpcuaStatusUpdate();
		}
	}

	/**
	 * Handles deviating completion event. <br>
	 * <br>
	 * A proberly configured {@link TT1510} telegram is send to the {@link PalletController}. <br>
	 * Afterwards the {@link Pallet#setTT1510(TT1510)} flag is set to <code>null</code> and the
	 * opcua node update is called.
	 * 
	 * @param pallet pallet which should be handled
	 * 
	 */
	public void handleDeviatingCompletion(Pallet pallet) {
		TT1510 tt1510 = pallet.getTT1510();
		if (tt1510 != null) {
			core.logInfo(this, "handle deviating completion for pallet " + pallet);
			tt1510.setAcknowledge(15002);
			pallet.setTT1510(null);
			sendTT1510(tt1510, pallet);
			handleOpcuaStatusUpdate();
		}
	}

	/**
	 * Handles hard deviating completion event. <br>
	 * <br>
	 * A proberly configured {@link TT1510} telegram is send to the {@link PalletController}. <br>
	 * Afterwards the {@link Pallet#setTT1510(TT1510)} flag is set to <code>null</code> ane the
	 * opcua node update is called.
	 * 
	 * @param pallet pallet which should be handled
	 * 
	 */
	public void handleHardDeviatingCopmpletion(Pallet pallet) {
		TT1510 tt1510 = pallet.getTT1510();
		// The inverse of handleCompletion: only a pallet headed elsewhere is completed, and it
		// gets the same 15002 code as a timed deviating completion.
		if (tt1510 != null && !tt1510.getDestinationID().equals(getAliasId())) {
			core.logInfo(this, "handle hard deviating completion for pallet " + pallet);
			tt1510.setAcknowledge(15002);
			pallet.setTT1510(null);
			sendTT1510(tt1510, pallet);
			handleOpcuaStatusUpdate();
		}
	}

	/**
	 * Handles delete event. <br>
	 * <br>
	 * A proberly configured {@link TT1510} telegram is send to the {@link PalletController}. <br>
	 * Afterwards the {@link Pallet#setTT1510(TT1510)} flag is set to <code>null</code> and the
	 * {@link Pallet#setAnnounced(boolean)} flag to <code>false</code>.
	 * 
	 * @param pallet pallet which should be handled
	 * 
	 */
	public void handleDeletion(Pallet pallet) {
		// Only announced pallets are reported. Pallets that were never announced leave without a
		// telegram.
		if (pallet.isAnnounced()) {
			TT1510 tt1510 = pallet.getTT1510();
			// An existing order is reused with acknowledge 15091. Otherwise a telegram is built
			// from the pallet's own data.
			if (tt1510 == null) {
				core.logInfo(this, "handle deletion for pallet " + pallet);
				tt1510 = createTT1510();
				tt1510.setLastSystem(conveyorSystem);
				tt1510.setLastUnit(conveyorUnit);
				tt1510.setLastPlace(conveyorPlace);
				tt1510.setTuID(pallet.getId());
				tt1510.setTuType(pallet.getType());
				tt1510.setWidth(pallet.getWidth());
				tt1510.setLength(pallet.getLength());
				tt1510.setHeight(pallet.getHeight());
				tt1510.setWeight(pallet.getWeight());
				tt1510.getTuFlags1()[0] = pallet.isEmpty();
				tt1510.getTuFlags1()[1] = pallet.isStack();
				tt1510.getTuFlags1()[2] = pallet.isCage();
				tt1510.getTuFlags2()[0] = pallet.isOneway();
				tt1510.getTuFlags2()[1] = pallet.isUnderlayed();
			}
			tt1510.setAcknowledge(15091);
			sendTT1510(tt1510, pallet);
			pallet.setAnnounced(false);
			pallet.setTT1510(null);
			handleOpcuaStatusUpdate();
		}
	}

	/**
	 * Handles creation.
	 * 
	 * @param pallet pallet which should be handled
	 * 
	 */
	public void handleCreation(Pallet pallet) {
		core.logInfo(this, "handle creation for pallet " + pallet);
		TT1510 tt1510 = createTT1510();
		tt1510 = createTT1510();
		tt1510.setLastSystem(conveyorSystem);
		tt1510.setLastUnit(conveyorUnit);
		tt1510.setLastPlace(conveyorPlace);
		tt1510.setTuID(pallet.getId());
		tt1510.setTuType(pallet.getType());
		tt1510.setWidth(pallet.getWidth());
		tt1510.setLength(pallet.getLength());
		tt1510.setHeight(pallet.getHeight());
		tt1510.setWeight(pallet.getWeight());
		tt1510.getTuFlags1()[0] = pallet.isEmpty();
		tt1510.getTuFlags1()[1] = pallet.isStack();
		tt1510.getTuFlags1()[2] = pallet.isCage();
		tt1510.getTuFlags2()[0] = pallet.isOneway();
		tt1510.getTuFlags2()[1] = pallet.isUnderlayed();
		// Acknowledge 15015 marks a pallet generated at this conveyor. The pallet counts as
		// announced afterwards, so announcement points skip it.
		tt1510.setAcknowledge(15015);
		sendTT1510(tt1510, pallet);
		pallet.setAnnounced(true);
		pallet.setTT1510(null);
		handleOpcuaStatusUpdate();
	}

	/**
	 * Handles (created) {@link TT1510} transport order. Updates pallet id information of the first pallet.
	 * Rejected orders are acknowledged with the received {@link TT1510} telegram send to the {@link PalletController}.
	 * 
	 * @param tt1510 telegram
	 * 
	 */
	public void handleTransportOrder(TT1510 tt1510) {
		core.logInfo(this, "handle transport order: " + tt1510);
		Pallet pallet = (Pallet) getFirstItem();
		// The order of these checks fixes the acknowledge code: not a source point gives 15160, a
		// telegram that is not a transport order gives 15130, and an empty source position gives
		// 15271. A rejected telegram never touches the pallet.
		if (!sourcePoint) {
			core.logError(this, "unable to handle telegram, not a source point: " + tt1510);
			tt1510.setAcknowledge(15160);
			sendTT1510(tt1510);
		} else if (!tt1510.isTransportOrder()) {
			core.logError(this, "unable to handle telegram, unknown order: " + tt1510);
			tt1510.setAcknowledge(15130);
			sendTT1510(tt1510);
		} else if (pallet == null) {
			core.logError(this, "unable to handle telegram, source position empty: " + tt1510);
			tt1510.setAcknowledge(15271);
			sendTT1510(tt1510);
		} else {
			// With idUpdate the pallet takes the ordered id. Without it, a mismatch is only logged
			// and the order is still accepted.
			if (idUpdate) {
				if (!pallet.is(tt1510.getTuID())) {
					core.logInfo(this, "update pallet id from " + pallet.getId() + " to " + tt1510.getTuID());
				}
				pallet.setId(tt1510.getTuID());
			} else {
				if (!pallet.is(tt1510.getTuID())) {
					core.logError(this, "pallet id " + pallet.getId() + " does not match to order: " + tt1510);
				}
			}
			if (typeUpdate) {
				pallet.setType(tt1510.getTuType());
			} else {
				if (pallet.getType() != tt1510.getTuType()) {
					core.logError(this, "pallet type " + pallet.getType() + " does not match to order: " + tt1510);
				}
			}
			if (emptyUpdate) {
				pallet.setEmpty(tt1510.getTuFlags1()[0]);
			}
			if (stackUpdate) {
				pallet.setStack(tt1510.getTuFlags1()[1]);
			}
			if (cageUpdate) {
				pallet.setCage(tt1510.getTuFlags1()[2]);
			}
			if (onewayUpdate) {
				pallet.setOneway(tt1510.getTuFlags2()[0]);
			}
			if (underlayedUpdate) {
				pallet.setUnderlayed(tt1510.getTuFlags2()[1]);
			}
			if (lengthUpdate) {
				pallet.setLength(tt1510.getLength());
			}
			if (widthUpdate) {
				pallet.setWidth(tt1510.getWidth());
			}
			if (heightUpdate) {
				pallet.setHeight(tt1510.getHeight());
			}
			if (weightUpdate) {
				pallet.setWeight(tt1510.getWeight());
			}
			// Once the order is attached, hasOrder() is true and nextOutputPort routes by its
			// destination ID.
			pallet.setTT1510(tt1510);
			pallet.setLastInputTime(core.now());
			pallet.setAnnounced(true);
			// The triggers fire only after the pallet carries the order, so outputs and observers
			// see the routed state.
			triggerEntity();
			triggerOutputs();
			triggerObservers();
			// This matches startDeviatingCompletionTimeout but is scheduled for the known pallet
			// directly, counting from the time the order is accepted.
			if (devCompletionPoint) {
				PalletDeviatingCompletionEvent event = new PalletDeviatingCompletionEvent();
				event.setTime(core.now() + devCompletionTimeOut);
				event.setHandler(this);
				event.setPallet(pallet);
				core.addEvent(event);
			}
			handleOpcuaStatusUpdate();
		}
	}

	/**
	 * Rewrites all relevant nodes to the OPCUA server after a reconnect.
	 */
	@Override
	public void onServerReconnect() {
		handleOpcuaStatusUpdate();
	}

	/**
	 * Handles opcua status update and writes all relevant nodes to the OPCUA server.
	 */
	public void handleOpcuaStatusUpdate() {
		// Nothing is written unless canHandleOpcuaUpdates() holds, which also guarantees a
		// non-null controller for getOpcuaPanelPrefix().
		if (canHandleOpcuaUpdates()) {
			ConnectorOPCUA opcua = controller.getOpcua();
			String systemNode = controller.getOpcuaSystemPrefix();
			String panelNode = systemNode + getOpcuaPanelPrefix();
			String conveyorNode = panelNode + opcuaConveyorPrefix;
			opcua.writeUnsignedByte(panelNode + "Panel.Status", 2); // connect status
			opcua.writeUnsignedByte(conveyorNode + "PanelNumber", panel);
			int status = 0;
			if (isError()) {
				status = 7; // internal fault
			} else {
				status = 2; // status: ready
			}
			opcua.writeUnsignedByte(conveyorNode + "Status", status);
			// totalInputs is truncated to int, and negative values are written as 0.
			int throughput = (int) totalInputs;
			// The throughput node name depends on the server version; from "2.1" on it sits under
			// Statistic.
			if (opcua.isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
				opcua.writeUnsignedInt16(conveyorNode + "Statistic.Throughput", throughput < 0 ? 0 : throughput);
			} else {
				opcua.writeUnsignedInt16(conveyorNode + "ThroughputCounter", throughput < 0 ? 0 : throughput);
			}
			// The conveyor unit is the byte index into the system-wide ConveyorStatus string. Only
			// units below 512 are written, and unit 0 never reaches here.
			int index = conveyorUnit;
			if (index >= 0 && index < 512) {
				opcua.writeByteStringAt(systemNode + "ConveyorStatus", (byte) status, index);
			}
			opcua.writeBoolean(conveyorNode + "Movement.Active", inTransfer());
			// This conveyor always reports exactly one place and one position, hence the fixed
			// POS_1 and PLACE_1 nodes.
			opcua.writeUnsignedByte(conveyorNode + "Details.MaxPlaces", 1);
			opcua.writeUnsignedByte(conveyorNode + "Details.MaxPositions", 1);
			String posNode = conveyorNode + "POS_" + 1 + ".";
			Pallet pallet = (Pallet) getFirstItem();
			if (pallet != null) {
				// Barcodes are padded with spaces to 20 bytes.
				opcua.writeByteString(posNode + "Barcode", pallet.getTrimmedId(), 20, (byte) ' ');
				opcua.writeBoolean(posNode + "Occupied", true);
			} else {
				opcua.writeByteString(posNode + "Barcode", "", 20, (byte) ' ');
				opcua.writeBoolean(posNode + "Occupied", false);
			}
			opcua.writeUnsignedByte(conveyorNode + "Details.PlacesOccupancy", hasItem() ? 1 : 0);
			String placeNode = conveyorNode + "PLACE_" + 1 + ".";
			if (pallet != null && pallet.getTT1510() != null) {
				TT1510 order = pallet.getTT1510();

				opcua.writeUnsignedInt16(placeNode + "TelegramType", order.getTelegramType());
				opcua.writeUnsignedInt16(placeNode + "TelegramSubType", order.getSubType());
				if (opcua.isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
					opcua.writeUnsignedInt16(placeNode + "Version", order.getVersion());
				}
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

				opcua.writeUnsignedInt16(placeNode + "Acknowledge", order.getAcknowledge());
				opcua.writeBooleanArray(placeNode + "AcknowledgeExtension1", order.getAckExtensions1());
				opcua.writeBooleanArray(placeNode + "AcknowledgeExtension2", order.getAckExtensions2());

				opcua.writeByteString(placeNode + "Barcode", order.getTuID(), 20, (byte) ' ');
				opcua.writeUnsignedInt16(placeNode + "Type", order.getTuType());
				opcua.writeUnsignedInt16(placeNode + "Height", order.getHeight());
				opcua.writeUnsignedInt16(placeNode + "Width", order.getWidth());
				opcua.writeUnsignedInt16(placeNode + "Length", order.getLength());
				opcua.writeUnsignedInt16(placeNode + "Weight", order.getWeight());
			} else {

				opcua.writeUnsignedInt16(placeNode + "TelegramType", 0);
				opcua.writeUnsignedInt16(placeNode + "TelegramSubType", 0);
				if (opcua.isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
					opcua.writeUnsignedInt16(placeNode + "Version", 0);
				}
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
				opcua.writeBooleanArray(placeNode + "OrderExtension1", false, false, false, false, false, false, false, false);
				opcua.writeBooleanArray(placeNode + "OrderExtension2", false, false, false, false, false, false, false, false);

				opcua.writeUnsignedInt16(placeNode + "Acknowledge", 0);
				opcua.writeBooleanArray(placeNode + "AcknowledgeExtension1", false, false, false, false, false, false, false, false);
				opcua.writeBooleanArray(placeNode + "AcknowledgeExtension2", false, false, false, false, false, false, false, false);

				opcua.writeByteString(placeNode + "Barcode", "", 20, (byte) ' ');
				opcua.writeUnsignedInt16(placeNode + "Type", 0);
				opcua.writeUnsignedInt16(placeNode + "Height", 0);
				opcua.writeUnsignedInt16(placeNode + "Width", 0);
				opcua.writeUnsignedInt16(placeNode + "Length", 0);
				opcua.writeUnsignedInt16(placeNode + "Weight", 0);
			}
		}
	}

	/**
	 * Check if OPCUA status updates can be handled.
	 * 
	 * @return false || true
	 */
	public boolean canHandleOpcuaUpdates() {
		// OPCUA updates need nonzero system and unit numbers, a non-empty mechanical name and a
		// controller with OPCUA support and a connector. Before onReset the controller is null, so
		// this returns false.
		if (conveyorSystem != 0 && conveyorUnit != 0 && !mechanicalName.isEmpty() && controller != null && controller.isOpcuaSupport()) {
			ConnectorOPCUA opcua = controller.getOpcua();
			if (opcua != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates an instance of {@link TT1510} telegram.<br>
	 * <br>
	 * Configuration is read from the parameter version_TT1510 or subtype_TT1510 of the pallet
	 * controller. If no controller was found, subtype 1 telegram is created. and the minimum version.
	 * 
	 * @return instance of {@link TT1510}
	 * 
	 */
	public TT1510 createTT1510() {
		TT1510 tt1510 = null;
		int version = 0;
		int subtype = 0;
		if (controller != null) {
			version = controller.getVersionTT1510();
			subtype = controller.getSubTypeTT1510();
		}
		// Subtypes other than 3, 5, 7 and 11, including 0 when no controller exists, fall back to
		// subtype 1. Without a controller the version stays 0.
		if (subtype == 1) {
			tt1510 = new TT1510Subtype1();
		} else if (subtype == 3) {
			tt1510 = new TT1510Subtype3();
		} else if (subtype == 5) {
			tt1510 = new TT1510Subtype5();
		} else if (subtype == 7) {
			tt1510 = new TT1510Subtype7();
		} else if (subtype == 11) {
			tt1510 = new TT1510Subtype11();
		} else {
			tt1510 = new TT1510Subtype1();
		}
		tt1510.setVersion(version);
		return tt1510;
	}

	/**
	 * Sends a telegramm to the {@link PalletController}.
	 * 
	 * @param tt1510 telegram
	 * @param pallet pallet instance
	 * 
	 */
	public void sendTT1510(TT1510 tt1510, Pallet pallet) {
		tt1510.setLastSystem(conveyorSystem);
		tt1510.setLastUnit(conveyorUnit);
		tt1510.setLastPlace(conveyorPlace);
		// Two layers of forcing are applied for each of the 8 bits. Per-pallet forced bits are
		// one-shot: once set in the telegram they are deleted from the pallet. The conveyor-wide
		// arrays are applied afterwards and stay in force: 0 leaves the bit alone, 1 sets it, and
		// any other positive value clears it. Example: with forcedAck1[3] = 2 and a pallet-forced
		// ack bit 1.3, the bit ends up false, but the pallet's one-shot entry is still consumed.
		for (int i = 0; i < 8; i++) {
			if (isForcedAck1(pallet, i)) {
				core.logInfo(this, "apply forced acknowledge bit 1." + i);
				tt1510.getAckExtensions1()[i] = true;
				delForcedAck1(pallet, i);
			}
			if (isForcedAck2(pallet, i)) {
				core.logInfo(this, "apply forced acknowledge bit 2." + i);
				tt1510.getAckExtensions2()[i] = true;
				delForcedAck2(pallet, i);
			}
			if (isForcedErr1(pallet, i)) {
				core.logInfo(this, "apply forced error bit 1." + i);
				tt1510.getErrorFlags1()[i] = true;
				delForcedErr1(pallet, i);
			}
			if (isForcedErr2(pallet, i)) {
				core.logInfo(this, "apply forced error bit 2." + i);
				tt1510.getErrorFlags2()[i] = true;
				delForcedErr2(pallet, i);
			}
			// The forced arrays are created in onReset; before the first reset they are null, and
			// they must hold at least 8 entries.
			if (forcedAck1[i] > 0) {
				tt1510.getAckExtensions1()[i] = (forcedAck1[i] == 1);
			}
			if (forcedAck2[i] > 0) {
				tt1510.getAckExtensions2()[i] = (forcedAck2[i] == 1);
			}
			if (forcedErr1[i] > 0) {
				tt1510.getErrorFlags1()[i] = (forcedErr1[i] == 1);
			}
			if (forcedErr2[i] > 0) {
				tt1510.getErrorFlags2()[i] = (forcedErr2[i] == 1);
			}
		}
		// Detection flags overwrite the order's values with what the pallet actually carries, so
		// the controller sees measured data instead of the ordered data.
		if (idDetection) {
			tt1510.setTuID(pallet.getId());
		}
		if (typeDetection) {
			tt1510.setTuType(pallet.getType());
		}
		if (emptyDetection) {
			tt1510.getTuFlags1()[0] = pallet.isEmpty();
		}
		if (stackDetection) {
			tt1510.getTuFlags1()[1] = pallet.isStack();
		}
		if (cageDetection) {
			tt1510.getTuFlags1()[2] = pallet.isCage();
		}
		if (onewayDetection) {
			// Oneway and underlayed are reported as mutually exclusive. A pallet flagged as both
			// reports neither: oneway=true, underlayed=true gives false/false.
			tt1510.getTuFlags2()[0] = pallet.isOneway() && !pallet.isUnderlayed();
		}
		if (underlayedDetection) {
			tt1510.getTuFlags2()[1] = !pallet.isOneway() && pallet.isUnderlayed();
		}
		if (lengthDetection) {
			tt1510.setLength(pallet.getLength());
		}
		if (widthDetection) {
			tt1510.setWidth(pallet.getWidth());
		}
		if (heightDetection) {
			tt1510.setHeight(pallet.getHeight());
		}
		if (weightDetection) {
			tt1510.setWeight(pallet.getWeight());
		}
		// The forced id is applied last, so it wins over idDetection. A blank or whitespace-only
		// value counts as not forced. forcedId must not be null, which is why onLoad and onReset
		// set it to "".
		if (!forcedId.trim().isEmpty()) {
			tt1510.setTuID(forcedId);
		}
		// The telegram object has already been modified above even when no controller exists; it
		// is then only logged, not sent.
		if (controller != null) {
			controller.sendTelegram(tt1510, this);
		} else {
			core.logError(this, "unable to send telegram, no pallet controller found for conveyerSystem " + conveyorSystem + ": " + tt1510);
		}
	}

	/**
	 * Sends a TT1518 telegram to the pallet controller.
	 * 
	 * @param socId socId of event
	 * @param pallet pallet instance
	 * @param left left side event
	 * @param right right side event
	 * 
	 */
	public void sendTT1518(int socId, Pallet pallet, boolean left, boolean right) {
		// Builds "L*<id>" and/or "R*<id>" in that order. Both sides with id P1 give "L*P1R*P1"; a
		// forced id replaces both ids.
		String idLeft = pallet.getId();
		String idRight = pallet.getId();
		if (!forcedId.trim().isEmpty()) {
			idLeft = forcedId;
			idRight = forcedId;
		}
		StringBuilder s = new StringBuilder();
		if (left) {
			s.append("L");
			s.append("*");
			s.append(idLeft);
		}
		if (right) {
			s.append("R");
			s.append("*");
			s.append(idRight);
		}
		sendTT1518(socId, s.toString());
	}

	/**
	 * Sends a TT1518 telegram to the pallet controller.
	 * 
	 * @param socId SOC-ID of event
	 * @param data event entries, syntax: L/R<n>*ID (the data field of the telegram carries the padded entries)
	 * 
	 */
	public void sendTT1518(int socId, String data) {
		if (controller != null) {
			TT1518Version1 tt1518 = new TT1518Version1();
			tt1518.setTopic(1);
			// TT1518 reuses the controller's TT1510 version.
			tt1518.setVersion(controller.getVersionTT1510());
			tt1518.setPartNumber(1);
			tt1518.setNumberOfParts(1);
			// The SOC-ID is padded with '0' to a width of 4.
			tt1518.setSocID(NGKPTelegram.rightPad(Integer.toString(socId), '0', 4));
			tt1518.setConveyorSystem(conveyorSystem);
			tt1518.setConveyorUnit(conveyorUnit);
			tt1518.setConveyorPlace(conveyorPlace);
			tt1518.setData(NGKPTelegram.rightPad(data, ' ', 190));
			// The controller itself is passed as the sender here, not this conveyor.
			controller.sendTelegram(tt1518, controller);
		} else {
			core.logError(this, "unable to send operator event, no pallet controller found for conveyerSystem " + conveyorSystem);
		}
	}

	/**
	 * Sends a TT1519 telegram to the pallet controller.
	 * 
	 */
	public void sendTT1519() {
		if (controller != null) {
			TT1519Version1 tt1519 = new TT1519Version1();
			tt1519.setTopic(4);
			tt1519.setVersion(controller.getVersionTT1510());
			// Sets exactly one bit, at operatorByteTT1519/operatorBitTT1519; both default to 0.
			tt1519.setBit(true, operatorByteTT1519, operatorBitTT1519);
			controller.sendTelegram(tt1519, controller);
		} else {
			core.logError(this, "unable to send operator event, no pallet controller found for conveyerSystem " + conveyorSystem);
		}
	}

	/**
	 * Look up forced ack1 bits for the actual pallet.
	 * 
	 * @param pallet pallet instance
	 * @param bit bit number
	 * @return false || true
	 */
	public boolean isForcedAck1(Pallet pallet, int bit) {
		return pallet.isForcedAck1(bit);
	}

	/**
	 * Look up forced ack2 bits for the actual pallet.
	 * 
	 * @param pallet pallet instance
	 * @param bit bit number
	 * @return false || true
	 */
	public boolean isForcedAck2(Pallet pallet, int bit) {
		return pallet.isForcedAck2(bit);
	}

	/**
	 * Look up forced err1 bits for the actual pallet.
	 * 
	 * @param pallet pallet instance
	 * @param bit bit number
	 * @return false || true
	 */
	public boolean isForcedErr1(Pallet pallet, int bit) {
		return pallet.isForcedErr1(bit);
	}

	/**
	 * Look up forced err2 bits for the actual pallet.
	 * 
	 * @param pallet pallet instance
	 * @param bit bit number
	 * @return false || true
	 */
	public boolean isForcedErr2(Pallet pallet, int bit) {
		return pallet.isForcedErr2(bit);
	}

	/**
	 * Deletes a forced ack1 bit for this pallet
	 * 
	 * @param pallet pallet instance
	 * @param bit bit number
	 */
	public void delForcedAck1(Pallet pallet, int bit) {
		pallet.delForcedAck1(bit);
	}

	/**
	 * Deletes a forced ack2 bit for this pallet
	 * 
	 * @param pallet pallet instance
	 * @param bit bit number
	 */
	public void delForcedAck2(Pallet pallet, int bit) {
		pallet.delForcedAck2(bit);
	}

	/**
	 * Deletes a forced err1 bit for this pallet
	 * 
	 * @param pallet pallet instance
	 * @param bit bit number
	 */
	public void delForcedErr1(Pallet pallet, int bit) {
		pallet.delForcedErr1(bit);
	}

	/**
	 * Deletes a forced err2 bit for this pallet
	 * 
	 * @param pallet pallet instance
	 * @param bit bit number
	 */
	public void delForcedErr2(Pallet pallet, int bit) {
		pallet.delForcedErr2(bit);
	}

	/**
	 * Used for rejected orders. Only the last-position fields are stamped; no forced bits,
	 * detection data or forced id are applied.
	 */
	public void sendTT1510(TT1510 tt1510) {
		tt1510.setLastSystem(conveyorSystem);
		tt1510.setLastUnit(conveyorUnit);
		tt1510.setLastPlace(conveyorPlace);
		if (controller != null) {
			controller.sendTelegram(tt1510, this);
		} else {
			core.logError(this, "unable to send telegram, no pallet controller found for conveyerSystem " + conveyorSystem + ": " + tt1510);
		}
	}

	/**
	 * Checks if a deviating completion is needed.<br>
	 * <br>
	 * To calculate this state the configured list of entities will be used and the deviating completion
	 * strategy only applies on entities which can access by the actual destination ID or the default
	 * entry. If at least one of the entity will not accept the internal pallet, the destination will be
	 * blocked and a completion error occures.
	 * 
	 * @return true, if an deviating completion is required
	 */
	public boolean deviatingCompletion() {
		// Returns true when at least one check entity refuses the pallet and is really blocking. A
		// turner or positioner that is not one of this conveyor's outputs only counts as blocking
		// if it holds an item, is in error or is transferring. If it is merely not ready, for
		// example because it is positioned elsewhere, it does not force a deviating completion.
		if (devCompletionPoint) {
			Pallet pallet = (Pallet) getFirstItem();
			if (pallet != null) {
				List<Entity> checks = deviatingCompletionEntities(pallet);
				for (Entity entity : checks) {
					if (!entity.readyForInput(this, pallet)) {
						if (outputs.contains(entity) || (!(entity instanceof ITurner) && !(entity instanceof IPositioner)) || entity.hasItem() || entity.isError()
								|| entity.inTransfer()) {
							// This conveyor registers as an observer of the blocking entity. This
							// runs on every blocking check, including each call from
							// readyForOutput.
							entity.addObserver(this);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Retrives a list of entities, which checks for a deviating completion. <br>
	 * <br>
	 * Using the destination ID of the passed pallet.
	 * 
	 * @param pallet instance
	 * 
	 */
	public List<Entity> deviatingCompletionEntities(Pallet pallet) {
		List<Entity> result = new LinkedList<>();
		TT1510 tt15 = pallet.getTT1510();
		if (tt15 != null) {
			String destination = tt15.getDestinationID();
			for (PalletDevCompStrategy strategy : devCompStrategies) {
				// A strategy applies if it matches the destination or is the default entry. With a
				// default occupation check, the destination conveyor itself is checked. Aliases
				// that resolve to no entity are dropped silently, and a pallet without an order
				// yields an empty list.
				if (strategy.match(destination) || PalletDevCompStrategy.isDefaultEntry(strategy.getDestination())) {
					Entity entity = null;
					if (PalletDevCompStrategy.isDefaultEntry(strategy.getOccupationCheck())) {
						entity = core.getEntityByAliasId(destination);
					} else {
						entity = core.getEntityByAliasId(strategy.getOccupationCheck());
					}
					if (entity != null) {
						result.add(entity);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Checks whether this point is relevant for the MFS.
	 * 
	 * @return true, if point is relevant
	 */
	public boolean isMaterialFlowPoint() {
		return sourcePoint
				|| announcementPoint
				|| infoPointInput
				|| infoPointOutput
				|| destinationPointInput
				|| destinationPointOutput
				|| devCompletionPoint
				|| hardDestination
				|| mfsRelevant;
	}

	/**
	 * Checks whether this point is an info point at input or output.
	 * 
	 * @return true, if point is an info point
	 */
	public boolean isInfoPoint() {
		return infoPointInput || infoPointOutput;
	}

	/**
	 * Checks whether this point is a destination point at input or output.
	 * 
	 * @return true, if point is a destination point
	 */
	public boolean isDestinationPoint() {
		return destinationPointInput || destinationPointOutput;
	}

	/**
	 * Checks whether this point is a destination point.
	 * 
	 * @param other pallet conveyor instance
	 * @return true || false
	 */
	public boolean isDestinationPoint(Entity other) {
		// Anything that is not a PalletConveyor, including null, is not a destination point.
		if (other instanceof PalletConveyor) {
			PalletConveyor conveyor = (PalletConveyor) other;
			if (conveyor.isDestinationPoint()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether the first item has a {@link TT1510} telegramm send to this communication point.
	 * 
	 * @return false || true
	 */
	public boolean hasOrder() {
		Pallet pallet = (Pallet) getFirstItem();
		return pallet != null && pallet.getTT1510() != null;
	}

	@Override
	/**
	 * Checks whether an entity is ready for an output operation. <br>
	 * <br>
	 * In addition to the behaviour of an {@link AbstractConveyor} the configuration deviating
	 * completion checks will be checked.
	 */
	public boolean readyForOutput(Entity output, Item item) {
		// The blocked-destination check only runs for a stationary pallet on an idle conveyor that
		// is not in error. If it blocks, the pallet stays here; otherwise the base class decides.
		if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer()) {
			// a blocked destination keeps the pallet here
			if (deviatingCompletion()) {
				return false;
			}
		}
		return super.readyForOutput(output, item);
	}

	/**
	 * Checks whether an external entity is ready for input. <br>
	 * <br>
	 * In addition to the behaviour of an {@link AbstractConveyor} only pallets are allowed.
	 */
	@Override
	public boolean readyForExternalInput(Item item) {
		// Only an empty, idle conveyor accepts an external item, and only a Pallet.
		return !hasItem() && !inTransfer() && (item instanceof Pallet);
	}

	/**
	 * Checks whether an external entity is ready for output. <br>
	 * <br>
	 * Ready if the item is on this conveyor and no transfer is running.
	 */
	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	@Override
	public void onErrorOn(Object... argument) {
		super.onErrorOn(argument);
		// OPCUA is refreshed only when a controller exists. The status request is sent with 0 on
		// both error on and error off.
		if (controller != null) {
			controller.handleStatusRequest(0);
			handleOpcuaStatusUpdate();
		}
	}

	@Override
	public void onErrorOff(Object... argument) {
		super.onErrorOff(argument);
		if (controller != null) {
			controller.handleStatusRequest(0);
			handleOpcuaStatusUpdate();
		}
	}

	/**
	 * Writes an opcua alert update to controller.
	 * 
	 * @param alerts list of opcua alert instances
	 */
	public void handleOpcuaAlertUpdate(List<OpcuaAlert> alerts) {
		if (controller != null) {
			controller.handleOpcuaAlertUpdate(alerts);
		}
	}

	/**
	 * Loads opcua alert definitions from file.
	 * 
	 * @return list of opcua alert instances
	 */
	public List<OpcuaAlert> loadOpcuaAlerts() {
		if (controller != null) {
			// The controller's definition pattern is formatted with the conveyor system number,
			// e.g. "alerts_%d.csv" with system 12 gives "alerts_12.csv". An empty result or an
			// empty mechanical name loads nothing.
			String filename = String.format(controller.getOpcuaAlertDefintions(), getConveyorSystem());
			if (!filename.isEmpty()) {
				String node = getMechanicalName();
				if (!node.isEmpty()) {
					try {
						List<OpcuaAlert> result = OpcuaUtils.loadOpcuaAlerts(filename, node);
						// enable for conveyor instance
						for (OpcuaAlert alert : result) {
							// Each alert is enabled only if the controller lists its index.
							if (controller.isOpcuaAlert(alert.getIndex())) {
								alert.setEnabled(true);
							} else {
								alert.setEnabled(false);
							}
						}
						core.logInfo(this, "load " + result.size() + " opcua alert defintions from file " + filename);
						return result;
					} catch (Exception e) {
						// A load failure is logged and falls through to the immutable empty list.
						core.logError(this, "unable to load opcua alert defintions from file " + filename, e);
					}
				}
			}
		}
		return Collections.emptyList();
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame) {
		return new PalletConveyorRuntimeDialog(frame);
	}

	/**
	 * basic pallet controller table edit operations such as to generate routing or
	 * deviating completion strategies
	 */
	@Override
	public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list) {
		if (key.equals("routingStrategies")) {
			// default routing strategy if output count is one, all entries will be
			// fall back to the default output port (default = 0)
			list.add(new ListPropertyEditFunction() {
				public String getTitle() {
					return "Auto";
				}

				public void action(BasicTable table) {
					table.clear();
					if (getOutputs().size() <= 1) {
						table.addRow("*", "0");
					} else {
						// visited is shared across all outputs. A destination first reached
						// through a lower port is not listed again for a higher port, and adding
						// this conveyor first stops exploration from looping back through it.
						Set<Entity> visited = new HashSet<>();
						visited.add(PalletConveyor.this);
						for (int i = 0; i < getOutputs().size(); i++) {
							Entity output = getOutputEntity(i);
							Set<Entity> _list = calculateNextReachableCompletionPoints(output, visited);
							for (Entity next : _list) {
								table.addRow(next.getAliasId(), Integer.toString(i));
							}
						}
					}
				}
			});
			// intelligent routing strategy
			list.add(new ListPropertyEditFunction() {
				public String getTitle() {
					return "Auto (intelligent)";
				}

				public void action(BasicTable table) {
					table.clear();
					if (getOutputs().size() <= 1) {
						table.addRow("*", "0");
					} else {
						Set<PalletConveyor> destinations = new TreeSet<>();
						for (Entity _entity : core.getEntities()) {
							if (_entity instanceof PalletConveyor) {
								PalletConveyor destination = (PalletConveyor) _entity;
								if (destination.isDestinationPoint()) {
									destinations.add(destination);
								}
							}
						}
						for (PalletConveyor destination : destinations) {
							List<Entity> route = CoreUtils.computeRoute(core, PalletConveyor.this, destination, Entity.class, AbstractConveyor.class);
							if (!route.isEmpty()) {
								// Index 0 of the route is this conveyor, so index 1 is the next
								// hop, whose port is used for the row.
								Entity next = route.get(1); // start at one because we want to know the following entity
								int port = getOutputPort(next);
								table.addRow(destination.getAliasId(), Integer.toString(port));
							}
						}
					}
				}
			});
		} else if (key.equals("devCompStrategies")) {
			list.add(new ListPropertyEditFunction() {
				public String getTitle() {
					return "Auto";
				}

				public void action(BasicTable table) {
					table.clear();
					for (int i = 0; i < getOutputs().size(); i++) {
						Entity output = getOutputEntity(i);
						// Here visited is fresh for each output. A destination reachable through
						// several outputs gets one row per output, with that output's alias as the
						// occupation check.
						Set<Entity> visited = new HashSet<>();
						visited.add(PalletConveyor.this);
						Set<Entity> _list = calculateNextReachableCompletionPoints(output, visited);
						for (Entity next : _list) {
							table.addRow(next.getAliasId(), output.getAliasId());
						}
					}
				}
			});
		}
	}

	@Override
	public Color getBackgroundColor() {
		// Priority: an error beats a pallet with an order, which beats an occupied conveyor, which
		// beats idle.
		if (isError()) {
			return core.entityErrorColor;
		} else if (hasOrder()) {
			return core.entityOccupiedColor2;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		} else {
			return getBackgroundColorIdle();
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		drawPolygon(g, viewport);
		if (isMaterialFlowPoint()) {
			drawInnerPolygon(g, 2);
		}
		if (viewport.showDetails(core)) {
			g.setColor(getTextColor());
			if (isMaterialFlowPoint()) {
				drawRotatedString(g, getId(), 0, 4, 14);
				drawRotatedString(g, getAliasId(), 0, 4, 28);
			} else {
				drawRotatedString(g, getAliasId(), 0, 4, 14);
			}
			String flags = "";
			if (isSourcePoint()) {
				flags += "S/";
			}
			if (isAnnouncementPoint()) {
				flags += "A/";
			}
			if (isDestinationPoint()) {
				flags += "D/";
			}
			if (isInfoPoint()) {
				flags += "I/";
			}
			if (isDevCompletionPoint() || isHardDestination()) {
				flags += "X/";
			}
			// The trailing '/' is dropped, so a source and destination point shows "S/D".
			if (!flags.isEmpty()) {
				flags = flags.substring(0, flags.length() - 1);
			}
			drawRotatedString(g, flags, 3, 4, -5);
		}
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>controller=" + getController();
	}

	@Override
	/**
	 * Validates an instance and prints out possible errors.
	 */
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// CHECK: controller
		if (controller == null) {
			results.add(new ValidationMessage(this, "controller", "no pallet controller found for conveyorSystem " + conveyorSystem, Severity.MEDIUM));
		}
		// CHECK: inputs/outputs
		if (getInputs().isEmpty() && getOutputs().isEmpty()) {
			results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports", Severity.HIGH));
		}
		// Every output port that leads to a conveyor needs at least one routing strategy naming
		// that port.
		for (int i = 0; i < outputs.size(); i++) {
			if (getOutputEntity(i) instanceof AbstractConveyor) {
				boolean found = false;
				for (PalletRoutingStrategy strategy : getRoutingStrategies()) {
					if (strategy.getPort() == i) {
						found = true;
						break;
					}
				}
				if (!found) {
					results.add(new ValidationMessage(this, "routing", "missing routing strategy for output conveyor at port " + i, Severity.MEDIUM));
				}
			}
		}
		Set<String> set = new HashSet<>();
		for (PalletRoutingStrategy strategy : getRoutingStrategies()) {
			String destination = strategy.getDestination();
			Entity other = core.getEntityByAliasId(destination);
			boolean wildcard = RoutingUtils.containsWildcard(destination);
			// Wildcard entries are exempt from the alias checks.
			if (!wildcard && !(other instanceof PalletConveyor)) {
				results.add(new ValidationMessage(this, "routing", "routing stratgey does not match to a pallet conveyor (" + destination + ")", Severity.MEDIUM));
			}
			if (!wildcard && !isDestinationPoint(other)) {
				results.add(new ValidationMessage(this, "routing", "routing stratgey does not match to a destination point (" + destination + ")", Severity.MEDIUM));
			}
			if (strategy.getPort() > 0 && !outputPortExists(strategy.getPort())) {
				results.add(new ValidationMessage(this, "routing", "output port invalid (" + strategy.getPort() + ")", Severity.MEDIUM));
			}
			// Duplicate destinations are flagged because nextOutputPort only ever uses the first
			// match.
			if (set.contains(destination)) {
				results.add(new ValidationMessage(this, "routing", "routing strategy is ambiguous (" + strategy.getDestination() + ")", Severity.MEDIUM));
			}
			set.add(destination);
		}
		// CHECK: source point
		if (isSourcePoint()) {
			// A source point is expected to use -1 as its default output port; the constructor
			// default of 0 is reported.
			if (getDefaultOutputPort() != -1) {
				results.add(new ValidationMessage(this, "materialFlow", "entity is a source point, but declares a default output port", Severity.MEDIUM));
			}
			if (isDestinationPointOutput()) {
				results.add(
						new ValidationMessage(this, "materialFlow", "entity is a source point, but a destination point at output", Severity.MEDIUM));
			}
		}
		// CHECK: deviating completion
		if (isDevCompletionPoint()) {
			if (getDevCompStrategies().size() == 0) {
				results.add(new ValidationMessage(this, "devitatingCompletion",
						"entity is a deviating completion point, but has no deviating completion strategies", Severity.MEDIUM));
			}
		}
		for (PalletDevCompStrategy strategy : getDevCompStrategies()) {
			String destination = strategy.getDestination();
			String occuppied = strategy.getOccupationCheck();
			if (!PalletDevCompStrategy.isDefaultEntry(destination) && core.getEntityByAliasId(destination) == null) {
				results.add(new ValidationMessage(this, "devitatingCompletion", "deviating completion stratgey does not match to an entity (" + destination + ")", Severity.MEDIUM));
			}
			if (!PalletDevCompStrategy.isDefaultEntry(occuppied) && core.getEntityByAliasId(occuppied) == null) {
				results.add(new ValidationMessage(this, "devitatingCompletion", "deviating completion stratgey does not match to an entity (" + occuppied + ")", Severity.MEDIUM));
			}
		}
		// CHECK: unique system, unit and place numbers
		if (getConveyorSystem() > 0) {
			for (Entity entity : core.getEntities()) {
				if (entity instanceof PalletConveyor) {
					if (entity != this) {
						PalletConveyor conveyor = (PalletConveyor) entity;
						if (getAliasId().equals(conveyor.getAliasId())) {
							results.add(new ValidationMessage(this, "numbers", "system, unit and place number combination is not unique", Severity.HIGH));
							break;
						}
					}
				}
			}
		}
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
			// The mechanical name must start with F, then the system and panel numbers as two
			// digits each; system 3 and panel 12 give "F0312".
			if (!mechanicalName.startsWith(String.format("F%02d%02d", conveyorSystem, panel))) {
				results.add(new ValidationMessage(this, "mechanicalName", "mechanical name does not follow the pattern Fsspp with ss = system number and pp = panel number"));
			}
		}
	}

	/**
	 * Route exploration algorithm.
	 * <p>
	 * This implementation considers all paths. Only destination points are used a nodes.<br>
	 * If an entity is a destination point we stop exploring that path. As result, array contains
	 * all reachable points from start entity without passing another destination point.
	 * 
	 * @param start entity
	 * @param visited set of visited entities
	 * @return set of reachable destination points
	 */
	public static Set<Entity> calculateNextReachableCompletionPoints(Entity start, Set<Entity> visited) {
		// Breadth-first search that stops at destination points: their successors are not
		// explored. The caller's visited set is modified. A start entity that is itself a
		// destination point is returned.
		Set<Entity> results = new TreeSet<>();
		Queue<Entity> tovisit = new LinkedList<>();
		tovisit.add(start);
		while (!tovisit.isEmpty()) {
			start = tovisit.poll();
			visited.add(start);
			if (start instanceof PalletConveyor && ((PalletConveyor)start).isDestinationPoint()) {
				results.add(start);
				continue;
			}
			for (Entity next : start.getOutputs()) {
				if (!visited.contains(next)) {
					tovisit.add(next);
				}
			}
		}
		return results;
	}

	/**
	 * Route exploration algorithm.
	 * <p>
	 * This implementation considers all paths. Only destination points are used a nodes, but there is no 
	 * stop if an entity is a destination point. As result, array contains all reachable destination points 
	 * from start entity. 
	 *
	 * <p>
	 * <b>Hint:</b>In opposition to {@link #calculateNextReachableCompletionPoints(Entity, Set)} exploration
	 * continues behind destination points; {@link PalletEMSWaypoint} and {@link AbstractSRM2} entities are not explored.
	 * 
	 * @param start entity
	 * @param exclusion entity which is not explored
	 * @return set of reachable destination points
	 */
	public static Set<Entity> calculateAllReachableCompletionPoints(Entity start, Entity exclusion) {
		// Exploration continues past destination points. The exclusion entity is never explored,
		// and waypoints and SRM entities are never queued as successors, although the start entity
		// is explored whatever its type.
		Set<Entity> results = new TreeSet<>();
		Set<Entity> visited = new TreeSet<>();
		visited.add(exclusion);
		Queue<Entity> tovisit = new LinkedList<>();
		tovisit.add(start);
		while (!tovisit.isEmpty()) {
			start = tovisit.poll();
			// An entity is marked visited when polled, not when queued, so it can be queued more
			// than once; the result set keeps each point once.
			visited.add(start);
			if (start instanceof PalletConveyor && ((PalletConveyor)start).isDestinationPoint()) {
				results.add(start);
			}
			for (Entity next : start.getOutputs()) {
				if (!visited.contains(next) && !(next instanceof PalletEMSWaypoint) && !(next instanceof AbstractSRM2)) {
					tovisit.add(next);
				}
			}
		}
		return results;
	}

	public List<PalletRoutingStrategy> getRoutingStrategies() {
		return routingStrategies;
	}

	public void setRoutingStrategies(List<PalletRoutingStrategy> routingStrategies) {
		this.routingStrategies = routingStrategies;
	}

	public List<PalletDevCompStrategy> getDevCompStrategies() {
		return devCompStrategies;
	}

	public void setDevCompStrategies(List<PalletDevCompStrategy> devCompStrategies) {
		this.devCompStrategies = devCompStrategies;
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

	public boolean isSourcePoint() {
		return sourcePoint;
	}

	public void setSourcePoint(boolean sourcePoint) {
		this.sourcePoint = sourcePoint;
	}

	public boolean isAnnouncementPoint() {
		return announcementPoint;
	}

	public void setAnnouncementPoint(boolean announcementPoint) {
		this.announcementPoint = announcementPoint;
	}

	public boolean isInfoPointInput() {
		return infoPointInput;
	}

	public void setInfoPointInput(boolean infoPointInput) {
		this.infoPointInput = infoPointInput;
	}

	public boolean isInfoPointOutput() {
		return infoPointOutput;
	}

	public void setInfoPointOutput(boolean infoPointOutput) {
		this.infoPointOutput = infoPointOutput;
	}

	public boolean isDestinationPointInput() {
		return destinationPointInput;
	}

	public void setDestinationPointInput(boolean destinationPointInput) {
		this.destinationPointInput = destinationPointInput;
	}

	public boolean isDestinationPointOutput() {
		return destinationPointOutput;
	}

	public void setDestinationPointOutput(boolean destinationPointOutput) {
		this.destinationPointOutput = destinationPointOutput;
	}

	public boolean isDevCompletionPoint() {
		return devCompletionPoint;
	}

	public void setDevCompletionPoint(boolean devCompletionPoint) {
		this.devCompletionPoint = devCompletionPoint;
	}

	public int getDevCompletionTimeOut() {
		return devCompletionTimeOut;
	}

	public boolean isHardDestination() {
		return hardDestination;
	}

	public void setHardDestination(boolean hardDestination) {
		this.hardDestination = hardDestination;
	}

	public void setDevCompletionTimeOut(int devCompletionTimeOut) {
		this.devCompletionTimeOut = devCompletionTimeOut;
	}

	public PalletController getController() {
		return controller;
	}

	public void setController(PalletController controller) {
		this.controller = controller;
	}

	public int[] getForcedAck1() {
		return forcedAck1;
	}

	public void setForcedAck1(int[] forcedAck1) {
		this.forcedAck1 = forcedAck1;
	}

	public int[] getForcedAck2() {
		return forcedAck2;
	}

	public void setForcedAck2(int[] forcedAck2) {
		this.forcedAck2 = forcedAck2;
	}

	public int[] getForcedErr1() {
		return forcedErr1;
	}

	public void setForcedErr1(int[] forcedErr1) {
		this.forcedErr1 = forcedErr1;
	}

	public int[] getForcedErr2() {
		return forcedErr2;
	}

	public void setForcedErr2(int[] forcedErr2) {
		this.forcedErr2 = forcedErr2;
	}

	public String getForcedId() {
		return forcedId;
	}

	public void setForcedId(String forcedId) {
		this.forcedId = forcedId;
	}

	public boolean isIdDetection() {
		return idDetection;
	}

	public void setIdDetection(boolean idDetection) {
		this.idDetection = idDetection;
	}

	public boolean isTypeDetection() {
		return typeDetection;
	}

	public void setTypeDetection(boolean typeDetection) {
		this.typeDetection = typeDetection;
	}

	public boolean isEmptyDetection() {
		return emptyDetection;
	}

	public void setEmptyDetection(boolean emptyDetection) {
		this.emptyDetection = emptyDetection;
	}

	public boolean isStackDetection() {
		return stackDetection;
	}

	public void setStackDetection(boolean stackDetection) {
		this.stackDetection = stackDetection;
	}

	public boolean isCageDetection() {
		return cageDetection;
	}

	public void setCageDetection(boolean cageDetection) {
		this.cageDetection = cageDetection;
	}

	public boolean isOnewayDetection() {
		return onewayDetection;
	}

	public void setOnewayDetection(boolean onewayDetection) {
		this.onewayDetection = onewayDetection;
	}

	public boolean isUnderlayedDetection() {
		return underlayedDetection;
	}

	public void setUnderlayedDetection(boolean underlayedDetection) {
		this.underlayedDetection = underlayedDetection;
	}

	public boolean isLengthDetection() {
		return lengthDetection;
	}

	public void setLengthDetection(boolean lengthDetection) {
		this.lengthDetection = lengthDetection;
	}

	public boolean isWidthDetection() {
		return widthDetection;
	}

	public void setWidthDetection(boolean widthDetection) {
		this.widthDetection = widthDetection;
	}

	public boolean isHeightDetection() {
		return heightDetection;
	}

	public void setHeightDetection(boolean heightDetection) {
		this.heightDetection = heightDetection;
	}

	public boolean isWeightDetection() {
		return weightDetection;
	}

	public void setWeightDetection(boolean weightDetection) {
		this.weightDetection = weightDetection;
	}

	public boolean isIdUpdate() {
		return idUpdate;
	}

	public void setIdUpdate(boolean idUpdate) {
		this.idUpdate = idUpdate;
	}

	public boolean isTypeUpdate() {
		return typeUpdate;
	}

	public void setTypeUpdate(boolean typeUpdate) {
		this.typeUpdate = typeUpdate;
	}

	public boolean isEmptyUpdate() {
		return emptyUpdate;
	}

	public void setEmptyUpdate(boolean emptyUpdate) {
		this.emptyUpdate = emptyUpdate;
	}

	public boolean isStackUpdate() {
		return stackUpdate;
	}

	public void setStackUpdate(boolean stackUpdate) {
		this.stackUpdate = stackUpdate;
	}

	public boolean isCageUpdate() {
		return cageUpdate;
	}

	public void setCageUpdate(boolean cageUpdate) {
		this.cageUpdate = cageUpdate;
	}

	public boolean isOnewayUpdate() {
		return onewayUpdate;
	}

	public void setOnewayUpdate(boolean onewayUpdate) {
		this.onewayUpdate = onewayUpdate;
	}

	public boolean isUnderlayedUpdate() {
		return underlayedUpdate;
	}

	public void setUnderlayedUpdate(boolean underlayedUpdate) {
		this.underlayedUpdate = underlayedUpdate;
	}

	public boolean isLengthUpdate() {
		return lengthUpdate;
	}

	public void setLengthUpdate(boolean lengthUpdate) {
		this.lengthUpdate = lengthUpdate;
	}

	public boolean isWidthUpdate() {
		return widthUpdate;
	}

	public void setWidthUpdate(boolean widthUpdate) {
		this.widthUpdate = widthUpdate;
	}

	public boolean isHeightUpdate() {
		return heightUpdate;
	}

	public void setHeightUpdate(boolean heightUpdate) {
		this.heightUpdate = heightUpdate;
	}

	public boolean isWeightUpdate() {
		return weightUpdate;
	}

	public void setWeightUpdate(boolean weightUpdate) {
		this.weightUpdate = weightUpdate;
	}

	public double getPalletRotation() {
		return palletRotation;
	}

	public void setPalletRotation(double palletRotation) {
		this.palletRotation = palletRotation;
	}

	public String getPalletId() {
		return palletId;
	}

	public void setPalletId(String palletId) {
		this.palletId = palletId;
	}

	public int getPalletType() {
		return palletType;
	}

	public void setPalletType(int palletType) {
		this.palletType = palletType;
	}

	public double getPalletSizex() {
		return palletSizex;
	}

	public void setPalletSizex(double palletSizex) {
		this.palletSizex = palletSizex;
	}

	public double getPalletSizey() {
		return palletSizey;
	}

	public void setPalletSizey(double palletSizey) {
		this.palletSizey = palletSizey;
	}

	public double getPalletSizez() {
		return palletSizez;
	}

	public void setPalletSizez(double palletSizez) {
		this.palletSizez = palletSizez;
	}

	public boolean isPalletEmpty() {
		return palletEmpty;
	}

	public void setPalletEmpty(boolean palletEmpty) {
		this.palletEmpty = palletEmpty;
	}

	public boolean isPalletStack() {
		return palletStack;
	}

	public void setPalletStack(boolean palletStack) {
		this.palletStack = palletStack;
	}

	public boolean isPalletCage() {
		return palletCage;
	}

	public void setPalletCage(boolean palletCage) {
		this.palletCage = palletCage;
	}

	public boolean isPalletOneway() {
		return palletOneway;
	}

	public void setPalletOneway(boolean palletOneway) {
		this.palletOneway = palletOneway;
	}

	public boolean isPalletUnderlayed() {
		return palletUnderlayed;
	}

	public void setPalletUnderlayed(boolean palletUnderlayed) {
		this.palletUnderlayed = palletUnderlayed;
	}

	public int getPalletWidth() {
		return palletWidth;
	}

	public void setPalletWidth(int palletWidth) {
		this.palletWidth = palletWidth;
	}

	public int getPalletLength() {
		return palletLength;
	}

	public void setPalletLength(int palletLength) {
		this.palletLength = palletLength;
	}

	public int getPalletHeight() {
		return palletHeight;
	}

	public void setPalletHeight(int palletHeight) {
		this.palletHeight = palletHeight;
	}

	public int getPalletWeight() {
		return palletWeight;
	}

	public void setPalletWeight(int palletWeight) {
		this.palletWeight = palletWeight;
	}

	public boolean isDeleteNotifictaion() {
		return deleteNotifictaion;
	}

	public void setDeleteNotifictaion(boolean deleteNotifictaion) {
		this.deleteNotifictaion = deleteNotifictaion;
	}

	@Override
	public void setDeleteNotification(boolean notify) {
		// The interface method is routed to the field's own setter.
		setDeleteNotifictaion(notify);
	}

	public boolean isCreateNotifictaion() {
		return createNotifictaion;
	}

	public void setCreateNotifictaion(boolean createNotifictaion) {
		this.createNotifictaion = createNotifictaion;
	}

	public String getOpcuaPanelPrefix() {
		// This dereferences the controller directly, so callers must ensure it is not null.
		return OpcuaUtils.getPalletPanelPrefix(conveyorSystem, panel, controller.getOpcua());
	}

	public String getOpcuaConveyorPrefix() {
		return opcuaConveyorPrefix;
	}

	public void setOpcuaConveyorPrefix(String opcuaConveyorPrefix) {
		this.opcuaConveyorPrefix = opcuaConveyorPrefix;
	}

}

/*
 * Simulates one pallet conveyor place that exchanges order and acknowledgment telegrams with a
 * pallet controller selected by conveyor system number, and routes pallets to its output ports. A
 * pallet's order is a TT0810 object carried on the pallet; the input, output, trigger and telegram
 * handlers update it and answer with acknowledgments (8002 announce, 8003 busy, 8004 arrived, 8005
 * empty, 8006 movement timeout, 8012 take-over, 8091 deletion), built as a TT0811 part when
 * acknowledeType is 0 and as a TT0810 otherwise. Routing goes through routePallet and
 * nextOutputPort, which read the ordered routing strategy list, the pair-building tags and the
 * shared waiting flag. Editor properties are copied in onAttributesChanged and back in
 * onPropertiesChanged, and status and order data are mirrored to OPC UA nodes when the controller
 * supports it.
 */
package com.dalmelix.simulation.entities;

import static com.dalmelix.simulation.telegrams.ngkp.TTxxGeneralErrorFlags.*;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.TT08xxPalletConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.TriState;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.helper.WaitingForDelete;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConveyor;
import com.dalmelix.simulation.events.PalletDeviatingCompletionEvent;
import com.dalmelix.simulation.events.PalletOccupancyTimeoutEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0811Part;
import com.dalmelix.simulation.telegrams.ngkp.TT081x;
import com.dalmelix.simulation.telegrams.ngkp.TT0839;
import com.dalmelix.simulation.telegrams.ngkp.TTxxGeneralErrorFlags;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;
import com.dalmelix.simulation.utils.OpcuaUtils.OpcuaAlert;
import com.dalmelix.simulation.utils.RoutingUtils;
import com.dalmelix.simulation.utils.TT08xxUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.JFrame;

/**
 * Acts as a single place in a TT08xx conveyor system; the interfaces let controllers, timeout
 * events and other TT08xx places call its order, deletion, OPC UA and rebook handling, while
 * AbstractConveyor supplies transfer, item and port handling.
 */
public class TT08xxPalletConveyor 
	extends AbstractConveyor
	implements ITT08xxSingleOrMultiPlaceConveyor, IOpcuaHandler, IDeviatingCompletionHandler, IDeleteTelegramSender, IMovingItemRebookable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sets the values a freshly placed conveyor starts with; onLoad and onPropertiesChanged later
	 * replace them with saved or edited values.
	 */
	public TT08xxPalletConveyor() 
	{
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		transferSpeed = 0.3;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		parallelTransfer = false;
		// routePallet falls back to defaultOutputPort when no routing rule applies, so -1 here
		// means such a pallet gets no output port and stays.
		defaultOutputPort = -1;

		conveyorSystem = 0;
		conveyorUnit = 0;
		// Position starts at 1 while system and unit start at 0; onValidate reports 0 in any of
		// the three as invalid, so the system and unit must still be set by the user.
		conveyorPosition = 1;
		
		defaultConveyorUnit = 0;
		defaultConveyorPosition = 0;
		
		silent = false;
		announcementPoint = false;
		takeoverPoint = false;
		
		acknowledeType = 0;
		transportMovementTimeout = 0;
		destinationTimeout = 0;
		pairFormingTimeout = 0;
		maxAcceleration = 100;
		maxVelocity = 100;
		
		stopTakeOver = false;
		stopDelivery = false;
		stopInternalMovement = false;

		bypassDevice1 = false;
		bypassDevice2 = false;
		bypassDevice3 = false;
		bypassDevice4 = false;
		bypassDevice5 = false;
		bypassDevice6 = false;
		bypassDevice7 = false;
		bypassDevice8 = false;

		// UNSET leaves each topology decision to the MFS; onLoad also maps missing values to UNSET
		// so getters never return null after loading.
		localDestinationPoint = TriState.UNSET;
		routingDecisionPoint = TriState.UNSET;
		nokPoint = TriState.UNSET;
		emptyTelegramExpected = TriState.UNSET;
		controlledHandover = TriState.UNSET;
		sendAckAfterArrival = TriState.UNSET;
		
		// A single strategy pairing the pattern "*" with port 0, the same row the Auto edit
		// function writes when there is at most one output.
		routingStrategies = new ArrayList<PalletRoutingStrategy>();
		routingStrategies.add(new PalletRoutingStrategy("*", 0));
		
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
		
		// Default pallet data in the "Defaults" property group; the sizes here match the fallbacks
		// onLoad applies when a loaded size is 0.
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
		
		palletWidth = 1;
		palletLength = 1;
		palletHeight = 1;
		palletWeight = 100;
		
		palletRotation = 0.0;
		
		// No forced error is armed, so onForceError returns false until the runtime dialog or
		// other code sets one.
		setForceError(null);
	}

	/**
	 * Chooses the controller in onReset, is the first segment of the alias id
	 * "system/unit/position", and decides in many places whether a neighbour belongs to the same
	 * system.
	 */
	@PropertyTooltip("conveyor system number")
	protected int conveyorSystem;

	/**
	 * Second segment of the alias id; also written into telegrams as the current unit and used as
	 * the index into the OPC UA ConveyorStatus byte string.
	 */
	@PropertyTooltip("conveyor unit number")
	protected int conveyorUnit;

	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("conveyor position number")
	protected int conveyorPosition;

	/**
	 * Used by routePallet only when both defaultConveyorUnit and defaultConveyorPosition are
	 * non-zero; a TT0839 topic 1 parameter write overwrites both.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("(TT0839) default conveyor unit for routing if the TT081x order does not match")
	protected int defaultConveyorUnit;

	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("(TT0839) default conveyor position for routing if the TT081x order does not match")
	protected int defaultConveyorPosition;
	
	/**
	 * When true, onInput and onOutput skip all telegram and pair logic; handleNtopRebook switches
	 * it on temporarily so moving a pallet by hand sends no acknowledgments.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("set to true for a conveyor without order logic or telegram communication, e.g. for gravity roller lane")
	protected boolean silent;
	
	/**
	 * Besides triggering 8002 for pallets without an order, it keeps handleTransportOrder from
	 * copying length, width, height and weight from the order onto the pallet.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("is this an announcement point?"
		+ "<br>Send a TT0810 8002 announce telegram for pallets which were announced yet")
	protected boolean announcementPoint;

	/**
	 * Only read by onLoad, which moves a true value into announcementPoint; isIdentificationPoint
	 * does not read this field and derives its answer from the detection flags instead.
	 */
	@Deprecated
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean identificationPoint;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("is this a take-over point?"
		+ "<br>Send a TT081x 8012 take-over telegram for a pallet moved from a different conveyor system")
	protected boolean takeoverPoint;

	/**
	 * Together with a positive pairFormingTimeout, a pallet with an order and no pair tags makes
	 * the conveyor set waiting and hold the pallet until a partner arrives at the pair position or
	 * the timeout expires.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("does the conveyor wait for pair building?"
		+ "<br>Wait (silently) until a second pallet arrives or pairing timeout expires")
	protected boolean waitForPair;

	/**
	 * 0 makes every acknowledgment a TT0811 with one part; any other value sends a TT0810 filled
	 * with detection results. The editor key is spelled acknowledgeType, and the editor limits the
	 * value to 0 or 1.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip(key = "acknowledgeType", value = 
		"(TT0839)  type of TT801x telegram to be used for acknowledgments:"
		+ "<br>0 = TT0811"
		+ "<br>1 = TT0810")
	protected int acknowledeType;

	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("(TT0839) should 8003 busy telegrams be suppressed?")
	protected boolean suppress8003BusyTelegram;

	/**
	 * 0 disables the movement timeout; a TT0839 topic 1 write sets it to the telegram value times
	 * 100.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("(TT0839) time in milliseconds"
		+ "<br>pallet waiting to move to next conveyor times out and sends TT081x 8006 movement timeout telegram")
	protected int transportMovementTimeout;
	
	/**
	 * Delay used by startOccupancyTimeout for a pallet that has reached its last destination; a
	 * TT0839 topic 1 write sets it from the telegram time times 100.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("(TT0839) timeout for pallet waiting for new destinations (hint for MFS for TT0839 only)")
	protected int destinationTimeout;
	
	/**
	 * Read by onInput, handleTransportOrder and onTrigger; TT0839 topic 2 overwrites it only when
	 * no output is an SRM transfer point.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("(TT0839) timeout in milliseconds when waiting for pair building - see also <b>waitForPair</b>")
	protected int pairFormingTimeout;
	
	/**
	 * Written into movement options 1 of every telegram that fillDetectionResults completes;
	 * maxVelocity goes into movement options 2 the same way.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected int maxAcceleration;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected int maxVelocity;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean stopTakeOver;
	
	/**
	 * When true, nextOutputPort returns -1 for every pallet, so the conveyor releases nothing; set
	 * from control flags 1 bit 1 of a TT0839 topic 2 write.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean stopDelivery;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean stopInternalMovement;
	
	/**
	 * The eight bypass flags are set from control flags 2 bits 0 to 7 of a TT0839 topic 2 write,
	 * in order.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean bypassDevice1;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean bypassDevice2;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean bypassDevice3;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean bypassDevice4;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean bypassDevice5;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean bypassDevice6;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean bypassDevice7;
	
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("hint for MFS for TT0839 only")
	protected boolean bypassDevice8;
	
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("If the value is set to 'true', the conveyor is used as 'local destination'. "
			+ "If the value is false, not. Otherwise, the decision is left to the MFS.")
	protected TriState localDestinationPoint;
	
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("If the value is set to 'true', the conveyor is used as 'routing decision point'. "
			+ "If the value is false, not. Otherwise, the decision is left to the MFS.")
	protected TriState routingDecisionPoint;
	
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("If the value is set to 'true', the conveyor is used as 'NOK location'. "
			+ "If the value is false, not. Otherwise, the decision is left to the MFS.")
	protected TriState nokPoint;
	
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("If the value is set to 'true', an 'empty telegram (acknowledgment 8005)' is expected at this location. "
			+ "If the value is false, not. Otherwise, the decision is left to the MFS.")
	protected TriState emptyTelegramExpected;
	
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("If the value is set to 'true', the pallet is transferred to the next device in a controlled manner, "
			+ "i.e. the next device will be ordered after arrival at this conveyor. "
			+ "If the value is false, not. Otherwise, the decision is left to the MFS.")
	protected TriState controlledHandover;
	
	/**
	 * Only stored, edited and returned by its getter in this class.
	 */
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("(TT0839)  Control Flags 1 Bit 1"
			+ "<br>When to send 8004"
			+ "<br>false = send in advance (after starting movement)"
			+ "<br>true = send after arrival")
	protected TriState sendAckAfterArrival;

	/**
	 * Order matters: routePallet returns the port of the first strategy that matches and names an
	 * existing port; onValidate requires a strategy for each port that leads to a conveyor.
	 */
	@PropertyTooltip("list of routing strategies used to decide on output port for a pallet")
	protected List<PalletRoutingStrategy> routingStrategies;
	
	/**
	 * Each detection flag makes fillDetectionResults copy the matching pallet property into
	 * outgoing telegrams; several of them also make resetExistingErrors clear the related error
	 * flags on arrival.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean idDetection;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean typeDetection;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean emptyDetection;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean stackDetection;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean cageDetection;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean onewayDetection;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean underlayedDetection;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean lengthDetection;
	
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean widthDetection;
	
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean heightDetection;
	
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean weightDetection;
	
	/**
	 * A Boolean object so a saved value may be absent; isFootErrorDetection and
	 * onAttributesChanged treat null as false.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected Boolean footErrorDetection;
	
	/**
	 * Each update flag copies the matching TU field from an incoming order onto the pallet in
	 * handleTransportOrder, and only when the telegram carries TU data.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean idUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean typeUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean emptyUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean stackUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean cageUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean onewayUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean underlayedUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean lengthUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean widthUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean heightUpdate;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean weightUpdate;
	
	@JsonInclude(Include.NON_DEFAULT)
	protected double palletRotation;

	protected String palletId;

	protected int palletType;
	
	protected double palletSizex;

	protected double palletSizey;

	protected double palletSizez;
	
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletEmpty;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletStack;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletCage;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletOneway;

	@JsonInclude(Include.NON_DEFAULT)
	protected boolean palletUnderlayed;

	@JsonInclude(Include.NON_DEFAULT)
	protected int palletWidth;

	@JsonInclude(Include.NON_DEFAULT)
	protected int palletLength;

	@JsonInclude(Include.NON_DEFAULT)
	protected int palletHeight;

	@JsonInclude(Include.NON_DEFAULT)
	protected int palletWeight;
	
	/**
	 * Resolved from conveyorSystem in onReset and not saved; while it is null, sendTelegram only
	 * logs an error and createNewTransportNumber returns 1.
	 */
	protected transient TT08xxPalletController controller;

	/**
	 * An armed forced error answers the next matching order with its ack code; when isResetError
	 * is set it is disarmed after one use.
	 */
	protected transient TT08xxForceErrorCondition forceError;
	
	/**
	 * Eight entries per array, one per bit: 1 forces the bit true, any other positive value forces
	 * it false, and 0 or less leaves it alone; onReset allocates zero-filled arrays.
	 */
	protected transient int[] forcedAck1;
	
	protected transient int[] forcedAck2;
	
	protected transient int[] forcedErr1;
	
	protected transient int[] forcedErr2;
	
	/**
	 * True while pair building is pending; it blocks readyForOutput, suppresses arrival
	 * acknowledgments and both timeouts, and is cleared when a pallet leaves or pairing completes.
	 */
	@RuntimeState
	protected transient boolean waiting;
	
	/**
	 * Set through setDeleteNotification; while true, isEmptyNoticeRequired answers true for any
	 * pallet that has an order.
	 */
	@RuntimeState
	protected transient boolean emptyNotification;

	/**
	 * Built in onReset from the mechanical name plus "."; it is the conveyor segment of the OPC UA
	 * node paths.
	 */
	protected transient String opcuaConveyorPrefix;
	
	/**
	 * Once ignoreParameterWrite() sets it, handleParameterWrite returns at once; onReset does not
	 * clear it.
	 */
	protected transient boolean ignoreParameterWrite = false;
	
	/**
	 * The preceding place with the same system and unit, found in initializePreviousPosition;
	 * readyForOutput reads it.
	 */
	protected transient TT08xxPalletConveyor previousPosition;
	
	@Override
	public void onLoad()
	{
		super.onLoad();
		
		// A size of 0 would give a pallet no extent, so zero values from saved data are replaced
		// with 1.2 by 0.8 by 1.0.
		if (palletSizex==0.0) palletSizex = 1.200;
		if (palletSizey==0.0) palletSizey = 0.800;
		if (palletSizez==0.0) palletSizez = 1.000;
		
		// Moves a true deprecated identificationPoint into announcementPoint once and clears the
		// old flag, so the next save carries only the new one.
		if (identificationPoint && !announcementPoint)
		{
			announcementPoint = identificationPoint;
			identificationPoint = false;
		}
		// Saved data without these fields yields null, which setTriStateProperty and the getters
		// are not given.
		if (localDestinationPoint==null) localDestinationPoint=TriState.UNSET;
		if (routingDecisionPoint==null) routingDecisionPoint=TriState.UNSET;
		if (nokPoint==null) nokPoint=TriState.UNSET;
		if (emptyTelegramExpected==null) emptyTelegramExpected=TriState.UNSET;
		if (controlledHandover==null) controlledHandover=TriState.UNSET;
		if (sendAckAfterArrival==null) sendAckAfterArrival=TriState.UNSET;
	}

	@Override
	public Object clone()
	{
		try 
		{
			TT08xxPalletConveyor entity = (TT08xxPalletConveyor) super.clone();
			// The clone gets its own list so adding or removing strategies on one copy does not
			// change the other; the strategy objects themselves are still shared.
			entity.routingStrategies = new ArrayList<PalletRoutingStrategy>(routingStrategies);
			return entity;
		} 
		catch (Exception e) 
		{
			// On failure the error is logged and null is returned, so callers receive no copy.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getCategory()
	{
		return "Pallet";
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		// Keys and groups here must match those read back in onPropertiesChanged; note
		// acknowledgeType and stopTakeover differ in spelling from their fields.
		setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Material Flow Point");
		setIntegerProperty("conveyorUnit", conveyorUnit, 0, "Material Flow Point");
		setIntegerProperty("conveyorPosition", conveyorPosition, 0, "Material Flow Point");

		setIntegerProperty("defaultConveyorUnit", defaultConveyorUnit, 0, "Material Flow Point");
		setIntegerProperty("defaultConveyorPosition", defaultConveyorPosition, 0, "Material Flow Point");
		
		setBooleanProperty("silent", silent, "Material Flow Point");
		setBooleanProperty("announcementPoint", announcementPoint, "Material Flow Point");
		setBooleanProperty("takeoverPoint", takeoverPoint, "Material Flow Point");
		setBooleanProperty("waitForPair", waitForPair, "Material Flow Point");
		
		setIntegerProperty("acknowledgeType", acknowledeType, 0, 1, "Material Flow Point");
		setBooleanProperty("suppress8003BusyTelegram", suppress8003BusyTelegram, "Material Flow Point");
		setIntegerProperty("transportMovementTimeout", transportMovementTimeout, 0, "Material Flow Point");
		setIntegerProperty("destinationTimeout", destinationTimeout, 0, "Material Flow Point");
		setIntegerProperty("pairFormingTimeout", pairFormingTimeout, 0, "Material Flow Point");
		setIntegerProperty("maxAcceleration", maxAcceleration, 0, "Material Flow Point");
		setIntegerProperty("maxVelocity", maxVelocity, 0, "Material Flow Point");
		setBooleanProperty("stopTakeover", stopTakeOver, "Material Flow Point");
		setBooleanProperty("stopDelivery", stopDelivery, "Material Flow Point");
		setBooleanProperty("stopInternalMovement", stopInternalMovement, "Material Flow Point");
		setBooleanProperty("bypassDevice1", bypassDevice1, "Material Flow Point");
		setBooleanProperty("bypassDevice2", bypassDevice2, "Material Flow Point");
		setBooleanProperty("bypassDevice3", bypassDevice3, "Material Flow Point");
		setBooleanProperty("bypassDevice4", bypassDevice4, "Material Flow Point");
		setBooleanProperty("bypassDevice5", bypassDevice5, "Material Flow Point");
		setBooleanProperty("bypassDevice6", bypassDevice6, "Material Flow Point");
		setBooleanProperty("bypassDevice7", bypassDevice7, "Material Flow Point");
		setBooleanProperty("bypassDevice8", bypassDevice8, "Material Flow Point");
		
		setTriStateProperty("localDestinationPoint", localDestinationPoint, "Overwrite MFS Topology");
		setTriStateProperty("routingDecisionPoint", routingDecisionPoint, "Overwrite MFS Topology");
		setTriStateProperty("nokPoint", nokPoint, "Overwrite MFS Topology");
		setTriStateProperty("emptyTelegramExpected", emptyTelegramExpected, "Overwrite MFS Topology");
		setTriStateProperty("controlledHandover", controlledHandover, "Overwrite MFS Topology");
		setTriStateProperty("sendAckAfterArrival", sendAckAfterArrival, "Overwrite MFS Topology");
		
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
		// Converts the nullable Boolean so the editor always shows true or false.
		setBooleanProperty("footErrorDetection", Boolean.TRUE.equals(footErrorDetection), "Sensors");
		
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
		// The list is edited as a table of PalletRoutingStrategy objects;
		// addListPropertyEditFunctions adds the Auto buttons for it.
		setListProperty("routingStrategies", routingStrategies, "Material Flow Point", createPojoListProperty(PalletRoutingStrategy.class));
	}

	@Override
	public void onPropertiesChanged()
	{
		// Copies every edited value back into its field before the superclass is told, so
		// super.onPropertiesChanged sees the new values.
		conveyorSystem = getIntegerProperty("conveyorSystem");
		conveyorUnit = getIntegerProperty("conveyorUnit");
		conveyorPosition = getIntegerProperty("conveyorPosition");
		
		defaultConveyorUnit = getIntegerProperty("defaultConveyorUnit");
		defaultConveyorPosition = getIntegerProperty("defaultConveyorPosition");
		
		silent = getBooleanProperty("silent");
		announcementPoint = getBooleanProperty("announcementPoint");
		takeoverPoint = getBooleanProperty("takeoverPoint");
		waitForPair = getBooleanProperty("waitForPair");
		
		acknowledeType = getIntegerProperty("acknowledgeType");
		sendAckAfterArrival = getTriStateProperty("sendAckAfterArrival");
		suppress8003BusyTelegram = getBooleanProperty("suppress8003BusyTelegram");
		transportMovementTimeout = getIntegerProperty("transportMovementTimeout");
		destinationTimeout = getIntegerProperty("destinationTimeout");
		pairFormingTimeout = getIntegerProperty("pairFormingTimeout");
		maxAcceleration = getIntegerProperty("maxAcceleration");
		maxVelocity = getIntegerProperty("maxVelocity");
		// defaultOutputPort is read back here although this class does not publish it in
		// onAttributesChanged.
		defaultOutputPort = getIntegerProperty("defaultOutputPort");
		stopTakeOver = getBooleanProperty("stopTakeover");
		stopDelivery = getBooleanProperty("stopDelivery");
		stopInternalMovement = getBooleanProperty("stopInternalMovement");
		bypassDevice1 = getBooleanProperty("bypassDevice1");
		bypassDevice2 = getBooleanProperty("bypassDevice2");
		bypassDevice3 = getBooleanProperty("bypassDevice3");
		bypassDevice4 = getBooleanProperty("bypassDevice4");
		bypassDevice5 = getBooleanProperty("bypassDevice5");
		bypassDevice6 = getBooleanProperty("bypassDevice6");
		bypassDevice7 = getBooleanProperty("bypassDevice7");
		bypassDevice8 = getBooleanProperty("bypassDevice8");
		
		localDestinationPoint = getTriStateProperty("localDestinationPoint");
		routingDecisionPoint = getTriStateProperty("routingDecisionPoint");
		nokPoint = getTriStateProperty("nokPoint");
		emptyTelegramExpected = getTriStateProperty("emptyTelegramExpected");
		controlledHandover = getTriStateProperty("controlledHandover");
		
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
		footErrorDetection = getBooleanProperty("footErrorDetection");
		
		idUpdate = getBooleanProperty("idUpdate");
		typeUpdate = getBooleanProperty("typeUpdate");
		palletSizex = getDoubleProperty("palletSizex");
		palletSizey = getDoubleProperty("palletSizey");
		palletSizez = getDoubleProperty("palletSizez");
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

		super.onPropertiesChanged();
	}
	
	@Override
	public String getAliasId()
	{
		// For system 3, unit 12 and position 1 the alias is "3/12/1"; onValidate requires it to be
		// unique among TT08xx places.
		return conveyorSystem + "/" + conveyorUnit + "/" + conveyorPosition;
	}

	public String getVirtualNextAliasId()
	{
		// Same alias with the position plus one, e.g. "3/12/2" for "3/12/1"; the Auto routing
		// table uses it for outputs that lead into another conveyor system.
		return conveyorSystem + "/" + conveyorUnit + "/" + (conveyorPosition + 1);
	}

	@Override
	public void onReset()
	{
		super.onReset();
		
		// Fresh zero arrays clear every conveyor-level forced bit, and setForceError(null) disarms
		// any forced error left from a previous run.
		forcedAck1 = new int[8];
		forcedAck2 = new int[8];
		forcedErr1 = new int[8];
		forcedErr2 = new int[8];
		setForceError(null);
		
		// Must run before any telegram is sent, since sendTelegram, createNewTransportNumber and
		// the OPC UA updates all go through this controller.
		controller = CoreUtils.getTT08xxPalletController(core, conveyorSystem);
		waiting = false;
		emptyNotification = false;
		opcuaConveyorPrefix = mechanicalName + ".";
		initializePreviousPosition();
	}

	/**
	 * Searches the inputs for a TT08xx place with the same system and unit; when several qualify
	 * the last one found is kept, and each match registers this conveyor as its observer.
	 */
	public void initializePreviousPosition()
	{
		// search the preceding conveyor on same system and unit
		previousPosition = null;
		for (Entity input: inputs)
			if (input instanceof TT08xxPalletConveyor)
			{
				TT08xxPalletConveyor previous = ((TT08xxPalletConveyor) input);
				if (conveyorSystem == previous.conveyorSystem 
					&& conveyorUnit == previous.conveyorUnit)
				{
					previousPosition = previous;
					previousPosition.addObserver(this);
				}
			}
	}

	@Override
	public void onStarted()
	{
		super.onStarted();
	}
	
	/**
	 * Handles a pallet that has fully arrived. Unless silent, it clears errors this place
	 * re-detects, applies a forced error, may start pair waiting, then either books a take-over or
	 * applies locations and sends the announcement or arrival acknowledgment, and starts both
	 * timeouts.
	 */
	@Override
	public void onInput(Entity input, Item item)
	{
		super.onInput(input, item);

		if (!silent)
		{
			Pallet pallet = (Pallet) item;
	
			TT0810 tel = pallet.getTT0810();
			// Clears old error flags before anything reads the order, so later telegrams show only
			// errors re-detected here; a null order is ignored inside.
			resetExistingErrors(tel);
			// The result is ignored here, so arrival handling continues after a forced error was
			// sent.
			onForceError(tel);
			
			// Pair waiting only starts for a pallet with an order that is not already part of a
			// pair; the self-trigger after pairFormingTimeout lets onTrigger check for the partner
			// or the timeout.
			if (pallet.getTT0810()!=null && waitForPair && pairFormingTimeout>0 && pallet.getTag("pairHead")==null && pallet.getTag("pairTail")==null)
			{
				waiting = true;
				triggerEntity(this, pairFormingTimeout);
			}
	
			// A take-over books a new transport number and skips the normal arrival handling
			// below.
			if (takeoverPoint && isTakeover(input))
			{
				handleTakeover(input, pallet);
			}
			else
			{
				applyLocations(pallet);
				
				// A pallet arriving without an order at an announcement point gets announced;
				// every other pallet goes to handleTransportArrived, which only acts when its
				// conditions hold.
				if (announcementPoint && tel==null)
					handleAnnouncement (pallet);
				else
					handleTransportArrived(pallet);
				
				// Wakes onTrigger once the movement timeout has passed so pending checks run
				// again.
				if (transportMovementTimeout!=0)
					triggerEntity(this, transportMovementTimeout);
				
				// Both helpers check their own conditions, so at most one of them schedules an
				// event for a given order state.
				startOccupancyTimeout(pallet);
				startTransportMovementTimeout(pallet);
			}
		}
		
		// clean up tags
		item.delTag("removedDest");
		
		handleOpcuaStatusUpdate();
	}

	private boolean isTakeover(Entity input)
	{
		// Any input that is not a TT08xx single or multi place conveyor counts as a take-over.
		if (!TT08xxUtils.isSingleOrMultiPlaceConveyor(input)) 
			return true;
		
		// Example: input on system 2 and this conveyor on system 1 give true; the same system
		// gives false.
		return getConveyorSystem() != TT08xxUtils.getSingleOrMultiPlaceConveyor(input).getConveyorSystem();
	}

	/**
	 * Works on copies of both error-flag arrays and writes them back at the end, so the telegram's
	 * arrays are replaced rather than edited in place.
	 */
	private void resetExistingErrors(TT0810 tel)
	{
		// do not carry over existing errors from TT0810 telegram - 
		// only add the new errors according to the corresponding detection on the conveyor

		if (tel == null)
			return;

		boolean[] errorFlags1 = Arrays.copyOf(tel.getTuErrorFlags1(), tel.getTuErrorFlags1().length);
		boolean[] errorFlags2 = Arrays.copyOf(tel.getTuErrorFlags2(), tel.getTuErrorFlags2().length);

		// Each error flag names its group and bit: group 1 selects the first copied array and
		// group 2 the second.
		Function<TTxxGeneralErrorFlags, boolean[]> getErrors = b -> (b.getGroup() == 1 ? errorFlags1 : (b.getGroup() == 2 ? errorFlags2 : null));
		Consumer<TTxxGeneralErrorFlags> resetFlag = e -> getErrors.apply(e)[e.getBit()] = false;

		// Example: with length detection on, the front and behind contour errors are cleared, so
		// only a fresh detection or forced bit can set them again.
		if (isLengthDetection())
		{
			resetFlag.accept(CONTOUR_ERROR_FRONT);
			resetFlag.accept(CONTOUR_ERROR_BEHIND);
		}
		if (isWidthDetection())
		{
			resetFlag.accept(CONTOUR_ERROR_LEFT);
			resetFlag.accept(CONTOUR_ERROR_RIGHT);
		}
		if (isHeightDetection())
		{
			resetFlag.accept(CONTOUR_ERROR_TOP);
		}
		if (isFootErrorDetection())
		{
			resetFlag.accept(CONTOUR_ERROR_CLEARANCE_WOOD);
			resetFlag.accept(CONTOUR_ERROR_WOOD_GAP);
			resetFlag.accept(CONTOUR_ERROR_FLAPS);
		}
		if (isWeightDetection())
		{
			resetFlag.accept(CONTOUR_ERROR_OVERLOADED);
		}
		if (isIdDetection())
		{
			resetFlag.accept(SCANNER_ERROR_1);
			resetFlag.accept(SCANNER_ERROR_2);
		}
		if (isEmptyDetection())
		{
			resetFlag.accept(UNEXPECTED_EMPTY);
			resetFlag.accept(UNEXPECTED_NOT_EMPTY);
		}

		tel.setTuErrorFlags1(errorFlags1);
		tel.setTuErrorFlags2(errorFlags2);
	}
	
	/**
	 * Called when a pallet starts entering. A pallet handed over from another conveyor system is
	 * reported by the sending place as arrived at its virtual destination, and nothing else is
	 * done here.
	 */
	@Override 
	public void onStartInput(Entity input, Item item)
	{
		Pallet pallet = (Pallet) item;
		
		// pallet coming from a different conveyor system arrives at a virtual destination
		ITT08xxSingleOrMultiPlaceConveyor conveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(input);
		if (conveyor!=null && conveyor.getConveyorSystem()!=getConveyorSystem())
		{
			conveyor.handleTransportArrivedVirtual(pallet);
			return; // no 8003 busy message to MFS for virtual destination
		}

		// Locations are applied even for silent conveyors; only the 8003 busy telegram depends on
		// silent, and it is sent without detection results.
		applyLocations(pallet);
		
		if (!silent)
			handleTransportBusy(pallet, false);

		// handle OPCUA status update
		handleOpcuaStatusUpdate();
	}

	@Override 
	public void onStartOutput(Entity output, Item item)
	{
		super.onStartOutput(output, item);
		
		Pallet pallet = (Pallet) item;
		
		/**
		 * set item id to TU ID from order on handover to an SDXP conveyor.
		 */
		if (output instanceof SdxpPalletConveyor && pallet.getTT0810()!=null)
			pallet.setId(pallet.getTT0810().getTuID());

		// handle OPCUA status update
		handleOpcuaStatusUpdate();
	}

	/**
	 * Handles a pallet that has left. Unless silent it clears waiting, sends an empty notice when
	 * one is required and the pallet does not stay on this system, and clears pair tags. When the
	 * pallet leaves the system with destinations left, the order is booked onto its next
	 * destination and reported empty.
	 */
	@Override 
	public void onOutput(Entity output, Item item)
	{
		super.onOutput(output, item);
		
		Pallet pallet = (Pallet) item;
		TT0810 tel = pallet.getTT0810();
		
		// communicate empty if it comes to end of queue
		if (!silent)
		{
			waiting = false;
			
			// A true result implies the pallet has an order, which the transport-number read below
			// relies on.
			boolean emptyNoticeRequired = isEmptyNoticeRequired(pallet, tel);
			if (emptyNoticeRequired)
			{
				// check if output is a TT08xx single or multiplace conveyor on same conveyor system. If yes, just rebook to that system
				ITT08xxSingleOrMultiPlaceConveyor outputConveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(output);
				// A following place of the same conveyor system takes the order over, so no empty
				// notice is sent.
				if (outputConveyor!=null && outputConveyor.getConveyorSystem()==conveyorSystem)
					emptyNoticeRequired = false;
			}
				
			if (emptyNoticeRequired)
			{
				handleEmpty(pallet);

				// signal controller that we are waiting for an empty ack
				if (!getController().isAutoRemoveOrders())
				{
					WaitingForDelete waitingForDelete = new WaitingForDelete(tel.getTransportNumber(), (Pallet) item);
					getController().getConveyorsWaitingForDelete().put(this, waitingForDelete);
				}
				else if (!(output instanceof ITT08xxSingleOrMultiPlaceConveyor))
				{
					pallet.setTT0810(null);
				}
			}
	
			// All pair and arrival tags are removed so the pallet starts clean on its next place.
			pallet.delTag("nopair");
			pallet.delTag("arrived");
			pallet.delTag("pairHead");
			pallet.delTag("pairTail");
			pallet.delTag("pairEmpty");
		}

		// handle OPCUA status update
		handleOpcuaStatusUpdate();

		// no order
		if (tel==null)
			return;
		
		// no destinations left
		if (tel.getRemainingDestinations()==0)
			return;

		// keep order in memory if output is still for the same system...
		int nextOutputPort = getOutputPort(output);
		if (nextOutputPort==-1)
			return;
		ITT08xxSingleOrMultiPlaceConveyor followup = TT08xxUtils.getSingleOrMultiPlaceConveyor(getOutputEntity(nextOutputPort));
		boolean isRemainingOnSystem = false;
		if (followup!=null)
			isRemainingOnSystem = followup.getConveyorSystem()==getConveyorSystem();
		if (isRemainingOnSystem)
			return;
		
		// pallet leaves the conveyor system: book to next destination and report empty
		tel.setCurrentUnit(tel.getDestinationUnit()[0]);
		tel.setCurrentPosition(tel.getDestinationPosition()[0]);
		tel.removeNextDestination();
		handleEmpty(pallet);
		
		if (getController().isAutoRemoveOrders())
			if (!(output instanceof ITT08xxSingleOrMultiPlaceConveyor))
				pallet.setTT0810(null);
	}

	/**
	 * True when the order exists and either an empty notification is pending or the order has no
	 * current destination, order extension bit 1.4 is set and the pallet is tagged arrived; a null
	 * order always gives false.
	 */
	public boolean isEmptyNoticeRequired(Pallet pallet, TT0810 order)
	{
		if (order != null)
		{
			if (isEmptyNotification())
				return true;

			if (!order.hasCurrentDestination())
				if (order.getOrderExtensionBit(1, 4))
					if (pallet.getBooleanTag("arrived"))
						return true;
		}
		return false;
	}

	/**
	 * Runs three checks in order: pair completion, pair timeout, and announcement of a pallet
	 * without an order; the first two need no error, no transfer here or at the pair position, a
	 * pallet with an order and waiting set.
	 */
	@Override
	public void onTrigger(Entity from)
	{
		// check for pair building situation and open, if we have it
		if (!isError() && !inTransfer() && (getPairPosition()==null || !getPairPosition().inTransfer()) && hasItem() && hasOrder() && waiting)
		{
			Pallet pallet = (Pallet)getFirstItem();
			Pallet other = getPalletAtPairPosition();
			if (other!=null)
			{
				// Clearing waiting first lets startTransportMovementTimeout schedule its event,
				// and also keeps the timeout check below from running for the same pallet.
				waiting = false;
				handlePairCompletion(pallet, other);
				startTransportMovementTimeout(pallet); // again
			}
		}

		// check for pair building situation and open, if we timeout while waiting for second pallet
		if (!isError() && !inTransfer() && (getPairPosition()==null || !getPairPosition().inTransfer()) && hasItem() && hasOrder() && waiting)
		{
			Pallet pallet = (Pallet)getFirstItem();
			// Example: pallet entered at 10000 with a 3000 timeout; a trigger at 13000 or later
			// sends the no-pair completion, while one at 12000 keeps waiting.
			if (core.now()-pallet.getLastInputTime()>=pairFormingTimeout)
			{
				waiting = false;
				handleNopairCompletion(pallet);
				startTransportMovementTimeout(pallet); // again
			}
		}
		
		// announce a pallet without order
		if (announcementPoint && !isError() && !inTransfer() && hasItem() && !hasOrder())
		{
			Pallet pallet = (Pallet)getFirstItem();
			handleAnnouncement(pallet);
		}
		
		super.onTrigger(from);
	}

	/**
	 * Thin wrappers over TT08xxUtils.copyFields so subclasses can change how order fields are
	 * copied into replies.
	 */
	public void copyFields(TT0810 toOrder, TT0810 fromOrder, boolean containsTuData, boolean overwriteDestinations)
	{
		TT08xxUtils.copyFields(toOrder, fromOrder, containsTuData, overwriteDestinations);
	}

	public void copyFields(TT0811Part part, TT0810 fromOrder, boolean overwriteDestinations)
	{
		TT08xxUtils.copyFields(part, fromOrder, overwriteDestinations);
	}

	/**
	 * Applies a TT0810 order from the controller to the pallet here. Checks run in order and each
	 * failure answers with its ack code and stops: forced error, empty place, bad destinations
	 * 8122, transport number mismatch 8124, request id 8125. Then TU data is copied, destinations
	 * are set, appended or replaced, and busy, arrival or completion is acknowledged.
	 */
	@Override
	public void handleTransportOrder(TT0810 order, boolean containsTuData)
	{
		core.logInfo(this, "handle transport order: " + order);

		Pallet pallet = (Pallet) getFirstItem();

		// Runs before the pallet check, so a forced error is answered even on an empty conveyor.
		if (onForceError(order))
			return;

		// check for a pallet on the conveyor
		if (pallet==null)
		{
			core.logError(this, "unable to handle telegram, source position empty: " + order);
			// An order for an empty place switches the conveyor into error and sends no
			// acknowledgment.
			onErrorOn();
			return;
		}

		// check new transport order on destinations for validity
		if (order.isTransportNew() && !checkDestinations(order))
		{
			core.logError(this, "unable to handle transport order, wrong destination(s): " + order);
			order.setAcknowledge(8122);
			sendTelegram(order);
			return;
		}

		// check known order on transport number for validity
		if (pallet.getTT0810()!=null && pallet.getTT0810().getTransportNumber()!=order.getTransportNumber())
		{
			core.logError(this, "unable to handle transport order, double allocaition - transport number mismatch: " + order);
			order.setAcknowledge(8124);
			sendTelegram(order);
			return;
		}

		// check new transport order on request id for validity (not zero) - except of rebook order
		if (!order.getOrderExtensionBit(1,1))
		{
			if (order.getRequestID()==0)
			{
				core.logError(this, "unable to handle transport order, invalid request id (0): " + order);
				order.setAcknowledge(8125);
				sendTelegram(order);
				return;
			}
			
			// check transport order on request id for validity (same as order) - except of rebook order
			if (!order.isTransportNew() && pallet.getTT0810()!=null && pallet.getTT0810().getRequestID()!=0 && pallet.getTT0810().getRequestID()!=order.getRequestID())
			{
				core.logError(this, "unable to handle transport order, request id mismatch (should be " + pallet.getTT0810().getRequestID() + "): " + order);
				order.setAcknowledge(8125);
				sendTelegram(order);
				return;			
			}
		}
			
		// check to update data fields in local order
		if (pallet.getTT0810()==null)
			pallet.setTT0810(order);

		// update tu data if configured and available in telegram
		if (containsTuData)
		{
			if (idUpdate)
				pallet.setId(order.getTuID());
			if (typeUpdate)
				pallet.setType(order.getTuType());
			
			// TU flags 1 bits 0 to 2 carry empty, stack and cage; TU flags 2 bits 0 and 1 carry
			// oneway and underlayed.
			if (emptyUpdate)
				pallet.setEmpty(order.getTuFlags1()[0]);
			if (stackUpdate)
				pallet.setStack(order.getTuFlags1()[1]);
			if (cageUpdate)
				pallet.setCage(order.getTuFlags1()[2]);
			if (onewayUpdate)
				pallet.setOneway(order.getTuFlags2()[0]);
			if (underlayedUpdate)
				pallet.setUnderlayed(order.getTuFlags2()[1]);
			
			// Dimensions and weight are never taken from the order at an announcement point.
			if (!announcementPoint && lengthUpdate)
				pallet.setLength(order.getTuLength());
			if (!announcementPoint && widthUpdate)
				pallet.setWidth(order.getTuWidth());
			if (!announcementPoint && heightUpdate)
				pallet.setHeight(order.getTuHeight());
			if (!announcementPoint && weightUpdate)
				pallet.setWeight(order.getTuWeight());
		}
		
		// new transport order or two-step commision?
		if (order.isTransportNew())
		{
			// A new order replaces the stored fields and destinations and clears the arrived tag,
			// so the pallet is treated as not yet at its destination.
			copyFields(pallet.getTT0810(), order, containsTuData, true);
			core.logInfo(this, "create new transport order for pallet " + pallet + ", remaining destinations: " + order.getRemainingDestinations());
			pallet.delTag("arrived");
		}
		
		// append new destinations in append orders or two-step commision?
		if (order.isTransportAppend())
		{
			copyFields(pallet.getTT0810(), order, containsTuData, false);
			pallet.getTT0810().appendDestinations(order.getDestinationUnit(), order.getDestinationPosition());
			core.logInfo(this, "append transport order for pallet " + pallet + ", remaining destinations: " + order.getRemainingDestinations());
			triggerEntity(this, 0); // trigger with 0 delay
			return;
		}
		
		// replace destinations in overwrite orders or three-step commision
		else if (order.isTransportOverwrite())
		{
			// Overwrite replaces the destinations and clears pair and arrived tags, which lets
			// nextOutputPort release a pallet that pairing had blocked.
			copyFields(pallet.getTT0810(), order, containsTuData, true);
			
			// reset head/tail pair tags here, as it is a total replacement
			pallet.delTag("pairHead");
			pallet.delTag("pairTail");
			pallet.delTag("arrived");
			
			core.logInfo(this, "overwrite transport order for pallet " + pallet + ", remaining destinations: " + order.getRemainingDestinations());
		}
		
		// start pair forming if there is an opposite partner at conveyor
		if (!waiting && waitForPair && pairFormingTimeout>0 && pallet.getTag("pairHead")==null && pallet.getTag("pairTail")==null)
		{
			waiting = true;
			triggerEntity(this, pairFormingTimeout);
		}
		
		// signal controller that we want to receive delete(3) for this transport number at some point
		if (!getController().isAutoRemoveOrders() && controller!=null)
			controller.getTransportNumbers().add(order.getTransportNumber());
		
		// set last input time and transport announced
		pallet.setLastInputTime(core.now());
		pallet.setAnnounced(true);

		// send completion acknowledge if we do not have any destinations left in order
		if (!order.hasCurrentDestination())
		{
			if (!pallet.isMoving())
				handleTransportEmptyArrivedCompletion(pallet);
		}
		else
		{
			// remove invalid destinations
			while (order.containsDestination(conveyorUnit, conveyorPosition))
			{
				core.logInfo(this, pallet + ": reduce destination list: remove " + order.getCurrentDestination(conveyorSystem));
				order.removeNextDestination();
			}
			
			// All destinations pointed here: the pallet is treated as arrived in place and may
			// start the occupancy timeout.
			if (!order.hasCurrentDestination())
			{
				// special handling to set locations
				applyLocations(pallet);
				
				// queue at our position without moving (pallet has not started to move yet)
				if (!pallet.isMoving())
					handleTransportArrived(pallet);

				startOccupancyTimeout(pallet);
			}
			else
			{
				// send busy acknowledge if we still have destinations left (current or global)
				handleTransportBusy(pallet, false);
				
				// setup timeout for movement from conveyor
				startTransportMovementTimeout(pallet);
			}
		}
		
		// trigger after acknowledgment
		triggerEntity();
		triggerInputs();
		triggerOutputs();
		triggerObservers();
	}

	/**
	 * Schedules a PalletDeviatingCompletionEvent at now plus transportMovementTimeout, handled by
	 * onDeviatingCompletion; example: now 5000 and timeout 2000 give 7000. Nothing is scheduled
	 * while waiting, for a null pallet, or for an order without a current destination.
	 */
	public void startTransportMovementTimeout(Pallet pallet)
	{
		if (transportMovementTimeout!=0 && !waiting && pallet!=null)
		{
			TT0810 order = pallet.getTT0810();
			if (order!=null && order.hasCurrentDestination())
			{
				PalletDeviatingCompletionEvent event = new PalletDeviatingCompletionEvent();
				event.setTime(core.now() + transportMovementTimeout);
				event.setHandler(this);
				event.setPallet(pallet);
				core.addEvent(event);
			}
		}
	}
	
	/**
	 * Returns true only when a forced acknowledgment was sent, which makes handleTransportOrder
	 * stop. A forced error bound to an order code is skipped for other order codes and stays
	 * armed.
	 */
	private boolean onForceError(TT0810 order)
	{
		// send forced error, if configured
		if (order != null && getForceError()!=null)
		{
			core.logInfo(this, "Force error is configured");
			
			if (getForceError().isForceOnOrder() && getForceError().getOrderCode()!=order.getOrder()) 
			{
				return false;
			}

			// The ack code is written into the received order itself before it is sent back.
			order.setAcknowledge(getForceError().getAckCode());
			sendTelegram(order);
			
			if (getForceError().isResetError())
				setForceError(null);

			return true;
		}
		
		return false;
	}

	/**
	 * The event can fire after the pallet has left or started moving, so both cases are ignored;
	 * only a pallet still here with a current destination gets the 8006 timeout.
	 */
	@Override
	public void onDeviatingCompletion(Item item)
	{
		Pallet pallet = (Pallet) item;
		if (hasItem(pallet))
		{
			if (pallet.isMoving())
				return;
			
			TT0810 order = pallet.getTT0810();
			if (order!=null && order.hasCurrentDestination())
				handleTransportMovementTimeout(pallet);
		}
	}
	
	/**
	 * Schedules a PalletOccupancyTimeoutEvent at now plus destinationTimeout for a resting pallet
	 * whose order has a non-zero request id and no current destination left, i.e. it waits here
	 * for a new destination.
	 */
	public void startOccupancyTimeout(Pallet pallet)
	{
		if (getDestinationTimeout()>0 && !waiting && pallet!=null && !pallet.isMoving())
		{
			TT0810 order = pallet.getTT0810();
			if (order!=null && order.getRequestID()!=0 &&  !order.hasCurrentDestination())
			{
				PalletOccupancyTimeoutEvent event = new PalletOccupancyTimeoutEvent();
				event.setTime(core.now() + destinationTimeout);
				event.setHandler(this);
				event.setPallet(pallet);
				core.addEvent(event);
			}
		}
	}
	
	/**
	 * Rechecks the same conditions as when the event was scheduled, since the pallet may have
	 * moved or received new destinations meanwhile.
	 */
	public void onOccupancyTimeout(Pallet pallet)
	{
		if (hasItem(pallet))
		{
			if (pallet.isMoving())
				return;
			
			TT0810 order = pallet.getTT0810();
			if (order!=null && order.getRequestID()!=0 && !order.hasCurrentDestination())
				if (controller.canHandleOpcuaUpdates())
					handleReportWaitingForDestination(pallet);
		}
	}
	
	/**
	 * Hook for subclasses; here it only logs.
	 */
	public void handleReportWaitingForDestination(Pallet pallet)
	{
		core.logDebug(this, "handleReportWaitingForDestination " + pallet + ": currently no handling");
	}
	
	/**
	 * Creates an order only when the pallet has none: a new transport number, this place as
	 * current location, five empty destination slots and ack 8002 with detection results; the
	 * pallet is marked announced.
	 */
	public void handleAnnouncement(Pallet pallet)
	{
		// no transport order allocated yet
		TT0810 order = pallet.getTT0810();
		if (order==null)
		{
			core.logInfo(this, "handle identification for pallet " + pallet);
			order = createTT810();
			order.setTransportNumber(createNewTransportNumber());
			order.setCurrentUnit(conveyorUnit);
			order.setCurrentPosition(conveyorPosition);
			order.setDestinationUnit(new int[] {0, 0, 0, 0, 0});
			order.setDestinationPosition(new int[] {0, 0, 0, 0, 0});
			order.setAcknowledge(8002);
			fillDetectionResults(order, pallet);
			pallet.setTT0810(order);
			pallet.setAnnounced(true);
			sendTelegram(order);
		}
	}

	/**
	 * Books a pallet that entered from another conveyor system. An SDXP input always counts, and
	 * its pallet gets an order with the trimmed pallet id as TU id; a TT08xx input counts when its
	 * system differs. With an order and a system change, destinations are reset, a new transport
	 * number assigned and 8012 sent.
	 */
	public void handleTakeover(Entity input, Pallet pallet)
	{
		// use the existing transport order or create a new one
		TT0810 order = pallet.getTT0810();
		
		boolean changedConveyorSystem = false;
		
		// new order at conveyor system boundary - we have no proxy for virtual TT08 conveyor receiving SDX pallet from SDX conveyor
		if (input instanceof SdxpPalletConveyor)
		{
			if (order==null)
				order = new TT0810();
			order.setTuID(pallet.getTrimmedId());
			pallet.setTT0810(order);
			changedConveyorSystem = true;
		}
		
		// check against other ITT08xxSingleOrMultiplacePallet interface
		if (!changedConveyorSystem)
		{
			// hosted virtual TT08 conveyor
			ITT08xxSingleOrMultiPlaceConveyor conveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(input);
			changedConveyorSystem = conveyor!=null && conveyor.getConveyorSystem()!=conveyorSystem;
		}
		
		if (order!=null && changedConveyorSystem)
		{
			core.logInfo(this, "handle take-over for pallet " + pallet);
			// note new transport number and reset destination list
			order.resetDestinations();
			order.setTransportNumber(createNewTransportNumber());
			// The repetition id restarts at 0 together with the new transport number.
			order.setTransportRepetitionId(0); // reset repetition id to 0 here
			// send take-over
			TT0810 takeover = new TT0810();
			takeover.setRequestID(order.getRequestID());
			takeover.setTuID(order.getTuID());
			takeover.setTransportNumber(order.getTransportNumber());
			takeover.setCurrentUnit(conveyorUnit);
			takeover.setCurrentPosition(conveyorPosition);
			takeover.setAcknowledge(8012);
			fillDetectionResults(takeover, pallet);
			sendTelegram(takeover);
		}
	}

	/**
	 * Resets pair state here and at the pair position before reporting, so neither place keeps
	 * waiting on a partner. The 8091 deletion is sent only for an announced pallet with an order,
	 * which is then unannounced and loses the order.
	 */
	public void handleManualDeletion(Pallet pallet)
	{
		setWaiting(false);
		delTag("pairHead");
		delTag("pairTail");
		delTag("pairEmpty");
		
		// reset pair building state at the pair position as well
		TT08xxPalletConveyor pairPosition = getPairPosition();
		if (pairPosition != null)
		{
			pairPosition.setWaiting(false);
			pairPosition.delTag("pairHead");
			pairPosition.delTag("pairTail");
			pairPosition.delTag("pairEmpty");
		}
		
		TT0810 order = pallet.getTT0810();
		if (pallet.isAnnounced() && order!=null)
		{
			core.logInfo(this, "handle manual deletion for pallet " + pallet);
			if (acknowledeType==0)
			{
				TT0811 deletion = new TT0811();
				TT0811Part part = deletion.getPart(0);
				copyFields(part, order, true);
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPosition);
				part.setAcknowledge(8091);
				sendTelegram(deletion);
			}
			else
			{
				TT0810 deletion = new TT0810();
				copyFields(deletion, order, true, true);
				deletion.setCurrentUnit(conveyorUnit);
				deletion.setCurrentPosition(conveyorPosition);
				deletion.setAcknowledge(8091);
				fillDetectionResults(deletion, pallet);
				sendTelegram(deletion);
			}
			pallet.setAnnounced(false);
			pallet.setTT0810(null);
		}
	}

	/**
	 * Reports the pallet's departure with 8005. The reported location is normally this place; ack
	 * extension 1 bit 0 carries the no-pair tag.
	 */
	public void handleEmpty(Pallet pallet)
	{
		TT0810 order = pallet.getTT0810();
		if (order!=null)
		{
			core.logInfo(this, "handle empty for pallet " + pallet);
			
			// check to use location of last outgoing position or overwritten location based on destination conveyor and output port
			int currentCu = getConveyorUnit();
			int currentCp = getConveyorPosition();
			int telCu = pallet.getTT0810().getCurrentUnit();
			int telCp = pallet.getTT0810().getCurrentPosition();
			// Builds "system/unit/position" from the order's current location; a routing strategy
			// whose destination text contains it and whose port leads to a TT08xx place of another
			// system makes that location the reported one.
			String telConveyor = getConveyorSystem() + "/" + telCu + "/" + telCp;
			Optional<PalletRoutingStrategy> virtDest = getRoutingStrategies().stream()
				.filter(r -> r.getDestination().contains(telConveyor))
				.findAny();

			// Example: this place 1/5/1 and the order's current 5/3 give "1/5/3"; if such a
			// strategy's port leads into system 2, unit 5 and position 3 are reported instead of
			// 5/1.
			if (virtDest.isPresent())
			{
				Entity outputEntity = getOutputEntity(virtDest.get().getPort());
				if (outputEntity instanceof ITT08xxSingleOrMultiPlaceConveyor)
				{
					ITT08xxSingleOrMultiPlaceConveyor outputConveyor = (ITT08xxSingleOrMultiPlaceConveyor)outputEntity;
					if (outputConveyor.getConveyorSystem()!=getConveyorSystem())
					{
						currentCu = telCu;
						currentCp = telCp;
					}
				}
			}

			if (acknowledeType==0)
			{
				TT0811 empty = new TT0811();
				TT0811Part part = empty.getPart(0);
				copyFields(part, order, true);
				part.setCurrentUnit(currentCu);
				part.setCurrentPosition(currentCp);
				part.setAcknowledge(8005);
				part.getAckExtensions1()[0] = pallet.getBooleanTag("nopair");
				sendTelegram(empty);
			}
			else
			{
				TT0810 empty = new TT0810();
				copyFields(empty, order, true, true);
				empty.setCurrentUnit(currentCu);
				empty.setCurrentPosition(currentCp);
				empty.setAcknowledge(8005);
				empty.getAckExtensions1()[0] = pallet.getBooleanTag("nopair");
				fillDetectionResults(empty, pallet);
				sendTelegram(empty);
			}
		}
	}

	/**
	 * Answers a controller's transport request for the pallet here in the telegram type given by
	 * type: 810 gives a TT0810, any other value a TT0811.
	 */
	@Override
	public void handleTransportRequest(int transportNumber, int requestId, int type)
	{
		core.logInfo(this, "handle transport request with request id " + requestId);
		
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet!=null && pallet.getTT0810()!=null)
		{
			// send transport request acknowledge with some details
			TT0810 order = pallet.getTT0810();
			// Request id 0 reports 8002 (announced only), a current destination 8003 (busy),
			// otherwise 8004 (arrived); e.g. request id 17 with no destinations left gives 8004.
			int ack = order.getRequestID()==0 ? 8002 : (order.hasCurrentDestination() ? 8003 : 8004);
			
			triggerEntity();
			
			if (type!=810)
			{
				TT0811 reply = new TT0811();
				TT0811Part part = reply.getPart(0);
				copyFields(part, order, true);
				part.setCurrentUnit(order.getCurrentUnit());
				part.setCurrentPosition(order.getCurrentPosition());
				part.setAcknowledge(ack);
				part.setTransportRepetitionId(order.getTransportRepetitionId());
				part.setOrder(TT081x.ORDER_TRANSPORT_REQUEST);
				sendTelegram(reply);
			}
			else
			{
				TT0810 reply = new TT0810();
				copyFields(reply, order, true, true);
				reply.setCurrentUnit(order.getCurrentUnit());
				reply.setCurrentPosition(order.getCurrentPosition());
				reply.setAcknowledge(ack);
				reply.setOrder(TT081x.ORDER_TRANSPORT_REQUEST);
				reply.setTransportRepetitionId(order.getTransportRepetitionId());
				fillDetectionResults(reply, pallet);
				sendTelegram(reply);
			}
		}
		else
		{
			// send transport error 8001 with request ID
			if (type!=810)
			{
				TT0811 reply = new TT0811();
				TT0811Part part = reply.getPart(0);
				part.setRequestId(requestId);
				part.setTransportNumber(transportNumber);
				part.setTransportRepetitionId(0);
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPosition);
				part.setOrder(TT081x.ORDER_TRANSPORT_REQUEST);
				part.setAcknowledge(8001);
				sendTelegram(reply);
			}
			else 
			{
				TT0810 reply = new TT0810();
				reply.setRequestID(requestId);
				reply.setTransportNumber(transportNumber);
				reply.setTransportRepetitionId(0);
				reply.setCurrentUnit(conveyorUnit);
				reply.setCurrentPosition(conveyorPosition);
				reply.setOrder(TT081x.ORDER_TRANSPORT_REQUEST);
				reply.setAcknowledge(8001);
				fillDetectionResults(reply, pallet);
				sendTelegram(reply);
			}
		}
	}

	/**
	 * Sends the 8006 movement timeout with this place as location, then resets the order's
	 * destinations after the telegram has been sent.
	 */
	public void handleTransportMovementTimeout(Pallet pallet)
	{
		TT0810 order = pallet.getTT0810();
		if (order!=null)
		{
			core.logInfo(this, "handle transport movement timeout for pallet " + pallet);
			
			// send no trigger here, let MFS decide how and when to react on timeout!
			if (acknowledeType==0)
			{
				TT0811 timeout = new TT0811();
				TT0811Part part = timeout.getPart(0);
				copyFields(part, order, true);
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPosition);
				part.setAcknowledge(8006);
				sendTelegram(timeout);
				order.resetDestinations();
			}
			else
			{
				TT0810 timeout = new TT0810();
				copyFields(timeout, order, true, true);
				timeout.setCurrentUnit(conveyorUnit);
				timeout.setCurrentPosition(conveyorPosition);
				timeout.setAcknowledge(8006);
				fillDetectionResults(timeout, pallet);
				sendTelegram(timeout);
				order.resetDestinations();
			}	
		}
	}

	/**
	 * Called by the receiving place of another system; reports 8004 at the order's first
	 * destination rather than at this place, because that destination lies on the other system.
	 */
	@Override
	public void handleTransportArrivedVirtual(Pallet pallet)
	{
		TT0810 order = pallet.getTT0810();	
		if (order!=null && order.hasCurrentDestination() && order.getRequestID()!=0)
		{
			core.logInfo(this, "handle virtual destination arrived for pallet " + pallet);
			
			pallet.setBooleanTag("arrived", true);
			// getAcknowledeTypeForArrived8004 returns 1 for any identification point, so
			// detection-capable places use the TT0810 form here.
			if (getAcknowledeTypeForArrived8004()==0)
			{
				TT0811 arrived = new TT0811();
				TT0811Part part = arrived.getPart(0);
				copyFields(part, order, false);
				part.setCurrentUnit(order.getDestinationUnit()[0]);
				part.setCurrentPosition(order.getDestinationPosition()[0]);
				part.setAcknowledge(8004);
				sendTelegram(arrived);
			}
			else
			{
				TT0810 arrived = new TT0810();
				copyFields(arrived, order, true, false);
				arrived.setCurrentUnit(order.getDestinationUnit()[0]);
				arrived.setCurrentPosition(order.getDestinationPosition()[0]);
				arrived.setAcknowledge(8004);
				sendTelegram(arrived);
			}
		}
	}

	/**
	 * Sends 8004 for an order whose destinations are used up, with a non-zero request id and no
	 * pair wait running; the arrived tag it sets is read by isEmptyNoticeRequired and
	 * hasOrderAndCurrentDestination.
	 */
	public void handleTransportArrived(Pallet pallet)
	{
		TT0810 order = pallet.getTT0810();
		if (order!=null && !order.hasCurrentDestination() && order.getRequestID()!=0 && !waiting)
		{
			core.logInfo(this, "handle global destination arrived for pallet " + pallet);
			
			pallet.setBooleanTag("arrived", true);
			if (getAcknowledeTypeForArrived8004()==0)
			{
				TT0811 arrived = new TT0811();
				TT0811Part part = arrived.getPart(0);
				copyFields(part, order, true);
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPosition);
				part.setAcknowledge(8004);
				sendTelegram(arrived);
			}
			else
			{
				TT0810 arrived = new TT0810();
				copyFields(arrived, order, true, true);
				arrived.setCurrentUnit(conveyorUnit);
				arrived.setCurrentPosition(conveyorPosition);
				arrived.setAcknowledge(8004);
				fillDetectionResults(arrived, pallet);
				sendTelegram(arrived);
			}
		}
	}

	/**
	 * Completion for an order that came without destinations; during a pair wait it is still sent
	 * for a new order. Ack extension 1 bit 0 is set, and the TT0811 or TT0810 choice uses
	 * acknowledeType directly.
	 */
	public void handleTransportEmptyArrivedCompletion(Pallet pallet)
	{
		TT0810 order = pallet.getTT0810();
		if (order!=null && (!waiting || order.isTransportNew()))
		{
			core.logInfo(this, "handle transport empty completion for pallet " + pallet);

			pallet.setBooleanTag("arrived", true);
			if (acknowledeType==0)
			{
				TT0811 completion = new TT0811();
				TT0811Part part = completion.getPart(0);
				copyFields(part, order, false);
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPosition);
				part.setAcknowledge(8004);
				part.getAckExtensions1()[0] = true;
				sendTelegram(completion);
			}
			else
			{
				TT0810 completion = new TT0810();
				copyFields(completion, order, true, false);
				completion.setCurrentUnit(conveyorUnit);
				completion.setCurrentPosition(conveyorPosition);
				completion.setAcknowledge(8004);
				completion.getAckExtensions1()[0] = true;
				fillDetectionResults(completion, pallet);
				sendTelegram(completion);
			}
		}
	}

	/**
	 * Hook for subclasses; returning false suppresses the busy telegram for a last destination
	 * removed at this place.
	 */
	public boolean isSendTransportBusyForLastDestination(Pallet pallet)
	{
		// always send busy for the last destination
		return true;
	}

	/**
	 * Sends 8003 unless suppressed. It is sent while the order still has a current destination, or
	 * when the last destination was this place, i.e. the removedDest tag equals this alias, e.g.
	 * "1/5/1".
	 */
	public void handleTransportBusy(Pallet pallet, boolean fillDetectionResults)
	{
		if (!suppress8003BusyTelegram)
		{
			TT0810 order = pallet.getTT0810();
			if (order!=null)
			{
				boolean sendBusy = order.hasCurrentDestination();
				if (!sendBusy)
					sendBusy = isSendTransportBusyForLastDestination(pallet) && getAliasId().equals(pallet.getStringTag("removedDest"));
				if (sendBusy)
				{
					core.logInfo(this, "handle transport busy for pallet " + pallet);
		
					if (acknowledeType==0)
					{
						TT0811 busy = new TT0811();
						TT0811Part part = busy.getPart(0);
						copyFields(part, order, true);
						part.setCurrentUnit(conveyorUnit);
						part.setCurrentPosition(conveyorPosition);
						part.setAcknowledge(8003);
						sendTelegram(busy);
					}
					else
					{
						TT0810 busy = new TT0810();
						copyFields(busy, order, true, true);
						busy.setCurrentUnit(conveyorUnit);
						busy.setCurrentPosition(conveyorPosition);
						busy.setAcknowledge(8003);
						// Detection results go only into the TT0810 form, and only when the caller
						// asks for them.
						if (fillDetectionResults)
							fillDetectionResults(busy, pallet);
						sendTelegram(busy);
					}
				}
			}
		}
	}

	/**
	 * Sets the nopair tag, which handleEmpty later sends as ack extension 1 bit 0, and reports
	 * arrival with that bit set.
	 */
	public void handleNopairCompletion(Pallet pallet)
	{
		core.logInfo(this, "handle no-pair completion for pallet " + pallet);
		
		pallet.setBooleanTag("nopair", true);
		pallet.setBooleanTag("arrived", true);
		TT0810 order = pallet.getTT0810();
		if (getAcknowledeTypeForArrived8004()==0)
		{
			TT0811 nopair = new TT0811();
			TT0811Part part = nopair.getPart(0);
			copyFields(part, order, true);
			part.setCurrentUnit(conveyorUnit);
			part.setCurrentPosition(conveyorPosition);
			part.setAcknowledge(8004);
			part.getAckExtensions1()[0] = true;
			sendTelegram(nopair);
		}
		else
		{
			TT0810 nopair = new TT0810();
			copyFields(nopair, order, true, true);
			nopair.setCurrentUnit(conveyorUnit);
			nopair.setCurrentPosition(conveyorPosition);
			nopair.setAcknowledge(8004);
			nopair.getAckExtensions1()[0] = true;
			fillDetectionResults(nopair, pallet);
			sendTelegram(nopair);
		}
	}

	/**
	 * Pairs the pallet here with the one at the pair position: both get pairHead and pairTail tags
	 * and their last location, their orders lose all destinations, and one 8004 is reported per
	 * pallet.
	 */
	public void handlePairCompletion(Pallet pallet, Pallet other)
	{
		core.logInfo(this, "handle pair completion for pallet " + pallet + " and " + other);
		
		TT08xxPalletConveyor conveyor = getPairPosition();
		
		// The pair tags make nextOutputPort return -1 and make isBulkFollowUp true for this place
		// until an overwrite order or leaving clears them.
		pallet.setTag("pairHead", pallet);
		pallet.setTag("pairTail", other);
		pallet.setIntegerTag("lastSyste,", getConveyorSystem());
		pallet.setIntegerTag("lastUnit", getConveyorUnit());
		pallet.setIntegerTag("lastPlace", getConveyorPosition());

		other.setTag("pairHead", pallet);
		other.setTag("pairTail", other);
		other.setIntegerTag("lastSyste,", conveyor.getConveyorSystem());
		other.setIntegerTag("lastUnit", conveyor.getConveyorUnit());
		other.setIntegerTag("lastPlace", conveyor.getConveyorPosition());

		pallet.setBooleanTag("arrived", true);
		other.setBooleanTag("arrived", true);
		
		TT0810 order1 = pallet.getTT0810();
		TT0810 order2 = other.getTT0810();
		
		if (order1!=null)
		{
			order1.setDestinationUnit(new int[] {0, 0, 0, 0, 0});
			order1.setDestinationPosition(new int[] {0, 0, 0, 0, 0});
		}
		if (order2!=null)
		{
			order2.setDestinationUnit(new int[] {0, 0, 0, 0, 0});
			order2.setDestinationPosition(new int[] {0, 0, 0, 0, 0});
		}
		
		if (getAcknowledeTypeForArrived8004()==0)
		{
			// One TT0811 with two parts: part 1 for the pallet here with extension bit 0 false,
			// part 2 for the partner at its own location with the bit true.
			TT0811 pair = new TT0811(2);

			TT0811Part part1 = pair.getPart(0);
			copyFields(part1, order1, true);
			part1.setCurrentUnit(conveyorUnit);
			part1.setCurrentPosition(conveyorPosition);
			part1.setAcknowledge(8004);
			part1.getAckExtensions1()[0] = false;

			TT0811Part part2 = pair.getPart(1);
			copyFields(part2, order2, true);
			part2.setCurrentUnit(conveyor.getConveyorUnit());
			part2.setCurrentPosition(conveyor.getConveyorPosition());
			part2.setAcknowledge(8004);
			part2.getAckExtensions1()[0] = true;
			
			sendTelegram(pair);
		}
		else
		{
			// In the TT0810 form the same two reports are sent as two telegrams, each with its own
			// pallet's detection results.
			TT0810 pair1 = new TT0810();
			copyFields(pair1, order1, true, true);
			pair1.setCurrentUnit(conveyorUnit);
			pair1.setCurrentPosition(conveyorPosition);
			pair1.setAcknowledge(8004);
			pair1.getAckExtensions1()[0] = false;
			fillDetectionResults(pair1, pallet);
			
			TT0810 pair2 = new TT0810();
			copyFields(pair2, order2, true, true);
			pair2.setCurrentUnit(conveyor.getConveyorUnit());
			pair2.setCurrentPosition(conveyor.getConveyorPosition());
			pair2.setAcknowledge(8004);
			pair2.getAckExtensions1()[0] = true;
			fillDetectionResults(pair2, other);

			sendTelegram(pair1);
			sendTelegram(pair2);
		}
	}

	/**
	 * Requests a local destination with ack 8007 for the pallet here; bit selects one ack
	 * extension 1 flag, and -1 sets none. Example: bit 2 sets ackExtensions1[2].
	 */
	public void handleLocalDestinationRequest(int bit)
	{
		core.logInfo(this, "handle local destination request with special function bit " + bit);
		
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet!=null)
		{
			TT0810 tt0810 = pallet.getTT0810();
			if (tt0810!=null)
			{
				TT0810 reqest = new TT0810();
				copyFields(reqest, tt0810, true, true);
				reqest.setCurrentUnit(conveyorUnit);
				reqest.setCurrentPosition(conveyorPosition);
				reqest.setAcknowledge(8007);
				if (bit!=-1)
					reqest.getAckExtensions1()[bit] = true;
				fillDetectionResults(reqest, pallet);
				sendTelegram(reqest);
				triggerEntity();
				triggerOutputs();
				triggerObservers();
			}
		}
	}

	/**
	 * Applies a TT0839 parameter write: topic 1 sets routing default, movement timeout, ack type,
	 * busy suppression and destination timeout; topic 2 sets pair time, control flags and motion
	 * limits; other topics change nothing. Times arrive in tenths of seconds, e.g. 50 becomes 5000
	 * ms.
	 */
	@Override
	public void handleParameterWrite(TT0839 telegram)
	{
		if (ignoreParameterWrite)
			return;
		
		if (telegram.getTopic()==1)
		{
			core.logInfo(this, "handle parameter write (topic 1): " + telegram);
			defaultConveyorUnit = telegram.getDefaultConveyorUnit();
			defaultConveyorPosition = telegram.getDefaultConveyorPosition();
			transportMovementTimeout = telegram.getTransportMovementTimeout() * 100;
			acknowledeType = telegram.getAckType();
			suppress8003BusyTelegram = telegram.isSuppress8003BusyTelegram();
			
			// reuse UNIT time parameter for destinationTimeout for MFS to report, that it is waiting too long for creating transport order
			destinationTimeout = telegram.getTime() * 100;
		}
		else if (telegram.getTopic()==2)
		{
			core.logInfo(this, "handle parameter write (topic 2): " + telegram);
			
			// take over the pair building time only if no output is an SRM transfer point
			if (getOutputs().stream().filter(o -> o instanceof TT08xxPalletSRMTransferPoint).count()==0)
				pairFormingTimeout = telegram.getPairBuildingTime() * 100;
			
			stopTakeOver = telegram.getControlFlags1()[0];
			stopDelivery = telegram.getControlFlags1()[1];
			stopInternalMovement = telegram.getControlFlags1()[2];
			
			bypassDevice1 = telegram.getControlFlags2()[0];
			bypassDevice2 = telegram.getControlFlags2()[1];
			bypassDevice3 = telegram.getControlFlags2()[2];
			bypassDevice4 = telegram.getControlFlags2()[3];
			bypassDevice5 = telegram.getControlFlags2()[4];
			bypassDevice6 = telegram.getControlFlags2()[5];
			bypassDevice7 = telegram.getControlFlags2()[6];
			bypassDevice8 = telegram.getControlFlags2()[7];
			
			maxAcceleration = telegram.getMaxAcceleration();
			maxVelocity = telegram.getMaxVelocity();
		}
		// Republishes the fields to the property editor so it shows the written values.
		onAttributesChanged();
	}

	// from runtime dialog for NTOP deletion
	public void handleNtopDelete(Optional<Pallet> palletOpt, String tuId, int requestId, int tuType, int toNr)
	{
		Pallet pallet = null;
		TT0810 tel = null;
		
		if (palletOpt.isPresent() && palletOpt.get().getTT0810()!=null)
		{
			pallet = palletOpt.get();
			tel = pallet.getTT0810();
			pallet.setTT0810(null);
			onOutput(null, pallet);
		}
		else
		{
			tel = new TT0810();
			tel.setTuID(tuId);
			tel.setRequestID(requestId);
			tel.setTuType(tuType);
			tel.setTransportNumber(toNr);			
			tel.setCurrentUnit(getConveyorUnit());
			tel.setCurrentPosition(getConveyorPosition());
		}
		
		tel.setAcknowledge(8201);
		getController().sendTelegram(tel, this);
	}

	// from runtime dialog for NTOP rebook
	public void handleNtopRebook(Optional<Pallet> pallet, String targetConveyor)
	{
		TT0810 tel = null;
		ITT08xxSingleOrMultiPlaceConveyor targetConveyorEntity = findValidTarget(targetConveyor);
		
		if (targetConveyorEntity==null)
		{
			TT08xxPalletConveyorRuntimeDialog.showInfoAsync("Target conveyor not found! Use pattern: CS/CU/CP");
			return;
		}

		boolean silentBeforeThis = isSilent();
		boolean silentBeforeOther = targetConveyorEntity.isSilent();
		
		if (pallet.isPresent() && pallet.get().getTT0810()!=null)
		{
			setSilent(true);
			targetConveyorEntity.setSilent(true);

			tel = pallet.get().getTT0810();
			tel.resetDestinations();
			tel.setAcknowledge(8204);

			// handle internal or external rebook
			if (targetConveyorEntity==this)
			{
				onOutput(this, pallet.get());
				onInput(this, pallet.get());
			}
			else if (targetConveyorEntity.asAbstract().readyForExternalInput(pallet.get()))
			{
				targetConveyorEntity.asAbstract().onInput(null, pallet.get());
			}
			else
			{
				targetConveyorEntity.asAbstract().getCore().logError(targetConveyorEntity, "unable to create pallet, entity not ready for input");
			}			
			
			int cu = targetConveyorEntity.getConveyorUnit();
			int cp = targetConveyorEntity.getConveyorPosition();
			
			tel.setCurrentUnit(cu);
			tel.setCurrentPosition(cp);
			
			// The order's five destination slots, indexes 0 to 4, are cleared before the rebook is
			// reported.
			TT0810 ft = tel;
			IntStream.rangeClosed(0, 4)
				.forEach(idx -> { 
					ft.setDestination(idx, 0, 0, 0); 	// reset all destinations
				});

			// For an external target, the pallet is moved out here after the target took it, and
			// the telegram carries the target's unit and position.
			if (targetConveyorEntity!=this)
				onOutput(this, pallet.get());	// remove order and Pallet from this conveyor

			getController().sendTelegram(tel, this);

			setSilent(silentBeforeThis);
			targetConveyorEntity.setSilent(silentBeforeOther);
		}
		else
			TT08xxPalletConveyorRuntimeDialog.showInfoAsync("No pallet at this conveyor found!");
	}

	private ITT08xxSingleOrMultiPlaceConveyor findValidTarget(String targetConveyor)
	{
		// Example: "1/5/2" matches and is looked up by alias id among the controller's entities;
		// "1/5" or "a/5/2" gives null at once.
		Pattern convNamePattern = Pattern.compile("[0-9]+/[0-9]+/[0-9]+");
		Matcher matcher = convNamePattern.matcher(targetConveyor);
		if (!matcher.matches())
			return null;

		Entity conveyor = getController().getEntities().stream()
			.filter(e -> e.getAliasId().equals(targetConveyor))
			.findAny()
			.orElse(null);
		
		return TT08xxUtils.getSingleOrMultiPlaceConveyor(conveyor);
	}
	
	// from runtime dialog
	public void handleNtopSetUp(Optional<Pallet> pallet, String tuId, int requestId, int tuType, int toNr)
	{
		TT0810 tel = null;
		
		if (pallet.isPresent() && pallet.get().getTT0810()!=null)
		{
			tel = pallet.get().getTT0810();
		}
		else
		{
			tel = new TT0810();
			tel.setTuLength(1);
			tel.setTuWidth(1);
			tel.setTuHeight(1);
			tel.setTuWeight(1);
		}
		
		tel.setTuID(tuId);
		tel.setRequestID(requestId);
		tel.setTransportNumber(toNr);
		tel.setTuType(tuType);
		tel.setCurrentUnit(getConveyorUnit());
		tel.setCurrentPosition(getConveyorPosition());
		tel.setAcknowledge(8202);
		
		if (pallet.isPresent())
		{
			tel.getTuFlags1()[0] = pallet.get().isEmpty();
			tel.getTuFlags1()[1] = pallet.get().isStack();
			tel.getTuFlags1()[2] = pallet.get().isCage();
			// Oneway and underlayed are reported as exclusive: a pallet with both set reports
			// neither flag.
			tel.getTuFlags2()[0] = pallet.get().isOneway() && !pallet.get().isUnderlayed();
			tel.getTuFlags2()[1] = !pallet.get().isOneway() && pallet.get().isUnderlayed();
			
			pallet.get().setTT0810(tel);
		}
		
		getController().sendTelegram(tel, this);
	}

	/**
	 * This method updates the OPCUA status on reconnect.
	 */
	@Override
	public void onServerReconnect()
	{
		handleOpcuaStatusUpdate();
	}

	/**
	 * This method updates the status of the connected OPCUA entity.
	 */
	public void handleOpcuaStatusUpdate()
	{
		if (canHandleOpcuaUpdates())
		{
			// Lighthouse 2.1 or newer uses the richer node layout; older servers get the 2.0
			// layout.
			if (controller.getOpcua().isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1))
				handleOpcuaStatusUpdate21();
			else
				handleOpcuaStatusUpdate20();
		}
	}

	/**
	 * This method updates the status of the connected OPCUA entity in Lighthouse 2.0.
	 */
	private void handleOpcuaStatusUpdate20()
	{
		ConnectorOPCUA opcua = controller.getOpcua();
		String systemNode = controller.getOpcuaSystemPrefix();
		String panelNode = systemNode + getOpcuaPanelPrefix();
		String conveyorNode = panelNode + opcuaConveyorPrefix;
		// Node paths chain system prefix, panel prefix, conveyor prefix and "POS_<position>.".
		String positionNode = conveyorNode + "POS_" + conveyorPosition + ".";

		int panelstatus = 0;
		int conveyorstatus = 0;

		// Error gives 7 for panel and conveyor; a running transfer gives panel 3 and conveyor 4;
		// idle gives 3 for both.
		if (isError())
		{
			panelstatus = 7;
			conveyorstatus = 7;
		}
		else if (inTransfer())
		{
			panelstatus = 3;
			conveyorstatus = 4;
		}
		else
		{
			panelstatus = 3;
			conveyorstatus = 3;
		}

		opcua.writeUnsignedByte(panelNode + "Panel.Status", panelstatus);
		opcua.writeSignedByte(panelNode + "Panel.Out", panelstatus);
		opcua.writeUnsignedByte(conveyorNode + "Status", conveyorstatus);
		// The system-wide ConveyorStatus byte string is indexed by unit number, so only units 0 to
		// 511 are written.
		if (conveyorUnit >= 0 && conveyorUnit < 512)
			opcua.writeByteStringAt(systemNode + "ConveyorStatus", (byte) conveyorstatus, conveyorUnit);

		if (hasItem())
		{
			controller.opcua.writeBoolean(positionNode + "Occupied", true);
			// The barcode is written as a 20-byte string padded with spaces; an empty place writes
			// only padding.
			controller.opcua.writeByteString(positionNode + "Barcode", getFirstItem().getTrimmedId(), 20, (byte) 0x20);
		}
		else
		{
			controller.opcua.writeBoolean(positionNode + "Occupied", false);
			controller.opcua.writeByteString(positionNode + "Barcode", "", 20, (byte) 0x20);
		}
	}

	/**
	 * This method updates the status of the connected OPCUA entity in Lighthouse 2.1.
	 */
	private void handleOpcuaStatusUpdate21()
	{
		ConnectorOPCUA opcua = controller.getOpcua();
		String systemNode = controller.getOpcuaSystemPrefix();
		String panelNode = systemNode + getOpcuaPanelPrefix();
		String conveyorNode = panelNode + opcuaConveyorPrefix;
		String positionNode = conveyorNode + "POS_" + conveyorPosition + ".";

		int panelstatus = 0;
		int conveyorstatus = 0;

		if (isError())
		{
			panelstatus = 7;
			conveyorstatus = 7;
		}
		else if (inTransfer())
		{
			panelstatus = 3;
			conveyorstatus = 4;
		}
		else
		{
			panelstatus = 3;
			conveyorstatus = 3;
		}

		opcua.writeUnsignedByte(panelNode + "Status", panelstatus);
		if (conveyorUnit >= 0 && conveyorUnit < 512)
			opcua.writeByteStringAt(systemNode + "ConveyorStatus", (byte) conveyorstatus, conveyorUnit);
		opcua.writeUnsignedInt16(conveyorNode + "FpIdx", conveyorUnit);

		// Example: unit 7 gives "CvStore.0007.".
		String cvStoreNode = systemNode + String.format("CvStore.%04d.", conveyorUnit);

		if (hasItem())
		{
			opcua.writeBoolean(positionNode + "Occupied", true);
			opcua.writeByteString(positionNode + "Barcode", getFirstItem().getTrimmedId(), 20, (byte) 0x20);
			// Total inputs is cast to int and negative results are written as 0.
			int throughput = (int) totalInputs;
			opcua.writeUnsignedInt32(cvStoreNode + "Statistic.Throughput", throughput<0 ? 0 : throughput);

			// write handling data in TOStore and inside the POS_1 of the CvStore as retain-flag
			Pallet pallet = (Pallet) getFirstItem();
			if (pallet.getTT0810()==null)
			{
				// TAIdx 0 marks a place without an order; otherwise it holds the transport number
				// that also names the TOStore node.
				opcua.writeUnsignedInt16(cvStoreNode + "POS_1.TAIdx", 0);
			}
			else
			{
				TT0810 tt0810 = pallet.getTT0810();
				int toIdx = tt0810.getTransportNumber();

				opcua.writeUnsignedInt16(cvStoreNode + "POS_1.TAIdx", toIdx);
				String toStoreNode = systemNode + String.format("TOStore.%04d.", toIdx);

				opcua.writeUnsignedInt32(toStoreNode + "RequestID", tt0810.getRequestID());
				opcua.writeUnsignedInt16(toStoreNode + "TAIdx", toIdx);
				opcua.writeUnsignedInt16(toStoreNode + "TATrId", tt0810.getTransportRepetitionId());
				// Locations are encoded as unit times 10 plus position, e.g. unit 12 position 3
				// gives 123; the five local destinations use the same encoding.
				opcua.writeUnsignedInt32(toStoreNode + "CurrentPosition", tt0810.getCurrentUnit() * 10 + tt0810.getCurrentPosition());
				opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_1", tt0810.getDestinationUnit()[0] * 10 + tt0810.getDestinationPosition()[0]);
				opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_2", tt0810.getDestinationUnit()[1] * 10 + tt0810.getDestinationPosition()[1]);
				opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_3", tt0810.getDestinationUnit()[2] * 10 + tt0810.getDestinationPosition()[2]);
				opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_4", tt0810.getDestinationUnit()[3] * 10 + tt0810.getDestinationPosition()[3]);
				opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_5", tt0810.getDestinationUnit()[4] * 10 + tt0810.getDestinationPosition()[4]);
				opcua.writeUnsignedInt16(toStoreNode + "Order", tt0810.getOrder());
				opcua.writeBooleanArray(toStoreNode + "OrderExtension_1", tt0810.getOrderExtensions1());
				opcua.writeBooleanArray(toStoreNode + "OrderExtension_2", tt0810.getOrderExtensions2());
				opcua.writeUnsignedInt16(toStoreNode + "Acknowledge", tt0810.getAcknowledge());
				opcua.writeBooleanArray(toStoreNode + "AcknowledgeExtension_1", tt0810.getAckExtensions1());
				opcua.writeBooleanArray(toStoreNode + "AcknowledgeExtension_2", tt0810.getAckExtensions2());
				opcua.writeUnsignedInt16(toStoreNode + "Settings.Prog_1", tt0810.getProgram1());
				opcua.writeUnsignedInt16(toStoreNode + "Settings.Prog_2", tt0810.getProgram2());
				opcua.writeUnsignedInt16(toStoreNode + "Settings.Prog_3", tt0810.getProgram3());
				opcua.writeUnsignedInt16(toStoreNode + "Type", tt0810.getTuType());
				opcua.writeBooleanArray(toStoreNode + "TypeFlags_1", tt0810.getTuFlags1());
				opcua.writeBooleanArray(toStoreNode + "TypeFlags_2", tt0810.getTuFlags2());
				opcua.writeUnsignedInt16(toStoreNode + "Length", tt0810.getTuLength());
				opcua.writeUnsignedInt16(toStoreNode + "Width", tt0810.getTuWidth());
				opcua.writeUnsignedInt16(toStoreNode + "Height", tt0810.getTuHeight());
				opcua.writeUnsignedInt16(toStoreNode + "Weight", tt0810.getTuWeight());
				opcua.writeByteString(toStoreNode + "Barcode", tt0810.getTuID().trim(), 20, (byte) 0x20);
				opcua.writeBooleanArray(toStoreNode + "ErrorFlags_1", tt0810.getTuErrorFlags1());
				opcua.writeBooleanArray(toStoreNode + "ErrorFlags_2", tt0810.getTuErrorFlags2());
			}
		}
		else
		{
			controller.opcua.writeBoolean(positionNode + "Occupied", false);
			controller.opcua.writeByteString(positionNode + "Barcode", "", 20, (byte) 0x20);
			opcua.writeUnsignedInt16(cvStoreNode + "POS_1.TAIdx", 0);
		}
	}

	/**
	 * This method tests for all conditions to be checked before updating the OPCUA server.
	 * @return true if conveyor can update the OPCUA server, false otherwise
	 */
	public boolean canHandleOpcuaUpdates()
	{
		// Also requires a non-empty mechanical name, since the node paths are built from it.
		if (!mechanicalName.isEmpty() && controller != null && controller.isOpcuaSupport())
		{
			ConnectorOPCUA opcua = controller.getOpcua();
			if (opcua != null)
				return true;
		}
		return false;
	}

	/**
	 * This method fills all detection results into the payload of the provided telegram.
	 * Forced bits are applied first, then the pallet properties for each detection enabled on the conveyor.
	 * @param telegram - the telegram to complete the payload
	 * @param pallet - the pallet on the conveyor providing the payload properties
	 */
	public void fillDetectionResults(TT0810 telegram, Pallet pallet)
	{
		for (int i = 0; i < 8; i++)
		{
			// Pallet-level forced bits are set to true and consumed, so each applies to one
			// telegram only.
			if (isForcedAck1(pallet, i))
			{
				core.logInfo(this, "apply forced acknowledge bit 1." + i);
				telegram.getAckExtensions1()[i] = true;
				delForcedAck1(pallet, i);
			}
			if (isForcedAck2(pallet, i))
			{
				core.logInfo(this, "apply forced acknowledge bit 2." + i);
				telegram.getAckExtensions2()[i] = true;
				delForcedAck2(pallet, i);
			}
			if (isForcedErr1(pallet, i))
			{
				core.logInfo(this, "apply forced error bit 1." + i);
				telegram.getTuErrorFlags1()[i] = true;
				delForcedErr1(pallet, i);
			}
			if (isForcedErr2(pallet, i))
			{
				core.logInfo(this, "apply forced error bit 2." + i);
				telegram.getTuErrorFlags2()[i] = true;
				delForcedErr2(pallet, i);
			}

			// Conveyor-level forced bits are applied after the pallet bits and persist; example:
			// forcedAck1[3] = 2 clears bit 3 even if the pallet forced it.
			if (forcedAck1[i] > 0)
				telegram.getAckExtensions1()[i] = forcedAck1[i] == 1;
			if (forcedAck2[i] > 0)
				telegram.getAckExtensions2()[i] = forcedAck2[i] == 1;
			if (forcedErr1[i] > 0)
				telegram.getTuErrorFlags1()[i] = forcedErr1[i] == 1;
			if (forcedErr2[i] > 0)
				telegram.getTuErrorFlags2()[i] = forcedErr2[i] == 1;
		}

		if (idDetection)
			telegram.setTuID(pallet.getId());
		if (typeDetection)
			telegram.setTuType(pallet.getType());

		if (emptyDetection)
			telegram.getTuFlags1()[0] = pallet.isEmpty();
		if (stackDetection)
			telegram.getTuFlags1()[1] = pallet.isStack();
		if (cageDetection)
			telegram.getTuFlags1()[2] = pallet.isCage();
		if (onewayDetection)
			telegram.getTuFlags2()[0] = pallet.isOneway() && !pallet.isUnderlayed();
		if (underlayedDetection)
			telegram.getTuFlags2()[1] = !pallet.isOneway() && pallet.isUnderlayed();

		if (lengthDetection)
			telegram.setTuLength(pallet.getLength());
		if (widthDetection)
			telegram.setTuWidth(pallet.getWidth());
		if (heightDetection)
			telegram.setTuHeight(pallet.getHeight());
		if (weightDetection)
			telegram.setTuWeight(pallet.getWeight());
		
		telegram.setMovementOptions1(getMaxAcceleration());
		telegram.setMovementOptions2(getMaxVelocity());
		
		// A non-empty barcode tag switches the telegram to subtype 1 and adds the barcode
		// right-padded with spaces to 100 characters.
		String barcode = pallet.getStringTag("barcode");
		if (barcode.length()>0)
		{
			telegram.setSubType(1);
			telegram.setAdditionalBarcode(NGKPTelegram.rightPad(barcode, ' ', 100));
		}
	}
	
	public void applyLocations(Pallet pallet)
	{
		TT08xxUtils.applyLocations(pallet, conveyorSystem, conveyorUnit, conveyorPosition);
	}
	
	/**
	 * The version comes from the controller, or 0 without one; subtype 0 means no additional
	 * barcode until fillDetectionResults changes it.
	 */
	public TT0810 createTT810()
	{
		TT0810 tt0810 = null;
		int version = 0;
		if (controller!=null)
			version = controller.getVersionTT0810();
		tt0810 = new TT0810();
		tt0810.setVersion(version);
		tt0810.setSubType(0);
		return tt0810;
	}

	/**
	 * These eight wrappers let subclasses change how forced bits are read from and removed on a
	 * pallet.
	 */
	public boolean isForcedAck1(Pallet pallet, int bit)
	{
		return pallet.isForcedAck1(bit);
	}

	public boolean isForcedAck2(Pallet pallet, int bit)
	{
		return pallet.isForcedAck2(bit);
	}

	public boolean isForcedErr1(Pallet pallet, int bit)
	{
		return pallet.isForcedErr1(bit);
	}

	public boolean isForcedErr2(Pallet pallet, int bit)
	{
		return pallet.isForcedErr2(bit);
	}

	public void delForcedAck1(Pallet pallet, int bit)
	{
		pallet.delForcedAck1(bit);
	}

	public void delForcedAck2(Pallet pallet, int bit)
	{
		pallet.delForcedAck2(bit);
	}

	public void delForcedErr1(Pallet pallet, int bit)
	{
		pallet.delForcedErr1(bit);
	}

	public void delForcedErr2(Pallet pallet, int bit)
	{
		pallet.delForcedErr2(bit);
	}

	/**
	 * Every telegram this place sends goes through the controller with this place as sender;
	 * without a controller it is only logged.
	 */
	public void sendTelegram(NGKPTelegram telegram)
	{
		if (controller!=null)
			controller.sendTelegram(telegram, this);
		else
			core.logError(this, "unable to send telegram, no pallet controller found for conveyerSystem " + conveyorSystem + ": " + telegram);
	}

	@Override
	public int createNewTransportNumber()
	{
		// Transport numbers come from the controller's counter; without a controller every request
		// gets 1.
		if (controller!=null)
			return controller.incTransportCounter();
		return 1;
	}

	public int getActiveTransportNumber()
	{
		// Returns 1 when the place is empty or its pallet has no order.
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet!=null)
		{
			TT0810 order = pallet.getTT0810();
			if (order!=null)
				return order.getTransportNumber();
		}
		return 1;
	}

	public boolean checkDestinations(TT0810 order)
	{
		return TT08xxUtils.checkDestinations(order, this);
	}

	/**
	 * Returns the first SRM transfer point among the inputs; the cast relies on a transfer point
	 * being a TT08xxPalletConveyor.
	 */
	public TT08xxPalletConveyor getPairPosition()
	{
		// the pair position is an SRM transfer point feeding this conveyor
		for (Entity entity: inputs)
			if (entity instanceof TT08xxPalletSRMTransferPoint)
				return (TT08xxPalletConveyor)entity;
		return null;
	}

	public Pallet getPalletAtPairPosition()
	{
		TT08xxPalletConveyor entity = getPairPosition();
		if (entity != null)
			return (Pallet)entity.getFirstItem();
		return null;
	}

	/**
	 * True when the given conveyor feeds an SRM and either holds a pallet tagged for pairing or
	 * has a following conveyor that is itself a bulk follow-up.
	 */
	public boolean isBulkFollowUp(Entity conveyor)
	{
		// if we are a bulk follow up conveyor, we must not start output transfers yet (wait for SRM) 
		if (!(conveyor instanceof TT08xxPalletConveyor))
			return false;
		
		// only valid if we are at end of TT08xx system and connected to SRM input
		boolean isTransfer = false;
		// A conveyor without an SRM output is never a bulk follow-up, which also ends the
		// recursion below.
		for (Entity entity: conveyor.getOutputs())
			if (entity instanceof AbstractSRM2)
			{
				isTransfer = true;
				break;
			}
		if (!isTransfer)
			return false;

		// a pallet already marked for pair building makes this a bulk follow up
		if (conveyor.hasItem())
			for (Item item: conveyor.getItems())
				if (item.hasTag("pairHead") || item.hasTag("pairTail"))
					return true;
		
		// if any follow up conveyor is a bulk SRM follow up...
		boolean isBulkFollowUp = false;
		// Example: A feeds SRM and B, B feeds SRM and holds a pairHead pallet; A is then a bulk
		// follow-up through B, and senders into A hold their pallets.
		for (Entity entity: conveyor.getOutputs())
			isBulkFollowUp = isBulkFollowUp || isBulkFollowUp(entity);
		return isBulkFollowUp;
	}

	public boolean hasOrder()
	{
		Pallet pallet = (Pallet)getFirstItem();
		return pallet!=null && pallet.getTT0810()!=null;
	}
	
	/**
	 * Also counts a moving pallet that has not yet arrived; getBackgroundColor uses this to pick
	 * the busier color.
	 */
	public boolean hasOrderAndCurrentDestination()
	{
		Pallet pallet = (Pallet)getFirstItem();
		if (pallet!=null && pallet.getTT0810()!=null)
		{
			if (pallet.getTT0810().hasCurrentDestination())
				return true;
			if (pallet.isMoving())
				if (!pallet.getBooleanTag("arrived"))
					return true;
		}
		return false;
	}

	/**
	 * Returns the port of the first strategy that matches the order's current destination and
	 * names an existing port, e.g. with two outputs a matching strategy for port 2 is skipped.
	 * Failing that it tries the default destination, then logs and returns -1.
	 */
	public int routePallet(Pallet pallet)
	{
		TT0810 order = pallet.getTT0810();
		if (order!=null && order.hasCurrentDestination())
		{
			String destination = order.getCurrentDestination(conveyorSystem);
			for (PalletRoutingStrategy strategy: routingStrategies)
				if (strategy.match(destination) && strategy.getPort()>=0 && strategy.getPort()<outputs.size())
					return strategy.getPort();
			
			// if there is a default conveyor unit and position set, use it to match and route a valid port
			if (defaultConveyorUnit!=0 && defaultConveyorPosition!=0)
			{
				String defaultDestination = getDefaultDestination();
				for (PalletRoutingStrategy strategy: routingStrategies)
					if (strategy.match(defaultDestination) && strategy.getPort()>=0 && strategy.getPort()<outputs.size())
						return strategy.getPort();
			}
				
			core.logError(this, "unable to find a valid output port for pallet " + pallet + " with destination to " + destination);
			return -1;
		}
		else if (order!=null && !order.hasCurrentDestination() && pallet.isArrived() && isEmptyNoticeRequired(pallet, order))
		{
			for (Entity output: getOutputs())
				if (output instanceof PalletDestroyer)
					return getOutputPort(output);
		}
		
		return defaultOutputPort;
	}

	@Override
	public int nextOutputPort(Item item)
	{
		Pallet pallet = (Pallet) item;
		if (item==null)
			return -1;
	
		// no output if not yet processed by pair building
		if (item.hasTag("pairHead") || item.hasTag("pairTail"))
			return -1;

		// no output if still moving
		if (item.isMoving())
			return -1;
		
		// no output if a follow up conveyor is a bulk follow up
		Entity entity = pallet.getEntity();
		for (Entity out: entity.getOutputs())
			if (isBulkFollowUp(out))
				return -1;

		// route the pallet unless delivery is stopped
		return (!isStopDelivery()) ? routePallet(pallet) : -1;
	}

	@Override
	public void triggerInputs()
	{
		super.triggerInputs();
		
		if (isWaitForPair())
			getInputs().forEach(e -> {
				if (TT08xxUtils.isSingleOrMultiPlaceConveyor(e))
					e.triggerInputs();
			});
	
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item)
	{
		// no input if we wait for ANY TRANSPORT ORDER DELETION on manual removal order check
		if (!getController().isAutoRemoveOrders() && getController().getConveyorsWaitingForDelete().keySet().contains(this))
			return false;

		return super.readyForInput(input, item);
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item)
	{
		if (waiting)
			return false;
		
		// prevent deadlock on serial conveyor (two places) in output bubble (transfer delay > 0) at end of system without follow up
		if (previousPosition!=null && previousPosition.hasItem() && inputs.size()==1 && previousPosition.nextOutputPort()<0)
			return false;
		
		return super.readyForOutput(output, item);
	}

	@Override
	public boolean isOutputCheckApplicable(Item item, AbstractConveyorOutputCheck outputCheck)
	{
		if (super.isOutputCheckApplicable(item, outputCheck)) 
		{
			// check if additional output room for follow up is required to prevent deadlock 
			if (!outputCheck.isOnRoute())
				return true;
			
			// check if follow up input is on route for pallet item
			if (item instanceof Pallet)
			{
				TT0810 order = ((Pallet)item).getTT0810();
				ITT08xxSingleOrMultiPlaceConveyor checkEntity = TT08xxUtils.getSingleOrMultiPlaceConveyor(outputCheck.getEntity());
		
				// check for passing pallets to follow up pallets conveyor
				if (order!=null && checkEntity!=null)
					for (int i=0; i<order.getDestinationPosition().length; i++)
						if (order.getDestinationUnit()[i]==checkEntity.getConveyorUnit() && order.getDestinationPosition()[i]==checkEntity.getConveyorPosition())
							return true;
			}
		}
		
		return false;
	}
	
	public String getDefaultDestination()
	{
		// Example: system 1, default unit 9 and position 2 give "1/9/2".
		return conveyorSystem + "/" + defaultConveyorUnit + "/" + defaultConveyorPosition;
	}
	
	@Override
	public boolean readyForExternalInput(Item item)
	{
		// External input is accepted only on an empty, idle place and only for pallets.
		return !hasItem() && !inTransfer() && (item instanceof Pallet);
	}

	@Override
	public boolean readyForExternalOutput(Item item)
	{
		return hasItem(item) && !inTransfer();
	}

	@Override
	public void onErrorOn(Object ... argument)
	{
		super.onErrorOn(argument);
		
		// The controller is asked for a status report so the controller side learns of the error
		// change.
		if (controller!=null)
		{
			controller.handleStatusRequest();
	
			// OPCUA interface
			handleOpcuaStatusUpdate();
		}
	}

	@Override
	public void onErrorOff(Object ... argument)
	{
		super.onErrorOff(argument);
		
		if (controller!=null)
		{
			controller.handleStatusRequest();
	
			// OPCUA interface
			handleOpcuaStatusUpdate();
		}
	}

	public void handleOpcuaAlertUpdate(List<OpcuaAlert> alerts)
	{
		if (controller!=null)
			controller.handleOpcuaAlertUpdate(alerts);
	}
	
	/**
	 * Builds the file name by formatting the controller's definition pattern with the conveyor
	 * system, loads the alerts for this mechanical name, and enables only those the controller
	 * knows. Missing configuration or a load failure gives an empty list.
	 */
	public List<OpcuaAlert> loadOpcuaAlerts()
	{
		// load alert definitions from the controller's definition file and enable the alerts known to the controller
		if (controller!=null && controller.getOpcuaAlertDefintions()!=null)
		{
			String filename = String.format(controller.getOpcuaAlertDefintions(), getConveyorSystem());
			if (!filename.isEmpty())
			{
				String node = getMechanicalName();
				if (!node.isEmpty())
				{
					try 
					{
						List<OpcuaAlert> result = OpcuaUtils.loadOpcuaAlerts(filename, node);
						for (OpcuaAlert alert: result)
							if (controller.isOpcuaAlert(alert.getIndex()))
								alert.setEnabled(true);
							else
								alert.setEnabled(false);
						core.logInfo(this, "load " + result.size() + " opcua alert defintions from file " + filename);
						return result;
					}
					catch (Exception e)
					{
						core.logError(this, "unable to load opcua alert defintions from file " + filename, e);
					}
				}
			}
		}
		
		return Collections.emptyList();
	}

	// ========================================================================
	// use EntityRuntimeDialog to send and reset messages to/from controller
	// ========================================================================
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame)
	{
		return new TT08xxPalletConveyorRuntimeDialog(frame);
	}

	// ========================================================================
	// edit dialogs for routing strategy table
	// ========================================================================

	@Override
	public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list)
	{
		if (key.equals("routingStrategies"))
		{
			list.add(new ListPropertyEditFunction()
			{
				@Override
				public String getTitle() 
				{
					return "Auto";
				}
				
				@Override
				public void action(BasicTable table)
				{
					// "Auto" replaces the table: one output gives a single "*" row to port 0;
					// otherwise each port lists the next TT08xx places found by a breadth-first
					// search from its output.
					table.clear();

					if (getOutputs().size() <= 1)
						table.addRow("*", "0");
					else 
					{
						// The visited set is shared by all ports, so entities reached from an
						// earlier port are not expanded again from a later one.
						Set<Entity> visited = new HashSet<>();
						visited.add(TT08xxPalletConveyor.this);
						for (int i=0; i < getOutputs().size(); i++)
						{
							Entity output = getOutputEntity(i);
							Set<Entity> _list = TT08xxPalletConveyor.calculateNextReachableDestinationPoints(output, visited);
							for (Entity next: _list)
							{
								ITT08xxSingleOrMultiPlaceConveyor conveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(next);
								// Places on another system are listed under this conveyor's
								// virtual next alias, the form onValidate accepts as a virtual
								// destination.
								if (conveyor!=null && conveyor.getConveyorSystem()!=conveyorSystem)
									table.addRow(getVirtualNextAliasId(), Integer.toString(i));
								else
									table.addRow(next.getAliasId(), Integer.toString(i));
							}
						}
					}
				}
			});

			list.add(new ListPropertyEditFunction()
			{
				@Override
				public String getTitle() 
				{
					return "Auto (intelligent)";
				}
				
				@Override
				public void action(BasicTable table)
				{
					table.clear();

					if (getOutputs().size() <= 1)
						table.addRow("*", "0");
					else 
					{
						// "Auto (intelligent)" lists every TT08xx place in the model, sorted by
						// the entity ordering, with the port of the first hop on its computed
						// route.
						Set<Entity> destinations = new TreeSet<>();
						for (Entity _entity: core.getEntities())
							if (TT08xxUtils.isSingleOrMultiPlaceConveyor(_entity))
								destinations.add(_entity);
						
						for (Entity destination: destinations)
						{
							List<Entity> route = CoreUtils.computeRoute(core, TT08xxPalletConveyor.this, destination, Entity.class, AbstractConveyor.class);
							if (!route.isEmpty())
							{
								// The route starts at this conveyor, so element 1 is the neighbour
								// whose port is entered in the table.
								Entity next = route.get(1);
								int port = getOutputPort(next);
								table.addRow(destination.getAliasId(), Integer.toString(port));
							}
						}
					}
				}
			});
		}
	}

	// ========================================================================
	// special drawing for ToolTips and names
	// ========================================================================

	@Override
	public Color getBackgroundColor()
	{
		// Priority: error, then order with a current destination or unfinished move, then any
		// order, then any pallet, then idle.
		if (isError()) 
			return core.entityErrorColor;
		else if (hasOrderAndCurrentDestination()) 
			return core.entityOccupiedColor2;
		else if (hasOrder()) 
			return core.entityOccupiedColor1;
		else if (hasItem()) 
			return core.entityIdleColor;
		else 
			return getBackgroundColorIdle();
	}

	@Override
	public void onDraw(Graphics g, Viewport v)
	{
		drawPolygon(g, v);
		
		// An inner outline marks announcement, take-over and MFS-relevant places.
		if (announcementPoint || takeoverPoint || mfsRelevant)
		{
			drawInnerPolygon(g, 2);
		}
		
		if (v.showDetails(core))
		{
			g.setColor(getTextColor());
			drawRotatedString(g, getId(), 0, 4, 14);
			drawRotatedString(g, getAliasId(), 0, 4, 28);
			
			// Flags are joined with "/", e.g. "AP/IP/NOK" for an announcement point that also
			// detects and is a NOK location.
			String flags = "";
			if (isAnnouncementPoint()) flags = "AP";
			if (isIdentificationPoint()) flags = flags.isEmpty() ? "IP" : (flags + "/" + "IP");
			if (TriState.YES==getNokPoint()) flags = flags.isEmpty() ? "NOK" : (flags + "/" + "NOK");
			drawRotatedString(g, flags, 3, 4, -5);
		}
	}

	@Override
	public String getToolTip()
	{
		return super.getToolTip() 
			+	"<br>controller=" + getController()
			+ 	"<br>waiting=" + isWaiting();
	}
	
	// ========================================================================
	// validation methods
	// ========================================================================
	
	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);
		
		// check controller
		if (controller==null)
			results.add(new ValidationMessage(this, "controller", "no TT08xx pallet controller found for conveyorSystem " + conveyorSystem, ValidationMessage.Severity.MEDIUM));
		
		// check input and output ports
		if (getInputs().isEmpty() && getOutputs().isEmpty())
			results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports", ValidationMessage.Severity.MEDIUM));
		
		// check routing strategy for all output ports leading to a conveyor
		for (int i=0; i<outputs.size(); i++)
			if (getOutputEntity(i) instanceof AbstractConveyor)
			{
				boolean found = false;
				for (PalletRoutingStrategy strategy: getRoutingStrategies())
					if (strategy.getPort()==i)
					{
						found = true;
						break;
					}
				
				if (!found)
					results.add(new ValidationMessage(this, "routing", "missing routing strategy for output conveyor at port " + i, ValidationMessage.Severity.HIGH));
			}
		
		// check on resolvable destinations for routing strategies
		for (PalletRoutingStrategy strategy: getRoutingStrategies())
		{
			String destination = strategy.getDestination();
			boolean wildcard = RoutingUtils.containsWildcard(destination);

			// check on real entity
			if (!wildcard)
			{
				if (core.getEntityByAliasId(destination)==null)
				{
					// check possible virtual destination for pallet handover at end of system
					boolean virtual = false;
					// A destination without a matching entity is accepted when it starts with this
					// system and unit and its port leads either to a TT08xx place of another
					// system or to any non-TT08xx entity; e.g. "1/5/2" from 1/5/1 handed into
					// system 2.
					if (destination.startsWith(conveyorSystem + "/" + conveyorUnit + "/"))
						if (outputPortExists(strategy.getPort()))
						{
							Entity output = outputs.get(strategy.getPort());
							if (output instanceof ITT08xxSingleOrMultiPlaceConveyor)
								virtual = conveyorSystem != ((ITT08xxSingleOrMultiPlaceConveyor)output).getConveyorSystem();
							// any other output type is accepted as virtual destination
							else
								virtual = true;
						}
					if (!virtual)
						results.add(new ValidationMessage(this, "routing", "routing stratgey does not match to an entity (" + destination + ")", ValidationMessage.Severity.HIGH));
				}
			}

			// Port 0 is not checked here.
			if (strategy.getPort()>0 && !outputPortExists(strategy.getPort()))
				results.add(new ValidationMessage(this, "routing", "output port invalid (" + strategy.getPort() + ")", ValidationMessage.Severity.HIGH));
		}
		
		// check system, unit and position numbers
		if (conveyorSystem==0)
			results.add(new ValidationMessage(this, "numbers", "invalid system number 0", ValidationMessage.Severity.HIGH));
		if (conveyorUnit==0)
			results.add(new ValidationMessage(this, "numbers", "invalid unit number 0", ValidationMessage.Severity.HIGH));
		if (conveyorPosition==0)
			results.add(new ValidationMessage(this, "numbers", "invalid position number 0", ValidationMessage.Severity.HIGH));
		
		// check uniqueness of unit and postion combination
		if (conveyorSystem>0)
		for (Entity entity: core.getEntities())
			if (TT08xxUtils.isSingleOrMultiPlaceConveyor(entity) && entity!=this)
				if (getAliasId().equals(entity.getAliasId()))
				{
					results.add(new ValidationMessage(this, "numbers", "combination of system, unit and position number combination is not unique", ValidationMessage.Severity.HIGH));
					break;
				}
		
		// pattern on FSSPP			
		if (!mechanicalName.isEmpty())
		{
			if (panel==0)
				results.add(new ValidationMessage(this, "panel", "mechanical name is configured, but panel number is undefined"));
			
			// Example: system 3 and panel 12 require a mechanical name starting with "F0312".
			if (!mechanicalName.startsWith(String.format("F%02d%02d", conveyorSystem, panel)))
				results.add(new ValidationMessage(this, "mechnaicalName", "mechanical name does not follow the pattern Fsspp with ss = system number and pp = panel number"));
		}
	}
	
	/**
	 * Breadth-first search that stops at TT08xx places: each place found is collected but not
	 * expanded, so only the nearest places on each path are returned, sorted in a TreeSet. Every
	 * dequeued entity is added to visited, the caller's set included.
	 */
	public static Set<Entity> calculateNextReachableDestinationPoints(Entity start, Set<Entity> visited)
	{
		// breadth-first search for the next TT08xx conveyors reachable from start
		Set<Entity> results = new TreeSet<>();
		Queue<Entity> tovisit = new LinkedList<>();
		tovisit.add(start);
		while (!tovisit.isEmpty())
		{
			start = tovisit.poll();
			visited.add(start);
			
			// check if we have found a valid destination conveyor
			if (TT08xxUtils.isSingleOrMultiPlaceConveyor(start))
			{
				results.add(start);
				continue;
			}
				
			for (Entity next: start.getOutputs())
				if (!visited.contains(next))
					tovisit.add(next);
		}

		return results;
	}

	// ===============================================================
	// Getters and Setters
	// ===============================================================

	@Override
	public int getConveyorSystem()
	{
		return conveyorSystem;
	}

	public void setConveyorSystem(int conveyorSystem)
	{
		this.conveyorSystem = conveyorSystem;
	}

	@Override
	public int getConveyorUnit()
	{
		return conveyorUnit;
	}

	public void setConveyorUnit(int conveyorUnit)
	{
		this.conveyorUnit = conveyorUnit;
	}

	@Override
	public int getConveyorPosition()
	{
		return conveyorPosition;
	}

	public void setConveyorPosition(int conveyorPosition)
	{
		this.conveyorPosition = conveyorPosition;
	}
	
	public int getDefaultConveyorUnit()
	{
		return defaultConveyorUnit;
	}

	public void setDefaultConveyorUnit(int defaultConveyorUnit)
	{
		this.defaultConveyorUnit = defaultConveyorUnit;
	}

	public int getDefaultConveyorPosition()
	{
		return defaultConveyorPosition;
	}

	public void setDefaultConveyorPosition(int defaultConveyorPosition)
	{
		this.defaultConveyorPosition = defaultConveyorPosition;
	}

	public boolean isAnnouncementPoint()
	{
		return announcementPoint;
	}

	public void setAnnouncementPoint(boolean identificationPoint)
	{
		this.announcementPoint = identificationPoint;
	}

	public boolean isTakeoverPoint()
	{
		return takeoverPoint;
	}

	public void setTakeoverPoint(boolean takeoverPoint)
	{
		this.takeoverPoint = takeoverPoint;
	}
	
	public boolean isWaitForPair()
	{
		return waitForPair;
	}

	public void setWaitForPair(boolean waitForPair)
	{
		this.waitForPair = waitForPair;
	}

	@Deprecated
	public int getAcknowledeTypeForArrived8004()
	{
		return getAcknowledgeTypeForArrived8004();
	}

	/**
	 * Any identification point, one with id, type or size or weight detection, reports arrivals as
	 * TT0810 so detection results are sent; otherwise acknowledeType decides.
	 */
	public int getAcknowledgeTypeForArrived8004()
	{
		if (isIdentificationPoint())
			return 1;
		else
			return acknowledeType;
	}

	@Deprecated
	public int getAcknowledeType()
	{
		return getAcknowledgeType();
	}

	public int getAcknowledgeType()
	{
		return acknowledeType;
	}

	public TriState getSendAckAfterArrival()
	{
		return sendAckAfterArrival;
	}

	public boolean isSuppress8003BusyTelegram()
	{
		return suppress8003BusyTelegram;
	}

	public void setSuppress8003BusyTelegram(boolean suppress8003BusyTelegram)
	{
		this.suppress8003BusyTelegram = suppress8003BusyTelegram;
	}

	@Deprecated
	public void setAcknowledeType(int acknowledeType)
	{
		setAcknowledgeType(acknowledeType);
	}

	public void setAcknowledgeType(int acknowledeType)
	{
		this.acknowledeType = acknowledeType;
	}

	public void setSendAckAfterArrival(TriState sendAckAfterArrival)
	{
		this.sendAckAfterArrival = sendAckAfterArrival;
	}

	public int getTransportMovementTimeout()
	{
		return transportMovementTimeout;
	}

	public void setTransportMovementTimeout(int transportMovementTimeout)
	{
		this.transportMovementTimeout = transportMovementTimeout;
	}
	
	public int getDestinationTimeout()
	{
		return destinationTimeout;
	}

	public void setDestinationTimeout(int destinationTimeout)
	{
		this.destinationTimeout = destinationTimeout;
	}

	public int getPairFormingTimeout()
	{
		return pairFormingTimeout;
	}

	public void setPairFormingTimeout(int pairFormingTimeout)
	{
		this.pairFormingTimeout = pairFormingTimeout;
	}
	
	public int getMaxAcceleration()
	{
		return maxAcceleration;
	}

	public void setMaxAcceleration(int maxAcceleration)
	{
		this.maxAcceleration = maxAcceleration;
	}

	public int getMaxVelocity()
	{
		return maxVelocity;
	}

	public void setMaxVelocity(int maxVelocity)
	{
		this.maxVelocity = maxVelocity;
	}

	public boolean isStopTakeOver()
	{
		return stopTakeOver;
	}

	public void setStopTakeOver(boolean stopTakeOver)
	{
		this.stopTakeOver = stopTakeOver;
	}

	public boolean isStopDelivery()
	{
		return stopDelivery;
	}

	public void setStopDelivery(boolean stopDelivery)
	{
		this.stopDelivery = stopDelivery;
	}

	public boolean isStopInternalMovement()
	{
		return stopInternalMovement;
	}

	public void setStopInternalMovement(boolean stopInternalMovement)
	{
		this.stopInternalMovement = stopInternalMovement;
	}

	public boolean isBypassDevice1()
	{
		return bypassDevice1;
	}

	public void setBypassDevice1(boolean bypassDevice1)
	{
		this.bypassDevice1 = bypassDevice1;
	}

	public boolean isBypassDevice2()
	{
		return bypassDevice2;
	}

	public void setBypassDevice2(boolean bypassDevice2)
	{
		this.bypassDevice2 = bypassDevice2;
	}

	public boolean isBypassDevice3()
	{
		return bypassDevice3;
	}

	public void setBypassDevice3(boolean bypassDevice3)
	{
		this.bypassDevice3 = bypassDevice3;
	}

	public boolean isBypassDevice4()
	{
		return bypassDevice4;
	}

	public void setBypassDevice4(boolean bypassDevice4)
	{
		this.bypassDevice4 = bypassDevice4;
	}

	public boolean isBypassDevice5()
	{
		return bypassDevice5;
	}

	public void setBypassDevice5(boolean bypassDevice5)
	{
		this.bypassDevice5 = bypassDevice5;
	}

	public boolean isBypassDevice6()
	{
		return bypassDevice6;
	}

	public void setBypassDevice6(boolean bypassDevice6)
	{
		this.bypassDevice6 = bypassDevice6;
	}

	public boolean isBypassDevice7()
	{
		return bypassDevice7;
	}

	public void setBypassDevice7(boolean bypassDevice7)
	{
		this.bypassDevice7 = bypassDevice7;
	}

	public boolean isBypassDevice8()
	{
		return bypassDevice8;
	}

	public void setBypassDevice8(boolean bypassDevice8)
	{
		this.bypassDevice8 = bypassDevice8;
	}

	@Override
	public TriState getLocalDestinationPoint()
	{
		return localDestinationPoint;
	}

	public void setLocalDestinationPoint(TriState localDestinationPoint)
	{
		this.localDestinationPoint = localDestinationPoint;
	}

	@Override
	public TriState getRoutingDecisionPoint()
	{
		return routingDecisionPoint;
	}

	public void setRoutingDecisionPoint(TriState routingDecisionPoint)
	{
		this.routingDecisionPoint = routingDecisionPoint;
	}

	@Override
	public TriState getNokPoint()
	{
		return nokPoint;
	}

	public void setNokPoint(TriState nokPoint)
	{
		this.nokPoint = nokPoint;
	}

	@Override
	public TriState getEmptyTelegramExpected()
	{
		return emptyTelegramExpected;
	}

	public void setEmptyTelegramExpected(TriState emptyTelegramExpected)
	{
		this.emptyTelegramExpected = emptyTelegramExpected;
	}

	@Override
	public TriState getControlledHandover()
	{
		return controlledHandover;
	}

	public void setControlledHandover(TriState controlledHandover)
	{
		this.controlledHandover = controlledHandover;
	}
	
	@Override
	public List<PalletRoutingStrategy> getRoutingStrategies()
	{
		return routingStrategies;
	}

	public void setRoutingStrategies(List<PalletRoutingStrategy> routingStrategies)
	{
		this.routingStrategies = routingStrategies;
	}

	public boolean isIdDetection()
	{
		return idDetection;
	}

	public void setIdDetection(boolean idDetection)
	{
		this.idDetection = idDetection;
	}

	public boolean isTypeDetection()
	{
		return typeDetection;
	}

	public void setTypeDetection(boolean typeDetection)
	{
		this.typeDetection = typeDetection;
	}

	public boolean isEmptyDetection()
	{
		return emptyDetection;
	}

	public void setEmptyDetection(boolean emptyDetection)
	{
		this.emptyDetection = emptyDetection;
	}

	public boolean isStackDetection()
	{
		return stackDetection;
	}

	public void setStackDetection(boolean stackDetection)
	{
		this.stackDetection = stackDetection;
	}

	public boolean isCageDetection()
	{
		return cageDetection;
	}

	public void setCageDetection(boolean cageDetection)
	{
		this.cageDetection = cageDetection;
	}

	public boolean isOnewayDetection()
	{
		return onewayDetection;
	}

	public void setOnewayDetection(boolean onewayDetection)
	{
		this.onewayDetection = onewayDetection;
	}

	public boolean isUnderlayedDetection()
	{
		return underlayedDetection;
	}

	public void setUnderlayedDetection(boolean underlayedDetection)
	{
		this.underlayedDetection = underlayedDetection;
	}

	public boolean isLengthDetection()
	{
		return lengthDetection;
	}

	public void setLengthDetection(boolean lengthDetection)
	{
		this.lengthDetection = lengthDetection;
	}

	public boolean isWidthDetection()
	{
		return widthDetection;
	}

	public void setWidthDetection(boolean widthDetection)
	{
		this.widthDetection = widthDetection;
	}

	public boolean isHeightDetection()
	{
		return heightDetection;
	}

	public void setHeightDetection(boolean heightDetection)
	{
		this.heightDetection = heightDetection;
	}

	public boolean isWeightDetection()
	{
		return weightDetection;
	}

	public void setWeightDetection(boolean weightDetection)
	{
		this.weightDetection = weightDetection;
	}
	
	/**
	 * Null, the value for data without this field, counts as false.
	 */
	public boolean isFootErrorDetection()
	{
		return Boolean.TRUE.equals(footErrorDetection);
	}
	
	public boolean isIdUpdate()
	{
		return idUpdate;
	}

	public void setIdUpdate(boolean idUpdate)
	{
		this.idUpdate = idUpdate;
	}

	public boolean isTypeUpdate()
	{
		return typeUpdate;
	}

	public void setTypeUpdate(boolean typeUpdate)
	{
		this.typeUpdate = typeUpdate;
	}

	public boolean isEmptyUpdate()
	{
		return emptyUpdate;
	}

	public void setEmptyUpdate(boolean emptyUpdate)
	{
		this.emptyUpdate = emptyUpdate;
	}

	public boolean isStackUpdate()
	{
		return stackUpdate;
	}

	public void setStackUpdate(boolean stackUpdate)
	{
		this.stackUpdate = stackUpdate;
	}

	public boolean isCageUpdate()
	{
		return cageUpdate;
	}

	public void setCageUpdate(boolean cageUpdate)
	{
		this.cageUpdate = cageUpdate;
	}

	public boolean isOnewayUpdate()
	{
		return onewayUpdate;
	}

	public void setOnewayUpdate(boolean onewayUpdate)
	{
		this.onewayUpdate = onewayUpdate;
	}

	public boolean isUnderlayedUpdate()
	{
		return underlayedUpdate;
	}

	public void setUnderlayedUpdate(boolean underlayedUpdate)
	{
		this.underlayedUpdate = underlayedUpdate;
	}

	public boolean isLengthUpdate()
	{
		return lengthUpdate;
	}

	public void setLengthUpdate(boolean lengthUpdate)
	{
		this.lengthUpdate = lengthUpdate;
	}

	public boolean isWidthUpdate()
	{
		return widthUpdate;
	}

	@Override
	public boolean isSilent()
	{
		return silent;
	}

	@Override
	public void setSilent(boolean silent)
	{
		this.silent = silent;
	}

	public void setWidthUpdate(boolean widthUpdate)
	{
		this.widthUpdate = widthUpdate;
	}

	public boolean isHeightUpdate()
	{
		return heightUpdate;
	}

	public void setHeightUpdate(boolean heightUpdate)
	{
		this.heightUpdate = heightUpdate;
	}

	public boolean isWeightUpdate()
	{
		return weightUpdate;
	}

	public void setWeightUpdate(boolean weightUpdate)
	{
		this.weightUpdate = weightUpdate;
	}

	public double getPalletRotation()
	{
		return palletRotation;
	}

	public void setPalletRotation(double palletRotation)
	{
		this.palletRotation = palletRotation;
	}

	public String getPalletId()
	{
		return palletId;
	}

	public void setPalletId(String palletId)
	{
		this.palletId = palletId;
	}

	public int getPalletType()
	{
		return palletType;
	}

	public void setPalletType(int palletType)
	{
		this.palletType = palletType;
	}

	public double getPalletSizex()
	{
		return palletSizex;
	}

	public void setPalletSizex(double palletSizex)
	{
		this.palletSizex = palletSizex;
	}

	public double getPalletSizey()
	{
		return palletSizey;
	}

	public void setPalletSizey(double palletSizey)
	{
		this.palletSizey = palletSizey;
	}

	public double getPalletSizez()
	{
		return palletSizez;
	}

	public void setPalletSizez(double palletSizez)
	{
		this.palletSizez = palletSizez;
	}

	public boolean isPalletEmpty()
	{
		return palletEmpty;
	}

	public void setPalletEmpty(boolean palletEmpty)
	{
		this.palletEmpty = palletEmpty;
	}

	public boolean isPalletStack()
	{
		return palletStack;
	}

	public void setPalletStack(boolean palletStack)
	{
		this.palletStack = palletStack;
	}

	public boolean isPalletCage()
	{
		return palletCage;
	}

	public void setPalletCage(boolean palletCage)
	{
		this.palletCage = palletCage;
	}

	public boolean isPalletOneway()
	{
		return palletOneway;
	}

	public void setPalletOneway(boolean palletOneway)
	{
		this.palletOneway = palletOneway;
	}

	public boolean isPalletUnderlayed()
	{
		return palletUnderlayed;
	}

	public void setPalletUnderlayed(boolean palletUnderlayed)
	{
		this.palletUnderlayed = palletUnderlayed;
	}

	public int getPalletWidth()
	{
		return palletWidth;
	}

	public void setPalletWidth(int palletWidth)
	{
		this.palletWidth = palletWidth;
	}

	public int getPalletLength()
	{
		return palletLength;
	}

	public void setPalletLength(int palletLength)
	{
		this.palletLength = palletLength;
	}

	public int getPalletHeight()
	{
		return palletHeight;
	}

	public void setPalletHeight(int palletHeight)
	{
		this.palletHeight = palletHeight;
	}

	public int getPalletWeight()
	{
		return palletWeight;
	}

	public void setPalletWeight(int palletWeight)
	{
		this.palletWeight = palletWeight;
	}

	@Override
	public TT08xxPalletController getController()
	{
		return controller;
	}

	public void setController(TT08xxPalletController controller)
	{
		this.controller = controller;
	}

	public int[] getForcedAck1()
	{
		return forcedAck1;
	}

	public void setForcedAck1(int[] forcedAck1)
	{
		this.forcedAck1 = forcedAck1;
	}

	public int[] getForcedAck2()
	{
		return forcedAck2;
	}

	public void setForcedAck2(int[] forcedAck2)
	{
		this.forcedAck2 = forcedAck2;
	}

	public int[] getForcedErr1()
	{
		return forcedErr1;
	}

	public void setForcedErr1(int[] forcedErr1)
	{
		this.forcedErr1 = forcedErr1;
	}

	public int[] getForcedErr2()
	{
		return forcedErr2;
	}

	public void setForcedErr2(int[] forcedErr2)
	{
		this.forcedErr2 = forcedErr2;
	}
	
	public boolean isWaiting()
	{
		return waiting;
	}

	public void setWaiting(boolean waiting)
	{
		this.waiting = waiting;
	}

	/**
	 * The interface's delete notification reuses the empty notification flag that
	 * isEmptyNoticeRequired reads.
	 */
	@Override
	public void setDeleteNotification(boolean notify)
	{
		setEmptyNotification(notify);
	}
	
	public boolean isEmptyNotification()
	{
		return emptyNotification;
	}

	public void setEmptyNotification(boolean emptyNotification)
	{
		this.emptyNotification = emptyNotification;
	}

	public TT08xxForceErrorCondition getForceError()
	{
		return forceError;
	}

	public void setForceError(TT08xxForceErrorCondition forceError)
	{
		this.forceError = forceError;
	}

	public String getOpcuaPanelPrefix()
	{
		// Needs a resolved controller, since it reads the controller's OPC UA connector.
		return OpcuaUtils.getPalletPanelPrefix(conveyorSystem, panel, controller.getOpcua());
	}

	public String getOpcuaConveyorPrefix()
	{
		return opcuaConveyorPrefix;
	}

	public void setOpcuaConveyorPrefix(String opcuaConveyorPrefix)
	{
		this.opcuaConveyorPrefix = opcuaConveyorPrefix;
	}

	/**
	 * Derived from the detection flags, not from the deprecated identificationPoint field; empty,
	 * stack, cage, oneway and underlayed detection do not count.
	 */
	public boolean isIdentificationPoint()
	{
		return isIdDetection() || isTypeDetection() || isLengthDetection() || isWidthDetection() || isHeightDetection() || isWeightDetection();
	}

	@Override
	public void ignoreParameterWrite()
	{
		ignoreParameterWrite = true;
	}
}

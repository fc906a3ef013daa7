/*
 * Simulates one pallet conveyor place that exchanges TT10 telegrams with the TT10PalletController
 * sharing its conveyorSystem number, which onReset looks up. Pallets entering through onInput or
 * leaving through onOutput trigger creation, announcement, info, completion, deviating-completion
 * or deletion telegrams, depending on the point flags, and each goes out through sendTT10.
 * sendTT10 stamps this place's system/unit/place, applies forced bits and sensor data, and hands
 * the telegram to the controller. A transport order passed to handleTransportOrder attaches its
 * telegram to the waiting pallet, and nextOutputPort then routes that pallet by the first routing
 * strategy matching its destination. Deviating-completion points hold a pallet in readyForOutput
 * while a checked entity refuses input, and a scheduled PalletDeviatingCompletionEvent later
 * releases it by sending a deviating completion.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.TT10PalletConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.PalletDeviatingCompletionEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * Registers itself as the handler of every PalletDeviatingCompletionEvent it schedules, and
 * onDeviatingCompletion is the interface method through which those events reach it.
 */
public class TT10PalletConveyor extends AbstractConveyor implements IDeviatingCompletionHandler {

	/**
	 * Fields marked transient (controller, forced values and notification flags) are excluded from
	 * serialization, which is why onLoad and onReset rebuild them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ECS conveyorSystem
	 */
	protected int conveyorSystem;

	/**
	 * ECS conveyorUnit
	 */
	protected int conveyorUnit;

	/**
	 * ECS conveyorPlace
	 */
	protected int conveyorPlace;

	/**
	 * ECS deskArea
	 */
	protected int deskArea;

	/**
	 * IsSourcePoint
	 */
	protected boolean sourcePoint;

	/**
	 * IsAnnouncementPoint
	 */
	protected boolean announcementPoint;

	/**
	 * InfoPoint (Input is Report)
	 */
	protected boolean infoPointInput;

	/**
	 * InfoPoint (Output is Report)
	 */
	protected boolean infoPointOutput;

	/**
	 * DestinationPoint (Input is Report)
	 */
	protected boolean destinationPointInput;

	/**
	 * DestinationPoint (Output is Report)
	 */
	protected boolean destinationPointOutput;

	/**
	 * Deviating completion point
	 */
	protected boolean devCompletionPoint;

	/**
	 * Deviating completion time out
	 */
	protected int devCompletionTimeOut;

	/**
	 * Hard destination
	 */
	protected boolean hardDestination;

	/**
	 * List of routing strategies (destinatation/output port)
	 * These strategies are applied sequentially
	 */
	protected List<PalletRoutingStrategy> routingStrategies;

	/**
	 * List of deviating completion strategies (destinatation/occupation)
	 * These strategies are applied sequentially
	 */
	protected List<PalletDevCompStrategy> devCompStrategies;
	
	/**
	 * Enable ID sensor
	 */
	protected boolean idDetection;

	/**
	 * Enable type info sensors
	 */
	protected boolean typeDetection;

	/**
	 * Enable empty sensor
	 */
	protected boolean emptyDetection;

	/**
	 * Enable stack sensor
	 */
	protected boolean stackDetection;

	/**
	 * Enable cage sensor
	 */
	protected boolean cageDetection;

	/**
	 * Enable defined loading side sensor
	 */
	protected boolean onewayDetection;

	/**
	 * Eable has underlayed hood sensor
	 */
	protected boolean underlayedDetection;

	/**
	 * Enable length sensor
	 */
	protected boolean lengthDetection;

	/**
	 * Enable width sensor
	 */
	protected boolean widthDetection;

	/**
	 * Enable height sensor
	 */
	protected boolean heightDetection;

	/**
	 * Enable weight sensor
	 */
	protected boolean weightDetection;

	/**
	 * Update ID
	 */
	protected boolean idUpdate;

	/**
	 * Update type info
	 */
	protected boolean typeUpdate;

	/**
	 * Update empty sensor
	 */
	protected boolean emptyUpdate;

	/**
	 * Update stack sensor
	 */
	protected boolean stackUpdate;

	/**
	 * Update cage sensor
	 */
	protected boolean cageUpdate;

	/**
	 * Update order side
	 */
	protected boolean onewayUpdate;

	/**
	 * Update has underlayed hood
	 */
	protected boolean underlayedUpdate;

	/**
	 * Update length
	 */
	protected boolean lengthUpdate;

	/**
	 * Update width
	 */
	protected boolean widthUpdate;

	/**
	 * Update height
	 */
	protected boolean heightUpdate;

	/**
	 * Update weight
	 */
	protected boolean weightUpdate;

	/**
	 * Default palet ID 
	 */
	protected String palletId;

	/**
	 * Default palet type
	 */
	protected int palletType;

	/**
	 * Default palet length (m)
	 */
	protected double palletSizex;

	/**
	 * Default palet width (m)
	 */
	protected double palletSizey;

	/**
	 * Default palet height (m)
	 */
	protected double palletSizez;

	/**
	 * Default palet is empty
	 */
	protected boolean palletEmpty;

	/**
	 * Default palet is stackable
	 */
	protected boolean palletStack;

	/**
	 * Default palet has underlayed cage
	 */
	protected boolean palletCage;

	/**
	 * Default palet has a defined loading side
	 */
	protected boolean palletOneway;

	/**
	 * Default palet has underlayed hood
	 */
	protected boolean palletUnderlayed;

	/**
	 * Default palet width
	 */
	protected int palletWidth;

	/**
	 * Default palet length
	 */
	protected int palletLength;

	/**
	 * Default palet height
	 */
	protected int palletHeight;

	/**
	 * Default palet weight
	 */
	protected int palletWeight;

	/**
	 * Pallet rotation
	 */
	protected double palletRotation;

	/**
	 * Connection to controller
	 */
	protected transient TT10PalletController controller;


	//Parameters for forced ACK1 bits
	protected transient int[] forcedAck1;

	//Parameters for forced ACK2 bits
	protected transient int[] forcedAck2;

	//Parameters for forced TYP bits
	protected transient int[] forcedErr1;

	//Parameters for forced CHK bits
	protected transient int[] forcedErr2;

	/**
	 * Parameters for forced TU barcode
	 */
	protected transient String forcedId;

	/**
	 * Enable delete notifications
	 */
	protected transient boolean deleteNotifictaion;	

	/**
	 * Enable create notifications
	 */
	protected transient boolean createNotifictaion;	

	/**
	 * Sets a 1.3 m cube footprint, an empty pallet place and defaults that describe a plain
	 * conveyor, with every point flag and sensor switched off.
	 */
	public TT10PalletConveyor() {
		super();

		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;

		routingStrategies = new ArrayList<PalletRoutingStrategy>();
		// One "*" entry pointing to port 0 means a fresh conveyor already has a routing strategy
		// for its first output, which onValidate requires for each output conveyor.
		routingStrategies.add(new PalletRoutingStrategy("*", 0));

		devCompStrategies = new ArrayList<PalletDevCompStrategy>();

		transferSpeed = 0.3;
		transferDelay0 = 0;	
		transferDelay1 = 0;	
		transferDelay2 = 0;	
		parallelTransfer = false;

		// Pallets without a TT10 are sent here by nextOutputPort; onValidate expects -1 instead
		// once the place is a source point, so turning on sourcePoint without changing this value
		// produces a validation message.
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
		// Added to core.now() when a deviating completion event is scheduled, so its unit is the
		// unit of the simulation clock.
		devCompletionTimeOut = 5000;
		hardDestination = false;

		// Detection flags decide what sendTT10 copies from the pallet into outgoing telegrams, and
		// they start off, so telegrams carry only the telegram's own data.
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

		// Update flags decide what handleTransportOrder copies from the received telegram onto the
		// pallet, and they start on, so an order overwrites the pallet's ID, empty and stack data
		// by default.
		idUpdate = true;
		typeUpdate = true;
		emptyUpdate = true;
		stackUpdate = true;
		cageUpdate = true;
		onewayUpdate = true;
		underlayedUpdate = true;
		lengthUpdate = true;
		widthUpdate = true;
		heightUpdate = true;
		weightUpdate = true;

		palletId = "Pallet";
		palletType = 101;
		// These sizes match the fallbacks that onLoad applies when a loaded value is zero.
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
			TT10PalletConveyor entity = (TT10PalletConveyor) super.clone();
			// Copies both strategy lists so adding or removing entries on the clone leaves this
			// conveyor's lists unchanged; the strategy objects themselves are still shared.
			entity.routingStrategies = new ArrayList<PalletRoutingStrategy>(routingStrategies);
			entity.devCompStrategies = new ArrayList<PalletDevCompStrategy>(devCompStrategies);
			return entity;
		} catch(Exception e) { 
			// Callers receive null when cloning fails, after the error has been logged.
			core.logError(this, "unable to clone entity: "+e.toString(), e);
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

		// Each key registered here is read back under the same name in onPropertiesChanged, so
		// renaming one side without the other loses the value; the last string picks the editor
		// group.
		setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Material Flow Point");
		setIntegerProperty("conveyorUnit", conveyorUnit, 0, "Material Flow Point");
		setIntegerProperty("conveyorPlace", conveyorPlace, 0, "Material Flow Point");
		setIntegerProperty("deskArea", deskArea, 0, "Material Flow Point");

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

		// The strategy lists are edited as POJO lists of their strategy class, and
		// addListPropertyEditFunctions adds auto-fill buttons for these two keys.
		setListProperty("routingStrategies", routingStrategies, "Material Flow Point", createPojoListProperty(PalletRoutingStrategy.class));
		setListProperty("devCompStrategies", devCompStrategies, "Material Flow Point", createPojoListProperty(PalletDevCompStrategy.class));
	}

	@Override
	public void onPropertiesChanged() {
		// Copies the edited properties back into the fields before the superclass hook runs at the
		// end; defaultOutputPort is read too, although this class does not register it.
		conveyorSystem = getIntegerProperty("conveyorSystem");
		conveyorUnit = getIntegerProperty("conveyorUnit");
		conveyorPlace = getIntegerProperty("conveyorPlace");
		deskArea = getIntegerProperty("deskArea");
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
		palletEmpty= getBooleanProperty("palletEmpty");
		palletStack = getBooleanProperty("palletStack");
		palletCage = getBooleanProperty("palletCage");
		palletOneway = getBooleanProperty("palletOneway");
		palletUnderlayed = getBooleanProperty("palletUnderlayed");
		palletWidth = getIntegerProperty("palletWidth");
		palletLength = getIntegerProperty("palletLength");
		palletHeight = getIntegerProperty("palletHeight");
		palletWeight = getIntegerProperty("palletWeight");
		palletRotation = getDoubleProperty("palletRotation");

		// The lists are replaced with the editor's lists rather than changed in place, so
		// references taken earlier through getRoutingStrategies go stale.
		routingStrategies = getListProperty("routingStrategies", PalletRoutingStrategy.class);
		devCompStrategies = getListProperty("devCompStrategies", PalletDevCompStrategy.class);
	
		super.onPropertiesChanged();
	}

	@Override
	public String getAliasId() {
		// Builds the key used to match telegram destinations and to look entities up, for example
		// system 3, unit 12, place 4 gives "3/12/4".
		return conveyorSystem+"/"+conveyorUnit+"/"+conveyorPlace;
	}

	@Override
	public void onLoad() {
		// Transient forcedId is null after deserialization, and sendTT10 calls trim() on it, so it
		// is set to blank here.
		super.onLoad();

		// defaults for values missing in loaded data
		if (forcedId == null) 
			forcedId = "";

		// A zero size marks a value absent from the loaded data and is replaced with the
		// constructor default.
		if (palletSizex == 0.0) palletSizex = 1.2;
		if (palletSizey == 0.0) palletSizey = 0.8;
		if (palletSizez == 0.0) palletSizez = 1.0;
	}

	@Override
	public void onReset() {
		super.onReset();

		// array bits: 0-7
		forcedAck1 = new int[8];
		// Each slot holds 0 for "not forced", 1 for "force true" or another positive value for
		// "force false"; the arrays are allocated fresh, so forcing chosen during a run is cleared
		// by every reset.
		forcedAck2 = new int[8];
		forcedErr1 = new int[8];
		forcedErr2 = new int[8];
		forcedId = "";
		// Creation and deletion telegrams are switched off after each reset and have to be enabled
		// again at run time.
		deleteNotifictaion = false;
		createNotifictaion = false;

		// search controller
		controller = null;
		// Picks the first TT10PalletController whose conveyor system equals this one; when there
		// is none, controller stays null, sending only logs an error and onValidate reports it.
		for (Entity entity : core.getEntities()) {
			if (!(entity instanceof TT10PalletController))
				continue;
			TT10PalletController palletController = (TT10PalletController) entity;
			if (palletController.getConveyorSystem() == conveyorSystem) {
				controller = palletController;
				break;
			}
		}
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);

		// The cast expects Pallet items, and readyForExternalInput admits only those. The order of
		// the steps below matters: handleCreation marks the pallet announced, so
		// handleAnnouncement sends nothing on the same input, and handleCompletion clears the
		// TT10, so the timeout and hard deviation that follow find no telegram and do nothing.
		Pallet pallet = (Pallet) item;

		//Creation of pallets
		if (createNotifictaion && (input == null))
			handleCreation(pallet);

		//Announcement
		if (announcementPoint) 
			handleAnnouncement(pallet);

		// InfoPoint (Input is Report)
		if (infoPointInput) 
			handleInfo(pallet);

		// Completion
		if (destinationPointInput) 
			handleCompletion(pallet);

		//Deviating completion timeout
		if (devCompletionPoint)						
			startDeviatingCompletionTimeout();
		
		//Hard deviating completion
		if (hardDestination)
			handleHardDeviatingCopmpletion(pallet);
	}

	/**
	 * Starts the requested timeout for deviating completion of the incoming pallet
	 */
	public void startDeviatingCompletionTimeout() {
		// Works on the first item held, not on an argument, and schedules nothing when that pallet
		// has no order.
		Pallet pallet = (Pallet) getFirstItem();
		if ((pallet != null) && (pallet.getTT10() != null)) {
			PalletDeviatingCompletionEvent event = new PalletDeviatingCompletionEvent();
			// For example, with now 10000 and the default timeout 5000, the event fires at 10000 +
			// 5000 = 15000.
			event.setTime(core.now() + devCompletionTimeOut);
			event.setHandler(this);
			event.setPallet(pallet);
			core.addEvent(event);
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);

		// A null output means the pallet leaves the model, and only then is a deletion telegram
		// sent; handleDeletion clears the TT10, so the info and completion checks after it find no
		// telegram for that pallet.
		Pallet pallet = (Pallet) item;

		// OutFeed
		if (deleteNotifictaion && (output == null))
			handleDeletion(pallet);

		// InfoPoint (Output is Report)
		if (infoPointOutput) 
			handleInfo(pallet);

		// Completion
		if (destinationPointOutput) 
			handleCompletion(pallet);
	}

	@Override
	public void onDeviatingCompletion(Item item) {
		Pallet pallet = (Pallet) item;
		// Acts only when the pallet is still here and standing and the destination check still
		// holds it back; if the check has cleared by then, nothing is sent.
		// handleDeviatingCompletion removes the TT10, so deviatingCompletion returns false
		// afterwards and readyForOutput stops blocking.
		if (hasItem(pallet) && !pallet.isMoving() && deviatingCompletion()) 
			handleDeviatingCompletion(pallet);
	}

	@Override
	public int nextOutputPort(Item item) {
		// Returns -1 for a null item and for a telegram that no strategy can route.
		Pallet pallet = (Pallet) item;
		if (pallet != null) {

			// Pallet sets target
			TT10 tt10 = pallet.getTT10();
			// A pallet with an order is routed by its destination; one without an order takes
			// defaultOutputPort unchecked.
			if (tt10 != null) {
				String destination = tt10.getDestinationConveyerID();
				// Strategies are tried in list order and the first match decides, even when its
				// port is invalid, so later entries are never consulted for that destination.
				for (PalletRoutingStrategy strategy : routingStrategies) {
					if (strategy.match(destination)) {
						// With two outputs, port 1 is returned, but a matching strategy naming
						// port 2 logs an error and yields -1.
						if ((strategy.getPort() >= 0) && (strategy.getPort() < outputs.size()))
							return strategy.getPort();
						else {
							core.logError(this, "invalid output ("+strategy.getPort()+") port for pallet "+pallet);
							return -1;
						}
					}
				}
				core.logError(this, "unable to find a valid output port for pallet "+pallet+" with destination to "+destination);
				return -1;
			}
			// default
			else return defaultOutputPort;
		}
		else return -1;
	}

	/**
	 * Announces a pallet and creates the TT10 message
	 */
	public void handleAnnouncement(Pallet pallet) {
		// Runs once per pallet: the announced flag set here makes later calls, and later
		// announcement points, skip it.
		if (!pallet.isAnnounced()) {
			core.logInfo(this, "handle announcement for pallet "+pallet);
			TT10 tt10 = new TT10();
			// A new telegram is built with this place's system as producer; the pallet's TT10 is
			// cleared, so the pallet carries no order until handleTransportOrder attaches one.
			tt10.setProducerID(conveyorSystem);
			tt10.setOrderStatus2(11);
			pallet.setAnnounced(true);
			pallet.setTT10(null);
			sendTT10(tt10, pallet);
		}
	}

	/**
	 * Sends the pallet information
	 */
	public void handleInfo(Pallet pallet) {
		// Reuses the telegram already attached to the pallet, so the status written here stays on
		// the pallet's telegram after sending; pallets without an order are skipped.
		TT10 tt10 = pallet.getTT10();
		if (tt10 != null) {
			core.logInfo(this, "handle info for pallet "+pallet);
			tt10.setOrderStatus2(21);
			sendTT10(tt10, pallet);
		}
	}

	/**
	 * Sends the completion confirmation if the pallet has reached its destination
	 */
	public void handleCompletion(Pallet pallet) {	
		TT10 tt10 = pallet.getTT10();
		// Sends only when the telegram's destination string equals this place's alias, for example
		// "3/12/4".
		if ((tt10 != null) && tt10.getDestinationConveyerID().equals(getAliasId())) {
			core.logInfo(this, "handle completion for pallet "+pallet);
			tt10.setOrderStatus2(1);
			// The TT10 is detached before sending, so the pallet has no order once it is completed
			// here, while the detached telegram still goes out.
			pallet.setTT10(null);
			sendTT10(tt10, pallet);
		}
	}

	/**
	 * Sends a deviating completion for the pallet
	 */
	public void handleDeviatingCompletion(Pallet pallet) {
		// Unlike the hard variant, this does not compare the destination; onDeviatingCompletion
		// decides when it applies.
		TT10 tt10 = pallet.getTT10();
		if (tt10 != null) {
			core.logInfo(this, "handle deviating completion for pallet "+pallet);
			tt10.setOrderStatus2(2);
			pallet.setTT10(null);
			sendTT10(tt10, pallet);
		}
	}

	/**
	 * Sends a deviating completion if this point is not the destination of the pallet
	 */
	public void handleHardDeviatingCopmpletion(Pallet pallet) {
		TT10 tt10 = pallet.getTT10();
		// The reverse of handleCompletion: it fires only when this place is not the pallet's
		// destination, ends the order with the same status as handleDeviatingCompletion and
		// detaches the telegram.
		if ((tt10 != null) && !tt10.getDestinationConveyerID().equals(getAliasId())) {
			core.logInfo(this, "handle hard deviating completion for pallet "+pallet);
			tt10.setOrderStatus2(2);
			pallet.setTT10(null);
			sendTT10(tt10, pallet);
		}
	}

	/**
	 * Sends a deletion copnfirmation
	 */
	public void handleDeletion(Pallet pallet) {
		// Only announced pallets are reported, so a pallet that never passed announcement,
		// creation or a transport order leaves silently.
		if (pallet.isAnnounced()) {
			TT10 tt10 = pallet.getTT10();
			// Without an attached order, a telegram is built from this place's position and all
			// pallet data, as handleCreation does.
			if (tt10 == null) {
				core.logInfo(this, "handle deletion for pallet "+pallet);
				tt10 = new TT10();
				tt10.setLastSystem(conveyorSystem);
				tt10.setLastUnit(conveyorUnit);
				tt10.setLastPlace(conveyorPlace);
				tt10.setTuBarcode(pallet.getId());
				updateTT10(pallet, tt10, true, true, true, true, true, true, true, true, true, true, true);
			}
			// Both paths end with this status and sendTT10, which again applies the detection
			// flags and forced values.
			tt10.setOrderStatus2(204);
			sendTT10(tt10, pallet);
			// Clearing the flag and the order means a pallet reused later starts again from an
			// unannounced state.
			pallet.setAnnounced(false);
			pallet.setTT10(null);
		}
	}
	
	/**
	 * Sends a creation confirmation
	 */
	public void handleCreation(Pallet pallet) {
		core.logInfo(this, "handle creation for pallet "+pallet);
		// The telegram is filled with every pallet field regardless of the detection flags, and
		// sendTT10 then applies those flags a second time.
		TT10 tt10 = new TT10();
		tt10.setLastSystem(conveyorSystem);
		tt10.setLastUnit(conveyorUnit);
		tt10.setLastPlace(conveyorPlace);
		tt10.setTuBarcode(pallet.getId());
		updateTT10(pallet, tt10, true, true, true, true, true, true, true, true, true, true, true);
		tt10.setOrderStatus2(205);
		sendTT10(tt10, pallet);
		// Marking the pallet announced makes any following announcement point skip it, while
		// keeping the pallet eligible for a deletion telegram.
		pallet.setAnnounced(true);
		pallet.setTT10(null);
	}

	
	/**
	 * Moves the new pallet to that output port, if a transport order is recieved.
	 */
	public void handleTransportOrder(TT10 tt10) {
		core.logInfo(this, "handle transport order: "+tt10);
		// Reads the pallet waiting at this place; the checks below reject the order, in this
		// order, when this is not a source point, when the telegram is not a transport order or
		// when no pallet is present.
		Pallet pallet = (Pallet) getFirstItem();
		// Each rejection writes its own status into the received telegram and sends it back
		// without pallet data through the one-argument sendTT10.
		if (!sourcePoint) {
			core.logError(this, "unable to handle telegram, not a source point: "+tt10);
			tt10.setOrderStatus2(70);
			sendTT10(tt10);
		}
		else if (!tt10.isTransportOrder()) {
			core.logError(this, "unable to handle telegram, unknown order: "+tt10);
			tt10.setOrderStatus2(42);
			sendTT10(tt10);
		}
		else if (pallet == null) {
			core.logError(this, "unable to handle telegram, source position empty: "+tt10);
			tt10.setOrderStatus2(52);
			sendTT10(tt10);
		}
		else {
			// The Update flags choose which telegram fields overwrite the pallet before the order
			// is attached.
			updatePallet(pallet, tt10, idUpdate, typeUpdate, emptyUpdate, stackUpdate, cageUpdate, onewayUpdate, underlayedUpdate, lengthUpdate, widthUpdate, heightUpdate, weightUpdate);
			// The telegram must be attached before triggerOutputs, because nextOutputPort reads
			// its destination to choose the port.
			pallet.setTT10(tt10);
			pallet.setLastInputTime(core.now());
			pallet.setAnnounced(true);
			// Both triggers let the pallet move on now that it has an order, and the last input
			// time is reset to the moment the order arrived.
			triggerEntity();
			triggerOutputs();

			// start deviating completion timeout 
			if (devCompletionPoint) {
				// Same scheduling as startDeviatingCompletionTimeout, but for the pallet that just
				// received its order.
				PalletDeviatingCompletionEvent event = new PalletDeviatingCompletionEvent();
				event.setTime(core.now() + devCompletionTimeOut);
				event.setHandler(this);
				event.setPallet(pallet);
				core.addEvent(event);
			}
		}
	}

	/**
	 * Sends the telegram to the controller (only for telegrams without a pallet storage info)
	 */
	public void sendTT10(TT10 tt10) {
		// Only places with at least one point flag stamp their own system/unit/place as the last
		// position; other places pass the telegram on with the position it already carries.
		if (isMaterialFlowPoint()) {
			tt10.setLastSystem(conveyorSystem);
			tt10.setLastUnit(conveyorUnit);
			tt10.setLastPlace(conveyorPlace);
		}
		// Without a controller the telegram is only logged as an error, and nothing is sent.
		if (controller != null) 
			controller.sendTelegram(tt10, this);
		else core.logError(this, "unable to send telegram, no pallet controller found for conveyerSystem "+conveyorSystem+": "+tt10);
	}

	/**
	 * Applies the forced values and sensor data and sends the TT10 telegram
	 */
	public void sendTT10(TT10 tt10, Pallet pallet) {

		// Needs onReset to have run first, because the forced arrays are read at indexes 0 to 7
		// without a null check, and needs forcedId to be non-null. The forced bits and ID are
		// applied before updateTT10, so an enabled detection flag overwrites them; for example,
		// with idDetection on the pallet's ID replaces forcedId. A forced slot of 2 writes false,
		// 1 writes true and 0 keeps the telegram's bit.
		if (isMaterialFlowPoint()) {
			tt10.setLastSystem(conveyorSystem);
			tt10.setLastUnit(conveyorUnit);
			tt10.setLastPlace(conveyorPlace);
		}

		// force TYP
		for (int i=0; i<8; i++) 
			if (forcedErr1[i] > 0)
				tt10.getTypeInfo()[i] = forcedErr1[i] == 1;


		// force CHK
		for (int i=0; i<8; i++) 
			if (forcedErr2[i] > 0)
				tt10.getConturError()[i] = forcedErr2[i] == 1;

		// forced ID
		if (!forcedId.trim().isEmpty())
			tt10.setTuBarcode(forcedId);

		// update TT10
		updateTT10(pallet, tt10, idDetection, typeDetection, emptyDetection, stackDetection, cageDetection, onewayDetection, underlayedDetection, lengthDetection, widthDetection, heightDetection, weightDetection);

		// send telegram
		if (controller != null) 
			controller.sendTelegram(tt10, this);
		else core.logError(this, "unable to send telegram, no pallet controller found for conveyerSystem "+conveyorSystem+": "+tt10);
	}

	/**
	 * Copies the pallet data to the TT10 telegram
	 */
	public void updateTT10(Pallet pallet, TT10 tt10, boolean _id, boolean _type, boolean _empty, boolean _stack, boolean _cage, boolean _oneway, boolean _underlayed, boolean _length, boolean _width, boolean _height, boolean _weight) {
		// Copies the barcode when _id is set, pallet.isEmpty() into type info index 7 when _empty
		// is set, and isStack() into index 6 when _stack is set; the telegram's type info array is
		// written in place.
		if (_id) tt10.setTuBarcode(pallet.getId());
		if (_empty) tt10.getTypeInfo()[7] = pallet.isEmpty();
		if (_stack) tt10.getTypeInfo()[6] = pallet.isStack();
	}

	/**
	 * Copies the TT10 telegram information to the pallet
	 */
	public void updatePallet(Pallet pallet, TT10 tt10, boolean _id, boolean _type, boolean _empty, boolean _stack, boolean _cage, boolean _oneway, boolean _underlayed, boolean _length, boolean _width, boolean _height, boolean _weight) {
		// The mirror of updateTT10: the same index 7 and index 6 type info bits and the barcode
		// flow from the telegram to the pallet.
		if (_id) pallet.setId(tt10.getTuBarcode());
		if (_empty) pallet.setEmpty(tt10.getTypeInfo()[7]);
		if (_stack) pallet.setStack(tt10.getTypeInfo()[6]);
	}

	/**
	 * Checks the deviating completion and returns if the pallet is held back for further instructions
	 * @return true if pallet is held back, else false is returned
	 */
	public boolean deviatingCompletion() {
		// Returns false when this is not a deviating-completion point, when the place is empty, or
		// when every checked entity is ready for the pallet, including when the strategies yield
		// no entities.
		if (devCompletionPoint) {
			Pallet pallet = (Pallet) getFirstItem();
			if (pallet != null) {
				List<Entity> checks = deviatingCompletionEntities(pallet);
				for (Entity entity : checks) {
					// The first entity that refuses the pallet decides the result; entities after
					// it are not checked.
					if (!entity.readyForInput(this, pallet)) {
						// Each blocked call registers this conveyor with addObserver on the
						// refusing entity, and readyForOutput can call this repeatedly.
						entity.addObserver(this);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the list of entities to check
	 * @return entities whose occupation is checked for the pallet's destination
	 */
	public List<Entity> deviatingCompletionEntities(Pallet pallet) {
		// Collects the entities whose readiness is tested for the pallet; a pallet without an
		// order yields an empty list, which lets deviatingCompletion release it.
		List<Entity> result = new LinkedList<Entity>();
		TT10 tt10 = pallet.getTT10();
		if (tt10 != null) {
			String destination = tt10.getDestinationConveyerID();
			for (PalletDevCompStrategy strategy : devCompStrategies) {
				// A strategy applies when it matches the destination or its destination is the
				// default entry, so default rows apply to every pallet with an order.
				if (strategy.match(destination) || PalletDevCompStrategy.isDefaultEntry(strategy.getDestination())) {
					Entity entity = null;
					// A default occupation check means the pallet's destination entity itself is
					// tested; otherwise the named entity is tested.
					if (PalletDevCompStrategy.isDefaultEntry(strategy.getOccupationCheck()))
						entity = core.getEntityByAliasId(destination);
					else entity = core.getEntityByAliasId(strategy.getOccupationCheck());
					// Aliases that resolve to no entity are dropped, and the same entity can
					// appear twice when several strategies name it.
					if (entity != null)
						result.add(entity);
				}
			}
		}
		return result;
	}


	/**
	 * Returns if a entity is an material flow points
	 * @return true if material flow point
	 */
	public boolean isMaterialFlowPoint() {
		// Any one of these flags makes the place a material flow point, which controls position
		// stamping in sendTT10, the inner frame and ID text in onDraw.
		return sourcePoint || announcementPoint || infoPointInput || infoPointOutput || destinationPointInput || destinationPointOutput || devCompletionPoint || hardDestination;
	}

	/**
	 * Returns true, if a entity is an info point (one value is true)
	 * @return true if info point
	 */
	public boolean isInfoPoint() {
		// True when either info flag is set.
		return infoPointInput || infoPointOutput;
	}

	/**
	 * Returns true, if a entity is an destination tracking point (one value is true)
	 * @return true if destination point
	 */
	public boolean isDestinationPoint() {
		// Destination points are what the reachability searches and the intelligent auto-fill look
		// for.
		return destinationPointInput || destinationPointOutput;
	}

	/**
	 * Returns true if a pallet order is stored for the first pallet
	 * @return true if the first pallet has an order
	 */
	public boolean hasOrder() {
		// Reflects only the first held pallet, which getBackgroundColor uses to pick the
		// occupied-with-order colour.
		Pallet pallet = (Pallet) getFirstItem();
		return (pallet != null) && (pallet.getTT10() != null);
	}
	
	/*
	 * outputs not allowed, if a deviating completion check is deferred
	 */
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// Outputs are blocked only while the pallet stands here undisturbed and no error is set,
		// so a moving pallet, a transfer in progress or an error skips the deviating-completion
		// hold.
		if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer() && deviatingCompletion())
			return false;
		return super.readyForOutput(output, item);
	}
	
	
	/*
	 * external input acceptence
	 */
	@Override
	public boolean readyForExternalInput(Item item) {
		// Accepts an external pallet only when the place is empty and idle, and only Pallet items,
		// which the casts in onInput and onOutput depend on.
		return !hasItem() && !inTransfer() && item instanceof Pallet;
	}
	
	/*
	 * external output acceptence
	 */
	@Override
	public boolean readyForExternalOutput(Item item) {
		// An item can be taken out externally only if it is held here and no transfer is running.
		return hasItem(item) && !inTransfer();
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame) {
		// A new dialog is built on each call.
		return new TT10PalletConveyorRuntimeDialog(frame);
	}

	
	@Override
	public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list) {
		// Adds two auto-fill buttons for routing strategies and one for deviating completion
		// strategies; other keys get none.
		if (key.equals("routingStrategies")) {
			list.add(new ListPropertyEditFunction() {

				@Override
				public String getTitle() {
					return "Auto";
				}

				@Override
				public void action(BasicTable table) {
					table.clear();
					// With at most one output, a single "*" row to port 0 is enough.
					if (getOutputs().size() <= 1) {
						table.addRow("*", "0");
					}
					else {
						// The visited set is shared across all output ports, so a destination
						// reachable through several ports is assigned only to the lowest-numbered
						// port that reaches it first.
						Set<Entity> visited = new HashSet<Entity>();
						visited.add(TT10PalletConveyor.this);
						for (int i=0; i<getOutputs().size(); i++) {
							Entity output = getOutputEntity(i);
							// Each row maps a reachable destination point's alias to the port
							// index as text, for example "3/12/4" to "1".
							Set<Entity> _list = calculateNextReachableCompletionPoints(output, visited);
							for (Entity next : _list) {
								table.addRow(next.getAliasId(), Integer.toString(i));
							}
						}
					}
				}
			});	
			list.add(new ListPropertyEditFunction() {

				@Override
				public String getTitle() {
					return "Auto (intelligent)";
				}

				@Override
				public void action(BasicTable table) {
					table.clear();
					if (getOutputs().size() <= 1) {
						table.addRow("*", "0");
					}
					else {
						// Kept sorted by the TreeSet, which requires the conveyors to be mutually
						// comparable.
						Set<TT10PalletConveyor> destinations = new TreeSet<TT10PalletConveyor>();
						for (Entity _entity : core.getEntities()) {
							if (_entity instanceof TT10PalletConveyor) {
								TT10PalletConveyor destination = (TT10PalletConveyor) _entity;
								if (destination.isDestinationPoint()) {
									destinations.add(destination);
								}
							}
						}
						for (TT10PalletConveyor destination : destinations) {
							// Routes through AbstractConveyor entities only; destinations with an
							// empty route get no row.
							List<Entity> route = CoreUtils.computeRoute(core, TT10PalletConveyor.this, destination, AbstractConveyor.class);
							if (!route.isEmpty()) {
								// The element at index 1 is taken as the next hop after this
								// conveyor, and getOutputPort turns it into the port number
								// written to the table.
								Entity next = route.get(1);
								int port = TT10PalletConveyor.this.getOutputPort(next);
								table.addRow(destination.getAliasId(), Integer.toString(port));
							}
						}
					}
				}
			});	
		}
		else if (key.equals("devCompStrategies")) {
			list.add(new ListPropertyEditFunction() {

				@Override
				public String getTitle() {
					return "Auto";
				}

				@Override
				public void action(BasicTable table) {
					table.clear();
					// Each row pairs a reachable destination point with the entity at the output
					// port that leads to it, so that output entity becomes the occupation check;
					// the shared visited set again gives lower ports priority.
					Set<Entity> visited = new HashSet<Entity>();
					visited.add(TT10PalletConveyor.this);
					for (int i=0; i<getOutputs().size(); i++) {
						Entity output = getOutputEntity(i);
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
		// Priority runs from error, to a pallet with an order, to any held item, to idle.
		if (isError())
			return core.entityErrorColor;
		else if (hasOrder())
			return core.entityOccupiedColor2;
		else if (hasItem())
			return core.entityOccupiedColor1;
		else return getBackgroundColorIdle();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Fills the reusable point arrays with this entity's screen polygon; the later steps
		// overwrite them in place.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// MFP, infopoint, destination point
		if (isMaterialFlowPoint()) {
			// Moves each corner 2 pixels inward to draw an inner frame for material flow points;
			// the signs treat corner 0 as top-left, 1 as top-right, 2 as bottom-right and 3 as
			// bottom-left, and the text below uses the moved corners.
			xpointsi[0] += 2;
			ypointsi[0] += 2;
			xpointsi[1] -= 2;
			ypointsi[1] += 2;
			xpointsi[2] -= 2;
			ypointsi[2] -= 2;
			xpointsi[3] += 2;
			ypointsi[3] -= 2;
			g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		// text
		if (viewport.showDetails(core)) {
			g.setColor(getTextColor());
			if (isMaterialFlowPoint()) {
				// Material flow points show their ID above the alias and desk area; other places
				// show only the alias and desk area, one line higher.
				g.drawString(getId(), xpointsi[0]+4, ypointsi[0]+14);
				g.drawString(getAliasId(), xpointsi[0]+4, ypointsi[0]+28);
				g.drawString(Integer.toString(deskArea), xpointsi[0]+4, ypointsi[0]+42);
			}
			else {
				g.drawString(getAliasId(), xpointsi[0]+4, ypointsi[0]+14);
				g.drawString(Integer.toString(deskArea), xpointsi[0]+4, ypointsi[0]+28);
			}

			// icons
			String flags = "";
			// Builds a short flag label, for example a source and destination point gives "S/D/",
			// which the trim below shortens to "S/D".
			flags += isSourcePoint() ? "S/" : "";
			flags += isAnnouncementPoint() ? "A/" : "";
			flags += isDestinationPoint() ? "D/" : "";
			flags += isInfoPoint() ? "I/" : "";
			flags += isDevCompletionPoint() || isHardDestination() ? "X/" : "";
			// Removes only the trailing slash, and an empty label is drawn as an empty string.
			if (!flags.isEmpty())
				flags = flags.substring(0, flags.length()-1);
			g.drawString(flags, xpointsi[3]+4, ypointsi[3]-5);
		}			
	}

	@Override
	public String getToolTip() {
		// Appends the controller found at the last reset, or "null" when none was found.
		return super.getToolTip()+"<br>controller="+getController();
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		// Runs the inherited checks first and then adds controller, port, strategy, source point
		// and numbering checks; controller is from the last onReset.
		super.onValidate(results);

		// check controller
		if (controller == null)
			results.add(new ValidationMessage(this, "controller", "no pallet controller found for conveyorSystem "+conveyorSystem, ValidationMessage.Severity.HIGH));

		// check inputs/outputs
		if (getInputs().isEmpty() && getOutputs().isEmpty())
			results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports", ValidationMessage.Severity.MEDIUM));

		// check output ports
		for (int i=0; i<outputs.size(); i++) {
			// Each output leading to a conveyor needs at least one routing strategy naming that
			// port, otherwise pallets cannot be routed there.
			if (getOutputEntity(i) instanceof AbstractConveyor) {
				boolean found = false;
				for (PalletRoutingStrategy strategy : getRoutingStrategies()) {
					if (strategy.getPort() == i) {
						found = true;
						break;
					}
				}
				if (!found) {
					results.add(new ValidationMessage(this, "routing", "missing routing strategy for output conveyor at port "+i, ValidationMessage.Severity.HIGH));
				}
			}
		}

		// check routing strategies
		Set<String> set = new HashSet<String>();
		// Destinations without a wildcard must resolve to an entity, and a destination string
		// listed again is reported once per repetition.
		for (PalletRoutingStrategy strategy : getRoutingStrategies()) {
			String destination = strategy.getDestination();
			boolean wildcard = RoutingUtils.containsWildcard(destination);

			if (!wildcard && (core.getEntityByAliasId(destination) == null))
				results.add(new ValidationMessage(this, "routing", "routing stratgey does not match to an entity ("+destination+")", ValidationMessage.Severity.HIGH));

			// Port numbers above zero must name an existing output.
			if (strategy.getPort() > 0) {
				if (!outputPortExists(strategy.getPort()))
					results.add(new ValidationMessage(this, "routing", "output port invalid ("+strategy.getPort()+")", ValidationMessage.Severity.HIGH));
			}	

			if (set.contains(destination)) {
				results.add(new ValidationMessage(this, "routing", "routing strategy is ambiguous ("+strategy.getDestination()+")", ValidationMessage.Severity.MEDIUM));
			}
			set.add(destination);
		}

		// check source point
		if (isSourcePoint()) {
			// Also reported when a source point reports completion on output.
			if (getDefaultOutputPort() != -1)
				results.add(new ValidationMessage(this, "materialFlow", "entity is a source point, but declares a default output port", ValidationMessage.Severity.MEDIUM));	
			if (isDestinationPointOutput())
				results.add(new ValidationMessage(this, "materialFlow", "entity is a source point, but a destination point at output", ValidationMessage.Severity.MEDIUM));	
		}

		// check deviating completion points
		if (isDevCompletionPoint() && (getDevCompStrategies().size() == 0))
			results.add(new ValidationMessage(this, "deviatingCompletion", "entity is a deviating completion point, but has no deviating completion strategies", ValidationMessage.Severity.MEDIUM));	

		// check deviating completions source point
		for (PalletDevCompStrategy strategy : getDevCompStrategies()) {
			String destination = strategy.getDestination();
			String occuppied = strategy.getOccupationCheck();

			// Default entries are exempt; any other destination or occupation check alias must
			// resolve to an entity.
			if (!PalletDevCompStrategy.isDefaultEntry(destination) && (core.getEntityByAliasId(destination) == null))
				results.add(new ValidationMessage(this, "deviatingCompletion", "deviating completion stratgey does not match to an entity ("+destination+")", ValidationMessage.Severity.HIGH));

			if (!PalletDevCompStrategy.isDefaultEntry(occuppied) && (core.getEntityByAliasId(occuppied) == null))
				results.add(new ValidationMessage(this, "deviatingCompletion", "deviating completion stratgey does not match to an entity ("+occuppied+")", ValidationMessage.Severity.HIGH));
		}
		
		// check duplicates
		if (getConveyorSystem() <= 0)
			return;
		// Skipped when the system number is zero or below; otherwise only other TT10 conveyors
		// with a unit number above zero count, and the first clash adds one message and ends
		// validation.
		for (Entity entity : core.getEntities()) {
			if ((entity instanceof TT10PalletConveyor) && (entity != this)) {
				TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
				if (getAliasId().equals(conveyor.getAliasId()) && (conveyor.getConveyorUnit() > 0)) {
					results.add(new ValidationMessage(this, "numbers", "system, unit and place number combination is not unique.", ValidationMessage.Severity.MEDIUM));
					return;
				}
			}
		}
	}

	/**
	 * Calculates a set of entities which follow the current point and are destination points
	 * @param start start point
	 * @param visited already visited entities
	 * @return set of entities
	 */
	public static Set<Entity> calculateNextReachableCompletionPoints(Entity start, Set<Entity> visited) {
		// The TreeSet needs comparable entities; the caller's visited set is updated in place,
		// which is what the shared set in the auto-fill buttons relies on.
		Set<Entity> results = new TreeSet<Entity>();
		Queue<Entity> tovisit = new LinkedList<Entity>();
		tovisit.add(start);

		while (!tovisit.isEmpty()) {
			// Entities are marked visited when taken from the queue rather than when queued, so
			// one entity can be queued twice; the result set removes duplicates.
			start = tovisit.poll();

			// The start entity is included, so a start that is itself a destination point is
			// returned on its own.
			visited.add(start);

			if (start instanceof TT10PalletConveyor)
				if (((TT10PalletConveyor) start).isDestinationPoint()) {
					results.add(start);
					// The search stops at a destination point and does not look past it, so only
					// the nearest destination points on each path are found.
					continue;
				}
			
			// Follows output links only, breadth first.
			for (Entity next : start.getOutputs()) { 
				if (!visited.contains(next)) {
					tovisit.add(next);
				}
			}
		}

		return results;
	}

	/**
	 * Calculates a set of entities which follow the current point and are destination points, following all paths
	 * except through EMS waypoints and SRMs
	 * @param start start point
	 * @param exclusion entity that is treated as already visited
	 * @return set of entities
	 */
	public static Set<Entity> calculateAllReachableCompletionPoints(Entity start, Entity exclusion) {
		Set<Entity> results = new TreeSet<Entity>();
		// The excluded entity is seeded as visited, so paths through it are never followed.
		Set<Entity> visited = new TreeSet<Entity>();
		visited.add(exclusion);
		Queue<Entity> tovisit = new LinkedList<Entity>();
		tovisit.add(start);

		while (!tovisit.isEmpty()) {
			start = tovisit.poll();

			visited.add(start);

			// Unlike calculateNextReachableCompletionPoints, a destination point is recorded and
			// the search continues past it.
			if (start instanceof TT10PalletConveyor)
				if (((TT10PalletConveyor) start).isDestinationPoint()) {
					results.add(start);
				}

			for (Entity next : start.getOutputs()) { 
				// EMS waypoints and SRMs are never queued, so paths end before them; a start of
				// either type is still expanded.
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
		// Stores the given list itself, without copying, and the next onPropertiesChanged replaces
		// it with the editor's list.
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
		// Changes the alias at once, but the controller is only looked up again by the next
		// onReset.
		this.conveyorSystem = conveyorSystem;
	}

	public int getConveyorUnit() {
		return conveyorUnit;
	}

	public void setConveyorUnit(int conveyorUnit) {
		// Part of the alias, and onValidate's duplicate check counts other conveyors only when
		// their unit is above zero.
		this.conveyorUnit = conveyorUnit;
	}

	public int getConveyorPlace() {
		return conveyorPlace;
	}

	public void setConveyorPlace(int conveyorPlace) {
		// Part of the alias used to match telegram destinations.
		this.conveyorPlace = conveyorPlace;
	}

	public int getDeskArea() {
		return deskArea;
	}

	public void setDeskArea(int deskArea) {
		this.deskArea = deskArea;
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
		// Takes effect for events scheduled after the call; events already scheduled keep their
		// time.
		this.devCompletionTimeOut = devCompletionTimeOut;
	}

	public TT10PalletController getController() {
		return controller;
	}

	public void setController(TT10PalletController controller) {
		// The next onReset overwrites this with the controller found for conveyorSystem.
		this.controller = controller;
	}

	public int[] getForcedAck1() {
		// Returns the live array, which onReset replaces with a new one.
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
		// The array needs at least 8 slots, because sendTT10 reads indexes 0 to 7.
		this.forcedErr1 = forcedErr1;
	}

	public int[] getForcedErr2() {
		return forcedErr2;
	}

	public void setForcedErr2(int[] forcedErr2) {
		// Same slot meanings as forcedErr1, applied to the contour error bits.
		this.forcedErr2 = forcedErr2;
	}

	public String getForcedId() {
		return forcedId;
	}

	public void setForcedId(String forcedId) {
		// Must not be null, because sendTT10 trims it; a blank value leaves the telegram's barcode
		// unchanged.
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
		// Zero is replaced with the default on the next onLoad.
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
		// onReset sets this back to false, so it has to be switched on again after each reset.
		this.deleteNotifictaion = deleteNotifictaion;
	}

	public boolean isCreateNotifictaion() {
		return createNotifictaion;
	}

	public void setCreateNotifictaion(boolean createNotifictaion) {
		this.createNotifictaion = createNotifictaion;
	}

}

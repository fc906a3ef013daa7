/*
 * Simulates one bin conveyor place that reports bin movements to a TT10BinController as TT10
 * telegrams and carries out the transport orders that controller sends back. Boolean point flags
 * decide which handlers run when a bin enters (onInput) or leaves (onOutput). handleTransportOrder
 * attaches an order to the waiting bin, and nextOutputPort then matches that order's destination
 * against routingStrategies. Deviating completion is either scheduled as a timed event or blocks
 * output while the occupation entities chosen by devCompStrategies are not ready. onReset must run
 * before any telegram is sent, because it finds the controller and allocates the forced-behaviour
 * arrays that sendTT10 reads.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.TT10BinConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.BinDeviatingCompletionEvent;
import com.dalmelix.simulation.items.Bin;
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
 * Also acts as the handler of the BinDeviatingCompletionEvent objects it schedules on itself,
 * which call back into onDeviatingCompletion with the bin the event was made for.
 */
public class TT10BinConveyor extends AbstractConveyor implements IDeviatingCompletionHandler
{
	private static final long serialVersionUID = 1L;
	
	// *** TT10 Properties ***
	protected int conveyorSystem;
	/**
	 * Together with conveyorSystem and conveyorPlace this forms the alias id "system/unit/place",
	 * for example 3/12/4. Telegram destinations are compared with that alias, and validation
	 * requires it to be unique among these conveyors when the system number is above zero.
	 */
	protected int conveyorUnit;
	protected int conveyorPlace;
	/**
	 * Only shown on the drawing and exposed as a property; no telegram logic reads it.
	 */
	protected int deskArea;
	/**
	 * Only a source point accepts transport orders; otherwise handleTransportOrder answers with
	 * status 70.
	 */
	protected boolean sourcePoint;
	protected boolean announcementPoint;
	protected boolean infoPointInput;
	protected boolean infoPointOutput;
	protected boolean destinationPointInput;
	protected boolean destinationPointOutput;
	/**
	 * Marks the place where deviating completion is checked: by a timed event scheduled on input
	 * or order receipt, and by readyForOutput holding the bin while an occupation check fails.
	 */
	protected boolean devCompletionPoint;
	/**
	 * Added to core.now() when the deviating completion event is scheduled, so it is in the
	 * simulation's time units.
	 */
	protected int devCompletionTimeOut;
	/**
	 * When set, a bin arriving with an order for some other alias is completed here with status 2.
	 */
	protected boolean hardDestination;
	/**
	 * Checked in list order by nextOutputPort; the first strategy whose pattern matches the
	 * destination decides the port, so more specific patterns must precede a "*" entry.
	 */
	protected List<BinRoutingStrategy> routingStrategies;
	/**
	 * Each entry pairs a destination pattern with an occupation check alias;
	 * deviatingCompletionEntities turns these into the entities whose readiness is tested.
	 */
	protected List<BinDevCompStrategy> devCompStrategies;
	/**
	 * The detection flags choose which bin attributes sendTT10 writes into outgoing telegrams
	 * through updateTT10.
	 */
	protected boolean idDetection;
	protected boolean typeDetection;
	protected boolean emptyDetection;
	protected boolean stackDetection;
	protected boolean lengthDetection;
	protected boolean widthDetection;
	protected boolean heightDetection;
	protected boolean weightDetection;
	/**
	 * The update flags choose which telegram attributes handleTransportOrder copies onto the bin
	 * through updateBin.
	 */
	protected boolean idUpdate;
	protected boolean typeUpdate;
	protected boolean emptyUpdate;
	protected boolean stackUpdate;
	protected boolean lengthUpdate;
	protected boolean widthUpdate;
	protected boolean heightUpdate;
	protected boolean weightUpdate;
	/**
	 * Default bin attributes grouped under "Defaults" in the editor; nothing in this class reads
	 * them when building or routing bins.
	 */
	protected String binId;
	protected int binType;
	protected double binSizex;
	protected double binSizey;
	protected double binSizez;
	protected boolean binEmpty;
	protected boolean binStack;
	protected int binWidth;
	protected int binLength;
	protected int binHeight;
	protected int binWeight;
	protected double binRotation;
	
	/**
	 * Not serialized; looked up again on every onReset by matching conveyorSystem, and stays null
	 * if no controller matches.
	 */
	protected transient TT10BinController controller;
	
	// *** Used to force behaviors in the simulation ***
	protected transient int[] forcedAck1;
	protected transient int[] forcedAck2;
	/**
	 * Per-index overrides for the telegram's type info bits: 0 leaves the bit alone, 1 forces it
	 * true and any other positive value forces it false. For example {0, 1, 2, 0, 0, 0, 0, 0} sets
	 * bit 1 true and bit 2 false.
	 */
	protected transient int[] forcedErr1;
	/**
	 * Same scheme as forcedErr1, applied to the telegram's contour error bits.
	 */
	protected transient int[] forcedErr2;
	/**
	 * A non-blank value replaces the barcode in sendTT10. This happens before updateTT10, so when
	 * idDetection is on the bin's own id overwrites it again.
	 */
	protected transient String forcedId;
	/**
	 * When set, a bin leaving with no output entity triggers handleDeletion.
	 */
	protected transient boolean deleteNotifictaion;
	/**
	 * When set, a bin entering with no input entity triggers handleCreation.
	 */
	protected transient boolean createNotifictaion;
	
	/**
	 * A new conveyor starts as a plain conveyor with no material flow roles and a single catch-all
	 * route.
	 */
	public TT10BinConveyor()
	{
		super();
		sizex = 0.8;
		sizey = 0.8;
		sizez = 1.0;
		routingStrategies = new ArrayList<BinRoutingStrategy>();
		// The "*" entry sends every destination to port 0, so a one-output conveyor routes without
		// further setup.
		routingStrategies.add(new BinRoutingStrategy("*", 0));
		devCompStrategies = new ArrayList<BinDevCompStrategy>();
		transferSpeed = 0.6;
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
		// Default of 5000 time units before a scheduled deviating completion is evaluated.
		devCompletionTimeOut = 5000;
		hardDestination = false;
		idDetection = false;
		typeDetection = false;
		emptyDetection = false;
		stackDetection = false;
		lengthDetection = false;
		widthDetection = false;
		heightDetection = false;
		weightDetection = false;
		idUpdate = true;
		typeUpdate = true;
		emptyUpdate = true;
		stackUpdate = true;
		lengthUpdate = true;
		widthUpdate = true;
		heightUpdate = true;
		weightUpdate = true;
		binId = "Bin";
		binType = 101;
		binSizex = 0.6;
		binSizey = 0.4;
		binSizez = 0.2;
		binEmpty = false;
		binStack = false;
		binWidth = 0;
		binLength = 0;
		binHeight = 0;
		binWeight = 0;
		binRotation = 0.0;
	}
	
	@Override
	public Object clone()
	{
		try
		{
			// super.clone copies field references, so both strategy lists are rebuilt to let the
			// copy's list be edited without changing this conveyor's list. The strategy objects
			// inside are still shared between the two.
			TT10BinConveyor entity = (TT10BinConveyor)super.clone();
			entity.routingStrategies = new ArrayList<BinRoutingStrategy>(routingStrategies);
			entity.devCompStrategies = new ArrayList<BinDevCompStrategy>(devCompStrategies);
			return entity;
		}
		catch (Exception e)
		{
			// Any failure is logged and null is returned instead of a copy.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public String getCategory()
	{
		return "Bin";
	}
	
	@Override
	public void onAttributesChanged()
	{
		// Publishes each field to the editor's property table; the keys and types here must match
		// those read back in onPropertiesChanged, or edits are lost or fail on read.
		super.onAttributesChanged();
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
		setBooleanProperty("lengthDetection", lengthDetection, "Sensors");
		setBooleanProperty("widthDetection", widthDetection, "Sensors");
		setBooleanProperty("heightDetection", heightDetection, "Sensors");
		setBooleanProperty("weightDetection", weightDetection, "Sensors");
		setBooleanProperty("idUpdate", idUpdate, "Sensors");
		setBooleanProperty("typeUpdate", typeUpdate, "Sensors");
		setBooleanProperty("emptyUpdate", emptyUpdate, "Sensors");
		setBooleanProperty("stackUpdate", stackUpdate, "Sensors");
		setBooleanProperty("lengthUpdate", lengthUpdate, "Sensors");
		setBooleanProperty("widthUpdate", widthUpdate, "Sensors");
		setBooleanProperty("heightUpdate", heightUpdate, "Sensors");
		setBooleanProperty("weightUpdate", weightUpdate, "Sensors");
		setStringProperty("binId", binId, "Defaults");
		setIntegerProperty("binType", binType, "Defaults");
		setDoubleProperty("binSizex", binSizex, 0.1, "Defaults");
		setDoubleProperty("binSizey", binSizey, 0.1, "Defaults");
		setDoubleProperty("binSizez", binSizez, 0.1, "Defaults");
		setBooleanProperty("binEmpty", binEmpty, "Defaults");
		setBooleanProperty("binStack", binStack, "Defaults");
		setIntegerProperty("binLength", binLength, "Defaults");
		setIntegerProperty("binWidth", binWidth, "Defaults");
		setIntegerProperty("binHeight", binHeight, "Defaults");
		setIntegerProperty("binWeight", binWeight, "Defaults");
		setDoubleProperty("binRotation", binRotation, "Defaults");
		// Strategy lists are edited as tables of plain objects; addListPropertyEditFunctions adds
		// the "Auto" fillers to these tables.
		setListProperty("routingStrategies", routingStrategies, "Material Flow Point", createPojoListProperty(BinRoutingStrategy.class));
		setListProperty("devCompStrategies", devCompStrategies, "Material Flow Point", createPojoListProperty(BinDevCompStrategy.class));
	}
	
	@Override
	public void onPropertiesChanged()
	{
		// Reads every edited value back into the fields, replacing the strategy lists with the
		// lists returned by the property table.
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
		lengthDetection = getBooleanProperty("lengthDetection");
		widthDetection = getBooleanProperty("widthDetection");
		heightDetection = getBooleanProperty("heightDetection");
		weightDetection = getBooleanProperty("weightDetection");
		idUpdate = getBooleanProperty("idUpdate");
		typeUpdate = getBooleanProperty("typeUpdate");
		emptyUpdate = getBooleanProperty("emptyUpdate");
		stackUpdate = getBooleanProperty("stackUpdate");
		lengthUpdate = getBooleanProperty("lengthUpdate");
		widthUpdate = getBooleanProperty("widthUpdate");
		heightUpdate = getBooleanProperty("heightUpdate");
		weightUpdate = getBooleanProperty("weightUpdate");
		binId = getStringProperty("binId");
		binType = getIntegerProperty("binType");
		binSizex = getDoubleProperty("binSizex");
		binSizey = getDoubleProperty("binSizey");
		binSizez = getDoubleProperty("binSizez");
		binEmpty = getBooleanProperty("binEmpty");
		binStack = getBooleanProperty("binStack");
		binWidth = getIntegerProperty("binWidth");
		binLength = getIntegerProperty("binLength");
		binHeight = getIntegerProperty("binHeight");
		binWeight = getIntegerProperty("binWeight");
		binRotation = getDoubleProperty("binRotation");
		routingStrategies = getListProperty("routingStrategies", BinRoutingStrategy.class);
		devCompStrategies = getListProperty("devCompStrategies", BinDevCompStrategy.class);
		// The base class is notified last, so its reaction to the change already sees the new
		// field values.
		super.onPropertiesChanged();		
	}
	
	@Override
	public String getAliasId()
	{
		// Joins the three numbers with slashes; system 3, unit 12 and place 4 give "3/12/4".
		return conveyorSystem + "/" + conveyorUnit + "/" + conveyorPlace;
	}
	
	@Override
	public void onLoad()
	{
		super.onLoad();
		
		// forcedId is transient, so it is null after deserialization; setting it to "" keeps the
		// trim() call in sendTT10 from failing before the first reset.
		if (forcedId == null)
			forcedId = "";
		
		// ** fill in a missing bin size
		if (binSizex == 0.0)
			binSizex = 1.2;
		
		// ** fill in a missing bin size
		if (binSizey == 0.0)
			binSizey = 0.8;
		
		// ** fill in a missing bin size
		if (binSizez == 0.0)
			binSizez = 1.0;
	}
	
	@Override
	public void onReset()
	{
		super.onReset();
		// Eight slots match the eight-step loops in sendTT10; a fresh array is all zeros, meaning
		// nothing is forced.
		forcedAck1 = new int[8];
		forcedAck2 = new int[8];
		forcedErr1 = new int[8];
		forcedErr2 = new int[8];
		forcedId = "";
		deleteNotifictaion = false;
		createNotifictaion = false;
		// Picks the first TT10BinController in entity order whose conveyorSystem equals this
		// one's. If none matches, the field stays null, sends only log an error, and onValidate
		// reports it.
		controller = null;
		for (Entity entity : core.getEntities())
		{
			if (!(entity instanceof TT10BinController))
				continue;
			TT10BinController binController = (TT10BinController)entity;
			if (binController.getConveyorSystem() == conveyorSystem)
			{
				controller = binController;
				break;
			}
		}
	}
	
	@Override
	public void onInput(Entity input, Item item)
	{
		// Handlers run in a fixed order that matters. With createNotifictaion and
		// announcementPoint both set, a newly created bin first gets a 205 telegram and is marked
		// announced, so handleAnnouncement then does nothing. Likewise handleCompletion clears the
		// order, so handleHardDeviatingCopmpletion then finds no TT10.
		super.onInput(input, item);
		Bin bin = (Bin)item;
		
		if (createNotifictaion)
		{
			// A null input entity means the bin appeared on this conveyor instead of being handed
			// over by a neighbour.
			if (input == null)
				handleCreation(bin);
		}
		
		if (announcementPoint)
			handleAnnouncement(bin);
		if (infoPointInput)
			handleInfo(bin);
		if (destinationPointInput)
			handleCompletion(bin);
		if (devCompletionPoint)
			startDeviatingCompletionTimeout();
		if (hardDestination)
			handleHardDeviatingCopmpletion(bin);
	}
	
	/**
	 * Schedules one event for the first item held, not necessarily the bin that just arrived, and
	 * only when that bin carries an order. The event later calls onDeviatingCompletion.
	 */
	public void startDeviatingCompletionTimeout()
	{
		Bin bin = (Bin)getFirstItem();
		if (bin != null && bin.getTT10() != null)
		{
			BinDeviatingCompletionEvent event = new BinDeviatingCompletionEvent();
			event.setTime(core.now() + devCompletionTimeOut);
			event.setHandler(this);
			event.setBin(bin);
			core.addEvent(event);
		}
	}
	
	@Override
	public void onOutput(Entity output, Item item)
	{
		// After the base class has handled the departure, the leaving bin is reported according to
		// the output point flags.
		super.onOutput(output, item);
		Bin bin = (Bin)item;
		
		if (deleteNotifictaion)
		{
			// A null output entity means the bin is removed from the model here. handleDeletion
			// clears the order, so the info and completion handlers after it find no TT10 for that
			// bin.
			if (output == null)
				handleDeletion(bin);
		}
		
		if (infoPointOutput)
			handleInfo(bin);
		if (destinationPointOutput)
			handleCompletion(bin);
	}
	
	@Override
	public void onDeviatingCompletion(Item item)
	{
		// The scheduled event only acts if the bin is still held here, has stopped, and at least
		// one occupation check entity is not ready. Otherwise the event passes without effect.
		Bin bin = (Bin)item;
		if (hasItem(bin) && !bin.isMoving() && deviatingCompletion())
			handleDeviatingCompletion(bin);
	}
	
	@Override
	public int nextOutputPort(Item item)
	{
		Bin bin = (Bin)item;
		if (bin != null)
		{
			TT10 tt10 = bin.getTT10();
			if (tt10 != null)
			{
				String destination = tt10.getDestinationConveyerID();
				for (BinRoutingStrategy strategy : routingStrategies)
				{
					if (strategy.match(destination))
					{
						// A matching strategy whose port is not a valid output index logs an error
						// and gives -1 instead of trying later strategies.
						if (strategy.getPort() >=0 && strategy.getPort() < outputs.size())
							return strategy.getPort();
						core.logError(this, "invalid output (" + strategy.getPort() + ") port for bin " + bin);
						return -1;
					}
				}
				// No strategy matched, so the bin is not routed; -1 is returned after logging.
				core.logError(this, "unable to find a valid output port for bin " + bin + " with destination to " + destination);
				return -1;
			}
			// Bins without an order use defaultOutputPort.
			return defaultOutputPort;
		}
		return -1;
	}
	
	public void handleAnnouncement(Bin bin)
	{
		// Runs once per bin: after the bin is marked announced, later passes skip it. Any order
		// the bin held is dropped, and a new telegram with this system as producer and status 11
		// is sent. sendTT10 then adds the detected attributes.
		if (!bin.isAnnounced())
		{
			core.logInfo(this, "handle announcement for bin " + bin);
			
			TT10 tt10 = new TT10();
			tt10.setProducerID(conveyorSystem);
			tt10.setOrderStatus2(11);
			bin.setAnnounced(true);
			bin.setTT10(null);
			sendTT10(tt10, bin);
		}
	}
	
	public void handleInfo(Bin bin)
	{
		TT10 tt10 = bin.getTT10();
		if (tt10 != null)
		{
			core.logInfo(this, "handle info for bin " + bin);
			// Changes the status of the bin's own TT10 object in place, so the bin keeps its
			// order, now with status 21.
			tt10.setOrderStatus2(21);
			sendTT10(tt10, bin);
		}
	}
	
	public void handleCompletion(Bin bin)
	{
		TT10 tt10 = bin.getTT10();
		if (tt10 != null)
		{
			// Completes only when the order's destination equals this conveyor's alias. The bin's
			// order is removed and the telegram is sent with status 1.
			if (tt10.getDestinationConveyerID().equals(getAliasId()))
			{
				core.logInfo(this, "handle completion for bin " + bin);
				tt10.setOrderStatus2(1);
				bin.setTT10(null);
				sendTT10(tt10, bin);
			}
		}
	}
	
	public void handleDeviatingCompletion(Bin bin)
	{
		// Unlike handleCompletion, there is no destination check: any bin still carrying an order
		// is completed here with status 2 and loses the order.
		TT10 tt10 = bin.getTT10();
		if (tt10 != null)
		{
			core.logInfo(this, "handle deviating completion for bin " + bin);
			tt10.setOrderStatus2(2);
			bin.setTT10(null);
			sendTT10(tt10, bin);
		}
	}
	
	public void handleHardDeviatingCopmpletion(Bin bin)
	{
		TT10 tt10 = bin.getTT10();
		if (tt10 != null)
		{
			// Acts only when the destination differs from this alias; a bin at its real
			// destination is left to handleCompletion.
			if (!tt10.getDestinationConveyerID().equals(getAliasId()))
			{		
				core.logInfo(this, "handle hard deviating completion for bin " + bin);
				tt10.setOrderStatus2(2);
				bin.setTT10(null);
				sendTT10(tt10, bin);
			}
		}
	}
	
	public void handleDeletion(Bin bin)
	{
		// Only announced bins are reported. A bin without an order gets a new telegram stamped
		// with this location and every bin attribute; an existing order is reused. Either way the
		// status is 204, and afterwards the bin is no longer announced and has no order.
		if (bin.isAnnounced())
		{
			TT10 tt10 = bin.getTT10();
			if (tt10 == null)
			{
				core.logInfo(this, "handle deletion for bin " + bin);
				tt10 = new TT10();
				tt10.setLastSystem(conveyorSystem);
				tt10.setLastUnit(conveyorUnit);
				tt10.setLastPlace(conveyorPlace);
				tt10.setTuBarcode(bin.getId());
				updateTT10(bin, tt10, true, true, true, true, true, true, true, true);
			}
			tt10.setOrderStatus2(204);
			sendTT10(tt10, bin);
			bin.setAnnounced(false);
			bin.setTT10(null);
		}
	}
	
	/**
	 * Always reports, with no announcement check: builds a new telegram with this location and
	 * every bin attribute and sends status 205. The bin is then announced but has no order, so a
	 * later handleAnnouncement skips it.
	 */
	public void handleCreation(Bin bin)
	{
		core.logInfo(this, "handle creation for bin " + bin);
		TT10 tt10 = new TT10();
		tt10.setLastSystem(conveyorSystem);
		tt10.setLastUnit(conveyorUnit);
		tt10.setLastPlace(conveyorPlace);
		tt10.setTuBarcode(bin.getId());
		updateTT10(bin, tt10, true, true, true, true, true, true, true, true);
		tt10.setOrderStatus2(205);
		sendTT10(tt10, bin);
		bin.setAnnounced(true);
		bin.setTT10(null);
	}
	
	/**
	 * Checks run in order: not a source point gives status 70, an order of the wrong kind gives
	 * 42, and an empty place gives 52. Rejections are sent back through the one-argument sendTT10,
	 * so no bin attributes or forced values are applied to them.
	 */
	public void handleTransportOrder(TT10 tt10)
	{
		core.logInfo(this, "handle transport order: " + tt10);
		Bin bin = (Bin)getFirstItem();
		
		if (!sourcePoint)
		{
			core.logError(this, "unable to handle telegram, not a source point: " + tt10);
			tt10.setOrderStatus2(70);
			sendTT10(tt10);
		}
		else if (!tt10.isTransportOrder())
		{
			core.logError(this, "unable to handle telegram, unknown order: " + tt10);
			tt10.setOrderStatus2(42);
			sendTT10(tt10);
		}
		else if (bin == null)
		{
			core.logError(this, "unable to handle telegram, source position empty: " + tt10);
			tt10.setOrderStatus2(52);
			sendTT10(tt10);
		}
		else
		{
			// Copies the order's attributes onto the bin as far as the update flags allow, then
			// attaches the order, restarts the bin's input time and marks it announced.
			updateBin(bin, tt10, idUpdate, typeUpdate, emptyUpdate, stackUpdate, lengthUpdate, widthUpdate, heightUpdate, weightUpdate);
			bin.setTT10(tt10);
			bin.setLastInputTime(core.now());
			bin.setAnnounced(true);
			// Triggering the entity and its outputs makes the simulation reconsider moving the bin
			// now that nextOutputPort can route it.
			triggerEntity();
			triggerOutputs();
			if (devCompletionPoint)
			{
				// Same scheduling as startDeviatingCompletionTimeout, made for the bin that just
				// received the order.
				BinDeviatingCompletionEvent event = new BinDeviatingCompletionEvent();
				event.setTime(core.now() + devCompletionTimeOut);
				event.setHandler(this);
				event.setBin(bin);
				core.addEvent(event);
			}
		}
	}
	
	/**
	 * Stamps this place as the telegram's last location only if any material flow flag is set,
	 * then hands the telegram to the controller.
	 */
	public void sendTT10(TT10 tt10)
	{
		if (isMaterialFlowPoint())
		{
			tt10.setLastSystem(conveyorSystem);
			tt10.setLastUnit(conveyorUnit);
			tt10.setLastPlace(conveyorPlace);
		}
		if (controller != null)
		{
			controller.sendTelegram(tt10, this);
		}
		else
		{
			core.logError(this, "unable to send telegram, no bin controller found for conveyerSystem " + conveyorSystem + ": " + tt10);
		}
	}
	
	/**
	 * Requires onReset to have allocated the forced arrays. The order is: stamp the location,
	 * apply forced bits, apply the forced id, and finally write the detected bin attributes, so
	 * detection wins over the forced id.
	 */
	public void sendTT10(TT10 tt10, Bin bin)
	{
		if (isMaterialFlowPoint())
		{
			tt10.setLastSystem(conveyorSystem);
			tt10.setLastUnit(conveyorUnit);
			tt10.setLastPlace(conveyorPlace);
		}
		for (int i = 0; i < 8; i++)
		{
			if (forcedErr1[i] > 0)
				tt10.getTypeInfo()[i] = forcedErr1[i] == 1 ? true : false;
		}
		for (int i = 0; i < 8; i++)
		{
			if (forcedErr2[i] > 0)
				tt10.getConturError()[i] = forcedErr2[i] == 1 ? true : false;
		}
		if (!forcedId.trim().isEmpty())
			tt10.setTuBarcode(forcedId);
		updateTT10(bin, tt10, idDetection, typeDetection, emptyDetection, stackDetection, lengthDetection, widthDetection, heightDetection, weightDetection);
		if (controller != null)
		{
			controller.sendTelegram(tt10, this);
		}
		else
		{
			core.logError(this, "unable to send telegram, no bin controller found for conveyerSystem " + conveyorSystem + ": " + tt10);
		}
	}
	
	/**
	 * Writes the bin's id as barcode, its empty state into type info bit 7 and its stack state
	 * into bit 6, each only when its flag is true.
	 */
	public void updateTT10(Bin bin, TT10 tt10, boolean _id, boolean _type, boolean _empty, boolean _stack, boolean _length, boolean _width, boolean _height, boolean _weight)
	{
		if (_id)
			tt10.setTuBarcode(bin.getId());
		if (_empty)
			tt10.getTypeInfo()[7] = bin.isEmpty();
		if (_stack)
			tt10.getTypeInfo()[6] = bin.isStack();
	}
	
	/**
	 * Reverse of updateTT10: reads the barcode and type info bits 7 and 6 back onto the bin under
	 * the same flags.
	 */
	public void updateBin(Bin bin, TT10 tt10, boolean _id, boolean _type, boolean _empty, boolean _stack, boolean _length, boolean _width, boolean _height, boolean _weight)
	{
		if (_id)
			bin.setId(tt10.getTuBarcode());
		if (_empty)
			bin.setEmpty(tt10.getTypeInfo()[7]);
		if (_stack)
			bin.setStack(tt10.getTypeInfo()[6]);
	}
	
	/**
	 * Returns true at the first occupation check entity that is not ready for this bin. It also
	 * registers this conveyor as that entity's observer so the conveyor is notified to check
	 * again. Returns false for non-deviating points, an empty place, or when every check entity is
	 * ready.
	 */
	public boolean deviatingCompletion()
	{
		if (devCompletionPoint)
		{
			Bin bin = (Bin)getFirstItem();
			if (bin != null)
			{
				List<Entity> checks = deviatingCompletionEntities(bin);
				for (Entity entity : checks)
				{
					if (!entity.readyForInput(this, bin))
					{
						entity.addObserver(this);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * A strategy applies when it matches the order's destination or has the default destination
	 * entry. Its check entity is the destination itself when the occupation check is the default
	 * entry, otherwise the named alias. Aliases that resolve to no entity are skipped, and an
	 * entity can be listed more than once.
	 */
	public List<Entity> deviatingCompletionEntities(Bin bin)
	{
		List<Entity> result = new LinkedList<Entity>();
		TT10 tt10 = bin.getTT10();
		if (tt10 != null)
		{
			String destination = tt10.getDestinationConveyerID();
			for (BinDevCompStrategy strategy : devCompStrategies)
			{
				if (strategy.match(destination) || BinDevCompStrategy.isDefaultEntry(strategy.getDestination()))
				{
					Entity entity = null;
					if (BinDevCompStrategy.isDefaultEntry(strategy.getOccupationCheck()))
						entity = core.getEntityByAliasId(destination);
					else
						entity = core.getEntityByAliasId(strategy.getOccupationCheck());
					if (entity != null)
						result.add(entity);
				}
			}
		}
		return result;
	}
	
	public boolean isMaterialFlowPoint()
	{
		// True when any role flag is set; controls location stamping, the inner outline and the
		// extra label line.
		return sourcePoint || announcementPoint || infoPointInput || infoPointOutput || destinationPointInput || destinationPointOutput || devCompletionPoint || hardDestination;
	}
	
	public boolean isInfoPoint()
	{
		return infoPointInput || infoPointOutput;
	}
	
	public boolean isDestinationPoint()
	{
		return destinationPointInput || destinationPointOutput;
	}
	
	public boolean hasOrder()
	{
		Bin bin = (Bin)getFirstItem();
		return bin != null && bin.getTT10() != null;
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item)
	{
		// Holds a stopped bin that is not in transfer while a deviating completion check fails.
		// Calling deviatingCompletion here also registers the observer. In error state the hold is
		// skipped and the base class decides alone.
		if (!isError())
		{
			if (hasItem(item) && !item.isMoving() && !inTransfer() && deviatingCompletion())
				return false;
		}
		return super.readyForOutput(output, item);
	}
	
	@Override
	public boolean readyForExternalInput(Item item)
	{
		// Bins can be placed from outside only onto an empty place that is not transferring.
		return !hasItem() && !inTransfer() && (item instanceof Bin);
	}
	
	@Override
	public boolean readyForExternalOutput(Item item)
	{
		return hasItem(item) && !inTransfer();
	}
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame)
	{
		return new TT10BinConveyorRuntimeDialog(frame);
	}

	@Override
	public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list)
	{
		// "Auto" fills the table by searching forward from each output for the nearest destination
		// points. The visited set is shared across ports, so a destination reachable through two
		// ports is listed only under the lower port.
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
					table.clear();
					
					// With zero or one outputs, a single catch-all row to port 0 is enough.
					if (getOutputs().size() <= 1)
					{
						table.addRow("*", "0");
					}
					else
					{
						Set<Entity> visited = new HashSet<Entity>();
						visited.add(TT10BinConveyor.this);
						
						for (int i = 0; i < getOutputs().size(); i++)
						{
							Entity output = getOutputEntity(i);
							Set<Entity> _list = TT10BinConveyor.calculateNextReachableCompletionPoints(output, visited);
							
							for (Entity next : _list)
								table.addRow(next.getAliasId(), Integer.toString(i));
						}
					}
				};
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
					{
						table.addRow("*", "0");
					}
					else
					{
						// Collects every destination point conveyor in the model, ordered and free
						// of duplicates by the TreeSet.
						Set<TT10BinConveyor> destinations = new TreeSet<TT10BinConveyor>();
						for (Entity _entity : TT10BinConveyor.this.core.getEntities())
						{
							if (_entity instanceof TT10BinConveyor)
							{
								TT10BinConveyor destination = (TT10BinConveyor)_entity;
								if (destination.isDestinationPoint())
									destinations.add(destination);
							}
						}
						
						for (TT10BinConveyor destination : destinations)
						{
							// Element 0 of the route is this conveyor, so element 1 is the
							// neighbour the bin must move to, and its output port becomes the
							// row's port.
							List<Entity> route = CoreUtils.computeRoute(TT10BinConveyor.this.core, TT10BinConveyor.this, destination, AbstractConveyor.class);
							if (!route.isEmpty())
							{
								Entity next = route.get(1);
								int port = TT10BinConveyor.this.getOutputPort(next);
								table.addRow(destination.getAliasId(), Integer.toString(port));
							}
						}
					}
				};
			});
		}
		else if (key.equals("devCompStrategies"))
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
					// Lists each reachable destination point paired with the neighbouring output
					// entity's alias as its occupation check, using the same shared visited set as
					// the routing "Auto".
					table.clear();
					
					Set<Entity> visited = new HashSet<Entity>();
					visited.add(TT10BinConveyor.this);
					
					for (int i = 0; i < getOutputs().size(); i++)
					{
						Entity output = getOutputEntity(i);
						Set<Entity> _list = TT10BinConveyor.calculateNextReachableCompletionPoints(output, visited);
						
						for (Entity next : _list)
							table.addRow(next.getAliasId(), output.getAliasId());
					}
				};
			});
		}
	}
	
	@Override
	public Color getBackgroundColor()
	{
		// Precedence is error, then a held bin with an order, then any held bin, then idle.
		if (isError())
			return core.entityErrorColor;
		else if (hasOrder())
			return core.entityOccupiedColor2;
		else if (hasItem())
			return core.entityOccupiedColor1;
		else
			return getBackgroundColorIdle();
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent)
		{
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
				
		if (isMaterialFlowPoint())
		{
			// Shrinks the four corners by 2 pixels toward the centre to draw a second outline;
			// this assumes the polygon has at least four points in clockwise corner order.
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
		
		if (viewport.showDetails(core))
		{
			g.setColor(getTextColor());
			if (isMaterialFlowPoint())
			{
				g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
				g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);
				g.drawString(Integer.toString(deskArea), xpointsi[0] + 4, ypointsi[0] + 42);
			}
			else
			{
				g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 14);
				g.drawString(Integer.toString(deskArea), xpointsi[0] + 4, ypointsi[0] + 28);
			}
			// Builds role letters separated by slashes and drops the trailing slash; a source and
			// destination point shows "S/D".
			String flags = "";
			if (isSourcePoint())
				flags = flags + "S/";
			if (isAnnouncementPoint())
				flags = flags + "A/";
			if (isDestinationPoint())
				flags = flags + "D/";
			if (isInfoPoint())
				flags = flags + "I/";
			if (isDevCompletionPoint() || isHardDestination())
				flags = flags + "X/";
			if (!flags.isEmpty())
				flags = flags.substring(0, flags.length() - 1);
			g.drawString(flags, xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}
	
	@Override
	public String getToolTip()
	{
		// Adds the controller found at the last reset, or "null" when none was found.
		return super.getToolTip() + "<br>controller=" + getController();
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);
		if (controller == null)
			results.add(new ValidationMessage(this, "controller", "no bin controller found for conveyorSystem " + conveyorSystem));
		
		if (getInputs().isEmpty() && getOutputs().isEmpty())
		{
			results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports"));
		}
		
		// Each output leading to a conveyor must be named by at least one routing strategy, or
		// bins with orders could never take that port.
		for (int i = 0; i < outputs.size(); i++)
		{
			if (getOutputEntity(i) instanceof AbstractConveyor)
			{
				boolean found = false;
				for (BinRoutingStrategy strategy : getRoutingStrategies())
				{
					if (strategy.getPort() == i)
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					results.add(new ValidationMessage(this, "routing", "missing routing strategy for output conveyor at port " + i));
				}
			}
		}
		// Repeated direction strings are reported as ambiguous, since nextOutputPort only ever
		// uses the first of them.
		Set<String> set = new HashSet<String>();
		for (BinRoutingStrategy strategy : getRoutingStrategies())
		{
			String destination = strategy.getDirection();
			if (!RoutingUtils.containsWildcard(destination) && core.getEntityByAliasId(destination) == null)
			{
				results.add(new ValidationMessage(this, "routing", "routing stratgey does not match to an entity (" + destination + ")"));
			}
			if (strategy.getPort() > 0 && !outputPortExists(strategy.getPort()))
			{
				results.add(new ValidationMessage(this, "routing", "output port invalid (" + strategy.getPort() + ")"));
			}
			if (set.contains(destination))
			{
				results.add(new ValidationMessage(this, "routing", "routing strategy is ambiguous (" + strategy.getDirection() + ")"));
			}
			set.add(destination);
		}
		
		// A source point is checked for not also declaring a default output port or being a
		// destination point at its output.
		if (isSourcePoint())
		{
			if (getDefaultOutputPort() != -1)
			{
				results.add(new ValidationMessage(this, "materialFlow", "entity is a source point, but declares a default output port"));
			}
			if (isDestinationPointOutput())
			{
				results.add(new ValidationMessage(this, "materialFlow", "entity is a source point, but a destination point at output"));
			}
		}
		
		if (isDevCompletionPoint() && getDevCompStrategies().size() == 0)
		{
			results.add(new ValidationMessage(this, "devitatingCompletion", "entity is a deviating completion point, but has no deviating completion strategies"));
		}
		
		for (BinDevCompStrategy strategy : getDevCompStrategies())
		{
			String destination = strategy.getDestination();
			String occuppied = strategy.getOccupationCheck();
			if (!BinDevCompStrategy.isDefaultEntry(destination) && core.getEntityByAliasId(destination) == null)
			{
				results.add(new ValidationMessage(this, "devitatingCompletion", "deviating completion stratgey does not match to an entity (" + destination + ")"));
			}
			if (!BinDevCompStrategy.isDefaultEntry(occuppied) && core.getEntityByAliasId(occuppied) == null)
			{
				results.add(new ValidationMessage(this, "devitatingCompletion", "deviating completion stratgey does not match to an entity (" + occuppied + ")"));
			}
		}
		
		// Alias uniqueness is checked only for system numbers above zero, and each conveyor
		// reports at most one clash.
		if (getConveyorSystem() > 0)
		{
			for (Entity entity : core.getEntities())
			{
				if (entity instanceof TT10BinConveyor && entity != this)
				{
					TT10BinConveyor conveyor = (TT10BinConveyor)entity;
					if (getAliasId().equals(conveyor.getAliasId()))
					{
						results.add(new ValidationMessage(this, "numbers", "system, unit and place number combination is not unique."));
						break;
					}
				}
			}
		}
	}
	
	// ** returns the nearest destination points reachable from a given starting point; the search stops at each destination point found
	public static Set<Entity> calculateNextReachableCompletionPoints(Entity start, Set<Entity> visited)
	{
		// Breadth-first search from start: a destination point is recorded and its branch not
		// extended, other entities enqueue their unvisited outputs. The caller's visited set is
		// filled as a side effect, and the TreeSet lists each destination once.
		Set<Entity> results = new TreeSet<Entity>();
		Queue<Entity> tovisit = new LinkedList<Entity>();
		tovisit.add(start);
		
		while (!tovisit.isEmpty())
		{
			start = tovisit.poll();
			visited.add(start);
			
			if (start instanceof TT10BinConveyor && ((TT10BinConveyor)start).isDestinationPoint())
			{
				results.add(start);
			}
			else
			{
				for (Entity next : start.getOutputs())
				{
					if (!visited.contains(next))
						tovisit.add(next);
				}
			}
		}
		return results;
	}
	
	// ** returns all destination points reachable from a given starting point without passing the excluded entity, EMS waypoints or SRMs
	public static Set<Entity> calculateAllReachableCompletionPoints(Entity start, Entity exclusion)
	{
		// Unlike the nearest search, the walk continues past destination points. The exclusion is
		// marked visited before starting, so no path runs through it, but the start entity itself
		// is always examined.
		Set<Entity> results = new TreeSet<Entity>();
		Set<Entity> visited = new TreeSet<Entity>();
		visited.add(exclusion);
		Queue<Entity> tovisit = new LinkedList<Entity>();
		tovisit.add(start);
		
		while (!tovisit.isEmpty())
		{
			start = tovisit.poll();
			visited.add(start);
			
			if (start instanceof TT10BinConveyor && ((TT10BinConveyor)start).isDestinationPoint())
				results.add(start);
			
			for (Entity next : start.getOutputs())
			{
				if (!visited.contains(next) && !(next instanceof PalletEMSWaypoint) && !(next instanceof AbstractSRM2))
				{
					tovisit.add(next);
				}
			}
		}
		return results;
	}

	public int getConveyorSystem()
	{
		return conveyorSystem;
	}

	public void setConveyorSystem(int conveyorSystem)
	{
		this.conveyorSystem = conveyorSystem;
	}

	public int getConveyorUnit()
	{
		return conveyorUnit;
	}

	public void setConveyorUnit(int conveyorUnit)
	{
		this.conveyorUnit = conveyorUnit;
	}

	public int getConveyorPlace()
	{
		return conveyorPlace;
	}

	public void setConveyorPlace(int conveyorPlace)
	{
		this.conveyorPlace = conveyorPlace;
	}

	public int getDeskArea()
	{
		return deskArea;
	}

	public void setDeskArea(int deskArea)
	{
		this.deskArea = deskArea;
	}

	public boolean isSourcePoint()
	{
		return sourcePoint;
	}

	public void setSourcePoint(boolean sourcePoint)
	{
		this.sourcePoint = sourcePoint;
	}

	public boolean isAnnouncementPoint()
	{
		return announcementPoint;
	}

	public void setAnnouncementPoint(boolean announcementPoint)
	{
		this.announcementPoint = announcementPoint;
	}

	public boolean isInfoPointInput()
	{
		return infoPointInput;
	}

	public void setInfoPointInput(boolean infoPointInput)
	{
		this.infoPointInput = infoPointInput;
	}

	public boolean isInfoPointOutput()
	{
		return infoPointOutput;
	}

	public void setInfoPointOutput(boolean infoPointOutput)
	{
		this.infoPointOutput = infoPointOutput;
	}

	public boolean isDestinationPointInput()
	{
		return destinationPointInput;
	}

	public void setDestinationPointInput(boolean destinationPointInput)
	{
		this.destinationPointInput = destinationPointInput;
	}

	public boolean isDestinationPointOutput()
	{
		return destinationPointOutput;
	}

	public void setDestinationPointOutput(boolean destinationPointOutput)
	{
		this.destinationPointOutput = destinationPointOutput;
	}

	public boolean isDevCompletionPoint()
	{
		return devCompletionPoint;
	}

	public void setDevCompletionPoint(boolean devCompletionPoint)
	{
		this.devCompletionPoint = devCompletionPoint;
	}

	public int getDevCompletionTimeOut()
	{
		return devCompletionTimeOut;
	}

	public void setDevCompletionTimeOut(int devCompletionTimeOut)
	{
		this.devCompletionTimeOut = devCompletionTimeOut;
	}

	public boolean isHardDestination()
	{
		return hardDestination;
	}

	public void setHardDestination(boolean hardDestination)
	{
		this.hardDestination = hardDestination;
	}

	/**
	 * Returns the live list, so changes made through it alter routing at once.
	 */
	public List<BinRoutingStrategy> getRoutingStrategies()
	{
		return routingStrategies;
	}

	public void setRoutingStrategies(List<BinRoutingStrategy> routingStrategies)
	{
		this.routingStrategies = routingStrategies;
	}

	public List<BinDevCompStrategy> getDevCompStrategies()
	{
		return devCompStrategies;
	}

	public void setDevCompStrategies(List<BinDevCompStrategy> devCompStrategies)
	{
		this.devCompStrategies = devCompStrategies;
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

	public String getBinId()
	{
		return binId;
	}

	public void setBinId(String binId)
	{
		this.binId = binId;
	}

	public int getBinType()
	{
		return binType;
	}

	public void setBinType(int binType)
	{
		this.binType = binType;
	}
	
	public double getBinSizex()
	{
		return binSizex;
	}

	public void setBinSizex(double binSizex)
	{
		this.binSizex = binSizex;
	}

	public double getBinSizey()
	{
		return binSizey;
	}

	public void setBinSizey(double binSizey)
	{
		this.binSizey = binSizey;
	}

	public double getBinSizez()
	{
		return binSizez;
	}

	public void setBinSizez(double binSizez)
	{
		this.binSizez = binSizez;
	}

	public boolean isBinEmpty()
	{
		return binEmpty;
	}

	public void setBinEmpty(boolean binEmpty)
	{
		this.binEmpty = binEmpty;
	}

	public boolean isBinStack()
	{
		return binStack;
	}

	public void setBinStack(boolean binStack)
	{
		this.binStack = binStack;
	}

	public int getBinWidth()
	{
		return binWidth;
	}

	public void setBinWidth(int binWidth)
	{
		this.binWidth = binWidth;
	}

	public int getBinLength()
	{
		return binLength;
	}

	public void setBinLength(int binLength)
	{
		this.binLength = binLength;
	}

	public int getBinHeight()
	{
		return binHeight;
	}

	public void setBinHeight(int binHeight)
	{
		this.binHeight = binHeight;
	}

	public int getBinWeight()
	{
		return binWeight;
	}

	public void setBinWeight(int binWeight)
	{
		this.binWeight = binWeight;
	}

	public double getBinRotation()
	{
		return binRotation;
	}

	public void setBinRotation(double binRotation)
	{
		this.binRotation = binRotation;
	}

	public TT10BinController getController()
	{
		return controller;
	}

	/**
	 * Any value set here is replaced on the next onReset.
	 */
	public void setController(TT10BinController controller)
	{
		this.controller = controller;
	}

	/**
	 * The forced arrays are returned as the live instances, so writes into them affect the next
	 * telegram sent with a bin.
	 */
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

	public String getForcedId()
	{
		return forcedId;
	}

	/**
	 * Must not be null while telegrams are sent, because sendTT10 calls trim() on it.
	 */
	public void setForcedId(String forcedId)
	{
		this.forcedId = forcedId;
	}

	public boolean isDeleteNotifictaion()
	{
		return deleteNotifictaion;
	}

	public void setDeleteNotifictaion(boolean deleteNotifictaion)
	{
		this.deleteNotifictaion = deleteNotifictaion;
	}

	public boolean isCreateNotifictaion()
	{
		return createNotifictaion;
	}

	public void setCreateNotifictaion(boolean createNotifictaion)
	{
		this.createNotifictaion = createNotifictaion;
	}
}

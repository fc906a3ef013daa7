package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.BinControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.entities.mfs.IMfsDimensionClassProvider;
import com.dalmelix.simulation.entities.mfs.MfsDimensionClasses;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;
import com.dalmelix.simulation.telegrams.ngkp.TT30;
import com.dalmelix.simulation.telegrams.ngkp.TT31;
import com.dalmelix.simulation.telegrams.ngkp.TT39;
import com.dalmelix.simulation.telegrams.ngkp.TT39Stripe;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.awt.Graphics;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * A simulation entity controlling a whole bin simulation with conveyors and a warehouse system connected through the NGKP protocol.
 */
public class BinController extends Entity implements IOpcuaHandler, IController, IMfsDimensionClassProvider, IConnectorNGKPPartner, IMfsDeviceController {

	private static final long serialVersionUID = 1L;

	/**
	 * NGKP sender id for this SOC.
	 */
	@PropertyTooltip("NGKP sender id for this SOC")
	protected int senderId;
	
	/**
	 * NGKP receiver id for this SOC (i.e. NGKP id for MFS, usually 201).
	 */
	@PropertyTooltip("NGKP receiver id for this SOC (i.e. NGKP id for MFS, usually 201)")
	protected int receiverId;
	
	/**
	 * NGKP port number for sending TT13 transport telegrams to MFS.
	 */
	@AntSimSocConfig
	@PropertyTooltip("NGKP port number for sending TT13 transport telegrams to MFS")
	protected int senderPortTT13;
	
	/**
	 * NGKP port number for receiving TT13 transport telegrams from MFS.
	 */
	@AntSimSocConfig
	@PropertyTooltip("NGKP port number for receiving TT13 transport telegrams from MFS")
	protected int receiverPortTT13;

	/**
	 * NGKP port number for sending TT3x status telegrams to MFS.
	 */
	@AntSimSocConfig
	@PropertyTooltip("NGKP port number for sending TT3x status telegrams to MFS")
	protected int senderPortTT30;
	
	/**
	 * NGKP port number for receiving TT3x telegrams from MFS.
	 */
	@AntSimSocConfig
	@PropertyTooltip("NGKP port number for receiving TT3x telegrams from MFS")
	protected int receiverPortTT30;

	/**
	 * Conveyor system number.
	 */
	@PropertyTooltip("conveyor system number")
	protected int binSystem;
	
	/**
	 * Should TT30 telegrams be normalized to 100 bytes length?
	 */
	@PropertyTooltip("should TT30 telegrams be normalized to 100 bytes length?")
	protected boolean normalizeTT30;

	/**
	 * Use extended function point range (i.e. 1 to 511) instead of 1 to 255.
	 */
	@PropertyTooltip("use extended function point range (1 to 511 instead of 1 to 255)?")
	protected boolean extendedFunctionPointRange;

	/**
	 * Optional list of rules for sending TT31 filling state telegrams.
	 */
	@PropertyTooltip("optional list of rules for sending TT31 filling state telegrams")
	protected List<BinFillingState> fillingStates;
	
	/**
	 * if true OPCUA alert and status updates are activated
	 */
	@PropertyTooltip("set to true to enable OPCUA functionality")
	protected boolean opcuaSupport;

	/**
	 * OPCUA prefix name for bin lighthouse (i.e. PLC name).
	 */
	@PropertyTooltip("PLC name/prefix for lighthouse, e.g. \"C01\"")
	protected String opcuaPlcName;
	
	/**
	 * Optional file pattern for loading OPCUA alerts definitions.
	 */
	@PropertyTooltip("optional path to an OPCUA alerts definition file")
	protected String opcuaAlertDefintions;

	/**
	 * is the bin system relevant for OBTEDOR MFS, value must be interpreted as:<br>
	 *    - false: no device controller in MFS<br>
	 *    - true: device controller in MFS<br>
	 */
	@BooleanProperty(category="MFS", primitive=false)
	@PropertyTooltip("is the bin system relevant for OBTEDOR MFS as a device controller,<br>"
			+ " false = no device controller in MFS; true = device controller in MFS<br>"
			+ " (property has no relevance for the emulation")
	protected Boolean mfsRelevant;

    /**
     * optional: MFS service name for MFS-configuration purpose only
     */
    @StringProperty(category="MFS", allowedProvider="mfsServiceName", allowOther=true, allowOtherEmpty=true)
    @PropertyTooltip("optional MFS configuration: custom MFS service name.<br>"
    		+ "if not configured, MFS will use default rules to determine MFS service name")
    protected String mfsServiceName;

    /**
     * definition of dimension classes (e.g. height classes) for MFS  
     */
    @PropertyTooltip(value="definition of dimension classes (e.g. height classes) for MFS", embedded=true)
    protected MfsDimensionClasses dimensionClasses;
    
	/**
	 * Transient runtime state, rebuilt in onReset and not serialized with the entity.
	 */
	protected transient Map<String, BinScanner> scanners;
	protected transient Map<String, BinSRMTransferPoint> transferpoints;
	protected transient Map<String, Set<Entity>> fillingStateGroups;
	protected transient Map<Integer, Set<AbstractConveyor>> functionPointGroups;
	protected transient Map<Integer, BinFromTelegramCreator> creators;
	
	protected transient ConnectorNGKP connector;

	protected transient ConnectorOPCUA opcua;
	protected transient String opcuaAlertPrefix;
	protected transient byte[] opcuaAlerts;
	protected transient String opcuaSystemPrefix;
	
	/**
	 * Create a new bin controller entity.
	 */
	public BinController() {
		this.sizex = 1.0;
		this.sizey = 1.0;
		this.sizez = 1.0;
		this.transparent = true;
		
		this.senderId = 0;
		this.receiverId = 201;
		this.senderPortTT13 = 0;
		this.receiverPortTT13 = 0;
		this.senderPortTT30 = 0;
		this.receiverPortTT30 = 0;
		this.binSystem = 0;
		this.normalizeTT30 = true;

		this.fillingStates = new ArrayList<BinFillingState>();

		this.opcuaSupport = false;
		this.opcuaAlertDefintions = "";

		this.mfsRelevant = true;
		this.dimensionClasses = new MfsDimensionClasses();
	}
	
	/**
	 * Callback for reading the entity from a configuration file.
	 * Load attributes into fields for faster handling.
	 * 
	 * @see Entity#onAttributesChanged()
	 */
	@Override
	public void onAttributesChanged() {
		// super is called first, then the fields are written into the property map.
		// onPropertiesChanged does the reverse order.
		super.onAttributesChanged();
		setIntegerProperty("senderId", senderId, 0, "Bin Controller");
		setIntegerProperty("receiverId", receiverId, 0, "Bin Controller");
		setIntegerProperty("senderPortTT13", senderPortTT13, 0, "Bin Controller");
		setIntegerProperty("receiverPortTT13", receiverPortTT13, 0, "Bin Controller");
		setIntegerProperty("senderPortTT30", senderPortTT30, 0, "Bin Controller");
		setIntegerProperty("receiverPortTT30", receiverPortTT30, 0, "Bin Controller");
		setIntegerProperty("binSystem", binSystem, 0, "Bin Controller");
		setBooleanProperty("extendedFunctionPointRange", extendedFunctionPointRange, "Bin Controller");
		setBooleanProperty("normalizeTT30", normalizeTT30, "Bin Controller");
		setListProperty("fillingStates", fillingStates, "Bin Controller", createPojoListProperty(BinFillingState.class));
		setBooleanProperty("opcuaSupport", opcuaSupport, "Bin Controller");
		setStringProperty("opcuaPlcName", opcuaPlcName, "Bin Controller");
		setStringProperty("opcuaAlertDefintions", opcuaAlertDefintions, "Bin Controller");

		this.dimensionClasses.onAttributesChanged(this);
	}
	
	/**
	 * Callback for detecting changes for the entity fields
	 * and storing them to the properties map.
	 */
	@Override
	public void onPropertiesChanged() {
		this.senderId = getIntegerProperty("senderId");
		this.receiverId = getIntegerProperty("receiverId");
		this.senderPortTT13 = getIntegerProperty("senderPortTT13");
		this.receiverPortTT13 = getIntegerProperty("receiverPortTT13");
		this.senderPortTT30 = getIntegerProperty("senderPortTT30");
		this.receiverPortTT30 = getIntegerProperty("receiverPortTT30");
		this.binSystem = getIntegerProperty("binSystem");
		this.extendedFunctionPointRange = getBooleanProperty("extendedFunctionPointRange");
		this.normalizeTT30 = getBooleanProperty("normalizeTT30");
		this.fillingStates = getListProperty("fillingStates", BinFillingState.class);
		this.opcuaSupport = getBooleanProperty("opcuaSupport");
		this.opcuaPlcName = getStringProperty("opcuaPlcName");
		this.opcuaAlertDefintions = getStringProperty("opcuaAlertDefintions");

		this.dimensionClasses.onPropertiesChanged(this);

		// super is called last, after the fields have been read from the property map.
		super.onPropertiesChanged();
	}
	
	/**
	 * Create a deep copy of this entity.
	 * @return The deep copy.
	 */
	@Override
	public Object clone() {
		try {
			// Only dimensionClasses gets its own copy here. All other references stay as
			// super.clone leaves them. Returns null if cloning fails.
			BinController entity = (BinController)super.clone();
			entity.dimensionClasses = (MfsDimensionClasses)this.dimensionClasses.clone();
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// Fields missing from a loaded configuration come back null, so they get the constructor
		// defaults again. opcuaPlcName may stay null and is handled in onReset.
		if (this.fillingStates == null) {
			this.fillingStates = new ArrayList<BinFillingState>();
		}
		if (this.opcuaAlertDefintions == null) {
			this.opcuaAlertDefintions = "";
		}
		if (this.dimensionClasses == null) {
			this.dimensionClasses = new MfsDimensionClasses();
		}
		if (this.mfsRelevant == null) {
			this.mfsRelevant = true;
		}
		this.dimensionClasses.onLoad();
	}

	/**
	 * Get the entity category.
	 * Entities will be grouped by category in the tool box panel.
	 * @return The category.
	 */
	@Override
	public String getCategory() {
		return "Bin";
	}
	
	/**
	 * Called when the simulation is about to start.
	 * Collect all bin controller related entities
	 * (i.e. scanners, filling state groups and function point groups). 
	 * @see Entity#onStarted()
	 */
	@Override
	public void onReset() {
		// All lookup maps are rebuilt on every reset, so entries from a previous run are dropped.
		// A second scanner or transfer point with the same function point replaces the first in
		// its map, but the scanner index still advances.
		this.scanners = new HashMap<String, BinScanner>();
		this.transferpoints = new HashMap<String, BinSRMTransferPoint>();
		this.functionPointGroups = new HashMap<Integer, Set<AbstractConveyor>>();
		this.fillingStateGroups = new HashMap<String, Set<Entity>>();
		this.creators = new HashMap<Integer, BinFromTelegramCreator>();
		int scannerIndex = 0;
		for (Entity entity: getEntities()) {
			if (entity instanceof BinScanner) {
				BinScanner scanner = (BinScanner)entity;
				this.scanners.put(scanner.getFormattedFunctionPoint(), scanner);

				// Scanners are numbered in the order getEntities returns them, in lines of 20.
				// Example: index 0 gives SC_01_01, index 19 gives SC_01_20 and index 20 gives
				// SC_02_01. The line number pos1 is what handleOpcuaStatusUpdate counts per line.
				int pos1 = (scannerIndex / 20) + 1;
				int pos2 = (scannerIndex % 20) + 1;
				scanner.setOpcuaLine(pos1);
				scanner.setOpcuaScannerPrefix(String.format("SCArray.SC_%02d_%02d.", pos1, pos2));
				scannerIndex++;
			}
			if (entity instanceof IFillingStateGroupable) {
				IFillingStateGroupable groupable = (IFillingStateGroupable)entity;
				if (!groupable.getFillingStateGroup().isEmpty()) {
					addFillingGroup(groupable.getFillingStateGroup(), entity);
				}
			}
			if (entity instanceof BinConveyor) {
				BinConveyor conveyor = (BinConveyor)entity;
				addFunctionPointGroup(conveyor.getFunctionPointNumber(), conveyor);
			}
			if (entity instanceof BinMultiPlaceConveyor) {
				BinMultiPlaceConveyor conveyor = (BinMultiPlaceConveyor)entity;
				addFunctionPointGroup(conveyor.getFunctionPointNumber(), conveyor);
			}
			if (entity instanceof BinSRMTransferPoint) {
				BinSRMTransferPoint transferpoint = (BinSRMTransferPoint)entity;
				this.transferpoints.put(transferpoint.getFormattedFunctionPoint(), transferpoint);
			}
			if (entity instanceof BinFromTelegramCreator) {
				BinFromTelegramCreator creator = (BinFromTelegramCreator)entity;
				this.creators.put(creator.getFunctionPointNumber(), creator);
			}
		}
		// The NGKP connector is looked up by sender id, after the entities have been collected.
		this.connector = CoreUtils.getConnectorNGKP(this.core, this.senderId, this);

		this.opcua = CoreUtils.getConnectorOPCUA(this.core);
		// The PLC name wins over the bin system number. Example: PLC name "C01" gives
		// "PLANT.PHYSICAL.CS.C01.", and with no name, bin system 3 gives "PLANT.PHYSICAL.CS.C03.".
		// The system prefix ends with a dot because node names are appended to it. The alert
		// prefix is written as a node itself.
		if (this.opcuaPlcName != null && !this.opcuaPlcName.isEmpty()) {
			this.opcuaSystemPrefix = String.format("PLANT.PHYSICAL.CS.%s.", this.opcuaPlcName);
			this.opcuaAlertPrefix = String.format("PLANT.NS.TRIGGERS.%s", this.opcuaPlcName);
		} else {
			this.opcuaSystemPrefix = String.format("PLANT.PHYSICAL.CS.C%02d.", this.binSystem);
			this.opcuaAlertPrefix = String.format("PLANT.NS.TRIGGERS.C%02d", this.binSystem);
		}
		// The alert bitmap is 700 bytes, that is 5600 alert bits, and is recreated empty on every
		// reset.
		this.opcuaAlerts = new byte[700];
		
		super.onReset();
	}
	
	@Override
	public List<Entity> getEntities() {
		// When no entities are assigned to this controller, conveyors, multi place conveyors and
		// creators with the same bin system are collected instead. Scanners are included because a
		// BinScanner is a BinConveyor, as getScanner shows.
		List<Entity> entities = this.core.getEntitiesByController(this);
		if (entities.isEmpty()) {
			for (Entity entity: this.core.getEntities()) {
				if (entity instanceof BinConveyor) {
					BinConveyor conveyor = (BinConveyor)entity;
					if (conveyor.getBinSystem() == this.binSystem) {
						entities.add(entity);
					}
				}
				if (entity instanceof BinMultiPlaceConveyor) {
					BinMultiPlaceConveyor conveyor = (BinMultiPlaceConveyor)entity;
					if (conveyor.getBinSystem() == this.binSystem) {
						entities.add(entity);
					}
				}
				if (entity instanceof BinFromTelegramCreator) {
					BinFromTelegramCreator creator = (BinFromTelegramCreator)entity;
					if (creator.getBinSystem() == this.binSystem) {
						entities.add(entity);
					}
				}
			}
		}
		return entities;
	}

	/**
	 * Called when the simulation has been started.
	 * Send the initial TT39, the initial status replies
	 * and the initial OPCUA status.
	 */
	@Override
	public void onStarted() {
		super.onStarted();
		// send init TT39
		TT39 tt39 = new TT39();
		TT39Stripe stripe = tt39.getStripes()[0];
		stripe.setFunctionPoint("0000");
		stripe.setAcknowledge(152);
		stripe.setDataFieldIdentifier('0');
		stripe.setTelegramDetail('-');
		sendTelegram(tt39, this);
		
		// request initial general status (MFS status)
		handleStatusRequest(0);

		// send initial OPCUA status
		handleOpcuaStatusUpdate();
		handleOpcuaAlertReset();
	}
	
	/**
	 * Get this entities handler id, i.e. the string identifier
	 * to be used as sender id when sending telegrams.
	 * @return The handler id.
	 */
	@Override
	public String getTelegramHandlerId() {
		return Integer.toString(this.senderId);
	}
	
	/**
	 * Dispatch incoming NGKP telegrams (TT13, TT39 and TT30).
	 * @param telegram The telegram to handle.
	 */
	@Override
	public void onTelegram(Telegram telegram) {
		// Telegrams that fail runtime validation are logged and not dispatched.
		if (!TelegramValidation.runtimeCheck(telegram, this)) {
			this.core.logError(this, "runtime validation failed: " + telegram);
			return;
		}
		if (telegram instanceof TT13) {
			TT13 tt13 = packTT13Stripes((TT13)telegram);
			handleTT13(tt13);
		} else if (telegram instanceof TT39) {
			TT39 tt39 = packTT39Stripes((TT39)telegram);
			handleTT39(tt39);
		} else if (telegram instanceof TT30) {
			TT30 tt30 = (TT30)telegram;
			handleTT30(tt30);
		} else {
			this.core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
	}
	
	/**
	 * Handle TT13 telegrams.
	 * @param tt13 The incomming transport telegram.
	 */
	public void handleTT13(TT13 tt13) {
		// Stripes with order 0 are skipped. Orders 201 and 203 need a known scanner: 201 deletes
		// the order for the stripe's barcode and 203 deletes the scanner's order. Order 204
		// deletes the orders on all scanners, and order 3 goes to a creator. Any other order needs
		// a scanner, and extension flag 6 turns it into a kick order.
		for (int i = 0; i < tt13.getStripes().length; i++) {
			TT13Stripe stripe = tt13.getStripes()[i];
			String functionpoint = stripe.getFunctionPoint();
			// Scanners are keyed by their formatted function point, so the stripe's function point
			// must match that text exactly.
			BinScanner scanner = scanners.get(functionpoint);
			int order = stripe.getOrder();
			if (order != 0) {
				if (order == 201 && scanner == null) {
					this.core.logError(this, "unable to handle stripe '" + (i+1) + "', scanner '" + functionpoint + "' not found: " + tt13);
				} else if (order == 203 && scanner == null) {
					this.core.logError(this, "unable to handle stripe '" + (i+1) + "', scanner '" + functionpoint + "' not found: " + tt13);
				} else if (order == 201 && scanner != null) {
					scanner.handleTransportOrderDelete(stripe.getBarcode());
				} else if (order == 203 && scanner != null) {
					scanner.handleTransportOrderDelete();
				} else if (order == 204) {
					for (BinScanner _scanner: scanners.values()) {
						_scanner.handleTransportOrderDelete();
					}
				} else if (order == 3) {
					// Creators are keyed by the numeric function point, so a non-numeric function
					// point makes Integer.parseInt throw NumberFormatException out of this method.
					// A missing creator is ignored without logging.
					BinFromTelegramCreator creator = this.creators.get(Integer.parseInt(functionpoint));
					if (creator != null) {
						creator.handleTelegram(stripe);
					}
				} else if (scanner == null) {
					this.core.logError(this, "unable to handle stripe " + (i+1) + ", scanner " + functionpoint + " not found: " + tt13);
				} else {
					// handle TT13 stripe order extensions
					if (stripe.getOrderExtensions()[6]) {
						scanner.handleTransportKickOrder(stripe);
					} else {
						scanner.handleTransportOrder(stripe);
					}
				}
			}
		}
	}
	
	/**
	 * Answer parameter read requests (TT39 stripes with order 151),
	 * pass parameter writes (order 51) and status requests (order 231) to the scanner.
	 * @param tt39 The incoming transport order telegram.
	 */
	public void handleTT39(TT39 tt39) {
		List<TT39Stripe> replies = new ArrayList<TT39Stripe>();
		
		for (int i = 0; i < tt39.getStripes().length; i++) {
			TT39Stripe stripe = tt39.getStripes()[i];
			String functionpoint = stripe.getFunctionPoint();
			BinScanner scanner = scanners.get(functionpoint);
			BinSRMTransferPoint transferpoint = transferpoints.get(functionpoint);

			int order = stripe.getOrder();

			// supported orders
			// 231: status request
			// 151: parameter read
			// 051: parameter write
			//   0: null/nop
			if (order == 151 || order == 51 || order == 0 || order == 231) {
				// Branch order matters. A parameter write for an unknown first scanner is only
				// logged, a transfer point takes precedence over the not-found error, and order 0
				// falls through every branch as a no-op.
				if (order  == 51 && scanner == null && isFirstScanner(functionpoint)) {
					// parameter writes for the first scanner are always accepted, even if the scanner is unknown
					this.core.logWarn(this, "ignore stripe " + (i+1) + ", scanner '" + functionpoint + "' not found but parameter write for first scanner always accepted: " + tt39);
				} else if (order != 0 && transferpoint != null) {
					this.core.logInfo(this, "ignore stripe " + (i+1) + ", scanner '" + functionpoint + "' is a transfer point: " + tt39);
				} else if (order != 0 && scanner == null && transferpoint == null) {
					this.core.logError(this, "unable to handle stripe " + (i+1) + ", scanner '" + functionpoint + "' not found: " + tt39);
				} else if (order == 151 && scanner != null) {
					// parameter read
					scanner.handleParameterRead(stripe);
					// The read stripe itself is filled in by the scanner and reused as the reply
					// stripe. Only order 151 produces a reply.
					replies.add(stripe);
				} else if (order == 51 && scanner != null) {
					scanner.handleParameterWrite(stripe);
				} else if (order == 231 && scanner != null) {
					scanner.handleStatusRequest(stripe);
				}
			} else {
				this.core.logError(this, "unable to handle stripe " + (i+1) + ", unknown order: " + tt39);				
			}
		}
		
		// send telegram replies (if any)
		if (!replies.isEmpty()) {
			// There is at most one reply per incoming stripe, so the replies fit into the stripe
			// slots of a single TT39.
			int index = 0;
			TT39 reply = new TT39();
			for (TT39Stripe stripe: replies) {
				reply.getStripes()[index++] = stripe;
			}
			sendTelegram(reply, this);
		}
	}
	
	/**
	 * Check if the given scanner function point is the first
	 * scanner on the transport line.
	 * @param funtionPoint The function point to check.
	 * @return True if it is the first scanner, false otherwise.
	 */
	public boolean isFirstScanner(String funtionPoint) {
    	// the 4th character marks the first scanner
    	if (funtionPoint.length() >= 4 && funtionPoint.charAt(3) == '1') {
    		return true;
    	}
    	return false;
	}
	
	/**
	 * Handle TT30 status telegrams, i.e. request id based TT31 replies.
	 * @param tt30 The incoming TT30 telegram.
	 */
	public void handleTT30(TT30 tt30) {
		handleStatusRequest(tt30.getRequestID());
	}
	
	/**
	 * Bytes per status bitmap: 32 bytes cover function points 0 to 255 and 64 bytes cover 0 to
	 * 511.
	 */
	private int getNumberOfBytes() {
		return this.extendedFunctionPointRange ? 64 : 32;
	}
	
	/**
	 * Get the TT31-topic for general status information.
	 * @return The topic.
	 */
	private int getAreaForGeneralStatusReply() {
		// The TT31 area moves with the function point range (1 or 4 for general status, 3 or 6 for
		// occupancy), so the MFS reads the bitmap length that matches the area.
		return this.extendedFunctionPointRange ? 4 : 1;
	}

	/**
	 * Get the TT31-topic for occupancy information.
	 * @return The topic.
	 */
	private int getAreaForOccupancyReply() {
		return this.extendedFunctionPointRange ? 6 : 3;
	}


	/**
	 * Send general status, occupancy and filling state replies for the given request id.
	 * @param requestId The request id to use.
	 */
	public void handleStatusRequest(int requestId) {
		this.core.logInfo(this, "handle status request for request id " + requestId);
		handleGeneralStatusReply(requestId);
		handleOccupancyReply(requestId);
		// One TT31 per distinct area found in the filling state rules. With no rules only the
		// general status and occupancy telegrams are sent. The area order is unspecified because
		// the areas are kept in a HashSet.
		Set<Integer> areas = getAllFillingStateAreas();
		for (Integer area: areas) {
			handleFillingState(requestId, area);
		}
	}
	
	/**
	 * create and send status information for MFS to the general status area
	 */
	public void handleGeneralStatusReply(int requestId) {	
		this.core.logInfo(this, "handle general status reply (topic " + getAreaForGeneralStatusReply() + ")");
		TT31 tt31_area1 = new TT31();
		tt31_area1.setRequestID(requestId);
		sendGeneralStatus(tt31_area1);
	}

	private void sendGeneralStatus(TT31 tt31_area1) {
		tt31_area1.setNormalize(this.normalizeTT30);
		tt31_area1.setArea(getAreaForGeneralStatusReply());
		boolean anyError = false;
		
		for(int byteNo = 0; byteNo < getNumberOfBytes(); byteNo++) {
			for(int bitNo = 0; bitNo < 8; bitNo++) {
				// Bit bitNo of content byte byteNo stands for function point byteNo * 8 + bitNo.
				// Example: byte 2, bit 3 is function point 19. Bit 0 of byte 0 is function point
				// 0.
				int functionPointNumber = (byteNo * 8) + bitNo;
				
				// in case a function point group has multiple conveyors
				// we only care if one of them is in error state
				// and the function point is set to not ready (false)
				boolean ready = true;
				for (AbstractConveyor conveyor: getFunctionPointGroup(functionPointNumber)) {
					if (conveyor.isError()) {
						anyError = true;
						ready = false;
						break;
					}
				}
				tt31_area1.setBit(ready, byteNo + TT31.getContentOffset(), bitNo);
			}
		}
		// the first function point is the system status which is set to
		// not ready if any other function point is in error
		if (anyError) {
			// Function point 0 is written with the rest in the loop above, so it must be cleared
			// after the loop for any error to win.
			tt31_area1.setBit(false, 0 + TT31.getContentOffset(), 0);
		}
		sendTelegram(tt31_area1, this);
	}

	/**
	 * create and send status information for occupancy to the occupancy area
	 */
	public void handleOccupancyReply(int requestId) {	
		this.core.logInfo(this, "handle occupancy reply (topic " + getAreaForOccupancyReply() + ")");
		TT31 tt31_area3 = new TT31();
		tt31_area3.setNormalize(this.normalizeTT30);
		tt31_area3.setRequestID(requestId);
		tt31_area3.setArea(getAreaForOccupancyReply());
		
		for(int byteNo = 0; byteNo < getNumberOfBytes(); byteNo++) {
			for(int bitNo = 0; bitNo < 8; bitNo++) {
				int functionPointNumber = (byteNo * 8) + bitNo;
				Set<AbstractConveyor> list = getFunctionPointGroup(functionPointNumber);
				Set<AbstractConveyor> conveyorsToConsider = new HashSet<AbstractConveyor>();

				// for bin conveyors we should only consider those with empty reply enabled
				for (AbstractConveyor conveyor: list) {
					if (conveyor instanceof BinConveyor) {
						BinConveyor binConveyor = (BinConveyor)conveyor;
						if (binConveyor.isEmptyReply()) {
							conveyorsToConsider.add(binConveyor);
						}
					}
				}
				// If no BinConveyor in the group has empty reply enabled, every conveyor of the
				// group counts, including BinConveyors without empty reply.
				if (conveyorsToConsider.isEmpty()) {
					// otherwise take all conveyors
					conveyorsToConsider = list;
				}
				
				// the function point is not ready if any conveyor of the group is in error
				// and occupied if any conveyor has an item or a transfer in progress
				boolean ready = true;
				boolean empty = true;
				for (AbstractConveyor conveyor: conveyorsToConsider) {
					if (conveyor.isError()) {
						ready = false;
					}
					if (conveyor.hasItem() || conveyor.inTransfer()) {
						empty = false;
					}
				}
				// A function point with no conveyors is reported as not free. In the general
				// status the same point is reported ready, because an empty group never clears the
				// bit there.
				tt31_area3.setBit(!list.isEmpty() && empty && ready, byteNo + TT31.getContentOffset(), bitNo);
			}
		}
		sendTelegram(tt31_area3, this);
	}

	/**
	 * Handle changes of a particular filling state group.
	 * @param group The group with changed filling state.
	 */
	public void handleFillingState(String group) {
		this.core.logInfo(this, "handle filling state change for filling state group " + group);
		Set<Integer> areas = getAllFillingStateAreas(group);
		for (Integer area: areas) {
			// Unsolicited updates after a filling state change use request id 0.
			handleFillingState(0, area);
		}
	}

	/**
	 * Create and send a filling state telegram for the given area.
	 * @param requestId The request id to use (0 for unsolicited).
	 * @param area The TT31 area for the telegram.
	 */	
	public void handleFillingState(int requestId, int area) {
		TT31 tt31 = new TT31();
		tt31.setNormalize(this.normalizeTT30);
		tt31.setRequestID(requestId);
		tt31.setArea(area);
		// Only rules of the requested area apply, in list order. Each rule whose min to max range
		// contains the group's current item count writes its state value at its position. The
		// telegram is sent even if no rule matches.
		for (BinFillingState state: this.fillingStates) {
			if (state.getArea() != area) continue;
			
			String group = state.getGroup();
			int min = state.getMin();
			int max = state.getMax();
			int pos = state.getPosition();
			int val = state.getState();
			// An unknown group counts 0 items, so a rule with min 0 matches it.
			int cnt = getFillingState(group);
			if (state.getGroup().equals(group) && min <= cnt && max >= cnt) {
				tt31.setInt(val, pos, 1);
			}
		}
		sendTelegram(tt31, this);
	}

	/**
	 * create and send status information for MFS in case the error state of a device changes
	 * 
	 */
	public void handleStationErrorOnOff() {
		// The request id is not set here. sendGeneralStatus sets the area and normalization.
		TT31 tt31_station_error = new TT31();
		this.sendGeneralStatus(tt31_station_error);
	}

	/**
	 * Send the given telegram to the warehouse system.
	 * @param telegram The telegram to send.
	 * @param sender The entity that sends the telegram.
	 */
	public void sendTelegram(NGKPTelegram telegram, Entity sender) {
		telegram.setProducerID(this.binSystem);
		telegram.setSenderID(this.senderId);
		telegram.setReceiverID(this.receiverId);
		// TT13 telegrams go out on the TT13 port. Every other telegram (TT31, TT39) uses the TT3x
		// port, matching the two connections from getNGKPConnections.
		if (telegram instanceof TT13) {
			telegram.setPort(this.senderPortTT13);
		} else {
			telegram.setPort(this.senderPortTT30);
		}
		// The connector is only looked up in onReset, so telegrams sent before that, or without a
		// matching connector, are logged and dropped.
		if (this.connector != null) {
			this.connector.sendTelegram(sender, telegram);
		} else {
			this.core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}
	
	/**
	 * Split a collection of TT13 transport stripes into valid telegrams (i.e. 8 stripes per telegram).
	 * Will produce a list a of telegrams to send.
	 * @param stripes The stripes to split.
	 * @return The list of telegrams.
	 */
	public static TT13[] stripeTT13(Collection<TT13Stripe> stripes) {
		// This is a rounded-up division: 17 stripes give 3 telegrams holding 8, 8 and 1 stripes.
		// An empty collection gives an empty array. Each TT13 must hold at least 8 stripe slots.
		int stripeSize = TT13.STRIPES;
		
		int size = stripes.size() / stripeSize;
		if (stripes.size() % stripeSize != 0) {
			size++;
		}
		
		TT13[] telegrams = new TT13[size];
		for (int i = 0; i < telegrams.length; i++) {
			telegrams[i] = new TT13();
		}
		
		int telegramIndex = 0;
		int stripeIndex = 0;
		for (TT13Stripe stripe: stripes) {
			telegrams[telegramIndex].getStripes()[stripeIndex++] = stripe;
			if (stripeIndex >= stripeSize) {
				telegramIndex++;
				stripeIndex = 0;
			}
		}
		
		return telegrams;
	}

	/**
	 * Split a collection of TT39 transport stripes into valid telegrams (i.e. 8 stripes per telegram).
	 * Will produce a list a of telegrams to send.
	 * @param stripes The stripes to split.
	 * @return The list of telegrams.
	 */
	public static TT39[] stripeTT39(Collection<TT39Stripe> stripes) {
		// Same split as stripeTT13: 9 stripes give 2 telegrams holding 8 and 1 stripes.
		int stripeSize = TT39.STRIPES;
		
		int size = stripes.size() / stripeSize;
		if (stripes.size() % stripeSize != 0) {
			size++;
		}
		
		TT39[] telegrams = new TT39[size];
		for (int i = 0; i < telegrams.length; i++) {
			telegrams[i] = new TT39();
		}
		
		int telegramIndex = 0;
		int stripeIndex = 0;
		for (TT39Stripe stripe: stripes) {
			telegrams[telegramIndex].getStripes()[stripeIndex++] = stripe;
			if (stripeIndex >= stripeSize) {
				telegramIndex++;
				stripeIndex = 0;
			}
		}
		
		return telegrams;
	}

	/**
	 * Check for TT13 stripes that have the same origin, i.e. the same starting point
	 * even if they need to be processes as separate orders, to get a better overview 
	 * on the telegram.
	 * @param tt13 The tt13 to optimize.
	 * @return The optimized TT13.
	 */
	public static TT13 packTT13Stripes(TT13 tt13) {
		// Packs stripes that belong together: a stripe whose telegram detail is '+' makes the next
		// stripe merge into it, and the chain goes on while the merged stripes also carry '+'.
		// Example: A'+', B'+', C'-', D'-' gives A (with B and C merged) followed by D. The input
		// stripes are reused, not copied, and each has its detail reset to '-', so the incoming
		// telegram is changed too. Slots after the last packed stripe keep what a new TT13 holds.
		TT13 result = new TT13();
		result.setSenderID(tt13.getSenderID());
		result.setReceiverID(tt13.getReceiverID());
		result.setTelegramType(tt13.getTelegramType());
		result.setSubType(tt13.getSubType());
		result.setVersion(tt13.getVersion());
		result.setRequestID(tt13.getRequestID());
		result.setProducerID(tt13.getProducerID());

		int i = -1;
		TT13Stripe last = null;
		for (TT13Stripe stripe: tt13.getStripes()) {
			if (last == null) {
				result.getStripes()[++i] = stripe;
			} else {
				// Index i is not advanced here, so every stripe of a '+' chain merges into the
				// same first stripe of that chain.
				result.getStripes()[i].merge(stripe);
			}
			if (stripe.getTelegramDetail() == '+') {
				last = stripe;
			} else {
				last = null;
			}
			// reset telegram detail after it has been evaluated
			stripe.setTelegramDetail('-');			
		}
		return result;
	}

	/**
	 * Check for TT39 stripes that have the same origin, i.e. the same starting point
	 * even if they need to be processes as separate orders, to get a better overview 
	 * on the telegram.
	 * @see #packTT13Stripes(TT13)
	 * @param tt39 The tt39 to optimize.
	 * @return The optimized TT39.
	 */
	private static TT39 packTT39Stripes(TT39 tt39) {
		// Same packing rule as packTT13Stripes, applied to TT39 stripes. The input stripes are
		// changed in the same way.
		TT39 result = new TT39();
		result.setSenderID(tt39.getSenderID());
		result.setReceiverID(tt39.getReceiverID());
		result.setTelegramType(tt39.getTelegramType());
		result.setSubType(tt39.getSubType());
		result.setVersion(tt39.getVersion());
		result.setRequestID(tt39.getRequestID());
		result.setProducerID(tt39.getProducerID());

		int i = -1;
		TT39Stripe last = null;
		for (TT39Stripe stripe: tt39.getStripes()) {
			if (last == null) {
				result.getStripes()[++i] = stripe;
			} else {
				result.getStripes()[i].merge(stripe);
			}
			if (stripe.getTelegramDetail() == '+') {
				last = stripe;
			} else {
				last = null;
			}
			// reset telegram detail after it has been evaluated
			stripe.setTelegramDetail('-');			
		}
		return result;
	}	
	
	/**
	 * Resend the OPCUA status after a server reconnect.
	 */
	@Override
 	public void onServerReconnect() {
		handleOpcuaStatusUpdate();
	}
	
	/**
	 * Write bin state and scanner counts to known OPCUA nodes.
	 */
	public void handleOpcuaStatusUpdate() {
		if (canHandleOpcuaUpdates()) {
			this.opcua.writeSignedByteArray(this.opcuaSystemPrefix + "Status", 1, 1);

			// This node is only written when the lighthouse server reports version 2.1 or above.
			if (this.opcua.isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
				this.opcua.writeByteStringAt(this.opcuaSystemPrefix + "ConveyorStatus", (byte)3, 400);
			}
			
			// Only lines 1 to 10 are reported, so scanners from index 200 onward (line 11 and
			// above) are not counted in any CountLine node.
			for (int line = 1; line <= 10; line++) {
				int count = 0;
				for (BinScanner scanner: this.scanners.values()) {
					if (scanner.getOpcuaLine() == line) {
						count++;
					}
				}
				// Example node: system prefix followed by "Scanner.CountLine01".
				this.opcua.writeUnsignedInt16(String.format("%sScanner.CountLine%02d", this.opcuaSystemPrefix, line), count);
			}
		}
	}
	
	/**
	 * Reset all OPCUA alerts by writing an empty bit array.
	 */
	public void handleOpcuaAlertReset() {
		if (canHandleOpcuaUpdates()) {
			Arrays.fill(this.opcuaAlerts, (byte)0x00);
			this.opcua.writeByteString(this.opcuaAlertPrefix, this.opcuaAlerts);
		}
	}
	
	/**
	 * Send alerts to lighthouse server via OPCUA.
	 * @param alerts The alerts to send.
	 */
	public void handleOpcuaAlertUpdate(List<OpcuaUtils.OpcuaAlert> alerts) {
		// An empty list changes nothing and writes nothing. Otherwise the bits are updated in
		// memory even when OPCUA is off, and are only written when canHandleOpcuaUpdates allows
		// it.
		if (!alerts.isEmpty()) {
			for (OpcuaUtils.OpcuaAlert alert: alerts) {
				if (alert.isEnabled()) {
					setOpcuaAlert(alert.getIndex(), true);
				} else {
					setOpcuaAlert(alert.getIndex(), false);
				}
			}
			this.core.logInfo(this, "updated " + alerts.size() + " alerts to " + Arrays.toString(this.opcuaAlerts));
			if (canHandleOpcuaUpdates()) {
				this.opcua.writeByteString(this.opcuaAlertPrefix, this.opcuaAlerts);
			}			
		}
	}

	/**
	 * Set OPCUA alert bit.
	 * @param index The bit index.
	 * @param value The bit value to set.
	 */
	public void setOpcuaAlert(int index, boolean value) {
		// Bit index to byte and bit. Example: index 13 is byte 1, bit 5, counting bit 0 as the
		// lowest bit of each byte.
		int bytePos = index / 8;
		int bitPos = index % 8;
		// With 700 bytes, only indices 0 to 5599 are stored. Higher indices are ignored without
		// notice.
		if (bytePos < this.opcuaAlerts.length) {
			if (value) {
				this.opcuaAlerts[bytePos] |= (1 << bitPos);
			} else {
				this.opcuaAlerts[bytePos] &= ~(1 << bitPos);
			}
		}
	}

	/**
	 * Check if the given alert bit is set.
	 * @param index The bit index.
	 * @return True if set.
	 */
	public boolean isOpcuaAlert(int index) {
		int bytePos = index / 8;
		int bitPos = index % 8;
		if (bytePos < this.opcuaAlerts.length) {
			int mask = 1 << bitPos;
			return (opcuaAlerts[bytePos] & mask) == mask;
		}
		return false;
	}

	/**
	 * Check if the OPCUA support is activated
	 * and an OPCUA connector instance is available.
	 * @return True if OPCUA updates can be written.
	 */
	public boolean canHandleOpcuaUpdates() {
		if (this.opcuaSupport && this.opcua != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get the set of conveyors with the given function point number.
	 * @param functionPointNumber The function point number.
	 * @return The set of conveyors.
	 */
	public Set<AbstractConveyor> getFunctionPointGroup(int functionPointNumber) {
		// The empty set returned for unknown function points is immutable, so callers must not add
		// to it.
		Set<AbstractConveyor> set = this.functionPointGroups.get(functionPointNumber);
		if (set != null) {
			return set;
		}
		return Collections.emptySet();
	}

	/**
	 * Get the scanner with the given name.
	 * @param functionPointName The scanner name.
	 * @return The scanner instance.
	 */
	public BinConveyor getScanner(String functionPointName) {
		return this.scanners.get(functionPointName);
	}
	
	/**
	 * Add the given entity to the specified filling state group.
	 * @param group The group name.
	 * @param entity The entity to add.
	 */
	public void addFillingGroup(String group, Entity entity) {
		Set<Entity> set = this.fillingStateGroups.get(group);
		if (set == null) {
			// tree set keeps the entities of the group sorted
			set = new TreeSet<Entity>();
			this.fillingStateGroups.put(group, set);
		}
		set.add(entity);
	}

	/**
	 * Get all filling state areas for all groups.
	 * @return The filling state areas.
	 */
	public Set<Integer> getAllFillingStateAreas() {
		Set<Integer> set = new HashSet<Integer>();
		for (BinFillingState state: this.fillingStates) {
			set.add(state.getArea());
		}
		return set;
	}

	/**
	 * Get all filling state areas for a particular filling state group.
	 * @param group The group name.
	 * @return The filling state areas.
	 */
	public Set<Integer> getAllFillingStateAreas(String group) {
		Set<Integer> set = new HashSet<Integer>();
		for (BinFillingState state: this.fillingStates) {
			if (state.getGroup().equals(group)) {
				set.add(state.getArea());
			}
		}
		return set;
	}

	/**
	 * Get the aggregated filling state for a given group.
	 * @param group The group name.
	 * @return The summed up number of items for all entities in the group.
	 */
	public int getFillingState(String group) {
		// The filling state is the total number of items held by all entities of the group.
		int total = 0;
		Set<Entity> set = this.fillingStateGroups.get(group);
		if (set != null) {
			for (Entity entity: set) {
				total += entity.getItems().size();
			}
		}
		return total;
	}

	/**
	 * Add the given conveyor to a function point group.
	 * @param functionPoint The function point for conveyors in the group.
	 * @param conveyor The conveyor instance to add.
	 */
	public void addFunctionPointGroup(int functionPoint, AbstractConveyor conveyor) {
		Set<AbstractConveyor> set = this.functionPointGroups.get(functionPoint);
		if (set == null) {
			// Same as for filling state groups: TreeSet keeps one conveyor per ordering key.
			set = new TreeSet<AbstractConveyor>();
			this.functionPointGroups.put(functionPoint, set);
		}
		set.add(conveyor);
	}

	/**
	 * Get the entity alias id, i.e. a readable string identifier
	 * for this entity.
	 * @return The entity alias id.
	 */
	@Override
	public String getAliasId() {
		// Example: sender id 12 gives "BIN12".
		return "BIN" + this.senderId;
	}

	/**
	 * Get the tool tip text for the entity.
	 * @return The tool tip text.
	 */
	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>scanners=" + getScanners().size();
	}

	/**
	 * Draw a small rectangle depicting the controller.
	 * @see Entity#onDraw(Graphics, Viewport)
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, this.xpointsi, this.ypointsi);

		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(this.xpointsi, this.ypointsi, this.xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(this.xpointsi, this.ypointsi, this.xpointsi.length);

		// rectangle
		this.xpointsi[0] += 2;
		this.ypointsi[0] += 2;
		this.xpointsi[1] -= 2;
		this.ypointsi[1] += 2;
		this.xpointsi[2] -= 2;
		this.ypointsi[2] -= 2;
		this.xpointsi[3] += 2;
		this.ypointsi[3] -= 2;
		g.drawPolygon(this.xpointsi, this.ypointsi, this.xpointsi.length);
		
		if (viewport.showDetails(this.core)) {
			g.drawString(getAliasId(), this.xpointsi[3]+4, this.ypointsi[3]-5);
		}
	}
	
	/**
	 * Allows to open a runtime dialog to interact with the entity
	 * during a simulation run.
	 * @param parent The parent frame.
	 * @see com.dalmelix.simulation.editor.EntityRuntimeDialog
	 * @see com.dalmelix.simulation.dialogs.BinControllerRuntimeDialog
	 */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new BinControllerRuntimeDialog(parent);
	}

	/**
	 * Check entity attributes.
	 * @see com.dalmelix.simulation.core.Entity#onValidate(List)
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		// The connector is set in onReset, so validating before a reset reports it as missing.
		if (this.connector == null) {
			results.add(new ValidationMessage(this, "connector", "no NGKP connector found", ValidationMessage.Severity.MEDIUM));
		}
		if (this.connector != null) {
			if (!this.connector.hasConnection(this.senderPortTT13, this.receiverPortTT13)) {
				results.add(new ValidationMessage(this, "connector", "no NGKP connection found for sender port " + this.senderPortTT13 + " and receiver port " + this.receiverPortTT13, ValidationMessage.Severity.HIGH));
			}
			if (!this.connector.hasConnection(this.senderPortTT30, this.receiverPortTT30)) {
				results.add(new ValidationMessage(this, "connector", "no NGKP connection found for sender port " + this.senderPortTT30 + " and receiver port " + this.receiverPortTT30, ValidationMessage.Severity.HIGH));
			}
		}
		
		// Every pair is compared in both orders, so each conflicting pair of rules is reported
		// twice. A rule compared with itself never conflicts.
		for (BinFillingState fillingState1: this.fillingStates) {
			for (BinFillingState fillingState2: this.fillingStates) {
				int area1 = fillingState1.getArea();
				int area2 = fillingState2.getArea();
				int pos1 = fillingState1.getPosition();
				int pos2 = fillingState2.getPosition();

				if (fillingState1.getGroup().equals(fillingState2.getGroup())) {
					if (area1 != area2) {
						results.add(new ValidationMessage(this, "fillingStates", "ambiguous area for filling state group " + fillingState1.getGroup() + " found: " + area1 + " and " + area2, ValidationMessage.Severity.MEDIUM));
					}
					if (pos1 != pos2) {
						results.add(new ValidationMessage(this, "fillingStates", "ambiguous position for filling state group " + fillingState1.getGroup() + " found: " + pos1 + " and " + pos2, ValidationMessage.Severity.MEDIUM));
					}
				}
			}
		}
		
		if (this.opcuaSupport && this.opcua == null) {
			results.add(new ValidationMessage(this, "OPCUA", "no OPCUA connector found"));
		}
		// The file setting is a format pattern that receives the bin system number. Example:
		// "alerts_%02d.xml" with bin system 3 checks "alerts_03.xml". A malformed pattern throws
		// and is reported as invalid.
		if (!opcuaAlertDefintions.isEmpty()) {
			try {
				File file = new File(String.format(this.opcuaAlertDefintions, this.binSystem));
				if (!file.exists()) {
					results.add(new ValidationMessage(this, "OPCUA", "OPCUA alert defintion file '" + file + "' does not exists"));
				}
			} catch (Exception e) {
				results.add(new ValidationMessage(this, "OPCUA", "OPCUA alert defintion file pattern '" + this.opcuaAlertDefintions + "' is invalid"));
			}
		}
		this.dimensionClasses.onValidate(this, results);
	}

	/**
	 * @see #senderId
	 */
	@Override
	public int getSenderId() {
		return senderId;
	}

	/**
	 * @see #senderId
	 */
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	/**
	 * @see #receiverId
	 */
	@Override
	public int getReceiverId() {
		return receiverId;
	}

	/**
	 * @see #receiverId
	 */
	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	/**
	 * @see #senderPortTT13
	 */
	public int getSenderPortTT13() {
		return senderPortTT13;
	}

	/**
	 * @see #senderPortTT13
	 */
	public void setSenderPortTT13(int senderPortTT13) {
		this.senderPortTT13 = senderPortTT13;
	}

	/**
	 * @see #receiverPortTT13
	 */
	public int getReceiverPortTT13() {
		return receiverPortTT13;
	}

	/**
	 * @see #receiverPortTT13
	 */
	public void setReceiverPortTT13(int receiverPortTT13) {
		this.receiverPortTT13 = receiverPortTT13;
	}

	/**
	 * @see #senderPortTT30
	 */
	public int getSenderPortTT30() {
		return senderPortTT30;
	}

	/**
	 * @see #senderPortTT30
	 */
	public void setSenderPortTT30(int senderPortTT30) {
		this.senderPortTT30 = senderPortTT30;
	}

	/**
	 * @see #receiverPortTT30
	 */
	public int getReceiverPortTT30() {
		return receiverPortTT30;
	}

	/**
	 * @see #receiverPortTT30
	 */
	public void setReceiverPortTT30(int receiverPortTT30) {
		this.receiverPortTT30 = receiverPortTT30;
	}

	/**
	 * @see #binSystem
	 */
	public int getBinSystem() {
		return binSystem;
	}

	/**
	 * @see #binSystem
	 */
	public void setBinSystem(int binSystem) {
		this.binSystem = binSystem;
	}

	/**
	 * @see #normalizeTT30
	 */
	public boolean isNormalizeTT30() {
		return normalizeTT30;
	}

	/**
	 * @see #normalizeTT30
	 */
	public void setNormalizeTT30(boolean normalizeTT30) {
		this.normalizeTT30 = normalizeTT30;
	}

	/**
	 * @see #extendedFunctionPointRange
	 */
	public boolean isExtendedFunctionPointRange() {
		return extendedFunctionPointRange;
	}

	/**
	 * @see #extendedFunctionPointRange
	 */
	public void setExtendedFunctionPointRange(boolean extendedFunctionPointRange) {
		this.extendedFunctionPointRange = extendedFunctionPointRange;
	}

	/**
	 * @see #opcuaSupport
	 */
	public boolean isOpcuaSupport() {
		return opcuaSupport;
	}

	/**
	 * @see #opcuaSupport
	 */
	public void setOpcuaSupport(boolean opcuaSupport) {
		this.opcuaSupport = opcuaSupport;
	}

	/**
	 * @see #opcuaPlcName
	 */
	public String getOpcuaPlcName() {
		return opcuaPlcName;
	}
	
	/**
	 * @see #opcuaPlcName
	 */
	public void setOpcuaPlcName(String opcuaPlcName) {
		this.opcuaPlcName = opcuaPlcName;
	}

	/**
	 * @see #opcuaAlertDefintions
	 */
	public String getOpcuaAlertDefintions() {
		return opcuaAlertDefintions;
	}

	/**
	 * @see #opcuaAlertDefintions
	 */
	public void setOpcuaAlertDefintions(String opcuaAlertDefintions) {
		this.opcuaAlertDefintions = opcuaAlertDefintions;
	}

	/**
	 * @see #scanners
	 */
	public Map<String, BinScanner> getScanners() {
		return scanners;
	}

	/**
	 * @see #scanners
	 */
	public void setScanners(Map<String, BinScanner> scanners) {
		this.scanners = scanners;
	}
	
	/**
	 * @see #transferpoints
	 */
	public Map<String, BinSRMTransferPoint> getTransferpoints() {
		return transferpoints;
	}

	/**
	 * @see #transferpoints
	 */
	public void setTransferpoints(Map<String, BinSRMTransferPoint> transferpoints) {
		this.transferpoints = transferpoints;
	}

	/**
	 * @see #connector
	 */
	public ConnectorNGKP getConnector() {
		return connector;
	}

	/**
	 * @see #connector
	 */
	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

	public List<BinFillingState> getFillingStates() {
		return fillingStates;
	}

	public void setFillingStates(List<BinFillingState> fillingStates) {
		this.fillingStates = fillingStates;
	}

	public Map<String, Set<Entity>> getFillingStateGroups() {
		return fillingStateGroups;
	}

	public void setFillingStateGroups(Map<String, Set<Entity>> fillingStateGroups) {
		this.fillingStateGroups = fillingStateGroups;
	}

	public Map<Integer, Set<AbstractConveyor>> getFunctionPointGroups() {
		return functionPointGroups;
	}

	public void setFunctionPointGroups(Map<Integer, Set<AbstractConveyor>> functionPointGroups) {
		this.functionPointGroups = functionPointGroups;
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

	public byte[] getOpcuaAlerts() {
		return opcuaAlerts;
	}

	public void setOpcuaAlerts(byte[] opcuaAlerts) {
		this.opcuaAlerts = opcuaAlerts;
	}

	/**
	 * mfsRelevant is non-null after construction and onLoad, so unboxing it does not throw.
	 */
	public boolean isMfsRelevant() {
		return mfsRelevant;
	}

	public void setMfsRelevant(boolean mfsRelevant) {
		this.mfsRelevant = mfsRelevant;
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
		// Two connections, "<id>-TT13" and "<id>-TT3x", using the same port pairs that onValidate
		// checks.
		return Arrays.asList(new ConnectorNGKPConnection(this.getId() + "-TT13", null, this.senderPortTT13, this.receiverPortTT13, this.senderId, this.receiverId),
				new ConnectorNGKPConnection(this.getId() + "-TT3x", null, this.senderPortTT30, this.receiverPortTT30, this.senderId, this.receiverId));
	}	
}

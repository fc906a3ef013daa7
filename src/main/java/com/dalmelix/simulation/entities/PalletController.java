package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.PalletControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.entities.mfs.IMfsDimensionClassProvider;
import com.dalmelix.simulation.entities.mfs.MfsDimensionClasses;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;
import com.dalmelix.simulation.telegrams.ngkp.TT1518Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1530;
import com.dalmelix.simulation.telegrams.ngkp.TT1533;
import com.dalmelix.simulation.telegrams.ngkp.TT1533Version1;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.awt.Graphics;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * controller for pallet based material flow system
 */
public class PalletController extends Entity implements IOpcuaHandler, IController, IMfsDimensionClassProvider, IConnectorNGKPPartner, IMfsDeviceController {
	private static final long serialVersionUID = 1L;

	/**
	 * sender id of controller used when sending telegram to MFC
	 */
	protected int senderId;
	
	/**
	 * receiver id of controller used when sending telegram to MFC
	 */
	protected int receiverId;
	
	/**
	 * sender port of controller used when sending telegram to MFC
	 */
	@AntSimSocConfig
	protected int senderPort;

	/**
	 * receiver port of controller used when sending telegram to MFC
	 */
	@AntSimSocConfig
	protected int receiverPort;

	/**
	 * conveyor system number
	 */
	protected int conveyorSystem;
	
	/**
	 * TT1510 version used by controller
	 */
	protected int versionTT1510;
	
	/**
	 * TT1510 sub type used when sending TT1510 telegram to MFC (default is 3)
	 */
	protected int subTypeTT1510;
	
	/**
	 * TT1533 sub type used when sending TT1533 telegram to MFC (default is 1)
	 */
	protected int subTypeTT1533;
	
	/**
	 * flag if OPCUA support is available
	 */
	protected boolean opcuaSupport;
	
	/**
	 * OPCUA definition file pattern for alert mappings. empty by default.
	 * formatted with the conveyor system number
	 */
	protected String opcuaAlertDefintions;
	
	/**
	 * MFS service name for handling
	 */
	@StringProperty(
		category="MFS",
		allowedProvider="mfsServiceName",
		allowOther=true,
		allowOtherEmpty=true
	)
	@PropertyTooltip("optional MFS configuration: custom MFS service name.<br>if not configured, MFS will use default rules to determine MFS service name")
	protected String mfsServiceName;

	/**
	 * definition of dimension classes (e.g. height classes) for MFS
	 */
	@PropertyTooltip(
		value="definition of dimension classes (e.g. height classes) for MFS",
		embedded=true
	)
	protected MfsDimensionClasses dimensionClasses;

	/**
	 * conveyors
	 */
	protected transient Map<String,PalletConveyor> conveyors;
	protected transient Map<String,PalletFromTelegramCreator> creators;

	/**
	 * connector to handle telegrams
	 */
	protected transient ConnectorNGKP connector;

	/**
	 * connector for OPCUA
	 */
	protected transient ConnectorOPCUA opcua;
	
	/**
	 * prefix for OPCUA system nodes
	 */
	protected transient String opcuaSystemPrefix;
	
	/**
	 * prefix for OPCUA alert nodes
	 */
	protected transient String opcuaAlertPrefix;
	
	/**
	 * values of OPCUA alerts (each 16 bit)
	 */
	protected transient int[] opcuaAlerts;
	
	/**
	 * constructor
	 */
	public PalletController() {
		sizex=1.0;
		sizey=1.0;
		sizez=1.0;
		transparent=true;
		senderId=0;
		receiverId=201;
		senderPort=0;
		receiverPort=0;
		conveyorSystem=0;
		versionTT1510=1;
		subTypeTT1510=3;
		subTypeTT1533=1;
		opcuaSupport=false;
		opcuaAlertDefintions="";
		// The map is created here so getConveyors() and the tooltip work before the first reset.
		conveyors=new HashMap<>();
		connector=null;
		dimensionClasses=new MfsDimensionClasses();
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onLoad()
	 */
	@Override
	public void onLoad() {
		super.onLoad();

		// fix null values for missing defaults
		if (opcuaAlertDefintions==null) opcuaAlertDefintions="";
		// These defaults must be set before dimensionClasses.onLoad() below, which would otherwise
		// be called on null.
		if (dimensionClasses==null) dimensionClasses=new MfsDimensionClasses();
		
		// handle embedded dimension classes
		dimensionClasses.onLoad();
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onAttributesChanged()
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("senderId", senderId, 0, "Pallet Controller");
		setIntegerProperty("receiverId", receiverId, 0, "Pallet Controller");
		setIntegerProperty("senderPort", senderPort, 0, "Pallet Controller");
		setIntegerProperty("receiverPort", receiverPort, 0, "Pallet Controller");
		setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Pallet Controller");
		// Every value is stored under the "Pallet Controller" group. onPropertiesChanged reads the
		// same keys back.
		setIntegerProperty("versionTT1510", versionTT1510, 0, "Pallet Controller");
		setIntegerProperty("subTypeTT1510", subTypeTT1510, 0, "Pallet Controller");
		setIntegerProperty("subTypeTT1533", subTypeTT1533, 0, "Pallet Controller");
		setBooleanProperty("opcuaSupport", opcuaSupport, "Pallet Controller");
		setStringProperty("opcuaAlertDefintions", opcuaAlertDefintions, "Pallet Controller");
		dimensionClasses.onAttributesChanged(this);
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onPropertiesChanged()
	 */
	@Override
	public void onPropertiesChanged() {
		senderId=getIntegerProperty("senderId");
		receiverId=getIntegerProperty("receiverId");
		senderPort=getIntegerProperty("senderPort");
		receiverPort=getIntegerProperty("receiverPort");
		conveyorSystem=getIntegerProperty("conveyorSystem");
		versionTT1510=getIntegerProperty("versionTT1510");
		subTypeTT1510=getIntegerProperty("subTypeTT1510");
		subTypeTT1533=getIntegerProperty("subTypeTT1533");
		opcuaSupport=getBooleanProperty("opcuaSupport");
		opcuaAlertDefintions=getStringProperty("opcuaAlertDefintions");
		// The fields are copied first and the base class is called last, so the base handling runs
		// with the new values.
		dimensionClasses.onPropertiesChanged(this);
		super.onPropertiesChanged();
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#clone()
	 */
	@Override
	public Object clone() {
		try {
			PalletController entity=(PalletController) super.clone();
			// The clone gets its own empty conveyor map and its own dimension classes, so editing
			// or resetting it does not touch this entity. On failure, the error is logged and null
			// is returned.
			entity.conveyors=new HashMap<>();
			entity.dimensionClasses=(MfsDimensionClasses) dimensionClasses.clone();
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: "+e.toString(), e);
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getCategory()
	 */
	@Override
	public String getCategory() {
		return "Pallet";
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.entities.IController#onReset()
	 */
	@Override
	public void onReset() {
		// cleanup conveyors
		conveyors=new HashMap<>();
		
		// find our connector
		connector=CoreUtils.getConnectorNGKP(core, senderId, this);
		
		// get OPCUA connector
		opcua=CoreUtils.getConnectorOPCUA(core);
		
		// cleanup creators
		creators=new HashMap<>();
		
		// collect conveyors and creators for this system
		for(Entity entity : getEntities()) {
			if (entity instanceof PalletConveyor) {
				PalletConveyor conveyor=(PalletConveyor) entity;
				conveyors.put(conveyor.getAliasId(), conveyor);
			}
			if (entity instanceof PalletFromTelegramCreator) {
				PalletFromTelegramCreator creator=(PalletFromTelegramCreator) entity;
				creators.put(creator.getAliasId(), creator);
			}
		}
		
		// get OPCUA prefix for system nodes - e.g. PLANT.PHYSICAL.CS.F51.Status
		opcuaSystemPrefix=String.format("PLANT.PHYSICAL.CS.F%02d.", conveyorSystem);
		
		// get OPCUA prefix for alert nodes - e.g. PLANT.NS.TRIGGERS.F51
		opcuaAlertPrefix=String.format("PLANT.NS.TRIGGERS.F%02d", conveyorSystem);
		
		// create alert array
		opcuaAlerts=new int[798];
		
		// call after set up
		super.onReset();
	}
	
	/**
	 * return all entities. subclasses may use this to filter entities from other systems
	 * 
	 * @return collected entities
	 */
	@Override
	public List<Entity> getEntities() {
		List<Entity> entities=core.getEntitiesByController(this);
		
		// fallback if no entities are assigned to this controller: collect by conveyor system
		if (entities.isEmpty()) {
			// collect fallback entries from system
			for(Entity entity : core.getEntities()) {
				if (entity instanceof PalletConveyor) {
					PalletConveyor conveyor=(PalletConveyor) entity;
					if (conveyor.getConveyorSystem()==conveyorSystem) {
						// Fallback entities are added to the list returned by
						// getEntitiesByController, so that list must accept additions.
						entities.add(entity);
					}
				}
				if (entity instanceof PalletMultiPlaceConveyor) {
					PalletMultiPlaceConveyor conveyor=(PalletMultiPlaceConveyor) entity;
					if (conveyor.getConveyorSystem()==conveyorSystem) {
						entities.add(entity);
					}
				}
				if (entity instanceof PalletFromTelegramCreator) {
					PalletFromTelegramCreator creator=(PalletFromTelegramCreator) entity;
					if (creator.getConveyorSystem()==conveyorSystem) {
						entities.add(entity);
					}
				}
			}
		}
		
		return entities;
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onStarted()
	 */
	@Override
	public void onStarted() {
		super.onStarted();
		
		// send initial status
		handleStatusRequest(0);
		
		// all alerts are OFF
		handleOpcuaAlertReset();
	}
	
	@Override
	public String getTelegramHandlerId() {
		// The handler id is the sender id as text, the same value used to look up the connector in
		// onReset.
		return Integer.toString(senderId);
	}

	@Override
	public void onTelegram(Telegram telegram) {
		if (telegram instanceof TT1530) {
			TT1530 tt1530=(TT1530) telegram;
			// Topic 1 is a status request and topic 4 is special-device settings. Any other topic
			// is only logged.
			if (tt1530.getTopic()==1) {
				handleStatusRequest(tt1530);
			}
			else if (tt1530.getTopic()==4) {
				handleSettingSpecialDevices(tt1530);
			}
			else {
				core.logError(this, "unable to handle telegram, unknown topic: "+tt1530.getTopic());
			}
		}
		else if (telegram instanceof TT1510) {
			TT1510 tt1510=(TT1510) telegram;
			
			// feeder orders are routed to the creator by source system/unit/place
			if (tt1510.isFeederOrder()) {
				int telConveyorSystem=tt1510.getSourceSystem();
				int telConveyorUnit=tt1510.getSourceUnit();
				int telConveyorPlace=tt1510.getSourcePlace();

				// get creator for feeder order
				PalletFromTelegramCreator creator=creators.get(telConveyorSystem+"/"+telConveyorUnit+"/"+telConveyorPlace);
				if (creator!=null) {
					creator.handleTelegram(tt1510);
				}
				// Feeder orders never reach the conveyor branch below. If no creator matches, the
				// order is dropped without a log entry.
				return;
			}
			
			// copy source to last notice
			tt1510.copySourceToLastNotice();
			
			// get conveyor for transport order
			PalletConveyor conveyor=conveyors.get(tt1510.getSourceID());
			if (conveyor!=null) {
				conveyor.handleTransportOrder(tt1510);
			}
			else {
				core.logError(this, "unable to handle telegram, unknown source: "+tt1510.getSourceID());
			}
		} else if (telegram instanceof TT1518Version1) { 
			TT1518Version1 tt1518=(TT1518Version1) telegram;
			// Only topic 2 of TT1518 is handled. Any other topic is only logged.
			if (tt1518.getTopic()==2) {
				handleSetDisplayData(tt1518);
			}
			else {
				core.logError(this, "unable to handle telegram, unknown TT1518 topic: "+tt1518.getTopic());
			}
		}
		else {
			core.logError(this, "unable to handle telegram, unknown telegram type: "+telegram);
		}
	}
	
	/**
	 * handle status request
	 * 
	 * @param request request telegram
	 */
	public void handleStatusRequest(TT1530 request) {
		// The TT1533 is sent first, then the special-device hook, which does nothing here.
		handleStatusRequest(request.getStatusRequestID());
		handleStatusSpecialDevicesRequest(request.getStatusRequestID());
	}
	
	/**
	 * handle request with given id and send TT1533
	 * 
	 * @param requestId status request id
	 */
	public void handleStatusRequest(int requestId) {
		// log
		core.logInfo(this, "handle status request for request id "+requestId);
				
		TT1533 tt1533=new TT1533Version1();
		tt1533.setStatusRequestID(requestId);
		tt1533.setTopic(1);
		tt1533.setSubType(subTypeTT1533);

		// set valid bit and all status bits
		tt1533.setBit(true, 16, 0);
		// Bytes 18 to 98 are 81 bytes, or 648 status bits, so units 0 to 647 all start as OK.
		for (int byteIndex=18; byteIndex<=98; byteIndex++) {
			for (int bitIndex=0; bitIndex<=7; bitIndex++) {
				tt1533.setBit(true, byteIndex, bitIndex);
			}
		}
		
		// collect errors
		for(Entity entity : core.getEntities()) {			
			// This scans all entities in the core, not getEntities(), so any PalletConveyor with
			// the same conveyor system counts, even if it is assigned to another controller.
			// PalletMultiPlaceConveyor is not checked here.
			if (entity instanceof PalletConveyor) {
				PalletConveyor conveyor=(PalletConveyor) entity;
				if (conveyor.getConveyorSystem()==conveyorSystem) {
					if (conveyor.isError()) {
						// set conveyor unit status
						int byteIndex=18+(conveyor.getConveyorUnit()/8);
						int bitIndex=conveyor.getConveyorUnit()%8;
						tt1533.setBit(false, byteIndex, bitIndex);
					}
				}
			}
		}
		
		// send to MFC
		sendTelegram(tt1533, this);
	}
	
	/**
	 * handle status request for special devices
	 * 
	 * @param requestId status request id
	 */
	public void handleStatusSpecialDevicesRequest(int requestId) {
		// do nothing
	}

	/**
	 * handle settings for special devices
	 * 
	 * @param tt1530 request telegram
	 */
	public void handleSettingSpecialDevices(TT1530 tt1530) {
		// do nothing
	}
	
	/**
	 * handle set display data for special devices
	 * 
	 * @param tt1518 telegram
	 */
	public void handleSetDisplayData(TT1518Version1 tt1518) {
		// do nothing
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.entities.IOpcuaHandler#onServerReconnect()
	 */
	@Override
	public void onServerReconnect() {
		// After a reconnect only the status node is rewritten. The alert array is written again
		// only on the next update or reset.
		handleOpcuaStatusUpdate();
	}
	
	/**
	 * update OPCUA status for the system
	 * Default: write status 1
	 * 
	 */
	public void handleOpcuaStatusUpdate() {
		// check if we can operate
		if (canHandleOpcuaUpdates()) {		
			// send status update
			opcua.writeUnsignedByte(opcuaSystemPrefix+"Status", 1);
		}
	}

	/**
	 * clear and write OPCUA alerts
	 */
	public void handleOpcuaAlertReset() {
		// check if we can operate
		if (canHandleOpcuaUpdates()) {		
			// reset alerts (for collection)
			Arrays.fill(opcuaAlerts, 0);
			
			// send alert reset
			opcua.writeSignedInt16Array(opcuaAlertPrefix, opcuaAlerts);
		}
	}
	
	/**
	 * handle OPCUA alert update by updating bits and writing alerts
	 * 
	 * @param alerts alert updates
	 */
	public void handleOpcuaAlertUpdate(List<OpcuaUtils.OpcuaAlert> alerts) {
		// check if we have anything to do
		if (alerts.isEmpty()) return;
		
		// enable collected alerts
		for (OpcuaUtils.OpcuaAlert alert : alerts) {
			// Bits are updated and logged even when OPCUA cannot be written. A later write or
			// reset then starts from this state.
			if (alert.isEnabled()) {
				setOpcuaAlert(alert.getIndex(), true);
			} else {
				setOpcuaAlert(alert.getIndex(), false);
			}
		}
		
		// log all alerts
		core.logInfo(this, "updated "+alerts.size()+" alerts to "+Arrays.toString(opcuaAlerts));
		
		// check if we can operate
		if (canHandleOpcuaUpdates()) {		
			// write alerts
			opcua.writeSignedInt16Array(opcuaAlertPrefix, opcuaAlerts);
		}
	}
	
	/**
	 * set alert bit
	 * 
	 * @param index index
	 * @param value true for alert on, false for off
	 */
	public void setOpcuaAlert(int index, boolean value) {
		// compute correct byte
		int bytePos=index/16;
		int bitPos=index%16;
		
		// apply changes if within size
		if (bytePos<opcuaAlerts.length) {
			if (value) {
				// Alerts are packed 16 per word: index 37 gives word 2 and bit 5, so word 2 gets
				// 0x20. With 798 words, indices 0 to 12767 are stored and larger indices are
				// ignored.
				opcuaAlerts[bytePos]|=0x01<<bitPos;
			} else {
				opcuaAlerts[bytePos]&=~(0x01<<bitPos);
			}
		}
	}

	/**
	 * get alert on/off
	 * 
	 * @param index index to check
	 * @return true if alert is on, false if off
	 */
	public boolean isOpcuaAlert(int index) {
		// compute correct byte
		int bytePos=index/16;
		int bitPos=index%16;
		
		// Out-of-range indices read as off instead of failing.
		if (bytePos<opcuaAlerts.length) {
			int mask=0x01<<bitPos;
			return ((opcuaAlerts[bytePos] & mask) == mask);
		} else {
			return false;
		}
	}
	
	/**
	 * compute OPCUA alert word for given position
	 * 
	 * @param pos position to compute
	 * @return alert word computed from alerts
	 */
	public int computeOpcuaAlertWord(int pos) {
		int w=0;
		for (int bitPos=0; bitPos<16; bitPos++) {
			if (isOpcuaAlert(pos*16+bitPos)) {
				w|=0x01<<bitPos;
			}
		}
		return w;
	}
	
	/**
	 * check if OPCUA updates can be handled
	 * 
	 * @return true if can handle, otherwise false
	 */
	public boolean canHandleOpcuaUpdates() {
		// Both the flag and a connector found in onReset are required. Every OPCUA write is
		// skipped otherwise.
		if (opcuaSupport && opcua != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * get conveyor unit for given conveyor - supports different conveyor types
	 * 
	 * @param conveyor conveyor to use
	 * @return conveyor unit
	 */
	public int getConveyorUnit(AbstractConveyor conveyor) {
		if (conveyor instanceof PalletConveyor) {
			return ((PalletConveyor)conveyor).getConveyorUnit();
		} else if (conveyor instanceof PalletMultiPlaceConveyor) {
			return ((PalletMultiPlaceConveyor)conveyor).getConveyorUnit();
		} else {
			return 0;
		}
	}
	
	/**
	 * send given telegram to connector with given sender - will update/set sender, receiver id and port
	 * 
	 * @param telegram telegram to send
	 * @param sender sender of telegram for routing
	 */
	public void sendTelegram(NGKPTelegram telegram, Entity sender) {
		// Every outgoing telegram is given this controller's ids and sender port, overwriting
		// whatever the caller set. Without a connector, the telegram is logged and not sent.
		telegram.setSenderID(senderId);
		telegram.setReceiverID(receiverId);
		telegram.setPort(senderPort);
		if (connector != null) {
			connector.sendTelegram(sender, telegram);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: "+telegram);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getAliasId()
	 */
	@Override
	public String getAliasId() {
		// senderId 7 gives "PAL7".
		return "PAL"+senderId;
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getToolTip()
	 */
	@Override
	public String getToolTip() {
		// The conveyor map is empty until onReset, so the tooltip shows 0 conveyors before then.
		return super.getToolTip()+"<br>conveyers="+getConveyors().size();
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onDraw(java.awt.Graphics, com.dalmelix.simulation.editor.Viewport)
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

		// This shrinks the outline by 2 pixels on each side to draw an inner frame. It changes the
		// shared point arrays in place, so the alias text is placed relative to the inner corner.
		// The arrays are refilled on the next draw.
		xpointsi[0]+=2;
		ypointsi[0]+=2;
		xpointsi[1]-=2;
		ypointsi[1]+=2;
		xpointsi[2]-=2;
		ypointsi[2]-=2;
		xpointsi[3]+=2;
		ypointsi[3]-=2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core)) {
			g.drawString(getAliasId(),xpointsi[3]+4,ypointsi[3]-5);
		}
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getRuntimeDialog(javax.swing.JFrame)
	 */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PalletControllerRuntimeDialog(parent);
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onValidate(java.util.List)
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// check for connector
		if(connector==null) {
			// A missing NGKP connector is reported as MEDIUM, while a missing port connection is
			// reported as HIGH.
			results.add(new ValidationMessage(this, "connector", "no NGKP connector found", ValidationMessage.Severity.MEDIUM));
		}

		// check for ports in connector
		if(connector!=null && !connector.hasConnection(senderPort, receiverPort)) {
			results.add(new ValidationMessage(this, "connector", "no NGKP connection found for sender port "+senderPort+" and receiver port "+receiverPort, ValidationMessage.Severity.HIGH));
		}
		
		// check for connector
		if(opcuaSupport && opcua==null) {
			// This is reported only when OPCUA is enabled. Without the connector, every alert and
			// status write is skipped.
			results.add(new ValidationMessage(this, "OPCUA", "no OPCUA connector found"));
		}
		
		// check for file
	    if (!opcuaAlertDefintions.isEmpty()) {
	    	try {
		    	// The pattern is formatted with the conveyor system number, for example
		    	// "alerts_F%02d.csv" with 51 gives "alerts_F51.csv". A pattern that String.format
		    	// rejects ends up in the catch below.
		    	File file=new File(String.format(opcuaAlertDefintions, conveyorSystem));
		    	if (!file.exists()) {
		    		results.add(new ValidationMessage(this, "OPCUA", "OPCUA alert defintion file '"+file+"' does not exists"));
		    	}
	    	} catch (Exception e) {
	    		results.add(new ValidationMessage(this, "OPCUA", "OPCUA alert defintion file pattern '"+opcuaAlertDefintions+"' is invalid"));
	    	}
	    }
	    
	    // handle embedded dimension classes
	    dimensionClasses.onValidate(this, results);
	}

	/**
	 * @return the senderId
	 */
	@Override
	public int getSenderId() {
		return senderId;
	}

	/**
	 * @param senderId the senderId to set
	 */
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	/**
	 * @return the receiverId
	 */
	@Override
	public int getReceiverId() {
		return receiverId;
	}

	/**
	 * @param receiverId the receiverId to set
	 */
	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	/**
	 * @return the senderPort
	 */
	public int getSenderPort() {
		return senderPort;
	}

	/**
	 * @param senderPort the senderPort to set
	 */
	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	/**
	 * @return the receiverPort
	 */
	public int getReceiverPort() {
		return receiverPort;
	}

	/**
	 * @param receiverPort the receiverPort to set
	 */
	public void setReceiverPort(int receiverPort) {
		this.receiverPort = receiverPort;
	}

	/**
	 * @return the conveyorSystem
	 */
	public int getConveyorSystem() {
		return conveyorSystem;
	}

	/**
	 * @param conveyorSystem the conveyorSystem to set
	 */
	public void setConveyorSystem(int conveyorSystem) {
		this.conveyorSystem = conveyorSystem;
	}

	/**
	 * @return the versionTT1510
	 */
	public int getVersionTT1510() {
		return versionTT1510;
	}

	/**
	 * @param versionTT1510 the versionTT1510 to set
	 */
	public void setVersionTT1510(int versionTT1510) {
		this.versionTT1510 = versionTT1510;
	}

	/**
	 * @return the subTypeTT1510
	 */
	public int getSubTypeTT1510() {
		return subTypeTT1510;
	}

	/**
	 * @param subTypeTT1510 the subTypeTT1510 to set
	 */
	public void setSubTypeTT1510(int subTypeTT1510) {
		this.subTypeTT1510 = subTypeTT1510;
	}

	/**
	 * @return the subTypeTT1533
	 */
	public int getSubTypeTT1533() {
		return subTypeTT1533;
	}

	/**
	 * @param subTypeTT1533 the subTypeTT1533 to set
	 */
	public void setSubTypeTT1533(int subTypeTT1533) {
		this.subTypeTT1533 = subTypeTT1533;
	}

	/**
	 * @return the opcuaSupport
	 */
	public boolean isOpcuaSupport() {
		return opcuaSupport;
	}

	/**
	 * @param opcuaSupport the opcuaSupport to set
	 */
	public void setOpcuaSupport(boolean opcuaSupport) {
		this.opcuaSupport = opcuaSupport;
	}

	/**
	 * @return the conveyors
	 */
	public Map<String,PalletConveyor> getConveyors() {
		return conveyors;
	}

	/**
	 * @param conveyors the conveyors to set
	 */
	public void setConveyors(Map<String,PalletConveyor> conveyors) {
		this.conveyors = conveyors;
	}

	/**
	 * @return the connector
	 */
	public ConnectorNGKP getConnector() {
		return connector;
	}

	/**
	 * @param connector the connector to set
	 */
	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

	/**
	 * @return the opcua
	 */
	public ConnectorOPCUA getOpcua() {
		return opcua;
	}

	/**
	 * @param opcua the opcua to set
	 */
	public void setOpcua(ConnectorOPCUA opcua) {
		this.opcua = opcua;
	}
	
	/**
	 * @return the opcuaSystemPrefix
	 */
	public String getOpcuaSystemPrefix() {
		return opcuaSystemPrefix;
	}

	/**
	 * @param opcuaSystemPrefix the opcuaSystemPrefix to set
	 */
	public void setOpcuaSystemPrefix(String opcuaSystemPrefix) {
		this.opcuaSystemPrefix = opcuaSystemPrefix;
	}

	/**
	 * @return the opcuaAlertPrefix
	 */
	public String getOpcuaAlertPrefix() {
		return opcuaAlertPrefix;
	}

	/**
	 * @param opcuaAlertPrefix the opcuaAlertPrefix to set
	 */
	public void setOpcuaAlertPrefix(String opcuaAlertPrefix) {
		this.opcuaAlertPrefix = opcuaAlertPrefix;
	}

	/**
	 * @return the opcuaAlerts
	 */
	public int[] getOpcuaAlerts() {
		return opcuaAlerts;
	}

	/**
	 * @param opcuaAlerts the opcuaAlerts to set
	 */
	public void setOpcuaAlerts(int[] opcuaAlerts) {
		this.opcuaAlerts = opcuaAlerts;
	}

	/**
	 * @return the opcuaAlertDefintions
	 */
	public String getOpcuaAlertDefintions() {
		return opcuaAlertDefintions;
	}

	/**
	 * @param opcuaAlertDefintions the opcuaAlertDefintions to set
	 */
	public void setOpcuaAlertDefintions(String opcuaAlertDefintions) {
		this.opcuaAlertDefintions = opcuaAlertDefintions;
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.entities.mfs.IMfsDimensionClassProvider#getDimensionClasses()
	 */
	@Override
	public MfsDimensionClasses getDimensionClasses() {
		return dimensionClasses;
	}

	/**
	 * @param dimensionClasses the dimensionClasses to set
	 */
	@Override
	public void setDimensionClasses(MfsDimensionClasses dimensionClasses) {
		this.dimensionClasses = dimensionClasses;
	}

	/**
	 * @return the mfsServiceName
	 */
	@Override
	public String getMfsServiceName() {
		return mfsServiceName;
	}

	/**
	 * @param mfsServiceName the mfsServiceName to set
	 */
	public void setMfsServiceName(String mfsServiceName) {
		this.mfsServiceName = mfsServiceName;
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.entities.IConnectorNGKPPartner#getNGKPConnections()
	 */
	@Override
	public List<ConnectorNGKPConnection> getNGKPConnections() {
		return Arrays.asList(
			// use controller without device map
			new ConnectorNGKPConnection(
				getId(),
				null,
				senderPort,
				receiverPort,
				senderId,
				receiverId
			)
		);
	}
}

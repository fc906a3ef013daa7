/*
 * Routes RCE telegrams between the overhead unit entities of one conveyor system and an MFS
 * connection. On reset the controller collects its units into a map keyed by unit number. From
 * that map it derives the list of circulation conveyors, and connect and disconnect notifications
 * are passed on to each of them. Incoming LOOP messages go to a unit chosen by subtracting
 * unitQueueOffset from the destination queue. Outgoing telegrams get their addressing fields from
 * senderId, receiverId and the sending unit's queue number before they go to the connector.
 * onReset must run before connecting or handling telegrams, because those read the collections it
 * builds.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.translog.OverheadControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.AntSimSocConfig;
import com.dalmelix.simulation.entities.IConnectionListener;
import com.dalmelix.simulation.entities.IController;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.obtedor.ocs.telegram.RceMessageLOOP;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class OverheadController extends Entity implements IController, IRceTelegramHandler, IConnectionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Used by getEntities to find this controller's entities when the core has none registered for
	 * it.
	 */
	@PropertyTooltip("This number identifies the conveyor system in the RCE telegrams.<br>"
			+ " Also is used to associate unit entities belonging to the conveyor system with the controller.")
	protected int rceNumber;

	@PropertyTooltip("This number, when added to the unit number of an overhead unit entity,"
			+ " determines the so-called queue number, which is used in RCE telegrams for telegrams"
			+ " to and from the respective unit entity.")
	protected int unitQueueOffset = 10;

	@AntSimSocConfig
	@PropertyTooltip("IP address of MFS server to connect with (for configuration of ConnectorTranslog).")
	protected String mfsIpAddress;

	@AntSimSocConfig
	@PropertyTooltip("Port number on MFS server to connect with (for configuration of ConnectorTranslog).")
	protected int mfsPortNumber;

	@PropertyTooltip("When disabled the controller is prevented to establish a connection to MFS. Same effect as removing the entity")
	protected boolean disableRceController = false;

	@PropertyTooltip("The sender id used in RCE telegrams to and from MFS." + " Typically, this is the same as the RCE system number.")
	protected int senderId;

	@PropertyTooltip("The receiver Id of the controller, i.e. the node id / destination id for MFS, default is 0xF0 (240).")
	protected int receiverId = 0xf0;

	@PropertyTooltip("This property switches between the “old”, version 1, family of RCE telegrams (classic" + " translog) and the “new”, version 2, family of RCE telegrams (OBTEDOR for OCS).<br>"
			+ " False means use version 1, true means use version 2.")
	protected boolean extendedBarcodeInterface;

	@PropertyTooltip("When circulation conveyors are not switched on,<br> this value determines " + "how often MFS is polled for the required target state (N7 telegram).<br> " + "The value is in seconds.")
	protected int conveyorTargetStatePollTime = 30;

	@PropertyTooltip("This value determines how often circulation conveyor units report their current state" + " to MFS (N4/5/6 telegrams).<br> The value is in seconds.")
	protected int conveyorStateInfoTime = 60;

	/**
	 * Assigned from outside through setConnector; while it is null, sendTelegram logs an error and
	 * drops the telegram.
	 */
	protected transient ConnectorRce connector;
	/**
	 * Transient lookup state rebuilt by every onReset from getEntities, so it is null until the
	 * first reset.
	 */
	protected transient Map<Integer, AbstractOverheadUnit> units;
	protected transient List<OverheadCirculationConveyor> circulationConveyors;

	public OverheadController() {
	}

	@Override
	public String getCategory() {
		return "Overhead";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("rceNumber", rceNumber, 1, 255, "Controller");
		setIntegerProperty("unitQueueOffset", unitQueueOffset, 0, 255, "Controller");
		setStringProperty("mfsIpAddress", mfsIpAddress, "Controller");
		setIntegerProperty("mfsPortNumber", mfsPortNumber, "Controller");
		setIntegerProperty("senderId", senderId, 0, "Controller");
		setIntegerProperty("receiverId", receiverId, 0, "Controller");
		setBooleanProperty("extendedBarcodeInterface", extendedBarcodeInterface, "Controller");
		setIntegerProperty("conveyorTargetStatePollTime", conveyorTargetStatePollTime, 0, "Controller");
		setIntegerProperty("conveyorStateInfoTime", conveyorStateInfoTime, 0, "Controller");
		setBooleanProperty("disableRceController", disableRceController, "Controller");
	}

	@Override
	public void onPropertiesChanged() {
		rceNumber = getIntegerProperty("rceNumber");
		unitQueueOffset = getIntegerProperty("unitQueueOffset");
		mfsIpAddress = getStringProperty("mfsIpAddress");
		mfsPortNumber = getIntegerProperty("mfsPortNumber");
		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");
		extendedBarcodeInterface = getBooleanProperty("extendedBarcodeInterface");
		conveyorTargetStatePollTime = getIntegerProperty("conveyorTargetStatePollTime");
		conveyorStateInfoTime = getIntegerProperty("conveyorStateInfoTime");
		disableRceController = getBooleanProperty("disableRceController");
		super.onPropertiesChanged();
	}

	/**
	 * Gray marks a disabled controller in the editor; otherwise the inherited color applies.
	 */
	@Override
	public Color getBackgroundColor() {
		return disableRceController ? Color.GRAY : super.getBackgroundColor();
	}

	@Override
	public Object clone() {
		// Returns a copy made by the inherited clone; if that fails the error is logged and null
		// is returned, so callers must handle null.
		try {
			return (OverheadController) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// Units are keyed by unit number; if two units share a number, the one put later replaces
		// the earlier, and only that one receives telegrams.
		units = new HashMap<Integer, AbstractOverheadUnit>();
		for (Entity entity : getEntities()) {
			if (entity instanceof AbstractOverheadUnit) {
				AbstractOverheadUnit unit = (AbstractOverheadUnit) entity;
				units.put(unit.getUnitNumber(), unit);
			}
		}
		// A senderId of 0 means "use the RCE number". The field itself is overwritten, so after
		// the first reset a later change of rceNumber no longer reaches senderId.
		if (senderId == 0) {
			senderId = rceNumber;
		}
		// Must run after the units map is filled, because getCirculationConveyors reads it.
		circulationConveyors = getCirculationConveyors();
	}

	@Override
	public void onConnect(Object connection) {
		onConnect();
	}

	@Override
	public void onDisconnect(Object connection) {
		onDisconnect();
	}

	public void onConnect() {
		// Requires onReset to have run, since circulationConveyors is null before that.
		for (OverheadCirculationConveyor circulationConveyor : circulationConveyors) {
			circulationConveyor.onRceConnected();
		}
	}

	public void onDisconnect() {
		for (OverheadCirculationConveyor circulationConveyor : circulationConveyors) {
			circulationConveyor.onRceDisconnected();
		}
	}

	public List<OverheadCirculationConveyor> getCirculationConveyors() {
		List<OverheadCirculationConveyor> result = new ArrayList<OverheadCirculationConveyor>();
		for (AbstractOverheadUnit unit : units.values()) {
			if (unit instanceof OverheadCirculationConveyor) {
				result.add((OverheadCirculationConveyor) unit);
			}
		}
		return result;
	}

	@Override
	public List<Entity> getEntities() {
		// If the core has no entities assigned to this controller, falls back to every overhead
		// entity whose RCE number equals this controller's rceNumber.
		List<Entity> entities = core.getEntitiesByController(this);
		if (entities.isEmpty()) {
			for (AbstractOverheadEntity entity : core.getEntitiesByClass(AbstractOverheadEntity.class)) {
				if (entity.getRceNumber() == rceNumber) {
					entities.add(entity);
				}
			}
		}
		return entities;
	}

	public Map<Integer, AbstractOverheadUnit> getUnits() {
		return units;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new OverheadControllerRuntimeDialog(parent);
	}

	@Override
	public void onRceTelegram(RceTelegramNORM telegram) {
		if (core.isInfoLog()) {
			core.logInfo(this, "handle " + telegram);
		}
		if (telegram instanceof RceMessageLOOP) {
			RceMessageLOOP message = (RceMessageLOOP) telegram;
			// Maps a queue number back to a unit, for example destination queue 13 with offset 10
			// selects unit 3. Unknown units and non-LOOP telegrams are only logged.
			AbstractOverheadUnit unit = units.get(message.getDestinationQueue() - unitQueueOffset);
			if (unit != null) {
				unit.onRceTelegram(message);
			} else {
				core.logWarn(this, "unable to handle telgram - could not find unit " + (message.getDestinationQueue() - unitQueueOffset) + ": " + message);
			}
		} else {
			core.logWarn(this, "unable to handle telgram - ignore it: " + telegram);
		}
	}

	public void sendTelegram(RceTelegramNORM telegram, AbstractOverheadUnit sender) {
		// Only destination nodes 0 and 0xF0 count as addressed to MFS.
		int destinationNode = telegram.getDestinationNode();
		if (destinationNode != 0 && destinationNode != 0xf0) {
			// telegrams not addressed to MFS are handled locally
			onRceTelegram(telegram);
			return;
		}
		// MFS-bound telegrams are readdressed to receiverId, queue 2, with senderId as source
		// node, whatever addressing they carried before.
		telegram.setTelDestination(receiverId);
		telegram.setDestinationNode(receiverId);
		telegram.setDestinationQueue(2);
		telegram.setSourceNode(senderId);
		// With no sending unit the source queue is 7. Otherwise it is unit number plus offset, for
		// example unit 4 with offset 10 gives 14, which is the reverse of the lookup in
		// onRceTelegram.
		if (sender == null) {
			telegram.setSourceQueue(7);
		} else {
			telegram.setSourceQueue(sender.getUnitNumber() + unitQueueOffset);
		}
		// LOOP messages also carry senderId as address and, when a unit sends, its unit number as
		// sub-address.
		if (telegram instanceof RceMessageLOOP) {
			RceMessageLOOP loop = (RceMessageLOOP) telegram;
			loop.setAdr(senderId);
			if (sender != null) {
				loop.setSubAdr(sender.getUnitNumber());
			}
		}
		// Tags the telegram with this entity's id as its connection name.
		telegram.setConnectionName(id);
		if (connector != null) {
			connector.sendTelegram(telegram, sender);
		} else {
			core.logError(this, "unable to send telegram, no Rce connector found: " + telegram);
		}
	}

	public ConnectorRce getConnector() {
		return connector;
	}

	public void setConnector(ConnectorRce connector) {
		this.connector = connector;
	}

	public void setRceNumber(int rceNumber) {
		this.rceNumber = rceNumber;
	}

	public int getRceNumber() {
		return rceNumber;
	}

	public void setUnitQueueOffset(int unitQueueOffset) {
		this.unitQueueOffset = unitQueueOffset;
	}

	public int getUnitQueueOffset() {
		return unitQueueOffset;
	}

	public void setMfsIpAddress(String mfsIpAddress) {
		this.mfsIpAddress = mfsIpAddress;
	}

	public String getMfsIpAddress() {
		return mfsIpAddress;
	}

	public void setMfsPortNumber(int mfsPortNumber) {
		this.mfsPortNumber = mfsPortNumber;
	}

	public int getMfsPortNumber() {
		return mfsPortNumber;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setExtendedBarcodeInterface(boolean extendedBarcodeInterface) {
		this.extendedBarcodeInterface = extendedBarcodeInterface;
	}

	public boolean isExtendedBarcodeInterface() {
		return extendedBarcodeInterface;
	}

	public void setConveyorTargetStatePollTime(int conveyorTargetStatePollTime) {
		this.conveyorTargetStatePollTime = conveyorTargetStatePollTime;
	}

	public int getConveyorTargetStatePollTime() {
		return conveyorTargetStatePollTime;
	}

	public void setConveyorStateInfoTime(int conveyorStateInfoTime) {
		this.conveyorStateInfoTime = conveyorStateInfoTime;
	}

	public int getConveyorStateInfoTime() {
		return conveyorStateInfoTime;
	}

	public boolean isDisableRceController() {
		return disableRceController;
	}

	public List<ConnectorRceConnection> getTranslogConnections() {
		// Describes the single MFS connection. senderId here is the value after any substitution
		// made at reset.
		return Arrays.asList(new ConnectorRceConnection(getId(), mfsIpAddress, mfsPortNumber, senderId, receiverId));
	}

}

/*
 * Connects the simulation to Cuby shuttles and aisle controllers over WaSoc connections, and holds
 * the Cuby driver configuration edited in the property sheet. Inbound telegrams enter through
 * handleTelegram. It picks the shuttle or aisle decoder from the matching connection, wraps the
 * decoded message in a CubyTelegram and queues it. onNotify later drains that queue and schedules
 * a TelegramEvent for the receiving entity found in receiverIdHandlerMap. Outbound messages go
 * through sendTelegram, which encodes them with a processor chosen by protocol version and sends
 * them on the connection with the requested sender port. onReset must run before any telegram
 * handling, because it creates the queue and both lookup maps that initHandler then fills.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.hash.Hashing;
import com.raltaro.cuby.communication.IMessageHandler;
import com.raltaro.cuby.communication.Metadata;
import com.raltaro.cuby.communication.messages.IMessage;
import com.raltaro.cuby.communication.messages.aisle.LifterOrderMessage;
import com.raltaro.cuby.communication.messages.aisle.TTMessage;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleMessage;
import com.raltaro.cuby.config.MaintenanceUI;
import com.raltaro.cuby.config.RoleName;
import com.raltaro.cuby.config.UserContainer;
import com.raltaro.wasoc.api.WaSocConnection;
import com.raltaro.wasoc.api.exception.SendTelegramException;
import com.raltaro.wasoc.api.state.WaSocConnectionState;
import com.raltaro.wasoc.api.telegram.InboundTelegram;
import com.raltaro.wasoc.api.telegram.OutboundTelegram;
import com.raltaro.wasoc.api.util.ByteUtilities;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.events.TelegramEvent;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.cuby.AntSimShuttleMessageProcessor;
import com.dalmelix.simulation.telegrams.cuby.CubyTelegram;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Graphics;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.io.FileUtils;

/**
 * Implements IMfsDeviceController and so exposes getMfsDeviceControllerName; onValidate warns when
 * two connectors share that name.
 */
public class ConnectorCuby extends ConnectorNGKP implements IMfsDeviceController {

	private static final long serialVersionUID = 1L;

	@AntSimSocConfig
	@PropertyTooltip("the server IP address used for DcCuby shuttle registration at runtime")
	protected String registerServer;

	/**
	 * Defaults to 15200; the constructor does not override it.
	 */
	@AntSimSocConfig
	@PropertyTooltip("the used for DcCuby shuttle registration at runtime")
	protected int registerPort = 15200;

	/**
	 * The field initializer leaves this false, but the constructor sets it to true to match the
	 * documented default.
	 */
	@AntSimSocConfig
	@PropertyTooltip("enables or disables the calibration error on calibration mismatch (default: enabled)")
	protected boolean calibrationMismatchErrorEnabled;

	/**
	 * Kept non-null by both the constructor and onLoad; getHealthStateScheduledTimes turns the
	 * entries into XML calendar values.
	 */
	@AntSimSocConfig
	@PropertyTooltip("configures the times of the day, "
			+ "when the health states of the shuttles should be requested")
	protected List<HealthStateScheduledTime> healthStateScheduledTimes;

	@JsonInclude
	@AntSimSocConfig
	@PropertyTooltip("enables or disabled the variable depth (default: enabled)")
	protected boolean variableDepth;

	@AntSimSocConfig
	@PropertyTooltip("the path for the log backups of the shuttles")
	protected String logBackupPath;

	/**
	 * Published under the property key "numberOfBackups" in the "ShuttleLogBackup" group, together
	 * with the backup path, user and password.
	 */
	@PropertyTooltip("the number of log backups per shuttle")
	protected int numberOfBackups;
	
	@AntSimSocConfig
	@PropertyTooltip("the username for the authentication of the log backups")
	protected String logBackupUser;

	@AntSimSocConfig
	@PropertyTooltip("the password for the authentication of the log backups")
	protected String logBackupPassword;

	/**
	 * Published as "statusTrackerFilePath" in the "StatusTracker" group, next to
	 * numberOfStatusTrackerFiles.
	 */
	@AntSimSocConfig
	@PropertyTooltip("the path for the status tracker files of Cuby - if empty the status tracker is deactivated")
	protected String statusTrackerFilePath;

	@AntSimSocConfig
	@PropertyTooltip("the number of saved status tracker files")
	protected int numberOfStatusTrackerFiles;

	@PropertyTooltip("the percentage of the speed the shuttles should use in X direction")
	protected int maxSpeedX;

	@PropertyTooltip("the percentage of the acceleration the shuttles should use in X direction")
	protected int accelerationX;

	@PropertyTooltip("the percentage of the speed the shuttles should use in Z direction")
	protected int maxSpeedZ;

	@PropertyTooltip("the percentage of the acceleration the shuttles should use in Z direction")
	protected int accelerationZ;

	@PropertyTooltip("the default delta i for the TU dimensions")
	protected int defaultDeltaI;

	@PropertyTooltip("the default TU length for the TU dimensions")
	protected int defaultTuLength;

	
	/**
	 * @deprecated use "shuttlePortRange" instead
	 */
	@Deprecated
	@AntSimSocConfig(propertyName = "shuttlePorts")
	protected String portsAsString; 

	
	/**
	 * The "Lighthouse (Legacy)" property group holds this and the three lh fields below.
	 */
	@AntSimSocConfig
	@PropertyTooltip(
			"MFS cuby driver lighthouse connection configuration:"
			+ "<br>The IP address and port for the lighthouse connection."
	)
	protected String lhHost;

	@AntSimSocConfig
	@PropertyTooltip(
			"MFS cuby driver lighthouse connection configuration"
	)
	protected String lhUserName;

	@AntSimSocConfig
	@PropertyTooltip(
			"MFS cuby driver lighthouse connection configuration"
	)
	protected String lhPassword;

	@PropertyTooltip(
			"MFS cuby driver lighthouse connection configuration:"
			+ "<br>The name of the shuttle controller, e.g. \"CBC01\"."
	)
	protected String lhSystemName;

	/**
	 * Defaults to 15001; restServicePort below defaults to 15002.
	 */
	@AntSimSocConfig
	@PropertyTooltip(
			"MFS cuby driver configuration:"
			+ "<br>Maintenance user interface port number."
	)
	protected int maintenanceUIPort;

	@AntSimSocConfig
	@PropertyTooltip(
			"MFS cuby driver configuration:"
			+ "<br>REST service port number."
	)
	protected int restServicePort;

	/**
	 * Defaults to "CBC01" and must differ between ConnectorCuby instances, or onValidate reports a
	 * MEDIUM message.
	 */
	@PropertyTooltip(
			"MFS cuby driver configuration:"
			+ "<br>The name of the Device Controller Cuby, e.g. \"CBC01\"."
	)
	protected String mfsDeviceControllerName;
	
	/**
	 * After onPropertiesChanged these users carry only a SHA-256 hash, because their plain
	 * passwords are cleared.
	 */
	@AntSimSocConfig
	@PropertyTooltip("configures the standard users of Cuby's MaintenanceUI")
	protected List<CubyMaintenanceUiUser> cubyMaintenanceUiStandardUsers;
	
	@AntSimSocConfig
	@PropertyTooltip("configures the super users of Cuby's MaintenanceUI")
	protected List<CubyMaintenanceUiUser> cubyMaintenanceUiSuperUsers;

	@AntSimSocConfig
	@PropertyTooltip(
			"MFS cuby driver configuration:"
			+ "<br>The name of the customer."
	)
	protected String customerName;

	@AntSimSocConfig
	@PropertyTooltip(
			"MFS cuby driver configuration:"
			+ "<br>The location of the customer."
	)
	protected String customerLocation;

	@AntSimSocConfig
	@PropertyTooltip(
			"MFS cuby driver configuration:"
			+ "<br>The path to logo of the customer."
	)
	protected String customerLogoPath;

	@RuntimeState
	protected transient LinkedBlockingQueue<CubyTelegram> cubyTelegrams;

	/**
	 * Caches one decoder per shuttle protocol version, so all shuttles on the same version share
	 * one processor; entries are added lazily.
	 */
	protected transient Map<Integer, AntSimShuttleMessageProcessor> shuttleMessageProcessors;

	/**
	 * Each aisle controller is stored twice, under its receiver port and under its sender port, so
	 * an inbound telegram can be matched by either port.
	 */
	protected transient Map<Integer, CubyAisleController> port2AisleControllerMap;

	/**
	 * Synchronized with its lifter twin and sendTelegram, so telegrams queued from connection
	 * callbacks do not interleave; onNotify consumes the queue.
	 */
	public synchronized void receiveCubyShuttleTelegram(final CubyTelegram telegram) {
		cubyTelegrams.add(telegram);
		core.logReceive(telegram.getMessage().toString());
	}

	/**
	 * Does the same as the shuttle variant; the two are kept apart only so the decode paths read
	 * separately, and onNotify routes by message type either way.
	 */
	public synchronized void receiveCubyLifterTelegram(final CubyTelegram telegram) {
		cubyTelegrams.add(telegram);
		core.logReceive(telegram.getMessage().toString());
	}

	/**
	 * Sets the Cuby-specific defaults after the base constructor runs, so these values override
	 * any the base class assigns.
	 */
	public ConnectorCuby() {
		super();
		registerServer = "127.0.0.1";
		// This range replaces the deprecated portsAsString; onLoad copies the legacy value across
		// only when the range is empty.
		shuttlePortRange = "50000-60000";

		// Telegram timing settings inherited from the base connector, given Cuby defaults here.
		acknowledgeTimeout = 10000;
		aliveTelegramRate = 10000;
		disconnectIdleTime = 20000;
		maintenanceUIPort = 15001;
		restServicePort = 15002;
		calibrationMismatchErrorEnabled = true;
		healthStateScheduledTimes = new ArrayList<>();
		cubyMaintenanceUiStandardUsers = new ArrayList<>();
		cubyMaintenanceUiSuperUsers = new ArrayList<>();
		mfsDeviceControllerName = "CBC01";
		variableDepth = true;
	}

	/**
	 * Repairs configurations loaded from older files, where fields added later may be missing.
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		// Migrates the legacy "shuttlePorts" value only when no range is set. It then clears the
		// legacy field, so the migration happens once and the old value no longer competes with
		// the new one.
		if( (shuttlePortRange == null || shuttlePortRange.isEmpty()) 
			&& (portsAsString != null && !portsAsString.isEmpty()) ) {
			shuttlePortRange = portsAsString;
			portsAsString="";
		}
		// List fields absent from an older file come back null; replacing them with empty lists
		// keeps onAttributesChanged and getUsers from failing on iteration.
		if(null == healthStateScheduledTimes) {
			healthStateScheduledTimes = new ArrayList<>();
		}
		
		if (cubyMaintenanceUiStandardUsers == null) {
			cubyMaintenanceUiStandardUsers = new ArrayList<>();
		}
		
		if (cubyMaintenanceUiSuperUsers == null) {
			cubyMaintenanceUiSuperUsers = new ArrayList<>();
		}
	}

	/**
	 * Copies fields into named editor properties grouped by category. Several keys differ from the
	 * field names ("path", "user", "password", "variableDepthEnabled", "healthStateSchedule",
	 * "standardUsers", "superUsers"), and onPropertiesChanged must read back exactly these keys.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// The third argument, 0, is passed alike to every integer property in this method.
		setIntegerProperty("registerPort", registerPort, 0, "CubyConnector");
		setStringProperty("registerServer", registerServer, "CubyConnector");
		setStringProperty("path", logBackupPath, "ShuttleLogBackup");
		setIntegerProperty("numberOfBackups", numberOfBackups, 0, "ShuttleLogBackup");
		setStringProperty("user", logBackupUser, "ShuttleLogBackup");
		setStringProperty("password", logBackupPassword, "ShuttleLogBackup");
		setStringProperty("statusTrackerFilePath", statusTrackerFilePath, "StatusTracker");
		setIntegerProperty("numberOfStatusTrackerFiles", numberOfStatusTrackerFiles, 0, "StatusTracker");

		setIntegerProperty("maxSpeedX", maxSpeedX, 0, "ShuttleKinematicParameters");
		setIntegerProperty("accelerationX", accelerationX, 0, "ShuttleKinematicParameters");
		setIntegerProperty("maxSpeedZ", maxSpeedZ, 0, "ShuttleKinematicParameters");
		setIntegerProperty("accelerationZ", accelerationZ, 0, "ShuttleKinematicParameters");

		setIntegerProperty("defaultDeltaI", defaultDeltaI, 0, "TuDimensions");
		setIntegerProperty("defaultTuLength", defaultTuLength, 0, "TuDimensions");

		// Uses an allowed-values provider, so the editor offers the known service names; the two
		// true flags are passed through unchanged to the base helper.
		setStringProperty("mfsServiceName", mfsServiceName, 
				PropertyEvaluator.getStringAllowedValuesProvider("mfsServiceName"), 
				true, 
				true, 
				"MFS");
		setStringProperty("mfsDeviceControllerName", mfsDeviceControllerName, "MFS");
		setBooleanProperty("calibrationMismatchErrorEnabled", calibrationMismatchErrorEnabled, "Cuby");
		setBooleanProperty("variableDepthEnabled", variableDepth, "Cuby");
		// The list is edited as a table whose columns come from the HealthStateScheduledTime POJO.
		setListProperty(
				"healthStateSchedule", 
				healthStateScheduledTimes, 
				"Cuby", 
				createPojoListProperty(HealthStateScheduledTime.class));
		setIntegerProperty("restServicePort", restServicePort, 0, "Cuby");
		setIntegerProperty("maintenanceUIPort", maintenanceUIPort, 0, "Maintenance UI");
		setListProperty(
				"standardUsers", 
				cubyMaintenanceUiStandardUsers, 
				"Maintenance UI", 
				createPojoListProperty(CubyMaintenanceUiUser.class));
		setListProperty(
				"superUsers", 
				cubyMaintenanceUiSuperUsers, 
				"Maintenance UI", 
				createPojoListProperty(CubyMaintenanceUiUser.class));
		// The password is shown as a normal string property like the other lighthouse values.
		setStringProperty("lhHost", lhHost, "Lighthouse (Legacy)");
		setStringProperty("lhUserName", lhUserName, "Lighthouse (Legacy)");
		setStringProperty("lhPassword", lhPassword, "Lighthouse (Legacy)");
		setStringProperty("lhSystemName", lhSystemName, "Lighthouse (Legacy)");
		setStringProperty("customerName", customerName, "Customer Data");
		setStringProperty("customerLocation", customerLocation, "Customer Data");
		setStringProperty("customerLogoPath", customerLogoPath, "Customer Data");
	}

	/**
	 * Replaces the base tooltip for mfsServiceName and keeps every other entry that the base class
	 * returns.
	 */
	@Override
	public Map<String, String> getPropertyTooltips() {
		Map<String, String> tooltips = super.getPropertyTooltips();
		tooltips.put("mfsServiceName", "optional MFS configuration: custom MFS service name.<br>"
				+ "if not configured, MFS will use default rule to determine MFS service name (mfsBin)");
		return tooltips;
	}
	
	/**
	 * Does the reverse of onAttributesChanged, reading each property back into its field with the
	 * same keys; adding a property means editing both methods.
	 */
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		registerPort = getIntegerProperty("registerPort");
		registerServer = getStringProperty("registerServer");
		calibrationMismatchErrorEnabled = getBooleanProperty("calibrationMismatchErrorEnabled");
		variableDepth = getBooleanProperty("variableDepthEnabled");
		// The key "healthStateSchedule" here must match the one written in onAttributesChanged, or
		// the schedule is read back as a different property.
		healthStateScheduledTimes = getListProperty("healthStateSchedule", HealthStateScheduledTime.class); 
		logBackupPath = getStringProperty("path");
		numberOfBackups = getIntegerProperty("numberOfBackups");
		logBackupUser = getStringProperty("user");
		logBackupPassword = getStringProperty("password");
		statusTrackerFilePath = getStringProperty("statusTrackerFilePath");
		numberOfStatusTrackerFiles = getIntegerProperty("numberOfStatusTrackerFiles");
		maxSpeedX = getIntegerProperty("maxSpeedX");
		accelerationX = getIntegerProperty("accelerationX");
		maxSpeedZ = getIntegerProperty("maxSpeedZ");
		accelerationZ = getIntegerProperty("accelerationZ");
		defaultDeltaI = getIntegerProperty("defaultDeltaI");
		defaultTuLength = getIntegerProperty("defaultTuLength");
		lhHost = getStringProperty("lhHost");
		lhUserName = getStringProperty("lhUserName");
		lhPassword = getStringProperty("lhPassword");
		lhSystemName = getStringProperty("lhSystemName");
		maintenanceUIPort = getIntegerProperty("maintenanceUIPort");
		restServicePort = getIntegerProperty("restServicePort");
		mfsDeviceControllerName = getStringProperty("mfsDeviceControllerName");
		customerName = getStringProperty("customerName");
		customerLocation = getStringProperty("customerLocation");
		customerLogoPath = getStringProperty("customerLogoPath");
		// User lists pass through hashing before they are stored, so the fields never keep a plain
		// password after an edit.
		cubyMaintenanceUiStandardUsers = hashCubyMaintenanceUserPasswords(
				getListProperty("standardUsers", CubyMaintenanceUiUser.class));
		cubyMaintenanceUiSuperUsers = hashCubyMaintenanceUserPasswords(
				getListProperty("superUsers", CubyMaintenanceUiUser.class));
	}
	
	/**
	 * Mutates the given users in place and returns the same list. A user who already has a hash
	 * keeps it and any newly typed plain password is ignored, so changing a password needs the
	 * hash cleared first. If a user has neither a hash nor a password, an error dialog is shown
	 * and an empty list is returned. In that case the whole group is dropped, although earlier
	 * users in the loop have already been changed.
	 */
	private static List<CubyMaintenanceUiUser> hashCubyMaintenanceUserPasswords(
			List<CubyMaintenanceUiUser> users) {
		// For each user, a missing hash is computed from the plain password, and then the plain
		// password is set to null so it is not written back into the configuration.
		for (CubyMaintenanceUiUser user : users) {
			if (user.getPasswordSha256() == null || 
					user.getPasswordSha256().isBlank()) {
				String plaintextPwd = user.getPassword();
				if (plaintextPwd == null || plaintextPwd.isBlank()) {
					DialogUtils.showError("Some Cuby maintenance UI users had no password set", 
							null);
					// An immediate return, so users after the failing one are not touched at all.
					return List.of();
				}
				// Guava produces the SHA-256 of the UTF-8 bytes as a lowercase hex string of 64
				// characters.
				String hashedPassword = Hashing.sha256().hashString(
						plaintextPwd, 
						StandardCharsets.UTF_8).toString();
				user.setPasswordSha256(hashedPassword);
			}
			/*
			 * delete plain-text passwords from the config file
			 */
			user.setPassword(null);
		}
		return users;
	}

	/**
	 * Shuttle connections are configured with both sender and receiver id at 0; a connection with
	 * any nonzero id is treated as an aisle controller connection.
	 */
	private boolean isShuttleConnection(ConnectorNGKPConnection connection) {
		return connection.getReceiverId() == 0 && connection.getSenderId() == 0;
	}

	/**
	 * Looks up the shuttle by its handler id, then returns the processor for its protocol version,
	 * creating and caching it on first use. It returns null when no entity is registered under the
	 * id. The id must map to a CubyShuttle, since any other entity under that key makes the cast
	 * throw.
	 */
	private AntSimShuttleMessageProcessor getShuttleMessageProcessor(String shuttleId) {
		final CubyShuttle shuttle = (CubyShuttle) receiverIdHandlerMap.get(shuttleId);
		if (shuttle != null) {
			AntSimShuttleMessageProcessor processor = shuttleMessageProcessors.get(shuttle.getProtocolVersion());
			if (processor == null) {
				processor = new AntSimShuttleMessageProcessor(this, shuttle.getProtocolVersion());
				shuttleMessageProcessors.put(shuttle.getProtocolVersion(), processor);
			}
			return processor;
		}
		return null;
	}

	/**
	 * Decodes a shuttle payload with the processor of the shuttle that owns the connection. The
	 * shuttle is found by connection name, so the connection name must equal the shuttle's handler
	 * id.
	 */
	private boolean handleShuttleTelegram(final InboundTelegram inboundTelegram, final ConnectorNGKPConnection connection) {
		core.logInfo(this, "decode shuttle telegram: " + ByteUtilities.toHex(inboundTelegram.getPayload()));
		// A null processor falls through to the error log below and the telegram is dropped.
		final AntSimShuttleMessageProcessor processor = getShuttleMessageProcessor(connection.getName());
		if (processor != null) {
			// A null result from the processor means the payload could not be decoded for that
			// protocol version.
			final IMessage message = processor.process(inboundTelegram.getPayload(), new Metadata(inboundTelegram));
			if (message != null) {
				final CubyTelegram shuttleTelegram = new CubyTelegram(message);
				shuttleTelegram.setInboundTelegram(inboundTelegram);
				// The shuttle name is stored on the telegram because onNotify uses it as the
				// receiver key when it forwards ShuttleMessage instances.
				shuttleTelegram.setShuttleName(connection.getName());
				receiveCubyShuttleTelegram(shuttleTelegram);
				return true;
			}
		}
		core.logError(this, "cant decode received message:" + ByteUtilities.toHex(inboundTelegram.getPayload()));
		return false;
	}

	/**
	 * Routes aisle payloads through the decoder of the controller registered for the connection's
	 * receiver port. It returns true only when a message was decoded and queued.
	 */
	private boolean handleAisleControllerTelegram(final InboundTelegram inboundTelegram, final ConnectorNGKPConnection connection) {
		core.logInfo(this, "decode aisle telegram: " + ByteUtilities.toHex(inboundTelegram.getPayload()));
		// Finds the controller because initHandler registered it under both of its ports; a port
		// no controller uses gives null and the error branch.
		final CubyAisleController aisle = port2AisleControllerMap.get(connection.getReceiverPort());
		if (aisle != null) {
			// Unlike the shuttle path, no Metadata is passed, so only the payload is decoded here.
			final IMessage message = aisle.getProcessor().process(inboundTelegram.getPayload());
			if (message != null) {
				if (core.isDebugLog()) {
					core.logDebug(this, "lifterTelegram: " + message);
				}
				final CubyTelegram telegram = new CubyTelegram(message);
				telegram.setInboundTelegram(inboundTelegram);
				receiveCubyLifterTelegram(telegram);
				return true;
			}
			core.logError(this, "cant decode received message:" + ByteUtilities.toHex(inboundTelegram.getPayload()));
		} else {
			core.logError(this, "cant decode received message (no aisle controller found):" + ByteUtilities.toHex(inboundTelegram.getPayload()));
		}
		return false;
	}

	/**
	 * Returns the result of the first connection whose receiver name equals the telegram's
	 * connection name, and false when none matches. onRestoreState also calls it to re-decode
	 * saved telegrams.
	 */
	@Override
	public boolean handleTelegram(final InboundTelegram inboundTelegram) {
		for (final ConnectorNGKPConnection connection : connections) {
			if (connection.getReceiverName().equals(inboundTelegram.getConnectionName())) {
				// For example, a connection with sender id 0 and receiver id 0 goes to the shuttle
				// decoder, while sender id 5 with receiver id 0 goes to the aisle decoder.
				if (isShuttleConnection(connection)) {
					return handleShuttleTelegram(inboundTelegram, connection);
				} else {
					return handleAisleControllerTelegram(inboundTelegram, connection);
				}
			}
		}
		return false;
	}

	/**
	 * The queue and both maps are replaced before super.onReset. The receive methods, initHandler
	 * and handleTelegram use them without null checks, so they must exist before any of these
	 * runs.
	 */
	@Override
	public void onReset() {
		cubyTelegrams = new LinkedBlockingQueue<CubyTelegram>();
		// A ConcurrentHashMap lets getShuttleMessageProcessor be reached from both receive and
		// send paths; its get-then-put can still create a spare processor for the same version,
		// which simply replaces the first.
		shuttleMessageProcessors = new ConcurrentHashMap<Integer, AntSimShuttleMessageProcessor>();
		port2AisleControllerMap = new HashMap<Integer, CubyAisleController>();
		super.onReset();
	}

	/**
	 * Restored telegrams are replayed through the decoders instead of being kept as restored, so
	 * their messages are rebuilt from the raw inbound payloads.
	 */
	@Override
	public void onRestoreState(final RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		
		/*
		 * handle cubyTelegrams with telegramHandlers on restore 
		 */
		final List<CubyTelegram> telegramToRestore = new ArrayList<CubyTelegram>(cubyTelegrams);
		// The snapshot is taken and the queue cleared first, because handleTelegram adds each
		// decoded telegram back into this same queue. Looping over the live queue would keep
		// meeting the re-added entries.
		cubyTelegrams.clear();
		
		// A telegram whose connection no longer matches, or which no longer decodes, is logged and
		// lost; the rest end up queued again for onNotify.
		telegramToRestore.forEach(telegram -> handleTelegram(telegram.getInboundTelegram()));
	}

	/**
	 * Only CubyEntity instances are registered; other entity types are ignored by this connector.
	 */
	@Override
	public void initHandler(final Entity entity) {
		if (entity instanceof CubyEntity) {
			// Entities without a handler id are skipped in receiverIdHandlerMap, so
			// forwardTelegram and getShuttleMessageProcessor cannot find them.
			String key = entity.getTelegramHandlerId();
			if(key != null) {
				receiverIdHandlerMap.put(key, entity);				
			}
			if (entity instanceof CubyAisleController) {
				final CubyAisleController aisle = (CubyAisleController) entity;
				// Both ports are registered, so handleAisleControllerTelegram finds the controller
				// whichever of the two the connection reports as its receiver port.
				port2AisleControllerMap.put(aisle.getReceiverPort(), aisle);
				port2AisleControllerMap.put(aisle.getSenderPort(), aisle);
				// With autoConfigure off, each configured connection whose sender port equals the
				// aisle's sender port is bound by receiver name to that aisle.
				if (!autoConfigure) {
					for (final ConnectorNGKPConnection connection : connections) {
						if (connection.getSenderPort() == aisle.getSenderPort()) {
							connectionReceiverNameHandlerMap.put(connection.getReceiverName(), aisle);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false when there is no connection registry yet or when the name is unknown, so
	 * callers cannot tell those cases apart from a disabled connection.
	 */
	public boolean isConnectionEnabled(final String connectionName) {
		if (connectionRegistry != null) {
			final WaSocConnection connection = connectionRegistry.getConnection(connectionName);
			if (connection != null) {
				final WaSocConnectionState state = connection.getState();
				return state.isEnabled();
			}
		}
		return false;
	}

	/**
	 * Unknown connection names are ignored without any log entry; disableConnection below behaves
	 * the same way.
	 */
	public void enableConnection(final String connectionName) {
		final WaSocConnection connection = connectionRegistry.getConnection(connectionName);
		if (connection != null) {
			connection.enable();
		}
	}

	public void disableConnection(final String connectionName) {
		final WaSocConnection connection = connectionRegistry.getConnection(connectionName);
		if (connection != null) {
			connection.disable();
		}
	}

	/**
	 * Delivers a telegram to an entity through the event queue and not by a direct call. The event
	 * is stamped with core.now(), so the entity handles it when the core processes events for the
	 * current time.
	 */
	public void forwardTelegram(final CubyTelegram telegram, String receiver) {
		final Entity entity = receiverIdHandlerMap.get(receiver);
		if (entity != null) {
			final TelegramEvent event = new TelegramEvent();
			event.setTime(core.now());
			event.setEntity(entity);
			event.setTelegram(telegram);
			core.addEvent(event);
		} else {
			core.logError(this, "cannot find receiver cuby entity: " + receiver);
		}
	}

	/**
	 * Resolves the processor from the shuttle id, which must be the same key the shuttle is
	 * registered under in receiverIdHandlerMap, then delegates to the generic send.
	 */
	public boolean sendTelegram(final CubyShuttle shuttle, final IMessage telegram, int port) {
		final AntSimShuttleMessageProcessor processor = getShuttleMessageProcessor(shuttle.getId());
		if (processor != null) {
			return sendTelegram(processor, telegram, port);
		}
		core.logError(this, "unable to send ngkp telegram: no shuttle message processor for protocolVersion=" + shuttle.getProtocolVersion());
		return false;
	}

	/**
	 * Sends on the first configured connection whose sender port equals the port and whose sender
	 * name has a live channel in the registry. Connections with that port but no channel are
	 * skipped and the search goes on. The method is synchronized with the receive methods, so
	 * sending and queueing do not overlap.
	 */
	public synchronized boolean sendTelegram(final IMessageHandler sender, final IMessage telegram, int port) {
		try {
			if (connectionRegistry != null) {
				for (final ConnectorNGKPConnection connection : connections) {
					if (connection.getSenderPort() == port) {
						final WaSocConnection channel = connectionRegistry.getConnection(connection.getSenderName());
						if (channel != null) {
							// Encoding happens only after a channel is found, so a message is
							// never encoded for a send that cannot happen.
							byte[] bytes = sender.handle(telegram);
							// A null encoding means this message type does not exist in the
							// sender's protocol version; that is logged as a warning and false is
							// returned without sending.
							if(bytes == null)
							{
								core.logWarn(this," unable to send cuby ngkp telegram (not in this protocol version): " 
										+ telegram.toString());
								return false;
							}
							// The send is asynchronous, so true means only that it was handed to
							// the channel, not that the other side acknowledged it.
							channel.sendTelegramAsync(new OutboundTelegram(bytes));
							core.logSend(telegram.toString());
							return true;
						}
					}
				}
			}
			// Reached when the registry is null, when no connection has the port, or when none of
			// them has a channel.
			core.logError(this, " unable to send cuby ngkp telegram (no active connection) ");
			return false;
		} catch (SendTelegramException e) {
			core.logError(this, "unable to send ngkp telegram : " + e);
			return false;
		}
	}

	/**
	 * Drains the whole queue on each notification and routes each message by its type:
	 * ShuttleMessage by shuttle name, LifterOrderMessage by aisle and lifter id, TTMessage by
	 * aisle id; anything else is logged.
	 */
	@Override
	public void onNotify() {
		// poll is safe to dereference here, because this loop is the only place that removes
		// entries.
		while (!cubyTelegrams.isEmpty()) {
			final CubyTelegram telegram = cubyTelegrams.poll();
			if (telegram.getMessage() instanceof ShuttleMessage) {
				forwardTelegram(telegram, telegram.getShuttleName());
			} else if (telegram.getMessage() instanceof LifterOrderMessage) {
				final LifterOrderMessage lifterMessage = (LifterOrderMessage) telegram.getMessage();
				// The receiver key is plain concatenation, so aisle id 3 and lifter id 1 give
				// "CubyLifter31"; lifter entities must use exactly this form as their handler id.
				final String receiver = "CubyLifter" + lifterMessage.getAisleId() + lifterMessage.getLifterId();
				forwardTelegram(telegram, receiver);
			} else if (telegram.getMessage() instanceof TTMessage) {
				final TTMessage aisleMessage = (TTMessage) telegram.getMessage();
				// For example, aisle id 2 gives the receiver key "CubyAisle2".
				final String receiver = "CubyAisle" + aisleMessage.getAisleId();
				forwardTelegram(telegram, receiver);
			} else {
				core.logError(this, "handler not found for: " + telegram);
			}
		}
	}

	/**
	 * Draws the connector as its polygon, filled unless transparent, plus an inner outline and the
	 * id label when details are shown.
	 */
	@Override
	public void onDraw(final Graphics g, final Viewport viewport) {
		// The polygon corners are written into the shared xpointsi and ypointsi arrays, which the
		// steps below modify in place.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// Corner 0 moves by (+2,+2), corner 1 by (-2,+2), corner 2 by (-2,-2) and corner 3 by
		// (+2,-2). With corners ordered top-left, top-right, bottom-right, bottom-left in screen
		// coordinates, this gives an outline 2 pixels inside the first one.
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		// Only the first four points are drawn, so the arrays must hold at least four corners.
		g.drawPolygon(xpointsi, ypointsi, 4);
		// The label sits 4 pixels right of and 5 pixels above the moved corner 3.
		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	/**
	 * Each connector reports only on itself, so two connectors sharing a name produce one message
	 * on each of them; Objects.equals also treats two null names as a clash.
	 */
	@Override
	public void onValidate(final List<ValidationMessage> results) {
		super.onValidate(results);
		for (ConnectorCuby connectorCuby : core.getEntitiesByClass(ConnectorCuby.class)) {
			if (connectorCuby == this) {
				continue;
			}
			String currentName = connectorCuby.getMfsDeviceControllerName();
			if (Objects.equals(currentName, getMfsDeviceControllerName())) {
				results.add(new ValidationMessage(this, "connector", "mfsDeviceControllerName " 
						+ currentName + " already used by " + connectorCuby.getId(), 
						ValidationMessage.Severity.MEDIUM));
			}
		}
	}

	/**
	 * Overridden only to mark it deprecated here; getConnectionBySenderIdAndPort also requires the
	 * port to match.
	 */
	@Override
	@Deprecated
	public ConnectorNGKPConnection getConnectionBySenderId(final int senderId) {
		return super.getConnectionBySenderId(senderId);
	}

	/**
	 * Returns the first connection matching both sender id and sender port, or null when none
	 * does.
	 */
	public ConnectorNGKPConnection getConnectionBySenderIdAndPort(final int senderId, final int senderPort) {
		for (final ConnectorNGKPConnection connection : connections) {
			if (connection.getSenderId() == senderId && connection.getSenderPort() == senderPort) {
				return connection;
			}
		}
		return null;
	}

	/**
	 * @return the registerPort
	 */
	public int getRegisterPort() {
		return registerPort;
	}

	/**
	 * @param registerPort the registerPort to set
	 */
	public void setRegisterPort(int registerPort) {
		this.registerPort = registerPort;
	}

	/**
	 * @return the registerServer
	 */
	public String getRegisterServer() {
		return registerServer;
	}

	/**
	 * @param registerServer the registerServer to set
	 */
	public void setRegisterServer(String registerServer) {
		this.registerServer = registerServer;
	}

	/**
	 * @return the calibrationMismatchErrorEnabled
	 */
	public boolean isCalibrationMismatchErrorEnabled() {
		return calibrationMismatchErrorEnabled;
	}

	/**
	 * @param isErrorOnCalibrationMismatchEnabled the calibrationMismatchErrorEnabled to set
	 */
	public void setCalibrationMismatchErrorEnabled(boolean isErrorOnCalibrationMismatchEnabled) {
		this.calibrationMismatchErrorEnabled = isErrorOnCalibrationMismatchEnabled;
	}

	public boolean isVariableDepthEnabled() {
		return variableDepth;
	}

	public void setVariableDepth(boolean enabled) {
		variableDepth = enabled;
	}

	/**
	 * Returns a new list on each call. Entries that yield no calendar or fail with
	 * DatatypeConfigurationException are skipped, so the result can be shorter than the configured
	 * schedule.
	 */
	public List<XMLGregorianCalendar> getHealthStateScheduledTimes() {
		if(null==healthStateScheduledTimes) {
			return Collections.emptyList();
		}
		List<XMLGregorianCalendar> healthStateXmlGregorianCalendars = new ArrayList<>();
		for(HealthStateScheduledTime healthStateScheduledTime : healthStateScheduledTimes) {
			try {
				XMLGregorianCalendar xmlGregorianCalendar = healthStateScheduledTime.getTimeAsXmlGregorianCalendar();
				if(null == xmlGregorianCalendar) {
					continue;
				}			
				healthStateXmlGregorianCalendars.add(xmlGregorianCalendar); 
			} catch (DatatypeConfigurationException e) {
				// A conversion failure drops only that entry, without logging, and the loop goes
				// on with the next.
				continue;
			}
		}
		return healthStateXmlGregorianCalendars;
	}

	public String getLogBackupPath() {
		return logBackupPath;
	}

	public void setLogBackupPath(String logBackupPath) {
		this.logBackupPath = logBackupPath;
	}

	public int getNumberOfBackups() {
		return numberOfBackups;
	}

	public void setNumberOfBackups(int numberOfBackups) {
		this.numberOfBackups = numberOfBackups;
	}
	
	public String getLogBackupUser() {
		return logBackupUser;
	}

	public void setLogBackupUser(String logBackupUser) {
		this.logBackupUser = logBackupUser;
	}

	public String getLogBackupPassword() {
		return logBackupPassword;
	}

	public void setLogBackupPassword(String logBackupPassword) {
		this.logBackupPassword = logBackupPassword;
	}

	public String getStatusTrackerFilePath() {
		return statusTrackerFilePath;
	}

	public void setStatusTrackerFilePath(String statusTrackerPath) {
		this.statusTrackerFilePath = statusTrackerPath;
	}

	public int getNumberOfStatusTrackerFiles() {
		return numberOfStatusTrackerFiles;
	}

	public void setNumberOfStatusTrackerFiles(int numberOfStatusTrackerFiles) {
		this.numberOfStatusTrackerFiles = numberOfStatusTrackerFiles;
	}

	public int getMaxSpeedX() {
		return maxSpeedX;
	}

	public void setMaxSpeedX(int maxSpeedX) {
		this.maxSpeedX = maxSpeedX;
	}

	public int getAccelerationX() {
		return accelerationX;
	}

	public void setAccelerationX(int accelerationX) {
		this.accelerationX = accelerationX;
	}

	public int getMaxSpeedZ() {
		return maxSpeedZ;
	}

	public void setMaxSpeedZ(int maxSpeedZ) {
		this.maxSpeedZ = maxSpeedZ;
	}

	public int getAccelerationZ() {
		return accelerationZ;
	}

	public void setAccelerationZ(int accelerationZ) {
		this.accelerationZ = accelerationZ;
	}

	public int getDefaultDeltaI() {
		return defaultDeltaI;
	}

	public void setDefaultDeltaI(int defaultDeltaI) {
		this.defaultDeltaI = defaultDeltaI;
	}

	public int getDefaultTuLength() {
		return defaultTuLength;
	}

	public void setDefaultTuLength(int defaultTuLength) {
		this.defaultTuLength = defaultTuLength;
	}

	public String getLhHost() {
		return lhHost;
	}

	public void setLhHost(String lhHost) {
		this.lhHost = lhHost;
	}

	public String getLhUserName() {
		return lhUserName;
	}

	public void setLhUserName(String lhUserName) {
		this.lhUserName = lhUserName;
	}

	public String getLhPassword() {
		return lhPassword;
	}

	public void setLhPassword(String lhPassword) {
		this.lhPassword = lhPassword;
	}

	public String getLhSystemName() {
		return lhSystemName;
	}

	public void setLhSystemName(String lhSystemName) {
		this.lhSystemName = lhSystemName;
	}
	
	public int getMaintenanceUIPort() {
		return maintenanceUIPort;
	}

	public void setMaintenanceUIPort(int port) {
		this.maintenanceUIPort = port;
	}

	public int getRestServicePort() {
		return restServicePort;
	}

	public void setRestServicePort(int port) {
		this.restServicePort = port;
	}

	@Override
	public String getMfsDeviceControllerName() {
		return mfsDeviceControllerName;
	}

	public void setMfsDeviceControllerName(String mfsDeviceControllerName) {
		this.mfsDeviceControllerName = mfsDeviceControllerName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerLocation() {
		return customerLocation;
	}

	public void setCustomerLocation(String customerLocation) {
		this.customerLocation = customerLocation;
	}

	public String getCustomerLogoPath() {
		return customerLogoPath;
	}

	public void setCustomerLogoPath(String customerLogoPath) {
		this.customerLogoPath = customerLogoPath;
	}
	
	/**
	 * Returns empty when no path is set or when the file does not exist, logging a warning in the
	 * latter case. Read errors on an existing file propagate as IOException.
	 */
	public Optional<byte[]> loadCustomerLogoAsByteArray() throws IOException {
		// isBlank also treats a path of only whitespace as unset.
		if(customerLogoPath == null || customerLogoPath.isBlank()) {
			return Optional.empty();			
		}
		final File logo = new File(customerLogoPath);
		if(!logo.exists()) {
			logWarn("Invalid customer logo file path: " + customerLogoPath);
			return Optional.empty();			
		}
		// Apache Commons IO reads the whole file into memory at once.
		return Optional.of(FileUtils.readFileToByteArray(logo));
	}
	
	/**
	 * Uses the standard Base64 alphabet with padding and no line breaks; an empty result from the
	 * loader stays empty.
	 */
	public Optional<String> loadAndEncodeCustomerLogo() throws IOException {
		Optional<byte[]> logoByteArray = loadCustomerLogoAsByteArray();
		if(logoByteArray.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(Base64.getEncoder().encodeToString(logoByteArray.get()));
	}
	
	public List<CubyMaintenanceUiUser> getCubyMaintenanceUiStandardUsers() {
		return cubyMaintenanceUiStandardUsers;
	}

	public void setCubyMaintenanceUiStandardUsers(List<CubyMaintenanceUiUser> cubyMaintenanceUiStandardUsers) {
		this.cubyMaintenanceUiStandardUsers = cubyMaintenanceUiStandardUsers;
	}

	public List<CubyMaintenanceUiUser> getCubyMaintenanceUiSuperUsers() {
		return cubyMaintenanceUiSuperUsers;
	}

	public void setCubyMaintenanceUiSuperUsers(List<CubyMaintenanceUiUser> cubyMaintenanceUiSuperUsers) {
		this.cubyMaintenanceUiSuperUsers = cubyMaintenanceUiSuperUsers;
	}

	/**
	 * Builds a fresh Users object on each call, adding super users first with role SSI and then
	 * standard users with role OPERATOR.
	 */
	public MaintenanceUI.Users getUsers() {
		final MaintenanceUI.Users users = new MaintenanceUI.Users();
		for (CubyMaintenanceUiUser superUser : getCubyMaintenanceUiSuperUsers()) {
			users.getUser().add(getUser(superUser, RoleName.SSI));
		}

		for (CubyMaintenanceUiUser standardUser : getCubyMaintenanceUiStandardUsers()) {
			users.getUser().add(getUser(standardUser, RoleName.OPERATOR));
		}
		return users;
	}
	
	/**
	 * Copies only the name and the stored SHA-256 hash; the plain password is never passed on.
	 */
	private static UserContainer getUser(CubyMaintenanceUiUser user, RoleName role) {
		UserContainer userContainer = new UserContainer();
		userContainer.setName(user.getName());
		userContainer.setRole(role);
		try {
			// The value is the hash set by hashCubyMaintenanceUserPasswords, so a user never
			// passed through onPropertiesChanged may carry a null hash here.
			userContainer.setPwdSha256(user.getPasswordSha256());
		} catch(Throwable e) {
		}
		return userContainer;
	}
}

/*
 * Builds a cubyConfig XML template from the selected simulation entities and writes it to a file
 * the user picks. The action method asks for a target path, then runs a background thread that
 * calls createCubyConfig and marshals the result with JAXB while a progress dialog stays open.
 * createCubyConfig collects aisle numbers from the selection under the core mutex and builds a
 * connection plus an AisleConfig for each matching aisle controller. The first matching
 * controller's connector then supplies global settings such as ports, maintenance users, log
 * backup, status tracker, kinematics, TU dimensions and the health-state schedule. The per-aisle
 * helpers read lifters, shuttles and racks, and getInputConveyors also appends its own connections
 * to the shared ConnectionsContainer.
 */
package com.dalmelix.simulation.functions;

import com.raltaro.cuby.config.AisleConfig;
import com.raltaro.cuby.config.BlockedLocations;
import com.raltaro.cuby.config.Connection;
import com.raltaro.cuby.config.ConnectionType;
import com.raltaro.cuby.config.ConnectionsContainer;
import com.raltaro.cuby.config.CubyConfig;
import com.raltaro.cuby.config.FlowRackLocations;
import com.raltaro.cuby.config.InOutput;
import com.raltaro.cuby.config.InputConveyors;
import com.raltaro.cuby.config.LifterConfig;
import com.raltaro.cuby.config.MaintenanceUI;
import com.raltaro.cuby.config.RoleName;
import com.raltaro.cuby.config.ShuttleDefaultKinematicParametersContainer;
import com.raltaro.cuby.config.ShuttleLogBackupConfig;
import com.raltaro.cuby.config.StatusTrackerConfig;
import com.raltaro.cuby.config.TuDimensionsContainer;
import com.raltaro.cuby.config.UserContainer;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.ProgressDialog;
import com.dalmelix.simulation.entities.AbstractRack2;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.entities.ConnectorCuby;
import com.dalmelix.simulation.entities.CubyAisleController;
import com.dalmelix.simulation.entities.CubyEntity;
import com.dalmelix.simulation.entities.CubyLifter;
import com.dalmelix.simulation.entities.CubyShuttle;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Exposed as a user function in the "Cuby" submenu, enabled in the editor but not in the animation
 * view; action always returns false.
 */
public class ExportCubyConfigFunction implements UserFunctionExtended {

    /**
     * Users written to the maintenance interface when there is no connector or the connector
     * supplies an empty user list; two of them share the SSI role.
     */
    private static final Set<UserContainer> DEFAULT_USERS = Set.of(
    		getUserWithPlainTextPassword("ssi", "<SSI_PASSWORD>", RoleName.SSI),
    		getUserWithPlainTextPassword("icp", "<ICP_PASSWORD>", RoleName.SSI),
    		getUserWithPlainTextPassword("operator", "<OPERATOR_PASSWORD>", RoleName.OPERATOR)
    );


    @Override
    public String getTitle() {
        return "Export Cuby Config XML";
    }
    
    @Override
    public String getSubMenuName() {
    	return "Cuby";
    }

    @Override
    public String getToolTip() {
        return "Create a template for a cubyConfig.xml file from the information in the selected cuby entities";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        var fileChooser = new JFileChooser(System.getProperty("user.dir"));

        fileChooser.setFileFilter(new FileNameExtensionFilter("XML (*.xml)", "xml"));
        fileChooser.setDialogTitle("Select File...");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);

        int value = fileChooser.showSaveDialog(null);

        if (value == JFileChooser.APPROVE_OPTION) {
            String choose = fileChooser.getSelectedFile().getAbsolutePath();
            // The extension check ignores case, so "plant.XML" is kept as is while "plant" becomes
            // "plant.xml".
            if (!choose.toLowerCase().endsWith(".xml")) {
                choose = choose + ".xml";
            }
            
            // Copied into a final local because the anonymous Runnable below can only capture
            // effectively final variables.
            final String filename = choose;

            // The dialog's maximum is the number of selected entities, and it is closed in the
            // finally block whether the export succeeds or fails.
            final var dialog = new ProgressDialog(getCurrentFrame(), "Export Cuby Config XML...", "", selectedEntities.size());

            // add a new thread to keep dialog responsive
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file is opened as UTF-8 before the config is built, and
                    // try-with-resources closes it on every path out of the block.
                    try (var writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), StandardCharsets.UTF_8))) {
                        var config = createCubyConfig(core, selectedEntities);

                        var jaxbContext = JAXBContext.newInstance(CubyConfig.class);
                        var jaxbMarshaller = jaxbContext.createMarshaller();
                        // Formatted output makes the marshaller indent the XML so the template can
                        // be edited by hand.
                        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

                        jaxbMarshaller.marshal(config, writer);

                        writer.flush();
                    }
                    catch (Exception e) {
                        DialogUtils.showError("Unable to export cuby config xml. See log file for details.", null);
                        core.logError(this, "unable to export cuby config xml: " + e, e);
                    } finally {
                        dialog.close();
                    }
                }
            }).start();
        }
        return false;
    }

    /**
     * Builds the config in two phases: it gathers aisle numbers from the selection, then looks up
     * controllers for those aisles and derives everything else from them and from the first
     * connector found. With no matching controller, connector stays null and only defaults are
     * written: port 15001, the built-in users and a registration port of 0.
     */
    private CubyConfig createCubyConfig(Core core, List<Entity> selectedEntities) {
        var config = new CubyConfig();

        // select aisle numbers of selected items
        Set<Integer> cubyAisleNumbers = new HashSet<Integer>();

        // Reading entities happens under the core mutex and after core.reset(), so the simulation
        // is reset as a side effect of exporting.
        synchronized (core.getMutex()) {
            core.reset();

            for (Entity e : selectedEntities) {
                if (e instanceof CubyEntity)
                    cubyAisleNumbers.add(((CubyEntity) e).getAisle());

                // A rack can span several aisles, so every aisle in its coordinate list is added.
                if (e instanceof AbstractRack2) {
                    var coordinates = ((AbstractRack2) e).getCoordinates();
                    cubyAisleNumbers.addAll(coordinates.stream().map(AbstractRack2Coordinates::getAisle).collect(Collectors.toList()));
                }
            }
        }

        // add cuby aisle controllers for all selected aisle numbers
        var aisles = new CubyConfig.Aisles();
        var connectionsContainer = new ConnectionsContainer();
        ConnectorCuby connector = null;

        int registerPort = 0;
        // Every controller whose aisle matches adds one connection and one AisleConfig, so two
        // controllers on the same aisle produce two entries.
        for (int cubyAisleNumber : cubyAisleNumbers) {
            for (var controller : core.getEntitiesByClass(CubyAisleController.class)) {
                if (controller.getAisle() == cubyAisleNumber) {
                    // Only the first matching controller's connector is kept; connectors of later
                    // aisles are ignored for the global settings below.
                    if (connector == null)
                        connector = controller.getConnector();

                    // Calibration and variable-depth flags are reassigned on each match but come
                    // from the same kept connector, so the last assignment equals the first.
                    registerPort = connector.getRegisterPort();
                    config.setEnableErrorOnCalibrationMismatch(connector.isCalibrationMismatchErrorEnabled());
                    try {
                    	// Failures from the variable-depth lookup are swallowed, leaving that
                    	// setting unset in the config.
                    	config.setVariableDepth(connector.isVariableDepthEnabled());
					} catch (Throwable e1) {
						//do nothing
					}
                    connectionsContainer.getConnection().add(getConnection(controller));
                    // The aisle config is built after the controller's connection is added;
                    // getInputConveyors inside it appends further TT13 and TT3X connections to the
                    // same container.
                    aisles.getAisle().add(getAisleConfig(controller, connectionsContainer));
                }
            }
        }

        config.setPersistenceFile("persistedData.xml");
        config.setAisles(aisles);
        config.setConnections(connectionsContainer);
        config.setShuttleRegistrationPort(registerPort);

        var maintenanceInterface = new MaintenanceUI();
        // Falls back to port 15001 when there is no connector or its configured port is zero or
        // negative.
        maintenanceInterface.setPort(((connector != null) && (connector.getMaintenanceUIPort() > 0)) ? connector.getMaintenanceUIPort() : 15001);
        maintenanceInterface.setEnabled(true);

        if (connector != null)
            maintenanceInterface.setUsers(connector.getUsers());

        // When the connector's user list is empty, the users it supplied are replaced by a fresh
        // container holding the default users.
        if (connector == null || maintenanceInterface.getUsers().getUser().isEmpty()) {
            maintenanceInterface.setUsers(new MaintenanceUI.Users());
            maintenanceInterface.getUsers().getUser().addAll(DEFAULT_USERS);
        }

        config.setMaintenanceInterface(maintenanceInterface);
        
        if(connector != null) {
        	String path = connector.getLogBackupPath();
			int numberOfBackups = connector.getNumberOfBackups();
			String user = connector.getLogBackupUser();
			String pw = connector.getLogBackupPassword();	        
			// The backup block is written only if at least one of path, user and password is
			// non-empty or the backup count is non-zero; each field is then set only when it has a
			// value.
			if((path != null && !Objects.equals(path, "")) || numberOfBackups != 0 
					|| (user != null && !Objects.equals(user, "")) || (pw != null && !Objects.equals(pw, ""))) {
				ShuttleLogBackupConfig backupLog = new ShuttleLogBackupConfig();
				if(path != null && !Objects.equals(path, "")) {
					backupLog.setPath(path);
				}
				if(numberOfBackups != 0) {
					backupLog.setNumberOfBackups(numberOfBackups);
				}
				if(user != null && !Objects.equals(user, "")) {
					backupLog.setUser(user);
				}
				if(pw != null && !Objects.equals(pw, "")) {
					backupLog.setPassword(pw);
				}
				
				config.setShuttleLogBackup(backupLog);
				try {
					// Customer data is added only when a log-backup block exists, and any failure
					// there is ignored so the export still completes.
					ExportCubyCustomerData.setCustomerData(config, connector);
				} catch(Throwable t) {}
			}
        	
        	String statusTrackerFilePath = connector.getStatusTrackerFilePath();
        	int numberOfStatusTrackerFiles = connector.getNumberOfStatusTrackerFiles();
        	
        	// The status tracker is written only for a non-empty path; the file count is copied as
        	// is, even when it is zero.
        	if(statusTrackerFilePath != null && !statusTrackerFilePath.isEmpty()) {
        		StatusTrackerConfig statusTrackerConfig = new StatusTrackerConfig();
        		statusTrackerConfig.setPath(statusTrackerFilePath);
        		statusTrackerConfig.setNumberOfFiles(numberOfStatusTrackerFiles);
        		config.setStatusTracker(statusTrackerConfig);
        	}
        	
        	addShuttleKinematicParameters(config, connector);           
        	addTuDimensions(config, connector);
        	addHealthStateSchedule(config, connector);
        }
        
        return config;
    }
    
    /**
     * Copies the connector's scheduled health-state times into the config when the list is
     * non-empty; any Throwable, including a null list, skips the schedule silently.
     */
    private void addHealthStateSchedule(CubyConfig config,	ConnectorCuby connector) {
    	try {
			List<XMLGregorianCalendar> healthStateScheduledTimes = connector.getHealthStateScheduledTimes();
			if (!healthStateScheduledTimes.isEmpty()) {
				CubyConfig.HealthStateRequestSchedule healthStateRequestSchedule = new CubyConfig.HealthStateRequestSchedule();
				healthStateRequestSchedule.getRequestTime().addAll(healthStateScheduledTimes);
        		config.setHealthStateRequestSchedule(healthStateRequestSchedule);
			}
		} catch (Throwable t) {
			//Do nothing
		}
    }

	/**
	 * Zero counts as "not set": the container is written only if at least one value is non-zero,
	 * and only non-zero values are filled in. For example, maxSpeedX 2000 with everything else 0
	 * writes a container holding only speedX.
	 */
	private void addShuttleKinematicParameters(CubyConfig config, ConnectorCuby connector) {
    	int maxSpeedX = connector.getMaxSpeedX();
    	int accelerationX = connector.getAccelerationX();
    	int maxSpeedZ = connector.getMaxSpeedZ();
    	int accelerationZ = connector.getAccelerationZ();
    
    	if(maxSpeedX != 0 || accelerationX != 0 || maxSpeedZ != 0 || accelerationZ != 0) {	
	    	try {
	    		ShuttleDefaultKinematicParametersContainer shuttleKinematicParameters = new ShuttleDefaultKinematicParametersContainer();
	    		
	    		if(maxSpeedX != 0)
	    			shuttleKinematicParameters.setSpeedX(maxSpeedX);
	    		if(accelerationX != 0)
	    			shuttleKinematicParameters.setAccelerationX(accelerationX);
	    		if(maxSpeedZ != 0)
	    			shuttleKinematicParameters.setSpeedZ(maxSpeedZ);
	    		if(accelerationZ != 0)
	    			shuttleKinematicParameters.setAccelerationZ(accelerationZ);
	    		
	        	config.setShuttleDefaultKinematicParameters(shuttleKinematicParameters);
	    	} catch (Throwable t) {}
    	}
	}

	/**
	 * Same zero-means-unset rule as the kinematic parameters: deltaI 0 with length 600 writes only
	 * the length.
	 */
	private void addTuDimensions(CubyConfig config, ConnectorCuby connector) {
    	int deltaI = connector.getDefaultDeltaI();
    	int tuLength = connector.getDefaultTuLength();
 
    
    	if(deltaI != 0 || tuLength != 0) {	
    		TuDimensionsContainer tuDimensions = new TuDimensionsContainer();
    		
    		if(deltaI != 0) {
    			tuDimensions.setDeltaI(deltaI);
    		}
    		if(tuLength != 0) {
    			tuDimensions.setLength(tuLength);
    		}	
    		config.setTuDefaultDimensions(tuDimensions);
    	}
	}
	
	/**
	 * Connection id and aisle id are both the aisle number, which is how each aisle refers to its
	 * entry in the connections list.
	 */
	private AisleConfig getAisleConfig(CubyAisleController controller, ConnectionsContainer connectionsContainer) {
        var aisleConfig = new AisleConfig();

        aisleConfig.setBlockedLocations(getBlockedLocations(controller));
        aisleConfig.setFlowRackLocations(getFlowRackLocations(controller));
        aisleConfig.setConnectionId(getConnectionId(controller));
        aisleConfig.setId(getAisleConfigId(controller));
        // Levels must be set before getLifters runs, because getLifters reads
        // aisleConfig.getLevels() as the fallback for lhd1MaxY.
        aisleConfig.setLevels(getLevels(controller));
        aisleConfig.setMaintenanceAccess(getMaintenanceAccessLevels(controller));
        aisleConfig.setMaintenanceAffectsLevelBelowAccessLevel(controller.isLevelBelowAccessLevelAffectedByMaintenance());
        aisleConfig.setMaxX(getMaxX(controller));
        aisleConfig.setLifters(getLifters(controller.getLifters(), aisleConfig));
        aisleConfig.setShuttlelessLevels(getShuttlelessLevels(controller));
        aisleConfig.setSchematicId(controller.getSchematicId());
        aisleConfig.setAdditionalDoubleCycleExcludes(getAdditionalDoubleCycleExcludesFromLifts(controller));
        
        aisleConfig.setInputConveyors(getInputConveyors(controller, connectionsContainer));

        return aisleConfig;
    }
	
	/**
	 * For each shuttle whose inputs include a BinScanner, adds two connections to the shared
	 * container and one input conveyor entry referring to them. Returns null rather than an empty
	 * element when no shuttle has a scanner, so the element is left out of the XML.
	 */
	private InputConveyors getInputConveyors(CubyAisleController controller, ConnectionsContainer connectionsContainer) {
		var inputConveyors = new InputConveyors();
		
		
		for (var shuttle: controller.getShuttles()) {
			Optional<Entity> scanner = shuttle.getInputs().stream().filter(input -> input instanceof BinScanner).findFirst();
			if(scanner.isPresent()) {
				// The same input entity is used both as a conveyor (controller, function point)
				// and as a scanner (x, y, side).
				BinConveyor returnChannelConveyor = (BinConveyor) scanner.get();
				BinScanner returnChannelScanner = (BinScanner) scanner.get();
				
				Connection connectionTT13 = new com.raltaro.cuby.config.Connection();
				// Ids are formed by appending the digits to the bin system number as text, e.g.
				// bin system 4 gives 413 for TT13 and 430 for TT3X; two shuttles on the same bin
				// system therefore add connections with equal ids.
				int tt13ConnectionId = Integer.parseInt(returnChannelConveyor.getController().getBinSystem()+"13");
				connectionTT13.setAddress(CoreUtils.getSocHostAddressForEntity(returnChannelConveyor.getController()));
				connectionTT13.setId(tt13ConnectionId);
				connectionTT13.setInPort(returnChannelConveyor.getController().getSenderPortTT13());
				connectionTT13.setOutPort(returnChannelConveyor.getController().getReceiverPortTT13());
				connectionTT13.setReceiverId(returnChannelConveyor.getController().getReceiverId());
				connectionTT13.setSenderId(returnChannelConveyor.getController().getSenderId());
				connectionTT13.setType(ConnectionType.TT_13);
		        connectionsContainer.getConnection().add(connectionTT13);
			
		        Connection connectionTT30 = new com.raltaro.cuby.config.Connection();
				int tt30ConnectionId = Integer.parseInt(returnChannelConveyor.getController().getBinSystem()+"30");
				connectionTT30.setAddress(CoreUtils.getSocHostAddressForEntity(returnChannelConveyor.getController()));
				connectionTT30.setId(tt30ConnectionId);
				connectionTT30.setInPort(returnChannelConveyor.getController().getSenderPortTT30());
				connectionTT30.setOutPort(returnChannelConveyor.getController().getReceiverPortTT30());
				connectionTT30.setReceiverId(returnChannelConveyor.getController().getReceiverId());
				connectionTT30.setSenderId(returnChannelConveyor.getController().getSenderId());
				connectionTT30.setType(ConnectionType.TT_3_X);
		        connectionsContainer.getConnection().add(connectionTT30);
		         
		        InputConveyors.InputConveyor inputConveyor = new InputConveyors.InputConveyor();
		        
		        InputConveyors.InputConveyor.Connections inputConveyorConnections = new InputConveyors.InputConveyor.Connections();
		        // The input conveyor refers to its connections only by these ids, so they must
		        // match the ids set on the connections above.
		        inputConveyorConnections.setTt13(tt13ConnectionId);
		        inputConveyorConnections.setTt3X(tt30ConnectionId);
		        inputConveyor.setConnections(inputConveyorConnections);
		        
		        inputConveyor.setFunctionPoint(returnChannelConveyor.getFunctionPointNumber());
		        
		        InputConveyors.InputConveyor.Location inputConveyorLocation = new InputConveyors.InputConveyor.Location();
		        inputConveyorLocation.setX(returnChannelScanner.getX());
		        inputConveyorLocation.setY(returnChannelScanner.getY());
		        inputConveyorLocation.setSide(returnChannelScanner.getSide());
		        inputConveyor.setLocation(inputConveyorLocation);
		        
		        inputConveyors.getInputConveyor().add(inputConveyor);
		        
			}
			
		}
		
    	if (inputConveyors.getInputConveyor().size() == 0)
			return null;
		return inputConveyors;
	}

	/**
	 * Merges the extra double-cycle exclude levels of all lifts in the aisle into one set, so a
	 * level listed by two lifts appears once.
	 */
	private AisleConfig.AdditionalDoubleCycleExcludes getAdditionalDoubleCycleExcludesFromLifts(CubyAisleController controller) {
        var additionalDoubleCycleExcludes = new AisleConfig.AdditionalDoubleCycleExcludes();
        var upperLevels = new HashSet<Integer>();
        
        for (var lift: controller.getLifters())
        	upperLevels.addAll(lift.getAdditionalDoubleCycleExcludes());
        
    	additionalDoubleCycleExcludes.getUpperLevel().addAll(new ArrayList<Integer>(upperLevels));
        
		return additionalDoubleCycleExcludes;
	}

	/**
	 * Levels that hold racks but no shuttle. Every level from 1 to each rack coordinate's lasty
	 * counts as a rack level; shuttle levels are then removed. Example: racks up to level 5 and
	 * shuttles on levels 1 and 3 give 2, 4 and 5.
	 */
	private AisleConfig.ShuttlelessLevels getShuttlelessLevels(CubyAisleController controller){
		AisleConfig.ShuttlelessLevels shuttlelessLevels = new AisleConfig.ShuttlelessLevels();
		List<CubyShuttle> shuttles = controller.getShuttles();
		Set<Integer> levels = new HashSet<>();

		controller.getShuttles().stream().flatMap(s -> s.getRacks().stream().flatMap(r -> r.getCoordinates().stream())).forEach(c -> {
			for(int y = 1; y <= c.getLasty(); y++) {
				levels.add(y);
			}
		});

		shuttlelessLevels.getLevel().addAll(levels);
		shuttlelessLevels.getLevel().removeAll(shuttles.stream().map(CubyShuttle::getLevel).collect(Collectors.toList()));

		return shuttlelessLevels;
	}

	/**
	 * Collects two kinds of blocked locations: single-level entries for every conveyor attachment
	 * level of each lifter transfer point, and one entry per depth for each blocked range in the
	 * aisle's racks.
	 */
	private BlockedLocations getBlockedLocations(CubyAisleController controller) {
        var blockedLocations = new BlockedLocations();

        for (var lift : controller.getLifters()) {
        	for (var tp : lift.getTransferPoints()) {
        		// Only the first coordinate of a transfer point supplies the side and x range, so
        		// a transfer point needs at least one coordinate.
        		var coord = tp.getCoordinates().get(0);
             	(tp).getConveyorAttachmentLevelsIn().forEach(l -> {
        			var location = new BlockedLocations.Location();
        			location.setSide(coord.getSide());
                	location.setX(coord.getFirstx());
                    location.setToX(coord.getLastx());
                    location.setY(l.getYlevel());
                    location.setToY(l.getYlevel());
                        
       			    blockedLocations.getLocation().add(location);
        		});
        		
             	(tp).getConveyorAttachmentLevelsOut().forEach(l -> {
        			var location = new BlockedLocations.Location();
        			location.setSide(coord.getSide());
                	location.setX(coord.getFirstx());
                    location.setToX(coord.getLastx());
                    location.setY(l.getYlevel());
                    location.setToY(l.getYlevel());
                        
       			    blockedLocations.getLocation().add(location);
        		});
        	}
        }

        // Racks are gathered into a set so a rack reached through several shuttles is exported
        // only once.
        for (AbstractRack2 rack : controller.getShuttles().stream().flatMap(s -> s.getRacks().stream()).collect(Collectors.toSet())) {
            rack.getBlocked().forEach(l -> {
            	// A blocked range is expanded per depth: firstDepth 1 and lastDepth 3 yield three
            	// locations with the same x and y ranges and depths 1, 2 and 3.
            	for (int depth = l.getFirstDepth(); depth <= l.getLastDepth(); depth++) {
            		var location = new BlockedLocations.Location();
            		location.setSide(rack.getCoordinates().get(0).getSide());
                    location.setX(l.getFirstx());
                    location.setToX(l.getLastx());
                    location.setY(l.getFirsty());
                    location.setToY(l.getLasty());
                    location.setDepth(depth);

                    blockedLocations.getLocation().add(location);
            	}
            });
        }
        return blockedLocations;
    }
    
    /**
     * Copies each rack's flow-rack ranges, taking the side from the rack's first coordinate; racks
     * are deduplicated the same way as for blocked locations.
     */
    private FlowRackLocations getFlowRackLocations(CubyAisleController controller) {
        var flowRackLocations = new FlowRackLocations();
        for (AbstractRack2 rack : controller.getShuttles().stream().flatMap(s -> s.getRacks().stream()).collect(Collectors.toSet())) {
        	rack.getFlowRackLocations().forEach(l -> {
            	var location = new FlowRackLocations.Location();
            	location.setSide(rack.getCoordinates().get(0).getSide());
                location.setX(l.getFirstx());
                location.setToX(l.getLastx());
                location.setY(l.getFirsty());
                location.setToY(l.getLasty());

            	flowRackLocations.getLocation().add(location);
            });
        }
        
        return flowRackLocations;
	}

    /**
     * Lists the first level of each maintenance access level, capped by the aisle's level count.
     */
    private AisleConfig.MaintenanceAccess getMaintenanceAccessLevels(CubyAisleController controller) {
        var maintenanceAccess = new AisleConfig.MaintenanceAccess();
        int maxY = getLevels(controller);

        if (controller.getLevelsPerAccessLevel().isEmpty()) {
            // Without configured sizes, access starts every six levels below maxY: with 20 levels
            // this gives 1, 7, 13 and 19.
            for (int i=1;i<maxY;i+=6)
                maintenanceAccess.getLevel().add(i);
        } else {
        	int i=1;
        	maintenanceAccess.getLevel().add(i);
        	// With configured sizes, each entry is added to the running level and kept if it stays
        	// within maxY: levels 20 with sizes 5, 5 and 20 give 1, 6 and 11, while 31 is dropped.
        	for (int levels : controller.getLevelsPerAccessLevel()) {
            	i+=levels;
            	if (i <= maxY)
            		maintenanceAccess.getLevel().add(i);
            }
        }
    	
        return maintenanceAccess;
    }

    /**
     * Builds one LifterConfig per lift, with an input for every inbound conveyor level and an
     * output for every outbound one. Outputs are created only when a transfer point has outbound
     * levels, so a lift without any keeps outputs null.
     */
    private AisleConfig.Lifters getLifters(List<CubyLifter> lifts, AisleConfig aisleConfig) {
        var lifters = new AisleConfig.Lifters();

        for (var lift : lifts) {
            var lifterConfig = new LifterConfig();
            lifterConfig.setId(lift.getLifterId());
            lifterConfig.setInputs(new LifterConfig.Inputs());

            for (var tp : lift.getTransferPoints()) {
                (tp).getConveyorAttachmentLevelsIn().forEach(l -> {
                    var input = new InOutput();
                    input.setLevel(l.getYlevel());
                    // A lifter side of 0 is written as side 1.
                    input.setSide((tp.getLifterSide() == 0) ? 1 : tp.getLifterSide());
                    lifterConfig.getInputs().getInput().add(input);
                });
                if (!tp.getConveyorAttachmentLevelsOut().isEmpty()) {
                	if (lifterConfig.getOutputs() == null)
                		lifterConfig.setOutputs(new LifterConfig.Outputs());
                	(tp).getConveyorAttachmentLevelsOut().forEach(l -> {
                    	var output = new InOutput();
                        output.setLevel(l.getYlevel());
                        output.setSide((tp.getLifterSide() == 0) ? 1 : tp.getLifterSide());
                        lifterConfig.getOutputs().getOutput().add(output);
                    });
                }
            }

            lifterConfig.setXOfSide1(lift.getXOfTransferPoint(true));
            lifterConfig.setXOfSide2(lift.getXOfTransferPoint(false));
            lifterConfig.setSide(lift.getTransferLocations().getSide());
            // The LHD limits are written only if at least one is positive; a missing one falls
            // back to the aisle's level count for lhd1MaxY or to 1 for lhd2MinY. Example: lhd1MaxY
            // 0 and lhd2MinY 4 on a 20-level aisle give 20 and 4.
            if(lift.getLhd1MaxY() > 0 || lift.getLhd2MinY() > 0) {
            	lifterConfig.setLhd1MaxY((lift.getLhd1MaxY() > 0) ? lift.getLhd1MaxY() : aisleConfig.getLevels());
            	lifterConfig.setLhd2MinY((lift.getLhd2MinY() > 0) ? lift.getLhd2MinY() : 1);
            }
            lifterConfig.setSchematicId(lift.getSchematicId());
            lifters.getLift().add(lifterConfig);
        }

        return lifters;
    }

    /**
     * Takes the level count of the aisle's first lifter, so every exported controller must have at
     * least one lifter.
     */
    private int getLevels(CubyAisleController controller) {
        return controller.getLifters().get(0).getLevels();
    }

    /**
     * The largest lastx over all rack coordinates of the aisle's shuttles, or 0 when there are
     * none.
     */
    private int getMaxX(CubyAisleController controller) {
        return controller.getShuttles().stream()
            .flatMap(s -> s.getRacks().stream())
            .flatMap(r -> r.getCoordinates().stream())
            .mapToInt(AbstractRack2Coordinates::getLastx)
            .max().orElse(0);
    }

    private int getAisleConfigId(CubyAisleController controller) {
        return getConnectionId(controller);
    }

    private int getConnectionId(CubyAisleController controller) {
    	return controller.getAisle();
    }

    
    /**
     * Describes the controller's own connection, using the aisle number as id; the sender and
     * receiver ids are written crosswise, so the controller's sender id becomes the connection's
     * receiver id and the reverse.
     */
    private Connection getConnection(CubyAisleController controller) {
        var connection = new Connection();

        connection.setAddress(CoreUtils.getSocHostAddressForEntity(controller));
        connection.setId(getConnectionId(controller));
        connection.setInPort(controller.getSenderPort());
        connection.setOutPort(controller.getReceiverPort());
        connection.setReceiverId(controller.getSenderId());
        connection.setSenderId(controller.getReceiverId());
        connection.setVersion(controller.getProtocolVersion());

        return connection;
    }

    /**
     * Stores the password unchanged in the user container.
     */
    private static UserContainer getUserWithPlainTextPassword(String name, String pwdPlain, RoleName role) {
        var user = new UserContainer();
        user.setName(name);
        user.setPwd(pwdPlain);
        user.setRole(role);
        return user;
    }

	/**
	 * Owner for the progress dialog: the editor if it is visible, otherwise the animation window
	 * if visible, otherwise null.
	 */
	public JFrame getCurrentFrame() {
		if(Editor.getCurrentInstance().isVisible())
			return Editor.getCurrentInstance();
		else if(Animation.getCurrentInstance().isVisible())
			return Animation.getCurrentInstance();
		else 
			return null;
	}

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }
}

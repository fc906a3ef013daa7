/*
 * Imports aisle configurations from Excel or XML files chosen by the user and turns each aisle
 * into simulation entities placed in the editor, then updates or creates a connector entity with
 * the file's global settings. action shows a file chooser and an options dialog, and importConfig
 * then parses the files into one CubyConfig. For each aisle that has a matching connection, it
 * converts the aisle to CubyProperties, builds entities and adds them to the core. The xmlImported
 * flag is set during parsing and read and cleared in updateOrCreateConnectorCuby, so it carries
 * state between those two steps of the same import.
 */
package com.dalmelix.simulation.functions;

import com.raltaro.cuby.config.AisleConfig;
import com.raltaro.cuby.config.Connection;
import com.raltaro.cuby.config.CubyConfig;
import com.raltaro.cuby.config.LifterConfig;
import com.raltaro.cuby.parser.ExcelConfigParser;
import com.dalmelix.simulation.actions.CreateEntitiesAction;
import com.dalmelix.simulation.builders.CubyAisleBuilder;
import com.dalmelix.simulation.builders.CubyAisleBuilder.CubyProperties;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.ConnectorCuby;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringUtils;

/**
 * Import excel or xml configurations as cuby aisles
 */
public class ImportCubyConfigFunction implements UserFunctionExtended {
	/**
	 * Extensions without the dot, as FileNameExtensionFilter expects. importConfig sends only
	 * names ending in ".xml", in any letter case, to the XML parser and everything else to the
	 * Excel parser.
	 */
	private static final String[] ACCEPTED_FILE_TYPES = {"xlsm", "xlsx", "xls", "xml"};
	/**
	 * Lookup name for the connector when no XML system name matches an existing connector; a new
	 * connector is created if none has this name either.
	 */
	private static final String DEFAULT_CONNECTOR_CUBY_MFS_DEVICE_CONTROLLER_NAME = "CBC01";
	
	// distance between the centers of two aisles in y/x direction
	private static final int COORDINATE_DIFFERENCE_BETWEEN_AISLES_CENTER = 4;
	
	// Forced Setting, each aisle should have at least one level
	private static final int AISLE_MIN_LEVEL = 1;
	
	// Whether xml Import was used
	private boolean xmlImported = false;
	
	/**
	 * These three widgets are only created by getPanel and are read later by importConfig and
	 * convertToCubyProperties, so getPanel must run before any import or these fields are still
	 * null.
	 */
	private JComboBox<String> yOrientation;
	private JCheckBox invertSide;
	private JCheckBox invertArrangement;
	
	@Override
	public String getTitle() {
		return "Import Cuby Config";
	}

	@Override
	public String getSubMenuName() {
		return "Cuby";
	}
	
	@Override
	public String getToolTip() {
		return "Import Excel or .xml config documents";
	}

	/**
	 * Returns false when either dialog is cancelled. getPanel is called inside the confirm dialog,
	 * so the option widgets exist before importConfig reads them.
	 */
	@Override
	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		JFileChooser fileChooser = getFileChooser();
		if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		int dialogResult = JOptionPane.showConfirmDialog(null, getPanel(), "Additional Input", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (dialogResult != JOptionPane.OK_OPTION) {
			return false;
		}
		
		return importConfig(core, fileChooser.getSelectedFiles());
	}

	/**
	 *  Core method to import Config from excel or xml
	 */
	private boolean importConfig(Core core, File[] files) {
		// The Excel parser fills this object in place, so several selected Excel files add up in
		// one config.
		CubyConfig cubyConfig =  new CubyConfig();
		// Used for multiple selection of files, if xml is the files array its treated as the given config 
		try {
			for(File file: files) {
				// The first .xml file replaces the whole config, including anything parsed from
				// earlier Excel files, and the break stops the loop so files after it are not
				// read.
				if(StringUtils.endsWithIgnoreCase(file.getName(), ".xml")) {
					cubyConfig = parseXmlConfig(file);
					xmlImported = true;
					break;
				}else {
					ExcelConfigParser.parseExcelConfig(file, cubyConfig);
				}
			}
		} catch (JAXBException e) {
			// Only JAXBException is caught here; on it the method returns false before any entity
			// is built or any connector is touched.
			core.logError(this, "JAXBException - while parsing .xml file ");
			return false;
		}
	
		// The viewport center, truncated to int, is the build position of the first aisle.
		int y = (int) Editor.getCurrentInstance().getViewport().centerY();
		int x = (int) Editor.getCurrentInstance().getViewport().centerX();
		
		// Sort aisles by id, so they get built in the correct order
		cubyConfig.getAisles().getAisle().sort(Comparator.comparingInt(AisleConfig::getId));
		
		for(AisleConfig aisleConfig: cubyConfig.getAisles().getAisle()) {
			if(findConnectionOfAisleConfig(cubyConfig, aisleConfig).isPresent()) {
				// The connection lookup runs a second time here to get the value whose presence
				// was just checked.
				CubyProperties properties = convertToCubyProperties(aisleConfig, findConnectionOfAisleConfig(cubyConfig, aisleConfig).get());
				List<Entity> entities = CubyAisleBuilder.build(properties, invertArrangement.isSelected(), x, y, AISLE_MIN_LEVEL);
				addEntitiesToEditor(core, entities);
				// Each built aisle moves the next one 4 units along the axis across the aisles.
				// For example, with center (10, 20) and y orientation, three aisles are built at x
				// = 10, 14 and 18 with y = 20. Aisles skipped for lack of a connection do not move
				// the position.
				if(properties.isYOrientation()) {
					x = x + COORDINATE_DIFFERENCE_BETWEEN_AISLES_CENTER;
				}else {
					y = y + COORDINATE_DIFFERENCE_BETWEEN_AISLES_CENTER;
				}
			}else {
				core.logWarn(this, "No connection found for aisle with id: " + aisleConfig.getId());
			}
		}
		
		// Runs after all aisles are built, even if none had a connection.
		updateOrCreateConnectorCuby(core, cubyConfig);
		return true;
	}

	/**
	 * Update the property of the connector cuby related to the system name of the imported file.
	 * If no connector cuby with matching system name exist a new connector cuby should be created.
	 */
	private void updateOrCreateConnectorCuby(Core core, CubyConfig cubyConfig) {
		// Optional xml values of the imported cubyConfig, if xml was imported
		if(xmlImported && StringUtils.isNotBlank(cubyConfig.getSystemName())) {
			// Only the first line of the system name is used to match a connector; isNotBlank
			// ensures there is at least one line.
			Optional<String> xmlSystemName = cubyConfig.getSystemName().lines().findFirst();
			if(xmlSystemName.isPresent()) {
				ConnectorCuby cc = findConnectorCubyBySystemName(core, xmlSystemName.get());
				if (cc != null) {
					updateConnectorCubyAttributes(cc, cubyConfig);
					// On a match, the flag is cleared and the method returns here, so the onReset
					// and editor refresh below are not run for this connector.
					xmlImported = false;
					return;
				}
			}
		}
		// Proceed with non-xml values
		ConnectorCuby cc = findConnectorCubyBySystemName(core, DEFAULT_CONNECTOR_CUBY_MFS_DEVICE_CONTROLLER_NAME);
		if(cc == null) {
			cc = new ConnectorCuby();
            // The id is made unique against all ids in the core and the current editor layer
            // before the entity is added.
            cc.setId(CoreUtils.createUniqueId(core, Editor.getCurrentInstance().getLayer(), CoreUtils.idSet(core), ConnectorCuby.class));
            core.addEntity(cc);
		}
		// Values were imported from xml file
		if (xmlImported) {
			updateConnectorCubyAttributes(cc, cubyConfig);
			xmlImported = false;
		}
		cc.onAttributesChanged();
		cc.onReset();
		Editor.getCurrentInstance().refresh();
	}

	/**
	 * Copies only values present in the config: null fields and a maintenance port of 0 leave the
	 * connector's current setting in place. The calibration mismatch flag is the only value copied
	 * unconditionally.
	 */
	private void updateConnectorCubyAttributes(ConnectorCuby cc, CubyConfig cubyConfig) {
		cc.setCalibrationMismatchErrorEnabled(cubyConfig.isEnableErrorOnCalibrationMismatch());
		
		if (cubyConfig.getShuttleRegistrationPort() != null) {
			cc.setRegisterPort(cubyConfig.getShuttleRegistrationPort());
		}
		
		if (cubyConfig.getShuttleLogBackup() != null) {
			if (cubyConfig.getShuttleLogBackup().getPath() != null) {
				cc.setLogBackupPath(cubyConfig.getShuttleLogBackup().getPath());
			}
			if (cubyConfig.getShuttleLogBackup().getUser() != null) {
				cc.setLogBackupUser(cubyConfig.getShuttleLogBackup().getUser());
			}
			if (cubyConfig.getShuttleLogBackup().getPassword() != null) {
				cc.setLogBackupPassword(cubyConfig.getShuttleLogBackup().getPassword());
			}
			if (cubyConfig.getShuttleLogBackup().getNumberOfBackups() != null) {
				cc.setNumberOfBackups(cubyConfig.getShuttleLogBackup().getNumberOfBackups());
			}
		}
		
		if (cubyConfig.getStatusTracker() != null) {
			if (cubyConfig.getStatusTracker().getPath() != null) {
				cc.setStatusTrackerFilePath(cubyConfig.getStatusTracker().getPath());
			}
			if (cubyConfig.getStatusTracker().getNumberOfFiles() != null) {
				cc.setNumberOfStatusTrackerFiles(cubyConfig.getStatusTracker().getNumberOfFiles());
			}
		}
		
		if (cubyConfig.getShuttleDefaultKinematicParameters() != null) {
			if (cubyConfig.getShuttleDefaultKinematicParameters().getSpeedX() != null) {
				cc.setMaxSpeedX(cubyConfig.getShuttleDefaultKinematicParameters().getSpeedX());
			}
			if (cubyConfig.getShuttleDefaultKinematicParameters().getAccelerationX() != null) {
				cc.setAccelerationX(cubyConfig.getShuttleDefaultKinematicParameters().getAccelerationX());
			}
			if (cubyConfig.getShuttleDefaultKinematicParameters().getSpeedZ() != null) {
				cc.setMaxSpeedZ(cubyConfig.getShuttleDefaultKinematicParameters().getSpeedZ());
			}
			if (cubyConfig.getShuttleDefaultKinematicParameters().getAccelerationZ() != null) {
				cc.setAccelerationZ(cubyConfig.getShuttleDefaultKinematicParameters().getAccelerationZ());
			}
		}
		
		if (cubyConfig.getTuDefaultDimensions() != null) {
			if (cubyConfig.getTuDefaultDimensions().getDeltaI() != null) {
				cc.setDefaultDeltaI(cubyConfig.getTuDefaultDimensions().getDeltaI());
			}
			if (cubyConfig.getTuDefaultDimensions().getLength() != null) {
				cc.setDefaultTuLength(cubyConfig.getTuDefaultDimensions().getLength());
			}
		}
		
		if (cubyConfig.getMaintenanceInterface() != null) {
			if (cubyConfig.getMaintenanceInterface().getPort() != 0) {
				cc.setMaintenanceUIPort(cubyConfig.getMaintenanceInterface().getPort());
			}
		}
		
		if (cubyConfig.getLighthouseConnection() != null) {
			if (cubyConfig.getLighthouseConnection().getSystem() != null) {
				cc.setLhSystemName(cubyConfig.getLighthouseConnection().getSystem());
			}
			if (cubyConfig.getLighthouseConnection().getHost() != null) {
				cc.setLhHost(cubyConfig.getLighthouseConnection().getHost());
			}
			if (cubyConfig.getLighthouseConnection().getUser() != null) {
				cc.setLhUserName(cubyConfig.getLighthouseConnection().getUser());
			}
			if (cubyConfig.getLighthouseConnection().getPassword() != null) {
				cc.setLhPassword(cubyConfig.getLighthouseConnection().getPassword());
			}
		}
		
		cc.onAttributesChanged();
	}

	/**
	 * Find a connectorCuby based on its SystemName
	 */
	private ConnectorCuby findConnectorCubyBySystemName(Core core, String systemName) {
		for(Entity e: core.getEntities()) {
			// The exact class is compared, so subclasses of ConnectorCuby never match.
			if( e.getClass() == ConnectorCuby.class && ((ConnectorCuby) e).getMfsDeviceControllerName().equals(systemName)) {
				return (ConnectorCuby) e;
			}
		}
		return null;
	}
	
	/**
	 *  Filter CubyConfigs connections for the one associated with this AisleConfig ID
	 */
	private Optional<Connection> findConnectionOfAisleConfig(CubyConfig cubyConfig, AisleConfig aisleConfig) {
		// Returns the first connection whose id equals the aisle's connectionId, or empty when
		// none does.
		return cubyConfig.getConnections().getConnection()
				.stream()
				.filter(cn -> cn.getId() == aisleConfig.getConnectionId()).findFirst();
	}
	
	/**
	 * Add the given entities to the core
	 */
	private void addEntitiesToEditor(Core core, List<Entity> entities) {
        Editor editor = Editor.getCurrentInstance();
        // The id set grows as each entity is handled, so two entities in the same batch with the
        // same id cannot both keep it.
        Set<String> set = CoreUtils.idSet(core);
        
        if (entities != null && !entities.isEmpty()) {
    		for (Entity entity: entities) {
    			entity.setCore(core);
    			// A blank id or one already in the set is replaced with a generated unique id.
    			if(entity.getId().trim().isEmpty() || !CoreUtils.isUniqueId(set, entity.getId())) { 
    				String id = CoreUtils.createUniqueId(core, Editor.getCurrentInstance().getLayer(), set, entity.getClass());
                    entity.setId(id);
    			}
    			set.add(entity.getId());
	            entity.setLayer(Editor.getCurrentInstance().getLayer());
                entity.onAttributesChanged();
                entity.onReset();
    		}
    		// The action is registered only after every entity has its core, id and layer set.
    		CreateEntitiesAction action = new CreateEntitiesAction(core, entities);
            editor.addAction(action);
    		editor.setSelection(entities);
            editor.makeDirty();
    		editor.refresh();
        }
        // This refresh runs even when the list is null or empty.
        editor.refresh(true);
	}
	
	/**
	 * Map the imported aisleConfig to fitting properties for the cuby
	 */
	private CubyProperties convertToCubyProperties(AisleConfig aisleConfig, Connection connection) {
		CubyProperties properties = new CubyProperties();
		properties.setInvertAisleSide(invertSide.isSelected());
		// The combo value is matched against "x" and "y" with "y" as the default; only "y" sets y
		// orientation to true.
		properties.setYOrientation(StringProperty.parseString((String) yOrientation.getSelectedItem(), new String[] {"x", "y"}, "y").equals("y"));
		properties.setLayer(Editor.getCurrentInstance().getLayer());

		properties.setAisle(aisleConfig.getId());
		
		properties.setMinLevel(AISLE_MIN_LEVEL);
		properties.setMaxLevel(aisleConfig.getLevels());
		
		// Only lifters with id 1 and 2 are considered; lifters with any other id are ignored.
		Optional<LifterConfig> liftConfig1 = aisleConfig.getLifters().getLift().stream().filter(aLift -> aLift.getId() == 1).findFirst();
		Optional<LifterConfig> liftConfig2 = aisleConfig.getLifters().getLift().stream().filter(aLift -> aLift.getId() == 2).findFirst();
		
		properties.setLifter1(liftConfig1.isPresent());
		properties.setLifter2(liftConfig2.isPresent());
		
		properties.setRack1(true);
		properties.setRack2(true);
		
		// Fix values
		properties.setRackXMin(5);
		// The rack spans x from the fixed value 5 up to the aisle's maxX.
		properties.setRackXMax(aisleConfig.getMaxX());
		
	    properties.setXTP(2); // TODO: Does this exist in excel?
	    
	    /* INPUT LEVEL / OUTPUT LEVEL
	     * May not be defined at lifter level.
	     * The values of lifter 1 are taken, otherwise those of lifter 2.
	     * If input/output level on lifter not set, first input/output level is taken.
	     */
	    if(liftConfig1.isPresent()) {
	    	// Lifter 1 takes precedence; lifter 2 supplies levels only when lifter 1 is absent.
	    	// With neither lifter, no conveyor levels are set.
	    	LifterConfig liftConveyorConfig = liftConfig1.get();
	    	setInputAndOutputLevel(properties, liftConveyorConfig);
	    	
	    }else if(liftConfig2.isPresent()) {
	    	LifterConfig liftConveyorConfig = liftConfig2.get();
	    	setInputAndOutputLevel(properties, liftConveyorConfig);
	    }
	    
	    properties.setTpPlaces(4); // TODO: Does this exist in excel?
	    
	    // The aisle's sender id comes from the connection's receiver id, and its sender and
	    // receiver ports come from the connection's in and out ports.
	    properties.setAisleSenderId(connection.getReceiverId());
	    properties.setAisleSenderPort(connection.getInPort());
	    properties.setAisleReceiverPort(connection.getOutPort());
			
		return properties;
	}

	/**
	 * A missing level falls back to the level of the first listed input or output. If that list is
	 * empty, get(0) throws IndexOutOfBoundsException.
	 */
	private static void setInputAndOutputLevel(CubyProperties properties, LifterConfig liftConveyorConfig) {
		Integer inputLevel = liftConveyorConfig.getInputLevel();
		Integer outputLevel = liftConveyorConfig.getOutputLevel();
		
		if (inputLevel == null) {
			inputLevel = liftConveyorConfig.getInputs().getInput().get(0).getLevel();
	    }
		
		if (outputLevel == null) {
			outputLevel = liftConveyorConfig.getOutputs().getOutput().get(0).getLevel();
	    }

		properties.setConvIn(inputLevel);
	    properties.setConvOut(outputLevel);
	}
	
	/**
	 *  Parse .xml file to a fitting object
	 */
	private CubyConfig parseXmlConfig(File file) throws JAXBException {
		// A new JAXB context and unmarshaller are created for each parsed file.
		JAXBContext jaxbContext = JAXBContext.newInstance(CubyConfig.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		// DTDs and external entities are not processed
		XMLInputFactory inputFactory = XMLInputFactory.newFactory();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		// The stream is closed by try-with-resources, and IO and stream errors are wrapped into
		// JAXBException so the caller handles a single exception type.
		try (InputStream in = new FileInputStream(file)) {
			return (CubyConfig) jaxbUnmarshaller.unmarshal(inputFactory.createXMLStreamReader(in));
		} catch (IOException | XMLStreamException e) {
			throw new JAXBException(e);
		}
	}

	/**
	 *  Modal for import file selection
	 */
	private JFileChooser getFileChooser() {
		// Starts in the working directory, hides the all-files filter and allows several files to
		// be selected.
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileNameExtensionFilter("EXCEL & XML", ACCEPTED_FILE_TYPES));
		chooser.setMultiSelectionEnabled(true);
		chooser.setDialogTitle("Open");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		return chooser;
	}

	/**
	 *  Modal for additional User Inputs
	 */
	private JPanel getPanel() {
		// New widgets are created on each call, replacing those from a previous import; the
		// defaults are y orientation, side not inverted and arrangement inverted.
		yOrientation = new JComboBox<String>();
		yOrientation.addItem("y");
		yOrientation.addItem("x");
		invertSide = new JCheckBox();
		invertArrangement = new JCheckBox();
		
		invertSide.setSelected(false);
		invertArrangement.setSelected(true);
		
		JPanel panel = new JPanel();
		// Three rows, one for each labelled option.
		panel.setLayout(new GridLayout(3, 0, 8, 8));
		
		panel.add(DialogUtils.createLabelledComponent("orientation (x/y):", yOrientation, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("invert aisle side", invertSide, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("invert arrangement", invertArrangement, 200, 125));
		return panel;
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

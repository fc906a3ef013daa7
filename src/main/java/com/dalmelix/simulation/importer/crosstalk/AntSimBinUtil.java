/*
 * Reshapes imported layout entities and then builds the controller side of a bin conveyor
 * simulation. The three derive methods change a list of XTdeMFP entities in place: 90° RKU curves
 * become three pieces, multi-place conveyors become one entity per place, and each scanner marks
 * its nearest conveyor. The manage methods work on a Core. Each returns false when the Core has no
 * conveyors of its family. Otherwise it finds or creates one connector, creates controllers per
 * system, and places them in a row next to the connector. createPttEntities builds a fixed
 * two-station network of PCX conveyors and scanners around one MFP entity.
 */
package com.dalmelix.simulation.importer.crosstalk;

import com.raltaro.crosstalk.core.context.entity.XTdeMFP;
import com.raltaro.crosstalk.utility.MechNameUtil;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinController;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorNGKPConnection;
import com.dalmelix.simulation.entities.ConnectorPCX;
import com.dalmelix.simulation.entities.ConnectorPCXConnection;
import com.dalmelix.simulation.entities.PCXBinController;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinRoutingStrategy;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.ConnectorSdxp;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletController;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConveyor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;
import org.renbevan.utility.geometry.Point3D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only static methods and static final fields, so it keeps no state between calls.
 */
public class AntSimBinUtil {
	private static final Logger logger = LoggerFactory.getLogger(AntSimBinUtil.class);

	/**
	 * Pads to at least two digits: 3 gives "C03", 12 gives "C12", 123 gives "C123".
	 */
	public static String getBinConveyorSystemName(final Integer systemNumber) {
		return String.format("C%02d", systemNumber);
	}

	/**
	 * Only blocks whose name starts with RKU, or with _RKU, are looked at. A 90° curve is split in
	 * place; 30° and 60° curves stay as one entity; any other angle is only logged.
	 */
	public static void deriveCurveBaseEntities(final List<XTdeMFP> baseEntities) {

		// Loops over a copy of the list because deriveCurve90BaseEntities appends to it. The
		// pieces it appends are not visited again in this call.
		for (final XTdeMFP baseEntity : baseEntities.toArray(new XTdeMFP[baseEntities.size()])) {
			
			final String blockName = baseEntity.getString("md:blockName");
			// String.matches needs the whole name to match, so "RKU" must come at the very start,
			// after an optional underscore.
			if (blockName != null && blockName.matches("(_)?RKU.*")) {
				// Takes the absolute value, so a curve of -90 and a curve of +90 both take the
				// split path.
				final int absCurveAngle = Math.abs(baseEntity.getInteger("geo:curveAngle"));
				if (absCurveAngle == 90) {
					deriveCurve90BaseEntities(baseEntities, baseEntity);
				} else if (absCurveAngle == 60 || absCurveAngle == 30) {
					// Supported and we're ok with the single ant simulation representation!
				} else {
					logger.warn("Unhandled Curve [{}].", baseEntity);
				}
			}
		}
	}

	/**
	 * Reuses the original entity as piece _A and appends a clone _B and a clone _C, so the list
	 * grows by two. Positions follow the entity's rotation, and Y is subtracted for positive sine
	 * terms.
	 */
	private static void deriveCurve90BaseEntities(final List<XTdeMFP> baseEntities, final XTdeMFP baseEntity) {

		// Ok, this is a 90 degree RKU.
		final String baseName = baseEntity.getName();

		// This is the entity from the list itself, not a copy. The setLength and setId below
		// therefore change the original entry into piece _A.
		final XTdeGeometry startPoint = baseEntity.asGeometry();

		final double radians = Math.toRadians(startPoint.getRotation());
		// A missing curve angle reads as 0 and counts as a positive curve. The sign decides which
		// way the end piece turns.
		final boolean isPositiveCurve = startPoint.getInteger("geo:curveAngle", 0) >= 0;

		// The curve is driven from the left-side point (=startPoint) with regard to 0deg rotation.
		double length = 650;
		// Equals length plus shiftW (650 + 212.5), which reaches the middle of the square piece
		// _B.
		double shiftLength = 862.5;
		double width = 425;
		// Half of width (425 / 2), used to offset the end piece sideways to the centre line of _B.
		double shiftW = 212.5;

		// Divide the input part.
		startPoint.setLength(length).setId(baseName + "_A");

		// Create the "left-side" point.
		double bX = startPoint.getPosX();
		// At rotation 0 the middle piece starts at x + 650 with y unchanged. At rotation 90 it
		// sits at the same x and at y - 650.
		bX += length * Math.cos(radians);
		double bY = startPoint.getPosY();
		bY -= length * Math.sin(radians);

		// The clone is taken after startPoint was shortened and renamed, so it copies the already
		// changed attributes before overriding position and size into a 425 × 425 square.
		final XTdeGeometry midPoint = startPoint.clone().setId(baseName + "_B").asGeometry()
				.setPosX(bX)
				.setPosY(bY)
				.setLength(width)
				.setWidth(width);
		baseEntities.add(midPoint.getDecoratedEntity().as(XTdeMFP.class));

		// Create the "double-left-side" point.
		double cX = startPoint.getPosX();
		double cY = startPoint.getPosY();
		double cR = startPoint.getRotation(0);
		// At rotation 0 a positive curve puts _C at (x + 862.5, y + 212.5) facing 270°. A negative
		// curve puts it at (x + 862.5, y - 212.5) facing 90°.
		if (isPositiveCurve) {
			// First forward, then turn left = 270 degrees rotation
			cX += shiftLength * Math.cos(radians);
			cY += shiftW * Math.cos(radians);

			cX += shiftW * Math.sin(radians);
			cY -= shiftLength * Math.sin(radians);

			// The modulo keeps the rotation in 0–359: a start rotation of 180 gives 90.
			cR = (cR + 270) % 360;
		} else {
			// First left, then forward = 90 degrees rotation
			cX -= shiftW * Math.sin(radians);
			cY -= shiftLength * Math.sin(radians);

			cX += shiftLength * Math.cos(radians);
			cY -= shiftW * Math.cos(radians);

			cR = (cR + 90) % 360;
		}
		final XTdeGeometry endPoint = startPoint.clone().setId(baseName + "_C").asGeometry()
				.setPosX(cX)
				.setPosY(cY)
				.setRotation(cR)
				.setLength(length)
				.setWidth(width);
		baseEntities.add(endPoint.getDecoratedEntity().as(XTdeMFP.class));
	}

	/**
	 * Any entity with an "mfp:places" attribute is replaced by that many entities of equal length.
	 * The copies are numbered _1, _2, … and step along the direction the entity faces.
	 */
	public static void derivePlacesBaseEntities(List<XTdeMFP> baseEntities) {

		// Loops over a copy of the list so that removing and adding entries does not disturb the
		// loop. The split copies keep "mfp:places" but are not split again in this call.
		for (final XTdeMFP baseEntity : baseEntities.toArray(new XTdeMFP[baseEntities.size()])) {

			// Don't handle entities w/o the proper attribute.
			if (!baseEntity.has("mfp:places")) {
				continue;
			}
			final XTdeGeometry geoEntity = baseEntity.asGeometry();
			final int numPlaces = baseEntity.getInteger("mfp:places");

			logger.debug("Splitting base entity into [{}] places...", numPlaces);
			// A length of 3000 with 3 places gives pieces of 1000. At rotation 0 they start at x,
			// x + 1000 and x + 2000.
			final double sublength = geoEntity.getLength() / numPlaces;
			int i;

			// Rotations near 0 step +X, near 90 step -Y, and near 180 step -X. Everything else
			// falls to the last branch, which steps +Y.
			if (geoEntity.isRotation(0.0, 45.0) || geoEntity.isRotation(315.0, 360.0)) {
				// If its a horizontal conveyor from left to right
				baseEntities.remove(baseEntity);
				
				for (i = 0; i < numPlaces; i++) {
					// Each copy keeps every attribute of the original. Only its id, its length and
					// the one coordinate along its direction change.
					XTEntity splitEntity = baseEntity.clone();
					splitEntity.setId(baseEntity.getId() + "_" + (i+1)).
							asGeometry().
							setPosX(geoEntity.getPosX() + (i*sublength)).
							setLength(sublength);
					baseEntities.add(splitEntity.as(XTdeMFP.class));
				}
								
			} else if (geoEntity.isRotation(45.0, 135.0)) {
				// If its a vertical conveyor from down to up
				baseEntities.remove(baseEntity);
				
				// Y decreases here for a conveyor running upward, the same sign as in the curve
				// code.
				for (i = 0; i < numPlaces; i++) {
					XTEntity splitEntity = baseEntity.clone();
					splitEntity.setId(baseEntity.getId() + "_" + (i+1)).
							asGeometry().
							setPosY(geoEntity.getPosY() - (i*sublength)).
							setLength(sublength);
					baseEntities.add(splitEntity.as(XTdeMFP.class));
				}
								
			} else if (geoEntity.asGeometry().isRotation(135.0, 225.0)) {
				// If its a horizontal conveyor from right to left
				baseEntities.remove(baseEntity);
				
				// Same as the first branch but stepping toward smaller X.
				for (i = 0; i < numPlaces; i++) {
					XTEntity splitEntity = baseEntity.clone();
					splitEntity.setId(baseEntity.getId() + "_" + (i+1)).
							asGeometry().
							setPosX(geoEntity.getPosX() - (i*sublength)).
							setLength(sublength);
					baseEntities.add(splitEntity.as(XTdeMFP.class));
				}
				
			} else {
				// If its a vertical conveyor from up to down
				baseEntities.remove(baseEntity);
				
				// Rotations not caught above end here and step toward larger Y.
				for (i = 0; i < numPlaces; i++) {
					XTEntity splitEntity = baseEntity.clone();
					splitEntity.setId(baseEntity.getId() + "_" + (i+1)).
							asGeometry().
							setPosY(geoEntity.getPosY() + (i*sublength)).
							setLength(sublength);
					baseEntities.add(splitEntity.as(XTdeMFP.class));
				}
				
			}
		}
	}

	/**
	 * For each scanner, sets "mfp:attributeScanner" to true on the closest non-scanner entity that
	 * is not a belt pusher. Distance is measured from the conveyor's centre point to the scanner's
	 * position.
	 */
	public static void deriveScannerBaseEntities(final List<XTdeMFP> baseEntities) {

		for (final XTdeMFP scannerEntity : baseEntities.toArray(new XTdeMFP[baseEntities.size()])) {

			if (!scannerEntity.isSubtype("Scanner")) {
				continue;
			}

			// Find the nearest conveyor of the scanner.
			XTdeMFP mfp = null;
			// The candidates are whatever the list holds at call time, so pieces from the split
			// methods are candidates only if those methods ran first.
			double minDistance = Double.MAX_VALUE;
			final Point3D scannerPt = scannerEntity.asGeometry().getPosition();

			for (final XTdeMFP conveyorEntity : baseEntities) {
				if (conveyorEntity.isSubtype("Scanner")) {
					continue;
				}
				String blockType = conveyorEntity.getString("md:blockType", "");
				if (Objects.equals(blockType, "Riemenausschieber (RA)")) {
					continue;	// Skip belt pushers.
				}

				final Point3D ctrPt = AntSimEntityUtil.calculateCenterPoint(conveyorEntity.asGeometry());
				final double distance = ctrPt.distanceTo(scannerPt);
				// The strict comparison keeps the first of two equally close conveyors.
				if (distance < minDistance) {
					minDistance = distance;
					mfp = conveyorEntity;
				}
			}

			if (mfp != null) {
				logger.debug("...bound scanner [{}] to [{}].", scannerEntity.getName(), mfp.getName());
				// Several scanners may mark the same conveyor; the flag is only ever set to true,
				// never counted.
				mfp.set("mfp:attributeScanner", true);
			} else {
				logger.warn("...no suitable conveyor found for [{}]!", scannerEntity.getName());
			}
		}
	}

	/**
	 * Ensures one ConnectorNGKP with id "DefaultConnectorNGKPBin" and one BinController per bin
	 * system. It then rebuilds the connector's connection list from every controller, sorted by
	 * system number.
	 */
	public static boolean manageS7Controllers(final Core core) {

		logger.info("Managing S7 controllers...");

		// Check if we have bin conveyors!
		final List<BinConveyor> conveyors = core.getEntities().stream()
				.filter(e -> (e instanceof BinConveyor))
				.map(e -> (BinConveyor) e)
				.collect(Collectors.toList());

		// Returns false without creating anything, so the caller can tell that this model has no
		// S7 bins.
		if (conveyors.isEmpty()) {
			logger.info("...no S7 conveyors found.");
			return false;	
		}

		// Add the default connector if not present.
		// Use only one default connector.
		Optional<ConnectorNGKP> optConnector = core.getEntities().stream()
				.filter(e -> (e instanceof ConnectorNGKP))
				.filter(e -> (Objects.equals(e.getId(), "DefaultConnectorNGKPBin")) )
				.map(e -> (ConnectorNGKP) e)
				.findAny();

		// Only a connector with the exact default id counts; other ConnectorNGKP entities are
		// ignored, and a second connector would then be created.
		if (optConnector.isPresent()) {
			logger.info("...found S7 connector...");
			
		} else {
			logger.info("...no S7 connector  found.  Creating S7 connector..");
		
			// No connector, add it 
			final ConnectorNGKP connector = new ConnectorNGKP();
			connector.setId("DefaultConnectorNGKPBin");
			connector.setAutoConnect(true);
			core.addEntity(connector);
			// The callbacks run after addEntity, so the new connector is already part of the core
			// when it initialises.
			connector.onAttributesChanged();
			connector.onReset();
			optConnector = Optional.of(connector);
		}

		final ConnectorNGKP connector = optConnector.get();
		// The connector is moved to the origin even when it already existed, so the controller row
		// below always lines up with it.
		connector.setPosx(0.0);
		connector.setPosy(0.0);

		// Add controllers as necessary.
		final Map<Integer, BinController> controllers = core.getEntities().stream()
				.filter(e -> (e instanceof BinController))				
				.map(e -> (BinController) e)
				.collect(Collectors.toMap(c -> c.getBinSystem(), Function.identity()));

		// If two existing controllers share a bin system, the toMap above throws
		// IllegalStateException. Conveyors of the same system share one controller, because each
		// new controller is put into the map.
		for (final BinConveyor conveyor : conveyors) {

			final int binSystem = conveyor.getBinSystem();

			// Don't add more than once
			if (controllers.containsKey(binSystem)) { 
				continue; 
			}

			final BinController controller = new BinController();
			controller.setId("C"+binSystem);
			controller.setBinSystem(binSystem);
			core.addEntity(controller);
			controller.onAttributesChanged();
			controller.onReset();
			controllers.put(binSystem, controller);
		}

		// Rebuild the connections from the controllers.
		connector.getConnections().clear();
		// The keys include controllers that no conveyor uses any more, so they also keep a
		// position and a connection. Systems 7, 2 and 5 sort to 2, 5, 7 and are placed at x = 1.5,
		// 2.5 and 3.5.
		final List<Integer> systemNrs = new ArrayList<>(controllers.keySet());
		Collections.sort(systemNrs);

		// The controllers are tiled in a row next to the connector.
		for (int i = 0; i < systemNrs.size(); ++i ) {
			final int systemNr = systemNrs.get(i);
			final BinController controller = controllers.get(systemNr);
			controller.setPosx(1.5 + i);
			controller.setPosy(0.0);

			String name = "C" + systemNr;
			String type = "TT13xx";
			int senderPort = 0;
			int receiverPort = 0;
			int senderId = 0;
			int receiverId = 0;

			// Each connection is named like its controller's id ("C" + number, unpadded) and has
			// all ports and ids set to 0.
			final ConnectorNGKPConnection connection = new ConnectorNGKPConnection(name, type, senderPort, receiverPort, senderId, receiverId);
			connector.getConnections().add(connection);
		}

		return true;
	}

	/**
	 * Ensures a ConnectorSdxp and one controller per conveyor system, then lines the controllers
	 * up next to the connector. The connector's connections are not touched here.
	 */
	public static boolean manageSdxpControllers(final Core core) {
		
		logger.info("Managing Sdxp controllers...");
		
		// Check if we have Sdxp conveyors!
		final List<AbstractSdxpConveyor> conveyors = core.getEntities().stream()
				.filter(e -> (e instanceof AbstractSdxpConveyor))
				.map(e -> (AbstractSdxpConveyor) e)
				.collect(Collectors.toList());

		// Returns false when the core holds no Sdxp conveyors, leaving the model unchanged.
		if (conveyors.isEmpty()) {
			logger.info("...no Sdxp conveyors found.");
			return false;	
		}

		// Add the default connector if not present.
		// Use only one default connector.
		Optional<ConnectorSdxp> optConnector = core.getEntities().stream()
				.filter(e -> (e instanceof ConnectorSdxp))
				.map(e -> (ConnectorSdxp) e)
				.findAny();

		// Any ConnectorSdxp counts, whatever its id. A new one gets the id "ConnectorSDXP".
		if (optConnector.isPresent()) {
			logger.info("...found Sdxp connector...");
			
		} else {
			logger.info("...no Sdxp connector  found.  Creating Sdxp connector..");
		
			// No connector, add it 
			final ConnectorSdxp connector = new ConnectorSdxp();
			connector.setId("ConnectorSDXP");
			connector.setAutoConnect(true);
			core.addEntity(connector);
			connector.onAttributesChanged();
			connector.onReset();
			optConnector = Optional.of(connector);
		}

		final ConnectorSdxp connector = optConnector.get();
		connector.setPosx(0.0);
		connector.setPosy(0.0);
		
		// Add controllers as necessary.
		final Map<String, SdxpConveyorController> controllers = core.getEntities().stream()
				.filter(e -> (e instanceof SdxpConveyorController))				
				.map(e -> (SdxpConveyorController) e)
				.collect(Collectors.toMap(c -> c.getConveyorSystem(), Function.identity()));

		// Existing controllers must have distinct conveyor systems, or the toMap above throws
		// IllegalStateException.
		// The controllers' onReset below indexes the conveyors by location mark, which their
		// attribute and property initialisation sets, as on the PCX path.
		conveyors.forEach(conveyor -> { conveyor.onAttributesChanged(); conveyor.onPropertiesChanged(); });
		for (final AbstractSdxpConveyor conveyor : conveyors) {

			final String conveyorSystem = conveyor.getConveyorSystem();
			// Don't add more than once
			if (controllers.containsKey(conveyorSystem)) { 
				continue; 
			}

			// The controller type comes from the first conveyor seen for a system: a pallet
			// conveyor gets a pallet controller, and any other gets a bin controller.
			final SdxpConveyorController controller = conveyor instanceof SdxpPalletConveyor ? new SdxpPalletController() : new SdxpBinController();
			controller.setId(conveyorSystem);
			controller.setConveyorSystem(conveyorSystem);
			core.addEntity(controller);
			controller.onAttributesChanged();
			controller.onReset();
			controllers.put(conveyorSystem, controller);
		}

		// Arrange the controllers in a row next to the connector.
		final List<String> systemNrs = new ArrayList<>(controllers.keySet());
		// The system names are strings, so they sort lexically: "10" comes before "9", and that
		// sets the order of positions in the row.
		Collections.sort(systemNrs);

		for (int i = 0; i < systemNrs.size(); ++i ) {
			final String systemNr = systemNrs.get(i);
			final SdxpConveyorController controller = controllers.get(systemNr);
			controller.setPosx(1.5 + i);
			controller.setPosy(0.0);
		}
		return true;
	}

	// Base ports of the PCX connections; each additional controller uses the next port.
	private static final Integer PCX_BASE_COMMAND_PORT = 9200;
	private static final Integer PCX_BASE_STATUS_PORT = 8888;

	/**
	 * Deletes every PCXBinController and rebuilds the controllers and connector connections from
	 * scratch. With individual set, there is one controller per system name parsed from the
	 * conveyors' mechanical names; otherwise a single common controller serves all conveyors.
	 */
	public static boolean managePcxControllers(final Core core, boolean individual) {
		
		logger.info("Managing PCX controllers...");
		
		// Check if we have bin conveyors!
		final List<PCXBinConveyor> conveyors = core.getEntities().stream()
				.filter(e -> (e instanceof PCXBinConveyor))
				.map(e -> (PCXBinConveyor) e)
				.collect(Collectors.toList());

		// Returns false when there are no PCX conveyors, before any controller is deleted.
		if (conveyors.isEmpty()) {
			logger.info("...no PCX conveyors found.");
			return false;	
		}

		// Add the default connector if not present.
		// Use only one default connector.
		Optional<ConnectorPCX> optConnector = core.getEntities().stream()
				.filter(e -> (e instanceof ConnectorPCX))
				.map(e -> (ConnectorPCX) e)
				.findAny();
		
		if (optConnector.isPresent()) {
			logger.info("...found PCX connector [{}]...", optConnector.get());
		} else {
			// No connector, add it 
			logger.info("...No PCX connector found.  Creating PCX connector...");
			final ConnectorPCX connector = new ConnectorPCX();
			connector.setId("DefaultConnectorPCX");
			connector.setAutoConnect(true);
			core.addEntity(connector);
			connector.onAttributesChanged();
			connector.onReset();
			optConnector = Optional.of(connector);
		}

		final ConnectorPCX connector = optConnector.get();
		connector.setPosx(0.0);
		// The PCX connector sits at y = 1.2, and its controllers are placed on the same line.
		connector.setPosy(1.2);

		// Remove the old controllers as they should be re-added.
		final List<Entity> oldControllers = core.getEntities().stream().filter(e -> (e instanceof PCXBinController)).collect(Collectors.toList());
		oldControllers.stream().forEach(e -> core.delEntity(e));
		
		// Rebuild the controllers and connections from scratch to allow for distribution to multiple controllers.
		connector.getConnections().clear();

		// In both branches the conveyor's pcxId, the controller's pcxId and the connection name
		// carry the same string, which ties the three together.
		if (individual) {

			logger.info("...using multiple PCX controllers...");
			final Set<String> systemNames = new HashSet<>();
			
			for (final PCXBinConveyor conveyor : conveyors) {

				// Update the PCX controller id from the conveyor system's name.
				String mechName = AntSimEntityUtil.getMechanicalName(conveyor);
				// Conveyors without a mechanical name are skipped and keep whatever pcxId they
				// already had.
				if (mechName == null || mechName.trim().isEmpty()) { continue; }
				String systemName = MechNameUtil.parseSystemName(mechName);
				// The set merges conveyors of the same system, so each system gets exactly one
				// controller.
				systemNames.add(systemName);
				conveyor.setPcxId("PCX" + systemName);
				conveyor.onAttributesChanged();
				conveyor.onReset();							
			}	

			final List<String> systemNamesList = new ArrayList<>(systemNames);
			// Sorting fixes each system's index, which decides both its position in the row and
			// its ports on every run.
			Collections.sort(systemNamesList);
			for (int i = 0; i < systemNamesList.size(); ++i) {

				final String systemName = systemNamesList.get(i);
				final PCXBinController controller = new PCXBinController();
				controller.setId("PCX" + systemName);
				controller.setPcxId("PCX" + systemName);
				// For better visualization, tile the controllers below the connector.
				controller.setPosx(1.5 + i);
				controller.setPosy(1.2);
				core.addEntity(controller);
				controller.onAttributesChanged();
				controller.onReset();

				// With systems A, B and C the command ports are 9200, 9201 and 9202, and the
				// status ports are 8888, 8889 and 8890.
				int commandPort = PCX_BASE_COMMAND_PORT + i;
				int statusPort = PCX_BASE_STATUS_PORT + i;
				final ConnectorPCXConnection connection = new ConnectorPCXConnection("PCX" + systemName, commandPort, statusPort);
				connector.getConnections().add(connection);				
			}
		} else {

			logger.info("...using singular PCX controller...");
			final PCXBinController controller = new PCXBinController();
			controller.setId("PCXCommonController");
			controller.setPcxId("PCXCommon");
			// Only X is set here, so the common controller keeps its default Y rather than the 1.2
			// used in individual mode.
			controller.setPosx(1.5);
			core.addEntity(controller);
			controller.onAttributesChanged();
			controller.onReset();

			// Create a single point-to-point connection between the common controller and the connector.
			int commandPort = PCX_BASE_COMMAND_PORT;
			int statusPort = PCX_BASE_STATUS_PORT;
			final ConnectorPCXConnection connection = new ConnectorPCXConnection("PCXCommon", commandPort, statusPort);
			connector.getConnections().add(connection);				
						
			// Set the PCX id of all conveyors to the common controller's id.
			for (final PCXBinConveyor conveyor : conveyors) {
				conveyor.setPcxId("PCXCommon");
				conveyor.onAttributesChanged();
				conveyor.onReset();							
			}	
		}
		
		// The connector is re-initialised after its connections were rebuilt.
		connector.onAttributesChanged();
		connector.onReset();
		
		return true;
	}

	/**
	 * Builds two groups of PCX entities, both named from the MFP's system name. The upper station
	 * "SPTT01" is a chain of nine entities ending in TOUT1. The lower station "SM01" is a clamp
	 * scanner, seven DI conveyors each with a side slot, and TOUT2. Only the new entities are
	 * returned; they are wired to each other but not added to any core.
	 */
	public static List<Entity> createPttEntities(final XTdeMFP mfpEntity) {

		final String pcxId = mfpEntity.getSystemName();
		final String upperStationName = "SPTT01";
		final String lowerStationName = "SM01";
		final XTdeGeometry geoEntity = mfpEntity.asGeometry();
		final int layer = geoEntity.getLevel(0);
		// Mirrors the angle: rotation 90 gives 270°, so cos = 0 and sin = -1. Rotation 0 gives
		// 360°, so cos = 1 and sin ≈ 0.
		final double radRot = Math.toRadians(360 - geoEntity.getRotation(0) % 360);			// invert direction

		final List<Entity> entities = new ArrayList<Entity>();

		// The AtomicLong values serve as shared position cursors. Each create helper reads them
		// and then advances them by 500 along the direction.
		final AtomicLong posX = new AtomicLong((long) (geoEntity.getPosX(0) + 260*Math.cos(radRot)));	// center at block
		final AtomicLong posY = new AtomicLong((long) (geoEntity.getPosY(0) + 260*Math.sin(radRot)));	// extrude along block
		final AtomicLong posZ = new AtomicLong((long) (geoEntity.getPosZ(0)));

		// At rotation 0 the nine upper entities sit at x0 + 260, x0 + 760, … up to x0 + 4260.
		final PCXBinConveyor wakeup = createPttConveyor(pcxId, upperStationName, layer, posX, posY, posZ, radRot);
		wakeup.setId(pcxId+ "_Wakeup");
		entities.add(wakeup);

		final PCXBinConveyor li = createPttConveyor(pcxId, upperStationName, layer, posX, posY, posZ, radRot);
		li.setId(pcxId + "_LI");
		entities.add(li);

		final PCXBinConveyor f1 = createPttConveyor(pcxId, upperStationName, layer, posX, posY, posZ, radRot);
		f1.setId(pcxId + "_F1");
		entities.add(f1);

		// The scanner at node 11 and the conveyor at node 12 are the only upper entities with tub
		// query set; F3 also has tub stop set.
		final PCXBinScanner f2 = createPttScanner(pcxId, upperStationName, layer, posX, posY, posZ, radRot);
		f2.setId(pcxId + "_F2");
		f2.setNodeName("11");
		f2.setTubQuery(true);
		f2.setDefaultNode("");		// deactivate empty check for input tube conveyor
		entities.add(f2);

		final PCXBinConveyor f3 = createPttConveyor(pcxId, upperStationName, layer, posX, posY, posZ, radRot);
		f3.setId(pcxId + "_F3");
		f3.setNodeName("12");
		f3.setTubQuery(true);
		f3.setTubStop(true);
		entities.add(f3);

		final PCXBinConveyor f4 = createPttConveyor(pcxId, upperStationName, layer, posX, posY, posZ, radRot);
		f4.setId(pcxId + "_F4");
		entities.add(f4);

		final PCXBinConveyor f5 = createPttConveyor(pcxId, upperStationName, layer, posX, posY, posZ, radRot);
		f5.setId(pcxId + "_F5");
		entities.add(f5);

		final PCXBinConveyor lo = createPttConveyor(pcxId, upperStationName, layer, posX, posY, posZ, radRot);
		lo.setId(pcxId + "_LO");
		entities.add(lo);

		final PCXBinConveyor tout1 = createPttConveyor(pcxId, upperStationName, layer, posX, posY, posZ, radRot);
		tout1.setId(pcxId + "_TOUT1");
		tout1.setNodeName("13");
		entities.add(tout1);

		// Each addOutput gives one output, so the upper station forms a single linear path from
		// wakeup to TOUT1.
		wakeup.addOutput(li);
		li.addOutput(f1);
		f1.addOutput(f2);
		f2.addOutput(f3);
		f3.addOutput(f4);
		f4.addOutput(f5);
		f5.addOutput(lo);
		lo.addOutput(tout1);
		
		// The lower station starts 650 to the side of the upper one. At rotation 0 the clamp sits
		// at (x0 + 260, y0 - 650).
		posX.set((long)(geoEntity.getPosX(0) + 260*Math.cos(radRot) + 650*Math.sin(radRot)));
		posY.set((long)(geoEntity.getPosY(0) + 260*Math.sin(radRot) - 650*Math.cos(radRot)));
		posZ.set((long) (geoEntity.getPosZ(2)));
		final PCXBinScanner clamp = createPttScanner(pcxId, lowerStationName, layer, posX, posY, posZ, radRot);
		clamp.setId(pcxId + "_CLAMP");
		clamp.setNodeName("11");
		clamp.setStationQuery(true);
		clamp.setDefaultNode("");
		entities.add(clamp);

		// DI nodes run from 12 to 18, slot nodes from 22 to 28, and 12 + slots = 19 is used both
		// as the DI overflow node and as TOUT2's node.
		int diNumber = 12;
		int slotNumber = 22;
		final int slots = 7;
		final PCXBinConveyor[] diArray = new PCXBinConveyor[slots];
		final PCXBinConveyor[] slotArray = new PCXBinConveyor[slots];
		for (int i = 0; i < slots; i++) {
			final PCXBinConveyor di = createPttConveyor(pcxId, lowerStationName, layer, posX, posY, posZ, radRot);
			di.setId(pcxId + "_DI" + (i+1));
			di.setNodeName(Integer.toString(diNumber++));
			di.setOverflowNode(Integer.toString(12 + slots));
			di.setDefaultOutputPort(-1);
			di.getRoutingStrategies().clear();
			// Each DI gets exactly two strategies: the node of its own slot with 1, then "*" with
			// 0.
			di.getRoutingStrategies().add(new PCXBinRoutingStrategy(Integer.toString(slotNumber), 1));
			di.getRoutingStrategies().add(new PCXBinRoutingStrategy("*", 0));
			di.onAttributesChanged();
			diArray[i] = di;
			entities.add(di);
			// At rotation 0 the cursor is at x + 1000 after placing the DI, and this step moves it
			// back 500 in X and 500 toward smaller Y, so the slot sits 500 beside its DI.
			posX.addAndGet((long) (-500*Math.cos(radRot) + 500*Math.sin(radRot)));
			posY.addAndGet((long) (-500*Math.sin(radRot) - 500*Math.cos(radRot)));
			
			final PCXBinConveyor slot = createPttConveyor(pcxId, lowerStationName, layer, posX, posY, posZ, radRot);
			slot.setId(pcxId + "_SL" + (i+1));
			slot.setNodeName(Integer.toString(slotNumber++));
			slot.setStationQuery(true);
			slot.setDefaultOutputPort(-1);
			slotArray[i] = slot;
			entities.add(slot);
			// Moves the cursor back 500 in Y, so at rotation 0 the next DI follows 500 further
			// along X on the DI row.
			posX.addAndGet((long) (-500*Math.sin(radRot)));
			posY.addAndGet((long) (500*Math.cos(radRot)));
		}

		final PCXBinConveyor tout2 = createPttConveyor(pcxId, lowerStationName, layer, posX, posY, posZ, radRot);
		tout2.setId(pcxId + "_TOUT2");
		tout2.setNodeName(Integer.toString(12 + slots));
		entities.add(tout2);
		
		// Each DI lists the next DI (or TOUT2 for the last) before its slot, and each slot lists
		// only its DI, so items can go into a slot and come back.
		clamp.addOutput(diArray[0]);
		for (int i = 0; i < slots-1; i++) {
			diArray[i].addOutput(diArray[i+1]);
			diArray[i].addOutput(slotArray[i]);
			slotArray[i].addOutput(diArray[i]);
		}
		diArray[slots-1].addOutput(tout2);
		diArray[slots-1].addOutput(slotArray[slots-1]);
		slotArray[slots-1].addOutput(diArray[slots-1]);

		return entities;
	}

	/**
	 * Both helpers delegate to createPttEntity and differ only in the class created.
	 */
	private static PCXBinConveyor createPttConveyor(final String pcxId, final String stationName, final int layer, 
				final AtomicLong posX, final AtomicLong posY, final AtomicLong posZ, final double radRot) {

		return createPttEntity(false, pcxId, stationName, layer, posX, posY, posZ, radRot);
	}

	private static PCXBinScanner createPttScanner(final String pcxId, final String stationName, final int layer, 
				final AtomicLong posX, final AtomicLong posY, final AtomicLong posZ, final double radRot) {

		// The cast holds because passing true makes createPttEntity construct a PCXBinScanner.
		return (PCXBinScanner) createPttEntity(true, pcxId, stationName, layer, posX, posY, posZ, radRot);
	}

	/**
	 * Resets every PCX flag and node to a blank default, sets a 0.5 cube size and a position
	 * scaled by 1/1000, then advances the X/Y cursors by 500 along radRot. Z is not advanced.
	 */
	private static PCXBinConveyor createPttEntity(final boolean scanner, final String pcxId, final String stationName, final int layer, 
				final AtomicLong posX, final AtomicLong posY, final AtomicLong posZ, final double radRot) {

		final PCXBinConveyor conveyor = scanner ? new PCXBinScanner() : new PCXBinConveyor();
		conveyor.setPcxId(pcxId);
		conveyor.setStationName(stationName);
		conveyor.setNodeName("");
		conveyor.setStationQuery(false);
		conveyor.setTubQuery(false);
		conveyor.setTubStop(false);
		conveyor.setLayer(layer);
		conveyor.setDefaultOutputPort(0);	// not default, explicit port 0 needed
		// getAndAdd places the entity at the current cursor value and then advances the cursor.
		// The long casts drop fractions of the cosine and sine steps.
		conveyor.setPosx(posX.getAndAdd((long) (500*Math.cos(radRot))) / 1000.0);
		conveyor.setPosy(posY.getAndAdd((long) (500*Math.sin(radRot))) / 1000.0);
		conveyor.setPosz(posZ.get() / 1000.0);
		conveyor.setSize(0.5, 0.5, 0.5);
		conveyor.onAttributesChanged();
		return conveyor;
	}
}

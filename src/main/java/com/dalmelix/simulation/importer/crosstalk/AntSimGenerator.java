/*
 * Converts conveyor entities from a processing context into simulation entities, inserts them into
 * a simulation Core and, when the data sink is a File, saves that core. generate() resets the
 * invalid-entity list and, unless importing into an existing core, creates a fresh core, then
 * calls insertSimulationEntitiesIntoCore. That method sends each matching source entity through
 * createSimulationEntities, which picks a shape, scanner, bin or pallet factory from the source's
 * types and the TT08xx and Sdxp flags. It then fixes ids, builds controllers, optionally links and
 * renames, and resets every entity. Most factories end in applyGeometryToEntity, which converts
 * source geometry into scaled, centred position and size.
 */
package com.dalmelix.simulation.importer.crosstalk;

import com.raltaro.crosstalk.core.context.entity.XTdeMFP;
import com.raltaro.crosstalk.core.element.antsim.utilities.AntSimEntityUtil;
import com.raltaro.crosstalk.core.element.antsim.utilities.AntSimUtil;
import com.raltaro.crosstalk.core.element.scad.PcadXmlExportCollector;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.AbstractMultiPlaceConveyor;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.PalletMultiPlaceConveyor;
import com.dalmelix.simulation.entities.ShapeRect;
import com.dalmelix.simulation.entities.SymbolScanner;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletMultiPlaceConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletMultiPlaceConveyor;
import com.dalmelix.simulation.functions.SemanticLinkFunction;
import com.dalmelix.simulation.start.SimulationApplication;
import com.dalmelix.simulation.utils.CoreUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.element.generator.AbstractFileGenerator;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.renbevan.utility.geometry.Point3D;
import org.renbevan.utility.geometry.Rectangle3D;
import org.renbevan.utility.java.reflection.BlackScryUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The transient fields (simulation, core, invalid list) are left out of Java serialization of the
 * generator. The CTXConfig fields are the user options, ordered by group and position.
 */
public class AntSimGenerator extends AbstractFileGenerator {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(AntSimGenerator.class);
	public static final String TYPE = "Generator-AntSim";

	/**
	 * Every created entity's description is this prefix followed by the source entity's toString,
	 * so each simulation entity can be traced back to its source.
	 */
	public static final String CROSSTALK_CONTEXT_PREFIX = "ctContext: ";

	public static final int DEFAULT_LAUNCH_DELAY = 100;
	/**
	 * Source positions and sizes are multiplied by this ratio, e.g. a length of 1200 becomes 1.2.
	 * Simulation defaults are divided by it when they fill missing source geometry.
	 */
	public static final double DEFAULT_MEASUREMENT_CONVERSION_RATIO = 0.001;
	/**
	 * When true, entities whose source carries mfp:mfsNames are renamed after insertion.
	 */
	public static final boolean DEFAULT_PREFER_LOGICAL_NAME = true;

	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 1)
	private boolean preferLogicalName;

	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 2)
	private double conversionRatio;

	/**
	 * When true, SemanticLinkFunction runs over the whole core with maxLinkDistance after the
	 * controllers are built.
	 */
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "b-linking", position = 1)
	private boolean semanticLink = false;

	@CTXConfig(type = CTXConfigType.EXTENDED, group = "b-linking", position = 2)
	private double maxLinkDistance = 0.1;

	/**
	 * Held as an Integer, but the constructor always sets it, so getPollingDelay can unbox it.
	 */
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "c-launch", position = 1)
	private Integer pollingDelay;

	private transient SimulationApplication simulation;
	private transient Core core;
	/**
	 * Source entities for which no simulation entity was created. insertSimulationEntitiesIntoCore
	 * adds to this list from parallel stream threads, so it must be set before that method runs.
	 * generate installs a synchronized list for this reason.
	 */
	private transient List<XTEntity> invalidEntities;
	/**
	 * When true, generate keeps the current core (e.g. one given via setSimulationCore), adds
	 * entities to it and skips saving to a file.
	 */
	private boolean isImportIntoCoreOnly = false;

	/**
	 * Checked before sdxp, so pallet entities use the TT08xx factories when both flags are set.
	 * Bin entities ignore this flag.
	 */
	private boolean palletTT08xx = false;

	public void setPalletTT08xx(boolean palletTT08xx) {
		this.palletTT08xx = palletTT08xx;
	}

	public boolean isPalletTT08xx() {
		return palletTT08xx;
	}

	/**
	 * Selects the Sdxp pallet factories unless palletTT08xx is set. It also makes every bin
	 * conveyor an Sdxp one, whatever its net protocol.
	 */
	private boolean sdxp = false;

	public void setSdxp(boolean sdxp) {
		this.sdxp = sdxp;
	}

	public boolean isSdxp() {
		return sdxp;
	}

	public AntSimGenerator() {
		this(IdentifierUtility.generateRandomIdentifier());
	}

	/**
	 * Applies the defaults and installs a new empty core, so getSimulationCore returns a core
	 * right after construction.
	 */
	public AntSimGenerator(final String id) {
		super(id, TYPE);
		this.setMinPredecessors(0);
		this.setPollingDelay(DEFAULT_LAUNCH_DELAY);
		this.setPreferLogicalName(DEFAULT_PREFER_LOGICAL_NAME);
		this.setMeasurementConversionRatio(DEFAULT_MEASUREMENT_CONVERSION_RATIO);
		this.initializeNewSimulationCore();
	}

	public void setPollingDelay(final int pollingDelay) {
		this.pollingDelay = pollingDelay;
	}

	public int getPollingDelay() {
		return pollingDelay;
	}

	public void setImportIntoCoreOnly(final boolean isImportIntoCoreOnly) {
		this.isImportIntoCoreOnly = isImportIntoCoreOnly;
	}

	public boolean isImportIntoCoreOnly() {
		return isImportIntoCoreOnly;
	}

	public void setPreferLogicalName(final boolean preferLogicalName) {
		this.preferLogicalName = preferLogicalName;
	}

	public boolean isPreferLogicalName() {
		return this.preferLogicalName;
	}

	public void setMeasurementConversionRatio(final double conversionRatio) {
		this.conversionRatio = conversionRatio;
	}

	public double getMeasurementConversionRatio() {
		return this.conversionRatio;
	}

	public boolean isAutoLink() {
		return semanticLink;
	}

	public void setAutoLink(final boolean autoLink) {
		this.semanticLink = autoLink;
	}

	public double getAutoLinkMaxDistance() {
		return this.maxLinkDistance;
	}

	public void setAutoLinkMaxDistance(final double maxLinkDistance) {
		this.maxLinkDistance = maxLinkDistance;
	}

	public void setSimulation(final SimulationApplication simulation) {
		this.simulation = simulation;
	}

	public SimulationApplication getSimulation() {
		return simulation;
	}

	/**
	 * Replaces any previous core. Entities held by the old core are no longer reachable through
	 * this generator.
	 */
	public Core initializeNewSimulationCore() {
		final Core newCore = new Core();
		setSimulationCore(newCore);
		return newCore;
	}

	public void setSimulationCore(final Core core) {
		this.core = core;
	}

	public Core getSimulationCore() {
		return core;
	}

	protected void setInvalidEntities(final List<XTEntity> invalidEntities) {
		this.invalidEntities = invalidEntities;
	}

	public List<XTEntity> getInvalidEntities() {
		return invalidEntities;
	}

	/**
	 * Returns 0 before the first generate, while the list is still null.
	 */
	public int getInvalidEntityCount() {
		return (getInvalidEntities() != null) ? getInvalidEntities().size() : 0;
	}

	/**
	 * Only a File sink makes generate save the core. Other sink types leave the result only in
	 * getSimulationCore.
	 */
	protected boolean isDataSinkAModelFile() {
		return (getDataSink() instanceof File);
	}

	/**
	 * Any failure, including an interrupted or failed event-thread call, is logged and rethrown as
	 * an XTProcessingException carrying the original cause.
	 */
	@Override
	public void generate() throws XTProcessingException {
		try {
			logger.info("Generating and inserting [{}] XTalk entities into AntSim...", getContext().size());
			this.setInvalidEntities(Collections.synchronizedList(new ArrayList<>()));
			// A fresh core means each generate starts empty. In import-only mode, repeated calls
			// keep adding to the same core.
			if (!this.isImportIntoCoreOnly()) {
				this.initializeNewSimulationCore();
			}
			this.getTaskMonitor().logWork(25);
			this.insertSimulationEntitiesIntoCore(this, getSimulationCore());
			logger.info("Inserted [{}] AntSim from [{}] XTalk with [{}] invalid entities.",
					getSimulationCore().getEntities().size(), getContext().size(), this.getInvalidEntityCount());
			// Saving runs after all insertion steps, so the file holds entities with their final
			// ids, controllers and links.
			if (!this.isImportIntoCoreOnly() && isDataSinkAModelFile()) {
				AntSimUtil.saveCore(getSimulationCore(), getDataSinkAs(File.class).getAbsolutePath());
			}
			this.getTaskMonitor().logDone();
		} catch (final Exception e) {
			final String message = "Unable to generate AntSim entities. " + e.getLocalizedMessage();
			logger.error(message, e);
			throw new XTProcessingException(message, e);
		}
	}

	/**
	 * source supplies the context to read. targetCore may already hold entities, and the link,
	 * rename and reset steps also act on those.
	 */
	public void insertSimulationEntitiesIntoCore(final ProcessingElement source, final Core targetCore)
			throws InterruptedException, InvocationTargetException {
		// Everything below must run on the Swing event dispatch thread. From any other thread the
		// method re-enters itself through invokeAndWait and blocks until it finishes. Exceptions
		// thrown there arrive wrapped in an InvocationTargetException, so the caller sees them.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					this.insertSimulationEntitiesIntoCore(source, targetCore);
				} catch (final RuntimeException e) {
					throw e;
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
			});
			return;
		}
		// Creation runs on parallel stream worker threads while the calling thread waits. That is
		// why the invalid list must be synchronized and why createSimulationEntities catches its
		// own exceptions.
		final List<Entity> simEntities = source.getContext().getAll().parallelStream()
				.filter(entity -> entity.isType("Conveyor", "Typical") || entity.isFullType("System", "PTT"))
				.flatMap(entity -> {
					final List<Entity> created = createSimulationEntities(entity.as(XTdeMFP.class));
					// An empty result means an unrecognized type, a failure or an excluded block,
					// and the source entity is then recorded as invalid.
					if (created.isEmpty()) {
						this.getInvalidEntities().add(entity);
					}
					return created.stream();
				}).collect(Collectors.toList());
		logger.info("...created [{}] AntSim entities.  Inserting them into core...", simEntities.size());
		// Tracks only ids inserted during this call, to catch duplicates among the new entities.
		final Set<String> ids = new HashSet<>();
		for (final Entity simEntity : simEntities) {
			AntSimEntityUtil.setHostName(simEntity, false);
			// Null, empty or repeated ids get a generated id per layer and class. Example: two
			// Sdxp bins with function point position 0 are both named SdxpBinConveyor, so the
			// second is given a generated id. Sdxp multi-place slices have no id and each get one.
			if ((simEntity.getId() == null) || simEntity.getId().isEmpty() || ids.contains(simEntity.getId())) {
				simEntity.setId(CoreUtils.createUniqueId(targetCore, simEntity.getLayer(), simEntity.getClass()));
			}
			targetCore.addEntity(simEntity);
			ids.add(simEntity.getId());
		}
		logger.info("Creating controllers...");
		// Controllers are built only after every entity is in the core, one call per protocol
		// family.
		AntSimBinUtil.manageS7Controllers(targetCore);
		AntSimBinUtil.manageSdxpControllers(targetCore);
		AntSimBinUtil.managePcxControllers(targetCore, true);
		if (this.semanticLink) {
			logger.info("Creating links...");
			SemanticLinkFunction.execute(targetCore, targetCore.getEntities(), this.maxLinkDistance);
		}
		// Looks up the core entity by the source entity's name. Sources whose name matches no core
		// id are only logged.
		if (isPreferLogicalName()) {
			logger.info("Adjusting to MFS names...");
			// A sequential stream, so each rename is visible to the uniqueness check of the next
			// one.
			source.getContext().getAll().stream().filter(xtEntity -> xtEntity.has("mfp:mfsNames"))
					.forEach(xtEntity -> {
						final Entity asEntity = targetCore.getEntityById(xtEntity.getName());
						if (asEntity == null) {
							logger.warn("Could not find AntSim entity for [{}]...", xtEntity.getName());
						} else {
							final String mfsName = xtEntity.getString("mfp:mfsNames");
							String newName = mfsName;
							int counter = 0;
							// Appends a counter until the name is free. Example: if "A" is taken
							// the id becomes "A/1", and if that is taken too, "A/2".
							while (targetCore.getEntity(newName) != null) {
								newName = mfsName + "/" + (++counter);
							}
							asEntity.setId(newName);
						}
					});
		}
		logger.info("Resetting all entities...");
		// Runs the attribute, property and reset callbacks in this order on every entity in the
		// core, after all ids, links and controllers are final.
		for (final Entity asEntity : targetCore.getEntities()) {
			asEntity.onAttributesChanged();
			asEntity.onPropertiesChanged();
			asEntity.onReset();
		}
	}

	/**
	 * Checks in this order: PTT systems, then BIN handlers whatever the flags, then pallets by
	 * flag (TT08xx, else Sdxp, else default). A source that is none of these falls through to the
	 * warning. Any exception, such as a failed cast or lookup, is logged and gives an empty list,
	 * so the caller marks the source as invalid.
	 */
	private List<Entity> createSimulationEntities(final XTdeMFP mfpEntity) {
		try {
			if (mfpEntity.isFullType("System", "PTT")) {
				return AntSimBinUtil.createPttEntities(mfpEntity);
			} else if (isBinEntity(mfpEntity)) {
				return createBinEntities(mfpEntity);
			} else if (isPalletTT08xx()) {
				if (isPalletSinglePlaceEntity(mfpEntity)) {
					return Collections.singletonList(createPalletSinglePlaceEntityTT08xx(mfpEntity));
				} else if (isPalletMultiPlaceEntity(mfpEntity)) {
					return Collections.singletonList(createPalletMultiPlaceEntityTT08xx(mfpEntity));
				}
			} else if (isSdxp()) {
				if (isPalletSinglePlaceEntity(mfpEntity)) {
					return Collections.singletonList(createPalletSinglePlaceEntitySdxp(mfpEntity));
				} else if (isPalletMultiPlaceEntity(mfpEntity)) {
					return createPalletMultiPlaceEntitySdxp(mfpEntity);
				}
			} else {
				if (isPalletSinglePlaceEntity(mfpEntity)) {
					return Collections.singletonList(createPalletSinglePlaceEntity(mfpEntity));
				} else if (isPalletMultiPlaceEntity(mfpEntity)) {
					return Collections.singletonList(createPalletMultiPlaceEntity(mfpEntity));
				}
			}
			logger.warn("Unrecognized tu types [{}] found in [{}].", mfpEntity.getTUTypes(), mfpEntity);
			return Collections.emptyList();
		} catch (final Exception e) {
			logger.error("Unable to load entity [{}].", mfpEntity, e);
			return Collections.emptyList();
		}
	}

	private boolean isBinEntity(final XTdeMFP mfpEntity) {
		return mfpEntity.handlesTUType("BIN");
	}

	/**
	 * For pallet handlers this and isPalletMultiPlaceEntity are complementary. Missing places, 0
	 * or 1 means single place, and e.g. 3 places means multi place.
	 */
	private boolean isPalletSinglePlaceEntity(final XTdeMFP mfpEntity) {
		return (mfpEntity.handlesTUType("PALLET") && (!mfpEntity.has("mfp:places") || (mfpEntity.getConveyorPlaces() < 2)));
	}

	private boolean isPalletMultiPlaceEntity(final XTdeMFP mfpEntity) {
		return (mfpEntity.handlesTUType("PALLET") && mfpEntity.has("mfp:places") && (mfpEntity.getConveyorPlaces() > 1));
	}

	/**
	 * One bin source can expand into several base entities, each converted on its own.
	 */
	private List<Entity> createBinEntities(final XTdeMFP mfpEntity) {
		final List<XTdeMFP> baseEntities = deriveBinBaseEntities(mfpEntity);
		return baseEntities.stream().map(baseEntity -> createBinEntity(baseEntity)).collect(Collectors.toList());
	}

	/**
	 * This block name yields no entities, so the caller counts the source as invalid.
	 */
	private List<XTdeMFP> deriveBinBaseEntities(final XTdeMFP mfpEntity) {
		if (mfpEntity.is("md:blockName", "_EL_Schaltkasten_Pultsteher_1_+_Bedienpult-+")) {
			return Collections.emptyList();
		}
		final List<XTdeMFP> baseEntities = new ArrayList<>();
		if (!mfpEntity.has("ctx:children")) {
			baseEntities.add(mfpEntity);
		} else {
			// Child ids are split on commas without trimming, so "a, b" looks up " b" with its
			// leading space. Each id is resolved through the context.
			final String childrenIds = mfpEntity.getString("ctx:children");
			baseEntities
					.addAll(Stream.of(childrenIds.split(",")).map(childId -> context.getAs(childId, XTdeMFP.class))
							.filter(se -> {
								if (se.isSubtype("EmergencyStop", "BusDistributor")) {
									return false;
								}
								// The block type must match exactly, including the double space.
								if (se.is("md:blockType", "Schrägrollenbahn  (RBS)")) {
									return false;
								}
								return true;
							}).collect(Collectors.toList()));
		}
		// All three derive steps get the same list, and that list is what this method returns.
		AntSimBinUtil.deriveCurveBaseEntities(baseEntities);
		AntSimBinUtil.derivePlacesBaseEntities(baseEntities);
		AntSimBinUtil.deriveScannerBaseEntities(baseEntities);
		// Copies the parent's MFS name onto every derived entity, so all of them use the parent's
		// name in later id and station naming.
		if (mfpEntity.hasMfsNames()) {
			final String baseMfsName = mfpEntity.getMfsNames();
			for (int i = 0; i < baseEntities.size(); i++) {
				final XTdeMFP baseEntity = baseEntities.get(i);
				baseEntity.setMfsNames(baseMfsName);
			}
		}
		logger.debug("Replacing entity [{}] with [{}] derived entities...", mfpEntity.getId(), baseEntities.size());
		return baseEntities;
	}

	private Entity createBinEntity(final XTdeMFP mfpEntity) {
		Entity binEntity = null;
		final String blockName = mfpEntity.getString("md:blockName", "");
		// Block names starting with _RA followed by _ or - become a grey dashed outline shape
		// rather than a conveyor.
		if (blockName.matches("_RA[_-].*")) {
			// ShapeRect
			final XTdeGeometry geoEntity = mfpEntity.asGeometry();
			final ShapeRect shape = new ShapeRect();
			// Keeps only T plus two digits, e.g. "_RA_T12_X" gives prefix "RA_T12_". If there is
			// no such match the whole block name is left as the prefix.
			final String idPrefix = blockName.replaceFirst(".*(T\\d{2}).*", "RA_$1_");
			shape.setId(idPrefix + mfpEntity.getId());
			shape.setPosx(geoEntity.getPosX(0.0) / 1000.0);
			shape.setPosy(geoEntity.getPosY(0.0) / 1000.0);
			shape.setPosz(geoEntity.getPosZ(0.0) / 1000.0);
			shape.setSizex(geoEntity.getLength(1000.0) / 1000.0);
			shape.setSizey(geoEntity.getWidth(1000.0) / 1000.0);
			shape.setSizez(geoEntity.getHeight(1000.0) / 1000.0);
			shape.setRotation(geoEntity.getRotation(0.0));
			shape.setBackgroundColorR(225);
			shape.setBackgroundColorG(225);
			shape.setBackgroundColorB(225);
			shape.setDashedLine(true);
			shape.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
			// Overwrites the position and size set above with values scaled by the conversion
			// ratio, and sets the layer. The rotation set above is kept.
			applyGeometryToEntity(mfpEntity, shape);
			return shape;
		} else if (mfpEntity.isSubtype("Scanner")) {
			final SymbolScanner scannerSymbol = new SymbolScanner();
			scannerSymbol.setId(mfpEntity.getMechanicalName());
			scannerSymbol.setLabel(mfpEntity.getShortName());
			applyGeometryToEntity(mfpEntity, scannerSymbol);
			// Set after the geometry call, so this fixed symbol size replaces the size taken from
			// the source.
			scannerSymbol.setSize(0.08, 0.16, 1.0);
			return scannerSymbol;
		} else if (isSdxp() || mfpEntity.isNetProtocol(PcadXmlExportCollector.NetProtocol.SDXP.name())) {
			binEntity = createSdxpBinEntity(mfpEntity);
		} else if (mfpEntity.isNetProtocol("PCX")) {
			binEntity = createPcxBinEntity(mfpEntity);
		} else {
			binEntity = createS7BinEntity(mfpEntity);
		}
		// Shapes and scanners have already returned, so curve rotation applies only to conveyors,
		// and binEntity is always set here.
		final int curveAngle = mfpEntity.getInteger("geo:curveAngle", 0);
		final int absCurveAngle = Math.abs(curveAngle);
		if (absCurveAngle == 60) {
			// Example: rotation 0 gives 30 % 90 = 30, so the entity rotates by 330. Rotation 60
			// gives 90 % 90 = 0, so there is no rotation. A rotation of -60 gives -30, which is
			// not above 0, so there is no rotation either.
			int remainder = (int) (mfpEntity.asGeometry().getRotation() + 30.0) % 90;
			if (remainder > 0) {
				binEntity.rotate(360 - remainder);
			}
		} else if (absCurveAngle == 30) {
			// Rotates by the signed angle, e.g. -30.
			binEntity.rotate(curveAngle);
		}
		return binEntity;
	}

	public Entity createPcxBinEntity(final XTdeMFP mfpEntity) {
		PCXBinConveyor binConveyor = null;
		// Scanner sources become PCXBinScanner with station query enabled, which is still a
		// PCXBinConveyor for the shared setup below.
		if (mfpEntity.hasAttributeScanner()) {
			final PCXBinScanner binScanner = new PCXBinScanner();
			binScanner.setStationQuery(true);
			binConveyor = binScanner;
		} else {
			binConveyor = new PCXBinConveyor();
		}
		if (mfpEntity.has("md:color")) {
			final String color = mfpEntity.getString("md:color");
			try {
				// Expects "r,g,b", e.g. "255,0,0". Missing parts or non-numeric parts (including
				// spaces such as " 0") end in the catch, and the conveyor keeps its default color.
				final String[] colorSplit = color.split(",");
				BlackScryUtility.setFieldValue(binConveyor, "colorR", Integer.parseInt(colorSplit[0]));
				BlackScryUtility.setFieldValue(binConveyor, "colorG", Integer.parseInt(colorSplit[1]));
				BlackScryUtility.setFieldValue(binConveyor, "colorB", Integer.parseInt(colorSplit[2]));
			} catch (final Throwable t) {
				logger.warn("Failed to set color [{}] to [{}].", color, mfpEntity);
			}
		}
		binConveyor.setPcxId("PCX" + mfpEntity.getSystemName());
		// With MFS names, the station is always the MFS name, and the node is the MFS name for
		// scanners and the mechanical name otherwise. Without MFS names only the station is set.
		if (mfpEntity.hasMfsNames()) {
			binConveyor.setStationName(mfpEntity.getMfsNames());
			if (binConveyor instanceof PCXBinScanner) {
				binConveyor.setNodeName(mfpEntity.getMfsNames());
			} else {
				binConveyor.setNodeName(mfpEntity.getMechanicalName());
			}
		} else {
			binConveyor.setStationName(mfpEntity.getMechanicalName());
		}
		if (mfpEntity.has("mfp:conveyorSpeed")) {
			binConveyor.setTransferSpeed(mfpEntity.getConveyorSpeed());
		}
		binConveyor.setId(mfpEntity.getId());
		AntSimEntityUtil.setMechanicalName(binConveyor, mfpEntity.getMechanicalName());
		binConveyor.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
		applyGeometryToEntity(mfpEntity, binConveyor);
		return binConveyor;
	}

	private Entity createS7BinEntity(final XTdeMFP mfpEntity) {
		BinConveyor binConveyor = null;
		if (mfpEntity.hasAttributeScanner()) {
			binConveyor = new BinScanner();
			// The scale attribute only takes effect for scanner sources.
			if (mfpEntity.hasAttributeScale()) {
				((BinScanner) binConveyor).setWeightDetection(true);
			}
		} else {
			binConveyor = new BinConveyor();
		}
		if (mfpEntity.has("md:color")) {
			final String color = mfpEntity.getString("md:color");
			try {
				final String[] colorSplit = color.split(",");
				BlackScryUtility.setFieldValue(binConveyor, "colorR", Integer.parseInt(colorSplit[0]));
				BlackScryUtility.setFieldValue(binConveyor, "colorG", Integer.parseInt(colorSplit[1]));
				BlackScryUtility.setFieldValue(binConveyor, "colorB", Integer.parseInt(colorSplit[2]));
			} catch (final Throwable t) {
				logger.warn("Failed to set color [{}] to [{}].", color, mfpEntity);
			}
		}
		binConveyor.setBinSystem(mfpEntity.getSystemNumber());
		binConveyor.setDirectionNumber(mfpEntity.getInteger("mfp:directionNumber", 0));
		binConveyor.setFunctionPointNumber(mfpEntity.getFunctionalPointNumber());
		if (mfpEntity.has("mfp:conveyorSpeed")) {
			binConveyor.setTransferSpeed(mfpEntity.getConveyorSpeed());
		}
		if (mfpEntity.hasMfsNames()) {
			// The random UUID suffix keeps ids unique for entities sharing one MFS name, but the
			// ids change on every run.
			binConveyor.setId(mfpEntity.getMfsNames() + "_" + UUID.randomUUID().toString());
		} else {
			binConveyor.setId(mfpEntity.getId());
		}
		AntSimEntityUtil.setMechanicalName(binConveyor, mfpEntity.getMechanicalName());
		binConveyor.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
		applyGeometryToEntity(mfpEntity, binConveyor);
		return binConveyor;
	}

	private Entity createSdxpBinEntity(final XTdeMFP mfpEntity) {
		final SdxpBinConveyor binConveyor = new SdxpBinConveyor();
		if (mfpEntity.hasAttributeScanner()) {
			binConveyor.getSensors().setIdDetection(true);
		}
		if (mfpEntity.hasAttributeScale()) {
			binConveyor.getSensors().setWeightDetection(true);
		}
		if (mfpEntity.has("md:color")) {
			final String color = mfpEntity.getString("md:color");
			try {
				final String[] colorSplit = color.split(",");
				binConveyor.setColorR(Integer.parseInt(colorSplit[0]));
				binConveyor.setColorG(Integer.parseInt(colorSplit[1]));
				binConveyor.setColorB(Integer.parseInt(colorSplit[2]));
			} catch (final Throwable t) {
				logger.warn("Failed to set color [{}] to [{}].", color, mfpEntity);
			}
		}
		binConveyor.setConveyorSystem(AntSimBinUtil.getBinConveyorSystemName(mfpEntity.getSystemNumber()));
		binConveyor.setFunctionPointNumber(mfpEntity.getFunctionalPointNumber());
		// The source's direction number becomes the function point position.
		binConveyor.setFunctionPointPosition(mfpEntity.getInteger("mfp:directionNumber", 0));
		if (mfpEntity.has("mfp:conveyorSpeed")) {
			binConveyor.setTransferSpeed(mfpEntity.getConveyorSpeed());
		}
		// The alias id is read only after system, number and position are set. Position 0 gives
		// the plain class name, which duplicates across entities and is replaced on insert.
		if (binConveyor.getFunctionPointPosition() > 0) {
			binConveyor.setId(binConveyor.getAliasId());
		} else {
			binConveyor.setId(binConveyor.getClass().getSimpleName());
		}
		binConveyor.setMechanicalName(mfpEntity.getMechanicalName());
		binConveyor.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
		applyGeometryToEntity(mfpEntity, binConveyor);
		return binConveyor;
	}

	private Entity createPalletSinglePlaceEntity(final XTdeMFP mfpEntity) {
		final AntSimTypeConversionUtil converter = AntSimTypeConversionUtil.getInstance();
		// The cast fails if the converter returns another type. createSimulationEntities then
		// catches the error and the source becomes invalid.
		final PalletConveyor palletConveyor = (PalletConveyor) converter
				.getAntSimConveyorInstance(mfpEntity.getConveyorType());
		palletConveyor.setConveyorSystem(mfpEntity.getSystemNumber());
		palletConveyor.setConveyorUnit(mfpEntity.getUnitNumber());
		// Defaults the place to 0, while the Sdxp and TT08xx factories default it to 1.
		palletConveyor.setConveyorPlace(mfpEntity.getPlaceNumber(0));
		palletConveyor.setLengthDetection(mfpEntity.hasAttributeContourControl());
		palletConveyor.setWidthDetection(mfpEntity.hasAttributeContourControl());
		palletConveyor.setHeightDetection(mfpEntity.hasAttributeContourControl());
		palletConveyor.setIdDetection(mfpEntity.hasAttributeScanner());
		palletConveyor.setWeightDetection(mfpEntity.hasAttributeScale());
		// These flags are only ever switched on here, never cleared.
		if (mfpEntity.isSourcePoint()) {
			palletConveyor.setSourcePoint(true);
		}
		if (mfpEntity.isAnnouncementPoint()) {
			palletConveyor.setAnnouncementPoint(true);
		}
		if (mfpEntity.isDestinationPoint()) {
			AntSimEntityUtil.setDestinationPoint(palletConveyor, true);
		}
		if (mfpEntity.isInformationPoint()) {
			AntSimEntityUtil.setInformationPoint(palletConveyor, true);
		}
		if (mfpEntity.isExceptionPoint()) {
			palletConveyor.setDevCompletionPoint(true);
		}
		palletConveyor.setId(mfpEntity.getId());
		AntSimEntityUtil.setMechanicalName(palletConveyor, mfpEntity.getMechanicalName());
		palletConveyor.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
		applyGeometryToEntity(mfpEntity, palletConveyor);
		return palletConveyor;
	}

	private Entity createPalletMultiPlaceEntity(final XTdeMFP mfpEntity) {
		final PalletMultiPlaceConveyor palletConveyor = new PalletMultiPlaceConveyor();
		// Places must be set before applyGeometryToEntity, which divides the size by this count.
		palletConveyor.setPlaces(mfpEntity.getConveyorPlaces());
		if (mfpEntity.has("geo:rotation")) {
			final double angle = mfpEntity.getDouble("geo:rotation");
			// Java keeps the sign of %, so -90 stays -90, satisfies < 45 and falls into the first
			// sector. The sectors are 90 degrees wide, centred on 0, 90, 180 and 270.
			final double degrees = angle % 360;
			if ((degrees >= 315.0) || (degrees < 45.0)) {
				try {
					BlackScryUtility.setFieldValue(palletConveyor, "invert", false);
					palletConveyor.setOrientation("x");
				} catch (final RuntimeException re) {
					palletConveyor.setOrientation("east");
				}
			} else if ((degrees >= 45.0) && (degrees < 135.0)) {
				try {
					BlackScryUtility.setFieldValue(palletConveyor, "invert", false);
					palletConveyor.setOrientation("y");
				} catch (final RuntimeException re) {
					palletConveyor.setOrientation("north");
				}
			} else if ((degrees >= 135.0) && (degrees < 225.0)) {
				try {
					BlackScryUtility.setFieldValue(palletConveyor, "invert", true);
					palletConveyor.setOrientation("x");
				} catch (final RuntimeException re) {
					palletConveyor.setOrientation("west");
				}
			} else {
				try {
					BlackScryUtility.setFieldValue(palletConveyor, "invert", true);
					palletConveyor.setOrientation("y");
				} catch (final RuntimeException re) {
					palletConveyor.setOrientation("south");
				}
			}
		}
		palletConveyor.setConveyorSystem(mfpEntity.getSystemNumber());
		palletConveyor.setConveyorUnit(mfpEntity.getUnitNumber());
		palletConveyor.setConveyorPlace(mfpEntity.getPlaceNumber(0));
		palletConveyor.setId(mfpEntity.getId());
		AntSimEntityUtil.setMechanicalName(palletConveyor, mfpEntity.getMechanicalName());
		palletConveyor.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
		applyGeometryToEntity(mfpEntity, palletConveyor);
		return palletConveyor;
	}

	private Entity createPalletSinglePlaceEntitySdxp(final XTdeMFP mfpEntity) {
		final AntSimTypeConversionUtilSdxp converter = AntSimTypeConversionUtilSdxp.getInstance();
		final SdxpPalletConveyor palletConveyor = converter
				.getAntSimConveyorInstance(mfpEntity.getConveyorType());
		// Zero-pads to two digits, e.g. 7 gives "F07", while 123 stays "F123".
		palletConveyor.setConveyorSystem(String.format("F%02d", mfpEntity.getSystemNumber()));
		palletConveyor.setFunctionPointNumber(mfpEntity.getUnitNumber());
		palletConveyor.setFunctionPointPosition(mfpEntity.getPlaceNumber(1));
		palletConveyor.getSensors().setLengthDetection(mfpEntity.hasAttributeContourControl());
		palletConveyor.getSensors().setWidthDetection(mfpEntity.hasAttributeContourControl());
		palletConveyor.getSensors().setHeightDetection(mfpEntity.hasAttributeContourControl());
		palletConveyor.getSensors().setIdDetection(mfpEntity.hasAttributeScanner());
		palletConveyor.getSensors().setWeightDetection(mfpEntity.hasAttributeScale());
		// The alias id is read after system, number and position are set, and the draw details are
		// initialized after the id.
		palletConveyor.setId(palletConveyor.getAliasId());
		palletConveyor.initializeDrawDetails();
		palletConveyor.setMechanicalName(mfpEntity.getMechanicalName());
		palletConveyor.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
		applyGeometryToEntity(mfpEntity, palletConveyor);
		return palletConveyor;
	}

	private List<Entity> createPalletMultiPlaceEntitySdxp(final XTdeMFP mfpEntity) {
		final List<Entity> palletConveyors = new ArrayList<>();
		// Only reached when places is above 1, so each division below is by at least 2.
		final int places = mfpEntity.getConveyorPlaces();
		boolean orientationX = true;
		if (mfpEntity.has("geo:rotation")) {
			final double angle = mfpEntity.getDouble("geo:rotation");
			final double degrees = angle % 360;
			if ((degrees >= 315.0) || (degrees < 45.0)) {
				orientationX = true;
			} else if ((degrees >= 45.0) && (degrees < 135.0)) {
				orientationX = false;
			} else if ((degrees >= 135.0) && (degrees < 225.0)) {
				orientationX = true;
			} else {
				orientationX = false;
			}
		}
		// A fresh multi-place conveyor supplies the default sizes for any geometry the source
		// lacks.
		final Rectangle3D boundingBox = calculateAntSimEntityBoundingBox(mfpEntity.asGeometry(),
				new SdxpPalletMultiPlaceConveyor());
		double sizex;
		double sizey;
		double posx;
		double posy;
		if (orientationX) {
			// Treats the box position as its centre. Example: centre x 10, width 3.0 and 3 places
			// give sizex 1.0 and slice centres 9.0, 10.0 and 11.0.
			sizex = boundingBox.getWidth() / places;
			sizey = boundingBox.getLength();
			posx = boundingBox.getPosition().getX() - (boundingBox.getWidth() / 2.0) + (sizex / 2.0);
			posy = boundingBox.getPosition().getY();
		} else {
			sizex = boundingBox.getWidth();
			sizey = boundingBox.getLength() / places;
			posx = boundingBox.getPosition().getX();
			posy = boundingBox.getPosition().getY() - (boundingBox.getLength() / 2.0) + (sizey / 2.0);
		}
		// Each slice's function point position counts up from getPlaceNumber(1). No id is set here,
		// and the layer is set directly because applyGeometryToEntity is not called.
		for (int place = 1; place <= places; place++) {
			final SdxpPalletMultiPlaceConveyor palletConveyor = new SdxpPalletMultiPlaceConveyor();
			palletConveyors.add(palletConveyor);
			palletConveyor.setConveyorSystem(String.format("F%02d", mfpEntity.getSystemNumber()));
			palletConveyor.setFunctionPointNumber(mfpEntity.getUnitNumber());
			palletConveyor.setFunctionPointPosition(mfpEntity.getPlaceNumber(1) + place - 1);
			palletConveyor.setMechanicalName(mfpEntity.getMechanicalName());
			palletConveyor.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
			palletConveyor.setPosx(posx);
			palletConveyor.setPosy(posy);
			palletConveyor.setPosz(boundingBox.getPosition().getZ());
			palletConveyor.setSizex(sizex);
			palletConveyor.setSizey(sizey);
			palletConveyor.setSizez(boundingBox.getHeight());
			palletConveyor.setLayer(mfpEntity.getInteger("geo:level", 0));
			if (orientationX) {
				posx += sizex;
			} else {
				posy += sizey;
			}
		}
		return palletConveyors;
	}

	private Entity createPalletSinglePlaceEntityTT08xx(final XTdeMFP mfpEntity) {
		final AntSimTypeConversionUtilTT08xx converter = AntSimTypeConversionUtilTT08xx.getInstance();
		final TT08xxPalletConveyor palletConveyor = converter.getAntSimConveyorInstance(mfpEntity.getConveyorType());
		palletConveyor.setConveyorSystem(mfpEntity.getSystemNumber());
		palletConveyor.setConveyorUnit(mfpEntity.getUnitNumber());
		// Position defaults to 1. Of the point flags, only the announcement point is carried over
		// here.
		palletConveyor.setConveyorPosition(mfpEntity.getPlaceNumber(1));
		palletConveyor.setLengthDetection(mfpEntity.hasAttributeContourControl());
		palletConveyor.setWidthDetection(mfpEntity.hasAttributeContourControl());
		palletConveyor.setHeightDetection(mfpEntity.hasAttributeContourControl());
		palletConveyor.setIdDetection(mfpEntity.hasAttributeScanner());
		palletConveyor.setWeightDetection(mfpEntity.hasAttributeScale());
		if (mfpEntity.isAnnouncementPoint()) {
			AntSimEntityUtil.setAnnouncementPoint(palletConveyor, true);
		}
		palletConveyor.setId(mfpEntity.getId());
		AntSimEntityUtil.setMechanicalName(palletConveyor, mfpEntity.getMechanicalName());
		palletConveyor.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
		applyGeometryToEntity(mfpEntity, palletConveyor);
		return palletConveyor;
	}

	private Entity createPalletMultiPlaceEntityTT08xx(final XTdeMFP mfpEntity) {
		final TT08xxPalletMultiPlaceConveyor palletConveyor = new TT08xxPalletMultiPlaceConveyor();
		palletConveyor.setPlaces(mfpEntity.getConveyorPlaces());
		if (mfpEntity.has("geo:rotation")) {
			final double angle = mfpEntity.getDouble("geo:rotation");
			final double degrees = angle % 360;
			if ((degrees >= 315.0) || (degrees < 45.0)) {
				try {
					BlackScryUtility.setFieldValue(palletConveyor, "invert", false);
					palletConveyor.setOrientation("x");
				} catch (final RuntimeException re) {
					palletConveyor.setOrientation("east");
				}
			} else if ((degrees >= 45.0) && (degrees < 135.0)) {
				try {
					BlackScryUtility.setFieldValue(palletConveyor, "invert", false);
					palletConveyor.setOrientation("y");
				} catch (final RuntimeException re) {
					palletConveyor.setOrientation("north");
				}
			} else if ((degrees >= 135.0) && (degrees < 225.0)) {
				try {
					BlackScryUtility.setFieldValue(palletConveyor, "invert", true);
					palletConveyor.setOrientation("x");
				} catch (final RuntimeException re) {
					palletConveyor.setOrientation("west");
				}
			} else {
				try {
					BlackScryUtility.setFieldValue(palletConveyor, "invert", true);
					palletConveyor.setOrientation("y");
				} catch (final RuntimeException re) {
					palletConveyor.setOrientation("south");
				}
			}
		}
		palletConveyor.setConveyorSystem(mfpEntity.getSystemNumber());
		palletConveyor.setConveyorUnit(mfpEntity.getUnitNumber());
		// Same as the default multi-place factory, except that the place number defaults to 1.
		palletConveyor.setConveyorPlace(mfpEntity.getPlaceNumber(1));
		palletConveyor.setId(mfpEntity.getId());
		AntSimEntityUtil.setMechanicalName(palletConveyor, mfpEntity.getMechanicalName());
		palletConveyor.setDescription(CROSSTALK_CONTEXT_PREFIX + mfpEntity.toString());
		applyGeometryToEntity(mfpEntity, palletConveyor);
		return palletConveyor;
	}

	private void applyGeometryToEntity(final XTdeMFP mfpEntity, final Entity simEntity) {
		final Rectangle3D boundingBox = calculateAntSimEntityBoundingBox(mfpEntity.asGeometry(), simEntity);
		simEntity.setPosx(boundingBox.getPosition().getX());
		simEntity.setPosy(boundingBox.getPosition().getY());
		simEntity.setPosz(boundingBox.getPosition().getZ());
		// Width feeds sizex and length feeds sizey, matching the size order built in
		// calculateAntSimEntityBoundingBox.
		simEntity.setSizex(boundingBox.getWidth());
		simEntity.setSizey(boundingBox.getLength());
		simEntity.setSizez(boundingBox.getHeight());
		if (simEntity instanceof AbstractMultiPlaceConveyor) {
			final int places = ((AbstractMultiPlaceConveyor) simEntity).getPlaces();
			final String orientation = ((AbstractMultiPlaceConveyor) simEntity).getOrientation();
			// Example: east orientation with sizex 6.0 and 3 places gives 2.0. Orientations "x"
			// and "y" keep the full size.
			if (orientation.equals("north") || orientation.equals("south")) {
				simEntity.setSizey(simEntity.getSizey() / places);
			} else if (orientation.equals("east") || orientation.equals("west")) {
				simEntity.setSizex(simEntity.getSizex() / places);
			}
		}
		simEntity.setLayer(mfpEntity.getInteger("geo:level", 0));
	}

	/**
	 * Writes into the source geometry. Missing rotation, length or width, or a length or width
	 * under 0.1, is filled from the simulation entity's current values divided by the ratio. For
	 * example, sizex 1.2 at ratio 0.001 gives length 1200. Later reads of the same source see the
	 * filled values.
	 */
	private Rectangle3D calculateAntSimEntityBoundingBox(final XTdeGeometry geoEntity, final Entity simEntity) {
		boolean usedAntSimDefaults = false;
		if (!geoEntity.has("geo:rotation")) {
			geoEntity.setRotation(simEntity.getRotation());
			usedAntSimDefaults = true;
		}
		if (!geoEntity.has("geo:length") || (geoEntity.getLength() < 0.1)) {
			geoEntity.setLength(simEntity.getSizex() / getMeasurementConversionRatio());
			usedAntSimDefaults = true;
		}
		if (!geoEntity.has("geo:width") || (geoEntity.getWidth() < 0.1)) {
			geoEntity.setWidth(simEntity.getSizey() / getMeasurementConversionRatio());
			usedAntSimDefaults = true;
		}
		// Filling only the height keeps usedAntSimDefaults false, so the anchor shift below still
		// applies.
		if (!geoEntity.has("geo:height")) {
			geoEntity.setHeight(simEntity.getSizez() / getMeasurementConversionRatio());
		}
		double posX = geoEntity.getPosX(0.0);
		double posY = geoEntity.getPosY(0.0);
		double posZ = geoEntity.getPosZ(0.0);
		double sizeX = geoEntity.getLength();
		double sizeY = geoEntity.getWidth();
		final double sizeZ = geoEntity.getHeight(); // no rotation change for height
		double degrees = geoEntity.getRotation();
		degrees %= 360.0;
		// Moves the position from one end of the conveyor to its centre, and swaps length and
		// width in the 90 and 270 sectors. Example: position (1000, 2000), length 1200, width 600
		// at rotation 0 gives posX 1600, and after scaling a centre of (1.6, 2.0) and size (1.2,
		// 0.6). At rotation 90 the sizes swap and posY becomes 2000 - 600 = 1400.
		if (!usedAntSimDefaults) {
			if ((degrees >= 315.0) || (degrees < 45.0)) {
				posX += sizeX / 2.0;
			} else if ((degrees >= 45.0) && (degrees < 135.0)) {
				final double temp = sizeX;
				sizeX = sizeY;
				sizeY = temp;
				posY -= sizeY / 2.0;
			} else if ((degrees >= 135.0) && (degrees < 225.0)) {
				posX -= sizeX / 2.0;
			} else {
				final double temp = sizeX;
				sizeX = sizeY;
				sizeY = temp;
				posY += sizeY / 2.0;
			}
		}
		// Position and size, including height, are scaled by the same ratio, so every axis ends in
		// the same unit.
		final Point3D position = new Point3D(posX, posY, posZ);
		position.scale(getMeasurementConversionRatio(), getMeasurementConversionRatio(),
				getMeasurementConversionRatio());
		final Point3D size = new Point3D(sizeX, sizeY, sizeZ);
		size.scale(getMeasurementConversionRatio(), getMeasurementConversionRatio(), getMeasurementConversionRatio());
		return new Rectangle3D(position, size);
	}
}

/*
 * Holds a named, time-stamped set of settings read from an AbstractFlexiShuttleBuilder, in a
 * Serializable form whose values are read back through getters. The two-argument constructor
 * copies each value from the builder's getters in one pass and sets updated to the current system
 * time. The no-argument constructor leaves everything at Java defaults, except
 * rackSectionConfiguration, which starts as an empty list. Apart from construction, the class has
 * only getters, so a template keeps its values unless subclass code writes the protected fields.
 */
package com.dalmelix.simulation.core;

import com.dalmelix.simulation.builders.flexiShuttle.AbstractFlexiShuttleBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.AccessLevel;
import com.dalmelix.simulation.builders.flexiShuttle.ChargingPosition;
import com.dalmelix.simulation.builders.flexiShuttle.CompartmentType;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiSegment;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiSegmentDivision;
import com.dalmelix.simulation.builders.flexiShuttle.MatrixRackSectionConfiguration;
import com.dalmelix.simulation.builders.flexiShuttle.TransferConveyor;
import com.dalmelix.simulation.entities.FlexiShuttleLevelRestriction;
import com.dalmelix.simulation.entities.mfs.MfsCompartmentHeight;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * Container for the generic properties of a {@link AbstractFlexiShuttleBuilder}.
 *
 */
public class FlexiBuilderTemplate implements Serializable{
	/**
	 * Fixed version id; changing it makes templates serialized earlier unreadable by Java
	 * serialization.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the two-argument constructor; name, updated and two list fields are private, so
	 * unlike the protected fields subclasses cannot reassign them.
	 */
	private String name;
	/**
	 * Epoch milliseconds taken from System.currentTimeMillis when the template is built from a
	 * builder.
	 */
	private long updated;
	protected List<MfsCompartmentHeight> specialHeights;
	/**
	 * This is the only field with an initializer, so a template made with the no-argument
	 * constructor has an empty list here while every other list is null.
	 */
	protected List<MatrixRackSectionConfiguration> rackSectionConfiguration = new ArrayList<>();
	protected List<FlexiSegment> flexiSegments;
	protected double x;
	protected double y;
	protected boolean yOrientation;
	/**
	 * Rack level bounds taken as a pair from the builder; the transfer-rack pair below is handled
	 * the same way.
	 */
	protected int minLevelRack;
	protected int maxLevelRack;
	protected int minLevelTransferRack;
	protected int maxLevelTransferRack;
	/**
	 * List fields receive exactly what the builder's getters return; whether they share state with
	 * the builder depends on those getters.
	 */
	protected List<AccessLevel> accessLevels;
	protected int startPort;
	protected List<ChargingPosition> chargingPositions;
	protected List<TransferConveyor> storageRetrievalPositions;
	protected List<CompartmentType> compartmentTypes;
	protected int trainBuildingTimeout;
	protected int lhdCount;
	protected int lhdPlaces;
	protected int layer;
	protected List<Integer> aisles;
	protected String physArea;
	protected String floor;
	protected int aisleLayer;
	protected int pillarWidth;
	protected int storageConveyorLayer;
	protected int retrievalConveyorLayer;
	protected List<Integer> multiLayers;
	protected List<Integer> conveyorMultiLayers;
	protected List<Integer> aisleMultiLayers;
	protected int retrievalLevel;
	protected int storageLevel;
	protected boolean invertAisleCount;
	protected List<FlexiSegmentDivision> flexiSegmentDivisions;
	protected int sfaLayer;
	protected double liftAcceleration;
	protected double liftForkSpeed;
	protected double liftForkAcceleration;
	protected int liftSpeed;
	protected int shuttleSpeed;
	protected double shuttleAcceleration;
	protected double shuttleForkSpeed;
	protected double shuttleForkAcceleration;
	/**
	 * Preset values are stored beside the working ones, for example presetMaxLevelRack next to
	 * maxLevelRack, and both come from the builder.
	 */
	protected int presetAisles;
	protected int presetMaxLevelRack;
	protected int presetMinLevelRack;
	protected int presetMaxLevelTransferRack;
	protected int presetMinLevelTransferRack;
	protected int presetAccessLevelSize;
	protected int presetLHDPlaces;
	protected int block;
	protected double rackDepth;
	protected double aisleWidth;
	protected double conveyorWidth;
	protected double conveyorLength;
	protected List<FlexiShuttleLevelRestriction> shuttleLevelRestrictions;
	protected String stratArea;
	protected String domain;
	/**
	 * Bounds of the reachable x range, stored as ints although x itself is a double.
	 */
	protected int minReachableX;
	protected int maxReachableX;
	/**
	 * Private like name, so it can be read only through its getter.
	 */
	private List<Integer> doubleCycleExcludes;
	/**
	 * Its getter is named getTransferPositionsList with an extra "s", so bean-style tools see the
	 * property as transferPositionsList.
	 */
	private List<TransferConveyor> transferPositionList;
	protected boolean wipRelevant;
	protected String mfsServiceName;

	public FlexiBuilderTemplate() {
	}
	
	/**
	 * A null builder throws NullPointerException at the first getter call, after name and updated
	 * have been set.
	 */
	public FlexiBuilderTemplate(String name, AbstractFlexiShuttleBuilder builder) {
		this.name = name;
		// Stamped here, so two templates taken from the same builder at different moments differ
		// in updated.
		this.updated = System.currentTimeMillis();
		this.specialHeights = builder.getSpecialHeights();
		// Replaces the initializer's empty list with whatever the builder returns.
		this.rackSectionConfiguration = builder.getRackSectionConfiguration();
		this.flexiSegments = builder.getFlexiSegments();
		this.x = builder.getX();
		this.y = builder.getY();
		this.yOrientation = builder.isyOrientation();
		this.minLevelRack = builder.getMinLevelRack();
		this.maxLevelRack = builder.getMaxLevelRack();
		this.minLevelTransferRack = builder.getMinLevelTransferRack();
		this.maxLevelTransferRack = builder.getMaxLevelTransferRack();
		this.accessLevels = builder.getAccessLevels();
		this.startPort = builder.getStartPort();
		this.chargingPositions = builder.getChargingPositions();
		this.compartmentTypes = builder.getCompartmentTypes();
		this.trainBuildingTimeout = builder.getTrainBuildingTimeout();
		this.lhdCount = builder.getLhdCount();
		this.lhdPlaces = builder.getLhdPlaces();
		this.layer = builder.getLayer();
		this.aisles = builder.getAisles();
		this.physArea = builder.getPhysArea();
		this.floor = builder.getFloor();
		this.aisleLayer = builder.getAisleLayer();
		this.pillarWidth = builder.getPillarWidth();
		this.storageConveyorLayer = builder.getStorageConveyorLayer();
		this.retrievalConveyorLayer = builder.getRetrievalConveyorLayer();
		this.conveyorMultiLayers = builder.getConveyorMultiLayers();
		this.aisleMultiLayers = builder.getAisleMultiLayers();
		this.retrievalLevel = builder.getRetrievalLevel();
		this.storageLevel = builder.getStorageLevel();
		this.invertAisleCount = builder.isInvertAisleCount();
		this.flexiSegmentDivisions = builder.getFlexiSegmentDivisions();
		this.sfaLayer = builder.getSfaLayer();
		this.presetAisles = builder.getPresetAisles();
		this.presetMaxLevelRack = builder.getPresetMaxLevelRack();
		this.presetMinLevelRack = builder.getPresetMinLevelRack();
		this.presetMaxLevelTransferRack = builder.getPresetMaxLevelTransferRack();
		this.presetMinLevelTransferRack = builder.getPresetMinLevelTransferRack();
		this.presetAccessLevelSize = builder.getPresetAccessLevelSize();
		this.presetLHDPlaces = builder.getPresetLHDPlaces();
		this.block = builder.getBlock();
		this.shuttleLevelRestrictions = builder.getShuttleLevelRestrictions();
		this.stratArea = builder.getStratArea();
		this.domain = builder.getDomain();
		this.minReachableX = builder.getMinReachableX();
		this.maxReachableX = builder.getMaxReachableX();
		this.doubleCycleExcludes = builder.getDoubleCycleExcludes();
		this.transferPositionList = builder.getTransferPositionList();
		this.conveyorLength = builder.getConveyorLength();
		this.conveyorWidth = builder.getConveyorWidth();
		this.wipRelevant = builder.isWipRelevant();
		// Completes the copy; every value assigned above comes from a builder getter except name
		// and updated.
		this.mfsServiceName = builder.getMfsServiceName();
	}

	/**
	 * Static, so it returns the class-wide constant rather than any instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public List<MfsCompartmentHeight> getSpecialHeights() {
		return specialHeights;
	}

	public List<MatrixRackSectionConfiguration> getRackSectionConfiguration() {
		return rackSectionConfiguration;
	}

	public List<FlexiSegment> getFlexiSegments() {
		return flexiSegments;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * The lowercase "y" after "is" matches the builder's isyOrientation, which the constructor
	 * calls.
	 */
	public boolean isyOrientation() {
		return yOrientation;
	}

	public int getMinLevelRack() {
		return minLevelRack;
	}

	public int getMaxLevelRack() {
		return maxLevelRack;
	}

	public int getMinLevelTransferRack() {
		return minLevelTransferRack;
	}

	public int getMaxLevelTransferRack() {
		return maxLevelTransferRack;
	}

	public List<AccessLevel> getAccessLevels() {
		return accessLevels;
	}

	public int getStartPort() {
		return startPort;
	}

	public List<ChargingPosition> getChargingPositions() {
		return chargingPositions;
	}

	public List<TransferConveyor> getStorageRetrievalPositions() {
		return storageRetrievalPositions;
	}

	public List<CompartmentType> getCompartmentTypes() {
		return compartmentTypes;
	}

	public int getTrainBuildingTimeout() {
		return trainBuildingTimeout;
	}

	public int getLhdCount() {
		return lhdCount;
	}

	public int getLhdPlaces() {
		return lhdPlaces;
	}

	public int getLayer() {
		return layer;
	}

	public List<Integer> getAisles() {
		return aisles;
	}

	public String getPhysArea() {
		return physArea;
	}

	public String getFloor() {
		return floor;
	}

	public int getAisleLayer() {
		return aisleLayer;
	}

	public int getPillarWidth() {
		return pillarWidth;
	}

	public int getStorageConveyorLayer() {
		return storageConveyorLayer;
	}

	public int getRetrievalConveyorLayer() {
		return retrievalConveyorLayer;
	}

	public List<Integer> getConveyorMultiLayers() {
		return conveyorMultiLayers;
	}

	public List<Integer> getAisleMultiLayers() {
		return aisleMultiLayers;
	}

	public int getRetrievalLevel() {
		return retrievalLevel;
	}

	public int getStorageLevel() {
		return storageLevel;
	}

	public boolean isInvertAisleCount() {
		return invertAisleCount;
	}

	public List<FlexiSegmentDivision> getFlexiSegmentDivisions() {
		return flexiSegmentDivisions;
	}

	public int getSfaLayer() {
		return sfaLayer;
	}

	public double getLiftAcceleration() {
		return liftAcceleration;
	}

	public double getLiftForkSpeed() {
		return liftForkSpeed;
	}

	public double getLiftForkAcceleration() {
		return liftForkAcceleration;
	}

	public int getLiftSpeed() {
		return liftSpeed;
	}

	public int getShuttleSpeed() {
		return shuttleSpeed;
	}

	public double getShuttleAcceleration() {
		return shuttleAcceleration;
	}

	public double getShuttleForkSpeed() {
		return shuttleForkSpeed;
	}

	public double getShuttleForkAcceleration() {
		return shuttleForkAcceleration;
	}

	public int getPresetAisles() {
		return presetAisles;
	}

	public int getPresetMaxLevelRack() {
		return presetMaxLevelRack;
	}

	public int getPresetMinLevelRack() {
		return presetMinLevelRack;
	}

	public int getPresetMaxLevelTransferRack() {
		return presetMaxLevelTransferRack;
	}

	public int getPresetMinLevelTransferRack() {
		return presetMinLevelTransferRack;
	}

	public int getPresetAccessLevelSize() {
		return presetAccessLevelSize;
	}

	public int getPresetLHDPlaces() {
		return presetLHDPlaces;
	}

	public int getBlock() {
		return block;
	}

	public double getRackDepth() {
		return rackDepth;
	}

	public double getAisleWidth() {
		return aisleWidth;
	}

	public double getConveyorWidth() {
		return conveyorWidth;
	}

	public double getConveyorLength() {
		return conveyorLength;
	}

	public List<FlexiShuttleLevelRestriction> getShuttleLevelRestrictions() {
		return shuttleLevelRestrictions;
	}

	public String getStratArea() {
		return stratArea;
	}

	public String getDomain() {
		return domain;
	}

	public int getMinReachableX() {
		return minReachableX;
	}

	public int getMaxReachableX() {
		return maxReachableX;
	}

	public List<Integer> getDoubleCycleExcludes() {
		return doubleCycleExcludes;
	}

	public String getName() {
		return name;
	}

	/**
	 * Epoch milliseconds; 0 for a template made with the no-argument constructor.
	 */
	public long getUpdated() {
		return updated;
	}

	/**
	 * The getter name differs from the field name transferPositionList by one letter.
	 */
	public List<TransferConveyor> getTransferPositionsList() {
		return transferPositionList;
	}

	public boolean isWipRelevant() {
		return wipRelevant;
	}

	public String getMfsServiceName() {
		return mfsServiceName;
	}
}

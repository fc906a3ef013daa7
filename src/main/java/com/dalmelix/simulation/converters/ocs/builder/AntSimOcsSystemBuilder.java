/*
 * Converts a list of intermediate entities into built simulation entities by running a fixed
 * sequence of element builders over one shared context. After the builders it optionally scales
 * positions, then aligns conveyor data. When unit records are requested, it loads them from a CSV
 * file into the context and flags used entities that still lack unit numbers. All flags, the path
 * and the scale values are read only inside build(), so they must be set beforehand; each build()
 * call starts a fresh context over the same stored entity list. The context's issue summary is
 * printed and logged at the end.
 */
package com.dalmelix.simulation.converters.ocs.builder;

import com.dalmelix.simulation.converters.ocs.AntSimOcsContext;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.UnitImport;
import com.dalmelix.simulation.converters.ocs.builder.impl.ConveyorBuilder;
import com.dalmelix.simulation.converters.ocs.builder.impl.DynamicBufferLaneBuilder;
import com.dalmelix.simulation.converters.ocs.builder.impl.DynamicOrderBufferLaneBuilder;
import com.dalmelix.simulation.converters.ocs.builder.impl.LaneBuilder;
import com.dalmelix.simulation.converters.ocs.builder.impl.LoadingStationLaneBuilder;
import com.dalmelix.simulation.converters.ocs.builder.impl.MatrixSorterLaneBuilder;
import com.dalmelix.simulation.converters.ocs.builder.impl.RceBuilder;
import com.dalmelix.simulation.converters.ocs.builder.impl.ReaderBuilder;
import com.dalmelix.simulation.converters.ocs.builder.impl.UnloadingStationLaneBuilder;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.mfs.RceUnit;
import com.dalmelix.simulation.entities.translog.AbstractOverheadEntity;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

public class AntSimOcsSystemBuilder {
	
	/**
	 * intermediate list of hollow entities
	 */
	private final List<IntermediateAntSimEntity> intermediateEntities;
	
	/**
	 * flag to whether simulation units are also to be created and supplied with information
	 */
	private boolean setRCEUnits;
	
	/**
	 * flag to perform waypoint refinements
	 */
	private boolean refineWaypoints;
	
	/**
	 * flag to perform waypoints pruning 
	 */
	private boolean pruneWaypoints;
	
	/**
	 * the path to the unit record list from an external system
	 */
	private String unitListPath;

	/**
	 * the angle used for waypoint refinement
	 */
	private int refinementAngle;
	
	/**
	 * scaling for x-coordinates
	 */
	private double scaleX = 1.0d;
	/**
	 * scaling for y-coordinates
	 */
	private double scaleY = 1.0d;
	/**
	 * scaling for z-coordinates
	 */
	private double scaleZ = 1.0d;
	/**
	 * whether scaling shall be applied to the coordinates
	 */
	private boolean applyScaling = false;
	
	public AntSimOcsSystemBuilder(final List<IntermediateAntSimEntity> intermediateEntities) {

		// Shallow copy: later changes to the caller's list do not affect this builder, but the
		// entity objects themselves are shared.
		this.intermediateEntities = new ArrayList<IntermediateAntSimEntity>(intermediateEntities);
		this.setRCEUnits = false;
		this.refineWaypoints = false;
		this.pruneWaypoints = false;
		// 90 is the default refinement angle handed to the refining builders unless
		// setRefinementAngle changes it before build().
		this.refinementAngle = 90;
	}

	/**
	 * Returns the internal list itself, not a copy, so changes made through it reach what build()
	 * processes.
	 */
	public List<IntermediateAntSimEntity> getIntermediateEntities() {
		return intermediateEntities;
	}
	
	
	public boolean isSetRCEUnits() {
		return setRCEUnits;
	}

	public void setSetRCEUnits(boolean setRCEUnits) {
		this.setRCEUnits = setRCEUnits;
	}
	
	
	public boolean isRefineWaypoints() {
		return refineWaypoints;
	}

	public void setRefineWaypoints(boolean refineWaypoints) {
		this.refineWaypoints = refineWaypoints;
	}
	

	public boolean isPruneWaypoints() {
		return pruneWaypoints;
	}

	public void setPruneWaypoints(boolean pruneWaypoints) {
		this.pruneWaypoints = pruneWaypoints;
	}

	

	public String getUnitListPath() {
		return unitListPath;
	}

	/**
	 * The path is read only in build(), and only when setRCEUnits is true.
	 */
	public void setUnitListPath(String unitListPath) {
		this.unitListPath = unitListPath;
	}

	public void build() {
		
		// builders that are run in order on the shared context
		List<AntSimOcsBuilder> builders = new LinkedList<AntSimOcsBuilder>();

		// context used to store, retrieve, manage and post-process element data
		AntSimOcsContext ocsContext = new AntSimOcsContext(intermediateEntities);
		
		// Only the conveyor builder receives the prune flag; the two dynamic buffer lane builders
		// get refinement settings only, and the remaining builders get none.
		ConveyorBuilder conveyorBuilder = new ConveyorBuilder(ocsContext);
		conveyorBuilder.setPerformRefinement(refineWaypoints);
		conveyorBuilder.setRefinementAngle(refinementAngle);
		conveyorBuilder.setPerformPruneWaypoints(pruneWaypoints);
		builders.add(conveyorBuilder);
		
		DynamicBufferLaneBuilder dynamicBufferLaneBuilder = new DynamicBufferLaneBuilder(ocsContext);
		dynamicBufferLaneBuilder.setApplyRefinement(refineWaypoints);
		dynamicBufferLaneBuilder.setRefinementAngle(refinementAngle);
		builders.add(dynamicBufferLaneBuilder);
		
		DynamicOrderBufferLaneBuilder dynamicOrderBufferLaneBuilder = new DynamicOrderBufferLaneBuilder(ocsContext);
		dynamicOrderBufferLaneBuilder.setApplyRefinement(refineWaypoints);
		dynamicOrderBufferLaneBuilder.setRefinementAngle(refinementAngle);
		builders.add(dynamicOrderBufferLaneBuilder);
		
		UnloadingStationLaneBuilder unloadingStationLaneBuilder = new UnloadingStationLaneBuilder(ocsContext);
		builders.add(unloadingStationLaneBuilder);
		
		LoadingStationLaneBuilder loadingStationLaneBuilder = new LoadingStationLaneBuilder(ocsContext);
		builders.add(loadingStationLaneBuilder);
		
		MatrixSorterLaneBuilder matrixSorterLaneBuilder = new MatrixSorterLaneBuilder(ocsContext);
		builders.add(matrixSorterLaneBuilder);
		
		LaneBuilder laneBuilder = new LaneBuilder(ocsContext);
		builders.add(laneBuilder);
		
		ReaderBuilder readerBuilder = new ReaderBuilder(ocsContext);
		builders.add(readerBuilder);
		
		// Builders run strictly in the order they were added, conveyors first and readers last,
		// all against the same context.
		for (AntSimOcsBuilder builder : builders) {
			builder.build();
		}
		
		
		// Each coordinate is multiplied after all builders ran; for example, scaleX 0.001 turns
		// posx 2500 into 2.5. When applyScaling is false nothing is scaled, even if the factors
		// differ from 1.0.
		if (applyScaling) {
			for (IntermediateAntSimEntity e : ocsContext.getCandidateEntities()) {
				e.createdEntity.setPosx(e.createdEntity.getPosx() * scaleX);
				e.createdEntity.setPosy(e.createdEntity.getPosy() * scaleY);
				e.createdEntity.setPosz(e.createdEntity.getPosz() * scaleZ);
			}
		}
		
		// build the alignment of the AntSim ConveyorNetworks to the overall ent system objects
		ocsContext.alignConveyorData();

		// If the unit file is not found, the build stops with an unchecked exception that carries
		// the original cause.
		if (isSetRCEUnits()) {
			Set<RceUnit> unitRecords = null;
			try {
				unitRecords = UnitImport.readUnitsFromCsv(unitListPath);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException("Unit list not found: " + unitListPath, e);
			}
			// A null result skips unit assignment and the RCE builder, but the missing-unit check
			// below still runs.
			if (unitRecords != null) {
				ocsContext.setRCEUnitInformation(unitRecords);
				
				// The unit records are placed in the context and polished before RceBuilder runs
				// on them.
				ocsContext.polishUnits();
				
				RceBuilder rceBuilder = new RceBuilder(ocsContext);
				rceBuilder.build();
			}
			
			
			// Only entities with a grabber are checked, and motor units are excluded. The
			// AbstractOverheadUnit branch is tested first, so it needs both the RCE and unit
			// numbers to be nonzero, while the other branch needs only the RCE number. Entities
			// matching neither type are never flagged.
			ocsContext.getCandidateEntities().stream().filter(e -> e.grabber != null && e.ocsElementType != OcsElementType.MotorUnit).forEach(e -> {
				if (e.createdEntity instanceof AbstractOverheadUnit) {
					AbstractOverheadUnit unit = (AbstractOverheadUnit)e.createdEntity;
					if (unit.getRceNumber() == 0 || unit.getUnitNumber() == 0) {
						ocsContext.summary.addIssue(this.getClass().getSimpleName(), e.createdEntity.getId(), AbstractOverheadUnit.class.getSimpleName(), "Used entity without unit information");
					}
				} else if (e.createdEntity instanceof AbstractOverheadEntity) {
					AbstractOverheadEntity unit = (AbstractOverheadEntity)e.createdEntity;
					if (unit.getRceNumber() == 0) {
						ocsContext.summary.addIssue(this.getClass().getSimpleName(), e.createdEntity.getId(), AbstractOverheadEntity.class.getSimpleName(), "Used entity without unit information");
					}
				}
			});
		}
		
		
		// The same report text goes both to standard output and to the named logger.
		System.out.println(ocsContext.summary.getTextualReport());
		LoggerFactory.getLogger("com.dalmelix.simulation.logger.antsim").info(ocsContext.summary.getTextualReport());
	}
	
	/**
	 * Used means a grabber is set; together with getUnusedEntities this splits the stored list
	 * into two new lists.
	 */
	public List<IntermediateAntSimEntity> getUsedEntities() {
		return intermediateEntities.stream().filter(e -> e.grabber != null).collect(Collectors.toList());
	}

	public List<IntermediateAntSimEntity> getUnusedEntities() {
		return intermediateEntities.stream().filter(e -> e.grabber == null).collect(Collectors.toList());
	}

	/**
	 * Returns a new list, unlike getIntermediateEntities.
	 */
	public List<IntermediateAntSimEntity> getAllEntities() {
		return new ArrayList<>(intermediateEntities);
	}

	public int getRefinementAngle() {
		return refinementAngle;
	}

	public void setRefinementAngle(int refinementAngle) {
		this.refinementAngle = refinementAngle;
	}

	public double getScaleX() {
		return scaleX;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	public double getScaleZ() {
		return scaleZ;
	}

	public void setScaleZ(double scaleZ) {
		this.scaleZ = scaleZ;
	}

	public boolean isApplyScaling() {
		return applyScaling;
	}

	public void setApplyScaling(boolean applyScaling) {
		this.applyScaling = applyScaling;
	}
	
	
}

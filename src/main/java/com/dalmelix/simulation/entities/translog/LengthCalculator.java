/*
 * Computes usable lengths for overhead lanes and circulation conveyors from the straight-line
 * distances between connected entities, scaled by 1000. The constructor indexes entity groups by
 * their lane or conveyor component and fixes the metadata once, so the public methods only look up
 * state built there. A public method either uses a preset length or measures one. A lane is
 * measured along one walked path that starts from a switch or module, or is sized from capacity
 * when it has a station or unloading unit. A conveyor sums every link among the entities that
 * share its unit and RCE number, after dropping lane branches. PathEntry lists carry the running
 * distance along each walk.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class LengthCalculator {
	
	/**
	 * Used for logging and, in conveyor measurement, for scanning every entity of the simulation.
	 */
	private Core core;
	
	/**
	 * Filled only in the constructor, so a lane or conveyor passed to a length method must already
	 * belong to a group when the calculator is built.
	 */
	private Map<OverheadLaneComponent, EntityGroup> laneToGroup = new HashMap<>();
	private Map<OverheadConveyorComponent, EntityGroup> conveyorToGroup = new HashMap<>();
	
	/**
	 * Supplies the scale factor and the largest carrier dimension used in lane measurement.
	 */
	private OverheadMetadata metadata;
	
	
	public LengthCalculator(Core core) {
		this.core = core;
		// Groups without a component, or with any other component type, are not indexed.
		for(EntityGroup group : core.getEntityGroups().values()){
			AbstractOverheadComponent ocsComponent = group.getOcsComponent();
			if(ocsComponent != null) {
				if(ocsComponent instanceof OverheadLaneComponent) {
					laneToGroup.put((OverheadLaneComponent)ocsComponent, group);
				} else if(ocsComponent instanceof OverheadConveyorComponent) {
					conveyorToGroup.put((OverheadConveyorComponent)ocsComponent, group);
				}
			}
		}
		
		List<OverheadMetadata> metadataList = core.getEntitiesByClass(OverheadMetadata.class);
		
		if(metadataList.isEmpty()) {
			metadata = OverheadMetadata.DEFAULT;
		} else {
			// With several metadata entities, the first in the core's list is used.
			metadata = metadataList.get(0);
		}
		
	}
	
	/**
	 * A positive preset length takes priority over measurement, and both are multiplied by the
	 * factor; for example, a preset of 0, a measured 4000 and a factor of 0.8 give 3200.
	 */
	public double getEffectiveUsableLengthOf(OverheadLaneComponent lane) {
		if(lane.getEffectiveUsableLength() > 0) {
			return lane.getEffectiveUsableLength() * lane.getEffectiveUsableLengthFactor();
		}
		return getLengthOfPrivate(lane) * lane.getEffectiveUsableLengthFactor();	
	}
	
	/**
	 * Chooses one strategy by the first match in this order: station or unloading unit, passive
	 * switch, active switch, outgoing module, ingoing module. If the lane group holds none of
	 * these, the result stays 0.
	 */
	private double getLengthOfPrivate(OverheadLaneComponent lane) {
		List<Entity> entities = laneToGroup.get(lane).getEntitiesRecursively();
		
		OverheadCarrierOutgoingModule com1 = getFirst(OverheadCarrierOutgoingModule.class, entities);
		OverheadCarrierIngoingModule cim = getFirst(OverheadCarrierIngoingModule.class, entities);
		OverheadPassiveDynamicBufferSwitch cdi = getFirst(OverheadPassiveDynamicBufferSwitch.class, entities);
		OverheadActiveDynamicBufferSwitch cdo = getFirst(OverheadActiveDynamicBufferSwitch.class, entities);
		OverheadLoadingStation pls = getFirst(OverheadLoadingStation.class, entities);
		OverheadUnloadingUnitV1 pusV1 = getFirst(OverheadUnloadingUnitV1.class, entities);
		OverheadUnloadingUnitV2 pusV2 = getFirst(OverheadUnloadingUnitV2.class, entities);
		
		double result = 0.0;
				
		// Stations and unloaders are sized from capacity rather than from geometry; for example,
		// capacity 10 and a maximum dimension of 400 give 4.0, which is returned as 4000 divided
		// by the scale factor.
		if(pls != null || pusV1 != null || pusV2 != null) {
			result = lane.getCapacity() * metadata.getDimensionsFatMax() * 0.001;
			
			core.logInfo(this, lane.getName() + ": calculated Distance: " + result);
		} else if(cdi != null) {
			
			List<PathEntry> path = getPathToCDO(cdi);
			
			PathEntry lastPathEntry = path.get(path.size() - 1);
			
			// A usable path must take at least one step and must not end on a control reader,
			// which the inbound search marks with infinite distance.
			if(path.size() < 2 || lastPathEntry.getEntity() instanceof OverheadCarrierControlReader) 
				throw new UnsupportedOperationException("No valid follower for length calculation found: " + cdi.getId());
			
			result = lastPathEntry.getAccumulatedDistance();
			core.logInfo(this, lane.getName() + ": calculated Distance from " + cdi.getId() + " to " + lastPathEntry.getEntity().getId() + ": " + result);
		} else if(cdo != null) {
			
			List<PathEntry> path = getPathToCDI(cdo);
			
			PathEntry lastPathEntry = path.get(path.size() - 1);
			
			if(path.size() < 2 || lastPathEntry.getEntity() instanceof OverheadCarrierControlReader) throw new UnsupportedOperationException("No valid follower for length calculation found: " + cdo.getId());
			
			result = lastPathEntry.getAccumulatedDistance();
			core.logInfo(this, lane.getName() + ": calculated Distance from " + lastPathEntry.getEntity().getId() + " to " + cdo.getId() + ": " + result);
		} else if(com1 != null) {
			
			// Follows the accumulation output through waypoints up to the first non-waypoint.
			List<PathEntry> path = findFirstCandidateForCOM(com1);
			
			PathEntry lastPathEntry = path.get(path.size() - 1);
			
			if(path.size() < 2 || lastPathEntry.getEntity() instanceof OverheadCarrierControlReader) throw new UnsupportedOperationException("No valid follower for length calculation found: " + com1.getId());
			result = lastPathEntry.getAccumulatedDistance();
			core.logInfo(this, lane.getName() + ": calculated Distance from " + com1.getId() + " to " + lastPathEntry.getEntity().getId() + ": " + result);
		} else if(cim != null) {
			// Takes the shortest backward chain of predecessors, so the logged start is the far
			// end and the ingoing module is the target.
			List<PathEntry> path = findFirstCandidateCIM(cim);
			
			PathEntry lastPathEntry = path.get(path.size() - 1);
			
			if(path.size() < 2 || lastPathEntry.getEntity() instanceof OverheadCarrierControlReader) throw new UnsupportedOperationException("No valid follower for length calculation found: " + cim.getId());
			result = lastPathEntry.getAccumulatedDistance();
			core.logInfo(this, lane.getName() + ": calculated Distance from " + lastPathEntry.getEntity().getId() + " to " + cim.getId() + ": " + result);
		}
		// Multiplied by 1000 and divided by the metadata scale factor.
		return 1000 * result / metadata.getScaleFactor();
	}
	
	public double getEffectiveUsableLengthOf(OverheadConveyorComponent conveyor) {
		if(conveyor.getEffectiveUsableLength() > 0) {
			return conveyor.getEffectiveUsableLength() * conveyor.getEffectiveUsableLengthFactor();
		}
		return getLengthOfPrivate(conveyor) * conveyor.getEffectiveUsableLengthFactor();	
	}
	
	private double getLengthOfPrivate(OverheadConveyorComponent conveyor) {
		// The first circulation conveyor entity in the group defines the unit number and the RCE
		// number that select the members.
		OverheadCirculationConveyor conveyorEntity = conveyorToGroup.get(conveyor).getEntitiesRecursively().stream()
				.filter(e -> e instanceof OverheadCirculationConveyor)
				.map(e -> (OverheadCirculationConveyor)e)
				.findFirst()
				.orElse(null);
		
		double result = 0.0;
		
		// Raises an error when the group has no circulation conveyor entity.
		if(conveyorEntity == null) throw new UnsupportedOperationException("No valid conveyor entity available for " + conveyor.getName());
		
		// Searches the whole core rather than the group, so members are identified by number only.
		Set<AbstractOverheadEntity> conveyorEntities = core.getEntities().stream()
				.filter(LengthCalculator::isConveyorRelevant)
				.map(e -> (AbstractOverheadEntity)e)
				.filter(e -> e.getCirculationConveyorUnitNumber() == conveyorEntity.getUnitNumber()
						&& e.getRceNumber() == conveyorEntity.getRceNumber())
				.collect(Collectors.toSet());
				
		filterForLanesBranches(conveyorEntities);
		
		// Each directed link between two members is counted once from its source, so a pair linked
		// in both directions adds its distance twice.
		for(AbstractOverheadEntity entity : conveyorEntities) {
			for(Entity follower : entity.getOutputs()) {
				if(conveyorEntities.contains(follower)) {
					result += calcDistance(entity, follower);
				}
			}
		}
		return 1000 * result;
	}
	
	private static boolean isConveyorRelevant(Entity entity) {
		return entity instanceof OverheadWaypoint 
				|| entity instanceof OverheadCarrierControlReader 
				|| entity instanceof OverheadCarrierOutgoingModule 
				|| entity instanceof OverheadCarrierIngoingModule;
	}
	
	// Removes the entities of lane branches leaving the conveyor at outgoing modules
	private void filterForLanesBranches(Set<AbstractOverheadEntity> conveyorEntities) {
		// Entities are collected first and removed afterwards, because removing from the set while
		// iterating it would throw ConcurrentModificationException.
		Set<AbstractOverheadEntity> toRemove = new HashSet<>();
		for(AbstractOverheadEntity e : conveyorEntities) {
			if(!(e instanceof OverheadCarrierOutgoingModule)) continue;
			OverheadCarrierOutgoingModule o = (OverheadCarrierOutgoingModule)e;
			// A module with a negative accumulation port has no branch to drop.
			if(o.getAccumulationOutputPort() > -1) {
				List<PathEntry> path = findFirstCandidateForCOM(o);
				// Skips the module itself so that it stays on the conveyor; every later entity,
				// including the non-waypoint end, is removed.
				for(PathEntry entry : path.subList(1,  path.size())) {
					toRemove.add((AbstractOverheadEntity)entry.entity);
				}
			}
		}
		for(AbstractOverheadEntity entity : toRemove) {
			conveyorEntities.remove(entity);
		}
	}
	
	/**
	 * One step of a walked path, where accumulatedDistance is the distance from the path's start;
	 * the setter lets the inbound search shift a sub-path onto the path it joins.
	 */
	private static class PathEntry {
		public PathEntry(Entity entity, double accumulatedDistance) {
			this.entity = entity;
			this.accumulatedDistance = accumulatedDistance;
		}
		private Entity entity = null;
		private double accumulatedDistance = 0.0;
		public Entity getEntity() {
			return entity;
		}
		public double getAccumulatedDistance() {
			return accumulatedDistance;
		}
		public void setAccumulatedDistance(double accumulatedDistance) {
			this.accumulatedDistance = accumulatedDistance;
		}		
	}
	
	/**
	 * Subclasses also match; returns the earliest match in list order, or null when nothing
	 * matches.
	 */
	private static <T> T getFirst(Class<T> clazz, List<Entity> entities) {
		for(Entity entity : entities) {
			if(clazz.isAssignableFrom(entity.getClass())) {
				return clazz.cast(entity);
			}
		}
		return null;
	}
	
	private static List<PathEntry> findFirstCandidateForCOM(OverheadCarrierOutgoingModule entity) {
		List<Entity> follower = entity.getOutputs();
		List<PathEntry> path = new ArrayList<>();
		path.add(new PathEntry(entity, 0.0));
		// A negative port leaves a single-entry path, which the lane measurement rejects.
		if(entity.getAccumulationOutputPort() < 0) return path;
		findFirstCandidateForCOMWithPath(follower.get(entity.getAccumulationOutputPort()), path);
		return path;
	}
	
	/**
	 * Appends the entity at the running distance and continues only through waypoints, always
	 * taking the first output. It stops at the first non-waypoint or at a waypoint with no
	 * outputs.
	 */
	private static void findFirstCandidateForCOMWithPath(Entity entity, List<PathEntry> path) {
		PathEntry lastPathEntry = path.get(path.size() - 1);
		path.add(new PathEntry(entity, lastPathEntry.getAccumulatedDistance() + calcDistance(lastPathEntry.getEntity(), entity)));
		if(!(entity instanceof OverheadWaypoint)) return;
		List<Entity> follower = entity.getOutputs();
		follower.stream()
			.findFirst()
			.ifPresent(e -> findFirstCandidateForCOMWithPath(e, path));
	}
	
	// Follows the shortest chain of predecessors backwards from the given entity
	private static List<PathEntry> findFirstCandidateCIM(AbstractOverheadEntity entity) {
		double minimalPathLength = Double.POSITIVE_INFINITY;
		List<PathEntry> minimalPath = new ArrayList<>();
		for(Entity e : entity.getInputs()) {
			// Inputs that themselves have several predecessors are skipped as candidates.
			if(e.getInputs().size() > 1) continue;
			List<PathEntry> path = new ArrayList<>();
			path.add(new PathEntry(e, calcDistance(entity, e)));
			findFirstCandidateForCIMWithPath(e, path);
			double newLength = path.get(path.size() - 1).getAccumulatedDistance();
			// The strict comparison keeps the first of equally short candidates. If every
			// candidate is skipped or infinite, minimalPath stays empty and only the start entity
			// is returned.
			if(minimalPathLength > (newLength)) {
				minimalPath = path;
				minimalPathLength = newLength;
			}
		}
		// The start entity is inserted in front at distance 0.
		minimalPath.add(0, new PathEntry(entity, 0));
		return minimalPath;
	}
	
	/**
	 * Control readers end a branch with infinite distance, so any finite branch beats them. A
	 * waypoint recurses into each of its predecessors and keeps the shortest result.
	 */
	private static void findFirstCandidateForCIMWithPath(Entity entity, List<PathEntry> path) {
		if(entity instanceof OverheadCarrierControlReader) {
			path.add(new PathEntry(entity, Double.POSITIVE_INFINITY));
			return;
		}
		PathEntry lastPathEntry = path.get(path.size() - 1);
		double distance = calcDistance(lastPathEntry.getEntity(), entity);
		path.add(new PathEntry(entity, lastPathEntry.getAccumulatedDistance() + distance));
		if(!(entity instanceof OverheadWaypoint)) return;
		List<Entity> predecessors = entity.getInputs();
		double minimalPathLength = Double.POSITIVE_INFINITY;
		List<PathEntry> minimalPath = new ArrayList<>();
		for(Entity e : predecessors) {
			List<PathEntry> path1 = new ArrayList<>();
			path1.add(new PathEntry(e, calcDistance(entity, e)));
			findFirstCandidateForCIMWithPath(e, path1);
			double newLength = path1.get(path1.size() - 1).getAccumulatedDistance();
			if(minimalPathLength > (newLength)) {
				minimalPath = path1;
				minimalPathLength = newLength;
			}
		}
		// A sub-path's distances are relative to this entity, so they are shifted by the path's
		// last distance; for example, with the path ending at 5.0, sub-entries at 2.0 and 3.5
		// become 7.0 and 8.5.
		minimalPath.forEach(e -> e.setAccumulatedDistance(e.getAccumulatedDistance() + path.get(path.size() - 1).getAccumulatedDistance()));
		path.addAll(minimalPath);
	}
	
	/**
	 * Walks the first input backwards from the active switch and ends only on reaching a passive
	 * switch.
	 */
	private List<PathEntry> getPathToCDI(OverheadActiveDynamicBufferSwitch cdo) {
		List<PathEntry> path = new ArrayList<>();
		path.add(new PathEntry(cdo, 0.0));
		Entity predecessor = cdo.getInputEntity(0);
		path.add(new PathEntry(predecessor, calcDistance(cdo, predecessor)));
		while(!(predecessor instanceof OverheadPassiveDynamicBufferSwitch)) {
			Entity previous = predecessor;
			predecessor = predecessor.getInputEntity(0);
			path.add(new PathEntry(predecessor, path.get(path.size() - 1).getAccumulatedDistance() + calcDistance(previous, predecessor)));
		}
		return path;
	}
	
	/**
	 * Walks the first output forwards from the passive switch and ends only on reaching an active
	 * switch.
	 */
	private List<PathEntry> getPathToCDO(OverheadPassiveDynamicBufferSwitch cdi) {
		List<PathEntry> path = new ArrayList<>();
		path.add(new PathEntry(cdi, 0.0));
		Entity successor = cdi.getOutputEntity(0);
		path.add(new PathEntry(successor, calcDistance(cdi, successor)));
		while(!(successor instanceof OverheadActiveDynamicBufferSwitch)) {
			Entity previous = successor;
			successor = successor.getOutputEntity(0);
			path.add(new PathEntry(successor, path.get(path.size() - 1).getAccumulatedDistance() + calcDistance(previous, successor)));
		}
		return path;
	}
	
	/**
	 * Euclidean 3D distance; for example, from (0,0,0) to (3,4,0) it gives 5.
	 */
	private static double calcDistance(Entity e1, Entity e2) {
		double dx = e2.getPosx() - e1.getPosx();
		double dy = e2.getPosy() - e1.getPosy();
		double dz = e2.getPosz() - e1.getPosz();
		
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
	
}

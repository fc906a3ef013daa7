/*
 * Static helpers over a Core's entity model. They cover id and alias lookups and unique id
 * generation; cloning with link rewiring; geometric edits (translate, flip, rotate, align, pack,
 * dock); linking and graph walks; lookups of connectors and controllers by number or name; model
 * checks, comparison and hashing; delimited UTF-8 text import and export; and configuration keys
 * applied by prefix. Most methods read or reorder core.getEntities() in place and then call the
 * entity callbacks onAttributesChanged, onPropertiesChanged and onReset to refresh derived state.
 * Shared static state is the global Properties, a cached thread pool, a lazily computed user hash
 * and the last-centre cache used by flips and rotations. The import methods resolve rows by entity
 * id, so links, properties and tags only attach to entities that already exist, for example ones
 * created by importEntities.
 */
package com.dalmelix.simulation.utils;

import com.github.javaparser.utils.StringEscapeUtils;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.IPropertyComparable;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.NoSuchEntity;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.StringListProperty;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.BinController;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.ConnectorCuby;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorNGKPConnection;
import com.dalmelix.simulation.entities.ConnectorOPCUA;
import com.dalmelix.simulation.entities.ConnectorVmax2;
import com.dalmelix.simulation.entities.CubyAisleController;
import com.dalmelix.simulation.entities.IConnectorNGKPPartner;
import com.dalmelix.simulation.entities.PCXBinController;
import com.dalmelix.simulation.entities.PalletController;
import com.dalmelix.simulation.entities.PalletEMSController;
import com.dalmelix.simulation.entities.TT08xxPalletController;
import com.dalmelix.simulation.entities.TelegramResponder;
import com.dalmelix.simulation.entities.VMax;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.entities.pickingsorter.PickingSorter;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.dalmelix.simulation.entities.translog.OverheadController;
import com.dalmelix.simulation.events.ItemMovedEvent;
import com.dalmelix.simulation.properties.PropertyEvaluator;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CoreUtils {

	/*
	 * Some prefixes and property keys to be used in configuration without implicitely linking
	 * to an implementation. 
	 */
	
	public static final String CONFIG_PREFIX_CORE     = "core.";     // all properties from core, e.g. core.description.
	public static final String CONFIG_PREFIX_CLASS    = "class.";    // all properties from a class, e.g. class.MfsSorter.maxItems. 
	public static final String CONFIG_PREFIX_INSTANCE = "instance."; // all properties from an instance, e.g. instance.Sorter2.maxDisplayedItems.
	public static final String CONFIG_PREFIX_GROUP    = "group.";    // all properties from a group, e.g. group.sorter.maxDisplayedItems.

	/**
	 * readEntityProperty and readCoreProperty treat this key specially when the entity or core has
	 * no property of that name, storing the value as a plain string.
	 */
	public static final String CONFIG_PROPERTY_SOCADDRESS    = "socHostAddress";    // entity main property: e.g. class.MfsPalletController.socHostAddress
	/**
	 * When an entity has no property named like this, readEntityProperty parses the value as a
	 * string list and replaces the entity's whole group set with it.
	 */
	public static final String CONFIG_PROPERTY_GROUPS = "groups"; // entity group property: e.g. class.MfsPalletController.groups

	/*
	 * A global properties map storing all configuration properties read.
	 */
	
	private static final Properties _properties = new Properties();
	
	/**
	 * Returns the live shared object, not a copy; readConfiguration puts every entry it processes
	 * into it, so the map accumulates all configuration keys read so far.
	 */
	public static final Properties getProperties() {
		
		return _properties;	
	}
	
	/*
	 * A static thread pool to control threaded parallelism.
	 */
	
	private static final ExecutorService _defaultThreadPool
		= Executors.newCachedThreadPool();
	
	/**
	 * A cached pool creates threads on demand and reuses idle ones; every caller of this class
	 * shares the same instance.
	 */
	public static final ExecutorService getDefaultThreadPool() {
		
		return _defaultThreadPool;
	}
	
	/**
	 * Marker written for and read as a null property value in property export/import.
	 */
	
	private static final String NULL_PROPERTY_VALUE = "(null)";
		    
    /*
     * Id's and aliasId's
     */
	
    public static final Map<String, Entity> idMap(Core core) {
		
    	// When several entities share an id, the later entity in list order overwrites the earlier
    	// one, so the map holds one entity per id; findBrokenIds reports such duplicates.
    	Map<String, Entity> map = new HashMap<String, Entity>();
		for(Entity e : core.getEntities()) 
			map.put(e.getId(), e);
		
		return map;
	}

    /**
     * The same overwrite rule applies to duplicated aliases: the last entity in list order wins.
     */
    public static final Map<String, Entity> aliasMap(Core core) {
		
    	Map<String, Entity> map = new HashMap<String, Entity>();
		for(Entity e : core.getEntities()) 
			map.put(e.getAliasId(), e);
		
		return map;
	}

    /**
     * Keys are the entities' toString texts, so entities with equal text collapse to the last one.
     */
    public static final Map<String, Entity> toStringMap(Core core) {
		
    	Map<String, Entity> map = new HashMap<String, Entity>();
		for(Entity e : core.getEntities()) 
			map.put(e.toString(), e);
		
		return map;
	}
    
    /**
     * A hash set of the core's entities, used by the broken-port checks for fast membership tests.
     */
    public static final Set<Entity> entitySet(Core core) {
		
    	Set<Entity> set = new HashSet<Entity>();
		for(Entity e : core.getEntities()) 
			set.add(e);
		
		return set;
	}

    /**
     * Returns a fresh mutable set; createEntityChain adds each newly generated id to it so
     * consecutive createUniqueId calls against the set never hand out the same name.
     */
    public static final Set<String> idSet(Core core) {
		
    	Set<String> set = new HashSet<String>();
		for(Entity e : core.getEntities()) 
			set.add(e.getId());
		
		return set;
	} 

    /**
     * TreeSet yields the distinct layers in ascending numeric order.
     */
    public static final Set<Integer> layerSet(Core core) {
		
    	Set<Integer> set = new TreeSet<Integer>();
		for(Entity e : core.getEntities()) 
			set.add(e.getLayer());
		
		return set;
	} 

	/**
	 * Returns false as soon as an entity other than the excepted ones already carries the id;
	 * passing the entity being renamed as an except keeps it from conflicting with its own current
	 * id.
	 */
	public static final boolean isUniqueId(Core core, String id, Entity... excepts) {
		
		search:
		
		for(Entity e : core.getEntities()) {
				
			// Excepts are matched by reference identity, and the labelled continue skips to the
			// next entity of the core.
			for(Entity except : excepts)
				if(e == except) 
					continue search;
			 			 
			if(e.getId().equals(id)) 
				return false;
		}
		
		return true;
	}

	/**
	 * True when checkUniqueAliasId finds no conflicting entity; no predicate is applied.
	 */
	public static final boolean isUniqueAliasId(Core core, String aliasId, Entity... excepts) {
		
		return checkUniqueAliasId(core, aliasId, null, excepts) == null;
	}
	
	/**
	 * Returns the first entity, in core order, whose alias equals aliasId and which is neither in
	 * excepts (by identity) nor accepted by exceptPredicate, or null. Example: two entities both
	 * aliased "A" with the first excepted returns the second.
	 */
	public static final Entity checkUniqueAliasId(Core core, String aliasId, Predicate<Entity> exceptPredicate, Entity... excepts) {
		
		search:
			
		for(Entity e : core.getEntities())
				if(e.getAliasId().equals(aliasId)) {
				
					for(Entity except : excepts)
						if(e == except) 
							continue search;
				
					 // A null predicate excepts nothing extra.
					 if(exceptPredicate != null)
						 if( exceptPredicate.test(e))
							 continue search;
				 			 
					return e;
				}
				
		return null;
	}
	
	/**
	 * Set-based variant used by the set overload of createUniqueId; it does not scan the core.
	 */
	public static final boolean isUniqueId(Set<String> ids, String id) {
		
		return !ids.contains(id);
	}
	
	/*
	 * Id generation
	 */
	
	private static Integer userHash;
	
	/**
	 * Computed once and cached in the static field. Math.abs(hash % 1000) lies in 0..999 and is
	 * multiplied by 1000, so the value is a multiple of 1000 up to 999000. Example: a hash
	 * remainder of -123 gives 123000; a missing user.name gives 0.
	 */
	private static final int getUserHash() {
		
		if(userHash == null) {
			
			String userName = System.getProperty("user.name");
			
			userHash = userName == null ? 0 : Math.abs(userName.hashCode() % 1000) * 1000;			
		}
		
		return userHash;
	}
	
	/**
	 * Passes a null layer, so the generated name carries no layer prefix.
	 */
	@Deprecated
	public static final String createUniqueId(Core core, Class<? extends Entity> clazz) {
		
		return createUniqueId(core, (Integer) null, clazz);
	}
	
	/**
	 * Same as the set overload below with a null layer.
	 */
	@Deprecated
	public static final String createUniqueId(Core core, Set<String> ids, Class<? extends Entity> clazz) {
		
		return createUniqueId(core, (Integer) null, ids, clazz);
	}
	
	
	//getPseudoUid with options for layer prefix and/or simpleGeneratedEntityId
	private static final String getPseudoUid(Core core, Integer layer) {
		
		// With simple generated ids the infix is empty, so names become class name plus counter,
		// e.g. "Conveyor12".
		if(core.isSimpleGeneratedEntityId())
			return "";
	
		// The parentheses make the user hash and the millisecond remainder an integer sum before
		// it is appended. Example: layer 2, user hash 123000, time ending in 456 gives "2123456-".
		return (layer == null ? "" : String.valueOf(layer)) + (getUserHash() + Math.abs(System.currentTimeMillis() % 1000)) + "-";
	}
	
	//createUniqueId with options for layer prefix and/or simpleGeneratedEntityId
	public static final String createUniqueId(Core core, Integer layer, Class<? extends Entity> clazz) {
		
		// The counter starts at the current entity count, so the first candidate is usually free;
		// each rejected name increments it. Example: 5 entities and simple ids try "Conveyor5",
		// then "Conveyor6" and so on.
		int count = core.getEntities().size();
		
		String pseudoUid = getPseudoUid(core, layer);

		String name;
			
		do {
				
			// Each attempt rescans all entities through isUniqueId, so the cost is one pass per
			// try.
			name = clazz.getSimpleName() + pseudoUid + count++;
		} while(!isUniqueId(core, name));
		
		return name;
	}
	
	//createUniqueId with options for layer prefix and/or simpleGeneratedEntityId
	public static final String createUniqueId(Core core, Integer layer, Set<String> ids, Class<? extends Entity> clazz) {
		
		// Checks only against the given set and does not add the returned name to it; the caller
		// must add it before asking again, as createEntityChain does.
		int count = ids.size();
		
		String pseudoUid = getPseudoUid(core, layer);

		String name;
			
		do {
				
			name = clazz.getSimpleName() + pseudoUid + count++;
		} while(!isUniqueId(ids, name));
		
		return name;
	}
	
	//createUniqueId for group id's only
	
	public static final String createUniqueId(Core core, EntityGroup group) {
		
		// Copies are numbered from 1. Example: group "sorter" with "sorter-1" already registered
		// yields "sorter-2".
		int copy = 1;
		
		String name;
		
		do
			name = group.getName() +  "-" + copy++;
		
		while(core.getEntityGroups().containsKey(name));
		
		return name;
	}
	
	/**
	 * Sorted, duplicate-free simple class names.
	 */
	public static final Set<String> getClasses(List<Entity> entities) {
		
		Set<String> result = new TreeSet<String>();
		for(Entity e : entities)
			result.add(e.getClass().getSimpleName());
		
		return result;
	}
	
	/**
	 * Matches either the simple or the fully qualified class name, so "Sorter" and "com.x.Sorter"
	 * both work.
	 */
	public static final List<Entity> getInstances(List<Entity> entities, String clazz) {
		
		List<Entity> result = new LinkedList<Entity>();
		for(Entity e : entities)
			if(e.getClass().getSimpleName().equals(clazz) || e.getClass().getName().equals(clazz))
				result.add(e);
		
		return result;
	}

	/**
	 * Without groups no group memberships reach the clones through this method.
	 */
	public static final List<Entity> cloneEntities(List<Entity> entities) {
		
		return cloneEntities(entities, null);
	}
	
	/**
	 * Works in two passes: the first clones every entity and maps original id to clone, the second
	 * rebuilds links among the clones through that map. Links that leave the list are dropped, and
	 * each rich link is cloned once and attached to both cloned ends.
	 */
	public static final List<Entity> cloneEntities(List<Entity> entities, List<EntityGroup> groups) {
		
		List<Entity> result = new ArrayList<Entity>();

		// Collects the names of the given groups and all their descendant groups; only these
		// memberships survive cloning.
		Set<String> groupNames = new HashSet<String>();
		
		if(groups != null) {
			
			// Group names are gathered before cloning so the filter below is ready for every
			// entity.
			groups.forEach(g -> {
				
				groupNames.add(g.getName());
				groupNames.addAll(g.getChildGroupsRecursively().stream().map(EntityGroup::getName).collect(Collectors.toList()));
			});
		}
		
		Map<String, Entity> map = new HashMap<String, Entity>();
		
		for(Entity e : entities) {
			
			Entity clone = (Entity)e.clone();
			
			// Only runs when groups were given and the original belongs to any group; after addAll
			// and retainAll the clone's groups are limited to groupNames. Example: an entity in
			// {a, b} cloned with group a ends up in {a}.
			if(!groupNames.isEmpty() && !e.getGroups().isEmpty()) {
			
				clone.getGroups().addAll(e.getGroups());
				clone.getGroups().retainAll(groupNames); // only keep groups that are cloned
			}
			
			// The three callbacks refresh each clone's derived state before links are rebuilt.
			clone.onAttributesChanged();
			clone.onPropertiesChanged();
			clone.onReset();
			
			result.add(clone);
			
			// Keyed by the original id; with duplicated ids in the input, the later clone wins.
			map.put(e.getId(), clone);
		}
		
		for(Entity from : entities) {
			
			for(Entity to : from.getOutputs()) {
			
				// from comes from the input list, so its clone is in the map.
				Entity cloneFrom = map.get(from.getId());
				Entity cloneTo   = map.get(to.getId());
				
				// Outputs pointing outside the cloned list have no clone and are skipped.
				if(cloneTo != null) {
				
					cloneFrom.addOutput(cloneTo);
					// The rich link is looked up on the original pair, then cloned so clones share
					// no link object with the originals.
					MfsRichLink richLink = from.getRichLink(to);
				
					if(richLink != null) {
						
						MfsRichLink cloneLink = richLink.clone();
						
						cloneFrom.addRichLink(cloneLink);
						cloneTo.addRichLink(cloneLink);
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Gathers the items of every entity the core reports for the group, including its subgroups.
	 */
	public static final List<Item> getItems(Core core, String group) {
		
		List<Item> result = new LinkedList<Item>();
		
		List<Entity> entities = core.getEntitiesInGroupRecursively(group);
		
		for(Entity e : entities)
			for(Item i : e.getItems())
				result.add(i);
		
		return result;
	}
	
	/**
	 * Scans every item of every entity; a list is returned because several items may share an id.
	 * id must not be null, since it is the receiver of equals.
	 */
	public static final List<Item> findItems(Core core, String id) {
		
		List<Item> result = new LinkedList<Item>();
		for(Entity e : core.getEntities())
			for(Item i : e.getItems())
				if(id.equals(i.getId()))
					result.add(i);
		
		return result;
	}
	
	/**
	 * Reads the pending event queue and keeps the item of every ItemMovedEvent; the set collapses
	 * repeated events for the same item.
	 */
	public static final Set<Item> getAllItemsMoving(Core core) {
		
		Set<Item> set = new HashSet<Item>();
		
		// The queue is iterated, not polled, so the events stay scheduled.
		Queue<Event> events =  core.getEvents();
		
		for(Event e : events)
			if(e instanceof ItemMovedEvent) {
				
				ItemMovedEvent ee = (ItemMovedEvent)e;
				
				set.add(ee.getItem());
			}
		
		return set;
	}
		
	/**
	 * Keeps items of move events whose getInput() is the given entity, compared by identity.
	 */
	public static final Set<Item> getAllItemsMovingTo(Core core, Entity to) {
		
		Set<Item> set = new HashSet<Item>();
		
		Queue<Event> events =  core.getEvents();
		
		for(Event e : events) {
			
			if(e instanceof ItemMovedEvent) {
				
				ItemMovedEvent ee = (ItemMovedEvent)e;
				
				if(ee.getInput() == to) {
					
					set.add(ee.getItem());
				}
			}
		}
		
		return set;
	}

	/**
	 * Keeps items of move events whose getOutput() is the given entity, compared by identity.
	 */
	public static final Set<Item> getAllItemsMovingFrom(Core core, Entity from) {
		
		Set<Item> set = new HashSet<Item>();
		
		Queue<Event> events =  core.getEvents();
		
		for(Event e : events)
			if(e instanceof ItemMovedEvent) {
				
				ItemMovedEvent ee = (ItemMovedEvent)e;
				
				if(ee.getOutput() == from)
					set.add(ee.getItem());
			}
		
		return set;
	}
	
	/**
	 * Item positions are relative to their entity, so the absolute coordinate is the sum. Example:
	 * entity at x 10 and item offset 2.5 gives 12.5. The same holds for y and z below.
	 */
	public static final double getItemAbsolutex(Item i) {
		
		return i.getEntity().getInterpolatedPosx() + i.getInterpolatedPosx();
	}
	
	public static final double getItemAbsolutey(Item i) {
		
		return i.getEntity().getInterpolatedPosy() + i.getInterpolatedPosy();
	}
	
	public static final double getItemAbsolutez(Item i) {
		
		return i.getEntity().getInterpolatedPosz() + i.getInterpolatedPosz();
	}
	
	/**
	 * Returns the item nearest to (x, y, z) among those accepted by the tolerance rules, or null.
	 * Items whose entity is null are logged and skipped.
	 */
	public static final Item getClostestItem(Entity entity, double x, double y, double z, double tolerancex, double tolerancey, double tolerancez) {
		
		double mindist = Double.POSITIVE_INFINITY;
		Item minitem = null;
		
		for(Item i : entity.getItems()) {
			
			if(i.getEntity() == null) {
				
				entity.getCore().logWarn(entity, "The item object " + i.getId() + " is defect because no entity attribute is set.");
			
			} else {
			
				double px = getItemAbsolutex(i);
				double py = getItemAbsolutey(i);
				double pz = getItemAbsolutez(i);

				// Euclidean distance through MathUtils, used both to rank candidates and as the
				// running minimum.
				double dist = MathUtils.distance(px, py, pz, x, y, z);

				// A candidate must beat the best distance so far and lie within the z tolerance;
				// with tolerancez 0 no item can pass, since the test is strict.
				if(dist < mindist && Math.abs(pz - z) < tolerancez) {

					// Both x and y within tolerance: accepted directly.
					if(Math.abs(px - x) < tolerancex && Math.abs(py - y) < tolerancey) {
					
						mindist = dist;
						minitem = i;
					
					} else if(Math.abs(px - x) < tolerancex || Math.abs(py - y) < tolerancey) {
						
						// Only one axis within tolerance: accepted only when the item's own shape
						// contains (x, y). Example: tolerance 1, item 3 off in x and 0.5 in y,
						// accepted only if i.contains(x, y). Neither axis within tolerance rejects
						// the item.
						if(i.contains(x, y)) {
							
							mindist = dist;
							minitem = i;
						}
					}
				}
			}
		}
		
		return minitem;
	}
	
	public static final Set<Item> getAllItemsBetween(Entity entity, double x1, double y1, double z1, double x2, double y2, double z2, double tolerance) {
		
		return getAllItemsBetween(entity, x1, y1, z1, x2, y2, z2, tolerance, 1, 1, 1);
	}
	
	/**
	 * Returns every item whose absolute position lies within tolerance of the segment. Each axis
	 * is scaled by its factor before measuring, so a factor of 0 ignores that axis and the
	 * tolerance is compared in scaled space.
	 */
	public static final Set<Item> getAllItemsBetween(Entity entity, double x1, double y1, double z1, double x2, double y2, double z2, double tolerance, int xFactor, int yFactor, int zFactor) {
		
		Set<Item> result = new HashSet<Item>();
		for(Item i : entity.getItems()) {

			double px = CoreUtils.getItemAbsolutex(i);
			double py = CoreUtils.getItemAbsolutey(i);
			double pz = CoreUtils.getItemAbsolutez(i);
			
			// Example: with zFactor 0, an item 5 units above the segment but on it in x and y has
			// distance 0.
			double d = MathUtils.distancePointToSegment(px * xFactor, py * yFactor, pz * zFactor, x1 * xFactor, y1 * yFactor, z1 * zFactor, x2 * xFactor, y2 * yFactor, z2 * zFactor);
			
			if(d <= tolerance) 
				result.add(i);
		}
		
		return result;	
	}
	
	public static final Set<Item> getAllItemsBetween(Set<Entity> entities, double x1, double y1, double z1, double x2, double y2, double z2, double tolerance) {
		
		return getAllItemsBetween(entities, x1, y1, z1, x2, y2, z2, tolerance, 1, 1, 1);
	}
	
	/**
	 * Same rule as the single-entity version, applied to the items of every given entity.
	 */
	public static final Set<Item> getAllItemsBetween(Set<Entity> entities, double x1, double y1, double z1, double x2, double y2, double z2, double tolerance, int xFactor, int yFactor, int zFactor) {
		
		Set<Item> result = new HashSet<Item>();
		for(Entity entity : entities) {
			
			for(Item i : entity.getItems()) {
	
				double px = CoreUtils.getItemAbsolutex(i);
				double py = CoreUtils.getItemAbsolutey(i);
				double pz = CoreUtils.getItemAbsolutez(i);
				
				double d = MathUtils.distancePointToSegment(px * xFactor, py * yFactor, pz * zFactor, x1 * xFactor, y1 * yFactor, z1 * zFactor, x2 * xFactor, y2 * yFactor, z2 * zFactor);
				
				if(d <= tolerance) 
					result.add(i);
			}
		}
		
		return result;	
	}
	
	/**
	 * "x" ranks by x; any other value ranks by y. orientation must not be null.
	 */
	public static final Map<Entity, Integer> getMappedEntitiesByPos(Collection<Entity> entities, String orientation) {
				
		if(orientation.equals("x"))
			return getMappedEntitiesByPosX(entities);
		else if(orientation.equals("y"))
			return getMappedEntitiesByPosY(entities);
		else
			return getMappedEntitiesByPosY(entities);
	}

	/**
	 * Assigns ranks 0..n-1 in ascending x. Example: x values 5, 1, 3 get ranks 2, 0, 1; equal x
	 * values are ordered by id through the comparator.
	 */
	public static final Map<Entity, Integer> getMappedEntitiesByPosX(Collection<Entity> entities) {
		
		List<Entity> list = new ArrayList<Entity>(entities);	    
		Collections.sort(list, POSX_ENTITY_COMPARATOR); 
		    
		Map<Entity, Integer> map = new HashMap<Entity, Integer>();	    
		int index = 0;		    
		for(Entity s : list) {		    	
		    map.put(s, index); 		    	
		    index++;		    
		}
		
		return map;
	}
	
	public static final Map<Entity, Integer> getMappedEntitiesByPosY(Collection<Entity> entities) {
		
		List<Entity> list = new ArrayList<Entity>(entities);	    
		Collections.sort(list, POSY_ENTITY_COMPARATOR); 
		    
		Map<Entity, Integer> map = new HashMap<Entity, Integer>();	    
		int index = 0;		    
		for(Entity s : list) {		    	
		    map.put(s, index); 		    	
		    index++;		    
		}
		
		return map;
	}
	
	public static final Map<Entity, Integer> getMappedEntitiesByPosZ(Collection<Entity> entities) {
		
		List<Entity> list = new ArrayList<Entity>(entities);	    
		Collections.sort(list, POSZ_ENTITY_COMPARATOR); 
		    
		Map<Entity, Integer> map = new HashMap<Entity, Integer>();	    
		int index = 0;		    
		for(Entity s : list) {		    	
		    map.put(s, index); 		    	
		    index++;		    
		}
		
		return map;
	}
	
	/**
	 * Modes 0 to 4 compare property.toString() as text (equals, not equals, startsWith, endsWith,
	 * contains); modes 5 to 9 parse both sides as doubles (==, <, <=, >, >=). Unknown modes return
	 * false.
	 */
	public static final boolean matchProperty(Property property, String value, int mode) {

		try {

			// string modes
			
			String check = property.toString();

			if(mode == 0)
				return  check.equals(value);

			if(mode == 1)
				return  !check.equals(value);

			if(mode == 2)
				return  check.startsWith(value);

			if(mode == 3)
				return  check.endsWith(value);

			if(mode == 4)
				return  check.contains(value);


			// number modes

			double numcheck = Double.parseDouble(check);
			double numvalue = Double.parseDouble(value);

			// Example: property "12", value "20", mode 6 gives 12 < 20, true. Text that is not a
			// number, such as "abc" in mode 5, raises NumberFormatException, which the catch turns
			// into false.
			switch(mode) {

				case 5: return numcheck == numvalue;
				case 6: return numcheck < numvalue;
				case 7: return numcheck <= numvalue;
				case 8: return numcheck > numvalue;
				case 9: return numcheck >= numvalue;
			}

			return false;

		} catch(Exception ex) {}

		return false;
	}
	
	/**
	 * Moves each entity, then resets every group that contains a moved entity together with all
	 * their ancestor groups.
	 */
	public static final void translateEntities(List<Entity> entities, double dx, double dy, double dz) {
		
		// The core comes from the last entity handled; with an empty list it stays null and no
		// group is reset.
		Core core = null;
		Set<String> groups = new HashSet<>();
		
		for(Entity entity : entities) {
			
			// translate is followed by onAttributesChanged so derived geometry follows the new
			// position.
			entity.translate(dx, dy, dz);
			entity.onAttributesChanged();
		
			groups.addAll(entity.getGroups());
			core = entity.getCore();
		}
		
		if(core != null) {
			
			// Iterates a copy because parent names are added to groups inside the loop; adding to
			// the set being iterated would throw ConcurrentModificationException.
			List<String> toCheck = new ArrayList<>(groups);
			
			for(String group : toCheck) {
				
				EntityGroup g = core.getEntityGroup(group);
				
				if(g != null) {
					
					g.getParentGroupsRecursively().forEach(pg -> groups.add(pg.getName()));
				}
			}
			
			// Names the core does not know are skipped.
			for(String group : groups) {
				
				EntityGroup g = core.getEntityGroup(group);
				
				if(g != null) {
				
					g.onReset();
				}
			}
		}
	}
	
	/**
	 * Membership is by name only; no group is created or checked.
	 */
	public static final void groupEntities(List<Entity> entities, String group) {
		
		for(Entity entity : entities)
			entity.getGroups().add(group);
	}
	
	public static final void ungroupEntities(List<Entity> entities, String group) {
		
		for(Entity entity : entities)
			entity.getGroups().remove(group);
	}
	
	/**
	 * Sorted, duplicate-free; simpleName selects getSimpleName or getName.
	 */
	public static final Set<String> getAllClasses(List<Entity> entities, boolean simpleName) {
		
		Set<String> set = new TreeSet<String>();
		for(Entity entity : entities)
			set.add(simpleName ? entity.getClass().getSimpleName() : entity.getClass().getName());
		
		return set;
	}
	
	/**
	 * Sorted union of all property keys across the entities.
	 */
	public static final Set<String> getAllProperties(List<Entity> entities) {
		
		Set<String> set = new TreeSet<String>();
		for(Entity entity : entities)
			for(Property p : entity.getProperties())
				set.add(p.getKey());
		
		return set;
	}

	/**
	 * Sorted union of tag keys.
	 */
	public static final Set<String> getAllEntityTags(List<Entity> entities) {
		
		Set<String> set = new TreeSet<String>();
		for(Entity entity : entities)
			set.addAll(entity.getTags().keySet());
		
		return set;
	}
	
	public static final Set<String> getAllItemTags(List<Item> items) {
		
		Set<String> set = new TreeSet<String>();
		for(Item item : items)
			set.addAll(item.getTags().keySet());
		
		return set;
	}
	
	/**
	 * Returns how many entities reported a change from setTag.
	 */
	public static final int setTag(List<Entity> entities, String key, Object value) {
		
		int result = 0;
		
		for(Entity entity : entities)
			if(entity.setTag(key, value))
				result++;
		
		return result;
	}
	
	/**
	 * Returns how many entities actually had the tag removed.
	 */
	public static final int delTag(List<Entity> entities, String key) {
		
		int result = 0;
		
		for(Entity entity : entities)
			if(entity.delTag(key))
				result++;
		
		return result;
	}
	
	/**
	 * Mirrors positions across the horizontal line through the centre: translate the centre to the
	 * origin, scale y by -1, translate back. Example: centre y 10 and entity y 14 gives 6.
	 */
	public static final void flipEntitiesHorizontal(List<Entity> entities) {
		
		// Centre of the positions' bounding box, possibly served from the last-centre cache.
		Point2D center = getCenter(entities);
		
		List<AffineTransform> transformations = new LinkedList<AffineTransform>();
		
		AffineTransform at1 = new AffineTransform();
		at1.setToTranslation(-center.getX(), -center.getY());
		transformations.add(at1);
		
		AffineTransform at2 = new AffineTransform();
		// Scaling y by -1 mirrors up and down; x stays the same.
		at2.setToScale(1.0, -1.0);
		transformations.add(at2);
		
		AffineTransform at3 = new AffineTransform();
		at3.setToTranslation(center.getX(), center.getY());
		transformations.add(at3);
		
		// Only posx and posy change here; the entity's own flip hook runs afterwards.
		transformEntities(entities, transformations);
		
		// Positions are mirrored first, so each hook sees the new position.
		for(Entity entity : entities)
			entity.onFlipHorizontal();
	}
	
	/**
	 * Mirrors x across the vertical line through the centre. Example: centre x 10 and entity x 4
	 * gives 16.
	 */
	public static final void flipEntitiesVertical(List<Entity> entities) {
		
		Point2D center = getCenter(entities);
		
		List<AffineTransform> transformations = new LinkedList<AffineTransform>();
		
		AffineTransform at1 = new AffineTransform();
		at1.setToTranslation(-center.getX(), -center.getY());
		transformations.add(at1);
		
		AffineTransform at2 = new AffineTransform();
		// Scaling x by -1 mirrors left and right.
		at2.setToScale(-1.0, 1.0);
		transformations.add(at2);
		
		AffineTransform at3 = new AffineTransform();
		at3.setToTranslation(center.getX(), center.getY());
		transformations.add(at3);
		
		transformEntities(entities, transformations);
		
		for(Entity entity : entities)
			entity.onFlipVertical();
	}
	
	/**
	 * 270 degrees about the centre, equal to a -90 degree turn of positions; each entity's
	 * onRotateLeft hook follows.
	 */
	public static final void rotateEntitiesLeft(List<Entity> entities) {
		
		rotateEntities(270.0, entities);
		
		for(Entity entity : entities)
			entity.onRotateLeft();
	}
	
	/**
	 * 90 degrees about the centre, then each entity's onRotateRight hook.
	 */
	public static final void rotateEntitiesRight(List<Entity> entities) {
		
		rotateEntities(90.0, entities);
		
		for(Entity entity : entities)
			entity.onRotateRight();
	}
	
	/**
	 * Rotates positions by 15 degrees and adds 15 to each stored rotation, reading the first
	 * entity's rotation as reference; the list must not be empty.
	 */
	public static final void rotateEntitiesRight15(List<Entity> entities) {
	
		Entity entity0 = entities.get(0);
		int initialRotation = (int)entity0.getRotation();
		
		int degrees = 15;
		// When (rotation - 90 + 15) % 180 is 0, a full rotateEntitiesRight runs and the step
		// becomes -75, so positions still turn 90 - 75 = 15. Example: rotation 75 gives 75 - 90 +
		// 15 = 0, so this branch runs.
		if( (initialRotation - 90 + degrees) % 180 == 0) {
			degrees -= 90;
			rotateEntitiesRight(entities);
		}
		// rotateEntities maps a negative step to its positive equivalent, e.g. -75 to 285.
		rotateEntities(degrees, entities);
		for(Entity entity : entities) {
			// The stored rotation is changed directly by the step, after any onRotateRight hook.
			entity.setRotation(entity.getRotation()+degrees);
			entity.onAttributesChanged();
		}
	}
	
	/**
	 * Mirror of rotateEntitiesRight15 with -15 degrees.
	 */
	public static final void rotateEntitiesLeft15(List<Entity> entities) {
	
		Entity entity0 = entities.get(0);
		int initialRotation = (int)entity0.getRotation();
		
		int degrees = -15;
		// Example: rotation 105 gives 105 - 90 - 15 = 0, so a full rotateEntitiesLeft runs and the
		// step becomes 75, a net turn of 270 + 75 = 345, the same as -15.
		if( (initialRotation - 90 + degrees) % 180 == 0) {
			degrees += 90;
			rotateEntitiesLeft(entities);
		}
		rotateEntities(degrees, entities);
		for(Entity entity : entities) {
			entity.setRotation(entity.getRotation()+degrees);
			entity.onAttributesChanged();
		}
	}
	
	/**
	 * Builds one AffineTransform that rotates about the centre and applies it to all positions.
	 */
	private static final void rotateEntities(double degree, List<Entity> entities) {
		
		List<AffineTransform> transformations = new LinkedList<AffineTransform>();
		
		AffineTransform at = new AffineTransform();
		
		// The centre is taken before rotating; rotating about it leaves it in place.
		Point2D center = getCenter(entities);
		
		// Negative angles are mapped into 0..360, e.g. -15 becomes 345.
		if(degree < 0.0)
			degree = 360.0 + degree;
		
		// Degrees are converted to radians for the rotation about (centerX, centerY).
		at.rotate(degree * Math.PI / 180, center.getX(), center.getY());
		transformations.add(at);
		
		transformEntities(entities, transformations);
	}
	
	/**
	 * Applies the transforms to each entity's (posx, posy) in list order; posz is untouched.
	 * Example: the flip list [translate(-c), scale, translate(c)] moves to the origin first.
	 */
	public static final void transformEntities(List<Entity> entities, List<AffineTransform> transformations) {
		
		for(Entity entity : entities) {
		
			Point2D p2d = new Point2D.Double(entity.getPosx(), entity.getPosy());
			
			// transform(p, null) returns a new point each step, which feeds the next transform.
			for(AffineTransform at : transformations)
				p2d = at.transform(p2d, null);
		
			entity.setPosx(p2d.getX());
			entity.setPosy(p2d.getY());

			// Called once per entity after both coordinates are set.
			entity.onAttributesChanged();
		}
	}
	
	/**
	 * Removing and re-appending moves each entity to the end of the core list; entities are
	 * handled in the given order, so the last given one ends up last.
	 */
	public static final void bringToFront(Core core, List<Entity> entities) {
			
		for(Entity entity : entities) {
			core.getEntities().remove(entity);
			core.getEntities().add(entity);
		}
	}
	
	/**
	 * Each entity is inserted at index 0, so the last given one ends up first.
	 */
	public static final void sendToBack(Core core, List<Entity> entities) {
			
		for(Entity entity : entities) {
			core.getEntities().remove(entity);
			core.getEntities().add(0, entity);
		}
	}
	
	/**
	 * Moves each selected entity one slot toward the end of the list. Entities nearest the end
	 * move first, so adjacent selected entities don't swap with each other. Example: [A, B, C]
	 * with A and B selected: B swaps with C to give [A, C, B], then A swaps with C to give [C, A,
	 * B].
	 */
	public static final void bringForward(Core core, List<Entity> entities) {
		
		List<Entity> list = new ArrayList<Entity>();  
		// Walks the core list from the end, so the selected entities are collected back to front.
		for(int i=core.getEntities().size() - 1; i>=0; --i) {
			
			Entity entity = core.getEntities().get(i);			
			if(entities.contains(entity))
				list.add(entity);
		}
		
		for(Entity entity : list) {			
			
			int i = core.getEntities().indexOf(entity);			
			// The entity already at the end stays.
			if(i < core.getEntities().size() - 1)
				Collections.swap(core.getEntities(), i, i + 1);
		}
	}	
	
	/**
	 * Mirror of bringForward: entities nearest the front move first, one slot toward index 0.
	 */
	public static final void sendBackward(Core core, List<Entity> entities) {
		
		List<Entity> list = new ArrayList<Entity>();  
		for(int i=0; i<core.getEntities().size(); ++i) {
			
			Entity entity = core.getEntities().get(i);			
			if(entities.contains(entity))
				list.add(entity);
		}
			
		for(Entity entity : list) {
			
			int i = core.getEntities().indexOf(entity);			
			// The entity at index 0 stays.
			if(i > 0)
				Collections.swap(core.getEntities(), i, i - 1);
		}			
	}
	
	/**
	 * The first entity is the template; any entity whose x lies closer to it than the template's
	 * sizex snaps to the template's x. Example: template x 10, size 4: x 12.5 snaps to 10, x 15
	 * stays.
	 */
	public static final void alignEntitiesX(List<Entity> entities) {
		
		if(entities.size() > 0) {
		
			Entity template = entities.get(0);
			
			for(Entity entity : entities) {
				
				double delta = Math.abs(template.getPosx() - entity.getPosx());
				
				// Strict comparison: a difference exactly equal to sizex does not snap.
				if(delta < template.getSizex()) {
					
					entity.setPosx(template.getPosx());
					entity.onAttributesChanged();
				}
			}
		}
	}
	
	/**
	 * Same as alignEntitiesX on the y axis, using the template's sizey.
	 */
	public static final void alignEntitiesY(List<Entity> entities) {
		
		if(entities.size() > 0) {
		
			Entity template = entities.get(0);
			
			for(Entity entity : entities) {
				
				double delta = Math.abs(template.getPosy() - entity.getPosy());
				
				if(delta < template.getSizey()) {
					
					entity.setPosy(template.getPosy());
					entity.onAttributesChanged();
				}
			}
		}
	}
	
	/**
	 * Walks the link graph, limited to the given entities and ignoring link direction, from the
	 * first entity. Each newly reached neighbour is moved to touch the entity it was reached from.
	 * When a component is exhausted, the walk restarts at the first unvisited entity, so every
	 * component is packed.
	 */
	public static final void pack(List<Entity> entities) {

		if(entities.size() > 0) {
			
			List<Entity> tovisit = new LinkedList<Entity>();
			Set<Entity> visited = new HashSet<Entity>();
			
			// The first entity is the anchor and never moves.
			tovisit.add(entities.get(0));
		
			while(!tovisit.isEmpty()) {
			
				Entity next = tovisit.remove(0);
				visited.add(next);
			
				for(Entity o : next.getOutputs()) {
					
					// Only neighbours inside the list and not yet visited are moved.
					if(entities.contains(o) && !visited.contains(o)) {
						
						tovisit.add(o);
						// The neighbour is placed against next; later neighbours are placed
						// against already-moved entities.
						pack(next, o);
						o.onAttributesChanged();
					}
				}
				
				for(Entity i : next.getInputs()) {
					
					if(entities.contains(i) && !visited.contains(i)) {
						
						tovisit.add(i);
						pack(next, i);
						i.onAttributesChanged();
					}
				}
				
				// Restarting keeps entities of unlinked components from being left out.
				if(tovisit.isEmpty()) {
					
					for(Entity e : entities) {
						
						if(!visited.contains(e)) {
					
							tovisit.add(e);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Moves entity so its box touches the template's box. The axis on which the entity is
	 * relatively farther off becomes the touching axis; the other axis is aligned with the
	 * template.
	 */
	public static final void pack(Entity template, Entity entity) {
		
        double deltax = Math.abs(template.getPosx() - entity.getPosx());
        double deltay = Math.abs(template.getPosy() - entity.getPosy());
        
        // Half-extent sums: the centre distance at which the two boxes just touch on that axis.
        double thresholdx = (template.getGlobalMaxx() - template.getGlobalMinx()) / 2.0
        					+ (entity.getGlobalMaxx() - entity.getGlobalMinx()) / 2.0;
        					
        double thresholdy = (template.getGlobalMaxy() - template.getGlobalMiny()) / 2.0
							+ (entity.getGlobalMaxy() - entity.getGlobalMiny()) / 2.0;
				
        // Positive when the boxes overlap (the entity is pushed away), negative when there is a
        // gap (it is pulled in).
        double transx = thresholdx - deltax;
        double transy = thresholdy - deltay;
                
        // Example: both boxes 2x2 give thresholds 2 and 2; an entity at offset (0.3, 3) has ratios
        // 0.15 < 1.5, so x is aligned, transy = 2 - 3 = -1, and since it is above, y becomes 3 - 1
        // = 2, touching.
        if(deltax / thresholdx < deltay / thresholdy) {
        	
        	entity.setPosx(template.getPosx());
        	
        	// The direction keeps the entity on its current side of the template.
        	if(entity.getPosy() < template.getPosy())
        		entity.setPosy(entity.getPosy() - transy);
        	else
        		entity.setPosy(entity.getPosy() + transy);
        	
        } else {
        	
        	entity.setPosy(template.getPosy());
        	
        	if(entity.getPosx() < template.getPosx())
        		entity.setPosx(entity.getPosx() - transx);
        	else
        		entity.setPosx(entity.getPosx() + transx);
        }
	}
	
	/**
	 * Instead of moving the entity, resizes it along the chosen axis so it touches the template
	 * while its far edge stays fixed.
	 */
	public static final void adjustSizeToFit(Entity template, Entity entity) {
		
        double deltax = Math.abs(template.getPosx() - entity.getPosx());
        double deltay = Math.abs(template.getPosy() - entity.getPosy());
        
        double thresholdx = (template.getGlobalMaxx() - template.getGlobalMinx()) / 2.0
        					+ (entity.getGlobalMaxx() - entity.getGlobalMinx()) / 2.0;
        					
        double thresholdy = (template.getGlobalMaxy() - template.getGlobalMiny()) / 2.0
							+ (entity.getGlobalMaxy() - entity.getGlobalMiny()) / 2.0;
				
        double transx = thresholdx - deltax;
        double transy = thresholdy - deltay;
                
        // Same axis choice as pack.
        if(deltax / thresholdx < deltay / thresholdy) {

            // Shrinks by the overlap, or grows by the gap when trans is negative.
            entity.setSizey(entity.getSizey() - transy);
            
        	// Shifting the centre by half the change keeps the far edge in place. Example: overlap
        	// 1, size 4 becomes 3, centre +0.5 away from the template, far edge unchanged.
        	if(entity.getPosy() > template.getPosy())
        		entity.setPosy(entity.getPosy() + transy / 2.0);
        	else
        		entity.setPosy(entity.getPosy() - transy / 2.0);
        	
        } else {
        	
            // Same resize on the x axis.
            entity.setSizex(entity.getSizex() - transx);

            if(entity.getPosx() > template.getPosx())
        		entity.setPosx(entity.getPosx() + transx / 2.0);
        	else
        		entity.setPosx(entity.getPosx() - transx / 2.0);
        }
	}
	
	/**
	 * Returns the x correction that snaps the dockable, moved by (dx, dy), edge to edge with the
	 * first other entity that overlaps it in y; 0 if none is within tolerance. The first match in
	 * core order wins, not the nearest.
	 */
	public static final double dockOffsetx(Core core, Entity dockable, double dx, double dy, double tolerance) {
	    
		// A non-positive tolerance turns docking off.
		if(tolerance <= 0.0)
			return 0.0;
	    // Bounds of the dockable at its proposed position.
	    double minx = dockable.getGlobalMinx() + dx;
	    double maxx = dockable.getGlobalMaxx() + dx;
	    double miny = dockable.getGlobalMiny() + dy;
	    double maxy = dockable.getGlobalMaxy() + dy;

	    for(Entity entity : core.getEntities()) {

	        if(entity == dockable)
	            continue;

	        // Together the four cases are true exactly when the closed y intervals of the two
	        // boxes overlap, touching included.
	        boolean case1 = (entity.getGlobalMiny() <= miny) && (maxy <= entity.getGlobalMaxy());
	        boolean case2 = (miny <= entity.getGlobalMaxy()) && (entity.getGlobalMaxy() <= maxy);
	        boolean case3 = (entity.getGlobalMiny() <= miny) && (miny <= entity.getGlobalMaxy());
	        boolean case4 = (entity.getGlobalMiny() <= maxy) && (maxy <= entity.getGlobalMaxy());
	        if(!(case1 || case2 || case3 || case4))
				continue;

	        // dist1 brings the dockable's right edge onto the other's left edge; dist2 brings its
	        // left edge onto the other's right edge.
	        double dist1 = entity.getGlobalMinx() - maxx;
	        double dist2 = entity.getGlobalMaxx() - minx;

	        // Example: moved maxx 9.8, other minx 10, tolerance 0.5 returns 0.2.
	        if(Math.abs(dist1) < tolerance)
	            return dist1;
			
	        if(Math.abs(dist2) < tolerance)
	            return dist2;
	    }

	    return 0.0;
	}

	/**
	 * Same as dockOffsetx with the axes swapped: entities must overlap in x, and the correction is
	 * in y.
	 */
	public static final double dockOffsety(Core core, Entity dockable, double dx, double dy, double tolerance) {
	    
		if(tolerance <= 0.0)
			return 0.0;
	    double minx = dockable.getGlobalMinx() + dx;
	    double maxx = dockable.getGlobalMaxx() + dx;
	    double miny = dockable.getGlobalMiny() + dy;
	    double maxy = dockable.getGlobalMaxy() + dy;

	    for(Entity entity : core.getEntities()) {

	        if(entity == dockable)
	            continue;

	        // Overlap test of the x intervals, as in dockOffsetx for y.
	        boolean case1 = (entity.getGlobalMinx() <= minx) && (maxx <= entity.getGlobalMaxx());
	        boolean case2 = (minx <= entity.getGlobalMaxx()) && (entity.getGlobalMaxx() <= maxx);
	        boolean case3 = (entity.getGlobalMinx() <= minx) && (minx <= entity.getGlobalMaxx());
	        boolean case4 = (entity.getGlobalMinx() <= maxx) && (maxx <= entity.getGlobalMaxx());
	        if(!(case1 || case2 || case3 || case4))
				continue;

	        double dist1 = entity.getGlobalMiny() - maxy;
	        double dist2 = entity.getGlobalMaxy() - miny;

	        if(Math.abs(dist1) < tolerance)
	            return dist1;
			
	        if(Math.abs(dist2) < tolerance)
	            return dist2;
	    }

	    return 0.0;
	}
	
	/**
	 * Copies all three dimensions from the template, then refreshes each entity.
	 */
	public static void transferSize(Entity template, List<Entity> entities) {
		
		for(Entity entity : entities) {
			
			entity.setSizex(template.getSizex());
			entity.setSizey(template.getSizey());
			entity.setSizez(template.getSizez());
			
			entity.onAttributesChanged();
		}
	}
	
	/**
	 * Copies every template property by its text value through changeProperty, so value checks,
	 * vetoes and callbacks apply per property. Errors that changeProperty returns are ignored.
	 */
	public static void transferProperties(Entity template, List<Entity> entities) {
		
		for(Entity entity : entities) {
			
			for(Property p1 : template.getProperties()) {
				
				String key = p1.getKey();
				String value = p1.getValue().toString();
				
				// Identity, layer and position are excluded so the targets keep their own id and
				// place.
				if(key.equals("id") || key.equals("layer") || key.equals("posx") || key.equals("posy") || key.equals("posz"))
					continue;
				
				changeProperty(entity, key, value);
			}
			
			entity.onAttributesChanged();
		}
	}
	
	/**
	 * A negative layer leaves every entity unchanged.
	 */
	public static final void changeLayer(List<Entity> entities, int layer){
		
		// Each entity is refreshed and reset after its layer changes.
		if(layer >= 0) {
			
			for(Entity entity : entities) {
				
					entity.setLayer(layer);
					entity.onAttributesChanged();
					entity.onReset();
			}
		}
	}
	
	/**
	 * Appends one report line per entity: "property updated" on success, otherwise the reason
	 * returned by changeProperty.
	 */
	public static final void changeProperty(List<Entity> entities, String key, String value, StringBuilder builder) {
		
		for(Entity entity : entities) {
			
			String result = changeProperty(entity, key, value);
			if(result == null) {
				
				builder.append(entity + ": property updated\n");
				
			} else {
				
				builder.append(entity + ": " + result + "...\n");
			}
		}
	}
	
	/**
	 * Returns null on success, otherwise a reason. Order: the property must exist, the value must
	 * pass its check, the entity may veto through onCheckChangeProperty, and only then is the
	 * value parsed.
	 */
	public static final String changeProperty(Entity entity, String key, String value) {
		
		Property p = entity.getProperty(key);
		
		// The message texts are the ones the list overload writes into its report.
		if(p == null)
			return "property not found";
		
		if(!p.check(value))
			return "value not allowed";

		// A non-null message from the entity aborts before any value changes.
		String msg = entity.onCheckChangeProperty(key, value, p);
		if(msg != null)
			return msg;
		
		p.parse(value);

		// The old id is captured before onPropertiesChanged so checkEntityIdChanged can react when
		// the edited property was the id.
		String oldId = entity.getId();
		entity.onPropertiesChanged();
		entity.checkEntityIdChanged(oldId);
		entity.onReset();
		
		return null;
	}
	
	/**
	 * Finds the old instance's slot in the core list and replaces it there.
	 */
	public static final void replaceEntity(Core core, Entity oldInstnace, Entity newInstance, boolean inPlace) {
		
		int index = core.getEntities().indexOf(oldInstnace);
		
		// With inPlace, the new instance first takes over the old one's position, size and list
		// slot.
		if(inPlace)
			takeoverPlacingAndGeometry(core, index, newInstance);
		replaceEntity(core, index, newInstance);

	}
	
	/**
	 * Copies position and size from the entity at index and puts the new instance into that slot.
	 */
	private static void takeoverPlacingAndGeometry(Core core, int index, Entity newInstance) {
		Entity entity = core.getEntities().get(index);
		// copy position coordinates from old entity to new entity
		newInstance.setPos(entity.getPosx(), entity.getPosy(), entity.getPosz());
		// copy size from old entity to new entity
		newInstance.setSize(entity.getSizex(), entity.getSizey(), entity.getSizez());
		core.getEntities().set(index, newInstance);
	}
	
	/**
	 * Rewires links from the entity at index to the new instance, then puts it into that slot.
	 * Each neighbour keeps its port numbering: the slot that held the old entity now holds the new
	 * one. Example: input X with outputs [A, old, B] ends with [A, new, B].
	 */
	public static final void replaceEntity(Core core, int index, Entity newInstance) {
		
		Entity entity = core.getEntities().get(index);
		
		// Cleared first so the rebuilt lists contain only the old entity's neighbours, in the old
		// order.
		newInstance.getInputs().clear();
		newInstance.getOutputs().clear();
		
		// Rich links are cloned, not moved, and attached to both the neighbour and the new
		// instance.
		for(Entity input : entity.getInputs()) {
			
			MfsRichLink link = entity.getRichLink(input);
			
			// The port is the neighbour's index for the old entity; set keeps the neighbour's list
			// length and order.
			int port = input.getOutputPort(entity);
			
			input.getOutputs().set(port, newInstance);
			newInstance.getInputs().add(input);
			
			if(link != null) {
				
				MfsRichLink cloneLink = link.clone();
				
				input.addRichLink(cloneLink);
				newInstance.addRichLink(cloneLink);
			}
		}
		
		// Same rewiring for outputs, using each output's input port for the old entity.
		for(Entity output : entity.getOutputs()) {
			
			MfsRichLink link = entity.getRichLink(output);
			
			int port = output.getInputPort(entity);
			
			output.getInputs().set(port, newInstance);
			newInstance.getOutputs().add(output);
			
			if(link != null) {
				
				MfsRichLink cloneLink = link.clone();
				
				output.addRichLink(cloneLink);
				newInstance.addRichLink(cloneLink);
			}
		}
		
		// The new instance takes the old list position last, after all links are rewired.
		core.getEntities().set(index, newInstance);
	}
	
	/**
	 * Collects the instances that were switched or kept; failures return null and are left out.
	 */
	public static final List<Entity> switchImplementation(Core core, List<Entity> entities, Class<? extends Entity> clazz, StringBuilder builder) {
		
		List<Entity> result = new ArrayList<Entity>();

		for(Entity entity : entities) {
			
			Entity newInstance = switchImplementation(core, entity, clazz, builder);
			
			if(newInstance != null)
				result.add(newInstance);
		}
			
		return result;
	}
	
	/**
	 * Replaces entity by a new instance of clazz, created reflectively through the no-argument
	 * constructor, carrying over matching property values, description, tags, groups and links.
	 * Any exception is reported to builder and the log, and null is returned.
	 */
	public static final Entity switchImplementation(Core core, Entity entity, Class<? extends Entity> clazz, StringBuilder builder) {
		
		try {
			
			// Already the target class: nothing changes and the same entity is returned.
			if(clazz.equals(entity.getClass())) {
				builder.append(entity + ": implementation kept as " + entity.getClass().getSimpleName() + ".\n");
				// do nothing if already switched
				return entity;
			}

			// clazz must have an accessible no-argument constructor, otherwise the catch below
			// reports the failure.
			Entity newInstance = clazz.getDeclaredConstructor().newInstance();
			newInstance.setCore(core);
			newInstance.onAttributesChanged();
			
			// Copies values by key from the old entity into the new instance's properties, as
			// text.
			for(Property p1 : newInstance.getProperties()) {
											
				Property p2 = entity.getProperty(p1.getKey());
					
				if(p2 != null) {
					
					// Only properties of the same class are copied. The NoSuchEntity case also
					// takes its string properties, so an entity whose class could not be resolved
					// can pass its stored text values on.
					boolean copyValue = p1.getClass().equals(p2.getClass());
					//workaround for unknown class
					copyValue = copyValue || (entity instanceof NoSuchEntity && p2 instanceof StringProperty);						

					if(copyValue) {
						
						String value = p2.toString();
					
						// The new property's check rejects values it cannot accept, leaving its
						// default.
						if(p1.check(value))
							p1.parse(value);
					}
				}
			}
			
			// Non-property state: description, tag map and group names.
			newInstance.setDescription(entity.getDescription());
			newInstance.setTags(entity.getTags());
			newInstance.getGroups().addAll(entity.getGroups());
			
			// inPlace is false: the new instance's own geometry stays as set through properties.
			replaceEntity(core, entity, newInstance, false);

			// Callbacks run after the instance is in the core and linked.
			newInstance.onPropertiesChanged();
			newInstance.onAttributesChanged();
			newInstance.onReset();
			
			builder.append(entity + ": implementation switched to " + newInstance.getClass().getSimpleName() + ".\n");
			
			return newInstance;
								
		} catch(Exception ex) {
			
			// The builder gets a short message; the log gets the full exception.
			builder.append(entity + ": unable to switch implementation: " + ex + " (see log file for details).\n");
			core.logError(core, "unable to switch implentation: " + ex.toString(), ex);
		}
		
		return null;
	}
	
	/*
	 * Linking
	 */
	
	public static final void createEntityLinks(Entity... entities) {
		
		// Varargs convenience for the list version.
		createEntityLinks(Arrays.asList(entities));
	}
	
	/**
	 * Links each entity to its predecessor in the list: element i gets element i-1 as output.
	 * Example: [A, B, C] gives C to B and B to A. Lists of 0 or 1 entities do nothing.
	 */
	public static final void createEntityLinks(List<Entity> entities) {
	
		for(int i=entities.size()-1; i>0; --i) {
			
			Entity prev = entities.get(i);
			Entity next = entities.get(i-1);
			
		    prev.addOutput(next);
		}
	}
	
	/**
	 * Makes e2 an output of e1 and places it left of e1 so the two boxes touch, at e1's y and z.
	 * Example: sizes 4 and 2 give offset 3; e1 at x 10 puts e2 at x 7.
	 */
	public static final void dockEntityLeft(Entity e1, Entity e2) {
	
		e1.addOutput(e2);
		
		// Half of each width: the centre distance at which the two boxes meet.
		final double offset = e1.getSizex() / 2 + e2.getSizex() / 2;
		
		e2.setPos(e1.getPosx() - offset, e1.getPosy(), e1.getPosz());
	}
	
	/**
	 * As dockEntityLeft, but e2 goes to the right of e1.
	 */
	public static final void dockEntityRight(Entity e1, Entity e2) {
		
		e1.addOutput(e2);
		
		final double offset = e1.getSizex() / 2 + e2.getSizex() / 2;
		
		e2.setPos(e1.getPosx() + offset, e1.getPosy(), e1.getPosz());
	}

	/**
	 * As dockEntityRight on the y axis: e2 is placed at larger y, offset by half of each height.
	 */
	public static final void dockEntityUp(Entity e1, Entity e2) {
		
		e1.addOutput(e2);
		
		final double offset = e1.getSizey() / 2 + e2.getSizey() / 2;
		
		e2.setPos(e1.getPosx(), e1.getPosy() + offset, e1.getPosz());
	}

	
	/**
	 * As dockEntityUp, but e2 is placed at smaller y.
	 */
	public static final void dockEntityDown(Entity e1, Entity e2) {
		
		e1.addOutput(e2);
		
		final double offset = e1.getSizey() / 2 + e2.getSizey() / 2;
		
		e2.setPos(e1.getPosx(), e1.getPosy() - offset, e1.getPosz());
	}

	/**
	 * Removes the predecessor links that createEntityLinks adds for the same list.
	 */
	public static final void removeEntityLinks(List<Entity> entities) {
		
		for(int i=entities.size()-1; i>0; --i) {
		
			Entity prev = entities.get(i);
			Entity next = entities.get(i-1);
			
			prev.delOutput(next);
		}
	}
	
	/**
	 * Removes the links between each entity and its neighbours in both directions. With
	 * removePeriphery false, only links between members of the list are removed.
	 */
	public static final void removeAllEntityLinks(List<Entity> entities, boolean removePeriphery) {
		
		for(Entity entity : entities) {
			
			// Neighbours are copied into a separate set first, because deleting links while
			// iterating the entity's own lists would disturb that iteration; the TreeSet depends
			// on Entity's natural ordering.
			Set<Entity> toUnlink = new TreeSet<Entity>();
			
			for(Entity o : entity.getOutputs())
				toUnlink.add(o);
			
			for(Entity i : entity.getInputs())
				toUnlink.add(i);
			
			for(Entity t : toUnlink) {
				
				// Keeps links to outside entities when periphery removal is off.
				if(!removePeriphery && !entities.contains(t))
					continue;
				
				// Both directions are removed because the neighbour may sit on either side.
				entity.delOutput(t);
				entity.delInput(t);
			}
		}
	}
	
	/**
	 * Walks outward from the first entity and links it to every list entity close enough along one
	 * axis, then continues from those. Only entities reachable through such closeness are linked;
	 * there is no restart for others.
	 */
	public static final void autoLink(List<Entity> entities) {
		
		if(entities.size() > 0) {
			
			List<Entity> tovisit = new LinkedList<Entity>();
			Set<Entity> visited = new HashSet<Entity>();
			
			// The first entity is the seed; new links always point from the visited entity to the
			// nearby one.
			tovisit.add(entities.get(0));
		
			while(!tovisit.isEmpty()) {
			
				Entity next = tovisit.remove(0);
				visited.add(next);
			
				for(Entity o : entities) {
					
					// Entities already linked to next, as isLinkedTo reports, are skipped so links
					// are not doubled.
					if(o == null || o.isLinkedTo(next))
							continue;
					
					double deltax = Math.abs(next.getPosx() - o.getPosx());
					double deltay = Math.abs(next.getPosy() - o.getPosy());
			        
			        double thresholdx = (next.getGlobalMaxx() - next.getGlobalMinx()) / 2.0
			        					+ (o.getGlobalMaxx() - o.getGlobalMinx()) / 2.0;

			        double thresholdy = (next.getGlobalMaxy() - next.getGlobalMiny()) / 2.0
							+ (o.getGlobalMaxy() - o.getGlobalMiny()) / 2.0;
							
			        // Close means within 1.5 touching distances along one axis and under half a
			        // touching distance across it. Example: two 2x2 boxes are close in x when dx <
			        // 3 and dy < 1.
			        boolean closex = deltax < thresholdx * 1.5 && deltay < thresholdy * 0.5;
			        boolean closey = deltay < thresholdy * 1.5 && deltax < thresholdx * 0.5;
			        
					if(closex || closey) {
					
						// The neighbour becomes an output of next.
						next.addOutput(o);
						
						// Queued only once visited entities are excluded; link creation still
						// happens for visited ones not yet linked.
						if(!visited.contains(o))
							tovisit.add(o);
					}
				}
			}
		}
	}
	
	/**
	 * Chains the chosen entities together with everything lying between consecutive ones on the
	 * first entity's layer, keeping only smart-linkable entities. Needs at least two entities.
	 */
	public static final void smartLink(Core core, List<Entity> entities) {
		
		if(entities.size() > 1) {
			
			// getBetween returns the chosen entities interleaved with the ones found between them,
			// in order along each span.
			List<Entity> between = getBetween(core, entities, entities.get(0).getLayer());
			
			List<Entity> toLink = new ArrayList<Entity>();
			
			// Entities that refuse smart linking drop out, and their neighbours in the chain link
			// past them.
			for(Entity entity : between)
				if(entity.isSmartLinkable())
					toLink.add(entity);
	
			// createEntityLinks links each entity to its predecessor in this list.
			if(toLink.size() > 1)
				createEntityLinks(toLink);
		}
	}
	
	/**
	 * Uses the same selection as smartLink but removes the links among those entities, leaving
	 * links to the outside.
	 */
	public static final void smartUnLink(Core core, List<Entity> entities) {
		
		if(entities.size() > 1) {
		
			List<Entity> between = getBetween(core, entities, entities.get(0).getLayer());
			
			List<Entity> toUnLink = new ArrayList<Entity>();
			
			for(Entity entity : between)
				if(entity.isSmartLinkable())
					toUnLink.add(entity);
			
			// removePeriphery false: only links inside the selection are removed.
			if(toUnLink.size() > 1)
				removeAllEntityLinks(toUnLink, false);
		}
	}
	
	/**
	 * Returns neighbours outside the list, limited to inputs and/or outputs by the flags.
	 */
	public static final Set<Entity> getPeriphery(List<Entity> entities, boolean inputs, boolean outputs) {
	
		Set<Entity> set = new TreeSet<Entity>();
		
		// A TreeSet of the members for fast exclusion; it relies on Entity's natural ordering.
		set.addAll(entities);	
		
		Set<Entity> result = new TreeSet<Entity>();
		
		for(Entity entity : entities) {
			
			if(outputs)
				for(Entity o : entity.getOutputs())
					if(!set.contains(o))
						result.add(o);
			
			if(inputs)
				for(Entity i : entity.getInputs())
					if(!set.contains(i))
						result.add(i);
		}
		
		return result;
	}
	
	/**
	 * Walks the graph from start, ignoring link direction and staying inside the given entities.
	 * Returns the members that were not reached, so an empty result means all are connected to
	 * start.
	 */
	public static final Set<Entity> isConnectedComponent(Entity start, Collection<? extends Entity> entities) {
		
		Set<Entity> visited = new HashSet<Entity>();
		// open starts as all members and loses each entity as it is reached.
		Set<Entity> open = new HashSet<Entity>(entities);
		
		Queue<Entity> tovisit = new LinkedList<Entity>();
			
		// An empty collection returns an empty set without walking.
		if(!entities.isEmpty())
			tovisit.add(start);
		
		while(!tovisit.isEmpty()) {
			
			Entity current = tovisit.poll();
			
			visited.add(current);
			// start is removed even when it is not a member; its neighbours are followed only if
			// they are members.
			open.remove(current);
				
			for(Entity n : current.getOutputs()) {
				
				if(open.contains(n)) {
					tovisit.add(n);
					visited.add(n);
				}
			}
			
			for(Entity n : current.getInputs()) {
				
				if(open.contains(n)) {
					tovisit.add(n);
					visited.add(n);
				}
			}
		}
		
		// Example: members {A, B, C} with A to B linked and C isolated, start A, returns {C}.
		return open;
	}
		
	/**
	 * Searches the whole graph from entity, ignoring link direction; true as soon as other is
	 * reached, including when both are the same entity.
	 */
	public static final boolean isConnected(Entity entity, Entity other) {
		
		Set<Entity> visited = new HashSet<Entity>();
		Queue<Entity> tovisit = new LinkedList<Entity>();
			
		tovisit.add(entity);
		
		while(!tovisit.isEmpty()) {
			
			Entity current = tovisit.poll();
			visited.add(current);
			
			// Compared by identity.
			if(current == other)
				return true;
				
			for(Entity n : current.getOutputs()) {
				
				if(!visited.contains(n)) {
					tovisit.add(n);
					visited.add(n);
				}
			}
			
			for(Entity n : current.getInputs()) {
				
				if(!visited.contains(n)) {
					tovisit.add(n);
					visited.add(n);
				}
			}
		}
		
		return false;
	}
	
	/*
	 * OPCUA Connector
	 */
	//get connector
	public static final ConnectorOPCUA getConnectorOPCUA(Core core) {
		
		// Returns the first connector in getEntitiesByClass order, or null.
		for(ConnectorOPCUA connector : core.getEntitiesByClass(ConnectorOPCUA.class)) {
			
			return connector;
		}
		
		return null;
	}
	
	/**
	 * @return the first VMax connector or null
	 */
	public static final ConnectorVmax2 getConnectorVMax(Core core) {
		
		for(ConnectorVmax2 connector : core.getEntitiesByClass(ConnectorVmax2.class)) 
			return connector;
		
		return null;
	}


	
	
	/*
	 * NGKP Connector
	 */
	
	@Deprecated
	public static final ConnectorNGKP getConnectorNGKP(Core core, int partnerId) {
		
		// First connector that already has a connection for partnerId, skipping ConnectorCuby and
		// TelegramResponder instances.
		for(ConnectorNGKP connector : core.getEntitiesByClass(ConnectorNGKP.class)) {
			
			// Subtypes excluded by instanceof, so they are never returned here.
			if(connector instanceof ConnectorCuby)
				continue;
			
			if(connector instanceof TelegramResponder)
				continue;
			
			if(connector.getConnectionBySenderId(partnerId) != null)
				return connector;
		}
		
		return null;
	}
	
	/**
	 * Picks the connector for a partner with a given sender id:
	 * 1. a connector that already has a connection for this sender id,
	 * 2. otherwise an auto-configured connector whose mfsServiceName matches the partner's,
	 * 3. otherwise the first auto-configured connector without mfsServiceName.
	 * If the chosen connector is auto-configured and the partner has a sender id, the partner's connections
	 * replace the connector's connections of the same name.
	 */
	public static final ConnectorNGKP getConnectorNGKP(Core core, int partnerId, IConnectorNGKPPartner partner) {

		List<ConnectorNGKP> connectors = new ArrayList<>();

		// Same exclusion of Cuby and TelegramResponder connectors as the deprecated overload;
		// order follows getEntitiesByClass.
		core.getEntitiesByClass(ConnectorNGKP.class).forEach(c -> {
				if (!(c instanceof ConnectorCuby) && !(c instanceof TelegramResponder)) {
					connectors.add(c);
				}
		});

		ConnectorNGKP connector = null;
		for(ConnectorNGKP c : connectors) {
			// Step 1 wins regardless of auto-configuration.
			if (c.getConnectionBySenderId(partnerId) != null) {
				connector = c;
				break;
			}
		}
		// The service-name match runs only when the partner is given and has a non-empty name.
		if (connector == null && partner != null && !StringUtils.isEmpty(partner.getMfsServiceName())) {
			for(ConnectorNGKP c : connectors) {
				if (c.isAutoConfigure() && partner.getMfsServiceName().equals(c.getMfsServiceName()) ) {
					connector = c;
					break;
				}
			}
		}
		// Last fallback: the first auto-configured connector with no service name.
		if (connector == null) {
			for(ConnectorNGKP c : connectors) {
				if (c.isAutoConfigure() && StringUtils.isEmpty(c.getMfsServiceName())) {
					connector = c;
					break;
				}
			}
		}

		// Only auto-configured connectors are changed, and only for a partner with a positive
		// sender id; partnerId itself plays no part in this step.
		if (connector != null && partner != null && connector.isAutoConfigure() && partner.getSenderId() > 0) {

			for (ConnectorNGKPConnection connection : partner.getNGKPConnections()) {
				// Removal through the iterator avoids ConcurrentModificationException; every
				// connector connection with the same name as the partner's goes.
				Iterator<ConnectorNGKPConnection> it = connector.getConnections().iterator();
				while (it.hasNext()) {
					if (it.next().getName().equals(connection.getName())) {
						it.remove();
					}
				}

				// The partner's connection objects are updated with sender, receiver, type and
				// partner and then added, so the connector holds those same objects.
				connection.setSenderId(partner.getSenderId());
				connection.setReceiverId(partner.getReceiverId());
				connection.setType(partner.getNGKPConnectionType());
				connection.setPartner((Entity)partner);
				connector.getConnections().add(connection);
			}
		}
		return connector;
	}

	/**
	 * Picks the Cuby connector for an aisle controller: first one that already has a connection
	 * for the controller's sender id and port, else a fallback. For an auto-configured pick and a
	 * positive sender id, it replaces the controller's connections and refreshes the connector.
	 */
	public static final ConnectorCuby getConnectorCuby(Core core, CubyAisleController aisleController) {
		
		ConnectorCuby connector = null;
		
		// With no aisle controller, the lookup by sender is skipped.
		if(aisleController != null) {
			for(ConnectorCuby c : core.getEntitiesByClass(ConnectorCuby.class)) {
				if (c.getConnectionBySenderIdAndPort(aisleController.getSenderId(), aisleController.getSenderPort()) != null) {
					connector = c;
					break;		
				}		
			}
		}
		
		// Fallback without break: the last qualifying connector in list order is kept.
		if(connector == null) {
			for(ConnectorCuby c : core.getEntitiesByClass(ConnectorCuby.class)) {
				// With a controller only auto-configured connectors qualify; without one, any Cuby
				// connector does.
				if (aisleController != null && !c.isAutoConfigure()) {
					continue;
				}
				connector = c;
			}
		}
		
		if (connector != null && aisleController != null && connector.isAutoConfigure() && aisleController.getSenderId() > 0) {
			
			Iterator<ConnectorNGKPConnection> it = connector.getConnections().iterator();
			while (it.hasNext()) {
				// Removes connections named after the controller's id, not after the controller's
				// connection names.
				if (it.next().getName().equals(aisleController.getId())) {
					it.remove();
				}
			}
			
			// The controller's connection objects are added after their ids and type are set.
			for (ConnectorNGKPConnection connection : aisleController.getNGKPConnections()) {

				connection.setSenderId(aisleController.getSenderId());
				connection.setReceiverId(aisleController.getReceiverId());
				connection.setType(aisleController.getNGKPConnectionType());
				connector.getConnections().add(connection);
			}
			
			// Called once after all connections are added.
			connector.updateConnections();
			
		}
		
		return connector;
	}
	
	/*
	 * Cuby Aisle Controller
	 */
	
	public static final CubyAisleController getCubyAisleController(Core core, int aisle, String plcName) {
			
		// First controller in getEntitiesByClass order whose aisle matches and, when plcName is
		// given, whose PLC name equals it.
		for(CubyAisleController controller : core.getEntitiesByClass(CubyAisleController.class)) {
			
			if(controller.getAisle() == aisle) {

				// A null or empty plcName matches any controller of the aisle.
				if(plcName == null || plcName.isEmpty() || plcName.equals(controller.getPlcName()))
					return controller;
			}
		}
		
		return null;
	}
	
	/*
	 * pickingsorter
	 */
	
	public static final PickingSorter getPickingSorter(Core core, String sorterName) {
		
		// No name means no lookup; otherwise the sorter is matched by its id.
		if(sorterName == null || sorterName.isEmpty()) {
			
			return null;
		}
		
		for(PickingSorter sorter : core.getEntitiesByClass(PickingSorter.class)) {
			
			if(sorter.getId().equals(sorterName)) {
				
				return sorter;
			}
		}
		
		return null;
	}
	
	/*
	 * BinController
	 */
	
	public static final BinController getBinController(Core core, int binSystem) {
		
		// Numbers 0 or below mean none and return null without scanning; the first controller with
		// the number wins.
		if(binSystem <= 0)
			return null;
		
		for(BinController controller : core.getEntitiesByClass(BinController.class)) {
			
			if(controller.getBinSystem() == binSystem)
				return controller;
		}
		
		return null;
	}
	
	/*
	 * VMax
	 */
	
	public static final VMax getVMax(Core core, int vMaxId) {
		
		// Non-positive ids return null; the first VMax with the id wins.
		if(vMaxId <= 0)
			return null;
		
		for(VMax vmax : core.getEntitiesByClass(VMax.class)) {
			
			if(vmax.getvMaxId() == vMaxId)
				return vmax;
		}
		
		return null;
	}
	
	/*
	 * Overhead Controller
	 */
	
	public static final OverheadController getOverheadController(Core core, int rceNumber) {
		
		// Non-positive RCE numbers return null; the first match wins.
		if(rceNumber <= 0)
			return null;
		
		for(OverheadController controller : core.getEntitiesByClass(OverheadController.class)) {
			
			if(controller.getRceNumber() == rceNumber)
				return controller;
		}
		
		return null;
	}
	
	/*
	 * Pallet Controller
	 */
	
	public static final PalletController getPalletController(Core core, int conveyorSystem) {
		
		// Non-positive conveyor systems return null; the first match wins.
		if(conveyorSystem <= 0)
			return null;
		
		for(PalletController controller : core.getEntitiesByClass(PalletController.class)) {
			
			if(controller.getConveyorSystem() == conveyorSystem)
				return controller;
		}
		
		return null;
	}
	
	/*
	 * Pallet EMS Controller
	 */
	
	public static final PalletEMSController getPalletEMSController(Core core, int emsNumber) {
		
		// Non-positive EMS numbers return null; the first match wins.
		if(emsNumber <= 0)
			return null;
		
		for(PalletEMSController controller : core.getEntitiesByClass(PalletEMSController.class)) {
			
			if(controller.getEmsNumber() == emsNumber)
				return controller;
		}
		
		return null;
	}
	
	/*
	 * TT08xx Pallet Controller
	 */
	
	public static final TT08xxPalletController getTT08xxPalletController(Core core, int conveyorSystem) {
		
		// Same rule as getPalletController, for the TT08xx controller class.
		if(conveyorSystem <= 0)
			return null;
		
		for(TT08xxPalletController controller : core.getEntitiesByClass(TT08xxPalletController.class)) {
			
			if(controller.getConveyorSystem() == conveyorSystem)
				return controller;
		}
		
		return null;
	}
	
	/*
	 * PCX Bin Controller
	 */
	
	public static final PCXBinController getPCXBinController(Core core, String pcxId) {
		
		// A null or empty id returns null; matching uses pcxId.equals, so a null id on a
		// controller never matches.
		if(pcxId == null || pcxId.isEmpty())
			return null;
		
		for(PCXBinController controller : core.getEntitiesByClass(PCXBinController.class)) {
			
			if(pcxId.equals(controller.getPcxId()))
				return controller;
		}
		
		return null;
	}
	
	/*
	 * SDXP Conveyor Controller
	 */
	
	public static final SdxpConveyorController getSdxpConveyorController(Core core, String conveyorSystem) {
		
		// A null or empty system returns null; the first controller whose system text equals it
		// wins.
		if(conveyorSystem == null || conveyorSystem.isEmpty())
			return null;
		
		for(SdxpConveyorController controller : core.getEntitiesByClass(SdxpConveyorController.class)) {
			
			if(conveyorSystem.equals(controller.getConveyorSystem()))
				return controller;
		}
		
		return null;
	}

	/*
	 * Special getters and algorithms
	 */
		
	public static final List<Entity> getBetween(Core core, Entity from, Entity to, int layer) {

		double gx1 = from.getPosx();
		double gy1 = from.getPosy();
		double gz1 = from.getPosz();
		
		double gx2 = to.getPosx();
		double gy2 = to.getPosy();
		double gz2 = to.getPosz();
		
		double vx = gx2 - gx1;
		double vy = gy2 - gy1;
		double vz = gz2 - gz1;
		
		// Squared length of the from-to vector. When both positions coincide it is 0, t is not a
		// finite number in (0, 1), and nothing is found.
		double q = MathUtils.dotproduct(vx, vy, vz, vx, vy, vz);
		
		// TreeMap keyed by distance sorts the result; entities at exactly the same distance keep
		// only the later one.
		Map<Double, Entity> found = new TreeMap<Double, Entity>();
				
		for(Entity e : core.getEntities()) {

			if(e == from || e == to)
				continue;
			
			// A layer of 0 or more restricts the search to that layer.
			if(layer >= 0)
				if(e.getLayer() != layer)
					continue;
			
			double px = e.getPosx();
			double py = e.getPosy();
			double pz = e.getPosz();
			
			// Foot of the perpendicular from the entity's centre onto the line through from and
			// to.
			double footx = MathUtils.footLinex(gx1, gy1, gz1, gx2, gy2, gz2, px, py, pz);
			double footy = MathUtils.footLiney(gx1, gy1, gz1, gx2, gy2, gz2, px, py, pz);
			double footz = MathUtils.footLinez(gx1, gy1, gz1, gx2, gy2, gz2, px, py, pz);
			
			double wx = footx - gx1;
			double wy = footy - gy1;
			double wz = footz - gz1;
			
			// t is the foot's position along the segment: foot = from + t * v. Example: from
			// (0,0), to (10,0), entity at (4,3) gives foot (4,0) and t 0.4.
			double t = MathUtils.dotproduct(vx, vy, vz, wx, wy, wz) / q;
			
			if(t > 0 && t < 1) {
				
				// The foot must lie inside the entity's shape, so the line actually passes through
				// it.
				boolean contains = e.contains(footx, footy);
				
				if(contains) {

                    double distance = from.distanceTo(e);
                    found.put(distance, e);
				}
			}
		}		
		
		List<Entity> result = new ArrayList<Entity>();
        
		for(Entity e : found.values())
			result.add(e);		
		
		return result;
	}
	
	/**
	 * Walks consecutive pairs of the list and returns [A, between A and B..., B, between B and
	 * C..., C]; lists of fewer than two give an empty result.
	 */
	public static final List<Entity> getBetween(Core core, List<Entity> list, int layer) {

		List<Entity> result = new ArrayList<Entity>();
	
		if(list.size() > 1) {
		
			Entity from = list.get(0);
			
			// The first iteration has to == from, so only the first entity is added.
			for(Entity to:list) {
			
				if(to != from)
					result.addAll(getBetween(core, from, to, layer));
				
				from = to;
				// Each list entity is added after the entities found before it.
				result.add(to);
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the entity's first output; without one the rotation is 0.
	 */
	public static final double getInterpolatedRotation(Entity from) {
		
		Entity to = from.getOutputEntity(0);
		if(to != null) {
			
			return getInterpolatedRotationBetween(to, from);
		}
		
		return 0.0;
	}
	
	/**
	 * Angle computed by MathUtils from the two entities' interpolated x and y.
	 */
	public static final double getInterpolatedRotationBetween(Entity from, Entity to) {
		
		double e1x = from.getInterpolatedPosx();
		double e1y = from.getInterpolatedPosy();
		
		double e2x = to.getInterpolatedPosx();
		double e2y = to.getInterpolatedPosy();
		
		return MathUtils.anglePointToOrigin(e1x, e1y, e2x, e2y);
	}
	
	/**
	 * Creates count-1 clones of entity, each stepped by its size plus offset in the sign
	 * directions, and links them in order. The original is neither included nor linked, and the
	 * clones are not added to the core. Example: sizex 2, offsetx 0.5, signx 1, count 3 gives
	 * clones at x+2.5 and x+5.
	 */
	public static final List<Entity> createEntityChain(Entity entity, int count, int signx, int signy, double offsetx, double offsety) {
		
		double posx = entity.getPosx();
		double posy = entity.getPosy();
		double posz = entity.getPosz();
		
		List<Entity> chain = new ArrayList<Entity>();
		
		// Ids are checked against this set, which also grows with each generated id.
		Set<String> ids = CoreUtils.idSet(entity.getCore());
		
		// count of 1 or less creates nothing.
		for(int i=0; i<count-1; ++i) {
			
			// Positions accumulate, so each clone sits one step beyond the previous one.
			posx += signx * (entity.getSizex() + offsetx) ;
			posy += signy * (entity.getSizey() + offsety);
			
			Entity next = (Entity)entity.clone();
			
			// The generated id is added right away so the next call cannot pick it again.
			String id = CoreUtils.createUniqueId(entity.getCore(), ids, next.getClass());
			ids.add(id);
			
			next.setId(id);
			next.setLayer(entity.getLayer());
			next.setPosx(posx);
			next.setPosy(posy);
			next.setPosz(posz);
			
			next.onAttributesChanged();
			next.onPropertiesChanged();
			next.onReset();
			
			chain.add(next);
		}
		
		// Each clone outputs to the next one in the chain.
		for(int i=0; i<chain.size()-1; ++i) 			
			chain.get(i).addOutput(chain.get(i+1));
		
		return chain;
	}

	/**
	 * Returns the second and later entities of each duplicated id; the first occurrence in list
	 * order is not included.
	 */
	public static final Set<Entity> findBrokenIds(Core core) {
		
		Set<Entity> result = new HashSet<Entity>();
		
		Set<String> set = new HashSet<String>();
		for(Entity entity : core.getEntities()) {
			
			if(!set.contains(entity.getId()))
				set.add(entity.getId());
			else
				result.add(entity);
		}
		
		return result;
	}
	
	/**
	 * An entity is broken when one of its inputs does not list it as an output, or when that input
	 * is not in the core.
	 */
	public static final Set<Entity> findBrokenInputPorts(Core core) {
		
		Set<Entity> all = entitySet(core);
		
		Set<Entity> result = new HashSet<Entity>();
		
		for(Entity entity : core.getEntities()) {

			for(Entity input : entity.getInputs()) {
				
				if(!input.getOutputs().contains(entity)) {
					
					result.add(entity);
					
				} else if(!all.contains(input)) {
				
					// The link back exists, but the input is not one of the core's entities.
					result.add(entity);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Mirror check for outputs: each output must list the entity as an input and belong to the
	 * core.
	 */
	public static final Set<Entity> findBrokenOutputPorts(Core core) {
		
		Set<Entity> all = entitySet(core);
		
		Set<Entity> result = new HashSet<Entity>();
		
		for(Entity entity : core.getEntities()) {

			for(Entity output : entity.getOutputs()) {
				
				if(!output.getInputs().contains(entity)) {
					
					result.add(entity);
					
				} else if(!all.contains(output)) {
				
					result.add(entity);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Entities whose class carries the Deprecated annotation, in a TreeSet.
	 */
	public static final Set<Entity> findDeprecatedEntities(Core core) {
		
		Set<Entity> result = new TreeSet<Entity>();
		
		for(Entity entity : core.getEntities()) {
			
			Class<? extends Entity> clazz = (Class<? extends Entity>)entity.getClass();

			// Only the entity's own class is checked.
			if(clazz.isAnnotationPresent(Deprecated.class))
				result.add(entity);
		}
		
		return result;
	}

	/*
	 * Model analysis
	 */
	
	public static final boolean isBroken(Core core) {
		
		// Returns at the first finding: duplicate ids, broken input or output links, or any
		// NoSuchEntity placeholder.
		if(!findBrokenIds(core).isEmpty())
			return true;
		
		if(!findBrokenInputPorts(core).isEmpty())
			return true;
			
		if(!findBrokenOutputPorts(core).isEmpty())
			return true;
	
		if(!core.getEntitiesByClass(NoSuchEntity.class).isEmpty())
			return true;
		
		return false;
	}
	
	/*
	 * Special getters and algorithms
	 */
	
	private static Point2D lastCentre;
	/**
	 * Cache key for getCenter: a copy of the last requested list. List equality means same
	 * entities in the same order; positions are not part of the key, and resetLastCentre drops the
	 * cache.
	 */
	private static List<Entity> lastCentreEntities;
	
	/**
	 * Returns the centre of the bounding box of the entities' positions, not of their extents.
	 * Example: x values 2 and 10 give 6.
	 */
	public static final Point2D getCenter(List<Entity> entities) {
		
		// An empty list gets (0,0) and is not cached.
		if(entities.isEmpty())
			return new Point2D.Double(0.0, 0.0);

		// the centre of the last requested list is cached
		if(lastCentreEntities != null)
			if(entities.equals(lastCentreEntities))
				return lastCentre;
		
 		// Long extremes serve as start values for the running minimum and maximum.
 		double minX = Long.MAX_VALUE;
		double maxX = Long.MIN_VALUE;
		
		double minY = Long.MAX_VALUE;
		double maxY = Long.MIN_VALUE;
		
		for(Entity entity : entities) {
			
			double x = entity.getPosx();
						
			if(x < minX)
				minX = x;
			
			if(x > maxX)
				maxX = x;
			
			double y = entity.getPosy();
			
			if(y < minY)
				minY = y;
			
			if(y > maxY)
				maxY = y;
		}
		
		// Midpoint between the extremes on each axis.
		double xCenter = minX + (maxX - minX) / 2.0;
		double yCenter = minY + (maxY - minY) / 2.0;
		
		// Stores a copy so later changes to the caller's list do not change the key.
		lastCentreEntities = new ArrayList<>(entities);
		lastCentre = new Point2D.Double(xCenter, yCenter);
		
		return lastCentre;
	}

	/**
	 * Only the key is cleared; the next call recomputes the centre.
	 */
	public static final void resetLastCentre() {
		
		lastCentreEntities = null;
	}
	
	/**
	 * Follows inputs only and stops before entities with more than one output.
	 */
	public static final Set<Entity> getInputTree(Entity start, Class... classes) {
		
		return getConnectedSubGraph(start, true, false, false, true, classes);
	}
	
	/**
	 * Follows outputs only and stops before entities with more than one input.
	 */
	public static final Set<Entity> getOutputTree(Entity start, Class... classes) {
		
		return getConnectedSubGraph(start, false, true, true, false, classes);
	}
		
	/**
	 * Walk without cutting at joins or forks.
	 */
	public static final Set<Entity> getConnectedSubGraph(Entity start, boolean inputs, boolean outputs, Class... classes) {
		
		return getConnectedSubGraph(start, inputs, outputs, false, false, classes);
	}
	
	/**
	 * Walks from start along the chosen directions and returns start plus every reached entity
	 * matching the classes (all when none are given). cutJoins skips neighbours with more than one
	 * input; cutForks skips neighbours with more than one output.
	 */
	public static final Set<Entity> getConnectedSubGraph(Entity start, boolean inputs, boolean outputs, boolean cutJoins, boolean cutForks, Class... classes) {
		
		// TreeSets depend on Entity's natural ordering; start is always in the result, whatever
		// its class.
		Set<Entity> results = new TreeSet<Entity>();
		Set<Entity> visited = new TreeSet<Entity>();
		
		Queue<Entity> tovisit = new LinkedList<Entity>();
		tovisit.add(start);
		
		while(!tovisit.isEmpty()) {
			
			Entity entity = tovisit.poll();
			
			visited.add(entity);
			results.add(entity);
			
			if(inputs)
				for(Entity next : entity.getInputs())
					if(!visited.contains(next) && isInstance(next, classes)) {
						// Marking a neighbour visited when it is queued keeps it from being queued
						// twice.
						if(!cutJoins && !cutForks) {
						tovisit.add(next);
						visited.add(next);
						} else if(cutJoins && !cutForks) {
							// Cutting at joins: neighbours that merge several inputs are neither
							// entered nor returned.
							if(next.getInputs().size() <= 1) {
								tovisit.add(next);
								visited.add(next);
							}
						} else if(!cutJoins && cutForks) {
							// Cutting at forks: neighbours that split into several outputs are
							// left out.
							if(next.getOutputs().size() <= 1) {
								tovisit.add(next);
								visited.add(next);
							}
						} else {
							// Both cuts: only neighbours with at most one input and one output are
							// followed.
							if(next.getInputs().size() <= 1 && next.getOutputs().size() <= 1) {
								tovisit.add(next);
								visited.add(next);
							}
						}
					}
			
			if(outputs)
				for(Entity next : entity.getOutputs())
					if(!visited.contains(next) && isInstance(next, classes)) {
						// Same rules on the output side.
						if(!cutJoins && !cutForks) {
						tovisit.add(next);
						visited.add(next);
						} else if(cutJoins && !cutForks) {
							if(next.getInputs().size() <= 1) {
								tovisit.add(next);
								visited.add(next);
							}
						} else if(!cutJoins && cutForks) {
							if(next.getOutputs().size() <= 1) {
								tovisit.add(next);
								visited.add(next);
							}
						} else {
							if(next.getInputs().size() <= 1 && next.getOutputs().size() <= 1) {
								tovisit.add(next);
								visited.add(next);
							}
						}
					}
		}
	
		return results;
	}
	
	/**
	 * Counts inputs that are instances of clazz.
	 */
	public static final int getNumberOfInputs(Entity entity, Class<?> clazz) {
		
		int result = 0;
		
		for(Entity input : entity.getInputs())
			if(isInstance(input, clazz))
				result++;
		
		return result;
	}
	
	/**
	 * Counts outputs that are instances of clazz.
	 */
	public static final int getNumberOfOutputs(Entity entity, Class<?> clazz) {
		
		int result = 0;
		
		for(Entity output : entity.getOutputs())
			if(isInstance(output, clazz))
				result++;
		
		return result;
	}
	
	/*
	 * Shortest path solver
	 */
	
	public static double computeDistance(List<Entity> entities) {
		
		// Sum of distanceTo between consecutive entities; 0 for fewer than two.
		Entity current = null;
		double distance = 0.0;
		for(Entity entity : entities) {
			
			if(current != null)
				distance += current.distanceTo(entity);
			
			current = entity;
		}
		
		return distance;
	}
	
	/**
	 * Shortest route from from to to along output links, counting each hop as 1 and only passing
	 * through entities of the given classes. Returns the entities from start to end, or an empty
	 * list when unreachable or when from equals to.
	 */
	public static final List<Entity> computeRoute(Core core, Entity from, Entity to, Class... classes) {
		
		// Route state lives on the entities themselves, so every entity is reset first and
		// concurrent searches on one core would overwrite each other's state.
		for(Entity v : core.getEntities()) {
            v.setRouteDistance(Double.POSITIVE_INFINITY);
            v.setRoutePrevious(null);
        }
	     
		from.setRouteDistance(0);
         
        // The queue orders entities by their current route distance.
        PriorityQueue<Entity> queue 
        = new PriorityQueue<Entity>(core.getEntities().size(), new Comparator<Entity>() {
									@Override public int compare(Entity e1, Entity e2) {
									       return Double.compare(e1.getRouteDistance(), e2.getRouteDistance());
									   }	        
        							});
 
        queue.add(from);
 
        while (!queue.isEmpty()) {
        	
        	Entity entity = queue.poll();
            
        	// The target's distance is final once it is polled, so the search stops.
        	if(entity == to)
        		break;
        	
            for (Entity next : entity.getOutputs()) {
            	
            	// The classes filter applies to the next hop; from itself is not checked.
            	if(isInstance(next, classes)) {
            	
		            // Every hop costs 1, so the route is the one with the fewest links.
		            double distance = entity.getRouteDistance() + 1;
		            
		            if(distance < next.getRouteDistance()) {
		                
		            	// PriorityQueue does not reorder an element whose key changes, so it is
		            	// removed before the update and added again after.
		            	queue.remove(next);
		
		                next.setRouteDistance(distance);
		                next.setRoutePrevious(entity);
		
		                queue.add(next);
		            }
            	}
            }
        }
        
        List<Entity> path = new ArrayList<Entity>();
        
	    for (Entity loc = to; loc != null; loc = loc.getRoutePrevious())
	        path.add(loc);
        
	    // The path is collected backwards from the target through routePrevious.
	    Collections.reverse(path);
	    
        // An unreachable target has no predecessor, leaving only itself; that and from == to both
        // give an empty list.
        if(path.size() < 2)
        	return Collections.emptyList();
        
        return path;
	}
	
	/*
	 * Pseudo getters
	 */
	
	public static final boolean hasTag(Entity entity, String key) {
		
		// Presence of the key only, whatever its value.
		return entity.getTags().containsKey(key);
	}
	
	/**
	 * Instances of the class or its subclasses, in core order.
	 */
	public static final <T extends Entity> List<T> getEntitiesByClass(Core core, Class<T> resultClass) {
		
		List<T> result = new ArrayList<T>();
		
		for(Entity entity : core.getEntities())
			if(isInstance(entity, resultClass))
				result.add((T)entity);
		
		return result;
	}
	
	/**
	 * Entities carrying the tag key and matching the class.
	 */
	public static final <T extends Entity> List<T> getEntitiesByTag(Core core, String key, Class<T> resultClass) {
		
		List<T> result = new ArrayList<T>();
		
		for(Entity entity : core.getEntities())
			if(entity.getTags().containsKey(key) && isInstance(entity, resultClass))
				result.add((T)entity);
		
		return result;
	}
	
	/**
	 * extended tooltip contains:
	 * - tooltip of the entity
	 * - listing of its groups and all tags
	 */
	public static final String getExtendedToolTip(Entity entity, int bound) {
		
		// Builds tooltip text joined by <br> line breaks: the entity's own tooltip, a line of
		// comma-separated groups, then one line per tag in key order, bounded per line by
		// boundedToolTip.
		StringBuilder result = new StringBuilder();
		
		result.append(entity.getToolTip());
		
		// list groups with a comma seperator
		{
			// The flag puts commas only between group names. Example: {a, b} gives "a,b".
			final StringBuilder groupsBuilder = new StringBuilder();
			boolean empty = true;
			for (String group : entity.getGroups()) {
				if (!empty) 
					groupsBuilder.append(",");
				
				groupsBuilder.append(group);
				empty = false;
			}
			
			// The groups line is always present, even when the entity has no groups.
			result.append("<br>");
			result.append("groups=").append(groupsBuilder.toString());
		}
		
		// A TreeSet sorts the tag keys, so the output order does not depend on the map's order.
		Set<String> keys = new TreeSet<String>(entity.getTags().keySet());		
		for(String key: keys) {
			
			result.append("<br>");
			result.append("tag[" + key + "]=" + entity.getTags().get(key));
		}
		
		return boundedToolTip(result.toString(), bound);
	}
	
	/**
	 * extended tooltip contains:
	 * - tooltip of the item
	 * - listing of all tags
	 */
	public static final String getExtendedToolTip(Item item, int bound) {
		
		// Same layout for an item, without a groups line.
		StringBuilder result = new StringBuilder();
		
		result.append(item.getToolTip());	
		
		Set<String> keys = new TreeSet<String>(item.getTags().keySet());		
		for(String key: keys) {
			
			result.append("<br>");
			result.append("tag[" + key + "]=" + item.getTags().get(key));
		}
		
		return boundedToolTip(result.toString(), bound);
	}
	
	/**
	 * extended tooltip contains:
	 * - tooltip of the entity group
	 * - listing of all tags
	 */
	public static final String getExtendedToolTip(EntityGroup group, int bound) {
		
		// Same layout for an entity group.
		StringBuilder result = new StringBuilder();
		
		result.append(group.getToolTip());	
		
		Set<String> keys = new TreeSet<String>(group.getTags().keySet());		
		for(String key: keys) {
			
			result.append("<br>");
			result.append("tag[" + key + "]=" + group.getTags().get(key));
		}
		
		return boundedToolTip(result.toString(), bound);
	}
	
	/**
	 * Bounds each line of a tooltip to the given length.
	 * - if a bound of 0 or less is specified, the original tooltip is returned.
	 * - otherwise a bounded tooltip is created.
	 * Long SDXP lines are wrapped at commas into several lines.
	 */
	public static final String boundedToolTip(String tooltip, int bound) {
		
		// Example for an SDXP line, bound 10: "SDXP,abcd,efgh,ij" becomes "SDXP,abcd," then a
		// break with four non-breaking spaces, then "efgh,ij,". Each wrapped part keeps its
		// trailing comma.
		if(bound <= 0)
			return tooltip;
		
		StringBuilder result = new StringBuilder();
		
		// Lines are the pieces between <br> markers.
		String[] entries = tooltip.split("<br>");
		
		for(int i=0; i<entries.length; ++i) {
			
			if(i!=0)
				result.append("<br>");
									
			// Short lines pass unchanged, since boundedString only cuts longer text.
			if(entries[i].length() <= bound) {
				
				result.append(boundedString(entries[i], bound, " [...]"));
				
			} else if(entries[i].startsWith("SDXP")) {
				
				// Fields are re-joined with a comma each and wrapped before a field would push a
				// part past the bound.
				String[] fields = entries[i].split(",");

				String entry = "";
				for(int j=0; j<fields.length; ++j) {
					
					if(entry.length() + fields[j].length() > bound) {
						
						result.append(boundedString(entry, bound, " [...]"));
						// Continuation lines are indented with four non-breaking spaces.
						result.append("<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;");
						entry = "";
					}
					
					// A field longer than the bound still ends up in a part of its own and is cut
					// with the " [...]" marker.
					entry += fields[j] + ",";
				}
				
				// Flushes the last collected part.
				if(!entry.isEmpty())
					result.append(boundedString(entry, bound, " [...]"));
				
			} else {
				
				result.append(boundedString(entries[i], bound, " [...]"));
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Keeps the first bound characters and adds the postfix. Example: "abcdef", 3, " [...]" gives
	 * "abc [...]".
	 */
	public static final String boundedString(String s, int bound, String postfix) {
		
		if(s.length() > bound)
			return s.substring(0, bound) + postfix;
		
		return s;
	}
	
	/**
	 * instance checks needed for tag search and for post filtering
	 */
	public static final boolean isInstance(Entity entity, Class<?>... classes) {
		
		// No classes means no filter, so every entity matches.
		if(classes.length == 0)
			return true;
		
		for(Class<?> clazz: classes)
			if(clazz.isInstance(entity))
				return true;
		
		return false;
	}
	
	/*
	 * Layout generation 
	 */
	
	/**
	 * Creates one entity of each given class and links them in a chain.
	 * This method helps easily view and validate the entity's graphical representation.
	 */
	public static void createTestModel(Core core, Map<String, Class<? extends Entity>> classes, double offsetx, double offsety, double offsetz) {
		
		// Creates one entity per map value in the map's iteration order, places them at multiples
		// of the offsets, adds them to the core and links each to the next. Any exception logs and
		// stops creating the remaining entities.
		try {
		
			Collection<Class<? extends Entity>> entities = classes.values();
			
			int i=0;
			Entity previous = null;
			for(Class<? extends Entity> clazz : entities) {
				
				// Each class needs an accessible no-argument constructor.
				Entity entity = clazz.getDeclaredConstructor().newInstance();				
				entity.setCore(core);
				// The deprecated overload counts from the current entity count, which grows with
				// each addEntity.
				entity.setId(createUniqueId(core, clazz));
				entity.setPosx(i * offsetx);
				entity.setPosy(i * offsety);
				entity.setPosz(i * offsetz);	
				entity.onAttributesChanged();
				entity.onReset();
				
				core.addEntity(entity);
			
				// The previous entity outputs to the new one.
				if(previous != null)
					previous.addOutput(entity);
				previous = entity;
				
				i++;
			}
		
		} catch(Exception ex) {
			
			core.logError(core, "unable to create test model: " + ex.toString(), ex);	
		}
	}
	
	/*
	 * Special debugging features, e.g. ReflectionUtils.inspect
	 */
	
	public static final String dump(Entity entity) {

		// ReflectionUtils.inspect with a depth argument of 3.
		return ReflectionUtils.inspect(entity, 3);
	}
	
	
	/**
	 * Each entity's text is followed by the delimiter, including the last one.
	 */
	public static final String dump(List<Entity> entities, String delimiter) {
		
		StringBuilder builder = new StringBuilder();
		
		for(Entity entity : entities) {
		
			builder.append(ReflectionUtils.inspect(entity, 3));
			builder.append(delimiter);
		}
		
		return builder.toString();
	}

	/*
	 * Entity relative position to another (left, right, top, bottom.)
	 */
	public static int relativePosition(Entity origin, Entity entity) {
		
		// Classifies where entity lies from origin into 90-degree sectors around the axes: 0 left,
		// 1 right, 2 bottom, 3 top; -1 when either is null.
		if(origin == null || entity == null)
			return -1;
		
		double x1 = origin.getInterpolatedPosx();
		double y1 = origin.getInterpolatedPosy();
		
		double x2 = entity.getInterpolatedPosx();
		double y2 = entity.getInterpolatedPosy();
		
		double dx = x2 - x1;
		double dy = y2 - y1;		
		
		// atan2 gives an angle in -pi..pi, with positive dy counted as top here. Example: dx -5,
		// dy 1 gives about 169 degrees, which is left.
		double angleBetween = Math.atan2(dy, dx);
		double piDivFour = Math.PI/4;		
		
		// The left sector wraps around pi, so both ends of the range are tested.
		if(angleBetween > 3* piDivFour || angleBetween <= -3* piDivFour) {
			
			// LEFT
			return 0;
		}
		
		// Coincident positions give atan2(0,0) = 0, which falls into right; an angle of exactly 45
		// degrees also counts as right.
		if(angleBetween > -piDivFour && angleBetween <= piDivFour ) {
			
			// RIGHT
			return 1;
		}
		
		if(angleBetween > -3*piDivFour && angleBetween <= -piDivFour ) {
			
			// BOTTOM
			return 2;
		}
		
		if(angleBetween > piDivFour && angleBetween <= 3* piDivFour ) {
			
			// TOP
			return 3;
		}
		
		// Reached only when the angle is not a number.
		return -1;
	}
	
	/*
	 * Exception-free conversion
	 */
	
	public static final Entity asEntity(Object object) {
		
		// A wrong type makes the cast throw, which turns into null; null input also returns null.
		try {
				
			return (Entity)object;		
			
		} catch(Exception ex) {}
		
		return null;
	}
	
	
	/*
	 * Number string utils
	 */
	
	public static final int[] splitIntegers(String str, String sep) {
		
		// sep is a regular expression; each part is trimmed before parsing, and any part that is
		// not a number throws NumberFormatException. Example: "1, 2,3" with "," gives [1, 2, 3].
		String[] splitted = str.split(sep);
		int[] result = new int[splitted.length];
		
		for(int i=0; i<splitted.length; ++i)
			result[i] = Integer.parseInt(splitted[i].trim());
		
		return result;
	}
	
	/**
	 * Same as splitIntegers for long values.
	 */
	public static final long[] splitLongs(String str, String sep) {
		
		String[] splitted = str.split(sep);
		long[] result = new long[splitted.length];
		
		for(int i=0; i<splitted.length; ++i)
			result[i] = Long.parseLong(splitted[i].trim());
		
		return result;
	}
	
	/**
	 * Same as splitIntegers for float values.
	 */
	public static final float[] splitFloats(String str, String sep) {
		
		String[] splitted = str.split(sep);
		float[] result = new float[splitted.length];
		
		for(int i=0; i<splitted.length; ++i)
			result[i] = Float.parseFloat(splitted[i].trim());
		
		return result;
	}
	
	/**
	 * Same as splitIntegers for double values.
	 */
	public static final double[] splitDoubles(String str, String sep) {
		
		String[] splitted = str.split(sep);
		double[] result = new double[splitted.length];
		
		for(int i=0; i<splitted.length; ++i)
			result[i] = Double.parseDouble(splitted[i].trim());
		
		return result;
	}
	
	/**
	 * Never throws: "true" in any case or "1" gives true, anything else false.
	 */
	public static final boolean[] splitBooleans(String str, String sep) {
		
		String[] splitted = str.split(sep);
		boolean[] result = new boolean[splitted.length];
		
		for(int i=0; i<splitted.length; ++i)
			result[i] = Boolean.parseBoolean(splitted[i].trim()) || splitted[i].trim().equals("1");
		
		return result;
	}
	
	/*
	 * Compare tool
	 */
	
	public static class CompareItem {
		
		/**
		 * type holds ADD, DEL or MOD; MOD items of whole entities carry per-field differences in
		 * subItems.
		 */
		public static final int ADD = 1;
		public static final int DEL = 2;
		public static final int MOD = 3;
		
		/**
		 * Public and mutable; CompareItemComparator sorts on this and label1.
		 */
		public int type;
		
		/**
		 * label1 describes the first side, label2 the second.
		 */
		public String label1;
		public String label2;
	
		public List<CompareItem> subItems;
		
		/**
		 * The default constructor leaves type 0 and both labels null.
		 */
		public CompareItem() {
			
			this.subItems = new ArrayList<CompareItem>();
		}
		
		public CompareItem(int type, String label1, String label2) {
			
			this.type = type;
			this.label1 = label1;
			this.label2 = label2;
			
			this.subItems = new ArrayList<CompareItem>();			
		}

		@Override
		public String toString() {
			return "CompareItem [type=" + type + ", label1=" + label1 + ", label2=" + label2 + ", subItems=" + subItems + "]";
		}
	}
	
	/**
	 * ADD marks ids only in core1, DEL ids only in core2, and MOD ids present in both whose
	 * entities differ, with the differences as subItems.
	 */
	public static final List<CompareItem> compare(Core core1, Core core2, boolean properties, boolean tags) {
		
		List<CompareItem> list = new ArrayList<CompareItem>();
		
		Map<String, Entity> map1 = CoreUtils.idMap(core1);
		Map<String, Entity> map2 = CoreUtils.idMap(core2);
		
		// Duplicate ids collapse in idMap, so only the last entity per id is compared.
		for(String key : map1.keySet()) {
			
			if(!map2.containsKey(key)) 
				list.add(new CompareItem(CompareItem.ADD, key, key));
		}
		
		for(String key : map2.keySet()) {
			
			if(!map1.containsKey(key)) 
				list.add(new CompareItem(CompareItem.DEL, key, key));
		}
		
		// Ids present in both cores.
		Set<String> intersect = new HashSet<String>();
		intersect.addAll(map1.keySet());
		intersect.retainAll(map2.keySet());
		
		for(String key : intersect) {
			
			Entity entity1 = map1.get(key);
			Entity entity2 = map2.get(key);
			
			// Empty sub-lists mean identical entities and produce no item.
			List<CompareItem> subList = compare(entity1, entity2, properties, tags);
			
			if(!subList.isEmpty()) {
			
				CompareItem item = new CompareItem(CompareItem.MOD, key, key);
				item.subItems = subList;
				list.add(item);
			}
		}
			
        // Class differences first, modified entries last, otherwise by label.
        Collections.sort(list, new CompareItemComparator());		
		return list;
	}

	/**
	 * Compares one pair: a class difference as MOD, then properties and tags when requested; the
	 * result is sorted like the core comparison.
	 */
	public static final List<CompareItem> compare(IPropertyComparable entity1, IPropertyComparable entity2, boolean properties, boolean tags) {
		
		List<CompareItem> list = new ArrayList<CompareItem>();
		
		// Exact class equality; subclasses count as different.
		if(entity1.getClass() != entity2.getClass())
			list.add(new CompareItem(CompareItem.MOD, "class=" + entity1.getClass(), "class=" + entity2.getClass()));
		
		if(properties) {
			
			List<Property> properties1 = null;
			List<Property> properties2 = null;
			
			// Containers contribute all their properties rather than only getProperties.
			properties1 = entity1 instanceof IPropertyContainer 
			              ? ((IPropertyContainer)entity1).getAllProperties()
			              : entity1.getProperties();
			              
			properties2 = entity2 instanceof IPropertyContainer 
		                  ? ((IPropertyContainer)entity2).getAllProperties()
		                  : entity2.getProperties();

			// Null lists or maps are treated as empty, so a missing side shows up as ADD or DEL
			// entries.
			if(properties1 == null)
				properties1 = Collections.emptyList();
			
			if(properties2 == null)
				properties2 = Collections.emptyList();
			
			compareProperties(properties1, properties2, list);
		}
		
		if(tags) {
			
			// Same null rule for tags.
			Map<String, Object> tags1 = entity1.getTags();
			Map<String, Object> tags2 = entity2.getTags();
			
			if(tags1 == null)
				tags1 = Collections.emptyMap();
			
			if(tags2 == null)
				tags2 = Collections.emptyMap();
			
			compareTags(tags1, tags2, list);
		}

        Collections.sort(list, new CompareItemComparator());		
		return list;
	}
	
	/**
	 * Compares properties by key and text value. ADD marks keys only in the first list, DEL keys
	 * only in the second, MOD keys with differing text. Duplicate keys keep the last value.
	 */
	public static final void compareProperties(List<Property> properties1, List<Property> properties2, List<CompareItem> results) {
		
		Map<String, String> map1 = new HashMap<String, String>();
		Map<String, String> map2 = new HashMap<String, String>();
		
		// Values are compared as toString text, so equal text counts as equal.
		for(Property p : properties1)
			map1.put(p.getKey(), p.toString());
		for(Property p : properties2)
			map2.put(p.getKey(), p.toString());
		
		for(String key : map1.keySet()) {
			
			if(!map2.containsKey(key)) {
				
				final String s1 = "property[" + key + "]=" + map1.get(key);
				// The missing side prints "null" in its label.
				final String s2 = "property[" + key + "]=" + map2.get(key);
				results.add(new CompareItem(CompareItem.ADD, s1, s2));
			}
		}
		
		for(String key : map2.keySet()) {
			
			if(!map1.containsKey(key)) {
					
				final String s1 = "property[" + key + "]=" + map1.get(key);
				final String s2 = "property[" + key + "]=" + map2.get(key);
				results.add(new CompareItem(CompareItem.DEL, s1, s2));
			}
		}
		
		Set<String> intersect = new HashSet<String>();
		intersect.addAll(map1.keySet());
		intersect.retainAll(map2.keySet());
		
		for(String key : intersect) {
			
			String value1 = map1.get(key);
			String value2 = map2.get(key);
			
			// Two null texts count as equal; one null and one not counts as a change.
			if((value1 == null && value2 == null) || (value1 != null && value2 != null && value1.equals(value2)))
				continue;
			
			final String s1 = "property[" + key + "]=" + map1.get(key);
			final String s2 = "property[" + key + "]=" + map2.get(key);
			results.add(new CompareItem(CompareItem.MOD, s1, s2));
		}	
	}
	
	/**
	 * Same scheme as compareProperties for tags, comparing values with equals.
	 */
	public static final void compareTags(Map<String, Object> tags1, Map<String, Object> tags2, List<CompareItem> results) {
		
		for(String key : tags1.keySet()) {
			
			if(!tags2.containsKey(key)) {

				final String s1 = "tag[" + key + "]=" + tags1.get(key);
				final String s2 = "tag[" + key + "]=" + tags2.get(key);
				results.add(new CompareItem(CompareItem.ADD, s1, s2));
			}
		}
		
		for(String key : tags2.keySet()) {
			
			if(!tags1.containsKey(key)) {
					
				final String s1 = "tag[" + key + "]=" + tags1.get(key);
				final String s2 = "tag[" + key + "]=" + tags2.get(key);
				results.add(new CompareItem(CompareItem.DEL, s1, s2));
			}
		}
		
		Set<String> intersect = new HashSet<String>();
		intersect.addAll(tags1.keySet());
		intersect.retainAll(tags2.keySet());
		
		for(String key : intersect) {
			
			Object value1 = tags1.get(key);
			Object value2 = tags2.get(key);
			
			// Equality rule as for properties; a Long 1 and an Integer 1 differ under equals.
			if((value1 == null && value2 == null) || (value1 != null && value2 != null && value1.equals(value2)))
				continue;
			
			final String s1 = "tag[" + key + "]=" + tags1.get(key);
			final String s2 = "tag[" + key + "]=" + tags2.get(key);
			results.add(new CompareItem(CompareItem.MOD, s1, s2));
		}	
	}
	
	/*
	 * Model import/export utils
	 */
	
	public static int exportEntities(Core core, List<Entity> entities, String file, String delimiter) {
		
		// Writes one row per selected entity: id, delimiter, simple class name, delimiter,
		// newline. Returns the row count, or 0 on a null or empty file name or any exception,
		// which is logged.
		try {
			
			int count = 0;
			
			// Selection is by id, but rows follow the core's list order, not the argument's.
			Set<String> ids = entities.stream().map(e -> e.getId()).collect(Collectors.toSet());
			
			if(file == null || file.isEmpty())
				return 0;

			// The writer uses UTF-8 and is closed by try-with-resources.
			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) ) {

				for(Entity entity : core.getEntities()) {
					if (ids.contains(entity.getId())) {
						writer.append(entity.getId());
						writer.append(delimiter);
						// importEntities reads this simple name back through its classes map.
						writer.append(entity.getClass().getSimpleName());
						writer.append(delimiter);
						// Each row ends with a delimiter before the newline, so the fields stay in
						// fixed columns.
						writer.append("\n");
						count++;
					}
				}
				
				writer.flush();
			}
			
			return count;
			
		} catch(Exception ex) {
		
			core.logError(core, "unable to export entities: " + ex.toString(), ex);
		}
		
		return 0;
	}
	
	/**
	 * Writes one row per output link (from id, to id, output port on from, input port on to) and
	 * one row per rich link attached to each entity. Returns the total row count, or 0 on failure.
	 */
	public static int exportLinks(Core core, List<Entity> entities, String file, String delimiter) {
		
		try {
			
			int count = 0;
			
			if(file == null || file.isEmpty())
				return 0;

			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) ) {

				for(Entity entity : entities) {
					
					// Links are written from the output side only, so each link appears once for a
					// selected source.
					for(Entity output : entity.getOutputs()) {
					
						writer.append(entity.getId());
						writer.append(delimiter);
						writer.append(output.getId());
						writer.append(delimiter);
						// Port numbers are list positions; importLinks uses them to restore the
						// order.
						writer.append(Integer.toString(entity.getOutputPort(output)));
						writer.append(delimiter);
						writer.append(Integer.toString(output.getInputPort(entity)));
						writer.append(delimiter);
						writer.append("\n");
						count++;
					}

					// A rich link attached to both ends is listed under each selected end.
					for(MfsRichLink link : entity.getRichLinks()) {
						
						// The first field marks rich-link rows, which importLinks recognises by
						// this name.
						writer.append(MfsRichLink.class.getSimpleName());
						writer.append(delimiter);
						writer.append(link.getOutputFromName());
						writer.append(delimiter);
						writer.append(link.getInputToName());
						writer.append(delimiter);
						writer.append(String.valueOf(link.getBaseRoutingCost()));
						writer.append(delimiter);
						
						// One StringListProperty turns each tag or type list into text; the field
						// order must match importLinks.
						StringListProperty property = new StringListProperty();
						property.setList(link.getRequiredTags());
						writer.append(property.getValue().toString());
						writer.append(delimiter);
						
						property.setList(link.getForbiddenTags());
						writer.append(property.getValue().toString());
						writer.append(delimiter);
						
						property.setList(link.getAllowedItemTypes());
						writer.append(property.getValue().toString());
						writer.append(delimiter);
						
						property.setList(link.getForbiddenItemTypes());
						writer.append(property.getValue().toString());
						writer.append(delimiter);

						// Ninth field; importLinks reads it only when present.
						writer.append(Boolean.toString(link.isTcmIgnore()));	
						writer.append(delimiter);
						
						writer.append("\n");
						count++;
					}
				}
				
				writer.flush();
			}
			
			return count;
			
		} catch(Exception ex) {
		
			core.logError(core, "unable to export links: " + ex.toString(), ex);
		}
		
		return 0;
	}
	
	/**
	 * No filter: every property is written.
	 */
	public static int exportProperties(Core core, List<Entity> entities, String file, String delimiter) {
		return exportProperties(core, entities, file, delimiter, null);
	}
	

	/**
	 * Writes id, key and value per property; a non-empty propertyName keeps only keys containing
	 * it as a substring. Null values are written as the marker that importProperties turns back
	 * into null.
	 */
	public static int exportProperties(Core core, List<Entity> entities, String file, String delimiter, String propertyName) {
		
		try {
			
			int count = 0;
			
			if(file == null || file.isEmpty())
				return 0;

			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) ) {

				for(Entity entity : entities) {
					
					for(Property property : entity.getProperties()) {

						// Substring match: "speed" also selects "maxSpeed".
						if(!StringUtils.isEmpty(propertyName)) {
							if(!property.getKey().contains(propertyName))
								continue;
						}

						writer.append(entity.getId());
						writer.append(delimiter);
						writer.append(property.getKey());
						writer.append(delimiter);
						
						// The marker distinguishes a null value from an empty string.
						if(property.getValue() == null)
							writer.append(NULL_PROPERTY_VALUE);
						else
							writer.append(property.getValue().toString());
						
						writer.append(delimiter);
						
						writer.append("\n");
						count++;
					}
				}
				
				writer.flush();
			}
			
			return count;
			
		} catch(Exception ex) {
		
			core.logError(core, "unable to export properties: " + ex.toString(), ex);
		}
		
		return 0;
	}
	
	/**
	 * Writes id, key, simple class name of the value and the value text per tag; importTags
	 * rebuilds Boolean, Integer, Long, Float, Double and String values from these.
	 */
	public static int exportTags(Core core, List<Entity> entities, String file, String delimiter) {
		
		try {
			
			int count = 0;
			
			if(file == null || file.isEmpty())
				return 0;

			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) ) {

				for(Entity entity : entities) {
					
					// Any exception, for example from a null tag value, is logged and 0 returned,
					// even after rows were written.
					for(Map.Entry<String, Object> entry : entity.getTags().entrySet()) {
						
						writer.append(entity.getId());
						writer.append(delimiter);
						writer.append(entry.getKey());
						writer.append(delimiter);
						// The type column drives the parser choice on import.
						writer.append(entry.getValue().getClass().getSimpleName());
						writer.append(delimiter);
						writer.append(entry.getValue().toString());
						writer.append(delimiter);

						writer.append("\n");
						count++;
					}
				}
				
				writer.flush();
			}
			
			return count;
			
		} catch(Exception ex) {
		
			core.logError(core, "unable to export tags: " + ex.toString(), ex);
		}
		
		return 0;
	}
	
	/**
	 * Creates an entity for each row "id, class", skipping lines starting with //. Returns
	 * {created, rows read}; on any exception the error is logged and {0, 0} returned, even if some
	 * entities were already added.
	 */
	public static final int[] importEntities(Core core, String file, Map<String, Class<? extends Entity>> classes, String delimiter) {
		
		try {

			// Existing ids, extended during the loop, so duplicates within the file are rejected
			// too.
			Set<String> set = new HashSet<String>(core.getEntities().size());
			for(Entity entity : core.getEntities()) 
				set.add(entity.getId());
			
			int count = 0;
			int total = 0;
			
			// Checked after the id set is built; a null or empty name gives {0, 0}.
			if(file == null || file.isEmpty())
				return new int[] { 0, 0 };

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")) ) {

				for(String line = reader.readLine(); line != null; line = reader.readLine()) {

					// Trimmed before the comment test, so indented comment lines are also skipped.
					line = line.trim();
					
					if(line.startsWith("//"))
						continue;									
					
					// Every non-comment line counts toward the total, including rejected ones.
					total++;
					
					// delimiter is a regular expression.
					String[] splitted = line.split(delimiter);
					
					final String id = splitted[0];
					final String impl = splitted[1];

					// Keys are simple class names, as exportEntities writes them.
					Class<? extends Entity> clazz = classes.get(impl);

					if(clazz == null) {
						
						core.logError(core, "unable to import entity, entity class not found: " + impl);
							
					} else if(set.contains(id)) {
						
						// Rows whose id exists are logged and skipped; the existing entity is not
						// changed.
						core.logError(core, "unable to import entity, id already exists: " + id);
						
					} else {
					
						// Created through the no-argument constructor, with only the id set;
						// properties, links and tags come from the other imports.
						Entity entity = clazz.getDeclaredConstructor().newInstance();				
						entity.setCore(core);
						entity.setId(id);
						entity.onAttributesChanged();
						entity.onReset();
						
						core.addEntity(entity);
						// Registers the id so a later duplicate row is rejected.
						set.add(id);
						
						count++;
					}
				}
			}
			
			// Example: 4 data rows, one with an unknown class, give {3, 4}.
			return new int[] { count, total };
			
		} catch(Exception ex) {
		
			core.logError(core, "unable to import entities: " + ex.toString(), ex);
		}
		
		return new int[] { 0, 0 };
	}
	
	
	/**
	 * Reads plain link rows and rich-link rows, collecting them first and applying them after the
	 * whole file is read. Returns {applied, rows read}, or {0, 0} after logging any exception.
	 */
	public static final int[] importLinks(Core core, String file, String delimiter) {
		
		try {
			
			// Plain links are held back so they can be sorted by port before insertion.
			List<Link> links = new ArrayList<Link>();
			List<MfsRichLink> richLinks = new ArrayList<MfsRichLink>();

			// Endpoints must already exist in the core; rows naming unknown ids are logged and
			// skipped.
			Map<String, Entity> map = new HashMap<String, Entity>(core.getEntities().size());
			for(Entity entity : core.getEntities()) 
				map.put(entity.getId(), entity);
				
			int count = 0;
			int total = 0;
			
			if(file == null || file.isEmpty())
				return new int[] { 0, 0 };

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")) ) {

				for(String line = reader.readLine(); line != null; line = reader.readLine()) {
					
					line = line.trim();
					
					if(line.startsWith("//"))
					continue;									
					
					total++;
					
					// delimiter is a regular expression, as in the export.
					String[] splitted = line.split(delimiter);

					// Rows starting with the rich-link name use the rich-link layout; all others
					// are plain links.
					if(MfsRichLink.class.getSimpleName().equals(splitted[0])) {
						
						final String fromId = splitted[1];
						final String toId   = splitted[2];

						final Entity from = map.get(fromId);
						final Entity to   = map.get(toId);

						if(from == null) {
		
							core.logError(core, "unable to import rich link: entity not found: " + fromId);
								
						} else if(to == null) {
							
							core.logError(core, "unable to import rich link: entity not found: " + toId);
							
						} else {
						
							// Endpoints are resolved now, but the link is attached only after
							// reading.
							MfsRichLink richLink = new MfsRichLink(from, to);
							
							// Base routing cost is parsed as a long; a non-numeric field aborts
							// the whole import through the catch.
							richLink.setBaseRoutingCost(Long.valueOf(splitted[3]));
							
							// One property parses each list field from its text.
							StringListProperty property = new StringListProperty();
							
							property.setValue(splitted[4]);
							richLink.setRequiredTags(property.getList());
							
							property.setValue(splitted[5]);
							richLink.setForbiddenTags(property.getList());
							
							richLinks.add(richLink);
							
							// Rows with fewer than 8 fields leave the item-type lists unset by
							// this method.
							if(splitted.length >= 8) {
								
								property.setValue(splitted[6]);
								richLink.setAllowedItemTypes(property.getList());
								
								property.setValue(splitted[7]);
								richLink.setForbiddenItemTypes(property.getList());
							}
							
							// Rows with fewer than 9 fields leave tcmIgnore unset by this method.
							if(splitted.length >= 9) {
								
								richLink.setTcmIgnore(Boolean.valueOf(splitted[8]));
							}
						}
						
					} else {
					
						// Plain link layout: from id, to id, output port, input port.
						final String fromId = splitted[0];
						final String toId   = splitted[1];
						// The fourth column is the input port and the third the output port,
						// matching the order exportLinks writes them.
						final int inputPort = Integer.parseInt(splitted[3]);
						final int outputPort = Integer.parseInt(splitted[2]);
	
						final Entity from = map.get(fromId);
						final Entity to   = map.get(toId);
	
						if(from == null) {
		
							core.logError(core, "unable to import link: entity not found: " + fromId);
								
						} else if(to == null) {
							
							core.logError(core, "unable to import link: entity not found: " + toId);
							
						} else {
						
							// Only links whose ends both resolve are kept.
							links.add(new Link(from, to, inputPort, outputPort));
						}
					}
				}
			}
			
			// Links are only collected while reading and applied here. Inputs are appended in
			// ascending order of the fourth column, outputs in ascending order of the third. On
			// empty link lists, the list positions therefore follow those numbers. Equal numbers
			// keep file order because the sort is stable. Existing links are not added twice, but
			// every parsed link row is counted.
			Collections.sort(links, new LinkInputPortComparator());			
			for(Link link : links) {
				
				final Entity from = link.from;
				final Entity to   = link.to;
				
				// contains prevents a duplicate input entry when the link already exists.
				if(!to.getInputs().contains(from))
					to.getInputs().add(from);
			}
			
			Collections.sort(links, new LinkOutputPortComparator());
			for(Link link : links) {
				
				final Entity from = link.from;
				final Entity to   = link.to;

				if(!from.getOutputs().contains(to))
					from.getOutputs().add(to);

				// Counted per parsed link, whether newly added or already present.
				count++;
			}
			
			// Each rich link is attached to both of its ends.
			for(MfsRichLink link : richLinks) {
				
				final Entity from = map.get(link.getOutputFromName());
				final Entity to   = map.get(link.getInputToName());

				from.addRichLink(link);
				to.addRichLink(link);

				// Rich links count toward the applied total as well.
				count++;
			}
			
			return new int[] { count, total };
			
		} catch(Exception ex) {
		
			core.logError(core, "unable to import links: " + ex.toString(), ex);
		}
		
		return new int[] { 0, 0 };
	}
	
	/**
	 * Applies rows "id, key, value" to existing entities, checking each value before parsing it.
	 * Returns {applied, rows read}, or {0, 0} after logging any exception.
	 */
	public static final int[] importProperties(Core core, String file, String delimiter) {
		
		try {
			
			Map<String, Entity> map = new HashMap<String, Entity>(core.getEntities().size());
			for(Entity entity : core.getEntities()) 
				map.put(entity.getId(), entity);
				
			// Entities are collected so their callbacks run once each after all rows are read.
			Set<Entity> updated = new HashSet<Entity>();
			int count = 0;
			int total = 0;
			
			if(file == null || file.isEmpty())
				return new int[] { 0, 0 };
			
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")) ) {

				for(String line = reader.readLine(); line != null; line = reader.readLine()) {

					line = line.trim();
					
					if(line.startsWith("//"))
						continue;								
					
					total++;
					
					// delimiter is a regular expression; trailing empty fields are dropped by
					// split.
					String[] splitted = line.split(delimiter);
								
					final String id = splitted[0];
					final String key = splitted[1];
					// A row with only id and key sets an empty value.
					final String value = splitted.length > 2 ? splitted[2] : "";
										
					Entity entity = map.get(id);
					
					if(entity == null) {

						core.logError(core, "unable to import property: entity not found: " + id);
							
					} else {
						
						// Unknown keys and rejected values are logged and skipped.
						Property p = entity.getProperty(key);
						
						if(p == null) {
							
							core.logError(core, "unable to import property: property key not found for entity " + id + ": " + key);
							
						} else if(!p.check(value)) {
							
							core.logError(core, "unable to import property: property value not allowed for entity " + id + ": " + value);
							
						} else {
							
							// The null marker written by exportProperties becomes a real null;
							// check saw the marker text, not null.
							if (NULL_PROPERTY_VALUE.equals(value))
								p.parse(null);
							else
								p.parse(value);
							
							updated.add(entity);
							count++;
						}
					}
				}
			}
			
			// One onPropertiesChanged and onReset per updated entity, after the whole file.
			for(Entity entity : updated) {
				
				entity.onPropertiesChanged();
				entity.onReset();
			}
			
			return new int[] { count, total };
			
		} catch(Exception ex) {
		
			core.logError(core, "unable to import properties: " + ex.toString(), ex);
		}
		
		return new int[] { 0, 0 };
	}
	
	/**
	 * Applies rows "id, key, type, value" to existing entities, choosing the typed setter by the
	 * simple class name in the type column. Unknown types are logged and not counted; a value that
	 * fails to parse aborts the import through the catch.
	 */
	public static final int[] importTags(Core core, String file, String delimiter) {
		
		try {
			
			Map<String, Entity> map = new HashMap<String, Entity>(core.getEntities().size());
			for(Entity entity : core.getEntities()) 
				map.put(entity.getId(), entity);
				
			Set<Entity> updated = new HashSet<Entity>();
			int count = 0;
			int total = 0;
			
			if(file == null || file.isEmpty())
				return new int[] { 0, 0 };

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")) ) {

				for(String line = reader.readLine(); line != null; line = reader.readLine()) {
					
					line = line.trim();
					
					if(line.startsWith("//"))
						continue;									
			
					total++;
					
					// All four fields are required; a shorter row raises an exception caught
					// below.
					String[] splitted = line.split(delimiter);
								
					final String id = splitted[0];
					final String key = splitted[1];
					final String type = splitted[2];
					final String value = splitted[3];
										
					Entity entity = map.get(id);
					
					if(entity == null) {

						core.logError(core, "unable to import tag: entity not found: " + id);
							
					} else {
						
						// Type names match getSimpleName of the boxed classes, as exportTags
						// writes them.
						if(type.equals(Boolean.class.getSimpleName())) {
							
							entity.setBooleanTag(key, Boolean.parseBoolean(value));
							count++;
						
						} else if(type.equals(Integer.class.getSimpleName())) {
						
							entity.setIntegerTag(key, Integer.parseInt(value));
							count++;
						
						} else if(type.equals(Long.class.getSimpleName())) {
							
							entity.setLongTag(key, Long.parseLong(value));
							count++;

						} else if(type.equals(Float.class.getSimpleName())) {
						
							entity.setFloatTag(key, Float.parseFloat(value));
							count++;
	
						} else if(type.equals(Double.class.getSimpleName())) {
							
							entity.setDoubleTag(key, Double.parseDouble(value));
							count++;
							
						} else if(type.equals(String.class.getSimpleName())) {
							
							entity.setStringTag(key, value);
							count++;
							
						} else {
							
							// The row counts toward the total but not toward applied.
							core.logError(core, "unable to import tag: unknown type: " + type);
						}
					}
				}
			}
			
			for(Entity entity : updated) {
				
				entity.onPropertiesChanged();
				entity.onReset();
			}
			
			return new int[] { count, total };
			
		} catch(Exception ex) {
		
			core.logError(core, "unable to import properties: " + ex.toString(), ex);
		}
		
		return new int[] { 0, 0 };
	}
	
	/*
	 * Properties update utils
	 */
	
	public static final int loadEntityProperties(Entity entity, Properties properties) {
		
		// Parses each entry whose key names a property of the entity and whose value passes its
		// check; no callbacks are fired. Returns how many were applied.
		int updated = 0;
		
		// Keys and values are converted with toString.
		for(Entry<Object, Object> o : properties.entrySet()) {
			
			String key = o.getKey().toString();
			String val = o.getValue().toString();
			
			Property property = entity.getProperty(key);
			
			if(property != null) {
				
				// Values failing the check are skipped silently.
				if(property.check(val)) {
					
					property.parse(val);
					updated++;
				}
			}
		}
		
		return updated;
	}
	
 	/**
	 * Updates a property of an entity.
	 *  
	 * @param entity entity
	 * @param key key of the property
	 * @param value corresponding value to that property
	 * @param propagteChanges propagteChanges if true, entity will be updated as well as its modeling 
	 * @return true if property has been updated 
	 */
	public static final boolean readEntityProperty(Entity entity, String key, String value, boolean propagteChanges) {
		
		if(entity != null) {

			// Ordinary properties are checked and parsed; callbacks run only when requested.
			Property property = entity.getProperty(key);
			
			if(property != null) {
				
				if(property.check(value)) {
					
					property.parse(value);
					
					if (propagteChanges) {
						entity.onPropertiesChanged();
					}
					
					return true;
				}
			} else {


				
				// Special keys apply only when the entity has no property of that name:
				// socHostAddress is stored as a string property without a check, and neither
				// special path fires onPropertiesChanged.
				if(CONFIG_PROPERTY_SOCADDRESS.equals(key)) {

					entity.setStringProperty(key, value);

					return true;
					
				} else if(CONFIG_PROPERTY_GROUPS.equals(key)) {

					// The value is parsed as a string list; the result replaces all of the
					// entity's groups.
					StringListProperty prop = new StringListProperty();
					
					prop.parse(value);
					
					// Example: a value listing "a" and "b" leaves the entity in exactly {a, b}.
					entity.setGroups(new HashSet<String>(prop.getList()));
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Updates a property of an entity group.
	 *  
	 * @param group group
	 * @param key key of the property
	 * @param value corresponding value to that property
	 * @param propagteChanges propagteChanges if true, the group's properties are applied and cleared afterwards 
	 * @return true if property has been updated 
	 */
	public static final boolean readGroupProperty(EntityGroup group, String key, String value, boolean propagteChanges) {
		
		// Resets and rebuilds the group's property list before each lookup, so the key is found
		// among properties prepared from the group's current state.
		if(group != null) {
			
			// Clearing first discards any properties left from an earlier call.
			group.clearAllProperties();
			group.prepareAllProperties();
			
			// Unknown keys and rejected values return false.
			Property property = group.getProperty(key);
			
			if(property != null) {
				
				if(property.check(value)) {
					
					property.parse(value);
				
					// With propagation the parsed values are applied and the list is cleared
					// again, as the Javadoc states.
					if(propagteChanges) {
						group.onAllPropertiesChanged();
						group.clearAllProperties();
					}
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Updates a property of an entity.
	 *  
	 * @param core core 
	 * @param entityId id of the entity to be updated
	 * @param key key of the property
	 * @param value corresponding value to that property
	 * @param propagteChanges propagteChanges if true, entity will be updated as well as its modeling 
	 * @return true if property has been updated 
	 */
	public static final boolean readEntityProperty(Core core, String entityId, String key, String value, boolean propagteChanges) {
			
		// Delegates; the entity overload returns false for a null entity.
		Entity entity = core.getEntityById(entityId);
		
		return readEntityProperty(entity, key, value, propagteChanges);
	}
	
	/**
	 * Updates properties of an entity.
	 *  
	 * @param entity entity to be updated
	 * @param map map containing key-value pairs of the properties
	 * @param propagteChanges propagteChanges if true, entity will be updated as well as its modeling 
	 * @return number of updated properties
	 */
	public static final int readEntityProperties(Entity entity, Map<Object, Object> map, boolean propagteChanges) {
		
		// Applies each entry without callbacks and then fires onPropertiesChanged at most once,
		// even when nothing was updated.
		int updated = 0;
		
		Set<Entry<Object, Object>> entrySet = map.entrySet();
		for(Entry<Object,Object> entry : entrySet) { 
			
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			
			// Each entry goes through the special-key handling of readEntityProperty as well.
			if(readEntityProperty(entity, key, value, false)) 
				updated++;
		}
		
		// One callback for the whole batch.
		if(propagteChanges) 
			entity.onPropertiesChanged();
		
		return updated;
	}
	
	/**
	 * Updates properties of an entity.
	 *  
	 * @param core core of the entity 
	 * @param entityId  entity Id string to be updated
	 * @param map map containing key-value pairs of the properties
	 * @param propagteChanges propagteChanges if true, entity will be updated as well as its modeling 
	 * @return number of updated properties
	 */
	public static final int readEntityProperties(Core core, String entityId, Map<Object, Object> map, boolean propagteChanges) {
		
		// Resolves the id, then applies the whole map to that entity.
		Entity entity = core.getEntityById(entityId);
		
		return readEntityProperties(entity, map, propagteChanges);
	}
	
	/**
	 * Updates a property of a core.
	 *  
	 * @param core core to be updated
	 * @param key  key of the property
	 * @param value corresponding value to that property
	 * @return true if property has been updated
	 */
	public static final boolean readCoreProperty(Core core, String key, String value) {
	
		// Normal properties are checked and parsed; description and socHostAddress are handled
		// directly when the core has no property of that name.
		Property property = core.getProperty(key);
		
		if(property != null) {
			
			if(property.check(value)) {
				
				property.parse(value);
				
				return true;
			}
		} else {
		
			//special handling of properties not having getter/setter access
			
			if("description".equals(key)) {
				
				// Set without any value check.
				core.setDescription(value);
				
				return true;
				
			} else if(CONFIG_PROPERTY_SOCADDRESS.equals(key)) {
				
				// Stored on the core; getSocHostAddressForEntity falls back to it.
				core.setSocHostAddress(value);
				
				return true;
			} 
		}
		
		return false;
	}
	
	/**
	 * Applies configuration properties to the core, to entities by class or instance id and to groups,
	 * then resets the changed groups and entities.
	 */
	public static final void readConfiguration(Core core, final Properties properties) {

		/*
		 * Index the entities by id and by simple class name.
		 */
		
		Map<String, Entity> instances = new HashMap<String, Entity>();
		Map<String, Set<Entity>> classes = new HashMap<String, Set<Entity>>();
		// Entities changed by class or instance keys, refreshed once at the end.
		Set<Entity> changed = new HashSet<Entity>();
		Set<EntityGroup> changedGroups = new HashSet<>();
		// Set when any core key was applied, so the core is refreshed once.
		boolean coreChange = false;
		
		// Called on the core before any core property is read.
		PropertyEvaluator.onAttributesChanged(core, core.getClass(), core);
		
		// Indexes entities by id and by simple class name; duplicate ids keep the last entity.
		for(Entity entity : core.getEntities()) {
			
			instances.put(entity.getId(), entity);
			
			// Class keys use the simple name, so same-named classes in different packages share
			// one set.
			Set<Entity> entities = classes.get(entity.getClass().getSimpleName());
			
			if(entities == null) {
				
				entities = new HashSet<Entity>();
				classes.put(entity.getClass().getSimpleName(), entities);
			}
			
			entities.add(entity);
		}
		
		/*
		 * Change only if needed
		 */
		
		for(Entry<Object, Object> e : properties.entrySet()) {
			
			// Each key is split at dots; extra segments are ignored. Example: "instance.A.B.prop"
			// looks up id "A" and property "B".
			String configKey = e.getKey().toString();
			String configValue = e.getValue().toString();
			
			// Every entry is recorded, whether or not it matches a prefix.
			getProperties().put(configKey, configValue);
			
			/*
			 * property configuration format:
			 *  
			 * core.<property>
			 * class.<class>.<property>
			 * instance.<id>.<property>
			 * group.<group>.<property>
			 * 
			 * e.g. 
			 * instance.Sorter2.maxDisplayedItems
			 * instance.Sorter2.maxSpeed
			 */
			
			//configure core properties
			if(configKey.startsWith(CONFIG_PREFIX_CORE)) {
				
				// core.<property>: only the second segment names the property.
				String[] split = configKey.split("\\.");
				
				// A key of just "core." has no second segment, and split[1] then throws.
				String property = split[1];
				
				if(readCoreProperty(core, property, configValue)) {

					System.out.println("core configured: set " + property + " to " + configValue);
					core.logInfo(core, "configured: set " + property + " to " + configValue);
					
					coreChange = true;
					
				} else {
					
					System.out.println("ignore configuration for core: unable to update " + property + " with value " + configValue);
				}
			}
			
			//configure entities per class
			if(configKey.startsWith(CONFIG_PREFIX_CLASS)) {
				
				// class.<class>.<property>: applied to every entity of that simple class name.
				String[] split = configKey.split("\\.");
				
				String clazz = split[1];
				String property = split[2];
				
				// Class names with no entities are ignored without a message.
				Set<Entity> entities = classes.get(clazz);
				
				if(entities != null) {
					
					for(Entity entity : entities) {
						
					if(readEntityProperty(entity, property, configValue, false)) {
						
						System.out.println("entity " + entity + " configured: set " + property + " to " + configValue);
						core.logInfo(entity, "configured: set " + property + " to " + configValue);
						
						changed.add(entity);
						
					} else {
						
						System.out.println("ignore configuration for entity " + entity + ": unable to update " + property + " with value " + configValue);
					}
				  }
				}
			}
			
			//configure entities per instance id
			if(configKey.startsWith(CONFIG_PREFIX_INSTANCE)) {
				
				String[] split = configKey.split("\\.");
				
				// The id segment is unescaped with Java escape rules before lookup.
				String instance = StringEscapeUtils.unescapeJava(split[1]);
				String property = split[2];
				
				// Unknown ids are ignored without a message.
				Entity entity = instances.get(instance);
				
				if(entity != null) { 
				
					if(readEntityProperty(entity, property, configValue, false)) {
							
						System.out.println("entity " + entity + " configured: set " + property + " to " + configValue);
						core.logInfo(entity, "configured: set " + property + " to " + configValue);
							
						changed.add(entity);
							
					} else {
							
						System.out.println("ignore configuration for entity " + entity + ": unable to update " + property + " with value " + configValue);
					}
				}
			}
			
			//configure entity's groups
			if(configKey.startsWith(CONFIG_PREFIX_GROUP)) {
								
				String[] split = configKey.split("\\.");
				
				// Group names are unescaped the same way.
				String groupName = StringEscapeUtils.unescapeJava(split[1]);
				String property = split[2];
				
				EntityGroup group = core.getEntityGroup(groupName);
				
				if(group != null) { 
				
					// Groups are changed with propagation at once, unlike entities, which are
					// refreshed at the end.
					if(readGroupProperty(group, property, configValue, true)) {
							
						System.out.println("group " + group + " configured: set " + property + " to " + configValue);
						core.logInfo(group, "configured: set " + property + " to " + configValue);
							
						changedGroups.add(group);
							
					} else {
							
						System.out.println("ignore configuration for entity " + group + ": unable to update " + property + " with value " + configValue);
					}
				}
			}
		}
		
		// One core refresh for all core keys.
		if(coreChange) 
			PropertyEvaluator.onPropertiesChanged(core, core.getClass(), core);
		
		{
			// The core's property list is emptied once all keys are processed.
			core.getProperties().clear();
		}
		
		/*
		 * Reset app if necessary
		 */
		{
			// Groups are reset before entities.
			for(EntityGroup group: changedGroups)
				group.onReset();
		}
		
		// All entities get onPropertiesChanged before any of them is reset, so each reset sees
		// every changed entity's new values.
		for(Entity entity : changed)
			entity.onPropertiesChanged();
		
		for(Entity entity : changed)
			entity.onReset();
		
		core.logInfo(core, "reset after properties change");		
	}

	/*
	 * Core and entity hashing
	 */
	
	public static final int getEntityHash(Entity entity) {
		
		final int prime = 31;
		
		int result = 1;

		// Combines property texts, group names, input ids and output ids with the factor 31; int
		// overflow wraps. Order matters, so the same links in a different order give a different
		// hash.
		for(Property p : entity.getProperties()) {
		
			String value = p.toString();
			result = prime * result + (value == null ? 0 : value.hashCode());
		}
		
		// Group iteration order comes from the entity's set implementation.
		for(String group : entity.getGroups())
			result = prime * result + group.hashCode();
		
		// Inputs and outputs contribute ids, not the neighbours' own hashes.
		for(Entity e : entity.getInputs())
			result = prime * result + e.getId().hashCode();
		
		for(Entity e : entity.getOutputs())
			result = prime * result + e.getId().hashCode();
		
		return result;
	}
	
	public static final int getCoreHash(Core core) {
		
		// Combines entity hashes in core list order, so reordering entities changes the result.
		final int prime = 31;
		
		int result = 1;
		
		for(Entity entity : core.getEntities())
			result = prime * result + getEntityHash(entity);
		
		return result;
	}
	
	/*
	 * Links
	 */
	
	public static class Link {
		
		/**
		 * Holds one parsed link row of importLinks. outputPort and inputPort are its third and
		 * fourth columns.
		 */
		public Link(Entity from, Entity to, int inputPort, int outputPort) {
		
			this.from = from;
			this.to = to;
			
			this.inputPort = inputPort;
			this.outputPort = outputPort;
		}
		
		/**
		 * Endpoints resolved from the core during import.
		 */
		public Entity from;
		public Entity to;
		
		/**
		 * inputPort orders insertion into to's inputs, outputPort into from's outputs.
		 */
		public int inputPort;
		public int outputPort;
	}
	
    public static class LinkInputPortComparator
	    implements Comparator<Link>, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Ascending by inputPort; ties return 0, so a stable sort keeps file order.
		 */
		public int compare(Link o1, Link o2) {
		
			if(o1.inputPort < o2.inputPort)
	             return -1;
	         else if(o1.inputPort > o2.inputPort)
	             return 1;
	             
    		return 0;
		}
	}
	
    public static class LinkOutputPortComparator
	    implements Comparator<Link>, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Ascending by outputPort with the same tie rule.
		 */
		public int compare(Link o1, Link o2) {
		
			if(o1.outputPort < o2.outputPort)
	             return -1;
	         else if(o1.outputPort > o2.outputPort)
	             return 1;
	             
    		return 0;
		}
	}

	/**
	 * Orders compare items: class differences first, modified items last, otherwise by label.
	 */
	public static class CompareItemComparator
	    implements Comparator<CompareItem>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
        public int compare(CompareItem o1, CompareItem o2) {
			
		// Class-difference items come first; two class items fall through to the type and label
		// rules.
		if(o1.label1.startsWith("class=")) {
			if(!o2.label1.startsWith("class="))
				return -1;
		} else if(o2.label1.startsWith("class=")) {
			if(!o1.label1.startsWith("class="))
				return 1;
		}
		
		// move all modified items to the end of the set
		
		 if(o1.type != CompareItem.MOD) {
			 
			 // A non-MOD item sorts before a MOD item.
			 if(o2.type == CompareItem.MOD)
				 return -1;
		 
		 } else if(o2.type != CompareItem.MOD) {
		 
			 if(o1.type == CompareItem.MOD)
	             return 1;
		 }
		 
		 // Within the same group, labels are compared with String.compareTo.
		 return o1.label1.compareTo(o2.label1);
        }
    }
	
	/*
	 * Comparator utils
	 */
	
	public static final Comparator<Entity> POSX_ENTITY_COMPARATOR = new Comparator<Entity>() {

		// Orders by x; equal x is ordered by id so the order is deterministic.
		public int compare(Entity e1, Entity e2) {
			
			int compare = Double.compare(e1.getPosx(), e2.getPosx());
			if(compare != 0)
				return compare;
			
			return e1.getId().compareTo(e2.getId());
		}
	};
	
	/**
	 * Same scheme on y.
	 */
	public static final Comparator<Entity> POSY_ENTITY_COMPARATOR = new Comparator<Entity>() {

		public int compare(Entity e1, Entity e2) {
			
			int compare = Double.compare(e1.getPosy(), e2.getPosy());
			if(compare != 0)
				return compare;
			
			return e1.getId().compareTo(e2.getId());
		}
	};
	
	/**
	 * Same scheme on z.
	 */
	public static final Comparator<Entity> POSZ_ENTITY_COMPARATOR = new Comparator<Entity>() {

		public int compare(Entity e1, Entity e2) {
			
			int compare = Double.compare(e1.getPosz(), e2.getPosz());
			if(compare != 0)
				return compare;
			
			return e1.getId().compareTo(e2.getId());
		}
	};
	
	/*
	 * Version stuff
	 */

	public static String getVersion() {
				
		return String.format("%d.%d.%d.%d", getMajorVersion(), getMinorVersion(), getPatchNumber(), getBuildNumber());
	}
	
	public static String getCopyright() {
		
		return "(C) 2011-2020 Example Logistics"; 
	}
	
	public static String getWebadress() {
		
		return "http://www.logistics.example/";
	}

	/**
	 * The version parts come from the VersionUtils singleton; getVersion joins the four with dots.
	 */
	public static int getMajorVersion() {
		
		return VersionUtils.getinstance().getMajorVersion();
	}
	
	public static int getMinorVersion() {
		
		return VersionUtils.getinstance().getMinorVersion();
	}
	
	public static int getPatchNumber() {
		
		return VersionUtils.getinstance().getPatchNumber();
	}
	
	public static int getBuildNumber() {
		
		return VersionUtils.getinstance().getBuildNumber();
	}

	/**
	 * converting list of one element part of a singleton property of the entity to a version without list
	 * @param singletonProperty
	 * @return Version with the single item (preferred non-list wrapped version)
	 * @param <T> class of list item
	 */
	public static <T> T getSingletonProperty(List<T> singletonProperty) {
		// Null or empty lists give null; otherwise the first element.
		if (singletonProperty != null && !singletonProperty.isEmpty()) {
			return singletonProperty.get(0);
		}

		return null;
	}

	/**
	 * converting single item to a version with list that is part of a singleton property of the entity
	 * @param modelProperty
	 * @return Version with list that is part of a singleton property of the entity
	 * @param <T> class of list item
	 */
	public static <T> List<T> setSingletonProperty(T modelProperty) {
		// Null stays null, so an absent value is not wrapped into a list.
		if (modelProperty == null) {
			return null;
		}
		List<T> singletonProperty = new ArrayList<>(1);
		singletonProperty.add(modelProperty);
		return singletonProperty;
	}

	/**
	 * Rebuilds each entity's input and output references from its stored name lists, looking each
	 * name up in idMap. Names that cannot be resolved are recorded on the entity and reported in
	 * the load messages.
	 */
	public static void createLinkReferences(List<Entity> entities, Map<String, Entity> idMap) {

		for(Entity entity : entities) {

			// Fresh lists replace any existing references, so repeated calls do not duplicate
			// links.
			entity.setInputs(new ArrayList<Entity>());

			for(String name : entity.getInputNames()) {

				// Name order is kept, so port positions survive the round trip through
				// createLinkNames.
				Entity other = idMap.get(name);
				if(other != null)
					entity.getInputs().add(other);
				else {
					// The missing name is stored as a string property in the missing-link
					// category, keyed by the direction and name.
					entity.setStringProperty("missing input " + name, name, Entity.MISSINGLINK_CATEGORY);
					Core.loadMessages.append(entity.getId()).append(": detected missing input ").append(name).append("\n");
				}
			}

			// Same procedure for outputs.
			entity.setOutputs(new ArrayList<Entity>());

			for(String name : entity.getOutputNames()) {

				Entity other = idMap.get(name);
				if(other != null)
					entity.getOutputs().add(other);
				else {
					entity.setStringProperty("missing output " + name, name, Entity.MISSINGLINK_CATEGORY);
					Core.loadMessages.append(entity.getId()).append(": detected missing output ").append(name).append("\n");
				}
			}
		}
	}

	/**
	 * Inverse of createLinkReferences: stores the current neighbours' ids in order, replacing the
	 * old name lists.
	 */
	public static void createLinkNames(List<Entity> entities) {

		for(Entity entity : entities) {

			// Fresh lists, so stale names are dropped.
			entity.setInputNames(new ArrayList<>());
			entity.setOutputNames(new ArrayList<>());

			for(Entity input : entity.getInputs())
				entity.getInputNames().add(input.getId());

			for(Entity output : entity.getOutputs())
				entity.getOutputNames().add(output.getId());
		}
	}

	/**
	 * The entity's own property takes precedence over the core's address.
	 */
	public static String getSocHostAddressForEntity(Entity entity) {
		Property property = entity.getProperty(CONFIG_PROPERTY_SOCADDRESS);
		// entity property socHostAddress needed to overload core property host
		if (property != null) {
			return property.getValue().toString();
		} else {
			// When the core has no address either, "localhost" is used.
			if (entity.getCore().getSocHostAddress() != null) {
				return entity.getCore().getSocHostAddress();
			} else {
				// default host is localhost
				return "localhost";
			}
		}
	}

	/**
	 * Returns a lift's 1-based position among the lifts of the same racking aisle and aisle side,
	 * ordered by ascending getTransferRacksHighestFirstX, and caches it in the core. Example:
	 * three lifts with values 5, 1 and 3 get numbers 3, 1 and 2.
	 */
	public static int computeLiftNumberInXAcendingOrder(BinFlexiShuttleLift binFlexiShuttleLift) {
		 // A cached number is returned as is; nothing here clears or refreshes the cache.
		 if(!binFlexiShuttleLift.getCore().getLiftNoCache().containsKey(binFlexiShuttleLift)) {
			 // Lifts sharing both aisle and side form one group.
			 List<BinFlexiShuttleLift> liftsInRack = CoreUtils.getEntitiesByClass(binFlexiShuttleLift.getCore(), BinFlexiShuttleLift.class)
					 														.stream()
					 														.filter(v -> v.getRackingAisle() == binFlexiShuttleLift.getRackingAisle() && v.getAisleSide() == binFlexiShuttleLift.getAisleSide())
					 														.collect(Collectors.toList());
			 // Sorting is stable, so equal values keep getEntitiesByClass order.
			 Integer liftNumber = liftsInRack.stream()
					 						.sorted(Comparator.comparingInt(BinFlexiShuttleLift::getTransferRacksHighestFirstX))
					 						.collect(Collectors.toList())
					 						.indexOf(binFlexiShuttleLift) + 1;
			 // Only the asked-for lift is cached, not the whole group.
			 binFlexiShuttleLift.getCore().getLiftNoCache().put(binFlexiShuttleLift, liftNumber);
			 return liftNumber;
		 } else {
			 return binFlexiShuttleLift.getCore().getLiftNoCache().get(binFlexiShuttleLift);
		 }
	}



}

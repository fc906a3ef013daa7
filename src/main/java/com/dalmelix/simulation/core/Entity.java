package com.dalmelix.simulation.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ListPropertyEditFunctionExtended;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.Layer;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.events.EntityMovedEvent;
import com.dalmelix.simulation.events.ItemMovedEvent;
import com.dalmelix.simulation.events.MessageEvent;
import com.dalmelix.simulation.events.MultipleTriggerEvent;
import com.dalmelix.simulation.events.ThreadExecutedEvent;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.events.TriggerEvent;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class of all simulation entities.
 * <p>
 * Holds position, size, links, items and runtime state, and provides the hook methods
 * (onLoad, onAttributesChanged, onPropertiesChanged, onReset, onInput, onOutput, onTrigger,
 * onTimeout, onTopicTimeout, onRealtimeTimeout, onNotify, onMessage, onMoved, onDraw, ...)
 * which subclasses override to implement their behaviour.
 */
public class Entity implements Serializable, Cloneable, Comparable<Entity>, IPropertyComparable, IPropertyContainer, ITagContainer, IRuntimeStateContainer<Entity>, ITopological, IValidatable
{
	private static final long serialVersionUID = 1L;
	
	public static final String MISSINGLINK_CATEGORY = "*** Missing Link ***";
	public static final String UNKNOWNCLASS_CATEGORY = "*** Unknown Entity Class ***";
	public static final String UNKNOWNPROPERTY_CATEGORY = "*** Unknown Property ***";
	public static final String WMSPROPERTIES_CATEGORY = "WMS Properties";
	
	/**
	 * Must be set through setCore before simulation methods run, since they read core.now().
	 */
	protected transient Core core;
	protected transient boolean transientEntity;

	@RuntimeState
	protected transient List<Item> items; // items currently held by this entity, in insertion order

	@PropertyTooltip("the entity identifier (must be unique)")
	protected String id; // Entity id

	protected Set<String> groups;

	@RuntimeState
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("the number of the layer on which the entity is visible on.<br>Some entities can change layer at runtime.")
	protected int layer; // Layer number where the entity is visible

	@PropertyTooltip("Multi-layer: list of (additional) layers which the entity should always be drawn on")
	protected List<Integer> multiLayers; // optional additional layers the entity shall be drawn on

	@PropertyTooltip("optional list of layers where the entity is visible as a ghost outline")
	protected List<Integer> ghostLayers; // optional layers the entity shall be drawn as ghost

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@PropertyTooltip("optional \"domain\" name, used when saving the model to separate files, one file per domain.<br>If left empty, the layer number is used as the domain name.")
	protected String domain; // optional domain name (string) for model saving, if empty # of layer is used instead

	@RuntimeState(ifHasMoved=true)
	@PropertyTooltip("the geometric x-coordinate (in meters) of the entity position in the editor.<br>Some entities can move and change position at runtime.")
	protected double posx; // x-position in the application space (points to centre of entity)
	@RuntimeState(ifHasMoved=true)
	@PropertyTooltip("the geometric y-coordinate (in meters) of the entity position in the editor.<br>Some entities can move and change position at runtime.")
	protected double posy; // y-position in the application space (points to centre of entity)
	@RuntimeState(ifHasMoved=true)
	@PropertyTooltip("the geometric z-coordinate (in meters) of the entity position in the editor.<br>Some entities can move and change position at runtime.")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected double posz; // z-position

	@RuntimeState
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("rotation of the entity along the z-axis (in degrees)")
	protected double rotation;
	@PropertyTooltip("the size (in meters) of the entity along the geometric x-axis")
	protected double sizex; // width in the application space
	@PropertyTooltip("the size (in meters) of the entity along the geometric y-axis")
	protected double sizey; // height in the application space
	@PropertyTooltip("the size (in meters) of the entity along the geometric z-axis")
	protected double sizez; // depth in the application space
	@PropertyTooltip("should the entity be drawn transparent?")
	protected boolean transparent; // background colour is transparent ?
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("should links to and from this entity be hidden?")
	protected boolean hideLinks;
	@PropertyTooltip(key = "observers", value = "optional comma-separated list of observer entities")
	@EntityIdReference(commaList = true)
	protected String observer; 
	
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@PropertyTooltip("WMS: (optional) the name of the strategic area which this entity belongs to")
	protected String stratArea;
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@PropertyTooltip("WMS: (optional) the name of the GtP source area which this entity belongs to")
	protected String gtpSourceArea;
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@PropertyTooltip("WMS: (optional) the name of the physical area which this entity belongs to.<br>Note: it is also possible to define the physical area per layer.")
	protected String physArea; // physical area
	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("WMS: Is needed to distinguish between LU storage locations and quantity managed locations.<br>Default it will be always a LU location.")
	protected boolean qtyManaged = false;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@PropertyTooltip("WMS: (optional) the name of the floor which this entity belongs to.<br>Note: it is also possible to define the floor per layer.")
	protected String floor;

	protected String description; // optional description

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("only relevant for computing statistics.<br>During this warm-up period (milliseconds) statistics will not be collected for this entity.")
	protected long warmUpPeriod; // time (in ms) until statistics should be collected
	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("should each item input be logged?")
	protected boolean logItems; // should each item input be logged?
	
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, not simulation time.
     */
    protected long lastUpdate;

	protected transient List<Entity> inputs; // references to input entities (index = input port)
	protected transient List<Entity> outputs; // references to output entities (index = output port)
	
	@EntityIdReference(pojo = true)
    protected Set<MfsRichLink> richLinks;
	
	protected List<String> inputNames; // optional names of the in-coming links (used as alternative link labels)
	protected List<String> outputNames; // optional names of the out-going links (used as alternative link labels)

	protected transient List<Property> properties; // editor properties of this entity

	@RuntimeState
	protected Map<String, Object> tags; // optional generic tagging
	protected transient Map<String, Object> stash; // optional transient generic storage

	@RuntimeState // entities currently transferring an item to (inputs) or from (outputs) this entity
	protected transient List<Entity> currentInputs;
	@RuntimeState
	protected transient List<Entity> currentOutputs;

	@RuntimeState
	protected transient Set<Entity> observers; // observer entities, triggered on input, output and error off of this entity
	@RuntimeState
	protected transient boolean moving; // is the entity currently moving?

	@RuntimeState(ifMoving=true)
	protected transient double moveStartx; // starting position x
	@RuntimeState(ifMoving=true)
	protected transient double moveStarty; // starting position y
	@RuntimeState(ifMoving=true)
	protected transient double moveStartz; // starting position z

	@RuntimeState(ifMoving=true)
	protected transient double moveStopx; // target position x
	@RuntimeState(ifMoving=true)
	protected transient double moveStopy; // target position y
	@RuntimeState(ifMoving=true)
	protected transient double moveStopz; // target position z

	@RuntimeState(ifMoving=true)
	protected transient long moveStartTime; // sim-time of moving start
	@RuntimeState(ifMoving=true, ifHasMoved=true)
	protected transient long moveStopTime; // sim-time of moving stop

	protected transient long lastErrorTime; // sim-time of change to error-state (on or off)
	protected transient String lastErrorMessage;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean transferItemRotation;

	// buffer data for readjusting position and size after shaping
	protected transient double bufferPosx;
	protected transient double bufferPosy;
	protected transient double bufferSizex;
	protected transient double bufferSizey;

	@RuntimeState
	protected transient boolean error; /* error-state */
	protected transient long totalInputs; // counter for statistics: how many items entered this entity
	protected transient long totalOutputs; // counter for statistics: how many items left this entity

	protected transient Entity routePrevious;
	protected transient double routeDistance;

	protected transient boolean currentlyUtilized; // utilization state at the last update, used to detect state changes for statistics
	protected transient long lastUtilizedTime; // the simulation time when we switched last time from not-utilized to utilized state
	protected transient long totalUtilizedTime; // the total utilized time

	@RuntimeState
	protected transient Map<String, RealtimeTimeout> realtimeTimeouts;

	/**
	 * One setting for all entities. When set, realtime timeouts use core.now() instead of the wall
	 * clock.
	 */
	protected static boolean executeRealtimeAsCoretime = false;

	/**
	 * Creates a new entity of size 1x1x1 at (0,0,0) without rotation.
	 */
	public Entity()
	{
		core = null;
		items = new ArrayList<Item>();
		id = "";
		groups = new HashSet<String>();
		layer = 0;
		ghostLayers = new ArrayList<Integer>();
		domain = "";
		posx = 0.0;
		posy = 0.0;
		posz = 0.0;
		rotation = 0.0;
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
		transparent = false;
		hideLinks = false;
		observer = "";
		description = "";
		inputs = new ArrayList<Entity>();
		outputs = new ArrayList<Entity>();
		richLinks = new HashSet<>();
		inputNames = new ArrayList<String>();
		outputNames = new ArrayList<String>();
		properties = new ArrayList<Property>();
		tags = new HashMap<String, Object>();
		
		currentInputs = new ArrayList<Entity>();
		currentOutputs = new ArrayList<Entity>();
		// Ordered by id, one entry per id.
		observers = new TreeSet<Entity>();
		moving = false;
		moveStartx = posx;
		moveStarty = posy;
		moveStartz = posz;
		moveStopx = posx;
		moveStopy = posy;
		moveStopz = posz;
		moveStartTime = 0;
		moveStopTime = 0;

		lastErrorTime = 0;
		lastErrorMessage = null;

		transferItemRotation = false;

		bufferPosx = 0.0;
		bufferPosy = 0.0;
		bufferSizex = 0.0;
		bufferSizey = 0.0;

		totalInputs = 0;
		totalOutputs = 0;
		routePrevious = null;
		routeDistance = 0.0;

		currentlyUtilized = false;
		lastUtilizedTime = 0;
		totalUtilizedTime = 0;

		warmUpPeriod = 0;
		logItems = false;
		lastUpdate = System.currentTimeMillis();
		
		stratArea = "";
		gtpSourceArea = "";
		physArea = "";
		floor = "";
	}

	public Object clone()
	{
		try
		{
			// Shallow copy. Links, items, groups, properties, observers and rich links start
			// empty, while tags and layer lists are copied. The clone keeps the original id, so
			// the caller must give it its own. Fields not reassigned here, such as stash and
			// realtimeTimeouts, refer to the same objects as the original.
			Entity entity = (Entity) super.clone();
			entity.groups = new HashSet<String>();
			if (multiLayers != null) entity.multiLayers = new ArrayList<Integer>(multiLayers);
			entity.ghostLayers = new ArrayList<Integer>(ghostLayers);
			entity.items = new ArrayList<Item>();
			entity.inputs = new ArrayList<Entity>();
			entity.outputs = new ArrayList<Entity>();
			entity.inputNames = new ArrayList<String>();
			entity.outputNames = new ArrayList<String>();
			entity.properties = new ArrayList<Property>();
			// A new map, but the tag values are shared with the original.
			entity.tags = new HashMap<String, Object>(tags);
			entity.currentInputs = new ArrayList<Entity>();
			entity.currentOutputs = new ArrayList<Entity>();
			entity.observers = new TreeSet<Entity>();
            entity.richLinks = new HashSet<>();
			return entity;

		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}

		return null;
	}

	public String toString()
	{
		return id + " (" + getAliasId() + ")";
	}

	/**
	 * Equality test for id (String-trim based). Whitespace is trimmed! True if IDs match, false otherwise.
	 * <HR>
	 * 
	 * @param _id
	 *            ID to be examined
	 */
	public boolean is(String _id)
	{
		// Both sides are trimmed, so " A1 " matches "A1". A null argument gives false.
		if (_id != null) { return id.trim().equals(_id.trim()); }
		return false;
	}

	/**
	 * Compare implementation required for TreeSet (comparison based on id.compareTo).
	 * <HR>
	 * 
	 * @param entity
	 *            Entity to be compared with.
	 * @return negative if this entity goes first, 0 if equal and positive if this goes second
	 */
	public int compareTo(Entity entity)
	{
		// Ordering and TreeSet membership use the id alone, so two entities with the same id count
		// as one in observers and in getLinked. Ids must be non-null.
		return id.compareTo(entity.id);
	}

	/**
	 * Getter for category string.
	 * <HR>
	 * 
	 * @return Category name.
	 */
	public String getCategory()
	{
		return "Unknown";
	}

	/**
	 * Getter for optional alias id.
	 * <HR>
	 * 
	 * @return alias id, by default the id
	 */
	public String getAliasId()
	{
		return id; // alias id or id
	}

	/**
	 * Getter for a customised telegram handler id.
	 * <HR>
	 * 
	 * @return telegram handler id or null
	 */
	public String getTelegramHandlerId()
	{
		return null;
	}
	
	/**
	 * Adds an input entity: adds it to this entity's inputs and this entity to its outputs.
	 * <HR>
	 * 
	 * @param entity
	 *            Entity to link as input to this and link back.
	 */
	public void addInput(Entity entity)
	{
		// Links are kept symmetric: this entity's inputs and the other entity's outputs change
		// together. The port number is the index in the list, so link order defines port
		// numbering. Self-links and duplicates are ignored.
		if (entity != null && entity != this && !inputs.contains(entity))
		{
			inputs.add(entity);
			entity.outputs.add(this);
		}
	}

	public boolean isGroup(String group)
	{
		return groups.contains(group);
	}
	
	public void addGroup(String group)
	{
		groups.add(group);
	}

	public void delGroup(String group)
	{
		groups.remove(group);
	}
	
	/**
	 * Adds an output entity: adds it to this entity's outputs and this entity to its inputs.
	 * <HR>
	 * 
	 * @param entity
	 *            Entity to link as output to this and link back.
	 */
	public void addOutput(Entity entity)
	{
		// Mirror of addInput: this entity's outputs and the other entity's inputs change together.
		if (entity != null && entity != this && !outputs.contains(entity))
		{
			outputs.add(entity);
			entity.inputs.add(this);
		}
	}

	/**
	 * Removes an input entity in both directions, including rich links between the two.
	 * <HR>
	 * 
	 * @param entity
	 *            Entity to unlink as input to this and unlink back.
	 */
	public void delInput(Entity entity)
	{
		// entity must be non-null. Rich links between the two are dropped on both entities.
		inputs.remove(entity);
		entity.outputs.remove(this);
		
		delRichLink(entity);
		entity.delRichLink(this);
	}

	/**
	 * Removes an output entity in both directions, including rich links between the two.
	 * <HR>
	 * 
	 * @param entity
	 *            Entity to unlink as output to this and unlink back.
	 */
	public void delOutput(Entity entity)
	{
		outputs.remove(entity);
		entity.inputs.remove(this);
		
		delRichLink(entity);
		entity.delRichLink(this);
	}

	public void delRichLink(Entity otherEntity)
	{
	    if (!richLinks.isEmpty())
	    {
	        Iterator<MfsRichLink> i = richLinks.iterator();
	        while (i.hasNext())
	        {
	            if (i.next().isLink(otherEntity)) i.remove();
	        }
	    }
	}
	
	public void addRichLink(MfsRichLink link)
	{
	    // HashSet.add keeps an existing equal element, so the old one is removed first to make the
	    // new instance the stored one.
	    richLinks.remove(link);
	    richLinks.add(link);
	}
	
	/**
	 * Getter for entities linked to this one.
	 * <HR>
	 * 
	 * @return Set of entities linked to this as inputs and outputs.
	 */
	public Set<Entity> getLinked()
	{
		// Ordered by id. An entity linked in both directions appears once.
		Set<Entity> set = new TreeSet<Entity>();
		set.addAll(inputs);
		set.addAll(outputs);
		return set;
	}

	public <T> Set<T> getLinked(Class<T> clazz)
	{
		Set<T> set = new TreeSet<T>();
		inputs.stream().filter(clazz::isInstance).map(clazz::cast).forEach(t -> set.add(t));
		outputs.stream().filter(clazz::isInstance).map(clazz::cast).forEach(t -> set.add(t));
		return set;
	}

	/**
	 * Getter for the input port number at which this is connected to the specified entity. -1 indicates no connection.
	 * <HR>
	 * 
	 * @param entity
	 *            Entity to which the connected port number should be identified (i.e. where the input comes from).
	 * @return Port-number [0;...] or -1 if not linked to.
	 */
	public int getInputPort(Entity entity)
	{
		for (int port = 0; port < inputs.size(); port++)
			if (inputs.get(port).equals(entity)) return port;

		return -1;
	}

	/**
	 * Getter for the output port number at which this is connected to the specified entity. -1 indicates no connection.
	 * <HR>
	 * 
	 * @param entity
	 *            Entity to which the connected port number should be identified (i.e. where the output goes to).
	 * @return Port-number [0;...] or -1 if not linked to.
	 */
	public int getOutputPort(Entity entity)
	{
		for (int port = 0; port < outputs.size(); port++)
			if (outputs.get(port).equals(entity)) return port;

		return -1;
	}

	/**
	 * Getter for the linked entity from specified input port number.
	 * <HR>
	 * 
	 * @param port
	 *            Port-number of the entity
	 * @return Entity it is connected to or null.
	 */
	public Entity getInputEntity(int port)
	{
		// Ports out of range, including negative ones, return null.
		if (port >= 0 && port <= inputs.size() - 1) return inputs.get(port);
		return null;
	}

	/**
	 * Getter for the linked entity from specified output port number.
	 * <HR>
	 * 
	 * @param port
	 *            Port-number of the entity
	 * @return Entity it is connected to or null.
	 */
	public Entity getOutputEntity(int port)
	{
		if (port >= 0 && port <= outputs.size() - 1) return outputs.get(port);
		return null;
	}
	
	/**
	 * Check whether specified input port exists
	 * <HR>
	 * 
	 * @param port
	 *            Port-number to check
	 * @return boolean true if port exists, false if not
	 */
	public boolean inputPortExists(int port)
	{
		if (port >= 0 && port < inputs.size()) return true;
		return false;
	}

	/**
	 * Check whether specified output port exists
	 * <HR>
	 * 
	 * @param port
	 *            Port-number to check
	 * @return boolean true if port exists, false if not
	 */
	public boolean outputPortExists(int port)
	{
		if (port >= 0 && port < outputs.size()) return true;
		return false;
	}

	/**
	 * Check whether the entity is linked with the specified entity.
	 * <HR>
	 * 
	 * @param entity
	 *            Entity for which a connection should be checked.
	 * @return boolean true if connected, false if not
	 */
	public boolean isLinkedTo(Entity entity)
	{
		return inputs.contains(entity) || outputs.contains(entity);
	}

	/**
	 * Check whether entity's inputs exactly match the specified list of entities (in this exact order)
	 * <hr>
	 * 
	 * @param entities
	 *            entities to match inputs (all of them) against in this exact order.
	 * @return boolean true if inputs are matching, false if not
	 */
	public boolean hasInputs(Entity... entities)
	{
		if (entities.length != inputs.size()) return false;

		for (int i = 0; i < entities.length; i++)
			if (inputs.get(i) != entities[i]) return false;

		return true;
	}

	/**
	 * Check whether entity's outputs exactly match the specified list of entities (in this exact order)
	 * <hr>
	 * 
	 * @param entities
	 *            entities to match outputs (all of them) against in this exact order.
	 * @return boolean true if outputs are matching, false if not
	 */
	public boolean hasOutputs(Entity... entities)
	{
		if (entities.length != outputs.size()) return false;

		for (int i = 0; i < entities.length; i++)
			if (outputs.get(i) != entities[i]) return false;

		return true;
	}

	/**
	 * Check whether entity is bidirectionally linked 
	 * <hr>
	 * 
	 * @return boolean true if is bidirectionally linked to at least one other entity
	 */
	public boolean isBirectional() {
		
		for (Entity input : getInputs())
			for (Entity output : getOutputs()) 
				if (output.getId().equals(input.getId())) return true;
		
		return false;
	}
	
	/**
	 * Docks the given entity to the left of this entity (see CoreUtils.dockEntityLeft).
	 * <HR>
	 * 
	 * @param entity Entity to dock.
	 * @return the docked entity
	 */
	public Entity dockLeft(Entity entity)
	{
		CoreUtils.dockEntityLeft(this, entity);
		return entity;
	}

	/**
	 * Docks the given entity to the right of this entity (see CoreUtils.dockEntityRight).
	 * <HR>
	 * 
	 * @param entity Entity to dock.
	 * @return the docked entity
	 */
	public Entity dockRight(Entity entity)
	{
		CoreUtils.dockEntityRight(this, entity);
		return entity;
	}

	/**
	 * Docks the given entity above this entity (see CoreUtils.dockEntityUp).
	 * <HR>
	 * 
	 * @param entity Entity to dock.
	 * @return the docked entity
	 */
	public Entity dockUp(Entity entity)
	{
		CoreUtils.dockEntityUp(this, entity);
		return entity;
	}

	/**
	 * Docks the given entity below this entity (see CoreUtils.dockEntityDown).
	 * <HR>
	 * 
	 * @param entity Entity to dock.
	 * @return the docked entity
	 */
	public Entity dockDown(Entity entity)
	{
		CoreUtils.dockEntityDown(this, entity);
		return entity;
	}

	/**
	 * optional hook to add edit functions for the list property with the given key
	 */
	public void addListPropertyEditFunctions(final String key, List<ListPropertyEditFunction> list)
	{
	}

	/**
	 * Same as addListPropertyEditFunctions but with ListPropertyEditFunctionExtended
	 */
	public void addListPropertyEditFunctionExtendeds(final String key, List<ListPropertyEditFunctionExtended> list)
	{
	}

	/**
	 * reads a single property value into this entity, returns true for success, false otherwise
	 */
	public boolean readProperty(final String key, String value)
	{
		return CoreUtils.readEntityProperty(this, key, value, false);
	}

	/**
	 * reads the property values of the given map into this entity
	 */
	public int readProperties(final Map<Object, Object> map)
	{
		return CoreUtils.readEntityProperties(this, map, false);
	}

	/**
	 * Translates the entity by the given deltas.
	 * <HR>
	 * 
	 * @param dx
	 *            x translation [delta] in meters
	 * @param dy
	 *            y translation [delta] in meters
	 * @param dz
	 *            z translation [delta] in meters
	 */
	public void translate(double dx, double dy, double dz)
	{
		posx += dx;
		posy += dy;
		posz += dz;
		CoreUtils.resetLastCentre();
	}

	/**
	 * Rotates the entity by the given delta.
	 * <HR>
	 * 
	 * @param dr
	 *            rotation [delta] in degrees
	 */
	public void rotate(double dr)
	{
		rotation += dr;
	}

	/**
	 * Transforms local coordinates relative to this entity into the global x coordinate.
	 * <HR>
	 * 
	 * @param x local x coordinate
	 */
	public double transformToGlobalx(double x, double y, double z)
	{
		// get current interpolated position and rotation of entity
		double ex = getInterpolatedPosx();
		double ey = getInterpolatedPosy();
		double er = getRotation();
		
		// first transform into entity system (translation)
		double tx = ex + x;
		// Local coordinates are offsets from the entity centre: they are placed at the centre and
		// then rotated around it. With rotation 0, the entity at (10,5) and local (1,0) give
		// global x 11.
		double ty = ey + y;
		
		// next rotate within entity system
		return MathUtils.rotateX(tx, ty, ex, ey, er);
	}

	/**
	 * Transforms local coordinates relative to this entity into the global y coordinate.
	 * <HR>
	 * 
	 * @param y local y coordinate
	 */
	public double transformToGlobaly(double x, double y, double z)
	{
		// get current interpolated position and rotation of entity
		double ex = getInterpolatedPosx();
		double ey = getInterpolatedPosy();
		double er = getRotation();
		
		// first transform into entity system (translation)
		double tx = ex + x;
		double ty = ey + y;
		
		// next rotate within entity system
		return MathUtils.rotateY(tx, ty, ex, ey, er);
	}
	
	/**
	 * Transforms local coordinates relative to this entity into the global z coordinate.
	 * <HR>
	 * 
	 * @param z local z coordinate
	 */
	public double transformToGlobalz(double x, double y, double z)
	{
		// get current interpolated position of entity
		double ez = getInterpolatedPosz();
		
		// transform into entity system (translation)
		return ez + z;
	}

	/**
	 * Transforms global coordinates into the local x coordinate relative to this entity.
	 * <HR>
	 * 
	 * @param x global x coordinate
	 */
	public double transformToLocalx(double x, double y, double z)
	{
		// get current interpolated position and rotation of entity
		double ex = getInterpolatedPosx();
		// Inverse of transformToGlobalx: rotate back around the centre by -rotation, then subtract
		// the centre. Rotation is about the z axis only, so z plays no part here.
		double ey = getInterpolatedPosy();
		double er = getRotation();
		
			// first back-rotate to entity system (no translation)
			double rx = MathUtils.rotateX(x, y, ex, ey, -er);
			// correct for translation
			return rx - ex;		
	}
	/**
	 * Transforms global coordinates into the local y coordinate relative to this entity.
	 * <HR>
	 * 
	 * @param y global y coordinate
	 */
	public double transformToLocaly(double x, double y, double z)
	{
		// get current interpolated position and rotation of entity
		double ex = getInterpolatedPosx();
		double ey = getInterpolatedPosy();
		double er = getRotation();
		
		// first back-rotate to entity system (no translation)
		double ry = MathUtils.rotateY(x, y, ex, ey, -er);
		// correct for translation
		return ry - ey;		
	}
	
	/**
	 * Transforms a global z coordinate into the local z coordinate relative to this entity.
	 * <HR>
	 * 
	 * @param z global z coordinate
	 */
	public double transformToLocalz(double x, double y, double z)
	{
		// get current interpolated position of entity
		double ez = getInterpolatedPosz();
		// correct for translation
		return z - ez;		
	}
	
	/**
	 * Getter for interpolated entity-position (x) in absolute space and time (only valid for switching between source and target point).
	 * <HR>
	 * 
	 * @return posx for move between (moveStartx and moveStopx)
	 */
	public double getInterpolatedPosx()
	{
		// Positions are interpolated only while moving; otherwise posx is returned as is. While
		// moving, core must be set, since the elapsed fraction uses core.now().
		if (!isMoving()) { return posx; }
		double x1 = moveStartx;
		double x2 = moveStopx;
		double t = core.now();
		double t1 = moveStartTime;
		double t2 = moveStopTime;

		// Fraction of the move already elapsed. Example: start time 1000, stop time 3000 and now
		// 2000 give f = 0.5 and the midpoint. From the stop time on, the stop position is
		// returned. For a zero-length move started at or before now, f is NaN or infinite, the
		// test below is false and the stop position is returned as well.
		double f = (t - t1) / (t2 - t1);

		if (f < 1.0) { return x1 + f * (x2 - x1); }

		return x2;
	}

	/**
	 * Getter for interpolated entity-position (y) in absolute space and time (only valid for switching between source and target point).
	 * <HR>
	 * 
	 * @return posy for move between (moveStarty and moveStopy)
	 */
	public double getInterpolatedPosy()
	{
		if (!isMoving()) { return posy; }

		double y1 = moveStarty;
		double y2 = moveStopy;
		double t = core.now();
		double t1 = moveStartTime;
		double t2 = moveStopTime;

		double f = (t - t1) / (t2 - t1);

		if (f < 1.0) { return y1 + f * (y2 - y1); }

		return y2;
	}

	/**
	 * Getter for interpolated entity-position (z) in absolute space and time (only valid for switching between source and target point).
	 * <HR>
	 * 
	 * @return posz for move between (moveStartz and moveStopz)
	 */
	public double getInterpolatedPosz()
	{
		if (!isMoving()) { return posz; }

		double z1 = moveStartz;
		double z2 = moveStopz;
		double t = core.now();
		double t1 = moveStartTime;
		double t2 = moveStopTime;

		double f = (t - t1) / (t2 - t1);

		if (f < 1.0) { return z1 + f * (z2 - z1); }

		return z2;
	}

	/**
	 * check whether x,y is inside the polygon of this entity
	 * <HR>
	 */
	public boolean contains(double x, double y)
	{
		// Even-odd ray test. Each outline edge that straddles the horizontal line through y and
		// crosses it left of x toggles the result, so an odd count means inside. For an unrotated
		// 2x2 square centred at the origin and the point (0,0), only the left edge crosses, giving
		// true.
		getGlobalPolygon(xpointsd, ypointsd);
		
		boolean result = false;

		// j starts at the last corner, so the closing edge from corner 3 back to corner 0 is
		// tested too.
		int j = xpointsd.length - 1;
		for (int i = 0; i < xpointsd.length; i++)
		{
			// A horizontal edge, with equal y at both ends, fails both halves of this test, so the
			// division below never sees a zero denominator.
			if ((ypointsd[i] < y && ypointsd[j] >= y) || (ypointsd[j] < y && ypointsd[i] >= y))
				if (xpointsd[i] + (y - ypointsd[i]) / (ypointsd[j] - ypointsd[i]) * (xpointsd[j] - xpointsd[i]) < x)
					result = !result;

			j = i;
		}

		return result;
	}

	/**
	 * check whether the bounding box of this entity lies within the given rectangle
	 */
	public boolean contained(double minx, double miny, double maxx, double maxy)
	{
		// The axis-aligned bounding box of the possibly rotated outline must lie fully inside the
		// rectangle, edges included.
		getGlobalPolygon(xpointsd, ypointsd);

		double _minx = xpointsd[0];
		double _miny = ypointsd[0];
		double _maxx = xpointsd[0];
		double _maxy = ypointsd[0];
		for (int i = 0; i < xpointsd.length; i++)
		{
			if (xpointsd[i] < _minx) _minx = xpointsd[i];
			if (xpointsd[i] > _maxx) _maxx = xpointsd[i];
			if (ypointsd[i] < _miny) _miny = ypointsd[i];
			if (ypointsd[i] > _maxy) _maxy = ypointsd[i];
		}

		return (minx <= _minx && maxx >= _maxx && miny <= _miny && maxy >= _maxy);
	}

	public boolean visible(double minx, double miny, double maxx, double maxy)
	{
		getGlobalPolygon(xpointsd, ypointsd);
		return MathUtils.visible(xpointsd, ypointsd, minx, miny, maxx, maxy);
	}

	public double getGlobalMinx()
	{
		getGlobalPolygon(xpointsd, ypointsd);

		double result = xpointsd[0];
		for (int i = 0; i < xpointsd.length; i++)
		{
			if (xpointsd[i] < result) result = xpointsd[i];
		}
		return result;
	}

	public double getGlobalMaxx()
	{
		getGlobalPolygon(xpointsd, ypointsd);

		double result = xpointsd[0];
		for (int i = 0; i < xpointsd.length; i++)
		{
			if (xpointsd[i] > result) result = xpointsd[i];
		}
		return result;
	}

	public double getGlobalMiny()
	{
		getGlobalPolygon(xpointsd, ypointsd);

		double result = ypointsd[0];
		for (int i = 0; i < ypointsd.length; i++)
		{
			if (ypointsd[i] < result) result = ypointsd[i];
		}
		return result;
	}

	public double getGlobalMaxy()
	{
		getGlobalPolygon(xpointsd, ypointsd);

		double result = ypointsd[0];
		for (int i = 0; i < ypointsd.length; i++)
		{
			if (ypointsd[i] > result) result = ypointsd[i];
		}
		return result;
	}

	public double getGlobalCenterx()
	{
		getGlobalPolygon(xpointsd, ypointsd);

		double _minx = xpointsd[0];
		double _maxx = xpointsd[0];
		for (int i = 0; i < xpointsd.length; i++)
		{
			if (xpointsd[i] < _minx) _minx = xpointsd[i];
			if (xpointsd[i] > _maxx) _maxx = xpointsd[i];
		}

		// Centre of the bounding box. For the default rectangle this equals the interpolated
		// position.
		return _minx + (_maxx - _minx) * 0.5;
	}

	public double getGlobalCentery()
	{
		getGlobalPolygon(xpointsd, ypointsd);

		double _miny = ypointsd[0];
		double _maxy = ypointsd[0];
		for (int i = 0; i < ypointsd.length; i++)
		{
			if (ypointsd[i] < _miny) _miny = ypointsd[i];
			if (ypointsd[i] > _maxy) _maxy = ypointsd[i];
		}

		return _miny + (_maxy - _miny) * 0.5;
	}

	/**
	 * Returns the default polygon (rectangle centred at the origin) in arrays x and y.
	 * <HR>
	 * 
	 * @param x Double array to return with points in x-direction (length is 4).
	 * @param y Double array to return with points in y-direction (length is 4)
	 */
	public void getPolygon(double[] x, double[] y)
	{
		// Corners in local coordinates around the centre, in the order (-x,-y), (x,-y), (x,y),
		// (-x,y). drawInnerPolygon and drawRotatedString index corners by this order. Example:
		// size 2 x 1 puts corner 0 at (-1,-0.5). The arrays must hold at least four entries.
		double sx = sizex / 2;
		double sy = sizey / 2;
		x[0] = -sx;
		y[0] = -sy;
		x[1] = sx;
		y[1] = -sy;
		x[2] = sx;
		y[2] = sy;
		x[3] = -sx;
		y[3] = sy;
	}

	public void getLocalPolygon(double[] x, double[] y)
	{
		getPolygon(x, y);
		
		// get current interpolated position and rotation of entity
		double ox = getInterpolatedPosx();
		double oy = getInterpolatedPosy();
		double or = getRotation();

		// first transform into entity system (translation)
		double x0 = ox + x[0];
		double y0 = oy + y[0];
		double x1 = ox + x[1];
		double y1 = oy + y[1];
		double x2 = ox + x[2];
		double y2 = oy + y[2];
		double x3 = ox + x[3];
		double y3 = oy + y[3];
		
		// next rotate within entity system
		x[0] = MathUtils.rotateX(x0, y0, ox, oy, or);
		y[0] = MathUtils.rotateY(x0, y0, ox, oy, or);

		x[1] = MathUtils.rotateX(x1, y1, ox, oy, or);
		y[1] = MathUtils.rotateY(x1, y1, ox, oy, or);

		x[2] = MathUtils.rotateX(x2, y2, ox, oy, or);
		y[2] = MathUtils.rotateY(x2, y2, ox, oy, or);

		x[3] = MathUtils.rotateX(x3, y3, ox, oy, or);
		y[3] = MathUtils.rotateY(x3, y3, ox, oy, or);
	}
	
	public void getGlobalPolygon(double[] x, double[] y)
	{
		// Hit tests, bounds and drawing all go through this method, so an override changes the
		// shape for all of them.
		getLocalPolygon(x, y);
	}
	
	/**
	 * Scratch buffers shared by every entity and every polygon call. Each getGlobalPolygon or
	 * getViewportPolygon call overwrites them, so a caller must finish reading the result before
	 * any entity computes a polygon again. The four slots match the four corners written by
	 * getPolygon.
	 */
	protected static final double [] xpointsd = new double[4];
	protected static final double [] ypointsd = new double[4];
	protected static final int [] xpointsi = new int[4];
	protected static final int [] ypointsi = new int[4];

	public void getViewportPolygon(Viewport viewport, int[] x, int[] y)
	{
		getGlobalPolygon(xpointsd, ypointsd);

		x[0] = viewport.transformXToViewport(xpointsd[0]);
		y[0] = viewport.transformYToViewport(ypointsd[0]);
		x[1] = viewport.transformXToViewport(xpointsd[1]);
		y[1] = viewport.transformYToViewport(ypointsd[1]);
		x[2] = viewport.transformXToViewport(xpointsd[2]);
		y[2] = viewport.transformYToViewport(ypointsd[2]);
		x[3] = viewport.transformXToViewport(xpointsd[3]);
		y[3] = viewport.transformYToViewport(ypointsd[3]);
	}
	
	public void fetchViewportPolygon(Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
	}
	
	/**
	 * Receives an input item from the specified input entity.
	 * <HR>
	 * 
	 * @param input
	 *            Input-Entity which does the transfer
	 * @param item
	 *            Item transferred
	 */
	public void addItem(Entity input, Item item)
	{
		// warmUpPeriod is compared with absolute simulation time. With a warm-up of 60000, an
		// input at 59999 is not counted and one at 60000 is.
		if (core.now() >= warmUpPeriod) totalInputs++; // increase input, but not count for warm-up time!

		item.setCore(core);			  // bind to core
		items.add(item);				  // add to items
		
		if(logItems) core.logItem(item, input, this); // if log items activated, log input transfer by sending item to core

		// The position set below is local to this entity and comes from the getInputOffset hooks,
		// which subclasses override.
		item.setEntity(this);			  // bind to entity
		item.setMoving(false);            // force erasure of movement from former entity
		item.setPosx(getInputOffsetx(input, item));
		item.setPosy(getInputOffsety(input, item));
		item.setPosz(getInputOffsetz(input, item));
		item.setLastInputTime(core.now());
		// Item rotation is stored relative to the holding entity. Adding the rotation difference
		// keeps the item's heading unchanged across the hand-over: with the input at 90 degrees,
		// this entity at 0 and the item at 0, the item becomes 90. This is skipped when
		// transferItemRotation is set and for items with no input entity.
		if (!transferItemRotation && input != null) item.setRotation(item.getRotation() + (input.getRotation() - getRotation()));
		
		// Removes one occurrence of the input. moveItem adds one entry per transfer, so each
		// transfer is closed by exactly one addItem.
		currentInputs.remove(input);      // transfer finished
	}

	/**
	 * Removes an output item from this entity.
	 * <HR>
	 * 
	 * @param input
	 *            Output-Entity which received the transferred item
	 * @param item
	 *            Item sent out
	 */
	public void delItem(Entity input, Item item)
	{
		if (core.now() >= warmUpPeriod) totalOutputs++; // increase output, but not count for warm-up-time!

		items.remove(item);

		// If the receiving entity has already bound the item to itself, that binding is kept; only
		// a binding to this entity is cleared.
		if (item.getEntity() == this) item.setEntity(null);
		
		item.setLastOutputTime(core.now()); // transfer finished
		// Closes the pending outbound transfer that moveItem opened for this receiver.
		currentOutputs.remove(input);
	}

	/**
	 * Adds an observer entity
	 * <HR>
	 * 
	 * @param observer
	 *            Entity adding as observer
	 */
	public void addObserver(Entity observer)
	{
		observers.add(observer);
	}

	public void addObservers(Collection<? extends Entity> observer)
	{
		observers.addAll(observer);
	}
	
	/**
	 * Removes an observer entity
	 * <HR>
	 * 
	 * @param observer Entity removing as observer
	 */
	public void delObserver(Entity observer)
	{
		observers.remove(observer);
	}

	/**
	 * Schedules a timeout event for this entity
	 * <HR>
	 * 
	 * @param time delay in milliseconds
	 */
	public void startTimeOut(long time)
	{
		TimeOutEvent event = new TimeOutEvent();
		event.setTime(core.now() + time);
		event.setEntity(this);
		core.addEvent(event);
	}

	public void startTopicTimeOut(long time, String topic)
	{
		startTopicTimeOut(time, topic, null, null);
	}

	public void startTopicTimeOut(long time, String topic, Item item)
	{
		startTopicTimeOut(time, topic, item, null);
	}

	public void startTopicTimeOut(long time, String topic, Entity otherEntity)
	{
		startTopicTimeOut(time, topic, null, otherEntity);
	}

	public void startTopicTimeOut(long time, String topic, Item item, Entity otherEntity)
	{
		TimeOutEvent event = new TimeOutEvent();
		event.setTime(core.now() + time);
		event.setEntity(this);
		event.setTopic(topic);
		event.setItem(item);
		event.setOtherEntity(otherEntity);
		core.addEvent(event);
	}

	/**
	 * starts a realtime timeout for the given topic; when it expires, onNotify calls onRealtimeTimeout
	 * @param delay delay in milliseconds (wall-clock, or core time if executeRealtimeAsCoretime is set)
	 * @return the created timeout
	 */
	public RealtimeTimeout startRealtimeTimeout(long delay, String topic, Item item)
	{
		return startRealtimeTimeout(delay, topic, item, null);
	}
	
	public RealtimeTimeout startRealtimeTimeout(long delay, String topic, Item item, String info)
	{
		// The map is created on the first timeout, and only then is this entity registered with
		// core.addNotifier.
		if(realtimeTimeouts == null) {
			realtimeTimeouts = new TreeMap<String, RealtimeTimeout>();
			core.addNotifier(this);
		}
		// Expiry is an absolute millisecond value: now 10000 plus delay 500 gives 10500, and
		// onNotify fires the timeout once its clock reaches that value.
		long expire = ((executeRealtimeAsCoretime) ? core.now() : System.currentTimeMillis()) + delay;
		RealtimeTimeout timeout = new RealtimeTimeout(topic, expire);
		timeout.setItem(item);
		timeout.setInfo(info);
		// Keyed by topic, so starting a timeout for a topic that is still pending replaces it. At
		// most one timeout per topic exists.
		realtimeTimeouts.put(topic, timeout);
		
		if (isDebugLog())
		{
			if (executeRealtimeAsCoretime) logDebug("add realtime (core-time) timeout: " + timeout + " with delay " + delay);
			else logDebug("add realtime timeout: " + timeout + " with delay " + delay);
		}
		
		return timeout;
	}
	
	public void removeRealtimeTimeout(String topic)
	{
		if(realtimeTimeouts != null) {
			realtimeTimeouts.remove(topic);
		}
	}
	
	public void onRealtimeTimeout(String topic, RealtimeTimeout timeout)
	{
		if (isDebugLog()) logDebug("onRealtimeTimeout: " + timeout.toString());
	}
	
	/**
	 * query for total transfer state
	 * @return boolean true if any transfer is pending , false if no transfer 
	 */
	public boolean inTransfer()
	{
		return inInputTransfer() || inOutputTransfer(); 
	}

	/**
	 * query for input-transfer state
	 * @return boolean true if any inbound transfer is pending , false if no transfer 
	 */
	public boolean inInputTransfer()
	{
		return !currentInputs.isEmpty(); 
	}

	/**
	 * query for output-transfer state
	 * @return boolean true if any outbound transfer is pending , false if no transfer 
	 */
	public boolean inOutputTransfer()
	{
		return !currentOutputs.isEmpty();
	}
	
	/**
	 * query for items available
	 * @return boolean true if any item is available , false if no more item 
	 */
	public boolean hasItem()
	{
		return !items.isEmpty(); 
	}

	public boolean isEmpty()
	{
		return items.isEmpty(); 
	}

	/**
	 * gets first available item from local list 
	 * @return first available item or null if there is no more available 
	 */
	public Item getFirstItem()
	{
		if (!items.isEmpty()) return items.get(0);
		return null; 
	}

	/**
	 * gets last available item from local list 
	 * @return last available item or null if there is no more available 
	 */
	public Item getLastItem()
	{
		if (!items.isEmpty()) return items.get(items.size()-1);
		return null; 
	}
	
	public boolean hasItem(Item item)
	{
		return items.contains(item);
	}
	
	public boolean hasItem(String itemId)
	{
		return getItemById(itemId, true) != null;
	}

	/**
	 * triggers other entity after the given delay by adding a TriggerEvent
	 * @param entity, time, input-item, output-item 
	 */
    public void triggerEntity(Entity entity, long time, Item input, Item output)
    {
    	if(entity != null) {
	    	TriggerEvent event = new TriggerEvent();
	    	event.setTime(core.now()+time);
	    	event.setTo(entity);
	    	event.setFrom(this);
	    	event.setInput(input);
	    	event.setOutput(output);
	    	core.addEvent(event);
    	}
    }
	
    public void triggerEntity(Entity entity, long time)
    {
    	triggerEntity(entity, time, null, null);
    }
    
	/**
	 * triggers this entity without delay
	 */
    public void triggerEntity()
    {
    	triggerEntity(this, 0);
    }

	/**
	 * triggers this entity now, ahead of other events at the current time
	 */
    public void triggerEntityNowFirst()
    {
    	// addEventNowFirst makes this entity run before events already queued for the current
    	// time.
    	TriggerEvent event = new TriggerEvent();
    	event.setTime(core.now());
    	event.setTo(this);
    	event.setFrom(this);
	    core.addEventNowFirst(event);
    }
    
	/**
	 * triggers set of other entities after the given delay (a single TriggerEvent or one MultipleTriggerEvent)
	 * @param entities, time, input-item, output-item 
	 */
    public void triggerEntities(Collection<Entity> entities, long time, Item input, Item output)
    {
    	// One target gets a plain TriggerEvent, several targets share one MultipleTriggerEvent,
    	// and an empty collection schedules nothing.
    	if(entities.size() == 1)
    	{
    		entities.forEach(t -> triggerEntity(t, time, input, output));
    	}
    	else if (entities.size() > 1)
    	{
	    	MultipleTriggerEvent event = new MultipleTriggerEvent();
	    	event.setTime(core.now() + time);
	    	event.setFrom(this);
	    	event.setInput(input);
	    	event.setOutput(output);
	    	entities.forEach(t -> event.addToEntity(t));
	    	core.addEvent(event);
    	}
    }
    
	@SafeVarargs
	public final void triggerEntities(boolean triggerThis, Collection<? extends Entity>... collectionsOfEntities)
    {
    	// The LinkedHashSet keeps this entity first when triggerThis is set, and it collapses
    	// entities listed more than once, such as one that is both input and output.
    	Set<Entity> toTrigger = new LinkedHashSet<Entity>();
    	if (triggerThis) toTrigger.add(this);
    	for (Collection<? extends Entity> c : collectionsOfEntities) toTrigger.addAll(c);
    	triggerEntities(toTrigger, 0, null, null);
    }

    public void triggerInputs()
    {
    	triggerEntities(inputs, 0, null, null);
    }
    
    public void triggerInputs(Entity except)
    {
    	// The HashSet drops port order, so the targets are triggered in no defined order.
    	HashSet<Entity> toTrigger = new HashSet<Entity>(inputs);
    	if(except != null)
    	{
    		toTrigger.remove(except);
    	}
    	triggerEntities(toTrigger, 0, null, null);
    }

    public void triggerOutputs()
    {
    	triggerEntities(outputs, 0, null, null);
    }
    
	/**
	 * triggers the observers of this entity
	 */
    public void triggerObservers()
    {
    	triggerEntities(observers, 0, null, null);
    }
    
    public void triggerObservers(Item input, Item output)
    {
    	triggerEntities(observers, 0, input, output);
    }
    
    /**
 	 * sends a message to specified entity (received in onMessage)
 	 * @param receiver, string message, time-delay
 	 */
	public void sendMessage(Entity receiver, String message, int delay)
    {
        MessageEvent event = new MessageEvent();
    	event.setTime(core.now()+delay);   	
    	event.setSender(this);
    	event.setReceiver(receiver);
    	event.setMessage(message);
    	core.addEvent(event);
	}
    
	/**
	 * Starts a move of this entity from its current position to the target position
	 * <HR>
	 * 
	 * @param targetx
	 *            target x position
	 * @param targety
	 *            target y position
	 * @param targetz
	 *            target z position
	 * @param time
	 *            duration of the move
	 */
	public void setMovingTo(double targetx, double targety, double targetz, long time)
	{
		// The start is the current interpolated position, so a move issued mid-move continues from
		// where the entity is now instead of jumping back to the old start.
		setMoving(true);
		setMoveStartx(getInterpolatedPosx());
		setMoveStarty(getInterpolatedPosy());
		setMoveStartz(getInterpolatedPosz());
		setMoveStopx(targetx);
		setMoveStopy(targety);
		setMoveStopz(targetz);
		setMoveStartTime(core.now());
		setMoveStopTime(core.now() + time);
	}
	
	public void moveEntity(double targetx, double targety, double targetz, long time)
	{
		setMovingTo(targetx, targety, targetz, time);
		EntityMovedEvent event = new EntityMovedEvent();
    	// The event is scheduled at the move's stop time and carries the target position.
    	event.setTime(getMoveStopTime());
    	event.setEntity(this);
    	event.setX(targetx);
    	event.setY(targety);
    	event.setZ(targetz);
    	core.addEvent(event);
    	// Called after moving is set, so the entity counts as utilized from now on.
    	updateUtilization();
    }
	
	public void moveItem(Entity output, Item item, long time)
    {
    	// Starts moving an item from this entity to output over time ms. Until the ItemMovedEvent
    	// fires, the item stays bound to this entity and its move coordinates are local to this
    	// entity. A null output does nothing.
    	if(output == null) return;
    	
		// set item moving
		item.setEntity(this); // bind item to this entity
		item.setMoving(true);
		item.setMoveOutput(output);

		// get start & stop positions of item
		double startx = item.getPosx();
		double starty = item.getPosy();
		double startz = item.getPosz();
		
		MfsRichLink richLink = getRichLink(output);
		
		// get stop position using Entity class global transformation function (in abs. coordinates)
		double localStopx = output.getInputOffsetx(this, item);
		double localStopy = output.getInputOffsety(this, item);
		double localStopz = output.getInputOffsetz(this, item);
		double globalStopx = output.transformToGlobalx(localStopx, localStopy, localStopz);
		double globalStopy = output.transformToGlobaly(localStopx, localStopy, localStopz);
		double globalStopz = output.transformToGlobalz(localStopx, localStopy, localStopz);
		// get local inverse-transformed move-coordinates from (global)stopx/y
		double stopx = transformToLocalx(globalStopx, globalStopy, globalStopz);
		double stopy = transformToLocaly(globalStopx, globalStopy, globalStopz);
		double stopz = transformToLocalz(globalStopx, globalStopy, globalStopz);
		// correction of move-path depending on rich link characteristics
		if(richLink != null) if(richLink.isTeleport())
		{
			double dist = Math.sqrt((stopx-startx)*(stopx-startx) + (stopy-starty)*(stopy-starty));
			startx = (stopx - startx) * (dist - richLink.getDistance()) / dist;
			starty = (stopy - starty) * (dist - richLink.getDistance()) / dist;			
			startz = (stopz - startz) * (dist - richLink.getDistance()) / dist;			
		}

		// set move coordinates
		item.setMoveStartx(startx);
		item.setMoveStarty(starty);
		item.setMoveStartz(startz);
		item.setMoveStopx(stopx); 
		item.setMoveStopy(stopy);
		item.setMoveStopz(stopz);
		item.setMoveStartTime(core.now()); // save start time for move and set stop
		item.setMoveStopTime(core.now() + time);

		// trigger move to output port
		currentOutputs.add(output);
		output.currentInputs.add(this); 

		core.addEvent(new ItemMovedEvent(core.now() + time, this, output , item)); // add as event to core loop
		
		// onStartOutput runs before output.onStartInput, and both see the transfer entries already
		// in place.
		onStartOutput(output, item); // notify start of output to entity, subclasses allow action
		output.onStartInput(this, item); // notify start of input to entity, subclasses allow action
    }
	
	/**
	 * Getter for the distance between the (interpolated) positions of this and another entity.
	 * <HR>
	 * 
	 * @param entity
	 *            Other entity to measure to.
	 * @return Distance (in meters)
	 */
	public double distanceTo(Entity entity)
	{
		final double x1 = getInterpolatedPosx();
		final double y1 = getInterpolatedPosy();
		final double z1 = getInterpolatedPosz();

		final double x2 = entity.getInterpolatedPosx();
		final double y2 = entity.getInterpolatedPosy();
		final double z2 = entity.getInterpolatedPosz();

		return MathUtils.distance(x1, y1, z1, x2, y2, z2);
	}

	public double distanceTo(Item item, Entity entity)
	{
		MfsRichLink richLink = getRichLink(entity);
		// A teleport link reports its stored distance regardless of the geometry.
		if(richLink != null) if(richLink.isTeleport()) return richLink.getDistance(); // return stored distance for teleport link
		
		final double x1 = item.getEntity().getInterpolatedPosx() + item.getInterpolatedPosx();
		final double y1 = item.getEntity().getInterpolatedPosy() + item.getInterpolatedPosy();
		final double z1 = item.getEntity().getInterpolatedPosz() + item.getInterpolatedPosz();

		final double x2 = entity.getInterpolatedPosx() + entity.getInputOffsetx(this, item);
		final double y2 = entity.getInterpolatedPosy() + entity.getInputOffsety(this, item);
		final double z2 = entity.getInterpolatedPosz() + entity.getInputOffsetz(this, item);

		return MathUtils.distance(x1, y1, z1, x2, y2, z2);
	}
	
	/**
	 * Getter for the angle from this entity to another entity.
	 * <HR>
	 * 
	 * @param entity
	 *            Other entity to measure to.
	 * @return angle in degrees (by arcustangent)
	 */
	public double angleTo(Entity entity)
	{
		final double x1 = getInterpolatedPosx();
		final double y1 = getInterpolatedPosy();

		final double x2 = entity.getInterpolatedPosx();
		final double y2 = entity.getInterpolatedPosy();

		final double dx = x2 - x1;
		final double dy = y2 - y1;
		// atan yields -90 to 90 degrees, so opposite directions give the same angle: an entity
		// straight to the left and one straight to the right both give 0.
		return Math.toDegrees(Math.atan(dy / dx));
	}

	public boolean isLeft(final Entity other, final int orientation)
	{
		if (other == null) return false;

		final double x1 = getInterpolatedPosx();
		final double y1 = getInterpolatedPosy();

		final double x2 = other.getInterpolatedPosx();
		final double y2 = other.getInterpolatedPosy();

		// Orientations 0 and 1 compare x and y, and 2 and 3 invert those comparisons. Any other
		// value gives false.
		if (orientation == 0) return x2 < x1;
		if (orientation == 1) return y2 < y1;
		if (orientation == 2) return x2 > x1;
		if (orientation == 3) return y2 > y1;
		return false;
	}

	public boolean isRight(final Entity other, final int orientation)
	{
		if (other == null) return false;

		final double x1 = getInterpolatedPosx();
		final double y1 = getInterpolatedPosy();

		final double x2 = other.getInterpolatedPosx();
		final double y2 = other.getInterpolatedPosy();

		if (orientation == 0) return x2 > x1;
		if (orientation == 1) return y2 > y1;
		if (orientation == 2) return x2 < x1;
		if (orientation == 3) return y2 < y1;
		return false;
	}

	public boolean isBetween(Entity from, Entity to)
	{
		final double px = this.getInterpolatedPosx();
		final double py = this.getInterpolatedPosy();
		final double pz = this.getInterpolatedPosz();
		final double ax = from.getInterpolatedPosx();
		final double ay = from.getInterpolatedPosy();
		final double az = from.getInterpolatedPosz();
		final double bx = to.getInterpolatedPosx();
		final double by = to.getInterpolatedPosy();
		final double bz = to.getInterpolatedPosz();

		return MathUtils.isBetween(px, py, pz, ax, ay, az, bx, by, bz);
	}

	public EntityDialog getDialog(JFrame frame)
	{
		return new EntityDialog(frame);
	}

	public EntityRuntimeDialog getRuntimeDialog(JFrame frame)
	{
		return null;
	}

	public String getToolTip()
	{
		return "id=" + getId() +
				"<br>aliasId=" + getAliasId() + 
				"<br>class=" + getClass().getSimpleName() + 
				"<br>inputs=" + getInputs().size() +
				"<br>outputs=" + getOutputs().size() +
				"<br>utilization=" + getUtilization() +
				"<br>totalInputs=" + getTotalInputs() +
				"<br>totalOutputs=" + getTotalOutputs() +
				"<br>currentInputs=" + getCurrentInputs().size() +
				"<br>currentOutputs=" + getCurrentOutputs().size() +
				"<br>isUtilized=" + isUtilized() +
				"<br>inTransfer=" + inTransfer() +
				"<br>moving=" + isMoving() + 
				"<br>error=" + isError() + 
				"<br>items=" + getItems().size() + 
				"<br>nextOutputPort=" + nextOutputPort() +
				"<br>observers=" + getObservers().size() +
				"<br>lastErrorTime=" + getLastErrorTime() +
				"<br>lastErrorMessage=" + getLastErrorMessage();
	}
	
	public Color getForegroundColor()
	{
		return core.entityLineColor;
	}

	public Color getBackgroundColor()
	{
		return core.entityIdleColor;
	}
	
	public Color getInputLinkColor(Entity input)
	{
		return null;
	}
	
	public Color getOutputLinkColor(Entity input)
	{
		return null;
	}
	
	/**
	 * validation hook, adds messages about problems of this entity to the results
	 */
	public void onValidate(List<ValidationMessage> results)
	{
		if(this.getClass().isAnnotationPresent(Deprecated.class)) results.add(new ValidationMessage(this, "entity class", "entity class " + getClass().getSimpleName() + " is deprecated. Try \"Edit|Convert Implementation\" or consider replacing it.", ValidationMessage.Severity.MEDIUM));
		
		// check if observer entities can be resolved
		if(!observer.isEmpty()) {
			// Same split as in onReset, so every id reported here is one that onReset skips.
			for(final String str : observer.split(",")) {
				Entity entity = core.getEntityById(str);
				if(entity == null) {
					results.add(new ValidationMessage(this, "observer", "observer entity '" + str + "' not found.", ValidationMessage.Severity.HIGH));
				}
			}
		}
		
		// check if log items chain is broken
		if(logItems) {
			// With logItems set, each output must log as well, otherwise item logging stops at
			// that output.
			for(Entity output : outputs) {
				if(!output.isLogItems()) results.add(new ValidationMessage(this, "logItems", "ouput entity '" + output.getId() + "' breaks item logging chain."));
			}
		}
	}

    public List<Item> getItemsAtPoint(double x, double y)
    {
        if (items.isEmpty()) return Collections.emptyList();
        
        List<Item> result = new ArrayList<Item>();
        // Walks from the last item to the first, the reverse of onItemsDraw, so the item drawn on
        // top comes first.
        for(int i = items.size()-1; i >= 0; i--) 
        {   
            Item item = getItems().get(i);
            if (item.contains(x, y)) result.add(item);
        }

        return result;
    }
    
    public Item selectItem(double x, double y)
    {
        // Reverse order as in getItemsAtPoint: the topmost drawn item wins.
        for(int i = items.size()-1; i >= 0; i--) 
        {   
            Item item = getItems().get(i);
            if (item.contains(x, y)) return item;
        }

        return null;
    }
	
	/**
	 * Wildcard limitation for smart links
	 */
	public boolean isSmartLinkable()
	{
		return true;
	}
	
	public boolean isWireFrameDrawAsItem()
	{
		return false;
	}

	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		if(!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		if (viewport.showDetails(core)) g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
	}
	
	public void drawInnerPolygon(final Graphics g, final int offset)
	{
	    // Shrinks the outline last written to xpointsi/ypointsi by offset pixels on each side and
	    // draws it. The arrays are changed in place, so getViewportPolygon or fetchViewportPolygon
	    // must run first, and the shrunken values remain afterwards.
	    int i = 0;
	    
        // pick the starting vertex depending on the rotation quadrant
        if ((int) rotation != 0)
        {
            // Rounds the rotation to the nearest quarter turn: 100 gives (int) 145 / 90 = 1 and
            // corner 3, while -100 gives -1 and corner 1. The start corner shifts with the quarter
            // turns so the offset signs below keep matching screen directions. Rotations of 315
            // degrees or more fall to the default.
            switch ((int) (rotation+(rotation < 0 ? -45 : 45)) / 90)
            {
            case -3 : i = 3; break;
            case -2 : i = 2; break;
            case -1 : i = 1; break;
            case 1  : i = 3; break;
            case 2  : i = 2; break;
            case 3  : i = 1; break;
            default : i = 0; break;
            }
        }

	    xpointsi[i] += offset;
	    ypointsi[i] += offset;
	    // Wraps the corner index from 3 back to 0.
	    i++; i %= 4;
        xpointsi[i] -= offset;
        ypointsi[i] += offset;
        i++; i %= 4;
        xpointsi[i] -= offset;
        ypointsi[i] -= offset;
        i++; i %= 4;
        xpointsi[i] += offset;
        ypointsi[i] -= offset;	    
	    g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}
	
	public void onDrawGhost(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		g.setColor(core.entityGhostColor);
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}

	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy)
	{
		for (int i=0; i < items.size(); i++)
		{
			Item item = items.get(i);
			if (item.visible(minx, miny, maxx, maxy)) item.onDraw(g, viewport, randomColors);
		}
	}
	
	public void drawRotatedString(Graphics g, String text, int vertex, int xoff, int yoff)
	{
        // Text is placed at a corner of xpointsi/ypointsi, which getViewportPolygon must have
        // filled first. xoff and yoff are pixel offsets.
        if (text == null) return;
        
        if ((int) rotation != 0 && g instanceof Graphics2D) {
        	// Maps rotations between -360 and 360 degrees into 0 to 360.
        	int r = (int)(rotation < 0 ? 360 + rotation : rotation);
        	int v = vertex;   
         	// Whole quarter turns are absorbed by choosing a neighbouring corner, leaving at most
         	// 45 degrees either way. For example, 100 degrees uses the previous corner and draws
         	// the text at 10 degrees.
         	if(!(r <= 45 || r > 315)) // no rearrangement within +/- 45 degrees of the unrotated orientation
         	{
         		if(r <= 135) { 
         			// 90° rotation, use previous vertex, if vertex is already 0, continue from 3
         			v = (vertex == 0 ? 3 : vertex-1);
         			r -= 90;
         		}
         		else if(r <= 225) {
         			// 180° rotation, use opposite vertex
         			v = (vertex <= 1 ? 2+vertex : vertex-2);
         			r -= 180;           		
         		}
         		else {
         			// 270° rotation, use next vertex, if vertex is already 3, continue from 0
         			v = (vertex == 3 ? 0 : vertex+1);
         			r -= 270;
         		}
         	}
         	
         	Graphics2D g2d = (Graphics2D) g;
        
        	if(r == 0) g2d.drawString(text, xpointsi[v]+xoff, ypointsi[v]+yoff);    
        	else {
	        	g2d.translate(xpointsi[v], ypointsi[v]);
	        	g2d.rotate(Math.toRadians(r));
	            g2d.drawString(text, xoff, yoff);
	            // The rotation and translation are undone in reverse order, so the Graphics2D
	            // transform is restored for later drawing.
	            g2d.rotate(-Math.toRadians(r));
	            g2d.translate(-xpointsi[v], -ypointsi[v]);
        	}
        }
        else g.drawString(text, xpointsi[vertex]+xoff, ypointsi[vertex]+yoff);
	}	
	
	public void drawRotatedLine(Graphics g, Viewport viewport, double xoff0, double yoff0, double xoff1, double yoff1)
	{
        // Offsets are in metres relative to the entity centre. In this branch they are scaled to
        // pixels and drawn in a frame rotated about the centre; otherwise each end is transformed
        // by the viewport directly.
        if ((int) rotation != 0 && g instanceof Graphics2D) {
         	Graphics2D g2d = (Graphics2D) g;
        	int x = viewport.transformXToViewport(getInterpolatedPosx());
        	int y = viewport.transformYToViewport(getInterpolatedPosy());
        	g2d.translate(x, y);
        	g2d.rotate(Math.toRadians(rotation));
            g2d.drawLine((int)(xoff0*viewport.getScale()), (int)(yoff0*viewport.getScale()), (int)(xoff1*viewport.getScale()), (int)(yoff1*viewport.getScale()));
            g2d.rotate(-Math.toRadians(rotation));
            g2d.translate(-x, -y);
        }
        else
        {
        	double x = getInterpolatedPosx();
        	double y = getInterpolatedPosy();
		    g.drawLine(
		    		viewport.transformXToViewport(x + xoff0), 
		    		viewport.transformYToViewport(y + yoff0), 
		    		viewport.transformXToViewport(x + xoff1), 
		    		viewport.transformYToViewport(y + yoff1));	        	
        }
	}	
	
	public void drawRotatedPolygon(Graphics g, Viewport viewport, int [] x, int [] y)
	{
        // x and y are already viewport pixels. They are made relative to the entity centre and
        // drawn rotated about it, using new offset arrays on each call.
        if ((int) rotation != 0 && g instanceof Graphics2D) {
         	Graphics2D g2d = (Graphics2D) g;
        	int xx = viewport.transformXToViewport(getInterpolatedPosx());
        	int yy = viewport.transformYToViewport(getInterpolatedPosy());
        	int [] xoff = new int[x.length]; 
        	int [] yoff = new int[x.length];
        	for(int i = 0; i < x.length; i++)
        	{
        		xoff[i] = x[i] - xx;
        		yoff[i] = y[i] - yy;
        	}
        	g2d.translate(xx, yy);
        	g2d.rotate(Math.toRadians(rotation));
            g2d.drawPolygon(xoff, yoff, x.length); 
            g2d.rotate(-Math.toRadians(rotation));
            g2d.translate(-xx, -yy);
        }
        else
        {
            g.drawPolygon(x, y, x.length); 
        }
	}	
	
	public void fillRotatedPolygon(Graphics g, Viewport viewport, int [] x, int [] y)
	{
        // Same transform as drawRotatedPolygon, filled instead of outlined.
        if ((int) rotation != 0 && g instanceof Graphics2D) {
         	Graphics2D g2d = (Graphics2D) g;
        	int xx = viewport.transformXToViewport(getInterpolatedPosx());
        	int yy = viewport.transformYToViewport(getInterpolatedPosy());
        	int [] xoff = new int[x.length]; 
        	int [] yoff = new int[x.length];
        	for(int i = 0; i < x.length; i++)
        	{
        		xoff[i] = x[i] - xx;
        		yoff[i] = y[i] - yy;
        	}
        	g2d.translate(xx, yy);
        	g2d.rotate(Math.toRadians(rotation));
            g2d.fillPolygon(xoff, yoff, x.length); 
            g2d.rotate(-Math.toRadians(rotation));
            g2d.translate(-xx, -yy);
        }
        else
        {
            g.fillPolygon(x, y, x.length); 
        }
	}		
	
/* ----------------------------------------------------- onX methods ----------------------------------------------------- */

	/*-------------------- Construction and Properties -------------------*/
	
	public void onLoad()
	{
		// Fills fields that may be absent after loading: transient fields are not serialised, and
		// models may be saved without newer properties. This must run before the entity is used.
		if (properties == null) properties = new ArrayList<Property>();
		if (inputs == null) inputs = new ArrayList<Entity>();
		if (outputs == null) outputs = new ArrayList<Entity>();
		if (tags == null) tags = new HashMap<String, Object>();
		if (items == null) items = new ArrayList<Item>();
		if (currentInputs == null) currentInputs = new ArrayList<Entity>();
		if (currentOutputs == null) currentOutputs = new ArrayList<Entity>();
		if (observer == null) observer = "";
		if (observers == null) observers = new TreeSet<Entity>();
		if (groups == null) groups = new HashSet<>();
		if (ghostLayers == null) ghostLayers = new ArrayList<Integer>();
		if (richLinks == null) richLinks = new HashSet<>();
		if (domain == null) domain = "";
		// All four area fields are set together, keyed on physArea alone.
		if (physArea == null) {physArea = ""; stratArea = ""; gtpSourceArea = ""; floor = "";}// models without the area properties
	}

	public void onSave()
	{
	}

	public void onAttributesChanged()
	{
		// Each key written here must be read back under the same key in onPropertiesChanged. The
		// observer field is stored under "observers".
		setStringProperty("id", id, null, "General");
		setIntegerProperty("layer", layer, 0, "General");
		setListProperty("multiLayers", multiLayers, "General", new IntegerListProperty().nullable());
		// multiLayers may stay null because its list property is nullable. ghostLayers must not be
		// null, since isDrawGhostOnLayer reads it directly.
		if(ghostLayers == null) ghostLayers = new ArrayList<Integer>();
		setListProperty("ghostLayers", ghostLayers, "General", new IntegerListProperty());
		setStringProperty("domain", domain, "General");
		setDoubleProperty("posx", posx, "General");
		setDoubleProperty("posy", posy, "General");
		setDoubleProperty("posz", posz, "General");
		setDoubleProperty("rotation", rotation, "General");
		setDoubleProperty("sizex", sizex, 0.01, "General");
		setDoubleProperty("sizey", sizey, 0.01, "General");
		setDoubleProperty("sizez", sizez, 0.01, "General");
		setBooleanProperty("transparent", transparent, "General");
		setBooleanProperty("hideLinks", hideLinks, "General");
		setStringProperty("observers", observer, "General");
		setLongProperty("warmUpPeriod", warmUpPeriod, 0l, "General");
		setBooleanProperty("logItems", logItems, "General");
		// The WMS fields are offered only when hasWmsProperties is true. onPropertiesChanged uses
		// the same test, so otherwise the fields keep their values.
		if (hasWmsProperties())
		{
			setStringProperty("stratArea", stratArea, WMSPROPERTIES_CATEGORY);
			setStringProperty("gtpSourceArea", gtpSourceArea, WMSPROPERTIES_CATEGORY);
			setStringProperty("physArea", physArea, WMSPROPERTIES_CATEGORY); // wms-specific! These are not present in simple models!
			setStringProperty("floor", floor, WMSPROPERTIES_CATEGORY);
			setBooleanProperty("qtyManaged", qtyManaged, WMSPROPERTIES_CATEGORY);
		}

		PropertyEvaluator.onAttributesChanged(this);
	}
	
	public void checkEntityIdChanged(String oldId) {
		// Acts only when the id really changed and the entity belongs to a core. References in
		// other entities and groups are rewritten to the new id.
		if (!id.equals(oldId) && core != null) {
			List<String> changesIn = PropertyEvaluator.replaceEntityIdReferences(oldId, id, core);
			if (!changesIn.isEmpty()) DialogUtils.showInfo("Entity id was changed from " + oldId + " to " + id + ".\nReferences to the entity id were updated in " + changesIn.size() + " entities and/or groups.\nSee logfile for details.", Editor.getCurrentInstance());
		}
	}
	
	public String onCheck(final PropertyTable table)
	{
		String value = table.getPropertyValueForKey("id");
		String result = onCheckProperty("id", value);
		if(result != null) return result;
		
		return null;
	}

	public String onCheckProperty(String key, String newValue)
	{
		// Returns an error text, or null when the value is accepted.
		if("id".equals(key) && !CoreUtils.isUniqueId(core, newValue, this)) return "entity id " + id + " must be unique but there is already another entity with this id";		
		
		return null;
	}

	/**
	 * optional method to check or refuse a change of a single property
	 */
	public String onCheckChangeProperty(String key, String value, Property property)
	{
		// Id changes are refused on this path; the property table path tests uniqueness through
		// onCheck.
		if(key.equals("id")) return "not allowed to changed the entity id using this function";
		return null;
	}

	/**
	 * reads the edited property values back into the fields
	 */
	public void onPropertiesChanged()
	{
		// The id is taken as entered. Uniqueness is checked in onCheckProperty, and references are
		// rewritten by checkEntityIdChanged.
		id = getStringProperty("id");
		layer = getIntegerProperty("layer");
		multiLayers = getListProperty("multiLayers", Integer.class);
		ghostLayers = getListProperty("ghostLayers", Integer.class);
		domain = getStringProperty("domain");
		posx = getDoubleProperty("posx");
		posy = getDoubleProperty("posy");
		posz = getDoubleProperty("posz");
		rotation = getDoubleProperty("rotation");
		sizex = getDoubleProperty("sizex");
		sizey = getDoubleProperty("sizey");
		sizez = getDoubleProperty("sizez");
		transparent = getBooleanProperty("transparent");
		hideLinks = getBooleanProperty("hideLinks");
		observer = getStringProperty("observers");
		warmUpPeriod = getLongProperty("warmUpPeriod");
		logItems = getBooleanProperty("logItems");
		if (hasWmsProperties()) // wms-specific! These are not present in simple models!
		{
			stratArea = getStringProperty("stratArea");
			gtpSourceArea = getStringProperty("gtpSourceArea");
			physArea = getStringProperty("physArea");
			floor = getStringProperty("floor");
			qtyManaged = getBooleanProperty("qtyManaged");
		}

		PropertyEvaluator.onPropertiesChanged(this);
	}

	/*-------------------- Simulation Control -------------------*/

	/**
	 * resets the runtime state of this entity and resolves the observer entities
	 */
	public void onReset()
	{
		items.clear();
		moving = false;
		moveStartx = posx;
		moveStarty = posy;
		moveStartz = posz;
		moveStopx = posx;
		moveStopy = posy;
		moveStopz = posz;
		moveStartTime = 0;
		moveStopTime = 0;
		
		currentInputs.clear();
		currentOutputs.clear();
		// Observers are resolved again from the comma-separated observer string on every reset.
		// Ids are used untrimmed, and ids that do not resolve are skipped here; onValidate reports
		// them.
		observers.clear();
		if(!observer.isEmpty()) {
		for(final String str : observer.split(",")) {
			Entity entity = core.getEntityById(str);
			if(entity != null) addObserver(entity);
		    }
		}
		
		lastErrorTime = 0;
		lastErrorMessage = null;
		error = false;
		
		totalInputs = 0;
		totalOutputs = 0;
		
		currentlyUtilized = false;
		// Starting at the warm-up end means a busy span begun during warm-up is counted only from
		// that point.
		lastUtilizedTime = warmUpPeriod;
		totalUtilizedTime = 0;
		
		// Dropping the map discards pending realtime timeouts. The next startRealtimeTimeout
		// creates a new map and calls core.addNotifier again.
		realtimeTimeouts = null;
	}

	public void onEnterRuntimeMode()
	{
		PropertyEvaluator.onEnterRuntimeMode(this);
	}
	
	public void onExitRuntimeMode()
	{
		PropertyEvaluator.onExitRuntimeMode(this);
	}

	/**
	 * not used for core base entity..
	 */	
	public void onClick(double x, double y)
	{
	}

	/**
	 * as for now, does nothing
	 * <hr>
	 */	
	public void onStarted()
	{
	}

	public void onDispose()
	{
	}

	public void onNotify()
	{
		if (realtimeTimeouts == null || realtimeTimeouts.isEmpty()) return; // no realtime timeouts pending

		// Same clock as the one startRealtimeTimeout used for the expiry.
		// executeRealtimeAsCoretime is static, so it switches all entities at once.
		long realtimeNow = ((executeRealtimeAsCoretime) ? core.now() : System.currentTimeMillis());

		List<RealtimeTimeout> timedOut = null;

		// Expired timeouts fire in topic order, because the map is a TreeMap keyed by topic.
		Iterator<RealtimeTimeout> it = realtimeTimeouts.values().iterator();
		while(it.hasNext()) {
			RealtimeTimeout timeout = it.next();
			if(timeout.getTimeout() <= realtimeNow) {
				// Removing through the iterator deletes entries during the loop without a
				// ConcurrentModificationException.
				it.remove();

				if(timedOut == null) timedOut = new ArrayList<>();
				timedOut.add(timeout);
			}
		}

		if(timedOut == null) return;

		// fire expired timeouts after iterating, so handlers may start new ones
		timedOut.forEach(t -> onRealtimeTimeout(t.getTopic(), t));
	}

	public void onTimeout()
	{
	}
	
	public void onTopicTimeout(String topic)
	{
	}
	
	public void onTopicTimeout(String topic, Item item)
	{
	}
	
	public void onTopicTimeout(String topic, Entity otherEntity)
	{
	}
	
	public void onTopicTimeout(String topic, Item item, Entity otherEntity)
	{
	}

	/*-------------------- Events -------------------*/

	public void onFlipHorizontal()
	{
	}

	public void onFlipVertical()
	{
	}

	public void onRotateLeft()
	{
	}

	public void onRotateRight()
	{
	}

	public void onMessage(Entity sender, String message)
	{
	}

	public void onErrorOn(final Object... argument)
	{
		setError(true);
	}

	public void onErrorOff(final Object... argument)
	{
		// Only switching the error off notifies observers; onErrorOn does not.
		setError(false);
		
		// trigger error state observers
		triggerObservers();
	}

	public void switchError()
	{
		if(error) onErrorOff();
		else onErrorOn();
	}

	/**
	 * override for special functionality, in general: set position-increment relative to mouse-drag and size-increment relative to mouse-drag-polarisation
	 */
	public void onReshape(final int handle, final double dx, final double dy, final int sepx, final int sepy)
	{
		// Handles 0 to 3 are the north-west, north-east, south-east and south-west corners. The
		// centre moves by half the drag so the opposite edge stays put: with sepx 1, posx 0 and
		// sizex 2, dragging handle 1 by dx = 1 gives posx 0.5 and sizex 3, with edges at -1 and 2.
		// Any other handle leaves the sizes at 0, and nothing changes.
		double _posx = posx;
		double _posy = posy;
		double _sizex = 0.0;
		double _sizey = 0.0;
		/* north-west-handle-dragged */
		if (handle == 0)
		{
			_posx = posx + dx / 2;
			_posy = posy + dy / 2;
			_sizex = sizex - dx / sepx;
			_sizey = sizey - dy / sepy;
		}
		/* north-east-handle-dragged */
		else if (handle == 1)
		{
			_posx = posx + dx / 2;
			_posy = posy + dy / 2;
			_sizex = sizex + dx / sepx;
			_sizey = sizey - dy / sepy;
		}
		/* south-east-handle-dragged */
		else if (handle == 2)
		{
			_posx = posx + dx / 2;
			_posy = posy + dy / 2;
			_sizex = sizex + dx / sepx;
			_sizey = sizey + dy / sepy;
		}
		/* south-west-handle-dragged */
		else if (handle == 3)
		{
			_posx = posx + dx / 2;
			_posy = posy + dy / 2;
			_sizex = sizex - dx / sepx;
			_sizey = sizey + dy / sepy;
		}

		// Both new sizes must exceed 0.1 for either axis to change.
		if (_sizex > 0.1 && _sizey > 0.1)
		{
			posx = _posx;
			sizex = _sizex;
			// onAttributesChanged writes the new values to the editor properties.
			onAttributesChanged();
		}
		if (_sizex > 0.1 && _sizey > 0.1)
		{
			posy = _posy;
			sizey = _sizey;
			onAttributesChanged();
		}
		CoreUtils.resetLastCentre();
	}

	public void executeThread(final Runnable runnable, Object... object)
	{
		final Entity entity = this;

		// The runnable runs on a new thread. Completion is handed to the core through
		// addPendingEvent as a ThreadExecutedEvent. If the runnable throws, no event is queued.
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				runnable.run();

				ThreadExecutedEvent event = new ThreadExecutedEvent();				
				event.setEntity(entity);
				event.setRunnable(runnable);
				event.setObject(object);
				
				core.addPendingEvent(event);
			}
		});
		thread.start();
	}
	
	public void executeThread(final ExecutorService service, final Runnable runnable, Object... object)
	{
		final Entity entity = this;

		// Same hand-back as above, but run on the given executor. executePooledThread passes the
		// default pool from CoreUtils.
		service.execute(new Runnable()
		{
			public void run()
			{
				runnable.run();
			
				ThreadExecutedEvent event = new ThreadExecutedEvent();				
				event.setEntity(entity);
				event.setRunnable(runnable);
				event.setObject(object);
				
				core.addPendingEvent(event);
			}
		});
	}	
	
	public void executePooledThread(final Runnable runnable, Object... object)
	{
		final ExecutorService service = CoreUtils.getDefaultThreadPool();
		executeThread(service, runnable, object);
	}	
	
	public void onThreadExecuted(Runnable runnable, Object... object)
	{		
	}
	
	/**
	 * called when a move of this entity has finished, sets the final position
	 */
	public void onMoved(double x, double y, double z)
	{
		// moving is cleared before the position is written, so the getters return posx from here
		// on instead of interpolating.
		setMoving(false);
		setPosx(x);
		setPosy(y);
		setPosz(z);
		updateUtilization();
	}
	
	/**
	 * called when an item starts moving into this entity
	 */
	public void onStartInput(Entity input, Item item)
	{
		updateUtilization();
	}

	/**
	 * called when an item starts moving out of this entity
	 */
	public void onStartOutput(Entity output, Item item)
	{
		updateUtilization();
	}
	
	/**
	 * called when an item has arrived from the input entity: adds it and triggers this entity, its outputs and its observers
	 */
	public void onInput(final Entity input, final Item item)
	{
		// The item is added before any trigger, so triggered entities already find it in items.
		addItem(input, item); // add item to entity (item)buffer and mark last input...
		// In the synchronous case this entity is triggered ahead of other events at the current
		// time, and the outputs are triggered afterwards. Otherwise this entity is triggered
		// together with the outputs as a normal event, listed first.
		if(isSynchTriggerOnInput(input, item))
		{
			triggerEntityNowFirst(); // trigger self (synch)
			triggerEntities(false, outputs);
		}
		else
		{
			triggerEntities(true, outputs); // asynch default
		}
		triggerObservers(item, null);
		updateUtilization();
	}

	/**
	 * Placeholder for method that allows to call triggerEntityNowFirst() before triggerEntities()
	 */
	public boolean isSynchTriggerOnInput(Entity input, Item item)
	{
		return false;
	}
	
	/** called when an item has left to the output entity: removes it and triggers this entity, its inputs and its observers */
	public void onOutput(Entity output, Item item)
	{
		// The item is removed before this entity and its inputs are triggered, so they see the
		// freed space.
		delItem(output, item); // remove item from list
		triggerEntities(true, inputs); // asynch default
		triggerObservers(null, item);
		updateUtilization();
	}
	
	/**
	 * triggered by other entity
	 */
	public void onTrigger(Entity from)
	{
	}

	/**
	 * called on an observer when an observed entity received an input
	 */
	public void onInputObserverTrigger(Entity from, Item input)
	{
	}

	/**
	 * called on an observer when an observed entity sent an output
	 */
	public void onOutputObserverTrigger(Entity to, Item output)
	{
	}

	/**
	 * listener method for telegrams
	 */
	public void onTelegram(Telegram telegram)
	{
	}

	/**
	 * next port for output, -1 if none
	 */
	public int nextOutputPort()
	{
		return -1;
	}

	/* ----------------------------------------------------- statistics ----------------------------------------------------- */

	/**
	 * Updates the utilization state and adds the time spent in utilized state to the total utilized time
	 */
	public void updateUtilization()
	{
		// Only state changes are recorded. A busy span is added to totalUtilizedTime when the
		// entity goes idle, and time before warmUpPeriod is not counted. Example after onReset
		// with a warm-up of 1000: busy at 500 leaves lastUtilizedTime at 1000, and going idle at
		// 1500 adds 500.
		boolean check = isUtilized();
		if(check && !currentlyUtilized) { // was idle
			currentlyUtilized = true;
			if(core.now() > warmUpPeriod) lastUtilizedTime = core.now();
		}
		if(!check && currentlyUtilized) { // was busy
			currentlyUtilized = false;
			if(core.now() > warmUpPeriod) totalUtilizedTime += core.now()-lastUtilizedTime;
		}
	}

	/**
	 * reset the utilization-states and statistics variables
	 */
	public void resetStatistics()
	{
		totalInputs = 0;
		totalOutputs = 0;
		totalUtilizedTime = 0;
		// Moves the warm-up end to now so the counters restart from this moment. This overwrites
		// the entity's configured warmUpPeriod value.
		warmUpPeriod = core.now();
		lastUtilizedTime = core.now();
		updateUtilization();
	}
	
	
	public boolean isUtilized()
	{
		// Any held item, own movement or pending transfer counts as busy. Every change to these
		// must be followed by updateUtilization for the statistics to see it.
		return hasItem() || isMoving() || inTransfer();
	}
	
	/**
	 * utilization in percent since the end of the warm-up period
	 */
	public double getUtilization()
	{
		// Percentage of the time since the end of warm-up, with an ongoing busy span added on the
		// fly. Example: warm-up 1000, now 3000, 500 ms recorded and busy since 2500 give (500 +
		// 500) / 2000 * 100 = 50. Until warm-up has ended, 0 is returned.
		if(core.now()-warmUpPeriod > 0) {
			long correctionValue = 0;
			if(isUtilized()) 
				correctionValue = core.now()-lastUtilizedTime;
			// add time since last change (zero if state idle) to totalUtilizedTime
			return (double) (totalUtilizedTime + correctionValue)/(core.now()-warmUpPeriod)*100;
		}
		return 0;
	}
	

	/* ----------------------------------------------------- boolean state inquirers ----------------------------------------------------- */

	/**
	 * whether this entity is ready to receive the item from the input entity
	 */
	public boolean readyForInput(Entity input, Item item)
	{
		return false;
	}

	/**
	 * whether this entity is ready to send the item to the output entity
	 */
	public boolean readyForOutput(Entity output, Item item)
	{
		return false;
	}

	/**
	 * whether this entity is ready to receive the item from outside the model
	 */
	public boolean readyForExternalInput(Item item)
	{
		return false;
	}

	/**
	 * whether this entity is ready to send the item outside the model
	 */
	public boolean readyForExternalOutput(Item item)
	{
		return false;
	}
	
	/* ----------------------------------------------------- exchanges-for-entity-transaction ----------------------------------------------------- */

	/** local x position of an item arriving from the input entity */
	public double getInputOffsetx(Entity input, Item item)
	{ return 0.0; }
	
	/** local y position of an item arriving from the input entity */
	public double getInputOffsety(Entity input, Item item)
	{ return 0.0; }
	
	/** local z position of an item arriving from the input entity */
	public double getInputOffsetz(Entity input, Item item)
	{ return 0.0; }
	
	/** minimum input transfer duration */
	public long getMinimumInputTransferTime()
	{ return 0; }

	/** Returns buffer item with specified id (optional with trimmed id and item ids) */
	public Item getItemById(String id, boolean trimmed)
	{
		if(id != null) {
			// With trimmed set, both the searched id and each item id are trimmed before
			// comparing. A null id returns null.
			id = (trimmed) ? id.trim() : id;
			for(Item item : items) {
				String itemId = (trimmed) ? item.getId().trim() : item.getId();
				if(itemId.equals(id)) return item;
			}
		}
		return null;
	}
	
	public void setBounds(double posx, double posy, double posz, double sizex, double sizey, double sizez)
	{
		setPos(posx, posy, posz);
		setSize(sizex, sizey, sizez);
	}
	
	public void setPos(double x, double y, double z)
	{
		setPosx(x); setPosy(y); setPosz(z);
	}

	public void setSize(double x, double y, double z)
	{
		setSizex(x); setSizey(y); setSizez(z);
	}
	
	public String getCurrentStackTrace()
    {
		StringBuilder s = new StringBuilder();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement traceElement : stackTrace) {
            s.append("\tat " + traceElement + "\n");
        }
        return s.toString();
    }

	public boolean isDebugLog() {
		return core.isDebugLog();
	}
	
	public void logDebug(String message)
	{
		core.logDebug(this, message);
	}

	public void logInfo(String message)
	{
		core.logInfo(this, message);
	}
	
	public void logWarn(String message)
	{
		core.logWarn(this, message);
	}
	
	public void logError(String message)
	{
		core.logError(this, message);
	}
	
	public void logError(String message, Throwable throwable)
	{
		core.logError(this, message, throwable);
	}
	
/* ----------------------------------------------------- getters/setters properties ----------------------------------------------------- */

	public String getTrimmedId()
	{
		return id.trim();
	}

	/**
	 * Getter for core entity.
	 * <HR>
	 * 
	 * @return (current) core.
	 */
	public Core getCore()
	{
		return core;
	}

	/**
	 * Setter for the core.
	 * <HR>
	 * 
	 * @param core
	 *            new core.
	 */
	public void setCore(Core core)
	{
		this.core = core;
	}
	
	public void setTransientEntity(boolean transientEntity)
	{
		this.transientEntity = transientEntity;
	}

	public boolean isTransientEntity()
	{
		return transientEntity;
	}	

	/**
	 * Getter for buffer items
	 * <HR>
	 * 
	 * @return Items held in buffer.
	 */
	public List<Item> getItems()
	{
		return items;
	}

	/**
	 * Setter for buffer items
	 * <HR>
	 * 
	 * @param items
	 *            Items to be plugged into the buffer
	 */
	public void setItems(List<Item> items)
	{
		this.items = items;
	}

	/**
	 * Getter for the Id of this entity (NOT trimmed!)
	 * <HR>
	 * 
	 * @return Id of this entity (unique in core).
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Setter for the Id of this entity (uniqueness is not checked)
	 * <HR>
	 * 
	 * @param id new id
	 */
	public void setId(String id)
	{
		this.id = id;
	}
	
	public Set<String> getGroups()
	{
		return groups;
	}

	public List<EntityGroup> getEntityGroups()
	{
		List<EntityGroup> result = new ArrayList<>();
		// One entry per group name, holding whatever core.getEntityGroup returns for it.
		if (groups != null) groups.forEach(name -> result.add(core.getEntityGroup(name)));
		
		return result;
	}

	public void setGroups(Set<String> groups)
	{
		this.groups = groups;
	}

	/**
	 * Getter for layer number on which the entity is visible
	 * <HR>
	 * 
	 * @return Layer number.
	 */
	public int getLayer()
	{
		return layer;
	}

	/**
	 * Setter for layer number on which the entity is visible
	 * <HR>
	 * 
	 * @param layer int Layer number
	 */
	public void setLayer(int layer)
	{
		this.layer = layer;
	}

	public List<Integer> getMultiLayers()
	{
		return multiLayers;
	}

	/**
	 * Setter for additional/optional multi-layer drawing for this entity
	 * <hr>
	 * 
	 * @param multiLayers list of (additional) layer numbers to draw this entity on
	 */
	public void setMultiLayers(List<Integer> multiLayers)
	{
		this.multiLayers = multiLayers;
	}

	public List<Integer> getGhostLayers()
	{
		return ghostLayers;
	}

	public void setGhostLayers(List<Integer> ghostLayers)
	{
		this.ghostLayers = ghostLayers;
	}

	public boolean isDrawOnLayer(int l)
	{
		return l == layer || (multiLayers != null && multiLayers.contains(l));
	}

	public boolean isDrawGhostOnLayer(int l)
	{
		// The ghost outline is never drawn on a layer where the entity is drawn normally.
		return !isDrawOnLayer(l) && ghostLayers.contains(l);
	}

	public String getDomain()
	{
		// An empty or null domain falls back to "layer" plus the layer number, so layer 3 gives
		// "layer3".
		return (domain != null && !domain.isEmpty()) ? domain : "layer" + layer;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	/**
	 * Getter for position of entity in the application space (x)
	 * <HR>
	 * 
	 * @return x position
	 */
	public double getPosx()
	{
		return posx;
	}

	/**
	 * Setter for position of entity in the application space (x)
	 * <HR>
	 * 
	 * @param posx
	 *            x position
	 */
	public void setPosx(double posx)
	{
		this.posx = posx;
	}

	/**
	 * Getter for position of entity in the application space (y)
	 * <HR>
	 * 
	 * @return y position
	 */
	public double getPosy()
	{
		return posy;
	}

	/**
	 * Setter for position of entity in the application space (y)
	 * <HR>
	 * 
	 * @param posy
	 *            y position
	 */
	public void setPosy(double posy)
	{
		this.posy = posy;
	}

	/**
	 * Getter for position of entity in the application space (z)
	 * <HR>
	 * 
	 * @return z position
	 */
	public double getPosz()
	{
		return posz;
	}

	/**
	 * @return effective z position (taken from the layer entity if posz is 0)
	 */
	public double getEffectivePosz() {
		// A posz of (relatively) 0 is taken as unset, and the layer's z is used instead.
		if (MathUtils.relativelyEqual(posz, 0) && core != null) return core.getLayer(layer).getPosz(); // if z explicitly 0 -> infer from layer entity 
		return posz;
	}

	/**
	 * @return strategic area, or null if empty
	 */
	public String getEffectiveStratArea()
	{
		if (!StringUtils.isEmpty(stratArea)) 
			return stratArea;
		
		return null;
	}

	public String getEffectiveGtpSourceArea()
	{
		if (!StringUtils.isEmpty(gtpSourceArea)) 
			return gtpSourceArea;
		
		return null;
	}
	
	/**
	 * @return effective physical area (may be implicitly supplied by layer entity)
	 */
	public String getEffectivePhysArea()
	{
		// The entity's own value wins, and the layer's value is the fallback. Null means neither
		// is set.
		if (!StringUtils.isEmpty(physArea)) 
			return physArea;
		
		if (core != null)
		{
			Layer l = core.getLayer(layer); 
			if (!StringUtils.isEmpty(l.getPhysArea())) return l.getPhysArea();
		}
			
		return null;
	}

	/**
	 * @return effective floor (may be implicitly supplied by layer entity)
	 */
	public String getEffectiveFloor()
	{ 
		if (!StringUtils.isEmpty(floor)) 
			return floor;
		
		if (core != null)
		{
			Layer l = core.getLayer(layer); 
			if (!StringUtils.isEmpty(l.getFloor())) 
				return l.getFloor();
		}
		
		
		return null;
	}

	/**
	 * whether this entity offers the WMS properties in the editor
	 * <hr>
	 * 
	 * @return true if the WMS properties are shown
	 */
	public boolean hasWmsProperties()
	{
		return false;
	}

	/**
	 * Getter for the strategic area
	 * <HR>
	 * 
	 * @return strategic area
	 */
	public String getStratArea()
	{
		return stratArea;
	}

	public String getGtpSourceArea()
	{
		return gtpSourceArea;
	}

	/**
	 * Setter for the strategic area
	 * <HR>
	 * 
	 * @param strategicArea
	 *            strategic area
	 */
	public void setStratArea(final String strategicArea)
	{
		this.stratArea = strategicArea;
	}

	public String getPhysArea()
	{
		return physArea;
	}

	public void setPhysArea(final String physArea)
	{
		this.physArea = physArea;
	}

	public String getFloor()
	{
		return floor;
	}

	public void setFloor(final String floor)
	{
		this.floor = floor;
	}

	public boolean isQtyManaged()
	{
		return qtyManaged;
	}

	public void setQtyManaged(final boolean qtyManaged)
	{
		this.qtyManaged = qtyManaged;
	}

	public void setGtpSourceArea(String gtpSourceArea)
	{
		this.gtpSourceArea = gtpSourceArea;
	}
	
	/**
	 * Setter for position of entity in the application space (z)
	 * <HR>
	 * 
	 * @param posz
	 *            z position
	 */
	public void setPosz(double posz)
	{
		this.posz = posz;
	}
	
	/**
	 * Getter for rotation angle of entity
	 * <HR>
	 * 
	 * @return Rotation angle in degrees.
	 */
	public double getRotation()
	{
		return rotation;
	}

	/**
	 * Setter for rotation angle of entity.
	 * <HR>
	 * 
	 * @param rotation
	 *            rotation in degrees
	 */
	public void setRotation(double rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * Getter for size of entity in the application space (x)
	 * <HR>
	 * 
	 * @return x size
	 */
	public double getSizex()
	{
		return sizex;
	}

	/**
	 * Setter for size of entity in the application space (x)
	 * <HR>
	 * 
	 * @param sizex
	 *            x size
	 */
	public void setSizex(double sizex)
	{
		this.sizex = sizex;
	}

	/**
	 * Getter for size of entity in the application space (y)
	 * <HR>
	 * 
	 * @return y size
	 */
	public double getSizey()
	{
		return sizey;
	}

	/**
	 * Setter for size of entity in the application space (y)
	 * <HR>
	 * 
	 * @param sizey
	 *            y size
	 */
	public void setSizey(double sizey)
	{
		this.sizey = sizey;
	}

	/**
	 * Getter for size of entity in the application space (z)
	 * <HR>
	 * 
	 * @return z size
	 */
	public double getSizez()
	{
		return sizez;
	}

	/**
	 * Setter for size of entity in the application space (z)
	 * <HR>
	 * 
	 * @param sizez
	 *            z size
	 */
	public void setSizez(double sizez)
	{
		this.sizez = sizez;
	}
	
	/**
	 * Getter for transparency of background.
	 * <HR>
	 * 
	 * @return boolean Transparency (on/off).
	 */
	public boolean isTransparent()
	{
		return transparent;
	}

	/**
	 * Setter for transparency of background.
	 * <HR>
	 * 
	 * @param transparent Transparency (on/off).
	 */
	public void setTransparent(boolean transparent)
	{
		this.transparent = transparent;
	}

	public boolean isHideLinks()
	{
		return hideLinks;
	}

	public void setHideLinks(boolean hideLinks)
	{
		this.hideLinks = hideLinks;
	}

	public boolean showLinks()
	{
		return false;
	}
	
	public boolean isDashedLink(Entity link)
	{
		return false;
	}
	
	/**
	 * Getter for description (just a property to write something for this entity)
	 * <HR>
	 * 
	 * @return Description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Setter for description (just a property to write something for this entity)
	 * <HR>
	 * 
	 * @param description
	 *            description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	public long getWarmUpPeriod()
	{
		return warmUpPeriod;
	}

	public void setWarmUpPeriod(long warmUpPeriod)
	{
		this.warmUpPeriod = warmUpPeriod;
	}
	
	public boolean isLogItems() {
		return logItems;
	}
	
	public void setLogItems(boolean logItems) {
		this.logItems = logItems;
	}
	
	public long getLastUpdate()
	{
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Getter for input entities this is linked with.
	 * <HR>
	 * 
	 * @return Entities inputing to this one.
	 */
	public List<Entity> getInputs()
	{
		return inputs;
	}

	/**
	 * Setter for input entities this is linked with
	 * <HR>
	 * 
	 * @param inputs
	 *            Input entities to be plugged into the link table
	 */
	public void setInputs(List<Entity> inputs)
	{
		this.inputs = inputs;
	}

	public String[] getOutputIdAllowedValues()
	{
		// Ids in output port order.
		return outputs.stream().map(Entity::getId).collect(Collectors.toList()).toArray(new String[0]);

	}

	public String[] getInputOutputIdAllowedValues()
	{
		// Ids sorted, each linked entity once.
		return getLinked().stream().map(Entity::getId).collect(Collectors.toList()).toArray(new String[0]);
	}
	
	/**
	 * Getter for output entities this is linked with
	 * <HR>
	 * 
	 * @return Entities outputing from this one.
	 */
	public List<Entity> getOutputs()
	{
		return outputs;
	}

	/**
	 * Setter for output entities this is linked with
	 * <HR>
	 * 
	 * @param outputs
	 *            Output entities to be plugged into the link table
	 */
	public void setOutputs(List<Entity> outputs)
	{
		this.outputs = outputs;
	}
	
	/**
	 * Getter for input names.
	 * <HR>
	 * 
	 * @return Names of the in-coming links.
	 */
	public List<String> getInputNames()
	{
		return inputNames;
	}

	/**
	 * Setter for input names
	 * <HR>
	 * 
	 * @param inputNames
	 */
	public void setInputNames(List<String> inputNames)
	{
		this.inputNames = inputNames;
	}
	
	/**
	 * Getter for output names
	 * <HR>
	 * 
	 * @return Names of the out-going links.
	 */
	public List<String> getOutputNames()
	{
		return outputNames;
	}

	/**
	 * Setter for output names
	 * <HR>
	 * 
	 * @param outputNames
	 */
	public void setOutputNames(List<String> outputNames)
	{
		this.outputNames = outputNames;
	}
	
    public Set<MfsRichLink> getRichLinks()
    {
        return richLinks;
    }

	public Set<MfsRichLink> getOutputRichLinks()
	{
		// Only links that report this entity as their source.
		return richLinks.stream().filter(rl -> rl.isOutputFrom(this)).collect(Collectors.toSet());
	}

    public MfsRichLink getRichLink(Entity otherEntity)
    {
        if (!richLinks.isEmpty())
        {
            // Returns the first link that connects to otherEntity. If several match, the HashSet
            // iteration order decides.
            for (MfsRichLink link : richLinks)
                if (link.isLink(otherEntity)) return link;
        }
        
        return null;
    }
    
    public MfsRichLink getOutputRichLink(Entity toOtherEntity)
    {
        if (!richLinks.isEmpty())
        {
            for (MfsRichLink link : richLinks)
                if (link.isInputTo(toOtherEntity)) return link;
        }
        
        return null;
    }
    
	/**
	 * Getter for entity properties
	 * <HR>
	 * 
	 * @return Properties.
	 */
	public List<Property> getProperties()
	{
		return properties;
	}

	/**
	 * Setter for entity properties.
	 * <HR>
	 * 
	 * @param properties
	 *            properties
	 */
	public void setProperties(List<Property> properties)
	{
		this.properties = properties;
	}
	
	public Map<String, Object> getTags()
	{
		return tags;
	}

	/**
	 * Setter for the tagging map
	 * 
	 * @param tags
	 *            map of tags
	 */
	public void setTags(Map<String, Object> tags)
	{
		this.tags = tags;
	}

	public boolean isCurrentInput(Item item)
	{
		// True when an entity currently transferring to this one holds an item with the same id
		// whose move target has this entity's id. Ids are compared, not instances.
		for(Entity input : getCurrentInputs())
		{
			for(Item otherItem : input.getItems())
			{
				if((otherItem.getId().equals(item.getId())) && (otherItem.getMoveOutput() != null)) 
					if(otherItem.getMoveOutput().getId().equals(getId())) return true;
			}
		}
		return false;
	}	
	
	public List<Entity> getCurrentInputs()
	{
		return currentInputs;
	}

	public void setCurrentInputs(List<Entity> currentInputs)
	{
		this.currentInputs = currentInputs;
	}

	public List<Entity> getCurrentOutputs()
	{
		return currentOutputs;
	}
	
	public void setCurrentOutputs(List<Entity> currentOutputs)
	{
		this.currentOutputs = currentOutputs;
	}
	
	public String getObserver()
	{
		return observer;
	}
	
	public void setObserver(String observer)
	{
		this.observer = observer;
	}
	
	public Set<Entity> getObservers()
	{
		return observers;
	}
	
	public void setObservers(Set<Entity> observers)
	{
		this.observers = observers;
	}
	
	public boolean isMoving()
	{
		return moving;
	}

	public void setMoving(boolean moving)
	{
		this.moving = moving;
	}

	public double getMoveStartx()
	{
		return moveStartx;
	}

	public void setMoveStartx(double moveStartx)
	{
		this.moveStartx = moveStartx;
	}

	public double getMoveStarty()
	{
		return moveStarty;
	}

	public void setMoveStarty(double moveStarty)
	{
		this.moveStarty = moveStarty;
	}

	public double getMoveStartz()
	{
		return moveStartz;
	}

	public void setMoveStartz(double moveStartz)
	{
		this.moveStartz = moveStartz;
	}

	public double getMoveStopx()
	{
		return moveStopx;
	}

	public void setMoveStopx(double moveStopx)
	{
		this.moveStopx = moveStopx;
	}

	public double getMoveStopy()
	{
		return moveStopy;
	}

	public void setMoveStopy(double moveStopy)
	{
		this.moveStopy = moveStopy;
	}

	public double getMoveStopz()
	{
		return moveStopz;
	}

	public void setMoveStopz(double moveStopz)
	{
		this.moveStopz = moveStopz;
	}

	public long getMoveStartTime()
	{
		return moveStartTime;
	}

	public void setMoveStartTime(long moveStartTime )
	{
		this.moveStartTime = moveStartTime;
	}

	public long getMoveStopTime()
	{
		return moveStopTime;
	}

	public void setMoveStopTime(long moveStopTime)
	{
		this.moveStopTime = moveStopTime;
	}

	public long getLastErrorTime()
	{
		return lastErrorTime;
	}

	public void setLastErrorTime(long lastErrorTime)
	{
		this.lastErrorTime = lastErrorTime;
	}

	public String getLastErrorMessage()
	{
		return lastErrorMessage;
	}

	public void setLastErrorMessage(String lastErrorMessage)
	{
		this.lastErrorMessage = lastErrorMessage;
	}

	public boolean isTransferItemRotation()
	{
		return transferItemRotation;
	}

	public void setTransferItemRotation(boolean transferItemRotation)
	{
		this.transferItemRotation = transferItemRotation;
	}

	public double getBufferPosx()
	{
		return bufferPosx;
	}

	public void setBufferPosx(double bufferPosx)
	{
		this.bufferPosx = bufferPosx;
	}

	public double getBufferPosy()
	{
		return bufferPosy;
	}

	public void setBufferPosy(double bufferPosy)
	{
		this.bufferPosy = bufferPosy;
	}

	public double getBufferSizex()
	{
		return bufferSizex;
	}

	public void setBufferSizex(double bufferSizex)
	{
		this.bufferSizex = bufferSizex;
	}

	public double getBufferSizey()
	{
		return bufferSizey;
	}

	public void setBufferSizey(double bufferSizey)
	{
		this.bufferSizey = bufferSizey;
	}

	public boolean isError()
	{
		return error;
	}

	public void setError(boolean error)
	{
		this.error = error;
	}

	/** utility getter to get total entity input (total input quantities) */
	public long getTotalInputs()
	{
		return totalInputs;
	}

	public void setTotalInputs(long totalInputs)
	{
		this.totalInputs = totalInputs;
	}

	/** utility getter to get total entity output (total output quantities) */
	public long getTotalOutputs()
	{
		return totalOutputs;
	}

	public void setTotalOutputs(long totalOutputs)
	{
		this.totalOutputs = totalOutputs;
	}

	public Entity getRoutePrevious()
	{
		return routePrevious;
	}

	public void setRoutePrevious(Entity routePrevious)
	{
		this.routePrevious = routePrevious;
	}

	public double getRouteDistance()
	{
		return routeDistance;
	}

	public void setRouteDistance(double routeDistance)
	{
		this.routeDistance = routeDistance;
	}

	public boolean isCurrentlyUtilized()
	{
		return currentlyUtilized;
	}

	public void setCurrentlyUtilized(boolean currentlyUtilized)
	{
		this.currentlyUtilized = currentlyUtilized;
	}

	/** simulation time of the last switch to utilized state */
	public long getLastUtilizedTime()
	{
		return lastUtilizedTime;
	}

	public void setLastUtilizedTime(long lastUtilizedTime)
	{
		this.lastUtilizedTime = lastUtilizedTime;
	}
	
	/** total time spent in utilized state */
	public long getTotalUtilizedTime()
	{
		return totalUtilizedTime;
	}

	public void setTotalUtilizedTime(long totalUtilizedTime)
	{
		this.totalUtilizedTime = totalUtilizedTime;
	}

	/**
	 * Getter for transient entity (extension) properties
	 * <HR>
	 * 
	 * @return Properties.
	 */
	public Map<String, Object> getStash()
	{
		return stash;
	}

	/**
	 * Setter for transient entity (extension) properties .
	 * <HR>
	 * 
	 * @param stash
	 *            stash
	 */
	public void setStash(Map<String, Object> stash)
	{
		this.stash = stash;
	}

	public static void setExecuteRealtimeAsCoretime(boolean executeRealtimeAsCoretime)
	{
		Entity.executeRealtimeAsCoretime = executeRealtimeAsCoretime;
	}
	
}

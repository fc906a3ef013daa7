/*
 * A conveyor entity for bins that, on each reset, links itself to the JSimBinController with the
 * same jsimId and to the conveyors that share its station name. It accepts outside items only as
 * bins, and only while it is empty and not transferring. nextOutputPort takes its port from the
 * routing strategies. Telegrams and station errors go through the linked controller. The editor's
 * "Auto" function fills the routing strategies from the conveyor graph, and onValidate checks them
 * against the output ports.
 */
package com.obtedor.simulation.jsim.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.ValidationMessage.Severity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.PCXBinMoveOrder;
import com.dalmelix.simulation.items.Bin;
import com.obtedor.simulation.jsim.dialogs.JSimBinConveyorRuntimeDialog;
import com.obtedor.simulation.jsim.driver.JSimTelegram;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

public class JSimBinConveyor extends AbstractConveyor
{
	private static final long			serialVersionUID	= 1L;

	/**
	 * Compared with each JSimBinController's id in onReset to pick this conveyor's controller;
	 * empty by default.
	 */
	protected String					jsimId;
	/**
	 * Groups conveyors into a station: sameStation compares this name with String.equals, and
	 * getAliasId returns it as the label.
	 */
	protected String					stationName;
	/**
	 * When set, onInput passes each arriving bin to handleTubQuery.
	 */
	protected boolean					tubQuery;
	/**
	 * Ordered node-to-port pairs. Only the first entry decides the output port, while onValidate
	 * checks the whole list; the default single entry routes "*" to port 0.
	 */
	protected List<JsimRoutingStrategy>	routingStrategies;

	/**
	 * Transient and rebuilt on every reset, so it is null until the first onReset; getNodes and
	 * setNodes expose it.
	 */
	protected transient Map<String, JSimBinConveyor>	stations;
	/**
	 * Set by onReset, or null when no controller carries this jsimId; sendTelegram and
	 * handleStationError depend on it.
	 */
	protected transient JSimBinController				controller;

	// Constructor --------------------------------------------------------------------------------

	public JSimBinConveyor()
	{
		sizex = 0.8;
		sizey = 0.8;
		sizez = 1.0;

		transferSpeed = 0.6;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;

		// With this default of 0, onValidate flags any conveyor that has two or more outputs until
		// the default port is set to -1.
		defaultOutputPort = 0;
		jsimId = "";
		stationName = "-";
		tubQuery = false;

		routingStrategies = new ArrayList<>();
		routingStrategies.add( new JsimRoutingStrategy("*", 0) );
	}

	// Entity -------------------------------------------------------------------------------------

	@Override
	public void onLoad()
	{
		super.onLoad();
		// Loaded data may lack the list, so an empty one is put in its place; clone,
		// nextOutputPort and onValidate iterate it without null checks. Unlike the constructor,
		// this adds no wildcard entry, so nextOutputPort returns -1 until strategies are set.
		if( routingStrategies == null ) {
			routingStrategies = new ArrayList<>();
		}
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		// These keys must match the ones read back in onPropertiesChanged; all four go into the
		// "JSim Bin Conveyor" group.
		setStringProperty("jsimId", jsimId, "JSim Bin Conveyor");
		setStringProperty("stationName", stationName, "JSim Bin Conveyor");
		setBooleanProperty("tubQuery", tubQuery, "JSim Bin Conveyor");
		setListProperty("routingStrategies", routingStrategies, "JSim Bin Conveyor",
				createPojoListProperty(JsimRoutingStrategy.class));
	}

	@Override
	public void onPropertiesChanged()
	{
		jsimId = getStringProperty("jsimId");
		stationName = getStringProperty("stationName");
		tubQuery = getBooleanProperty("tubQuery");
		routingStrategies = getListProperty("routingStrategies", JsimRoutingStrategy.class);

		// Called after the fields are refreshed, so anything the superclass does in response
		// already sees the new values.
		super.onPropertiesChanged();
	}

	@Override
	public Object clone()
	{
		try
		{
			JSimBinConveyor entity = (JSimBinConveyor) super.clone();
			// A new list is made, so adding or removing strategies on the copy leaves the
			// original's list unchanged; the strategy objects inside it are still shared.
			entity.routingStrategies = new ArrayList<>( this.routingStrategies );

			return entity;
		}
		catch( Exception e ) {
			// Any failure is logged and null is returned, so callers must handle a null copy.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public void onReset()
	{
		super.onReset();

		// Both transient links are cleared first, so a controller removed since the last run is
		// not kept.
		this.controller = null;
		this.stations = new HashMap<>();

		// One scan over all entities. Conveyors whose station name equals this one's, this
		// conveyor included, are put under that name, so later ones replace earlier ones under the
		// same key. Any JSimBinController whose id equals jsimId becomes the controller, and the
		// last match in entity order wins.
		for( Entity entity : core.getEntities() ) {
			if( entity instanceof JSimBinConveyor ) {
				JSimBinConveyor conveyor = (JSimBinConveyor) entity;
				if( conveyor.sameStation(this) ) {
					stations.put( conveyor.getStationName(), conveyor );
				}
			}

			if( entity instanceof JSimBinController ) {
				JSimBinController cont = (JSimBinController) entity;
				if( cont.getJSimId().equals(jsimId) ) {
					controller = cont;
				}
			}
		}
	}

	@Override
	public void onInput(Entity input, Item item)
	{
		super.onInput(input, item);
		// The cast assumes every input is a Bin. readyForExternalInput admits only bins from
		// outside, and any other item type arriving here throws ClassCastException.
		Bin bin = (Bin) item;

		if( tubQuery ) {
			handleTubQuery(bin);
		}
	}

	@Override
	public void onStartOutput(Entity output, Item item)
	{
		super.onStartOutput(output, item);
	}

	@Override
	public void onTrigger(Entity from)
	{
		super.onTrigger(from);
	}

	// Notifications ------------------------------------------------------------------------------

	/**
	 * Called whenever a new bin enters the conveyor and tub querying is enabled. Currently only
	 * logs the query for a resting, unannounced bin on this conveyor.
	 * @param bin the new bin on the conveyor.
	 */
	public void handleTubQuery(Bin bin)
	{
		// Bins still moving, bins already announced and bins this conveyor does not hold are
		// skipped.
		if( hasItem(bin) && !bin.isMoving() && !bin.isAnnounced() )
		{
			core.logInfo(this, "handle tub query for bin " + bin);
		}
	}

	public void handleMoveCompletion(Bin bin, PCXBinMoveOrder order)
	{
		// Only logs in either case; the message shows whether a controller was linked at reset.
		if( controller != null ) {
			core.logInfo(this, "handle move completion for bin " + bin);
		}
		else {
			core.logInfo(this, "unable to handle move completion for bin " + bin + ", no pcx controller found for pcxId " + jsimId);
		}
	}

	public void handleManualOperation(boolean state)
	{
		core.logInfo(this, "handle manual operation with state=" + state);
	}

	/**
	 * Sends a telegram from this station through the controller, if one was found.
	 * @param telegram the telegram to be delivered.
	 */
	public void sendTelegram( JSimTelegram telegram ) {
		// Without a controller the telegram is dropped after the error is logged.
		if( controller != null ) {
			controller.sendTelegram(this, telegram);
		}
		else {
			core.logError(this, "unable to send telegram, no jsim controller found for pcxId " + jsimId + ": " + telegram);
		}
	}

	/**
	 * Returns the output port of the first routing strategy.
	 * @param item the item that looks for an exit.
	 * @return the port, or -1, if no valid port can be found.
	 */
	@Override
	public int nextOutputPort(Item item)
	{
		// The loop returns on its first entry either way, so later strategies and the item never
		// change the result. Example: with two outputs, a first strategy on port 1 gives 1, one on
		// port 2 logs an error and gives -1, and an empty list gives -1.
		for( JsimRoutingStrategy strategy : routingStrategies )
		{
			if( strategy.getPort() >= 0 && strategy.getPort() < outputs.size() ) {
				return strategy.getPort();
			}
			else
			{
				core.logError(this, "invalid output (" + strategy.getPort() + ") port for bin ");
				return -1;
			}
		}

		return -1;
	}

	public void handleStationError(boolean _error)
	{
		core.logInfo(this, "handle station error: " + _error);
		// Without a controller only the log entry is made. Otherwise each conveyor the controller
		// lists for this station name gets the flag and then notifies its observers.
		if( controller != null ) {
			List<JSimBinConveyor> station = controller.getStation(stationName);
			for( JSimBinConveyor conveyor : station ) {
				conveyor.setError(_error);
				conveyor.triggerObservers();
			}
		}
	}

	// Helpers ------------------------------------------------------------------------------------

	public boolean sameStation( Entity other )
	{
		// Anything that is not a JSimBinConveyor, null included, is never in the same station.
		if( other instanceof JSimBinConveyor )
		{
			JSimBinConveyor conveyor = (JSimBinConveyor) other;
			return conveyor.getStationName().equals(stationName);
		}

		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// Outside input never lands on an occupied or transferring conveyor, and it must be a Bin.
		return !hasItem() && !inTransfer() && item instanceof Bin;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		// Only the item this conveyor holds is released, and never during a transfer.
		return hasItem(item) && !inTransfer();
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
	    return super.readyForOutput( output, item );
	}

	@Override
	public String getAliasId() {
		// The alias is the station name, so the editor label and the station grouping always
		// agree.
		return stationName;
	}

	@Override
	public String getToolTip() {
		// getController is concatenated directly, so a missing controller shows as "null".
		return super.getToolTip() + "<br>controller="+getController();
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
	    return new JSimBinConveyorRuntimeDialog( parent );
	}

	@Override
	public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list)
	{
		// Only the routingStrategies list gets the Auto function; other keys leave the list
		// untouched.
		if( key.equals("routingStrategies") )
		{
			list.add( new ListPropertyEditFunction() {
				@Override
				public String getTitle() {
					return "Auto";
				}

				@Override
				public void action(BasicTable table)
				{
					// Auto replaces all rows. With zero or one output, a single wildcard row to
					// port 0 is enough.
					table.clear();
					if( getOutputs().size() <= 1 ) {
						table.addRow("*", "0");
					}
					else
					{
						// The visited set starts with this conveyor so the search never walks back
						// into it. It is shared across all ports, so an output already reached
						// through an earlier port is not queued again from a later one.
						Set<Entity> visisted = new TreeSet<>();
						visisted.add(JSimBinConveyor.this);

						for( int i=0; i<getOutputs().size(); i++ ) {
							Entity output = getOutputEntity(i);
							// Only outputs in this conveyor's station are followed. For each one,
							// every reachable conveyor of the station becomes a row mapping its
							// station name to port i; for example, port 1 leading to two such
							// conveyors gives two rows with "1".
							if( sameStation(output) ) {
								Set<JSimBinConveyor> _list = calculateNextNodes( (JSimBinConveyor)output, visisted );
								for( JSimBinConveyor next : _list ) {
									table.addRow(next.getStationName(), Integer.toString(i));
								}
							}
						}
					}
				}
			});
		}
	}

	// Drawing ------------------------------------------------------------------------------------

	@Override
	public Color getBackgroundColor()
	{
	    // An error outranks occupancy, which outranks the idle colour.
	    if( isError() ) return core.entityErrorColor;
	    if( hasItem() ) return core.entityOccupiedColor1;
	    return getBackgroundColorIdle();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		// fill background
		if( !transparent )
		{
			g.setColor( getBackgroundColor() );
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		// frame
		g.setColor(Color.blue);
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if( viewport.showDetails(core) )
		{
			// With a station name, three labels are drawn: the id and the alias stacked 14 pixels
			// apart near the first polygon point, and the station name near the fourth point.
			// Otherwise only the alias is drawn.
			if( !stationName.isEmpty() )
			{
				g.drawString( getId(), xpointsi[0]+4, ypointsi[0]+14 );
				g.drawString( getAliasId(), xpointsi[0]+4, ypointsi[0]+28 );
				g.drawString( getStationName(), xpointsi[3]+4, ypointsi[3]-5 );
			}
			else {
				g.drawString( getAliasId(), xpointsi[0]+4, ypointsi[0]+14 );
			}
		}
	}

	// Validator ----------------------------------------------------------------------------------

	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);

		if( getInputs().isEmpty() && getOutputs().isEmpty() ) {
			results.add( new ValidationMessage(this, "ports", "entity has no input and no output ports.", Severity.MEDIUM) );
		}

		// Every output port that leads to a conveyor needs at least one strategy naming that port,
		// and each uncovered port gives its own message. Ports leading to other entity types need
		// none.
		for( int i=0; i<outputs.size(); i++ )
		{
			if( getOutputEntity(i) instanceof AbstractConveyor )
			{
				boolean found = false;
				for( JsimRoutingStrategy strategy : getRoutingStrategies() ) {
					if( strategy.getPort() == i ) {
						found = true;
						break;
					}
				}

				if( !found ) {
					results.add( new ValidationMessage(this, "routing", "missing routing strategy for output conveyor at port " + i + ".", Severity.MEDIUM) );
				}
			}
		}

		// A node name seen before gives one message per repeat, so three strategies for the same
		// node give two messages.
		Set<String> set = new HashSet<>();
		for( JsimRoutingStrategy strategy : getRoutingStrategies() ) {
			if( set.contains(strategy.getNode()) ) {
				results.add( new ValidationMessage(this, "routing", "routing strategy is ambiguous ("+strategy.getNode()+").", Severity.MEDIUM) );
			}
			set.add( strategy.getNode() );
		}

		if( outputs.size() > 1 && defaultOutputPort != -1 ) {
			results.add( new ValidationMessage(this, "ports", "entity has several output ports, but declares a default output port.", Severity.MEDIUM) );
		}

		// controller is filled only by onReset, so this check reflects the links found at the last
		// reset.
		if (controller == null) {
			results.add( new ValidationMessage(this, "Controller", "no bin controller found for jsimId '" + jsimId + "'.", Severity.HIGH) );
		}
	}

	// Helpers ------------------------------------------------------------------------------------

	/**
	 * Calculates the set of BinConveyors of the start conveyor's station that are reachable from
	 * the given start entity.
	 * @param start the conveyor to start with.
	 * @param visited the set of already visited entities, extended by this method.
	 * @return a set of next entities.
	 */
	public static Set<JSimBinConveyor> calculateNextNodes( JSimBinConveyor start, Set<Entity> visited )
	{
		Set<JSimBinConveyor> results = new TreeSet<>();
		Queue<Entity> tovisit = new LinkedList<>();
		tovisit.add(start);

		// Breadth-first search from start. An entity is marked visited when taken from the queue,
		// and entities of another station are marked but not expanded, so the search stops at the
		// station's edge. Example: for a chain A to B to C where only A and B are in the station,
		// the result is {A, B} and C is added to visited.
		while( !tovisit.isEmpty() )
		{
			Entity next = tovisit.poll();
			visited.add( next );

			// start always passes this test because it compares its own name with itself.
			if( start.sameStation( next ) )
			{
				// sameStation is true only for a JSimBinConveyor, so this cast always succeeds; an
				// entity queued twice is added once, because results is a set.
				results.add( (JSimBinConveyor)next );

				for( Entity output : next.getOutputs() ) {
					if( !visited.contains(output) ) {
						tovisit.add( output );
					}
				}
			}
		}

		return results;
	}

	public JSimBinController getController() {
		return controller;
	} // getter JSimBinController

	public void setController(JSimBinController controller) {
		this.controller = controller;
	} // setter JSimBinController

	public String getJSimId() {
		return jsimId;
	} // getter jsimId

	public void setJSimId(String jsimId) {
		this.jsimId = jsimId;
	} // setter jsimId

	public String getStationName() {
		return stationName;
	} // getter stationName

	public void setStationName(String stationName) {
		this.stationName = stationName;
	} // setter stationName

    public boolean isTubQuery() {
        return tubQuery;
    } // isTubQuery

    public void setTubQuery(boolean tubQuery) {
        this.tubQuery = tubQuery;
    } // setTubQuery

    public Map<String, JSimBinConveyor> getNodes() {
        return stations;
    } // getter stations

    public void setNodes(Map<String, JSimBinConveyor> nodes) {
        this.stations = nodes;
    } // setter stations

	/**
	 * Returns the live list, not a copy, so a caller's edits change routing directly.
	 */
	public List<JsimRoutingStrategy> getRoutingStrategies() {
		return routingStrategies;
	} // getter routingStrategies

	public void setRoutingStrategies(List<JsimRoutingStrategy> routingStrategies) {
		this.routingStrategies = routingStrategies;
	} // setter routingStrategies

} // JSimBinConveyor

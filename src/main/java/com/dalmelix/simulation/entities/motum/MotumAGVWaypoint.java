/*
 * Models a waypoint in a vehicle path graph, drawn as a small square and holding a number, the
 * location names it is a stop for, and routing strategies that map segment names to output ports.
 * getNextWaypoint and getSegmentTo are opposite lookups over the same strategies: one goes from a
 * segment name to a linked waypoint, the other from a linked waypoint back to a segment name.
 * onAttributesChanged writes the fields out as editor properties and onPropertiesChanged reads
 * them back into the fields. Validation requires a nonzero number that no other waypoint uses.
 */
package com.dalmelix.simulation.entities.motum;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.StringListProperty;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class MotumAGVWaypoint extends Entity {
	private static final long serialVersionUID = 1L;
	protected int number;                                 // number of this waypoint
	protected List<String> locations;                     // location names of which this waypoint is a stop
	/**
	 * Each strategy pairs a segment name with an output port; an empty list makes routing fall
	 * back to the first waypoint among the outputs.
	 */
	protected List<MotumAGVRoutingStrategy> routingStrategies;

	public MotumAGVWaypoint() {
		transparent = true;
		sizex = 0.15;
		sizey = 0.15;
		sizez = 0.15;
		number = 0;
		locations = new ArrayList<String>();
		routingStrategies = new ArrayList<MotumAGVRoutingStrategy>();
	}
	@Override
	public Object clone() {
		try {
			MotumAGVWaypoint entity = (MotumAGVWaypoint)super.clone();
			// The lists are copied so the clone can add or remove entries without changing the
			// original, though both still share the same strategy objects.
			entity.locations = new ArrayList<String>(locations);
			entity.routingStrategies = new ArrayList<MotumAGVRoutingStrategy>(routingStrategies);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		// Reached only when cloning threw; the error is logged and the caller gets null.
		return(null);
	}
	@Override
	public String getCategory() {
		return("Motum");
	}
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("number", number, 0, "Waypoint");
		setListProperty("locations", locations, "Waypoint", new StringListProperty());
		setListProperty("routingStrategies", routingStrategies, "Waypoint", createPojoListProperty(MotumAGVRoutingStrategy.class));
	}
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		number = getIntegerProperty("number");
		locations = getListProperty("locations", String.class);
		routingStrategies = getListProperty("routingStrategies", MotumAGVRoutingStrategy.class);
	}
	public boolean hasLocation(String name) {
		return(locations.contains(name));
	}
	public boolean hasLocations() {
		return(!locations.isEmpty());
	}
	/**
	 * With no strategies the segment is ignored and the first waypoint output wins; otherwise the
	 * first strategy whose segment matches, ignoring case, and whose port leads to a waypoint
	 * decides. With strategies ("A",1) and ("B",2), segment "b" returns the waypoint on port 2.
	 * The result is null if nothing fits.
	 */
	public MotumAGVWaypoint getNextWaypoint(String segment) {
		if (routingStrategies.isEmpty()) {
			for (Entity output : outputs) {
				if (output instanceof MotumAGVWaypoint) {
					return((MotumAGVWaypoint)output);
				}
			}
		} else {
			for (MotumAGVRoutingStrategy strategy : routingStrategies) {
				if (strategy.getSegment().equalsIgnoreCase(segment)) {
					int port = strategy.getPort();
					Entity output = getOutputEntity(port);
					if (output instanceof MotumAGVWaypoint) {
						return((MotumAGVWaypoint)output);
					}
				}
			}
		}
		return(null);
	}
	public String getSegmentTo(MotumAGVWaypoint next) {
		if (routingStrategies.isEmpty()) {
			// Matches getNextWaypoint, which ignores the segment when there are no strategies.
			return("ANY");
		}
		int port = getOutputPort(next);
		for (MotumAGVRoutingStrategy strategy : routingStrategies) {
			if (strategy.getPort() == port) {
				return(strategy.getSegment());
			}
		}
		// Returned when no strategy names the port that leads to next.
		return(null);
	}
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (transparent == false) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// The shift signs treat points 0 to 3 as the top-left, top-right, bottom-right and
		// bottom-left corners in screen coordinates, moving each 2 pixels inward.
		if (hasLocations()) {
			// add an inner border
			xpointsi[0] += 2; ypointsi[0] += 2;
			xpointsi[1] -= 2; ypointsi[1] += 2;
			xpointsi[2] -= 2; ypointsi[2] -= 2;
			xpointsi[3] += 2; ypointsi[3] -= 2;
			g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		if (viewport.showDetails(core) == true) {
			// Drawn 14 pixels below corner 3, which has already been moved inward if the inner
			// border was drawn.
			g.drawString(Integer.toString(number), xpointsi[3], ypointsi[3] + 14);
		}
	}
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// Zero is the constructor default, so it counts as an unset number.
		if (number == 0) {
			results.add(new ValidationMessage(this, "waypoint", "waypoint number is missing"));
		}
		if (number != 0) {
			// verify that number is not already used
			for (Entity entity : core.getEntities()) {
				if (entity instanceof MotumAGVWaypoint) {
					MotumAGVWaypoint waypoint = (MotumAGVWaypoint)entity;
					if (waypoint != this && waypoint.getNumber() == number) {
						results.add(new ValidationMessage(this, "waypoint", "waypoint number " + number + " is already in use for waypoint " + waypoint.getId()));
					}
				}
			}
		}
	}
	@Override
	public String getToolTip() {
		// The tooltip text uses <br> as an HTML line break before the location list.
		return(super.getToolTip() + "<br>locations=" + getLocations().toString());
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public List<String> getLocations() {
		return locations;
	}
	public void setLocations(List<String> locations) {
		this.locations = locations;
	}
	public List<MotumAGVRoutingStrategy> getRoutingStrategies() {
		return routingStrategies;
	}
	public void setRoutingStrategies(List<MotumAGVRoutingStrategy> routingStrategies) {
		this.routingStrategies = routingStrategies;
	}
	@Override
	public boolean showLinks() {
		return(super.showLinks());
	}
}

/*
 * Builds a weasel system from a JSON configuration: a waypoint graph read from a
 * semicolon-separated layout table, a fleet of vehicles and one connector, each chosen by a
 * checkbox. build runs the parts in a fixed order into one shared list. The order matters because
 * buildFleet picks its start waypoint, and buildConnector its position, from the waypoints
 * buildLayout has already added. buildLayout creates one waypoint per code, links them through
 * optional trajectory points parsed by buildTrajectory, and translates the graph so its first
 * waypoint lands on the clicked point. Any exception empties the list and is logged.
 */
package com.dalmelix.simulation.builders;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.FileTextField;
import com.dalmelix.simulation.entities.weasel.Weasel;
import com.dalmelix.simulation.entities.weasel.WeaselConnector;
import com.dalmelix.simulation.entities.weasel.WeaselRoutingStrategy;
import com.dalmelix.simulation.entities.weasel.WeaselWaypoint;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class WeaselSystemBuilder implements EntityBuilder {
	@Override
	public String getName() {
		return "WeaselSystemBuilder";
	}

	@Override
	public String getCategory() {
		return "Weasel";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		List<Entity> entities = new ArrayList<>();
		
		FileTextField configInput = new FileTextField("", "System Configuration (*.json)", new String[] {"json"});
		
		JCheckBox connectorCheck = new JCheckBox();
		JCheckBox waypointsCheck = new JCheckBox();
		JCheckBox weaselsCheck = new JCheckBox();
		
		connectorCheck.setSelected(true);
		connectorCheck.setBorder(BorderFactory.createEmptyBorder());
		
		waypointsCheck.setSelected(true);
		waypointsCheck.setBorder(BorderFactory.createEmptyBorder());
		
		weaselsCheck.setSelected(true);
		weaselsCheck.setBorder(BorderFactory.createEmptyBorder());
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(4, 1, 5, 5));
		
		panel.add(DialogUtils.createLabelledComponent("system.json:", configInput, 80, 220));
		panel.add(DialogUtils.createLabelledComponent("connector:", connectorCheck, 80, 220));
		panel.add(DialogUtils.createLabelledComponent("waypoints:", waypointsCheck, 80, 220));
		panel.add(DialogUtils.createLabelledComponent("weasels:", weaselsCheck, 80, 220));

		int result = JOptionPane.showConfirmDialog(null, panel, "Weasel System Builder",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			String configFile = configInput.getText();
			
			try {
				JsonObject config = loadConfig(configFile);
				// The configuration path is stored under "file" so buildLayout can find the layout
				// table next to it.
				config.addProperty("file", configFile);
				
				double scalex = 1000.0;
				// Table coordinates are divided by these scales. The negative y scale flips the y
				// axis, so a table value of 3000 becomes -3.0.
				double scaley = -1000.0;
				double scalez = 1000.0;
				double maxSpeed = 1.0;
				
				if (waypointsCheck.isSelected()) {
					buildLayout(core, config, entities, scalex, scaley, scalez, maxSpeed, layer, x, y);
				}
				
				if (weaselsCheck.isSelected()) {
					buildFleet(core, config, entities, layer, x, y);
				}
				
				if (connectorCheck.isSelected()) {
					buildConnector(core, config, entities, layer, x, y);
				}
				
				// Reversing puts the last-built entities first: connector, then weasels, then
				// waypoints when all three are selected.
				Collections.reverse(entities);
			} catch (Exception e) {
				entities.clear();
				core.logError(this, "unable to build weasel system from file " + configFile + ": " + e, e);
			}
		}
		
		return entities;
	}

	public void buildLayout(Core core, JsonObject config, List<Entity> entities, double scalex, double scaley, double scalez, double maxSpeed, int layer, double basex, double basey) throws Exception {
		// Only the file name part of layoutFile is kept. The table is always looked up in the
		// directory of the configuration file.
		String parent = new File(config.get("file").getAsString()).getParent();
		String file = new File(config.get("layoutFile").getAsString()).getName();
		
        List<String> rows = Files.readAllLines(Paths.get(parent, file));         
        // Drops the header line. An empty table throws here, and the whole build is abandoned.
        rows.remove(0);
        
        String[] split = null;
        WeaselWaypoint first = null;
        Map<Integer, WeaselWaypoint> waypoints = new HashMap<Integer, WeaselWaypoint>();

		for (String row : rows) {
			if (row.trim().isEmpty()) {
				continue;
			}
			
			split = row.split(";");

			// Column layout per row: 1 from-code, 2 to-code, 4 speed in percent, 5 direction, 7 to
			// 9 from-coordinates, 10 to 12 to-coordinates, optional 13 trajectory.
			int from = Integer.parseInt(split[1]);
			int speed = Integer.parseInt(split[4]);
			
			double posxFrom = Double.parseDouble(split[7]) / scalex;
			double posyFrom = Double.parseDouble(split[8]) / scaley;
			double poszFrom = Double.parseDouble(split[9]) / scalez;

			// A code seen again in a later row keeps the position and speed from the row where it
			// first appeared. For example, code 42 gets the id AW00042, and a speed of 50 gives
			// 0.5 with maxSpeed 1.0.
			if (!waypoints.containsKey(from)) {
				WeaselWaypoint waypoint = new WeaselWaypoint();
				
				waypoint.setId(String.format("AW%05d", from));
				waypoint.setDescription(row);
				waypoint.setLayer(layer);
				waypoint.setWaypointCode(from);
				
				waypoint.setPosx(posxFrom);
				waypoint.setPosy(posyFrom);
				waypoint.setPosz(poszFrom);
				
				waypoint.setCommunicationPoint(true);
				waypoint.setMaxSpeed(maxSpeed * (speed / 100.0));
				waypoint.getRouting().clear();
				
				waypoints.put(from, waypoint);
				
				// The first from-waypoint in the table becomes the reference point for the final
				// translation.
				if (first == null) {
					first = waypoint;
				}
			}
			
			int to = Integer.parseInt(split[2]);

			double posxTo = Double.parseDouble(split[10]) / scalex;
			double posyTo = Double.parseDouble(split[11]) / scaley;
			double poszTo = Double.parseDouble(split[12]) / scalez;

			if (!waypoints.containsKey(to)) {
				WeaselWaypoint waypoint = new WeaselWaypoint();
				
				waypoint.setId(String.format("AW%05d", to));
				waypoint.setDescription(row);
				waypoint.setLayer(layer);
				waypoint.setWaypointCode(to);
				
				waypoint.setPosx(posxTo);
				waypoint.setPosy(posyTo);
				waypoint.setPosz(poszTo);
				
				waypoint.setCommunicationPoint(true);
				waypoint.setMaxSpeed(maxSpeed * (speed / 100.0));
				waypoint.getRouting().clear();
				
				waypoints.put(to, waypoint);
			}
		}
		
		// The first pass only created the endpoints. This second pass needs all of them to exist
		// so every row can look up both of its ends.
		int ti = 0;
		for (String row : rows) {
			if (row.trim().isEmpty()) {
				continue;
			}
			
			split = row.split(";");
			
			int fromCode = Integer.parseInt(split[1]);
			int toCode = Integer.parseInt(split[2]);
			int direction = Integer.parseInt(split[5]);
			
			// A row without a 14th field has no intermediate points and links from directly to to.
			String trajecory = split.length > 13 ? split[13] : "";
			
			WeaselWaypoint from = waypoints.get(fromCode);
			WeaselWaypoint to = waypoints.get(toCode);
			
			// Intermediate points inherit the speed of the row's from-waypoint.
			List<WeaselWaypoint> intermediates = buildTrajectory(trajecory, from.getId(), layer, scalex, scaley, scalez, from.getMaxSpeed(), from, to);
			
			intermediates.add(0, from);
			intermediates.add(to);
			
			for (int i = 0; i < intermediates.size() - 1; i++) {
				WeaselWaypoint start = intermediates.get(i);
				WeaselWaypoint stop = intermediates.get(i + 1);

				// The routing entry takes the output count read before addOutput, which is why it
				// is added first. The direction comes from column 5 of the row.
				start.getRouting().add(new WeaselRoutingStrategy(direction, start.getOutputs().size()));
				start.addOutput(stop);
			}
			
			// Waypoints shared by several rows are added only once. Intermediate points get AT
			// ids, numbered across the whole table in the order they are first added; table
			// waypoints keep their AW ids.
			for (WeaselWaypoint waypoint : intermediates) {
				if (!entities.contains(waypoint)) {
					if (!waypoint.isCommunicationPoint()) {
						waypoint.setId(String.format("AT%05d", ti++));
					}
					
					entities.add(waypoint);
				}
			}
		}

		double tx = 0, ty = 0, tz = 0;

		if (first != null) {
			tx = first.getPosx();
			ty = first.getPosy();
			tz = first.getPosz();
		}

		// Every entity is translated by the negated reference position and then by the base point,
		// so the first waypoint ends at the base point and the others keep their offsets from it.
		// z is only shifted by the reference.
		for (Entity wp : entities) {
			if (wp != null) {
				wp.translate(-tx, -ty, -tz);
				wp.translate(basex, basey, 0);
			}
		}
	}
	
	public void buildConnector(Core core, JsonObject config, List<Entity> entities, int layer, double basex, double basey) {
		WeaselConnector connector = new WeaselConnector();
		
		// fleetId and agvPort must be present in the configuration. Gson returns null for a
		// missing key, so the call on it throws and the build fails.
		connector.setId("Fleet" + config.get("fleetId").getAsString());
		// Placed 2.5 right of the rightmost waypoint and 2.5 below the lowest one. When no
		// waypoint exists, the same offsets are applied to the base point instead.
		connector.setPosx(getMaxWaypointX(entities, basex) + 2.5);
		connector.setPosy(getMinWaypointY(entities, basey) - 2.5);
		connector.setPosz(0);

		connector.setControllerIp("localhost");
		connector.setControllerPort(config.get("agvPort").getAsInt());
		connector.setDistanceTolerance(0.25);
		
		entities.add(connector);
	}

	public void buildFleet(Core core, JsonObject config, List<Entity> entities, int layer, double basex, double basey) {
		int i = 1;
		
		Map<String, Weasel> weasels = new HashMap<String, Weasel>();
		// Null when no waypoints were built. In that case vehicles are lined up from the base
		// point instead.
		WeaselWaypoint start = getStartWaypoint(entities);
		
		JsonArray jsonAgvs = config.get("agvs").getAsJsonArray();

		for (JsonElement jsonElement : jsonAgvs) {
			JsonObject jsonAgv = jsonElement.getAsJsonObject();
			
			String agvId = jsonAgv.get("id").getAsString();
			int serialNumber = jsonAgv.get("serialNumber").getAsInt();

			Weasel weasel = new Weasel();
			
			weasel.setId(agvId);
			weasel.setDescription(jsonAgv.toString());
			weasel.setLayer(layer);
			weasel.setSerialNumber(serialNumber);
			
			// The counter starts at 1, so even the first vehicle is offset. With size 1.0 and a
			// start waypoint at x = 0, the vehicles sit at 1.5, 3.0, 4.5.
			if (start == null) {
				weasel.setInitialWaypointName("");
				weasel.setPosx(basex + (i * (weasel.getSizex() + weasel.getVehicleDistance())));
				weasel.setPosy(basey);
				weasel.setPosz(0);
			} else {
				weasel.setInitialWaypointName(start.getId());
				weasel.setPosx(start.getPosx() + (i * 1.5 * weasel.getSizex()));
				weasel.setPosy(start.getPosy());
				weasel.setPosz(0);
			}
			
			// The map is keyed by id, so a repeated id keeps only the last entry while still
			// advancing the counter. Values are added in HashMap order, not in the order of the
			// agvs array.
			weasels.put(agvId, weasel);
			i++;
		}
		
		entities.addAll(weasels.values());
	}
	
	/**
	 * Parses a trajectory of points separated by '#', each written as x/y/z, into
	 * non-communication waypoints in file order. A point is dropped if it lies within 0.1 of
	 * either end in the xy plane, or within 0.2 in 3D of an end or an already kept point. A
	 * malformed point is skipped without aborting the row.
	 */
	public List<WeaselWaypoint> buildTrajectory(
			String intermediateCoordinates, String prefix, int layer,
			double scalex, double scaley, double scalez, double maxSpeed,
			WeaselWaypoint from, WeaselWaypoint to) {
		
		List<WeaselWaypoint> result = new ArrayList<WeaselWaypoint>();
		PointXYZList points = new PointXYZList();
		
		// The endpoints are seeded into the list so that closeness to them also counts in the 0.2
		// check.
		points.add(new PointXYZ(from.getPosx(), from.getPosy(), from.getPosz()));
		points.add(new PointXYZ(to.getPosx(), to.getPosy(), to.getPosz()));
		
		if (!intermediateCoordinates.isEmpty()) {
			String[] splitppoints = intermediateCoordinates.split("#");
			
			for (int i = 0; i < splitppoints.length; i++) {
				try {
					String splitpoint = splitppoints[i];
					String[] splitcoordinates = splitpoint.split("/");
					
					double posx = Double.parseDouble(splitcoordinates[0]) / scalex;
					double posy = Double.parseDouble(splitcoordinates[1]) / scaley;
					double posz = Double.parseDouble(splitcoordinates[2]) / scalez;
					
					if (isValidPoint(from, to, posx, posy)) {
						PointXYZ point = new PointXYZ(posx, posy, posz);
						
						if (!points.containsClosePoint(point, 0.2)) {
							points.add(point);
							
							WeaselWaypoint waypoint = new WeaselWaypoint();
							
							waypoint.setDescription(intermediateCoordinates);
							waypoint.setLayer(layer);
							waypoint.setWaypointCode(0);
							
							waypoint.setPosx(posx);
							waypoint.setPosy(posy);
							waypoint.setPosz(posz);
							
							waypoint.setCommunicationPoint(false);
							waypoint.setMaxSpeed(maxSpeed);
							waypoint.getRouting().clear();
							
							result.add(waypoint);
						}
					}
				} catch (Exception e) {
				}
			}
		}

		return result;
	}
	
	/**
	 * Picks the communication waypoint with the lowest code. On equal codes the earlier one wins,
	 * because the comparison is strict.
	 */
	public WeaselWaypoint getStartWaypoint(List<Entity> entities) {
		int current = Integer.MAX_VALUE;
		WeaselWaypoint start = null;
		
		for (Entity entity : entities) {
			if (entity instanceof WeaselWaypoint) {
				WeaselWaypoint waypoint = (WeaselWaypoint) entity;
				
				if (waypoint.isCommunicationPoint() && (waypoint.getWaypointCode() < current)) {
					current = waypoint.getWaypointCode();
					start = waypoint;
				}
			}
		}
		
		return start;
	}

	/**
	 * Returns def when the list holds no waypoint, since the infinity seed then stays unchanged.
	 */
	public double getMinWaypointX(List<Entity> entities, double def) {
		double min = Double.POSITIVE_INFINITY;
		
		for (Entity entity : entities) {
			if (entity instanceof WeaselWaypoint) {
				min = Math.min(min, entity.getPosx());
			}
		}
		
		if (min == Double.POSITIVE_INFINITY) {
			return def;
		}
		
		return min;
	}
	
	public double getMinWaypointY(List<Entity> entities, double def) {
		double min = Double.POSITIVE_INFINITY;
		
		for (Entity entity : entities) {
			if (entity instanceof WeaselWaypoint) {
				min = Math.min(min, entity.getPosy());
			}
		}
		
		if (min == Double.POSITIVE_INFINITY) {
			return def;
		}
		
		return min;
	}
	
	/**
	 * Uses the same scheme as the minimum lookups, seeded with negative infinity instead.
	 */
	public double getMaxWaypointX(List<Entity> entities, double def) {
		double max = Double.NEGATIVE_INFINITY;
		
		for (Entity entity : entities) {
			if (entity instanceof WeaselWaypoint) {
				max = Math.max(max, entity.getPosx());
			}
		}
		
		if (max == Double.NEGATIVE_INFINITY) {
			return def;
		}
		
		return max;
	}
	
	public double getMaxWaypointY(List<Entity> entities, double def) {
		double max = Double.NEGATIVE_INFINITY;
		
		for (Entity entity : entities) {
			if (entity instanceof WeaselWaypoint) {
				max = Math.max(max, entity.getPosy());
			}
		}
		
		if (max == Double.NEGATIVE_INFINITY) {
			return def;
		}
		
		return max;
	}
	
	/**
	 * Distances are measured in x and y only. A point exactly 0.1 from either end counts as too
	 * close.
	 */
	public boolean isValidPoint(WeaselWaypoint from, WeaselWaypoint to, double posx, double posy) {
		double distance = MathUtils.distance(from.getPosx(), from.getPosy(), posx, posy);
		
		if (distance <= 0.1) {
			return false;
		}
		
		distance = MathUtils.distance(to.getPosx(), to.getPosy(), posx, posy);
		
		if (distance <= 0.1) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reads JSON that may carry line comments and trailing commas. Text from the first "// " on
	 * each line is cut, and lines are joined with spaces. A comma between two closing brackets is
	 * removed, so "},}" becomes "}}". A trailing comma after a plain value is left in place, and a
	 * top-level value that is not an object fails the cast.
	 */
	public JsonObject loadConfig(String file) throws Exception {
		StringBuilder json = new StringBuilder();
		
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			
            while ((line = reader.readLine()) != null) {
            	int index = line.indexOf("// ");
            	
            	if (index != -1) {
            		line = line.substring(0, index);
            	}
            	
            	json.append(line + " ");
            }
		}
		
		String result = json.toString();
		
		result = result.replaceAll("\\}\\s*,\\s*\\}", "\\}\\}");
		result = result.replaceAll("\\]\\s*,\\s*\\}", "\\]\\}");
		result = result.replaceAll("\\]\\s*,\\s*\\]", "\\]\\]");
		result = result.replaceAll("\\}\\s*,\\s*\\]", "\\}\\]");

		return (JsonObject) JsonParser.parseString(result);
	}
	
	class PointXYZ {
	    public double x;
	    public double y;
	    public double z;

	    public PointXYZ(double x, double y, double z) {
	    	this.x = x;
	    	this.y = y;
	    	this.z = z;
	    }

		public double getX() {
			return x;
		}

		public void setX(double x) {
			this.x = x;
		}

		public double getY() {
			return y;
		}

		public void setY(double y) {
			this.y = y;
		}
		
		public double getZ() {
			return z;
		}
		
		public void setZ(double z) {
			this.z = z;
		}
		
		public double distnaceTo(double _x, double _y, double _z) {
			return MathUtils.distance(x, y, z, _x, _y, _z);
		}
	}
	
	/**
	 * Holds the points kept so far. containsClosePoint uses a strict less-than, so a point exactly
	 * at the tolerance does not count as close.
	 */
	class PointXYZList extends ArrayList<PointXYZ> {
		private static final long serialVersionUID = 1L;

		public boolean containsClosePoint(
				PointXYZ other, 
				double toleranceBetweenPoints) {
			
			for (PointXYZ point : this) {
				if (point.distnaceTo(other.x, other.y, other.z) < toleranceBetweenPoints) {
					return true;
				}
			}
			
			return false;
		}
	}
}

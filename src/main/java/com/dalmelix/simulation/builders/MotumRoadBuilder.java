/*
 * Reads a road system XML file into AGV waypoint entities on a given layer. build asks for the
 * file in a Swing dialog and, on OK, hands it to buildRoad; a cancelled dialog gives an empty
 * list, and any failure is shown, logged and turned into a null result. buildRoad unmarshals the
 * file with JAXB into the nested XML classes, then runs its passes in a fixed order: waypoints,
 * segments, move-command points, waypoint links, named positions, and finally a translation of
 * every entity. The later passes look waypoints up by the integer ids gathered in the first pass,
 * so that order must be kept.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.FileTextField;
import com.dalmelix.simulation.entities.motum.MotumAGVRoutingStrategy;
import com.dalmelix.simulation.entities.motum.MotumAGVWaypoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * Imports a Motum road system from an XML file.
 */
@Deprecated
public class MotumRoadBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "MotumRoad";
	}

	@Override
	public String getCategory() {
		return "Motum";
	}
	
	@Override
	public List<Entity> build(final Core core, final int layer, final double x, final double y) {
		// Created before the dialog so that a cancelled dialog still returns an empty, non-null
		// list.
		List<Entity> entities = new ArrayList<Entity>();
		
		FileTextField fileInput = new FileTextField("", "XML Files (*.xml)", new String[]{"xml"});
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Road System:", fileInput, 125, 200));
		
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
		        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		
		if ((result == JOptionPane.OK_OPTION)) {
			String fileName = fileInput.getText();
			
			// Every exception from buildRoad ends here, including the IllegalArgumentExceptions
			// for duplicate or unknown ids. The user sees it, it is logged, and null is returned,
			// so callers must handle null as well as an empty list. Entities added before the
			// failure are dropped with it.
			try {
				buildRoad(core, fileName, layer, x, y, entities);
			} catch (Exception e) {
				DialogUtils.showExtendedErrorMessage(null, "Error", "unable to build road: " + e.toString());
				core.logError(this, "unable to build road: " + e.toString(), e);
				return null;
			}
		}
		
		return entities;
	}
	
	/**
	 * Appends the built waypoints to entities and then translates everything in that list,
	 * including entries the caller put there earlier; basex and basey become the position of the
	 * first waypoint in the file.
	 */
	public void buildRoad(final Core core, final String fileName, final int layer, final double basex, final double basey, final List<Entity> entities) throws Exception {
		JAXBContext context = JAXBContext.newInstance(XMLRoadsystem.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		File file = new File(fileName);
		// Parse without resolving external entities
		XMLInputFactory inputFactory = XMLInputFactory.newFactory();
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLRoadsystem roadsystem;
		try (InputStream in = new FileInputStream(file)) {
			XMLStreamReader reader = inputFactory.createXMLStreamReader(in);
			roadsystem = (XMLRoadsystem) unmarshaller.unmarshal(reader);
		}
		// firstWp is the first waypoint of the first map in file order and anchors the final
		// translation; waypoints is keyed by the raw integer id from the file.
		MotumAGVWaypoint firstWp = null;
		Map<Integer, MotumAGVWaypoint> waypoints = new HashMap<>();
		
		// Ids must be unique across all maps, not just within one, and a repeat throws before
		// anything is returned. The maps field and each map's lists stay null when their wrapper
		// element is absent, so this loop needs them in the file.
		for (XMLMap map : roadsystem.getMaps()) {
			for (XMLWaypoint w : map.getWaypoints()) {
				if (waypoints.containsKey(w.getId())) {
					throw new IllegalArgumentException("Waypoint id " + w.getId() + " is not unique");
				}
				MotumAGVWaypoint waypoint = new MotumAGVWaypoint();
				// Example: id 42 gives the entity id "AW00042", while the number keeps the raw id
				// 42.
				waypoint.setId(String.format("AW%05d", w.getId()));
				waypoint.setNumber(w.getId());
				waypoint.setLayer(layer);
				
				// The coordinate text loses its square brackets and is split on commas, and only
				// the first two values are used. Example: "[1500,-2000]" gives posx 1.5 and posy
				// 2.0 after the scaling below.
				String[] coordinates = w.getCoordinates().replaceAll("\\[", "").replaceAll("\\]", "").split(",");
				double posx = Double.parseDouble(coordinates[0]);
				double posy = Double.parseDouble(coordinates[1]);
				waypoint.setPosx(posx / 1000.0);
				waypoint.setPosy(posy / -1000.0); // Y axis is inverted
				
				waypoints.put(w.getId(), waypoint);
				
				if (firstWp == null) {
					firstWp = waypoint;
				}
			}
		}
		
		// segments only detects repeated segment ids across maps. segmentCommands maps a command
		// id to its segment, so if two segments share a command id, the later one in file order
		// replaces the earlier. segmentList keeps file order for the linking pass.
		Set<Integer> segments = new HashSet<>();
		Map<Integer, XMLSegment> segmentCommands = new HashMap<>();
		List<XMLSegment> segmentList = new ArrayList<>();
		for (XMLMap map : roadsystem.getMaps()) {
			for (XMLSegment s : map.getSegments()) {
				if (segments.contains(s.getId())) {
					throw new IllegalArgumentException("Segment id " + s.getId() + " is not unique");
				}
				segments.add(s.getId());

				segmentCommands.put(s.getCommandId(), s);
				segmentList.add(s);
			}
		}
		
		// Commands whose id matches no segment's command id are skipped. Each element's start
		// coordinate is scaled like a waypoint coordinate and appended to the segment's point
		// lists, with z fixed at 0.
		for (XMLMap map : roadsystem.getMaps()) {
			for (XMLMoveCommand command : map.getCommands()) {
				XMLSegment segment = segmentCommands.get(command.getId());
				if (segment != null) {
					for (XMLMoveCommandElement element : command.getElements()) {
						String[] coordinates = element.getStartCoordinates().replaceAll("\\[", "").replaceAll("\\]", "").split(",");
						double posx = Double.parseDouble(coordinates[0]);
						double posy = Double.parseDouble(coordinates[1]);
						segment.posx.add(posx / 1000.0);
						segment.posy.add(posy / -1000.0);
						segment.posz.add(0.0);
					}
				}
			}
		}
		
		// For each segment, the target waypoint is added as an output of the source, and a
		// strategy named after the segment id points at the port of that new output (size minus
		// one). Example: the third segment leaving a waypoint gets port 2. Port numbers follow the
		// file order.
		for (XMLSegment s : segmentList) {
			// A from or to id with no waypoint from the first pass aborts the whole import.
			MotumAGVWaypoint from = waypoints.get(s.getFrom());
			if (from == null) {
				throw new IllegalArgumentException("Source waypoint  " + s.getFrom() + " for segment " + s.getId() + " does not exists");				
			}
			MotumAGVWaypoint to = waypoints.get(s.getTo());
			if (to == null) {
				throw new IllegalArgumentException("Destination waypoint  " + s.getTo() + " for segment " + s.getId() + " does not exists");				
			}
			
			MotumAGVWaypoint current = from;
			
			current.addOutput(to);
			current.getRoutingStrategies().add(new MotumAGVRoutingStrategy(Integer.toString(s.getId()), current.getOutputs().size() - 1));
		}
		
		// Only the first waypoint listed under a position is used, and a position without
		// waypoints adds nothing. An id matching no waypoint leaves waypoint null, so the add
		// below throws, and build reports that like any other error.
		for (XMLPosition position : roadsystem.getPositions()) {
			if (!position.getWaypoints().isEmpty()) {
				XMLPositionWaypoint waypointPosition = position.getWaypoints().get(0);
				String location = position.getName();
				MotumAGVWaypoint waypoint = waypoints.get(waypointPosition.getId());
				
				waypoint.getLocations().add(location);
			}
		}
		
		// Only waypoints become entities, and they arrive in HashMap order rather than file order.
		// Segments and positions survive only as outputs, routing entries and location names.
		entities.addAll(waypoints.values());
		
		// Realign everything so that the start of the road is at (basex, basey) and all other coordinates based on that
		double tx = 0;
		double ty = 0;
		double tz = 0;
		if (firstWp != null) {
			tx = firstWp.getPosx();
			ty = firstWp.getPosy();
			tz = firstWp.getPosz();
		}
		
		// Example: with the first waypoint at (1.5, 2.0), basex 10 and basey 5, a waypoint at
		// (3.5, 1.0) ends at (12.0, 4.0). z is shifted by the first waypoint's z but gets no base
		// offset.
		for (Entity wp : entities) {
			wp.translate(-tx, -ty, -tz);
			wp.translate(basex, basey, 0.0);
		}
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "roadsystem")
	public static class XMLRoadsystem implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@XmlAttribute(name = "build-date")
		protected String buildDate;
		@XmlAttribute(name = "build-time")
		protected String buildTime;
		
		@XmlElementWrapper(name = "maps")
		@XmlElement(name = "map")
		protected List<XMLMap> maps;
		
		@XmlElementWrapper(name = "positions")
		@XmlElement(name = "position")
		protected List<XMLPosition> positions;
		
		public String getBuildDate() {
			return buildDate;
		}
		public void setBuildDate(final String buildDate) {
			this.buildDate = buildDate;
		}
		public String getBuildTime() {
			return buildTime;
		}
		public void setBuildTime(final String buildTime) {
			this.buildTime = buildTime;
		}
		
		public List<XMLMap> getMaps() {
			return maps;
		}
		public void setMaps(final List<XMLMap> maps) {
			this.maps = maps;
		}
		
		public List<XMLPosition> getPositions() {
			return positions;
		}
		public void setPositions(List<XMLPosition> positions) {
			this.positions = positions;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "map")
	public static class XMLMap implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@XmlElementWrapper(name = "waypoints")
		@XmlElement(name = "waypoint")
		protected List<XMLWaypoint> waypoints;
		
		@XmlElementWrapper(name = "move-commands")
		@XmlElement(name = "move-command")
		protected List<XMLMoveCommand> commands;
		
		@XmlElementWrapper(name = "moves")
		@XmlElement(name = "move")
		protected List<XMLSegment> segments;

		public List<XMLWaypoint> getWaypoints() {
			return waypoints;
		}
		public void setWaypoints(List<XMLWaypoint> waypoints) {
			this.waypoints = waypoints;
		}
		
		public List<XMLMoveCommand> getCommands() {
			return commands;
		}
		public void setCommands(List<XMLMoveCommand> commands) {
			this.commands = commands;
		}
		
		public List<XMLSegment> getSegments() {
			return segments;
		}
		public void setSegments(List<XMLSegment> segments) {
			this.segments = segments;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "waypoint")
	public static class XMLWaypoint implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@XmlAttribute(name = "id")
		protected int id;
		@XmlAttribute(name = "coordinate")
		protected String coordinates;
		
		public int getId() {
			return id;
		}
		public void setId(final int id) {
			this.id = id;
		}
		public String getCoordinates() {
			return coordinates;
		}
		public void setCoordinates(final String coordinates) {
			this.coordinates = coordinates;
		}
		
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "move-command")
	public static class XMLMoveCommand implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@XmlAttribute(name = "id")
		protected int id;
		
		@XmlElement(name = "move-command-element")
		protected List<XMLMoveCommandElement> elements;

		public int getId() {
			return id;
		}
		public void setId(final int id) {
			this.id = id;
		}
		public List<XMLMoveCommandElement> getElements() {
			return elements;
		}
		public void setElements(List<XMLMoveCommandElement> elements) {
			this.elements = elements;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "move-command-element")
	public static class XMLMoveCommandElement implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@XmlAttribute(name = "start-coordinate")
		protected String startCoordinates;

		public String getStartCoordinates() {
			return startCoordinates;
		}
		public void setStartCoordinates(String startCoordinates) {
			this.startCoordinates = startCoordinates;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "move")
	public static class XMLSegment implements Serializable {
		private static final long serialVersionUID = 1L;

		@XmlAttribute(name = "id")
		protected int id;
		@XmlAttribute(name = "command-id")
		protected int commandId;
		@XmlAttribute(name = "source-waypoint-id")
		protected int from;
		@XmlAttribute(name = "destination-waypoint-id")
		protected int to;

		/**
		 * These lists start empty and are filled by buildRoad from the move command whose id
		 * equals commandId, one value per command element, already scaled.
		 */
		protected List<Double> posx = new ArrayList<Double>();
		protected List<Double> posy = new ArrayList<Double>();
		protected List<Double> posz = new ArrayList<Double>();

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getCommandId() {
			return commandId;
		}
		public void setCommandId(int commandId) {
			this.commandId = commandId;
		}
		public int getFrom() {
			return from;
		}
		public void setFrom(int from) {
			this.from = from;
		}
		public int getTo() {
			return to;
		}
		public void setTo(int to) {
			this.to = to;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "position")
	public static class XMLPosition implements Serializable {
		private static final long serialVersionUID = 1L;

		@XmlAttribute(name = "id")
		protected int id = 0;
		@XmlAttribute(name = "name")
		protected String name = "";
		@XmlElementWrapper(name = "waypoints")
		@XmlElement(name = "waypoint")
		protected List<XMLPositionWaypoint> waypoints = new ArrayList<XMLPositionWaypoint>();

		public int getId() {
			return id;
		}
		public void setId(final int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}
		public void setName(final String name) {
			this.name = name;
		}

		public List<XMLPositionWaypoint> getWaypoints() {
			return waypoints;
		}
		public void setWaypoints(final List<XMLPositionWaypoint> waypoints) {
			this.waypoints = waypoints;
		}


	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	@XmlRootElement(name = "waypoint")
	public static class XMLPositionWaypoint implements Serializable {
		private static final long serialVersionUID = 1L;

		@XmlAttribute(name = "id")
		protected int id = 0;

		public int getId() {
			return id;
		}
		public void setId(final int id) {
			this.id = id;
		}
	}

}

/*
 * Imports a semicolon-separated segment table and turns it into a connected network of
 * WeaselWaypoint entities. build collects a file and speed and scale settings in a confirm dialog.
 * buildWeaselLayout then makes one waypoint per distinct segment end code in a first pass. A
 * second pass inserts intermediate points from buildIntermediates and chains each segment with
 * routing strategies and outputs. Finally all entities are shifted so the first row's start
 * waypoint lands on the base position, and any failure empties the list and logs the error.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.FileTextField;
import com.dalmelix.simulation.entities.weasel.WeaselRoutingStrategy;
import com.dalmelix.simulation.entities.weasel.WeaselWaypoint;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WeaselWaypointBuilder implements EntityBuilder {

	/**
	 * Minimum planar distance, in scaled units, an intermediate point must keep from both segment
	 * ends; isValidPoint rejects points at or below it.
	 */
	private final double tolerance = 0.1;
	
	public String getName() {
		return "WeaselWaypointBuilder";
	}

	public String getCategory() {
		return "Weasel";
	}

	/**
	 * Returns an empty list when the dialog is cancelled; otherwise buildWeaselLayout fills it, or
	 * leaves it empty on any import error.
	 */
	public List<Entity> build(Core core, int layer, double x, double y) {
		List<Entity> entities = new ArrayList<Entity>();

		FileTextField fileInput = new FileTextField("", "Comma Separated Values (*.csv)", new String[] { "csv" });
		JTextField speedInput = new JTextField("1.5");
		JTextField scalexInput = new JTextField("1000");
		JTextField scaleyInput = new JTextField("-1000");
		JTextField scalezInput = new JTextField("1000");

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(5, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("file:", fileInput, 75, 200));
		panel.add(DialogUtils.createLabelledComponent("maxSpeed:", speedInput, 75, 200));
		panel.add(DialogUtils.createLabelledComponent("scaleX:", scalexInput, 75, 200));
		panel.add(DialogUtils.createLabelledComponent("scaleY:", scaleyInput, 75, 200));
		panel.add(DialogUtils.createLabelledComponent("scaleZ:", scalezInput, 75, 200));

		int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			String fileName = fileInput.getText();
			// A negative scaleY flips every y coordinate: a raw 2500 becomes -2.5 with the default
			// -1000.
			double maxSpeed = DoubleProperty.parseDouble(speedInput.getText(), 0.0);
			double scalex = DoubleProperty.parseDouble(scalexInput.getText(), 1000.0);
			double scaley = DoubleProperty.parseDouble(scaleyInput.getText(), -1000.0);
			double scalez = DoubleProperty.parseDouble(scalezInput.getText(), 1000.0);

			buildWeaselLayout(core, fileName, entities, scalex, scaley, scalez, maxSpeed, layer, x, y);
		}

		return entities;
	}

	/**
	 * Columns used per row: 1 from code, 2 to code, 4 speed percentage, 5 driving attribute, 7 to
	 * 9 from position, 10 to 12 to position, optional 13 intermediate points; every coordinate is
	 * divided by its scale factor.
	 */
	public void buildWeaselLayout(Core core, String fileName, List<Entity> entities, double scalex, double scaley, double scalez, double maxSpeed, int layer, double basex, double basey) {

		try (FileReader file = new FileReader(fileName)) {

			List<String> rows = new ArrayList<String>();

			// The file is read fully first so both passes below can walk the rows; the first line
			// is always dropped as header, even when empty.
			try (BufferedReader data = new BufferedReader(file)) {
				boolean first = true;
				String line;

				// read lines into memory
				while ((line = data.readLine()) != null) {
					if (first) {
						first = false; // skip header
						continue;
					}
					if (!line.isEmpty()) {
						rows.add(line); // only lines with content
					}
				}
			}

			String[] split = null;

			Map<Integer, WeaselWaypoint> waypointMap = new HashMap<>();

			// create waypoints from segment information
			WeaselWaypoint firstWp = null;
			// A code met again later keeps the position, description and speed of the row that
			// created it, whether that row named it as from or to.
			for (String row : rows) {
				split = row.split(";");

				int waypointCodeFrom = Integer.parseInt(split[1]);
				int speed = Integer.parseInt(split[4]);
				double posxFrom = Double.parseDouble(split[7]) / scalex;
				double posyFrom = Double.parseDouble(split[8]) / scaley;
				double poszFrom = Double.parseDouble(split[9]) / scalez;

				// only from waypoint
				if (!waypointMap.containsKey(waypointCodeFrom)) {
					WeaselWaypoint wp = new WeaselWaypoint();
					// Code 7 gives AW007, code 1234 gives AW1234.
					wp.setId(String.format("AW%03d", waypointCodeFrom));
					wp.setDescription(row);
					wp.setLayer(layer);
					wp.setWaypointCode(waypointCodeFrom);
					wp.setPosx(posxFrom);
					wp.setPosy(posyFrom);
					wp.setPosz(poszFrom);
					wp.setCommunicationPoint(true);
					// Speed is a percentage of the dialog's maxSpeed: 1.5 with a speed of 80 gives
					// 1.2.
					wp.setMaxSpeed(maxSpeed * (speed / 100.0));
					wp.getRouting().clear();
					waypointMap.put(waypointCodeFrom, wp);

					if (firstWp == null) {
						firstWp = wp;
					}
				}

				// to waypoint
				int waypointCodeTo = Integer.parseInt(split[2]);
				double posxTo = Double.parseDouble(split[10]) / scalex;
				double posyTo = Double.parseDouble(split[11]) / scaley;
				double poszTo = Double.parseDouble(split[12]) / scalez;

				if (!waypointMap.containsKey(waypointCodeTo)) {
					WeaselWaypoint wp = new WeaselWaypoint();
					wp.setId(String.format("AW%03d", waypointCodeTo));
					wp.setDescription(row);
					wp.setLayer(layer);
					wp.setWaypointCode(waypointCodeTo);
					wp.setPosx(posxTo);
					wp.setPosy(posyTo);
					wp.setPosz(poszTo);
					wp.setCommunicationPoint(true);
					wp.setMaxSpeed(maxSpeed * (speed / 100.0));
					wp.getRouting().clear();
					waypointMap.put(waypointCodeTo, wp);
				}
			}

			// Both codes of every row are in waypointMap by now, so from and to are never null
			// here.
			for (String row : rows) {
				split = row.split(";");
				int fromCode = Integer.parseInt(split[1]);
				int toCode = Integer.parseInt(split[2]);
				int drivingAttribute = Integer.parseInt(split[5]);
				String intermediateCoordinates = split.length > 13 ? split[13] : "";

				WeaselWaypoint from = waypointMap.get(fromCode);
				WeaselWaypoint to = waypointMap.get(toCode);

				List<WeaselWaypoint> intermediates = buildIntermediates(intermediateCoordinates, from.getId(), layer, scalex, scaley, scalez, from.getMaxSpeed(), from, to);

				// include start an end points
				intermediates.add(0, from);
				intermediates.add(to);

				// do the routings points
				for (int i = 0; i < intermediates.size() - 1; i++) {
					WeaselWaypoint start = intermediates.get(i);
					WeaselWaypoint stop = intermediates.get(i + 1);
					// The strategy gets the output count taken before addOutput runs, so a start
					// with one earlier output gets 1 for this hop.
					start.getRouting().add(new WeaselRoutingStrategy(drivingAttribute, start.getOutputs().size()));
					start.addOutput(stop);
				}

				// add to entities
				for (WeaselWaypoint ww : intermediates) {
					// End waypoints shared by several rows are added once.
					if (!entities.contains(ww)) {
						entities.add(ww);
					}
				}

			}

			// shift all points relative to the first waypoint and add the base offset
			double tx = 0;
			double ty = 0;
			double tz = 0;

			if (firstWp != null) {
				tx = firstWp.getPosx();
				ty = firstWp.getPosy();
				tz = firstWp.getPosz();
			}

			// Subtracting the first waypoint's position and adding the base puts it at (basex,
			// basey, 0) and keeps every other point's offset to it; with no rows only the base is
			// added.
			for (Entity wp : entities) {
				if (wp != null) {
					wp.translate(-tx, -ty, -tz);
					wp.translate(basex, basey, 0);
				}
			}

		} catch (Exception e) {
			entities.clear();
			core.logError(this, "unable to import segment table: " + fileName + ": " + e, e);
		}
	}

	/**
	 * Returns only the new intermediate waypoints, in string order, without from and to. Points
	 * are separated by # and coordinates by /.
	 */
	public List<WeaselWaypoint> buildIntermediates(String intermediateCoordinates, String prefix, int layer, double scalex, double scaley, double scalez, double maxSpeed, WeaselWaypoint from, WeaselWaypoint to) {
		List<WeaselWaypoint> result = new ArrayList<WeaselWaypoint>();
		PointXYZList points = new PointXYZList();
		// Seeding both ends makes the 0.2 check also reject points near the ends in three
		// dimensions, beside the planar check in isValidPoint.
		points.add(new PointXYZ(from.getPosx(), from.getPosy(), from.getPosz()));
		points.add(new PointXYZ(to.getPosx(), to.getPosy(), to.getPosz()));

		if (!intermediateCoordinates.isEmpty()) {
			String[] splitppoints = intermediateCoordinates.split("#");
			// Counts accepted points only, so ids stay consecutive: prefix AW007 gives AW007-001,
			// AW007-002.
			int i = 0;
			for (int index = 0; index < splitppoints.length; index++) {
				// A point with fewer than three coordinates or a bad number is dropped alone;
				// later points are still read.
				try {
					String splitpoint = splitppoints[index];
					String[] splitcoordinates = splitpoint.split("/");
					double posx = Double.parseDouble(splitcoordinates[0]) / scalex;
					double posy = Double.parseDouble(splitcoordinates[1]) / scaley;
					double posz = Double.parseDouble(splitcoordinates[2]) / scalez;

					// skip points too close to the segment ends or to already added points
					if (isValidPoint(from, to, posx, posy)) {
						PointXYZ point = new PointXYZ(posx, posy, posz);
						if (!points.containsClosePoint(point, 0.2)) {
							points.add(point);
							WeaselWaypoint wp = new WeaselWaypoint();
							wp.setId(String.format("%s-%03d", prefix, ++i));
							wp.setDescription(intermediateCoordinates);
							wp.setLayer(layer);
							wp.setWaypointCode(0);
							wp.setPosx(posx);
							wp.setPosy(posy);
							wp.setPosz(posz);
							wp.setCommunicationPoint(false);
							wp.setMaxSpeed(maxSpeed);
							wp.getRouting().clear();

							result.add(wp);
						}
					}
				} catch (Exception e) {
					// skip malformed coordinates
				}
			}
		}

		return result;
	}

	/**
	 * Compares only x and y; a distance equal to tolerance is rejected too.
	 */
	private boolean isValidPoint(WeaselWaypoint from, WeaselWaypoint to, double posx, double posy) {
		double distance = MathUtils.distance(from.getPosx(), from.getPosy(), posx, posy);
		if (distance <= tolerance) {
			return false;
		}

		distance = MathUtils.distance(to.getPosx(), to.getPosy(), posx, posy);
		if (distance <= tolerance) {
			return false;
		}

		return true;
	}

	class PointXYZList extends ArrayList<PointXYZ> {
		private static final long serialVersionUID = 1L;

		/**
		 * Only strictly closer points match, so one exactly 0.2 away is kept; an empty list never
		 * matches.
		 */
		public boolean containsClosePoint(PointXYZ other, double toleranceBetweenPoints) {
			for (PointXYZ point : this) {
				if (point.distnaceTo(other.x, other.y, other.z) < toleranceBetweenPoints) {
					return true;
				}
			}

			return false;
		}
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

		public double distnaceTo(double _x, double _y, double _z) {
			return MathUtils.distance(x, y, z, _x, _y, _z);
		}
	}
}

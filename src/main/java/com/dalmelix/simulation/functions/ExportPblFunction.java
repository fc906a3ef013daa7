/*
 * Exports the selected PBL gadgets and PBL text connectors to a file, either as a short CSV
 * summary or as SQL INSERT statements, depending on the extension of the chosen file. action first
 * asks whether PXW data should be added, then asks for a file name, then starts a background
 * thread that writes the file while a progress dialog is shown, and closes that dialog in a
 * finally block. Every writer finds its rows by scanning the same selection list, and line names
 * are built as "LC" plus a two-digit controller id plus "_Line" plus the line number.
 * getLinesToPort joins those line names to connector ports. The SQL output writes the optional PXW
 * location and group tables first, then stations, lines and gadgets.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.ProgressDialog;
import com.dalmelix.simulation.entities.ConnectorPblText;
import com.dalmelix.simulation.entities.ConnectorPblTextConnection;
import com.dalmelix.simulation.entities.PblGadget;
import com.dalmelix.simulation.entities.PblGadgetType;

import java.awt.GridLayout;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExportPblFunction implements UserFunction {

	/**
	 * Shared SQL and CSV fragments; the column lists below must match, in count and order, the
	 * values that each SQL writer appends.
	 */
	public static String coma = ",";
	public static String cr = "\n";
	public static String blank = " ";
	public static String insert = "INSERT INTO";
	public static String values = "VALUES";
	public static String tab_gadgets = "PBL_GADGETS";
	public static String tab_lines = "PBL_LINES";
	public static String tab_stations = "PBL_STATIONS";
	public static String tab_locations = "LOCATION";
	public static String tab_location_group = "LOCATION_GROUP";
	public static String tab_location_group_member_def = "LOCATION_GROUP_MEMBER_DEF";
	public static String col_stations = "(NAME,TYP,MAX_ACTIVATE)";
	/**
	 * 13 columns: writeSQLPblLines fills range 1 with the line's min and max addresses, ranges 2
	 * and 3 with zero, and range 4 with 151/151 or 0/0.
	 */
	public static String col_lines = "(NAME,TYP,PORT,POLLINT,MINADR1,MAXADR1,MINADR2,MAXADR2,MINADR3,MAXADR3,MINADR4,MAXADR4,CONFIG_STR)";
	/**
	 * 23 columns: writeSQLPblGadgets writes 8 real values, then 14 nulls for the light and
	 * associated columns, then 'Y' for ACTIVATED.
	 */
	public static String col_gadgets = "(STATION,GEOCODE,LOCATION,PICK_SEQUENCE,LINE_ID,ADDRESS,SW_TYPE,HW_TYPE,ERROR_GADGET_LINE_ID,ERROR_GADGET_ADDRESS,BAY_LIGHT_LINE_ID,BAY_LIGHT_ADDRESS,ZONE_FREE_LIGHT_LINE_ID,ZONE_FREE_LIGHT_ADDRESS,ZONE_FINISHED_LIGHT_LINE_ID,ZONE_FINISHED_LIGHT_ADDRESS,ASSOCIATED_LINE_ID,ASSOCIATED_ADDRESS,AISLE_LIGHT_1_LINE_ID,AISLE_LIGHT_1_ADDRESS,AISLE_LIGHT_2_LINE_ID,AISLE_LIGHT_2_ADDRESS,ACTIVATED)";
	public static String col_locations = "(LT_ID,GEOCODE)";
	public static String col_location_group = "(LGT_ID,LG_CODE)";
	public static String col_location_group_member_def = "(LG_ID_IN,L_ID)";
	public static String STATION_TYP = "PblStation";
	public static String LC_TYP = "LineControllerPickDevice";
	public static String SW_TYP = "Pickface";
	public static String CONFIG_STR = "55224";
	public static String POLLINT = "10";
	public static String LOCATION_TYPE = "1001";
	public static String MAX_ACTIVE = "30";
	public static String LG_TYPE = "158";
	
	
	@Override
	public String getTitle() {
		return "Export PBL Configuration";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 1, 5, 5));
		
		// The checkbox value is read only when the user presses OK, and it is passed to
		// SQLGenerator as its pwx flag; the CSV path ignores it.
		JCheckBox pwx = new JCheckBox("Generate PXW Data ?");
		panel.add(pwx);
		
		//show dialog
		boolean selected = false;
		// Anything but OK (cancel or closing the dialog) aborts the export.
		int result = JOptionPane.showConfirmDialog(null, panel, "Manage Controllers", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			selected=pwx.isSelected();
		}
		
		if (result != JOptionPane.OK_OPTION) {
			return false;
		}

		// fileDialog returns null when the dialog is cancelled or when the active filter is
		// neither CSV nor SQL, and in that case nothing is written.
		String fileName = fileDialog();
		if (fileName != null) {
			// The dialog is created here on the calling thread, and the writer thread is
			// responsible for closing it in its finally block.
			ProgressDialog progressDialog = new ProgressDialog(getCurrentFrame(), "...exporting...", "", selectedEntities.size());

			// The extension is matched ignoring case, so exactly one of the two
			// branches runs.
			if (fileName.toLowerCase().endsWith(".csv")) {
				// The CSV body is written off the event thread in the order gadgets, lines,
				// stations; any Exception, including runtime ones, is logged through the core
				// passed to action.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try (BufferedWriter writer = new BufferedWriter(
								new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"))) {
							writeCSVPblGadgets(writer, selectedEntities);
							writeCSVPblLines(writer, selectedEntities);
							writeCSVPblStations(writer, selectedEntities);
							writer.flush();
							writer.close();
						} catch (Exception e) {
							core.logError(this, e.toString(), e);
						} finally {
							progressDialog.close();
						}
					}
				}).start();
			}

			
			if (fileName.toLowerCase().endsWith(".sql")) {
				new Thread(new SQLGenerator(selected, fileName, selectedEntities, progressDialog)).start();
			}
		}

		// Returns false whether or not an export started; the writer thread may still be running
		// at this point.
		return false;
	}

	/**
	 * Writes a "PBL_GADGETS:" header row, then one row per PblGadget in selection order, e.g.
	 * "S1,G-01,LC03_Line2,7,41". HW_TYPE is 41 for PBL and 43 for ML; any other type leaves the
	 * last field empty, but the row is still ended.
	 */
	private void writeCSVPblGadgets(BufferedWriter writer, List<Entity> selectedEntities) throws IOException {
		writer.append("PBL_GADGETS");
		writer.append(":");
		writer.append("STATION");
		writer.append(coma);
		writer.append("GEOCODE");
		writer.append(coma);
		writer.append("LINE_ID");
		writer.append(coma);
		writer.append("ADDRESS");
		writer.append(coma);
		writer.append("HW_TYPE");
		writer.append(cr);

		for(Entity entity : selectedEntities) {
			if (entity instanceof PblGadget) {
				PblGadget gadget = (PblGadget) entity;
				writer.append(gadget.getWorkplaceName());
				writer.append(coma);
				writer.append(gadget.getPickLocationName());
				writer.append(coma);
				String lineNo = getLine(gadget);
				writer.append(lineNo);
				writer.append(coma);
				writer.append(gadget.getAddressNumber());
				writer.append(coma);
				if (gadget.getGadgetType().equals(PblGadgetType.PBL)) {
					writer.append("41");
				} else if (gadget.getGadgetType().equals(PblGadgetType.ML)) {
					writer.append("43");
				}
				
				writer.append(cr);
			}
		}
	}

	/**
	 * Line rows come from a HashMap, so their order in the file is not stable between runs. If no
	 * connector is selected, getLinesToPort writes a notice line under this header and no rows
	 * follow.
	 */
	private void writeCSVPblLines(BufferedWriter writer, List<Entity> selectedEntities) throws IOException {
		writer.append("PBL_LINES");
		writer.append(":");
		writer.append("NAME");
		writer.append(coma);
		writer.append("PORT");
		writer.append(cr);

		Map<String, ConnectorPblTextConnection> linesToPort = getLinesToPort(writer, selectedEntities);

		for (Map.Entry<String, ConnectorPblTextConnection> entry : linesToPort.entrySet()) {
			writer.append(entry.getKey());
			writer.append(coma);
			writer.append(String.valueOf(entry.getValue().getPort()));
			writer.append(cr);
		}
	}

	/**
	 * Writes one row per distinct workplace name, in the order in which each name is first seen in
	 * the selection.
	 */
	private void writeCSVPblStations(BufferedWriter writer, List<Entity> selectedEntities) throws IOException {
		writer.append("PBL_STATIONS");
		writer.append(":");
		writer.append("NAME");
		writer.append(cr);

		ArrayList<String> allStations = getAllSelectedStationNames(selectedEntities);
		for (String station : allStations) {
			writer.append(station);
			writer.append(cr);
		}
	}

	/**
	 * Example row: INSERT INTO PBL_STATIONS (NAME,TYP,MAX_ACTIVATE) VALUES ('S1','PblStation',30);
	 * where MAX_ACTIVE is written unquoted as a number.
	 */
	private void writeSQLPblStations(BufferedWriter writer, List<Entity> selectedEntities) throws IOException {
		writer.append("/*");
		writer.append("***");
		writer.append(" PBL_STATIONS ");
		writer.append("***");
		writer.append("*/");
		writer.append(cr);

		ArrayList<String> allStations = getAllSelectedStationNames(selectedEntities);
		for (String station : allStations) {
			writer.append(insert);
			writer.append(blank);
			writer.append(tab_stations);
			writer.append(blank);
			writer.append(col_stations);
			writer.append(blank);
			writer.append(values);
			writer.append(blank);
			writer.append("(");
			writer.append("'");
			writer.append(station);
			writer.append("'");
			writer.append(coma);
			writer.append("'");
			writer.append(STATION_TYP);
			writer.append("'");
			writer.append(coma);
			writer.append(MAX_ACTIVE);
			writer.append(")");
			writer.append(";");
			writer.append(cr);
		}
	}

	/**
	 * One INSERT per line that has a connector port, e.g.
	 * ('LC03_Line2','LineControllerPickDevice','localhost:5000',10,1,20,0,0,0,0,151,151,55224).
	 * The address ranges come from getMinMaxValueOfLine.
	 */
	private void writeSQLPblLines(BufferedWriter writer, List<Entity> selectedEntities) throws IOException {
		writer.append("/*");
		writer.append("***");
		writer.append(" PBL_LINES ");
		writer.append("***");
		writer.append("*/");
		writer.append(cr);

		Map<String, ConnectorPblTextConnection> linesToPort = getLinesToPort(writer, selectedEntities);

		for (Map.Entry<String, ConnectorPblTextConnection> entry : linesToPort.entrySet()) {
			writer.append(insert);
			writer.append(blank);
			writer.append(tab_lines);
			writer.append(blank);
			writer.append(col_lines);
			writer.append(blank);
			writer.append(values);
			writer.append(blank);
			writer.append("(");
			writer.append("'");
			writer.append(entry.getKey());
			writer.append("'");
			writer.append(coma);
			writer.append("'");
			writer.append(LC_TYP);
			writer.append("'");
			writer.append(coma);
			writer.append("'");
			// The PORT column combines "localhost" with the connection's port number.
			writer.append("localhost" + ":" + entry.getValue().getPort());
			writer.append("'");
			writer.append(coma);
			writer.append(POLLINT);
			writer.append(coma);
			String[] minMaxValueOfLine = getMinMaxValueOfLine(entry.getKey(), selectedEntities);
			writer.append(minMaxValueOfLine[0]);
			writer.append(coma);
			writer.append(minMaxValueOfLine[1]);
			writer.append(coma);
			writer.append("0");
			writer.append(coma);
			writer.append("0");
			writer.append(coma);
			writer.append("0");
			writer.append(coma);
			writer.append("0");
			writer.append(coma);
			writer.append(minMaxValueOfLine[2]);
			writer.append(coma);
			writer.append(minMaxValueOfLine[3]);
			writer.append(coma);
			writer.append(CONFIG_STR);
			writer.append(")");
			writer.append(";");
			writer.append(cr);
		}
	}

	private void writeSQLPblGadgets(BufferedWriter writer, List<Entity> selectedEntities) throws IOException {
		writer.append("/*");
		writer.append("***");
		writer.append(" PBL_GADGETS ");
		writer.append("***");
		writer.append("*/");
		writer.append(cr);

		// Pick sequence numbers start at 12001 and rise by one for each exported gadget in
		// selection order, so the third gadget gets 12003.
		Integer pickSequence = 12001;
		for(Entity entity : selectedEntities) {
			if (entity instanceof PblGadget) {
				PblGadget gadget = (PblGadget) entity;
				writer.append(insert);
				writer.append(blank);
				writer.append(tab_gadgets);
				writer.append(blank);
				writer.append(col_gadgets);
				writer.append(blank);
				writer.append(values);
				writer.append(blank);
				writer.append("(");
				writer.append("'");
				writer.append(gadget.getWorkplaceName());
				writer.append("'");
				writer.append(coma);
				writer.append("'");
				writer.append(gadget.getPickLocationName());
				writer.append("'");
				writer.append(coma);
				// The LOCATION column is written as SQL null; the pick location name goes into
				// GEOCODE instead.
				writer.append("null");
				writer.append(coma);
				writer.append(pickSequence.toString());
				writer.append(coma);
				writer.append("'");
				writer.append(getLine(gadget));
				writer.append("'");
				writer.append(coma);
				writer.append(gadget.getAddressNumber());
				writer.append(coma);
				writer.append("'");
				writer.append(SW_TYP);
				writer.append("'");
				writer.append(coma);
				if (gadget.getGadgetType().equals(PblGadgetType.PBL)) {
					writer.append("41");
				} else if (gadget.getGadgetType().equals(PblGadgetType.ML)) {
					writer.append("43");
				}
				// As in the CSV writer, gadget types other than PBL and ML leave HW_TYPE empty
				// between the two commas.
				writer.append(coma);
				writer.append("null");
				writer.append(coma);
				writer.append("null");
				writer.append(coma);
				writer.append("null");
				writer.append(coma);
				writer.append("null");
				writer.append(coma);	
				writer.append("null");
				writer.append(coma);
				writer.append("null");
				writer.append(coma);	
				writer.append("null");
				writer.append(coma);	
				writer.append("null");
				writer.append(coma);	
				writer.append("null");
				writer.append(coma);	
				writer.append("null");
				writer.append(coma);
				writer.append("null");
				writer.append(coma);
				writer.append("null");
				writer.append(coma);
				writer.append("null");
				writer.append(coma);
				writer.append("null");
				writer.append(coma);
				// Each gadget row is inserted with ACTIVATED set to 'Y'.
				writer.append("'" + "Y" + "'");
				writer.append(")");
				writer.append(";");
				writer.append(cr);

				pickSequence += 1;
			}
		}
	}

	/**
	 * Writes one LOCATION row per PblGadget, using LOCATION_TYPE as LT_ID and the pick location
	 * name as GEOCODE. Repeated pick location names are not merged, so they produce repeated rows.
	 */
	private void writeSQLPWXLocations(BufferedWriter writer, List<Entity> entites) throws IOException {
		writer.append("/*");
		writer.append("***");
		writer.append(" " + "PWX_LOCATIONS" + " ");
		writer.append("***");
		writer.append("*/");
		writer.append(cr);

		for(Entity entity : entites) {
			if (entity instanceof PblGadget) {
				PblGadget gadget = (PblGadget) entity;
				writer.append(insert);
				writer.append(blank);
				writer.append(tab_locations);
				writer.append(blank);
				writer.append(col_locations);
				writer.append(blank);
				writer.append(values);
				writer.append(blank);
				writer.append("(");
				writer.append("'");
				writer.append(LOCATION_TYPE);
				writer.append("'");
				writer.append(coma);
				writer.append("'");
				writer.append(gadget.getPickLocationName());
				writer.append("'");
				writer.append(")");
				writer.append(";");
				writer.append(cr);
			}
		}
	}
	
	/**
	 * Rows are grouped by station, with stations in first-seen order, so their order differs from
	 * the selection order. Each gadget appears once, under its own workplace name, which links the
	 * location group code to the location geocode.
	 */
	private void writeSQLPWXLocMemberDef(BufferedWriter writer, List<Entity> selectedEntities) throws IOException {
		writer.append("/*");
		writer.append("***");
		writer.append(" " + "PWX LOCATION MEMBER DEF" + " ***");
		writer.append("***");
		writer.append("*/");
		writer.append(cr);
		
		ArrayList<String> allStations = getAllSelectedStationNames(selectedEntities);
		for (String station : allStations) {
			ArrayList<PblGadget> allGadgetsByStation = getGadgetsByStation(station, selectedEntities);
			for (PblGadget gadget : allGadgetsByStation) {
				writer.append(insert);
				writer.append(blank);
				writer.append(tab_location_group_member_def);
				writer.append(blank);
				writer.append(col_location_group_member_def);
				writer.append(blank);
				writer.append(values);
				writer.append(blank);
				writer.append("(");
				writer.append("'");
				writer.append(station);
				writer.append("'");
				writer.append(coma);
				writer.append("'");
				writer.append(gadget.getPickLocationName());
				writer.append("'");
				writer.append(")");
				writer.append(";");
				writer.append(cr);
			}
		}
	}

	/**
	 * A linear scan of the whole selection for each station, so member-def output costs stations ×
	 * entities comparisons.
	 */
	private ArrayList<PblGadget> getGadgetsByStation(String station, List<Entity> selectedEntities) {
		ArrayList<PblGadget> rvList = new ArrayList<PblGadget>();
		
		for (Entity entity : selectedEntities) {
			if (entity instanceof PblGadget) {
				PblGadget gadget = (PblGadget) entity;
				if (gadget.getWorkplaceName().equals(station)) {
					rvList.add(gadget);
				}
			}
		}

		return rvList;
	}
	
	
	/**
	 * Writes one LOCATION_GROUP row per distinct station, with LG_TYPE as type and the station
	 * name as code. SQLGenerator writes it after the locations and before the member rows that
	 * refer to both.
	 */
	private void writeSQLPWXPblStations(BufferedWriter writer, List<Entity> selectedEntities) throws IOException {
		writer.append("/*");
		writer.append("***");
		writer.append(" " + "LOCATION_GROUPS" + " ");
		writer.append("***");
		writer.append("*/");
		writer.append(cr);

		ArrayList<String> allStations = getAllSelectedStationNames(selectedEntities);
		for (String station : allStations) {
			writer.append(insert);
			writer.append(blank);
			writer.append(tab_location_group);
			writer.append(blank);
			writer.append(col_location_group);
			writer.append(blank);
			writer.append(values);
			writer.append(blank);
			writer.append("(");
			writer.append("'");
			writer.append(LG_TYPE);
			writer.append("'");
			writer.append(coma);
			writer.append("'");
			writer.append(station);
			writer.append("'");
			writer.append(")");
			writer.append(";");
			writer.append(cr);
		}
	}

	/**
	 * Expects a name in the form built by getLine. Characters 2–3 hold the two-digit controller
	 * id, and everything after the nine-character "LCnn_Line" prefix is the line number. For
	 * example, "LC03_Line2" gives controller 3 and line "2". At least one selected gadget must
	 * match, because element 0 is read in both branches.
	 */
	private String[] getMinMaxValueOfLine(String line, List<Entity> selectedEntities) {
		String[] rv = new String[4];

		String lc = line.substring(2, 4);
		String ln = line.substring(9);

		List<PblGadget> gadgetsPerLine = new ArrayList<PblGadget>();
		for(Entity entity : selectedEntities) {
			if (entity instanceof PblGadget) {
				PblGadget gadget = (PblGadget) entity;
				if (gadget.getControllerId() == Integer.parseInt(lc) && gadget.getLineNumber().equals(ln)) {
					gadgetsPerLine.add(gadget);
				}
			}
		}

		// Sorting uses PblGadget's natural ordering, so the first and last entries are taken as
		// the ends of the address range.
		Collections.sort(gadgetsPerLine);

		// A gadget with the address string "151" switches the line to the second layout: range 1
		// ends at the second-to-last sorted gadget, and range 4 is set to 151–151. Example:
		// addresses 1..20 plus 151 give {1, 20, 151, 151}.
		boolean mpf = gadgetsPerLine.stream().filter(o -> o.getAddressNumber().equals("151")).findFirst().isPresent();

		if (mpf == false) {
			rv[0] = gadgetsPerLine.get(0).getAddressNumber();
			rv[1] = gadgetsPerLine.get(gadgetsPerLine.size() - 1).getAddressNumber();
			rv[2] = "0";
			rv[3] = "0";
		}

		if (mpf == true) {
			rv[0] = gadgetsPerLine.get(0).getAddressNumber();
			// Math.max keeps the index at 0 when 151 is the only gadget, so min and max then both
			// come from that gadget.
			rv[1] = gadgetsPerLine.get(Math.max(gadgetsPerLine.size() - 2, 0)).getAddressNumber();
			rv[2] = "151";
			rv[3] = "151";
		}

		return rv;
	}

	/**
	 * Builds "LCnn" → connection from each connector's connections, where a connection named "3"
	 * becomes "LC03". Then each gadget's line name is mapped to the connection of its controller.
	 * Gadgets whose controller has no connection are left out, and a later connection with the
	 * same LC key replaces an earlier one. The writer is passed in only so that the notice can go
	 * into the output.
	 */
	private Map<String, ConnectorPblTextConnection> getLinesToPort(BufferedWriter writer, List<Entity> selectedEntities) throws IOException {
		Map<String, ConnectorPblTextConnection> lcToPort = new HashMap<String, ConnectorPblTextConnection>();
		Map<String, ConnectorPblTextConnection> lineToPort = new HashMap<String, ConnectorPblTextConnection>();

		for(Entity entity : selectedEntities) {
			if (entity instanceof ConnectorPblText) {
				ConnectorPblText connector = (ConnectorPblText) entity;
				List<ConnectorPblTextConnection> connections = connector.getConnections();
				for (ConnectorPblTextConnection connection : connections) {
					StringBuilder sb = new StringBuilder();
					sb.append("LC");
					// The connection name must parse as an integer; otherwise
					// NumberFormatException ends the export thread's writing.
					sb.append(String.format("%02d", Integer.parseInt(connection.getName())));
					String lc = sb.toString();
					lcToPort.put(lc, connection);
				}
			}
		}

		if (lcToPort.isEmpty()) {
			writer.append("no PBL controller found, either not in model or not selected ???");
			writer.append(cr);
			// Returns the still-empty map, so callers write no line rows after the notice.
			return lineToPort;
		}

		for(Entity entity : selectedEntities) {
			if (entity instanceof PblGadget) {
				PblGadget gadget = (PblGadget) entity;
				String line = getLine(gadget);
				String lc = getLc(gadget);
				ConnectorPblTextConnection connection = lcToPort.get(lc);
				if (connection != null) {
					lineToPort.put(line, connection);
				}
			}
		}

		return lineToPort;
	}

	/**
	 * Keeps first-seen order and drops duplicates with a list scan; the station-based writers rely
	 * on this order for their output.
	 */
	private ArrayList<String> getAllSelectedStationNames(List<Entity> selectedEntities) {
		ArrayList<String> allStations = new ArrayList<String>();
		for(Entity entity : selectedEntities) {
			if (entity instanceof PblGadget) {
				PblGadget gadget = (PblGadget) entity;
				String station = gadget.getWorkplaceName();
				if (allStations.contains(station) == false) {
					allStations.add(station);
				}
			}
		}
		return allStations;
	}
	
	/**
	 * Controller 3 and line "2" give "LC03_Line2". getMinMaxValueOfLine parses this exact layout
	 * back, so changing it breaks the min/max lookup.
	 */
	private String getLine(PblGadget gadget) {
		StringBuilder sb = new StringBuilder();
		sb.append("LC");
		sb.append(String.format("%02d", gadget.getControllerId()));
		sb.append("_");
		sb.append("Line");
		sb.append(gadget.getLineNumber());
		return sb.toString();
	}

	/**
	 * Must build the same "LCnn" key as getLinesToPort so that the lookup there finds the
	 * controller's connection.
	 */
	private String getLc(PblGadget gadget) {
		StringBuilder sb = new StringBuilder();
		sb.append("LC");
		sb.append(String.format("%02d", gadget.getControllerId()));
		return sb.toString();
	}

	/**
	 * setFileFilter also adds each filter to the choosable list, so CSV, SQL and the default
	 * all-files filter are offered, with SQL active first. The extension is chosen by the active
	 * filter's description, and it is appended only when missing, so "report" with the CSV filter
	 * becomes "report.csv".
	 */
	private String fileDialog() {
		JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
		fileChooser.setFileFilter(new FileNameExtensionFilter("CSV (*.csv)", "csv"));
		fileChooser.setFileFilter(new FileNameExtensionFilter("SQL (*.sql)", "sql"));
		fileChooser.setDialogTitle("Select File..");
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			String description = fileChooser.getFileFilter().getDescription();
			if (description.equals("CSV (*.csv)")) {
				String choose = fileChooser.getSelectedFile().getAbsolutePath();
				if (choose.toLowerCase().endsWith(".csv") == false) {
					choose += ".csv";
				}
				return choose;
			}
			if (description.equals("SQL (*.sql)")) {
				String choose = fileChooser.getSelectedFile().getAbsolutePath();
				if (choose.toLowerCase().endsWith(".sql") == false) {
					choose += ".sql";
				}
				return choose;
			}
		}

		return null;
	}

	/**
	 * Picks the visible editor first, then the animation window; null leaves the progress dialog
	 * without an owner frame.
	 */
	private JFrame getCurrentFrame() {
		if (Editor.getCurrentInstance().isVisible()) {
			return Editor.getCurrentInstance();
		} else if (Animation.getCurrentInstance().isVisible()) {
			return Animation.getCurrentInstance();
		}

		return null;
	}

	/**
	 * The export is offered in the editor only, not during animation.
	 */
	@Override
	public boolean enableInEditor() {
		return true;
	}

	@Override
	public boolean enableInAnimation() {
		return false;
	}

	/**
	 * An inner class, so run can call the outer class's SQL writers directly.
	 */
	class SQLGenerator implements Runnable {
		
		boolean pwx;
		String fileName;
		List<Entity> selectedEntities;
		ProgressDialog progressDialog;
		
		public SQLGenerator(boolean pwx, String fileName, List<Entity> entities, ProgressDialog dialog) {
			this.pwx = pwx;
			this.fileName = fileName;
			this.selectedEntities = entities;
			this.progressDialog = dialog;
		}
		
		@Override
		public void run() {
			try (BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"))) {
				// The PXW tables come first, so locations and groups exist before the member rows
				// and the PBL tables are written.
				if (pwx) {
					writeSQLPWXLocations(writer, selectedEntities);
					writeSQLPWXPblStations(writer, selectedEntities);
					writeSQLPWXLocMemberDef(writer, selectedEntities);
				}
				writeSQLPblStations(writer, selectedEntities);
				writeSQLPblLines(writer, selectedEntities);
				writeSQLPblGadgets(writer, selectedEntities);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				Editor.getCurrentInstance().getCore().logError(ExportPblFunction.this, "Cannot generate because of:",e);
			} finally {
				progressDialog.close();
			}
		}
		
	}
}

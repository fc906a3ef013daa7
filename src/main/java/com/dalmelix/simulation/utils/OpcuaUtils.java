/*
 * Reads alert definitions from a delimited text file into OpcuaAlert objects, lets the user switch
 * their enabled flags in a checkbox dialog, and builds node-name prefixes for panels.
 * loadOpcuaAlerts creates every alert disabled, resetOpcuaAlerts clears all flags, and
 * confirmOpcuaAlerts rewrites the flags from the dialog only when the user presses OK. The prefix
 * helpers format system and panel numbers with two digits each.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.editor.CheckBoxList;
import com.dalmelix.simulation.entities.ConnectorOPCUA;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OpcuaUtils {

	/**
	 * Mutable holder for one alert; toString renders it as "[index] description", for example "[3]
	 * text".
	 */
	public static class OpcuaAlert {
		protected int index;
		protected String node;
		protected String description;
		protected boolean enabled;

		public OpcuaAlert(int index, String node, String description, boolean enabled) {
			this.index = index;
			this.node = node;
			this.description = description;
			this.enabled = enabled;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getNode() {
			return node;
		}

		public void setNode(String node) {
			this.node = node;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			return "[" + index + "] " + description;
		}

	}

	public static List<OpcuaAlert> loadOpcuaAlerts(String filename) throws Exception {
		return loadOpcuaAlerts(filename, null, "UTF-8", ";");
	}

	public static List<OpcuaAlert> loadOpcuaAlerts(String filename, String nodeFilter) throws Exception {
		return loadOpcuaAlerts(filename, nodeFilter, "UTF-8", ";");
	}

	public static List<OpcuaAlert> loadOpcuaAlerts(String filename, String nodeFilter, String charSet, String separator)
			throws Exception {
		List<OpcuaAlert> list = new ArrayList<OpcuaAlert>();
		int pos = 0;
		// Try-with-resources closes the reader; a missing file or unknown charset name is thrown
		// to the caller rather than caught.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), charSet))) {
			String line = null;
			while ((line = in.readLine()) != null) {
				// Die ersten beiden Zeilen werden übersprungen
				if (pos > 1) {
					String _line = line.trim();
					if ((!_line.isEmpty()) && (!_line.startsWith("//"))) {
						// The separator is used as a regular expression, so a character such as
						// "|" or "." must be escaped. Each row needs at least seven columns:
						// column 0 is the index, column 4 the node and column 6 the description
						// with its quotes removed. Shorter rows or a non-numeric index throw and
						// are skipped by the catch below.
						String[] splitted = _line.split(separator);
						try {
							int index = Integer.parseInt(splitted[0]);
							String node = splitted[4].trim();
							String description = splitted[6].replaceAll("\"", "");
							// A null filter keeps every row; otherwise the trimmed node must match
							// exactly.
							if ((nodeFilter == null) || (nodeFilter.equals(node))) {
								list.add(new OpcuaAlert(index, node, description, false));
							}
						} catch (Exception e) {
							// Zeilen mit ungültigem Format werden ignoriert
						}
					}
				}
				// Counts every physical line, blank and "//" lines included, so the two skipped
				// lines are always the first two in the file.
				pos++;
			}
		}
		return list;
	}

	public static void resetOpcuaAlerts(List<OpcuaAlert> alerts) {
		for (OpcuaAlert alert : alerts) {
			alert.setEnabled(false);
		}
	}

	public static void confirmOpcuaAlerts(Window parent, String title, List<OpcuaAlert> alerts) {
		if (!alerts.isEmpty()) {
			// CheckBoxList mit allen Alarmen - vorausgewählt sind die aktivierten
			// Alarme
			Set<Integer> selected = new HashSet<>();
			// Preselection uses the position in the list, not the alert's own index field.
			for (int i = 0; i < alerts.size(); i++) {
				OpcuaAlert alert = alerts.get(i);
				if (alert.isEnabled()) {
					selected.add(i);
				}
			}

			CheckBoxList<OpcuaAlert> list = new CheckBoxList<OpcuaAlert>(alerts, selected);
			JPanel message = new JPanel();
			message.setLayout(new BorderLayout());
			message.setPreferredSize(new Dimension(400, 200));
			message.add(new JScrollPane(list), BorderLayout.CENTER);

			// Cancel or closing the dialog leaves every flag unchanged.
			if (JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
				Set<Integer> set = list.getSelectedIndicies();
				for (int i = 0; i < alerts.size(); i++) {
					OpcuaAlert alert = alerts.get(i);
					if (set.contains(i)) {
						alert.setEnabled(true);
					} else {
						alert.setEnabled(false);
					}
				}
			}
		}
	}

	public static String getPanelPrefix(String prefix, int conveyorSystem, int panel, ConnectorOPCUA connector) {
		if (connector != null && connector.isPlusNotation()) {
			// Example: prefix "F", system 3, panel 7 gives "F03+P07." with plus notation and
			// "F0307." otherwise; a null connector gives the plain form, and numbers above 99 take
			// more than two digits.
			return String.format("%s%02d+P%02d.", prefix, conveyorSystem, panel);
		}
		return String.format("%s%02d%02d.", prefix, conveyorSystem, panel);
	}

	public static String getPalletPanelPrefix(int conveyorSystem, int panel, ConnectorOPCUA connector) {
		return getPanelPrefix("F", conveyorSystem, panel, connector);
	}

	public static String getBinPanelPrefix(int binSystem, int panel, ConnectorOPCUA connector) {
		return getPanelPrefix("C", binSystem, panel, connector);
	}

}

/*
 * Asks the user for a vehicle table file and an initial waypoint name, then turns each data row of
 * that file into a Weasel placed in a row starting at the clicked point. build shows the dialog
 * and calls buildWeasels only on OK. buildWeasels fills the shared entity list, or leaves it empty
 * if anything fails.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.FileTextField;
import com.dalmelix.simulation.entities.weasel.Weasel;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WeaselFleetBuilder implements EntityBuilder {
	@Override
	public String getName() {
		return "WeaselFleetBuilder";
	}

	@Override
	public String getCategory() {
		return "Weasel";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		List<Entity> entities = new ArrayList<>();
		
		FileTextField fileInput = new FileTextField("", "Comma Separated Values (*.csv)", new String[] {"csv"});
		JTextField initialInput = new JTextField("");

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1, 5, 5));
		
		panel.add(DialogUtils.createLabelledComponent("file:", fileInput, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("initialWaypoint:", initialInput, 100, 200));

		int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		// Cancelling or closing the dialog returns the empty list.
		if (result == JOptionPane.OK_OPTION) {
			String fileName = fileInput.getText();
			String initial = initialInput.getText();
			
			buildWeasels(core, fileName, entities, initial, layer, x, y);
		}
		
		return entities;
	}
	
	public void buildWeasels(Core core, String fileName, List<Entity> entities, String initial, int layer, double basex, double basey) {
		try (FileReader file = new FileReader(fileName)) {
			List<String> rows = new ArrayList<>();
			
			try (BufferedReader data = new BufferedReader(file)) {
				String line;
				boolean first = true;

				// The first line is a header and is skipped. Blank lines are dropped so they do
				// not shift the spacing index.
				while ((line = data.readLine()) != null) {
					if (first) {
						first = false;
						continue;
					}
					
					if (!line.isEmpty()) {
						rows.add(line);
					}
				}
			}
			
			int i = 0;
			for (String row : rows) {
				// Fields are split on semicolons: column 0 holds the serial number and column 2
				// the vehicle id. A row with fewer than three fields throws and aborts the whole
				// import.
				String[] split = row.split(";");

				int serialNumber = Integer.parseInt(split[0].trim());
				String weaselId = split[2].trim();
				
				Weasel w = new Weasel();
				
				w.setId(weaselId);
				w.setDescription(row);
				w.setLayer(layer);
				w.setSerialNumber(serialNumber);
				
				w.setInitialWaypointName(initial);
				
				// Vehicles are spaced one and a half body lengths apart, so with a size of 2.0 the
				// third row (i = 2) sits at basex + 6.0.
				w.setPosx(basex + (w.getSizex() * i * 1.5));
				w.setPosy(basey);
				w.setPosz(0);
				
				entities.add(w);
				i++;
			}
		} catch (Exception e) {
			// Clearing also discards weasels built from earlier rows, so the caller gets either
			// every row or none.
			entities.clear();
			core.logError(this, "unable to import weasel table: " + fileName + ": " + e, e);
		}
	}
}

/*
 * Builds a pick-by-light station. A dialog asks for a controller number, the grid size, the first
 * line and address numbers, a station name and two options; on OK, buildStation lays out a grid of
 * gadgets row by row below the click point. Each gadget gets a line number, an address number and
 * an id of the form name-line-address. An optional extra gadget is centred above the grid, while
 * an optional controller and an always-present name label sit one row below it. Every entity goes
 * on layer 0, and a cancelled dialog yields an empty list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.PblController;
import com.dalmelix.simulation.entities.PblGadget;
import com.dalmelix.simulation.entities.ShapeText;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PblStationBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "PblStation";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {

		// Building parameters with default numbers.
		LinkedList<Entity> entities = new LinkedList<>();
		int lcNumber, numberOfGadgets, numberOfLines;
		int lineNumber1stRow, gadgetNumber1stCol;
		int mpfAddress;
		String stationName;
		boolean createMPF, createLc;

		JTextField lcInput = new JTextField("1");
		JTextField gadgetInput = new JTextField("20");
		JTextField gadgetStartInput = new JTextField("1");
		JTextField lineInput = new JTextField("2");
		JTextField lineStartInput = new JTextField("1");
		JTextField workplaceId = new JTextField("PBL01");
		JCheckBox createLcBox = new JCheckBox();
		JCheckBox createMpfBox = new JCheckBox();
		JTextField mpfInput = new JTextField("151");

		JPanel panel = new JPanel();
		// Nine rows hold the nine labelled components, in the order they are added.
		panel.setLayout(new GridLayout(9, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Linecontrollernumber:", lcInput, 150, 150));
		panel.add(DialogUtils.createLabelledComponent("Gadgets per Line:", gadgetInput, 150, 150));
		panel.add(DialogUtils.createLabelledComponent("Lines per Station:", lineInput, 150, 150));
		panel.add(DialogUtils.createLabelledComponent("Gadget (1st column):", gadgetStartInput, 150, 150));
		panel.add(DialogUtils.createLabelledComponent("Line (1st row):", lineStartInput, 150, 150));
		panel.add(DialogUtils.createLabelledComponent("Stationname:", workplaceId, 150, 150));
		panel.add(DialogUtils.createLabelledComponent("Create MPF:", createMpfBox));
		// panel.add returns the wrapper produced by DialogUtils, so setEnabled acts on that
		// wrapper rather than on mpfInput itself.
		Component mpfAddressComp = panel.add(DialogUtils.createLabelledComponent("MPF Address:", mpfInput, 150, 150));
		panel.add(DialogUtils.createLabelledComponent("Create LC:", createLcBox));
		if (!createMpfBox.isSelected()) {
			mpfAddressComp.setEnabled(false);
		}

		int showConfirmDialog = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		if (showConfirmDialog == JOptionPane.OK_OPTION) {
			// All six numeric fields use IntegerProperty.parseInteger with arguments 0, 255 and 0;
			// the MPF address is parsed even when the MPF box is not ticked.
			lcNumber = IntegerProperty.parseInteger(lcInput.getText(), 0, 255, 0);
			numberOfGadgets = IntegerProperty.parseInteger(gadgetInput.getText(), 0, 255, 0);
			numberOfLines = IntegerProperty.parseInteger(lineInput.getText(), 0, 255, 0);
			lineNumber1stRow = IntegerProperty.parseInteger(lineStartInput.getText(), 0, 255, 0);
			gadgetNumber1stCol = IntegerProperty.parseInteger(gadgetStartInput.getText(), 0, 255, 0);
			mpfAddress = IntegerProperty.parseInteger(mpfInput.getText(), 0, 255, 0);
			stationName = String.valueOf(workplaceId.getText());
			createMPF = createMpfBox.isSelected();
			createLc = createLcBox.isSelected(); 
			

			buildStation(x, y, lcNumber, numberOfGadgets, gadgetNumber1stCol, numberOfLines, lineNumber1stRow,
					stationName, createMPF, createLc, mpfAddress, entities);
		}
		return entities;
	}

	private void buildStation(double x, double y, int lcNumber, int numberOfGadgets, int gadgetNumber1sCol,
			int numberOfLines, int lineNumber1stRow, String stationName, boolean createMPF, boolean createLc,
			int mpfAddress, List<Entity> entities) {

		// Default size of gadgets x,y,z
		double sizeX = 0.3;
		double sizeY = 0.3;
		double sizeZ = 0.1;

		// Gap lengths
		double gapX = 0.1;
		double gapY = 0.1;

		// Calculate lengths
		double distanceX = (sizeX + gapX);
		double distanceY = (sizeY + gapY);

		// Needed for second loop, which gets disturbed by y = y - distanceY;
		double startx;

		// To calculate position in middle-of-station
		double outtermostLeft = x;
		// The right edge is the far side of the last gadget: n gadgets span n pitches minus the
		// trailing gap, so 20 gadgets give 20 * 0.4 - 0.1 = 7.9.
		double outtermostRight = x + (distanceX * numberOfGadgets - gapX);
		// Label/ MPF must be centered
		double halfOfStation = (outtermostRight - outtermostLeft) / 2 + outtermostLeft;

		// If user selected creating mpf, it will be created and placed on top of
		// matrix
		if (createMPF == true) {

			PblGadget mpfGadget = new PblGadget();

			mpfGadget.setSizex(sizeX);
			mpfGadget.setSizey(sizeY);
			mpfGadget.setSizez(sizeZ);
			// Subtracting half a gadget width centres it, so with 20 gadgets posx is x + 3.8. It
			// keeps the original y, one pitch above the first gadget row.
			mpfGadget.setPosx(halfOfStation - sizeX / 2);
			mpfGadget.setPosy(y);
			mpfGadget.setPosz(0.0);
			mpfGadget.setLayer(0);
			mpfGadget.setResponseTimeout(0L);
			mpfGadget.setControllerId(lcNumber);
			// The MPF takes the first row's line number and the address typed in the dialog. With
			// the defaults its id is "PBL01-01-151", because %02d pads only up to two digits and
			// leaves longer numbers whole.
			mpfGadget.setLineNumber(String.valueOf(lineNumber1stRow));
			mpfGadget.setAddressNumber(String.valueOf(mpfAddress));
			mpfGadget.setWorkplaceName(stationName);

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(stationName);
			stringBuilder.append("-");
			stringBuilder.append(String.format("%02d", lineNumber1stRow));
			stringBuilder.append("-");
			stringBuilder.append(String.format("%02d", mpfAddress));
			String pickLocationName = stringBuilder.toString();

			// PickLocationName and ID will always have same value
			mpfGadget.setPickLocationName(pickLocationName);
			mpfGadget.setId(pickLocationName);

			entities.add(mpfGadget);

		}

		int line = 1, gadget = 1;

		// for correctly position both loops, cause y-value needs to be decremented
		y = y - distanceY;

		// To position going through all lines
		for (line = 1; line <= numberOfLines; line++) {

			// In every new line, PBl Gadgets starts from the left side (x),
			// therefore startx is set to x
			startx = x;

			// To position going through all items in one line
			for (gadget = 1; gadget <= numberOfGadgets; gadget++) {

				PblGadget lcGadget = new PblGadget();
				lcGadget.setSizex(sizeX);
				lcGadget.setSizey(sizeY);
				lcGadget.setSizez(sizeZ);
				lcGadget.setPosx(startx);
				lcGadget.setPosy(y);
				lcGadget.setPosz(0.0);
				lcGadget.setLayer(0);
				lcGadget.setResponseTimeout(0L);
				lcGadget.setControllerId(lcNumber);
				lcGadget.setLineNumber(String.valueOf(lineNumber1stRow + line - 1));
				lcGadget.setAddressNumber(String.valueOf(gadgetNumber1sCol + gadget - 1));
				lcGadget.setWorkplaceName(stationName);

				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(stationName);
				stringBuilder.append("-");
				stringBuilder.append(String.format("%02d", lineNumber1stRow + line - 1));
				stringBuilder.append("-");
				stringBuilder.append(String.format("%02d", gadgetNumber1sCol + gadget - 1));
				String pickLocationName = stringBuilder.toString();

				// PickLocationName and ID will always have same value
				lcGadget.setPickLocationName(pickLocationName);
				lcGadget.setId(pickLocationName);
				entities.add(lcGadget);
				// For every gadget, start x increments
				startx = startx + distanceX;
			}

			// After x position is finished to increment, y is decremented
			y -= distanceY;
		}

		// The controller is always created and configured, but it is added to the list only when
		// Create LC was ticked.
		PblController lineControllerEntity = new PblController();

		lineControllerEntity.setSizex(sizeX);
		lineControllerEntity.setSizey(sizeY);
		lineControllerEntity.setSizez(sizeZ);
		lineControllerEntity.setPosx(x);
		lineControllerEntity.setPosy(y);
		lineControllerEntity.setLayer(0);

		lineControllerEntity.setSenderId(lcNumber);

		if (createLc == true) {
			entities.add(lineControllerEntity);
		}
		ShapeText shape = new ShapeText();
		// The label sits at the row midpoint shifted left by 0.15, half a gadget width. It is
		// added whether or not the controller is.
		shape.setPosx(halfOfStation - 0.15);
		shape.setPosy(y);
		shape.setLayer(0);
		shape.setText(stationName);

		entities.add(shape);

	}
}

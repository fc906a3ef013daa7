package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Abstract class for all typical Bin-Builders implementing EntityBuilder Class.
 * It provides standardized Attributes for utilizing Typical Logic in Entities
 */
public abstract class BinTypical implements EntityBuilder {

	/**
	 * With a factor of 1.0, conveyors are laid edge to edge. For example, sizex 0.8 at col 2 gives
	 * x + 1.6.
	 */
	private static final double marginfactor = 1.00;

	public BinTypical() {
		super();
	}

	@Override
	public String getCategory() {
		// The category is taken from the class name up to the first underscore, so "Foo_Bar" gives
		// "/Bin/Foo". A name without an underscore is used whole.
		String prefix = getName().split("_")[0];
		return "/Bin/" + prefix;
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		JTextField binConveyorSystem = new JTextField("1");
		JTextField functionPointTextField = new JTextField("0");
		JTextField nameField = new JTextField("Typical");
		JPanel panel = new JPanel();
		// Grid with 3 rows, 1 column, 5-pixel gaps
		panel.setLayout(new GridLayout(3, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("binSystem:", binConveyorSystem, 150, 125));
		panel.add(DialogUtils.createLabelledComponent("functionPointNumber:", functionPointTextField, 150, 125));
		panel.add(DialogUtils.createLabelledComponent("name:", nameField, 150, 125));

		int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			final int system = IntegerProperty.parseInteger(binConveyorSystem.getText(), 0);
			final int functionPoint = IntegerProperty.parseInteger(functionPointTextField.getText(), 0);
			final String fpName = nameField.getText();
			// Specific entities are built first, and then their system, function point and layer
			// are overwritten here. Subclasses must therefore set direction numbers inside
			// buildSpecificProperties, because the ids are derived from them.
			return setCommonInformation(
					buildSpecificProperties(core, x, y, system, functionPoint, fpName),
					layer, system, functionPoint, fpName);
		} else
			return new ArrayList<Entity>();
	}

	/**
	 * Sets common Information which are standard for most Entities of this Type
	 * 
	 * @param entities {@link List} of Entities
	 * @param layer {@link Integer} of the Layer
	 * @param system {@link Integer} of the System
	 * @param functionPoint {@link Integer} reflecting the FunctionPoint
	 * @param fpName {@link String} reflecting the name of the functionPoint
	 * @return the {@link List} entities with updated Attributes
	 */
	protected List<Entity> setCommonInformation(List<Entity> entities, int layer, int system,
												int functionPoint, String fpName) {
		// Only BinConveyor entries are changed; any other entity in the list is returned as built.
		for (Entity binEntity : entities) {

			if (binEntity instanceof BinConveyor) {
				BinConveyor bc = (BinConveyor) binEntity;
				bc.setBinSystem(system);
				bc.setFunctionPointNumber(functionPoint);
				bc.setLayer(layer);
				// The id is the name plus the direction number. Two conveyors with the same
				// direction number get the same id.
				bc.setId(getMFSName(fpName, bc.getDirectionNumber()));
				bc.setTag("binTypical", getName());
			}
		}
		return entities;
	}


	/**
	 * Returns a List which contains the specific BinEntities for this very Entity of {@link BinConveyor}-Type
	 * 
	 * @param core {@link Core} of the current Layout
	 * @param x {@link Double} x-value where it is placed in Core
	 * @param y {@link Double} y-value where it is placed in Core
	 * @param system {@link Integer} determining which BinSystem it is connected to (default = 0)
	 * @param functionPoint {@link Integer} determining the BinFunctionPoint = Location of the Scanners 
	 * 		belonging to it (default = 0)
	 * @param fpName {@link String} providing individual extension to functionPoint (default = Typical)
	 * @return {@link List} of Specific Entities
	 */
	protected abstract List<Entity> buildSpecificProperties(Core core, double x, double y, int system,
			int functionPoint, String fpName);

	/**
	 * Builds the MFS-Name from the pattern and the place number
	 * 
	 * @param pattern
	 *            {@link String} pattern fpName from
	 *            {@link com.dalmelix.simulation.entities.BinConveyor}
	 * @param placeNumber
	 *            {@link Integer} determining which Direction the TransferPoint
	 *            is used for
	 * @return a correctly named MFS-Name
	 */
	protected static final String getMFSName(String pattern, int placeNumber) {
		// There is no separator, so "Typical" with 3 gives "Typical3", and "A1" with 2 clashes
		// with "A" with 12 as "A12".
		return pattern + Integer.toString(placeNumber);
	}

	/**
	 * Sets directions of all exception cases to this value
	 * 
	 * @param bs {@link BinScanner}
	 * @param vBuffer {@link Integer} of the Direction
	 */
	protected static final void setStandardDirectionsForAllExceptionCases(BinScanner bs, int vBuffer) {
		bs.setNodataDirection(vBuffer);
		bs.setNoreadDirection(vBuffer);
		bs.setNoscanDirection(vBuffer);
		bs.setWerrorDirection(vBuffer);
		bs.setCerrorDirection(vBuffer);
		bs.setOverflowDirection(vBuffer);
		bs.setDerrorDirection(vBuffer);
		bs.setDefaultOverflowDirection(vBuffer);
	}

	/**
	 * static method to place a conveyor in a grid of its own size relative to x and y
	 * 
	 * @param x {@link Double} x-AxisValue
	 * @param y	{@link Double} y-AxisValue
	 * @param conveyor {@link Entity} that is to be placed inside
	 * @param col {@link Integer} col where to position in
	 * @param row {@link Integer} row where to position in
	 */
	public static final void positionConveyor(double x, double y, Entity conveyor, int col, int row) {
		conveyor.setPosx(x + marginfactor * (1.0 * conveyor.getSizex()) * col);
		conveyor.setPosy(y + marginfactor * (1.0 * conveyor.getSizey()) * row);
	}

	/**
	 * static method to connect conveyor to conveyor group, given the list is ordered
	 * @param conveyor all linked (ordered) conveyors that need an output
	 */
	public static final void connect(BinConveyor ... conveyor) {
		// Each conveyor gets its predecessor as input: connect(a, b, c) does b.addInput(a), then
		// c.addInput(b). Zero or one argument does nothing. Each step copies the rest of the array
		// and recurses once, so depth equals the argument count.
		if (conveyor.length > 1) {
			conveyor[1].addInput(conveyor[0]);
			connect(Arrays.copyOfRange(conveyor, 1, conveyor.length));
		}
	}
}

/*
 * Builds a small navette storage area. build reads navette and lift numbers and aisles from a
 * dialog and, on OK, buildArea creates one navette, two racks on either side of it, a lift and two
 * transfer points, stacked along y in steps of 0.8 from the clicked point. The racks use the space
 * names "navette" and "lift", the same strings set on the navette and the lift. The addOutput
 * calls at the end then fix which entity may pass to which: the navette reaches both racks, while
 * the lift reaches only rack2 and the transfer points.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.AbstractRack2Field;
import com.dalmelix.simulation.entities.BinNavette2;
import com.dalmelix.simulation.entities.BinNavetteLift2;
import com.dalmelix.simulation.entities.BinNavetteRack2;
import com.dalmelix.simulation.entities.BinNavetteTransferpoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

@Deprecated
public class BinNavetteAreaBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "BinNavetteArea";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		List<Entity> list = new LinkedList<Entity>();

		JTextField navetteNumberInput = new JTextField("1");
		JTextField navetteAisleInput = new JTextField("1");
		JTextField liftNumberInput = new JTextField("2");
		JTextField liftAisleInput = new JTextField("1");

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(4, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("navetteNumber:", navetteNumberInput, 100, 125));
		panel.add(DialogUtils.createLabelledComponent("navetteAisle:", navetteAisleInput, 100, 125));
		panel.add(DialogUtils.createLabelledComponent("liftNumber:", liftNumberInput, 100, 125));
		panel.add(DialogUtils.createLabelledComponent("liftAisle:", liftAisleInput, 100, 125));
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			// All four numbers use the parseInteger overload with 0, 255 and 0 as extra arguments,
			// and a cancelled dialog skips buildArea entirely.
			int navetteNumber = IntegerProperty.parseInteger(navetteNumberInput.getText(), 0, 255, 0);
			int navetteAisle = IntegerProperty.parseInteger(navetteAisleInput.getText(), 0, 255, 0);
			int liftNumber = IntegerProperty.parseInteger(liftNumberInput.getText(), 0, 255, 0);
			int liftAisle = IntegerProperty.parseInteger(liftAisleInput.getText(), 0, 255, 0);
			buildArea(core, x, y, layer, navetteNumber, navetteAisle, liftNumber, liftAisle, list);
		}

		return list;
	}

	public void buildArea(Core core, double x, double y, int layer, int navetteNumber, int navetteAisle, int liftNumber, int liftAisle, List<Entity> list) {
		// Edge length shared by the navette, lift and transfer points, and the unit of y spacing:
		// rack1 at y - 0.8, navette at y, rack2 at y + 0.8, lift at y + 1.6, tp1 at y + 2.4, tp2
		// at y + 3.2.
		double size = 0.8;

		BinNavette2 navette = new BinNavette2();
		navette.setLayer(layer);
		navette.setSizex(size);
		navette.setSizey(size);
		navette.setSizez(size);
		navette.setPosx(x);
		navette.setPosy(y);
		navette.setPosz(0);
		navette.setNumber(navetteNumber);
		navette.setOrientation("x");
		// Matches the "navette" space string in both racks' coordinate entries below.
		navette.setSpace("navette");
		navette.setPlacesx(1);
		navette.setPlacesy(2);
		navette.setPlacesz(2);
		navette.setInvertx(false);
		navette.setInverty(false);
		navette.setInvertz(false);
		list.add(navette);

		BinNavetteRack2 rack1 = new BinNavetteRack2();
		rack1.setLayer(layer);
		// Racks are 60 long in x and four entity sizes high, 4 * 0.8 = 3.2.
		rack1.setSizex(60);
		rack1.setSizey(size);
		rack1.setSizez(4 * size);
		rack1.setPosx(x);
		rack1.setPosy(y - size);
		rack1.setPosz(0);
		// Default coordinates and fields are cleared first, so only the entries built here remain.
		rack1.getCoordinates().clear();
		rack1.getCoordinates().add(new AbstractRack2Coordinates("navette", navetteAisle, 1, 0, 60000, 1, 4, 0, 960, false, false, true));
		rack1.getFields().clear();
		// Creates 19 fields: i runs 0, 3090, ..., 55620, and each field covers i to i + 3030,
		// leaving a gap of 60 before the next; the last spans 55620 to 58650.
		for (int i = 0; i < 56910; i += 3090) {
			rack1.getFields().add(new AbstractRack2Field("navette", i, i + 3030));
		}
		list.add(rack1);

		BinNavetteRack2 rack2 = new BinNavetteRack2();
		rack2.setLayer(layer);
		rack2.setSizex(60);
		rack2.setSizey(size);
		rack2.setSizez(4 * size);
		rack2.setPosx(x);
		rack2.setPosy(y + size);
		rack2.setPosz(0);
		rack2.getCoordinates().clear();
		// Differs from rack1's entry in the third and last arguments, and rack2 also gets a "lift"
		// entry for liftAisle, matching the lift's space name; rack2 is the only rack linked to
		// the lift.
		rack2.getCoordinates().add(new AbstractRack2Coordinates("navette", navetteAisle, 2, 0, 60000, 1, 4, 0, 960, false, false, false));
		rack2.getCoordinates().add(new AbstractRack2Coordinates("lift", liftAisle, 1, 0, 60000, 1, 4, 0, 960, false, false, true));
		rack2.getFields().clear();
		for (int i = 0; i < 56910; i += 3090) {
			rack2.getFields().add(new AbstractRack2Field("navette", i, i + 3030));
		}
		list.add(rack2);

		BinNavetteLift2 lift = new BinNavetteLift2();
		lift.setLayer(layer);
		lift.setSizex(size);
		lift.setSizey(size);
		lift.setSizez(size);
		lift.setPosx(x);
		lift.setPosy(y + 2 * size);
		lift.setPosz(0);
		lift.setNumber(liftNumber);
		lift.setOrientation("x");
		lift.setSpace("lift");
		lift.setPlacesx(1);
		lift.setPlacesy(1);
		lift.setPlacesz(2);
		lift.setInvertx(false);
		lift.setInverty(false);
		lift.setInvertz(false);
		// 30000 is the same x value both transfer points use for firstx and lastx.
		lift.setConstantx(30000);
		list.add(lift);

		BinNavetteTransferpoint tp1 = new BinNavetteTransferpoint();
		tp1.setLayer(layer);
		tp1.setSizex(size);
		tp1.setSizey(size);
		tp1.setSizez(size);
		tp1.setPosx(x);
		tp1.setPosy(y + 3 * size);
		tp1.setPosz(0);
		// Transfer points take liftAisle, not navetteAisle.
		tp1.setAisle(liftAisle);
		tp1.setSide(2);
		tp1.setFirstx(30000);
		tp1.setLastx(30000);
		tp1.setFirsty(1);
		tp1.setLasty(1);
		tp1.setFirstDepth(0);
		// tp1 covers depths 0 to 480 and tp2 covers 481 to 960, splitting the 0 to 960 range from
		// the rack coordinates without overlap.
		tp1.setLastDepth(480);
		tp1.onAttributesChanged();
		list.add(tp1);

		BinNavetteTransferpoint tp2 = new BinNavetteTransferpoint();
		tp2.setLayer(layer);
		tp2.setSizex(size);
		tp2.setSizey(size);
		tp2.setSizez(size);
		tp2.setPosx(x);
		tp2.setPosy(y + 4 * size);
		tp2.setPosz(0);
		tp2.setAisle(liftAisle);
		tp2.setSide(2);
		tp2.setFirstx(30000);
		tp2.setLastx(30000);
		tp2.setFirsty(1);
		tp2.setLasty(1);
		tp2.setFirstDepth(481);
		tp2.setLastDepth(960);
		tp2.onAttributesChanged();
		list.add(tp2);

		// Links are directed: the navette and each rack link both ways, the lift and rack2 both
		// ways, and each transfer point and the lift both ways, while tp2 also links to tp1 with
		// no link back.
		navette.addOutput(rack1);
		navette.addOutput(rack2);
		rack1.addOutput(navette);
		rack2.addOutput(navette);
		lift.addOutput(rack2);
		lift.addOutput(tp1);
		lift.addOutput(tp2);
		rack2.addOutput(lift);
		tp1.addOutput(lift);
		tp2.addOutput(lift);
		tp2.addOutput(tp1);
	}

}

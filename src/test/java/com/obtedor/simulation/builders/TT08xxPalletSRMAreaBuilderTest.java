/*
 * Runs the SRM area builder with its one dialog answered: seven values are typed into the fields
 * in layout order and OK is pressed. The test then checks that seven entities come back in a fixed
 * order. It also checks the values taken from the dialog and the wiring: in conveyor to TPS, TPS
 * to SRM, SRM to TPR and both racks, and TPR to out conveyor.
 */
package com.obtedor.simulation.builders;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.PalletRack2;
import com.dalmelix.simulation.entities.PalletSRM2;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletSRMTransferPoint;
import com.dalmelix.simulation.testutil.DialogAnswerer;

import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The SRM area builder, its dialog answered as a user would (needs a display). */
class TT08xxPalletSRMAreaBuilderTest {

	@Test
	void buildsAWiredSrmAreaFromTheDialogValues() throws Exception {
		Core core = new Core();
		List<Entity> area;
		// srmNumber, rackAisle, rackLastX, rackLastY, systemNumber, TPS unit, TPR unit
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.fill(JOptionPane.OK_OPTION, "3", "2", "4", "5", "6", "11", "14"))) {
			// x = 10 is the position the transfer points sit 1.3 either side of: TPS at 8.7, TPR
			// at 11.3.
			area = new TT08xxPalletSRMAreaBuilder().build(core, 0, 10, 20);
		}
		assertEquals(7, area.size());
		PalletSRM2 srm = (PalletSRM2) area.get(0);
		PalletRack2 rack1 = (PalletRack2) area.get(1), rack2 = (PalletRack2) area.get(2);
		TT08xxPalletSRMTransferPoint tps = (TT08xxPalletSRMTransferPoint) area.get(3), tpr = (TT08xxPalletSRMTransferPoint) area.get(5);
		TT08xxPalletConveyor in = (TT08xxPalletConveyor) area.get(4), out = (TT08xxPalletConveyor) area.get(6);
		assertEquals(3, srm.getNumber());
		AbstractRack2Coordinates side1 = rack1.getCoordinates().get(0), side2 = rack2.getCoordinates().get(0);
		// Side 1 of the first rack carries the dialog's aisle 2, lastx 4 and lasty 5; the second
		// rack takes side 2.
		assertEquals(List.of(2, 1, 4, 5), List.of(side1.getAisle(), side1.getSide(), side1.getLastx(), side1.getLasty()));
		assertEquals(2, side2.getSide());
		// The rack's sizey is lastx times 1.3: 4 × 1.3 = 5.2.
		assertEquals(4 * 1.3, rack1.getSizey(), 1e-9);
		assertEquals(List.of(6, 11, 2, 1, 1), List.of(tps.getConveyorSystem(), tps.getConveyorUnit(), tps.getAisle(), tps.getX(), tps.getSide()));
		assertEquals(List.of(14, 2), List.of(tpr.getConveyorUnit(), tpr.getSide()));
		// The in and out conveyors take the units between TPS 11 and TPR 14: 11 + 1 = 12 and 14 −
		// 1 = 13.
		assertEquals(List.of(12, 13), List.of(in.getConveyorUnit(), out.getConveyorUnit()));
		assertEquals(List.of(tps), in.getOutputs());
		assertEquals(List.of(srm), tps.getOutputs());
		// The SRM's outputs come in the order TPR, first rack, second rack.
		assertEquals(List.of(tpr, rack1, rack2), srm.getOutputs());
		assertEquals(List.of(srm), rack1.getOutputs());
		assertEquals(List.of(out), tpr.getOutputs());
		assertEquals(10.0 - 1.3, tps.getPosx(), 1e-9);
		assertEquals(10.0 + 1.3, tpr.getPosx(), 1e-9);
	}
}

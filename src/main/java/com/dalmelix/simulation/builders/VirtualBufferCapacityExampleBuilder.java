/*
 * Builds a fixed demo with no dialog: two parallel lines in which a creator feeds a control-point
 * conveyor and an access conveyor, both lines merge into one shared shuttle, and the shuttle sends
 * items onto a three-conveyor buffer ending in a destroyer. Each creator colours its items and
 * tags them with its own line's destroyer id as destination. Two capacity controls each pair one
 * buffer group with one access group, allow at most 2, and list their line's control-point
 * conveyor as a control point. Entities are created and placed first, then grouped, and only at
 * the end connected by outputs.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.VirtualCapacityControl;
import com.dalmelix.simulation.entities.VirtualCapacityControlPoint;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.entities.VirtualCreator;
import com.dalmelix.simulation.entities.VirtualDestroyer;
import com.dalmelix.simulation.entities.VirtualRoutingStrategy;
import com.dalmelix.simulation.entities.VirtualShuttle;

import java.util.LinkedList;
import java.util.List;

public class VirtualBufferCapacityExampleBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "VirtualBufferCapacityExample";
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		List<Entity> entities = new LinkedList<Entity>();

		// 	First buffer

		VirtualCreator a11 = new VirtualCreator();
		a11.setId("A11");
		a11.setPos(x, y, 0);
		a11.setLayer(layer);
		// Must equal the destroyer id BUFFEROUT1 and the first shuttle routing strategy's name.
		a11.setItemDestination("BUFFEROUT1");
		// Items are created three times as often as BUFFEROUT1 destroys them (5000 against 15000),
		// so the buffer fills up.
		a11.setCreationIntervall(5000);
		a11.setItemColoring(true);
		a11.setItemColorr(255);
		a11.setItemColorg(0);
		a11.setItemColorb(0);
		entities.add(a11);

		VirtualConveyor buffercp1 = new VirtualConveyor();
		buffercp1.setId("BUFFERCP1");
		// Each element is placed one size step further in y than the last, using the size read
		// from the freshly constructed object.
		buffercp1.setPos(x, a11.getPosy() + buffercp1.getSizey(), 0);
		buffercp1.setLayer(layer);
		entities.add(buffercp1);

		VirtualConveyor a13 = new VirtualConveyor();
		a13.setId("A13");
		a13.setPos(x, buffercp1.getPosy() + a13.getSizey(), 0);
		a13.setLayer(layer);
		entities.add(a13);

		VirtualConveyor b11 = new VirtualConveyor();
		b11.setId("B11");
		// B11 sits two conveyor widths right of A13, while B21 sits two widths left of A23, so the
		// two buffers mirror each other.
		b11.setPos(a13.getPosx() + 2 * b11.getSizex(), a13.getPosy() + 2 * b11.getSizey(), 0);
		b11.setLayer(layer);
		entities.add(b11);

		VirtualConveyor b12 = new VirtualConveyor();
		b12.setId("B12");
		b12.setPos(b11.getPosx(), b11.getPosy() + b12.getSizey(), 0);
		b12.setLayer(layer);
		entities.add(b12);

		VirtualConveyor b13 = new VirtualConveyor();
		b13.setId("B13");
		b13.setPos(b12.getPosx(), b12.getPosy() + b13.getSizey(), 0);
		b13.setLayer(layer);
		entities.add(b13);

		VirtualDestroyer bufferout1 = new VirtualDestroyer();
		bufferout1.setId("BUFFEROUT1");
		bufferout1.setPos(b13.getPosx(), b13.getPosy() + bufferout1.getSizey(), 0);
		bufferout1.setLayer(layer);
		bufferout1.setDestructionIntervall(15000);
		entities.add(bufferout1);

		// Second buffer

		VirtualCreator a21 = new VirtualCreator();
		a21.setId("A21");
		// x is reassigned here, so every later position in the second line is measured from a
		// column two creator widths to the right.
		a21.setPos(x += 2 * a21.getSizex(), y, 0);
		a21.setLayer(layer);
		a21.setItemDestination("BUFFEROUT2");
		// With destruction every 90000, creation is nine times as frequent here against three
		// times in the first line, so this buffer fills faster.
		a21.setCreationIntervall(10_000);
		a21.setItemColoring(true);
		a21.setItemColorr(0);
		a21.setItemColorg(0);
		a21.setItemColorb(255);
		entities.add(a21);

		VirtualConveyor buffercp2 = new VirtualConveyor();
		buffercp2.setId("BUFFERCP2");
		buffercp2.setPos(x, a21.getPosy() + buffercp2.getSizey(), 0);
		buffercp2.setLayer(layer);
		entities.add(buffercp2);

		VirtualConveyor a23 = new VirtualConveyor();
		a23.setId("A23");
		a23.setPos(x, buffercp2.getPosy() + a23.getSizey(), 0);
		a23.setLayer(layer);
		entities.add(a23);

		VirtualConveyor b21 = new VirtualConveyor();
		b21.setId("B21");
		b21.setPos(a23.getPosx() - 2 * b21.getSizex(), a23.getPosy() + 2 * b21.getSizey(), 0);
		b21.setLayer(layer);
		entities.add(b21);

		VirtualConveyor b22 = new VirtualConveyor();
		b22.setId("B22");
		b22.setPos(b21.getPosx(), b21.getPosy() + b22.getSizey(), 0);
		b22.setLayer(layer);
		entities.add(b22);

		VirtualConveyor b23 = new VirtualConveyor();
		b23.setId("B23");
		b23.setPos(b22.getPosx(), b22.getPosy() + b23.getSizey(), 0);
		b23.setLayer(layer);
		entities.add(b23);

		VirtualDestroyer bufferout2 = new VirtualDestroyer();
		bufferout2.setId("BUFFEROUT2");
		bufferout2.setPos(b23.getPosx(), b23.getPosy() + bufferout2.getSizey(), 0);
		bufferout2.setLayer(layer);
		bufferout2.setDestructionIntervall(90_000);
		entities.add(bufferout2);

		// Shuttle

		VirtualShuttle shuttle = new VirtualShuttle();
		shuttle.setId("Shuttle");
		shuttle.setPos(a13.getPosx() + shuttle.getSizex(), a13.getPosy() + shuttle.getSizey(), 0);
		shuttle.setLayer(layer);
		// Existing strategies are cleared so only the two destination rules remain; their numbers
		// 0 and 1 match the order in which B11 and B21 are later added as shuttle outputs.
		shuttle.getRoutingStrategies().clear();
		shuttle.getRoutingStrategies().add(new VirtualRoutingStrategy("BUFFEROUT1", 0));
		shuttle.getRoutingStrategies().add(new VirtualRoutingStrategy("BUFFEROUT2", 1));
		entities.add(shuttle);

		// Groups

		buffercp1.addGroup("BUFFER1INPUT");
		a13.addGroup("BUFFER1INPUT");
		b11.addGroup("BUFFER1");
		b12.addGroup("BUFFER1");
		b13.addGroup("BUFFER1");

		buffercp2.addGroup("BUFFER2INPUT");
		a23.addGroup("BUFFER2INPUT");
		b21.addGroup("BUFFER2");
		b22.addGroup("BUFFER2");
		b23.addGroup("BUFFER2");

		shuttle.addGroup("BUFFER1INPUT");
		shuttle.addGroup("BUFFER2INPUT");

		// Controls

		VirtualCapacityControl control1 = new VirtualCapacityControl();
		control1.setId("Buffer Control 1");
		control1.setPos(buffercp1.getPosx() - 2 * control1.getSizex(), buffercp1.getPosy(), 0);
		control1.setLayer(layer);
		control1.setCapacityGroup("BUFFER1");
		control1.setAccessGroup("BUFFER1INPUT");
		// The limit of 2 is lower than the three conveyors in the BUFFER1 group.
		control1.setMaxCapacity(2);
		// The pattern .* is a regular expression matching any string.
		control1.getControlPoints().add(new VirtualCapacityControlPoint("BUFFERCP1", ".*", 0));
		entities.add(control1);

		VirtualCapacityControl control2 = new VirtualCapacityControl();
		control2.setId("Buffer Control 2");
		control2.setPos(buffercp2.getPosx() + 2 * control2.getSizex(), buffercp1.getPosy(), 0);
		control2.setLayer(layer);
		control2.setCapacityGroup("BUFFER2");
		control2.setAccessGroup("BUFFER2INPUT");
		control2.setMaxCapacity(2);
		control2.getControlPoints().add(new VirtualCapacityControlPoint("BUFFERCP2", ".*", 0));
		entities.add(control2); 

		// Connections

		a11.addOutput(buffercp1);
		buffercp1.addOutput(a13);
		a13.addOutput(shuttle);
		shuttle.addOutput(b11);
		b11.addOutput(b12);
		b12.addOutput(b13);
		b13.addOutput(bufferout1);

		a21.addOutput(buffercp2);
		buffercp2.addOutput(a23);
		a23.addOutput(shuttle);
		shuttle.addOutput(b21);
		b21.addOutput(b22);
		b22.addOutput(b23);
		b23.addOutput(bufferout2);

		return entities;
	}
}

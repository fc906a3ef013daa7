/*
 * Builds a closed ring of eleven conveyors and one dispatcher, two side branches that each run
 * from an item creator through two conveyors into the ring, an exit destroyer beside the
 * dispatcher, and a capacity control that reaches the ring and branches only by group name. build
 * mutates its x and y parameters as it walks round the ring, then places the exit and branches
 * relative to ring members already positioned. Groups and outputs are set only after every entity
 * exists, and the list is returned in creation order.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.VirtualCapacityControl;
import com.dalmelix.simulation.entities.VirtualCapacityControlPoint;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.entities.VirtualCreator;
import com.dalmelix.simulation.entities.VirtualDestroyer;
import com.dalmelix.simulation.entities.VirtualDispatcher;

import java.util.LinkedList;
import java.util.List;

public class VirtualLoopCapacityExampleBuilder implements EntityBuilder {

    @Override
    public String getName() {
        return "VirtualLoopCapacityExample";
    }

    @Override
    public String getCategory() {
        return "Virtual";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        List<Entity> entities = new LinkedList<>();

        // C1 takes the caller's (x, y) unchanged; each later conveyor on this row first adds its
        // own width to x, so with width w C2..C5 land at x+w..x+4w.
        VirtualConveyor c1 = new VirtualConveyor();
        c1.setId("C1");
        c1.setPos(x, y, 0);
        c1.setLayer(layer);
        entities.add(c1);

        VirtualConveyor c2 = new VirtualConveyor();
        c2.setId("C2");
        c2.setPos(x += c2.getSizex(), y, 0);
        c2.setLayer(layer);
        entities.add(c2);

        VirtualConveyor c3 = new VirtualConveyor();
        c3.setId("C3");
        c3.setPos(x += c3.getSizex(), y, 0);
        c3.setLayer(layer);
        entities.add(c3);

        VirtualConveyor c4 = new VirtualConveyor();
        c4.setId("C4");
        c4.setPos(x += c4.getSizex(), y, 0);
        c4.setLayer(layer);
        entities.add(c4);

        VirtualConveyor c5 = new VirtualConveyor();
        c5.setId("C5");
        c5.setPos(x += c5.getSizex(), y, 0);
        c5.setLayer(layer);
        entities.add(c5);

        VirtualDispatcher d1 = new VirtualDispatcher();
        d1.setId("D1");
        // D1 keeps C5's x and moves one own height along y; C6 moves one more height, and C7..C10
        // then subtract widths so that, with equal sizes, C10 ends back at the original x.
        d1.setPos(x, y += d1.getSizey(), 0);
        d1.setLayer(layer);
        entities.add(d1);

        VirtualConveyor c6 = new VirtualConveyor();
        c6.setId("C6");
        c6.setPos(x, y += c6.getSizey(), 0);
        c6.setLayer(layer);
        entities.add(c6);

        VirtualConveyor c7 = new VirtualConveyor();
        c7.setId("C7");
        c7.setPos(x -= c7.getSizex(), y, 0);
        c7.setLayer(layer);
        entities.add(c7);

        VirtualConveyor c8 = new VirtualConveyor();
        c8.setId("C8");
        c8.setPos(x -= c8.getSizex(), y, 0);
        c8.setLayer(layer);
        entities.add(c8);

        VirtualConveyor c9 = new VirtualConveyor();
        c9.setId("C9");
        c9.setPos(x -= c9.getSizex(), y, 0);
        c9.setLayer(layer);
        entities.add(c9);

        VirtualConveyor c10 = new VirtualConveyor();
        c10.setId("C10");
        c10.setPos(x -= c10.getSizex(), y, 0);
        c10.setLayer(layer);
        entities.add(c10);

        VirtualConveyor c11 = new VirtualConveyor();
        c11.setId("C11");
        // C11 steps back one height to sit beside C1; after it x and y no longer hold the caller's
        // values, so the remaining entities are placed from their neighbours' positions instead.
        c11.setPos(x, y -= c11.getSizey(), 0);
        c11.setLayer(layer);
        entities.add(c11);

        VirtualDestroyer loopout = new VirtualDestroyer();
        loopout.setId("LOOPOUT");
        // LOOPOUT sits one of its own widths past D1 along x, outside the ring.
        loopout.setPos(d1.getPosx() + loopout.getSizex(), d1.getPosy(), 0);
        loopout.setLayer(layer);
        entities.add(loopout);

        VirtualConveyor a3 = new VirtualConveyor();
        a3.setId("A3");
        // Branch A extends from C9 in +y: A3, then LOOPCPA, then creator A1, each one height
        // further out, with items flowing back inward to C9.
        a3.setPos(c9.getPosx(), c9.getPosy() + a3.getSizey(), 0);
        a3.setLayer(layer);
        entities.add(a3);

        VirtualConveyor loopcpa = new VirtualConveyor();
        loopcpa.setId("LOOPCPA");
        loopcpa.setPos(a3.getPosx(), a3.getPosy() + loopcpa.getSizey(), 0);
        loopcpa.setLayer(layer);
        entities.add(loopcpa);

        VirtualCreator a1 = new VirtualCreator();
        a1.setId("A1");
        a1.setPos(loopcpa.getPosx(), loopcpa.getPosy() + a1.getSizey(), 0);
        a1.setLayer(layer);
        // Both creators address items to LOOPOUT by id, so renaming that destroyer means changing
        // these strings; A1 colours items blue (0, 0, 255) and B1 red (255, 0, 0).
        a1.setItemDestination("LOOPOUT");
        a1.setItemColoring(true);
        a1.setItemColorr(0);
        a1.setItemColorg(0);
        a1.setItemColorb(255);
        entities.add(a1);

        VirtualConveyor b3 = new VirtualConveyor();
        b3.setId("B3");
        // Branch B mirrors branch A, stepping in -y from C4 and joining the ring there.
        b3.setPos(c4.getPosx(), c4.getPosy() - b3.getSizey(), 0);
        b3.setLayer(layer);
        entities.add(b3);

        VirtualConveyor loopcpb = new VirtualConveyor();
        loopcpb.setId("LOOPCPB");
        loopcpb.setPos(b3.getPosx(), b3.getPosy() - loopcpb.getSizey(), 0);
        loopcpb.setLayer(layer);
        entities.add(loopcpb);

        VirtualCreator b1 = new VirtualCreator();
        b1.setId("B1");
        b1.setPos(loopcpb.getPosx(), loopcpb.getPosy() - b1.getSizey(), 0);
        b1.setLayer(layer);
        b1.setItemDestination("LOOPOUT");
        b1.setItemColoring(true);
        b1.setItemColorr(255);
        b1.setItemColorg(0);
        b1.setItemColorb(0);
        entities.add(b1);

        // The twelve ring members form LOOP and the four branch conveyors form LOOPINPUT; the
        // creators and LOOPOUT belong to neither group.
        c1.addGroup("LOOP");
        c2.addGroup("LOOP");
        c3.addGroup("LOOP");
        c4.addGroup("LOOP");
        c5.addGroup("LOOP");
        d1.addGroup("LOOP");
        c6.addGroup("LOOP");
        c7.addGroup("LOOP");
        c8.addGroup("LOOP");
        c9.addGroup("LOOP");
        c10.addGroup("LOOP");
        c11.addGroup("LOOP");
        loopcpa.addGroup("LOOPINPUT");
        a3.addGroup("LOOPINPUT");
        loopcpb.addGroup("LOOPINPUT");
        b3.addGroup("LOOPINPUT");

        VirtualCapacityControl control = new VirtualCapacityControl();
        control.setId("Loop Control");
        // Placed two of its own widths before C1 on the same row; it gets no outputs and is tied
        // to the layout only by group names, the limit of 5 and its control points.
        control.setPos(c1.getPosx() - 2 * control.getSizex(), c1.getPosy(), 0);
        control.setLayer(layer);
        control.setCapacityGroup("LOOP");
        control.setAccessGroup("LOOPINPUT");
        control.setMaxCapacity(5);
        // Control points name LOOPCPA and LOOPCPB by id, so those ids must stay in step with the
        // conveyors above.
        control.getControlPoints().add(new VirtualCapacityControlPoint("LOOPCPA", ".*", 0));
        control.getControlPoints().add(new VirtualCapacityControlPoint("LOOPCPB", ".*", 0));
        entities.add(control);

        // The ring closes with C11 feeding C1; D1 is the only ring member with two outputs, C6
        // added before LOOPOUT, and the branches enter at C9 and C4.
        c1.addOutput(c2);
        c2.addOutput(c3);
        c3.addOutput(c4);
        c4.addOutput(c5);
        c5.addOutput(d1);
        d1.addOutput(c6);
        c6.addOutput(c7);
        c7.addOutput(c8);
        c8.addOutput(c9);
        c9.addOutput(c10);
        c10.addOutput(c11);
        c11.addOutput(c1);
        d1.addOutput(loopout);
        a1.addOutput(loopcpa);
        loopcpa.addOutput(a3);
        a3.addOutput(c9);
        b1.addOutput(loopcpb);
        loopcpb.addOutput(b3);
        b3.addOutput(c4);

        return entities;
    }

}

/*
 * Builds an SCS carousel with a lift in front of it and two conveyors beyond the lift, one feeding
 * the lift and one receiving from it; every link is made through the lift's own add calls.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.entities.VirtualSCS;
import com.dalmelix.simulation.entities.VirtualSCSLift;

import java.util.LinkedList;
import java.util.List;

public class VirtualSCSAreaBuilder implements EntityBuilder {

    @Override
    public String getName() {
        return "VirtualSCSArea";
    }

    @Override
    public String getCategory() {
        return "Virtual";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        List<Entity> entities = new LinkedList<>();
        buildCarousel(x, y, layer, entities);
        return entities;
    }

    private void buildCarousel(double x, double y, int layer, List<Entity> entities) {
        VirtualSCS scs = new VirtualSCS();
        scs.setLayer(layer);
        scs.setPosx(x);
        scs.setPosy(y);
        scs.setPosz(0);
        scs.setInvert(true);
        // onAttributesChanged follows each entity's setters; for scs it runs before its size is
        // read to place the lift.
        scs.onAttributesChanged();

        VirtualSCSLift lift = new VirtualSCSLift();
        lift.setLayer(layer);
        lift.setPosx(x + lift.getSizex() / 4);
        // The lift's y is the SCS's y plus half of each height plus 0.1; with heights 2 and 4 that
        // is 3.1 past the SCS.
        lift.setPosy(scs.getPosy() + lift.getSizey() / 2 + scs.getSizey() / 2 + 0.1);
        lift.setPosz(0);
        lift.onAttributesChanged();

        VirtualConveyor storagePoint = new VirtualConveyor();
        storagePoint.setLayer(layer);
        storagePoint.setPosx(x);
        storagePoint.setPosy(lift.getPosy() + storagePoint.getSizey());
        storagePoint.setPosz(0);
        // storagePoint feeds the lift and gets no outputs of its own, with default port -1, while
        // retrievalPoint, one width further along x, is the lift's exit.
        storagePoint.setDefaultOutputPort(-1);
        storagePoint.onAttributesChanged();

        VirtualConveyor retrievalPoint = new VirtualConveyor();
        retrievalPoint.setLayer(layer);
        retrievalPoint.setPosx(x + retrievalPoint.getSizex());
        retrievalPoint.setPosy(lift.getPosy() + retrievalPoint.getSizey());
        retrievalPoint.setPosz(0);
        retrievalPoint.onAttributesChanged();

        lift.addInput(scs);
        lift.addOutput(scs);
        lift.addInput(storagePoint);
        lift.addOutput(retrievalPoint);

        entities.add(scs);
        entities.add(lift);
        entities.add(storagePoint);
        entities.add(retrievalPoint);
    }

}

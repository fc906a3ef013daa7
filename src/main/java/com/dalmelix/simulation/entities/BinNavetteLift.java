/*
 * A deprecated one-fork navette lift that moves only vertically. moveToRackLocation keeps the
 * current x and y and travels to the rack location's z. getXFromOrder replaces an order's x with a
 * configured value for sides 1 and 2. Validation always adds a deprecation message.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;

import java.util.List;

@Deprecated
public class BinNavetteLift extends BinNavette {

    private static final long serialVersionUID = 1L;

    /**
     * The x value reported for orders on side 1; side2x does the same for side 2.
     */
    protected int side1x;
    
    protected int side2x;

    public BinNavetteLift() {
        forks = 1;
        side1x = 125;
        side2x = 125;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        this.setIntegerProperty("side1x", side1x, 0, "Navette Lift");
        this.setIntegerProperty("side2x", side2x, 0, "Navette Lift");
    }

    @Override
    public void onPropertiesChanged() {
        side1x = this.getIntegerProperty("side1x");
        side2x = this.getIntegerProperty("side2x");
        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            return (BinNavetteLift) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void moveToRackLocation(IRackLocation location, int aisle, int x, int y, int side, int depth) {
        double startx = getInterpolatedPosx();
        double starty = getInterpolatedPosy();
        double startz = getInterpolatedPosz();
        double stopx = startx;
        double stopy = starty;
        double stopz = location.getRackLocationPosz(SPACE, aisle, x, y, side, depth);
        // The travel time is computed from the full start and stop positions, though only z
        // changes. The entity then schedules a trigger of itself after that time.
        int time = movingTime(startx, starty, startz, stopx, stopy, stopz);
        setLayer(location.getLayer());
        moveEntity(stopx, stopy, stopz, time);
        triggerEntity(this, time);
    }

    @Override
    public int getXFromOrder(TT141xTOBlock block) {
        // Example: side 2 returns side2x, 125 by default, whatever the block's x. Any other side
        // keeps block.getX().
        if (block.getSide() == 1) {
            return side1x;
        }
        else if (block.getSide() == 2) {
            return side2x;
        }
        else {
            return block.getX();
        }
    }

    public int getSide1x() {
        return side1x;
    }

    public void setSide1x(int side1x) {
        this.side1x = side1x;
    }

    public int getSide2x() {
        return side2x;
    }

    public void setSide2x(int side2x) {
        this.side2x = side2x;
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        results.add(new ValidationMessage(this, "deprecated", "BinNavetteLift entities are deprecated, use BinNavetteLift2 instead"));
    }
}

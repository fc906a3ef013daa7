/*
 * Maps requested order types to bin types and finds a starting point that holds a free bin of that
 * type. On reset it indexes every PCXAFrameStartingPoint by id. checkProperItemAvailable
 * translates the type through typeMapper and reserves the first matching bin, and onPematAnnounce
 * later releases it.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCXAFrameStartingPointController extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * Editable list of type mappings; the first entry matching a type decides its bin type.
     */
    protected List<PCXAFrameStartingPointControllerTypes> typeMapper;

    /**
     * Rebuilt on each reset; as a HashMap it has no fixed order in which points are checked.
     */
    protected transient Map<String, PCXAFrameStartingPoint> startingPoints;



    @Override
    public void onAttributesChanged() {
        setListProperty("typeMapper", typeMapper, "StartingPoint", createPojoListProperty(PCXAFrameStartingPointControllerTypes.class));
        super.onAttributesChanged();
    }

    @Override
    public void onPropertiesChanged() {
        this.typeMapper = this.getListProperty("typeMapper", PCXAFrameStartingPointControllerTypes.class);
        super.onPropertiesChanged();
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public void onReset() {
        this.startingPoints = new HashMap<>();

        for (PCXAFrameStartingPoint e : this.core.getEntitiesByClass(PCXAFrameStartingPoint.class)) {
            this.startingPoints.put(e.getId(), e);
        }

        super.onReset();
    }

    /**
     * Returns null when no mapping exists for the type or no point holds a free bin of that bin
     * type. A returned point has its bin reserved already. With the mapping ("A", 3), type " A "
     * is trimmed to "A" and maps to 3.
     */
    public PCXAFrameStartingPoint checkProperItemAvailable(String type) {
        Integer binType;

        for (PCXAFrameStartingPoint startingPoint : this.startingPoints.values()) {

            // Check point for if it holds the item
            binType = getBinType(type);

            if(binType == null) {
                this.core.logInfo(this, " no binType found for " + type + " Check configuration: typeMapper");
                return null;
            }

            if (startingPoint.hasItemOfRequestedType(binType)) {
                this.core.logInfo(this, startingPoint.getId() + " has bin of type: " + type +" available.");
                return startingPoint;
            }
        }

        // if this is reached the item with the requested type is not available
        return null;
    }

    /**
     * Releases the bin at the given point; a null point is ignored.
     */
    public void onPematAnnounce(final PCXAFrameStartingPoint startingPoint) {
        if(startingPoint != null) {
            startingPoint.releaseBin();
        }
    }

    private Integer getBinType(String type){
        for (PCXAFrameStartingPointControllerTypes types: this.typeMapper) {
            if(types.match(type)){
                return types.getBinType();
            }
        }
        return null;
    }

}

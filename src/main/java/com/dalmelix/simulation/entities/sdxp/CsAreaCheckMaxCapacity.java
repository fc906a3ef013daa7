/*
 * Configuration entry giving one check conveyor its own maximum capacity threshold for items
 * entering the loop from it. It serializes and clones, with id and threshold set through setters.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsAreaCheckMaxCapacity implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    
    @EntityIdReference
    @StringProperty(allowEmpty = false, tooltip = "check conveyor (id) which a different maximum capacity applied")
    private String checkConveyorId;
    
    @IntegerProperty(min = 1, tooltip = "maximum capacity threshold for items wanting to enter the loop from this check conveyor")
    private int maxCapacity;
    
    @Override
    protected CsAreaCheckMaxCapacity clone() throws CloneNotSupportedException {
        return (CsAreaCheckMaxCapacity) super.clone();
    }

    public String getCheckConveyorId() { return checkConveyorId; }

    public void setCheckConveyorId(String checkConveyorId) { this.checkConveyorId = checkConveyorId; }

    public int getMaxCapacity() { return maxCapacity; }

    public void setMaxCapacity(int maxCapacity) { this.maxCapacity = maxCapacity; }
}

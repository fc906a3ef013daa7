package com.dalmelix.simulation.entities;

public class VMaxSpecialOutput extends PCXBinConveyor {
    private static final long serialVersionUID = 1L;

    //Hier wird die Slot ID gespeichert -> welches ist der Output der Sonderboxen Conveyor
    protected String slot;

    public VMaxSpecialOutput() {
        sizex = 0.6;
        sizey = 0.8;
        sizez = 1.0;
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        // The slot is shown in the "vMax" property group. It is read back through getSlotId, not
        // getSlot.
        setStringProperty("slot", slot, "vMax");
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();

        slot = getStringProperty("slot");
    }


    /**
     * @return the slotID
     */
    public String getSlotId() {
        return slot;
    }

    /**
     * @param slot the slot to set
     */
    public void setSlot(String slot) {
        this.slot = slot;
    }


}

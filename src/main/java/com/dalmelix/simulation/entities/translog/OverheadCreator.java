/*
 * Creates overhead carriers on a timed schedule and hands them to its outputs in turn.
 * startCreateOverheadCarrierTimeout schedules an OverheadCarrierCreateEvent creationInterval
 * milliseconds ahead. onCreateCarrier builds one carrier, from the batch if one is set or directly
 * otherwise, and then schedules the next event. onStarted and each onOutput also schedule an
 * event. The interrupted flag gates all creation. A fixed-size batch, set at reset from
 * initialBatchSize or later by setBatch, switches the creator to interrupted once it is finished.
 * The entity never accepts input from other entities.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.translog.OverheadCreatorRuntimeDialog;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.EntityCreatorBatch;
import com.dalmelix.simulation.entities.ICreator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

@JsonIgnoreProperties({"accumulationOutputPort", "defaultOutputPort"})
public class OverheadCreator extends AbstractOverheadEntity implements ICreator {
    private static final long serialVersionUID = 1L;

    @PropertyTooltip("Determines how often the entity creates a new carrier entity, when not interrupted. The value is in milliseconds.")
    protected int creationInterval;
    @PropertyTooltip("Number of Carrier that will be created automatically after first start")
    protected int initialBatchSize;
    @PropertyTooltip("Set to true if the entity should not automatically be active when entering runtime mode. Set to false for the entity to immediately begin its work.")
    protected boolean autoInterrupt;
    @PropertyTooltip("Configure a string format pattern here for generation of unique carrier ids.")
    protected String carrierId;
    @PropertyTooltip("Thickness of created pouches.")
    protected double carrierThickness;
    @PropertyTooltip("Default TU type id for carriers created here.")
    protected int tuType;
    // Red, green, blue and alpha of created carriers, default opaque white.
    @PropertyTooltip(key = "carrierColor", value = "optional carrier color (RGB and alpha)")
    protected int carrierColorR = 255, carrierColorG = 255, carrierColorB = 255, carrierColorT = 255;

    // While true, no creation events are scheduled or acted on.
    @RuntimeState
    protected transient boolean interrupted;
    // Index of the output port that receives the next carrier.
    @RuntimeState
    protected transient int outputPortToggle;
    // Null when no batch is active; creation then runs without limit at creationInterval.
    @RuntimeState
    protected transient EntityCreatorBatch<OverheadCarrier> batch;

    public OverheadCreator() {
        super();
        creationInterval = 5000;
        initialBatchSize = 0;
        autoInterrupt = true;
        carrierId = "%d";
        tuType = 1;
        carrierThickness = OverheadCarrier.DEFAULT_CARRIER_THICKNESS;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setIntegerProperty("creationInterval", creationInterval, 0, "Creator");
        setBooleanProperty("autoInterrupt", autoInterrupt, "Creator");
        setIntegerProperty("initialBatchSize", initialBatchSize, "Creator");
        setStringProperty("carrierId", carrierId, "Defaults");
        setIntegerProperty("tuType", tuType, 0, "Defaults");
        setDoubleProperty("carrierThickness", carrierThickness, 0.01, "Defaults");
        setColorProperty("carrierColor", carrierColorR, carrierColorG, carrierColorB, carrierColorT, "Defaults");
    }

    @Override
    public void onPropertiesChanged() {
        carrierThickness = getDoubleProperty("carrierThickness");
        creationInterval = getIntegerProperty("creationInterval");
        initialBatchSize = getIntegerProperty("initialBatchSize");
        autoInterrupt = getBooleanProperty("autoInterrupt");
        carrierId = getStringProperty("carrierId");
        tuType = getIntegerProperty("tuType");
        ColorProperty colorProperty = getColorProperty("carrierColor");
        if (colorProperty != null) {
            carrierColorR = colorProperty.getRed();
            carrierColorG = colorProperty.getGreen();
            carrierColorB = colorProperty.getBlue();
            carrierColorT = colorProperty.getAlpha();
        }
        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            return (OverheadCreator) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // With autoInterrupt set (the default), the creator stays idle after reset until it is
        // switched on.
        interrupted = autoInterrupt;
        outputPortToggle = 0;
        // Only slot 0 of this list is read, by canCreate.
        inputCarriers = initializeCarrierListArray(Collections.singletonList(this));
        // A batch is only created for a positive initialBatchSize.
        batch = initialBatchSize > 0 ? new EntityCreatorBatch<>(initialBatchSize, this::decorateOverheadCarrier, OverheadCarrier.class) : null;
    }

    @Override
    public void onStarted() {
        super.onStarted();
        startCreateOverheadCarrierTimeout();
    }

    @Override
    public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
        // A carrier that may not pass its next waypoint gets no target, and the port index does
        // not advance.
        if (!checkAllowPastNextWaypoint(carrier, input)) {
            return null;
        }
        // Round robin: with two outputs the index goes 0, 1, 0, 1. It advances even when the
        // selected output is not an overhead entity, in which case null is returned.
        Entity entity = getOutputEntity(outputPortToggle);
        if (++outputPortToggle >= outputs.size()) {
            outputPortToggle = 0;
        }
        if (entity instanceof AbstractOverheadEntity) {
            return (AbstractOverheadEntity) entity;
        }
        return null;
    }

    @Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);
        startCreateOverheadCarrierTimeout();
    }

    public void startCreateOverheadCarrierTimeout() {
        // A finished batch ends creation: the batch is dropped and the creator becomes
        // interrupted.
        if (!interrupted && batch != null && batch.isFinished()) {
            logInfo("switch to interrupted: batch of " + batch.getBatchSize() + " is finished");
            batch = null;
            interrupted = true;
        }
        // Schedules only if creationInterval is positive or a batch is active. With interval 0 and
        // a batch, events fall at the current time, so batch carriers follow one another
        // immediately; with interval 0 and no batch, nothing is created.
        if (!interrupted && (creationInterval > 0 || batch != null)) {
            OverheadCarrierCreateEvent event = new OverheadCarrierCreateEvent(core.now() + creationInterval, this);
            core.addEvent(event);
        }
    }

    public void onCreateCarrier() {
        // An event that arrives while interrupted is dropped without rescheduling; switchInterrupt
        // or setBatch restarts the chain.
        if (!interrupted) {
            // When creation is blocked, no carrier is made but the next attempt is still
            // scheduled, so the creator retries after each interval.
            if (canCreate()) {
                if (batch != null) {
                    batch.createNewEntity(this);
                } else {
                    // The carrier id is carrierId formatted with a number from Item.drawNumber.
                    String carrierName = formatId(carrierId, Item.drawNumber());
                    Color color = new Color(carrierColorR, carrierColorG, carrierColorB, carrierColorT);
                    OverheadUtils.createOverheadCarrier(carrierName, tuType, this, color, carrierThickness);
                }
            }
            startCreateOverheadCarrierTimeout();
        }
    }

    private boolean canCreate() {
        // Creation is allowed when the list is empty or its first carrier does not have to brake.
        return this.inputCarriers[0].isEmpty() || !this.inputCarriers[0].getFirst().mustBrake();
    }

    private void decorateOverheadCarrier(OverheadCarrier overheadCarrier) {
        String carrierName = formatId(carrierId, Item.drawNumber());
        Color color = new Color(carrierColorR, carrierColorG, carrierColorB, carrierColorT);
        OverheadUtils.decorateOverheadCarrier(overheadCarrier, carrierName, tuType, this, carrierThickness, color);
    }

    public void setBatch(int batchSize) {
        // Replaces any current batch, clears the interrupt and schedules creation at once.
        batch = new EntityCreatorBatch<>(batchSize, this::decorateOverheadCarrier, OverheadCarrier.class);
        interrupted = false;
        startCreateOverheadCarrierTimeout();
    }

    // For example, "C%05d" with 42 gives "C00042". A bad pattern is logged and yields
    // "FormatError" for every carrier.
    public String formatId(String format, long i) {
        try {
            return String.format(format, i);
        } catch (Exception e) {
            core.logError(this, "unable to format id: " + e.toString(), e);
            return "FormatError";
        }
    }

    @Override
    public void switchInterrupt() {
        // Switching on schedules the next creation. Switching off calls the same method, but its
        // guards then schedule nothing.
        interrupted = !interrupted;
        startCreateOverheadCarrierTimeout();
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    // Carriers only leave this entity, so every input check answers false.
    @Override
    public boolean readyForInput(Entity input, Item item) {
        return false;
    }

    @Override
    public boolean readyForExternalInput(Item item) {
        return false;
    }

    @Override
    public boolean readyForExternalOutput(Item item) {
        return false;
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // Warns if there is more than one output, even though nextOverheadEntity can cycle through
        // several.
        if (getOutputs().size() > 1) {
            results.add(new ValidationMessage(this, "ports", "more than one output port found", ValidationMessage.Severity.MEDIUM));
        }
    }

    @Override
    public Color getBackgroundColor() {
        // Precedence is error, then interrupted, then occupied, then idle.
        if (isError()) {
            return core.entityErrorColor;
        }
        if (interrupted) {
            return core.entityInterruptColor;
        }
        if (hasItem()) {
            return core.entityOccupiedColor1;
        }
        return getBackgroundColorIdle();
    }

    @Override
    protected boolean isAccumulationOutput(final int port) {
        return true;
    }

    @Override
    public void onVisited(OverheadEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new OverheadCreatorRuntimeDialog(parent);
    }

    public int getCreationInterval() {
        return creationInterval;
    }

    public void setCreationInterval(int creationInterval) {
        this.creationInterval = creationInterval;
    }

    public boolean isAutoInterrupt() {
        return autoInterrupt;
    }

    public void setAutoInterrupt(boolean autoInterrupt) {
        this.autoInterrupt = autoInterrupt;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public int getTuType() {
        return tuType;
    }

    public void setTuType(int tuType) {
        this.tuType = tuType;
    }

    public int getCarrierColorR() {
        return carrierColorR;
    }

    public int getCarrierColorB() {
        return carrierColorB;
    }

    public int getCarrierColorG() {
        return carrierColorG;
    }

    public int getCarrierColorT() {
        return carrierColorT;
    }

    public double getCarrierThickness() {
        return carrierThickness;
    }

    // The while loop ends only if destroyOverheadCarrier removes the carrier from this list; it is
    // synchronized so other synchronized callers cannot run on this entity at the same time.
    public synchronized void removeCarrierOnOutput() {
        for (List<OverheadCarrier> carriers : Arrays.asList(outputCarriers)) {
            while (!carriers.isEmpty()) {
                OverheadUtils.destroyOverheadCarrier(carriers.get(0));
            }
        }
    }
}

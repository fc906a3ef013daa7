/*
 * Models a chain conveyor position with an attached roller conveyor that must be raised before a
 * pallet can leave at a right angle to the direction it came from. onInput records the input port
 * and marks the roller lowered; onTrigger then schedules a ConvertedUpEvent when requireConverting
 * finds the route perpendicular, or a ConvertedDownEvent once the position is empty and not yet
 * lowered, each convertTime later. While a move is pending, converting blocks input and output,
 * and onConvertedUp or onConvertedDown re-triggers the neighbours. The roller carries its own
 * alias id, movement timeout and output ports, used for transport timeouts and TT0839 parameter
 * writes.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.events.ConvertedDownEvent;
import com.dalmelix.simulation.events.ConvertedUpEvent;
import com.dalmelix.simulation.events.PalletDeviatingCompletionEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0839;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TT08xxPalletConverter extends TT08xxPalletConveyor implements IConverter
{
    private static final long serialVersionUID = 1L;

    @PropertyTooltip("time in milliseconds for the roller to raise or lower")
    protected int convertTime = 2500;

    /* roller conveyor */

    @PropertyTooltip("conveyor unit number of the associated roller conveyor<br><b>conveyorUnit</b> refers to the chain conveyor")
    protected int conveyorUnitRoller;
    @PropertyTooltip("conveyor position number of the associated roller conveyor<br><b>conveyorPosition</b> refers to the chain conveyor")
    protected int conveyorPositionRoller;
    @PropertyTooltip("(TT0839) time in milliseconds<br>pallet waiting to move to next conveyor from the roller times out and sends TT081x 8006 movement timeout telegram<br><b>transportMovementTimeout</b> refers to the chain conveyor")
    protected int transportMovementTimeoutRoller;
    @PropertyTooltip("list of output ports which refer to the roller conveyor")
    protected List<Integer> outputPortsRoller = new ArrayList<>();

    /**
     * converting marks a pending raise or lower; convertedUp and convertedDown record the finished
     * position, and both are false during a raise.
     */
    @RuntimeState
    protected transient boolean converting;
    @RuntimeState
    protected transient boolean convertedUp;
    @RuntimeState
    protected transient boolean convertedDown;
    /**
     * Port that delivered the current pallet, -1 after reset; requireConverting compares its
     * entity with the next output.
     */
    @RuntimeState
    protected transient int lastInputPort;

    @Override
    public Object clone()
    {
        try
        {
            TT08xxPalletConverter entity = (TT08xxPalletConverter) super.clone();
            // The roller port list is copied so the clone and the original do not share one list.
            entity.outputPortsRoller = new ArrayList<>(outputPortsRoller);
            return entity;
        }
        catch (Exception e)
        {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        // A loaded entity may carry a null list; an empty one is put in so contains calls and the
        // property editor get a list.
        if (outputPortsRoller == null)
            outputPortsRoller = new ArrayList<>();
    }

    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();
        setIntegerProperty("convertTime", convertTime, 0, "Converter");
        setIntegerProperty("conveyorUnitRoller", conveyorUnitRoller, 0, "Converter");
        setIntegerProperty("conveyorPositionRoller", conveyorPositionRoller, 0, "Converter");
        setIntegerProperty("transportMovementTimeoutRoller", transportMovementTimeoutRoller, 0, "Converter");
        setListProperty("outputPortsRoller", outputPortsRoller, "Converter", new IntegerListProperty());
    }

    @Override
    public void onPropertiesChanged()
    {
        // Fields are updated before the super call so it runs with the new converter values.
        convertTime                 = getIntegerProperty("convertTime");
        conveyorUnitRoller          = getIntegerProperty("conveyorUnitRoller");
        conveyorPositionRoller      = getIntegerProperty("conveyorPositionRoller");
        transportMovementTimeoutRoller = getIntegerProperty("transportMovementTimeoutRoller");
        outputPortsRoller           = getListProperty("outputPortsRoller", Integer.class);
        super.onPropertiesChanged();
    }

    public String getRollerAliasId()
    {
        // Joins conveyorSystem with the roller's own unit and position, e.g. unit 12 and position
        // 3 end the id in "/12/3"; handleParameterWrite matches telegram sources against it.
        return conveyorSystem + "/" + conveyorUnitRoller + "/" + conveyorPositionRoller;
    }

    @Override
    public Set<String> getInvalidTransportDests()
    {
        return Collections.singleton(getRollerAliasId());
    }

    @Override
    public void onReset()
    {
        super.onReset();
        converting  = false;
        convertedUp = false;
        // A reset starts with the roller lowered and no input port recorded.
        convertedDown = true;
        lastInputPort = -1;
    }

    @Override
    public void initializePreviousPosition()
    {
        /* the previous position is left as it is */
    }

    @Override
    public void onInput(Entity input, Item item)
    {
        super.onInput(input, item);
        // Each arrival resets the roller to lowered and remembers the delivering port, which later
        // decides whether raising is needed.
        converting  = false;
        convertedUp = false;
        convertedDown = true;
        lastInputPort = getInputPort(input);
    }

    @Override
    public void onConvertedUp()
    {
        converting  = false;
        convertedUp = true;
        triggerEntity();
        triggerOutputs();
        triggerObservers();
    }

    @Override 
    public void onConvertedDown()
    {
        converting    = false;
        convertedDown = true;
        triggerEntity();
        triggerInputs();
        triggerObservers();
    }

    @Override
    public void onTrigger(Entity from)
    {
        // Raises only for a present, stationary pallet whose route turns; the convertedUp test
        // prevents a second raise for the same pallet.
        if (!isError() && hasItem() && !inTransfer() && !isConverting() && !isConvertedUp() &&
            requireConverting(getFirstItem()))
        {
            setConverting(true);
            setConvertedDown(false);
            ConvertedUpEvent event = new ConvertedUpEvent();
            event.setTime(core.now() + convertTime);
            event.setConverter(this);
            core.addEvent(event);
        }
        // Lowers only when empty and not already lowered; the two branches need opposite hasItem
        // values, so at most one event is scheduled per trigger.
        if (!isError() && !hasItem() && !inTransfer() && !isConverting() && !isConvertedDown())
        {
            setConverting(true);
            ConvertedDownEvent event = new ConvertedDownEvent();
            event.setTime(core.now() + convertTime);
            event.setConverter(this);
            core.addEvent(event);
        }
        // The inherited trigger runs after a move may have started, so it sees the converting flag
        // already set.
        super.onTrigger(from);
    }

    /**
     * Converting is required if the last input and the next output of the item lie perpendicular to each other
     */
    public boolean requireConverting(Item item)
    {
        int outputPort = nextOutputPort(item);
        Entity output = getOutputEntity(outputPort);
        Entity input = getInputEntity(lastInputPort);

        // perpendicular ?
        if (input != null && output != null)
        {
            // Thresholds are half the entity size per axis. Example with size 1000 by 1000: input
            // at (0, 1000) and output at (1000, 0) differ by 1000 in both axes, beyond 500, so
            // raising is needed; input at (0, 1000) and output at (0, -1000) differ only in y, so
            // the pallet goes straight through. A missing input or output gives false.
            double thresholdx = this.getSizex() / 2.0;
            double thresholdy = this.getSizey() / 2.0;
            double dx = Math.abs(input.getPosx() - output.getPosx());
            double dy = Math.abs(input.getPosy() - output.getPosy());
            if (dx > thresholdx && dy > thresholdy)
                return true;
        }
        return false;
    }

    @Override
    public void startTransportMovementTimeout(Pallet pallet)
    {
        if (!waiting && pallet != null)
        {
            TT0810 order = pallet.getTT0810();
            // start movement timeout if task is valid
            if (order != null && order.hasCurrentDestination())
            {
                int outputPort = routePallet(pallet);
                // The routed port picks the timeout: a port listed in outputPortsRoller uses the
                // roller's timeout, any other the chain conveyor's; a value of 0 or less starts
                // none.
                int timeout = outputPortsRoller.contains(outputPort) ? transportMovementTimeoutRoller : transportMovementTimeout;
                if (timeout > 0)
                {
                    PalletDeviatingCompletionEvent event = new PalletDeviatingCompletionEvent();
                    event.setTime(core.now() + timeout);
                    event.setHandler(this);
                    event.setPallet(pallet);
                    core.addEvent(event);
                }
            }
        }
    }

    @Override
    public boolean isUtilized()
    {
        return super.isUtilized() || isConverting();
    }

    @Override
    public boolean readyForInput(Entity input, Item item)
    {
        // No transfer in either direction while the roller moves; readyForOutput below keeps the
        // same rule.
        if (converting)
            return false;
        return super.readyForInput(input, item);
    }

    @Override
    public boolean readyForOutput(Entity output, Item item)
    {
        if (converting)
            return false;
        return super.readyForOutput(output, item);
    }

    @Override
    public void handleParameterWrite(TT0839 telegram)
    {
        // Only telegrams whose source id matches the roller alias are handled here; all others go
        // to the chain conveyor logic in the superclass.
        if (getRollerAliasId().equals(telegram.getSourceID(conveyorSystem)))
        {
            if (telegram.getTopic() == 1)
            {
                core.logInfo(this, "handle parameter write (topic 1) for roller conveyor: " + telegram);
                // The telegram value is multiplied by 100 to give milliseconds, so 50 sets a 5000
                // ms timeout.
                transportMovementTimeoutRoller = telegram.getTransportMovementTimeout() * 100;
            }
            else if (telegram.getTopic() == 2)
                // topic 2 is only logged
                core.logInfo(this, "no handling of parameter write (topic 2) for roller conveyor: " + telegram);
            // Re-publishes the properties so the editor shows the roller timeout; this runs for
            // every topic addressed to the roller.
            onAttributesChanged();
        }
        else
            super.handleParameterWrite(telegram);
    }

    @Override
    public Color getBackgroundColor()
    {
        // A moving roller shows the busy colour ahead of any inherited colour choice.
        if (converting)
            return core.entityBusyColor;
        else
            return super.getBackgroundColor();
    }

    public int getConvertTime()
    {
        return convertTime;
    }

    public void setConvertTime(int convertTime)
    {
        this.convertTime = convertTime;
    }

    public boolean isConverting()
    {
        return converting;
    }

    public void setConverting(boolean converting)
    {
        this.converting = converting;
    }

    public boolean isConvertedUp()
    {
        return convertedUp;
    }

    public void setConvertedUp(boolean convertedUp)
    {
        this.convertedUp = convertedUp;
    }

    public boolean isConvertedDown()
    {
        return convertedDown;
    }

    public void setConvertedDown(boolean convertedDown)
    {
        this.convertedDown = convertedDown;
    }

    public int getLastInputPort()
    {
        return lastInputPort;
    }

    public void setLastInputPort(int lastInputPort)
    {
        this.lastInputPort = lastInputPort;
    }

    public int getConveyorUnitRoller()
    {
        return conveyorUnitRoller;
    }

    public void setConveyorUnitRoller(int conveyorUnitRoller)
    {
        this.conveyorUnitRoller = conveyorUnitRoller;
    }

    public int getConveyorPositionRoller()
    {
        return conveyorPositionRoller;
    }

    public void setConveyorPositionRoller(int conveyorPositionRoller)
    {
        this.conveyorPositionRoller = conveyorPositionRoller;
    }

    public int getTransportMovementTimeoutRoller()
    {
        return transportMovementTimeoutRoller;
    }

    public void setTransportMovementTimeoutRoller(int transportMovementTimeoutRoller)
    {
        this.transportMovementTimeoutRoller = transportMovementTimeoutRoller;
    }

    public List<Integer> getOutputPortsRoller()
    {
        // Returns the live list, so changes made through it alter which ports use the roller
        // timeout.
        return outputPortsRoller;
    }
}

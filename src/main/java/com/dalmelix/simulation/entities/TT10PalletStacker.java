/*
 * Models a conveyor position that gathers pallets into a stack. Each pallet with a stack order is
 * held for stackTime, then deleted and counted, and once stackSize pallets have been counted a new
 * pallet marked as a stack is created in their place. onInput adds the pallet, sends info and
 * completion telegrams where configured and schedules a StackedEvent; onStacked does the counting
 * and replacement. While that event is pending, the stacking flag blocks both input and output, so
 * the held pallet cannot leave early.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TT10PalletStacker extends TT10PalletConveyor implements IStacker
{
    private static final long serialVersionUID = 1L;



    /**
     * Delay in ms between input and the StackedEvent; it is added to core.now().
     */
    protected int stackTime = 2500;
    protected boolean autoStack = true;
    protected int stackSize = 10; // number of pallets before stack

    /**
     * Transient counter, restored only by onReset; it counts pallets consumed toward the next
     * stack.
     */
    protected transient int currentSize;
    protected transient boolean stacking;



    @Override
    public void onAttributesChanged ()
    {
        super.onAttributesChanged ();

        setIntegerProperty ("stackTime", stackTime, 0, "Stacker");
        setBooleanProperty ("autoStack", autoStack, "Stacker");
        setIntegerProperty ("stackSize", stackSize, 1, "Stacker");
    }

    @Override
    public void onPropertiesChanged ()
    {
        stackTime = getIntegerProperty ("stackTime");
        autoStack = getBooleanProperty ("autoStack");
        stackSize = getIntegerProperty ("stackSize");

        super.onPropertiesChanged ();
    }



    @Override
    public Object clone ()
    {
        try
        {
            return (TT10PalletStacker)super.clone ();
        }
        catch (Exception e)
        {
            // If the superclass copy fails, the error is logged and the caller receives null.
            core.logError (this, "unable to clone entity: " + e.toString (), e);
            return null;
        }
    }



    @Override
    public void onReset ()
    {
        super.onReset ();

        currentSize = 0;
        stacking = false;
    }



    @Override
    public void onInput (Entity input, Item item)
    {
        addItem (input, item);

        // Every item entering a stacker is treated as a Pallet; any other item type would fail
        // this cast.
        Pallet pallet = (Pallet)item;

        // send info telegram (if input point)
        if (infoPointInput)
        {
            handleInfo (pallet);
        }

        // start stacking (if needed)
        if (hasStackOrder (pallet))
        {
            // Set before scheduling, so readyForInput and readyForOutput refuse transfers until
            // onStacked clears it.
            stacking = true;

            StackedEvent event = new StackedEvent ();
            event.setTime (core.now () + stackTime);
            event.setStacker (this);
            event.setItem (pallet);
            core.addEvent (event);
        }

        // send completion telegram (if destination point)
        if (destinationPointInput)
        {
            handleCompletion (pallet);
        }

        // These triggers run after the event is queued, so neighbours already see the blocked
        // state.
        triggerEntity ();
        triggerOutputs ();
        triggerObservers (item, null);
    }

    @Override
    public void onStacked (Item item)
    {
        Pallet pallet = (Pallet)item;
        stacking = false;

        // A pallet that is already a stack is neither counted nor removed; it stays here and may
        // leave once stacking is cleared.
        if (!pallet.isStack ()) // input is not a stack (yet)
        {
            currentSize++;

            delItem (null, pallet); // delete input pallet

            // E.g. stackSize 10: the first nine pallets are deleted and counted 1 to 9; the tenth
            // raises currentSize to 10 and is deleted, one stack pallet takes its place, and the
            // count returns to 0.
            if (currentSize >= stackSize) // requested size reached
            {
                // The stack takes its id, type, sizes, rotation and oneway setting from this
                // entity's configured pallet fields, not from the consumed pallets.
                pallet = new Pallet (core);

                pallet.setId (palletId);
                pallet.setType (palletType);
                pallet.setSizex (palletSizex);
                pallet.setSizey (palletSizey);
                pallet.setSizez (palletSizez);
                pallet.setRotation (palletRotation);
                pallet.setEmpty (false);
                pallet.setStack (true); // special property
                pallet.setCage (false);
                pallet.setOneway (palletOneway);
                pallet.setEntity (this);

                addItem (null, pallet); // add new stack

                currentSize = 0;

                // send announcement telegram (if announcement point)
                if (announcementPoint)
                {
                    handleAnnouncement (pallet);
                }
            }
        }

        // Inputs and outputs are both triggered because either transfer becomes possible again
        // once stacking is false.
        triggerEntity ();
        triggerInputs ();
        triggerOutputs();
        triggerObservers ();
    }



    @Override
    public boolean isUtilized ()
    {
        return super.isUtilized () || stacking;
    }

    @Override
    public boolean readyForInput (Entity input, Item item)
    {
        if (stacking)
        {
            return false;
        }

        return super.readyForInput (input, item);
    }

    @Override
    public boolean readyForOutput (Entity output, Item item)
    {
        if (stacking)
        {
            return false;
        }

        return super.readyForOutput (output, item);
    }



    public boolean hasStackOrder (Pallet pallet)
    {
        TT10 tt10 = pallet.getTT10 ();

        // && binds tighter than ||: with autoStack every pallet is stacked; otherwise only pallets
        // whose TT10 destination equals this entity's alias id, and a pallet without a TT10 never
        // is.
        return autoStack || tt10 != null && tt10.getDestinationConveyerID ().equals (getAliasId ());
    }



    @Override
    public Color getBackgroundColor ()
    {
        // Checked in priority order: error, stacking, order, item, then idle.
        if (isError ())
        {
            return core.entityErrorColor;
        }

        if (stacking)
        {
            return core.entityBusyColor;
        }

        if (hasOrder ())
        {
            return core.entityOccupiedColor2;
        }

        if (hasItem ())
        {
            return core.entityOccupiedColor1;
        }

        return getBackgroundColorIdle ();
    }

    @Override
    public void onDraw (Graphics g, Viewport viewport)
    {
        super.onDraw (g, viewport);

        if (viewport.showDetails (core))
        {
            int x = viewport.transformXToViewport (getInterpolatedPosx ());
            int y = viewport.transformYToViewport (getInterpolatedPosy ());
            String s = "[" + currentSize + "/" + stackSize + "]";

            g.setColor (getForegroundColor ());

            FontMetrics metrics = g.getFontMetrics ();

            // Centres the label on the entity: half the text width to the left, and the baseline
            // moved by the ascent minus half the line height so the text sits vertically centred.
            x -= metrics.stringWidth (s) / 2;
            y -= metrics.getHeight() / 2 - metrics.getAscent ();

            g.drawString (s, x, y);
        }
    }



    @Override
    public String getToolTip ()
    {
        return super.getToolTip () + "<br>currentSize=" + getCurrentSize ();
    }



    public int getStackTime ()
    {
        return stackTime;
    }

    public void setStackTime (int stackTime)
    {
        this.stackTime = stackTime;
    }

    public boolean isAutoStack ()
    {
        return autoStack;
    }

    public void setAutoStack (boolean autoStack)
    {
        this.autoStack = autoStack;
    }

    public int getStackSize ()
    {
        return stackSize;
    }

    public void setStackSize (int stackSize)
    {
        this.stackSize = stackSize;
    }

    public int getCurrentSize ()
    {
        return currentSize;
    }

    public void setCurrentSize (int currentSize)
    {
        this.currentSize = currentSize;
    }

    public boolean isStacking ()
    {
        return stacking;
    }

    public void setStacking (boolean stacking)
    {
        this.stacking = stacking;
    }
}

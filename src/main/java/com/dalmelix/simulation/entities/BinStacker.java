/*
 * Conveyor that gathers bins into a stack bin. When a bin with a stack order arrives, the stacker
 * sets its stacking flag and schedules a StackedEvent stackTime later. While the flag is set it
 * refuses input and output and shows as busy. When the event is handled, a bin that is not already
 * a stack is removed and counted. Once the count reaches stackSize, a new stack bin replaces them
 * and the count starts again from zero. The idle colours and the "[current/size]" label follow the
 * count.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.StackerUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The stacker creates pseudo-bins when a number of bins
 * has passed this entity.
 */
public class BinStacker extends BinConveyor implements IStacker
{
    private static final long serialVersionUID = 1L;

    /**
     * Delay added to core.now() when the StackedEvent is scheduled.
     */
    protected int stackTime = 2500; // time for creating a pseudo-bin
    /**
     * When true every bin is stacked, whatever its functionPointNo and direction tags say.
     */
    protected boolean autoStack = true; // stack without any order
    protected int stackSize = 10; // number of bins to create a pseudo-bin, requires at least one bin

    /**
     * Bins consumed since the last stack bin was made, from 0 up to stackSize; it indexes the
     * colour arrays and is reset on reset and after each stack.
     */
    @RuntimeState
    protected transient int currentSize;
    /**
     * True from the arrival of a bin with a stack order until its StackedEvent is handled.
     */
    @RuntimeState
    protected transient boolean stacking;

    protected transient Color[] backgroundColors;
    protected transient Color[] textColors;

    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();

        setIntegerProperty("stackTime", stackTime, 0, "Stacker");
        setBooleanProperty("autoStack", autoStack, "Stacker");
        setIntegerProperty("stackSize", stackSize, 1, "Stacker");
    }

    @Override
    public void onPropertiesChanged()
    {
        stackTime = getIntegerProperty("stackTime");
        autoStack = getBooleanProperty("autoStack");
        stackSize = getIntegerProperty("stackSize");

        super.onPropertiesChanged();
    }

    @Override
    public Object clone()
    {
        try
        {
            // If cloning fails, the error is logged and null is returned.
            return (BinStacker) super.clone();
        }
        catch (Exception e)
        {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }

        return null;
    }

    @Override
    public void onReset()
    {
        super.onReset();

        currentSize = 0;
        stacking = false;
    }

    @Override
    public void initiaseCustomColors()
    {
        super.initiaseCustomColors();

        // Palettes are built from stackSize so that currentSize can select a colour from them.
        backgroundColors = StackerUtils.initialiseBackgroundColors(stackSize, this);
        textColors = StackerUtils.initialiseTextColors(backgroundColors, this);
    }

    @Override
    public void onInput(Entity input, Item item)
    {
        super.onInput(input, item);

        // The cast assumes every item entering is a Bin.
        Bin bin = (Bin) item;
        if (hasStackOrder(bin))
        {
            stacking = true;

            // add event when required
            StackedEvent event = new StackedEvent();
            // Example: with now at 10000 and stackTime 2500, onStacked runs at 12500.
            event.setTime(core.now() + stackTime);
            event.setStacker(this);
            event.setItem(bin);
            core.addEvent(event);
        }
    }

    @Override
    public void onStacked(Item item)
    {
        Bin bin = (Bin) item;

        stacking = false;

        // A bin that is already a stack is not counted or removed, so it simply stays to be
        // transported on.
        if (!bin.isStack())
        {
            // bin stacked successfully
            currentSize++;

            // remove current item
            delItem(null, bin);

            // check stack size reached
            if (currentSize >= stackSize)
            {
                // create stack item
                bin = new Bin(core);
                // The id, rotation, type and per-bin weight come from the bin settings inherited
                // from the conveyor.
                bin.setId(formatId(binId));
                bin.setRotation(binRotation);
                bin.setType(binType);
                bin.setWeight(currentSize*binWeight);
                bin.setEmpty(false);
                bin.setStack(true);
                bin.setEntity(this);

                // add new bin to entity
                addItem(null, bin);

                // reset current size
                currentSize = 0;
            }
        }

        // ensure next transport
        triggerEntity();
        triggerInputs();
        triggerOutputs();
        triggerObservers();
    }

    /**
     * replace the current serial number placeholder with the actual number
     * 
     * @param format format string, may contain one percent placeholder to be replaced with current serial number
     * @return formatted string
     */
    public String formatId(String format)
    {
        try
        {
            // Example: "S%04d" with a drawn number of 42 gives "S0042"; a format that does not fit
            // the number throws, and "FormatError" is returned instead.
            return String.format(format, Item.drawNumber());
        }
        catch (Exception e)
        {
            core.logError(this, "unable to format id: " + e.toString());
            return "FormatError";
        }
    }

    @Override
    public boolean isUtilized()
    {
        // The stacker counts as utilized while stacking, even with no item present.
        return super.isUtilized() || stacking;
    }

    @Override
    public boolean readyForInput(Entity input, Item item)
    {
        if (stacking)
            return false;

        return super.readyForInput(input, item);
    }

    @Override
    public boolean readyForOutput(Entity output, Item item)
    {
        if (stacking)
            return false;

        return super.readyForOutput(output, item);
    }

    public boolean hasStackOrder(Bin bin)
    {
        int functionPointNo = bin.getIntegerTag("functionPointNo");
        int direction = bin.getIntegerTag("direction");

        // A direction of 0 means no order. Otherwise, with autoStack off, direction 2 and
        // functionPointNo 7, the result is isDirection(7, 2).
        return autoStack || (direction != 0 && isDirection(functionPointNo, direction));
    }

    @Override
    public Color getBackgroundColor()
    {
        // States take priority in this order: error, stacking, order, item, then the idle colour
        // for the current count.
        if (isError())
            return core.entityErrorColor;
        if (stacking)
            return core.entityBusyColor;
        if (hasOrder())
            return core.entityOccupiedColor2;
        if (hasItem())
            return core.entityOccupiedColor1;
        return getBackgroundColorIdle();
    }

    @Override
    public Color getBackgroundColorIdle()
    {
        if (backgroundColors != null)
            return backgroundColors[currentSize];

        return super.getBackgroundColorIdle();
    }

    @Override
    public Color getTextColor()
    {
        // Count-based text colours apply only in the idle state, matching the idle background
        // colour.
        if (isError() || stacking || hasOrder() || hasItem() || textColors == null)
            return super.getTextColor();

        return textColors[currentSize];
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport)
    {
        super.onDraw(g, viewport);

        if (viewport.showDetails(core))
        {
            int x = viewport.transformXToViewport(getInterpolatedPosx());
            int y = viewport.transformYToViewport(getInterpolatedPosy());
            String s = "[" + currentSize + "/" + stackSize + "]";

            g.setColor(getTextColor());
            FontMetrics metrics = g.getFontMetrics();
            // The text is centred on the entity position: it is shifted left by half its width,
            // then up by half its height, and the ascent is added because drawString takes the
            // baseline.
            x -= metrics.stringWidth(s)/2;
            y -= metrics.getHeight()/2;
            y += metrics.getAscent();
            g.drawString(s, x, y);
        }
    }

    @Override
    public String getToolTip()
    {
        return super.getToolTip() + "<br>currentSize=" + getCurrentSize();
    }

    public int getStackTime()
    {
        return stackTime;
    }

    public void setStackTime(int stackTime)
    {
        this.stackTime = stackTime;
    }

    public boolean isAutoStack()
    {
        return autoStack;
    }

    public void setAutoStack(boolean autoStack)
    {
        this.autoStack = autoStack;
    }

    public int getStackSize()
    {
        return stackSize;
    }

    public void setStackSize(int stackSize)
    {
        this.stackSize = stackSize;
    }

    public int getCurrentSize()
    {
        return currentSize;
    }

    public void setCurrentSize(int currentSize)
    {
        this.currentSize = currentSize;
    }

    public boolean isStacking()
    {
        return stacking;
    }

    public void setStacking(boolean stacking)
    {
        this.stacking = stacking;
    }
}

/*
 * Models a conveyor position that either gathers single bins into one stacked bin or splits a
 * stacked bin into empty single bins, using timed simulation events. onInput schedules a
 * StackedEvent or DestackedEvent, and while one is pending the stacking or destacking flag blocks
 * both input and output. onStacked counts absorbed single bins in currentSize and replaces them
 * with a stack once stackSize is reached. onDestacked loads currentSize from a stack, and onOutput
 * then releases one empty bin per departure until the count is used up. The same currentSize
 * drives the idle colours, the detail label and the tooltip.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.StackerUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class BinCombiStacker extends BinConveyor implements IStacker, IDestacker
{
    
    // constants
    private static final long serialVersionUID = 1L;
    public static final String MODE_IDLE = "IDLE";
    public static final String MODE_STACK = "STACK";
    public static final String MODE_DESTACK = "DESTACK";
    
    // attributes
    protected int stackTime;
    /**
     * Delay added to core.now() when a destack event is scheduled; stackTime does the same for
     * stack events.
     */
    protected int destackTime;
    /**
     * When true, every arriving single bin is stacked regardless of its direction tags (see
     * hasStackOrder); autoDestack does the same for stacks.
     */
    protected boolean autoStack;
    protected boolean autoDestack;
    /**
     * Number of single bins that make one stack: stacking emits a stack once currentSize reaches
     * it, and destacking a stack adds this many bins to currentSize.
     */
    protected int stackSize;
    
    // transient
    @RuntimeState
    protected transient boolean stacking;
    /**
     * stacking and destacking are each true from scheduling their event until onStacked or
     * onDestacked clears them; while either is set, readyForInput and readyForOutput refuse
     * everything.
     */
    @RuntimeState
    protected transient boolean destacking;
    /**
     * Count of single bins held inside the entity: singles absorbed while stacking, or empty bins
     * still to be released after a stack was split. It also indexes the colour tables.
     */
    @RuntimeState
    protected transient int currentSize;
    @RuntimeState
    protected transient boolean release;
    /**
     * Colour tables built in initiaseCustomColors from stackSize; while they are null the
     * inherited colours are used.
     */
    protected transient Color[] backgroundColors;
    protected transient Color[] textColors;
    
    /**
     * Defaults: 2500 for both delays, automatic stacking and destacking, and ten bins per stack.
     */
    public BinCombiStacker()
    {
        stackTime = 2500;
        destackTime = 2500;
        autoStack = true;
        autoDestack = true;
        stackSize = 10;
    }
    
    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();
        // Publishes the stacker attributes as properties in the Stacker group; onPropertiesChanged
        // reads the same names back, so the names must match in both places.
        setIntegerProperty("stackTime", stackTime, 0, "Stacker");
        setIntegerProperty("destackTime", destackTime, 0, "Stacker");
        setBooleanProperty("autoStack", autoStack, "Stacker");
        setBooleanProperty("autoDestack", autoDestack, "Stacker");
        setIntegerProperty("stackSize", stackSize, 1, "Stacker");
    }
    
    @Override
    public void onPropertiesChanged()
    {
        
        // Fields are updated before the superclass handles the change, so it already sees the new
        // values.
        stackTime = getIntegerProperty("stackTime");
        destackTime = getIntegerProperty("destackTime");
        autoStack = getBooleanProperty("autoStack");
        autoDestack = getBooleanProperty("autoDestack");
        stackSize = getIntegerProperty("stackSize");
        super.onPropertiesChanged();
        
    }
    
    @Override
    public Object clone()
    {
        try
        {
            
            return (BinCombiStacker) super.clone();
            
        }
        catch (Exception e)
        {
            // On failure the error is logged and null is returned instead of a copy.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }
    
    @Override
    public void onReset()
    {
        // Drops any pending stack or destack state and the bin count, so a restarted run begins
        // empty.
        super.onReset();
        stacking = false;
        destacking = false;
        currentSize = 0;
    }
    
    @Override
    public void initiaseCustomColors()
    {
        super.initiaseCustomColors();
        // The tables are rebuilt from the current stackSize, so they must be re-initialised after
        // stackSize changes.
        backgroundColors = StackerUtils.initialiseBackgroundColors(stackSize, this);
        textColors = StackerUtils.initialiseTextColors(backgroundColors, this);
    }
    
    @Override
    public void onInput(Entity input, Item item)
    {
        
        // The superclass handles the arrival first, then the bin decides what is scheduled. A
        // single bin with a stack order starts a stack timer, and a stack with a destack order
        // starts a destack timer. Any other bin passes through as on a plain conveyor.
        super.onInput(input, item);
        Bin bin = (Bin) item;
        
        if (hasStackOrder(bin) && !bin.isStack())
        {
            stacking = true;
            StackedEvent event = new StackedEvent();
            event.setTime(core.now() + stackTime);
            event.setStacker(this);
            event.setItem(bin);
            core.addEvent(event);
        }
        
        if (hasDestackOrder(bin) && bin.isStack())
        {
            destacking = true;
            DestackedEvent event = new DestackedEvent();
            event.setTime(core.now() + destackTime);
            event.setDestacker(this);
            event.setItem(bin);
            core.addEvent(event);
        }
        
    }
    
    @Override
    public void onOutput(Entity output, Item item)
    {
        
        // After a bin leaves, the next empty bin of a split stack is produced, but only while bins
        // remain counted and no single bin is waiting at an input. Example with stackSize 10:
        // after the first released bin leaves, currentSize goes from 9 to 8.
        super.onOutput(output, item);
        
        if (currentSize > 0 && canDestack())
        {
            Bin next = createDestackedBin();
            addItem(null, next);
            currentSize--;
        }
        
    }
    
    @Override
    public void onStacked(Item item)
    {
        
        // A single bin is absorbed: it is counted and removed, and once the count reaches
        // stackSize a new stack bin replaces them all and the count restarts at 0. With stackSize
        // 10, the tenth single bin makes currentSize 10, so a stack is added and currentSize
        // returns to 0. A bin that is already a stack is left in place.
        Bin bin = (Bin) item;
        stacking = false;
        
        if (bin.isStack() == false)
        {
            currentSize++;
            delItem(null, bin);
            if (currentSize >= stackSize)
            {
                Bin stack = createStackedBin();
                addItem(null, stack);
                currentSize = 0;
            }
        }
        
        // Neighbours and observers are triggered so they re-check readiness now that the busy flag
        // is cleared.
        triggerEntity();
        triggerInputs();
        triggerOutputs();
        triggerObservers();
        
    }
    
    @Override
    public void onDestacked(Item item)
    {
        
        // A stack adds stackSize to the count and a single bin adds one. The arrived bin is then
        // replaced by the first empty single bin, and the count drops by one. With stackSize 10 a
        // stack gives 10, then 9 once the first bin is placed, and onOutput releases the other
        // nine. A single bin nets to zero and is only swapped for an empty one with a new id.
        Bin bin = (Bin) item;
        destacking = false;
        
        if (bin.isStack())
        {
            currentSize += stackSize;
        }
        else
        {
            currentSize++;
        }
        delItem(null, bin);
        Bin next = createDestackedBin();
        addItem(null, next);
        currentSize--;
        
        triggerEntity();
        triggerInputs();
        triggerOutputs();
        triggerObservers();
        
    }
    
    /**
     * Builds the bin that replaces a completed stack: a new id from binId, non-empty, flagged as a
     * stack and owned by this entity.
     */
    public Bin createStackedBin()
    {
        Bin bin = new Bin(core);
        bin.setId(formatId(binId));
        bin.setRotation(binRotation);
        bin.setType(binType);
        bin.setEmpty(false);
        bin.setStack(true);
        bin.setEntity(this);
        return bin;
    }
    
    /**
     * Builds one empty, non-stack bin owned by this entity; it is used both for the first bin
     * after a split and for each later release.
     */
    public Bin createDestackedBin()
    {
        Bin bin = new Bin(core);
        bin.setId(formatId(binId));
        bin.setRotation(binRotation);
        bin.setType(binType);
        bin.setEmpty(true);
        bin.setStack(false);
        bin.setEntity(this);
        return bin;
    }
    
    // single bins waiting at an input to be handed over take precedence over destacking
    public boolean canDestack()
    {
        // Each input's first item is cast to Bin. A single bin counts only if that input reports
        // it ready to hand over to this entity, and an input holding no item is passed over.
        for (Entity input : inputs)
        {
            Bin bin = (Bin) input.getFirstItem();
            if (bin != null && bin.isStack() == false && input.readyForOutput(this, input.getFirstItem()))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Fills the pattern's placeholder with a number from Item.drawNumber, for example "Bin%d" with
     * 42 gives "Bin42". A pattern that String.format rejects is logged and yields "FormatError".
     */
    public String formatId(String format)
    {
        try
        {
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
        // Reports busy while a stack or destack timer is pending, even when the superclass would
        // report idle.
        return super.isUtilized() || stacking || destacking;
    }
    
    @Override
    public boolean readyForInput(Entity input, Item item)
    {
        
        Bin bin = (Bin) item;
        
        // A stack is refused while any bins are still counted, so a new split cannot start while a
        // previous one is being released or singles are being gathered. A single bin is refused
        // once currentSize reaches stackSize. Otherwise nothing enters during a pending timer, and
        // the conveyor rules decide.
        if (bin.isStack() && currentSize > 0)
        {
            return false;
        }
        else if (bin.isStack() == false && currentSize >= stackSize)
        {
            return false;
        }
        else if (stacking == false && destacking == false)
        {
            return super.readyForInput(input, item);
        }
        else
        {
            return false;
        }
        
    }
    
    @Override
    public boolean readyForOutput(Entity output, Item item)
    {
        
        // Nothing leaves while a timer is pending, so the bin being processed stays in place.
        if (stacking == false && destacking == false)
        {
            return super.readyForOutput(output, item);
        }
        else
        {
            return false;
        }
        
    }
    
    public boolean hasStackOrder(Bin bin)
    {
        // && binds tighter than ||, so autoStack alone is enough. Otherwise the bin needs a
        // non-zero direction tag that isDirection accepts for its functionPointNo tag.
        int functionPoint = bin.getIntegerTag("functionPointNo");
        int direction = bin.getIntegerTag("direction");
        return autoStack || direction != 0 && isDirection(functionPoint, direction);
    }
    
    public boolean hasDestackOrder(Bin bin)
    {
        int functionPoint = bin.getIntegerTag("functionPointNo");
        int direction = bin.getIntegerTag("direction");
        // Same rule as hasStackOrder, gated by autoDestack instead.
        return autoDestack || direction != 0 && isDirection(functionPoint, direction);
    }
    
    @Override
    public Color getBackgroundColor()
    {
        // Priority order: error, pending timer, order, occupied, then the fill-level idle colour.
        if (isError())
        {
            return core.entityErrorColor;
        }
        else if (stacking || destacking)
        {
            return core.entityBusyColor;
        }
        else if (hasOrder())
        {
            return core.entityOccupiedColor2;
        }
        else if (hasItem())
        {
            return core.entityOccupiedColor1;
        }
        else
        {
            return getBackgroundColorIdle();
        }
    }
    
    @Override
    public Color getBackgroundColorIdle()
    {
        if (backgroundColors != null)
        {
            // The idle colour follows the fill level by indexing the table with currentSize.
            return backgroundColors[currentSize];
        }
        else
        {
            return super.getBackgroundColorIdle();
        }
    }
    
    @Override
    public Color getTextColor()
    {
        // The fill-level text colour is used only in the same idle case as the background table;
        // every other state uses the inherited colour.
        if (isError() || stacking || destacking || hasOrder() || hasItem() || textColors == null)
        {
            return super.getTextColor();
        }
        else
        {
            return textColors[currentSize];
        }
    }
    
    @Override
    public void onDraw(Graphics g, Viewport viewport)
    {
        
        super.onDraw(g, viewport);
        
        if (viewport.showDetails(core))
        {
            
            // Draws a label such as "[3/10]" centred on the entity. x moves left by half the text
            // width, and y moves up by half the line height, then down by the ascent to reach the
            // baseline.
            int x = viewport.transformXToViewport(getInterpolatedPosx());
            int y = viewport.transformYToViewport(getInterpolatedPosy());
            String s = "[" + currentSize + "/" + stackSize + "]";
            g.setColor(getTextColor());
            FontMetrics metrics = g.getFontMetrics();
            x = x - metrics.stringWidth(s) / 2;
            y = y - metrics.getHeight() / 2 + metrics.getAscent();
            g.drawString(s, x, y);
            
        }
        
    }
    
    @Override
    public String getToolTip()
    {
        // Appends the count after an HTML line break in the inherited tooltip.
        return super.getToolTip() + "<br>currentSize=" + currentSize;
    }
    
    /**
     * @return the stackTime
     */
    public int getStackTime()
    {
        return stackTime;
    }
    
    /**
     * @param stackTime the stackTime to set
     */
    public void setStackTime(int stackTime)
    {
        this.stackTime = stackTime;
    }
    
    /**
     * @return the destackTime
     */
    public int getDestackTime()
    {
        return destackTime;
    }
    
    /**
     * @param destackTime the destackTime to set
     */
    public void setDestackTime(int destackTime)
    {
        this.destackTime = destackTime;
    }
    
    /**
     * @return the autoStack
     */
    public boolean isAutoStack()
    {
        return autoStack;
    }
    
    /**
     * @param autoStack the autoStack to set
     */
    public void setAutoStack(boolean autoStack)
    {
        this.autoStack = autoStack;
    }
    
    /**
     * @return the autoDestack
     */
    public boolean isAutoDestack()
    {
        return autoDestack;
    }
    
    /**
     * @param autoDestack the autoDestack to set
     */
    public void setAutoDestack(boolean autoDestack)
    {
        this.autoDestack = autoDestack;
    }
    
    /**
     * @return the stackSize
     */
    public int getStackSize()
    {
        return stackSize;
    }
    
    /**
     * @param stackSize the stackSize to set
     */
    public void setStackSize(int stackSize)
    {
        this.stackSize = stackSize;
    }
    
    /**
     * @return the stacking
     */
    public boolean isStacking()
    {
        return stacking;
    }
    
    /**
     * @param stacking the stacking to set
     */
    public void setStacking(boolean stacking)
    {
        this.stacking = stacking;
    }
    
    /**
     * @return the destacking
     */
    public boolean isDestacking()
    {
        return destacking;
    }
    
    /**
     * @param destacking the destacking to set
     */
    public void setDestacking(boolean destacking)
    {
        this.destacking = destacking;
    }
    
    /**
     * @return the currentSize
     */
    public int getCurrentSize()
    {
        return currentSize;
    }
    
    /**
     * @param currentSize the currentSize to set
     */
    public void setCurrentSize(int currentSize)
    {
        this.currentSize = currentSize;
    }
    
    /**
     * @return the release
     */
    public boolean isRelease()
    {
        return release;
    }
    
    /**
     * @param release the release to set
     */
    public void setRelease(boolean release)
    {
        this.release = release;
    }
    
}

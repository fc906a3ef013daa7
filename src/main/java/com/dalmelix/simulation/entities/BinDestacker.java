/*
 * Models a conveyor position that turns arriving bins into empty single bins released one at a
 * time. onInput schedules a DestackedEvent for any bin with a destack order, and the destacking
 * flag blocks input and output until onDestacked clears it. onDestacked adds stackSize for a stack
 * or one for a single bin to currentSize, removes the arrived bin and calls createNextBin, which
 * places one empty bin and decrements the count. Each later onOutput calls createNextBin again
 * while the count is positive, and currentSize also selects colours and fills the label.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.StackerUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class BinDestacker extends BinConveyor implements IDestacker
{

    // constants
    private static final long serialVersionUID = 1L;

    // attributes
    protected int destackTime;
    /**
     * When true, every arriving bin is destacked; otherwise hasDestackOrder checks its direction
     * tags.
     */
    protected boolean autoDestack;
    /**
     * Bins counted per stack: a destacked stack adds this many to currentSize.
     */
    protected int stackSize;

    // transient
    @RuntimeState
    protected transient int currentSize;
    /**
     * currentSize counts the empty bins still to be created. destacking is true from scheduling a
     * destack event until onDestacked clears it, and while set the entity accepts and releases
     * nothing.
     */
    @RuntimeState
    protected transient boolean destacking;
    /**
     * Colour tables built from stackSize in initiaseCustomColors; while they are null the
     * inherited colours apply.
     */
    protected transient Color[] backgroundColors;
    protected transient Color[] textColors;

    public BinDestacker()
    {
        // Defaults: a delay of 2500, automatic destacking and ten bins per stack.
        this.destackTime = 2500;
        this.autoDestack = true;
        this.stackSize = 10;
    }

    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();
        // Publishes the destacker attributes in the Stacker group; onPropertiesChanged reads the
        // same names back.
        setIntegerProperty("destackTime", this.destackTime, 0, "Stacker");
        setBooleanProperty("autoDestack", this.autoDestack, "Stacker");
        setIntegerProperty("stackSize", this.stackSize, 1, "Stacker");
    }

    @Override
    public void onPropertiesChanged()
    {
        // Fields are updated before the superclass handles the change.
        this.destackTime = getIntegerProperty("destackTime");
        this.autoDestack = getBooleanProperty("autoDestack");
        this.stackSize = getIntegerProperty("stackSize");
        super.onPropertiesChanged();
    }

    @Override
    public Object clone()
    {
        try
        {
            return (BinDestacker) super.clone();
        }
        catch (Exception e)
        {
            // On failure the error is logged and null is returned instead of a copy.
            this.core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onReset()
    {
        // Clears the pending count and busy flag so a restarted run begins empty.
        super.onReset();
        this.currentSize = 0;
        this.destacking = false;
    }

    @Override
    public void initiaseCustomColors()
    {
        super.initiaseCustomColors();
        // Rebuilt from the current stackSize, so the tables must be re-initialised after stackSize
        // changes.
        this.backgroundColors = StackerUtils.initialiseBackgroundColors(this.stackSize, this);
        this.textColors = StackerUtils.initialiseTextColors(this.backgroundColors, this);
    }

    @Override
    public void onInput(Entity input, Item item)
    {
        super.onInput(input, item);
        Bin bin = (Bin) item;
        // Every bin with a destack order starts a timer, whether or not it is a stack. The event
        // is due destackTime after the current simulation time.
        if (hasDestackOrder(bin))
        {
            this.destacking = true;
            DestackedEvent event = new DestackedEvent();
            event.setTime(this.core.now() + this.destackTime);
            event.setDestacker(this);
            event.setItem(bin);
            this.core.addEvent(event);
        }
    }

    @Override
    public void onDestacked(Item item)
    {
        // With stackSize 10, a stack raises currentSize to 10, is removed, and createNextBin drops
        // the count to 9, leaving nine bins for later outputs. A single bin goes to 1 and then 0,
        // so it is only swapped for an empty bin with a new id.
        Bin bin = (Bin) item;
        this.destacking = false;
        if (bin.isStack())
            this.currentSize += this.stackSize;
        else
            this.currentSize += 1;
        delItem(null, bin);
        createNextBin();
        // Neighbours and observers are triggered to re-check readiness now that the busy flag is
        // cleared.
        triggerEntity();
        triggerInputs();
        triggerOutputs();
        triggerObservers();
    }

    @Override
    public void onOutput(Entity output, Item item)
    {
        // Each departure releases the next empty bin while bins remain counted.
        super.onOutput(output, item);
        if (this.currentSize > 0)
            createNextBin();
    }

    public void createNextBin()
    {
        // Creates the next empty non-stack bin with the configured id pattern, rotation, type and
        // weight, places it on this entity and consumes one from currentSize. onOutput checks the
        // count first, and onDestacked calls it right after raising the count.
        Bin bin = new Bin(core);
        bin.setId(formatId(this.binId));
        bin.setRotation(this.binRotation);
        bin.setType(this.binType);
        bin.setWeight(this.binWeight);
        bin.setEmpty(true);
        bin.setStack(false);
        bin.setEntity(this);
        addItem(null, bin);
        this.currentSize -= 1;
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
            this.core.logError(this, "unable to format id: " + e.toString());
            return "FormatError";
        }
    }

    @Override
    public boolean isUtilized()
    {
        // Reports busy during a pending destack even when the superclass would report idle.
        return super.isUtilized() || isDestacking();
    }

    @Override
    public boolean readyForInput(Entity input, Item item)
    {
        // Only a pending destack blocks input; otherwise the conveyor rules decide.
        if (this.destacking)
            return false;
        return super.readyForInput(input, item);
    }

    @Override
    public boolean readyForOutput(Entity output, Item item)
    {
        if (this.destacking)
            return false;
        return super.readyForOutput(output, item);
    }

    public boolean hasDestackOrder(Bin bin)
    {
        // && binds tighter than ||, so autoDestack alone is enough. Otherwise the bin needs a
        // non-zero direction tag that isDirection accepts for its functionPointNo tag.
        int functionPoint = bin.getIntegerTag("functionPointNo");
        int direction = bin.getIntegerTag("direction");
        return this.autoDestack || direction != 0 && isDirection(functionPoint, direction);
    }

    @Override
    public Color getBackgroundColor()
    {
        // Priority order: error, pending destack, order, occupied, then the fill-level idle
        // colour.
        if (isError())
            return this.core.entityErrorColor;
        else if (this.destacking)
            return this.core.entityBusyColor;
        else if (hasOrder())
            return this.core.entityOccupiedColor2;
        else if (hasItem())
            return this.core.entityOccupiedColor1;
        else
            return getBackgroundColorIdle();
    }

    @Override
    public Color getBackgroundColorIdle()
    {
        // The idle colour follows the count by indexing the table with currentSize.
        if (this.backgroundColors != null)
            return this.backgroundColors[this.currentSize];
        else
            return super.getBackgroundColorIdle();
    }

    @Override
    public Color getTextColor()
    {
        // The fill-level text colour is used only in the same idle case as the background table.
        if (isError() || this.destacking || hasOrder() || hasItem() || this.textColors == null)
            return super.getTextColor();
        else
            return this.textColors[this.currentSize];
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport)
    {
        super.onDraw(g, viewport);
        if (viewport.showDetails(this.core))
        {
            // Draws a label such as "[3/10]" centred on the entity. x moves left by half the text
            // width, and y moves up by half the line height, then down by the ascent to reach the
            // baseline.
            int x = viewport.transformXToViewport(getInterpolatedPosx());
            int y = viewport.transformYToViewport(getInterpolatedPosy());
            String s = "[" + this.currentSize + "/" + this.stackSize + "]";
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
        return super.getToolTip() + "<br>currentSize=" + getCurrentSize();
    }

    /**
     * @return the destackTime
     */
    public int getDestackTime()
    {
        return this.destackTime;
    }

    /**
     * @param destackTime the destackTime to set
     */
    public void setDestackTime(int destackTime)
    {
        this.destackTime = destackTime;
    }

    /**
     * @return the autoDestack
     */
    public boolean isAutoDestack()
    {
        return this.autoDestack;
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
        return this.stackSize;
    }

    /**
     * @param stackSize the stackSize to set
     */
    public void setStackSize(int stackSize)
    {
        this.stackSize = stackSize;
    }

    /**
     * @return the currentSize
     */
    public int getCurrentSize()
    {
        return this.currentSize;
    }

    /**
     * @param currentSize the currentSize to set
     */
    public void setCurrentSize(int currentSize)
    {
        this.currentSize = currentSize;
    }

    /**
     * @return the destacking
     */
    public boolean isDestacking()
    {
        return this.destacking;
    }

    /**
     * @param destacking the destacking to set
     */
    public void setDestacking(boolean destacking)
    {
        this.destacking = destacking;
    }
}

/*
 * Models a conveyor position that stacks single pallets into one stack pallet and splits stacks
 * back into single empty pallets, counting held pallets in currentSize instead of as items. A
 * single pallet with a stack order schedules a StackedEvent stackTime later, and onStacked absorbs
 * it into the count until stackSize is reached and one stack pallet is emitted. A stack with a
 * destack order schedules a DestackedEvent destackTime later; onDestacked emits the first single
 * pallet and onOutput releases each further one as an item leaves. While either event is pending,
 * input and output are refused, and the count drives the idle colours and the drawn label.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.utils.StackerUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TT08xxPalletCombiStacker extends TT08xxPalletConveyor implements IStacker, IDestacker
{
    private static final long serialVersionUID = 1L;

    public static final String MODE_IDLE = "IDLE";
    public static final String MODE_STACK = "STACK";
    public static final String MODE_DESTACK = "DESTACK";

    protected int     stackTime    = 2500;
    protected int     destackTime  = 2500;
    /**
     * When true every pallet of the matching kind is stacked (autoDestack: destacked); when false
     * only pallets whose TT0810 order targets this entity's alias are.
     */
    protected boolean autoStack    = true;
    protected boolean autoDestack  = true;
    /**
     * Number of singles that form one stack, and also the number a destacked stack adds to
     * currentSize.
     */
    protected int     stackSize    = 10;

    @RuntimeState
    protected transient boolean stacking;
    @RuntimeState
    protected transient boolean destacking;
    /**
     * Singles held inside the entity but not in the item list: pallets absorbed by stacking, or
     * pallets of a destacked stack not yet released.
     */
    @RuntimeState
    protected transient int currentSize;
    @RuntimeState
    protected transient boolean release;

    /**
     * Tables indexed by currentSize, built from stackSize in initiaseCustomColors; while null, the
     * inherited colours are used.
     */
    protected transient Color[] backgroundColors;
    protected transient Color[] textColors;

    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();
        setIntegerProperty("stackTime", stackTime, 0, "Stacker");
        setIntegerProperty("destackTime", destackTime, 0, "Stacker");
        setBooleanProperty("autoStack", autoStack, "Stacker");
        setBooleanProperty("autoDestack", autoDestack, "Stacker");
        setIntegerProperty("stackSize", stackSize, 1, "Stacker");
    }

    @Override
    public void onPropertiesChanged()
    {
        // The fields are updated before the super call, so it runs with the new stacker values in
        // place.
        stackTime   = getIntegerProperty("stackTime");
        destackTime = getIntegerProperty("destackTime");
        autoStack   = getBooleanProperty("autoStack");
        autoDestack = getBooleanProperty("autoDestack");
        stackSize   = getIntegerProperty("stackSize");
        super.onPropertiesChanged();
    }

    @Override
    public Object clone()
    {
        try
        {
            return (TT08xxPalletCombiStacker) super.clone();
        }
        catch (Exception e)
        {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onReset()
    {
        super.onReset();
        stacking    = false;
        destacking  = false;
        currentSize = 0;
    }

    @Override
    public void initiaseCustomColors()
    {
        super.initiaseCustomColors();
        backgroundColors = StackerUtils.initialiseBackgroundColors(stackSize, this);
        textColors       = StackerUtils.initialiseTextColors(backgroundColors, this);
    }

    @Override
    public void onInput(Entity input, Item item)
    {
        addItem(input, item);

        Pallet pallet = (Pallet) item;
        // The two branches test opposite values of isStack, so at most one event is scheduled per
        // arrival; a pallet with neither order is left to the inherited conveyor logic.
        if (hasStackOrder(pallet) && !pallet.isStack())
        {
            stacking = true;
            StackedEvent event = new StackedEvent();
            event.setTime(core.now() + stackTime);
            event.setStacker(this);
            event.setItem(pallet);
            core.addEvent(event);
        }
        if (hasDestackOrder(pallet) && pallet.isStack())
        {
            destacking = true;
            DestackedEvent event = new DestackedEvent();
            event.setTime(core.now() + destackTime);
            event.setDestacker(this);
            event.setItem(pallet);
            core.addEvent(event);
        }
        applyLocations(pallet);
        handleTransportArrived(pallet);
        triggerEntity();
        triggerOutputs();
        triggerObservers(item, null);
    }

    @Override
    public void onOutput(Entity output, Item item)
    {
        super.onOutput(output, item);
        // Releases one single pallet per departing item while the count is positive. Example: a
        // stack of 10 leaves currentSize 9 after onDestacked, and nine departures bring it to 0.
        // Nothing is released while canDestack returns false.
        if (currentSize > 0 && canDestack())
        {
            Pallet next = createDestackedPallet();
            addItem(null, next);
            currentSize--;
            if (announcementPoint)
                handleAnnouncement(next);
        }
    }

    @Override
    public void onStacked(Item item)
    {
        Pallet pallet = (Pallet) item;
        stacking = false;

        // Example with stackSize 3: the first two singles raise the count to 1 and 2 and vanish
        // from the item list; the third makes it 3, so one stack pallet replaces them and the
        // count returns to 0.
        if (!pallet.isStack())
        {
            currentSize++;
            delItem(null, pallet);

            if (currentSize >= stackSize)
            {
                Pallet stack = createStackedPallet();
                addItem(null, stack);
                currentSize = 0;
                if (announcementPoint)
                    handleAnnouncement(stack);
            }
        }
        // Inputs are triggered too because readyForInput refused everything while stacking was
        // set.
        triggerEntity();
        triggerInputs();
        triggerOutputs();
        triggerObservers();
    }

    @Override
    public void onDestacked(Item item)
    {
        Pallet pallet = (Pallet) item;
        destacking = false;

        // readyForInput admits a stack only at count 0, so with stackSize 10 the count becomes 10
        // here and 9 after the first pallet is emitted below.
        if (pallet.isStack())
            currentSize += stackSize;
        else
            currentSize++;

        delItem(null, pallet);

        Pallet next = createDestackedPallet();
        addItem(null, next);
        currentSize--;
        if (announcementPoint)
            handleAnnouncement(next);

        triggerEntity();
        triggerInputs();
        triggerOutputs();
        triggerObservers();
    }

    /**
     * The stack is marked full and as a stack, with the configured pallet attributes.
     */
    public Pallet createStackedPallet()
    {
        Pallet pallet = new Pallet(core);
        pallet.setId(palletId);
        pallet.setType(palletType);
        pallet.setSizex(palletSizex);
        pallet.setSizey(palletSizey);
        pallet.setSizez(palletSizez);
        pallet.setRotation(palletRotation);
        pallet.setEmpty(false);
        pallet.setStack(true);
        pallet.setCage(false);
        pallet.setOneway(palletOneway);
        pallet.setEntity(this);
        return pallet;
    }

    public Pallet createDestackedPallet()
    {
        Pallet pallet = new Pallet(core);
        pallet.setId(palletId);
        pallet.setSizex(palletSizex);
        pallet.setSizey(palletSizey);
        pallet.setSizez(palletSizez);
        pallet.setRotation(palletRotation);
        pallet.setType(palletType);
        pallet.setEmpty(true);
        pallet.setStack(false);
        pallet.setCage(false);
        pallet.setOneway(palletOneway);
        pallet.setUnderlayed(false);
        pallet.setEntity(this);
        return pallet;
    }

    /**
     * Returns false while any input holds a single pallet at its head that is ready to pass into
     * this entity, so onOutput then releases nothing; inputs that are empty or hold a stack do not
     * block.
     */
    public boolean canDestack()
    {
        for (Entity input : inputs)
        {
            Pallet pallet = (Pallet) input.getFirstItem();
            if (pallet != null && !pallet.isStack() && input.readyForOutput(this, input.getFirstItem()))
                return false;
        }
        return true;
    }

    @Override
    public boolean isUtilized()
    {
        return super.isUtilized() || stacking || destacking;
    }

    @Override
    public boolean readyForInput(Entity input, Item item)
    {
        Pallet pallet = (Pallet) item;
        // A stack is refused while singles are still counted, and a single once the count reaches
        // stackSize; these checks come before the busy check and the inherited rules.
        if (pallet.isStack() && currentSize > 0)
            return false;
        if (!pallet.isStack() && currentSize >= stackSize)
            return false;
        if (!stacking && !destacking)
            return super.readyForInput(input, item);
        return false;
    }

    @Override
    public boolean readyForOutput(Entity output, Item item)
    {
        if (!stacking && !destacking)
            return super.readyForOutput(output, item);
        return false;
    }

    public boolean hasStackOrder(Pallet pallet)
    {
        TT0810 tt0810 = pallet.getTT0810();
        // && binds tighter than ||, so autoStack alone suffices; otherwise the pallet needs a
        // TT0810 whose current destination in conveyorSystem equals this entity's alias id.
        // hasDestackOrder applies the same rule with autoDestack.
        return autoStack || tt0810 != null && tt0810.getCurrentDestination(conveyorSystem).equals(getAliasId());
    }

    public boolean hasDestackOrder(Pallet pallet)
    {
        TT0810 tt0810 = pallet.getTT0810();
        return autoDestack || tt0810 != null && tt0810.getCurrentDestination(conveyorSystem).equals(getAliasId());
    }

    @Override
    public Color getBackgroundColor()
    {
        if (isError())
            return core.entityErrorColor;
        else if (stacking || destacking)
            return core.entityBusyColor;
        else
            return super.getBackgroundColor();
    }

    @Override
    public Color getBackgroundColorIdle()
    {
        // The idle colour is chosen by count, so currentSize must lie within the table
        // StackerUtils built for stackSize.
        if (backgroundColors != null)
            return backgroundColors[currentSize];
        else
            return super.getBackgroundColorIdle();
    }

    @Override
    public Color getTextColor()
    {
        // The count-based text colour appears only when idle, without error, order or item, and
        // with a table present.
        if (isError() || stacking || destacking || hasOrder() || hasItem() || textColors == null)
            return super.getTextColor();
        else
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
            // Centres "[count/size]" on the entity: x moves left by half the text width, and y
            // moves up half the line height and down by the ascent, which puts the baseline so the
            // text sits vertically centred.
            x -= metrics.stringWidth(s) / 2;
            y -= metrics.getHeight() / 2;
            y += metrics.getAscent();
            g.drawString(s, x, y);
        }
    }

    @Override
    public String getToolTip()
    {
        return super.getToolTip() + "<br>currentSize=" + currentSize;
    }

    public int getStackTime()
    {
        return stackTime;
    }

    public void setStackTime(int stackTime)
    {
        this.stackTime = stackTime;
    }

    public int getDestackTime()
    {
        return destackTime;
    }

    public void setDestackTime(int destackTime)
    {
        this.destackTime = destackTime;
    }

    public boolean isAutoStack()
    {
        return autoStack;
    }

    public void setAutoStack(boolean autoStack)
    {
        this.autoStack = autoStack;
    }

    public boolean isAutoDestack()
    {
        return autoDestack;
    }

    public void setAutoDestack(boolean autoDestack)
    {
        this.autoDestack = autoDestack;
    }

    public int getStackSize()
    {
        return stackSize;
    }

    public void setStackSize(int stackSize)
    {
        this.stackSize = stackSize;
    }

    public boolean isStacking()
    {
        return stacking;
    }

    public void setStacking(boolean stacking)
    {
        this.stacking = stacking;
    }

    public boolean isDestacking()
    {
        return destacking;
    }

    public void setDestacking(boolean destacking)
    {
        this.destacking = destacking;
    }

    public int getCurrentSize()
    {
        return currentSize;
    }

    public void setCurrentSize(int currentSize)
    {
        this.currentSize = currentSize;
    }

    public boolean isRelease()
    {
        return release;
    }

    public void setRelease(boolean release)
    {
        this.release = release;
    }
}

/*
 * Models a conveyor place that combines incoming single bins into stacks and splits incoming
 * stacks back into empty single bins. On input, a single bin with a stack order schedules a
 * StackedEvent after stackTime, and a stack with a destack order schedules a DestackedEvent after
 * destackTime. While either flag is set, the place accepts and releases nothing. onStacked absorbs
 * the single bin into the currentSize counter and, once the count reaches stackSize, puts one new
 * stacked bin on the place. onDestacked adds the stack's bins to the counter and puts out one
 * empty bin, and onOutput creates each further bin after the previous one leaves.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * This class implements a bin combi stacker for NGKP.
 */
public class TT10BinCombiStacker extends TT10BinConveyor
    implements IStacker, IDestacker
{
  private static final long serialVersionUID = 1L;
  
  /**
   * The three mode strings are not read anywhere in this class; the running state is held in the
   * stacking and destacking flags.
   */
  public static final String MODE_IDLE = "IDLE";
  public static final String MODE_STACK = "STACK";
  public static final String MODE_DESTACK = "DESTACK";

  protected int stackTime;
  protected int destackTime;
  protected boolean autoStack;
  protected boolean autoDestack;
  protected int stackSize;

  /**
   * These runtime fields are transient and are cleared in onReset, so they do not survive
   * serialization of the layout.
   */
  protected transient boolean stacking;
  protected transient boolean destacking;
  /**
   * Number of single bins held without a physical item on the place: bins absorbed into a stack
   * still being built, or bins still owed from a split stack.
   */
  protected transient int currentSize;
  protected transient boolean release;

  public TT10BinCombiStacker()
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
    // Both times have a lower bound of 0 and stackSize has a lower bound of 1, so a stack always
    // needs at least one bin.
    setIntegerProperty("stackTime", stackTime, 0, "Stacker");
    setIntegerProperty("destackTime", destackTime, 0, "Stacker");
    setBooleanProperty("autoStack", autoStack, "Stacker");
    setBooleanProperty("autoDestack", autoDestack, "Stacker");
    setIntegerProperty("stackSize", stackSize, 1, "Stacker");
  }

  @Override
  public void onPropertiesChanged()
  {
    // The fields are read back before super.onPropertiesChanged so the parent sees the updated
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
      return (TT10BinCombiStacker) super.clone();
    }
    catch (Exception e)
    {
      core.logError(this, "unable to clone entity: " + e.toString(), e);
      // should not occur
      return null;
    }
  }

  @Override
  public void onReset()
  {
    super.onReset();
    stacking = false;
    destacking = false;
    currentSize = 0;
  }

  @Override
  public void onInput(Entity input, Item item)
  {
    // The bin is placed first so that the events scheduled below refer to an item already held by
    // this entity.
    addItem(input, item);
    Bin bin = (Bin) item;
    if (infoPointInput)
    {
      handleInfo(bin);
    }
    // Only a single bin can be stacked and only a stack can be destacked, so at most one of these
    // two branches runs for a given bin.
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
    if (destinationPointInput)
    {
      handleCompletion(bin);
    }
    // Notifying downstream entities right away lets a bin with no order pass through as on a plain
    // conveyor.
    triggerEntity();
    triggerOutputs();
    triggerObservers(item, null);
  }

  @Override
  public void onOutput(Entity output, Item item)
  {
    super.onOutput(output, item);
    // Each departure brings out the next empty bin from a split stack, unless an upstream single
    // bin is ready to come in (see canDestack).
    if (currentSize > 0 && canDestack())
    {
      Bin next = createDestackedBin();
      addItem(null, next);
      currentSize--;
      if (announcementPoint)
      {
        handleAnnouncement(next);
      }
    }
  }

  @Override
  public void onStacked(Item item)
  {
    Bin bin = (Bin) item;
    stacking = false;
    // The count and removal run only for a single bin; a stacked bin reaching here just clears the
    // busy flag.
    if (!bin.isStack())
    {
      currentSize++;
      // The single bin leaves the simulation and lives on only in currentSize. For example, with
      // stackSize 3 the third bin raises the count from 2 to 3, and a stacked bin replaces them.
      delItem(null, bin);
      if (currentSize >= stackSize)
      {
        Bin stack = createStackedBin();
        addItem(null, stack);
        currentSize = 0;
        if (announcementPoint)
        {
          handleAnnouncement(stack);
        }
      }
    }
    triggerEntity();
    // Inputs are triggered because readyForInput depended on the busy flag and on currentSize,
    // which both just changed.
    triggerInputs();
    triggerOutputs();
    triggerObservers();
  }

  @Override
  public void onDestacked(Item item)
  {
    Bin bin = (Bin) item;
    destacking = false;
    if (bin.isStack())
    {
      // A stack is treated as holding stackSize bins. With stackSize 10 the count becomes 10 and
      // then drops to 9 once the first empty bin is placed below; onOutput releases the other 9.
      currentSize += stackSize;
    }
    else
    {
      // A single bin that reaches here counts as one bin. It is replaced right away by a fresh
      // empty bin, so the count returns to its earlier value.
      currentSize++;
    }
    delItem(null, bin);
    Bin next = createDestackedBin();
    addItem(null, next);
    currentSize--;
    if (announcementPoint)
    {
      handleAnnouncement(next);
    }
    triggerEntity();
    triggerInputs();
    triggerOutputs();
    triggerObservers();
  }

  public Bin createStackedBin()
  {
    Bin bin = new Bin(core);
    bin.setId(formatId(binId));
    bin.setType(binType);
    bin.setSizex(binSizex);
    bin.setSizey(binSizey);
    bin.setSizez(binSizez);
    bin.setRotation(binRotation);
    // The stacked bin is marked non-empty, whereas createDestackedBin marks its bins empty; both
    // take size, type and rotation from the conveyor's bin settings.
    bin.setEmpty(false);
    bin.setStack(true);
    bin.setEntity(this);
    return bin;
  }

  public Bin createDestackedBin()
  {
    Bin bin = new Bin(core);
    bin.setId(formatId(binId));
    bin.setSizex(binSizex);
    bin.setSizey(binSizey);
    bin.setSizez(binSizez);
    bin.setRotation(binRotation);
    bin.setType(binType);
    bin.setEmpty(true);
    bin.setStack(false);
    bin.setEntity(this);
    return bin;
  }

  /**
   * Returns false as soon as any input holds a single (non-stacked) bin that is ready to move
   * here. Returns true if no input has one, including when there are no inputs at all.
   */
  public boolean canDestack()
  {
    for (Entity input : inputs)
    {
      Bin bin = (Bin) input.getFirstItem();
      if (bin != null && !bin.isStack() && input.readyForOutput(this, input.getFirstItem()))
      {
        // there is a bin ready to be output without being destacked
        return false;
      }
    }
    return true;
  }

  /**
   * Inserts a freshly drawn item number into the configured id pattern. If the pattern does not
   * fit, an error is logged and the fixed id "FormatError" is used instead of aborting bin
   * creation.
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
    return super.isUtilized() || stacking || destacking;
  }

  @Override
  public boolean readyForInput(Entity input, Item item)
  {
    Bin bin = (Bin) item;
    // a stack is only taken while no single bins are held
    if (bin.isStack() && currentSize > 0)
    {
      return false;
    }
    // a single bin is only taken while the stack is not full
    if (!bin.isStack() && currentSize >= stackSize)
    {
      return false;
    }
    // Input and output are both blocked while a timed stack or destack operation is running.
    return !stacking && !destacking && super.readyForInput(input, item);
  }

  @Override
  public boolean readyForOutput(Entity output, Item item)
  {
    return !stacking && !destacking && super.readyForOutput(output, item);
  }

  public boolean hasStackOrder(Bin bin)
  {
    TT10 tt10 = bin.getTT10();
    // With autoStack off, only a bin whose TT10 destination equals this conveyor's alias gets
    // stacked. A bin with no TT10 is never stacked.
    return autoStack || (tt10 != null && tt10.getDestinationConveyerID().equals(getAliasId()));
  }

  public boolean hasDestackOrder(Bin bin)
  {
    TT10 tt10 = bin.getTT10();
    // Uses the same destination test as hasStackOrder; the bin's isStack flag decides which of the
    // two operations onInput starts.
    return autoDestack || (tt10 != null && tt10.getDestinationConveyerID().equals(getAliasId()));
  }

  @Override
  public Color getBackgroundColor()
  {
    if (isError())
    {
      return core.entityErrorColor;
    }
    // The busy color takes precedence over the order and occupied colors, and only the error color
    // ranks above it.
    if (stacking || destacking)
    {
      return core.entityBusyColor;
    }
    if (hasOrder())
    {
      return core.entityOccupiedColor2;
    }
    if (hasItem())
    {
      return core.entityOccupiedColor1;
    }
    return getBackgroundColorIdle();
  }

  @Override
  public void onDraw(Graphics g, Viewport viewport)
  {
    super.onDraw(g, viewport);
    if (viewport.showDetails(core))
    {
      int x = viewport.transformXToViewport(getInterpolatedPosx());
      int y = viewport.transformYToViewport(getInterpolatedPosy());
      // Shows the counter as a label such as "[3/10]", centered on the entity's interpolated
      // position.
      String s = "[" + currentSize + "/" + stackSize + "]";
      g.setColor(getForegroundColor());
      FontMetrics metrics = g.getFontMetrics();
      x -= metrics.stringWidth(s) / 2;
      y = y - metrics.getHeight() / 2 + metrics.getAscent();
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

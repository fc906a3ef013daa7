package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Entity type for conveyors with stackers
 *
 * When a pallet arrives and a stack order is pending (auto stack or a matching
 * TT1510 telegram), the stacker waits for the configured stackTime and then
 * adds the pallet to the stack. Once stackSize pallets have been collected, a
 * new stacked pallet is created on the stacker.
 */
public class PalletStacker extends PalletConveyor implements IStacker {

  private static final long serialVersionUID = 1L;

  /** time to stack items in milliseconds */
  protected int stackTime = 2500;

  /** automatically stack */
  protected boolean autoStack = true;

  /** size of stack */
  protected int stackSize = 10;

  /** current size of stack */
  @RuntimeState
  protected transient int currentSize;

  /** boolean showing that item is currently stacked */
  @RuntimeState
  protected transient boolean stacking;

  @Override
  public void onAttributesChanged() {
    super.onAttributesChanged();

    setIntegerProperty("stackTime", stackTime, 0, "Stacker");
    setBooleanProperty("autoStack", autoStack, "Stacker");
    // The minimum of 1 means the count check in onStacked is reached by every stacked pallet.
    setIntegerProperty("stackSize", stackSize, 1, "Stacker");
  }

  @Override
  public void onPropertiesChanged() {
    stackTime = getIntegerProperty("stackTime");
    autoStack = getBooleanProperty("autoStack");
    stackSize = getIntegerProperty("stackSize");

    super.onPropertiesChanged();
  }

  @Override
  public Object clone() {
    try {
      PalletStacker entity = (PalletStacker) super.clone();
      // no deep copies required
      return entity;
    } catch (Exception e) {
      core.logError(this, "unable to clone entity: " + e.toString(), e);
      return null;
    }
  }

  @Override
  public void onReset() {
    super.onReset();

    currentSize = 0;
    stacking = false;
  }

  @Override
  public void onInput(Entity input, Item item) {
    // The pallet is placed on the conveyor before the stack order check, so it occupies the
    // stacker while it waits to be stacked.
    addItem(input, item);

    Pallet pallet = (Pallet) item;
    if (infoPointInput) {
      handleInfo(pallet);
    }

    // start stacking when a stack order is pending
    if (hasStackOrder(pallet)) {
      // While stacking is true, both readiness checks return false until the StackedEvent calls
      // onStacked after stackTime.
      stacking = true;

      StackedEvent event = new StackedEvent();
      event.setTime(core.now() + stackTime);
      event.setStacker(this);
      event.setItem(pallet);
      core.addEvent(event);
    }

    if (destinationPointInput) {
      handleCompletion(pallet);
    }

    triggerEntity();

    triggerOutputs();
    triggerObservers(item, null);
  }

  @Override
  public void onStacked(Item item) {
    Pallet pallet = (Pallet) item;
    stacking = false;

    // a pallet which is already a stack is not stacked again
    if (!pallet.isStack()) {
      // Every counted pallet is removed and absorbed into the stack; it does not pass on.
      currentSize++;

      // remove item from conveyor
      delItem(null, pallet);

      // For example, with stackSize 10 the tenth pallet produces a new stack pallet and resets the
      // count to 0.
      if (currentSize >= stackSize) {
        // build stack: use a new pallet item which is a stack
        pallet = new Pallet(core);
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
        // The stack is added directly rather than through onInput, so hasStackOrder never runs for
        // it here.
        addItem(null, pallet);

        currentSize = 0;
        if (announcementPoint) {
          handleAnnouncement(pallet);
        }
      }
    }

    // item has finished stacking, retrigger
    triggerEntity();
    triggerInputs();
    triggerOutputs();
    triggerObservers();
  }

  /**
   * Considers current stacking operation
   *
   * @return true when stacking an item or utilized as a conveyor, false
   *         otherwise
   */
  @Override
  public boolean isUtilized() {
    return super.isUtilized() || stacking;
  }

  /**
   * Considers current stacking operation
   *
   * @return false while stacking, otherwise readiness of the conveyor for input
   */
  @Override
  public boolean readyForInput(Entity input, Item item) {
    if (stacking) {
      return false;
    }
    return super.readyForInput(input, item);
  }

  /**
   * Considers current stacking operation
   *
   * @return false while stacking, otherwise readiness of the conveyor for output
   */
  @Override
  public boolean readyForOutput(Entity output, Item item) {
    if (stacking) {
      return false;
    }
    return super.readyForOutput(output, item);
  }

  /**
   * Returns true if this stacker was determined as the target stacker by a
   * received TT1510 telegram or auto stack config
   *
   * @param pallet pallet passing by this entity
   * @return true if stack order is pending, false otherwise
   */
  public boolean hasStackOrder(Pallet pallet) {
    TT1510 tt1510 = pallet.getTT1510();
    // && binds tighter than ||, so autoStack alone is enough. Otherwise a TT1510 whose destination
    // equals this alias id is required.
    return autoStack || tt1510 != null && tt1510.getDestinationID().equals(getAliasId());
  }

  /**
   * Returns background color for an operating stacker
   *
   * @return background color for an operating stacker
   */
  @Override
  public Color getBackgroundColor() {
    // The checks run in priority order: error, then stacking, then order, then item, then idle.
    if (isError()) {
      return core.entityErrorColor;
    }
    if (stacking) {
      return core.entityBusyColor;
    }
    if (hasOrder()) {
      return core.entityOccupiedColor2;
    }
    if (hasItem()) {
      return core.entityOccupiedColor1;
    }
    return getBackgroundColorIdle();
  }

  @Override
  public void onDraw(Graphics g, Viewport viewport) {
    super.onDraw(g, viewport);

    // fill with text
    if (viewport.showDetails(core)) {
      int x = viewport.transformXToViewport(getInterpolatedPosx());
      int y = viewport.transformYToViewport(getInterpolatedPosy());
      // For example, "[3/10]" means three pallets have been collected toward a stack of ten.
      String s = "[" + currentSize + "/" + stackSize + "]";

      // center text in entity
      g.setColor(getForegroundColor());
      FontMetrics metrics = g.getFontMetrics();
      x -= metrics.stringWidth(s) / 2;
      // The baseline is moved so that the text box is centered vertically on the entity position.
      y = y - metrics.getHeight() / 2 + metrics.getAscent();

      g.drawString(s, x, y);
    }
  }

  @Override
  public String getToolTip() {
    return super.getToolTip() + "<br>currentSize=" + getCurrentSize();
  }

  /**
   * Returns the time to stack items in milliseconds
   *
   * @return time to stack items in milliseconds
   */
  public int getStackTime() {
    return stackTime;
  }

  /**
   * Sets the time to stack items in milliseconds
   *
   * @param stackTime time to stack items in milliseconds
   */
  public void setStackTime(int stackTime) {
    this.stackTime = stackTime;
  }

  /**
   * Returns true to automatically stack an item, false to only stack on stack
   * order telegram
   *
   * @return true to automatically stack an item, false to only stack on stack
   *         order telegram
   */
  public boolean isAutoStack() {
    return autoStack;
  }

  /**
   * Sets the boolean to automatically stack an item, false to only stack on stack
   * order telegram
   *
   * @param autoStack boolean to automatically stack an item, false to only stack
   *          on stack order telegram
   */
  public void setAutoStack(boolean autoStack) {
    this.autoStack = autoStack;
  }

  /**
   * Returns the size of stack
   *
   * @return size of stack
   */
  public int getStackSize() {
    return stackSize;
  }

  /**
   * Sets the size of stack
   *
   * @param stackSize size of stack
   */
  public void setStackSize(int stackSize) {
    this.stackSize = stackSize;
  }

  /**
   * Returns the current size of stack
   *
   * @return current size of stack
   */
  public int getCurrentSize() {
    return currentSize;
  }

  /**
   * Sets the current size of stack
   *
   * @param currentSize current size of stack
   */
  public void setCurrentSize(int currentSize) {
    this.currentSize = currentSize;
  }

  /**
   * Returns the boolean showing that item is currently stacked
   *
   * @return boolean showing that item is currently stacked
   */
  public boolean isStacking() {
    return stacking;
  }

  /**
   * Sets the boolean showing that item is currently stacked
   *
   * @param stacking boolean showing that item is currently stacked
   */
  public void setStacking(boolean stacking) {
    this.stacking = stacking;
  }
}

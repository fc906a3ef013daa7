/*
 * Turns stacked pallets into a supply of single empty pallets on a conveyor place. An entering
 * pallet either passes through or, when hasDestackOrder holds, is held for destackTime by a
 * DestackedEvent. onDestacked then adds the stack's count to currentSize and, for a stack with a
 * transport order, removes the pallet and records it in the controller's waiting-for-delete map.
 * While currentSize is positive and nothing blocks, onOutput and onTrigger each produce one empty
 * pallet through createNextPallet, and readyForInput refuses new pallets until the count is back
 * to zero.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.helper.WaitingForDelete;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.utils.StackerUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * An entity that destacks pallets.
 */
public class TT08xxPalletDestacker extends TT08xxPalletConveyor implements IDestacker
{
   private static final long serialVersionUID = 1L;

   // configured via properties
   protected int destackTime = 2500;
   /**
    * When true every entering pallet is destacked; when false the pallet's order must name this
    * entity's alias id as the current destination.
    */
   protected boolean autoDestack = true;
   /**
    * Number of single pallets a destacked stack adds to currentSize; also passed to the helper
    * that builds the color arrays.
    */
   protected int stackSize = 10;

   // runtime state
   @RuntimeState
   protected transient int currentSize;
   @RuntimeState
   protected transient boolean destacking;

   protected transient Color[] backgroundColors;
   protected transient Color[] textColors;

   @Override
   public void onAttributesChanged()
   {
      super.onAttributesChanged();
      setIntegerProperty("destackTime", destackTime, 0, "Stacker");
      setBooleanProperty("autoDestack", autoDestack, "Stacker");
      setIntegerProperty("stackSize", stackSize, 1, "Stacker");
   }

   @Override
   public void onPropertiesChanged()
   {
      destackTime = getIntegerProperty("destackTime");
      autoDestack = getBooleanProperty("autoDestack");
      stackSize = getIntegerProperty("stackSize");
      super.onPropertiesChanged();
   }

   @Override
   public Object clone()
   {
      try
      {
         return (TT08xxPalletDestacker) super.clone();
      }
      catch (Exception ex)
      {
         core.logError(this, "unable to clone entity: " + ex.toString(), ex);
      }
      return null;
   }

   @Override
   public void onReset()
   {
      super.onReset();
      currentSize = 0;
      destacking = false;
   }

   /**
    * Initialize color arrays for custom background and text colors.
    */
   @Override
   public void initiaseCustomColors()
   {
      super.initiaseCustomColors();
      // Both arrays come from the current stackSize at the time of this call; the text colors are
      // derived from the background colors.
      backgroundColors = StackerUtils.initialiseBackgroundColors(stackSize, this);
      textColors = StackerUtils.initialiseTextColors(backgroundColors, this);
   }

   @Override
   public void onInput(Entity input, Item item)
   {
      addItem(input, item);
      Pallet pallet = (Pallet) item;

      // The pallet stays in items during destacking, and location and arrival handling below still
      // run for it.
      if (hasDestackOrder(pallet))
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

   /**
    * @see com.dalmelix.simulation.core.Entity#onTrigger(Entity)
    */
   @Override
   public void onTrigger(Entity from)
   {
      super.onTrigger(from);
      // A pallet is created only when idle, not waiting for deletion, empty and with pallets left;
      // the empty check keeps a trigger from putting a second pallet on an occupied place.
      if (!destacking && getController().getConveyorsWaitingForDelete().get(this) == null && !hasItem() && currentSize > 0)
      {
         createNextPallet();
      }
   }

   /**
    * Called when destacking of a pallet is finished.
    */
   @Override
   public void onDestacked(Item item)
   {
      Pallet pallet = (Pallet) item;
      destacking = false;
      // A stack adds stackSize, a single pallet adds one; with stackSize 10 and currentSize 0 the
      // result is 10 or 1.
      if (pallet.isStack())
      {
         currentSize += stackSize;
      }
      else
      {
         currentSize++;
      }

      TT0810 tt0810 = pallet.getTT0810();
      // A stack with a transport order leaves this place and is registered under this entity with
      // its transport number; while that entry exists, onTrigger and onOutput create no new
      // pallets.
      if (pallet.isStack() && tt0810 != null)
      {
         this.handleEmpty(pallet);
         WaitingForDelete waitingForDelete = new WaitingForDelete(tt0810.getTransportNumber(), (Pallet) item);
         getController().getConveyorsWaitingForDelete().put(this, waitingForDelete);
         delItem(null, pallet);
      }

      triggerEntity();
      triggerInputs();
      triggerOutputs();
      triggerObservers();
   }

   /**
    * Called when an item has been unloaded. Creates the next pallet if the
    * stack is not empty.
    */
   @Override
   public void onOutput(Entity output, Item item)
   {
      super.onOutput(output, item);
      // Each unload frees the place for the next single pallet, e.g. currentSize 3 drops to 2 as
      // createNextPallet runs.
      if (!destacking && getController().getConveyorsWaitingForDelete().get(this) == null && currentSize > 0)
      {
         createNextPallet();
      }
   }

   /**
    * Erzeugt an der Stelle des Destackers eine neue leere Palette
    * und loest ggf. das Announcement aus.
    */
   public void createNextPallet()
   {
      // Callers check currentSize > 0 first; a call at zero would make it negative, and
      // getBackgroundColorIdle would then use that as an array index.
      Pallet pallet = new Pallet(core);

      pallet.setId(palletId);
      pallet.setType(palletType);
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

      // The new pallet comes from no input entity, which is why null is passed.
      addItem(null, pallet);
      currentSize--;

      // Only an announcement point announces the new pallet; otherwise it just waits for output.
      if (announcementPoint)
      {
         handleAnnouncement(pallet);
      }

      this.triggerEntity();
      this.triggerOutputs();
      this.triggerInputs();
   }

   /**
    * @return True, wenn der Entitybelegt ist.
    */
   @Override
   public boolean isUtilized()
   {
      return (super.isUtilized() || isDestacking());
   }

   @Override
   public boolean readyForInput(Entity input, Item item)
   {
      if (destacking) return false;
      // Incoming pallets are refused until every pallet of the current stack has been produced and
      // sent out.
      if (currentSize > 0) return false;

      return super.readyForInput(input, item);
   }

   @Override
   public boolean readyForOutput(Entity output, Item item)
   {
      if (destacking) return false;
      return super.readyForOutput(output, item);
   }

   /**
    * @return True, falls der Stacker ein Destackauftrag erhaelt.
    */
   public boolean hasDestackOrder(Pallet pallet)
   {
      TT0810 tt0810 = pallet.getTT0810();
      // && binds tighter than ||, so with autoDestack false a pallet without a TT0810 is never
      // destacked.
      return (autoDestack || tt0810 != null && tt0810.getCurrentDestination(conveyorSystem).equals(getAliasId()));
   }

   /**
    * Returns the backgroundColor.
    */
   @Override
   public Color getBackgroundColor()
   {
      if (isError())
      {
         return core.entityErrorColor;
      }
      else if (destacking)
      {
         return core.entityBusyColor;
      }
      else
      {
         return super.getBackgroundColor();
      }
   }

   /**
    * @see com.dalmelix.simulation.core.Entity#getBackgroundColorIdle()
    */
   @Override
   public Color getBackgroundColorIdle()
   {
      if (backgroundColors != null)
      {
         // The idle color shows how many pallets are left, chosen by currentSize.
         return backgroundColors[currentSize];
      }
      return super.getBackgroundColorIdle();
   }

   /**
    * @see com.dalmelix.simulation.core.Entity#getTextColor()
    */
   @Override
   public Color getTextColor()
   {
      // Stack-count text colors apply only when idle and empty; in every other state the inherited
      // text color is used.
      if (isError() || destacking || hasOrder() || hasItem() || textColors == null)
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
         int posx = viewport.transformXToViewport(getInterpolatedPosx());
         int posy = viewport.transformYToViewport(getInterpolatedPosy());
         String toString = "[" + currentSize + "/" + stackSize + "]";

         g.setColor(getTextColor());
         FontMetrics fm = g.getFontMetrics();
         // Centers the label on the entity: shift left by half its width, up by half its height,
         // then down by the ascent because drawString takes the baseline.
         posx -= fm.stringWidth(toString) / 2;
         posy -= fm.getHeight() / 2;
         posy += fm.getAscent();
         g.drawString(toString, posx, posy);
      }
   }

   /**
    * Returns a tool tip for displaying in the GUI.
    *
    * @return a tool tip for displaying in the GUI.
    */
   @Override
   public String getToolTip()
   {
      return super.getToolTip() + "<br>" + "currentSize=" + getCurrentSize();
   }

   public int getDestackTime()
   {
      return destackTime;
   }

   public void setDestackTime(int destackTime)
   {
      this.destackTime = destackTime;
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

   public int getCurrentSize()
   {
      return currentSize;
   }

   public void setCurrentSize(int currentSize)
   {
      this.currentSize = currentSize;
   }

   public boolean isDestacking()
   {
      return destacking;
   }

   public void setDestacking(boolean destacking)
   {
      this.destacking = destacking;
   }

}

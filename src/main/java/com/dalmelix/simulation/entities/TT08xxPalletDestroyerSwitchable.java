/*
 * Destroys pallets delivered to it after a fixed interval and can empty its input conveyors one
 * after another. Each input schedules a PalletDestroyEvent destructionIntervall ahead, and
 * onDestroyPallet then removes the first item through onOutput with no target. Separately, once
 * setCurrentDestroyPort sets a start index, each TimeOutEvent sets the current input's default
 * output port to 0 while it still holds or transfers a pallet, moves on when it is empty, and
 * after the last input sets every input back to -1. No neighbor can take items from it, and
 * external input accepts only a pallet while it is empty and not in transfer.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.TT08xxPalletDestroyerSwitchableRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.PalletDestroyEvent;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.utils.TT08xxUtils;

import java.awt.Color;

import javax.swing.JFrame;

public class TT08xxPalletDestroyerSwitchable extends PalletDestroyer
{
   private static final long serialVersionUID = 1L;

   /**
    * Index into getInputs() of the input being drained; -1 means no draining is running and
    * onTimeout returns at once.
    */
   protected int currentDestroyPort = -1;

   @Override
   public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
   {
      return new TT08xxPalletDestroyerSwitchableRuntimeDialog(parent);
   }

   @Override
   public String getCategory()
   {
      return "Pallet";
   }

   @Override
   public void onAttributesChanged()
   {
      super.onAttributesChanged();
   }

   @Override
   public void onPropertiesChanged()
   {
      super.onPropertiesChanged();
   }

   @Override
   public Object clone()
   {
      try
      {
         return (TT08xxPalletDestroyerSwitchable) super.clone();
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
      currentDestroyPort = -1;
   }

   @Override
   public void onInput(Entity input, Item item)
   {
      super.onInput(input, item);
      startDestroyPalletTimeout();
   }

   @Override
   public void startDestroyPalletTimeout()
   {
      PalletDestroyEvent event = new PalletDestroyEvent();
      // The flag stays set until an event finds the item old enough to destroy; it also drives the
      // busy color.
      event.setTime(core.now() + destructionIntervall);
      event.setDestroyer(this);
      core.addEvent(event);
      destroyTimeoutStarted = true;
   }

   @Override
   public void onDestroyPallet()
   {
      Item item = getFirstItem();
      // An event left by a pallet removed by hand finds a later pallet, whose own event is still pending.
      if (item != null && core.now() - item.getLastInputTime() < destructionIntervall)
      {
         return;
      }
      destroyTimeoutStarted = false;
      if (item != null)
      {
         core.logInfo(this, "destroy pallet " + item);
         // Passing null as the output removes the pallet without handing it to another entity.
         onOutput(null, item);
      }
   }

   @Override
   public boolean readyForOutput(Entity input, Item item)
   {
      // Always false, so items leave only through onDestroyPallet or external output.
      return false;
   }

   @Override
   public boolean readyForExternalInput(Item item)
   {
      return !hasItem() && !inTransfer() && item instanceof Pallet;
   }

   @Override
   public boolean readyForExternalOutput(Item item)
   {
      return hasItem(item) && !inTransfer();
   }

   @Override
   public Color getBackgroundColor()
   {
      if (isError())
      {
         return core.entityErrorColor;
      }
      else if (destroyTimeoutStarted)
      {
         return core.entityBusyColor;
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

   /**
    * Routes the inputs one after another to this destroyer until each of them
    * is empty, then resets all inputs to their default output port.
    */
   @Override
   public void onTimeout()
   {
      if (currentDestroyPort < 0) return;

      // Past the last input every conveyor goes back to port -1 and draining stops; with two
      // inputs, index 2 takes this branch.
      if (currentDestroyPort > getInputs().size() - 1)
      {
         for (int i = 0; i < getInputs().size(); i++)
         {
            Entity conv = getInputs().get(i);
            ITT08xxSingleOrMultiPlaceConveyor singleOrMultiPlaceConveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(conv);
            if (singleOrMultiPlaceConveyor != null)
            {
               singleOrMultiPlaceConveyor.setDefaultOutputPort(-1);
            }
         }
         currentDestroyPort = -1;
         return;
      }
      else
      {
         Entity conv = getInputs().get(currentDestroyPort);

         ITT08xxSingleOrMultiPlaceConveyor singleOrMultiPlaceConveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(conv);
         if (singleOrMultiPlaceConveyor != null )
         {
            if (conv.hasItem() || conv.inTransfer())
            {
               // The index stays on this conveyor while it still holds or is moving a pallet, so
               // it is checked again on the next timeout.
               singleOrMultiPlaceConveyor.setDefaultOutputPort(0);
               triggerInputs();
            }
            else
            {
               singleOrMultiPlaceConveyor.setDefaultOutputPort(-1);
               currentDestroyPort++;
            }
         }
         else
         {
            // Inputs that are not single- or multi-place conveyors are skipped.
            currentDestroyPort++;
         }

         // Draining is polled every 1000 time units until the reset branch ends it without
         // scheduling another event.
         TimeOutEvent event = new TimeOutEvent();
         event.setTime(this.getCore().now() + 1000);
         event.setEntity(this);
         this.getCore().addEvent(event);
      }
   }

   public void setCurrentDestroyPort(int port)
   {
      // A value of 0 or more starts draining at that input, but only once a TimeOutEvent reaches
      // onTimeout; this method schedules none.
      currentDestroyPort = port;
   }

}

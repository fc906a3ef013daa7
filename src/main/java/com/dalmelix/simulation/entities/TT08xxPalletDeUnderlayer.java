package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DroppedDownEvent;
import com.dalmelix.simulation.events.LiftedUpEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0811Part;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;

/**
 * The class for de underlying pallets.
 */
public class TT08xxPalletDeUnderlayer extends TT08xxPalletConveyor implements ILifter
{
   private static final long serialVersionUID = 1L;

   /**
    * The time it takes to lift pallets.
    */
   protected int liftTime;

   /**
    * The time it takes to drop pallets.
    */
   protected int dropTime;

   /**
    * The unit of the underlaying machine.
    */
   protected int underlayUnit;

   /**
    * The position of the underlaying machine.
    */
   protected int underlayPosition;

   /**
    * Pallet to be used to store the Pallet handled by this Undelayer.
    */
   @RuntimeState
   protected transient Pallet buffer;

   /**
    * True, if the pallet is being lifted.
    */
   @RuntimeState
   protected transient boolean lifting;

   /**
    * True, if the pallet is being dropped.
    */
   @RuntimeState
   protected transient boolean dropping;

   /**
    * True, if de-underlyer is ready for input.
    */
   @RuntimeState
   protected transient boolean inputReady;

   /**
    * Constructor.
    */
   public TT08xxPalletDeUnderlayer()
   {
      super();
      defaultOutputPort = -1;
      liftTime = 12000;
      dropTime = 6000;
      underlayUnit = 0;
      underlayPosition = 0;
   }

   @Override
   public void onAttributesChanged()
   {
      super.onAttributesChanged();
      setIntegerProperty("liftTime", liftTime, 0, "Underlayer");
      setIntegerProperty("dropTime", dropTime, 0, "Underlayer");
      setIntegerProperty("underlayUnit", underlayUnit, 0, "Underlayer");
      setIntegerProperty("underlayPosition", underlayPosition, 0, "Underlayer");
   }

   @Override
   public void onPropertiesChanged()
   {
      liftTime = getIntegerProperty("liftTime");
      dropTime = getIntegerProperty("dropTime");
      underlayUnit = getIntegerProperty("underlayUnit");
      underlayPosition = getIntegerProperty("underlayPosition");
      super.onPropertiesChanged();
   }

   @Override
   public Object clone()
   {
      try
      {
         return (TT08xxPalletDeUnderlayer) super.clone();
      }
      catch (Exception ex)
      {
         // On failure the error is logged and null is returned.
         core.logError(this, "unable to clone entity: " + ex.toString(), ex);
      }
      return null;
   }

   @Override
   public void onReset()
   {
      super.onReset();
      // Reset drops any buffered pallet together with the lift and drop flags.
      buffer = null;
      lifting = false;
      dropping = false;
      inputReady = false;
   }

   @Override
   public void onInput(Entity input, Item item)
   {
      addItem(input, item);
      Pallet pallet = (Pallet) item;
      if (buffer == null)
      {
         // A pallet is lifted only if some destination slot of its order names this underlay id,
         // not only the current slot. A pallet without a TT0810 passes straight through.
         if (hasUnderlayerOrder(pallet))
         {
            // start lifting process
            core.logInfo(this, "lifting up pallet " + pallet);
            // Input and output stay blocked until the LiftedUpEvent fires liftTime later, 12000 by
            // default.
            lifting = true;
            inputReady = false;

            // add event to lift pallet
            LiftedUpEvent event = new LiftedUpEvent();
            event.setTime(core.now() + liftTime);
            event.setLifter(this);
            event.setItem(pallet);
            core.addEvent(event);
         }
         else
         {
            // nothing has to be done with the pallet
            applyDestination(pallet, false);
            handleAnnouncement(pallet);
         }
      }
      else
      {
         // start dropping down process
         core.logInfo(this, "dropping down pallet " + buffer);
         // While a pallet is buffered, an arriving pallet is taken off the item list again. Only
         // the buffered pallet returns as an item when the drop finishes.
         inputReady = false;
         items.remove(item);
      }

      triggerEntity();
      triggerOutputs();
      triggerObservers(item, null);
   }

   @Override
   public void onOutput(Entity output, Item item)
   {
      super.onOutput(output, item);
      // The drop starts once an item has been output while a pallet is buffered, that is, after
      // the empty pallet from onLiftedUp has left.
      if (buffer != null)
      {
         // start dropping down process
         core.logInfo(this, "dropping down pallet " + buffer);
         dropping = true;

         DroppedDownEvent event = new DroppedDownEvent();
         event.setTime(core.now() + dropTime);
         event.setLifter(this);
         event.setItem(buffer);
         core.addEvent(event);
      }
   }

   /**
    * Called when lifting up a pallet is finished.
    */
   @Override
   public void onLiftedUp(Item item)
   {
      lifting = false;
      // Lets the second input deliver a pallet (see readyForInput). The flag is cleared again by
      // the next input.
      inputReady = true;
      // The lifted pallet is held in buffer and taken off the item list. An empty pallet with the
      // same sizes and rotation takes its place and is announced and conveyed onward.
      buffer = (Pallet) item;

      // remove buffered item for object handling
      items.remove(item);

      // create a new empty pallet for object handling
      Pallet empty = new Pallet(core);
      empty.setEntity(this);
      empty.setId(palletId);
      empty.setType(palletType);
      empty.setSizex(buffer.getSizex());
      empty.setSizey(buffer.getSizey());
      empty.setSizez(buffer.getSizez());
      empty.setEmpty(true);
      empty.setOneway(false);
      empty.setUnderlayed(false);
      empty.setAnnounced(false);
      empty.setRotation(buffer.getRotation());
      items.add(empty);

      // The destination is consumed for the buffered pallet, whose order matched, not for the
      // empty pallet.
      applyDestination(buffer, true);
      handleAnnouncement(empty);

      triggerEntity();
      triggerInputs();
      triggerObservers();
   }

   /**
    * Called when dropping down the buffered pallet is finished.
    */
   @Override
   public void onDroppedDown(Item item)
   {
      dropping = false;
      buffer = null;
      Pallet pallet = (Pallet) item;

      // replace the current items by the dropped down pallet
      items.clear();
      // Afterwards the dropped pallet is the only item on this place.
      items.add(item);

      applyLocations(pallet);
      handleDeDoublingFinished(pallet);

      triggerEntity();
      triggerOutputs();
      triggerObservers();
   }

   /**
    * Returns the id of the underlay position.
    */
   public String getUnderlayedId()
   {
      // The id has the form system/unit/position: conveyor system 1, unit 3 and position 12 give
      // "1/3/12". Pallet destinations are matched against this string.
      return (conveyorSystem + "/" + underlayUnit + "/" + underlayPosition);
   }

   /**
    * @return True wenn diese Deunterlegeeinrichtung die Adresse auf der
    *         Palette anfahren soll
    */
   public boolean hasUnderlayerOrder(Pallet pallet)
   {
      TT0810 order = pallet.getTT0810();
      if (order != null)
      {
         for (int i = 0; i < order.getDestinationPosition().length; i++)
         {
            if (order.hasDestination(i))
            {
               String id = order.getDestination(conveyorSystem, i);
               if (id.equals(getUnderlayedId())) return true;
            }
         }
      }
      return false;
   }

   /**
    * @return True, wenn die Deunterlegeeinrichtung reserviert ist
    */
   @Override
   public boolean isUtilized()
   {
      // Lifting and dropping count as occupied even when no item is on the place.
      return super.isUtilized() || lifting || dropping;
   }

   /**
    * Handle destinations for this Pallet.
    *
    * @param  pallet the pallet
    * @param  isUnderlayedPos true to compare with the underlay position, otherwise with the alias id
    */
   public void applyDestination(Pallet pallet, boolean isUnderlayedPos)
   {
      TT0810 order = pallet.getTT0810();
      if (order != null && order.hasCurrentDestination())
      {
         String currentDestination = order.getCurrentDestination(conveyorSystem);
         // If the current destination does not match, the order is left unchanged.
         if (currentDestination.equals(isUnderlayedPos ? getUnderlayedId() : getAliasId()))
         {
            order.removeNextDestination();
            core.logInfo(this,
                         "remove current destination " + currentDestination + " for pallet " + pallet
                         + ", remaining destinations: " + order.getRemainingDestinations());
         }
      }
   }

   /**
    * After de underlaying is finished send a TT0811 or TT0810 with Ack 8009,
    * depending on the acknowledge type.
    *
    * @param pallet Pallet again without Underlay
    */
   public void handleDeDoublingFinished(Pallet pallet)
   {
      TT0810 tt0810 = pallet.getTT0810();

      // Nothing is sent without an order, while destinations remain, or while waiting is set.
      if (tt0810 == null || tt0810.hasCurrentDestination() || waiting) return;

      core.logInfo(this, "handle dedoubling finished for pallet " + pallet);

      // acknowledeType 0 answers with a TT0811. Any other value answers with a TT0810 that also
      // carries the TU data and detection results.
      if (acknowledeType == 0)
      {
         TT0811 tt0811 = new TT0811();
         TT0811Part part0 = tt0811.getPart(0);

         part0.setRequestId(tt0810.getRequestID());
         part0.setTransportNumber(tt0810.getTransportNumber());
         part0.setTransportRepetitionId(tt0810.getTransportRepetitionId());
         // Current unit and position report the underlay address, not the conveyor's own.
         part0.setCurrentUnit(underlayUnit);
         part0.setCurrentPosition(underlayPosition);
         // copyOf fixes both arrays at five entries. Shorter arrays are padded with zeros and
         // longer ones are cut.
         part0.setDestinationUnit(Arrays.copyOf(tt0810.getDestinationUnit(), 5));
         part0.setDestinationPosition(Arrays.copyOf(tt0810.getDestinationPosition(), 5));
         part0.setOrder(tt0810.getOrder());
         part0.setAcknowledge(8009);

         core.logDebug(this, String.format("ToNr: %d, PalletId: %s, ID: %d/%d --> <%d>",
                                           part0.getTransportNumber(), pallet.getId(), part0.getCurrentUnit(), part0.getCurrentPosition(),
                                           Integer.valueOf(8009)));

         sendTelegram(tt0811);
      }
      else
      {
         TT0810 t810 = new TT0810();

         t810.setRequestID(tt0810.getRequestID());
         t810.setTransportNumber(tt0810.getTransportNumber());
         t810.setTransportRepetitionId(tt0810.getTransportRepetitionId());
         t810.setCurrentUnit(underlayUnit);
         t810.setCurrentPosition(underlayPosition);
         t810.setDestinationUnit(Arrays.copyOf(tt0810.getDestinationUnit(), 5));
         t810.setDestinationPosition(Arrays.copyOf(tt0810.getDestinationPosition(), 5));
         t810.setOrder(tt0810.getOrder());
         t810.setAcknowledge(8009);
         core.logDebug(this, String.format("ToNr: %d, PalletId: %s, ID: %d/%d --> <%d>",
                                           t810.getTransportNumber(), pallet.getId(), t810.getCurrentUnit(), t810.getCurrentPosition(),
                                           Integer.valueOf(8009)));
         t810.setTuID(tt0810.getTuID());
         t810.setTuType(tt0810.getTuType());
         t810.setTuWidth(tt0810.getTuWidth());
         t810.setTuLength(tt0810.getTuLength());
         t810.setTuHeight(tt0810.getTuHeight());
         t810.setTuWeight(tt0810.getTuWeight());
         fillDetectionResults(t810, pallet);
         sendTelegram(t810);
      }
   }

   /**
    * @return True, wenn der ubergebene Entity bereit fur einen Input Item ist.
    */
   @Override
   public boolean readyForInput(Entity input, Item item)
   {
      // Both inputs are closed while lifting or dropping.
      if (lifting || dropping) return false;

      // With exactly two inputs, the first is the normal feed. The second takes a pallet only
      // after a lift has finished. Any other layout uses the base rules.
      if (getInputs().size() == 2 && input.equals(getInputs().get(0)))
      {
         // reset the last input time of the item
         item.setLastInputTime(0);
         return super.readyForInput(input, item);
      }
      else if (getInputs().size() == 2 && input.equals(getInputs().get(1)))
      {
         return inputReady;
      }
      else
      {
         return super.readyForInput(input, item);
      }
   }

   /**
    * @return True, falls dieses Item geladen werden kann. Es prueft ob die
    *         Deunterlegeeinrichtung verfuegbar ist.
    */
   @Override
   public boolean readyForOutput(Entity output, Item item)
   {
      if (lifting || dropping) return false;
      return super.readyForOutput(output, item);
   }

   /**
    * Returns the background color.
    *
    * @return Color
    */
   @Override
   public Color getBackgroundColor()
   {
      if (isError())
      {
         return core.entityErrorColor;
      }
      else if (lifting || dropping)
      {
         return core.entityBusyColor;
      }
      else
      {
         return super.getBackgroundColor();
      }
   }

   @Override
   public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy)
   {
      // Zuerst Pallet zeichnen
      super.onItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);

      // buffer zeichnen
      if (buffer != null && buffer.visible(minx, miny, maxx, maxy))
      {
         // The buffer is drawn after the items, so it appears above the empty pallet.
         buffer.onDraw(g, viewport, randomColors);
      }
   }

   /**
    * @return the liftTime
    */
   public int getLiftTime()
   {
      return liftTime;
   }

   /**
    * @param liftTime the liftTime to set
    */
   public void setLiftTime(int liftTime)
   {
      this.liftTime = liftTime;
   }

   /**
    * Returns the underlayedUnit.
    */
   public int getUnderlayedUnit()
   {
      return underlayUnit;
   }

   /**
    * Set the underlayedUnit.
    *
    * @param uUnit The underlayedUnit to set
    */
   public void setUnderlayedUnit(int uUnit)
   {
      underlayUnit = uUnit;
   }

   /**
    * Returns the underlayedPos.
    */
   public int getUnderlayedPos()
   {
      return underlayPosition;
   }

   /**
    * Set the underlayedPos.
    *
    * @param uPos The underlayedPos to set
    */
   public void setUnderlayedPos(int uPos)
   {
      underlayPosition = uPos;
   }

   /**
    * @return the dropTime
    */
   public int getDropTime()
   {
      return dropTime;
   }

   /**
    * @param dropTime the dropTime to set
    */
   public void setDropTime(int dropTime)
   {
      this.dropTime = dropTime;
   }

   /**
    * @return the buffer
    */
   public Pallet getBuffer()
   {
      return buffer;
   }

   /**
    * @param buffer the buffer to set
    */
   public void setBuffer(Pallet buffer)
   {
      this.buffer = buffer;
   }

   /**
    * @return the lifting
    */
   public boolean isLifting()
   {
      return lifting;
   }

   /**
    * @param lifting the lifting to set
    */
   public void setLifting(boolean lifting)
   {
      this.lifting = lifting;
   }

   /**
    * @return the dropping
    */
   public boolean isDropping()
   {
      return dropping;
   }

   /**
    * @param dropping the dropping to set
    */
   public void setDropping(boolean dropping)
   {
      this.dropping = dropping;
   }

}

/*
 * Simulates a carousel storage bin whose trays circulate around a closed loop of waypoints, with
 * waypoint 0 as the head where a tray is served. initTrays builds the loop from the bin size, tray
 * size and orientation and places one tray on each waypoint; attribute and property changes,
 * rotations, clones and resets rebuild it. A caller starts a move with startRotation, which picks
 * the target tray and direction and returns an estimated time; while rotating, onNotify calls
 * continueRotation step by step, accelerating and braking, until the target reaches the head. It
 * then schedules an SCS2PositioningFinishedEvent positioningTime later, and onPositioningFinished
 * makes the target the current tray and triggers linked entities. Stored items are tied to a tray
 * by their integer tag x and tagged hidden, so they move with it but are not drawn.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.SCS2RuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.SCS2PositioningFinishedEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Trays are keyed 1..trayCountx, and startRotation picks the direction from the difference of tray
 * numbers, so the tray numbering and the waypoint layout built in initTrays must stay consistent
 * with each other.
 */
public class BinSCS2 extends Entity
{
   private static final long serialVersionUID = 1L;

   //-------------------------------------------------------------------------
   // constructor
   public BinSCS2()
   {
      // Defaults give a 2 by 18 footprint carrying 80 trays of 0.6 by 0.4, facing north; speed and
      // acceleration are per second and per second squared, since continueRotation scales them by
      // the reaction delay times 0.001.
      this.sizex = 2.0;
      this.sizey = 18.0;
      this.sizez = 1.0;
      this.scsNumber = 0;
      this.aisleNumber = 0;
      this.carouselSpeed = 0.6;
      this.carouselAcceleration = 0.3;
      this.positioningTime = 500;
      this.trayCountx = 80;
      this.trayCounty = 10;
      this.traySizex = 0.6;
      this.traySizey = 0.4;
      this.traySizez = 0.4;
      this.orientation = "north";
      this.invert = false;
      // Waypoints and trays are transient and derived from the attributes, so a new bin needs them
      // built before it is drawn or rotated.
      initTrays();
   }
   
   //-------------------------------------------------------------------------
   // Attributes

   protected int scsNumber;
   protected int aisleNumber;
   protected double carouselSpeed;
   protected double carouselAcceleration;
   /**
    * Delay added to core.now() when a tray reaches the head; it is on the same scale as the
    * reaction delay, which the code treats as milliseconds.
    */
   protected int positioningTime;
   /**
    * Number of trays and of waypoints on the loop; initTrays bumps an odd value to the next even
    * one.
    */
   protected int trayCountx;
   protected int trayCounty;
   protected double traySizex;
   protected double traySizey;
   protected double traySizez;
   /**
    * One of north, south, east or west; it selects the end of the footprint where the head lies
    * and the side the loop runs down first.
    */
   protected String orientation;
   /**
    * Reverses both the order in which trays are laid out on the loop and the direction chosen in
    * startRotation, so the two stay matched.
    */
   protected boolean invert;
   /**
    * When false, an arriving item is deleted at once in onInput; the property key for this field
    * is spelled stateful.
    */
   protected boolean statefull;
   
   /**
    * Trays keyed by tray number 1..trayCountx; tray 1 starts at the head.
    */
   @RuntimeState(keyAs=Integer.class)
   protected transient Map<Integer,BinSCS2Tray> trays;
   
   /**
    * Absolute loop coordinates: index 0 is the head, indices run down one side, reach the far turn
    * at trayCountx / 2 and come back up the other side.
    */
   protected transient double[] xWaypoints;
   protected transient double[] yWaypoints;
   
   @RuntimeState
   protected transient boolean rotating;
   
   @RuntimeState
   protected transient boolean positioning;
   
   /**
    * Carousel speed, changed by one acceleration step per continueRotation call.
    */
   @RuntimeState
   protected transient double currentSpeed;
   
   @RuntimeState
   protected transient boolean accelerating;
   
   @RuntimeState
   protected transient boolean decelerating;
   
   /**
    * True moves every tray to the next higher waypoint index, wrapping from the last index to 0.
    */
   @RuntimeState
   protected transient boolean forward;
   
   /**
    * Tray last brought to the head; tray 1 after initTrays.
    */
   @RuntimeState
   protected transient BinSCS2Tray currentTray;
   
   /**
    * Target of the running rotation or positioning; null while idle or after startRotation was
    * given an unknown tray number.
    */
   @RuntimeState
   protected transient BinSCS2Tray nextTray;
   
   @Override
   public void onAttributesChanged()
   {
      super.onAttributesChanged();
  	   // Publishes each field into the SCS property group so the editor shows the current values.
  	   setIntegerProperty("scsNumber", scsNumber, 0, "SCS");
  	   setIntegerProperty("aisleNumber", aisleNumber, 0, "SCS");
      setDoubleProperty("carouselSpeed", carouselSpeed, 0.0D, "SCS");
      setDoubleProperty("carouselAcceleration", carouselAcceleration, 0.0D, "SCS");
      setIntegerProperty("positioningTime", positioningTime, 0, "SCS");
  	   setIntegerProperty("trayCountx", trayCountx, 6, "SCS");
  	   setIntegerProperty("trayCounty", trayCounty, 1, "SCS");
      setDoubleProperty("traySizex", traySizex, 0.001, "SCS");
      setDoubleProperty("traySizey", traySizey, 0.001, "SCS");
      setDoubleProperty("traySizez", traySizez, 0.001, "SCS");
      setStringProperty("orientation", orientation, new String[]{"north","south","east","west"}, "SCS");
  	   setBooleanProperty("invert", invert, "SCS");
  	   // The field statefull is published under the key stateful; onPropertiesChanged reads the
  	   // same key back.
  	   setBooleanProperty("stateful", statefull, "SCS");
      // Rebuilding here puts every tray back on its start waypoint and resets currentTray to tray
      // 1.
      initTrays();
   }
   
   @Override
   public void onPropertiesChanged()
   {
      super.onPropertiesChanged();
      // Reads every property back into its field, the reverse of onAttributesChanged, before the
      // loop is rebuilt from them.
      scsNumber = getIntegerProperty("scsNumber");
      aisleNumber = getIntegerProperty("aisleNumber");
      carouselSpeed = getDoubleProperty("carouselSpeed");
      carouselAcceleration = getDoubleProperty("carouselAcceleration");
      positioningTime = getIntegerProperty("positioningTime");
      trayCountx = getIntegerProperty("trayCountx");
      trayCounty = getIntegerProperty("trayCounty");
      traySizex = getDoubleProperty("traySizex");
      traySizey = getDoubleProperty("traySizey");
      traySizez = getDoubleProperty("traySizez");
      orientation = getStringProperty("orientation");
      invert = getBooleanProperty("invert");
      statefull = getBooleanProperty("stateful");
      initTrays();
   }
   
   @Override
   public Object clone()
   {
      try
      {
         BinSCS2 entity = (BinSCS2)super.clone();
         // Rebuilding gives the copy new waypoint arrays and a new trays map, so moving one bin's
         // trays never moves the other's.
         entity.initTrays();
         return entity;
      }
      catch(Exception e)
      {
         core.logError(this,"unable to clone entity: " +e.toString(),e);
         // On failure the error is logged and null is returned instead of a copy.
         return null;
      }
   }
   
   @Override
   public String getCategory()
   {
      return "Bin";
   }
   
   @Override
   public void onRestoreState(RuntimeStateMap<Entity> state)
   {
      super.onRestoreState(state);
      // Restored tray references are looked up again by tray number so currentTray and nextTray
      // are the very entries held in trays, which the rotation code updates.
      if (currentTray != null)
         this.currentTray = getTray(currentTray.getTrayx());
      if (nextTray != null)
         this.nextTray = getTray(nextTray.getTrayx());
   }
   
   @Override
   public void onFlipHorizontal()
   {
      // Only north and south swap here; east and west bins keep their orientation and nothing is
      // rebuilt.
      if (orientation.equals("north"))
      {
         orientation = "south";
         onAttributesChanged();
      }
      else if (orientation.equals("south"))
      {
         orientation = "north";
         onAttributesChanged();
      }
   }
   
   @Override
   public void onFlipVertical()
   {
      // Only east and west swap here; north and south bins keep their orientation and nothing is
      // rebuilt.
      if (orientation.equals("east"))
      {
         orientation = "west";
         onAttributesChanged();
      }
      else if (orientation.equals("west"))
      {
         orientation = "east";
         onAttributesChanged();
      }
   }
   
   @Override
   public void onRotateLeft()
   {
      // Footprint and tray sizes swap axes so the shape turns 90 degrees, and the orientation
      // turns left: north to west, west to south, south to east, east to north.
      double oldSizex = sizex;
      double oldSizey = sizey;
      double oldTraySizex = traySizex;
      double oldTraySizey = traySizey;
      this.sizex = oldSizey;
      this.sizey = oldSizex;
      this.traySizex = oldTraySizey;
      this.traySizey = oldTraySizex;
      if (orientation.equals("north"))
         orientation = "west";
      else if (orientation.equals("east"))
         orientation = "north";
      else if (orientation.equals("south"))
         orientation = "east";
      else if (orientation.equals("west"))
         orientation = "south";
      // Republishes the properties and rebuilds the loop for the new shape.
      onAttributesChanged();
   }
   
   @Override
   public void onRotateRight()
   {
      // Same axis swap as onRotateLeft, but the orientation turns right: north to east, east to
      // south, south to west, west to north.
      double oldSizex = sizex;
      double oldSizey = sizey;
      double oldTraySizex = traySizex;
      double oldTraySizey = traySizey;
      this.sizex = oldSizey;
      this.sizey = oldSizex;
      this.traySizex = oldTraySizey;
      this.traySizey = oldTraySizex;
      if (orientation.equals("north"))
         orientation = "east";
      else if (orientation.equals("east"))
         orientation = "south";
      else if (orientation.equals("south"))
         orientation = "west";
      else if (orientation.equals("west"))
         orientation = "north";
      onAttributesChanged();
   }
   
   @Override
   public void onReset()
   {
      super.onReset();
      // Clears all motion state so an interrupted rotation cannot resume; initTrays then returns
      // each tray to its start waypoint with tray 1 at the head.
      this.currentSpeed = 0.0D;
      this.rotating = false;
      this.positioning = false;
      this.decelerating = false;
      this.accelerating = false;
      this.forward = false;
      this.currentTray = null;
      this.nextTray = null;
      initTrays();
   }
   
   /**
    * Builds the waypoint loop and one tray per waypoint. Example with the north defaults: 80
    * waypoints, sidecount 39, head at (posx, posy + 8.8), side step ldy = -17.6 / 39 ≈ -0.451, and
    * the two sides lie at x = posx - 0.7 and posx + 0.7.
    */
   public void initTrays()
   {
      // even number needed for 2 sides + 2 turns
      if (trayCountx % 2 != 0)
         trayCountx++;
      
      xWaypoints = new double[trayCountx];
      yWaypoints = new double[trayCountx];
      // Waypoints per straight side; the two turns take one waypoint each, so 80 gives 39.
      double sidecount = (trayCountx - 2) / 2.0;
      double px = 0.0;
      double py = 0.0;
      double wdx = 0.0;
      double wdy = 0.0;
      double ldx = 0.0;
      double ldy = 0.0;
      // px,py is the head, wdx/wdy is the offset from the centre line to one side, and ldx/ldy is
      // one step along a side, spanning the length minus one tray over sidecount steps.
      if (orientation.equals("north"))
      {
         px = posx;
         py = posy + sizey / 2.0 - traySizey / 2.0;
         wdx = -sizex / 2.0 + traySizex / 2.0;
         ldy = (-sizey + traySizey) / sidecount;
      }
      if (orientation.equals("south"))
      {
         px = posx;
         py = posy - sizey / 2.0 + traySizey / 2.0;
         wdx = sizex / 2.0 - traySizex / 2.0;
         ldy = (sizey - traySizey) / sidecount;
      }
      if (orientation.equals("east"))
      {
         px = posx - sizex / 2.0 + traySizex / 2.0;
         py = posy;
         wdy = -sizey / 2.0 + traySizey / 2.0;
         ldx = (sizex - traySizex) / sidecount;
      }
      if (orientation.equals("west"))
      {
         px = posx + sizex / 2.0 - traySizex / 2.0;
         py = posy;
         wdy = sizey / 2.0 - traySizey / 2.0;
         ldx = (-sizex + traySizex) / sidecount;
      }
      
      // first turn and first side waypoints
      int index = 0;
      xWaypoints[index] = px;
      yWaypoints[index] = py;
      
      // The first side waypoint is the side offset across and half a step along from the head.
      px += wdx + ldx / 2.0;
      py += wdy + ldy / 2.0;
      index++;
      
      for (int i = 0; i < sidecount; i++)
      {
         xWaypoints[index] = px;
         yWaypoints[index] = py;
         
         // The last side point does not advance, so the far turn is measured from it.
         if (i < sidecount - 1.0)
         {
            px += ldx;
            py += ldy;
         }
         index++;
      }
      
      // second turn and second side waypoints
      px -= wdx - ldx / 2.0;
      // Together with the line above this returns to the centre line and goes half a step further,
      // placing the far turn at index trayCountx / 2 as the mirror of the head (north defaults:
      // posy - 8.8).
      py -= wdy - ldy / 2.0;
      xWaypoints[index] = px;
      yWaypoints[index] = py;
      
      // Then across to the opposite side and half a step back, level with the last point of the
      // first side, so the second side walks back toward the head.
      px -= wdx + ldx / 2.0;
      py -= wdy + ldy / 2.0;
      index++;
      
      for (int i = 0; i < sidecount; i++)
      {
         xWaypoints[index] = px;
         yWaypoints[index] = py;
         
         if (i < sidecount - 1.0)
         {
            px -= ldx;
            py -= ldy;
         }
         index++;
      }
      
      // build trays
      this.trays = new HashMap<Integer,BinSCS2Tray>(xWaypoints.length);
      // Trays are spread one per waypoint, stepping backward round the loop unless invert is set:
      // with 80 trays and invert false, tray 1 sits at waypoint 0, tray 2 at 79 and tray 3 at 78,
      // so a forward move brings tray 2 to the head next.
      int waypoint = 0;
      for (int i = 0; i < xWaypoints.length; i++)
      {
         BinSCS2Tray tray = new BinSCS2Tray();
         tray.setTrayx(i + 1);
         tray.setMoveStartx(xWaypoints[waypoint]);
         tray.setMoveStarty(yWaypoints[waypoint]);
         // Equal from and to means the tray is at rest on that waypoint.
         tray.setFrom(waypoint);
         tray.setTo(waypoint);
         trays.put(i + 1, tray);
         waypoint = nextWaypoint(waypoint, invert);
      }
      currentTray = trays.get(1);
   }
   
   @Override
   public void onStarted()
   {
      super.onStarted();
      // Registers this bin with core as a notifier; onNotify is the hook that advances a running
      // rotation.
      core.addNotifier(this);
   }
   
   @Override
   public void onInput(Entity input, Item item)
   {
      super.onInput(input, item);
      // Stored items are hidden, so onItemsDraw and selectItem skip them.
      item.setBooleanTag("hide", true);
      // Without statefull the bin keeps no stock and the item is deleted on arrival.
      if (!isStatefull())
         delItem(input, item);
   }
   
   @Override
   public void onOutput(Entity output, Item item)
   {
      super.onOutput(output, item);
      // Dropping the tray tag, the level tag and the hide flag releases the item from tray
      // tracking and makes it drawable again.
      item.delTag("x");
      item.delTag("y");
      item.delTag("hide");
   }
   
   @Override
   public void onNotify()
   {
      // Nothing happens unless rotating, so calls while idle or positioning are ignored.
      if (rotating)
      {
         // When the target's move start matches its to waypoint within 0.01, every tray has
         // finished the leg together: each comes to rest there and takes the next waypoint in the
         // current direction as its new target.
         if (isAt(nextTray, nextTray.getTo()))
         {
            for (BinSCS2Tray tray: trays.values())
            {
               tray.setMoving(false);
               tray.setMoveStartx(xWaypoints[tray.getTo()]);
               tray.setMoveStarty(yWaypoints[tray.getTo()]);
               tray.setFrom(tray.getTo());
               tray.setTo(nextWaypoint(tray.getTo(), forward));
            }
            
            // update items
            for (Item item: items)
            {
               // Items snap to their tray's waypoint, relative to the bin origin; an item whose x
               // tag matches no tray stays where it is.
               BinSCS2Tray tray = getTray(item);
               if (tray != null)
               {
                  item.setMoving(false);
                  item.setPosx(tray.getMoveStartx() - posx);
                  item.setPosy(tray.getMoveStarty() - posy);
                  item.setPosz(tray.getMoveStartz() - posz);
               }
            }
         }
         
         // The target is at the head, so rotation stops and positioning ends positioningTime
         // later; a target already at the head when startRotation ran lands here on the first
         // call.
         if (nextTray.getFrom() == 0)
         {
            core.logInfo(this,"start positioning for carrier " +nextTray.getTrayx());
            // nextTray stays set during positioning, so drawing keeps marking it until
            // onPositioningFinished clears it.
            currentTray = nextTray;
            accelerating = false;
            decelerating = false;
            rotating = false;
            currentSpeed = 0.0D;
            positioning = true;
            SCS2PositioningFinishedEvent event = new SCS2PositioningFinishedEvent();
            event.setTime(core.now() + positioningTime);
            event.setScs(this);
            core.addEvent(event);
         }
         else
         {
            // Still travelling: one more speed and movement step.
            continueRotation();
         }
      }
   }
   
   /**
    * Ends the positioning phase begun in onNotify: nextTray becomes currentTray and is cleared,
    * then the entity itself, its inputs, outputs and observers are triggered so they can react to
    * the tray now at the head.
    */
   public void onPositioningFinished()
   {
      positioning = false;
      currentTray = nextTray;
      nextTray = null;
      triggerEntity();
      triggerInputs();
      triggerOutputs();
      triggerObservers();
   }
   
   /**
    * Sets up a rotation that brings tray trayx to the head and returns the estimated travel time
    * in milliseconds from MathUtils.motionTime over distance(nextTray); an unknown tray number
    * returns 0 without rotating and leaves nextTray null.
    */
   public long startRotation(int trayx)
   {
      nextTray = getTray(trayx);
      if (nextTray == null)
      {
         core.logError(this,"unable to rotate to tray x=" +trayx +", tray does not exist");
         return 0;
      }
      core.logInfo(this,"start rotation for tray x=" +trayx);
      
      // rotate direction
      int diff = nextTray.getTrayx() - currentTray.getTrayx();
      // trayCountx / -2 is integer division. Example with 80 trays and current tray 1: target 10
      // gives diff 9, forward; target 70 gives diff 69, backward; current 70 and target 1 gives
      // -69 < -40, forward; a diff of exactly 40, or 0, goes backward.
      forward = (diff < trayCountx / -2) || (diff > 0 && diff < trayCountx / 2);
      // inverted carousel reverses direction
      if (invert)
         forward = !forward;
      
      // setup rotation
      rotating = true;
      accelerating = true;
      decelerating = false;
      currentSpeed = 0.0D;
      // Each tray starts at rest, aimed at its next waypoint in the chosen direction, with the
      // move stop equal to the start because continueRotation starts each step from the stop.
      for (BinSCS2Tray tray: trays.values())
      {
         tray.setMoving(false);
         tray.setTo(nextWaypoint(tray.getFrom(), forward));
         tray.setMoveStopx(tray.getMoveStartx());
         tray.setMoveStopy(tray.getMoveStarty());
         tray.setMoveStopz(tray.getMoveStartz());
      }
      
      // update items
      for (Item item: items)
      {
         BinSCS2Tray tray = getTray(item);
         if (tray != null)
         {
            item.setMoving(false);
            item.setPosx(tray.getMoveStartx() - posx);
            item.setPosy(tray.getMoveStarty() - posy);
            item.setPosz(tray.getMoveStartz() - posz);
         }
      }
      
      // time to rotate to next tray
      double totalDistance = distance(nextTray);
      double totalTime = MathUtils.motionTime(totalDistance,
         carouselSpeed, carouselAcceleration, carouselAcceleration);
      return (long)(totalTime * 1000.0D);
   }
   
   /**
    * One reaction-delay step: adjusts currentSpeed, then moves every tray part of the way toward
    * its to waypoint between now and now plus the reaction delay. Example with acceleration 0.3
    * and a 100 ms delay: speed changes by 0.03 per step, so reaching 0.6 from rest takes 20 steps.
    */
   public void continueRotation()
   {
      accelerating = false;
      decelerating = false;
      // Brakes once the way left to the head is inside the stopping distance, otherwise
      // accelerates; speed is clamped at 0 below and carouselSpeed above.
      if (mustBrake(nextTray))
      {
         if (currentSpeed > 0.0)
         {
            currentSpeed = Math.max(currentSpeed - carouselAcceleration * (double)core.getReactionDelay() * 0.001D, 0.0D);
            decelerating = true;
         }
      }
      else if (currentSpeed < carouselSpeed)
      {
         currentSpeed = Math.min(currentSpeed + carouselAcceleration * (double)core.getReactionDelay() * 0.001D, carouselSpeed);
         accelerating = true;
      }
      
      // move trays one step
      double distanceToNext = MathUtils.distance(
         nextTray.getMoveStopx(), nextTray.getMoveStopy(),
         xWaypoints[nextTray.getTo()], yWaypoints[nextTray.getTo()]);
      // distanceToNext is the target tray's remaining way on this leg, and every tray uses it: a
      // shorter step moves each tray the same fraction of its own leg, a longer one snaps each
      // onto its waypoint. Example: 0.1 left at speed 0.6 with 100 ms gives a 0.06 step and ratio
      // 0.6.
      for (BinSCS2Tray tray: trays.values())
      {
         double maxDistance = currentSpeed * (double)core.getReactionDelay() * 0.001D;
         
         double startx = tray.getMoveStopx();
         double starty = tray.getMoveStopy();
         double startz = tray.getMoveStopz();
         double stopx = xWaypoints[tray.getTo()];
         double stopy = yWaypoints[tray.getTo()];
         double stopz = startz;
         
         if (maxDistance < distanceToNext) // move only a little bit
         {
            double ratio = maxDistance / distanceToNext;
            tray.setMoving(true);
            tray.setMoveStartx(startx);
            tray.setMoveStarty(starty);
            tray.setMoveStartz(startz);
            tray.setMoveStopx(startx - ratio * (startx - stopx));
            tray.setMoveStopy(starty - ratio * (starty - stopy));
            tray.setMoveStopz(startz - ratio * (startz - stopz));
            tray.setMoveStartTime(core.now());
            tray.setMoveStopTime(core.now() + core.getReactionDelay());
         }
         else
         {
            tray.setMoving(true);
            tray.setMoveStartx(startx);
            tray.setMoveStarty(starty);
            tray.setMoveStartz(startz);
            tray.setMoveStopx(stopx);
            tray.setMoveStopy(stopy);
            tray.setMoveStopz(stopz);
            tray.setMoveStartTime(core.now());
            tray.setMoveStopTime(core.now() + core.getReactionDelay());
         }
      }
      
      // update items
      for (Item item: items)
      {
         // Items copy their tray's move and timing, shifted into bin-relative coordinates.
         BinSCS2Tray tray = getTray(item);
         if (tray != null)
         {
            item.setMoving(true);
            item.setMoveStartx(tray.getMoveStartx() - posx);
            item.setMoveStarty(tray.getMoveStarty() - posy);
            item.setMoveStartz(tray.getMoveStartz() - posz);
            item.setMoveStopx(tray.getMoveStopx() - posx);
            item.setMoveStopy(tray.getMoveStopy() - posy);
            item.setMoveStopz(tray.getMoveStopz() - posz);
            item.setMoveStartTime(tray.getMoveStartTime());
            item.setMoveStopTime(tray.getMoveStopTime());
         }
      }
   }
   
   public BinSCS2Tray getTray(Item item)
   {
      // Finds the tray named by the item's x tag; null when no tray has that number.
      return trays.get(item.getIntegerTag("x"));
   }
   
   public BinSCS2Tray getTray(int trayx)
   {
      return trays.get(trayx);
   }
   
   /**
    * Braking must start when the stopping distance v² / (2a), from t = v / a and d = a t² / 2,
    * exceeds the distance left. Example: v = 0.6 and a = 0.3 give t = 2 s and d = 0.6, so braking
    * starts once less than 0.6 remains.
    */
   public boolean mustBrake(BinSCS2Tray tray)
   {
      double decelerationTime = currentSpeed / carouselAcceleration;
      double decelerationDistance = 0.5D * carouselAcceleration * decelerationTime * decelerationTime;
      double distance = distance(tray);
      if (distance < decelerationDistance)
         return true;
      return false;
   }
   
   /**
    * Path length for the tray to reach the head in the current direction: from its interpolated
    * position now to its next waypoint, then waypoint by waypoint up to index 0. Example with 80
    * waypoints, forward, from = 78: legs to 79, then to 0.
    */
   public double distance(BinSCS2Tray tray)
   {
      // tray already at the head waypoint, shortcut
      if (tray.getFrom() == 0)
         return 0.0;
      double result = 0.0;
      double tempx = tray.getInterpolatedPosx(core.now());
      double tempy = tray.getInterpolatedPosy(core.now());
      int next;
      // The loop ends right after adding the leg that ends at waypoint 0.
      for (int current = tray.getFrom(); current != 0; current = next)
      {
         next = nextWaypoint(current, forward);
         result += MathUtils.distance(tempx, tempy, xWaypoints[next], yWaypoints[next]);
         tempx = xWaypoints[next];
         tempy = yWaypoints[next];
      }
      return result;
   }
   
   /**
    * Compares the tray's move start, not its interpolated position, with the waypoint, within 0.01
    * on x and y; continueRotation copies each stop into the next start, so this holds once a step
    * has begun at that waypoint.
    */
   public boolean isAt(BinSCS2Tray tray, int waypoint)
   {
      // compare with tolerance, exact values are never guaranteed
      double tolerance = 0.01D;
      if (Math.abs(tray.getMoveStartx() - xWaypoints[waypoint]) < tolerance &&
         Math.abs(tray.getMoveStarty() - yWaypoints[waypoint]) < tolerance)
         return true;
      return false;
   }
   
   /**
    * Milliseconds to cover distance from currentSpeed under constant acceleration, solving a t² /
    * 2 + v t = d as t² + 2p t + q = 0 with p = v / a and q = -2d / a. Example: v = 0, a = 0.3, d =
    * 0.6 give p = 0, q = -4 and root 2, so 2000 ms; the non-negative root is preferred.
    */
   public double rotateTime(double distance)
   {
      double p = currentSpeed / carouselAcceleration;
      double q = -2.0D * distance / carouselAcceleration;
      double root = Math.sqrt(p * p - q);
      double t1 = -p + root;
      double t2 = -p - root;
      if (t1 >= 0.0)
         return t1 * 1000.0;
      return t2 * 1000.0;
   }
   
   /**
    * Steps one index round the ring, wrapping from the last index to 0 when going forward and from
    * 0 to the last index when going backward.
    */
   public int nextWaypoint(int waypoint, boolean _forward)
   {
      if (_forward)
      {
         if (waypoint == xWaypoints.length - 1)
            return 0;
         return waypoint + 1;
      }
      if (waypoint == 0)
         return xWaypoints.length - 1;
      return waypoint - 1;
   }
   
   @Override
   public boolean isUtilized()
   {
      // The bin counts as busy while the carousel moves or positions, even with no items.
      return super.isUtilized() || isRotating() || isPositioning();
   }
   
   //-------------------------------------------------------------------------
   // Items
   
   public Item getItemAt(int _x, int _y)
   {
      // Returns the first item whose tray tag x and level tag y both match, or null.
      for(Item item: items)
      {
         if (item.getIntegerTag("x") == _x &&
             item.getIntegerTag("y") == _y)
            return item;
      }
      return null;
   }
   
   @Override
   public double getInputOffsetx(Entity input, Item item)
   {
      // Places an arriving item at its tray's current position relative to the bin, or at 0 when
      // the tray number is unknown.
      int _x = item.getIntegerTag("x");
      BinSCS2Tray tray = getTray(_x);
      if (tray != null)
         return tray.getInterpolatedPosx(core.now()) - posx;
      return 0.0;
   }
   
   @Override
   public double getInputOffsety(Entity input, Item item)
   {
      int _x = item.getIntegerTag("x");
      BinSCS2Tray tray = getTray(_x);
      if (tray != null)
         return tray.getInterpolatedPosy(core.now())  - posy;
      return 0.0;
   }
   
   @Override
   public double getInputOffsetz(Entity input, Item item)
   {
      // Height comes from the level tag: level 3 with tray height 0.4 gives 1.2, plus posz.
      int _y = item.getIntegerTag("y");
      return _y * traySizez + posz;
   }
   
   //-------------------------------------------------------------------------
   // Graphics
   
   protected static final int[] xtrayi = new int[4];
   /**
    * Corner buffers shared by every BinSCS2 and refilled before each polygon is drawn.
    */
   protected static final int[] ytrayi = new int[4];
   
   @Override
   public void onDraw(Graphics g, Viewport viewport)
   {
      // draw waypoints
      for (int i = 0; i < xWaypoints.length; i++)
      {
         // Wrapping with % trayCountx joins the last waypoint back to the head, closing the loop.
         int j = (i+1) % trayCountx;
         int x1 = viewport.transformXToViewport(xWaypoints[i]);
         int y1 = viewport.transformYToViewport(yWaypoints[i]);
         int x2 = viewport.transformXToViewport(xWaypoints[j]);
         int y2 = viewport.transformYToViewport(yWaypoints[j]);
         g.setColor(core.linkColor);
         g.drawLine(x1,y1,x2,y2);
      }
      
      // draw points
      for (int i = 0; i < xWaypoints.length; i++)
      {
         int x = viewport.transformXToViewport(xWaypoints[i]);
         int y = viewport.transformYToViewport(yWaypoints[i]);
         g.setColor(core.linkColor);
         // A 5 by 5 square centred on the waypoint.
         g.fillRect(x - 2, y - 2, 5, 5);
      }
      
      // draw head
      onHeadDraw(g,viewport);
      
      // draw trays
      onTraysDraw(g,viewport,1);
   }
   
   /**
    * Marks the head waypoint with a filled box 2 pixels larger on each side than a tray; onDraw
    * draws it before the trays so they appear on top.
    */
   public void onHeadDraw(Graphics g, Viewport viewport)
   {
      int px = viewport.transformXToViewport(xWaypoints[0]);
      int py = viewport.transformYToViewport(yWaypoints[0]);
      int sx = (int)(traySizex * viewport.getScale()) / 2;
      int sy = (int)(traySizey * viewport.getScale()) / 2;
      
      xtrayi[0] = px - sx - 2;
      ytrayi[0] = py - sy - 2;
      xtrayi[1] = px + sx + 2;
      ytrayi[1] = py - sy - 2;
      xtrayi[2] = px + sx + 2;
      ytrayi[2] = py + sy + 2;
      xtrayi[3] = px - sx - 2;
      ytrayi[3] = py + sy + 2;
      g.setColor(core.linkColor);
      g.fillPolygon(xtrayi,ytrayi,xtrayi.length);
      g.drawPolygon(xtrayi,ytrayi,xtrayi.length);
   }
   
   public void onTraysDraw(Graphics g, Viewport viewport, int trayy)
   {
      for (BinSCS2Tray tray: trays.values())
      {
         // The rotation target is picked out by reference so it gets the busy marker.
         onTrayDraw(g,viewport,tray,trayy,nextTray == tray);
      }
   }
   
   /**
    * Draws one tray at its interpolated position, filled only when the entity is not transparent.
    */
   public void onTrayDraw(Graphics g, Viewport viewport, BinSCS2Tray tray, int trayy, boolean isNext)
   {
      double x = tray.getInterpolatedPosx(core.now());
      double y = tray.getInterpolatedPosy(core.now());
      int px = viewport.transformXToViewport(x);
      int py = viewport.transformYToViewport(y);
      int sx = (int)(traySizex * viewport.getScale()) / 2;
      int sy = (int)(traySizey * viewport.getScale()) / 2;
      xtrayi[0] = px - sx;
      ytrayi[0] = py - sy;
      xtrayi[1] = px + sx;
      ytrayi[1] = py - sy;
      xtrayi[2] = px + sx;
      ytrayi[2] = py + sy;
      xtrayi[3] = px - sx;
      ytrayi[3] = py + sy;
      if (!transparent)
      {
         g.setColor(getBackgroundColor());
         g.fillPolygon(xtrayi,ytrayi,xtrayi.length);
      }
      g.setColor(getForegroundColor());
      g.drawPolygon(xtrayi,ytrayi,xtrayi.length);
      
      // mark next tray
      if (isNext)
      {
         // The marker's side is a sixth of the tray's pixel width, placed 3 pixels inside the
         // bottom-right corner.
         int l = (xtrayi[1] - xtrayi[0]) / 6;
         g.setColor(core.entityBusyColor);
         g.fillRect(xtrayi[2] - l - 3, ytrayi[2] - l - 3, l, l);
         g.setColor(getForegroundColor());
         g.drawRect(xtrayi[2] - l - 3, ytrayi[2] - l - 3, l, l);
      }
      
      // draw tray id scs/aisle/tray x/tray y/tray z
      g.setColor(getForegroundColor());
      if (viewport.showDetails(core))
      {
         // trayy comes from the caller, and onDraw passes 1.
         String details = scsNumber + "/" + aisleNumber + "/" + tray.getTrayx() + "/" + trayy + "/11";
         g.drawString(details,xtrayi[0] + 4,ytrayi[0] + 14);
      }
   }
   
   @Override
   public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy)
   {
      for(Item item: items)
      {
         // Items carrying the hide flag, which onInput sets on each arriving item, are not drawn.
         if (!item.getBooleanTag("hide"))
         {
            if (item.visible(minx,miny,maxx,maxy))
               item.onDraw(g,viewport,randomColors);
         }
      }
   }
   
   @Override
   public Item selectItem(double x, double y)
   {
      // Searches from the end so the item added last, which is drawn last, wins; hidden items
      // cannot be picked.
      for (int i = items.size() - 1; i >= 0; i--)
      {
         Item item = getItems().get(i);
         if (!item.getBooleanTag("hide") && item.contains(x, y))
            return item;
      }
      return null;
   }
   
   @Override
   public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
   {
      return new SCS2RuntimeDialog(parent);
   }
   
   @Override
   public String getToolTip()
   {
      // nextTray is null while idle, so the tooltip shows null for it then.
      return super.getToolTip() + "<br>trays=" + getTrays().size() +
         "<br>currentTray=" + getCurrentTray().getTrayx() +
         "<br>nextTray=" + (getNextTray() == null ? null : getNextTray().getTrayx()) +
         "<br>rotating=" + isRotating() +
         "<br>positioning=" + isPositioning() +
         "<br>currentSpeed=" + getCurrentSpeed() +
         "<br>accelerating=" + isAccelerating() +
         "<br>decelerating=" + isDecelerating();
   }
   
   //-------------------------------------------------------------------------
   // Attributes
   
   public int getScsNumber()
   {
      return scsNumber;
   }
   
   public void setScsNumber(int scsNumber)
   {
      this.scsNumber = scsNumber;
   }
   
   public int getAisleNumber()
   {
      return aisleNumber;
   }
   
   public void setAisleNumber(int aisleNumber)
   {
      this.aisleNumber = aisleNumber;
   }
   
   public double getCarouselSpeed()
   {
      return carouselSpeed;
   }
   
   public void setCarouselSpeed(double carouselSpeed)
   {
      this.carouselSpeed = carouselSpeed;
   }
   
   public double getCarouselAcceleration()
   {
      return carouselAcceleration;
   }
   
   public void setCarouselAcceleration(double carouselAcceleration)
   {
      this.carouselAcceleration = carouselAcceleration;
   }
   
   public int getPositioningTime()
   {
      return positioningTime;
   }
   
   public void setPositioningTime(int positioningTime)
   {
      this.positioningTime = positioningTime;
   }
   
   public int getTrayCountx()
   {
      return trayCountx;
   }
   
   public void setTrayCountx(int trayCountx)
   {
      // The new count takes effect only on the next initTrays, which also bumps an odd count to
      // even.
      this.trayCountx = trayCountx;
   }
   
   public int getTrayCounty()
   {
      return trayCounty;
   }
   
   public void setTrayCounty(int trayCounty)
   {
      this.trayCounty = trayCounty;
   }
   
   public double getTraySizex()
   {
      return traySizex;
   }
   
   public void setTraySizex(double traySizex)
   {
      this.traySizex = traySizex;
   }
   
   public double getTraySizey()
   {
      return traySizey;
   }
   
   public void setTraySizey(double traySizey)
   {
      this.traySizey = traySizey;
   }
   
   public double getTraySizez()
   {
      return traySizez;
   }
   
   public void setTraySizez(double traySizez)
   {
      this.traySizez = traySizez;
   }
   
   public String getOrientation()
   {
      return orientation;
   }
   
   public void setOrientation(String orientation)
   {
      // Not checked here; initTrays lays out a loop only for north, south, east and west.
      this.orientation = orientation;
   }
   
   public boolean isInvert()
   {
      return invert;
   }
   
   public void setInvert(boolean invert)
   {
      this.invert = invert;
   }
   
   public double[] getxWaypoints()
   {
      // Returns the array itself; initTrays replaces it on every rebuild.
      return xWaypoints;
   }
   
   public void setxWaypoints(double[] xWaypoints)
   {
      this.xWaypoints = xWaypoints;
   }
   
   public double[] getyWaypoints()
   {
      return yWaypoints;
   }
   
   public void setyWaypoints(double[] yWaypoints)
   {
      this.yWaypoints = yWaypoints;
   }
   
   public Map<Integer,BinSCS2Tray> getTrays()
   {
      return trays;
   }
   
   public void setTrays(Map<Integer,BinSCS2Tray> trays)
   {
      // Replacing the map changes neither currentTray nor the waypoints, and the next initTrays
      // overwrites it.
      this.trays = trays;
   }
   
   public BinSCS2Tray getCurrentTray()
   {
      return currentTray;
   }
   
   public void setCurrentTray(BinSCS2Tray currentTray)
   {
      this.currentTray = currentTray;
   }
   
   public BinSCS2Tray getNextTray()
   {
      return nextTray;
   }
   
   public void setNextTray(BinSCS2Tray nextTray)
   {
      this.nextTray = nextTray;
   }
   
   public boolean isRotating()
   {
      return rotating;
   }
   
   public void setRotating(boolean rotating)
   {
      this.rotating = rotating;
   }
   
   public boolean isPositioning()
   {
      return positioning;
   }
   
   public void setPositioning(boolean positioning)
   {
      this.positioning = positioning;
   }
   
   public double getCurrentSpeed()
   {
      return currentSpeed;
   }
   
   public void setCurrentSpeed(double currentSpeed)
   {
      this.currentSpeed = currentSpeed;
   }
   
   public boolean isAccelerating()
   {
      return accelerating;
   }
   
   public void setAccelerating(boolean accelerating)
   {
      this.accelerating = accelerating;
   }
   
   public boolean isDecelerating()
   {
      return decelerating;
   }
   
   public void setDecelerating(boolean decelerating)
   {
      this.decelerating = decelerating;
   }
   
   public boolean isForward()
   {
      return forward;
   }
   
   public void setForward(boolean forward)
   {
      this.forward = forward;
   }

   public boolean isStatefull()
   {
      return statefull;
   }

   public void setStatefull(boolean statefull)
   {
      this.statefull = statefull;
   }

   @Override
   public boolean hasWmsProperties()
   {
      return true;
   }
   
}

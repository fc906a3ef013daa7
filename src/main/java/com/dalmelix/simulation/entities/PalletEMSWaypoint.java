package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.InputRailSwitchedEvent;
import com.dalmelix.simulation.events.OutputRailSwitchedEvent;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1611;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Waypoint in a pallet EMS layout.<br>
 * Vehicles are routed from waypoint to waypoint using the routing strategies of each waypoint. Waypoints with more
 * than one input or output act as rail switches which have to switch their rail before a vehicle may pass.
 */
public class PalletEMSWaypoint extends Entity implements IRailSwitcher
{
   private static final long    serialVersionUID             = 1L;

   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @PropertyTooltip("should an info telegram be sent when a vehicle passes this point?")
   protected boolean            infoPoint;
   /** force recomputation of global storage target if a TU deviates from its planned route if reported here */
   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @PropertyTooltip("force recomputation of global storage target if TU deviates from its planned route if reported here")
   protected boolean            mfsRecomputeStorageWhenDeviated;
   @PropertyTooltip("EMS conveyor system number")
   protected int                emsNumber;
   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @PropertyTooltip("area number<br>Area, location and place numbers define the EMS location coordinates")
   protected int                area;
   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @PropertyTooltip("location number<br>Area, location and place numbers define the EMS location coordinates")
   protected int                location;
   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @PropertyTooltip("place number<br>Area, location and place numbers define the EMS location coordinates")
   protected int                place;
   @PropertyTooltip("default output port for items when no routing strategy matches or applies")
   protected int      defaultOutputPort;
   @PropertyTooltip("maximum allowed speed factor (betwen 0 and 1) for each vehicle which passes this waypoint.<br>E" +
                        ".g. for speed restrictins in curves or at switches")
   protected double             speedFactor;
   /** time to switch the rail from one port to another in milliseconds */
   @PropertyTooltip("time to switch the rail from one port to another in milliseconds")
   protected int                switchTime;
   /** maximum number of vehicles allowed to move from an input to this waypoint in parallel:<br> 0 = no limit <br> 1 =
    * for switches (for example) */
   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @PropertyTooltip("maximum number of vehicles allowed to move from an input to this waypoint in parallel:<br>0 = no" +
                        " limit<br>1 = for switches (for example)")
   protected int                inputVehicleLimit;
   /** maximum number of vehicles allowed to move from this waypoint to an output in parallel:<br> 0 = no limit <br> 1
    * = for switches (for example) */
   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @PropertyTooltip("maximum number of vehicles allowed to move from this waypoint to an output in parallel:<br>0 = " +
                        "no limit<br>1 = for switches (for example)")
   protected int                outputVehicleLimit;
   /** list of routing strategies. The list is usually required only for switches */
   @PropertyTooltip(key = "routingStrategies", value = "list of routing strategies<br>The list is usually required " + "only for switches")
   protected List<PalletEMSRoutingStrategy> routingStratgies;
   /** optional segments. Only relevant for OPCUA vehicle status */
   @PropertyTooltip("optional list of segment definitions, usually only relevant for OPCUA vehicle status")
   protected List<PalletEMSSegment> segments;
   /** vehicles at input */
   @RuntimeState
   protected transient List<PalletEMSVehicle> inputVehicles;
   /** vehicles at output */
   @RuntimeState
   protected transient List<PalletEMSVehicle> outputVehicles;
   /** current input rail switch station */
   @RuntimeState
   protected transient int      currentInputRail;
   /** current output rail switch station */
   @RuntimeState
   protected transient int      currentOutputRail;
   /** rail switch in progress ? */
   @RuntimeState
   protected transient boolean  inputSwitching;
   /** rail switch in progress ? */
   @RuntimeState
   protected transient boolean  outputSwitching;
   /** vehicle requests for input rail */
   @RuntimeState
   protected transient Deque<PalletEMSVehicle> inputRequests;
   /** vehicle requests for output rail */
   @RuntimeState
   protected transient Deque<PalletEMSVehicle> outputRequests;

   /** EMS controller */
   protected transient PalletEMSController      emsController;

   public PalletEMSWaypoint()
   {
      sizex = 0.2;
      sizey = 0.2;
      sizez = 0.2;
      transparent = true;
      defaultOutputPort = 0;
      emsNumber = 0;
      area = 0;
      location = 0;
      place = 0;
      speedFactor = 1.0;
      switchTime = 2000;
      inputVehicleLimit = 0;
      outputVehicleLimit = 0;
      routingStratgies = new ArrayList<>();
      // A new waypoint starts with one default strategy that routes to port 0.
      routingStratgies.add(new PalletEMSRoutingStrategy(PalletEMSRoutingStrategy.getDefaultEntry(), 0));
      segments = new ArrayList<>();
   }

   @Override
   public void onAttributesChanged()
   {
      super.onAttributesChanged();
      setBooleanProperty("infoPoint", infoPoint, "EMS Waypoint");
      setBooleanProperty("mfsRecomputeStorageWhenDeviated", mfsRecomputeStorageWhenDeviated, "Material Flow Point");
      setIntegerProperty("emsNumber", emsNumber, 0, "EMS Waypoint");
      setIntegerProperty("area", area, 0, "EMS Waypoint");
      setIntegerProperty("location", location, 0, "EMS Waypoint");
      setIntegerProperty("place", place, 0, "EMS Waypoint");
      setIntegerProperty("defaultOutputPort", defaultOutputPort, 0, "EMS Waypoint");
      setDoubleProperty("speedFactor", speedFactor, 0.0, "EMS Waypoint");
      setIntegerProperty("switchTime", switchTime, 0, "EMS Waypoint");
      setIntegerProperty("inputVehicleLimit", inputVehicleLimit, 0, "EMS Waypoint");
      setIntegerProperty("outputVehicleLimit", outputVehicleLimit, 0, "EMS Waypoint");
      setListProperty("routingStrategies", routingStratgies, "EMS Waypoint", createPojoListProperty(PalletEMSRoutingStrategy.class));
      setListProperty("segments", segments, "EMS Waypoint", createPojoListProperty(PalletEMSSegment.class));
   }

   @Override
   public void onPropertiesChanged()
   {
      infoPoint = getBooleanProperty("infoPoint");
      mfsRecomputeStorageWhenDeviated = getBooleanProperty("mfsRecomputeStorageWhenDeviated");
      emsNumber = getIntegerProperty("emsNumber");
      area = getIntegerProperty("area");
      location = getIntegerProperty("location");
      place = getIntegerProperty("place");
      defaultOutputPort = getIntegerProperty("defaultOutputPort");    
      speedFactor = getDoubleProperty("speedFactor");
      switchTime = getIntegerProperty("switchTime");
      inputVehicleLimit = getIntegerProperty("inputVehicleLimit");
      outputVehicleLimit = getIntegerProperty("outputVehicleLimit");
      routingStratgies = getListProperty("routingStrategies", PalletEMSRoutingStrategy.class);
      segments = getListProperty("segments", PalletEMSSegment.class);
      super.onPropertiesChanged();
   }

   @Override
   public Object clone()
   {
      try
      {
         PalletEMSWaypoint entity = (PalletEMSWaypoint) super.clone();
         // The lists are copied, so edits to the clone's lists leave this waypoint's lists
         // unchanged. The strategy and segment objects themselves are shared.
         entity.routingStratgies = new ArrayList<>(routingStratgies);
         entity.segments = new ArrayList<>(segments);
         return entity;
      }
      catch (Exception e)
      {
         // On failure the error is logged and null is returned, so callers get no exception.
         core.logError(this, "unable to clone entity: " + e.toString(), e);
         return null;
      }
   }

   @Override
   public void onLoad()
   {
      super.onLoad();
      // A stored factor of 0 is taken as unset and becomes 1.0, so a zero speed factor does not
      // survive a load.
      if (speedFactor == 0.0)
      {
         speedFactor = 1.0;
      }
      // Data without the list gets the same single default strategy on port 0 as a new waypoint.
      if (routingStratgies == null)
      {
         routingStratgies = new ArrayList<>();
         routingStratgies.add(new PalletEMSRoutingStrategy(PalletEMSRoutingStrategy.getDefaultEntry(), 0));
      }
      if (segments == null)
      {
         segments = new ArrayList<>();
      }
   }

   @Override
   public String getCategory()
   {
      return "Pallet";
   }

   @Override
   public void onReset()
   {
      super.onReset();
      // The runtime lists and queues exist only after a reset. Adding or removing vehicles or
      // requests before that meets null fields.
      inputVehicles = new LinkedList<>();
      outputVehicles = new LinkedList<>();
      // Both rails start at port 0 after every reset, whatever their state was before.
      currentInputRail = 0;
      currentOutputRail = 0;
      inputSwitching = false;
      outputSwitching = false;
      inputRequests = new LinkedList<>();
      outputRequests = new LinkedList<>();
      // This may be null when no controller has this EMS number. onValidate reports that case.
      emsController = CoreUtils.getPalletEMSController(core, emsNumber);
   }

   public void addInputVehicle(PalletEMSVehicle vehicle)
   {
      inputVehicles.add(vehicle);
   }

   public void addOutputVehicle(PalletEMSVehicle vehicle)
   {
      outputVehicles.add(vehicle);
   }

   public void removeInputVehicle(PalletEMSVehicle vehicle)
   {
      inputVehicles.remove(vehicle);
   }

   public void removeOutputVehicle(PalletEMSVehicle vehicle)
   {
      outputVehicles.remove(vehicle);
   }

   /**
    * Get the next waypoint on the route
    * @param vehicle
    *           the vehicle
    * @return the waypoint or null if no routing strategy matches or the output is not a waypoint
    */
   public PalletEMSWaypoint nextWaypoint(PalletEMSVehicle vehicle)
   {
      TT1611 order = vehicle.getOrder();
      if (order != null)
      {
         // A loaded vehicle is routed to the order destination, an empty one to the order source.
         String target = vehicle.hasItem() ? order.getDestinationID() : order.getSourceID();
         // The first matching strategy wins, so list order is priority. If its port does not lead
         // to a waypoint, null is returned without trying later strategies.
         for (PalletEMSRoutingStrategy strategy : routingStratgies)
         {
            if (strategy.match(target))
            {
               Entity entity = getOutputEntity(strategy.getPort());
               if (entity instanceof PalletEMSWaypoint)
               {
                  return (PalletEMSWaypoint) entity;
               }
               core.logError(this, "next output port is not an ems waypoint: " + strategy.getPort() + " (" +
                                target + ")");
               return null;
            }
         }
         // With an order but no matching strategy, the default output port is not used.
         return null;
      }
      // no order, take default port
      else
      {
         Entity entity = getOutputEntity(defaultOutputPort);
         if (entity instanceof PalletEMSWaypoint)
         {
            return (PalletEMSWaypoint) entity;
         }
         return null;
      }
   }
   
   /**
    * Any vehicle in the output queue passes the first check, not only the head. It also needs free
    * output capacity, no switch in progress and the rail already set to this output. The checks
    * only read state and start nothing.
    */
   public boolean readyForVehicleOutput(PalletEMSVehicle vehicle, PalletEMSWaypoint output)
   {
      // this vehicle made an output request
      if (!outputRequests.contains(vehicle))
      {
         return false;
      }
      // it has capacity to move out an additional vehicle
      if (!hasOutputCapacity())
      {
         return false;
      }
      // no rail switching is in progress
      if (isOutputSwitching())
      {
         return false;
      }
      // rails are in the correct position, no switching required
      if (needOutputRailSwitch(output))
      {
         return false;
      }
      return true;
   }

   /**
    * Any vehicle in the input queue passes the first check, not only the head. It also needs free
    * input capacity, no switch in progress and the rail already set to this input.
    */
   public boolean readyForVehicleInput(PalletEMSVehicle vehicle, PalletEMSWaypoint input)
   {
      // this vehicle made an input request
      if (!inputRequests.contains(vehicle))
      {
         return false;
      }
      // it has capacity to move in an additional vehicle
      if (!hasInputCapacity())
      {
         return false;
      }
      // no rail switching is in progress
      if (isInputSwitching())
      {
         return false;
      }
      // rails are in the correct position, no switching required
      if (needInputRailSwitch(input))
      {
         return false;
      }
      return true;
   }
   
   /**
    * Add a vehicle request for the input rail
    * @param vehicle
    *           the vehicle
    */
   public void addInputRequest(PalletEMSVehicle vehicle)
   {
      // A vehicle is queued only once. A repeated request can only move it to the front, never add
      // a second entry.
      if (!inputRequests.contains(vehicle))
      {
         inputRequests.add(vehicle);
      }
      else if (needInputReorder(vehicle))
      {
         // peek is not null here, since a reorder is only reported for a non-empty queue whose
         // head is another vehicle.
         PalletEMSVehicle peeked = inputRequests.peek();
         core.logWarn(this, "re-order input requests, vehicle " + vehicle + " is closer to  " + vehicle.getTo() +
                          " than vehicle " + peeked + " to" + peeked.getTo());
         inputRequests.remove(vehicle);
         inputRequests.addFirst(vehicle);
      }
   }

   /**
    * Add a vehicle request for the output rail
    * @param vehicle
    *           the vehicle
    */
   public void addOutputRequest(PalletEMSVehicle vehicle)
   {
      // A vehicle is queued only once. A repeated request can only move it to the front.
      if (!outputRequests.contains(vehicle))
      {
         outputRequests.add(vehicle);
      }
      else if (needOutputReorder(vehicle))
      {
         PalletEMSVehicle peeked = outputRequests.peek();
         core.logWarn(this, "re-order output requests, vehicle " + vehicle + " is closer to  " + vehicle.getTo() +
                          " than vehicle " + peeked + " to" + peeked.getTo());
         outputRequests.remove(vehicle);
         outputRequests.addFirst(vehicle);
      }
   }

   public void removeInputRequest(PalletEMSVehicle vehicle)
   {
      inputRequests.remove(vehicle);
   }

   public void removeOutputRequest(PalletEMSVehicle vehicle)
   {
      outputRequests.remove(vehicle);
   }

   public boolean needOutputReorder(PalletEMSVehicle vehicle)
   {
      if (!outputRequests.isEmpty())
      {
         PalletEMSVehicle peeked = outputRequests.peek();
         if ((peeked != null) && (peeked != vehicle))
         {
            // vehicle is already moving in to this waypoint but the first requesting vehicle is not
            if (inputVehicles.contains(vehicle) && !inputVehicles.contains(peeked))
            {
               return true;
            }
            // both vehicles move to the same entity
            // so we re-order based on real distance to it
            Entity to1 = vehicle.getTo();
            Entity to2 = peeked.getTo();
            // Distance is compared only when both vehicles head to the same entity. On a tie the
            // current order is kept.
            if (to1 == to2 && vehicle.distanceTo(to1) < peeked.distanceTo(to2))
            {
               return true;
            }
         }
      }
      return false;
   }
   
   public boolean needInputReorder(PalletEMSVehicle vehicle)
   {
      if (!inputRequests.isEmpty())
      {
         PalletEMSVehicle peeked = inputRequests.peek();
         if ((peeked != null) && (peeked != vehicle))
         {
            // vehicle moves to an input of this waypoint but the first requesting vehicle does not
            if (inputs.contains(vehicle.getTo()) && !inputs.contains(peeked.getTo()))
            {
               return true;
            }
            // both vehicles move to the same entity
            // so we re-order based on real distance to it
            Entity to1 = vehicle.getTo();
            Entity to2 = peeked.getTo();
            if (to1 == to2 && vehicle.distanceTo(to1) < peeked.distanceTo(to2))
            {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Does this node has a input rail switch?
    * @return true if it has a rail switch
    */
   public boolean hasInputRailSwitch()
   {
      // This counts every input, including transferpoints, while isInputSwitch counts only
      // waypoint inputs. One waypoint input plus one transferpoint input makes this true but
      // isInputSwitch false.
      return inputs.size() > 1;
   }

   /**
    * Is a rail switch required to move vehicles to the given input ?
    * @param input
    *           the input
    * @return true if a rail switch is required
    */
   public boolean needInputRailSwitch(PalletEMSWaypoint input)
   {
      // rail switch required
      if (input != null && hasInputRailSwitch())
      {
         if (getCurrentInputRail() != getInputPort(input))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Does this node has a output rail switch?
    * @return true if it has a rail switch
    */
   public boolean hasOutputRailSwitch()
   {
      // This counts every output, including transferpoints, while isOutputSwitch counts only
      // waypoint outputs.
      return outputs.size() > 1;
   }

   /**
    * Is a rail switch required to move vehicles to the given output ?
    * @param output
    *           the output
    * @return true if a rail switch is required
    */
   public boolean needOutputRailSwitch(PalletEMSWaypoint output)
   {
      // rail switch required
      if (output != null && hasOutputRailSwitch())
      {
         if (getCurrentOutputRail() != getOutputPort(output))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Start the input rail switch for this vehicle if required and allowed. The rail is switched only if the vehicle
    * holds the first input request, no switch is in progress, the input is a valid port other than the current input
    * rail and no vehicle is currently moving in.
    * @param vehicle
    *           the vehicle
    * @param input
    *           the target input
    */
   public void prepareInputRail(PalletEMSVehicle vehicle, PalletEMSWaypoint input)
   {
      // Only the vehicle at the head of the request queue may start a switch. inputSwitching is
      // set before the event is queued, so later calls schedule no second switch until
      // onInputRailSwitched clears it.
      if (inputRequests.peek() == vehicle && !isInputSwitching())
      {
         int port = getInputPort(input);

         // Port -1 is skipped, and no switch is scheduled to the rail already in place.
         if (port != -1 && port != currentInputRail)
         {
            // the rail may only be switched while no vehicle is moving in
            if (getInputVehicles().isEmpty())
            {
               core.logInfo(this, "switching input rail from " + currentInputRail + " to " + port);
               inputSwitching = true;
               InputRailSwitchedEvent event = new InputRailSwitchedEvent();
               // The switch completes switchTime later in simulation time. With the default of
               // 2000, a switch started at now = 10000 ends at 12000.
               event.setTime(core.now() + switchTime);
               event.setSwitcher(this);
               event.setRail(port);  
               core.addEvent(event);
            }
         }
      }
   }

   /**
    * Start the output rail switch for this vehicle if required and allowed. The rail is switched only if the vehicle
    * holds the first output request, no switch is in progress, the output is a valid port other than the current
    * output rail and no vehicle is currently moving out.
    * @param vehicle
    *           the vehicle
    * @param output
    *           the target output
    */
   public void prepareOutputRail(PalletEMSVehicle vehicle, PalletEMSWaypoint output)
   {
      // Only the head of the output queue may start a switch. outputSwitching blocks a second
      // switch until onOutputRailSwitched clears it.
      if (outputRequests.peek() == vehicle && !isOutputSwitching())
      {
         int port = getOutputPort(output);
         if (port != -1 && port != currentOutputRail)
         {
            // the rail may only be switched while no vehicle is moving out
            if (getOutputVehicles().isEmpty())
            {
               core.logInfo(this, "switching output rail from " + currentOutputRail + " to " + port);
               outputSwitching = true;
               OutputRailSwitchedEvent event = new OutputRailSwitchedEvent();
               event.setTime(core.now() + switchTime);
               event.setSwitcher(this);
               event.setRail(port);
               core.addEvent(event);
            }
         }
      }
   }

   @Override
   public void onInputRailSwitched(int port)
   {
      // The old rail is logged before it is replaced. Clearing the flag lets the next request
      // start a switch.
      core.logInfo(this, "input rail switched from " + currentInputRail + " to " + port);
      currentInputRail = port;
      inputSwitching = false;
   }

   @Override
   public void onOutputRailSwitched(int port)
   {
      core.logInfo(this, "output rail switched from " + currentOutputRail + " to " + port);
      currentOutputRail = port;
      outputSwitching = false;
   }

   /**
    * Get a EMS transferpoint by its ID
    * @param transferpoint
    *           the point ID
    * @return the entity or null if not found
    */
   public IEMSTransferpoint getInputTransferpoint(String transferpoint)
   {
      if (transferpoint != null)
      {
         for (Entity entity : inputs)
         {
            if (entity instanceof IEMSTransferpoint)
            {
               IEMSTransferpoint input = (IEMSTransferpoint) entity;
               // The first input transferpoint with an equal ID is returned, virtual or not.
               if (input.getTransferpointId().equals(transferpoint))
               {
                  return input;
               }
            }
         }
      }
      return null;
   }

   /**
    * Get a non-virtual EMS transferpoint by its ID
    * @param transferpoint
    *           the point ID
    * @return the entity or null if not found
    */
   public IEMSTransferpoint getOutputTransferpoint(String transferpoint)
   {
      if (transferpoint != null)
      {
         for (Entity entity : outputs)
         {
            if (entity instanceof IEMSTransferpoint)
            {
               IEMSTransferpoint output = (IEMSTransferpoint) entity;
               // Virtual transferpoints are skipped here but not in getInputTransferpoint.
               if (!output.isVirtual() && output.getTransferpointId().equals(transferpoint))
               {
                  return output;
               }
            }
         }
      }
      return null;
   }

   /**
    * Is a input switch?
    * @return true if this waypoint is a input switcher
    */
   public boolean isInputSwitch()
   {
      int result = 0;
      for (Entity input : inputs)
      {
         if (input instanceof PalletEMSWaypoint)
         {
            result++;
         }
      }
      return result > 1;
   }

   /**
    * Is a output switch?
    * @return true if this waypoint is a output switcher
    */
   public boolean isOutputSwitch()
   {
      int result = 0;
      for (Entity output : outputs)
      {
         if (output instanceof PalletEMSWaypoint)
         {
            result++;
         }
      }
      return result > 1;
   }

   
   /**
    * Check if the input has room to move in an additional vehicle
    * @return true if room is available
    */
   public boolean hasInputCapacity()
   {
      // A limit of 0 means no limit. Any other value caps the count, e.g. a limit of 1 admits a
      // vehicle only while the list is empty.
      if (inputVehicleLimit != 0)
      {
         return getInputVehicles().size() < inputVehicleLimit;
      }
      return true;
   }

   /**
    * Check if the output has room to move out an additional vehicle
    * @return true if room is available
    */
   public boolean hasOutputCapacity()
   {
      // A limit of 0 means no limit. A limit of 1 lets a vehicle out only while no other vehicle
      // is moving out.
      if (outputVehicleLimit != 0)
      {
         return getOutputVehicles().size() < outputVehicleLimit;
      }
      return true;
   }

   /**
    * Get segment number for this output entity
    * @param output
    *           the output
    * @return the segment number from the segments list or 0 if not found
    */
   public int getSegmentNumber(Entity output)
   {
      int port = getOutputPort(output);
      return getSegmentNumber(port);
   }

   /**
    * Get segment number for this output port
    * @param port
    *           the output port
    * @return the segment number from the segments list or 0 if not found
    */
   public int getSegmentNumber(int port)
   {
      // The first segment with the port wins. If none matches, 0 is returned, the same value a
      // segment numbered 0 gives.
      for (PalletEMSSegment segment : segments)
      {
         if (segment.getPort() == port)
         {
            return segment.getSegmentNumber();
         }
      }
      return 0;
   }

   
   @Override
   public Color getBackgroundColor()
   {
      // A switch in progress on either side paints the waypoint in the busy color.
      if (!isInputSwitching() && !isOutputSwitching())
      {
         return super.getBackgroundColor();
      }
      else
      {
         return core.entityBusyColor;
      }
   }

   @Override
   public Color getInputLinkColor(Entity input)
   {
      // Inputs other than the current rail are drawn grey, but only when at least two inputs are
      // waypoints.
      if (getInputPort(input) != currentInputRail && isInputSwitch())
      {
         return ALTERNATE_LINK_COLOR;
      }
      return super.getInputLinkColor(input);
   }

   @Override
   public Color getOutputLinkColor(Entity input)
   {
      // Outputs other than the current rail are drawn grey, but only when at least two outputs are
      // waypoints.
      if (getOutputPort(input) != currentOutputRail && isOutputSwitch())
      {
         return ALTERNATE_LINK_COLOR;
      }
      return super.getOutputLinkColor(input);
   }

   @Override
   public void onDraw(Graphics g, Viewport viewport)
   {
      getViewportPolygon(viewport, xpointsi, ypointsi);

      if (!transparent)
      {
         g.setColor(getBackgroundColor());
         g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
      }
      g.setColor(getForegroundColor());
      g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

      if (infoPoint)
      {
         // Each corner is moved 2 pixels inward to draw an inner outline, assuming corners 0 to 3
         // run top-left, top-right, bottom-right, bottom-left. The arrays are changed in place and
         // refilled by getViewportPolygon on the next draw.
         xpointsi[0] += 2;
         ypointsi[0] += 2;
         xpointsi[1] -= 2;
         ypointsi[1] += 2;
         xpointsi[2] -= 2;
         ypointsi[2] -= 2;
         xpointsi[3] += 2;
         ypointsi[3] -= 2;
         g.drawPolygon(xpointsi, ypointsi, 4);

         if (viewport.showDetails(core))
         {
            // Labels are drawn 14 and 28 pixels below the inset corner 3.
            g.drawString(getId(), xpointsi[3], ypointsi[3] + 14);
            g.drawString(area + "/" + location + "/" + place, xpointsi[3], ypointsi[3] + 28);
         }
      }
   }

   @Override
   public String getToolTip()
   {
      return super.getToolTip() + "<br>currentInputRail=" + getCurrentInputRail() + "<br>currentOutputRail=" + getCurrentOutputRail() + "<br>inputSwitching=" + isInputSwitching() + "<br>outputSwitching=" + isOutputSwitching() + "<br>inputVehicles="
               + inputVehicles.size() + "<br>outputVehicles=" + outputVehicles.size();
   }

   @Override
   public void onValidate(List<ValidationMessage> results)
   {
      super.onValidate(results);
      if (emsController == null)
      {
         results.add(new ValidationMessage(this, "controller", "no EMS controller found for EMS number " + emsNumber));
      }
      // A switch is expected to let one vehicle through at a time. Any other limit gives only a
      // low-severity message.
      if (isInputSwitch() && inputVehicleLimit != 1)
      {
         results.add(new ValidationMessage(this, "vehicleLimit", "entity is an input switch but input vehicle limit is not 1", ValidationMessage.Severity.LOW));
      }
      if (isOutputSwitch() && outputVehicleLimit != 1)
      {
         results.add(new ValidationMessage(this, "vehicleLimit", "entity is an output switch but output vehicle limit is not 1", ValidationMessage.Severity.LOW));
      }
      if (getInputs().isEmpty() && getOutputs().isEmpty())
      {
         results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports", ValidationMessage.Severity.MEDIUM));
      }
   }
   
   /**
    * Get all connected transferpoints for a EMS waypoint
    * @param entity the entity
    * @return the result list
    */
   public static Set<IEMSTransferpoint> getAllReachableEMSTransferPoints(PalletEMSWaypoint entity)
   {
      // TreeSet without a comparator needs Comparable elements and drops duplicates by compareTo.
      // Both transferpoints and waypoints must therefore be comparable, or add throws
      // ClassCastException.
      Set<IEMSTransferpoint> results = new TreeSet<>();
      List<PalletEMSWaypoint> tovisit = new LinkedList<>();
      Set<PalletEMSWaypoint> visited = new TreeSet<>();
      tovisit.add(entity);
      while (!tovisit.isEmpty())
      {
         // Taking from the head makes this a breadth-first walk. A waypoint is marked visited only
         // when it is taken, so it may be queued twice. Visiting it again only re-adds the same
         // transferpoints to the set.
         PalletEMSWaypoint current = tovisit.remove(0);
         visited.add(current);
         
         for (Entity output : current.getOutputs())
         {
            if (output instanceof IEMSTransferpoint)
            {
               results.add((IEMSTransferpoint) output);
            }
         }
         for (Entity input : current.getInputs())
         {
            if (input instanceof IEMSTransferpoint)
            {
               results.add((IEMSTransferpoint) input);
            }
         }

         // Only outputs are followed, so the walk reaches waypoints downstream of the start.
         // Transferpoints on both the inputs and the outputs of each visited waypoint are still
         // collected.
         for (Entity output : current.getOutputs())
         {
            if (output instanceof PalletEMSWaypoint && !visited.contains(output))
            {
               tovisit.add((PalletEMSWaypoint) output);
            }
         }
      }
      return results;
   }

   public boolean isInfoPoint()
   {
      return infoPoint;
   }

   public void setInfoPoint(boolean infoPoint)
   {
      this.infoPoint = infoPoint;
   }

   public boolean isMfsRecomputeStorageWhenDeviated()
   {
      return mfsRecomputeStorageWhenDeviated;
   }

   public void setMfsRecomputeStorageWhenDeviated(boolean mfsRecomputeStorageWhenDeviated)
   {
      this.mfsRecomputeStorageWhenDeviated = mfsRecomputeStorageWhenDeviated;
   }

   public int getEmsNumber()
   {
      return emsNumber;
   }

   public void setEmsNumber(int emsNumber)
   {
      this.emsNumber = emsNumber;
   }

   public int getArea()
   {
      return area;
   }

   public void setArea(int area)
   {
      this.area = area;
   }

   public int getLocation()
   {
      return location;
   }

   public void setLocation(int location)
   {
      this.location = location;
   }

   public int getPlace()
   {
      return place;
   }

   public void setPlace(int place)
   {
      this.place = place;
   }

   public int getDefaultOutputPort()
   {
      return defaultOutputPort;
   }

   public void setDefaultOutputPort(int defaultOutputPort)
   {
      this.defaultOutputPort = defaultOutputPort;
   }

   public double getSpeedFactor()
   {
      return speedFactor;
   }

   public void setSpeedFactor(double speedFactor)
   {
      this.speedFactor = speedFactor;
   }

   public int getSwitchTime()
   {
      return switchTime;
   }

   public void setSwitchTime(int switchTime)
   {
      this.switchTime = switchTime;
   }

   public int getInputVehicleLimit()
   {
      return inputVehicleLimit;
   }

   public void setInputVehicleLimit(int inputVehicleLimit)
   {
      this.inputVehicleLimit = inputVehicleLimit;
   }

   public int getOutputVehicleLimit()
   {
      return outputVehicleLimit;
   }

   public void setOutputVehicleLimit(int outputVehicleLimit)
   {
      this.outputVehicleLimit = outputVehicleLimit;
   }

   // Backward compatibility
   @Deprecated
   public List<PalletEMSRoutingStrategy> getRoutingStratgies()
   {
      // Old accessor name, kept so existing callers and stored data keep working. It forwards to
      // getRoutingStrategies.
      return getRoutingStrategies();
   }
   
   public List<PalletEMSRoutingStrategy> getRoutingStrategies()
   {
      return routingStratgies;
   }

   // Backward compatibility
   @Deprecated
   public void setRoutingStratgies(List<PalletEMSRoutingStrategy> routingStratgies)
   {
      setRoutingStrategies(routingStratgies);
   }
   
   public void setRoutingStrategies(List<PalletEMSRoutingStrategy> routingStratgies)
   {
      this.routingStratgies = routingStratgies;
   }

   public List<PalletEMSSegment> getSegments()
   {
      return segments;
   }

   public void setSegments(List<PalletEMSSegment> segments)
   {
      this.segments = segments;
   }

   public List<PalletEMSVehicle> getInputVehicles()
   {
      return inputVehicles;
   }

   public void setInputVehicles(List<PalletEMSVehicle> inputVehicles)
   {
      this.inputVehicles = inputVehicles;
   }

   public List<PalletEMSVehicle> getOutputVehicles()
   {
      return outputVehicles;
   }

   public void setOutputVehicles(List<PalletEMSVehicle> outputVehicles)
   {
      this.outputVehicles = outputVehicles;
   }

   public int getCurrentInputRail()
   {
      return currentInputRail;
   }

   public void setCurrentInputRail(int currentInputRail)
   {
      this.currentInputRail = currentInputRail;
   }

   public int getCurrentOutputRail()
   {
      return currentOutputRail;
   }

   public void setCurrentOutputRail(int currentOutputRail)
   {
      this.currentOutputRail = currentOutputRail;
   }

   public boolean isInputSwitching()
   {
      return inputSwitching;
   }

   public void setInputSwitching(boolean inputSwitching)
   {
      this.inputSwitching = inputSwitching;
   }

   public boolean isOutputSwitching()
   {
      return outputSwitching;
   }

   public void setOutputSwitching(boolean outputSwitching)
   {
      this.outputSwitching = outputSwitching;
   }

   public PalletEMSController getEmsController()
   {
      return emsController;
   }

   public void setEmsController(PalletEMSController emsController)
   {
      this.emsController = emsController;
   }

   @Override
   public boolean showLinks()
   {
      return true;
   }

   @Override
   public boolean hasWmsProperties()
   {
      return true;
   }

   /**
    * Light grey, used for links that are not on the current rail.
    */
   public static final Color      ALTERNATE_LINK_COLOR = new Color(224, 224, 224);

   @Override
   public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list)
   {
      // function to compute the routing strategies automatically
      if (key.equals("routingStrategies"))
      {
         list.add(new ListPropertyEditFunction()
         {
            @Override
            public String getTitle()
            {
               return "Auto";
            }

            @Override
            public void action(BasicTable table)
            {
               // Existing rows are cleared first, so the computed rows replace the table instead
               // of adding to it.
               table.clear();
               // With zero or one output there is nothing to choose, so a single row with pattern
               // "*" sends every target to port 0.
               if (getOutputs().size() <= 1)
               {
                  table.addRow("*", "0");
               }
               else
               {
                  // Inside the anonymous class "this" is the edit function, so the enclosing
                  // waypoint is named explicitly.
                  PalletEMSWaypoint thisWaypoint = PalletEMSWaypoint.this;
                  for (IEMSTransferpoint destination : getAllReachableEMSTransferPoints(thisWaypoint))
                  {
                     // A transferpoint may be linked to several waypoints. The first one in the
                     // set's iteration order is used as the route target.
                     Set<PalletEMSWaypoint> linked = ((Entity) destination).getLinked(PalletEMSWaypoint.class);
                     if (!linked.isEmpty())
                     {
                        PalletEMSWaypoint destWaypoint = linked.iterator().next();
                        List<Entity> route = CoreUtils.computeRoute(core, thisWaypoint, destWaypoint, PalletEMSWaypoint.class);
                        // A destination with an empty route gets no row.
                        if (!route.isEmpty())
                        {
                           // Entry 1 of the route is used as the next hop after this waypoint. Its
                           // port number on this waypoint becomes the table value for the
                           // destination ID.
                           Entity next = route.get(1);
                           int port = getOutputPort(next);
                           table.addRow(destination.getTransferpointId(), Integer.toString(port));
                        }
                     }
                  }
               }
            }
         });
      }
   }
}

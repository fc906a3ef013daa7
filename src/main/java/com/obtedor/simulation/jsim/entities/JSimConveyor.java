/*
 * Connects a simulated conveyor to an external JSim controller. onReset must run first: it looks
 * up the controller by jsimId, the conveyors of the same station, and an optional transfer-point
 * conveyor. When an enabled sender receives an item, it sends a Box telegram built by getItem and
 * either places a clone on the transfer point or flags that point as in error. destroyItem
 * schedules a JSimAckEvent; onAckTimeout then removes the first item and undoes the transfer-point
 * effect. Routing, validation and the editor's "Auto" routing table all read routingStrategies.
 */
package com.obtedor.simulation.jsim.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.BinCaseConveyor;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.events.JSimAckEvent;
import com.obtedor.simulation.jsim.dialogs.JSimConveyorRuntimeDialog;
import com.obtedor.simulation.jsim.driver.JSimTelegram;
import com.obtedor.simulation.telegrams.jsim.content.Box;
import com.obtedor.simulation.telegrams.jsim.content.Size;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * JSim conveyor entities ignore single item routing (just the defaultOutputPort and nextOutputPort
 * is considered).
 */
public class JSimConveyor extends AbstractConveyor {

  private static final long serialVersionUID = 1L;

  /**
   * Matched against JSimController.getJSimId in onReset to choose the controller, and sent as the
   * connection id of every outgoing telegram.
   */
  protected String jsimId;
  /**
   * Conveyors with equal station names form one station for sameStation. The name also serves as
   * the alias id, which becomes the telegram element and the drawn label.
   */
  protected String stationName;
  /**
   * Only senders send telegrams on input, resolve a transfer point, and refuse the normal output
   * path while enabled.
   */
  protected boolean isSender;
  /**
   * Cleared by SetReady in onStartOutput and onTimeout, and set only through SetNotReady.
   */
  protected boolean isNotReady;
  protected long inboundDelay;
  /**
   * Added to core.now() to time the JSimAckEvent scheduled by destroyItem.
   */
  protected long outboundDelay;
  /**
   * Width, height, length and weight are written into each outgoing telegram as decimal strings;
   * they come from these settings, not from the item.
   */
  protected int itemWidth;
  protected int itemHeight;
  protected int itemLength;
  protected int itemType;
  protected int itemWeight;
  /**
   * Id of another conveyor that mirrors this one's items; onReset resolves it into
   * transferPointConveyor.
   */
  protected String transferPoint;
  /**
   * When true, the transfer point is put into error while an item is held here, instead of
   * receiving a copy.
   */
  protected boolean setTransferPoint2Error;
  protected boolean isBinConveyor;
  /**
   * Resolved on each reset, and left null unless this is a sender and the matching conveyor passes
   * canHandle.
   */
  protected AbstractConveyor transferPointConveyor;
  protected int conveyorSystem;

  /**
   * nextOutputPort looks only at the first entry; validation and the editor use the whole list.
   */
  protected List<JsimRoutingStrategy> routingStrategies;
  /**
   * Transient and rebuilt by onReset; a null controller makes isDisabled report true.
   */
  protected transient JSimController controller;
  /**
   * Cleared on every enabled input, then set to the send time by getItem, so for receivers it
   * stays null after input.
   */
  protected String currentHashCode;
  /**
   * Rebuilt on each reset, keyed by station name, and filled only with conveyors whose station
   * name equals this one's.
   */
  protected transient Map<String, JSimConveyor> stations;

  /**
   * New conveyors are 1.3 units in each dimension and route through a single wildcard strategy.
   */
  public JSimConveyor() {
    sizex = 1.3;
    sizey = 1.3;
    sizez = 1.3;

    transferSpeed = 0.3;
    transferDelay0 = 0;
    transferDelay1 = 0;
    transferDelay2 = 0;
    defaultOutputPort = 0;

    jsimId = "";
    stationName = "-";
    inboundDelay = 0;
    outboundDelay = 0;
    isNotReady = false;
    isSender = false;
    setTransferPoint2Error = false;
    isBinConveyor = false;
    transferPoint = "";
    itemWidth = 0;
    itemLength = 0;
    itemHeight = 0;
    itemType = 0;
    itemWeight = 0;
    conveyorSystem = 0;
    currentHashCode = null;

    // strategies
    this.routingStrategies = new ArrayList<JsimRoutingStrategy>();
    // With at least one output, this "*" entry makes nextOutputPort return port 0.
    routingStrategies.add(new JsimRoutingStrategy("*", 0));
  }

  @Override
  public void onLoad() {
    super.onLoad();

    // A loaded entity may come without a list; an empty list keeps the iterations in
    // nextOutputPort and onValidate from failing on null.
    if (routingStrategies == null) {
      routingStrategies = new ArrayList<JsimRoutingStrategy>();
    }
  }

  @Override
  public void onAttributesChanged() {
    super.onAttributesChanged();

    // Publishes the settings as editable properties in the "JSim Conveyor" group;
    // onPropertiesChanged reads them back under the same keys, so a key must be renamed in both
    // places.
    setStringProperty("jsimId", jsimId, "JSim Conveyor");
    setStringProperty("stationName", stationName, "JSim Conveyor");
    setBooleanProperty("isSender", isSender, "JSim Conveyor");
    setLongProperty("inboundDelay", inboundDelay, "JSim Conveyor");
    setLongProperty("outboundDelay", outboundDelay, "JSim Conveyor");
    setIntegerProperty("itemWidth", itemWidth, "JSim Conveyor");
    setIntegerProperty("itemLength", itemLength, "JSim Conveyor");
    setIntegerProperty("itemHeight", itemHeight, "JSim Conveyor");
    setIntegerProperty("itemType", itemType, "JSim Conveyor");
    setIntegerProperty("itemWeight", itemWeight, "JSim Conveyor");
    setIntegerProperty("conveyorSystem", conveyorSystem, "JSim Conveyor");
    setStringProperty("transferPoint", transferPoint, "JSim Conveyor");
    setBooleanProperty("setTransferPoint2Error", setTransferPoint2Error, "JSim Conveyor");
    setBooleanProperty("isBinConveyor", isBinConveyor, "JSim Conveyor");
    setListProperty("routingStrategies", routingStrategies, "JSim Conveyor",
        createPojoListProperty(JsimRoutingStrategy.class));
  }

  @Override
  public void onPropertiesChanged() {
    jsimId = getStringProperty("jsimId");
    stationName = getStringProperty("stationName");
    isSender = getBooleanProperty("isSender");
    inboundDelay = getLongProperty("inboundDelay");
    outboundDelay = getLongProperty("outboundDelay");
    itemWidth = getIntegerProperty("itemWidth");
    itemLength = getIntegerProperty("itemLength");
    itemHeight = getIntegerProperty("itemHeight");
    itemType = getIntegerProperty("itemType");
    itemWeight = getIntegerProperty("itemWeight");
    conveyorSystem = getIntegerProperty("conveyorSystem");
    transferPoint = getStringProperty("transferPoint");
    setTransferPoint2Error = getBooleanProperty("setTransferPoint2Error");
    isBinConveyor = getBooleanProperty("isBinConveyor");
    // Replaces the list with whatever the property editor now holds.
    routingStrategies = getListProperty("routingStrategies", JsimRoutingStrategy.class);

    super.onPropertiesChanged();
  }

  @Override
  public Object clone() {
    try {
      JSimConveyor entity = (JSimConveyor) super.clone();

      // The list is copied so the clone can add or remove strategies on its own, but both lists
      // refer to the same strategy objects.
      entity.routingStrategies = new ArrayList<JsimRoutingStrategy>(routingStrategies);

      return entity;
    }
    catch (Exception e) {
      // On failure the error is logged and callers receive null instead of a clone.
      core.logError(this, "unable to clone entity: " + e.toString(), e);
    }

    return null;
  }

  @Override
  public String getCategory() {
    return "Virtual";
  }

  @Override
  public void onReset() {
    super.onReset();

    // find my controller
    controller = null;
    // Reset first, so a controller or transfer point from the previous run does not survive when
    // no entity matches any more.
    transferPointConveyor = null;

    // find stations
    stations = new HashMap<String, JSimConveyor>();

    for (Entity entity : core.getEntities()) {

      if (entity instanceof JSimConveyor) {
        JSimConveyor conveyor = (JSimConveyor) entity;

        if (conveyor.sameStation(this)) {
          stations.put(conveyor.getStationName(), conveyor);
        }
      }

      if (entity instanceof JSimController) {
        JSimController cont = (JSimController) entity;

        // If several controllers share the id, the one found last in entity order is kept.
        if (cont.getJSimId().equals(jsimId)) {
          controller = cont;
        }
      }

      if (entity instanceof AbstractConveyor) {
        AbstractConveyor conveyor = (AbstractConveyor) entity;

        // The transfer point must match by id, be a type accepted by canHandle, and belong to a
        // sender; receivers never get one.
        if (conveyor.getId().equals(transferPoint) && canHandle(conveyor) && isSender) {
          transferPointConveyor = conveyor;
        }
      }
    }
  }

  // -------------- communication helper -----------------------------

  public boolean isDisabled() {
    // No controller found counts as disabled, the same as a controller that reports itself not
    // enabled.
    if (controller == null) {
      return true;
    }

    return !controller.getEnabled();
  }

  @Override
  public void onInput(Entity input, Item item) {

    // A null item is logged and dropped before it reaches the queue.
    if (item == null) {
      core.logDebug(this, "item is null !");

      return;
    }

    // first add item to queue
    super.onInput(input, item);

    // check controller state
    if (isDisabled()) {
      // The item stays queued by super.onInput, but no telegram is sent and the transfer point is
      // left untouched.
      core.logInfo(this, "Jsim controller deactivated, skipping communication!");

      return;
    }

    currentHashCode = null;

    // log
    core.logDebug(this, "Item: " + item + " created");

    if (isSender) {

      // send telegram
      sendTelegram(getItem(item));

      // transfer point?
      if (!setTransferPoint2Error) {

        if (transferPointConveyor != null) {
          // The transfer point gets a clone, so both conveyors hold separate item objects; the
          // original input entity is passed on unchanged.
          transferPointConveyor.onInput(input, (Item) item.clone());
        }
      }
      else {

        // In error mode the item is not mirrored; the transfer point is flagged, and onAckTimeout
        // clears the flag later.
        setError4TransferPoint(true);
      }
    }
  }

  public void destroyItem() {
    // The acknowledgement is timed outboundDelay after now; for example, at time 1000 with
    // outboundDelay 250 the event is set for 1250.
    JSimAckEvent event = new JSimAckEvent(this);

    event.setTime(core.now() + outboundDelay);
    core.addEvent(event);
  }

  public void onAckTimeout() {
    // With no item held, nothing happens, including on the transfer point.
    Item item = getFirstItem();

    if (item != null) {
      core.logInfo(this, "Item: " + item + " deleted");

      // onOutput
      onOutput(null, item);

      // transfer point?
      if (!setTransferPoint2Error) {

        // execute transfer point as well
        if (transferPointConveyor != null) {
          // Removes whatever item is first on the transfer point; it is not matched by id to the
          // item just removed here.
          item = transferPointConveyor.getFirstItem();

          if (item != null) {

            // pull
            transferPointConveyor.onOutput(null, item);
          }
        }
      }
      else {

        // Clears the error that onInput set on the transfer point for this item.
        setError4TransferPoint(false);
      }
    }
  }


  @Override
  public void onStartOutput(Entity output, Item item) {

    // The ready flag is set before the superclass starts the output.
    SetReady();

    // super
    super.onStartOutput(output, item);
  }

  @Override
  public void onTrigger(Entity from) {
    super.onTrigger(from);
  }

  public void handleManualOperation(boolean state) {
    core.logInfo(this, "handle manual operation with state=" + state);
  }

  public void sendTelegram(JSimTelegram telegram) {
    if (controller != null) {
      controller.sendTelegram(this, telegram);
    }
    else {
      core.logError(this, "unable to send telegram, no jsim controller found for Id " + jsimId + ": " + telegram);
    }
  }

  @Override
  public int nextOutputPort(Item item) {
    // Returns on the first strategy and ignores its node. A port in 0..outputs.size()-1 is used as
    // is; any other port is logged and gives -1. For example, ("*",0) with two outputs gives 0,
    // with no outputs 0 < 0 fails and gives -1, and an empty list also gives -1.
    for (Iterator iterator = routingStrategies.iterator(); iterator.hasNext();) {
      JsimRoutingStrategy strategy = (JsimRoutingStrategy) iterator.next();

      if (strategy.getPort() >= 0 && strategy.getPort() < outputs.size()) {

        return strategy.getPort();
      }
      else {
        core.logError(this, "invalid output (" + strategy.getPort() + ") port for item ");
        return -1;
      }
    }

    // no default route
    return -1;
  }


  // ------------ events from jsim ------
  public void handleStationError(boolean _error) {
    // Every conveyor the controller lists for this station name gets the error state and notifies
    // its observers; without a controller the call is only logged.
    core.logInfo(this, "handle station error: " + _error);

    if (controller != null) {
      List<JSimConveyor> station = controller.getStation(stationName);

      for (JSimConveyor conveyor : station) {
        conveyor.setError(_error);
        conveyor.triggerObservers();
      }
    }
  }

  // --------------- station helper ------------------
  public boolean sameStation(Entity entity) {
    // Compares station names by string equality; any entity that is not a JSimConveyor is never
    // part of the station.
    if (entity instanceof JSimConveyor) {
      JSimConveyor conveyor = (JSimConveyor) entity;

      return conveyor.getStationName().equals(stationName);
    }

    return false;
  }

  // ----------- overwritten handle methods for conveyor independency ---------

  @Override
  public boolean readyForExternalInput(Item item) {
    // External input is accepted only while the conveyor is empty and not transferring, so it
    // holds at most one externally supplied item.
    return !hasItem() && !inTransfer();
  }

  @Override
  public boolean readyForExternalOutput(Item item) {
    // External output is allowed only for the exact item held, and only when no transfer is
    // running.
    return hasItem(item) && !inTransfer();
  }

  @Override
  public boolean readyForOutput(Entity output, Item item) {

    // enabled sender
    if (!isDisabled() && isSender()) {

      // An enabled sender never releases items through the normal output path; a disabled sender,
      // or any receiver, falls back to the superclass check.
      return false;
    }

    return super.readyForOutput(output, item);
  }

  // ---------- geometry helper ------------------------------------

  @Override
  public String getAliasId() {
    // The station name is both the alias shown on screen and the element field in telegrams.
    return stationName;
  }

  @Override
  public String getToolTip() {
    return super.getToolTip() + "<br>controller=" + getController();
  }

  @Override
  public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
    return new JSimConveyorRuntimeDialog(parent);
  }

  @Override
  public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list) {

    // Adds an "Auto" action that rebuilds the routing table from the current port layout.
    if (key.equals("routingStrategies")) {
      // new ListPropertyEditFunction
      list.add(new ListPropertyEditFunction() {

        @Override
        public String getTitle() {
          return "Auto";
        }

        @Override
        public void action(BasicTable table) {
          table.clear();

          // With zero or one output, a single wildcard row to port 0 is enough.
          if (getOutputs().size() <= 1) {

            // simple
            table.addRow("*", "0");
          }
          else {

            // complex
            Set<Entity> visisted = new TreeSet<Entity>();
            // The visited set starts with this conveyor and is shared across all ports. The search
            // therefore never returns here, and a conveyor reachable from two ports is listed only
            // under the first. A TreeSet needs its entities to be mutually comparable.
            visisted.add(JSimConveyor.this);

            for (int i = 0; i < getOutputs().size(); i++) {
              Entity output = getOutputEntity(i);

              if (sameStation(output)) {

                // The cast holds because sameStation is true only for JSimConveyor instances. For
                // example, if port 0 leads to A, and A to B, both at this station, rows for A and
                // B are added with port 0; an output at another station adds nothing.
                Set<JSimConveyor> _list = calculateNextNodes((JSimConveyor) output, visisted);

                for (JSimConveyor next : _list) {
                  table.addRow(next.getStationName(), Integer.toString(i));
                }
              }
            }
          }
        }

      });
    }
  }

  @Override
  public Color getBackgroundColor() {
    // Error takes priority over occupied, and occupied over idle.
    if (isError()) {
      return core.entityErrorColor;
    }

    if (hasItem()) {
      return core.entityOccupiedColor1;
    }

    return getBackgroundColorIdle();
  }

  @Override
  public void onDraw(Graphics g, Viewport viewport) {
    // Fills xpointsi and ypointsi with the screen corners; corners 0 and 3 anchor the text drawn
    // below.
    getViewportPolygon(viewport, xpointsi, ypointsi);

    // fill color
    if (!transparent) {
      g.setColor(getBackgroundColor());
      g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
    }

    // frame
    g.setColor(Color.blue);
    g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

    // draw details
    if (viewport.showDetails(core)) {
      g.setColor(getTextColor());

      // draw name
      if (!stationName.isEmpty()) {
        // Draws the station name, then the transfer-point id one line lower, and OUT for senders
        // or IN otherwise near corner 3.
        g.drawString(getStationName(), xpointsi[0] + 4, ypointsi[0] + 14);
        g.drawString(transferPoint, xpointsi[0] + 4, ypointsi[0] + 28);

        g.drawString(isSender() ? "OUT" : "IN", xpointsi[3] + 4, ypointsi[3] - 5);
      }
      else {

        g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 14);
      }
    }
  }

  @Override
  public void onValidate(List<ValidationMessage> results) {
    super.onValidate(results);

    // Reported when the entity is connected to nothing at all.
    if (getInputs().isEmpty() && getOutputs().isEmpty()) {

      results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports.",
          ValidationMessage.Severity.MEDIUM));
    }

    // check routing strategies
    for (int i = 0; i < outputs.size(); i++) {
      // Every output port that leads to a conveyor needs at least one strategy naming that port
      // index.
      if (getOutputEntity(i) instanceof AbstractConveyor) {
        boolean found = false;

        for (JsimRoutingStrategy strategy : getRoutingStrategies()) {
          if (strategy.getPort() == i) {
            found = true;
            break;
          }
        }

        if (!found) {
          results.add(new ValidationMessage(this, "routing", "missing routing stratgey for output conveyor at port "
              + i + ".", ValidationMessage.Severity.MEDIUM));
        }
      }
    }

    // check routing strategies duplications
    Set<String> set = new HashSet<String>();

    for (JsimRoutingStrategy strategy : getRoutingStrategies()) {
      // Each repeat of a node is reported; for example, nodes "*", "A", "A", "A" give two
      // messages.
      if (set.contains(strategy.getNode())) {
        results.add(new ValidationMessage(this, "routing", "routing strategy is ambiguous (" + strategy.getNode()
            + ").", ValidationMessage.Severity.MEDIUM));
      }

      // remember
      set.add(strategy.getNode());
    }


    // check ports
    if (outputs.size() > 1 && defaultOutputPort != -1) {

      // The constructor sets defaultOutputPort to 0, so a new conveyor given two outputs is
      // flagged until the default is set to -1.
      results.add(new ValidationMessage(this, "ports",
          "entity has several output ports, but declares a default output port.", ValidationMessage.Severity.MEDIUM));
    }

    // check controller
    if (controller == null) {

      // controller is set only by onReset or setController, so before a reset this reports every
      // conveyor.
      results.add(new ValidationMessage(this, "Controller", "no controller found for jsimId '" + jsimId + "'.",
          ValidationMessage.Severity.HIGH));
    }
  }

  /**
   * Breadth-first search from start that collects reachable conveyors of start's station. Entities
   * of another station are marked visited but neither collected nor expanded. The caller's visited
   * set is modified and keeps every entity seen. An entity can be queued twice before it is
   * polled, but the result set collapses duplicates.
   */
  public static Set<JSimConveyor> calculateNextNodes(JSimConveyor start, Set<Entity> visited) {
    Set<JSimConveyor> results = new TreeSet<JSimConveyor>();
    Queue<Entity> tovisit = new LinkedList<Entity>();

    tovisit.add(start);

    while (!tovisit.isEmpty()) {
      Entity next = tovisit.poll();

      visited.add(next);

      if (start.sameStation(next)) {

        results.add((JSimConveyor) next);

        for (Entity output : next.getOutputs()) {
          if (!visited.contains(output)) {
            tovisit.add(output);
          }
        }
      }
    }

    return results;
  }

  // ---------- main helper ---------------------------------------------
  @Override
  public void onTimeout() {

    // set to ready
    SetReady();
  }

  // --------- get JSim Item Helper --------------------------------------
  public JSimTelegram getItem(Item item) {
    // Builds the Box payload from the alias id, the item id, the configured size and weight, and
    // the item's colour.
    Box box = new Box();
    box.setVersion("1.0");
    box.setElement(getAliasId());
    box.setBarcode(item.getId());


    // The hash code is the current simulation time as a string, stored so getcurrentHashCode
    // returns the value of the last telegram; two telegrams sent at the same time carry the same
    // value.
    currentHashCode = String.valueOf(core.now());

    box.setHashcode(currentHashCode);
    box.setWeight(String.valueOf(getJSimItemWeight()));
    com.obtedor.simulation.telegrams.jsim.content.Color color =
        new com.obtedor.simulation.telegrams.jsim.content.Color();

    // Items without a foreground colour are sent as 0,0,0.
    if (item.getForeGroundColor() != null) {
      color.setR(String.valueOf(item.getForeGroundColor().getRed()));
      color.setB(String.valueOf(item.getForeGroundColor().getBlue()));
      color.setG(String.valueOf(item.getForeGroundColor().getGreen()));
    }
    else {
      color.setR("0");
      color.setB("0");
      color.setG("0");
    }

    Size size = new Size();
    size.setHeight(String.valueOf(getJSimItemHeight()));
    size.setWidth(String.valueOf(getJSimItemWidth()));
    size.setLength(String.valueOf(getJSimItemLength()));
    box.setColor(color);
    box.setSize(size);

    JSimTelegram telegram = new JSimTelegram();
    telegram.setPayLoad(box);
    // The connection id tells the controller which JSim link the telegram belongs to.
    telegram.setConnectionId(getJSimId());

    return telegram;
  }


  // --------------------------- getter/setter ----------------------------

  public JSimController getController() {
    return controller;
  }

  public void setController(JSimController controller) {
    this.controller = controller;
  }

  public String getJSimId() {
    return jsimId;
  }

  public int getJSimItemWidth() {
    return itemWidth;
  }

  public int getJSimItemHeight() {
    return itemHeight;
  }

  public int getJSimItemLength() {
    return itemLength;
  }

  public int getJSimItemType() {
    return itemType;
  }

  public int getJSimItemWeight() {
    return itemWeight;
  }

  public void setJSimItemWidth(int width) {
    itemWidth = width;
  }

  public int getConveyorSystem() {
    return conveyorSystem;
  }

  public void setConveyorSystem(int sys) {
    conveyorSystem = sys;
  }

  public void setJSimItemHeight(int height) {
    itemHeight = height;
  }

  public void setJSimItemLength(int length) {
    itemLength = length;
  }

  public void setJSimItemType(int type) {
    itemType = type;
  }

  public void setJSimItemWeight(int weight) {
    itemWeight = weight;
  }

  public String getcurrentHashCode() {
    return currentHashCode;
  }

  public void setJSimId(String jsimId) {
    this.jsimId = jsimId;
  }

  public String getStationName() {
    return stationName;
  }

  public void setStationName(String stationName) {
    this.stationName = stationName;
  }

  public boolean isSender() {
    return isSender;
  }

  public long getInboundDelay() {
    return inboundDelay;
  }

  public long getOutboundDelay() {
    return outboundDelay;
  }

  public void setInboundDelay(long delay) {
    this.inboundDelay = delay;
  }

  public void setOutboundDelay(long delay) {
    this.outboundDelay = delay;
  }

  public void setTransferPoint2Error(boolean error) {
    setTransferPoint2Error = error;
  }

  public void setTransferPoint(String alias) {
    transferPoint = alias;
  }

  public boolean isBinConveyor() {
    return isBinConveyor;
  }

  public void setIsBinConveyor(boolean isBinConveyor) {
    this.isBinConveyor = isBinConveyor;
  }

  public void setSender(boolean sender) {
    this.isSender = sender;
  }

  public Map<String, JSimConveyor> getNodes() {
    return stations;
  }

  public void setNodes(Map<String, JSimConveyor> nodes) {
    this.stations = nodes;
  }

  public void SetNotReady() {
    this.isNotReady = true;
  }

  public void SetReady() {
    this.isNotReady = false;
  }

  /**
   * Ready is the negation of isNotReady, so a new conveyor starts ready.
   */
  public boolean isReady() {
    return !this.isNotReady;
  }

  public List<JsimRoutingStrategy> getRoutingStrategies() {
    return routingStrategies;
  }

  public void setRoutingStrategies(List<JsimRoutingStrategy> routingStrategies) {
    this.routingStrategies = routingStrategies;
  }

  public boolean canHandle(AbstractConveyor conveyor) {
    // Checks use instanceof, so subclasses of these five conveyor types also qualify as transfer
    // points.
    if (conveyor instanceof PalletConveyor) {
      return true;
    }

    if (conveyor instanceof TT08xxPalletConveyor) {
      return true;
    }

    if (conveyor instanceof BinConveyor) {
      return true;
    }

    if (conveyor instanceof BinCaseConveyor) {
      return true;
    }

    if (conveyor instanceof PCXBinConveyor) {
      return true;
    }

    return false;
  }

  public void setError4TransferPoint(boolean setError) {
    // Without a resolved transfer point this does nothing.
    if (transferPointConveyor == null)
      return;

    core.logInfo(this, "set error=" + setError + " for conveyor " + transferPointConveyor);

    // Sets the error state, then triggers the conveyor, its inputs, its outputs and its observers
    // so neighbours re-evaluate.
    transferPointConveyor.setError(setError);
    transferPointConveyor.triggerEntity();

    transferPointConveyor.triggerInputs();
    transferPointConveyor.triggerOutputs();
    transferPointConveyor.triggerObservers();

    // Each supported type asks its own controller for a status request, with the arguments that
    // type's call takes. The checks are separate ifs, so a conveyor matching several types makes
    // several requests, and a missing controller skips its request.
    if (transferPointConveyor instanceof PalletConveyor) {
      PalletConveyor instance = (PalletConveyor) transferPointConveyor;

      if (instance.getController() != null)
        instance.getController().handleStatusRequest(0);
    }

    if (transferPointConveyor instanceof TT08xxPalletConveyor) {
      TT08xxPalletConveyor instance = (TT08xxPalletConveyor) transferPointConveyor;

      if (instance.getController() != null)
        instance.getController().handleStatusRequest();
    }

    if (transferPointConveyor instanceof BinConveyor) {
      BinConveyor instance = (BinConveyor) transferPointConveyor;

      if (instance.getController() != null)
        instance.getController().handleStatusRequest(0);
    }

    if (transferPointConveyor instanceof BinCaseConveyor) {
      BinCaseConveyor instance = (BinCaseConveyor) transferPointConveyor;

      if (instance.getController() != null)
        instance.getController().handleStatusRequest(0);
    }

    if (transferPointConveyor instanceof PCXBinConveyor) {
      PCXBinConveyor instance = (PCXBinConveyor) transferPointConveyor;

      if (instance.getController() != null)
        instance.getController().handleStatusRequest(instance.getController().getPcxId());
    }
  }
}

/*
 * Models an SRM transfer point that holds one pallet at a fixed rack location and stamps that
 * location onto every pallet it receives. When the pair-building timeout is positive, onReset
 * links this point with a neighbouring transfer point as the start and end of a pair. On that
 * pair, onInput starts a wait on the end conveyor and onTopicTimeout then completes the pair,
 * restarts the wait or releases the pallet alone. While a decision is pending, readyForInput holds
 * back pallets headed for the start conveyor. The outcome is a TT10 with order status 2 and the
 * OS3-LSB bit set, and handleCompletion skips pairable pallets so only this logic sends their
 * telegram.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A Pallet SRM transfer point controlled via TT10.
 * 
 * It supports multi-place transfer point pair-building where 2 pallets may be
 * moved into the bay at the same time.
 * 
 * Two modes are supported:
 * 
 * 1) MFS-controlled pair-building ('pairBuildingTimeout' is 0, the default):
 * a pallet may be paired if the configured 'pairBuildingBit' in the OS3-LSB
 * byte of its TT10 is set.
 * 
 * 2) SOC-controlled pair-building ('pairBuildingTimeout' is greater than 0):
 * two connected transfer points form a pair-building start and end conveyor.
 * A pallet on the end conveyor waits up to the timeout for a second pallet on
 * the start conveyor. Pair-building may be restricted to certain TU types via
 * the 'pairBuildingTypes' attribute.
 */
public class TT10PalletSRMTransferPoint extends TT10PalletConveyor implements IRackLocation, ISRMDiscreteTransferPoint {

  private static final long serialVersionUID = 1L;

  /**
   * Topic key passed to startTopicTimeOut and matched in onTopicTimeout; the normal wait and the
   * quick 2L decision forced from readyForInput share it.
   */
  private static final String TOPIC_PAIRBUILDING = "pairBuilding";

  /**
   * Together with x, y, depth and aisle this forms the point's only rack location, copied as
   * integer tags onto each arriving pallet and rendered as "aisle/x/y/side/depth" for uniqueness
   * checks.
   */
  protected int side;
  protected int x;
  protected int y;
  protected int depth;
  protected int aisle = 0;

  /**
   * Index into the boolean array returned by getOrderStatus3LSB; read to decide MFS pairing and
   * written when a telegram is sent.
   */
  @PropertyTooltip("which bit in TT10 in the OS3-LSB byte indicates/controls pair-building (default: bit 0) ?")
  protected int pairBuildingBit;
      
  /**
   * Values of 0 or less select MFS mode through isMfsPairBuilding; only a positive value lets
   * onReset link two transfer points.
   */
  @PropertyTooltip("timeout (ms) for SOC-controlled pair-building at multi-place SRM transfer point.<br>"
      + "The value 0 means that pair-building is MFS-controlled.")
  protected int pairBuildingTimeout;

  
  /**
   * Consulted only in SOC mode and compared with Pallet.getType(); an empty list makes every
   * pallet pairable.
   */
  @PropertyTooltip("optional list of TU types (SOC type ids) which may be paired together<br>"
      + "(SOC-controlled pair-building at multi-place SRM transfer point).<br>"
      + "An empty list implies that all types may be paired.<br>"
      + "Otherwise, only pallets of types in the list may be paired")
  protected List<PalletSRMTransefrPointPairBuildingType> pairBuildingTypes;

  //
  // pair-building conveyors
  //
  protected transient TT10PalletSRMTransferPoint pairBuildingStartConveyor;
  protected transient TT10PalletSRMTransferPoint pairBuildingEndConveyor;  

  public TT10PalletSRMTransferPoint() {
    super();
    this.x = 0;
    this.y = 0;
    this.side = 0;
    this.depth = 0;

    this.pairBuildingTimeout = 0; // MFS controlled pair-building per default
    this.pairBuildingTypes = new ArrayList<PalletSRMTransefrPointPairBuildingType>();
  }

  @Override
  public void onAttributesChanged() {
    // Property names here must match those read back in onPropertiesChanged, or edits are lost.
    super.onAttributesChanged();
    setIntegerProperty("aisle", aisle, 0, "Transfer Point");
    setIntegerProperty("x", x, 0, "Transfer Point");
    setIntegerProperty("y", y, 0, "Transfer Point");
    setIntegerProperty("side", side, 0, "Transfer Point");
    setIntegerProperty("depth", depth, 0, "Transfer Point");

    setIntegerProperty("pairBuildingBit", pairBuildingBit, 0, 7, "Multi-Place Transfer Point");
    setIntegerProperty("pairBuildingTimeout", pairBuildingTimeout, "Multi-Place Transfer Point");
    setListProperty("pairBuildingTypes", pairBuildingTypes, "Multi-Place Transfer Point", createPojoListProperty(PalletSRMTransefrPointPairBuildingType.class));
  }

  @Override
  public void onPropertiesChanged() {
    this.aisle = getIntegerProperty("aisle");
    this.x = getIntegerProperty("x");
    this.y = getIntegerProperty("y");
    this.side = getIntegerProperty("side");
    this.depth = getIntegerProperty("depth");

    this.pairBuildingBit = getIntegerProperty("pairBuildingBit");
    this.pairBuildingTimeout = getIntegerProperty("pairBuildingTimeout");
    this.pairBuildingTypes = getListProperty("pairBuildingTypes", PalletSRMTransefrPointPairBuildingType.class);    
    
    // The superclass hook runs only after this class's fields hold the edited values.
    super.onPropertiesChanged();
  }

  @Override
  public Object clone() { // clone/copy attributes
    // Logs and returns null on failure, so callers must handle a null copy.
    try {
      return (TT10PalletSRMTransferPoint)super.clone();
    } catch (Exception e) {
      core.logError(this, "unable to clone entity: " + e.toString(), e);
      return null;
    }
  }
  
  @Override
  public void onLoad() {
    super.onLoad();    
    // Replacing a null list with an empty one keeps isPairBuildingAllowed free of a null check,
    // which in SOC mode means all types become pairable.
    if (this.pairBuildingTypes == null) {
      this.pairBuildingTypes = new ArrayList<PalletSRMTransefrPointPairBuildingType>();
    }
  }
    
  @Override
  public void onReset() {
    super.onReset();
    
    //
    // detect pair-building start conveyor and pair-building end conveyor
    // if a pair-building timeout is defined and two transfer points are connected
    //
    this.pairBuildingStartConveyor = null;
    this.pairBuildingEndConveyor = null;
    // A point that outputs to a transfer point becomes start, one fed by a transfer point becomes
    // end; the input loop runs last, so it wins if both apply. Example: A feeds B, both with
    // timeout 500; each gets start=A and end=B. The last match in each loop is the one kept.
    if (pairBuildingTimeout > 0) {
      for (Entity output : outputs) {
        if (output instanceof TT10PalletSRMTransferPoint) {
          this.pairBuildingStartConveyor = this;
          this.pairBuildingEndConveyor = (TT10PalletSRMTransferPoint)output;
        }        
      }
      for (Entity input : inputs) {
        if (input instanceof TT10PalletSRMTransferPoint) {
          this.pairBuildingStartConveyor = (TT10PalletSRMTransferPoint)input;
          this.pairBuildingEndConveyor = this;
        }
      }   
    }
  }
  
  @Override
  public void onTrigger(Entity from) {
    super.onTrigger(from);
    // The end conveyor passes each trigger on to its inputs, so a start conveyor refused earlier
    // gets to re-check readyForInput.
    if (isPairBuildingEndConveyor()) {
      triggerInputs();
    }
  }
  
  @Override
  public void onInput(Entity input, Item item) {
    super.onInput(input, item);
    
    //
    // tag the pallet with the rack location of this transfer point
    //
    item.setIntegerTag("aisle", aisle);
    item.setIntegerTag("x", x);
    item.setIntegerTag("y", y);
    item.setIntegerTag("side", side);
    item.setIntegerTag("depth", depth);
    
    // Every item reaching this point is assumed to be a Pallet; another Item type fails this cast.
    Pallet pallet = (Pallet)item;
    if (isPairBuildingAllowed(pallet)) {    
      // A pallet landing on the start conveyor while the end conveyor holds a settled pallet
      // completes the pair at once; in MFS mode both links are null, so neither branch runs.
      if (isPairBuildingStartConveyor() && isPairComplete()) {
        handlePairCompletion(pallet);
      }
      if (isPairBuildingEndConveyor() && pairBuildingTimeout > 0) {
        core.logInfo(this, "start pair-building timeout for pallet " + pallet);
        startPairBuildingTimeout(pallet);
      }
    }    
  }  
  
  @Override
  public void onTopicTimeout(String topic, Item item) {
    // hasItem(item) discards timeouts for pallets that have already left this point.
    if (TOPIC_PAIRBUILDING.equals(topic) && hasItem(item)) {
      Pallet pallet = (Pallet)item;
      // A null TT10 means a telegram was already sent for this pallet, since both handlers clear
      // it before sending.
      if (pallet.getTT10() != null) {
        if (isPairComplete()) {
          handlePairCompletion(pallet);
        } else if (willPairBeComplete()) {
          core.logInfo(this, "re-start pair-building timeout for pallet " + pallet);
          startPairBuildingTimeout(pallet);
        } else {
          handleNoPairCompletion(pallet);
        }
      }    
    }
  }
  
  /**
   * Sends only when the TT10 destination equals this point's alias; otherwise nothing is sent and
   * the pallet keeps its TT10. The nopair tag marks the pallet as released alone.
   */
  public void handleNoPairCompletion(Pallet pallet) {
    core.logInfo(this, "handle no-pair completion for pallet " + pallet);

    TT10 tt10 = pallet.getTT10();    
    if (tt10 != null && tt10.getDestinationConveyerID().equals(getAliasId())) {
      
      // handle this like "oneplace"                 
      pallet.setTag("nopair", true);
      pallet.setTT10(null);
      tt10.setOrderStatus2(1);
      tt10.getOrderStatus3LSB()[pairBuildingBit] = false; // single-place
      sendTT10(tt10, pallet); 
    }        
  }
  
  /**
   * Reads the first item of both linked conveyors, so both links and both items must exist; the
   * shown callers check isPairComplete first. The end pallet gets order status 2 value 1 and the
   * start pallet value 2; the pallet argument is only logged.
   */
  public void handlePairCompletion(Pallet pallet) {
    core.logInfo(this, "handle pair completion for pallet " + pallet);
    
    Pallet pallet1 = (Pallet)pairBuildingEndConveyor.getFirstItem();
    Pallet pallet2 = (Pallet)pairBuildingStartConveyor.getFirstItem();
    
    TT10 tt1 = pallet1.getTT10();
    TT10 tt2 = pallet2.getTT10();
    if (tt1 != null) {      
      core.logInfo(this, "handle completion at pair building end conveyor for pallet " + pallet1);
      pallet1.setTT10(null);
      tt1.setOrderStatus2(1);
      tt1.getOrderStatus3LSB()[pairBuildingBit] = true; // multi-place
      pairBuildingEndConveyor.sendTT10(tt1, pallet1);                    
    }
    if (tt2 != null) {
      core.logInfo(this, "handle completion for at pair building start conveyor for pallet " + pallet2);
      pallet2.setTT10(null);
      tt2.setOrderStatus2(2);
      tt2.getOrderStatus3LSB()[pairBuildingBit] = true; // multi-place
      pairBuildingStartConveyor.sendTT10(tt2, pallet2);
    }  
  }      
  
  @Override
  public void handleCompletion(Pallet pallet) {
    // In MFS mode a pallet is pairable when its bit is set; in SOC mode when its type is allowed.
    // Pairable pallets are finished by handlePairCompletion or handleNoPairCompletion instead.
    if (!isPairBuildingAllowed(pallet)) {
      super.handleCompletion(pallet);
    } // pairable pallets are completed by the pair-building logic
  }  
  
  @Override
  public void handleTransportOrder(TT10 telegram) {
    //
    // delegate the order to a connected input transfer point of the same
    // conveyor system and unit if this one is empty or already has an order
    //
    if (!hasItem() || hasOrder()) {
      for (Entity input : inputs) {
        if (input instanceof TT10PalletSRMTransferPoint) {
          TT10PalletSRMTransferPoint transferpoint = (TT10PalletSRMTransferPoint)input;
          if (transferpoint.getConveyorSystem() == getConveyorSystem() && transferpoint.getConveyorUnit() == getConveyorUnit()) {
            transferpoint.handleTransportOrder(telegram);
            core.logInfo(this, "transport order delegated to " + transferpoint); 
            return;
          }     
        }
      }      
    }          
    super.handleTransportOrder(telegram);
  }
  
  public void startPairBuildingTimeout(Pallet pallet) {
    // Uses this point's own timeout, and the expiry comes back to this point's onTopicTimeout.
    startTopicTimeOut(pairBuildingTimeout, TOPIC_PAIRBUILDING, pallet);
  }
  
  @Override
  public boolean readyForInput(Entity input, Item item) {
    // Only the start conveyor gates input. If either pallet is not pairable, the feeder observes
    // the end conveyor and a 2L timeout forces the end pallet to be released alone. If both are
    // pairable but the end pallet has no TT10, input is refused until the end conveyor notifies.
    if (isPairBuildingStartConveyor()) {      
      Pallet other = (Pallet)pairBuildingEndConveyor.getFirstItem();
      if (other != null) {        
        if (!isPairBuildingAllowed((Pallet)item) || !isPairBuildingAllowed(other)) { // one of the pairs is not allowed for pair-building => single-place transfer  
          pairBuildingEndConveyor.addObserver(input);
          pairBuildingEndConveyor.startTopicTimeOut(2L, TOPIC_PAIRBUILDING, other); // take immediate decision
          return false;
        } else if (isPairBuildingAllowed(other) && other.getTT10() == null) { // first pallet is in decision process
          pairBuildingEndConveyor.addObserver(input);                            
          return false;
        } 
      }                  
    }      
    return super.readyForInput(input, item);
  }  
  
  @Override
  public boolean readyForGet() {
    // A pallet may be taken only when it is present, not moving and the point has no error.
    return (hasItem() && !inTransfer() && !isError());
  }
  
  @Override
  public boolean readyForPut() {
    // Put is the reverse of get: the point must be empty, idle and without error.
    return (!hasItem() && !inTransfer() && !isError());
  }
  
  @Override
  public boolean hasItem(String itemId) {
    // Only the first item is checked, matching the single-pallet capacity used throughout.
    Pallet pallet = (Pallet)getFirstItem();
    if (pallet != null && pallet.is(itemId)) {
      return true;
    }
    return false;
  }

  @Override
  public boolean hasItem(int type) {
    Pallet pallet = (Pallet)getFirstItem();
    if (pallet != null && pallet.getType() == type) {
      return true;
    }
    return false;
  }
  
  public boolean isPairComplete() {
    // True only when both linked conveyors hold a pallet and neither is in transfer; unlinked
    // points always get false.
    if (pairBuildingStartConveyor != null && pairBuildingEndConveyor != null && 
        pairBuildingStartConveyor.hasItem() && pairBuildingEndConveyor.hasItem() && 
        !pairBuildingStartConveyor.inTransfer() && !pairBuildingEndConveyor.inTransfer()) {
      return true;
    }
    return false;
  }
  
  public boolean willPairBeComplete() {
    // Matches the state where the start conveyor is empty but has a pallet in transfer and the end
    // pallet is settled.
    if (pairBuildingStartConveyor != null && pairBuildingEndConveyor != null && 
        !pairBuildingStartConveyor.hasItem() && pairBuildingEndConveyor.hasItem() && 
        pairBuildingStartConveyor.inTransfer() && !pairBuildingEndConveyor.inTransfer()) {
      return true;
    }
    return false;    
  }
  
  public boolean isPairBuildingAllowed(Pallet pallet) {
    if (isMfsPairBuilding()) {
      TT10 tt10 = pallet.getTT10();
      // In MFS mode a pallet without a TT10 is never pairable.
      return (tt10 != null) && tt10.getOrderStatus3LSB()[pairBuildingBit];
    } else {
      if (pairBuildingTypes.isEmpty()) {
        return true;
      }
      for (PalletSRMTransefrPointPairBuildingType type : pairBuildingTypes) {
        if (type.getTuType() == pallet.getType())
          return true;
      }        
      return false;
    }
  }
  
  public boolean isPairBuildingConveyor() {
    return isPairBuildingStartConveyor() || isPairBuildingEndConveyor();
  }
  
  public boolean isPairBuildingStartConveyor() {
    // Identity check, so a point is start only when onReset linked it to itself.
    return pairBuildingStartConveyor == this;
  }
  
  public boolean isPairBuildingEndConveyor() {
    return pairBuildingEndConveyor == this;
  }
      
  @Override
  public void onValidate(List<ValidationMessage> results) {
    super.onValidate(results);
    
    // Compares this point's location string with that of every other entity that is both an
    // ISRMTransferPoint and an IRackLocation, adding one message per clashing string.
    Set<String> defaultLocations = getDefaultRackLocations("default");
    for (Entity entity : core.getEntities()) {
      if (entity != this && entity instanceof ISRMTransferPoint && entity instanceof IRackLocation) {
        IRackLocation other = (IRackLocation)entity;
        Set<String> otherLocations = other.getDefaultRackLocations("default");
        for (String loc : otherLocations) {
          if (defaultLocations.contains(loc)) {
            results.add(new ValidationMessage(this, "locations",
                "default rack location " + loc + " is not unique (also defined in " + entity + ")"));
          }        
        }
      }
    }
  }
  
  @Override
  public String getToolTip() {
    return super.getToolTip() + "<br>pairBuildingStart=" + isPairBuildingStartConveyor() + "<br>pairBuildingEnd=" + isPairBuildingEndConveyor();
  }
  
  @Override
  public void onDraw(Graphics g, Viewport viewport) {
    getViewportPolygon(viewport, xpointsi, ypointsi);

    // fill
    if (!transparent) {
      g.setColor(getBackgroundColor());
      g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
    }
    g.setColor(getForegroundColor());
    g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

    // draw inner border
    xpointsi[0] += 2; ypointsi[0] += 2;
    xpointsi[1] -= 2; ypointsi[1] += 2;
    xpointsi[2] -= 2; ypointsi[2] -= 2;
    xpointsi[3] += 2; ypointsi[3] -= 2;
    g.drawPolygon(xpointsi, ypointsi, 4);
    if (viewport.showDetails(core)) {
      g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);  
      g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);
      String loc = aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
      g.drawString(loc, xpointsi[0] + 4, ypointsi[0] + 42);

      g.drawString(Integer.toString(deskArea), xpointsi[0] + 4, ypointsi[0] + 56);
      
      // Letters are joined with "/" and the trailing slash cut, e.g. a source and destination
      // point shows "S/D".
      String flags = "";
      if (isSourcePoint())
        flags += "S/";
      if (isAnnouncementPoint())
        flags += "A/";
      if (isDestinationPoint())
        flags += "D/";
      if (isInfoPoint())
        flags += "I/";
      if (isDevCompletionPoint())
        flags += "X/";
      if (!flags.isEmpty()) {
        flags = flags.substring(0, flags.length() - 1);        
      }
      
      g.drawString(flags, xpointsi[3] + 4, ypointsi[3] - 5);
    }
  }
    
  @Override
  public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
    // The space argument is ignored; only the five coordinates are compared.
    if (this.aisle == _aisle && this.x == _x && this.y == _y && this.side == _side && this.depth == _depth) {
      return true;
    }
    return false;
  }
  
  @Override
  public Set<String> getDefaultRackLocations(String space) {
    Set<String> result = new HashSet<String>();
    // Example: aisle 1, x 12, y 3, side 2, depth 1 gives "1/12/3/2/1", the string onValidate
    // compares.
    result.add(this.aisle + "/" + this.x + "/" + this.y + "/" + this.side + "/" + this.depth);
    return result;
  } 
  
  @Override
  public Item getItemAtRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
    // Returns the held pallet whatever coordinates are asked for, since the point covers a single
    // location.
    return getFirstItem();
  }
  
  @Override
  public double getRackLocationPosx(String space, int _aisle, int _x, int _y, int _side, int _depth) {
    // The entity position serves as the location position; all coordinate arguments are ignored.
    return this.posx;
  }
  
  @Override
  public double getRackLocationPosy(String space, int _aisle, int _x, int _y, int _side, int _depth) {
    return this.posy;
  }
  
  @Override
  public double getRackLocationPosz(String space, int _aisle, int _x, int _y, int _side, int _depth) {
    return this.posz;
  }
  
  @Override
  public boolean isRack() {
    return false;
  }

  @Override
  public boolean isStateless() {
    return false;
  }

  @Override
  public int getSide() {
    return side;
  }

  public void setSide(int side) {
    this.side = side;
  }

  @Override
  public int getX() {
    return x;
  }

  public void setX(int x) {
    this.x = x;
  }

  @Override
  public int getY() {
    return y;
  }

  public void setY(int y) {
    this.y = y;
  }

  @Override
  public int getDepth() {
    return depth;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }

  @Override
  public int getAisle() {
    return aisle;
  }

  public void setAisle(int aisle) {
    this.aisle = aisle;
  }

  public boolean isMfsPairBuilding() {
    // Zero or negative timeouts both count as MFS mode, the exact complement of isSocPairBuilding.
    return pairBuildingTimeout <= 0;
  }
  
  public boolean isSocPairBuilding() {
    return pairBuildingTimeout > 0;
  }
  
  public int getPairBuildingBit() {
    return pairBuildingBit;
  }

  public void setPairBuildingBit(int pairBuildingBit) {
    this.pairBuildingBit = pairBuildingBit;
  }

  public int getPairBuildingTimeout() {
    return pairBuildingTimeout;
  }

  public void setPairBuildingTimeout(int pairBuildingTimeout) {
    this.pairBuildingTimeout = pairBuildingTimeout;
  }
  
  public List<PalletSRMTransefrPointPairBuildingType> getPairBuildingTypes() {
    return pairBuildingTypes;
  }

  public void setPairBuildingTypes(List<PalletSRMTransefrPointPairBuildingType> pairBuildingTypes) {
    this.pairBuildingTypes = pairBuildingTypes;
  }

  public TT10PalletSRMTransferPoint getPairBuildingStartConveyor() {
    return pairBuildingStartConveyor;
  }

  public void setPairBuildingStartConveyor(TT10PalletSRMTransferPoint pairBuildingStartConveyor) {
    this.pairBuildingStartConveyor = pairBuildingStartConveyor;
  }

  public TT10PalletSRMTransferPoint getPairBuildingEndConveyor() {
    return pairBuildingEndConveyor;
  }

  public void setPairBuildingEndConveyor(TT10PalletSRMTransferPoint pairBuildingEndConveyor) {
    this.pairBuildingEndConveyor = pairBuildingEndConveyor;
  }

}

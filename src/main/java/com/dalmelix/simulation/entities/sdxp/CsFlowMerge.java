/*
 * Merge flow control for an SDXP conveyor that decides which waiting input item goes next.
 * trackNextInput records input ports through the base trackNextPort. compareInputPriority orders
 * two items: in "priority" or "ratio" mode with more than one tracked input, the item whose entity
 * comes first in the tracked map wins, and in every other case the last-input-time comparison
 * decides. getParameterAsList parses the parameter string into integers, and getTimeout always
 * reports 0.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.LastInputTimeComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsFlowMerge extends AbstractCsFlowControl {

  private static final long serialVersionUID = 1L;

  /**
   * Returned by getTagName as this control's tag name.
   */
  public static final String TAG = "merge-timeout";

  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @StringProperty(allowed = { "", "age", "priority", "ratio" })
  @PropertyTooltip("determines the logic at a merge junction not under MFS control,<br>when items are waiting at more than one input:<br>- age=(default) input item which has been waiting longest <br>- priority=input item according to the order defined by parameter<br>- ratio=input items according to the mix ratio defined by parameter")
  protected String mode;

  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @StringProperty(tooltip = "parameter relevant for mode 'priority' or 'ratio',<br>the value is a comma-separated list:<br>- priority=input numbers in order of priority, e.g. \"2,0,1\" (input 2, then 0, then 1)<br>- ratio=mix ratio values for the inputs 0, 1, 2, etc, e.g. \"2,2\" (ratio 2:2) or \"1,3\" (ratio 1:3)")
  protected String parameter;

  @Override
  public CsFlowMerge clone() {
    try {
      return (CsFlowMerge) super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Stores the conveyor before base validation, which getConveyorLinks needs.
   */
  public List<ValidationMessage> onValidate(AbstractSdxpConveyor _conveyor) {
    conveyor = _conveyor;
    return onValidate("merge", "input");
  }

  public void trackNextInput(Entity input, Item item) {
    trackNextPort(input, item);
  }

  /**
   * @return negative int, zero or positive int as item 1 and item 2 should be next to be sent.
   */
  public int compareInputPriority(Item item1, Item item2) {

    // logic according mode...
    if (this.getNextPortListMap().size() > 1) {
      // The parameter values are not read here; priority follows the iteration order of the
      // tracked map.
      if ("priority".equals(mode) || "ratio".equals(mode)) {
        // Two items from the same entity skip the loop and are ordered by input time.
        if (!item1.getEntity().getId().equals(item2.getEntity().getId())) {
          for (Entity input : this.getNextPortListMap().keySet()) {
            // the input found first gets more priority:
            if (input.getId().equals(item1.getEntity().getId()))
              return -1;
            // If neither entity is among the tracked inputs, the loop ends and input time decides.
            if (input.getId().equals(item2.getEntity().getId()))
              return 1;
          }
        }
      }
    }

    // ... otherwise, the earlier input gets more priority...
    return LastInputTimeComparator.compare(item1, item2);
  }


  @Override
  public List<Entity> getConveyorLinks() {
    // Only inputs that are AbstractConveyor instances are reported as links.
    return conveyor.getInputs().stream().filter(AbstractConveyor.class::isInstance).map(AbstractConveyor.class::cast).collect(Collectors.toList());
  }

  @Override
  public String getTagName() {
    return TAG;
  }

  @Override
  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  @Override
  public String getParameter() {
    return parameter;
  }

  @Override
  public List<Integer> getParameterAsList(){
    List<Integer> result = new ArrayList<>();
    // A null or empty parameter gives an empty list, not null.
    if(parameter == null || parameter.isEmpty())
      return result;
    
    for(String part : commaOrColon.split(parameter)) {
      try {
        result.add(Integer.valueOf(part));
      } catch(NumberFormatException e) {
        // Any part Integer.valueOf rejects makes the whole result null, so callers must tell null
        // (bad format) from empty (no parameter).
        return null;
      }
    }
    return result;
  }  
  
  
  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  @Override
  public int getTimeout() {
    // Always 0, whatever is configured, so merges report no timeout.
    return 0;
  }

}

/*
 * Distributor flow control for an SDXP conveyor that picks the output port for an item.
 * nextOutputPort tries, in order, the compiled Groovy projectLogic closure, a single tracked next
 * port, a forced-output tag on the item, and then walks the tracked outputs taking the first
 * conveyor ready to accept the item. It waits with -1 on the first busy one until that port or the
 * item has timed out. The closure is transient: onReset clears it and it is recompiled on entering
 * runtime mode or on state restore, so until then executeProjectLogic returns null.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.properties.GroovyCodeProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.GroovyUtils;

import groovy.lang.Closure;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.groovy.control.CompilationFailedException;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsFlowDistributor extends AbstractCsFlowControl {

  private static final long serialVersionUID = 1L;

  /**
   * Returned by getTagName as this control's tag name, distinct from the merge's tag.
   */
  public static final String TAG = "distributor-timeout";

  /**
   * Item tag holding an integer output port; nextOutputPort honours it only when several outputs
   * are tracked, and trackNextOutput removes it once more than one output is tracked.
   */
  public static final String FORCE_OUTPUT_TAG = "distributor-force-output";

  /**
   * Read only through the getMode override; "" is an allowed value alongside the named modes.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @StringProperty(allowed = { "", "priority", "ratio" })
  @PropertyTooltip("determines the logic at a distributor junction not under MFS control,<br>when more than one output is free and available:<br>- priority=send item to the output according to the order defined by parameter<br>- ratio=send items to outputs according to the distribute ratio defined by parameter<br>- default is ratio 1:1...")
  protected String mode;

  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @IntegerProperty(min = 0, tooltip="Timeout (millis) for distribtor. Wait this long until overflowing.")
  protected int timeout;

  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @StringProperty(tooltip = "parameter relevant for mode 'priority' or 'ratio'.<br>the value is a comma-separated list:<br>- priority=output numbers in order of priority, e.g. \"2,0,1\" (output 2, then 0, then 1)<br>- ratio=distribute ratio values for the outputs 0, 1, 2, etc, e.g. \"2,2\" (ratio 2:2) or \"1,3\" (ratio 1:3)")
  protected String parameter;

  /**
   * The closure gets the item and this distributor's conveyor and must return an Integer port or
   * null; a non-empty value is compiled by compileGroovyClosure.
   */
  @GroovyCodeProperty(spec = "Item item, Entity entity -> return Integer", tooltip = "implementation of project-specific (PLC) distributor logic as groovy closure:<br>return output port number, or null to apply normal rules.<br>")
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  protected String projectLogic;

  // not serialized/transient: groovy closure compiled on reset/restore...
  private transient Closure projectLogicClosure;

  @Override
  public CsFlowDistributor clone() {
    try {
      return (CsFlowDistributor) super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Stores the conveyor first, because compileGroovyClosure and nextOutputPort later dereference
   * it.
   */
  public List<ValidationMessage> onValidate(AbstractSdxpConveyor _conveyor) {
    conveyor = _conveyor;
    return onValidate("distributor", "output");
  }

  @Override
  public void onReset(AbstractSdxpConveyor _conveyor) {
    super.onReset(_conveyor);
    // Cleared on every reset so stale logic is not kept; it is recompiled only when Animation
    // reports entering runtime mode.
    projectLogicClosure = null;
    if (Animation.isEnteringRuntimeMode()) {
      compileGroovyClosure();
    }
  }

  public void onRestoreState(RuntimeStateMap<Entity> state) {
    // The state map is not read; the transient closure is not restored, so it is rebuilt from
    // projectLogic.
    compileGroovyClosure();
  }
  
  public void compileGroovyClosure() {
    // Null or empty projectLogic leaves the closure as it is; a compile failure is logged against
    // the conveyor and also leaves it unchanged.
    if (StringUtils.isNotEmpty(projectLogic))
      try {
        projectLogicClosure = GroovyUtils.evaluateAsClosure(projectLogic);
      } catch (CompilationFailedException cfe) {
        conveyor.getCore().logError(conveyor, "Compilation exception in src code: " + projectLogic, cfe);
      }

  }

  public void trackNextOutput(Entity output, Item item) {
    trackNextPort(output, item);

    // if more than one outputs are possible, forget forcedOutput tag:
    if (nextPortListMap != null && nextPortListMap.size() > 1) {
      item.delTag(CsFlowDistributor.FORCE_OUTPUT_TAG);
    }

  }

  /**
   * Evaluates the projectLogic.
   *
   * @param item
   * @return projectLogic's result port or null
   *
   */
  public Integer executeProjectLogic(Item item) {
    if (projectLogicClosure != null) {
      // The cast means a closure returning a non-Integer throws ClassCastException here.
      return (Integer) projectLogicClosure.call(new Object[]{item, conveyor});
    } else {
      return null;
    }
  }

  public int nextOutputPort(Item item) {

    Integer res = executeProjectLogic(item);
    // A closure result bypasses tracking, tags and readiness checks entirely, and is returned even
    // if negative.
    if (res != null)
      return res; // PLC has determined the output.

    // A null item or an empty tracked map falls through to -1.
    if (item != null && !this.getNextPortListMap().isEmpty()) {

      // if only one output has been determined by GoTo, take this:
      if (nextPortListMap.size() == 1) {
        Entity output = nextPortListMap.keySet().iterator().next();
        return conveyor.getOutputPort(output);
      }

      // item forced to a specific output:
      if (item.hasTag(CsFlowDistributor.FORCE_OUTPUT_TAG)) {
        return item.getIntegerTag(CsFlowDistributor.FORCE_OUTPUT_TAG);
      }

      // Only the first busy conveyor in map order counts as preferred. Example: outputs A busy and
      // B ready; while neither A's port nor the item has timed out the result is -1, and once
      // either has, A is marked timed out and the loop returns B's port. If B is busy too, it is
      // not checked and the result is -1.
      boolean preferredOutput = true;
      for (Entity output : nextPortListMap.keySet()) {
        if (output instanceof AbstractConveyor) {
          AbstractConveyor outputConveyor = (AbstractConveyor) output;
          if (outputConveyor.readyForInputTransfer(item)) {
            return conveyor.getOutputPort(output);// don't look forward
          } else { // not ready
            if (preferredOutput) {
              // only for the preferred output (because a competitor has higher
              // prio)
              // check state:
              AbstractCsFlowControl.PortInfo portInfo = nextPortListMap.get(output);
              if (portInfo.timedOut || isTimedOut(item)) {
                // Stays set on the port info, so later calls skip waiting on this output while it
                // remains set.
                portInfo.timedOut = true;
                // try to overflow to next prioritized output...
              } else {
                // try the next output later...
                return -1;
              }
            }
            preferredOutput = false;
          }
        } else {
          // Non-conveyor outputs are taken at once without any readiness check.
          return conveyor.getOutputPort(output);// don't look forward
        }

      } // for
    }

    return -1;

  }

  @Override
  public List<Entity> getConveyorLinks() {
    // Only outputs that are AbstractConveyor instances are reported as links.
    return conveyor.getOutputs().stream().filter(AbstractConveyor.class::isInstance).map(AbstractConveyor.class::cast).collect(Collectors.toList());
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

  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  @Override
  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * project-specific PLC logic.
   */
  public String getProjectLogic() {
    return projectLogic;
  }

  public void setProjectLogic(String projectLogic) {
    this.projectLogic = projectLogic;
  }

  /**
   * Uses the same non-empty test as compileGroovyClosure, so true means a closure is compiled on
   * reset or restore.
   */
  public boolean hasProjectLogic() {
    return StringUtils.isNotEmpty(projectLogic);
  }

}

/*
 * Animates wrapping by spinning the conveyor's first item while the action executes.
 * onStartExecution records the item's rotation. onDrawItemBeingWrapped sets the rotation from
 * getInterpolatedWrapRotation on each draw. onFinishExecution restores the recorded rotation after
 * the superclass has finished.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsActionWrapper extends AbstractCsAction {

    
    private static final long serialVersionUID = 1L;
    
    @StringProperty(tooltip = "name of the wrapper action")
    protected String actionName;
    
    @LongProperty(tooltip = "time in millis that wrapping takes to be executed", min = 0)
    protected long executionTime;
    
    @BooleanProperty(tooltip = "can the wrapper action be ordered with the RPIREP telegram?")
    protected boolean rpInfoReply;
    
    @BooleanProperty(tooltip = "can the wrapper action be ordered with the APINST telegram?<br>Note: if neither rpInfoReply not apInstruction are configured, the wrapper works autonomously")
    protected boolean apInstruction;

    /**
     * Rotation to return to; marked as runtime state so it survives a state save and restore.
     */
    @RuntimeState
    protected transient double startItemRotation; 
    
    
    /**
     * f is the fraction of execution time elapsed, and the item turns ten full circles over it.
     * Example: start 90, f = 0.25 gives (90 + 900) % 360 = 270. Once f reaches 1, or when not
     * executing, the start rotation is returned.
     */
    public double getInterpolatedWrapRotation() {
        if(isExecuting()) {
            double t = getCore().now();
            double f = (t - executionStartTime) / (executionEndTime - executionStartTime);
            if(f < 1.0) {
                return (startItemRotation + f * 360.0 * 10) % 360;
            }
        }
        return startItemRotation; 
    }
    
    
    @Override
    public boolean isRpInfoReply() { return rpInfoReply; }

    @Override
    public boolean isApInstruction() { return apInstruction; }

    public void setApInstruction(boolean value) { this.apInstruction = value; }

    @Override
    public boolean isNeedLuInfo() { return false; }

    @Override
    public List<String> getParameterNames() { return null; }

    @Override 
    public boolean isActionRequiresItem() { return true; } 
    
    @Override
    public String getName() { return actionName; }

    public void setActionName(String actionName) { this.actionName = actionName; }

    @Override
    public long getExecutionTime() { return executionTime; }

    public void setExecutionTime(long executionTime) { this.executionTime = executionTime; }

    public void setRpInfoReply(boolean rpInfoReply) { this.rpInfoReply = rpInfoReply; }

    public void onDrawItemBeingWrapped() {
        if(isExecuting()) {
            // Rotates the conveyor's first item rather than a stored reference; with no item
            // nothing is drawn.
            Item item = conveyor.getFirstItem();
            if(item != null) item.setRotation(getInterpolatedWrapRotation());
        }
    }
    
    @Override
    public void onStartExecution(Item item, SdxpCsActionStructure actionInstr) {
        // Captured before delegating, so the recorded rotation is the item's rotation on arrival.
        startItemRotation = item.getRotation();
        super.onStartExecution(item, actionInstr);
    }
    
    @Override
    public void onFinishExecution(Item item, SdxpCsActionStructure actionInstr, String result) {
        super.onFinishExecution(item, actionInstr, result);
        // Reset after the superclass finishes, so the item leaves with its original orientation
        // whatever the animation showed.
        item.setRotation(startItemRotation);
    }
    
    
}

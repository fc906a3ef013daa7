/*
 * Absorbs items into a stack on an SDXP conveyor. Each successfully stacked item's barcode is
 * pushed onto stackedBarcodes, and the item is output from the conveyor with a null target. When
 * stackSize barcodes have been collected, a new stack item from createNewStackItem is input and
 * the list is cleared. Stackability is checked in the autonomous path and on ordered execution; a
 * non-stackable item logs an error and switches the conveyor's error state on.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsActionStacker extends AbstractCsActionStackerDestacker {

    private static final long serialVersionUID = 1L;
    
    /**
     * Returned by getName, so it is the name under which the stacking action is ordered.
     */
    @StringProperty(tooltip = "name of the stacking action")
    protected String actionName = "stack";

    @JsonInclude(JsonInclude.Include.ALWAYS)
    @StringProperty(tooltip = "the LU style indicating an item is a stack,<br>if configured, this is checked for before stacking")
    protected String luStyleStack = "STACK";

    @JsonInclude(JsonInclude.Include.ALWAYS)
    @StringProperty(tooltip = "the LU style indicating an item is empty,<br>if configured, this is checked for before stacking")
    protected String luStyleEmpty = "EMPTY";

    @LongProperty(tooltip = "time in millis that stacking takes to be executed", min = 0)
    protected long executionTime = 2500L;
    
    /**
     * Compared against the number of collected barcodes. With 10, the tenth stacked item triggers
     * a new stack; with 0 or 1, every stacked item does.
     */
    @IntegerProperty(tooltip = "default size of stacks", min = 0)
    protected int stackSize = 10;

    @BooleanProperty(tooltip = "can the stacking action be ordered with the RPIREP telegram?<br>Note: if neither rpInfoReply not rpActionSet are configured, the stacker works autonomously")
    protected boolean rpInfoReply;

    @BooleanProperty(tooltip = "can the stacking action be ordered with the APINST telegram?<br>Note: if neither rpInfoReply not apInstruction are configured, the stacker works autonomously")
    protected boolean apInstruction;
    
    
    /**
     * Protected, so outside the package and its subclasses instances are not built with new.
     */
    protected CsActionStacker() {
        super();
    }
    
    
    @Override
    public boolean isExecuteWithoutInstructions(Item item) {
        if(super.isExecuteWithoutInstructions(item)) {
            if(isStackable(item)) return true;
            else {
                conveyor.logError("attempt to auto-stack " + item.getId() + " failed: item is not stackable");
                conveyor.onErrorOn();
            }
        }
        return false;
    }
    
    @Override
    public String getActionResult(Item item, SdxpCsActionStructure actionInstr) {
        String result = super.getActionResult(item, actionInstr);
        if("ok".equals(result) && ! isStackable(item)) {
            conveyor.logError("attempt to stack " + item.getId() + " failed: item is not stackable");
            conveyor.onErrorOn();
            result = "fail";
        } 
        return result;
    }
    
    
    @Override
    public void onFinishExecution(Item item, SdxpCsActionStructure actionInstr, String result) {
        super.onFinishExecution(item, actionInstr, result);
        if("ok".equals(result)) {
            String barcode = getBarcode(item);
            // addFirst keeps the most recently stacked barcode at the head.
            stackedBarcodes.addFirst(barcode);
            conveyor.logDebug("stacked item: " + barcode + ": " + item);
            conveyor.onOutput(null, item);

            //---- stack is full: insert a new stack item
            if(stackedBarcodes.size() >= stackSize) {
                Item stack = createNewStackItem();
                conveyor.logDebug("new stack created: " + stack);
                conveyor.onInput(null, stack);
                stackedBarcodes.clear();
            }
        }
    }
        
    
    @Override
    public long getExecutionTime() { return executionTime; }

    public void setExecutionTime(long executionTime) { this.executionTime = executionTime; }

    @Override
    public int getStackSize() { return stackSize; }

    public void setStackSize(int stackSize) { this.stackSize = stackSize; }

    @Override
    public boolean isRpInfoReply() { return rpInfoReply; }

    public void setRpInfoReply(boolean rpInfoReply) { this.rpInfoReply = rpInfoReply; }

    @Override
    public boolean isApInstruction() { return apInstruction; }

    public void setApInstruction(boolean value) { this.apInstruction = value; }

    @Override
    public boolean isNeedLuInfo() { return false; }

    @Override
    public List<String> getParameterNames() { return null; }

    @Override
    public String getName() { return actionName; }

    public void setActionName(String actionName) { this.actionName = actionName; }

    @Override 
    public boolean isActionRequiresItem() { return true; } 

    @Override
    public String getLuStyleEmpty() { return luStyleEmpty; }

    public void setLuStyleEmpty(String luStyleEmpty) { this.luStyleEmpty = luStyleEmpty; }

    @Override
    public String getLuStyleStack() { return luStyleStack; }

    public void setLuStyleStack(String luStyleStack) { this.luStyleStack = luStyleStack; }


}

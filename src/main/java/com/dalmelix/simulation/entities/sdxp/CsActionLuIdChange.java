/*
 * Action that replaces an item's LU id with the "newLuId" action parameter when execution finishes
 * successfully. It takes no time and can be ordered by RP info reply. A missing parameter or a
 * duplicate barcode records "fail"; a completed change is reported to the conveyor and records
 * "ok".
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.utils.JsonUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;

import java.util.Collections;
import java.util.List;

public class CsActionLuIdChange extends AbstractCsAction {

    private static final long serialVersionUID = 1L;

    public static String NAME = "luIdChange";
    
    /**
     * The only parameter the action declares; its value is read from the action instruction.
     */
    public static String PARAM_NEWLUID = "newLuId";

    @Override
    public String getName() { return NAME; }

    @Override
    public boolean isRpInfoReply() { return true; }

    @Override
    public boolean isApInstruction() { return false; }

    @Override
    public boolean isNeedLuInfo() { return false; }

    @Override
    public long getExecutionTime() { return 0; }
    
    @Override
    public List<String> getParameterNames() { return Collections.singletonList(PARAM_NEWLUID); }

    @Override 
    public boolean isActionRequiresItem() { return true; } 

    
    @Override
    public void onFinishExecution(Item item, SdxpCsActionStructure actionInstr, String result) {
        if(! isSuccessful(result)) {
            super.onFinishExecution(item, actionInstr, result);
        } else {
            String newLuId = actionInstr.getActionParameter(PARAM_NEWLUID);
            if(newLuId == null) {
                conveyor.logWarn("action " + getName() +": missing action parameter " + PARAM_NEWLUID + " ! " + JsonUtils.toJsonString(actionInstr));         
                trackActionResultForItem(item, "fail");
            } else {
                // The duplicate check runs before the id is changed, so a failing check leaves the
                // item's id untouched.
                if(conveyor.isDetectDuplicateBarcode(newLuId, item)) {
                    conveyor.logWarn("action " + getName() + ": fails duplicate barcode check for newLuId=" + newLuId);
                    trackActionResultForItem(item, "fail");
                } else {
                    // The old id is kept so the conveyor can track the change from old to new.
                    String oldLuId = item.getId();
                    item.setId(newLuId);
                    conveyor.logInfo("action " + getName() + ": changed LU id from " + oldLuId + " to " + newLuId + ": " + JsonUtils.toJsonString(actionInstr));         
                    conveyor.trackLuIdentifierChanged(item, oldLuId, newLuId);
                    trackActionResultForItem(item, "ok");
                }
            }
        }
    }

}

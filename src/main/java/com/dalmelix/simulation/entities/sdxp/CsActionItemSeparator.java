/*
 * Separates further LUs from an item on an SDXP conveyor. An original item's LU Further ids, taken
 * from the conveyor's LU information or from its "luFuIds" JSON tag, each become a buffered item
 * through addBufferItem. Finishing the original shrinks, rotates and shifts it, and each buffer
 * item then takes the original's size, tags and LU info. Two pieces of state link the callbacks:
 * the "separated" tag keeps an item from being separated again until onOutput clears it, and
 * posx/posy, written by calculateNextItemPosition after every finished item, place the next buffer
 * item. The optional Groovy decorator is compiled on reset into runtime mode and after state
 * restore, and is then applied to every finished item.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.GroovyCodeProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.GroovyUtils;
import com.dalmelix.simulation.utils.JsonUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import groovy.lang.Closure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.groovy.control.CompilationFailedException;

public class CsActionItemSeparator extends AbstractCsActionItemSeparator {

    private static final long serialVersionUID = 1L;

    /**
     * Set on the original in both finish callbacks, checked first in isForSeparation, and removed
     * again in onOutput.
     */
    public static final String SEPARATED_TAG = "separated";
    
    /**
     * Matched against the LU type from the conveyor's LU information, so with a non-empty list an
     * item without LU information is never separated.
     */
    @StringProperty(allowedProvider = "itemTypeNames", allowOther = true, allowOtherEmpty = true, tooltip = "configure which LU types are separated here.<br>an empty list means that all types are handled")
    public List<String> luTypesForSeparation = new ArrayList<>();
    
    /**
     * With an empty list every further id entry is separated, whatever its key.
     */
    @StringProperty(tooltip = "configure which LU Further Id keys reference LU ids of items to be separated from the current item.<br>an empty list means that all LU Further ids are treated as LU ids")
    public List<String> luIdFurtherIdKeys = new ArrayList<>();

    /**
     * Applied only when the buffer holds at least one separated item.
     */
    @IntegerProperty(tooltip = "delta rotation (degrees) to add to the original item rotation on separation")
    public int rotationDelta;

    /**
     * Besides shifting the original, its sign sets the side on which the next buffer item is
     * placed (see calculateNextItemPosition).
     */
    @DoubleProperty(tooltip = "delta posx to apply to the original item on separation")
    public double posXDelta;

    @DoubleProperty(tooltip = "delta posy to apply to the original item on separation")
    public double posYDelta;  

    /**
     * When true, onFinishExecution moves the original off the conveyor into the buffer, so
     * buffered items are input before it.
     */
    @BooleanProperty(tooltip = "if false, the original item will leave the conveyor first,<br>if true, the separated item will leave the conveyor first")
    public boolean invert;
    
    @GroovyCodeProperty(spec="Item item, Entity entity -> void", tooltip = "project-specific decorator for separated item")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected String projectItemDecorator;
    
    @LongProperty(tooltip = "(additional) time in millis that item separation takes", min = 0)
    protected long executionTime = 500L;

    /**
     * Built from projectItemDecorator by compileGroovyClosure; it stays null when the source is
     * empty or fails to compile, and the decorator step is then skipped.
     */
    private transient Closure projectItemDecoratorClosure;
    
    /**
     * Target coordinates for the next buffer item, derived from the item finished just before it.
     */
    private transient double posx;
    
    private transient double posy;
    
    
    @Override
    public CsActionItemSeparator clone()  {
        try {
            CsActionItemSeparator plugin = (CsActionItemSeparator) super.clone();
            plugin.luTypesForSeparation = new ArrayList<>(luTypesForSeparation);
            plugin.luIdFurtherIdKeys = new ArrayList<>(luIdFurtherIdKeys);
            return plugin;
        } catch (Exception e) {
            getCore().logError(this,"unable to clone plugin: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onReset(AbstractSdxpConveyor _conveyor) {
        super.onReset(_conveyor);
        //---- delete non-restored runtime state
        projectItemDecoratorClosure = null;
        // Dropped so the first buffer item of a new run does not start from a position left over
        // from the previous run.
        posy = posx = 0;
        //---- necessary operations going out of design mode
        if(Animation.isEnteringRuntimeMode()) {
            // Only entering runtime mode compiles; a reset that stays in design mode leaves the
            // closure null.
            compileGroovyClosure();
        }
    }
    
    @Override
    public void onRestoreState(RuntimeStateMap<Entity> state) {
        // The closure field is transient and is not part of the restored state, so it is rebuilt
        // from the source here.
        super.onRestoreState(state);
        //---- recompile the decorator after restoring state
        compileGroovyClosure(); 
    }
    
    
    /**
     * With an empty source nothing is assigned; a compilation failure is logged against the
     * conveyor and the closure keeps its previous value.
     */
    public void compileGroovyClosure() {
        if(StringUtils.isNotEmpty(projectItemDecorator)) try {
            projectItemDecoratorClosure = GroovyUtils.evaluateAsClosure(projectItemDecorator);
        } catch(CompilationFailedException cfe) {
            conveyor.getCore().logError(conveyor, "Compilation exception in src code: " + projectItemDecorator, cfe);
        }
    }
    

    /**
     * Checks in order: already separated, itself a buffered item, then the type filter. With
     * luTypesForSeparation = [A], an item of LU type B, or one without LU information, returns
     * false.
     */
    public boolean isForSeparation(Item item) {
        if(item.hasTag(SEPARATED_TAG)) return false;
        if(buffer != null && buffer.contains(item)) return false;
        if(luTypesForSeparation.isEmpty()) return true;
        SdxpCsLuInfoStructure luInfo = conveyor.getLuInformation(item.getId());
        return luInfo != null && luTypesForSeparation.contains(luInfo.getLuType());
    }

    
    @Override
    public boolean isExecuteWithoutInstructions(Item item) {
        if(super.isExecuteWithoutInstructions(item) && isForSeparation(item)) return true;
        else return false;
    }
    
    @Override
    public void onCreateBufferItems(Item originalItem, SdxpCsActionStructure actionInstr) {
        SdxpCsLuInfoStructure luInfo = conveyor.getLuInformation(originalItem.getId());
        Map<String,String> luFuIds = null;
        if(luInfo != null) {
            luFuIds = luInfo.getFurtherIdentifiersOnLu();
        } 
        if((luFuIds == null || luFuIds.isEmpty())) {
            luFuIds = originalItem.getJsonMapTag("luFuIds");
        }
        if(luFuIds != null && ! luFuIds.isEmpty()) {
            luFuIds = new HashMap<>(luFuIds); //clone to allow element removal
            for(Iterator<String> it = luFuIds.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                if(luIdFurtherIdKeys.isEmpty() || luIdFurtherIdKeys.contains(key)) {
                    String luId = luFuIds.get(key);
                    conveyor.logDebug(originalItem.getId() + ": separating " + luId + " based on luFurtherId " + key);
                    addBufferItem(luId);
                    it.remove();
                }
            }
            // If the ids came from LU information they are stored back there, null when all were
            // consumed, and the info is re-tracked; otherwise the "luFuIds" tag is rewritten or
            // deleted.
            if(luInfo != null && luInfo.getFurtherIdentifiersOnLu() != null && ! luInfo.getFurtherIdentifiersOnLu().isEmpty()) {
                luInfo.setFurtherIdentifiersOnLu(luFuIds.isEmpty() ? null : luFuIds);
                conveyor.trackLuInformation(originalItem.getId(), luInfo, null);
            } else {
                if(luFuIds.isEmpty())
                    originalItem.delTag("luFuIds");
                else
                    originalItem.setJsonMapTag("luFuIds", luFuIds);
            }
        } else {
            // No further ids from either source: only a warning, and no buffer items are created.
            conveyor.logWarn("unable to separate any items from " + originalItem + ": no LU Further ids");
        }
    }
    
    @Override
    public void onFinishOriginalItem(Item originalItem, SdxpCsActionStructure actionInstr) {
        conveyor.logInfo("item: " + originalItem + " now separated");
        originalItem.setBooleanTag(SEPARATED_TAG, true);
        if(buffer != null && ! buffer.isEmpty()) {
            adjustSizeAndRotation(originalItem, buffer.size()+1, rotationDelta);
        }
        originalItem.setPosx(originalItem.getPosx() + posXDelta);
        originalItem.setPosy(originalItem.getPosy() + posYDelta);
        if(projectItemDecoratorClosure != null) {
            projectItemDecoratorClosure.call(new Object[] {originalItem, conveyor});
        }
        calculateNextItemPosition(originalItem);
    }

    @Override
    public void onFinishBufferItem(Item bufferItem, Item originalItem, SdxpCsActionStructure actionInstr) {
        conveyor.logInfo("separated item: " + bufferItem);
        // Set before copyProperties, so the buffer item's copied tags carry the separated tag as
        // well.
        originalItem.setBooleanTag(SEPARATED_TAG, true);
        copyProperties(bufferItem, originalItem);
        copyLuInformation(bufferItem, originalItem);
        // posx/posy come from the item finished just before this one, and are then advanced from
        // this item for the next.
        bufferItem.setPosx(posx);
        bufferItem.setPosy(posy);
        if(projectItemDecoratorClosure != null) {
            projectItemDecoratorClosure.call(new Object[] {bufferItem, conveyor});
        }
        calculateNextItemPosition(bufferItem);
    }

    @Override
    public void onFinishExecution(Item item, SdxpCsActionStructure actionInstr, String result) {
        super.onFinishExecution(item, actionInstr, result);
        // Without a buffer the invert setting has no effect.
        if(buffer != null && invert) {
            buffer.add(item);
            conveyor.getItems().remove(item);
            onInputNextBufferItem();
        }
    }
    
    @Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);
        // Cleared on output so the item can be separated again by a later separator.
        item.delTag(SEPARATED_TAG);
    }

    /**
     * Steps one item length against the delta direction. Example: posXDelta = 100, item posx 500,
     * sizex 300 gives next posx 200; a zero delta keeps the item's own coordinate.
     */
    public void calculateNextItemPosition(Item item) {
        posx =  item.getPosx() + (posXDelta < 0 ? item.getSizex() : posXDelta > 0 ? -item.getSizex() : 0);
        posy =  item.getPosy() + (posYDelta < 0 ? item.getSizey() : posYDelta > 0 ? -item.getSizey() : 0);        
    }
    
    public void copyProperties(Item bufferItem, Item originalItem) {
        bufferItem.setSizex(originalItem.getSizex());
        bufferItem.setSizey(originalItem.getSizey());
        bufferItem.setSizez(originalItem.getSizez());
        bufferItem.setRotation(originalItem.getRotation());
        bufferItem.setForeGroundColor(originalItem.getForeGroundColor());
        bufferItem.setBackGroundColor(originalItem.getBackGroundColor());
        // A new map, so later tag changes on either item do not show on the other.
        bufferItem.setTags(new HashMap<>(originalItem.getTags()));
    }
    
    public void copyLuInformation(Item bufferItem, Item originalItem) {
        SdxpCsLuInfoStructure luInfo = conveyor.getLuInformation(originalItem.getId());
        if(luInfo != null) {
            // json-clone the luInfo so that the bufferItem gets its own copy
            try {
                luInfo = JsonUtils.getSimpleReader().readValue(JsonUtils.toJsonString(luInfo), SdxpCsLuInfoStructure.class);
                conveyor.trackLuInformation(bufferItem.getId(), luInfo, null);
            } catch(IOException e) {
                conveyor.logWarn("unable to json-clone LU info: " + JsonUtils.toJsonString(luInfo));
            }
        }
    }
        
    
    /**
     * adjust size and rotation after separation of one item.
     * the item keeps its position; its longer side is divided and its rotation changed.
     * 
     * @param item
     * @param sizeFactor divisor applied to the longer side of the item
     * @param deltaR rotation change of item on separation
     */
    public void adjustSizeAndRotation(Item item, int sizeFactor, int deltaR) {
        // On equal sides sizey is the one divided.
        if(item.getSizex() > item.getSizey())
            item.setSizex(item.getSizex() / sizeFactor);  
         else
            item.setSizey(item.getSizey() / sizeFactor);
        item.setRotation(item.getRotation() + deltaR);
    }

    @Override
    public long getExecutionTime() { return executionTime; }

    @Override
    public boolean isRpInfoReply() { return false; }

    @Override
    public boolean isApInstruction() { return false; }

    @Override
    public boolean isNeedLuInfo() { return false; }

    /**
     * No action parameters; null is returned, not an empty list.
     */
    @Override
    public List<String> getParameterNames() { return null; }

    @Override 
    public boolean isActionRequiresItem() { return true; }

    @Override
    public String getName() { return "separate"; }

    public List<String> getLuTypesForSeparation() { return luTypesForSeparation; }

    public List<String> getLuIdFurtherIdKeys() { return luIdFurtherIdKeys; }

    public String getProjectItemDecorator() { return projectItemDecorator; }

}

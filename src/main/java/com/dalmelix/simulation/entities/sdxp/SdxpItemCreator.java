/*
 * Places new items on an SDXP conveyor. The target conveyor is resolved on reset and whenever an
 * output is added: either from conveyorId through the core, or by scanning the outputs, directly
 * or one step through a buffer. On the first resolve with an unset LU length, the item defaults
 * are filled from the target. handleItemCreation records a due time and triggers this entity after
 * creationInterval. onTrigger then calls onCreateItem, which builds the item from the batch or
 * from the target plus the defaults, and hands it to this creator or to the target if that
 * conveyor is empty. A stack size above 1 tags each item with extra barcodes.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.sdxp.SdxpItemCreatorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.AbstractCreator;
import com.dalmelix.simulation.entities.IItemBuffer;
import com.dalmelix.simulation.entities.ItemCreatorBatch;
import com.dalmelix.simulation.items.ITaggedItem;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates an Item on an SdxpConveyor.
 * <p>
 * Connect to any SdxpConveyor, or to a buffer connected to an SdxpConveyor,
 * or set the id of the SdxpConveyor in conveyorId.
 */
public class SdxpItemCreator extends AbstractCreator {
  private static final long serialVersionUID = 1L;

  @EntityIdReference
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @StringProperty(category = "SDXP Item Creator", tooltip = "optional: the id of the SDXP conveyor to create items on (instead of linking)")
  protected String conveyorId;

  @EmbeddedProperties(key = "_", category = "SDXP Item Defaults")
  protected CsItemDefaults itemDefaults;

  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @IntegerProperty(category = "SDXP Item Defaults", min = 0, tooltip = "If want to create a stack then set this parameter to > 1,\na value of 0 or 1 means that the item is not a stack.")
  protected int stackSize = 0;

  @RuntimeState
  protected transient long nextCreateTime;

  /**
   * This is transient and recomputed by initializeItemDefaults. It is null when no SDXP conveyor
   * is found, which disables creation and is reported by onValidate.
   */
  protected transient AbstractSdxpConveyor target;

  public SdxpItemCreator() {
    this.itemDefaults = new CsItemDefaults();
  }

  @Override
  public SdxpItemCreator clone() {
    try {
      // super.clone is shallow, so the item defaults are cloned on the next line. Any failure is
      // logged and null is returned to the caller.
      SdxpItemCreator entity = (SdxpItemCreator)super.clone();
      entity.itemDefaults = this.itemDefaults.clone();
      return entity;
    } catch (Exception e) {
      core.logError(this, "unable to clone entity: " + e, e);
      return null;
    }
  }

  @Override
  public String getCategory() {
    return "SDXP";
  }

  @Override
  public Map<String, String> getPropertyTooltips() {
    Map<String, String> tooltips = super.getPropertyTooltips();
    tooltips.put("luId", "default value for LU Id for items created here.<br>use format expression (e.g. %d, %04d, etc.) in the string for unique id.");
    return tooltips;
  }

  @Override
  public void onReset() {
    super.onReset();
    // Any pending creation is cleared before the target is resolved again.
    nextCreateTime = 0;
    initializeItemDefaults();
  }

  public void initializeItemDefaults() {
    // The target is cleared first, so a removed link or an id that no longer resolves leaves it
    // null instead of keeping the old conveyor.
    this.target = null;
    // This branch runs when conveyorId is null or empty.
    if (!StringUtils.isNotEmpty(conveyorId)) {
      // The label lets a conveyor found behind a buffer end the outer scan. The first match in the
      // outputs' order wins, whether it is a direct conveyor or the first conveyor among a
      // buffer's outputs.
      outputsLoop:
      for (Entity output : outputs) {
        if (output instanceof AbstractSdxpConveyor) {
          target = (AbstractSdxpConveyor)output;
          break;
        } else if (output instanceof IItemBuffer) {
          for (Entity next : output.getOutputs()) {
            if (next instanceof AbstractSdxpConveyor) {
              target = (AbstractSdxpConveyor)next;
              break outputsLoop;
            }
          }
        }
      }
    } else {
      // An id that resolves to anything other than an SDXP conveyor leaves target null.
      Entity entity = core.getEntity(conveyorId);
      if (entity instanceof AbstractSdxpConveyor) {
        target = (AbstractSdxpConveyor)entity;
      }
    }
    // An LU length of 0 is treated as unset. Defaults already configured, or filled on an earlier
    // reset, are therefore not overwritten.
    if (target != null && itemDefaults.getLuLength() == 0) {
      // initialise itemDefaults from target
      CsItemDefaults defaults = target.getItemDefaults(); // get itemDefaults property value and copy them
      CsItemDefaults fallback = target.getFallbackItemDefaults(); // get default property values
      itemDefaults.copyMerge(defaults, fallback);
      onAttributesChanged();
    }
  }

  @Override
  public void onTrigger(Entity from) {
    // Triggers that arrive with nothing due, or too early, only reach the superclass.
    if (nextCreateTime > 0 && core.now() >= nextCreateTime)
      onCreateItem();
    super.onTrigger(from);
  }

  @Override
  public void onValidate(List<ValidationMessage> results) {
    super.onValidate(results);
    // The message names the property that matters for the lookup mode in use: ports when linking,
    // conveyorId when an id is set.
    if (target == null) {
      if (StringUtils.isEmpty(conveyorId)) {
        results.add(new ValidationMessage(this, "ports", "creator must be linked to an SDXP conveyor, either directly or via a buffer entity", ValidationMessage.Severity.MEDIUM));
      } else {
        results.add(new ValidationMessage(this, "conveyorId", "conveyorId " + conveyorId + " must refer to an SDXP conveyor entity", ValidationMessage.Severity.MEDIUM));
      }
    }
  }

  /**
   * Return the LU id for the next item to be created
   * @return the next LU id, or null if there is no target conveyor
   */
  public String peekNextLuId() {
    if (target != null) {
      // While a batch is running, its ids take precedence over the id pattern in the item
      // defaults.
      if (batch == null || batch.isFinished())
        return itemDefaults.peekNextLuId(this);
      else
        return batch.peekNextLuId();
    } else {
      return null;
    }
  }

  @Override
  public void onCreateItem() {
    // getConveyorToCreateOn returns this creator when no conveyorId is set, and the target
    // otherwise.
    if (!interrupted && target != null) {
      AbstractConveyor createOn = getConveyorToCreateOn();
      // If the conveyor is occupied, nothing is created and nextCreateTime keeps its value, so the
      // next trigger at or after that time tries again.
      if (!createOn.hasItem()) {
        Item item;
        if (batch != null) {
          item = batch.createNewItem(this);
        } else {
          item = createNewItemWithId();
          decorateNewItem(item);
          core.logInfo(this, "create item " + item);
        }
        createOn.onInput(null, item);

        nextCreateTime = 0;
      }
      // The next creation timeout is started here only when creating on the conveyor named by
      // conveyorId.
      if (createOn != this) { //created on the conveyor given by conveyorId
        startCreateItemTimeout();
      }
    }
  }

  @Override protected Item createNewItemWithId() {
    return target.createNewItem(null);
  }

  public AbstractConveyor getConveyorToCreateOn() {
    // The creator is itself a conveyor, so without conveyorId the item is placed on this creator
    // and moves on through its outputs.
    return StringUtils.isEmpty(conveyorId) ? this : target;
  }

  @Override
  public void startCreateItemTimeout() {
    // Any pending due time is cleared before the superclass schedules the next creation.
    nextCreateTime = 0;
    super.startCreateItemTimeout();
  }

  @Override
  protected void handleItemCreation() {
    // Start processing timeout to drop an item
    nextCreateTime = core.now() + creationInterval;
    triggerEntity(this, creationInterval);
  }

  @Override
  public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
    return new SdxpItemCreatorRuntimeDialog(parent);
  }

  @Override
  public void addOutput(Entity entity) {
    super.addOutput(entity);
    // The target and defaults are resolved again on every new link, so the defaults follow the
    // first conveyor that gets linked.
    initializeItemDefaults();
  }

  public CsItemDefaults getItemDefaults() {
    return this.itemDefaults;
  }

  public String getConveyorId() {
    return conveyorId;
  }

  public void setConveyorId(String conveyorId) {
    this.conveyorId = conveyorId;
  }

  public AbstractSdxpConveyor getTarget() {
    return this.target;
  }

  @Override
  public void setBatch(Collection<String> ids) {
    if (target != null) {
      // A sample item is created only to learn the item class for the batch. It is never placed on
      // a conveyor.
      Item item = target.createNewItem(null);
      // decorateNewItem is passed in so batch items get the same defaults and stack tags as single
      // items.
      ItemCreatorBatch<Item> newBatch = new ItemCreatorBatch<>(this, ids, this::decorateNewItem, item.getClass());
      setBatch(newBatch);
    }
  }

  @Override public void decorateNewItem(Item item){
    itemDefaults.initialise(item, this);
    if (stackSize>1){
      decorateStackedBarcodes(item, stackSize);
    }
  }

  public void decorateStackedBarcodes(Item item, int sizeOfStack) {
    LinkedList<String> stackedBarcodes = new LinkedList<>();
    // The loop runs sizeOfStack-1 times. For example, 3 yields two extra ids, and the stored list
    // becomes the item's own id followed by those two.
    for (int i = 2; i <= sizeOfStack; i++)
    {
      stackedBarcodes.add(itemDefaults.peekNextLuId(this));
      Item.drawNumber(); 
    }
    // When sizeOfStack is 1 or less, the list stays empty and the item is left untouched.
    if (!stackedBarcodes.isEmpty())
    {
      stackedBarcodes.addFirst(item.getId()); 
      item.setJsonListTag("stackedBarcodes", stackedBarcodes);
      item.setStringTag("style", "STACK");
      if (item instanceof ITaggedItem)
        ((ITaggedItem)item).setStack(true);
    }
  }

  public int getStackSize() {
    return stackSize;
  }

  public void setStackSize(int stackSize) {
    this.stackSize = stackSize;
  }
}

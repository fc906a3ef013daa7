/*
 * Sends items on a conveyor to one of two output ports, 0 and 1, so that pairable items meet in
 * pairs, using a neighbour that is both an input and an output as a one-item buffer. onReset finds
 * that buffer and picks the two ports. onInput picks the port for each arriving item and passes it
 * on through the "distributor-force-output" tag. blockInput holds items until the buffered one is
 * settled. onOutput schedules a timeout check when an item enters the buffer, and onTrigger marks
 * it "nopair" once the timeout has passed. The "pair" and "nopair" tags on the buffered item are
 * the shared state that lets it leave the buffer again.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * CS conveyor plugin that builds pairs of items using a buffer entity (an entity that is both input and output). <br>
 * A pairable item is sent into the empty buffer; the next pairable item is sent forward and marks the buffered item as
 * paired. <br>
 * If no partner arrives within the timeout, the buffered item is marked as timed out and released.
 */

public class CsBufferingPairBuilderPlugin extends AbstractCsPlugin {

    private static final long serialVersionUID = 1L;

    /**
     * Measured from the buffered item's last input time; with 0, the trigger scheduled on entry
     * times the item out at once unless a partner has already arrived.
     */
    @IntegerProperty(min = 0, tooltip = "pair-building timeout (in milliseconds)")
    protected int pairBuildingTimeout;

    /**
     * An empty or null list makes every item pairable; otherwise the item's LU information must
     * match at least one row, see isForPairing.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @ListProperty(clazz = CsPairBuildingGroup.class, tooltip = "configure which items may be paired here,<br>if the item matches any row, it is pairable.<br>The pairing group name is not relevant here.")
    protected List<CsPairBuildingGroup> pairBuildingGroups = new ArrayList<>();

    /**
     * When empty, paired items only get the "pair" tag and no LU project value.
     */
    @StringProperty(tooltip = "name of the LU project value to mark paired items with")
    protected String pairLuProjectValueKey;

    /**
     * When empty, setLuProjectValueForTimeout writes nothing, and timed-out items only get the
     * "nopair" tag.
     */
    @StringProperty(tooltip = "name of the LU project value to mark timed-out items with")
    protected String timeoutLuProjectValueKey;

    @StringProperty(tooltip = "in case of timeout, value to set the LU project value to")
    protected String timeoutLuProjectValue;

    /** (input) buffer */
    protected transient Entity buffer;

    /** output that goes to the buffer */
    protected transient int bufferOutputPort;

    /** output through which items are continued */
    protected transient int continueOutputPort;

    @RuntimeState
    protected transient long lastTimeoutStarted;

    public CsBufferingPairBuilderPlugin() {
    }

    /**
     * The list is copied so rows added to or removed from the clone leave this plugin's list
     * unchanged; the CsPairBuildingGroup objects themselves are shared by both.
     */
    @Override
    public CsBufferingPairBuilderPlugin clone() {
        try {
            CsBufferingPairBuilderPlugin clone = (CsBufferingPairBuilderPlugin) super.clone();
            clone.pairBuildingGroups = new ArrayList<>(pairBuildingGroups);
            return clone;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onReset(AbstractSdxpConveyor _conveyor) {
        super.onReset(_conveyor);
        // Any neighbour found in both the input and the output lists becomes the buffer; with
        // none, buffer stays null and blockInput, onInput and onTrigger skip all pairing logic.
        this.buffer = conveyor.getInputs().stream().filter(input -> conveyor.getOutputs().contains(input)).findAny().orElse(null);
        this.bufferOutputPort = conveyor.getOutputPort(buffer);
        // The continue port is 1 when the buffer uses port 0, and 0 for any other buffer port.
        this.continueOutputPort = (bufferOutputPort == 0 ? 1 : 0);
        lastTimeoutStarted = -1L;
    }

    /**
     * Three outcomes: no groups gives true for every item, an item without LU information gives
     * false, and otherwise the first matching group gives true.
     */
    public boolean isForPairing(Item item) {
        if (pairBuildingGroups == null || pairBuildingGroups.isEmpty()) {
            return true;
        }

        SdxpCsLuInfoStructure luInfo = conveyor.getLuInformation(item.getId());
        if (luInfo == null) {
            return false;
        }

        for (CsPairBuildingGroup group : pairBuildingGroups) {
            if (group.matches(luInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "pair" is set by onInput when a partner arrives and "nopair" by onTrigger on timeout; either
     * one counts as settled.
     */
    public boolean isPairedOrTimedOut(Item item) {
        return item.hasTag("pair") || item.hasTag("nopair");
    }

    /**
     * Returns true to hold the item and null, not false, when this plugin does not block it.
     */
    @Override
    public Boolean blockInput(Entity input, Item item) {
        if (buffer != null) {
            if (input == buffer) {
                // item coming back from the buffer => hold it until paired or timed out
                if (!isPairedOrTimedOut(item)) {
                    return true;
                }
            } else {
                // normal item as input => wait for buffer to be freed
                if (buffer.hasItem() && isPairedOrTimedOut(buffer.getFirstItem())) {
                    return true;
                }
            }
        }
        return null;
    }

    /**
     * Items coming back from the buffer keep the continue port and their tags; only items from
     * other inputs have their tags cleared and are routed by pairing.
     */
    @Override
    public void onInput(Entity input, Item item) {
        int outputPort = continueOutputPort;

        if (buffer != null && input != buffer) {
            // Old tags are removed so the item does not count as settled if it is buffered now.
            item.delTag("pair");
            item.delTag("nopair");

            Item bufferedItem = buffer.getFirstItem();

            if (isForPairing(item)) {
                // Empty buffer: this item is parked there to wait for a partner.
                if (bufferedItem == null) {
                    conveyor.logInfo("buffer item " + item);
                    outputPort = bufferOutputPort;
                } else {
                    // The buffer still holds a settled item, so the current item goes on without a
                    // partner.
                    if (isPairedOrTimedOut(bufferedItem)) {
                        conveyor.logWarn("broken pair: buffered item " + bufferedItem + " but current item " + item);
                    } else {
                        conveyor.logInfo("item " + item + " makes a pair with " + bufferedItem);
                        // The tag lets blockInput release the buffered item, while the current
                        // item continues at once.
                        bufferedItem.setBooleanTag("pair", true);
                        if (StringUtils.isNotEmpty(pairLuProjectValueKey)) {
                            // Each item records the other's id under the same key, e.g. items A
                            // and B get A→B and B→A.
                            setLuProjectValue(bufferedItem, item);
                            setLuProjectValue(item, bufferedItem);
                        }
                    }
                }
            }
        }

        // Every branch ends here: the chosen port is passed on as a tag, and the default is the
        // continue port.
        item.setIntegerTag("distributor-force-output", outputPort);
    }

    /**
     * Gets or creates item1's LU information, adds item2's id under pairLuProjectValueKey and
     * tracks it again; the caller checks that the key is not empty.
     */
    public void setLuProjectValue(Item item1, Item item2) {
        SdxpCsLuInfoStructure luInfo = conveyor.getOrCreateLuInformation(item1.getId());
        luInfo.addLuProjectValue(pairLuProjectValueKey, item2.getId());
        conveyor.trackLuInformation(item1.getId(), luInfo, null);
    }

    public void setLuProjectValueForTimeout(Item item) {
        if (StringUtils.isNotEmpty(timeoutLuProjectValueKey)) {
            SdxpCsLuInfoStructure luInfo = conveyor.getOrCreateLuInformation(item.getId());
            luInfo.addLuProjectValue(timeoutLuProjectValueKey, timeoutLuProjectValue);
            conveyor.trackLuInformation(item.getId(), luInfo, null);
        }
    }

    /**
     * Each entry into the buffer schedules one trigger of this conveyor after pairBuildingTimeout;
     * leaving by the other port clears the tags from the item.
     */
    @Override
    public void onOutput(Entity output, Item item) {
        if (output == buffer) {
            conveyor.logInfo("start pair-building timeout for item " + item);
            conveyor.triggerEntity(conveyor, pairBuildingTimeout);

        } else {
            item.delTag("pair");
            item.delTag("nopair");
        }
    }

    /**
     * The deadline comes from the item's own input time, so an early trigger does nothing.
     * Example: an item buffered at 5000 with timeout 3000 is marked "nopair" by the trigger at
     * 8000, since 8000 >= 8000; had a partner tagged it "pair" at 6500, that trigger would find it
     * settled and leave it.
     */
    @Override
    public boolean onTrigger(Entity from) {
        if (buffer != null) {
            Item bufferedItem = buffer.getFirstItem();

            if (bufferedItem != null && !isPairedOrTimedOut(bufferedItem) && getCore().now() >= bufferedItem.getLastInputTime() + pairBuildingTimeout) {
                // timeout
                conveyor.logInfo("pair building timed out: " + bufferedItem);
                bufferedItem.setBooleanTag("nopair", true);
                setLuProjectValueForTimeout(bufferedItem);
                // Triggers the buffer with no delay so it can act on the item's new tag at once.
                conveyor.triggerEntity(buffer, 0L);
            }
        }

        return super.onTrigger(from);
    }

    public int getPairBuildingTimeout() {
        return pairBuildingTimeout;
    }

    public void setPairBuildingTimeout(int pairBuildingTimeout) {
        this.pairBuildingTimeout = pairBuildingTimeout;
    }

    public String getPairLuProjectValueKey() {
        return pairLuProjectValueKey;
    }

    public void setPairLuProjectValueKey(String pairLuProjectValueKey) {
        this.pairLuProjectValueKey = pairLuProjectValueKey;
    }

    public String getTimeoutLuProjectValueKey() {
        return timeoutLuProjectValueKey;
    }

    public void setTimeoutLuProjectValueKey(String timeoutLuProjectValueKey) {
        this.timeoutLuProjectValueKey = timeoutLuProjectValueKey;
    }

    public String getTimeoutLuProjectValue() {
        return timeoutLuProjectValue;
    }

    public void setTimeoutLuProjectValue(String timeoutLuProjectValue) {
        this.timeoutLuProjectValue = timeoutLuProjectValue;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect isForPairing.
     */
    public List<CsPairBuildingGroup> getPairBuildingGroups() {
        return pairBuildingGroups;
    }

}

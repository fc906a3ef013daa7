/*
 * Reports each bin that passes this scanner in a TT19 telegram, then hands the item on to the
 * normal scanner handling. The telegram content holds the bin's control barcode and its first
 * non-empty shipping label, with "NoScan" wherever a value is missing or a no-scan or no-read is
 * forced. It is sent through the bin controller, and an error is logged when there is none. The
 * area number in the telegram comes from the tt19Area property, which is kept in sync with the
 * field through the attribute and property callbacks.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT19;

/**
 * A scanner with automatic reporting of control barcode and shipping labels via TT19 telegrams.
 * 
 */
public class BinShippingLabelVerifier extends BinScanner
{
    private static final long serialVersionUID = 1L;

    /**
     * Area number copied into every TT19 sent; the property has a minimum of 0, and the default 0
     * is left out of JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("TT19 area number for reporting label verification")
    protected int tt19Area;

    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();

        setIntegerProperty("tt19Area", tt19Area, 0, "Label Verifier");
    }

    @Override
    public void onPropertiesChanged()
    {
        tt19Area = getIntegerProperty("tt19Area");

        super.onPropertiesChanged();
    }

    @Override
    public void onInput(Entity input, Item item)
    {
        // Items that are not bins send no telegram but still reach the base scanner handling
        // below.
        if (item instanceof Bin bin)
        {
            TT19 tt19 = new TT19();
            tt19.setArea(tt19Area);
            tt19.setContent(getTT19Content(bin, tt19));

            sendTT19(tt19);
        }
        super.onInput(input, item);
    }

    public String getTT19Content(Bin bin, TT19 tt19)
    {
        String controlBarcode = bin.getId();
        if (controlBarcode == null || controlBarcode.length() <= 0)
            controlBarcode = "NoScan";
        // A forced no-scan or no-read replaces even a valid bin id.
        if (forceNoscan || forceNoread)
            controlBarcode = "NoScan";

        String shipBarcode = "NoScan";
        // Positions are tried in the enum's declaration order and the first non-empty label wins;
        // if every position is empty, "NoScan" is reported.
        for (LabelPosition pos : LabelPosition.values())
        {
            String label = bin.getShippingLabel(pos);
            if (label != null && !label.isEmpty())
            {
                shipBarcode = label;
                break;
            }
        }

        logDebug("Shipping Label Verification: control barcode=" + controlBarcode + ", shipping label=" + shipBarcode);

        String s = "";
        // Content is three fields in order, with widths 20 for the control barcode, 20 for the
        // shipping label and 172 for an empty remainder.
        s = NGKPTelegram.insertStringIntoHex(s, controlBarcode, 20);
        s = NGKPTelegram.insertStringIntoHex(s, shipBarcode, 20);
        s = NGKPTelegram.insertStringIntoHex(s, "", 172);
        return s;
    }

    private void sendTT19(TT19 tt19)
    {
        // Without a controller the telegram is dropped and an error is logged, but the bin is
        // still processed by onInput.
        if (controller != null)
            controller.sendTelegram(tt19, this);
        else
            core.logError(this, "unable to send telegram, no bin controller found for " + binSystem + ": " + tt19);
    }
}

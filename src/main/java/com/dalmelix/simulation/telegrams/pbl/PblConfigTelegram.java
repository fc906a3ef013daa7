package com.dalmelix.simulation.telegrams.pbl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents the PBL_Controller's config telegram.
 * - Keywords 'adr1', 'adr2', ... are used for the addresses and 'cfg' for the
 *   device configuration string.
 */
public class PblConfigTelegram extends PblTelegram implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String getTelegramType() {
        return "config";
    }

    public String getCfg() {
        return getPart("cfg");
    }

    /**
     * @return the configured addresses
     */
    public List<String> getAdr() {
        // Addresses in the order of their parts.
        return getParts("adr");
    }

    /**
     * Numbers the addresses from 1 in list order. For example, addresses [7, 9] become "config
     * adr1=7 adr2=9" followed by the cfg string.
     */
    @Override
    public String toString() {
        List<String> words = new ArrayList<String>();
        words.add(getTelegramType());
        int index = 1;
        for (String adr : getParts("adr")) {
            words.add(StringUtils.join(Arrays.asList("adr" + index, adr), EQUALS));
            ++index;
        }
        words.add(getString("cfg"));
        return StringUtils.join(words, " ");
    }
    
}

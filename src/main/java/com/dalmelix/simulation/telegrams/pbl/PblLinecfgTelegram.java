/*
 * Telegram of type "linecfg" describing one line through a line number, lists of begin and end
 * addresses, and a device configuration string. The builders store these as parts, and
 * getTelegramString renders them with numbered keys.
 */
package com.dalmelix.simulation.telegrams.pbl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Class representing the configuration of the PBL_Controller lines.</p>
 *
 * <p>Keywords 'b'/'e' are used for the begin/end addresses, 'ln' for the line number
 * and 'cfg' for the device configuration string.</p>
 */
public class PblLinecfgTelegram extends PblTelegram implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Default device configuration string */
    public static final String DEFAULT_DEVICE_CONFIGURATION = "5522A";

    @Override
    public String getTelegramType() {
        return "linecfg";
    }


    public String getLine() {
        return getPart("ln");
    }

    public String getCfg() {
        return getPart("cfg");
    }

    /**
     * @return the begin addresses
     */
    public List<String> getBegin() {
        return getParts("b");
    }

    /**
     * @return the end addresses
     */
    public List<String> getEnd() {
        return getParts("e");
    }

    public static PblLinecfgTelegram buildSingleDefault(int line, int begin, int end) {
        return build("" + line, new String[]{"" + begin, "0", "0", "0"},
                     new String[]{"" + end, "0", "0", "0"}, DEFAULT_DEVICE_CONFIGURATION);
    }

    public static PblLinecfgTelegram build(String line, String[] begin, String[] end, String cfg) {
        PblLinecfgTelegram tel = new PblLinecfgTelegram();
        tel.setPart("ln", line);
        tel.setPart("b", begin);
        tel.setPart("e", end);
        tel.setPart("cfg", cfg);
        return tel;
    }

    @Override
    public String getTelegramString() {
        List<String> words = new ArrayList<String>();
        words.add(getTelegramType());
        words.add(getString("ln"));
        List<String> begins = getParts("b");
        List<String> ends = getParts("e");
        // Numbering starts at 1, so pairs come out as b1/e1, b2/e2 and so on; the loop runs over
        // the begin list and expects the end list to be at least as long, otherwise ends.get
        // throws IndexOutOfBoundsException.
        for (int i = 1; i < begins.size() + 1 ; ++i) {
            words.add(StringUtils.join(Arrays.asList("b" + i, begins.get(i - 1)), EQUALS));
            words.add(StringUtils.join(Arrays.asList("e" + i, ends.get(i - 1)), EQUALS));
        }
        words.add(getString("cfg"));
        return StringUtils.join(words, " ");
    }
    
}

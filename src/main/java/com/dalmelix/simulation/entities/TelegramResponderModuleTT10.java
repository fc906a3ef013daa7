/*
 * Converts between TT10 telegrams and the generic responder view. The read methods pull the TU
 * barcode, the acknowledge values and a slash-separated position out of a received TT10.
 * createReplies builds one outgoing TT10 per rule. Replies take their TU and position from
 * whatever sourceModule is passed, so the sender can be any telegram type whose position derives
 * to five numeric parts. The class keeps no state, so reset has nothing to clear and calls can
 * come in any order.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

import java.util.ArrayList;
import java.util.List;

/**
 * Telegram-specific behaviour for {@code TT10} telegrams.
 * 
 * @see com.dalmelix.simulation.telegrams.ngkp.TT10
 * @see TelegramResponder
 * @see TelegramResponderModule
 */
public class TelegramResponderModuleTT10 implements TelegramResponderModule {

    @Override
    public void reset() {
        // nothing to do
    }

    /**
     * Matches on type alone, so every subtype of type 10 is accepted.
     */
    @Override
    public boolean canHandle(int type, int subtype) {
        return type == 10;
    }

    @Override
    public String getSenderTu(NGKPTelegram telegram) {
        TT10 tt = (TT10)telegram;
        // The field is trimmed so it compares as the bare barcode; createReplies pads it back to
        // 20 characters.
        return tt.getTuBarcode().trim();
    }

    @Override
    public int getSenderTransportNumber(NGKPTelegram telegram) {
        return 0;
    }

    @Override
    public String getSenderAck(NGKPTelegram telegram) {
        TT10 tt = (TT10)telegram;
        // Order status 2 is returned as its decimal text.
        return Integer.toString(tt.getOrderStatus2());
    }

    @Override
    public String getSenderAckExt1(NGKPTelegram telegram) {
        TT10 tt = (TT10)telegram;
        // The MSB byte of order status 3 is rendered as a bit string; createReplies reads such
        // strings back with stringToBits over 8 bits.
        return NGKPTelegram.bitsToString(tt.getOrderStatus3MSB());
    }

    @Override
    public String getSenderAckExt2(NGKPTelegram telegram) {
        TT10 tt = (TT10)telegram;
        return NGKPTelegram.bitsToString(tt.getOrderStatus3LSB());
    }

    @Override
    public String getSenderPosition(NGKPTelegram telegram) {
        TT10 tt = (TT10)telegram;
        // Five fields are joined by slashes, e.g. device 3, aisle 1, x 10, y 5, z 2 gives
        // "3/1/10/5/2"; createReplies parses the same five indices back.
        return tt.getLastDevice() + "/" + tt.getLastAisle() + "/" + tt.getLastX() + "/" + tt.getLastY() + "/" + tt.getLastZ();
    }

    @Override
    public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {
        // One reply is made per rule, in rule order; an empty rule list yields an empty list.
        List<NGKPTelegram> replies = new ArrayList<>();

        String tu = sourceModule.getSenderTu(sourceTelegram);

        String position = sourceModule.getSenderPosition(sourceTelegram);

        for (TelegramResponderRule rule : rules) {
            int sourceScs = 0, sourceAisle = 0, sourceX = 0, sourceY = 0, sourceZ = 0,
                destinationScs = 0, destinationAisle = 0, destinationX = 0, destinationY = 0, destinationZ = 0;

            // The rule's source pattern is resolved against the sender position, and the resulting
            // array needs at least five numeric entries. Otherwise Integer.parseInt throws
            // NumberFormatException or the index throws ArrayIndexOutOfBoundsException, and no
            // list is returned.
            String[] source = TelegramResponderRule.derivePosition(rule.getReceiverSource(), position);
            sourceScs = Integer.parseInt(source[0]);
            sourceAisle = Integer.parseInt(source[1]);
            sourceX = Integer.parseInt(source[2]);
            sourceY = Integer.parseInt(source[3]);
            sourceZ = Integer.parseInt(source[4]);

            String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
            destinationScs = Integer.parseInt(destination[0]);
            destinationAisle = Integer.parseInt(destination[1]);
            destinationX = Integer.parseInt(destination[2]);
            destinationY = Integer.parseInt(destination[3]);
            destinationZ = Integer.parseInt(destination[4]);

            TT10 tt = new TT10();

            tt.setReceiverID(rule.getReceiverId());

            tt.setSourceDevice(sourceScs);
            tt.setSourceAisle(sourceAisle);
            tt.setSourceX(sourceX);
            tt.setSourceY(sourceY);
            tt.setSourceZ(sourceZ);

            tt.setDestinationDevice(destinationScs);
            tt.setDestinationAisle(destinationAisle);
            tt.setDestinationX(destinationX);
            tt.setDestinationY(destinationY);
            tt.setDestinationZ(destinationZ);

            // The receiver order must be a decimal integer string, and both extension strings are
            // parsed as 8-bit values into the two halves of order status 3.
            tt.setOrderStatus1(Integer.parseInt(rule.getReceiverOrder()));
            tt.setOrderStatus3MSB(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));
            tt.setOrderStatus3LSB(NGKPTelegram.stringToBits(rule.getReceiverOrderExt2(), 8));

            // Restores the 20-character barcode width that getSenderTu trims away.
            tt.setTuBarcode(NGKPTelegram.rightPad(tu, ' ', 20));

            replies.add(tt);
        }

        return replies;
    }

    @Override
    public int getPoolSize() {
        // Integer.MAX_VALUE, unlike the pool size of 1 returned by the TT1411 modules.
        return Integer.MAX_VALUE;
    }
}

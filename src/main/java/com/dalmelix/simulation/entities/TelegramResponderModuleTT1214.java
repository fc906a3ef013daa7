/*
 * Maps TT1214 telegrams to and from the responder view and builds replies of the same type. The
 * read methods expose the trimmed TU id, the acknowledge values and a three-part position made of
 * sender id, area number and last notice. createReplies takes the area number and channels from
 * each rule's derived source and destination positions. For order 12401 it emits a pair of
 * telegrams numbered by a counter that persists across calls. That counter is the only state: it
 * starts at 1, advances once per 12401 rule and is set back by either reset overload.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;

import java.util.ArrayList;
import java.util.List;

/**
 * Telegram-specific behaviour for {@code TT1214} telegrams.
 * 
 * @see com.dalmelix.simulation.telegrams.ngkp.TT1214Version1
 * @see TelegramResponder
 * @see TelegramResponderModule
 */
public class TelegramResponderModuleTT1214 implements TelegramResponderModule {

    /**
     * Shared by all createReplies calls on this instance, so replies to successive source
     * telegrams get increasing numbers until a reset.
     */
    @RuntimeState
    private int counter = 1;
    
    /**
     * @return Current value of the counter used for sequence, destination
     * and item numbers of replies to order 12401.
     */
    public int getCounter() {
        return counter;
    }

    @Override
    public void reset() {
        // Restores the counter to its starting value of 1.
        reset(1);
    }
    
    /**
     * Lets callers resume numbering at a chosen value, for example one earlier read through
     * getCounter.
     */
    public void reset(int counter) {
        this.counter = counter;
    }

    @Override
    public boolean canHandle(int type, int subtype) {
        return type == 1214;
    }

    @Override
    public String getSenderTu(NGKPTelegram telegram) {
        TT1214Version1 tt = (TT1214Version1)telegram;
        return tt.getTuId().trim();
    }

    @Override
    public int getSenderTransportNumber(NGKPTelegram telegram) {
        return 0;
    }

    @Override
    public String getSenderAck(NGKPTelegram telegram) {
        TT1214Version1 tt = (TT1214Version1)telegram;
        return Integer.toString(tt.getAcknowledge());
    }

    @Override
    public String getSenderAckExt1(NGKPTelegram telegram) {
        TT1214Version1 tt = (TT1214Version1)telegram;
        return NGKPTelegram.bitsToString(tt.getAckExtensions1());
    }

    @Override
    public String getSenderAckExt2(NGKPTelegram telegram) {
        TT1214Version1 tt = (TT1214Version1)telegram;
        return NGKPTelegram.bitsToString(tt.getAckExtensions2());
    }

    @Override
    public String getSenderPosition(NGKPTelegram telegram) {
        TT1214Version1 tt = (TT1214Version1)telegram;
        // Only three fields, e.g. sender 7, area 2, last notice 15 gives "7/2/15"; createReplies
        // reads indices 1 and 2 of the derived arrays, so at least three entries must result.
        return tt.getSenderID() + "/" + tt.getAreaNumber() + "/" + tt.getLastNotice();
    }

    @Override
    public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {
        List<NGKPTelegram> replies = new ArrayList<>();

        String tu = sourceModule.getSenderTu(sourceTelegram);

        String position = sourceModule.getSenderPosition(sourceTelegram);

        for (TelegramResponderRule rule : rules) {
            int sourceSubunit = 0, sourceChannel = 0;

            // Index 0 is ignored here; index 1 becomes the area number and index 2 the source
            // channel.
            String[] source = TelegramResponderRule.derivePosition(rule.getReceiverSource(), position);
            sourceSubunit = Integer.parseInt(source[1]);
            sourceChannel = Integer.parseInt(source[2]);

            int destinationChannel = 0;

            String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
            // Only index 2 of the destination is used, as the destination channel.
            destinationChannel = Integer.parseInt(destination[2]);

            // The receiver order must parse as an integer, and 12401 selects the two-telegram
            // branch.
            int orderNo = Integer.parseInt(rule.getReceiverOrder());
            if(orderNo == 12401){
                TT1214Version1 tt1 = new TT1214Version1();

                tt1.setReceiverID(rule.getReceiverId());
                tt1.setSubType(rule.getReceiverSubType());
                tt1.setAreaNumber(sourceSubunit);
                tt1.setSource(sourceChannel);
                tt1.setDestination(destinationChannel);
                tt1.setOrder(orderNo);
                // Integer division keeps the tens, so channel 37 gives input lane 3.
                tt1.setInputLane1(sourceChannel / 10);
                tt1.setDestinationNumber1(counter);
                tt1.setItemNumber1(counter);
                // This later call replaces orderNo, so the first telegram of the pair goes out
                // with order 12301 and without a sequence number.
                tt1.setOrder(12301);
                tt1.setOrderExtensions1(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));
                tt1.setOrderExtensions2(NGKPTelegram.stringToBits(rule.getReceiverOrderExt2(), 8));
                tt1.setTuId(NGKPTelegram.rightPad(tu, ' ', 20));
                replies.add(tt1);
                            
                TT1214Version1 tt2 = new TT1214Version1();

                tt2.setReceiverID(rule.getReceiverId());
                tt2.setSubType(rule.getReceiverSubType());
                tt2.setAreaNumber(sourceSubunit);
                tt2.setSource(sourceChannel);
                tt2.setDestination(destinationChannel);
                tt2.setOrder(orderNo);
                // Only the second telegram carries the sequence number; both use the current
                // counter as destination and item number.
                tt2.setSequenceNumber(counter);
                tt2.setInputLane1(sourceChannel / 10);
                tt2.setDestinationNumber1(counter);
                tt2.setItemNumber1(counter);
                tt2.setOrderExtensions1(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));
                tt2.setOrderExtensions2(NGKPTelegram.stringToBits(rule.getReceiverOrderExt2(), 8));
                tt2.setTuId(NGKPTelegram.rightPad(tu, ' ', 20));
                replies.add(tt2);
                // Incremented once per 12401 rule, after both telegrams exist. With counter 5 and
                // two such rules, the pairs use 5 and 6 and the counter ends at 7.
                counter++;
            }else{
                // Any other order gives a single telegram with no input lane, destination number
                // or item number, and leaves the counter unchanged.
                TT1214Version1 tt = new TT1214Version1();

                tt.setReceiverID(rule.getReceiverId());
                tt.setSubType(rule.getReceiverSubType());
                tt.setAreaNumber(sourceSubunit);
                tt.setSource(sourceChannel);
                tt.setDestination(destinationChannel);
                tt.setOrder(orderNo);
                tt.setOrderExtensions1(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));
                tt.setOrderExtensions2(NGKPTelegram.stringToBits(rule.getReceiverOrderExt2(), 8));
                tt.setTuId(NGKPTelegram.rightPad(tu, ' ', 20));
                replies.add(tt);
            }
        }

        return replies;
    }

    @Override
    public int getPoolSize() {
        return Integer.MAX_VALUE;
    }
}

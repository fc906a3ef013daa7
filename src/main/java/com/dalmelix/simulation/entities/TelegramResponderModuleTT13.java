/*
 * Translates TT13 scanner telegrams for the responder. Every read method takes its data from the
 * first stripe. Replies are written so that a long barcode can span several stripes. The sender
 * position splits the stripe's function point into a three-digit part and a one-digit scanner
 * number. createReplies rebuilds that function point from the first two entries of each rule's
 * derived destination and copies the sender TU into one or more stripes. No state is kept, so
 * reset does nothing.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

import java.util.ArrayList;
import java.util.List;

/**
 * Telegram-specific behaviour for {@code TT13} telegrams.
 * 
 * @see com.dalmelix.simulation.telegrams.ngkp.TT13
 * @see TelegramResponder
 * @see TelegramResponderModule
 */
public class TelegramResponderModuleTT13 implements TelegramResponderModule {

    @Override
    public void reset() {
        // nothing to do
    }

    @Override
    public boolean canHandle(int type, int subtype) {
        return type == 13;
    }

    @Override
    public String getSenderTu(NGKPTelegram telegram) {
        TT13 tt = (TT13)telegram;
        // Only stripe 0 is read, here and in the acknowledge and position methods.
        TT13Stripe stripe = tt.getStripes()[0];
        return stripe.getBarcode().trim();
    }

    @Override
    public int getSenderTransportNumber(NGKPTelegram telegram) {
        return 0;
    }

    @Override
    public String getSenderAck(NGKPTelegram telegram) {
        TT13 tt = (TT13)telegram;
        TT13Stripe stripe = tt.getStripes()[0];
        return Integer.toString(stripe.getAcknowledge());
    }

    @Override
    public String getSenderAckExt1(NGKPTelegram telegram) {
        TT13 tt = (TT13)telegram;
        TT13Stripe stripe = tt.getStripes()[0];
        return NGKPTelegram.bitsToString(stripe.getAcknowledgeExtensions());
    }

    @Override
    public String getSenderAckExt2(NGKPTelegram telegram) {
        // A stripe has just one extension field, so a constant eight-zero bit string stands in for
        // the second.
        return "00000000";
    }

    @Override
    public String getSenderPosition(NGKPTelegram telegram) {
        TT13 tt = (TT13)telegram;
        TT13Stripe stripe = tt.getStripes()[0];
        // Needs a function point of at least four characters whose digits parse; "0123" gives
        // function point 12 and scanner 3, i.e. the position "12/3".
        int functionPoint = Integer.parseInt(stripe.getFunctionPoint().substring(0, 3));
        int scannerNumber = Integer.parseInt(stripe.getFunctionPoint().substring(3, 4));

        return functionPoint + "/" + scannerNumber;
    }

    @Override
    public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {
        List<NGKPTelegram> replies = new ArrayList<>();

        String senderTu = sourceModule.getSenderTu(sourceTelegram);

        String position = sourceModule.getSenderPosition(sourceTelegram);

        for (TelegramResponderRule rule : rules) {
            String barcode = senderTu;
            // Only the destination is derived; the rule's source pattern is not used by this
            // module.
            String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
            
            TT13 tt = new TT13();
            tt.setSubType(rule.getReceiverSubType());
            tt.setReceiverID(rule.getReceiverId());            

            int index = 0;
            TT13Stripe stripe;

            do {
                stripe = tt.getStripes()[index++];
                // Left-padding index 0 to three digits and appending index 1 mirrors
                // getSenderPosition, so "12" and "3" become "0123".
                stripe.setFunctionPoint(NGKPTelegram.leftPad(destination[0], '0', 3) + destination[1]);
                stripe.setOrder(Integer.parseInt(rule.getReceiverOrder()));
                stripe.setOrderExtensions(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));

                // barcodes longer than 20 characters are split over several stripes
                if (barcode.length() > 20) {
                    stripe.setBarcode(barcode.substring(0, 20));
                    stripe.setDataFieldIdentifier('b');
                    stripe.setTelegramDetail('+');

                    barcode = barcode.substring(20);
                } else {
                    break;
                }
            } while (true);

            // The stripe the loop stopped on takes the remainder of at most 20 characters,
            // formatted by BinConveyor, and the closing 'B'/'-' markers.
            stripe.setBarcode(BinConveyor.getFormattedBarcode(barcode));
            stripe.setDataFieldIdentifier('B');
            stripe.setTelegramDetail('-');

            replies.add(tt);
        }

        return replies;
    }

    @Override
    public int getPoolSize() {
        return Integer.MAX_VALUE;
    }
}

/*
 * Handles TT1411 telegrams of subtype 1010. Reads come from the first transport-order block and
 * its first TU block. The sender position has three parts (SRM, LSD, place) for a get order and
 * six parts (SRM, aisle, x, y, side, depth) otherwise. createReplies resolves each rule's source
 * and destination to six integers, passes each matching pair through StatisticUtils.nextDiscrete,
 * and writes the results into a version-2 TT1411Subtype1010 carrying one TU. No state is kept, so
 * reset has nothing to do.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1411;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1010;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Telegram-specific behaviour for {@code TT1411} telegrams of subtype {@code 1010}.
 * 
 * @see com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1010
 * @see TelegramResponder
 * @see TelegramResponderModule
 */
public class TelegramResponderModuleTT1411Subtype1010 implements TelegramResponderModule {

    @Override
    public void reset() {
        // nothing to do
    }

    @Override
    public boolean canHandle(int type, int subtype) {
        // Both type and subtype must match, so other TT1411 subtypes are left to other modules.
        return type == 1411 && subtype == 1010;
    }

    @Override
    public String getSenderTu(NGKPTelegram telegram) {
        TT1411 tt = (TT1411)telegram;
        TT141xTOBlock block = tt.getToBlocks()[0];
        // The TU id of TU block 0 in TO block 0, trimmed; createReplies pads it back to 20
        // characters.
        return block.getTuBlocks()[0].getTuId().trim();
    }

    @Override
    public int getSenderTransportNumber(NGKPTelegram telegram) {
        return 0;
    }

    @Override
    public String getSenderAck(NGKPTelegram telegram) {
        TT1411 tt = (TT1411)telegram;
        TT141xTOBlock block = tt.getToBlocks()[0];
        // The acknowledge of TO block 0 is returned as decimal text.
        return Integer.toString(block.getAcknowledge());
    }

    @Override
    public String getSenderAckExt1(NGKPTelegram telegram) {
        TT1411 tt = (TT1411)telegram;
        TT141xTOBlock block = tt.getToBlocks()[0];
        return NGKPTelegram.bitsToString(block.getAcknowledgeExtensions1());
    }

    @Override
    public String getSenderAckExt2(NGKPTelegram telegram) {
        // A constant eight-zero bit string; the block's second acknowledge extension is not read.
        return "00000000";
    }

    @Override
    public String getSenderPosition(NGKPTelegram telegram) {
        TT1411 tt = (TT1411)telegram;
        TT141xTOBlock block = tt.getToBlocks()[0];

        // Get orders report LSD and place instead of rack coordinates. Otherwise six fields are
        // joined, e.g. SRM 1, aisle 4, x 20, y 3, side 2, depth 1 gives "1/4/20/3/2/1".
        if (block.isGetOrder())
            return block.getSrm() + "/" + block.getLsd() + "/" + block.getPlace();

        return block.getSrm() + "/" + block.getAisle() + "/" + block.getX() + "/" + block.getY() + "/" + block.getSide() + "/" + block.getDepth();
    }

    @Override
    public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {
        List<NGKPTelegram> replies = new ArrayList<>();

        String tu = sourceModule.getSenderTu(sourceTelegram);
        String position = sourceModule.getSenderPosition(sourceTelegram);

        for (TelegramResponderRule rule : rules) {
            int srm = 0, aisle = 0, x = 0, y = 0, side = 0, depth = 0;
            int sourceSrm = 0, sourceAisle = 0, sourceX = 0, sourceY = 0, sourceSide = 0, sourceDepth = 0,
                destinationSrm = 0, destinationAisle = 0, destinationX = 0, destinationY = 0, destinationSide = 0, destinationDepth = 0;

            // Both derived arrays need six numeric entries. A shorter array throws
            // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, which
            // ends the call without a list.
            String[] source = TelegramResponderRule.derivePosition(rule.getReceiverSource(), position);
            sourceSrm = Integer.parseInt(source[0]);
            sourceAisle = Integer.parseInt(source[1]);
            sourceX = Integer.parseInt(source[2]);
            sourceY = Integer.parseInt(source[3]);
            sourceSide = Integer.parseInt(source[4]);
            sourceDepth = Integer.parseInt(source[5]);

            String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
            destinationSrm = Integer.parseInt(destination[0]);
            destinationAisle = Integer.parseInt(destination[1]);
            destinationX = Integer.parseInt(destination[2]);
            destinationY = Integer.parseInt(destination[3]);
            destinationSide = Integer.parseInt(destination[4]);
            destinationDepth = Integer.parseInt(destination[5]);

            // Each reply coordinate comes from nextDiscrete applied to the matching source and
            // destination values, so the two derived positions together decide each field.
            srm = StatisticUtils.nextDiscrete(sourceSrm, destinationSrm);
            aisle = StatisticUtils.nextDiscrete(sourceAisle, destinationAisle);
            x = StatisticUtils.nextDiscrete(sourceX, destinationX);
            y = StatisticUtils.nextDiscrete(sourceY, destinationY);
            side = StatisticUtils.nextDiscrete(sourceSide, destinationSide);
            depth = StatisticUtils.nextDiscrete(sourceDepth, destinationDepth);

            TT1411 tt = new TT1411Subtype1010();

            // Every reply is marked as version 2 before its block is filled.
            tt.setVersion(2);

            TT141xTOBlock block = tt.getToBlocks()[0];

            tt.setReceiverID(rule.getReceiverId());

            block.setSrm(srm);
            // LSD and place are fixed at 1 and the TU amount at 1; only TU block 0 receives the TU
            // id.
            block.setLsd(1);
            block.setPlace(1);
            block.setAisle(aisle);
            block.setX(x);
            block.setY(y);
            block.setSide(side);
            block.setDepth(depth);
            block.setTuAmount(1);
            block.setOrder(Integer.parseInt(rule.getReceiverOrder()));
            block.setOrderExtensions1(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));
            block.setOrderExtensions2(NGKPTelegram.stringToBits(rule.getReceiverOrderExt2(), 8));
            block.getTuBlocks()[0].setTuId(NGKPTelegram.rightPad(tu, ' ', 20));

            replies.add(tt);
        }

        return replies;
    }

    @Override
    public int getPoolSize() {
        // Pool size 1, where the TT10, TT1214 and TT13 modules return Integer.MAX_VALUE.
        return 1;
    }
}

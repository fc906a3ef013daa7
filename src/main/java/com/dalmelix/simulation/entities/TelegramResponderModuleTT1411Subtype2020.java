/*
 * Builds type 1411 subtype 2020 telegrams from responder rules, and through canHandle claims that
 * type and subtype, with its getters reading TU, acknowledge and position from the first TO block.
 * For each rule, createReplies takes the TU and position from the module that handled the source
 * telegram. It derives source and destination coordinate arrays through
 * TelegramResponderRule.derivePosition, merges each coordinate pair via
 * StatisticUtils.nextDiscrete, and fills one new TT1411Subtype2020. No fields are held, so reset
 * does nothing and the methods may be called in any order.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1411;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2020;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

public class TelegramResponderModuleTT1411Subtype2020 implements TelegramResponderModule {

  @Override
  public void reset() {
  }

  @Override
  public boolean canHandle(int telegramType, int telegramSubtype) {
    if (telegramType == 1411 && telegramSubtype == 2020) {
      return true;
    }
    return false;
  }

  @Override
  public String getSenderTu(NGKPTelegram telegram) {
    TT1411 tt = (TT1411) telegram;
    // Only TO block 0 and its TU block 0 are read; trim removes the space padding that
    // createReplies writes with rightPad to 20 characters.
    TT141xTOBlock block = tt.getToBlocks()[0];
    return block.getTuBlocks()[0].getTuId().trim();
  }

  @Override
  public int getSenderTransportNumber(NGKPTelegram telegram) {
    return 0;
  }

  @Override
  public String getSenderAck(NGKPTelegram telegram) {
    TT1411 tt = (TT1411) telegram;
    TT141xTOBlock block = tt.getToBlocks()[0];
    return Integer.toString(block.getAcknowledge());
  }

  @Override
  public String getSenderAckExt1(NGKPTelegram telegram) {
    TT1411 tt = (TT1411) telegram;
    TT141xTOBlock block = tt.getToBlocks()[0];
    return NGKPTelegram.bitsToString(block.getAcknowledgeExtensions1());
  }

  @Override
  public String getSenderAckExt2(NGKPTelegram telegram) {
    // Returns a fixed eight-character string instead of reading the block, unlike
    // getSenderAckExt1.
    return "00000000";
  }

  @Override
  public String getSenderPosition(NGKPTelegram telegram) {
    TT1411 tt = (TT1411) telegram;
    TT141xTOBlock block = tt.getToBlocks()[0];
    // A get order yields three fields, SRM/LSD/place, e.g. "3/1/1"; otherwise six fields,
    // SRM/aisle/x/y/side/depth, e.g. "3/2/10/4/1/1".
    if (block.isGetOrder()) {
      return block.getSrm() + "/" + block.getLsd() + "/" + block.getPlace();
    } else {
      return block.getSrm() + "/" + block.getAisle() + "/" + block.getX() + "/" + block.getY() + "/" + block.getSide() + "/" + block.getDepth();
    }
  }

  @Override
  public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {
    List<NGKPTelegram> replies = new ArrayList<>();
    // TU and position come from sourceModule rather than this module, so the position string has
    // whatever format that module's getSenderPosition builds.
    String tu = sourceModule.getSenderTu(sourceTelegram);
    String position = sourceModule.getSenderPosition(sourceTelegram);
    for (TelegramResponderRule rule : rules) {
      int srm = 0;
      int aisle = 0;
      int x = 0;
      int y = 0;
      int side = 0;
      int depth = 0;
      // Source 
      String[] source = TelegramResponderRule.derivePosition(rule.getReceiverSource(), position);
      // Indices 0 to 5 are parsed, so each derived array needs at least six numeric entries;
      // otherwise the exception leaves createReplies and the replies built so far are not
      // returned.
      int sourceSrm = Integer.parseInt(source[0]);
      int sourceAisle = Integer.parseInt(source[1]);
      int sourceX = Integer.parseInt(source[2]);
      int sourceY = Integer.parseInt(source[3]);
      int sourceSide = Integer.parseInt(source[4]);
      int sourceDepth = Integer.parseInt(source[5]);
      // Destination
      String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
      int destinationSrm = Integer.parseInt(destination[0]);
      int destinationAisle = Integer.parseInt(destination[1]);
      int destinationX = Integer.parseInt(destination[2]);
      int destinationY = Integer.parseInt(destination[3]);
      int destinationSide = Integer.parseInt(destination[4]);
      int destinationDepth = Integer.parseInt(destination[5]);

      // Each coordinate is chosen by StatisticUtils.nextDiscrete from the source and destination
      // values at the same index, with one call per field.
      srm = StatisticUtils.nextDiscrete(sourceSrm, destinationSrm);
      aisle = StatisticUtils.nextDiscrete(sourceAisle, destinationAisle);
      x = StatisticUtils.nextDiscrete(sourceX, destinationX);
      y = StatisticUtils.nextDiscrete(sourceY, destinationY);
      side = StatisticUtils.nextDiscrete(sourceSide, destinationSide);
      depth = StatisticUtils.nextDiscrete(sourceDepth, destinationDepth);
      // Create reply telegram
      TT1411 tt = new TT1411Subtype2020();
      tt.setVersion(2);
      TT141xTOBlock block = tt.getToBlocks()[0];
      tt.setReceiverID(rule.getReceiverId());
      block.setSrm(srm);
      // LSD and place are fixed at 1; only aisle, x, y, side and depth take the derived values.
      block.setLsd(1);
      block.setPlace(1);
      block.setAisle(aisle);
      block.setX(x);
      block.setY(y);
      block.setSide(side);
      block.setDepth(depth);
      // Derive amount of TUs from depth
      if (depth == 1) {
        block.setTuAmount(1);
      } else if (depth == 2) {
        block.setTuAmount(2);
      } else if (depth <= 480) {
        block.setTuAmount(1);
      } else if (depth <= 960) {
        block.setTuAmount(2);
      }
      // Assign order
      block.setOrder(Integer.parseInt(rule.getReceiverOrder()));
      block.setOrderExtensions1(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));
      block.setOrderExtensions2(NGKPTelegram.stringToBits(rule.getReceiverOrderExt2(), 8));
      // Both TU blocks get the same id, padded with spaces to 20 characters.
      block.getTuBlocks()[0].setTuId(NGKPTelegram.rightPad(tu, ' ', 20));
      block.getTuBlocks()[1].setTuId(NGKPTelegram.rightPad(tu, ' ', 20));
      replies.add(tt);
    }
    return replies;
  }

  @Override
  public int getPoolSize() {
    // Returns 1, while the TT1510 and TT1611 subtype 1010 modules return Integer.MAX_VALUE.
    return 1;
  }
}

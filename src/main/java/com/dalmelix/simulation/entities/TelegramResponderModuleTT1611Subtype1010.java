/*
 * Builds type 1611 subtype 1010 telegrams from responder rules, and reads TU, acknowledge and last
 * position from the first TO block of such a telegram. createReplies takes the TU and position
 * from the module that handled the source telegram. It derives a four-field
 * EMS/area/location/place array for each rule's source and destination, and writes them into TO
 * block 0 of a new TT1611Subtype1010Version1. No fields are kept, so reset has nothing to clear.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1611;
import com.dalmelix.simulation.telegrams.ngkp.TT1611Subtype1010Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1611TOBlock;

import java.util.ArrayList;
import java.util.List;

public class TelegramResponderModuleTT1611Subtype1010 implements TelegramResponderModule {

  @Override
  public void reset() {
  }

  @Override
  public boolean canHandle(int telegramType, int telegramSubtype) {
    if (telegramType == 1611 && telegramSubtype == 1010) {
      return true;
    }
    return false;
  }

  @Override
  public String getSenderTu(NGKPTelegram telegram) {
    TT1611 tt = (TT1611) telegram;
    TT1611TOBlock block = tt.getToBlocks()[0];
    // Reads TU block 0 of TO block 0 only; trim undoes the 20-character space padding that
    // createReplies writes.
    return block.getTuBlocks()[0].getTuId().trim();
  }

  @Override
  public int getSenderTransportNumber(NGKPTelegram telegram) {
    // No transport number is read; 0 is returned for every telegram.
    return 0;
  }

  @Override
  public String getSenderAck(NGKPTelegram telegram) {
    TT1611 tt = (TT1611) telegram;
    TT1611TOBlock block = tt.getToBlocks()[0];
    return Integer.toString(block.getAcknowledge());
  }

  @Override
  public String getSenderAckExt1(NGKPTelegram telegram) {
    TT1611 tt = (TT1611) telegram;
    TT1611TOBlock block = tt.getToBlocks()[0];
    return NGKPTelegram.bitsToString(block.getAcknowledgeExtensions1());
  }

  @Override
  public String getSenderAckExt2(NGKPTelegram telegram) {
    TT1611 tt = (TT1611) telegram;
    TT1611TOBlock block = tt.getToBlocks()[0];
    // Unlike the 1411 module, extension 2 is read from the block rather than returned as a
    // constant.
    return NGKPTelegram.bitsToString(block.getAcknowledgeExtensions2());
  }

  @Override
  public String getSenderPosition(NGKPTelegram telegram) {
    TT1611 tt = (TT1611) telegram;
    TT1611TOBlock block = tt.getToBlocks()[0];
    // Four fields, e.g. EMS 1, area 2, location 30 and place 4 give "1/2/30/4".
    return block.getLastEMS() + "/" + block.getLastArea() + "/" + block.getLastLocation() + "/" + block.getLastPlace();
  }

  @Override
  public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {
    List<NGKPTelegram> replies = new ArrayList<>();
    String tu = sourceModule.getSenderTu(sourceTelegram);
    String position = sourceModule.getSenderPosition(sourceTelegram);
    for (TelegramResponderRule rule : rules) {
      String[] source = TelegramResponderRule.derivePosition(rule.getReceiverSource(), position);
      // Indices 0 to 3 must exist and be numeric in both derived arrays; otherwise the exception
      // leaves createReplies and no replies are returned.
      int sourceEms = Integer.parseInt(source[0]);
      int sourceArea = Integer.parseInt(source[1]);
      int sourceLocation = Integer.parseInt(source[2]);
      int sourcePlace = Integer.parseInt(source[3]);
      String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
      int destinationEms = Integer.parseInt(destination[0]);
      int destinationArea = Integer.parseInt(destination[1]);
      int destinationLocation = Integer.parseInt(destination[2]);
      int destinationPlace = Integer.parseInt(destination[3]);
      // Only the Version1 class is used, and only its first TO block and that block's first TU
      // block are filled here.
      TT1611 tt = new TT1611Subtype1010Version1();
      TT1611TOBlock block = tt.getToBlocks()[0];
      tt.setReceiverID(rule.getReceiverId());
      block.setSourceEMS(sourceEms);
      block.setSourceArea(sourceArea);
      block.setSourceLocation(sourceLocation);
      block.setSourcePlace(sourcePlace);
      block.setDestinationEMS(destinationEms);
      block.setDestinationArea(destinationArea);
      block.setDestinationLocation(destinationLocation);
      block.setDestinationPlace(destinationPlace);
      // The order and both extensions come from the rule; each extension string is converted with
      // a width of 8.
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
    // Same pool size as the TT1510 module, whereas the 1411 subtype 2020 module returns 1.
    return Integer.MAX_VALUE;
  }
}

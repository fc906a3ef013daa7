/*
 * Builds type 1510 telegrams of several subtypes from responder rules, and reads TU, acknowledge
 * and last position directly from the TT1510 header, with no TO blocks involved. In createReplies,
 * the TU and position come from the module that handled the source telegram. Each rule's source
 * and destination are derived from that position as three-field system/unit/place arrays, and
 * createTT1510 picks the reply class from the rule's receiver subtype. The module holds no state,
 * so reset has nothing to clear.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype1;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype11;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype3;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype5;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype7;

import java.util.ArrayList;
import java.util.List;

public class TelegramResponderModuleTT1510 implements TelegramResponderModule {

  @Override
  public void reset() {
  }

  @Override
  public boolean canHandle(int telegramType, int telegramSubtype) {
    // The subtype is ignored, so every type 1510 telegram matches.
    if (telegramType == 1510) {
      return true;
    }
    return false;
  }

  @Override
  public String getSenderTu(NGKPTelegram telegram) {
    TT1510 tt = (TT1510) telegram;
    return tt.getTuID().trim();
  }

  @Override
  public int getSenderTransportNumber(NGKPTelegram telegram) {
    return 0;
  }

  @Override
  public String getSenderAck(NGKPTelegram telegram) {
    TT1510 tt = (TT1510) telegram;
    return Integer.toString(tt.getAcknowledge());
  }

  @Override
  public String getSenderAckExt1(NGKPTelegram telegram) {
    TT1510 tt = (TT1510) telegram;
    return NGKPTelegram.bitsToString(tt.getAckExtensions1());
  }

  @Override
  public String getSenderAckExt2(NGKPTelegram telegram) {
    TT1510 tt = (TT1510) telegram;
    return NGKPTelegram.bitsToString(tt.getAckExtensions2());
  }

  @Override
  public String getSenderPosition(NGKPTelegram telegram) {
    TT1510 tt = (TT1510) telegram;
    // Three fields, e.g. last system 2, unit 5 and place 1 give "2/5/1".
    return tt.getLastSystem() + "/" + tt.getLastUnit() + "/" + tt.getLastPlace();
  }

  @Override
  public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {
    List<NGKPTelegram> replies = new ArrayList<>();
    String tu = sourceModule.getSenderTu(sourceTelegram);
    String position = sourceModule.getSenderPosition(sourceTelegram);
    for (TelegramResponderRule rule : rules) {
      String[] source = TelegramResponderRule.derivePosition(rule.getReceiverSource(), position);
      // Only indices 0 to 2 are parsed; a shorter or non-numeric derived array throws and ends the
      // whole method, discarding replies built for earlier rules.
      int sourceSystem = Integer.parseInt(source[0]);
      int sourceUnit = Integer.parseInt(source[1]);
      int sourcePosition = Integer.parseInt(source[2]);
      String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
      int destinationSystem = Integer.parseInt(destination[0]);
      int destinationUnit = Integer.parseInt(destination[1]);
      int destinationPosition = Integer.parseInt(destination[2]);
      // The subtype selects only the concrete class; the same fields are then set whichever class
      // comes back.
      TT1510 tt = createTT1510(rule.getReceiverSubType());
      tt.setReceiverID(rule.getReceiverId());
      tt.setSourceSystem(sourceSystem);
      tt.setSourceUnit(sourceUnit);
      tt.setSourcePlace(sourcePosition);
      tt.setDestinationSystem(destinationSystem);
      tt.setDestinationUnit(destinationUnit);
      tt.setDestinationPlace(destinationPosition);
      // The order must parse as an int, and both extension strings are converted with a width of
      // 8.
      tt.setOrder(Integer.parseInt(rule.getReceiverOrder()));
      tt.setOrderExtensions1(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));
      tt.setOrderExtensions2(NGKPTelegram.stringToBits(rule.getReceiverOrderExt2(), 8));
      // Padded with spaces to 20 characters; getSenderTu trims the padding again.
      tt.setTuID(NGKPTelegram.rightPad(tu, ' ', 20));
      replies.add(tt);
    }
    return replies;
  }

  public TT1510 createTT1510(int subtype) {
    if (subtype == 1) {
      return new TT1510Subtype1();
    } else if (subtype == 3) {
      return new TT1510Subtype3();
    } else if (subtype == 5) {
      return new TT1510Subtype5();
    } else if (subtype == 7) {
      return new TT1510Subtype7();
    } else if (subtype == 11) {
      return new TT1510Subtype11();
    }
    // Subtypes other than 1, 3, 5, 7 and 11, e.g. 9, fall back to Subtype1, so a reply object is
    // always built.
    return new TT1510Subtype1();
  }

  @Override
  public int getPoolSize() {
    return Integer.MAX_VALUE;
  }
}

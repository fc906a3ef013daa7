/*
 * Delimiter-based protocol adapter in which each telegram ends at a closing WWKS tag and there is
 * no start delimiter. Keep-alive is the only protocol-level traffic: outgoing alive telegrams are
 * the header-wrapped life payload, and incoming telegrams whose unwrapped bytes end in the life
 * element count as alive, all others as data. Acknowledgements, validation and state are not used,
 * so those hooks return null, false or zero, and reset does nothing. The create factory builds an
 * instance from a WwksConnectionCfg's name, idle-disconnect time and alive rate.
 */
package com.raltaro.wasoc.plugin.protocol.wwks;

import com.raltaro.wasoc.api.cfg.WwksConnectionCfg;
import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapterState;
import com.raltaro.wasoc.internal.nio.protocol.ProtocolError;
import com.raltaro.wasoc.internal.nio.protocol.filter.ByteStreamTelegramFilter;
import com.raltaro.wasoc.plugin.protocol.delimiter.AbstractDelimiterBasedProtocolAdapter;

/**
 * Plugin for WWKS protocol used by command controllers as well as status controllers
 *
 */
public class WwksProtocolAdapter extends AbstractDelimiterBasedProtocolAdapter {
   
   private static final byte[] END_DELIMITER = "</WWKS>".getBytes();
 
   /**
    * Detection compares only this suffix, so an XML prolog before it does not matter, but any
    * bytes after it, even whitespace, make the telegram count as data.
    */
   private static final byte[] LIFE_SIGN_POSTFIX = "<life/>".getBytes();
   private static final byte[] LIFE_SIGN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><life/>".getBytes();
   

   /**
    * The connection's command-or-status flag is not read, so both kinds get the same adapter
    * setup.
    */
   public static WwksProtocolAdapter create(WwksConnectionCfg cfg) {
      String name = cfg.getName();
      byte[] startDelimiter = null;
      boolean cutStartDelimiter = false;
      byte[] endDelimiter = END_DELIMITER;
      boolean cutEndDelimiter = false;
      
      long disconnectIdleTime = cfg.getDisconnectIdleTime();
      long sendAliveTelegramRate = cfg.getSendAliveTelegramRate();
      
      byte[] lifeSignPayload = LIFE_SIGN;
      
      return new WwksProtocolAdapter(name, startDelimiter, cutStartDelimiter, endDelimiter, cutEndDelimiter, disconnectIdleTime, sendAliveTelegramRate, lifeSignPayload);
   }
   
   
   protected long sendAliveTelegramRate;
   protected byte[] lifeSignPayload;
   
   public WwksProtocolAdapter(String name, byte[] startDelimiter, boolean cutStartDelimiter, byte[] endDelimiter, boolean cutEndDelimiter, long disconnectIdleTime, long sendAliveTelegramRate, byte[] lifeSignPayload) {
      super(name, startDelimiter, cutStartDelimiter, endDelimiter, cutEndDelimiter, disconnectIdleTime);
      
      this.sendAliveTelegramRate = sendAliveTelegramRate;
      this.lifeSignPayload = lifeSignPayload;
   }
   

   @Override
   public ByteStreamTelegramFilter getTelegramFilter() {
      return this.telegramFilter;
   }


   @Override
   public byte[] createAckTelegram(byte[] recTel) {
      // Without acks this returns null, consistent with isAckTelegram being false and
      // isWaitingForAckAfterSend being false.
      return null;
   }


   @Override
   public byte[] createNAckTelegram(byte[] recTel, ProtocolError errorCode) {
      return null;
   }

   @Override
   public byte[] createAliveTelegram() {
      // The payload is wrapped with the header here, and isAliveTelegram unwraps before matching,
      // so detection looks at the payload only.
      return this.wrapWithHeader(this.lifeSignPayload);
   }


   @Override
   public boolean isDataTelegram(byte[] tel) {
      // data telegram is everything which is not a alive telegram!
      return !this.isAliveTelegram(tel);      
   }


   /**
    * Returning null for both checks accepts every alive and data telegram without validation.
    */
   @Override
   public ProtocolError checkAliveTelegram(byte[] tel, byte[] currentlyHandledTel) {
      return null;
   }


   @Override
   public ProtocolError checkDataTelegram(byte[] tel, byte[] currentlyHandledTel) {
      return null;
   }


   @Override
   public boolean isAckTelegram(byte[] tel) {
      return false;
   }


   @Override
   public boolean isMatchingAckTelegram(byte[] sendTel, byte[] ack) {
      return false;
   }


   @Override
   public boolean isNAckTelegram(byte[] tel) {
      return false;
   }


   @Override
   public boolean isAliveTelegram(byte[] tel) {
      byte[] unwrapped = this.unwrap(tel);
      int len = LIFE_SIGN_POSTFIX.length;
      // Telegrams shorter than the suffix, including empty ones, are not alive and so are treated
      // as data.
      if (unwrapped.length < len) {
         return false;
      }
      
      int i = 0;
      // j starts where the suffix would begin, e.g. 20 unwrapped bytes and the 7-byte suffix
      // compare bytes 13 to 19.
      int j = unwrapped.length-len;
      while (i < len) {
         if (unwrapped[j] != LIFE_SIGN_POSTFIX[i]) return false;
         i++;
         j++;
      }
      return true;
   }


   @Override
   public boolean isWaitingForAckAfterSend(byte[] outgoingTel) {
      return false;
   }


   @Override
   public long getSendAliveTelegramRate() {
      return this.sendAliveTelegramRate;
   }


   @Override
   public long getWaitForAckBeforeRepeatTimeout(byte[] outgoingTel) {
      // Zero here goes with never waiting for an ack, so there is no repeat timeout.
      return 0;
   }


   @Override
   public ProtocolAdapterState getProtocolState() {
      // STATELESS fits the no-op confirmTelegramHandled and reset below, since no per-telegram
      // state is kept.
      return ProtocolAdapterState.STATELESS;
   }


   @Override
   public void confirmTelegramHandled() {
      // nothing to do
   }


   @Override
   public void reset() {
      // nothing to do

   }

}

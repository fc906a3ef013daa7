/*
 * Module for telegram type 810 of any subtype. It reads tu, transport number, acknowledge,
 * extensions and position from a TT0810 for rule matching, and builds a single TT0810 reply from a
 * group of rules. Its pool size is Integer.MAX_VALUE, so TelegramResponder never tracks or limits
 * its requests.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;

import java.util.ArrayList;
import java.util.List;

public class TelegramResponderModuleTT0810 implements TelegramResponderModule {

	@Override
	public void reset() {
		// nothing to do here
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#canHandle(int, int)
	 */
	@Override
	public boolean canHandle(int telegramType, int telegramSubtype) {
		// The subtype is ignored, so every type 810 telegram comes here.
		return (telegramType == 810);
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderTu(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderTu(NGKPTelegram telegram) {
		// The cast throws ClassCastException if a type 810 telegram is not a TT0810; trimming
		// removes padding so rule patterns compare against the bare tu.
		TT0810 tt = (TT0810) telegram;
		return tt.getTuID().trim();
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderTransportNumber(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public int getSenderTransportNumber(NGKPTelegram telegram) {
		TT0810 tt = (TT0810) telegram;
		return tt.getTransportNumber();
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderAck(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderAck(NGKPTelegram telegram) {
		TT0810 tt = (TT0810) telegram;
		// The numeric acknowledge becomes a string so rules can match it as text, as they do the
		// extension bits below.
		return Integer.toString(tt.getAcknowledge());
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderAckExt1(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderAckExt1(NGKPTelegram telegram) {
		TT0810 tt = (TT0810) telegram;
		return NGKPTelegram.bitsToString(tt.getAckExtensions1());
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderAckExt2(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderAckExt2(NGKPTelegram telegram) {
		TT0810 tt = (TT0810) telegram;
		return NGKPTelegram.bitsToString(tt.getAckExtensions2());
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderPosition(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderPosition(NGKPTelegram telegram) {
		TT0810 tt = (TT0810) telegram;
		// Form is sender id/current unit/current position, e.g. "7/3/12"; createReplies passes
		// this string to derivePosition together with each rule's pattern.
		return tt.getSenderID() + "/" + tt.getCurrentUnit() + "/" + tt.getCurrentPosition();
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#createReplies(java.util.List, com.dalmelix.simulation.entities.TelegramResponderModule, com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {
		List<NGKPTelegram> replies = new ArrayList<>();

		// Source fields come from the incoming telegram's own module, so a type 811 source gives
		// an empty tu here.
		String tu = sourceModule.getSenderTu(sourceTelegram);
		int transportNumber = sourceModule.getSenderTransportNumber(sourceTelegram);
		String position = sourceModule.getSenderPosition(sourceTelegram);

		// create TT0810
		TT0810 tt = new TT0810();

		// set values
		int index = 0;
		for (TelegramResponderRule rule : rules) {
			// set current unit/position
			String[] source = TelegramResponderRule.derivePosition(rule.getReceiverSource(), position);
			int currentUnit = Integer.parseInt(source[1]);
			int currentPosition = Integer.parseInt(source[2]);

			// set destination unit/position
			String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
			int destinationUnit = Integer.parseInt(destination[1]);
			int destinationPosition = Integer.parseInt(destination[2]);

			// set data
			tt.setSubType(rule.getReceiverSubType());
			tt.setReceiverID(rule.getReceiverId());
			tt.setTransportNumber(transportNumber);
			tt.setCurrentUnit(currentUnit);
			tt.setCurrentPosition(currentPosition);
			tt.setOrder(Integer.parseInt(rule.getReceiverOrder()));
			tt.setOrderExtensions1(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));
			tt.setOrderExtensions2(NGKPTelegram.stringToBits(rule.getReceiverOrderExt2(), 8));
			// Destination slots are filled by index, one per rule: two rules fill slots 0 and 1.
			tt.getDestinationUnit()[index] = destinationUnit;
			tt.getDestinationPosition()[index] = destinationPosition;
			// The tu is padded with spaces to 20 characters, the reverse of the trim in
			// getSenderTu.
			tt.setTuID(NGKPTelegram.rightPad(tu, ' ', 20));

			// goto next element
			index++;
		}
		// One telegram is returned per call, however many rules the group has.
		replies.add(tt);

		return replies;
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getPoolSize()
	 */
	@Override
	public int getPoolSize() {
		// With Integer.MAX_VALUE, addToPool and removeFromPool return at once, and the send check
		// currentSize < limit always holds.
		return Integer.MAX_VALUE;
	}
}

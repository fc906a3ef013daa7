/*
 * Module for telegram type 811 of any subtype, whose fields sit in parts. Matching data is read
 * from part 0 of a TT0811, and a reply is built as one TT0811 whose part 0 collects the values of
 * all rules in a group. It reports an empty tu and an unlimited pool size, so its requests are
 * never tracked.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0811Part;

import java.util.ArrayList;
import java.util.List;

public class TelegramResponderModuleTT0811 implements TelegramResponderModule {

	@Override
	public void reset() {
		// nothing to do here
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#canHandle(int, int)
	 */
	@Override
	public boolean canHandle(int telegramType, int telegramSubtype) {
		// The subtype is ignored, so every type 811 telegram comes here.
		return (telegramType == 811);
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderTu(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderTu(NGKPTelegram telegram) {
		// no tu is taken from this telegram type
		return "";
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderTransportNumber(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public int getSenderTransportNumber(NGKPTelegram telegram) {
		// Only part 0 is read, so any further parts of the telegram play no role in matching; the
		// cast throws if a type 811 telegram is not a TT0811.
		TT0811 tt = (TT0811) telegram;
		TT0811Part part = tt.getPart(0);
		return part.getTransportNumber();
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderAck(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderAck(NGKPTelegram telegram) {
		TT0811 tt = (TT0811) telegram;
		TT0811Part part = tt.getPart(0);
		return Integer.toString(part.getAcknowledge());
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderAckExt1(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderAckExt1(NGKPTelegram telegram) {
		TT0811 tt = (TT0811) telegram;
		TT0811Part part = tt.getPart(0);
		return NGKPTelegram.bitsToString(part.getAckExtensions1());
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderAckExt2(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderAckExt2(NGKPTelegram telegram) {
		TT0811 tt = (TT0811) telegram;
		TT0811Part part = tt.getPart(0);
		return NGKPTelegram.bitsToString(part.getAckExtensions2());
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getSenderPosition(com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public String getSenderPosition(NGKPTelegram telegram) {
		TT0811 tt = (TT0811) telegram;
		TT0811Part part = tt.getPart(0);
		// The sender id comes from the header and unit and position from part 0, in the same
		// id/unit/position form the TT0810 module uses.
		return tt.getSenderID() + "/" + part.getCurrentUnit() + "/" + part.getCurrentPosition();
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#createReplies(java.util.List, com.dalmelix.simulation.entities.TelegramResponderModule, com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {
		List<NGKPTelegram> replies = new ArrayList<>();

		// Unlike the TT0810 module, no tu is taken from the source, since nothing in this reply
		// sets one.
		int transportNumber = sourceModule.getSenderTransportNumber(sourceTelegram);
		String position = sourceModule.getSenderPosition(sourceTelegram);

		// create telegram and get first part
		TT0811 tt = new TT0811();
		// All rules write into this one part; no further parts are added here.
		TT0811Part part = tt.getPart(0);

		// set values
		int index = 0;
		for (TelegramResponderRule rule : rules) {
			// set current unit/position
			String[] source = TelegramResponderRule.derivePosition(rule.getReceiverSource(), position);
			// Only elements 1 and 2 of each derived array are parsed, as unit and position; a
			// non-numeric element throws NumberFormatException, which the caller logs before
			// returning no replies.
			int currentUnit = Integer.parseInt(source[1]);
			int currentPosition = Integer.parseInt(source[2]);

			// set destination unit/position
			String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
			int destinationUnit = Integer.parseInt(destination[1]);
			int destinationPosition = Integer.parseInt(destination[2]);

			// set data
			tt.setReceiverID(rule.getReceiverId());
			tt.setSubType(rule.getReceiverSubType());
			part.setTransportNumber(transportNumber);
			part.setCurrentUnit(currentUnit);
			part.setCurrentPosition(currentPosition);
			part.setOrder(Integer.parseInt(rule.getReceiverOrder()));
			part.setOrderExtensions1(NGKPTelegram.stringToBits(rule.getReceiverOrderExt1(), 8));
			part.setOrderExtensions2(NGKPTelegram.stringToBits(rule.getReceiverOrderExt2(), 8));
			// Slots follow rule order, e.g. three rules fill destination slots 0, 1 and 2 of part
			// 0.
			part.getDestinationUnit()[index] = destinationUnit;
			part.getDestinationPosition()[index] = destinationPosition;

			// goto next element
			index++;
		}
		// One telegram per call, whatever the rule count.
		replies.add(tt);

		return replies;
	}

	/**
	 * @see com.dalmelix.simulation.entities.TelegramResponderModule#getPoolSize()
	 */
	@Override
	public int getPoolSize() {
		// Unlimited, so addToPool and removeFromPool skip this module and its replies never wait
		// for pool room.
		return Integer.MAX_VALUE;
	}
}

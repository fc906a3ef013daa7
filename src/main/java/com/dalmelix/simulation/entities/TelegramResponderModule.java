/*
 * Contract for a codec for one telegram type: canHandle selects it, the getSender methods extract
 * fields for rule matching and reply building, createReplies builds outgoing telegrams, and
 * getPoolSize limits outstanding requests per receiver.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;

import java.util.List;

public interface TelegramResponderModule {

	public void reset();

	public boolean canHandle(int telegramType, int telegramSubtype);

	public String getSenderTu(NGKPTelegram telegram);

	public String getSenderAck(NGKPTelegram telegram);

	public String getSenderAckExt1(NGKPTelegram telegram);

	public String getSenderAckExt2(NGKPTelegram telegram);

	public String getSenderPosition(NGKPTelegram telegram);

	public int getSenderTransportNumber(NGKPTelegram telegram);

	public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule,
			NGKPTelegram sourceTelegram);

	public int getPoolSize();
}

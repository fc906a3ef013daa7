/*
 * State telegram parsed by splitting the text at the keywords line, adr and data. Its data part
 * carries display content and hex state flags, read by position.
 */
package com.dalmelix.simulation.telegrams.pbl;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class PblStateTelegram extends PblTelegram implements Serializable  {

	private static final long serialVersionUID = 1L;

	@Override
	public String getTelegramType() {
		return "state";
	}

	
	public String getLine() {
		return getPart("line");
	}	
	
	public String getAddress() {
		return getPart("adr");
	}
	
	public String getData() {
		return getPart("data");
	}
	
	/**
	 * Data shorter than four characters makes substring throw.
	 */
	public String getDisplayContent() {
		return getData().substring(1, 4);
	}

	protected int getStateFlags() {
		// state flags are encoded as two hex digits
		return Integer.parseInt(getData().substring(4, 6), 16);
	}

	/**
	 * Builds a new flag object on each call; data "012305" gives flags 0x05, meaning order active
	 * and button pressed.
	 */
	public PblStateFlags getState() {
		return new PblStateFlags(getStateFlags());
	}

	@Override
	public void parse(String string) {

		// "state line=1 adr=2 data=012300" yields line "1", adr "2" and data "012300", after strip
		// removes the spaces and '=' around each slice.
		setPart("line", strip(StringUtils.substringBefore(StringUtils.substringAfter(string, "line="), "adr")));
		setPart("adr", strip(StringUtils.substringBefore(StringUtils.substringAfter(string, "adr="), "data")));
		setPart("data",  strip(StringUtils.substringAfter(string, "data")));

	}

	public static PblStateTelegram build(String line, String address, String data) {

		PblStateTelegram tel = new PblStateTelegram();
		tel.setPart("line", line);
		tel.setPart("adr",  address);
		tel.setPart("data", data);
	
		return tel;
	}
}

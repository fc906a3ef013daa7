package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat command telegram TT7033 (0x1B81): a command for the machine or an opening with one
 * value, in both directions. Layout in bytes: header 0-9, requestID 10, producerID 14, openingNo
 * 16, command 18, value 20, zero padding up to 100. Texts are blank-padded on the wire and read
 * back without trailing blanks.
 */
public class TT7033 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int openingNo;
	protected int command;
	protected int value;

	public TT7033() {
		super();
		this.telegramType = 7033;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " openingNo=" + openingNo
				+ ", command=" + command
				+ ", value=" + value + ",";
	}

	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, openingNo, 2);
		hex = insertIntIntoHex(hex, command, 2);
		hex = insertIntIntoHex(hex, value, 4);
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		openingNo = extractIntFromHex(hex, 16, 2);
		command = extractIntFromHex(hex, 18, 2);
		value = extractIntFromHex(hex, 20, 4);
	}

	public int getOpeningNo() {
		return openingNo;
	}

	public void setOpeningNo(int openingNo) {
		this.openingNo = openingNo;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}

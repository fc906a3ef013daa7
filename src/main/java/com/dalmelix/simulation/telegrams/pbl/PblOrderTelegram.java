/*
 * Holds an order telegram and decodes its "data" part into what a light device shows: order index,
 * display text, min and max values, display and button modes, correction mode and acknowledge
 * behaviour. After build or parse, a caller runs parsePickFaceData or parseMultiLightData. These
 * slice the data by position and pass each slice to a decoding setter. Hex digits become two-bit
 * mode codes, and the acknowledge character picks a mode and timeout by ASCII range.
 */
package com.dalmelix.simulation.telegrams.pbl;

import org.apache.commons.lang3.StringUtils;

public class PblOrderTelegram extends PblAddressableTelegram implements IPblOrderTelegram {

	private static final long serialVersionUID = 1L;
	private char orderIndex;
	private String display;
	private String minValue;
	private String maxValue;
	private DisplayMode leftDisplayMode;
	private DisplayMode middleDisplayMode;
	private DisplayMode rightDisplayMode;
	private ButtonMode buttonMode1;
	private ButtonMode buttonMode2;
	private AcknowledgeMode ackMode;
	private CorrectionMode correctionMode;
	/**
	 * The timeouts start at 0 and change only when the acknowledge mode sets them, so a mode
	 * without a timeout leaves the earlier value in place.
	 */
	private int ackTimeout = 0;
	private int blinkTimeout = 0;
	private int cancelAfter = 0;

	public PblOrderTelegram(String line, String address) {
		super(line, address);
	}

	public PblOrderTelegram() {
		super();
	}

	@Override
	public String getTelegramType() {
		// The factory registers this class under this keyword, so messages starting with "order"
		// are created as this type.
		return "order";
	}

	public String getData() {
		return getPart("data");
	}

	public static PblOrderTelegram build(String line, String address, String data) {

		PblOrderTelegram tel = new PblOrderTelegram();
		tel.setPart("line", line);
		tel.setPart("adr", address);
		tel.setPart("data", data);
		return tel;
	}

	/**
	 * Reads a short layout: character 1 is one hex digit of button modes and character 2 the
	 * acknowledge character. Correction is forced OFF because this layout has no correction field,
	 * and data under three characters makes substring or charAt throw.
	 */
	public void parseMultiLightData() {
		
		setCorrectionMode(CorrectionMode.OFF);
		
		String data = getData();
		
		setButtonModes(data.substring(1, 2));
		setAcknowledgeMode(data.charAt(2));		

	}
	
	protected void parsePblSpotData() {
	}
	
	/**
	 * Layout by position: 0 order index, 1-3 display, 4-6 min, 7-9 max, 10-11 display modes (two
	 * hex digits), 12 button modes (one hex digit), 13 correction code, 14 acknowledge character.
	 * Empty data sets nothing, and one character sets only the order index; anything longer needs
	 * 15 characters or a substring call throws.
	 */
	public void parsePickFaceData() {
		
		String data = getData();
		
		if(data.length() == 0)
			return;
		
		setOrderIndex(data.charAt(0));
		
		if(data.length() == 1)
			return;
		
		setDisplay(data.substring(1, 4));
		setMinValue(data.substring(4, 7));
		setMaxValue(data.substring(7, 10));

		setDisplayModes(data.substring(10, 12));
		setButtonModes(data.substring(12, 13));
		
		setCorrectionMode(data.substring(13, 14));
		setAcknowledgeMode(data.charAt(14));	
	}

	
	/**
	 * Maps by ASCII code: '0' no acknowledge, '1'-'9' AUTO with timeout 1-9, 'A'-'Y'
	 * AUTO_WITH_BUTTON with timeout 1-25 ('C' gives 3, stored as 3000), 'Z' button only, 'a'-'y'
	 * blinking with blink timeout 1-25, 'z' blinking without timeout. Any character outside every
	 * range leaves the mode unchanged.
	 */
	protected void setAcknowledgeMode(char acknowledgeMode) {
		
		int ascii = (int)acknowledgeMode;
		
		int char_0 = 48;
		int char_lt = 60;
		int char_gt = 62;
		int char_A = 65;
		int char_Z = 90;
		int char_bl = 91;
		int char_br = 93;
		int char_a = 97;
		int char_z = 122;
		
		if(ascii  == char_0) {		
			setAckMode(AcknowledgeMode.NO_ACK);
		}
		else if(ascii > char_0 && ascii <= 57) {			
			setAckMode(AcknowledgeMode.AUTO);
			setAckTimeout(ascii - char_0);
		}
		else if(ascii >= char_A && ascii < char_Z) {			
			setAckMode(AcknowledgeMode.AUTO_WITH_BUTTON);
			setAckTimeout(ascii - char_A + 1);
		}		
		else if(ascii == char_Z) {		
			setAckMode(AcknowledgeMode.BUTTON_ONLY);
		}
		else if(ascii >= char_a && ascii < char_z) {			
			setAckMode(AcknowledgeMode.BUTTON_ONLY_DISPLAY_BLINK);
			setBlinkTimeout(ascii - char_a + 1);
		}	
		else if(ascii == char_z) {			
			setAckMode(AcknowledgeMode.BUTTON_ONLY_DISPLAY_BLINK);
		}			
		else if(ascii >= char_lt && ascii <= char_gt) {
			setAckMode(AcknowledgeMode.BUTTON_ONLY_RESET_AFTER_X);
			setCancelAfter(ascii - char_lt + 3);
		}	
		else if(ascii >= char_bl && ascii <= char_br) {
			setAckMode(AcknowledgeMode.BUTTON_ONLY_RESET_AFTER_X_WITH_FLASH);
			setCancelAfter(ascii - char_bl + 3);
		}
	}
	
	public void setCorrectionMode(String correctionMode) {
	
		// "0" and any unknown code fall to OFF.
		switch(correctionMode) {
		case "1": 
			this.correctionMode = CorrectionMode.ON_NO_WRAPAROUND;
			break;
		case "2": 
			this.correctionMode = CorrectionMode.ON_WRAPAROUND_MINUS_ONLY;
			break;
		case "3": 
			this.correctionMode = CorrectionMode.ON_WRAPAROUND_PLUS_ONLY;
			break;
		case "4": 
			this.correctionMode = CorrectionMode.ON_WRAPAROUND;
			break;
		case "5": 
			this.correctionMode = CorrectionMode.ON_NO_WRAPAROUND_SET_MIN;
			break;
		case "6": 
			this.correctionMode = CorrectionMode.ON_NO_WRAPAROUND_SET_MAX;
			break;
		case "7": 
			this.correctionMode = CorrectionMode.REPLENISHMENT_REQUEST;
			break;
		case "A":
			this.correctionMode = CorrectionMode.REQUEST_TOOGLE; 
			break;
		//0 
		default:
			this.correctionMode = CorrectionMode.OFF;
			break;
		}	
	
	}
	
	protected void setButtonModes(String buttonMode) {

		// One hex digit gives four bits: the low pair drives button 1 and the high pair button 2.
		// Example "6" gives "0110", so button 1 is SLOW_BLINK and button 2 is LIGHT.
		String bits = Integer.toBinaryString(Integer.parseInt(buttonMode, 16));
		
		// toBinaryString drops leading zeros, and the fixed indexes need four bits.
		bits = StringUtils.leftPad(bits, 4, "0");
		
		setButtonMode1(encodeButtonMode(bits.substring(2, 4)));
		setButtonMode2(encodeButtonMode(bits.substring(0, 2)));
	}
	
	protected ButtonMode encodeButtonMode(String bits) {
		
		switch(bits) {
		case "01": return ButtonMode.LIGHT;
		case "10": return ButtonMode.SLOW_BLINK;
		case "11": return ButtonMode.FAST_BLINK;
		//00:
		default: return ButtonMode.DARK;
		}
	}

	protected void setDisplayModes(String displayMode) {

		// Two hex digits give eight bits; from the low end the pairs drive the left, middle and
		// right displays, and the top pair is ignored. Example "1B" = 00011011: left FAST_BLINK,
		// middle SLOW_BLINK, right SOLID.
		String bits = Integer.toBinaryString(Integer.parseInt(displayMode, 16));
		
		bits = StringUtils.leftPad(bits, 8, "0");
		
		setLeftDisplayMode(encodeDisplayMode(bits.substring(6, 8)));
		setMiddleDisplayMode(encodeDisplayMode(bits.substring(4, 6)));
		setRightDisplayMode(encodeDisplayMode(bits.substring(2, 4)));
	}
	
	protected DisplayMode encodeDisplayMode(String bits) {

		switch(bits) {
		case "01": return DisplayMode.SOLID;
		case "10": return DisplayMode.SLOW_BLINK;
		case "11": return DisplayMode.FAST_BLINK;
		//00:
		default: return DisplayMode.OFF;
		}
	}
	
	public void setOrderIndex(char orderIndex) {
		this.orderIndex = orderIndex;
	}

	public char getOrderIndex() {
		return orderIndex;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	@Override
	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	@Override
	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public DisplayMode getLeftDisplayMode() {
		return leftDisplayMode;
	}

	public void setLeftDisplayMode(DisplayMode leftDisplayMode) {
		this.leftDisplayMode = leftDisplayMode;
	}

	@Override
	public DisplayMode getMiddleDisplayMode() {
		return middleDisplayMode;
	}

	public void setMiddleDisplayMode(DisplayMode middleDisplayMode) {
		this.middleDisplayMode = middleDisplayMode;
	}

	@Override
	public DisplayMode getRightDisplayMode() {
		return rightDisplayMode;
	}

	public void setRightDisplayMode(DisplayMode rightDisplayMode) {
		this.rightDisplayMode = rightDisplayMode;
	}

	@Override
	public ButtonMode getButtonMode1() {
		return buttonMode1;
	}

	public void setButtonMode1(ButtonMode buttonMode1) {
		this.buttonMode1 = buttonMode1;
	}

	@Override
	public ButtonMode getButtonMode2() {
		return buttonMode2;
	}

	public void setButtonMode2(ButtonMode buttonMode2) {
		this.buttonMode2 = buttonMode2;
	}

	@Override
	public AcknowledgeMode getAckMode() {
		return ackMode;
	}

	public void setAckMode(AcknowledgeMode ackMode) {
		this.ackMode = ackMode;
	}

	@Override
	public int getAckTimeout() {
		return ackTimeout;
	}

	/**
	 * Stores the count times 1000, e.g. 5 becomes 5000; the blink and cancel setters scale the
	 * same way.
	 */
	public void setAckTimeout(int ackTimeout) {
		this.ackTimeout = ackTimeout*1000;
	}

	@Override
	public CorrectionMode getCorrectionMode() {
		return correctionMode;
	}

	public void setCorrectionMode(CorrectionMode correctionMode) {
		this.correctionMode = correctionMode;
	}

	@Override
	public int getBlinkTimeout() {
		return blinkTimeout;
	}

	public void setBlinkTimeout(int blinkTimeout) {
		this.blinkTimeout = blinkTimeout*1000;
	}

	@Override
	public int getCancelAfter() {
		return cancelAfter;
	}

	public void setCancelAfter(int cancelAfter) {
		this.cancelAfter = cancelAfter*1000;
	}
}

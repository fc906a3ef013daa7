/*
 * Holds one Logimat status record and converts it to and from the fixed 100-byte hex form that
 * NGKPTelegram carries. toHex starts from the text super.toHex builds for the header, requestID
 * and producerID, passes each field of this class in layout order with only a width, and pads with
 * '0' to 200 hex characters. fromHex lets super.fromHex read the header part and then reads each
 * field at its own fixed byte offset. The two methods stay in step only while the widths in toHex,
 * added in order from byte 16, land on the offsets fromHex reads. Flags travel as one byte each,
 * the four openings repeat one pattern, and the accessors only store and return values.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat status TT7034 (0x1B82) to MFS: orders, automatic/error state, trays at the elevator and
 * openings, loads and the state of the four openings. Layout in bytes: header 0-9, requestID 10,
 * producerID 14, activeOrderID 16, bufferedOrderID 20, autoON 24, error 25, elevatorTrayNo 26,
 * opening1Tray1 28, opening2Tray1 30, opening3Tray1 32, opening4Tray1 34, totalLoadFront 36,
 * totalLoadRear 40, plcId 44, opening1Block 46, opening1Light 47, opening1Safe 48, opening1Stub
 * 49, opening1Tilt 50, opening2Block 51, opening2Light 52, opening2Safe 53, opening2Stub 54,
 * opening2Tilt 55, opening3Block 56, opening3Light 57, opening3Safe 58, opening3Stub 59,
 * opening3Tilt 60, opening4Block 61, opening4Light 62, opening4Safe 63, opening4Stub 64,
 * opening4Tilt 65, zero padding up to 100. Texts are blank-padded on the wire and read back
 * without trailing blanks.
 */
public class TT7034 extends NGKPTelegram {

	/**
	 * Fixed serialization version; Java serialization rejects a stream whose stored value differs
	 * from this one.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both order IDs take four bytes, at offsets 16 and 20, directly after the producerID that the
	 * parent class handles.
	 */
	protected int activeOrderID;
	protected int bufferedOrderID;
	/**
	 * autoON and error are one byte each, at 24 and 25. toHex writes 1 or 0 and fromHex treats any
	 * non-zero byte as true, so a received 2 is stored as true and goes back out as 1.
	 */
	protected boolean autoON;
	protected boolean error;
	/**
	 * Two bytes at offset 26, directly before the four per-opening tray numbers.
	 */
	protected int elevatorTrayNo;
	/**
	 * The tray numbers for openings 1 to 4 sit in consecutive two-byte slots, so opening n starts
	 * at byte 26 + 2n: opening 1 at 28, opening 4 at 34.
	 */
	protected int opening1Tray1;
	protected int opening2Tray1;
	protected int opening3Tray1;
	protected int opening4Tray1;
	/**
	 * The two load totals take four bytes each at 36 and 40. plcId takes two bytes at 44 and is
	 * the last multi-byte field before the flag block.
	 */
	protected int totalLoadFront;
	protected int totalLoadRear;
	protected int plcId;
	/**
	 * Five one-byte flags per opening, in the order Block, Light, Safe, Stub, Tilt. Opening n's
	 * Block byte is at 41 + 5n (opening 1 at 46, opening 4 at 61), and the other four follow at +1
	 * to +4.
	 */
	protected boolean opening1Block;
	protected boolean opening1Light;
	protected boolean opening1Safe;
	protected boolean opening1Stub;
	protected boolean opening1Tilt;
	protected boolean opening2Block;
	protected boolean opening2Light;
	protected boolean opening2Safe;
	protected boolean opening2Stub;
	protected boolean opening2Tilt;
	protected boolean opening3Block;
	protected boolean opening3Light;
	protected boolean opening3Safe;
	protected boolean opening3Stub;
	protected boolean opening3Tilt;
	protected boolean opening4Block;
	protected boolean opening4Light;
	protected boolean opening4Safe;
	protected boolean opening4Stub;
	protected boolean opening4Tilt;

	/**
	 * A fresh instance carries type 7034 with subtype and version 0 before any fromHex call.
	 */
	public TT7034() {
		super();
		this.telegramType = 7034;
		this.subType = 0;
		this.version = 0;
	}

	/**
	 * Adds the fields to the parent's text in wire order. Flags show as true or false here, not as
	 * the 1 or 0 written to the wire.
	 */
	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " activeOrderID=" + activeOrderID
				+ ", bufferedOrderID=" + bufferedOrderID
				+ ", autoON=" + autoON
				+ ", error=" + error
				+ ", elevatorTrayNo=" + elevatorTrayNo
				+ ", opening1Tray1=" + opening1Tray1
				+ ", opening2Tray1=" + opening2Tray1
				+ ", opening3Tray1=" + opening3Tray1
				+ ", opening4Tray1=" + opening4Tray1
				+ ", totalLoadFront=" + totalLoadFront
				+ ", totalLoadRear=" + totalLoadRear
				+ ", plcId=" + plcId
				+ ", opening1Block=" + opening1Block
				+ ", opening1Light=" + opening1Light
				+ ", opening1Safe=" + opening1Safe
				+ ", opening1Stub=" + opening1Stub
				+ ", opening1Tilt=" + opening1Tilt
				+ ", opening2Block=" + opening2Block
				+ ", opening2Light=" + opening2Light
				+ ", opening2Safe=" + opening2Safe
				+ ", opening2Stub=" + opening2Stub
				+ ", opening2Tilt=" + opening2Tilt
				+ ", opening3Block=" + opening3Block
				+ ", opening3Light=" + opening3Light
				+ ", opening3Safe=" + opening3Safe
				+ ", opening3Stub=" + opening3Stub
				+ ", opening3Tilt=" + opening3Tilt
				+ ", opening4Block=" + opening4Block
				+ ", opening4Light=" + opening4Light
				+ ", opening4Safe=" + opening4Safe
				+ ", opening4Stub=" + opening4Stub
				+ ", opening4Tilt=" + opening4Tilt + ",";
	}

	/**
	 * Worked from byte 16: two four-byte IDs reach 24, two flags reach 26, five two-byte tray
	 * numbers reach 36, two four-byte loads reach 44, plcId reaches 46, and twenty flags end at
	 * 66, leaving 34 bytes of padding up to 100.
	 */
	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, activeOrderID, 4);
		hex = insertIntIntoHex(hex, bufferedOrderID, 4);
		// Flags become 1 or 0 here because the insert helper takes an int.
		hex = insertIntIntoHex(hex, autoON ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, error ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, elevatorTrayNo, 2);
		hex = insertIntIntoHex(hex, opening1Tray1, 2);
		hex = insertIntIntoHex(hex, opening2Tray1, 2);
		hex = insertIntIntoHex(hex, opening3Tray1, 2);
		hex = insertIntIntoHex(hex, opening4Tray1, 2);
		hex = insertIntIntoHex(hex, totalLoadFront, 4);
		hex = insertIntIntoHex(hex, totalLoadRear, 4);
		hex = insertIntIntoHex(hex, plcId, 2);
		// Each line's place in the sequence decides where its byte lands. Swapping two of these
		// lines swaps the values on the wire, and nothing here reports it.
		hex = insertIntIntoHex(hex, opening1Block ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening1Light ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening1Safe ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening1Stub ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening1Tilt ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening2Block ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening2Light ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening2Safe ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening2Stub ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening2Tilt ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening3Block ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening3Light ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening3Safe ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening3Stub ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening3Tilt ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening4Block ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening4Light ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening4Safe ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening4Stub ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, opening4Tilt ? 1 : 0, 1);
		// Two hex characters per byte, so 200 characters pad the telegram to 100 bytes and bytes
		// 66 to 99 read back as zero.
		return rightPad(hex, '0', 200);
	}

	/**
	 * Each read names its own offset, so unlike toHex the order of these lines does not matter;
	 * only offsets and widths must match the layout.
	 */
	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		activeOrderID = extractIntFromHex(hex, 16, 4);
		bufferedOrderID = extractIntFromHex(hex, 20, 4);
		// A comparison with zero, not with 1, so any non-zero byte reads as true.
		autoON = extractIntFromHex(hex, 24, 1) != 0;
		error = extractIntFromHex(hex, 25, 1) != 0;
		elevatorTrayNo = extractIntFromHex(hex, 26, 2);
		opening1Tray1 = extractIntFromHex(hex, 28, 2);
		opening2Tray1 = extractIntFromHex(hex, 30, 2);
		opening3Tray1 = extractIntFromHex(hex, 32, 2);
		opening4Tray1 = extractIntFromHex(hex, 34, 2);
		totalLoadFront = extractIntFromHex(hex, 36, 4);
		totalLoadRear = extractIntFromHex(hex, 40, 4);
		plcId = extractIntFromHex(hex, 44, 2);
		// Offsets follow the 41 + 5n rule for opening n, plus 0 to 4 for Block through Tilt.
		opening1Block = extractIntFromHex(hex, 46, 1) != 0;
		opening1Light = extractIntFromHex(hex, 47, 1) != 0;
		opening1Safe = extractIntFromHex(hex, 48, 1) != 0;
		opening1Stub = extractIntFromHex(hex, 49, 1) != 0;
		opening1Tilt = extractIntFromHex(hex, 50, 1) != 0;
		opening2Block = extractIntFromHex(hex, 51, 1) != 0;
		opening2Light = extractIntFromHex(hex, 52, 1) != 0;
		opening2Safe = extractIntFromHex(hex, 53, 1) != 0;
		opening2Stub = extractIntFromHex(hex, 54, 1) != 0;
		opening2Tilt = extractIntFromHex(hex, 55, 1) != 0;
		opening3Block = extractIntFromHex(hex, 56, 1) != 0;
		opening3Light = extractIntFromHex(hex, 57, 1) != 0;
		opening3Safe = extractIntFromHex(hex, 58, 1) != 0;
		opening3Stub = extractIntFromHex(hex, 59, 1) != 0;
		opening3Tilt = extractIntFromHex(hex, 60, 1) != 0;
		opening4Block = extractIntFromHex(hex, 61, 1) != 0;
		opening4Light = extractIntFromHex(hex, 62, 1) != 0;
		opening4Safe = extractIntFromHex(hex, 63, 1) != 0;
		opening4Stub = extractIntFromHex(hex, 64, 1) != 0;
		opening4Tilt = extractIntFromHex(hex, 65, 1) != 0;
	}

	/**
	 * The setters accept any int. Nothing in this class limits a value to the one, two or four
	 * bytes it takes on the wire.
	 */
	public int getActiveOrderID() {
		return activeOrderID;
	}

	public void setActiveOrderID(int activeOrderID) {
		this.activeOrderID = activeOrderID;
	}

	public int getBufferedOrderID() {
		return bufferedOrderID;
	}

	public void setBufferedOrderID(int bufferedOrderID) {
		this.bufferedOrderID = bufferedOrderID;
	}

	/**
	 * Flag accessors here use the is prefix, while TT7035 and TT7036 use get for theirs.
	 */
	public boolean isAutoON() {
		return autoON;
	}

	public void setAutoON(boolean autoON) {
		this.autoON = autoON;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public int getElevatorTrayNo() {
		return elevatorTrayNo;
	}

	public void setElevatorTrayNo(int elevatorTrayNo) {
		this.elevatorTrayNo = elevatorTrayNo;
	}

	public int getOpening1Tray1() {
		return opening1Tray1;
	}

	public void setOpening1Tray1(int opening1Tray1) {
		this.opening1Tray1 = opening1Tray1;
	}

	public int getOpening2Tray1() {
		return opening2Tray1;
	}

	public void setOpening2Tray1(int opening2Tray1) {
		this.opening2Tray1 = opening2Tray1;
	}

	public int getOpening3Tray1() {
		return opening3Tray1;
	}

	public void setOpening3Tray1(int opening3Tray1) {
		this.opening3Tray1 = opening3Tray1;
	}

	public int getOpening4Tray1() {
		return opening4Tray1;
	}

	public void setOpening4Tray1(int opening4Tray1) {
		this.opening4Tray1 = opening4Tray1;
	}

	public int getTotalLoadFront() {
		return totalLoadFront;
	}

	public void setTotalLoadFront(int totalLoadFront) {
		this.totalLoadFront = totalLoadFront;
	}

	public int getTotalLoadRear() {
		return totalLoadRear;
	}

	public void setTotalLoadRear(int totalLoadRear) {
		this.totalLoadRear = totalLoadRear;
	}

	public int getPlcId() {
		return plcId;
	}

	public void setPlcId(int plcId) {
		this.plcId = plcId;
	}

	/**
	 * The opening flag accessors repeat the same five-per-opening order as the wire block.
	 */
	public boolean isOpening1Block() {
		return opening1Block;
	}

	public void setOpening1Block(boolean opening1Block) {
		this.opening1Block = opening1Block;
	}

	public boolean isOpening1Light() {
		return opening1Light;
	}

	public void setOpening1Light(boolean opening1Light) {
		this.opening1Light = opening1Light;
	}

	public boolean isOpening1Safe() {
		return opening1Safe;
	}

	public void setOpening1Safe(boolean opening1Safe) {
		this.opening1Safe = opening1Safe;
	}

	public boolean isOpening1Stub() {
		return opening1Stub;
	}

	public void setOpening1Stub(boolean opening1Stub) {
		this.opening1Stub = opening1Stub;
	}

	public boolean isOpening1Tilt() {
		return opening1Tilt;
	}

	public void setOpening1Tilt(boolean opening1Tilt) {
		this.opening1Tilt = opening1Tilt;
	}

	public boolean isOpening2Block() {
		return opening2Block;
	}

	public void setOpening2Block(boolean opening2Block) {
		this.opening2Block = opening2Block;
	}

	public boolean isOpening2Light() {
		return opening2Light;
	}

	public void setOpening2Light(boolean opening2Light) {
		this.opening2Light = opening2Light;
	}

	public boolean isOpening2Safe() {
		return opening2Safe;
	}

	public void setOpening2Safe(boolean opening2Safe) {
		this.opening2Safe = opening2Safe;
	}

	public boolean isOpening2Stub() {
		return opening2Stub;
	}

	public void setOpening2Stub(boolean opening2Stub) {
		this.opening2Stub = opening2Stub;
	}

	public boolean isOpening2Tilt() {
		return opening2Tilt;
	}

	public void setOpening2Tilt(boolean opening2Tilt) {
		this.opening2Tilt = opening2Tilt;
	}

	public boolean isOpening3Block() {
		return opening3Block;
	}

	public void setOpening3Block(boolean opening3Block) {
		this.opening3Block = opening3Block;
	}

	public boolean isOpening3Light() {
		return opening3Light;
	}

	public void setOpening3Light(boolean opening3Light) {
		this.opening3Light = opening3Light;
	}

	public boolean isOpening3Safe() {
		return opening3Safe;
	}

	public void setOpening3Safe(boolean opening3Safe) {
		this.opening3Safe = opening3Safe;
	}

	public boolean isOpening3Stub() {
		return opening3Stub;
	}

	public void setOpening3Stub(boolean opening3Stub) {
		this.opening3Stub = opening3Stub;
	}

	public boolean isOpening3Tilt() {
		return opening3Tilt;
	}

	public void setOpening3Tilt(boolean opening3Tilt) {
		this.opening3Tilt = opening3Tilt;
	}

	public boolean isOpening4Block() {
		return opening4Block;
	}

	public void setOpening4Block(boolean opening4Block) {
		this.opening4Block = opening4Block;
	}

	public boolean isOpening4Light() {
		return opening4Light;
	}

	public void setOpening4Light(boolean opening4Light) {
		this.opening4Light = opening4Light;
	}

	public boolean isOpening4Safe() {
		return opening4Safe;
	}

	public void setOpening4Safe(boolean opening4Safe) {
		this.opening4Safe = opening4Safe;
	}

	public boolean isOpening4Stub() {
		return opening4Stub;
	}

	public void setOpening4Stub(boolean opening4Stub) {
		this.opening4Stub = opening4Stub;
	}

	public boolean isOpening4Tilt() {
		return opening4Tilt;
	}

	public void setOpening4Tilt(boolean opening4Tilt) {
		this.opening4Tilt = opening4Tilt;
	}
}

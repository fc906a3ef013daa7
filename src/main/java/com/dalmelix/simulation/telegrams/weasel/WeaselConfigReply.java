/*
 * Holds a configuration reply telegram and converts it between its fixed-width text form and field
 * values. The String constructor lets readHeader consume the header, then reads timeout, drive
 * mode and sleep time from offset 22, followed by a run of 32-character segment records from
 * offset 32 into segmentTable. fillBytes writes the same body fields in the same order and widths,
 * so the parser and the writer must change together. fillBytes writes only the body; it does not
 * write the header fields inherited from WeaselTelegram.
 */
package com.dalmelix.simulation.telegrams.weasel;

import com.dalmelix.simulation.entities.weasel.WeaselSegment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Weasel data frame for configuration reply
 * 
 *
 */
public class WeaselConfigReply extends WeaselTelegram {

	private static final long serialVersionUID = 1L;
	/**
	 * Drive mode codes 0 to 6. The mode is stored as an int but travels as a single character, so
	 * any new code must stay within one digit.
	 */
	public static final int WEASEL_DRIVE_MODE_AUTOMATIC = 0;
	public static final int WEASEL_DRIVE_MODE_MANUAL = 1;
	public static final int WEASEL_DRIVE_MODE_SEMI_AUTOMATIC = 2;
	public static final int WEASEL_DRIVE_MODE_STANDBY = 3;
	public static final int WEASEL_DRIVE_MODE_SLEEP = 4;
	public static final int WEASEL_DRIVE_MODE_CHARGING = 5;
	public static final int WEASEL_DRIVE_MODE_INTERRUPT_CHARGING = 6;
	
	protected int timeout;
	protected int weaselDriveMode;
	protected int sleepTime;
	/**
	 * Held by reference: the three-argument constructor and setSegmentTable store the caller's
	 * list itself, so later changes to that list show up here.
	 */
	protected List<WeaselSegment> segmentTable;
	
	public WeaselConfigReply() {
		super();
		this.telegramType = TELEGRAM_TYPE_CONFIG_REPLY;
		this.timeout = 0;
		this.weaselDriveMode = 0;
		this.sleepTime = 0;
		this.segmentTable = new ArrayList<WeaselSegment>();
	}
	
	/**
	 * Keeps the caller's list instead of the empty one that this() created. sleepTime stays 0 and
	 * must be set separately.
	 */
	public WeaselConfigReply(int timeout, int weaselDriveMode, List<WeaselSegment> segmentTable) {
		this();
		this.timeout = timeout;
		this.weaselDriveMode = weaselDriveMode;
		this.sleepTime = 0;
		this.segmentTable = segmentTable;
	}
	
	public WeaselConfigReply(String telegramValue) {
		this();
		readHeader(telegramValue);
		// The body starts at offset 22, after the header. Timeout is three characters and is
		// trimmed, so leading blanks are allowed. Drive mode and sleep time are not trimmed, so a
		// blank in them makes parseInt throw NumberFormatException.
		setTimeout(Integer.parseInt(telegramValue.substring(22, 25).trim()));
		setWeaselDriveMode(Integer.parseInt(telegramValue.substring(25, 26)));
		setSleepTime(Integer.parseInt(telegramValue.substring(26, 32)));
		
		// Each segment record is 32 characters: four 5-character numbers, a 3-character max speed
		// and six 1-character values.
		int index = 32;
		// Stops once at most one character remains, so a single trailing character is ignored.
		// Example: a 65-character telegram reads one record at 32..63, leaves index at 64 and
		// ends. A leftover of 2 to 31 characters makes substring throw
		// StringIndexOutOfBoundsException.
		while (index < telegramValue.length() - 1) {
			WeaselSegment segment = new WeaselSegment();
			
			String segmentId = telegramValue.substring(index, index + 5).trim();
			segment.setSegmentId(Integer.parseInt(segmentId));
			index += 5;
			
			segment.setWaypointCodeFrom(Integer.parseInt(telegramValue.substring(index, index + 5).trim()));
			index += 5;
			
			segment.setWaypointCodeTo(Integer.parseInt(telegramValue.substring(index, index + 5).trim()));
			index += 5;
			
			segment.setLength(Integer.parseInt(telegramValue.substring(index, index + 5).trim()));
			index += 5;
			
			segment.setMaxSpeed(Short.parseShort(telegramValue.substring(index, index + 3).trim()));
			index += 3;
			
			// The six one-character fields from here on are parsed without trimming, so each must
			// be a digit; a blank throws NumberFormatException.
			segment.setDrivingAttribute(Short.parseShort(telegramValue.substring(index, index + 1)));
			index += 1;
			
			segment.setDistanceSensorOuterLeft(Short.parseShort(telegramValue.substring(index, index + 1)));
			index += 1;
			
			segment.setDistanceSensorInnerLeft(Short.parseShort(telegramValue.substring(index, index + 1)));
			index += 1;
			
			segment.setDistanceSensorMiddle(Short.parseShort(telegramValue.substring(index, index + 1)));
			index += 1;
			
			segment.setDistanceSensorInnerRight(Short.parseShort(telegramValue.substring(index, index + 1)));
			index += 1;
			
			segment.setDistanceSensorOuterRight(Short.parseShort(telegramValue.substring(index, index + 1)));
			index += 1;
			
			segmentTable.add(segment);
		}
	}
	
	@Override
	public void fillBytes(ByteArrayOutputStream stream) throws IOException {
		// Widths mirror the parser: 3, 1 and 6 characters, then 32 characters per segment. An
		// empty table writes only these 10 characters.
		writeAndfillUpWithZero(stream, 3, timeout);
		write(stream, 1, weaselDriveMode);
		writeAndfillUpWithZero(stream, 6, sleepTime);
		
		// Segments are written in list order, and the parser rebuilds them in that same order.
		for (WeaselSegment segment : segmentTable) {
			writeAndfillUpWithZero(stream, 5, segment.getSegmentId());
			writeAndfillUpWithZero(stream, 5, segment.getWaypointCodeFrom());
			writeAndfillUpWithZero(stream, 5, segment.getWaypointCodeTo());
			writeAndfillUpWithZero(stream, 5, segment.getLength());
			writeAndfillUpWithZero(stream, 3, segment.getMaxSpeed());
			write(stream, 1, segment.getDrivingAttribute());
			write(stream, 1, segment.getDistanceSensorOuterLeft());
			write(stream, 1, segment.getDistanceSensorInnerLeft());
			write(stream, 1, segment.getDistanceSensorMiddle());
			write(stream, 1, segment.getDistanceSensorInnerRight());
			write(stream, 1, segment.getDistanceSensorOuterRight());
		}
	}

	@Override
	public String toString() {
		return "WeaselConfigReply [checksum=" + checksum + ", telegramType=" + telegramType + ", tsn=" + tsn + ", fleetId="
				+ fleetId + ", weaselId=" + weaselId + ", timeout=" + timeout + ", weaselDriveMode=" + weaselDriveMode
				+ ", sleepTime=" + sleepTime + ", segmentTable=" + segmentTable + "]";
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getWeaselDriveMode() {
		return weaselDriveMode;
	}

	public void setWeaselDriveMode(int weaselDriveMode) {
		this.weaselDriveMode = weaselDriveMode;
	}

	public int getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public List<WeaselSegment> getSegmentTable() {
		return segmentTable;
	}

	public void setSegmentTable(List<WeaselSegment> segmentTable) {
		this.segmentTable = segmentTable;
	}
}

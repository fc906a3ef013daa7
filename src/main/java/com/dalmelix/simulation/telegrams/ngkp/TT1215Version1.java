/*
 * Maps a telegram of type 1215, version 1, to and from a 100-byte hex form. The superclass
 * supplies the header, toHex appends the area, tuId, pallet and article fields in layout order,
 * and fromHex reads each at its absolute byte offset. Both methods must change together whenever a
 * field moves.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Case data telegram TT1215 (0x04BF) in version 1: origin and destination data of a case from a
 * depalletizing layer, kept on the case as tag "tt1215". Layout in bytes: header 0-9, requestID
 * 10, producerID 14, areaNumber 16, tuId (20 characters) 18, sourcePalletNumberCRC16 38,
 * sourcePalletLayerNumber 40, articleVariantID 42 (4), destinationTUType 46, zero padding up to
 * 100.
 */
public class TT1215Version1 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int areaNumber;
	/**
	 * Twenty spaces, the width of the tuId field at bytes 18 to 37.
	 */
	protected String tuId = rightPad("", ' ', 20);
	protected int sourcePalletNumberCRC16;
	protected int sourcePalletLayerNumber;
	protected int articleVariantID;
	protected int destinationTUType;

	public TT1215Version1() {
		super();
		this.telegramType = 1215; // 0x04BF
		this.subType = 0;
		this.version = 1;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " areaNumber=" + areaNumber + ", tuId=" + tuId
				+ ", sourcePalletNumberCRC16=" + sourcePalletNumberCRC16
				+ ", sourcePalletLayerNumber=" + sourcePalletLayerNumber
				+ ", articleVariantID=" + articleVariantID + ", destinationTUType=" + destinationTUType + ",";
	}

	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, areaNumber, 2);
		hex = insertStringIntoHex(hex, tuId, 20);
		// The fields end at byte 48 (46 + 2). rightPad then appends 104 '0' characters, i.e. 52
		// zero bytes, to reach 200 hex characters.
		hex = insertIntIntoHex(hex, sourcePalletNumberCRC16, 2);
		hex = insertIntIntoHex(hex, sourcePalletLayerNumber, 2);
		// articleVariantID is the only 4-byte integer here, at bytes 42 to 45.
		hex = insertIntIntoHex(hex, articleVariantID, 4);
		hex = insertIntIntoHex(hex, destinationTUType, 2);
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		areaNumber = extractIntFromHex(hex, 16, 2);
		// Not trimmed, so the id keeps the spaces that fill its 20 characters.
		tuId = extractStringFromHex(hex, 18, 20);
		sourcePalletNumberCRC16 = extractIntFromHex(hex, 38, 2);
		sourcePalletLayerNumber = extractIntFromHex(hex, 40, 2);
		articleVariantID = extractIntFromHex(hex, 42, 4);
		destinationTUType = extractIntFromHex(hex, 46, 2);
	}

	public int getAreaNumber() {
		return areaNumber;
	}

	public void setAreaNumber(int areaNumber) {
		this.areaNumber = areaNumber;
	}

	public String getTuId() {
		return tuId;
	}

	/**
	 * toHex writes this into the fixed 20-character field at byte 18.
	 */
	public void setTuId(String tuId) {
		this.tuId = tuId;
	}

	public int getSourcePalletNumberCRC16() {
		return sourcePalletNumberCRC16;
	}

	public void setSourcePalletNumberCRC16(int sourcePalletNumberCRC16) {
		this.sourcePalletNumberCRC16 = sourcePalletNumberCRC16;
	}

	public int getSourcePalletLayerNumber() {
		return sourcePalletLayerNumber;
	}

	public void setSourcePalletLayerNumber(int sourcePalletLayerNumber) {
		this.sourcePalletLayerNumber = sourcePalletLayerNumber;
	}

	public int getArticleVariantID() {
		return articleVariantID;
	}

	public void setArticleVariantID(int articleVariantID) {
		this.articleVariantID = articleVariantID;
	}

	public int getDestinationTUType() {
		return destinationTUType;
	}

	public void setDestinationTUType(int destinationTUType) {
		this.destinationTUType = destinationTUType;
	}
}

/*
 * Models a type-19 place-status telegram for four places, each with a type code and a barcode,
 * plus two eight-flag arrays. toHex writes the header fields, the two flag arrays and then each
 * place as a 2-unit type followed by a 20-character barcode. fromHex leaves the header to
 * TT19.fromHex and reads the rest back at the same offsets. The barcode setters and
 * setStorageReady share statusInformation, and each one raises a single flag in it.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * TT1911: place status
 *
 */
public class TT1911 extends TT19 {

	private static final long serialVersionUID = 1L;

	/**
	 * Type codes of the four places, each written as a 2-unit integer just before its barcode.
	 */
	protected int place11Type;
	protected int place12Type;
	protected int place13Type;
	protected int place14Type;
	/**
	 * Barcodes are stored exactly as given; only toHex cuts or pads them to 20 characters, through
	 * formatTUID.
	 */
	protected String placeBarcode11;
	protected String placeBarcode12;
	protected String placeBarcode13;
	protected String placeBarcode14;
	/**
	 * setStorageReady sets index 0 and the four barcode setters set indexes 2 to 5; fromHex
	 * replaces the whole array.
	 */
	protected boolean[] statusInformation;
	protected boolean[] resInformation;;

	
	/**
	 * The barcodes start empty, so toHex encodes each as 20 blanks, and both flag arrays start as
	 * eight false entries.
	 */
	public TT1911() {
		senderID = 1;
		receiverID = 201;
		telegramType = 19;
		subType = 0;
		version = 0;
		requestID = 0;
		producerID = 201;
		reserve = 0;
		area = 0;
		place11Type = 0;
		place12Type = 0;
		place13Type = 0;
		place14Type = 0;
		placeBarcode11 = "";
		placeBarcode12 = "";
		placeBarcode13 = "";
		placeBarcode14 = "";
		statusInformation = new boolean[8];
		resInformation = new boolean[8];
	}


	@Override
	public String fieldsToString() {
		String s = "senderID=" + senderID + ",";
		s += " receiverID=" + receiverID + ",";
		s += " telegramType=" + telegramType + ",";
		s += " producerID=" + producerID + ",";
		s += " reserve=" + reserve + ",";
		s += " area=" + area + ",";
		s += " place11Type=" + place11Type + ",";
		s += " placeBarcode11=" + placeBarcode11 + ",";
		s += " place12Type=" + place12Type + ",";
		s += " placeBarcode12=" + placeBarcode12 + ",";
		s += " place13Type=" + place13Type + ",";
		s += " placeBarcode13=" + placeBarcode13 + ",";
		s += " place14Type=" + place14Type + ",";
		s += " placeBarcode14=" + placeBarcode14 + ",";
		s += " content=" + content + ",";
		return s;
	}


	@Override
	public String toHex() {
		// The layout in the units the insert helpers take is the header at 0 to 7, status flags at
		// 8 and res flags at 9. Each place's type and barcode follow at 10, 32, 54 and 76, the
		// offsets fromHex reads.
		String hex = "";
		hex = insertIntIntoHex(hex, senderID, 1);
		hex = insertIntIntoHex(hex, receiverID, 1);
		hex = insertIntIntoHex(hex, telegramType, 1);
		hex = insertIntIntoHex(hex, producerID, 1);
        hex = insertIntIntoHex(hex, reserve, 2);
        hex = insertIntIntoHex(hex, area, 2);
        hex = insertBitsIntoHex(hex, statusInformation, 1);
        hex = insertBitsIntoHex(hex, resInformation, 1);
        hex = insertIntIntoHex(hex, place11Type, 2);
        hex = insertStringIntoHex(hex, formatTUID(placeBarcode11));
        hex = insertIntIntoHex(hex, place12Type, 2);
        hex = insertStringIntoHex(hex, formatTUID(placeBarcode12));
        hex = insertIntIntoHex(hex, place13Type, 2);
        hex = insertStringIntoHex(hex, formatTUID(placeBarcode13));
        hex = insertIntIntoHex(hex, place14Type, 2);
        hex = insertStringIntoHex(hex, formatTUID(placeBarcode14));
		return hex;
	}


	@Override
	public void fromHex(String hex) {
		// The offsets below assume the parent's header ends before offset 8, as toHex lays it out.
		super.fromHex(hex);
        // New arrays replace the old ones, so any flags the setters raised before decoding are
        // dropped.
        statusInformation = extractBitsFromHex(hex, new boolean[8], 8, 1);
        resInformation = extractBitsFromHex(hex, new boolean[8], 9, 1);
        place11Type = extractIntFromHex(hex, 10, 2);
        placeBarcode11 = extractStringFromHex(hex, 12, 20);
        place12Type = extractIntFromHex(hex, 32, 2);
        placeBarcode12 = extractStringFromHex(hex, 34, 20);
        place13Type = extractIntFromHex(hex, 54, 2);
        placeBarcode13 = extractStringFromHex(hex, 56, 20);
        place14Type = extractIntFromHex(hex, 76, 2);
        placeBarcode14 = extractStringFromHex(hex, 78, 20);
	}
	
	
	/**
	 * make a string exactly 20 characters long by 
	 * padding it with blank characters to the right
	 */
	public String formatTUID(String id) {
		// For example, "AB12" becomes "AB12" followed by 16 blanks, and a 25-character id keeps
		// only its first 20. A null id fails on length() with a NullPointerException.
		if (id.length() > 20) {
			return id.substring(0,20);
		} else {
			return String.format("%-20s", id);
		}
	}


	public int getPlace11Type() {
		return place11Type;
	}


	public void setPlace11Type(int place11Type) {
		this.place11Type = place11Type;
	}


	public int getPlace12Type() {
		return place12Type;
	}


	public void setPlace12Type(int place12Type) {
		this.place12Type = place12Type;
	}


	public int getPlace13Type() {
		return place13Type;
	}


	public void setPlace13Type(int place13Type) {
		this.place13Type = place13Type;
	}


	public int getPlace14Type() {
		return place14Type;
	}


	public void setPlace14Type(int place14Type) {
		this.place14Type = place14Type;
	}


	public String getPlaceBarcode11() {
		return placeBarcode11;
	}


	/**
	 * Raises flag 2 for any value, even an empty string. The other three barcode setters raise
	 * flags 3, 4 and 5 the same way.
	 */
	public void setPlaceBarcode11(String placeBarcode11) {
		this.placeBarcode11 = placeBarcode11;
		setPosOneOccupied();
	}


	public String getPlaceBarcode12() {
		return placeBarcode12;
	}


	public void setPlaceBarcode12(String placeBarcode12) {
		this.placeBarcode12 = placeBarcode12;
		setPosTwoOccupied();
	}


	public String getPlaceBarcode13() {
		return placeBarcode13;
	}


	public void setPlaceBarcode13(String placeBarcode13) {
		this.placeBarcode13 = placeBarcode13;
		setPosThreeOccupied();
	}


	public String getPlaceBarcode14() {
		return placeBarcode14;
	}


	public void setPlaceBarcode14(String placeBarcode14) {
		this.placeBarcode14 = placeBarcode14;
		setPosFourOccupied();
	}


	/**
	 * Nothing in this class sets these flags back to false; only construction or fromHex starts
	 * them over.
	 */
	private void setPosOneOccupied() {
		statusInformation[2] = true;
	}
	
	private void setPosTwoOccupied() {
		statusInformation[3] = true;
	}
	
	private void setPosThreeOccupied() {
		statusInformation[4] = true;
	}
	
	private void setPosFourOccupied() {
		statusInformation[5] = true;
	}
	
	/**
	 * Flag 0 is independent of the place flags, and like them it stays set until fromHex replaces
	 * the array.
	 */
	public void setStorageReady() {
		statusInformation[0] = true;
	}


}

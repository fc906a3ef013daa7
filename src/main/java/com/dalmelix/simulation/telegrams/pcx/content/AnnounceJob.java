/*
 * Holds one print job as five XML attributes read by JAXB field access; an absent attribute leaves
 * its field null, and a null field is not written.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One print job of a bb announce: document file, barcode, mode (e.g. MANUAL, PRINTONLY), type and sheet count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-job")
public class AnnounceJob implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "barcode")
	protected String barcode;
	@XmlAttribute(name = "file")
	protected String file;
	/**
	 * A plain String, so unmarshalling accepts any text here and does not restrict it to known
	 * modes such as MANUAL; callers must compare the text themselves.
	 */
	@XmlAttribute(name = "mode")
	protected String mode;
	@XmlAttribute(name = "type")
	protected String type;
	/**
	 * BigInteger for a whole-number attribute of any size; null when the job gives no count.
	 */
	@XmlAttribute(name = "sheets")
	protected BigInteger sheets;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String value) {
		this.barcode = value;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String value) {
		this.file = value;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String value) {
		this.mode = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public BigInteger getSheets() {
		return sheets;
	}

	public void setSheets(BigInteger value) {
		this.sheets = value;
	}
}

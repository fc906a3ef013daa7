/*
 * Scan telegram with the keyword "master_rx" that carries a barcode in its "rx" part.
 */
package com.dalmelix.simulation.telegrams.pbl;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class PblScanTelegram extends PblTelegram implements Serializable  {

	private static final long serialVersionUID = 1L;
	
	@Override
	public String getTelegramType() {
		return "master_rx";
	}  
	
	public String getBarcode() {
		return getPart("rx");
	}
	
	/**
	 * Keeps everything after the first "rx=" and strips spaces and '=', so "master_rx rx=12345 "
	 * yields "12345". Without "rx=" the barcode is empty.
	 */
	@Override
	public void parse(String string) {
		
		setPart("rx", strip(StringUtils.substringAfter(string, "rx=")));
	}

	public static PblScanTelegram build(String barcode) {

		PblScanTelegram tel = new PblScanTelegram();
		tel.setPart("rx", barcode);
		return tel;
	}
	
}

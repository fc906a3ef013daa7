package com.dalmelix.simulation.telegrams.ngkp;

import java.nio.charset.StandardCharsets;

/**
 * Telegram 9001: the payload is the raw XML document (UTF-8) without any binary header; ids and
 * port are taken from the connection it travels on.
 */
public class TT9001 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected String xmlContent;

	public TT9001() {
		super();
		this.telegramType = 9001;
		this.xmlContent = "";
	}

	@Override
	public String toHex() {
		StringBuilder sb = new StringBuilder();
		for(byte b : (xmlContent == null ? "" : xmlContent).getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	@Override
	public void fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for(int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		xmlContent = new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " xmlContent=" + xmlContent;
	}

	public String getXmlContent() {
		return xmlContent;
	}

	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}
}

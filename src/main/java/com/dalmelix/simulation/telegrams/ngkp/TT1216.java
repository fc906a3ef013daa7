package com.dalmelix.simulation.telegrams.ngkp;

import java.nio.charset.StandardCharsets;

/**
 * Depalletizer telegram TT1216 (0x04C0) carrying an XML document. Layout in bytes: header 0-9,
 * topic 10, then the XML text in UTF-8 up to the end of the telegram (no padding).
 */
public class TT1216 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected String xmlContent = "";

	public TT1216() {
		super();
		this.telegramType = 1216; // 0x04C0
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " topic=" + topic + ", xmlContent=" + xmlContent;
	}

	@Override
	public String toHex() {
		StringBuilder sb = new StringBuilder(super.toHex().substring(0, 20));
		sb.append(insertIntIntoHex("", topic, 2));
		for (byte b : (xmlContent == null ? "" : xmlContent).getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		requestID = 0;
		producerID = 0;
		topic = extractIntFromHex(hex, 10, 2);
		byte[] bytes = new byte[Math.max(0, hex.length() / 2 - 12)];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) extractIntFromHex(hex, 12 + i, 1);
		}
		xmlContent = new String(bytes, StandardCharsets.UTF_8);
	}

	public String getXmlContent() {
		return xmlContent;
	}

	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}
}

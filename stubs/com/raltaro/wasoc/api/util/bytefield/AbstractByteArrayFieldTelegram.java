// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.util.bytefield;

import java.io.Serializable;

/**
 * Base of telegrams that keep their raw bytes; subclasses parse them in setTelegramData.
 */
public abstract class AbstractByteArrayFieldTelegram implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] telegramData;

	@SuppressWarnings("unchecked")
	public <T extends AbstractByteArrayFieldTelegram> T setTelegramData(byte[] telegramData) {
		this.telegramData = telegramData;
		return (T) this;
	}

	public byte[] getTelegramData() {
		return telegramData;
	}
}

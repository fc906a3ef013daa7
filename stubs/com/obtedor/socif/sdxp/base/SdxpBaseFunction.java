// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.base;

import com.obtedor.socif.sdxp.SdxpTelegram;

/** Function codes of the base telegrams; the constant name is the JSON "function" value. */
public enum SdxpBaseFunction {
	LIVINF(SdxpAliveInfo.class),
	LIVREQ(SdxpAliveRequest.class),
	COIFIN(SdxpConnectionInitializationFinished.class),
	COIFIN_ACK(SdxpConnectionInitializationFinishedAcknowledgment.class),
	COIREQ(SdxpConnectionInitializationRequest.class),
	DATINF(SdxpDateTimeInfo.class),
	DATREQ(SdxpDateTimeRequest.class),
	DATSET(SdxpDateTimeSet.class),
	TELERR(SdxpTelegramError.class),
	VERINF(SdxpVersionInfo.class),
	VERREQ(SdxpVersionRequest.class);

	private final Class<? extends SdxpTelegram> telegramClass;

	SdxpBaseFunction(Class<? extends SdxpTelegram> telegramClass) { this.telegramClass = telegramClass; }

	public Class<? extends SdxpTelegram> getTelegramClass() { return telegramClass; }
}

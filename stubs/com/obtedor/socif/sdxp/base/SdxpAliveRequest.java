// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.base;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpAliveRequest extends SdxpTelegram {
	public SdxpAliveRequest() { super("LIVREQ"); }
}

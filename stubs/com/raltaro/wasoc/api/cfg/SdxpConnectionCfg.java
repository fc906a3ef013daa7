// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.cfg;

import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapter;
import com.raltaro.wasoc.plugin.protocol.sdxp.SdxpProtocolAdapter;

/**
 * SDXP JSON connection. The application sends its own alive telegrams (LIVREQ/LIVINF), so the
 * library sends none and drops no idle link.
 */
public class SdxpConnectionCfg extends WaSocConnectionCfg {

	public SdxpConnectionCfg(String name, String host, int port, boolean serverSocket) {
		super(name, host, port, serverSocket);
	}

	public String getConnectionName() {
		return name;
	}

	@Override
	public ProtocolAdapter createProtocolAdapter() {
		return new SdxpProtocolAdapter(name);
	}
}

// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.cfg;

import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapter;
import com.raltaro.wasoc.plugin.protocol.ngkp.NgkpProtocolAdapter;

public class NgkpPlusConnectionCfg extends NgkpConnectionCfg {

	public NgkpPlusConnectionCfg(String name, String host, int port, int senderId, int receiverId, boolean sendDirection) {
		super(name, host, port, senderId, receiverId, sendDirection);
	}

	@Override
	public ProtocolAdapter createProtocolAdapter() {
		return new NgkpProtocolAdapter(this, NgkpProtocolAdapter.NGKP_PLUS);
	}
}

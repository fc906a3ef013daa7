// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc;

import com.raltaro.wasoc.api.WaSocConnectionRegistry;
import com.raltaro.wasoc.api.cfg.LineControllerConnectionCfg;
import com.raltaro.wasoc.api.cfg.SdxpConnectionCfg;
import com.raltaro.wasoc.api.executor.WaSocThreadPoolExecutorFactory;
import com.raltaro.wasoc.internal.executor.WaSocDefaultExecutorFactory;

/**
 * Static entry point: executor factory, connection registry and the plain connection configs.
 */
public final class WaSoc {

	private WaSoc() {
	}

	public static WaSocThreadPoolExecutorFactory createDefaultExecutorFactory() {
		return new WaSocDefaultExecutorFactory();
	}

	public static WaSocConnectionRegistry createSocketConnectionRegistry(WaSocDefaultExecutorFactory executorFactory) {
		return new WaSocConnectionRegistry(executorFactory);
	}

	public static SdxpConnectionCfg createSdxpConnectionCfg(String name, String host, int port, boolean serverSocket) {
		return new SdxpConnectionCfg(name, host, port, serverSocket);
	}

	public static LineControllerConnectionCfg createLineControllerConnectionCfg(String host, int port, int controllerId, int pblSystem, boolean serverSocket) {
		return new LineControllerConnectionCfg(host, port, controllerId, pblSystem, serverSocket);
	}
}

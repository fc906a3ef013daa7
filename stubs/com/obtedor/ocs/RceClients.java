// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): a set of RCE client connections, one reconnecting TCP client per config, started and stopped together
// (Guava ServiceManager) and reporting state changes and received telegrams to global listeners.
package com.obtedor.ocs;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ServiceManager;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RceClients {

	public interface TelegramListener {
		void onRceTelegramReceived(InetSocketAddress serverAddress, RceTelegramNORM telegram);
	}

	public interface StateListener {
		void onConnected(InetSocketAddress serverAddress);

		void onDisconnected(InetSocketAddress serverAddress);
	}

	private final ImmutableMap<InetSocketAddress, RceConnection> connections;
	private final ServiceManager serviceManager;
	private volatile StateListener stateListener;
	private volatile TelegramListener telegramListener;

	private RceClients(ImmutableSet<RceClientConfig> configs) {
		ImmutableMap.Builder<InetSocketAddress, RceConnection> builder = ImmutableMap.builder();
		for (RceClientConfig config : configs) {
			builder.put(config.getServerAddress(), new RceConnection(config, this));
		}
		connections = builder.buildKeepingLast();
		serviceManager = new ServiceManager(connections.values());
	}

	public static RceClients fromConfigs(ImmutableSet<RceClientConfig> configs) {
		return new RceClients(configs);
	}

	public void setGlobalStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setGlobalTelegramListener(TelegramListener telegramListener) {
		this.telegramListener = telegramListener;
	}

	public RceClients startAsync() {
		serviceManager.startAsync();
		return this;
	}

	public RceClients stopAsync() {
		serviceManager.stopAsync();
		return this;
	}

	public void awaitStopped(long timeout, TimeUnit unit) throws TimeoutException {
		serviceManager.awaitStopped(timeout, unit);
	}

	public RceConnection getConnection(SocketAddress serverAddress) {
		return connections.get(serverAddress);
	}

	public Collection<RceConnection> getConnections() {
		return connections.values();
	}

	void fireConnected(InetSocketAddress address) {
		StateListener l = stateListener;
		if (l != null) {
			l.onConnected(address);
		}
	}

	void fireDisconnected(InetSocketAddress address) {
		StateListener l = stateListener;
		if (l != null) {
			l.onDisconnected(address);
		}
	}

	void fireTelegram(InetSocketAddress address, RceTelegramNORM telegram) {
		TelegramListener l = telegramListener;
		if (l != null) {
			l.onRceTelegramReceived(address, telegram);
		}
	}
}

// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): one RCE client, the OCS host to connect to and this side's RCE id.
package com.obtedor.ocs;

import java.net.InetSocketAddress;

public final class RceClientConfig {
	private final InetSocketAddress serverAddress;
	private final int myRceId;

	private RceClientConfig(InetSocketAddress serverAddress, int myRceId) {
		this.serverAddress = serverAddress;
		this.myRceId = myRceId;
	}

	public static Builder builder() {
		return new Builder();
	}

	public InetSocketAddress getServerAddress() {
		return serverAddress;
	}

	/** Written as source node into telegrams that leave it 0. */
	public int getMyRceId() {
		return myRceId;
	}

	@Override
	public String toString() {
		return "RceClientConfig[" + serverAddress + ", rce " + myRceId + "]";
	}

	public static final class Builder {
		private InetSocketAddress serverAddress;
		private int myRceId;

		public Builder serverAddress(InetSocketAddress serverAddress) {
			this.serverAddress = serverAddress;
			return this;
		}

		public Builder myRceId(int myRceId) {
			this.myRceId = myRceId;
			return this;
		}

		public RceClientConfig build() {
			if (serverAddress == null) {
				throw new IllegalStateException("serverAddress missing");
			}
			return new RceClientConfig(serverAddress, myRceId);
		}
	}
}

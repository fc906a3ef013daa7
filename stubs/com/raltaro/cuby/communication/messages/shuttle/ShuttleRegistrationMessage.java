// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the message a shuttle registers with at the server
// (layout in com.raltaro.cuby.communication.Wire).
package com.raltaro.cuby.communication.messages.shuttle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.shuttle.ShuttleVersions;

import java.util.Arrays;

public class ShuttleRegistrationMessage {
	private static final int MAGIC1 = 'C', MAGIC2 = 'R';

	private byte[] shuttleId = new byte[0];
	private int protocolVersion;
	private int binaryVersion;
	private int shuttleIncomingPort;
	private int shuttleOutgoingPort;
	private ShuttleVersions versions = new ShuttleVersions(null, null, null);
	private String uniqueShuttleId;

	public static Builder getBuilder() {
		return new Builder();
	}

	public byte[] serialize() {
		return new Wire.Out().u8(MAGIC1).u8(MAGIC2).bytes(shuttleId).u8(protocolVersion).u8(binaryVersion)
				.u16(shuttleIncomingPort).u16(shuttleOutgoingPort).str(versions.getAppVersion())
				.str(versions.getOsVersion()).str(versions.getHardwareVersion()).str(uniqueShuttleId).toBytes();
	}

	/** Reads a registration as the server receives it; null when the bytes are no registration. */
	public static ShuttleRegistrationMessage deserialize(byte[] data) {
		if (data == null || data.length < 2 || data[0] != MAGIC1 || data[1] != MAGIC2) {
			return null;
		}
		try {
			Wire.In in = new Wire.In(data, 2);
			ShuttleRegistrationMessage m = new ShuttleRegistrationMessage();
			m.shuttleId = in.bytes();
			m.protocolVersion = in.u8();
			m.binaryVersion = in.u8();
			m.shuttleIncomingPort = in.u16();
			m.shuttleOutgoingPort = in.u16();
			m.versions = new ShuttleVersions(in.str(), in.str(), in.str());
			m.uniqueShuttleId = in.str();
			return m;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public byte[] getShuttleId() {
		return shuttleId;
	}

	/** The highest protocol version the shuttle speaks. */
	public int getProtocolVersion() {
		return protocolVersion;
	}

	/** The lowest protocol version the shuttle speaks. */
	public int getBinaryVersion() {
		return binaryVersion;
	}

	/** Ports as the server sees them: it reads the shuttle's telegrams on the incoming one, writes on the outgoing one. */
	public int getShuttleIncomingPort() {
		return shuttleIncomingPort;
	}

	public int getShuttleOutgoingPort() {
		return shuttleOutgoingPort;
	}

	public ShuttleVersions getVersions() {
		return versions;
	}

	public String getUniqueShuttleId() {
		return uniqueShuttleId;
	}

	@Override
	public String toString() {
		return "ShuttleRegistrationMessage[shuttle=" + Arrays.toString(shuttleId) + " versions " + binaryVersion + ".."
				+ protocolVersion + " ports in=" + shuttleIncomingPort + " out=" + shuttleOutgoingPort + " " + versions
				+ " id=" + uniqueShuttleId + "]";
	}

	public static class Builder {
		private final ShuttleRegistrationMessage m = new ShuttleRegistrationMessage();

		public Builder shuttleId(byte[] shuttleId) {
			m.shuttleId = shuttleId == null ? new byte[0] : shuttleId;
			return this;
		}

		public Builder protocolVersion(int version) {
			m.protocolVersion = version;
			return this;
		}

		public Builder binaryVersion(int version) {
			m.binaryVersion = version;
			return this;
		}

		public Builder shuttleIncomingPort(int port) {
			m.shuttleIncomingPort = port;
			return this;
		}

		public Builder shuttleOutgoingPort(int port) {
			m.shuttleOutgoingPort = port;
			return this;
		}

		public Builder Versions(ShuttleVersions versions) {
			m.versions = versions == null ? new ShuttleVersions(null, null, null) : versions;
			return this;
		}

		public Builder uniqueShuttleId(String id) {
			m.uniqueShuttleId = id;
			return this;
		}

		public ShuttleRegistrationMessage build() {
			return m;
		}
	}
}

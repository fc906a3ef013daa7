// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the byte codec of the Cuby messages.
//
// The tree does not fix the Cuby byte layout, so this stand-in defines a plain one. A message is one NGKP telegram body:
//   [0] message type (u8, codes below)  [1] protocol version the frame was written with (u8)  [2..] header + body
// Field types, big-endian: u8, u16, i32; bool = u8 0/1; enum = u8 (0 = null, else ordinal + 1 in the enum's declared
// order; Side uses its code 1/2); opt16 = u16 (0xFFFF = null); str = u16 length + UTF-8 (0xFFFF = null);
// bytes = u8 length + raw bytes; list = u16 count + elements.
// A receiver decodes a frame with the version written in it; a message older versions lack yields null (not decoded,
// not encoded).
//
// Shuttle messages (versions 1..5), header: aisle u16, level u16, shuttleId bytes
//   0x01 Order              order, ackType enum         order = type enum, x u16, side, depth u8, tuId str, or u8 0 for none
//   0x02 StatusRequest      -
//   0x03 Status             shuttleId bytes, occupancy enum, currentX u16, activeOrder order; v4+: shuttleMode enum
//   0x04 CalibrationResultRequest (v2+) -
//   0x05 CalibrationResult  (v2+) maxXSide1 u16, maxXSide2 u16, list of (x u16, side, locationType enum)
//   0x06 HealthStateRequest (v3+) -
//   0x07 HealthStateResponse (v3+) list of (name str, value i32, unit str, limit i32)
//   0x08 ShuttleUpdate      firmwareVersion str
// Aisle and lifter (TT) messages (versions 0..3), header: sender u16, receiver u16, aisle u16
//   0x20 ControlAisle       flags u8: 1 warning on, 2 warning off, 4 pairing notifications on, 8 off
//   0x21 AisleStatus        levels u16, flags u8: 1 warning on, 2 pairing notifications on, 4 light barrier breached;
//                           v2+: pending requests, active maintenance, doors opened, each doors = mainDoor bool, list of u16
//   0x22 AisleStatusRequest lifterId u8 (0 = aisle)
//   0x23 AisleShuttleStatus level opt16, shuttleState enum
//   0x24 MaintenanceResponse (v2+) granted doors
//   0x25 PairingEvent       level u16, side; v0: x u16, v1+: lifterId u8
//   0x30 LifterOrder        lifterId u8, orderId i32, lhdAssociatedWithY u8, y u16, places u8,
//                           list of (lhd u8, orderType enum, side, tuId str, ackType enum)
//   0x31 LifterStatus       lifterId u8, status enum, lhdAssociatedWithY opt16, y opt16, activeOrderRequest i32,
//                           list of (lhd u16, occupied bool), occupations = list of (level u16, side1 bool, side2 bool);
//                           v3+: transfer point errors, same list layout
//   0x32 LifterConveyorStatus lifterId u8, conveyorType enum, level u16, side, inputOccupied u16, outputFree u16
//   0x33 InputEvent         lifterId u8, y u16, side, tuId str, noRead bool, noScan bool, tuOnInput u16
// Shuttle registration (own TCP socket, not framed): 'C' 'R', shuttleId bytes, protocolVersion u8 (highest),
//   binaryVersion u8 (lowest), incoming port u16, outgoing port u16, app/os/hardware version str, uniqueShuttleId str.
//   Reply (ProtocolSelectionMessage): 'P' 'S' version u8.
package com.raltaro.cuby.communication;

import com.raltaro.cuby.Side;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class Wire {
	public static final int ORDER = 0x01, STATUS_REQUEST = 0x02, STATUS = 0x03, CALIBRATION_REQUEST = 0x04,
			CALIBRATION_RESULT = 0x05, HEALTH_REQUEST = 0x06, HEALTH_RESPONSE = 0x07, SHUTTLE_UPDATE = 0x08;
	public static final int CONTROL_AISLE = 0x20, AISLE_STATUS = 0x21, AISLE_STATUS_REQUEST = 0x22,
			AISLE_SHUTTLE_STATUS = 0x23, MAINTENANCE_RESPONSE = 0x24, PAIRING_EVENT = 0x25;
	public static final int LIFTER_ORDER = 0x30, LIFTER_STATUS = 0x31, LIFTER_CONVEYOR_STATUS = 0x32, INPUT_EVENT = 0x33;

	private static final int NULL16 = 0xFFFF;

	private Wire() {
	}

	public static int type(byte[] data) {
		return data == null || data.length < 2 ? -1 : data[0] & 0xFF;
	}

	public static int version(byte[] data) {
		return data == null || data.length < 2 ? -1 : data[1] & 0xFF;
	}

	public static final class Out {
		private final ByteArrayOutputStream b = new ByteArrayOutputStream();
		public final int version;

		public Out(int type, int version) {
			this.version = version;
			u8(type).u8(version);
		}

		/** Without frame start, e.g. for the registration message. */
		public Out() {
			this.version = 0;
		}

		public Out u8(int v) {
			b.write(v);
			return this;
		}

		public Out u16(int v) {
			b.write(v >>> 8);
			b.write(v);
			return this;
		}

		public Out i32(int v) {
			return u16(v >>> 16).u16(v & 0xFFFF);
		}

		public Out bool(boolean v) {
			return u8(v ? 1 : 0);
		}

		public Out opt16(Integer v) {
			return u16(v == null ? NULL16 : v);
		}

		public Out en(Enum<?> e) {
			return u8(e == null ? 0 : e.ordinal() + 1);
		}

		public Out side(Side s) {
			return u8(s == null ? 0 : s.getCode());
		}

		public Out str(String s) {
			if (s == null) {
				return u16(NULL16);
			}
			byte[] d = s.getBytes(StandardCharsets.UTF_8);
			u16(d.length);
			b.write(d, 0, d.length);
			return this;
		}

		public Out bytes(byte[] d) {
			int n = d == null ? 0 : d.length;
			u8(n);
			b.write(d == null ? new byte[0] : d, 0, n);
			return this;
		}

		public <T> Out list(Collection<T> items, BiConsumer<Out, T> writer) {
			u16(items == null ? 0 : items.size());
			if (items != null) {
				items.forEach(i -> writer.accept(this, i));
			}
			return this;
		}

		public byte[] toBytes() {
			return b.toByteArray();
		}
	}

	public static final class In {
		private final ByteBuffer b;
		public final int version;

		public In(byte[] frame) {
			b = ByteBuffer.wrap(frame);
			b.get();
			version = b.get() & 0xFF;
		}

		public In(byte[] data, int offset) {
			b = ByteBuffer.wrap(data, offset, data.length - offset);
			version = 0;
		}

		public int u8() {
			return b.get() & 0xFF;
		}

		public int u16() {
			return b.getShort() & 0xFFFF;
		}

		public int i32() {
			return b.getInt();
		}

		public boolean bool() {
			return u8() != 0;
		}

		public Integer opt16() {
			int v = u16();
			return v == NULL16 ? null : v;
		}

		public <E extends Enum<E>> E en(Class<E> type) {
			int v = u8();
			return v == 0 ? null : type.getEnumConstants()[v - 1];
		}

		public Side side() {
			return Side.forCode(u8());
		}

		public String str() {
			int n = u16();
			if (n == NULL16) {
				return null;
			}
			byte[] d = new byte[n];
			b.get(d);
			return new String(d, StandardCharsets.UTF_8);
		}

		public byte[] bytes() {
			byte[] d = new byte[u8()];
			b.get(d);
			return d;
		}

		public <T> List<T> list(Function<In, T> reader) {
			int n = u16();
			List<T> result = new java.util.ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				result.add(reader.apply(this));
			}
			return result;
		}
	}
}

// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): encodes and
// decodes NORM telegrams. The real wire layout is not known here, so this stand-in defines a plain one:
//
// Frame on the TCP stream:  u16 length | payload[length]          (all numbers big-endian)
// Payload:
//   off  0  u16  telDestination
//   off  2  u16  sourceNode
//   off  4  u16  sourceQueue
//   off  6  u16  destinationNode
//   off  8  u16  destinationQueue
//   off 10  2 ASCII  message code, e.g. "C7", "Cd", "cW", "N5"
//   off 12  1 ASCII  kind: 'C' command/request from the host, 'E' event/info from the RCE
//                    (code + kind name the message class, since some codes are used in both directions)
//   off 13  u16  adr      (LOOP: RCE number of the sender)
//   off 15  u16  subAdr   (LOOP: unit number)
//   off 17  message fields, in the order of each class's fields() method:
//           int i32 | long i64 | short i16 | boolean u8 (0/1) | u16 unsigned 16 bit
//           String: u16 byte count + UTF-8 bytes, 0xFFFF for null
//           enum:   u8 (ThicknessCategory: its value, other enums: ordinal), 0xFF for null
//           list:   i32 count, then the entries' fields
package com.obtedor.ocs.telegram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class RceCodec {

	private static final Map<String, Supplier<? extends RceTelegramNORM>> TYPES = new HashMap<>();

	static {
		register(RceMessageA3StopConveyorCommand::new, RceMessageA4StartConveyorCommand::new, RceMessageA6ErrorListRequest::new,
				RceMessageC0CatchExitCommand::new, RceMessageC1CatchDeleteCommand::new, RceMessageC2CatchReservationRelease::new,
				RceMessageC7CallEntryCommand::new, RceMessageC8DeleteCallCommand::new, RceMessageCAAutoIngoingMessageRequest::new,
				RceMessageCCBufferBalancingCommand::new, RceMessageCRRestartRecoveryFinished::new, RceMessageCTTestModeActivateEvent::new,
				RceMessageCWSetWildcardFactory::getRequest, RceMessageCdDecisionPointCommand::new, RceMessageS0ButtonLampCommand::new,
				RceMessageS2OpenStopCommand::new, RceMessageSwSetStationAutomaticCommand::new, RceMessageT0CatchExitCommand::new,
				RceMessageT1CatchDeleteCommand::new, RceMessageT7CallEntryCommand::new, RceMessageT8DeleteCallCommand::new,
				RceMessageY0SorterExitCommand::new, RceMessageZ7FlushCommand::new,
				// events and infos from the RCE
				RceMessageAjErrorListInfo::new, RceMessageC0CatchExitConfirmEvent::new, RceMessageC1CallEntryConfirmEvent::new,
				RceMessageC2CatchReservationStopped::new, RceMessageC3CatchScanEvent::new, RceMessageC4CatchExitFailedEvent::new,
				RceMessageCEStationScanEvent::new, RceMessageCMCarrierThicknessMeasurementInfo::new, RceMessageCRRestartRecoveryRequest::new,
				RceMessageCTTestModeStateEvent::new, RceMessageCWSetWildcardFactory::getResponse, RceMessageCfCarrierLostEvent::new,
				RceMessageClItemLoadedEvent::new, RceMessageM0CatchExitEvent::new, RceMessageM1CallEntryConfirmEvent::new,
				RceMessageM3CatchScanEvent::new, RceMessageM4CatchFailedEvent::new, RceMessageMECarrierReadEvent::new,
				RceMessageMlItemLoadedEvent::new, RceMessageN7TargetConveyorStateRequest::new, () -> new RceMessageNConveyorStateInfo('4'),
				() -> new RceMessageNConveyorStateInfo('5'), () -> new RceMessageNConveyorStateInfo('6'), RceMessageS6FullStateInfo::new,
				RceMessageSAStopClosedEvent::new, RceMessageSMMotorStateInfo::new, RceMessageSTToteBarcodeScanEvent::new,
				RceMessageSbButtonEvent::new, RceMessageSxStationOnEvent::new, RceMessageSyStationOffEvent::new,
				RceMessageY0SorterExitEvent::new, RceMessageYaSorterScanEvent::new, RceMessageYfExitFailedEvent::new,
				RceMessageZ9FlushResultEvent::new, RceMessagecAAutoIngoingMessageResponse::new);
	}

	@SafeVarargs
	private static void register(Supplier<? extends RceTelegramNORM>... suppliers) {
		for (Supplier<? extends RceTelegramNORM> s : suppliers) {
			RceTelegramNORM t = s.get();
			if (TYPES.put(t.getCode() + t.getKind(), s) != null) {
				throw new IllegalStateException("duplicate message code " + t.getCode() + t.getKind());
			}
		}
	}

	private RceCodec() {
	}

	public static byte[] encode(RceTelegramNORM t) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(64);
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeShort(t.getTelDestination());
			out.writeShort(t.getSourceNode());
			out.writeShort(t.getSourceQueue());
			out.writeShort(t.getDestinationNode());
			out.writeShort(t.getDestinationQueue());
			out.write(t.getCode().getBytes(StandardCharsets.US_ASCII), 0, 2);
			out.write(t.getKind());
			t.fields(new Writer(out));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	/** Returns the concrete message class for the payload's code and kind. */
	public static RceTelegramNORM decode(byte[] payload) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
		try {
			int[] header = new int[5];
			for (int i = 0; i < header.length; i++) {
				header[i] = in.readUnsignedShort();
			}
			String key = new String(payload, 10, 3, StandardCharsets.US_ASCII);
			in.skipBytes(3);
			Supplier<? extends RceTelegramNORM> type = TYPES.get(key);
			if (type == null) {
				throw new IOException("unknown RCE message " + key);
			}
			RceTelegramNORM t = type.get();
			t.setTelDestination(header[0]);
			t.setSourceNode(header[1]);
			t.setSourceQueue(header[2]);
			t.setDestinationNode(header[3]);
			t.setDestinationQueue(header[4]);
			t.fields(new Reader(in));
			return t;
		} catch (EOFException | UncheckedIOException | IndexOutOfBoundsException e) {
			throw new IOException("truncated RCE telegram (" + payload.length + " bytes)", e);
		}
	}

	public static void writeFrame(DataOutputStream out, RceTelegramNORM t) throws IOException {
		byte[] payload = encode(t);
		out.writeShort(payload.length);
		out.write(payload);
		out.flush();
	}

	/** Reads one frame; EOFException at the end of the stream. */
	public static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] payload = new byte[in.readUnsignedShort()];
		in.readFully(payload);
		return payload;
	}

	static Fields describer(StringBuilder sb) {
		return new Fields() {
			@Override
			long value(String name, long v, int type) {
				sb.append(' ').append(name).append('=').append(type == U8 ? String.valueOf(v != 0) : String.valueOf(v));
				return v;
			}

			@Override
			String str(String name, String v) {
				sb.append(' ').append(name).append('=').append(v);
				return v;
			}

			@Override
			<E extends Enum<E>> E en(String name, E v, E[] values) {
				sb.append(' ').append(name).append('=').append(v);
				return v;
			}
		};
	}

	/** One visitor for writing, reading and describing: each call gets the field's value and returns the value to keep. */
	abstract static class Fields {
		static final int U8 = 1, I16 = 2, U16 = 3, I32 = 4, I64 = 8;

		abstract long value(String name, long v, int type);

		abstract String str(String name, String v);

		abstract <E extends Enum<E>> E en(String name, E v, E[] values);

		boolean reading() {
			return false;
		}

		int i32(String name, int v) {
			return (int) value(name, v, I32);
		}

		int u16(String name, int v) {
			return (int) value(name, v, U16);
		}

		short i16(String name, short v) {
			return (short) value(name, v, I16);
		}

		long i64(String name, long v) {
			return value(name, v, I64);
		}

		boolean bool(String name, boolean v) {
			return value(name, v ? 1 : 0, U8) != 0;
		}
	}

	private static final class Writer extends Fields {
		private final DataOutputStream out;

		Writer(DataOutputStream out) {
			this.out = out;
		}

		@Override
		long value(String name, long v, int type) {
			try {
				switch (type) {
				case U8 -> out.writeByte((int) v);
				case I16, U16 -> out.writeShort((int) v);
				case I32 -> out.writeInt((int) v);
				default -> out.writeLong(v);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return v;
		}

		@Override
		String str(String name, String v) {
			try {
				if (v == null) {
					out.writeShort(0xFFFF);
				} else {
					byte[] b = v.getBytes(StandardCharsets.UTF_8);
					if (b.length >= 0xFFFF) {
						throw new IllegalArgumentException(name + " too long");
					}
					out.writeShort(b.length);
					out.write(b);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return v;
		}

		@Override
		<E extends Enum<E>> E en(String name, E v, E[] values) {
			value(name, v == null ? 0xFF : v instanceof ThicknessCategory ? ((ThicknessCategory) v).getValue() : v.ordinal(), U8);
			return v;
		}
	}

	private static final class Reader extends Fields {
		private final DataInputStream in;

		Reader(DataInputStream in) {
			this.in = in;
		}

		@Override
		boolean reading() {
			return true;
		}

		@Override
		long value(String name, long v, int type) {
			try {
				return switch (type) {
				case U8 -> in.readUnsignedByte();
				case I16 -> in.readShort();
				case U16 -> in.readUnsignedShort();
				case I32 -> in.readInt();
				default -> in.readLong();
				};
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		String str(String name, String v) {
			int n = (int) value(name, 0, U16);
			if (n == 0xFFFF) {
				return null;
			}
			byte[] b = new byte[n];
			try {
				in.readFully(b);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return new String(b, StandardCharsets.UTF_8);
		}

		@Override
		<E extends Enum<E>> E en(String name, E v, E[] values) {
			int n = (int) value(name, 0, U8);
			for (E e : values) {
				if (e instanceof ThicknessCategory ? ((ThicknessCategory) e).getValue() == n : e.ordinal() == n) {
					return e;
				}
			}
			return null;
		}
	}
}

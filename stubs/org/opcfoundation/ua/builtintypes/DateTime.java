// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/** A point in time in milliseconds since 1970. */
public class DateTime {
	private final long millis;

	private DateTime(long millis) {
		this.millis = millis;
	}

	public static DateTime fromMillis(long millis) {
		return new DateTime(millis);
	}

	/** Parses an ISO-8601 date and time, with or without an offset (UTC then). */
	public static DateTime parseDateTime(String text) {
		try {
			return new DateTime(OffsetDateTime.parse(text).toInstant().toEpochMilli());
		} catch (DateTimeParseException e) {
			return new DateTime(Instant.parse(text.endsWith("Z") ? text : text + "Z").toEpochMilli());
		}
	}

	public long getMilliSeconds() {
		return millis;
	}

	@Override
	public String toString() {
		return Instant.ofEpochMilli(millis).toString();
	}
}

// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.internal.nio.protocol.filter;

import java.util.List;

/**
 * Collects received bytes and returns the frames completed by them.
 */
public interface ByteStreamTelegramFilter {

	/** Appends len bytes of data and returns the frames now complete (possibly none). */
	List<byte[]> filter(byte[] data, int len);

	/** Drops partly received bytes (new link). */
	void reset();
}

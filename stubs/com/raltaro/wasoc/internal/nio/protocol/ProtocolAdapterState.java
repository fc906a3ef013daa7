// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.internal.nio.protocol;

public enum ProtocolAdapterState {
	/** The adapter keeps no state between frames. */
	STATELESS,
	/** Sequence state is kept between frames. */
	SEQUENCING
}

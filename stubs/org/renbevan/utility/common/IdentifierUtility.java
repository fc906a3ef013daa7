// Stand-in for the outside library org.renbevan (not served by any registry): identifier generation.
package org.renbevan.utility.common;

import java.util.UUID;

public final class IdentifierUtility {

	private IdentifierUtility() {
	}

	public static String generateRandomIdentifier() {
		return UUID.randomUUID().toString();
	}
}

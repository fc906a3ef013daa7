// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): thickness category of a carrier; FAT and BULKY name the same value.
package com.obtedor.ocs.telegram;

public enum ThicknessCategory {
	UNKNOWN(0), THIN(1), NORMAL(2), FAT(3), BULKY(3);

	private final int value;

	ThicknessCategory(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

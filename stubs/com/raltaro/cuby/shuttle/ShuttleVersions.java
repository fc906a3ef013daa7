// Stand-in for the outside library com.raltaro.cuby (not served by any registry): software versions a shuttle registers with.
package com.raltaro.cuby.shuttle;

public class ShuttleVersions {
	private final String appVersion;
	private final String osVersion;
	private final String hardwareVersion;

	public ShuttleVersions(String appVersion, String osVersion, String hardwareVersion) {
		this.appVersion = appVersion;
		this.osVersion = osVersion;
		this.hardwareVersion = hardwareVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	@Override
	public String toString() {
		return "app=" + appVersion + " os=" + osVersion + " hw=" + hardwareVersion;
	}
}

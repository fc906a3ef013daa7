// Stand-in for the outside library com.raltaro.cuby (not served by any registry): Lighthouse connection of the server.
package com.raltaro.cuby.config;

public class LighthouseConnectionConfig {
	private String host;
	private String user;
	private String password;
	private String system;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}
}

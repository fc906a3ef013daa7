// Stand-in for the outside library com.raltaro.cuby (not served by any registry): where the shuttle log backups go.
package com.raltaro.cuby.config;

public class ShuttleLogBackupConfig {
	private String path;
	private Integer numberOfBackups;
	private String user;
	private String password;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getNumberOfBackups() {
		return numberOfBackups;
	}

	public void setNumberOfBackups(Integer numberOfBackups) {
		this.numberOfBackups = numberOfBackups;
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
}

// Stand-in for the outside library com.raltaro.cuby (not served by any registry): status tracker files.
package com.raltaro.cuby.config;

public class StatusTrackerConfig {
	private String path;
	private Integer numberOfFiles;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getNumberOfFiles() {
		return numberOfFiles;
	}

	public void setNumberOfFiles(Integer numberOfFiles) {
		this.numberOfFiles = numberOfFiles;
	}
}

// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.base;

public class SdxpVersionInfoStructure {
	private String domain;
	private String standardVersion;
	private String projectVersion;
	private String plcSoftwareVersion;
	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }
	public String getStandardVersion() { return standardVersion; }
	public void setStandardVersion(String standardVersion) { this.standardVersion = standardVersion; }
	public String getProjectVersion() { return projectVersion; }
	public void setProjectVersion(String projectVersion) { this.projectVersion = projectVersion; }
	public String getPlcSoftwareVersion() { return plcSoftwareVersion; }
	public void setPlcSoftwareVersion(String plcSoftwareVersion) { this.plcSoftwareVersion = plcSoftwareVersion; }
}

package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.base.SdxpVersionInfoStructure;

import java.io.Serializable;

/**
 * StrukturParameter 'versionInfos' (i.e. SdxpVersionInfoStructure) representation for editing as property
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class VersionInfos implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;

	/** interface domain name, e.g. SDXP, SDXP-CS */
	@StringProperty(allowEmpty = false, tooltip = "interface domain name, e.g. SDXP, SDXP-CS")
	private String domain;
	
	/** standard interface specification version, major and minor version (without documentation version), e.g. 3.2, not 3.2.0 */ 
	@StringProperty(allowEmpty = false, tooltip = "standard interface specification version, major and minor version (without documentation version), e.g. 3.2, not 3.2.0")
	private String standardVersion;
	
	/** project-specific interface specification version, major and minor version (without documentation version), e.g. 2.3, not 2.3.0 */
	@StringProperty(tooltip = "project-specific interface specification version, major and minor version (without documentation version), e.g. 2.3, not 2.3.0")
	private String projectVersion;
	
	/** PLC software version, e.g. 2.3 */
	@StringProperty(tooltip = "PLC software version, e.g. 2.3")
	private String plcSoftwareVersion;
	
	
	/**
	 * specification of field names for serialization and deserialization
	 */
	public static String[] getFieldNames() {
		// Must name the declared fields exactly, so renaming a field requires updating this list.
		return new String[] {"domain", "standardVersion", "projectVersion", "plcSoftwareVersion" };
	}

	@Override
	public VersionInfos clone()  {
		try {
			// A shallow copy is enough because every field is an immutable String.
			return (VersionInfos) super.clone();
		} catch (CloneNotSupportedException e) {
			// Reached only if cloning is refused, which implementing Cloneable prevents.
			return null;
		}
	}

	/**
	 * convert to simple data structure
	 * @return StrukturParameter 'versionInfos' (i.e. SdxpVersionInfoStructure)
	 */
	public SdxpVersionInfoStructure toStruct() {
		SdxpVersionInfoStructure struct = new SdxpVersionInfoStructure();
		// Domain and standardVersion are copied as they are, even when null. allowEmpty applies
		// only to property editing.
		struct.setDomain(domain);
		struct.setStandardVersion(standardVersion);
		// A null or empty project version leaves the struct's field at its default instead of
		// setting an empty string.
		if (projectVersion != null && !projectVersion.isEmpty()) {
			struct.setProjectVersion(projectVersion);
		}
		// Null becomes an empty string, so the PLC software version is always set.
		struct.setPlcSoftwareVersion(plcSoftwareVersion == null ? "" : plcSoftwareVersion);

		return struct;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getStandardVersion() {
		return standardVersion;
	}

	public void setStandardVersion(String standardVersion) {
		this.standardVersion = standardVersion;
	}

	public String getProjectVersion() {
		return projectVersion;
	}

	public void setProjectVersion(String projectVersion) {
		this.projectVersion = projectVersion;
	}

	public String getPlcSoftwareVersion() {
		return plcSoftwareVersion;
	}

	public void setPlcSoftwareVersion(String plcSoftwareVersion) {
		this.plcSoftwareVersion = plcSoftwareVersion;
	}
	
	
}

/*
 * Holds one login for the maintenance user interface: a user name that may not be empty, a plain
 * password and its SHA-256 form, all exposed as string properties. Nothing in this class derives
 * the hash, so password and passwordSha256 are set independently of each other. The name has no
 * setter here.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

public class CubyMaintenanceUiUser implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("The username of the user which is used by Cuby's MaintenanceUI")
	@StringProperty(allowEmpty = false)
	protected String name;

	@PropertyTooltip("The password of the user as plain text which is used by Cuby's MaintenanceUI. This password will be hashed automatically.")
	@StringProperty
	protected String password;

	@PropertyTooltip("The password of the user hashed with sha256 which is used by Cuby's MaintenanceUI. This is calculated automatically from the plain text password.")
	@StringProperty
	protected String passwordSha256;

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getPasswordSha256() {
		return passwordSha256;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordSha256(String passwordSha256) {
		this.passwordSha256 = passwordSha256;
	}

}

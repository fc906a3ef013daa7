// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a user of the maintenance UI.
package com.raltaro.cuby.config;

public class UserContainer {
	private String name;
	private String pwd;
	private String pwdSha256;
	private RoleName role;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPwdSha256() {
		return pwdSha256;
	}

	public void setPwdSha256(String pwdSha256) {
		this.pwdSha256 = pwdSha256;
	}

	public RoleName getRole() {
		return role;
	}

	public void setRole(RoleName role) {
		this.role = role;
	}
}

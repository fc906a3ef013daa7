// Stand-in for the outside library com.raltaro.cuby (not served by any registry): customer name, location and logo.
package com.raltaro.cuby.config;

public class CustomerData {
	private String name;
	private String location;
	private byte[] logo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public byte[] getLogo() {
		return logo;
	}

	public void setLogo(byte[] logo) {
		this.logo = logo;
	}
}

// Stand-in for the outside library com.raltaro.cuby (not served by any registry): flow rack locations of an aisle.
package com.raltaro.cuby.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

public class FlowRackLocations {
	private List<Location> location;

	public List<Location> getLocation() {
		if (location == null) {
			location = new ArrayList<>();
		}
		return location;
	}

	/** The rectangle x..toX, y..toY on one side. */
	@XmlType(name = "")
	public static class Location {
		private int side;
		private int x;
		private int toX;
		private int y;
		private int toY;
		public void setSide(int side) {
			this.side = side;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setToX(int toX) {
			this.toX = toX;
		}

		public void setY(int y) {
			this.y = y;
		}

		public void setToY(int toY) {
			this.toY = toY;
		}

	}
}

// Stand-in for the outside library com.raltaro.cuby (not served by any registry): rack locations no order may use.
package com.raltaro.cuby.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

public class BlockedLocations {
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
		private Integer depth;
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

		public void setDepth(int depth) {
			this.depth = depth;
		}
	}
}

// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the input conveyors of an aisle (return channels with scanner).
package com.raltaro.cuby.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

public class InputConveyors {
	private List<InputConveyor> inputConveyor;

	public List<InputConveyor> getInputConveyor() {
		if (inputConveyor == null) {
			inputConveyor = new ArrayList<>();
		}
		return inputConveyor;
	}

	public static class InputConveyor {
		private int functionPoint;
		private Connections connections;
		private Location location;

		public void setFunctionPoint(int functionPoint) {
			this.functionPoint = functionPoint;
		}

		public void setConnections(Connections connections) {
			this.connections = connections;
		}

		public void setLocation(Location location) {
			this.location = location;
		}

		/** Ids of the TT13 and TT3x connections of the conveyor. */
		public static class Connections {
			private int tt13;
			private int tt3X;

			public void setTt13(int tt13) {
				this.tt13 = tt13;
			}

			public void setTt3X(int tt3X) {
				this.tt3X = tt3X;
			}
		}

		@XmlType(name = "")
		public static class Location {
			private int x;
			private int y;
			private int side;

			public void setX(int x) {
				this.x = x;
			}

			public void setY(int y) {
				this.y = y;
			}

			public void setSide(int side) {
				this.side = side;
			}
		}
	}
}

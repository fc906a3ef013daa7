/*
 * Value holder for the position of a flow rack channel, unchangeable after construction.
 */
package com.dalmelix.simulation.utils;

public class FlowRackUtils {
	
	public static class FlowRackChannel {
		private String space;
		private int aisle;
		private int side;
		private int x;
		private int y;
		
		/**
		 * Arguments come as x, y, then side, unlike the field order.
		 */
		public FlowRackChannel(String space, int aisle, int x, int y, int side) {
			super();
			this.space = space;
			this.aisle = aisle;
			this.side = side;
			this.x = x;
			this.y = y;
		}
		
		public String getSpace() {
			return space;
		}
		
		public int getAisle() {
			return aisle;
		}
		
		public int getSide() {
			return side;
		}
		
		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		@Override
		public String toString() {
			// For example, space "A", aisle 2, x 3, y 4 and side 1 give "A: 2/3/4/1".
			return getSpace() + ": " + getAisle() + "/" + getX() + "/" + getY() + "/" + getSide();
		}
	}
	
}

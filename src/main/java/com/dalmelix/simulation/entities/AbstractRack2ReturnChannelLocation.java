/*
 * Describes a rectangular block of rack cells on one side of one aisle, with inclusive x and y
 * bounds, and answers whether a given cell lies inside it. Values come from the six-argument
 * constructor or from the setters and are read by containsRackLocation. getFieldNames gives the
 * six field names in constructor order.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.IntegerProperty;

import java.io.Serializable;

public class AbstractRack2ReturnChannelLocation implements Serializable {

   private static final long serialVersionUID = 1L;

   /**
    * The IntegerProperty minimums give aisle and side a floor of 0 and the four bounds a floor of
    * 1; containsRackLocation does not check them itself.
    */
   @IntegerProperty(min = 0) protected int aisle;
   @IntegerProperty(min = 0) protected int side;
   @IntegerProperty(min = 1) protected int firstx;
   @IntegerProperty(min = 1) protected int lastx;
   @IntegerProperty(min = 1) protected int firsty;
   @IntegerProperty(min = 1) protected int lasty;

   public AbstractRack2ReturnChannelLocation() {
   }

   public AbstractRack2ReturnChannelLocation(int aisle, int side, int firstx, int lastx, int firsty, int lasty) {
      super();
      this.aisle = aisle;
      this.side = side;
      this.firstx = firstx;
      this.lastx = lastx;
      this.firsty = firsty;
      this.lasty = lasty;
   }

   /**
    * Parameter order is aisle, x, y, side, unlike the constructor. Returns true only when aisle
    * and side match exactly and both coordinates fall within the inclusive bounds. For example,
    * with firstx 2 and lastx 5, x 5 is inside and x 6 is not; if firstx exceeds lastx, no x
    * matches.
    */
   public boolean containsRackLocation(int _aisle, int _x, int _y, int _side) {
      if (aisle != _aisle || side != _side) {
         return false;
      }

      if (firstx <= _x && _x <= lastx && firsty <= _y && _y <= lasty) {
         return true;
      }

      return false;
   }

   public int getAisle() {
      return aisle;
   }

   public void setAisle(int aisle) {
      this.aisle = aisle;
   }

   public int getSide() {
      return side;
   }

   public void setSide(int side) {
      this.side = side;
   }

   public int getFirstx() {
      return firstx;
   }

   public void setFirstx(int firstx) {
      this.firstx = firstx;
   }

   public int getLastx() {
      return lastx;
   }

   public void setLastx(int lastx) {
      this.lastx = lastx;
   }

   public int getFirsty() {
      return firsty;
   }

   public void setFirsty(int firsty) {
      this.firsty = firsty;
   }

   public int getLasty() {
      return lasty;
   }

   public void setLasty(int lasty) {
      this.lasty = lasty;
   }

   @Override
   public String toString() {
      return "AbstractRack2FlowRackLocation [aisle=" + aisle + ", side=" + side + ", firstx=" + firstx + ", lastx=" + lastx + ", firsty=" + firsty + ", lasty=" + lasty + "]";
   }

   /**
    * Returns a new array on each call, with names in the same order as the constructor parameters.
    */
   public static String[] getFieldNames() {
      return new String[] { "aisle", "side", "firstx", "lastx", "firsty", "lasty" };
   }

}

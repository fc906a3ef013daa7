/*
 * Marked deprecated. Holds a position given by srm, fork and place numbers plus x and y offsets.
 * The values are reachable both as public fields and through getters and setters.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

@Deprecated
public class AbstractSRMLocation implements Serializable {

   private static final long serialVersionUID = 1L;

   public int srm;
   public int fork;
   public int place;
   public double offsetx;
   public double offsety;

   public AbstractSRMLocation() {
   }

   @Override
   public String toString() {
      // Prints only srm, fork and place, separated by slashes (for example 2/1/3); the two offsets
      // are left out.
      return srm + "/" + fork + "/" + place;
   }

   public int getSrm() {
      return srm;
   }

   public void setSrm(int srm) {
      this.srm = srm;
   }

   public int getFork() {
      return fork;
   }

   public void setFork(int fork) {
      this.fork = fork;
   }

   public int getPlace() {
      return place;
   }

   public void setPlace(int place) {
      this.place = place;
   }

   public double getOffsetx() {
      return offsetx;
   }

   public void setOffsetx(double offsetx) {
      this.offsetx = offsetx;
   }

   public double getOffsety() {
      return offsety;
   }

   public void setOffsety(double offsety) {
      this.offsety = offsety;
   }

}

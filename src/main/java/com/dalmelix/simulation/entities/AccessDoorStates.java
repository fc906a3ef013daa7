/*
 * Tracks an access status for four doors numbered 1 to 4, each starting at NO_ACCESS_REQUESTED.
 * changeAccessSate and getAccessState map a door number to its field and throw
 * IllegalArgumentException for any other number. isAnyDoorOpen reports whether any door is in
 * ACCESS_LEVEL_DOOR_OPEN.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.TT1434;

/**
 * At the moment we have only 4 doors.
 */
public class AccessDoorStates {
   /**
    * Shared message thrown by the default branch of both door switches.
    */
   private static final String AT_THE_MOMENT_WE_HAVE_ONLY_4_DOORS = "At the moment we have only 4 doors.";

   /**
    * The per-door setters accept null without checking; isAnyDoorOpen then treats that door as not
    * open.
    */
   private TT1434.AccessDoorStatusCode accessStateDoor1 = TT1434.AccessDoorStatusCode.NO_ACCESS_REQUESTED;
   private TT1434.AccessDoorStatusCode accessStateDoor2 = TT1434.AccessDoorStatusCode.NO_ACCESS_REQUESTED;
   private TT1434.AccessDoorStatusCode accessStateDoor3 = TT1434.AccessDoorStatusCode.NO_ACCESS_REQUESTED;
   private TT1434.AccessDoorStatusCode accessStateDoor4 = TT1434.AccessDoorStatusCode.NO_ACCESS_REQUESTED;

   /**
    * Door numbers are one-based: door 0 or door 5 throws IllegalArgumentException instead of being
    * ignored, and no field changes.
    */
   public void changeAccessSate(int door, TT1434.AccessDoorStatusCode accessDoorStatusCode) {
      switch (door) {
         case 1:
            setAccessStateDoor1(accessDoorStatusCode);
            break;
         case 2:
            setAccessStateDoor2(accessDoorStatusCode);
            break;
         case 3:
            setAccessStateDoor3(accessDoorStatusCode);
            break;
         case 4:
            setAccessStateDoor4(accessDoorStatusCode);
            break;
         default:
            throw new IllegalArgumentException(AT_THE_MOMENT_WE_HAVE_ONLY_4_DOORS);

      }
   }

   /**
    * Uses the same mapping as changeAccessSate, so a status set for door 3 is read back from
    * accessStateDoor3.
    */
   public TT1434.AccessDoorStatusCode getAccessState(int door) {
      switch (door) {
         case 1:
            return getAccessStateDoor1();
         case 2:
            return getAccessStateDoor2();
         case 3:
            return getAccessStateDoor3();
         case 4:
            return getAccessStateDoor4();
         default:
            throw new IllegalArgumentException(AT_THE_MOMENT_WE_HAVE_ONLY_4_DOORS);
      }
   }

   /**
    * Only ACCESS_LEVEL_DOOR_OPEN counts as open; any other status, or null, counts as not open.
    */
   public boolean isAnyDoorOpen() {
      return accessStateDoor1 == TT1434.AccessDoorStatusCode.ACCESS_LEVEL_DOOR_OPEN
            || accessStateDoor2 == TT1434.AccessDoorStatusCode.ACCESS_LEVEL_DOOR_OPEN
            || accessStateDoor3 == TT1434.AccessDoorStatusCode.ACCESS_LEVEL_DOOR_OPEN
            || accessStateDoor4 == TT1434.AccessDoorStatusCode.ACCESS_LEVEL_DOOR_OPEN;
   }

   public TT1434.AccessDoorStatusCode getAccessStateDoor1() {
      return accessStateDoor1;
   }

   public void setAccessStateDoor1(TT1434.AccessDoorStatusCode accessStateDoor1) {
      this.accessStateDoor1 = accessStateDoor1;
   }

   public TT1434.AccessDoorStatusCode getAccessStateDoor2() {
      return accessStateDoor2;
   }

   public void setAccessStateDoor2(TT1434.AccessDoorStatusCode accessStateDoor2) {
      this.accessStateDoor2 = accessStateDoor2;
   }

   public TT1434.AccessDoorStatusCode getAccessStateDoor3() {
      return accessStateDoor3;
   }

   public void setAccessStateDoor3(TT1434.AccessDoorStatusCode accessStateDoor3) {
      this.accessStateDoor3 = accessStateDoor3;
   }

   public TT1434.AccessDoorStatusCode getAccessStateDoor4() {
      return accessStateDoor4;
   }

   public void setAccessStateDoor4(TT1434.AccessDoorStatusCode accessStateDoor4) {
      this.accessStateDoor4 = accessStateDoor4;
   }


}

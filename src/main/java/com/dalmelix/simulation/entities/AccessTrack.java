/*
 * An immutable pair of racking aisle and access level with value-based equals and hashCode, so it
 * works as a map or set key. toString writes the format "AccessLevel [rackingAisle=…,
 * accessLevel=…]", and valueOf parses that same format back.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.utils.RegexUtil;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AccessTrack implements Serializable {

   private static final long serialVersionUID = 1L;

   private int rackingAisle;
   private int accessLevel;

   public AccessTrack(int rackingAisle, int accessLevel) {
      super();
      this.rackingAisle = rackingAisle;
      this.accessLevel = accessLevel;
   }

   /**
    * Parses the toString format. For "AccessLevel [rackingAisle=3, accessLevel=7]", the text
    * before the first comma gives 3, and RegexUtil.splitAfter on "accessLevel=" followed by a cut
    * at "]" gives 7. Any other prefix returns null. A matching prefix with non-numeric parts
    * throws NumberFormatException.
    */
   public static AccessTrack valueOf(String string) {
      if (string.startsWith("AccessLevel [rackingAisle=")) {
         int aisle = Integer.parseInt(string.split(",")[0].substring("AccessLevel [rackingAisle=".length()));
         int level = Integer.parseInt(RegexUtil.splitAfter(string, "accessLevel=").split("]")[0]);
         return new AccessTrack(aisle, level);
      } else {
         return null;
      }
   }

   @Override
   public String toString() {
      return "AccessLevel [rackingAisle=" + rackingAisle + ", accessLevel=" + accessLevel + "]";
   }


   @Override
   public int hashCode() {
      return new HashCodeBuilder().append(rackingAisle).append(accessLevel).toHashCode();
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      }
      if (obj == this) {
         return true;
      }
      // Requires the exact same class, so an instance of a subclass never equals a plain
      // AccessTrack.
      if (obj.getClass() != getClass()) {
         return false;
      }
      AccessTrack rhs = (AccessTrack) obj;
      return new EqualsBuilder().append(rackingAisle, rhs.rackingAisle).append(accessLevel, rhs.accessLevel).isEquals();
   }

   public int getRackingAisle() {
      return rackingAisle;
   }

   public int getAccessLevel() {
      return accessLevel;
   }

}

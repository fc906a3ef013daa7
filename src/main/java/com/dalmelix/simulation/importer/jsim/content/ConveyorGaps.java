/*
 * Wraps the repeated gap elements of a conveyor into one list kept in document order.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conveyorGaps", propOrder = { "gaps" })
public class ConveyorGaps implements Serializable {

   private final static long serialVersionUID = 1L;
   @XmlElement(name = "gap")
   protected List<ConveyorGap> gaps;

   // Creates the list lazily so the result is never null. Callers add gaps to the returned live
   // list, as no setter exists.
   public List<ConveyorGap> getGaps() {
      if (gaps == null) {
         gaps = new ArrayList<ConveyorGap>();
      }
      return this.gaps;
   }

}

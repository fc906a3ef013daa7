/*
 * XML type halfempty carrying repeated dispenser elements, each a StatusDispenserBlock, and used
 * only as nested content.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "halfempty", propOrder = {
  "dispenser"
})
public class Halfempty {

  protected List<StatusDispenserBlock> dispenser;

  /** 
   * @return the dispenser 
   */
  public List<StatusDispenserBlock> getDispenser() {
    // First access creates the list; later calls return that same live instance.
    if (dispenser == null) {
      dispenser = new ArrayList<StatusDispenserBlock>();
    }
    return this.dispenser;
  }

}

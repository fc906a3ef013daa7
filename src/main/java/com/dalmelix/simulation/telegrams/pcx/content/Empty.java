/*
 * XML type empty holding repeated dispenser elements, each a StatusDispenserBlock; not a root
 * element, so it appears only nested.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "empty", propOrder = {
  "dispenser"
})
public class Empty {

  protected List<StatusDispenserBlock> dispenser;

  /** 
   * @return the dispenser 
   */
  public List<StatusDispenserBlock> getDispenser() {
    // Created on first call so the returned live list can be added to directly.
    if (dispenser == null) {
      dispenser = new ArrayList<StatusDispenserBlock>();
    }
    return this.dispenser;
  }

}

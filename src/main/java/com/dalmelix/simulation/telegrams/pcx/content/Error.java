/*
 * XML type error listing repeated dispenser elements as StatusDispenserBlock; within this package
 * the simple name Error refers to this class, not java.lang.Error.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "error", propOrder = {
  "dispenser"
})
public class Error {

  protected List<StatusDispenserBlock> dispenser;

  /** 
   * @return the dispenser 
   */
  public List<StatusDispenserBlock> getDispenser() {
    // Lazily created so callers always receive a modifiable list, never null.
    if (dispenser == null) {
      dispenser = new ArrayList<StatusDispenserBlock>();
    }
    return this.dispenser;
  }

}

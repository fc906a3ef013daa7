package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds repeated dispenser elements plus attributes; only "dispenser" is in propOrder, because
 * attributes may not be listed there.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config-pemat", propOrder = {
  "dispenser"
})
public class ConfigPemat implements Serializable {

  private static final long serialVersionUID = 1L;

  // Stays null until getDispenser() is first called or dispenser elements are unmarshalled.
  protected List<ConfigDispenser> dispenser;
  // Required by the schema only; it may be null after unmarshalling.
  @XmlAttribute(name = "from", required = true)
  protected String from;
  // The four flags are Boolean, not boolean. Null means the attribute was absent, and unboxing
  // isInit() and the like then throws NullPointerException.
  @XmlAttribute(name = "init")
  protected Boolean init;
  @XmlAttribute(name = "sync")
  protected Boolean sync;
  @XmlAttribute(name = "complete")
  protected Boolean complete;
  // The XML name is "sync-request"; the Java name never appears in the document.
  @XmlAttribute(name = "sync-request")
  protected Boolean syncRequest;

  /** 
   * Gets the value of the dispenser property.
   * 
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the dispenser property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getDispenser().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link ConfigDispenser }
   * 
   * 
   * @return
   *     The value of the dispenser property.
   */
  public List<ConfigDispenser> getDispenser() {
    // Lazy creation means this getter never returns null, and an element without dispensers yields
    // an empty list.
    if (dispenser == null) {
      dispenser = new ArrayList<ConfigDispenser>();
    }
    return this.dispenser;
  }

  /** 
   * @return the from 
   */
  public String getFrom() {
    return from;
  }

  /** 
   * @param value the from to set 
   */
  public void setFrom(String value) {
    this.from = value;
  }

  /** 
   * @return the init 
   */
  public Boolean isInit() {
    return init;
  }

  /** 
   * @param value the init to set 
   */
  public void setInit(Boolean value) {
    this.init = value;
  }

  /** 
   * @return the sync 
   */
  public Boolean isSync() {
    return sync;
  }

  /** 
   * @param value the sync to set 
   */
  public void setSync(Boolean value) {
    this.sync = value;
  }

  /** 
   * @return the complete 
   */
  public Boolean isComplete() {
    return complete;
  }

  /** 
   * @param value the complete to set 
   */
  public void setComplete(Boolean value) {
    this.complete = value;
  }

  /** 
   * @return the syncRequest 
   */
  public Boolean isSyncRequest() {
    return syncRequest;
  }

  /** 
   * @param value the syncRequest to set 
   */
  public void setSyncRequest(Boolean value) {
    this.syncRequest = value;
  }

}

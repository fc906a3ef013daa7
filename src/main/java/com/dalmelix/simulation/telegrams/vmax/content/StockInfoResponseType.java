package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for stockInfoResponseType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stockInfoResponseType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
        "articles"
})
public class StockInfoResponseType implements Serializable {

  // Kept at 1; changing it makes previously serialized instances fail to deserialize.
  private static final long serialVersionUID = 1L;
  @XmlElement(name = "Article", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
  protected List<StockInfoResponseArticleType> articles;
  // Unlike the pack Id, this Id is a plain string with no numeric check.
  @XmlAttribute(name = "Id", required = true)
  protected String id;
  // This is a primitive long, so it is never null. An unset Source starts at 0 and is still
  // written as "0" on marshal. The long holds the full unsigned int range; negative values are not
  // refused. Destination behaves the same way.
  @XmlAttribute(name = "Source", required = true)
  @XmlSchemaType(name = "unsignedInt")
  protected long source;
  @XmlAttribute(name = "Destination", required = true)
  @XmlSchemaType(name = "unsignedInt")
  protected long destination;

  /**
   * Gets the value of the articles property.
   * <p>
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the articles property.
   * <p>
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getArticles().add(newItem);
   * </pre>
   *
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link StockInfoResponseArticleType }
   */
  public List<StockInfoResponseArticleType> getArticles() {
    // The list is created on first access and then reused, so callers always get the same live
    // instance. An empty list marshals as no Article elements, although the element is marked
    // required.
    if (articles == null) {
      articles = new ArrayList<>();
    }
    return this.articles;
  }

  /**
   * Gets the value of the id property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getId() {
    return id;
  }

  /**
   * Sets the value of the id property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setId(String value) {
    this.id = value;
  }

  /**
   * Gets the value of the source property.
   *
   */
  public long getSource() {
    return source;
  }

  /**
   * Sets the value of the source property.
   *
   */
  public void setSource(long value) {
    this.source = value;
  }

  /**
   * Gets the value of the destination property.
   *
   */
  public long getDestination() {
    return destination;
  }

  /**
   * Sets the value of the destination property.
   *
   */
  public void setDestination(long value) {
    this.destination = value;
  }

}

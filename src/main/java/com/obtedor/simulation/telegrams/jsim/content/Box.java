package com.obtedor.simulation.telegrams.jsim.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding is by field, and propOrder fixes the written order: element, hashcode, barcode, weight,
 * size, color. Renaming a field or reordering the list changes the XML produced and expected.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "element",
    "hashcode",
    "barcode",
    "weight",
    "size",
    "color"
})
@XmlRootElement(name = "box")
public class Box
implements Serializable
{

 // Kept at 1. Changing it makes instances serialized before the change unreadable.
 private final static long serialVersionUID = 1L;
 // required = true marks the element as mandatory in a generated schema. Unmarshalling without
 // schema validation still leaves a missing element null.
 @XmlElement(required = true)
 protected String element;
 @XmlElement(required = true)
 protected String hashcode;
 @XmlElement(required = true)
 protected String barcode;
 // The weight is held as text. It is never parsed here, so unit and number format are whatever the
 // sender writes.
 @XmlElement(required = true)
 protected String weight;
 // size and color are nested elements bound to the Size and Color classes in this package.
 @XmlElement(required = true)
 protected Size size;
 @XmlElement(required = true)
 protected Color color;
 // version is an attribute of the box root element, not a child element, so it is not listed in
 // propOrder.
 @XmlAttribute(name = "version")
 protected String version;

 /**
  * Gets the value of the element property.
  * 
  * @return
  *     possible object is
  *     {@link String }
  *     
  */
 public String getElement() {
     return element;
 }

 /**
  * Sets the value of the element property.
  * 
  * @param value
  *     allowed object is
  *     {@link String }
  *     
  */
 public void setElement(String value) {
     this.element = value;
 }

 /**
  * Gets the value of the hashcode property.
  * 
  * @return
  *     possible object is
  *     {@link String }
  *     
  */
 public String getHashcode() {
     return hashcode;
 }

 /**
  * Sets the value of the hashcode property.
  * 
  * @param value
  *     allowed object is
  *     {@link String }
  *     
  */
 public void setHashcode(String value) {
     this.hashcode = value;
 }

 /**
  * Gets the value of the barcode property.
  * 
  * @return
  *     possible object is
  *     {@link String }
  *     
  */
 public String getBarcode() {
     return barcode;
 }

 /**
  * Sets the value of the barcode property.
  * 
  * @param value
  *     allowed object is
  *     {@link String }
  *     
  */
 public void setBarcode(String value) {
     this.barcode = value;
 }

 /**
  * Gets the value of the weight property.
  * 
  * @return
  *     possible object is
  *     {@link String }
  *     
  */
 public String getWeight() {
     return weight;
 }

 /**
  * Sets the value of the weight property.
  * 
  * @param value
  *     allowed object is
  *     {@link String }
  *     
  */
 public void setWeight(String value) {
     this.weight = value;
 }

 /**
  * Gets the value of the size property.
  * 
  * @return
  *     possible object is
  *     {@link Size }
  *     
  */
 public Size getSize() {
     return size;
 }

 /**
  * Sets the value of the size property.
  * 
  * @param value
  *     allowed object is
  *     {@link Size }
  *     
  */
 public void setSize(Size value) {
     this.size = value;
 }

 /**
  * Gets the value of the color property.
  * 
  * @return
  *     possible object is
  *     {@link Color }
  *     
  */
 public Color getColor() {
     return color;
 }

 /**
  * Sets the value of the color property.
  * 
  * @param value
  *     allowed object is
  *     {@link Color }
  *     
  */
 public void setColor(Color value) {
     this.color = value;
 }

 /**
  * Gets the value of the version property.
  * 
  * @return
  *     possible object is
  *     {@link String }
  *     
  */
 public String getVersion() {
     return version;
 }

 /**
  * Sets the value of the version property.
  * 
  * @param value
  *     allowed object is
  *     {@link String }
  *     
  */
 public void setVersion(String value) {
     this.version = value;
 }

}

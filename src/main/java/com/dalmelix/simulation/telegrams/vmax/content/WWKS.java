package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for wwksType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wwksType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
        "stockInfoResponse",
        "stockInfoRequest",
        "stockInfoMessage",
        "outputMessage",
        "outputResponse",
        "outputRequest",
        "inputMessage",
        "inputResponse",
        "inputRequest",
        "statusResponse",
        "statusRequest",
        "keepAliveResponse",
        "keepAliveRequest",
        "helloResponse",
        "helloRequest"
})@XmlRootElement(name = "WWKS", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class WWKS implements Serializable {

  // Kept at 1; changing it makes previously serialized instances fail to deserialize.
  private static final long serialVersionUID = 1L;
  // Every child element is optional and null when absent, and null children are skipped on
  // marshal. Nothing in this class limits a message to one child, so the caller decides which ones
  // are set. Output order follows the propOrder list on the class, not the field order here.
  // Reordering that list changes the element sequence written.
  @XmlElement(name = "StockInfoResponse", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected StockInfoResponseType stockInfoResponse;
  @XmlElement(name = "StockInfoRequest", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected StockInfoRequestType stockInfoRequest;
  @XmlElement(name = "StockInfoMessage", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected StockInfoMessageType stockInfoMessage;
  @XmlElement(name = "OutputMessage", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected OutputMessageType outputMessage;
  @XmlElement(name = "OutputResponse", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected OutputResponseType outputResponse;
  @XmlElement(name = "OutputRequest", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected OutputRequestType outputRequest;
  @XmlElement(name = "InputMessage", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected InputMessageType inputMessage;
  @XmlElement(name = "InputResponse", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected InputResponseType inputResponse;
  @XmlElement(name = "InputRequest", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected InputRequestType inputRequest;
  @XmlElement(name = "StatusResponse", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected StatusResponseType statusResponse;
  @XmlElement(name = "StatusRequest", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected StatusRequestType statusRequest;
  // Requests and responses share KeepAliveType, and HelloRequest and HelloResponse share HelloType
  // in the same way. Only the field, and so the element name, tells them apart, so picking the
  // right setter decides which message is sent.
  @XmlElement(name = "KeepAliveResponse", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected KeepAliveType keepAliveResponse;
  @XmlElement(name = "KeepAliveRequest", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected KeepAliveType keepAliveRequest;
  @XmlElement(name = "HelloResponse", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected HelloType helloResponse;
  @XmlElement(name = "HelloRequest", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected HelloType helloRequest;
  // With field access, JAXB reads this field directly rather than through getVersion. A null
  // version is therefore left out of the XML, and the "2.0" default is seen only by Java callers.
  @XmlAttribute(name = "Version")
  protected String version;
  // This is marked required and typed as dateTime, but nothing fills it in automatically, and a
  // null value is omitted on marshal. The timezone is written as set on the calendar. An undefined
  // timezone produces a timestamp without an offset.
  @XmlAttribute(name = "TimeStamp", required = true)
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar timeStamp;

  /**
   * Gets the value of the stockInfoResponse property.
   *
   * @return
   *     possible object is
   *     {@link StockInfoResponseType }
   *
   */
  public StockInfoResponseType getStockInfoResponse() {
    return stockInfoResponse;
  }

  /**
   * Sets the value of the stockInfoResponse property.
   *
   * @param value
   *     allowed object is
   *     {@link StockInfoResponseType }
   *
   */
  public void setStockInfoResponse(StockInfoResponseType value) {
    this.stockInfoResponse = value;
  }

  /**
   * Gets the value of the stockInfoRequest property.
   *
   * @return
   *     possible object is
   *     {@link StockInfoRequestType }
   *
   */
  public StockInfoRequestType getStockInfoRequest() {
    return stockInfoRequest;
  }

  /**
   * Sets the value of the stockInfoRequest property.
   *
   * @param value
   *     allowed object is
   *     {@link StockInfoRequestType }
   *
   */
  public void setStockInfoRequest(StockInfoRequestType value) {
    this.stockInfoRequest = value;
  }

  /**
   * Sets the value of the stockInfoMessage property.
   *
   */
  public void setStockInfoMessage(StockInfoMessageType value)
  {
    this.stockInfoMessage = value;
  }

  /**
   * Gets the value of the stockInfoMessage property.
   *
   * @return
   *     possible object is
   *     {@link StockInfoMessageType }
   *
   */
  public StockInfoMessageType getStockInfoMessage() {
    return stockInfoMessage;
  }

  /**
   * Gets the value of the outputMessage property.
   *
   * @return
   *     possible object is
   *     {@link OutputMessageType }
   *
   */
  public OutputMessageType getOutputMessage() {
    return outputMessage;
  }

  /**
   * Sets the value of the outputMessage property.
   *
   * @param value
   *     allowed object is
   *     {@link OutputMessageType }
   *
   */
  public void setOutputMessage(OutputMessageType value) {
    this.outputMessage = value;
  }

  /**
   * Gets the value of the outputResponse property.
   *
   * @return
   *     possible object is
   *     {@link OutputResponseType }
   *
   */
  public OutputResponseType getOutputResponse() {
    return outputResponse;
  }

  /**
   * Sets the value of the outputResponse property.
   *
   * @param value
   *     allowed object is
   *     {@link OutputResponseType }
   *
   */
  public void setOutputResponse(OutputResponseType value) {
    this.outputResponse = value;
  }

  /**
   * Gets the value of the outputRequest property.
   *
   * @return
   *     possible object is
   *     {@link OutputRequestType }
   *
   */
  public OutputRequestType getOutputRequest() {
    return outputRequest;
  }

  /**
   * Sets the value of the outputRequest property.
   *
   * @param value
   *     allowed object is
   *     {@link OutputRequestType }
   *
   */
  public void setOutputRequest(OutputRequestType value) {
    this.outputRequest = value;
  }

  /**
   * Gets the value of the inputMessage property.
   *
   * @return
   *     possible object is
   *     {@link InputMessageType }
   *
   */
  public InputMessageType getInputMessage() {
    return inputMessage;
  }

  /**
   * Sets the value of the inputMessage property.
   *
   * @param value
   *     allowed object is
   *     {@link InputMessageType }
   *
   */
  public void setInputMessage(InputMessageType value) {
    this.inputMessage = value;
  }

  /**
   * Gets the value of the inputResponse property.
   *
   * @return
   *     possible object is
   *     {@link InputResponseType }
   *
   */
  public InputResponseType getInputResponse() {
    return inputResponse;
  }

  /**
   * Sets the value of the inputResponse property.
   *
   * @param value
   *     allowed object is
   *     {@link InputResponseType }
   *
   */
  public void setInputResponse(InputResponseType value) {
    this.inputResponse = value;
  }

  /**
   * Gets the value of the inputRequest property.
   *
   * @return
   *     possible object is
   *     {@link InputRequestType }
   *
   */
  public InputRequestType getInputRequest() {
    return inputRequest;
  }

  /**
   * Sets the value of the inputRequest property.
   *
   * @param value
   *     allowed object is
   *     {@link InputRequestType }
   *
   */
  public void setInputRequest(InputRequestType value) {
    this.inputRequest = value;
  }

  /**
   * Gets the value of the statusResponse property.
   *
   * @return
   *     possible object is
   *     {@link StatusResponseType }
   *
   */
  public StatusResponseType getStatusResponse() {
    return statusResponse;
  }

  /**
   * Sets the value of the statusResponse property.
   *
   * @param value
   *     allowed object is
   *     {@link StatusResponseType }
   *
   */
  public void setStatusResponse(StatusResponseType value) {
    this.statusResponse = value;
  }

  /**
   * Gets the value of the statusRequest property.
   *
   * @return
   *     possible object is
   *     {@link StatusRequestType }
   *
   */
  public StatusRequestType getStatusRequest() {
    return statusRequest;
  }

  /**
   * Sets the value of the statusRequest property.
   *
   * @param value
   *     allowed object is
   *     {@link StatusRequestType }
   *
   */
  public void setStatusRequest(StatusRequestType value) {
    this.statusRequest = value;
  }

  /**
   * Gets the value of the keepAliveResponse property.
   *
   * @return
   *     possible object is
   *     {@link KeepAliveType }
   *
   */
  public KeepAliveType getKeepAliveResponse() {
    return keepAliveResponse;
  }

  /**
   * Sets the value of the keepAliveResponse property.
   *
   * @param value
   *     allowed object is
   *     {@link KeepAliveType }
   *
   */
  public void setKeepAliveResponse(KeepAliveType value) {
    this.keepAliveResponse = value;
  }

  /**
   * Gets the value of the keepAliveRequest property.
   *
   * @return
   *     possible object is
   *     {@link KeepAliveType }
   *
   */
  public KeepAliveType getKeepAliveRequest() {
    return keepAliveRequest;
  }

  /**
   * Sets the value of the keepAliveRequest property.
   *
   * @param value
   *     allowed object is
   *     {@link KeepAliveType }
   *
   */
  public void setKeepAliveRequest(KeepAliveType value) {
    this.keepAliveRequest = value;
  }

  /**
   * Gets the value of the helloResponse property.
   *
   * @return
   *     possible object is
   *     {@link HelloType }
   *
   */
  public HelloType getHelloResponse() {
    return helloResponse;
  }

  /**
   * Sets the value of the helloResponse property.
   *
   * @param value
   *     allowed object is
   *     {@link HelloType }
   *
   */
  public void setHelloResponse(HelloType value) {
    this.helloResponse = value;
  }

  /**
   * Gets the value of the helloRequest property.
   *
   * @return
   *     possible object is
   *     {@link HelloType }
   *
   */
  public HelloType getHelloRequest() {
    return helloRequest;
  }

  /**
   * Sets the value of the helloRequest property.
   *
   * @param value
   *     allowed object is
   *     {@link HelloType }
   *
   */
  public void setHelloRequest(HelloType value) {
    this.helloRequest = value;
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
    // Null stands for unset, so callers see "2.0" until a version is set.
    if (version == null) {
      return "2.0";
    } else {
      return version;
    }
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
    // Passing null makes getVersion report "2.0" again and drops the attribute from marshalled
    // output.
    this.version = value;
  }

  /**
   * Gets the value of the timeStamp property.
   *
   * @return
   *     possible object is
   *     {@link XMLGregorianCalendar }
   *
   */
  public XMLGregorianCalendar getTimeStamp() {
    return timeStamp;
  }

  /**
   * Sets the value of the timeStamp property.
   *
   * @param value
   *     allowed object is
   *     {@link XMLGregorianCalendar }
   *
   */
  public void setTimeStamp(XMLGregorianCalendar value) {
    this.timeStamp = value;
  }

}

/*
 * A JAXB type named response-query that combines four nested child elements (ptt, scale, flags and
 * size) with six text attributes. The empty propOrder puts no constraint on the order of the child
 * elements. With field access, the unannotated object fields map to elements named after the
 * fields. Getters and setters pass values through unchanged, so any field can be null when its
 * element or attribute is missing.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-query", propOrder = {

})
public class ResponseQuery implements Serializable{

	private static final long serialVersionUID = 1L;
	
	// Mapped as the child element ptt. The ResponsePttQuery it holds carries its own box, from and
	// at values, separate from the attributes of the same names on this query.
	protected ResponsePttQuery ptt;
	
	protected ResponseScale scale;
	
	protected ResponseFlags flags;
	
	protected ResponseSize size;
    @XmlAttribute(name = "box")
    protected String box;
    @XmlAttribute(name = "order")
    protected String order;
    @XmlAttribute(name = "at")
    protected String at;
    @XmlAttribute(name = "from")
    protected String from;
    @XmlAttribute(name = "type")
    protected String type;
    // Kept as raw text, unlike the BigInteger weight on the nested scale element, so no number
    // parsing happens for this attribute.
    @XmlAttribute(name = "weight")
    protected String weight;

    public ResponsePttQuery getPtt() {
        return ptt;
    }

    public void setPtt(ResponsePttQuery value) {
        this.ptt = value;
    }

    public ResponseScale getScale() {
        return scale;
    }

    public void setScale(ResponseScale value) {
        this.scale = value;
    }

    public ResponseFlags getFlags() {
        return flags;
    }

    public void setFlags(ResponseFlags value) {
        this.flags = value;
    }

    public ResponseSize getSize() {
        return size;
    }

    public void setSize(ResponseSize value) {
        this.size = value;
    }

    public String getBox() {
        return box;
    }

    public void setBox(String value) {
        this.box = value;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String value) {
        this.order = value;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String value) {
        this.at = value;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String value) {
        this.from = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String value) {
        this.weight = value;
    }

}

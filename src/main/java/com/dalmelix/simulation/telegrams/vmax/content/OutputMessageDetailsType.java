/*
 * Binds the Details element of an output message: an optional Priority, the required
 * OutputDestination, an optional OutputPoint and the required Status taken from
 * OutputMessageStatusEnumeration. Required numbers use primitive long and optional ones use Long,
 * so presence can be told apart only for the optional ones.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputMessageDetailsType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class OutputMessageDetailsType implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "Priority")
    protected PriorityEnumeration priority;
    /**
     * Primitive long defaults to 0 when never set, so 0 cannot be told apart from a missing
     * destination.
     */
    @XmlAttribute(name = "OutputDestination", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long outputDestination;
    /**
     * Null when absent, and JAXB then omits the OutputPoint attribute on output.
     */
    @XmlAttribute(name = "OutputPoint")
    @XmlSchemaType(name = "unsignedInt")
    protected Long outputPoint;
    /**
     * A reference field, so it is null until set even though the attribute is marked required.
     */
    @XmlAttribute(name = "Status", required = true)
    protected OutputMessageStatusEnumeration status;

    public OutputMessageDetailsType() {

    }

    public PriorityEnumeration getPriority() {
        return priority;
    }

    public void setPriority(PriorityEnumeration value) {
        this.priority = value;
    }

    public long getOutputDestination() {
        return outputDestination;
    }

    public void setOutputDestination(long value) {
        this.outputDestination = value;
    }

    public Long getOutputPoint() {
        return outputPoint;
    }

    public void setOutputPoint(Long value) {
        this.outputPoint = value;
    }

    public OutputMessageStatusEnumeration getStatus() {
        return status;
    }

    public void setStatus(OutputMessageStatusEnumeration value) {
        this.status = value;
    }

}

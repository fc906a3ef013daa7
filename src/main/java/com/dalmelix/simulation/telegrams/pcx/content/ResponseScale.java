/*
 * A JAXB type named response-scale that holds one integer attribute, weight, as a BigInteger so no
 * value overflows. A missing attribute leaves weight null, and callers must handle that before
 * using it as a number.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-scale")
public class ResponseScale implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "weight")
	protected BigInteger weight;

    public BigInteger getWeight() {
        return weight;
    }

    public void setWeight(BigInteger value) {
        this.weight = value;
    }

}

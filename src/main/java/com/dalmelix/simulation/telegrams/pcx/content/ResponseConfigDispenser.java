/*
 * Holds the number and error attributes of one dispenser entry in ResponseConfig, both as Strings.
 * Both are declared required, yet nothing in this class checks them, so a setter can store null
 * and a read without schema validation can leave them null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-config-dispenser")
public class ResponseConfigDispenser {

    @XmlAttribute(name = "number", required = true)
    protected String number;

    @XmlAttribute(name = "error", required = true)
    protected String error;


    public String getNumber() {
        return number;
    }


    public void setNumber(String value) {
        this.number = value;
    }

    public String getError() {
        return error;
    }

    public void setError(String value) {
        this.error = value;
    }

}

/*
 * A JAXB type named response-pile that holds two repeated child elements: dispenser-list items as
 * ResponseDispensers and dispenser items as ResponseDispenser. The propOrder writes them in that
 * order. Neither list has a setter, so both are filled through their getters.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-pile", propOrder = {
    "dispenserLists",
    "dispensers"
})
public class ResponsePile implements Serializable{

	 private static final long serialVersionUID = 1L;
    
	    @XmlElement(name = "dispenser-list")
	    protected List<ResponseDispensers> dispenserLists;
	    @XmlElement(name = "dispenser")
	    protected List<ResponseDispenser> dispensers;

	    // Creates the list on the first call, so callers never see null. The returned list is the
	    // field itself, so items added to it are marshalled.
	    public List<ResponseDispensers> getDispenserLists() {
	        if (dispenserLists == null) {
	            dispenserLists = new ArrayList<ResponseDispensers>();
	        }
	        return this.dispenserLists;
	    }

	    // Uses the same lazy creation as getDispenserLists. An empty list marshals no dispenser
	    // elements at all.
	    public List<ResponseDispenser> getDispensers() {
	        if (dispensers == null) {
	            dispensers = new ArrayList<ResponseDispenser>();
	        }
	        return this.dispensers;
	    }

}

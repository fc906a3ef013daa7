package com.obtedor.simulation.entities.steuerexport.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "respHandler")
public class RespHandler {

    /**
     * Mixed list. The runtime class of each entry decides whether it is written as plugin or
     * pluginRef, and the list order is kept in the XML.
     */
    @XmlElements({
            @XmlElement(name = "plugin", type = Plugin.class),
            @XmlElement(name = "pluginRef", type = PluginRef.class)
    })
    protected List<Object> pluginOrPluginRef;

    /**
     * Gets the value of the pluginOrPluginRef property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pluginOrPluginRef property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPluginOrPluginRef().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Plugin }
     * {@link PluginRef }
     *
     *
     */
    public List<Object> getPluginOrPluginRef() {
        // Created on demand. A handler with no entries is still written, as an element with no
        // children.
        if (pluginOrPluginRef == null) {
            pluginOrPluginRef = new ArrayList<>();
        }
        return this.pluginOrPluginRef;
    }

}

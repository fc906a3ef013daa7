package com.obtedor.simulation.entities.steuerexport.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ifCondition")
public class IfCondition {

    /**
     * Has no annotation, but field access still maps it to a child element named plugins.
     */
    protected Plugins plugins;
    @XmlAttribute(name = "names", required = true)
    protected String names;

    /**
     * Both fields start non-null, so a plugins child and a names attribute are written even if
     * neither is ever set.
     */
    public IfCondition() {
        this.plugins = new Plugins();
        this.names = "";
    }

    /**
     * Ruft den Wert der plugins-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Plugins }
     */
    public Plugins getPlugins() {
        return plugins;
    }

    /**
     * Legt den Wert der plugins-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link Plugins }
     */
    public void setPlugins(Plugins value) {
        // Passing null removes the plugins element from the output.
        this.plugins = value;
    }

    /**
     * Ruft den Wert der names-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNames() {
        return names;
    }

    /**
     * Legt den Wert der names-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNames(String value) {
        this.names = value;
    }

}

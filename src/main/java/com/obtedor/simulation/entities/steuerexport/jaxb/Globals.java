/*
 * JAXB binding for the globals element, holding one classpath element and one plugins element;
 * JAXB reads and writes both fields directly through field access.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "globals")
public class Globals {

    @XmlElement(name = "classpath")
    protected Classpath classpaths;

    @XmlElement(name = "plugins")
    protected Plugins plugins;

    /**
     * Takes plugins before classpath, the reverse of the field order.
     */
    public Globals(final Plugins plugins, final Classpath classpath) {
        this.classpaths = classpath;
        this.plugins = plugins;
    }

    public Globals() {
    }
}

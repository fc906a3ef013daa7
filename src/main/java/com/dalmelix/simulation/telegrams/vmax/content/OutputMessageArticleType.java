/*
 * Binds one Article element of an output message: an optional Id attribute and any number of Pack
 * children mapped to OutputMessagePackType. Unlike the input-response article, its Pack element is
 * not marked required here.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputMessageArticleType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "packs"
})
public class OutputMessageArticleType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Pack", namespace = "http://ssi-schaefer.com/rowa-wwks2")
    protected List<OutputMessagePackType> packs;
    @XmlAttribute(name = "Id")
    protected String id;

    public OutputMessageArticleType() {

    }

    // Lazily creates the list so it is never null; packs are added by modifying the returned list.
    public List<OutputMessagePackType> getPacks() {
        if (packs == null) {
            packs = new ArrayList<OutputMessagePackType>();
        }
        return this.packs;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}

package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An input request article has no attributes; its Pack elements are its whole content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputRequestArticleType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "packs"
})
public class InputRequestArticleType implements Serializable {

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "Pack", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
    protected List<InputRequestPackType> packs;

    /**
     * Gets the value of the packs property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the packs property.</p>
     * 
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getPacks().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link InputRequestPackType }
     * </p>
     * 
     * 
     * @return
     *     The value of the packs property.
     */
    public List<InputRequestPackType> getPacks() {
        // The list is created on first access, so callers never see null. An article unmarshalled
        // without packs yields an empty list that can be added to.
        if (packs == null) {
            packs = new ArrayList<InputRequestPackType>();
        }
        return this.packs;
    }

}

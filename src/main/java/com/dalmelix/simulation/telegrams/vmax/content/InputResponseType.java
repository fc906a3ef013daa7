/*
 * Binds the root content of an input response: a list of Article elements, each holding its packs,
 * plus the message Id, Source and Destination and an optional IsNewDelivery flag. Data nests
 * article by article and pack by pack down to each pack's Handling result. Articles are reached
 * only through getArticles, which builds the list lazily.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputResponseType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "articles"
})
public class InputResponseType implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@XmlElement(name = "Article", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
    protected List<InputResponseArticleType> articles;
    @XmlAttribute(name = "Id", required = true)
    protected String id;
    // A primitive long, so an unset Source reads as 0 rather than null and is still written as 0;
    // long also covers unsignedInt values above Integer.MAX_VALUE.
    @XmlAttribute(name = "Source", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long source;
    @XmlAttribute(name = "Destination", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long destination;
    @XmlAttribute(name = "IsNewDelivery")
    protected Boolean isNewDelivery;

    public InputResponseType() {

    }

    // Creates the list on first use so it never returns null; adding to the returned list is the
    // only way to attach articles.
    public List<InputResponseArticleType> getArticles() {
        if (articles == null) {
            articles = new ArrayList<InputResponseArticleType>();
        }
        return this.articles;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public long getSource() {
        return source;
    }

    public void setSource(long value) {
        this.source = value;
    }

    public long getDestination() {
        return destination;
    }

    public void setDestination(long value) {
        this.destination = value;
    }

    // Returns null when IsNewDelivery was absent, so test it with Boolean.TRUE.equals rather than
    // unboxing it.
    public Boolean isIsNewDelivery() {
        return isNewDelivery;
    }

    public void setIsNewDelivery(Boolean value) {
        this.isNewDelivery = value;
    }

}

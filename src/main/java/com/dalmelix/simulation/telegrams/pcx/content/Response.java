/*
 * Root element "response", holding up to ten optional child elements, each in its own field with a
 * plain getter and setter. A child missing from the XML leaves its field null, so a reader can
 * tell which children were present by which fields are non-null. The nested Verifier type carries
 * the verifier child: four further child objects and the box, order and from attributes. With
 * field access, JAXB names each unannotated child after its field.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response", propOrder = {"verifier", "pemat", "lc", "compare", "listenIo", "ptt", "labeling", "query", "bb", "station"})
@XmlRootElement(name = "response")
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    // Each of these fields stays null until it is set or its element appears in the unmarshalled
    // XML, and marshalling leaves null children out.
    protected Verifier verifier;

    protected ResponsePemat pemat;

    protected ResponseLc lc;

    protected ResponseCompare compare;

    // Only this child needs an explicit name, because the XML uses "listen-io" and a Java field
    // name cannot contain the hyphen.
    @XmlElement(name = "listen-io")
    protected ResponseListenIo listenIo;

    protected ResponsePtt ptt;

    protected ResponseLabeling labeling;

    protected ResponseQuery query;

    protected ResponseBb bb;

    protected ResponseStation station;

    public Verifier getVerifier() {

        return verifier;
    }

    public void setVerifier(final Verifier value) {

        this.verifier = value;
    }

    public ResponsePemat getPemat() {

        return pemat;
    }

    public void setPemat(final ResponsePemat value) {

        this.pemat = value;
    }

    public ResponseLc getLc() {

        return lc;
    }

    public void setLc(final ResponseLc value) {

        this.lc = value;
    }

    public ResponseCompare getCompare() {

        return compare;
    }

    public void setCompare(final ResponseCompare value) {

        this.compare = value;
    }

    public ResponseListenIo getListenIo() {

        return listenIo;
    }

    public void setListenIo(final ResponseListenIo value) {

        this.listenIo = value;
    }

    public ResponsePtt getPtt() {

        return ptt;
    }

    public void setPtt(final ResponsePtt value) {

        this.ptt = value;
    }

    public ResponseLabeling getLabeling() {

        return labeling;
    }

    public void setLabeling(final ResponseLabeling value) {

        this.labeling = value;
    }

    public ResponseQuery getQuery() {

        return query;
    }

    public void setQuery(final ResponseQuery value) {

        this.query = value;
    }

    public ResponseBb getBb() {

        return bb;
    }

    public void setBb(final ResponseBb value) {

        this.bb = value;
    }

    public ResponseStation getStation() {

        return this.station;
    }

    public void setStation(final ResponseStation value) {

        this.station = value;
    }

    // The empty type name makes Verifier an anonymous type belonging only to the verifier child.
    // Its children are written in the order lines, products, counts, flags, whatever the order of
    // the accessors below.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"lines", "products", "counts", "flags"})
    public static class Verifier implements Serializable {

        private static final long serialVersionUID = 1L;

        protected ResponseOrderverifierLines lines;

        protected ResponseOrderverifierProducts products;

        protected ResponseOrderverifierCounts counts;

        protected ResponseOrderverifierFlags flags;

        // box, order and from are attributes of the verifier element, whereas the four objects
        // above are its child elements.
        @XmlAttribute(name = "box")
        protected String box;

        @XmlAttribute(name = "order")
        protected String order;

        @XmlAttribute(name = "from")
        protected String from;

        public ResponseOrderverifierLines getLines() {

            return this.lines;
        }

        public void setLines(final ResponseOrderverifierLines value) {

            this.lines = value;
        }

        public ResponseOrderverifierProducts getProducts() {

            return this.products;
        }

        public void setProducts(final ResponseOrderverifierProducts value) {

            this.products = value;
        }

        public ResponseOrderverifierCounts getCounts() {

            return this.counts;
        }

        public void setCounts(final ResponseOrderverifierCounts value) {

            this.counts = value;
        }

        public String getBox() {

            return this.box;
        }

        public void setBox(final String value) {

            this.box = value;
        }

        public String getOrder() {

            return this.order;
        }

        public void setOrder(final String value) {

            this.order = value;
        }

        public String getFrom() {

            return from;
        }

        public void setFrom(final String value) {

            this.from = value;
        }

        public ResponseOrderverifierFlags getFlags() {
            return flags;
        }

        public void setFlags(ResponseOrderverifierFlags flags) {
            this.flags = flags;
        }
    }
}

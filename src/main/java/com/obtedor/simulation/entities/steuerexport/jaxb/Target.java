package com.obtedor.simulation.entities.steuerexport.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The five child objects are written as elements, and the remaining fields as attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "target")
public class Target {

    protected RegHandler regHandler;
    protected RespHandler respHandler;
    protected Statistics statistics;
    protected IfCondition ifCondition;
    protected Announce announce;
    /**
     * Marking an attribute required does not stop a null name or default from being left out when
     * marshalling.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * The field is named _default because default is a Java keyword; the XML attribute is still
     * called default.
     */
    @XmlAttribute(name = "default", required = true)
    protected String _default;
    /**
     * prio is a primitive int, so it is always written, as 0 when never set; unlike the String
     * attributes it cannot be left out.
     */
    @XmlAttribute(name = "prio", required = true)
    protected int prio;
    @XmlAttribute(name = "gewBer")
    protected String gewBer;
    @XmlAttribute(name = "alternReg")
    protected String alternReg;

    /**
     * @return Ruft den Wert der regHandler-Eigenschaft ab.
     */
    public RegHandler getRegHandler() {
        return regHandler;
    }

    /**
     * @param value Legt den Wert der regHandler-Eigenschaft fest.
     */
    public void setRegHandler(RegHandler value) {
        this.regHandler = value;
    }

    /**
     * @return Ruft den Wert der respHandler-Eigenschaft ab.
     */
    public RespHandler getRespHandler() {
        return respHandler;
    }

    /**
     * @param value Legt den Wert der respHandler-Eigenschaft fest.
     */
    public void setRespHandler(RespHandler value) {
        this.respHandler = value;
    }

    /**
     * @return Ruft den Wert der statistics-Eigenschaft ab.
     */
    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * @param value Legt den Wert der statistics-Eigenschaft fest.
     */
    public void setStatistics(Statistics value) {
        this.statistics = value;
    }

    /**
     * @return Ruft den Wert der ifCondition-Eigenschaft ab.
     */
    public IfCondition getIfCondition() {
        return ifCondition;
    }

    /**
     * @param value Legt den Wert der ifCondition-Eigenschaft fest.
     */
    public void setIfCondition(IfCondition value) {
        this.ifCondition = value;
    }

    /**
     * @return Ruft den Wert der announce-Eigenschaft ab.
     */
    public Announce getAnnounce() {
        return announce;
    }

    /**
     * @param value Legt den Wert der announce-Eigenschaft fest.
     */
    public void setAnnounce(Announce value) {
        this.announce = value;
    }

    /**
     * @return Ruft den Wert der name-Eigenschaft ab.
     */
    public String getName() {
        return name;
    }

    /**
     * @param value Legt den Wert der name-Eigenschaft fest.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * @return Ruft den Wert der default-Eigenschaft ab.
     */
    public String getDefault() {
        return _default;
    }

    /**
     * @param value Legt den Wert der default-Eigenschaft fest.
     */
    public void setDefault(String value) {
        this._default = value;
    }

    /**
     * @return Ruft den Wert der prio-Eigenschaft ab.
     */
    public int getPrio() {
        return prio;
    }

    /**
     * @param value Legt den Wert der prio-Eigenschaft fest.
     */
    public void setPrio(int value) {
        this.prio = value;
    }

    /**
     * @return Ruft den Wert der gewBer-Eigenschaft ab.
     */
    public String getGewBer() {
        return gewBer;
    }

    /**
     * @param value Legt den Wert der gewBer-Eigenschaft fest.
     */
    public void setGewBer(String value) {
        this.gewBer = value;
    }

    /**
     * @return Ruft den Wert der alternReg-Eigenschaft ab.
     */
    public String getAlternReg() {
        return alternReg;
    }

    /**
     * @param value Legt den Wert der alternReg-Eigenschaft fest.
     */
    public void setAlternReg(String value) {
        this.alternReg = value;
    }

    /**
     * A second accessor pair for the same field as getDefault and setDefault. Field access maps
     * only the field, so there is no duplicate attribute.
     */
    public String get_default() {
        return _default;
    }

    public void set_default(String _default) {
        this._default = _default;
    }
}

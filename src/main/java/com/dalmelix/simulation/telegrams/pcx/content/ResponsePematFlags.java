package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for response-pemat-flags complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="response-pemat-flags">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{}readerr" minOccurs="0"/>
 *         &lt;element ref="{}unknown" minOccurs="0"/>
 *         &lt;element ref="{}lost" minOccurs="0"/>
 *         &lt;element ref="{}ghost" minOccurs="0"/>
 *         &lt;element ref="{}disperr" minOccurs="0"/>
 *         &lt;element ref="{}loadpos" minOccurs="0"/>
 *         &lt;element ref="{}loadneg" minOccurs="0"/>
 *         &lt;element ref="{}loadempty" minOccurs="0"/>
 *         &lt;element ref="{}loadseq" minOccurs="0"/>
 *         &lt;element ref="{}product" minOccurs="0"/>
 *         &lt;element ref="{}additional" minOccurs="0"/>
 *         &lt;element ref="{}frequency" minOccurs="0"/>
 *         &lt;element ref="{}shutter" minOccurs="0"/>
 *         &lt;element ref="{}stacker" minOccurs="0"/>
 *         &lt;element ref="{}loading" minOccurs="0"/>
 *         &lt;element ref="{}jackpot" minOccurs="0"/>
 *         &lt;element ref="{}height" minOccurs="0"/>
 *         &lt;element ref="{}bad" minOccurs="0"/>
 *         &lt;element ref="{}qty" minOccurs="0"/>
 *         &lt;element ref="{}rfid" minOccurs="0"/>
 *         &lt;element ref="{}rfidmissing" minOccurs="0"/>
 *         &lt;element ref="{}position" minOccurs="0"/>
 *         &lt;element ref="{}error" minOccurs="0"/>
 *         &lt;element ref="{}off" minOccurs="0"/>
 *         &lt;element ref="{}wrong" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-pemat-flags", propOrder = {

})
public class ResponsePematFlags implements Serializable
{

    // The empty propOrder matches the schema's xs:all, so flag elements may come in any order,
    // each at most once. Java serialization also writes every non-null flag, so each such flag's
    // type must be serializable.
    private static final long serialVersionUID = 1L;
    // No field here is annotated, so FIELD access binds each one as an element named after the
    // field. Renaming a field changes the XML element it reads and writes, even though the
    // accessor names stay the same.
    protected ResponsePematReaderr readerr;
    protected ResponsePematUnknown unknown;
    protected ResponsePematLost lost;
    // Every flag is independent: any combination may be present at once, and nothing here checks
    // for combinations that conflict.
    protected ResponsePematGhost ghost;
    protected ResponsePematDisperr disperr;
    protected ResponsePematLoadpos loadpos;
    protected ResponsePematLoadneg loadneg;
    protected ResponsePematLoadempty loadempty;
    protected ResponsePematLoadseq loadseq;
    // This field has type ResponsePematProduct, not the order-verifier product type, although both
    // bind to elements named product. The two are not interchangeable.
    protected ResponsePematProduct product;
    protected ResponsePematAdditional additional;
    protected ResponsePematFrequency frequency;
    protected ResponsePematShutter shutter;
    protected ResponsePematStacker stacker;
    protected ResponsePematLoading loading;
    protected ResponsePematJackpot jackpot;
    protected ResponsePematHeight height;
    protected ResponsePematBad bad;
    protected ResponsePematQty qty;
    protected ResponsePematRfid rfid;
    // rfidmissing is a separate element from rfid, not a variant of it. Both may be present in the
    // same response.
    protected ResponsePematRfidmissing rfidmissing;
    protected ResponsePematPosition position;
    // Here error is an element holding a flag object, whereas the other response classes in this
    // package carry error as a string attribute.
    protected ResponsePematError error;
    protected ResponsePematOff off;
    // wrong also appears in ResponseOrderverifierFlags with its own type ResponseWrong. Values
    // cannot be moved between the two classes without conversion.
    protected ResponsePematWrong wrong;

    /**
     * Gets the value of the readerr property.
     * 
     * possible object is
     * {@link ResponsePematReaderr }
     * 
     */
    public ResponsePematReaderr getReaderr()
    {
        // Every getter in this class returns null when its flag element was absent. Test for null
        // before using the result.
        return readerr;
    }

    /**
     * Sets the value of the readerr property.
     * 
     * allowed object is
     * {@link ResponsePematReaderr }
     * 
     */
    public void setReaderr(ResponsePematReaderr value)
    {
        // Setters store the given instance as is. Passing null is the only way to clear a flag,
        // and marshalling then omits that element.
        this.readerr = value;
    }

    /**
     * Gets the value of the unknown property.
     * 
     * possible object is
     * {@link ResponsePematUnknown }
     * 
     */
    public ResponsePematUnknown getUnknown()
    {
        return unknown;
    }

    /**
     * Sets the value of the unknown property.
     * 
     * allowed object is
     * {@link ResponsePematUnknown }
     * 
     */
    public void setUnknown(ResponsePematUnknown value)
    {
        this.unknown = value;
    }

    /**
     * Gets the value of the lost property.
     * 
     * possible object is
     * {@link ResponsePematLost }
     * 
     */
    public ResponsePematLost getLost()
    {
        return lost;
    }

    /**
     * Sets the value of the lost property.
     * 
     * allowed object is
     * {@link ResponsePematLost }
     * 
     */
    public void setLost(ResponsePematLost value)
    {
        this.lost = value;
    }

    /**
     * Gets the value of the ghost property.
     * 
     * possible object is
     * {@link ResponsePematGhost }
     * 
     */
    public ResponsePematGhost getGhost()
    {
        return ghost;
    }

    /**
     * Sets the value of the ghost property.
     * 
     * allowed object is
     * {@link ResponsePematGhost }
     * 
     */
    public void setGhost(ResponsePematGhost value)
    {
        this.ghost = value;
    }

    /**
     * Gets the value of the disperr property.
     * 
     * possible object is
     * {@link ResponsePematDisperr }
     * 
     */
    public ResponsePematDisperr getDisperr()
    {
        return disperr;
    }

    /**
     * Sets the value of the disperr property.
     * 
     * allowed object is
     * {@link ResponsePematDisperr }
     * 
     */
    public void setDisperr(ResponsePematDisperr value)
    {
        // Since ResponsePematDisperr has no fields, any instance marshals as an empty disperr
        // element. Presence, not content, is what a reader can check.
        this.disperr = value;
    }

    /**
     * Gets the value of the loadpos property.
     * 
     * possible object is
     * {@link ResponsePematLoadpos }
     * 
     */
    public ResponsePematLoadpos getLoadpos()
    {
        return loadpos;
    }

    /**
     * Sets the value of the loadpos property.
     * 
     * allowed object is
     * {@link ResponsePematLoadpos }
     * 
     */
    public void setLoadpos(ResponsePematLoadpos value)
    {
        this.loadpos = value;
    }

    /**
     * Gets the value of the loadneg property.
     * 
     * possible object is
     * {@link ResponsePematLoadneg }
     * 
     */
    public ResponsePematLoadneg getLoadneg()
    {
        return loadneg;
    }

    /**
     * Sets the value of the loadneg property.
     * 
     * allowed object is
     * {@link ResponsePematLoadneg }
     * 
     */
    public void setLoadneg(ResponsePematLoadneg value)
    {
        this.loadneg = value;
    }

    /**
     * Gets the value of the loadempty property.
     * 
     * possible object is
     * {@link ResponsePematLoadempty }
     * 
     */
    public ResponsePematLoadempty getLoadempty()
    {
        return loadempty;
    }

    /**
     * Sets the value of the loadempty property.
     * 
     * allowed object is
     * {@link ResponsePematLoadempty }
     * 
     */
    public void setLoadempty(ResponsePematLoadempty value)
    {
        this.loadempty = value;
    }

    /**
     * Gets the value of the loadseq property.
     * 
     * possible object is
     * {@link ResponsePematLoadseq }
     * 
     */
    public ResponsePematLoadseq getLoadseq()
    {
        return loadseq;
    }

    /**
     * Sets the value of the loadseq property.
     * 
     * allowed object is
     * {@link ResponsePematLoadseq }
     * 
     */
    public void setLoadseq(ResponsePematLoadseq value)
    {
        this.loadseq = value;
    }

    /**
     * Gets the value of the product property.
     * 
     * possible object is
     * {@link ResponsePematProduct }
     * 
     */
    public ResponsePematProduct getProduct()
    {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * allowed object is
     * {@link ResponsePematProduct }
     * 
     */
    public void setProduct(ResponsePematProduct value)
    {
        this.product = value;
    }

    /**
     * Gets the value of the additional property.
     * 
     * possible object is
     * {@link ResponsePematAdditional }
     * 
     */
    public ResponsePematAdditional getAdditional()
    {
        // ResponsePematAdditional holds no data, so a non-null result tells only that the
        // additional element was present.
        return additional;
    }

    /**
     * Sets the value of the additional property.
     * 
     * allowed object is
     * {@link ResponsePematAdditional }
     * 
     */
    public void setAdditional(ResponsePematAdditional value)
    {
        this.additional = value;
    }

    /**
     * Gets the value of the frequency property.
     * 
     * possible object is
     * {@link ResponsePematFrequency }
     * 
     */
    public ResponsePematFrequency getFrequency()
    {
        return frequency;
    }

    /**
     * Sets the value of the frequency property.
     * 
     * allowed object is
     * {@link ResponsePematFrequency }
     * 
     */
    public void setFrequency(ResponsePematFrequency value)
    {
        this.frequency = value;
    }

    /**
     * Gets the value of the shutter property.
     * 
     * possible object is
     * {@link ResponsePematShutter }
     * 
     */
    public ResponsePematShutter getShutter()
    {
        return shutter;
    }

    /**
     * Sets the value of the shutter property.
     * 
     * allowed object is
     * {@link ResponsePematShutter }
     * 
     */
    public void setShutter(ResponsePematShutter value)
    {
        this.shutter = value;
    }

    /**
     * Gets the value of the stacker property.
     * 
     * possible object is
     * {@link ResponsePematStacker }
     * 
     */
    public ResponsePematStacker getStacker()
    {
        return stacker;
    }

    /**
     * Sets the value of the stacker property.
     * 
     * allowed object is
     * {@link ResponsePematStacker }
     * 
     */
    public void setStacker(ResponsePematStacker value)
    {
        this.stacker = value;
    }

    /**
     * Gets the value of the loading property.
     * 
     * possible object is
     * {@link ResponsePematLoading }
     * 
     */
    public ResponsePematLoading getLoading()
    {
        return loading;
    }

    /**
     * Sets the value of the loading property.
     * 
     * allowed object is
     * {@link ResponsePematLoading }
     * 
     */
    public void setLoading(ResponsePematLoading value)
    {
        this.loading = value;
    }

    /**
     * Gets the value of the jackpot property.
     * 
     * possible object is
     * {@link ResponsePematJackpot }
     * 
     */
    public ResponsePematJackpot getJackpot()
    {
        return jackpot;
    }

    /**
     * Sets the value of the jackpot property.
     * 
     * allowed object is
     * {@link ResponsePematJackpot }
     * 
     */
    public void setJackpot(ResponsePematJackpot value)
    {
        this.jackpot = value;
    }

    /**
     * Gets the value of the height property.
     * 
     * possible object is
     * {@link ResponsePematHeight }
     * 
     */
    public ResponsePematHeight getHeight()
    {
        return height;
    }

    /**
     * Sets the value of the height property.
     * 
     * allowed object is
     * {@link ResponsePematHeight }
     * 
     */
    public void setHeight(ResponsePematHeight value)
    {
        this.height = value;
    }

    /**
     * Gets the value of the bad property.
     * 
     * possible object is
     * {@link ResponsePematBad }
     * 
     */
    public ResponsePematBad getBad()
    {
        // ResponsePematBad carries no fields, so callers only need to compare the result against
        // null.
        return bad;
    }

    /**
     * Sets the value of the bad property.
     * 
     * allowed object is
     * {@link ResponsePematBad }
     * 
     */
    public void setBad(ResponsePematBad value)
    {
        this.bad = value;
    }

    /**
     * Gets the value of the qty property.
     * 
     * possible object is
     * {@link ResponsePematQty }
     * 
     */
    public ResponsePematQty getQty()
    {
        return qty;
    }

    /**
     * Sets the value of the qty property.
     * 
     * allowed object is
     * {@link ResponsePematQty }
     * 
     */
    public void setQty(ResponsePematQty value)
    {
        this.qty = value;
    }

    /**
     * Gets the value of the rfid property.
     * 
     * possible object is
     * {@link ResponsePematRfid }
     * 
     */
    public ResponsePematRfid getRfid()
    {
        return rfid;
    }

    /**
     * Sets the value of the rfid property.
     * 
     * allowed object is
     * {@link ResponsePematRfid }
     * 
     */
    public void setRfid(ResponsePematRfid value)
    {
        this.rfid = value;
    }

    /**
     * Gets the value of the rfidmissing property.
     * 
     * possible object is
     * {@link ResponsePematRfidmissing }
     * 
     */
    public ResponsePematRfidmissing getRfidmissing()
    {
        return rfidmissing;
    }

    /**
     * Sets the value of the rfidmissing property.
     * 
     * allowed object is
     * {@link ResponsePematRfidmissing }
     * 
     */
    public void setRfidmissing(ResponsePematRfidmissing value)
    {
        this.rfidmissing = value;
    }

    /**
     * Gets the value of the position property.
     * 
     * possible object is
     * {@link ResponsePematPosition }
     * 
     */
    public ResponsePematPosition getPosition()
    {
        return position;
    }

    /**
     * Sets the value of the position property.
     * 
     * allowed object is
     * {@link ResponsePematPosition }
     * 
     */
    public void setPosition(ResponsePematPosition value)
    {
        this.position = value;
    }

    /**
     * Gets the value of the error property.
     * 
     * possible object is
     * {@link ResponsePematError }
     * 
     */
    public ResponsePematError getError()
    {
        // The result is a ResponsePematError flag object, not a message string; that type has no
        // fields, so only null versus non-null matters.
        return error;
    }

    /**
     * Sets the value of the error property.
     * 
     * allowed object is
     * {@link ResponsePematError }
     * 
     */
    public void setError(ResponsePematError value)
    {
        this.error = value;
    }

    /**
     * Gets the value of the off property.
     * 
     * possible object is
     * {@link ResponsePematOff }
     * 
     */
    public ResponsePematOff getOff()
    {
        return off;
    }

    /**
     * Sets the value of the off property.
     * 
     * allowed object is
     * {@link ResponsePematOff }
     * 
     */
    public void setOff(ResponsePematOff value)
    {
        this.off = value;
    }

    /**
     * Gets the value of the wrong property.
     * 
     * possible object is
     * {@link ResponsePematWrong }
     * 
     */
    public ResponsePematWrong getWrong()
    {
        return wrong;
    }

    /**
     * Sets the value of the wrong property.
     * 
     * allowed object is
     * {@link ResponsePematWrong }
     * 
     */
    public void setWrong(ResponsePematWrong value)
    {
        this.wrong = value;
    }

}

/*
 * Produces new Bin items and supplies the id pattern and physical defaults they carry.
 * createNewItemWithId makes a Bin whose id comes from binId and a drawn number, and
 * decorateNewItem copies the configured sizes, type, dimensions, weight and rotation onto a bin.
 * setBatch hands the same decorator to batches built from given ids. The bin attributes are
 * written to the Defaults property group by onAttributesChanged and read back by
 * onPropertiesChanged, and onLoad restores defaults for missing id and size values.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinCreatorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.items.Bin;

import java.util.Collection;

import javax.swing.JFrame;

public class BinCreator extends AbstractCreator
{

    // constants
    private static final long serialVersionUID = 1L;

    // attributes
    protected String binId;
    protected int binType;
    /**
     * Bin extents copied onto each bin; the constructor sets 0.6 by 0.4 by 0.2, and onLoad
     * restores these when a loaded value is 0.
     */
    protected double binSizex;
    protected double binSizey;
    protected double binSizez;
    /**
     * Further bin dimensions and weight copied onto each bin; they default to 0, and onLoad does
     * not replace them.
     */
    protected int binWidth;
    protected int binLength;
    protected int binHeight;
    protected int binWeight;
    protected double binRotation;

    public BinCreator()
    {
        // The creator's own size and transfer settings; transfer delays start at zero and
        // transfers run one at a time.
        this.sizex = 0.8;
        this.sizey = 0.8;
        this.sizez = 1.0;
        this.transferSpeed = 0.6;
        this.transferDelay0 = 0;
        this.transferDelay1 = 0;
        this.transferDelay2 = 0;
        this.parallelTransfer = false;
        // Id pattern passed, together with a drawn number, to Item.formatId when a bin is created.
        this.binId = "Bin%d";
        this.binType = 1001;
        this.binSizex = 0.6;
        this.binSizey = 0.4;
        this.binSizez = 0.2;
        this.binWidth = 0;
        this.binLength = 0;
        this.binHeight = 0;
        this.binWeight = 0;
        this.binRotation = 0.0;
    }

    @Override
    public void onLoad()
    {
        // After loading, a null id pattern or zero size is replaced with the constructor default,
        // so a loaded creator does not hand out bins with a null pattern or a zero extent.
        super.onLoad();
        if (this.binId == null)
            this.binId = "Bin%d";
        if (this.binSizex == 0)
            this.binSizex = 0.6;
        if (this.binSizey == 0)
            this.binSizey = 0.4;
        if (this.binSizez == 0)
            this.binSizez = 0.2;
    }

    @Override
    public String getCategory()
    {
        return "Bin";
    }

    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();
        // Each bin attribute is published under the Defaults group; the names used here are the
        // ones onPropertiesChanged reads back.
        setStringProperty("binId", this.binId, "Defaults");
        setIntegerProperty("binType", this.binType, "Defaults");
        setDoubleProperty("binSizex", this.binSizex, 0.1, "Defaults");
        setDoubleProperty("binSizey", this.binSizey, 0.1, "Defaults");
        setDoubleProperty("binSizez", this.binSizez, 0.1, "Defaults");
        setIntegerProperty("binWidth", this.binWidth, "Defaults");
        setIntegerProperty("binLength", this.binLength, "Defaults");
        setIntegerProperty("binHeight", this.binHeight, "Defaults");
        setIntegerProperty("binWeight", this.binWeight, "Defaults");
        setDoubleProperty("binRotation", this.binRotation, "Defaults");
    }

    @Override
    public void onPropertiesChanged()
    {
        // Fields are updated before the superclass handles the change.
        this.binId = getStringProperty("binId");
        this.binType = getIntegerProperty("binType");
        this.binSizex = getDoubleProperty("binSizex");
        this.binSizey = getDoubleProperty("binSizey");
        this.binSizez = getDoubleProperty("binSizez");
        this.binWidth = getIntegerProperty("binWidth");
        this.binLength = getIntegerProperty("binLength");
        this.binHeight = getIntegerProperty("binHeight");
        this.binWeight = getIntegerProperty("binWeight");
        this.binRotation = getDoubleProperty("binRotation");
        super.onPropertiesChanged();
    }

    @Override
    protected Item createNewItemWithId()
    {
        // Only the id is set here; the remaining attributes are applied separately in
        // decorateNewItem.
        Bin bin = new Bin(this.core);
        bin.setId(Item.formatId(this.binId, drawNumber(), this));
        return bin;
    }

    @Override
    public void decorateNewItem(Item item)
    {
        // An item that is not a Bin is logged and left unchanged instead of failing on the cast.
        if ((item instanceof Bin) == false)
        {
            this.core.logError(this, "item for decoration was not of Bin class " + item);
            return;
        }
        Bin bin = (Bin) item;
        bin.setSizex(this.binSizex);
        bin.setSizey(this.binSizey);
        bin.setSizez(this.binSizez);
        bin.setType(this.binType);
        bin.setWidth(this.binWidth);
        bin.setLength(this.binLength);
        bin.setHeight(this.binHeight);
        bin.setWeight(this.binWeight);
        bin.setRotation(this.binRotation);
    }

    @Override
    public boolean readyForExternalInput(Item item)
    {
        // Items from outside are accepted only if the superclass agrees and they are Bins.
        return super.readyForExternalInput(item) && (item instanceof Bin);
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame frame)
    {
        // Returns a new runtime dialog bound to the given frame on each call.
        return new BinCreatorRuntimeDialog(frame);
    }

    /**
     * @return the binId
     */
    public String getBinId()
    {
        return this.binId;
    }

    /**
     * @param binId the binId to set
     */
    public void setBinId(String binId)
    {
        this.binId = binId;
    }

    /**
     * @return the binType
     */
    public int getBinType()
    {
        return this.binType;
    }

    /**
     * @param binType the binType to set
     */
    public void setBinType(int binType)
    {
        this.binType = binType;
    }

    /**
     * @return the binSizex
     */
    public double getBinSizex()
    {
        return this.binSizex;
    }

    /**
     * @param binSizex the binSizex to set
     */
    public void setBinSizex(double binSizex)
    {
        this.binSizex = binSizex;
    }

    /**
     * @return the binSizey
     */
    public double getBinSizey()
    {
        return this.binSizey;
    }

    /**
     * @param binSizey the binSizey to set
     */
    public void setBinSizey(double binSizey)
    {
        this.binSizey = binSizey;
    }

    /**
     * @return the binSizez
     */
    public double getBinSizez()
    {
        return this.binSizez;
    }

    /**
     * @param binSizez the binSizez to set
     */
    public void setBinSizez(double binSizez)
    {
        this.binSizez = binSizez;
    }

    /**
     * @return the binWidth
     */
    public int getBinWidth()
    {
        return this.binWidth;
    }

    /**
     * @param binWidth the binWidth to set
     */
    public void setBinWidth(int binWidth)
    {
        this.binWidth = binWidth;
    }

    /**
     * @return the binLength
     */
    public int getBinLength()
    {
        return this.binLength;
    }

    /**
     * @param binLength the binLength to set
     */
    public void setBinLength(int binLength)
    {
        this.binLength = binLength;
    }

    /**
     * @return the binHeight
     */
    public int getBinHeight()
    {
        return this.binHeight;
    }

    /**
     * @param binHeight the binHeight to set
     */
    public void setBinHeight(int binHeight)
    {
        this.binHeight = binHeight;
    }

    /**
     * @return the binWeight
     */
    public int getBinWeight()
    {
        return this.binWeight;
    }

    /**
     * @param binWeight the binWeight to set
     */
    public void setBinWeight(int binWeight)
    {
        this.binWeight = binWeight;
    }

    /**
     * @return the binRotation
     */
    public double getBinRotation()
    {
        return this.binRotation;
    }

    /**
     * @param binRotation the binRotation to set
     */
    public void setBinRotation(double binRotation)
    {
        this.binRotation = binRotation;
    }

    @Override
    public void setBatch(Collection<String> ids)
    {
        // Builds the batch with decorateNewItem as its decorator and Bin.class as the item type,
        // so batch bins receive the same configured attributes.
        setBatch(new ItemCreatorBatch<Item>(this, ids, this::decorateNewItem, Bin.class));
    }
}

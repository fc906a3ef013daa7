package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PalletCreatorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.items.Pallet;

import java.util.Collection;

import javax.swing.JFrame;

/**
 * Creator whose new items are Pallets, decorated with the configured defaults.
 */
public class PalletCreator extends AbstractCreator
{
	private static final long serialVersionUID = 1L;

	protected String palletId;
	protected int palletType;
	protected double palletSizex;
	protected double palletSizey;
	protected double palletSizez;
	protected boolean palletEmpty;
	protected boolean palletStack;
	protected boolean palletCage;
	protected boolean palletOneway;
	protected boolean palletUnderlayed;
	protected int palletWidth;
	protected int palletLength;
	protected int palletHeight;
	protected int palletWeight;
	protected double palletRotation;

	public PalletCreator()
	{
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		transferSpeed = 0.3;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		parallelTransfer = false;
		defaultOutputPort = 0;
		// This pattern is passed to Item.formatId together with drawNumber() for every new pallet.
		palletId = "Pallet%d";
		palletType = 101;
		palletSizex = 1.2;
		palletSizey = 0.8;
		palletSizez = 1.0;
		palletEmpty = false;
		palletStack = false;
		palletCage = false;
		palletOneway = false;
		palletUnderlayed = false;
		palletWidth = 0;
		palletLength = 0;
		palletHeight = 0;
		palletWeight = 0;
		palletRotation = 0;
	}

	@Override
	public void onLoad()
	{
		super.onLoad();
		// A loaded model with a null id falls back to the plain "Pallet" pattern.
		if (palletId == null)
		{
			palletId = "Pallet";
		}
		// Only an exact zero size is replaced by the constructor default; any other value is kept
		// as loaded.
		if (palletSizex == 0)
		{
			palletSizex = 1.2;
		}
		if (palletSizey == 0)
		{
			palletSizey = 0.8;
		}
		if (palletSizez == 0)
		{
			palletSizez = 1.0;
		}
	}

	@Override
	public String getCategory()
	{
		return "Pallet";
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setStringProperty("palletId", palletId, "Defaults");
		setIntegerProperty("palletType", palletType, "Defaults");
		// Sizes have a minimum of 0.1 in the editor, so they cannot be set to zero there.
		setDoubleProperty("palletSizex", palletSizex, 0.1, "Defaults");
		setDoubleProperty("palletSizey", palletSizey, 0.1, "Defaults");
		setDoubleProperty("palletSizez", palletSizez, 0.1, "Defaults");
		setBooleanProperty("palletEmpty", palletEmpty, "Defaults");
		setBooleanProperty("palletStack", palletStack, "Defaults");
		setBooleanProperty("palletCage", palletCage, "Defaults");
		setBooleanProperty("palletOneway", palletOneway, "Defaults");
		setBooleanProperty("palletUnderlayed", palletUnderlayed, "Defaults");
		setIntegerProperty("palletLength", palletLength, "Defaults");
		setIntegerProperty("palletWidth", palletWidth, "Defaults");
		setIntegerProperty("palletHeight", palletHeight, "Defaults");
		setIntegerProperty("palletWeight", palletWeight, "Defaults");
		setDoubleProperty("palletRotation", palletRotation, "Defaults");
	}

	@Override
	public void onPropertiesChanged()
	{
		// Fields are read before super.onPropertiesChanged, so the base class already sees the new
		// values.
		palletId = getStringProperty("palletId");
		palletType = getIntegerProperty("palletType");
		palletSizex = getDoubleProperty("palletSizex");
		palletSizey = getDoubleProperty("palletSizey");
		palletSizez = getDoubleProperty("palletSizez");
		palletEmpty = getBooleanProperty("palletEmpty");
		palletStack = getBooleanProperty("palletStack");
		palletCage = getBooleanProperty("palletCage");
		palletOneway = getBooleanProperty("palletOneway");
		palletUnderlayed = getBooleanProperty("palletUnderlayed");
		palletWidth = getIntegerProperty("palletWidth");
		palletLength = getIntegerProperty("palletLength");
		palletHeight = getIntegerProperty("palletHeight");
		palletWeight = getIntegerProperty("palletWeight");
		palletRotation = getDoubleProperty("palletRotation");
		super.onPropertiesChanged();
	}

	@Override
	protected Item createNewItemWithId()
	{
		Pallet pallet = new Pallet(core);
		// The id comes from palletId and this creator's drawNumber(); decorateNewItem sets the
		// remaining attributes.
		pallet.setId(Item.formatId(palletId, drawNumber(), this));
		return pallet;
	}

	@Override
	public void decorateNewItem(Item item)
	{
		// A non-Pallet item is only logged and is returned undecorated.
		if (!(item instanceof Pallet))
		{
			core.logError(this, "item for decoration was not of Pallet class " + item);
			return;
		}
		Pallet pallet = (Pallet) item;
		pallet.setSizex(palletSizex);
		pallet.setSizey(palletSizey);
		pallet.setSizez(palletSizez);
		pallet.setType(palletType);
		pallet.setType(palletType);
		pallet.setSizex(palletSizex);
		pallet.setSizey(palletSizey);
		pallet.setSizez(palletSizez);
		pallet.setEmpty(palletEmpty);
		pallet.setStack(palletStack);
		pallet.setCage(palletCage);
		pallet.setOneway(palletOneway);
		pallet.setUnderlayed(palletUnderlayed);
		pallet.setWidth(palletWidth);
		pallet.setLength(palletLength);
		pallet.setHeight(palletHeight);
		pallet.setWeight(palletWeight);
		pallet.setRotation(palletRotation);
	}

	@Override
	public boolean readyForExternalInput(Item item)
	{
		// Only Pallet items are accepted from outside, in addition to the base class checks.
		return super.readyForExternalInput(item) && (item instanceof Pallet);
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame)
	{
		return new PalletCreatorRuntimeDialog(frame);
	}

	/**
	 * Return identifier of pallets created by this entity
	 * 
	 * @return Identifier of pallets created by this entity
	 */
	public String getPalletId()
	{
		return palletId;
	}

	/**
	 * Set identifier of pallets created by this entity
	 * 
	 * @param palletId Identifier of pallets created by this entity
	 */
	public void setPalletId(String palletId)
	{
		this.palletId = palletId;
	}

	/**
	 * Return type of pallets created by this entity
	 * 
	 * @return Type of pallets created by this entity
	 */
	public int getPalletType()
	{
		return palletType;
	}

	/**
	 * Set type of pallets created by this entity
	 * 
	 * @param palletType Type of pallets created by this entity
	 */
	public void setPalletType(int palletType)
	{
		this.palletType = palletType;
	}

	/**
	 * Return size of pallets created by this entity in x dimension
	 * 
	 * @return Size of pallets created by this entity in x dimension
	 */
	public double getPalletSizex()
	{
		return palletSizex;
	}

	/**
	 * Set size of pallets created by this entity in x dimension
	 * 
	 * @param palletSizex Size of pallets created by this entity in x dimension
	 */
	public void setPalletSizex(double palletSizex)
	{
		this.palletSizex = palletSizex;
	}

	/**
	 * Return size of pallets created by this entity in y dimension
	 * 
	 * @return Size of pallets created by this entity in y dimension
	 */
	public double getPalletSizey()
	{
		return palletSizey;
	}

	/**
	 * Set size of pallets created by this entity in y dimension
	 * 
	 * @param palletSizey Size of pallets created by this entity in y dimension
	 */
	public void setPalletSizey(double palletSizey)
	{
		this.palletSizey = palletSizey;
	}

	/**
	 * Return size of pallets created by this entity in z dimension
	 * 
	 * @return Size of pallets created by this entity in z dimension
	 */
	public double getPalletSizez()
	{
		return palletSizez;
	}

	/**
	 * Set size of pallets created by this entity in z dimension
	 * 
	 * @param palletSizez Size of pallets created by this entity in z dimension
	 */
	public void setPalletSizez(double palletSizez)
	{
		this.palletSizez = palletSizez;
	}

	/**
	 * Return whether pallets created by this entity are empty
	 * 
	 * @return Whether pallets created by this entity are empty
	 */
	public boolean isPalletEmpty()
	{
		return palletEmpty;
	}

	/**
	 * Set whether pallets created by this entity are empty
	 * 
	 * @param palletEmpty Whether pallets created by this entity are empty
	 */
	public void setPalletEmpty(boolean palletEmpty)
	{
		this.palletEmpty = palletEmpty;
	}

	/**
	 * Return whether pallets created by this entity are stacks
	 * 
	 * @return Whether pallets created by this entity are stacks
	 */
	public boolean isPalletStack()
	{
		return palletStack;
	}

	/**
	 * Set whether pallets created by this entity are stacks
	 * 
	 * @param palletStack Whether pallets created by this entity are stacks
	 */
	public void setPalletStack(boolean palletStack)
	{
		this.palletStack = palletStack;
	}

	/**
	 * Return whether pallets created by this entity are caged
	 * 
	 * @return Whether pallets created by this entity  are caged
	 */
	public boolean isPalletCage()
	{
		return palletCage;
	}

	/**
	 * Set whether pallets created by this entity are caged
	 * 
	 * @param palletCage Whether pallets created by this entity  are caged
	 */
	public void setPalletCage(boolean palletCage)
	{
		this.palletCage = palletCage;
	}

	/**
	 * Return whether pallets created by this entity are oneway pallets
	 * 
	 * @return Whether pallets created by this entity are oneway pallets
	 */
	public boolean isPalletOneway()
	{
		return palletOneway;
	}

	/**
	 * Set whether pallets created by this entity are oneway pallets
	 * 
	 * @param palletOneway Whether pallets created by this entity are oneway pallets
	 */
	public void setPalletOneway(boolean palletOneway)
	{
		this.palletOneway = palletOneway;
	}

	/**
	 * Return whether pallets created by this entity are underlayed
	 * 
	 * @return Whether pallets created by this entity are underlayed
	 */
	public boolean isPalletUnderlayed()
	{
		return palletUnderlayed;
	}

	/**
	 * Set whether pallets created by this entity are underlayed
	 * 
	 * @param palletUnderlayed Whether pallets created by this entity are underlayed
	 */
	public void setPalletUnderlayed(boolean palletUnderlayed)
	{
		this.palletUnderlayed = palletUnderlayed;
	}

	/**
	 * Return width of pallets created by this entity
	 * 
	 * @return Width of pallets created by this entity
	 */
	public int getPalletWidth()
	{
		return palletWidth;
	}

	/**
	 * Set width of pallets created by this entity
	 * 
	 * @param palletWidth Width of pallets created by this entity
	 */
	public void setPalletWidth(int palletWidth)
	{
		this.palletWidth = palletWidth;
	}

	/**
	 * Return length of pallets created by this entity
	 * 
	 * @return Length of pallets created by this entity
	 */
	public int getPalletLength()
	{
		return palletLength;
	}

	/**
	 * Set length of pallets created by this entity
	 * 
	 * @param palletLength Length of pallets created by this entity
	 */
	public void setPalletLength(int palletLength)
	{
		this.palletLength = palletLength;
	}

	/**
	 * Return height of pallets created by this entity
	 * 
	 * @return Height of pallets created by this entity
	 */
	public int getPalletHeight()
	{
		return palletHeight;
	}

	/**
	 * Set height of pallets created by this entity
	 * 
	 * @param palletHeight Height of pallets created by this entity
	 */
	public void setPalletHeight(int palletHeight)
	{
		this.palletHeight = palletHeight;
	}

	/**
	 * Return weight of pallets created by this entity
	 * 
	 * @return Weight of pallets created by this entity
	 */
	public int getPalletWeight()
	{
		return palletWeight;
	}

	/**
	 * Set weight of pallets created by this entity
	 * 
	 * @param palletWeight Weight of pallets created by this entity
	 */
	public void setPalletWeight(int palletWeight)
	{
		this.palletWeight = palletWeight;
	}

	/**
	 * Return rotation of pallets created by this entity
	 * 
	 * @return Rotation of pallets created by this entity
	 */
	public double getPalletRotation()
	{
		return palletRotation;
	}

	/**
	 * Set rotation of pallets created by this entity
	 * 
	 * @param palletRotation Rotation of pallets created by this entity
	 */
	public void setPalletRotation(double palletRotation)
	{
		this.palletRotation = palletRotation;
	}
	
	@Override
	public void setBatch(Collection<String> ids)
	{
		// Batch items are decorated like single ones and restricted to the Pallet class.
		setBatch(new ItemCreatorBatch<Item>(this, ids, this::decorateNewItem, Pallet.class));
	}
}

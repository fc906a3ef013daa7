/*
 * Creates items one at a time on a timer and feeds each into itself, so the conveyor base can pass
 * it on to the next entity. onStarted schedules the first VirtualCreateEvent at core.now() +
 * creationIntervall, and onOutput schedules the next one each time an item leaves. onCreateItem
 * builds the item from the item* fields and hands it to onInput, but only while the creator is
 * empty. onAttributesChanged copies every field into a named editor property, and
 * onPropertiesChanged reads the same names back before calling super. No upstream entity can
 * deliver here: readyForInput always refuses.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.events.VirtualCreateEvent;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.util.List;

public class VirtualCreator extends AbstractConveyor implements IVirtualLocation {

	private static final long serialVersionUID = 1L;

	/**
	 * Added to core.now() for each create event. A value of zero or less makes
	 * startCreateItemTimeout schedule nothing, so no items are ever created.
	 */
	protected int creationIntervall;

	/**
	 * Fully qualified name of an Item subclass, built by reflection through its no-argument
	 * constructor. An empty string means a plain Item.
	 */
	protected String itemClass;

	/**
	 * Pattern passed to Item.formatId together with a number from Item.drawNumber() and this
	 * creator, producing a new id for each created item.
	 */
	protected String itemId;
	protected double itemSizex;
	protected double itemSizey;
	protected double itemSizez;
	protected double itemRotation;

	/**
	 * Source name and coordinates copied onto each item through VirtualUtils.setSource; the
	 * destination fields below are handled the same way by setDestination.
	 */
	protected String itemSource;
	protected int itemSourcex;
	protected int itemSourcey;
	protected int itemSourcez;

	protected String itemDestination;
	protected int itemDestinationx;
	protected int itemDestinationy;
	protected int itemDestinationz;

	protected int itemSequence;

	/**
	 * Only when this is true are the three components turned into a java.awt.Color. That
	 * constructor throws IllegalArgumentException for any component outside 0 to 255, and
	 * onCreateItem catches and logs it.
	 */
	protected boolean itemColoring;
	protected int itemColorr;
	protected int itemColorg;
	protected int itemColorb;

	public VirtualCreator() {

		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;

		transferSpeed = 0.5;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;

		parallelTransfer = false;

		defaultOutputPort = 0;

		creationIntervall = 5000;

		itemClass = "";

		itemId = "Item%d";
		itemSizex = 0.5;
		itemSizey = 0.5;
		itemSizez = 0.5;
		itemRotation = 0.0;

		itemSource = "";
		itemSourcex = 0;
		itemSourcey = 0;
		itemSourcez = 0;

		itemDestination = "";
		itemDestinationx = 0;
		itemDestinationy = 0;
		itemDestinationz = 0;

		itemSequence = 0;

		itemColoring = false;
		itemColorr = 192;
		itemColorg = 192;
		itemColorb = 192;
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("creationIntervall", creationIntervall, 0, "Creator");
		setStringProperty("itemClass", itemClass, "Creator");
		setStringProperty("itemId", itemId, "Creator");
		setDoubleProperty("itemSizex", itemSizex, 0.01, "Creator");
		setDoubleProperty("itemSizey", itemSizey, 0.01, "Creator");
		setDoubleProperty("itemSizez", itemSizez, 0.01, "Creator");
		setDoubleProperty("itemRotation", itemRotation, "Creator");
		setStringProperty("itemSource", itemSource, "Creator");
		setIntegerProperty("itemSourcex", itemSourcex, "Creator");
		setIntegerProperty("itemSourcey", itemSourcey, "Creator");
		setIntegerProperty("itemSourcez", itemSourcez, "Creator");
		setStringProperty("itemDestination", itemDestination, "Creator");
		setIntegerProperty("itemDestinationx", itemDestinationx, "Creator");
		setIntegerProperty("itemDestinationy", itemDestinationy, "Creator");
		setIntegerProperty("itemDestinationz", itemDestinationz, "Creator");
		setIntegerProperty("itemSequence", itemSequence, "Creator");
		setBooleanProperty("itemColoring", itemColoring, "Creator");
		setIntegerProperty("itemColorr", itemColorr, "Creator");
		setIntegerProperty("itemColorg", itemColorg, "Creator");
		setIntegerProperty("itemColorb", itemColorb, "Creator");
	}

	@Override
	public void onPropertiesChanged() {
		creationIntervall = getIntegerProperty("creationIntervall");
		itemClass = getStringProperty("itemClass");
		itemId = getStringProperty("itemId");
		itemSizex = getDoubleProperty("itemSizex");
		itemSizey = getDoubleProperty("itemSizey");
		itemSizez = getDoubleProperty("itemSizez");
		itemRotation = getDoubleProperty("itemRotation");
		itemSource = getStringProperty("itemSource");
		itemSourcex = getIntegerProperty("itemSourcex");
		itemSourcey = getIntegerProperty("itemSourcey");
		itemSourcez = getIntegerProperty("itemSourcez");
		itemDestination = getStringProperty("itemDestination");
		itemDestinationx = getIntegerProperty("itemDestinationx");
		itemDestinationy = getIntegerProperty("itemDestinationy");
		itemDestinationz = getIntegerProperty("itemDestinationz");
		itemSequence = getIntegerProperty("itemSequence");
		itemColoring = getBooleanProperty("itemColoring");
		itemColorr = getIntegerProperty("itemColorr");
		itemColorg = getIntegerProperty("itemColorg");
		itemColorb = getIntegerProperty("itemColorb");

		// The fields are read from the same property names written in onAttributesChanged, so a
		// name changed in one method must be changed in the other.
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			// super.clone gives a field-by-field copy. On failure the error is logged and the
			// caller receives null.
			return (VirtualCreator) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// A loaded model may hold null in these strings. itemClass must not stay null because
		// onCreateItem calls isEmpty on it, and the other two reach VirtualUtils with the same
		// empty default.
		if (itemClass == null) itemClass = "";
		if (itemSource == null) itemSource = "";
		if (itemDestination == null) itemDestination = "";
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		// Starts the creation chain; without this first event no item would ever appear.
		startCreateItemTimeout();
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		// Each departure schedules the next creation. For example, with creationIntervall 5000 and
		// an item leaving at time 12000, the next create event is set for 17000.
		startCreateItemTimeout();
	}

	public void startCreateItemTimeout() {
		if (creationIntervall > 0) {
			VirtualCreateEvent event = new VirtualCreateEvent();
			event.setTime(core.now() + creationIntervall);
			event.setCreator(this);
			core.addEvent(event);
		}
	}

	public void onCreateItem() {
		try {
			// A create event that arrives while an item is still held does nothing and schedules
			// nothing. The next event then comes from onOutput once that item leaves.
			if (getFirstItem() == null) {
				Item item = null;
				if (itemClass.isEmpty()) {
					item = new Item(core);
				} else {
					// The class must be an Item subclass with an accessible no-argument
					// constructor. This path never passes core to the constructor, so setCore
					// follows.
					item = (Item) Class.forName(itemClass).getDeclaredConstructor().newInstance();
					item.setCore(core);
				}
				// The id is drawn and formatted before anything else is set on the item, so the
				// logged text and all later lookups use the final id.
				item.setId(Item.formatId(itemId, Item.drawNumber(), this));
				item.setSizex(itemSizex);
				item.setSizey(itemSizey);
				item.setSizez(itemSizez);
				item.setRotation(itemRotation);
				VirtualUtils.setSource(item, itemSource, itemSourcex, itemSourcey, itemSourcez);
				VirtualUtils.setDestination(item, itemDestination, itemDestinationx, itemDestinationy, itemDestinationz);
				VirtualUtils.setSequence(item, itemSequence);
				if (itemColoring) {
					item.setBackGroundColor(new Color(itemColorr, itemColorg, itemColorb));
				}

				core.logInfo(this, "create item " + item);
				// The null input entity marks the item as arriving from nowhere; the base conveyor
				// then takes over its transfer.
				onInput(null, item);
			}
		} catch (Exception e) {
			// Any failure above leaves the creator empty without calling onOutput. Because
			// onOutput is the only reschedule after start, creation stops until the next
			// onStarted.
			core.logError(this, "unable to create item: " + e.toString(), e);
		}
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// Rejects every upstream delivery; items come only from onCreateItem or from external
		// input.
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// External input is accepted only while empty and not transferring, the same condition
		// that lets onCreateItem add an item.
		return !hasItem() && !inTransfer();
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	@Override
	public Item getItemAtLocation(int x, int y, int z) {
		// The creator has a single location. Coordinates are ignored here and in the position
		// getters below, which return the entity's own position.
		return getFirstItem();
	};

	@Override
	public double getLocationPosx(int x, int y, int z) {
		return posx;
	}

	@Override
	public double getLocationPosy(int x, int y, int z) {
		return posy;
	}

	@Override
	public double getLocationPosz(int x, int y, int z) {
		return posz;
	}

	@Override
	public int getDefaultLocationX() {
		return 0;
	}

	@Override
	public int getDefaultLocationY() {
		return 0;
	}

	@Override
	public int getDefaultLocationZ() {
		return 0;
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// check ports
		if (getOutputs().size() > 1) {
			// The conveyor sends items through one port, so a second output is reported.
			results.add(new ValidationMessage(this, "ports", "more than one output port found"));
		}
		for (Entity output : getOutputs()) {
			// Every connected output is checked separately and must implement IItemBuffer.
			if (!(output instanceof IItemBuffer)) {
				results.add(new ValidationMessage(this, "ports", "output entity " + output.getId() + " is not an item buffer"));
			}
		}
	}

	@Override
	public Color getBackgroundColor() {
		// Precedence is error first, then occupied, then the idle colour.
		if (isError()) {
			return core.entityErrorColor;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		} else {
			return getBackgroundColorIdle();
		}
	}

	public int getCreationIntervall() {
		return creationIntervall;
	}

	public void setCreationIntervall(int creationIntervall) {
		this.creationIntervall = creationIntervall;
	}

	public String getItemClass() {
		return itemClass;
	}

	/**
	 * Only the name is stored here. It is resolved on each creation, so a bad name shows up later
	 * as a logged error in onCreateItem.
	 */
	public void setItemClass(String itemClass) {
		this.itemClass = itemClass;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public double getItemSizex() {
		return itemSizex;
	}

	public void setItemSizex(double itemSizex) {
		this.itemSizex = itemSizex;
	}

	public double getItemSizey() {
		return itemSizey;
	}

	public void setItemSizey(double itemSizey) {
		this.itemSizey = itemSizey;
	}

	public double getItemSizez() {
		return itemSizez;
	}

	public void setItemSizez(double itemSizez) {
		this.itemSizez = itemSizez;
	}

	public double getItemRotation() {
		return itemRotation;
	}

	public void setItemRotation(double itemRotation) {
		this.itemRotation = itemRotation;
	}

	public String getItemDestination() {
		return itemDestination;
	}

	public void setItemDestination(String itemDestination) {
		this.itemDestination = itemDestination;
	}

	public int getItemDestinationx() {
		return itemDestinationx;
	}

	public void setItemDestinationx(int itemDestinationx) {
		this.itemDestinationx = itemDestinationx;
	}

	public int getItemDestinationy() {
		return itemDestinationy;
	}

	public void setItemDestinationy(int itemDestinationy) {
		this.itemDestinationy = itemDestinationy;
	}

	public int getItemDestinationz() {
		return itemDestinationz;
	}

	public void setItemDestinationz(int itemDestinationz) {
		this.itemDestinationz = itemDestinationz;
	}

	public int getItemSequence() {
		return itemSequence;
	}

	public void setItemSequence(int itemSequence) {
		this.itemSequence = itemSequence;
	}

	public String getItemSource() {
		return itemSource;
	}

	public void setItemSource(String itemSource) {
		this.itemSource = itemSource;
	}

	public int getItemSourcex() {
		return itemSourcex;
	}

	public void setItemSourcex(int itemSourcex) {
		this.itemSourcex = itemSourcex;
	}

	public int getItemSourcey() {
		return itemSourcey;
	}

	public void setItemSourcey(int itemSourcey) {
		this.itemSourcey = itemSourcey;
	}

	public int getItemSourcez() {
		return itemSourcez;
	}

	public void setItemSourcez(int itemSourcez) {
		this.itemSourcez = itemSourcez;
	}

	public boolean isItemColoring() {
		return itemColoring;
	}

	public void setItemColoring(boolean itemColoring) {
		this.itemColoring = itemColoring;
	}

	public int getItemColorr() {
		return itemColorr;
	}

	public void setItemColorr(int itemColorr) {
		this.itemColorr = itemColorr;
	}

	public int getItemColorg() {
		return itemColorg;
	}

	public void setItemColorg(int itemColorg) {
		this.itemColorg = itemColorg;
	}

	public int getItemColorb() {
		return itemColorb;
	}

	public void setItemColorb(int itemColorb) {
		this.itemColorb = itemColorb;
	}

}

package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PalletFromFileCreatorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.events.PalletFromFileCreateEvent;
import com.dalmelix.simulation.items.Pallet;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;

/**
 * Item creator for pallets read from an input file, with options for automatic
 * interruption on reset and a manual switch
 */
public class PalletFromFileCreator extends AbstractConveyor {

	private static final long serialVersionUID = 1L;
	/**
	 * Path opened with UTF-8 decoding in onStarted; an empty value is skipped by validation but
	 * still fails to open, which is logged as a read error.
	 */
	protected String inputFile;
	/**
	 * Value copied into interrupted on every reset, so a true value makes each run start paused
	 * until switchInterrupt is called.
	 */
	protected boolean autoInterrupt;
	/**
	 * Pallets waiting to be created, with the head always the next candidate; transient and null
	 * until the first onReset.
	 */
	protected transient List<Pallet> todo;
	/**
	 * The palletId through palletRotation fields form the "Defaults" property group, exchanged
	 * with the editor in onAttributesChanged and onPropertiesChanged.
	 */
	protected String palletId;
	protected int palletType;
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
	protected transient boolean interrupted;
	
	public PalletFromFileCreator() {
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		transferSpeed = 0.3;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		parallelTransfer = false;
		defaultOutputPort = 0;
		inputFile = "";
		autoInterrupt = false;
		palletId = "Pallet";
		palletType = 101;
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
	public void onLoad() {
		super.onLoad();
		
		// A loaded entity with no stored palletId gets the same default the constructor sets.
		if (palletId == null) {
			palletId = "Pallet";
		}
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setStringProperty("inputFile", inputFile, "Creator");
		setBooleanProperty("autoInterrupt", autoInterrupt, "Creator");
		setStringProperty("palletId", palletId, "Defaults");
		setIntegerProperty("palletType", palletType, "Defaults");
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
	public void onPropertiesChanged() {
		// The fields are assigned before super.onPropertiesChanged, so they already hold the new
		// values while the superclass handler runs.
		inputFile = getStringProperty("inputFile");
		autoInterrupt = getBooleanProperty("autoInterrupt");
		palletId = getStringProperty("palletId");
		palletType = getIntegerProperty("palletType");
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
	public String getCategory() {
		return "Pallet";
	}
	
	@Override
	public Object clone() {
		try {
			return (PalletFromFileCreator)super.clone();
		} catch (Exception e) {
			// On failure the error is logged and null is returned instead of a copy.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	@Override
	public void onReset() {
		super.onReset();
		
		// A new list is created here on each reset; onStarted and the scheduling methods assume it
		// is non-null.
		todo = new LinkedList<>();
		interrupted = autoInterrupt;
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		
		// Clearing the queue first means only the current file content is queued, with nothing
		// carried over from an earlier start.
		todo.clear();
		// n is the 1-based number of the line being read, so an error message names the failing
		// line; after a 3-line file, n is 4 and the log reports n - 1 = 3 lines.
		int n = 1;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile),"UTF-8"))){
			String line = reader.readLine();
			while (line != null) {
				line = line.trim();
				// Blank lines and trimmed lines starting with "//" are skipped but still counted.
				// Every other line must have at least 16 ';'-separated fields in this order:
				// time;id;type;sizex;sizey;sizez;empty;stack;cage;oneway;underlayed;width;length;height;weight;rotation.
				if (!line.isEmpty() && !line.startsWith("//")) {
					String[] splitted = line.split(";");
					// A line with fewer than 16 fields or an unparsable number throws here, which
					// clears the whole queue in the catch block. In that case no pallet of the
					// file is created.
					long time = Long.parseLong(splitted[0]);
					Pallet pallet = new Pallet(core);
					pallet.setId(splitted[1]);
					pallet.setType(Integer.parseInt(splitted[2]));
					pallet.setSizex(Double.parseDouble(splitted[3]));
					pallet.setSizey(Double.parseDouble(splitted[4]));
					pallet.setSizez(Double.parseDouble(splitted[5]));
					pallet.setEmpty(Boolean.parseBoolean(splitted[6]));
					pallet.setStack(Boolean.parseBoolean(splitted[7]));
					pallet.setCage(Boolean.parseBoolean(splitted[8]));
					pallet.setOneway(Boolean.parseBoolean(splitted[9]));
					pallet.setUnderlayed(Boolean.parseBoolean(splitted[10]));
					pallet.setWidth(Integer.parseInt(splitted[11]));
					pallet.setLength(Integer.parseInt(splitted[12]));
					pallet.setHeight(Integer.parseInt(splitted[13]));
					pallet.setWeight(Integer.parseInt(splitted[14]));
					pallet.setRotation(Double.parseDouble(splitted[15]));
					// The file time is stored as the pallet's release time;
					// startCreatePalletTimeout reads it from the queue head.
					pallet.setLastOutputTime(time);
					todo.add(pallet);
				}
				line = reader.readLine();
				n++;
			}
			core.logInfo(this, "read " + (n - 1) + " lines from input file " + inputFile);
			// Only reached when every line parsed, so a failed read never schedules creation.
			startCreatePalletTimeout();
		} catch (Exception e) {
			todo.clear();
			core.logError(this, "error while reading input file " + inputFile + " (line " + n +"): " + e.toString(), e);
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);

		// Each pallet leaving frees the entity, so the next queued pallet is scheduled again.
		startCreatePalletTimeout();
	}

	public void onPalletFromFileCreate() {
		// Creation needs a queued pallet, no interruption and an empty entity. An event that fires
		// while a pallet is still here does nothing, and the later onOutput schedules again.
		if (!todo.isEmpty() && !interrupted && getFirstItem() == null) {
			Pallet pallet = todo.remove(0);
			// A null source marks the pallet as created here rather than received from a connected
			// entity.
			onInput(null, pallet);
			// The next pallet is scheduled right away; if the current one has not left by then,
			// the guard above skips that event.
			startCreatePalletTimeout();
		}
	}
	
	public void startCreatePalletTimeout() {
		// Nothing is scheduled when the queue is empty or creation is interrupted. Resuming
		// through switchInterrupt then schedules the head.
		if (!todo.isEmpty() && !interrupted) {
			PalletFromFileCreateEvent event = new PalletFromFileCreateEvent();
			event.setCreator(this);
			event.setTime(todo.get(0).getLastOutputTime());
			// Times already passed are clamped to now: a head time of 500 at now 800 gives an
			// event at 800. A file not sorted by time therefore releases its late-listed early
			// pallets immediately, in file order.
			if (event.getTime() < core.now()) {
				event.setTime(core.now());
			}
			core.addEvent(event);
		}
	}
	
	public void switchInterrupt() {
		// Toggling to interrupted only blocks future events; events already queued find
		// interrupted set and do nothing.
		interrupted = !interrupted;
		startCreatePalletTimeout();
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		// No connected entity may pass items in; pallets arrive only from the file queue or
		// through external input.
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// External input accepts only a Pallet, and only while the entity is empty and not
		// transferring.
		return !hasItem() && !inTransfer() && item instanceof Pallet;
	}
	
	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame) {
		return new PalletFromFileCreatorRuntimeDialog(frame);
	}

	@Override
	public Color getBackgroundColor() {
		// Checks run in priority order, error before interruption before occupancy, so an
		// interrupted entity holding a pallet shows the interrupt color.
		if (isError()) {
			return core.entityErrorColor;
		} else if (interrupted) {
			return core.entityInterruptColor;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		} else {
			return getBackgroundColorIdle();
		}
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		String filename = getInputFile();
		// An empty file name skips the existence check.
		if (!filename.isEmpty()) {
			File file = new File(filename);
			if (!file.exists()) {
				results.add(new ValidationMessage(this, "inputFile", "input file '" + file + "' does not exist"));
			}
		}
		// More than one output is reported at medium severity; each output that is not an
		// IItemBuffer is reported separately.
		if (getOutputs().size() > 1) {
			results.add(new ValidationMessage(this, "ports", "more than one output port found", ValidationMessage.Severity.MEDIUM));
		}
		for (Entity output : getOutputs()) {
			if (!(output instanceof IItemBuffer)) {
				results.add(new ValidationMessage(this, "ports", "output entity " + output.getId() + " is not an item buffer"));
			}
		}
	}
	
	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>todo=" + (todo == null ? 0 : todo.size());
	}
	
	public String getInputFile() {
		return inputFile;
	}

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	public List<Pallet> getTodo() {
		return todo;
	}

	public void setTodo(List<Pallet> todo) {
		this.todo = todo;
	}

	public boolean isAutoInterrupt() {
		return autoInterrupt;
	}

	public void setAutoInterrupt(boolean autoInterrupt) {
		this.autoInterrupt = autoInterrupt;
	}

	public String getPalletId() {
		return palletId;
	}

	public void setPalletId(String palletId) {
		this.palletId = palletId;
	}

	public int getPalletType() {
		return palletType;
	}

	public void setPalletType(int palletType) {
		this.palletType = palletType;
	}

	public boolean isPalletEmpty() {
		return palletEmpty;
	}

	public void setPalletEmpty(boolean palletEmpty) {
		this.palletEmpty = palletEmpty;
	}

	public boolean isPalletStack() {
		return palletStack;
	}

	public void setPalletStack(boolean palletStack) {
		this.palletStack = palletStack;
	}

	public boolean isPalletCage() {
		return palletCage;
	}

	public void setPalletCage(boolean palletCage) {
		this.palletCage = palletCage;
	}

	public boolean isPalletOneway() {
		return palletOneway;
	}

	public void setPalletOneway(boolean palletOneway) {
		this.palletOneway = palletOneway;
	}

	public boolean isPalletUnderlayed() {
		return palletUnderlayed;
	}

	public void setPalletUnderlayed(boolean palletUnderlayed) {
		this.palletUnderlayed = palletUnderlayed;
	}

	public int getPalletWidth() {
		return palletWidth;
	}

	public void setPalletWidth(int palletWidth) {
		this.palletWidth = palletWidth;
	}

	public int getPalletLength() {
		return palletLength;
	}

	public void setPalletLength(int palletLength) {
		this.palletLength = palletLength;
	}

	public int getPalletHeight() {
		return palletHeight;
	}

	public void setPalletHeight(int palletHeight) {
		this.palletHeight = palletHeight;
	}

	public int getPalletWeight() {
		return palletWeight;
	}

	public void setPalletWeight(int palletWeight) {
		this.palletWeight = palletWeight;
	}

	public double getPalletRotation() {
		return palletRotation;
	}

	public void setPalletRotation(double palletRotation) {
		this.palletRotation = palletRotation;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}
	
}

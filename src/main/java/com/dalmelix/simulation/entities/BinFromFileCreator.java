/*
 * Feeds bins into the simulation from a semicolon-separated text file, one bin per line with its
 * release time. onReset creates the pending list and sets the interrupt flag from autoInterrupt;
 * onStarted then loads the whole file into that list, so onReset must come first.
 * startCreateBinTimeout schedules a create event at the head bin's time, never earlier than now.
 * Each event places the head bin on this conveyor only while the conveyor is empty and not
 * interrupted, and each output or interrupt toggle schedules the next event. Connected entities
 * cannot push items in, since readyForInput always returns false.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinFromFileCreatorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.events.BinFromFileCreateEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;

public class BinFromFileCreator extends AbstractConveyor implements ICreator 
{
	private static final long serialVersionUID = 1L;

	protected String inputFile;
	protected boolean autoInterrupt;
	
	@RuntimeState
	protected transient List<Bin> todo;
	
	protected String binId;
	protected int binType;
	protected int binWidth;
	protected int binLength;
	protected int binHeight;
	protected int binWeight;
	protected double binRotation;
	
	@RuntimeState
	protected transient boolean interrupted;

	public BinFromFileCreator()
	{
		sizex=0.8;
		sizey=0.8;
		sizez=1.0;
		transferSpeed=0.6;
		transferDelay0=0;
		transferDelay1=0;
		transferDelay2=0;
		parallelTransfer=false;
		defaultOutputPort=0;
		
		inputFile = "";
		autoInterrupt = false;
		
		binId = "Bin";
		binType = 1001;
		binWidth = 0;
		binLength = 0;
		binHeight = 0;
		binWeight = 0;
		binRotation = 0;
	}
	
	public void onLoad() 
	{
		super.onLoad();
		// Restores the constructor default when loading leaves binId null.
		if (binId == null) binId = "Bin";
	}
	
	/**
	 * Returns the category as shown in the Entity-Menu of the editor
	 */
	@Override
	public String getCategory() 
	{
		return "Bin";
	}
	
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setStringProperty("inputFile", inputFile, "Creator");
		setBooleanProperty("autoInterrupt", autoInterrupt, "Creator");
		setStringProperty("binId", binId, "Defaults");
		setIntegerProperty("binType", binType, "Defaults");
		setIntegerProperty("binWidth", binWidth, "Defaults");
		setIntegerProperty("binLength", binLength, "Defaults");
		setIntegerProperty("binHeight", binHeight, "Defaults");
		setIntegerProperty("binWeight", binWeight, "Defaults");
		setDoubleProperty("binRotation", binRotation, "Defaults");
	}

	public void onPropertiesChanged()
	{
		inputFile = getStringProperty("inputFile");
		autoInterrupt = getBooleanProperty("autoInterrupt");
		binId = getStringProperty("binId");
		binType = getIntegerProperty("binType");
		binWidth = getIntegerProperty("binWidth");
		binLength = getIntegerProperty("binLength");
		binHeight = getIntegerProperty("binHeight");
		binWeight = getIntegerProperty("binWeight");
		binRotation = getDoubleProperty("binRotation");
		super.onPropertiesChanged();
	}

	public Object clone()
	{
		try {
			return super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: "+e.toString(), e);
		}
		return null;
	}

	public void onReset()
	{
		super.onReset();
		todo = new LinkedList<Bin>();
		// With autoInterrupt set, each run starts interrupted and switchInterrupt must be called
		// before any bin is created.
		interrupted = autoInterrupt;
	}
	
	public void onStarted()
	{
		super.onStarted();
		
		// Drops bins left from a previous run before reading the file again.
		todo.clear();
		
		// n is the 1-based line being parsed, used in the error message. After a full read it is
		// the line count plus one, so the success log reports n-1.
		int n=1;
		try {
			// Line format: time;id;type;sizex;sizey;sizez;width;length;height;weight;rotation.
			// Empty lines and lines starting with // after trimming are skipped. A non-numeric
			// field or fewer than 11 fields aborts the whole load. Extra fields are ignored.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), "UTF-8"))) {
				String line = reader.readLine();  
				while (line != null) {
					line = line.trim();
					if (!line.isEmpty() && !line.startsWith("//")) {
						String[] splitted = line.split(";");

						long time = Long.parseLong(splitted[0]);
						
						Bin bin = new Bin(core);
						bin.setId(splitted[1]);
						bin.setType(Integer.parseInt(splitted[2]));
						bin.setSizex(Double.parseDouble(splitted[3]));
						bin.setSizey(Double.parseDouble(splitted[4]));
						bin.setSizez(Double.parseDouble(splitted[5]));
						bin.setWidth(Integer.parseInt(splitted[6]));
						bin.setLength(Integer.parseInt(splitted[7]));
						bin.setHeight(Integer.parseInt(splitted[8]));
						bin.setWeight(Integer.parseInt(splitted[9]));
						bin.setRotation(Double.parseDouble(splitted[10]));
						
						// The release time is kept in lastOutputTime until startCreateBinTimeout
						// reads it from the head bin.
						bin.setLastOutputTime(time);

						// Bins are created strictly in file order, so a line whose time is earlier
						// than its predecessor's is created only after that predecessor, at the
						// then current time.
						todo.add(bin);
					}
					line = reader.readLine(); n++;
				}
			}
			core.logInfo(this, "read "+(n-1)+" lines from input file "+inputFile);
			// Only the head bin is scheduled here; later bins are scheduled after each creation
			// and each output.
			startCreateBinTimeout();
		} catch (Exception e) {
			// A failed load leaves nothing to create, so no partial list is fed into the run.
			todo.clear();
			core.logError(this, "error while reading input file "+inputFile+" (line "+n+"): "+e.toString(), e);
		}
	}

	public void onOutput(Entity output, Item bin) 
	{
		super.onOutput(output, bin);
		// Once the held bin has left, the next bin can be created, so it is scheduled now.
		startCreateBinTimeout();
	}
	
	public void onBinFromFileCreate()
	{
		// A bin is created only while nothing sits on the conveyor; an event that fires while the
		// conveyor is occupied does nothing, and the next onOutput schedules again.
		if (!todo.isEmpty() && !interrupted && getFirstItem() == null)
		{
			Bin bin = todo.remove(0);
			onInput(null, bin);
			// This event fires while the new bin may still be held, and the getFirstItem guard
			// makes it do nothing in that case.
			startCreateBinTimeout();
		}
	}
	
	public void startCreateBinTimeout()
	{
		if (!todo.isEmpty() && !interrupted)
		{
			BinFromFileCreateEvent binFromFileCreateEvent = new BinFromFileCreateEvent();
			binFromFileCreateEvent.setCreator(this);
			binFromFileCreateEvent.setTime(todo.get(0).getLastOutputTime());
			// A release time in the past is clamped to now; e.g. a head time of 100 at now 250
			// fires at 250.
			if (binFromFileCreateEvent.getTime() < core.now()) 
				binFromFileCreateEvent.setTime(core.now());
			core.addEvent(binFromFileCreateEvent);
		}
	}
	
	@Override
	public void switchInterrupt() 
	{
		interrupted = !interrupted;
		// Turning the interrupt off reschedules the head bin; turning it on adds no event.
		startCreateBinTimeout();
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) 
	{
		return false;
	}
	
	public boolean readyForExternalInput(Item item)
	{
		// Accepts an external item only if it is a Bin and the conveyor is empty and not
		// transferring.
		return !hasItem() && !inTransfer() && item instanceof Bin;
	}

	@Override
	public boolean readyForExternalOutput(Item item) 
	{
		return hasItem(item) && !inTransfer();
	}

	public EntityRuntimeDialog getRuntimeDialog(JFrame frame) 
	{
		return new BinFromFileCreatorRuntimeDialog(frame);
	}
	
	public Color getBackgroundColor()
	{
		if (isError()) 
			return core.entityErrorColor;
		else if (interrupted)
			return core.entityInterruptColor;
		else if (hasItem())
			return core.entityOccupiedColor1;
		return getBackgroundColorIdle();
	}
	
	public void onValidate(List<ValidationMessage> messages) 
	{
		super.onValidate(messages);
		String filename = getInputFile();
		// An empty file name skips the existence check.
		if (!filename.isEmpty())
		{
			File file = new File(filename);
			if (!file.exists())
				messages.add(new ValidationMessage(this, "inputFile", "input file '"+file+"' does not exist"));
		}
		if (getOutputs().size() > 1)
			messages.add(new ValidationMessage(this, "ports", "more than one output port found", ValidationMessage.Severity.MEDIUM));
		for (Entity output : getOutputs())
			if (!(output instanceof IItemBuffer))
				messages.add(new ValidationMessage(this, "ports", "output entity " + output.getId() + " is not an item buffer"));
	}

	@Override
	public String getToolTip()
	{
		return super.getToolTip()+"<br>todo="+(todo == null ? 0 : todo.size());
	}

    public String getInputFile() {
		return inputFile;
	}
	
	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}
	
	public List<Bin> getTodo() {
		return todo;
	}
	
	public void setTodo(List<Bin> todo) {
		this.todo = todo;
	}
	
	public boolean isAutoInterrupt() {
		return autoInterrupt;
	}
	
	public void setAutoInterrupt(boolean autoInterrupt) {
		this.autoInterrupt = autoInterrupt;
	}
	
	public String getBinId() {
		return binId;
	}
	
	public void setBinId(String binId) {
		this.binId = binId;
	}
	
	public int getBinType() {
		return binType;
	}
	
	public void setBinType(int binType) {
		this.binType = binType;
	}
	
	public int getBinWidth() {
		return binWidth;
	}
	
	public void setBinWidth(int binWidth) {
		this.binWidth = binWidth;
	}
	
	public int getBinLength() {
		return binLength;
	}
	
	public void setBinLength(int binLength) {
		this.binLength = binLength;
	}
	
	public int getBinHeight() {
		return binHeight;
	}
	
	public void setBinHeight(int binHeight) {
		this.binHeight = binHeight;
	}
	
	public int getBinWeight() {
		return binWeight;
	}
	
	public void setBinWeight(int binWeight) {
		this.binWeight = binWeight;
	}
	
	public double getBinRotation() {
		return binRotation;
	}
	
	public void setBinRotation(double binRotation) {
		this.binRotation = binRotation;
	}
	
	public boolean isInterrupted() {
		return interrupted;
	}
	
	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}
}

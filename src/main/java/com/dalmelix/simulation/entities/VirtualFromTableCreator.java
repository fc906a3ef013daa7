/*
 * Creates items at scheduled times from a semicolon-separated table file. onReset creates the two
 * line lists. onStarted parses the file into lines, sorts each into active or inactive, and
 * schedules the first event. Each VirtualFromTableCreateEvent calls back onFromTableCreate, which
 * builds the item, hands it to the line's source entity, advances or retires the line and
 * schedules the next event. At most one creation event is pending at a time, for the active line
 * with the earliest next time.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.events.VirtualFromTableCreateEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualFromTableCreator extends Entity
{
	private static final long serialVersionUID = 1L;

	protected String inputFile;
	
	protected String itemClass;

	/**
	 * Lines that still create items. onReset rebuilds this list and onStarted fills it, so
	 * onStarted depends on onReset having run first.
	 */
	protected transient List<VirtualFromTableCreateLine> activeLines;
	
	/**
	 * Lines that were never active, because their start or stop time is negative, or that have
	 * passed their stop time.
	 */
	protected transient List<VirtualFromTableCreateLine> inactiveLines;

	public VirtualFromTableCreator()
	{
		super();
		
		itemClass = "";
		
		inputFile = "";
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setStringProperty("itemClass", itemClass, "Creator");
		setStringProperty("inputFile", inputFile, "Creator");
	}

	@Override
	public void onPropertiesChanged()
	{
		itemClass = getStringProperty("itemClass");
		inputFile = getStringProperty("inputFile");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone()
	{
		try
		{
			return (VirtualFromTableCreator) super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad()
	{
		super.onLoad();
		
		// itemClass is tested with isEmpty() on every creation, so a null loaded from stored data
		// is turned into the empty string, which selects the plain Item class.
		if (itemClass == null)
			itemClass = "";
	}

	@Override
	public String getCategory()
	{
		return "Virtual";
	}

	@Override
	public void onReset()
	{
		super.onReset();
		
		activeLines = new ArrayList<VirtualFromTableCreateLine>();
		inactiveLines = new ArrayList<VirtualFromTableCreateLine>();
	}

	@Override
	public void onStarted()
	{
		super.onStarted();
		
		// Source ids resolve only against entities implementing IVirtualLocation; any other id
		// maps to null, and creation for that line is later logged as an error.
		Map<String, Entity> map = new HashMap<String, Entity>();
		for (Entity entity : core.getEntities())
		{
			if (entity instanceof IVirtualLocation) // only allow fixed locations
				map.put(entity.getId(), entity);
		}
		
		String line;
		// n counts physical lines from 1, skipped ones included, so the error message names the
		// failing file line and the final log reports the total line count.
		int n = 1;
		activeLines.clear();
		inactiveLines.clear();
		// The file is read as UTF-8; a missing file or any parse failure lands in the catch below.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile),"UTF-8")))
		{
			line = reader.readLine();
			while (line != null)
			{
				line = line.trim();
				// Empty lines and lines starting with // after trimming are skipped.
				if (!line.isEmpty() && !line.startsWith("//"))
				{
					// read line
					String[] splitted = line.split(";");
					// Fields 0 to 15 are mandatory; fewer fields throw an index exception and
					// abort the whole load.
					long startTime = Long.parseLong(splitted[0]);
					long stopTime = Long.parseLong(splitted[1]);
					long waitTime = Long.parseLong(splitted[2]);
					String itemId = splitted[3];
					double itemSizex = Double.parseDouble(splitted[4]);
					double itemSizey = Double.parseDouble(splitted[5]);
					double itemSizez = Double.parseDouble(splitted[6]);
					double itemRotation = Double.parseDouble(splitted[7]);
					String source = splitted[8];
					int sourcex = Integer.parseInt(splitted[9]);
					int sourcey = Integer.parseInt(splitted[10]);
					int sourcez = Integer.parseInt(splitted[11]);
					String destination = splitted[12];
					int destinationx = Integer.parseInt(splitted[13]);
					int destinationy = Integer.parseInt(splitted[14]);
					int destinationz = Integer.parseInt(splitted[15]);
					// look for color
					int colorr = -1;
					int colorg = -1;
					int colorb = -1;
					// Colors are read only when at least 19 fields exist; with 17 or 18 fields,
					// field 16 is treated as the sequence instead.
					if (splitted.length > 18)
					{
						colorr = Integer.parseInt(splitted[16]); 
						colorg = Integer.parseInt(splitted[17]); 
						colorb = Integer.parseInt(splitted[18]); 
					}
					// The sequence is field 16, or field 19 after the colors. Without it, it is 0.
					int sequenceField = splitted.length > 18 ? 19 : 16;
					// Trace: 16 fields give sequence 0, 17 fields take the sequence from field 16,
					// 19 fields give colors and sequence 0, and 20 fields give colors and take the
					// sequence from field 19.
					int sequence = splitted.length <= sequenceField ? 0 : Integer.parseInt(splitted[sequenceField]);
					VirtualFromTableCreateLine _line = new VirtualFromTableCreateLine();
					_line.setNumber(n);
					_line.setStartTime(startTime);
					_line.setStopTime(stopTime);
					_line.setWaitTime(waitTime);
					// The first creation happens at the start time; later ones are derived from it
					// in onFromTableCreate.
					_line.setNextTime(startTime);
					_line.setItemId(itemId);
					_line.setItemSizex(itemSizex);
					_line.setItemSizey(itemSizey);
					_line.setItemSizez(itemSizez);
					_line.setItemRotation(itemRotation);
					_line.setSource(source);
					_line.setSourcex(sourcex);
					_line.setSourcey(sourcey);
					_line.setSourcez(sourcez);
					_line.setDestination(destination);
					_line.setDestinationx(destinationx);
					_line.setDestinationy(destinationy);
					_line.setDestinationz(destinationz);
					_line.setSequence(sequence);
					_line.setEntity(map.get(source));
					_line.setColorr(colorr);
					_line.setColorg(colorg);
					_line.setColorb(colorb);
					// Both times must be non-negative for the line to be scheduled; a start time
					// of -1, for example, parks the line as inactive.
					if (startTime >= 0 && stopTime >= 0)
						activeLines.add(_line);
					else
						inactiveLines.add(_line);
				}
				line = reader.readLine();
				n++;
			}
			
			core.logInfo(this, "read " + (n - 1) + " lines from input file " + inputFile);
			core.logInfo(this, "active lines: " + activeLines.size());
			core.logInfo(this, "inactive lines: " + inactiveLines.size());
			
			// Only the earliest line is scheduled here; the rest follow one at a time from
			// onFromTableCreate.
			createNextEvent();
			
		}
		catch (Exception e)
		{
			// Clearing both lists on any error means nothing is scheduled, not even lines parsed
			// before the failure.
			activeLines.clear(); // don't continue since there might be errors.
			inactiveLines.clear(); // don't continue since there might be errors.
			core.logError(this, "error while reading input file " + inputFile + " (line " + n + "): " + e.toString(),e);
		}
	}
	
	/**
	 * Picks the active line with the smallest next time by a linear scan. The strict comparison
	 * keeps the earlier list entry on ties, so two lines due at 1000 fire in file order. Each call
	 * adds at most one event, and the chain continues only because onFromTableCreate calls this
	 * again.
	 */
	public void createNextEvent()
	{
		VirtualFromTableCreateLine next = null;
		for (VirtualFromTableCreateLine line : activeLines)
		{
			if (next == null || line.getNextTime() < next.getNextTime())
				next = line;
		}
		
		if (next != null)
		{
			VirtualFromTableCreateEvent event = new VirtualFromTableCreateEvent();
			event.setTime(next.getNextTime());
			event.setCreator(this);
			event.setLine(next);
			core.addEvent(event);
		}
		else
		{
			core.logInfo(this, "no more items to create");
		}
	}
	
	/**
	 * Handles one creation for the given line. It builds the item and applies size, rotation,
	 * optional color, source, destination and sequence. It hands the item to the source entity if
	 * that entity accepts external input, then moves the line's next time on and schedules the
	 * following event.
	 */
	public void onFromTableCreate(VirtualFromTableCreateLine line)
	{
		try
		{
			// create item
			Item item = null;
			if (itemClass.isEmpty())
			{
				item = new Item(core);
			}
			else
			{
				// itemClass must equal the fully qualified class name of Pallet or Bin. Any other
				// non-empty value logs an error and returns before createNextEvent, so no further
				// creations are scheduled.
				if (Pallet.class.getName().equals(itemClass))
				{
					item = new Pallet();
				}
				else if (Bin.class.getName().equals(itemClass))
				{
					item = new Bin();
				}
				else
				{
					logError("unable to create item of class " + itemClass);
					return;
				}
				
				// the part (item) is no full entity. Therefore the core has to be set manually.
				item.setCore(core);
			}
			
			// The item id is the line's id pattern formatted with the number from
			// Item.drawNumber(); see formatId.
			item.setId(this.formatId(line.getItemId(), Item.drawNumber()));
			item.setSizex(line.getItemSizex());
			item.setSizey(line.getItemSizey());
			item.setSizez(line.getItemSizez());
			item.setRotation(line.getItemRotation());
			
			// color
			int colorr = line.getColorr();
			int colorg = line.getColorg();
			int colorb = line.getColorb();
			// -1 is the no-color marker set by onStarted, so a line without color fields keeps the
			// item's default background.
			if (colorr != -1 && colorg != -1 && colorb != -1)
			{
				item.setBackGroundColor(new Color(colorr,colorg,colorb));
			}
			
			// source related stuff
			VirtualUtils.setSource(item, line.getSource(), line.getSourcex(), line.getSourcey(), line.getSourcez()); 
			
			// destination related stuff
			VirtualUtils.setDestination(item, line.getDestination(), line.getDestinationx(), line.getDestinationy(), line.getDestinationz()); 

			// sequence related stuff
			VirtualUtils.setSequence(item, line.getSequence()); 

			// set item to source entity
			Entity entity = line.getEntity();
			// A missing source, or one refusing external input, only logs an error. The line's
			// next time still advances below, so that creation is skipped rather than retried.
			if (entity == null)
			{
				core.logError(this, "unable to create item, source not found: " + line.getSource() + " (line number: " + line.getNumber() + ")" );
			}
			else if (!entity.readyForExternalInput(item))
			{
				core.logError(this, "unable to create item, source " + line.getSource() + " not ready for input (line number: " + line.getNumber() + ")" );
			}
			else
			{
				core.logInfo(this, "create item " + item + " at source " + line.getSource() + " (line number: " + line.getNumber() + ")" );
				entity.onInput(this, item);
			}
			
			// update nextTime
			line.setNextTime(core.now() + line.getWaitTime());
			
			// check for stop time
			if (line.getNextTime() > line.getStopTime() || line.getWaitTime() <= 0)
			{
				// Reached when the next time passes the stop time, e.g. now 5000 plus wait 2000
				// gives 7000, past a stop time of 6000, or when the wait is not positive, so such a
				// line creates once. A creation exactly at the stop time still happens.
				core.logInfo(this, "remove line from active lines (line number: " + line.getNumber() + ")" );
				// Retired lines move to inactiveLines so that createNextEvent no longer considers
				// them.
				activeLines.remove(line);
				inactiveLines.add(line);
			}
			
			// prepare next creation
			createNextEvent();
		}
		catch (Exception e)
		{
			// An exception here stops before createNextEvent, so no further creation is scheduled.
			core.logError(this, "unable to create item: " + e.toString(), e);
		}
	}
	
	/**
	 * Formats the id pattern with the number: pattern "P%05d" with 42 gives "P00042". A pattern
	 * without a format specifier comes back unchanged, and an invalid one logs an error and
	 * returns "FormatError".
	 */
	public String formatId(String format, long i)
	{
		try
		{
			return String.format(format, i);
		}
		catch (Exception e)
		{
			core.logError(this, "unable to format id: " + e.toString());
			return "FormatError";
		}
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);
		
		String filename = getInputFile();
		// An empty file name is not reported; only a non-empty name whose file does not exist
		// produces a message.
		if (!filename.isEmpty())
		{
			File file = new File(filename);
			if (!file.exists())
			{
				results.add(new ValidationMessage(this, "inputFile", "input file '"+file+"' does not exists"));
			}
		}
	}

	@Override
	public String getToolTip()
	{
		// Both lists are null until onReset runs, hence the zero fallback.
		return super.getToolTip() + 
				"<br>activeLines=" + (activeLines == null ? 0 : activeLines.size()) +
				"<br>inactiveLines=" + (inactiveLines == null ? 0 : inactiveLines.size());
	}

	public String getInputFile()
	{
		return inputFile;
	}

	public void setInputFile(String inputFile)
	{
		this.inputFile = inputFile;
	}

	public List<VirtualFromTableCreateLine> getActiveLines()
	{
		return activeLines;
	}

	public void setActiveLines(List<VirtualFromTableCreateLine> activeLines)
	{
		this.activeLines = activeLines;
	}

	public List<VirtualFromTableCreateLine> getInactiveLines()
	{
		return inactiveLines;
	}

	public void setInactiveLines(List<VirtualFromTableCreateLine> inactiveLines)
	{
		this.inactiveLines = inactiveLines;
	}

}

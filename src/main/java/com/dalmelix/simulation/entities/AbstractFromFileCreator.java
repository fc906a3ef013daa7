/*
 * Reads a semicolon-separated schedule file when the simulation starts and turns each line into a
 * timed event that creates one item on this conveyor. onStarted parses the file into lines, each
 * with a relative time and an absolute due time. restartTimeout schedules an event for the line at
 * index next. When that event fires, onFromFileCreate builds the item through createItem, which
 * applies the type definition, the id pattern and the tag definitions, then passes it to onInput
 * and advances next. The schedule is re-armed after each creation, after each output and when an
 * interrupt is released, and subclasses supply the concrete item through createNewItem.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.FromFileCreatorDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.events.AbstractFromFileCreateEvent;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * Accepts nothing from other entities (readyForInput is always false), so items enter only through
 * onFromFileCreate.
 */
public abstract class AbstractFromFileCreator extends AbstractConveyor implements ICreator {

    private static final long serialVersionUID = 1L;

    protected String inputFile;
    /**
     * Matched by exact, case-sensitive name against the third field of each file line.
     */
    protected List<AbstractFromFileCreatorTypeDefintion> typeDefs;
    /**
     * Maps names from the fourth field of a file line to the boolean tag names set on the item;
     * names without a definition are set as tags unchanged.
     */
    protected List<AbstractFromFileCreatorTagDefintion> tagDefs;
    /**
     * When true, the schedule wraps to the first line after the last one, with all due times
     * rebased on the current time.
     */
    protected boolean repeat;
    /**
     * Copied into interrupted on each reset, so the creator can start held until the interrupt is
     * switched off.
     */
    protected boolean autoInterrupt;

    @RuntimeState
    protected transient List<AbstractFromFileCreatorLine> lines;
    @RuntimeState
    protected transient int next;
    @RuntimeState
    protected transient boolean interrupted;

    public AbstractFromFileCreator() {
        super();
        sizex = 1.0;
        sizey = 1.0;
        sizez = 1.0;
        transferSpeed = 0.5;
        transferDelay0 = 0;
        transferDelay1 = 0;
        transferDelay2 = 0;
        parallelTransfer = false;
        defaultOutputPort = 0;
        inputFile = "";
        repeat = false;
        autoInterrupt = false;
        typeDefs = new ArrayList<>();
        tagDefs = new ArrayList<>();
        // Preset tag definitions: a file line listing STACK gets the boolean tag stack, and one
        // listing ERRORFRONT gets forceError10.
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("EMPTY", "empty"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("STACK", "stack"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("CAGE", "cage"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ONEWAY", "oneway"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("UNDERLAYED", "underlayed"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORFRONT", "forceError10"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORBEHIND", "forceError11"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORLEFT", "forceError12"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORRIGHT", "forceError13"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORTOP1", "forceError14"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORBELOW1", "forceError15"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORBELOW2", "forceError16"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERROROVERLOADED", "forceError17"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORNOREAD1", "forceError20"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORNOREAD2", "forceError21"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORBELOW3", "forceError22"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORTOP2", "forceError23"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORBELOW4", "forceError24"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORFLAPS", "forceError25"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERROREMPTY", "forceError26"));
        tagDefs.add(new AbstractFromFileCreatorTagDefintion("ERRORNOTEMPTY", "forceError27"));
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        // Publishes the fields as editable properties in the Creator group; onPropertiesChanged
        // reads them back under the same keys, so the names in both methods must match.
        setStringProperty("inputFile", inputFile, "Creator");
        setListProperty("typeDefs", typeDefs, "Creator",
                createPojoListProperty(AbstractFromFileCreatorTypeDefintion.class));
        setListProperty("tagDefs", tagDefs, "Creator",
                createPojoListProperty(AbstractFromFileCreatorTagDefintion.class));
        setBooleanProperty("repeat", repeat, "Creator");
        setBooleanProperty("autoInterrupt", autoInterrupt, "Creator");
    }

    @Override
    public void onPropertiesChanged() {
        inputFile = getStringProperty("inputFile");
        typeDefs = getListProperty("typeDefs", AbstractFromFileCreatorTypeDefintion.class);
        tagDefs = getListProperty("tagDefs", AbstractFromFileCreatorTagDefintion.class);
        repeat = getBooleanProperty("repeat");
        autoInterrupt = getBooleanProperty("autoInterrupt");
        super.onPropertiesChanged();
    }
    
    @Override
    public Object clone() {
        try {
            AbstractFromFileCreator entity = (AbstractFromFileCreator) super.clone();
            // Gives the clone its own lists, so adding or removing definitions on one entity
            // leaves the other alone; the definition objects inside are still shared.
            entity.typeDefs = new ArrayList<>(typeDefs);
            entity.tagDefs = new ArrayList<>(tagDefs);
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        // Reached only when cloning threw, after the error has been logged.
        return null;
    }
    
    @Override
    public void onReset() {
        super.onReset();
        // onStarted calls lines.clear(), so a reset must come before the first start or lines
        // would still be null.
        lines = new ArrayList<>();
        next = 0;
        interrupted = autoInterrupt;
    }
    
    @Override
    public void onStarted() {
        super.onStarted();
        // read input file
        lines.clear();
        next = 0;
        int n = 1;
        // With a blank or whitespace-only file name, lines stays empty and no event is ever
        // scheduled, so this creator produces no items.
        if (inputFile.trim().isEmpty()) {
            core.logWarn(this, "no input file defined");
            return;
        }
        try {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(inputFile), "UTF-8"))) {
                String line = reader.readLine();
                while (line != null) {
                    line = line.trim();
                    if (!line.startsWith("//") && !line.isEmpty()) { // skip comment lines and empty lines
                        // Line format is time;itemId;typeDefinition with an optional fourth field
                        // tag+tag, e.g. "5;BOX%03d;small;STACK+CAGE" gives time 5, id pattern
                        // BOX%03d, type small and tags STACK and CAGE. A line with fewer than
                        // three fields or a non-numeric time throws, and the catch below handles
                        // it.
                        String[] splitted = line.split(";");
                        long time = Long.parseLong(splitted[0]);
                        String itemId = splitted[1].trim();
                        String typeDefintion = splitted[2].trim();
                        String[] itemTags;
                        if (splitted.length > 3)
                            itemTags = splitted[3].split("\\+");
                        else
                            itemTags = new String[0];
                        AbstractFromFileCreatorLine _line = new AbstractFromFileCreatorLine();
                        _line.setTime(time);
                        // Due times are absolute and count from the start, not from the previous
                        // line: started at now=100, times 5 and 12 give due times 105 and 112.
                        _line.setNext(core.now() + time);
                        _line.setItemId(itemId);
                        _line.setTypeDefintion(typeDefintion);
                        _line.setTags(itemTags);
                        lines.add(_line);
                    }
                    line = reader.readLine();
                    // n counts physical lines, including comments and blanks, so after the loop
                    // n-1 is the file's line count, and on a failure n is the 1-based number of
                    // the failing line.
                    n++;
                }
            }
            core.logInfo(this, "read " + (n - 1) + " lines from input file " + inputFile);
            // Schedules only the first line; each later line is scheduled after the previous
            // creation.
            restartTimeout();
        } catch (Exception e) {
            // Drops lines that were already parsed, so a file with one bad line yields no items at
            // all.
            lines.clear();
            core.logError(this, "error while reading input file " + inputFile + " (line " + n + "): " + e.toString(),
                    e);
        }
    }

    // ---------------------------------------------------------------------
    // timeouts
    // ---------------------------------------------------------------------
    
    public void onFromFileCreate(AbstractFromFileCreatorLine line) {
        // restartTimeout may queue several events for the same line, for example after an output
        // and again on interrupt release. Comparing by identity with lines.get(next) lets only the
        // first one create an item. Events that arrive while the conveyor is occupied are dropped,
        // and onOutput schedules the line again. next is checked before get so that -1 is never
        // used as an index.
        if (!hasItem() && !interrupted && next != -1 && line == lines.get(next)) {
            Item item = createItem(line);
            if (item != null) {
                onInput(null, item);
            }
            // Advances even when createItem returned null, so a line with an unknown type is
            // skipped rather than retried.
            next++;
            if (next >= lines.size()) {
                if (repeat) {
                    next = 0;
                    // Rebases due times on the wrap moment: wrapping at now=200 with times 5 and
                    // 12 gives due times 205 and 212.
                    repeatAll();
                }
                else
                    next = -1;
            }
            // If the new item is still on the conveyor when this event fires, the event is ignored
            // and the output path schedules the line again.
            if (next != -1)
                restartTimeout();
        }
    }

    public void repeatAll() {
        for (AbstractFromFileCreatorLine line : lines) {
            line.setNext(core.now() + line.getTime());
        }
    }

    /**
     * Queues one create event for lines[next] at its due time; it does nothing when the list is
     * empty, the schedule is finished or the creator is interrupted.
     */
    public void restartTimeout() {
        if (lines.size() > 0 && next != -1 && !interrupted) {
            AbstractFromFileCreatorLine line = lines.get(next);
            AbstractFromFileCreateEvent event = new AbstractFromFileCreateEvent();
            event.setTime(line.getNext());
            // Clamps overdue lines to now, so a line delayed by a blocked conveyor or an
            // interruption fires at once instead of in the past.
            if (event.getTime() < core.now())
                event.setTime(core.now());
            event.setLine(line);
            event.setCreator(this);
            core.addEvent(event);
        }
    }
    
    // ---------------------------------------------------------------------
    // item creation
    // ---------------------------------------------------------------------

    public Item createItem(AbstractFromFileCreatorLine line) {
        String itemId = line.getItemId();
        String typeDef = line.getTypeDefintion();
        AbstractFromFileCreatorTypeDefintion typeDefintion = getTypeDefintion(typeDef);
        if (typeDefintion != null) {
            // create item from type defintion
            double itemSizex = typeDefintion.getSizex();
            double itemSizey = typeDefintion.getSizey();
            double itemSizez = typeDefintion.getSizez();
            int itemType = typeDefintion.getType();
            double itemRotation = typeDefintion.getRotation();
            // The computed dimensions and weight are stored as integer tags, separate from the
            // drawing sizes set through setSizex/y/z.
            int length = typeDefintion.computeLength();
            int width = typeDefintion.computeWidth();
            int height = typeDefintion.computeHeight();
            int weight = typeDefintion.computeWeight();
            int colorr = typeDefintion.getColorr();
            int colorg = typeDefintion.getColorg();
            int colorb = typeDefintion.getColorb();
            Item item = createNewItem();
            item.setSizex(itemSizex);
            item.setSizey(itemSizey);
            item.setSizez(itemSizez);
            item.setRotation(itemRotation);
            item.setBackGroundColor(new Color(colorr, colorg, colorb));
            item.setIntegerTag("type", itemType);
            item.setIntegerTag("length", length);
            item.setIntegerTag("width", width);
            item.setIntegerTag("height", height);
            item.setIntegerTag("weight", weight);
            // The id is set before the tags, so a format failure still leaves the item tagged.
            nameItem(item, itemId);
            tagItem(item, line.getTags());
            return item;
        } else {
            core.logError(this,
                    "unable to create item " + itemId + ", no type defintion found for " + typeDef);
            // The caller still advances next, so the missing type costs only this line.
            return null;
        }
    }

    public abstract Item createNewItem();

    public void nameItem(Item item, String pattern) {
        try {
            // The item id from the file is a format pattern given one number from Item.drawNumber:
            // BOX%03d with 7 gives BOX007. An id without a specifier stays unchanged, because
            // String.format ignores extra arguments, while a pattern such as %d%d throws and the
            // id becomes FormatError.
            item.setId(String.format(pattern, Item.drawNumber()));
        } catch (Exception e) {
            core.logError(this, "unable to format id: " + e.toString());
            item.setId("FormatError");
        }
    }

    public void tagItem(Item item, String[] itemTags) {
        // Each name is trimmed, so "STACK + CAGE" matches both definitions; a line without tags
        // passes an empty array and nothing is set.
        for (String itemTag : itemTags) {
            AbstractFromFileCreatorTagDefintion tagDefintion = getTagDefintion(itemTag.trim());
            if (tagDefintion != null)
                item.setBooleanTag(tagDefintion.getTag(), true);
            else
                item.setBooleanTag(itemTag.trim(), true);
        }
    }
    
    // ---------------------------------------------------------------------
    // utilities
    // ---------------------------------------------------------------------
    
    public AbstractFromFileCreatorTypeDefintion getTypeDefintion(String name) {
        // With duplicate names, the first definition in list order wins and later ones are never
        // used.
        for (AbstractFromFileCreatorTypeDefintion def : typeDefs)
            if (def.getName().equals(name))
                return def;
        return null;
    }

    public AbstractFromFileCreatorTagDefintion getTagDefintion(String name) {
        for (AbstractFromFileCreatorTagDefintion def : tagDefs)
            if (def.getName().equals(name))
                return def;
        return null;
    }
    
    // ---------------------------------------------------------------------
    // interruptions
    // ---------------------------------------------------------------------
    
    public void onInterruptOn() {
        // Only sets the flag; an event already queued is ignored when it arrives.
        if (! interrupted) {
            interrupted = true;
        }
    }

    public void onInterruptOff() {
        if (interrupted) {
            interrupted = false;
            // Re-arms the schedule, because events that arrived during the interruption were
            // discarded.
            restartTimeout();
        }
    }

    // ---------------------------------------------------------------------
    // flow
    // ---------------------------------------------------------------------

    @Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);
        // Once the item has left, the line skipped while the conveyor was occupied is scheduled
        // again.
        restartTimeout();
    }
    
    @Override
    public boolean readyForInput(Entity input, Item item) {
        return false;
    }

    @Override
    public boolean readyForExternalInput(Item item) {
        // External input is allowed only when the conveyor is empty and not transferring.
        return ! hasItem() && ! inTransfer();
    }

    @Override
    public boolean readyForExternalOutput(Item item) {
        return hasItem(item) && ! inTransfer();
    }

    // ---------------------------------------------------------------------
    // validation
    // ---------------------------------------------------------------------

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        String filename = getInputFile();
        // An empty name is not reported here; onStarted warns about it at run time.
        if (!filename.isEmpty()) {
            File file = new File(filename);
            if (!file.exists()) {
                results.add(new ValidationMessage(this, "inputFile",
                        "input file '" + file + "' does not exist"));
            }
        }
        // Several outputs are reported with medium severity, while each non-buffer output below is
        // added without an explicit severity.
        if (getOutputs().size() > 1) {
            results.add(new ValidationMessage(this, "ports", "more than one output port found",
                    ValidationMessage.Severity.MEDIUM));
        }
        for (Entity output : getOutputs()) {
            if (!(output instanceof IItemBuffer)) {
                results.add(new ValidationMessage(this, "ports",
                        "output entity " + output.getId() + " is not an item buffer"));
            }
        }
    }

    // ---------------------------------------------------------------------
    // runtime dialog and display
    // ---------------------------------------------------------------------

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new FromFileCreatorDialog(parent);
    }

    @Override
    public Color getBackgroundColor() {
        // Colour priority: error first, then interrupted, then occupied, then idle.
        if (isError())
            return core.entityErrorColor;
        if (interrupted)
            return core.entityInterruptColor;
        if (hasItem())
            return core.entityOccupiedColor1;
        return getBackgroundColorIdle();
    }
    
    @Override
    public String getToolTip() {
        // lines is null until the first reset, so the count shows 0 then.
        return super.getToolTip() + "<br>lines=" + (lines == null ? 0 : lines.size());
    }

    // ---------------------------------------------------------------------
    // accessors
    // ---------------------------------------------------------------------
    
    public String getInputFile() {
        return inputFile;
    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public List<AbstractFromFileCreatorTypeDefintion> getTypeDefs() {
        return typeDefs;
    }

    public void setTypeDefs(List<AbstractFromFileCreatorTypeDefintion> typeDefs) {
        this.typeDefs = typeDefs;
    }

    public List<AbstractFromFileCreatorTagDefintion> getTagDefs() {
        return tagDefs;
    }

    public void setTagDefs(List<AbstractFromFileCreatorTagDefintion> tagDefs) {
        this.tagDefs = tagDefs;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isAutoInterrupt() {
        return autoInterrupt;
    }

    public void setAutoInterrupt(boolean autoInterrupt) {
        this.autoInterrupt = autoInterrupt;
    }

    public List<AbstractFromFileCreatorLine> getLines() {
        return lines;
    }

    public void setLines(List<AbstractFromFileCreatorLine> lines) {
        // Replaces the runtime schedule directly; next is not adjusted to the new list.
        this.lines = lines;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        // Use -1 to stop scheduling; any other value must be a valid index, because restartTimeout
        // and onFromFileCreate call lines.get(next).
        this.next = next;
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    @Override
    public void switchInterrupt() {
        // When the flag turns on, restartTimeout returns at once; only turning it off schedules
        // the current line.
        interrupted = !interrupted;
        restartTimeout();
    }

}

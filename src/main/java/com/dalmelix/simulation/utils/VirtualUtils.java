/*
 * Stores a virtual transport order on an item as tags: a source and a destination, each made of an
 * entity id string plus X, Y and Z integers, and a sequence number. The combined setters delegate
 * to the single-tag setters, and setOrder writes the full order in one call. The isSource and
 * isDestination checks compare an entity's id with the stored string. The delete methods remove
 * groups of tags so an item can leave the virtual route without stale data.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

/**
 * Util methods to implement virtual source conveyors and virtual destination conveyors. The source and destination
 * information are stored in virtual tags of items passed by a fictive conveyor entity.
 */
public class VirtualUtils {

    public static final void setSource(Item item, String source) {
        item.setStringTag("virtualSource", source);
    }

    public static final void setSourcex(Item item, int sourcex) {
        item.setIntegerTag("virtualSourceX", sourcex);
    }

    public static final void setSourcey(Item item, int sourcey) {
        item.setIntegerTag("virtualSourceY", sourcey);
    }

    public static final void setSourcez(Item item, int sourcez) {
        item.setIntegerTag("virtualSourceZ", sourcez);
    }

    /**
     * Writes only the coordinate tags and leaves the source id as it was, so use the five-argument
     * overload to replace both.
     */
    public static final void setSource(Item item, int sourcex, int sourcey, int sourcez) {
        item.setIntegerTag("virtualSourceX", sourcex);
        item.setIntegerTag("virtualSourceY", sourcey);
        item.setIntegerTag("virtualSourceZ", sourcez);
    }

    /**
     * Delegates to the string setter and then the coordinate setter, so the result equals calling
     * both in turn.
     */
    public static final void setSource(Item item, String source, int sourcex, int sourcey, int sourcez) {
        setSource(item, source);
        setSource(item, sourcex, sourcey, sourcez);
    }

    public static final void setDestination(Item item, String destination) {
        item.setStringTag("virtualDestination", destination);
    }

    public static final void setDestinationx(Item item, int destinationx) {
        item.setIntegerTag("virtualDestinationX", destinationx);
    }

    public static final void setDestinationy(Item item, int destinationy) {
        item.setIntegerTag("virtualDestinationY", destinationy);
    }

    public static final void setDestinationz(Item item, int destinationz) {
        item.setIntegerTag("virtualDestinationZ", destinationz);
    }

    /**
     * Like the coordinate source setter, this leaves the destination id tag untouched.
     */
    public static final void setDestination(Item item, int destinationx, int destinationy, int destinationz) {
        item.setIntegerTag("virtualDestinationX", destinationx);
        item.setIntegerTag("virtualDestinationY", destinationy);
        item.setIntegerTag("virtualDestinationZ", destinationz);
    }

    public static final void setDestination(Item item, String destination, int destinationx, int destinationy, int destinationz) {
        setDestination(item, destination);
        setDestination(item, destinationx, destinationy, destinationz);
    }

    /**
     * When positive, the sequence also becomes the item's detail text, so 3 shows "3"; zero or a
     * negative value clears the text while the tag still keeps the number.
     */
    public static final void setSequence(Item item, int sequence) {
        item.setIntegerTag("virtualSequence", sequence);
        if (sequence > 0) {
            item.setDetailText(String.valueOf(sequence));
        } else {
            item.setDetailText(null);
        }
    }

    /**
     * Writes source, destination and sequence in that order, so the final call also sets the
     * detail text.
     */
    public static final void setOrder(Item item, String source, int sourcex, int sourcey, int sourcez,
                                      String destination, int destinationx, int destinationy, int destinationz,
                                      int sequence) {
        setSource(item, source, sourcex, sourcey, sourcez);
        setDestination(item, destination, destinationx, destinationy, destinationz);
        setSequence(item, sequence);
    }

    public static final String getSource(Item item) {
        return item.getStringTag("virtualSource");
    }

    /**
     * Reads the value written by setSourcex or by the coordinate setters under the same tag key.
     */
    public static final int getSourcex(Item item) {
        return item.getIntegerTag("virtualSourceX");
    }

    public static final int getSourcey(Item item) {
        return item.getIntegerTag("virtualSourceY");
    }

    public static final int getSourcez(Item item) {
        return item.getIntegerTag("virtualSourceZ");
    }

    public static final String getDestination(Item item) {
        return item.getStringTag("virtualDestination");
    }

    public static final int getDestinationx(Item item) {
        return item.getIntegerTag("virtualDestinationX");
    }

    public static final int getDestinationy(Item item) {
        return item.getIntegerTag("virtualDestinationY");
    }

    public static final int getDestinationz(Item item) {
        return item.getIntegerTag("virtualDestinationZ");
    }

    public static final int getSequence(Item item) {
        return item.getIntegerTag("virtualSequence");
    }

    /**
     * The entity id is the receiver of equals, so a null tag value yields false instead of
     * matching.
     */
    public static final boolean isSource(Entity entity, Item item) {
        String source = getSource(item);
        return entity.getId().equals(source);
    }

    public static final boolean isDestination(Entity entity, Item item) {
        String destination = getDestination(item);
        return entity.getId().equals(destination);
    }

    /**
     * Removes the id and all three coordinate tags together, unlike the setters that touch only
     * part of them.
     */
    public static final void deleteSource(Item item) {
        item.delTag("virtualSource");
        item.delTag("virtualSourceX");
        item.delTag("virtualSourceY");
        item.delTag("virtualSourceZ");
    }

    public static final void deleteDestination(Item item) {
        item.delTag("virtualDestination");
        item.delTag("virtualDestinationX");
        item.delTag("virtualDestinationY");
        item.delTag("virtualDestinationZ");
    }

    /**
     * Only the tag is removed; the detail text set by setSequence stays on the item.
     */
    public static final void deleteSequence(Item item) {
        item.delTag("virtualSequence");
    }

}

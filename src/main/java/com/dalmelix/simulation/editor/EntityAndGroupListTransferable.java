/*
 * Carries entities and entity groups through the clipboard or drag-and-drop, adding group data to
 * the entity transfer. The constructor serializes the groups and all their nested child groups to
 * JSON once and joins their trimmed ids with semicolons. getGroups later rebuilds fresh group
 * objects from that JSON. The string flavors return entity and group ids as one
 * semicolon-separated list, while the extra group flavor hands back this object so a receiver can
 * call getGroups and isCut.
 */
package com.dalmelix.simulation.editor;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.Serialization;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class EntityAndGroupListTransferable extends EntityListTransferable {
    private static final long serialVersionUID = 1L;

    public static final DataFlavor groupflavor = new DataFlavor(
            EntityAndGroupListTransferable.class, "application/x-java-serialized-object");

    /**
     * Empty, never null, when there are no groups, so getTransferData can test it with isEmpty.
     */
    private final String groupIds;
    private final String groupsJsonData;
    private final boolean cut;

    public EntityAndGroupListTransferable(List<Entity> entities, List<EntityGroup> groups, boolean cut, Editor app)
            throws JsonProcessingException, ReflectiveOperationException {
        super(entities, app);
        this.cut = cut;

        if (groups == null || groups.isEmpty()) {
            this.groupIds = "";
            this.groupsJsonData = null;
        } else {
            // Ids are trimmed before joining, so groups " g1" and "g2 " give "g1;g2".
            this.groupIds = groups.stream().map(t -> t.getId().trim()).collect(Collectors.joining(";"));

            List<EntityGroup> result = new ArrayList<>();
            result.addAll(groups);
            // The children of every top-level group are appended after all the top-level groups
            // themselves.
            groups.forEach(x -> result.addAll(x.getChildGroupsRecursively()));
            // The decimal precision of the first group's core is used to write every group in the
            // list.
            int decimalPrecision = groups.get(0).getCore().getDecimalPrecision();
            this.groupsJsonData = Serialization.getObjectWriterForSerialization(decimalPrecision)
                    .writeValueAsString(result);
        }
    }

    @Override
    public boolean isCut() {
        return cut;
    }

    @Override
    public List<EntityGroup> getGroups()
            throws JsonParseException, JsonMappingException, IOException, ReflectiveOperationException {
        if (groupsJsonData != null) {
            try {
                // The mapper obtained with false is tried first. Only a JsonMappingException
                // causes a retry with the mapper obtained with true, and any other failure
                // propagates to the caller.
                return Serialization.getObjectMapperForDeserialization(false).readValue(groupsJsonData,
                        new TypeReference<List<EntityGroup>>() {
                        });
            } catch (JsonMappingException e) {
                return Serialization.getObjectMapperForDeserialization(true).readValue(groupsJsonData,
                        new TypeReference<List<EntityGroup>>() {
                        });
            }
        }
        // Without groups the result is an empty list, never null.
        return Collections.emptyList();
    }

    @Override
    public Object getTransferData(DataFlavor flvr) throws UnsupportedFlavorException {
        if (DataFlavor.stringFlavor.equals(flvr)) {
            String ids = (String) super.getTransferData(flvr);
            // A separator is added only between two non-empty parts: entity ids "a;b" and group
            // ids "g1" give "a;b;g1", and with no entities the result is just "g1".
            if (ids.isEmpty()) {
                return groupIds;
            } else if (groupIds.isEmpty()) {
                return ids;
            } else {
                return ids + ";" + groupIds;
            }
        } else if (DataFlavor.getTextPlainUnicodeFlavor().equals(flvr)) {
            // The same joined text, as the input stream this flavor represents.
            String text = (String) getTransferData(DataFlavor.stringFlavor);
            // The charset comes from the requested flavor's charset parameter, so the bytes use
            // the encoding the receiver asked for.
            return new ByteArrayInputStream(text.getBytes(Charset.forName(flvr.getParameter("charset"))));
        } else if (groupflavor.equals(flvr)) {
            if (this.groupsJsonData != null) {
                // Returning this lets the receiver cast it and call getGroups and isCut directly.
                return this;
            } else {
                return super.getTransferData(flavor);
            }
        } else {
            return super.getTransferData(flvr);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] result = super.getTransferDataFlavors();
        // The superclass array is copied into a new array one element longer, so groupflavor is
        // appended last without writing into the array the superclass returned.
        result = Arrays.copyOf(result, result.length + 1);
        result[result.length - 1] = groupflavor;
        return result;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flvr) {
        // The group flavor is reported as supported even when there are no groups, in which case
        // getTransferData defers to the superclass.
        if (groupflavor.equals(flvr)) {
            return true;
        } else {
            return super.isDataFlavorSupported(flvr);
        }
    }
}

/*
 * Holds the global MFS and WMS settings as an editable entity: item types and their areas,
 * dimension classes, storage compartment type areas, LU assignment and validation rules, Flexi
 * shuttle spacings, Flexi and Orbiter location modes, and extra RCE units. onAttributesChanged
 * copies each field into a keyed editor property with a category, and onPropertiesChanged reads
 * the same keys back into the fields, so a key must match in both methods. onValidate checks names
 * in the area and spacing lists against the item types and the entity group names known to core.
 * onDraw outlines the entity with a double rectangle and its alias.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.ListProperty;
import com.dalmelix.simulation.editor.ListPropertyEditFunctionExtended;
import com.dalmelix.simulation.editor.PojoListProperty;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.EntityGroupNameReference;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Jackson ignores flexiShuttleTuDeltaWidth on input, and also on output even though a getter for
 * it exists, so the constant from getFlexiShuttleTuDeltaWidth never lands in the saved data.
 */
@JsonIgnoreProperties({ "flexiShuttleTuDeltaWidth" })
public class MfsConfiguration extends Entity {
    private static final long serialVersionUID = 1L;

    // Location mode values stored in flexiShuttleLocationMode and orbiterLocationMode;
    // onAttributesChanged offers Flexi only SINGLE_LOCATION_PER_COMPARTMENT,
    // SINGLE_LOCATION_PER_X_AND_DEPTH and STRIPE, and Orbiter only SINGLE_LOCATION_PER_X and
    // SINGLE_LOCATION_PER_X_AND_DEPTH.
    public static final String SINGLE_LOCATION_PER_COMPARTMENT = "SINGLE_LOC_PER_COMPARTMENT";
    public static final String SINGLE_LOCATION_PER_X = "SINGLE_LOC_PER_X";
    public static final String SINGLE_LOCATION_PER_X_AND_DEPTH = "SINGLE_LOC_PER_X_AND_DEPTH";
    public static final String STRIPE = "STRIPE";

    // Editor category names and property keys; FLEXI_SHUTTLE_SPACINGS groups the five spacing
    // integers together with specialSpacingDefinitions.
    public static final String FLEXI_SHUTTLE_SPACINGS = "Flexi Shuttle - Spacings";
    public static final String FLEXI_SHUTTLE_LOCATION_MODE_CATEGORY = "Flexi Shuttle - Location Mode";
    public static final String KEY_FLEXI_LOCATION_MODE = "flexi/locationMode";
    public static final String ORBITER_LOCATION_MODE_CATEGORY = "Orbiter - Location Mode";
    public static final String KEY_ORBITER_LOCATION_MODE = "orbiter/locationMode";

    @PropertyTooltip(value ="definition of dimension classes (e.g. height classes) for MFS", embedded = true)
    protected MfsDimensionClasses dimensionClasses;
    @PropertyTooltip("definition of item types (e.g. types of pallet and tote) for MFS")
    protected List<MfsItemType> itemTypes;
    // Shared by the property registration, the read-back, the item type area validation messages
    // and the import action, which looks the list up by this key.
    protected static final String KEY_ITEM_TYPES = "itemTypes";
    @EntityGroupNameReference(pojo = true)
    @PropertyTooltip("(optional) definition of item type areas (e.g. which item type is used in which rack or rack groups) for MFS. Currently, only Flexi relevant.")
    protected List<MfsItemTypeArea> itemTypeAreas;
    @PropertyTooltip("(optional) define RCE units that are not modelled as entities")
    protected List<RceUnit> additionalRceUnits;
    @EntityGroupNameReference(pojo = true)
    @PropertyTooltip("(optional) definition of which storage compartment type shall be used for a group.<br>Used as a fallback configuration if no automatic type inference is possible.")
    protected List<WmsStorageCompartmentTypeArea> storageCompartmentTypeAreas;
    @PropertyTooltip("define loading unit assignment rules,<br>i.e. rules for determining loading aid (optionally also cubature)")
    protected List<WmsLoadingUnitAssignment> luAssignmentRules;
    protected static final String KEY_LU_ASSIGNMENT_RULES = "luAssignmentRules";
    @PropertyTooltip("define loading unit validation data assignment rules,<br>i.e. rules for validating measured LU weight and/or height")
    protected List<WmsLuValidationDataAssignment> luValidationData;
    // The editor key here is "flexiShuttleCompartmentMargin" without the X suffix, and the same
    // key is used when setting and reading the property, so renaming the field alone keeps saved
    // values working but changing the key does not.
    @PropertyTooltip(key = "flexiShuttleCompartmentMargin",
            value = "minimum required margin in mm between left/right compartment border and TUs for MFS")
    protected int flexiShuttleCompartmentMarginX = 80;
    @PropertyTooltip(key = "flexiShuttleTuPadding",
            value = "minimum required padding in mm between neighbouring TUs in x direction for MFS")
    protected int flexiShuttleTuPaddingX = 80;
    @PropertyTooltip(value =
            "minimum required padding in mm between neighbouring TUs in z direction for MFS")
    protected int flexiShuttleTuPaddingZ = 50;
    @PropertyTooltip(value =
            "minimum required margin in mm between front compartment border and TUs for MFS")
    protected int flexiShuttleCompartmentMarginFront = 8;
    @PropertyTooltip(value =
            "minimum required margin in mm between rear compartment border and TUs for MFS")
    protected int flexiShuttleCompartmentMarginRear = 40;
    @PropertyTooltip(value =
            "Location mode used for flexi rack compartments. Allowed values: " + SINGLE_LOCATION_PER_COMPARTMENT
            + ", " + SINGLE_LOCATION_PER_X_AND_DEPTH + ", " + STRIPE)
    private String flexiShuttleLocationMode = SINGLE_LOCATION_PER_COMPARTMENT;
    @EntityGroupNameReference(pojo = true)
    @PropertyTooltip("(optional) Configure special spacing definitions for groups of Flexi racks which override the default global spacing definition from above."
            + "Only needed when there are different storage areas with different spacing definitions.")
    protected List<MfsSpacingDefinition> specialSpacingDefinitions;

    @PropertyTooltip(value =
            "Location mode used for Orbiter rack compartments. Allowed values: " + SINGLE_LOCATION_PER_X
            + ", " + SINGLE_LOCATION_PER_X_AND_DEPTH)
    private String orbiterLocationMode = SINGLE_LOCATION_PER_X;


    // Sets a 1 x 1 x 1 size and transparency, so onDraw draws outlines without a fill, and starts
    // every list empty except itemTypes.
    public MfsConfiguration() {
        super();
        sizex = 1.0;
        sizey = 1.0;
        sizez = 1.0;
        transparent = true;
        dimensionClasses = new MfsDimensionClasses();
        itemTypes = new ArrayList<>();
        itemTypeAreas = new ArrayList<>();
        additionalRceUnits = new ArrayList<>();
        storageCompartmentTypeAreas = new ArrayList<>();
        luAssignmentRules = new ArrayList<>();
        luValidationData = new ArrayList<>();

        // Two default item types, TEMPORARY and UNKNOWN, with identical dimensions 600 x 400 x 100
        // and socId 1001; getItemTypeNamesByDimensions(400, 100, 600) therefore returns both
        // names.
        MfsItemType temp = new MfsItemType();
        temp.setName("TEMPORARY");
        temp.setSocId(1001);
        temp.setLength(600L);
        temp.setWidth(400L);
        temp.setHeight(100L);
        itemTypes.add(temp);

        MfsItemType unknown = new MfsItemType();
        unknown.setName("UNKNOWN");
        unknown.setSocId(1001);
        unknown.setLength(600L);
        unknown.setWidth(400L);
        unknown.setHeight(100L);
        itemTypes.add(unknown);

        flexiShuttleTuPaddingX = 80;
        flexiShuttleCompartmentMarginX = 80;
        flexiShuttleTuPaddingZ = 50;
        flexiShuttleCompartmentMarginFront = 8;
        flexiShuttleCompartmentMarginRear = 40;

        specialSpacingDefinitions = new ArrayList<MfsSpacingDefinition>();
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setListProperty(KEY_ITEM_TYPES, itemTypes, "MFS", createPojoListProperty(MfsItemType.class));
        setListProperty("itemTypeAreas", itemTypeAreas, "MFS",
                createPojoListProperty(MfsItemTypeArea.class));
        // Dimension classes register their own properties on this entity instead of being one list
        // property.
        dimensionClasses.onAttributesChanged(this);

        setListProperty("storageCompartmentTypeAreas", storageCompartmentTypeAreas, "WMS",
                createPojoListProperty(WmsStorageCompartmentTypeArea.class));
        PojoListProperty<WmsLoadingUnitAssignment> pojoProperty = createPojoListProperty(
                WmsLoadingUnitAssignment.class);
        setListProperty(KEY_LU_ASSIGNMENT_RULES, luAssignmentRules, "WMS", pojoProperty);
        // The hint is shown only when the table is editable; returning null for a read-only table
        // suppresses it.
        pojoProperty.setEditingHint(
                (propertyTable, property) -> !propertyTable.isReadOnly()
                        ? "Note: if configuring for OBTEDOR, enter the cubature, if known, otherwise it will be necessary<br>to finish configuration in the OBTEDOR LU validation dialog."
                        : null);
        setListProperty("luValidationData", luValidationData, "WMS",
                createPojoListProperty(WmsLuValidationDataAssignment.class));

        setIntegerProperty("flexiShuttleTuPadding", flexiShuttleTuPaddingX, 0, FLEXI_SHUTTLE_SPACINGS);
        setIntegerProperty("flexiShuttleCompartmentMargin", flexiShuttleCompartmentMarginX, 0,
                FLEXI_SHUTTLE_SPACINGS);
        setIntegerProperty("flexiShuttleTuPaddingZ", flexiShuttleTuPaddingZ, 0, FLEXI_SHUTTLE_SPACINGS);
        setIntegerProperty("flexiShuttleCompartmentMarginFront", flexiShuttleCompartmentMarginFront, 0,
                FLEXI_SHUTTLE_SPACINGS);
        setIntegerProperty("flexiShuttleCompartmentMarginRear", flexiShuttleCompartmentMarginRear, 0,
                FLEXI_SHUTTLE_SPACINGS);
        setListProperty("specialSpacingDefinitions", specialSpacingDefinitions, FLEXI_SHUTTLE_SPACINGS,
                createPojoListProperty(MfsSpacingDefinition.class));

        // Immutable lists of allowed values, converted to arrays because setStringProperty takes
        // the choices as an array.
        List<String> allowedOrbiter = List.of(SINGLE_LOCATION_PER_X, SINGLE_LOCATION_PER_X_AND_DEPTH);
        List<String> allowedFlexi = List.of(SINGLE_LOCATION_PER_COMPARTMENT, SINGLE_LOCATION_PER_X_AND_DEPTH, STRIPE);
        setStringProperty(KEY_FLEXI_LOCATION_MODE, flexiShuttleLocationMode, allowedFlexi.toArray(new String[0]),
                FLEXI_SHUTTLE_LOCATION_MODE_CATEGORY);
        setStringProperty(KEY_ORBITER_LOCATION_MODE, orbiterLocationMode, allowedOrbiter.toArray(new String[0]),
                ORBITER_LOCATION_MODE_CATEGORY);
        setListProperty("additionalRceUnits", additionalRceUnits, "OCS", createPojoListProperty(RceUnit.class));
    }

    @Override
    public void onPropertiesChanged() {
        itemTypes = getListProperty(KEY_ITEM_TYPES, MfsItemType.class);
        itemTypeAreas = getListProperty("itemTypeAreas", MfsItemTypeArea.class);
        storageCompartmentTypeAreas = getListProperty("storageCompartmentTypeAreas",
                WmsStorageCompartmentTypeArea.class);
        luAssignmentRules = getListProperty(KEY_LU_ASSIGNMENT_RULES, WmsLoadingUnitAssignment.class);
        luValidationData = getListProperty("luValidationData", WmsLuValidationDataAssignment.class);
        flexiShuttleTuPaddingX = getIntegerProperty("flexiShuttleTuPadding");
        flexiShuttleCompartmentMarginX = getIntegerProperty("flexiShuttleCompartmentMargin");
        flexiShuttleTuPaddingZ = getIntegerProperty("flexiShuttleTuPaddingZ");
        flexiShuttleCompartmentMarginFront = getIntegerProperty("flexiShuttleCompartmentMarginFront");
        flexiShuttleCompartmentMarginRear = getIntegerProperty("flexiShuttleCompartmentMarginRear");
        specialSpacingDefinitions = getListProperty("specialSpacingDefinitions", MfsSpacingDefinition.class);
        flexiShuttleLocationMode = getStringProperty(KEY_FLEXI_LOCATION_MODE);
        orbiterLocationMode = getStringProperty(KEY_ORBITER_LOCATION_MODE);

        dimensionClasses.onPropertiesChanged(this);

        // Goes through the setter so the units are copied and sorted instead of storing the
        // returned list as it is.
        setAdditionalRceUnits(getListProperty("additionalRceUnits", RceUnit.class));

        // The base class runs only after every field here has been refreshed.
        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            MfsConfiguration entity = (MfsConfiguration) super.clone();
            entity.dimensionClasses = (MfsDimensionClasses) dimensionClasses.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e, e);
            return null;
        }
    }

    @Override
    public String getCategory() {
        return "MFS";
    }

    @Override
    public Map<String, String> getPropertyTooltips() {
        var tooltips = super.getPropertyTooltips();
        var adjusted = new HashMap<String, String>();
        for (String key : tooltips.keySet()) {
            String text = tooltips.get(key);
            if (text.contains("this SOC")) {
                adjusted.put(key, text.replace("this SOC", "all SOCs"));
            }
        }
        tooltips.putAll(adjusted);
        return tooltips;
    }

    @Override
    public void addListPropertyEditFunctionExtendeds(String key,
            List<ListPropertyEditFunctionExtended> list) {
        if (KEY_LU_ASSIGNMENT_RULES.equals(key)) {
            list.add(new ListPropertyEditFunctionExtended<WmsLoadingUnitAssignment>() {
                @Override
                public String getTitle() {
                    return "Import Item Types";
                }

                @Override
                public void action(BasicTable table,
                                   ListProperty<WmsLoadingUnitAssignment> property, PropertyTable propertyTable) {

                    // Reads the item types from the property table rather than the field, so item
                    // types edited but not yet applied are imported; with the two default types
                    // this adds two rows.
                    List<MfsItemType> types = propertyTable.getListPropertyValueForKey(KEY_ITEM_TYPES);
                    for (MfsItemType type : types) {
                        table.addRow(property.toStrings(new WmsLoadingUnitAssignment(type)));
                    }
                }

                @Override
                public boolean isAvailable(int rowCount) {
                    return rowCount == 0;
                }
            });
        }

    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        // Fills xpointsi and ypointsi with the entity's corners in viewport coordinates; the
        // arrays are then changed in place.
        getViewportPolygon(viewport, xpointsi, ypointsi);

        if (!this.transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }

        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        // Moves the four corners by 2 pixels, with signs that pull them inward for corners in the
        // order top-left, top-right, bottom-right, bottom-left, and draws a second, smaller
        // outline inside the first.
        xpointsi[0] += 2;
        ypointsi[0] += 2;
        xpointsi[1] -= 2;
        ypointsi[1] += 2;
        xpointsi[2] -= 2;
        ypointsi[2] -= 2;
        xpointsi[3] += 2;
        ypointsi[3] -= 2;
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        if (viewport.showDetails(core)) {
            // The alias is placed relative to the already inset fourth corner, 4 pixels right and
            // 5 pixels up.
            g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        validateItemTypeAreas(results);
        validateStorageCompartmentTypeAreas(results);
        validateSpacingDefinitions(results);
    }

    // Flags each item type area whose item type name is not among the defined item types, and each
    // whose group is not an existing entity group; both messages are filed under the item types
    // key.
    private void validateItemTypeAreas(List<ValidationMessage> results) {
        Set<String> definedItemTypeNames = getItemTypes().stream().map(itemType -> itemType.name).collect(Collectors.toSet());
        Set<String> definedGroups = getCore().getEntityGroupNames();
        for (MfsItemTypeArea itemTypeArea : getItemTypeAreas()) {

            if (!definedItemTypeNames.contains(itemTypeArea.itemType))
                results.add(new ValidationMessage(this, KEY_ITEM_TYPES,
                        String.format("item type %s is referred to in itemTypeAreas list but not defined in general itemType list.", itemTypeArea.itemType),
                        ValidationMessage.Severity.MEDIUM));
            
            if (!definedGroups.contains(itemTypeArea.group))
                 results.add(new ValidationMessage(this, KEY_ITEM_TYPES,
                        String.format("group %s is referred to in itemTypeAreas list but does not exist.", itemTypeArea.group),
                        ValidationMessage.Severity.MEDIUM));
        }
    }

    private void validateStorageCompartmentTypeAreas(List<ValidationMessage> results) {
        Set<String> definedGroups = getCore().getEntityGroupNames();
        // Groups the entries by group name, collecting the distinct compartment types of each
        // group; e.g. group A with types X and X yields {X}, while X and Y yields {X, Y}.
        Map<String, Set<String>> groupToStorageCompartmentTypes = storageCompartmentTypeAreas.stream()
                .collect(Collectors.groupingBy(WmsStorageCompartmentTypeArea::getGroup,
                        Collectors.mapping(WmsStorageCompartmentTypeArea::getStorageCompartmentType, Collectors.toSet())));
        for (Map.Entry<String, Set<String>> entry : groupToStorageCompartmentTypes.entrySet()) {
            String groupName = entry.getKey();
            Set<String> typeAssignments = entry.getValue();

            if (!definedGroups.contains(groupName))
                results.add(new ValidationMessage(this, "storageCompartmentTypes",
                        String.format("group %s has a storage compartment type assignment but does not exist.", groupName),
                        ValidationMessage.Severity.MEDIUM));
            
            // A group mapped only to the empty string gets this message but passes the size check
            // below, since {""} has one element.
            if (typeAssignments.contains(""))
                results.add(new ValidationMessage(this, "storageCompartmentTypes",
                        String.format("group %s contains an empty storage compartment type assignment.", groupName),
                        ValidationMessage.Severity.MEDIUM));
            
            // groupingBy creates a group only for at least one entry, so this fires when a group
            // maps to two or more distinct types.
            if (typeAssignments.size() != 1)
                results.add(new ValidationMessage(this, "storageCompartmentTypes",
                        String.format("group %s contains no or ambiguous storage compartment type assignments: %s", groupName, typeAssignments),
                        ValidationMessage.Severity.MEDIUM));
        }
    }

    // Flags each special spacing definition whose group is not an existing entity group name.
    private void validateSpacingDefinitions(List<ValidationMessage> results) {
        Set<String> definedGroups = getCore().getEntityGroupNames();
        for (MfsSpacingDefinition spacingDefinition : getSpecialSpacingDefinitions()) {
            if (!definedGroups.contains(spacingDefinition.group))
                results.add(new ValidationMessage(this, "spacingDefinition",
                        String.format("group %s is referred to in specialSpacingDefinition list but does not exist.", spacingDefinition.group),
                        ValidationMessage.Severity.MEDIUM));
        }
    }

    public MfsDimensionClasses getDimensionClasses() {
        return dimensionClasses;
    }

    public void setDimensionClasses(MfsDimensionClasses classes) {
        this.dimensionClasses = classes;
    }

    public List<MfsItemType> getItemTypes() {
        return itemTypes;
    }

    public List<MfsItemTypeArea> getItemTypeAreas() {
        return itemTypeAreas;
    }

    public List<WmsStorageCompartmentTypeArea> getStorageCompartmentTypeAreas() {
        return storageCompartmentTypeAreas;
    }

    public List<WmsLoadingUnitAssignment> getLuAssignmentRules() {
        return luAssignmentRules;
    }

    public List<WmsLuValidationDataAssignment> getLuValidationData() {
        return luValidationData;
    }

    public int getFlexiShuttleTuPaddingX() {
        return flexiShuttleTuPaddingX;
    }

    public int getFlexiShuttleCompartmentMarginX() {
        return flexiShuttleCompartmentMarginX;
    }

    public int getFlexiShuttleTuPaddingZ() {
        return flexiShuttleTuPaddingZ;
    }

    public int getFlexiShuttleCompartmentMarginFront() {
        return flexiShuttleCompartmentMarginFront;
    }

    public int getFlexiShuttleCompartmentMarginRear() {
        return flexiShuttleCompartmentMarginRear;
    }

    public List<MfsSpacingDefinition> getSpecialSpacingDefinitions() {
        return specialSpacingDefinitions;
    }

    // Always returns 40 and is not read from any property.
    @Deprecated
    public int getFlexiShuttleTuDeltaWidth() {
        return 40;
    }

    public String getFlexiShuttleLocationMode() {
        return flexiShuttleLocationMode;
    }

    public String getOrbiterLocationMode() {
        return orbiterLocationMode;
    }

    public List<RceUnit> getAdditionalRceUnits() {
        return additionalRceUnits;
    }

    // Copies the given units into a new list and sorts it by unit name, then unit type; e.g. (B,
    // x), (A, y), (A, x) become (A, x), (A, y), (B, x).
    public void setAdditionalRceUnits(Collection<RceUnit> units) {
        additionalRceUnits = new ArrayList<>(units);
        additionalRceUnits.sort(Comparator.comparing(RceUnit::getUnitName).thenComparing(RceUnit::getUnitType));
    }


    /**
     * @return set of item type names (not ids!) with the given dimensions.
     */
    public Set<String> getItemTypeNamesByDimensions(int width, int height, int length) {
        // Matches all three dimensions exactly; returns an empty set if no item type matches, and
        // names shared by several item types appear once.
        Set<String> itemTypeNamesWithDimension = new HashSet<>();
        for (MfsItemType itemType : itemTypes) {
            if (itemType.getWidth() == width && itemType.getHeight() == height && itemType.getLength() == length) {
                itemTypeNamesWithDimension.add(itemType.getName());
            }
        }
        return itemTypeNamesWithDimension;
    }

    /**
     * @return {@code true} if there is an item type configured with the given name, {@code false} otherwise.
     */
    public boolean isLuTypeConfigured(String luTypeName) {
        // Linear search by name; Objects.equals makes a null luTypeName match an item type whose
        // name is null.
        for (MfsItemType itemType : itemTypes) {
            if (Objects.equals(itemType.getName(), luTypeName)) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Models a named group of simulation entities and nested child groups, drawn as a rectangular
 * frame around its members and edited through a property table. The frame is a four-corner polygon
 * derived from the bounding box of every entity that core reports for the group, and it is cached
 * in xpointsd. getGlobalPolygon computes it on demand, and onReset or a layer change (when
 * limitFrameToLayer is set) discards it. Drawing, visibility, tooltip placement and hit tests all
 * read that cache. Property access merges the group's own properties with those of up to three
 * embedded containers (mfsGroup, sdxpCsArea, ocsComponent), which are looked up in that order.
 */
package com.dalmelix.simulation.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.MfsGroup;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.ColorProperty;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.ValidationUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Equality and hash code depend only on name, so two groups with the same name are equal whatever
 * their other settings.
 */
public class EntityGroup implements Serializable, Cloneable, IPropertyContainer, IPropertyComparable, ITagContainer, IValidatable {

    private static final long serialVersionUID = 1L;

    /**
     * The name doubles as the id returned by getId and toString; setName also pushes it into the
     * embedded MFS and SDXP objects.
     */
    @StringProperty(key = "id", category = "General", allowEmpty = false, tooltip = "the name of the group of entities")
    protected String name;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected String description;

    /**
     * An empty string means no parent; the name is resolved through core.getEntityGroup, and
     * onCheckProperty rejects values that would create a cycle.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @StringProperty(category = "Group", allowedProvider = "groupNames", allowOther = true, allowOtherEmpty = true, tooltip = "optional parent group (for nested a group)")
    protected String parentGroupName;

    /**
     * A non-empty value overrides the domain that getDomain otherwise derives from the members.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @StringProperty(category = "General", tooltip = "optional \"domain\" name, used when saving the model to separate files, one file per domain.<br>If left empty, the domain name of the group entities is used, if unique.")
    protected String domain;

    @JsonInclude(JsonInclude.Include.ALWAYS)
    @BooleanProperty(category = "Appearance", tooltip = "should the group be drawn transparent, i.e. no background?")
    protected boolean transparent;

    @ColorProperty(category = "Appearance", tooltip = "the color used to draw the background (if not transparent)")
    protected Color backgroundColor;

    @ColorProperty(category = "Appearance", tooltip = "the color used to draw the name and frame (if applicable)")
    protected Color foregroundColor;

    @JsonInclude(JsonInclude.Include.ALWAYS)
    @BooleanProperty(category = "Appearance", tooltip = "should the group be drawn with a (dashed line) frame around it?")
    protected boolean drawFrame;

    /**
     * When true, getGlobalPolygon skips entities not drawn on drawLayer, and visible() throws the
     * cached polygon away whenever the layer changes.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "Appearance", tooltip = """
            should the group frame be limited to the children which are visible on the current layer?
            false: draw frame according to all children irrespective of the layer""")
    protected boolean limitFrameToLayer;

    @DoubleProperty(category = "Appearance", min = 0, tooltip = "size of the frame drawn around the entities")
    protected double frameWidth;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "Appearance", tooltip = "draw the frame as a dashed line (if frame is to be drawn)")
    protected boolean dashedLine;

    @JsonInclude(JsonInclude.Include.ALWAYS)
    @BooleanProperty(category = "Appearance", tooltip = "should the group name be shown?")
    protected boolean drawName;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "Appearance", tooltip = "should the group be drawn in the animation as well?")
    protected boolean drawInAnimation;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "WMS Properties", tooltip = "WMS: is this a conveyor station group?")
    protected boolean conveyorStationGroup;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "WMS Properties", tooltip = "WMS: is this group a strategic area ?")
    protected boolean strategicArea;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected Map<String, Object> tags;

    /**
     * The embedded containers below are omitted from JSON when null; onSave nulls the MFS and SDXP
     * ones when they are not active, and prepareAllProperties creates them for editing.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected MfsGroup mfsGroup;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected SdxpCsArea sdxpCsArea;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected AbstractOverheadComponent ocsComponent;

    /**
     * Cache of every layer used by the group's entities, including their multi-layers; it is built
     * by isDrawOnLayer and cleared only by onReset.
     */
    protected transient Set<Integer> layers;
    /**
     * Layer last passed to visible(); it stays -1 until then and is the layer that
     * getGlobalPolygon filters on when limitFrameToLayer is set.
     */
    protected transient int drawLayer = -1;

    // global polygon
    protected transient double[] xpointsd;
    protected transient double[] ypointsd;

    // viewport polygon
    static final protected int[] xpointsi = new int[4];
    static final protected int[] ypointsi = new int[4];

    /**
     * The transient fields are not serialized, so setCore must run after loading to recreate the
     * entity and child lists.
     */
    protected transient Core core;
    protected transient List<Entity> entities;
    protected transient List<EntityGroup> childGroups;
    protected transient List<Property> properties;

    /**
     * Defaults: the group is transparent with a frame and name, has a light grey frame, a 0.1
     * margin and empty member lists.
     */
    protected EntityGroup() {
        super();
        description = "";
        parentGroupName = "";
        transparent = true;
        drawFrame = true;
        drawName = true;
        backgroundColor = new Color(240, 240, 240);
        foregroundColor = Color.LIGHT_GRAY;
        frameWidth = 0.1;
        tags = new HashMap<>();
        entities = new ArrayList<>();
        childGroups = new ArrayList<>();
    }

    public EntityGroup(Core core, String groupName) {
        this();
        this.core = core;
        this.name = groupName;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the entity and child lists, the
     * embedded objects and the caches; only tags gets a new map. If cloning fails, the error is
     * logged through core and null is returned.
     */
    @Override
    public Object clone() {
        try {
            EntityGroup group = (EntityGroup) super.clone();
            group.tags = new HashMap<>(tags);
            return group;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EntityGroup) {
            EntityGroup other = (EntityGroup) obj;
            return new EqualsBuilder().append(name, other.name).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(name).hashCode();
    }

    /**
     * Drops embedded MFS and SDXP objects that were only created for the editor and are not marked
     * active, so they are not saved.
     */
    public void onSave() {
        if (mfsGroup != null && !mfsGroup.isMfsGroup()) {
            mfsGroup = null;
        }
        if (sdxpCsArea != null && !sdxpCsArea.isSdxpArea()) {
            sdxpCsArea = null;
        }
    }

    /**
     * Clears both geometry caches so the next call rebuilds them from the current entities, and
     * lets the SDXP area reset itself.
     */
    public void onReset() {
        xpointsd = null;
        layers = null;
        if (sdxpCsArea != null) {
            sdxpCsArea.onReset(this, core);
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        ValidationUtils.validateSdxpAreaIsConnected(results, this);
        ValidationUtils.validateSdxpAreaIsOnlyInOneCS(results, this);
    }

    /**
     * Returns true if childGroupName is this group, or if this group is found anywhere below
     * childGroupName, walking core.getChildGroups depth-first. Example: X is a child of Y;
     * X.checkRecursiveChildGroupRelation("Y") finds X among Y's descendants and returns true.
     */
    public boolean checkRecursiveChildGroupRelation(String childGroupName) {
        if (childGroupName.equals(name)) {
            return true;
        } else if (core != null) {
            Collection<EntityGroup> descendants = core.getChildGroups(childGroupName);
            for (EntityGroup descendant : descendants) {
                if (descendant.getName().equals(name)) {
                    return true;
                } else {
                    if (checkRecursiveChildGroupRelation(descendant.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Despite its name, this method returns nothing: it fills the xpointsd/ypointsd cache only
     * when that cache is null. The cache is the union bounding box of the entities, widened by
     * frameWidth on every side. Example: entities spanning x 0..10 and y 0..5 with frameWidth 0.1
     * give the corners (-0.1,-0.3), (10.1,-0.3), (10.1,5.1), (-0.1,5.1). With no matching
     * entities, the box surrounds the origin.
     */
    public void getGlobalPolygon() {
        if (xpointsd == null) {
            xpointsd = new double[4];
            ypointsd = new double[4];
            boolean first = true;
            double xmin = 0, xmax = 0, ymin = 0, ymax = 0;
            for (Entity e : core.getEntitiesInGroupRecursively(getId())) {
                if (limitFrameToLayer && !e.isDrawOnLayer(drawLayer)) {
                    continue;
                }
                double minx = e.getGlobalMinx();
                double maxx = e.getGlobalMaxx();
                double miny = e.getGlobalMiny();
                double maxy = e.getGlobalMaxy();
                if (first) {
                    first = false;
                    xmin = minx;
                    xmax = maxx;
                    ymin = miny;
                    ymax = maxy;
                } else {
                    if (minx < xmin) {
                        xmin = minx;
                    }
                    if (maxx > xmax) {
                        xmax = maxx;
                    }
                    if (miny < ymin) {
                        ymin = miny;
                    }
                    if (maxy > ymax) {
                        ymax = maxy;
                    }
                }
            }
            // The extra 0.1 is added on the ymin side only, which leaves room on that edge beyond
            // the normal margin.
            double extraHeight = 0.1;
            xpointsd[0] = xmin - frameWidth;
            ypointsd[0] = ymin - frameWidth - extraHeight;

            xpointsd[1] = xmax + frameWidth;
            ypointsd[1] = ypointsd[0];

            xpointsd[2] = xpointsd[1];
            ypointsd[2] = ymax + frameWidth;

            xpointsd[3] = xpointsd[0];
            ypointsd[3] = ypointsd[2];
        }
    }

    /**
     * Writes the four cached corners, transformed into viewport pixels, into the caller's arrays,
     * which need at least four slots each.
     */
    public void getViewportPolygon(Viewport viewport, final int[] x, final int[] y) {
        getGlobalPolygon();
        x[0] = viewport.transformXToViewport(xpointsd[0]);
        y[0] = viewport.transformYToViewport(ypointsd[0]);

        x[1] = viewport.transformXToViewport(xpointsd[1]);
        y[1] = viewport.transformYToViewport(ypointsd[1]);

        x[2] = viewport.transformXToViewport(xpointsd[2]);
        y[2] = viewport.transformYToViewport(ypointsd[2]);

        x[3] = viewport.transformXToViewport(xpointsd[3]);
        y[3] = viewport.transformYToViewport(ypointsd[3]);
    }

    /**
     * An invisible group reports no layers at all. Otherwise the lazily built layer set is
     * checked; it is not rebuilt when entities change until onReset runs.
     */
    public boolean isDrawOnLayer(int l) {
        if (!isVisible()) {
            return false;
        }
        if (layers == null) {
            layers = new HashSet<>();
            for (Entity e : core.getEntitiesInGroupRecursively(getId())) {
                layers.add(e.getLayer());
                if (e.getMultiLayers() != null) {
                    layers.addAll(e.getMultiLayers());
                }
            }
        }
        return layers.contains(l);
    }

    /**
     * Records the requested layer before building the polygon, because getGlobalPolygon filters on
     * drawLayer. The cache is dropped only with limitFrameToLayer, since otherwise the frame does
     * not depend on the layer. The overlap test itself is done by MathUtils.visible.
     */
    public boolean visible(double minx, double miny, double maxx, double maxy, int layer) {
        if (drawLayer != layer) {
            if (limitFrameToLayer) {
                xpointsd = null;
            }
            drawLayer = layer;
        }
        getGlobalPolygon();
        return MathUtils.visible(xpointsd, ypointsd, minx, miny, maxx, maxy);
    }

    /**
     * Given the corner order, this equals xpointsd[0], but the loop does not depend on that order;
     * the three getters that follow work the same way.
     */
    public double getGlobalMinx() {
        getGlobalPolygon();
        double result = xpointsd[0];
        for (int i = 0; i < xpointsd.length; i++) {
            if (xpointsd[i] < result) {
                result = xpointsd[i];
            }
        }
        return result;
    }

    public double getGlobalMaxx() {
        getGlobalPolygon();
        double result = xpointsd[0];
        for (int i = 0; i < xpointsd.length; i++) {
            if (xpointsd[i] > result) {
                result = xpointsd[i];
            }
        }
        return result;
    }

    public double getGlobalMiny() {
        getGlobalPolygon();
        double result = ypointsd[0];
        for (int i = 0; i < ypointsd.length; i++) {
            if (ypointsd[i] < result) {
                result = ypointsd[i];
            }
        }
        return result;
    }

    public double getGlobalMaxy() {
        getGlobalPolygon();
        double result = ypointsd[0];
        for (int i = 0; i < ypointsd.length; i++) {
            if (ypointsd[i] > result) {
                result = ypointsd[i];
            }
        }
        return result;
    }

    /**
     * Places the tooltip at the mouse x plus 10 pixels while the mouse is between corners 0 and 1,
     * and otherwise pins it to the nearer edge. Example: with a frame from x=100 to x=200, a mouse
     * at 50 gives 100, at 150 gives 160 and at 250 gives 200.
     */
    public int getViewportToolTipx(Viewport viewport, int mousex) {
        getViewportPolygon(viewport, xpointsi, ypointsi);
        if (mousex < xpointsi[0]) {
            return xpointsi[0];
        } else if (mousex > xpointsi[1]) {
            return xpointsi[1];
        } else {
            return mousex + 10;
        }
    }

    /**
     * Same clamping on y, using corner 0 and corner 2 as the bounds.
     */
    public int getViewportToolTipy(Viewport viewport, int mousey) {
        getViewportPolygon(viewport, xpointsi, ypointsi);
        if (mousey < ypointsi[0]) {
            return ypointsi[0];
        } else if (mousey > ypointsi[2]) {
            return ypointsi[2];
        } else {
            return mousey + 10;
        }
    }

    /**
     * A group counts as visible when it has a background or a frame; drawName alone does not make
     * it visible.
     */
    public boolean isVisible() {
        return !transparent || drawFrame;
    }

    /**
     * The background is filled before the frame so that the outline stays on top. The original
     * stroke is restored after a dashed frame so later drawing is not dashed. The name is drawn 4
     * and 14 pixels from corner 0, and the cast requires a Graphics2D.
     */
    public void onDraw(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);
        if (!isTransparent()) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        g.setColor(getForegroundColor());
        if (drawFrame) {
            Graphics2D g2 = (Graphics2D) g;
            Stroke stroke = g2.getStroke();
            if (isDashedLine()) {
                g2.setStroke(DialogUtils.getDashedStroke());
            }
            g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
            g2.setStroke(stroke);
        }
        if (drawName && viewport.showDetails(core)) {
            g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
        }
    }

    /**
     * Even-odd ray casting on the cached world polygon, which returns false if the polygon has not
     * been computed. Edges with both ends on the same side of y are skipped, so horizontal edges
     * never reach the division. Example: for the box 0..10 and the point (5,5), only the edge at
     * x=0 lies left of the point, so the result flips once to true.
     */
    public boolean contains(double x, double y) {
        boolean result = false;
        if (xpointsd != null) {
            int j = xpointsd.length - 1;
            for (int i = 0; i < xpointsd.length; i++) {
                if ((ypointsd[i] < y && ypointsd[j] >= y) || (ypointsd[j] < y && ypointsd[i] >= y)) {
                    if (xpointsd[i] + (y - ypointsd[i]) / (ypointsd[j] - ypointsd[i]) * (xpointsd[j] - xpointsd[i]) < x) {
                        result = !result;
                    }
                }
                j = i;
            }
        }
        return result;
    }

    /**
     * Returns the smallest absolute x or y gap to any corner coordinate, which is the distance to
     * the nearest frame line extended, not a Euclidean distance. Example: point (5,5) against x
     * -0.1..10.1 and y -0.3..5.1 gives 0.1. The result is Double.MAX_VALUE while the polygon is
     * uncomputed.
     */
    public double distanceToFrame(double x, double y) {
        double result = Double.MAX_VALUE;
        if (xpointsd != null) {
            for (int i = 0; i < xpointsd.length; i++) {
                result = Math.min(result, Math.abs(xpointsd[i] - x));
                result = Math.min(result, Math.abs(ypointsd[i] - y));
            }
        }
        return result;
    }

    /**
     * True when the given rectangle fully encloses the polygon's bounding box; it reads the cache
     * directly, so the polygon must already be computed.
     */
    public boolean contained(double minx, double miny, double maxx, double maxy) {
        double _minx = xpointsd[0];
        double _miny = ypointsd[0];
        double _maxx = xpointsd[0];
        double _maxy = ypointsd[0];
        for (int i = 0; i < xpointsd.length; i++) {
            if (xpointsd[i] < _minx) {
                _minx = xpointsd[i];
            }
            if (xpointsd[i] > _maxx) {
                _maxx = xpointsd[i];
            }
            if (ypointsd[i] < _miny) {
                _miny = ypointsd[i];
            }
            if (ypointsd[i] > _maxy) {
                _maxy = ypointsd[i];
            }
        }
        return minx <= _minx && maxx >= _maxx && miny <= _miny && maxy >= _maxy;
    }

    @Override
    public String getId() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Because hashCode depends on name, renaming changes the group's hash value; the embedded MFS
     * and SDXP objects receive the new name too.
     */
    public void setName(String groupName) {
        this.name = groupName;
        if (mfsGroup != null) {
            mfsGroup.setGroupName(groupName);
        }
        if (sdxpCsArea != null) {
            sdxpCsArea.setAreaName(groupName);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParentGroupName() {
        return parentGroupName;
    }

    public void setParentGroupName(String parentGroup) {
        this.parentGroupName = parentGroup;
    }

    /**
     * Without an explicit domain, returns the domain shared by the direct entities and the child
     * groups, where each child is resolved through its own getDomain. Any disagreement yields
     * null. Example: entities in "a" and "a" plus a child group in "b" gives null. A null domain
     * on the first member is passed over and the next member's domain is used.
     */
    public String getDomain() {
        if (StringUtils.isNotEmpty(domain)) {
            return domain;
        }
        String childDomain = null;
        for (Entity e : entities) {
            if (childDomain == null) {
                childDomain = e.getDomain();
            } else if (!childDomain.equals(e.getDomain())) {
                return null;
            }
        }
        for (EntityGroup eg : childGroups) {
            if (childDomain == null) {
                childDomain = eg.getDomain();
            } else if (!childDomain.equals(eg.getDomain())) {
                return null;
            }
        }
        return childDomain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isDrawFrame() {
        return drawFrame;
    }

    public void setDrawFrame(boolean drawFrame) {
        this.drawFrame = drawFrame;
    }

    public boolean isLimitFrameToLayer() {
        return limitFrameToLayer;
    }

    public void setLimitFrameToLayer(boolean limitFrameToLayer) {
        this.limitFrameToLayer = limitFrameToLayer;
    }

    public double getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(double frameWidth) {
        this.frameWidth = frameWidth;
    }

    public boolean isDashedLine() {
        return dashedLine;
    }

    public void setDashedLine(boolean dashedLine) {
        this.dashedLine = dashedLine;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isDrawName() {
        return drawName;
    }

    public void setDrawName(boolean drawName) {
        this.drawName = drawName;
    }

    public boolean isDrawInAnimation() {
        return drawInAnimation;
    }

    public void setDrawInAnimation(boolean drawInAnimation) {
        this.drawInAnimation = drawInAnimation;
    }

    public boolean isConveyorStationGroup() {
        return conveyorStationGroup;
    }

    public void setConveyorStationGroup(boolean conveyorStationGroup) {
        this.conveyorStationGroup = conveyorStationGroup;
    }

    public boolean isStrategicArea() {
        return strategicArea;
    }

    public void setStrategicArea(boolean strategicArea) {
        this.strategicArea = strategicArea;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public Map<String, Object> getTags() {
        return tags;
    }

    @Override
    public Core getCore() {
        return core;
    }

    /**
     * The member lists are recreated only when they are null, as after deserialization, so lists
     * already filled are kept.
     */
    public void setCore(Core core) {
        this.core = core;
        if (entities == null) {
            entities = new ArrayList<>();
            childGroups = new ArrayList<>();
        }
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * A LinkedHashSet drops duplicates and keeps discovery order: own entities first, then
     * descendants depth-first. The set of visited group names stops a group from being walked
     * twice, so cyclic parent links still terminate.
     */
    public List<Entity> getEntitiesRecursively() {
        Set<String> checked = new HashSet<>();
        Set<Entity> resultSet = new LinkedHashSet<>();
        addEntitiesRecursively(resultSet, checked);
        return new ArrayList<>(resultSet);
    }

    protected void addEntitiesRecursively(Set<Entity> resultSet, Set<String> checked) {
        if (!checked.contains(name)) {
            checked.add(name);
            resultSet.addAll(getEntities());
            getChildGroups().forEach(child -> child.addEntitiesRecursively(resultSet, checked));
        }
    }

    public List<EntityGroup> getChildGroups() {
        return childGroups;
    }

    public List<EntityGroup> getChildGroupsRecursively() {
        Set<String> checked = new HashSet<>();
        Set<EntityGroup> resultSet = new LinkedHashSet<>();
        addChildGroupsRecursively(resultSet, checked);
        return new ArrayList<>(resultSet);
    }

    /**
     * Adds all direct children before descending into each child, and stops at any group name
     * already visited. This group appears in the result only if a cycle leads back to it.
     */
    protected void addChildGroupsRecursively(Set<EntityGroup> resultSet, Set<String> checked) {
        if (!checked.contains(name)) {
            checked.add(name);
            resultSet.addAll(getChildGroups());
            getChildGroups().forEach(child -> child.addChildGroupsRecursively(resultSet, checked));
        }
    }

    public List<EntityGroup> getParentGroupsRecursively() {
        Set<String> checked = new HashSet<>();
        Set<EntityGroup> resultSet = new LinkedHashSet<>();
        addParentGroupRecursively(resultSet, checked);
        return new ArrayList<>(resultSet);
    }

    /**
     * Follows the parent chain upward until a group has no parent or a name repeats.
     */
    protected void addParentGroupRecursively(Set<EntityGroup> resultSet, Set<String> checked) {
        if (!checked.contains(name)) {
            checked.add(name);
            EntityGroup parent = getParentGroup();
            if (parent != null) {
                resultSet.add(parent);
                parent.addParentGroupRecursively(resultSet, checked);
            }
        }
    }

    public boolean isEmpty() {
        return childGroups.isEmpty() && entities.isEmpty();
    }

    /**
     * Returns the ids of direct child groups only.
     */
    public List<String> getChildGroupNames(String group) {
        return getChildGroups().stream().map(EntityGroup::getId).collect(Collectors.toList());
    }

    /**
     * The empty default parentGroupName is passed to core unchanged, so the result for "no parent"
     * is whatever core returns for that name.
     */
    public EntityGroup getParentGroup() {
        return core.getEntityGroup(parentGroupName);
    }

    public MfsGroup getMfsGroup() {
        return mfsGroup;
    }

    public void setMfsGroup(MfsGroup mfsGroup) {
        this.mfsGroup = mfsGroup;
    }

    public SdxpCsArea getSdxpCsArea() {
        return sdxpCsArea;
    }

    public void setSdxpCsArea(SdxpCsArea sdxpCsArea) {
        this.sdxpCsArea = sdxpCsArea;
    }

    public AbstractOverheadComponent getOcsComponent() {
        return ocsComponent;
    }

    public void setOcsComponent(AbstractOverheadComponent component) {
        ocsComponent = component;
    }

    /**
     * Created lazily because the field is transient and is null after loading.
     */
    @Override
    public List<Property> getProperties() {
        if (properties == null) {
            properties = new ArrayList<>();
        }
        return properties;
    }

    /**
     * Null objects are skipped, and the order mfs, sdxp, ocs sets the priority in getProperty and
     * getPropertyTooltip.
     */
    public Collection<IPropertyContainer> getEmbedded() {
        ArrayList<IPropertyContainer> result = new ArrayList<>();
        CollectionUtils.addIgnoreNull(result, mfsGroup);
        CollectionUtils.addIgnoreNull(result, sdxpCsArea);
        CollectionUtils.addIgnoreNull(result, ocsComponent);
        return result;
    }

    @Override
    public List<Property> getAllProperties() {
        // properties of this container
        List<Property> allProperties = IPropertyContainer.super.getAllProperties();

        // properties of the embedded objects that are present
        getEmbedded().forEach(sub -> allProperties.addAll(sub.getProperties()));

        return allProperties;

    }

    /**
     * Missing MFS and SDXP objects are created here so that the editor can show their fields;
     * onSave removes them again if they stay inactive. No OCS component is created. Each embedded
     * list is cleared before prepareProperties so that repeated calls do not duplicate entries.
     */
    @Override
    public List<Property> prepareAllProperties() {
        // properties of this container
        List<Property> allProperties = IPropertyContainer.super.prepareAllProperties();

        // embedded objects, may be null
        if (mfsGroup == null) {
            mfsGroup = new MfsGroup(name);
        }
        if (sdxpCsArea == null) {
            sdxpCsArea = new SdxpCsArea(name);
        }

        // get propertys of embedded objects
        getEmbedded().forEach(sub -> {
            // recreate properties
            sub.getProperties().clear();
            allProperties.addAll(sub.prepareProperties(core));
        });

        return allProperties;

    }

    /**
     * Checks the group's own tooltip first, then each embedded object in getEmbedded order, and
     * returns the first non-null one.
     */
    @Override
    public String getPropertyTooltip(String key) {
        String tooltip = IPropertyContainer.super.getPropertyTooltip(key);
        if (tooltip != null) {
            return tooltip;
        } else {
            for (IPropertyContainer embedded : getEmbedded()) {
                tooltip = PropertyEvaluator.getPropertyTooltips(embedded, embedded.getClass(), core).get(key);
                if (tooltip != null) {
                    return tooltip;
                }
            }
        }
        return null;
    }

    /**
     * Only parentGroupName is validated from the table; the result is an error message, or null
     * when the value is acceptable.
     */
    public String onCheck(PropertyTable table) {
        String value = table.getPropertyValueForKey("parentGroupName");
        String result = onCheckProperty("parentGroupName", value);
        if (result != null) {
            return result;
        }

        return null;
    }

    /**
     * Example: X is a child of Y; setting Y's parent to X calls
     * X.checkRecursiveChildGroupRelation("Y"), which finds X below Y and returns the error.
     */
    @Override
    public String onCheckProperty(String key, String newValue) {
        // test for recursive parentGroup relations
        if ("parentGroupName".equals(key) && StringUtils.isNotEmpty(newValue)) {
            EntityGroup parentGroup = core.getEntityGroup(newValue);
            if (parentGroup != null && parentGroup.checkRecursiveChildGroupRelation(name)) {
                return "circular group relationship detected: you may not set parent group " + newValue;
            }
        }
        return null;
    }

    /**
     * Applies pending property edits to the group first and then to each embedded object present.
     */
    public void onAllPropertiesChanged() {
        PropertyEvaluator.onPropertiesChanged(this, core);
        getEmbedded().forEach(sub -> PropertyEvaluator.onPropertiesChanged(sub, core));
    }

    public void clearAllProperties() {
        getProperties().clear();
        getEmbedded().forEach(sub -> sub.getProperties().clear());
    }

    /**
     * The group's own properties take precedence; otherwise the first embedded object holding the
     * key wins.
     */
    @Override
    public Property getProperty(String key) {
        // first check own properties
        Property property = IPropertyContainer.super.getProperty(key);
        if (property == null) {
            // then properties of embedded objects
            for (IPropertyContainer sub : getEmbedded()) {
                property = sub.getProperty(key);
                if (property != null) {
                    break;
                }
            }
        }
        return property;
    }

    /**
     * Builds an HTML fragment separated by <br>; child groups appear as their names because
     * toString returns the name.
     */
    public String getToolTip() {
        String tooltip = "id=" + getId()
                + "<br>class=" + getClass().getSimpleName()
                + "<br>parent=" + parentGroupName
                + "<br>childGroups=" + childGroups.toString()
                + "<br>entities=" + entities.size();
        if (sdxpCsArea != null) {
            tooltip += sdxpCsArea.getToolTip();
        }
        if (mfsGroup != null) {
            tooltip += mfsGroup.getToolTip();
        }
        return tooltip;
    }

    @Override
    public String toString() {
        return name;
    }

}

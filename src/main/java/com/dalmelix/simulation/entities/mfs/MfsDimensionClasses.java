/*
 * Keeps four lists of dimension classes (length, width, height and weight) for an SOC and moves
 * them between JSON, a generic Entity property store and validation. After loading, onLoad should
 * run before the other methods, because it replaces missing lists with empty ones that onValidate
 * and hasAnyClassesDefined iterate without null checks, and it drops entries whose isDefaults() is
 * true. onAttributesChanged copies the lists into the entity under fixed property names, and
 * onPropertiesChanged reads them back under the same names, so the two must change together. clone
 * gives the copy its own lists, while the MfsDimensionClass elements stay shared.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the length, width, height and weight classes defined for an SOC.
 */
@JsonTypeInfo(use = Id.NONE)
public class MfsDimensionClasses implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Each list starts empty, but deserialize and onPropertiesChanged replace it as a whole, so a
     * reference taken earlier may no longer be the one held here.
     */
    @PropertyTooltip("list of length classes defined for this SOC:<br>" +
            "each class is defined by the class number and the maximum length (in mm) for the class")
    protected List<MfsDimensionClass> lengthClasses = new ArrayList<MfsDimensionClass>();
    @PropertyTooltip("list of width classes defined for this SOC:<br>" +
            "each class is defined by the class number and the maximum width (in mm) for the class")
    protected List<MfsDimensionClass> widthClasses = new ArrayList<MfsDimensionClass>();
    @PropertyTooltip("list of height classes defined for this SOC:<br>" +
            "each class is defined by the class number and the maximum height (in mm) for the class")
    protected List<MfsDimensionClass> heightClasses = new ArrayList<MfsDimensionClass>();
    @PropertyTooltip("list of weight classes defined for this SOC:<br>" +
            "each class is defined by the class number and the maximum weight (in gramm) for the class")
    protected List<MfsDimensionClass> weightClasses = new ArrayList<MfsDimensionClass>();

    /**
     * Jackson calls this when the JSON holds a property with this key and passes the nested
     * object. Its four lists are adopted as they are, not copied, so both objects share them
     * afterwards, and a null list stays null until onLoad runs.
     */
    @JsonProperty("com.dalmelix.simulation.entities.mfs.MfsDimensionClasses")
    public void deserialize(MfsDimensionClasses r) {
        this.lengthClasses = r.getLengthClasses();
        this.widthClasses = r.getWidthClasses();
        this.heightClasses = r.getHeightClasses();
        this.weightClasses = r.getWeightClasses();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the field references. The next four lines give the copy its own
        // ArrayLists, so adding or removing classes on one object leaves the other unchanged, but
        // both still point to the same MfsDimensionClass objects.
        MfsDimensionClasses entity = (MfsDimensionClasses) super.clone();
        entity.lengthClasses = new ArrayList<MfsDimensionClass>(lengthClasses);
        entity.widthClasses = new ArrayList<MfsDimensionClass>(widthClasses);
        entity.heightClasses = new ArrayList<MfsDimensionClass>(heightClasses);
        entity.weightClasses = new ArrayList<MfsDimensionClass>(weightClasses);
        return entity;
    }

    /**
     * Prepares the class lists after loading: missing lists are replaced by empty ones
     * and class definitions holding only default values are removed.
     */
    public void onLoad() {
        if (null == lengthClasses)
            lengthClasses = new ArrayList<MfsDimensionClass>();
        if (null == widthClasses)
            widthClasses = new ArrayList<MfsDimensionClass>();
        if (null == heightClasses)
            heightClasses = new ArrayList<MfsDimensionClass>();
        if (null == weightClasses)
            weightClasses = new ArrayList<MfsDimensionClass>();
        // Entries are removed through the Iterator because calling list.remove inside a for-each
        // loop over the same list throws ConcurrentModificationException. For example, [A, D, B]
        // where only D is all defaults becomes [A, B].
        for (List<MfsDimensionClass> list : Arrays.asList(lengthClasses, widthClasses, heightClasses, weightClasses)) {
            Iterator<MfsDimensionClass> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().isDefaults()) {
                    it.remove();
                }
            }
        }
    }

    public void onAttributesChanged(Entity entity) {
        // These property names must match the ones read in onPropertiesChanged; each list is shown
        // in the MFS category as a list of MfsDimensionClass objects.
        entity.setListProperty("lengthClasses", lengthClasses, "MFS", entity.createPojoListProperty(MfsDimensionClass.class));
        entity.setListProperty("widthClasses", widthClasses, "MFS", entity.createPojoListProperty(MfsDimensionClass.class));
        entity.setListProperty("heightClasses", heightClasses, "MFS", entity.createPojoListProperty(MfsDimensionClass.class));
        entity.setListProperty("weightClasses", weightClasses, "MFS", entity.createPojoListProperty(MfsDimensionClass.class));
    }

    public void onPropertiesChanged(Entity entity) {
        // Each field takes whatever list the entity returns, replacing the previous list instead
        // of merging with it.
        lengthClasses = entity.getListProperty("lengthClasses", MfsDimensionClass.class);
        widthClasses = entity.getListProperty("widthClasses", MfsDimensionClass.class);
        heightClasses = entity.getListProperty("heightClasses", MfsDimensionClass.class);
        weightClasses = entity.getListProperty("weightClasses", MfsDimensionClass.class);
    }

    /**
     * Validates all class lists and adds a message to the results for
     * each duplicate entry found.
     */
    public void onValidate(Entity entity, List<ValidationMessage> results) {
        // Each list is checked on its own, so the same class number appearing in the length list
        // and in the weight list is not reported.
        onValidate(entity, "lengthClasses", lengthClasses, results);
        onValidate(entity, "widthClasses", widthClasses, results);
        onValidate(entity, "heightClasses", heightClasses, results);
        onValidate(entity, "weightClasses", weightClasses, results);
    }

    /**
     * Compares every pair once with MfsDimensionClass.equals, so n entries need n*(n-1)/2
     * comparisons and produce one message per equal pair. For example, three equal entries at
     * indexes 0, 1 and 2 give the pairs (0,1), (0,2) and (1,2), and so three messages. Despite its
     * name, the list parameter receives each of the four lists in turn, and it must not be null.
     */
    public void onValidate(Entity entity, String fieldName, List<MfsDimensionClass> lengthClasses, List<ValidationMessage> results) {
        for (int i = 0; i < lengthClasses.size(); i++) {
            for (int j = i + 1; j < lengthClasses.size(); j++) {
                if (lengthClasses.get(i).equals(lengthClasses.get(j)))
                    results.add(new ValidationMessage(entity, fieldName, "duplicate entries for class number " + lengthClasses.get(i).getNumber(), ValidationMessage.Severity.MEDIUM));
            }
        }
    }

    public List<MfsDimensionClass> getLengthClasses() {
        return lengthClasses;
    }

    public List<MfsDimensionClass> getWidthClasses() {
        return widthClasses;
    }

    public List<MfsDimensionClass> getHeightClasses() {
        return heightClasses;
    }

    public List<MfsDimensionClass> getWeightClasses() {
        return weightClasses;
    }

    /**
     * @return True if at least one dimension class is defined, false if all
     * classes are unused.
     */
    public boolean hasAnyClassesDefined() {
        // Expects non-null lists, as onLoad leaves them; a single entry in any of the four lists
        // is enough to return true.
        return !lengthClasses.isEmpty() || !widthClasses.isEmpty() || !heightClasses.isEmpty()
                || !weightClasses.isEmpty();
    }
}

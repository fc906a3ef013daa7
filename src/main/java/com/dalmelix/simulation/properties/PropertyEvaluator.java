/*
 * Synchronises annotated fields of model objects with a property container, in both directions,
 * using reflection. onAttributesChanged reads fields and publishes them as typed properties under
 * slash-joined keys and categories. onPropertiesChanged reads the values back into the fields,
 * deriving the keys the same way. onEnterRuntimeMode copies @StashProperty fields into the
 * entity's stash, and onExitRuntimeMode later writes them back and drops the stash, so enter must
 * run before exit. The remaining methods collect tooltips per key and rewrite entity id or group
 * name references held in annotated fields. The static provider registry is shared state, read
 * whenever string properties are published.
 */
package com.dalmelix.simulation.properties;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.StringListProperty;
import com.dalmelix.simulation.editor.TriState;
import com.dalmelix.simulation.entities.mfs.MfsGroup;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;

import java.awt.Color;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A static-only helper. Every reflective pass walks the class chain itself, because
 * getDeclaredFields returns only the fields declared on one class and never inherited ones.
 */
public class PropertyEvaluator {
  
  /**
   * Maps the name given in a StringProperty's allowedProvider attribute to a function that
   * computes allowed values for a container. A name that was never registered yields null, and
   * publishing then falls back to the static allowed list.
   */
  private static Map<String, Function<IPropertyContainer, String[]>> stringAllowedValuesProviderMap = new HashMap<>();
  
  /**
   * A second registration under the same key replaces the earlier provider, since this is a plain
   * HashMap put.
   */
  public static void registerStringAllowedValuesProvider(String key, Function<IPropertyContainer, String[]> provider) {
    stringAllowedValuesProviderMap.put(key, provider);
  }
  
  /**
   * Returns null when nothing is registered under the key.
   */
  public static Function<IPropertyContainer, String[]> getStringAllowedValuesProvider(String key) {
    return stringAllowedValuesProviderMap.get(key);
  }

  /**
   * Creates the stash first because the per-class pass writes into it without checking. It then
   * walks from the runtime class upward, subclass first, for as long as the class is still an
   * Entity type, so fields declared on every entity level are stashed.
   */
  public static void onEnterRuntimeMode(Entity entity) {
    if (entity.getStash() == null) {
      entity.setStash(new HashMap<String, Object>());
    }
    Class c = entity.getClass();
    while (Entity.class.isAssignableFrom(c)) {
      onEnterRuntimeMode(entity, c, entity.getCore());
      c = c.getSuperclass();
    }
  }

  public static void onEnterRuntimeMode(IPropertyContainer entity, Class c, Core core) {
    try {
      for (Field f: c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
          f.setAccessible(true);
          if (f.isAnnotationPresent(StashProperty.class)) {
            // getMethod finds only a public clone(), so a Cloneable type whose clone() is still
            // protected ends up in the NoSuchMethodException branch and is only warned about.
            if (Cloneable.class.isAssignableFrom(f.getType())) {
              try {
                Method cloneMethod = f.getType().getMethod("clone");
                Object object = f.get(entity);
                if (object != null) {
                  Object clone = cloneMethod.invoke(object);
                  if (clone != null) {
                    entity.getStash().put(f.getName(), clone);
                  } else {
                    core.logWarn(entity, "field "+f.getName()+" annotated with @StashProperty but clone() returns null!");
                  }
                }
              } catch (NoSuchMethodException e) {
                core.logWarn(entity, "field "+f.getName()+" annotated with @StashProperty but not clone() method not accessible!");
              }
            } else if (List.class.isAssignableFrom(f.getType())) {
              List listObject = (List) f.get(entity);
              // The copy is a fresh instance of the list's concrete class, so that class needs an
              // accessible no-arg constructor; ArrayList, for example, qualifies. Entries that are
              // not Cloneable or cannot be cloned are left out with a warning, so the stashed list
              // can be shorter than the live one.
              List clonedList = (List) listObject.getClass().getDeclaredConstructor().newInstance();
              for (Object entry : listObject) {
                if (Cloneable.class.isAssignableFrom(entry.getClass())) {
                  try {
                    Method cloneMethod = entry.getClass().getMethod("clone");
                    Object clone = cloneMethod.invoke(entry);
                    if (clone != null) {
                      clonedList.add(clone);
                    } else {
                      core.logWarn(entity, "list field "+f.getName()+" annotated with @StashProperty but clone() of " + entry.getClass().getSimpleName() + " returns null!");
                    }
                  } catch (NoSuchMethodException e) {
                    core.logWarn(entity, "list field "+f.getName()+" annotated with @StashProperty but no clone() method for entry "+ entry.getClass().getSimpleName()+"!");
                  }
                } else {
                  core.logWarn(entity, "list field "+f.getName()+" annotated with @StashProperty but entry " + entry.getClass().getSimpleName() + " not Cloneable!");
                }
              }
              // The rebuilt list is stored even when some entries were dropped.
              entity.getStash().put(f.getName(), clonedList);
            } else if (Integer.class.isAssignableFrom(f.getType()) || f.getType().equals(int.class)) {
              Object object = f.get(entity);
              if (object != null) {
                // The value is unboxed and then autoboxed again by the map, so the stash always
                // holds an Integer for these fields.
                entity.getStash().put(f.getName(), ((Integer) object).intValue());
              }
            } else if (String.class.isAssignableFrom(f.getType())) {
              Object object = f.get(entity);
              if (object != null) {
                entity.getStash().put(f.getName(), object);
              }
            } else {
              // Any other field type is not stashed at all and is only reported.
              core.logWarn(entity, "field "+f.getName()+" annotated with @StashProperty but not Cloneable!");
            }
          }
        }
      }
    } catch (Throwable e) {
      // Any failure, reflective or otherwise, is logged and printed. Fields handled before the
      // failure stay stashed, and the rest of this class's fields are skipped.
      core.logError(entity, e.toString(), e);
      System.err.println(e);
    }
  }
  
  /**
   * Does nothing unless a stash exists, which in practice means onEnterRuntimeMode ran first. It
   * restores the fields class by class, subclass first, then drops the stash, so a second call is
   * a no-op.
   */
  public static void onExitRuntimeMode(Entity entity) {
    if (entity.getStash() != null) {
      Class c = entity.getClass();
      while (Entity.class.isAssignableFrom(c)) {
        onExitRuntimeMode(entity, c, entity.getCore());
        c = c.getSuperclass();
      }
      entity.setStash(null);
    }
  }
  
  /**
   * Writes each stashed copy back into its field and republishes that field through
   * onAttributesChanged, so the editor property shows the restored value. Because the stash holds
   * copies, changes made during runtime to the live objects do not survive the restore. Returns
   * true when at least one field was restored.
   */
  public static boolean onExitRuntimeMode(IPropertyContainer entity, Class c, Core core) {
    boolean changedAttributes = false;
    try {
      for (Field f: c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
          f.setAccessible(true);
          if (f.isAnnotationPresent(StashProperty.class)) {
            Object clone = entity.getStash().get(f.getName());
            if (clone != null) {
              // This test is true only for a primitive int field, which needs setInt to unbox the
              // stored Integer; every other type goes through set.
              if (int.class.isAssignableFrom(f.getType())) {
                f.setInt(entity, (Integer) clone);
              } else {
                f.set(entity, clone);
              }
              // The container is passed as both target and source with null prefixes, so the key
              // is derived exactly as for a top-level field of the entity.
              onAttributesChanged(f, entity, entity, null, null);
              changedAttributes = true;
            } else {
              // A missing stash entry is normal for fields that were null on entry. It is only
              // warned about when the field also carries @EmbeddedProperties that is not nullable.
              EmbeddedProperties ep = f.getAnnotation(EmbeddedProperties.class);
              if (ep != null && !ep.nullable()) {
                core.logWarn(entity, "field "+f.getName()+" annotated with @StashProperty but no stashed clone found!");
              }
            }
          }
        }
      }
    } catch (Throwable e) {
      core.logError(entity, e.toString(), e);
      System.err.println(e);
    }
    return changedAttributes;
  }
  
  /**
   * Drops null or empty parts. For example, ("Layout","Size") gives "Layout/Size", (null,"Size")
   * gives "Size", and ("Layout","") gives "Layout".
   */
  private static String joinCategory(String parent, String child) {
    if (parent == null || parent.isEmpty()) {
      return child;
    } else if (child == null || child.isEmpty()) {
      return parent;
    } else {
      return parent + "/" + child;
    }
  }

  /**
   * Property keys use the same slash-joining rule as categories.
   */
  private static String joinKey(String parent, String child) {
    return joinCategory(parent, child);
  }

  /**
   * Resolves an annotation's key attribute against the field. With parent "drive" and field speed:
   * key "" gives "drive/speed", "motor/" gives "drive/motor/speed", "_" gives "drive", and "max"
   * gives "drive/max". The "_" form lets an embedded object's properties sit directly at its
   * parent's level, and with a null parent it yields null.
   */
  private static String joinKey(String parent, String child, Field f) {
    if (child == null || child.isEmpty()) {
      return joinKey(parent, f.getName());
    } else if (child.endsWith("/")) {
      return joinKey(parent, child + f.getName());
    } else if (child.equals("_")) {
      return parent;
    } else {
      return joinKey(parent, child);
    }
  }

  /**
   * Collects the Entity class chain from the runtime class upward, then iterates it in reverse, so
   * the topmost Entity class is published first and the runtime class last.
   */
  public static void onAttributesChanged(Entity entity) {
    Class c = entity.getClass();
    List<Class<Entity>> classes = new ArrayList<>();
    while (Entity.class.isAssignableFrom(c)) {
      classes.add(c);
      c = c.getSuperclass();
    }
    ListIterator<Class<Entity>> classIter = classes.listIterator(classes.size());
    while (classIter.hasPrevious()) {
      Class<Entity> currentClass = classIter.previous();
      onAttributesChanged(entity, currentClass, entity.getCore());
    }
  }

  /**
   * Same base-first order, but the chain is bounded by Serializable rather than Entity, which
   * suits containers that are not entities; the core is passed explicitly.
   */
  public static void onAttributesChanged(IPropertyContainer entity, Core core) {
    Class c = entity.getClass();
    List<Class> classes = new ArrayList<>();
    while (Serializable.class.isAssignableFrom(c)) {
      classes.add(c);
      c = c.getSuperclass();
    }
    ListIterator<Class> classIter = classes.listIterator(classes.size());
    while (classIter.hasPrevious()) {
      // The element is used only as the class argument of the single-class overload.
      Class<Entity> currentClass = classIter.previous();
      onAttributesChanged(entity, currentClass, core);
    }
  }

  /**
   * Publishes the fields declared on one class with no prefixes. A failure is logged instead of
   * thrown, and the remaining fields of that class are skipped.
   */
  public static void onAttributesChanged(IPropertyContainer entity, Class c, Core core) {
    try {
      onAttributesChanged(entity, entity, null, null, c);
    } catch (Throwable e) {
      core.logError(entity, e.toString(), e);
      System.err.println(e);
    }
  }

  /**
   * Recursive entry for embedded objects. It walks the embedded object's own Serializable chain
   * base-first and carries the category and key prefixes built from the enclosing field. A class
   * that is not Serializable contributes no properties.
   */
  public static void onAttributesChanged(IPropertyContainer entity, Object object, String categoryPrefix, String keyPrefix) throws IllegalArgumentException, IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, SecurityException {
    Class c = object.getClass();
    List<Class> classes = new ArrayList<>();
    while (Serializable.class.isAssignableFrom(c)) {
      classes.add(c);
      c = c.getSuperclass();
    }
    ListIterator<Class> classIter = classes.listIterator(classes.size());
    while (classIter.hasPrevious()) {
      Class currentClass = classIter.previous();
      onAttributesChanged(entity, object, categoryPrefix, keyPrefix, currentClass);
    }
  }

  /**
   * Only non-static, non-transient fields take part, matching every other pass in this class.
   */
  private static void onAttributesChanged(IPropertyContainer entity, Object object, String categoryPrefix, String keyPrefix, Class c) throws IllegalArgumentException, IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, SecurityException {
    for (Field f: c.getDeclaredFields()) {
      if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
        onAttributesChanged(f, entity, object, categoryPrefix, keyPrefix);
      }
    }
  }

  /**
   * Picks the first annotation present in this fixed order: Embedded, Boolean, TriState, Integer,
   * String, Double, Long, Color, List, GroovyCode, and finally Jackson's JsonProperty. A field
   * carrying several of them is handled only by the first. Each branch derives the category and
   * key, then hands the current field value to the container's matching setter.
   */
  private static void onAttributesChanged(Field f, IPropertyContainer entity, Object object, String categoryPrefix, String keyPrefix) throws IllegalArgumentException, IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, SecurityException {
    f.setAccessible(true);
    if (f.isAnnotationPresent(EmbeddedProperties.class)) {
      // A null embedded object is skipped, so none of its nested properties are published.
      Object embeddedObject = f.get(object);
      if (embeddedObject != null) {
        EmbeddedProperties p = f.getAnnotation(EmbeddedProperties.class);
        String category = joinCategory(categoryPrefix, p.category());
        String key = joinKey(keyPrefix, p.key(), f);
        onAttributesChanged(entity, embeddedObject, category, key);
      }
    } else if (f.isAnnotationPresent(BooleanProperty.class)) {
      BooleanProperty p = f.getAnnotation(BooleanProperty.class);
      String category = joinCategory(categoryPrefix, p.category());
      String key = joinKey(keyPrefix, p.key(), f);
      entity.setBooleanProperty(key, (Boolean) f.get(object), category);
    } else if (f.isAnnotationPresent(TriStateProperty.class)) {
      TriStateProperty p = f.getAnnotation(TriStateProperty.class);
      String category = joinCategory(categoryPrefix, p.category());
      String key = joinKey(keyPrefix, p.key(), f);
      entity.setTriStateProperty(key, (TriState) f.get(object), category);
    } else if (f.isAnnotationPresent(IntegerProperty.class)) {
      IntegerProperty p = f.getAnnotation(IntegerProperty.class);
      String category = joinCategory(categoryPrefix, p.category());
      String key = joinKey(keyPrefix, p.key(), f);
      // Annotation arrays are never null, so an empty array stands for no allowed list. Without
      // one, the value is published with its min and max range; with one, the int cast unboxes the
      // field value.
      String[] allowed = (p.allowed().length == 0) ? null : p.allowed();
      if (allowed == null) {
        entity.setIntegerProperty(key, (Integer) f.get(object), p.min(), p.max(), category);
      } else {
        entity.setIntegerProperty(key, (int) f.get(object), allowed, category);
      }
    } else if (f.isAnnotationPresent(StringProperty.class)) {
      StringProperty p = f.getAnnotation(StringProperty.class);
      String category = joinCategory(categoryPrefix, p.category());
      String key = joinKey(keyPrefix, p.key(), f);
      String[] allowed = (p.allowed().length == 0) ? null : p.allowed();
      // Used only when no explicit allowed list exists. The enum constants become strings through
      // toString, and allowEmpty prepends "", so an enum {A, B} yields ["", "A", "B"].
      if (allowed == null && p.allowedEnumNames() != Void.class) {
        allowed = ArrayUtils.toStringArray(p.allowedEnumNames().getEnumConstants());
        if (p.allowEmpty()) {
          allowed = ArrayUtils.addFirst(allowed, "");
        }
      }
      Function<IPropertyContainer, String[]> allowedProvider = null;
      // A provider name that is not registered leaves this null, and the static list decides
      // instead.
      if (!p.allowedProvider().isEmpty()) {
        allowedProvider = stringAllowedValuesProviderMap.get(p.allowedProvider());
      }
      // A list-typed field becomes a StringListProperty that carries the allowed list and the
      // provider. The checker further down applies only to single string fields.
      if (List.class.isAssignableFrom(f.getType())) {
        StringListProperty property = new StringListProperty();
        property.setAllowed(allowed);
        property.setAllowedProvider(allowedProvider);
        property.setAllowOther(p.allowOther());
        entity.setListProperty(key, (List) f.get(object), category, property);
      } else {
        String value = (String) f.get(object);
        // A provider takes precedence over a static allowed list. With neither, a plain string
        // property is published, governed only by allowEmpty.
        if (allowedProvider != null) {
          entity.setStringProperty(key, value, allowedProvider, p.allowOther(), p.allowOtherEmpty(), category);
        } else if (allowed == null) {
          entity.setStringProperty(key, value, p.allowEmpty(), category);
        } else {
          entity.setStringProperty(key, value, allowed, p.allowOther(), p.allowOtherEmpty(), category);
        }
        // A new checker instance is built through its no-arg constructor each time the field is
        // published. It is attached to the property just stored under this key, which is cast to
        // the editor's StringProperty type.
        if (p.checker() != Void.class && IPropertyValueChecker.class.isAssignableFrom(p.checker())) {
          IPropertyValueChecker checker = (IPropertyValueChecker) (p.checker().getDeclaredConstructor().newInstance());
          ((com.dalmelix.simulation.editor.StringProperty) entity.getProperty(key)).setChecker(checker);
        }
      }
    } else if (f.isAnnotationPresent(DoubleProperty.class)) {
      DoubleProperty p = f.getAnnotation(DoubleProperty.class);
      String category = joinCategory(categoryPrefix, p.category());
      String key = joinKey(keyPrefix, p.key(), f);
      // The cast unboxes the value, so the field is expected to hold a double or Double.
      entity.setDoubleProperty(key, (double) f.get(object), p.min(), p.max(), category);
    } else if (f.isAnnotationPresent(LongProperty.class)) {
      LongProperty p = f.getAnnotation(LongProperty.class);
      String category = joinCategory(categoryPrefix, p.category());
      String key = joinKey(keyPrefix, p.key(), f);
      entity.setLongProperty(key, (long) f.get(object), p.min(), p.max(), category);
    } else if (f.isAnnotationPresent(ColorProperty.class)) {
      ColorProperty p = f.getAnnotation(ColorProperty.class);
      String category = joinCategory(categoryPrefix, p.category());
      String key = joinKey(keyPrefix, p.key(), f);
      entity.setColorProperty(key, (Color) f.get(object), category);
    } else if (f.isAnnotationPresent(ListProperty.class)) {
      ListProperty p = f.getAnnotation(ListProperty.class);
      String category = joinCategory(categoryPrefix, p.category());
      String key = joinKey(keyPrefix, p.key(), f);
      // Integer and String elements get the editor's ready-made list properties; any other element
      // class gets a property built by the container for that POJO class.
      if (p.clazz() == Integer.class) {
        entity.setListProperty(key, (List) f.get(object), category, new IntegerListProperty());
      } else if (p.clazz() == String.class) {
        entity.setListProperty(key, (List) f.get(object), category, new StringListProperty());
      } else {
        entity.setListProperty(key, (List) f.get(object), category, entity.createPojoListProperty(p.clazz()));
      }
    } else if (f.isAnnotationPresent(GroovyCodeProperty.class)) {
      GroovyCodeProperty p = f.getAnnotation(GroovyCodeProperty.class);
      String category = joinCategory(categoryPrefix, p.category());
      String key = joinKey(keyPrefix, p.key(), f);
      String value = (String) f.get(object);
      // Null code is published as an empty string.
      if (value == null) {
        value = "";
      }
      entity.setGroovyCodeProperty(key, value, category, p.spec());
    } else if (f.isAnnotationPresent(JsonProperty.class)) {
      String key = joinKey(keyPrefix, null, f);
      if (Boolean.class.isAssignableFrom(f.getType()) || f.getType().equals(boolean.class)) {
        entity.setBooleanProperty(key, Optional.ofNullable((Boolean) f.get(object)).orElse(true), categoryPrefix);
      } else if (Integer.class.isAssignableFrom(f.getType()) || f.getType().equals(int.class)) {
        entity.setIntegerProperty(key, Optional.ofNullable((Integer) f.get(object)).orElse(0), categoryPrefix);
      } else if (String.class.isAssignableFrom(f.getType())) {
        entity.setStringProperty(key, (String) f.get(object), categoryPrefix);
      }
    }
  }

  /**
   * Reverse direction: copies property values from the container back into the fields. Unlike
   * publishing, this walks the Entity class chain from the runtime class upward, subclass first.
   */
  public static void onPropertiesChanged(Entity entity) {
    Class c = entity.getClass();
    while (Entity.class.isAssignableFrom(c)) {
      onPropertiesChanged(entity, c, entity.getCore());
      c = c.getSuperclass();
    }
  }

  /**
   * Same subclass-first walk, bounded by Serializable, for containers that are not entities.
   */
  public static void onPropertiesChanged(IPropertyContainer entity, Core core) {
    Class c = entity.getClass();
    while (Serializable.class.isAssignableFrom(c)) {
      onPropertiesChanged(entity, c, core);
      c = c.getSuperclass();
    }
  }

  /**
   * Fills the fields of one class with no key prefix, logging any failure; fields after the
   * failing one stay unchanged.
   */
  public static void onPropertiesChanged(IPropertyContainer entity, Class c, Core core) {
    try {
      onPropertiesChanged(entity, entity, null, c);
    } catch (Throwable e) {
      core.logError(entity, e.toString(), e);
      System.err.println(e);
    }
  }

  /**
   * Embedded objects are filled base class first, under the key prefix of their enclosing field.
   */
  public static void onPropertiesChanged(IPropertyContainer entity, Object object, String keyPrefix) throws IllegalArgumentException, IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, SecurityException {
    Class c = object.getClass();
    List<Class> classes = new ArrayList<>();
    while (Serializable.class.isAssignableFrom(c)) {
      classes.add(c);
      c = c.getSuperclass();
    }
    ListIterator<Class> classIter = classes.listIterator(classes.size());
    while (classIter.hasPrevious()) {
      Class currentClass = classIter.previous();
      onPropertiesChanged(entity, object, keyPrefix, currentClass);
    }
  }

  /**
   * Uses the same annotation order and joinKey rules as publishing, so each field reads back
   * exactly the key it was published under. Categories are not needed for the lookup.
   */
  private static void onPropertiesChanged(IPropertyContainer entity, Object object, String keyPrefix, Class c) throws IllegalArgumentException, IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException, SecurityException {
    for (Field f: c.getDeclaredFields()) {
      if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
        f.setAccessible(true);
        if (f.isAnnotationPresent(EmbeddedProperties.class)) {
          EmbeddedProperties p = f.getAnnotation(EmbeddedProperties.class);
          String key = joinKey(keyPrefix, p.key(), f);
          Object embeddedObject = f.get(object);
          // A null embedded field that is not nullable is instantiated through its declared type's
          // no-arg constructor and stored before being filled. A nullable null field stays null
          // and its nested keys are not read.
          if (embeddedObject == null && !p.nullable()) {
            embeddedObject = f.getType().getDeclaredConstructor().newInstance();
            f.set(object, embeddedObject);
          }
          if (embeddedObject != null) {
            onPropertiesChanged(entity, embeddedObject, key);
          }
        } else if (f.isAnnotationPresent(BooleanProperty.class)) {
          BooleanProperty p = f.getAnnotation(BooleanProperty.class);
          String key = joinKey(keyPrefix, p.key(), f);
          // The primitive flag selects setBoolean for a boolean field and set for a Boolean field.
          if (p.primitive()) {
            f.setBoolean(object, entity.getBooleanProperty(key));
          } else {
            f.set(object, entity.getBooleanProperty(key));
          }
        } else if (f.isAnnotationPresent(TriStateProperty.class)) {
          TriStateProperty p = f.getAnnotation(TriStateProperty.class);
          String key = joinKey(keyPrefix, p.key(), f);
          f.set(object, entity.getTriStateProperty(key));
        } else if (f.isAnnotationPresent(IntegerProperty.class)) {
          IntegerProperty p = f.getAnnotation(IntegerProperty.class);
          String key = joinKey(keyPrefix, p.key(), f);
          // Integer fields are assigned the boxed value; anything else is treated as int and set
          // through setInt.
          if (Integer.class.isAssignableFrom(f.getType())) {
            f.set(object, entity.getIntegerProperty(key));
          } else {
            f.setInt(object, entity.getIntegerProperty(key));
          }
        } else if (f.isAnnotationPresent(StringProperty.class)) {
          StringProperty p = f.getAnnotation(StringProperty.class);
          String key = joinKey(keyPrefix, p.key(), f);
          if (List.class.isAssignableFrom(f.getType())) {
            f.set(object, entity.getListProperty(key, String.class));
          } else {
            f.set(object, entity.getStringProperty(key));
          }
        } else if (f.isAnnotationPresent(DoubleProperty.class)) {
          DoubleProperty p = f.getAnnotation(DoubleProperty.class);
          String key = joinKey(keyPrefix, p.key(), f);
          // setDouble and setLong require primitive-compatible field types.
          f.setDouble(object, entity.getDoubleProperty(key));
        } else if (f.isAnnotationPresent(LongProperty.class)) {
          LongProperty p = f.getAnnotation(LongProperty.class);
          String key = joinKey(keyPrefix, p.key(), f);
          f.setLong(object, entity.getLongProperty(key));
        } else if (f.isAnnotationPresent(ColorProperty.class)) {
          ColorProperty p = f.getAnnotation(ColorProperty.class);
          String key = joinKey(keyPrefix, p.key(), f);
          com.dalmelix.simulation.editor.ColorProperty colorProperty = entity.getColorProperty(key);
          // When no color property exists under the key, the field keeps its current value.
          if (colorProperty != null) {
            f.set(object, colorProperty.getColor());
          }
        } else if (f.isAnnotationPresent(ListProperty.class)) {
          ListProperty p = f.getAnnotation(ListProperty.class);
          String key = joinKey(keyPrefix, p.key(), f);
          f.set(object, entity.getListProperty(key, p.clazz()));
        } else if (f.isAnnotationPresent(GroovyCodeProperty.class)) {
          GroovyCodeProperty gp = f.getAnnotation(GroovyCodeProperty.class);
          String key = joinKey(keyPrefix, gp.key(), f);
          f.set(object, entity.getGroovyCodeProperty(key));
        } else if (f.isAnnotationPresent(JsonProperty.class)) {
          // Fallback for Jackson-annotated fields: boolean and int go through the primitive
          // setters, and any other type receives the stored property's raw value.
          String key = joinKey(keyPrefix, null, f);
          if (boolean.class.isAssignableFrom(f.getType())) {
            f.setBoolean(object, entity.getBooleanProperty(key));
          } else if (int.class.isAssignableFrom(f.getType())) {
            f.setInt(object, entity.getIntegerProperty(key));
          } else {
            f.set(object, entity.getProperty(key).getValue());
          }
        }
      }
    }
  }

  /**
   * Collects tooltips starting at the given class with no key prefix.
   */
  public static Map<String, String> getPropertyTooltips(Object object, Class clazz, Core core) {
    return getPropertyTooltips(object, null, clazz, core);
  }

  /**
   * Merges tooltips from the given class up to, but not including, Object, subclass first, so a
   * superclass entry with the same key overwrites the subclass one. On an error it logs and
   * returns whatever was gathered so far.
   */
  public static Map<String, String> getPropertyTooltips(Object object, String keyPrefix, Class clazz, Core core) {
    Map<String, String> tooltips = new HashMap<>();
    Class c = clazz;
    try {
      while (c != null && Object.class != c) {
        tooltips.putAll(getPropertyTooltipsInner(object, keyPrefix, c, core));
        c = c.getSuperclass();
      }
    } catch (Throwable e) {
      core.logError(object, e.toString(), e);
      System.err.println(e);
    }
    return tooltips;
  }

  /**
   * Embedded fields are followed only when an object instance is available, using the embedded
   * value's runtime class and its whole chain. Other annotated fields contribute one tooltip each
   * under the key they are published with.
   */
  private static Map<String, String> getPropertyTooltipsInner(Object object, String keyPrefix, Class c, Core core) throws IllegalArgumentException, IllegalAccessException {
    Map<String, String> tooltips = new HashMap<>();
    for (Field f: c.getDeclaredFields()) {
      if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
        f.setAccessible(true);
        if (f.isAnnotationPresent(EmbeddedProperties.class)) {
          if (object != null) {
            Object embeddedObject = f.get(object);
            if (embeddedObject != null) {
              EmbeddedProperties p = f.getAnnotation(EmbeddedProperties.class);
              String key = joinKey(keyPrefix, p.key(), f);
              tooltips.putAll(getPropertyTooltips(embeddedObject, key, embeddedObject.getClass(), core));
            }
          }
        } else {
          PropertyTooltip tooltip = f.getAnnotation(PropertyTooltip.class);
          if (f.isAnnotationPresent(BooleanProperty.class)) {
            BooleanProperty p = f.getAnnotation(BooleanProperty.class);
            String key = joinKey(keyPrefix, p.key(), f);
            addTooltip(key, tooltip, p.tooltip(), tooltips);
          } else if (f.isAnnotationPresent(TriStateProperty.class)) {
            TriStateProperty p = f.getAnnotation(TriStateProperty.class);
            String key = joinKey(keyPrefix, p.key(), f);
            addTooltip(key, tooltip, p.tooltip(), tooltips);
          } else if (f.isAnnotationPresent(IntegerProperty.class)) {
            IntegerProperty p = f.getAnnotation(IntegerProperty.class);
            String key = joinKey(keyPrefix, p.key(), f);
            addTooltip(key, tooltip, p.tooltip(), tooltips);
          } else if (f.isAnnotationPresent(StringProperty.class)) {
            StringProperty p = f.getAnnotation(StringProperty.class);
            String key = joinKey(keyPrefix, p.key(), f);
            addTooltip(key, tooltip, p.tooltip(), tooltips);
          } else if (f.isAnnotationPresent(DoubleProperty.class)) {
            DoubleProperty p = f.getAnnotation(DoubleProperty.class);
            String key = joinKey(keyPrefix, p.key(), f);
            addTooltip(key, tooltip, p.tooltip(), tooltips);
          } else if (f.isAnnotationPresent(LongProperty.class)) {
            LongProperty p = f.getAnnotation(LongProperty.class);
            String key = joinKey(keyPrefix, p.key(), f);
            addTooltip(key, tooltip, p.tooltip(), tooltips);
          } else if (f.isAnnotationPresent(ColorProperty.class)) {
            ColorProperty p = f.getAnnotation(ColorProperty.class);
            String key = joinKey(keyPrefix, p.key(), f);
            addTooltip(key, tooltip, p.tooltip(), tooltips);
          } else if (f.isAnnotationPresent(ListProperty.class)) {
            ListProperty p = f.getAnnotation(ListProperty.class);
            String key = joinKey(keyPrefix, p.key(), f);
              addTooltip(key, tooltip, p.tooltip(), tooltips);
          } else if (f.isAnnotationPresent(GroovyCodeProperty.class)) {
            GroovyCodeProperty p = f.getAnnotation(GroovyCodeProperty.class);
            String key = joinKey(keyPrefix, p.key(), f);
            addTooltip(key, tooltip, p.tooltip(), tooltips);
          } else if (tooltip != null) {
            String key = joinKey(keyPrefix, tooltip.key(), f);
            tooltips.put(key, tooltip.value());
            if (tooltip.embedded()) {
              Object embeddedObject = f.get(object);
              if (embeddedObject != null) {
                tooltips.putAll(getPropertyTooltipsInner(embeddedObject, keyPrefix, f.getType(), core));
              }
            }
          }
        }
      }
    }
    return tooltips;
  }

  private static void addTooltip(String key, PropertyTooltip tooltipAnnotation, String tooltip, Map<String, String> tooltips) {
    if (tooltipAnnotation != null) {
      tooltips.put(key, tooltipAnnotation.value());
    } else if (tooltip != null && !tooltip.isEmpty()) {
      tooltips.put(key, tooltip);
    }
  }
  
  /**
   * Applies the rename to every entity and every entity group the core holds.
   */
  public static final List<String> replaceEntityIdReferences(String oldId, String newId, Core core) {
    return replaceEntityIdReferences(oldId, newId, core.getEntities(), core.getEntityGroups().values(), core);
  }
  
  /**
   * Scans each entity's Entity class chain. Any hit records the entity id once and republishes its
   * properties so the editor shows the new reference. For each group, the attached MFS group, SDXP
   * area and overhead component are checked separately, each recording the group name, so one
   * group can appear up to three times. Groups are not republished. Only fields declared on
   * exactly MfsGroup, SdxpCsArea or the component's runtime class are scanned.
   */
  public static final List<String> replaceEntityIdReferences(String oldId, String newId, List<Entity> entities, Collection<EntityGroup> groups, Core core) {
    List<String> changedEntities = new ArrayList<String>();
    for (Entity entity : entities) {
      Class c = entity.getClass();
      boolean replaced = false;
      while (Entity.class.isAssignableFrom(c)) {
        if (replaceEntityIdReferences(oldId, newId, core, entity, c, "", entity)) {
          replaced = true;
        }
        c = c.getSuperclass();
      }
      if (replaced) {
        changedEntities.add(entity.getId());
        entity.onAttributesChanged();
      }
    }
    for (EntityGroup group : groups) {
      if (group.getMfsGroup() != null) {
        if (replaceEntityIdReferences(oldId, newId, core, group.getMfsGroup(), MfsGroup.class, group.getName(), group)) {
          changedEntities.add(group.getName());
        }
      }
      SdxpCsArea sdxpArea = group.getSdxpCsArea();
      if (sdxpArea != null) {
        if (replaceEntityIdReferences(oldId, newId, core, sdxpArea, SdxpCsArea.class, group.getName(), group)) {
          changedEntities.add(group.getName());
        }
      }
      AbstractOverheadComponent ocsComp = group.getOcsComponent();
      if (ocsComp != null) {
        if (replaceEntityIdReferences(oldId, newId, core, ocsComp, ocsComp.getClass(), group.getName(), group)) {
          changedEntities.add(group.getName());
        }
      }
    }
    return changedEntities;
  }
  
  public static final boolean replaceEntityIdReferences(String oldId, String newId, Core core, Object object, Class c, String prefix, Object topLevel) {
    boolean result = false;
    try {
      for (Field f: c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
          f.setAccessible(true);
          EntityIdReference a = f.getAnnotation(EntityIdReference.class);
          if (a != null) {
            if (a.pojo()) {
              // Builds a dotted path for log messages. A field "targets" on the entity logs as
              // "targets.", and a nested field "dest" inside it as "targets.dest".
              String p = prefix + f.getName() + ".";
              if (Collection.class.isAssignableFrom(f.getType())) {
                Collection collection = (Collection) f.get(object);
                if (collection != null) {
                  for (Object element : collection) {
                    if (replaceEntityIdReferences(oldId, newId, core, element, element.getClass(), p, topLevel)) {
                      result = true;
                    }
                  }
                }
              } else {
                Object element = f.get(object);
                if (replaceEntityIdReferences(oldId, newId, core, element, element.getClass(), p, topLevel)) {
                  result = true;
                }
              }
            } else if (String.class.isAssignableFrom(f.getType())) {
              String value = (String) f.get(object);
              if (value != null && !value.isEmpty()) {
                if (a.commaList()) {
                  // Splits on bare commas without trimming, so in "A, B" the second item is " B"
                  // and does not match "B". With oldId A and newId C, "A,B,A" becomes "C,B,C". The
                  // list from Arrays.asList is fixed-size but supports the in-place set that
                  // replaceAll uses. String.split drops trailing empty items, which is visible
                  // only when a replacement causes the value to be rewritten.
                  List<String> list = Arrays.asList(value.split(","));
                  if (Collections.replaceAll(list, oldId, newId)) {
                    result = true;
                    core.logInfo(topLevel, prefix + f.getName() + ": replaced entity id " + oldId + " with " + newId);
                    f.set(object, StringUtils.join(list, ','));
                  }
                } else {
                  if (oldId.equals(value)) {
                    f.set(object, newId);
                    result = true;
                    core.logInfo(topLevel, prefix + f.getName() + ": replaced entity id " + oldId + " with " + newId);
                  }
                }
              }
            } else if (List.class.isAssignableFrom(f.getType())) {
              // Every occurrence is replaced in the existing list object, so the field itself is
              // never reassigned.
              List<String> list = (List) f.get(object);
              if (Collections.replaceAll(list, oldId, newId)) {
                result = true;
                core.logInfo(topLevel, prefix + f.getName() + ": replaced entity id " + oldId + " with " + newId);
              }
            } else if (Set.class.isAssignableFrom(f.getType())) {
              Set<String> set = (Set) f.get(object);
              // If newId is already in the set, the set simply loses oldId and shrinks by one.
              if (set.remove(oldId)) {
                set.add(newId);
                result = true;
                core.logInfo(topLevel, prefix + f.getName() + ": replaced entity id " + oldId + " with " + newId);
              }
            }
          }
        }
      }
    } catch (Throwable e) {
      // The error is logged against the core rather than the top-level object. Fields after the
      // failure are skipped, and the return value reflects only the earlier ones.
      core.logError(core, e.toString(), e);
      System.err.println(e);
    }
    return result;
  }
  
  /**
   * Applies the group rename to every entity in the core; entity groups themselves are not
   * scanned.
   */
  public static final List<String> replaceEntityGroupNameReferences(String oldName, String newName, Core core) {
    return replaceEntityGroupNameReferences(oldName, newName, core.getEntities(), core);
  }
  
  /**
   * Scans each entity's Entity class chain, records each changed entity id once and republishes
   * that entity's properties.
   */
  public static final List<String> replaceEntityGroupNameReferences(String oldName, String newName, List<Entity> entities, Core core) {
    List<String> changedEntities = new ArrayList<String>();
    for (Entity entity : entities) {
      Class c = entity.getClass();
      boolean replaced = false;
      while (Entity.class.isAssignableFrom(c)) {
        if (replaceEntityGroupNameReferences(oldName, newName, core, entity, c, "", entity)) {
          replaced = true;
        }
        c = c.getSuperclass();
      }
      if (replaced) {
        changedEntities.add(entity.getId());
        entity.onAttributesChanged();
      }
    }
    return changedEntities;
  }
  
  public static final boolean replaceEntityGroupNameReferences(String oldName, String newName, Core core, Object object, Class c, String prefix, Object topLevel) {
    boolean result = false;
    try {
      for (Field f: c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
          f.setAccessible(true);
          EntityGroupNameReference a = f.getAnnotation(EntityGroupNameReference.class);
          if (a != null) {
            if (a.pojo()) {
              String p = prefix + f.getName() + ".";
              if (Collection.class.isAssignableFrom(f.getType())) {
                Collection collection = (Collection) f.get(object);
                if (collection != null) {
                  for (Object element : collection) {
                    if (replaceEntityGroupNameReferences(oldName, newName, core, element, element.getClass(), p, topLevel)) {
                      result = true;
                    }
                  }
                }
              } else {
                Object element = f.get(object);
                if (replaceEntityGroupNameReferences(oldName, newName, core, element, element.getClass(), p, topLevel)) {
                  result = true;
                }
              }
            } else if (String.class.isAssignableFrom(f.getType())) {
              String value = (String) f.get(object);
              if (value != null && !value.isEmpty()) {
                if (a.commaList()) {
                  // Same comma handling as for entity ids: items are not trimmed, and the joined
                  // value is written back only when a name was replaced.
                  List<String> list = Arrays.asList(value.split(","));
                  if (Collections.replaceAll(list, oldName, newName)) {
                    result = true;
                    core.logInfo(topLevel, prefix + f.getName() + ": replaced entity group name " + oldName + " with " + newName);
                    f.set(object, StringUtils.join(list, ','));
                  }
                } else {
                  if (oldName.equals(value)) {
                    f.set(object, newName);
                    result = true;
                    core.logInfo(topLevel, prefix + f.getName() + ": replaced entity group name " + oldName + " with " + newName);
                  }
                }
              }
            } else if (List.class.isAssignableFrom(f.getType())) {
              List<String> list = (List) f.get(object);
              if (Collections.replaceAll(list, oldName, newName)) {
                result = true;
                core.logInfo(topLevel, prefix + f.getName() + ": replaced entity group name " + oldName + " with " + newName);
              }
            } else if (Set.class.isAssignableFrom(f.getType())) {
              Set<String> set = (Set) f.get(object);
              // If newName is already present, the set simply loses oldName.
              if (set.remove(oldName)) {
                set.add(newName);
                result = true;
                core.logInfo(topLevel, prefix + f.getName() + ": replaced entity group name " + oldName + " with " + newName);
              }
            }
          }
        }
      }
    } catch (Throwable e) {
      core.logError(core, e.toString(), e);
      System.err.println(e);
    }
    return result;
  }
  
}

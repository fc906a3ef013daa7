package com.dalmelix.simulation.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Base class for properties that consist of a list of elements.
 * Elements of this list may consist of multiple fields. Fields are
 * separated by a comma ',' and elements are separated by a
 * semicolon ';'. 
 */
public abstract class ListProperty<E> extends Property
{
  /**
   * The value is kept as the delimited string, not as a list; getList parses it anew on every
   * call.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Delimiter to separate fields within one element. This symbol
   * may not occur within a field or element. 
   */
  public static final String FIELD_DELIMITER = ",";
  
  /**
   * Delimiter to separate elements from each other. This symbol
   * may not occur within a field or element. 
   */
  public static final String ELEMENT_DELIMITER = ";";
  
  // =========================================================================

  /**
   * The invalid element or error text from the last {@link #check(String)}, or null if no error occured.
   */
  private String lastError;
  
  /**
   * If set, an empty list is returned as null. 
   */
  private boolean nullable;
  
  /**
   * If set, the list is only allowed to contain at most one element.
   */
  private boolean singleton;
  
  /**
   * Hint function to provide an initial guess on item editing.
   */
  private BiFunction<PropertyTable, ListProperty, String> editingHint;
  
  // =========================================================================
  
  public ListProperty()
  {
  }  
    
  public ListProperty(String key)
  {
    // Starts with an empty string, which getList reads as an empty list, or as null when nullable.
    super(key, "");
  }
  
  /**
   * Constructor with list
   * 
   * @param key unique key
   * @param value initial value as list
   */
  public ListProperty(String key, List<E> value)
  {
    super(key, "");
    setList(value);
  }

  /**
   * Set value as list
   * 
   * @param value set as list
   */
  public void setList(List<E> value)
  {
    this.value = toString(value);
  }
  
  /**
   * Get value as list
   * 
   * @return value as list
   */
  public List<E> getList()
  {
    return toList((String)value);
  }

  /**
   * Set nullable. If set, empty lists will be handled as null values.
   */
  public ListProperty<E> nullable()
  {
    nullable = true;
    return this;
  }
  
  /**
   * Set, that only one element on the list is allowed.
   */
  public ListProperty<E> singleton()
  {
    singleton = true;
    return this;
  }

  public boolean isNullable()
  {
    return nullable;
  }

  public boolean isSingleton()
  {
    return singleton;
  }

  @Override
  public Object clone()
  {
    try
    {
      // Returns null instead of throwing if the superclass clone fails.
      return (ListProperty<E>)super.clone();
    }
    catch (Exception ex)
    {
      return null;
    }
  }
  
  @Override
  public boolean check(String str)
  {
    try
    {
      // Reset first so a failure from an earlier call never shows up in errorMessage after a
      // passing check.
      lastError = null;
      // Null and "" are valid and stand for an empty list.
      if (str == null || str.isEmpty())
        return true;

      // Delimiters go to String.split as regular expressions, so an override returning a
      // metacharacter such as "|" must escape it. Without a limit, trailing empty elements are
      // dropped, so the final ";" written by toString yields no extra element.
      String[] elements = str.split(getElementDelimiter());
      for (String element : elements)
      {
        // Limit -1 keeps trailing empty fields: "a,b," splits into {"a","b",""}, so
        // check(String[]) and toElement see one more field than the element was built from.
        String[] fields = element.split(getFieldDelimiter(), -1);
        try
        {
          if (!check(fields))
          {
            // The raw element text is kept so the error message shows the offending entry.
            lastError = element;
            return false;
          }          
        }
        catch (Exception ex2)
        {
          // An exception thrown by the subclass check counts as a failed element and is reported
          // the same way.
          lastError = element;
          return false;
        }
      }
      
      return true;
    }
    catch (Exception ex)
    {
      // Only failures outside the per-element checks report the exception text.
      lastError = ex.toString();
      return false;
    }
  }
  
  @Override
  public void parse(String str)
  {
    value = str;
  }
  
  @Override
  public String toString()
  {
    return (String)value;
  }
  
  @Override
  public String errorMessage()
  {
    // lastError is null here unless the last call of check failed.
    return "Property '" + key + "' contains invalid list entries: [" + lastError  + "].";
  }
  
  private String toString(List<E> list)
  {
    // Every field is followed by a field delimiter and every element by an element delimiter. For
    // example, elements {"a","b"} and {"c","d"} become "a,b,;c,d,;". A null or empty list gives
    // "".
    StringBuilder string = new StringBuilder();
    if (list != null)
    {
      for (E element : list)
      {
        String[] fields = toStrings(element);
        for (String field : fields)
        {
          string.append(field);
          string.append(getFieldDelimiter());
        }
        string.append(getElementDelimiter());
      }
    }
    return string.toString();
  }

  public List<E> toList(String str)
  {
    List<E> list = new ArrayList<>();
    if (str != null && !str.isEmpty())
    {
      // Splits exactly as check does, so what check accepts is what gets converted.
      String[] elements = str.split(getElementDelimiter());
      for (String element : elements)
      {
        String[] fields = element.split(getFieldDelimiter(), -1);
        E obj = toElement(fields);
        list.add(obj);
      }
    }
    
    // With nullable set, callers of getList must handle null instead of an empty list.
    if (nullable && list.isEmpty())
      return null;      
    return list;
  }

  public String getElementDelimiter()
  {
    return ELEMENT_DELIMITER;
  }

  public String getFieldDelimiter()
  {
    return FIELD_DELIMITER;
  }
  
  /**
   * Check whether in the current state it is allowed to add an element to the list. 
   * 
   * @param rows count of rows/elements in the list
   * 
   * @return true (default) if adding is allowed
   */
  public boolean isAddAvailable(int rows)
  {
    // A singleton list accepts an add only while it is empty.
    return !singleton || rows == 0;
  }

  /**
   * Check whether in the current state it is allowed to duplicate an element in the list. 
   * 
   * @param rows count of rows/elements in the list
   * 
   * @return true (default) if duplicating is allowed
   */
  public boolean isDuplicateAvailable(int rows)
  {
    // A singleton list never allows duplicating, whatever the row count.
    return !singleton;
  }

  /**
   * Check whether in the current state it is allowed to remove an element in the list. 
   * 
   * @param rows count of rows/elements in the list
   * 
   * @return true if removal is allowed
   */
  public boolean isRemoveAvailable(int rows)
  {
    return rows > 0;
  }

  /**
   * Check whether in the current state it is allowed to move an element upwards in the list. 
   * 
   * @param rows count of rows/elements in the list
   * 
   * @return true if moving up is allowed
   */
  public boolean isUpAvailable(int rows)
  {
    return rows > 1;
  }

  /**
   * Check whether in the current state it is allowed to move an element downwards in the list. 
   * 
   * @param rows count of rows/elements in the list
   * 
   * @return true if moving down is allowed
   */
  public boolean isDownAvailable(int rows)
  {
    return rows > 1;
  }

  /**
   * Check whether in the current state it is allowed to remove all elements from the list. 
   * 
   * @param rows count of rows/elements in the list
   * 
   * @return true if clear is allowed
   */
  public boolean isClearAvailable(int rows)
  {
    return rows > 0;
  }

  /**
   * Check whether in the current state it is allowed to use clipboard actions to copy or paste an element in the list. 
   * 
   * @param rows count of rows/elements in the list
   * 
   * @return true if copy or paste is allowed
   */
  public boolean isClipboardAvailable(int rows)
  {
    // Pasting adds a row, so it follows the add rule.
    return isAddAvailable(rows);
  }

  /**
   * Get the names of the fields an element is composed of.
   * 
   * @return list of field names
   */
  abstract public String[] getFieldNames();
  
  /**
   * Check if this set of strings pass the test.
   * 
   * @param fields to test the element is composed of
   * 
   * @return true if the test passes
   */
  abstract public boolean check(String[] fields);
  
  /**
   * Check if this element is complete and valid.
   * 
   * @param fields to test the element is composed of
   * 
   * @return first field that must be modified as pair with message text or (null,null) if the test passes
   */
  abstract public Pair<Integer,String> checkRow(String[] fields);
  
  /**
   * Convert an element to its strings.
   * 
   * @param element an element to be converted
   * 
   * @return strings of that element
   */
  abstract public String[] toStrings(E element);
  
  /**
   * Get row for table from element.
   * 
   * @param element an element to be converted
   * 
   * @return row containing ready-to-use objects for this element
   */
  public Object[] toRow(Object element)
  {
    // The cast is unchecked; an element that is not an E only fails inside toStrings.
    return toStrings((E)element);
  }
  
  /**
   * Convert amount of strings to an element.
   * 
   * @param fields strings that this element is composed of
   * 
   * @return created element
   */
  abstract public E toElement(String[] fields);
  
  /**
   * Initialize a new empty row before adding it to the table.
   * <br>Default sets empty strings as content.
   * May be overwritten for more specialized setup like default values.
   * 
   * @param row row to modify
   * 
   * @return initialized row
   */
  public Object[] initializeNewRow(String[] row)
  {
    // Fills the given array in place and returns that same array.
    Arrays.fill(row, "");
    return row;
  }

  /**
   * Set a hint for initializing the editing of the elements of the list.
   * 
   * @param editingHint function receiving (PropertyTable, ListProperty) and returning display text
   */
  public void setEditingHint(BiFunction<PropertyTable, ListProperty, String> editingHint)
  {
    this.editingHint = editingHint;
  }  
  
  /**
   * Get the editing hint function, default (null) if not defined.
   */
  public BiFunction<PropertyTable, ListProperty, String> getEditingHint()
  {
    return editingHint;
  }  
}

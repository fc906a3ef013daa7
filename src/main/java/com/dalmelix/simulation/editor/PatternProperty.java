package com.dalmelix.simulation.editor;

/**
 * The value must be a String, because toString casts it.
 */
public class PatternProperty extends Property
{
   private static final long serialVersionUID = 1L;
   
   /**
   * The property pattern.
   */
   protected String pattern;
   
  /**
   * Creates the property.
   */
   public PatternProperty()
   {
   }  
   
  /**
   * Creates the property.
   * @param key property key to set.
   * @param value property value to set.
   * @param pattern the pattern to set.
   */
   public PatternProperty(String key, String value, String pattern)
   {
      super(key, value);
      this.key = key;
      this.value = value;
      this.pattern = pattern;
   }
      
 /**
   * Clone.
   * @return the cloned property, or null if cloning fails.
   */
   public Object clone()
   {
      try
      {
         return (PatternProperty)super.clone();
      }
      catch (Exception e)
      {
         return null;
      }
   }
   
   public String toString()
   {
      return (String)value;
   }
   
   /**
   * {@inheritDoc}
   */
   public boolean check(String str)
   {
      return checkPattern(str, pattern);
   }   
   
   /**
   * {@inheritDoc}
   */
   public void parse(String str)
   {
      // Input that fails the pattern is not kept. The value becomes an empty string rather than
      // keeping its previous content.
      value = parsePattern(str, pattern, "");
   }   
   
   /**
   * {@inheritDoc}
   */
   public String errorMessage()
   {
      return "Property '" + key + "' must conform pattern '" + pattern + "'.";
   }
  
   /**
   * Checks if the string is one of the allowed values.
   * @param str the str to test.
   * @param allowed the valid values, or null to allow any value.
   * @return true if the string is valid.
   */
   public static boolean checkString(String str, String[] allowed)
   {
      // A null array accepts any value. Otherwise only an exact, case-sensitive match counts.
      if (allowed==null) return true;
      for (String s : allowed)
      {
         if (s.equals(str)) return true;
      }
      return false;
   }
   
    /**
   * Checks if the string matches the pattern.
   * @param str the str to test.
   * @param pattern the pattern.
   * @return true if the string is valid.
   */
   public static boolean checkPattern(String str, String pattern)
   {
      // String.matches needs the whole string to match: with pattern "[0-9]+", "42" passes and
      // "42a" fails. A null str or pattern throws.
      return str.matches(pattern);
   }

   /**
   * Parses the property value.
   * @param str the str to parse.
   * @param allowed the allowed values.
   * @param defaultvalue the default value.
   * @return the string if allowed, else the default value.
   */
   public static String parseString(String str, String[] allowed, String defaultvalue)
   {
      if (checkString(str, allowed))
      {
         return str;
      }
      return defaultvalue;      
   }
   
   /**
   * Parses the property value.
   * @param str the str to parse.
   * @param pattern the pattern value.
   * @param defaultvalue the default value.
   * @return the string if it matches the pattern, else the default value.
   */
   public static String parsePattern(String str, String pattern, String defaultvalue)
   {
      if (checkPattern(str, pattern))
      {
         return str;
      }
      return defaultvalue;      
   }

  /**
   * Returns the pattern.
   * @return the pattern.
   */
   public String getPattern()
   {
      return pattern;
   }

  /**
   * Updates the pattern.
   * @param pattern the pattern to set.
   */
   public void setPattern(String pattern)
   {
      this.pattern = pattern;
   }
   
}

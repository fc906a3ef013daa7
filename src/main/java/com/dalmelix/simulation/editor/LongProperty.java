/*
 * Holds a long value limited to an inclusive range [min, max], with static helpers that parse and
 * range-check text. check() accepts only text that Long.parseLong can read and that falls in the
 * range; parse() stores the parsed number or 0 when the text fails that check. errorMessage()
 * phrases the range depending on which bounds are set.
 */
package com.dalmelix.simulation.editor;

/**
 * For integer values between a specified minimum and maximum value
 */
public class LongProperty extends Property
{
  private static final long serialVersionUID = 1L;  
  
  /**
   * Inclusive bounds; Long.MIN_VALUE and Long.MAX_VALUE stand for no bound in errorMessage().
   */
  protected long min;
  protected long max;
  
  // -------------------------------------------------------------------------
  
  public LongProperty()
  {
  }
  
  /**
   * Leaves the range open above by using Long.MAX_VALUE as the maximum.
   */
  public LongProperty(String key, long initial, long min)
  {
    this(key, initial, min, Long.MAX_VALUE);
  }

  public LongProperty(String key, long initial, long min, long max)
  {
    super(key, initial);
    this.min = min;
    this.max = max;
  }

  @Override
  public Object clone()
  {
    try
    {
      return (LongProperty)super.clone();
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  @Override
  public boolean isNumeric()
  {
    return true;
  }

  @Override
  public String toString()
  {
    // Expects value to hold a Long, as set by the constructor or parse().
    return Long.toString((Long)value);
  }

  @Override
  public boolean check(String str)
  {
    return checkLong(str, min, max);
  }

  @Override
  public void parse(String str)
  {
    // Invalid or out-of-range text stores 0 even when 0 lies outside the range; for example, with
    // min 5, parse("3") stores 0.
    value = parseLong(str, min, max, 0L);
  }
  
  @Override
  public String errorMessage()
  {
    // With both bounds set the range is named; with only a minimum, ">= min"; in every other case
    // no bound is mentioned.
    if (min > Long.MIN_VALUE && max < Long.MAX_VALUE)
      return "Property '" + key + "' must be an integer number between " + min + " and " + max + ".";
    else
      if (min > Long.MIN_VALUE)
        return "Property '" + key + "' must be an integer number >= " + min + ".";
      else
        return "Property '" + key + "' must be an integer number.";
  }
  
  public static boolean checkLong(String str)
  {
    return checkLong(str, Long.MIN_VALUE, Long.MAX_VALUE);
  }

  public static boolean checkLong(String str, long min)
  {
    return checkLong(str, min, Long.MAX_VALUE);
  }
  
  /**
   * Both ends are inclusive: with min 1 and max 10, "10" passes and "11" fails.
   */
  public static boolean checkLong(String str, long min, long max)
  {
    try
    {
      // Null, empty or non-numeric text and numbers beyond the long range all throw
      // NumberFormatException and give false.
      long l = Long.parseLong(str);
      if (l < min || l > max)
        return false;
      else
        return true;
    }
    catch (java.lang.NumberFormatException ex)
    {
      return false;
    }
  }

  public static long parseLong(String str, long defaultvalue)
  {
    return parseLong(str, Long.MIN_VALUE, Long.MAX_VALUE, defaultvalue);
  }

  public static long parseLong(String str, long min, long defaultvalue)
  {
    return parseLong(str, min, Long.MAX_VALUE, defaultvalue);
  }
  
  /**
   * Parses only after checkLong succeeds, so the fallback covers both bad text and out-of-range
   * values.
   */
  public static long parseLong(String str, long min, long max, long defaultvalue)
  {
    if (checkLong(str, min, max))
      return Long.parseLong(str);
    else
      return defaultvalue;
  }

  public long getMin()
  {
    return min;
  }

  public void setMin(long min)
  {
    this.min = min;
  }

  public long getMax()
  {
    return max;
  }

  public void setMax(long max)
  {
    this.max = max;
  }

  @Override
  public boolean mayBeEmpty()
  {
    // An empty entry is never accepted for this property.
    return false;
  }
}

package com.dalmelix.simulation.editor;

/**
 * Reelle Zahl
 */
public class FloatProperty extends Property
  {
  private static final long serialVersionUID = 1L;
  
  /**
   * Minimum
   */
  protected float min;
  
  /**
   * Maximum
   */
  protected float max;
  
  /**
   * Instanziiert das Property
   */
  public FloatProperty()
  	{
  	super();  	
  	}
  
  /**
   * Instanziiert das Property
   * <br><br>
   * @param p_key		Schluessel-Wort
   */
  public FloatProperty(String p_key,float p_value,float p_min)
   	{
   	// No upper bound.
   	this(p_key,p_value,p_min,Float.POSITIVE_INFINITY);  	
  	}
  
  /**
   * Instanziiert das Property
   * <br><br>
   * @param p_key		Schluessel-Wort
   * @param p_min		Minimum
   * @param p_max		Maximum
   */
  public FloatProperty(String p_key,float p_value,float p_min,float p_max)
   	{
   	super(p_key,p_value);
    min=p_min;
    max=p_max;
  	}
  
  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
	public Object clone()
    {
    try
      {
    	// Only the primitive bounds belong to this class; null is returned if cloning fails.
      return (FloatProperty)super.clone();
      }
    catch(Exception ex)
      {}
    return null;
    }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
    { return Float.toString(((Float)value).floatValue()); }

  /* (non-Javadoc)
   * @see com.dalmelix.simulation.editor.Property#isNumeric()
   */
  @Override
  public boolean isNumeric()
    { return true; }
  
  /* (non-Javadoc)
   * @see com.dalmelix.simulation.editor.Property#check(java.lang.String)
   */
  @Override
	public boolean check(String p_text)
    { return checkFloat(p_text,min,max); }
  
  /* (non-Javadoc)
   * @see com.dalmelix.simulation.editor.Property#parse(java.lang.String)
   */
  @Override
	public void parse(String p_text)
  	{ value=parseFloat(p_text,min,max,0); }
  
  /* (non-Javadoc)
   * @see com.dalmelix.simulation.editor.Property#errorMessage()
   */
  @Override
	public String errorMessage()
    {
    return "Property '"+key+"' must be a real number between '"+min+"' and '"+max+".";
    }
  
  /**
   * Liefert <code>true</code> falls der String eine reelle Zahl ist
   * <br><br>
   * @param p_value 			reelle Zahl
   */
  public static boolean checkFloat(String p_value)
    { return checkFloat(p_value,Float.NEGATIVE_INFINITY,Float.POSITIVE_INFINITY); }
  
  /**
   * Liefert <code>true</code> falls der String eine reelle Zahl >= p_min ist
   * <br><br>
   * @param p_value 			reelle Zahl
   * @param p_min				minimaler Wert
   */
  public static boolean checkFloat(String p_value,float p_min)
    { return checkFloat(p_value,p_min,Float.POSITIVE_INFINITY); }
  
  /**
   * Liefert <code>true</code> falls der String eine reelle Zahl zwischen p_min und p_max ist
   * <br><br>
   * @param p_value 			reelle Zahl
   * @param p_min				minimaler Wert
   * @param p_max				maximalerWert
   */
  public static boolean checkFloat(String p_value,float p_min,float p_max)
    {
    // Null is never a valid number.
    if(p_value==null)
      return false;
    try
      {
      // Bounds are inclusive, e.g. "2.5" passes with min 0 and max 2.5. Text too large for float,
      // such as "1e40", parses to infinity and passes only when max is infinite.
      double f=Float.parseFloat(p_value);
      if(Double.isNaN(f) || f<p_min || f>p_max)
        return false;
      return true;
      }
    catch(NumberFormatException ex)
    	{
    	return false;
    	}
    }

  /**
	 * Liefert den als Parameter uebergebenen String falls dieser eine reelle Zahl enthaelt.<br>
   * Falls keine gueltige Zahl im String enthalten ist (null oder Textfeld), wird der
   * vorgegebene Standardwert geliefert.
	 * <br><br>
	 * @param p_value 			reelle Zahl
	 * @param p_defaultvalue	Standardwert
	 */
	public static float parseFloat(String p_value,float p_defaultvalue)
  	{ return parseFloat(p_value,Float.NEGATIVE_INFINITY,Float.POSITIVE_INFINITY,p_defaultvalue); }
	
	/**
	 * Liefert den als Parameter uebergebenen String falls dieser eine reelle Zahl enthaelt,
   * die groesser oder gleich einem vorgegebenen Wert p_min ist.<br>
   * Falls keine gueltige Zahl im String enthalten ist (null oder Textfeld), oder diese
   * kleiner ist als p_min, wird der vorgegebene Standardwert geliefert.
	 * <br><br>
	 * @param p_value 			reelle Zahl
	 * @param p_min						minimaler Wert
	 * @param p_defaultvalue	Standardwert
	 */
	public static float parseFloat(String p_value,float p_min,float p_defaultvalue)
  	{ return parseFloat(p_value,p_min,Float.POSITIVE_INFINITY,p_defaultvalue); }
	
	/**
	 * Liefert den als Parameter uebergebenen String falls dieser eine reelle Zahl enthaelt,
   * die groesser oder gleich einem vorgegebenen Wert p_min ist und kleiner oder gleich
   * einem vorgegebenen Wert p_max ist.<br>
   * Falls keine gueltige Zahl im String enthalten ist (null oder Textfeld), oder diese
   * kleiner ist als p_min, wird der vorgegebene Standardwert geliefert.</br>
	 * <br><br>
	 * @param p_value 			reelle Zahl
	 * @param p_min						minimaler Wert
	 * @param p_max						maximaler Wert
	 * @param p_defaultvalue	Standardwert
	 */
	public static float parseFloat(String p_value,float p_min,float p_max,float p_defaultvalue)
  	{
    // The text is parsed twice: once to check it, once for the result.
    if(checkFloat(p_value,p_min,p_max))
      return Float.parseFloat(p_value);
    else
      return p_defaultvalue;
  	}

	/**
	 * @return the min
	 */
	public float getMin()
			{
			return min;
			}

	/**
	 * @param p_min the min to set
	 */
	public void setMin(float p_min)
			{
			min = p_min;
			}

	/**
	 * @return the max
	 */
	public float getMax()
			{
			return max;
			}

	/**
	 * @param p_max the max to set
	 */
	public void setMax(float p_max)
			{
			max = p_max;
			}

  /*
   * (non-Javadoc)
   * @see com.dalmelix.simulation.editor.Property#mayBeEmpty()
   */
  @Override
  public boolean mayBeEmpty()
    { return false; }
  
  }

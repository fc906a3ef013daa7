/*
 * Holds a type 2311 telegram and converts it to and from a hex string: toHex appends its fields to
 * the base header from super.toHex, and fromHex reads them back at fixed offsets starting at 16.
 * Both must keep the same order and widths, since each offset is the previous one plus its width.
 * Unlike the type 2310 telegram it has one fixed layout, so version changes no offset.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT2311 extends NGKPTelegram
{
  private static final long serialVersionUID = 1L;

  /**
   * POSITIONING_COMPLETION below has the same value 23001, so a check against either matches both.
   */
  public static final int  POSITIONING_ORDER     = 23001;
  
  public static final int  POSITIONING_COMPLETION  = 23001;
  /**
   * Reply codes run from 23211 to 23217; the syntax and field error codes below share their values
   * with those of the type 2310 telegram.
   */
  public static final int  BUFFER_FULL             = 23211;
  public static final int  EMERGENCY_STOP          = 23212;
  public static final int  BUSY_LOADING            = 23213;
  public static final int  INVALID_POSITION        = 23214;
  public static final int  GENERAL_ERROR           = 23215;
  public static final int  MANUAL_OVERRIDE         = 23216;
  public static final int  INITIALISING            = 23217;
  
  public static final int  GENERAL_SYNTAX_ERROR    = 23100;
  public static final int  WRONG_SENDER_ID         = 23101;
  public static final int  WRONG_RECEIVER_ID       = 23102;
  public static final int  WRONG_SUBTYPE           = 23103;
  public static final int  WRONG_VERSION           = 23104;
  public static final int  WRONG_WAYPIONT          = 23122;
  public static final int  WRONG_ORDER_CODE        = 23130;
  
  // Attributes
  protected String         weaselId;
  protected int            reserve2;
  protected int            mobileWaypoint;
  protected int            position;
  protected int            orderCode;
  protected boolean        orderExtensions1[];
  protected boolean        orderExtensions2[];
  protected int            acknowledgeCode;
  protected boolean        acknowledgeExtensions1[];
  protected boolean        acknowledgeExtensions2[];
  
  /**
   * Sets subType 0 and version 1; the blank weaselId is as long as the width 5 it is written with.
   */
  public TT2311()
  {
    telegramType          = 2311;
    subType               = 0;    
    version               = 1;
    
    requestID             = 0;
    weaselId              = "     ";
    reserve2              = 0;

    mobileWaypoint        = 0;
    position              = 0;
    orderCode             = 0;
    orderExtensions1      = new boolean[8];
    orderExtensions2      = new boolean[8];
    acknowledgeCode       = 0;
    acknowledgeExtensions1 = new boolean[8];
    acknowledgeExtensions2 = new boolean[8];
  }
  
  /**
   * Widths after the header add up to 18: 5 for weaselId, four fields of width 2 and five of width
   * 1, reserve2 included.
   */
  @Override
  public String toHex()
  {
    String str = super.toHex();
    
    str = insertStringIntoHex(str, weaselId, 5);
    str = insertIntIntoHex(str, reserve2, 1);
    str = insertIntIntoHex(str, mobileWaypoint, 2);
    str = insertIntIntoHex(str, position, 2);
    str = insertIntIntoHex(str, orderCode, 2);
    str = insertBitsIntoHex(str, orderExtensions1, 1);
    str = insertBitsIntoHex(str, orderExtensions2, 1);
    str = insertIntIntoHex(str, acknowledgeCode, 2);
    str = insertBitsIntoHex(str, acknowledgeExtensions1, 1);
    str = insertBitsIntoHex(str, acknowledgeExtensions2, 1);

    return(str);
  }

  /**
   * Offsets follow the widths in toHex: 16 + 5 puts reserve2 at 21, the width-2 fields start at
   * 22, 24, 26 and 30, and the last field ends at 34. Trimming weaselId drops its padding.
   */
  @Override
  public void fromHex(String hex)
  {
    super.fromHex(hex);
    
    weaselId = extractStringFromHex(hex, 16, 5).trim();
    reserve2 = extractIntFromHex(hex, 21, 1);
    mobileWaypoint = extractIntFromHex(hex, 22, 2);
    position = extractIntFromHex(hex, 24, 2);
    orderCode = extractIntFromHex(hex, 26, 2);
    extractBitsFromHex(hex, orderExtensions1, 28, 1);
    extractBitsFromHex(hex, orderExtensions2, 29, 1);
    acknowledgeCode = extractIntFromHex(hex, 30, 2);
    extractBitsFromHex(hex, acknowledgeExtensions1, 32, 1);
    extractBitsFromHex(hex, acknowledgeExtensions2, 33, 1);
  }
  
  /**
   * Names the header fields itself instead of using super.fieldsToString, so subType, version and
   * requestID do not appear.
   */
  @Override
  public String fieldsToString()
  {
    String s = "";

    s += "senderID="+senderID+",";
    s += " receiverID="+receiverID+",";
    s += " telegramType="+telegramType+",";
    s += " producerID="+producerID+",";
    s += " weaselId="+weaselId+",";
    s += " reserve2="+reserve2+",";
    s += " mobileWaypoint="+mobileWaypoint+",";
    s += " position="+position+",";
    s += " orderCode="+orderCode+",";
    s += " orderExtensions1="+bitsToString(orderExtensions1);
    s += " orderExtensions2="+bitsToString(orderExtensions2);
    s += " acknowledgeCode="+acknowledgeCode+",";
    s += " acknowledgeExtensions1="+bitsToString(acknowledgeExtensions1);
    s += " acknowledgeExtensions2="+bitsToString(acknowledgeExtensions2);
    
    return(s);
  }
  
  public String getWeaselId()
  {
    return weaselId;
  }

  public void setWeaselId(String weaselId)
  {
    this.weaselId = weaselId;
  }

  public int getReserve2()
  {
    return reserve2;
  }

  public void setReserve2(int reserve2)
  {
    this.reserve2 = reserve2;
  }

  public int getMobileWaypoint()
  {
    return mobileWaypoint;
  }

  public void setMobileWaypoint(int mobileWaypoint)
  {
    this.mobileWaypoint = mobileWaypoint;
  }

  public int getPosition()
  {
    return position;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }

  public int getOrderCode()
  {
    return orderCode;
  }

  public void setOrderCode(int orderCode)
  {
    this.orderCode = orderCode;
  }

  public boolean[] getOrderExtensions1()
  {
    return orderExtensions1;
  }

  public void setOrderExtensions1(boolean[] orderExtensions1)
  {
    this.orderExtensions1 = orderExtensions1;
  }

  public boolean[] getOrderExtensions2()
  {
    return orderExtensions2;
  }

  public void setOrderExtensions2(boolean[] orderExtensions2)
  {
    this.orderExtensions2 = orderExtensions2;
  }

  public int getAcknowledgeCode()
  {
    return acknowledgeCode;
  }

  public void setAcknowledgeCode(int acknowledgeCode)
  {
    this.acknowledgeCode = acknowledgeCode;
  }

  public boolean[] getAcknowledgeExtensions1()
  {
    return acknowledgeExtensions1;
  }

  public void setAcknowledgeExtensions1(boolean[] acknowledgeExtensions1)
  {
    this.acknowledgeExtensions1 = acknowledgeExtensions1;
  }

  public boolean[] getAcknowledgeExtensions2()
  {
    return acknowledgeExtensions2;
  }

  public void setAcknowledgeExtensions2(boolean[] acknowledgeExtensions2)
  {
    this.acknowledgeExtensions2 = acknowledgeExtensions2;
  }
}

/*
 * Holds a picking aisle order telegram of type 2510 with its own hex layout: unlike the other
 * telegrams here, toHex and fromHex write and read the header fields themselves instead of calling
 * the base class. Seven int fields follow the 16-unit header, and zero fillers are written at
 * positions this class keeps no field for; fromHex skips those positions.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * <p>
 * Class for the picking aisle order telegram
 * <p>
 * 
 */
public class TT2510 extends NGKPTelegram
{
  private static final long serialVersionUID = 1L;

  public static final int  SINGLE_MODE_ORDER      = 25001;
  public static final int  PICKING_MODE_ORDER     = 25002;
  public static final int  VENTILATION_MODE_ORDER = 25003;
  
  /**
   * COMPLETION reuses 25001 and AISLE_OCCUPIED_ERROR reuses 25002 from the order codes above.
   */
  public static final int  COMPLETION             = 25001;
  public static final int  AISLE_OCCUPIED_ERROR   = 25002;
  
  public static final int  SENDER_ID_ERROR        = 25101;
  public static final int  RECEIVER_ID_ERROR      = 25102;
  public static final int  SUBTYPE_ERROR          = 25103;
  public static final int  VERSION_ERROR          = 25104;
  public static final int  MRSID_ERROR            = 25121;
  public static final int  PICKING_AISLE_1_ERROR  = 25122;
  public static final int  PICKING_AISLE_2_ERROR  = 25123;
  public static final int  PICKING_AISLE_3_ERROR  = 25124;
  public static final int  PICKING_AISLE_4_ERROR  = 25125;
  public static final int  WRONG_ORDER_CODE       = 25130;
  public static final int  ACKNOWLEDGE_ERROR      = 25135;
  
  public static final int  BUFFER_FULL            = 25200;

  // Attributes
  protected int            mrsId;
  protected int            pickingAisle1;
  protected int            pickingAisle2;
  protected int            pickingAisle3;
  protected int            pickingAisle4;
  protected int            order;
  protected int            acknowledge;
  
  /**
   * telegramType is set to 0 and then to 2510, so the object starts as type 2510 with senderID
   * 201.
   */
  public TT2510()
  {
    senderID        = 201;
    receiverID      = 0;
    telegramType    = 0;
    subType         = 0;    
    version         = 0;
    
    telegramType    = 2510; 
    mrsId           = 0; 
    pickingAisle1   = 0; 
    pickingAisle2   = 0; 
    pickingAisle3   = 0;
    pickingAisle4   = 0; 
    order           = 0; 
    acknowledge     = 0;              
  }
  
  @Override
  public String fieldsToString()
  {
    return(super.fieldsToString() + ", mrsId="+mrsId+", pickingAisle1="+pickingAisle1+", pickingAisle2="+pickingAisle2+ 
        ", pickingAisle3="+pickingAisle3+", pickingAisle4="+pickingAisle4+", order="+order+", acknowledge="+acknowledge+", ");
  }
  
  /**
   * Starts from an empty string: widths 2+2+2+2+2+4 put requestID at 10, and the zero of width 2
   * after it fills 14 and 15 so mrsId lands at 16, where fromHex reads it.
   */
  @Override
  public String toHex()
  {
    String str = "";

    str = insertIntIntoHex(str, senderID, 2);
    str = insertIntIntoHex(str, receiverID, 2);
    str = insertIntIntoHex(str, telegramType, 2);
    str = insertIntIntoHex(str, subType, 2);
    str = insertIntIntoHex(str, version, 2);
    str = insertIntIntoHex(str, requestID, 4);
    str = insertIntIntoHex(str, 0, 2);
    str = insertIntIntoHex(str, mrsId, 2);
    str = insertIntIntoHex(str, pickingAisle1, 2);
    str = insertIntIntoHex(str, pickingAisle2, 2);
    str = insertIntIntoHex(str, pickingAisle3, 2);
    str = insertIntIntoHex(str, pickingAisle4, 2);
    str = insertIntIntoHex(str, order, 2);
    // Two zero fields of width 1 at 28 and 29, then acknowledge at 30 and two more zeros at 32 and
    // 33, 34 in all.
    str = insertIntIntoHex(str, 0, 1);
    str = insertIntIntoHex(str, 0, 1);
    str = insertIntIntoHex(str, acknowledge, 2);
    str = insertIntIntoHex(str, 0, 1);
    str = insertIntIntoHex(str, 0, 1);
    
    return (str);
  }

  /**
   * Does not call super.fromHex, so only the header fields listed here are set from the string.
   * The filler positions 14 to 15, 28 to 29 and 32 to 33 are not read.
   */
  @Override
  public void fromHex(String hex)
  {
    senderID = extractIntFromHex(hex, 0, 2);
    receiverID = extractIntFromHex(hex, 2, 2);
    telegramType = extractIntFromHex(hex, 4, 2);
    subType = extractIntFromHex(hex, 6, 2);
    version= extractIntFromHex(hex, 8, 2);
    requestID = extractIntFromHex(hex, 10, 4);

    mrsId           = extractIntFromHex(hex, 16, 2);
    pickingAisle1   = extractIntFromHex(hex, 18, 2);
    pickingAisle2   = extractIntFromHex(hex, 20, 2);
    pickingAisle3   = extractIntFromHex(hex, 22, 2);
    pickingAisle4   = extractIntFromHex(hex, 24, 2);
    order           = extractIntFromHex(hex, 26, 2);
    acknowledge     = extractIntFromHex(hex, 30, 2);
  }
  
  /**
   * Is this a transport order?
   * @return      True if it is any transport order
   */
  public boolean isTransportOrder()
  {
    // Checks only the order field: 25001 to 25003 give true and the default 0 gives false.
    // COMPLETION shares 25001 with SINGLE_MODE_ORDER, so that value in order also counts.
    return(order == SINGLE_MODE_ORDER || order == PICKING_MODE_ORDER || order == VENTILATION_MODE_ORDER);
  }

  public int getMrsId()
  {
    return mrsId;
  }

  public void setMrsId(int mrsId)
  {
    this.mrsId = mrsId;
  }

  public int getPickingAisle1()
  {
    return pickingAisle1;
  }

  public void setPickingAisle1(int pickingAisle1)
  {
    this.pickingAisle1 = pickingAisle1;
  }

  public int getPickingAisle2()
  {
    return pickingAisle2;
  }

  public void setPickingAisle2(int pickingAisle2)
  {
    this.pickingAisle2 = pickingAisle2;
  }

  public int getPickingAisle3()
  {
    return pickingAisle3;
  }

  public void setPickingAisle3(int pickingAisle3)
  {
    this.pickingAisle3 = pickingAisle3;
  }

  public int getPickingAisle4()
  {
    return pickingAisle4;
  }

  public void setPickingAisle4(int pickingAisle4)
  {
    this.pickingAisle4 = pickingAisle4;
  }

  public int getOrder()
  {
    return order;
  }

  public void setOrder(int order)
  {
    this.order = order;
  }

  public int getAcknowledge()
  {
    return acknowledge;
  }

  public void setAcknowledge(int acknowledge)
  {
    this.acknowledge = acknowledge;
  }
}

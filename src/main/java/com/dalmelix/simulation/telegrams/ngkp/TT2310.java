/*
 * Holds a transport order telegram of type 2310 and converts it to and from a hex string laid out
 * after the base header. toHex appends each field with a fixed width to the header from
 * super.toHex, and fromHex reads the same fields back at fixed offsets, so both must keep the same
 * order and widths. The version field chooses between one destination slot and ten, which shifts
 * every later offset. Destinations are kept in a list whose first entry is the current
 * destination, and removeDestination advances through it.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Class for the transport order telegram to vehicles
 * <p>
 * 
 */
public class TT2310 extends NGKPTelegram implements Cloneable
{
  private static final long serialVersionUID = 1L;

  /**
   * Order codes; the reply codes below reuse these values, so TRANSPORT_AND_KEEP and
   * COMPLETION_AND_KEEP are both 23001 and a check against one also matches the other.
   */
  public static final int  TRANSPORT_AND_KEEP      = 23001;
  public static final int  TRANSPORT_AND_FORGET    = 23002;
  public static final int  LOCK_WAYPOINT           = 23011;
  public static final int  UNLOCK_WAYPOINT         = 23012;
  public static final int  DELETE_ORDER            = 23013;

  /**
   * ORDER_DELETED equals DELETE_ORDER (23013) and WAYPOINT_LOCKED equals LOCK_WAYPOINT (23011),
   * while the 2302x and 2309x values have no matching order code.
   */
  public static final int  COMPLETION_AND_KEEP     = 23001;
  public static final int  COMPLETION_AND_FORGET   = 23002;
  public static final int  WAYPOINT_LOCKED         = 23011;
  public static final int  WAYPOINT_UNLOCKED       = 23012;
  public static final int  TO_STARTED              = 23021;
  public static final int  TO_REMINDER             = 23022;
  public static final int  TO_INFO                 = 23023;
  public static final int  ORDER_DELETED           = 23013;
  public static final int  ORDER_DELETED_MANUALLY  = 23091;
  public static final int  ORDER_NOT_DELETED       = 23093;
  
  public static final int  GENERAL_SYNTAX_ERROR    = 23100;
  public static final int  ORDER_ALREADY_EXISTS    = 23201;
  public static final int  ORDER_UNKNOWN           = 23202;
  public static final int  WRONG_SENDER_ID         = 23101;
  public static final int  WRONG_RECEIVER_ID       = 23102;
  public static final int  WRONG_SUBTYPE           = 23103;
  public static final int  WRONG_VERSION           = 23104;
  public static final int  WRONG_WAYPIONT          = 23122;
  public static final int  WRONG_ORDER_CODE        = 23130;
  public static final int  WRONG_WEASEL_ID         = 23131;

  // Attributes
  protected String         weaselId;
  protected int            reserve2;
  /**
   * Never written by toHex; fromHex copies the decoded sourceWaypoint into it, so it keeps that
   * value even if setSourceWaypoint changes the source later.
   */
  protected int            originalSourceWaypoint;
  protected int            sourceWaypoint;
  /**
   * Current destination first; addDestination keeps zero and negative values out, but a list
   * returned by getDestinationWaypoints or passed to setDestinationWaypoints skips that check.
   */
  protected List<Integer>  destinationWaypoints;
  protected int            sequenceGroup;
  protected int            sequenceNumber;
  protected int            sequenceCount;
  protected int            speedRestriction;
  protected int            orderCode;
  protected boolean        orderExtensions1[];
  protected boolean        orderExtensions2[];
  protected int            acknowledgeCode;
  protected boolean        acknowledgeExtensions1[];
  protected boolean        acknowledgeExtensions2[];
  protected String         orderId;
  
  // Optional attribute to check if the order has been assigned properly (not a telegram field)
  protected boolean        assigned;
  
  /**
   * Starts at version 1, so toHex and fromHex use the one-destination layout until version is
   * raised to 2 or more. The blank weaselId and orderId are as long as the widths they are written
   * with, 5 and 20.
   */
  public TT2310()
  {
    telegramType          = 2310;
    subType               = 1;    
    version               = 1;
    
    requestID             = 0;
    weaselId              = "     ";
    reserve2              = 0;
    
    originalSourceWaypoint = 0;
    sourceWaypoint        = 0;
    destinationWaypoints  = new ArrayList<Integer>();
    sequenceGroup         = 0;
    sequenceNumber        = 0;
    sequenceCount         = 0;
    speedRestriction      = 0;
    orderCode             = 0;
    orderExtensions1      = new boolean[8];
    orderExtensions2      = new boolean[8];
    acknowledgeCode       = 0;
    acknowledgeExtensions1 = new boolean[8];
    acknowledgeExtensions2 = new boolean[8];
    orderId               = "                    ";
    
    assigned              = false;
  }

  /**
   * A missing destination comes back from getDestination as 0, so an empty list writes a zero
   * slot. With version 2, a list of three destinations writes them followed by seven zeros, and
   * any past the tenth are dropped.
   */
  @Override
  public String toHex()
  {
    String str = super.toHex();
    str = insertStringIntoHex(str, weaselId, 5);
    str = insertIntIntoHex(str, reserve2, 1);
   
    if (version < 2)
    {
      str = insertIntIntoHex(str, getDestination(0), 2);
    } 
    else
    {
      str = insertIntIntoHex(str, getDestination(0), 2);
      str = insertIntIntoHex(str, getDestination(1), 2);
      str = insertIntIntoHex(str, getDestination(2), 2);
      str = insertIntIntoHex(str, getDestination(3), 2);
      str = insertIntIntoHex(str, getDestination(4), 2);
      str = insertIntIntoHex(str, getDestination(5), 2);
      str = insertIntIntoHex(str, getDestination(6), 2);
      str = insertIntIntoHex(str, getDestination(7), 2);
      str = insertIntIntoHex(str, getDestination(8), 2);
      str = insertIntIntoHex(str, getDestination(9), 2);
    }
    
    // From here the layout is the same for both versions: seven fields of width 2, four of width 1
    // and orderId at width 20, 38 in all after the destination block.
    str = insertIntIntoHex(str, sourceWaypoint, 2);
    str = insertIntIntoHex(str, sequenceGroup, 2);
    str = insertIntIntoHex(str, sequenceNumber, 2);
    str = insertIntIntoHex(str, sequenceCount, 2);
    str = insertIntIntoHex(str, speedRestriction, 2);
    str = insertIntIntoHex(str, orderCode, 2);
    str = insertBitsIntoHex(str, orderExtensions1, 1);
    str = insertBitsIntoHex(str, orderExtensions2, 1);
    str = insertIntIntoHex(str, acknowledgeCode, 2);
    str = insertBitsIntoHex(str, acknowledgeExtensions1, 1);
    str = insertBitsIntoHex(str, acknowledgeExtensions2, 1);
    str = insertStringIntoHex(str, orderId, 20);
    
    return (str);
  }

  /**
   * The base header fills offsets 0 to 15, as weaselId is read at 16. Offsets count in the same
   * units as the widths in toHex, so each field starts where the previous one ends: weaselId at 16
   * plus width 5 puts reserve2 at 21.
   */
  @Override
  public void fromHex(String hex)
  {
    super.fromHex(hex);

    weaselId = extractStringFromHex(hex, 16, 5).trim();
    reserve2 = extractIntFromHex(hex, 21, 1);
    
    // Cleared first so a reused object does not keep destinations from an earlier decode.
    destinationWaypoints.clear();
    
    int offset;
    // The branch reads version after the base decode, so it must match the version used when
    // encoding; otherwise every later offset is off by 18 (42 against 24).
    if (version < 2)
    {
      addDestination(extractIntFromHex(hex, 22, 2));
      offset = 24;
    } 
    else
    {
      // addDestination skips zero slots, so ten slots holding 5, 0, 7 and then zeros decode to [5,
      // 7]; a zero between destinations is not kept.
      addDestination(extractIntFromHex(hex, 22, 2));
      addDestination(extractIntFromHex(hex, 24, 2));
      addDestination(extractIntFromHex(hex, 26, 2));
      addDestination(extractIntFromHex(hex, 28, 2));
      addDestination(extractIntFromHex(hex, 30, 2));
      addDestination(extractIntFromHex(hex, 32, 2));
      addDestination(extractIntFromHex(hex, 34, 2));
      addDestination(extractIntFromHex(hex, 36, 2));
      addDestination(extractIntFromHex(hex, 38, 2));
      addDestination(extractIntFromHex(hex, 40, 2));
 
      offset = 42;
    }
    
    sourceWaypoint          = extractIntFromHex(hex, offset+0, 2);
    originalSourceWaypoint  = sourceWaypoint;
    sequenceGroup           = extractIntFromHex(hex, offset+2, 2);
    sequenceNumber          = extractIntFromHex(hex, offset+4, 2);
    sequenceCount           = extractIntFromHex(hex, offset+6, 2);
    speedRestriction        = extractIntFromHex(hex, offset+8, 2);
    orderCode               = extractIntFromHex(hex, offset+10, 2);
    extractBitsFromHex(hex, orderExtensions1, offset+12, 1);
    extractBitsFromHex(hex, orderExtensions2, offset+13, 1);
    acknowledgeCode         = extractIntFromHex(hex, offset+14, 2);
    extractBitsFromHex(hex, acknowledgeExtensions1, offset+16, 1);
    extractBitsFromHex(hex, acknowledgeExtensions2, offset+17, 1);
    orderId                 = extractStringFromHex(hex, offset+18, 20).trim();
  }
  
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
    s += " destinationWaypoints="+destinationWaypoints+",";
    s += " originalSourceWaypoint="+originalSourceWaypoint+",";
    s += " sourceWaypoint="+sourceWaypoint+",";
    s += " sequenceGroup="+sequenceGroup+",";
    s += " sequenceNumber="+sequenceNumber+",";
    s += " sequenceCount="+sequenceCount+",";
    s += " speedRestriction="+speedRestriction+",";
    s += " orderCode="+orderCode+",";
    s += " orderExtensions1="+bitsToString(orderExtensions1);
    s += " orderExtensions2="+bitsToString(orderExtensions2);
    s += " acknowledgeCode="+acknowledgeCode+",";
    s += " acknowledgeExtensions1="+bitsToString(acknowledgeExtensions1);
    s += " acknowledgeExtensions2="+bitsToString(acknowledgeExtensions2);
    s += " orderId="+orderId+",";
    
    return(s);
  }
  
  /**
   * The list and the four flag arrays get fresh copies, so changes made through the clone, such as
   * removeDestination, do not reach this telegram. Any exception while copying makes the method
   * return null, so callers must check the result.
   */
  @Override
  public TT2310 clone()
  {
    TT2310 clone;
    
    try
    {
      clone                   = (TT2310)super.clone();
      clone.destinationWaypoints = new ArrayList<Integer>(destinationWaypoints);
      clone.orderExtensions1     = orderExtensions1.clone();
      clone.orderExtensions2     = orderExtensions2.clone();
      clone.acknowledgeExtensions1 = acknowledgeExtensions1.clone();
      clone.acknowledgeExtensions2 = acknowledgeExtensions2.clone();
    }
    catch (Exception e2)
    {
      clone = null;
    }
    return(clone);
  }
  
  /**
   * Check whether only one destination is left
   * @return  true if exactly one destination remains
   */
  public boolean isLastDestination()
  {
    // False both for an empty list and for two or more destinations.
    return(destinationWaypoints.size() == 1);
  }
  
  /**
   * Get the current destination
   * @return  current destination for this telegram
   */
  public int getCurrentDestination()
  {
    return(getDestination(0));
  }
  
  /**
   * Return the specific destination
   * @param index   0 = current destination, 1 = next destination etc.
   * @return  destination for the index, 0 if there is none
   */
  public int getDestination(int index)
  {
    // Out-of-range indexes, negative ones included, give 0 instead of throwing; for lists filled
    // through addDestination, which stores only positive values, 0 means there is no destination.
    if (index >= 0 && index < destinationWaypoints.size())
    {
      return(destinationWaypoints.get(index));
    }
    else
    {
      return(0);
    }
  }
  
  /**
   * Zero and negative values are dropped without notice, which is what lets fromHex and
   * setDestinations skip empty slots.
   */
  public void addDestination(int destination)
  {
    if (destination > 0)
    {
      destinationWaypoints.add(destination);
    }
  }
  
  /**
   * The int parameter selects List.remove by position, not by value: on [12, 7],
   * removeDestination(0) leaves [7], so 7 becomes current and isLastDestination turns true.
   * Out-of-range indexes do nothing.
   */
  public void removeDestination(int index)
  {
    if (index >= 0 && index < destinationWaypoints.size())
    {
      destinationWaypoints.remove(index);
    }
  }
  
  /**
   * Replaces the whole list; setDestinations(4, 0, 9) leaves [4, 9], and a call with no arguments
   * leaves it empty.
   */
  public void setDestinations(int ...destinations)
  {
    destinationWaypoints.clear();
    
    for (int i=0; i<destinations.length; i++)
    {
      addDestination(destinations[i]);
    }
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

  public int getOriginalSourceWaypoint()
  {
    return originalSourceWaypoint;
  }

  public void setOriginalSourceWaypoint(int originalSourceWaypoint)
  {
    this.originalSourceWaypoint = originalSourceWaypoint;
  }

  public int getSourceWaypoint()
  {
    return sourceWaypoint;
  }

  public void setSourceWaypoint(int sourceWaypoint)
  {
    this.sourceWaypoint = sourceWaypoint;
  }

  /**
   * Returns the live list, so changes made through it affect this telegram directly.
   */
  public List<Integer> getDestinationWaypoints()
  {
    return destinationWaypoints;
  }

  public void setDestinationWaypoints(List<Integer> destinationWaypoints)
  {
    // Stores the reference without copying or filtering; a null list makes getDestination and
    // toHex throw.
    this.destinationWaypoints = destinationWaypoints;
  }
  
  public int getSequenceGroup()
  {
    return sequenceGroup;
  }

  public void setSequenceGroup(int sequenceGroup)
  {
    this.sequenceGroup = sequenceGroup;
  }

  public int getSequenceNumber()
  {
    return sequenceNumber;
  }

  public void setSequenceNumber(int sequenceNumber)
  {
    this.sequenceNumber = sequenceNumber;
  }

  public int getSequenceCount()
  {
    return sequenceCount;
  }

  public void setSequenceCount(int sequenceCount)
  {
    this.sequenceCount = sequenceCount;
  }

  public int getSpeedRestriction()
  {
    return speedRestriction;
  }

  public void setSpeedRestriction(int speedRestriction)
  {
    this.speedRestriction = speedRestriction;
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

  public String getOrderId()
  {
    return orderId;
  }

  public void setOrderId(String orderId)
  {
    this.orderId = orderId;
  }
  
  /**
   * Not a telegram field: toHex and fromHex never read or write it.
   */
  public boolean isAssigned()
  {
    return assigned;
  }
  
  public void setAssigned(boolean assigned)
  {
    this.assigned = assigned;
  }
}

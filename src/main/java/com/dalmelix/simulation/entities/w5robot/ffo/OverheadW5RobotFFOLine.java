/*
 * Plain mutable record of one fulfillment order line: where it is processed, how many pouches were
 * requested, and which pouches were assigned and have arrived, by count and by id string; idx
 * starts at 1.
 */
package com.dalmelix.simulation.entities.w5robot.ffo;

public class OverheadW5RobotFFOLine
{

  public  String fulfillmentOrderNumber  = "unknown";
  public  String clientId;
  public  String systemPartner;
  public  String type               = "";
  public  String stage              = "";
  public  String area               = "";
  public  String workstation        = "";
  public  int pouchesRequested      = 0;

  public int pouchesAssigned        = 0;
  public int pouchesArrived         = 0;
  public String pouchesIdsAssigned  = "";
  public String pouchesIdsArrived   = "";
  public int idx                    = 1;
}

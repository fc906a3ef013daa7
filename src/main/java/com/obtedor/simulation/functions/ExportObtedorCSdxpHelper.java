/*
 * Turns a list of bin conveyors into one string of Oracle MERGE statements that upsert rows of
 * SDXP_POS_PARAM, keyed by POS. Each conveyor marked as point of interest, direction mark or
 * reporting point gets one row. In that row, each role column holds JSON that Jackson serializes
 * from the conveyor's parameter structure, or SQL NULL when the conveyor lacks the role. The first
 * qualifying conveyor of an area with a fill level parameter also emits an area row keyed by the
 * group id. Every statement ends in a semicolon and newline, the separator the caller splits on.
 */
package com.obtedor.simulation.functions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.entities.sdxp.CsFillLevelParam;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.obtedor.socif.sdxp.cs.SdxpCsDirectionParamStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsPointOfInterestParamStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointParamStructure;

import java.util.ArrayList;
import java.util.LinkedList;

public class ExportObtedorCSdxpHelper {
	
	/**
	 * The station name written to POS is the entity's alias id.
	 */
	private String getFullStationName ( final Entity parent ) {
		return parent.getAliasId();
	}
	
	// Doubles single quotes so the value stays inside its SQL string literal
	private String sqlEscape ( final String value ) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns an empty string when the list is empty or no conveyor has any of the three roles.
	 * The list of added groups is local, so each area row appears at most once per call.
	 */
	public String createSDXPSqlStrings(final ArrayList<SdxpBinConveyor> binScanners ) {
	    String fileoutput = "";
	    String posName = "";
	    String conveyorSystem = "";
	    String rpParam = "";
	    String poiParam = "";
		String dirParam = "";
		String filParam = "";
		String tcpconn = "";
		String groupId = "";
		boolean groupexist = false;
		LinkedList<EntityGroup> groupsadded = new LinkedList<EntityGroup>();
		
		//Create Export String for Bin Scanners
		for (SdxpBinConveyor binscanner: binScanners)
		{
			// Conveyors with none of the three roles produce no row, not even an area row.
			if (binscanner.isPointOfInterest() || binscanner.isDirectionMark() || binscanner.isReportingPoint())
			{
				posName = sqlEscape(getFullStationName(binscanner));
				conveyorSystem = sqlEscape(binscanner.getConveyorSystem());
				tcpconn = String.valueOf (binscanner.getTcpConnection());

				// These are reset for each conveyor so that a role parameter from the previous
				// conveyor is never carried over. The unquoted (null) text becomes SQL NULL in the
				// select.
				rpParam = "(null)";
				dirParam = "(null)";
				poiParam = "(null)";
				filParam = "(null)";

				//Export if Group is connected and a Fill Level Param is set
				groupexist = false;
				// Only the first entity group of the conveyor is considered, and every link in the
				// chain down to the fill level parameter must be non-null.
				if(binscanner.getEntityGroups() != null && binscanner.getEntityGroups().size() != 0 && binscanner.getEntityGroups().get(0) != null && binscanner.getEntityGroups().get(0).getSdxpCsArea() != null && binscanner.getEntityGroups().get(0).getSdxpCsArea().getFillLevelParam() != null )
				{
					for (EntityGroup eg : groupsadded)
					{
						// Groups are matched by reference, not by equals.
						if (binscanner.getEntityGroups().get(0) == eg)
							groupexist = true;
					}
					// The first conveyor of an area writes both the area row and its own row.
					// Later conveyors of that area write only their own row.
					if (groupexist == false)
					{
						CsFillLevelParam flp = binscanner.getEntityGroups().get(0).getSdxpCsArea().getFillLevelParam();
						groupId = sqlEscape(binscanner.getEntityGroups().get(0).getId());
						boolean provideCount = flp.isProvideCount();
						boolean provideFreeCap = flp.isProvideFreeCapacity();
						boolean sendOnIn = flp.isSendOnIncrease();
						boolean sendOnDe =  flp.isSendOnDecrease();
						
						// The area row is written only if count, free capacity, send on increase
						// and send on decrease are all enabled. Otherwise no area row is produced
						// for this group.
						if ((provideCount == true) && (provideFreeCap == true) && (sendOnIn == true) && (sendOnDe == true))
						{
							ObjectMapper objectMapper = new ObjectMapper();
							ObjectWriter writer = objectMapper.writerFor(SdxpCsFillLevelParameterInfo.class);

							try{
								SdxpCsFillLevelParameterInfo flpi = new SdxpCsFillLevelParameterInfo();
								flpi = binscanner.getEntityGroups().get(0).getSdxpCsArea().getFillLevelParam().toStruct(flpi, binscanner.getController());
								String myJsonString = writer.writeValueAsString(flpi);
								// Keeps the JSON from the cnt key up to just before the telePart
								// key, then wraps it in braces again. For example,
								// {"id":1,"cnt":2,"x":3,"telePart":4} becomes {"cnt":2,"x":3}.
								// Both keys must occur in that order; otherwise indexOf yields -1
								// and substring throws an unchecked exception that this catch does
								// not handle.
								myJsonString = myJsonString.substring(myJsonString.indexOf("\"cnt\""));
								myJsonString = myJsonString.substring(0,myJsonString.indexOf(",\"telePart\""));
								myJsonString = "{"+myJsonString+"}";

								filParam = "'"+sqlEscape(myJsonString)+"'";	
								// The area row uses the group id as POS, sets pos_type to area
								// only on insert, and writes only the fill level column, so other
								// columns of an existing row are left unchanged.
								fileoutput = fileoutput + "MERGE INTO SDXP_POS_PARAM dest USING(select '"+groupId+"' as POS, '"+conveyorSystem+"' as CONN_NAME, '"+tcpconn+"' as TCPCON, "+ filParam+" as FILPARAM from dual) src on (src.pos = dest.pos)"
										+ "when matched then update set \n"
										+ "  dest.conn_name    = src.conn_name, "
										+ " dest.tcpcon    = src.tcpcon,"

										+ "dest.filparam   = src.filparam "

										+ "when not matched then insert (pos, conn_name, tcpcon, filparam, pos_type)\n"
										+ "values (src.pos, src.conn_name, src.tcpcon, src.filparam, 'area');\n";
								
								// The group is recorded only after its statement is built. A
								// serialization failure therefore leaves the group unrecorded, and
								// the next conveyor of that area tries again.
								groupsadded.add(binscanner.getEntityGroups().get(0));
							}catch(JsonProcessingException e){
								System.out.println(e);
							}            
						}						
					}
				}
				if (binscanner.isPointOfInterest())
				{
					binscanner.getPoiParam();
					SdxpCsPointOfInterestParamStructure sdxpDir = binscanner.getPoiParam().toStruct();
					sdxpDir = binscanner.getCommPointParam().addToStruct(sdxpDir);
					ObjectMapper objectMapper = new ObjectMapper();
					ObjectWriter writer = objectMapper.writerFor(SdxpCsPointOfInterestParamStructure.class);

					try{
						String myJsonString = writer.writeValueAsString(sdxpDir);
						poiParam = "'"+sqlEscape(myJsonString)+"'";	
					}catch(JsonProcessingException e){
						System.out.println(e);
					}
				}
				if (binscanner.isReportingPoint())
				{
					SdxpCsReportingPointParamStructure sdxpDir = binscanner.getRpParam().toStruct();
					sdxpDir = binscanner.getCommPointParam().addToStruct(sdxpDir);
					ObjectMapper objectMapper = new ObjectMapper();
					ObjectWriter writer = objectMapper.writerFor(SdxpCsReportingPointParamStructure.class);

					try{
						String myJsonString = writer.writeValueAsString(sdxpDir);
						rpParam = "'"+sqlEscape(myJsonString)+"'";
					}catch(JsonProcessingException e){
						System.out.println(e);
					}            
				}
				if (binscanner.isDirectionMark())
				{
					// The direction structure is built with the conveyor's controller, unlike the
					// other two roles.
					SdxpCsDirectionParamStructure sdxpDir = binscanner.getDirParam().toStruct(binscanner.getController());
					ObjectMapper objectMapper = new ObjectMapper();
					ObjectWriter writer = objectMapper.writerFor(SdxpCsDirectionParamStructure.class);

					try{
						String myJsonString = writer.writeValueAsString(sdxpDir);
						dirParam = "'"+sqlEscape(myJsonString)+"'";			

					}catch(JsonProcessingException e){
						System.out.println(e);
					}            
				}
				//fill string
				fileoutput = fileoutput + "MERGE INTO SDXP_POS_PARAM dest USING " 
						           + "(select '"+posName+"' as POS, '"+conveyorSystem+"' as CONN_NAME, '"+tcpconn+"' as TCPCON, "+ rpParam +" as RPPARAM, "
						    + dirParam +" as DIRPARAM, "+ poiParam +" as POIPARAM from dual) src on (src.pos = dest.pos) "
						+ "when matched then update set "
						+ "  dest.conn_name    = src.conn_name, "
						+ " dest.tcpcon    = src.tcpcon,\n"
						+ "  dest.rpparam = src.rpparam, dest.dirparam = src.dirparam, "
						+ " dest.poiparam   = src.poiparam "
						+ "when not matched then "
						+ "  insert (pos, conn_name, tcpcon, rpparam, dirparam, poiparam) "
						+ " values (src.pos, src.conn_name, src.tcpcon, src.rpparam, src.dirparam, src.poiparam);\n";
			}
		}
		return fileoutput;
	}

}

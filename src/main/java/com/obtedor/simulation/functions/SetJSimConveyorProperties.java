/*
 * Provides an editor-only function that configures the selected JSim conveyors from their
 * neighbouring pallet or bin conveyors. The action first asks for a station name format and
 * returns false on cancel. It then collects all JSim controllers once. For each selected JSim
 * conveyor, it calls SetProperties and assigns the id of the first controller whose conveyor
 * system matches. SetProperties reads input 0 and output 0 and derives the sender flag, id,
 * station name, delays, transfer point and output checks from whichever neighbour applies. It can
 * also be called directly, which is why it ends with onAttributesChanged.
 */
package com.obtedor.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractConveyorOutputCheck;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.IEMSTransferpoint;
import com.dalmelix.simulation.entities.ISCSTransferpoint;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.functions.UserFunction;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.simulation.jsim.entities.JSimController;
import com.obtedor.simulation.jsim.entities.JSimConveyor;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Setzt die Eigenschaften aller selektierten Conveyor-Entities derart, dass sie als Hüllenplatz mit dem verbundenen Palettenconveyor interagieren
 */
public class SetJSimConveyorProperties implements UserFunction
{
	public static String replaceStringSYS = "$SYS";    
	public static String replaceStringUNIT = "$UNIT";    
	/**
	 * The concatenation happens once at class initialisation, so reassigning the placeholder
	 * fields later does not change this default, which is "$SYS$UNIT".
	 */
	public static String formatString = replaceStringSYS + replaceStringUNIT;

	@Override
	public String getTitle()
	{
		return "Set properties for JSIM conveyors";

	}
	
	/**
	 * The branches are tried in a fixed order: sender with a pallet input, sender with a bin
	 * input, then a pallet output, then a bin output. If none applies, only the sender flag, JSim
	 * id and item settings are set.
	 */
	public void SetProperties(JSimConveyor conv, String stationnameformat, Core core, String controllerId)	
	{
		TT08xxPalletConveyor in = null;
		TT08xxPalletConveyor out = null;
		
		BinConveyor in_bin = null;
		BinConveyor out_bin = null;
		
		// Each neighbour is cast only when it has the matching type. A neighbour that is neither a
		// pallet nor a bin conveyor leaves both variables null.
		if (conv.getInputEntity(0) instanceof TT08xxPalletConveyor)
			in = (TT08xxPalletConveyor) conv.getInputEntity(0);
		if (conv.getOutputEntity(0) instanceof TT08xxPalletConveyor)
			out = (TT08xxPalletConveyor) conv.getOutputEntity(0);
		 
		if (conv.getInputEntity(0) instanceof BinConveyor)
			in_bin = (BinConveyor) conv.getInputEntity(0);
		if (conv.getOutputEntity(0) instanceof BinConveyor)
			out_bin = (BinConveyor) conv.getOutputEntity(0);

		//determines if JSIM counts pallets into the system or out of the system
		if (in instanceof IEMSTransferpoint || in_bin instanceof ISCSTransferpoint)
			conv.setSender(true);
		else
			conv.setSender(false);

		// Null only reaches here from direct callers. The action passes an empty string and sets
		// the matching controller's id afterwards.
		conv.setJSimId((controllerId == null ? "NOTFOUND" : controllerId));

		// Every conveyor gets the same item width, length, height, type and weight, whichever
		// branch follows.
		conv.setJSimItemWidth(800);
		conv.setJSimItemLength(1200);
		conv.setJSimItemHeight(500);
		conv.setJSimItemType(101);
		conv.setJSimItemWeight(100);

		if (conv.isSender() && in != null)
		{
			// The id and mechanical name become "JSIM_" plus the neighbour's id only if that id is
			// still unique. Otherwise the conveyor keeps its current id, but the station name and
			// other settings are still applied.
			String sId = "JSIM_" + in.getId();
			if(CoreUtils.isUniqueId(core, sId, conv))
			{
				conv.setId(sId);
				conv.setMechanicalName(sId);
			}
			String sname = new String(stationnameformat);
			// With the default format, system 1 and unit 3, the name becomes "01" followed by
			// "003", which gives "01003". Values above 99 or 999 simply print with more digits.
			sname = sname.replace(replaceStringSYS, String.format("%02d", in.getConveyorSystem()));
			sname = sname.replace(replaceStringUNIT, String.format("%03d", in.getConveyorUnit()));
			conv.setStationName( sname );
			conv.setConveyorSystem(in.getConveyorSystem());

			conv.setInboundDelay((long) 1000);
			conv.setOutboundDelay((long) 5000);
			
			conv.setTransferPoint( in.getId() );
			conv.setTransferPoint2Error( true );
			// The input conveyor is changed as well, so its own onAttributesChanged call is needed
			// to register its new port and speed.
			in.setDefaultOutputPort( 0 ); 
			in.setTransferSpeed( 999.0); //no speed limitation on the REC conveyor
			in.onAttributesChanged();
		}
		else if (conv.isSender() && in_bin != null)
		{
			String sId = "JSIM_" + in_bin.getId();
			if(CoreUtils.isUniqueId(core, sId, conv))
			{
				conv.setId(sId);
				conv.setMechanicalName(sId);
			}
			String sname = new String(stationnameformat);
			sname = sname.replace(replaceStringSYS, String.format("%02d", in_bin.getBinSystem()));
			// For bin conveyors, $UNIT becomes the function point number and the direction number,
			// each padded to three digits. Function point 12 and direction 1 give "012001", so the
			// default format with system 1 gives "01012001".
			sname = sname.replace(replaceStringUNIT, String.format("%03d%03d", in_bin.getFunctionPointNumber(), in_bin.getDirectionNumber()));
			conv.setStationName( sname );
			conv.setConveyorSystem(in_bin.getBinSystem());

			conv.setInboundDelay((long) 1000);
			conv.setOutboundDelay((long) 5000);
			
			conv.setTransferPoint( in_bin.getId() );
			conv.setTransferPoint2Error( true );
			in_bin.setDefaultOutputPort( 0 ); 
			in_bin.setTransferSpeed( 999.0); //no speed limitation on the REC conveyor
			conv.setIsBinConveyor(true);
			in_bin.onAttributesChanged();
		}
		else if (out != null)
		{
			String sId = "JSIM_" + out.getId();
			if(CoreUtils.isUniqueId(core, sId, conv))
			{
				conv.setId(sId);
				conv.setMechanicalName(sId);
			}
			String sname = new String(stationnameformat);
			sname = sname.replace(replaceStringSYS, String.format("%02d", out.getConveyorSystem()));
			sname = sname.replace(replaceStringUNIT, String.format("%03d", out.getConveyorUnit()));
			conv.setStationName( sname );
			conv.setConveyorSystem(out.getConveyorSystem());

			conv.setInboundDelay((long) 1000);
			conv.setOutboundDelay(in != null && in instanceof IEMSTransferpoint ? -1 : 3000);

			// Receiving conveyors have no transfer point. Instead, they get a single output check
			// on the downstream conveyor's id.
			conv.setTransferPoint("");
			conv.setTransferPoint2Error(false);
			conv.setTransferSpeed(999.0); //no speed limitation on the REC conveyor

			List<AbstractConveyorOutputCheck> outputChecks = new ArrayList<AbstractConveyorOutputCheck>();
			outputChecks.add(new AbstractConveyorOutputCheck(out.getId(), true, true, true));
			conv.setOutputChecks(outputChecks);
		}
		else if (out_bin != null)
		{
			String sId = "JSIM_" + out_bin.getId();
			if(CoreUtils.isUniqueId(core, sId, conv))
			{
				conv.setId(sId);
				conv.setMechanicalName(sId);
			}
			String sname = new String(stationnameformat);
			sname = sname.replace(replaceStringSYS, String.format("%02d", out_bin.getBinSystem()));
			sname = sname.replace(replaceStringUNIT, String.format("%03d%03d", out_bin.getFunctionPointNumber(), out_bin.getDirectionNumber()));
			conv.setStationName( sname );
			conv.setConveyorSystem(out_bin.getBinSystem());

			conv.setInboundDelay((long) 1000);
			conv.setOutboundDelay(in_bin != null && in instanceof ISCSTransferpoint ? -1 : 3000);

			conv.setTransferPoint("");
			conv.setTransferPoint2Error(false);
			conv.setTransferSpeed(999.0); //no speed limitation on the REC conveyor
			conv.setIsBinConveyor(true);

			List<AbstractConveyorOutputCheck> outputChecks = new ArrayList<AbstractConveyorOutputCheck>();
			outputChecks.add(new AbstractConveyorOutputCheck(out_bin.getId(), true, true, true));
			conv.setOutputChecks(outputChecks);
		}
		
		conv.onAttributesChanged(); // in case of a direct calling, this is required as final step
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems)
	{		
		// A cancelled dialog returns before anything is changed, and the false result signals that
		// no properties changed.
		String input = queryFormatString();
		if (input == null)
			return (false);
		
		// Controllers are collected from all core entities, not only the selected ones, so a
		// conveyor can match a controller that is not selected.
		List<JSimController> jsimControllers = new LinkedList<JSimController>();
		for (Entity entity : core.getEntities())
		{
			if (entity instanceof JSimController)
				jsimControllers.add((JSimController) entity);
		}
		
		for (Entity entity : selectedEntites)
		{
			if (entity instanceof JSimConveyor)
			{
				String controllerId = new String();
				// This call must come before the controller search, because it sets the conveyor
				// system that the search compares against.
				SetProperties((JSimConveyor) entity, input, core, controllerId);
				for(JSimController cont : jsimControllers)
				{
					// The first controller with the conveyor system set above wins. If none matches,
					// the id stays empty.
					if(cont.getConveyorSystem() == ((JSimConveyor)entity).getConveyorSystem())
					{
						controllerId = cont.getJSimId();
						break;
					}
				}
				
				((JSimConveyor) entity).setJSimId(controllerId);
				((JSimConveyor) entity).onAttributesChanged();
			}
		}			
		// Returns true even when the selection held no JSim conveyor.
		return (true);
	}
	
	/**
	 * Queries the JSim station name format from the user.
	 *  
	 * @return The station name format or <code>null</code> if the user cancelled the query.
	 */	
	public String queryFormatString()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());		
		
		// The field always starts with the static default, because the text the user enters is
		// never stored back into formatString.
		JTextField input = new JTextField(formatString);		
		DialogUtils.enableAutoFocus(input);
		panel.add(DialogUtils.createLabelledComponent("JSim station name format:", input, 150, 200));
		
		int result = JOptionPane.showConfirmDialog(null, panel, "Format String", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.OK_OPTION)
		{
			return (input.getText());
		}
		return (null);
	}
	
	@Override
	public boolean enableInEditor()
	{
		return true;
	}
	
	@Override
	public boolean enableInAnimation()
	{
		return false;
	}
}

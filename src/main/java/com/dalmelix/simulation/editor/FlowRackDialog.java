/*
 * Offers a modal dialog that picks one channel of a flow rack and either removes from the front of
 * it or clears it down. Every x/y position of each of the rack's flow-rack locations becomes a
 * combo-box entry. A button hands the operation to the simulation core as an external event and
 * hides the dialog. The event reads the combo-box selection only when the core runs it.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.entities.AbstractRack2;
import com.dalmelix.simulation.entities.AbstractRack2FlowRackLocation;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.FlowRackUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class FlowRackDialog extends JDialog 
	{

	private static final long serialVersionUID = 1L;
	
	private JButton removeFromFrontButton;
	private JButton clearDownButton;
	private JComboBox<FlowRackUtils.FlowRackChannel> flowRackChannel;
	
	private AbstractRack2 rack;
	
	public FlowRackDialog(final JDialog p_owner,AbstractRack2 p_rack)
	{
		super(p_owner, true);
		
		this.rack = p_rack;
		
		setTitle("Flow Rack Operations");
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		setSize(300, 100);
		setLocationRelativeTo(p_owner);
		setLayout(new BorderLayout());
				
		removeFromFrontButton = new JButton("Remove from Front");
		removeFromFrontButton.addActionListener(new ActionListener()
			{
			
			@Override
			public void actionPerformed(ActionEvent e)
				{
				// The change is handed to the core as an external event instead of being made in
				// the click handler, and removeFromFrontInChannel reads the selected channel only
				// when that event runs.
				p_rack.getCore().addExternalEvent(new Runnable()
					{
					@Override
					public void run()
						{
						removeFromFrontInChannel();
						}
					});
				// Hiding the dialog ends the modal setVisible(true) call at the end of the
				// constructor.
				setVisible(false);
				}
			});
			
		clearDownButton = new JButton("Clear Down");
		clearDownButton.addActionListener(new ActionListener()
			{
			
			@Override
			public void actionPerformed(ActionEvent e)
				{
				p_rack.getCore().addExternalEvent(new Runnable()
					{
					@Override
					public void run()
						{
						clearDownChannel();
						}
					});
				setVisible(false);
				}
			});
		
		flowRackChannel = new JComboBox<FlowRackUtils.FlowRackChannel>();
		fillWithFlowRackChannels();
		
		final JPanel comboBox = new JPanel();
		comboBox.setLayout(new GridLayout(1, 1, 10, 10));
		comboBox.add(DialogUtils.createLabelledComponent("Channel:",flowRackChannel));
		
		final JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(removeFromFrontButton);
		buttons.add(clearDownButton);
		
		getContentPane().add(comboBox, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
				
		// Because the dialog is modal, this call blocks, and the constructor returns only once a
		// button hides the dialog or the window is closed.
		setVisible(true);
	}

	private void removeFromFrontInChannel()
		{
		FlowRackUtils.FlowRackChannel channel = (FlowRackUtils.FlowRackChannel) flowRackChannel.getSelectedItem();
		rack.removeFromFrontInChannel(channel.getSpace(),channel.getAisle(),channel.getX(),channel.getY(),channel.getSide());
		}
	
	private void clearDownChannel()
		{
		FlowRackUtils.FlowRackChannel channel = (FlowRackUtils.FlowRackChannel) flowRackChannel.getSelectedItem();
		rack.clearDownChannel(channel.getSpace(),channel.getAisle(),channel.getX(),channel.getY(),channel.getSide());
		}
	
	private void fillWithFlowRackChannels()
		{
		boolean first=true;
		for(AbstractRack2FlowRackLocation flowRackLocation : rack.getFlowRackLocations())
			{
			final String space=flowRackLocation.getSpace();
			final int aisle=flowRackLocation.getAisle();
			final int side=flowRackLocation.getSide();
			final int firstx=flowRackLocation.getFirstx();
			final int lastx=flowRackLocation.getLastx();
			final int firsty=flowRackLocation.getFirsty();
			final int lasty=flowRackLocation.getLasty();
			
			// Both ranges are inclusive: firstx 1, lastx 2, firsty 0, lasty 1 yields four
			// channels, (1,0), (1,1), (2,0) and (2,1), each with the location's space, aisle and
			// side.
			for(int x=firstx; x<=lastx; x++) //jede Stelle im Racktyp muss gemappt werden
				{
				for(int y=firsty; y<=lasty; y++)
					{
					FlowRackUtils.FlowRackChannel newChannel = new FlowRackUtils.FlowRackChannel(space,aisle,x,y,side);
					flowRackChannel.addItem(newChannel);
					// Only the very first channel across all locations is preselected.
					if (first==true)
						{
						first=false;
						flowRackChannel.setSelectedItem(newChannel);
						}
					}
				}
			}
		}
	}

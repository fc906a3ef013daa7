/*
 * Runtime dialog for a chute with a Chute tab holding two buttons: one schedules a malfunction
 * toggle, the other removes every item currently on the chute through the simulation core.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PickingSorterChuteRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	public PickingSorterChuteRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(360,480);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPanel sorterTable = DialogUtils.createTabPanel("Chute", tabbedPane);
		sorterTable.setLayout(new FlowLayout(FlowLayout.LEFT));
		sorterTable.add(createChutePanel());
	}
	
	public JPanel createChutePanel() {
		JButton malFunctionDetected = DialogUtils.createButton("Malfunction on/off", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PickingSorterChute psc = (PickingSorterChute) entity;
				// The toggled value is read at click time and applied 1000 time units later, so
				// two clicks before the event fires schedule the same value twice.
				PickingSorterChuteMalFunctionEvent event = new PickingSorterChuteMalFunctionEvent(psc, psc.getCore().now()+1000, !psc.isMalfunctionDetected());
				psc.getCore().addPendingEvent(event);
			}
		});
		
		JButton removeItems = DialogUtils.createButton("Remove all items", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removal runs as an external event in the core and iterates over a copy of the
				// item list, so the loop is not disturbed if onOutput changes the chute's list;
				// items not ready for output are logged and kept.
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						PickingSorterChute psc = (PickingSorterChute) entity;
						for (Item item: new ArrayList<Item>(psc.getItems())) {
							if (psc.readyForExternalOutput(item)) {
								psc.onOutput(null, item);
							} else {
								psc.getCore().logWarn(psc, "unable to destroy item "+item+", entity not ready for output");
							}
						}
					}
				});
				getAnimation().refresh();
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(11,1,5,5));
		panel.add(malFunctionDetected);
		panel.add(removeItems);
		return panel;
	}
}

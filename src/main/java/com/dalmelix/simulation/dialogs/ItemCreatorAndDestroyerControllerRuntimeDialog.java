/*
 * Shows the creators and destroyers of an item creator-and-destroyer controller as two tables,
 * each row holding an id and a status icon, with Start and Stop buttons for the selected rows.
 * onCreate builds the two tabs, and onPrepare binds the controller from the base dialog's entity
 * and fills both tables through onUpdate. The button handlers read the selected ids back out of
 * column 0, look each one up in the controller's maps, and change its interrupt state while
 * holding the core's mutex. After that they redraw with onUpdate, which needs the tables that
 * onCreate creates and the controller that onPrepare sets.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ICreator;
import com.dalmelix.simulation.entities.IDestroyer;
import com.dalmelix.simulation.entities.ItemCreatorAndDestroyerController;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ItemCreatorAndDestroyerControllerRuntimeDialog extends EntityRuntimeDialog
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set in onPrepare by casting the base entity, so onUpdate and every button handler depend on
	 * onPrepare having run first.
	 */
	protected ItemCreatorAndDestroyerController controller;
	protected BasicTable creatorTable, destroyerTable;
	
	public ItemCreatorAndDestroyerControllerRuntimeDialog(JFrame parent_)
	{
		super(parent_);
		setSize(600, 500);
	}

	public void onCreate() 
	{
		super.onCreate();

		JPanel creatorsTab = DialogUtils.createTabPanel("Creators", tabbedPane);
		creatorsTab.setLayout(new BorderLayout());
		creatorsTab.add(createCreatorsPanel());

		JPanel destroyersTab = DialogUtils.createTabPanel("Destroyers", tabbedPane);
		destroyersTab.setLayout(new BorderLayout());
		destroyersTab.add(createDestroyersPanel());
	}
	
	public JPanel createCreatorsPanel()
	{
		creatorTable = new BasicTable(new String[] { "Creator", "Running" });
		// Multiple selection lets one Start or Stop click act on several rows at once.
		creatorTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Both columns are read-only because column 0 holds the id that getSelectedCreators uses
		// as the map key.
		creatorTable.setEditable(0, false);
		creatorTable.setEditable(1, false);
		creatorTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		creatorTable.getColumnModel().getColumn(1).setPreferredWidth(50);		

		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(creatorTable));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(-1, 3));
		
		buttonPanel.add(DialogUtils.createButton("Start", new ActionListener() 
		{
			public synchronized void actionPerformed(ActionEvent e) 
			{
				// A creator is switched only when it is interrupted, so Start never flips a
				// creator that is already running.
				for (ICreator creator : getSelectedCreators())
				{
					// The lock is taken once per creator and covers both the check and the switch,
					// so the core cannot change the state between them.
					synchronized (controller.getCore().getMutex())
					{			
						if (creator.isInterrupted())
						{
							creator.switchInterrupt();
						}
					}
				}
				// Called after all selected creators are handled, so the icons show their new
				// states.
				onUpdate();
			}
		}));
		
		buttonPanel.add(DialogUtils.createButton("Stop", new ActionListener() 
		{
			public synchronized void actionPerformed(ActionEvent e) 
			{
				// This mirrors Start: a creator is switched only when it is still running.
				for (ICreator creator : getSelectedCreators())
				{
					synchronized (controller.getCore().getMutex())
					{			
						if (!creator.isInterrupted())
						{
							creator.switchInterrupt();
						}
					}
				}				
				onUpdate();
			}
		}));

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tablePanel, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.PAGE_END);
		
		return panel;
	}
	
	public JPanel createDestroyersPanel()
	{
		destroyerTable = new BasicTable(new String[] { "Destroyer", "Running" });
		destroyerTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		destroyerTable.setEditable(0, false);
		destroyerTable.setEditable(1, false);
		destroyerTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		destroyerTable.getColumnModel().getColumn(1).setPreferredWidth(50);		
		
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(destroyerTable));
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(-1, 3));
		
		buttonPanel.add(DialogUtils.createButton("Start", new ActionListener() 
		{
			public synchronized void actionPerformed(ActionEvent e) 
			{
				// Same check-then-switch pattern as the creator Start button, applied to
				// destroyers.
				for (IDestroyer destroyer : getSelectedDestroyers())
				{		
					synchronized (controller.getCore().getMutex())
					{			
						if (destroyer.isInterrupted())
						{
							destroyer.switchInterrupt();
						}
					}
				}
				onUpdate();
			}
		}));
		
		buttonPanel.add(DialogUtils.createButton("Stop", new ActionListener() 
		{
			public synchronized void actionPerformed(ActionEvent e) 
			{
				// A destroyer is switched only if it is not yet interrupted.
				for (IDestroyer destroyer : getSelectedDestroyers())
				{		
					synchronized (controller.getCore().getMutex())
					{			
						if (!destroyer.isInterrupted())
						{
							destroyer.switchInterrupt();
						}
					}
				}				
				onUpdate();
			}
		}));

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tablePanel, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.PAGE_END);
		
		return panel;
	}

	public void onPrepare(Entity newEntity_) 
	{
		super.onPrepare(newEntity_);
		// The base onPrepare has just stored newEntity_ in entity, and the cast assumes the dialog
		// is only prepared with this controller type.
		controller = (ItemCreatorAndDestroyerController) entity;
		onUpdate();
	}
	
	public void onUpdate()
	{
		// Row count is set to the map size before filling, so rows left over from a longer earlier
		// list are dropped. For example, going from 5 creators to 3 leaves rows 0 to 2.
		creatorTable.setRowCount(controller.getCreators().values().size());
		
		int row = 0;
		for (ICreator creator : controller.getCreators().values())
		{
			creatorTable.setValueAt(creator.getId(), row, 0);
			// Interrupted takes priority and shows gray even when the creator is also in error. A
			// running creator in error shows red, and any other running creator shows green.
			if (creator.isInterrupted())
			{
				creatorTable.setValueAt(BasicTable.ICON_GRAY, row, 1);
			}
			else if (creator.isError())
			{
				creatorTable.setValueAt(BasicTable.ICON_RED, row, 1);
			}
			else if (!creator.isInterrupted())
			{
				creatorTable.setValueAt(BasicTable.ICON_GREEN, row, 1);
			}
			else
			{
				creatorTable.setValueAt(BasicTable.ICON_GRAY, row, 1);
			}
			row++;
		}
		
		// Same sizing and icon rules as the creator table, driven by the destroyer map.
		destroyerTable.setRowCount(controller.getDestroyers().values().size());
		
		row = 0;
		for (IDestroyer destroyer : controller.getDestroyers().values())
		{
			destroyerTable.setValueAt(destroyer.getId(), row, 0);
			if (destroyer.isInterrupted())
			{
				destroyerTable.setValueAt(BasicTable.ICON_GRAY, row, 1);
			}
			else if (destroyer.isError())
			{
				destroyerTable.setValueAt(BasicTable.ICON_RED, row, 1);
			}
			else if (!destroyer.isInterrupted())
			{
				destroyerTable.setValueAt(BasicTable.ICON_GREEN, row, 1);
			}
			else
			{
				destroyerTable.setValueAt(BasicTable.ICON_GRAY, row, 1);
			}
			
			row++;
		}
	}
	
	/**
	 * Rows are turned back into creators by the id text in column 0, in the order getSelectedRows
	 * returns them.
	 */
	protected List<ICreator> getSelectedCreators()
	{
		List<ICreator> result = new ArrayList<ICreator>();
		
		for (int row : creatorTable.getSelectedRows())
		{
			Object id = creatorTable.getValueAt(row, 0);
			result.add(controller.getCreators().get(id.toString()));
		}
		
		return result;
	}
	
	/**
	 * Destroyer counterpart of getSelectedCreators, using the id in column 0 of the destroyer
	 * table.
	 */
	protected List<IDestroyer> getSelectedDestroyers()
	{
		List<IDestroyer> result = new ArrayList<IDestroyer>();
		
		for (int row : destroyerTable.getSelectedRows())
		{
			Object id = destroyerTable.getValueAt(row, 0);
			result.add(controller.getDestroyers().get(id.toString()));
		}
		return result;
	}
}

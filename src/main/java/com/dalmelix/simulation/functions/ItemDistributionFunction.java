/*
 * Opens an animation-only window that counts, for each value of one item tag, how many items in
 * each configured entity group carry that value. action stores the core and builds a map from
 * group name to the entities fetched from that group, then creates the window. Each refresh
 * collects every distinct tag value across all groups and fills one row per value with a count per
 * group. The window reads the outer entities field at refresh time, so a later action call changes
 * what all open windows count.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ItemDistributionFunction implements UserFunction
{
	protected Core core;
	/**
	 * Tag key read from each item; also used as the first column heading and in the titles.
	 */
	protected String tag;
	/**
	 * Group names in constructor order; they give the column order after the tag column.
	 */
	protected String[] groups;
	/**
	 * Rebuilt on each action call; entity lists are fetched once there, but items are re-read on
	 * every refresh.
	 */
	protected Map<String, List<Entity>> entities;
	
	public ItemDistributionFunction(String tag, String... groups)
	{
		this.tag = tag;
		this.groups = groups;
	}
	
	public String getTitle() 
	{
		return "Item Distribution (" + tag + ")";
	}

	public boolean action(Core newCore, List<Entity> selectedEntities, List<Item> selectedItems) 
	{	
		core = newCore;

		// A TreeMap keyed by name keeps one entry per name, so a group listed twice gets a single
		// entry but still two columns with identical counts.
		entities = new TreeMap<String, List<Entity>>();
		for(String group : groups)
		{
			List<Entity> all = core.getEntitiesInGroupRecursively(group);
			entities.put(group, all);
		}
		new ItemDistributionWindow();
		// The window is independent of the caller, and false is always returned.
		return false;
	}

	public boolean enableInEditor() 
	{
		return false;
	}

	public boolean enableInAnimation() 
	{
		return true;
	}

	class ItemDistributionWindow extends JFrame 
	{
		private static final long serialVersionUID = 1L;

		protected BasicTable table;
		
		private final JButton refreshButton;
		
		public ItemDistributionWindow() 
		{
			setTitle("ItemDistribution (" + tag + ")");
			setSize(600, 600);
			setLocationRelativeTo(null);
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			setLayout(new BorderLayout());

			// Example: tag "color" with groups "A","B" gives columns ["color","A","B"]; the groups
			// are copied into positions 1 onward and the tag fills position 0.
			String[] columns = new String[groups.length + 1];
			System.arraycopy(groups, 0, columns, 1, groups.length);
			columns[0] = tag;
			table = new BasicTable(columns);
			
			refreshButton = new JButton("Refresh");
			refreshButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					refreshTable();
				}
			});
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(refreshButton);

			JTabbedPane pane = new JTabbedPane();
			pane.add("Result", new JScrollPane(table));

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			panel.add(pane, BorderLayout.CENTER);
			panel.add(buttonPanel, BorderLayout.SOUTH);

			add(panel);

			// The table is filled once before the frame is shown; afterwards it only changes when
			// Refresh is pressed.
			refreshTable();
			setVisible(true);
		}

		public void refreshTable()
		{
			table.clear();
			
			// TreeSet makes the rows unique and sorted; a missing tag is recorded as the text
			// "null", so it shares a row with a tag whose string form is literally "null".
			Set<String> values = new TreeSet<String>();
			for(Map.Entry<String, List<Entity>> entry : entities.entrySet())
			{
				List<Entity> group = entry.getValue();
				for(Entity entity : group)
				{
					for(Item item : entity.getItems())
					{
						Object value = item.getTag(tag);
						if(value == null)
						{
							values.add("null");
						}
						else
						{
							values.add(value.toString());
						}
					}
				}
			}
			for(String value: values)
			{
				// Cells from index 1 on are filled by walking the groups, so they follow
				// constructor order.
				Object[] row = new String[ItemDistributionFunction.this.groups.length + 1];
				row[0] = value;
				
				int i = 1;
				for(String groupName : ItemDistributionFunction.this.groups)
				{
					// Each cell rescans its group, so a refresh costs roughly distinct values
					// times groups times items.
					row[i] = "" + countTagsInGroup(value, entities.get(groupName));
					i++;
				}
				table.addRow(row);
			}
		}	

		/**
		 * Uses the same null-to-"null" mapping as refreshTable, so every row value matches at
		 * least one item; for items tagged A, null, A, target "A" gives 2 and "null" gives 1.
		 */
		public int countTagsInGroup(String target, List<Entity> group)
		{
			int result = 0;
			for(Entity entity : group)
			{
				for(Item item : entity.getItems())
				{
					Object value = item.getTag(tag);
					if(value == null)
					{
						if(target.equals("null"))
						{
							result++;
						}
					}
					else 
					{
						if(target.equals(value.toString()))
						{
							result++;
						}
					}
				}
			}
			return result;
		}
	}
}

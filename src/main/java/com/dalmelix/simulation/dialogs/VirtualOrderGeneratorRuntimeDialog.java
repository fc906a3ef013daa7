package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.VirtualOrderGenerator;
import com.dalmelix.simulation.entities.VirtualOrderSequenceStrategy;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
	Dialog for VirtualOrderGenerator entity. Has functionality for selecting destinations and finding the available
	items for it. Double-clicking one of the results will select the corresponding entity.
 */
public class VirtualOrderGeneratorRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
		
	protected JComboBox<String> destinationBox;
	protected BasicTable sequencesResult;
	
	public VirtualOrderGeneratorRuntimeDialog(JFrame parent) {
		super(parent);
		this.setSize(360, 480);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		JPanel sequencesTab = DialogUtils.createTabPanel("Sequences", this.tabbedPane);
		sequencesTab.setLayout(new BorderLayout());
		sequencesTab.add(this.createSequencesPanel());
	}
	
	// Creates a panel that contains functionality for listing the available items for a destination.
	public JPanel createSequencesPanel() {
		destinationBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(destinationBox);
		// Also fires when the selection changes programmatically. Adding the first item to an
		// empty box selects it, and removeAllItems leaves no selection, hence the null check.
		destinationBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String destination = (String)destinationBox.getSelectedItem();
				if (destination != null)
					findSequences(destination);
			}
		});
		
		// Column order matters: selectRow reads the entity id from index 2.
		sequencesResult = new BasicTable(false, new String[] {"sequence", "item", "entity"});
		sequencesResult.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double click selects. A single click just highlights the row.
				if (e.getClickCount() == 2) {
					selectRow();
				}
			}
		});
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttons.add(destinationBox);
			
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(sequencesResult), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.NORTH);
		
		return panel;
	}
	
	@Override
	public void onPrepare(Entity entity) {
		super.onPrepare(entity);
		
		VirtualOrderGenerator generator = (VirtualOrderGenerator)entity;
		
		// we fill the destination box with all the available destinations for this order generator
		destinationBox.removeAllItems();
		// One entry per strategy, in strategy order. Equal destinations appear twice.
		for (VirtualOrderSequenceStrategy strategy : generator.getSequenceStrategies())
			destinationBox.addItem(strategy.getDestination());
	}
	
	/**
		Finds all the items whose destination matches the given pattern and adds these to the sequences table,
		sorted by sequence.
	 */
	public void findSequences(String destination) {
		List<Item> list = new ArrayList<Item>();
		
		for (Entity entity : entity.getCore().getEntities()) {
			for (Item item : entity.getItems()) {
				String itemDestination = VirtualUtils.getDestination(item);
				// String.matches treats destination as a regular expression that must match the
				// whole string. For example, "A.*" matches "A12", but "A" does not.
				if (itemDestination.matches(destination))
					list.add(item);
			}
		}
		
		// Collections.sort is stable, so items with equal sequence keep the entity scan order.
		Collections.sort(list, new Comparator<Item>() {
			@Override
			public int compare(Item item1, Item item2) {
				int sequence1 = VirtualUtils.getSequence(item1);
				int sequence2 = VirtualUtils.getSequence(item2);
				return Integer.compare(sequence1, sequence2);
			}
		});
		
		// Cleared only after the scan, so the table is replaced in one pass.
		sequencesResult.clear();
		
		for (Item item : list) {
			int sequence = VirtualUtils.getSequence(item);
			String itemId = item.getId();
			// The holding entity, which double-click selection uses.
			String entityId = item.getEntity().getId();
			sequencesResult.addRow(sequence, itemId, entityId);
		}
	}
	
	/**
		Selects the entity corresponding to the currently selected row in the sequences table,
		using the entity id column of that row.
	 */
	public void selectRow() {
		// -1 means no row is selected.
		int row = sequencesResult.getSelectedRow();
		if (row != -1) {
			String id = sequencesResult.getValueAt(row, 2).toString();
			if (id != null) {
				Entity selected = entity.getCore().getEntityById(id);
				if (selected != null) {
					Animation.getCurrentInstance().setSelection(selected);
					Animation.getCurrentInstance().pressKey(KeyEvent.VK_F12, false, false);
				}
			}
		}
	}

}

/*
 * Runtime dialog for a VirtualConveyor with an Items tab and an Order tab added after the base
 * tabs. The Items tab builds an item from its text fields, and it can remove the entity's first
 * item or flip its error state. The Order tab reads a destination, x, y, z and a sequence number
 * and passes them to handleOrder. Each button does its entity work inside a Runnable given to the
 * core's addExternalEvent, not directly in the Swing listener. onPrepare fills the destination box
 * with the sorted ids of every IVirtualLocation entity, so onCreate must have built the box first.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.IVirtualLocation;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
	Dialog for the VirtualConveyor entity. Gives options to add and destroy items and to toggle
	the error state. There is also an 'order' tab, in which an order can be created and handed
	to the virtual conveyor.
 */
public class VirtualConveyorRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The item fields are read each time Create new item is pressed, not when the dialog opens.
	 */
	protected JTextField idInput;
	
	protected JTextField sizexInput;
	protected JTextField sizeyInput;
	protected JTextField sizezInput;
	protected JTextField rotationInput;
	
	/**
	 * Holds the ids of IVirtualLocation entities, filled in onPrepare.
	 */
	protected JComboBox<String> destinationBox;
	protected JTextField destinationxInput;
	protected JTextField destinationyInput;
	protected JTextField destinationzInput;
	protected JTextField sequenceInput;

	public VirtualConveyorRuntimeDialog(JFrame parent) {
		super(parent);
		
		setSize(360, 480);
	}
	
	@Override
	public void onCreate() {
		// The base tabs are created first, so Items and Order follow them in the tabbed pane.
		super.onCreate();
		
		JPanel itemTab = DialogUtils.createTabPanel("Items", this.tabbedPane);
		itemTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		itemTab.add(this.createItemPanel());
		
		JPanel orderTab = DialogUtils.createTabPanel("Order", this.tabbedPane);
		orderTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		orderTab.add(this.createOrderPanel());
	}
	
	/**
		Creates a panel that contains all the buttons and input fields for creating/destroying items.
	 */
	public JPanel createItemPanel() {
		JButton createButton = DialogUtils.createButton("Create new item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The item is built from the text fields on the Swing thread. Only the readiness
				// check and the onInput call are deferred into the queued event.
				final Item item = new Item(entity.getCore());
				item.setId(idInput.getText());
				item.setSizex(DoubleProperty.parseDouble(sizexInput.getText(), 0.01, 0.5));
				item.setSizey(DoubleProperty.parseDouble(sizeyInput.getText(), 0.01, 0.5));
				item.setSizez(DoubleProperty.parseDouble(sizezInput.getText(), 0.01, 0.5));
				item.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0.0));
				
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// If the entity is not ready when the event runs, the item is never handed
						// over and only an error is logged.
						if (entity.readyForExternalInput(item))
							entity.onInput(null, item);
						else
							entity.getCore().logError(entity, "unable to create item, entity not ready for input");
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton destroyButton = DialogUtils.createButton("Destroy current item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// The first item is looked up when the event runs, not at the click, so it
						// is whatever the entity holds at that moment.
						Item item = entity.getFirstItem();
						
						if (entity.readyForExternalOutput(item))
							entity.onOutput(null, item);
						else
							entity.getCore().logError(entity, "unable to destroy item, entity not ready for output");
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						entity.getCore().addExternalEvent(new Runnable() {
							@Override
							public void run() {
								// isError is read when the event runs, so each run flips the
								// current state. Both branches then trigger the entity, its inputs
								// and its observers so they react to the new state.
								if (entity.isError()) {
									entity.onErrorOff();
									entity.triggerEntity();
									entity.triggerInputs();
									entity.triggerObservers();
								} else {
									entity.onErrorOn();
									entity.triggerEntity();
									entity.triggerInputs();
									entity.triggerObservers();
								}
							}
						});
				}});
				getAnimation().refresh();
			}
			
		});
		
		// The defaults describe a 0.5 by 0.5 by 0.5 item named Item1 with rotation 0.
		idInput = new JTextField("Item1");
		sizexInput = new JTextField("0.5");
		sizeyInput = new JTextField("0.5");
		sizezInput = new JTextField("0.5");
		rotationInput = new JTextField("0");
		
		JPanel panel = new JPanel();
		// Eight rows hold the five labelled fields and the three buttons.
		panel.setLayout(new GridLayout(8, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Item Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("Item Size X:", sizexInput));
		panel.add(DialogUtils.createLabelledComponent("Item Size Y:", sizeyInput));
		panel.add(DialogUtils.createLabelledComponent("Item Size Z:", sizezInput));
		panel.add(DialogUtils.createLabelledComponent("Item Rotation:", rotationInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(errorButton);
		return panel;
	}
	
	/**
		Creates a panel that contains all the input fields and button for creating an order
	 */
	public JPanel createOrderPanel() {
		destinationBox = new JComboBox<>();
		destinationxInput = new JTextField("0");
		destinationyInput = new JTextField("0");
		destinationzInput = new JTextField("0");
		sequenceInput = new JTextField("0");
		
		DialogUtils.enableAutoCompletion(destinationBox);
		
		JButton createButton = DialogUtils.createButton("Create order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				try {
					// The destination is null when the combo box is empty and is passed on
					// unchanged.
					final String destination = (String)destinationBox.getSelectedItem();
					// Integer.parseInt throws NumberFormatException on text such as 1.5 or an
					// empty field. The catch below then logs an error, and no order is queued.
					final int x = Integer.parseInt(destinationxInput.getText());
					final int y = Integer.parseInt(destinationyInput.getText());
					final int z = Integer.parseInt(destinationzInput.getText());
					final int s = Integer.parseInt(sequenceInput.getText());
					
					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							// The cast happens when the event runs. A ClassCastException here
							// would occur outside the try block above.
							VirtualConveyor conveyor = (VirtualConveyor)entity;
							conveyor.handleOrder(destination, x, y, z, s);
						}
					});
				} catch (Exception ex) {
					entity.getCore().logError(entity, "unable to create order, input data invalid");
				}
			}
		});
		
		JPanel panel = new JPanel();
		// Six rows hold the five labelled fields and the button.
		panel.setLayout(new GridLayout(6, 1, 10, 10));
		panel.add(DialogUtils.createLabelledComponent("Destination:", destinationBox, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Destination x:", destinationxInput, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Destination y:", destinationyInput, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Destination z:", destinationzInput, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Sequence:", sequenceInput, 100, 200));
		panel.add(createButton);
		
		return panel;
	}

	@Override
	public void onPrepare(Entity entity) {
		super.onPrepare(entity);
		
		// create a set of all virtual locations
		Set<String> set = new TreeSet<String>();
		// A TreeSet sorts the ids and drops duplicates. For example, entities B2 and A1 are listed
		// as A1 and then B2.
		for (Entity e : entity.getCore().getEntities()) {
			if (e instanceof IVirtualLocation)
				set.add(e.getId());
		}
		
		// put them in the combo box
		destinationBox.removeAllItems();
		// The box was emptied just before, so preparing the dialog again does not stack old
		// entries.
		for (String s : set)
			destinationBox.addItem(s);
	}

}

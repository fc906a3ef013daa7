/*
 * Runtime dialog for a from-file creator entity. It has a form that defines an item, plus buttons
 * to create that item, destroy the first held item, and switch error and interrupt states on and
 * off. onCreate builds the tab through createItemPanel, which creates the text fields. onPrepare
 * then fills the fields from a template item and the core's item fill color, so it depends on
 * onCreate having run. Every button queues its work with the core's external events and then
 * refreshes the animation.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.AbstractFromFileCreator;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FromFileCreatorDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * The form fields are read only when "Create new item" is clicked. Until onPrepare fills them
	 * they hold "?", which fails to parse.
	 */
	protected JTextField idInput;
	protected JTextField typeInput;
	protected JTextField sizexInput;
	protected JTextField sizeyInput;
	protected JTextField sizezInput;
	protected JTextField colorrInput;
	protected JTextField colorgInput;
	protected JTextField colorbInput;
	protected JTextField rotationInput;
	protected JTextField lengthInput;	
	protected JTextField widthInput;	
	protected JTextField heightInput;	
	protected JTextField weightInput;	
	protected JTextField tagsInput;
	
	public FromFileCreatorDialog(JFrame parent) {
		super(parent); setSize(320, 720);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		JPanel itemTab = DialogUtils.createTabPanel("Items", tabbedPane);
		itemTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		itemTab.add(createItemPanel());
	}

	public JPanel createItemPanel() {

		JButton createButton = DialogUtils.createButton("Create new item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {

				final AbstractFromFileCreator creator = ((AbstractFromFileCreator) entity);
				// The item is built and its fields parsed on the click thread. A non-numeric field
				// throws NumberFormatException, and a color part outside 0 to 255 makes Color
				// throw, so nothing is queued in either case.
				final Item item = creator.createNewItem();
				item.setSizex(Double.parseDouble(sizexInput.getText()));
				item.setSizey(Double.parseDouble(sizeyInput.getText()));
				item.setSizez(Double.parseDouble(sizezInput.getText()));
				item.setBackGroundColor(new Color(Integer.parseInt(colorrInput.getText()),
						Integer.parseInt(colorgInput.getText()), 
						Integer.parseInt(colorbInput.getText())));
				item.setRotation(Double.parseDouble(rotationInput.getText()));
				item.setIntegerTag("type", Integer.parseInt(typeInput.getText()));
				item.setIntegerTag("length", Integer.parseInt(lengthInput.getText()));
				item.setIntegerTag("width", Integer.parseInt(widthInput.getText()));
				item.setIntegerTag("height", Integer.parseInt(heightInput.getText()));
				item.setIntegerTag("weight", Integer.parseInt(weightInput.getText()));
				// The id text goes to the creator unchanged; onPrepare pre-fills it with the
				// template's class name followed by "%d".
				creator.nameItem(item, idInput.getText());
				// Tags are split on '+', so "a+b" gives "a" and "b". An empty field gives one
				// empty string.
				creator.tagItem(item, tagsInput.getText().split("\\+"));
				
				creator.getCore().addExternalEvent(new Runnable() {

					public void run() {
						// Readiness is checked when the event runs, not at click time. If the
						// creator is not ready, the item is dropped and an error is logged.
						if (creator.readyForExternalInput(item))
							creator.onInput(null, item);

						else {
							creator.getCore().logError(creator, "unable to create item, entity not ready for input");
						}
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton destroyButton = DialogUtils.createButton("Destroy current item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {

				final AbstractFromFileCreator creator = ((AbstractFromFileCreator) entity);
				creator.getCore().addExternalEvent(new Runnable() {

					public void run() {
						// The first item is looked up when the event runs, so it is whatever is
						// first at that moment, not at click time.
						final Item item = creator.getFirstItem();
						if (creator.readyForExternalOutput(item)) {
							creator.onOutput(null, item);
						}

						else {
							creator.getCore().logError(creator, "unable to destroy item, entity not ready for output");
						}
					}
				});
				
				getAnimation().refresh();
			}

		});
		
		JButton errorOnButton = DialogUtils.createButton("Error on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				
				final AbstractFromFileCreator creator = ((AbstractFromFileCreator) entity);
				creator.getCore().addExternalEvent(new Runnable() {
					
					public void run() {
						// Each state switch is followed by triggerEntity and then
						// triggerObservers, the same order used by all four error and interrupt
						// buttons.
						creator.onErrorOn();
						creator.triggerEntity();
						creator.triggerObservers();
					}
				});

				getAnimation().refresh();
			}
		});

		JButton errorOffButton = DialogUtils.createButton("Error off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				
				final AbstractFromFileCreator creator = ((AbstractFromFileCreator) entity);
				creator.getCore().addExternalEvent(new Runnable() {
					
					public void run() {
						creator.onErrorOff();
						creator.triggerEntity();
						creator.triggerObservers();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton interruptOnButton = DialogUtils.createButton("Interrupt on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				
				final AbstractFromFileCreator creator = ((AbstractFromFileCreator) entity);
				creator.getCore().addExternalEvent(new Runnable() {
					
					public void run() {
						creator.onInterruptOn();
						creator.triggerEntity();
						creator.triggerObservers();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton interruptOffButton = DialogUtils.createButton("Interrupt off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				
				final AbstractFromFileCreator creator = ((AbstractFromFileCreator) entity);
				creator.getCore().addExternalEvent(new Runnable() {
					
					public void run() {
						creator.onInterruptOff();
						creator.triggerEntity();
						creator.triggerObservers();
					}
				});
				
				getAnimation().refresh();
			}
		});

		idInput = new JTextField("?");
		typeInput = new JTextField("?");
		sizexInput = new JTextField("?");
		sizeyInput = new JTextField("?");
		sizezInput = new JTextField("?");
		colorrInput = new JTextField("?");
		colorgInput = new JTextField("?");
		colorbInput = new JTextField("?");
		rotationInput = new JTextField("?");
		widthInput = new JTextField("?");
		lengthInput = new JTextField("?");
		heightInput = new JTextField("?");
		weightInput = new JTextField("?");
		tagsInput = new JTextField("?");

		// The 14 labelled fields and 6 buttons fill 20 of the 21 single-column rows.
		JPanel panel = new JPanel(); panel.setLayout(new GridLayout(21, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Item Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("Item Type:", typeInput));
		panel.add(DialogUtils.createLabelledComponent("Item Sizex:", sizexInput));
		panel.add(DialogUtils.createLabelledComponent("Item Sizey:", sizeyInput));
		panel.add(DialogUtils.createLabelledComponent("Item Sizez:", sizezInput));
		panel.add(DialogUtils.createLabelledComponent("Item Colorr:", colorrInput));
		panel.add(DialogUtils.createLabelledComponent("Item Colorg:", colorgInput));
		panel.add(DialogUtils.createLabelledComponent("Item Colorb:", colorbInput));
		panel.add(DialogUtils.createLabelledComponent("Item Rotation:", rotationInput));
		panel.add(DialogUtils.createLabelledComponent("Item Length:", lengthInput));
		panel.add(DialogUtils.createLabelledComponent("Item Width:", widthInput));
		panel.add(DialogUtils.createLabelledComponent("Item Height:", heightInput));
		panel.add(DialogUtils.createLabelledComponent("Item Weight:", weightInput));
		panel.add(DialogUtils.createLabelledComponent("Item Tags:", tagsInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(errorOnButton);
		panel.add(errorOffButton);
		panel.add(interruptOnButton);
		panel.add(interruptOffButton);
		
		return panel;
	}

	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);

		final AbstractFromFileCreator creator = ((AbstractFromFileCreator) entity);
		// A throwaway item from the creator supplies the default sizes and the class name for the
		// id.
		final Item template = creator.createNewItem();
		
		idInput.setText(template.getClass().getSimpleName() + "%d");
		typeInput.setText("0");
		sizexInput.setText(Double.toString(template.getSizex()));
		sizeyInput.setText(Double.toString(template.getSizey()));
		sizezInput.setText(Double.toString(template.getSizez()));
		colorrInput.setText(Integer.toString(creator.getCore().itemFillColor.getRed()));
		colorgInput.setText(Integer.toString(creator.getCore().itemFillColor.getGreen()));
		colorbInput.setText(Integer.toString(creator.getCore().itemFillColor.getBlue()));
		rotationInput.setText("0");
		widthInput.setText("0");
		lengthInput.setText("0");
		heightInput.setText("0");
		weightInput.setText("0");
		// An empty tag field still passes one empty string to tagItem when an item is created.
		tagsInput.setText("");
	}
}

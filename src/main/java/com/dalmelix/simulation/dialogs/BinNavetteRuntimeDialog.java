/*
 * Swing runtime dialog for driving a bin navette by hand, with tabs for transport orders, forced
 * error codes and state actions. onCreate builds the tabs and their widgets. onPrepare must come
 * after it, since it fills those same widgets from the chosen navette: the error fields from its
 * current settings, the location combos from rack locations of its IRackLocation inputs and
 * outputs, and the amount combos with 1 or 2. The order buttons read the widgets, build a TT1413
 * telegram and queue it on the simulation core as an external event. The state buttons also queue
 * their navette calls on the core, while Apply writes the forced error settings to the navette at
 * once.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinNavette;
import com.dalmelix.simulation.entities.IRackLocation;
import com.dalmelix.simulation.telegrams.ngkp.TT1413;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Runtime dialog of the Bin Navette
 * 
 */
@Deprecated
public class BinNavetteRuntimeDialog extends EntityRuntimeDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Location data for get and put
	 */
	protected List<JComboBox<String>> locationBox, amountBox;
	
	/**
	 * Force error get and put
	 */
	protected JTextField errorGetInput, errorPutInput;

	/**
	 * Checkbox for resetting the forced error code
	 */
	protected JCheckBox resetBox;
	
	/**
	 * Create the dialog for the given parent frame
	 */
	public BinNavetteRuntimeDialog(JFrame parent)
	{
		super(parent);
		setSize(350, 400);
	}
	
	/**
	 * Create the UI
	 */
	@Override
	public void onCreate() 
	{
		// Runs the base setup first, then adds three tabs to tabbedPane, each holding one panel
		// built by the create methods below.
		super.onCreate();
	
		JPanel toTab = DialogUtils.createTabPanel("Transport order", tabbedPane);
		toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		toTab.add(createTOPanel());
		
		JPanel errorTab = DialogUtils.createTabPanel("Force Error", tabbedPane);
		errorTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		errorTab.add(createErrorPanel());
		
		JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createStatePanel());
	}
	
	/**
	 * Create a navette transport order telegram and pass it to the navette
	 */
	public void createNavetteOrder(int order)
	{
		// entity is the navette this dialog was prepared for; the cast sits outside the try, so a
		// wrong entity type is not caught by the handler below.
		final BinNavette navette = (BinNavette) entity;
		final TT1413 tt1413;
		
		try 
		{
			// create the telegram of the corresponding subtype
			int subtype = 1000 * navette.getForks() + 10 * navette.getPlaces();
			// The subtype packs fork count into the thousands and place count into the tens, e.g.
			// 2 forks and 1 place give 1000*2 + 10*1 = 2010.
			tt1413 = TT1413.createTelegramBySubtype(subtype);
			tt1413.setSenderID(navette.getSenderId());
			tt1413.setReceiverID(navette.getReceiverId());
			tt1413.setVersion(1);
			
			// Fork i uses combo i and TO block i, so block order matches the on-screen order; a
			// fork left at "none" leaves its block as the factory created it.
			for(int i=0; i<navette.getForks(); i++)
			{
				String location = (String) locationBox.get(i).getSelectedItem();
				// The amount is parsed even for a "none" fork; onPrepare only offers "1" and "2".
				int amount = Integer.parseInt((String) amountBox.get(i).getSelectedItem());
				
				if(!location.equals("none"))
				{
					// split the location string
					String[] splitted = location.split("/");
					int aisle = Integer.parseInt(splitted[0]);
					int x = Integer.parseInt(splitted[1]);
					int y = Integer.parseInt(splitted[2]);
					int side = Integer.parseInt(splitted[3]);
					int depth = Integer.parseInt(splitted[4]);
					
					TT141xTOBlock lsd = tt1413.getToBlocks()[i];
					lsd.setOrder(order);
					lsd.setTuAmount(amount);
					lsd.setSrm(navette.getNumber());
					// The block's lsd is the 1-based fork index, and place is fixed at 1 for every
					// filled block.
					lsd.setLsd(i+1);
					lsd.setPlace(1);
					lsd.setAisle(aisle);
					lsd.setX(x);
					lsd.setY(y);
					lsd.setSide(side);
					lsd.setDepth(depth);
					lsd.setOrderExtensionBit(1, 1, true);
					lsd.setOrderExtensionBit(1, 3, true);
				}
			}
			
			// Queued only after every block is filled, so a parse error in any fork means nothing
			// is sent; onTelegram runs when the core handles the event.
			entity.getCore().addExternalEvent(new Runnable()
			{
				@Override
				public void run() 
				{
					navette.onTelegram(tt1413);
				}});
		}
		catch (Exception ex)
		{
			// Any failure in subtype lookup, parsing or block access ends here, logged against the
			// navette with no telegram queued.
			entity.getCore().logError(navette, "unable to create navette transport order: input data invalid");
		}
	}
	
	/**
	 * Create the panel for transport order creation
	 */
	public JPanel createTOPanel()
	{
		// Both lists are rebuilt on each call and hold two combos, one per fork row shown below;
		// onPrepare fills whatever combos were made last.
		locationBox = new ArrayList<JComboBox<String>>();
		locationBox.add(new JComboBox<String>());
		locationBox.add(new JComboBox<String>());
		DialogUtils.enableAutoCompletion(locationBox.get(0));
		DialogUtils.enableAutoCompletion(locationBox.get(1));
		
		amountBox = new ArrayList<JComboBox<String>>();
		amountBox.add(new JComboBox<String>());
		amountBox.add(new JComboBox<String>());
		
		// buttons
		JButton getButton = DialogUtils.createButton("Create GET order", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e) 
			{
				createNavetteOrder(TT141xTOBlock.GET);
			}});
		
		JButton putButton = DialogUtils.createButton("Create PUT order", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e) 
			{
				createNavetteOrder(TT141xTOBlock.PUT);
			}});
		
		JButton followUpGetButton = DialogUtils.createButton("Create Follow-up GET order", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e) 
			{
				createNavetteOrder(TT141xTOBlock.FOLLOW_UP_GET);
			}});
		
		JButton followUpPutButton = DialogUtils.createButton("Create Follow-up PUT order", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e) 
			{
				createNavetteOrder(TT141xTOBlock.FOLLOW_UP_PUT);
			}});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(8, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("1st Fork:", locationBox.get(0)));
		panel.add(DialogUtils.createLabelledComponent("Amount:", amountBox.get(0)));
		panel.add(DialogUtils.createLabelledComponent("2nd Fork:", locationBox.get(1)));
		panel.add(DialogUtils.createLabelledComponent("Amount:", amountBox.get(1)));
		panel.add(getButton);
		panel.add(putButton);
		panel.add(followUpGetButton);
		panel.add(followUpPutButton);
		return panel;
	}
	
	/**
	 * Create the panel for error generation
	 */
	public JPanel createErrorPanel()
	{
		// Start values are placeholders; onPrepare overwrites them with the navette's settings.
		errorGetInput = new JTextField("0");
		errorPutInput = new JTextField("0");
		resetBox = new JCheckBox("");
		resetBox.setBorder(BorderFactory.createEmptyBorder());
		
		JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e) 
			{
				BinNavette navette = (BinNavette) entity;
				// Apply writes all three settings together; text goes through
				// IntegerProperty.parseInteger with 0 as the fallback argument.
				navette.setForceGetError(IntegerProperty.parseInteger(errorGetInput.getText(), 0));
				navette.setForcePutError(IntegerProperty.parseInteger(errorPutInput.getText(), 0));
				navette.setResetForceError(resetBox.isSelected());
			}});
		
		JPanel errorPanel = new JPanel();
		errorPanel.setLayout(new GridLayout(3, 1, 5, 5));
		errorPanel.add(DialogUtils.createLabelledComponent("Error Code GET:", errorGetInput));
		errorPanel.add(DialogUtils.createLabelledComponent("Error Code PUT:", errorPutInput));
		errorPanel.add(DialogUtils.createLabelledComponent("Reset Error Code:", resetBox));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10, 10));
		panel.add(errorPanel, BorderLayout.CENTER);
		panel.add(applyButton, BorderLayout.SOUTH);
		return panel;
	}
	
	/**
	 * The tab for the state synchronization
	 */
	public JPanel createStatePanel()
	{
		// buttons
		JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e) 
			{
				// The status request, with argument 0, is queued on the core rather than called
				// from the button handler.
				entity.getCore().addExternalEvent(new Runnable()
				{
					@Override
					public void run() 
					{
						BinNavette srm = (BinNavette) entity;
						srm.handleStatusRequest(0);
					}});
				
				getAnimation().refresh();
			}});
		
		JButton restartButton = DialogUtils.createButton("Restart Navette", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e) 
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					@Override
					public void run() 
					{
						BinNavette srm = (BinNavette) entity;
						srm.onRestart();
					}});
				
				getAnimation().refresh();
			}});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1, 5, 5));
		panel.add(stateButton);
		panel.add(restartButton);
		return panel;
	}
	
	/**
	 * Prepare the dialog
	 */
	@Override
	public void onPrepare(Entity pEntity)
	{
		super.onPrepare(pEntity);
		
		BinNavette navette = (BinNavette) pEntity;
		// Copies the navette's current forced-error settings into the fields, so pressing Apply
		// without edits writes the same values back.
		errorGetInput.setText(Integer.toString(navette.getForceGetError()));
		errorPutInput.setText(Integer.toString(navette.getForcePutError()));
		resetBox.setSelected(navette.isResetForceError());
		
		// prepare location and amount fields
		ArrayList<String> locs = new ArrayList<String>();
		
		// Locations come from both input and output neighbours that are IRackLocations; the list
		// is not deduplicated, so a location from two neighbours is listed twice.
		for(Entity input : navette.getInputs())
		{
			if(input instanceof IRackLocation)
			{
				IRackLocation location = (IRackLocation) input;
				locs.addAll(location.getDefaultRackLocations(BinNavette.SPACE));
			}
		}
		
		for(Entity output : navette.getOutputs())
		{
			if(output instanceof IRackLocation)
			{
				IRackLocation location = (IRackLocation) output;
				locs.addAll(location.getDefaultRackLocations(BinNavette.SPACE));
			}
		}
		
		// Sorting is by string, so "10/..." comes before "2/...".
		Collections.sort(locs);
		
		for(JComboBox<String> locationCombo : locationBox)
		{
			// Combos are cleared and refilled on every prepare; "none" goes in first, so it
			// becomes the selection of the emptied combo and an untouched fork is skipped.
			locationCombo.removeAllItems();
			locationCombo.addItem("none");
			for(String location : locs)
				locationCombo.addItem(location);
		}
		
		for(JComboBox<String> amountCombo : amountBox)
		{
			amountCombo.removeAllItems();
			amountCombo.addItem("1");
			amountCombo.addItem("2");
		}
	}
}

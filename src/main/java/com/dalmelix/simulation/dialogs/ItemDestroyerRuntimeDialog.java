/*
 * Runtime dialog for one destroyer entity, with a single tab holding a destruction-interval field
 * and three buttons. The buttons set the interval, destroy the current item, or switch
 * interruption. Each button hands its work to the core as a Runnable through addExternalEvent
 * instead of changing the entity on the Swing thread, then refreshes the animation. onPrepare
 * copies the entity's current interval into the field, so it relies on onCreate having built that
 * field.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.IDestroyer;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ItemDestroyerRuntimeDialog extends EntityRuntimeDialog 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The field starts with placeholder text, which onPrepare replaces with the real interval.
	 */
	protected JTextField destructionIntervalInput;

	public ItemDestroyerRuntimeDialog(JFrame parent_) 
	{
		super(parent_);
		setSize(300, 300);
	}
	
	public void onCreate()
	{
		super.onCreate();
		
		JPanel palletTab = DialogUtils.createTabPanel("Destroyer", tabbedPane);		
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		palletTab.add(createPalletPanel());
	}

	public JPanel createPalletPanel()
	{
		JButton destroyButton = DialogUtils.createButton("Destroy current item", new ActionListener() 
		{
			public synchronized void actionPerformed(ActionEvent e) 
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						// If the entity holds no item, the event does nothing.
						Item item = entity.getFirstItem();
						
						if (item != null)
						{
							entity.logInfo("manually destroy item " + item);
							entity.onOutput(null, item);
						}
					}
				});
								
				getAnimation().refresh();
			}
		});

		JButton interuptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() 
		{
			public synchronized void actionPerformed(ActionEvent e) 
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						// The cast assumes the prepared entity implements IDestroyer.
						IDestroyer destroyer = (IDestroyer) entity;
						destroyer.switchInterrupt();
					}
				});
								
				getAnimation().refresh();
			}
		});
		
		JButton setButton = DialogUtils
				.createButton("Set Destruction Interval", new ActionListener() 
				{
					public synchronized void actionPerformed(ActionEvent e) 
					{
						entity.getCore().addExternalEvent(new Runnable()
						{
							public void run()
							{
								try 
								{
									IDestroyer destroyer = (IDestroyer) entity;
									// The text is parsed when the core runs the event, not at
									// click time. Input such as "abc" throws
									// NumberFormatException, which is logged below, and the
									// interval stays unchanged.
									int interval = Integer.parseInt(destructionIntervalInput.getText());
									destroyer.setDestructionInterval(interval);
								} 
								catch (Exception ex) 
								{
									entity.logError(ex.toString(), ex);
								}
							}
						});
						
						getAnimation().refresh();
					}
				});
		
		destructionIntervalInput = new JTextField(
				"Destruction Interval");
		
		JPanel panel = new JPanel();
		// With 20 fixed rows and only four components, each control gets one twentieth of the
		// panel height instead of being stretched.
		panel.setLayout(new GridLayout(20, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("Destruction Interval:", destructionIntervalInput));
		panel.add(setButton);
		panel.add(destroyButton);
		panel.add(interuptButton);
		
		return panel;
	}
	
	public void onPrepare(Entity newEntity_) 
	{
		super.onPrepare(newEntity_);
		
		IDestroyer destroyer = (IDestroyer) entity;
		// Shows the destroyer's current interval so that Set starts from the live value.
		destructionIntervalInput.setText(String.valueOf(destroyer.getDestructionInterval()));
	}
}

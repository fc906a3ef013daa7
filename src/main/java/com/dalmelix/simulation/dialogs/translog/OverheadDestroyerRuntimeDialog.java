/*
 * Runtime dialog for an overhead destroyer with a field for the destruction interval and buttons
 * to apply it, destroy the current overhead carrier and toggle interruption. Each button queues a
 * Runnable through the core's addExternalEvent and then refreshes the animation, while onPrepare
 * loads the current interval into the field.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.IDestroyer;
import com.dalmelix.simulation.entities.translog.OverheadDestroyer;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadDestroyerRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	protected JTextField destructionIntervalInput;

	public OverheadDestroyerRuntimeDialog(final JFrame pParent) {
		super(pParent);
		setSize(300, 300);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		JPanel palletTab = DialogUtils.createTabPanel("Destroyer", tabbedPane);
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		palletTab.add(this.createPalletPanel());
	}

	public JPanel createPalletPanel() {
		JButton destroyButton = DialogUtils.createButton("Destroy current item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run()
					{
						OverheadDestroyer destroyer = (OverheadDestroyer) entity;
						// Destroying needs the concrete OverheadDestroyer, whereas the interrupt
						// and interval actions only use the IDestroyer interface.
						destroyer.onDestroyOverheadCarrier();
					}
				});
				getAnimation().refresh();
			}
		});
		
		JButton interuptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run()
					{
						IDestroyer destroyer = (IDestroyer) entity;
						destroyer.switchInterrupt();
					}
				});
				getAnimation().refresh();
			}
		});
		
		JButton setButton = DialogUtils.createButton("Set Destruction Interval", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run()
					{
						try
						{
							IDestroyer destroyer = (IDestroyer) entity;
						    // The field is read when the event runs, not at the click. Non-integer
						    // text, such as the initial placeholder, throws NumberFormatException,
						    // which is caught and passed to entity.logError instead of leaving
						    // run, and setDestructionInterval is then not called.
						    int interval = Integer.parseInt(destructionIntervalInput.getText());
							destroyer.setDestructionInterval(interval);
						}
						catch(Exception ex)
						{
							entity.logError(ex.toString(), ex);
						}
					}
				});
				getAnimation().refresh();
			}
		});

		destructionIntervalInput = new JTextField("Destruction Interval");
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(20, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Destruction Interval:", destructionIntervalInput));
		panel.add(setButton);
		panel.add(destroyButton);
		panel.add(interuptButton);
		
		return panel;
	}
	
	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		final IDestroyer destroyer = (IDestroyer) entity;
		// This reads entity rather than pEntity, so it sees whatever super.onPrepare left in that
		// field.
		this.destructionIntervalInput.setText(String.valueOf(destroyer.getDestructionInterval()));
	}
}

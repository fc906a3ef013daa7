/*
 * Gives a TT08xxPalletController dialog a State tab with three stacked buttons: one requests a
 * status sync and two switch the fire alert on or off. Each button hands a Runnable to the core's
 * addExternalEvent rather than calling the controller from the listener, and then refreshes the
 * animation. The dialog's entity is cast to the controller only when the queued Runnable runs.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.TT08xxPalletController;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class TT08xxPalletControllerRuntimeDialog extends EntityRuntimeDialog{

	private static final long serialVersionUID = 1L;
	
	public TT08xxPalletControllerRuntimeDialog(JFrame parent){
		super(parent);
		setSize(360,480);
	}
	@Override
	public void onCreate(){
		super.onCreate();
		JPanel stateTab = DialogUtils.createTabPanel("State",tabbedPane);
		// A left-aligned FlowLayout keeps the button panel at its preferred size instead of
		// stretching it over the tab.
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createStatePanel());
	}
	public JPanel createStatePanel(){

		JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener(){
			@Override
			public synchronized void actionPerformed(ActionEvent e){
				entity.getCore().addExternalEvent(new Runnable(){
					@Override
					public void run()
					{
						TT08xxPalletController controller = (TT08xxPalletController)entity;
						controller.handleStatusRequest();
					}
				});
				getAnimation().refresh();
			}
		});		
		JButton fireAlertOnButton = new JButton("Fire-alert on");
		 fireAlertOnButton.addActionListener(new ActionListener(){
			public synchronized void actionPerformed(ActionEvent e){
				entity.getCore().addExternalEvent(new Runnable(){
					@Override
					public void run()
					{
						TT08xxPalletController controller = (TT08xxPalletController)entity;
						// The flag is set before handleStatusRequest runs, so that request sees
						// the new fire alert value.
						controller.setFireAlert(true);
						controller.handleStatusRequest();
					}
				});
				getAnimation().refresh();
			}
		});	
		JButton fireAlertOffButton = new JButton("Fire-alert off");
		 fireAlertOffButton.addActionListener(new ActionListener(){
			public synchronized void actionPerformed(ActionEvent e){
				entity.getCore().addExternalEvent(new Runnable(){
					@Override
					public void run()
					{
						TT08xxPalletController controller = (TT08xxPalletController)entity;
						controller.setFireAlert(false);
						controller.handleStatusRequest();
					}
				});
				getAnimation().refresh();
			}
		});	
		
		JPanel panel = new JPanel();
		// A grid of three rows and one column with 5-pixel gaps gives the three buttons equal
		// sizes.
		panel.setLayout(new GridLayout(3,1,5,5));
		panel.add(stateButton);
		panel.add(fireAlertOnButton);
		panel.add(fireAlertOffButton);
		
		return panel;
	}	
}

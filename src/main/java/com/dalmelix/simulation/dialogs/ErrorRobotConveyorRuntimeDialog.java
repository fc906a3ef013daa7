/*
 * Adds an "Error Robot" tab to the runtime dialog with one button that toggles the conveyor
 * robot's interrupt. The click does not change the entity on the Swing thread. It queues a
 * Runnable with the core's external events, and the core calls switchInterrupt when it runs that
 * event. The animation is then refreshed.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ErrorRobotConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ErrorRobotConveyorRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	public ErrorRobotConveyorRuntimeDialog(JFrame parent) {
		super(parent); setSize(300, 400);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		JPanel itemTab = DialogUtils.createTabPanel("Error Robot", tabbedPane);
		itemTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		itemTab.add(createPalletPanel());
	}
	
	public JPanel createPalletPanel() {
		
		JButton interuptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				
				// The cast to ErrorRobotConveyor happens only when the queued event runs, so the
				// dialog's entity must be that type by then.
				entity.getCore().addExternalEvent(new Runnable() {
					
					public void run() {
						ErrorRobotConveyor robot = ((ErrorRobotConveyor) entity);
						robot.switchInterrupt();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JPanel panel = new JPanel(); panel.setLayout(new GridLayout(1, 1, 5, 5));
		panel.add(interuptButton);
		return panel;
	}
	
}

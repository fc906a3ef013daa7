/*
 * Builds a runtime dialog tab with two buttons that reset commands on the overhead carrier modules
 * sharing the shown controller's RCE number. Each click wraps its work in a Runnable handed to the
 * core's addExternalEvent, so the module lists are gathered and cleared inside that event rather
 * than in the Swing handler, and the animation is then refreshed.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadController;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OverheadControllerRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	public OverheadControllerRuntimeDialog(final JFrame pParent) {
		super(pParent);
		setSize(420, 580);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPanel carrierTab = DialogUtils.createTabPanel("Rce Controller", tabbedPane);
		carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrierTab.add(this.mainPanel());
	}

	public JPanel mainPanel() {

		JButton resetComUnitsButton = DialogUtils.createButton("Clear Catches for COM Units", new ActionListener() {			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					// The controller is cast when the Runnable is built, at click time, but its
					// RCE number is read and the modules are filtered only when the event runs.
					OverheadController controller = (OverheadController) entity;
					
					@Override
					public void run()
					{
						int rce = controller.getRceNumber();
						// Every outgoing module in the core is scanned and only those whose RCE
						// number equals the controller's are kept, so with RCE 3 a module on RCE 4
						// keeps its catch commands; an empty list clears nothing.
						List<OverheadCarrierOutgoingModule> comList = controller.getCore().getEntitiesByClass(OverheadCarrierOutgoingModule.class).stream().
								filter(u -> u.getRceNumber() == rce).collect(Collectors.toList());
						for (OverheadCarrierOutgoingModule com : comList)
						{
							com.clearCatchCommands();
						}
					}
				});
				getAnimation().refresh();
			}
		});
		
		JButton resetCimUnitsButton = DialogUtils.createButton("Clear Call Commands for CIM Units", new ActionListener() {			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					OverheadController controller = (OverheadController) entity;
					
					@Override
					public void run()
					{
						int rce = controller.getRceNumber();
						// Same filter as the COM button, applied to ingoing modules, and only
						// their call commands are cleared.
						List<OverheadCarrierIngoingModule> cimList = controller.getCore().getEntitiesByClass(OverheadCarrierIngoingModule.class).stream().
								filter(u -> u.getRceNumber() == rce).collect(Collectors.toList());
						for (OverheadCarrierIngoingModule cim : cimList)
						{
							cim.clearCallCommands();
						}
					}
				});
				getAnimation().refresh();
			}
		});
		
		JPanel panel = new JPanel();
		// Two rows, one per button, with 5-pixel gaps.
		panel.setLayout(new GridLayout(2, 1, 5, 5));
		panel.add(resetComUnitsButton);
		panel.add(resetCimUnitsButton);
		
		return panel;
	}
	
}

/*
 * Runtime dialog for a shipping label applicator with a Printer Mode tab of three radio buttons
 * and an Error Mode tab of two buttons. Each mode button selects itself, clears the other two, and
 * queues the matching operation state on the simulation core. The error buttons load the entity's
 * OPC UA alerts, confirm or reset them on the Swing thread, queue the conveyor's error transition
 * with trigger calls, and request an animation refresh.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinShippingLabelApplicator;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class BinShippingLabelApplicatorRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	protected JRadioButton operationMaintenance;
	protected JRadioButton operationActive;
	protected JRadioButton operationInactive;

	public BinShippingLabelApplicatorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(250, 150);
	}
	
	public void onCreate() {
		super.onCreate();
		
		// Printer Mode Tab
		JPanel tabPanel = DialogUtils.createTabPanel("Printer Mode", tabbedPane);
		// The radio buttons must exist before createModeTab runs, because that method attaches
		// listeners to these fields.
		operationMaintenance = new JRadioButton();
		operationInactive = new JRadioButton();
		operationActive = new JRadioButton();
		tabPanel.setLayout(new BorderLayout());
		tabPanel.add(createModeTab(), BorderLayout.CENTER);	
		
		JPanel errorPanel = DialogUtils.createTabPanel("Error Mode", tabbedPane);
		errorPanel.add(createErrorTab(), BorderLayout.CENTER);
	}
	
	private Component createErrorTab() {
		JPanel buttonPanel = new JPanel();
		
		// The entity is handled as a BinConveyor here, so the error handling goes through the
		// conveyor's generic error and alert path.
		JButton errorOnButton = DialogUtils.createButton("Error on", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				final BinConveyor conveyor = (BinConveyor) entity;
				final List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
				// The confirmation happens on the Swing thread before anything is queued, and the
				// same alert list is then handed to the queued event.
				OpcuaUtils.confirmOpcuaAlerts(null, conveyor.getMechanicalName(), alerts);
				
				// Order matters here: the error state is set and the alerts are applied before the
				// entity, its inputs and its observers are triggered to re-evaluate.
				conveyor.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						conveyor.onErrorOn();
						conveyor.handleOpcuaAlertUpdate(alerts);
						conveyor.triggerEntity();
						conveyor.triggerInputs();
						conveyor.triggerObservers();
					}
				});
				// The refresh is requested right after queuing, without waiting for the queued
				// event to run.
				getAnimation().refresh();
			}
		});
		
		JButton errorOffButton = DialogUtils.createButton("Error off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				final BinConveyor conveyor = (BinConveyor) entity;
				final List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
				// This mirrors Error on, except the alerts are reset rather than confirmed and no
				// dialog is involved.
				OpcuaUtils.resetOpcuaAlerts(alerts);
				
				conveyor.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						conveyor.onErrorOff(false);
						conveyor.handleOpcuaAlertUpdate(alerts);
						conveyor.triggerEntity();
						conveyor.triggerInputs();
						conveyor.triggerObservers();
					}
				});
				getAnimation().refresh();
			}
		});
		
		buttonPanel.setLayout(new GridLayout(2, 1));
		buttonPanel.add(errorOnButton);
		buttonPanel.add(errorOffButton);
		
		return buttonPanel;
	}
	
	private Component createModeTab() {
		
		JPanel modePanel = new JPanel();
		
		// There is no ButtonGroup, so each listener keeps exactly one button selected by clearing
		// the other two by hand. The state change itself runs through the core's external event
		// queue.
		operationMaintenance.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				final BinShippingLabelApplicator printer = (BinShippingLabelApplicator) entity;
				operationMaintenance.setSelected(true);
				operationActive.setSelected(false);
				operationInactive.setSelected(false);
				printer.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						printer.setState(BinShippingLabelApplicator.PrinterOperationState.MAINTENANCE);
					}
				});
			}
		});
		operationActive.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				final BinShippingLabelApplicator printer = (BinShippingLabelApplicator) entity;
				operationActive.setSelected(true);
				operationInactive.setSelected(false);
				operationMaintenance.setSelected(false);
				printer.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						printer.setState(BinShippingLabelApplicator.PrinterOperationState.ACTIVE);
					}
				});
			}
		});
		operationInactive.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				final BinShippingLabelApplicator printer = (BinShippingLabelApplicator) entity;
				operationInactive.setSelected(true);
				operationActive.setSelected(false);
				operationMaintenance.setSelected(false);
				printer.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						printer.setState(BinShippingLabelApplicator.PrinterOperationState.INACTIVE);
					}
				});
			}
		});
		
		JPanel mainButton = DialogUtils.createLabelledComponent("Maintenance:", operationMaintenance, 100, 20);
		JPanel actButton = DialogUtils.createLabelledComponent("Active:", operationActive, 100, 20);
		JPanel iatButton = DialogUtils.createLabelledComponent("Inactive:", operationInactive, 100, 20);
		
		modePanel.setLayout(new GridLayout(3, 1));
		modePanel.add(mainButton);
		modePanel.add(actButton);
		modePanel.add(iatButton);
		
		return modePanel;
	}
	
}

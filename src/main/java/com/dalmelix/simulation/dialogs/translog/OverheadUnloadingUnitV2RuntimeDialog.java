/*
 * Builds a runtime control dialog that lets a user drive an OverheadUnloadingUnitV2 entity by hand
 * while a simulation runs. onCreate adds two tabs: a Status tab from statusPanel and an Unloading
 * tab from unloadingPanel. Each button reads any input it needs on the Swing thread, then wraps
 * the action in a Runnable and passes it to the entity's core through addExternalEvent instead of
 * calling the unit directly. It then calls getAnimation().refresh(). onPrepare refills the
 * lamp-mode combo box, so it depends on onCreate having already created that box.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.OverheadCarrier;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV2;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitCommand;
import com.obtedor.ocs.telegram.RceMessageC1CatchDeleteCommand;
import com.obtedor.ocs.telegram.RceMessageC2CatchReservationRelease;
import com.obtedor.ocs.telegram.RceMessageS0ButtonLampCommand;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadUnloadingUnitV2RuntimeDialog extends EntityRuntimeDialog
{			
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by the five carrier-level buttons (scan, reserve, release, catch, catch delete). It
	 * is created inside unloadingPanel after their listeners, which works because the listeners
	 * read it only when clicked.
	 */
	protected JTextField carrierBarcodeInput;
	
	/**
	 * Holds the lamp-mode strings that the Set Lamp Mode runnable compares against. It stays null
	 * until unloadingPanel runs, so prepareLampModeBox must not run before onCreate.
	 */
	protected JComboBox<String> lampMode;
	
	public OverheadUnloadingUnitV2RuntimeDialog(JFrame parent)
	{
		super(parent);
		
		// The 690-pixel height fits the 19-row unloading grid, the taller of the two tabs.
		this.setSize(300, 690);
	}
	
	@Override
	public void onCreate()
	{		
		// The superclass call must come first because the tab panels are attached to
		// this.tabbedPane, which the code here never creates.
		super.onCreate();
		
		JPanel statusTab = DialogUtils.createTabPanel("Status", this.tabbedPane);
		
		statusTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		statusTab.add(this.statusPanel());
		
		JPanel loadingTab = DialogUtils.createTabPanel("Unloading", this.tabbedPane);
		
		loadingTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		loadingTab.add(this.unloadingPanel());
	}
	
	@Override
	public void onPrepare(Entity pEntity)
	{
		super.onPrepare(pEntity);

		// lampMode is created in unloadingPanel during onCreate, so this needs onCreate to have
		// run first. Items are replaced on each call, not appended.
		prepareLampModeBox();
	}

	/**
	 * Clears and re-adds the three choices, so repeated onPrepare calls never leave duplicate
	 * entries. The strings must match exactly the ones tested in the Set Lamp Mode runnable, or a
	 * selection will send nothing.
	 */
	private void prepareLampModeBox()
	{
		this.lampMode.removeAllItems();
		this.lampMode.addItem("OFF");
		this.lampMode.addItem("ON");
		this.lampMode.addItem("BLINK");

	}

	public JPanel unloadingPanel()
	{
		// Simulates a station scan by building a fresh OverheadCarrier whose id is the typed
		// barcode and handing it to sendStationScanEvent. No existing carrier object is looked up.
		JButton scanCarrierBarcodeButton = DialogUtils.createButton("Scan Carrier (cE)", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				// The text is copied into a final local at click time, so later edits to the field
				// do not affect the queued event.
				final String carrierBarcode = carrierBarcodeInput.getText();
								
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						// The cast happens inside run, at the moment the core executes the event,
						// and assumes the dialog was prepared with an OverheadUnloadingUnitV2.
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;

						OverheadCarrier carrier = new OverheadCarrier();
						carrier.setId(carrierBarcode);
						
						unit.sendStationScanEvent(carrier);
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		// Sends the same C0 message type as Carrier Catch, marked reservation-only; both go
		// through handleCatchReservation, so that flag is the only thing that separates a
		// reservation from a real catch.
		JButton reserveButton = DialogUtils.createButton("Reserve (C0(1))", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				final String carrierBarcode = carrierBarcodeInput.getText();
								
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						RceMessageC0CatchExitCommand c0 = new RceMessageC0CatchExitCommand();
						c0.setCarrierId(carrierBarcode);
						c0.setReservationOnly();
						unit.handleCatchReservation(c0);
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		// Builds a C2 reservation-release message for the typed barcode and passes it to
		// handleReservationRelease.
		JButton reservationReleaseButton = DialogUtils.createButton("Reservation Release (C2)", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				final String carrierBarcode = carrierBarcodeInput.getText();
								
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						RceMessageC2CatchReservationRelease c2 = new RceMessageC2CatchReservationRelease();
						c2.setCarrierId(carrierBarcode);
						unit.handleReservationRelease(c2);
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		// Unlike Reserve, this C0 leaves the reservation-only flag unset before it reaches
		// handleCatchReservation.
		JButton catchCarrierButton = DialogUtils.createButton("Carrier Catch (C0)", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				final String carrierBarcode = carrierBarcodeInput.getText();
								
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						RceMessageC0CatchExitCommand c0 = new RceMessageC0CatchExitCommand();
						c0.setCarrierId(carrierBarcode);
						unit.handleCatchReservation(c0);
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		// Builds a C1 catch-delete message carrying only the typed carrier id and passes it to
		// handleCatchDelete.
		JButton catchDeleteCarrierButton = DialogUtils.createButton("Carrier Catch Delete (C1)", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				final String carrierBarcode = carrierBarcodeInput.getText();
								
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						RceMessageC1CatchDeleteCommand c1 = new RceMessageC1CatchDeleteCommand();
						c1.setCarrierId(carrierBarcode);
						unit.handleCatchDelete(c1);
					}
				});
								
				getAnimation().refresh();
			}
		});
		
		// Here the cast sits in a field initializer of the Runnable, so it is evaluated on the
		// Swing thread at click time rather than when the core runs the event.
		JButton pressButtonButton = DialogUtils.createButton("Press Button (sb)", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					final OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
					
					public void run()
					{
						unit.onButtonPressed();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		// This button and the three after it share one pattern. Each queues a single no-argument
		// call on the unit, with the cast done at click time: confirm empty, confirm push out,
		// unload all and unload one.
		JButton confirmEmptyButton = DialogUtils.createButton("Confirm Empty", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					final OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
					
					public void run()
					{
						unit.onConfirmEmpty();
					}
				});
				
				getAnimation().refresh();
			}
		});	
		
		JButton confirmPushOutButton = DialogUtils.createButton("Confirm Push Out One", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					final OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
					
					public void run()
					{
						unit.onConfirmPushOut();
					}
				});
				
				getAnimation().refresh();
			}
		});	
		
		JButton unloadAllButton = DialogUtils.createButton("Unload All", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					final OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
					
					public void run()
					{
						unit.onUnloadAll();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton unloadOneButton = DialogUtils.createButton("Unload One", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					final OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
					
					public void run()
					{
						unit.onUnloadOne();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		// Each auto-mode button pair logs the user's switch through the core before setting the
		// flag, so the log entry comes just before the change in the same event.
		JButton autoCatchAllButton = DialogUtils.createButton("Auto Catch All On", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						unit.getCore().logInfo(unit, "user switches auto catch mode ON");
						unit.setAutoCatchAllMode(true);
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton autoCatchAllOffButton = DialogUtils.createButton("Auto Catch All Off", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						unit.getCore().logInfo(unit, "user switches auto catch mode OFF");
						unit.setAutoCatchAllMode(false);
					}
				});
				
				getAnimation().refresh();
			}
		});
		
				
		JButton autoUnloadOnButton = DialogUtils.createButton("Auto Unload On", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						unit.getCore().logInfo(unit, "user switches auto unload mode ON");
						unit.setAutoUnloadMode(true);
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton autoUnloadOffButton = DialogUtils.createButton("Auto Unload Off", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						unit.getCore().logInfo(unit, "user switches auto unload mode OFF");
						unit.setAutoUnloadMode(false);
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton autoButtonPressOnButton = DialogUtils.createButton("Auto Press Button On", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						unit.getCore().logInfo(unit, "user switches auto button press mode ON");
						unit.setAutoButtonPressMode(true);
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton autoButtonPressOffButton = DialogUtils.createButton("Auto Press Button Off", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
						unit.getCore().logInfo(unit, "user switches auto button press mode OFF");
						unit.setAutoButtonPressMode(false);
					}
				});
				
				getAnimation().refresh();
			}
		});


		// The combo selection and the S0 message are both captured in field initializers when the
		// button is clicked. run maps OFF to 0, ON to 1 and BLINK to 2. For example, choosing
		// BLINK sends a message with lamp 2; a string matching none of the three sends no message.
		JButton setGreenLamp = DialogUtils.createButton("Set Lamp Mode (S0)", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{

				entity.getCore().addExternalEvent(new Runnable()
				{
					OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
					String selectedLampMode = (String)lampMode.getSelectedItem();
					RceMessageS0ButtonLampCommand s0 = new RceMessageS0ButtonLampCommand();

					public void run()
					{
						if (selectedLampMode.equals("OFF"))
						{
							s0.setLamp(0);
							unit.handleButtonLampCommand(s0);
						}
						else if (selectedLampMode.equals("ON"))
						{
							s0.setLamp(1);
							unit.handleButtonLampCommand(s0);
						}
						else if (selectedLampMode.equals("BLINK"))
						{
							s0.setLamp(2);
							unit.handleButtonLampCommand(s0);
						}
					}
				});

				getAnimation().refresh();
			}
		});

		// Created only after every listener above has been built; those listeners reach it through
		// the dialog field when clicked, not at construction.
		this.lampMode = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(this.lampMode);

		JPanel panel = new JPanel();
		// Nineteen rows match exactly the nineteen components added below: the barcode field, 16
		// buttons, the lamp combo and the lamp button. Adding a component means raising this
		// count.
		panel.setLayout(new GridLayout(19, 1, 5, 5));
						
		this.carrierBarcodeInput = new JTextField();
		// Created here, after the listeners that read it, so it exists before the panel can be
		// shown and clicked.
		panel.add(DialogUtils.createLabelledComponent("Carrier Barcode:", this.carrierBarcodeInput));
		
		panel.add(scanCarrierBarcodeButton);
		panel.add(reserveButton);
		panel.add(reservationReleaseButton);
		panel.add(catchCarrierButton);
		panel.add(catchDeleteCarrierButton);
		panel.add(autoCatchAllButton);
		panel.add(autoCatchAllOffButton);
		panel.add(autoUnloadOnButton);
		panel.add(autoUnloadOffButton);
		panel.add(autoButtonPressOnButton);
		panel.add(autoButtonPressOffButton);
		panel.add(pressButtonButton);
		panel.add(confirmEmptyButton);
		panel.add(confirmPushOutButton);
		panel.add(unloadAllButton);
		panel.add(unloadOneButton);

		panel.add(DialogUtils.createLabelledComponent("Lamp Mode:", lampMode));

		panel.add(setGreenLamp);
		
		return panel;
	}
	
	/**
	 * Builds the Status tab with station-wide controls: reset, station power, error state,
	 * recovery mode and the no-read toggle.
	 */
	public JPanel statusPanel()
	{
		JButton resetButton = DialogUtils.createButton("Reset Station", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					final OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
					
					public void run()
					{
						unit.resetStation();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		// The on/off state is read inside run, when the core executes the event, so the toggle
		// acts on the state at that moment rather than when the button was clicked.
		JButton stationOnButton = DialogUtils.createButton("Station on/off", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					final OverheadUnloadingUnitV2 unit = (OverheadUnloadingUnitV2)entity;
					
					public void run()
					{
						if (unit.isStationOn())
						{
							unit.onStationOff();
						}
						else
						{
							unit.onStationOn();
						}
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		// Uses the Entity-level error methods directly with no cast, so this toggle does not
		// depend on the unit subtype.
		JButton errorOnButton = DialogUtils.createButton("Error on/off", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{				
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						if (entity.isError())
						{
							entity.onErrorOff();
						}
						else
						{
							entity.onErrorOn();
						}
					}
				});
				
				getAnimation().refresh();
			}
		});
				
		// Recovery and no-read controls cast only to AbstractOverheadUnit, so they rely on that
		// parent type alone.
		JButton recoveryOnButton = DialogUtils.createButton("Recovery Mode on", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{				
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						AbstractOverheadUnit unit = (AbstractOverheadUnit)entity;
						unit.onRecoveryModeOn();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton recoveryOffButton = DialogUtils.createButton("Recovery Done", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{				
				entity.getCore().addExternalEvent(new Runnable()
				{
					public void run()
					{
						AbstractOverheadUnit unit = (AbstractOverheadUnit)entity;
						unit.onRecoveryModeOff();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JButton noReadOnButton = DialogUtils.createButton("No Read on/off", new ActionListener()
		{
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(new Runnable()
				{
					AbstractOverheadUnit unit = (AbstractOverheadUnit)entity;
					
					public void run()
					{
						unit.toggleNoRead();
					}
				});
				
				getAnimation().refresh();
			}
		});
		
		JPanel panel = new JPanel();
		// Fifteen rows for six buttons leave nine rows empty. Under GridLayout each button still
		// gets one-fifteenth of the panel height.
		panel.setLayout(new GridLayout(15, 1, 5, 5));
		
		panel.add(resetButton);
		panel.add(stationOnButton);
		panel.add(errorOnButton);
		panel.add(recoveryOnButton);
		panel.add(recoveryOffButton);
		panel.add(noReadOnButton);
		
		return panel;
	}

	/**
	 * Only passes the call to the superclass; there is no behaviour specific to this dialog when
	 * it is shown.
	 */
	@Override
	public void show(Animation pAnimation, Entity pEntity)
	{
		super.show(pAnimation, pEntity);
	}
}

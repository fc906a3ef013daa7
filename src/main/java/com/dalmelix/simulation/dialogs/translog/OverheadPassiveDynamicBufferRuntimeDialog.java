/*
 * Builds a runtime dialog with one Status tab whose buttons drive an
 * OverheadPassiveDynamicBufferSwitch while the simulation runs. Each button handler wraps its
 * action in a Runnable and gives it to the entity's core through addExternalEvent, so the entity
 * is changed only inside that Runnable and not directly in the Swing handler, then asks the
 * animation to refresh. The station on, off and auto buttons build a telegram of the matching type
 * and pass it to onRceTelegram. The other buttons toggle error, no-read or auto mode, enter or
 * leave recovery mode, or set the buffer balance from the text field. onCreate must run before any
 * button is used, because it builds the panel and the balanceInput field.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.OverheadPassiveDynamicBufferSwitch;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.ocs.telegram.RceMessageSwSetStationAutomaticCommand;
import com.obtedor.ocs.telegram.RceMessageSxStationOnEvent;
import com.obtedor.ocs.telegram.RceMessageSyStationOffEvent;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadPassiveDynamicBufferRuntimeDialog extends EntityRuntimeDialog {

	/**
	 * Holds the carrier count typed by the user. It is created in statusPanel, so it stays null
	 * until onCreate has run, and it is read by the Balance Carrier handler only when that button
	 * is clicked.
	 */
	protected JTextField balanceInput;

	private static final long serialVersionUID = 1L;

	public OverheadPassiveDynamicBufferRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(300, 500);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPanel statusTab = DialogUtils.createTabPanel("Status", tabbedPane);
		statusTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		statusTab.add(statusPanel());
	}

	private Component statusPanel() {
		JButton stationOnButton = DialogUtils.createButton("Station on (sx)", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                // The cast to the buffer switch is inside run, so it happens when the core
                // executes the event, not when the button is clicked.
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadPassiveDynamicBufferSwitch unit = (OverheadPassiveDynamicBufferSwitch) entity;
						// The telegram is passed on with whatever values its constructor gives it;
						// nothing is set on it before onRceTelegram.
						RceMessageSxStationOnEvent sx = new RceMessageSxStationOnEvent();
						unit.onRceTelegram(sx);
					}
				});
				// The refresh is requested right after the Runnable is handed to the core, without
				// waiting for the event's outcome.
				getAnimation().refresh();
			}
		});

		JButton stationOffButton = DialogUtils.createButton("Station off (sy)", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadPassiveDynamicBufferSwitch unit = (OverheadPassiveDynamicBufferSwitch) entity;
						RceMessageSyStationOffEvent sy = new RceMessageSyStationOffEvent();
						unit.onRceTelegram(sy);
					}
				});
				getAnimation().refresh();
			}
		});

		JButton stationAutoButton = DialogUtils.createButton("Station auto mode (sw)", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadPassiveDynamicBufferSwitch unit = (OverheadPassiveDynamicBufferSwitch) entity;
						// Works like the station on and off buttons above, but sends a
						// set-station-automatic command.
						RceMessageSwSetStationAutomaticCommand sw = new RceMessageSwSetStationAutomaticCommand();
						unit.onRceTelegram(sw);
					}
				});
				getAnimation().refresh();
			}
		});

		JButton errorOnButton = DialogUtils.createButton("Error on/off", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Toggle based on the state when the event runs: an entity in error gets
                        // onErrorOff, and any other entity gets onErrorOn.
                        if (entity.isError()) {
                            entity.onErrorOff();
                        } else {
                            entity.onErrorOn();
                        }
                    }
				});
				getAnimation().refresh();
			}
		});

		JButton noReadOnButton = DialogUtils.createButton("No Read on/off", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    // Unlike the other handlers, this cast is a field initializer, so it runs in
                    // the Swing handler when the Runnable is created, not later inside run.
                    OverheadPassiveDynamicBufferSwitch unit = (OverheadPassiveDynamicBufferSwitch) entity;

                    @Override
                    public void run() {
                        unit.toggleNoRead();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton balanceToActiveButton = DialogUtils.createButton("Balance Carrier", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                // The text is parsed now, in this handler. An empty or non-numeric entry, or a
                // value outside the int range such as 3000000000, is ignored and no event is
                // queued.
                final int balance;
                try {
                    balance = Integer.parseInt(balanceInput.getText());
                } catch (NumberFormatException ex) {
                    return;
                }
                // balance is a final local captured by the Runnable, so editing the text field
                // after the click does not change the value this event applies.
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadPassiveDynamicBufferSwitch unit = (OverheadPassiveDynamicBufferSwitch) entity;
                        // The parsed value is passed on unchanged; a negative entry such as -2
                        // parses without error and reaches setBufferBalance as -2.
                        unit.setBufferBalance(balance);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton recoveryOnButton = DialogUtils.createButton("Recovery Mode on", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Both recovery buttons cast only to AbstractOverheadUnit, the type
                        // through which onRecoveryModeOn and onRecoveryModeOff are called.
                        AbstractOverheadUnit unit = (AbstractOverheadUnit) entity;
                        unit.onRecoveryModeOn();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton recoveryOffButton = DialogUtils.createButton("Recovery Done", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        AbstractOverheadUnit unit = (AbstractOverheadUnit) entity;
                        unit.onRecoveryModeOff();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton autoBalancingButton = DialogUtils.createButton("Auto Balancing On/Off", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadPassiveDynamicBufferSwitch unit = (OverheadPassiveDynamicBufferSwitch) entity;
                        // Flips auto mode from its value when the event runs: false becomes true,
                        // and true becomes false.
                        if (!unit.isAutoMode()) {
                            unit.setAutoMode(true);
                        } else {
                            unit.setAutoMode(false);
                        }
                    }
                });
                getAnimation().refresh();
            }
        });
        
		JPanel panel = new JPanel();
		// One column with 5-pixel gaps; components take rows from the top in the order they are
		// added below.
		panel.setLayout(new GridLayout(11, 1, 5, 5));
		// The field is created after the buttons. This works because their handlers read it only
		// when clicked, by which time this method has returned.
		balanceInput = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Carriers To Balance:", balanceInput));
		panel.add(balanceToActiveButton);
		panel.add(stationOnButton);
		panel.add(stationOffButton);
		panel.add(stationAutoButton);
		panel.add(errorOnButton);
		panel.add(noReadOnButton);
		panel.add(recoveryOnButton);
		panel.add(recoveryOffButton);
		panel.add(autoBalancingButton);
		return panel;
	}
}

/*
 * Gives the user manual control of a motor unit entity: motor state, reset time and speed are
 * edited as integers, and a system error can be set. onPrepare fills the three text fields and the
 * error combo box from the bound motor. The update button parses the fields on the Swing thread
 * and queues an external event that applies all three values and then calls onMotorStateUpdated.
 * The error button queues updateUnitError with the error selected at click time.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.translog.OverheadMotorUnit;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadMotorUnitRuntimeDialog extends OverheadEntityRuntimeDialog
{
    private static final long serialVersionUID = 1L;

    protected JTextField motorStateInput;
    protected JTextField resetTimeInput;
    protected JTextField speedInput;
    protected JComboBox<String> errors;

    public OverheadMotorUnitRuntimeDialog(JFrame pOwner)
    {
        super(pOwner);
        setSize(300, 320);
    }

    public void onCreate()
    {
        super.onCreate();

        JPanel carrierTab = DialogUtils.createTabPanel("Motor Unit", tabbedPane);
        carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        carrierTab.add(destroyPanel());
    }

    public void onPrepare(Entity pEntity)
    {
        super.onPrepare(pEntity);

        // Casts pEntity directly; the error list and text fields below reflect this motor at
        // prepare time.
        OverheadMotorUnit motor = (OverheadMotorUnit) pEntity;
        prepareUnitSystemErrorComboBox(errors, motor);

        // In this class the fields are written only here, so they show the motor as it was when
        // onPrepare ran.
        motorStateInput.setText(String.valueOf(motor.getMotorState()));
        resetTimeInput.setText(String.valueOf(motor.getResetTime()));
        speedInput.setText(String.valueOf(motor.getSpeed()));
    }

    public JPanel destroyPanel()
    {
        JButton setDataButton = DialogUtils.createButton("Update Motor State", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                // parseInt throws NumberFormatException for empty or non-integer text, for example
                // "fast". All three parses happen before addExternalEvent, so a bad field stops
                // the click before any value is queued.
                final int motorState = Integer.parseInt(motorStateInput.getText());
                final int resetTime = Integer.parseInt(resetTimeInput.getText());
                final int speed = Integer.parseInt(speedInput.getText());

                OverheadMotorUnitRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        OverheadMotorUnit motor = (OverheadMotorUnit) OverheadMotorUnitRuntimeDialog.this.entity;
                        // All three values are set before onMotorStateUpdated so that call sees
                        // the new state, reset time and speed together.
                        motor.setMotorState(motorState);
                        motor.setResetTime(resetTime);
                        motor.setSpeed(speed);
                        motor.onMotorStateUpdated();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton errorOnButton = DialogUtils.createButton("Set Error", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadMotorUnitRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    // Captured when the Runnable is built on the Swing thread, so the error chosen
                    // at click time is applied.
                    OverheadMotorUnit unit = (OverheadMotorUnit) OverheadMotorUnitRuntimeDialog.this.entity;
                    String selectedItemSystemError = (String) errors.getSelectedItem();

                    public void run()
                    {
                        updateUnitError(selectedItemSystemError, unit);
                    }
                });
                getAnimation().refresh();
            }
        });

        errors = new JComboBox<String>();
        // Lets the user type to select from the error list filled in onPrepare.
        DialogUtils.enableAutoCompletion(errors);

        // Created here and filled in onPrepare, which therefore needs destroyPanel to have run
        // through onCreate first.
        motorStateInput = new JTextField();
        resetTimeInput = new JTextField();
        speedInput = new JTextField();

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(7, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("Motor State:", motorStateInput));
        panel.add(DialogUtils.createLabelledComponent("Reset Time:", resetTimeInput));
        panel.add(DialogUtils.createLabelledComponent("Speed:", speedInput));
        panel.add(setDataButton);

        panel.add(DialogUtils.createLabelledComponent("System Error:", errors));
        panel.add(errorOnButton);

        return panel;
    }
}

/*
 * Runtime dialog for a picking sorter with three tabs: status with start and stop buttons, manual
 * transport order entry, and a table of drop-off groups. Start and stop requests are added as
 * pending events 1000 time units after the current simulation time. The transport order tab builds
 * a TT13 stripe from the typed tray number and either the typed chute or the sorter's stay-on
 * tray. It then hands the stripe to the sorter through an external event. onPrepare refreshes the
 * status text and builds a new drop-off table model from the sorter each time it runs.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class PickingSorterRuntimeDialog extends EntityRuntimeDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Filled in onPrepare with the sorter's status; this dialog does not update it afterwards.
     */
    protected JTextField currentStatus;

    private JTable dropOffGroupTable;

    private JTextField trayInput;

    private JTextField chuteInput;

    private JCheckBox stayOnInput;

    public PickingSorterRuntimeDialog(JFrame parent) {
        super(parent);
        setSize(520, 480);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        JPanel sorterTable = DialogUtils.createTabPanel("PickingSorter", tabbedPane);
        sorterTable.setLayout(new FlowLayout(FlowLayout.LEFT));
        sorterTable.add(createSorterPanel());
        // Adding a panel for the transport order
        JPanel toTab = DialogUtils.createTabPanel("Transport Order", tabbedPane);
        toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        toTab.add(createTOPanel());

        JPanel groupTable = DialogUtils.createTabPanel("Drop Off Groups", tabbedPane);
        groupTable.setLayout(new FlowLayout(FlowLayout.LEFT));
        groupTable.add(createDropOffPanel());
    }

    public JPanel createDropOffPanel() {
        JPanel panel = new JPanel();

        dropOffGroupTable = new JTable();

        panel.add(new JScrollPane(dropOffGroupTable));

        return panel;
    }

    public JPanel createSorterPanel() {
        JButton startSorter = DialogUtils.createButton("Start Picking Sorter", new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                PickingSorter ps = (PickingSorter) entity;
                // Not applied at once: the start is queued as a pending event 1000 time units
                // ahead, and stopSorter below is scheduled the same way.
                PickingSorterStartEvent startEvent = new PickingSorterStartEvent(ps, ps.getCore().now() + 1000);
                ps.getCore().addPendingEvent(startEvent);
            }

        });

        JButton stopSorter = DialogUtils.createButton("Stop Picking Sorter", new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                PickingSorter ps = (PickingSorter) entity;
                PickingSorterStopEvent stopEvent = new PickingSorterStopEvent(ps, ps.getCore().now() + 1000);
                ps.getCore().addPendingEvent(stopEvent);
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(11, 1, 5, 5));

        currentStatus = new JTextField();
        currentStatus.setText("");
        panel.add(DialogUtils.createLabelledComponent("Current Status:", currentStatus));

        panel.add(startSorter);
        panel.add(stopSorter);
        return panel;
    }

    public JPanel createTOPanel() {
        JButton transportOrderButton = DialogUtils.createButton("Create transport order", new ActionListener() {

            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                final PickingSorter sorter = (PickingSorter) entity;
                try {
                    final TT13Stripe stripe = new TT13Stripe();
                    // Uses the same 'V' data field identifier that the scanner sets on its own
                    // stripes.
                    stripe.setDataFieldIdentifier('V');
                    // parseInt throws on non-numeric text; the catch below turns that into a
                    // logged error, and no order is sent.
                    stripe.setTrayNumber(Integer.parseInt(trayInput.getText()));
                    // With Stay on Sorter checked, the function point is the sorter's stay-on tray
                    // and the order is 1; otherwise it is the typed chute with order 2. Either
                    // number is padded to four digits, e.g. chute 12 becomes 0012.
                    if (stayOnInput.isSelected()) {
                        stripe.setFunctionPoint(String.format("%04d", sorter.getStayOnTray()));
                        stripe.setOrder(1);
                    } else {
                        stripe.setFunctionPoint(String.format("%04d", Integer.parseInt(chuteInput.getText())));
                        stripe.setOrder(2);
                    }

                    // The sorter processes the order only when the core runs this Runnable, not
                    // inside the button handler.
                    entity.getCore().addExternalEvent(new Runnable() {
                        @Override
                        public void run() {
                            sorter.handleTransportOrder(stripe);
                        }
                    });
                } catch (Exception ex) {
                    entity.getCore().logError(sorter, "unable to create transport order, input data invalid", ex);
                }

            }
        });

        // The fields start at 0 so a click without editing still parses.
        trayInput = new JTextField("0");
        chuteInput = new JTextField("0");
        stayOnInput = new JCheckBox();
        stayOnInput.setBorder(BorderFactory.createEmptyBorder());
        stayOnInput.setSelected(false);

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(10, 1, 10, 10));

        panel.add(DialogUtils.createLabelledComponent("Tray:", trayInput));
        panel.add(DialogUtils.createLabelledComponent("Chute Number:", chuteInput));
        panel.add(DialogUtils.createLabelledComponent("Stay on Sorter:", stayOnInput));
        panel.add(transportOrderButton);
        return panel;
    }

    @Override
    public void onPrepare(Entity _entity) {

        super.onPrepare(_entity);
        PickingSorter pickingSorter = (PickingSorter) entity;
        currentStatus.setText(pickingSorter.getStatus().toString());
        // A new model is created from the sorter on every prepare, so the table is not tied to a
        // sorter shown earlier.
        dropOffGroupTable.setModel(new DropOffGroupTableModel(pickingSorter));
    }

}

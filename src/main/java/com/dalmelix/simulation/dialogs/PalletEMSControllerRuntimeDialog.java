/*
 * Swing runtime dialog for a pallet EMS controller entity. It lets a user build TT1611 subtype
 * 1010 telegrams for transport orders, follow-ups, updates and deletes, and injects them into the
 * simulation core as external events. It also lists the controller's queued orders and can trigger
 * a status synchronization. onCreate builds three tabs and the widgets that onPrepare later fills
 * from the entity, so onCreate must run first. Each order button builds a telegram and then
 * reloads the orders table from the controller.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.IEMSTransferpoint;
import com.dalmelix.simulation.entities.PalletEMSController;
import com.dalmelix.simulation.entities.PalletEMSOrder;
import com.dalmelix.simulation.entities.PalletEMSVehicle;
import com.dalmelix.simulation.entities.PalletEMSWaypoint;
import com.dalmelix.simulation.telegrams.ngkp.TT1611;
import com.dalmelix.simulation.telegrams.ngkp.TT1611Subtype1010Version1;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * UI for entity dynamic data.
 */
public class PalletEMSControllerRuntimeDialog extends EntityRuntimeDialog {
    private static final long serialVersionUID = 1L;

    /**
     * The source and destination boxes hold transfer point ids and the vehicle box holds vehicle
     * numbers as text; onPrepare refills all three for the current entity.
     */
    protected JComboBox<String> sourceBox;
    protected JComboBox<String> destinationBox;
    protected JComboBox<String> vehicleBox;
    /**
     * Free-text fields parsed as int when a telegram is built; empty or non-numeric text becomes
     * 0.
     */
    protected JTextField requestId;
    protected JTextField socTypeId;
    /**
     * Checked by default; when unchecked, extension flags 4 and 5 are set in createOrder.
     */
    protected JCheckBox keepMovingBox;
    protected JCheckBox recircleBox;
    /**
     * Read-only table of the controller's queued orders, rebuilt by prepareOrders.
     */
    protected BasicTable orders;

    public PalletEMSControllerRuntimeDialog(JFrame parent) {
        super(parent);
        // Only the window size is set here; widgets are created later by onCreate.
        setSize(360, 480);
    }

    @Override
    public void onCreate() {
        JPanel toTab = DialogUtils.createTabPanel("Transport Order", tabbedPane);
        toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        toTab.add(createTOPanel());
        JPanel orderTab = DialogUtils.createTabPanel("Orders", tabbedPane);
        orderTab.setLayout(new BorderLayout());
        orderTab.add(createOrderPanel(), BorderLayout.CENTER);
        JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
        stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        stateTab.add(createStatePanel());
    }

    public JPanel createTOPanel() {
        sourceBox = new JComboBox<>();
        DialogUtils.enableAutoCompletion(sourceBox);
        destinationBox = new JComboBox<>();
        DialogUtils.enableAutoCompletion(destinationBox);
        vehicleBox = new JComboBox<>();
        DialogUtils.enableAutoCompletion(vehicleBox);
        keepMovingBox = new JCheckBox();
        keepMovingBox.setBorder(BorderFactory.createEmptyBorder());
        keepMovingBox.setSelected(true);
        recircleBox = new JCheckBox();
        recircleBox.setBorder(BorderFactory.createEmptyBorder());
        requestId = new JTextField();
        socTypeId = new JTextField();

        // Each order button uses the same pattern. It builds and schedules the telegram, then
        // reloads the table. Any exception is logged, and because the reload sits in the same try,
        // the table is not refreshed in that case.
        JButton transportOrderButton = DialogUtils.createButton("Create transport order", new ActionListener() {
            public synchronized void actionPerformed(ActionEvent e) {
                try {
                    createOrder(16002);
                    prepareOrders(entity);
                } catch (Exception x) {
                    entity.getCore().logError(this, "unable to create transport order/update, input data invalid");
                }
            }
        });
        
        JButton folowupButton = DialogUtils.createButton("Create follow-up order", new ActionListener() {
            public synchronized void actionPerformed(ActionEvent e) {
                try {
                    createOrder(16004);
                    prepareOrders(entity);
                } catch (Exception x) {
                    entity.getCore().logError(this, "unable to create transport order/update, input data invalid");
                }
            }
        });

        JButton transportUpdateButton = DialogUtils.createButton("Create transport update", new ActionListener() {
            public synchronized void actionPerformed(ActionEvent e) {
                try {
                    createOrder(16012);
                    prepareOrders(entity);
                } catch (Exception x) {
                    entity.getCore().logError(this, "unable to create transport order/update, input data invalid");
                }
            }
        });
        
        // Deleting uses only the request id and the order code, so the source, destination and
        // vehicle selections are ignored.
        JButton deleteOrderButton = DialogUtils.createButton("Delete Transport Order", new ActionListener() {
            public synchronized void actionPerformed(ActionEvent e) {
                try {
                    createDeleteOrder(16101);
                    prepareOrders(entity);
                } catch (Exception x) {
                    entity.getCore().logError(this, "unable to create transport order/update, input data invalid");
                }
            }
        });
        

        JPanel panel = new JPanel();
        // Eleven rows: seven labelled inputs followed by four buttons.
        panel.setLayout(new GridLayout(11, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("Source:", sourceBox, 120, 180));
        panel.add(DialogUtils.createLabelledComponent("Destination:", destinationBox, 120, 180));
        panel.add(DialogUtils.createLabelledComponent("Vehicle:", vehicleBox, 120, 180));
        panel.add(DialogUtils.createLabelledComponent("Keep Moving:", keepMovingBox, 120, 180));
        panel.add(DialogUtils.createLabelledComponent("Recircle:", recircleBox, 120, 180));
        panel.add(DialogUtils.createLabelledComponent("Request Id:", requestId, 120, 180));
        panel.add(DialogUtils.createLabelledComponent("SOC TU type:", socTypeId, 120, 180));
        panel.add(transportOrderButton);
        panel.add(folowupButton);
        panel.add(transportUpdateButton);
        panel.add(deleteOrderButton);
        return panel;
    }

    public JPanel createOrderPanel() {
        // All three columns are made non-editable, so the table only displays controller state.
        orders = new BasicTable(new String[] { "Source", "Destination", "Priority" });
        orders.setEditable(0, false);
        orders.setEditable(1, false);
        orders.setEditable(2, false);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(orders), BorderLayout.CENTER);
        return panel;
    }

    public JPanel createStatePanel() {
        JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener() {
            public synchronized void actionPerformed(ActionEvent e) {
                // Both status requests run inside the core's external event, not on the Swing
                // thread. Each is called with argument 0. The animation refresh runs right after
                // scheduling.
                entity.getCore().addExternalEvent(new Runnable() {
                    public void run() {
                        var controller = ((PalletEMSController)entity);
                        controller.handleControlStatusRequest(0);
                        controller.handleVehicleStatusRequest(0);
                    }
                });
                getAnimation().refresh();
            }
        });
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 1, 5, 5));
        panel.add(stateButton);
        return panel;
    }

    @Override
    public void onPrepare(Entity pEntity)
    {
        super.onPrepare(pEntity);
        // Each prepare step clears and refills widgets created in onCreate.
        prepareTransferpoints(pEntity);
        prepareVehicles(pEntity);
        prepareOrders(pEntity);
    }
    
    /**
     * Transfer points are sorted by id. A point is offered as a source when any of its outputs is
     * a PalletEMSWaypoint, and as a destination when any of its inputs is. So one point can appear
     * in both boxes or in neither.
     */
    public void prepareTransferpoints(Entity pEntity) {
        PalletEMSController controller = ((PalletEMSController)pEntity);
        List<IEMSTransferpoint> entities = new ArrayList<IEMSTransferpoint>(controller.getTransferPoints().values());
        Collections.sort(entities, Comparator.comparing(IEMSTransferpoint::getId));
        sourceBox.removeAllItems();
        destinationBox.removeAllItems();
        for (IEMSTransferpoint e : entities) {
            if (e.getOutputs().stream().anyMatch(PalletEMSWaypoint.class::isInstance))
                sourceBox.addItem(e.getId());
            if (e.getInputs().stream().anyMatch(PalletEMSWaypoint.class::isInstance))
                destinationBox.addItem(e.getId());
        }
    }

    /**
     * Vehicle numbers are sorted as integers before becoming strings, so 2 is listed before 10. A
     * string sort would put "10" first.
     */
    public void prepareVehicles(Entity pEntity) {
        PalletEMSController controller = ((PalletEMSController)pEntity);
        List<Integer> numbers = new ArrayList<Integer>();
        for (PalletEMSVehicle e : controller.getVehicles())
            numbers.add(e.getVehicleNumber());
        Collections.sort(numbers);
        vehicleBox.removeAllItems();
        for (Integer number : numbers)
            vehicleBox.addItem(number.toString());
    }

    private void prepareOrders(Entity pEntity) {
        orders.clear();
        PalletEMSController controller = ((PalletEMSController)pEntity);
        // Iterating a PriorityQueue does not follow priority order, so rows appear in the queue's
        // internal order. The Priority column shows computeTimePrioritiy for each order.
        PriorityQueue<PalletEMSOrder> list = controller.getEmsOrders();
        for (PalletEMSOrder next : list)
           orders.addRow(next.getOrder().getSourceID(), next.getOrder().getDestinationID(), next.computeTimePrioritiy());
    }


/**
 * Builds a telegram that carries only the order code and the request id. Sender and receiver are
 * both set to the controller's sender id. It is then handed to the entity's onTelegram through the
 * core's external event queue.
 */
public void createDeleteOrder(int order) {
	int reqId;
    try
    {
        // Empty or invalid request text yields request id 0 rather than an error.
        reqId = Integer.parseInt(requestId.getText());
    }
    catch (Exception e)
    {
        reqId = 0;
    }
    PalletEMSController controller = ((PalletEMSController)entity);
    final TT1611 tt16 = new TT1611Subtype1010Version1();
    tt16.setSenderID(controller.getSenderId());
    tt16.setReceiverID(controller.getSenderId());
    tt16.setRequestID(reqId);
    tt16.setPort(0);
    tt16.getFirstBlock().setOrder(order);
    // generate event
    entity.getCore().addExternalEvent(new Runnable() {
        public void run() {
            entity.onTelegram(tt16);
        }
    });
}

    /**
     * Parses the request and SOC type ids, resolving empty or invalid text to 0. It then looks up
     * the selected source and destination ids in the core. Only when both resolve to
     * IEMSTransferpoint entities is a telegram built and scheduled. Otherwise an error naming the
     * bad id is logged and nothing is sent. The source is checked first, so if both are bad only
     * the source error appears.
     */
    public void createOrder(int order) {
        // parse parameters
        int reqId;
        try
        {
            reqId = Integer.parseInt(requestId.getText());
        }
        catch (Exception e)
        {
            reqId = 0;
        }
        int socId;
        try
        {
            socId = Integer.parseInt(socTypeId.getText());
        }
        catch (Exception e)
        {
            socId = 0;
        }
        // With an empty combo box, getSelectedItem returns null, and the NullPointerException
        // reaches the button handler's catch.
        String srcId = sourceBox.getSelectedItem().toString();
        String dstId = destinationBox.getSelectedItem().toString();
        Entity src = entity.getCore().getEntityById(srcId);
        Entity dst = entity.getCore().getEntityById(dstId);
        if ((src != null) && (src instanceof IEMSTransferpoint))
            if ((dst != null) && (dst instanceof IEMSTransferpoint))
            {
                IEMSTransferpoint source = (IEMSTransferpoint)src;
                IEMSTransferpoint destination = (IEMSTransferpoint)dst;
                // Captured by the anonymous Runnable below along with tt16.
                final PalletEMSController controller = ((PalletEMSController)entity);
                final TT1611 tt16 = new TT1611Subtype1010Version1();
                tt16.setSenderID(controller.getSenderId());
                // As in createDeleteOrder, sender and receiver are the same controller sender id.
                tt16.setReceiverID(controller.getSenderId());
                tt16.setRequestID(reqId);
                tt16.setPort(0);
                // Both ends use this controller's own EMS number. Area, location and place come
                // from the chosen transfer points.
                tt16.getFirstBlock().setSourceEMS(controller.getEmsNumber());
                tt16.getFirstBlock().setSourceArea(source.getArea());
                tt16.getFirstBlock().setSourceLocation(source.getLocation());
                tt16.getFirstBlock().setSourcePlace(source.getPlace());
                tt16.getFirstBlock().setDestinationEMS(controller.getEmsNumber());
                tt16.getFirstBlock().setDestinationArea(destination.getArea());
                tt16.getFirstBlock().setDestinationLocation(destination.getLocation());
                tt16.getFirstBlock().setDestinationPlace(destination.getPlace());
                // The selected vehicle text is parsed with 0 as the fallback argument to
                // parseInteger.
                tt16.getFirstBlock().setSourceVehicle(IntegerProperty.parseInteger(vehicleBox.getSelectedItem().toString(), 0));
                tt16.getFirstBlock().setOrder(order);
                // Flag 1 is set on every order. Flag 3 is true only when socId is 0, for example
                // when the SOC field is left empty. Flags 4 and 5 are both the negation of keep
                // moving, and flag 2 mirrors the recircle box.
                tt16.getFirstBlock().getOrderExtensions1()[1] = true;
                tt16.getFirstBlock().getOrderExtensions1()[3] = (socId == 0);
                tt16.getFirstBlock().getOrderExtensions1()[4] = !keepMovingBox.isSelected();
                tt16.getFirstBlock().getOrderExtensions1()[5] = !keepMovingBox.isSelected();
                tt16.getFirstBlock().getOrderExtensions1()[2] = recircleBox.isSelected();
                // The TU type goes into the nested first block and is 0 when the SOC field is
                // empty or invalid.
                tt16.getFirstBlock().getFirstBlock().setTuType(socId);
                // generate event
                entity.getCore().addExternalEvent(new Runnable() {
                    public void run() {
                        entity.onTelegram(tt16);
                    }
                });
            }
            else
                entity.getCore().logError(this, "unable to create transport order/update, destination '" + dstId + "' not found.");
        else
            entity.getCore().logError(this, "unable to create transport order/update, source '" + srcId + "' not found.");

    }

}

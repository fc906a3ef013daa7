/*
 * Asks for an orientation and a lane count in a Swing dialog and builds a batch buffer with one
 * outgoing and one ingoing carrier module per lane. build stores both inputs in fields that
 * buildBuffer and the two module helpers read. The outgoing modules form a chain from lane 1
 * upward, the ingoing modules form a chain back down to lane 1, and each lane links its outgoing
 * module to its ingoing one.
 */
package com.dalmelix.simulation.builders.translog;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Builds an overhead batch buffer.
 * Implements the interface {@link EntityBuilder}.
 * It creates one outgoing and one ingoing carrier module per lane.
 */
public class OverheadBatchBufferBuilder implements EntityBuilder {

    private static final String DEFAULT_OUTPUT_MODULE_PREFIX = "COM";
    private static final String DEFAULT_INPUT_MODULE_PREFIX = "CIM";
    /**
     * Spacing between neighbouring lanes.
     */
    private final double SIZE = 0.5;

    /**
     * Set by build on each confirmed dialog and read by the helpers.
     */
    private boolean yorientation;
    private int lanes;

    private String DEFAULT_NUMBER_OF_LANE = "2";

    @Override
    public String getName() {
        return "OverheadBatchBufferBuilder";
    }

    @Override
    public String getCategory() {
        return "Overhead";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        LinkedList<Entity> entityList = new LinkedList<>();
        JTextField orientation = new JTextField("y");
        JTextComponent lanesInput = new JTextField(DEFAULT_NUMBER_OF_LANE);

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 0, 8, 8));
        panel.add(DialogUtils.createLabelledComponent("orientation (x/y):", orientation, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("number of lanes:", lanesInput, 125, 125));

        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            yorientation = StringProperty.parseString(orientation.getText(), new String[] {"x", "y"}, "y").equals("y");
            // A lane count of 0 or less is not rejected; it yields an empty list because the lane
            // loop never runs.
            lanes = IntegerProperty.parseInteger(lanesInput.getText(), 0);
            buildBuffer(entityList, layer, x, y);

        }

        return entityList;
    }

    /**
     * Links the modules into one path: COM1 to COM2 and on up to COMn, each COMk into its CIMk,
     * and CIMn back down to CIM1. The previous-module variables carry lane l - 1 into lane l, so
     * the first lane only gets its in-lane link.
     */
    private void buildBuffer(LinkedList<Entity> entityList, int layer, double x, double y) {
        OverheadCarrierOutgoingModule previousOutModule = null;
        OverheadCarrierIngoingModule previousInModule = null;

        for (int l = 0; l < lanes; l++) {
            OverheadCarrierOutgoingModule outModule = buildOutgoingModule(entityList, layer, x, y, l);
            OverheadCarrierIngoingModule inModule = buildIngoingModule(entityList, layer, x, y, l);

            outModule.addOutput(inModule);

            if (previousOutModule != null) {
                previousOutModule.addOutput(outModule);
            }
            if (previousInModule != null) {
                inModule.addOutput(previousInModule);
            }
            previousInModule = inModule;
            previousOutModule = outModule;

        }
    }

    /**
     * Builds the outgoing module for lane l (counted from 0) with the id COM plus l + 1. Each lane
     * steps SIZE toward +x in the y layout or toward -y in the x layout; for example, lane index 1
     * built at (0, 0) in the y layout sits at (0.5, 0).
     */
    private OverheadCarrierOutgoingModule buildOutgoingModule(LinkedList<Entity> entityList, int layer, double x,
                                                              double y, int l) {
        OverheadCarrierOutgoingModule outgoingModule = new OverheadCarrierOutgoingModule();
        outgoingModule.setPos(x, y, layer);
        outgoingModule.setLayer(layer);
        // Port 1 is set as the accumulation output port.
        outgoingModule.setAccumulationOutputPort(1);
        outgoingModule.setId(DEFAULT_OUTPUT_MODULE_PREFIX + (l + 1));
        if (yorientation) {
            outgoingModule.setPosx(outgoingModule.getPosx() + SIZE * l);
        } else {
            outgoingModule.setPosy(outgoingModule.getPosy() - SIZE * l);
        }
        entityList.add(outgoingModule);
        return outgoingModule;
    }

    /**
     * Lanes step the same way as the outgoing modules, but each ingoing module sits 4 units away:
     * at y - 4 in the y layout and at x + 4 in the x layout. For example, two lanes at (0, 0) in
     * the y layout put CIM1 at (0, -4) and CIM2 at (0.5, -4).
     */
    private OverheadCarrierIngoingModule buildIngoingModule(LinkedList<Entity> entityList, int layer, double x,
                                                            double y, int l) {
        OverheadCarrierIngoingModule ingoingModule = new OverheadCarrierIngoingModule();
        ingoingModule.setPos(x, y, layer);
        ingoingModule.setLayer(layer);
        ingoingModule.setId(DEFAULT_INPUT_MODULE_PREFIX + (l + 1));
        if (yorientation) {
            ingoingModule.setPosx(ingoingModule.getPosx() + SIZE * l);
            ingoingModule.setPosy(ingoingModule.getPosy() - 4);
        } else {
            ingoingModule.setPosy(ingoingModule.getPosy() - SIZE * l);
            ingoingModule.setPosx(ingoingModule.getPosx() + 4);
        }
        entityList.add(ingoingModule);
        return ingoingModule;
    }

}

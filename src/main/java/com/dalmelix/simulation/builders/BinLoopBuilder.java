/*
 * Builds a closed square loop of bin conveyors. The no-argument build reads bin system, function
 * point and a side count from a Swing dialog, then calls buildCircle with one less than that
 * count. That reduced number is how many conveyors go on each side, so every corner is filled
 * exactly once. buildCircle places the four sides in turn with direction numbers running on from
 * 11, then links each conveyor to the one before it and the first to the last.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinLoopBuilder implements EntityBuilder
{
    @Override
    public String getName()
    {
        return "BinLoop";
    }

    @Override
    public String getCategory()
    {
        return "Bin";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y)
    {
        // Created before the dialog, so cancelling returns an empty list.
        List<Entity> entities = new LinkedList<>();

        JTextField systemInput = new JTextField("1");
        JTextField functionPointInput = new JTextField("1");
        JTextField sideInput = new JTextField("5");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("binSystem:", systemInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPoint:", functionPointInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("sideCount:", sideInput, 100, 125));

        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION)
        {
            int system = IntegerProperty.parseInteger(systemInput.getText(), 0);
            int functionPoint = IntegerProperty.parseInteger(functionPointInput.getText(), 0);
            int sideCount = IntegerProperty.parseInteger(sideInput.getText(), 0);
            // The entered value is the number of grid positions along each side. For example,
            // entering 5 builds 4 conveyors per side, giving 16 conveyors numbered 11 to 26 on a 5
            // by 5 grid. Entering 1 or less builds nothing.
            buildCircle(x, y, layer, system, functionPoint, sideCount - 1, entities);
        }

        return entities;
    }

    public void buildCircle(double x, 
    						double y, 
    						int layer, 
    						int system, 
    						int functionPoint, 
    						int sideCount,
    						List<Entity> entities)
    {
        // Shared across all four loops, so the numbers run on from one side to the next.
        int direction = 11;
        // With sideCount 4, the sides are row 0 at cols 0 to 3, then col 4 at rows 0 to 3, then
        // row 4 at cols 4 down to 1, then col 0 at rows 4 down to 1. Each side stops one short, so
        // the corners (0,0), (4,0), (4,4) and (0,4) are each placed once.
        for (int i = 0; i < sideCount; i++)
        {
            BinConveyor conveyor = new BinConveyor();
            conveyor.setBinSystem(system);
            conveyor.setFunctionPointNumber(functionPoint);
            conveyor.setDefaultOutputPort(0);
            conveyor.setDirectionNumber(direction++);
            conveyor.setPosx(x + i * conveyor.getSizex());
            conveyor.setLayer(layer);
            conveyor.setPosy(y);
            conveyor.setPosz(0);
            entities.add(conveyor);
        }
        for (int i = 0; i < sideCount; i++)
        {
            BinConveyor conveyor = new BinConveyor();
            conveyor.setBinSystem(system);
            conveyor.setFunctionPointNumber(functionPoint);
            conveyor.setDefaultOutputPort(0);
            conveyor.setDirectionNumber(direction++);
            conveyor.setLayer(layer);
            conveyor.setPosx(x + sideCount * conveyor.getSizex());
            conveyor.setPosy(y + i * conveyor.getSizey());
            conveyor.setPosz(0);
            entities.add(conveyor);
        }
        for (int i = 0; i < sideCount; i++)
        {
            BinConveyor conveyor = new BinConveyor();
            conveyor.setBinSystem(system);
            conveyor.setFunctionPointNumber(functionPoint);
            conveyor.setDefaultOutputPort(0);
            conveyor.setDirectionNumber(direction++);
            conveyor.setLayer(layer);
            conveyor.setPosx(x + (sideCount - i) * conveyor.getSizex());
            conveyor.setPosy(y + sideCount * conveyor.getSizey());
            conveyor.setPosz(0);
            entities.add(conveyor);
        }
        for (int i = 0; i < sideCount; i++)
        {
            BinConveyor conveyor = new BinConveyor();
            conveyor.setBinSystem(system);
            conveyor.setFunctionPointNumber(functionPoint);
            conveyor.setDefaultOutputPort(0);
            conveyor.setDirectionNumber(direction++);
            conveyor.setLayer(layer);
            conveyor.setPosx(x);
            conveyor.setPosy(y + (sideCount - i) * conveyor.getSizey());
            conveyor.setPosz(0);
            entities.add(conveyor);
        }
        // Closes the ring in list order: each conveyor takes the previous one as input, and the
        // first takes the last. Every list element is cast, so the list passed in must hold only
        // BinConveyors; build passes a fresh empty list.
        for (int i = 0; i < entities.size(); i++)
        {
            BinConveyor conveyor = (BinConveyor) entities.get(i);
            if (i > 0)
            {
                conveyor.addInput(entities.get(i - 1));
            }
            else
            {
                conveyor.addInput(entities.get(entities.size() - 1));
            }
        }
    }

}

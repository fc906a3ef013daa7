package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinSRMTransferPoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Transfer-point typical. It replaces build with its own dialog because its places need an aisle,
 * which the six-argument builder does not take.
 */
public class UEA_1110 extends BinTypical {

    /**
     * Builds the UEA-1110.
     *
     * @param core
     *            The core of the model to add the new objects to it.
     * @param layer
     *            The layer the new objects are placed on.
     * @param x
     *            The x-coordinate of the object in the model diagram.
     * @param y
     *            The y-coordinate of the object in the model diagram.
     */
    @Override
    public List<Entity> build(final Core core, final int layer, final double x, final double y) {
        // User will be asked for the system, Function Point, name and aisle.
        final JTextField binConveyorSystem = new JTextField("1");
        // Defaults shown in the dialog: system 1, function point 0, name "Typical", aisle 1.
        final JTextField functionPointTextField = new JTextField("0");
        final JTextField nameField = new JTextField("Typical");
        final JTextField aisleField = new JTextField("1");
        final JPanel panel = new JPanel();
        // Four rows, one column and 5-pixel gaps: one row per input field.
        panel.setLayout(new GridLayout(4, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("binSystem:", binConveyorSystem, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPointNumber:", functionPointTextField, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("name:", nameField, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("aisle:", aisleField, 150, 125));

        // A null parent places the dialog without an owner window. Any answer other than OK,
        // including closing the window, skips building.
        final int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            final int system = IntegerProperty.parseInteger(binConveyorSystem.getText(), 0);
            final int functionPoint = IntegerProperty.parseInteger(functionPointTextField.getText(), 0);
            final String fpName = nameField.getText();
            final int aisle = IntegerProperty.parseInteger(aisleField.getText(), 0);
            // Base method will assign all properties coming from
            // dialog.
            return setCommonInformation(buildSpecificProperties(x, y, aisle), layer, system, functionPoint, fpName);
        }
        // When nothing is built the caller gets an empty list, not null.
        return new ArrayList<>();
    }

    /**
     * Places 11 and 12 differ only in depth, 1 and 2. Both share side 2, x 1, y 1 and the aisle
     * from the dialog.
     */
    protected List<Entity> buildSpecificProperties(final double x, final double y, final int aisle) {
        final BinSRMTransferPoint place11 = new BinSRMTransferPoint(); // GEN BinSRMTransferPointEntity
        final BinSRMTransferPoint place12 = new BinSRMTransferPoint(); // GEN BinSRMTransferPointEntity
        final BinConveyor place22 = new BinConveyor(); // GEN BinConveyorEntity

        place11.setDirectionNumber(11); // GEN Standard.DirectionNumber
        place12.setDirectionNumber(12); // GEN Standard.DirectionNumber
        place22.setDirectionNumber(22); // GEN Standard.DirectionNumber
        place11.setSide(2); // GEN TransferArea.Side
        place12.setSide(2); // GEN TransferArea.Side
        place11.setX(1); // GEN TransferArea.X
        place12.setX(1); // GEN TransferArea.X
        place11.setY(1); // GEN TransferArea.Y
        place12.setY(1); // GEN TransferArea.Y
        place11.setDepth(1); // GEN TransferArea.Depth
        place12.setDepth(2); // GEN TransferArea.Depth
        place11.setAisle(aisle); // GEN TransferArea.Aisle
        place12.setAisle(aisle); // GEN TransferArea.Aisle
        // Depth 2 feeds depth 1, which outputs to conveyor 22, so 12 reaches 22 only through 11.
        connect(place11, place22); // GEN Standard.Direction.Output
        connect(place12, place11); // GEN Standard.Direction.Output

        // Place 11 is at the origin, 12 is one step along the second axis, and 22 is one step
        // along the first.
        positionConveyor(x, y, place11, 0, 0); // GEN Standard.Position
        positionConveyor(x, y, place12, 0, -1); // GEN Standard.Position
        positionConveyor(x, y, place22, 1, 0); // GEN Standard.Position
        // !-- BinIndexModelEnd
        final List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place22);
        return result;
    }

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, final double x, final double y, final int system, final int functionPoint, final String fpName) {
        return null;
    }
}

package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinSRMTransferPoint;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Scanner 11 feeding a pair of transfer points, 21 and 23, in one aisle. It replaces build with
 * its own dialog because the transfer points need an aisle.
 */
public class UEE_1111 extends BinTypical {

    /**
     * Builds the UEE-1111.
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
        panel.setLayout(new GridLayout(4, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("binSystem:", binConveyorSystem, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPointNumber:", functionPointTextField, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("name:", nameField, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("aisle:", aisleField, 150, 125));

        // Any answer other than OK, including closing the window, skips building.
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
     * The aisle from the dialog is written to both transfer points.
     */
    protected List<Entity> buildSpecificProperties(final double x, final double y, final int aisle) {
        final BinScanner place11 = new BinScanner(); // GEN BinScannerEntity
        final BinSRMTransferPoint place21 = new BinSRMTransferPoint(); // GEN BinSRMTransferPointEntity
        final BinSRMTransferPoint place23 = new BinSRMTransferPoint(); // GEN BinSRMTransferPointEntity

        place11.setDirectionNumber(11); // GEN Standard.DirectionNumber
        place21.setDirectionNumber(21); // GEN Standard.DirectionNumber
        place23.setDirectionNumber(23); // GEN Standard.DirectionNumber
        // The notification and pair-forming timeouts are set only on scanner 11.
        place11.setNotificationTimeout(50); // GEN Scanner.NotificationTimeout
        place11.setPairFormingTimeout(25); // GEN Scanner.PairFormingTimeout
        place11.setScannerNumber(1); // GEN Scanner.ScannerNumber
        // The transfer points get scanner numbers 2 and 3, after 11's number 1, so all three are
        // distinct.
        place21.setScannerNumber(2); // GEN Scanner.ScannerNumber
        place23.setScannerNumber(3); // GEN Scanner.ScannerNumber
        place11.setScanner(true); // GEN Scanner.Scanner
        place11.setVirtual(false); // GEN Scanner.Virtual
        // With no pair, 23 uses direction 21, while 21 is given -1 instead of a direction number.
        place23.setNopairDirection(21); // GEN Scanner.NoPair.Direction
        place21.setNopairDirection(-1); // GEN Scanner.NoPair.Direction
        place21.setSide(1); // GEN TransferArea.Side
        place23.setSide(1); // GEN TransferArea.Side
        place21.setX(1); // GEN TransferArea.X
        place23.setX(1); // GEN TransferArea.X
        place21.setY(1); // GEN TransferArea.Y
        place23.setY(1); // GEN TransferArea.Y
        // 21 and 23 share side 1, x 1, y 1 and the aisle; depth 1 versus 2 is the only difference.
        place21.setDepth(1); // GEN TransferArea.Depth
        place23.setDepth(2); // GEN TransferArea.Depth
        place21.setAisle(aisle); // GEN TransferArea.Aisle
        place23.setAisle(aisle); // GEN TransferArea.Aisle
        place21.setDefaultOutputPort(-1); // GEN Conveyor.DefaultOutputPort
        place23.setDefaultOutputPort(-1); // GEN Conveyor.DefaultOutputPort
        // In the exception cases scanner 11 goes to 23, which it reaches only through 21.
        setStandardDirectionsForAllExceptionCases(place11, 23); // GEN Scanner.Direction.Nodata
        connect(place11, place21); // GEN Standard.Direction.Output
        connect(place21, place23); // GEN Standard.Direction.Output
        // 21 and 23 are connected both ways, and 11 enters the pair only at 21.
        connect(place23, place21); // GEN Standard.Direction.Output

        // Place 21 is at the origin, 23 is one step along the second axis, and 11 is one step
        // along the first.
        positionConveyor(x, y, place11, 1, 0); // GEN Standard.Position
        positionConveyor(x, y, place21, 0, 0); // GEN Standard.Position
        positionConveyor(x, y, place23, 0, 1); // GEN Standard.Position
        final List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place21);
        result.add(place23);
        return result;
    }

    @Override
    protected List<Entity> buildSpecificProperties(final Core core, final double x, final double y, final int system, final int functionPoint, final String fpName) {
        return null;
    }
}

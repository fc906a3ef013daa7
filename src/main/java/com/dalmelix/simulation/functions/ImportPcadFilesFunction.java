/*
 * Asks the user for a PCAD file and import options in one dialog, then hands them to
 * AntSimUtil.importPcadIntoCore. The options are layer text, net protocol, semantic-link switch
 * and distance, and validation. After a successful import the editor is refreshed, the entity
 * count is reported and the core is reset. Failures are shown as error dialogs and the core is
 * reset as well. The function appears in the editor under the "AutoCAD Import" submenu and not
 * during animation.
 */
package com.dalmelix.simulation.functions;

import com.raltaro.crosstalk.core.element.scad.PcadXmlExportCollector;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.FileTextField;
import com.dalmelix.simulation.importer.crosstalk.AntSimUtil;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * UserFunction for importing pcad files.
 */
public class ImportPcadFilesFunction implements UserFunctionExtended
{

    public static final String TITLE = "Import PCAD Files";

    @Override
    public String getTitle()
    {
        return TITLE;
    }

    @Override
    public String getSubMenuName()
    {
        return "AutoCAD Import";
    }

    @Override
    public boolean enableInEditor()
    {
        return true;
    }

    @Override
    public boolean enableInAnimation()
    {
        return false;
    }

    @Override
    public boolean action(final Core core, final List<Entity> selectedEntities,
            final List<Item> selectedItems)
    {

        final FileTextField fileInput = new FileTextField("", 2);
        final JTextField layerInput = new JTextField("");
        final JComboBox<PcadXmlExportCollector.NetProtocol> cmbProtocol = new JComboBox<>(PcadXmlExportCollector.NetProtocol.values());
        final JCheckBox chbAutoLinkEnabled = new JCheckBox();
        chbAutoLinkEnabled.setSelected(true);
        // Starts at 0.1 and steps by 0.05 with a minimum of 0; the summary message treats the
        // value as metres.
        final SpinnerModel model = new SpinnerNumberModel(0.1, 0, Double.MAX_VALUE, 0.05);
        final JSpinner spnAutoLinkDistance = new JSpinner(model);
        final JCheckBox chbValidate = new JCheckBox();
        chbValidate.setSelected(true);

        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(6, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("File:", fileInput, 125, 225));
        panel.add(DialogUtils.createLabelledComponent("Layers:", layerInput, 125, 225));
        panel.add(DialogUtils.createLabelledComponent("Protocol:", cmbProtocol, 125, 225));
        panel.add(DialogUtils.createLabelledComponent("Enable Semantic Link:", chbAutoLinkEnabled, 125, 225));
        panel.add(DialogUtils.createLabelledComponent("Max Link Distance:", spnAutoLinkDistance, 125, 225));
        panel.add(DialogUtils.createLabelledComponent("Validate:", chbValidate, 125, 225));

        // A null parent centres the dialog on screen; anything other than OK falls through to
        // return false.
        final int result = JOptionPane.showConfirmDialog(null, panel,
                "Import PCAD", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION)
        {
            try
            {
                final File file = new File(fileInput.getText());
                // canRead is false for an empty path or a missing file; that case shows an error
                // but still returns true.
                if (file.canRead())
                {
                    // The layer text is passed on exactly as typed, with no parsing here.
                    final String layers = layerInput.getText();
                    final PcadXmlExportCollector.NetProtocol protocol = (PcadXmlExportCollector.NetProtocol) cmbProtocol.getSelectedItem();
                    // The model was built from double arguments, so its values are Double.
                    final double autoLinkDistance = (Double) spnAutoLinkDistance.getValue();
                    // Linking is used only when the box is checked and the distance is above zero.
                    // A distance of 0 with the box checked reports "without linking".
                    final boolean enableAutoLink = chbAutoLinkEnabled.isSelected() &&
                            autoLinkDistance > 0;
                    final boolean validate = chbValidate.isSelected();
                    final int count = AntSimUtil.importPcadIntoCore(core, file,
                            layers, protocol, enableAutoLink, autoLinkDistance,
                            validate);
                    // The editor is refreshed before the message so that the imported entities are
                    // visible behind it.
                    Editor.getCurrentInstance().refresh();
                    DialogUtils.showInfo(count + " entities imported "
                            + (enableAutoLink ? "with " + autoLinkDistance + "m" : "without")
                            + " linking", null);
                    // The core is reset after a successful import, just as after a failure.
                    core.reset();
                }
                else
                {
                    DialogUtils.showError("Unable to import file. Unable to read file.", null);
                }
                return true;
            }
            catch (final Exception e)
            {
                // Any exception from reading or importing is shown with its text, the core is
                // reset, and true is returned.
                DialogUtils.showError("Unable to import file: " + e.toString()
                        + " (see log file for details).", null);
                core.reset();
                return true;
            }
        }

        // Reached only when the dialog was not confirmed with OK.
        return false;
    }

}

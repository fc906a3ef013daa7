/*
 * Modal dialog that edits the core's own properties in one tab and its layer list in another. The
 * constructor builds the widgets with onCreate, fills them from the core with onPrepare and then
 * shows the dialog. Because the dialog is modal, the constructor returns only after the dialog is
 * hidden, so callers read isAccepted afterwards. OK runs onCheck and then onAccept, which writes
 * the property values and the parsed layer list into the core. Cancel discards pending edits.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.entities.mfs.Layer;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.InputEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumnModel;

/**
 * A dialog for setting the global settings such as model settings and layers.
 */
public class SettingsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    protected Core core;

    protected JTabbedPane tabbedPane;
    protected JButton okButton;
    protected JButton cancelButton;

    // Layers table, one row per layer
    protected BasicTable layerTable;

    // properties of model
    protected PropertyTable properties;

    /**
     * Set to true only by the OK listener after the check passes; it stays false on Cancel, Escape
     * or closing the window.
     */
    protected boolean accepted;

    public SettingsDialog(JFrame parent, Core core) {
        // Modal, so the setVisible call at the end of the constructor blocks until the dialog is
        // hidden.
        super(parent, true);

        this.core = core;

        setTitle("Model Settings");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(450, 600);
        setLocationRelativeTo(parent);
        setLayout(new BorderLayout());

        okButton = new JButton("OK");
        ActionListener okActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both tables are validated before anything is written, so a failed check leaves
                // the core untouched and the dialog open.
                if (onCheck()) {
                    onAccept();
                    accepted = true;
                    setVisible(false);
                }
            }
        };
        okButton.addActionListener(okActionListener);
        okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(okButton);


        cancelButton = new JButton("Cancel");
        ActionListener cancelActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the Escape binding delivers the root pane as the event source, so only
                // Escape asks before discarding changes; the Cancel button closes at once.
                if (e.getSource() instanceof JRootPane && properties.hasAnyValuesChangedNow()) {
                    if (JOptionPane.showConfirmDialog(SettingsDialog.this, "There are unsaved changes!\nAre you sure you want to close the dialog and lose the changes?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                        return;
                }
                // Only the property table's edit is cancelled here; layer edits were never parsed,
                // so the core's layers stay as they were.
                properties.cancelEdit();
                setVisible(false);
            }
        };
        cancelButton.addActionListener(cancelActionListener);

        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        panel.add(okButton);
        panel.add(cancelButton);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.SOUTH);

        // Ctrl+Enter shares the OK listener, while plain Enter reaches OK through the default
        // button.
        getRootPane().registerKeyboardAction(okActionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(cancelActionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // onCreate creates properties and layerTable, which onPrepare then fills, so this order is
        // required.
        onCreate();
        onPrepare(core);

        tabbedPane.requestFocusInWindow();
        setVisible(true);
    }


    /* ================================================== Getter ================================================= */

    public boolean isAccepted() {
        return accepted;
    }

    /* ================================================== Events ================================================= */

    /**
     * The method must create all GUI elements using the API above.
     */
    public void onCreate() {

        // create General panel
        properties = new PropertyTable(false);
        JPanel paramsTab = DialogUtils.createTabPanel("Properties", tabbedPane);
        JPanel propPanel = new JPanel(new BorderLayout());
        propPanel.add(properties.createPropertyFilterPanel(), BorderLayout.SOUTH);
        propPanel.add(new JScrollPane(properties), BorderLayout.CENTER);
        paramsTab.add(propPanel, BorderLayout.CENTER);

        JPanel layerTab = DialogUtils.createTabPanel("Layers", tabbedPane);
        layerTab.setLayout(new BorderLayout());
        layerTab.add(createLayerTab());
    }

    /**
     * This method is called when the dialog is prepared to change the view to an element.
     * All controles should be initialized with the properties of the dialog's core.
     */
    public void onPrepare(Core _core) {

        // prepare layer table
        PojoListProperty<Layer> layersProperty = core.getLayersProperty();
        String[] fieldNames = layersProperty.getFieldNames();
        // The columns come from the layer property's field names; the table is cleared to those
        // columns and then filled from the property's string form.
        layerTable.clear(true, fieldNames);
        layerTable.setTooltips(layersProperty.getTooltips(core));
        layerTable.setListProperty(layersProperty);
        layerTable.setTableDataFromString(layersProperty.toString());
        // set custom column widths
        TableColumnModel layerColumns = layerTable.getColumnModel();
        // Widths are set counting from the last column, which requires at least four columns.
        layerColumns.getColumn(layerColumns.getColumnCount()-4).setPreferredWidth(150);
        layerColumns.getColumn(layerColumns.getColumnCount()-3).setPreferredWidth(100);
        layerColumns.getColumn(layerColumns.getColumnCount()-2).setPreferredWidth(100);
        layerColumns.getColumn(layerColumns.getColumnCount()-1).setMaxWidth(40);

        // prepare table
        properties.prepare(core);
        // A freshly built Core, with auto validation set to the HIGH severity name, supplies the
        // default values for the property table.
        Core defaults = new Core();
        defaults.setAutoValidation(ValidationMessage.Severity.HIGH.name());
        properties.setDefaultValues(defaults);
        properties.updateRowFilter();
        properties.setEnabled(true);
    }

    /**
     * If the user selected okay then this method is used to verify that all entered values
     * are correct. If not all input values are correct a message is shown and the user has
     * to correct the values. Otherwise all values are accepted.
     */
    public boolean onCheck() {

        // check values
        String msg = properties.check();
        if (msg != null) {
            DialogUtils.showError(msg, this);
            return false;
        }

        // check layer property
        layerTable.stopCellEditing();
        ListProperty<? extends Object> layerProperty = layerTable.getListProperty();
        // The table text is parsed into the same list property object that onAccept later stores
        // in the core. A failed check shows that property's own error message.
        layerProperty.parse(layerTable.getTableDataAsString());
        if (!layerProperty.check(layerProperty.toString())) {
            DialogUtils.showError(layerProperty.errorMessage(), this);
            return false;
        }
        return true;
    }

    public void onAccept() {

        // accept property changes
        properties.acceptEdit();
        properties.acceptNewPropertyValues();
        core.acceptProperties(properties);

        // set layer data
        ListProperty<Layer> listProperty = (ListProperty<Layer>) layerTable.getListProperty();
        core.setLayersProperty(listProperty);
    }


    /* ================================================= Layer Tab =============================================== */

    /**
     * Creates the layer tab component.
     */
    public JPanel createLayerTab() {

        // Starts with no columns; onPrepare sets them from the layer property.
        layerTable = new BasicTable(true, new String[0]);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // add layer table
        JScrollPane scrollpane = new JScrollPane(layerTable);
        // A row-number table serves as the row header, and its header fills the upper-left corner
        // of the scroll pane.
        JTable rowTable = new RowNumberTable(layerTable, 20, true);
        scrollpane.setRowHeaderView(rowTable);
        scrollpane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowTable.getTableHeader());

        panel.add(scrollpane, BorderLayout.CENTER);

        return panel;
    }



    /* ================================================= Getter ================================================== */

    public Core getCore() {
        return core;
    }

    /* ================================================= Setter ================================================== */

    public void setCore(Core core) {
        this.core = core;
    }
}

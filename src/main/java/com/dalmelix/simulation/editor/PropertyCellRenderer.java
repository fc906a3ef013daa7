/*
 * Draws property table cells by reusing one shared component of each kind and resetting its text,
 * font, colours and border for every cell. Rows whose value is "_" are category separators painted
 * in the grid colour. Other rows show the key in column 0 and, in the value column, a check box,
 * tri-state box or colour swatch by property type, or else a plain label. The background then
 * marks selection, values changed now, default values and all other values, in that order of
 * priority.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PropertyCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    public static final Font PLAIN_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);
    public static final Font BOLD_ITALIC_FONT = new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, 12);
    public static final Color PALE_YELLOW = new Color(255, 255, 200);

    protected JPanel defaultColorPanel;
    protected JLabel defaultColorLabel;
    protected JButton defaultColorButton;
    protected JLabel defaultLabel;
    protected JCheckBox defaultCheckBox;
    protected TriStateCheckBox defaultTriStateCheckBox;

    public PropertyCellRenderer() {
        super();

        defaultLabel = new JLabel();
        defaultLabel.setOpaque(true);
        defaultLabel.setFont(PLAIN_FONT);
        defaultLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));

        defaultCheckBox = new JCheckBox();
        defaultCheckBox.setFont(PLAIN_FONT);
        defaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

        defaultTriStateCheckBox = new TriStateCheckBox();
        defaultTriStateCheckBox.setFont(PLAIN_FONT);
        defaultTriStateCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

        defaultColorButton = new JButton();
        defaultColorButton.setPreferredSize(new Dimension(60, 20));

        defaultColorLabel = new JLabel();
        defaultColorLabel.setFont(PLAIN_FONT);
        defaultColorLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 1, 0));

        defaultColorPanel = new JPanel();
        defaultColorPanel.setOpaque(true);
        defaultColorPanel.setLayout(new BorderLayout());
        defaultColorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        defaultColorPanel.add(defaultColorLabel, BorderLayout.WEST);
        defaultColorPanel.add(DialogUtils.createBorder(defaultColorButton, 1, 0), BorderLayout.EAST);

        setTransferHandler(null);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        AbstractPropertyTable propertyTable = (AbstractPropertyTable) table;
        Component content = null;

        // Check if category separator row:
        boolean categorySeparatorRow = ((String) table.getValueAt(row, 1)).equals("_");

        if (categorySeparatorRow) { // grid color as background
            // Only column 0 shows the category name; the value column shows an empty label, and
            // neither has a tooltip.
            if (column != 0) {
                defaultLabel.setText("");
                defaultLabel.setToolTipText(null);
                content = defaultLabel;
            } else { // first column
                defaultLabel.setText(value.toString());
                defaultLabel.setToolTipText(null);
                content = defaultLabel;
            }

            content.setBackground(table.getGridColor());
            // Text takes the table's background colour so it can be read on the grid-coloured row.
            content.setForeground(table.getBackground());
        } else { // not category
            String key = table.getValueAt(row, 0).toString();
            String propertyValue = table.getValueAt(row, 1).toString();
            // Whether the row was changed now sets both the key font and the background below.
            boolean changedNow = propertyTable.isValueChangedNow(key, propertyValue);

            Property property = propertyTable.getProperty(key);

            // custom cell renderer
            boolean propertyKeyCol = column == 0;
            if (propertyKeyCol) {
                defaultLabel.setToolTipText(propertyTable.formatTooltip(key));
                defaultLabel.setFont(changedNow ? BOLD_ITALIC_FONT : PLAIN_FONT);
                // The colour label takes the font just chosen for the key label.
                defaultColorLabel.setFont(defaultLabel.getFont());
            } else {
                defaultLabel.setToolTipText(null);
                if (property instanceof TriStateProperty) {
                    // The value is cast to a String and parsed into a tri-state.
                    defaultTriStateCheckBox.setState(TriState.valueOfStr((String) value));
                    defaultTriStateCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
                    content = defaultTriStateCheckBox;
                } else if (property instanceof BooleanProperty) {
                    defaultCheckBox.setSelected(BooleanProperty.parseBoolean(value.toString(), false));
                    defaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
                    content = defaultCheckBox;
                } else if (property instanceof ColorProperty) {
                    defaultColorLabel.setText(value.toString());
                    defaultColorButton.setBackground(ColorProperty.parseRGBString(value.toString()));
                    defaultColorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    content = defaultColorPanel;
                }
            }

            // default cell renderer
            if (content == null) {
                // Key cells, and value cells of other property types, fall back to the shared
                // label; its border is cleared so a border from an earlier focused cell does not
                // remain.
                this.defaultLabel.setText(value.toString());
                this.defaultLabel.setBorder(null);
                content = defaultLabel;
            }

            // set border:
            if (!propertyKeyCol && hasFocus && content instanceof JComponent) {
                // Only a focused value cell borrows the focus border that DefaultTableCellRenderer
                // draws for the current look and feel.
                Component delegate = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (delegate instanceof JComponent) {
                    ((JComponent) content).setBorder(((JComponent) delegate).getBorder());
                }
            }

            // Selection takes priority, then values changed now, then default values on the plain
            // table background, and all other values get the changed background.
            if (isSelected) { // selected values
                content.setBackground(table.getSelectionBackground());
                content.setForeground(table.getSelectionForeground());
            } else if (changedNow) { // modified properties
                content.setBackground(propertyTable.getBackgroundChangedNow());
                content.setForeground(table.getForeground());
            } else if (propertyTable.isDefaultValue(key, propertyValue)) {
                content.setBackground(table.getBackground());
                content.setForeground(table.getForeground());
            } else {
                content.setBackground(propertyTable.getBackgroundChanged());
                content.setForeground(table.getForeground());
            }
        }

        return content;
    }

}

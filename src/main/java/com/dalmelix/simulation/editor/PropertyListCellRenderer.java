/*
 * Renders list-property table cells with shared components: a check box for boolean POJO columns,
 * a label beside a color swatch button for color POJO columns, and a plain label for everything
 * else. Each call resets the text and borders left by the previous cell and picks the component.
 * It then applies selection colors and, for the focused cell, copies the default renderer's focus
 * border.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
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

public class PropertyListCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	protected JPanel defaultColorPanel;
	protected JLabel defaultColorLabel;
	protected JButton defaultColorButton;

	protected JLabel defaultLabel;
	protected JCheckBox defaultCheckBox;

	public PropertyListCellRenderer()
	{
		defaultLabel = new JLabel();
		defaultLabel.setOpaque(true);
		defaultLabel.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		defaultLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));

		defaultCheckBox = new JCheckBox();
		defaultCheckBox.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		defaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

		defaultColorButton = new JButton();
		defaultColorButton.setPreferredSize(new Dimension(60, 20));

		defaultColorLabel = new JLabel();
		defaultColorLabel.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		defaultColorLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 1, 0));

		defaultColorPanel = new JPanel();
		defaultColorPanel.setOpaque(true);
		defaultColorPanel.setLayout(new BorderLayout());
		defaultColorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		defaultColorPanel.add(defaultColorLabel, BorderLayout.WEST);
		defaultColorPanel.add(DialogUtils.createBorder(defaultColorButton, 1, 0), BorderLayout.EAST);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		BasicTable basicTable = (BasicTable) table;
		Component content = defaultLabel;
		// value must be non-null, since its text is read before the component is chosen.
		defaultLabel.setText(value.toString());
		// The components are reused for every cell, so borders set for an earlier focused cell are
		// cleared here first.
		defaultLabel.setBorder(null);
		defaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
		defaultColorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		if (basicTable.getListProperty() instanceof PojoListProperty)
		{
			PojoListProperty pojoListProperty = (PojoListProperty) basicTable.getListProperty();

			if (pojoListProperty.isBooleanProperty(column))
			{
				defaultCheckBox.setSelected(BooleanProperty.parseBoolean(value.toString(), false));
				content = defaultCheckBox;
			}
			else if (pojoListProperty.isColorProperty(column))
			{
				defaultColorLabel.setText(value.toString());
				// The label shows the raw color text while the button background shows the parsed
				// color.
				defaultColorButton.setBackground(ColorProperty.parseRGBString(value.toString()));
				content = defaultColorPanel;
			}
		}

		// Colors follow the table's selection state, whichever component was chosen.
		content.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		content.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());

		if (hasFocus && content instanceof JComponent)
		{
			// Take over the focus border of the default renderer
			Component delegate = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if (delegate instanceof JComponent)
			{
				((JComponent) content).setBorder(((JComponent) delegate).getBorder());
			}
		}

		return content;
	}
}

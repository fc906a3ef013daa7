/*
 * Shows a modal option dialog with a combo box of builder templates and returns the template the
 * user picks. The list always starts with a fresh template made from the current builder under the
 * default name, followed by the templates held by Core. "Remove" deletes the selected entry from
 * Core's list and reopens the dialog with a rebuilt model. "Select" returns the selection, while
 * "Cancel" or closing the dialog returns null. The nested renderer shows each template as its name
 * followed by its update date.
 */
package com.dalmelix.simulation.builders.flexiShuttle.dialogs;

import com.dalmelix.simulation.builders.flexiShuttle.AbstractFlexiShuttleBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.FlexiBuilderTemplate;
import com.dalmelix.simulation.editor.Editor;

import java.awt.Component;
import java.sql.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class TemplateSelectionDialog {

	private final Core core;

	/**
	 * The order matters: execute treats index 0 as select, 1 as remove and 2 as cancel.
	 */
	private String[] options = { "Select", "Remove", "Cancel" };
	private String title = "Select template";

	private DefaultComboBoxModel<FlexiBuilderTemplate> model;
	private AbstractFlexiShuttleBuilder builder;

	public TemplateSelectionDialog(Core core, AbstractFlexiShuttleBuilder builder) {
		this.core = core;
		this.builder = builder;
	}

	public FlexiBuilderTemplate executeTemplateSelectionDialog() {
		model = new DefaultComboBoxModel<>();
		model.addElement(new FlexiBuilderTemplate(AbstractFlexiShuttleBuilder.DEFAULT_TEMPLATE_NAME, builder));
		core.getFlexiBuilderTemplates().forEach(temp -> model.addElement(temp));
		JComboBox<FlexiBuilderTemplate> cb = new JComboBox<FlexiBuilderTemplate>(model);
		cb.setRenderer(new TemplateListCellRenderer());
		// Returns the index of the pressed option, or JOptionPane.CLOSED_OPTION (-1) when the
		// window is closed, which falls through to the final null.
		int choice = JOptionPane.showOptionDialog(Editor.getCurrentInstance(), cb, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
				null, options, null);
		FlexiBuilderTemplate selectedTemplate = (FlexiBuilderTemplate) cb.getSelectedItem();
		if (choice == 0) {
			return selectedTemplate;
		} else if (choice == 1) {
			core.getFlexiBuilderTemplates().remove(selectedTemplate);
			// Each removal calls this method again, which rebuilds the model from Core's updated
			// list.
			return executeTemplateSelectionDialog();
		} else if (choice == 2) {
			return null;
		}
		return null;

	}

	public static class TemplateListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			System.out.println(value);
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof FlexiBuilderTemplate) {
				FlexiBuilderTemplate template = (FlexiBuilderTemplate) value;
				// The update value is treated as epoch milliseconds. java.sql.Date prints only
				// year, month and day, so the time of day is not shown.
				Date date = new Date(template.getUpdated());
				setText(template.getName() + "-" + date);
			} else {
				// Any other value keeps the text set by the superclass, with its icon cleared.
				setIcon(null);
			}

			return this;
		}
	}

}

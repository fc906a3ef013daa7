/*
 * Editor dialog for a PCXAFrame2 entity's channel configuration: the module count, the first
 * hardware address, a table of module configurations and a table of inactive channels. onCreate
 * builds the fields, tables and menu items and hands them to a PCXAFrame2DialogCreator, which lays
 * out the tab and popup menus and later validates and converts the tables. onPrepare reads the
 * entity's config and loads it into the fields and tables. onAccept writes the edited values back
 * into the same config object and sets it on the entity, so onAccept depends on the config that
 * onPrepare stored. The two load methods clear and refill their tables, so preparing again does
 * not duplicate rows.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ChannelConfig;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2DialogCreator;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2InactiveChannelConfig;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2InactiveChannelConfig.Side;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ModuleConfig;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ModuleConfig.AframeType;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ModuleConfig.MPematSide;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Window;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PCXAFrame2Dialog extends EntityDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is left out of Java serialization of the dialog; it holds the config from
	 * onPrepare, which onAccept modifies in place.
	 */
	private transient PCXAFrame2ChannelConfig config;

	private BasicTable moduleTable;
	private BasicTable inactiveTable;
	private JTextField numberOfModules;
	private JTextField hwAddressStart;
	private JTextField inactiveChannel;
	private PCXAFrame2DialogCreator.ModuleComponents componentsModule;
	private PCXAFrame2DialogCreator.ModuleComponents componentsInactive;
	private JMenuItem deleteAddressItem;
	private JMenuItem deleteModuleItem;

	PCXAFrame2DialogCreator dialogCreator;

	public PCXAFrame2Dialog(Window parent) {
		super(parent);
	}

	@Override
	public void onCreate() {

		super.onCreate();

		JPanel aFrameTab = DialogUtils.createTabPanel("A-Frame", tabbedPane);

		// These defaults show until onPrepare overwrites them from the config.
		numberOfModules = new JTextField("4");
		hwAddressStart = new JTextField("10001");

		moduleTable = new BasicTable(
				new String[] { "Type", "Modules", "M-Pemat Side", "# Channels per Module" });

		inactiveTable = new BasicTable(new String[] { "Number of Channels", "Side", "Modules" });

		deleteModuleItem = new JMenuItem("Delete Module");
		deleteAddressItem = new JMenuItem("Delete Address");

		// These must run before the creator is constructed, because they fill componentsModule,
		// componentsInactive and inactiveChannel, which are passed to it.
		createModuleComponents();
		createInactiveComponents();

		dialogCreator = new PCXAFrame2DialogCreator(aFrameTab, numberOfModules, hwAddressStart, moduleTable,
				inactiveTable, componentsModule, componentsInactive, inactiveChannel, deleteModuleItem, deleteAddressItem);

		dialogCreator.createModulePanel(3);
		dialogCreator.createModuleTablePanel();
		dialogCreator.createModulesPopupPanel(this);
		dialogCreator.createInactiveAddressesTablePanel();
		dialogCreator.createInactiveAddressesPopupPanel(this);

	}

	private void createModuleComponents() {

		JComboBox<AframeType> pematType = new JComboBox<>();
		pematType.setModel(new DefaultComboBoxModel<>(AframeType.values()));

		JCheckBox moduleRange = new JCheckBox("Modules");
		JTextField pematFrom = new JTextField("1");
		// The upper bound is copied from the module count text when the field is created ("4"
		// here), and this code does not keep it in step later.
		JTextField pematTo = new JTextField(numberOfModules.getText());

		JComboBox<MPematSide> mPematSide = new JComboBox<>();
		mPematSide.setModel(new DefaultComboBoxModel<>(MPematSide.values()));

		componentsModule = new PCXAFrame2DialogCreator.ModuleComponents(pematType, moduleRange, pematFrom,
				pematTo, mPematSide);
	}

	private void createInactiveComponents() {

		inactiveChannel = new JTextField("4");

		JCheckBox inactiveModuleRange = new JCheckBox("Modules");
		JTextField inactiveFrom = new JTextField("1");
		JTextField inactiveTo = new JTextField(numberOfModules.getText());

		JComboBox<Side> inactiveSide = new JComboBox<>();
		inactiveSide.setModel(new DefaultComboBoxModel<>(Side.values()));

		// Passes null for the type selector, and the side selector holds Side values instead of
		// MPematSide values.
		componentsInactive = new PCXAFrame2DialogCreator.ModuleComponents(null, inactiveModuleRange,
				inactiveFrom, inactiveTo, inactiveSide);
	}

	@Override
	public boolean onCheck() {

		// The base check runs first, and the creator's table check is reached only if it passes.
		if (!super.onCheck())
			return false;

		return dialogCreator.onCheck();
	}

	@Override
	public void onPrepare(Entity _entity, boolean _enabled) {

		super.onPrepare(_entity, _enabled);

		// The cast requires the prepared entity to be a PCXAFrame2.
		config = ((PCXAFrame2) _entity).getConfig();

		numberOfModules.setText(String.valueOf(config.getNumberOfModules()));
		hwAddressStart.setText(String.valueOf(config.getChannelStartAddressFirstSide()));

		loadModuleTable();
		loadInactiveTable();
	}

	@Override
	public void onAccept() {

		super.onAccept();

		// The text fields are parsed as int here, and the config object is updated in place before
		// it is set back on the entity below.
		config.setNumberOfModules(Integer.parseInt(numberOfModules.getText()));
		config.setChannelStartAddressFirstSide(Integer.parseInt(hwAddressStart.getText()));
		config.setModuleConfigList(dialogCreator.createModulesList());
		config.setInactiveChannelsList(dialogCreator.createInactiveChannelList());

		((PCXAFrame2) entity).setConfig(config);
	}

	private void loadModuleTable() {

		// enable the delete option if modules are configured
		if (config.getModuleConfigList().size() > 0)
			deleteModuleItem.setEnabled(true);

		// The table is cleared before reloading so that a second onPrepare starts from an empty
		// table.
		if (moduleTable.getRowCount() > 0)
			moduleTable.clear();

		for (PCXAFrame2ModuleConfig moduleConfig : config.getModuleConfigList()) {

			// The current row count is the index of the new row: with 2 rows the count becomes 3
			// and the values go into row 2.
			int rows = moduleTable.getRowCount();
			moduleTable.setRowCount(rows + 1);
			moduleTable.setValueAt(moduleConfig.getAframeType(), rows, 0);
			moduleTable.setValueAt(moduleConfig.getModuleRange(), rows, 1);

			// The M-Pemat side cell is filled only for C_PEMAT modules and stays unset for other
			// types.
			if (moduleConfig.getAframeType() == AframeType.C_PEMAT)
				moduleTable.setValueAt(moduleConfig.getMPematSide(), rows, 2);

			// Channels per module are derived from the A-frame type through a static lookup, not
			// read from the module config.
			int numberOfChannelsPerModule = PCXAFrame2ModuleConfig
					.getNumberOfChannelsPerModule(moduleConfig.getAframeType());

			moduleTable.setValueAt(Integer.valueOf(numberOfChannelsPerModule), rows, 3);
		}

		// When any rows exist, the first one is selected.
		if (moduleTable.getRowCount() > 0)
			moduleTable.setRowSelectionInterval(0, 0);
	}

	private void loadInactiveTable() {

		// enable the delete option if inactive channels are configured
		if (config.getInactiveChannelsList().size() > 0)
			deleteAddressItem.setEnabled(true);

		if (inactiveTable.getRowCount() > 0)
			inactiveTable.clear();

		for (PCXAFrame2InactiveChannelConfig inactiveConfig : config.getInactiveChannelsList()) {

			int rows = inactiveTable.getRowCount();
			inactiveTable.setRowCount(rows + 1);
			// The count is shown with a "last " prefix, so 4 appears as "last 4".
			inactiveTable.setValueAt("last " + inactiveConfig.getLastXChannels(), rows, 0);
			inactiveTable.setValueAt(inactiveConfig.getSide(), rows, 1);
			inactiveTable.setValueAt(inactiveConfig.getModuleRange(), rows, 2);
		}

		if (inactiveTable.getRowCount() > 0)
			inactiveTable.setRowSelectionInterval(0, 0);
	}
}

/*
 * Shows two tables for a depalletizer entity: an "OPC" tab listing its OPC variables and values,
 * and a "Layers" tab listing each layer's variables. onCreate builds both empty tables, and
 * onPrepare clears and refills them from the entity each time it is called, so rows never
 * accumulate across calls.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.PalletDepalletizer;
import com.dalmelix.simulation.entities.PalletDepalletizerData;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PalletDepalletizerRuntimeDialog extends EntityRuntimeDialog

{

	private static final long serialVersionUID = 1L;

	public PalletDepalletizerRuntimeDialog(JFrame pParent)
	{
		super(pParent);
		setSize(420, 600);
	}

	protected BasicTable opcTable;
	protected BasicTable layerTable;

	@Override
	public void onCreate()
	{
		super.onCreate();

		JPanel tab1 = DialogUtils.createTabPanel("OPC", tabbedPane);
		tab1.setLayout(new BorderLayout());
		tab1.add(createOPCPanel());

		JPanel tab2 = DialogUtils.createTabPanel("Layers", tabbedPane);
		tab2.setLayout(new BorderLayout());
		tab2.add(createLayersPanel());
	}

	public Component createOPCPanel()
	{
		opcTable = new BasicTable(new String[]

		{ "variable", "value" });

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(opcTable));
		return panel;
	}

	public Component createLayersPanel()
	{
		layerTable = new BasicTable(new String[]

		{ "layer", "variable", "value" });

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(layerTable));
		return panel;
	}

	@Override
	public void onPrepare(Entity pEntity)
	{
		super.onPrepare(pEntity);
		PalletDepalletizer robot = (PalletDepalletizer) pEntity;

		// Copying the keys into a TreeSet sorts them alphabetically, giving the OPC rows a stable
		// order whatever the map's own iteration order; each value is then looked up by key.
		Set<String> keys = new TreeSet<String>(robot.getOpc().getMap().keySet());
		opcTable.clear();
		for (String key : keys)
			opcTable.addRow(key, robot.getOpc().getValue(key));

		layerTable.clear();
		List<PalletDepalletizerData> layers = robot.getLayers();
		// Layer 0 is labelled "Head" and later ones "Layer1", "Layer2" and so on, so three layers
		// show as Head, Layer1, Layer2. Each map entry becomes its own row, repeating the label,
		// and a layer with an empty map adds no rows. Entries keep the layer map's iteration
		// order, unsorted unlike the OPC table.
		for (int i = 0; i < layers.size(); i++)
		{
			PalletDepalletizerData layer = layers.get(i);
			for (Map.Entry<String, String> entry : layer.getMap().entrySet())
			{
				String index = (i == 0 ? "Head" : "Layer" + i);
				layerTable.addRow(index, entry.getKey(), entry.getValue());
			}
		}
	}
}

/*
 * Lets the user generate a "mechanicalName" property for each selected entity from a template in
 * an editor dialog. action builds the input fields and a three-column table, fills the table once
 * with fillTable, and shows it in an OK/Cancel dialog. The two buttons refill the table from the
 * current field values. For each row it regenerates, fillTable gathers a counter, the id and the
 * alias, plus regex extracts of both, passes the derived values through formatted, and hands them
 * with the template to ParamTextUtil.build. On OK, copyTable writes column 2 back to the entities
 * by row index.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.ParamTextUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class CreateMechanicalNamesFunction implements UserFunction {

	/**
	 * These fields are created anew on each action call and read by fillTable whenever the table
	 * is refilled, so fillTable must not run before action has set them.
	 */
	JTextField counterStartTf;
	JTextField counterFormatTf;
	JTextField idRxTf;
	JTextField idRxFormatTf;
	JTextField aliasRxTf;
	JTextField aliasRxFormatTf;
	JTextField formatTf;

	@Override
	public String getTitle() {
		return "Create Mechanical Names";
	}

	@Override
	public String getToolTip() {
		return "Create Mechanical Names";
	}

	@Override
	public boolean enableInEditor() {
		return true;
	}

	@Override
	public boolean enableInAnimation() {
		return false;
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {

		// With nothing selected there are no rows to fill, so the dialog is refused and false is
		// returned.
		if (selectedEntites.size() < 1) {
			JOptionPane.showMessageDialog(null, "No entities selected.", "Invalid input", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		counterStartTf = new JTextField("1");
		counterFormatTf = new JTextField("%02d");
		idRxTf = new JTextField("(.*)");
		idRxFormatTf = new JTextField("%02d");
		aliasRxTf = new JTextField("^.*[\\d]+/([\\d]+)/[\\d]+");
		aliasRxFormatTf = new JTextField("%02d");
		formatTf = new JTextField("${aliasRx}");

		final BasicTable namesTable = new BasicTable(new String[] { "id", "alias", "mechanicalName" });
		// Only the mechanicalName column is editable, so the user can adjust a generated name
		// before copyTable reads it.
		namesTable.setEditable(2, true);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(DialogUtils.createLabelledComponent("${count} Start:", counterStartTf, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("${count} Format:", counterFormatTf, 125, 125));

		panel.add(new JSeparator(JSeparator.HORIZONTAL));
		panel.add(DialogUtils.createLabelledComponent("${idRx} ID Regex:", idRxTf, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("${idRx} Format:", idRxFormatTf, 125, 125));

		panel.add(new JSeparator(JSeparator.HORIZONTAL));
		panel.add(DialogUtils.createLabelledComponent("${aliasRx} Alias Regex:", aliasRxTf, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("${aliasRx} Format:", aliasRxFormatTf, 125, 125));

		panel.add(new JSeparator(JSeparator.HORIZONTAL));
		panel.add(DialogUtils.createLabelledComponent("Format:", formatTf, 125, 125));

		JPanel bpanel = new JPanel();
		bpanel.setLayout(new BoxLayout(bpanel, BoxLayout.X_AXIS));
		bpanel.add(DialogUtils.createButton("Fill empty", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fillTable(namesTable, selectedEntites, false);
			}
		}));
		bpanel.add(DialogUtils.createButton("Overwrite", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fillTable(namesTable, selectedEntites, true);
			}
		}));
		panel.add(bpanel);
		panel.add(new JScrollPane(namesTable));

		// The first fill keeps names that are already set; the buttons let the user rerun it after
		// editing the fields.
		fillTable(namesTable, selectedEntites, false);
		int result = JOptionPane.showConfirmDialog(null, panel, "Mechanical Name Creator", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Cancelling or closing the dialog leaves every entity unchanged and returns false.
		if (result == JOptionPane.OK_OPTION) {
			copyTable(namesTable, selectedEntites);
			return true;
		}
		return false;
	}

	/**
	 * Relies on fillTable having added exactly one row per entity in list order, so row i belongs
	 * to entity i. An existing mechanicalName property is updated in place; otherwise a new one is
	 * appended.
	 */
	private void copyTable(BasicTable table, List<Entity> entites) {
		for (int i = 0; i < entites.size(); i++) {
			Entity entity = entites.get(i);
			String newName = String.valueOf(table.getValueAt(i, 2));
			Optional<Property> mnProp = entity.getProperties().stream().filter(p -> "mechanicalName".equals(p.getKey()))
					.findAny();
			if (mnProp.isEmpty()) {
				entity.getProperties().add(new StringProperty("mechanicalName", newName, null));
			} else {
				mnProp.get().setValue(newName);
			}
		}
	}

	private void fillTable(BasicTable table, List<Entity> entites, boolean overwrite) {
		table.clear();
		// One map is reused for every entity; each regenerated row overwrites all five keys, so no
		// value carries over from the previous entity.
		Map<String, String> params = new HashMap<>();
		String format = formatTf.getText();
		// The counter advances only for regenerated rows. With start 1, format %02d and three
		// entities where the second already has a name, Fill empty gives 01, the kept name, then
		// 02.
		AtomicInteger count = new AtomicInteger(0);

		try {
			count.set(Integer.parseInt(counterStartTf.getText()));
		} catch (Throwable ex) {
			// invalid start value: counter starts at 0
		}

		for (Entity entity : entites) {
			Optional<Property> mnProp = entity.getProperties().stream().filter(p -> "mechanicalName".equals(p.getKey()))
					.findAny();
			// Overwrite regenerates every row. Otherwise only entities with no mechanicalName, or
			// a blank one, get a new name, and the rest show their current value.
			if (overwrite || !mnProp.isPresent() || String.valueOf(mnProp.get().getValue()).isBlank()) {
				params.put("count", formatted(count.getAndIncrement(), counterFormatTf.getText()));

				params.put("id", entity.getId());
				params.put("idRx", formatted(getRegex(entity.getId(), idRxTf.getText()), idRxFormatTf.getText()));

				params.put("alias", entity.getAliasId());
				params.put("aliasRx",
						formatted(getRegex(entity.getAliasId(), aliasRxTf.getText()), aliasRxFormatTf.getText()));

				table.addRow(entity.getId(), entity.getAliasId(), buildName(entity, format, params));
			} else {
				table.addRow(entity.getId(), entity.getAliasId(), mnProp.get().getValue());
			}
		}
	}

	/**
	 * Numeric strings are converted to long so that %d formats apply: "7" with %02d gives "07".
	 * When the format does not fit the value, such as %02d on "abc" or on the empty result of a
	 * failed match, the value is returned unformatted.
	 */
	private String formatted(Object source, String format) {
		String cStr;
		try {
			cStr = String.format(format, stringToNum(source));
		} catch (Throwable t) {
			cStr = String.valueOf(source);
		}
		return cStr;
	}

	private Object stringToNum(Object source) {
		if (source instanceof String) {
			try {
				return Long.parseLong((String) source);
			} catch (NumberFormatException e) {
				return source;
			}
		}
		return source;
	}

	/**
	 * Reports whether Double.parseDouble accepts the string; null gives false.
	 */
	public static boolean isNumeric(String strNum) {
		if (strNum == null) {
			return false;
		}
		try {
			Double.parseDouble(strNum);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Yields capture group 1 when the pattern has groups, else the whole first match; no match
	 * gives "". With the default alias pattern, alias "A1/7/3" yields "7". An invalid pattern
	 * makes the exception message the result.
	 */
	private String getRegex(String source, String regex) {
		try {
			Matcher m = Pattern.compile(regex).matcher(source);
			if (!m.find()) {
				return "";
			} else {
				if (m.groupCount() > 0) {
					return m.group(1);
				} else {
					return m.group();
				}
			}
		} catch (Throwable t) {
			return t.getMessage();
		}
	}

	private String buildName(Entity entity, String format, Map<String, String> params) {
		return ParamTextUtil.build(format, params);
	}

}

/*
 * Gives a user runtime control over one SDXP conveyor in the simulation: injecting and removing
 * items, forcing LU errors, dimensions and action results, hand-building reporting point
 * instruction replies and pre-instructions, and watching the conveyor's pending acknowledgements
 * and buffered telegrams. The constructor builds every tab and input with no conveyor attached.
 * onPrepare must run next, because it sets the conveyor field that every button handler
 * dereferences and fills the combos from the conveyor's sensors, directions and plugins. Most
 * handlers build data on the Swing thread and queue the conveyor calls as external events on the
 * simulation core; forced state is changed under the core's mutex instead. onUpdate rebuilds the
 * two queue tables from the conveyor's telegram queues.
 */
package com.dalmelix.simulation.dialogs.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.entities.sdxp.AbstractCsPlugin;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.CsItemDefaults;
import com.dalmelix.simulation.entities.sdxp.CsItemError;
import com.dalmelix.simulation.entities.sdxp.CsTelegramAck;
import com.dalmelix.simulation.entities.sdxp.CsTelegramQueue;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuLimitStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsOverflowDirectionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionSet;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * Extends the JSON telegram panel dialog so that telegrams built in the Telegram tab are sent out
 * through, or fed into, the attached conveyor by the two overrides below.
 */
public class SdxpConveyorRuntimeDialog extends EntityRuntimeDialogWithJsonTelegramPanel{
	private static final long serialVersionUID=1L;
	/**
	 * Set in onPrepare by casting the prepared entity and null until then, so no button may be
	 * used before onPrepare has run.
	 */
	protected AbstractSdxpConveyor conveyor;
	
	/**
	 * Item creation fields; built inside createItemPanel and given the conveyor's item defaults
	 * and fallback defaults in onPrepare.
	 */
	protected SdxpRuntimeDialogCreateItemFields itemFields;
	/**
	 * LU identifier shared by the RPIREP, PRISET and reset buttons; for RPIREP a blank value means
	 * the identifier of the pending RPINFO.
	 */
	protected JTextField idInput2;
	/**
	 * Read-only display of the conveyor's location mark, filled only for reporting points.
	 */
	protected JTextField rpMarkInput;
	/**
	 * Direction mark choices; each non-blank selection becomes one direction mark in
	 * fillInstructions.
	 */
	protected JComboBox<String> dirInput1;
	protected JComboBox<String> dirInput2;
	protected JComboBox<String> dirInput3; 
	/**
	 * Overflow direction choices; each non-blank one becomes an overflow direction carrying both
	 * obstruction timeouts below.
	 */
	protected JComboBox<String> overflowInput1;
	protected JComboBox<String> overflowInput2;
	protected JComboBox<String> overflowInput3;
	/**
	 * Obstruction timeout in ms; used for each overflow direction, or as the repeat time when no
	 * overflow direction is chosen.
	 */
	protected JTextField obstTimeoutInput;
	protected JTextField obstTimeoutNextLuInput;
	/**
	 * Action plugin names offered for instructions, gathered from all conveyors of the reporting
	 * point.
	 */
	protected JComboBox<String> actionInput1;
	protected JComboBox<String> actionInput2;
	protected JComboBox<String> actionInput3;
	
	/**
	 * One row of function key, LU identifier and sequence for each queue that has a pending
	 * acknowledgement.
	 */
	protected BasicTable pendingAcks;
	/**
	 * One row of function key and LU identifier for every buffered telegram of every queue.
	 */
	protected BasicTable bufferedTels;
	protected BasicTable luInstructions;
	
	/**
	 * One combo per forceable CsItemError, named after the error so the handlers can look the
	 * error back up from the component name.
	 */
	protected List<JComboBox<String>> errCombo;
	/**
	 * Free-text project error keys paired by index with the three value combos; a pair counts only
	 * when both key and value are non-blank.
	 */
	protected JTextField projectErrorKey1;
	protected JTextField projectErrorKey2;
	protected JTextField projectErrorKey3;
	protected JComboBox<String> projectErrorValue1;
	protected JComboBox<String> projectErrorValue2;
	protected JComboBox<String> projectErrorValue3;
	/**
	 * Editable action name combos paired by index with the result combos, so a name or result
	 * missing from the list can still be typed in.
	 */
	protected JComboBox<String> actionKey1;
	protected JComboBox<String> actionKey2;
	protected JComboBox<String> actionKey3;
	protected JComboBox<String> actionResult1;
	protected JComboBox<String> actionResult2;
	protected JComboBox<String> actionResult3;
	/**
	 * Scanner and further-ids errors reach the conveyor as separate flags, while the duplicate
	 * barcode box becomes a flag inside the LU error structure.
	 */
	protected JCheckBox scannerError;
	protected JCheckBox furtherIdsError;
	protected JCheckBox duplicateBarcode;
	/**
	 * Forced dimensions; going by their labels, length, width and height are in mm and weight is
	 * in g.
	 */
	protected JTextField forceWidthInput;
	protected JTextField forceLengthInput;
	protected JTextField forceHeightInput;
	protected JTextField forceWeightInput;
	/**
	 * LU style to put into the RPIREP's LU information; when blank, the reply carries no LU
	 * information.
	 */
	protected JTextField changedStyle;
	/**
	 * Limit inputs for instructions; any field that does not parse as an integer is left out of
	 * the limits.
	 */
	protected JTextField luMinWeight;
	protected JTextField luMaxWeight;
	protected JTextField luMinHeight;
	protected JTextField luMaxHeight;
	
	/**
	 * Sends through the conveyor on the TCP connection number the conveyor reports as default for
	 * this telegram.
	 */
	@Override
	protected void sendTelegram(final SdxpTelegram telegram) {
		conveyor.sendTelegram(telegram, this.conveyor.getDefaultTcpConnectionNumber(telegram));
	}
	
	/**
	 * Hands the telegram to the conveyor as if it had been received, so telegrams from the
	 * Telegram tab can stand in for controller input.
	 */
	@Override
	protected void onSdxpTelegram(SdxpTelegram telegram) {
		conveyor.onSdxpTelegram(telegram);
	}
	
	/**
	 * Adds six tabs in fixed order: Items, Instructions, Force Errors, Pending Ack., Tel. Buffer,
	 * Telegram. onPrepare removes some of them by index, so this order must stay in step with the
	 * indices used there.
	 */
	public SdxpConveyorRuntimeDialog(JFrame parent) {
		super(parent);
		this.setSize(420, 695);
		JPanel palletTab = DialogUtils.createTabPanel("Items", tabbedPane);
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		palletTab.add(createItemPanel());
		
		JPanel instrTab = DialogUtils.createTabPanel("Instructions", tabbedPane);
		instrTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		instrTab.add(createInstructionsPanel());

		JPanel forceErrorsTab = DialogUtils.createTabPanel("Force Errors", tabbedPane);
		forceErrorsTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		forceErrorsTab.add(createForceErrorsPanel());
		
		JPanel pendingTab = DialogUtils.createTabPanel("Pending Ack.", tabbedPane);
		pendingTab.setLayout(new BorderLayout());
		pendingTab.add(createPendingPanel(), BorderLayout.CENTER);
		
		JPanel bufferTab = DialogUtils.createTabPanel("Tel. Buffer", tabbedPane);
		bufferTab.setLayout(new BorderLayout());
		bufferTab.add(createBufferPanel(), BorderLayout.CENTER);
		
		JPanel jsonTelTab = DialogUtils.createTabPanel("Telegram", tabbedPane);
		jsonTelTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		jsonTelTab.add(createJsonTelegramPanel());
	}

	/**
	 * Builds the Force Errors tab: a two-column grid of set/clear combos for the forceable item
	 * errors, followed by project errors, scanner flags, action results and forced dimensions, all
	 * applied together by a single button.
	 */
	public JPanel createForceErrorsPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 10));
		
		JPanel errors = new JPanel();
		errors.setLayout(new GridLayout(1, 2, 10, 5));
		JPanel errorsLeft = new JPanel();
		// The left column gets the larger half; for example 7 forceable errors give half 4, so
		// errors 1 to 4 go left and 5 to 7 go right.
		int total = (int)Arrays.stream(CsItemError.values()).filter(e -> e.isForceable()).count();
		int half = (total + 1) / 2;
		errorsLeft.setLayout(new GridLayout(half, 1, 5, 5));
		JPanel errorsRight = new JPanel();
		errorsRight.setLayout(new GridLayout(half, 1, 5, 5));
		errors.add(errorsLeft);
		errors.add(errorsRight);
		errCombo = new ArrayList<>();
		
		int count = 0;
		for (CsItemError e: CsItemError.values()) {
			if (e.isForceable()) {
				// A blank entry means untouched; the apply handler skips blank combos and maps the
				// other two entries to true and false.
				JComboBox<String> combo = new JComboBox<String>(new String[]{"", "set error", "clear error"});
				combo.setName(e.getName());
				errCombo.add(combo);
				count++;
				if (count <= half) {
					errorsLeft.add(DialogUtils.createLabelledComponent(e.getName(), combo, 110, 70));
				} else {
					errorsRight.add(DialogUtils.createLabelledComponent(e.getName(), combo, 110, 70));
				}
			}
		}
		panel.add(errors, BorderLayout.NORTH);
		projectErrorKey1 = new JTextField();
		projectErrorKey2 = new JTextField();
		projectErrorKey3 = new JTextField();
		projectErrorValue1 = new JComboBox<String>(new String[]{"", "set error", "clear error"});
		projectErrorValue2 = new JComboBox<String>(new String[]{"", "set error", "clear error"});
		projectErrorValue3 = new JComboBox<String>(new String[]{"", "set error", "clear error"});
		actionKey1 = new JComboBox<String>();
		actionKey1.setEditable(true);
		actionKey2 = new JComboBox<String>();
		actionKey2.setEditable(true);
		actionKey3 = new JComboBox<String>();
		actionKey3.setEditable(true);
		actionResult1 = new JComboBox<String>(new String[]{"", "ok", "fail"});
		actionResult1.setEditable(true);
		actionResult2 = new JComboBox<String>(new String[]{"", "ok", "fail"});
		actionResult2.setEditable(true);
		actionResult3 = new JComboBox<String>(new String[]{"", "ok", "fail"});
		actionResult3.setEditable(true);
		JPanel prjerrors = new JPanel();
		// 13 rows: three project errors, three check boxes, three action results and four forced
		// dimensions, added in that order.
		prjerrors.setLayout(new GridLayout(13, 1, 5, 5));
		prjerrors.add(DialogUtils.createLabelledKeyValueComponents("Project Error Key/Value", projectErrorKey1, projectErrorValue1, 140, 100));
		prjerrors.add(DialogUtils.createLabelledKeyValueComponents("Project Error Key/Value", projectErrorKey2, projectErrorValue2, 140, 100));
		prjerrors.add(DialogUtils.createLabelledKeyValueComponents("Project Error Key/Value", projectErrorKey3, projectErrorValue3, 140, 100));
		scannerError = new JCheckBox();
		furtherIdsError = new JCheckBox();
		duplicateBarcode = new JCheckBox();
		prjerrors.add(DialogUtils.createLabelledComponent("Scanner Error", scannerError));
		prjerrors.add(DialogUtils.createLabelledComponent("Duplicate Barcode", duplicateBarcode));
		prjerrors.add(DialogUtils.createLabelledComponent("No Further Ids on LU", furtherIdsError));
		prjerrors.add(DialogUtils.createLabelledKeyValueComponents("Action/Result", actionKey1, actionResult1, 125, 100));
		prjerrors.add(DialogUtils.createLabelledKeyValueComponents("Action/Result", actionKey2, actionResult2, 125, 100));
		prjerrors.add(DialogUtils.createLabelledKeyValueComponents("Action/Result", actionKey3, actionResult3, 125, 100));
		// Dimension fields are created here but added to the grid only after the apply button is
		// built, so they sit below the action rows.
		forceLengthInput = new JTextField();
		forceWidthInput = new JTextField();
		forceHeightInput = new JTextField();
		forceWeightInput = new JTextField();
		
		// apply button
		JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
			// Rebuilds the whole forced state from the current inputs on every click, so clearing
			// a field and applying removes that forced value.
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Holds only the errors the user picked; hasErrors decides whether this structure
				// is stored or null is stored instead.
				final SdxpCsLuErrorStructure luErrors = new SdxpCsLuErrorStructure();
				boolean hasErrors = false;
				Map<String, String> actionResults = new HashMap<>();
				Map<String, Integer> luDimension = new HashMap<>();
				for (JComboBox<String> combo: errCombo) {
					String value = (String)combo.getSelectedItem();
					if (value.isEmpty()) continue;
					CsItemError fe = CsItemError.get(combo.getName());
					// Each error's own setter writes true for set error and false for clear error,
					// so clear error forces an explicit false rather than leaving the error unset.
					fe.getSetter().accept(luErrors, value.equals("set error"));
					hasErrors = true;
				}
				if (!projectErrorKey1.getText().isEmpty()) {
					String value = (String)projectErrorValue1.getSelectedItem();
					if (!value.isEmpty()) {
						luErrors.addProjectError(projectErrorKey1.getText(), value.equals("set error"));
						hasErrors = true;
					}
				}
				if (!projectErrorKey2.getText().isEmpty()) {
					String value = (String)projectErrorValue2.getSelectedItem();
					if (!value.isEmpty()) {
						luErrors.addProjectError(projectErrorKey2.getText(), value.equals("set error"));
						hasErrors = true;
					}
				}
				if (!projectErrorKey3.getText().isEmpty()) {
					String value = (String)projectErrorValue3.getSelectedItem();
					if (!value.isEmpty()) {
						luErrors.addProjectError(projectErrorKey3.getText(), value.equals("set error"));
						hasErrors = true;
					}
				}
				// These flags are read here and stored separately, so they do not affect
				// hasErrors.
				final boolean scanner = scannerError.isSelected();
				final boolean furtherIds = furtherIdsError.isSelected();
				if (duplicateBarcode.isSelected()) {
					luErrors.setDuplicateLuIdentifierError(true);
					hasErrors = true;
				}
				// A result is kept only when both its action name and its result are non-blank; if
				// the same action name appears twice, the later row's result wins.
				String key = (String)actionKey1.getSelectedItem();
				if (key != null && !key.isEmpty()) {
					String result = (String)actionResult1.getSelectedItem();
					if (result != null && !result.isEmpty()) {
						actionResults.put(key, result);
					}
				}
				key = (String)actionKey2.getSelectedItem();
				if (key != null && !key.isEmpty()) {
					String result = (String)actionResult2.getSelectedItem();
					if (result != null && !result.isEmpty()) {
						actionResults.put(key, result);
					}
				}
				key = (String)actionKey3.getSelectedItem();
				if (key != null && !key.isEmpty()) {
					String result = (String)actionResult3.getSelectedItem();
					if (result != null && !result.isEmpty()) {
						actionResults.put(key, result);
					}
				}
				// Non-numeric text is dropped silently; for example 12a leaves length out of the
				// map instead of failing the apply.
				if (!forceLengthInput.getText().isEmpty()) {
					try {
						luDimension.put("length", Integer.valueOf(forceLengthInput.getText()));
					} catch (NumberFormatException exc) {
					}
				}
				if (!forceWidthInput.getText().isEmpty()) {
					try {
						luDimension.put("width", Integer.valueOf(forceWidthInput.getText()));
					} catch (NumberFormatException exc) {
					}
				}
				if (!forceHeightInput.getText().isEmpty()) {
					try {
						luDimension.put("height", Integer.valueOf(forceHeightInput.getText()));
					} catch (NumberFormatException exc) {
					}
				}
				if (!forceWeightInput.getText().isEmpty()) {
					try {
						luDimension.put("weight", Integer.valueOf(forceWeightInput.getText()));
					} catch (NumberFormatException exc) {
					}
				}
				// All forced values are replaced together while holding the core mutex, so code
				// that takes the same mutex sees either the old set or the new one. Empty
				// collections are stored as null, meaning nothing is forced.
				synchronized (conveyor.getCore().getMutex()) {
					conveyor.logInfo("user applies forced errors");
					conveyor.setForcedErrors(hasErrors ? luErrors : null);
					conveyor.setForcedScannerError(scanner);
					conveyor.setForcedFurtherIdsError(furtherIds);
					conveyor.setForcedActionResult(actionResults.isEmpty() ? null : actionResults);
					conveyor.setForcedLuDimension(luDimension.isEmpty() ? null : luDimension);
					getAnimation().refresh();
				}
			}
		});
		prjerrors.add(DialogUtils.createLabelledComponent("Force LU Length (mm)", forceLengthInput, 140, 100));
		prjerrors.add(DialogUtils.createLabelledComponent("Force LU Width (mm)", forceWidthInput, 140, 100));
		prjerrors.add(DialogUtils.createLabelledComponent("Force LU Height (mm)", forceHeightInput, 140, 100));
		prjerrors.add(DialogUtils.createLabelledComponent("Force LU Weight (g)", forceWeightInput, 140, 100));
		panel.add(prjerrors, BorderLayout.CENTER);
		panel.add(applyButton, BorderLayout.SOUTH);
		return panel;
	}
	
	/**
	 * Builds the Items tab: the item fields, then five buttons that create, destroy or report the
	 * first item and switch the conveyor's error state.
	 */
	public JPanel createItemPanel() {
		// init actions that may be attached to gui components
		JButton createButton = DialogUtils.createButton("Create new item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The item is created and initialised from the fields at click time. It is put on
				// the conveyor only if the conveyor accepts input when the queued event runs;
				// otherwise an error is logged and the item is not added.
				Item item = conveyor.createNewItem(null);
				itemFields.initializeItem(item, conveyor);
				entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
					if (conveyor.readyForExternalInput(item)) {
						conveyor.onInput(null, item);
					} else {
						conveyor.getCore().logError(conveyor, "unable to create item, conveyor not ready for input");
					}
				}});
				getAnimation().refresh();
			}
		});
		JButton destroyButton = DialogUtils.createButton("Destroy current item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
					// The first item is fetched inside the event, so it is the item present when
					// the simulation runs the event, not the one present at the click.
					Item item = conveyor.getFirstItem();
					if (conveyor.readyForExternalOutput(item)) {
						conveyor.onOutput(null, item);
					} else {
						conveyor.getCore().logError(conveyor, "unable to destroy item, conveyor not ready for output");
					}
				}});
				getAnimation().refresh();
			}
		});
		JButton luinfoButton = DialogUtils.createButton("Send LUINFO for current item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Checked at once on the Swing thread to give the user immediate feedback; LUINFO
				// needs LU information that is already known for the item.
				Item item = conveyor.getFirstItem();
				if (item == null) {
					DialogUtils.showInfo("There is no item!\nLUINFO will not be sent", SdxpConveyorRuntimeDialog.this);
					return;
				}
				SdxpCsLuInfoStructure info = conveyor.getLuInformation(item.getId());
				if (info == null) {
					DialogUtils.showInfo("SOC has no LU Information for item " + item.getId() + "!\nLUINFO will not be sent", SdxpConveyorRuntimeDialog.this);
					return;
				}
				entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
					// Looked up again because the first item may have changed before the event
					// runs; nothing is sent if the conveyor is empty by then.
					Item item = conveyor.getFirstItem();
					if (item != null) {
						conveyor.getController().sendLuInfo(item.getId());
					}
				}});
				getAnimation().refresh();
			}
		});
		JButton errorOnButton = DialogUtils.createButton("Error on", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
					// The trigger calls come after the error state change, so the entity, its
					// inputs and its observers act on the new state.
					conveyor.onErrorOn();
					conveyor.triggerEntity();
					conveyor.triggerInputs();
					conveyor.triggerObservers();
				}});
				getAnimation().refresh();
			}
		});
		JButton errorOffButton = DialogUtils.createButton("Error off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
					conveyor.onErrorOff();
					conveyor.triggerEntity();
					conveyor.triggerInputs();
					conveyor.triggerObservers();
				}});
				getAnimation().refresh();
			}
		});
		
		// create panel and add components to panel
		JPanel panel = new JPanel();
		// 21 rows are reserved; the item fields receive the panel before the five buttons are
		// added, so their rows come first.
		panel.setLayout(new GridLayout(21, 1, 5, 5));
		itemFields = new SdxpRuntimeDialogCreateItemFields(panel);
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(luinfoButton);
		panel.add(errorOnButton);
		panel.add(errorOffButton);
		return panel;
	}
	
	/**
	 * Copies the Instructions tab inputs into an RP instruction. PRISET also passes its
	 * pre-instruction structure here, which Java only allows because that structure is a subtype
	 * of SdxpCsRpInstructionStructure.
	 */
	protected void fillInstructions(SdxpCsRpInstructionStructure instr) {
		for (JComboBox<String> box: Arrays.asList(dirInput1, dirInput2, dirInput3)) {
			String dir = (String)box.getSelectedItem();
			if (dir != null && !dir.isEmpty()) {
				instr.addDirectionMark(dir);
			}
		}
		for (JComboBox<String> box: Arrays.asList(overflowInput1, overflowInput2, overflowInput3)) {
			String dir = (String)box.getSelectedItem();
			if (dir != null && !dir.isEmpty()) {
				SdxpCsOverflowDirectionStructure overflow = new SdxpCsOverflowDirectionStructure();
				overflow.setDirectionMark(dir);
				// Blank or unparsable timeouts stay unset on this overflow direction; every chosen
				// overflow direction gets the same two timeouts.
				try {
					overflow.setObstructionTimeout(Integer.valueOf(obstTimeoutInput.getText()));
				} catch (NumberFormatException exc) {
				}
				try {
					overflow.setObstructionTimeoutNextLu(Integer.valueOf(obstTimeoutNextLuInput.getText()));
				} catch (NumberFormatException exc) {
				}
				instr.addOverflowDirection(overflow);
			}
		}
		// Without any overflow direction, the obstruction timeout is reused as the repeat time.
		// For example, no overflow selected and 5000 entered gives a repeat time of 5000; with an
		// overflow selected, the 5000 goes into the overflow entry instead.
		if (instr.getOverflowDirections() == null || instr.getOverflowDirections().isEmpty()) {
			try {
				instr.setRepeatTimeIfObstructed(Integer.valueOf(obstTimeoutInput.getText()));
			} catch (NumberFormatException exc) {
			}
		}
		for (JComboBox<String> input: Arrays.asList(actionInput1, actionInput2, actionInput3)) {
			String key = (String)input.getSelectedItem();
			if (key != null && !key.isEmpty()) {
				SdxpCsActionStructure action = new SdxpCsActionStructure();
				action.setAction(key);
				instr.addAction(action);
			}
		}
		// Limits stay null until at least one field parses, so an instruction with no limit inputs
		// gets null limits; for example, only max weight 2500 gives a structure with just that
		// value set.
		SdxpCsLuLimitStructure limits = null;
		limits = fillLimits(luMinHeight, SdxpCsLuLimitStructure::setLuMinimumHeight, limits);
		limits = fillLimits(luMaxHeight, SdxpCsLuLimitStructure::setLuMaximumHeight, limits);
		limits = fillLimits(luMinWeight, SdxpCsLuLimitStructure::setLuMinimumWeight, limits);
		limits = fillLimits(luMaxWeight, SdxpCsLuLimitStructure::setLuMaximumWeight, limits);
		instr.setLuLimits(limits);
	}
	
	/**
	 * Parses one field and, if it holds an integer, writes it through setter, creating the
	 * structure on first use. Returns the possibly new structure, which the caller must keep
	 * passing on to the next call.
	 */
	protected SdxpCsLuLimitStructure fillLimits(JTextField valueField, BiConsumer<SdxpCsLuLimitStructure,Integer> setter, SdxpCsLuLimitStructure limits) {
		Integer value = null;
		try {
			value = Integer.valueOf(valueField.getText());
		} catch (Exception e) {
		}
		if (value != null) {
			if (limits == null) {
				limits = new SdxpCsLuLimitStructure();
			}
			setter.accept(limits, value);
		}
		return limits;
	}
	
	/**
	 * Builds the Instructions tab, which is kept only for reporting points: inputs for direction,
	 * overflow, timeouts, actions, LU style and limits, plus buttons to answer an RPINFO or to set
	 * or reset pre-instructions.
	 */
	public JPanel createInstructionsPanel() {
		// init actions that may be attached to gui components
		JButton rpInstButton = DialogUtils.createButton("Send RP Instruction (RPIREP)", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// An RPIREP can only answer the RPINFO awaiting acknowledgement on the queue for
				// this location mark and the RPINFO function; without one, the user is told and
				// nothing is sent.
				CsTelegramAck pending = conveyor.getTelegramQueue(conveyor.getLocationMark(), SdxpCsFunction.RPINFO).getPendingAck();
				if (pending == null) {
					DialogUtils.showError("no RPINFO pending acknowledgement with RPIREP!", SdxpConveyorRuntimeDialog.this);
					return;
				}
				final SdxpCsReportingPointInstructionReply rpirep = new SdxpCsReportingPointInstructionReply();
				String luId;
				if (idInput2.getText().isEmpty()) {
					luId = pending.getId();
				} else {
					luId = idInput2.getText();
				}
				rpirep.setLuIdentifier(luId);
				rpirep.setReportingPointMark(conveyor.getLocationMark());
				// Copying the pending RPINFO's sequence marks this reply as the acknowledgement of
				// that telegram.
				rpirep.setAcknowledgmentSequence(pending.getSequence());
				SdxpCsRpInstructionStructure instr = new SdxpCsRpInstructionStructure();
				fillInstructions(instr);
				rpirep.setReportingPointInstruction(instr);
				if (StringUtils.isNotBlank(changedStyle.getText())) {
					// The pending telegram's LU information is read while holding the core mutex,
					// like the other shared conveyor state in this dialog. If the telegram carries
					// none, a fresh structure is created just to carry the style.
					synchronized (conveyor.getCore().getMutex()) {
						SdxpCsLuInfoStructure luInfo = ((SdxpCsReportingPointInfo)pending.getTelegram()).getLuInformation();
						if (luInfo == null) {
							luInfo = new SdxpCsLuInfoStructure();
						}
						luInfo.setLuStyle(changedStyle.getText().trim());
						rpirep.setLuInformation(luInfo);
					}
				}

				// The reply is handed to the conveyor inside a simulation event, on the same path
				// as an incoming telegram.
				entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
					conveyor.logInfo("user sends RP instructions for luId=" + luId);
					conveyor.onSdxpTelegram(rpirep);
				}});
			}
		});
		JButton preInstButton = DialogUtils.createButton("Set Pre-Instruction (PRISET)", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Unlike RPIREP, no pending telegram is needed; the LU id is taken as typed, even
				// when blank, and the pre-instruction targets this conveyor's location mark.
				final SdxpCsPreInstructionSet priset = new SdxpCsPreInstructionSet();
				String luId = idInput2.getText();
				priset.setLuIdentifier(luId);
				SdxpCsPreInstructionStructure instr = new SdxpCsPreInstructionStructure();
				instr.setReportingPointMark(conveyor.getLocationMark());
				fillInstructions(instr);
				priset.addPreInstruction(instr);
				entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
					conveyor.logInfo("user sends pre-instruction for luId=" + luId);
					// Goes to the conveyor's controller rather than the conveyor; the reset button
					// below also acts on the controller.
					conveyor.getController().onSdxpTelegram(priset);
				}});
			}
		});
		JButton delPreInstButton = DialogUtils.createButton("Reset Pre-Instructions (PRISET)", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
					// The id is read from the text field when the event runs, not at the click,
					// and null is passed for both remaining arguments, which the button label
					// calls a reset.
					conveyor.logInfo("user resets pre-instructions for luId=" + idInput2.getText());
					conveyor.getController().setPreInstructions(idInput2.getText(), null, null);
				}});
			}
		});
		// init components
		this.idInput2 = new JTextField("");
		this.rpMarkInput = new JTextField("");
		this.rpMarkInput.setEditable(false);
		this.dirInput1 = new JComboBox<>();
		this.dirInput2 = new JComboBox<>();
		this.dirInput3 = new JComboBox<>();
		this.overflowInput1 = new JComboBox<>();
		this.overflowInput2 = new JComboBox<>();
		this.overflowInput3 = new JComboBox<>();
		this.obstTimeoutInput = new JTextField();
		this.obstTimeoutNextLuInput = new JTextField();
		this.actionInput1 = new JComboBox<>();
		this.actionInput2 = new JComboBox<>();
		this.actionInput3 = new JComboBox<>();
		changedStyle = new JTextField();
		luMinHeight = new JTextField();
		luMaxHeight = new JTextField();
		luMinWeight = new JTextField();
		luMaxWeight = new JTextField();
		
		// create panel and add components to panel
		JPanel panel = new JPanel();
		// 19 rows: 16 labelled inputs followed by the three buttons.
		panel.setLayout(new GridLayout(19, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("RP Mark:", rpMarkInput, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("LU Id:", idInput2, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Direction Mark 1:", dirInput1, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Direction Mark 2:", dirInput2, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Direction Mark 3:", dirInput3, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Overflow Direction 1:", overflowInput1, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Overflow Direction 2:", overflowInput2, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Overflow Direction 3:", overflowInput3, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Obstruction Timeout (ms):", obstTimeoutInput, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Obst. Timeout Next LU (ms):", obstTimeoutNextLuInput, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Action 1:", actionInput1, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Action 2:", actionInput2, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("Action 3:", actionInput3, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("(New) LU Style:", changedStyle, 200, 125));
		panel.add(createLuLimitsComponent("LU Limits Min/Max Height (mm)", luMinHeight, luMaxHeight, 200, 125));
		panel.add(createLuLimitsComponent("LU Limits Min/Max Weight (g)", luMinWeight, luMaxWeight, 200, 125));
		panel.add(rpInstButton);
		panel.add(preInstButton);
		panel.add(delPreInstButton);
		return panel;
	}
	
	/**
	 * Puts the min and max fields side by side in one row and labels the pair with caption;
	 * textWidth applies to the pair as a whole.
	 */
	public JPanel createLuLimitsComponent(String caption, JTextField min, JTextField max, int labelWidth, int textWidth) {
		JPanel limits = new JPanel();
		limits.setLayout(new GridLayout(1, 2, 5, 0));
		limits.add(min);
		limits.add(max);
		return DialogUtils.createLabelledComponent(caption, limits, labelWidth, textWidth);
	}
	
	/**
	 * Builds the Pending Ack. tab: a table filled by onUpdateQueues and a button that drops every
	 * pending acknowledgement after confirmation.
	 */
	public JPanel createPendingPanel() {
		// init actions that may be attached to gui components
		JButton resetButton = DialogUtils.createButton("Clear All", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (DialogUtils.showConfirmDialog("Are you sure you want to clear all pending acknowledgements?", SdxpConveyorRuntimeDialog.this) == JOptionPane.YES_OPTION) {
					// Removal runs as a simulation event, with one removal call per telegram queue
					// of the conveyor.
					entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
						conveyor.logWarn("user clears all pending acks");
						for (CsTelegramQueue queue: conveyor.getTelegramQueues().values()) {
							conveyor.removePendingAcknowledgement(queue);
						}
					}});
				}
			}
		});
		// init components
		this.pendingAcks = new BasicTable(new String[]{"Function", "LU Identifier", "Sequence"});
		// Every column is made non-editable because the rows are rebuilt from the queues on each
		// update.
		pendingAcks.setEditable(0, false);
		pendingAcks.setEditable(1, false);
		pendingAcks.setEditable(2, false);
		
		// create panel and add components to panel
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(pendingAcks), BorderLayout.CENTER);
		panel.add(resetButton, BorderLayout.SOUTH);
		return panel;
	}
	
	/**
	 * Builds the Tel. Buffer tab the same way, with a button that empties every queue's buffer
	 * after confirmation.
	 */
	public JPanel createBufferPanel() {
		// init actions that may be attached to gui components
		JButton resetButton = DialogUtils.createButton("Clear All", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				if (DialogUtils.showConfirmDialog("Are you sure you want to clear all buffered telegrams?", SdxpConveyorRuntimeDialog.this) == JOptionPane.YES_OPTION) {
					entity.getCore().addExternalEvent(new Runnable() { @Override public void run() {
						conveyor.logWarn("user clears all buffered telegrams");
						for (CsTelegramQueue queue: conveyor.getTelegramQueues().values()) {
							queue.getBuffer().clear();
						}
					}});
				}
			}
		});
		// init components
		this.bufferedTels = new BasicTable(new String[]{"Function", "LU Identifier"});
		bufferedTels.setEditable(0, false);
		bufferedTels.setEditable(1, false);
		
		// create panel and add components to panel
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(bufferedTels), BorderLayout.CENTER);
		panel.add(resetButton, BorderLayout.SOUTH);
		return panel;
	}
	
	/**
	 * Binds the dialog to the entity, copies its current forced state, sensors, directions and
	 * plugins into the inputs, and removes the tabs that do not apply to this conveyor.
	 */
	@Override
	public void onPrepare(Entity entity) {
		super.onPrepare(entity);

		// The cast requires an AbstractSdxpConveyor; any other entity throws ClassCastException
		// here.
		this.conveyor = (AbstractSdxpConveyor)entity;
		setTitle(conveyor.toString());
		CsItemDefaults defaults = conveyor.getItemDefaults();
		CsItemDefaults fallback = conveyor.getFallbackItemDefaults();
		this.itemFields.onPrepare(defaults, fallback, conveyor);
		SdxpCsLuErrorStructure forcedErrors = conveyor.getForcedErrors();
		// Each combo shows the stored forced value, and a null value leaves the combo as it was. A
		// combo is enabled only when its error has no sensor test or the test passes for the
		// conveyor's sensors.
		for (JComboBox<String> combo: errCombo) {
			CsItemError fe = CsItemError.get(combo.getName());
			if (forcedErrors != null) {
				Boolean value = fe.getGetter().apply(forcedErrors);
				if (Boolean.TRUE.equals(value)) {
					combo.setSelectedItem("set error");
				} else if (Boolean.FALSE.equals(value)) {
					combo.setSelectedItem("clear error");
				}
			}
			combo.setEnabled(fe.getSensor() == null || fe.getSensor().apply(conveyor.getSensors()));
		}
		if (forcedErrors != null) {
			// Up to three project errors are shown, in the map's iteration order; only the shown
			// ones go back into the structure the next time Apply Changes is pressed.
			Iterator<String> it = forcedErrors.getProjectErrors().keySet().iterator();
			if (it.hasNext()) {
				String key = it.next();
				projectErrorKey1.setText(key);
				Boolean value = forcedErrors.getProjectError(key);
				if (Boolean.TRUE.equals(value)) {
					projectErrorValue1.setSelectedItem("set error");
				} else if (Boolean.FALSE.equals(value)) {
					projectErrorValue1.setSelectedItem("clear error");
				}
			}
			if (it.hasNext()) {
				String key = it.next();
				projectErrorKey2.setText(key);
				Boolean value = forcedErrors.getProjectError(key);
				if (Boolean.TRUE.equals(value)) {
					projectErrorValue2.setSelectedItem("set error");
				} else if (Boolean.FALSE.equals(value)) {
					projectErrorValue2.setSelectedItem("clear error");
				}
			}
			if (it.hasNext()) {
				String key = it.next();
				projectErrorKey3.setText(key);
				Boolean value = forcedErrors.getProjectError(key);
				if (Boolean.TRUE.equals(value)) {
					projectErrorValue3.setSelectedItem("set error");
				} else if (Boolean.FALSE.equals(value)) {
					projectErrorValue3.setSelectedItem("clear error");
				}
			}
		}
		// Project error inputs are usable only when the sensors detect LU project errors.
		projectErrorKey1.setEnabled(conveyor.getSensors().isLuProjectErrorsDetection());
		projectErrorKey2.setEnabled(conveyor.getSensors().isLuProjectErrorsDetection());
		projectErrorKey3.setEnabled(conveyor.getSensors().isLuProjectErrorsDetection());
		projectErrorValue1.setEnabled(conveyor.getSensors().isLuProjectErrorsDetection());
		projectErrorValue2.setEnabled(conveyor.getSensors().isLuProjectErrorsDetection());
		projectErrorValue3.setEnabled(conveyor.getSensors().isLuProjectErrorsDetection());
		scannerError.setSelected(conveyor.isForcedScannerError());
		scannerError.setEnabled(conveyor.getSensors().isIdDetection());
		furtherIdsError.setSelected(conveyor.isForcedFurtherIdsError());
		furtherIdsError.setEnabled(conveyor.getSensors().isFurtherIdDetection());
		// Shown checked only when the stored structure explicitly holds true; null counts as
		// unchecked.
		duplicateBarcode.setSelected(forcedErrors != null && Boolean.TRUE.equals(forcedErrors.getDuplicateLuIdentifierError()));
		duplicateBarcode.setEnabled(conveyor.getSensors().isIdDetection());
		// A dimension missing from the map leaves its field as it was.
		Map<String, Integer> forcedLuDimension = conveyor.getForcedLuDimension();
		if (forcedLuDimension != null) {
			if (forcedLuDimension.containsKey("length")) {
				forceLengthInput.setText(forcedLuDimension.get("length").toString());
			}
			if (forcedLuDimension.containsKey("width")) {
				forceWidthInput.setText(forcedLuDimension.get("width").toString());
			}
			if (forcedLuDimension.containsKey("height")) {
				forceHeightInput.setText(forcedLuDimension.get("height").toString());
			}
			if (forcedLuDimension.containsKey("weight")) {
				forceWeightInput.setText(forcedLuDimension.get("weight").toString());
			}
		}
		// Each dimension field is usable only when its matching error detection is on.
		forceLengthInput.setEnabled(conveyor.getSensors().isLengthErrorDetection());
		forceWidthInput.setEnabled(conveyor.getSensors().isWidthErrorDetection());
		forceHeightInput.setEnabled(conveyor.getSensors().isHeightErrorDetection());
		forceWeightInput.setEnabled(conveyor.getSensors().isWeightErrorDetection());
		// Sorted, non-empty plugin names of this conveyor fill the three action combos, with a
		// blank first entry meaning no forced result.
		List<String> actions = conveyor.getActions().stream()
				.map(AbstractCsPlugin::getName)
				.filter(name -> !StringUtils.isEmpty(name))
				.sorted()
				.collect(Collectors.toList());
		for (JComboBox<String> box: Arrays.asList(actionKey1, actionKey2, actionKey3)) {
			box.removeAllItems();
			box.addItem("");
			actions.forEach(a -> box.addItem(a));
			box.setSelectedIndex(0);
		}
		if (conveyor.getForcedActionResult() != null) {
			// Stored forced results are shown in the map's iteration order, at most three of them.
			Iterator<Map.Entry<String, String>> it = conveyor.getForcedActionResult().entrySet().iterator();
			if (it.hasNext()) {
				Map.Entry<String, String> next = it.next();
				actionKey1.setSelectedItem(next.getKey());
				actionResult1.setSelectedItem(next.getValue());
			}
			if (it.hasNext()) {
				Map.Entry<String, String> next = it.next();
				actionKey2.setSelectedItem(next.getKey());
				actionResult2.setSelectedItem(next.getValue());
			}
			if (it.hasNext()) {
				Map.Entry<String, String> next = it.next();
				actionKey3.setSelectedItem(next.getKey());
				actionResult3.setSelectedItem(next.getValue());
			}
		}
		
		// queue tabs only for communication points, instructions tab only for reporting points
		if (conveyor.isCommunicationPoint()) {
			// Fills the queue tables at once instead of waiting for the first update.
			onUpdateQueues();
		} else {
			// The higher index is removed first so it does not shift the other; counting the
			// constructor's tabs from zero, 3 and 4 are Pending Ack. and Tel. Buffer.
			tabbedPane.remove(4);
			tabbedPane.remove(3);
		}
		if (conveyor.isReportingPoint()) {
			this.rpMarkInput.setText(conveyor.getLocationMark());
			// Sorted reachable direction names fill both the direction and the overflow combos,
			// with a blank first entry meaning unused.
			List<String> directions = new ArrayList<>(conveyor.getReachableDirections().keySet());
			Collections.sort(directions);
			for (JComboBox<String> box: Arrays.asList(dirInput1, dirInput2, dirInput3, overflowInput1, overflowInput2, overflowInput3)) {
				box.removeAllItems();
				box.addItem("");
				directions.forEach(d -> box.addItem(d));
				box.setSelectedIndex(0);
			}
			// The actions offered come from every conveyor belonging to this reporting point, not
			// only from this one.
			List<String> actions1 = conveyor.getConveyorsOfReportingPoint().stream().flatMap(c -> c.getActions().stream())
					.map(AbstractCsPlugin::getName)
					.filter(name -> !StringUtils.isEmpty(name))
					.sorted()
					.collect(Collectors.toList());
			for (JComboBox<String> box: Arrays.asList(actionInput1, actionInput2, actionInput3)) {
				box.removeAllItems();
				box.addItem("");
				actions1.forEach(a -> box.addItem(a));
				box.setSelectedIndex(0);
			}
		} else {
			// The earlier removals only touched higher indices, so index 1 is still the
			// Instructions tab.
			this.tabbedPane.remove(1);
		}
		
		// Auto refresh is switched on last, after every input has been prepared.
		setAutoRefresh(1000);
	}
	
	/**
	 * Only the queue tables are refreshed; the input tabs keep whatever the user has typed.
	 */
	@Override
	public void onUpdate() {
		onUpdateQueues();
	}
	
	/**
	 * Rebuilds both tables from scratch, walking the queue keys in sorted order so rows keep a
	 * stable order between refreshes. A queue adds at most one pending row, but one buffer row for
	 * each buffered telegram.
	 */
	public void onUpdateQueues() {
		this.pendingAcks.clear();
		List<String> keys = new ArrayList<>(conveyor.getTelegramQueues().keySet());
		Collections.sort(keys);
		for (String key: keys) {
			CsTelegramQueue queue = conveyor.getTelegramQueues().get(key);
			CsTelegramAck pending = queue.getPendingAck();
			if (pending != null) {
				pendingAcks.addRow(key, pending.getId(), pending.getSequence());
			}
		}
		this.bufferedTels.clear();
		for (String key: keys) {
			CsTelegramQueue queue = conveyor.getTelegramQueues().get(key);
			for (CsTelegramAck buffered: queue.getBuffer()) {
				bufferedTels.addRow(key, buffered.getId());
			}
		}
	}
}

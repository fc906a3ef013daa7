/*
 * Builds the runtime tab for one overhead carrier, with buttons that change its carrier id, its
 * sorter order number and mfs key, its no-read state and its stuck flag, and a button that
 * destroys it. Each button wraps its change in a Runnable handed to the entity core's
 * addExternalEvent and then refreshes the animation, so the carrier is only touched inside those
 * queued events. onCreate builds the text fields through destroyPanel, so it must run before
 * onPrepare, which fills those fields from the carrier being shown.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.OverheadCarrier;
import com.dalmelix.simulation.entities.translog.OverheadCarrierNoReadType;
import com.dalmelix.simulation.entities.translog.OverheadUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class OverheadCarrierRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	protected JTextField carrierId;

	protected JTextField orderNumberInput;
	protected JTextField mfsIdInput;

	public OverheadCarrierRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(300, 465);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		JPanel carrierTab = DialogUtils.createTabPanel("Overhead Carrier", tabbedPane);
		carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrierTab.add(destroyPanel());
	}

	public JPanel destroyPanel() {
		JButton setDataButton = DialogUtils.createButton("Set Sorter Order Data", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Both numbers are parsed on the click itself, before anything is queued. The
				// Runnable then receives them as captured locals, so typing into the fields
				// afterwards cannot change what gets applied.
				int orderNumber = Integer.parseInt(orderNumberInput.getText());
				int mfsId = Integer.parseInt(mfsIdInput.getText());
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						OverheadCarrier carrier = (OverheadCarrier) entity;
						carrier.setOrderNumber(orderNumber);
						carrier.setMfsKey(mfsId);
					}
				});
				getAnimation().refresh();
			}
		});

		JButton setCarrierIdButton = DialogUtils.createButton("Set Carrier Id", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Unlike the sorter data button, this button reads the carrier id text inside
				// run(). The value set is therefore whatever the field holds when the event
				// executes, not when the button was clicked.
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						OverheadCarrier carrier = (OverheadCarrier) entity;
						carrier.setCarrierId(carrierId.getText());
					}
				});
				getAnimation().refresh();
			}
		});

		JButton setNoReadButton = DialogUtils.createButton("No Read ON/OFF", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						OverheadCarrier carrier = (OverheadCarrier) entity;
						// This toggles the no-read state. A carrier that reports no-read is set
						// back to NORMAL, and any other carrier gets BROKEN_CARRIER.
						if (carrier.isNoRead()) {
							carrier.enable(OverheadCarrierNoReadType.NORMAL);
						} else {
							carrier.enable(OverheadCarrierNoReadType.BROKEN_CARRIER);
						}
					}
				});
				getAnimation().refresh();
			}
		});

		JButton destroyButton = DialogUtils.createButton("Destroy carrier", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						OverheadCarrier carrier = (OverheadCarrier) entity;
						entity.getCore().logInfo(entity, "manually destroy overhead carrier " + carrier);
						// The carrier is dropped from the animation's selected entities before it
						// is destroyed. That way the selection no longer refers to it once
						// OverheadUtils has removed it.
						getAnimation().getSelectedEntities().remove(carrier);
						OverheadUtils.destroyOverheadCarrier(carrier);
					}
				});
				getAnimation().refresh();
			}
		});

		JButton stuckButton = DialogUtils.createButton("Stuck", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						OverheadCarrier carrier = (OverheadCarrier) entity;
						// Stuck only takes effect on a carrier for which isAccumulationInput is
						// true. For any other carrier the event returns early, with no log entry
						// and no change.
						if (!carrier.isAccumulationInput()) {
							return;
						}

						entity.getCore().logInfo(entity, "manually stuck overhead carrier " + carrier);
						carrier.setStuck(true);
					}
				});
				getAnimation().refresh();
			}
		});

		JButton unstuckButton = DialogUtils.createButton("Unstuck", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						OverheadCarrier carrier = (OverheadCarrier) entity;
						// Unstuck has no accumulation-input check. It logs and clears the flag on
						// any carrier.
						entity.getCore().logInfo(entity, "manually unstuck overhead carrier " + carrier);
						carrier.setStuck(false);
					}
				});
				getAnimation().refresh();
			}
		});

		// The fields are created after the buttons, which is fine because the listeners only read
		// them when clicked. They must exist before onPrepare writes to them.
		carrierId = new JTextField();
		orderNumberInput = new JTextField();
		mfsIdInput = new JTextField();

		JPanel panel = new JPanel();
		// Twelve rows match the twelve components added below, one component per row.
		panel.setLayout(new GridLayout(12, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Carrier Id:", carrierId));
		panel.add(setCarrierIdButton);
		panel.add(new JSeparator());
		panel.add(DialogUtils.createLabelledComponent("Sorter Order Number:", orderNumberInput));
		panel.add(DialogUtils.createLabelledComponent("Sorter Mfs Id:", mfsIdInput));
		panel.add(setDataButton);
		panel.add(new JSeparator());
		panel.add(setNoReadButton);
		panel.add(destroyButton);
		panel.add(new JSeparator());
		panel.add(stuckButton);
		panel.add(unstuckButton);
		return panel;
	}

	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		OverheadCarrier carrier = (OverheadCarrier) pEntity;
		// The carrier id goes through String.valueOf, so the field shows its string form whatever
		// type getCarrierId returns.
		carrierId.setText(String.valueOf(carrier.getCarrierId()));
		orderNumberInput.setText(String.valueOf(carrier.getOrderNumber()));
		mfsIdInput.setText(String.valueOf(carrier.getMfsKey()));
	}
}

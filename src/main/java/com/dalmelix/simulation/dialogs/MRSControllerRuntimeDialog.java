/*
 * Runtime dialog for an MRS controller entity that adds an "MRS Order" tab with four aisle
 * selectors and three order buttons. Each button builds a TT2510 telegram addressed with the
 * controller's MRS, sender and receiver ids and passes it to the controller's onTelegram. The
 * handlers do not build the telegram on the Swing thread: they queue a Runnable with the entity
 * core's addExternalEvent and then refresh the animation. onPrepare refills the aisle boxes from
 * the controller's aisle count, so onCreate, which creates the boxes, has to run before it. Single
 * mode uses only aisle 1, picking mode uses all four, and ventilation mode sends zero for every
 * aisle.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.AbstractMRSController;
import com.dalmelix.simulation.telegrams.ngkp.TT2510;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MRSControllerRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Created in createSingleModePanel; prepareAisles and the order methods read whatever instance
	 * these fields hold.
	 */
	protected JComboBox<String> aisle1Box;
	protected JComboBox<String> aisle2Box;
	protected JComboBox<String> aisle3Box;
	protected JComboBox<String> aisle4Box;

	public MRSControllerRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(360, 480);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs after super.onCreate and adds its tab to the inherited tabbedPane.
		JPanel stateTab = DialogUtils.createTabPanel("MRS Order", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createSingleModePanel());
	}

	public JPanel createSingleModePanel() {

		aisle1Box = new JComboBox<String>();
		aisle2Box = new JComboBox<String>();
		aisle3Box = new JComboBox<String>();
		aisle4Box = new JComboBox<String>();

		DialogUtils.enableAutoCompletion(aisle1Box);
		DialogUtils.enableAutoCompletion(aisle2Box);
		DialogUtils.enableAutoCompletion(aisle3Box);
		DialogUtils.enableAutoCompletion(aisle4Box);

		JButton singleModeOrderButton = new JButton();
		JButton pickingModeOrderButton = new JButton();
		JButton ventilationModeOrderButton = new JButton();

		singleModeOrderButton = DialogUtils.createButton("Single Mode", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The order is queued on the entity's core rather than built here, so the combo
				// box selections are read when the core runs the event, not at the moment of the
				// click.
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						createSingleModeOrder();
					}
				});
				getAnimation().refresh();
			}
		});

		pickingModeOrderButton = DialogUtils.createButton("Picking Mode", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						createPickingModeOrder();
					}
				});
				getAnimation().refresh();
			}
		});

		ventilationModeOrderButton = DialogUtils.createButton("Ventilation Mode", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						createVentilationModeOrder();
					}
				});
				getAnimation().refresh();
			}
		});

		JPanel panel = new JPanel();
		// Seven rows: four labelled aisle boxes, then the three buttons, with 5 px gaps.
		panel.setLayout(new GridLayout(7, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("Picking Aisle 1:", aisle1Box, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Picking Aisle 2:", aisle2Box, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Picking Aisle 3:", aisle3Box, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Picking Aisle 4:", aisle4Box, 100, 200));

		panel.add(singleModeOrderButton);
		panel.add(pickingModeOrderButton);
		panel.add(ventilationModeOrderButton);

		return panel;
	}

	public void prepareAisles(AbstractMRSController rackController) {
		// The bound is inclusive and starts at 0. With getNumberOfAisles() == 3 each box offers
		// "0", "1", "2" and "3". The boxes are emptied before the items are added.
		aisle1Box.removeAllItems();
		aisle2Box.removeAllItems();
		aisle3Box.removeAllItems();
		aisle4Box.removeAllItems();
		for (int aisle = 0; aisle <= rackController.getNumberOfAisles(); aisle++) {
			aisle1Box.addItem(Integer.toString(aisle));
			aisle2Box.addItem(Integer.toString(aisle));
			aisle3Box.addItem(Integer.toString(aisle));
			aisle4Box.addItem(Integer.toString(aisle));
		}
	}

	public void createSingleModeOrder() {
		// Casts the inherited entity, so this dialog only works for AbstractMRSController
		// entities, the same assumption onPrepare makes.
		AbstractMRSController controller = (AbstractMRSController) entity;
		try {
			TT2510 order = new TT2510();
			order.setOrder(TT2510.SINGLE_MODE_ORDER);
			order.setMrsId(controller.getMrsId());
			order.setSenderID(controller.getSenderId());
			order.setReceiverID(controller.getReceiverId());
			// An empty box yields a null selection, and Integer.parseInt(null) throws
			// NumberFormatException; the catch below logs it, and no telegram is sent.
			order.setPickingAisle1(Integer.parseInt((String) aisle1Box.getSelectedItem()));
			controller.onTelegram(order);
		} catch (Exception e) {
			entity.getCore().logError(entity, "unable to create movement request (open aisle): input data invalid", e);
		}
	}

	public void createPickingModeOrder() {
		AbstractMRSController controller = (AbstractMRSController) entity;
		try {
			TT2510 order = new TT2510();
			order.setOrder(TT2510.PICKING_MODE_ORDER);
			order.setMrsId(controller.getMrsId());
			order.setSenderID(controller.getSenderId());
			order.setReceiverID(controller.getReceiverId());
			// All four selections are parsed, and one invalid value aborts the whole order.
			order.setPickingAisle1(Integer.parseInt((String) aisle1Box.getSelectedItem()));
			order.setPickingAisle2(Integer.parseInt((String) aisle2Box.getSelectedItem()));
			order.setPickingAisle3(Integer.parseInt((String) aisle3Box.getSelectedItem()));
			order.setPickingAisle4(Integer.parseInt((String) aisle4Box.getSelectedItem()));
			controller.onTelegram(order);
		} catch (Exception e) {
			entity.getCore().logError(entity, "unable to create movement request (open aisle): input data invalid", e);
		}
	}

	public void createVentilationModeOrder() {
		AbstractMRSController controller = (AbstractMRSController) entity;
		try {
			TT2510 order = new TT2510();
			order.setOrder(TT2510.VENTILATION_MODE_ORDER);
			order.setMrsId(controller.getMrsId());
			order.setSenderID(controller.getSenderId());
			order.setReceiverID(controller.getReceiverId());
			// Fixed zeros: the aisle boxes are ignored in ventilation mode.
			order.setPickingAisle1(0);
			order.setPickingAisle2(0);
			order.setPickingAisle3(0);
			order.setPickingAisle4(0);
			controller.onTelegram(order);
		} catch (Exception e) {
			entity.getCore().logError(entity, "unable to create movement request (open aisle): input data invalid", e);
		}
	}

	@Override
	public void onPrepare(Entity _entity) {
		super.onPrepare(_entity);
		// The aisle choices are rebuilt on every prepare, so they follow the current controller's
		// aisle count.
		AbstractMRSController rackController = (AbstractMRSController) entity;
		prepareAisles(rackController);
	}

	public JComboBox<String> getAisle1Box() {
		return aisle1Box;
	}

	public void setAisle1Box(JComboBox<String> aisle1Box) {
		this.aisle1Box = aisle1Box;
	}

	public JComboBox<String> getAisle2Box() {
		return aisle2Box;
	}

	public void setAisle2Box(JComboBox<String> aisle2Box) {
		this.aisle2Box = aisle2Box;
	}

	public JComboBox<String> getAisle3Box() {
		return aisle3Box;
	}

	public void setAisle3Box(JComboBox<String> aisle3Box) {
		this.aisle3Box = aisle3Box;
	}

	public JComboBox<String> getAisle4Box() {
		return aisle4Box;
	}

	public void setAisle4Box(JComboBox<String> aisle4Box) {
		this.aisle4Box = aisle4Box;
	}
}

/*
 * Builds the runtime tab for an overhead carrier stop. It has five buttons: manual open, manual
 * close, auto-ingoing on and off, and an error toggle. Every button queues its work as a Runnable
 * through the entity core's addExternalEvent and then refreshes the animation. The auto-ingoing
 * buttons build an RCE auto-ingoing request, pass it to the stop's onRceTelegram, and then have
 * the stop send its automatic ingoing response.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.OverheadCarrierStop;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.ocs.telegram.RceMessageCAAutoIngoingMessageRequest;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OverheadCarrierStopRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	public OverheadCarrierStopRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(300, 320);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		JPanel carrierTab = DialogUtils.createTabPanel("Carrier Stop", tabbedPane);
		carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrierTab.add(destroyPanel());
	}

	public JPanel destroyPanel() {
		JButton stopOpenButton = DialogUtils.createButton("Manual Open", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The cast happens at click time, so the queued Runnable acts on the stop that the
				// dialog showed when the button was pressed.
				OverheadCarrierStop stop = (OverheadCarrierStop) entity;
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						stop.onOpen();
					}
				});
				getAnimation().refresh();
			}
		});

		JButton stopCloseButton = DialogUtils.createButton("Manual Close", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadCarrierStop stop = (OverheadCarrierStop) entity;
				entity.getCore()
					.addExternalEvent(new Runnable() {
						@Override
						public void run() {
							stop.onClose();
						}
					});
				getAnimation().refresh();
			}

		});
		JButton autoIngoingOnButton = DialogUtils.createButton("Auto Ingoing On", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					// This field initializer runs when the anonymous Runnable is constructed,
					// which is at click time, so the stop is fixed before the event is queued.
					OverheadCarrierStop unit = (OverheadCarrierStop) entity;

					@Override
					public void run() {
						RceMessageCAAutoIngoingMessageRequest autoIngoingRequest = new RceMessageCAAutoIngoingMessageRequest();
						autoIngoingRequest.setIngoingMode(RceMessageCAAutoIngoingMessageRequest.AutoIngoing.SET);
						// The request is applied first and the response is sent second. Both
						// auto-ingoing buttons keep this order within a single queued event.
						unit.onRceTelegram(autoIngoingRequest);
						unit.sendAutomaticIngoingResponse();
					}
				});
				getAnimation().refresh();
			}
		});

		JButton autoIngoingOffButton = DialogUtils.createButton("Auto Ingoing Off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					OverheadCarrierStop unit = (OverheadCarrierStop) entity;

					@Override
					public void run() {
						RceMessageCAAutoIngoingMessageRequest autoIngoingRequest = new RceMessageCAAutoIngoingMessageRequest();
						// The only difference from the On button is the mode: CLEAN here, SET
						// there.
						autoIngoingRequest.setIngoingMode(RceMessageCAAutoIngoingMessageRequest.AutoIngoing.CLEAN);
						unit.onRceTelegram(autoIngoingRequest);
						unit.sendAutomaticIngoingResponse();
					}
				});
				getAnimation().refresh();
			}
		});

		JButton errorOnButton = DialogUtils.createButton("Error on/off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// This toggles the error state. An entity that is currently in error gets
						// onErrorOff, and otherwise it gets onErrorOn.
						if (entity.isError()) {
							entity.onErrorOff();
						} else {
							entity.onErrorOn();
						}
					}
				});
				getAnimation().refresh();
			}
		});

		JPanel panel = new JPanel();
		// Five rows hold the five buttons, one button per row.
		panel.setLayout(new GridLayout(5, 1, 5, 5));
		panel.add(stopOpenButton);
		panel.add(stopCloseButton);
		panel.add(autoIngoingOnButton);
		panel.add(autoIngoingOffButton);
		panel.add(errorOnButton);
		return panel;
	}
}

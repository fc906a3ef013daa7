/*
 * Lets a user fill in a TT0833 telegram field by field and send it through the pallet controller
 * whose conveyor system number matches the one entered. onCreate builds one tab, and createPanel
 * fills it through AddFields and adds a Send button. The button queues sendTelegram as an external
 * event on the entity's core. sendTelegram first calls findController, which stores the match in
 * the controller field, then sets topic, subtype, version and every bit from the content offset up
 * to byte 98.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.TT08xxPalletController;
import com.dalmelix.simulation.telegrams.ngkp.TT0833;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TT08xxTelegramRobotRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set again by findController on each send and left null when no controller matches, in which
	 * case sendTelegram returns before using it.
	 */
	private TT08xxPalletController controller = null;

	protected JTextField tt08xx_system;
	
	private static final String TR_TT0833 = "TT0833";
	protected JTextField tt0833_topic;
	protected JTextField tt0833_subtype;
	protected JTextField tt0833_version;
	/**
	 * Only this many bytes after the content offset can be edited; later bytes up to 98 are always
	 * sent as all ones.
	 */
	private static final int TT0833_MAXBYTES = 10;
	protected JTextField[] tt0833_bytes;

	@Override
	public void onCreate() {
		super.onCreate();
		JPanel tab = null;
		
		tab = DialogUtils.createTabPanel(TR_TT0833, tabbedPane);
		tab.setLayout(new FlowLayout(FlowLayout.LEFT));
		tab.add(createPanel(TR_TT0833));
	}

	/**
	 * Row 0 holds the system field for any type; rows 1 to 3 and the byte rows 4 to 13 are added
	 * only for TT0833, leaving row 14 empty above the Send button at row 15.
	 */
	public void AddFields(String telegramtype, JPanel panel) {
		GridBagConstraints c = new GridBagConstraints();

		tt08xx_system = new JTextField("1");
		tt08xx_system.setColumns(2);
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = 0;
		c.gridy = 0;
		panel.add(DialogUtils.createLabelledComponent("Conveyor system:",tt08xx_system),c);

		if (telegramtype.equals(TR_TT0833)) {
			tt0833_topic = new JTextField("1");
			tt0833_topic.setColumns(2);
			tt0833_subtype = new JTextField("0");
			tt0833_subtype.setColumns(2);
			tt0833_version = new JTextField("0");
			tt0833_version.setColumns(2);
			c.gridx = 0;
			c.gridy = 1;
			panel.add(DialogUtils.createLabelledComponent("Topic:", tt0833_topic),c);
			c.gridx = 0;
			c.gridy = 2;
			panel.add(DialogUtils.createLabelledComponent("Subtype:",tt0833_subtype),c);
			c.gridx = 0;
			c.gridy = 3;
			panel.add(DialogUtils.createLabelledComponent("Version:",tt0833_version),c);

			c.gridwidth = 1;

			if (telegramtype.equals(TR_TT0833)) {
				tt0833_bytes = new JTextField[TT0833_MAXBYTES];
				for (int i = 0; i < TT0833_MAXBYTES; i++) {
					c.gridy = 4 + i;
					tt0833_bytes[i] = new JTextField();
					tt0833_bytes[i].setColumns(6);
					panel.add(DialogUtils.createLabelledComponent(String.format("Byte %d: LSB...MSB:", i), tt0833_bytes[i]),c);
				}
			}

		}
	}
	
	public void sendTelegram(String telegramtype) {
		if (!findController())
			return;
		
		entity.getCore().logInfo(this, "Sending telegram: " + telegramtype);

		
		if (telegramtype.equals(TR_TT0833)) {
			TT0833 tt0833 = new TT0833();
			tt0833.setTopic(IntegerProperty.parseInteger(tt0833_topic.getText(), 0));
			tt0833.setSubType(IntegerProperty.parseInteger(tt0833_subtype.getText(), 0));
			tt0833.setVersion(IntegerProperty.parseInteger(tt0833_version.getText(), 0));
			// Bits default to 1 unless the byte field holds exactly eight digits
			for (int byteIndex = tt0833.getContentOffset(); byteIndex < 99; byteIndex++) {
				for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
					boolean bit=true;
					// Byte index minus the content offset picks the field, so with an offset of k,
					// byte k+2 reads tt0833_bytes[2].
					if (byteIndex < TT0833_MAXBYTES + tt0833.getContentOffset()) {
						if (tt0833_bytes[byteIndex-tt0833.getContentOffset()].getText().length() == 8)
						{
							// Character i sets bit i, so the first character is bit 0, matching
							// the LSB-first label; for example "10000000" sets bit 0 and clears
							// bits 1 to 7, and any character other than '0' counts as 1.
							String tt = tt0833_bytes[byteIndex-tt0833.getContentOffset()].getText().substring(bitIndex, bitIndex+1);
							bit = !tt.equals("0");
						}
					}
					tt0833.setBit(bit,byteIndex, bitIndex);
				}
			}
			controller.sendTelegram(tt0833, entity);
		}
	}

	public TT08xxTelegramRobotRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(300, 600);
	}

	public JPanel createPanel(final String telegramtype){
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		AddFields(telegramtype,panel);
		
		JButton sendButton = DialogUtils.createButton("Send", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The fields are read only when the core runs this queued event, not at click
				// time, and the refresh below runs without waiting for it.
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() { sendTelegram(telegramtype);}
				});

				getAnimation().refresh();
			}
		});
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = 0;
		c.gridy = 15;
		panel.add(sendButton,c);
		
		return panel;
	}
	
	boolean findController() {
		// Cleared first so a controller found by an earlier send is not reused when no entity
		// matches now.
		controller = null;
		for (Entity ent : entity.getCore().getEntities()) {
			if (!(ent instanceof TT08xxPalletController))
				continue;
			
			TT08xxPalletController cont = (TT08xxPalletController)ent;
			
			// Text that parseInteger cannot read is compared as its default of 0; the first
			// matching controller in the core's entity order wins.
			if (cont.getConveyorSystem()==IntegerProperty.parseInteger(tt08xx_system.getText(), 0))
			{
				controller = cont;
				break;
			}
		}
		
		if (controller==null)
		{
			entity.getCore().logError(this, "No TT08xx pallet controller found!");
			return false;
		}
		else return true;
	}

}

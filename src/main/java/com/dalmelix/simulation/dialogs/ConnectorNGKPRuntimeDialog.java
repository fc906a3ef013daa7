/*
 * Swing runtime dialog for a ConnectorNGKP entity, with three tabs: a read-only table of the
 * connector's connections and their link states, an XML telegram editor and a hex telegram editor.
 * show() stores the entity, fills the table and makes the dialog visible. Every handler casts the
 * inherited entity field to ConnectorNGKP, so show must run before any button is used. Both editor
 * tabs list the same telegram classes; choosing one writes a default instance's XML or hex form
 * into the text area as a template. "To" buttons pass the decoded telegram to
 * connector.receiveTelegram; "From" buttons call connector.sendTelegram with the entity as sender.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorNGKPConnection;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT0750;
import com.dalmelix.simulation.telegrams.ngkp.TT0751;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0830;
import com.dalmelix.simulation.telegrams.ngkp.TT0833;
import com.dalmelix.simulation.telegrams.ngkp.TT0839;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.telegrams.ngkp.TT11;
import com.dalmelix.simulation.telegrams.ngkp.TT110;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1215Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1216;
import com.dalmelix.simulation.telegrams.ngkp.TT1240Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1243Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1010;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1020;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2010;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2020;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2040;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype4010;
import com.dalmelix.simulation.telegrams.ngkp.TT1413Subtype1020;
import com.dalmelix.simulation.telegrams.ngkp.TT1413Subtype2020;
import com.dalmelix.simulation.telegrams.ngkp.TT1430Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype1;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype11;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype3;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype5;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype7;
import com.dalmelix.simulation.telegrams.ngkp.TT1518Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1519Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1530Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1533Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1611Subtype1010Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1630Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1636Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT19;
import com.dalmelix.simulation.telegrams.ngkp.TT1911;
import com.dalmelix.simulation.telegrams.ngkp.TT2310;
import com.dalmelix.simulation.telegrams.ngkp.TT2311;
import com.dalmelix.simulation.telegrams.ngkp.TT2330;
import com.dalmelix.simulation.telegrams.ngkp.TT2337;
import com.dalmelix.simulation.telegrams.ngkp.TT2510;
import com.dalmelix.simulation.telegrams.ngkp.TT2530Version0;
import com.dalmelix.simulation.telegrams.ngkp.TT2531Version0;
import com.dalmelix.simulation.telegrams.ngkp.TT30;
import com.dalmelix.simulation.telegrams.ngkp.TT31;
import com.dalmelix.simulation.telegrams.ngkp.TT33;
import com.dalmelix.simulation.telegrams.ngkp.TT34;
import com.dalmelix.simulation.telegrams.ngkp.TT39;
import com.dalmelix.simulation.telegrams.ngkp.TT7010;
import com.dalmelix.simulation.telegrams.ngkp.TT7011;
import com.dalmelix.simulation.telegrams.ngkp.TT7030;
import com.dalmelix.simulation.telegrams.ngkp.TT7031;
import com.dalmelix.simulation.telegrams.ngkp.TT7032;
import com.dalmelix.simulation.telegrams.ngkp.TT7033;
import com.dalmelix.simulation.telegrams.ngkp.TT7034;
import com.dalmelix.simulation.telegrams.ngkp.TT7035;
import com.dalmelix.simulation.telegrams.ngkp.TT7036;
import com.dalmelix.simulation.telegrams.ngkp.TT7037;
import com.dalmelix.simulation.telegrams.ngkp.TT9001;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Builds its tabs once, in the constructor, and reads all live data from whatever entity the last
 * show call supplied.
 */
public class ConnectorNGKPRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	// connection tab
	protected BasicTable connections;
	/**
	 * Connect and Disconnect are never both enabled: onUpdate enables exactly one of them, based
	 * on connector.isConnectionsStarted().
	 */
	protected JButton remove;
	protected JButton connect;
	protected JButton disconnect;	
	protected JButton refresh;
	
	// telegram tabs
	protected JComboBox<Class<?>> comboXml;
	/**
	 * Both combo boxes hold telegram Class objects rather than instances. The selected class is
	 * instantiated reflectively, so every listed type needs an accessible no-argument constructor
	 * and must be an NGKPTelegram.
	 */
	protected JComboBox<Class<?>> comboHex;
	/**
	 * The editor text is replaced whenever the matching combo selection changes, so typed edits
	 * are lost when the user switches telegram type.
	 */
	protected JTextArea inputXml;
	protected JTextArea inputHex;
	/**
	 * The "To" and "From" buttons on the same tab read the same text area and differ only in which
	 * connector method receives the decoded telegram.
	 */
	protected JButton sendXmlButtonTo;
	protected JButton sendHexButtonTo;
	protected JButton sendXmlButtonFrom;
	protected JButton sendHexButtonFrom;
	
	/**
	 * Lays out the dialog and keeps it hidden; it first becomes visible through show, after an
	 * entity has been assigned.
	 */
	public ConnectorNGKPRuntimeDialog(JFrame parent) {
		super(parent);
		
		setLayout(new BorderLayout());
		setSize(800, 600);
		setLocationRelativeTo(null);			
		
		// The inherited tabbedPane must exist before onCreate runs, because every createTabPanel
		// call there receives it.
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		onCreate();		
		
		add(tabbedPane, BorderLayout.CENTER);
		setVisible(false);
	}
	
	/**
	 * Initializes the dialog.
	 */
	public void onCreate(){
		JPanel connectionTab = DialogUtils.createTabPanel("Connections", tabbedPane);		
		connectionTab.setLayout(new BorderLayout());
		connectionTab.add(createConnectionsTab(), BorderLayout.CENTER);
		
		JPanel telegramXmlTab = DialogUtils.createTabPanel("Xml Telegrams", tabbedPane);		
		telegramXmlTab.setLayout(new BorderLayout());
		telegramXmlTab.add(createXmlPanel(), BorderLayout.CENTER);
		
		JPanel telegraHexTab = DialogUtils.createTabPanel("Hex Telegrams", tabbedPane);		
		telegraHexTab.setLayout(new BorderLayout());
		telegraHexTab.add(createHexPanel(), BorderLayout.CENTER);
	}

	/**
	 * The order of the nine column names sets the column indexes 0 to 8 that onUpdate writes with
	 * setValueAt. Reordering them here means changing those indexes too.
	 */
	public JPanel createConnectionsTab() {
		connections = new BasicTable( new String[] {
				"name",
				"type", 
				"senderId",
				"receiverId",				
				"senderPort", 
				"receiverPort",
				"senderState", 
				"receiverState",
				"connectedIp"
		});
		
		// Every column is read-only because the table only displays connector state and is
		// rewritten on each onUpdate.
		connections.setEditable(0, false);
		connections.setEditable(1, false);
		connections.setEditable(2, false);
		connections.setEditable(3, false);
		connections.setEditable(4, false);
		connections.setEditable(5, false);
		connections.setEditable(6, false);
		connections.setEditable(7, false);
		connections.setEditable(8, false);
		
		// Each of the Connect and Disconnect handlers calls onUpdate right after its connector
		// call, so the state icons and the enabled button flip at once.
		connect = DialogUtils.createButton("Connect", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				ConnectorNGKP connector = (ConnectorNGKP)entity;
				connector.connect();
				onUpdate();
			}
		});
		
		disconnect = DialogUtils.createButton("Disconnect", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				ConnectorNGKP connector = (ConnectorNGKP)entity;
				connector.disconnect();
				onUpdate();
			}
		});
		
		remove = DialogUtils.createButton("Remove", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The result is null when the user cancels, and then nothing is removed. Otherwise
				// the text is parsed with IntegerProperty.parseInteger, with 0 passed as the
				// default.
				String type = JOptionPane.showInputDialog(ConnectorNGKPRuntimeDialog.this, "Telegram type to remove from queue", "Select", JOptionPane.QUESTION_MESSAGE );
				if (type!=null){
					int telegramType = IntegerProperty.parseInteger( type, 0 );
					ConnectorNGKP connector = (ConnectorNGKP)entity;
					// The connector reports how many queued telegrams matched the type, and that
					// count is shown to the user. The table is not refreshed here.
					int result = connector.remove(telegramType);
					DialogUtils.showInfo(result + " telegrams removed", ConnectorNGKPRuntimeDialog.this);
				}
			}
		});
		
		// Rereads the connector state on demand through the same onUpdate that show and the
		// Connect and Disconnect buttons use.
		refresh = DialogUtils.createButton("Refresh", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onUpdate();
			}
		});

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(connect);
		buttons.add(disconnect);
		buttons.add(remove);
		buttons.add(refresh);
		
		
		JPanel tab = new JPanel();
		tab.setLayout(new BorderLayout());
		tab.add(new JScrollPane(connections), BorderLayout.CENTER);
		tab.add(buttons, BorderLayout.SOUTH);
		
		return tab;
	}
	
	/**
	 * The item listener is attached only after fillComboBox has run, so adding the items does not
	 * regenerate the template. The listener reacts to later changes of selection.
	 */
	public JPanel createXmlPanel() {
		inputXml = new JTextArea();
		
		comboXml = new JComboBox<Class<?>>();
		fillComboBox(comboXml);
		
		comboXml.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					changeXmlTelegram();
				}
			}
		);
		comboXml.setSelectedIndex(0);
		
		
		sendXmlButtonTo = new JButton("Send Telegram To");
		sendXmlButtonTo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendXmlTelegramTo();
			}
		});
		
		sendXmlButtonFrom = new JButton("Send Telegram From");
		sendXmlButtonFrom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendXmlTelegramFrom();
			}
		});
		
		JPanel xmlComboPanel = new JPanel();
		xmlComboPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		xmlComboPanel.add(comboXml);
		
		JPanel xmlButtonPanel = new JPanel();
		xmlButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		xmlButtonPanel.add(sendXmlButtonTo);
		xmlButtonPanel.add(sendXmlButtonFrom);
		
		JPanel xmlPanel = new JPanel();
		xmlPanel.setLayout(new BorderLayout());
		xmlPanel.add(xmlComboPanel, BorderLayout.NORTH);
		xmlPanel.add(new JScrollPane(inputXml), BorderLayout.CENTER);
		xmlPanel.add(xmlButtonPanel, BorderLayout.SOUTH);
		
		return xmlPanel;
	}
	
	public JPanel createHexPanel() {
		inputHex = new JTextArea();
		
		comboHex = new JComboBox<Class<?>>();
		// Here the listener is registered before the list is filled, so a selection change caused
		// by adding the items already writes a hex template.
		comboHex.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					changeHexTelegram();
				}
			}
		);
		
		fillComboBox(comboHex);
		comboHex.setSelectedIndex(0);
		
		sendHexButtonTo = new JButton("Send Telegram To");
		sendHexButtonTo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendHexTelegramTo();
			}
		});
		
		sendHexButtonFrom = new JButton("Send Telegram From");
		sendHexButtonFrom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendHexTelegramFrom();
			}
		});
		
		JPanel rawComboPanel = new JPanel();
		rawComboPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		rawComboPanel.add(comboHex);
		
		JPanel rawButtonPanel = new JPanel();
		rawButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		rawButtonPanel.add(sendHexButtonTo);
		rawButtonPanel.add(sendHexButtonFrom);
		
		JPanel rawPanel = new JPanel();
		rawPanel.setLayout(new BorderLayout());
		rawPanel.add(rawComboPanel, BorderLayout.NORTH);
		rawPanel.add(new JScrollPane(inputHex), BorderLayout.CENTER);
		rawPanel.add(rawButtonPanel, BorderLayout.SOUTH);
		
		return rawPanel;
	}
	
	/**
	 * Both combo boxes are filled from this one list, in the same order, so index 0 is TT0750 on
	 * both tabs. A type added here appears on both tabs and must support both XML marshalling and
	 * toHex.
	 */
	public void fillComboBox(JComboBox<Class<?>> comboBox) {
		comboBox.addItem(TT0750.class);
		comboBox.addItem(TT0751.class);
		comboBox.addItem(TT0810.class);
		comboBox.addItem(TT0811.class);
		comboBox.addItem(TT0830.class);
		comboBox.addItem(TT0833.class);
		comboBox.addItem(TT0839.class);
		comboBox.addItem(TT10.class);
		comboBox.addItem(TT11.class);
		comboBox.addItem(TT110.class);
		comboBox.addItem(TT1214Version1.class);
		comboBox.addItem(TT1215Version1.class);
		comboBox.addItem(TT1216.class);
		comboBox.addItem(TT1240Version1.class);
		comboBox.addItem(TT1243Version1.class);
		comboBox.addItem(TT13.class);
		comboBox.addItem(TT1411Subtype1010.class);
		comboBox.addItem(TT1411Subtype1020.class);
		comboBox.addItem(TT1411Subtype2010.class);
		comboBox.addItem(TT1411Subtype2020.class);
		comboBox.addItem(TT1411Subtype2040.class);
		comboBox.addItem(TT1411Subtype4010.class);
		comboBox.addItem(TT1413Subtype1020.class);
		comboBox.addItem(TT1413Subtype2020.class);
		comboBox.addItem(TT1430Version1.class);
		comboBox.addItem(TT1434Version1.class);
		comboBox.addItem(TT1510Subtype1.class);
		comboBox.addItem(TT1510Subtype3.class);
		comboBox.addItem(TT1510Subtype5.class);
		comboBox.addItem(TT1510Subtype7.class);
		comboBox.addItem(TT1510Subtype11.class);
		comboBox.addItem(TT1518Version1.class);
		comboBox.addItem(TT1519Version1.class);
		comboBox.addItem(TT1530Version1.class);
		comboBox.addItem(TT1533Version1.class);
		comboBox.addItem(TT1611Subtype1010Version1.class);
		comboBox.addItem(TT1630Version1.class);
		comboBox.addItem(TT1636Version1.class);
		comboBox.addItem(TT19.class);
		comboBox.addItem(TT1911.class);
		comboBox.addItem(TT2310.class);
		comboBox.addItem(TT2311.class);
		comboBox.addItem(TT2330.class);
		comboBox.addItem(TT2337.class);
		comboBox.addItem(TT2510.class);
		comboBox.addItem(TT2530Version0.class);
		comboBox.addItem(TT2531Version0.class);
		comboBox.addItem(TT30.class);
		comboBox.addItem(TT31.class);
		comboBox.addItem(TT33.class);
		comboBox.addItem(TT34.class);
		comboBox.addItem(TT39.class);
		comboBox.addItem(TT7010.class);
		comboBox.addItem(TT7011.class);
		comboBox.addItem(TT7030.class);
		comboBox.addItem(TT7031.class);
		comboBox.addItem(TT7032.class);
		comboBox.addItem(TT7033.class);
		comboBox.addItem(TT7034.class);
		comboBox.addItem(TT7035.class);
		comboBox.addItem(TT7036.class);
		comboBox.addItem(TT7037.class);
		comboBox.addItem(TT9001.class);
	}
	
	/**
	 * Refreshes contents of the dialog.	
	 */
	public void onUpdate(){
		ConnectorNGKP connector = (ConnectorNGKP)entity;
		
		connections.setRowCount(connector.getConnections().size());
		int row = 0;		
		for(ConnectorNGKPConnection connection : connector.getConnections()){
			connections.setValueAt(connection.getName(), row, 0);
			connections.setValueAt(connection.getType(), row, 1);			
			connections.setValueAt(Integer.toString(connection.getSenderId()), row, 2);
			connections.setValueAt(Integer.toString(connection.getReceiverId()), row, 3);						
			connections.setValueAt(Integer.toString(connection.getSenderPort()), row, 4);
			connections.setValueAt(Integer.toString(connection.getReceiverPort()), row, 5);
			
			// The sender and receiver states are looked up by connection name. Each becomes a
			// colour icon through getTableIcon, combined with the connector-wide started flag.
			boolean senderConnected = connector.isConnected(connection.getSenderName());
			boolean receiverConnected = connector.isConnected(connection.getReceiverName());
			
			connections.setValueAt(getTableIcon(senderConnected, connector.isConnectionsStarted()), row, 6);
			connections.setValueAt(getTableIcon(receiverConnected, connector.isConnectionsStarted()), row, 7);
			
			// The IP column is looked up by sender name only, so the receiver side never
			// contributes an address.
			String connectedIp = connector.getConnectedIp(connection.getSenderName());
			
			connections.setValueAt(connectedIp, row, 8);
			row++;
		}
		
		connect.setEnabled(!connector.isConnectionsStarted());
		disconnect.setEnabled(connector.isConnectionsStarted());
	}
	
	/**
	 * Returns appropriate icon on connection state
	 * @param isConnected whether the connection is established
	 * @param isStarted whether the connections have been started
	 * @return icon.
	 */
	public BasicTable.BasicTableIcon getTableIcon(boolean isConnected, boolean isStarted){
		if (isConnected) return BasicTable.ICON_GREEN;
		if (isStarted) return BasicTable.ICON_YELLOW;
		return BasicTable.ICON_GRAY;
	}
	
	/**
	 * Parses the editor text as the type selected in the XML combo box and feeds the result to
	 * receiveTelegram. A null result and a thrown exception both show the same error, and only the
	 * exception is also logged as a warning.
	 */
	public void sendXmlTelegramTo() {
		try {
			ConnectorNGKP connector = (ConnectorNGKP)entity;
			Class<?> clazz = (Class<?>) comboXml.getSelectedItem();
			NGKPTelegram telegram = fromXML(inputXml.getText().trim(), clazz);
			
			if ( telegram!=null ) {
				connector.receiveTelegram(telegram);
			} else {					
				JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			entity.logWarn("sendXmlTelegramTo fails: " + e.toString());
			JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * The telegram type comes from decoding the hex text itself; the hex combo box only supplies
	 * templates. Exceptions here are reported to the user but not logged.
	 */
	public void sendHexTelegramTo() {
		try {
			ConnectorNGKP connector = (ConnectorNGKP)entity;
			NGKPTelegram telegram = connector.decodeTelegram(inputHex.getText().trim());

			if ( telegram!=null ){
				connector.receiveTelegram(telegram);
			} else {					
				JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from hex string. ", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from hex string. ", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Unlike the hex variant, this does no port lookup: the XML-built telegram is handed to
	 * sendTelegram with whatever port it already carries.
	 */
	public void sendXmlTelegramFrom() {
		try {
			ConnectorNGKP connector = (ConnectorNGKP)entity;
			Class<?> clazz = (Class<?>) comboXml.getSelectedItem();
			NGKPTelegram telegram = fromXML(inputXml.getText().trim(), clazz);
			
			if (telegram != null) {
				connector.sendTelegram(entity, telegram);
			} else {					
				JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			entity.logWarn("sendXmlTelegramFrom fails: " + e.toString());
			JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void sendHexTelegramFrom() {
		try {
			ConnectorNGKP connector = (ConnectorNGKP)entity;			
			NGKPTelegram telegram = connector.decodeTelegram(inputHex.getText().trim());

			if ( telegram!=null ){
				
				// Takes the sender port of the first connection whose sender ID equals the
				// telegram's sender ID. For example, with sender ID 5 and connections having
				// sender IDs 3 and 5, the second connection's port is used.
				for(ConnectorNGKPConnection con : connector.getConnections()){
					if(con.getSenderId() == telegram.getSenderID()){
						telegram.setPort(con.getSenderPort());
						break;
					}
				}
				
				// Port 0 stands for "no matching connection". The telegram is dropped with a
				// warning instead of being sent.
				if(telegram.getPort()==0){
					JOptionPane.showMessageDialog(this, "Can't find connection for sender id "+telegram.getSenderID(), "Warning", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				connector.sendTelegram(entity, telegram);
			} else {					
				JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from hex string. ", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from hex string. ", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Creates a default instance of the selected class and shows its XML form. A failure such as a
	 * missing constructor, a wrong type or a JAXB error shows an error dialog and leaves the
	 * editor text unchanged.
	 */
	public void changeXmlTelegram() {
		try {
			Class<?> clazz = (Class<?>) comboXml.getSelectedItem();
			NGKPTelegram telegram = (NGKPTelegram) clazz.getDeclaredConstructor().newInstance();
			String str = toXML(telegram);
			inputXml.setText(str);
			inputXml.setCaretPosition(0);		
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to encode telegram.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Same as the XML variant, but encodes the default instance with toHex.
	 */
	public void changeHexTelegram() {
		try {
			Class<?> clazz = (Class<?>) comboHex.getSelectedItem();
			NGKPTelegram telegram = (NGKPTelegram) clazz.getDeclaredConstructor().newInstance();
			String str = telegram.toHex();
			inputHex.setText(str);
			inputHex.setCaretPosition(0);		
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to encode telegram.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Unmarshals by the declared class, not by the root element name. This is why text produced by
	 * toXML, whose root element is the class name, reads back correctly, and why the combo
	 * selection decides the type. A new JAXBContext is built on every call.
	 */
	public NGKPTelegram fromXML(String xmlString, Class<?> clazz) throws JAXBException {
		// telegrams need no DTDs, so external entities are not resolved
		XMLInputFactory inputFactory = XMLInputFactory.newFactory();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader reader;
		try {
			reader = inputFactory.createXMLStreamReader(new StringReader(xmlString));
		} catch (XMLStreamException e) {
			// Stream setup errors are wrapped so callers deal with only JAXBException.
			throw new JAXBException(e);
		}
		// getValue unwraps the JAXBElement. If clazz is not an NGKPTelegram, the cast throws
		// ClassCastException, which the send methods catch.
		return (NGKPTelegram) JAXBContext.newInstance(clazz)
				.createUnmarshaller()
				.unmarshal(reader, clazz)
				.getValue();
	}
	
	public String toXML(NGKPTelegram telegram) throws JAXBException, IOException {
		try (StringWriter writer = new StringWriter()) {
            // Wrapping the telegram in a JAXBElement lets JAXB marshal classes that have no
            // @XmlRootElement annotation. The root element name is the fully qualified class name
            // with no namespace, for example "com.dalmelix.simulation.telegrams.ngkp.TT10".
            JAXBElement rootElement = new JAXBElement<>(new QName(telegram.getClass().getName()), (Class) telegram.getClass(), telegram);
            Marshaller marshaller = JAXBContext.newInstance(telegram.getClass()).createMarshaller();
            // Formatted output makes the template readable in the editor, and the fragment setting
            // leaves out the XML declaration.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(rootElement, writer);
            writer.flush();
            return writer.toString();
		}
	}
	
	/**
	 * The entity is assigned before onUpdate, because onUpdate and every button handler cast it to
	 * ConnectorNGKP. The title reads "id [SimpleClassName]".
	 */
	@Override
	public void show(Animation animation, Entity newEntity) {
		entity = newEntity;
		setAutoRefresh(1000);
		setTitle(newEntity.getId() + " [" + newEntity.getClass().getSimpleName() + "]");
		onUpdate();
		setVisible(true);
	}
}

/*
 * Lets a user type free text and send it through a ConnectorJMS entity. The constructor builds the
 * tabbed pane itself and calls onCreate, which adds a single tab holding a text area and a send
 * button. The button queues the actual send on the core.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ConnectorJMS;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class ConnectorJMSRuntimeDialog extends EntityRuntimeDialog
{
	private static final long serialVersionUID = 1L;

	protected JTextArea input;

	public ConnectorJMSRuntimeDialog(JFrame parent)
	{
		super(parent);
		setLayout(new BorderLayout());
		setSize(640, 480);
		setLocationRelativeTo(null);

		// Create the tabbed pane
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// onCreate must run after tabbedPane is assigned, because createTabPanel attaches the new
		// tab to it.
		onCreate();
		add(tabbedPane, BorderLayout.CENTER);
		setVisible(false);
	}

	@Override
	public void onCreate()
	{
		JPanel connectionTab = DialogUtils.createTabPanel("Message", tabbedPane);
		connectionTab.setLayout(new BorderLayout());
		connectionTab.add(createConnectionsTab(), BorderLayout.CENTER);
	}

	public JPanel createConnectionsTab()
	{
		input = new JTextArea();
		JButton sendButton = new JButton("Send Text Message");
		sendButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// input.getText() and the cast are evaluated inside the queued runnable. The text
				// sent is whatever the area holds when the core runs the event, not necessarily
				// what it held at the click.
				entity.getCore().addExternalEvent(new Runnable()
				{
					@Override
					public void run()
					{
						ConnectorJMS connector = (ConnectorJMS) entity;
						connector.sendTextMessage(input.getText());
					}
				});
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(sendButton);

		JPanel tab = new JPanel();
		tab.setLayout(new BorderLayout());
		tab.add(new JScrollPane(input), BorderLayout.CENTER);
		tab.add(buttonPanel, BorderLayout.SOUTH);
		return tab;
	}
}

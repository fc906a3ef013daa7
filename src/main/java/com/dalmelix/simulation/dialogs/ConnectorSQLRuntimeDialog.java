/*
 * Runtime dialog for a ConnectorSQL entity with a Query tab: SQL typed in the upper area is queued
 * on the connector with this dialog as the result handler, and the result or error is printed in
 * the lower area. Queries start from the Execute button or Ctrl+Enter, and the connector later
 * calls onSQLExecuted with the rows or an error message. A reset button schedules a thread reset
 * through the core's external events.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ConnectorSQL;
import com.dalmelix.simulation.entities.ISQLHandler;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class ConnectorSQLRuntimeDialog extends EntityRuntimeDialog implements ISQLHandler {
	
	private static final long serialVersionUID = 1L;
	
	private JTextArea inputArea;
	private JTextArea outputArea;

	public ConnectorSQLRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(400, 400);
	}
	
	public void onCreate() {
		// The base onCreate runs first, then the Query tab is added to tabbedPane.
		super.onCreate();
		
		// add query tab
		JPanel queryTab = DialogUtils.createTabPanel("Query", tabbedPane);
		queryTab.setLayout(new BorderLayout());
		queryTab.add(createQueryPanel(), BorderLayout.CENTER);
	}
	
	public JPanel createQueryPanel() {
		
		// create execute button
		JButton executeButton = DialogUtils.createButton("Execute", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				addQuery(inputArea.getText());
			}
		});
		
		// create reset button
		JButton resetButton = DialogUtils.createButton("Reset Connection", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final ConnectorSQL connector = (ConnectorSQL)entity;
				// The reset is wrapped in a Runnable and passed to addExternalEvent instead of
				// running inside the click handler.
				connector.getCore().addExternalEvent(new Runnable() {
					public void run() {
						connector.logInfo("user resets thread&connection");
						connector.resetThread();
					}
				});
			}
		});
		
		inputArea = new JTextArea();
		inputArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
		inputArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { 
				// Ctrl+Enter submits the whole input text, the same as the Execute button.
				if(e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_ENTER)) {
					addQuery(inputArea.getText());
				}
			}
		});
		outputArea = new JTextArea();
		outputArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(executeButton, BorderLayout.EAST);
		buttonPanel.add(resetButton, BorderLayout.WEST);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(inputArea), new JScrollPane(outputArea));
		// A divider at 50 pixels leaves a small query area above a large result area.
		splitPane.setDividerLocation(50);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(splitPane, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		
		return panel;
	}

	public void show(Animation _animation, Entity _entity) {
		super.show(_animation, _entity);
		ConnectorSQL connector = (ConnectorSQL)entity;
		// The input area is prefilled with the connector's description after the base show has
		// bound the entity.
		inputArea.setText(connector.getDescription());
	}
	
	public void addQuery(String query) {
		// This placeholder stays until onSQLExecuted replaces it.
		outputArea.setText("adding query...");
		ConnectorSQL connector = (ConnectorSQL)entity;
		connector.addQuery(query, this);
	}
	
	// called when a query has been executed
	public void onSQLExecuted(List<Object[]> result, String errorMessage) {
		// With no error, the output is a row-count header followed by one line per row, with each
		// value followed by a tab. For example, rows [1,"a"] and [2,"b"] give "resulting rows: 2",
		// then "1\ta\t", then "2\tb\t". Null values print as "null". Any exception while building
		// the text, such as a null result list, shows "unable to read result" instead.
		try {
			if(errorMessage != null)
				outputArea.setText("unable to execute query: " + errorMessage);
			else {
				StringBuilder builder = new StringBuilder();
				builder.append("resulting rows: " + result.size() + "\n");
				for(Object[] row : result) {
					for(Object val : row) {
						builder.append(val);
						builder.append("\t");
					}
					builder.append("\n");
				}
				outputArea.setText(builder.toString());
			}
		} catch(Exception e) {
			outputArea.setText("unable to read result: " + e.toString());
		}
	}

}

/*
 * Shows a modal dialog with two tabs: an editable model history taken from the core's description,
 * and a software history read from a bundled text resource. The constructor builds the widgets,
 * fills both tabs through reload and core.getDescription, selects a tab and then shows itself.
 * Because the dialog is modal, that final setVisible call blocks until the dialog is hidden. OK
 * writes the model history text back into the core through onAccept, while Cancel only hides the
 * dialog, so its edits are dropped.
 */
package com.dalmelix.simulation.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Shows the model and software history.
 */
public class HistoryDialog extends JDialog {
	private static final long					serialVersionUID	= 1L;

	protected com.dalmelix.simulation.core.Core		core;
	protected JTabbedPane						tabbedPane;
	protected HighlightedTextWidget				modelHistory;
	protected HighlightedTextWidget				softwareHistory;
	protected JButton							okButton;
	protected JButton							cancelButton;

	public HistoryDialog(final JFrame parent, final com.dalmelix.simulation.core.Core core, final boolean showModelHistory) {
		super(parent, true);

		this.core = core;

		setTitle("History");
		setSize(800, 600);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);


		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// onAccept runs before hiding, so the core already holds the edited text when the
				// blocked setVisible call in the constructor returns.
				onAccept();
				setVisible(false);
			}
		});
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
			}
		});

		softwareHistory = new HighlightedTextWidget();
		modelHistory = new HighlightedTextWidget();

		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		tabbedPane.addTab("Model History", modelHistory);
		tabbedPane.addTab("Software History", softwareHistory);

		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.add(okButton);
		panel.add(cancelButton);

		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);

		// reload must run after softwareHistory is created, because it appends straight into that
		// widget.
		reload();
		modelHistory.setText(core.getDescription());
		modelHistory.highlight();
		modelHistory.jumpToLine(1);
		softwareHistory.jumpToLine(1);

		// Tab index 0 is the model history and index 1 the software history, following the addTab
		// order above.
		if (showModelHistory) {
			tabbedPane.setSelectedIndex(0);
		} else {
			tabbedPane.setSelectedIndex(1);
		}
		setVisible(true);
	}

	/**
	 * Loads the software history from the resources.
	 */
	public void reload() {
		final String path = "/com/dalmelix/simulation/history/history.txt";
		// A missing resource yields a null stream, so building the reader fails. That failure,
		// like any read error, is reported by the catch below instead of the history lines.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(path), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are appended to whatever the widget already holds, and readLine strips
				// line ends, so each line is rejoined with a newline.
				softwareHistory.append(line + "\n");
			}
			// Highlighting runs once, after the whole text is in place, rather than once per line.
			softwareHistory.highlight();
		} catch (final Exception e) {
			// The error text replaces the widget content, so the tab shows the resource path and
			// the exception instead of a history.
			softwareHistory.setText("Unable to load " + path + ": " + e);
		}
	}

	public void onAccept() {
		// Copies the whole edited text back, replacing the core's description.
		core.setDescription(modelHistory.getText());
	}

	// Getter & Setter -------------------------------------------------------------

	public com.dalmelix.simulation.core.Core getCore() {
		return core;
	}

	public void setCore(final com.dalmelix.simulation.core.Core core) {
		this.core = core;
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	public void setTabbedPane(final JTabbedPane inspectTab) {
		tabbedPane = inspectTab;
	}

	public HighlightedTextWidget getModelHistory() {
		return modelHistory;
	}

	public void setModelHistory(final HighlightedTextWidget infoTextArea) {
		modelHistory = infoTextArea;
	}

	public HighlightedTextWidget getSoftwareHistory() {
		return softwareHistory;
	}

	public void setSoftwareHistory(final HighlightedTextWidget inspectTextArea) {
		softwareHistory = inspectTextArea;
	}

	public JButton getOkButton() {
		return okButton;
	}

	public void setOkButton(final JButton okButton) {
		this.okButton = okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(final JButton cancelButton) {
		this.cancelButton = cancelButton;
	}

}

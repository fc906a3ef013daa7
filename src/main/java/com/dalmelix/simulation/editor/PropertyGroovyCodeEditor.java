/*
 * Modal dialog that edits a Groovy code string and returns the edited text, or null when the user
 * cancels. show loads the property, value and tooltip, then sets up OK and the Ctrl+Enter binding
 * according to the flag set earlier by setReadOnly. It then blocks in setVisible until ok or
 * cancel sets result and hides the dialog. Escape, the window close button and Cancel all go
 * through cancel.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Entity;

import groovy.console.ui.ConsoleTextEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Property editor to edit String properties with Groovy code.
 */
public class PropertyGroovyCodeEditor extends JDialog
{
	private static final long serialVersionUID = 1L;

	private String result;
	private GroovyCodeProperty property;
	private ConsoleTextEditor consoleTextEditor;
	private JButton okButton;
	private JButton cancelButton;
	private boolean readOnly;
	private JLabel specLabel;
	private String propertyTooltip;

	/**
	 * Create a new Groovy text editor.
	 * 
	 * @param parent
	 */
	public PropertyGroovyCodeEditor(JFrame parent)
	{
		// Modal, so the setVisible(true) call in show blocks until the dialog is hidden again.
		super(parent, true);
		setVisible(false);
		setLayout(new BorderLayout());
		setSize(1000, 400);
		setLocationRelativeTo(parent);
		// Hiding instead of disposing lets one instance be shown again for later properties.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		JPanel jpanel = new JPanel();
		jpanel.setLayout(new BorderLayout());
		specLabel = new JLabel();
		jpanel.add(specLabel);
		add(jpanel, BorderLayout.NORTH);

		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		});
		okButton.setDefaultCapable(true);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		consoleTextEditor = new ConsoleTextEditor();

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.add(okButton);
		panel.add(cancelButton);

		getContentPane().add(consoleTextEditor, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);

		// Escape is bound once here and cancels in read-only mode as well.
		getRootPane().registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});
	}

	private void updateLabel()
	{
		specLabel.setText("Specification: " + (property == null ? "-" : property.getSpec()));
		// The tooltip is the one passed to the latest show call.
		specLabel.setToolTipText(propertyTooltip);
	}

	/**
	 * Set result and hide dialog.
	 */
	private void ok()
	{
		// Takes the editor text as typed and logs it at debug level, and hiding the dialog then
		// returns control to show.
		result = consoleTextEditor.getTextEditor().getText();
		Editor.getCurrentInstance().getCore().logDebug(this, "Groovy: " + result);
		setVisible(false);
	}

	/**
	 * Clear result and hide dialog.
	 */
	private void cancel()
	{
		// Null tells the caller of show that the edit was cancelled, whatever value was loaded.
		result = null;
		setVisible(false);
	}

	/**
	 * Sets whether the editor is readonly or not.
	 * 
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly)
	{
		// Read by show, so it must be set before show to take effect for that call.
		this.readOnly = readOnly;
	}

	/**
	 * Shows the dialog with the given entity, Groovy code property and property value.<br>
	 * <br>
	 * Will return the Groovy code string if the user pressed OK.<br>
	 * Otherwise will return null.
	 * 
	 * @param property
	 * @param value
	 * @return String
	 */
	public String show(Entity entity, GroovyCodeProperty property, String value, String propertyTooltip)
	{
		this.property = property;
		// result starts as the incoming value and is replaced by ok or cancel before show returns.
		this.result = value;
		this.propertyTooltip = propertyTooltip;
		updateLabel();

		consoleTextEditor.getTextEditor().setText(result);
		okButton.setEnabled(!readOnly);

		// In read-only mode OK is disabled, Cancel becomes the default button and Ctrl+Enter is
		// unbound; otherwise OK is the default button and Ctrl+Enter also calls ok.
		if (readOnly)
		{
			getRootPane().setDefaultButton(cancelButton);
			getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK));
		}
		else
		{
			getRootPane().setDefaultButton(okButton);
			getRootPane().registerKeyboardAction(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ok();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		String title;

		// property is dereferenced here, so show needs a non-null property even though updateLabel
		// accepts null.
		if (entity == null)
		{
			title = property.getKey();
		}
		else
		{
			title = entity.getId() + ": " + property.getKey();
		}

		setTitle("Groovy Closure editor: " + title);
		setVisible(true);
		return result;
	}
}

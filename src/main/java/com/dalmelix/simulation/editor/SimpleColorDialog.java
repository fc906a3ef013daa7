/*
 * A modal colour picker with red, green, blue and alpha sliders from 0 to 255, matching text
 * fields, a 27-swatch palette and a preview panel whose background holds the current colour.
 * Sliders, fields and swatches all write the preview background, and updateControls copies that
 * colour back to every control, with the syncing flag suppressing the listener echo. show(color)
 * loads a starting colour, blocks while the modal dialog is open and returns the preview colour on
 * OK, or null on Cancel or Escape. Closing the window leaves result as it was: null unless an
 * earlier OK set it.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SimpleColorDialog extends JDialog implements ChangeListener, DocumentListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Its background is the single source of the current colour; OK reads it directly.
	 */
	protected JPanel shape;
	protected JSlider slider1;
	protected JSlider slider2;
	protected JSlider slider3;
	protected JSlider slider4;
	protected JTextField field1;
	protected JTextField field2;
	protected JTextField field3;
	protected JTextField field4;
	/**
	 * Set by OK, Cancel or Escape and read by show after the modal dialog returns.
	 */
	protected Color result;
	/**
	 * True while code, not the user, writes the controls; both listeners return at once when it is
	 * set.
	 */
	private boolean syncing;
	
	public SimpleColorDialog(Window parent) {
		super(parent);
		
		this.shape = new JPanel(); 
		this.slider1 = new JSlider(0, 255);
		this.slider2 = new JSlider(0, 255);
		this.slider3 = new JSlider(0, 255);
		this.slider4 = new JSlider(0, 255);
		this.field1 = new JTextField(5);
		this.field2 = new JTextField(5);
		this.field3 = new JTextField(5);
		this.field4 = new JTextField(5);
		
		// Being modal is what makes setVisible(true) in show block until OK, Cancel, Escape or
		// closing the window hides it.
		this.setModal(true);
		this.setResizable(false);
		this.setTitle("Color");
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		shape.setPreferredSize(new Dimension(50, 50));
		
		JPanel shapeWrapper = new JPanel();
		shapeWrapper.setLayout(new FlowLayout());
		shapeWrapper.add(shape);
		
		slider1.addChangeListener(this);
		slider2.addChangeListener(this);
		slider3.addChangeListener(this);
		slider4.addChangeListener(this);
		
		field1.getDocument().addDocumentListener(this);
		field2.getDocument().addDocumentListener(this);
		field3.getDocument().addDocumentListener(this);
		field4.getDocument().addDocumentListener(this);
		
		JPanel sliderPanel1 = new JPanel();
		sliderPanel1.setLayout(new BorderLayout(10, 10));
		sliderPanel1.add(DialogUtils.createLabelledComponent("R", slider1, 10, 150), BorderLayout.CENTER);
		sliderPanel1.add(field1, BorderLayout.EAST);
		
		JPanel sliderPanel2 = new JPanel();
		sliderPanel2.setLayout(new BorderLayout(10, 10));
		sliderPanel2.add(DialogUtils.createLabelledComponent("G", slider2, 10, 150), BorderLayout.CENTER);
		sliderPanel2.add(field2, BorderLayout.EAST);
		
		JPanel sliderPanel3 = new JPanel();
		sliderPanel3.setLayout(new BorderLayout(10, 10));
		sliderPanel3.add(DialogUtils.createLabelledComponent("B", slider3, 10, 150), BorderLayout.CENTER);
		sliderPanel3.add(field3, BorderLayout.EAST);
		
		JPanel sliderPanel4 = new JPanel();
		sliderPanel4.setLayout(new BorderLayout(10, 10));
		sliderPanel4.add(DialogUtils.createLabelledComponent("T", slider4, 10, 150), BorderLayout.CENTER);
		sliderPanel4.add(field4, BorderLayout.EAST);
		
		JPanel sliders = new JPanel();
		sliders.setLayout(new GridLayout(4, 1));
		sliders.add(sliderPanel1);
		sliders.add(sliderPanel2);
		sliders.add(sliderPanel3);
		sliders.add(sliderPanel4);
		
		JPanel sliderWrapper = new JPanel();
		sliderWrapper.setLayout(new FlowLayout());
		sliderWrapper.add(sliders);
		
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				result = shape.getBackground();
				setVisible(false);
				dispose();
			}
		});
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				result = null;
				setVisible(false);
				dispose();
			}
		});
		
		this.getRootPane().setDefaultButton(ok);
		
		// Escape anywhere in the window behaves like Cancel, leaving result null.
		getRootPane().registerKeyboardAction(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				result = null;
				setVisible(false);
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Three levels per channel give 3 × 3 × 3 = 27 swatches in one row; red is the outer loop
		// and blue the inner one, so (128, 0, 255) is swatch 9·1 + 3·0 + 2 = 11, counting from 0.
		int[] steps = {0, 128, 255};
				
		JPanel panel = null;
		
		JPanel paletteWrapper = new JPanel();
		paletteWrapper.setLayout(new GridLayout(1, steps.length * steps.length * steps.length, 1, 1));
		
		for (int i = 0; i < steps.length; i++) {
			for (int j = 0; j < steps.length; j++) {
				for (int k = 0; k < steps.length; k++) {
					int r = steps[i], g = steps[j], b = steps[k];
										
					panel = new JPanel();
					// Swatch colours are opaque, so picking one sets the T slider and field to
					// 255.
					panel.setBackground(new Color(r, g, b));
					panel.setPreferredSize(new Dimension(10, 20));
									
					panel.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							if (e.getSource() instanceof JPanel) {
								// This local panel is the swatch that was clicked and hides the
								// loop's panel variable.
								JPanel panel = (JPanel) e.getSource();
								shape.setBackground(panel.getBackground());
								updateControls();
							}
						}								
					});
									
					paletteWrapper.add(panel);
				}
			}
		}
		
		// The variable is reused here as the outer container, after the swatches have been added.
		panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout(5, 5));
		content.add(sliderWrapper, BorderLayout.CENTER);
		content.add(paletteWrapper, BorderLayout.SOUTH);
		content.add(shapeWrapper, BorderLayout.WEST);
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok);
		buttons.add(cancel);
		
		panel.add(content, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		
		this.add(panel);				
		this.pack();
		this.setLocationRelativeTo(parent);
		
		this.getRootPane().setDefaultButton(ok);
		
		this.addWindowListener(new WindowAdapter() {			
			@Override
			public void windowOpened(WindowEvent e) {
				ok.requestFocus();
			}
		});
		
		// Building the dialog does not show it; show() does that once the controls hold the
		// starting colour.
		this.setVisible(false);
	}

	/**
	 * Writing the fields and sliders re-enters stateChanged and insertUpdate, which return at once
	 * while syncing is set.
	 */
	public void updateControls() {
		Color color = this.shape.getBackground();
		this.syncing = true;
		// Text fields are written before sliders, and both happen under syncing, so neither set of
		// writes reaches the listeners.
		this.field1.setText(Integer.toString(color.getRed()));
		this.field2.setText(Integer.toString(color.getGreen()));
		this.field3.setText(Integer.toString(color.getBlue()));
		this.field4.setText(Integer.toString(color.getAlpha()));
		this.slider1.setValue(color.getRed());
		this.slider2.setValue(color.getGreen());
		this.slider3.setValue(color.getBlue());
		this.slider4.setValue(color.getAlpha());
		this.syncing = false;
	}

	@Override
	public void stateChanged(ChangeEvent e) {		
		if (syncing) return;
		int r = slider1.getValue();
		int g = slider2.getValue();
		int b = slider3.getValue();
		int a = slider4.getValue();
		
		this.shape.setBackground(new Color(r, g, b, a));
		// Copies the new colour into the text fields; the slider writes in the same call are
		// ignored because syncing is set.
		updateControls();
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		if (syncing) return;
		try {
			int r = Integer.parseInt(this.field1.getText());
			int g = Integer.parseInt(this.field2.getText());
			int b = Integer.parseInt(this.field3.getText());
			int a = Integer.parseInt(this.field4.getText());
			
			this.shape.setBackground(new Color(r, g, b, a));
			// Only the sliders are updated here. syncing stops stateChanged from calling
			// updateControls, which would set field text from inside this document notification,
			// something Swing documents do not allow.
			this.syncing = true;
			this.slider1.setValue(r);
			this.slider2.setValue(g);
			this.slider3.setValue(b);
			this.slider4.setValue(a);
			this.syncing = false;
		}
		catch (Exception e1) {}
		
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		insertUpdate(e);		
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		insertUpdate(e);		
	}
	
	/**
	 * Returns only after the modal dialog has been hidden; result is null after Cancel or Escape
	 * and is the preview colour after OK.
	 */
	public Color show(Color color) {
		this.shape.setBackground(color);
		updateControls();
		this.setVisible(true);
		return this.result;			
	}
}

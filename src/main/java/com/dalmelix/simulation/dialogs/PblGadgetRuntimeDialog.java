/*
 * Swing runtime dialog that shows a simulated PblGadget and lets the user drive it. onPrepare
 * loads the gadget's telegram, display text and error flags into the widgets. onUpdate runs on the
 * auto refresh that show requests, and it redraws only when the shown telegram or the blink state
 * has changed. Confirm, plus, minus and +/- do not change the gadget from the Swing listener; they
 * queue Runnables with core.addExternalEvent and then refresh the animation. The error and
 * active-state buttons call gadget setters directly. currentTelegram, isBlinking and
 * displayManager are shared between the refresh path and these listeners.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.PblGadget;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram.AcknowledgeMode;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram.ButtonMode;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram.CorrectionMode;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram.DisplayMode;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceLcLine;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.SevenSegmentDisplayManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.apache.commons.lang3.StringUtils;

/**
 * onPrepare, onUpdate and the update helpers dereference displayManager, display and the buttons,
 * so onCreate must build the tabs before any of them runs.
 */
public class PblGadgetRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * A JBlinkButton, so its background can show two button modes at once; its mouse listener, not
	 * an action listener, sends the press duration.
	 */
	protected JBlinkButton confirmButton;
	private JButton plusButton;
	private JButton minusButton;
	protected JButton setErrorButton;
	protected JButton setActiveButton;
	protected JCheckBox longPress;
	protected JCheckBox addressingActive;
	protected JCheckBox displayOrButtonError;
	protected JCheckBox buttonPressedOrError;
	protected JCheckBox baylightError;
	protected JCheckBox noConfig;

	/**
	 * The telegram last drawn; onUpdate compares the gadget's telegram against it to skip
	 * redundant redraws.
	 */
	private IPblOrderTelegram currentTelegram;
	private SevenSegmentDisplayManager displayManager;

	private JButton bothButton;

	/**
	 * Copied from the gadget's blink flag by updateDisplayMode; onUpdate compares it with the
	 * gadget to detect a change.
	 */
	private boolean isBlinking;

	private JPanel display;

	public PblGadgetRuntimeDialog(final JFrame parent) {
		super(parent);
		setSize(360, 320);
	}

	@Override
	public void onUpdate() {
		// The display text is copied before the early returns below, so text changes show up even
		// when modes and buttons are left alone.
		final PblGadget gadget = (PblGadget) this.entity;
		this.displayManager.setDisplay(gadget.getDisplay());

		IPblOrderTelegram telegram = gadget.getCurrentTelegram();
		// When the gadget's current telegram is not among its order telegrams, the first order
		// telegram is shown instead, or none if the list is empty.
		if (!gadget.getOrderTelegrams().contains(telegram)) {
			final Iterator<IPblOrderTelegram> iterator = gadget
					.getOrderTelegrams().iterator();
			if (iterator.hasNext()) {
				telegram = iterator.next();
			} else {
				telegram = null;
			}
		}

		// A change in blink state always forces a redraw; with an unchanged blink state, only a
		// new telegram (or a change to or from null) does.
		if (gadget.isDisplayBlink() == this.isBlinking()) {
			if (telegram == null && this.currentTelegram == null) {
				// already in this state
				return;
			}
			if ((this.currentTelegram != null)
					&& currentTelegram.equals(telegram)) {
				// already in this state
				return;
			}
		}
		// Stored before the helpers run because both updateDisplayMode and updateButtons read
		// currentTelegram.
		this.currentTelegram = telegram;

		updateDisplayMode(gadget);

		updateButtons(gadget);

	}

	/**
	 * A multilight gadget hides the seven-segment panel and leaves isBlinking unchanged. Otherwise
	 * blinking forces SLOW_BLINK on all three segments, a telegram supplies left, middle and right
	 * modes for segments 0, 1 and 2, and with neither the text is cleared.
	 */
	private void updateDisplayMode(final PblGadget gadget) {
		if (gadget.isMultilight()) {
			this.display.setVisible(false);
		} else {
			this.display.setVisible(true);
			this.setBlinking(gadget.isDisplayBlink());
			if (this.isBlinking()) {
				this.displayManager.setDisplayModeForSegment(0,
						DisplayMode.SLOW_BLINK);
				this.displayManager.setDisplayModeForSegment(1,
						DisplayMode.SLOW_BLINK);
				this.displayManager.setDisplayModeForSegment(2,
						DisplayMode.SLOW_BLINK);
			} else if (this.currentTelegram != null) {
				this.displayManager.setDisplayModeForSegment(0,
						this.currentTelegram.getLeftDisplayMode());
				this.displayManager.setDisplayModeForSegment(1,
						this.currentTelegram.getMiddleDisplayMode());
				this.displayManager.setDisplayModeForSegment(2,
						this.currentTelegram.getRightDisplayMode());
			} else {
				this.displayManager.setDisplay("");
			}
		}
	}

	@Override
	public void onCreate() {
		// Tabs are added in the order Gadget, Active, Force Error.
		final JPanel gadgetTab = DialogUtils.createTabPanel("Gadget",
				this.tabbedPane);
		gadgetTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		gadgetTab.add(createPickPanel());

		final JPanel activeTab = DialogUtils.createTabPanel("Active",
				this.tabbedPane);
		activeTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		activeTab.add(createActivePanel());

		final JPanel errorTab = DialogUtils.createTabPanel("Force Error",
				this.tabbedPane);
		errorTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		errorTab.add(createErrorPanel());
	}

	/**
	 * The checkboxes reach the gadget only when Apply is pressed, and they are filled from the
	 * gadget only in onPrepare, so edits that were not applied are overwritten on the next
	 * prepare.
	 */
	public JPanel createErrorPanel() {

		this.longPress = new JCheckBox();
		this.addressingActive = new JCheckBox();
		this.displayOrButtonError = new JCheckBox();
		this.buttonPressedOrError = new JCheckBox();
		this.baylightError = new JCheckBox();
		this.noConfig = new JCheckBox();

		this.setErrorButton = new JButton("Apply");
		// Unlike the pick panel, these setters run directly on the Swing thread rather than
		// through addExternalEvent.
		this.setErrorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				final PblGadget gadget = (PblGadget) PblGadgetRuntimeDialog.this.entity;
				gadget.setLongPress((PblGadgetRuntimeDialog.this.longPress
						.isSelected()));
				gadget.setAddressingActive((PblGadgetRuntimeDialog.this.addressingActive
						.isSelected()));
				gadget.setDisplayOrButtonError((PblGadgetRuntimeDialog.this.displayOrButtonError
						.isSelected()));
				gadget.setButtonPressedOrError((PblGadgetRuntimeDialog.this.buttonPressedOrError
						.isSelected()));
				gadget.setBayLightError((PblGadgetRuntimeDialog.this.baylightError
						.isSelected()));
				gadget.setNoConfig((PblGadgetRuntimeDialog.this.noConfig
						.isSelected()));
			}
		});

		final JPanel panel = new JPanel();
		// Ten rows by two columns leaves room beyond the seven components added.
		panel.setLayout(new GridLayout(10, 2, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("Button Longpress",
				this.longPress));
		panel.add(DialogUtils.createLabelledComponent("Addressing Active",
				this.addressingActive));
		panel.add(DialogUtils.createLabelledComponent("Display/Button Error",
				this.displayOrButtonError));
		panel.add(DialogUtils.createLabelledComponent("Button Pressed/Error",
				this.buttonPressedOrError));
		panel.add(DialogUtils.createLabelledComponent("Baylight Error",
				this.baylightError));
		panel.add(DialogUtils.createLabelledComponent("No Configuration",
				this.noConfig));
		panel.add(this.setErrorButton);

		return panel;
	}

	public JPanel createActivePanel() {
		this.setActiveButton = new JButton("Switch Active State");
		this.setActiveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final PblGadget gadget = (PblGadget) PblGadgetRuntimeDialog.this.entity;
				// Called directly on the gadget, with no queued event.
				gadget.switchActive();
			}
		});
		final JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2, 5, 5));
		panel.add(this.setActiveButton);
		return panel;
	}

	public JPanel createPickPanel() {

		// The press time is kept per listener; the duration is computed on release, before the
		// event is queued, so the time the event waits in the queue is not counted.
		this.confirmButton = createButton("Confirm", new MouseListener() {

			// Holds -1 until the first press on an enabled button.
			private long pressed = -1;

			@Override
			public void mouseClicked(final MouseEvent e) {

			}

			@Override
			public void mousePressed(final MouseEvent e) {
				// A press on a disabled button records nothing, so pressed keeps its earlier
				// value.
				if (e.getComponent().isEnabled()) {
					this.pressed = System.currentTimeMillis();
				}
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				if (e.getComponent().isEnabled()) {
					// Example: a press at 1000 and a release at 1750 give millisPressed 750, which
					// the Runnable captures.
					final long millisPressed = System.currentTimeMillis()
							- this.pressed;
					PblGadgetRuntimeDialog.this.entity.getCore()
							.addExternalEvent(new Runnable() {

								@Override
								public void run() {
									final PblGadget gadget = (PblGadget) PblGadgetRuntimeDialog.this.entity;
									// Every linked gadget gets the same duration and starts a
									// timeout of its own response timeout.
									for (final PblGadget linkedGadget : gadget
											.getLinkedGadgets()) {
										linkedGadget.setMillisPressed(millisPressed);
										linkedGadget.startPblGadgetTimeOut(linkedGadget
												.getResponseTimeout());
									}
								}
							});
					// The refresh happens right after queuing, not after the queued Runnable has
					// run.
					PblGadgetRuntimeDialog.this.getAnimation().refresh();
				}
			}

			@Override
			public void mouseEntered(final MouseEvent e) {

			}

			@Override
			public void mouseExited(final MouseEvent e) {

			}
		});

		// Amounts are +1 for plus, 0 for +/- and -1 for minus; all three stay disabled until
		// updateMinusPlusButton enables them.
		this.plusButton = DialogUtils.createButton("+", new ChangeQtyButton(+1));
		this.plusButton.setEnabled(false);

		this.bothButton = DialogUtils.createButton("+/-", new ChangeQtyButton(0));
		this.bothButton.setEnabled(false);

		this.minusButton = DialogUtils.createButton("-", new ChangeQtyButton(-1));
		this.minusButton.setEnabled(false);

		// Three digits, matching segment indices 0 to 2 used in updateDisplayMode.
		this.displayManager = new SevenSegmentDisplayManager(3);

		final JPanel panel = new JPanel();

		this.display = this.displayManager.createDisplay();
		this.display.setPreferredSize(new Dimension(160, 100));

		final JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 5, 5));
		buttonPanel.setPreferredSize(new Dimension(50, 100));

		buttonPanel.add(this.plusButton);
		buttonPanel.add(this.bothButton);
		buttonPanel.add(this.minusButton);

		final JPanel confirmPanel = new JPanel(new GridLayout(1, 1, 5, 5));
		confirmPanel.setPreferredSize(new Dimension(80, 100));
		confirmPanel.add(this.confirmButton);

		panel.add(buttonPanel);
		panel.add(this.display);
		panel.add(confirmPanel);

		return panel;
	}

	/**
	 * Two Swing timers start in the constructor, at 300 and 600 ms, and keep toggling the flags of
	 * whichever mode is FAST_BLINK or SLOW_BLINK. Background colours: both flags on gives white,
	 * only the first red, only the second green, none the default.
	 */
	public static class JBlinkButton extends JButton {
		private static final long serialVersionUID = 1L;

		private static final int BLINKING_FAST = 300;
		private static final int BLINKING_SLOW = 600;

		private ButtonMode mode1 = ButtonMode.DARK;
		private ButtonMode mode2 = ButtonMode.DARK;

		private boolean color1On = false;
		private boolean color2On = false;

		private Timer timerFast = null;
		private Timer timerSlow = null;

		public JBlinkButton(final String caption) {
			super(caption);
			this.timerFast = new Timer(BLINKING_FAST, new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					updateColor(ButtonMode.FAST_BLINK);
				}
			});
			// An initial delay of zero makes the first toggle fire at once.
			this.timerFast.setInitialDelay(0);
			this.timerFast.start();

			this.timerSlow = new Timer(BLINKING_SLOW, new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					updateColor(ButtonMode.SLOW_BLINK);
				}
			});
			this.timerSlow.setInitialDelay(0);
			this.timerSlow.start();
		}

		/**
		 * resetColor turns both flags off first, so a blink mode starts from off;
		 * updateColor(LIGHT) then lights any LIGHT mode at once, while blink modes wait for their
		 * next timer tick. Example: SLOW_BLINK and LIGHT shows green, then alternates white and
		 * green every 600 ms.
		 */
		public void configButton(final ButtonMode _mode1,
				final ButtonMode _mode2) {
			resetColor();
			this.mode1 = _mode1;
			this.mode2 = _mode2;
			updateColor(ButtonMode.LIGHT);
		}

		/**
		 * Only a flag whose mode equals checkMode changes; the colour is then recomputed from both
		 * flags.
		 */
		private void updateColor(final ButtonMode checkMode) {
			if (checkMode.equals(this.mode1)) {
				if (checkMode.equals(ButtonMode.DARK)) {
					this.color1On = false;
				} else if (checkMode.equals(ButtonMode.LIGHT)) {
					this.color1On = true;
				} else {
					// Blinking is handled using a Boolean on or off
					this.color1On = !this.color1On;
				}
			}
			if (checkMode.equals(this.mode2)) {
				if (checkMode.equals(ButtonMode.DARK)) {
					this.color2On = false;
				} else if (checkMode.equals(ButtonMode.LIGHT)) {
					this.color2On = true;
				} else {
					// Blinking is handled using a Boolean on or off
					this.color2On = !this.color2On;
				}
			}
			if (this.color1On && this.color2On) {
				this.setBackground(Color.WHITE);
			} else if (this.color1On) {
				this.setBackground(Color.RED);
			} else if (this.color2On) {
				this.setBackground(Color.GREEN);
			} else {
				// DARK: to clear the color -> use the system's default color
				this.setBackground(null);
			}
		}

		/**
		 * Both modes become DARK, so the next timer ticks leave the flags off and the background
		 * stays default.
		 */
		public void resetColor() {
			this.mode1 = ButtonMode.DARK;
			this.mode2 = ButtonMode.DARK;
			updateColor(ButtonMode.DARK);
		}
	}

	/**
	 * Queues one quantity change per click, adjusting the displayed digits by amount.
	 */
	public class ChangeQtyButton implements ActionListener {

		private int amount;

		public ChangeQtyButton(final int amount) {
			super();
			this.amount = amount;
		}

		@Override
		public synchronized void actionPerformed(final ActionEvent e) {
			PblGadgetRuntimeDialog.this.entity.getCore().addExternalEvent(
					new Runnable() {

						private PblGadget gadget;

						@Override
						public void run() {
							// The telegram is read from the gadget when the event runs, not from
							// the dialog's currentTelegram.
							this.gadget = (PblGadget) PblGadgetRuntimeDialog.this.entity;
							final IPblOrderTelegram telegram = this.gadget
									.getCurrentTelegram();

							if (telegram == null) {
								return;
							}

							// In this mode plus and minus page to the next or previous order
							// instead of editing a number; amount 0 does nothing.
							if (CorrectionMode.REQUEST_TOOGLE.equals(telegram.getCorrectionMode())) {
								if (ChangeQtyButton.this.amount == -1) {
									this.gadget.setPreviousOrderActive();
								}
								if (ChangeQtyButton.this.amount == 1) {
									this.gadget.setNextOrderActive();
								}
								return;
							}
							
							// The new text goes to both the dialog display and the gadget, so the
							// next onUpdate copies back the same value.
							final String text = getChangedDisplayText(telegram);

							PblGadgetRuntimeDialog.this.displayManager
									.setDisplay(text);

							this.gadget.setDisplay(text);
						}

						/**
						 * return changed display text with respect to the
						 * correction mode
						 */
						private String getChangedDisplayText(
								final IPblOrderTelegram telegram) {
							// Uses the first digit run in the shown text and in the telegram's min
							// and max strings, with a missing min or max counting as 0. Example:
							// text "005", min "1", max "10", plus gives 6, padded to "006". A
							// result wider than the original, such as 9 to 10, is not cut to the
							// old width. A digit run too large for int makes parseInt throw.
							String currentValue = PblGadgetRuntimeDialog.this.displayManager
									.getCurrentText();

							final String minValue = telegram.getMinValue();
							final String maxValue = telegram.getMaxValue();

							final String current = getNumberFromString(currentValue);
							Integer intMin = 0;
							final String min = getNumberFromString(minValue);
							if (min != null) {
								intMin = Integer.parseInt(min);
							}
							Integer intMax = 0;
							final String max = getNumberFromString(maxValue);
							if (max != null) {
								intMax = Integer.parseInt(max);
							}

							// With no digits in the shown text, the text is returned unchanged.
							if (current != null) {
								final Integer intCurrent = handleChangeAmount(
										Integer.parseInt(current), intMin,
										intMax, telegram.getCorrectionMode());

								// replaceFirst takes current as a regular expression, but it is
								// only digits, so it matches literally.
								currentValue = currentValue.replaceFirst(
										current,
										StringUtils.leftPad(
												intCurrent.toString(),
												current.length(), "0"));

							}
							return currentValue;
						}

						// The clamp form max(min(v, max), min) returns min whenever max is below
						// min. Example with min 1, max 10: MINUS_ONLY at 1 minus 1 gives 0, below
						// min, so 10; going above max stays capped at 10.
						private Integer handleChangeAmount(
								final int intCurrent, final Integer intMin,
								final Integer intMax,
								final CorrectionMode correctionMode) {
							final int newValue = intCurrent + ChangeQtyButton.this.amount;

							if (correctionMode == null) {
								return Math.max(Math.min(newValue, intMax),
										intMin);
							}

							switch (correctionMode) {
							case ON_WRAPAROUND_MINUS_ONLY:
								if (newValue < intMin) {
									return intMax;
								} else {
									return Math.min(newValue, intMax);
								}
							// Wraps only above max, back to min; going below min clamps to min.
							case ON_WRAPAROUND_PLUS_ONLY:
								if (newValue > intMax) {
									return intMin;
								} else {
									return Math.max(newValue, intMin);
								}
							case ON_WRAPAROUND:
								if (newValue < intMin) {
									return intMax;
								}
								if (newValue > intMax) {
									return intMin;
								}
								return newValue;
							// Only the +/- button (amount 0) jumps to min here; plus and minus
							// clamp.
							case ON_NO_WRAPAROUND_SET_MIN:
								if (ChangeQtyButton.this.amount == 0) {
									return intMin;
								} else {
									return Math.max(Math.min(newValue, intMax),
											intMin);
								}
							case ON_NO_WRAPAROUND_SET_MAX:
								if (ChangeQtyButton.this.amount == 0) {
									return intMax;
								} else {
									return Math.max(Math.min(newValue, intMax),
											intMin);
								}
							// Reached for any other mode, for example OFF; REQUEST_TOOGLE never
							// gets here because run returns earlier.
							default:
								return Math.max(Math.min(newValue, intMax),
										intMin);
							}
						}

						// Returns the first run of ASCII digits, or null for null text or text
						// without digits.
						private String getNumberFromString(final String text) {
							if (text == null) {
								return null;
							}
							final Pattern pattern = Pattern.compile("[0-9]+");
							final Matcher matcher = pattern.matcher(text);
							String number = null;
							if (matcher.find()) {
								number = matcher.group();
							}
							return number;
						}
					});
			PblGadgetRuntimeDialog.this.getAnimation().refresh();
		}
	}

	/**
	 * Attaches a mouse listener, so confirm reacts to press and release rather than to action
	 * events.
	 */
	public static JBlinkButton createButton(final String caption,
			final MouseListener listener) {
		final JBlinkButton button = new JBlinkButton(caption);
		button.addMouseListener(listener);
		return button;
	}

	@Override
	public void onPrepare(final Entity pEntity) {
		super.onPrepare(pEntity);
		final PblGadget gadget = (PblGadget) this.entity;
		// Takes the gadget's current telegram as is, without the fallback to the first order
		// telegram that onUpdate applies.
		this.currentTelegram = gadget.getCurrentTelegram();
		this.displayManager.setDisplay(gadget.getDisplay());

		updateDisplayMode(gadget);

		updateButtons(gadget);

		this.longPress.setSelected(gadget.isLongPress());
		this.addressingActive.setSelected(gadget.isAddressingActive());
		this.displayOrButtonError.setSelected(gadget.isDisplayOrButtonError());
		this.buttonPressedOrError.setSelected(gadget.isButtonPressedOrError());
		this.baylightError.setSelected(gadget.isBayLightError());
		this.noConfig.setSelected(gadget.isNoConfig());
	}

	/**
	 * Visibility of plus, minus and +/- follows multilight. Blinking disables all four buttons and
	 * darkens confirm. With no telegram only confirm's colour is reset, and the enabled states are
	 * left as they were.
	 */
	private void updateButtons(final PblGadget gadget) {
		if (gadget.isMultilight()) {
			this.minusButton.setVisible(false);
			this.plusButton.setVisible(false);
			this.bothButton.setVisible(false);
		} else {
			this.minusButton.setVisible(true);
			this.plusButton.setVisible(true);
			this.bothButton.setVisible(true);
		}

		if (gadget.isDisplayBlink()) {
			// disable buttons
			this.confirmButton.resetColor();
			minusButton.setEnabled(Boolean.FALSE);
			plusButton.setEnabled(Boolean.FALSE);
			bothButton.setEnabled(Boolean.FALSE);
			confirmButton.setEnabled(Boolean.FALSE);
		} else if (this.currentTelegram != null) {
			updateConfirmButton(gadget);
			updateMinusPlusButton();
		} else {
			this.confirmButton.resetColor();
		}
	}

	/**
	 * This methods enables or disables the Confirm button based on the current
	 * telegram
	 */
	private void updateConfirmButton(final PblGadget gadget) {
		// For a multilight AnnounceLcLine with led2 set, the first mode is looked up for led2; the
		// second mode always comes from the telegram.
		ButtonMode buttonMode = this.currentTelegram.getButtonMode1();
		if (this.currentTelegram instanceof AnnounceLcLine) {
			final AnnounceLcLine line = (AnnounceLcLine) this.currentTelegram;
			if (gadget.isMultilight() && line.getLed2() != null) {
				buttonMode = line.getButtonMode1(line.getLed2());
			}
		}
		this.confirmButton.configButton(buttonMode,
				this.currentTelegram.getButtonMode2());
		AcknowledgeMode ackMode = this.currentTelegram.getAckMode();

		if (this.currentTelegram instanceof AnnounceLcLine) {
			final AnnounceLcLine line = (AnnounceLcLine) this.currentTelegram;
			// The same multilight override applies to the acknowledge mode, keyed by button2.
			if (gadget.isMultilight() && line.getButton2() != null) {
				ackMode = line.getAckMode(line.getButton2());
			}
		}
		// NO_ACK and AUTO disable confirm; any other value, null included, enables it.
		if (AcknowledgeMode.NO_ACK.equals(ackMode)
				|| AcknowledgeMode.AUTO.equals(ackMode)) {
			// disable button
			this.confirmButton.setEnabled(Boolean.FALSE);
		} else {
			this.confirmButton.setEnabled(Boolean.TRUE);
		}
	}

	/**
	 * This methods enables or disables the Minus and Plus button based on the
	 * current telegram
	 */
	private void updateMinusPlusButton() {
		// OFF disables plus and minus; any other mode, null included, enables them.
		final CorrectionMode correctionMode = this.currentTelegram
				.getCorrectionMode();
		if (CorrectionMode.OFF.equals(correctionMode)) {
			// disable buttons
			minusButton.setEnabled(Boolean.FALSE);
			plusButton.setEnabled(Boolean.FALSE);
		} else {
			// enable buttons
			minusButton.setEnabled(Boolean.TRUE);
			plusButton.setEnabled(Boolean.TRUE);
		}
		// +/- is enabled only for SET_MIN and SET_MAX, the only modes where amount 0 changes the
		// value in handleChangeAmount.
		if (CorrectionMode.ON_NO_WRAPAROUND_SET_MIN.equals(correctionMode)
				|| CorrectionMode.ON_NO_WRAPAROUND_SET_MAX
						.equals(correctionMode)) {
			// enable button
			bothButton.setEnabled(Boolean.TRUE);
		} else {
			// disable buttons
			bothButton.setEnabled(Boolean.FALSE);
		}
	}

	@Override
	public void show(final Animation pAnimation, final Entity pEntity) {
		super.show(pAnimation, pEntity);
		// Auto refresh is requested with 500 after the base show has run.
		this.setAutoRefresh(500);
	}

	public boolean isBlinking() {
		return this.isBlinking;
	}

	public void setBlinking(final boolean isBlinking) {
		this.isBlinking = isBlinking;
	}
}

/*
 * Drives a row of seven-segment displays from text. The constructor creates one display per
 * position, keyed 0 to amount-1, and fills a map from single-character strings to seven segment
 * flags. setDisplay(String) looks up each character and switches that position's segments.
 * setDisplayModeForSegment chooses a position's blink or on/off state with a Swing Timer. The
 * displays map holds the positions and the configuration map holds the character table; both
 * persist for the manager's lifetime, and currentText records the last accepted text.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.Timer;

public class SevenSegmentDisplayManager {
	/**
	 * Keys run from 0 to displaySize-1. createDisplay and both setDisplay methods look displays up
	 * by that index, so any index outside this range finds no display.
	 */
	Map<Integer, SevenSegmentDisplay> displays = new HashMap<Integer, SevenSegmentDisplay>();

	Map<String, boolean[]> configuration = new HashMap<String, boolean[]>();

	private int displaySize;

	private String currentText;

	/**
	 * The displays are created before the character table is filled, so the table is complete
	 * before any text can be set.
	 */
	public SevenSegmentDisplayManager(Integer amount) {
		this.displaySize = amount;
		for (int i = 0; i < amount; i++) {
			this.displays.put(i, new SevenSegmentDisplay());
		}
		addDefaultConfig();
	}

	/**
	 * Each entry is stored under its character as a string, so lookups are case sensitive: "A" and
	 * "a" are separate entries, and a character such as "B" with no entry goes dark. Calling
	 * addConfiguration later with an existing key replaces that entry, because the map keeps one
	 * array per key.
	 */
	public void addDefaultConfig() {
		this.addConfiguration(" ", false, false, false, false, false, false, false);
		this.addConfiguration("0", true, false, true, true, true, true, true);
		this.addConfiguration("1", false, false, false, false, true, false, true);
		this.addConfiguration("2", true, true, true, false, true, true, false);
		this.addConfiguration("3", true, true, true, false, true, false, true);
		this.addConfiguration("4", false, true, false, true, true, false, true);
		this.addConfiguration("5", true, true, true, true, false, false, true);
		this.addConfiguration("6", true, true, true, true, false, true, true);
		this.addConfiguration("7", true, false, false, false, true, false, true);
		this.addConfiguration("8", true, true, true, true, true, true, true);
		this.addConfiguration("9", true, true, true, true, true, false, true);
		this.addConfiguration("A", true, true, false, true, true, true, true);
		this.addConfiguration("C", true, false, true, true, false, true, false);
		this.addConfiguration("E", true, true, true, true, false, true, false);
		this.addConfiguration("F", true, true, false, true, false, true, false);
		this.addConfiguration("G", true, true, true, true, false, true, true);
		this.addConfiguration("H", false, true, false, true, true, true, true);
		this.addConfiguration("I", false, false, false, false, true, false, true);
		this.addConfiguration("J", true, false, true, false, true, true, true);
		this.addConfiguration("L", false, false, true, true, false, true, false);
		this.addConfiguration("O", true, false, true, true, true, true, true);
		this.addConfiguration("P", true, true, false, true, true, true, false);
		this.addConfiguration("S", true, true, true, true, false, false, true);
		this.addConfiguration("U", false, false, true, true, true, true, true);
		this.addConfiguration("Y", false, true, false, true, true, false, true);
		this.addConfiguration("Z", true, true, true, false, true, true, false);
		this.addConfiguration("a", false, true, true, false, false, true, true);
		this.addConfiguration("b", false, true, true, true, false, true, true);
		this.addConfiguration("c", false, true, true, false, false, true, false);
		this.addConfiguration("d", false, true, true, false, true, true, true);
		this.addConfiguration("e", true, true, true, true, true, true, false);
		this.addConfiguration("f", true, true, false, true, false, true, false);
		this.addConfiguration("g", true, true, true, true, true, false, true);
		this.addConfiguration("h", false, true, false, true, false, true, true);
		this.addConfiguration("i", false, false, false, false, false, false, true);
		this.addConfiguration("j", false, false, true, false, true, true, true);
		this.addConfiguration("l", false, false, false, false, true, false, true);
		this.addConfiguration("n", false, true, false, false, false, true, true);
		this.addConfiguration("o", false, true, true, false, false, true, true);
		this.addConfiguration("p", true, true, false, true, true, true, false);
		this.addConfiguration("q", true, true, false, true, true, false, true);
		this.addConfiguration("r", false, true, false, false, false, true, false);
		this.addConfiguration("s", true, true, true, true, false, false, true);
		this.addConfiguration("u", false, false, true, false, false, true, true);
		this.addConfiguration("[", true, false, true, true, false, true, false);
		this.addConfiguration("]", true, false, true, false, true, false, true);
		this.addConfiguration(String.valueOf('!'), false, false, true, true, false, false, false);
		this.addConfiguration(String.valueOf('"'), false, false, false, true, true, false, false);
		this.addConfiguration(String.valueOf('#'), true, true, true, false, false, false, false);
		this.addConfiguration(String.valueOf('$'), true, false, false, false, false, false, false);
		this.addConfiguration(String.valueOf('%'), false, false, false, true, true, true, true);
		this.addConfiguration(String.valueOf('&'), false, false, false, true, false, false, false);
		this.addConfiguration(String.valueOf('\''), false, false, false, false, true, false, false);
		this.addConfiguration(String.valueOf('('), false, false, false, true, false, true, false);
		this.addConfiguration(String.valueOf(')'), false, false, false, false, true, false, true);
		this.addConfiguration(String.valueOf('*'), false, true, false, true, false, false, true);
		this.addConfiguration(String.valueOf('+'), false, true, false, false, true, false, true);
		this.addConfiguration(String.valueOf(','), false, false, false, false, false, false, true);
		this.addConfiguration(String.valueOf('-'), false, true, false, false, false, false, false);
		this.addConfiguration(String.valueOf('/'), false, true, false, false, true, true, false);
		this.addConfiguration(String.valueOf('='), false, true, true, false, false, false, false);
	}

	/**
	 * sets the configuration for a specific character
	 * 
	 * @param key the string for a display (use for example A)
	 * @param segmentOne 
	 * @param segmentTwo
	 * @param segmentThree
	 * @param segmentFour
	 * @param segmentFive
	 * @param segmentSix
	 * @param segmentSeven
	 */
	public void addConfiguration(String key, boolean segmentOne, boolean segmentTwo, boolean segmentThree, boolean segmentFour, boolean segmentFive, boolean segmentSix,
			boolean segmentSeven) {
		// Array slot i holds the flag for segment i+1, which matches the 1-to-7 numbering that
		// setDisplay passes to switchSegment.
		this.configuration.put(key, new boolean[] { segmentOne, segmentTwo, segmentThree, segmentFour, segmentFive, segmentSix, segmentSeven });
	}

	/**
	 * Creates the display panel to add to the GUI
	 * 
	 * @return the panel containing all displays
	 */
	public JPanel createDisplay() {
		JPanel panel = new JPanel();
		// Zero rows with displays.size() columns puts every display in one row. Adding them in
		// index order places position 0 first.
		panel.setLayout(new GridLayout(0, this.displays.size()));
		for (int i = 0; i < this.displays.size(); i++) {
			panel.add(this.displays.get(i));
		}
		return panel;
	}

	/**
	 * sets the value to the display at this position
	 * 
	 * @param index
	 * @param value
	 */
	public void setDisplay(Integer index, char value) {
		String valueString = String.valueOf(value);
		// A character with no entry blanks the position instead of leaving its old segments lit.
		// For example, 'K' switches all seven segments off.
		if (this.configuration.containsKey(valueString)) {
			boolean[] config = this.configuration.get(valueString);
			SevenSegmentDisplay sevenSegmentDisplay = displays.get(index);
			// Segments are numbered 1 to 7 here, so each config slot is read at i - 1.
			for (int i = 1; i <= 7; i++) {
				sevenSegmentDisplay.switchSegment(i, config[i - 1]);
			}
		} else {
			SevenSegmentDisplay sevenSegmentDisplay = displays.get(index);
			for (int i = 1; i <= 7; i++) {
				sevenSegmentDisplay.switchSegment(i, false);
			}
		}

	}

	/**
	 * sets the value to the display
	 * 
	 * @param value
	 */
	public void setDisplay(String value) {
      // Empty text blanks every position and stops all blinking, and it is recorded as the current
      // text.
      if ("".equals(value)) {
         setCurrentText(value);
         resetDisplay();
         return;
      }
		// Text must fill every position exactly. With 4 displays, "12" is ignored and leaves both
		// the displays and currentText unchanged.
		if (value.length() != this.displaySize) {
			return;
		}
		// For example, with 4 displays "12AB" shows 1, 2 and A, and the last position goes dark
		// because "B" has no entry.
		for (int i = 0; i < this.displaySize; i++) {
			this.setDisplay(i, value.charAt(i));
		}

		// The text is recorded only after every position has been written.
		setCurrentText(value);
	}

	private void resetDisplay() {
      for (int i = 0; i < this.displaySize; i++) {
			// A space maps to all segments off. Stopping the timer leaves the display's on/off
			// flag as it was.
			this.setDisplay(i, ' ');
			this.stopBlink(i);
		}
   }

   /**
	 * sets the mode for the segment
	 * 
	 * @param index
	 * @param mode
	 */
	public void setDisplayModeForSegment(Integer index, IPblOrderTelegram.DisplayMode mode) {
		// A delay of 0 means steady: any mode other than SLOW_BLINK or FAST_BLINK stops blinking.
		int delay = 0;

		if (IPblOrderTelegram.DisplayMode.SLOW_BLINK.equals(mode)) {
			delay = SevenSegmentDisplay.BLINKING_SLOW;
		}

		if (IPblOrderTelegram.DisplayMode.FAST_BLINK.equals(mode)) {
			delay = SevenSegmentDisplay.BLINKING_FAST;
		}

		final SevenSegmentDisplay display = displays.get(index);

		if (delay != 0) {
			// The running timer is stopped before it is replaced, so two timers never toggle the
			// same display.
			display.stopTimer();
			display.setTimer(new Timer(delay, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A Swing Timer fires on the event dispatch thread, so each tick simply flips
					// the on flag.
					display.setOn(display.isOn() ? false : true);
				}
			}));
			// With an initial delay of 0, the first toggle is queued at once and does not wait a
			// full period.
			display.getTimer().setInitialDelay(0);
			display.getTimer().start();
		} else {
			this.stopBlink(index);
		}

		// OFF turns the display off, and every other mode, including both blink modes, leaves it
		// on at the moment this call returns.
		if (IPblOrderTelegram.DisplayMode.OFF.equals(mode)) {
			display.setOn(false);
		} else {
			display.setOn(true);
		}
	}

	/**
	 * stops the blinking for a segment, if present
	 * 
	 * @param index
	 */
	public void stopBlink(Integer index) {
		// Stopping does not restore the on flag, so a display stopped in its off phase stays off
		// until setOn or setDisplayModeForSegment is called.
		SevenSegmentDisplay sevenSegmentDisplay = displays.get(index);
		sevenSegmentDisplay.stopTimer();
	}

	/**
	 * returns the current value
	 * 
	 */
	public String getCurrentText() {
		// The value is null until the first accepted setDisplay(String) call or a direct
		// setCurrentText call.
		return currentText;
	}

	/**
	 * Setting this only records the text; the displays themselves are not changed.
	 */
	public void setCurrentText(String currentText) {
		this.currentText = currentText;
	}
}

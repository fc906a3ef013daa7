package com.dalmelix.simulation.telegrams.pcx.content;

import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the announce-lc-line complex type.<br>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="announce-lc-line">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="nr" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="nr2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="addr" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="addr2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="show" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="correction" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="display" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="button" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="led" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="button2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="led2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-lc-line")
public class AnnounceLcLine implements Serializable, IPblOrderTelegram {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Parses the display and led attributes. The text, not the constant name, is what
	 * valueOfIgnoreCase matches, so editing a text changes which attribute values are accepted.
	 */
	public enum PCXDisplayMode {

		LIGHT("light"), DARK("dark"), SLOW("slow"), FAST("fast");
		private final String text;

		PCXDisplayMode(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

	}

	/**
	 * Parses the correction attribute. Matching uses the text, so "nowrap" resolves to NOWRAP.
	 */
	public enum PCXCorrectionMode {

		NORMAL("normal"), NO("no"), NOWRAP("nowrap"), MINUS("minus"), PLUS("plus"), MIN("min"), MAX("max"), REPLENISH("replenish"), SELECT("select");
		private final String text;

		PCXCorrectionMode(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

	}

	/**
	 * Parses the button attribute. Each constant carries ackTimeout, blinkTimeout and cancelAfter,
	 * and any value not given to the constructor is 0. For example, after3 has ackTimeout 3000,
	 * flash5 has blinkTimeout 5000, and abort-flash4 has blinkTimeout -1 and cancelAfter 4000. The
	 * pos modes carry no timeouts at all, despite the number in their text.
	 */
	public enum PCXAcknowledgeMode {

		NORMAL("normal"), NO("no"),
		AFTER1("after1", 1000), AFTER2("after2", 2000), AFTER3("after3", 3000), AFTER5("after5", 5000), AFTER7("after7", 7000), AFTER8("after8", 8000), AFTER9("after9", 9000), AFTER10("after10", 10000),
		POS1("pos1"),
		POS5("pos5"),
		POS10("pos10"),
		POS15("pos15"),
		POS20("pos20"),
		POS25("pos25"),
		FLASH1("flash1", 0, 1000),
		FLASH5("flash5", 0, 5000),
		FLASH10("flash10", 0, 10000),
		FLASH15("flash15", 0, 15000),
		FLASH20("flash20", 0, 20000),
		FLASH25("flash25", 0, 25000),
		/**
		 * Plain flash has blinkTimeout -1 rather than a positive count, and the abort-flash modes
		 * share that -1.
		 */
		FLASH("flash", 0, -1),
		ABORT3("abort3", 0, 0, 3000),
		ABORT4("abort4", 0, 0, 4000),
		ABORT5("abort5", 0, 0, 5000),
		// reset after seconds
		ABORT_FLASH3("abort-flash3", 0, -1, 3000),
		ABORT_FLASH4("abort-flash4", 0, -1, 4000),
		ABORT_FLASH5("abort-flash5", 0, -1, 5000),
		ABORT_ONLY3("abort-only3", 0, 0, 3000),
		ABORT_ONLY4("abort-only4", 0, 0, 4000),
		ABORT_ONLY5("abort-only5", 0, 0, 5000);

		private final String text;
		private final int ackTimeout;
		private final int blinkTimeout;
		private final int cancelAfter;

		/**
		 * The shorter constructors fill the values they omit with 0.
		 */
		PCXAcknowledgeMode(final String text) {
			this.text = text;
			ackTimeout = 0;
			blinkTimeout = 0;
			cancelAfter = 0;
		}

		PCXAcknowledgeMode(final String text, final int ackTimeout) {
			this.text = text;
			this.ackTimeout = ackTimeout;
			blinkTimeout = 0;
			cancelAfter = 0;
		}

		PCXAcknowledgeMode(final String text, final int ackTimeout, final int blinkTimeout) {
			this.text = text;
			this.ackTimeout = ackTimeout;
			this.blinkTimeout = blinkTimeout;
			cancelAfter = 0;
		}

		PCXAcknowledgeMode(final String text, final int ackTimeout, final int blinkTimeout, final int cancelAfter) {
			this.text = text;
			this.ackTimeout = ackTimeout;
			this.blinkTimeout = blinkTimeout;
			this.cancelAfter = cancelAfter;
		}

		@Override
		public String toString() {
			return text;
		}

		public int getAckTimeout() {
			return ackTimeout;
		}

		public int getBlinkTimeout() {
			return blinkTimeout;
		}

		public int getCancelAfter() {
			return cancelAfter;
		}
	}

	/**
	 * Every attribute is kept as raw text. Parsing happens only in the mode getters, which throw
	 * on text no enum constant has.
	 */
	@XmlAttribute(name = "id")
	protected String id;
	@XmlAttribute(name = "type")
	protected String type;
	@XmlAttribute(name = "nr")
	protected String nr;
	@XmlAttribute(name = "nr2")
	protected String nr2;
	@XmlAttribute(name = "addr")
	protected String addr;
	@XmlAttribute(name = "addr2")
	protected String addr2;
	@XmlAttribute(name = "show")
	protected String show;
	@XmlAttribute(name = "min")
	protected String min;
	@XmlAttribute(name = "max")
	protected String max;
	/**
	 * This one attribute feeds the left, middle and right display modes alike.
	 */
	@XmlAttribute(name = "display")
	protected String display;
	@XmlAttribute(name = "led")
	protected String led;
	@XmlAttribute(name = "led2")
	protected String led2;
	@XmlAttribute(name = "button")
	protected String button;
	@XmlAttribute(name = "button2")
	protected String button2;
	/**
	 * Read by getCorrectionMode. A null value counts as normal.
	 */
	@XmlAttribute(name = "correction")
	protected String correction;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 */
	public void setId(final String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 */
	public void setType(final String value) {
		type = value;
	}

	/**
	 * Gets the value of the nr2 property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getNr2() {
		return nr2;
	}

	/**
	 * Sets the value of the nr2 property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setNr2(final String value) {
		nr2 = value;
	}

	/**
	 * Gets the value of the addr2 property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getAddr2() {
		return addr2;
	}

	/**
	 * Sets the value of the addr2 property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setAddr2(final String value) {
		addr2 = value;
	}

	/**
	 * Gets the value of the nr property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	@Override
	public String getNr() {
		return nr;
	}

	/**
	 * Sets the value of the nr property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setNr(final String value) {
		nr = value;
	}

	/**
	 * Gets the value of the addr property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	@Override
	public String getAddr() {
		return addr;
	}

	/**
	 * Sets the value of the addr property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setAddr(final String value) {
		addr = value;
	}

	/**
	 * Gets the value of the show property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getShow() {
		return show;
	}

	/**
	 * Sets the value of the show property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setShow(final String value) {
		show = value;
	}

	/**
	 * Gets the value of the min property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getMin() {
		return min;
	}

	/**
	 * Sets the value of the min property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setMin(final String value) {
		min = value;
	}

	/**
	 * Gets the value of the max property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getMax() {
		return max;
	}

	/**
	 * Sets the value of the max property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setMax(final String value) {
		max = value;
	}

	/**
	 * Gets the value of the display property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getDisplay() {
		return display;
	}

	/**
	 * Sets the value of the display property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setDisplay(final String value) {
		display = value;
	}

	/**
	 * Gets the value of the led property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getLed() {
		return led;
	}

	/**
	 * Sets the value of the led property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setLed(final String value) {
		led = value;
	}

	/**
	 * Gets the value of the button property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getButton() {
		return button;
	}

	/**
	 * Sets the value of the button property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setButton(final String value) {
		button = value;
	}

	/**
	 * Gets the value of the led2 property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getLed2() {
		return led2;
	}

	/**
	 * Sets the value of the led2 property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setLed2(final String value) {
		led2 = value;
	}

	/**
	 * Gets the value of the button2 property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getButton2() {
		return button2;
	}

	/**
	 * Sets the value of the button2 property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setButton2(final String value) {
		button2 = value;
	}

	/**
	 * Gets the value of the correction property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getCorrection() {
		return correction;
	}

	/**
	 * Sets the value of the correction property.
	 * 
	 * @param value
	 *          allowed object is {@link String }
	 * 
	 */
	public void setCorrection(final String value) {
		correction = value;
	}

	/**
	 * Returns the raw min text unparsed. It may be null when the attribute is absent.
	 */
	@Override
	public String getMinValue() {
		return getMin();
	}

	/**
	 * Returns the raw max text unparsed. It may be null when the attribute is absent.
	 */
	@Override
	public String getMaxValue() {
		return getMax();
	}

	/**
	 * The left, middle and right positions all derive from the same display attribute, so they can
	 * never differ.
	 */
	@Override
	public DisplayMode getLeftDisplayMode() {
		return getDisplayMode();
	}

	@Override
	public DisplayMode getMiddleDisplayMode() {
		return getDisplayMode();
	}

	@Override
	public DisplayMode getRightDisplayMode() {
		return getDisplayMode();
	}

	/**
	 * A missing display is treated as light and gives SOLID. Unknown text throws
	 * IllegalArgumentException from valueOfIgnoreCase. The default branch therefore only catches
	 * constants not listed above.
	 */
	private DisplayMode getDisplayMode() {
		final String displayMode = getDisplay();
		switch (valueOfIgnoreCase(PCXDisplayMode.class, displayMode == null ? PCXDisplayMode.LIGHT.toString() : displayMode)) {
		case DARK:
			return DisplayMode.OFF;
		case SLOW:
			return DisplayMode.SLOW_BLINK;
		case FAST:
			return DisplayMode.FAST_BLINK;
		case LIGHT:
		default:
			return DisplayMode.SOLID;
		}

	}

	/**
	 * The first button mode is taken from the led attribute, not from button.
	 */
	@Override
	public ButtonMode getButtonMode1() {
		return getButtonMode1(getLed());
	}

	/**
	 * Public so that any string can be parsed with the same rules. Null counts as light, and text
	 * outside light/dark/slow/fast throws.
	 */
	public ButtonMode getButtonMode1(final String buttonMode) {
		switch (valueOfIgnoreCase(PCXDisplayMode.class, buttonMode == null ? PCXDisplayMode.LIGHT.toString() : buttonMode)) {
		case DARK:
			return ButtonMode.DARK;
		case SLOW:
			return ButtonMode.SLOW_BLINK;
		case FAST:
			return ButtonMode.FAST_BLINK;
		case LIGHT:
		default:
			return ButtonMode.LIGHT;
		}
	}

	/**
	 * Always DARK, whatever led2 or button2 hold.
	 */
	@Override
	public ButtonMode getButtonMode2() {
		return ButtonMode.DARK;
	}

	/**
	 * The acknowledge mode, ack timeout, blink timeout and cancel-after value all come from the
	 * button attribute.
	 */
	@Override
	public AcknowledgeMode getAckMode() {
		return getAckMode(getButton());
	}

	/**
	 * Null counts as normal and gives BUTTON_ONLY. Each numbered family maps to a single mode, so
	 * for example after1 and after10 both give AUTO. The number only reaches the timeout getters.
	 */
	public AcknowledgeMode getAckMode(final String ackMode) {
		switch (valueOfIgnoreCase(PCXAcknowledgeMode.class, ackMode == null ? PCXAcknowledgeMode.NORMAL.toString() : ackMode)) {
		case NO:
			return AcknowledgeMode.NO_ACK;
		case AFTER10:
		case AFTER9:
		case AFTER8:
		case AFTER7:
		case AFTER5:
		case AFTER3:
		case AFTER2:
		case AFTER1:
			return AcknowledgeMode.AUTO;
		case FLASH25:
		case FLASH20:
		case FLASH15:
		case FLASH10:
		case FLASH5:
		case FLASH1:
		case FLASH:
			return AcknowledgeMode.BUTTON_ONLY_DISPLAY_BLINK;
		case POS25:
		case POS20:
		case POS15:
		case POS10:
		case POS5:
		case POS1:
			return AcknowledgeMode.BUTTON_ONLY_AFTER_TIME;
		case ABORT5:
		case ABORT4:
		case ABORT3:
			return AcknowledgeMode.BUTTON_ONLY_RESET_AFTER_X;
		case ABORT_FLASH5:
		case ABORT_FLASH4:
		case ABORT_FLASH3:
			return AcknowledgeMode.BUTTON_ONLY_RESET_AFTER_X_WITH_FLASH;
		case ABORT_ONLY5:
		case ABORT_ONLY4:
		case ABORT_ONLY3:
			return AcknowledgeMode.NO_ACK_RESET_AFTER_X;
		case NORMAL:
		default:
			return AcknowledgeMode.BUTTON_ONLY;
		}
	}

	@Override
	public int getAckTimeout() {
		return getAckTimeout(getButton());
	}

	/**
	 * Null returns 0 without a lookup, the same as normal would give. Unknown text throws. For
	 * example, after5 gives 5000.
	 */
	public int getAckTimeout(final String ackMode) {
		if (ackMode == null) {
			return 0;
		}
		return valueOfIgnoreCase(PCXAcknowledgeMode.class, ackMode).getAckTimeout();
	}

	@Override
	public int getBlinkTimeout() {
		return getBlinkTimeout(getButton());
	}

	/**
	 * Null returns 0. For example, flash10 gives 10000, plain flash gives -1, and after modes give
	 * 0.
	 */
	public int getBlinkTimeout(final String ackMode) {
		if (ackMode == null) {
			return 0;
		}
		return valueOfIgnoreCase(PCXAcknowledgeMode.class, ackMode).getBlinkTimeout();
	}

	@Override
	public int getCancelAfter() {
		return getCancelAfter(getButton());
	}

	/**
	 * Null returns 0. For example, abort4 and abort-only4 both give 4000, while every other mode
	 * gives 0.
	 */
	public int getCancelAfter(final String ackMode) {
		if (ackMode == null) {
			return 0;
		}
		return valueOfIgnoreCase(PCXAcknowledgeMode.class, ackMode).getCancelAfter();
	}

	/**
	 * A missing correction counts as normal and gives ON_WRAPAROUND. Unknown text throws.
	 */
	@Override
	public CorrectionMode getCorrectionMode() {
		final String correctionMode = getCorrection();
		switch (valueOfIgnoreCase(PCXCorrectionMode.class, correctionMode == null ? PCXCorrectionMode.NORMAL.toString() : correctionMode)) {
		case NO:
			return CorrectionMode.OFF;
		case SELECT:
			return CorrectionMode.REQUEST_TOOGLE;
		case REPLENISH:
			return CorrectionMode.REPLENISHMENT_REQUEST;
		case MAX:
			return CorrectionMode.ON_NO_WRAPAROUND_SET_MAX;
		case MIN:
			return CorrectionMode.ON_NO_WRAPAROUND_SET_MIN;
		case PLUS:
			return CorrectionMode.ON_WRAPAROUND_PLUS_ONLY;
		case MINUS:
			return CorrectionMode.ON_WRAPAROUND_MINUS_ONLY;
		case NOWRAP:
			return CorrectionMode.ON_NO_WRAPAROUND;
		case NORMAL:
		default:
			return CorrectionMode.ON_WRAPAROUND;
		}
	}

	/**
	 * Looks up the enum constant whose text matches the given name, ignoring case.
	 */
	public static <T extends Enum<T>> T valueOfIgnoreCase(final Class<T> enumeration, final String name) {
		// This compares against toString(), which is the wire text. So "abort-flash3" matches
		// ABORT_FLASH3, but "ABORT_FLASH3" does not. The first match wins.
		for (final T enumValue : enumeration.getEnumConstants()) {
			if (enumValue.toString().equalsIgnoreCase(name)) {
				return enumValue;
			}
		}
		// A null or unmatched name ends here. Callers get an exception, never null, so no switch
		// on the result sees null.
		throw new IllegalArgumentException(String.format("There is no value with name '%s' in Enum %s", name, enumeration.getName()));
	}
}

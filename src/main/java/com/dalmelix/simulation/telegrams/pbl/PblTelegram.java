package com.dalmelix.simulation.telegrams.pbl;

import com.raltaro.wasoc.api.util.bytefield.AbstractByteArrayFieldTelegram;
import com.dalmelix.simulation.telegrams.Telegram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Generic telegram of the Pbl protocol. A telegram starts with its type, followed by
 * key-value pairs: <br>
 * e.g.: order line=1 adr=2 data=...<br>
 * <br>
 * Everything after the 'data' parameter is taken as its value.<br>
 */
public abstract class PblTelegram extends AbstractByteArrayFieldTelegram implements Telegram {
	private static final long serialVersionUID = 1L;
	
	private static final Pattern OPERANDS = Pattern.compile("[a-zA-Z0-9_]+");
	private static final Pattern PARAMETER = Pattern.compile("[a-z_]+");
	private static final String dataParameter = "data";
	
	public static final int TELEGRAM_TYPE_ID = 9011;
	public static final char EQUALS = '=';

	protected String controllerId = "";

	/**
	 * Returns the type keyword of this telegram.
	 */
	public abstract String getTelegramType();

	@SuppressWarnings("unchecked")
	@Override
	public <T extends AbstractByteArrayFieldTelegram> T setTelegramData(byte[] telegramData) {
		// parse appends to existing value lists, so old values must be cleared first or they would
		// accumulate.
		if (parts != null)
			parts.clear();
		// Uses the platform default charset, the same one getByteArray encodes with.
		parse(new String(telegramData));
		return (T) super.setTelegramData(telegramData);
	}

	public boolean isFixedTelegramLength() {
		return false;
	}
	
	/**
	 * Only the first token is compared against the type keyword.
	 */
	public boolean isTelegramValid() {
		String type = parseType(new String(getTelegramData())); 
		return getTelegramType().equals(type);
	}
	
	public int getTelegramTypeId() {
		return TELEGRAM_TYPE_ID;
	}
	
	protected void checkTelegramLength() {
	}

	/**
	 * Telegram parts stored as key-values pairs, (e.g. adr=2).
	 */
	protected Map<String, List<String>> parts = new LinkedHashMap<>(); 

	public String getControllerId() {
		return controllerId;
	}

	public void setControllerId(String pblId) {
		this.controllerId = pblId;
	}

	/**
	 * Returns a value for the given @parameter.
	 * @param parameter
	 * @return
	 */
	public String getPart(String parameter) {
		// Never returns null. An absent or empty part gives "".
		List<String> part = parts.get(parameter);
		if (part != null && !part.isEmpty()) {
			return part.iterator().next();
		}
		return "";
	}

	/**
	 * Returns all values for the given @parameter.
	 * @param parameter
	 * @return
	 */
	public List<String> getParts(String parameter) {
		// Returns the stored list itself. An empty list returned for an absent key is not stored,
		// so adding to it changes nothing.
		List<String> part = parts.get(parameter);
		if (part == null) {
			return new ArrayList<>();
		}
		return part;
	}
	
	/**
	 * Storage of a list of values <code>values</code>.
	 * @param parameter key
	 * @param value values
	 */
	public void setPart(String parameter, String... value) {
		// Replaces all earlier values of the parameter.
		parts.put(parameter, Arrays.asList(value));
	}

	/**
	 * Odd token indexes are parameter names.
	 * @param index
	 * @return
	 */
	private boolean isParameter(int index) {
		return index % 2 != 0; 
	}

	/**
	 * Index 0 is always the telegram type.
	 * @param index
	 * @return
	 */
	private boolean isType(int index) {
		return index == 0;
	}

	public String getParameterName(String string) {

		Matcher matcher = PARAMETER.matcher(string);
		
		if(matcher.find()) {
			return matcher.group();
		}
		
		return "";
	}
	
	/**
	 * Parses a telegram.
	 * @param string to be parsed
	 */
	public void parse(String string) {

		// Token 0 is the type, odd tokens are names and even tokens are values. "order line=1
		// adr=2 data=x" gives line=1, adr=2, data=x. If nothing follows "data", no data part is
		// stored.
		Matcher matcher = OPERANDS.matcher(string);
		int index = 0;
		String parameter = "";
		while (matcher.find()) {
			String group = matcher.group();

			if (isParameter(index)) {
				parameter = group;

				// get pure parameter name
				String parameterName = getParameterName(parameter);
				
				// Names keep only their first run of lowercase letters and underscores, so "adr2"
				// becomes "adr".
				if(!parameter.equals(parameterName)) {
					parameter = parameterName;
				}
				
			} else if (!isType(index)) {
				List<String> valueList = parts.computeIfAbsent(parameter, k -> new ArrayList<>());
				
				if(dataParameter.equals(parameter)) {
					// Data is everything after the first "data" plus one separator character, so
					// it may contain spaces and symbols. Parsing ends here.
					String data = string.substring(string.indexOf(dataParameter) + dataParameter.length() + 1);
					valueList.add(data);
					return;
				}
				valueList.add(group);
			}
			index++;
		}
	}

	public static String parseType(String string) {
		
		Matcher matcher = OPERANDS.matcher(string);
		if(matcher.find()) {
			return matcher.group();
		}
			
		return "";
	}

	/**
	 * Booking for these telegrams is started with this prefix. 
	 * @return
	 */
	public String getBookingPrefix() {
		return "PBL-" + getTelegramType();
	}

	/**
	 * Returns a string representation of the telegram.
	 */
	@Override
	public String toString() { 
		return getTelegramString();
	}

	/**
	 * Returns a short string representation of this telegram.
	 * (Default is to simply return toString())
	 */
	public String toShortString() { 
		return toString();
	}

	/**
	 * Parts are written in insertion order, with only the first value of each. Every part needs at
	 * least one value, or next() throws.
	 */
	public String getTelegramString() {
		List<String> words = new ArrayList<>();
		
		words.add(getTelegramType());
		
		for (Map.Entry<String, List<String>> partEntry : parts.entrySet()) {
			words.add(StringUtils.join(Arrays.asList(partEntry.getKey(), partEntry.getValue().iterator().next()), EQUALS));
		}
		
		return StringUtils.join(words, ' ');
		
	}

	public byte[] getByteArray() {
		return getTelegramString().getBytes();
	}

	/**
	 * Creates a key-value pair: "$part=getPart($part)"
	 * @param partName
	 * @return
	 */
	protected String getString(String partName) {
		return StringUtils.join(Arrays.asList(partName, getPart(partName)), EQUALS);
	}

	public String strip(String s) {
		return StringUtils.strip(s, " =");
	}
}

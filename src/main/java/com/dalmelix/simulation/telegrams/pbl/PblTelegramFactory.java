package com.dalmelix.simulation.telegrams.pbl;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class PblTelegramFactory {
	
	/**
	 * Map telegram type to class object.
	 */
	protected Map<String, Class<? extends PblTelegram>> classMap = new HashMap<>();
	
	public static PblTelegramFactory INSTANCE = new PblTelegramFactory();

	/**
	 * Each registered class needs a no-argument constructor. Types are keyed by getTelegramType,
	 * and a later class with the same type replaces an earlier one.
	 */
	protected PblTelegramFactory() {
		registerClass(PblActiveTelegram.class);
		registerClass(PblConfigTelegram.class);
		registerClass(PblErrorTelegram.class);
		registerClass(PblInOutputTelegram.class);
		registerClass(PblLinecfgTelegram.class);
		registerClass(PblMsgTelegram.class);
		registerClass(PblOrderTelegram.class);
		registerClass(PblPollTelegram.class);
		registerClass(PblStateTelegram.class);
		registerClass(PblScanTelegram.class);
	}

	protected <T extends PblTelegram> void registerClass(Class<T> classz) {
		T telegram = newTelegram(classz);
		classMap.put(telegram.getTelegramType(), classz);
	}
	
	/**
	 * Any reflection failure returns null. registerClass would then throw NullPointerException.
	 */
	private <T> T newTelegram(Class<T> classz) {
		try {
			return classz.getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			return null;
		}
	}

	/**
	 * Creates a new instance of the given telegram class.
	 * @param classz
	 * @return
	 */
	public <T> T createTelegram(Class<T> classz) {
		return newTelegram(classz);
	}
	
	/**
	 * Creates a new pbl telegram.
	 * @param message
	 * @return a new instance of a specific pbl telegram, or null for an unknown type.
	 */
	@SuppressWarnings("unchecked")
	public <T extends PblTelegram> T createTelegram(String message) {
		
		String type = PblTelegram.parseType(message);
		// The type is lower-cased before lookup, so keys must be lowercase, as all registered
		// types are.
		Class<? extends  PblTelegram> classz = classMap.get(type.toLowerCase());
		
		if (classz != null) {
			T telegram = (T) newTelegram(classz);
			telegram.parse(message);
			return telegram;
		}
		return null;
	}
}

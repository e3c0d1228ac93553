/*
 * Keeps named parameters as strings in a map guarded by the instance lock. Typed getters and
 * setters convert through the string form, and a missing name falls back to the given default.
 */
package hk.com.elridex.spapi.profile.persistence.dto;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

public class SysParams {
	private Map<String, String> paramMap = new HashMap<String, String>();	
	
	public synchronized void delete(String name) {
		paramMap.remove(name);
	}

	/**
	 * If the stored text does not parse, NumberUtils gives 0 rather than the default, so "abc"
	 * yields 0.0. The int and long overloads behave the same way.
	 */
	public double get(String name, double defaultValue) {
		return NumberUtils.toDouble(get(name, String.valueOf(defaultValue)));
	}	
	
	public int get(String name, int defaultValue) {
		return NumberUtils.toInt(get(name, String.valueOf(defaultValue)));
	}
	
	public long get(String name, long defaultValue) {
		return NumberUtils.toLong(get(name, String.valueOf(defaultValue)));
	}	
	
	public synchronized String get(String name) {
		return paramMap.get(name);
	}
	
	public synchronized String get(String name, String defaultValue) {
		// containsKey separates a stored null, which comes back as null, from an absent name,
		// which gets the default.
		if (paramMap.containsKey(name)) {
			return paramMap.get(name);
		} else {
			return defaultValue;
		}
	}	
	
	public boolean get(String name, boolean defaultValue) {
		String value = get(name, String.valueOf(defaultValue));
		boolean B = false;
		try {
			// Boolean.valueOf returns true only for "true" in any letter case; any other text, or
			// a stored null, gives false.
			B = Boolean.valueOf(value);
		} catch (Exception ignore) {}
		return B;
	}	
	
	public synchronized Map<String, String> getData() {
		// Returns a copy, so changes the caller makes do not reach the stored parameters.
		return new HashMap<String, String>(paramMap);
	}	
	
	public void saveOrUpdate(String name, int value) {
		saveOrUpdate(name, String.valueOf(value));
	}
	
	public synchronized void saveOrUpdate(String name, String value) {
		paramMap.put(name, value);
	}	
	
	public void saveOrUpdate(String name, boolean value) {
		saveOrUpdate(name, String.valueOf(value));
	}
	
}

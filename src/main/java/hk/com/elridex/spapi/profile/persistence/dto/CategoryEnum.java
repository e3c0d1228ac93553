/*
 * Maps message categories to numeric codes and short text codes, converting in either direction.
 * Each constant keeps its own numeric code, while the text codes sit in a static bidirectional map
 * filled once at class load. ALL has no text code, so text lookups, validation and the help text
 * all leave it out.
 */
package hk.com.elridex.spapi.profile.persistence.dto;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public enum CategoryEnum {
	ALL(0),
	ANNOUNCEMENT(1),
	ADVERTISEMENT(2),
	DONE_TRADE(3),
	MARGIN_CALL(4),
	NEWS(5),
	GENERAL(6),
	MARKET_ALERT(7),
	SECURITY_ALERT(8);
	
	/**
	 * Keys are numeric codes and values are text codes, so a lookup by text can find the number.
	 */
	private static BidiMap<Integer, String> descMap = new DualHashBidiMap<>();
	
	static {
		descMap.put(ANNOUNCEMENT.intValue(), "ANNC");
		descMap.put(ADVERTISEMENT.intValue(), "AD");
		descMap.put(DONE_TRADE.intValue(), "DONE_TRADE");
		descMap.put(MARGIN_CALL.intValue(), "MARGIN_CALL");
		descMap.put(NEWS.intValue(), "NEWS");
		descMap.put(GENERAL.intValue(), "GENERAL");
		descMap.put(MARKET_ALERT.intValue(), "MARKET_ALERT");
		descMap.put(SECURITY_ALERT.intValue(), "SECURITY_ALERT");
	}
	
	int value;
	
	CategoryEnum(int value) { this.value = value; }
	
    public static CategoryEnum fromValue(int value) {
        for (CategoryEnum ce: CategoryEnum.values()) {
            if (ce.intValue() == value) {
                return ce;
            }
        }
        // No constant carries the given code, for example 9.
        return null;
    }	
    
    public static CategoryEnum fromValue(Integer value) {
    	if (value == null) {
    		return null;
    	}

    	return fromValue(value.intValue());
    }	    
    
    public static CategoryEnum fromValue(String value) {
    	// An unknown text code gives a null key, which the Integer overload turns into null.
    	return fromValue(descMap.getKey(value));
    }
    
	public static String getHelp() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < CategoryEnum.values().length; i++) {
			CategoryEnum ce = CategoryEnum.values()[i]; 
			if (ce.stringValue() == null) {
				continue;
			}
			builder.append(ce.stringValue());
			builder.append(" = ");
			builder.append(ce.toString());
			// The separator is decided by position, and the last constant has a text code, so
			// there is no trailing comma, giving "ANNC = ANNOUNCEMENT, AD = ADVERTISEMENT, ...".
			if (i < CategoryEnum.values().length - 1) {
				builder.append(", ");
			}
		}
		return builder.toString();
	}
	
	public static boolean isValid(String category) {
		return descMap.getKey(category) != null;
	}
	
	public int intValue() {
		return value;
	}
	
	public String stringValue() {
		return descMap.get(value);
	}
}

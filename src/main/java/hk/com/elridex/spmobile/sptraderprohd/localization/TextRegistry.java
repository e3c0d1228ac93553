/*
 * Static entry point for localized labels. The static initializer builds one shared instance per
 * table; getText reads the default keyed table, and getCategoryText routes a status code to the
 * table for its category.
 */
package hk.com.elridex.spmobile.sptraderprohd.localization;

import java.util.HashMap;
import java.util.Map;

import hk.com.elridex.spapi.common.Language;

public class TextRegistry {
	static LocalizedStrings defaultStrings;
	static Map<TextCategory, LocalizedStrings> categoryStrings;
	
	// Initialize all text strings here
	static {
		defaultStrings = new DefaultStrings();
		
		categoryStrings = new HashMap<TextCategory, LocalizedStrings>();
		OrderStatusStrings ostrings = new OrderStatusStrings();
		categoryStrings.put(TextCategory.ORDER, ostrings);
		AccountStatusStrings astrings = new AccountStatusStrings();
		categoryStrings.put(TextCategory.ACCOUNT, astrings);
		MarketStatusStrings mstrings = new MarketStatusStrings();
		categoryStrings.put(TextCategory.PRICE, mstrings);
	}
		
	public static String getText(Language lang, TextKey key) {
		return defaultStrings.lookupByKey(lang, key);
	}
	
	public static String getCategoryText(TextCategory category, Language lang, int status) {
		// Only ORDER, ACCOUNT and PRICE are registered. TRADE and POSITION get an empty string for
		// any language or code.
		if (!categoryStrings.containsKey(category)) {
			return "";
		}
		
		return categoryStrings.get(category).lookupByCode(lang, status);
	}
}

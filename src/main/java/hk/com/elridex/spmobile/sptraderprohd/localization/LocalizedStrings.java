/*
 * Base for per-language label tables. Subclasses fill textsByCode or textsByKey for each Language,
 * and the two lookups return a text with English as the fallback language.
 */
package hk.com.elridex.spmobile.sptraderprohd.localization;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import hk.com.elridex.spapi.common.Language;

public abstract class LocalizedStrings {
	protected Map<Language, Map<TextKey, String>> textsByKey;
	protected Map<Language, Map<Integer, String>> textsByCode;
	
	public LocalizedStrings() {
		textsByKey = new HashMap<Language, Map<TextKey, String>>();
		textsByCode = new HashMap<Language, Map<Integer, String>>();
	}
	
	/**
	 * A language with no table is swapped for English, while English itself with no table yields
	 * "". A code that is missing or empty in the chosen table is retried in English, and if
	 * English lacks it too the result is null.
	 */
	public String lookupByCode(Language lang, int status) {
		if (!textsByCode.containsKey(lang)) {
			if (lang == Language.ENG) {
				return "";
			}
			lang = Language.ENG;
		}
		
		String text = textsByCode.get(lang).get(status);
		if (StringUtils.isEmpty(text) && lang != Language.ENG) {
			text = textsByCode.get(Language.ENG).get(status);
		}
		return text;
	}
	
	public String lookupByKey(Language lang, TextKey key) {
		if (!textsByKey.containsKey(lang)) {
			if (lang == Language.ENG) {
				return "";
			}
			lang = Language.ENG;
		}
		
		String text = textsByKey.get(lang).get(key);
		if (StringUtils.isEmpty(text) && lang != Language.ENG) {
			text = textsByKey.get(Language.ENG).get(key);
		}
		return text;
	}
}

/*
 * Holds account status labels for English, Traditional Chinese and Simplified Chinese as
 * code-to-text tables that LocalizedStrings.lookupByCode reads; each language covers the same six
 * codes, -2 through 3.
 */
package hk.com.elridex.spmobile.sptraderprohd.localization;

import java.util.HashMap;
import java.util.Map;

import hk.com.elridex.spapi.common.Language;

public class AccountStatusStrings extends LocalizedStrings {

	public AccountStatusStrings() {
		loadEnglish();
		loadTraditionalChinese();
		loadSimplifiedChinese();
	}
	
	private void loadEnglish() {
		Map<Integer, String> texts = new HashMap<Integer, String>();
		texts.put(-2, "???");
		texts.put(-1, "Mix");
		texts.put(2, "Day");
		texts.put(3, "Brk");
		texts.put(1, "Ovn");
		// The " - " and "???" texts are non-empty, so lookups return them as they are rather than
		// falling back to English.
		texts.put(0, " - ");
		
		textsByCode.put(Language.ENG, texts);
	}
	
	private void loadTraditionalChinese() {
		Map<Integer, String> texts = new HashMap<Integer, String>();
		texts.put(-2, "???");
		texts.put(-1, "混合");
		texts.put(2, "即日");
		texts.put(3, "段落暫停");
		texts.put(1, "隔夜");
		texts.put(0, " - ");
		
		textsByCode.put(Language.TCHI, texts);
	}
	
	private void loadSimplifiedChinese() {
		Map<Integer, String> texts = new HashMap<Integer, String>();
		texts.put(-2, "???");
		texts.put(-1, "混合");
		texts.put(2, "即日");
		texts.put(3, "段落暂停");
		texts.put(1, "隔夜");
		texts.put(0, " - ");
		
		textsByCode.put(Language.SCHI, texts);
	}
}

/*
 * Checks the localized text tables: each TextKey must have English, TCHI and SCHI text, a language
 * without its own table falls back to English, and category codes map to text, with null for a
 * code a table lacks and an empty string for the TRADE and POSITION categories.
 */
package hk.com.elridex.spmobile.sptraderprohd.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import hk.com.elridex.spapi.common.Language;

public class TextRegistryTest {

	@Test
	public void everyKeyHasEnglishAndChineseTextAndOtherLanguagesFallBackToEnglish() {
		for (TextKey key : TextKey.values()) {
			String english = TextRegistry.getText(Language.ENG, key);
			assertNotNull(key.name(), english);
			// Reading the TCHI and SCHI maps directly checks that the entry itself exists, not
			// just that getText returns something.
			assertNotNull(key.name(), TextRegistry.defaultStrings.textsByKey.get(Language.TCHI).get(key));
			assertNotNull(key.name(), TextRegistry.defaultStrings.textsByKey.get(Language.SCHI).get(key));
			// SCHI_GB has no table of its own, so every key must give exactly the English text.
			assertEquals(key.name(), english, TextRegistry.getText(Language.SCHI_GB, key));
		}
		// TCHI_BIG5 falls back to English too, while TCHI has its own LOGIN text.
		assertEquals("Log In", TextRegistry.getText(Language.TCHI_BIG5, TextKey.valueOf("LOGIN")));
		assertEquals("登入", TextRegistry.getText(Language.TCHI, TextKey.valueOf("LOGIN")));
	}

	@Test
	public void categoryTextFollowsLanguageAndCode() {
		assertEquals("Traded", TextRegistry.getCategoryText(TextCategory.ORDER, Language.ENG, 9));
		assertEquals("已成交", TextRegistry.getCategoryText(TextCategory.ORDER, Language.TCHI, 27));
		assertEquals("即日", TextRegistry.getCategoryText(TextCategory.ACCOUNT, Language.SCHI, 2));
		assertEquals("Open", TextRegistry.getCategoryText(TextCategory.PRICE, Language.ENG, 5));
		// The code parameter also takes a char; 'P' widens to its int value.
		assertEquals("认沽", TextRegistry.getCategoryText(TextCategory.PRICE, Language.SCHI, 'P'));
		// A language with no table of its own uses the English one.
		assertEquals("Ovn", TextRegistry.getCategoryText(TextCategory.ACCOUNT, Language.TCHI_BIG5, 1));
	}

	@Test
	public void unknownCodeGivesNullAndUnregisteredCategoryGivesEmpty() {
		// Code 31 has no ORDER entry in English and code 9 no PRICE entry in TCHI, so the lookup
		// gives null rather than fallback text.
		assertNull(TextRegistry.getCategoryText(TextCategory.ORDER, Language.ENG, 31));
		assertNull(TextRegistry.getCategoryText(TextCategory.PRICE, Language.TCHI, 9));
		// TRADE and POSITION give an empty string instead, so null marks a missing code and an
		// empty string a category without text.
		assertEquals("", TextRegistry.getCategoryText(TextCategory.TRADE, Language.ENG, 9));
		assertEquals("", TextRegistry.getCategoryText(TextCategory.POSITION, Language.TCHI, 1));
	}
}

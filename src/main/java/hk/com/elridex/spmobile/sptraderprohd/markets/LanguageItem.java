/*
 * Pairs a Language with the text shown for it; LanguageMenu stores each one as the data of a list
 * row and reads the language back on a tap.
 */
package hk.com.elridex.spmobile.sptraderprohd.markets;

import hk.com.elridex.spapi.common.Language;

public class LanguageItem {
    private Language language;
    private String label;

    public LanguageItem(Language language, String label) {
        this.language = language;
        this.label = label;
    }

    public Language getLanguage() {
        return language;
    }

    public String getLabel() {
        return label;
    }
}

/*
 * Callback that carries a chosen Language from the menu through the fragment to the activity.
 */
package hk.com.elridex.spmobile.sptraderprohd.markets;

import hk.com.elridex.spapi.common.Language;

public interface LanguageChangeListener {
    void onLanguageChanged(Language language);
}

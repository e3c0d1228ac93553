/*
 * Holds market status labels and option sign labels in one code table per language for English,
 * Traditional Chinese and Simplified Chinese, read through LocalizedStrings.lookupByCode. Statuses
 * use codes 1 to 8, and the option signs use their character values.
 */
package hk.com.elridex.spmobile.sptraderprohd.localization;

import java.util.HashMap;
import java.util.Map;

import hk.com.elridex.spapi.common.Language;

/**
 * Market Category Status strings
 */
public class MarketStatusStrings extends LocalizedStrings {

    public MarketStatusStrings() {
        loadEnglish();
        loadTraditionalChinese();
        loadSimplifiedChinese();
    }

    private void loadEnglish() {
        Map<Integer, String> texts = new HashMap<Integer, String>();
        texts.put(5, "Open");
        texts.put(6, "Close");
        texts.put(4, "Pause");
        texts.put(1, "Pre");
        texts.put(3, "OPA");
        texts.put(2, "POA");
        texts.put(7, "PreMkt");
        texts.put(8, "Stop");

        // Casting gives 67 for 'C' and 80 for 'P', which lie above the status codes, so both kinds
        // share one map without clashing. A caller looks up a sign by passing the char, which
        // widens to the same int.
        texts.put((int) 'C', "Call");
        texts.put((int) 'P', "Put");

        textsByCode.put(Language.ENG, texts);
    }

    private void loadTraditionalChinese() {
        Map<Integer, String> texts = new HashMap<Integer, String>();
        texts.put(5, "開市");
        texts.put(6, "收市");
        texts.put(4, "暫停");
        texts.put(1, "開/收市前");
        texts.put(3, "對盤中");
        texts.put(2, "對盤前");
        texts.put(7, "開市前活動");
        texts.put(8, "停止");

        texts.put((int) 'C', "認購");
        texts.put((int) 'P', "認沽");

        textsByCode.put(Language.TCHI, texts);
    }

    private void loadSimplifiedChinese() {
        Map<Integer, String> texts = new HashMap<Integer, String>();
        texts.put(5, "开市");
        texts.put(6, "收市");
        texts.put(4, "暂停");
        texts.put(1, "开/收市前");
        texts.put(3, "对盘中");
        texts.put(2, "对盘前");
        texts.put(7, "开市前活动");
        texts.put(8, "停止");

        texts.put((int) 'C', "认购");
        texts.put((int) 'P', "认沽");

        textsByCode.put(Language.SCHI, texts);
    }
}

/*
 * Holds order status labels for English, Traditional Chinese and Simplified Chinese as
 * code-to-text tables read through LocalizedStrings.lookupByCode. Each language maps the same 32
 * codes, 0 through 30 plus 99. The English fallback therefore never fills a gap for a known code,
 * and a code outside this set returns null in every language.
 */
package hk.com.elridex.spmobile.sptraderprohd.localization;

import java.util.HashMap;
import java.util.Map;

import hk.com.elridex.spapi.common.Language;

public class OrderStatusStrings extends LocalizedStrings {

	public OrderStatusStrings() {
		loadEnglish();
		loadTraditionalChinese();
		loadSimplifiedChinese();
	}
	
	/**
	 * The entries are not in numeric order (1 comes after 6, and 99 comes before 28), but a
	 * HashMap ignores insertion order, so lookups are unaffected.
	 */
	private void loadEnglish() {
		Map<Integer, String> texts = new HashMap<Integer, String>();
		texts.put(0, "Send...");
		texts.put(2, "Inactive"); // Inactive
		texts.put(3, "Pending"); // Pending
		texts.put(4, "Add...");
		texts.put(5, "Chg...");
		texts.put(6, "Del...");
		texts.put(1, "Work"); // Working
		texts.put(7, "Cancel...");
		texts.put(8, "Partial Trd");
		texts.put(9, "Traded");
		texts.put(10, "Deleted");
		texts.put(11, "Add Wait(M)");
		texts.put(12, "Change Wait(M)");
		texts.put(13, "Delete Wait(M)");
		texts.put(14, "Adding(M)");
		texts.put(15, "Changing(M)");
		texts.put(16, "Deleting(M)");
		texts.put(17, "Working(M)");
		texts.put(18, "Wait Appr");
		texts.put(19, "Need Appr");
		texts.put(20, "Reported");
		texts.put(21, "Deleted(R)");
		texts.put(22, "Working(Resync)");
		texts.put(23, "Add...(Resync)");
		texts.put(24, "Chg...(Resync)");
		texts.put(25, "Del...(Resync)");
		texts.put(26, "Cancel...(Resync)");
		// Codes 27 and 9 show the same text.
		texts.put(27, "Traded");
		// 99 sits apart from the contiguous 0 to 30 range. lookupByCode(Language.ENG, 31) finds no
		// entry and returns null, not this text.
		texts.put(99, "Unknown");
        texts.put(28, "P.Traded&Deleted");
        texts.put(29, "P.Traded&Deleted(R)");
        texts.put(30, "Ex.Inactv");
		
		textsByCode.put(Language.ENG, texts);
	}
	
	/**
	 * These keys mirror the English table one for one. A code added to English but not here would
	 * still resolve, because the missing result falls back to English.
	 */
	private void loadTraditionalChinese() {
		Map<Integer, String> texts = new HashMap<Integer, String>();
		texts.put(0, "發送中");
		texts.put(2, "無效");
		texts.put(3, "等待中");
		texts.put(4, "增加中");
		texts.put(5, "更改中");
		texts.put(6, "刪除中");
		texts.put(1, "工作中");
		texts.put(7, "取消中");
		texts.put(8, "部分成交");
		texts.put(9, "已成交");
		texts.put(10, "已刪除");
		texts.put(11, "等待增加(M)");
		texts.put(12, "等待更改(M)");
		texts.put(13, "等待刪除(M)");
		texts.put(14, "增加中(M)");
		texts.put(15, "更改中(M)");
		texts.put(16, "刪除中(M)");
		texts.put(17, "工作中(M)");
		texts.put(18, "等待批核");
		texts.put(19, "需要批核");
		texts.put(20, "已覆盤");
		texts.put(21, "已刪除(覆)");
		texts.put(22, "工作中(同步中)");
		texts.put(23, "增加中...(同步中)");
		texts.put(24, "更改中...(同步中)");
		texts.put(25, "刪除中...(同步中)");
		texts.put(26, "取消中...(同步中)");
		texts.put(27, "已成交");
		texts.put(99, "不明");
        texts.put(28, "部分成交並刪除");
        texts.put(29, "部分成交並刪除(覆)");
        texts.put(30, "交易所無效 ");
		
		textsByCode.put(Language.TCHI, texts);
	}
	
	/**
	 * This table has the same keys as the Traditional table, with labels in simplified characters;
	 * for example, lookupByCode(Language.SCHI, 28) yields 部分成交并删除.
	 */
	private void loadSimplifiedChinese() {
		Map<Integer, String> texts = new HashMap<Integer, String>();
		texts.put(0, "发送中");
		texts.put(2, "无效");
		texts.put(3, "等待中");
		texts.put(4, "增加中");
		texts.put(5, "更改中");
		texts.put(6, "删除中");
		texts.put(1, "工作中");
		texts.put(7, "取消中");
		texts.put(8, "部分成交");
		texts.put(9, "已成交");
		texts.put(10, "已删除");
		texts.put(11, "等待增加(M)");
		texts.put(12, "等待更改(M)");
		texts.put(13, "等待删除(M)");
		texts.put(14, "增加中(M)");
		texts.put(15, "更改中(M)");
		texts.put(16, "删除中(M)");
		texts.put(17, "工作中(M)");
		texts.put(18, "等待批核");
		texts.put(19, "需要批核");
		texts.put(20, "已覆盘");
		texts.put(21, "已删除(覆)");
		texts.put(22, "工作中(同步中)");
		texts.put(23, "增加中...(同步中)");
		texts.put(24, "更改中...(同步中)");
		texts.put(25, "删除中...(同步中)");
		texts.put(26, "取消中...(同步中)");
		texts.put(27, "已成交");
		texts.put(99, "不明");
        texts.put(28, "部分成交并删除");
        texts.put(29, "部分成交并删除(覆)");
        texts.put(30, "交易所无效 ");
		
		textsByCode.put(Language.SCHI, texts);
	}
}

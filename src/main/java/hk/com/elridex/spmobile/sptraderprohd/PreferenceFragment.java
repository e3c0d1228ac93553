/*
 * Builds a settings screen as one list of header rows and value rows read from the app settings
 * store, and writes the user's changes back to that store. loadItems fills the shared items list
 * and headerPositions for the sections picked by the sectionToShow bit mask, and tags editable
 * rows with numeric codes. Tapping a row passes its code to PreferenceItemClickListener, which
 * opens a number picker or checklist dialog. The dialog callbacks save the chosen value and then
 * patch that row's text through the update methods or the inner listeners. Switch rows save
 * through SwitchClickListener, which rebuilds the whole list.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartInterval;
import hk.com.elridex.spmobile.sptraderprohd.common.ActionListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.IndexSelectedListener;
import hk.com.elridex.spmobile.sptraderprohd.common.ItemClickListener;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ChecklistAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ChecklistItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.OptionAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.BitUtil;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartLabelProvider;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * The lifecycle order matters: onCreateView finds the list view, onActivityCreated creates the
 * adapter and reads the intent extras, and onResume builds the rows, so sectionToShow is known
 * before the first loadItems call.
 */
public class PreferenceFragment extends BaseFragment {

    private ListView listView;
    private OptionAdapter adapter;
    /**
     * Backing rows for the adapter. It is cleared and refilled in place rather than replaced, and
     * every edit is followed by adapter.notifyDataSetChanged().
     */
    private List<TitleValueItem> items = new ArrayList<>();
    /**
     * Indexes into items of the header rows, recorded by addHeader as rows are appended; a TreeSet
     * keeps them sorted and without duplicates.
     */
    private TreeSet<Integer> headerPositions = new TreeSet<>();
    /**
     * Set only when the quote price section is built; PriceChangeStyleListener writes the new
     * arrow text into it.
     */
    private TitleValueItem priceChangeItem;
    /**
     * Set only when the push type row is built; PushTypeListener relabels it after a choice.
     */
    private TitleValueItem pushTypeItem;
    /**
     * Maps a settings key to its value row so ChecklistValueListener can relabel it. loadItems
     * does not clear it, but each rebuild overwrites the entry, so it points at the newest row.
     * Only "ChartPeriod" and "KeepInboxPeriod" are registered.
     */
    private Map<String, TitleValueItem> itemsByKey = new HashMap<>();
    /**
     * Bit mask of sections to build, read from the "PreferenceShowSection" extra; with the default
     * 0 no section is added and the list stays empty.
     */
    private int sectionToShow = 0;
    /**
     * Data code of a row to open on resume, from the "ShowOption" extra; 0 means none, because no
     * row uses code 0.
     */
    private int optionToShow = 0;

    /**
     * Creates a styled value row, appends it to items and returns it, so callers can chain setData
     * for a click code or setOnClickListener for a switch. checked is passed straight to the item.
     */
    private TitleValueItem addItem(String title, CharSequence value, TitleValueItem.RowType rowType, boolean checked) {
        TitleValueItem item = new TitleValueItem(title, value, rowType);
        item.setChecked(checked);
        styleItem(item);
        items.add(item);
        return item;
    }

    /**
     * Returns the text "↑ ↓", with the up arrow at index 0 and the down arrow at index 2. "style1"
     * colours up green and down red, and "style2" swaps them. Any other value, null included,
     * leaves both spans unset and returns plain arrows.
     */
    private CharSequence buildArrowSpannable(String hexCol)
    {
        String upArrow = "\u2191";// arrow up
        String downArrow = "\u2193";//arrow down

        String content = upArrow + " " + downArrow;
        SpannableString spannableContent = new SpannableString(content);
        ForegroundColorSpan new_color1 = null;
        ForegroundColorSpan new_color2 = null;
        if (StringUtils.equals(hexCol,"style1"))
        {
            new_color1 = new ForegroundColorSpan(UiHelper.colorGreen700);
            new_color2 = new ForegroundColorSpan(UiHelper.colorRed700);
        } else if (StringUtils.equals(hexCol,"style2"))
        {
            new_color1 = new ForegroundColorSpan(UiHelper.colorRed700);
            new_color2 = new ForegroundColorSpan(UiHelper.colorGreen700);
        }
        if (new_color1 != null)
        {
            // Each span covers one character, [0,1) for the up arrow and [2,3) for the down arrow,
            // skipping the space at index 1. new_color2 is always set whenever new_color1 is, so
            // one null check covers both.
            spannableContent.setSpan(new_color1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableContent.setSpan(new_color2, 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableContent;
    }

    /**
     * Relabels the first row whose data code equals pos with a one-place formatted decimal, or the
     * localized unset text when val is exactly -1, the sentinel the picker callback stores for its
     * unset choice.
     */
    private void updateDoubleValue(double val, int pos)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(val == -1 ? TextRegistry.getText(languageId, TextKey.UNSET) : CommonUtilsWrapper.getFormattedDecimal(val,1));

        // Rows with null data, such as headers and plain switches, are skipped. The loop stops at
        // the first match, so if two rows share a code only the earlier one is updated.
        for (TitleValueItem item : items) {
            if (item.getData() != null) {
                if ((int)item.getData() == pos)
                {
                    item.setValue(sb.toString());
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Integer version of updateDoubleValue: -1 shows the unset text, and any other value is shown
     * as plain digits, such as "25".
     */
    private void updateIntValue(int val, int pos)
    {
        StringBuilder sb = new StringBuilder();

        if (val == -1) sb.append(TextRegistry.getText(languageId, TextKey.UNSET));
        else sb.append(val);

        for (TitleValueItem item : items) {
            if (item.getData() != null) {
                if ((int)item.getData() == pos)
                {
                    item.setValue(sb.toString());
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a clickable row showing an integer setting, or the unset text for -1, and tags it with
     * pos so the click listener and updateIntValue can find it.
     */
    private void addIntItem(int val, String title, int pos)
    {
        StringBuilder sb = new StringBuilder();
        if (val == -1) sb.append(TextRegistry.getText(languageId, TextKey.UNSET));
        else sb.append(val);
        TitleValueItem item = addItem(title, sb.toString(), TitleValueItem.RowType.SIMPLE_TEXT, true);
        item.setData(pos);
    }

    /**
     * Value rows are right aligned with fixed text size and vertical padding; header rows from
     * addHeader skip this styling.
     */
    private void styleItem(TitleValueItem item) {
        item.setGravity(Gravity.RIGHT);
        item.setTextSize(16);
        item.setPaddingVertical(10);
    }

    /**
     * Rereads perfKey from settings after a picker saves it and writes "value unit" into the row
     * tagged pos. With a null or empty unit only the number is shown, so a stored 500 with no unit
     * shows as "500".
     */
    private void updatePreferenceValue(String perfKey, int pos, int defVal, String unit) {
        int val = apiApplication.getAppSettings().getInt(perfKey, defVal);
        StringBuilder sb = new StringBuilder();
        sb.append(val);
        if (StringUtils.isNotEmpty(unit)) {
            sb.append(" ");
            sb.append(unit);
        }
        for (TitleValueItem item : items) {
            if (item.getData() != null) {
                if ((int)item.getData() == pos)
                {
                    item.setValue(sb.toString());
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showPriceDeviationPicker(String title, String perfKey, int pos, int minP, int maxP, double multiplier, boolean isDouble, String format )
    {
        // The general price deviation defaults to 3 and the options price deviation to 0, matching
        // the defaults loadItems shows for those rows. Every other key defaults to -1, which
        // displays as unset.
        double defValue = StringUtils.startsWith(perfKey,"GeneralPriceDeviation-") ? 3 : StringUtils.startsWith(perfKey,"OptionsPriceDeviation-") ? 0 : -1;
        double priceDeviation = apiApplication.getAppSettings().getDouble(perfKey, defValue);

        // The title shows the range, for example "title , 0 - 200". The current stored value is
        // passed as the starting selection.
        spActivity.showNumberPickerDialogWithUnsetOption(title + " , " + minP + " - " + maxP, 0, minP, maxP, multiplier, format, priceDeviation, new IndexSelectedListener() {
            @Override
            public void onSelected(int index) {
                double selectedValue;
                // Index 0 is the unset choice and maps to -1. Other indexes step up from minP by
                // multiplier, so index 1 is minP. For the options deviation (minP 0, multiplier
                // 0.5), index 3 gives 0 + 1.5 - 0.5 = 1.0. For maxQty (minP 1, multiplier 1),
                // index 25 gives 25.
                if (index == 0) selectedValue = -1;
                else selectedValue = minP + multiplier * index - multiplier;
                // The type of the save must match how loadItems reads the key: getDouble for the
                // options deviation and getInt for the rest. That is why the value is truncated to
                // int when isDouble is false, and -1 stays -1.
                if (isDouble) {apiApplication.getAppSettings().put(perfKey, selectedValue);updateDoubleValue(selectedValue, pos);}
                else {apiApplication.getAppSettings().put(perfKey, (int)selectedValue);updateIntValue((int)selectedValue, pos);}
            }
        });
    }

    /**
     * Header rows carry no data code, so the click listener returns early or matches no case for
     * them, and their index is recorded for the adapter.
     */
    private void addHeader(String title) {
        items.add(new TitleValueItem(title));
        headerPositions.add(items.size() - 1);
    }

    /**
     * Rebuilds every row from current settings. Sections are added in a fixed order (interface,
     * quote price, chart, place order, general) whatever the order of the bits, and each section
     * is included only when its bit is set in sectionToShow.
     */
    public void loadItems() {
        // Both collections are cleared together, so header indexes always refer to the freshly
        // built list.
        items.clear();
        headerPositions.clear();

        if (BitUtil.isBitSet(sectionToShow, 4)) {
            addHeader(TextRegistry.getText(languageId, TextKey.INTERFACE));
            boolean bidask = apiApplication.getAppSettings().getBoolean("ListViewShowBidAsk",true);
            // Switch rows get their on or off state from the value string and save through
            // SwitchClickListener instead of the row click codes.
            addItem(TextRegistry.getText(languageId, TextKey.LISTVIEW_SHOW_BIDASK), String.valueOf(bidask), TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("ListViewShowBidAsk"));
            boolean pl = apiApplication.getAppSettings().getBoolean("ListViewShowPL",true);
            addItem(TextRegistry.getText(languageId, TextKey.LISTVIEW_SHOW_PL), String.valueOf(pl), TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("ListViewShowPL"));
        }
        if (BitUtil.isBitSet(sectionToShow, 0)) {
            addHeader(TextRegistry.getText(languageId, TextKey.QUOTE_PRICE));
            String style = apiApplication.getAppSettings().getString("PriceChangeStyle", "style1");
            CharSequence content = buildArrowSpannable(style);
            TitleValueItem item = addItem(TextRegistry.getText(languageId, TextKey.PRICE_CHANGE_COLOR), content, TitleValueItem.RowType.SPANNER_TEXT, true);
            // Code 101 opens the colour style checklist. Keeping the item lets the style listener
            // update its text without searching.
            item.setData(101);
            priceChangeItem = item;
            // The realtime snapshot switch is added only for accounts with snapshots enabled.
            if (apiProxyWrapper.getAccountInfo().isSnapshotEnabled()) {
                boolean realtime = apiApplication.getAppSettings().getBoolean("AutoRealtimeSnapshot", true);
                addItem(TextRegistry.getText(languageId, TextKey.AUTO_REALTIME_SNAPSHOT), String.valueOf(realtime), TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("AutoRealtimeSnapshot"));
            }
        }
        if (BitUtil.isBitSet(sectionToShow, 1)) {
            addHeader(TextRegistry.getText(languageId, TextKey.CHART));
            ChartInterval chartPeriod = apiApplication.getAppSettings().getChartInterval("ChartPeriod");
            String periodName = new ChartLabelProvider(languageId).getIntervalLabel(chartPeriod);
            TitleValueItem item = addItem(TextRegistry.getText(languageId, TextKey.DEFAULT_PERIOD), periodName, TitleValueItem.RowType.SIMPLE_TEXT, true);
            // Code 102 opens the chart interval checklist. The itemsByKey entry lets
            // ChecklistValueListener relabel this row after a choice.
            item.setData(102);
            itemsByKey.put("ChartPeriod", item);
            String showTicker = apiApplication.getAppSettings().getString("ShowTicker", "true");
            addItem(TextRegistry.getText(languageId, TextKey.TICKER), showTicker, TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("ShowTicker"));
            String showTAMenu = apiApplication.getAppSettings().getString("ShowChartTAMenu", "true");
            addItem(TextRegistry.getText(languageId, TextKey.SHOW_TA_MENU), showTAMenu, TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("ShowChartTAMenu"));
            String showRsi = apiApplication.getAppSettings().getString("ShowRsi", "true");
            TitleValueItem itemRsi = addItem(TextRegistry.getText(languageId, TextKey.CHART_SHOW_RSI), showRsi, TitleValueItem.RowType.SWITCH_BUTTON,false);
            // The codes on the RSI and MACD switches are not in the click listener's switch, so
            // tapping these rows does nothing beyond the switch itself.
            itemRsi.setData(113);
            itemRsi.setOnClickListener(new SwitchClickListener("ShowRsi"));
            String showMacd = apiApplication.getAppSettings().getString("ShowMacd", "true");
            TitleValueItem itemMacd = addItem(TextRegistry.getText(languageId, TextKey.CHART_SHOW_MACD), showMacd, TitleValueItem.RowType.SWITCH_BUTTON,false);
            itemMacd.setData(114);
            itemMacd.setOnClickListener(new SwitchClickListener("ShowMacd"));
            String expand = apiApplication.getAppSettings().getString("ChartExpandInWatchList", "false");
            TitleValueItem itemExpand = addItem(TextRegistry.getText(languageId, TextKey.CHART_EXPAND_IN_WATCHLIST), expand, TitleValueItem.RowType.SWITCH_BUTTON,false);
            itemExpand.setData(114);
            itemExpand.setOnClickListener(new SwitchClickListener("ChartExpandInWatchList"));
        }
        if (BitUtil.isBitSet(sectionToShow, 2)) {
            addHeader(TextRegistry.getText(languageId, TextKey.PLACE_ORDER));
            // Each place order row reads its setting with the same key and default that
            // showPriceDeviationPicker uses, so the row text and the picker's starting value
            // agree.
            int generalPriceDeviation = apiApplication.getAppSettings().getInt("GeneralPriceDeviation-", 3);
            addIntItem(generalPriceDeviation, TextRegistry.getText(languageId, TextKey.GENERAL_PRICE_DEVIATION), 104);

            // Read as a double because its picker steps by 0.5. -1 shows as unset, and 0.0 is
            // shown through getFormattedDecimal like any other value.
            double optionsPriceDeviation = apiApplication.getAppSettings().getDouble("OptionsPriceDeviation-", 0.0);
            StringBuilder sb = new StringBuilder();
            sb.append(optionsPriceDeviation == -1 ? TextRegistry.getText(languageId, TextKey.UNSET) : CommonUtilsWrapper.getFormattedDecimal(optionsPriceDeviation,1));
            addItem(TextRegistry.getText(languageId, TextKey.OPTIONS_PRICE_DEVIATION), sb.toString(), TitleValueItem.RowType.SIMPLE_TEXT, true).setData(105);

            // A default of -1 means the row shows the unset text until the user picks a value.
            int maxQty = apiApplication.getAppSettings().getInt("MaxQty-",-1);
            addIntItem(maxQty, TextRegistry.getText(languageId, TextKey.MAX_QTY), 106);

            int defaultQty = apiApplication.getAppSettings().getInt("DefaultQty-",-1);
            addIntItem(defaultQty, TextRegistry.getText(languageId, TextKey.DEFAULT_QTY), 107);

            int defaultToler = apiApplication.getAppSettings().getInt("DefaultToler-",-1);
            addIntItem(defaultToler, TextRegistry.getText(languageId, TextKey.DEFAULT_TOLER), 108);
        }
        if (BitUtil.isBitSet(sectionToShow, 3)) {
            addHeader(TextRegistry.getText(languageId, TextKey.GENERAL_PREFERENCE));
            // the push type choice is offered only when a Baidu API key is configured
            if (StringUtils.isNotBlank("YOUR_BAIDU_API_KEY"))       {
                String type= apiApplication.getAppSettings().getString("PushType","GOOGLE");

                // The label key is built as "PUSH_TYPE_" plus the stored type, so a stored
                // "GOOGLE" looks up PUSH_TYPE_GOOGLE.
                TitleValueItem item = addItem(TextRegistry.getText(languageId, TextKey.PUSH_TYPE), TextRegistry.getText(languageId, TextKey.valueOf("PUSH_TYPE_"+type)), TitleValueItem.RowType.SIMPLE_TEXT, true);
                item.setData(109);
                pushTypeItem = item;
            }
            int sessionTimeout = apiApplication.getAppSettings().getInt("SessionTimeout", 15);
            // The stored session timeout is converted by toSessionTimeoutMinutes before display;
            // the row shows the result followed by the localized minute unit.
            int timeoutM = apiApplication.toSessionTimeoutMinutes(sessionTimeout);
            StringBuilder sb = new StringBuilder();
            String unit = TextRegistry.getText(languageId, TextKey.MINUTE);
            sb.append(timeoutM);
            sb.append(" ");sb.append(unit);
            // Code 100 opens the session timeout number picker.
            addItem(TextRegistry.getText(languageId, TextKey.SESSION_TIMEOUT), sb.toString(), TitleValueItem.RowType.SIMPLE_TEXT, true).setData(100);
            String showQuickMenu = apiApplication.getAppSettings().getString("ShowMainQuickMenu", "true");
            addItem(TextRegistry.getText(languageId, TextKey.QUICK_MENU_IN_MAINPAGE), showQuickMenu, TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("ShowMainQuickMenu"));
            String showPL = apiApplication.getAppSettings().getString("ShowOpenPositionPL", "false");
            addItem(TextRegistry.getText(languageId, TextKey.SHOW_OPEN_POSITION_PL), showPL, TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("ShowOpenPositionPL"));
            String force = apiApplication.getAppSettings().getString("ForceLogout", "false");
            addItem(TextRegistry.getText(languageId, TextKey.FORCE_LOGOUT_AFTER_SWITCH_APP), force, TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("ForceLogout"));
            String showProductOrder = apiApplication.getAppSettings().getString("ShowMainProductOrders", "false");
            addItem(TextRegistry.getText(languageId, TextKey.SHOW_MAIN_PRODUCT_ORDERS), showProductOrder, TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("ShowMainProductOrders"));
            String soundAlert = apiApplication.getAppSettings().getString("SoundAlert", "true");
            addItem(TextRegistry.getText(languageId, TextKey.SOUND_ALERT), soundAlert, TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("SoundAlert"));
            int inboxPeriod = apiApplication.getAppSettings().getInt("KeepInboxPeriod", 14);
            sb = new StringBuilder();
            unit = TextRegistry.getText(languageId, TextKey.DAY);
            sb.append(inboxPeriod); sb.append(" "); sb.append(unit);
            // Code 111 opens the inbox period checklist, and the itemsByKey entry lets that
            // checklist's listener relabel this row.
            TitleValueItem item = addItem(TextRegistry.getText(languageId, TextKey.KEEP_INBOX_PERIOD), sb.toString(), TitleValueItem.RowType.SIMPLE_TEXT, true);
            item.setData(111);
            itemsByKey.put("KeepInboxPeriod", item);
            String showHelpManual = apiApplication.getAppSettings().getString("ShowHelpManual", "true");
            addItem(TextRegistry.getText(languageId, TextKey.SHOW_HELPMANUAL), showHelpManual, TitleValueItem.RowType.SWITCH_BUTTON,false).setOnClickListener(new SwitchClickListener("ShowHelpManual"));

        }

        // One notify after all rows are added, instead of one per row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter gets the same items list and header set that loadItems fills later.
        adapter = new OptionAdapter(getActivity(), items, headerPositions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PreferenceItemClickListener(getActivity()));

        // Extras are read only when present, so without them both fields keep 0: no sections and
        // no auto-opened option.
        if (getActivity().getIntent().hasExtra("PreferenceShowSection")) {
            sectionToShow = getActivity().getIntent().getExtras().getInt("PreferenceShowSection");
        }

        if (getActivity().getIntent().hasExtra("ShowOption")) {
            optionToShow = getActivity().getIntent().getExtras().getInt("ShowOption");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preference, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume shows settings that may have changed while the screen was
        // hidden.
        loadItems();

        if (optionToShow != 0) {
            // delayed item click
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    TitleValueItem itemMarked = null;
                    // Finds the first row whose data code equals optionToShow. If that row's
                    // section was not built, itemMarked stays null and nothing is opened.
                    for (TitleValueItem item : items) {
                        if (item.getData() != null) {
                            if ((int)item.getData() == optionToShow) {
                                itemMarked = item;
                                break;
                            }
                        }
                    }

                    if (itemMarked == null) return;
                    int position = adapter.getPosition(itemMarked);
                    Object itemObject = adapter.getItem(position);
                    // findViewWithTag may return null. In that case the click listener receives a
                    // null view and reads the code from the adapter item at position.
                    listView.performItemClick(listView.findViewWithTag(itemObject), position, adapter.getItemId(position));
                }
            });
        }
    }

    /**
     * Turns a row tap into its numeric data code and opens the matching editor dialog. Each dialog
     * callback saves to settings and then refreshes only the affected row.
     */
    class PreferenceItemClickListener implements AdapterView.OnItemClickListener {

        private Context context;

        PreferenceItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // code stays 0 when the cast fails or the tag is missing. No case handles 0, so such
            // taps are ignored.
            int code = 0;
            try {
                Object obj;
                // A real tap reads the code from the view holder's tag. A simulated tap with no
                // view falls back to the item's data.
                if (view != null) {
                    OptionAdapter.OptionHolder holder = (OptionAdapter.OptionHolder) view.getTag();
                    if (holder.getTag() == null) return;
                    obj = holder.getTag();
                } else {
                    TitleValueItem item = adapter.getItem(position);
                    obj = item.getData();
                }

                code = (int) obj;
            } catch (Exception ex) {
                // casting error
            }

            List<ChecklistItem> itemList;
            switch (code) {
                case 100: {
                    // The upper bound is 120 converted by toSessionTimeoutMinutes, and the picker
                    // starts at the stored value converted the same way.
                    int maxP = apiApplication.toSessionTimeoutMinutes(120);
                    int sessionTimeout = apiApplication.getAppSettings().getInt("SessionTimeout", 15);
                    int timeoutM = apiApplication.toSessionTimeoutMinutes(sessionTimeout);
                    String title = TextRegistry.getText(languageId, TextKey.SESSION_TIMEOUT);

                    spActivity.showNumberPickerDialog(title + " , " + 0 + " - " + maxP, 0, maxP, timeoutM, new IndexSelectedListener() {
                        @Override
                        public void onSelected(int index) {
                            // The picker index is stored directly, and the row is relabelled from
                            // the stored number with the minute unit.
                            apiApplication.getAppSettings().put("SessionTimeout", index);
                            updatePreferenceValue("SessionTimeout", 100, 15,TextRegistry.getText(languageId, TextKey.MINUTE) );
                        }
                    });
                    break;
                }
                case 101: {
                    String priceChangeStyle = apiApplication.getAppSettings().getString("PriceChangeStyle", "style1");

                    // Each option's title is its own coloured arrow preview, and the stored style
                    // is the one pre-checked.
                    String[] colStyle = {"style1","style2"};
                    itemList = new ArrayList<>();
                    for (String s : colStyle) {
                        ChecklistItem item = new ChecklistItem();
                        CharSequence cs = buildArrowSpannable(s);
                        item.setTitle(cs);
                        if (StringUtils.equals(s,priceChangeStyle)) item.setChecked(true);
                        item.setValue(s);
                        itemList.add(item);
                    }

                    ItemClickListener valueListener = new PriceChangeStyleListener();
                    spActivity.showChecklistDialog(TextRegistry.getText(languageId, TextKey.PRICE_CHANGE_COLOR),itemList, valueListener);

                    break;
                }
                case 102: {
                    itemList = new ArrayList<>();
                    // The current interval is matched against each ChartInterval by seconds, so
                    // exactly the option with equal seconds is pre-checked.
                    long periodInSecond = apiApplication.getAppSettings().getChartInterval("ChartPeriod").getSeconds();

                    for (ChartInterval period : ChartInterval.values()) {
                        ChecklistItem item = new ChecklistItem();
                        item.setTitle(new ChartLabelProvider(languageId).getIntervalLabel(period));
                        if (periodInSecond == period.getSeconds()) item.setChecked(true);
                        item.setValue(period);
                        itemList.add(item);
                    }

                    // A null unit is fine here, because interval labels come from
                    // ChartLabelProvider and never use the unit.
                    ItemClickListener valueListener = new ChecklistValueListener("ChartPeriod",null);
                    spActivity.showChecklistDialog(TextRegistry.getText(languageId, TextKey.DEFAULT_PERIOD), itemList, valueListener);
                    break;
                }
                case 103:{
                    int maxP = apiApplication.getAppSettings().getInt("MaxCandleStick",500);
                    String title = TextRegistry.getText(languageId, TextKey.CHART_MAX_CANDLESTICK);

                    // The range is fixed at 100 to 900, and the picker starts from the stored
                    // value, 500 by default.
                    spActivity.showNumberPickerDialog(title + " , " + 100 + " - " + 900, 100,900, maxP, new IndexSelectedListener() {
                        @Override
                        public void onSelected(int index) {
                            apiApplication.getAppSettings().put("MaxCandleStick", index);
                            updatePreferenceValue("MaxCandleStick", 103,500,null );
                        }
                    });
                    break;
                }
                case 104: {
                    // General deviation and the three quantity fields share one integer picker of
                    // 1 to 100 in steps of 1, plus an unset choice.
                    showPriceDeviationPicker(TextRegistry.getText(languageId, TextKey.GENERAL_PRICE_DEVIATION), "GeneralPriceDeviation-",104, 1,100,1,false,"");
                    break;
                }
                case 105: {
                    // Options deviation is the only double picker, 0 to 200 in steps of 0.5,
                    // formatted with "#0.0#".
                    showPriceDeviationPicker(TextRegistry.getText(languageId, TextKey.OPTIONS_PRICE_DEVIATION), "OptionsPriceDeviation-",105, 0,200,0.5,true,"#0.0#");
                    break;
                }
                case 106: {
                    showPriceDeviationPicker(TextRegistry.getText(languageId, TextKey.MAX_QTY), "MaxQty-",106, 1,100,1,false,"");
                    break;
                }
                case 107: {
                    showPriceDeviationPicker(TextRegistry.getText(languageId, TextKey.DEFAULT_QTY), "DefaultQty-",107, 1,100,1,false,"");
                    break;
                }
                case 108: {
                    showPriceDeviationPicker(TextRegistry.getText(languageId, TextKey.DEFAULT_TOLER), "DefaultToler-",108, 1,100,1,false,"");
                    break;
                }
                case 109: {
                    itemList = new ArrayList<>();
                    String type = apiApplication.getAppSettings().getString("PushType","GOOGLE");
                    String[] te = {"GOOGLE","BAIDU"};
                    for (String s : te) {
                        ChecklistItem it = new ChecklistItem();
                        it.setTitle(TextRegistry.getText(languageId, TextKey.valueOf(s)));
                        if (StringUtils.equals(type,s)) it.setChecked(true);
                        it.setValue(s);
                        itemList.add(it);
                    }
                    ItemClickListener valueListener = new PushTypeListener();
                    // This dialog also has a confirm action. Confirming resets the push service
                    // and records that a push type was confirmed; cancelling does nothing.
                    spActivity.showChecklistDialog(TextRegistry.getText(languageId, TextKey.PUSH_TYPE), TextRegistry.getText(languageId, TextKey.CONFIRM), itemList, valueListener, new ActionListener() {
                        @Override
                        public void onConfirm() {
                            apiApplication.resetPushService(getSpActivity());
                            apiApplication.getAppSettings().put("ConfirmedPushType", true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                }
                case 111: {
                    itemList = new ArrayList<>();
                    int inboxPeriod = apiApplication.getAppSettings().getInt("KeepInboxPeriod", 14);

                    // Only these five day counts are offered. A stored value outside them leaves
                    // every option unchecked.
                    for (int period : new int[]{3, 7, 14, 30, 60}) {
                        String unit = TextRegistry.getText(languageId, TextKey.DAY);
                        ChecklistItem item = new ChecklistItem();
                        item.setTitle(period + " " + unit);
                        if (period == inboxPeriod) item.setChecked(true);
                        // Stored as an Integer so ChecklistValueListener takes its Integer branch
                        // and saves the day count as an int.
                        item.setValue(new Integer(period));
                        itemList.add(item);
                    }

                    ItemClickListener valueListener = new ChecklistValueListener("KeepInboxPeriod",TextRegistry.getText(languageId, TextKey.DAY));
                    spActivity.showChecklistDialog(TextRegistry.getText(languageId, TextKey.KEEP_INBOX_PERIOD),itemList, valueListener);

                    break;
                }
            }
        }
    }

    /**
     * Handles a tap in the colour style checklist: it moves the check mark, saves the style and
     * repaints the preview row.
     */
    class PriceChangeStyleListener implements ItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChecklistAdapter.ItemTag itemTag = (ChecklistAdapter.ItemTag) view.getTag();
            String style = (String) itemTag.getValue();

            // Walks every option so that only the tapped style stays checked, then redraws the
            // dialog list.
            for (int i = 0; i < parent.getCount(); i++) {
                ChecklistItem item = (ChecklistItem) parent.getItemAtPosition(i);
                if (StringUtils.equals((String)item.getValue() , style)) item.setChecked(true);
                else item.setChecked(false);
            }

            ChecklistAdapter adapter = (ChecklistAdapter) parent.getAdapter();
            adapter.notifyDataSetChanged();

            apiApplication.getAppSettings().put("PriceChangeStyle", style);
            onValueSelected(style);
        }

        /**
         * priceChangeItem is set by loadItems whenever the quote price section is built, and that
         * section holds the row whose code opens this dialog.
         */
        public void onValueSelected(Object value) {
            CharSequence content = buildArrowSpannable((String)value);
            priceChangeItem.setValue(content);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Handles a push type tap. It saves the type, restarts the matching push service and relabels
     * the push type row.
     */
    class PushTypeListener implements ItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChecklistAdapter.ItemTag itemTag = (ChecklistAdapter.ItemTag) view.getTag();
            String type = (String) itemTag.getValue();
            for (int i = 0; i < parent.getCount(); i++) {
                ChecklistItem item = (ChecklistItem) parent.getItemAtPosition(i);
                if (item.getValue() == type) item.setChecked(true);
                else item.setChecked(false);
            }

            ChecklistAdapter adapter = (ChecklistAdapter) parent.getAdapter();
            adapter.notifyDataSetChanged();

            apiApplication.getAppSettings().put("PushType", type);

            // Each branch resets the push service before starting the chosen one. Only the GOOGLE
            // branch also registers with the notification service.
            if (StringUtils.equals(type,"BAIDU")) {
                if (StringUtils.isNotBlank("YOUR_BAIDU_API_KEY")) {
                    apiApplication.resetPushService(getSpActivity());
                    apiApplication.startBaiduPush();
                }
            } else if (StringUtils.equals(type,"GOOGLE")) {
                apiApplication.resetPushService(getSpActivity());
                apiApplication.startGooglePush();
                apiApplication.getNotificationService().registerSPCloud(true);
            }
            // Records a confirmed push type right away, so this path does not depend on the
            // dialog's confirm action.
            apiApplication.getAppSettings().put("ConfirmedPushType",true);
            onValueSelected(type);
        }

        /**
         * Uses the same "PUSH_TYPE_" key pattern as loadItems, so the row reads the same as after
         * a reload.
         */
        public void onValueSelected(Object value) {
            TitleValueItem item = pushTypeItem;
            String timeunit = TextRegistry.getText(languageId, TextKey.valueOf("PUSH_TYPE_"+(String)value));
            item.setValue(timeunit);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared checklist handler for chart interval and inbox period choices. It reduces the chosen
     * value to an int, an interval's seconds or the boxed day count, and stores it under key.
     */
    class ChecklistValueListener implements  ItemClickListener {
        private String key;
        private String unit;

        ChecklistValueListener(String key, String unit) {
            this.key = key;
            this.unit = unit;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChecklistAdapter.ItemTag itemTag = (ChecklistAdapter.ItemTag) view.getTag();
            Object obj = itemTag.getValue();

            int value = 0;
            // Any other value type leaves value at 0, which would be saved as 0.
            if (obj instanceof ChartInterval)value = (int)((ChartInterval)obj).getSeconds();
            else if (obj instanceof  Integer) value = (int)obj;

            // Options are compared by their int form, not by identity. For example, an interval of
            // 300 seconds is checked only when another option also reduces to 300.
            for (int i = 0; i < parent.getCount(); i++) {
                ChecklistItem item = (ChecklistItem) parent.getItemAtPosition(i);
                Object obj2 = item.getValue();
                int id2 = 0;
                if (obj2 instanceof ChartInterval)id2 = (int)((ChartInterval)obj2).getSeconds();
                else if (obj2 instanceof  Integer) id2 = (int)obj2;

                if (id2 == value) item.setChecked(true);
                else item.setChecked(false);
            }

            ChecklistAdapter adapter = (ChecklistAdapter) parent.getAdapter();
            adapter.notifyDataSetChanged();

            // Saves the int form, for example the seconds of an interval, not the ChartInterval
            // itself.
            apiApplication.getAppSettings().put(key, value);
            onValueSelected(obj);
        }

        public void onValueSelected(Object value) {
            // Rows are looked up by key in itemsByKey. If that key's section was never built there
            // is no row, and the method returns before notifying the adapter.
            TitleValueItem item = itemsByKey.get(key);
            if (item == null) return;

            CharSequence timeunit = null;
            if (value instanceof ChartInterval) {
                ChartInterval period = (ChartInterval) value;
                String periodName = new ChartLabelProvider(languageId).getIntervalLabel(period);
                timeunit = periodName;
                item.setValue(periodName);
            } else if (value instanceof Integer) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(String.valueOf(value));
                if (StringUtils.isNotEmpty(unit)) {
                    sb2.append(" ");
                    sb2.append(unit);
                }
                timeunit = sb2.toString();
                item.setValue(timeunit);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves a switch row's new state under its key as a boolean.
     */
    class SwitchClickListener implements View.OnClickListener {

        private String key;
        public SwitchClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View view) {
            // Clicks from views other than a Switch are ignored, so nothing is saved.
            if (!(view instanceof Switch)) return;
            Switch switchOpt = (Switch) view;
            apiApplication.getAppSettings().put(key, switchOpt.isChecked());

            // Only the quick menu switch refreshes toolbar fragments, so the main page's menu
            // reflects the change.
            if (StringUtils.equals("ShowMainQuickMenu",key)) {
                getSpActivity().getApiApplication().getApiEventHandler().refreshToolbarFragments();
            }
            // The full rebuild redraws every row from settings, so the switches show what was just
            // stored.
            loadItems();
        }
    }
}

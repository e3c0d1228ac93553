/*
 * Drives a three-level options picker (market, then instrument, then expiry) and hands the
 * resulting options chain to registered WatchlistListener objects. Each level has a load method
 * that reads a per-user JSON cache file, parses it and calls the REST service only when the cache
 * record has expired. The matching parse method fills the list behind that level's spinner and
 * then starts the next level's load, so one call to loadMarkets can run all the way to
 * loadProducts. Touch-driven selections go through the three inner listener classes, which reset
 * the lower levels and restart the chain from that point. The item lists, chosen codes and chain
 * are saved to the data store entry in onPause and brought back in onResume through
 * loadInitialData.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.gson.reflect.TypeToken;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.WatchlistListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.KeyValue;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.ProductKey;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the picker state on the fragment itself, so the spinners, the REST callbacks and the
 * handler-posted runnables all read and write the same lists and codes.
 */
public class OptionsMasterMenuFragment extends BaseFragment {
	/**
	 * These three lists are passed straight to the ArrayAdapters in setupAdapters, so changing a
	 * list and then calling notifyDataSetChanged is how a spinner's contents are updated.
	 */
	private List<NamedValue<String>> marketItems = new ArrayList<NamedValue<String>>();
	private List<NamedValue<String>> instrumentItems = new ArrayList<NamedValue<String>>();
	private List<NamedValue<String>> expiryItems = new ArrayList<NamedValue<String>>();

	/**
	 * Receivers of clear, refresh and selected-chain events; addListener keeps each one at most
	 * once.
	 */
	private List<WatchlistListener> listeners = new ArrayList<WatchlistListener>();

	private Spinner marketSpinner;
	private Spinner instrumentSpinner;
	private Spinner expirySpinner;
	private ArrayAdapter<NamedValue<String>> marketAdapter;
	private ArrayAdapter<NamedValue<String>> instrumentAdapter;
	private ArrayAdapter<NamedValue<String>> expiryAdapter;

	private MarketSelectionListener marketListener;
	private InstrumentSelectionListener instrumentListener;
	private ExpirySelectionListener expiryListener;

	/**
	 * Chain most recently parsed by parseProducts or restored from the data store; it is what
	 * listeners receive and what onPause saves.
	 */
	private WatchlistGroup optionsChain;

	/**
	 * The currently chosen codes; parse methods compare against them to pick which spinner row to
	 * select after a reload.
	 */
	private String marketCode;
	private String instrumentCode;
	private String expiry;

	/**
	 * Intent extras take priority, and both InstrumentCode and Expiry must be present. Otherwise
	 * the saved entry is restored; if no markets came back, loading starts from scratch, and if
	 * markets did come back, the spinners are only re-selected from the restored codes.
	 */
	private void loadInitialData() {
		if (getActivity().getIntent().hasExtra("InstrumentCode") && getActivity().getIntent().hasExtra("Expiry")) {
			instrumentCode = getActivity().getIntent().getStringExtra("InstrumentCode");
			expiry = getActivity().getIntent().getStringExtra("Expiry");

			loadMarketForInstrument(instrumentCode);
		} else {
			restoreState();

			if (CollectionUtils.isEmpty(marketItems)) {
				loadMarkets();
			} else {
				updateSpinners();
			}
		}
	}

	/**
	 * Falls back to row 0 when the value is empty or not in the list. For example, with rows
	 * ("Please select", "") and ("X", "X"), the value "X" selects row 1, while "" or an unknown
	 * code selects row 0.
	 */
	private void selectSpinnerItem(Spinner spinner, List<NamedValue<String>> dataSource, String value) {
		int n = 0;

		int i = 0;
		for (NamedValue<String> item : dataSource) {
			if (StringUtils.equals(item.getValue(), value) && StringUtils.isNotEmpty(value)) {
				n = i;
				break;
			}

			i++;
		}

		spinner.setSelection(n);
	}

	/**
	 * Looks up which market an instrument from the intent belongs to, so the market spinner can be
	 * preselected before the usual cascade runs.
	 */
	private void loadMarketForInstrument(final String instrumentCode) {
		// The file name contains the cache prefix, the user id and the instrument code, so each
		// user and instrument gets its own cache file and cache record.
		final String cacheFileName = apiApplication.getCacheKeyPrefix() + "_" + apiProxyWrapper.getSessionInfo().getUserId() + "_" + instrumentCode + "_optionsMarketByInstrument.json";
		File cache = new File(apiApplication.getCacheDir(), cacheFileName);

		// Records whether the cached JSON has already reached the screen; a parse failure or an
		// empty file leaves it false.
		boolean fromCache = false;
		if (cache.exists()) {
			try {
				String json = FileUtils.readFileToString(cache);

				if (StringUtils.isNotEmpty(json)) {
					parseMarketForInstrument(json);
					fromCache = true;
				}
			} catch (IOException e) {
				SPLog.e(LOG_TAG, "Exception:", e);
			}
		}

		// Skip the REST call while the cached file is younger than one hour
		if (!apiApplication.getDataStore().getCacheRecord(cacheFileName).isExpired(3600000L)) {
			SPLog.d(LOG_TAG, "Cache not invalidate yet, skipped REST call");
			return;
		}

		// Only parse the response if the cached copy has not been shown already
		final boolean doUI = !fromCache;
		// On success, a non-empty body overwrites the cache file. It is parsed here only if
		// nothing came from cache; otherwise the new data shows on the next load.
		apiApplication.getRestService().getOptionsMarketByInstrument(instrumentCode, new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
				String result = response.body().string();

				if (StringUtils.isEmpty(result)) {
					return;
				}

				File cache = new File(apiApplication.getCacheDir(), cacheFileName);
				FileUtils.writeStringToFile(cache, result);

				if (doUI) {
					parseMarketForInstrument(result);
				}
			}
		});
	}

	/**
	 * An empty instrument code stops here before anything happens. A null code is not equal to ""
	 * under StringUtils.equals, so it does not stop here.
	 */
	private void loadProducts(final String instrumentCode, final String expiry) {
		if (StringUtils.equals(instrumentCode, "")) return;

		// Listeners are cleared before the chain is loaded, so they show nothing until
		// parseProducts posts the new chain.
		for (WatchlistListener listener : listeners) {
			listener.onWatchlistClear();
		}

		final String cacheFileName = apiApplication.getCacheKeyPrefix() + "_" + apiProxyWrapper.getSessionInfo().getUserId() + "_" + instrumentCode + "_" + expiry + "_optionsProduct.json";
		File cache = new File(apiApplication.getCacheDir(), cacheFileName);

		boolean fromCache = false;
		if (cache.exists()) {
			try {
				String json = FileUtils.readFileToString(cache);

				if (StringUtils.isNotEmpty(json)) {
					// Parse errors are caught here so that a corrupt cache file still falls
					// through to the REST call, with fromCache left false so the response gets
					// parsed.
					try {
						parseProducts(expiry, json);
						fromCache = true;
					} catch (Exception e) {
						SPLog.e(LOG_TAG, "Exception:", e);
					}
				}
			} catch (IOException e) {
				SPLog.e(LOG_TAG, "Exception:", e);
			}
		}

		if (!apiApplication.getDataStore().getCacheRecord(cacheFileName).isExpired(3600000L)) {
			SPLog.d(LOG_TAG, "Cache not invalidate yet, skipped REST call");
			return;
		}

		final boolean doUI = !fromCache;
		apiApplication.getRestService().getOptionsProducts(instrumentCode, expiry, new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response) throws IOException, JSONException {
				String result = response.body().string();

				// An empty response still posts a refresh to listeners on the handler thread,
				// since they were cleared above and would otherwise never hear back.
				if (StringUtils.isEmpty(result)) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							for (WatchlistListener listener : listeners) {
								listener.onWatchlistRefresh();
							}
						}
					});

					return;
				}

				File cache = new File(apiApplication.getCacheDir(), cacheFileName);
				FileUtils.writeStringToFile(cache, result);

				if (doUI) {
					parseProducts(expiry, result);
				}
			}
		});
	}

	/**
	 * Must run after the spinners are found in onCreateView and before restoreState, which calls
	 * notifyDataSetChanged on these adapters.
	 */
	private void setupAdapters() {
		marketAdapter = new ArrayAdapter<NamedValue<String>>(getActivity(), R.layout.custom_spinner_item, marketItems);
		marketAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		instrumentAdapter = new ArrayAdapter<NamedValue<String>>(getActivity(), R.layout.custom_spinner_item, instrumentItems);
		instrumentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		expiryAdapter = new ArrayAdapter<NamedValue<String>>(getActivity(), R.layout.custom_spinner_item, expiryItems);
		expiryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		marketSpinner.setAdapter(marketAdapter);

		instrumentSpinner.setAdapter(instrumentAdapter);

		expirySpinner.setAdapter(expiryAdapter);
	}

	/**
	 * Only a reply with exactly one market is used. With zero or several entries, marketCode is
	 * left as it was and no markets are loaded.
	 */
	private void parseMarketForInstrument(final String json) {
		List<Map<String, Object>> markets = apiApplication.getGson().fromJson(json, new TypeToken<List<Map<String, Object>>>(){}.getType());

		if (markets.size() == 1) {
			// Setting marketCode before loadMarkets makes parseMarkets select this market instead
			// of its default.
			this.marketCode = MapUtils.getString(markets.get(0), "market_code");

			loadMarkets();
		}
	}

	/**
	 * Throws JSONException on malformed JSON; the cache path catches it, and on the network path
	 * it leaves the callback.
	 */
	private void parseProducts(final String expiry, final String json) throws JSONException {
		optionsChain = WatchlistParser.parseUnderlying(new JSONObject(json), expiry);

		// Posted to the handler so listeners get the new chain on the handler's thread, whichever
		// thread did the parsing.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				for (WatchlistListener listener : listeners) {
					listener.onWatchlistItemSelected(optionsChain);
				}
			}
		});
	}

	/**
	 * Mirrors onPause, reading back the same entry fields it wrote: details for markets, tags for
	 * instruments, options for expiries, code for the market, name for the instrument, description
	 * for the expiry and type for the chain.
	 */
	private synchronized void restoreState() {
		WatchListEntry entry = apiApplication.getDataStore().getWatchListEntry();

		// Lists are filled only while empty, so resuming with lists already in memory does not add
		// the saved items a second time.
		if (CollectionUtils.isEmpty(marketItems)) {
			marketItems.addAll(entry.getDetails());
			marketAdapter.notifyDataSetChanged();
		}

		if (CollectionUtils.isEmpty(instrumentItems)) {
			instrumentItems.addAll(entry.getTags());
			instrumentAdapter.notifyDataSetChanged();
		}

		if (CollectionUtils.isEmpty(expiryItems)) {
			expiryItems.addAll(entry.getOptions());
			expiryAdapter.notifyDataSetChanged();
		}

		marketCode = entry.getCode();
		instrumentCode = entry.getName();
		expiry = entry.getDescription();
		optionsChain = entry.getType();
	}

	/**
	 * Rebuilds the market list and selects a market, then starts the instrument load for whatever
	 * row ends up selected.
	 */
	private void parseMarkets(final String json) {
		final List<KeyValue> markets = WatchlistParser.parseMarkets(apiApplication.getGson().fromJson(
				json, new TypeToken<List<Map<String, Object>>>(){}.getType()));

		// The default market code is used unless a market was chosen earlier or found through
		// parseMarketForInstrument.
		String target = "HKIF";
		if (StringUtils.isNotEmpty(marketCode))
			target = marketCode;

		final String selectedCode = target;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				marketItems.clear();

				// There is no break in the loop, so if two entries share the code the last one
				// wins; with no match, row 0 stays selected.
				int n = 0;
				int i = 0;
				for (KeyValue item : markets) {
					NamedValue<String> labelledOption = new LabelledOption(item.getValue(), item.getKey());
					marketItems.add(labelledOption);

					if (StringUtils.equals(selectedCode, labelledOption.getValue())) {
						n = i;
					}

					i++;
				}

				marketAdapter.notifyDataSetChanged();

				marketSpinner.setSelection(n);

				// An empty market list leaves no selected item, so the cascade stops here.
				// Otherwise loadInstruments also writes the chosen code back into marketCode.
				NamedValue<String> item = (NamedValue<String>) marketSpinner.getSelectedItem();
				if (item != null) {
					loadInstruments(item.getValue());
				}
			}
		});
	}

	/**
	 * Used after a restore. It re-selects all three spinners from the restored codes and, when
	 * both instrument and expiry have a real selection, resends the restored chain without any
	 * network or cache work.
	 */
	private void updateSpinners() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				selectSpinnerItem(marketSpinner, marketItems, marketCode);
				selectSpinnerItem(instrumentSpinner, instrumentItems, instrumentCode);
				selectSpinnerItem(expirySpinner, expiryItems, expiry);

				NamedValue<String> selectedInstrument = (NamedValue<String>) instrumentSpinner.getSelectedItem();
				NamedValue<String> selectedExpiry = (NamedValue<String>) expirySpinner.getSelectedItem();

				// The placeholder row has an empty value, so this check fails whenever either
				// spinner is on "Please select".
				if (selectedInstrument != null && selectedExpiry != null &&
						StringUtils.isNotEmpty(selectedInstrument.getValue()) &&
						StringUtils.isNotEmpty(selectedExpiry.getValue())) {
					for (WatchlistListener listener : listeners) {
						listener.onWatchlistItemSelected(optionsChain);
					}
				}
			}
		});
	}

	private void loadInstruments(String underlyingId) {
		// marketCode is updated as soon as a market's instruments are requested, so onPause saves
		// the market the user last chose.
		this.marketCode = underlyingId;

		final String cacheFileName = apiApplication.getCacheKeyPrefix() + "_" + apiProxyWrapper.getSessionInfo().getUserId() + "_" + underlyingId + "_optionsInstrument.json";
		File cache = new File(apiApplication.getCacheDir(), cacheFileName);

		boolean fromCache = false;
		if (cache.exists()) {
			try {
				String json = FileUtils.readFileToString(cache);

				if (StringUtils.isNotEmpty(json)) {
					parseInstruments(json);
					fromCache = true;
				}
			} catch (IOException e) {
				SPLog.e(LOG_TAG, "Exception:", e);
			}
		}

		// Reuses the same cache-age check as the market lookup; any fresh data is written to disk
		// but shown only if the cache gave nothing.
		if (!apiApplication.getDataStore().getCacheRecord(cacheFileName).isExpired(3600000L)) {
			SPLog.d(LOG_TAG, "Cache not invalidate yet, skipped REST call");
			return;
		}

		final boolean doUI = !fromCache;
		apiApplication.getRestService().getOptionsInstruments(underlyingId, new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
				String result = response.body().string();

				if (StringUtils.isEmpty(result)) {
					return;
				}

				File cache = new File(apiApplication.getCacheDir(), cacheFileName);

				FileUtils.writeStringToFile(cache, result);

				if (doUI) {
					parseInstruments(result);
				}
			}
		});
	}

	/**
	 * Starting point of the full cascade: markets, then instruments, then expiries, then products,
	 * each step started by the previous parse method.
	 */
	private void loadMarkets() {
		// This is the only cache key without a lookup code, so one markets file is shared by every
		// market for this user.
		final String cacheFileName = apiApplication.getCacheKeyPrefix() + "_" + apiProxyWrapper.getSessionInfo().getUserId() + "_optionsMarkets.json";
		File cache = new File(apiApplication.getCacheDir(), cacheFileName);

		boolean fromCache = false;
		if (cache.exists()) {
			try {
				String json = FileUtils.readFileToString(cache);

				if (StringUtils.isNotEmpty(json)) {
					parseMarkets(json);
					fromCache = true;
				}
			} catch (IOException e) {
				SPLog.e(LOG_TAG, "Exception:", e);
			}
		}

		if (!apiApplication.getDataStore().getCacheRecord(cacheFileName).isExpired(3600000L)) {
			SPLog.d(LOG_TAG, "Cache not invalidate yet, skipped REST call");
			return;
		}

		final boolean doUI = !fromCache;
		apiApplication.getRestService().getOptionsMarkets(new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
				String result = response.body().string();

				if (StringUtils.isEmpty(result)) {
					return;
				}

				File cache = new File(apiApplication.getCacheDir(), cacheFileName);
				FileUtils.writeStringToFile(cache, result);

				if (doUI) {
					parseMarkets(result);
				}
			}
		});
	}

	/**
	 * Row 0 is always the placeholder, which is why the index counter starts at 1.
	 */
	private void parseInstruments(String json) {
		List<ProductKey> instruments = WatchlistParser.parseInstruments(
				apiApplication.getGson().fromJson(json, new TypeToken<List<Map<String, Object>>>(){}.getType()));

		instrumentItems.clear();
		instrumentItems.add(createPleaseSelectItem());

		// Index 0 stands for no match. For example, with instrumentCode "B" and parsed instruments
		// A and B, the list becomes placeholder, A, B and selected becomes 2.
		int n = 0;
		int i = 1;

		for (ProductKey item : instruments) {
			NamedValue<String> labelledOption = new LabelledOption(item.getName(), item.getCode());
			instrumentItems.add(labelledOption);

			if (StringUtils.equals(instrumentCode, labelledOption.getValue())) {
				n = i;
			}

			i++;
		}

		final int selected = n;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				instrumentAdapter.notifyDataSetChanged();

				// With no match, the spinner is left where it was and expiries are not loaded, so
				// the user has to pick an instrument first.
				if (selected != 0) {
					instrumentSpinner.setSelection(selected);

					NamedValue<String> item = (NamedValue<String>) instrumentSpinner.getSelectedItem();
					loadExpiries(item.getValue());
				}
			}
		});
	}

	/**
	 * The value is an empty string, which every selection handler and updateSpinners treat as
	 * "nothing chosen".
	 */
	private NamedValue<String> createPleaseSelectItem() {
		return new NamedValue<String>(TextRegistry.getText(languageId, TextKey.PLEASE_SELECT), "");
	}

	/**
	 * The parameter shadows the instrumentCode field. The cache key and the REST call use the
	 * argument, but parseExpiries later reads the field.
	 */
	private void loadExpiries(String instrumentCode) {
		final String cacheFileName = apiApplication.getCacheKeyPrefix() + "_" + apiProxyWrapper.getSessionInfo().getUserId() + "_" + instrumentCode + "_optionsExpiry.json";
		File cache = new File(apiApplication.getCacheDir(), cacheFileName);

		boolean fromCache = false;
		if (cache.exists()) {
			try {
				String json = FileUtils.readFileToString(cache);

				if (StringUtils.isNotEmpty(json)) {
					parseExpiries(json);
					fromCache = true;
				}
			} catch (IOException e) {
				SPLog.e(LOG_TAG, "Exception:", e);
			}
		}

		if (!apiApplication.getDataStore().getCacheRecord(cacheFileName).isExpired(3600000L)) {
			SPLog.d(LOG_TAG, "Cache not invalidate yet, skipped REST call");
			return;
		}

		final boolean doUI = !fromCache;
		apiApplication.getRestService().getOptionsExpiry(instrumentCode, new RestServiceCallback(this) {
			@Override
			public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {
				String result = response.body().string();

				if (StringUtils.isEmpty(result)) {
					return;
				}

				File cache = new File(apiApplication.getCacheDir(), cacheFileName);
				FileUtils.writeStringToFile(cache, result);

				if (doUI) {
					parseExpiries(result);
				}
			}
		});
	}

	/**
	 * Each entry's expiry_date is used as both the label and the value; row 0 is again the
	 * placeholder.
	 */
	private void parseExpiries(String json) {
		List<Map<String, Object>> expiries = apiApplication.getGson().fromJson(
				json, new TypeToken<List<Map<String, Object>>>(){}.getType());

		expiryItems.clear();
		expiryItems.add(createPleaseSelectItem());

		int n = 0;
		int i = 1;

		for (Map<String, Object> item : expiries) {
			String code = MapUtils.getString(item, "expiry_date");
			NamedValue<String> labelledOption = new NamedValue<String>(code, code);
			expiryItems.add(labelledOption);

			if (StringUtils.equals(expiry, code)) {
				n = i;
			}

			i++;
		}

		final int selected = n;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				expiryAdapter.notifyDataSetChanged();

				// Only a matching saved expiry starts the product load, and it uses the fields
				// instrumentCode and expiry, not the spinner's item.
				if (selected != 0) {
					expirySpinner.setSelection(selected);

					loadProducts(instrumentCode, expiry);
				}
			}
		});
	}

	/**
	 * The contains check stops one listener from receiving each event twice.
	 */
	public void addListener(WatchlistListener listener) {
		if (listeners.contains(listener)) return;
		listeners.add(listener);
	}

	public void removeListener(WatchlistListener listener) {
		listeners.remove(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The three spinners must be found here before setupAdapters, which attaches an adapter to
		// each.
		View view = inflater.inflate(R.layout.fragment_options_master_menu, container, false);

		marketSpinner = (Spinner) view.findViewById(R.id.spinnerMarkets);
		instrumentSpinner = (Spinner) view.findViewById(R.id.spinnerInstruments);
		expirySpinner = (Spinner) view.findViewById(R.id.spinnerExpiry);

		setupAdapters();

		// One object per spinner serves as both touch and selection listener, so the touched flag
		// set in onTouch is visible in onItemSelected.
		marketListener = new MarketSelectionListener();
		instrumentListener = new InstrumentSelectionListener();
		expiryListener = new ExpirySelectionListener();
		marketSpinner.setOnItemSelectedListener(marketListener);
		marketSpinner.setOnTouchListener(marketListener);
		instrumentSpinner.setOnItemSelectedListener(instrumentListener);
		instrumentSpinner.setOnTouchListener(instrumentListener);
		expirySpinner.setOnItemSelectedListener(expiryListener);
		expirySpinner.setOnTouchListener(expiryListener);

		return view;
	}

	@Override
	public void onDestroy() {
		// Dropping listeners here means callbacks or posted runnables that run after destruction
		// have no one to notify.
		listeners.clear();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The same entry that restoreState reads; every field is written each pause, including
		// null codes or an empty chain.
		WatchListEntry entry = apiApplication.getDataStore().getWatchListEntry();
		entry.setDetails(marketItems);
		entry.setTags(instrumentItems);
		entry.setOptions(expiryItems);
		entry.setCode(marketCode);
		entry.setName(instrumentCode);
		entry.setDescription(expiry);
		entry.setType(optionsChain);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning to the screen re-applies intent extras or restored
		// state and may reload from cache or network.
		loadInitialData();
	}

	class MarketSelectionListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
		// Set by a touch so that only user-made selections are handled
		private boolean touched = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the spinner handle the touch as usual, so it still opens its
			// drop-down.
			touched = true;
			return false;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Programmatic setSelection calls in the parse methods also fire onItemSelected;
			// without a prior touch they are ignored, so they do not restart the cascade.
			if (touched) {
				try {
					NamedValue<String> item = marketItems.get(position);

					// The instrument list is cut back to just the placeholder and the expiry list
					// is emptied completely, with no placeholder, until new instruments and
					// expiries arrive.
					instrumentItems.clear();
					instrumentItems.add(createPleaseSelectItem());

					instrumentAdapter.notifyDataSetChanged();

					expiryItems.clear();

					expiryAdapter.notifyDataSetChanged();

					String marketCode = item.getValue();

					loadInstruments(marketCode);
				} catch (Exception e) {
					SPLog.e(LOG_TAG, "Exception:", e);
				}

				// The flag is reset after each handled selection, so the next programmatic change
				// is ignored again.
				touched = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Same touch-gating as the market listener, one level down: a real instrument choice resets
	 * expiries and loads them.
	 */
	class InstrumentSelectionListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
		private boolean touched = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			touched = true;
			return false;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (touched) {
				try {
					NamedValue<String> item = instrumentItems.get(position);

					// Choosing the placeholder does nothing: the lower spinner keeps its contents
					// and the flag is reset.
					if (StringUtils.equals(item.getValue(), "")) {
						touched = false;
						return;
					}

					expiryItems.clear();
					expiryItems.add(createPleaseSelectItem());
					expiryAdapter.notifyDataSetChanged();

					// The field is set before loading so that parseExpiries and loadProducts use
					// the newly chosen instrument.
					instrumentCode = item.getValue();
					loadExpiries(instrumentCode);
				} catch (Exception e) {
					SPLog.e(LOG_TAG, "Exception:", e);
				}

				touched = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Final level of the chain: a real, changed expiry loads the products for the current
	 * instrument.
	 */
	class ExpirySelectionListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
		private boolean touched = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			touched = true;
			return false;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (touched) {
				try {
					NamedValue<String> item = expiryItems.get(position);
					String newValue = item.getValue();

					if (StringUtils.equals(newValue, "")) {
						touched = false;
						return;
					}

					// Choosing the expiry that is already current does nothing, so listeners are
					// not cleared and sent the same chain again.
					if (StringUtils.equals(expiry, newValue)) {
						touched = false;
						return;
					}

					// The field is updated before loadProducts, so onPause saves this expiry even
					// if the load fails.
					expiry = item.getValue();

					loadProducts(instrumentCode, expiry);
				} catch (Exception e) {
					SPLog.e(LOG_TAG, "Exception:", e);
				}

				touched = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}

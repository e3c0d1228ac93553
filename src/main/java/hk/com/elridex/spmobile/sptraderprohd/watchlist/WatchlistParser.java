/*
 * Converts SPAPI responses into the app's watchlist model objects. Every method is static and
 * keeps no state, so callers may use them in any order. The Map-list methods copy named keys row
 * by row with MapUtils and catch nothing. The JSON methods each wrap their work in one try block,
 * log any exception through SPLog under logTag, and return whatever was built before the failure.
 * Several methods pick a display name by language and fall back to another field when the chosen
 * one is empty.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.KeyValue;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.LocalizedProduct;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.ProductKey;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistEntry;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistGroup;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WatchlistParser is used to convert raw data from SPAPI (JSON, Map) to internal data classes
 */
public class WatchlistParser {
	/**
	 * Tag passed to SPLog.e by each of the four JSON parsers when they catch an exception.
	 */
	public static final String logTag = "hk.com.elridex.spmobile.sptraderprohd.watchlist.m";

	/**
	 * Parse underlying JSON data
	 * @return the watchlist group of the given underlying
	 */
	public static WatchlistGroup parseUnderlying(JSONObject json, String ulCode) {
		// The id is set before the try block, so even a failed parse returns a group that carries
		// ulCode.
		WatchlistGroup group = new WatchlistGroup();
		group.setId(ulCode);
		try {
			// A missing "un" or ulCode key makes getJSONObject throw, which skips straight to the
			// catch and returns a group with no name or entries.
			JSONObject underlyingJson = json.getJSONObject("un").getJSONObject(ulCode);
			group.setName(underlyingJson.getString("F"));
			group.setSortOrder(underlyingJson.getInt("D"));
			group.setLimit(underlyingJson.getInt("C"));

			JSONObject result = json.getJSONObject("lt").getJSONObject(ulCode);
			// The keys of the "lt" object are strike levels written as numbers, so they are
			// collected and sorted before any entries are built.
			Iterator<String> levels = result.keys();
			List<String> levelList = new ArrayList<String>();
			while (levels.hasNext()) {
				levelList.add(levels.next());
			}
			// Numeric rather than string order: keys "100", "20" and "95.5" sort as 20, 95.5, 100
			// instead of "100", "20", "95.5".
			Collections.sort(levelList, new Comparator<String>() {
				public int compareAsNumbers(String arg0, String arg1) {
					try {
						return Double.valueOf(arg0).compareTo(Double.valueOf(arg1));
					} catch (Exception ex) {
						// A key that is not a number compares equal to every other key, so the
						// sort neither fails nor moves it reliably.
						return 0;
					}
				};

				@Override
				public int compare(String lhs, String rhs) {
					return compareAsNumbers(lhs, rhs);
				}
			});
			// Entries are added in ascending level order, so the group's entry order follows the
			// sort above.
			for (String key : levelList) {
				JSONObject levelObj = result.getJSONObject(key);
				WatchlistItem callWi = new WatchlistItem();
				callWi.setCode(levelObj.getString("C"));
				callWi.setName(levelObj.getString("C_prodname"));
				WatchlistItem putWi = new WatchlistItem();
				putWi.setCode(levelObj.getString("P"));
				putWi.setName(levelObj.getString("P_prodname"));
				WatchlistEntry we = new WatchlistEntry();
				// A level key that is not a number makes Double.valueOf throw here, ending the
				// loop and returning only the entries already added.
				we.setPrice(Double.valueOf(key));
				// The call ("C") product goes into the bid slot and the put ("P") product into the
				// ask slot of the same entry.
				we.setBidItem(callWi);
				we.setAskItem(putWi);
				group.addEntry(we);
			}
		} catch (Exception ex) {
			SPLog.e(logTag, "Exception:", ex);
		}
		return group;
	}

	/**
	 * Parsing market code/name.
	 * The elements in dataList is in format <market_code, market_name>
	 */
	public static List<KeyValue> parseMarkets(List<Map<String, Object>> dataList) {
		// dataList must not be null; a row without either key yields a KeyValue holding null for
		// that part.
		List<KeyValue> markets = new ArrayList<KeyValue>();
		for (Map<String, Object> row : dataList) {
			KeyValue kv = new KeyValue();
			kv.setKey(MapUtils.getString(row, "market_code"));
			kv.setValue(MapUtils.getString(row, "market_name"));
			markets.add(kv);
		}
		return markets;
	}

	public static List<LocalizedProduct> parseCategories(List<Map<String, Object>> dataList, Language language) {
		List<LocalizedProduct> categories = new ArrayList<LocalizedProduct>();
		for (Map<String, Object> row : dataList) {
			LocalizedProduct c = new LocalizedProduct();
			// getIntValue returns 0 when the key is missing or not numeric, so absent counts and
			// ids become 0 rather than failing.
			c.setRank(MapUtils.getIntValue(row, "subchildcount"));
			c.setName(MapUtils.getString(row, "catalog_id"));
			c.setNameEn(MapUtils.getString(row, "type"));
			c.setNameTc(MapUtils.getString(row, "title_0"));
			c.setNameSc(MapUtils.getString(row, "title_1"));
			c.setSortName(MapUtils.getString(row, "title_2"));
			c.setDecimals(MapUtils.getIntValue(row, "upcid"));
			c.setPrecision(MapUtils.getIntValue(row, "ae_id"));
			c.setDisplayName(MapUtils.getString(row, "showtitle"));
			// Hidden depends only on whether the "group" key is present, whatever value it holds.
			c.setHidden(row.containsKey("group"));
			// With no "showtitle", the language picks title_0 for ENG, title_1 for TCHI and
			// title_2 for SCHI. Any other language leaves the name empty, so the title_0 fallback
			// below applies.
			if (StringUtils.isEmpty(c.getDisplayName())) {
				switch (language) {
				case ENG:
					c.setDisplayName(c.getNameTc());
					break;

				case TCHI:
					c.setDisplayName(c.getNameSc());
					break;

				case SCHI:
					c.setDisplayName(c.getSortName());
					break;
				}
				// title_0 is the last fallback, so a row whose chosen title is empty still gets a
				// name if title_0 is set.
				if (StringUtils.isEmpty(c.getDisplayName())) {
					c.setDisplayName(c.getNameTc());
				}
			}
			categories.add(c);
		}
		return categories;
	}

	public static List<LocalizedProduct> parseCategoryTree(List<Map<String, Object>> dataList, Language language, int level) {
		List<LocalizedProduct> categories = new ArrayList<LocalizedProduct>();
		for (Map<String, Object> row : dataList) {
			LocalizedProduct c = new LocalizedProduct();
			c.setName(MapUtils.getString(row, "cid"));
			c.setParentId(MapUtils.getString(row, "parentCid"));
			c.setNameTc(MapUtils.getString(row, "title0"));
			c.setNameSc(MapUtils.getString(row, "title1"));
			c.setSortName(MapUtils.getString(row, "title2"));
			c.setHidden(MapUtils.getBoolean(row, "lastNode"));
			// The tree depth given by the caller is stored in the lot size field, so every row in
			// one call gets the same value.
			c.setLotSize(level);
			if (StringUtils.isEmpty(c.getDisplayName())) {
				switch (language) {
					case ENG:
						c.setDisplayName(c.getNameTc());
						break;

					case TCHI:
						c.setDisplayName(c.getNameSc());
						break;

					case SCHI:
						c.setDisplayName(c.getSortName());
						break;
				}
				if (StringUtils.isEmpty(c.getDisplayName())) {
					c.setDisplayName(c.getNameTc());
				}
			}
			categories.add(c);
		}
		return categories;
	}
	/**
	 * parse instrument expiries JSON message of the first type listed in "Type"
	 */
	public static List<LocalizedProduct> parseInstrumentExpiries(JSONObject json) {
		List<LocalizedProduct> expiries = new ArrayList<LocalizedProduct>();
		try {
			//get the first type in Type array
			JSONArray typeArr = json.getJSONArray("Type");
			// An empty "Type" array makes getString(0) throw, so the method returns an empty list.
			// Only the first type is read, even if the array holds more.
			String type = typeArr.getString(0);
			//load instruments
			JSONArray instArr = json.getJSONArray(type);
			for (int i = 0; i < instArr.length(); i++) {
				JSONObject instObj = (JSONObject)instArr.get(i);
				LocalizedProduct p = new LocalizedProduct();
				p.setMarketCode(instObj.getString("instmnt_code"));
				// The instrument code is kept in the market code field and the expiry date in the
				// currency field.
				p.setCurrency(instObj.getString("expiry_date"));
				expiries.add(p);
			}
		} catch (Exception ex) {
			SPLog.e(logTag, "Exception:", ex);
		}
		return expiries;
	}

	/**
	 * parse product type JSON message, where each entry of "Type" is in format <prefix>_<type>
	 */
	public static List<LocalizedProduct> parseProductTypes(JSONObject json, Language language) {
		List<LocalizedProduct> types = new ArrayList<LocalizedProduct>();
		try {
			JSONArray typeArr = json.getJSONArray("Type");
			for (int i = 0; i < typeArr.length(); i++) {
				//type is in format <prefix>_<type>
				String typeStr = typeArr.getString(i);
				// "HK_1" splits into ["HK", "1"]. A value with no underscore, or with more than
				// one, gives a different part count and is skipped.
				String[] typeStrParts = typeStr.split("_");
				if (typeStrParts.length == 2) {
					LocalizedProduct p = new LocalizedProduct();
					TextKey key = TextKey.PRODTYPE_UNKNOWN;
					// A suffix that is not an integer throws NumberFormatException, which leaves
					// the loop, so later types in the array are dropped as well.
					int prodType = Integer.parseInt(typeStrParts[1]);
					//1	Futures
					//2	Options in Futures
					//3	Spread
					//4	Stock
					//5	Options in Stocks
					//6	Warrants
					//7	Bask Warrants
					//8	Bond
					//9	Trust
					//10 Cash
					//11 OptCombo
					//12 TMC
					switch (prodType) {
					case 0:	key = TextKey.PRODTYPE_UL; break;
					case 1:	key = TextKey.PRODTYPE_FUTURE; break;
					case 2:	key = TextKey.PRODTYPE_OPTIONONFUTURE; break;
					case 3:	key = TextKey.PRODTYPE_SPREAD; break;
					case 4: key = TextKey.PRODTYPE_STOCK; break;
					case 5:	key = TextKey.PRODTYPE_OPTIONONCASH; break;
					case 6: key = TextKey.PRODTYPE_WARRANT; break;
					case 7: key = TextKey.PRODTYPE_BSKWRNT; break;
					case 8: key = TextKey.PRODTYPE_BOND; break;
					case 9: key = TextKey.PRODTYPE_TRUST; break;
					case 10: key = TextKey.PRODTYPE_CASH; break;
					case 11: key = TextKey.PRODTYPE_OPTCOMBO; break;
					case 12: key = TextKey.PRODTYPE_TMC; break;
					default: key = TextKey.PRODTYPE_UNKNOWN; break;
					}
					// For example "HK_1" maps to PRODTYPE_FUTURE, while an unlisted number such as
					// 13 falls to PRODTYPE_UNKNOWN and still produces an entry.
					String displayName = TextRegistry.getText(language, key);
					// The numeric suffix, not the full "Type" string, is kept as the name.
					p.setName(typeStrParts[1]);
					p.setDisplayName(displayName);
					types.add(p);
				}
			}
		} catch (Exception ex) {
			SPLog.e(logTag, "Exception:", ex);
		}
		return types;
	}

	/**
	 * the elements in List are in format <instmnt_code, instmnt_name>
	 */
	public static List<ProductKey> parseInstruments(List<Map<String, Object>> dataList) {
		// dataList must not be null; missing columns become null code or name values.
		List<ProductKey> results = new ArrayList<ProductKey>();
		for (Map<String, Object> row : dataList) {
			ProductKey p = new ProductKey();
			p.setCode(MapUtils.getString(row, "instmnt_code"));
			p.setName(MapUtils.getString(row, "instmnt_name"));
			results.add(p);
		}
		return results;
	}

	public static List<ProductCategoryData> parseProductCategories(List<Map<String, Object>> dataList, Language language) {
		List<ProductCategoryData> results = new ArrayList<ProductCategoryData>();
		for (Map<String, Object> row : dataList) {
			ProductCategoryData p = new ProductCategoryData();
			p.setProdCode(MapUtils.getString(row, "prodCode"));
			p.setProductNameEn(MapUtils.getString(row, "prodName0"));
			p.setProductNameZhHk(MapUtils.getString(row, "prodName1"));
			p.setProductNameZhCn(MapUtils.getString(row, "prodName2"));
			// getInteger returns null when the key is missing, so the decimal count may be null.
			p.setDecInPrice(MapUtils.getInteger(row, "decInPrice"));
			//load the name based on given language
			switch (language) {
				case ENG:
					p.setProdName(p.getProductNameEn());
					break;
				case TCHI:
					p.setProdName(p.getProductNameZhHk());
					break;
				case SCHI:
					p.setProdName(p.getProductNameZhCn());
					break;
			}
			// English (prodName0) is the fallback both for other languages and for an empty
			// localized name.
			if (StringUtils.isEmpty(p.getProdName())) {
				p.setProdName(p.getProductNameEn());
			}
			results.add(p);
		}
		return results;
	}

	public static List<ProductCategoryData> parseProductList(JSONObject json, Language language) {
		List<ProductCategoryData> products = new ArrayList<ProductCategoryData>();
		try {
			//get the first type in Type array
			JSONArray typeArr = json.getJSONArray("Type");
			String type = typeArr.getString(0);
			// StringUtils.split merges adjacent separators and returns null for null input, so
			// "HK__2" still gives two parts and the null check covers a missing type.
			String[] typeParts = StringUtils.split(type, "_");
			if (typeParts != null && typeParts.length == 2) {
				String typeId = typeParts[1];
				//load instruments
				JSONArray instArr = json.getJSONArray(type);
				for (int i = 0; i < instArr.length(); i++) {
					JSONObject instObj = (JSONObject)instArr.get(i);
					ProductCategoryData p = new ProductCategoryData();
					//handle instrument type
					if (StringUtils.equals(typeId, "2") || StringUtils.equals(typeId, "5")) {
						//options have different attributes
						p.setInstrumentCode(instObj.getString("instmnt_code"));
						// Types "2" and "5" carry an instrument code and an expiry date, while
						// every other type carries a product code and name.
						p.setExpiryDate(instObj.getString("expiry_date"));
					} else {
						p.setProdCode(instObj.getString("prod_code"));
						p.setProdName(instObj.getString("prod_name"));
					}
					// Each product is tagged with the numeric type suffix, for example "2" from
					// "HK_2".
					p.setTypeId(typeId);
					products.add(p);
				}
			}
		} catch (Exception ex) {
			// A missing field in any row ends the loop here, and the products parsed so far are
			// still returned.
			SPLog.e(logTag, "Exception:", ex);
		}
		return products;
	}

}

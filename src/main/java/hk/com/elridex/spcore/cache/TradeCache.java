package hk.com.elridex.spcore.cache;

import hk.com.elridex.pojo.trade.SPApiTrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Trades per account number, each account's trades keyed by RecNo in the order they arrived.
 */
public class TradeCache {

  private Map<String, Map<Integer, SPApiTrade>> accTradeMap =
      new HashMap<String, Map<Integer, SPApiTrade>>();

  public synchronized void clear(String accNo) {
    accTradeMap.remove(accNo);
  }

  /**
   * Null when the account or the record number is unknown.
   */
  public synchronized SPApiTrade get(String accNo, int recNo) {
    Map<Integer, SPApiTrade> tradeMap = accTradeMap.get(accNo);
    return tradeMap == null ? null : tradeMap.get(recNo);
  }

  /**
   * A copy, empty for an unknown account.
   */
  public synchronized List<SPApiTrade> getAll(String accNo) {
    Map<Integer, SPApiTrade> tradeMap = accTradeMap.get(accNo);
    return tradeMap == null ? new ArrayList<SPApiTrade>() : new ArrayList<SPApiTrade>(tradeMap.values());
  }

  /**
   * A trade replaces the one of its account with the same RecNo and keeps that one's place.
   */
  public synchronized void saveOrUpdate(SPApiTrade trade) {
    Map<Integer, SPApiTrade> tradeMap = accTradeMap.get(trade.AccNo);
    if (tradeMap == null) {
      tradeMap = new LinkedHashMap<Integer, SPApiTrade>();
      accTradeMap.put(trade.AccNo, tradeMap);
    }
    tradeMap.put(trade.RecNo, trade);
  }
}

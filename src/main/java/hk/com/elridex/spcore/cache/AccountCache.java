/*
 * Caches account info objects keyed by account number, along with a separate list of account
 * numbers. Every method is synchronized on the instance. getAccInfo creates and stores an empty
 * entry on demand. The clear methods either drop an entry or ask the held object to clear some or
 * all of its data.
 */
package hk.com.elridex.spcore.cache;

import hk.com.elridex.pojo.account.SPApiAccInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountCache {

  private Map<String, SPApiAccInfo> cacheMap = new HashMap<String, SPApiAccInfo>();
  private List<String> multiAccountList = new ArrayList<String>();

  public synchronized void addMultiAccount(String accNo) {
    multiAccountList.add(accNo);
  }

  public synchronized void clear(String accNo) {
    cacheMap.remove(accNo);
  }

  /**
   * Does nothing for an unknown account and does not create an entry; the same holds for the
   * balance and position variants below.
   */
  public synchronized void clearAccInfo(String accNo) {

    SPApiAccInfo accInfo = cacheMap.get(accNo);
    if (accInfo == null) {
      return;
    }

    accInfo.clearAll();
  }

  public synchronized void clearAccInfoBalance(String accNo) {

    SPApiAccInfo accInfo = cacheMap.get(accNo);
    if (accInfo == null) {
      return;
    }

    accInfo.clearAllBalance();
  }

  public synchronized void clearAccInfoPosition(String accNo) {

    SPApiAccInfo accInfo = cacheMap.get(accNo);
    if (accInfo == null) {
      return;
    }

    accInfo.clearAllPosition();
  }

  public synchronized void clearMultiAccountList() {
    multiAccountList.clear();
  }

  /**
   * Never returns null: a missing account gets a new object holding only AccNo. Storing it also
   * makes isLoaded return true.
   */
  public synchronized SPApiAccInfo getAccInfo(String accNo) {

    SPApiAccInfo accInfo = cacheMap.get(accNo);
    if (accInfo == null) {
      accInfo = new SPApiAccInfo();
      accInfo.AccNo = accNo;
      cacheMap.put(accNo, accInfo);
    }

    return accInfo;
  }

  /**
   * With createIfNotExist false this returns null for an unknown account. The call to getAccInfo
   * re-enters the same monitor, which Java allows.
   */
  public synchronized SPApiAccInfo getAccInfo(String accNo, boolean createIfNotExist) {

    SPApiAccInfo accInfo = cacheMap.get(accNo);

    if (accInfo == null && createIfNotExist) {
      accInfo = getAccInfo(accNo);
    }

    return accInfo;
  }

  /**
   * Returns the held list itself, not a copy, so changes a caller makes alter this cache outside
   * the lock.
   */
  public synchronized List<String> getMultiAccountList() {
    return multiAccountList;
  }

  /**
   * Keeps the given list object as the held list.
   */
  public synchronized void setMultiAccountList(List<String> multiAccountList) {
    this.multiAccountList = multiAccountList;
  }

  /**
   * True once any account's info is held.
   */
  public synchronized boolean isLoaded() {
    return !cacheMap.isEmpty();
  }
}

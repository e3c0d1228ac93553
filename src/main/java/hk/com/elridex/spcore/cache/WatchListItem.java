/*
 * A watchlist entry identified by its product code, which also carries a last-modified time and a
 * sequence number.
 */
package hk.com.elridex.spcore.cache;

import org.apache.commons.lang3.StringUtils;

public class WatchListItem {

  private String productCode;
  private long lastModifiedTime;
  private int seqNo;

  public WatchListItem() {}

  public WatchListItem(String productCode) {
    this.productCode = productCode;
  }

  /**
   * Two items are equal when their product codes are equal, and two null codes count as equal. Any
   * other object is compared by identity through Object.equals.
   */
  @Override
  public boolean equals(Object itemObj) {

    if (itemObj instanceof WatchListItem) {
      WatchListItem item = (WatchListItem) itemObj;
      return StringUtils.equals(item.getProductCode(), productCode);
    } else {
      return super.equals(itemObj);
    }
  }

  public long getLastModifiedTime() {
    return lastModifiedTime;
  }

  public String getProductCode() {
    return productCode;
  }

  public int getSeqNo() {
    return seqNo;
  }

  public void setLastModifiedTime(long lastModifiedTime) {
    this.lastModifiedTime = lastModifiedTime;
  }

  public void setProductCode(String productCode) {
    this.productCode = productCode;
  }

  public void setSeqNo(int seqNo) {
    this.seqNo = seqNo;
  }
}

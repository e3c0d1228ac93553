package hk.com.elridex.dto.order;

import hk.com.elridex.pojo.order.SPApiOrder;

/**
 * An order on its way into an order list, for OrderCacheUtils.saveOrUpdateOrder: the row it took
 * is written back into row, and a set filterProductCode keeps new orders of other products out.
 */
public class OrderInfo {

    private SPApiOrder order;
    private int row;
    private boolean firstRecord;
    private String filterProductCode;

    public String getFilterProductCode() {
        return filterProductCode;
    }

    public SPApiOrder getOrder() {
        return order;
    }

    public int getRow() {
        return row;
    }

    public boolean isFirstRecord() {
        return firstRecord;
    }

    public void setFilterProductCode(String filterProductCode) {
        this.filterProductCode = filterProductCode;
    }

    public void setOrder(SPApiOrder order) {
        this.order = order;
    }

    public void setRow(int row) {
        this.row = row;
    }
}

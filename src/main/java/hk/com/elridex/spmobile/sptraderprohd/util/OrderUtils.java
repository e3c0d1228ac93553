package hk.com.elridex.spmobile.sptraderprohd.util;

import hk.com.elridex.pojo.order.SPApiOrder;

import org.apache.commons.lang3.StringUtils;

/**
 * Rules on what may be done with an order.
 */
public class OrderUtils {

    /**
     * A close position order (its reference carries "@CLOSEPOS") may not be edited, since an edit
     * would send it again without the close position marking.
     */
    public static boolean isEditBlocked(SPApiOrder order) {
        return StringUtils.contains(order.Ref, "@CLOSEPOS");
    }
}

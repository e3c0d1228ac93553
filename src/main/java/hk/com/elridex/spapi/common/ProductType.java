/*
 * Product types keyed by integer codes 0 to 14, with a code-to-constant map built once when the
 * enum class initialises.
 */
package hk.com.elridex.spapi.common;

import java.util.HashMap;
import java.util.Map;

public enum ProductType {
    PT_UL(0), PT_FUTURE(1), PT_OOF(2), PT_SPREAD(3), PT_STOCK(4), PT_OOP(5), PT_WARRANT(6), PT_BSKWRNT(7), PT_BOND(8),
    PT_TRUST(9), PT_CASH(10), PT_OPTCOMBO(11), PT_UDS_OLD(12), PT_TMC(13), MAX_PRODTYPE(14);

    private static final Map<Integer, ProductType> BY_CODE = new HashMap<Integer, ProductType>();

    static {
        for (ProductType t : values()) {
            BY_CODE.put(t.code, t);
        }
    }
    int code;


    ProductType(int code) {
        this.code = code;
    }


    /**
     * Returns null for a code with no constant, such as 15 or -1, because the map lookup finds
     * nothing.
     */
    public static ProductType fromCode(int code) {
        return BY_CODE.get(code);
    }

    public int getCode() {
        return code;
    }


}

package hk.com.elridex.spmobile.sptraderprohd.field;

/**
 * What a keyboard-driven field holds; the key listeners step and format it by this kind.
 */
public enum FieldKind {
    PRICE,
    QTY,
    TICK,
    TICK_SIZE,
    PRODUCT_CODE,
    NUMBER,
}

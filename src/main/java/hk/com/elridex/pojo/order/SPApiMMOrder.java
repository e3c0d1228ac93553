package hk.com.elridex.pojo.order;

/**
 * A market-maker order that OrderEventListener receives; no caller reads its fields.
 */
public class SPApiMMOrder {
}

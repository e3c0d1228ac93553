package hk.com.elridex.spmobile.sptraderprohd.localization;

/**
 * TRADE and POSITION have no registered strings, so they always give "".
 */
public enum TextCategory {
    ORDER,
    TRADE,
    POSITION,
    ACCOUNT,
    PRICE // price category defines both market category and option sign
}
